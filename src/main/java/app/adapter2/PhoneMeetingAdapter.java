/*
 * Renders phone conference participants, one row each, with avatar, name, a call-state icon and
 * text, and action buttons. For each row getView normalizes the participant name into a jid,
 * chooses the name and avatar by partner type, maps the status string to an icon and label, and
 * shows the redial button only for ended or failed calls. The logged-in user, held in creatorJid,
 * is labelled as creator. That row's kick button becomes an open control, shown only while the
 * application's memberstate entry for that jid is neither connected nor ringing. Every other row
 * gets a delete control instead. Each button is tagged with the row's jid so the shared listeners
 * know which participant was tapped.
 */
package app.adapter2;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;
import java.util.List;
import java.util.Locale;

import logging.Logger;
import app.model2.ConferenceParticipant;
import app.store.ContacterManager;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import selrano.config.AppConstant;

public class PhoneMeetingAdapter extends BaseAdapter {
    /**
     * getCount and getView read this list directly, so changes to it show after the adapter is
     * notified.
     */
    public List<ConferenceParticipant> items;
    public Context context;
    public LayoutInflater inflater;
    public View.OnClickListener kickClickListener;
    public View.OnClickListener repeatClickListener;
    public View.OnClickListener deleteClickListener;
    public View.OnClickListener voiceClickListener;
    /**
     * Holds the logged-in user's jid with the default domain added, set once in the constructor;
     * rows with this jid get the host treatment.
     */
    public String creatorJid;
    public String selectedJid;

    /**
     * Listeners are matched by position: listener is voice, listener3 delete, listener4 kick and
     * listener5 redial.
     */
    public PhoneMeetingAdapter(Context c, List<ConferenceParticipant> list1, View.OnClickListener listener, View.OnClickListener listener2,
                               View.OnClickListener listener3, View.OnClickListener listener4, View.OnClickListener listener5) {
        inflater = (LayoutInflater) c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.items = list1;
        this.voiceClickListener = listener;
        this.deleteClickListener = listener3;
        this.kickClickListener = listener4;
        this.repeatClickListener = listener5;
        context = c;

        creatorJid = StringUtil.addDefaultDomain(SelranoUtil.getLoginConfig(c).getUserName());
    }

    public String getSelectedJid() {
        return selectedJid;
    }

    public void setSelectedJid(String selectedJid) {
        this.selectedJid = selectedJid;
        // Setting the selection redraws every row.
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return (items == null) ? 0 : items.size();
    }

