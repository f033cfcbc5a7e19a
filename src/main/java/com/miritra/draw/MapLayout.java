/*
 * MapLayout finds the map database files in a folder, builds a drawing view with a touch-capturing
 * float view stacked on it, a floor bar and a compass, and shows one floor of one file at a time.
 * changedbmap is the central path: it resolves the file and floor, updates the floor bar, rescales
 * the drawing view, and tells the three overlay groups (the icon array, added icons and added
 * layouts) about the change. Touch, scroll, zoom and rotate callbacks arrive through
 * ITouchCallBackHelper and fan out to those same overlay groups. Screen and map points are
 * converted using the drawing view's bitmap matrix, relative scale, rotation and offsets. When no
 * map file exists, the constructors stop before building views and leave initialized false, which
 * onMeasure and onLayout check.
 */
package com.miritra.draw;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obrilix.overflot.OverlayIcon;
import com.obrilix.overflot.OverlayIconArray;
import com.obrilix.overflot.OverlayLayout;
import com.lz.floorwidget.DragView;
import com.lz.map.FloatView;
import com.lz.map.ITouchCallBackHelper;
import com.lz.map.StaticFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import packagetool.MResource;

/**
 * 地图显示图层，主图层，请将View加入到此图层中
 * 
 */
@SuppressLint({ "FloatMath", "NewApi" })
public class MapLayout extends RelativeLayout implements ITouchCallBackHelper {
	private String TAG="MapLayout";

	protected DrawView drawView;// 描绘图层视图
	protected FloatView floatView;// 浮动图层,主要负责触屏动作监控

	// Parallel floor lists read from the "mapName", "simpName" and "detailName" entries of
	// getFloorNames; the current floor is matched against mapNames, and all three go to the floor
	// bar together.
	private List<String> mapNames;
	private List<String> simpNames;
	private List<String> detailNames;

	protected FrameLayout mainViewFrameLayout;
	protected DragView dragView;
	protected Context mContext;
	protected int CONTROLLRID = 1;
	
	// Both spot fields are overwritten by getSpotInfoAtMapCoord on every touch and start as empty
	// strings.
	protected String currentSpotId="";
	protected String currentSpotName="";

	protected List<OverlayIcon> overlayPopupViewlist = new ArrayList<OverlayIcon>();//图标图层
	protected List<OverlayLayout> overlayPopuplayoutlist= new ArrayList<OverlayLayout>();//图层
	// File names found in the map folder; index i matches mallNames[i], and the first entry is the
	// default map.
	String dbFiles[];
	private OverlayIconArray overlayIconArray=null;
	private ImageView compassView;

	// The context is cast to Activity, so it must be one; views are built only when at least one
	// map file was found.
	public MapLayout(Context context) {
		super(context);
		mContext=context;
		initialized=initDbFiles((Activity)context);
		if(!initialized)return;
		
		initViews();
		hideAll();
	}

