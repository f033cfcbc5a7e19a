/*
 * Reads one map's render styles and drawable items from a named database through DrawDBTool and
 * turns them into Android paints and shapes for DrawView. The constructor calls loadData, which
 * must build renderMap first because setShapeListWithId attaches renderMap entries to each item by
 * render id. Each item becomes a map holding shape, render, visibility, raw path, spot id and
 * text. Points and polygons go to shapeList and text labels go to wordList. Coordinates arrive as
 * "x,y" pairs joined by ';' and are parsed here into points, closed paths, label midpoints, a
 * polygon area and the bounding box of the smallest polygon.
 */
package com.miritra.draw;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.Log;

import com.miritra.shape.MapPath;
import com.miritra.shape.MapPoint;
import com.miritra.shape.MapShape;
import com.miritra.shape.MapText;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DrawViewDataHelper {


    private Context context;
    /**
     * Point and polygon items built by setShapeListWithId, each a map keyed by DrawView's SHAPE,
     * RENDER, VISIBLE, PATH, SPOT_ID and TEXT keys; the list is replaced wholesale on every load.
     */
    public List<Map<String,Object>> shapeList;
    /**
     * Text-label items from type 3 rows, with the same map layout as shapeList but kept apart from
     * it.
     */
    public List<Map<String,Object>> wordList;
    /**
     * Render id as a decimal string mapped to that render's style string and paints; setPaintList
     * rebuilds it.
     */
    public Map<String,Object> renderMap;
    private Typeface typeface;
    /**
     * Fallback render stored under id "-1", holding only a style of "2" and no paint objects.
     */
    public Map<String, Object> defaultRender = new HashMap<String, Object>();
    private String mapId = null;
    private String dbName;

    /**
     * The typeface asset is loaded before loadData because setPaintList hands it to text paints;
     * all database reads happen inside this constructor.
     */
    public DrawViewDataHelper(Context context,String mapId,String dbName)
    {
        defaultRender.put(DrawView.RENDER_STYLE_KEY, "2");
        this.context = context;
        this.mapId = mapId;
        this.dbName = dbName;
        typeface = Typeface.createFromAsset(context.getAssets(), "VMapPublic.TTF");
        loadData();
    }

    public Typeface getTypeface()
    {
        return typeface;
    }

    /**
     * setPaintList must run first, because setShapeListWithId looks up renderMap by each row's
     * RenderId.
     */
    public void loadData()
    {

        setPaintList();
        setShapeListWithId(mapId);
    }
    public List<Map<String, Object>> getShapeList() {
        return shapeList;
    }
    public List<Map<String, Object>> getWordList() {
        return wordList;
    }

    public void setPaintList()
    {


        // A fresh map on each call, so renders removed from the database do not survive a reload;
        // "-1" is always present.
        renderMap = new HashMap<String, Object>();
        renderMap.put("-1", defaultRender);
        DrawDBTool mDrawDBTool = new DrawDBTool(context);
        mDrawDBTool.setDBName(dbName);
        Cursor cursorRender = mDrawDBTool.getRenderItems(mapId);
        while (cursorRender.moveToNext()) {
            // Each row is parsed inside its own try, so a row with a missing column or bad value
            // is logged and skipped without losing the renders already collected.
            try {
                int render_id = cursorRender.getInt(cursorRender.getColumnIndex("ID"));//样式id
                int render_style = cursorRender.getInt(cursorRender.getColumnIndex("Style"));//样式：0：线条 1：填充 2：填充+线条
                int strokeColor = cursorRender.getInt(cursorRender.getColumnIndex("StrokeColor"));//线条颜色
                int FillColor = cursorRender.getInt(cursorRender.getColumnIndex("FillColor"));//填充颜色
                Float float_size = cursorRender.getFloat(cursorRender.getColumnIndex("Fontsize"));//字体大小
                Log.i("wxq", "renderId:" + render_id + "strokeColor="+strokeColor+",fillColor="+FillColor);
                String fontname = cursorRender.getString(cursorRender.getColumnIndex("FontName"));//字体名称
                float float_linesize = cursorRender.getFloat(cursorRender.getColumnIndex("StrokeWidth"));//线条宽度
                Map<String, Object> tempMap;
                tempMap = new HashMap<String, Object>();
                // The style is stored as a string, e.g. render_style 2 becomes "2", the same form
                // defaultRender uses.
                tempMap.put(DrawView.RENDER_STYLE_KEY, render_style + "");
                // An empty or null FontName marks a shape render; any font name makes this a text
                // render with only a fill TextPaint.
                if (TextUtils.isEmpty(fontname)) {
                    Log.i("lz", "0");
                    if (render_style == DrawView.RENDER_STYLE_STROKE)//线条
                    {
                        Paint mPaint = new Paint();
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.STROKE);

                        // The stored colour keeps red in the lowest byte, green in the next and
                        // blue in the third, so 0x0000FF gives pure red and 0xFF0000 pure blue;
                        // the highest byte is not read and the result is always opaque.
                        mPaint.setColor(Color.rgb((strokeColor & 0xff), (strokeColor >> 8 & 0xff), (strokeColor >> 16 & 0xff)));
                        // The drawn width is half the stored StrokeWidth, e.g. 4 becomes 2 pixels
                        // before any canvas scaling.
                        mPaint.setStrokeWidth(float_linesize / 2);
                        tempMap.put(DrawView.PAINT_STROKE_KEY, mPaint);
                    } else if (render_style == DrawView.RENDER_STYLE_FILL)//填充
                    {
                        Paint mPaint = new Paint();
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(Color.rgb((FillColor & 0xff), (FillColor >> 8 & 0xff), (FillColor >> 16 & 0xff)));
                        tempMap.put(DrawView.PAINT_FILL_KEY, mPaint);
                    } else if (render_style == DrawView.RENDER_STYLE_BOTH)//填充+线条
                    {
                        // Style 2 gets two separate Paint objects, a fill and a stroke, stored
                        // under different keys of the same render map.
                        Paint mPaint = new Paint();
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.FILL);
                        mPaint.setColor(Color.rgb((FillColor & 0xff), (FillColor >> 8 & 0xff), (FillColor >> 16 & 0xff)));
                        tempMap.put(DrawView.PAINT_FILL_KEY, mPaint);

                        mPaint = new Paint();
                        mPaint.setAntiAlias(true);
                        mPaint.setStyle(Paint.Style.STROKE);
                        mPaint.setColor(Color.rgb((strokeColor & 0xff), (strokeColor >> 8 & 0xff), (strokeColor >> 16 & 0xff)));
                        mPaint.setStrokeWidth(float_linesize / 2);
                        tempMap.put(DrawView.PAINT_STROKE_KEY, mPaint);
                    }
                } else {
                    TextPaint mPaint = new TextPaint();
                    mPaint.setAntiAlias(true);
                    mPaint.setStyle(Paint.Style.FILL);

                    // Unlike the shape paints, the text colour is used as the raw int, so its
                    // bytes are read in Android's ARGB order.
                    mPaint.setColor(FillColor);
                    // Text size is picked from the font name, not from the Fontsize column: 20 dp
                    // for the two named fonts, which also get the loaded typeface, and 10 dp
                    // otherwise, converted to pixels by DrawUtil.dip2px.
                    float float_fsize=10;
                    if (fontname.equals("VMapPublic")) {
                        mPaint.setTypeface(typeface);
                        float_fsize=20;
                    } else if (fontname.equals("PalmapPublic")) {
                        mPaint.setTypeface(typeface);
                        float_fsize=20;
                    }
                    mPaint.setTextSize(DrawUtil.dip2px(context, float_fsize));
                    tempMap.put(DrawView.PAINT_FILL_KEY, mPaint);


                }
                // Keyed by the id as a string, e.g. 17 becomes "17", which is the form
                // setShapeListWithId uses for lookups; a repeated id overwrites the earlier entry.
                renderMap.put(render_id+"", tempMap);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(cursorRender!=null)cursorRender.close();
        mDrawDBTool.close();

    }

    /**
     * Rebuilds shapeList and wordList from the draw items named by the argument, then records the
     * bounding box of the smallest polygon. It uses renderMap as it stands, so setPaintList must
     * have run first.
     */
    public void setShapeListWithId(String floorname)
    {
        shapeList = new ArrayList<Map<String,Object>>();
        wordList = new ArrayList<Map<String,Object>>();
        DrawDBTool mDrawDBTool = new DrawDBTool(context);
        mDrawDBTool.setDBName(dbName);
        Cursor cursor = mDrawDBTool.getDrawItems(floorname);
        Map<String, Object> tmap;
        MapShape mShape=null;
        String area="";
        float f_area=0;
        // Running minimum of polygon areas. area stays "" when no type 2 row parses, and
        // getMinMaxCoord then turns that into an inverted box.
        float minArea=Float.MAX_VALUE;
        while(cursor.moveToNext()) {
            try {
                int type=cursor.getInt(cursor.getColumnIndex("Type"));
                int render_id=cursor.getInt(cursor.getColumnIndex("RenderId"));
                int Visible=cursor.getInt(cursor.getColumnIndex("Visible"));
                String path=cursor.getString(cursor.getColumnIndex("Path"));
                String spot_id=cursor.getString(cursor.getColumnIndex("SpotId"));
                String text_str=cursor.getString(cursor.getColumnIndex("TextStr"));
                // A text of two single quotes is stored as one quote; a null TextStr throws here
                // and the catch skips the row.
                if(text_str.equals("''"))text_str="'";
                // Rows whose text is "Facilities" are forced visible whatever their Visible column
                // says.
                if(text_str.equals("Facilities"))Visible=DrawView.VISIBLE_YES;
                switch (type)
                {
                    case 0://点
                    {
                        tmap = new HashMap<String, Object>();
                        mShape = getPointShape(cursor);
                        tmap.put(DrawView.SHAPE_KEY, mShape);
                        // The render is looked up by string id; an id with no render row yields
                        // null rather than defaultRender.
                        tmap.put(DrawView.RENDER_KEY, renderMap.get(""+render_id));
                        tmap.put(DrawView.VISIBLE_KEY, ""+Visible);
                        tmap.put(DrawView.PATH_KEY, path);
                        tmap.put(DrawView.SPOT_ID_KEY, spot_id);
                        tmap.put(DrawView.TEXT_KEY, text_str);
                        shapeList.add(tmap);
                        break;
                    }
                    // Type 1 rows are read but produce no item.
                    case 1://文字
                    {
                        break;
                    }
                    case 2://面和线
                    {
                        tmap = new HashMap<String, Object>();
                        mShape = getPathShape(cursor);
                        tmap.put(DrawView.SHAPE_KEY, mShape);
                        tmap.put(DrawView.RENDER_KEY, renderMap.get(""+render_id));
                        tmap.put(DrawView.VISIBLE_KEY, ""+Visible);
                        tmap.put(DrawView.PATH_KEY, path);
                        tmap.put(DrawView.SPOT_ID_KEY, spot_id);
                        tmap.put(DrawView.TEXT_KEY, text_str);
                        shapeList.add(tmap);
                        // The block with the smallest area, whichever way round its outline runs.
                        f_area=Math.abs(getArea(path));
                        if(f_area<minArea){
                            minArea=f_area;
                            area=path;
                        }
                        break;
                    }
                    case 3://标注
                    {
                        tmap = new HashMap<String, Object>();
                        mShape = getTextShape(path,text_str);
                        tmap.put(DrawView.SHAPE_KEY, mShape);
                        tmap.put(DrawView.RENDER_KEY, renderMap.get(""+render_id));
                        // The label's layout is set from its render's fill paint. If the render id
                        // has no entry, the map is null, the call throws, and the catch drops the
                        // label before it reaches wordList.
                        Map<String, Object> tempMap=(Map<String, Object>)renderMap.get(""+render_id);
                        ((MapText) mShape).setTextLayout((Paint) tempMap.get
                                (DrawView.PAINT_FILL_KEY));
                        tmap.put(DrawView.VISIBLE_KEY, ""+Visible);
                        tmap.put(DrawView.PATH_KEY, path);
                        tmap.put(DrawView.SPOT_ID_KEY, spot_id);
                        tmap.put(DrawView.TEXT_KEY, text_str);
                        wordList.add(tmap);
                        break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if(cursor!=null)cursor.close();
        mDrawDBTool.close();
        // Runs after the loop so it sees the final smallest polygon's path.
        getMinMaxCoord(area);
        Log.i("area", area);
    }

    /**
     * Places the label at the midpoint of the first two "x,y" pairs of a path such as "0,0;10,4",
     * which gives (5,2); a path with fewer than two pairs throws ArrayIndexOutOfBoundsException.
     */
    public MapShape getTextShape(String path,String text_str)
    {
        if(text_str.equals("''"))text_str="'";
        MapText mshap;
        String[] temp1=path.split(";");
        String[] temp2=temp1[0].split(",");
        String[] temp3=temp1[1].split(",");
        float x1=Float.parseFloat(temp2[0]);
        float y1=Float.parseFloat(temp2[1]);
        float x2=Float.parseFloat(temp3[0]);
        float y2=Float.parseFloat(temp3[1]);
        mshap = new MapText((x1+x2)/2,(y1+y2)/2,text_str,8,30);

        return mshap;
    }

    /**
     * Reads only the first two comma-separated values of the row's Path, e.g. "12.5,30" gives
     * (12.5, 30).
     */
    public MapShape getPointShape(Cursor cursor)
    {
        MapPoint mshap;
        float x;
        float y;
        String path=cursor.getString(cursor.getColumnIndex("Path"));
        String[] temp=path.split(",");
        x=Float.parseFloat(temp[0]);
        y=Float.parseFloat(temp[1]);
        mshap = new MapPoint(x, y);
        return mshap;
    }


    /**
     * Builds a closed Android Path from every "x,y" pair in the row's Path: moveTo on the first
     * pair, lineTo on the rest, then close() joins the last point back to the first.
     */
    public MapShape getPathShape(Cursor cursor)
    {
        MapPath mshap;
        String path=cursor.getString(cursor.getColumnIndex("Path"));
        String[] temp1=path.split(";");
        float x=0;
        float y=0;
        Path mypath;
        mypath=new Path();
        boolean bMoveTo = true;
        for(int i = 0; i<temp1.length;i++) {
            String[] temp2 = temp1[i].split(",");
            x= Float.parseFloat(temp2[0]);
            y= Float.parseFloat(temp2[1]);
            if (bMoveTo) {
                mypath.moveTo(x, y);
                bMoveTo = false;
            } else
                mypath.lineTo(x, y);
        }
        mypath.close();
        mshap = new MapPath(mypath);
        return mshap;
    }

    /**
     * Signed area by the shoelace formula over all ';' entries except the last. For
     * "0,0;4,0;4,3;0,3;0,0" the points are (0,0),(4,0),(4,3),(0,3); the cross terms are 0, 12, 12
     * and 0, so the result is 24/2 = 12. Listing the same corners the other way round gives -12,
     * which is why the caller takes the absolute value.
     */
    public float getArea(String path)
    {
        float t_area=0;
        String[] temp1=path.split(";");
        float x=0;
        float y=0;
        List<PointF> pointList = new ArrayList<PointF>();
        for(int i = 0; i<temp1.length-1;i++) {
            String[] temp2 = temp1[i].split(",");
            x= Float.parseFloat(temp2[0]);
            y= Float.parseFloat(temp2[1]);
            pointList.add(new PointF(x, y));

        }
        for(int i = 0; i<pointList.size();i++) {
            // The final term wraps from the last point back to the first, which closes the
            // polygon.
            if(i<pointList.size()-1)
            t_area=t_area+(pointList.get(i).x*pointList.get(i+1).y-pointList.get(i+1).x*pointList.get(i).y);
            else   t_area=t_area+(pointList.get(i).x*pointList.get(0).y-pointList.get(0).x*pointList.get(i).y);
        }
        t_area=t_area/2;
        return t_area;
    }

    /**
     * Top-left and bottom-right corners of the smallest polygon's bounding box, set by
     * getMinMaxCoord at the end of each load.
     */
    public PointF pfMinBlockLT;
    public PointF pfMinBlockRB;
    /**
     * Like getArea, this skips the last ';' entry; for the rectangle traced in getArea it yields
     * LT (0,0) and RB (4,3).
     */
    public void getMinMaxCoord(String path)
    {
        String[] temp1=path.split(";");
        float x=0;
        float y=0;
        // The maxima start at 0, so a polygon lying wholly at negative coordinates reports 0 as
        // its maximum. With no entries, LT stays at Float.MAX_VALUE and RB at (0,0).
        float max_x=0;
        float max_y=0;
        float min_x=Float.MAX_VALUE;
        float min_y=Float.MAX_VALUE;
        for(int i = 0; i<temp1.length-1;i++) {
            String[] temp2 = temp1[i].split(",");
            x= Float.parseFloat(temp2[0]);
            y= Float.parseFloat(temp2[1]);
            if(x>max_x)max_x=x;
            if(y>max_y)max_y=y;
            if(x<min_x)min_x=x;
            if(y<min_y)min_y=y;
        }
        pfMinBlockLT = new PointF(min_x, min_y);
        pfMinBlockRB = new PointF(max_x, max_y);
    }
}
