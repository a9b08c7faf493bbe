package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.EditPhoneNewActivity;
import app.api.DefaultResultListener;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import data.ContactDao;
import util.StringUtil;
import app.util.SystemUtil;
import api.bridge.FormApi;
import logging.Logger;
import tracking.ClickTracer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * 通讯录或手动输入
 *
 */
public class ContacterForCallActivityCopy extends BaseActivity {
	public ArrayList<ConferenceParticipant> addedParticipants=new ArrayList<ConferenceParticipant>();
	public GeneralContactAdapterCopy contactAdapter2; 
	public String phoneNumber;
	public RecyclerView contactList2;
	public RelativeLayout hostRow;
	public TextView countTextView;
	public View hintView;
	public ArrayList<ConferenceParticipant> selectedContacts=new ArrayList<ConferenceParticipant>();//存储选择的联系人列表
	public ArrayList<ConferenceParticipant> contactList3=new ArrayList<ConferenceParticipant>();//传入的联系人列表
	public boolean meetingStarted=false;//标记当前会议是否已经开始
    public RelativeLayout inviteRow;


	/**
	 * Tries suffixes from 1 upward and never returns the bare name. For example, "Tom" gives
	 * "Tom_1", or "Tom_2" if "Tom_1" is already a mobileContact key or its default-domain form is
	 * in chState. The loop ends only once a free name is found.
	 */
	public final String generateUniqueContactName(String contactName) {
		boolean contactExists = true;
		int suffix = 1;
		String newContactName = "";

		while (contactExists) {
			String generatedContactName = contactName + "_" + String.valueOf(suffix);

			// 检查生成的联系人名称是否已经存在
			if (getAppContext().mobileContact.containsKey(generatedContactName)||
					chState.contains(StringUtil.addDefaultDomain(generatedContactName))) {
				// 联系人名称重复，继续添加数字后缀
				suffix++;
			} else {
				// 联系人名称不重复，设置新联系人名称并标记为不存在
				newContactName = generatedContactName;
				contactExists = false;
			}
		}
		return newContactName;
	}//生成唯一联系人标签

	public RelativeLayout bottomBar;

	public ArrayList<String> selectedJids=new ArrayList<>();
	public HashMap<String,String> contactNameMap=new HashMap<String, String>();//联系人标签集合
	public List<Contacts> contactInfos = new ArrayList<Contacts>();//我的手机联系人

	public RelativeLayout addParticipantButton;
	public ContacterAdapter contactAdapter;
	public ListView contactList;//my telphone contact
	public ImageView avatarView;//会议发起人头像
	public TextView contactNameText;//显示选择的会议发起人标签

	public TextView contactNumberText;
	public Button startCallButton;

	public String response ;
	public static ArrayList<String> chState=new ArrayList<String>();
	public static ArrayList<String> chState_second=new ArrayList<String>();
	public String currentTag=null; //记录当前的Tag

	public String myJid = "";
	public String hostNumber=null;//传入的发起人号码

	public View.OnClickListener showListenser;
	public AdapterView.OnItemClickListener itemClickListener;
	public PhoneMeetingHolder.OnItemClickCallback clickCallback;
	public PhoneMeetingHolder.OnParticipantTouchListener participantActionListener;
	public View.OnClickListener buttonClickListener;


	public void refreshRecyclerData(){
		initRecyclerViewDatas(false);
	}//刷新RecyclerView数据

