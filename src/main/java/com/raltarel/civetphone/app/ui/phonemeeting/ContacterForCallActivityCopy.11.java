package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.core.content.ContextCompat;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingParticipantListActivity;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.ToastUtil;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.store.ContacterManager;
import app.util.DialogHelper;
import utils.ImageLoader;
import app.util.ImageUtils;
import utils.StringUtil;
import app.contacts.ui.ParticipantInfoView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 通话人选择，通讯录，手机联系人，已选列表，拨号盘
 */

public class ContacterForCallActivityCopy extends BaseActivity {

    public ImageView avatarView;

    public RelativeLayout rootLayout;

    public Button startCallButton;

    public ListView contactList;
    public View hintView;

    public DialogHelper actionDialog;

    //会议通话显示计时器
    public TextView callStatusView;
    public Chronometer callTimer;

    public ArrayList<String> cantSelectedUserList;

    public TextView hostStatusText;


    public List<String> addGroupTemp = new ArrayList<String>();

    // 存放选择名字或者号码
    public static ArrayList<String> chState = new ArrayList<String>();
    public static ArrayList<String> chState_second = new ArrayList<String>();

    public static ArrayList<String> addphone = new ArrayList<String>();

    // 存放组名称，成员
    public static HashMap<String, String> addGroup = new HashMap<String, String>();

    public String myJid = "";


    public GeneralContactAdapterCopy contactAdapter2;

    public ArrayList<String> selectedJids = new ArrayList<String>();

    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();

    /*
     * true:正在开会 false:未开会
     */
    public boolean meetingStarted = false;

    /**
     * The limit includes the host, because isCanAddUser counts myJid in chState.
     */
    public int maxParticipants;//会议人数最大上限

    public String currentFilter = "";

    public View.OnClickListener confirmClickListener;

    public String response;

