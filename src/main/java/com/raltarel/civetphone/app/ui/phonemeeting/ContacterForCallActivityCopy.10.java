package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Intent;
import android.content.SharedPreferences;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.EditPhoneNewActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import api.bridge.FormApi;

import app.api.DefaultResultListener;
import app.contacts.ui.ParticipantInfoView;
import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.DialogHelper;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import log.Logger;
import track.ClickTracer;

/**
 *发起电话会议人员选择界面
 */
public class ContacterForCallActivityCopy extends BaseActivity {

	public ArrayList<String> meetingsList = new ArrayList<String>();
	public HashMap<String, String> phoneNameMap = new HashMap<String, String>();
	public List<String> selectedJids = new ArrayList<String>();
	public List<ConferenceParticipant> selectedParticipants = new ArrayList<>();
	public ContacterAdapter contacterAdapter;
	public RelativeLayout selectPhoneLayout;
	public ImageView addContacterWayImage, phoneBookImage;
	public ListView imageListView;
	public RecyclerView contactRecyclerView;
	public GeneralContactAdapterCopy generalContactAdapter;
	public GridLayoutManager gridLayoutManager;
	public int selectedIndex;
	public RelativeLayout optionSelectLayout, myPhoneLayout, groupContactLayout, phoneContactLayout, contacterLayout, manualDialLayout;
	public View headerView;
	public TextView selectedItemText, timeTagText, signText;
	public Button submitButton;
	public ImageButton addPhoneButton;
	public EditText numberEdit;
	public int meetingLimit;
	public IMConnection openfireService;
	public FrameLayout foldersShowFrame;
	public RelativeLayout relativeLayout;
	public Chronometer chronometer;
	public DialogHelper actionDialog;
	public RoundRectImageView hostHeadImage, hostHeadStatusBg;
	public ImageView hostStatusImage;
	public TextView hostNameView, hostStatusText, selectedItemContentText;
	public boolean uiConCall;
	public View.OnClickListener confirmClickListener;
	public boolean fromDialRecord=false;
	public ArrayList<ConferenceParticipant> participantList = new ArrayList<>();
	public ArrayList<ConferenceParticipant> checkedParticipantList = new ArrayList<>();
	public ArrayList<ConferenceParticipant> pendingParticipantList = new ArrayList<>();
	public boolean updated = false;
	public String calledNumber = null;
	public String calledName = null;
	public String hostJid = null;
	public String hostNickname = null;
	public String accessNumber = null;
	public String myJid = "";
	public final MeetingHandler meetingHandler;

	/*
	 * 初始化界面相关
	 */
	public final void initializeView() {
		timeTagText = (TextView) findViewById(R.id.tv_time_tag);
		signText = (TextView) findViewById(R.id.tv_sign);
		chronometer = (Chronometer) findViewById(R.id.chronometer);
		timeTagText.setVisibility(View.GONE);
		signText.setVisibility(View.GONE);
		chronometer.setVisibility(View.GONE);
		// The number field is built in code rather than taken from the layout, and it starts
		// empty.
		numberEdit = new EditText(context);
		numberEdit.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
		numberEdit.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				// Only digits, '+', ',' and '#' can be typed or pasted here; any other character
				// is dropped, so this field never holds letters or spaces. The array length of 13
				// must match the number of entries filled in below.
				char[] arrayOfChar = new char[13];
				arrayOfChar[0] = '1';
				arrayOfChar[1] = '2';
				arrayOfChar[2] = '3';
				arrayOfChar[3] = '4';
				arrayOfChar[4] = '5';
				arrayOfChar[5] = '6';
				arrayOfChar[6] = '7';
				arrayOfChar[7] = '8';
				arrayOfChar[8] = '9';
				arrayOfChar[9] = '0';
				arrayOfChar[10] = '+';
				arrayOfChar[11] = ',';
				arrayOfChar[12] = '#';
				return arrayOfChar;
			};