	/**
	 * addedParticipants is cleared and refilled in place rather than replaced, because
	 * contactAdapter2 is built on this same list object; a new list would leave the adapter
	 * showing stale rows. The resulting order is the selected contacts, then the ADD_PARTICIPANT
	 * marker, then the DELETE_PARTICIPANT marker, then (before the meeting starts) the seq-0 label
	 * row and the passed-in contacts.
	 */
	public void initRecyclerViewDatas(boolean flag){
		if(addedParticipants==null){
			addedParticipants=new ArrayList<ConferenceParticipant>();
		}
		addedParticipants.clear();

		if(selectedContacts!=null&&selectedContacts.size()>0){
			Logger.log(5, "ContacterForCallActivityCopy.initRecyclerViewDatas  selectContactInfos.size(): " + selectedContacts.size());
			if(flag){
				ArrayList<ConferenceParticipant> selectedContacts2=new ArrayList<ConferenceParticipant>();
				// When flag is true, the status is reset on the same objects held in
				// selectedContacts, not on copies, so their status also reads "init" afterwards.
				for(ConferenceParticipant m:selectedContacts){
					m.setStatus("init");
					selectedContacts2.add(m);
				}
				addedParticipants.addAll(selectedContacts2);
			}else{
				addedParticipants.addAll(selectedContacts);
			}
			ConferenceParticipant conferenceParticipant=new ConferenceParticipant();
			conferenceParticipant.setSeq(1);
			conferenceParticipant.setParticipantName("ADD_PARTICIPANT");

			addedParticipants.add(conferenceParticipant);
			// DELETE_PARTICIPANT is added only when there is at least one selected contact and the
			// meeting has not started. With nothing selected, only ADD_PARTICIPANT is added.
			if(meetingStarted==false){
				ConferenceParticipant conferenceParticipant2=new ConferenceParticipant();
				conferenceParticipant2.setSeq(1);
				conferenceParticipant2.setParticipantName("DELETE_PARTICIPANT");

				addedParticipants.add(conferenceParticipant2);
			}
		}else{
			ConferenceParticipant conferenceParticipant=new ConferenceParticipant();
			conferenceParticipant.setSeq(1);
			conferenceParticipant.setParticipantName("ADD_PARTICIPANT");

			addedParticipants.add(conferenceParticipant);
		}
		Logger.log(5, "ContacterForCallActivityCopy.initRecyclerViewDatas  selectContactInfos.size(): " + selectedContacts.size());
		if (meetingStarted) {
			hintView.setVisibility(View.VISIBLE);
			startCallButton.setText(getResources().getString(R.string.end_phone));
			startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
			startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
		} else {
			hintView.setVisibility(View.GONE);
			if (selectedContacts!=null&&selectedContacts.size()>0){
				// The count is one more than the selected contacts: 3 selected shows "(4)", and
				// none selected shows "(1)".
				startCallButton.setText(getResources().getString(R.string.start_call)+"("+(selectedContacts.size()+1)+")");
			}else{
				startCallButton.setText(getResources().getString(R.string.start_call)+"("+(1)+")");
			}
			startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
			startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
			ConferenceParticipant conferenceParticipant1=new ConferenceParticipant();
			conferenceParticipant1.setParticipantName(context.getResources().getString(R.string.general_call_contact));
			conferenceParticipant1.setSeq(0);

			addedParticipants.add(conferenceParticipant1);
			if (contactList3 != null && contactList3.size() > 0) {
				Logger.log(6, "ContacterForCallActivityCopy.parserIntent  contactInfos: " + contactList3.toString());
				Logger.log(6, "ContacterForCallActivityCopy.parserIntent  contactInfos.size(): " + contactList3.size());
				// The HashSet drops entries that are equal by
				// ConferenceParticipant.equals/hashCode, and it does not keep the incoming order.
				Set<ConferenceParticipant> mSet2 = new HashSet<ConferenceParticipant>(contactList3);
				addedParticipants.addAll(mSet2);

			}
		}



	}//刷新RecyclerView数据2



