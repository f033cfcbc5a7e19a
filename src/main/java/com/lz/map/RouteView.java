/*
 * Draws a shortest route on the map, one floor at a time. drawRouteVeiw parses route XML into
 * points, then builds shapes tagged with a floor: a small circle for each point and one path for
 * each run of consecutive points on the same floor. onDraw draws only shapes whose floor equals
 * nowfloor, shifted by the DrawView offsets, and only while disapear is false. nowfloor starts as
 * null, so nothing is drawn until onMapChange or changeFloor sets it.
 */
package com.lz.map;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Log;
import android.view.View;

import com.miritra.draw.DrawView;
import com.miritra.shape.MapCircle;
import com.miritra.shape.MapPath;
import com.miritra.shape.MapShape;

import java.io.IOException;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * 最短路径展示图层
 */
@SuppressLint({ "DrawAllocation", "ViewConstructor" })
public class RouteView extends View {
	
	private String TAG = "RouteView";
	//用于显示的画笔	
	protected Paint defaultStrokePaint;
	
	protected Matrix scaleMatrix = new Matrix();
	
	protected boolean disapear = true;//隐藏状态
	protected String nowMall = "";//记录当前mallid
	protected String nowfloor = null;//记录当前楼层
	
	//每个点: Coord_X, Coord_Y, pionttext, FLOOR
	public List<Map<String, Object>> piontlist = new ArrayList<Map<String, Object>>();
	//每个形状: floor, shape
	public List<Map<String, Object>> shapelist = new ArrayList<Map<String, Object>>();
	
	private DrawView myDrawView = null;
	
	public RouteView(Context context, DrawView myDrawView) {
			super(context);
			defaultStrokePaint = new Paint();//路线画笔
			defaultStrokePaint.setAntiAlias(true);
			defaultStrokePaint.setStyle(Paint.Style.STROKE);
			defaultStrokePaint.setColor(Color.RED);
			defaultStrokePaint.setStrokeWidth(10);
			this.myDrawView = myDrawView;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas){
		super.onDraw(canvas);
		if(disapear || shapelist.isEmpty())
			return;
		
		for(int i=0;i<shapelist.size();i++){
			//当前楼层读取
			Log.i(TAG, "Floor(shape in):" + shapelist.get(i).get("floor").toString());
			if(shapelist.get(i).get("floor").toString().equals(nowfloor)){
				MapShape shape = (MapShape) shapelist.get(i).get("shape");
				shape.offset(myDrawView.getxOffset(), myDrawView.getyOffset());
					shape.draw(canvas, defaultStrokePaint);
			}
		}
	}
	//传入xml
	public void drawRouteVeiw(String xml){
		
		List<Map<String, Object>> points = parsePoints(xml);
		if(points == null)
			return;//解析失败已弹出提示，保留原路线
		//points 包含楼层信息
		this.piontlist = new ArrayList<Map<String, Object>>();
		piontlist.addAll(points);//点集包含点名，点坐标，楼层
		this.disapear = false;
		this.shapelist = new ArrayList<Map<String, Object>>();
		if(!piontlist.isEmpty()){
			//显示路径
			for(int i=0;i<piontlist.size();i++){
				float pointX = Float.parseFloat(piontlist.get(i).get("Coord_X").toString());
				float pointY = Float.parseFloat(piontlist.get(i).get("Coord_Y").toString());
				// Each point becomes a circle of radius 1, drawn later with the shared red stroke
				// paint.
				MapCircle circle = new MapCircle(pointX,pointY,1);
				
				Map<String, Object> map = new HashMap<String, Object>();
				map.put("floor", piontlist.get(i).get("FLOOR").toString());// 楼层
				map.put("shape", circle);// 形状1：节点
				shapelist.add(map);
			}	
			Path path = new Path();
			Boolean firstPoint = false;
			// Example: floors A, A, B, B, A give three paths: A through points 0–1, B through
			// points 2–3, and a second A holding only point 4 as a lone moveTo.
			for (int i = 0; i < piontlist.size(); i++) {
				float pointX = Float.parseFloat(piontlist.get(i).get("Coord_X").toString());
				float pointY = Float.parseFloat(piontlist.get(i).get("Coord_Y").toString());
				if (!firstPoint) {
					path.moveTo(pointX, pointY);
					firstPoint = true;
				} else {
					path.lineTo(pointX, pointY);
				}
				// The size test comes first, so get(i+1) is never called on the last point.
				if(((i+1) == piontlist.size())
						|| (!piontlist.get(i+1).get("FLOOR").toString().equals(piontlist.get(i).get("FLOOR").toString()))){
					//如果是最后的点或者	下个点为楼层切换点
					MapPath pathShape  = new MapPath(path);
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("floor", piontlist.get(i).get("FLOOR").toString());// 楼层
					map.put("shape", pathShape);// 形状2：路径
					shapelist.add(map);
					
					// The next point starts again with moveTo, so no segment joins the end of one
					// floor's run to the start of the next.
					path = new Path();
					firstPoint = false;
				}
			}
		}
		
		//显示状态 刷新
		zoom();
		invalidate();
	}
	
