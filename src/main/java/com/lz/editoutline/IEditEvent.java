/*
 * Declares two callbacks, each handing an edit result over as one string.
 */
package com.lz.editoutline;

public interface IEditEvent {
    public abstract void onMove(String moveStr);
    public abstract void onCopy(String polygonStr);
}
