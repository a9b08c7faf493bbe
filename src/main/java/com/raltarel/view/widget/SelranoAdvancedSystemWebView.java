package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * The system (android.webkit) web view, for pages that do not run in the X5 kernel.
 */
public class SelranoAdvancedSystemWebView extends WebView {

    public SelranoAdvancedSystemWebView(Context context) {
        super(context);
    }

    public SelranoAdvancedSystemWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelranoAdvancedSystemWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
