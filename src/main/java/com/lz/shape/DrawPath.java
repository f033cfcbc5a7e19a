/*
 * Draws a stored source path onto a Canvas, applying an optional zoom matrix and then a
 * translation each time it draws. Subclasses build the source path in their constructors and pass
 * it to setSourcePath, which also turns the paint into an anti-aliased blue stroke. offset and
 * zoom only store values that draw applies later.
 */
package com.lz.shape;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Path.Direction;

public class DrawPath implements IDrawShape
{
	/**
	 * 画笔
	 */
	private Paint paint = new Paint();
	/**
	 * 原始path
	 */
	protected Path sourcePath;
	/**
	 * 画的path
	 */
	protected Path drawPath;
	private float offsetX = 0;
	private float offsetY = 0;
	private Matrix zoomMatrix;
	public DrawPath()
	{
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(Color.RED);
	}

	public void setSourcePath(Path path)
	{
		sourcePath = path;
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(Color.BLUE);
		paint.setStrokeWidth(3);
	}

	public void setPaint(Paint paint)
	{
		this.paint = paint;
	}

	@Override
	public void offset(float xOffset, float yOffset)
	{
		this.offsetX = xOffset;
		this.offsetY = yOffset;
	}

	@Override
	public void zoom(Matrix matrix)
	{
		zoomMatrix = matrix;
	}

	@Override
	public void draw(Canvas canvas)
	{
		// A fresh copy is made on every draw so the zoom and offset never pile up on sourcePath.
		drawPath = new Path(sourcePath);
		drawPath.addCircle(0, 0, 0, Direction.CW);
		if(zoomMatrix != null)
			drawPath.transform(zoomMatrix);
		// The offset is applied after the matrix, so it is in unscaled canvas units.
		drawPath.offset(offsetX, offsetY);
		canvas.drawPath(drawPath, paint);
	}
}
