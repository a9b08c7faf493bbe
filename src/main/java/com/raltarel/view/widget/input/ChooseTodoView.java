/*
 * A LinearLayout filled from the choose_todo layout, whose top-level child views each report their
 * index and view to the ChooseListener given to setOnChooseListener. show and hide change
 * visibility and then call open or close on that listener, if one is set. setBlur dims and
 * disables every child or restores them all.
 */
package com.raltarel.view.widget.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

public class ChooseTodoView extends LinearLayout{
	
	public Context context;
	public ChooseListener listener;

	public ChooseTodoView(Context context) {
		// Forwards with null attrs to the two-argument constructor, which inflates the layout.
		this(context, null);
	}

	@SuppressLint("NewApi")
	public ChooseTodoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initView();
	}
	
	public ChooseTodoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initView();
	}
	
	/**
	 * 关闭chooseView
	 */
	public void hide() {
		this.setVisibility(View.GONE);
		if (listener != null)
			listener.close();
	}
	
	@SuppressLint("ResourceAsColor")
	public final void initView() {
		LayoutInflater inflater = LayoutInflater.from(context);
		// Inflating with this as root attaches the views, so the indices below count this layout's
		// top-level children: the children of a merge root, or index 0 alone for any other root.
		inflater.inflate(R.layout.choose_todo, this);
		int childNum = this.getChildCount();
		for (int i = 0; i < childNum; i++) {
			View v = this.getChildAt(i);
			// Listeners are attached once here; views added later get none.
			v.setOnClickListener(new ChildClickListener(i));
		}
	}
	
	public void show() {
		this.setVisibility(View.VISIBLE);
		if (listener != null)
			listener.open();
	}
	
	/**
	 * 设置子控件状态
	 * @param clickable 是否可点击
	 * @param alpha 透明度
	 */
	public void setChildrenState(boolean clickable, float alpha) {
		int childNum = this.getChildCount();
		for (int i = 0; i < childNum; i++) {
			View v = this.getChildAt(i);
			v.setClickable(clickable);
			v.setAlpha(alpha);
		}
	}
	
	public void setBlur(boolean show) {
		// true makes every child unclickable at half opacity; false restores clicks at full
		// opacity.
		if (show) 
			setChildrenState(false, 0.5f);
		else 
			setChildrenState(true, 1.0f);
	}
	
	public class ChildClickListener implements OnClickListener {

		public int position;
		
		public ChildClickListener (int position) {
			this.position = 0;
			this.position = position;
		}
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
		try{	
			if (listener != null) {
				// The boolean returned by onItemChosen is not used here.
				listener.onItemChosen(position, v);
			}
		}finally{ClickTracer.end();}
		}
		
	}
	
	public interface ChooseListener {
		public void close();
		public void open();
		/**
		 * 子项点击事件
		 * @param position 点击子项的index
		 * @param v 点击的View
		 */
		public boolean onItemChosen(int position, View v);
	}

	public void setOnChooseListener(ChooseListener listener) {
		this.listener = listener;
	}
	
}
