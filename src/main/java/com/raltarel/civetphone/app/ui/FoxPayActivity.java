package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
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
	

}
