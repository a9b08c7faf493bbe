/*
 * Shows a page of function shortcuts as a grid, one cell per TreeNode in the functions list. A
 * cell's image is the node's score used as a drawable resource id, and its text is the node's
 * title. Every constructor funnels into initView, which sets up the inflater, the column layout
 * and the inner adapter. The adapter reads the outer view's functions list and click listener each
 * time a cell is bound, so a listener set before binding reaches every cell. Each cell is tagged
 * with its score so one shared listener can tell the cells apart.
 */
package com.raltarel.view.widget.message;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.List;

import logging.Logger;
import app.model2.TreeNode;

public class FunctionGridView extends GridView {
    public LayoutInflater inflater = null;
    public FunctionViewAdapter adapter;
	public List<TreeNode> functions;
public Context context = null;
public BitmapFactory.Options options;
public String[] emoji_content;
public OnClickListener functionOnClickListener;
/**
 * Column count is read only once, inside initView during construction, so a later setxCount does
 * not change the grid's columns.
 */
public int xCount = 4;
public int yCount = 2;

public String[] getEmoji_content() {
	return emoji_content;
}

public OnClickListener getFunctionOnClickListener() {
	return functionOnClickListener;
}

public int getxCount() {
	return xCount;
}

public int getyCount() {
	return yCount;
}

public void setEmoji_content(String[] emoji_content) {
	this.emoji_content = emoji_content;
}

public void setFunctionOnClickListener(OnClickListener functionOnClickListener) {
	this.functionOnClickListener = functionOnClickListener;
}

public void setxCount(int xCount) {
	this.xCount = xCount;
}

public void setyCount(int yCount) {
	this.yCount = yCount;
}

public FunctionGridView(Context context, AttributeSet attrs, int defStyle)
 {
	super(context, attrs, defStyle);
	initView(context);
}

public FunctionGridView(Context context, AttributeSet attrs) {
	super(context, attrs);
	initView(context);
}

/**
 * Only this constructor supplies the function list. The list is kept by reference, and the adapter
 * reads it on every count and bind, so changes to it show only after the adapter refreshes.
 */
public FunctionGridView(Context context, List<TreeNode> functions,boolean isNull)
{
	super(context);
	this.functions = functions;
	initView(context);
	
}
public final void initView(Context context)
{
	this.context = context;
	inflater = (LayoutInflater) context
	.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	options = new BitmapFactory.Options();
	options.inPurgeable = true;
	options.inInputShareable = true;
	options.inSampleSize = 1;
	
	this.setClickable(true);
	// A ColorDrawable of color 0 is fully transparent, which hides the default highlight on the
	// selected cell.
	this.setSelector(new ColorDrawable(0));
	this.setFocusable(true);
	adapter = new FunctionViewAdapter();
	this.setAdapter(adapter);
	// With the default xCount of 4, the grid gets four columns, each 90 pixels wide.
	this.setColumnWidth(90);
	this.setNumColumns(xCount);
	ImageView imageview = new ImageView(this.context);
	
	this.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT,LayoutParams.WRAP_CONTENT));
}

	public class FunctionViewAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			Logger.log(Log.DEBUG, "dev===FunctionGridView====FunctionViewAdapter=====functions.size()===》 "
					+functions.size());
			return functions.size();
		}

		/**
		 * The position serves as both item and id, because each cell is rebuilt straight from
		 * functions by index.
		 */
		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Logger.log(Log.DEBUG, "dev============getView========");
			// A recycled cell is reused as is. A new cell is inflated without a parent, so the
			// layout root's own layout parameters are not applied.
			if (convertView == null) {
					convertView = inflater.inflate(R.layout.view_function_item,null);
				 
			}
			ImageView imageview = (ImageView) convertView.findViewById(R.id.function_item_imageview);
			imageview.setBackgroundColor(Color.parseColor("#E4E4E4"));
			TextView textview = (TextView) convertView.findViewById(R.id.function_item_textview);
		    textview.setTextColor(getResources().getColor(R.color.text_active_new));
			// the drawable id also serves as the item's tag
			int score=functions.get(position).getScore();
			imageview.setImageDrawable(getResources().getDrawable(score));
			Logger.log(Log.DEBUG, "dev============getName========"+functions.get(position).getTitle());
			textview.setText(functions.get(position).getTitle());
			// With no listener set, the cell keeps whatever listener it already had, which for a
			// freshly inflated cell is none.
			if (functionOnClickListener != null) {
				convertView.setOnClickListener(functionOnClickListener);
			}
			convertView.setTag(score);
			convertView.setBackgroundColor(Color.parseColor("#E4E4E4"));
			return convertView;
		}
	}
}
