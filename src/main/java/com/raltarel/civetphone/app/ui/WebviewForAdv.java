/*
 * Shows a web page whose URL comes from the "url.key" intent extra in a SelranoWebView, and on
 * close sends the user on to login or the main screen. Every http or https load goes through
 * postOrLoadUrl. Oauth URLs under apiBaseUrl get a signed form POST, the first other http URL is
 * wrapped in an Ad/To redirect and posted the same way, and later URLs load directly. A load error
 * sets hasError and shows webContainer; the reload button acts only then, and once the reloaded
 * page finishes, hideHandler hides the container 200 ms later.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.view.widget.SelranoWebView;
import com.tencent.smtt.sdk.DownloadListener;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import selrano.config.AppConstant;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import app.account.InitDataTask;

import org.apache.http.util.EncodingUtils;

import app.model2.PreferenceConfig;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.ImageLoader;

import logging.Logger;

import trace.ClickTracer;

/**
 * 广告入口请求
 */
public class WebviewForAdv extends BaseActivity {
	
	public SelranoWebView webView;  
	
	public ImageButton backButton;
	public LinearLayout emptyLayout;
	public ImageView emptyImage;
	public TextView topHint, bottomHint;
	public Context context;
	/**
	 * Set by onReceivedError and cleared by the reload button; while it is true, onPageFinished
	 * schedules no hide.
	 */
	public boolean hasError = false;
	/**
	 * Set only by the reload button, so only the page that finishes after a reload hides
	 * webContainer.
	 */
	public boolean reloading = false;
	public boolean errorShown=false;//是否显示错误界面
	
	public PreferenceConfig loginUser;
	/**
	 * Marks oauth URLs and is also used as a split pattern, which works literally because it
	 * contains no regex metacharacters.
	 */
	public String oauthPath="Open/oauth";
	public RelativeLayout navigationBar;
	public ProgressBar progressBar;
	public RelativeLayout webContainer;
	public Button reloadButton;
	/**
	 * Assigned in onCreate, and sendHideDelayed depends on it being non-null.
	 */
	public Handler hideHandler = null;
	public String url;
	
