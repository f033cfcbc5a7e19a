/*
 * A circle whose radius is defaultRadius, read at construction.
 */
package com.miritra.shape;

/**
 * 绘制点
 */
public class MapPoint extends MapCircle {
    public static float defaultRadius=2f;
    public MapPoint(float xCoord, float yCoord) {
        super(xCoord, yCoord,defaultRadius);
    }
}
