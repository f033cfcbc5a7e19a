/*
 * Holds static values shared across the app (screen size, map bounds, a fixed gray palette, folder
 * names) and helpers for the storage root, listing database files and sizing an ExpandableListView
 * to its content. screenWidth and screenHeight stay 0 until setScreenSize runs.
 */
package com.lz.map;

import android.app.Activity;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import java.io.File;
import java.io.FilenameFilter;

public class StaticFactory {

	public static int		screenWidth;
	public static int		screenHeight;

	public static float     maxMapXCoord;
    public static float     maxMapYCoord;
    public static float     minMapXCoord;
    public static float     minMapYCoord;
    public static float     centerMapXCoord;
    public static float     centerMapYCoord;
    public static int		colors[] = {0xff000000,0xff444444,0xff888888,0xffaaaaaa,0xffcccccc,0xff888888};

	public static String dbFileFold = "/vMapDBFile/";
	public static String placePhotosFold = "/vMap/Images";
	
	public static String getRootDir(){
		String root = "";
		if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)){
			root = Environment.getExternalStorageDirectory().getAbsolutePath();
		} else {
			root = Environment.getDataDirectory().getAbsolutePath();
		}
		return root;
	}
	
	/**
	 * 获取屏幕的大小
	 * @param activity
	 */
	public static void setScreenSize(Activity activity){
		DisplayMetrics dm = new	DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
	}
	
	/**
	 * 获取指定文件夹下的所有数据库文件
	 * @param path				文件夹路径
	 * @return					文件名集合
	 */
	public static String[] getFoldFiles(String path){
		File f = new File(path);
		if (!f.isDirectory()) {
			return null;
		}
		
		String []files = f.list(new FilenameFilter() {
			@Override
			public boolean accept(File dir, String filename) {
				// The match is case-sensitive: "a.db" matches, but "a.DB" and "BaseData.db" do
				// not.
				if(filename.endsWith(".db") && !filename.equals("BaseData.db"))
					return true;
				else
					return false;
			}
		});
		
		// File.list returns null on an I/O error, and that null is passed on to the caller.
		if(files == null)
			return null;
		
		for(int i=0;i<files.length;i++){
			// The name is cut at the first dot, so "mall.v2.db" becomes "mall".
			files[i] = files[i].substring(0, files[i].indexOf("."));
		}
		return files;
	}
	
	/**
	 * 设置ExpandableListView的高度随item数量变化而变化
	 */
	public static void setExpandableListViewHeightBasedOnChildren(ExpandableListView listView) {
		// Any other adapter type fails this cast with a ClassCastException.
		SimpleExpandableListAdapter listAdapter = (SimpleExpandableListAdapter) listView.getExpandableListAdapter();

		if(listAdapter == null)
			return;
		
		int totalHeight = 0;
	    int count = listAdapter.getGroupCount();

	    // Every group and every child row is counted, expanded or not, to size the divider gaps.
	    int templen = count;
	    
	    for (int i = 0; i < count; i++) {
	        //获取一个分组的view
	    	int childsize = listAdapter.getChildrenCount(i);
	    	templen = templen + childsize;
	        View listNodeView = listAdapter.getGroupView(i, false, null, listView);
	        // measure(0, 0) passes UNSPECIFIED specs, so each row reports its natural height.
	        listNodeView.measure(0, 0);
	        totalHeight += listNodeView.getMeasuredHeight();
	        for(int j=0;j<childsize;j++) {
	        	View listChildView = listAdapter.getChildView(i, j, false, null, listView);
	        	listChildView.measure(0, 0);
	        	totalHeight += listChildView.getMeasuredHeight();
	        }
	    }

	    ViewGroup.LayoutParams params = listView.getLayoutParams();
	    // There is one divider between each pair of rows: 2 groups with 3 and 1 children give 6
	    // rows and 5 dividers.
	    params.height = totalHeight + (listView.getDividerHeight() * (templen - 1));
	    listView.setLayoutParams(params);
	}
	

}
