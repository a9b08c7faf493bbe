/*
 * Binds a list of VCardInfo members to rows with an avatar, a name, the member's id in
 * parentheses, organization, organization unit and a checkbox. When a member has no first name,
 * the name comes from ContacterManager's display name for the member's jid. The checkbox is hidden
 * on the row whose jid matches the logged-in user's name with the default domain added. Clicking a
 * checkbox passes the member's jid to the activity's add and then the row position to its remove,
 * so the activity, not the adapter, changes what the list holds.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.MemberListActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;

import trace.ClickTracer;

import app.store.ContacterManager;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

import java.util.ArrayList;

public class MemberListAdapter extends BaseAdapter {
    public Context context;
    public ArrayList<VCardInfo> members;
    /**
     * Receives the add and remove calls made by checkbox clicks.
     */
    public MemberListActivity activity;

    public MemberListAdapter(Context c, ArrayList<VCardInfo> members, MemberListActivity a) {
        this.context = c;
        this.members = members;
        this.activity = a;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so no rows are drawn.
        return members != null ? members.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return members.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Cached in each row's tag so a recycled row skips the view lookups.
     */
    public static class MemberViewHolder {
        public ImageView headImage; // 头像
        public TextView nameText; // 名字
        public TextView subtitleText;//后名1(name)
        public TextView detailText;//后名2
        public TextView extraText;
        public CheckBox cb; // 选择标志
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        MemberViewHolder holder;
        if (convertView == null) {
            // The inflater is fetched only when a new row has to be built.
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.member_list_item, null);


            holder = new MemberViewHolder();
            holder.headImage = (ImageView) convertView.findViewById(R.id.member_head);
            holder.nameText = (android.widget.TextView) convertView.findViewById(R.id.member_content1);
            holder.subtitleText = (android.widget.TextView) convertView.findViewById(R.id.member_content2);
            holder.detailText = (android.widget.TextView) convertView.findViewById(R.id.member_content3);
            holder.extraText = (android.widget.TextView) convertView.findViewById(R.id.member_content4);
            holder.cb = (CheckBox) convertView.findViewById(R.id.member_cb);
            convertView.setTag(holder);
        } else {
            holder = (MemberViewHolder) convertView.getTag();
        }

        // Every text field is set on both branches, so a recycled row never shows the previous
        // member's values.
        if (members.get(position) != null && StringUtil.hasValue(members.get(position).getFirstName())){
            holder.nameText.setText(members.get(position).getFirstName());
        }else {
            holder.nameText.setText(ContacterManager.getInstance(context).getDisplayName(members.get(position).getJid()));
        }
        if (members.get(position) != null && StringUtil.hasValue(members.get(position).getSelranoId())){
            // For example an id of 1001 shows as "(1001)"; without an id the field is cleared.
            holder.subtitleText.setText("(" + members.get(position).getSelranoId() + ")");
        } else {
            holder.subtitleText.setText("");
        }
        if (members.get(position) != null && StringUtil.hasValue(members.get(position).getOrganization())){
            holder.detailText.setText(members.get(position).getOrganization());
        } else {
            holder.detailText.setText("");
        }
        if (members.get(position) != null && StringUtil.hasValue(members.get(position).getOrganizationUnit())){
            holder.extraText.setText(members.get(position).getOrganizationUnit());
        } else {
            holder.extraText.setText("");
        }
        // Compares the row's jid case-insensitively with the login user name after
        // addDefaultDomain, so the user's own entry cannot be picked.
        if (members.get(position) != null && StringUtil.hasValue(members.get(position).getJid()) && members.get(position).getJid().equalsIgnoreCase(StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(context).getUserName())))
            holder.cb.setVisibility(View.GONE);
        else
            holder.cb.setVisibility(View.VISIBLE);


        // Loads the avatar named by the member's head type, falling back to the no-photo drawable.
        ImageUtils.loadAvatar(context, members.get(position).getHeadType(), holder.headImage, R.drawable.pin_person_nophoto_96);

        // A new listener is set on every bind so it captures this bind's position, not the one a
        // recycled row had before.
        holder.cb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // The jid is read and passed to add before remove(position) is called, so it
                    // comes from the member shown in this row.
                    activity.add(members.get(position).getJid());
                    activity.remove(position);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        return convertView;
    }
}
