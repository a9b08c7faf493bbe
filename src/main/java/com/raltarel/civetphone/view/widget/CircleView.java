/*
 * Draws a pie chart from segments appended with addSegment, then reveals it clockwise from the top
 * by growing a sweep limit from 0 to 360 degrees. addSegment keeps parallel lists of start angles,
 * sweep angles and colours, and rescales the older segments on each call so that all sweeps
 * together fill the circle. onMeasure fixes the centre, the radius and the two rectangles that
 * onDraw draws into. The view drives its own animation by posting itself to a Handler every 16 ms
 * through run; restartAnimation or a click starts it, and detaching cancels it.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;

import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

import java.util.ArrayList;

/**
 * 带有动画效果的扇形
 * 
 */
public class CircleView extends View implements View.OnClickListener, Runnable {
	// 半径
	private int radius = 0;
	// 中心x坐标
	private float centerX = 0;
	// 中心y坐标
	private float centerY = 0;
	// 区域范围
	RectF outerRect = new RectF();
	/**
	 * The first segment is drawn in outerRect and every later one in this rectangle, so when
	 * borderWidth is nonzero the later segments sit that many pixels inside the outer edge.
	 */
	RectF innerRect = new RectF();
	// 起始点角度列表
	private ArrayList<Float> startAngles = new ArrayList<Float>();
	// 扇形角度列表
	private ArrayList<Float> sweepAngles = new ArrayList<Float>();
	// 颜色列表
	private ArrayList<Integer> colors = new ArrayList<Integer>();
	// 刻度总数
	private float total = 0;
	// 扇形总数
	private int count = 0;

	/** 画笔 */
	Paint paint = new Paint();
	// 内部饼图框线
	int borderWidth = 0;
	// 饼图显示进度
	private float progressAngle = 360;
	// 饼图显示速度
	private float animStep = 5;
	// 用于更新视图
	private Handler handler = new Handler();

	public CircleView(Context context) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CircleView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = measureDimension(widthMeasureSpec);
		int height = measureDimension(heightMeasureSpec);
		setMeasuredDimension(width, height);// 设置测量尺寸

		// The content box lies inside the padding, and the radius is half its shorter side;
		// integer division drops an odd pixel, so a 201x150 box gives radius 75.
		int w = width - this.getPaddingLeft() - this.getPaddingRight();
		int h = height - this.getPaddingTop() - this.getPaddingBottom();
		// 计算半径
		radius = Math.min(w, h) / 2;
		// 计算x中心坐标
		centerX = this.getPaddingLeft() + w / 2;
		// 计算y中心坐标
		centerY = this.getPaddingTop() + h / 2;
		// 设置内部饼图显示范围
		outerRect.set(centerX - radius, centerY - radius,
				centerX + radius, centerY + radius);
		if (borderWidth != 0) {
			innerRect.set(centerX - radius + borderWidth,
					centerY - radius + borderWidth,
					centerX + radius - borderWidth,
					centerY + radius - borderWidth);
		} else {
			innerRect.set(outerRect);
		}
	}

	/**
	 * 输出合适的高度尺寸和宽度尺寸
	 * 
	 * @param measureSpec
	 * @return
	 */
	private int measureDimension(int measureSpec) {
		// EXACTLY takes the given size, AT_MOST caps the larger suggested minimum at that size,
		// and UNSPECIFIED falls through to 0.
		int result = 0;
		int specMode = MeasureSpec.getMode(measureSpec);// 实际工作模式
		int specSize = MeasureSpec.getSize(measureSpec);// 实际工作区域大小
		if (specMode == MeasureSpec.EXACTLY)// 处理wrap_content和fill_parent
		{
			result = specSize;
		} else if (specMode == MeasureSpec.AT_MOST) {
			result = Math.min(Math.max(getSuggestedMinimumWidth(), getSuggestedMinimumHeight()), specSize);
		}
		return result;
	}

	/**
	 * 添加扇形项
	 * 
	 * @param segValue
	 * @param color
	 * @return
	 */
	public final boolean addSegment(float segValue, int color) {
		// After this line total is the new sum, p is the new segment's angle and q is the room
		// left for the old sweeps, which are each scaled by q/360. Adding 30 to an empty chart
		// gives one sweep of 360 at 0; adding 10 then makes total 40, p 90 and q 270, so the first
		// segment becomes 270 at 0 and the new one 90 at 270.
		total += segValue;
		// 计算扇形角度所占的百分比
		float p = segValue / total * 360;
		float q = 360 - p;
		float start = 0;
		// The old sweeps are copied out before the lists are cleared, because the loop rebuilds
		// both lists from them with start angles counted again from 0.
		Float[] ftemp = new Float[count];
		sweepAngles.toArray(ftemp);
		// 清除扇形数据
		startAngles.clear();
		sweepAngles.clear();
		for (int i = 0; i < count; ++i) {
			startAngles.add(start);
			float deg = ftemp[i] / 360 * q;
			sweepAngles.add(deg);
			start += deg;
		}
		// The new segment is always appended last and starts where the rescaled old ones end.
		startAngles.add(q);
		sweepAngles.add(p);
		colors.add(color);
		count = count + 1;
		return true;
	}

	// activize host call onDraw to update screen
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		paint.setAntiAlias(true);// 设置清晰度
		if (count > 0) {
			// Turning the canvas makes arc angle 0 point up, so the segments run clockwise from
			// twelve o'clock.
			canvas.rotate(-90, centerX, centerY);
			for (int i = 0; i < count; ++i) {
				RectF curSegment;
				if (i == 0) {
					curSegment = outerRect;
				} else {
					curSegment = innerRect;
				}
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(colors.get(i));
				float startAngle = startAngles.get(i);
				float sweepAngle = sweepAngles.get(i);
				// 如果当前动画执行范围完全大于扇形范围才绘制
				if ((startAngle + sweepAngle) <= progressAngle) {
					canvas.drawArc(curSegment, startAngle, sweepAngle, true,
							paint);
				} else if (progressAngle > startAngle
						&& progressAngle < (startAngle + sweepAngle)) {
					// The segment that contains progressAngle is cut at that angle and drawing
					// stops, so later segments stay hidden until the sweep reaches them.
					canvas.drawArc(curSegment, startAngle, progressAngle
							- startAngle, true, paint);
					break;
				}
			}
		}
	}

	/**
	 * 业务处理
	 */
	@Override
	public void run() {
		// 更新进度
		progressAngle += animStep;
		// 重绘View
		invalidate();
		// With animStep 5 starting from 0, the 73rd run pushes progress to 365; that run removes
		// the pending post and clamps the value to 360, so the full chart stays drawn.
		handler.postDelayed(this, 16);
		if (progressAngle > 360) {
			handler.removeCallbacks(this);
			progressAngle = 360;
		}
	}

	/**
	 * 销毁事件，清除更新
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// Dropping any pending run stops the handler from calling this view after it has left the
		// window.
		handler.removeCallbacks(this);
	}

	/**
	 * 重启动画
	 */
	public final void restartAnimation() {
		progressAngle = 0;
		// Removing the pending run before posting keeps only one callback queued, so repeated
		// restarts do not speed up the sweep.
		handler.removeCallbacks(this);
		handler.postDelayed(this, 5);
	}

	@Override
	public void onClick(View v) {
		NBSEventTrace.onClickEvent(v);
		restartAnimation();
	}

}
