package com.raltarel.civetphone.app.ui.phonemeeting;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import androidx.recyclerview.widget.RecyclerView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.GroupContactActivity;
import com.raltarel.civetphone.app.ui.ManualDialActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.view.MeetingPanel;
import com.raltarel.view.widget.ToastUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.ui.view.AlertDialogView;
import log.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;
import tracking.ClickTracer;
import app.util.SelranoUtil;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

public class ContacterForCallActivityCopy extends BaseActivity {

    /**
     * These collections are static, so their contents outlive any single instance of this activity
     * and are shared by all of them in the process.
     */
    public static ArrayList<String> chState = new ArrayList<>();

    public static ArrayList<String> chState_second = new ArrayList<>();

    public static ArrayList<String> addphone = new ArrayList<>();

    public static HashMap<String, String> addGroup = new HashMap<>();

    public static long chronometerBase;

    public RecyclerView contactList2;

    public ImageView avatarView;

    public AlertDialogView textEntryView;

    public GeneralContactAdapterCopy contactAdapter2;

    public ServiceConnection serviceConnection;

    public IMConnection openfireService;

    public View.OnClickListener confirmClickListener;

    public ContacterAdapter contactAdapter;
    public Runnable idleTask;
    public Handler uiHandler;
    public String hostStatus;
    public String meetingPhoneKey;
    public PhoneConference phoneConference;

    public RelativeLayout bottomBar;
    public Chronometer callTimer;
    public RelativeLayout contacterLayout;
    public RelativeLayout manualDialLayout;

    public List<String> addGroupTemp = new ArrayList();
    public String response;

    public ArrayList<String> numberList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> participantList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> callParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> displayParticipants = new ArrayList<>();

    public DialogInterface.OnClickListener confirmDialogListener;
    public DialogInterface.OnClickListener cancelDialogListener;
    public View.OnClickListener showListenser;
    public AdapterView.OnItemClickListener itemClickListener;
    public View.OnClickListener actionClickListener;
    public View.OnClickListener menuClickListener;
    public DialogInterface.OnClickListener closeDialogListener;
    public PhoneMeetingHolder.ClickCallback holderClickCallback;
    public PhoneMeetingHolder.ActionCallback holderActionCallback;
    public MeetingPanel meetingPanel;

    public final WeakActivityHandler activityHandler;

    /**
     * Holds the activity weakly so a queued message does not keep a finished activity alive. Once
     * the activity is collected, messages are dropped.
     */
    public static class WeakActivityHandler extends Handler {
        public WeakReference<ContacterForCallActivityCopy> activityRef;

        public WeakActivityHandler(ContacterForCallActivityCopy activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ContacterForCallActivityCopy activity = activityRef.get();
            // Every message starts the call, whatever its what or arg values.
            if (activity != null) {
                invokeStartCall(activity);
            }
        }
    }

