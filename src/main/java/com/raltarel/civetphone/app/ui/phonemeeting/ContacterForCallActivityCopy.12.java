package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.ContactChooseView;
import com.raltarel.view.widget.PhoneContactView;
import com.raltarel.view.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.ui.view.AlertDialogView;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import tracking.ClickTracer;
import app.util.SelranoUtil;
import app.util.DialogHelper;
import util.StringUtil;

/**
 * 創建電話會議界面Activity
 */
public class ContacterForCallActivityCopy extends BaseActivity {
	public String currentTag = null;
	public HashMap<String, String> contactNameMap = new HashMap<String, String>();
	public List<String> invitedUsers = new ArrayList<String>();
	/**
	 * These lists are static: they are shared by every instance and outlive this activity.
	 * "elseSubmit" removes entries from chState and chState_second.
	 */
	public static ArrayList<String> chState = new ArrayList<String>();
	public static ArrayList<String> chState_second = new ArrayList<String>();
	public static ArrayList<String> addphone = new ArrayList<String>();
	public static HashMap<String, String> addGroup = new HashMap<String, String>(); 
	public boolean meetingStarted = false;
	public IMConnection openfireService;
	
	public ArrayList<String> selectedJids=new ArrayList<String>();
	public List<ConferenceParticipant> contactItems = new ArrayList<ConferenceParticipant>();
	public List<Contacts> contactInfos = new ArrayList<Contacts>();
	
	public AlertDialogView textEntryView;
	public PhoneContactView phoneNumberAdapter;
	
	public DialogInterface.OnClickListener confirmListener;
	public AdapterView.OnItemClickListener itemClickListener;
	public View.OnClickListener buttonClickListener;
	
	public ContactAdapter contactAdapter;
	public RecyclerView contactList2;
	public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<ConferenceParticipant>();
	public GeneralContactAdapterCopy contactAdapter2;
	
	public TextView contactNumberText;
	public ArrayList<ConferenceParticipant> contactList3 = new ArrayList<ConferenceParticipant>();
	public RelativeLayout addParticipantButton;
	public RelativeLayout rightLayout;
	public RelativeLayout bottomLayout;
	public RelativeLayout headerLayout;
	public ContactChooseView mmv;
	public ImageView avatarView;
	
	/**
	 * Holds the activity only through a WeakReference, so a queued message does not keep a
	 * finished activity alive. Every message starts the call, whatever its what or arguments.
	 */
	public static class WeakActivityHandler extends Handler {
		public WeakReference<ContacterForCallActivityCopy> activityRef;
		
