package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.tencent.smtt.sdk.WebView;

/**
 * The X5 (Tencent TBS) web view the app's pages run in; the TBS SDK falls back to the system
 * WebView where its own kernel is absent.
 */
public class SelranoAdvancedWebView extends WebView {

    public SelranoAdvancedWebView(Context context) {
        super(context);
    }

    public SelranoAdvancedWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SelranoAdvancedWebView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
}
