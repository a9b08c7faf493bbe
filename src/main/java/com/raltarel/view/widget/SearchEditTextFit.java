/*
 * Provides a single-line edit field that shrinks its text and hint fonts to fit its width, clears
 * its text when the right-hand drawable is tapped, and trims the text-selection menu. The
 * constructors call initPaint, which records the starting text size as the upper bound for
 * fitting. After that, onTextChanged and onSizeChanged refit the text, and onMeasure refits the
 * hint through setHintWithSize. setCompoundDrawables stores the right drawable, and onTouchEvent
 * uses its bounds to detect a tap on it. Both startActionMode overloads pass the resulting mode
 * through filterMenu.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.SpannedString;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;

public class SearchEditTextFit extends AppCompatEditText {

	/**
	 * Upper bound in pixels for both fit loops, captured from the text size at construction by
	 * initPaint.
	 */
	public float maxTextSize;

	/**
	 * Lower bound of 8sp, held in pixels. Field initializers run after the super constructor
	 * returns, so getContext() is already set here.
	 */
	public float minTextSize = spToPx(getContext(), 8);

	/**
	 * Copy of the view's paint, used only for trial measurements so that changing its size never
	 * alters the drawn text.
	 */
	public Paint measurePaint;

	/**
	 * 清除按钮图片资源
	 */
	public Drawable clearDrawable;

	/**
	 * Refreshed from clearDrawable on each ACTION_UP before the tap region is computed.
	 */
	public Rect drawableBounds;

	public SearchEditTextFit(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setLines(1);
		initPaint();
	}

	public SearchEditTextFit(Context context, AttributeSet attrs) {
		super(context, attrs);
		setLines(1);
		initPaint();
	}

	/**
	 * px转换成sp
	 */
	public static float pxToSp(Context context, float pxValue) {
		// For example, 24px at a scaledDensity of 3 gives 8sp.
		return pxValue / context.getResources().getDisplayMetrics().scaledDensity;
	}

	/**
	 * sp转换成像素
	 */
	public static float spToPx(Context context, float spValue) {
		// For example, 8sp at a scaledDensity of 2 gives 16px.
		final float scale = context.getResources().getDisplayMetrics().scaledDensity;
		return (spValue * scale);
	}

	/**
	 * Must run after the super constructor so that getPaint and getTextSize already reflect the
	 * XML attributes; the size read here becomes maxTextSize.
	 */
	public final void initPaint() {
		measurePaint = new TextPaint();
		measurePaint.set(getPaint());
		maxTextSize = getTextSize();
	}

	/**
	 * Steps the size down by 1px from maxTextSize until the text fits inside the horizontal
	 * padding or the floor is reached. For example, with a width of 300 and padding of 25 on each
	 * side, 250px are available; starting at 48px it tries 47, 46 and so on. A width of zero or
	 * less, as before layout, leaves the size unchanged.
	 */
	public final void fitTextToWidth(String text, int width) {
		if (width > 0) {
			int availableWidth = width - getPaddingLeft() - getPaddingRight();
			float trySize = maxTextSize;

			measurePaint.setTextSize(trySize);
			while (measurePaint.measureText(text) > availableWidth) {
				trySize -= 1;
				// Stops at the floor without measuring again, so text that is still too wide at
				// minTextSize stays too wide.
				if (trySize <= minTextSize) {
					trySize = minTextSize;
					break;
				}
				measurePaint.setTextSize(trySize);
			}
			// setTextSize(float) takes sp, so the pixel result is converted back first.
			setTextSize(pxToSp(getContext(), trySize));
		}
	}

	/**
	 * Keeps only the items whose title matches the system copy, paste, select-all or cut strings,
	 * ignoring case. A null mode is returned unchanged.
	 */
	public final ActionMode filterMenu(ActionMode mode) {// 过滤文本选中弹出菜单
		if (null != mode) {
			Menu menu = mode.getMenu();

			for (int i = 0; i < menu.size(); i++) {
				MenuItem menuItem = menu.getItem(i);

				Log.v("ann===========menuItem", menuItem.getTitle().toString());

				if (!(menuItem.getTitle().toString().equalsIgnoreCase(getResources().getString(android.R.string.copy)))
						&& !(menuItem.getTitle().toString()
								.equalsIgnoreCase(getResources().getString(android.R.string.paste)))
						&& !(menuItem.getTitle().toString()
								.equalsIgnoreCase(getResources().getString(android.R.string.selectAll)))
						&& !(menuItem.getTitle().toString()
								.equalsIgnoreCase(getResources().getString(android.R.string.cut)))) {
					menu.removeItem(menuItem.getItemId());
					// Removing an item shifts every later item down one index; without this step
					// the item right after each removed one would be skipped.
					i--;
				}
			}
		}

		return mode;
	}

	public void setHintWithSize(String hintStr, int fontSize) {
		SpannableString spString = new SpannableString(hintStr);

		// The true flag makes the span read fontSize as dip, and the span covers the whole hint.
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(fontSize, true);
		spString.setSpan(ass, 0, spString.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);

		// 需要指定一个size,不然会使用默认的字体大小
		setHint(new SpannedString(spString));
	}

	/**
	 * Runs the same 1px step-down loop as fitTextToWidth, but measures the hint against the
	 * measured width and casts the result to int, so 13.7 becomes 13.
	 */
	public final void fitHintToWidth() {
		// Without a hint there is nothing to fit.
		CharSequence hint = getHint();
		if (hint == null) {
			return;
		}
		String hintStr = hint.toString();
		// Valid here because onMeasure calls this only after super.onMeasure has set the measured
		// size.
		int availableWidth = this.getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
		float trySize = maxTextSize;

		TextPaint tp = new TextPaint();/* 注意和setTextSize里的paint是不同的 */
		tp.setTextSize(trySize);
		while (tp.measureText(hintStr) > availableWidth) {
			trySize -= 1;
			if (trySize <= minTextSize) {
				trySize = minTextSize;
				break;
			}
			tp.setTextSize(trySize);
		}
		setHintWithSize(hintStr, (int) pxToSp(getContext(), trySize));
	}

	@Override
	public void finalize() throws Throwable {
		clearDrawable = null;
		drawableBounds = null;

		super.finalize();
	}

	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		fitHintToWidth();
	}

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		// Only a width change triggers a refit; a change in height alone leaves the size as it is.
		if (w != oldw) {
			fitTextToWidth(getText().toString(), w);
		}
	}

	/**
	 * 当输入框里面内容发生变化的时候回调的方法
	 */
	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		fitTextToWidth(s.toString(), getWidth());
		super.onTextChanged(s, start, before, count);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The tap region is the drawable's width at the right edge, inside the padding. For
		// example, with a width of 600, right padding of 20 and a drawable 40 wide, x must fall in
		// 540..580.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			if (clearDrawable != null) {
				drawableBounds = clearDrawable.getBounds();
				int x = (int) event.getX();
				int y = (int) event.getY();
				if ((x >= (this.getWidth() - this.getPaddingRight() - drawableBounds.width())) && (x <= (this.getWidth() - this.getPaddingRight()))
						&& (y >= this.getPaddingTop()) && (y <= (this.getHeight() - this.getPaddingBottom()))) {
					this.setText("");
					// The event is changed before it reaches super, so the tap is not also handled
					// as an ordinary release.
					event.setAction(MotionEvent.ACTION_CANCEL);
				}
			}

		}
		return super.onTouchEvent(event);
	}

	@Override
	public void setCompoundDrawables(Drawable left, Drawable top, Drawable right, Drawable bottom) {
		// A null right drawable leaves the previously stored one in place, so its tap region stays
		// active.
		if (right != null) {
			clearDrawable = right;
		}
		super.setCompoundDrawables(left, top, right, bottom);
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback) {
		return filterMenu(super.startActionMode(callback));// 过滤文本选中弹出菜单
	}

	@Override
	public ActionMode startActionMode(ActionMode.Callback callback, int type) {
		return filterMenu(super.startActionMode(callback, type));// 过滤文本选中弹出菜单
	}

}
