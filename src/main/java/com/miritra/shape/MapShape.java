/*
 * Common state for drawable shapes: the zoomed path to paint and a screen offset. The offset
 * starts at zero. offset overwrites both values rather than adding to them, so after two calls
 * only the last pair remains.
 */
package com.miritra.shape;

import android.graphics.Path;

/**
 * 简单形状
 */
public abstract class MapShape implements DrawShape {
    //缩放后绘制路径
    protected Path drawPath;
    private float xOffset=0;
    private float yOffset=0;

    /**
     *
     * @return 缩放后的绘制路径
     */
    public Path getDrawPath() {
        return drawPath;
    }
    public void setDrawPath(Path drawPath){
        this.drawPath=drawPath;
    }

    public float getxOffset() {
        return xOffset;
    }

    public float getyOffset() {
        return yOffset;
    }

    @Override
    public void offset(float xOffset,float yOffset){
        this.xOffset=xOffset;
        this.yOffset=yOffset;
    }
}
