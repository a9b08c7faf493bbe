/*
 * Shows a pickable list of contacts and returns the chosen jids to the caller, or starts a phone
 * meeting with them. onCreate calls parseIntent, which reads the mode, limits, group name, room id
 * and preset blocked jids from the intent. It then calls init, which fills dataList and cantSelect
 * from local stores: members of a named group in modes 0 and 2, chat room occupants or invitees in
 * mode 1. Contacts not found locally go to fetchVCard threads, whose results reach handler on the
 * UI thread and are pushed into the adapter. Row clicks toggle jids in select, and confirm returns
 * select with result code 200 or opens the call screen.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;

import app.adapter2.LabelMemberAdapter;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;

import app.model2.AddressTriple;
import app.model2.SortableItem;

import org.jivesoftware.smack.packet.RosterPacket;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.GroupInfoDao;
import app.store.VCardDao;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.StringUtil;

/**
 * 标签成员选择
 */
public class LabelMemberFragmentActivity extends BaseActivity{

	public static final String INTENT_ACTION="com.raltarel.LabelMemberFragmentActivity";

	/**
	 * Handler message code sent when the remote vCard lookup returns a card.
	 */
	private static final int SUCCESS = 0;

	/**
	 * Handler message code sent when the remote lookup returns null; the jid travels in the bundle
	 * instead of a card.
	 */
	private static final int FAILD = 1;
	
	public ListView listView;

	public Button submitButton;

	public String groupName;

	public LabelMemberAdapter adapter;

	/**
	 * 选中的成员
	 */
	public ArrayList<String> select;

	/**
	 * 显示的数据
	 */
	public List<User> dataList =new ArrayList<User>();
	
	
	
	/**
	 * The visible confirm control; submitButton stays GONE throughout onCreate.
	 */
	public TextView confirmTextView;
	
	public Context context;

	/**
	 * In mode 1, counts local friends left out of the list because SelranoUtil.isDeparted is true;
	 * it is reported in the toast at the end of init.
	 */
	public int duplicateCount=0;
	
	/**
	 * In mode 1, counts local friends with no stored vCard or a hasPtt value of 0 or less, who are
	 * shown but blocked.
	 */
	public int noPhoneCount=0;
	
	/**
	 * 不能点击的
	 */
	public List<String> cantSelect=new ArrayList<String>();
	
	//聊天房间id
	public String roomId;
	
	//模式 0为向应用组，1为返回本地通讯录，2为向群组
	public int mode;
	//选取好友数量上限，-1为不限制
	public int limit = 0;
	//提示中显示的选取好友最高限制
	public int limitMax = 0;
	// 是否可多选
	public boolean canMultiselect = true;
	
	//邀请人 ArrayList<String>
	public ArrayList<String> invitedJids = new ArrayList<String>();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be set before init, because init looks up its views with findViewById.
		setContentView(R.layout.labelmember);
		this.context=this;
		select = new ArrayList<String>();
		// parseIntent must run first: init branches on mode and reads groupName, roomId,
		// invitedJids and the preset cantSelect.
		parseIntent();
		init();
		
		// groupName is null when the caller sent no "groupname" extra, so a generic call-contact
		// title is used instead.
		if (groupName==null) {
			//mode==1
			initTopBar(context.getResources().getString(R.string.select_call_contact));
		} else {
			initTopBar(groupName);
		}

		// The adapter is given the same dataList and cantSelect objects that init filled; handler
		// later passes them again through updateData.
		adapter = new LabelMemberAdapter(LabelMemberFragmentActivity.this, dataList,cantSelect,canMultiselect,mode);
		
		submitButton.setVisibility(View.GONE);
		listView.setAdapter(adapter);

