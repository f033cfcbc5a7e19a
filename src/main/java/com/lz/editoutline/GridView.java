/*
 * Overlays a square grid on the map so that a spot's outline polygon can be edited cell by cell
 * and written back. In SELECT mode a touch loads the current spot's polygon from the database, and
 * fillGridFromPolygon marks every cell that has a corner inside it. buildContour then traces the
 * marked cells with ContourProcessor into a Path, which is drawn over the grid. MODIFY mode lets
 * touches toggle cells, and ADOPT turns the traced contour back into map-coordinate points, which
 * updateOutLine stores. The grid, cellLength, outlinePoints and path are shared by all these
 * steps, and a zoom or scroll refills the grid because the screen-to-map mapping has moved.
 */
package com.lz.editoutline;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.PointF;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;
import com.miritra.draw.DrawDBTool;
import com.miritra.draw.MapControler;
import com.miritra.draw.PolygonTool;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

@SuppressLint("DrawAllocation")
public class GridView extends View implements ITouchCallBackHelper {	
	/**
	 * Starts in SELECT, so the first touch loads a spot outline; OnMapChange also sets it back to
	 * SELECT.
	 */
	private MODE mode=MODE.SELECT;
	private MapControler mapController = null;
	/**
	 * Vertices from ContourProcessor's line table; because buildContour passes the row count as
	 * its width, each Point holds the row in x and the column in y.
	 */
	private Vector<Point> contourLines = null;
	/**
	 * Outline polygon in map coordinates, not screen pixels: it is loaded on a SELECT touch or
	 * rebuilt in ADOPT mode, and it is tested against cell corners after each corner is mapped
	 * through mapController.
	 */
	private List<PointF> outlinePoints = null;
	private String polygonStr = "";
	private String selectedSpotId;
	/**
	 * Closed polyline through the centres of the contour cells, in screen pixels; it is reset
	 * whenever the grid is cleared.
	 */
	private Path path = null;
	private Paint defaultStrokePaint = new Paint();
	/**
	 * Serialises outlinePoints, so after ADOPT it gives the traced contour in map coordinates.
	 */
	public String getOutLineStr() {
		return PolygonTool.convertPointsToStr(outlinePoints);
	}

	private Paint outlinePaint ;
	private Paint defaultFillPaint ;

	/**
	 * Cell states indexed [column][row], 1 for a filled cell and 0 for an empty one.
	 */
	private int[][] grid;
	/**
	 * Allocated counts are width or height over minCellLength plus 5, so loops up to
	 * width/cellLength inclusive stay inside the array while cellLength is at least the
	 * minCellLength used at construction.
	 */
	private int gridRows;
	private int gridCols;
	/**
	 * Side of one cell in screen pixels; every conversion between pixels and cells multiplies or
	 * divides by it.
	 */
	private int cellLength;
	private int minCellLength;
	private int maxCellLength;

	/**
	 * Pixel size of the gridded area; each loop's cell counts are these values divided by
	 * cellLength.
	 */
	private int width;
	private int height;

	public enum MODE{
		SELECT, MODIFY, ADOPT
	};

	public int getMinCellLength() {
		return minCellLength;
	}

	public void setMinCellLength(int minCellLength) {
		this.minCellLength = minCellLength;
	}

	public int getMaxCellLength() {
		return maxCellLength;
	}

	public void setMaxCellLength(int maxCellLength) {
		this.maxCellLength = maxCellLength;
	}

	public int getCellLength() {
		return cellLength;
	}

	public String getSelectedSpotId() {
		return selectedSpotId;
	}

	/**
	 * Sizes the grid to the whole screen from StaticFactory; a 1080-pixel width with minCellLength
	 * 20 allocates 1080/20 + 5 = 59 columns.
	 */
	public GridView(Context context) {
		super(context);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Paint.Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(1);
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);

