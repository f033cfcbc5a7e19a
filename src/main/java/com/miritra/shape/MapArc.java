package com.miritra.shape;

import android.graphics.Path;
import android.graphics.RectF;

/**
 * 圆弧绘制图形
 * 存储路径信息
 *
 */
public class MapArc extends MapPath {
    private RectF rect;
    private float startAngle;
    private float sweepAngle;
    private boolean useCenter;

    /**
     * Builds mPath once from the given arc. With useCenter, the path runs from the arc's end to
     * the centre and closes back to its start, a wedge. The draw path is a separate copy.
     */
    public MapArc(RectF rect, float startAngle, float sweepAngle, boolean useCenter) {
        super(new Path());
        this.rect = rect;
        this.startAngle = startAngle;
        this.sweepAngle = sweepAngle;
        this.useCenter = useCenter;
        mPath.addArc(rect, startAngle, sweepAngle);
        if (useCenter) {
            mPath.lineTo(rect.centerX(), rect.centerY());
            mPath.close();
        }
        Path p = new Path(mPath);
        setDrawPath(p);
    }

    public MapArc(RectF rect, float startAngle, float sweepAngle, boolean useCenter, float xOffset, float yOffset) {
        this(rect,startAngle,sweepAngle,useCenter);
        this.offset(xOffset,yOffset);
    }

    public RectF getRect() {
        return rect;
    }

    /**
     * Setters only update stored fields. Neither mPath nor the draw path is rebuilt.
     */
    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public float getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(float startAngle) {
        this.startAngle = startAngle;
    }

    public float getSweepAngle() {
        return sweepAngle;
    }

    public void setSweepAngle(float sweepAngle) {
        this.sweepAngle = sweepAngle;
    }

    public boolean isUseCenter() {
        return useCenter;
    }

    public void setUseCenter(boolean useCenter) {
        this.useCenter = useCenter;
    }
}
