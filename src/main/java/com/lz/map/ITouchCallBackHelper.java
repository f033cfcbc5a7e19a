package com.lz.map;

/**
 * 地图触屏消息回调接口
 */
public interface ITouchCallBackHelper {
	/**缩放*/
	void OnZoom(float scale, float midX, float midY);
	/**触摸*/
	void OnTouch(float touchX,float touchY);
	/**根据当前地图旋转角度的改变*/
	void OnRotate(float nowAngle, float deltaAngle, float rotateAngle);
	/**拖动*/
	void OnScroll(float distanceX, float distanceY);
	/**弹起*/
	void OnMoveUp(float touchX,float touchY);
	/**地图切换*/
	void OnMapChange(boolean dbChanged);
}
