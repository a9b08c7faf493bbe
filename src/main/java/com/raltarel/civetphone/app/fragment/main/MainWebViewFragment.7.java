package com.raltarel.civetphone.app.fragment.main;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.WatermarkView;
import com.raltarel.view.widget.ToastUtil;
import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationRequest;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import store.ContactDao;
import app.store.VCardDao;
import app.store.FriendCircleDao;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.webbridge.SelranoFragmentJavascript;
import app.model2.FaceRecognitionInfo;
import app.model2.ChatRecord;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.file.CryptoUtil;
import app.util.FileCipher;
import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import logging.Logger;
import java.io.File;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainWebViewFragment extends MainBaseFragment {
    public PageHelper pageHelper;
    public Button actionButton;
    public SelranoFragmentJavascript dataSource;
    public String pageUrl;
    public String faceUrl;
    public TextView titleView;
    public FriendCircleDao friendCircleDao;
    public WatermarkView actionSheet;
    public LocationRequest locationRequest;
    public FusedLocationProviderClient fusedLocationClient;
    public String videoFilePath;
    public int dateMonth;
    public int dateDay;
    public int retryCount;
    public PopupMenu popupMenu;
    /** 包含webView的根View */
    public View rootView;
    public FaceRecognitionInfo cacheHelper;
    public String lastUrl;
    /** 加载网页过程中的进度条 */
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public MenuItem.OnMenuItemClickListener menuClickListener;
    public SeekBar seekBar;
    public DialogHelper cacheCleaner;
    public int loadCount = 0;
    public ChatRecord collectInfo = null;
    public String appCenterUrl2 = null;
    public List<String> fileNames = new ArrayList<>();
    public String cameraPath = "";
    public String fileUrl = null;
    public String originUrl = null;
    public Handler handler = null;
    public boolean isPaused = false;
    public Button[] menuButtons = new Button[10];
    public boolean hasLoaded = false;
    public String cacheDir = "";
    /** 请求时附带的Header */
    public Map<String, String> paramMap = new HashMap<>();
    public WebCallbackClient javascript = new WebCallbackClient();

    @SuppressLint("NewApi")
    public void initWebView() {
        webView = (SelranoWebView) rootView.findViewById(R.id.webView);
        webView.setWebViewCallbackClient(javascript);
        if (webView.getX5WebViewExtension() != null) {
            webView.getX5WebViewExtension().setWebViewClientExtension(webExtension);
        }
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        webView.setHorizontalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);// 声明WebView支持JavaScript脚本
        // 支持屏幕缩放
        webView.getSettings().setSupportZoom(true);
        webView.getSettings().setBuiltInZoomControls(true);// 告诉WebView提供缩放控件
        // 隐藏原生的缩放控件
        webView.getSettings().setDisplayZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setDatabaseEnabled(true);

        webView.getSettings().setAppCacheEnabled(true);// 开启H5(APPCache)缓存功能
        webView.getSettings().setAppCacheMaxSize(8388608L);// 缓存上限8MB
        webView.getSettings().setAllowContentAccess(true); // 是否可访问Content Provider的资源
        webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webView.getSettings().setUserAgentString(
                webView.getSettings().getUserAgentString() + AppConstant.rootFolderName);
        webView.getSettings().setAppCachePath(getActivity().getApplicationContext().getCacheDir().getAbsolutePath());// 缓存的访问路径
        webView.getSettings().setAllowFileAccess(false);// 不允许访问文件
        webView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // 混合内容使用兼容模式
            webView.getSettings().setMixedContentMode(2);
        }
        webView.getSettings().setAppCachePath(AppContext.getAppContext().getCacheDir().getAbsolutePath());
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        //适应屏幕
        webView.getSettings().setUseWideViewPort(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        // 允许网页中的媒体无需用户手势即可播放
        webView.getSettings().setMediaPlaybackRequiresUserGesture(false);

        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);

        webView.setWebChromeClient(new WebChromeClient() {


            @Override
            public void onExceededDatabaseQuota(String url,
                                                String databaseIdentifier, long currentQuota, long estimatedSize,
                                                long totalUsedQuota, com.tencent.smtt.sdk.WebStorage.QuotaUpdater quotaUpdater) {
                //扩容至原来的2倍
                quotaUpdater.updateQuota(estimatedSize * 2);
            }



            @Override
            public boolean onJsAlert(WebView paramWebView, String paramString1, String paramString2, JsResult result) {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(paramString2)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false).create().show();
                return true;
            }

            @Override
            public boolean onJsConfirm(WebView paramWebView, String paramString1, String paramString2, JsResult result) {
                new AlertDialog.Builder(getActivity()).setTitle("").setMessage(paramString2)
                        .setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.confirm();
                            }
                        })
                        .setCancelable(false)
                        .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                result.cancel();
                            }
                        }).create().show();
                return true;
            }

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    if (progressBar.getVisibility() == View.GONE) {
                        /*特殊判断，如果来源于新闻页面，则不显示progressBar*/
                        if (MainWebViewFragment.getTypedPassword(MainWebViewFragment.this) != null
                                && !"".equals(MainWebViewFragment.getTypedPassword(MainWebViewFragment.this))
                                && MainWebViewFragment.getTypedPassword(MainWebViewFragment.this).equals("selrano_news")) {
                            progressBar.setVisibility(View.GONE);
                        } else {
                            progressBar.setVisibility(View.VISIBLE);
                        }
                    }
                    progressBar.setProgress(newProgress);
                }
                Logger.log(3, "dev1=========MainWebviewFragment=====onProgressChanged=======progress=====" + newProgress);
                super.onProgressChanged(view, newProgress);

                onDataReady();
            }

            @Override
            public void onReceivedTitle(WebView view, String title) {
                super.onReceivedTitle(view, title);
                MainWebViewFragment.setPhotoPath(MainWebViewFragment.this, title);
            }

            @Override
            public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
                MainWebViewFragment.startFileChooser(MainWebViewFragment.this, uploadMsg);
            }

            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback, com.tencent.smtt.sdk.WebChromeClient.FileChooserParams params) {
                MainWebViewFragment.startMultiFileChooser(MainWebViewFragment.this, callback);
                return true;
            }
        });
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public void onPageFinished(WebView view, String url) {
                Logger.log(3, "dev1=====================onPageFinished=url>>" + url);
                if (!MainWebViewFragment.isLoading(MainWebViewFragment.this)
                        && MainWebViewFragment.isPayEnabled(MainWebViewFragment.this)) {
                    MainWebViewFragment.dispatchRefresh(MainWebViewFragment.this);
                    MainWebViewFragment.setPayEnabled(MainWebViewFragment.this, false);
                }
                if(getActivity().getIntent().getBooleanExtra("isShortcut",false)){
                    webView.clearHistory();
                }
                if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                        && (url.equals(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getLink()))) {
                    if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle() == null)
                            || (MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle().equals("")))
                        MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setTitle(view.getTitle());
                } else {

                    MainWebViewFragment.setFileChooser(MainWebViewFragment.this, null);
                    MainWebViewFragment.setBaseUrl(MainWebViewFragment.this, null);

                    MainWebViewFragment.setFileChooser(MainWebViewFragment.this,
                            new AdvertisementMsg(BaseMsg.MsgType.advertisement));
                    MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setTitle(view.getTitle());
                    MainWebViewFragment.getFileChooser(MainWebViewFragment.this).setLink(url);

                }
                view.loadUrl("javascript:civetmobile.getLinkAdvMsgBean(msg_title, msg_desc, msg_cdn_url, msg_link);");
                if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                        && (!TextUtils.isEmpty(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle()))) {
                    if ((MainWebViewFragment.getFileChooser(MainWebViewFragment.this) != null)
                            && (!TextUtils.isEmpty(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle())))
                        updatePageTitle(MainWebViewFragment.getFileChooser(MainWebViewFragment.this).getTitle());
                } else {
                    updatePageTitle(view.getTitle());
                }
                if (MainWebViewFragment.isMiui() && (!TextUtils.isEmpty(view.getTitle())))
                    updatePageTitle(view.getTitle());
                //当加载完网页后开启 返回按钮
                MainWebViewFragment.getBackButton(MainWebViewFragment.this).setEnabled(true);

                clearWebHistory();

                onPageReady();

                super.onPageFinished(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String paramString,
                                      Bitmap favicon) {
                Logger.log(3, "dev1=====================onPageStarted=url>>" + paramString);
                MainWebViewFragment.setFileName(MainWebViewFragment.this, paramString);
                if (!MainWebViewFragment.getPaused(MainWebViewFragment.this))
                    MainWebViewFragment.setPaused(MainWebViewFragment.this, false);
                // 为指定页面注入员工信息
                if (paramString.contains("//app.portal.example") || paramString.startsWith("file:///android_asset/ZSFHtml")) {
                    String account = SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount();
                    VCardInfo vCardInfo = VCardDao.getInstance(AppContext.getAppContext()).getVCardInfo(StringUtil.addDefaultDomain(account));
                    if (vCardInfo != null) {
                        String employeeno = vCardInfo.getCountry();
                        try {
                            PackageInfo pInfo = getActivity().getPackageManager().getPackageInfo(getActivity().getPackageName(), 0);
                            String version = pInfo.versionName;
                            view.evaluateJavascript("var selrano_emp_no='" + CryptoUtil.encrypt(account,
                                    ConfigProperty.getSelranoZSFDes(AppContext.ConfigEnvType)) + "';" +
                                    "var selrano_version='" + version + "';" +
                                    "var encryptKey='" + ConfigProperty.getSelranoZSFEncryptKey(AppContext.ConfigEnvType) + "';" +
                                    "var selrano_emp_country='" + employeeno + "';", null);
                            Logger.log(3, "dev1=========MainWebviewFragment=====onPageStarted====zsf===evaluateJavascript>>");
                        } catch (Exception e) {
                        }
                    }
                }
                MainWebViewFragment.getBackButton(MainWebViewFragment.this).setEnabled(false);
                onJsCallback(paramString);
            }

            @Override
            public void onReceivedError(WebView vh, int errorCode, String description, String failingUrl) {
                Logger.log(3, "do"+ "====WebViewActivity.failingUrl===" + failingUrl);
                MainWebViewFragment.setPaying(MainWebViewFragment.this, true);
                MainWebViewFragment.notifyJs(MainWebViewFragment.this, failingUrl);
                MainWebViewFragment.setPaused(MainWebViewFragment.this, true);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
                // 证书无效时不继续加载
                handler.cancel();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Logger.log(3, "dev2===WebViewActivity===shouldOverrideUrlLoading=url>> " + url);
                if (url.startsWith("https://wx.tenpay.com/cgi-bin/mmpayweb-bin/checkmweb?")) {
                    view.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
                    view.getSettings().setDefaultTextEncodingName("UTF-8");
                    view.loadUrl(url, paramMap);
                    return true;
                }

                if (url.startsWith("tel://")) {
                    if (SystemUtil.isNetworkConnected(MainWebViewFragment.getAppContext(MainWebViewFragment.this))) {
                        if (SelranoUtil.isJapanUser()) {
                            ToastUtil.show(getString(R.string.function_not_open));
                        } else {
                            MainWebViewFragment.setPendingAction(MainWebViewFragment.this, url.replace("tel://", ""));
                            String sJID = StringUtil.addDomain(SelranoUtil.getLoginConfig
                                            (AppContext.getAppContext()).getAccount(),
                                    SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDomain());
                            ContactDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).getContactsByJid(sJID);
                            Intent callIntent = new Intent();
                            callIntent.setClass(MainWebViewFragment.getAppContext(MainWebViewFragment.this),
                                    ContacterForCallActivityCopy.class);
                            callIntent.putExtra("response", "createphonemetting");
                            callIntent.putExtra("customerphone",
                                    MainWebViewFragment.getPendingAction(MainWebViewFragment.this));
                            startActivity(callIntent);
                        }
                    } else {
                        ToastUtil.show(MainWebViewFragment.getAppContext(MainWebViewFragment.this)
                                .getResources().getString(R.string.connect_network));
                    }

                } else if (url.startsWith("tel:") || url.startsWith("sms:")
                        || url.startsWith("smsto:") || url.startsWith("mms:")
                        || url.startsWith("mmsto:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(url));
                    startActivity(intent);
                    view.reload();
                } else if (url.startsWith("geo://")) {
                    openUriExternally(Uri.parse(url));
                } else if (url.startsWith("intent://")) {
                    try {
                        // 采用intent
                        Intent intent = Intent.parseUri(url,
                                Intent.URI_INTENT_SCHEME);
                        if (intent.getStringExtra("browser_fallback_url") != null) {      //当 APP 未安装时,进行其它操作（跳转到应用市场或 H5 地址等）
                            onNewsPageReady();
                            MainWebViewFragment.handlePageFinished(MainWebViewFragment.this, view,
                                    intent.getStringExtra("browser_fallback_url"));
                        } else {
                            getActivity().finish();
                        }
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("http://")
                        || url.toLowerCase().startsWith("https://")) {
                    Logger.log(3,"dev3===isFromAppCenter====="+MainWebViewFragment.isFileMode(MainWebViewFragment.this)+"======url==="+url);
                    if(    MainWebViewFragment.isFileMode(MainWebViewFragment.this)
                            && StringUtil.hasValue(MainWebViewFragment.getUrlHistory(MainWebViewFragment.this))
                            && !url.startsWith(MainWebViewFragment.getUrlHistory(MainWebViewFragment.this))){
                        Intent intent = new Intent();
                        intent.setClass(MainWebViewFragment.getAppContext(MainWebViewFragment.this), WebViewActivity.class);
                        intent.putExtra("url.key", url);
                        startActivity(intent);
                    }else{
                        onNewsPageReady();
                        MainWebViewFragment.handlePageFinished(MainWebViewFragment.this, view, url);
                    }
                    return true;
                } else if (Uri.parse(url).getScheme().equals("market")) {
                    try {
                        Intent intent = new Intent(
                                Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        ((Activity) view.getContext()).startActivity(intent);
                        getActivity().finish();
                        return true;
                    } catch (ActivityNotFoundException e) {
                        Uri uri = Uri.parse(url);
                        view.loadUrl("http://play.google.com/store/apps/"
                                + uri.getHost() + "?" + uri.getQuery());
                        return false;
                    }
                } else if (url.toLowerCase().startsWith("file://")) {
                    url = "file:///android_asset/"
                            + url.replace("file://", "");
                    //特殊判断，若是news页面，则标记为civet_news
                    if (url.equalsIgnoreCase("file:///android_asset/newshtml/Index.htm")) {
                        MainWebViewFragment.setTypedPassword(MainWebViewFragment.this, "selrano_news");
                    }
                    view.loadUrl(url);
                    return true;
                } else {
                    try {
                        Intent intent = new Intent("android.intent.action.VIEW",
                                Uri.parse(url));
                        view.getContext().startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                return true;
            }
        });

        webView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent,
                                        String contentDisposition, String mimetype, long contentLength) {
                boolean fileExist = false;
                if(url.contains("?")){
                    url = url.substring(0, url.lastIndexOf("?"));
                }
                String fileName = StringUtil.getLastPathSegmentIfValid(url);
                if (url.toLowerCase().endsWith(".pdf")||
                        url.toLowerCase().endsWith(".doc")||
                        url.toLowerCase().endsWith(".docx")||
                        url.toLowerCase().endsWith(".xls")||
                        url.toLowerCase().endsWith(".xlsx")||
                        url.toLowerCase().endsWith(".ppt")||
                        url.toLowerCase().endsWith(".pptx")){
                    String saveName = url.substring(url.lastIndexOf("/") + 1);
                    String name = url.substring(url.lastIndexOf(".")+ 1);
                    if(!url.contains(AppConstant.configF)) {
                        if(!url.contains(AppConstant.apiBaseUrl) ||
                                (fileName.contains("?=")||fileName.contains("&="))){
                            //由url生成文件名称，必要时再拼接上后缀名
                            saveName = CryptoUtil.toFileName(url);
                            if(!name.equals("")) {
                                //防止拼接串中含有后缀名 这里要判断一下
                                if (!saveName.contains(name)) {
                                    saveName = saveName + "." + name;
                                }
                            }
                        }
                    }
                    String filePath = AppConstant.externalFilesPath + File.separator + ".SELRANO"
                            + File.separator + "downloadfile" + File.separator + saveName;
                    File file = new File(FileCipher.stripEncryptedSuffix(filePath));
                    File fileSouce = new File(filePath);
                    if (fileSouce.exists() || file.exists())
                        fileExist = true;
                }
                if (fileExist) {//判断SD卡下是否有文件
                    openFileByFormat(url);
                } else {
                    final String finalUrl = url;
                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).showAlertDialog(
                            "",getResources().getString(R.string.is_download)+"\n\n"+ fileName + "\n",
                            MainWebViewFragment.getAppContext(MainWebViewFragment.this).getResources().getString(
                                    R.string.cancel),
                            MainWebViewFragment.getAppContext(MainWebViewFragment.this).getResources().getString(
                                    R.string.confirm),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).dismiss();
                                    if (finalUrl.toLowerCase().endsWith(".pdf")||
                                            finalUrl.toLowerCase().endsWith(".doc")||
                                            finalUrl.toLowerCase().endsWith(".docx")||
                                            finalUrl.toLowerCase().endsWith(".xls")||
                                            finalUrl.toLowerCase().endsWith(".xlsx")||
                                            finalUrl.toLowerCase().endsWith(".ppt")||
                                            finalUrl.toLowerCase().endsWith(".pptx")) {
                                        openFileByFormat(finalUrl);
                                    } else {
                                        DownloadManager.Request request = new DownloadManager.Request(
                                                Uri.parse(finalUrl));
                                        if (finalUrl.endsWith(".apk")) { // 如果下载的是.apk文件，则设置文件格式为Android格式
                                            request.setMimeType("application/vnd.android.package-archive");
                                        }
                                        request.allowScanningByMediaScanner();
                                        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                                        request.setDestinationInExternalPublicDir(
                                                Environment.DIRECTORY_DOWNLOADS,
                                                finalUrl.substring(finalUrl.lastIndexOf("/")));

                                        DownloadManager downloadManager = (DownloadManager) getActivity()
                                                .getSystemService(Context.DOWNLOAD_SERVICE);
                                        if (downloadManager != null)
                                            downloadManager.enqueue(request);
                                    }
                                }
                            }, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    MainWebViewFragment.getHttpClient(MainWebViewFragment.this).dismiss();
                                }
                            });
                }
            }

        });

        webView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                unregisterForContextMenu(webView);
                WebView.HitTestResult result = webView.getHitTestResult();
                if (result.getType() == WebView.HitTestResult.IMAGE_TYPE
                        || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) {
                    registerForContextMenu(webView);
                }
                return false;
            }
        });
        webView.addJavascriptInterface(dataSource, "civetmobile");
    }

    public void loadUrlWithReferer(WebView webView, String url)
    {
        try
        {
            URL u = new URL(url);
            paramMap.put("Referer", u.getProtocol() + "://" + u.getHost() + "/");
            loadUrlWithParams(webView, url);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
