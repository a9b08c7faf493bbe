/*
 * Lets the user type a phone number and lists local contacts whose number contains the typed text,
 * then returns either the typed text or a tapped contact to the caller through setResult before
 * finishing. Contacts come first from the list cached by RecommendManager. If that list is null or
 * empty, loadAllContacts scans the contacts provider on a worker thread and posts the result to
 * handler, which stores it in allContacts and reruns the filter. textWatcher refilters on every
 * edit and can start that load once per onCreate. Permission request code 50 links the
 * READ_CONTACTS checks to onRequestPermissionsResult.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.text.method.NumberKeyListener;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.list.ContactMatchListAdapter;
import com.raltarel.civetphone.view.widget.SearchEditText;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ContactDetail;
import app.store.RecommendManager;
import trace.ClickTracer;
import util.PermissionUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 手动输入号码页面，支持按号码匹配本地通讯录联系人
 * 
 */
public class ManualDialActivity extends BaseActivity {
	/** 要返回给外部调用方的结果码 **/
	public static final int RESULT_CODE_MANUAL_INPUT = 0;
	/** 要返回给外部调用方的关键字 **/
	public static final String RESULT_DATA_NAME_INPUT = "input_number";
	/**
	 * Result code sent when a matched contact is tapped; the extras then carry that contact's
	 * phone number and nickname.
	 */
	public static final int RESULT_CODE_CLICK_ITEM = 1;
	public static final String RESULT_DATA_NAME_CLICK_ITEM = "clicked_data";

	/**
	 * Set to the activity itself in onCreate and used for resources and RecommendManager lookups.
	 */
	public Context				hostContext;
	public SearchEditText		searchEditText;
	public ImageView			addPhoneButton;
	/**
	 * Null until contacts are loaded. textWatcher uses null versus non-null to decide whether
	 * typing should start a load.
	 */
	public List<ContactDetail>	allContacts;
	/**
	 * This same list instance is handed to contactAdapter, so it is cleared and refilled in place
	 * and never reassigned; a new list would leave the adapter showing the old one.
	 */
	public List<ContactDetail>	matchedContacts = new ArrayList<ContactDetail>();
	public ContactMatchListAdapter	contactAdapter;
	/**
	 * Cleared by the first edit that finds allContacts null, so typing starts a load at most once
	 * after onCreate.
	 */
	public boolean				isFirstClick	= true;						// 联系人权限首次打开

	public void closeInput(){
		
	}
	

	/** 加载进度等待提示框 **/
	public DialogHelper	progressDialog;

	/**
	 * Does nothing if no dialog has been created.
	 */
	public void dismissProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/** 显示不可取消的进度等待提示框 **/
	public final void showProgressDialog(String message) {
		// Created lazily here, although onCreate already builds one.
		if (progressDialog == null) {
			progressDialog = new DialogHelper(this);
		}
		progressDialog.showProgressDialogWithKey("", message, null, false);
	}

	/** 初始化视图 **/
	public final void initView() {
		initTopBar(hostContext.getResources().getString(R.string.con_call_contact));
		searchEditText = (SearchEditText) findViewById(R.id.etdata);
		searchEditText.setFocusable(true);
		searchEditText.setFocusableInTouchMode(true);
		searchEditText.requestFocus();
		searchEditText.requestFocusFromTouch();// 获取焦点
		addPhoneButton = (ImageView) findViewById(R.id.addphone_btn);
		searchEditText.addTextChangedListener(textWatcher);
		// Only digits, '+', ',' and '#' reach the field; other keys are dropped. TYPE_CLASS_PHONE
		// requests a phone keypad.
		searchEditText.setKeyListener(new NumberKeyListener() {
			@Override
			public char[] getAcceptedChars() {
				char[] numberChars = { '1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',', '#' };
				return numberChars;
			}

			public int getInputType() {
				return android.text.InputType.TYPE_CLASS_PHONE;
			}
		});
		SpannableString ss = new SpannableString(getResources().getString(R.string.enter_phone));
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(14, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		addPhoneButton.setOnClickListener(addPhoneClickListener);
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_search_result);
		recyclerView.setLayoutManager(new LinearLayoutManager(this));
		// The adapter renders matchedContacts directly, which is why later updates only mutate
		// that list and call notifyDataSetChanged.
		contactAdapter = new ContactMatchListAdapter(this, matchedContacts);
		contactAdapter.setItemClickListener(itemClickListener);
		recyclerView.setAdapter(contactAdapter);
	}

	/**
	 * 按输入的号码筛选联系人
	 */
	public final List<ContactDetail> filterContacts(String inputNumber) {
		// Builds a new list on each call. Example: input "0011" matches a named contact with
		// number "13800001111", because the test is a substring test rather than a prefix test.
		// The result is empty when there are no contacts or the input is empty.
		List<ContactDetail> list = new ArrayList<ContactDetail>();
		if (allContacts != null && allContacts.size() > 0) {
			Logger.log(Log.DEBUG, "do====ManualDialActivity.getMatchContactData.allPhoneUsers.size > 0 ");
			for (int ii = 0; ii < allContacts.size(); ii++) {
				String number = allContacts.get(ii).getPhoneNumber();
				String name = allContacts.get(ii).getNickname();
				// Empty or null input matches nothing, so clearing the field empties the result
				// list.
				if (inputNumber == null || "".equals(inputNumber)) {
					continue;
				}
				if (!number.contains(inputNumber)) {
					continue;
				}
				// Contacts with an empty nickname are never offered, even when their number
				// matches.
				if (!"".equals(name)) {
					list.add(allContacts.get(ii));
				}
			}
		} else {
			Logger.log(Log.DEBUG, "do====ManualDialActivity.getMatchContactData.allPhoneUsers.size =0 or is null ");
		}
		return list;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_manual_dial);
		hostContext = this;
		progressDialog = new DialogHelper(this);
		isFirstClick = true;
		initView();

		// When the check reports READ_CONTACTS as held, contacts load now. Otherwise the grant
		// arrives later in onRequestPermissionsResult under the same code 50.
		if (PermissionUtil.checkPermission(this, Manifest.permission.READ_CONTACTS, 50)) {// 打开通讯录
			initAllContacts();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// A grant loads contacts. A denial on API 23 and later shows a dialog explaining the
		// contacts permission.
		if (requestCode == 50) {
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				initAllContacts();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showPermissionDialog(hostContext.getResources().getString(R.string.contacts_permission));
			}
		}
	}

