package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.data.dao.LabelDao;

import java.util.ArrayList;
import java.util.List;

/**
 * The user's contact tags. A tap opens the tag's members (LabelMemberFragmentActivity with the tag
 * name in "groupname"); the list is read again on every resume.
 */
public class TagGroupActivity extends BaseActivity {

    public ListView tagList;
    public TextView emptyText;
    public final List<String> tagNames = new ArrayList<String>();
    public ArrayAdapter<String> tagAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tag_group);
        initTopBar(getResources().getString(R.string.tag_title));
        tagList = (ListView) findViewById(R.id.tag_group_list);
        emptyText = (TextView) findViewById(R.id.tag_group_empty);
        tagAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, tagNames);
        tagList.setAdapter(tagAdapter);
        tagList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TagGroupActivity.this, LabelMemberFragmentActivity.class);
                intent.putExtra("groupname", tagNames.get(position));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        tagNames.clear();
        List<String> names = LabelDao.getInstance(context).getLabelNames();
        if (names != null) {
            tagNames.addAll(names);
        }
        tagAdapter.notifyDataSetChanged();
        emptyText.setVisibility(tagNames.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
