/*
 * Shows a local text file as a page inside a WebView, with an empty-state placeholder and an
 * optional watermark overlay. onCreate reads the "isShowWmv" and "path" extras, wraps the file's
 * text in an HTML page with a mobile viewport, and loads it. A blank path, or any failure while
 * reading or loading, shows the placeholder instead. onCreate and onResume apply the same rules to
 * add or remove the overlay, and onDestroy removes it and destroys the WebView.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.WatermarkView;

import app.file.FileUtil;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;

public class SelranoMailWeb extends BaseActivity{

	public SelranoWebView webView;

	public RelativeLayout navigationBar;
	public ImageButton backButton;
	public int showWmv;
	
	public String path;
	
	public LinearLayout emptyLayout;
	public ImageView emptyImage;
	public TextView topPromptText, bottomPromptText;
	
	public WatermarkView overlay;
	
	public ViewGroup rootView;
	
	@Override
	public void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.selrano_mail_web_layout);
		webView = (SelranoWebView) findViewById(R.id.webView);
		// Mixed content mode only exists from Lollipop on. Compatibility mode lets a secure page
		// load some insecure content the way older WebViews did.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
		rootView = getRootview();
		//设置标题栏
		navigationBar = (RelativeLayout) findViewById(R.id.main_head);
		backButton = (ImageButton) findViewById(R.id.title_back);
		
		emptyLayout = (LinearLayout)findViewById(R.id.empty_show);
		// Stays hidden until there is no path or loading fails.
		emptyLayout.setVisibility(View.GONE);
		emptyImage = (ImageView)findViewById(R.id.empty_image);
		topPromptText = (TextView)findViewById(R.id.thost_top);
		bottomPromptText = (TextView)findViewById(R.id.thost_down);
		ImageLoader.loadOriginalSize(R.drawable.unlink_empty, emptyImage, context);
		topPromptText.setText(getResources().getString(R.string.webiew_empty_prompt));
		bottomPromptText.setText("");
		
		
		initTopBar("");
		// The back button shows a close icon and only finishes the screen.
		backButton.setImageResource(R.drawable.title_delete);
		backButton.setOnClickListener(new View.OnClickListener() {

			@Override  
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
					finish();	
				} finally {
					ClickTracer.end();
				}
			}
		});
		
		Intent intent = getIntent();
		showWmv=intent.getIntExtra("isShowWmv", 0);
		// The overlay is added only when the caller asked for it with 1 and the app is in the
		// foreground.
		if (showWmv==1&&overlay==null&&getAppContext().isRunningForeground(context)) {
			overlay = SelranoUtil.createSelfCard(context);
			SelranoUtil.addWindowView(getApplicationContext(), overlay, rootView);
		}
		
		// Removes the overlay when the app is in the background or the watermark is off. A showWmv
		// other than 0 or 1 neither adds an overlay nor forces its removal.
		if ((overlay!=null && !getAppContext().isRunningForeground(context))||showWmv==0) {
			SelranoUtil.removeWindowView(getApplicationContext(), overlay, rootView);
			overlay = null;
		}
		String file = intent.getStringExtra("path");
		path = file;
		
		navigationBar.setVisibility(View.VISIBLE);
		
		
		String nohtml = "";
		// A blank path skips reading entirely and shows the placeholder.
		if (!StringUtil.isBlank(path)) {
			try {
				nohtml = "<html><head><meta name=\"viewport\" content=\"width=device-width; initial-scale=1.0; maximum-scale=1.0;\" /><meta http-equiv=\"Content-Type\" content=\"text/html; charset=utf-8\" /></head><body>"
						+ FileUtil.readTextFile(file) + "</body></html>";
				// Given as a page, not as a data address, so a hash or percent sign in the file
				// neither ends nor changes the text. The charset in the MIME type matches the declared
				// encoding, so non-ASCII text in the file renders correctly.
				webView.loadDataWithBaseURL(null, nohtml, "text/html; charset=utf-8", "UTF-8", null);
			} catch (Exception e) {
				// Any exception from reading the file or loading the page leaves the WebView empty
				// and shows the placeholder.
				emptyLayout.setVisibility(View.VISIBLE);
			}
		}else {
			emptyLayout.setVisibility(View.VISIBLE);
		}
	}
	
	
	@Override
	public void onResume() {
		super.onResume();
		if (null!=webView) {
			webView.onResume();	
		}
		// Repeats the rules from onCreate each time the screen returns. The overlay comes back
		// once the app is in the foreground, and it is dropped while the app is in the background.
		if (showWmv==1&&overlay==null&&getAppContext().isRunningForeground(context)) {
			overlay = SelranoUtil.createSelfCard(context);
			SelranoUtil.addWindowView(getApplicationContext(), overlay, rootView);
		}
		if ((overlay!=null && !getAppContext().isRunningForeground(context))||showWmv==0) {
			SelranoUtil.removeWindowView(getApplicationContext(), overlay, rootView);
			overlay = null;
		}
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes the overlay whatever showWmv was, before the WebView is torn down.
		SelranoUtil.removeWindowView(getApplicationContext(), overlay, rootView);
		overlay = null;
		if (null!=webView) {
			webView.destroy();
			// Clearing the field makes the null check in onResume skip the destroyed WebView.
			webView = null;
		}
	}
	
}
