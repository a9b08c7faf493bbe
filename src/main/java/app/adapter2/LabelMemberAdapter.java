/*
 * Binds a list of User entries to rows showing an avatar, a name and an optional checkbox. getView
 * looks up each row's vcard to choose the avatar. When checkboxes are shown, it then sets each box
 * from the mode, the locked jid list and the select collection held by the hosting
 * LabelMemberFragmentActivity. The adapter keeps no selection of its own, so a box only changes on
 * screen when the list is bound again, for example after updateData calls notifyDataSetChanged.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.store.ContacterManager;
import app.store.VCardDao;
import com.raltarel.civetphone.app.ui.LabelMemberFragmentActivity;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;
import java.util.Locale;

public class LabelMemberAdapter extends BaseAdapter {
    public LayoutInflater inflater;
    public Context context;
    public List<User> users;
    /**
     * Jids shown as fixed members; each row's jid is matched with List.contains, so the match is
     * exact and case-sensitive.
     */
    public List<String> lockedNames;
    public boolean showCheckBox = false;
    /**
     * In mode 0, locked rows show checked and disabled. In modes 1 and 2, locked rows and the
     * logged-in user's own row are dimmed, unchecked and disabled. Any other value leaves the
     * checkbox state as the recycled view had it.
     */
    public int mode;

    public LabelMemberAdapter(Context context, List<User> users, List<String> lockedNames, boolean showCheckBox,int mode) {
        this.context = context;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.users = users;
        this.lockedNames = lockedNames;
        ContacterManager cm = ContacterManager.getInstance(context);
        this.showCheckBox = showCheckBox;
        this.mode = mode;
    }

    /**
     * Replaces both lists by reference and redraws; a null users list gives zero rows, since
     * getCount returns 0.
     */
    public void updateData(List<User> users, List<String> lockedNames) {
        this.users = users;
        this.lockedNames = lockedNames;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return this.users == null ? 0 : this.users.size();
    }

    @Override
    public Object getItem(int i) {
        return this.users.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LabelMemberHolder holder;
        // The jid is read before the recycling branch because it keys the tag, the vcard lookup,
        // the lock check and the select lookup below.
        String jid = users.get(position).getJid();
        if (convertView == null) {
            holder = new LabelMemberHolder();
            convertView = inflater.inflate(R.layout.labelmember_item, parent, false);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.select_box);

            holder.headImage = (RoundRectImageView) convertView.findViewById(R.id.headimage);
            holder.headImage.setType(1);
            holder.headImage.setBorderRadius(15);
            holder.nameView = (TextView) convertView.findViewById(R.id.username);
            convertView.setTag(holder);
        } else {
            holder = (LabelMemberHolder) convertView.getTag();
        }
        // The name view's tag is reset to this row's jid on every bind, so a recycled row never
        // keeps the previous row's jid.
        holder.nameView.setTag(jid);
        holder.nameView.setText(users.get(position).getName());

            // Lowercased with Locale.ENGLISH so the lookup key does not change with the device
            // locale; when there is no vcard, an empty head type is passed instead.
            VCardInfo vcard = VCardDao.getInstance(context).getVCardInfo(jid.toLowerCase(Locale.ENGLISH));
            if (vcard != null){
                ImageUtils.loadAvatarOrDefault(context, jid.toLowerCase(Locale.ENGLISH), vcard.getHeadType(), holder.headImage, R.drawable.pin_person_nophoto_74);
            } else {
                ImageUtils.loadAvatarOrDefault(context, jid.toLowerCase(Locale.ENGLISH), "", holder.headImage, R.drawable.pin_person_nophoto_74);
            }

        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if(mode == 0){
                if (lockedNames != null &&  lockedNames.contains(jid)) {//锁定联系人
                    holder.checkBox.setChecked(true);
                    holder.checkBox.setEnabled(false);
                } else {
                    // Requires the context to be a LabelMemberFragmentActivity; any other context
                    // makes this cast throw ClassCastException.
                    LabelMemberFragmentActivity teamAndLabelMemberActivity = (LabelMemberFragmentActivity) context;
                    if (teamAndLabelMemberActivity.select.contains(jid)){
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setEnabled(true);
                    } else{
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setEnabled(true);
                    }
                }
            }else if(mode == 1 || mode == 2) {
                // The own jid is built from the login username and server name, so the current
                // user's row can never be ticked in modes 1 and 2.
                String myJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getServerName());
                if ((lockedNames != null && lockedNames.contains(jid)) || jid.equals(myJid)) {
                    // Alpha is set in both branches because rows are recycled; without the reset,
                    // a dimmed row would stay dimmed when reused for a free member.
                    convertView.setAlpha((float) 0.8);
                    holder.checkBox.setChecked(false);
                    holder.checkBox.setEnabled(false);
                } else {
                    convertView.setAlpha((float) 1.0);
                    LabelMemberFragmentActivity teamAndLabelMemberActivity = (LabelMemberFragmentActivity) context;
                    if (teamAndLabelMemberActivity.select.contains(jid)) {
                        holder.checkBox.setChecked(true);
                        holder.checkBox.setEnabled(true);
                    } else {
                        holder.checkBox.setChecked(false);
                        holder.checkBox.setEnabled(true);
                    }
                }
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class LabelMemberHolder {
        public RoundRectImageView headImage;
        public TextView nameView;
        public CheckBox checkBox;
    }
}
