/*
 * Renders contact search results as rows built from search_list_item. Each ContactsTele row shows
 * an avatar chosen by job status and app language, the unescaped name, the business group, and an
 * action button. The button is hidden on the logged-in user's own row. Otherwise it reads send_msg
 * when the roster holds the contact with item type both, and add when it does not; it is disabled
 * for contacts with job status -1 that are not yet mutual. Clicks go to the two listeners given to
 * the constructor. The button's tag carries the contact and the name view's tag carries its
 * selrano number, so a listener can tell which row was used.
 */
package app.adapter2;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.model2.ContactsTele;
import app.store.ContacterManager;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;
import com.raltarel.civetphone.model.bean.User;
import logging.Logger;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;

public class SearchListAdapter extends BaseAdapter {
    public Context context;
    public List<ContactsTele> contacts;
    public LayoutInflater inflater;
    public View.OnClickListener itemClickListener;
    public View.OnClickListener actionClickListener;
    public String ownJid;

    public SearchListAdapter(Context context, List<ContactsTele> beans,
                             View.OnClickListener itemClickListener, View.OnClickListener actionClickListener) {
        this.context = context;
        this.contacts = beans;
        this.itemClickListener = itemClickListener;
        this.actionClickListener = actionClickListener;
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The current user, lower-cased, is compared below without regard to case against each
        // contact's bare selrano number.
        this.ownJid = SelranoUtil.getLoginConfig(context).getCurrentUser().toLowerCase();
    }

    /**
     * Refills the list held since construction in place rather than swapping references; a null
     * argument just empties it. The given list's elements are copied in, and notifyDataSetChanged
     * then makes the list view rebind its rows.
     */
    public void setData(List<ContactsTele> contacts) {
        this.contacts.clear();
        if(contacts != null){
            this.contacts.addAll(contacts);
        }
        this.notifyDataSetChanged();
    }

    public int getCount() {
        if (contacts == null) {
            return 0;
        }
        return contacts.size();
    }

    @Override
    public Object getItem(int i) {
        return contacts.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ContactsTele contacter = contacts.get(i);
        // The number with the default domain added, used to look the contact up in the roster
        // further down.
        String jid = StringUtil.addDefaultDomain(contacter.getSelranoNo());
        SearchViewHolder holder = null;
        if (convertView == null) {
            // Inflating with the parent and attachToRoot false lets the row keep the layout
            // parameters declared in search_list_item without adding it to the parent.
            convertView = inflater.inflate(R.layout.search_list_item, viewGroup, false);
            holder = new SearchViewHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.civetno);
            holder.avatarView = (RoundRectImageView) convertView.findViewById(R.id.user_image);
            // Type and radius are set only when the row is first inflated, so a recycled row
            // relies on the values set then.
            holder.avatarView.setType(1);
            holder.avatarView.setBorderRadius(15);
            holder.detailView = (TextView) convertView.findViewById(R.id.selrano_bg);
            holder.actionButton = (Button) convertView.findViewById(R.id.sub_button);
            convertView.setTag(holder);
            convertView.setOnClickListener(itemClickListener);
        } else {
            holder = (SearchViewHolder) convertView.getTag();
        }

             //离职头像
                if(contacter.getJobStatus()== -1) {
                    //设置不同语言头像
                    if (SelranoUtil.getLanguageType().equals("cn")) {
                        // For job status -1 the drawable depends on the language code: cn, tw, en
                        // and ja each have their own image, and any other code falls back to the
                        // cn one.
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.leave_job_head_cn);
                    } else if (SelranoUtil.getLanguageType().equals("tw")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.leave_job_head_tw);
                    } else if (SelranoUtil.getLanguageType().equals("en")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.leave_job_head_en);
                    } else if (SelranoUtil.getLanguageType().equals("ja")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.leave_job_head_ja);
                    } else {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.leave_job_head_cn);
                    }
                }else if(contacter.getJobStatus()== 0){
                    //设置不同语言头像
                    if (SelranoUtil.getLanguageType().equals("cn")) {
                        // Job status 0 follows the same language choice, using the
                        // account_unactivated drawables.
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.account_unactivated_cn);
                    } else if (SelranoUtil.getLanguageType().equals("tw")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.account_unactivated_tw);
                    } else if (SelranoUtil.getLanguageType().equals("en")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.account_unactivated_en);
                    } else if (SelranoUtil.getLanguageType().equals("ja")) {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.account_unactivated_ja);
                    } else {
                        ImageUtils.loadAvatar(context, "", holder.avatarView, R.drawable.account_unactivated_cn);
                    }
                }else {
                    // Any other job status loads the avatar from the contact's email together with
                    // the pin_person_nophoto_74 drawable.
                    ImageUtils.loadAvatar(context,contacter.getEmail(),holder.avatarView,R.drawable.pin_person_nophoto_74);
                }
        // The tag holds the raw selrano number, so click handling can identify the row from the
        // name view.
        holder.nameView.setTag(contacter.getSelranoNo());
        holder.nameView.setText(StringUtil.unescapeJava(contacter.getPName()));
        holder.detailView.setText(contacter.getBusinessGroup());
        // When both the name and the business group are empty, the selrano number is shown as the
        // name instead.
        if (contacter.getPName().equals("") && contacter.getBusinessGroup().equals("")){
            holder.nameView.setText(StringUtil.unescapeJava(contacter.getSelranoNo()));
        }

        //自己的号码把按钮setGone();
        User contactUser = ContacterManager.getInstance(context).getUser(jid);
        // Both branches set visibility and enabled state because a recycled row carries these over
        // from whichever contact it showed last.
        if (ownJid.equalsIgnoreCase(contacter.getSelranoNo())) {
            holder.actionButton.setVisibility(View.GONE);
        }else{
            holder.actionButton.setVisibility(View.VISIBLE);
            holder.actionButton.setEnabled(true);
            Logger.log(Log.DEBUG, "liangadd ------jid="+jid);
            Logger.log(Log.DEBUG, "liangadd ------user="+contactUser);

            // Only a roster entry whose item type is both counts as an existing contact. A missing
            // entry or any other item type shows add instead.
            if(contactUser != null && RosterPacket.ItemType.both.equals(contactUser.getItemType())){
                holder.actionButton.setText(context.getResources().getString(R.string.send_msg));
            }
            else {
                holder.actionButton.setText(context.getResources().getString(R.string.add));
                // Disabling happens only on the add path, so a mutual contact with job status -1
                // keeps an enabled send_msg button.
                if(contacter.getJobStatus()== -1){
                    holder.actionButton.setEnabled(false);
                }
            }

        }
        // The tag is set again on each bind, so the action listener receives the contact now shown
        // rather than the one the recycled row first held.
        holder.actionButton.setTag(contacter);
        holder.actionButton.setOnClickListener(actionClickListener);
        convertView.setOnClickListener(itemClickListener);
        return convertView;
    }

    public class SearchViewHolder {
        public RoundRectImageView avatarView;
        public TextView nameView;
        public TextView detailView;
        public Button actionButton;
    }
}