		public WeakActivityHandler(ContacterForCallActivityCopy act) {
			activityRef = new WeakReference<ContacterForCallActivityCopy>(act);
		}
		
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			ContacterForCallActivityCopy activity = activityRef.get();
			// Null once the activity has been collected; the message is then dropped and no call
			// starts.
			if (activity != null) {
				ContacterForCallActivityCopy.invokeStartCall(activity);
			}
		}
	}

	/**
	 * One listener for all buttons, chosen by an action string compared case-sensitively. An
	 * action that matches no branch still closes the dialogs, then does nothing else.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		public String action;
		
		public MyOnClickListener(String action) {
			this.action = action;
		}
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				newAlertDialogUtil.dismiss();
				getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
				
				// Takes the user name from one login config and the domain from another. It is
				// built before the action check, so every branch, including the ones that only
				// open a dialog, computes it.
				String loginUser = StringUtil.addDomain(SelranoUtil.getLoginConfig(getSelfLoginContext(ContacterForCallActivityCopy.this)).getUserName(), SelranoUtil.getLoginConfig(getOtherLoginContext(ContacterForCallActivityCopy.this)).getDomain());
				
				if ("elseSubmit".equals(action)) {
					String elsePhone = textEntryView.getEditText();
					if (!StringUtil.isBlank(elsePhone)) {
						Contacts contacts = new Contacts();
						contacts.setContactNum(elsePhone);
						contacts.setJid(loginUser);
						getAppContextForContact(ContacterForCallActivityCopy.this).myContact = contacts;
						
						// The current phone is removed from both static lists before the meeting
						// is created, so it is not passed in chState_second.
						// ArrayList.remove(Object) drops only the first match, so a duplicate
						// entry would still be sent.
						if( chState != null&&chState.contains(getCurrentPhone(ContacterForCallActivityCopy.this))){
							chState.remove(getCurrentPhone(ContacterForCallActivityCopy.this));
						}
						if(chState_second != null&&chState_second.contains(getCurrentPhone(ContacterForCallActivityCopy.this))) {
							chState_second.remove(getCurrentPhone(ContacterForCallActivityCopy.this));
						}
						Logger.log(3,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   chState_second : " + chState_second.toString());
						Logger.log(3,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   members_temp : " + getMembersTmp(ContacterForCallActivityCopy.this));
						Logger.log(3,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   addGroup : " + addGroup.toString());

						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeetingSimple(
								(AppContext) AppContext.getAppContext(), 
								loginUser, 
								chState_second, 
								addGroup, 
								addphone);
						
					} else {
						ToastUtil.show(getSelfErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						// With a blank number no meeting is created; the activity closes after the
						// toast.
						finish();
					}
				} else if ("normalSubmit".equals(action)) {
					// Uses the contact chosen in mmv. Unlike "elseSubmit", the current phone is
					// not removed from chState or chState_second first.
					if (mmv.getCurrentContact() != null) {
						getAppContextForMine(ContacterForCallActivityCopy.this).myContact = mmv.getCurrentContact();
						
						Logger.log(3,"do====PhoneMeetingAgent.createPhoneMeeting  start  p947 in activity   startCall");
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeetingSimple(
								(AppContext) AppContext.getAppContext(), 
								loginUser, 
								chState_second, 
								addGroup, 
								addphone);
					} else {
						ToastUtil.show(getNormalErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						finish();
					}
				} else if ("onclick_else".equals(action)) {
					// Builds a new dialog each time and replaces textEntryView. The confirm button
					// routes to "elseSubmit", which reads the number from textEntryView, so this
					// field must still hold the dialog being confirmed.
					textEntryView = new AlertDialogView(getElseDialogContext(ContacterForCallActivityCopy.this));
					textEntryView.setTitle(getElseTitleContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.write_other_telephone));
					textEntryView.setCenterBack("havetitle");
					textEntryView.setEditText("");
					textEntryView.setNumberKeyListener();
					textEntryView.showDialogButtons(getElseCancelContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.cancel), getElseConfirmContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClickTracer.enter(v);
							try {
								getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
							} finally {
								ClickTracer.exit();
							}
						}
					}, new MyOnClickListener("elseSubmit"));
					// The helper is created lazily, so showDialog below always has one.
					if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
						setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
					}
					getDialogHelper(ContacterForCallActivityCopy.this).showDialog(textEntryView, false);
				} else if ("updateOwnerPhone".equals(action)) {
					// Same dialog as "onclick_else", but confirm routes to "update_elseSubmit",
					// which updates the owner's phone instead of creating a meeting.
					textEntryView = new AlertDialogView(getOwnerDialogContext(ContacterForCallActivityCopy.this));
					textEntryView.setTitle(getOwnerTitleContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.write_other_telephone));
					textEntryView.setCenterBack("havetitle");
					textEntryView.setEditText("");
					textEntryView.setNumberKeyListener();
					textEntryView.showDialogButtons(getOwnerCancelContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.cancel), getOwnerConfirmContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClickTracer.enter(v);
							try {
								getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
							} finally {
								ClickTracer.exit();
							}
						}
					}, new MyOnClickListener("update_elseSubmit"));
					if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
						setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
					}
					getDialogHelper(ContacterForCallActivityCopy.this).showDialog(textEntryView, false);
				} else if ("update_elseSubmit".equals(action)) {
					String elsePhone = textEntryView.getEditText();
					if (!StringUtil.isBlank(elsePhone)) {
						Contacts contacts = new Contacts();
						contacts.setContactNum(elsePhone);
						contacts.setJid(loginUser);
						getAppContextForOwnerContact(ContacterForCallActivityCopy.this).myContact = contacts;
						
						// The typed number becomes the owner's contact before updatePhone is
						// called with the owner JID.
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).updatePhone(getOwnerJid(ContacterForCallActivityCopy.this));
					} else {
						ToastUtil.show(getOwnerErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						
						// A blank number cancels the meeting for the owner JID and then closes the
						// activity.
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(getOwnerJid(ContacterForCallActivityCopy.this), getOwnerFallbackContext(ContacterForCallActivityCopy.this));
						
						finish();
					}
				} else if ("update_normalSubmit".equals(action)) {
					if (mmv.getCurrentContact() != null) {
						getAppContextForUpdate(ContacterForCallActivityCopy.this).myContact = mmv.getCurrentContact();
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).updatePhone(getOwnerJid(ContacterForCallActivityCopy.this));
					} else {
						ToastUtil.show(getUpdateErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						
						// Unlike the blank case of "update_elseSubmit", this cancels the meeting
						// but leaves the activity open.
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(getOwnerJid(ContacterForCallActivityCopy.this), getUpdateFallbackContext(ContacterForCallActivityCopy.this));
					}
				}
			} finally {
				ClickTracer.exit();
			}
		}
		
	}
	
	/**
	 * Keeps the given list by reference, so later changes to it appear after notifyDataSetChanged.
	 * Rows reuse convertView through the ViewHolder2 stored as the view tag.
	 */
	public class ContactAdapter extends BaseAdapter{
		public List<Contacts> contacts;
		public LayoutInflater inflater;
		public ContactAdapter(List<Contacts> contacts, Context c){
			this.contacts=contacts;
			inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The id is the position, so ids are not stable when the list changes.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 vh= null;
			View v=null;
			Contacts contact = contacts.get(position);
			
			Logger.log(3,"ContacterForCallActivityCopy.SpinnerAdapter  contacts.getContactNum() : " + contact.getContactNum());
			
			if(convertView==null){
				vh= this.new ViewHolder2();
				v=inflater.inflate(R.layout.spinner_phone_item, null);
				vh.titleView=(TextView)v.findViewById(R.id.selected_item);
				vh.contentView=(TextView)v.findViewById(R.id.selected_item_content);
				vh.prefixView=(TextView) v.findViewById(R.id.selected_item_content_prefix);
				vh.addIcon=(ImageView)v.findViewById(R.id.add_contact_way);
				v.setTag(vh);
			}else{
				v=convertView;
				vh= (ViewHolder2) v.getTag();
			}
			String text = "";
			
			// A null contact name forces type -1, which leaves the label empty even when a contact
			// type is set. Types outside 0 to 3 also leave it empty.
			int type = -1;
			if(contact.getContactName() == null){
				type = -1;
			}else{
				type = contact.getContactType();
			}
			
			switch (type) {
				case -1:
					break;
				case 0:
					text = getMobileContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.mobile_phone);
			    	break;
				case 1:
					text = getExtendContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.extend_phone);
			    	break;
				case 2:
					text = getFixedContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.fixed_phone);
			    	break;
				case 3:
					text = getOtherContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.other_phone);
			    	break;
			}

			vh.titleView.setText(text);
			vh.titleView.setTag(contacts.get(position));

			vh.contentView.setText(contact.getContactNum());
			// The prefix is shown as "prefix-" only when both prefix and number are non-empty.
			// Otherwise it is cleared so a recycled row does not keep an old prefix.
			if(contact.getPrefix() != null&&!TextUtils.isEmpty(contact.getPrefix())&&!TextUtils.isEmpty(contact.getContactNum())){
				vh.prefixView.setText(contact.getPrefix()+"-");
			}else{
				vh.prefixView.setText("");
			}
			vh.contentView.setTag(contacts.get(position));

			//为"手动输入"项时
			if (contact.getContactName() != null && contact.getContactName().equalsIgnoreCase(getAddManualContext(ContacterForCallActivityCopy.this).getResources()
					.getString(R.string.add_manual)) && contact.getContactNum().equalsIgnoreCase("-1")) {
				
				//隐藏号码，显示加号图片
				vh.addIcon.setVisibility(View.VISIBLE);
				vh.titleView.setText(getAddManualTitleContext(ContacterForCallActivityCopy.this).getResources()
						.getString(R.string.add_manual));
				// The "add manual" row hides the number and shows the plus icon. The else branch
				// resets both visibilities because rows are reused.
				vh.contentView.setVisibility(View.GONE);
			} else {
				//显示号码，隐藏加号图片
				vh.addIcon.setVisibility(View.GONE);
				vh.contentView.setVisibility(View.VISIBLE);
			}

			vh.addIcon.setTag(contacts.get(position));

			return v;
		}
		
		public class ViewHolder2{
			public TextView titleView;
			public TextView contentView;
			public TextView prefixView;
			public ImageView addIcon;
		}
		
		
	}

}
