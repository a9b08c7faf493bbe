/*
 * Builds the member list for a phone conference, either for a new call or for adding members to
 * one in progress, as chosen by the "response" extra. The selection lives in the static lists
 * chState, chState_second and addphone, plus the app-wide mobileContact map. The user's own
 * numbers come from ContactDao, and appContext.myContact holds the one chosen as the caller line.
 * Members come from the recent-call list, the group and contact pickers, the system address book
 * and typed numbers. Every add path checks duplicates, isCanAddUser caps the total, and
 * refreshSelectedPhotos rebuilds the avatar row from the shared state. doSubmitSelection then
 * either starts RepeatCallPhoneMettingActivity or returns the lists to the caller with result code
 * 100.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.adapter2.MeetingMemberAdapter;
import app.ui.view.AlertDialogView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.view.widget.PhoneContactView;
import com.raltarel.civetphone.view.widget.SearchEditText;
import com.raltarel.view.widget.SelectedPhonto;
import app.util.ToastUtil;
import logging.Logger;
import app.model2.Contacts;
import app.model2.LabeledValue;
import app.store.ContactDao;
import app.store.ContacterManager;
import app.store.PhoneConferenceManager;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.dialog.DialogHelper;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.contacts.ui.ContactInfoView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ContacterForCallActivity extends BaseActivity {
	
	/**
	 * Logged-in user's user@server JID, set in onCreate. removeListener refuses to remove it, and
	 * doSubmitSelection strips it from chState_second before handing the list on.
	 */
	public String selfJid;
	/**
	 * Read from the "dialrecord" extra before initViews runs. When true, initViews hides
	 * callAddPhoneButton.
	 */
	public boolean fromDialRecord = false;
    
	/**
	 * Closes the shared dialog helper and leaves the selection as it is. It serves as the cancel
	 * action of the address-book number picker shown from onActivityResult.
	 */
	public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
		} 
	};
	/**
	 * Confirm action of the manual-number dialog. It records the typed number as the user's own
	 * caller line (appContext.myContact) under the user's JID, shows it in the collapsed header
	 * and adds the user's avatar. A blank entry or a lost network only shows a toast.
	 */
	public DialogInterface.OnClickListener confirmCallListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			// phoneInput is replaced with a fresh EditText every time the dialog is opened, so
			// this reads the field of the dialog that is currently showing.
			String response = phoneInput.getText().toString();
			if(!StringUtil.isBlank(response)){
				if(SystemUtil.isNetworkConnected(context)){
					// For build types 1 and 2 a number is accepted only if it starts with "5",
					// "42" or "43", or is exactly five digits. For example, "42001" passes by
					// prefix, "12345" passes as five digits, and "123456" is rejected with a
					// toast.
					int buildType = SelranoUtil.getLoginConfig(appContext).getBuildType();
					// 版本类型为1或2时，只能拨打5、42、43开头或5位数字的号码
				if (buildType != -1 && (buildType == 1 || buildType == 2)
								&& !response.startsWith("5")
								&& !response.startsWith("42")
								&& !response.startsWith("43")
            				&& (5 != response.length() || !StringUtil.isDigits(response))) {
            			// The early return skips the dismiss call at the end, so nothing from the
            			// rejected number is stored.
            			ToastUtil.show(context.getResources().getString(R.string.no_authority_call));
            			return;
			     }	

					// The manual number is bound to the user's own JID, so it is the self entry
					// and not an extra member.
					String tipJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserName(),SelranoUtil.getLoginConfig(context).getServerName());
					Contacts my_contact = new Contacts();
					my_contact.setContactNum(response);
					my_contact.setJid(tipJid);
					my_contact.setContactName(context.getResources().getString(R.string.add_manual));
					// doSubmitSelection needs myContact to be non-null before it will create a new
					// call.
					appContext.myContact = my_contact;
					new ArrayList<>();
					selectedItemTitle.setText(context.getResources().getString(R.string.add_manual));
					selectedItemContent.setText(response);
	    			// The dropdown arrow is hidden when there are no stored own numbers to choose
	    			// from.
	    			if(contactAdapter.getCount() == 0){
	    				addContacterWay.setVisibility(View.GONE);
	    			}else{
	    				addContacterWay.setVisibility(View.VISIBLE);
	    			}
					// The guard on chState_second stops the user's JID from being added twice to
					// either list.
					if(!chState_second.contains(tipJid)){
						chState.add(tipJid);
						chState_second.add(tipJid);
					}
					// updatePhotoState(true) rebuilds an existing avatar, which moves it to the
					// end of the row.
					updatePhotoState(true,tipJid);
				}else{
					ToastUtil.show(getResources().getString(R.string.internet_connection));
				}
			}else{
				ToastUtil.show(context.getResources().getString(R.string.no_select_myself));
			}
			// Every path except the build-type rejection reaches this dismiss.
			newAlertDialogUtil.dismiss();
		} 
	};
	/**
	 * Last number added through addPhoneButton. photoInfoListener shows it as the name for entries
	 * that have no resolved display name and no address-book number.
	 */
	public String manualPhone;
	/**
	 * 用户已经选择的号码列表
	 */
	public static ArrayList<String> chState = new ArrayList<String>();	
	/**
	 * 用户已经选择的号码,第二
	 */
	public static ArrayList<String> chState_second = new ArrayList<String>();	
	/**
	 * 手动添加的电话列表
	 */
	public static ArrayList<String> addphone = new ArrayList<String>();
	/**
	 * 以群组图像显示的群组
	 */
	public static ArrayList<String> addGroup = new ArrayList<String>();
	/**
	 * Maps each selected key (JID, number or address-book name) to its avatar view.
	 * refreshSelectedPhotos rebuilds it from scratch, and onDestroy clears it.
	 */
	public static HashMap<String, SelectedPhonto> photoMaps = new HashMap<String, SelectedPhonto>();
	public ImageButton callAddPhoneButton;
	/**
	 * Read from the "my_seeting" preferences key "UI_ConCall", default true. When false, the call
	 * button only shows a toast.
	 */
	public boolean conCallEnabled;
	public Button submitButton;
	public TextView phoneDetailedListBtn;
	public RelativeLayout groupContactLayout,phoneContactLayout,contacterLayout;
	public TextView boundTitle;
	/**
	 * Static views. onDestroy clears them only while they still belong to this instance's layout,
	 * so a newer instance keeps its own.
	 */
	public static HorizontalScrollView historyScrollView;
	public static LinearLayout selectedPhotosLayout;
	public EditText phoneInput;
	public ListView generalContactListView;
	public DialogHelper selectPopup;
	public MeetingMemberAdapter generalContactAdapter;
	public List<Contacts> contactList = new ArrayList<Contacts>();
	public ArrayList<LabeledValue> generalContactList = new ArrayList<LabeledValue>();
    /**
     * Members already in the call or passed in by the caller, from the "userlist" extra. It is
     * never null after onCreate.
     */
    public ArrayList<String> userList;
    /**
     * The shown code handles "createphonemetting" (the default) and "addmettingmember".
     */
    public String response; 		//标示是直接创建电话会议还是邀请加入
	/**
	 * Set in onCreate to 15 for user class 1 or 2, otherwise 5.
	 */
	public int memberLimit;        // 限制电话会议人数
	public int leaveJobsCount = 0; // 离职的人数
	public int noPhoneCount = 0;   // 绑定的电话时效的人数
	public SelectedContactAdapter contactAdapter;
	public ListView imageListView;
	public RelativeLayout selectPhoneLayout,optionSelectLayout;
	public FrameLayout foldersShowFrame;
	public TextView selectedItemTitle;
	public TextView selectedItemContent;
	public TextView boundLine1;
	public ImageView addContacterWay;
	public SearchEditText searchInput;
	public ImageView addPhoneButton;
	public View headerView;
	public LinearLayout myPhoneLayout;
	public AlertDialogView textEntryView;
	public String simgleJid = null;
	public PhoneContactView chooseNumView;
	public String customerPhone = null;//电话号码
	public DialogInterface.OnClickListener cancelDialogListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
		} 
	};
	/**
	 * 检测用户可否继续添加成员
	 */
	public boolean isCanAddUser(){
		// Counts every selected entry: chState JIDs, typed numbers and address-book contacts, plus
		// each userList member not already in chState. For example, 3 JIDs, 1 number, 1
		// address-book contact and userList {a, b} with only a in chState give 3+1+1+1 = 6. With
		// memberLimit 5 that returns false.
		int groupNum = chState.size() + addphone.size();
		groupNum += getAppContext().mobileContact.size();
		if(userList != null && userList.size() > 0){
			for(int i = 0; i < userList.size(); i++){
				// When chState is empty, every userList entry counts as an extra member.
				if(chState != null && chState.size() > 0 ){
					if(!chState.contains(userList.get(i))){
						groupNum = groupNum + 1;
					}
				}else{
					groupNum = groupNum + 1;
				}
			}
		}
		//判断人数是否达到限制
		if(groupNum < memberLimit){
			// The comparison is strict, so this is true only while at least one more member fits.
			// Four selected with a limit of 5 allows one more; five does not.
			return true;
		}else{
			return false;
		}
	}
	/**
	 * 移除已选择的图片后触发
	 */
	public OnClickListener removeListener = new OnClickListener() {
		// Delete action of the ContactInfoView popup. The tag on the button, set by
		// photoInfoListener, is the key to remove.
		public void onClick(View view) {
			ClickTracer.beginClick(view);
			try {
			if(selectPopup != null){
				selectPopup.dismissAll();
			}
			String xmppUrl = (String)view.getTag();
			// The user's own entry cannot be removed; a toast is shown instead.
			if(!xmppUrl.equals(selfJid)){
				SelectedPhonto b = photoMaps.get(xmppUrl);
				// Keys with "@" are JIDs held in the chState lists. Other keys are either typed
				// numbers in addphone or address-book names in mobileContact.
				if(xmppUrl.contains("@")){
					chState.remove(xmppUrl);
					chState_second.remove(xmppUrl);
					addGroup.remove(xmppUrl);
				}else{
					if(addphone.contains(xmppUrl)){
						addphone.remove(xmppUrl);
					}else{
						getAppContext().mobileContact.remove(xmppUrl);
					}
				}
				// The removed view goes first, then refreshSelectedPhotos redraws the whole row
				// from the updated lists.
				selectedPhotosLayout.removeView(b);
				refreshSelectedPhotos();
			}else{
				ToastUtil.show(context.getResources().getString(R.string.no_kick_myself));
			}
			} finally {
				ClickTracer.endClick();
			}
		}
	};
	/**
	 * 点击已选择的图片后触发
	 */
	public OnClickListener photoInfoListener = new OnClickListener() {
		// Opens a popup with the avatar and name for the tapped entry and tags its delete button
		// with the entry's key, so removeListener knows what to drop.
		public void onClick(View viewParam) {
			ClickTracer.beginClick(viewParam);
			try {
			selectPopup = new DialogHelper(ContacterForCallActivity.this);
			ContactInfoView view = new ContactInfoView(context, removeListener);
			String xmppUrl = (String) viewParam.getTag();
			selectPopup.showPictureDialog(view);
			ImageView imageView = view.getImage();
			view.getDelBtn().setTag(xmppUrl);
			ImageUtils.loadContactAvatar(context, xmppUrl, imageView, R.drawable.pin_person_nophoto_74);
			String dn = StringUtil.getUserPart(xmppUrl);
			// If ContacterManager's display name equals the bare user part, no name was resolved.
			// The popup then shows the first address-book number for the key, or manualPhone when
			// there is none.
			if(dn.equals(ContacterManager.getInstance(context).getDisplayName(xmppUrl))){
				if(getAppContext().mobileContact.containsKey(xmppUrl)){
					if(getAppContext().mobileContact.get(xmppUrl).size() > 0){
						view.getNameView().setText(getAppContext().mobileContact.get(xmppUrl).get(0));
					}else{
						view.getNameView().setText(manualPhone);
					}
				}else{
					view.getNameView().setText(manualPhone);
				}
			}else{
				view.getNameView().setText(ContacterManager.getInstance(context).getDisplayName(xmppUrl));
			}
			} finally {
				ClickTracer.endClick();
			}
		}
	};
	/**
	 * Returns false, so a long press is left unconsumed.
	 */
	public OnLongClickListener photoLongClickListener = new OnLongClickListener() {
		@Override
		public boolean onLongClick(View v) {
				return false;
		}
	};
	/**
	 * Dismisses any open popup when a touch on an avatar ends or is cancelled. Returning false
	 * still lets the click listener fire.
	 */
	public OnTouchListener photoTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if(selectPopup != null){
            	     selectPopup.dismissAll();
                }
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if(selectPopup != null){
           	    	 selectPopup.dismissAll();
                }
            }
            return false;
        }
	};
	/**
	 * 选择联系人来源（群组、手机通讯录、联系人）
	 */
	public OnClickListener selectListenser = new OnClickListener() {

		// Opens one of three member sources. The group and contact pickers reply with request code
		// 100, the system picker with RESULT_FIRST_USER; onActivityResult handles both.
		public void onClick(View view) {
			ClickTracer.beginClick(view);
			try {
			switch (view.getId()) {
			case R.id.layout_group_contact:
				Intent intent = new Intent(context,GroupContactActivity.class);
                Bundle bundle = new Bundle();
                // The group picker gets the member cap under the key "roomlimit"; the contact
                // picker gets it under "limit".
                bundle.putInt("roomlimit", memberLimit);
                // For a new call the picker receives everything already selected: chState_second,
                // typed numbers and address-book names. When adding members it receives userList
                // instead.
                if("createphonemetting".equals(response)){
                	ArrayList<String> userlist = new ArrayList<String>();
                	userlist.addAll(chState_second);
            		if(addphone.size() > 0){
            			Iterator iters = addphone.iterator();  
            			while(iters.hasNext()){
            				userlist.add((String) iters.next());
            			}
            		}
            		if(getAppContext().mobileContact.size() > 0){
            			Iterator iter = getAppContext().mobileContact.keySet().iterator();  
            			while(iter.hasNext()){
            				String key = (String) iter.next();
            				userlist.add(key);
            			} 
            		}
                	bundle.putStringArrayList("userlist", userlist);
                }else if("addmettingmember".equals(response)){
                	bundle.putStringArrayList("userlist", userList);
                }
                intent.putExtras(bundle);
                ContacterForCallActivity.this.startActivityForResult(intent, 100);
				break;
			case R.id.layout_phone_contact:
				// System contact picker. Its result is read by getContentPickAllPhone and
				// getContentPickName in onActivityResult.
				Intent i =  new Intent(Intent.ACTION_PICK, android.provider.ContactsContract.Contacts.CONTENT_URI);
				startActivityForResult(i, Activity.RESULT_FIRST_USER);
				break;
			case R.id.layout_contacter:
				Intent needAdd= new Intent(context,ContactsSelectActivity.class);
                Bundle addMemberbBundle = new Bundle();
                addMemberbBundle.putInt("limit", memberLimit);
                addMemberbBundle.putInt("mode", 4);
                 if("createphonemetting".equals(response)){
                	ArrayList<String> userlist = new ArrayList<String>();
                	userlist.addAll(chState_second);
            		if(addphone.size() > 0){
            			Iterator iters = addphone.iterator();  
            			while(iters.hasNext()){
            				userlist.add((String) iters.next());
            			}
            		}
            		if(getAppContext().mobileContact.size() > 0){
            			Iterator iter = getAppContext().mobileContact.keySet().iterator();  
            			while(iter.hasNext()){
            				String key = (String) iter.next();
            				userlist.add(key);
            			} 
            		}
            		addMemberbBundle.putStringArrayList("members", userlist);
                }else if("addmettingmember".equals(response)){
                	addMemberbBundle.putStringArrayList("members", userList);
                }
                needAdd.putExtras(addMemberbBundle);
                ContacterForCallActivity.this.startActivityForResult(needAdd, 100);
				break;
			
			default:
				break;
			}
			} finally {
				ClickTracer.endClick();
			}
		}
	};
	
	/**
	 * Handles taps in the own-number dropdown. A real number becomes the caller line. The
	 * placeholder row, named add_manual with number "-1", opens the manual-number dialog instead.
	 */
	public AdapterView.OnItemClickListener contactItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ClickTracer.beginItemClick(view, position);
        	try {
         	Contacts contact = (Contacts) parent.getItemAtPosition(position);
         	if(!contact.getContactName().equalsIgnoreCase(context.getResources().getString(R.string.add_manual))
         			|| !contact.getContactNum().equalsIgnoreCase("-1")){
         		selectedItemTitle.setText(contact.getContactName());
         		selectedItemContent.setText(contact.getContactNum());
         		// A contact whose JID is already in userList only updates the header text and does
         		// not become myContact.
         		if(userList == null || !userList.contains(contact.getJid())){
         			appContext.myContact = contact;
         			if(!chState_second.contains(contact.getJid())){
         				chState.add(contact.getJid());
         				chState_second.add(contact.getJid());
         			}
         			updatePhotoState(true, contact.getJid());
         		}
         	}else{
         		// A new EditText is built for each dialog. confirmCallListener reads whichever one
         		// phoneInput points to last.
         		phoneInput = new EditText(ContacterForCallActivity.this.context);
     			phoneInput.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
     			phoneInput.setKeyListener(new NumberKeyListener() {
     				@Override
     				public int getInputType() {
     					return InputType.TYPE_CLASS_PHONE;
     				}

     				@Override
     				public char[] getAcceptedChars() {
     						// Digits plus '+', ',' and '#' are accepted, so dial strings with
     						// pauses or extensions can be typed.
     						char[] number=new char[] { '1', '2', '3', '4', '5', '6',
     								'7', '8', '9', '0','+',',','#' };
     						return number;
     				}
     			});
     			phoneInput.setText("");
     			newAlertDialogUtil.showCustomDialog(context.getResources().getString(R.string.write_other_telephone), phoneInput, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
     					confirmCallListener,cancelDialogListener);
         	}
         	// The dropdown collapses after any tap and the arrow points down again.
         	foldersShowFrame.setVisibility(View.GONE);
         	selectPhoneLayout.setVisibility(View.VISIBLE);
         	addContacterWay.setImageResource(R.drawable.icon_list_down_coffee);
        	} finally {
        		ClickTracer.endItemClick();
        	}
        }
    };
	/**
	 * Tapping the own-number header opens the manual-number dialog when no numbers are stored.
	 * Otherwise it toggles the dropdown and switches the arrow icon.
	 */
	public OnClickListener showListenser = new OnClickListener() {

        @Override
        public void onClick(View v) {
        	ClickTracer.beginClick(v);
        	try {
        	closeInput();
        	//当本人号码列表为空时，执行此逻辑
        	if(contactAdapter.getCount() == 0){
    			// Same dialog as the placeholder row in contactItemListener, reached here because
    			// the list is empty.
    			phoneInput = new EditText(ContacterForCallActivity.this.context);
    			phoneInput.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
    			phoneInput.setKeyListener(new NumberKeyListener() {
    				@Override
    				public int getInputType() {
    					return InputType.TYPE_CLASS_PHONE;
    				}

    				@Override
    				public char[] getAcceptedChars() {
    						char[] number=new char[] { '1', '2', '3', '4', '5', '6',
    								'7', '8', '9', '0','+',',','#' };
    						return number;
    				}
    			});
    			phoneInput.setText("");
    			newAlertDialogUtil.showCustomDialog(context.getResources().getString(R.string.write_other_telephone), phoneInput, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),
    					confirmCallListener,cancelDialogListener);
    		}else{
    			if(foldersShowFrame.getVisibility() == View.VISIBLE){
    				foldersShowFrame.setVisibility(View.GONE);
    				selectPhoneLayout.setVisibility(View.VISIBLE);
    				addContacterWay.setImageResource(R.drawable.icon_list_down_coffee);
    			}else{
    				foldersShowFrame.setVisibility(View.VISIBLE);
    				selectPhoneLayout.setVisibility(View.GONE);
    				addContacterWay.setImageResource(R.drawable.icon_list_up_coffee);
    			}
    		}
        	} finally {
        		ClickTracer.endClick();
        	}
        }
    };
	//从手机通讯录选择号码后添加一个联系人
	public DialogInterface.OnClickListener chooseNumListener = new DialogInterface.OnClickListener() {
		// Confirm action of the PhoneContactView dialog. It stores the chosen numbers under the
		// contact's name in mobileContact, unless that name is already a mobileContact key or its
		// default-domain JID is already in chState.
		public void onClick(DialogInterface dialog, int which) {
			// The dialog is dismissed before the view is read; the chosen numbers are still taken
			// from chooseNumView.
			newAlertDialogUtil.dismiss();
		    Logger.log(Log.DEBUG, "jdoe=======enterchoosemobile==>");
			ArrayList<String> chooseNum = (ArrayList<String>)chooseNumView.getChooseNum();			
			if(chooseNum != null && chooseNum.size() > 0){
				String conferName = chooseNumView.getChooseName();
				if(!getAppContext().mobileContact.containsKey(conferName) && !chState.contains(StringUtil.addDefaultDomain(conferName))){
					getAppContext().mobileContact.put(conferName, chooseNum);
					refreshSelectedPhotos();
				}else{
					// On a duplicate the selection is left unchanged and only the toast appears.
					makeUniqueJid(conferName);
					ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
				} 
			}else{
				ToastUtil.show(context.getResources().getString(R.string.choose_nothing_num));
			}
		}
	};
	
	/**
	 * Appends "_1", "_2" and so on to the name until neither mobileContact nor chState holds the
	 * result. For example, "Ann" with "Ann_1" taken returns "Ann_2". The bare name is never
	 * returned.
	 */
	public final String makeUniqueJid(String name){
		String jid = "";
		int count = 1;
		boolean check = false;
		while(!check){
			jid = name +"_"+count;
			if(!getAppContext().mobileContact.containsKey(jid) && !chState.contains(StringUtil.addDefaultDomain(jid))){
				check = true;
			}else{
				count = count + 1;
			}
		}
		return jid;
	}
	
    /**
     * Order matters. The static state is cleared, the extras are read (response and fromDialRecord
     * are used later), memberLimit is set, initViews binds views, and loadContacts then uses them.
     * Preselected members from the intent are added last, and the refreshSelectedPhotos in
     * onResume draws them.
     */
    @Override
	public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_layout);
        Logger.log(Log.DEBUG, "jdoe--------------------contacter  oncreate");
        // The static lists keep values from any earlier instance, so each new screen starts empty.
        chState.clear();
        chState_second.clear();
        addphone.clear();
        addGroup.clear();
        getAppContext().mobileContact.clear();
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
		if (bundle != null) {
	    	leaveJobsCount = bundle.getInt("leavejobsnum", 0);
	    	noPhoneCount = bundle.getInt("nophonenum", 0);
	    	fromDialRecord = bundle.getBoolean("dialrecord", false);
	    	Logger.log(Log.DEBUG, "fromDialRecord--------------------contacter  fromDialRecord" + fromDialRecord);
		}
        //获取从选择群组提供的员工群中成员，用于提示用户该成员加入群时与联系人中id相同的工号列表
		if(bundle != null && bundle.getStringArrayList("userlist") != null){
			// A missing "userlist" becomes an empty list, so later code can call size and contains
			// without a null check.
			userList = bundle.getStringArrayList("userlist");
		}else{
			userList = new ArrayList<String>();
		}
		if(bundle != null && bundle.getString("response") != null){
			response = bundle.getString("response");
		}else{
			response = "createphonemetting";
		}
		if("createphonemetting".equals(response)){
			// A new call starts with no caller line chosen. When adding members, the existing
			// myContact is kept.
			getAppContext().myContact = null;
		}else if("addmettingmember".equals(response)){
			
		}
		selfJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserName(),SelranoUtil.getLoginConfig(context).getServerName());
		initTopBar(context.getResources().getString(R.string.con_call_contact));
        //判断登陆用户的级别,若不为VIP用户,添加会议人数不超过5人
  		int userClass = SelranoUtil.getLoginConfig(context).getUserClass();//获取登陆对象的级别
  		// Sets the member cap that isCanAddUser compares against.
  		if(userClass == 2 || userClass == 1){
  			memberLimit = 15;
  		}else{
  			memberLimit = 5;
  		}
		generalContactList = (ArrayList<LabeledValue>) PhoneConferenceManager.getInstance(appContext).findCallStatistics();
		initViews();
		loadContacts();
		//获取一对一电话聊天传递的联系人JID值
		if(getIntent() != null && getIntent().getStringExtra("simglejid") != null){
			// The JID passed for a one-to-one call is preselected. This path does not check for
			// duplicates.
			simgleJid = getIntent().getStringExtra("simglejid");
			if(simgleJid != null){
				chState.add(simgleJid);
				chState_second.add(simgleJid);
			}
		}
		if(getIntent() != null && getIntent().getStringExtra("customerphone") != null){
			customerPhone = getIntent().getStringExtra("customerphone");
			if(customerPhone != null){
				// A customer number is preselected as a typed number.
				addphone.add(customerPhone);
			}
		}
		if(bundle != null && bundle.getString("chatToPhone") != null){//为了和一对一语音聊天时，从语音直接到多人选择页面
			String jid = bundle.getString("chatToPhone");
			chState.add(jid);
			chState_second.add(jid);
			Logger.log(Log.DEBUG, "contacter chat to phone jid---->"+jid);
		}
		// Members of a group chat are preselected in bulk, skipping any that are already
		// selected.
		if(bundle != null && bundle.getStringArrayList("groupChatToPhone") != null){//群组聊天时，从群直接到多人选择页面
			 // Logs each preselected member before the dedupe loop below adds them.
			 ArrayList<String> userlist = bundle.getStringArrayList("groupChatToPhone");
    			Iterator iters = userlist.iterator();  
    			while(iters.hasNext()){
    				Logger.log(Log.DEBUG, "jdoe groupchat--jid-->"+(String) iters.next());
    			}
			for (String member : userlist) {
				if (!chState_second.contains(member)) {
					chState.add(member);
					chState_second.add(member);
				}
			}
		}
		// Reports how many members the caller dropped: departed staff, members without a valid
		// bound phone, or both in one toast.
		if(leaveJobsCount > 0 && noPhoneCount > 0){
    		ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount)+","+String.format(getResources().getString(R.string.show_delete_nophones_number), noPhoneCount));
    	}else if(leaveJobsCount > 0 && noPhoneCount <= 0){
    		ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount));
    	}else if(noPhoneCount > 0 && leaveJobsCount <= 0){
    		ToastUtil.show(String.format(getResources().getString(R.string.show_delete_nophones_number), noPhoneCount));
    	}
	}
    
	/**
	 * Adds the pending search-field text to addphone, unless it or its JID is already selected,
	 * then submits.
	 */
	public DialogInterface.OnClickListener addPhoneListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
				String strPhone = searchInput.getText().toString();
				if(!addphone.contains(strPhone) && !chState.contains(StringUtil.addDefaultDomain(strPhone))){
					addphone.add(strPhone);
	    		}
				doSubmitSelection();
		} 
	};
	/**
	 * Submits the current selection without adding the search-field text.
	 */
	public DialogInterface.OnClickListener submitListener = new DialogInterface.OnClickListener() {
		public void onClick(DialogInterface dialog, int which) {
			newAlertDialogUtil.dismiss();
				doSubmitSelection();
		}
	};
	/**
	 * Redraws the avatar row from the shared state in this order: JIDs from chState_second (group
	 * style for addGroup keys), then typed numbers (variant 1), then address-book names (variant
	 * 2). photoMaps is refilled to match.
	 */
	public final void refreshSelectedPhotos() {
		selectedPhotosLayout.removeAllViews();
		photoMaps.clear();
		Logger.log(Log.DEBUG, "tlee  chState_second  " + chState_second.size());
		if(chState_second.size() > 0){
			for (int i = 0; i < chState_second.size(); i++) {
	    		SelectedPhonto pv = null;
	    		if(addGroup.contains(chState_second.get(i))){
	    			pv = new SelectedPhonto(context, chState_second.get(i),photoInfoListener, photoLongClickListener, photoTouchListener,3);	
	    			Logger.log(Log.DEBUG, "callmetting---group-jid====>"+chState_second.get(i));
	    		}else{
	    			pv = new SelectedPhonto(context, chState_second.get(i),photoInfoListener, photoLongClickListener, photoTouchListener);
	    		}
	    		photoMaps.put(chState_second.get(i), pv);
				selectedPhotosLayout.addView(pv, new LayoutParams(-2, -2));
			}
		}
		if(addphone.size() > 0){
			Iterator iters = addphone.iterator();  
			while(iters.hasNext()){
				String contact = (String) iters.next();
				SelectedPhonto pv = new SelectedPhonto(getApplicationContext(), contact,photoInfoListener, photoLongClickListener, photoTouchListener,1);
				photoMaps.put(contact, pv);
				selectedPhotosLayout.addView(pv, new LayoutParams(-2, -2));
			}
		}
		if(getAppContext().mobileContact.size() > 0){
			Iterator iter = getAppContext().mobileContact.keySet().iterator();  
			while(iter.hasNext()){
				String key = (String) iter.next();
				SelectedPhonto pv = new SelectedPhonto(getApplicationContext(), key,photoInfoListener, photoLongClickListener, photoTouchListener,2);
				photoMaps.put(key, pv);
				selectedPhotosLayout.addView(pv, new LayoutParams(-2, -2));
			} 
		}
		final HorizontalScrollView scrollView = historyScrollView;
		// The scroll is delayed 500 ms so the newly added children are laid out before the row
		// jumps to its right end.
		scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_RIGHT);
            }
        }, 500L);
	}
	/**
	 * 当前选择的人是否增加到已选择图像列表中
	 * @param flag
	 */
	public final void updatePhotoState(boolean flag,String jid){
		// With flag true the avatar for jid is created, or rebuilt if it exists, so it ends up
		// last in the row. With flag false it is removed if present.
		if (flag) {
			if(!photoMaps.containsKey(jid)){
				SelectedPhonto pv = new SelectedPhonto(context, jid,photoInfoListener, photoLongClickListener, photoTouchListener);
				photoMaps.put(jid, pv);
				selectedPhotosLayout.addView(pv, new LayoutParams(-2, -2));
			}else{
				SelectedPhonto pv = photoMaps.get(jid);
				selectedPhotosLayout.removeView(pv);
				photoMaps.remove(jid);
				SelectedPhonto pv1 = new SelectedPhonto(context, jid,photoInfoListener, photoLongClickListener, photoTouchListener);
				photoMaps.put(jid, pv1);
				selectedPhotosLayout.addView(pv1, new LayoutParams(-2, -2));
			}
		} else {
			if(photoMaps.containsKey(jid)){
				SelectedPhonto pv = photoMaps.get(jid);
				selectedPhotosLayout.removeView(pv);
				photoMaps.remove(jid);
			}
		}
		
		final HorizontalScrollView scrollView = historyScrollView;
		scrollView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
                scrollView.fullScroll(View.FOCUS_RIGHT);  
            }
        }, 500L);
	}

	public final void initViews() {
		// phoneInput is created here, so it exists before any dialog sets it; the dialog paths
		// later replace it.
		phoneInput = new EditText(context);
		phoneInput.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
		phoneInput.setKeyListener(new NumberKeyListener() {
			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE;
			}

			@Override
			public char[] getAcceptedChars() {
					char[] number=new char[] { '1', '2', '3', '4', '5', '6',
							'7', '8', '9', '0','+',',','#' };
					return number;
			}
		});
		phoneInput.setText("");
		addPhoneButton = (ImageView)findViewById(R.id.addphone_btn);
		searchInput = (SearchEditText)findViewById(R.id.etdata);
		// The add-number button is shown only while the search field has text.
		searchInput.addTextChangedListener(new TextWatcher(){
			@Override
			public void afterTextChanged(Editable editable) {
				if(editable.length()<=0){
					addPhoneButton.setVisibility(View.INVISIBLE);
				}else{
					addPhoneButton.setVisibility(View.VISIBLE);
				}
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,int after) {
			}
			@Override
			public void onTextChanged(CharSequence s, int start, int before,int count) {
			}
		});
		SpannableString ss = new SpannableString(getResources().getString(R.string.enter_phone));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		callAddPhoneButton = (ImageButton)findViewById(R.id.call_addphone);
		if(fromDialRecord){
			callAddPhoneButton.setVisibility(View.GONE);
		}else{
			callAddPhoneButton.setVisibility(View.VISIBLE);
		}
		
    	// Preferences are read once here. Later changes are not seen by this screen.
    	SharedPreferences mySharedPreferences = context.getSharedPreferences("my_seeting", Activity.MODE_PRIVATE); 
    	conCallEnabled  = mySharedPreferences.getBoolean("UI_ConCall", true);
		callAddPhoneButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.beginClick(v);
				try {
				if(!conCallEnabled){
					ToastUtil.showLong(getResources().getString(R.string.function_not_addin));
				}else{
					if(SystemUtil.isNetworkConnected(context)){
				        // The in-call screen is not opened for Japan users; they only get a toast.
				        if(SelranoUtil.isJapanUser()){
				        	ToastUtil.show(context.getResources().getString(R.string.function_not_open));
				        }else{
				        	Intent mintent = new Intent(context, PhoneMeetingInProgressActivity.class);
				        	mintent.putExtra("fromdialedit", true);
				        	startActivity(mintent);
				        }
					}else{
						ToastUtil.show(context.getResources().getString(R.string.connect_network));
					}
				}
				} finally {
					ClickTracer.endClick();
				}
			}
		});
		submitButton = (Button)findViewById(R.id.submit_bottom_layout);
        phoneDetailedListBtn = (TextView)findViewById(R.id.phone_detailed_list_btn);
        generalContactListView = (ListView)findViewById(R.id.general_contact_listview);
        headerView = LayoutInflater.from(context).inflate(R.layout.general_contact_header, generalContactListView,false);
        // The header row holds the three source entries. Because it is a ListView header,
        // itemClickListener gets a null item when it is tapped.
        generalContactListView.addHeaderView(headerView);
		groupContactLayout = (RelativeLayout)headerView.findViewById(R.id.layout_group_contact);
		groupContactLayout.setOnClickListener(selectListenser);
		phoneContactLayout = (RelativeLayout)headerView.findViewById(R.id.layout_phone_contact);
		phoneContactLayout.setOnClickListener(selectListenser);
		contacterLayout = (RelativeLayout)headerView.findViewById(R.id.layout_contacter);
		contacterLayout.setOnClickListener(selectListenser);
        boundTitle = (TextView)headerView.findViewById(R.id.bound_title);
        // The header title is hidden when no recent-call statistics were returned.
        if(generalContactList == null){
        	boundTitle.setVisibility(View.GONE);
        }
        generalContactListView.setOnItemClickListener(itemClickListener);
        historyScrollView = (HorizontalScrollView)findViewById(R.id.history_hs);
		selectedPhotosLayout = (LinearLayout)findViewById(R.id.photos);
		LinearLayout bottomLayout = (LinearLayout)findViewById(R.id.bottom_layout);
		selectPhoneLayout = (RelativeLayout)findViewById(R.id.select_phone_layout);
		addContacterWay = (ImageView)findViewById(R.id.add_contacter_way);
		myPhoneLayout = (LinearLayout)findViewById(R.id.layout_myphone);
		optionSelectLayout = (RelativeLayout)findViewById(R.id.option_select_layout);
		foldersShowFrame = (FrameLayout)findViewById(R.id.folders_show_frame);
		imageListView = (ListView)findViewById(R.id.lvImageList);
		selectedItemTitle = (TextView)findViewById(R.id.selected_item);
		selectedItemContent = (TextView)findViewById(R.id.selected_item_content);
		boundLine1 = (TextView)findViewById(R.id.bound_Line1);
		submitButton.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				ClickTracer.beginClick(v);
				try {
				// The limit is checked first. If the search field still holds text, the user is
				// asked whether to add it as a number before submitting.
				if(isCanAddUser()){
					if(searchInput.getText().toString() != null && !searchInput.getText().toString().trim().equals("")){
						String str = String.format(getResources().getString(R.string.add_phone_to_call),searchInput.getText().toString());
						newAlertDialogUtil.showAlertDialog("", str, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm),addPhoneListener,submitListener);
					}else{
						doSubmitSelection();
					}
				}else{
					ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, memberLimit));
				}
				} finally {
					ClickTracer.endClick();
				}
			}
			
		});
		
		//点击添加电话号码按钮
		addPhoneButton.setOnClickListener(new OnClickListener() {

	        @Override
	        public void onClick(View v) {
	        	ClickTracer.beginClick(v);
	        	try {
	        	Logger.logMessage("msmith info", "msmith info ------>ContacterForCallActivity itemClickListener 333------>ITEM");
	        	// Empty or whitespace-only input is ignored with no toast.
	        	if(searchInput.getText().toString() != null && !searchInput.getText().toString().trim().equals("")){
	        		if(isCanAddUser()){
	        			manualPhone = searchInput.getText().toString();
	            		String phone = manualPhone;
	        			// A number is a duplicate if it is in addphone or its default-domain JID
	        			// is in chState.
	        			if(!ContacterForCallActivity.addphone.contains(phone) && !ContacterForCallActivity.chState.contains(StringUtil.addDefaultDomain(phone))){
	        				ContacterForCallActivity.addphone.add(phone);
	        				//界面添加电话号码
	        				SelectedPhonto pv = new SelectedPhonto(appContext, phone,photoInfoListener, photoLongClickListener, photoTouchListener);
	                		photoMaps.put(phone, pv);
	                		// The 37×37 view added here is replaced at once by
	                		// refreshSelectedPhotos, which uses wrap-content sizes.
	                		selectedPhotosLayout.addView(pv, new LayoutParams(37, 37));
	                		closeInput();
	                		searchInput.getText().clear();
	                		refreshSelectedPhotos();
	        			}else{
	        				ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
	        			}
	        		}else{
	        			ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, memberLimit));
	        		}
	        	}
	        	} finally {
	        		ClickTracer.endClick();
	        	}
	        }
	    });
        //点击展示电话组
        phoneDetailedListBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ClickTracer.beginClick(v);
				try {
                Intent i = new Intent(ContacterForCallActivity.this,MemberListActivity.class);
                Bundle b = new Bundle();
                String selfXmppUrl = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserName(),SelranoUtil.getLoginConfig(context).getServerName());
                // The user's own JID is removed from chState before the list goes to
                // MemberListActivity. Its reply, request 10 and result 200, carries a "backList"
                // of JIDs to drop.
                if(chState.contains(selfXmppUrl)){
                	chState.remove(selfXmppUrl);
                }
                b.putStringArrayList("chState", ContacterForCallActivity.chState);
                b.putString("comeFrom", "ContacterForCallActivity");
                i.putExtras(b);
                ContacterForCallActivity.this.startActivityForResult(i,10);
				} finally {
					ClickTracer.endClick();
				}
			}
		});
    }
	
    /**
     * Handles taps in the recent-call list. getSize picks how the row is added: 0 means the label
     * is a user turned into a JID, 1 means the value is a number, and 2 means the label is an
     * address-book name and the value its number. Other sizes do nothing.
     */
    public OnItemClickListener itemClickListener = new OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        	ClickTracer.beginItemClick(view, position);
        	try {
        	Logger.logNumber("ITEM", position);
        	Logger.log(Log.DEBUG, "tlee  item click "+position);
        	if(isCanAddUser()){
        		Logger.logNumber("jdoe------>ContacterForCallActivity------>ITEM", position);
        		LabeledValue labelvalue = (LabeledValue) parent.getAdapter().getItem(position);
            	// Null for the header row, which has no data item.
            	if(labelvalue != null){
            		if(labelvalue.getSize() == 0){
            			String contactJid = StringUtil.addDefaultDomain(labelvalue.getLabel());
            			if(chState_second.contains(contactJid)){
            				ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
            			}else{
            				chState.add(contactJid);
                			chState_second.add(contactJid);
                			refreshSelectedPhotos();
            			}
            			Logger.logMessage("msmith info","msmith info ------>ContacterForCallActivity itemClickListener 000------>ITEM"+position);
            	        }else if(labelvalue.getSize() == 1){
                    	// A recent number joins addphone unless it or its JID is already selected.
                    	String strPhone = labelvalue.getValue();
    	                if(!addphone.contains(strPhone) && !chState.contains(StringUtil.addDefaultDomain(strPhone))){
    	                	addphone.add(strPhone);
    	        			//界面添加电话号码
    	        			SelectedPhonto pv = new SelectedPhonto(appContext,strPhone, photoInfoListener, photoLongClickListener, photoTouchListener);
    			      		photoMaps.put(strPhone, pv);
    	            		selectedPhotosLayout.addView(pv, new LayoutParams(-2, -2));
    	            		refreshSelectedPhotos();
    	        		}else{
    	        			ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
    	        		}
            	Logger.logMessage("msmith info","msmith info ------>ContacterForCallActivity itemClickListener 111------>ITEM "+position);
            	            	
            	}else  if(labelvalue.getSize() == 2){
            		// A single-number address-book entry is stored in mobileContact as a one-item
            		// list, the same shape chooseNumListener stores.
            		ArrayList<String> phoneList =new ArrayList<String>();
            		phoneList.add(labelvalue.getValue());
            		String conferName = labelvalue.getLabel();
        			if(!getAppContext().mobileContact.containsKey(conferName) && !chState.contains(StringUtil.addDefaultDomain(conferName))){
        				getAppContext().mobileContact.put(conferName, phoneList);
            			refreshSelectedPhotos();
        			}else{
        				makeUniqueJid(conferName);
        				ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
        			} 
        			Logger.logMessage("msmith info","msmith info ------>ContacterForCallActivity itemClickListener 222------>ITEM "+position);
            	}
        	} 
        	}else{
         		ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, memberLimit));
        	}
        	} finally {
        		ClickTracer.endItemClick();
        	}
        }
    };
	/**
	 * Loads the user's own numbers for the dropdown and appends the add_manual/"-1" placeholder.
	 * For a new call the entry whose getContactState is true becomes myContact. When adding
	 * members the own-number row is hidden and the existing myContact is shown.
	 */
	public final void loadContacts(){
		contactList.clear();
		String tipJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(appContext).getUserName(),SelranoUtil.getLoginConfig(appContext).getServerName());
		List<Contacts> contacterHelpList = ContactDao.getInstance(context).getContactsByJid(tipJid);
		if(!(contacterHelpList == null || contacterHelpList.size() <= 0)){
			contactList.addAll(contacterHelpList);
			if("createphonemetting".equals(response)){
				myPhoneLayout.setEnabled(true);
				for(Contacts my : contactList){
					if(my.getContactState()){
						 appContext.myContact = my;
						 selectedItemTitle.setText(my.getContactName());
						 selectedItemContent.setText(my.getContactNum());
						 break;
					}
				}
			}else if("addmettingmember".equals(response)){
				myPhoneLayout.setVisibility(View.GONE);
				boundLine1.setVisibility(View.GONE);
				myPhoneLayout.setEnabled(false);
				if(getAppContext().myContact != null){
					selectedItemTitle.setText(getAppContext().myContact.getContactName());
					selectedItemContent.setText(getAppContext().myContact.getContactNum());
				}
			}
			// For a new call the first own contact's JID is preselected. In add mode it is not
			// added, but the row is still redrawn.
			if(!chState_second.contains(contacterHelpList.get(0).getJid())){
				if("createphonemetting".equals(response)){
					chState.add(contacterHelpList.get(0).getJid());
					chState_second.add(contacterHelpList.get(0).getJid());
				}
				refreshSelectedPhotos();
			}
			//当通讯录中有数据，添加"手动输入"
			Contacts hmanual = new Contacts();
			hmanual.setContactName(context.getResources().getString(R.string.add_manual));
			hmanual.setContactNum("-1");
			contactList.add(hmanual);
		}else{
			// With no stored numbers, the header offers manual entry. showListenser then opens the
			// dialog because the adapter count is 0.
			if("createphonemetting".equals(response)){
				selectedItemTitle.setText(context.getResources().getString(R.string.add_manual));
				selectedItemContent.setText("");
				myPhoneLayout.setEnabled(true);
	            addContacterWay.setImageResource(R.drawable.icon_searchbar_add);
			}else if("addmettingmember".equals(response)){
				myPhoneLayout.setVisibility(View.GONE);
				boundLine1.setVisibility(View.GONE);
				myPhoneLayout.setEnabled(false);
				if(getAppContext().myContact != null){
					selectedItemTitle.setText(getAppContext().myContact.getContactName());
					selectedItemContent.setText(getAppContext().myContact.getContactNum());
				}
			}
		}
		// The adapter shares contactList, so onResume can refill that list and call
		// notifyDataSetChanged without a new adapter.
		contactAdapter = new SelectedContactAdapter(contactList,ContacterForCallActivity.this);
		imageListView.setAdapter(contactAdapter);
		myPhoneLayout.setOnClickListener(showListenser);
		imageListView.setOnItemClickListener(contactItemListener);
		// Touching the options area or the search field collapses an open dropdown. Returning
		// false lets the touch continue to the view.
		optionSelectLayout.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(foldersShowFrame.getVisibility() == View.VISIBLE){
					foldersShowFrame.setVisibility(View.GONE);
    				selectPhoneLayout.setVisibility(View.VISIBLE);
    				addContacterWay.setImageResource(R.drawable.icon_list_down_coffee);
    			}
            	return false;
            }
        });
		generalContactAdapter = new MeetingMemberAdapter(context,R.layout.general_contact_item,generalContactList);
		generalContactListView.setAdapter(generalContactAdapter);
		searchInput.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
            	if(foldersShowFrame.getVisibility() == View.VISIBLE){
					foldersShowFrame.setVisibility(View.GONE);
    				selectPhoneLayout.setVisibility(View.VISIBLE);
    				addContacterWay.setImageResource(R.drawable.icon_list_down_coffee);
    			}
            	return false;
            }
        });
	}
	/**
	 * Reloads the own-number list each time the screen returns and re-adds the own JID for a new
	 * call if it is missing. It then redraws the avatar row, which also draws members preselected
	 * in onCreate.
	 */
	@Override
	public void onResume() {
        super.onResume();
		contactList.clear();
		String tipJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(appContext).getUserName(),SelranoUtil.getLoginConfig(appContext).getServerName());
		List<Contacts> contacterHelpList2 = ContactDao.getInstance(context).getContactsByJid(tipJid);
		if(!(contacterHelpList2 == null || contacterHelpList2.size() <= 0)){
			contactList.addAll(contacterHelpList2);
			// myContact and the header text are not changed here; only the list and the selection
			// are refreshed.
			if(!chState_second.contains(contacterHelpList2.get(0).getJid())){
				if("createphonemetting".equals(response)){
					chState.add(contacterHelpList2.get(0).getJid());
					chState_second.add(contacterHelpList2.get(0).getJid());
				}
				refreshSelectedPhotos();
			}
			Contacts hmanual = new Contacts();
			hmanual.setContactName(context.getResources().getString(R.string.add_manual));
			hmanual.setContactNum("-1");
			contactList.add(hmanual);
		}
		contactAdapter.notifyDataSetChanged();
		refreshSelectedPhotos();
	}
	/**
	 * Clears the static views only if they are still this layout's views, so a newer instance that
	 * already bound its own is not affected.
	 */
	@Override
	public void onDestroy() {
        super.onDestroy();
        if (historyScrollView != null && historyScrollView == findViewById(R.id.history_hs)) {
            historyScrollView = null;
            selectedPhotosLayout = null;
            photoMaps.clear();
        }
    }
	/**
	 * 根据用户点击的操作,来更新电话
	 */
	public final void doSubmitSelection() {
        // Checks the open-call cap, then hands off the selection for the mode in response.
        int num = 1;
        int level = SelranoUtil.getLoginConfig(context).getUserClass();
        if (level > 0) {
            num = 5;
        }
        // Users with class above 0 may have 5 calls open at once; others may have 1. For example,
        // class 0 with openPhone 1 is blocked with a toast.
        if (PhoneMeetingInProgressActivity.openPhone >= num) {
            ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more), num));
            return;
        }
		if("createphonemetting".equals(response)){
	        int phoneAndStranger = addphone.size() + getAppContext().mobileContact.size();
	        // A new call needs myContact, plus either a JID count other than one or a single JID
	        // with at least one number or address-book entry. If only the user's own JID is
	        // selected and nothing else, no_select_calling is shown.
	        if (getAppContext().myContact != null && (chState_second.size() != 1 || (chState_second.size() == 1 && phoneAndStranger > 0))) {//判断是否选择自己的号码
	        	// The self JID is removed from the shared static list itself before it is sent.
	        	chState_second.remove(selfJid);
	        	Intent mintent = new Intent(getApplicationContext(), RepeatCallPhoneMettingActivity.class);
				// Only chState_second and addphone go into the intent; mobileContact is not added
				// to it.
				mintent.putStringArrayListExtra("invited_users", chState_second);
				mintent.putStringArrayListExtra("phones", addphone);
				startActivity(mintent);
				finish();
			}else if(getAppContext().myContact == null){
				ToastUtil.show(context.getResources().getString(R.string.no_select_myself));
			}else{
				ToastUtil.show(context.getResources().getString(R.string.no_select_calling));
			}
		}else if("addmettingmember".equals(response)){
			int phoneAndStranger = addphone.size() + getAppContext().mobileContact.size();
			// Adding members needs at least one JID or one number or address-book entry. The lists
			// go back to the caller with result code 100.
			if(chState_second.size() != 0 || (phoneAndStranger > 0)){
				chState_second.remove(selfJid);
				Intent back = new Intent();
				back.putStringArrayListExtra("invited_users", chState_second);
				back.putStringArrayListExtra("phones", addphone);
				setResult(100, back);
				finish();
			}else{
				ToastUtil.show(context.getResources().getString(R.string.no_select_calling));
			}
		}

	}
    
	/**
	 * Hides the soft keyboard for whichever view has focus. It does nothing when nothing is
	 * focused.
	 */
	public void closeInput() {
		InputMethodManager imm = (InputMethodManager) this.getSystemService(Context.INPUT_METHOD_SERVICE);
		if(imm != null) {
			if(this.getCurrentFocus() != null) {
				imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
			}
		}
	}
	/**
	 * Merges the results from the group and contact pickers (100/200), the system contact picker
	 * (RESULT_FIRST_USER/RESULT_OK) and MemberListActivity (10/200) into the shared selection.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		//从联系人或群组选择页面返回
		if(resultCode == 200 && requestCode == 100){
			// Each new member is added to both lists only if chState_second lacks it, and the row
			// is redrawn after each addition.
			ArrayList<String> userlist = data.getStringArrayListExtra("members");
			if(userlist != null && userlist.size() > 0){
				for(int i = 0; i < userlist.size(); i++){
					if(!chState_second.contains(userlist.get(i))){
						chState.add(userlist.get(i));
						chState_second.add(userlist.get(i));
						refreshSelectedPhotos();
					}
				}
			}
		}
		if(requestCode == Activity.RESULT_FIRST_USER && resultCode == Activity.RESULT_OK){
			// The limit is checked before the contact is read. The chosen numbers are then offered
			// in a PhoneContactView dialog, and chooseNumListener stores them.
			if(isCanAddUser()){
				Uri uri = data.getData();
				if (uri != null) {
					//直接取得电话号码
					ArrayList<String> phonelist = getContentPickAllPhone(uri);
					//直接取得选中联系人的名字
					String name = getContentPickName(uri);
					chooseNumView = new PhoneContactView(context, phonelist, name);
					newAlertDialogUtil.showConfirmDialog(context.getResources().getString(R.string.choose_phone_num), chooseNumView, chooseNumListener, cancelListener);
				} 
			}else{
				ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, memberLimit));
			}
		} 
		if(resultCode == 200 && requestCode == 10){
			if(data != null && data.getStringArrayListExtra("backList") != null){
				ArrayList<String> backList = data.getStringArrayListExtra("backList");
				if(backList != null && backList.size() > 0){
					for(int i =0; i < backList.size(); i++){
						// Each returned JID is removed from both lists, then the row is redrawn
						// once.
						chState.remove(backList.get(i));
						chState_second.remove(backList.get(i));
					}
					refreshSelectedPhotos();
				}
			}
		}
	}
	/**
	 * Returns the display_name column of the first row of the picked contact, or an empty string
	 * when the cursor has no rows.
	 */
	public String getContentPickName(Uri contantData) {  
        String name = "";  
        Cursor cursor = getContentResolver().query(contantData, null, null, null, null);  
        if (cursor.moveToFirst()) {  
            name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
        }  
        cursor.close();  
        return name;  
	}  
	/**
	 * Looks up the picked contact's _ID. Only if HAS_PHONE_NUMBER is 1 does it query the phone
	 * table by CONTACT_ID and collect every number. The result is an empty list when there are no
	 * rows or no numbers.
	 */
	public ArrayList<String> getContentPickAllPhone(Uri contantData) {  
        String number = "";  
        ArrayList<String> list = new ArrayList<String>();
        Cursor contactCursor = getContentResolver().query(contantData, null, null, null, null);  
        if (contactCursor.moveToFirst()) {  
            String id = contactCursor.getString(contactCursor
                    .getColumnIndexOrThrow(ContactsContract.Contacts._ID));  
  
            //是否有电话号码
            if (contactCursor.getInt(contactCursor
                    .getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER)) == 1) {  
                Cursor phones = getContentResolver().query(  
                        ContactsContract.CommonDataKinds.Phone.CONTENT_URI,  
                        null,  
                        ContactsContract.CommonDataKinds.Phone.CONTACT_ID  
                                + " = " + id, null, null);  
                for (int i = 0; i < phones.getCount(); i++) {  
                    phones.moveToPosition(i);  
                    // "data1" is the column that holds the phone number in the contacts phone
                    // table.
                    number = phones.getString(phones.getColumnIndex("data1"));  
                    list.add(number);
                }  
                phones.close();  
            }
        }  
        contactCursor.close();  
        return list;  
	}  
	/**     
	 * 本人号码列表适配器
	 */
	public class SelectedContactAdapter extends BaseAdapter {
		
		/**
		 * The shared contactList, the same list the activity clears and refills in loadContacts
		 * and onResume.
		 */
		public List<Contacts> items;
		public LayoutInflater inflater;
		
		public SelectedContactAdapter(List<Contacts> items,Context context){
			this.items = items;
			this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are positions, so they change whenever contactList is rebuilt.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			Contacts contact = items.get(position);
			// Reuses a recycled row when it can, and only inflates and looks up the views for a
			// new one.
			if (convertView == null) {
				holder = new ViewHolder();
	        	convertView = inflater.inflate(R.layout.spinner_phone_item,null);
	        	holder.title = (TextView) convertView.findViewById(R.id.selected_item);
	            holder.content = (TextView) convertView.findViewById(R.id.selected_item_content);	      
	            holder.addIcon = ((ImageView)convertView.findViewById(R.id.add_contact_way));
	            convertView.setTag(holder);
	        } else {
	            holder = (ViewHolder) convertView.getTag();
	        }
			holder.title.setText(contact.getContactName());
			holder.title.setTag(items.get(position));
			holder.content.setText(contact.getContactNum());
			holder.content.setTag(items.get(position));
			// The placeholder row shows the add icon in place of the number; every other row shows
			// its number.
			if(contact.getContactName().equalsIgnoreCase(context.getResources().getString(R.string.add_manual))
					&& contact.getContactNum().equalsIgnoreCase("-1")){
				holder.addIcon.setVisibility(View.VISIBLE);
				holder.content.setVisibility(View.GONE);
			}else{
				holder.addIcon.setVisibility(View.GONE);
				holder.content.setVisibility(View.VISIBLE);
			}
			holder.addIcon.setTag(items.get(position));
			return convertView;
		}
		
		/**
		 * Caches a row's three views so a reused row does not look them up again.
		 */
		public class ViewHolder {
			public TextView title;
			public TextView content;   
			public ImageView addIcon;
		}
	}   
}
