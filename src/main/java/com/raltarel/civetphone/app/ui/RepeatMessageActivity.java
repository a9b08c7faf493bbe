/*
 * Lists the current user's chats so one can be picked as a destination, and returns the choice to
 * the caller with result code 200. Tapping a row returns that chat's id as a one-item "confID"
 * list and as "roomId". The menu button opens ContactsSelectActivity instead; a 200 reply carrying
 * "members" is passed back with the whole list as "confID" and its first entry as "roomId".
 * onResume reloads the chats from ChatDao into the adapter built in onCreate, and onDestroy
 * releases the DynamicDataManager made there.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.MessageListAdapter;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.data.dao.ChatDao;
import logging.Logger;
import com.raltarel.civetphone.model.bean.ChatMessage;
import com.raltarel.civetphone.util.DynamicDataManager;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class RepeatMessageActivity extends BaseActivity{
	/**
	 * Set to this in onCreate; onResume reads it for ChatDao, and onCreate runs first, so it is
	 * set by then.
	 */
	Context context = null;

	private ImageButton menuButton;

	private ListView chatListView = null;
	MessageListAdapter adapter = null;
	private View rootView;
	DynamicDataManager notifier;
	String pendingId;
	/**
	 * The adapter starts on this empty list, and onResume replaces its contents with each fresh
	 * query.
	 */
	private List<ChatMessage> messages = new ArrayList<ChatMessage>();

	/**
	 * Field initializers run at construction, before onCreate, so these listeners exist when
	 * onCreate binds them. That includes menuClickListener, which is declared below onCreate.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

	View.OnClickListener moreClickListener = new MoreClickListener(this);

	@Override
	public void onResume() {
		super.onResume();

		ChatDao chatDao = ChatDao.getInstance(context);

		// Querying again on each resume shows current chats after returning from the picker or
		// another screen.
		List<ChatMessage> tmpMessages = chatDao.getChatMessages(AppContext.getCurrentUserId());
		adapter.setMessages(tmpMessages);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.repeat_message);
		this.context = this;

		initTopBar(getResources().getString(R.string.chatlist_title));
		chatListView = (ListView) findViewById(R.id.chat_expand_list);
		menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
		menuButton.setImageResource(R.drawable.title_add);
		menuButton.setVisibility(View.VISIBLE);

		// The adapter must exist before onResume calls setMessages, and onCreate's order
		// guarantees that.
		adapter = new MessageListAdapter(context, messages);
		chatListView.setAdapter(adapter);


		chatListView.setOnItemClickListener(itemClickListener);

		menuButton.setOnClickListener(menuClickListener);

		// Created here and released in onDestroy, so onDestroy depends on onCreate having run.
		notifier = new DynamicDataManager(context);
	}

	//ActionBar的监听器：菜单按钮
	private View.OnClickListener menuClickListener = new MenuClickListener(this);

	View.OnClickListener backClickListener = new BackClickListener(this);


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Only result code 200 carries a selection; any other code, including a cancel, leaves
		// this screen open.
		if(resultCode == 200){
			if(data != null){
				Logger.log(Log.DEBUG, "System.out", new Object[]{"tov===================RepeatMessageActivity======message.what=="});
				ArrayList<String> selects = data.getStringArrayListExtra("members");
				// Expects at least one member; an empty or absent list makes this line throw.
				String roomId = selects.get(0);

				Intent intent = new Intent();
				intent.putExtra("confID", selects);
				intent.putExtra("roomId", roomId);
				// The picker's choice is forwarded up the chain, then this screen closes.
				setResult(200, intent);

				finish();
			}
		}
	}

	@Override
	public void onDestroy(){
		super.onDestroy();
		rootView = null;
		messages.clear();
		adapter = null;

		notifier.release();
		notifier = null;
	}

	@Override
	public void onPause(){
		super.onPause();
	}


	/** A chat row hands that chat back to the caller with 200, as a chosen contact comes back. */
	static class ItemClickListener implements AdapterView.OnItemClickListener {
		private final RepeatMessageActivity activity;

		ItemClickListener(RepeatMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ChatMessage chat = (ChatMessage) parent.getItemAtPosition(position);
			ArrayList<String> selects = new ArrayList<String>();
			// The same chat id fills both extras, matching the shape onActivityResult returns.
			selects.add(chat.getId());
			Intent intent = new Intent();
			intent.putExtra("confID", selects);
			intent.putExtra("roomId", chat.getId());
			activity.setResult(200, intent);
			activity.finish();
		}
	}

	/**
	 * The menu button chooses contacts instead: ContactsSelectActivity in forward mode (3) with
	 * multi-select hands the chosen list back with 200 as "members".
	 */
	static class MenuClickListener implements View.OnClickListener {
		private final RepeatMessageActivity activity;

		MenuClickListener(RepeatMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent intent = new Intent(activity, ContactsSelectActivity.class);
			intent.putExtra("mode", ContactsSelectActivity.MODE_FORWARD);
			intent.putExtra(ContactsSelectActivity.CANMULTISELECT, true);
			// onActivityResult tests only the result code, not this request code.
			activity.startActivityForResult(intent, 200);
		}
	}

	/** More (nothing binds it here) opens the same contact picker as the menu button. */
	static class MoreClickListener extends MenuClickListener {
		MoreClickListener(RepeatMessageActivity activity) {
			super(activity);
		}
	}

	/** Back closes the screen. */
	static class BackClickListener implements View.OnClickListener {
		private final RepeatMessageActivity activity;

		BackClickListener(RepeatMessageActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}
}
