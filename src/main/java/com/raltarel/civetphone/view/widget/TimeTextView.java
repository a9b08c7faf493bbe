package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.TextView;

import com.raltarel.civetphone.R;

/**
 * 时间倒计时控制器
 * 
 */
public class TimeTextView extends TextView implements Runnable {
	private boolean running = false;
	private long[] times;
	private long days, hours, minutes, seconds;
	Paint paint;

	/**
	 * This constructor leaves paint null.
	 */
	public TimeTextView(Context context) {
		super(context);
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		a.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		paint = new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TimeTextView);
		a.recycle();
	}

	/**
	 * return days, hours, minutes, seconds array
	 */
	public long[] getTimes() {
		return times;
	}

	/**
	 * The array must hold at least four values in the order days, hours, minutes, seconds; a
	 * shorter array throws ArrayIndexOutOfBoundsException. Only the fields change: the array is
	 * kept, so getTimes returns the starting values.
	 */
	public void setTimes(long[] times) {
		this.times = times;
		days = times[0];
		hours = times[1];
		minutes = times[2];
		seconds = times[3];
	}

	/**
	 * 是否运行
	 */
	public final boolean isRunning() {
		return running;
	}
	/**
	 * 设置运行状态
	 */
	public void setRun(boolean start) {
		this.running = start;
		if (!start)
			this.removeCallbacks(this);
	}

	/**
	 * One tick removes a second and borrows from larger units. Example: 1 day 0:00:00 becomes 0
	 * days 23:59:59. Each call first drops the pending tick, so a second call does not start a second
	 * loop; the one loop fires once a second until the countdown shows 0 days 0:00:00 or
	 * setRun(false) drops its tick.
	 */
	@Override
	public void run() {
		this.removeCallbacks(this);
		running = true;
		seconds--;
		if (seconds < 0) {
			minutes--;
			seconds = 59;
			if (minutes < 0) {
				minutes = 59;
				hours--;
				if (hours < 0) {
					hours = 23;
					days--;
				}
			}
		}
		String temp = "<pre>还剩</pre>";
		temp += "<span style='color: red;'>" + days + "</span>";
		temp += "<pre>天</pre>";
		temp += "<span style='color: red;'>" + hours + "</span>";
		temp += "<pre>小时</pre>";
		temp += "<span style='color: red;'>" + minutes + "</span>";
		temp += "<pre>分钟</pre>";
		temp += "<span style='color: red;'>" + seconds + "</span>";
		temp += "<pre>秒</pre>";

		this.setText(Html.fromHtml(temp));
		if (days >= 0 && days + hours + minutes + seconds > 0)
			this.postDelayed(this, 1000);
	}
}
