/*
 * Shows a list of strings as one centred text row each and highlights the row at selectedPosition.
 * setSelectedPosition only stores the index, and getView reads it only while building a row, so
 * the list must be redrawn (for example through notifyDataSetChanged) before a new highlight
 * appears.
 */
package com.lz.floorwidget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;

public class ListviewAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<String> items = null;
	private int selectedPosition = 0;
	
	public static int ITEM_LENGTH = 100;

	public void setSelectedPosition(int position){
		this.selectedPosition = position;
	}
	
	
	public ListviewAdapter(Context context, ArrayList<String> items){
		LayoutInflater.from(context);
		this.context = context;
		this.items = items;
	}
	
	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// An index outside 0..size-1, or a null list, gives the four-letter string "null" rather
		// than a null reference.
		if(items != null && position >=0 && position < items.size())
			return items.get(position);
		else
			return "null";
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Every call builds a fresh row and convertView is not reused, so no earlier colour or
		// size carries over into a recycled row.
		LinearLayout ll = new LinearLayout(context);
		LinearLayout.LayoutParams  llp = 
			new LinearLayout.LayoutParams (ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		TextView textView = new TextView(context);
		textView.setPadding(10, 10, 10, 10);
		textView.setGravity(Gravity.CENTER);
		
		ll.addView(textView, llp);
		textView.setText(items.get(position));
		
		// The selected row is blue at 22 sp, and every other row is white at 20 sp.
		if(selectedPosition == position){
			textView.setTextColor(Color.BLUE);	
			textView.setTextSize(22);
		}else{
			textView.setTextColor(Color.WHITE);
			textView.setTextSize(20);
		}
		
		return ll;
	}

}
