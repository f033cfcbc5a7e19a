/*
 * Places one image icon on a MapLayout at a map point and keeps its screen and map positions in
 * step as the map scrolls or zooms. It hides the icon when the map switches to another file or
 * floor. Construction attaches the ImageView to the map, registers the icon with the layout and
 * hides it. A pin call then sets both coordinates, records the map's current file and floor and
 * shows the icon. moveOverlayTo lays the view out with its bottom centre on ScreenCoord, and
 * clicks go to an optional listener with the icon's id.
 */
package com.obrilix.overflot;

import android.graphics.PointF;
import android.util.Log;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;

import com.miritra.draw.MapLayout;

public class OverlayIcon implements IMapfloatView {

	protected MapLayout mapLayout;
	protected PointF ScreenCoord;// 图标的屏幕坐标
	protected PointF MapCoord;// 图标的地图坐标
	protected ImageView iconView;
	protected int drawable;

	public interface IClickListener {
		public void onClick(int id);
	}

	/**
	 * Passed back through IClickListener.onClick; both constructors set it.
	 */
	int id = -1;
	private Animation animation;

	IClickListener clickListener;

	public void setOnclickListener(IClickListener l) {
		this.clickListener = l;
	}

	/**
	 * Needs iconView, so both constructors call it only after initView has created the view.
	 */
	private void bindClickListener() {
		iconView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (clickListener != null) {
					clickListener.onClick(id);
				}
			}
		});
	}

	public OverlayIcon(MapLayout maplayout, int drawable, boolean isanimation,
			int id) {
		this.id = id;
		this.autoAnimate = isanimation;
		this.autoAnimate = false;
		initView(maplayout, drawable);
		bindClickListener();
	}

	/**
	 * Replaces any stored animation; hideOverlay cancels whatever animation is stored here.
	 */
	public void setCustomerAnitation(Animation anitation) {
		this.animation = anitation;
		iconView.setAnimation(anitation);
	}

	/**
	 * Stores scale before initView; moveOverlayTo multiplies the view's size by it, e.g. 1.5 turns
	 * a 40 px wide view into a 60 px wide box.
	 */
	public OverlayIcon(MapLayout maplayout, int drawable, float radio,
			boolean isanimation, int id) {
		this.id = id;
		this.scale = radio;
		this.autoAnimate = isanimation;
		initView(maplayout, drawable);
		bindClickListener();
	}

	/**
	 * Starts at screen point (0,0) with MapCoord derived from it, attaches and registers the view,
	 * then hides it so nothing shows until a pin.
	 */
	private void initView(MapLayout maplayout, int drawable) {
		this.mapLayout = maplayout;
		this.drawable = drawable;
		iconView = new ImageView(mapLayout.getContext());
		iconView.setImageResource(drawable);
		ScreenCoord = new PointF();
		MapCoord = mapLayout.getMapCoordinateFromScreen(ScreenCoord);
		addToMap();
		hideOverlay();
	}

	public void setAnimation() {

		// Moves the icon up by 25 pixels; with repeat count -1 (endless) and REVERSE mode it bobs
		// up and back, 800 ms each way.
		animation = new TranslateAnimation(0, 0, 0, -25);
		animation.setDuration(800);// 设置动画持续时间
		/** 常用方法 */
		animation.setRepeatCount(-1);// 设置重复次数
		animation.setRepeatMode(Animation.REVERSE);
		animation.setFillAfter(false);// 动画执行完后是否停留在执行完的状态

		iconView.setAnimation(animation);
	}

	@Override
	public void setmaplayout(MapLayout maplayout) {
		this.mapLayout = maplayout;
	}

	@Override
	public void addToMap() {
		// Called once from initView; afterwards the view already has a parent, so it must not be
		// added again.
		mapLayout.addView(iconView);
		mapLayout.addOverlayIcon(this);
	}

	@Override
	public void initOverlay() {
		Log.d("jjj", "add");
		mapLayout.addView(iconView);
	}

	@Override
	public void onmeasure() {
		// Fixes the measured size at exactly 40 by 40 pixels, whatever the drawable's own size.
		iconView.measure(
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
	}

	@Override
	public void hideOverlay() {
		Log.i("lz", "hideOverlay");
		// Stops a repeating bounce before hiding, so the view is not left animating while
		// invisible.
		if (animation != null) {
			animation.cancel();
			iconView.clearAnimation();
		}

		iconView.setVisibility(View.INVISIBLE);
		isVisable = false;
	}

	@Override
	public void moveOverlayTo() {
		// Bottom-centres the box on the point, e.g. point (100, 200), a 40 by 40 view and scale 1
		// give left 80, right 120, top 160, bottom 200; width / 2 is integer division.
		int width = (int) (iconView.getWidth() * scale);
		int height = (int) (iconView.getHeight() * scale);
		int l = (int) (ScreenCoord.x - width / 2);
		int r = (int) (ScreenCoord.x + width / 2);
		int t = (int) (ScreenCoord.y - height);
		int b = (int) (ScreenCoord.y);
		iconView.layout(l, t, r, b);
	}

	private boolean autoAnimate = false;
	private float scale = 1.0f;

	public void setScale(float scale) {
		this.scale = scale;
	}

	public void pinAtMapWithScreenCoord(PointF screencoord) {
		// Keeps the caller's PointF itself, so later scrolls change its x and y in place.
		this.ScreenCoord = screencoord;
		// Recording the current file and floor lets OnMapchange hide the icon once the map shows
		// another one.
		this.dbfile = mapLayout.getDbfile();
		this.floor = mapLayout.getFloor();
		MapCoord = mapLayout.getMapCoordinateFromScreen(screencoord);
		// setAnimation builds a fresh animation on each pin while autoAnimate is set.
		if (autoAnimate) {
			setAnimation();
		}
		showOverlay();
	}

	public String dbfile;
	public String floor;

	@Override
	public void overlayScrollByDistance(float dx, float dy) {
		// Subtracts the map's scroll distance, then re-derives MapCoord from the moved screen
		// point, so a later zoom starts from it.
		ScreenCoord.x -= dx;
		ScreenCoord.y -= dy;
		MapCoord = mapLayout.getMapCoordinateFromScreen(ScreenCoord);
	}

	@Override
	public void pinAtMapWithMapCoord(PointF mapcoord) {
		this.MapCoord = mapcoord;
		this.dbfile = mapLayout.getDbfile();
		this.floor = mapLayout.getFloor();
		// Derived from the map point, so the icon lands where that map point is currently drawn.
		ScreenCoord = mapLayout.getScreenCoordinateFromMap(mapcoord);
		if (autoAnimate) {
			setAnimation();
		}
		showOverlay();
	}

	@Override
	public void showOverlay() {
		if (iconView.getVisibility() != View.VISIBLE) {
			iconView.setVisibility(View.VISIBLE);
		}
		isVisable = true;
		// Asks the map to redraw and lay out again, so the new visibility and position can take
		// effect.
		mapLayout.invalidate();
		mapLayout.requestLayout();
	}

	public void showOverlay(String dbfile, String floor) {
		// Expects a prior pin to have set dbfile and floor; shows only when both match, otherwise
		// visibility stays as it is.
		if (this.dbfile.equals(dbfile) && this.floor.equals(floor)) {
			iconView.setVisibility(View.VISIBLE);
			isVisable = true;
			mapLayout.invalidate();
			mapLayout.requestLayout();
		}

	}

	@Override
	public void OnMapClick(PointF clickPoint) {
	}

	@Override
	public void OnMapScroll(float dx, float dy) {
		overlayScrollByDistance(dx, dy);
	}

	@Override
	public void zoom() {
		// Recomputes the screen point from the stored map point after the map's scale changes.
		ScreenCoord = mapLayout.getScreenCoordinateFromMap(MapCoord);
	}

	public PointF getScreenCoord() {
		return ScreenCoord;
	}

	public PointF getMapCoord() {
		return MapCoord;
	}

	@Override
	public void OnMapchange(String dbfile, String floor) {
		// An icon never pinned has no file or floor, so it is hidden on any change.
		if (this.dbfile == null || this.floor == null) {
			hideOverlay();
			return;
		}

		// Hides on a differing file or floor; matching values leave it as it is and do not reshow
		// it.
		if (!this.dbfile.equals(dbfile) || !this.floor.equals(floor)) {
			hideOverlay();
		}
	}

	enum IconType {
		FACILITY, START_END_POINT
	};

	protected IconType iconType = IconType.FACILITY;

	protected boolean isVisable = false;

	@Override
	public boolean isVisable() {
		return isVisable;
	}

}