		// 成员列表
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClickTracer.traceItemStart(view, position);
				try {
					// The row's id is read from the tag on its username view and compared against
					// select and cantSelect, which both hold jids.
					String phone = (String) view.findViewById(R.id.username).getTag();
					//单选直接返回
					if (!isCanMultiselect(LabelMemberFragmentActivity.this) && !(cantSelect != null && cantSelect.contains(phone))) {
						if (!select.contains(phone))
							select.add(phone);
						Intent intent = new Intent();
						intent.putStringArrayListExtra("select", select);
						LabelMemberFragmentActivity.this.setResult(200, intent);
						LabelMemberFragmentActivity.this.finish();
						return;
					}
					
					if (cantSelect != null && cantSelect.contains(phone)) {//不能被点击的
						// Blocked rows only show a toast in modes 1 and 2; in mode 0 the click
						// does nothing.
						if(getMode(LabelMemberFragmentActivity.this)==1||getMode(LabelMemberFragmentActivity.this)==2){
							ToastUtil.show(getContext().getResources().getString(R.string.called_no_number));
						}
					} else if (select.contains(phone))
						select.remove(phone);
					else 
					{//limit
						// A limit of -1, the intent default, means no cap. With limit 3 and three
						// jids already chosen, a fourth click shows the over-limit toast using
						// limitMax instead of adding.
						if (getLimit(LabelMemberFragmentActivity.this) == -1 || select.size() < getLimit(LabelMemberFragmentActivity.this)) 
						{
							select.add(phone);
						}
						else 
						{
							Logger.log(Log.DEBUG, "do====LabelMemberFragmentActivity.onClick  limit :"+getLimit(LabelMemberFragmentActivity.this)+", limitmax");
							ToastUtil.show(getString(R.string.select_people_over, getLimitMax(LabelMemberFragmentActivity.this)));
						}
					}
					adapter.notifyDataSetChanged();// 刷新一下
					submitButton.setVisibility(View.GONE);// 完成按钮

					if (select.size() > 0) {
						// The label carries the count, for example two chosen jids give the
						// confirm text followed by "(2)".
						submitButton.setText(context.getResources().getString(R.string.confirm)+"("+select.size()+")");
					} else {
						submitButton.setText(context.getResources().getString(R.string.confirm));
					}
				} finally {
					ClickTracer.traceItemEnd();
				}
			}
		});

		//定义确认按钮
		confirmTextView.setVisibility(canMultiselect?View.VISIBLE:View.GONE);
		confirmTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.traceClickStart(v);
				try {
					Logger.log(Log.DEBUG, "LabelMemberFragmentActivity.confirm on click mode="+getMode(LabelMemberFragmentActivity.this));
					// Modes 0 and 2 return select to the caller with result code 200, even when it
					// is empty.
					if(getMode(LabelMemberFragmentActivity.this)==0||getMode(LabelMemberFragmentActivity.this)==2){
						Intent intent = new Intent();
						intent.putStringArrayListExtra("select", select);
						LabelMemberFragmentActivity.this.setResult(200, intent);
						LabelMemberFragmentActivity.this.finish();
					}else if(getMode(LabelMemberFragmentActivity.this)==1){
						// Mode 1 needs at least one jid. The list goes to the call screen as
						// "groupChatToPhone", and this screen closes, as does any open
						// ChatActivity instance.
						if (select.size() > 0) {
							Intent intent = new Intent();
							intent.setClass(context, ContacterForCallActivityCopy.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("groupChatToPhone", select);
							bundle.putString("response", "createphonemetting");
							intent.putExtras(bundle);
							startActivity(intent);
							LabelMemberFragmentActivity.this.finish();
							if (ChatActivity.getInstance()!=null) {
								ChatActivity.getInstance().finish();
							}
						}else{
							ToastUtil.show(getActivityContext(LabelMemberFragmentActivity.this).getResources().getString(R.string.no_select_calling));
						}
					}
				} finally {
					ClickTracer.traceClickEnd();
				}
			}
		});
		
		//TODO : 完成按钮多余
		submitButton.setVisibility(View.GONE);
		// Repeats the confirm logic; it only runs if the button is made visible, since it is set
		// to GONE here and after each row click.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.traceClickStart(v);
				try {
					if(getMode(LabelMemberFragmentActivity.this)==0||getMode(LabelMemberFragmentActivity.this)==2){
						Intent intent = new Intent();
						intent.putStringArrayListExtra("select", select);
						LabelMemberFragmentActivity.this.setResult(200, intent);
						LabelMemberFragmentActivity.this.finish();
					}else if(getMode(LabelMemberFragmentActivity.this)==1){
						if (select.size() > 0) {
							Intent intent = new Intent();
							intent.setClass(context, ContacterForCallActivityCopy.class);
							Bundle bundle = new Bundle();
							bundle.putStringArrayList("groupChatToPhone", select);
							bundle.putString("response", "createphonemetting");
							intent.putExtras(bundle);
							startActivity(intent);
							LabelMemberFragmentActivity.this.finish();
							if (ChatActivity.getInstance()!=null) {
								ChatActivity.getInstance().finish();
							}
						}else{
							ToastUtil.show(getActivityContext(LabelMemberFragmentActivity.this).getResources().getString(R.string.no_select_calling));
						}
					}	
				} finally {
					ClickTracer.traceClickEnd();
				}
			}
		});
	}

	/**
	 * Built during field initialisation, so it posts to the thread that constructs the activity.
	 * fetchVCard results therefore change dataList and the adapter on the UI thread. Those threads
	 * start inside init, but their messages are only handled after onCreate returns, by which time
	 * adapter has been assigned.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Bundle bData = msg.getData();
			Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  msg.what--->"+msg.what);
			switch (msg.what) {
			case SUCCESS:
				// A found card adds the user with its nickname unless departed; a hasPtt value of
				// 0 or less blocks the jid, whether or not it was added.
				VCardInfo vi=bData.getParcelable("vCardInfo");
				String jid=vi.getJid();
				
				if (!SelranoUtil.isDeparted(getActivityContext(LabelMemberFragmentActivity.this), jid)) {
					User user = new User();
					user.setJid(jid);
					user.setName(vi.getNickname());
					Logger.log(Log.DEBUG, "do====LabelMemberFragmentAcitivity.user.name:3"+user.getName());
					getDataList(LabelMemberFragmentActivity.this).add(user);
				}
				
				Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---user  add--->"+jid);
				if(vi.getHasPtt()<=0){
					cantSelect.add(jid);
					Logger.log(Log.DEBUG, "yyhhhhhhhh   unfriend---canselect  add--->"+jid);
				}
				break;
			case FAILD:
				// With no card the jid itself is used as the display name, and the jid is always
				// blocked.
				String jid2=bData.getString("jid");
				Logger.log(Log.DEBUG, "yyhhhhhhhh--what==1--jid--->"+jid2);
				
				if (!SelranoUtil.isDeparted(getActivityContext(LabelMemberFragmentActivity.this), jid2)) {
					User user = new User();
					user.setJid(jid2);
					user.setName(jid2);
					getDataList(LabelMemberFragmentActivity.this).add(user);
					Logger.log(Log.DEBUG, "do====LabelMemberFragmentAcitivity.user.name:2"+user.getName());
				}
				cantSelect.add(jid2);
				break;
			}
			// Runs after either case so the list shows each fetched contact as it arrives.
			getAdapter(LabelMemberFragmentActivity.this).updateData(getDataList(LabelMemberFragmentActivity.this), cantSelect);
		}
	};
	/**
	 * 解析Intent中的内容
	 */
	public final void parseIntent(){
		Intent intent = getIntent();
		groupName = intent.getStringExtra("groupname");
		// Both limits default to -1 when absent, which means unlimited selection.
		limitMax = intent.getIntExtra("limitmax", -1);
		limit = intent.getIntExtra("limit", -1);
		Logger.log(Log.DEBUG, "LabelMemberFragmentActivity.parserInit   limit:"+limit+", limitmax="+limitMax);
		roomId =intent.getStringExtra("roomId");
		//获取所带的参数jids.
		invitedJids = intent.getStringArrayListExtra("invitedJids");
		Logger.log(Log.DEBUG, "yyhhhhhhhh chatjid--->"+roomId);
		mode = intent.getIntExtra("mode", 0);
		Logger.log(Log.DEBUG, "yyhhhhhhhh mode--->"+mode);
		canMultiselect = intent.getBooleanExtra("canMultiselect", true);
		Logger.log(Log.DEBUG, "yyhhhhhhhh canMultiselect--->"+canMultiselect);
		// A supplied list replaces the empty default, so preset jids start blocked; init and
		// handler then append to it.
		if(intent.getStringArrayListExtra("cantSelect")!=null){//已选的cantSelect
			cantSelect = intent.getStringArrayListExtra("cantSelect");
		}
	}
	
	/**
	 * 初始化
	 */
	public final void init() {
		listView = (ListView) findViewById(R.id.labelmember_listview);
		submitButton = (Button) findViewById(R.id.submit_choose);
		confirmTextView = (TextView) findViewById(R.id.confirm_for_Tag);
		confirmTextView.setVisibility(View.VISIBLE);
		// Modes 0 and 2 list members of the group named by groupName.
		if (mode==0||mode==2) {
			// 按组名获取成员
			List<AddressTriple> address = GroupInfoDao.getInstance(context).getGroupsByName(groupName);
			for (int i = 0; i < address.size(); i++) {
				// Each entry's getDistrict value is turned into a full jid with the default
				// domain.
				String jid = StringUtil.addDefaultDomain(address.get(i).getDistrict());// 设置默认域名
				Logger.log(Log.DEBUG, "hzb info lablemember jid = " + jid + " ContacterManager.getInstance(context).isBlack(jid) = " + ContacterManager.getInstance(context).isPullback(jid));
				// Contacts that fail isPullback or have no stored user are skipped.
				if (ContacterManager.getInstance(context).isPullback(jid)) {
					User user = ContacterManager.getInstance(context).getUser(jid);
					if (user == null) {
						continue;
					}
					// Only roster entries with subscription type both, meaning subscribed in each
					// direction, are listed.
					if (user.getItemType().equals(RosterPacket.ItemType.both)) {
						// Mode 2 also blocks members with no stored vCard or a hasPtt value of 0
						// or less. A departed member can be blocked here yet not be shown.
						if (this.mode==2) {
							VCardInfo vi=VCardDao.getInstance(context).getVCardInfo(jid);
							if(vi==null||vi.getHasPtt()<=0){
								Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  cantSelect add jid--->"+jid);
								cantSelect.add(jid);
							}
						}
						if (!SelranoUtil.isDeparted(context, jid)) {
							dataList.add(user);
						}
					}
				}
			}
		}else if(mode==1){
			// 根据房间获取参与人
			
			List<SortableItem> addressTriples = ConferenceDao.getInstance(context).getOccupants(roomId);// 获得参与人
			if (addressTriples!=null&&addressTriples.size()>0) {
				Logger.log(Log.DEBUG, "yyhhhhhhhh roomid--->"+roomId+"   size--->"+addressTriples.size());
				// The logged-in user's own jid, built from the login config so that the user is
				// left out of the occupant list.
				String ownerJid=StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain());
				Logger.log(Log.DEBUG, "yyhhhhhhhh lablemember ownerjid--->"+ownerJid);
				for (SortableItem oc : addressTriples) {
					String jid=StringUtil.addDefaultDomain(oc.getId());
					Logger.log(Log.DEBUG, "do====LabelMemberFragment:oc.getNickname:"+oc.getName());
					if(!ownerJid.equals(jid)){
						//跳过自己；好友使用本地数据，否则从服务器获取VCard
						User user=ContacterManager.getInstance(context).getContactByJid(jid);
						// Friend types 0 and 1 use local data; any other contact, or one missing
						// locally, is fetched asynchronously by fetchVCard.
						if(user!=null&&(user.getFriendType()==1||user.getFriendType()==0)){
							Logger.log(Log.DEBUG, "yyhhhhhhhh is  frient usersadd  jid-->"+jid);
							
							//判断参与人是否是具备通话条件
							VCardInfo vi=VCardDao.getInstance(context).queryVCardInfo(jid);
							if(vi==null||vi.getHasPtt()<=0){
								Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  cantSelect add jid--->"+jid);
								cantSelect.add(jid);
								noPhoneCount++;
							}
							//是否离职
							if (!SelranoUtil.isDeparted(context, jid)) {
								User user2=new User();
								user2.setJid(jid);
								String contactName=oc.getName();
								if(contactName.contains("\u2660")){
									contactName=contactName.substring(contactName.indexOf("\u2660")+1);
								}
								user2.setName(contactName);
								dataList.add(user2);
							}else{
								duplicateCount++;
							}
						}else{
							fetchVCard(jid);
						
						}
					}
				}
			}else{//没有参与人时使用邀请人
				// With no stored occupants, the invitees from the intent are used; friends are
				// added as their stored User objects, not new ones.
				for (String jid : invitedJids){
					User user = ContacterManager.getInstance(context).getContactByJid(jid);
					if(user!=null&&(user.getFriendType()==1||user.getFriendType()==0)){
						Logger.log(Log.DEBUG, "yyhhhhhhhh is  frient usersadd  jid-->"+jid);
						VCardInfo vi = VCardDao.getInstance(context).getVCardInfo(jid);
						if(vi==null||vi.getHasPtt()<=0){
							Logger.log(Log.DEBUG, "yyhhhhhhhh isfriend  cantSelect add jid--->"+jid);
							cantSelect.add(jid);
							noPhoneCount++;
						}
						//是否离职
						if (!SelranoUtil.isDeparted(context, jid)) {
							dataList.add(user);
						}else{
							duplicateCount++;
						}
					}else{
						fetchVCard(jid);
					}
				}
			}
			// Shown in mode 1 even when both counts are zero. Contacts handled by fetchVCard are
			// not counted.
			String deldeployleave = String.format(getResources().getString(R.string.show_delete_leavejobs_number), duplicateCount);
			String delnophone = String.format(getResources().getString(R.string.show_delete_nophones_number), noPhoneCount);
			ToastUtil.show(deldeployleave+","+delnophone);
			 
		}
	}
	// 从服务器获取vcard
	public final void fetchVCard(final String jid) {
		// The remote call runs off the UI thread. If NotifyService.remoteService is null, or the
		// call throws RemoteException, no message is sent and that jid never appears in the list.
		new Thread() {
			@Override
			public void run() {
				IMConnection remoteService = NotifyService.remoteService;
				if (remoteService != null) {
					try {
						VCardInfo vi = remoteService.getVCard(jid);
						if (vi != null) {
							Message message=new Message();
							Bundle bundle=new Bundle();
							bundle.putParcelable("vCardInfo", vi);
							message.setData(bundle);
							message.what=SUCCESS;
							handler.sendMessage(message);
						}else{
							Message message=new Message();
							message.what = FAILD;
							Bundle bundle=new Bundle();
							bundle.putString("jid", jid);
							message.setData(bundle);
							handler.sendMessage(message);
							Logger.log(Log.DEBUG, "yyhhhhhhhh getvcard---===null--->jid--->"+jid);
						}
					} catch (RemoteException e) {
						e.printStackTrace();
					}
				}
			}
		}.start();
	}
	
	/**
	 * Static accessors used by the listeners and handler to read this activity's fields.
	 */
	public static int getMode(LabelMemberFragmentActivity activity) {
		return activity.mode;
	}

	public static int getLimit(LabelMemberFragmentActivity activity) {
		return activity.limit;
	}

	

	public static boolean isCanMultiselect(LabelMemberFragmentActivity activity) {
		return activity.canMultiselect;
	}

	public static int getLimitMax(LabelMemberFragmentActivity activity) {
		return activity.limitMax;
	}
	public static LabelMemberAdapter getAdapter(LabelMemberFragmentActivity activity) {
		return activity.adapter;
	}
	
	public static Button getSubmitButton(LabelMemberFragmentActivity activity) {
		return activity.submitButton;
	}

	public static Context getActivityContext(LabelMemberFragmentActivity activity) {
		return activity.context;
	}
	


	public static List getDataList(LabelMemberFragmentActivity activity) {
		return activity.dataList;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Empties and drops the selection once the screen is destroyed; the result Intent was
		// already built before finish.
		if(select!=null){
			select.clear();
		}
		this.select = null;
	}
}