	/** 初始化 */
	public final void initAllContacts() {
		// A null or empty cached list falls back to a full scan of the contacts provider.
		allContacts = RecommendManager.getInstance(hostContext).getPhoneContacts();
		if (allContacts != null && allContacts.size() > 0) {
			Logger.log(Log.DEBUG, "ManualDialActivity.initAllPhoneUser   allPhoneUsers!=null");
			for (ContactDetail p : allContacts) {
				Logger.log(Log.DEBUG, "ManualDialActivity.initAllPhoneUser---phoneName=" + p.getNickname() + ", number=" + p.getPhoneNumber());
			}
		} else {
			Logger.log(Log.DEBUG, "ManualDialActivity.initAllPhoneUser   allPhoneUsers==null && phones is empty!!");
			loadAllContacts();
		}
	}

	/**
	 * 加载所有通讯录数据
	 */
	public final void loadAllContacts() {
		// After this step allContacts is non-null but empty until the worker finishes, so edits
		// made meanwhile filter an empty list instead of starting a second load.
		if (allContacts == null) {
			allContacts = new ArrayList<ContactDetail>();
		} else {
			allContacts.clear();
		}
		// The handler dismisses this dialog when the worker posts its result.
		showProgressDialog(hostContext.getString(R.string.wait_for_moment));
		new Thread(new Runnable() {
			public void run() {
					ContentResolver contentResolver = getContentResolver();
					// Reads every raw contact, then queries that contact's data rows one by one.
					Cursor cursorSource = contentResolver.query(Uri.parse("content://com.android.contacts/raw_contacts"), null, null, null, null);

					List<ContactDetail> contacts = new ArrayList<ContactDetail>();
					if (cursorSource != null) {
						while (cursorSource.moveToNext()) {
							int rawContactsId = cursorSource.getInt(cursorSource.getColumnIndex("_id"));
							// 取得联系人
							Cursor cursor1 = contentResolver.query(Uri.parse("content://com.android.contacts/raw_contacts/" + rawContactsId + "/data"), null, null, null, null);
							if (null == cursor1) {
								continue;
							}
							// Name and number restart for each raw contact so values never carry
							// over between contacts.
							String contactName = "";
							String phoneNum = "";
							while (cursor1.moveToNext()) {
								String mimeType = cursor1.getString(cursor1.getColumnIndex("mimetype"));
								// 得到手机号码
								if (mimeType.equals("vnd.android.cursor.item/phone_v2")) {
									phoneNum = cursor1.getString(cursor1.getColumnIndex("data1"));
									// Spaces are stripped so that "138 0000 1111" becomes
									// "13800001111" and matches typed digits.
									phoneNum = phoneNum.replaceAll(" ", "");
								}
								// 得到联系人名称
								else if (mimeType.equals("vnd.android.cursor.item/name")) {
									contactName = cursor1.getString(cursor1.getColumnIndex("data1"));
								}

								// A row is only turned into an entry once both a name and a number
								// have been seen for this raw contact, and only if it is a phone or name row.
								if ("".equals(contactName) || "".equals(phoneNum)
										|| !(mimeType.equals("vnd.android.cursor.item/phone_v2") || mimeType.equals("vnd.android.cursor.item/name"))) {
									continue;
								}

								// Trace for a raw contact whose rows are name "A", phone "1", then
								// phone "2": the name row is skipped because no number has been
								// seen yet, then entries (A,1) and (A,2) are added. A contact with
								// several numbers therefore appears once per number.
								ContactDetail currentContact = new ContactDetail();
								currentContact.setNickname(contactName);
								currentContact.setPhoneNumber(phoneNum);
								Logger.log(Log.DEBUG, "do====ManualDialActivity.getAllContactData.number = " + phoneNum);
								Logger.log(Log.DEBUG, "do====ManualDialActivity.getAllContactData.name = " + contactName);
								contacts.add(currentContact);
							}
							cursor1.close();
						}
						cursorSource.close();
					}
					// This thread always posts what=1. The result goes through handler so that the
					// list and adapter are updated on the main thread.
					Message obtainMessage = handler.obtainMessage();
					obtainMessage.obj = contacts;
					obtainMessage.what = 1;
					handler.sendMessage(obtainMessage);
			}
		}).start();
	}

