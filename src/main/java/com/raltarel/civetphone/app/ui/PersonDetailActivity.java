/*
 * Shows the count from a StatusInfo passed in the launching intent under the key "near", after
 * logging its count, code and label at debug level. The lifecycle overrides only call through to
 * the superclass.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.util.Log;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import logging.Logger;

import app.model2.StatusInfo;

/**
 * 好友附近查看地理位置人数的详细信息的类
 */
public class PersonDetailActivity extends BaseActivity {	

	public StatusInfo nearPerson;
	public TextView distanceView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.person_detail);
		super.initTopBar(getResources().getString(
				R.string.detailnearbypeople));
		
		// loadNearPerson must run first because init reads nearPerson; the intent must carry
		// extras holding "near", or the logging calls throw.
		this.loadNearPerson();
		this.init();
	}
	
	
	/** 加载附近的人数据 */
	public final void loadNearPerson() {
		nearPerson = (StatusInfo) this.getIntent().getExtras().getSerializable("near");
		Logger.log(Log.DEBUG, "anon===================vicinity="+nearPerson.getCount());
		Logger.log(Log.DEBUG, "anon===================vicinity="+nearPerson.getCode());
		Logger.log(Log.DEBUG, "anon===================vicinity="+nearPerson.getLabel());
		
	}
	
	public final void init() {
		distanceView = (TextView) findViewById(R.id.detail_distance);
		// Appending an empty string turns the count into text for setText.
		distanceView.setText(nearPerson.getCount()+"");	
	}


	@Override
	public void onStart() {
		super.onStart();
	}


	@Override
	public void onStop() {
		super.onStop();
	}


	@Override
	public void onResume() {
		super.onResume();
	}


	@Override
	public void onPause() {
		super.onPause();
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
	}

}
