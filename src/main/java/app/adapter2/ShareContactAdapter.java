/*
 * Shows SortableItem contacts, each row with an avatar from the remark, an unescaped nickname, an
 * optional section header and a checkbox, recycled through a holder in the view tag. Checkbox
 * visibility follows hideCheckbox first and then showCheckbox, which setMultiChoice can change.
 * Each checkbox's checked state comes from the hosting OccupantsActivity's nickNames collection
 * holding the row's unescaped id, so the context given to the constructor must be an
 * OccupantsActivity.
 */
package app.adapter2;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.OccupantsActivity;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;

import app.xmpp.StringUtils;

import app.model2.SortableItem;
import app.util.GroupNameUtil;
import app.util.ImageUtils;

/**
 * 展示可多选的联系人列表
 */
public class ShareContactAdapter extends BaseAdapter {

    /**
     * When true it hides the checkboxes whatever showCheckbox says.
     */
    public boolean hideCheckbox = false;
    public boolean showCheckbox = false;

    public Context mContext;
    public List<SortableItem> contacts;
    public LayoutInflater inflater;

    public ShareContactAdapter(Context c, List<SortableItem> contacts, CompoundButton.OnCheckedChangeListener listener, boolean hideCheckbox, boolean showCheckbox) {
        super();
        mContext = c;
        inflater = LayoutInflater.from(c);
        this.contacts = contacts;
        this.hideCheckbox = hideCheckbox;
        this.showCheckbox = showCheckbox;
    }

    /**
     * 通过 nickname 返回联系人在列表中的索引, 找不到时返回0
     */
    public int indexOfNickName(String nickName) {

        if (contacts != null) {
            int N = contacts.size();
            for (int i = 0; i < N; i++) {
                if (nickName.equalsIgnoreCase(
                        GroupNameUtil.normalize(StringUtils.unescapeFromXMLForNickName(contacts.get(i).getName())))) {
                    return i;
                }
            }
        }
        return 0;
    }

    /*
     * 是否显示多选按钮
     */
    public void setMultiChoice(boolean showCheckbox) {
        this.showCheckbox = showCheckbox;
    }

    public class ShareContactHolder {
        public RoundRectImageView avatar;
        public EmojiTextView nickName;
        public TextView groupName;
        public LinearLayout checkboxLayout;
        public CheckBox checkBox;
    }

    @Override
    public int getCount() {
        return contacts == null ? 0 : contacts.size();
    }

    @Override
    public Object getItem(int position) {
        return contacts == null ? null : contacts.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SortableItem item = contacts.get(position);

        ShareContactHolder holder;
        View view;
        if (convertView == null) {
            holder = new ShareContactHolder();
            view = inflater.inflate(R.layout.share_item, parent, false);
            LinearLayout shareLayout = (LinearLayout) view.findViewById(R.id.share_layout);
            holder.avatar = (RoundRectImageView) view.findViewById(R.id.usericon);
            holder.avatar.setType(1);
            holder.avatar.setBorderRadius(12);
            holder.nickName = (EmojiTextView) view.findViewById(R.id.user_name);
            holder.nickName.setAllowChangeFontSize(true);
            holder.nickName.setFontSizeType(3);
            holder.checkboxLayout = (LinearLayout) view.findViewById(R.id.checkbox_layout);
            holder.checkBox = (CheckBox) view.findViewById(R.id.muti_choose_checkbox);
            holder.groupName = (TextView) view.findViewById(R.id.tv_groupname);
            view.setTag(holder); 
        } else {
            holder = (ShareContactHolder) convertView.getTag();
            view = convertView;
        }

        // The section header shows only for items flagged unique and displays their sort key.
        holder.groupName.setVisibility(item.unique ? View.VISIBLE : View.GONE);
        holder.groupName.setText(item.getSortKey());

        // The remark is the avatar source, with pin_person_nophoto_50 as the fallback image.
        String headIcon = item.getRemark();
        ImageUtils.loadAvatar(mContext, headIcon, holder.avatar, R.drawable.pin_person_nophoto_50);

        String str = StringUtils.unescapeFromXMLForNickName(item.getName());
        holder.nickName.setTextString(str);

        // hideCheckbox wins; otherwise showCheckbox decides, and both paths set the visibility so
        // recycled rows never keep the old one.
        if (hideCheckbox) {
            holder.checkboxLayout.setVisibility(View.GONE);
        } else {
            if (showCheckbox) {
                holder.checkboxLayout.setVisibility(View.VISIBLE);
            } else {
                holder.checkboxLayout.setVisibility(View.GONE);
            }
        }

        String id = StringUtils.unescapeFromXMLForNickName(item.getId());

        // The cast throws ClassCastException if the adapter was built with any other kind of
        // context.
        OccupantsActivity occupantsActivity = (OccupantsActivity) mContext;
        // Set both ways on every bind because the checkbox is recycled with the row; the match
        // uses the unescaped id, not the nickname.
        if (occupantsActivity.nickNames.contains(id)) {
            holder.checkBox.setChecked(true);
        } else {
            holder.checkBox.setChecked(false);
        }

        return view;
    }

}
