/*
 * Turns a stream of MotionEvents into tap, drag, pinch-zoom and rotate callbacks on a registered
 * listener. onTouchEvent is a state machine on mode. A down arms a tap, and movement past 9 pixels
 * turns it into a drag that reports the change between successive points. A second pointer
 * switches to two-finger mode, which reports zoom ratios against the starting spacing and rotation
 * steps against the last reported angle. Lifting a finger ends the gesture, and each callback is
 * skipped while no listener is registered.
 */
package com.miritra.draw;

import android.graphics.PointF;
import android.util.FloatMath;
import android.util.Log;
import android.view.MotionEvent;

/**
 * 手势解析类
 */
public class CusGestureParser {
	
	private String TAG = "CusGestureParser";
	/**
	 * 手势接口回调字段
	 */
	private IGuestureCallBackHelper gestureListener;

	public interface IGuestureCallBackHelper {
		void OnTouch(float downX, float downY);
		void OnScroll(float dx, float dy);
		void OnMoveUp(float upX, float upY);
		void onPointsDown(float pointsCenterX, float pointsCenterY);
		void OnZoom(float ratio, float pointsCenterX, float pointsCenterY, boolean isEnd);
		void onRotate(float rotation, float pointsCenterX, float pointsCenterY);
		void OnRotateAndZoom(float ratio, float rotation,
				float pointsCenterX, float pointsCenterY, boolean isEnd);
	}

	/**
	 * 用于标记当前手势的类型
	 */
	private enum GestureMode {
		NONE, PRINT, DRAG, ZOOM,ROTATE
	};

	private float downX = 0;  //用于记录按下点的坐标位置，用于计算移动的距离
	private float downY = 0;

	private PointF midPoint = new PointF(); // 记录两个手指的中心点

	private float startZoomDistance = 1f; // 两个手指的起始距离
	private float startAngle = 0f; // 两个手指的起始角度

	private GestureMode mode = GestureMode.NONE;

	/**
	 * Angle at the last reported rotation; it is updated only when onRotate fires, so small turns
	 * add up until they pass the threshold.
	 */
	private float lastAngle = 0;
	
	public void registerGestureListener(IGuestureCallBackHelper listener) {
		gestureListener = listener;
	}

