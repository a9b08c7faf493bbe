/*
 * Shows the members behind a list of ids passed in the intent, loading each one's VCardInfo from
 * VCardDao. It exposes add and remove, and the adapter receives a reference to the activity. Which
 * id list is used depends on comeFrom: for ContacterForCallActivity it reads chState and builds
 * lookup ids with the server suffix, otherwise it reads selectedList. Back, from the title button
 * or the hardware key, returns result 200 with backList and status, and outside the call path also
 * the current selectedList.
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
import com.raltarel.civetphone.model.bean.VCardInfo;

import app.adapter2.MemberListAdapter;
import app.store.VCardDao;
import logging.Logger;
import trace.ClickTracer;

import java.util.ArrayList;

public class MemberListActivity extends BaseActivity{
	 
	public  ArrayList<String> selectedList;
	public MemberListActivity activity;
	public ArrayList<VCardInfo> members;
	public MemberListAdapter adapter;
	public ListView memberListView;
	public ImageButton backButton;
	public ArrayList<String> jidList;
	public Context context;
	public ArrayList<String> chState;
	public String comeFrom = "";
	/**
	 * Collects the strings passed to add and is returned to the caller on back.
	 */
	public ArrayList<String> backList = new ArrayList();
	public int status = 0;
	
	
	public void add(String str){
		backList.add(str);
	}
	
	/**
	 * Removes the same index from the id list in use and from members so the two stay aligned,
	 * then rebuilds the adapter rather than notifying the old one.
	 */
	public void remove(int index){
		if(!TextUtils.isEmpty(comeFrom) && comeFrom.equals("ContacterForCallActivity")){
			chState.remove(index);
		}else{
			selectedList.remove(index);
		}
		members.remove(index);
		initAdapter();
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.member_list);
		// This application context is what the adapter, VCardDao and the title lookup use.
		context = getApplicationContext();
		activity = this;
		initTopBar(context.getResources().getString(R.string.member_list));
		// initData must run before initAdapter, because the adapter is built from members.
		initData();
		initViews();
		initAdapter();
	}
	
	public final void initData() {
		Intent intent = getIntent();
		Bundle extras = intent.getExtras();
		// Both lists come from the launching intent. The one matching comeFrom must be present,
		// since its size drives the loop below.
		selectedList = extras.getStringArrayList("selectedList");
		chState = extras.getStringArrayList("chState");
		status = extras.getInt("status");
		comeFrom = extras.getString("comeFrom");
		members = new ArrayList<VCardInfo>();	
		if(TextUtils.isEmpty(comeFrom) || !comeFrom.equals("ContacterForCallActivity")){
			for (int i = 0; i < selectedList.size(); i++) {
				 members.add(VCardDao.getInstance(context).getVCardInfo(selectedList.get(i)));
			}
		}else{
			jidList = new ArrayList<String>();
			for (int i = 0; i < chState.size(); i++) {
				// Entries that already contain the suffix are kept as they are, and others get it
				// appended, so 1001 becomes 1001@ecomopenfire. jidList stays index-aligned with
				// chState.
				if(chState.get(i).contains("@ecomopenfire") ){
					jidList.add(chState.get(i));
				}else{
					String str = chState.get(i) + "@ecomopenfire";
					jidList.add(str);
				}
			}
			for (int i = 0; i < chState.size(); i++) {
				 members.add(VCardDao.getInstance(context).getVCardInfo(jidList.get(i)));
			}
		}
		
	}

	public final void initViews() {
		memberListView = (ListView) findViewById(R.id.member_list_view);
		backButton = (ImageButton) findViewById(R.id.title_back);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {			
				ClickTracer.onClickEnter(v);
				try {
					// The call path returns only backList and status. The other path also returns
					// selectedList, reflecting any removals.
					if(TextUtils.isEmpty(comeFrom) || !comeFrom.equals("ContacterForCallActivity")){
						Intent intent = new Intent();
						intent.putStringArrayListExtra("selectedList", selectedList);
						Logger.log(Log.DEBUG, "dev---------initViews---------backList="+backList);
						intent.putStringArrayListExtra("backList", backList);
						intent.putExtra("status", status);
						setResult(200, intent);
						finish();		
					}else{
						Intent intent = new Intent();
						intent.putStringArrayListExtra("backList", backList);
						intent.putExtra("status", status);
						setResult(200, intent);
						finish();		
					}
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
	}

	public final void initAdapter() {
		adapter = new MemberListAdapter(context, members, activity);
		memberListView.setAdapter(adapter);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 reacts only to the first event of a held back key.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			
			if(TextUtils.isEmpty(comeFrom) || !comeFrom.equals("ContacterForCallActivity")){
				Intent intent = new Intent();
				intent.putStringArrayListExtra("selectedList", selectedList);
				intent.putStringArrayListExtra("backList", backList);
				setResult(200, intent);
				// status is added after setResult, but to the same Intent object, so it is still
				// part of the result.
				intent.putExtra("status", status);
				finish();
				return true;
			}else{
				Intent intent = new Intent();
				intent.putStringArrayListExtra("backList", backList);
				intent.putExtra("status", status);
				setResult(200, intent);
				finish();
			}
							
		}
		// The call path reaches here after finish, so the default back handling also runs.
		return super.onKeyDown(keyCode, event);
	}

}
