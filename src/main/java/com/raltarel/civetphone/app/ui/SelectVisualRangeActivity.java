package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import app.store.GroupInfoDao;

/**
 * Picks who sees a friend-circle post. The result (code 102, extra "visualRange") is the label the
 * post screen reads: public, my friends, private, or the chosen friend groups joined by commas,
 * led by the exclude word and a space when the groups are the ones left out. The "visualRange"
 * extra it is started with is the current label and is shown checked.
 */
public class SelectVisualRangeActivity extends BaseActivity {

    public static final int RESULT_RANGE = 102;

    public ListView rangeList;
    public CheckBox excludeCheck;
    public Button confirmButton;
    public final List<String> rows = new ArrayList<String>();
    /** Rows before this index are the fixed ranges; the friend groups follow. */
    public int firstGroupRow;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_visual_range);
        initTopBar(getResources().getString(R.string.visual_range));
        rows.add(getResources().getString(R.string.public_range));
        rows.add(getResources().getString(R.string.my_friend));
        rows.add(getResources().getString(R.string.private_range));
        firstGroupRow = rows.size();
        List<String> groups = GroupInfoDao.getInstance(context).getGroupNames();
        if (groups != null) {
            rows.addAll(groups);
        }
        rangeList = (ListView) findViewById(R.id.visual_range_list);
        excludeCheck = (CheckBox) findViewById(R.id.visual_range_exclude);
        confirmButton = (Button) findViewById(R.id.visual_range_confirm);
        rangeList.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
        rangeList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, rows));
        rangeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // A fixed range is the whole answer; groups are collected until confirm.
                if (position < firstGroupRow) {
                    finishWith(rows.get(position));
                }
            }
        });
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWith(checkedGroups());
            }
        });
        showCurrent(getIntent().getStringExtra("visualRange"));
    }

    /** Checks the rows of the label the post screen shows now. */
    public final void showCurrent(String label) {
        if (label == null || label.isEmpty()) {
            return;
        }
        int fixed = rows.indexOf(label);
        if (fixed >= 0 && fixed < firstGroupRow) {
            rangeList.setItemChecked(fixed, true);
            return;
        }
        String exclude = getResources().getString(R.string.exclude) + " ";
        if (label.startsWith(exclude)) {
            excludeCheck.setChecked(true);
            label = label.substring(exclude.length());
        }
        for (String group : Arrays.asList(label.split(","))) {
            int row = rows.indexOf(group);
            if (row >= firstGroupRow) {
                rangeList.setItemChecked(row, true);
            }
        }
    }

    /** The checked groups joined by commas, or "" when none is checked. */
    public final String checkedGroups() {
        StringBuilder label = new StringBuilder();
        for (int i = firstGroupRow; i < rows.size(); i++) {
            if (rangeList.isItemChecked(i)) {
                label.append(label.length() == 0 ? "" : ",").append(rows.get(i));
            }
        }
        if (label.length() > 0 && excludeCheck.isChecked()) {
            label.insert(0, getResources().getString(R.string.exclude) + " ");
        }
        return label.toString();
    }

    public final void finishWith(String label) {
        Intent data = new Intent();
        data.putExtra("visualRange", label);
        setResult(RESULT_RANGE, data);
        finish();
    }
}
