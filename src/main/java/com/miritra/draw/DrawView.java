/*
 * Renders a map from a database into a cached off-screen bitmap and lets the user pan, zoom and
 * rotate it. changedbmap loads the shape and label lists through DrawViewDataHelper, creates the
 * gesture parser and performs the first render. applyMatrix redraws every shape into a bitmap
 * twice the screen size whenever the committed transform changes. Between renders, onDraw only
 * shifts, scales and turns that cached bitmap using the pending xOffset/yOffset, relativeScale and
 * degree, while computeFitScale limits panning and zoom. Gesture callbacks update this state and
 * forward events to two lists of ITouchCallBackHelper listeners.
 */
package com.miritra.draw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;
import com.miritra.shape.MapShape;
import com.miritra.shape.MapText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawView extends View {
	public final static String Tag = "DrawView";

	// 地图信息的键值对
	public final static String SHAPE_KEY = "shape";
	// 渲染键值,画笔
	public final static String PAINT_FILL_KEY = "paint_fill";
	// 渲染键值,画笔
	public final static String PAINT_STROKE_KEY = "paint_stroke";
	// 渲染键值,RENDER_STYLE
	public final static String RENDER_STYLE_KEY = "render_style";
	// 渲染键值
	public final static String RENDER_KEY = "render_key";
	// 渲染风格，轮廓
	public final static int RENDER_STYLE_STROKE = 0;
	// 渲染风格，填充
	public final static int RENDER_STYLE_FILL = 1;
	// 渲染风格 ，轮廓+填充
	public final static int RENDER_STYLE_BOTH = 2;
	// 是否可见的键值
	public final static String VISIBLE_KEY = "Visible_key";
	// 可见
	public final static int VISIBLE_YES = 1;
	// 不可见
	public final static int VISIBLE_NO = 0;
	// spotID键值
	public final static String SPOT_ID_KEY = "spot_id_key";
	// 绘图路径键值
	public final static String PATH_KEY = "path_key";
	// 显示文字键值
	public final static String TEXT_KEY = "textStr_key";
	// 点击获取点信息，点信息的id键值
	public final static String SPOTINFO_ID_KEY = "spotId";
	// 点击获取点信息，点信息的名称键值
	public final static String SPOTINFO_NAME_KEY = "spotName";

	public final static int MAP_WIDTH = 3000;
	public final static int MAP_HEIGHT = 3000;
	// 地图位移以及缩放有关数据
	private float xOffset = 0;
	/**
	 * xOffset and yOffset hold the pan not yet rendered into the bitmap. onDraw applies it as a
	 * plain translation, and applyMatrix adds it into absX/absY and sets it back to 0.
	 */
	private float yOffset = 0;
	/**
	 * absX/absY hold the pan already baked into the cached bitmap. bitmapMatrix never contains it;
	 * applyMatrix adds it only while drawing.
	 */
	private float absX = 0;
	private float absY = 0;

	/**
	 * @return the xOffset
	 */
	public float getxOffset() {
		// Total horizontal pan: rendered part plus pending part, the same sum that computeFitScale
		// receives as its offset.
		return xOffset + absX;
	}

	/**
	 * preW/preH are half the screen size, set in init. They mark where the screen origin sits
	 * inside the double-size bitmap, the pan distance that forces a re-render, and the screen
	 * centre used by the edge tests.
	 */
	private int preW;
	private int preH;

	/**
	 * @return the preW
	 */
	public int getPreW() {
		return preW;
	}

	/**
	 * @param preW
	 *            the preW to set
	 */
	public void setPreW(int preW) {
		this.preW = preW;
	}

	/**
	 * @return the preH
	 */
	public int getPreH() {
		return preH;
	}

	/**
	 * @param preH
	 *            the preH to set
	 */
	public void setPreH(int preH) {
		this.preH = preH;
	}

	/**
	 * @return the relativeScale
	 */
	public float getRelativeScale() {
		return relativeScale;
	}

	/**
	 * @param relativeScale
	 *            the relativeScale to set
	 */
	public void setRelativeScale(float relativeScale) {
		this.relativeScale = relativeScale;
	}

	/**
	 * @param midX
	 *            the midX to set
	 */
	public void setMidX(float midX) {
		this.midX = midX;
	}

	/**
	 * @param midY
	 *            the midY to set
	 */
	public void setMidY(float midY) {
		this.midY = midY;
	}

	/**
	 * @return the tmpMatrix
	 */
	public Matrix getTmpMatrix() {
		return tmpMatrix;
	}

	/**
	 * @param tmpMatrix
	 *            the tmpMatrix to set
	 */
	public void setTmpMatrix(Matrix tmpMatrix) {
		this.tmpMatrix = tmpMatrix;
	}

	/**
	 * @param xOffset
	 *            the xOffset to set
	 */
	public void setxOffset(float xOffset) {
		this.xOffset = xOffset;
	}

	/**
	 * @return the yOffset
	 */
	public float getyOffset() {
		return yOffset + absY;
	}

	/**
	 * @param yOffset
	 *            the yOffset to set
	 */
	public void setyOffset(float yOffset) {
		this.yOffset = yOffset;
	}

	/**
	 * @return the absX
	 */
	public float getAbsX() {
		return absX;
	}

	/**
	 * @param absX
	 *            the absX to set
	 */
	public void setAbsX(float absX) {
		this.absX = absX;
	}

	/**
	 * @return the absY
	 */
	public float getAbsY() {
		return absY;
	}

	/**
	 * @param absY
	 *            the absY to set
	 */
	public void setAbsY(float absY) {
		this.absY = absY;
	}

	/**
	 * @return the moveable
	 */
	public boolean isMoveable() {
		return moveable;
	}

	/**
	 * @param moveable
	 *            the moveable to set
	 */
	public void setMoveable(boolean moveable) {
		this.moveable = moveable;
	}

	// 当前图层是否可以移动
	boolean moveable = true;

	public String dbname = "phone3";
	// 最小缩放比
	private float minScale = 1;
	/**
	 * Product of every factor applied by applyMatrix; it describes the zoom baked into
	 * bitmapMatrix.
	 */
	private float scale = 1;
	/**
	 * Zoom preview factor applied only in onDraw on top of the cached bitmap; applyMatrix resets
	 * it to 1.
	 */
	private float relativeScale = 1;

	private boolean atMinScale = false;

	/**
	 * 缩放的中心点，相对于 bitmap 的坐标
	 */
	private float midX = 0;
	private float midY = 0;
	/**
	 * Set by changedbmap and cleared by applyMatrix. While it is true, computeFitScale moves the
	 * zoom centre to the minimum map coordinates and skips the 360-pixel cap.
	 */
	private boolean firstLoad = true;

	/**
	 * @return the midX
	 */
	public float getMidX() {
		return midX;
	}

	/**
	 * @return the midY
	 */
	public float getMidY() {
		return midY;
	}

	/**
	 * Index 0: the map's right edge is left of screen centre; 1: its bottom is above centre; 2:
	 * its left edge is right of centre; 3: its top is below centre. scrollByDistance refuses moves
	 * that would push further that way.
	 */
	private boolean[] edgeBlocked = { true, true, true, true };

	// 变换矩阵
	private Matrix bitmapMatrix = new Matrix();

	/**
	 * @return the bitmapMatrix
	 */
	public Matrix getBitmapMatrix() {
		return bitmapMatrix;
	}

	/**
	 * Rebuilt from scratch in every onDraw, so a matrix passed to setTmpMatrix only lasts until
	 * the next draw.
	 */
	private Matrix tmpMatrix = new Matrix();

	private DrawViewDataHelper dataHelper;
	public List<Map<String, Object>> shapeList;
	public List<Map<String, Object>> wordList;

	private CusGestureParser gestureParser;

	private Bitmap bitmap = null;
	private int screenWidth;
	private int screenHeight;

	public float getScale() {
		// Effective zoom on screen: rendered scale times the preview factor.
		return scale * relativeScale;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// gestureParser is only created in changedbmap, so touch handling depends on that call
		// having run first.
		return gestureParser.onTouchEvent(event);
	}

	public DrawView(Context c) {
		super(c);
		init();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		tmpMatrix.reset();
		// Scales the cached bitmap around the zoom centre converted to bitmap pixels, then shifts
		// it by the pending pan. The rendered state itself is not changed.
		tmpMatrix.preScale(relativeScale, relativeScale, getsX(midX), getsY(midY));
		tmpMatrix.postTranslate(xOffset, yOffset);
		// The screen origin sits at (preW, preH) inside the bitmap, so shifting back by that
		// amount shows the bitmap's middle region.
		canvas.translate(-preW, -preH);
		canvas.rotate(degree, getsX(midX), getsY(midY));
		canvas.drawBitmap(bitmap, tmpMatrix, null);
	}

	/**
	 * Converts a view x into the bitmap column currently shown there. Example: preW 540, xOffset
	 * 40, x 300 gives 800, which onDraw places at 800 − 540 + 40 = 300.
	 */
	public float getsX(float x) {
		return x - (xOffset - preW);
	}

	public float getsY(float y) {
		return y - (yOffset - preH);
	}

	ArrayList<ITouchCallBackHelper> touchListeners = new ArrayList<ITouchCallBackHelper>();
	ArrayList<ITouchCallBackHelper> moveableTouchListeners = new ArrayList<ITouchCallBackHelper>();

	/**
	 * Appends without checking for duplicates; a helper added twice is called twice. Always
	 * returns true.
	 */
	public boolean registTouchListener(ITouchCallBackHelper helper) {
		if (touchListeners != null) {
			touchListeners.add(helper);
		}
		return true;
	}

	public boolean registMoveableTouchListener(ITouchCallBackHelper helper) {
		if (moveableTouchListeners != null) {
			moveableTouchListeners.add(helper);
		}
		return true;
	}

	public DrawView(Context c, AttributeSet attrs) {
		super(c, attrs);
		init();
	}

	private void init() {
		// Screen size comes from StaticFactory. With 1080×1920, preW is 540, preH is 960 and each
		// cached bitmap is 2160×3840.
		screenWidth = StaticFactory.screenWidth;
		screenHeight = StaticFactory.screenHeight;
		preW = screenWidth / 2;
		preH = screenHeight / 2;
	}

	/**
	 * 设置新的数据库及其路径
	 * 
	 * @param newDBName
	 * @param newDBPath
	 * @param fit
	 *            地图自适应屏幕的缩放比，非 0 时重置视图
	 */
	public void changedbmap(String newDBName, String newDBPath, float fit) {
		if (dataHelper != null) {
			dataHelper = null;
		}
		boolean dbChanged = false;
		// dbChanged is false when the same database name is loaded again, even with a new path.
		if (!dbname.equals(newDBName)) {
			dbChanged = true;
		}
		firstLoad = true;
		dbname = newDBName;
		dataHelper = new DrawViewDataHelper(getContext(), newDBPath, newDBName);
		shapeList = dataHelper.getShapeList();
		wordList = dataHelper.getWordList();
		// A non-zero fit becomes the new minimum scale and clears every pan, zoom and rotation
		// value. With fit 0 the current transform is kept, and the stored minScale is passed below
		// as the zoom factor again, still subject to the clamp.
		if (fit != 0) {
			minScale = fit;
			scale = 1;
			midX = 0;
			midY = 0;
			bitmapMatrix.reset();
			xOffset = 0;
			yOffset = 0;
			degree = 0;
			absDegree = 0;
			absX = 0;
			absY = 0;
		}
		// The parser and its callbacks are created once and kept across later database changes.
		if (gestureParser == null) {
			gestureParser = new CusGestureParser();
			gestureParser.registerGestureListener(new CusGestureParser.IGuestureCallBackHelper() {
				@Override
				public void OnZoom(float scale, float midX, float midY, boolean animation) {
					// Zoom gestures are ignored while the view is not moveable; only
					// touchListeners are told.
					if (moveable && touchListeners != null) {
						zoom(scale, midX, midY, animation);
						int registListenerSize = touchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							touchListeners.get(i).OnZoom(scale, midX, midY);
						}
					}
				}

				@Override
				public void OnRotateAndZoom(float degree, float scale, float midX, float midY, boolean animation) {
				}

				@Override
				public void OnTouch(float touchX, float touchY) {
					// Taps and releases reach both listener lists whatever moveable is.
					if (touchListeners != null) {
						int registListenerSize = touchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							touchListeners.get(i).OnTouch(touchX, touchY);
						}
					}
					if (moveableTouchListeners != null) {
						int registListenerSize = moveableTouchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							moveableTouchListeners.get(i).OnTouch(touchX, touchY);
						}
					}

				}

				@Override
				public void OnScroll(float disX, float disY) {
					// When moveable, touchListeners hear a scroll only if the map really moved.
					// Otherwise only moveableTouchListeners hear it, and the map stays still.
					if (moveable && touchListeners != null) {
						if (scrollByDistance(disX, disY)) {
							int registListenerSize = touchListeners.size();
							for (int i = 0; i < registListenerSize; i++) {
								touchListeners.get(i).OnScroll(disX, disY);
							}
						}
					} else {
						int registListenerSize = moveableTouchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							moveableTouchListeners.get(i).OnScroll(disX, disY);
						}
					}
				}

				@Override
				public void onRotate(float angle, float midX, float midY) {
					// Listeners receive absDegree, the running total, not the step just applied.
					if (moveable && touchListeners != null) {
						rotate(angle, midX, midY);
						int registListenerSize = touchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							touchListeners.get(i).OnRotate(absDegree, midX, midY);
						}
					}

				}

				@Override
				public void onPointsDown(float pX1, float pY1) {
				}

				@Override
				public void OnMoveUp(float x1, float y1) {
					if (touchListeners != null) {
						int registListenerSize = touchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							touchListeners.get(i).OnMoveUp(x1, y1);
						}
					}
					if (moveableTouchListeners != null) {
						int registListenerSize = moveableTouchListeners.size();
						for (int i = 0; i < registListenerSize; i++) {
							moveableTouchListeners.get(i).OnMoveUp(x1, y1);
						}
					}
				}

			});
		}
		// On a fresh load with scale reset to 1, the factor is exactly minScale. Example: fit 0.5
		// leaves scale at 0.5 after applyMatrix.
		applyMatrix(computeFitScale(minScale, xOffset + absX, yOffset + absY));
		this.invalidate();
		if (moveable && touchListeners != null) {
			int registListenerSize = touchListeners.size();
			for (int i = 0; i < registListenerSize; i++) {
				// dbChanged is true only when the database name changed. The zoom reported here is
				// the accumulated scale after the fit.
				touchListeners.get(i).OnMapChange(dbChanged);
				touchListeners.get(i).OnZoom(scale, midX, midY);
			}
		}
	}

	/**
	 * absDegree accumulates every rotation step. Only changedbmap with a non-zero fit resets it,
	 * whereas degree is cleared at each render.
	 */
	private float absDegree;
	private float degree;

	/**
	 * @return the degree
	 */
	public float getDegree() {
		return degree;
	}

	/**
	 * @param degree
	 *            the degree to set
	 */
	public void setDegree(float degree) {
		this.degree = degree;
	}

	/**
	 * @return the absDegree
	 */
	public float getAbsDegree() {
		return absDegree;
	}

	protected void rotate(float disDegree, float midX, float midY) {
		Log.i("CDYYYYY", degree + "," + disDegree);
		// Rotation is only previewed by onDraw's canvas.rotate until the next applyMatrix bakes it
		// in.
		this.degree += disDegree;
		this.absDegree += disDegree;
		this.midX = midX;
		this.midY = midY;
		invalidate();
	}

	private boolean applyMatrix(float[] newScaleWithAngle) {
		if (firstLoad) {
			firstLoad = false;
		}
		float newScale = newScaleWithAngle[0];
		// scale keeps the product of all applied factors, for example 0.5 then 2 gives 1.
		this.scale *= newScale;

		// The zoom centre is moved into bitmapMatrix's coordinates by removing the rendered and
		// pending pan.
		float absMidX = midX - absX - xOffset;
		float absMidY = midY - absY - yOffset;
		bitmapMatrix.postScale(newScale, newScale, absMidX, absMidY);
		bitmapMatrix.postRotate(degree, absMidX, absMidY);
		// The pending rotation and preview zoom are now part of bitmapMatrix, so they are cleared
		// to avoid applying them twice in onDraw.
		degree = 0;
		relativeScale = 1;

		// The previous bitmap is released before a new one is allocated, so only one cached bitmap
		// is alive at a time.
		if (bitmap != null && !bitmap.isRecycled()) {
			bitmap.recycle();
			bitmap = null;
		}
		bitmap = Bitmap.createBitmap(screenWidth << 1, screenHeight << 1,
				Bitmap.Config.ARGB_4444);
		// The pending pan becomes rendered pan. Because xOffset is zeroed further down, onDraw
		// then draws the new bitmap unshifted.
		absX += xOffset;
		absY += yOffset;
		// The pan is added only while shapes are drawn and is removed again below. This keeps the
		// pan out of the stored bitmapMatrix: it lives in absX/absY instead.
		bitmapMatrix.postTranslate(absX, absY);
		Canvas bitmapCanvas = new Canvas();
		bitmapCanvas.setBitmap(bitmap);
		bitmapCanvas.translate(preW, preH);
		drawShapes(shapeList, bitmapCanvas, null);
		List<TextBounds> list = collectTextBounds(wordList);
		drawShapes(wordList, bitmapCanvas, (ArrayList<TextBounds>) list);
		// Undoes the temporary translation; the labels' bounds were collected while it was still
		// applied.
		bitmapMatrix.postTranslate(-absX, -absY);
		// The new bitmap already contains all pending pan and zoom, so the draw-time matrix starts
		// from identity.
		xOffset = 0;
		yOffset = 0;
		tmpMatrix.reset();
		return true;
	}

	/**
	 * 
	 * @param scaleValue
	 *            要和当前绘图比例额相乘得到的值
	 * @return
	 */
	private float[] computeFitScale(float scaleValue, float xOffset,
			float yOffset) {
		// On a fresh load the zoom centre is the map's minimum corner, not the touch point.
		if (firstLoad) {
			midX = StaticFactory.minMapXCoord;
			midY = StaticFactory.minMapYCoord;
		}
		// Keeps scale times the factor from going below minScale. Example: scale 2, minScale 1,
		// factor 0.25 becomes 0.5, giving exactly 1.
		if ((this.scale * scaleValue) < minScale) {
			atMinScale = true;
			scaleValue = minScale / this.scale;
		}
		atMinScale = false;
		// 获取当前配置矩阵的拷贝
		Matrix testMatrix = new Matrix(this.bitmapMatrix);
		float[] values = new float[] { dataHelper.pfMinBlockLT.x,
				dataHelper.pfMinBlockLT.y, dataHelper.pfMinBlockRB.x,
				dataHelper.pfMinBlockRB.y, StaticFactory.minMapXCoord,
				StaticFactory.minMapYCoord, StaticFactory.maxMapXCoord,
				StaticFactory.maxMapYCoord };
		float[] blockValues = new float[] { dataHelper.pfMinBlockLT.x,
				dataHelper.pfMinBlockLT.y, dataHelper.pfMinBlockRB.x,
				dataHelper.pfMinBlockRB.y };
		// blockValues holds the pfMinBlockLT–pfMinBlockRB rectangle before the new factor; values
		// holds it and the map bounds after it.
		testMatrix.mapPoints(blockValues);
		testMatrix.postScale(scaleValue, scaleValue, this.midX - xOffset,
				this.midY - yOffset);
		testMatrix.mapPoints(values);

		// Compares the predicted map edges plus total pan with the screen centre; see edgeBlocked
		// for what each index means.
		edgeBlocked[0] = ((values[6]) + xOffset) < preW;
		// 地图的下界
		edgeBlocked[1] = ((values[7]) + yOffset) < preH;
		edgeBlocked[2] = ((values[4]) + xOffset) > preW;
		edgeBlocked[3] = ((values[5]) + yOffset) > preH;
		if (edgeBlocked[0] || edgeBlocked[1] || edgeBlocked[2] || edgeBlocked[3]) {
			Log.i("ai", "拖动超出地图边界");
		} else {
			// Caps the smaller side of the pfMinBlockLT–pfMinBlockRB rectangle at 360 pixels.
			// Example: a side of 200 zoomed by 2 gives 400, so the factor becomes 360 / 200 = 1.8.
			float diff = Math.min((values[2] - values[0]),
					(values[3] - values[1]));
			float blockdiff = Math.min(
					(blockValues[2] - blockValues[0]),
					(blockValues[3] - blockValues[1]));
			if (!firstLoad && diff > 360) {
				scaleValue = 360 / blockdiff;
			}
		}
		return new float[] { scaleValue };
	}

	/**
	 * 通过绑定的disX，disY值对地图进行滚动
	 * 
	 * @param disX
	 * @param disY
	 * @return true 绘图界面发生移动，false,为触发边界值
	 */
	public boolean scrollByDistance(float disX, float disY) {
		// Uses edgeBlocked from the previous computeFitScale call. A move is refused only in the
		// direction that would push an already-passed edge further.
		if ((disX > 0 && edgeBlocked[0]) || (disX < 0 && edgeBlocked[2])
				|| (disY > 0 && edgeBlocked[1]) || (disY < 0 && edgeBlocked[3])) {
			Log.i("cdytest", disX + "," + disY + "," + edgeBlocked[0] + ","
					+ edgeBlocked[2] + "," + edgeBlocked[1] + "," + edgeBlocked[3]);
			return false;
		} else {
			// A positive distance moves the map the opposite way, toward negative offsets.
			xOffset -= disX;
			yOffset -= disY;
			// 判断地图是否超出边界
			float[] newScaleWithAngle = computeFitScale(1, absX + xOffset, absY
					+ yOffset);
			// The cached bitmap has a margin of preW/preH on each side. Example: with preW 540, a
			// total pending pan of 540 uses up the margin and forces a full redraw.
			if (Math.abs(xOffset) >= preW || Math.abs(yOffset) >= preH) {
				Log.i("cdytest", "重绘");
				applyMatrix(newScaleWithAngle);
			}
			invalidate();
			return true;
		}
	}

	/**
	 * 点击地图，获取可以识别的点信息
	 * 
	 * @param gPoint
	 *            地图中的地理坐标
	 * @return key：spotId ，获取点的id； key：spotName,获取点的名称
	 */
	public Map<String, String> getSpotNameAtPoint(PointF gPoint) {
		Map<String, String> mapResult = new HashMap<String, String>();
		String id = "";
		String spotName = "";
		// Finds the shape under the point in shapeList. An empty result returns "" for both id and
		// name without opening the database.
		id = PolygonTool.getClickedShopInMap(shapeList, gPoint);
		if (TextUtils.isEmpty(id)) {
			id = "";
		} else {
			DrawDBTool tool = new DrawDBTool(getContext());
			tool.setDBName(dbname);
			Map<String, String> spotInfo = tool.getSpotInfo(id);
			spotName = spotInfo.get("Display");
		}
		mapResult.put(SPOTINFO_ID_KEY, id);
		mapResult.put(SPOTINFO_NAME_KEY, spotName);
		return mapResult;
	}

	/**
	 * 绑定的button使用此函数来实现缩放
	 * 
	 * @param scale
	 *            要绑定的缩放比，可大于1也可以小于1
	 * @param midX
	 *            缩放中心点的地理坐标X
	 * @param midY
	 *            缩放中心点的地理坐标Y
	 */
	public void zoom(float scale, float midX, float midY, boolean animation) {
		if (scale > 1 && atMinScale) {
			return;
		}
		this.midX = midX;
		this.midY = midY;
		float[] newScaleWithAngle = computeFitScale(scale, absX + xOffset, absY
				+ yOffset);
		// Animated zooms re-render at once. Otherwise only relativeScale is replaced by this
		// factor, not multiplied into it, and onDraw stretches the cached bitmap.
		if (animation) {
			applyMatrix(newScaleWithAngle);
		} else {
			if (atMinScale) {
				applyMatrix(newScaleWithAngle);
			} else {
				relativeScale = newScaleWithAngle[0];
			}
		}
		invalidate();
	}

	/**
	 * 用于绘制所有在shapeList中存储的地图图形的地图部分, 所有的区域，点，文字都由此函数进行绘制。
	 * 
	 * @param list
	 */
	private void drawShapes(List<Map<String, Object>> list,
			Canvas bitmapCanvas, ArrayList<TextBounds> visibilities) {
		// Draws entries in list order, so later entries paint over earlier ones.
		for (int i = 0; i < list.size(); i++) {
			String visibility;
			Map<String, Object> crtMap;
			int crtVisibility;
			crtMap = list.get(i);
			visibility = (String) crtMap.get(VISIBLE_KEY);
			// VISIBLE_KEY must hold a numeric string; any value other than 0 is drawn.
			crtVisibility = Integer.parseInt(visibility);
			if (crtVisibility != VISIBLE_NO) {
				if (visibilities != null) {
					// Labels are looked up by the same index as the list. This lines up only when
					// every word list entry is a MapText, because collectTextBounds adds bounds
					// only for those.
					TextBounds label = visibilities.get(i);
					if (!label.visible) {
						continue;
					}
				}
				// Each shape gets its own copy of the matrix, so the turn added for labels does
				// not touch bitmapMatrix.
				Matrix tmpMatrix = new Matrix(bitmapMatrix);
				if (visibilities != null) {
					float absMidX = midX - absX - xOffset;
					float absMidY = midY - absY - yOffset;
					tmpMatrix.postRotate(-degree, absMidX, absMidY);
				}
				
				MapShape crtShape = (MapShape) crtMap.get(SHAPE_KEY);
				crtShape.zoom(tmpMatrix);
				Map<String, Object> crtRenderMap = (Map<String, Object>) crtMap
						.get(RENDER_KEY);
				String renderStyle = (String) crtRenderMap.get(RENDER_STYLE_KEY);
				int crtRenderStyle = Integer.parseInt(renderStyle);
				// A render style other than 0, 1 or 2 draws nothing. A missing paint is passed on
				// as null.
				if (!(crtShape instanceof MapText)) {
					if (crtRenderStyle == RENDER_STYLE_STROKE) {
						Paint crtPaint = (Paint) crtRenderMap.get(PAINT_STROKE_KEY);
						if (crtPaint != null) {
							crtShape.draw(bitmapCanvas, crtPaint);
						} else {
							crtShape.draw(bitmapCanvas, null);
						}
					} else if (crtRenderStyle == RENDER_STYLE_FILL) {
						Paint crtPaint = (Paint) crtRenderMap.get(PAINT_FILL_KEY);
						if (crtPaint != null) {
							crtShape.draw(bitmapCanvas, crtPaint);
						} else {
							crtShape.draw(bitmapCanvas, null);
						}
					} else if (crtRenderStyle == RENDER_STYLE_BOTH) {
						// Fill is drawn first and stroke second, so the outline ends up on top.
						Paint crtPaint = (Paint) crtRenderMap.get(PAINT_FILL_KEY);
						if (crtPaint != null) {
							crtShape.draw(bitmapCanvas, crtPaint);
						} else {
							crtShape.draw(bitmapCanvas, null);
						}
						crtPaint = (Paint) crtRenderMap.get(PAINT_STROKE_KEY);
						if (crtPaint != null) {
							crtShape.draw(bitmapCanvas, crtPaint);
						} else {
							crtShape.draw(bitmapCanvas, null);
						}
					}
				}
			    else
			    {
			    	Paint crtPaint = (Paint) crtRenderMap.get(PAINT_FILL_KEY);
			    	MapText crtText = (MapText) crtShape;
			    	// Text under 65 in layout height is drawn with the fill paint, or null. Taller
			    	// text is drawn only when it has a fill paint whose typeface is the very same
			    	// instance as the data helper's typeface.
			    	if(crtText.getlayoutheight()<65)
			    	{
			    	if (crtPaint != null) {
						crtShape.draw(bitmapCanvas, crtPaint);
					} else{
					crtShape.draw(bitmapCanvas, null);
                        }
			    }
			    else
			    {
			    	if(crtPaint!=null && crtPaint.getTypeface()==dataHelper.getTypeface())
			    	{
			    		crtShape.draw(bitmapCanvas, crtPaint);
			    	}
			    	}
				}
			}
		}
	}

	private List<TextBounds> collectTextBounds(List<Map<String, Object>> list) {
		List<TextBounds> result = new ArrayList<DrawView.TextBounds>();
		for (int i = 0; i < list.size(); i++) {
			Map<String, Object> crtMap = list.get(i);
			MapShape crtShape = (MapShape) crtMap.get(SHAPE_KEY);
			// This zooms every shape, not only labels, with bitmapMatrix as it stands, which
			// inside applyMatrix includes the temporary pan.
			crtShape.zoom(bitmapMatrix);
			if (crtShape instanceof MapText) {
				MapText text = (MapText) crtShape;
				float[] rect = text.getBoundery();
				TextBounds oneRect = new TextBounds(rect[0], rect[1], rect[2],
						rect[3]);
				result.add(oneRect);
			}
		}
		int size = result.size();
		// A label is hidden when any of its four corners lies inside, or on the border of, a later
		// label's box. Example: (0,0,50,20) and (40,10,100,40): corner (50,20) is inside the
		// second box, so the first label is hidden. The last label is always kept.
		for (int i = 0; i < size; i++) {
			boolean drawText = true;
			for (int j = i + 1; j < size; j++) {
				TextBounds crtRect = result.get(i);
				TextBounds nextRect = result.get(j);
				if (crtRect.left >= nextRect.left
						&& crtRect.left <= nextRect.right
						&& crtRect.top >= nextRect.top
						&& crtRect.top <= nextRect.bottom) {
					drawText = false;
					crtRect.visible = false;
				}
				if (crtRect.left >= nextRect.left
						&& crtRect.left <= nextRect.right
						&& crtRect.bottom >= nextRect.top
						&& crtRect.bottom <= nextRect.bottom) {
					drawText = false;
					crtRect.visible = false;
				}
				if (crtRect.right >= nextRect.left
						&& crtRect.right <= nextRect.right
						&& crtRect.top >= nextRect.top
						&& crtRect.top <= nextRect.bottom) {
					drawText = false;
					crtRect.visible = false;
				}
				if (crtRect.right >= nextRect.left
						&& crtRect.right <= nextRect.right
						&& crtRect.bottom >= nextRect.top
						&& crtRect.bottom <= nextRect.bottom) {
					drawText = false;
					crtRect.visible = false;
				}
				// One hit is enough to hide the current label, so the remaining comparisons are
				// skipped.
				if (!drawText) {
					break;
				}
			}
		}
		return result;
	}

	/**
	 * Box of one label in bitmap-drawing coordinates, plus the visible flag that the overlap pass
	 * in collectTextBounds may clear.
	 */
	final class TextBounds {
		public float left = 0;
		public float top = 0;
		public float right = 0;
		public float bottom = 0;
		boolean visible = true;

		public TextBounds(float left, float top, float right, float bottom) {
			this.left = left;
			this.top = top;
			this.right = right;
			this.bottom = bottom;
		}
	}
}
