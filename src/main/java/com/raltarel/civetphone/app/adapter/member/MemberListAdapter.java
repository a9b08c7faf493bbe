package com.raltarel.civetphone.app.adapter.member;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.util.ArrayList;
import java.util.List;

import app.store.ContacterManager;
import app.util.ImageUtils;

/**
 * The broadcast screen's receivers: one row per member jid with avatar and display name, a
 * check box that marks the member to be left out, and a remove button whose tag holds the jid for
 * the screen's remove listener.
 */
public class MemberListAdapter extends BaseAdapter {

    private final Context context;
    private final List<String> members;
    private final View.OnClickListener removeListener;
    private final List<String> selectedMembers = new ArrayList<String>();

    public MemberListAdapter(Context context, ArrayList<String> members, View.OnClickListener removeListener) {
        this.context = context;
        this.members = members != null ? members : new ArrayList<String>();
        this.removeListener = removeListener;
    }

    /** The members whose check box is ticked. */
    public List<String> getSelectedMembers() {
        return selectedMembers;
    }

    @Override
    public int getCount() {
        return members.size();
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final String jid = members.get(position);
        LinearLayout row = (LinearLayout) convertView;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(20, 12, 20, 12);
            float density = context.getResources().getDisplayMetrics().density;
            int size = (int) (40 * density);
            row.addView(new CheckBox(context));
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(size, size));
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setPadding(20, 0, 20, 0);
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            ImageButton remove = new ImageButton(context);
            remove.setImageResource(android.R.drawable.ic_menu_delete);
            row.addView(remove);
        }
        CheckBox check = (CheckBox) row.getChildAt(0);
        check.setOnCheckedChangeListener(null);
        check.setChecked(selectedMembers.contains(jid));
        check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton button, boolean checked) {
                if (checked) {
                    if (!selectedMembers.contains(jid)) selectedMembers.add(jid);
                } else {
                    selectedMembers.remove(jid);
                }
            }
        });
        ImageUtils.loadAvatarOrDefault(context, jid, null, (ImageView) row.getChildAt(1), R.drawable.pin_person_nophoto_74);
        ((TextView) row.getChildAt(2)).setText(ContacterManager.getInstance(context).getDisplayName(jid));
        View remove = row.getChildAt(3);
        remove.setTag(jid);
        remove.setOnClickListener(removeListener);
        return row;
    }
}
