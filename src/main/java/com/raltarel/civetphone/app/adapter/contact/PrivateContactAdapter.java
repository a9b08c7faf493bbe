package com.raltarel.civetphone.app.adapter.contact;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.ContactBaseActivity;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageUtils;

/**
 * The contact pickers' friend list: one group per index letter (ContactBean2), its users as
 * children with avatar and name. Given the users already in the room, each row also shows its
 * check box: checked when the user is among the picker's selected names, greyed when the user
 * was in the room before.
 */
public class PrivateContactAdapter extends BaseExpandableListAdapter {

    protected final Context context;
    protected final LayoutInflater inflater;
    protected final List<ContactBean2> groups;
    protected final List initialUsers;
    protected final boolean showChecks;

    public PrivateContactAdapter(Context context, List groups) {
        this(context, groups, null, false);
    }

    public PrivateContactAdapter(Context context, List groups, List initialUsers) {
        this(context, groups, initialUsers, true);
    }

    private PrivateContactAdapter(Context context, List groups, List initialUsers, boolean showChecks) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups != null ? groups : new ArrayList<ContactBean2>();
        this.initialUsers = initialUsers != null ? initialUsers : new ArrayList();
        this.showChecks = showChecks;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        List users = groups.get(groupPosition).getUsers();
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getUsers().get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(context);
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            header.setPadding(2 * pad, pad / 2, pad, pad / 2);
            header.setBackgroundResource(R.color.selrano_assisted_color_main_page_bg);
        }
        header.setText(groups.get(groupPosition).getWord());
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_item_contact, parent, false);
        }
        User user = (User) getChild(groupPosition, childPosition);
        convertView.findViewById(R.id.tv_groupname).setVisibility(View.GONE);
        convertView.findViewById(R.id.tv_content).setVisibility(View.GONE);
        ((TextView) convertView.findViewById(R.id.tv_title)).setText(user.getName());
        RoundRectImageView head = (RoundRectImageView) convertView.findViewById(R.id.iv_head);
        ImageUtils.loadAvatarOrDefault(context, user.getJid(), user.getAvatar(), head, R.drawable.pin_person_nophoto_74);
        CheckBox checkBox = (CheckBox) convertView.findViewById(R.id.item_cb);
        // The row's click goes to the list's child click listener.
        checkBox.setClickable(false);
        checkBox.setFocusable(false);
        if (showChecks) {
            checkBox.setVisibility(View.VISIBLE);
            boolean initial = initialUsers.contains(user.getJid());
            checkBox.setEnabled(!initial);
            checkBox.setChecked(initial || ContactBaseActivity.selectedNames.contains(user.getJid()));
        } else {
            checkBox.setVisibility(View.GONE);
        }
        convertView.setTag(user);
        return convertView;
    }
}
