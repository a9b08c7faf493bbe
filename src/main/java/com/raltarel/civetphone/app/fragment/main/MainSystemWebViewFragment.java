package com.raltarel.civetphone.app.fragment.main;

import android.os.Bundle;

import app.webbridge.WebViewJsBridge;

/**
 * The explore tab of the main screen: the web page tab of MainWebViewFragment, with the page's
 * "civetmobile" bridge answered by WebViewJsBridge. newInstance(url, true) marks the address as
 * the app center one, which the app center query may replace.
 */
public class MainSystemWebViewFragment extends MainWebViewFragment {

    public static MainSystemWebViewFragment newInstance(String url, boolean fromAppCenter) {
        MainSystemWebViewFragment fragment = new MainSystemWebViewFragment();
        Bundle args = new Bundle();
        args.putString("url.key", url);
        args.putBoolean("fromAppCenter", fromAppCenter);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Object createJsInterface() {
        return new WebViewJsBridge(this);
    }

    public void showToast(String message) {
        showMessage(message);
    }

    public void handleAdvLink(String id) {
        showAdv(id);
    }
}
