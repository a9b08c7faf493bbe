/*
 * Shows a pickable list of contacts, either the members of a named group (modes 0 and 2) or the
 * occupants of a conference room (mode 1), and hands the picked JIDs back to the caller or on to a
 * phone-conference screen. onCreate reads the intent extras, builds the adapter over displayUsers
 * and calls init, whose AsyncTask runs loadMembers off the UI thread to fill loadedUsers,
 * cantSelect and the counters. onPostExecute then appends loadedUsers to displayUsers. Contacts
 * that cannot be resolved locally go to fetchVCard threads, whose messages the handler turns into
 * extra rows on the UI thread. selectListener keeps the chosen JIDs in select, and the submit
 * button or a single pick returns them.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter2.LabelMemberCopyAdapter;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.AddressTriple;
import app.model2.SortableItem;
import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.VCardDao;
import trace.ClickTracer;
import app.util.SelranoUtil;
import util.StringUtil;

import org.jivesoftware.smack.packet.RosterPacket;
import app.xmpp.StringUtils;

public class LabelMemberFragmentActivityCopy extends BaseActivity
{
	
	/**
	 * When false, the first pick returns at once, and the submit button is hidden.
	 */
	public boolean canMultiselect = true;
	public Context context;
	public ListView listView;
	public LabelMemberCopyAdapter adapter;
	public List<User> displayUsers = new ArrayList<User>();
	public List<User> loadedUsers = new ArrayList<User>();
	/**
	 * Counted only inside loadMembers, so members handled later by the handler never add to them.
	 */
	public int leaveJobsCount = 0, noPhoneCount = 0;
	public boolean isToast;// 是否显示离职/无PTT数提示
	/**
	 * Any other value loads no members, and the submit button then does nothing.
	 */
	public int mode = 0;//0:多选返回, 1:多选发起电话会议, 2:多选返回(检查PTT)
	public static final String INTENT_ACTION = "com.raltarel.LabelMemberFragmentActivity";
	// Synchronized: loadMembers adds to it off the UI thread while the vCard handler adds on it.
	public List<String> cantSelect = Collections.synchronizedList(new ArrayList<String>());
	/**
	 * JIDs picked so far, returned under the "select" extra; onDestroy clears it and sets it to
	 * null.
	 */
	public ArrayList<String> select;
	public Button submitButton;
	public String groupName;
	/**
	 * Both default to -1 when the intent has no value; limit is used in the over-limit toast when
	 * groupName is null, limitMax otherwise.
	 */
	public int limit = 0,limitMax=0;
	public String roomId;
	public boolean fromChat;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
        super.onCreate(savedInstanceState);
        setContentView(R.layout.labelmember);
    	context = this;
    	newAlertDialogUtil=new DialogHelper(this);
  		select = new ArrayList<String>();
	    // Must run before the adapter is built, since the adapter takes mode, the limits,
	    // canMultiselect and the cantSelect list, which this call may replace.
	    readIntentExtras();

	    if(groupName==null){
	    	initTopBar(context.getResources().getString(R.string.select_call_contact));
	    }
	    initTopBar(groupName);
	    listView = (ListView) findViewById(R.id.labelmember_listview);
        submitButton=(Button)findViewById(R.id.submit_choose);
		
		// Opened from a chat, the adapter gets one less than limit, so a limit of 9 becomes 8.
		adapter = new LabelMemberCopyAdapter(this, displayUsers, cantSelect, canMultiselect,mode ,fromChat? limit-1:limit,limitMax);
		adapter.setListener(selectListener);
        submitButton.setVisibility(View.GONE);
		listView.setAdapter(adapter);
		if(canMultiselect){
			// In multi-select mode, row taps are not used; picks arrive through selectListener
			// from the adapter.
			listView.setOnItemClickListener(null);
		}else{
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
			{
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3)
				{
				    ClickTracer.trackItemClickStart(arg1, arg2);
				    try
					{
						// The row's JID is read from the tag on its username view.
						String selectjid = (String) arg1.findViewById(R.id.username).getTag();
						if (!select.contains(selectjid))
							select.add(selectjid);
						
						Intent i = new Intent();
						i.putStringArrayListExtra("select", select);
						// Result code 200 is what the caller receives, with the list under
						// "select".
						setResult(200, i);
						finish();
					} finally
					{
					    ClickTracer.trackItemClickEnd();
					}
					
				}
			});
		}
		// Starts the background load from an empty list, so rows are not doubled.
		loadedUsers.clear();
		init();
      	submitButton.setVisibility(canMultiselect? View.VISIBLE : View.GONE);
      	submitButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0)
			{
			    ClickTracer.trackViewClickStart(arg0);
			    try
				{
					// Modes 0 and 2 return the selection as it is, even when it is empty; mode 1
					// needs at least one pick to start a call.
					if (mode == 0 || mode == 2)
					{
						Intent i = new Intent();
						i.putStringArrayListExtra("select", select);
						setResult(200, i);
						finish();
					}else if (mode==1){
						Logger.log(Log.DEBUG, "LabelMemberFragmentActivityCopy.confirmBtn onclick select---->"+select);
						if (select.size() > 0)
						{
							Intent intent = new Intent();
							intent.setClass(context, ContacterForCallActivityCopy.class);
							// isGroup is copied over from this activity's own intent.
							intent.putExtra("isGroup", getIntent().getBooleanExtra("isGroup", false));
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("groupChatToPhone", select);
							bundle.putString("response", "createphonemetting");
							intent.putExtras(bundle);
							startActivity(intent);

							finish();
							// Also closes the open ChatActivity instance, if there is one, after
							// starting the call screen.
							if (ChatActivity.getInstance() != null)
								ChatActivity.getInstance().finish();
						}else{
							ToastUtil.show(context.getResources().getString(R.string.no_select_calling));
						}
					}
				} finally
				{
				    ClickTracer.trackViewClickEnd();
				}
			}
		});
	}
	
	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (select != null)
			select.clear();
		select = null;
	}

	/**
	 * Created with no Looper argument, so it is bound to the thread that builds the activity, and
	 * handleMessage changes displayUsers on that thread only. Each message adds at most one row
	 * and then pushes the lists to the adapter.
	 */
	public Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg){
			Bundle data = msg.getData();
			Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  msg.what--->"+msg.what);
			switch (msg.what)
			{
			case 0:
				VCardInfo info = data.getParcelable("vCardInfo");
				String jid = info.getJid();
				// Departed users get no row, but they may still be added to cantSelect below.
				if(!SelranoUtil.isDeparted(context , jid)){//不是离职的用户
						User user = new User();
						user.setJid(jid);
						if(TextUtils.isEmpty(info.getNickname())){
							Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  add--->"+jid+", "+" info.getFirst :"+info.getFirstName());
							user.setName(info.getFirstName());
						}else{
							Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  add--->"+jid+", "+" info.getNick :"+info.getNickname());
							user.setName(info.getNickname());
						}
						Logger.log(Log.DEBUG,"do====LabelMemberFragmentAcitivity.user." +
								"unFriendHandle name : "+user.getName());
						displayUsers.add(user);
				}
				Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  add jid--->"+jid);
				// A vCard with hasPtt of zero or less makes the contact unselectable.
				if(info.getHasPtt()<=0){
					cantSelect.add(jid);
					Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---canselect  add jid--->"+jid);
				}
				break;
			case 1:
			    jid = data.getString("jid");
			    String nickName = data.getString("nickName");
			    // Modes 0 and 2 pass no nickname, so the user part of the JID is shown.
			    if (nickName == null) {
                    nickName = StringUtil.getUserPart(jid);
			    }
				Logger.log(Log.DEBUG, "yyhhhhhhhh--what==1--jid--->"+jid +",  nickName = "+nickName);
				if(!SelranoUtil.isDeparted(context , jid)){//不是离职的用户
					User user = new User();
					user.setJid(jid);
					user.setName(nickName);
					displayUsers.add(user);
					Logger.log(Log.DEBUG,"do====LabelMemberFragmentAcitivity.user." +
							"name:2"+user.getName());
				}
				// Without a vCard, PTT cannot be confirmed, so these rows can never be picked.
				cantSelect.add(jid);
				break;
			default:
				break;
			}
			// Runs for every message, including unknown what codes.
			adapter.updateData(displayUsers, cantSelect);
		};
	};

	public final void dismissProgressDialog()
	{
		if (newAlertDialogUtil != null)
			newAlertDialogUtil.dismissDialog();
	}

	/**
	 * 获取非好友用户的vcard
	 * @param jid
	 */
	public final void fetchVCard(final String jid, final String nickName) 
	{
		Thread thread = new Thread()
		{
			public void run()
			{
				try{
					IMConnection remoteService = NotifyService.remoteService;
					if (remoteService != null)
					{
						VCardInfo info = remoteService.getVCard(jid);
						if(info!=null){
							Message msg = new Message();
							Bundle data = new Bundle();
							data.putParcelable("vCardInfo", info);
							msg.setData(data);
							msg.what = 0;
							handler.sendMessage(msg);
						}else{
							Message msg = new Message();
							msg.what = 1;
							Bundle data = new Bundle();
							data.putString("jid", jid);
							data.putString("nickName", nickName);
							msg.setData(data);
							handler.sendMessage(msg);
							Logger.log(Log.DEBUG, "yyhhhhhhhh getvcard---===null--->jid--->"+jid);
						}
					}
					
				}catch(RemoteException e){
					e.printStackTrace();
				}
			}
		};
		thread.start();
	}

	/**
	 * In single-select mode, any callback returns the current selection at once, with the JID
	 * added only when checked. In multi-select mode, JIDs in cantSelect are never added and only
	 * produce a toast in modes 1 and 2. A checked JID is added only when userful is true;
	 * otherwise the over-limit toast shows limit or limitMax. Unchecking removes the JID. Each
	 * multi-select callback then relabels the submit button.
	 */
	public LabelMemberCopyAdapter.OnCheckChangeListener  selectListener=new LabelMemberCopyAdapter.OnCheckChangeListener() {
		
		@Override
		public void onItemChecked(boolean select, String jid,boolean userful)
		{
			if(!canMultiselect){
				String selectjid = jid;
				if (select){
					if (!LabelMemberFragmentActivityCopy.this.select.contains(selectjid))
						LabelMemberFragmentActivityCopy.this.select.add(selectjid);
				}
				Intent i = new Intent();
				i.putStringArrayListExtra("select", LabelMemberFragmentActivityCopy.this.select);
				setResult(200, i);
				finish();
				return;
			}
			if(cantSelect!=null&&cantSelect.contains(jid)){
				if(mode==1||mode==2){
					ToastUtil.show(LabelMemberFragmentActivityCopy.this.getContext().getResources().getString(R.string.called_no_number));
				} 
			}else{
				if(select){
					if (!LabelMemberFragmentActivityCopy.this.select.contains(jid)){
						if (userful)
						{
							LabelMemberFragmentActivityCopy.this.select.add(jid);
						} 
						else
						{
							// With no group name the toast shows limit; with one it shows
							// limitMax.
							if(groupName == null){
								ToastUtil.show(LabelMemberFragmentActivityCopy.this.getString(R.string.select_people_over, limit));
							}else{
								ToastUtil.show(LabelMemberFragmentActivityCopy.this.getString(R.string.select_people_over, limitMax));
							}
						}
					}
						
				}else{
					if (LabelMemberFragmentActivityCopy.this.select.contains(jid))
						LabelMemberFragmentActivityCopy.this.select.remove(jid);
				}
			}
			if (LabelMemberFragmentActivityCopy.this.select.size() > 0)
			{
				// For example, 3 picks label the button as the confirm text followed by "(3)".
				submitButton.setText(context.getResources().getString(R.string.confirm)+"("+LabelMemberFragmentActivityCopy.this.select.size()+")");
			} else
			{
				submitButton.setText(context.getResources().getString(R.string.confirm));
			}
		}
	};

	/**
	 * 初始化
	 */
	public final void init()
	{
		new AsyncTask<Void, Void, Void>(){

			@Override
			public void onPreExecute()
			{
				super.onPreExecute();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm != null)
				{
					imm.hideSoftInputFromWindow(getWindow().getDecorView()
			                .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
				}
				showProgressDialog(getResources().getString(R.string.loading_data_prompt)); // 提示正在加载
			}
			
			// Runs off the UI thread and fills only loadedUsers, cantSelect and the counters.
			// displayUsers is touched only in onPostExecute.
			public Void doInBackground(Void... params) {
				loadMembers(); // 加载群成员
				return null;
			}
			
			public void onPostExecute(Void t) {
				super.onPostExecute(t);
				dismissProgressDialog();
				// Appended, not replaced, so rows the handler has already added are kept.
				if(loadedUsers!=null && loadedUsers.size()>0)
					displayUsers.addAll(loadedUsers);
				adapter.notifyDataSetChanged();
				Logger.log(Log.DEBUG, "dnd0000==============="+isToast);
				// Shows the departed and no-phone counts together, only when the caller set
				// isToast.
				if(isToast)
					ToastUtil.show(String.format(context.getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount)
							+","+String.format(context.getResources().getString(R.string.show_delete_nophones_number), noPhoneCount));
			}
			
		}.execute();
    }
	
	/**
	 * In mode 1, the room's occupants are read, skipping the logged-in user. Friends (friendType 0
	 * or 1) are resolved from the local vCard store, and everyone else goes to fetchVCard with the
	 * occupant nickname. In modes 0 and 2, group entries are handled only when isPullback is true.
	 * Roster users with a both subscription are resolved locally, with a PTT check only in mode 2,
	 * and the rest go to fetchVCard.
	 */
	public final void loadMembers() 
	{
		if(mode==1)
		{
			List<SortableItem> occ = ConferenceDao.getInstance(context).getOccupants(roomId);
			if(occ!=null && occ.size()>0)
			{
				Logger.log(Log.DEBUG, "yyhhhhhhhh roomid--->"+roomId+"   size--->"+occ.size());
				// The own JID is built from the login config's username and domain and compared
				// with each occupant's JID after default-domain handling.
				String ownerjid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context)
						.getUsername(), SelranoUtil.getLoginConfig(context).getDomain());
				Logger.log(Log.DEBUG, "yyhhhhhhhh lablemember ownerjid--->"+ownerjid);
				for (SortableItem oc : occ)
				{
					String jid = StringUtil.addDefaultDomain(oc.getJid());
					if(!ownerjid.equals(jid))
					{
						// 是好友
						User user=ContacterManager.getInstance(context).getContactByJid(jid);
						if(user!=null && (user.getFriendType() == 1 || user.getFriendType() == 0))
						{
							Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend usersadd  jid-->"+jid+", oc.getNickname-->"+oc.getNickname());
							VCardInfo vcardinfo = VCardDao.getInstance(context).queryVCardInfo(jid);
							Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  vcardInfo--->"+vcardinfo);
							// A missing local vCard counts the same as having no PTT.
							if(vcardinfo==null || vcardinfo.getHasPtt()<=0)
							{
								Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  cantSelect add jid--->"+jid);
								cantSelect.add(jid);// 「不能选择」
								noPhoneCount++;
							}
							if(!SelranoUtil.isDeparted(context , jid)){//不是离职的用户
								User u=new User();
								u.setJid(jid);
								String userName=StringUtil.getUserPart(oc.getJid());
								String displayName=StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(userName, oc.getNickname()));
								// Only the text after the first spade is kept, so "ab♠Bob" is
								// shown as "Bob".
								if (displayName.contains("♠")) // 包含特殊字符
								{
									int j = displayName.indexOf("♠");
									Logger.log(Log.DEBUG, "heitao----getOccupantNicknameForShow-1-->"+displayName.substring(j+1));
									displayName = displayName.substring(j+1);
								}
								Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  cantSelect add jid--->");
								u.setName(displayName);
								loadedUsers.add(u);
							}else{//离职用户
								leaveJobsCount++;
							}
						}
						// 不是好友
						else
						{
							Logger.log(Log.DEBUG, "yyhhhhhhhh not friend usersadd  jid-->"+jid+", oc.getNickname()-->"+oc.getNickname());
							fetchVCard(jid,oc.getNickname());
						}
					}
				}
			}
		}
		else if(mode==0 || mode==2)
		{
			List<AddressTriple> users=GroupInfoDao.getInstance(context).getGroupsByName(groupName);
			for(int i = 0;i<users.size();i++)
			{
				// The value returned by getDistrict is used as the member's JID.
				String jid=StringUtil.addDefaultDomain(users.get(i).getDistrict());
				boolean isLocal=ContacterManager.getInstance(context).isPullback(jid);
			    // Entries for which isPullback is false are skipped entirely: no row, no fetch and
			    // no count.
			    if(isLocal)
			    {
				    User user=ContacterManager.getInstance(context).getUser(jid);
				    // Only mutual (both) subscriptions are resolved locally; other local entries,
				    // including a null user, go to fetchVCard.
				    if(user!=null&&user.getItemType()!=null&&user.getItemType().equals(RosterPacket.ItemType.both))
				    {
				    	if(mode==2)
				    	{
				    		VCardInfo info=VCardDao.getInstance(context).getVCardInfo(jid);
				    		if(info==null || info.getHasPtt()<=0)
				    		{
				    			Logger.log(Log.DEBUG, 
				    					"do====LabelMemberFragmentActivityCopy.init mode=2  cantSelect add jid--->"+jid);
				    			cantSelect.add(jid);// 「不能选择」
				    			noPhoneCount++;
				    		}
				    	}
				    	if(!SelranoUtil.isDeparted(context , jid))
				    	{
				    		//不是离职的用户
				    		User u=new User();
				    		u.setJid(jid);
				    		String name=user.getName();
				    		Logger.log(Log.DEBUG, 
					    			"do====LabelMemberFragmentActivityCopy.init mode=2  users add jid--->"+name);
				    		u.setName(name);
				    		loadedUsers.add(u);
				    	}
				    	else
				    	{
				    		leaveJobsCount++;
				    	}
				    }
				    else
				    {
				    	// 不是好友
				    	Logger.log(Log.DEBUG, "yyhhhhhhhh not friend not group-->"+jid);
				    	fetchVCard(jid,null);
				    }
			    }
			}
		}
		
	}
	
	public final void readIntentExtras(){
		Intent i = getIntent();
		// Without the extra, isToast keeps its current value, false on first read.
		isToast  = i.getBooleanExtra("isToast", isToast);
		groupName = i.getStringExtra("groupname");
		limitMax = i.getIntExtra("limitmax", -1);
		limit = i.getIntExtra("limit", -1);
		roomId = i.getStringExtra("roomId");
		mode = i.getIntExtra("mode", 0);
		canMultiselect = i.getBooleanExtra("canMultiselect", true);
		if(i.getStringArrayListExtra("cantSelect")!=null)
			cantSelect = Collections.synchronizedList(i.getStringArrayListExtra("cantSelect"));
		if(i.getStringExtra("from")!=null){
			// Only the exact value "chatActivity" sets fromChat, which then lowers the adapter's
			// limit by one.
			fromChat = i.getStringExtra("from").equals("chatActivity");
		}
	}
	
	/**
	 * The dialog is opened with the extra flag set to true. Pressing back closes it and consumes
	 * the key, but the background load keeps running.
	 */
	public final void showProgressDialog(String message)
    {
    	newAlertDialogUtil.showProgressDialogWithKey("", message,
                new DialogInterface.OnKeyListener() {
                    public boolean onKey(DialogInterface dialog, int keyCode,
                            KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {// 按返回键，取消对话框
                        	dismissProgressDialog();
                            return true;
                        } else {
                            return false;
                        }
                    }
                }, true);
    }
}
