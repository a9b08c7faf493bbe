/*
 * Shows the logged-in user's settings map as a list of points details. onCreate shows a wait
 * dialog and fetches the map on a new thread. The thread then posts message 0 to resultHandler,
 * which runs on the main thread, dismisses the dialog and attaches an IntegralDetailAdapter when
 * the map has entries. With no network, only a toast is shown.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ListView;

import api.bridge.DataGateway;
import app.adapter2.IntegralDetailAdapter;
import app.api.DefaultResultListener;
import app.dialog.DialogHelper;
import logging.Logger;
import com.raltarel.civetphone.util.NetworkUtil;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.util.Map;

public class SourceOfIntegralAndCountActivity extends BaseActivity {

	public Map<String, String> dataMap ;
	public DataGateway dataManager = null;
	public ListView listView ;
	public IntegralDetailAdapter adapter;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.integral_source_count_layout);
		initTopBar("香豆来源");
	    listView = (ListView) findViewById(R.id.list);
		if (NetworkUtil.isNetworkConnected(this)) {
			showWaitDialog();
			new Thread(new Runnable() {
				
				@Override
				public void run() {
					Logger.log(Log.DEBUG,"yyh  sc   enter thread");
					dataManager = new DataGateway(context);
					dataMap = dataManager.getSettings(	new DefaultResultListener(),
							getLoginConfig().getUserId());
					// dataMap is written on the worker thread and read by resultHandler only after
					// this message is sent.
					resultHandler.sendEmptyMessage(0);
				}
			}).start();
		} else {
			String noSend = getResources().getString(R.string.myintegral_error);
			ToastUtil.show(noSend);
		}
	}
	/**
	 * msg.what is not checked. A null or empty map leaves the list without an adapter, so it stays
	 * empty.
	 */
	public Handler resultHandler = new Handler() {
		public void handleMessage(Message msg) {
			Logger.log(Log.DEBUG,"yyh  sc enter handler");
			dismissProgressDialog();
			if(dataMap != null && dataMap.size() >0){
				
				adapter = new IntegralDetailAdapter(SourceOfIntegralAndCountActivity.this, dataMap);
			    listView.setAdapter(adapter);
			    
			}
			
			
		}
	};
	/**
	 * 消除等待框
	 */
	public final void dismissProgressDialog(){
		// Does nothing if no dialog was ever created.
		if(newAlertDialogUtil!=null){
			newAlertDialogUtil.dismiss();
		}
	}
	/**
	 * 显示等待框
	 */
	public final void showWaitDialog() {
		// One DialogHelper is created and reused for later waits.
		if (newAlertDialogUtil == null) {
			newAlertDialogUtil = new DialogHelper(this);
		}

		newAlertDialogUtil.showProgressDialogWithKey(null, getResources().getString(R.string.wait_for_moment), null, true);
	}

	

}