	//保存新联系人 同步至服务器
	public void syncContacter(Contacts contactInfo,final String jid){
		// The whole stored list for myJid is uploaded together with the new entry, not just the
		// new entry.
		final List<Contacts> contactInfos2 = ContactDao.getInstance(context).
				getContactsByJid(myJid);
		contactInfos2.add(contactInfo);

		// With no network nothing is sent or saved, and no retry is scheduled here.
		if (SystemUtil.isNetworkConnected(context)) {
			final Thread syncThread = new Thread() {
				@Override
				public void run() {

						FormApi api = new FormApi(ContacterForCallActivityCopy.getApiContext(ContacterForCallActivityCopy.this));
						DefaultResultListener listener = new DefaultResultListener();
						String lastUpdateTime = api.buildQuery(listener, StringUtil.getUserPart(jid), contactInfos2);
						// Both "false" and null count as failure, and then nothing is written
						// locally. On success, every uploaded contact gets the returned time and
						// is saved.
						if (!("false").equals(lastUpdateTime) && lastUpdateTime != null) {
							// 更新updateTime
							if (contactInfos2 != null) {
								for (Contacts c : contactInfos2) {
									c.setUpdateTime(lastUpdateTime);
								}
								ContactDao.getInstance(ContacterForCallActivityCopy.getDbContext(ContacterForCallActivityCopy.this)).saveContacts(contactInfos2);

							}

						}
					super.run();
				}
			};
			syncThread.start();
		}
	}