			@Override
			public int getInputType() {
				// TYPE_CLASS_PHONE brings up a phone-pad keyboard. The accepted set above still
				// decides which characters are kept.
				return InputType.TYPE_CLASS_PHONE; // 设置可接受输入类型
			}
		});
		numberEdit.setText("");
		addPhoneButton = (ImageButton) findViewById(R.id.call_addphone);
		Logger.log(3, "ContacterForCallActivityCopy.initializeView-----fromDialRecord------"+fromDialRecord);
		// fromDialRecord is read only once, here, so it must be set before initializeView. When it
		// is set, the add-phone button is hidden.
		if (fromDialRecord) {
			addPhoneButton.setVisibility(View.GONE);
		}else {
			addPhoneButton.setVisibility(View.VISIBLE);
		}

		SharedPreferences myPref = context.getSharedPreferences("my_seeting", 0);
		// This falls back to true when the setting was never stored.
		uiConCall = myPref.getBoolean("UI_ConCall", true);
		addPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					// The checks run in this order: add-in enabled, network connected, then user
					// region. The meeting page opens only when all three pass, and each failure
					// shows its own message.
					if(!ContacterForCallActivityCopy.isAddInEnabled(ContacterForCallActivityCopy.this)){
						ToastUtil.showWarning(getResources().getString(R.string.function_not_addin));
					}else {
						if (SystemUtil.isNetworkConnected(ContacterForCallActivityCopy.getNetworkContext(ContacterForCallActivityCopy.this))) {
							if(SelranoUtil.isJapanUser()){
								ToastUtil.showToast(ContacterForCallActivityCopy.getToastContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.function_not_open));
							}else {
								Logger.log(3,"InProgressActivityCopy.parserIntent  start  go !!");
								Intent intent = new Intent(ContacterForCallActivityCopy.getIntentContext(ContacterForCallActivityCopy.this), PhoneMeetingInProgressActivityCopy.class); // 进入会议发起页面
								intent.putExtra("fromdialedit", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(intent);
							}
						} else {
							ToastUtil.showToast(ContacterForCallActivityCopy.getNetworkToastContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.connect_network));
						}
					}
				} finally {
					// onClickEnd is in a finally block so every onClickStart is paired, even when
					// the handler throws; the other click handlers here follow the same pattern.
					ClickTracer.onClickEnd();
				}
			}
		});
		contactRecyclerView = (RecyclerView) findViewById(R.id.general_contact_recyclerview);
		gridLayoutManager = new GridLayoutManager(this, 4);
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				// The grid has 4 columns. View types 0 and 2 take a whole row and type 1 takes one
				// cell, so contacts sit 4 to a row between full-width rows.
				int type = ContacterForCallActivityCopy.getRecyclerView(ContacterForCallActivityCopy.this).getAdapter().getItemViewType(position);
				switch (type) {
					case 0:
						return ContacterForCallActivityCopy.getLayoutManager(ContacterForCallActivityCopy.this).getSpanCount();
					case 1:
						return 1;
					case 2:
						return ContacterForCallActivityCopy.getLayoutManager(ContacterForCallActivityCopy.this).getSpanCount();
					default:
						return 0;
				}
			}
		});
		contactRecyclerView.setLayoutManager(gridLayoutManager);
		headerView = LayoutInflater.from(context).inflate(R.layout.general_contact_header_copy, null, false);

		groupContactLayout = (RelativeLayout) headerView.findViewById(R.id.layout_group_contact);
		groupContactLayout.setOnClickListener(selectListenser);
		phoneContactLayout = (RelativeLayout) headerView.findViewById(R.id.layout_phone_contact);
		phoneContactLayout.setOnClickListener(selectListenser);
		contacterLayout = (RelativeLayout) headerView.findViewById(R.id.layout_contacter);
		contacterLayout.setOnClickListener(selectListenser);
		manualDialLayout=(RelativeLayout) headerView.findViewById(R.id.layout_manual_dial);
		manualDialLayout.setOnClickListener(selectListenser);

		selectPhoneLayout = (RelativeLayout) findViewById(R.id.select_phone_layout);
		addContacterWayImage = (ImageView) findViewById(R.id.add_contacter_way);
		myPhoneLayout = (RelativeLayout) findViewById(R.id.layout_myphone);
		optionSelectLayout = (RelativeLayout) findViewById(R.id.option_select_layout);
		foldersShowFrame = (FrameLayout) findViewById(R.id.folders_show_frame);
		imageListView = (ListView) findViewById(R.id.lvImageList);

		selectedItemText = (TextView) findViewById(R.id.selected_item);
		selectedItemContentText = (TextView) findViewById(R.id.selected_item_content);

		hostHeadImage = (RoundRectImageView) findViewById(R.id.img_host_head);
		hostHeadImage.setType(1);
		hostHeadImage.setBorderRadius(15);
		hostStatusImage=(ImageView)findViewById(R.id.host_image_status_in_meeting);
		hostHeadStatusBg = (RoundRectImageView) findViewById(R.id.host_head_status_image_bg);
		hostStatusText = (TextView) findViewById(R.id.host_tv_status);
		hostStatusImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					// The host detail dialog opens only during a call; taps at other times do
					// nothing.
					if (ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)) {
						String mRecallHostNumber=null;
						ParticipantInfoView participantView = new ParticipantInfoView(ContacterForCallActivityCopy.getParticipantContext(ContacterForCallActivityCopy.this),null,confirmClickListener);

						// A single DialogHelper is created on first use and reused, both here and
						// in showSelectContacterWay.
						if (ContacterForCallActivityCopy.getActionDialog(ContacterForCallActivityCopy.this) == null) {
							ContacterForCallActivityCopy.setActionDialog(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
						}

						ContacterForCallActivityCopy.getActionDialog(ContacterForCallActivityCopy.this).showParticipantView(participantView);
						RoundRectImageView image=participantView.getImage();

						participantView.getDelLayout().setVisibility(View.GONE);
						participantView.getRecallLayout().setVisibility(View.VISIBLE);
						participantView.setRecallBackGround(R.drawable.phone_meeting_participant_kick_layout_bottom_bg);
						participantView.getNameView().setText(getResources().getString(R.string.host) + "：" + getResources().getString(R.string.me));
						participantView.getContactPhone().setVisibility(View.VISIBLE);

						if (getAppContext().myContact!=null){
							Logger.log(3,"do====ContacterForCallActivity.host head click"+"  getAppContext().myContact: "+getAppContext().myContact);
							ContacterForCallActivityCopy.getHostNameText(ContacterForCallActivityCopy.this).setText(getAppContext().myContact.getName());
							ContacterForCallActivityCopy.getHostNumberText(ContacterForCallActivityCopy.this).setText(getAppContext().myContact.getPhone()==null?"":getAppContext().myContact.getPhone());
							mRecallHostNumber=getAppContext().myContact.getPhone();
						}
						Logger.log(3,"do====ContacterForCallActivity.host head click"+"  mRecallHostNumber: "+mRecallHostNumber);
						// With no phone number for the host, the number line is hidden rather than
						// shown empty.
						if(mRecallHostNumber == null || mRecallHostNumber.equals("")){
							participantView.getContactPhone().setVisibility(View.GONE);
						}else{
							ContacterForCallActivityCopy.normalizeHostNumber(ContacterForCallActivityCopy.this, mRecallHostNumber);
							participantView.getContactPhone().setVisibility(View.VISIBLE);
							participantView.getContactPhone().setText(mRecallHostNumber);
						}
						// The recall button carries the host identity as its tag.
						participantView.getRecallBtn().setTag(ContacterForCallActivityCopy.getHostIdentity(ContacterForCallActivityCopy.this));
						ImageUtils.loadContactAvatar(ContacterForCallActivityCopy.getAvatarContext(ContacterForCallActivityCopy.this), ContacterForCallActivityCopy.getHostIdentity(ContacterForCallActivityCopy.this), image, R.drawable.pin_person_nophoto_74);
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		hostNameView = (TextView) findViewById(R.id.tv_host_name);
		String hostName=null;
		// "Me" is shown when there is no nickname, or when the nickname with the default domain
		// added equals myJid. Otherwise the nickname is shown as it is.
		if(!TextUtils.isEmpty(hostNickname)){
			if(StringUtil.addDefaultDomain(hostNickname).equals(myJid))
				hostName=getResources().getString(R.string.me);
			else
				hostName=hostNickname;
		}else
			hostName=getResources().getString(R.string.me);

		hostNameView.setText(hostName);
		selectedItemContentText.setText(accessNumber);
		// The access number is also stored as the view's tag, so it can be read back without
		// parsing the displayed text.
		selectedItemText.setTag(accessNumber);

		String headType="";

		// headType stays empty when hostJid is empty or no card is stored for it. The placeholder
		// drawable is passed to the avatar call below in every case.
		if(!TextUtils.isEmpty(hostJid)) {
			VCardInfo hostVCardInfo =
					VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(hostJid));
			if(hostVCardInfo != null)
			{
				headType = hostVCardInfo.getHeadType();
				Logger.log(6,"ContacterForCallActivityCopy.initializeView.hostVCardInfo != null :hostJid:"+hostJid+ " headUrl:"+headType );
			}

		}else{
			Logger.log(6,"ContacterForCallActivityCopy.initializeView.hostVCardInfo == null :hostJid:"+hostJid );
		}
		ImageUtils.loadAvatarForActivity(this,headType, hostHeadImage,R.drawable.pin_person_nophoto_74);

		phoneBookImage = (ImageView) findViewById(R.id.img_phone_book);
		phoneBookImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					// 电话簿
					Intent intent = new Intent();
					intent.setClass(ContacterForCallActivityCopy.getEditContext(ContacterForCallActivityCopy.this), EditPhoneNewActivity.class);
					startActivity(intent);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		// submitButton is not looked up in this method, so it must already be assigned before
		// initializeView runs, or this call throws.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					Logger.log(3,"ContacterForCallActivityCopy.submit_layout  click  isCalling  :"+ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)+",  meetingId = "+ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this));
					if(SystemUtil.isNetworkConnected(AppContext.getAppContext())){
						// While a meeting is in progress, this button ends it, and only when a
						// meeting id is present. Otherwise it starts the flow for a new meeting.
						if (ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)) {
							if(ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this) != null&&ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this) != "")
							{
								ContacterForCallActivityCopy.showWaitMessage(ContacterForCallActivityCopy.this, ContacterForCallActivityCopy.getEndingContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.in_ending));
								ContacterForCallActivityCopy.getMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this),ContacterForCallActivityCopy.getCancelContext(ContacterForCallActivityCopy.this));
							}
						}else{
							ContacterForCallActivityCopy.showWaitMessage(ContacterForCallActivityCopy.this, ContacterForCallActivityCopy.getWaitContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.wait_for_moment));
							// The conference list is fetched off the main thread. The result goes
							// back as message 0 on meetingHandler, which runs on the UI side.
							new Thread(new Runnable() {
								@Override
								public void run() {
									List<PhoneConference> list = new FormApi(ContacterForCallActivityCopy.this).getPhoneConferences(new DefaultResultListener(), getLoginConfig().getUsername().toLowerCase(), ContacterForCallActivityCopy.this);
									Logger.log(3, "");
									if (list != null) {
										// openPhone holds the count of this user's conferences. A
										// null result counts as 0 open conferences.
										getAppContext().openPhone = list.size();
									} else {
										getAppContext().openPhone = 0;
									}
									ContacterForCallActivityCopy.getMeetingHandler(ContacterForCallActivityCopy.this).sendEmptyMessage(0);
								}
							}).start();
						}
					}else{
						ToastUtil.showToast(getResources().getString(R.string.io_exception));
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
	}

	/**
	 * Shows the ways to add participants while another one may still be added. Otherwise a toast
	 * reports meetingLimit as the cap.
	 */
	public final void showSelectContacterWay() {
		if (isCanAddUser()) {
			if (actionDialog == null) {
				actionDialog = new DialogHelper(this);
			}
			actionDialog.showSelectView(headerView);
			return;
		}
		ToastUtil.showToast(context.getResources().getString(R.string.telephone_meeting_limit, Integer.valueOf(meetingLimit)));
	}
}
