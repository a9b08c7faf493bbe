/*
 * Shows the messages of one chat room that match a search keyword, and opens the chat at a tapped
 * result. onCreate reads the room id, match count, keyword, title and hidden flag from the
 * launching Intent, then init builds the list and starts loader 0. The loader asks onQurey for the
 * rows, and onLoadFinished hands them to the adapter. onResume closes the screen when it shows a
 * hidden conversation while the app is in hidden mode.
 */
package com.raltarel.civetphone.app.ui;

import android.app.LoaderManager;
import android.content.Intent;
import android.content.Loader;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.adapter2.ChatRecordAdapter;
import app.loader.ListLoader;
import app.model2.SearchBean;
import app.store.ChatSearchManager;
import trace.ClickTracer;

import java.util.ArrayList;

public class ChatItemDetailsActivity extends BaseActivity implements LoaderManager.LoaderCallbacks<ArrayList<SearchBean>>,
		ListLoader.QueryProvider<SearchBean> {
	public ListView listView;
	public ChatRecordAdapter adapter;
	public TextView titleView;
	//是否是隐私会话记录，0：否，1：是。
	public int hidden=0;

	public String roomId;
	public int msgCount;
	public String keyWord;
	public String chatTitle;
	
	public void init() {
		titleView = (TextView) findViewById(R.id.title);
		titleView.setText(getString(R.string.search_record_count, msgCount, keyWord));
		listView = (ListView) findViewById(R.id.listview);
		adapter = new ChatRecordAdapter(getApplicationContext());
		listView.setAdapter(adapter);
		adapter.setItemClickListener(clicklistener);
		// Uses loader id 0 with no arguments, and onCreateLoader ignores both. initLoader reuses
		// an existing loader with that id, so a recreated screen gets its rows without querying
		// again.
		getLoaderManager().initLoader(0, null, this);

	}

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_chat_item_details);
		getWindow().setBackgroundDrawable(null);
		// Must run before initTopBar and init, because they read chatTitle, msgCount and keyWord.
		parserIntent();
		initTopBar(chatTitle);
		init();
	}

	@Override
	public Loader<ArrayList<SearchBean>> onCreateLoader(int id, Bundle bundle) {
		return new ListLoader<SearchBean>(this, this);
	}

	
	@Override
	public void onLoaderReset(Loader<ArrayList<SearchBean>> loader) {
		adapter.setRecords(null);
	}

	@Override
	public ArrayList<SearchBean> onQurey() {
		ChatSearchManager chatSM = ChatSearchManager.getInstance(getApplicationContext());
		// keyWord is lowercased here with no null check, so the "keyWord" extra must be present.
		return chatSM.searchRoomMessages(keyWord.toLowerCase(), roomId);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		if (hidden==1&&AppContext.isHidden()) {
			finish();
		}
	}
	
	@Override
	public void parserIntent() {
		super.parserIntent();
		Intent intent = getIntent();
		roomId = intent.getStringExtra("roomId");
		// A missing extra gives -1, and that number is then shown in the title text.
		msgCount = intent.getIntExtra("msg_count", -1);
		keyWord = intent.getStringExtra("keyWord");
		chatTitle = intent.getStringExtra("chat_title");
		hidden=intent.getIntExtra("key_hidden", 0);
	}

	@Override
	public void onLoadFinished(Loader<ArrayList<SearchBean>> loader, ArrayList<SearchBean> data) {
		adapter.setRecords(data);
	}
	public View.OnClickListener clicklistener =  new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
			// Each row's tv_content view carries its SearchBean as a tag. Its id and search id
			// tell ChatActivity which conversation to open and which matched message to show.
			SearchBean s = (SearchBean) v.findViewById(R.id.tv_content).getTag();
			Intent intent = new Intent(context, ChatActivity.class);
			intent.putExtra("to", s.getId());
			intent.putExtra("search_id", s.getSearchId());
			intent.putExtra("fromActivity","SearchMessageActivity");
			startActivity(intent);
			} finally {
				ClickTracer.end();
			}
		}
	};

}
