/*
 * A row of choice items inflated from a layout into this view. Each child of the view gets a click
 * listener that reports the child's index to a single ChooseListener. show and hide change
 * visibility and then notify that listener. setBlur dims and disables every child, or restores
 * them. The listener can be set at any time, and any event that happens while it is null is
 * dropped.
 */
package com.raltarel.civetphone.view.widget.input;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.raltarel.civetphone.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class ChooseTodoView extends LinearLayout {
    /**
     * Receives item, show and hide events; stays null until setOnChooseListener is called.
     */
    private ChooseListener listener;
    private Context context;
	@SuppressLint("NewApi")
	public ChooseTodoView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		this.context = context;
		initViews();
	}

	public ChooseTodoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}

	public ChooseTodoView(Context context) {
		super(context);
		this.context = context;
		initViews();
	}
	//设置选择功能接口
	public void setOnChooseListener(ChooseListener listener) {
		this.listener = listener;
	}
	@SuppressLint("ResourceAsColor")
	private void initViews() {
		LayoutInflater inflate = LayoutInflater.from(context);
		inflate.inflate(R.layout.choose_todo, this);

		// Counted after inflation, so the index sent to the listener is the child's position in
		// this view, starting at 0.
		int chooseCount = this.getChildCount();
		for (int i = 0; i < chooseCount; i++) {

			View item = this.getChildAt(i);
			item.setOnClickListener(new ChooseItemClickListener(i));

		}
	}

	/**
	 * 选择模块点击事件监听器
	 */
	final class ChooseItemClickListener implements OnClickListener
	{

		/**
		 * Fixed when the listener is built in initViews; it does not follow a child if children
		 * are later reordered.
		 */
		public int position = 0;
		public ChooseItemClickListener(int position)
		{
			this.position = position;
		}
		@Override
		public final void onClick(View v)
		{
			NBSEventTrace.onClickEvent(v);
			// A click before any listener is set does nothing beyond the trace call.
			if (listener != null) {
				listener.onItemSelected(position);
			}
		}
	}
	/**
	 * 展示选择模块
	 */
	public final void show()
	{
		setVisibility(View.VISIBLE);
		if (listener != null) {
			listener.onShow();
		}
	}
	/**
	 * 隐藏选择模块
	 */
	public final void hide()
	{
		setVisibility(View.GONE);
		if (listener != null) {
			listener.onHide();
		}
	}
	
	/**
	 * Passing true sets every child to half alpha and makes it unclickable; passing false brings
	 * back full alpha and clickability.
	 */
	public void setBlur(boolean enabled)
	{
		if (enabled)
		{
			applyState(false, 0.5f);
		}
		else
		{
			applyState(true, 1.0f);
		}
	}
	
	private void applyState(boolean enabled, float alpha)
	{
		int n = this.getChildCount();
		for (int i = 0; i < n; i++)
		{
			// The click listeners stay attached, so making a child clickable again brings back the
			// same callbacks.
			getChildAt(i).setClickable(enabled);
			getChildAt(i).setAlpha(alpha);
		}
	}

	/**
	 * The boolean returned by onItemSelected is not read by ChooseItemClickListener.
	 */
	public interface ChooseListener {
		/**
		 * 选择事件
		 * @param pos 被点击子项的位置
		 */
		boolean onItemSelected(int pos);

		/**
		 * 展示
		 */
		void onShow();

		/**
		 * 隐藏
		 */
		void onHide();
	}
}
