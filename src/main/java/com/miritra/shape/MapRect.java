/*
 * Stores a rectangle as a clockwise closed path, built once from rectF, and gives a copy to the
 * draw path. setRectF replaces only the field, so mPath keeps the original rectangle.
 */
package com.miritra.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 绘制矩形
 *
 */
public class MapRect extends MapPath {
    private RectF rectF;
    public MapRect(RectF rectF){
        super(new Path());
        this.rectF=rectF;
        mPath.addRect(rectF, Path.Direction.CW);
        setDrawPath(new Path(mPath));
    }
    public MapRect(RectF rectF,float xOffset,float yOffset){
        this(rectF);
        this.offset(xOffset,yOffset);
    }

    public RectF getRectF() {
        return rectF;
    }

    public void setRectF(RectF rectF) {
        this.rectF = rectF;
    }
}
