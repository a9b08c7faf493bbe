package com.raltarel.civetphone.app.ui;

import java.util.ArrayList;
import java.util.List;

import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import app.model2.MessageItem2;
import app.store.SayHiManager;

/**
 * The greetings that people nearby sent to this account: each sender's latest greeting from the
 * say-hi store. {@link #type} records what the friend screen last did with a greeting.
 */
public class NearSayHIActivity extends BaseActivity {
	public static int type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.near_say_hi);
		initTopBar(getString(R.string.near_say_hi_title));
		List<String> rows = new ArrayList<String>();
		for (MessageItem2 item : SayHiManager.getInstance(context).getRecentSayHis(getLoginConfig().getUserJid())) {
			// from_nickname is read into body and msg_content into summary
			rows.add(item.getBody() + ": " + item.getSummary());
		}
		ListView list = (ListView) findViewById(R.id.near_say_hi_list);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, rows));
	}
}
