/*
 * Draws a route over a DrawView. DrawXML parses POINT elements from an XML string, and DrawRoute
 * turns them into a dot per point plus one polyline per run of consecutive points on the same
 * floor. onDraw then paints only the shapes tagged with the current floor. Offsets, the scale
 * matrix and midpoints all come from the shared DrawView, so this overlay follows that view's
 * panning and zooming. The disapear flag, nowfloor and shapelist together decide what is drawn;
 * hideRoute, changefloor and clearRoute change them without parsing again.
 */
package com.miritra.draw;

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

@SuppressLint("DrawAllocation")
public class DrawrouteVeiw extends View {

    protected Paint defaultStrokePaint;//线条画笔
    protected Matrix scaleMatrix=new Matrix();//比例矩阵

    protected MapPath mapPath;//画路线的面
    protected boolean  disapear=true;//是否隐藏线路
    protected String nowfloor=null;//对应当前楼层
    /**
     * Copy of the last point list given to DrawRoute; each map holds Coord_X, Coord_Y, pionttext
     * and FLOOR as strings.
     */
    public List<Map<String, Object>> piontlist=new ArrayList<Map<String, Object>>();
    /**
     * Drawable items, each a map with "floor" and "shape" (MapCircle dots and MapPath polylines);
     * onDraw, zoom and clearRoute all walk this list.
     */
    public List<Map<String, Object>> shapelist=new ArrayList<Map<String,Object>>();
    /**
     * Source of offsets, scale matrix, midpoints and absolute position; it must be non-null before
     * drawing, scrolling or zooming.
     */
    private DrawView myDrawView=null;
    public DrawrouteVeiw(Context context,DrawView myDrawView) {
        super(context);
        defaultStrokePaint = new Paint();
        defaultStrokePaint.setAntiAlias(true);
        defaultStrokePaint.setStyle(Paint.Style.STROKE);
        defaultStrokePaint.setColor(Color.RED);
        defaultStrokePaint.setStrokeWidth(10);
        this.myDrawView=myDrawView;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Nothing is drawn while the route is hidden or before any route exists.
        if(disapear||shapelist.isEmpty())
        {
            return;
        }
        for(int i=0;i<shapelist.size();i++)
        {
            Log.i("draw", "draw"+shapelist.get(i).get("floor").toString());
            if(shapelist.get(i).get("floor").toString().equals(nowfloor))
            {
                Log.i("draw", "draw" + shapelist.size() + "," + piontlist.size() + ",");
                MapShape mShape = (MapShape) shapelist.get(i).get("shape");
                // Each shape is moved by DrawView's current offsets before drawing, so the route
                // tracks the map's pan.
                mShape.offset(myDrawView.getxOffset(), myDrawView.getyOffset());
                mShape.draw(canvas, defaultStrokePaint);
            }
        }

    }
    //解析路径字符串，画折线
    public void DrawXML(String eBaiduResult,String floor)
    {
        // Parses eBaiduResult as XML, reads X, Y, NAME and FLOOR from the child elements of each
        // POINT, and hands the list to DrawRoute with floor as the floor to show. A parsing
        // failure shows an alert naming the exception type instead of drawing.
        Document document;
        String xc=null,yc=null,pionttext=null,floor1=null;//点坐标、名字、楼层
        // The previously kept point, used to drop consecutive duplicates.
        String xcback=null,ycback=null,pionttextback=null,floorback=null;
        List<Map<String, Object>> list=new ArrayList<Map<String,Object>>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            DocumentBuilder builder;
            builder = factory.newDocumentBuilder();
            InputSource xmlSource = new InputSource();
            xmlSource.setCharacterStream(new StringReader(eBaiduResult));
            document = builder.parse(xmlSource);
            NodeList nl = document.getElementsByTagName("POINT");
            for (int i = 0; i < nl.getLength(); i++) {
                Map<String, Object> tMap=new HashMap<String, Object>();
                Element item = (Element) nl.item(i);
                NodeList children = item.getChildNodes();//获取所有的子标签
                // A missing or empty child reads as "", never as the previous point's value.
                xc = yc = pionttext = floor1 = "";
                for (int j = 0; j < children.getLength(); j++) {
                    Node child = children.item(j);//挨着判断每个标签里面的值
                    if (child.getNodeType() == Node.ELEMENT_NODE) {
                        Element childElement = (Element) child;
                        if ("X".equals(childElement.getNodeName())) {
                            xc = childElement.getTextContent();
                        } else if ("Y".equals(childElement.getNodeName())) {
                            yc = childElement.getTextContent();
                        } else if ("NAME".equals(childElement.getNodeName())) {
                            pionttext = childElement.getTextContent();
                        }else if ("FLOOR".equals(childElement.getNodeName())) {
                            floor1 = childElement.getTextContent();
                        }
                    }
                }
                if (xc.isEmpty() || yc.isEmpty()) {
                    throw new SAXException("POINT " + i + " has no X or Y");
                }
                // A point equal in all four fields to the one just kept is skipped. For example,
                // X=5, Y=7 on floor F1 given twice in a row keeps one entry, but the same point is
                // kept again if a different point comes between.
                if (xc.equals(xcback) && yc.equals(ycback) && pionttext.equals(pionttextback)&&floor1.equals(floorback)) {
                    continue;
                }
                xcback = xc;
                ycback = yc;
                pionttextback = pionttext;
                floorback=floor1;
                // Values stay strings here; DrawRoute parses them as floats.
                tMap.put("Coord_X", xc);
                tMap.put("Coord_Y", yc);
                tMap.put("pionttext", pionttext);
                tMap.put("FLOOR", floor1);
                list.add(tMap);
            }
            // Reached only when every POINT had X and Y; an empty POINT list still calls
            // DrawRoute, which clears the shapes and redraws.
            DrawRoute(list,floor);
        } catch (ParserConfigurationException e) {
            AlertDialog.Builder abuilder = new AlertDialog.Builder(getContext());
            abuilder.setMessage("ParserConfigurationException!!").setNegativeButton("恩",
                    null).show();
            e.printStackTrace();
        } catch (SAXException e) {
            AlertDialog.Builder abuilder = new AlertDialog.Builder(getContext());
            abuilder.setMessage("SAXException!!").setNegativeButton("恩", null).show();
            e.printStackTrace();
        } catch (IOException e) {
            AlertDialog.Builder abuilder = new AlertDialog.Builder(getContext());
            abuilder.setMessage("IOException!!").setNegativeButton("恩", null).show();
            e.printStackTrace();
        }
    }

    /**
     * Sets each DrawView offset to the old offset minus the absolute position minus the drag
     * distance, e.g. offset 100, absX 20 and distanceX 30 give 50, then redraws this view.
     */
    public void scrollByDistance(float distanceX, float distanceY)
    {
        Log.i("draw",myDrawView.getxOffset()+","+myDrawView.getyOffset()+";"+distanceX+","+distanceY);
        myDrawView.setxOffset(myDrawView.getxOffset() - myDrawView.getAbsX() - distanceX);
        myDrawView.setyOffset( myDrawView.getyOffset() - myDrawView.getAbsY() - distanceY);
        invalidate();
    }

    /**
     * Sets DrawView's offsets directly without invalidating, so the change shows only on the next
     * redraw.
     */
    public void scrollBypoint(float dx,float dy)
    {
        myDrawView.setxOffset( dx);
        myDrawView.setyOffset(dy);
    }
    //画路线
    public void DrawRoute(List<Map<String, Object>> piontlist,String nowfloor)
    {//线路，楼层
        // Copies the caller's list, so later changes to it do not alter the stored route, and
        // shows the route again even if it had been hidden.
        this.piontlist=new ArrayList<Map<String, Object>>();
        this.piontlist.addAll(piontlist);
        this.nowfloor=nowfloor;
        disapear=false;
        // Old shapes are dropped before the empty check, so an empty list leaves nothing to draw.
        shapelist=new ArrayList<Map<String,Object>>();
        if(piontlist.isEmpty())
        {
            invalidate();
            return;
        }
        for(int i=0;i<piontlist.size();i++) {

            float ex = Float.parseFloat(piontlist.get(i).get("Coord_X").toString());
            float ey = Float.parseFloat(piontlist.get(i).get("Coord_Y").toString());
            // Each point gets a radius-1 dot tagged with its own floor.
            MapShape mCircle = new MapCircle(ex, ey, 1);//画小圆点
            Map<String, Object> tMap;
            tMap = new HashMap<String, Object>();
            tMap.put("floor", piontlist.get(i).get("FLOOR").toString());
            tMap.put("shape", mCircle);
            shapelist.add(tMap);
        }
        Path mPath = new Path();
        Boolean bMoveTo=false;//是否已开始画线
        // A polyline ends at the last point of each run of same-floor points, and a new one starts
        // at the next point, so the step between floors is not drawn. For floors A, A, B the
        // shapes are a line from point 0 to point 1 on A and a path with only a moveTo on B.
        for(int i=0;i<piontlist.size();i++) {
            float startx = Float.parseFloat(piontlist.get(i).get("Coord_X").toString());
            float starty = Float.parseFloat(piontlist.get(i).get("Coord_Y").toString());
            if (!bMoveTo){
                mPath.moveTo(startx, starty);
                bMoveTo = true;
            } else
                mPath.lineTo(startx, starty);
            if(i+1==piontlist.size())
            {
                mapPath = new MapPath(mPath);
                Map<String, Object> tMap;
                tMap = new HashMap<String, Object>();
                tMap.put("floor", piontlist.get(i).get("FLOOR").toString());
                tMap.put("shape", mapPath);
                shapelist.add(tMap);
                //路线结束，保存最后一段
                mPath=new Path();
                bMoveTo=false;
                continue;
            }
            else if(!(piontlist.get(i+1).get("FLOOR").toString()).equals(piontlist.get(i).get("FLOOR").toString()))
            {
                mapPath = new MapPath(mPath);
                Map<String, Object> tMap;
                tMap = new HashMap<String, Object>();
                tMap.put("floor", piontlist.get(i).get("FLOOR").toString());
                tMap.put("shape", mapPath);
                shapelist.add(tMap);
                //当路线换楼时重写画线
                mPath=new Path();
                bMoveTo=false;
                continue;
            }

        }
        // New shapes are in raw map coordinates, so DrawView's current matrix is applied before
        // the first draw.
        zoom(myDrawView.getScale());
        invalidate();
    }

    /**
     * Switches the shown floor among shapes that are already built; nothing is parsed or rebuilt.
     */
    public void changefloor(String nowfloor)
    {
        this.nowfloor=nowfloor;
        disapear=false;
        invalidate();
    }

    /**
     * All shapes are kept, so changefloor or the next DrawRoute can show them again.
     */
    public void hideRoute()
    {
        disapear=true;
        invalidate();
    }

    /**
     * Applies DrawView's current bitmap matrix to every shape, then redraws.
     */
    public void zoom(float scale,float focusX,float focusY)
    {
        if(null==shapelist)
            return;
        scaleMatrix = myDrawView.getBitmapMatrix();
        MapShape mShape;
        for(Map<String, Object> shape:shapelist)
        {
            mShape=(MapShape)shape.get("shape");
            mShape.zoom(scaleMatrix);
        }
        invalidate();
    }
    /**
     * The single-argument form that DrawRoute uses after building a route.
     */
    public void zoom(float scale)
    {
        zoom(scale, myDrawView.getMidX(), myDrawView.getMidX());
    }

    /**
     * Empties both lists in place but leaves disapear unchanged, so onDraw returns early until
     * DrawRoute adds shapes again.
     */
    public void clearRoute()
    {

        shapelist.clear();
        piontlist.clear();
        invalidate();
    }

}