	// 读取联系人
	public final void initialize() {

		contactInfos.clear();

		final List<Contacts> myAllTemp = ContactDao.getInstance(context).getContactsByJid(myJid);
		if(myAllTemp!=null&&myAllTemp.size()>0){

			Logger.log(3, "ContacterForCallActivityCopy.initialize   myAllTemp: " + myAllTemp.toString());
			contactInfos.addAll(myAllTemp);
			Logger.log(3, "ContacterForCallActivityCopy.initialize   response: " + response);

			if ("createphonemetting".equals(response)) {
				Logger.log(3, "ContacterForCallActivityCopy.initialize+++++++createphonemetting");
				addParticipantButton.setEnabled(true);


				// The first contact whose state is true becomes appContext.myContact and is shown
				// as the host. Contacts with state false are skipped.
				for (Contacts m : contactInfos) {
					Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize  state()="+m.getContactState());
					if (!m.getContactState())
					{
						//邀请的人
					}
					else
					{
						appContext.myContact=m;
						Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize  ContactName()="+m.getContactName());
						Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize  ContactNum()="+m.getContactNum());
						contactNameText.setText(m.getContactName());
						contactNumberText.setText(m.getContactNum());
						break;
					}
				}
				if (TextUtils.isEmpty(contactNumberText.getText()) &&contactInfos!=null && contactInfos.size() > 0) {
					Contacts myCont = contactInfos.get(0);
				}
			}


			 else if ("addmettingmember".equals(response)) // 邀請其他成員
			{
				Logger.log(3, "ContacterForCallActivityCopy.initialize+++++++addmettingmember");
				// When adding members to an existing meeting, the host cannot be changed. The
				// previously chosen appContext.myContact is only displayed.
				addParticipantButton.setEnabled(false);

				if (getAppContext().myContact!=null)
				{
						Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember  ContactName()=" + getAppContext().myContact.getContactName());
						Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember  ContactNum()=" + getAppContext().myContact.getContactNum());
						contactNameText.setText(getAppContext().myContact.getContactName());
						contactNumberText.setText(getAppContext().myContact.getContactNum());
				}
			}
			// chState and chState_second are static, so this jid persists across instances. The
			// contains check keeps each list free of duplicates. generateUniqueContactName reads
			// chState.
			if (!chState_second.contains(myAllTemp.get(0).getJid())) {
				chState_second.add(myAllTemp.get(0).getJid());
			}
			if (!chState.contains(myAllTemp.get(0).getJid())) {
				chState.add(myAllTemp.get(0).getJid());

			}
			// This "add manual" entry, with number "-1", is appended last and only when stored
			// contacts exist.
			Contacts temp = new Contacts();
			temp.setContactName(context.getResources().getString(R.string.add_manual));
			temp.setContactNum("-1");
			contactInfos.add(temp);
		}else{
			Logger.log(6, "ContacterForCallActivityCopy.initialize   myAllTemp: " + myAllTemp);
			Logger.log(3, "ContacterForCallActivityCopy.initialize   response: " + response);
			if ("createphonemetting".equals(response)) {
				contactNameText.setText(context.getResources().getString(R.string.add_manual));
				contactNumberText.setText("");
				addParticipantButton.setEnabled(true);
			}else if("addmettingmember".equals(response)){
				addParticipantButton.setEnabled(false);
				if (getAppContext().myContact!=null)
				{
					Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember11  ContactName()=" + getAppContext().myContact.getContactName());
					Logger.log(3, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember11  ContactNum()=" + getAppContext().myContact.getContactNum());
					contactNameText.setText(getAppContext().myContact.getContactName());
					contactNumberText.setText(getAppContext().myContact.getContactNum());
				}
			}
		}
		Logger.log(3, "ContacterForCallActivityCopy.initialize  mHostNumber :"+hostNumber);
		// This runs after the response branches, so a passed-in host number overrides whatever
		// host they chose and replaces appContext.myContact.
		if(!TextUtils.isEmpty(hostNumber)){  //拨号界面跳转过来的
			avatarView.setVisibility(View.GONE);
			Logger.log(3,"ContacterForCallActivityCopy.Spiner.initialize.fromrecord  mHostNumber="+hostNumber);

			contactNameText.setText("");
			contactNumberText.setText(hostNumber);

			Contacts m = new Contacts();
			m.setContactNum(hostNumber);
			m.setJid(myJid);
			m.setContactName(context.getResources().getString(R.string.add_manual));
			appContext.myContact=m;
		}
		contactAdapter = new ContacterAdapter(contactInfos, this);
		contactList.setAdapter(contactAdapter);

		LinearLayout layout =new LinearLayout(context);
		AbsListView.LayoutParams params =new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(getResources().getColor(R.color.assist_input_box_color));
		// The padding is 1 pixel. With the child using a different background, the outer color
		// shows as a thin line above and below the footer row.
		layout.setPadding(0,1,0,1);
		LayoutInflater inflater3 = LayoutInflater.from(context);
		View myPhoneBook = inflater3.inflate(R.layout.spinner_phone_item, null);
		ImageView image=(ImageView)myPhoneBook.findViewById(R.id.add_contact_way);

		image.setImageResource(R.drawable.edit_my_phone);
		TextView myAddWay = (TextView) myPhoneBook.findViewById(R.id.selected_item);
		myAddWay.setText(context.getResources().getString(R.string.my_phone_book));
		myPhoneBook.setLayoutParams(params);
		myPhoneBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
                try {
					Intent intent = new Intent();
					intent.setClass(ContacterForCallActivityCopy.this,
							EditPhoneNewActivity.class);
					// Whatever handles the activity result must match request code 1123.
					startActivityForResult(intent,
							1123);
				} finally {
                    ClickTracer.end();
                }
			}
		});
		myPhoneBook.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
		layout.addView(myPhoneBook);
		contactList.addFooterView(layout);
		// 监听发起人头像
		avatarView.setOnClickListener(showListenser);

		// 监听联系人列表
		contactList.setOnItemClickListener(itemClickListener);
		inviteRow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getPhotoFrame(ContacterForCallActivityCopy.this).getVisibility() == View.VISIBLE){
					getPhotoFrame(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
					getListPanel(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
					getArrowIcon(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
				}
				// Returning false leaves the touch unconsumed, so the row's normal handling still
				// runs after the photo panel is collapsed.
				return false;
			}
		});

		// This must run before the adapter is created so that the list already holds its rows. It
		// also requires hintView and startCallButton to be set.
		refreshRecyclerData();
		contactAdapter2=new GeneralContactAdapterCopy(context,addedParticipants);
		contactAdapter2.setItemClickListener(clickCallback);
		contactAdapter2.setTouchListener(participantActionListener);
		contactList2.setAdapter(contactAdapter2);
	}

	public final void showProgressDialog(final String message) {
		// If the dialog helper is null, the call does nothing and no dialog appears.
		if(newAlertDialogUtil!=null)
		newAlertDialogUtil.showProgressDialogWithKey("", message, null, false);
	}

}
