/*
 * Draws a read-only 3x3 dot grid that marks which cells appear in a pattern string. The
 * constructors create the points with row-major indices 0 to 8. onMeasure picks a square size,
 * derives the dot radius and positions each point. setPwd marks points by index, and onDraw paints
 * marked points as filled discs and the others as a ring with a small center dot.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import logging.Logger;

public class LockImageView extends View{
	public int gridSize = 3;

	public TouchPoint[][] points = null;

	public Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	/**
	 * Set in onMeasure from the view width; it stays 0 until the view is measured.
	 */
	public float radius = 0;
	public float borderWidth = 4;

	public int color = Color.parseColor("#718cc3");

	public LockImageView(Context context) {
		this(context, null);
	}

	public LockImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.points = new TouchPoint[gridSize][gridSize];
		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				// Row-major index: row 1, column 2 gives 1*3+2 = 5, matching the digits setPwd
				// looks for.
				points[i][j] = new TouchPoint(i * gridSize + j);
			}
		}
	}

	public LockImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.points = new TouchPoint[gridSize][gridSize];
		for (int i = 0; i < gridSize; i++) {
			for (int j = 0; j < gridSize; j++) {
				int offset = i * gridSize + j;
				points[i][j] = new TouchPoint(offset);
			}
		}
	}

	public final void drawPoints(Canvas canvas) {
		for (int i = 0; i < points.length; i++) {
			for (int j = 0; j < points[i].length; j++) {
				TouchPoint point = points[i][j];
				// Points marked by setPwd: one filled disc of radius + borderWidth/2 in the
				// configurable color.
				if(point.state == TouchPoint.MODE_HORIZONTAL){
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color);
					Logger.log(Log.DEBUG,"LockImageView.drawPoints  check border : "+ (radius+borderWidth * 0.5f));
					canvas.drawCircle(point.x, point.y, radius + borderWidth * 0.5f, paint);
				}else{
					Logger.log(Log.DEBUG,"LockImageView.drawPoints  borderSW : "+ borderWidth);
					Logger.log(Log.DEBUG,"LockImageView.drawPoints  radius : "+ radius);
					// Unmarked points: a ring in a resource color plus a center dot in a fixed
					// color, not the color field. Example: radius 20 and borderWidth 4 give stroke
					// width 12 and a dot radius of 12.
					paint.setStrokeWidth(borderWidth * 0.5f + radius * 0.5f);
					paint.setStyle(Paint.Style.STROKE);
					paint.setColor(AppContext.getAppContext().getResources().getColor(R.color.input_view_pressed_color));
					canvas.drawCircle(point.x, point.y, radius, paint);
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(Color.parseColor("#718cc3"));
					Logger.log(Log.DEBUG,"LockImageView.drawPoints  check border1 : "+ (radius + borderWidth * 0.5f));
					canvas.drawCircle(point.x, point.y, radius * 0.5f + borderWidth * 0.5f, paint);
				}
			}
		}
	}
	
	/**
	 * Resolves one dimension: EXACTLY takes the spec size, AT_MOST caps the desired size at it,
	 * UNSPECIFIED takes the desired size. Any other mode gives 0.
	 */
	public final int measureSize(int measureSpec, int size) {
		int result = 0;
		int specSize = MeasureSpec.getSize(measureSpec);
		int specMode = MeasureSpec.getMode(measureSpec);
		switch (specMode) {
		case MeasureSpec.EXACTLY:
			result = specSize;
			break;
		case MeasureSpec.AT_MOST:
			result = Math.min(specSize, size);
			break;
		case MeasureSpec.UNSPECIFIED:
			result = size;
			break;
		}
		return result;
	}

	@Override
	public void onDraw(Canvas canvas) {
		drawPoints(canvas);

	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int measureWidth, measureHeight;
		int innerWidth = getSuggestedMinimumWidth();
		int innerHeight = getSuggestedMinimumHeight();

		measureWidth = measureSize(widthMeasureSpec, innerWidth);
		measureHeight = measureSize(heightMeasureSpec, innerHeight);

		// Uses the smaller side for both, so the grid is always square.
		int size = Math.min(measureWidth, measureHeight);
		this.setMeasuredDimension(size, size);

		float width = size - getPaddingLeft() - getPaddingRight();
		float height = size - getPaddingTop() - getPaddingBottom();
		float offsetX = getPaddingLeft();
		float offsetY = getPaddingTop();
		// Centers the content area horizontally when padding leaves it wider than it is tall.
		if (width > height) {
			offsetX += (width - height) / 2f;
			width = height;
		} else {
			offsetY += (height - width) / 2f;
		}

		// Radius is width/12, so each of the three cells is 4 radii wide. Example: width 240 gives
		// radius 20 and centers at 2r, 6r and 10r = 40, 120 and 200.
		radius = width * 0.5f / (gridSize * 2);

		for (int row = 0; row < gridSize; row++) {
			for (int col = 0; col < gridSize; col++) {
				TouchPoint point = points[row][col];
				point.setPosition(offsetX + (col * 4 + 2) * radius,
						offsetY + (row * 4 + 2) * radius);
			}
		}
	}

	public void setColor(int color){
		this.color = color;
	}
	public void setColor(String color){
		this.color = Color.parseColor(color) ;
	}
	
	public void setPwd(String pwd){
		for (int row = 0; row < gridSize; row++) {
			for (int col = 0; col < gridSize; col++) {
				TouchPoint point = points[row][col];
				// Checks each single-digit index against the string, so "0258" marks points 0, 2,
				// 5 and 8. Order and repeats in the string are ignored, and null clears every
				// point.
				if(pwd!=null&&pwd.contains(String.valueOf(point.index))){
					point.state = TouchPoint.MODE_HORIZONTAL;
				}else{
					point.state = TouchPoint.MODE_NONE;
				}
			}
		}
		invalidate();
	}
	

}
