/*
 * Draws one outlined circle per page, side by side and centred horizontally, with the circle at
 * the current index in the selected colour and the others in the normal colour. Each setter stores
 * its value and calls invalidate, so onDraw repaints from the stored count and index.
 */
package com.raltarel.civetphone.view.widget.emoji;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.raltarel.civetphone.R;

public class EmojiCircleFlowIndicator extends View {
	private int dotRadius = 4;
	private final Paint strokePaint = new Paint(1);
	private final Paint fillPaint = new Paint(1);
	private int currentIndex;
	private int circleCount;
	private int normalColor;
	private int selectedColor;
	
	public EmojiCircleFlowIndicator(Context context) {
		super(context);
		currentIndex = 0;
		circleCount = 0;
		strokePaint.setStyle(android.graphics.Paint.Style.STROKE);
		strokePaint.setColor(-1);
		fillPaint.setStyle(android.graphics.Paint.Style.FILL);
		fillPaint.setColor(-1);
	}
	
	public EmojiCircleFlowIndicator(Context context, AttributeSet attributeset) {
		super(context, attributeset);
		currentIndex = 0;
		circleCount = 0;
		// Index 3 of the ViewPagercircle styleable gives the normal colour and index 2 the
		// selected colour, both defaulting to 0. Index 0 gives the radius in pixels, defaulting to
		// 4.
		TypedArray typedarray = context.obtainStyledAttributes(attributeset, R.styleable.ViewPagercircle);
		normalColor = typedarray.getColor(3, 0);
		selectedColor = typedarray.getColor(2, 0);
		dotRadius = typedarray.getDimensionPixelSize(0, 4);
		typedarray.recycle();
	}
	
	public void setCircleCount(int circleCount) {
		this.circleCount = circleCount;
		// Changing the count moves the highlight back to the first dot; setState sets both without
		// that reset.
		currentIndex = 0;
		invalidate();
	}
	
	
	public void setCurrentIndex(int currentIndex) {
		this.currentIndex = currentIndex;
		invalidate();
	}
	
	public final void setState(int totalCount, int index) {
		circleCount = totalCount;
		currentIndex = index;
		invalidate();
	}
	
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// A single page gets no dots; zero pages also draw nothing, because the loop below never
		// runs.
		if (circleCount == 1)
			return;
		int i = getWidth();
		// Row width: dot centres are 5 radii apart, plus one radius at each end. For radius 4 and
		// 3 dots this is 8 + 40 = 48.
		int j = 2 * dotRadius + dotRadius * ((circleCount - 1) * 5);
		for (int k = 0; k < circleCount; k++)
        {
            if (currentIndex == k)
                strokePaint.setColor(selectedColor);
            else
                strokePaint.setColor(normalColor);
            // The first centre is half the row width left of the view's centre, moved in by one
            // radius. With width 100, radius 4 and 3 dots, the centres fall at x = 30, 50 and 70.
            // Every dot sits at y = radius, against the top edge.
            canvas.drawCircle((i / 2 - j / 2 + dotRadius) + (k * 5 * dotRadius), dotRadius, dotRadius, strokePaint);
        }

	}
	
	public void setFillColor(int color) {
		fillPaint.setColor(color);
		invalidate();
	}
	
	public void setStrokeColor(int color) {
		strokePaint.setColor(color);
		invalidate();
	}

}
