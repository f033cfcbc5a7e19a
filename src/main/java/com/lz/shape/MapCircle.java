/*
 * Builds a clockwise circle path from a center and radius and uses it as the DrawPath source.
 */
package com.lz.shape;

import android.graphics.Path;
import android.graphics.Path.Direction;

public class MapCircle extends DrawPath
{
	public MapCircle(float centerX,float centerY,float radius)
	{
		Path p = new Path();
		p.addCircle(centerX, centerY, radius, Direction.CW);
		super.setSourcePath(p);
	}
}
