/*
 * Builds a clockwise circle path around the given centre, keeps the centre coordinates, and hands
 * MapPath a separate copy of the path as its draw path.
 */
package com.miritra.shape;

import android.graphics.Path;

/**
 * 圆形，存储圆心坐标
 */
public class MapCircle extends MapPath {
    protected float xCoord;
    protected float yCoord;

    public MapCircle(float xCoord, float yCoord, float radius) {
        super(new Path());
        this.xCoord = xCoord;
        this.yCoord = yCoord;
        mPath.addCircle(xCoord, yCoord, radius, Path.Direction.CW);
        setDrawPath(new Path(mPath));
    }
}
