/*
 * Declares the contract for overlays floating above a MapLayout: attach, measure, position, show
 * or hide, follow map scrolls and zooms, react to clicks and to a change of map file and floor.
 */
package com.obrilix.overflot;

import android.graphics.PointF;

import com.miritra.draw.MapLayout;

/**
 * 
 * @描述:浮动图层类的接口
 */
public interface IMapfloatView {
	// 初始化图层
	public void initOverlay();

	// 添加图层
	public void addToMap();

	// 设置maplayout
	public void setmaplayout(MapLayout maplayout);

	// 计算自身view大小
	public void onmeasure();

	// 隐藏图层
	public void hideOverlay();

	// 图层移动
	public void moveOverlayTo();

	// 根据地图的移动距离来移动子地图的图层
	public void overlayScrollByDistance(float dx, float dy);

	// 显示图层
	public void showOverlay();

	public void pinAtMapWithMapCoord(PointF mapcoord);

	public void OnMapClick(PointF mapcoord);

	public void OnMapScroll(float dx, float dy);

	public void zoom();

	public void OnMapchange(String dbfile, String floor);

	public boolean isVisable();
}