		width = 500;
		height = 600;
		cellLength = 30;
		minCellLength = 20;
		maxCellLength = 60;
		width = StaticFactory.screenWidth;
		height = StaticFactory.screenHeight;
		this.gridCols = (width / minCellLength) + 5;
		this.gridRows = (height / minCellLength) + 5;
		grid = new int[gridCols][gridRows];
		Log.i("str", "lsize:" + width + "," + height);
	}

	/**
	 * Same as the screen-sized constructor, except that the grid height comes from the caller
	 * instead of the screen.
	 */
	public GridView(Context context, int Height) {
		super(context);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Paint.Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(1);
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);

		width = 500;
		height = 600;
		cellLength = 30;
		minCellLength = 20;
		maxCellLength = 60;
		width = StaticFactory.screenWidth;
		height = Height;
		// 按最小格子长度分配，并多留5格
		this.gridCols = (width / minCellLength) + 5;
		this.gridRows = (height / minCellLength) + 5;
		grid = new int[gridCols][gridRows];
		Log.i("str", "lsize:" + gridCols + "," + gridRows);
	}

	/**
	 * Layout constructor that keeps the fixed 500 by 600 area, giving 500/20 + 5 = 30 columns and
	 * 600/20 + 5 = 35 rows.
	 */
	public GridView(Context context, AttributeSet attrs) {
		super(context, attrs);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Paint.Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(1);
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);

		width = 500;
		height = 600;
		cellLength = 30;
		minCellLength = 20;
		maxCellLength = 60;
		this.gridCols = (width / minCellLength) + 5;
		this.gridRows = (height / minCellLength) + 5;
		grid = new int[gridCols][gridRows];
	}

	/**
	 * Uses the same fixed 500 by 600 area as the two-argument layout constructor.
	 */
	public GridView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		defaultStrokePaint.setAntiAlias(true);
		defaultStrokePaint.setStyle(Paint.Style.STROKE);
		defaultStrokePaint.setColor(Color.GRAY);
		defaultStrokePaint.setAlpha(50);
		defaultStrokePaint.setStrokeWidth(1);
		outlinePaint = new Paint();
		outlinePaint.setAntiAlias(true);
		outlinePaint.setStyle(Paint.Style.STROKE);
		outlinePaint.setColor(Color.BLACK);
		outlinePaint.setStrokeWidth(1);
		defaultFillPaint = new Paint();
		defaultFillPaint.setAntiAlias(true);
		defaultFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		defaultFillPaint.setColor(Color.RED);
		defaultFillPaint.setAlpha(95);
		defaultFillPaint.setStrokeWidth(1);

		width = 500;
		height = 600;
		cellLength = 30;
		minCellLength = 20;
		maxCellLength = 60;
		this.gridCols = (width / minCellLength) + 5;
		this.gridRows = (height / minCellLength) + 5;
		grid = new int[gridCols][gridRows];
	}

	/**
	 * Traces the filled cells into contourLines and rebuilds path through their cell centres. The
	 * trace covers columns 0 to width/cellLength - 1 and rows 0 to height/cellLength - 1.
	 */
	private void buildContour() {
		ContourProcessor ctp = new ContourProcessor();
		// 获取格子
		int cols = this.width / this.cellLength;
		int rows = this.height / this.cellLength;
		// 跟踪算法
		ctp.TracingContour(this.grid,rows, cols);
		// 获取遍历点
		contourLines = ctp.getPvLineTable();
		// 初始化path
		PointF beginPoint = cellCenter(contourLines.get(0));
		if (path != null) {
			path.reset();
		}
		path = new Path();
		path.moveTo(beginPoint.x, beginPoint.y);

		for (int i = 1; i < contourLines.size(); i++) {
			PointF p = cellCenter(contourLines.get(i));
			Log.i("str", "point:" + p.x + "," + p.y);
			path.lineTo(p.x, p.y);
		}
		Log.i("str", "----num----" + contourLines.size());
		path.close();
	}

	/**
	 * Rebuilds the grid from outlinePoints and then traces the contour again. The grid is cleared
	 * even when outlinePoints is null, and mapController must be set before any polygon is
	 * present.
	 */
	private void fillGridFromPolygon() {
		this.clearGrid();
		// Offsets of a cell's corners and edge midpoints in cell units; the loop below steps by 2,
		// so it uses only the corners (0,0), (1,0), (1,1) and (0,1).
		float[][] vp = {
				{ 0, 0 }, { 0.5f, 0 }, { 1, 0 }, { 1, 0.5f}, { 1, 1 },
				{ 0.5f, 1 }, { 0, 1 }, {0, 0.5f} };
		int cols = width / this.cellLength;
		int rows = height / this.cellLength;

		if (this.outlinePoints != null) {
			// 填充
			for (int i = 0; i <= cols; i++) {
				for (int j = 0; j <= rows; j++) {
					// 依次判断格子的四个角点
					for (int k = 0; k < 8; k += 2) {
						// Example: with cellLength 30, cell (2,3) tests the screen points (60,90),
						// (90,90), (90,120) and (60,120).
						float mx = (i + vp[k][0]) * cellLength;
						float my = (j + vp[k][1]) * cellLength;
						PointF corner = new PointF(mx, my);
						corner = this.mapController.getMapCoordinateFromScreen(corner);
						if (PolygonTool.pointInPolygon(corner, this.outlinePoints)) {
							grid[i][j] = 1;
							break;// 退出点填充循环
						}
					}
				}
			}
			buildContour();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (this.getVisibility() == View.VISIBLE) {
			// 画格线
			for (int i = 0; i * cellLength <= height; i++) {// 画行线
				canvas.drawLine(0, i * cellLength, width, i * cellLength,
						defaultStrokePaint);
			}
			for (int i = 0; i * cellLength <= width; i++) {// 画列线
				canvas.drawLine(i * cellLength, 0, i * cellLength, height,
						defaultStrokePaint);
			}

			// 填充格子
			int cols = width / this.cellLength;
			int rows = height / this.cellLength;

			// Filled cells are drawn over the inclusive ranges 0..cols and 0..rows, the same cells
			// that fillGridFromPolygon sets.
			for (int i = 0; i <= cols; i++) {
				for (int j = 0; j <= rows; j++) {
					if (1 == grid[i][j]) {
						int left = i * cellLength;
						int top = j * cellLength;
						int right = (i + 1) * cellLength;
						int bottom = (j + 1) * cellLength;
						canvas.drawRect(left, top, right, bottom, defaultFillPaint);
					}
				}
			}
			// 画轮廓
			if (this.path != null && !this.path.isEmpty())
				canvas.drawPath(this.path, outlinePaint);
		}
	}

	/**
	 * Zeroes only the cells in range for the current cellLength, so cells past that range keep
	 * their values; it also empties path.
	 */
	private void clearGrid() {
		int cols = width / this.cellLength;
		int rows = height / this.cellLength;
		for (int i = 0; i <= cols; i++) {
			for (int j = 0; j <= rows; j++) {
				grid[i][j] = 0;
			}
		}
		if (path != null)
			path.reset();
	}

	/**
	 * Swaps the axes because contour points hold the row in x and the column in y: point (x=3,
	 * y=2) with cellLength 30 becomes the screen point (75, 105).
	 */
	private PointF cellCenter(Point p) {
		// 要先求y，对应纵向移动
		return new PointF((p.y + 0.5f) * this.cellLength, (p.x + 0.5f)
				* this.cellLength);
	}

	public void setMapcontroller(MapControler mapcontroller) {
		this.mapController = mapcontroller;
	}

	public void hideGridView() {
		this.setVisibility(View.GONE);
	}

	public void showGridView() {
		this.setVisibility(View.VISIBLE);
	}

	/**
	 * Clamps the length, so with the defaults 10 becomes 20 and 100 becomes 60, then refills the
	 * grid from the outline at the new size and redraws it.
	 */
	public void setGridSize(int length) {
		if (length < this.minCellLength)
			length = this.minCellLength;
		if (length > this.maxCellLength)
			length = this.maxCellLength;
		this.cellLength = length;
		fillGridFromPolygon();
		invalidate();
	}

	public MODE getCurMode() {
		return mode;
	}

	/**
	 * SELECT drops the outline, path and grid. MODIFY drops the outline and path but keeps the
	 * grid so its cells can be toggled. ADOPT traces the current grid and stores the contour as
	 * the new outline.
	 */
	public void changeMode(MODE mode) {
		this.mode = mode;
		switch(this.mode){
		case SELECT:
			if(this.outlinePoints != null)
				this.outlinePoints.clear();
			if(this.path != null)
				this.path.reset();
			clearGrid();
			break;
		case MODIFY:
			if(this.outlinePoints != null)
				this.outlinePoints.clear();
			if(this.path != null)
				this.path.reset();
			break;
		case ADOPT:
			buildContour();
			if (contourLines != null && contourLines.size() > 0) {
				// Each vertex becomes its cell centre in map coordinates, and the first vertex is
				// appended once more so the stored ring ends where it starts; mapController must
				// be set here.
				this.outlinePoints = new ArrayList<PointF>();
				for(int i = 0; i < contourLines.size(); i++) {
					PointF point = cellCenter(contourLines.get(i));
					this.outlinePoints.add(mapController.getMapCoordinateFromScreen(point));
				}
				PointF start = cellCenter(contourLines.get(0));
				this.outlinePoints.add(mapController.getMapCoordinateFromScreen(start));
				Log.i("str",PolygonTool.convertPointsToStr(outlinePoints));
			}
			break;
		}
		invalidate();
	}

	/**
	 * Zoom and scroll change which map point each cell corner falls on, so the grid is refilled
	 * from the outline; a hidden view skips this.
	 */
	@Override
	public void OnZoom(float zoomLevel, float centerX, float centerY) {
		if (this.getVisibility() != View.VISIBLE)
			return;
		refreshGrid();
	}

	@Override
	public void OnScroll(float x, float y) {
		if (this.getVisibility() != View.VISIBLE)
			return;
		refreshGrid();
	}

	@Override
	public void OnTouch(float x, float y) {
		if (this.getVisibility() != View.VISIBLE)
			return;
		// Touch pixels become cell indices by truncating division: x 95 with cellLength 30 gives
		// column 3.
		int iMouseCelX = (int) (x / this.cellLength);
		int iMouseCelY = (int) (y / this.cellLength);
		
		switch(this.mode){
		case MODIFY:
			// 点击切换格子的填充状态
			grid[iMouseCelX][iMouseCelY] = (grid[iMouseCelX][iMouseCelY] + 1) % 2;
			break;
		case SELECT:
			// The touched spot is whichever one mapController reports as current; its stored
			// polygon string is parsed into outlinePoints and rasterised into the grid. When the
			// database has no outline info, the grid stays empty.
			this.selectedSpotId = mapController.getCurrentSpotID();
			// 先清理格子
			clearGrid();
			if (this.outlinePoints != null) {
				this.outlinePoints.clear();
			}
			DrawDBTool spotdb = new DrawDBTool(this.getContext());
			spotdb.setDBName(mapController.getDbfile());
			Map<String, String> infos = spotdb.getSpotOutlineInfo(selectedSpotId);
			if (infos != null && infos.size() > 0) {
				polygonStr = infos.get("polygon");
				this.outlinePoints = PolygonTool.parsePoints(polygonStr);
				fillGridFromPolygon();
			}
			break;
		// ADOPT touches do nothing and skip the redraw.
		default:
			return;
		}
		invalidate();
	}

	// 地图缩放或拖动后重新填充格子
	private void refreshGrid() {
		// All three modes refill, so every zoom or scroll first clears the grid, including cells
		// toggled in MODIFY mode, and then refills it from outlinePoints.
		switch(this.mode){
		case SELECT:
		case MODIFY:
		case ADOPT:
			fillGridFromPolygon();
			invalidate();
			break;
		default:
			break;
		}
	}

	/***
	 * 当地图改变时重置此页面的相关参数
	 * ***/
	@Override
	public void OnMapChange(boolean dbChanged) {
		// Resets to the state before any selection: SELECT mode, no contour, outline or path, cell
		// length 30 and no selected spot. Because cellLength is reset before clearGrid, the
		// clearing covers the range for 30-pixel cells.
		this.mode = MODE.SELECT;
		if (this.contourLines != null) {
			this.contourLines.clear();
			this.contourLines = null;
		}
		if (this.outlinePoints != null) {
			this.outlinePoints.clear();
			this.outlinePoints = null;
		}
		if (this.path != null) {
			this.path.reset();
			this.path = null;
		}
		this.polygonStr = "";
		this.cellLength = 30;
		this.selectedSpotId = "";
		// 先清理格子
		clearGrid();
		invalidate();
	}

	// 将当前轮廓写回数据库
	public boolean updateOutLine() {
		// Needs a selected spot and a non-empty outline string. The polygon goes first to the spot
		// info table and then to the draw table's Path column; if the info update fails, the
		// method returns before touching the draw table, and it returns true only when both
		// updates change at least one row.
		if (this.selectedSpotId == null || this.selectedSpotId.equals(""))
			return false;
		String newpolygon = this.getOutLineStr();
		if (newpolygon == null || newpolygon.equals(""))
			return false;
		DrawDBTool spotdb = new DrawDBTool(this.mapController.getContext());
		spotdb.setDBName(this.mapController.getDbfile());
		Map<String, String> infos = spotdb.getSpotInfo(selectedSpotId);
		ContentValues cValues = new ContentValues();
		cValues.put("polygon", newpolygon);
		// A Removed value of "3" is kept; any other value, or none, becomes "1".
		String removed = infos.get("Removed");
		if (!"3".equals(removed)) {
			cValues.put("Removed", "1");// 就修改为1
		}
		int res = spotdb.updateSpotInfo(selectedSpotId, cValues);
		if (res > 0)
			Toast.makeText(this.mapController.getContext(),
					this.selectedSpotId + "更新InfoTable成功！", 1000).show();
		else {
			Toast.makeText(this.mapController.getContext(),
					this.selectedSpotId + "更新InfoTable失败！", 1000).show();
			return false;
		}
		spotdb = new DrawDBTool(this.mapController.getContext());
		spotdb.setDBName(this.mapController.getDbfile());
		cValues = new ContentValues();
		cValues.put("Path", newpolygon);
		res = spotdb.updateDraw(selectedSpotId, cValues);
		if (res > 0) {
			Toast.makeText(this.mapController.getContext(),
					this.selectedSpotId + "更新Draw成功！", 1000).show();
			return true;
		} else
			Toast.makeText(this.mapController.getContext(),
					this.selectedSpotId + "更新Draw失败！", 1000).show();
		return false;
	}
	
	@Override
	public void OnRotate(float addition, float pivotX, float pivotY) {
	}

	@Override
	public void OnMoveUp(float x, float y) {
	}
}
