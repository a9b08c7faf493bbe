package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;
import java.util.List;

import app.store.ContacterManager;
import util.StringUtil;

/**
 * Shows who may see one of the user's own friend-circle posts, started from the post's group icon
 * with "select" = "group", "grouptype" (1: only the listed friends see it, 0: the listed friends
 * do not), "groupinfo" (the friends' jids, comma separated, as the post stores them) and
 * "mentioninfo" (the jids the post mentions, comma separated).
 */
public class FriendVisibleActivity extends BaseActivity {

	private ListView friendList;
	private TextView rangeText;
	private TextView mentionText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_visible);
		initTopBar(getResources().getString(R.string.visual_range));
		rangeText = (TextView) findViewById(R.id.visible_range_text);
		mentionText = (TextView) findViewById(R.id.visible_mention_text);
		friendList = (ListView) findViewById(R.id.visible_friend_list);

		int groupType = getIntent().getIntExtra("grouptype", 1);
		rangeText.setText(getResources().getString(groupType == 0 ? R.string.exclude : R.string.visible_to));
		friendList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1,
				displayNames(getIntent().getStringExtra("groupinfo"))));

		List<String> mentions = displayNames(getIntent().getStringExtra("mentioninfo"));
		if (mentions.isEmpty()) {
			mentionText.setVisibility(View.GONE);
		} else {
			mentionText.setVisibility(View.VISIBLE);
			mentionText.setText(getResources().getString(R.string.remind_who_see) + " "
					+ android.text.TextUtils.join(", ", mentions));
		}
	}

	/** The roster name of each jid in the comma separated list, or its user part when unknown. */
	private List<String> displayNames(String jids) {
		List<String> names = new ArrayList<String>();
		if (StringUtil.isEmpty(jids)) {
			return names;
		}
		ContacterManager contacts = ContacterManager.getInstance(context);
		for (String jid : jids.split(",")) {
			jid = jid.trim();
			if (jid.length() == 0) {
				continue;
			}
			User user = contacts.getUser(jid);
			String name = user != null ? user.getName() : null;
			names.add(StringUtil.isEmpty(name) ? StringUtil.getUserPart(jid) : name);
		}
		return names;
	}
}
