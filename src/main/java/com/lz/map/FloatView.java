/*
 * Overlays shapes supplied by the caller (paths, lines, circles, arrows) on a DrawView map and
 * keeps them aligned with it. Each add call wraps the shape in a map with its spot name and a
 * visibility flag, appends it to drawPathList, re-applies the map's current matrix and requests a
 * redraw. When drawing, every visible shape is shifted by the DrawView's current offsets, so a
 * scroll needs only a redraw, while a zoom event re-applies the matrix first. A map change drops
 * all shapes.
 */
package com.lz.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.Log;
import android.view.View;

import com.lz.shape.DrawPath;
import com.lz.shape.MapCircle;
import com.lz.shape.MapLine;
import com.lz.shape.MapPath;
import com.miritra.draw.DrawView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 悬浮控件图层
 */
@SuppressLint("DrawAllocation")
public class FloatView extends View implements ITouchCallBackHelper {
	
	
	
	//用于显示的画笔	
	protected Paint defaultStrokePaint;//空心
	protected Paint defaultFillPaint;//实心
	
	protected Matrix scaleMatrix = new Matrix();	
	
	protected boolean disapear = false;//显示暂时不消失
	protected String nowMall = "";//记录当前mallid
	protected String nowfloor = null;//记录当前楼层
	
	/**
	 * Each entry holds "spotName" (String), "Visible_key" (an integer as text, "1" when added) and
	 * "shape" (a DrawPath). Names need not be unique, and lookups by name act on the first match
	 * in insertion order.
	 */
	protected List<Map<String, Object>> drawPathList = new ArrayList<Map<String, Object>>();
		
	protected DrawView myDrawView = null;
	
	public FloatView(Context context, DrawView myDrawView) {
			super(context);
			defaultStrokePaint = new Paint();//路线画笔
			defaultStrokePaint.setAntiAlias(true);
			defaultStrokePaint.setStyle(Paint.Style.STROKE);
			defaultStrokePaint.setColor(Color.BLUE);
			defaultStrokePaint.setStrokeWidth(8);
			
			defaultFillPaint = new Paint();
			defaultFillPaint.setAntiAlias(true);
			defaultFillPaint.setStyle(Paint.Style.FILL);
			defaultFillPaint.setColor(Color.GREEN);
			
			this.myDrawView = myDrawView;
	}
	
	public void addPath(String spotName, String pathString, Paint paint){
		MapPath path = new MapPath(pathString);
		if(paint != null)
			path.setPaint(paint);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spotName", spotName);
		map.put("Visible_key", "1");
		map.put("shape", path);
		
		drawPathList.add(map);
		
		zoom();
		
		invalidate();
	}
	
	
	public void addLine(String spotName, float startX, float startY, float stopX, float stopY, float width, Paint paint){
		MapLine line = new MapLine(startX, startY, stopX, stopY, width);
		if(paint != null)
			line.setPaint(paint);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spotName", spotName);
		map.put("Visible_key", "1");
		map.put("shape", line);
		
		drawPathList.add(map);
		
		zoom();
		
		Log.i("lz", "addLine");
		
		invalidate();
	}
	
	public void addCircle(String spotName, float Xcoord, float Ycoord, float radius, Paint paint){
		MapCircle circle = new MapCircle(Xcoord, Ycoord, radius);
		if(paint != null)
			circle.setPaint(paint);
		
		Map<String, Object> map = new HashMap<String, Object>();
		map.put("spotName", spotName);
		map.put("Visible_key", "1");
		map.put("shape", circle);
		
		drawPathList.add(map);
		
		zoom();
		
		invalidate();
	}
	
	
	/**
	 * Draws an arrow from (x1,y1) to (x2,y2) as a shaft line plus a closed triangular head with
	 * its tip at (x2,y2), 16 units deep with an 8-unit half-base. Example: from (0,0) to (100,0),
	 * rotating (100,0) by atan(8/16) and scaling it to sqrt(320) gives (16,8), so the wings land
	 * at (84,-8) and (84,8). Both parts use fixed names, so repeated arrows share them.
	 */
	public void addAL(String spotName, int x1,int y1,int x2,int y2){   
		double H=16; // 箭头高度   
		double L=8; // 底边的一半   
		int  x3 = 0; 
		int  y3 = 0;
		int  x4 = 0;
		int  y4 = 0;
		double awrad=Math.atan(L/H); // 箭头角度   
		double arraow_len=Math.sqrt(L*L+H*H); // 箭头的长度   
		// Each wing end is the tip minus the shaft direction rotated by ±awrad. If the two points
		// coincide, the vector length is 0, so the result is NaN and the int cast turns it into 0.
		double [] arrXY_1=rotateScaleVector(x2-x1,y2-y1,awrad,true,arraow_len);   
		double [] arrXY_2=rotateScaleVector(x2-x1,y2-y1,-awrad,true,arraow_len);   
		double x_3=x2-arrXY_1[0]; // (x3,y3)是第一端点   
		double y_3=y2-arrXY_1[1];   
		double x_4=x2-arrXY_2[0]; // (x4,y4)是第二端点   
		double y_4=y2-arrXY_2[1];   
		// The int casts truncate toward zero, so the wing points can be off by up to one unit.
		x3=(int) x_3;
		y3=(int) y_3;
		x4=(int) x_4;
		y4=(int) y_4;
		// 画线   
		addLine("alNameLine", x1, y1, x2, y2, 1.0f, null);

		// The head outline is written as "x,y" pairs joined by ";": the tip, the first wing, the
		// second wing, then the tip again to close it.
		StringBuilder strbil = new StringBuilder();//出发点
		strbil.append(x2).
			append(",").append(y2).
			append(";").append(x3).
			append(",").append(y3).
			append(";").append(x4).
			append(",").append(y4).
			append(";").append(x2).
			append(",").append(y2);
		
		addPath("alNameAL",strbil.toString(),null);	
	}   
	
