/*
 * Binds a list of User rows to a selectable contact list. Each row shows an optional group header,
 * the name, an avatar and a checkbox; the name is highlighted when it matches the search key, with
 * a vCard first name or nickname appended in brackets when that is what matched. Selection state
 * lives in the caller-supplied checkedStates map keyed by jid: getView reads it to set each
 * checkbox, and onClick updates it. A click goes from the row layout, to the checkbox stored in
 * its tag, to the User stored in the checkbox's tag, and then to OnSelectListener, which either
 * receives a direct pick or approves a toggle before the map and checkbox change. setUsers must
 * run before rows appear, and a listener must be set before any row is clicked.
 */
package com.raltarel.civetphone.app.ui.contacts;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.ArrayMap;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import app.store.VCardDao;

import java.util.ArrayList;

import app.util.ImageUtils;
import trace.ClickTracer;

public class ContactListAdapter extends BaseAdapter implements View.OnClickListener {

    public LayoutInflater inflater;
    public Context context;

    public ArrayMap<String, Boolean> checkedStates = null;// 存放这些联系人是否被勾选
    public boolean singleSelect = true; // 是否可多选；为false时直接把选中的jid返回给外部。
    public OnSelectListener listener;
    /**
     * Null until setUsers is called; getCount reports zero then, so getView and getItem are not
     * reached before a list is set.
     */
    public ArrayList<User> users = null;
    /**
     * Set by setSearchKey without a refresh, so a new key shows only after the next setUsers or
     * notifyDataSetChanged.
     */
    public String searchKey;

