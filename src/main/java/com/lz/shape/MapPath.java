/*
 * Parses "x,y" pairs separated by semicolons into a closed polygon. The first pair starts the
 * path, each later pair adds a straight edge, and close() joins the last point back to the first.
 */
package com.lz.shape;

import android.graphics.Path;

public class MapPath extends DrawPath
{
	public MapPath(String path)
	{
		String[] points = path.split(";");
		Path p = new Path();
		for(int i=0;i<points.length;i++)
		{
			String point = points[i];
			String[] strs = point.split(",");
			float x = Float.parseFloat(strs[0]);
			float y = Float.parseFloat(strs[1]);
			if(i==0)
				p.moveTo(x, y);
			else
				p.lineTo(x, y);
		}
		p.close();
		super.setSourcePath(p);
	}
}
