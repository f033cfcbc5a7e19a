/*
 * Turns a segment into a closed outline w wide. A vertical or horizontal segment becomes a
 * rectangle; any other segment becomes a four-corner polygon offset perpendicular to it.
 */
package com.lz.shape;

import android.graphics.Path;
import android.graphics.Path.Direction;

public class MapLine extends DrawPath
{
	public MapLine(float startX,float startY,float endX,float endY,float w)
	{
		// Halved so the outline extends w/2 on each side of the segment.
		w /= 2f;
		Path Path = new Path();// 创建Path

		if (Math.abs(startX - endX) <= 0.0001) {
			Path.addRect(startX - w, startY, endX + w, endY, Direction.CW);
		} else if (Math.abs(startY - endY) <= 0.0001) {
			Path.addRect(startX, startY - w, endX, endY + w, Direction.CW);
		} else {

			float dx = endX - startX;
			float dy = endY - startY;
			float length = (float) Math.sqrt(dx * dx + dy * dy);
			// These are the perpendicular offset parts. For example, w=2 (halved to 1), dx=3 and
			// dy=4 give length 5, wdx=0.8 and wdy=0.6.
			float wdx = w * dy / length;
			float wdy = w * dx / length;
			wdx = Math.abs(wdx);
			wdy = Math.abs(wdy);

			// The sign of dx*dy picks which corners get plus or minus, so the offset stays at
			// right angles to the segment in both slant directions.
			if (dx * dy > 0) {
				// 线段左上角到右下角的倾斜情况
				Path.moveTo(startX + wdx, startY - wdy);
				Path.lineTo(startX - wdx, startY + wdy);
				Path.lineTo(endX - wdx, endY + wdy);
				Path.lineTo(endX + wdx, endY - wdy);
				Path.lineTo(startX + wdx, startY - wdy);
				Path.close(); // 封闭
			} else {

				// 线段左下角到右上角的倾斜情况
				Path.moveTo(startX - wdx, startY - wdy);
				Path.lineTo(startX + wdx, startY + wdy);
				Path.lineTo(endX + wdx, endY + wdy);
				Path.lineTo(endX - wdx, endY - wdy);
				Path.lineTo(startX - wdx, startY - wdy);
				Path.close(); // 封闭
			}
		}

		super.setSourcePath(Path);
	}
}
