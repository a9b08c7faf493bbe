/*
 * Lets the signed-in user edit the list of friends whose friend-circle posts they do not see.
 * loadMembers fills allGroupMember from the FriendAccessDao denied-access rows and adds the
 * "adduser" and "deleteuser" tiles for the grid. onActivityResult inserts picked users ahead of
 * those tiles. The complete button runs SaveMembersTask, which sends the changes through
 * ScheduleApi and, on success, rewrites the local rows and hides or shows accounts in
 * FriendCircleDao. back compares the stored rows with the edited list to decide whether to ask
 * before leaving.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.NoScrollGridView;
import app.util.ToastUtil;

import app.gallery.GroupMemberAdapter;
import api.bridge.ScheduleApi;
import app.api.DefaultResultListener;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.PagedItemInfo;
import app.store.FriendAccessDao;
import app.store.FriendCircleDao;
import trace.ClickTracer;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

public class UnLookOtherFriendCircleActivity extends BaseActivity {
	/**
	 * These two values filter every FriendAccessDao query and delete, and are stored on saved rows
	 * as level (0) and count (1).
	 */
	public static final int SETTYPE_UNLOOK_OTHER = 0;
	public static final int MYTYPE_FRIENDCIRCLE = 1;
	public GroupMemberAdapter adapter;
	public NoScrollGridView groupGridView;

	public List<User> members;
	/**
	 * Static, so it is shared by every instance of this screen; onDestroy sets it to null.
	 */
	public static Button completeButton;

	public DialogHelper dialogUtil;
	/**
	 * Holds real user names first, then "adduser", then "deleteuser". "deleteuser" is present only
	 * while at least one real name exists. Insertions in onActivityResult rely on this order.
	 */
	public ArrayList<String> allGroupMember=new ArrayList<String>();
	
	public View.OnClickListener titleBackListener=new View.OnClickListener(){

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				switch (v.getId()) {
				case R.id.title_back:
					back();
					break;
				default:
					break;
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	
	public DialogInterface.OnClickListener stayListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialogUtil.dismiss();
		}
	};
	
	/**
	 * Finishes the screen without saving, which drops the edits.
	 */
	public DialogInterface.OnClickListener leaveListener = new DialogInterface.OnClickListener() {

		@Override
		public void onClick(DialogInterface dialog, int which) {
			finish();
			dialogUtil.dismiss();
		}
	};
	
	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.unlook_otheruser_friendcircle);
		backButton = (ImageButton) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		if (null != backButton) {
			backButton.setOnClickListener(titleBackListener);
		}
		if (titleView != null) {
			titleView.setText(getResources().getString(
					R.string.unlookher_friend_circle));
		}
		
		
		init();
	}
	
	/**
	 * 是否需要保存圈复查看权限
	 */
	public void back(){
		// Sentinel tiles are filtered out, and the two lists then count as unchanged only if every
		// current name is stored and the sizes match. For example, stored [a,b] and current
		// [a,b,adduser,deleteuser] finish at once, while adding c makes the sizes 2 and 3 and
		// shows the discard prompt.
		FriendAccessDao dao=FriendAccessDao.getInstance(context);
		List<String> permissionList = new ArrayList<String>();
		List<String> memberList = new ArrayList<String>();
		List<PagedItemInfo> items = dao.getDeniedAccessInfo(MYTYPE_FRIENDCIRCLE, SETTYPE_UNLOOK_OTHER, getLoginConfig().getUsername(), "2014-02-22 16:27:32.0");
		for(int i=0;i<items.size();i++) {
			permissionList.add(items.get(i).getUrl());
		}
		
		for (int i = 0; i < allGroupMember.size(); i++) {
			if(!(allGroupMember.get(i).equals("adduser") || 
					allGroupMember.get(i).equals("deleteuser"))){
				memberList.add(allGroupMember.get(i));
			}
		}
		if(permissionList.containsAll(memberList) 
				&& permissionList.size() == memberList.size()){
			finish();
		}else{
			dialogUtil.showAlertDialog("", getResources().getString(R.string.giveup_modify), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), leaveListener, stayListener);
		}
	}
	
	public final void init() {
		// dialogUtil is created first because back, the progress helpers and the listeners all use
		// it.
		dialogUtil = new DialogHelper(this);

		completeButton = (Button) findViewById(R.id.bund_ignore_btn);

		completeButton.setVisibility(View.VISIBLE);
		completeButton.setText(context.getResources().getString(R.string.complete));

		completeButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					// Without a network connection only a toast is shown and nothing is saved.
					// Otherwise a progress dialog stays up until SaveMembersTask.onPostExecute
					// dismisses it.
					if (SystemUtil.isNetworkConnected(context)) {
						showProgress(UnLookOtherFriendCircleActivity.this, getResources().getString(R.string.processing));
						new SaveMembersTask(getLoginConfig().getUsername(),MYTYPE_FRIENDCIRCLE,SETTYPE_UNLOOK_OTHER,"2014-02-22 17:50:57").execute();
					}else{
						ToastUtil.show(getResources().getString(R.string.check_connection));
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		loadMembers();
	}
	public final void loadMembers(){
		FriendAccessDao dao=FriendAccessDao.getInstance(context);
		List<PagedItemInfo> items=dao.getDeniedAccessInfo(MYTYPE_FRIENDCIRCLE, SETTYPE_UNLOOK_OTHER, getLoginConfig().getUsername(), "2014-02-22 16:27:32.0");
		// contains keeps duplicate rows out, so each user appears once. That lets back compare by
		// size.
		if (items != null) {
			for (int i = 0; i < items.size(); i++) {
				if(!allGroupMember.contains(items.get(i).getUrl()))
					allGroupMember.add(items.get(i).getUrl());
			}
		}
		// Example: rows [a] give [a, adduser, deleteuser]. No rows give just [adduser], because
		// the delete tile needs at least one member.
		allGroupMember.add("adduser");
		if(allGroupMember.size()>1&&!allGroupMember.contains("deleteuser")){
			allGroupMember.add("deleteuser");
		}
		groupGridView = (NoScrollGridView) findViewById(R.id.groupnumberGV);
		adapter = new GroupMemberAdapter(this,members, allGroupMember, 2);
		groupGridView.setAdapter(adapter);
		
		// Any finger lift on the grid puts the adapter back in "normal" mode and redraws it.
		// Returning false lets the grid still handle the touch itself.
		groupGridView.setOnTouchListener(new View.OnTouchListener() {
		      @Override 
	            public boolean onTouch(View v, MotionEvent event) { 
		    	 int action = event.getAction(); 
	             if (action == MotionEvent.ACTION_UP) {
	            	 Logger.log(Log.DEBUG, "touch pos=========" + event.getX() + " ," + event.getY());
	            	 adapter.setMode("normal");
	            	 adapter .notifyDataSetChanged();
	             }
		    	 return false;
		      }
		});
	}
	
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Logger.log(Log.DEBUG, "---------------onActivityResult---------------");
		// Only result code 200 from the member picker is handled. Each name is reduced with
		// StringUtil.getUserPart before the duplicate check and insert.
		if(200 == resultCode){
			List<String> list = new ArrayList<String>();
			list = data.getStringArrayListExtra("members");
			Logger.log(Log.DEBUG,"---------------"+(list != null ? list.size() : 0));
			for(int i=0;list != null && i<list.size();i++){
				// The insert index keeps new names ahead of the tiles. [a, adduser, deleteuser]
				// has size 3, so b goes to index 1, giving [a, b, adduser, deleteuser]. [adduser]
				// has size 1, so b goes to index 0, giving [b, adduser].
				if (allGroupMember.contains("deleteuser")) {
					if(!allGroupMember.contains(StringUtil.getUserPart(list.get(i)))){
						allGroupMember.add(allGroupMember.size()-2, StringUtil.getUserPart(list.get(i)));
						
					}
				}else{
					if(!allGroupMember.contains(StringUtil.getUserPart(list.get(i)))){
						allGroupMember.add(allGroupMember.size()-1, StringUtil.getUserPart(list.get(i)));
						
					}
				}
			}
			// After the first real name is added to a list with only "adduser", the delete tile is
			// appended, so [b, adduser] becomes [b, adduser, deleteuser].
			if(allGroupMember.size()>1&&allGroupMember.contains("adduser")&&!allGroupMember.contains("deleteuser")){
				allGroupMember.add("deleteuser");
			}
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Fields are set to null here, which is why SaveMembersTask.onPostExecute checks
		// dialogUtil before dismissing.
		adapter.clearMembers();
		allGroupMember = null;
		dialogUtil = null;
		members = null;
		completeButton = null;
		titleBackListener=null;
		stayListener = null;
		leaveListener = null;
	}
	
	public final void dismissProgressDialog() {
		dialogUtil.dismiss();
	}
	public final void showProgressDialog(String text) {
		dialogUtil.showProgressDialogWithKey("", text, null, false);
	}
	public class SaveMembersTask extends AsyncTask<String, String, String> {
		// Copy taken on the UI thread when the task is created, so the background work keeps its own list.
		private final List<String> allGroupMember = new ArrayList<String>(UnLookOtherFriendCircleActivity.this.allGroupMember);

		public SaveMembersTask(String from, int mytype, int settype, String time) {
			super();
		}
		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
		@Override
		public String doInBackground(String... params) {
			// The three lists are parallel, with one entry per changed user: typeList is always 1,
			// accessList is 0 for a user removed from the list and 1 for a user added, and
			// selranoIdList is the user name.
			List<Integer> accessList = new ArrayList<Integer>();
			List<Integer> typeList = new ArrayList<Integer>();
			List<String> selranoIdList = new ArrayList<String>();
			
			FriendAccessDao dao = FriendAccessDao.getInstance(context);
			List<String> oldPermission = new ArrayList<String>();
			List<String> newPermission = new ArrayList<String>();
			List<PagedItemInfo> items = dao.getDeniedAccessInfo(MYTYPE_FRIENDCIRCLE, SETTYPE_UNLOOK_OTHER, getLoginConfig().getUsername(), "2014-02-22 16:27:32.0");
			if (items != null) {
				for (int i = 0; i < items.size(); i++) {
					oldPermission.add(items.get(i).getUrl());
				}
			}
			for(int i=0;i<allGroupMember.size();i++){
				if(!(allGroupMember.get(i).equals("adduser") || 
						allGroupMember.get(i).equals("deleteuser"))){
					newPermission.add(allGroupMember.get(i));
				}
			}
			
			// temp keeps the original stored names, because oldPermission is cut down to the
			// removed names before newPermission is reduced to the added ones. Example: old [a,b]
			// and new [b,c] give removed [a] (access 0) and added [c] (access 1), so the lists
			// become type [1,1], access [0,1] and ids [a,c].
			List<String> temp = new ArrayList<String>();
			temp.addAll(oldPermission);
			oldPermission.removeAll(newPermission);
			for(int i=0;i<oldPermission.size();i++){
				typeList.add(1);
				accessList.add(0);
				selranoIdList.add(oldPermission.get(i));
			}
			newPermission.removeAll(temp);
			for(int i=0;i<newPermission.size();i++){
				typeList.add(1);
				accessList.add(1);
				selranoIdList.add(newPermission.get(i));
			}
			ScheduleApi api = new ScheduleApi(context);
			// Local data changes only if the server call returns true. The stored rows are then
			// replaced with the full current list, not patched with the changes.
			if (api.addMyRefusesets(new DefaultResultListener(), getLoginConfig().getUsername(), 0, typeList, accessList, selranoIdList)) {
				dao.deleteDeniedAccess(MYTYPE_FRIENDCIRCLE, SETTYPE_UNLOOK_OTHER);
				
				List<PagedItemInfo> tempList = new ArrayList<PagedItemInfo>();
				for(int i=0;i<allGroupMember.size();i++){
					if(!(allGroupMember.get(i).equals("adduser") || 
							allGroupMember.get(i).equals("deleteuser"))){
						PagedItemInfo item = new PagedItemInfo();
						item.setUrl(allGroupMember.get(i));
						item.setTitle(getLoginConfig().getUsername());
						item.setCount(MYTYPE_FRIENDCIRCLE);
						item.setLevel(SETTYPE_UNLOOK_OTHER);
						tempList.add(item);
					}
				}
				dao.saveDeniedAccessInfo(tempList);
				if(newPermission.size() > 0){
					List<String> addNames = new ArrayList<String>();
					for (int i = 0; i < newPermission.size(); i++) {
						// Names get AppConstant.xmppServerName added as a domain before being
						// passed to FriendCircleDao. Added users are hidden and removed users are
						// shown again.
						addNames.add(StringUtil.addDomain(newPermission.get(i), AppConstant.xmppServerName));
					}
					FriendCircleDao.getInstance(context).hideAccounts(addNames);
				}
				if(oldPermission.size() > 0){
					List<String> addNames = new ArrayList<String>();
					for (int i = 0; i < oldPermission.size(); i++) {
						addNames.add(StringUtil.addDomain(oldPermission.get(i), AppConstant.xmppServerName));
					}
					FriendCircleDao.getInstance(context).showAccounts(addNames);
				}
			}
			return null;
		}
		@Override
		public void onPostExecute(String v) {
			super.onPostExecute(v);
			// The progress dialog is dismissed only while dialogUtil still exists. The screen
			// finishes whether or not the save succeeded.
			if (dialogUtil != null) {
				dismissProgress(UnLookOtherFriendCircleActivity.this);
			}
			finish();
		}
	}
	/**
	 * These static helpers forward to the instance so the task and outside callers can reach its
	 * dialog and adapter.
	 */
	public static void showProgress(UnLookOtherFriendCircleActivity activity,String text) {
		activity.showProgressDialog(text);
	}
	public static void dismissProgress(UnLookOtherFriendCircleActivity activity){
		activity.dismissProgressDialog();
	}
	
	public static DialogHelper getDialogUtil(UnLookOtherFriendCircleActivity activity){
		return activity.dialogUtil;
	}
	
	public static GroupMemberAdapter getAdapter(UnLookOtherFriendCircleActivity activity) {
		return activity.adapter;
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes through back(), so unsaved edits bring up the prompt. super is not
		// called, and false is returned for every key.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back();
		}
		return false;
	}
	
}
