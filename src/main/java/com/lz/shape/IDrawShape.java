/*
 * Contract for floating-layer shapes that can be shifted, scaled by a matrix and drawn.
 */
package com.lz.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;

/**
 * 浮动图层图形接口：平移、按矩阵缩放、绘制
 */
public interface IDrawShape
{
	void offset(float xOffset, float yOffset);

	void zoom(Matrix matrix);

	void draw(Canvas canvas);
}
