/*
 * Base for shapes drawn as a Path. mPath keeps the unscaled geometry. Each zoom replaces drawPath
 * with a fresh copy of mPath transformed by the matrix, so repeated zooms never compound. draw
 * shifts the canvas by the stored offset and paints drawPath.
 */
package com.miritra.shape;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;

/**
 * 存储路径信息
 */
public class MapPath extends MapShape{
    protected Path mPath;
    public MapPath(Path mPath){
        this.mPath=mPath;
        Path p=new Path();
        p.addPath(mPath);
        setDrawPath(p);
    }

    public MapPath(Path mPath,float xOffset,float yOffset){
        this(mPath);
        this.offset(xOffset,yOffset);
    }

    @Override
    public void zoom(Matrix matrix) {
        Path p=new Path();
        p.addPath(mPath);
        setDrawPath(p);
        getDrawPath().transform(matrix);
    }

    @Override
    public void draw(Canvas canvas, Paint paint) {
        // The offset is in screen units, applied after the zoom matrix.
        canvas.save();
        canvas.translate(getxOffset(), getyOffset());
        canvas.drawPath(drawPath,paint);
        canvas.restore();
    }
}