	/**
	 * 用于WebView初始化
	 */
	@SuppressLint("NewApi")
	public void initWV() {
		webView = (SelranoWebView) findViewById(R.id.webView);  
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setHorizontalScrollbarOverlay(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setSupportZoom(true);   
        webView.getSettings().setBuiltInZoomControls(true); // support zoom         
        webView.getSettings().setDisplayZoomControls(false);   
		webView.getSettings().setDomStorageEnabled(true);
		webView.getSettings().setDatabaseEnabled(true);
		webView.getSettings().setAppCacheEnabled(true);
		// 8 * 1024 * 1024 = 8,388,608 bytes of application cache.
		webView.getSettings().setAppCacheMaxSize(8 * 1024 * 1024);
		webView.getSettings().setAllowContentAccess(true);
        
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
		webView.getSettings().setUserAgentString(webView.getSettings().getUserAgentString() + AppConstant.rootFolderName);
		// File access stays on, but scripts loaded from file URLs may not read other files or
		// other origins.
		webView.getSettings().setAllowFileAccess(true);
		webView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		webView.getSettings().setAllowFileAccessFromFileURLs(false);
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ) {
			webView.getSettings().setMixedContentMode(2);
		}
		webView.getSettings().setCacheMode(1);
		webView.getSettings().setUseWideViewPort(true);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setMediaPlaybackRequiresUserGesture(false);
		webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webView.setWebChromeClient(new WebChromeClient() {

			@Override
			public void onExceededDatabaseQuota(String url, String databaseIdentifier, long currentQuota, long estimatedSize, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
				// Grants twice the estimate, so a 3 MB request gets a 6 MB quota.
				quotaUpdater.updateQuota(estimatedSize * 2);
			}
			
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				// At 100 the bar is hidden; any lower value shows it again if it was hidden and
				// updates the progress.
				if (newProgress == 100) {
					progressBar.setVisibility(View.GONE);
				} else {
					if (progressBar.getVisibility() == View.GONE) {
						progressBar.setVisibility(View.VISIBLE);
					}
					progressBar.setProgress(newProgress);
				}
				super.onProgressChanged(view, newProgress);
			}

			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
				
			}
		});
		webView.setWebViewClient(new WebViewClient() {
			public void onPageFinished(WebView view, String url) {
				Logger.log(Log.DEBUG,"ann=====================onPageFinished=url>>" + url);
				// Only a reload that finished without a new error hides webContainer, and clearing
				// reloading keeps later page loads from hiding it.
				if(!hasError){
					if (reloading){
						sendHideDelayed();
						reloading = false;
					}
				}
				Logger.log(Log.DEBUG,"ben---url-->"+url);
				super.onPageFinished(view, url);
			}

			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				Logger.log(Log.DEBUG,"ann=====================onPageStarted=url>>" + url);
				if(!errorShown){
					errorShown = false;
				}
			}

			// Shows webContainer, which stays visible until a reload succeeds and onPageFinished
			// schedules the hide.
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				hasError = true;
				makeWebContainerVisible();
				errorShown = true;

			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Logger.log(Log.DEBUG,"tom===WebViewActivity===shouldOverrideUrlLoading=url>> " + url);
				// http and https links are handled by postOrLoadUrl and consumed, while returning
				// false for any other scheme leaves it to the WebView.
				if (url.toLowerCase().startsWith("http:")
						|| url.toLowerCase().startsWith("https:")) {
					postOrLoadUrl(view,url);
					return true;
				}
				return false;
			}

		});
		webView.setDownloadListener(new DownloadListener() {
			public void onDownloadStart(final String url, String arg1, String arg2, String mtchtype, long length) {
				// lastPath is only shown in the confirmation text; the saved file name is taken
				// from the URL further down.
				final String lastPath = StringUtil.getLastPathSegmentIfValid(url);
				newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.is_download) + "\n\n" + lastPath + "\n", context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface arg0,
									int arg1) {
								DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
								// Only URLs ending in .apk get an explicit MIME type here.
								if(url.endsWith(".apk")) {
									request.setMimeType("application/vnd.android.package-archive");
								}
								//在通知栏中显示
								request.allowScanningByMediaScanner();
								request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
								//设置文件的保存的位置
								request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, url.substring(url.lastIndexOf("/")));
								//Get download service and enqueue file
								DownloadManager manager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
								if(null!=manager)
									manager.enqueue(request);
								// Confirming and cancelling both close this activity.
								finish();
								}
							}, 
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface arg0,
										int arg1) {
									//取消下载
									finish();
								}
					});
			}
		});
		
		webView.setOnLongClickListener( new View.OnLongClickListener(){
			@SuppressLint("NewApi")
			public boolean onLongClick(View v) {
				// Unregistering first means the context menu exists only when this press hit an
				// image or image link, and returning false leaves the press to default handling.
				unregisterForContextMenu(webView);
				WebView.HitTestResult result = webView.getHitTestResult();
		        if(result.getType() == WebView.HitTestResult.IMAGE_TYPE || result.getType() == WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE){
		        	registerForContextMenu(webView);
		        }
				return false;
			}
		});
	}
	
	/**
	 * Exceptions from postOrLoadUrl are printed and dropped, so a bad URL from the intent does not
	 * end onCreate.
	 */
	public void loadurl(WebView view, String url) {
		try{
			postOrLoadUrl(view, url);
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public final Handler createHideHandler() {
		return new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// The message code is ignored, so any message sent to this handler hides
				// webContainer.
				webContainer.setVisibility(View.GONE);
				super.handleMessage(msg);
			}
		};
	}
	
	/**
	 * Starts NotifyService, then picks the next screen. Login opens when the stored description is
	 * null or empty, the config is disabled, or crash reporting is set. Otherwise HAS_LOGIN is
	 * set, InitDataTask runs and the main screen opens, and either way this activity finishes.
	 */
	public void goToMainOrLogin(){
		Intent notifyIntent = new Intent(this, NotifyService.class);
        NotifyService.enqueue(context, notifyIntent);
        Intent intent;
		if (loginUser.getDescription() == null || loginUser.getDescription().equals("") || !loginUser.isEnabled() || loginUser.isCrashReporting()){
			//直接进入登录界面
			intent = new Intent(context, LoginActivity.class);
			startActivity(intent);
			finish();
		}else{
			BaseActivity.HAS_LOGIN = true;
    		InitDataTask initDataTask = new InitDataTask(context, loginUser);
    		initDataTask.execute();
    		//直接进入主界面，同时  HAS_LOGIN =true
			intent = new Intent(context, SelranoMainActivity.class);
			startActivity(intent);
			finish();
		}
	}
	
	public final void sendHideDelayed() {
		// Message code 10000 is ignored by hideHandler, so only the 200 ms delay matters.
		hideHandler.sendEmptyMessageDelayed(10000, 200);
	}

	public final void makeWebContainerVisible() {
		webContainer.setVisibility(View.VISIBLE);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// Runs after the default back handling, so the next screen still starts.
		goToMainOrLogin();
	}
	
	/**
	 * 初始化布局
	 */
	@Override
    public void onCreate(Bundle savedInstanceState) {	
        super.onCreate(savedInstanceState);         
        setContentView(R.layout.selrano_mail_web_layout);
        initWV();
        context = getApplicationContext();
        loginUser = SelranoUtil.getLoginConfig(context);
        navigationBar = (RelativeLayout) findViewById(R.id.main_head);
        backButton  = (ImageButton) findViewById(R.id.title_back);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyLayout.setVisibility(View.GONE);
        emptyImage  = (ImageView) findViewById(R.id.empty_image);
        topHint     = (TextView)findViewById(R.id.thost_top);
        bottomHint  = (TextView)findViewById(R.id.thost_down);
        ImageLoader.loadOriginalSize(R.drawable.unlink_empty,emptyImage,context);
        topHint.setText(getResources().getString(R.string.webiew_empty_prompt));
        bottomHint.setText("");
        hideHandler = createHideHandler();
        progressBar = (ProgressBar) findViewById(R.id.webView_pro);
        RelativeLayout activityMainWebViewLayout = (RelativeLayout) findViewById(R.id.activity_main);
        webContainer = (RelativeLayout) findViewById(R.id.relative_web);
        reloadButton = (Button) findViewById(R.id.reload_web);
        reloadButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					if (!hasError) {
						return;
					}
					// reloading is set before reload so the resulting onPageFinished hides
					// webContainer, and the error flags are cleared right after.
					reloading = true;
					webView.reload();
					hasError = false;
					errorShown = false;
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
        
        initTopBar("");
        backButton.setImageResource(R.drawable.title_delete);
        backButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					Logger.log(Log.DEBUG,"ann6666======click   ");
			    	goToMainOrLogin();
				} finally {
					ClickTracer.onClickExit();
				}
			}
        });
        // Must come last, because it starts the first load, and the callbacks set up in initWV use
        // context, progressBar, webContainer and hideHandler, which are assigned after initWV
        // runs.
        parserIntent();
        webView.pageDown(true);        
	}   
	
	@Override
	public void onDestroy() {
		if (hideHandler != null) {
			// Drops any pending hide message so it cannot reach webContainer after destruction.
			hideHandler.removeCallbacksAndMessages(null);
		}
		if (webView != null) {
			webView.destroy();
			// Nulled so that onResume skips the destroyed view.
			webView = null;
		}
		super.onDestroy();
	}

	/**
	* 重载父类 webView 恢复暂停状态
	*/
	@Override
	public void onResume() {
		super.onResume();
		if(webView!=null){
			webView.onResume();
		}
	}
	
	//将Url 以post方式载入请求数据，否则直接载入
	public final void postOrLoadUrl(WebView view, String url) {
		Logger.log(Log.DEBUG,"ann====webview====Url=" + url);
		// Turns the %civet_26 marker back into an ampersand, so a?x=1%civet_26y=2 becomes
		// a?x=1&y=2.
		url = url.replace("%civet_26", "&");
		Logger.log(Log.DEBUG,"ann====webview====postUrl=" + url);
		if(url.contains(oauthPath)){
			String[] urlParam = url.split(oauthPath);
			if(urlParam.length > 1)
			url = urlParam[0].toLowerCase() + oauthPath + urlParam[1];
		}
		// The prefix test drops the last character of apiBaseUrl, so a URL gets the signed POST
		// when it starts with the lowercased base minus that character and contains oauthPath.
		if(url.startsWith(AppConstant.apiBaseUrl.toLowerCase().substring(0, AppConstant.apiBaseUrl.length()-1)) && url.contains(oauthPath)){
			// The signature is V0. followed by the SHA-1 hex of the lowercased default title plus
			// a fixed suffix, and selranoNo carries the title unchanged.
			String md5 = getLoginConfig().getDefaultTitle().toLowerCase() + "*SIGNATURE_SALT";
			String postData = "selranoNo=" + getLoginConfig().getDefaultTitle() + "&Signature=V0." + StringUtil.sha1Hex(md5) 
						+ "&PublicSrv=civetdeve";
			view.postUrl(url,EncodingUtils.getBytes(postData, "BASE64"));
			Logger.log(Log.DEBUG,"ann ::: URL +++> " + url);
		}else{
			String md5 = getLoginConfig().getDefaultTitle().toLowerCase() + "*SIGNATURE_SALT";
			String postData = "selranoNo=" + getLoginConfig().getDefaultTitle() + "&Signature=V0." + StringUtil.sha1Hex(md5) 
					+ "&PublicSrv=civetdeve&EventType=LauncherAd";
			Logger.log(Log.DEBUG,"ann  URL ::: url +++> " + url);
			String lastUrl = url;
			Logger.log(Log.DEBUG,"ann   last url--->" + lastUrl);
			// 首次载入的http链接经广告跳转地址以post方式打开
			if(lastUrl.toLowerCase().startsWith("http") && !lastUrl.contains("#CachePage") && firstLoad){
				try {
					lastUrl = URLEncoder.encode(url, "utf-8");//将链接转UTF-8
				} catch (UnsupportedEncodingException e) {
				}
				// The target is URL-encoded and becomes the Url query value of apiBaseUrl +
				// oauthPath + /Ad/To, and the form with EventType=LauncherAd is posted there.
				lastUrl=AppConstant.apiBaseUrl+oauthPath+ "/Ad/To?Url=" +lastUrl;
				firstLoad = false;
				Logger.log(Log.DEBUG,"ann   last url--->" + lastUrl);
				view.postUrl(lastUrl,EncodingUtils.getBytes(postData, "BASE64"));  
			}else{
				Logger.log(Log.DEBUG,"ann   last url--->" + lastUrl);
				view.loadUrl(lastUrl);
			}
		}
	}
	/**
	 * As an instance field it is set at construction, so it is already true on the first
	 * postOrLoadUrl call even though it is declared after the method.
	 */
	public boolean firstLoad=true;
	
	/**
	 * 解析Intent，获取请求的URL地址
	 */
	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		Logger.log(Log.DEBUG,"ann6666=====================civet_mail=url>>");
			url = intent.getStringExtra("url.key");
			Logger.log(Log.DEBUG,"ann===========parserIntent==========url=" + url);
		//如果请求的url参数存在
		if(url!=null && !"".equals(url)) {
        	loadurl(webView, url);
        	emptyLayout.setVisibility(View.GONE);
		}else {
			//url地址为空，显示空白页面
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}	
}
