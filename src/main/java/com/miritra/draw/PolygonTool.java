package com.miritra.draw;

import android.graphics.PointF;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 多边形基本算法工具
 */


public class PolygonTool {
	/**
	 * 获取点击的店铺spotid
	 * @param shopList
	 * @param point
	 * @return
	 */
	public static String getClickedShopInMap(List<Map<String, Object>> shopList,PointF point){
		if(shopList!=null){
			for(int i=0;i<shopList.size();i++){
				Map<String,Object> map=shopList.get(i);
				
				// Only Shop and Facilities entries are tested. The first polygon containing the
				// point wins.
				if("Shop".equals(map.get(DrawView.TEXT_KEY)) || "Facilities".equals(map.get(DrawView.TEXT_KEY))){
					String showpath=(String)map.get(DrawView.PATH_KEY);
					List<PointF> list_poitF=PolygonTool.parsePoints(showpath);
					boolean isInShop=pointInPolygon(point,list_poitF);
					if(isInShop){
						String spotId=(String)map.get(DrawView.SPOT_ID_KEY);
						return spotId;
					}
				}
			}
		}
		return null;
	}
	/**
	 * 判断指定点是否在多边形内
	 * @param p
	 * @return true为在多边形内
	 */
	public static boolean pointInPolygon(PointF p,List<PointF> polygon){
		if(polygon==null)return false;
		boolean t = false;
		float x=p.x;
		float y=p.y;
  		float x1,y1,x2,y2;    
  		// Every edge is tested, the closing one from the last point back to the first included.
  		// Where the last point repeats the first, that edge has no length and counts for nothing.
  		for(int i=0;i<polygon.size();i++) {
			x1 = polygon.get(i).x;
			y1 = polygon.get(i).y;
			x2 = polygon.get((i + 1) % polygon.size()).x;
			y2 = polygon.get((i + 1) % polygon.size()).y;
			// An edge counts only where the line through the point lies below one end and at or
			// above the other, so a ray through a corner or along a horizontal edge counts once.
			if ((x1 < x && x2 < x) ||
				(y1 <= y && y2 <= y) ||
				(y1 > y && y2 > y)) {
			} else {
				// An edge wholly to the right of the point counts as a ray crossing.
				if (x1 > x && x2 > x) {
					t = !t;
				} else {
					// The x where the edge meets the horizontal line through the point.
					float dibuPointx = x1 + (y - y1) * (x2 - x1) / (y2 - y1);
					if (dibuPointx >= x) {
						// 与x射线相交
						t = !t;
					}
				}
			}
		}
		return t;
	}
	
	/**
	 * 将数据库中的字符表示的点转化为多边形中的点组，
	 * 格式如：x1,y1;x2,y2;x3,y3
	 * @param str
	 * @return
	 */
	public static List<PointF> parsePoints(String str){
		if(str==null)return null;
		
		String tempstr[]=str.split(";");
		List<PointF> polygon=new ArrayList<PointF>();
		
		for(int i=0;i<tempstr.length;i++){
			String pointSplit[]=tempstr[i].split(",");
			PointF point=new PointF();
			// Every pair needs two numbers, or this throws. split() drops a trailing empty piece,
			// so a final ";" is accepted.
			point.x=Float.parseFloat(pointSplit[0]);
			point.y=Float.parseFloat(pointSplit[1]);
			polygon.add(point);
		}		
		
		return polygon;
	}
	
	/**
	 * 将数组中的点转换为Path需要使用的坐标串
	 * x1,y1;x2,y2;x3,y3;
	 * @return
	 */
	public static String convertPointsToStr(List<PointF> polygon){
		String pointscode="";
		if(polygon!=null && polygon.size()>0){
			boolean firstPoint=false;
			for(PointF point:polygon){
				// A ";" goes before every point after the first. E.g. (1,2),(3,4) gives
				// "1.0,2.0;3.0,4.0;".
				if(firstPoint){
					pointscode+=";";
				}
				pointscode=pointscode+point.x+","+point.y;
				firstPoint=true;
			}
			pointscode=pointscode+";";
		}
		return pointscode;
	}
}
