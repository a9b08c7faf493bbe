package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.RemoteException;
import android.text.TextUtils;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.PhoneContactView;
import com.raltarel.view.widget.ToastUtil;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import util.StringUtil;

/**
 * 选择服务器中的联系人Activity.
 */
public class ContacterForCallActivityCopy extends BaseActivity {

    /**
     * These static lists and maps are shared by every instance of this activity and persist
     * between instances. chState holds the chosen ids in domain form, chState_second holds Selrano
     * contacts as returned, addphone holds manually entered numbers, and addGroup maps group jids
     * to the value used as the participant phone.
     */
    public static ArrayList<String> chState = new ArrayList<>();
    public static ArrayList<String> chState_second = new ArrayList<>();
    public static ArrayList<String> addphone = new ArrayList<>();
    public static HashMap<String, String> addGroup = new HashMap<>();
    //更新布局
    public GeneralContactAdapterCopy contactAdapter2;
    public PhoneContactView phoneNumberAdapter;

    public List<String> addGroupTemp = new ArrayList<>();

    //附加状态变量
    public ArrayList<String> selectedJids = new ArrayList<>();
    public HashMap<String, String> contactNameMap = new HashMap<>();
    public List<String> invitedUsers = new ArrayList<>();
    public List<Contacts> contactInfos = new ArrayList<>();
    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();
    /**
     * When true, new participants get status "init" and are sent to conferencePresenter.addMember
     * at once; otherwise they are only listed.
     */
    public boolean meetingStarted = false;
    public PhoneMeetingAgent conferencePresenter = null;
    public String currentFilter = "";
    /**
     * hostNumber2 holds the last number returned by the manual entry screen.
     */
    public String hostNumber = null, hostNumber2;
    public String myJid = "";
    public String kickedJid = "";
    /**
     * 最大与会人数
     */
    public int maxParticipants;
    public DialogInterface.OnClickListener confirmListener;
    public DialogInterface.OnClickListener cancelListener;
    public DialogInterface.OnClickListener dialogClickListener;
    public TextView contactNameText;
    public TextView contactNumberText;
    public IMConnection openfireService;
    public ServiceConnection serviceConnection;


    /**
     * 手机通讯录联系人是否可以添加的判断标准
     *
     * @return true or false
     */
    public boolean isCanAddUser() {
        return isCanAddUser(false);
    }

    // 从通讯录选择联系人过程获取的联系人姓名
    public String getContentPickName(Uri data) {
        Cursor c = getContentResolver().query(data, null, null, null, null);
        String phoneUser = "";
        if (c.moveToFirst()) {
            phoneUser = c.getString(c.getColumnIndex("display_name"));
        }
        c.close();
        return phoneUser;
    }