	/**
	 * Created during activity construction, so it handles messages on the main looper.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			dismissProgressDialog();
			// 响应结果
			if (msg.what == 1) {
				allContacts = (List<ContactDetail>) msg.obj;
				// Filters with the field's current text, so digits typed during loading are
				// matched once the data arrives.
				matchedContacts.addAll(filterContacts(searchEditText.getText().toString()));
				contactAdapter.notifyDataSetChanged();
			} else {
				// 提示联系人获取失败
				ToastUtil.show(hostContext.getResources().getString(R.string.get_phone_contact_failed));
			}
		}
	};

	public TextWatcher	textWatcher		= new TextWatcher() {
											@Override
											public void beforeTextChanged(CharSequence s, int start, int count, int after) {

											}

											@Override
											public void onTextChanged(CharSequence s, int start, int before, int count) {

											}

											@Override
											public void afterTextChanged(Editable s) {
												// The confirm button is visible only while the field
												// holds text.
												if(s.length() > 0){
													addPhoneButton.setVisibility(View.VISIBLE);
												}else{
													addPhoneButton.setVisibility(View.INVISIBLE);
												}
												Logger.log(Log.DEBUG, "do====ManualDialActivity.textWatcher.afterTextChanged :" + s.toString());
												matchedContacts.clear();
												Logger.log(Log.DEBUG, "do====ManualDialActivity.textWatcher.afterTextChanged isFirstClick:" + isFirstClick);
												// With contacts loaded, it filters them. On the
												// first edit with nothing loaded, it may start a
												// load. On later edits with nothing loaded,
												// filterContacts returns an empty list, so no
												// matches are shown.
												if (allContacts != null){
													matchedContacts.addAll(filterContacts(searchEditText.getText().toString()));
													contactAdapter.notifyDataSetChanged();
												} else if (isFirstClick) {
													isFirstClick = false;
													// If the permission is not yet held, the grant path
													// in onRequestPermissionsResult performs the load
													// through initAllContacts.
													if (PermissionUtil.checkPermission(ManualDialActivity.this, Manifest.permission.READ_CONTACTS, 50)) {
														loadAllContacts();
													}
												}else{
													matchedContacts.addAll(filterContacts(searchEditText.getText().toString()));
													contactAdapter.notifyDataSetChanged();
												}
											}
										};
	public View.OnClickListener addPhoneClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Logger.info("dev info", "dev info ------>ContacterForCallActivity itemClickListener 333------>ITEM");
				// Whitespace-only text is ignored. Otherwise the untrimmed text is returned under
				// RESULT_DATA_NAME_INPUT.
				if (!searchEditText.getText().toString().trim().equals("")) {
					String editData = searchEditText.getText().toString();
					Intent intent = new Intent();
					intent.putExtra(RESULT_DATA_NAME_INPUT, editData);
					setResult(RESULT_CODE_MANUAL_INPUT, intent);
					closeInput();
					finish();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	// 搜索结果/筛选联系人的点击事件
	public ContactMatchListAdapter.ItemClickListener itemClickListener = new ContactMatchListAdapter.ItemClickListener() {
		@Override
		public void onItemClick(int position, ContactDetail data) {
			Intent intent = new Intent();
			Bundle bundle = new Bundle();  
			// Callers read the tapped contact under the keys "data1" and "display_name".
			bundle.putString("data1", data.getPhoneNumber());
			bundle.putString("display_name", data.getNickname());
			intent.putExtras(bundle);
			setResult(RESULT_CODE_CLICK_ITEM, intent);
			closeInput();
			finish();
		}
	};
}