	public MapLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext=context;
		initialized=initDbFiles((Activity)context);
		if(!initialized)return;
		initViews();
		hideAll();
	}

	// The current file and floor, compared by changedbmap to decide whether anything changed; both
	// stay null until the first successful change.
	protected String dbfile;
	protected String floor;
	private String[] mallNames;
	
	public float getXOffset(){
		return drawView.getxOffset();
	}

	public float getYOffset(){
		return drawView.getyOffset();
	}

	/**
	 * 初始化数据库文件列表
	 * @param activity
	 * @return
	 */
	private boolean initDbFiles(Activity activity){
		// The screen size stored here is read later by changedbmap to compute the default map
		// scale.
		StaticFactory.setScreenSize(activity);
		String rootDir=StaticFactory.getRootDir();
		DrawConstants.setRootFold(StaticFactory.dbFileFold);
		DrawConstants.RootDir=rootDir;
		dbFiles=StaticFactory.getFoldFiles(rootDir+DrawConstants.DBFolder);

		Log.i("dbfile", rootDir+DrawConstants.DBFolder);
		
		if(dbFiles!=null && dbFiles.length>0){
			// With several files, the first one listed becomes the default database name.
			DrawConstants.DEFAULT_DBFILE_NAME=dbFiles[0];
			mallNames=new String[dbFiles.length];
			for(int i=0;i<dbFiles.length;i++){
				String dbFile=dbFiles[i];
				// Each file is opened in turn only to read its mall name, which fills the same
				// slot in mallNames that the map list dialog shows.
				DrawDBTool drawDbTool=new DrawDBTool(getContext());
				drawDbTool.setDBName(dbFile);
				String name=drawDbTool.getMallName();
				mallNames[i]=name;
			}
		}else{
			// With no files, dbfile is cleared, the user is shown the folder to copy maps into,
			// and false makes the constructor skip building views.
			dbfile=null;
			Toast.makeText(activity, "请将地图文件拷贝至手机目录："+rootDir+DrawConstants.DBFolder, Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	/**
	 * 地图文件初始化是否成功
	 * @return
	 */
	public boolean isSuccess(){
		return initialized;
	}
	
	// Field initializers run before the constructor body, so this false does not overwrite the
	// value the constructor assigns.
	private boolean initialized=false;
	
	// view的注册
	@SuppressLint("NewApi") private void initViews() {
		// 第二层：描绘图层视图
		drawView = new DrawView(getContext());
		// 第一层：浮动图层,主要负责触屏动作监控
		floatView = new FloatView(getContext(), drawView);
		drawView.registTouchListener(floatView);

		drawView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		//将drawView和floatView合并到同一图层
		mainViewFrameLayout = new FrameLayout(getContext());
		mainViewFrameLayout.addView(drawView);
		// A FrameLayout draws later children on top, so floatView sits above drawView and receives
		// touches first.
		mainViewFrameLayout.addView(floatView);
		// 把两个图层插入主图层
		LayoutParams mainViewFrameLayoutParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
		addView(mainViewFrameLayout, mainViewFrameLayoutParams);
		
		//楼层栏
		dragView=new DragView(getContext(),this);
		// A floor bar click switches floors within the current file; clicking the floor already
		// shown changes nothing and triggers no redraw.
		dragView.setIFloorChangeListener(new DragView.IitemClickedListener() {
			@Override
			public void onItemClicked(String floorName) {
				changedbmap(dbfile,floorName,false);
			}
		});
	
		// Created before the first changedbmap call at the end of initViews, because changedbmap
		// notifies this array.
		overlayIconArray=new OverlayIconArray(this);
		
		// The compass is a 100 by 100 pixel image placed in the top-left corner.
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(100, 100);  
		layoutParams.addRule(RelativeLayout.ALIGN_LEFT);  
		layoutParams.addRule(RelativeLayout.ALIGN_TOP);  
		
		//地图指北针
		compassView=new ImageView(getContext());
		int arrowResId=MResource.getIdByName(getContext(), "drawable", "compass");
		compassView.setImageResource(arrowResId);
		addView(compassView,layoutParams);
		
		// 显示第一个地图文件的默认楼层
		if(dbFiles!=null && dbFiles.length>0)changedbmap(dbFiles[0],"null",true);
	}

	// 切换图层显示(楼层变换)
	public boolean changedbmap(String dbfilename,String floorId,boolean isRedraw) {
		// Nothing is treated as changed only when both file and floor equal the current ones; on
		// the first call dbfile is null, so it always counts as a change.
		boolean changed=!(dbfilename.equals(dbfile) && floorId.equals(floor));
		
		if(changed){
			// A different file reloads its floor lists; a null result from getFloorNames keeps the
			// previous lists.
			if(!dbfilename.equals(dbfile)){
				dbfile=dbfilename;
				//加载此地图中楼层列表
				DrawDBTool drawDBTool=new DrawDBTool(getContext());
				drawDBTool.setDBName(dbfilename);
				String lastViewFloor = drawDBTool.getDefaultFloor();

				HashMap<String, List<String>> floorNames = drawDBTool.getFloorNames();// 获取数据库楼层名字序列
				if (floorNames != null) {
				mapNames = floorNames.get("mapName");
				simpNames = floorNames.get("simpName");
				detailNames = floorNames.get("detailName");
				}
				int index = 0;
				// 获取默认楼层（即显示的），如没有默认楼层，则为第一层楼层（楼层排序后）
				while (index < mapNames.size()) {
					// 找到默认楼层则跳出
					if (mapNames.get(index).equals(lastViewFloor)) {
						break;
					}
					index++;
				}

				// If the stored default floor is not listed, the first listed floor is used; with
				// an empty list the stored value stays.
				if (index >= mapNames.size() && !mapNames.isEmpty()) {
					lastViewFloor = mapNames.get(0);
				}

				// A null or "null" floorId selects the default floor, an id starting with "Floor"
				// is used as a floor name, and any other id is looked up as a unit id.
				if (floorId == null || floorId.equals("null")) {
					floor = lastViewFloor;
				} else {
					if(floorId.startsWith("Floor")) floor=floorId;
					else floor = drawDBTool.getFloorNameByUnitId(floorId);
				}
				drawDBTool.close();
			}else{
				// Within the same file, floorId is taken directly as the floor name, with no
				// lookup.
				floor=floorId;
			}
			// If the floor is not listed, floorIndex equals mapNames.size() when it is passed to
			// the floor bar.
			int floorIndex = 0;
			// 找到要显示的楼层在列表中的位置
			while (floorIndex < mapNames.size()) {
				if (mapNames.get(floorIndex).equals(floor)) {
					break;
				}
				floorIndex++;
			}
			// The floor bar receives the three lists and the index of the floor being shown.
			if(dragView!=null)
				dragView.setData(mapNames,simpNames,detailNames,floorIndex);
		}
		
		// Returns true with no redraw when nothing changed and no redraw was forced, for example
		// on a repeated floor bar click.
		if(!isRedraw && !changed )return true;
		
		// An unresolved file or floor returns false without redrawing, even though the floor bar
		// has already been updated.
		if(dbfilename==null || dbfilename.equals("null")||floor==null || floor.equals("null")){
			return false;
		}
		DrawDBTool drawDBTool=new DrawDBTool(getContext());
		// The default scale depends on the screen size stored in initDbFiles and on the chosen
		// file and floor.
		float defaultScale=drawDBTool.getMapScale(StaticFactory.screenWidth, StaticFactory.screenHeight, dbfile, floor);
		if(drawView!=null) drawView.changedbmap(dbfile,floor,defaultScale);
		
		// Overlays are told only after drawView has loaded the new map, then zoom() repositions
		// them against it.
		if(overlayIconArray!=null) overlayIconArray.OnMapchange(dbfile, floor);
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).OnMapchange(dbfile, floor);
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).OnMapchange(dbfile, floor);
		}		
		zoom();
		// The compass is turned back to zero after every redraw.
		if(compassView!=null)compassView.setRotation(0);
		return true;
	}

	/**
	 * 区域地图弹窗
	 * @param popup
	 */
	public void addOverlayIcon(OverlayIcon popup){
		 // Added icons receive the same change, click, measure, layout, zoom and hide calls as the
		 // icon array; adding the same one twice calls it twice.
		 overlayPopupViewlist.add(popup);
	}
	
	/**
	 * 添加自定义图层
	 * @param layout
	 */
	public void addOverlayLayout(OverlayLayout layout){
		 overlayPopuplayoutlist.add(layout);
	}
	
	/**
	 * 设置气泡图标
	 * @param pointArray
	 */
	public void showPopuArray(List<Map<String, Object>> pointArray,String spotidName,String spotnameName,int iconResid){
		// The maps in pointArray are read using the given id and name keys, converted into points,
		// and pinned with the given icon.
		overlayIconArray.pinAtMapWithMapCoordArray(overlayIconArray.getpointArray(pointArray,spotidName,spotnameName),iconResid);
	}
	
	/**
	 * 测量地图
	 */
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec)  {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Without initialization overlayIconArray is null, so every overlay step is skipped.
		if(!initialized)return;
		
		overlayIconArray.onmeasure();
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).onmeasure();
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).onmeasure();
		}
		drawView.measure(widthMeasureSpec, heightMeasureSpec);
	}

	public String getDbfile() {
		return dbfile;
	}

	public String getFloor() {
		return floor;
	}

	/**
	 * 地图布局
	 */
	protected void onLayout(boolean changed, int l, int t, int r, int b)  {
		super.onLayout(changed, l, t, r, b);
		if(!initialized)return;
		// Runs after every layout pass; zoom() and scrolling call requestLayout, which brings the
		// overlays here to be repositioned.
		moveOverlayTo();
	}

	/**
	 * 点击事件监听的分发
	 * @param x
	 * @param y
	 */
	private void dispatchMapClick(float x,float y){
		// Overlays receive the touch in screen coordinates, not map coordinates.
		PointF point=new PointF(x,y);
		overlayIconArray.OnMapClick(point);
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).OnMapClick(point);
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).OnMapClick(point);
		}		
	}

	/**
	 * 将地图内部点映射为屏幕点
	 * @param point
	 * @return 屏幕点
	 */
	public PointF getScreenCoordinateFromMap(PointF point) {
		PointF newPoint=new PointF();
		// The bitmap matrix is copied so the post steps below leave drawView's own matrix
		// untouched. Example: scale 2, no rotation, pivot (100,100), offset (10,0); a point the
		// bitmap matrix maps to (110,100) scales to (120,100), then translates to (130,100).
		Matrix matrix =new Matrix(drawView.getBitmapMatrix());
		float pivotX = drawView.getMidX() - drawView.getxOffset();
		float pivotY = drawView.getMidY() - drawView.getyOffset();
		float relativeScale = drawView.getRelativeScale();
		float rotateAngle= drawView.getDegree();
		matrix.postScale(relativeScale, relativeScale, pivotX, pivotY);
		matrix.postRotate(rotateAngle, pivotX, pivotY);
		matrix.postTranslate(drawView.getxOffset(), drawView.getyOffset());
		float coords[]=new float[2];
		coords[0]=point.x;
		coords[1]=point.y;
		matrix.mapPoints(coords);
		newPoint.x=coords[0];
		newPoint.y=coords[1];
		return newPoint;
	}
	
	/**
	 * 将屏幕点映射为地图内部点
	 * @param point
	 * @return 地图内部点
	 */
	public PointF getMapCoordinateFromScreen(PointF point){
		PointF newPoint=new PointF();
		Matrix screenMatrix=new Matrix();
		// Undoes getScreenCoordinateFromMap step by step; with the numbers from that method,
		// (130,100) goes back to (120,100), then (110,100), and then through the inverse bitmap
		// matrix.
		screenMatrix.preTranslate(-drawView.getxOffset(), -drawView.getyOffset());
		// The rotation and relative scale of getScreenCoordinateFromMap are undone about the same
		// pivot, in reverse order, before the bitmap matrix.
		float pivotX = drawView.getMidX() - drawView.getxOffset();
		float pivotY = drawView.getMidY() - drawView.getyOffset();
		screenMatrix.postRotate(-drawView.getDegree(), pivotX, pivotY);
		screenMatrix.postScale(1 / drawView.getRelativeScale(), 1 / drawView.getRelativeScale(), pivotX, pivotY);
		
		float coords[]=new float[2];
		coords[0]=point.x;
		coords[1]=point.y;
		screenMatrix.mapPoints(coords);
		Matrix inverseBitmapMatrix = new Matrix();
		// If the bitmap matrix cannot be inverted, invert() leaves inverseBitmapMatrix as identity,
		// and the point is shifted only by the offset.
		drawView.getBitmapMatrix().invert(inverseBitmapMatrix);
		inverseBitmapMatrix.mapPoints(coords);
		newPoint.x=coords[0];
		newPoint.y=coords[1];
		return newPoint;
	}

	
	/**
	 * 将所有图层移动到对应位置
	 */
	protected void moveOverlayTo(){
		overlayIconArray.moveOverlayTo();
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).moveOverlayTo();
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).moveOverlayTo();
		}
	}
	
	/**
	 * 根据地图坐标，找到对应的店铺名字
	 * @param point 地图上内部坐标
	 * @return 店铺名字
	 */
	public String getSpotInfoAtMapCoord(PointF point) {
		// Both fields are overwritten even when no name is found, and in that case null is
		// returned.
		Map<String, String> spotInfo= drawView.getSpotNameAtPoint(point);
		currentSpotName = spotInfo.get(DrawView.SPOTINFO_NAME_KEY);
		currentSpotId = spotInfo.get(DrawView.SPOTINFO_ID_KEY);
		if (TextUtils.isEmpty(currentSpotName)) {
			Log.i(TAG,"spotName:名字不存在！");
			return null;
		}else{
			Log.i(TAG,"spotName:"+currentSpotName);
		}
		
		return currentSpotName;
	}
	
	/**
	 * @return 获取当前点击的名字
	 */
	public String getspotName(){
		return currentSpotName;
	}
	
	/**
	 * @return 获取当前点击的spotId
	 */
	public String getCurrentSpotID(){
		return currentSpotId;
	}
	
	/**
	 * 隐藏所有弹窗
	 */
	public void hideAll(){
		overlayIconArray.hideOverlay();
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).hideOverlay();
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).hideOverlay();
		}
	}
	
	/**
	 * 屏幕移动一定的距离
	 * @param deltaX
	 * @param deltaY
	 */
	protected void overlayScrollByDistance(float deltaX,float deltaY){
		// After each overlay's zoom(), requestLayout leads to onLayout, which moves the overlays.
		overlayIconArray.zoom();
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).zoom();
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).zoom();
		}
		invalidate();
		requestLayout();
	}
	
	/**
	 * 放大/缩小时触发的操作
	 */
	protected void zoom(){
		overlayIconArray.zoom();
		for(int i=0;i<overlayPopupViewlist.size();i++){
			overlayPopupViewlist.get(i).zoom();
		}
		for(int i=0;i<overlayPopuplayoutlist.size();i++){
			overlayPopuplayoutlist.get(i).zoom();
		}
		invalidate();
		requestLayout();
	}
	
	/**
	 * 根据屏幕中心坐标获取当前地图坐标
	 * @return
	 */
	public PointF getCenter(){
		PointF screenPoint=new PointF();
		// Integer division: a measured width of 1081 gives a centre x of 540.
		screenPoint.x=getMeasuredWidth()/2;
		screenPoint.y=getMeasuredHeight()/2;
		Log.i(TAG,"getCenter:"+screenPoint.x+","+screenPoint.y);
		PointF mapPoint=getMapCoordinateFromScreen(screenPoint);
		return mapPoint;
	}

	/**
	 * 根据内部地图坐标，滚动到指定位置
	 * @param point 地图内部坐标
	 */
	public void scrolltopoint(PointF point){
		Log.i(TAG,"scrolltopoint:"+point.x+","+point.y);
		PointF mapPoint=getScreenCoordinateFromMap(point);
		// The point's offset from the view centre, for example (160,0) for screen point (700,400)
		// in a 1080 by 800 view, goes to both drawView and the overlays.
		drawView.scrollByDistance(mapPoint.x-getMeasuredWidth()/2,mapPoint.y-getMeasuredHeight()/2);
		overlayScrollByDistance(mapPoint.x-getMeasuredWidth()/2,mapPoint.y-getMeasuredHeight()/2);
	}
	
	@Override
	public void OnZoom(float scaleX,float scaleY, float scale) {
		zoom();
	}

	@Override
	public void OnTouch(float x, float y) {
		// The spot lookup uses map coordinates, while the overlays get the raw screen point.
		getSpotInfoAtMapCoord(this.getMapCoordinateFromScreen(new PointF(x, y)));
		dispatchMapClick(x,y);
	}

	@Override
	public void OnScroll(float dx, float dy) {
		overlayScrollByDistance(dx,dy);
		invalidate();
		requestLayout();
	}
	@Override
	public void OnMapChange(boolean dbChanged) {
	}

	@Override
	public void OnRotate(float newdegrees, float newXOffset, float newYOffset) {
		// The compass follows the map rotation reported by the touch layer.
		if(compassView!=null)compassView.setRotation(newdegrees);
		
	}

	@Override
	public void OnMoveUp(float newXOffset, float newYOffset) {
		
	}
	
	/**
	 * 弹出地图列表供选择使用
	 * 此方法可根据地图的所在城市或者其它形式进行重写
	 */
	protected void showMapList(){
		// The current file is preselected by its index in dbFiles; an index of -1 leaves nothing
		// checked.
		new AlertDialog.Builder(mContext)
		.setTitle("请选择")
		.setIcon(android.R.drawable.ic_dialog_info)
		.setSingleChoiceItems(mallNames, Arrays.asList(dbFiles).indexOf(dbfile), 
				new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				// Picking the map already shown does nothing and leaves the dialog open; another
				// map opens at its default floor.
				if(dbfile!=null && dbFiles!=null && !dbfile.equals(dbFiles[which])){
					String selectDbFile=dbFiles[which];
					changedbmap(selectDbFile,"null",false);
					dialog.dismiss();
				}
				
			}
		}).setNegativeButton("取消", null).show();
	}
	
}
