/*
 * Draws text at a map point, passing radius 1 to the parent. zoom maps the unscaled xCoord and
 * yCoord through the matrix into the draw coordinates, which start unmapped. draw paints the text
 * there with the caller's paint.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 显示字符串
 */
public class MapString extends MapCircle {
    protected String text;
    protected float xDrawCord;
    protected float yDrawCord;
    public MapString(float xCoord, float yCoord, String text) {
        super(xCoord,yCoord,1);
        this.text=text;
        this.xDrawCord=xCoord;
        this.yDrawCord=yCoord;
    }

    @Override
    public void zoom(Matrix matrix) {
        float[] src=new float[]{xCoord,yCoord};
        matrix.mapPoints(src);
        xDrawCord=src[0];
        yDrawCord=src[1];
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        canvas.drawText(text,xDrawCord,yDrawCord,paint);
    }
}