	//解析xml生成List<Map<String, Object>>
	private List<Map<String, Object>> parsePoints(String result) {
		// Returns one map per kept POINT with the keys Coord_X, Coord_Y, pionttext and FLOOR, all
		// as text. Returns null after showing a dialog when the XML fails to parse or a POINT
		// lacks X or Y. The back values start as null, so the first POINT is always kept.
		String locationx = null;
		String locationy = null;
		String pionttext = null;
		String floor = null;
		String locationxback = null;
		String locationyback = null;
		String pionttextback = null;
		String floorback = null;
		List<Map<String, Object>> points = new ArrayList<Map<String, Object>>();
		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder dbu = factory.newDocumentBuilder();

			
			InputSource iSrc = new InputSource();
			iSrc.setCharacterStream(new StringReader(result));
			
			
			Document document  = dbu.parse(iSrc);

			// POINT elements are found at any depth in document order, and that order becomes the
			// route order.
			NodeList nodelList = document.getElementsByTagName("POINT");
			for (int i = 0; i < nodelList.getLength(); i++) {

				Element entry = (Element) nodelList.item(i);
				Map<String, Object> point = new HashMap<String, Object>();

				NodeList attrs = entry.getChildNodes();
				Node attribute = null;
				// A missing or empty child reads as "", never as the previous POINT's value.
				locationx = locationy = pionttext = floor = "";
				for (int j = 0; j < attrs.getLength(); j++) {
					attribute = attrs.item(j);
					// Only direct element children are read; text nodes and other tags are
					// skipped, and a repeated tag keeps its last value.
					if (attribute.getNodeType() == Node.ELEMENT_NODE) {
						Element subEntry = (Element) attribute;

						if ("X".equals(subEntry.getNodeName())) {
							locationx = subEntry.getTextContent();
						} else if ("Y".equals(subEntry.getNodeName())) {
							locationy = subEntry.getTextContent();
						} else if ("NAME".equals(subEntry.getNodeName())) {
							pionttext = subEntry.getTextContent();
						} else if ("FLOOR".equals(subEntry.getNodeName())) {
							floor = subEntry.getTextContent();
						}
					}
				}
				
				
				
				if (locationx.isEmpty() || locationy.isEmpty()) {
					// This goes to the SAXException handler below, so one bad POINT fails the
					// whole parse.
					throw new SAXException("POINT " + i + " has no X or Y");
				}
				// A POINT is dropped when all four fields equal the last kept one, so only
				// consecutive repeats go.
				if(!locationx.equals(locationxback)
							||!locationy.equals(locationyback)
							||!pionttext.equals(pionttextback)
							||!floor.equals(floorback)){
					
					locationxback = locationx;
					locationyback = locationy;
					pionttextback = pionttext;
					floorback = floor;
					
					point.put("Coord_X", locationx);
					point.put("Coord_Y", locationy);
					point.put("pionttext", pionttext);
					point.put("FLOOR", floor);

					points.add(point);
					
				}
			}
			
		} catch (ParserConfigurationException e) {
			
			// Each handler shows a dialog naming the exception type, then returns null.
			new AlertDialog.Builder(getContext())
			.setMessage("ParserConfigurationException!!")
			.setNegativeButton("恩",null)
			.show();
			
			e.printStackTrace();
			return null;
		} catch (SAXException e) {
			
			new AlertDialog.Builder(getContext())
			.setMessage("SAXException!!")
			.setNegativeButton("恩",null)
			.show();
			
			e.printStackTrace();
			return null;
		} catch (IOException e) {
			
			new AlertDialog.Builder(getContext())
			.setMessage("IOException!!")
			.setNegativeButton("恩",null)
			.show();
			
			e.printStackTrace();
			return null;
		}

		return points;
	}

	public void onMapChange(String mallid, String floor){
		// The route is cleared only when the mall id changes; a floor change within the same mall
		// keeps the shapes of every floor and only switches which ones onDraw shows.
		if(!mallid.equals(nowMall)){
			nowMall = mallid;
			shapelist.clear();
			piontlist.clear();
		}
		nowfloor = floor;
		disapear = false;
		invalidate();
	}
	
	//切换楼层
	public void changeFloor(String nowfloor){
		this.nowfloor = nowfloor;
		disapear = false;
		invalidate();
	}
	
	//线路删除
	public void clearRoute(){
		// disapear is left unchanged, and with both lists empty onDraw returns early anyway.
		shapelist.clear();
		piontlist.clear();
		invalidate();
	}
	
	//暂时隐藏
	public void hideRoute(){
		// Only the flag changes while the shapes and points stay, so showRoute brings back the
		// same route.
		this.disapear = true;
		invalidate();
	}
	
	//暂时显示
	public void showRoute(){
		this.disapear = false;
		invalidate();
	}
	
	public void scrollByDistance(float distanceX,float distanceY) {
		// The arguments are unused because onDraw takes the offsets from the DrawView, so a redraw
		// is enough.
		invalidate();
	}
	
	public void scrollBypoint(float x, float y){
		invalidate();
	}

	public void zoom(){
		if(shapelist == null)
			return;
		// The map's own matrix, as FloatView.zoom uses, so the route stays on the map after a pinch.
		scaleMatrix = myDrawView.getBitmapMatrix();
		for (Map<String, Object> map : shapelist) {
			MapShape shape = (MapShape) map.get("shape");
			shape.zoom(scaleMatrix);
		}
		invalidate();
	}
}