    /**
     * Adds the adapter row at roamPosition to the selection according to its partner type: 0 a
     * user, 3 a group, 1 a manually dialed number, 2 a phone contact. A duplicate only shows the
     * telephone_exist toast and changes nothing; a null row is only logged.
     */
    public final void addContacter(int roamPosition, String selranoNo) {
        if (isCanAddUser()) {//最多选maxParticipants人(包括自己)
            ConferenceParticipant contacter = contactAdapter2.getParticipant(roamPosition);
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  contacter = " + contacter);
            if (contacter != null) {
                if (contacter.getPartnerType() == 0) {
                    // Users are keyed by the domain-qualified id. Both chState_second and
                    // addGroupTemp are checked, so an id already chosen as a user or as a group is
                    // not added twice.
                    if (!(chState_second.contains(StringUtil.addDefaultDomain(selranoNo)))
                            && (addGroupTemp == null
                            || !addGroupTemp.contains(StringUtil.addDefaultDomain(selranoNo)))
                    ) {
                        // 添加到选择列表
                        chState.add(StringUtil.addDefaultDomain(selranoNo));
                        chState_second.add(StringUtil.addDefaultDomain(selranoNo));

                        ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                        conferenceParticipant.setParticipantName(selranoNo);
                        conferenceParticipant.setParticipantPhone("");
                        conferenceParticipant.setSeq(1);
                        conferenceParticipant.setPartnerType(0);
                        selectedContacts.add(conferenceParticipant);

                        refreshRecyclerData();
                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  000  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 3) {
                    // A group is recorded in chState, addGroup and addGroupTemp but not in
                    // chState_second. addGroup maps the group key to the row's phone value.
                    if (!addGroup.containsKey(StringUtil.addDefaultDomain(selranoNo))
                            && !chState.contains(StringUtil.addDefaultDomain(selranoNo))
                            && !chState_second.contains(StringUtil.addDefaultDomain(selranoNo))) {
                        // 添加到选择列表
                        chState.add(StringUtil.addDefaultDomain(selranoNo));
                        addGroup.put(StringUtil.addDefaultDomain(selranoNo), contacter.getParticipantPhone());
                        addGroupTemp.add(StringUtil.addDefaultDomain(selranoNo));

                        ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                        conferenceParticipant.setParticipantName(selranoNo);
                        conferenceParticipant.setParticipantPhone(contacter.getParticipantPhone());
                        conferenceParticipant.setSeq(1);
                        conferenceParticipant.setPartnerType(3);
                        selectedContacts.add(conferenceParticipant);

                        refreshRecyclerData();
                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  000  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 1) {

                    String phone = contacter.getParticipantName();
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  phone: " + phone);
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addphone: " + addphone.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  chState: " + chState.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addGroup: " + addGroup.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addGroupTemp: " + addGroupTemp.toString());

                    if (appContext.mobileContact != null) {
                        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  chState: " + appContext.mobileContact.toString());
                    }
                    // addphone holds the raw number while chState holds the domain-qualified form,
                    // so a number is checked in both forms.
                    if (!addphone.contains(phone) && !chState.contains(phone)) {
                        /**
                         * 若该号码已在已选人员的号码列表中，则不可选
                         */
                        Iterator<String> select = chState.iterator();
                        // A number found in the phone list of any already selected entry in
                        // mobileContact counts as a duplicate. The method returns at the first
                        // match without adding anything.
                        while (select.hasNext()) {
                            String userId = select.next();
                            Map<String, ArrayList<String>> mobileContact = appContext.mobileContact;
                            if (mobileContact != null) {
                                if (mobileContact.containsKey(StringUtil.getUserPart(userId))) {
                                    List<String> arrayList = appContext.mobileContact.get(StringUtil.getUserPart(userId));
                                    if (arrayList != null && arrayList.contains(phone)) {
                                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                                        return;
                                    }
                                }
                            }
                        }
                        // 添加到选择列表
                        addphone.add(phone);
                        if (!chState.contains(StringUtil.addDefaultDomain(phone))) {
                            chState.add(StringUtil.addDefaultDomain(phone));
                        }

                        ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                        conferenceParticipant.setParticipantName(selranoNo);
                        conferenceParticipant.setSeq(1);
                        conferenceParticipant.setPartnerType(1);
                        selectedContacts.add(conferenceParticipant);

                        // Manual numbers and phone contacts refresh only the choose list; user and
                        // group picks also refresh the recycler data.
                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 2) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(contacter.getParticipantPhone());

                    String phoneName = contacter.getParticipantName();
                    // The contact name is checked against the app-wide mobileContact map and the
                    // selection, and its number against addphone, before anything is stored.
                    if (!(getAppContext().mobileContact.containsKey(phoneName)) && !chState.contains(StringUtil.addDefaultDomain(phoneName))//chState是选中的人，
                            && !addphone.contains(contacter.getParticipantPhone())
                            ) {
                        // Registering the contact in the shared mobileContact map means the same
                        // name is rejected as a duplicate on a later pick.
                        getAppContext().mobileContact.put(phoneName, list);
                        if (!chState.contains(StringUtil.addDefaultDomain(phoneName))) {
                            chState.add(StringUtil.addDefaultDomain(phoneName));
                        }

                        ConferenceParticipant conferenceParticipant = new ConferenceParticipant();
                        conferenceParticipant.setParticipantName(phoneName);
                        if (list.size() > 0) {
                            conferenceParticipant.setParticipantPhone(list.get(0));
                        } else {
                            conferenceParticipant.setParticipantPhone(contacter.getParticipantPhone());
                        }


                        conferenceParticipant.setSeq(1);
                        conferenceParticipant.setPartnerType(2);
                        selectedContacts.add(conferenceParticipant);

                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  222  position: " + roamPosition);
                }
            } else {
                Logger.log(Log.ERROR, "ContacterForCallActivityCopy.recycler click---listView  contacter == null");
            }
        } else {
            ToastUtil.showToast(context.getResources().getString(R.string.telephone_meeting_limit, maxParticipants));
        }
    }


    /**
     * 打开参会列表页面
     */
    public final void openParticipantList() {
        // Request code 10 identifies this launch when the result comes back. selectedContacts is
        // passed as a Serializable under "selectParticipants".
        Intent participantListIntent = new Intent(this, PhoneMeetingParticipantListActivity.class);
        Bundle data = new Bundle();
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler onDeleteParticipantClick---chState==" + chState.toString());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler onDeleteParticipantClick---chState_second==" + chState_second.toString());
        data.putString("comeFrom", "ContacterForCallActivity");
        data.putSerializable("selectParticipants", this.selectedContacts);
        participantListIntent.putExtras(data);
        startActivityForResult(participantListIntent, 10);
    }

    /**
     * 会议通话中，参会人点击处理事件
     *
     * @param position
     * @param selranoNo
     */
    public final void showParticipantOptions(int position, String selranoNo) {
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onRecyclerGridParticipantClick selranoNo: " + selranoNo + ", position=" + position);
        // myJid is domain-qualified, so selranoNo is qualified before comparing. Tapping one's own
        // avatar only shows a toast and opens no dialog.
        if (StringUtil.addDefaultDomain(selranoNo).equals(myJid)) {
            //点击了自己的头像，不显示踢人、再次召回
            ToastUtil.showToast(context.getResources().getString(R.string.no_kick_myself));
        } else {
            final ParticipantInfoView participantInfoView = new ParticipantInfoView(context, dialogActionListener, confirmClickListener);
            if (actionDialog == null) {
                actionDialog = new DialogHelper(ContacterForCallActivityCopy.this);
            }
            actionDialog.showPhoneMeetingDialog(participantInfoView);
            final RoundRectImageView image = participantInfoView.getImage();
            final TextView delBtn = participantInfoView.getDelBtn();
            final TextView recallBtn = participantInfoView.getRecallBtn();
            // Users and groups carry the domain-qualified id in the button tags; all other types
            // carry selranoNo exactly as passed in.
            if (contactAdapter2.getParticipant(position) != null
                    && (contactAdapter2.getParticipant(position).getPartnerType() == 0
                    || contactAdapter2.getParticipant(position).getPartnerType() == 3)) {
                delBtn.setTag(StringUtil.addDefaultDomain(selranoNo));
                recallBtn.setTag(StringUtil.addDefaultDomain(selranoNo));
                Logger.log(Log.DEBUG, "==ContacterForCallActivityCopy.onRecyclerGridParticipantClick  getUserName: " + ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(selranoNo)));
                if (contactAdapter2.getParticipant(position).getPartnerType() == 0) {
                    participantInfoView.getNameView().setText(ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(selranoNo)));
                } else {
                    participantInfoView.getNameView().setText(StringUtil.getUserPart(contactAdapter2.getParticipant(position).getParticipantPhone()));
                }
                participantInfoView.getContactPhone().setVisibility(View.GONE);

            } else {
                delBtn.setTag(selranoNo);
                recallBtn.setTag(selranoNo);
                /*
                 * 判断通话用户，如果存在手机通讯录多个号码则显示为手机通讯录人名，并显示第一个号码
                 * 如果没有手机通讯录则显示手动输入的手机号码
                 */
                if (getAppContext().mobileContact.get(selranoNo) != null
                        && getAppContext().mobileContact.get(selranoNo).size() > 0
                        && getAppContext().mobileContact.containsKey(selranoNo)
                        ) {
                    /**
                     * 显示名称与电话号码
                     */
                    participantInfoView.getNameView().setText(selranoNo);
                    participantInfoView.getContactPhone().setVisibility(View.VISIBLE);
                    Logger.log(Log.DEBUG, "==ContacterForCallActivityCopy.onRecyclerGridParticipantClick  mobileContact :phone: " + getAppContext().mobileContact.get(selranoNo).toString());
                    participantInfoView.getContactPhone().setText(getAppContext().mobileContact.get(selranoNo).get(0));
                } else {
                    // selectedContacts is read with the adapter position, so it must list
                    // participants in the same order as contactAdapter2.
                    String getName = selectedContacts.get(position).getParticipantName();
                    String getPhone = selectedContacts.get(position).getParticipantPhone();
                    if (TextUtils.isEmpty(getName)) {
                        participantInfoView.getNameView().setText(selranoNo);
                        participantInfoView.getContactPhone().setVisibility(View.GONE);
                    } else {
                        participantInfoView.getNameView().setText(getName);
                        // When the stored name equals the number, the number line is hidden so the
                        // same text is not shown twice.
                        if (TextUtils.isEmpty(getPhone) || (getName.equals(getPhone))) {//name与号码相同时不再显示号码
                            participantInfoView.getContactPhone().setVisibility(View.GONE);
                        } else {
                            participantInfoView.getContactPhone().setVisibility(View.VISIBLE);
                            participantInfoView.getContactPhone().setText(selectedContacts.get(position).getParticipantPhone());
                        }

                    }
                }
            }
            ConferenceParticipant contacter = contactAdapter2.getParticipant(position);
            participantInfoView.getRecallLayout().setVisibility(View.VISIBLE);
            participantInfoView.getLineBelowRecallLayout().setVisibility(View.VISIBLE);
            /**
             * 参会人状态
             * init: 初始化
             * ringing：响铃
             * connected：已接通
             * disconnected：未接通
             * dafault：默认状态
             * noanswer:未接通
             *okcall：成功连接
             *hangup:挂断电话
             * */
            if (meetingStarted && null != contacter
                    && (contacter.getStatus().equals("disconnected")
                    || contacter.getStatus().equals("noanswer")
                    || contacter.getStatus().equals("busy")
                    || contacter.getStatus().equals("cannotcall")
                    || contacter.getStatus().equals("hangup")
                    || contacter.getStatus().equals("over")
                    || contacter.getStatus().equals("occupied")
                    || contacter.getStatus().equals("notcall")
            )) {//未接通，忙线，无法接通，挂断电话，结束，占线，未接听，再次召回才可以点击
                recallBtn.setTextColor(ContextCompat.getColor(context, R.color.selrano_main_color_one));
                recallBtn.setEnabled(true);
                ImageLoader.loadOriginalSize(R.drawable.ponemeeting_dialog_recall_icon, participantInfoView.getRecallImage(), context);
            } else {                              //否则再次召回不可点击
                participantInfoView.getRecallBtn().setTextColor(ContextCompat.getColor(context, R.color.phonemeeting_participant_click_disable));
                recallBtn.setEnabled(false);
                ImageLoader.loadOriginalSize(R.drawable.ponemeeting_dialog_recall_disable_icon, participantInfoView.getRecallImage(), context);
            }

            // 踢出

            if (meetingStarted) {                  //如果开会了，才判断可否踢人
                if (null != contacter &&
                        (contacter.getStatus().equals("init")//初始化，响铃中不可踢人
                                || contacter.getStatus().equals("ringing")
                        )) {
                    delBtn.setTextColor(ContextCompat.getColor(context, R.color.phonemeeting_participant_click_disable));
                    delBtn.setEnabled(false);
                    ImageLoader.loadOriginalSize(R.drawable.ponemeeting_dialog_kick_out_disable_icon, participantInfoView.getDelImage(), context);

                } else {
                    delBtn.setTextColor(ContextCompat.getColor(context, R.color.selrano_main_color_one));
                    delBtn.setEnabled(true);
                    ImageLoader.loadOriginalSize(R.drawable.ponemeeting_dialog_kick_out_icon, participantInfoView.getDelImage(), context);
                }
            } else {
                delBtn.setTextColor(ContextCompat.getColor(context, R.color.selrano_main_color_one));//如果没开会可以点击删除按钮
                delBtn.setEnabled(true);
                ImageLoader.loadOriginalSize(R.drawable.ponemeeting_dialog_kick_out_icon, participantInfoView.getDelImage(), context);
            }

            // Partner type picks the avatar. Types 1 and 2 use fixed icons; type 3 and all others
            // load by the domain-qualified id, each with its own fallback drawable.
            switch (contacter.getPartnerType()) {
                //手动拨号
                case 1:
                    ImageUtils.loadAvatar(context, "", image, R.drawable.manual_dial_ic);
                    break;
                //手机联系人
                case 2:
                    ImageUtils.loadAvatar(context, "", image, R.drawable.phone_contact_icon);
                    break;
                //群组
                case 3:
                    ImageUtils.loadContactAvatar(context, StringUtil.addDefaultDomain(selranoNo), image, R.drawable.group_contact_icon_2);
                    break;
                default:
                    ImageUtils.loadContactAvatar(context, StringUtil.addDefaultDomain(selranoNo)
                            , image, R.drawable.pin_person_nophoto_74);
                    break;
            }
        }

    }

    /**
     * 挂断电话清除页面状态信息
     */
    public final void resetMeetingState() {
        avatarView.setVisibility(View.VISIBLE);
        meetingStarted = false;
        //挂断电话后计时器隐藏
        callStatusView.setVisibility(View.GONE);
        callTimer.setVisibility(View.GONE);
        callTimer.stop();
        hostStatusText.setVisibility(View.GONE);
        //清除进度条
        dismissProgressDialog();
        hintView.setVisibility(View.GONE);
        startCallButton.setText(getResources().getString(R.string.start_call));
        startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
        startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
        response = "createphonemetting";
        currentFilter = "";
        for (ConferenceParticipant contact : selectedContacts) {
            contact.setStatus("default");
        }
        refreshRecyclerData();
        updateHostStatus("default");
        contactAdapter2.notifyDataSetChanged();
    }

    /**
     * Returns whether one more participant still fits under maxParticipants. As a side effect
     * chState gains myJid if it is absent.
     */
    public boolean isCanAddUser(boolean retrofit) {
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  chState = " + chState.toString());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  addphone = " + addphone.toString());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  mobileContact.size = " + getAppContext().mobileContact.size());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  chState_second = " + chState_second.toString());
        if (cantSelectedUserList != null) {
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  cantSelectedUserList = " + cantSelectedUserList.toString());
        }
        // Adding myJid here makes chState always count the host, so every limit check below
        // includes the caller's own seat. It also changes chState for everything that reads it
        // afterwards.
        if (!chState.contains(myJid)) {
            chState.add(myJid);//chState里加上自己的jid，使得计数的时候，能踢主持人
        }
        // count starts from the selected set, host included. Each entry of cantSelectedUserList
        // that is not already in chState adds one seat, so a person present in both is counted
        // only once.
        int count = chState.size();
        if (cantSelectedUserList != null && cantSelectedUserList.size() > 0) {
            for (int i = 0; i < cantSelectedUserList.size(); i++) {
                if (chState == null || chState.size() <= 0 || !chState.contains(cantSelectedUserList.get(i))) {//再次召回，选择的人员合单独选中的人员，有可能有重复人员
                    count++;//count的数量，本来就是包括主持人自己的，所以再加上list的数量就够了，不用多加1
                }
            }
        }
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  callMettingMemberLimt = " + maxParticipants + ",  count:" + count);
        boolean isCanAddUser;
        // The strict comparison leaves room for exactly one more pick. With maxParticipants 4 and
        // chState holding self plus two others, count is 3 and the add is allowed; after that add
        // count is 4 and further adds are refused.
        if (count < maxParticipants) {//添加一个后3+1如果等于4，那么之后就不能添加了
            isCanAddUser = true;
        } else {
            isCanAddUser = false;
        }
        // With retrofit set, a count equal to the limit still passes. With maxParticipants 4, a
        // count of 4 returns true and a count of 5 does not.
        if (retrofit && count <= maxParticipants) {
            isCanAddUser = true;
        }
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  flag = " + isCanAddUser);
        // The toast is shown once per selected participant in a failed state, so several failed
        // participants produce several toasts. getStatus() must not return null for any selected
        // participant here.
        if (!isCanAddUser) {//当后台可容纳的会议人数小于预设人数时，将不能再选人了，
            // 此时，初始化或者失败的人员都状态都会变成失败，都一样，那么误判了
            for (ConferenceParticipant contacter : selectedContacts) {
                String status = contacter.getStatus();
                if (status.equals("noanswer")
                        || status.equals("disconnected")
                        || status.equals("cannotcall")
                        || status.equals("hangup")
                        || status.equals("over")
                        ) {
                    ToastUtil.showToast(getResources().getString(R.string.members_full_flag));
                }
            }
        }
        return isCanAddUser;
    }

}
