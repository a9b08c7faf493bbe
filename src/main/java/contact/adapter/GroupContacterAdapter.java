/*
 * Shows an expandable list of user groups in which tapping a contact row toggles an action bar
 * under it for chat, call and profile. Only one row's bar is open at a time: onClick records that
 * row's jid in selectedId and refreshes, and getChildView shows the bar only on the row whose jid
 * equals selectedId. The action views and each group's broadcast icon pass taps to the listener
 * given to the constructor, tagged with the user's jid or the group's position so that listener
 * can tell which item was hit. setGroups replaces the data and refreshes.
 */
package contact.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;

import app.model2.UserGroup;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import trace.ClickTracer;

import java.util.List;

/**
 * 显示联系人头像、姓名、电话的adapter
 * 
 * 
 */
public class GroupContacterAdapter extends BaseExpandableListAdapter implements View.OnClickListener {

    public Context context;
    public LayoutInflater inflater;
    public List<UserGroup> groups = null;
    /**
     * Receives taps on the chat, call and profile actions and on the group broadcast icons.
     */
    public View.OnClickListener clickListener;

    /**
     * Jid of the one contact whose action bar is open, or null when none is.
     */
    public String selectedId = null;
    /**
     * Read from preferences only when a row is first created, not on rebinding.
     */
    public boolean conCallEnabled;

    public GroupContacterAdapter(Context context, View.OnClickListener clickListener) {
        this.context = context;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.clickListener = clickListener;
    }

