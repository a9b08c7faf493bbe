/*
 * Shows the conference participants passed in the launching intent and lets them be removed from
 * the list, while collecting numbers added through add into a return list. onCreate reads the
 * extras first, then builds the views, then the adapter, because setupAdapter needs both the
 * participant list and the ListView. The title back button and the hardware back key end the
 * screen the same way: when the caller set comeFrom to "ContacterForCallActivity", backList is
 * returned under "backList" with result code 200; otherwise the activity just finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;

import app.adapter2.ParticipantListAdapter;
import app.model2.ConferenceParticipant;
import util.StringUtil;
import logging.Logger;
import trace.ClickTracer;

public class PhoneMeetingParticipantListActivity extends BaseActivity {
	/** 参与人列表 */
	public ArrayList<ConferenceParticipant> participants = new ArrayList<ConferenceParticipant>();
	public ListView memberListView;
	public ParticipantListAdapter adapter;
	public ImageButton backButton;
	public Context context;
	/**
	 * Same object as context; it is passed to the adapter together with the list.
	 */
	public PhoneMeetingParticipantListActivity activity;
	/** 来自联系人界面标识 */
	public String comeFrom = "";
	/** 返回的人员集合  */
	public ArrayList<String> backList = new ArrayList<String>();
	  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);
		context = this;
		activity = this;
		// This order matters: setupAdapter reads participants set here and memberListView set in
		// initView.
		parserIntent();
		initView();
		setupAdapter();
	}
	/**
	 * Each number is run through StringUtil.addDefaultDomain before it is stored, and nothing
	 * filters repeats, so adding the same number twice returns it twice.
	 */
	public void add(String no){
		backList.add(StringUtil.addDefaultDomain(no));
	}
	public final void setupAdapter() {
		// participants becomes null when the extras exist but hold no "selectParticipants" entry,
		// and then no adapter is attached.
		if (this.participants != null) {
			adapter = new ParticipantListAdapter(context, participants,activity);
			memberListView.setAdapter(adapter);

		} else {
			Logger.log(Log.ERROR, "ParticipantList.participants == null");
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// The key is consumed for both down and up, but onBackPressed runs only on ACTION_UP,
			// so one press finishes the screen once.
			if (event.getAction() == KeyEvent.ACTION_UP) {
				onBackPressed();
			}
			return true;

		}
		return super.dispatchKeyEvent(event);
	}
	
	public final void initView(){
		initTopBar(context.getResources().getString(R.string.con_call_contact));
		memberListView = (ListView)findViewById(R.id.member_list_view);
		backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
       	 
            public void onClick(View v) {
            	  ClickTracer.enter(v);
            	  try {
						//处理页面跳转
					if (!TextUtils.isEmpty(comeFrom) && comeFrom.equals("ContacterForCallActivity")) {
						Intent startIntent = new Intent();
						startIntent.putStringArrayListExtra("backList", backList);
						PhoneMeetingParticipantListActivity.this.setResult(200,startIntent);
						PhoneMeetingParticipantListActivity.this.finish();
					} else {
						PhoneMeetingParticipantListActivity.this.finish();
					}
				} finally {
					ClickTracer.exit();
				}
            }
        });
	}
	
	/**
	 * 物理返回键监听方法
	 */
	@Override
	public void onBackPressed() {
		Logger.log(Log.DEBUG, "do====PhoneMeetingParticipantListActivity.onBackPressed");
		// 处理页面跳转
		if (!TextUtils.isEmpty(comeFrom) && comeFrom.equals("ContacterForCallActivity")) {
			Intent startIntent = new Intent();
			startIntent.putStringArrayListExtra("backList", backList);
			this.setResult(200,startIntent);
			this.finish();
		} else {
			this.finish();
		}

	}
	/**
	 * 解析传过来的参数
	 */
	@Override
	public void parserIntent() {
		super.parserIntent();
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			participants = (ArrayList<ConferenceParticipant>) bundle.getSerializable("selectParticipants");
			comeFrom = bundle.getString("comeFrom");
			Logger.log(Log.DEBUG, "ParticipantList.comFr = " + comeFrom);
			Logger.log(Log.DEBUG, "ParticipantList.participants = " + participants);
		}
	}
	/**
	 * position must be a valid index into participants. A new adapter is built instead of
	 * refreshing the current one.
	 */
	public void remove(int position){
		participants.remove(position);
		setupAdapter();
	}
}