    public ContactListAdapter(Context context, ArrayMap<String, Boolean> checkedStates, boolean singleSelect) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.checkedStates = checkedStates;
        this.singleSelect = singleSelect;
    }

    // The last flag is not used.
    public ContactListAdapter(Context context, ArrayMap<String, Boolean> checkedStates, boolean singleSelect, boolean reserved) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.checkedStates = checkedStates;
        this.singleSelect = singleSelect;
    }

    /**
     * Returns srcText with the first case-insensitive occurrence of keyword covered by a
     * foreground colour span; for example "Bob Smith" with "smi" spans characters 4 to 7. If
     * keyword is not found the text comes back unchanged, and a null or empty keyword yields an
     * empty string instead of the source text.
     */
    public CharSequence highlightKeyword(CharSequence srcText, String keyword) {
        if (TextUtils.isEmpty(keyword)) {
            return "";
        }
        int start = srcText.toString().toLowerCase().indexOf(keyword.toLowerCase());
        if (start == -1) {
            return srcText;
        } else {
            SpannableString spannableString = new SpannableString(srcText);
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.parseColor("#e64b53"));
            int end = start + keyword.length();
            spannableString.setSpan(colorSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

    }

    /**
     * Finds the first row flagged unsorted whose group name equals groupName ignoring case, for
     * jumping to a section. It returns 0 both when there is no match and when users is null, so an
     * unknown section lands on the first row.
     */
    public int indexOfUser(String groupName) {
        if (users != null) {
            int size = users.size();
            for (int i = 0; i < size; i++) {
                User user = users.get(i);
                if (user.unsorted) {
                    if (groupName.equalsIgnoreCase(user.getGroupName())) {
                        return i;
                    }
                }
            }
        }
        return 0;
    }

    public void setSingleSelect(boolean singleSelect) {
        this.singleSelect = singleSelect;
    }

    public void setUsers(ArrayList<User> users) {
        this.users = users;
        notifyDataSetChanged();
    }

    public void setSearchKey(String searchKey){
        this.searchKey = searchKey;
    }

    public void setListener(OnSelectListener listener) {
        this.listener = listener;
    }

    // The same calls under the names ContactsSelectForSipActivity uses.
    public void setData(ArrayList<User> users) { setUsers(users); }
    public void setOnSelectListener(OnSelectListener listener) { setListener(listener); }
    /**
     * Passes the flag straight into singleSelect without inverting it.
     */
    public void setMultiSelect(boolean multiSelect) { setSingleSelect(multiSelect); }
    public void setKeyword(String keyword) { setSearchKey(keyword); }
    public int getPositionForSection(String section) { return indexOfUser(section); }

    @Override
    public int getCount() {
        return users != null ? users.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        // Throws if users is null; callers rely on getCount returning 0 in that case.
        return users.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids shift whenever the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactViewHolder holder;

        User user = users.get(position);
        // Looks up the contact's vCard for every bound row; the result may be null and is used
        // only for the fallback name matches below.
        VCardInfo vCardInfo = VCardDao.getInstance(context).getVCardInfo(user.getJid());
        // A fresh row gets its holder from the constructor, which stores itself as the view's tag;
        // a recycled row reads that tag back.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.select_item_contact, parent, false);
            holder = new ContactViewHolder(convertView);
        } else {
            holder = (ContactViewHolder) convertView.getTag();
        }

        // Only rows flagged unsorted show the group header; the text is set regardless, so a
        // recycled row never keeps a stale group name.
        holder.nameTag.setVisibility(user.unsorted ? View.VISIBLE : View.GONE);
        holder.nameTag.setText(user.getGroupName());

        // The plain name is set first, so a recycled row drops any earlier highlight when there is
        // no search key or no match.
        holder.titleView.setText(user.getName());
        // Matching tries the name, then the vCard first name, then the nickname, and stops at the
        // first hit. Each test only looks for the key in its all-lowercase and all-uppercase
        // forms, so with key "Al" the name "Alice" does not match, while with "al" the name "salt"
        // does.
        if (searchKey != null && !"".equals(searchKey)){
            if (user.getName().contains(searchKey.toLowerCase()) || user.getName().contains(searchKey.toUpperCase())){
                holder.titleView.setText(highlightKeyword(user.getName(),searchKey));
            }else if (vCardInfo != null && vCardInfo.getFirstName() != null && (vCardInfo.getFirstName().contains(searchKey.toLowerCase()) || vCardInfo.getFirstName().contains(searchKey.toUpperCase()))){
                // When the match is in the first name, it is appended in brackets, e.g.
                // "Bob(Robert)", and highlightKeyword then colours the first case-insensitive hit
                // anywhere in that combined string.
                String nameStr = user.getName() + "(" + vCardInfo.getFirstName() + ")";
                holder.titleView.setText(highlightKeyword(nameStr,searchKey));
            }else if (vCardInfo != null && vCardInfo.getNickname() != null && (vCardInfo.getNickname().contains(searchKey.toLowerCase()) || vCardInfo.getNickname().contains(searchKey.toUpperCase()))){
                String nameStr = user.getName()+"(" + vCardInfo.getNickname() + ")";
                holder.titleView.setText(highlightKeyword(nameStr,searchKey));
            }
        }
        // The secondary text line is hidden on every row of this list.
        holder.contentView.setVisibility(View.GONE);
        ImageUtils.loadAvatarOrDefault(holder.headImage.getContext(), user.getJid(), user.getRemark(), holder.headImage, R.drawable.pin_person_nophoto_74);


        // checkedStates must be non-null. A missing jid shows an enabled unchecked box, true shows
        // an enabled checked box, and false shows a checked but disabled box that onClick ignores.
        Boolean checked = checkedStates.get(user.getJid());
        // The adapter itself handles the row click; the tags link the row to its checkbox and the
        // checkbox to its User so onClick can find both.
        holder.mainLayout.setOnClickListener(this);
        holder.mainLayout.setTag(holder.checkBox);
        holder.checkBox.setTag(user);
        // With singleSelect false no checkbox is shown, so the map does not affect the row's
        // display.
        if (singleSelect) {
            holder.checkBox.setVisibility(View.VISIBLE);
            if (checked == null) {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(false);
            } else if (checked == true) {
                holder.checkBox.setEnabled(true);
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setEnabled(false);
                holder.checkBox.setChecked(true);
            }
        } else {
            holder.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public void onClick(View v) {
        // Enter and exit are paired by the finally block, which also runs on the early return
        // below.
        ClickTracer.onClickEnter(v);
        try {

            CheckBox checkBox = (CheckBox) v.getTag();
            // Disabled boxes, meaning jids mapped to false, ignore clicks entirely.
            if (checkBox.isEnabled()) {
                User user = (User) checkBox.getTag();
                // checked is the state this click would produce.
                boolean checked = !checkBox.isChecked();
                // When singleSelect is false, a click that would check the row hands the jid to
                // onSingleSelected and changes neither the map nor the box.
                if (!singleSelect && checked) {
                    listener.onSingleSelected(user.getJid());
                    return;
                }

                // 多选情况下， false表示要取消选择，而选择动作要交给外部逻辑来决定。
                if (listener.onSelected(user.getJid(), user.getName(), checked)) {
                    // The toggle is applied only when onSelected returns true. Unchecking removes
                    // the entry rather than storing false, because false would render the row
                    // disabled on the next bind.
                    if (checked) {
                        checkedStates.put(user.getJid(), true);
                    } else {
                        checkedStates.remove(user.getJid());
                    }
                    checkBox.setChecked(checked);
                }
            }
        }finally {
            ClickTracer.onClickExit();
        }
    }

    /**
     * onSelected returns whether the adapter should apply the toggle; onSingleSelected receives a
     * direct pick when singleSelect is false.
     */
    public interface OnSelectListener{
        public boolean onSelected(String userJID, String userName, boolean status);
        public void onSingleSelected(String userjid);
    }

    /**
     * Looks up the row's views once, searching the title, content, avatar and checkbox inside
     * ll_main. The constructor registers the holder as the row view's tag, which getView relies on
     * when it reuses a row.
     */
    public class ContactViewHolder {
        public TextView nameTag;
        public RoundRectImageView headImage;
        public TextView titleView;
        public TextView contentView;
        public CheckBox checkBox;
        public LinearLayout mainLayout;

        public ContactViewHolder(View view) {
            nameTag = (TextView) view.findViewById(R.id.tv_groupname);
            mainLayout = (LinearLayout) view.findViewById(R.id.ll_main);
            titleView = (TextView) mainLayout.findViewById(R.id.tv_title);
            contentView = (TextView) mainLayout.findViewById(R.id.tv_content);
            headImage = (RoundRectImageView) mainLayout.findViewById(R.id.iv_head);
            headImage.setType(1);
            headImage.setBorderRadius(15);
            checkBox = (CheckBox) mainLayout.findViewById(R.id.item_cb);
            view.setTag(this);
        }
    }
}
