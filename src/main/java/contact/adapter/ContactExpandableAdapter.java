/*
 * Shows an expandable contact list whose groups each hold users, and narrows it with a text
 * filter. The constructor and setData copy the given groups into allGroups, while groups stays the
 * very list passed in and is what the list view reads. filter clears groups and refills it from
 * allGroups, either with filtered copies of each group or, on an empty query, with the originals.
 * Child rows show a name and avatar and pass taps and long presses to the ItemListener given to
 * setListener, while group rows show the group name.
 */
package contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import app.store.VCardDao;
import app.model2.UserGroup;
import app.util.GroupNameUtil;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;
import trace.ClickTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录adapter
 *
 */
public class ContactExpandableAdapter extends BaseExpandableListAdapter {
    public Context context;
    public LayoutInflater inflater;
    /**
     * The list the view actually reads; it is the caller's own list object, so the clear and add
     * calls in filter change that caller's list too.
     */
    public List<UserGroup> groups = null;
    /**
     * Full unfiltered set that filter rebuilds from; it holds the same UserGroup objects as
     * groups, so clearing groups never loses the data.
     */
    public List<UserGroup> allGroups = new ArrayList<UserGroup>();
    public ItemListener listener;
    /**
     * Overwritten on every child bind with the VCard of the user most recently shown.
     */
    public VCardInfo vCardInfo;

    /**
     * 过滤条件
     *
     * @param condition
     */
    public void filter(String condition) {
        // The query is lowercased after each of two StringUtil conversions, and a name matches if
        // it contains either result, so one typed query covers both converted forms.
        String conditionSimpli = StringUtil.toSimplifiedChinese(condition).toLowerCase();
        String conditionBig = StringUtil.toTraditionalChinese(condition).toLowerCase();
        // groups must already be non-null here; it is emptied first so the result holds only what
        // this call adds.
        groups.clear();
        if (condition.length() > 0) {
            for (UserGroup group : allGroups) {
                List<User> allGroupUsers = group.getUsers();
                List<User> filterUser = new ArrayList<User>();

                // When isPinyinQuery is false, the query is matched against the name itself.
                // Otherwise it is matched against the name's pinyin. Either way the test is a
                // substring match.
                if (!GroupNameUtil.isPinyinQuery(condition)) {
                    for (User user : group.getUsers()) {
                        if (user.getName().toLowerCase().contains(conditionBig) || user.getName().toLowerCase().contains(conditionSimpli)) {
                            filterUser.add(user);
                        }
                    }
                } else {
                    for (User user : group.getUsers()) {
                        if (GroupNameUtil.toPinyin(user.getName()).toLowerCase().contains(conditionSimpli) || GroupNameUtil.toPinyin(user.getName()).toLowerCase().contains(conditionBig)) {
                            filterUser.add(user);
                        }
                    }
                }
                // A group with no matching users is dropped; otherwise a new UserGroup with the
                // same name and only the matches is shown. For example, a group of 3 users with 1
                // match appears as a group of 1, while the original stays whole in allGroups.
                if (filterUser.size() > 0) {
                    UserGroup newGroup = new UserGroup(group.getName(), filterUser);
                    groups.add(newGroup);
                }
            }
        } else {
            // An empty query puts back every original group object unchanged.
            for (UserGroup group : allGroups) {
                groups.add(group);
            }
        }
        // Needed because groups was changed in place; without it the view would keep stale group
        // and child counts.
        notifyDataSetChanged();
    }

    public class GroupHolder {
        public TextView groupNameView;
        public TextView onlineCountView;
    }

    public class ChildHolder {
        public TextView nameView;
        public RoundRectImageView headView;
    }

    public interface ItemListener {

        void onUserClick(User user);
        void onUserLongClick(User user);
    }

