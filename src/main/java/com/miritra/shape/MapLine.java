/*
 * Holds a straight segment as a path. The constructor records both endpoints, moves mPath to the
 * start and draws a line to the end. The setters change only these stored coordinates, so mPath
 * keeps the segment built here.
 */
package com.miritra.shape;

import android.graphics.Path;

/**
 * 存储直线坐标
 */
public class MapLine extends MapPath {

    private float xBegin;
    private float yBegin;
    private float xEnd;
    private float yEnd;

    public MapLine(float xBegin, float yBegin, float xEnd, float yEnd) {
        super(new Path());
        this.xBegin = xBegin;
        this.yBegin = yBegin;
        this.xEnd = xEnd;
        this.yEnd = yEnd;
        mPath.moveTo(xBegin,yBegin);
        mPath.lineTo(xEnd,yEnd);
        // The draw path is a separate copy, so zoom can transform it while mPath keeps the
        // unscaled segment.
        setDrawPath(new Path(mPath));
    }

    public MapLine(float xBegin, float yBegin, float xEnd, float yEnd, float xOffset, float yOffset) {
        this(xBegin,yBegin,xEnd,yEnd);
        this.offset(xOffset,yOffset);
    }


    public float getxBegin() {
        return xBegin;
    }

    public void setxBegin(float xBegin) {
        this.xBegin = xBegin;
    }

    public float getyBegin() {
        return yBegin;
    }

    public void setyBegin(float yBegin) {
        this.yBegin = yBegin;
    }

    public float getxEnd() {
        return xEnd;
    }

    public void setxEnd(float xEnd) {
        this.xEnd = xEnd;
    }

    public float getyEnd() {
        return yEnd;
    }

    public void setyEnd(float yEnd) {
        this.yEnd = yEnd;
    }
}
