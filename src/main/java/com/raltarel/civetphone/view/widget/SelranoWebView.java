/*
 * WebView whose constructors pass straight through to WebView, and which destroys itself as soon
 * as it is detached from its window.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

public class SelranoWebView extends WebView {

	public SelranoWebView(Context context, AttributeSet attrs, int defStyle,
			boolean privateBrowsing) {
		super(context, attrs, defStyle, privateBrowsing);
	}

	public SelranoWebView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public SelranoWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public SelranoWebView(Context context) {
		super(context);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		// A destroyed WebView must not be used again, so this instance cannot be shown once it has
		// been removed.
		this.destroy();
	}
}
