package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import app.store.GroupInfoDao;
import trace.ClickTracer;

/**
 * The friend groups that a friend-circle post can be limited to (started from the privacy
 * settings). Each row is a group with its member count; a row opens FriendsCircleGroupDetailActivity
 * with "groupname", the add button opens it for a new group ("addgroup"). That screen answers with
 * NEW_GROUP_RESULT_CODE, SIZE_GROUP_RESULT_CODE or DEL_GROUP_RESULT_CODE, after which the list is
 * read again from GroupInfoDao.
 */
public class FriendsCircleDivideGroupActivity extends BaseActivity {

	private static final int GROUP_DETAIL_REQUEST_CODE = 31;

	private ListView groupList;
	private final List<String> groupNames = new ArrayList<String>();
	private ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.friend_divide_group);
		initTopBar(getResources().getString(R.string.divide_group));
		groupList = (ListView) findViewById(R.id.divide_group_list);
		adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
		groupList.setAdapter(adapter);
		groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(FriendsCircleDivideGroupActivity.this, FriendsCircleGroupDetailActivity.class);
				intent.putExtra("groupname", groupNames.get(position));
				startActivityForResult(intent, GROUP_DETAIL_REQUEST_CODE);
			}
		});
		findViewById(R.id.divide_group_add).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
					// "addgroup" is the name the group screen takes for a new group
					startActivityForResult(new Intent(FriendsCircleDivideGroupActivity.this,
							FriendsCircleGroupDetailActivity.class).putExtra("groupname", "addgroup"), GROUP_DETAIL_REQUEST_CODE);
				} finally {
					ClickTracer.end();
				}
			}
		});
		loadGroups();
	}

	/** Reads the groups and their member counts, shown as "name (count)". */
	private void loadGroups() {
		GroupInfoDao dao = GroupInfoDao.getInstance(context);
		groupNames.clear();
		List<String> names = dao.getGroupNames();
		if (names != null) {
			groupNames.addAll(names);
		}
		List<String> rows = new ArrayList<String>();
		for (String name : groupNames) {
			rows.add(name + "(" + dao.getGroupsByName(name).size() + ")");
		}
		adapter.clear();
		adapter.addAll(rows);
		adapter.notifyDataSetChanged();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == GROUP_DETAIL_REQUEST_CODE && (resultCode == NEW_GROUP_RESULT_CODE
				|| resultCode == SIZE_GROUP_RESULT_CODE || resultCode == DEL_GROUP_RESULT_CODE)) {
			loadGroups();
		}
	}
}