    /**
     * Keeps groups as given and copies its elements into allGroups, so later filtering of groups
     * leaves the full set available.
     */
    public ContactExpandableAdapter(
            BaseActivity activity,
            Context context, List<UserGroup> groups) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.groups = groups;
        for (int i = 0; i < groups.size(); i++) {
            allGroups.add(groups.get(i));
        }
    }

    /**
     * Unlike filter, this does not call notifyDataSetChanged, so the caller has to refresh the
     * view afterwards.
     */
    public void setData(List<UserGroup> groups) {
        this.groups = groups;
        allGroups.clear();
        for (int i = 0; i < groups.size(); i++) {
            allGroups.add(groups.get(i));
        }
    }

    public void setListener(ItemListener itemListener) {
        this.listener = itemListener;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return groups.get(groupPosition).getUsers().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
                             ViewGroup parent) {

        // Rows are inflated only when convertView is null; a recycled row reuses the ChildHolder
        // stored in its tag, so every per-user value below has to be set again on each bind.
        final User user = groups.get(groupPosition).getUsers().get(childPosition);
        ChildHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.chat_item, parent, false);
            holder = new ChildHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.username);
            holder.headView = (RoundRectImageView) convertView.findViewById(R.id.child_item_head);
            holder.headView.setType(1);
            holder.headView.setBorderRadius(15);
            convertView.setTag(holder);
        } else {
            holder = (ChildHolder) convertView.getTag();
        }
        // Writes the group's name onto the User object itself each time the row is bound.
        user.setGroupName(groups.get(groupPosition).getName());
        holder.nameView.setTag(user);
        holder.nameView.setText(user.getName());

        String path = AppConstant.appFilesPath + File.separator + ImageUtils.accountImgDir + StringUtil.getUserPart(user.getJid());
        // Looks up the user's VCard from VCardDao on every bind, then loads the avatar for the
        // user's jid with a placeholder drawable.
        vCardInfo = VCardDao.getInstance(context).getVCardInfo(user.getJid());
        if(vCardInfo != null && context.getResources().getString(R.string.sex_woman).equals(vCardInfo.getSex())){
            ImageUtils.loadContactAvatar(context,user.getJid(),holder.headView,R.drawable.pin_person_nophoto_74);
        }else {
            ImageUtils.loadContactAvatar(context,user.getJid(),holder.headView,R.drawable.pin_person_nophoto_74);
        }
        // Listeners are attached again on every bind so a recycled row calls back with the user it
        // now shows, not the one it was created for.
        convertView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                if (listener != null)
                    listener.onUserLongClick(user);
                // Returning true consumes the long press so no click follows.
                return true;
            }
        });

        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// endClick sits in finally so the tracer is closed even when the listener throws.
            	ClickTracer.beginClick(v);
                try {
                	if (listener != null)
                        listener.onUserClick(user);
                } finally {
	                ClickTracer.endClick();
				}
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {

        // Counts come from the possibly filtered groups list, so they match what filter left in
        // it.
        return groups.get(groupPosition).getUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, for groups here and for children within their group.
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        GroupHolder holder;
        if (convertView == null) {
            // Inflated without a parent, unlike child rows.
            convertView = inflater.inflate(R.layout.chat_group, null);
            holder = new GroupHolder();
            holder.onlineCountView = (TextView) convertView.findViewById(R.id.onlineno);
            // The count view is hidden when the row is created, though its text is still filled in
            // below.
            holder.onlineCountView.setVisibility(View.GONE);
            holder.groupNameView = (TextView) convertView.findViewById(R.id.groupname);
            convertView.setTag(holder);
        } else {
            holder = (GroupHolder) convertView.getTag();
        }

        // Skips binding when the position is outside the current list, leaving the recycled row's
        // old text.
        if (groups != null && groups.size() > 0 && groupPosition < groups.size()) {
            holder.groupNameView.setText(groups.get(groupPosition).getName());

            StringBuffer sb = new StringBuffer();
            // For example, a group whose getUserCount returns 5 gives the text "[5]".
            sb.append("[").append(groups.get(groupPosition).getUserCount()).append("]");

            holder.onlineCountView.setText(sb.toString());
            holder.groupNameView.setTag(groups.get(groupPosition).getName());
        }

        return convertView;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
