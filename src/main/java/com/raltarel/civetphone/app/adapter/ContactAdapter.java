package com.raltarel.civetphone.app.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.constant.ChatMode;
import com.raltarel.civetphone.model.bean.ContactBean2;
import com.raltarel.civetphone.model.bean.User;

import java.util.ArrayList;
import java.util.List;

import app.util.ImageUtils;

/**
 * The contact picker's pages ("first": the friends by letter, "second": the organisation by
 * department): one group header (ContactBean2/ContactGroup, its name and size) over its users (avatar and
 * name). Every row, and each part of it, carries its User as tag, a header its ContactBean2. A tap
 * on a row goes to the item listener, a long press to the long-click listener, a tap on the
 * avatar to the action listener; in select mode each row shows a check box (ticked for the users
 * given as chosen) whose tap goes to the select listener; a tap on a header goes to the group
 * listener. setFilter keeps only users whose name contains the text.
 */
public class ContactAdapter extends BaseExpandableListAdapter {

    /** Contacts with a friend request under way, by jid; the notify service drops one once it is answered. */
    public static final java.util.Map<String, Object> pendingJids = new java.util.HashMap<String, Object>();

    private final Context context;
    private final List chosenUsers;
    private final String pageType;
    private final ChatMode mode;
    private final View.OnClickListener actionListener;
    private View.OnClickListener selectListener;
    private View.OnClickListener groupListener;
    private View.OnClickListener itemListener;
    private View.OnLongClickListener longClickListener;
    /** When set, the last group ends with a row giving the number of contacts, tapped into this listener. */
    protected View.OnClickListener footerListener;
    private List<ContactBean2> allGroups = new ArrayList<ContactBean2>();
    private List<ContactBean2> groups = new ArrayList<ContactBean2>();
    private String filter = "";

    public ContactAdapter(Context context, List groups, List users, String pageType, ChatMode mode,
                          View.OnClickListener actionListener, View.OnClickListener selectListener,
                          View.OnClickListener groupListener) {
        this.context = context;
        this.chosenUsers = users != null ? users : new ArrayList<User>();
        this.pageType = pageType;
        this.mode = mode;
        this.actionListener = actionListener;
        this.selectListener = selectListener;
        this.groupListener = groupListener;
        setGroups(groups);
    }

    public String getPageType() {
        return pageType;
    }

    public void setGroups(List groups) {
        allGroups = groups != null ? new ArrayList<ContactBean2>(groups) : new ArrayList<ContactBean2>();
        applyFilter();
    }

    public void updateGroups(List groups) {
        setGroups(groups);
    }

    public void setFilter(String text) {
        filter = text == null ? "" : text.trim().toLowerCase();
        applyFilter();
        notifyDataSetChanged();
    }

    private void applyFilter() {
        if (filter.isEmpty()) {
            groups = allGroups;
            return;
        }
        groups = new ArrayList<ContactBean2>();
        for (ContactBean2 group : allGroups) {
            List<User> users = new ArrayList<User>();
            for (User user : group.getUsers()) {
                String name = user.getName();
                if (name != null && name.toLowerCase().contains(filter)) users.add(user);
            }
            if (!users.isEmpty()) groups.add(new ContactBean2(group.getName(), users));
        }
    }

    public void setSelectListener(View.OnClickListener listener) {
        selectListener = listener;
    }

    public void setOnGroupClickListener(View.OnClickListener listener) {
        groupListener = listener;
    }

    public void setChildListener(View.OnClickListener listener) {
        itemListener = listener;
    }

    public void setOnItemClickListener(View.OnClickListener listener) {
        itemListener = listener;
    }

    public void setOnItemLongClickListener(View.OnLongClickListener listener) {
        longClickListener = listener;
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    private int userCount(int groupPosition) {
        List<User> users = groups.get(groupPosition).getUsers();
        return users == null ? 0 : users.size();
    }

    private boolean isFooter(int groupPosition, int childPosition) {
        return footerListener != null && groupPosition == groups.size() - 1 && childPosition == userCount(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return userCount(groupPosition) + (footerListener != null && groupPosition == groups.size() - 1 ? 1 : 0);
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        if (isFooter(groupPosition, childPosition)) return null;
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

    private int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** The chosen may be given as users or as their jids. */
    private boolean isChosen(User user) {
        for (Object chosen : chosenUsers) {
            if (chosen instanceof User ? chosen.equals(user) : user.getJid().equalsIgnoreCase(String.valueOf(chosen))) {
                return true;
            }
        }
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        TextView header = (TextView) convertView;
        if (header == null) {
            header = new TextView(context);
            header.setPadding(dp(16), dp(4), dp(16), dp(4));
            header.setBackgroundResource(R.color.selrano_assisted_color_main_page_bg);
            header.setTextColor(Color.DKGRAY);
        }
        ContactBean2 group = groups.get(groupPosition);
        header.setText(group.getName() + " (" + userCount(groupPosition) + ")");
        header.setTag(group);
        header.setOnClickListener(groupListener);
        header.setClickable(groupListener != null);
        return header;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (isFooter(groupPosition, childPosition)) {
            TextView footer = new TextView(context);
            footer.setGravity(Gravity.CENTER);
            footer.setPadding(0, dp(10), 0, dp(10));
            footer.setTextColor(Color.GRAY);
            int total = 0;
            for (int i = 0; i < groups.size(); i++) total += userCount(i);
            footer.setText(String.valueOf(total));
            footer.setOnClickListener(footerListener);
            return footer;
        }
        LinearLayout row = convertView instanceof LinearLayout ? (LinearLayout) convertView : null;
        if (row == null) {
            row = new LinearLayout(context);
            row.setGravity(Gravity.CENTER_VERTICAL);
            row.setPadding(dp(16), dp(8), dp(16), dp(8));
            CheckBox check = new CheckBox(context);
            check.setFocusable(false);
            row.addView(check);
            row.addView(new ImageView(context), new LinearLayout.LayoutParams(dp(40), dp(40)));
            TextView name = new TextView(context);
            name.setTextColor(Color.BLACK);
            name.setPadding(dp(12), 0, 0, 0);
            row.addView(name);
        }
        User user = (User) getChild(groupPosition, childPosition);
        CheckBox check = (CheckBox) row.getChildAt(0);
        check.setVisibility(mode == ChatMode.select ? View.VISIBLE : View.GONE);
        check.setChecked(isChosen(user));
        check.setTag(user);
        check.setOnClickListener(selectListener);
        ImageView avatar = (ImageView) row.getChildAt(1);
        ImageUtils.loadAvatarOrDefault(context, user.getJid(), user.getAvatar(), avatar, R.drawable.pin_person_nophoto_74);
        avatar.setTag(user);
        avatar.setOnClickListener(actionListener);
        ((TextView) row.getChildAt(2)).setText(user.getName());
        row.setTag(user);
        // Only a given listener makes the row take the touch; else the list's child listener hears it.
        if (itemListener != null) row.setOnClickListener(itemListener);
        if (longClickListener != null) row.setOnLongClickListener(longClickListener);
        return row;
    }
}
