/*
 * ImageView that clips its image to a rounded rectangle with a triangular arrow on its right or
 * left edge, and darkens while pressed. The constructor reads the corner radius, arrow size, arrow
 * offset and orientation from attributes. onSizeChanged rebuilds the clip path from the current
 * size and padding, and onDraw clips to that path before the image is drawn. The view is its own
 * touch listener and only toggles the pressed flag, which onDraw turns into a translucent overlay
 * in place of the thin outline.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import com.networkbench.agent.impl.instrumentation.NBSEventTrace;

public class XorImageView extends ImageView implements View.OnTouchListener {
	int alpha = 50;
	Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	RectF rect;
	private Path path;
	int arrowWidth = 0;
	int arrowOffset = 0;
	int arrowHeight = 0;
	int cornerRadius = 0;
	int arrowOrientation = 0;
	boolean pressed = false;


	public XorImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs,
				R.styleable.XorImageView);
		// Indices 0 to 4 follow the order of the XorImageView styleable; every dimension defaults
		// to 10 px and the orientation defaults to 1, which puts the arrow on the right.
		cornerRadius = a.getDimensionPixelSize(1, 10);
		arrowWidth = a.getDimensionPixelSize(3, 10);
		arrowOffset = a.getDimensionPixelSize(2, 10);
		arrowHeight = a.getDimensionPixelSize(4, 10);
		arrowOrientation = a.getInt(0, 1);
		a.recycle();
		// Canvas.clipPath is not supported with hardware acceleration before API 18, so those
		// devices draw this view on a software layer.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2) {
			// sdk 18 以下改用软件图层绘制
			setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		}
		setOnTouchListener(this);
		rect = new RectF();
		path = new Path();
		paint.setStyle(Paint.Style.STROKE);
		// The outline stroke is black at alpha 50 out of 255.
		paint.setARGB(50, 0, 0, 0);
		paint.setStrokeWidth(1);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Clipping first gives both the image and the pressed overlay the bubble shape.
		canvas.clipPath(path);
		super.onDraw(canvas);
		if (this.pressed) {
			canvas.drawARGB(50, 0, 0, 0);
		} else {
			canvas.drawPath(path, paint);
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldW, int oldH) {
		super.onSizeChanged(w, h, oldW, oldH);
		// The path is reset first, so when the content area has no positive width or height it
		// stays empty.
		path.reset();
		int paddingLeft = this.getPaddingLeft();
		int paddingRight = this.getPaddingRight();
		int paddingTop = this.getPaddingTop();
		int paddingBottom = this.getPaddingBottom();
		int w1 = w - paddingLeft - paddingRight;
		int h1 = h - paddingTop - paddingBottom;
		if (w1 <= 0 || h1 <= 0) {
			return;
		}
		if (arrowOrientation == 1) {
			// The rounded form is used only when the content is wider than the arrow plus two
			// radii and taller than the arrow height plus two radii; otherwise the plain form
			// below is used.
			if (w1 > (arrowWidth + 2 * cornerRadius) &&h1 > (arrowHeight + 2 * cornerRadius)) {
				path.moveTo(paddingLeft, paddingTop + cornerRadius);
				rect.set(paddingLeft, paddingTop, paddingLeft + 2 * cornerRadius, paddingTop + 2 * cornerRadius);
				path.arcTo(rect, 180, 90);
				path.lineTo(w - paddingRight - arrowWidth - cornerRadius, paddingTop);
				rect.set(w - paddingRight - 2 * cornerRadius - arrowWidth, paddingTop, w- paddingRight - arrowWidth, paddingTop + 2 * cornerRadius);
				path.arcTo(rect, -90, 90);
				// The arrow tip sits arrowOffset below the top padding; when arrowOffset is more
				// than half the content height, half the full view height is used instead.
				int offset = (h1 / 2) >= arrowOffset ? arrowOffset : (h / 2);
				path.lineTo(w - paddingRight - arrowWidth, paddingTop+ offset- arrowHeight * 0.5f);
				path.lineTo(w - paddingRight, paddingTop + offset);
				path.lineTo(w - paddingRight - arrowWidth, offset + paddingTop+ arrowHeight * 0.5f);
				path.lineTo(w - paddingRight - arrowWidth, h - paddingBottom- cornerRadius);
				rect.set(w - paddingRight - 2 * cornerRadius - arrowWidth,h - paddingBottom - 2 * cornerRadius, w- paddingRight - arrowWidth,h - paddingBottom);
				path.arcTo(rect, 0, 90);
				path.lineTo(paddingLeft + cornerRadius, h - paddingBottom);
				rect.set(paddingLeft, h - paddingBottom - 2 * cornerRadius,paddingLeft + 2 * cornerRadius, h - paddingBottom);
				path.arcTo(rect, 90, 90);
			} else {
				path.moveTo(paddingLeft, paddingTop);
				path.lineTo(w - paddingRight, paddingTop);
				// In the plain form the top edge runs to the full right edge and a slanted line
				// back to x makes the arrow; with w1 = 100 and arrowWidth 10, x is 10 px left of
				// the right padding, and if w1 is not wider than the arrow, x is the middle of the
				// content.
				int x=w1>arrowWidth? (w - paddingRight - arrowWidth): (w - paddingRight - w1/2);
				path.lineTo(x,
						paddingTop + Math.min(arrowHeight, h - paddingTop- paddingBottom));
				path.lineTo(x, h - paddingBottom);
				path.lineTo(paddingLeft, h - paddingBottom);
			}

		} else {
			if (w1 > (arrowWidth + 2 * cornerRadius)&& h1 > (arrowHeight + 2 * cornerRadius)) {

				// The left-arrow form mirrors the right one: the body starts arrowWidth to the
				// right of the left padding, and the path goes clockwise from the top-left corner
				// and ends with the arrow on the left edge.
				path.moveTo(arrowWidth + paddingLeft, paddingTop+ cornerRadius);
				rect.set(arrowWidth + paddingLeft, paddingTop, arrowWidth+ paddingLeft + 2 * cornerRadius, paddingTop + 2 * cornerRadius);
				path.arcTo(rect, 180, 90);
				path.lineTo(w - paddingRight - cornerRadius, paddingTop);
				rect.set(w - paddingRight - 2 * cornerRadius, paddingTop, w- paddingRight, paddingTop + 2 * cornerRadius);
				path.arcTo(rect, -90, 90);
				path.lineTo(w - paddingRight, h - paddingBottom - cornerRadius);
				rect.set(w - paddingRight - 2 * cornerRadius, h- paddingBottom - 2 * cornerRadius, w - paddingRight,h - paddingBottom);
				path.arcTo(rect, 0, 90);
				path.lineTo(paddingLeft + cornerRadius + arrowWidth,h - paddingBottom);
				rect.set(arrowWidth + paddingLeft, h - paddingBottom- 2 * cornerRadius, arrowWidth + paddingLeft+ 2 * cornerRadius, h - paddingBottom);
				path.arcTo(rect, 90, 90);
				int offset = (h1 / 2) >= arrowOffset ? arrowOffset : (h / 2);
				path.lineTo(paddingLeft + arrowWidth, paddingTop+ offset + arrowHeight * 0.5f);
				path.lineTo(paddingLeft, paddingTop + offset);
				path.lineTo(paddingLeft + arrowWidth, offset + paddingTop- arrowHeight * 0.5f);
			} else {
				path.moveTo(paddingLeft, paddingTop);
				path.lineTo(w - paddingRight, paddingTop);
				path.lineTo(w - paddingRight, h - paddingBottom);
				int x=w1>arrowWidth?(arrowWidth + paddingLeft):(paddingLeft+ w1/2);
				path.lineTo(x, h - paddingBottom);
				path.lineTo(x, Math.min(arrowHeight, h1) + paddingTop);
			}
		}
		path.close();
	}

	public int getArrowOrientation() {
		return arrowOrientation;
	}

	public void setArrowOrientation(int arrowOrientation) {
		if (this.arrowOrientation == arrowOrientation) {
			return;
		}
		this.arrowOrientation = arrowOrientation;
		// This rebuilds the path at the current size; before the first layout the size is 0, so
		// the path stays empty until onSizeChanged runs with a real size.
		onSizeChanged(getWidth(), getHeight(), getWidth(), getHeight());
		this.requestLayout();
		invalidate();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
        NBSEventTrace.onTouchEvent(v, event);
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The pressed flag is cleared only on up or cancel, so moving the finger off the
				// view keeps the overlay.
				pressed = true;
				invalidate();
				break;
			case MotionEvent.ACTION_CANCEL:
			case MotionEvent.ACTION_UP:
				pressed = false;
				invalidate();
				break;
			default:
				break;
		}
		// Returning false leaves the event to the view's own onTouchEvent, so click handling still
		// works.
		return false;
	}
}