    @Override
    public Object getItem(int i) {
        return items.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    /**
     * 会议室参与者状态列表
     */
    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // The default domain is added so the jid compares equal to creatorJid, which is built the
        // same way.
        String userJid = StringUtil.addDefaultDomain(items.get(i).getParticipantName());
        int partnerType = items.get(i).getPartnerType();
        String state = items.get(i).getStatus();
        PhoneMeetingHolder2 holder;
        if (view == null) {
            view = inflater.inflate(R.layout.phonemetting_item, null);
            holder = new PhoneMeetingHolder2();
            holder.statusIcon = (ImageView) view.findViewById(R.id.memberstaus);
            holder.avatarView = (RoundRectImageView) view.findViewById(R.id.memberImage);
            holder.avatarView.setType(1);
            holder.avatarView.setBorderRadius(10);
            holder.nameView = (TextView) view.findViewById(R.id.memberName);
            holder.statusView = (TextView) view.findViewById(R.id.memberStatus);
            holder.voiceSelectIcon = (ImageView) view.findViewById(R.id.voice_select);
            holder.kickButton = (ImageButton) view.findViewById(R.id.kicc_member);
            holder.popLayout = (LinearLayout) view.findViewById(R.id.pop_layout);
            holder.voiceButton = (ImageButton) view.findViewById(R.id.voice_btn);
            ImageButton kickButton = (ImageButton) view.findViewById(R.id.kicc_btn);// 踢人的按钮
            holder.repeatCallButton = (ImageButton) view.findViewById(R.id.repeat_call);
            view.setTag(holder);
        } else {
            holder = (PhoneMeetingHolder2) view.getTag();
        }

        String appDoc = AppConstant.appFilesPath;
        String image = appDoc + File.separator + ImageUtils.accountImgDir;
        String userName = StringUtil.getUserPart(userJid);
        // Types 1 and 2 strip a marker from the jid before taking the user part, e.g.
        // "abcoperation" becomes "abc". They use a fixed icon instead of a contact photo.
        if (partnerType == 1) {
            userName = StringUtil.getUserPart(userJid.replace("operation", ""));
            ImageLoader.loadOriginalSize(R.drawable.icon_concall_enter, holder.avatarView, context);
        } else if (partnerType == 2) {
            Logger.log(Log.DEBUG, "repeatadapter--jid-->" + userJid);
            userName = StringUtil.getUserPart(userJid.replace("fromPhone", ""));
            Logger.log(Log.DEBUG, "repeatadapter--name-->" + userName);
            ImageLoader.loadOriginalSize(R.drawable.phone_contact_icon, holder.avatarView, context);

        } else {
            // Other participants show their contact display name and contact avatar, with a
            // placeholder when no photo loads.
            userName = ContacterManager.getInstance(context).getDisplayName(userJid);
            VCardInfo cardInfo = VCardDao.getInstance(context).getVCardInfo(userJid.toLowerCase(Locale.ENGLISH));
            if (cardInfo != null && context.getResources().getString(R.string.sex_woman).equals(cardInfo.getSex())) {
                ImageUtils.loadContactAvatar(context, userJid, holder.avatarView, R.drawable.pin_person_nophoto_74);
            } else {
                ImageUtils.loadContactAvatar(context, userJid, holder.avatarView, R.drawable.pin_person_nophoto_74);
            }
        }

        // Tags are reset on every bind because rows are recycled; the listeners read the jid back
        // from the clicked view.
        holder.voiceSelectIcon.setTag(userJid);
        holder.kickButton.setTag(userJid);
        holder.repeatCallButton.setTag(userJid);
        holder.repeatCallButton.setOnClickListener(repeatClickListener);
        // Redial starts hidden; the switch below turns it on only for states where a call ended or
        // could not connect.
        holder.repeatCallButton.setVisibility(View.GONE);
        // state must not be null, since a switch on a null String throws NullPointerException; an
        // unknown value falls to default, which shows the connecting text with no redial.
        switch (state) {
            case "init":/* 初始化状态，处于队列中 */
                holder.repeatCallButton.setVisibility(View.GONE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.in_queue));
                break;
            case "ringing":/* 拨通准备通话过程中状态 */
                holder.repeatCallButton.setVisibility(View.GONE);
                // The ringing icon is an animation set as the background and started, so it runs
                // while the row shows this state.
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.anim.call_connecting));
                ((AnimationDrawable) holder.statusIcon.getBackground()).start();
                holder.statusView.setText(context.getResources().getString(R.string.ringing));
                break;
            case "connected":/* 对讲状态 */
                holder.repeatCallButton.setVisibility(View.GONE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_success));
                holder.statusView.setText(context.getResources().getString(R.string.telephone_online));
                break;
            case "disconnected":/* 断开连接状态（踢出会议室） */
                holder.repeatCallButton.setVisibility(View.VISIBLE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.kicked_out));
                break;
            case "noanswer":/* 未接听 */
                holder.repeatCallButton.setVisibility(View.VISIBLE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.no_response));
                break;
            case "busy":/* 用户分机幕忙状态 */
                holder.repeatCallButton.setVisibility(View.VISIBLE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.user_busy));
                break;
            case "cannotcall":/* 不可接入状态 */
                holder.repeatCallButton.setVisibility(View.VISIBLE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.telephone_outline));
                break;
            case "over":/* 通话完成状态 */
                // After a finished round, every row except the host's is offered a redial.
                if (!userJid.equals(creatorJid)) {
                    holder.repeatCallButton.setVisibility(View.VISIBLE);
                }
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.round_finished));
                break;
            case "nophones":/* 不存在电话通道状态 */
                holder.repeatCallButton.setVisibility(View.GONE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.no_called_number));
                break;
            case "hangup":/* 挂断电话状态 */
                holder.repeatCallButton.setVisibility(View.VISIBLE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.telephone_hook));
                break;
            default:
                holder.repeatCallButton.setVisibility(View.GONE);
                holder.statusIcon.setBackground(context.getResources().getDrawable(R.drawable.call_noanswer));
                holder.statusView.setText(context.getResources().getString(R.string.init_connection));
                break;

        }

        // The voice-select icon stays hidden in every state.
        holder.voiceSelectIcon.setVisibility(View.GONE);
        // 显示具体名字
        holder.nameView.setText(userName);
        if (partnerType == 2) {
            Logger.log(Log.DEBUG, "repeatphonemeetadapte----type ==2-->" + userName);
            holder.nameView.setText(userName);
        }

        if (userJid.equals(creatorJid)) {
            // The host's name gets the creator label appended after the name chosen above.
            holder.nameView.setText(userName + context.getResources().getString(R.string.creator));
        }

        holder.voiceButton.setOnClickListener(voiceClickListener);
        // The pop-up layout is collapsed on every bind so recycled rows never show it open.
        holder.popLayout.setVisibility(View.GONE);
        // For the host row, redial is forced hidden even if the switch showed it. The kick control
        // shows only when memberstate has an entry for the host whose state is neither connected
        // nor ringing; with no entry it stays hidden.
        if (userJid.equals(creatorJid)) {// 是否为主持人
            holder.kickButton.setBackground(context.getResources().getDrawable(R.drawable.open));
            holder.repeatCallButton.setVisibility(View.GONE);
            if (((AppContext) context.getApplicationContext()).memberstate.get(creatorJid) != null
                    && ((AppContext) context.getApplicationContext()).memberstate.get(creatorJid).getStatus() != MeetingStatus.CallState.connected
                    && ((AppContext) context.getApplicationContext()).memberstate.get(creatorJid).getStatus() != MeetingStatus.CallState.ringing) {
                holder.kickButton.setVisibility(View.VISIBLE);
                holder.kickButton.setOnClickListener(kickClickListener);
            } else {
                holder.kickButton.setVisibility(View.GONE);
            }
        } else {
            // The listener is set again on every bind because a recycled row may have held the
            // host's kick listener.
            holder.kickButton.setBackground(context.getResources().getDrawable(R.drawable.appitem_del_btn_normal));
            holder.kickButton.setOnClickListener(deleteClickListener);
            holder.kickButton.setVisibility(View.VISIBLE);
        }

        return view;
    }

    /**
     * Cached in the row's tag so recycled rows reuse the looked-up views.
     */
    public class PhoneMeetingHolder2 {
        public ImageView statusIcon;
        public RoundRectImageView avatarView;
        public TextView nameView;
        public TextView statusView;
        public ImageView voiceSelectIcon;
        public ImageButton voiceButton;
        public ImageButton kickButton;
        public ImageButton repeatCallButton;
        public LinearLayout popLayout;
    }
}
