/*
 * Lists recommended contacts with avatar, name, a source line, and either an add button or a
 * status label. replaceRecommendations refills the same list with users not marked departed, and
 * markRecommendAccepted sets priority 2 on matching jids. Neither method notifies the adapter, so
 * callers must refresh it. getView picks the name from the nickname, address or vCard in turn and
 * builds the source line from the website code and the note. It then sets the button and status by
 * priority and by whether both users are private contacts, and hides both controls for departed
 * users.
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
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.util.List;

import logging.Logger;
import app.model2.ContactDetail;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

public class RecommendAdapter extends BaseAdapter{

    /**
     * Kept by reference; replaceRecommendations clears and refills this same object, so the list
     * passed to the constructor is changed too.
     */
    public List<ContactDetail> recommendations;
    public Context context;
    public LayoutInflater inflater;
    public View.OnClickListener itemClickListener;
    public View.OnClickListener actionClickListener;
    public RecommendAdapter(Context c, List<ContactDetail> phoneUsers, View.OnClickListener itemClickListener,
                            View.OnClickListener actionClickListener) {
        this.context = c;
        this.recommendations = phoneUsers;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.itemClickListener = itemClickListener;
        this.actionClickListener = actionClickListener;
    }


    /**
     * 替换推荐列表
     */
    public void replaceRecommendations(List<ContactDetail> recommends) {
        // Clearing comes first, so if recommends is this same list the loop sees size zero and the
        // result is empty.
        recommendations.clear();
        for (int i=0; i<recommends.size(); i++) {
            ContactDetail pu = recommends.get(i);
            // Entries whose email address counts as departed are dropped.
            if(!SelranoUtil.isDeparted(context, pu.getEmailAddress())){
                recommendations.add(recommends.get(i));
            }
        }
    }

    /**
     * 更新推荐状态
     */
    public void markRecommendAccepted(String JID){
        // Every entry whose jid matches ignoring case gets priority 2, which getView shows as
        // accepted; each entry's email address must be non-null.
        for (int i=0; i<recommendations.size(); i++) {
            ContactDetail phoneUser = recommendations.get(i);
            String userJID=phoneUser.getEmailAddress();
            Logger.log(Log.DEBUG, "hm   RecommendAdapter   updateRecommend  userJID==>"+userJID);
            if(userJID.equalsIgnoreCase(JID)){
                Logger.log(Log.DEBUG, "hm   RecommendAdapter  updateRecommend   userJID.equalsIgnoreCase(JID)=true");
                phoneUser.setPriority(2);
            }
            recommendations.set(i,phoneUser);
        }
    }


    @Override
    public int getCount() {
        return recommendations.size();
    }

    @Override
    public Object getItem(int position) {
        return recommendations.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ContactDetail phoneUser = recommendations.get(position);
        RecommendHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.recommend_item, null);
            holder = new RecommendHolder();
            holder.nameView = (TextView) convertView.findViewById(R.id.userssname);
            holder.fromView = (TextView) convertView.findViewById(R.id.userssnamefrom);
            holder.avatarView = (RoundRectImageView) convertView.findViewById(com.artifex.R.id.image);
            holder.avatarView.setType(1);
            holder.avatarView.setBorderRadius(15);
            holder.addButton = (Button) convertView.findViewById(R.id.addbuttonuser);
            holder.stateView = (TextView)convertView.findViewById(R.id.show_user_state);
            // 给按钮设置tag
            holder.addButton.setTag(holder);

            // The row click listener is attached only when a row is inflated.
            convertView.setOnClickListener(itemClickListener);
            convertView.setTag(holder);
        } else {
            holder = (RecommendHolder) convertView.getTag();
        }
        // The jid is refreshed on every bind because the holder is reused across positions.
        holder.setJid(phoneUser.getEmailAddress());
        String displayName=phoneUser.getNickname();
        // Only an empty nickname counts as missing; any other nickname is shown as is.
        boolean isAllName="".equals(displayName);
        holder.addButton.setOnClickListener(actionClickListener);
        if(!isAllName) {
            holder.nameView.setText(displayName);
        }else{
            // With no nickname: jobTitle "0" shows the address, or the empty name if the address
            // is empty. Other jobTitle values try the vCard first name, then its nickname, and
            // with no vCard fall back to the user part of the jid.
            if(phoneUser.getJobTitle()!=null&&phoneUser.getAddress()!=null) {
                if (phoneUser.getJobTitle().equals("0")) {
                    holder.nameView.setText(phoneUser.getAddress().equals("")?displayName:phoneUser.getAddress());
                } else {
                    VCardInfo vCardInfo = VCardDao.getInstance(context).queryVCardInfo(phoneUser.getEmailAddress());
                    if (vCardInfo!=null) {
                        if (!vCardInfo.getFirstName().isEmpty()) {
                            displayName=vCardInfo.getFirstName();
                            holder.nameView.setText(displayName);
                        } else if (!vCardInfo.getNickname().isEmpty()) {
                            displayName=vCardInfo.getNickname();
                            holder.nameView.setText(displayName);
                        }
                    }else{
                        if(isAllName){
                            displayName= StringUtil.getUserPart(phoneUser.getEmailAddress());
                            holder.nameView.setText(displayName);
                        }else{
                            holder.nameView.setText(displayName);
                        }
                    }
                }
            }
        }

        // Website code "1", "2" or "3" picks the phone, common or corporation contact label plus a
        // colon; other codes give an empty prefix. E.g. code "2" with note "Team" reads as the
        // common-contact label, a colon, then "Team".
        String showFrom=phoneUser.getWebsite().equals("1")?context.getResources().getString(R.string.phone_contact)+":":phoneUser.getWebsite().equals("2")?context.getResources().getString(R.string.common_contact)+":":phoneUser.getWebsite().equals("3")?context.getResources().getString(R.string.corporation_contact)+":":"";
        if(phoneUser.getNote().equals("")){
            // An empty note ignores the website code and shows the phone-contact label with the
            // display name, which may have been replaced from the vCard above.
            showFrom=context.getResources().getString(R.string.phone_contact);
            holder.fromView.setText(showFrom+":"+displayName);
        }else{
            holder.fromView.setText(showFrom + phoneUser.getNote());
        }
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getJID()==>"+phoneUser.getEmailAddress());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getStatus()==>"+phoneUser.getPriority());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getPhonename()==>"+phoneUser.getNickname());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getTitleType()==>"+phoneUser.getJobTitle());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getTitleContent()==>"+phoneUser.getAddress());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getSubtitleType()==>"+phoneUser.getWebsite());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   phoneUser.getSubtitleContent()==>"+phoneUser.getNote());
        Logger.log(Log.DEBUG, "hmRecommendAdapter   getView   ~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~");
        // Priority 0 means no invite was sent yet, 1 means an invite was sent, and any other
        // value, such as the 2 set by markRecommendAccepted, shows the accepted state. When both
        // users are private contacts, the accepted label replaces the button in every case.
        if (phoneUser.getPriority() == 0) {
            // 新的邀请后是否已经在私密列表
            holder.addButton.setText(context.getResources().getString(R.string.add));
            if(ContacterManager.getInstance(context).isBothPrivateContact(phoneUser.getEmailAddress())){
                holder.addButton.setText(context.getResources().getString(com.artifex.R.string.accept));
                holder.addButton.setEnabled(false);
                holder.addButton.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(context.getResources().getString(com.artifex.R.string.accept));
            }else{
                // Visibility and enabled state are reset here because a recycled row may have
                // hidden or disabled the button.
                holder.addButton.setVisibility(View.VISIBLE);
                holder.addButton.setEnabled(true);
                holder.stateView.setVisibility(View.GONE);
            }

        } else if (phoneUser.getPriority() == 1) {
            // 已经发邀请成功后是否已经在私密列表
            if(ContacterManager.getInstance(context).isBothPrivateContact(phoneUser.getEmailAddress())){
                holder.addButton.setText(context.getResources().getString(com.artifex.R.string.accept));
                holder.addButton.setEnabled(false);
                holder.addButton.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(context.getResources().getString(com.artifex.R.string.accept));
            }else{
                holder.addButton.setText(context.getResources().getString(R.string.request_accepted));
                holder.addButton.setEnabled(false);
                holder.addButton.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.VISIBLE);
                holder.stateView.setText(context.getResources().getString(R.string.request_accepted));
            }

        } else {
            holder.addButton.setText(context.getResources().getString(com.artifex.R.string.accept));
            holder.addButton.setEnabled(false);
            holder.addButton.setVisibility(View.GONE);
            holder.stateView.setVisibility(View.VISIBLE);
            holder.stateView.setText(context.getResources().getString(com.artifex.R.string.accept));
        }

        //加载头像
        ImageUtils.loadAvatarOrDefault(context, phoneUser.getEmailAddress(), phoneUser.getDepartment(),
                holder.avatarView, R.drawable.pin_person_nophoto_74);
        // This check runs last, so for departed users it overrides the visibility chosen above and
        // hides both the button and the label.
        if(phoneUser.getEmailAddress()!=null&&!phoneUser.getEmailAddress().isEmpty()) {
            if (SelranoUtil.isDeparted(context, phoneUser.getEmailAddress())) {
                holder.addButton.setVisibility(View.GONE);
                holder.stateView.setVisibility(View.GONE);
            }
        }
        return convertView;
    }

    /**
     * jid is rebound on every getView call and read by the add button's listener through the
     * button tag.
     */
    public class RecommendHolder {
        public RoundRectImageView avatarView;
        public TextView nameView;
        public TextView fromView;
        public Button addButton;
        public TextView stateView;
        public String jid;

        public String getJid() {
            return jid;
        }

        public void setJid(String jid) {
            this.jid = jid;
        }
    }
}
