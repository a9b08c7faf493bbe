package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.Nullable;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import com.raltarel.view.widget.SelectedPhonto;
import com.raltarel.view.widget.ToastUtil;

import dialog.AlertDialogUtil;
import log.Logger;
import app.model2.Contacts;
import app.model2.PhoneConference;
import store.ContactDao;
import app.store.VCardDao;
import app.util.SelranoUtil;
import util.DialogHelper;
import util.StringUtil;

import java.lang.ref.WeakReference;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 邀请成员.
 */
public class ContacterForCallActivityCopy extends BaseActivity {
    public static long chronometerBase;
    /**
     * These collections are static, so selections persist across instances of this activity until
     * something clears them.
     */
    public static HashMap<String, SelectedPhonto> photoMaps = new HashMap<>();
    public static ArrayList<String> chState = new ArrayList<>();
    public static ArrayList<String> chState_second = new ArrayList<>();
    public static ArrayList<String> addphone = new ArrayList<>(); //添加指定的手机号码
    public static HashMap<String, String> addGroup = new HashMap<>(); //群变量
    public String ownerJid;
    public int maxParticipants;
    public TextView contactNumberText;
    public TextView callStatusView;
    public Chronometer callTimer;
    public Button startCallButton;
    public View hintView;
    public DialogHelper actionDialog;
    public ContacterAdapter contactAdapter;
    public ImageView avatarView;
    public GeneralContactAdapterCopy contactAdapter2;
    public String hostNumber2;
    public int callMode;
    public String response;
    public FrameLayout dialPanel;
    public RelativeLayout listPanel;
    public RelativeLayout bottomLayout2;
    public PhoneConference phoneConference;
    public RelativeLayout contacterLayout;
    public RelativeLayout addParticipantButton;
    public List<String> addGroupTemp = new ArrayList<>();
    public List<String> invitedUsers = new ArrayList<>();
    public List<Contacts> contactInfos = new ArrayList<>();
    public boolean meetingStarted = false;
    public String hostPhone = null;
    public String roomId = null;
    public PhoneMeetingAgent conferencePresenter = null;
    public String currentFilter = "";
    public String myJid = "";
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };
    public View.OnClickListener memberClickListener;
    public View.OnClickListener callClickListener;
    /**
     * 菜单选择框监听
     */
    public DialogInterface.OnClickListener dialogClickListener;
    public IMConnection openfireService;
    public ServiceConnection serviceConnection;
    /**
     * Holds the activity only weakly, so a pending message does not keep a finished activity
     * alive.
     */
    public final WeakActivityHandler activityHandler;

    public static class WeakActivityHandler extends Handler {

        public WeakReference<ContacterForCallActivityCopy> activityRef;

        public WeakActivityHandler(ContacterForCallActivityCopy activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            ContacterForCallActivityCopy activity = activityRef.get();
            if (activity != null) {// 如果没有被清理
                ContacterForCallActivityCopy.invokeStartCall(activity);
            }
        }
    }

    /**
     * These static accessors give helper classes access to this activity's state. All the context
     * getters return the same context.
     */
    public static Context getContextForWidget(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static List getMembersTmp(ContacterForCallActivityCopy activity) {
        return activity.invitedUsers;
    }

    public static WeakActivityHandler getActivityHandler(ContacterForCallActivityCopy activity) {
        return activity.activityHandler;
    }

    public static String getPendingPhone(ContacterForCallActivityCopy activity) {
        return activity.hostNumber2;
    }

    public static Context getContextForDialog(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void invokeStartCall(ContacterForCallActivityCopy activity) {
        activity.startCall();
    }

    public static Context getContextForToast(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContextForPhone(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void invokeApplyInitialState(ContacterForCallActivityCopy activity, String info) {
        activity.applyInitialState(info);
    }

    public static void invokeDismissProgress(ContacterForCallActivityCopy activity) {
        activity.dismissProgressDialog();
    }

    public static Context getContextForView(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void invokeStartTimer(ContacterForCallActivityCopy activity, String info) {
        activity.startTimer(info);
    }

    public static String getCurrentFilter(ContacterForCallActivityCopy activity) {
        return activity.currentFilter;
    }

    public static Context getContextForAgent(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContextForService(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContextForCallback(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static FrameLayout getPhotoFrame(ContacterForCallActivityCopy activity) {
        return activity.dialPanel;
    }

    public final void refreshMyPhoneList() {
        contactInfos.clear();
        myJid = StringUtil.joinJid(SelranoUtil.getLoginConfig(appContext).getUsername(),
                SelranoUtil.getLoginConfig(appContext).getDomain());
        List list = ContactDao.getInstance(context).getContactsByOwner(myJid);
        Logger.log(3, "ContacterForCallActivityCopy.refreshMyPhoneList  myAllTemp : " + list);
        if (list != null && list.size() > 0) {
            contactInfos.addAll(list);
            Logger.debug("ContacterForCallActivityCopy.refreshMyPhoneList  response = " + response);
            // The first contact is preselected in both chState and chState_second, but only when
            // creating a meeting and only if it is not yet in chState_second. The contains checks
            // keep the static lists free of duplicates across refreshes.
            if (!chState_second.contains(((Contacts) list.get(0)).getJid()) && "createphonemetting".equals(response)) {
                Logger.debug("ContacterForCallActivityCopy.refreshMyPhoneList  chState = " + chState.toString());
                if (!chState.contains(((Contacts) list.get(0)).getJid())) {
                    chState.add(((Contacts) list.get(0)).getJid());
                }
                Logger.log(3, "ContacterForCallActivityCopy.initialize=======add myjid 222  chState = " + chState);
                if (!chState_second.contains(((Contacts) list.get(0)).getJid())) {
                    chState_second.add(((Contacts) list.get(0)).getJid());
                }
            }
            // 列表末尾的“手动添加”入口
            Contacts manualEntry = new Contacts();
            manualEntry.setName(context.getResources().getString(com.raltarel.civetphone.R.string.add_manual));
            manualEntry.setPhone("-1");
            contactInfos.add(manualEntry);
        } else {
            Contacts manualEntry = new Contacts();
            manualEntry.setName(context.getResources().getString(com.raltarel.civetphone.R.string.add_manual));
            manualEntry.setPhone("-1");
            contactInfos.add(manualEntry);
            Logger.log(6, "ContacterForCallActivityCopy.refreshMyPhoneList  myAllTemp=null or myAllTemp.size=0");
        }
        contactAdapter.notifyDataSetChanged();
    }

    public final void updateSelectedPhoto(boolean selected, String jid) {
        if (selected) {
            // Reselecting a jid replaces its photo with a fresh one, so the map holds at most one
            // photo per jid. Deselecting a jid that is not present does nothing.
            if (!photoMaps.containsKey(jid)) {
                SelectedPhonto photo = new SelectedPhonto(context, jid, clickListener, longClickListener, touchListener);
                photoMaps.put(jid, photo);
            } else {
                SelectedPhonto photo = photoMaps.get(jid);
                photoMaps.remove(jid);
                SelectedPhonto newPhoto = new SelectedPhonto(context, jid, clickListener, longClickListener, touchListener);
                photoMaps.put(jid, newPhoto);
            }
        } else if (photoMaps.containsKey(jid)) {
            SelectedPhonto photo = photoMaps.get(jid);
            photoMaps.remove(jid);
        }
    }

    public final void refreshChoose() {
        Logger.log(3,
                "ContacterForCallActivityCopy.refreshchooseCopy  chState_second  " + chState_second.size()
                + ", chState : " + chState.toString());
        refreshSelectedMembers();
        contactAdapter2.notifyDataSetChanged();
    }

    public final void saveContactsToPhoneBook(String phone) {
        int type;
        // 5、42、43 开头或 5 位数字的号码视为分机
        if (!phone.startsWith("5") && !phone.startsWith("42") && !phone.startsWith("43")
                && (phone.length() != 5 || !StringUtil.isNumeric(phone))) {
            type = 3;
        } else {
            type = 1;
        }
        Contacts contact = new Contacts();
        ContactDao contactDao = ContactDao.getInstance(context);
        // myJid is filled in by refreshMyPhoneList, so this lookup relies on that having run
        // first.
        String country = VCardDao.getInstance(context).getVCard(myJid).getCountry();
        Logger.log(3, "ContacterForCallActivity.saveContactsToPhoneBook country+" + country);
        // A duplicate number for this owner and type only shows a toast. Nothing is saved or
        // redrawn.
        if (contactDao.exists(myJid, "" + type, phone, "")) {
            ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.telephone_exist));
            return;
        }
        contactNumberText.setText(phone);
        String typeName = null;
        if (type != 0) {
            if (type != 1) {
                if (type != 2) {
                    if (type == 3) {
                        typeName = context.getResources().getString(com.raltarel.civetphone.R.string.other_phone);
                    }
                } else {
                    typeName = context.getResources().getString(com.raltarel.civetphone.R.string.fixed_phone);
                }
            } else {
                typeName = context.getResources().getString(com.raltarel.civetphone.R.string.extend_phone);
            }
        } else {
            typeName = context.getResources().getString(com.raltarel.civetphone.R.string.mobile_phone);
        }
        contact.setName(typeName);
        contact.setType(type);
        contact.setSelected(false);
        contact.setCountry(country);
        contact.setRemark("");
        // An empty country and "CN" are both stored as the same fixed country name. Any other
        // value is kept as returned.
        if (TextUtils.isEmpty(country)) {
            contact.setCountry("\u4e2d\u56fd");
        } else if ("CN".equals(country)) {
            contact.setCountry("\u4e2d\u56fd");
        }
        contact.setOwnerJid(myJid);
        // The new contact goes after every existing one for this owner.
        contact.setOrder(ContactDao.getInstance(context).getMaxOrder(myJid) + 1);
        contact.setPhone(phone);
        syncContacter(contact, myJid);
        Logger.log(3, "ContacterForCallActivityCopy.saveContactsToPhoneBook  before refreshMyPhoneList !");
        // Rebuilding the list puts the manual entry back at the end, after the new contact.
        refreshMyPhoneList();
    }

    public final void startCall() {
        dismissProgressDialog();
        avatarView.setVisibility(View.GONE);
        int power = SelranoUtil.getLoginConfig(context).getPower();
        Logger.log(3, "do====ContacterForCallActivityCopy.startCall  power: " + power);
        // 有权限的用户可同时开更多会议
        int maxMeetings = power > 0 ? 5 : 1;
        Logger.log(3, "do====ContacterForCallActivityCopy.startCall  openPhone:  " + getAppContext().openPhone);
        if (getAppContext().openPhone >= maxMeetings) {
            ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.cannot_create_more_phonemeeting));
        } else if (isCanAddUser(true)) {
            Logger.log(3, "do====ContacterForCallActivityCopy.startCall  response: " + response);
            if ("createphonemetting".equals(response)) {
                Logger.log(3, "do====ContacterForCallActivityCopy.startCall  000   addphone: " + addphone.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.startCall  000   addGroupTemp: " + addGroupTemp.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.startCall  000   mobileContact: "
                        + getAppContext().mobileContact.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.startCall  000   chState_second: "
                        + chState_second.toString());
                Logger.log(3, "do====ContacterForCallActivityCopy.startCall  000   chState: " + chState.toString());
                if (getAppContext().myContact != null) {
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.startCall  000   getAppContext().myContact: "
                            + getAppContext().myContact.getJid());
                }
                if (addGroup.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = addGroup.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.startCall  000   addGroup.key: "
                                + iterator.next().getKey());
                    }
                }
                // Counts selected groups, hand-entered numbers and phone-book contacts. Any of
                // these alone is enough to start, even if nobody else is in chState.
                int count = addGroup.size() + addphone.size() + getAppContext().mobileContact.size();
                Logger.log(3, "do====ContacterForCallActivityCopy.startCall  000   count: " + count);
                // The owner is added to chState first, so chState.size() > 1 means at least one
                // other member was picked. If the start is refused, the owner stays in chState,
                // and the contains check stops it being added twice on a retry.
                if (!chState.contains(ownerJid)) {
                    Logger.log(3, "ContacterForCallActivityCopy.initialize=======add myjid 333");
                    chState.add(ownerJid);
                }
                if (getAppContext().myContact != null && (chState.size() > 1 || count > 0)) {
                    meetingStarted = true;
                    Logger.log(3, "do====PhoneMeetingAgent.createPhoneMeeting  start  p316 in activity   startCall");
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.startCall  000   chState_second: "
                            + chState_second.toString());
                    Logger.log(3, "do====ContacterForCallActivityCopy.startCall  000   members_tmp: " + invitedUsers.toString());
                    Logger.log(3, "do====ContacterForCallActivityCopy.startCall  000   ownerJID: " + ownerJid);
                    hintView.setVisibility(View.VISIBLE);
                    startCallButton.setText(getResources().getString(com.raltarel.civetphone.R.string.end_phone));
                    startCallButton.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.cancel_color));
                    startCallButton.setBackgroundResource(com.raltarel.civetphone.R.drawable.btn_bottom_white_bg);
                    // The owner is removed from both lists before the UI refresh and the request,
                    // so the member list sent to the agent excludes the owner.
                    chState_second.remove(ownerJid);
                    chState.remove(ownerJid);
                    applyInitialState("init");
                    refreshSelectedMembers();
                    contactAdapter2.notifyDataSetChanged();
                    // A missed-call conference is called back into its existing room with the host
                    // phone. Any other mode creates a new meeting.
                    if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                        conferencePresenter.callBackPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                                chState_second, addGroup, addphone, false, null, roomId, hostPhone);
                    } else {
                        conferencePresenter.createPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                                chState_second, addGroup, addphone);
                    }
                } else {
                    if (getAppContext().myContact == null) {
                        ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.no_select_myself));
                    } else {
                        ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.no_select_calling));
                    }
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setImageResource(com.raltarel.civetphone.R.drawable.icon_list_down_coffee);
                }
            } else if ("addmettingmember".equals(response)) {
                Logger.log(3, "do====ContacterForCallActivityCopy.startCall  111   addphone: " + addphone.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.startCall  111   getAppContext().mobileContact: "
                        + getAppContext().mobileContact.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.startCall  111   chState_second: "
                        + chState_second.toString());
                Logger.log(3, "do====ContacterForCallActivityCopy.startCall  111   chState: " + chState.toString());
                // When adding members, groups are not counted. With no picked jid and no number,
                // there is nothing to add.
                int count = addphone.size() + getAppContext().mobileContact.size();
                if (chState_second.size() == 0 && count <= 0) {
                    avatarView.setVisibility(View.VISIBLE);
                    ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.no_select_calling));
                } else {
                    meetingStarted = true;
                    hintView.setVisibility(View.VISIBLE);
                    startCallButton.setText(getResources().getString(com.raltarel.civetphone.R.string.end_phone));
                    startCallButton.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.cancel_color));
                    startCallButton.setBackgroundResource(com.raltarel.civetphone.R.drawable.btn_bottom_white_bg);
                    // This branch also keeps the owner out of the jid list sent to the agent.
                    // chState is not changed here.
                    chState_second.remove(ownerJid);
                    Logger.log(3, "do====PhoneMeetingAgent.createPhoneMeeting  start  p348 in activity   startCall");
                    conferencePresenter.createPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                            chState_second, addGroup, addphone);
                }
            }
        } else {
            // Reached when isCanAddUser(true) refuses the selection. The toast shows the
            // maxParticipants limit.
            avatarView.setVisibility(View.VISIBLE);
            ToastUtil.show(context.getResources()
                    .getString(com.raltarel.civetphone.R.string.telephone_meeting_limit, Integer.valueOf(maxParticipants)));
        }
    }

    public final void startTimer(@Nullable String createTime) {
        callStatusView.setVisibility(View.VISIBLE);
        callTimer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(createTime)) {
            Logger.log(3, "yyh  phone createtime--->" + createTime);
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                // The time is read in the device's default time zone. If it cannot be parsed, date
                // stays null, the base is left unchanged and the timer still starts.
                date = format.parse(createTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // 从会议创建时间开始计时
                long elapsed = Math.abs(date.getTime() - currentTimeMillis);
                // Shifts the chronometer base back by the time since creation so the timer shows
                // the meeting's real length. Example: created 90 s ago gives base =
                // elapsedRealtime() - 90000 and a display of 01:30. Math.abs also counts a
                // creation time in the future as elapsed time.
                callTimer.setBase(SystemClock.elapsedRealtime() - elapsed);
            }
        } else {
            // With no creation time the timer starts at zero, and the base is kept in the static
            // field so it outlives this instance.
            long base = chronometerBase = SystemClock.elapsedRealtime();
            callTimer.setBase(base);
        }
        callTimer.start();
    }

    public void unbindOpenfireService() {
        if (openfireService != null) {
            Logger.log(3, "zlt ------------- phone  unbindService ");
            // Only unbinds once the service reference has been set.
            unbindService(serviceConnection);
        }
    }

    public void closeInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        if (inputManager != null && getCurrentFocus() != null) {
            Logger.log(3, "ContacterForCallActivityCopy.closeInput  this.getCurrentFocus() != null " + getCurrentFocus());
            // The flag value 2 is InputMethodManager.HIDE_NOT_ALWAYS. It only runs when a view has
            // focus, because the window token comes from that view.
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
    }

    public final void dismissProgressDialog() {
        // Both dialogs are checked for null, so this can be called when neither is showing.
        AlertDialogUtil newAlertDialogUtil = this.newAlertDialogUtil;
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
        DialogHelper dialog = actionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    public ArrayList<String> getContentPickAllPhone(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        ArrayList<String> list = new ArrayList<>();
        // Only the first row of the picked uri is used. The result is empty when there is no row
        // or the contact has no phone number.
        boolean moveToFirst = cursor.moveToFirst();
        int i = 0;
        if (moveToFirst) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            if (cursor.getInt(cursor.getColumnIndex("has_phone_number")) == 1) {
                Cursor phoneCursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?",
                        new String[]{contactId}, null);
                for (; i < phoneCursor.getCount(); i++) {
                    phoneCursor.moveToPosition(i);
                    // "data1" is the phone number column of the Phone data rows. Every number of
                    // the contact is collected in cursor order.
                    list.add(phoneCursor.getString(phoneCursor.getColumnIndex("data1")));
                }
                phoneCursor.close();
            }
        } else {
            Logger.log(3, "ContacterForCallActivityCopy.getContentPickAllPhone  c.moveToFirst() failed ");
        }
        cursor.close();
        return list;
    }
}
