/*
 * Runs a privacy settings screen: it loads a ConfigOptions object, shows its values in switches
 * and in no-disturb start and end time fields, and writes each user change back into that same
 * object. Every listener reads the splitSwitch field and the changedKeys list when it fires, so
 * both act as shared state across the screen. onCreate builds views and no-disturb handling,
 * clears changedKeys, sets the switch states, and only then attaches the switch listeners, so the
 * initial setChecked calls leave the list empty. On pause the object and the list go to
 * saveSliptSwitch, and the no-disturb values are copied into shared preferences; several rows open
 * other screens.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import logging.Logger;

import app.model2.ConfigOptions;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.StringUtil;

public class SettingsSecretActivity extends BaseActivity{
	Switch addFriendSwitch, findByPhoneSwitch,findByInternetMailSwitch,findBySupNotesSwitch,findBySelranoIdSwitch,allowStrangerSwitch,noDisturbSwitch;
	/**
	 * Opened lazily from SelranoUtil.userPrefsName in MODE_PRIVATE by whichever callback first
	 * needs it, and used for writing in onPause.
	 */
	private SharedPreferences prefs;
	LinearLayout friendCircleLayout,allowStrangerSeePicLayout,startTimeLayout,endTimeLayout,findBySupNotesLayout;
	/**
	 * Null until init runs; replaced by a freshly loaded object in onResume.
	 */
	ConfigOptions splitSwitch=null;
	RelativeLayout friendCircleGroupLayout,forbitToSeeMeLayout,unlookOtherLayout;
	TextView secretFindByIdText,findByIdText,startTimeText,endTimeText;

	/**
	 * Opens SettingsLockActivity with an explicit intent; the clicked view is not read.
	 */
	public void clickLock(View v){
		Intent intent=new Intent();
		intent.setClass(SettingsSecretActivity.this, SettingsLockActivity.class);
		startActivity(intent);
	}
	
	public void hiddenLockSetting(View v){
		Intent intent=new Intent();
		intent.setClass(SettingsSecretActivity.this, SettingsHiddenLockActivity.class);
		startActivity(intent);
	}
	
	private void init(){
		splitSwitch=getSliptSwitch();
		startTimeText=(TextView)findViewById(R.id.start_time_text);
		endTimeText=(TextView)findViewById(R.id.end_time_text);
		addFriendSwitch=(Switch)findViewById(R.id.add_friend_splitbutton);
		findByPhoneSwitch=(Switch)findViewById(R.id.find_by_phone_splitbutton);
		findByInternetMailSwitch=(Switch)findViewById(R.id.find_by_internetmail_splitbutton);
		findBySupNotesSwitch=(Switch)findViewById(R.id.find_by_supnotes_splitbutton);
		findBySelranoIdSwitch=(Switch)findViewById(R.id.find_by_selranoId_splitbutton);
		allowStrangerSwitch=(Switch)findViewById(R.id.allow_stranger_splitbutton);
		friendCircleGroupLayout=(RelativeLayout)findViewById(R.id.friendcirclegroup_layout);
		findBySupNotesLayout=(LinearLayout)findViewById(R.id.find_by_supnotes_relayout);
		LinearLayout mail=findViewById(R.id.find_by_email_rl);
		secretFindByIdText=(TextView)findViewById(R.id.secret_find_byid);
		findByIdText=(TextView)findViewById(R.id.find_by_id);
		startTimeLayout=(LinearLayout)findViewById(R.id.start_time_layout);
		endTimeLayout=(LinearLayout)findViewById(R.id.end_time_layout);
		// The supnotes row stays visible only when StringUtil.isFeatureEnabled reports true for
		// this context.
		if (!StringUtil.isFeatureEnabled(context))
		{
			findBySupNotesLayout.setVisibility(View.GONE);
		}
		friendCircleGroupLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				// The try/finally pairs every ClickTracer.onClickEnter with onClickExit even if
				// starting the activity throws; the other click handlers use the same pattern.
				try {
					Intent intent=new Intent();
					intent.setClass(context, FriendsCircleDivideGroupActivity.class);
					startActivity(intent);
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		friendCircleLayout=(LinearLayout)findViewById(R.id.friend_circle_in_secretsetting);
		allowStrangerSeePicLayout=(LinearLayout)findViewById(R.id.allow_stranger_see_pic_layout);
		forbitToSeeMeLayout=(RelativeLayout)findViewById(R.id.friendcircle_forbittoseeme);
		forbitToSeeMeLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					Intent intent = new Intent(context, ForbitToSeeMyFriendCircleActivity.class);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					// Request code 100 is shared by this row and the unlook-other row, so a result
					// cannot tell the two apart by code.
					startActivityForResult(intent, 100);
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		
		unlookOtherLayout=(RelativeLayout)findViewById(R.id.friendcircle_unlookother);
		unlookOtherLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickEnter(v);
				try {
					Intent intent = new Intent(context, UnLookOtherFriendCircleActivity.class);
					intent.setAction(Intent.ACTION_GET_CONTENT);
					startActivityForResult(intent, 100);
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		// These two rows are hidden in every case, whatever the loaded settings hold.
		friendCircleLayout.setVisibility(View.GONE);
		allowStrangerSeePicLayout.setVisibility(View.GONE);

		// Declared final so the anonymous click listeners can capture them; they keep the values
		// read here, not ones picked later in the dialog.
		final String startTime=splitSwitch.getDescription();//开始时间
		final String endTime=splitSwitch.getName();//结束时间
		// An empty stored time shows 23:00 and 06:00 only as text; nothing is written into
		// splitSwitch until a time is picked.
		if(startTime.length()==0){
			startTimeText.setText("23:00");
		}else{
			startTimeText.setText(startTime);
		}
		if(endTime.length()==0){
			endTimeText.setText("06:00");
		}else{
			endTimeText.setText(endTime);
		}
		startTimeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ClickTracer.onClickEnter(arg0);
				try {
				int hour=0;
				int min=0;
				// Expects "HH:mm" with the colon at index 2, as the time listeners produce. For
				// "09:30" the hour's first char is '0', so substring(1,2) gives 9; the minute's
				// first char is '3', so substring(3,5) gives 30. A non-empty value shorter than
				// five characters throws StringIndexOutOfBoundsException.
				if(startTime.length()>0){
				if(startTime.substring(0,1).equals("0")){//如果是小时首位是0，  比如09:30
					hour=Integer.valueOf(startTime.substring(1,2));
				}else{//首位不是0，比如12:45
					hour=Integer.valueOf(startTime.substring(0,2));
				}
				if(startTime.substring(3,4).equals("0")){//如果是分钟首位是0
					min=Integer.valueOf(startTime.substring(4,5));
				}else{
					min=Integer.valueOf(startTime.substring(3,5));
				}}else{
					// With no stored start the picker opens at 23:00, matching the text shown by
					// default.
					hour = 23;
					min = 0;
				}
				// The final true selects the 24-hour picker; the chosen time is delivered to
				// startTimeListener.
				new TimePickerDialog(SettingsSecretActivity.this, 4, startTimeListener, hour, min, true).show();
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		endTimeLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View arg0) {
				ClickTracer.onClickEnter(arg0);
				try {
				int hour=0;
				int min=0;
				if(endTime.length()>0){
				if(endTime.substring(0,1).equals("0")){//如果是小时首位是0，  比如09:30
					hour=Integer.valueOf(endTime.substring(1,2));
				}else{//首位不是0，比如12:45
					hour=Integer.valueOf(endTime.substring(0,2));
				}
				if(endTime.substring(3,4).equals("0")){//如果是分钟首位是0
					min=Integer.valueOf(endTime.substring(4,5));
				}else{
					min=Integer.valueOf(endTime.substring(3,5));
				}}else{
					// With no stored end the picker opens at 06:00, matching the default text.
					hour = 6;
					min = 0;
				}
				new TimePickerDialog(SettingsSecretActivity.this, 4, endTimeListener, hour, min, true).show();
				} finally {
					ClickTracer.onClickExit();
				}
			}
		});
		findViewById(R.id.contacts_blacklist).setOnClickListener(mListener);
		noDisturbSwitch=(Switch)findViewById(R.id.no_disturb);
		// The listener is not attached yet, so this setChecked changes only the displayed state
		// and records nothing.
		if(splitSwitch.getSelectedIndex()==1){
			noDisturbSwitch.setChecked(true);
		}else{
			noDisturbSwitch.setChecked(false);
		}
		noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (prefs == null) {
					prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Activity.MODE_PRIVATE);
				}
				// Toggling adds the key on the first change and removes it on the next, so a
				// switch turned on and back off leaves no "disturbtype" entry and is not reported
				// as changed.
				if(changedKeys.contains("disturbtype")){
					changedKeys.remove("disturbtype");
				}else{
					changedKeys.add("disturbtype");
				}
				// Both branches stamp the device's current time zone ID, so any toggle refreshes
				// the stored zone; the time rows are shown only while no-disturb is on.
				if(isChecked){
					splitSwitch.setNoDisturb(1);
					splitSwitch.setNoDisturbTimeZone(Calendar.getInstance().getTimeZone().getID());
					startTimeLayout.setVisibility(View.VISIBLE);
					endTimeLayout.setVisibility(View.VISIBLE);
				}else{
					splitSwitch.setNoDisturb(0);
					splitSwitch.setNoDisturbTimeZone(Calendar.getInstance().getTimeZone().getID());
					startTimeLayout.setVisibility(View.GONE);
					endTimeLayout.setVisibility(View.GONE);
				}
			}
		});
		Logger.log(Log.DEBUG, "do====spiltSwitch.getNoDisturb:" + splitSwitch.getSelectedIndex());
		// The listener is attached by now. If this call changes the checked state, the listener
		// fires and adds "disturbtype", which onCreate clears afterwards. It also overwrites the
		// texts set above with the stored values when they are not empty.
		if(splitSwitch.getSelectedIndex()>=1){
			noDisturbSwitch.setChecked(true);
			startTimeLayout.setVisibility(View.VISIBLE);
			endTimeLayout.setVisibility(View.VISIBLE);
			if(splitSwitch.getDescription().length()>0){
				startTimeText.setText(splitSwitch.getDescription());
			}
			if(splitSwitch.getName().length()>0){
				endTimeText.setText(splitSwitch.getName());
			}
		}else{
			noDisturbSwitch.setChecked(false);
			startTimeLayout.setVisibility(View.GONE);
			endTimeLayout.setVisibility(View.GONE);
		}
		
	}
	
	private TimePickerDialog.OnTimeSetListener startTimeListener
	= new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Zero-pads hour and minute to "HH:mm", e.g. 9 and 5 give "09:05" and 23 and 45 give
			// "23:45", the shape the click handlers parse.
			String time ="";
			if(hourOfDay < 10) time =time+ "0"+hourOfDay+":";
			else time =time+ ""+hourOfDay+":";
			if(minute < 10) time =time+ "0"+minute;
			else time =time+ ""+minute;
			if (prefs == null) {
				prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Activity.MODE_PRIVATE);
			}
			// A start equal to the shown end time is refused with a toast; splitSwitch, the text
			// and changedKeys stay unchanged. With the end at "06:00", picking 6:00 gives "06:00"
			// and is rejected.
			if(endTimeText.getText().equals(time)){
				ToastUtil.show(context.getResources().getString(R.string.start_time_reset));
			}else{
			splitSwitch.setNoDisturbStartTime(time);
			startTimeText.setText(time);
			// Uses add without the toggle check, so each accepted pick appends another "startTime"
			// entry.
			changedKeys.add("startTime");
			}
		}
	}; 
	
	
	private TimePickerDialog.OnTimeSetListener endTimeListener
	= new TimePickerDialog.OnTimeSetListener() {
		
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			String time ="";
			if(hourOfDay < 10) time =time+ "0"+hourOfDay+":";
			else time =time+ ""+hourOfDay+":";
			if(minute < 10) time =time+ "0"+minute;
			else time =time+ ""+minute;
			if (prefs == null) {
				prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Activity.MODE_PRIVATE);
			}
			// The same rule from the other side: an end equal to the shown start is refused and
			// nothing is recorded.
			if(startTimeText.getText().equals(time)){
				ToastUtil.show(context.getResources().getString(R.string.end_time_reset));
			}else{
			splitSwitch.setNoDisturbEndTime(time);
			endTimeText.setText(time);
			changedKeys.add("endTime");
			}
		}
	}; 
	
	
	
	
	
	/**
	 * Names of settings whose current value differs from the loaded state; onPause hands it to
	 * saveSliptSwitch together with splitSwitch.
	 */
	List<String> changedKeys=new ArrayList<String>();
	private void setSwitchListeners() {
		addFriendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same toggle bookkeeping as no-disturb: an even number of flips cancels out.
				// Checked stores 1 and unchecked stores -1, while initSwitchStates treats only 1
				// as on.
				if(changedKeys.contains("isvalidate")){
					changedKeys.remove("isvalidate");
				}else{
					changedKeys.add("isvalidate");
				}
				if (isChecked) {
					splitSwitch.setAddFriendValidate(1);
					
				}
				else {
					splitSwitch.setAddFriendValidate(-1);
					
				}
			}
		});
		findByPhoneSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same toggle-and-store pattern, under "isphone", with 1 for on and -1 for off.
				if(changedKeys.contains("isphone")){
					changedKeys.remove("isphone");
				}else{
					changedKeys.add("isphone");
				}
				if (isChecked) {
					
					splitSwitch.setFindByPhone(1);
				}
				else {
					
					splitSwitch.setFindByPhone(-1);
				}
			}
		});
		findByInternetMailSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same pattern, under "isinternetmail".
				if(changedKeys.contains("isinternetmail")){
					changedKeys.remove("isinternetmail");
				}else{
					changedKeys.add("isinternetmail");
				}
				if (isChecked) {
					splitSwitch.setFindByInternetMail(1);
				}
				else {
					splitSwitch.setFindByInternetMail(-1);
				}
			}
		});
		findBySupNotesSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same pattern, under "issupernotes"; it still records changes when the supnotes
				// row is hidden.
				if(changedKeys.contains("issupernotes")){
					changedKeys.remove("issupernotes");
				}else{
					changedKeys.add("issupernotes");
				}
				if (isChecked){
					splitSwitch.setFindBySuperNotes(1);
				}
				else {
					splitSwitch.setFindBySuperNotes(-1);
				}
			}
		});
		findBySelranoIdSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same pattern, under "iscivetno", stored through setFindBySelranoNo.
				if(changedKeys.contains("iscivetno")){
					changedKeys.remove("iscivetno");
				}else{
					changedKeys.add("iscivetno");
				}
				if(isChecked){
					splitSwitch.setFindBySelranoNo(1);
				}
				else {
					splitSwitch.setFindBySelranoNo(-1);
				}
			}
		});
		allowStrangerSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Same pattern, under "isunfamiliar", stored through setAllowUnfamiliar.
				if(changedKeys.contains("isunfamiliar")){
					changedKeys.remove("isunfamiliar");
				}else{
					changedKeys.add("isunfamiliar");
				}
				if(isChecked){
					splitSwitch.setAllowUnfamiliar(1);
				}
				else {
					splitSwitch.setAllowUnfamiliar(-1);
				}
			}
		});
	}
		
		
	

	/**
	 * This sets each switch from its stored field: left is add-friend, right is phone, top is
	 * mail, bottom is supnotes, margin is selranoId, and gravity is allow-stranger. It must run
	 * before setSwitchListeners, otherwise every setChecked call here would record a change.
	 */
	private void initSwitchStates() {
		// Any value other than 1, including -1 or 0, leaves the switch unchecked.
		if(splitSwitch.getLeft()==1){
			addFriendSwitch.setChecked(true);
		}else{
			addFriendSwitch.setChecked(false);
		}
		if(splitSwitch.getRight()==1){
			findByPhoneSwitch.setChecked(true);
		}else{
			findByPhoneSwitch.setChecked(false);
		}
		if(splitSwitch.getTop()==1){
			findByInternetMailSwitch.setChecked(true);
		}else{
			findByInternetMailSwitch.setChecked(false);
		}
		if(splitSwitch.getBottom()==1){
			findBySupNotesSwitch.setChecked(true);
		}else{
			findBySupNotesSwitch.setChecked(false);
		}
		if(splitSwitch.getMargin()==1){
			findBySelranoIdSwitch.setChecked(true);
		}else{
			findBySelranoIdSwitch.setChecked(false);
		}
		if(splitSwitch.getGravity()==1){
			allowStrangerSwitch.setChecked(true);
		}else{
			allowStrangerSwitch.setChecked(false);
		}
	}
	/**
	 * Shared click listener that acts only on the contacts_blacklist view; a click from any other
	 * view only runs the tracer calls.
	 */
	private View.OnClickListener	mListener	= new View.OnClickListener() {
																					@Override
																					public void onClick(View v) {
																						ClickTracer.onClickEnter(v);
																						try {
																							if (v.getId() == R.id.contacts_blacklist) {
																								Intent contactsBlackIntent = new Intent();
																								contactsBlackIntent.setClass(context, ContactsBlackActivity.class);
																								SettingsSecretActivity.this.startActivity(contactsBlackIntent);
																							}
																						} finally {
																							ClickTracer.onClickExit();
																						}
																					}
																				};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mysettings_secret);
		// setNavigationBarColor exists from API 21, so older devices skip the call and keep the
		// default bar color.
		if (Build.VERSION.SDK_INT >= 21) {
			getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
		}
		initTopBar(getResources().getString(R.string.privacy_settings));
		init();
		// Empties any "disturbtype" entry that init's final setChecked may have added through the
		// already attached listener.
		changedKeys.clear();//初始化
		// Runs before setSwitchListeners so these setChecked calls reach no listener and record
		// nothing.
		initSwitchStates();
		setSwitchListeners();

	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
		
	@Override
	public void onPause() {
		super.onPause();
		Logger.log(Log.DEBUG, "hm0920   SettingsSecretActivity   onPause  start");
		// Called on every pause, even when changedKeys is empty; the list and object passed are
		// the ones onResume later replaces.
		saveSliptSwitch(splitSwitch,changedKeys);
		if (prefs == null) {
			prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Activity.MODE_PRIVATE);
		}
		// apply updates the in-memory preferences at once and writes to disk in the background;
		// these four keys mirror the no-disturb flag, start, end and time zone from splitSwitch.
		prefs.edit()
		.putInt("no_disturb", splitSwitch.getSelectedIndex())
		.putString("no_disturb_start_time", splitSwitch.getDescription())
		.putString("no_disturb_end_time", splitSwitch.getName())
		.putString("no_disturb_time_zone", splitSwitch.getTimeZone())
		.apply();
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The listeners read the splitSwitch field when they fire, so later edits go to this
		// reloaded object. changedKeys starts anew here, since the reloaded object holds the saved
		// state; the list onPause handed to the upload is left as it was.
		splitSwitch = getSliptSwitch();
		changedKeys = new ArrayList<String>();
	}
}
