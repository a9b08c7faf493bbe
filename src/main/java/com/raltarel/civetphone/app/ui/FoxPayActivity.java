/*
 * Hosts a wallet payment page in a WebView and passes the outcome back to the caller as a result
 * code. onCreate loads the "url" extra with JavaScript on, keeps every link inside the view,
 * mirrors page titles into the top bar and exposes this activity to page script as "jsCallback".
 * The two buttons set SECCESS_RESULT_CODE or FAILED_RESULT_CODE and finish, so the caller reads
 * the outcome in onActivityResult.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.raltarel.civetphone.R;

/**
 * 狐狸钱包支付页面
 */
@SuppressLint("SetJavaScriptEnabled")
public class FoxPayActivity extends BaseActivity {
	private WebView webView;
	/*需要webview的URL*/
	private String payUrl;
	/*支付成功*/
	private Button paySuccessButton;
	private View.OnClickListener paySuccessListener = new PaySuccessListener(this);
	/*支付失败*/
	private Button payFailedButton;
	private View.OnClickListener payFailedListener = new PayFailedListener(this);
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.foxpay_webview);
		// The launch intent must carry extras; the page to open comes only from the "url" extra.
		payUrl = getIntent().getExtras().getString("url");
		webView = (WebView)findViewById(R.id.cmpay_webview);
		paySuccessButton = (Button)findViewById(R.id.pay_seccess);
		payFailedButton = (Button)findViewById(R.id.pay_failed);
		webView.getSettings().setJavaScriptEnabled(true);
		/*增加了js的callback*/
		webView.setWebChromeClient(new PayChromeClient(this));
		webView.setWebViewClient(new PayWebViewClient(this));
		webView.addJavascriptInterface(this,"jsCallback");
		webView.loadUrl(payUrl);
		paySuccessButton.setOnClickListener(paySuccessListener);
		payFailedButton.setOnClickListener(payFailedListener);
	}
	

	/** The wallet page reported the payment done: hands SECCESS_RESULT_CODE back to the caller. */
	static class PaySuccessListener implements View.OnClickListener {
		private final FoxPayActivity activity;

		PaySuccessListener(FoxPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only these two buttons set a result, so leaving with the back key gives the caller
			// Activity.RESULT_CANCELED.
			activity.setResult(SECCESS_RESULT_CODE);
			activity.finish();
		}
	}

	/** The payment failed or was given up: hands FAILED_RESULT_CODE back to the caller. */
	static class PayFailedListener implements View.OnClickListener {
		private final FoxPayActivity activity;

		PayFailedListener(FoxPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.setResult(FAILED_RESULT_CODE);
			activity.finish();
		}
	}

	/** Shows the wallet page's title in the top bar, when the layout has one. */
	static class PayChromeClient extends WebChromeClient {
		private final FoxPayActivity activity;

		PayChromeClient(FoxPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceivedTitle(WebView view, String title) {
			// onCreate never calls initTopBar, so titleView may be null here; page titles are
			// shown only when it exists.
			if (activity.titleView != null && title != null) {
				activity.titleView.setText(title);
			}
		}
	}

	/** Keeps every step of the wallet's pages inside this WebView. */
	static class PayWebViewClient extends WebViewClient {
		private final FoxPayActivity activity;

		PayWebViewClient(FoxPayActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Loading the url in the same view and returning true stops links and redirects from
			// opening an outside browser.
			view.loadUrl(url);
			return true;
		}
	}
}