    public void kickParticipantListener(String kickJid) {
        kickedJid = kickJid;
        // kickedJid is set even when the kick is refused for being the user's own jid.
        if (kickJid.equals(myJid)) {
            ToastUtil.show(context.getResources().getString(R.string.no_kick_myself));
            return;
        }
        if (newAlertDialogUtil == null) {
            newAlertDialogUtil = new DialogHelper(this);
        }
        newAlertDialogUtil.showAlertDialog("",
                context.getResources().getString(R.string.kick_out_meeting),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), kickConfirmListener, cancelListener);
    }

    public void connectService() {
        // The service is bound only when no connection is held yet; otherwise the existing
        // connection is told to reconnect, and a RemoteException is only printed.
        if (openfireService == null) {
            bindService(new Intent(this, OpenService.class), serviceConnection, BIND_ABOVE_CLIENT);
            Logger.log(3,"dev ------------- phone  bindService ");
        } else {
            try {
                Logger.log(3,"dev ------------- phone  reconnection ");
                openfireService.reconnect();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 操作返回刷新数据
     *
     * @param requestCode
     * @param resultCode
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        dismissProgressDialog();
        Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  data : " + data);
        Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  resultCode : " + resultCode);
        Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  requestCode : " + requestCode);
        // The soft keyboard is closed only when the window already has a decor view.
        if (getWindow().peekDecorView() != null) {
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  getWindow().peekDecorView() != null ");
            closeInput(getWindow().peekDecorView());
        }

        // The host contact is the first entry in contactInfos whose state is true. myContact is
        // reset on every pass, so it stays null if no entry qualifies.
        if (requestCode == 1123) {// 更换主持人使用
            refreshMyPhoneList();
            if (contactInfos != null) {
                Logger.log(3,"ContacterForCallActivityCopy.onActivityResulttemp:" + contactNumberText.getText().toString());
                for (Contacts contact : contactInfos) {
                    contactNumberText.setText("");
                    Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  1123 contact.getContactNum():" + contact.getContactNum());
                    appContext.myContact = null;
                    if (contact.getContactState()) {
                        appContext.myContact = contact;
                        Logger.log(3,"ContacterForCallActivityCopy.Spiner.initialize  ContactName()=" + contact.getContactName());
                        Logger.log(3,"ContacterForCallActivityCopy.Spiner.initialize  ContactNum()=" + contact.getContactNum());
                        contactNameText.setText(contact.getContactName());
                        contactNumberText.setText(contact.getContactNum());
                        break;
                    }
                }
            }
        }

        // Group contacts come back with RESULT_CANCELED. A change count of zero means nothing was
        // selected or deselected, so nothing is rebuilt.
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {//集团联系人
            //选中和取消选中的
            int selectcount = data.getIntExtra("select_change_count", 0);
            Logger.log(3,"do====ContacterForCallActivityCopy.onActivityReuslt GroupContact selected item change count :" + selectcount);
            if (selectcount <= 0) {
                return;
            }
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  集团联系人 addGroup : " + addGroup.toString());
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  集团联系人 chState_second : " + chState_second.toString());
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  集团联系人 chState : " + chState.toString());
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  集团联系人 addGroupTemp : " + addGroupTemp.toString());

            Boolean isExitst = false;
            // 记录当前选中联系人
            if (selectedJids != null) {
                selectedJids.clear();
            }
            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                String jid = entry.getKey();
                // An entry counts as known if addGroupTemp holds either its domain form or its
                // user part; new entries are always stored in domain form.
                if (!addGroupTemp.contains(StringUtil.addDefaultDomain(jid))
                        && !addGroupTemp.contains(StringUtil.getUserPart(jid))) {
                    addGroupTemp.add(StringUtil.addDefaultDomain(jid));
                    if (!chState.contains(StringUtil.addDefaultDomain(jid))) {
                        chState.add(StringUtil.addDefaultDomain(jid));
                    }
                    String groupContactName = entry.getValue();
                    Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  集团联系人 groupContactName : "
                            + groupContactName + ",  jid : " + jid);
                    // Participant names are stored as user parts, so each is given the default
                    // domain before comparing with the jid. Inside this scan, a jid equal to myJid
                    // also counts as existing.
                    for (int i = 0; i < selectedContacts.size(); i++) {
                        if (jid.equals(StringUtil.addDefaultDomain(selectedContacts.get(i).getParticipantName())) || jid.equals(myJid)) {

                            isExitst = true;
                            break;
                        } else {

                            isExitst = false;
                        }
                    }

                    if (!isExitst) {
                        ConferenceParticipant temp = new ConferenceParticipant();
                        // Participant types used here are 0 for Selrano contacts, 1 for manually
                        // entered numbers, 2 for phone-book contacts and 3 for group contacts.
                        // Status "init" is set only when the meeting has already started.
                        temp.setSeq(1);
                        temp.setParticipantName(StringUtil.getUserPart(jid));
                        temp.setParticipantPhone(groupContactName);
                        temp.setPartnerType(3);
                        if (meetingStarted) {
                            temp.setStatus("init");
                        } else {
                            temp.setStatus("");
                        }
                        selectedContacts.add(temp);
                    }
                    // selectedJids was cleared above, so addMember gets only this batch's new
                    // group entries, as user parts.
                    if (meetingStarted) {
                        selectedJids.add(StringUtil.getUserPart(jid));
                    }
                }
            }
            refreshChooseList();
            if (meetingStarted) {
                // Each addMember call fills the list slot that matches its type code: 0 first, 3
                // second, 1 third, 2 second plus the name-to-numbers map.
                conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter, null,
                        selectedJids, null, null, 3);
            }
        }

        //添加civet联系人(前)
        if (resultCode == 200 && requestCode == 200) {
            if (data == null) {
                return;
            }
            ArrayList<String> result = data.getStringArrayListExtra("members");// 接受返回值
            Logger.log(3,"ContacterForCallActivityCopy.onActivityResult  selrano_contact   result: " + result.toString());
            if (result.size() > 0) {
                // 记录当前选中联系人
                if (selectedJids != null) {
                    selectedJids.clear();
                }
                for (int i = 0; i < result.size(); i++) {
                    // chState_second tracks Selrano contacts already taken, so a contact returned
                    // again does not become a second participant.
                    if (!chState_second.contains(result.get(i))) {
                        if (!chState.contains(result.get(i))) {
                            chState.add(result.get(i));
                        }
                        chState_second.add(result.get(i));
                        if (!invitedUsers.contains(result.get(i))) {
                            invitedUsers.add(result.get(i));
                        }
                        ConferenceParticipant temp = new ConferenceParticipant();
                        temp.setSeq(1);
                        temp.setParticipantName(StringUtil.getUserPart(result.get(i)));
                        temp.setParticipantPhone("");
                        temp.setPartnerType(0);
                        if (meetingStarted) {
                            temp.setStatus("init");
                        } else {
                            temp.setStatus("");
                        }
                        selectedContacts.add(temp);
                        refreshChooseList();
                    }
                    // When a meeting is running, every returned member is queued for addMember,
                    // not only the ones new to this list.
                    if (meetingStarted) {
                        selectedJids.add(result.get(i));
                    }
                }
                if (meetingStarted) {
                    conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter,
                            selectedJids, null, null, null, 0);
                }
            }
        }

        //打开通讯录
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // The member limit is checked before the picked contact is read, and the limit is
            // shown in the toast.
            if (isCanAddUser()) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    ArrayList<String> temp = getContentPickAllPhone(contactData);
                    String phoneUser = getContentPickName(contactData);
                    Logger.log(3,"ContacterForCallActivityCopy.PICK_CONTACT  temp: " + temp.toString());
                    Logger.log(3,"ContacterForCallActivityCopy.PICK_CONTACT  phoneUser: " + phoneUser);
                    // A contact can have several numbers, so a dialog lets the user choose one;
                    // the choice is handled by confirmListener.
                    phoneNumberAdapter = new PhoneContactView(context, temp, phoneUser);
                    if (newAlertDialogUtil == null) {
                        newAlertDialogUtil = new DialogHelper(this);
                    }
                    newAlertDialogUtil.showConfirmDialog(
                            context.getResources().getString(R.string.choose_phone_num), phoneNumberAdapter,
                            confirmListener, dialogClickListener);
                    Logger.log(3,"ContacterForCallActivityCopy.PICK_CONTACT  1111111   phoneUser: " + phoneUser);
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, maxParticipants));
            }
        }
        // 删除添加联系人
        if (resultCode == 200 && requestCode == 10) {
            if (data == null || data.getStringArrayListExtra("backList") == null) {
                return;
            }
            ArrayList<String> deleteList = data
                    .getStringArrayListExtra("backList");// 接受返回值
            ArrayList<ConferenceParticipant> delList = new ArrayList<>();
            if (deleteList != null && deleteList.size() > 0) {
                for (int i = 0; i < deleteList.size(); i++) {
                    chState.remove(deleteList.get(i));
                    if (chState_second.contains(deleteList.get(i))) {
                        chState_second.remove(deleteList.get(i));
                    }
                    if (invitedUsers.contains(deleteList.get(i))) {
                        invitedUsers.remove(deleteList.get(i));
                    }
                    if (addphone.contains(StringUtil.getUserPart(deleteList.get(i)))) {
                        addphone.remove(StringUtil.getUserPart(deleteList.get(i)));
                    }
                    if (appContext.mobileContact.get(StringUtil.getUserPart(deleteList.get(i))) != null) {
                        appContext.mobileContact.remove(StringUtil.getUserPart(deleteList.get(i)));
                    }

                    Logger.log(3,"ContacterForCallActivityCopy.onActivityResult   delete participant addGroup = " + addGroup.toString());
                    Logger.log(3,"ContacterForCallActivityCopy.onActivityResult   delete participant addGroupTemp = " + addGroupTemp.toString());

                    if (addGroup.containsKey(StringUtil.addDefaultDomain(deleteList.get(i)))) {
                        addGroup.remove(StringUtil.addDefaultDomain(deleteList.get(i)));
                    }
                    if (addGroupTemp.contains(StringUtil.addDefaultDomain(deleteList.get(i)))) {
                        addGroupTemp.remove(StringUtil.addDefaultDomain(deleteList.get(i)));
                    }
                    // Matches are collected in delList and removed after the loop, because
                    // removing from selectedContacts while iterating it would throw
                    // ConcurrentModificationException.
                    for (ConferenceParticipant contact : selectedContacts) {
                        if (contact.getParticipantName().equals(StringUtil.getUserPart(deleteList.get(i)))) {
                            delList.add(contact);
                        }
                    }
                }
                Logger.log(3, "ContacterForCallActivityCopy.onActivityResult   delete 000 selectContactInfos=" + selectedContacts.toString());
                selectedContacts.removeAll(delList);
                Logger.log(3, "ContacterForCallActivityCopy.onActivityResult   delete 111 selectContactInfos=" + selectedContacts.toString());
                refreshChooseList();
            }
        }

        // 呼叫手动输入号码的界面
        if (resultCode == RESULT_CANCELED && requestCode == 2) {
            if (data == null) {
                return;
            }
            hostNumber2 = data.getStringExtra("input_number");
            Logger.log(3,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  data: " + hostNumber2);
            Logger.log(3,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  isCalling: " + meetingStarted);
            Logger.log(3,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  myAll: " + contactInfos);
            String myNumber = null;
            // While a meeting runs, the host number comes from the on-screen field; otherwise it
            // comes from the stored host contact. Either may be null or empty.
            if (meetingStarted) {
                myNumber = contactNumberText.getText().toString();
            } else if (getAppContext().myContact != null) {
                myNumber = getAppContext().myContact.getContactNum();
            }
            String mHostNumber = hostNumber;
            Logger.log(3,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  mHostNumber: " + mHostNumber);
            if (!TextUtils.isEmpty(hostNumber2)) {
                if (hostNumber2.equals(myNumber)) {
                    ToastUtil.show("手动输入的号码不能与主持人号码相同！");
                    return;
                }
                if (isCanAddUser()) {
                    String addPhone = hostNumber2;
                    Logger.log(3,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  addPhone: "
                            + addPhone);
                    // 判断重复性
                    if (!addphone.contains(addPhone) && !chState.contains(StringUtil.addDefaultDomain(addPhone))) {
                        Iterator<String> iterator1 = chState.iterator();
                        String iJid;
                        while (iterator1.hasNext()) {
                            iJid = iterator1.next();
                            // mobileContact is keyed by display name, and chState holds those
                            // names in domain form, so the user part of a chState entry is the
                            // lookup key.
                            if (appContext.mobileContact.containsKey(StringUtil.getUserPart(iJid))) {
                                List<String> s = appContext.mobileContact.get(StringUtil.getUserPart(iJid));
                                if (s != null && s.contains(addPhone)) {
                                    ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                                    return;
                                }
                            }
                        }
                        // addphone keeps the raw number, while chState keeps it in domain form.
                        addphone.add(addPhone);
                        chState.add(StringUtil.addDefaultDomain(addPhone));

                        ConferenceParticipant temp = new ConferenceParticipant();
                        temp.setSeq(1);
                        temp.setPartnerType(1);
                        temp.setParticipantName(addPhone);
                        temp.setParticipantPhone(addPhone);
                        if (meetingStarted) {
                            temp.setStatus("init");
                        } else {
                            temp.setStatus("");
                        }
                        selectedContacts.add(temp);

                        refreshRecyclerData();
                        refreshChooseList();
                        closeInput();
                    } else {
                        ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                    }

                    // 缓存已选联系人
                    if (meetingStarted) {
                        if (selectedJids != null) {
                            selectedJids.clear();
                        }
                        selectedJids.add(hostNumber2);
                        conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter, null,
                                null, selectedJids, null, 1);
                    }
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit,maxParticipants));
                }
            }
        }

        // 手机通讯录添加联系人
        if (resultCode == 1 && requestCode == 2) {
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<String> list = new ArrayList<>();
                // Spaces and hyphens are stripped, e.g. "138-0000 1111" becomes "13800001111".
                list.add(bundle.getString("data1").replaceAll(" ", "")
                        .replaceAll("\\-", ""));
                String keyName = bundle.getString("display_name");
                // The contact is rejected if its name is already chosen or already in
                // mobileContact, or if its number was entered by hand.
                if (chState.contains(StringUtil.addDefaultDomain(keyName))
                        || appContext.mobileContact.containsKey(keyName)
                        || addphone.contains(list.get(0))) {
                    ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                    return;
                }
                if (list.size() > 0) {
                    for (int i = 0; i < list.size(); i++) {
                        if (addphone.contains(list.get(i))) {
                            ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                            return;
                        }
                    }
                }
                appContext.mobileContact.put(keyName, list);
                chState.add(StringUtil.addDefaultDomain(keyName));

                ConferenceParticipant temp = new ConferenceParticipant();
                temp.setParticipantName(bundle.getString("display_name"));
                temp.setParticipantPhone(list.get(0));
                temp.setSeq(1);
                temp.setPartnerType(2);
                if (meetingStarted) {
                    temp.setStatus("init");
                } else {
                    temp.setStatus("");
                }
                selectedContacts.add(temp);

                refreshRecyclerData();
                // Here the adapter is notified directly instead of going through
                // refreshChooseList.
                contactAdapter2.notifyDataSetChanged();

                // 缓存已选联系人
                if (meetingStarted) {
                    if (selectedJids != null) {
                        selectedJids.clear();
                    }
                    selectedJids.add(temp.getParticipantPhone());
                    // contactNameMap maps the number back to its display name, and
                    // participantPhone maps the name to its numbers for the type 2 call.
                    contactNameMap.put(list.get(0), bundle.getString("display_name"));

                    Map<String, ArrayList<String>> participantPhone = new HashMap<>();
                    participantPhone.put(bundle.getString("display_name"), list);
                    conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter,
                            null, selectedJids, null, participantPhone, 2);
                }
            }
        }
    }

}
