/*
 * Shows the accounts that are kept from seeing the user's mood page and lets the user add to or
 * remove from that list, then saves it. The shared allGroupMember list holds the real accounts
 * followed by the "adduser" and optional "deleteuser" entries, which the grid adapter draws as
 * controls; every comparison drops those two entries first. Loading reads the local GroupMemberDao
 * rows. Accounts picked in another screen come back through onActivityResult. On confirm,
 * SaveGroupMembersTask compares the list with the stored rows, sends the additions and deletions
 * through GroupMemberSyncer and, on success, rewrites the local rows. Leaving by the back button
 * asks for confirmation only when the list differs from the stored rows.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.group.GroupMemberGridAdapter;
import com.raltarel.civetphone.data.dao.GroupMemberDao;
import com.raltarel.civetphone.data.service.GroupMemberSyncer;
import logging.Logger;
import com.raltarel.civetphone.model.bean.MoodMember;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.packet.RequestPacket;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.NetworkUtil;
import app.dialog.DialogHelper;
import com.raltarel.view.widget.NoScrollGridView;
import util.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class ForbitToSeeMyMoodInfoActivity extends BaseActivity{

	private ImageButton confirmButton;
	private NoScrollGridView groupGridView;
	/**
	 * Order is real accounts first, then "adduser", then "deleteuser" if present; new accounts are
	 * always inserted in front of these entries. SaveGroupMembersTask keeps a reference to this
	 * same list.
	 */
	public ArrayList<String> allGroupMember = new ArrayList<String>();  //群组成员综合
	private GroupMemberGridAdapter adapter;
	private DialogHelper dialogHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.forbit_tosee_my_moodinfo);	
		
		backButton = (ImageButton) findViewById(R.id.title_back);
		titleView = (TextView) findViewById(R.id.ivTitleName);
		if(backButton != null){
			backButton.setOnClickListener(backClickListener);
		}
		
		if(titleView != null){
			titleView.setText(getResources().getString(R.string.unlookme_mood_wall));
		}
		
		initViews();
	}
	
	/**
	 * 显示进度框
	 */
	private void showProgressDialog(String explan){
		dialogHelper.showProgress("", explan, null, false);
	}
	
	/**
	 * 隐藏进度框
	 */
	private void dismissProgressDialog(){
		dialogHelper.dismiss();
	}
	
	private void initViews(){
		// The helper is built before any listener is set, because the confirm button, the back
		// check and the save task all show or dismiss dialogs through it.
		dialogHelper = new DialogHelper(this);
		confirmButton = (ImageButton) findViewById(R.id.confirmBtn);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				
				// The save starts only when online; the progress dialog shown here is dismissed in
				// onSaveFinished once the task ends.
				if(NetworkUtil.isConnected(context)){
					showProgressDialog(getResources().getString(R.string.processing));
					//保存群组成员到服务器
					new SaveGroupMembersTask(getLoginConfig().getUserName(), MYTYPE_MOOD, SETTYPE_UNLOOK_ME, "2014-02-22 17:50:57").execute();
				}else{
					ToastHelper.show(getResources().getString(R.string.check_connection));
				}
				
			}
		});
		loadGroupMembers();	
	}
	
	private void loadGroupMembers(){
		GroupMemberDao groupMemberDao = GroupMemberDao.getInstance(context);
		List<MoodMember> gmemList = groupMemberDao.queryMembers(MYTYPE_MOOD, SETTYPE_UNLOOK_ME, getLoginConfig().getUserName(), "2014-02-22 16:27:32.0");
		if(gmemList != null){
			for(int i=0; i< gmemList.size(); i++){
				// Duplicate members from the database are skipped so each account appears once in
				// the grid.
				if(!allGroupMember.contains(gmemList.get(i).getMember())){
					allGroupMember.add(gmemList.get(i).getMember());
				}
			}
		}
		// "adduser" is always appended. "deleteuser" follows only when at least one real member
		// exists: stored a, b gives [a, b, adduser, deleteuser], while an empty table gives just
		// [adduser].
		allGroupMember.add("adduser");
		if(allGroupMember.size() > 1 && !allGroupMember.contains("deleteuser")){
			allGroupMember.add("deleteuser");
		}
		groupGridView = (NoScrollGridView) findViewById(R.id.groupnumberGV);
    	adapter = new GroupMemberGridAdapter(this, users, allGroupMember, 3);
        groupGridView.setAdapter(adapter);	
        
        groupGridView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				// On every finger release anywhere on the grid, the adapter is put back into
				// "normal" mode and redrawn. Returning false lets the grid still handle the touch
				// itself, so item clicks keep working.
				if(arg1.getAction() == MotionEvent.ACTION_UP){
			    		Logger.log(Log.DEBUG, new Object[]{"touch pos=========" + arg1.getX() + " ," + arg1.getY()});
			    		adapter.setMode("normal");
			    		adapter.notifyDataSetChanged();
				}
				return false;
			}
		});
        
	}
	
	
	/**
	 * 返回按钮响应事件
	 */
	private View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			int id = v.getId();
			if(id == R.id.title_back){
				GroupMemberDao groupInfoDao = GroupMemberDao.getInstance(context);
				// oldGM is the stored list and newGM is the on-screen list without the two control
				// entries. They count as equal when the sizes match and oldGM contains every entry
				// of newGM, so [a, b] against [b, a] exits without asking.
				ArrayList<String> oldGM = new ArrayList<String>();
				ArrayList<String> newGM = new ArrayList<String>();
				List<MoodMember> gml = groupInfoDao.queryMembers(MYTYPE_MOOD, SETTYPE_UNLOOK_ME, getLoginConfig().getUserName(), "2014-02-22 16:27:32.0");	
				for(int i=0; i<gml.size(); i++){
					oldGM.add(gml.get(i).getMember());
				}
				for (int j = 0; j < allGroupMember.size(); j++) {
					if(!allGroupMember.get(j).equals("adduser") && !allGroupMember.get(j).equals("deleteuser")){
						newGM.add(allGroupMember.get(j));
					}
				}
				
				if(oldGM.containsAll(newGM) && oldGM.size() == newGM.size()){
					//成员没有修改，直接退出
					finish();
				}else{
					// The confirm listener closes the screen and the cancel listener only closes
					// the dialog, so the edits stay on screen.
					dialogHelper.showConfirm("", getResources().getString(R.string.giveup_modify), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), confirmClickListener, cancelClickListener);
				}			
			}
		}
	};
	
	//-------------------放弃修改对话框的响应事件------------------
	private DialogInterface.OnClickListener confirmClickListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			finish();
			dialogHelper.dismiss();
		}		
	};
	private DialogInterface.OnClickListener cancelClickListener=new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface arg0, int arg1) {
			dialogHelper.dismiss();	
		}		
	};
	
	private List<User> users;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	     Logger.log(Log.DEBUG, new Object[]{"---------------onActivityResult---------------"});
		// Only result code 200 is handled, with the chosen accounts in the "members" extra.
		if(200 == resultCode){
			ArrayList<String> temlist = new ArrayList<String>();			
			temlist = data.getStringArrayListExtra("members");
			if(temlist != null){
				Logger.log(Log.DEBUG, new Object[]{"---------------"+temlist.size()});
				for(int i=0; i< temlist.size(); i++){
					// Each account is normalised with AccountUtil.toAccount and inserted ahead of
					// the control entries. With deleteuser present it goes at size-2, so [a,
					// adduser, deleteuser] plus c becomes [a, c, adduser, deleteuser]. Otherwise
					// it goes at size-1, so [adduser] plus c becomes [c, adduser].
					if(allGroupMember.contains("deleteuser")){
						if(!allGroupMember.contains(AccountUtil.toAccount(temlist.get(i)))){
							allGroupMember.add(allGroupMember.size()-2, AccountUtil.toAccount(temlist.get(i)));			
						}						
					}else{
						if(!allGroupMember.contains(AccountUtil.toAccount(temlist.get(i)))){
							allGroupMember.add(allGroupMember.size()-1, AccountUtil.toAccount(temlist.get(i)));			
						}
					}			
				}				
			}		
			// Once the first real member has been added, "deleteuser" is appended, giving for
			// example [c, adduser, deleteuser].
			if(allGroupMember.size() > 1 && allGroupMember.contains("adduser") && !allGroupMember.contains("deleteuser")){
				allGroupMember.add("deleteuser");
			}			
			adapter.notifyDataSetChanged();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// After this runs, the fields are null. That is why onSaveFinished checks dialogHelper
		// before touching the screen.
		adapter.release();
		allGroupMember = null;
		dialogHelper = null;
		users = null;
		backClickListener = null;
		confirmClickListener = null;
		cancelClickListener = null;
	}
	
	
	
	/**
	 * 类型：0 我的心情
	 */
	public static final int MYTYPE_MOOD = 0;
	
	/**
	 * 设置种类：  1  不让他（她）看我的心情页
	 */
	public static final int SETTYPE_UNLOOK_ME = 1;
	
	/**
	 * 保存群成员到服务器
	 */
	public class SaveGroupMembersTask extends AsyncTask<String, Integer, String>{
		
		/**
		 * The list reference is captured when the task is created, so the background work still
		 * has the members after onDestroy clears the activity field.
		 */
		private final ArrayList<String> members = allGroupMember;
		
		public SaveGroupMembersTask(String owner, int setType, int myType, String visibleTime){
			
		}
		
		@Override
		protected void onPreExecute(){
			super.onPreExecute();
			
		}
		
		@Override
		protected String doInBackground(String...args){
			return saveMembers(args);
		}
		
		@Override
		protected void onPostExecute(String result){
			onSaveFinished(result);
		}
		
		protected String saveMembers(String...args){
			//保存群成员到服务器，获取服务器的反馈
			//取出群成员的增加、删除情况
			ArrayList<Integer> informTypeList = new ArrayList<Integer>();
			ArrayList<Integer> infoTypeList = new ArrayList<Integer>();
			ArrayList<String> userList = new ArrayList<String>();
			
			GroupMemberDao groupInfoDao = GroupMemberDao.getInstance(context);
			ArrayList<String> oldGM = new ArrayList<String>();
			ArrayList<String> newGM = new ArrayList<String>();
			List<MoodMember> gml = groupInfoDao.queryMembers(MYTYPE_MOOD, SETTYPE_UNLOOK_ME, getLoginConfig().getUserName(), "2014-02-22 16:27:32.0");	
			for(int i=0; i<gml.size(); i++){
				oldGM.add(gml.get(i).getMember());
			}
			for (int j = 0; j < members.size(); j++) {
				if(!members.get(j).equals("adduser") && !members.get(j).equals("deleteuser")){
					newGM.add(members.get(j));
				}
			}		
			// A copy of the stored list is needed because removeAll changes oldGM before the
			// additions are computed. For example, stored [a, b] and screen [b, c] give deletion a
			// (infoType 0) and addition c (infoType 1), so userList is [a, c] and infoTypeList is
			// [0, 1]. informTypeList is 0 for every entry.
			ArrayList<String> temoldGM = new ArrayList<String>();
			temoldGM.addAll(oldGM);
			oldGM.removeAll(newGM);   // oldGM==需要删除的list
			for (int i = 0; i < oldGM.size(); i++) {
				informTypeList.add(0);
				infoTypeList.add(0);   // 0=delete
				userList.add(oldGM.get(i));		
			}			
			newGM.removeAll(temoldGM);   // newGM==需要增加的list
			for (int j = 0; j < newGM.size(); j++) {
				informTypeList.add(0);
				infoTypeList.add(1);   // 1=add
				userList.add(newGM.get(j));	
			}	
			RequestPacket packet=new RequestPacket();
			GroupMemberSyncer groupMemberSyncer=new GroupMemberSyncer(context);
			boolean isSucess=groupMemberSyncer.syncMembers(packet, getLoginConfig().getUserName()
					, 1, informTypeList, infoTypeList, userList);
			
			// Only after the server accepts the change is the local copy replaced. All rows for
			// this type pair are deleted, then one row is inserted per real member, with the
			// logged-in user as owner.
			if(isSucess){
				groupInfoDao.deleteMembers(MYTYPE_MOOD, SETTYPE_UNLOOK_ME);
				
				//保存所有的群成员到本地数据库
				ArrayList<MoodMember> gml1 = new ArrayList<MoodMember>();
				for (int i = 0; i < members.size(); i++) {
					if(!members.get(i).equals("adduser") && !members.get(i).equals("deleteuser")){
						MoodMember tgi = new MoodMember();
						tgi.setMember(members.get(i));
						tgi.setOwner(getLoginConfig().getUserName());
						tgi.setMyType(MYTYPE_MOOD);
						tgi.setSetType(SETTYPE_UNLOOK_ME);
						gml1.add(tgi);
					}
				}
				groupInfoDao.insertMembers(gml1);
			}
			// Any non-null value tells onSaveFinished to close the screen.
			return isSucess ? "success" : null;
		}
		
		/**
		 * The dialog is dismissed. The screen closes only when the sync succeeded, which a
		 * non-null result marks; otherwise the edits stay on screen.
		 */
		protected void onSaveFinished(String result){
			super.onPostExecute(result);
			// A null helper means the activity was destroyed while the task ran, so nothing on
			// screen is touched.
			if(dialogHelper == null){
				return;
			}
			
			dismissProgressDialog();
			if(result != null){
				finish();
			}else{
				ToastHelper.show(getResources().getString(R.string.check_connection));
			}
		}
	}
}
