/*
 * Shows a days/hours/minutes/seconds countdown that drives itself as a Runnable. setTimes loads
 * the four counters. Each run call removes a second through countDown, renders an HTML line, and
 * posts itself again 1000ms later while days is still zero or more. Once days goes negative it
 * disables the button, shows an end message and stops posting. setRun(false) cancels the pending
 * tick. The button must be set before the first run.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Paint;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;

public class TimeTextView extends TextView implements Runnable {
	public long days;
	public long hours;
	public long minutes;
	public long seconds;
	public Button button;
	public Context context;

	public TimeTextView(Context context) {
		this(context, null);
	}

	public TimeTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTextView);
		a.recycle();
	}

	public TimeTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		new Paint();
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.TimeTextView);
		a.recycle();
		
	}

	/**
	 * Passing true only sets the flag and does not post a tick; passing false also removes any
	 * pending run.
	 */
	public void setRun(boolean run) {
		this.running = run;
		if (!run)
			this.removeCallbacks(this);
	}

	public boolean running;

	public final boolean isRunning() {
		return running;
	}

	/**
	 * Borrows from the next unit when one goes below zero. For example, 1d 00:00:00 becomes -1
	 * seconds → 59, minutes -1 → 59, hours -1 → 23, days 0, giving 0d 23:59:59.
	 */
	public final void countDown() {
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
	}
	
	/**
	 * Expects at least four entries in the order days, hours, minutes, seconds. The array
	 * reference is kept for getTimes, but countDown changes only the separate fields, never the
	 * array.
	 */
	public void setTimes(long times[]) {
		this.times = times;
		days = times[0];
		hours = times[1];
		minutes = times[2];
		seconds = times[3];
	}
	public long times[];
	
	public long[] getTimes() {
		return times;
	}

	public Button getButton() {
		return button;
	}

	public void setButton(Button button) {
		this.button = button;
	}

	@Override
	public void run() {
		// Drops the pending tick, so a second call does not start a second loop.
		this.removeCallbacks(this);
		running = true;
		// The decrement comes before rendering, so the first text shown is one second below the
		// value set.
		countDown();
		String str = "";
		str += "<pre>" + context.getResources().getString(R.string.left_yet) + "</pre>";
		str += "<span style='color: red;'>" + days + "</span>";
		str += "<pre>" + context.getResources().getString(R.string.day) + "</pre>";
		str += "<span style='color: red;'>" + hours + "</span>";
		str += "<pre>" + context.getResources().getString(R.string.hour_simple) + "</pre>";
		str += "<span style='color: red;'>" + minutes + "</span>";
		str += "<pre>" + context.getResources().getString(R.string.minute_simple) + "</pre>";
		str += "<span style='color: red;'>" + seconds + "</span>";
		str += "<pre>" + context.getResources().getString(R.string.second) + "</pre>";
		
		setText(Html.fromHtml(str));
		// days goes negative only on the tick after 0d 00:00:00 is shown, so the loop ends one
		// second after reaching zero.
		if (days < 0) {
			button.setEnabled(false);
			setText("活动已结束！");
		} else {
			button.setEnabled(true);
			this.postDelayed(this, 1000);
		}
	}

}
