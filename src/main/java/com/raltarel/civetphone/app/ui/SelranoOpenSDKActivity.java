/*
 * Handles an authorization request sent by another app through an open-SDK intent. It reads the
 * caller's apk id, app id and signature from the intent, then on a worker thread signs the request
 * and asks the server for an authorization code and app details. Results reach the UI thread
 * through the Handler: error status codes map to error texts, while 1559 carries the app data,
 * fills in the name, icon and consent text, and enables the accept button. Accepting hands the
 * code back by opening either uni_link (type 2) or "<appid>://?code=<code>", then finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

import api.ForwardMessageBean;

import logging.Logger;

import org.json.JSONException;
import org.json.JSONObject;

import app.api.DefaultResultListener;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageLoader;
import util.ToastHelper;

import trace.ClickTracer;

public class SelranoOpenSDKActivity extends BaseActivity {
    public Intent intent;
    public String apkId = "";
    public String apkSign = "";
    public String apkType = "Android";
    public String appId = "";
    public String language = "";
    public String requestTime = "";
    public String authCode = "";
    public String signature = "";
    public String action = "";
    /**
     * Appended last as "key" in both signed strings below.
     */
    public String sdkKey = ConfigProperty.getSDKKey(AppContext.ConfigEnvType);
    public String scope = "snsapi_userinfo";
    /**
     * This value is read again in onCreate before any signing uses it.
     */
    public String selranoNo = getLoginConfig().getSelranoNo();

    public TextView appNameView, appContentsView;
    public Button acceptButton;
    public ImageView appIconView;
    /**
     * Defaults to 1; only a server type of 2 selects uni_link when accepting.
     */
    public int uniLinkType = 1;
    public String uniLink = "";


    /**
     * The no-argument Handler binds to the thread that constructs the activity, which is the main
     * thread. That lets handleMessage touch views with messages posted from fetchAppInfo's worker
     * thread.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                // -1 is sent when there is no network connection.
                case -1:
                    ToastUtil.showNotice(context.getResources().getString(R.string.no_network_connect));
                    break;
                case 400:
                    appNameView.setText(getString(R.string.auth_error));
                    appContentsView.setText(getString(R.string.auth_lose_param_error));
                    break;
                case 500:
                    appNameView.setText(getString(R.string.auth_error));
                    appContentsView.setText(getString(R.string.auth_sign_error));
                    break;
                case 404:
                    appNameView.setText(getString(R.string.auth_error));
                    appContentsView.setText(getString(R.string.auth_get_app_info_error));
                    break;
                case 401:
                    appNameView.setText(getString(R.string.auth_error));
                    appContentsView.setText(getString(R.string.auth_error));
                    break;
                // 1559 is the what used by fetchAppInfo for a 200 response, with the response's
                // data object in obj.
                case 1559:
                    JSONObject data = (JSONObject) msg.obj;
                    Logger.log(Log.DEBUG, "devtag----handleMessage--data----" + data);
                    try {
                        appNameView.setText(data.getString("name"));
                        authCode = data.getString("code");
                        if (data.has("type")) {
                            uniLinkType = data.getInt("type");
                        }

                        // When both uni_link and a code are present, the code is appended as a
                        // query; for example, uni_link "cb" with code "abc" becomes "cb?code=abc".
                        if (data.has("uni_link")) {
                            uniLink = data.getString("uni_link");
                            if (StringUtil.hasValue(authCode)) {
                                uniLink += "?code=";
                                uniLink += authCode;
                            }
                        }
                        //获取图标
                        RequestOptions options = new RequestOptions()
                                .diskCacheStrategy(DiskCacheStrategy.ALL);
                        Glide.with(context)
                                .asBitmap()
                                .load(ImageLoader.buildHeaderUrl(data.getString("icon_108")))
                                .apply(options.placeholder(R.drawable.ic_launcher))
                                .into(appIconView);
                        //获取内容
                        if (data.has("auth_contents")) {
                            // Shows the first consent entry, plus the second on a new line when
                            // there is more than one; later entries are not shown.
                            appContentsView.setText(data.getJSONArray("auth_contents").get(0).
                                    toString() + (data.getJSONArray("auth_contents").length() > 1
                                    ? "\n" + data.getJSONArray("auth_contents").get(1).toString() : ""));
                        } else {
                            appContentsView.setVisibility(View.GONE);
                        }
                        // Reached only when every field above parsed; a JSONException leaves the
                        // button disabled.
                        acceptButton.setEnabled(true);
                    } catch (JSONException e) {
                        Logger.log(Log.DEBUG, "devtag----handleMessage--e.getMessage()----" + e.getMessage());
                        e.printStackTrace();
                    }
                    break;
                // Any other status code from the server shows the generic app-info error.
                default:
                    appNameView.setText(getString(R.string.auth_error));
                    appContentsView.setText(getString(R.string.auth_get_app_info_error));
                    break;
            }
        }
    };

    /**
     * Runs on the worker thread started in handleIntent. It recomputes the signature, this time
     * including civetno, as a "V1."-prefixed SHA-1 hex string, then calls requestCode. A null
     * result sends no message and leaves the screen as laid out. Code 200 posts 1559 with the
     * data, other codes are posted as the message what, and a parse failure posts 404.
     */
    private void fetchAppInfo(final ForwardMessageBean forwardMessageBean) {
        // This obtained Message is used only for the success case; the other outcomes send empty
        // messages.
        Message msg = Message.obtain();
        if (SystemUtil.isNetworkConnected(context)) {
            final String privateSign = StringUtil.sha1Hex(String.format("android_sign=%s&apk_id=%s&apk_type=%s&appid=%s&civetno=%s&lang=%s&scope=%s&time=%s&key=%s",
                    apkSign, apkId, apkType, appId, selranoNo, language, scope, requestTime, sdkKey));
            this.signature = "V1." + privateSign;
            DefaultResultListener resultListener = new DefaultResultListener(false);
            JSONObject getCodeResult = forwardMessageBean.requestCode(resultListener, requestTime, appId, apkType, apkId, scope, apkSign, language, signature, selranoNo, signature);
            if (getCodeResult != null) {
                try {
                    int code = getCodeResult.getInt("code");
                    Logger.log(Log.DEBUG, "devtag----getCodeResult---" + code);
                    if (code == 200) {
                        msg.what = 1559;
                        JSONObject data = getCodeResult.getJSONObject("data");
                        msg.obj = data;
                        handler.sendMessage(msg);
                    } else {
                        handler.sendEmptyMessage(code);
                    }
                } catch (JSONException e) {
                    Logger.log(Log.DEBUG, "devtag----e.getMessage()---" + e.getMessage());
                    e.printStackTrace();
                    handler.sendEmptyMessage(404);
                }
            }
        } else {
            handler.sendEmptyMessage(-1);
        }
    }

    public final void initView() {
        appNameView = findViewById(R.id.app_info_name);
        appContentsView = findViewById(R.id.app_info_contents);
        appIconView = findViewById(R.id.app_info_icon);
        acceptButton = findViewById(R.id.accept_btn);
        // Stays disabled until the handler has processed a 1559 message.
        acceptButton.setEnabled(false);
        acceptButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.beginClick(v);
                try {
                    // Accepting does nothing until a non-empty auth code has been received.
                    if (authCode != null) {
                        if (!authCode.equals("")) {
                            Logger.log(Log.DEBUG, "devtag----handleMessage--uni_link----" + uniLink);
                            //type为2时直接打开uni_link
                            if (uniLinkType == 2 && StringUtil.hasValue(uniLink)) {
                                Uri uri = Uri.parse(uniLink);
                                Intent uniIntent = new Intent(Intent.ACTION_VIEW, uri);
                                uniIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                try {
                                    //判断异常
                                    startActivity(uniIntent);
                                    SelranoOpenSDKActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    ToastHelper.showText(context, "没有匹配的APP，请下载安装", Toast.LENGTH_SHORT);
                                }
                            } else {
                                try {
                                    Intent intent = new Intent(Intent.ACTION_VIEW);
                                    String uriSchem = appId + "://?code=" + authCode;
                                    Uri uri = Uri.parse(uriSchem);
                                    intent.setData(uri);
                                    startActivity(intent);
                                    SelranoOpenSDKActivity.this.finish();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                } finally {
                    ClickTracer.endClick();
                }
            }
        });

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selrano_open_sdk);
        // Replaces the field initializer's value before handleIntent and fetchAppInfo sign with
        // it.
        this.selranoNo = SelranoUtil.getLoginConfig(this).getSelranoNo();
        // Although the fetch thread starts inside handleIntent, its handler messages are queued on
        // the main looper and handled only after onCreate returns, by which time initView has
        // found the views.
        handleIntent();
        initView();
    }

    /**
     * Stamps the request with local time as "yyyy-MM-dd HH:mm:ss". Parameters are read only for
     * the GET_APP_INFO action with extras present; any other action keeps the empty defaults and
     * still fetches.
     */
    public final void handleIntent() {
        this.intent = getIntent();
        this.action = intent.getAction();
        this.language = SelranoUtil.getLanguageType();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        requestTime = sdf.format(new Date());
        // A null action is mapped to "" because switching on a null String throws
        // NullPointerException.
        switch (action == null ? "" : action) {
            case "com.raltarel.xx.opensdk.GET_APP_INFO":
                if (intent.getExtras() != null) {
                    this.apkId = intent.getStringExtra("apk_id");
                    this.appId = intent.getStringExtra("appid");
                    this.apkSign = intent.getStringExtra("apk_sign");
                    // This signature omits civetno and is overwritten when fetchAppInfo signs
                    // again.
                    final String privateSign = StringUtil.sha1Hex(String.format("android_sign=%s&apk_id=%s&apk_type=%s&appid=%s&lang=%s&scope=%s&time=%s&key=%s",
                            this.apkSign, this.apkId, this.apkType, this.appId, this.language, this.scope, requestTime, sdkKey));
                    this.signature = "V1." + privateSign;
                }
                break;
        }
        final ForwardMessageBean forwardMessageBean = new ForwardMessageBean();
        // The network request runs off the main thread; its results return only through handler
        // messages.
        new Thread(() -> fetchAppInfo(forwardMessageBean)).start();
    }
}
