package com.raltarel.civetphone.app.fragment.main;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.collection.ArrayMap;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.tencent.smtt.sdk.WebView;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.message.AdvertisementMsg;
import app.model2.FaceRecognitionInfo;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.http.util.EncodingUtils;
import tracking.ClickTracer;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.DesUtil;
import util.StringUtil;
import app.util.UrlUtil;

/**
 * WebView Fragment。
 */
public class MainWebViewFragment extends MainBaseFragment {
    public Button actionButton;
    public ImageButton closeButton;
    public TextView closeTextView;
    public TextView amountView;
    public TextView hintView;
    public String lastUrl;
    public Button cancelButton;
    public Dialog keyboardDialog;
    public TextView headerTextView;
    public TextView titleTextView;
    public int dateYear;
    public int dateMonth;
    public int dateDay;
    public PopupMenu popupMenu;
    public View rootView;
    public FaceRecognitionInfo cacheHelper;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public ImageButton backButton3;
    public AdvertisementMsg advBean;
    public Context context;
    public DialogHelper cacheCleaner;
    public Button collectButton;
    public Button closeButton2;
    public String baseUrl3 = "";
    public String oauthPath = "Open/oauth";
    public String cameraPath = "";
    public String cachedUrl = "";
    public String eventType = "";
    public String cookie = "";
    public Button[] menuButtons = new Button[10];// 数字键盘的0-9
    public TextView[] digitViews = new TextView[6];// 六位数字视图
    public String[] digitLabels = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};// 实际标识
    public String cacheDir = "";
    public boolean isCameraMode = false;
    public boolean isRequestingLocation = false;
    /**
     * 标志是否首次加载
     */
    public boolean firstLoad = true;
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            getHttpClient(MainWebViewFragment.this).dismiss();
        }
    };
    public String pendingTitle = "";
    public String downloadPath;
    public Handler groupHandler;
    public Handler dialogHandler;
    public Handler faceHandler;

    /**
     * 初始化支付键盘弹窗
     *
     * @param inputType 1-支付密码键盘，其它-金额键盘
     */
    public void initKeyboardDialog(int inputType) {
        keyboardDialog.setCanceledOnTouchOutside(true);
        if (inputType == 1) {
            keyboardDialog.setContentView(R.layout.pay_pw);
            menuButtons[0] = (Button) keyboardDialog.findViewById(R.id.button_1);
            menuButtons[1] = (Button) keyboardDialog.findViewById(R.id.button_2);
            menuButtons[2] = (Button) keyboardDialog.findViewById(R.id.button_3);
            menuButtons[3] = (Button) keyboardDialog.findViewById(R.id.button_4);
            menuButtons[4] = (Button) keyboardDialog.findViewById(R.id.button_5);
            menuButtons[5] = (Button) keyboardDialog.findViewById(R.id.button_6);
            menuButtons[6] = (Button) keyboardDialog.findViewById(R.id.button_7);
            menuButtons[7] = (Button) keyboardDialog.findViewById(R.id.button_8);
            menuButtons[8] = (Button) keyboardDialog.findViewById(R.id.button_9);
            menuButtons[9] = (Button) keyboardDialog.findViewById(R.id.button_0);
            collectButton = (Button) keyboardDialog.findViewById(R.id.button_remove);
            closeButton2 = (Button) keyboardDialog.findViewById(R.id.button_ok);
            closeButton = (ImageButton) keyboardDialog.findViewById(R.id.button_delete);
            cancelButton = (Button) keyboardDialog.findViewById(R.id.forget_password);
            digitViews[0] = (TextView) keyboardDialog.findViewById(R.id.editText_1);
            digitViews[1] = (TextView) keyboardDialog.findViewById(R.id.editText_2);
            digitViews[2] = (TextView) keyboardDialog.findViewById(R.id.editText_3);
            digitViews[3] = (TextView) keyboardDialog.findViewById(R.id.editText_4);
            digitViews[4] = (TextView) keyboardDialog.findViewById(R.id.editText_5);
            digitViews[5] = (TextView) keyboardDialog.findViewById(R.id.editText_6);
            closeTextView = (TextView) keyboardDialog.findViewById(R.id.textView_close);
            hintView = (TextView) keyboardDialog.findViewById(R.id.textView_money);
        } else {
            keyboardDialog.setContentView(R.layout.pay_money);
            menuButtons[0] = (Button) keyboardDialog.findViewById(R.id.button_1);
            menuButtons[1] = (Button) keyboardDialog.findViewById(R.id.button_2);
            menuButtons[2] = (Button) keyboardDialog.findViewById(R.id.button_3);
            menuButtons[3] = (Button) keyboardDialog.findViewById(R.id.button_4);
            menuButtons[4] = (Button) keyboardDialog.findViewById(R.id.button_5);
            menuButtons[5] = (Button) keyboardDialog.findViewById(R.id.button_6);
            menuButtons[6] = (Button) keyboardDialog.findViewById(R.id.button_7);
            menuButtons[7] = (Button) keyboardDialog.findViewById(R.id.button_8);
            menuButtons[8] = (Button) keyboardDialog.findViewById(R.id.button_9);
            menuButtons[9] = (Button) keyboardDialog.findViewById(R.id.button_0);
            collectButton = (Button) keyboardDialog.findViewById(R.id.button_remove);
            closeButton2 = (Button) keyboardDialog.findViewById(R.id.button_ok);
            actionButton = (Button) keyboardDialog.findViewById(R.id.button_dot);
            closeButton = (ImageButton) keyboardDialog.findViewById(R.id.button_delete);
            closeTextView = (TextView) keyboardDialog.findViewById(R.id.textView_close);
            hintView = (TextView) keyboardDialog.findViewById(R.id.textView_price);
            amountView = (TextView) keyboardDialog.findViewById(R.id.textView_money);
        }
        // 弹窗显示在底部
        Window window = keyboardDialog.getWindow();
        WindowManager.LayoutParams params = keyboardDialog.getWindow().getAttributes();
        params.gravity = Gravity.BOTTOM;
        window.setAttributes(params);
        keyboardDialog.show();
        getActivity().getWindowManager().getDefaultDisplay();
        // 宽度铺满屏幕
        WindowManager.LayoutParams fullWidthParams = keyboardDialog.getWindow().getAttributes();
        fullWidthParams.width = context.getResources().getDisplayMetrics().widthPixels;
        keyboardDialog.getWindow().setAttributes(fullWidthParams);
    }

    public void exitToHome() {
        getActivity().finish();
        Intent back = new Intent(Intent.ACTION_MAIN);
        back.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        back.addCategory(Intent.CATEGORY_HOME);
        startActivity(back);
    }

    public void setupKeyboard(int inputType, String price, boolean isScnum) {
        Integer[] numbers = new Integer[10];
        for (int i = 0 ; i < 10; i++) {
            numbers[i] = i ;
        }
        List<Integer> list = Arrays.asList(numbers);
        Collections.shuffle(list);//利用Collections工具类中是shuffle方法
        if (isScnum) {
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setText(new String(String.valueOf(numbers[i])));
            }
        } else {
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setText(digitLabels[i]);
            }
        }
        if (inputType == 1) {
            // 数字键
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setOnClickListener(digitListener);
            }
            // 删除键
            closeButton.setOnClickListener(digitListener);
            hintView.setText(price);// 提示信息
            cancelButton.setOnClickListener(forgotPwdListener);// 忘记密码
        } else if (inputType == 2) {
            // 数字键
            for (int i = 0; i < 10; i++) {
                menuButtons[i].setOnClickListener(deleteListener);
            }
            actionButton.setOnClickListener(deleteListener);// 点击输入点
            closeButton.setOnClickListener(deleteListener);// 删除
            hintView.setText(price);// 提示信息
        }
    }

    public final void sendDismissBroadcast() {
        Intent intent = new Intent("DISMISS_DIALOG");
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * 绑定点击事件
     *
     * @param payType 支付类型：1-支付密码键盘，其它-免密支付金额
     */
    public void bindPayButtons(final int payType) {
        closeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        collectButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        if (payType == 1) {
            closeButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        if ("".equals(getPwdDigitViews(MainWebViewFragment.this)[5].getText().toString())) {
                            ToastUtil.show(getAppContext(MainWebViewFragment.this).getResources().getString(R.string.pay_error));
                            clearPinInput();
                        } else {
                            final String tempWord = getPwdDigitViews(MainWebViewFragment.this)[0].getText().toString() + getPwdDigitViews(MainWebViewFragment.this)[1].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[2].getText().toString() + getPwdDigitViews(MainWebViewFragment.this)[3].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[4].getText().toString() + getPwdDigitViews
                                    (MainWebViewFragment.this)[5].getText().toString();
                            ToastUtil.show(getAppContext(MainWebViewFragment.this).getResources().getString(R.string.pay_start));
                            final String key = DesUtil.encryptPayString(tempWord);// 加密密码
                            Logger.log(3, "kim-----selranoPay-----keykey----->");
                            webView.post(new Runnable() {
                                public void run() {
                                    webView.loadUrl("javascript:pay2Keyboard_feedback('" + key + "')");
                                    if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                                        getKeyboardDialog(MainWebViewFragment.this).dismiss();
                                    }
                                }
                            });
                        }
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        } else {//免密代付没有支付密码键盘
            closeButton2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        final String message = getAmountView(MainWebViewFragment.this).getText().toString();
                        webView.post(new Runnable() {
                            public void run() {
                                webView.loadUrl("javascript:payAuth('" + message + "')");
                                if (getKeyboardDialog(MainWebViewFragment.this) != null) {
                                    getKeyboardDialog(MainWebViewFragment.this).dismiss();
                                }
                            }
                        });
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        }
    }

    public void finishWithResult() {
        Intent intent = getActivity().getIntent();
        if (null != intent.getExtras() && (intent.getExtras().getInt("requestCode") == 20787)) {//requestCode 用来判断该页面的情况
            Intent resultIntent = new Intent();
            resultIntent.putExtra("Refresh", true);
            getActivity().setResult(20787, resultIntent);
        }
        getActivity().finish();
    }

    public void setOrientation(int orientationCode) {/** 制定横屏还是竖屏  */
        if (orientationCode == 1) {// 横屏
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            }
        } else if (orientationCode == 0) {// 竖屏
            if (getActivity().getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT) {
                getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            }
        } else if (orientationCode == 2) {// 跟随用户设置
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
        }
    }

    public void resetState() {
        startCollectUpdate(0);
    }

    public void updatePageTitle(String title) {//更新页面的title
        if (!isCameraMode) {
            cameraPath = title;
            if (StringUtil.isBlank(title)) {// 1.服务号的标题为空，显示服务号的名称
                if (advBean != null && StringUtil.isBlank(advBean.getTitle())) {
                    advBean.setTitle(Uri.parse(baseUrl3).getHost());
                }
            } else {
                if ((advBean != null) && (TextUtils.isEmpty(advBean.getTitle()))) {
                    String bundleTitle = title;
                    if (title.startsWith(Uri.parse(baseUrl3).getHost())) { // 3.是否是服务号域名主机打头的
                        bundleTitle = Uri.parse(baseUrl3).getHost();
                    }
                    advBean.setTitle(bundleTitle);
                }
            }
            titleTextView.setText(StringEscapeUtils.unescapeHtml(cameraPath));
        }
    }

    public void createTempGroupChat(Message msg) {
        Logger.log(3, "ann    WebViewActivity    createTempGroupChat   start ");
        Bundle bundle = msg.getData();
        String peoples = bundle.getString("peoples");
        String requestNum = bundle.getString("requestNum");
        String messageFromWbeView = bundle.getString("messageFromWbeView");
        String temRequestNum = "";
        if (!TextUtils.isEmpty(requestNum)) {
            temRequestNum = requestNum;
        }
        String publicSrvId = bundle.getString("publicId");
        String notify = bundle.getString("notify");
        int limit = bundle.getInt("limit", -1);

        String[] peoplesArr = peoples.split(",");
        if ((peoplesArr != null) && (peoplesArr.length > 0)) {// 大于0个人时
            if (peoplesArr.length > (limit - 1)) {
                ToastUtil.show(String.format(getResources().getString(R.string.web_groupchat_limit), limit));
            } else {
                ArrayList<String> peopleList = new ArrayList<String>();
                ArrayMap<String, Boolean> map = new ArrayMap<String, Boolean>();
                for (int i = 0; i < peoplesArr.length; i++) {
                    Logger.log(3,
                            "ann===createTempGroupChat===peoplesArr===" + i + "====" + peoplesArr[i]);
                    map.put(StringUtil.addDomain(peoplesArr[i], SelranoUtil.getLoginConfig(AppContext
                            .getAppContext()).getDomain()), false);
                }
                peopleList.addAll(map.keySet());
                uploadFiles(peopleList, requestNum, temRequestNum, messageFromWbeView, publicSrvId, notify, limit);
            }
        }
    }

    public final void saveBase64File(String filename, String base64Text) { //将Base64内容解码后保存到civetmail目录下
        Logger.log(3, "bob---filepath-->" + filename);
        cacheDir = context.getFilesDir().getAbsolutePath() + File.separator + "civetmail";
        filename = cacheDir + File.separator + filename;
        File f = new File(filename);
        try {
            String basePath = new File(cacheDir).getCanonicalPath() + File.separator;
            if (!f.getCanonicalPath().startsWith(basePath)) {
                Logger.log(3, "bob----invalid file path-->" + filename);
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            return;
        }
        File parentFile = f.getParentFile();
        if (!parentFile.exists()) {
            parentFile.mkdirs();
        }
        if (!f.exists()) {
            try {
                f.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        byte[] inputByte = Base64.decode(base64Text, Base64.DEFAULT);
        try {
            FileOutputStream op = new FileOutputStream(f, false);
            op.write(inputByte);
            op.flush();
            op.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            Logger.log(3, "bob----decode exception-->" + e.toString());
        } catch (IOException e) {
            e.printStackTrace();
            Logger.log(3, "bob----decode exception-->" + e.toString());
        }
    }

    public void showDatePicker(String dateText) {
        Date date = DateUtil.parseDateWithPattern(dateText, "yyyy-MM-dd");
        if (date != null) {
            Calendar calendar = Calendar.getInstance();
            calendar.setTime(date);
            dateYear = calendar.get(Calendar.YEAR);
            dateMonth = calendar.get(Calendar.MONTH);
            dateDay = calendar.get(Calendar.DAY_OF_MONTH);
            new DatePickerDialog(getActivity(), dateSetListener, dateYear, dateMonth, dateDay).show();
        }
    }

    public void clearDirectory(File folder) {
        if (null != folder && folder.exists() && folder.isDirectory()) {
            File[] files = folder.listFiles();
            for (File file : files) {
                file.delete();
            }
        }
    }

    public final void showLinkError(String strUrl) {
        errorLayout.setVisibility(View.VISIBLE);
        backButton3.setVisibility(View.GONE);
        boolean bInner = false;
        if (strUrl != null) {
            try {
                URL url = new URL(strUrl);
                bInner = UrlUtil.isInnerHost(url.getHost());
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
        }
        if (bInner) {
            ImageView image = (ImageView) rootView.findViewById(R.id.web_image);
            image.setImageResource(R.drawable.inner_link_error);
            TextView textView = (TextView) rootView.findViewById(R.id.web_text);
            textView.setText(R.string.link_failed_inner_link);
        } else {
            ImageView image = (ImageView) rootView.findViewById(R.id.web_image);
            image.setImageResource(R.drawable.unlink_empty);
            TextView textView = (TextView) rootView.findViewById(R.id.web_text);
            textView.setText(R.string.link_failed);
        }
    }

    public void clearPinInput() {
        // 清除已输入数字
        for (int i = 5; i >= 0; i--) {
            digitViews[i].setText("");
        }
    }

    public void openUriExternally(Uri uri) {
        final Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(uri);
        final PackageManager pm = getActivity().getPackageManager();

        if (intent.resolveActivity(pm) != null) {
            startActivity(intent);
        }
    }

    public void dismissLoading() {
        if (cacheCleaner != null) {
            cacheCleaner.dismiss();
        }
    }

    public void updateMenuItems(String strMenu) {
        if (strMenu.contains("setFont")) {
            popupMenu.getMenu().getItem(3).setVisible(true);
        }
        if (strMenu.contains("copyUrl")) {
            popupMenu.getMenu().getItem(4).setVisible(true);
        }
        if (strMenu.contains("openWithBrowser")) {
            popupMenu.getMenu().getItem(5).setVisible(true);
        }
        if (strMenu.contains("appMessage")) {
            popupMenu.getMenu().getItem(0).setVisible(true);
        }
        if (strMenu.contains("timeline")) {
            popupMenu.getMenu().getItem(1).setVisible(true);
        }
        if (strMenu.contains("collect")) {
            popupMenu.getMenu().getItem(2).setVisible(true);
        }
    }

    public final void loadPage(WebView webView, String url) {
        // 去掉服务器地址末尾的一个字符，并统一换成http
        String tempServerHosthttp = AppConstant.apiBaseUrl.toLowerCase()
                .substring(0, AppConstant.apiBaseUrl.length() - 1).replace("https", "http");
        String tempServerHostHttps = tempServerHosthttp.replace("https", "http").replace("http", "https");// 统一换成https
        Logger.log(3, "do====tempServerHosthttp===" + tempServerHosthttp);
        Logger.log(3, "do====tempServerHostHttps===" + tempServerHostHttps);
        if ((!url.startsWith(tempServerHosthttp) && !url.startsWith(tempServerHostHttps))
                || !url.contains(oauthPath)) {
            String random = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo().toLowerCase() + "*SIGNATURE_SALT";
            String sidMD5 = StringUtil.hash(random);
            String postData = "selranoNo=" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo() + "&Signature=V0." + sidMD5 + "&PublicSrv=" + cookie + "&EventType=" + eventType + "";
            Logger.log(3, "do====WebViewActivity=postData ==");
            Logger.log(3, "bob  URL ::: url aaaaaaaaaa+++> " + url);
            if (cachedUrl != null && !"".equals(cachedUrl)) {
                if (cachedUrl.equals("selrano_news") && url.contains("src/selrano/assets" + "/newshtml/Index.htm")) {
                    url = url + "?empno=" + SelranoUtil.getLoginConfig(getActivity()).getSelranoNo() + "&lang=" + SelranoUtil.getLanguageCode(context);
                }
            }
            if (url.toLowerCase().startsWith("http") && !url.contains("#CachePage") && firstLoad) {
                try {
                    url = URLEncoder.encode(url, "utf-8");
                } catch (UnsupportedEncodingException e) {
                }
                url = AppConstant.apiBaseUrl + oauthPath + "/Ad/To?Url=" + url;
                firstLoad = false;
                Logger.log(3, "bob   last url-------bbbbbbbbbbb-->"+ url);
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
            } else {
                Logger.log(3, "bob   last url-------ccccccccccc-->"+ url);
                webView.loadUrl(url);
            }
        } else {
            String random = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo().toLowerCase() + "*SIGNATURE_SALT";
            String sidMD5 = StringUtil.hash(random);
            String postData = "selranoNo=" + SelranoUtil.getLoginConfig(AppContext.getAppContext()).getSelranoNo() + "&Signature=V0." + sidMD5 + "&PublicSrv=" + cookie + "&EventType=" + eventType + "";
            if (url.toLowerCase().indexOf("getlocation=true") > -1
                    && url.toLowerCase().indexOf("getface=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(true, true)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    requestLocationThenPost(url, postData);
                }

            } else if (url.toLowerCase().indexOf("getlocation=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setFaceCode(100);
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(true, false)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    requestLocationThenPost(url, postData);
                }
            } else if (url.toLowerCase().indexOf("getface=true") > -1) {
                cacheHelper = new FaceRecognitionInfo();
                cacheHelper.setFaceCode(100);
                cacheHelper.setUuid(SelranoUtil.getLoginConfig(getContext()).getSelranoNo() + UUID.randomUUID().toString());
                if (checkLocationAndCameraPermissions(false, true)) {
                    showProgressDialog(getResources().getString(
                            R.string.loading_data_prompt));
                    checkFaceDataAndStart(url, postData);
                }

            } else {
                webView.postUrl(url, EncodingUtils.getBytes(postData, "BASE64"));
                Logger.log(3, "bob ::: URL +++> " + url);
            }
        }
    }

    public void showProgressBar(){
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isRequestingLocation(MainWebViewFragment.this)){
                    getBackButton(MainWebViewFragment.this).setVisibility(View.VISIBLE);
                }
            }
        });
    }
}
