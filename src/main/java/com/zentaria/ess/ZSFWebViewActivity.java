package com.zentaria.ess;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.raltarel.civetphone.app.ui.WebViewActivity;

/**
 * The web page screen of the ZSF portal pages: a WebViewActivity whose page bridge is
 * SelranoJavascriptZSF. The binding screens leave the bound phone and email here and ask the page
 * to load again (28 phone, 29 email).
 */
public class ZSFWebViewActivity extends WebViewActivity {

    public static String phone = "";
    public static String email = "";
    public static ZSFWebViewActivity zsfInstance;

    public static ZSFWebViewActivity getInstance() {
        return zsfInstance;
    }

    {
        final Handler pageHandler = updateUIHandler;
        updateUIHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 28 || msg.what == 29) {
                    if (fragment != null && fragment.webView != null) {
                        fragment.webView.reload();
                    }
                } else {
                    pageHandler.handleMessage(msg);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        zsfInstance = this;
    }

    @Override
    public Object createJsInterface() {
        return new SelranoJavascriptZSF(this);
    }

    @Override
    public void onDestroy() {
        if (zsfInstance == this) {
            zsfInstance = null;
        }
        super.onDestroy();
    }
}