    /**
     * Until this is called groups is null; getGroupCount then returns 0, so the other methods are
     * not reached with null data.
     */
    public void setGroups(List<UserGroup> groups) {
        this.groups = groups;
        notifyDataSetChanged();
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
        final User user = groups.get(groupPosition).getUsers().get(childPosition);
        ContacterHolder holder;
        if (convertView == null) {
            // Everything inside this branch runs once per new row, so listeners set here stay with
            // the row as it is recycled.
            convertView = inflater.inflate(R.layout.group_contacter_layout, parent, false);
            holder = new ContacterHolder();
            holder.dividerView = convertView.findViewById(R.id.view_divider);
            holder.dividerView.setVisibility(View.GONE);
            holder.bottomLineView = convertView.findViewById(R.id.bottom_line);
            holder.bottomLineView.setVisibility(View.GONE);
            holder.headImage = (ImageView) convertView.findViewById(R.id.iv_head);
            holder.nameView = (TextView) convertView.findViewById(R.id.iv_name);
            LinearLayout mainLayout = (LinearLayout) convertView.findViewById(R.id.layout_main);

            holder.bottomLayout = (LinearLayout) convertView.findViewById(R.id.layout_bottom);
            holder.chatLayout = (LinearLayout) convertView.findViewById(R.id.layout_chat);
            holder.callPhoneLayout = (LinearLayout) convertView.findViewById(R.id.layout_callphone);
            holder.friendInfoLayout = (LinearLayout) convertView.findViewById(R.id.layout_friendinfo);

            holder.chatLayout.setOnClickListener(clickListener);
            // The UI_ConCall flag in the my_seeting preferences defaults to true; when false the
            // call action is hidden and gets no listener.
            SharedPreferences sp = context.getSharedPreferences("my_seeting",
                    Context.MODE_PRIVATE);
            conCallEnabled = sp.getBoolean("UI_ConCall",true);
            if (conCallEnabled) {
                holder.callPhoneLayout.setOnClickListener(clickListener);
                holder.callPhoneLayout.setTag(user.getJid());
            } else {
                holder.callPhoneLayout.setVisibility(View.GONE);
            }
            holder.friendInfoLayout.setOnClickListener(clickListener);
            convertView.setTag(holder);
            // Taps on the row itself go to this adapter's onClick, which reads the ContacterHolder
            // from the row's tag.
            convertView.setOnClickListener(this);
        } else {
            holder = (ContacterHolder) convertView.getTag();
        }

        holder.nameView.setText(user.getName());

        // When getJobStatus equals either listed value, the avatar becomes a drawable picked by
        // SelranoUtil.getLanguageType, with the cn one for any other language; otherwise the
        // avatar is loaded from the user's remark.
        if(user.getJobStatus() != null && (user.getJobStatus().equals("离职") || user.getJobStatus().equals("離職"))){
            if(SelranoUtil.getLanguageType().equals("cn")){
                ImageUtils.loadAvatar(context,"",holder.headImage,R.drawable.leave_job_head_cn);
            }else if(SelranoUtil.getLanguageType().equals("tw")){
                ImageUtils.loadAvatar(context,"",holder.headImage,R.drawable.leave_job_head_tw);
            }else if(SelranoUtil.getLanguageType().equals("en")){
                ImageUtils.loadAvatar(context,"",holder.headImage,R.drawable.leave_job_head_en);
            }else if(SelranoUtil.getLanguageType().equals("ja")){
                ImageUtils.loadAvatar(context,"",holder.headImage,R.drawable.leave_job_head_ja);
            }else{
                ImageUtils.loadAvatar(context,"",holder.headImage,R.drawable.leave_job_head_cn);
            }
        }else {
            ImageUtils.loadAvatar(context,user.getRemark(),holder.headImage,R.drawable.pin_person_nophoto_74);
        }
        // Kept on the holder so onClick can tell which user the tapped row currently shows.
        holder.userId = user.getJid();

        // Visibility is set both ways because a recycled row may still carry an open bar from the
        // user it showed before.
        if (holder.userId.equals(selectedId)) {
            holder.bottomLayout.setVisibility(View.VISIBLE);
        } else {
            holder.bottomLayout.setVisibility(View.GONE);
        }

        // Tags are refreshed on every bind so the shared listener reads the current user's jid
        // from whichever action view was tapped.
        holder.chatLayout.setTag(user.getJid());
        holder.callPhoneLayout.setTag(user.getJid());
        holder.friendInfoLayout.setTag(user.getJid());
        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return groups.get(groupPosition).getUsers().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return groups.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        // Guards against setGroups not having been called yet.
        return groups == null ? 0 : groups.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        UserGroup group = groups.get(groupPosition);
        ContacterGroupHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.org_group_item, parent, false);
            holder = new ContacterGroupHolder();
            holder.groupIcon = (ImageView) convertView.findViewById(R.id.iv_group);
            holder.groupName = (TextView) convertView.findViewById(R.id.tv_name);
            holder.broadcastIcon = (ImageView) convertView.findViewById(R.id.iv_brocast);
            holder.broadcastIcon.setOnClickListener(clickListener);
            convertView.setTag(holder);
        } else {
            holder = (ContacterGroupHolder) convertView.getTag();
        }
        holder.groupName.setText(group.getName());
        // The arrow icon follows the expanded state passed in by the list view.
        holder.groupIcon.setImageResource(isExpanded ? R.drawable.icon_list_up_coffee
                : R.drawable.icon_list_down_coffee);
        // Every group except the one whose name equals the higher_level string shows a broadcast
        // icon tagged with its position for the click listener.
        if (!context.getResources().getString(R.string.higher_level).equals(group.getName())){
            holder.broadcastIcon.setVisibility(View.VISIBLE);
            holder.broadcastIcon.setTag(groupPosition);
        } else {
            holder.broadcastIcon.setVisibility(View.GONE);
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

    @Override
    public void onClick(View v) {
    	ClickTracer.beginClick(v);
        try {
	        ContacterHolder viewHolder = (ContacterHolder) v.getTag();
	        // Tapping the open row hides its bar directly and clears selectedId. Tapping any other
	        // row stores its jid and calls notifyDataSetChanged, so all visible rows rebind and
	        // the bar that was open closes.
	        if (viewHolder.userId.equals(selectedId)) {
	            viewHolder.bottomLayout.setVisibility(View.GONE);
	            selectedId = null;
	        } else {
	            selectedId = viewHolder.userId;
	            notifyDataSetChanged();
	        }
        } finally {
            ClickTracer.endClick();
		}
    }

    /**
     * Per-row view cache stored in the row's tag, plus the jid of the user the row is bound to.
     */
    public class ContacterHolder {
        public String userId;
        public View dividerView;
        public View bottomLineView;
        public ImageView headImage;
        public TextView nameView;
        public LinearLayout bottomLayout;
        public LinearLayout chatLayout, callPhoneLayout, friendInfoLayout;
    }

    /**
     * Per-header view cache stored in the group row's tag.
     */
    public class ContacterGroupHolder {
        public ImageView groupIcon;
        public TextView groupName;
        public ImageView broadcastIcon;
    }

}
