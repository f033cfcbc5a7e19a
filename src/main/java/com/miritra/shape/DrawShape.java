/*
 * Contract for map shapes that are shifted by offsets, scaled by a matrix and drawn with a Paint
 * the caller supplies.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;

/**
 * 地图图形接口：平移、按矩阵缩放、绘制
 */
public interface DrawShape {
    void offset(float xOffset, float yOffset);

    void zoom(Matrix matrix);

    void draw(Canvas canvas, Paint paint);
}
