/*
 * Shows the app's privacy agreement in a web view and sends the user's agree or decline choice to
 * the server, then hands the choice back to the calling screen. onCreate reads an optional
 * ValidatePwdResult extra, then initView binds the views and listeners, and init sets up the web
 * view, picks a URL from the language tag and loads it. The page-load callbacks and the shared
 * isError flag decide whether the agree/disagree buttons, the progress bar or the error layout are
 * visible. validateAgreement makes the server call on a worker thread and posts the outcome to
 * resultHandler. On success, resultHandler returns the choice with result code 745 and finishes
 * the activity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.SelranoWebView;
import app.util.ToastUtil;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import api.bridge.AccountApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import logging.Logger;
import app.model2.ValidatePwdResult;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.SystemUtil;

/**
 * APP 安全隐私协议页面
 */
public class MakeUserAgreementActivity extends BaseActivity {
    /**
     * Message codes for resultHandler; the no-network case sends -1 instead, which lands in the
     * default branch and only dismisses the progress dialog.
     */
    private static final int SUCCESS = 1;
    private static final int FAIL = 0;
    public WebView webView;
    public TextView disagreeText;
    public TextView agreeText;
    public ValidatePwdResult validatePwdResult;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public Button reloadButton;
    /**
     * Set by onReceivedError and read by onPageFinished and onProgressChanged so the buttons stay
     * hidden after a failed load; it is cleared at the end of onPageFinished and before a manual
     * reload.
     */
    public boolean isError = false;
    /**
     * Declining is not sent directly: a confirm dialog is shown first, and only
     * dialogConfirmListener submits the decline.
     */
    public View.OnClickListener disagreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The start/end tracking pair is wrapped in try/finally so the end is recorded even if
            // showing the dialog throws.
            ClickTracer.trackClickStart(v);
            try {
                newAlertDialogUtil.showConfirmDialog("", context.getResources().getString(R.string.privacy_dis_tip),
                        context.getResources().getString(R.string.selrano_disagree), context.getResources().getString(R.string.privacy_reread), dialogDismissListener, dialogConfirmListener);
                Logger.log(Log.DEBUG, "ValidateTask---------------privacyexitButtonListener");
            } finally {
                ClickTracer.trackClickEnd();
            }
        }
    };

    /**
     * Closes the confirm dialog through the helper, then submits a decline (false) to the server.
     */
    public DialogInterface.OnClickListener dialogConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            validateAgreement(false);
        }
    };

    public DialogInterface.OnClickListener dialogDismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
        }
    };

    /**
     * Agreeing needs no confirmation; any dialog the helper still shows is closed before the
     * request starts.
     */
    public View.OnClickListener agreeListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.trackClickStart(v);
            try{
                newAlertDialogUtil.dismiss();
                validateAgreement(true);
            } finally {
                ClickTracer.trackClickEnd();
            }
        }
    };


    /**
     * Must run after initView, because the callbacks below use the views that initView binds, and
     * it dereferences webView right away.
     */
    public final void init() {
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);
        webView.getSettings().setAppCacheEnabled(true);
        webView.getSettings().setAppCacheMaxSize(1024 * 1024 * 8);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        // Appends AppConstant.rootFolderName to the default user agent string rather than
        // replacing it.
        webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + AppConstant.rootFolderName);

        // These settings override the earlier ones; the last call wins, so the page ends up with
        // zoom disabled and the SINGLE_COLUMN layout.
        webView.getSettings().setTextZoom(AppContext.USERPROTOCOL_TEXT_SCALE_RATIO);
        webView.getSettings().setSupportZoom(false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        if (Build.VERSION.SDK_INT >= 21) {
            //设置属性(作用：https请求中引用Http链接)
            webView.getSettings().setMixedContentMode(2);
        }
        // The cast expects the web view's parent to be a FrameLayout; setMargins takes pixel
        // values, here 30 on the left and right.
        FrameLayout.LayoutParams layoutParams = (FrameLayout.LayoutParams) webView.getLayoutParams();
        layoutParams.setMargins(30, 0, 30, 0);
        webView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);

        String url;

        // 根据国际化语言确定url
        String languageTag = SelranoUtil.getLanguageType();
        // "ja" maps to lang=jp, and any tag not listed falls back to the cn page.
        switch (languageTag) {
            case "cn":
                url = "https://agreement.example/privacy/app/?lang=cn";
                break;
            case "tw":
                url = "https://agreement.example/privacy/app/?lang=tw";
                break;
            case "en":
                url = "https://agreement.example/privacy/app/?lang=en";
                break;
            case "ja":
                url = "https://agreement.example/privacy/app/?lang=jp";
                break;
            default:
                url = "https://agreement.example/privacy/app/?lang=cn";
                break;
        }

        Logger.log(Log.DEBUG, "do====MakeUserAgreementActivity.url===" + url);

        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                // onPageFinished can still fire after onReceivedError for the same load, so the
                // flag keeps the error layout in place; it is then reset for the next load.
                Logger.log(Log.DEBUG, "do====MakeUserAgreementActivity.onPageFinished===isError==" + isError);
                if (!isError) {
                    showAgreementControls();
                }
                isError = false;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Every new load hides the buttons and the error layout, so nothing is shown over
                // a half-loaded page.
                hideAllViews();
            }

            @Override
            public void onReceivedError(WebView view, int errorcode, String description, String failingUrl) {
                Logger.log(Log.DEBUG, "do====MakeUserAgreementActivity.failingUrl===" + failingUrl);
                showErrorLayout();
                isError = true;
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // Any SSL error cancels the request instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the progress bar is hidden and the buttons are shown, but only when
                // neither the flag nor a visible error layout marks a failure. Below 100 the bar
                // is made visible again (for example after a reload) and its value is updated.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                    if (!isError && errorLayout.getVisibility() != View.VISIBLE) {
                        disagreeText.setVisibility(View.VISIBLE);
                        agreeText.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (progressBar.getVisibility() == View.GONE)
                        progressBar.setVisibility(View.VISIBLE);
                    progressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
        webView.loadUrl(url);
    }

    /**
     * The buttons start hidden and appear only once the page has loaded, so the user can't answer
     * before seeing the agreement.
     */
    public final void initView() {
        webView = (SelranoWebView) findViewById(R.id.webView);
        disagreeText = (TextView) findViewById(R.id.tv_disagree);
        agreeText = (TextView) findViewById(R.id.tv_agree);
        disagreeText.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);
        disagreeText.setText(context.getResources().getString(R.string.selrano_disagree));
        agreeText.setText(context.getResources().getString(R.string.selrano_agree));
        disagreeText.setOnClickListener(disagreeListener);
        agreeText.setOnClickListener(agreeListener);
        errorLayout = findViewById(R.id.relayout_error);
        reloadButton = findViewById(R.id.reload_web);
        reloadButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.trackClickStart(v);
                try {
                    errorLayout.setVisibility(View.GONE);
                    // Only reload when a network is available. Otherwise a toast is shown and the
                    // error layout is shown again.
                    if (SystemUtil.isNetworkConnected(context)) {
                        // The flag is cleared before reloading so that the reload's onPageFinished
                        // can show the buttons.
                        isError = false;
                        webView.reload();
                    } else {
                        ToastUtil.showMessage(context.getResources().getString(R.string.io_exception));
                        errorLayout.setVisibility(View.VISIBLE);
                    }
                } finally {
                    ClickTracer.trackClickEnd();
                }
            }
        });
        progressBar = (ProgressBar) findViewById(R.id.webView_pro);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selrano_privacy_policy);
        // The extra is optional; when it is absent, validatePwdResult stays null and null is what
        // gets put back into the result bundle.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getSerializable("ValidatePwdResult") != null) {
            validatePwdResult = (ValidatePwdResult) bundle.getSerializable("ValidatePwdResult");
        }
        initTopBar(context.getResources().getString(R.string.privacy_policy));
        // Created before initView and init, so the click listeners and the progress dialog all
        // share this one helper.
        newAlertDialogUtil = new DialogHelper(this);
        initView();
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * 同意或者不同意安全及隐私协议
     *
     * @param isAgree true是同意
     */
    public final void validateAgreement(final boolean isAgree) {
        // The progress dialog is shown on the UI thread. The network check and the API call run on
        // a new thread, and the outcome is posted back through resultHandler because views must
        // only be touched on the main thread.
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        new Thread(new Runnable() {
            @Override
            public void run() {
                if (SystemUtil.isNetworkConnected(context)) {
                    // Runs synchronously on the worker thread; its boolean return alone decides
                    // between SUCCESS and FAIL.
                    boolean setIsSuccess = AccountApi.getInstance(context).makeUserAgreement(new DefaultResultListener(), getLoginConfig(), isAgree);
                    Message msg = resultHandler.obtainMessage();
                    msg.what = setIsSuccess ? SUCCESS : FAIL;
                    // The choice travels in msg.obj so the handler can return it to the caller.
                    msg.obj = isAgree;
                    resultHandler.sendMessage(msg);
                } else {
                    // The empty -1 message only closes the progress dialog; no toast or result
                    // follows.
                    resultHandler.sendEmptyMessage(-1);
                }
            }
        }).start();

    }

    /**
     * The no-argument Handler binds to the Looper of the thread that creates it, which here is the
     * thread constructing the activity, so handleMessage runs there.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Dismissed first for every message code, so the wait dialog never stays open.
            dismissProgressDialog();
            switch (msg.what) {
                case FAIL:
                    ToastUtil.show(context.getResources().getString(R.string.action_fail));
                    break;
                case SUCCESS:
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    // Only SUCCESS messages from validateAgreement carry a Boolean in obj, so this
                    // cast matches what is sent.
                    bundle.putBoolean("isAgree", (Boolean) msg.obj);
                    bundle.putSerializable("ValidatePwdResult", validatePwdResult);
                    intent.putExtras(bundle);
                    // The caller gets result code 745 with isAgree and the ValidatePwdResult it
                    // passed in. On FAIL the activity stays open so the user can answer again.
                    setResult(745, intent);
                    finish();
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Creates the helper lazily if needed. Because the confirm dialog uses the same helper, the
     * dismiss calls close whichever dialog it currently shows.
     */
    public final void showProgressDialog(String message) {
        if (newAlertDialogUtil == null)
            newAlertDialogUtil = new DialogHelper(this);
        newAlertDialogUtil.showProgress("", message, null, false);
    }

    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Loaded state: the buttons are shown and the error layout is hidden.
     */
    public final void showAgreementControls() {
        disagreeText.setVisibility(View.VISIBLE);
        agreeText.setVisibility(View.VISIBLE);
        errorLayout.setVisibility(View.GONE);
    }

    /**
     * Failed state: the buttons are hidden so the user can't answer without the page, and the
     * reload layout is shown.
     */
    public final void showErrorLayout() {
        disagreeText.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Loading state: the buttons and the error layout are all hidden, and progress is left to
     * onProgressChanged.
     */
    public final void hideAllViews() {
        disagreeText.setVisibility(View.GONE);
        agreeText.setVisibility(View.GONE);
        errorLayout.setVisibility(View.GONE);
    }
}