	//旋转向量并缩放到指定长度   
	private static double[] rotateScaleVector(int x1,int y1,double ang,boolean isChLen,double newLen){   
		double [] vxy=new double[2];   
		// Applies the standard rotation by ang radians, and with isChLen then rescales the vector
		// to newLen; for example (3,4) with ang 0 and newLen 10 becomes (6,8).
		double vx=x1*Math.cos(ang)-y1*Math.sin(ang);   
		double vy=x1*Math.sin(ang)+y1*Math.cos(ang);   
		if(isChLen){   
		double d=Math.sqrt(vx*vx+vy*vy);   
		vx=vx/d*newLen;   
		vy=vy/d*newLen;   
		}   
		vxy[0]=vx;   
		vxy[1]=vy;   
		return vxy;   
	}   
	
	public void showView(){
		setVisibility(View.VISIBLE);
	}
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		
		for (Map<String, Object> map : drawPathList) {
			Log.i("lz", "draw11");
			// Only a flag equal to 0 hides a shape; any other integer, as stored by
			// changeItemVisibilityByName, lets it draw.
			if (Integer.parseInt((String) map.get("Visible_key")) == 0) {
				continue;
			}
			DrawPath drawPath = (DrawPath) map.get("shape");
			// The offsets are read again on every draw, which is why OnScroll needs nothing but
			// invalidate.
			drawPath.offset(myDrawView.getxOffset(), myDrawView.getyOffset());
			drawPath.draw(canvas);
		}
		
	}
	
	
	
	public void clear(){
		drawPathList.clear();
		
		invalidate();
	}
	
	public boolean deleteItemByName(String spotName){
		boolean flag = false;
		for (Map<String, Object> map : drawPathList) {
			String name = (String) map.get("spotName");
			if (name.equals(spotName)) {
				// Breaking right after the removal ends the for-each before its iterator meets the
				// changed list, and only the first entry with that name is removed.
				flag = drawPathList.remove(map);
				if (flag) {
					invalidate();
					break;
				}
			}
		}
		return flag;
	}
	
	public Map<String, Object> getItemByName(String spotName){
		for (Map<String, Object> map : drawPathList) {
			String name = (String) map.get("spotName");
			if (name.equals(spotName)) {
				return map;
			}
		}
		return null;
	}
	
	public boolean changeItemVisibilityByName(String spotName, int visibility){
		// Returns false and changes nothing when no entry has that name; otherwise only the first
		// match's flag is set.
		Map<String, Object> map = getItemByName(spotName);
		if (map == null) {
			return false;
		}
		map.put("Visible_key", visibility+"");
		invalidate();
		return true;
	}
	
	//根据scalematrix对地图形状重新绘制
	
	protected void zoom(){
		// With no shapes there is nothing to scale, and the DrawView matrix is not read.
		if(drawPathList == null || drawPathList.size() <= 0)
			return;
		
		// Every stored shape gets the current matrix, so shapes added earlier follow the latest
		// zoom as well as the new one.
		scaleMatrix = myDrawView.getBitmapMatrix();
		for (Map<String, Object> map : drawPathList) {
			DrawPath drawPath = (DrawPath) map.get("shape");
			drawPath.zoom(scaleMatrix);
		}
	}
	
	//OnTouch 和 OnRotate 不处理
	@Override
	public void OnZoom(float scale, float midX, float midY) {
		// Scale and midpoint are ignored, and the matrix is taken from the DrawView instead.
		zoom();
		invalidate();
	}

	@Override
	public void OnTouch(float touchX, float touchY) {
	}

	@Override
	public void OnRotate(float nowAngle, float deltaAngle, float rotateAngle) {
	}

	@Override
	public void OnScroll(float distanceX, float distanceY) {
		invalidate();
	}

	@Override
	public void OnMoveUp(float touchX, float touchY) {
	}
	
	@Override
	public void OnMapChange(boolean dbChanged) {
		// Every shape is dropped whatever dbChanged says.
		drawPathList.clear();
		invalidate();
	}
}
