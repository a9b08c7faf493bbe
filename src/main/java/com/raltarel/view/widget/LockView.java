/*
 * Provides an interactive 3x3 pattern-lock input. A press that lands on a point starts a gesture,
 * each new point the finger passes is appended to selected, and release evaluates the pattern. A
 * single point is dropped. A short pattern shows the error colors and a toast. Otherwise the
 * listener verifies the digit string built from the point indices. Each evaluated attempt then
 * schedules a reset on a shared Timer, which posts back to the UI thread to clear the selection
 * and re-enable input. onDraw paints every point by state and draws a path through the selection,
 * with a tail to the finger when showTail is set.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;

import app.util.ToastUtil;

public class LockView extends View {
	public static interface OnCompleteListener {
		/**
		 * Receives the indices as a digit string. Returning false turns the selection to the error
		 * colors until the reset clears it.
		 */
		public boolean verify(String pwd);
	}

	public OnCompleteListener completeListener;

	public TouchPoint[][] points = new TouchPoint[3][3];

	/**
	 * Touch order is the order of the password digits.
	 */
	public List<TouchPoint> selected = new ArrayList<TouchPoint>();

	public boolean touching = false;
	public float touchX, touchY;
	public long resetDelay = 500;
	public int passwordMinLength = 3;
	public boolean enabled = true;
	/**
	 * Alpha of the line path, set back to 128 by resetAfter.
	 */
	public int alpha = 128;

	public int errorColor = Color.parseColor("#e64953");

	public Paint linePaint = new Paint();

	public final Path path = new Path();

	public Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public boolean showLines = true;
	public boolean showPoints = true;

	public float pointRadius = 0;
	public int mainColor = Color.parseColor("#718cc3");
	public int currentColor = mainColor;
	public int borderWidth = 5;
	public int innerBorderWidth = 6;

	/**
	 * Cleared at the start of every touch event and set again only while the finger is off a point
	 * or over an earlier point.
	 */
	public boolean showTail = false;

	/**
	 * TimerTask runs on the Timer's own thread, which is why the reset task posts its clearing to
	 * the UI thread.
	 */
	public static Timer timer = new Timer(true);

	/**
	 * At most one reset is pending: a new reset or a fresh press cancels the previous one.
	 */
	public TimerTask resetTask = null;

	public LockView(Context context) {
		this(context, null);
	}

	public LockView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize();
	}

	public LockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize();
	}

	/**
	 * Also re-enables input, which is how the delayed reset undoes disable() after a completed
	 * attempt.
	 */
	public final void clearSelection() {
		for (TouchPoint point : selected) {
			point.state = TouchPoint.MODE_NONE;
		}
		selected.clear();
		currentColor = mainColor;
		enable();
	}

	public final void addSelected(TouchPoint point) {
		selected.add(point);
	}

	/**
	 * Strict comparison: a touch exactly on the rim does not count as hitting the point.
	 */
	public final boolean isWithinRadius(float x, float y, float radius, float a,
			float b) {
		float distanceX = x - a;
		float distanceY = y - b;
		double distance = Math.sqrt(distanceX * distanceX + distanceY
				* distanceY);
		return distance < radius;
	}

	public final TouchPoint findPoint(float a, float b) {
		for (int row = 0; row < points.length; row++) {
			for (int col = 0; col < points[row].length; col++) {
				TouchPoint point = points[row][col];
				// Touch coordinates are truncated to whole pixels. The first point in row-major
				// order whose radius contains the touch wins.
				if (isWithinRadius(point.x, point.y, pointRadius, (int) a,
						(int) b))
					return point;
			}
		}
		return null;
	}

	/**
	 * MODE_VERTICAL points draw in errorColor, and the line takes currentColor.
	 */
	public final void showError() {
		this.currentColor = errorColor;
		for (TouchPoint point : selected) {
			point.state = TouchPoint.MODE_VERTICAL;
		}
	}

	public static void clearSelectionFor(LockView view) {
		view.clearSelection();
	}

	public void resetWithDefaultDelay() {
		resetAfter(resetDelay);
	}

	public void resetAfter(long delay) {
		// A delay of 1 or less clears at once. Longer delays also redraw first so the reset alpha
		// shows.
		if (delay > 1) {
			if (resetTask != null) {
				resetTask.cancel();
			}
			this.alpha = 128;
			postInvalidate();
			resetTask = new TimerTask() {

				@Override
				public void run() {
					// TimerTask runs off the UI thread, so the clear and invalidate are posted to
					// the view's handler.
					post(new Runnable() {
						@Override
						public void run() {
							clearSelectionFor(LockView.this);
							invalidate();
						}
					});

				}
			};
			this.timer.schedule(resetTask, delay);
		} else {
			clearSelection();
			postInvalidate();
		}
	}

	/**
	 * Returns 0 for an unselected point, which gets appended. It returns 2 for a point selected
	 * earlier while more than two are selected, which only draws the tail. Otherwise it returns 1.
	 * Example: with selected [0,1,2], touching 0 gives 2 and touching 2 gives 1.
	 */
	public final int selectionStatus(TouchPoint point) {
		if (selected.contains(point)) {
			if (selected.size() > 2) {
				TouchPoint last = selected.get(selected.size() - 1);
				if (last.index != point.index) {
					return 2;
				} else {
					return 1;
				}
			} else {
				return 1;
			}
		} else {
			return 0;
		}
	}

	public int getPasswordMinLength() {
		return this.passwordMinLength;
	}

	public void disable() {
		this.enabled = false;
	}

	public final void drawLines(Canvas canvas, int color) {

		if (selected.size() > 0) {
			Path path = this.path;
			path.rewind();
			for (int i = 0; i < selected.size(); i++) {
				TouchPoint point = selected.get(i);
				if (i == 0) {
					path.moveTo(point.x, point.y);
				} else {
					path.lineTo(point.x, point.y);
				}
			}
			if (showTail) {
				path.lineTo(touchX, touchY);
			}
			Paint paint = linePaint;
			paint.setColor(color);
			paint.setAlpha(this.alpha);
			// Example: pointRadius 30 and innerBorderWidth 6 give (15-6)*2 = 18px.
			paint.setStrokeWidth(((int) (pointRadius * 0.5f) - innerBorderWidth)
					* 2);
			canvas.drawPath(path, paint);
		}

	}

	public final void drawSelectedPoints(Canvas canvas) {
		Logger.log(Log.DEBUG,"LockView.drawPoints  radius : " + (pointRadius));
		Logger.log(Log.DEBUG,"LockView.drawPoints  borderSw : " + (borderWidth));
		Logger.log(Log.DEBUG,"LockView.drawPoints  inborderSw : " + (innerBorderWidth));
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				TouchPoint point = points[i][j];
				// Idle points get a ring and then a dark center dot. Selected points get a colored
				// center dot and then the same ring. Example: pointRadius 30 and innerBorderWidth
				// 6 give stroke 21, ring radius 19.5 and dot radius 12.
				if (point.state == TouchPoint.MODE_NONE) {
					Logger.log(Log.DEBUG,"LockView.drawPoints  stroke width : " + (pointRadius * 0.5f + innerBorderWidth));
					pointPaint.setStrokeWidth(pointRadius * 0.5f
							+ innerBorderWidth);
					pointPaint.setStyle(Paint.Style.STROKE);
					pointPaint.setColor(Color.parseColor("#776561"));
					
					Logger.log(Log.DEBUG,"LockView.drawPoints  border0 : "+(pointRadius * 0.75f - innerBorderWidth * 0.5f));
					
					canvas.drawCircle(point.x, point.y, pointRadius * 0.75f
							- innerBorderWidth * 0.5f, pointPaint);
					
					pointPaint.setStyle(Paint.Style.FILL);
					pointPaint.setColor(Color.parseColor("#634f4e"));

					canvas.drawCircle(point.x, point.y, pointRadius * 0.5f
							- innerBorderWidth * 0.5f, pointPaint);

				} else {
					pointPaint.setStyle(Paint.Style.FILL);
					if (point.state == TouchPoint.MODE_VERTICAL) {
						pointPaint.setColor(this.errorColor);
					} else {
						pointPaint.setColor(this.mainColor);
					}

					canvas.drawCircle(point.x, point.y, pointRadius * 0.5f
							- innerBorderWidth * 0.5f, pointPaint);
					
					pointPaint.setStrokeWidth(pointRadius * 0.5f
							+ innerBorderWidth);
					pointPaint.setColor(Color.parseColor("#776561"));
					pointPaint.setStyle(Paint.Style.STROKE);
					
					Logger.log(Log.DEBUG,"LockView.drawPoints  border1 : "+(pointRadius - borderWidth * 0.5f));
					canvas.drawCircle(point.x, point.y, pointRadius * 0.75f
							- innerBorderWidth * 0.5f, pointPaint);

				}
			}
		}
	}

	public void enable() {
		this.enabled = true;
	}

	public void initialize() {
		points[0][0] = new TouchPoint();
		points[0][1] = new TouchPoint();
		points[0][2] = new TouchPoint();

		points[1][0] = new TouchPoint();
		points[1][1] = new TouchPoint();
		points[1][2] = new TouchPoint();

		points[2][0] = new TouchPoint();
		points[2][1] = new TouchPoint();
		points[2][2] = new TouchPoint();

		// Numbers the points 0 to 8 row by row; these indices become the password digits.
		int i = 0;
		for (TouchPoint[] ps : points) {
			for (TouchPoint p : ps) {
				p.index = i++;
			}
		}

		linePaint.setAntiAlias(true);
		linePaint.setDither(true);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeJoin(Paint.Join.ROUND);
		linePaint.setStrokeCap(Paint.Cap.ROUND);
		// drawLines sets alpha again on every draw, so this is only the starting value.
		linePaint.setAlpha(this.alpha);
	}

	/**
	 * Example: top-left, center, bottom-right gives "048".
	 */
	public final String encodePassword() {
		StringBuffer sb = new StringBuffer();
		for (TouchPoint p : selected) {
			sb.append(p.index);
		}
		return sb.toString();
	}

	private String getPassword() {
		// Reads the "password" key from preferences named after the runtime class, or "" when the
		// key is unset.
		return getContext().getSharedPreferences(getClass().getName(),
				Context.MODE_PRIVATE).getString("password", "");
	}

	@Override
	public void onDraw(Canvas canvas) {
		if (showPoints) {
			drawSelectedPoints(canvas);
		}

		if (showLines) {
			drawLines(canvas, currentColor);
		}

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
		// Forces a square using the smaller measured side.
		this.setMeasuredDimension(size, size);

		float width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float height = getMeasuredHeight() - getPaddingTop()
				- getPaddingBottom();
		float offsetX = getPaddingLeft();
		float offsetY = getPaddingTop();
		if (width > height) {
			offsetX += (width - height) * 0.5f;
		} else {
			offsetY += (int) (height - width) / 2;
		}
		size = Math.min((int) width, (int) height);
		// size/5 is integer division: size 303 gives 60, so pointRadius is 30. Points sit one
		// radius in from each edge and at the center lines.
		pointRadius = size / 5 / 2f;

		points[0][0].setPosition(offsetX + pointRadius, offsetY + pointRadius);
		points[0][1].setPosition(offsetX + 0.5f * size, offsetY + pointRadius);
		points[0][2].setPosition(offsetX + size - pointRadius, offsetY
				+ pointRadius);

		points[1][0].setPosition(offsetX + pointRadius, offsetY + 0.5f * size);
		points[1][1].setPosition(offsetX + 0.5f * size, offsetY + 0.5f * size);
		points[1][2].setPosition(offsetX + size - pointRadius, offsetY + 0.5f
				* size);

		points[2][0].setPosition(offsetX + pointRadius, offsetY + size
				- pointRadius);
		points[2][1].setPosition(offsetX + 0.5f * size, offsetY + size
				- pointRadius);
		points[2][2].setPosition(offsetX + size - pointRadius, offsetY + size
				- pointRadius);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Input stays off from a completed attempt until clearSelection runs.
		if (!enabled)
			return false;
		showTail = false;
		float x = event.getX();
		float y = event.getY();
		TouchPoint point = null;
		boolean finished = false;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A new press cancels any pending reset so it cannot wipe the new pattern.
			if (resetTask != null) {
				resetTask.cancel();
				resetTask = null;
			}
			clearSelection();
			point = findPoint(x, y);
			// A gesture starts only when the press lands on a point; otherwise moves are ignored.
			if (point != null)
				touching = true;
			break;
		case MotionEvent.ACTION_MOVE:
			if (touching) {
				point = findPoint(x, y);
				if (point == null) {
					showTail = true;
					touchX = x;
					touchY = y;
				}
			}
			break;
		case MotionEvent.ACTION_UP:
			// A point hit on release is not added, because finished skips the selection step
			// below.
			point = findPoint(x, y);
			touching = false;
			finished = true;
			break;
		default:
			break;
		}

		if (!finished) {
			if (touching && point != null) {
				int status = selectionStatus(point);
				if (status == 2) {
					showTail = true;
					touchX = x;
					touchY = y;
				} else if (status == 0) {
					point.state = TouchPoint.MODE_HORIZONTAL;
					addSelected(point);
				}
			}
		}
		if (finished) {
			// A single tapped point is discarded without an error.
			if (selected.size() == 1) {
				clearSelection();
			} else if (selected.size() < this.passwordMinLength
					&& selected.size() > 0) {
				showError();
				resetWithDefaultDelay();
				ToastUtil.showText(getContext(),getResources().getString(R.string.check_lock_image_length), Toast.LENGTH_SHORT);
			} else if (this.completeListener != null
					&& selected.size() >= passwordMinLength) {
				// Input is disabled before verify and comes back when the scheduled reset runs
				// clearSelection.
				disable();
				String pwd = encodePassword();
				boolean success= completeListener.verify(pwd);
				if (!success) {
					showError();
				}
				resetWithDefaultDelay();
			}
		}
		postInvalidate();
		return true;
	}

	public void setMainColor(int mainColor) {
		this.mainColor = mainColor;
		this.currentColor = mainColor;
		invalidate();
	}

	public void setOnCompleteListener(OnCompleteListener listener) {
		this.completeListener = listener;

	}

	public void setPasswordMinLength(int length) {
		this.passwordMinLength = length;
	}

	public void setMainColor(String color) {
		// Updates both colors, so a pattern in progress redraws in the new color.
		this.currentColor = this.mainColor = Color.parseColor(color);
		invalidate();
	}
}