    public View.OnClickListener selectListenser = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.beginClick(v);
            try {
                // Any showing progress is dismissed before the chosen source opens, even for ids
                // no case handles.
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                switch (v.getId()) {
                    case R.id.layout_phone_contact:
                        // Request code 50 goes to the permission request. If the check fails, the
                        // picker does not open from this click.
                        if (PermissionUtil.checkPermission(ContacterForCallActivityCopy.this,
                                "android.permission.READ_CONTACTS", 50)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            // When no installed app handles ACTION_PICK for contacts, a toast is
                            // shown instead, because startActivityForResult would throw
                            // ActivityNotFoundException.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                // Each source uses its own request code (1, 200, 2, 100) so
                                // results can be told apart.
                                startActivityForResult(intent, 1);
                            } else {
                                ToastUtil.show(getPickerContext(ContacterForCallActivityCopy.this).getResources()
                                        .getString(R.string.error_pick_contacts));
                            }
                        }
                        break;
                    case R.id.layout_contacter:
                        Intent intent2 = new Intent(getSelectContext(ContacterForCallActivityCopy.this),
                                ContactsSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("isToast", isToastEnabled(ContacterForCallActivityCopy.this));
                        bundle.putInt("limit", getMemberLimit(ContacterForCallActivityCopy.this));
                        bundle.putInt("mode", 4);
                        Logger.log(3, "do====ContacterForCallActivity.onClick:response = " + response);
                        // If response is neither value, no "members" extra is sent and the picker
                        // gets only the toast, limit and mode flags.
                        if ("createphonemetting".equals(response)) {
                            // In the create path, addphone, mobileContact and addGroupTemp are
                            // appended without duplicate checks. Only the self JID is guarded.
                            ArrayList chStateTemp = new ArrayList();
                            chStateTemp.addAll(chState_second);
                            if (addphone.size() > 0) {
                                for (Object o : addphone) {
                                    String key = (String) o;
                                    chStateTemp.add(key);
                                }
                            }

                            if (getAppContext().mobileContact.size() > 0) {
                                for (String key : getAppContext().mobileContact.keySet()) {
                                    chStateTemp.add(key);
                                }
                            }
                            Logger.log(3,
                                    "ContacterForcallActivityCopy.start to F addGroupTemp : " + addGroupTemp.toString());
                            if (addGroupTemp != null && addGroupTemp.size() > 0) {
                                chStateTemp.addAll(addGroupTemp);
                            }
                            // The self JID is appended last and only if absent, so it is always in
                            // the "members" list handed to ContactsSelectActivity.
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            bundle.putStringArrayList("members", chStateTemp);
                        } else if ("addmettingmember".equals(response)) {
                            // Unlike the create path, every source here is checked with contains,
                            // so the "members" list holds no duplicates beyond those already in
                            // chState_second.
                            ArrayList chStateTemp = new ArrayList();
                            chStateTemp.addAll(chState_second);
                            ArrayList incallMembers = new ArrayList();
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            if (addphone.size() > 0) {
                                for (Object o : addphone) {
                                    String key = (String) o;
                                    // An addphone key is added only when some participant's
                                    // domained name is empty. If getParticipants returns no
                                    // participants, no addphone keys reach the list.
                                    for (ConferenceParticipant participant
                                            : (ArrayList<ConferenceParticipant>) getParticipants(ContacterForCallActivityCopy.this)) {
                                        // Participants with a non-empty domained name add their
                                        // own JID, not the addphone key. Each JID is added once,
                                        // whichever key is being looped.
                                        if (!StringUtil.addDefaultDomain(participant.getParticipantName()).isEmpty()) {
                                            String jid = StringUtil.addDefaultDomain(participant.getParticipantName());
                                            if (!chStateTemp.contains(jid)) {
                                                chStateTemp.add(jid);
                                            }
                                        } else {
                                            if (!chStateTemp.contains(key)) {
                                                chStateTemp.add(key);
                                            }
                                        }
                                    }
                                }
                            }

                            if (getAppContext().mobileContact.size() > 0) {
                                for (String key : getAppContext().mobileContact.keySet()) {
                                    if (!chStateTemp.contains(key)) {
                                        chStateTemp.add(key);
                                    }
                                }
                            }
                            if (addGroupTemp != null && addGroupTemp.size() > 0) {
                                for (int i = 0; i < addGroupTemp.size(); i++) {
                                    if (!chStateTemp.contains(addGroupTemp.get(i))) {
                                        chStateTemp.add(addGroupTemp.get(i));
                                    }
                                }
                            }
                            for (ConferenceParticipant participant
                                    : getContactAdapter(ContacterForCallActivityCopy.this).getNotInCallMembers()) {
                                incallMembers.add(participant.getParticipantName());
                            }
                            Logger.log(3, "do====addmettingmmember cantSelectList.size:" + chStateTemp.size());
                            Logger.log(3, "do====addmettingmmember cantSelectList:" + chStateTemp);
                            Logger.log(3, "do====addmettingmmember chState_second:" + chState_second);
                            Logger.log(3, "do====addmettingmmember addphone:" + addphone);
                            Logger.log(3, "do====addmettingmmember addGroupTemp:" + addGroupTemp);
                            Logger.log(3,
                                    "do====addmettingmmember mobileContact:" + getAppContext().mobileContact);
                            bundle.putStringArrayList("members", chStateTemp);
                            // Counts how many selected entries are not in the not-in-call list,
                            // minus one for the self JID, which is always in chStateTemp by this
                            // point. For example, 6 entries with 2 not-in-call names gives 6 - 2 -
                            // 1 = 3.
                            int incallCount = chStateTemp.size() - incallMembers.size() - 1;
                            bundle.putInt("members_incall_extra", incallCount);
                        }
                        // Forwards this activity's own isGroup flag, false when absent.
                        intent2.putExtra("isGroup", getIntent().getBooleanExtra("isGroup", false));
                        intent2.putExtras(bundle);
                        startActivityForResult(intent2, 200);
                        break;
                    case R.id.layout_manual_dial:

                        Logger.log(3, "do====ContacterForCallActivity.selectListenser.case manual dial");
                        Intent i3 = new Intent();
                        i3.setClass(ContacterForCallActivityCopy.this, ManualDialActivity.class);
                        startActivityForResult(i3, 2);
                        break;
                    case R.id.layout_group_contact:
                        Intent intent = new Intent(getContextForService(ContacterForCallActivityCopy.this),
                                GroupContactActivity.class);
                        Bundle data = new Bundle();
                        data.putInt("roomlimit", getMemberLimit(ContacterForCallActivityCopy.this));
                        if ("createphonemetting".equals(response)) {
                            ArrayList chStateTemp = new ArrayList();
                            chStateTemp.addAll(chState_second);
                            if (addphone.size() > 0) {
                                for (Object o : addphone) {
                                    String key = (String) o;
                                    chStateTemp.add(key);
                                }
                            }
                            if (getAppContext().mobileContact.size() > 0) {
                                for (String key : getAppContext().mobileContact.keySet()) {
                                    chStateTemp.add(key);
                                }
                            }
                            // addGroup keys get the default domain before the duplicate check, so
                            // bare and domained forms of one user are not both added.
                            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                                String key = entry.getKey();
                                if (!chStateTemp.contains(StringUtil.addDefaultDomain(key))) {
                                    chStateTemp.add(StringUtil.addDefaultDomain(key));
                                }
                            }
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            Logger.log(3, "hm0819-------contactsTele  go  chStateTemp : " + chStateTemp);
                            data.putStringArrayList("userlist", chStateTemp);
                        } else if ("addmettingmember".equals(response)) {
                            Logger.log(3, "do====ContacterForCallActivityCopy choose GroupContact when add meeting member");
                            // The list starts empty, so the self JID is always its first entry.
                            // The names from getNotInCallMembers follow without duplicate checks.
                            ArrayList cantSelectedUserList = new ArrayList();
                            if (!cantSelectedUserList.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                cantSelectedUserList.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            for (ConferenceParticipant participant
                                    : getContactAdapter(ContacterForCallActivityCopy.this).getNotInCallMembers()) {
                                cantSelectedUserList.add(participant.getParticipantName());
                            }
                            Logger.log(3, "do====ContacterForCallActivityCopy choose GroupContact cantSelectedUserList:" + cantSelectedUserList);
                            data.putStringArrayList("userlist", cantSelectedUserList);
                        }
                        intent.putExtras(data);
                        startActivityForResult(intent, 100);
                        break;
                }
                // endClick runs on both normal exit and a throw. The exception is rethrown so
                // callers still see it.
                ClickTracer.endClick();
            } catch (Throwable e) {
                ClickTracer.endClick();
                throw e;
            }
        }
    };

    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // ACTION_DOWN is ignored. Only UP and CANCEL dismiss the popup, so it stays up while
            // the finger is down.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getPopupWindow(ContacterForCallActivityCopy.this) != null)
                    getPopupWindow(ContacterForCallActivityCopy.this).dismiss();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (getPopupWindow(ContacterForCallActivityCopy.this) != null)
                    getPopupWindow(ContacterForCallActivityCopy.this).dismiss();
            }
            // Returning false leaves the event unconsumed, so the view's own click and touch
            // handling still run.
            return false;
        }
    };

    public View.OnClickListener confirmClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.beginClick(v);
            try {
                boolean isSaveNumber = false;
                String new_name = textEntryView.getEditText().toString();
                // A blank entry shows the no_select_myself message and leaves everything unchanged
                // apart from closing the input.
                if (!StringUtil.isBlank(new_name)) {
                    if (SystemUtil.isNetworkConnected(getRecordContext(ContacterForCallActivityCopy.this))) {
                        int callLimt = SelranoUtil.getLoginConfig(getAppContextForSettings(ContacterForCallActivityCopy.this))
                                .getCallLimit();
                        Logger.log(3,
                                "ContacterForCallActivityCopy.choose_this_num_withPower_click  callLimt : " + callLimt);
                        // The -1 check adds nothing, since only limits 1 and 2 restrict dialling.
                        // Other values, including -1, skip the number check.
                        if (callLimt != -1 && (callLimt == 1 || callLimt == 2)) {
                            // With a limit of 1 or 2, a number must start with "5", "42" or "43",
                            // or be exactly five digits. "43100" and "12345" pass. "123456" and
                            // "6001" are rejected.
                            if (!new_name.startsWith("5") && !new_name.startsWith("42") && !new_name.startsWith("43") && !(new_name.length() == 5 && StringUtil.isDigits(new_name))) {
                                ToastUtil.show(getDialContext(ContacterForCallActivityCopy.this).getResources()
                                        .getString(R.string.no_authority_call));
                                // This early return skips the endClick call at the end of the try,
                                // so the tracer is closed here instead. The catch block is not
                                // reached, so it is called only once.
                                ClickTracer.endClick();
                                return;
                            }
                        }
                        // Set only after the number passes the blank, network and call-limit
                        // checks. Any other path leaves the number unsaved.
                        isSaveNumber = true;
                        Contacts cnum = new Contacts();
                        cnum.setContactNum(new_name);
                        cnum.setJid(getSelfJid(ContacterForCallActivityCopy.this));
                        cnum.setContactName(
                                getAddContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.add_manual));
                        getAppContextForSave(ContacterForCallActivityCopy.this).myContact = cnum;

                        List<Contacts> mynums = new ArrayList<Contacts>();
                        Logger.log(3, "ContacterForCallActivityCopy.Spiner.onItemClick1111111111111111111");
                        getSummaryView(ContacterForCallActivityCopy.this)
                                .setText(getResourceContext(ContacterForCallActivityCopy.this)
                                        .getResources().getString(R.string.add_manual));
                        Logger.log(3, "ContacterForCallActivityCopy.save my other phone click confirm new_name: " + new_name);
                        // The dropdown arrow is only shown when the adapter has at least one item.
                        if (getAdapter(ContacterForCallActivityCopy.this).getCount() != 0) {
                            getDropdownArrow(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                            getDropdownArrow(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
                        }
                        // The self JID is added to chState_second and chState at most once each.
                        // chState is checked on its own because it may already hold the JID.
                        if (!chState_second.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                            if (!chState.contains(getSelfJid(ContacterForCallActivityCopy.this)))
                                chState.add(getSelfJid(ContacterForCallActivityCopy.this));
                            chState_second.add(getSelfJid(ContacterForCallActivityCopy.this));
                        }
                    } else {
                        ToastUtil.show(getResources().getString(R.string.internet_connection));
                    }

                } else {
                    ToastUtil.show(getSelfContext(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.no_select_myself));
                }
                Logger.log(3,
                        "ContacterForCallActivityCopy.choose_this_num_withPower_click  confirm isSaveNumber: " + isSaveNumber + ",  new_name : " + new_name);
                // saveNumber runs after the summary view, dropdown arrow and chState lists have
                // been updated.
                if (isSaveNumber) {
                    saveNumber(ContacterForCallActivityCopy.this, new_name);
                }
                // Progress is dismissed and the input closed on every path except the
                // rejected-number return above.
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                closeInput();
                ClickTracer.endClick();
            } catch (Throwable e) {
                ClickTracer.endClick();
                throw e;
            }
        }
    };
}