	public boolean onTouchEvent(MotionEvent event) {
		// Masking removes the pointer index bits, so a second finger's down and up match the
		// POINTER cases.
		switch (event.getAction() & MotionEvent.ACTION_MASK) {
		case MotionEvent.ACTION_DOWN: //如果只是按下一个点的操作
			Log.i(TAG, "ACTION_DOWN");
			mode = GestureMode.PRINT;
			downX = event.getX();
			downY = event.getY();
			break;
		case MotionEvent.ACTION_UP:  //手抬起
			Log.i(TAG, "ACTION_UP");
			// A tap is reported only if the finger never moved far enough to become a drag, and it
			// uses the down coordinates.
			if (mode == GestureMode.PRINT) {
				Log.i(TAG, "ACTION_UP && mode == MODE.PRINT");
				if (gestureListener != null)
					gestureListener.OnTouch(downX, downY);
			}
			if (mode == GestureMode.DRAG) {
				if (gestureListener != null)
					gestureListener.OnMoveUp(event.getX(), event.getY());
			}
			mode = GestureMode.NONE;
			break;
		case MotionEvent.ACTION_POINTER_DOWN://开始进行两个点的缩放操作
			Log.i("MODE", "mode = MODE.ZOOM;");
			mode = GestureMode.ZOOM;
			// Spacing and angle are captured once, when the second finger lands; later ratios are
			// measured against these values.
			startZoomDistance = calcSpacing(event);
			startAngle = calcAngle(event);
			lastAngle = startAngle;
			midPoint.set((event.getX(0) + event.getX(1)) / 2, (event.getY(0) + event.getY(1)) / 2);
			if (gestureListener != null)
				gestureListener.onPointsDown(midPoint.x, midPoint.y);
			break;
		case MotionEvent.ACTION_POINTER_UP:// 手指离开屏幕进行的操作
			if (mode == GestureMode.ZOOM) {

				if (gestureListener != null) {
					float endZoomDistance = calcSpacing(event);
					// Changes of 2 pixels or less are ignored as jitter; for example, a spacing
					// going from 100 to 150 reports 1.5 with isEnd true.
					if (Math.abs(endZoomDistance - startZoomDistance) > 2.f) {
						float ratio = endZoomDistance / startZoomDistance;
						gestureListener.OnZoom(ratio, midPoint.x, midPoint.y,true);
					}
				}
				
			}
			// Reset to NONE, so moves of a remaining finger do nothing until a new down.
			mode = GestureMode.NONE;
			break;
		case MotionEvent.ACTION_MOVE:   //对屏幕上点的一系列操作
			Log.v("MODE", "ACTION_MOVE");
			if (mode == GestureMode.ZOOM) {
				Log.i("MODE", "mode == ZOOM");
				float endDis = calcSpacing(event);
				float angle = calcAngle(event);
				if (gestureListener != null) {
					float ratio = 0;
					// The ratio is against the starting spacing, not the previous move: 100 to 120
					// gives 1.2, and a later 130 gives 1.3.
					if (Math.abs(endDis - startZoomDistance) > 2) {
						ratio = endDis / startZoomDistance;
						gestureListener.OnZoom(ratio, midPoint.x,
								midPoint.y,false);
					}
					// Rotation is sent only once the angle has changed by more than 1.2 degrees
					// since the last report.
					if (Math.abs(angle - lastAngle) > 1.2f) {
						float rotation = angle - lastAngle;
						// Across the atan2 seam, e.g. 179 to -179 degrees, the turn is 2, not -358.
						if (rotation > 180) rotation -= 360;
						else if (rotation < -180) rotation += 360;
						gestureListener.onRotate(rotation, midPoint.x,
								midPoint.y);
						lastAngle = angle;
					}
				}
				// This break keeps two-finger moves from falling into the drag handling below.
				break;
			}

			if (mode == GestureMode.PRINT || mode == GestureMode.DRAG) {
				Log.v("MODE", "mode == PRINT||mode == DRAG");
				// A 9-pixel slop separates a tap from a drag; once in DRAG, every move scrolls.
				if (Math.abs(downX - event.getX()) > 9
						|| Math.abs(downY - event.getY()) > 9
						|| mode == GestureMode.DRAG) {
					mode = GestureMode.DRAG;
					if (gestureListener != null) {
						Log.v("MODE11", "OnScroll");
						// The delta is old minus new, so moving from x=100 to x=112 sends dx=-12.
						gestureListener
								.OnScroll(downX - event.getX(), downY
										- event.getY());
					}
					// Moving the reference point makes each OnScroll an increment rather than a
					// total.
					downX = event.getX(); //更新移动后的坐标点
					downY = event.getY();
				}
			}

			break;
		}

		// Every event is reported as handled.
		return true;
	}

	/**
	 * 计算两个手指的距离
	 * 
	 * @param event
	 * @return 返回间距
	 */
	private static float calcSpacing(MotionEvent event) {
		// Reads pointer indices 0 and 1, so the event must carry at least two pointers.
		float x = event.getX(0) - event.getX(1);
		float y = event.getY(0) - event.getY(1);
		return FloatMath.sqrt(x * x + y * y);
	}

	/**
	 * 计算两个手指的旋转角度
	 * 
	 * @param event
	 * @return 返回角度
	 */
	private static float calcAngle(MotionEvent event) {
		double x = event.getX(0) - event.getX(1);
		double y = event.getY(0) - event.getY(1);
		// atan2 gives degrees in the range -180 to 180, which is why onRotate wraps differences
		// across that seam.
		return (float) Math.toDegrees(Math.atan2(y, x));
	}
}
