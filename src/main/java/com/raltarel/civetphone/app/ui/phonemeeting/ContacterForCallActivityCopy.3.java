package com.raltarel.civetphone.app.ui.phonemeeting;

import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import com.raltarel.view.widget.ContactChooseView;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.ToastUtil;

import app.ui.view.AlertDialogView;
import logging.Logger;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;
import store.ContactDao;
import store.MeetingDao;
import app.store.NotificationHelper;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.DialogHelper;
import util.StringUtil;
import app.util.SystemUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Screen for building and running a phone conference: it picks the host number, collects
 * participants, and updates its views from PhoneMeetingAgent callbacks. Every listener is created
 * in the constructor and reaches this instance through the static accessor helpers.
 */
public class ContacterForCallActivityCopy extends BaseActivity {
    /**
     * These selection collections are static, so every instance shares them and they outlive a
     * finished activity. Anything added here stays until it is removed explicitly, as onKickMember
     * does.
     */
    public static ArrayList<String> chState = new ArrayList<>();// 多选状态
    /**
     * Checked before adding to chState, so a jid picked again from the list or by manual entry
     * goes into both lists only once.
     */
    public static ArrayList<String> chState_second = new ArrayList<>();
    /**
     * Holds numbers, or names when present, of partner type 1 members. chooseNumberListener also
     * treats it as a duplicate guard for chosen mobile numbers.
     */
    public static ArrayList<String> addphone = new ArrayList<>();
    /**
     * Maps a member jid to its partner number for partner type 3 members. onAddMember reads it to
     * fill the number of new type 3 placeholders.
     */
    public static HashMap<String, String> addGroup = new HashMap<>();
    public RelativeLayout addParticipantButton;// 增加参会人
    public View headerView;
    public TextView hintText;
    public String hostNumber;
    public EditText numberEdit;// 输入电话号码的编辑框
    public int callMode;
    public TextView leaveMessageText;
    public TextView contactNameText;
    public ImageView hostStatusImage;
    public RoundRectImageView hostHeadImage;
    public ImageView avatarView;
    public RoundRectImageView hostHeadStatusBg;
    public TextView contactNumberText;
    public RelativeLayout selectionPanel;
    public Chronometer callTimer;// 通话计时器
    public RelativeLayout listHeaderLayout;
    public ContacterAdapter contactAdapter2;
    public ImageView arrowView;
    public ListView contactList;// 展示联系人列表的ListView
    public RecyclerView recyclerView;
    public GeneralContactAdapterCopy contactAdapter;// 联系人列表适配器
    public ArrayList<String> cantSelectedUserList;
    public GridLayoutManager layoutManager;
    public ImageButton addPhoneButton;
    public ContactChooseView mmv;
    public String recallHostNumber;
    public int maxParticipants;
    public String response;
    public AlertDialogView textEntryView;
    public RelativeLayout listPanel;
    public RelativeLayout bottomLayout;// 底部按钮layout
    public RelativeLayout contacterLayout;
    public PhoneConference phoneConference;
    public RelativeLayout bottomLayout2;
    public RelativeLayout inviteRow;
    public List<String> addGroupTemp = new ArrayList<>();
    public ArrayList<String> selectedJids = new ArrayList<>();
    public HashMap<String, String> contactNameMap = new HashMap<>();
    public List<String> invitedUsers = new ArrayList<>();
    public List<ConferenceParticipant> contactItems = new ArrayList<>();
    public List<Contacts> contactInfos = new ArrayList<>();
    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();
    public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> initialParticipants = new ArrayList<>();
    public boolean meetingStarted = false;// 会议是否开启
    public String meetingId = null;
    public String hostJid = null;
    public int leaveJobsCount = 0;
    public int maxRetry = 0;
    public PhoneMeetingAgent conferencePresenter = null;
    public String myJid = "";
    public String currentHostDialNumber = null;
    public String currentTag = null;
    public String currentFilter = "";
    public DialogInterface.OnClickListener chooseNumberListener;
    public DialogInterface.OnClickListener cancelListener;
    public View.OnClickListener showListenser;
    public AdapterView.OnItemClickListener itemClickListener;
    public View.OnClickListener buttonClickListener;
    public View.OnClickListener retryCallListener;
    public DialogInterface.OnClickListener dialogClickListener;
    public IMConnection openfireService;
    public ServiceConnection serviceConnection;
    public PhoneMeetingHolder.ItemClickListener clickCallback;
    public PhoneMeetingHolder.TouchListener participantActionListener;
    public final WeakActivityHandler activityHandler;
    public PhoneMeetingAgent.PhoneMeetingListener callBack;
    public String hostStatus;
    public Handler idleHandler;
    public Runnable idleTask;
    public String meetingPhoneKey;
    public View.OnClickListener repeatCallListener;

    /**
     * Holds the activity only weakly, so a queued message does not keep a finished activity in
     * memory. Once the activity is collected, messages are simply dropped.
     */
    public static class WeakActivityHandler extends Handler {
        public WeakReference<ContacterForCallActivityCopy> activityRef;

        public WeakActivityHandler(ContacterForCallActivityCopy activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Every message starts the call, whatever its what or payload.
            ContacterForCallActivityCopy activity = activityRef.get();
            if (activity != null) {
                invokeStartCall(activity);
            }
        }
    }

    /**
     * Only wires listeners. Their bodies run later on the UI thread, after the activity has a
     * context, so resource lookups inside them are valid at that point.
     */
    public ContacterForCallActivityCopy() {
        // 手动输入号码后的确认监听
        new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // Reads the EditText that itemClickListener creates fresh for each manual entry.
                String callTel = getNumberEdit(ContacterForCallActivityCopy.this).getText().toString();
                // The user's own number is refused before any other check.
                boolean isMyNumber = StringUtil.isMyNumber(callTel);
                boolean checkPass = true;
                if (!isMyNumber) {
                    if (SystemUtil.isNetworkAvailable(getContextForNetwork(ContacterForCallActivityCopy.this))) {
                        int vnMode = SelranoUtil.getPreferences(getContextForConfig(ContacterForCallActivityCopy.this)).getNumberMode();
                        // In number mode 1 or 2, only numbers starting with "5", "42" or "43", or
                        // exactly five digits, may be called. For example "12345" and "4301" pass,
                        // while "0755123" is refused.
                        if (vnMode != -1 && (vnMode == 1 || vnMode == 2) && !callTel.startsWith("5") && !callTel.startsWith("42")
                                && !callTel.startsWith("43") && (callTel.length() != 5 || !StringUtil.isNumeric(callTel))) {
                            ToastUtil.show(getContextForToast(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.no_authority_call));
                            // Returns before the dismiss at the end, so the dialog stays open
                            // after this refusal.
                            return;
                        }
                        // A manually entered number is registered under the user's own jid, built
                        // from the stored user name and domain.
                        String airportCode = StringUtil.buildJid(SelranoUtil.getPreferences(getContextForUser(ContacterForCallActivityCopy.this)).getUserName(),
                                SelranoUtil.getPreferences(getContextForPassword(ContacterForCallActivityCopy.this)).getDomain());
                        Contacts myContact = new Contacts();
                        myContact.setContactNum(callTel);
                        myContact.setJid(airportCode);
                        myContact.setContactName(getContextForAdd(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.add_manual));
                        getAppContextForSelf(ContacterForCallActivityCopy.this).myContact = myContact;
                        new ArrayList<>();
                        Logger.log(3, "ContacterForCallActivityCopy.Spiner.onItemClick22222222222222");
                        getContactNameView(ContacterForCallActivityCopy.this).setText(getContextForTitle(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.add_manual));
                        getContactNumberView(ContacterForCallActivityCopy.this).setText(callTel);
                        // The arrow is shown only when the adapter has entries to expand.
                        if (getContactAdapter(ContacterForCallActivityCopy.this).getCount() != 0) {
                            getArrowView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        }
                        // The same own-jid guard keeps repeated manual entries from piling up in
                        // the static lists.
                        if (!chState_second.contains(airportCode)) {
                            chState.add(airportCode);
                            chState_second.add(airportCode);
                        }
                        updateSelection(ContacterForCallActivityCopy.this, true, airportCode);
                    } else {
                        ToastUtil.show(getResources().getString(R.string.internet_connection));
                        checkPass = false;
                    }
                } else {
                    ToastUtil.show(getContextForSelf(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.no_select_myself));
                    checkPass = false;
                }
                // handleInputNumber runs only when the number is not the user's own and the
                // network was available.
                if (checkPass) {
                    handleInputNumber(ContacterForCallActivityCopy.this, callTel);
                }
                // Reached on every path except the no-authority return above.
                newAlertDialogUtil.dismiss();
            }
        };
        // 选择联系人号码后的确认监听
        chooseNumberListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // The dialog closes before validation, so every outcome below is reported by
                // toast.
                newAlertDialogUtil.dismiss();
                ArrayList chooseNum = (ArrayList) getContactChooseView(ContacterForCallActivityCopy.this).getChooseNum();
                Logger.log(3,
                        "ContacterForCallActivityCopy.submit_callPhone=======enterchoosemobile==>"
                        + chooseNum.toString());
                Logger.log(3,
                        "ContacterForCallActivityCopy.submit_callPhone=======000   mHostNumber==>"
                        + getHostNumber(ContacterForCallActivityCopy.this));
                // The host number is refreshed from the currently selected host contact before the
                // comparison below.
                if (getAppContext().myContact != null) {
                    setHostNumber(ContacterForCallActivityCopy.this, getAppContext().myContact.getContactNum());
                }
                Logger.log(3,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   mHostNumber==>"
                        + getHostNumber(ContacterForCallActivityCopy.this));
                Logger.log(3,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   chState==>"
                        + chState.toString());
                Logger.log(3,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   addphone==>"
                        + addphone.toString());
                // An empty selection only shows a toast and changes nothing.
                if (chooseNum.size() > 0) {
                    String chooseName = getContactChooseView(ContacterForCallActivityCopy.this).getChooseName();
                    Logger.log(3, "ContacterForCallActivityCopy.submit_callPhone=======if   name==>" + chooseName);
                    // Three duplicate guards: the name is already in mobileContact, its jid is
                    // already selected, or the first number is in addphone.
                    if (!getAppContext().mobileContact.containsKey(chooseName)
                            && !chState.contains(StringUtil.nameToJid(chooseName))
                            && !addphone.contains(chooseNum.get(0))) {
                        // Only the first chosen number is compared and used as partner number. The
                        // full list is stored in mobileContact and sent in the add map.
                        if (((String) chooseNum.get(0)).equals(getHostNumber(ContacterForCallActivityCopy.this))) {
                            ToastUtil.show(getContextForHost(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.telephone_be_same_with_host));
                        } else {
                            getAppContext().mobileContact.put(chooseName, chooseNum);
                            if (!chState.contains(StringUtil.nameToJid(chooseName))) {
                                chState.add(StringUtil.nameToJid(chooseName));
                            }
                            ConferenceParticipant participant = new ConferenceParticipant();
                            // Role 1 with partner type 2 marks a number picked through this
                            // chooser. onAddMember and repeatCallListener branch on that type.
                            participant.setCallRole(1);
                            participant.setPartnerType(2);
                            participant.setPartnerNumber((String) chooseNum.get(0));
                            participant.setParticipantName(chooseName);
                            // Before the meeting starts the status is "" rather than null, so the
                            // status comparisons in repeatCallListener can call equals on it.
                            if (isMeetingStarted(ContacterForCallActivityCopy.this)) {
                                participant.setStatus("init");
                            } else {
                                participant.setStatus("");
                            }
                            getSelectedParticipants(ContacterForCallActivityCopy.this).add(participant);
                            // Once the meeting runs, the new member is sent to the agent at once.
                            // Before that, it is only listed.
                            if (isMeetingStarted(ContacterForCallActivityCopy.this)) {
                                if (getPendingJids(ContacterForCallActivityCopy.this) != null) {
                                    // Cleared so the pending set holds just this number.
                                    // onAddMember for type 2 then builds the placeholder from the
                                    // pending names map, keyed by number with the name as value.
                                    getPendingJids(ContacterForCallActivityCopy.this).clear();
                                }
                                getPendingJids(ContacterForCallActivityCopy.this).add((String) chooseNum.get(0));
                                getPendingNames(ContacterForCallActivityCopy.this).put((String) chooseNum.get(0), chooseName);
                                // The agent receives name to all chosen numbers, tagged as partner
                                // type 2.
                                Map<String, ArrayList<String>> map = new HashMap<>();
                                map.put(chooseName, chooseNum);
                                getMeetingAgent(ContacterForCallActivityCopy.this)
                                        .addMembers((AppContext) AppContext.getAppContext(),
                                        getOwnerJid(ContacterForCallActivityCopy.this), null, null, null, map, 2);
                            }
                            refreshContactList(ContacterForCallActivityCopy.this);
                        }
                    } else {
                        // An already known name or number is handed to handleExistingContact
                        // instead of being added again.
                        handleExistingContact(ContacterForCallActivityCopy.this, chooseName);
                        ToastUtil.show(getContextForExist(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.telephone_exist));
                    }
                } else {
                    ToastUtil.show(getContextForChoose(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.choose_nothing_num));
                }
            }
        };
        // 添加好友点击取消监听
        cancelListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                newAlertDialogUtil.dismiss();
            }
        };
        /**
         * 点击添加好友图标监听
         */
        showListenser = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // The soft keyboard is closed before any panel or dialog is shown.
                    closeInput();
                    // With no contacts in the adapter there is no list to expand, so the click
                    // goes straight to manual number entry.
                    if (getContactAdapter(ContacterForCallActivityCopy.this).getCount() == 0) {
                        // This dialog view is reused across clicks and fully reset below each
                        // time.
                        if (textEntryView == null) {
                            textEntryView = new AlertDialogView(getContextForDialogView(ContacterForCallActivityCopy.this));
                        }
                        textEntryView.setMessage(getContextForPrompt(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.write_other_telephone), true);
                        textEntryView.setTitleImage(R.drawable.pic_empty);
                        textEntryView.setCenterBack("havetitle");
                        textEntryView.setEditText("");
                        textEntryView.showButtons();
                        textEntryView.applyLayout();
                        textEntryView.setButtons(getContextForCancel(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.cancel),
                                getContextForConfirm(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.confirm), new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClickTracer.onClickStart(view);
                                try {
                                    invokeDismissProgress(ContacterForCallActivityCopy.this);
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        }, confirmClickListener2);
                        // The helper is created lazily, on the first dialog.
                        if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
                            setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
                        }
                        // Android refuses to add a view that already has a parent, so the reused
                        // view is detached first. removeAllViews also removes any siblings in that
                        // parent.
                        if (textEntryView.getParent() != null) {
                            ((ViewGroup) textEntryView.getParent()).removeAllViews();
                        }
                        getDialogHelper(ContacterForCallActivityCopy.this).show(textEntryView);
                    } else if (getSelectionPanel(ContacterForCallActivityCopy.this).getVisibility() == View.VISIBLE) {
                        getSelectionPanel(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        getArrowView(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
                    } else {
                        getSelectionPanel(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        // Contents are refreshed each time the panel opens.
                        refreshSelectionPanel(ContacterForCallActivityCopy.this);
                        getArrowView(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_up_coffee);
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
        /**
         * 点击列表项 响应事件监听
         */
        itemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.onItemClickStart(view, position);
                try {
                    Contacts a_Contacts = (Contacts) parent.getItemAtPosition(position);
                    if (a_Contacts != null) {
                        // The manual-entry row is recognised by the add_manual label together with
                        // the number "-1", both compared case-insensitively.
                        if (a_Contacts.getContactName()
                                .equalsIgnoreCase(getContextForLabel(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.add_manual))
                                && a_Contacts.getContactNum().equalsIgnoreCase("-1")) {
                            // A new EditText each time means no text from an earlier entry carries
                            // over. The manual confirm listener reads this field.
                            setNumberEdit(ContacterForCallActivityCopy.this, new EditText(getContextForEdit(ContacterForCallActivityCopy.this)));
                            getNumberEdit(ContacterForCallActivityCopy.this)
                                    .setTextColor(getResources().getColor(R.color.selrano_main_color_one));
                            getNumberEdit(ContacterForCallActivityCopy.this).setKeyListener(new NumberKeyListener() {
                                @Override
                                public char[] getAcceptedChars() {
                                    // Only digits, '+', ',' and '#' can be typed. Letters and
                                    // spaces are rejected by the key listener.
                                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',', '#'};
                                }

                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_CLASS_PHONE;
                                }
                            });
                            getNumberEdit(ContacterForCallActivityCopy.this).setText("");
                            // Unlike the empty-list path, a fresh dialog view is built here, so
                            // there is no parent to detach.
                            textEntryView = new AlertDialogView(getContextForEntryView(ContacterForCallActivityCopy.this));
                            textEntryView.setTitleImage(R.drawable.alert_dialog_title_img_add_phone_number);
                            textEntryView.setMessage(getContextForEntryPrompt(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.write_other_telephone), true);
                            textEntryView.setCenterBack("havetitle");
                            textEntryView.setEditText("");
                            textEntryView.showInput();
                            textEntryView.showButtons();
                            textEntryView.applyLayout();
                            textEntryView.setButtons(getContextForEntryCancel(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.cancel),
                                    getContextForEntryConfirm(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.confirm), new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    ClickTracer.onClickStart(v);
                                    try {
                                        if (getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                                            getDialogHelper(ContacterForCallActivityCopy.this).dismiss();
                                        }
                                    } finally {
                                        ClickTracer.onClickEnd();
                                    }
                                }
                            }, confirmClickListener2);
                            if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
                                setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
                            }
                            getDialogHelper(ContacterForCallActivityCopy.this).show(textEntryView);
                        } else {
                            Logger.log(3,
                                    "ContacterForCallActivityCopy.Spiner.onItemClick  info.getContactName()="
                                    + a_Contacts.getContactName());
                            Logger.log(3,
                                    "ContacterForCallActivityCopy.Spiner.onItemClick  info.getContactNum()="
                                    + a_Contacts.getContactNum());
                            getContactNameView(ContacterForCallActivityCopy.this).setText(a_Contacts.getContactName());
                            getContactNumberView(ContacterForCallActivityCopy.this).setText(a_Contacts.getContactNum());
                            // A contact already in selectedJids only updates the shown name and
                            // number. It does not become the host contact again.
                            if (getSelectedJids(ContacterForCallActivityCopy.this) == null
                                    || !getSelectedJids(ContacterForCallActivityCopy.this).contains(a_Contacts.getJid())) {
                                getAppContextForSelection(ContacterForCallActivityCopy.this).myContact = a_Contacts;
                                if (!chState_second.contains(a_Contacts.getJid())) {
                                    chState.add(a_Contacts.getJid());
                                    chState_second.add(a_Contacts.getJid());
                                }
                                updateSelection(ContacterForCallActivityCopy.this, true, a_Contacts.getJid());
                            }
                        }
                    }
                    // Runs for every click, including a null item and the manual-entry row, so the
                    // selection panel always collapses.
                    getSelectionPanel(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                    getContactListPanel(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                    getArrowView(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
                } finally {
                    ClickTracer.onItemClickEnd();
                }
            }
        };
        /**
         * 按钮监听事件
         */
        buttonClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // The contact comes from the tag of the contacttype child, so every row bound
                    // to this listener must carry it.
                    Contacts a_Contacts = (Contacts) view.findViewById(R.id.contacttype).getTag();
                    mmv.setCurrentContact(a_Contacts);
                    mmv.refresh();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
        /**
         * 再次呼叫监听
         */
        retryCallListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // Progress is dismissed first, whether or not the network check passes.
                    invokeDismissProgress(ContacterForCallActivityCopy.this);
                    // Without network nothing is cancelled and the chooser state is kept.
                    if (SystemUtil.isNetworkAvailable(AppContext.getAppContext())) {
                        // The chooser view is dropped so a later -2 result builds a new one.
                        if (mmv != null) {
                            mmv.setCurrentContact(null);
                            mmv = null;
                        }
                        getMeetingAgent(ContacterForCallActivityCopy.this)
                                .cancelMeeting(getOwnerJid(ContacterForCallActivityCopy.this),
                                getContextForCancelMeeting(ContacterForCallActivityCopy.this));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.io_exception));
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
        dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                if (mmv != null) {
                    mmv.setCurrentContact(null);
                    mmv = null;
                }
            }
        };
        openfireService = null;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log(3, "dev  phone   onserviceconnected");
                // The interface is stored before use, so onServiceDisconnected can clear it later.
                setOpenfireService(ContacterForCallActivityCopy.this, IMConnection.Stub.asInterface(service));
                try {
                    Logger.log(3, "dev  phone   reconnected");
                    // The remote connection is told to disconnect as soon as the binding is made.
                    // A RemoteException is only printed, and the stored interface is kept.
                    getOpenfireService(ContacterForCallActivityCopy.this).disconnect();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.log(3, "dev  phone   onServiceDisconnected");
                setOpenfireService(ContacterForCallActivityCopy.this, null);
            }
        };
        // 参会成员列表适配器的点击监听
        clickCallback = new PhoneMeetingHolder.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, int source) {
                // 点击项为普通参会人
                if (source == 2) {
                    Logger.log(3, "ContacterForCallActivityCopy.recycler click---listView  position==" + position);
                    invokeItemClick(ContacterForCallActivityCopy.this, position, (String) view.getTag());
                } else if (source == 1) {
                    // For source 1 the tag is ADD_PARTICIPANT, DELETE_PARTICIPANT or a participant
                    // key. A null tag would throw here.
                    if (view.getTag().equals("ADD_PARTICIPANT")) {
                        invokeAddParticipant(ContacterForCallActivityCopy.this);
                    } else if (view.getTag().equals("DELETE_PARTICIPANT")) {
                        invokeDeleteParticipant(ContacterForCallActivityCopy.this);
                    } else {
                        invokeParticipantClick(ContacterForCallActivityCopy.this, position, (String) view.getTag());
                    }
                }
            }
        };
        participantActionListener = new PhoneMeetingHolder.TouchListener() {
            @Override
            public void onTouch(View view, MotionEvent event) {
                Logger.log(3, "ContacterForCallActivityCopy.onTouchListener   enter");
                // ACTION_DOWN does nothing. Release or cancel dismisses the dialog, so it stays
                // only while the finger is down.
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        if (getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                            getDialogHelper(ContacterForCallActivityCopy.this).dismiss();
                        }
                    } else if (event.getAction() == MotionEvent.ACTION_CANCEL
                            && getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                        getDialogHelper(ContacterForCallActivityCopy.this).dismiss();
                    }
                }
            }
        };
        activityHandler = new WeakActivityHandler(this);
        callBack = new PhoneMeetingAgent.PhoneMeetingListener() {
            @Override
            public void onCreateFailed() {
                // A failed create resets the views without any toast.
                Logger.log(6, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 3");
                reInitViews(ContacterForCallActivityCopy.this);
                Logger.log(6, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCreateFailed");
            }

            @Override
            public void onCreateSuccess(int resultCode, String meetingId) {
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack   onCreateSuccess resultCode: " + resultCode);
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack   onCreateSuccess meetingId: " + meetingId);
                // Set before the result code is examined, so it holds for failures too.
                response = "addmettingmember";
                // The meeting id is stored whatever the result code.
                setMeetingId(ContacterForCallActivityCopy.this, meetingId);
                getProgressView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                // On 200, statuses from the stored participant rows are copied onto the selected
                // participants, matched by name or by the name derived from the jid.
                if (resultCode == 200) {
                    for (ConferenceParticipant participant : MeetingDao.getInstance(AppContext.getAppContext()).getParticipants(meetingId)) {
                        if (!getMyJid(ContacterForCallActivityCopy.this).equals(StringUtil.nameToJid(participant.getParticipantName()))) {
                            for (ConferenceParticipant info : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                                if (participant.getParticipantName().equals(info.getParticipantName())
                                        || participant.getParticipantName().equals(StringUtil.jidToName(info.getJid()))) {
                                    info.setStatus(participant.getStatus());
                                }
                            }
                        } else {
                            // The user's own row drives the host display instead of a list entry.
                            invokeApplyInitialState(ContacterForCallActivityCopy.this, participant.getStatus());
                        }
                    }
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        refreshContactList(ContacterForCallActivityCopy.this);
                    }
                    // No create time is passed for a freshly created meeting, unlike
                    // onPullStatusResult.
                    invokeStartTimer(ContacterForCallActivityCopy.this, null);
                } else if (resultCode == -2) {
                    List<Contacts> list = ContactDao.getInstance(getContextForDao(ContacterForCallActivityCopy.this))
                            .getContacts(getMyJid(ContacterForCallActivityCopy.this));
                    mmv = new ContactChooseView(getContextForChooseView(ContacterForCallActivityCopy.this),
                            list, buttonClickListener, new MyOnClickListener("onclick_else"));
                    setDialogHelper(ContacterForCallActivityCopy.this, null);
                    setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
                    DialogHelper dialogHelper = getDialogHelper(ContacterForCallActivityCopy.this);
                    String message = getContextForOccupied(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.telephone_occupied);
                    dialogHelper.showChooser(message, mmv, new MyOnClickListener("normalSubmit"), retryCallListener,
                            false);
                } else if (resultCode == -3) {
                    ToastUtil.show(getContextForNoNumber(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.called_no_number));
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 1  resultCode == -3 !!!");
                    reInitViews(ContacterForCallActivityCopy.this);
                } else if (resultCode == -4) {
                    Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 2");
                    reInitViews(ContacterForCallActivityCopy.this);
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                } else {
                    Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 3");
                    reInitViews(ContacterForCallActivityCopy.this);
                }
            }

            @Override
            public void onRefresh() {
                // Expects contactAdapter2 to exist by the time the agent reports; there is no null
                // check here.
                getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
            }

            @Override
            public void onChangeMajorNumber(String result) {
                Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onChangeMajorNumber");
                // The result arrives as the string "200", not an int.
                if ("200".equals(result)) {
                    getAppContextForMembers(ContacterForCallActivityCopy.this).memberstate
                            .remove(getMyJid(ContacterForCallActivityCopy.this));
                    getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                } else {
                    ToastUtil.show(getContextForDialogChange(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.modify_call_fail));
                }
            }

            @Override
            public void onReCallResult(int resultCode, String meetingId) {
                Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult meeting Id: " + meetingId
                        + ", resultCode = " + resultCode);
                response = "addmettingmember";
                getProgressView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                // A null meeting id means the recall failed outright: views reset, a message is
                // chosen by code, and the screen closes.
                if (meetingId == null) {
                    reInitViews(ContacterForCallActivityCopy.this);
                    switch (resultCode) {
                        // -100 and 500 share one message. Codes not listed fall back to the
                        // generic network message.
                        case -100:
                            ToastUtil.show(getResources().getString(R.string.recall_result_operate_failed));
                            break;
                        case -3:
                            ToastUtil.show(getResources().getString(R.string.recall_result_all_callers_no_number));
                            break;
                        case 500:
                            ToastUtil.show(getResources().getString(R.string.recall_result_operate_failed));
                            break;
                        case 400:
                            ToastUtil.show(getResources().getString(R.string.recall_result_illegal_request));
                            break;
                        case 403:
                            ToastUtil.show(getResources().getString(R.string.recall_result_no_permission));
                            break;
                        case 503:
                            ToastUtil.show(getResources().getString(R.string.recall_result_resource_shortage));
                            break;
                        case -1:
                            ToastUtil.show(getResources().getString(R.string.recall_result_no_complete_Information));
                            break;
                        case -2:
                            ToastUtil.show(getResources().getString(R.string.recall_result_some_callers_busy));
                            break;
                        default:
                            ToastUtil.show(getResources().getString(R.string.io_exception));
                            break;
                    }
                    finish();
                } else {
                    // A non-null id is stored even when the code below is not 200.
                    setMeetingId(ContacterForCallActivityCopy.this, meetingId);
                    if (resultCode == 200 && !TextUtils.isEmpty(meetingId)) {
                        // Members are read from the held conference, not from the callback
                        // arguments.
                        List<ConferenceParticipant> members = getPhoneConference(ContacterForCallActivityCopy.this).getMembers();
                        Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult members" + members);
                        // 更新参会人员列表
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult selectContactInfos"
                                + getSelectedParticipants(ContacterForCallActivityCopy.this));
                        for (int i = 0; i < members.size(); i++) {
                            if (!getMyJid(ContacterForCallActivityCopy.this)
                                    .equals(StringUtil.nameToJid(members.get(i).getParticipantName()))) {
                                // 更新用户状态
                                for (ConferenceParticipant info : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                                    if (members.get(i).getParticipantName().equals(info.getParticipantName())
                                            || members.get(i).getParticipantName().equals(StringUtil.jidToName(info.getJid()))) {
                                        info.setStatus(members.get(i).getStatus());
                                    }
                                }
                            } else {
                                // 更新本机显示状态
                                invokeApplyInitialState(ContacterForCallActivityCopy.this, members.get(i).getStatus());
                            }
                        }
                        if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                            refreshContactList(ContacterForCallActivityCopy.this);
                        }
                        invokeStartTimer(ContacterForCallActivityCopy.this, null);
                        // Saved after the statuses were updated, so the stored copy carries them.
                        MeetingDao.getInstance(getContextForContactStore(ContacterForCallActivityCopy.this))
                                .saveConference(meetingId, getPhoneConference(ContacterForCallActivityCopy.this));
                    } else {
                        Logger.log(6,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult resultCode != 200 or meetingId=null !!");
                    }
                }
            }

            @Override
            public void onPullStatusResult(PhoneConference conference) {
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference= "
                        + conference);
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult mHostNumber= "
                        + getHostNumber(ContacterForCallActivityCopy.this));
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                // A null conference closes the screen. members then stays null, so flow also
                // reaches the return below.
                if (conference == null) {
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference is null 000");
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference is null 111 ");
                }
                List<ConferenceParticipant> members = null;
                List<String> phonemeetthrList;
                if (conference != null) {
                    members = conference.getMembers();
                    // Member jids already stored for this meeting. Members listed there are not
                    // taken into the selection again.
                    phonemeetthrList = MeetingDao.getInstance(AppContext.getAppContext()).getMemberJids(conference.getMeetingId());
                } else {
                    phonemeetthrList = null;
                }
                List<ConferenceParticipant> participantsTmp = new ArrayList<>();
                if (members == null) {
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    return;
                }
                if (conference != null) {
                    // 更新当前会议Id
                    setMeetingId(ContacterForCallActivityCopy.this, conference.getMeetingId());
                    for (ConferenceParticipant member : members) {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult member participant : "
                                + member.toString());
                        // Taken in: members not in role 1, not disconnected and not already
                        // stored. Each is marked role 1 and registered by partner type, so later
                        // picks see it as already chosen.
                        if (member.getCallRole() != 1 && !"disconnected".equals(member.getStatus())
                                && !phonemeetthrList.contains(member.getParticipantName())) {
                            member.setCallRole(1);
                            if (member.getPartnerType() == 0) {
                                // Type 0, a contact: its jid goes into both selection lists.
                                chState_second.add(StringUtil.nameToJid(member.getParticipantName()));
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                            } else if (member.getPartnerType() == 3) {
                                // Type 3: jid selected, its number kept in addGroup, and the jid
                                // tracked in addGroupTemp.
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                addGroup.put(StringUtil.nameToJid(member.getParticipantName()), member.getPartnerNumber());
                                addGroupTemp.add(StringUtil.nameToJid(member.getParticipantName()));
                            } else if (member.getPartnerType() == 1) {
                                // A type 1 member may have no name. The partner number then stands
                                // in for it in both addphone and chState.
                                if (TextUtils.isEmpty(member.getParticipantName())) {
                                    addphone.add(member.getPartnerNumber());
                                    chState.add(StringUtil.nameToJid(member.getPartnerNumber()));
                                } else {
                                    addphone.add(member.getParticipantName());
                                    chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                }
                            } else if (member.getPartnerType() == 2) {
                                // Type 2, a mobile number: stored as name to a one-element number
                                // list, matching the shape chooseNumberListener stores.
                                ArrayList<String> listMobile = new ArrayList<>();
                                listMobile.add(member.getPartnerNumber());
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                getAppContextForMobile(ContacterForCallActivityCopy.this).mobileContact
                                        .put(member.getParticipantName(), listMobile);
                            }
                            participantsTmp.add(member);
                        } else {
                            // Every member not taken in above lands here, and its status is
                            // applied through invokeApplyInitialState.
                            Logger.log(3,
                                    "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult mine status : "
                                    + member.toString());
                            invokeApplyInitialState(ContacterForCallActivityCopy.this, member.getStatus());
                        }
                    }
                    // The selected list is replaced with this pull, not merged with it.
                    getSelectedParticipants(ContacterForCallActivityCopy.this).clear();
                    getSelectedParticipants(ContacterForCallActivityCopy.this).addAll(participantsTmp);
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult  selectContactInfos : "
                            + getSelectedParticipants(ContacterForCallActivityCopy.this));
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        refreshContactList(ContacterForCallActivityCopy.this);
                    }
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult.  The Conference is ended phoneConference.getStatus() \uff1a"
                            + conference.getStatus());
                    // The conference status must be non-null. "close" or "interrupt" means the
                    // meeting has ended.
                    if (conference.getStatus().equals("close") || conference.getStatus().equals("interrupt")) {
                        ToastUtil.show(getResources().getString(R.string.conference_end_temp));
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult.reInitViews 4  The Conference is ended !!");
                        // The open-phone counter is never taken below 0.
                        if (getAppContext().openPhone > 0) {
                            getAppContext().openPhone--;
                        }
                        reInitViews(ContacterForCallActivityCopy.this);
                    } else {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult   phoneConference.getCreateTime():"
                                + conference.getCreateTime());
                        String createTime = conference.getCreateTime();
                        invokeStartTimer(ContacterForCallActivityCopy.this, createTime);
                    }
                }
            }

            @Override
            public void onCancelMeeting(String result) {
                Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCancelMeeting");
                // "noInternet" leaves everything as it is, so the user can try again.
                if ("noInternet".equals(result)) {
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                } else {
                    setMeetingStarted(ContacterForCallActivityCopy.this, false);
                    getCallPanel(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                    getStartCallButton(ContacterForCallActivityCopy.this)
                            .setText(getResources().getString(R.string.start_call));
                    getStartCallButton(ContacterForCallActivityCopy.this)
                            .setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
                    getStartCallButton(ContacterForCallActivityCopy.this)
                            .setTextColor(getResources().getColor(R.color.main_color_three));
                    NotificationManager notificationManager = (NotificationManager) ContacterForCallActivityCopy.this
                            .getSystemService(Context.NOTIFICATION_SERVICE);
                    // The id is the enum ordinal, so it must match the id the notification was
                    // posted with. Reordering NotificationType changes it.
                    notificationManager.cancel(NotificationHelper.NotificationType.phonemetting.ordinal());
                    Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCancelMeeting.reInitViews 5");
                    finish();
                }
            }

            @Override
            public void onReceiveMeetingCloseAction(String jid) {
                // Acts only for this meeting, and only once it has started.
                if (getOwnerJid(ContacterForCallActivityCopy.this).equals(jid)
                        && isMeetingStarted(ContacterForCallActivityCopy.this)) {
                    boolean hostHangup = "hangup".equals(getCurrentHostStatus(ContacterForCallActivityCopy.this));
                    boolean canFinish = true;
                    for (ConferenceParticipant info : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        // hangup, disconnected, over and cannotcall count as finished. Any other
                        // status blocks the shorter end message.
                        if (!"hangup".equals(info.getStatus()) && !"disconnected".equals(info.getStatus())
                                && !"over".equals(info.getStatus()) && !"cannotcall".equals(info.getStatus())) {
                            Logger.log(3,
                                    "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReceiveMeetingCloseAction  received member status : "
                                    + info.getStatus() + ", jid = " + info.getParticipantName());
                            canFinish = false;
                        }
                    }
                    // The temporary-end message needs both a hung-up host and all participants
                    // finished. The screen closes either way.
                    if (canFinish && hostHangup) {
                        ToastUtil.show(getResources().getString(R.string.conference_end_temp));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.conference_end));
                    }
                    finish();
                } else {
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReceiveMeetingCloseAction  enter else !!! ");
                }
            }

            @Override
            public void onKickMember(int resultCode, ConferenceParticipant deleteParticipant) {
                Logger.log(3, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember resultCode : " + resultCode);
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember chState : "
                        + chState.toString());
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember chState_second : "
                        + chState_second.toString());
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                // Without a participant, only the progress is dismissed.
                if (deleteParticipant == null) {
                    return;
                }
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember deleteParticipant.toString : "
                        + deleteParticipant.toString());
                if (resultCode == 200) {
                    // contains and remove use ConferenceParticipant equality, so a differently
                    // built object with the same name may not match.
                    if (getSelectedParticipants(ContacterForCallActivityCopy.this).contains(deleteParticipant)) {
                        getSelectedParticipants(ContacterForCallActivityCopy.this).remove(deleteParticipant);
                    } else {
                        Logger.log(6, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember  else !!!");
                    }
                    // The member is purged from every tracking collection so the same person can
                    // be selected again. ArrayList.remove removes only the first matching entry.
                    chState.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    if (chState_second.contains(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        chState_second.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
                    if (getMembersTmp(ContacterForCallActivityCopy.this).contains(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        getMembersTmp(ContacterForCallActivityCopy.this).remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
                    // addphone is checked by name, matching type 1 entries that were stored by
                    // name.
                    if (addphone.contains(deleteParticipant.getParticipantName())) {
                        addphone.remove(deleteParticipant.getParticipantName());
                    }
                    if (getAppContextForKick(ContacterForCallActivityCopy.this).mobileContact.get(deleteParticipant.getParticipantName())
                            != null) {
                        getAppContextForRemove(ContacterForCallActivityCopy.this).mobileContact.remove(deleteParticipant.getParticipantName());
                    }
                    if (addGroup.containsKey(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        addGroup.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
                    if (addGroupTemp.contains(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        addGroupTemp.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember  after   chState : "
                            + chState.toString());
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember  after   chState_second : "
                            + chState_second.toString());
                    refreshContactList(ContacterForCallActivityCopy.this);
                    ToastUtil.show(getContextForModify(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.modify_success));
                } else if (resultCode == -1) {
                    ToastUtil.show(getContextForIoError(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.io_exception));
                } else {
                    ToastUtil.show(getContextForKickFail(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.kickout_fail));
                }
            }

            @Override
            public void onAddMember(int resultCode, int partnerType) {
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  enter !!! partnerType:"
                        + partnerType + " list.size:" + getPendingJids(ContacterForCallActivityCopy.this).size());
                MeetingDao.getInstance(getContextForSync(ContacterForCallActivityCopy.this));
                List<String> chState_secondTemp = new ArrayList<>();
                // This local map shadows the addGroupTemp field. The field is not changed in this
                // method.
                HashMap<String, String> addGroupTemp = new HashMap<>();
                for (int j = 0; j < chState_second.size(); j++) {
                    if (!getMyJid(ContacterForCallActivityCopy.this).equals(chState_second.get(j))) {
                        chState_secondTemp.add(chState_second.get(j));
                    }
                }
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  enter chState_second \uff1a"
                        + chState_second.toString());
                if (resultCode == 200) {
                    List<ConferenceParticipant> selectContacts = new ArrayList<>();
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  chState_second = "
                            + chState_second.toString());
                    // A non-empty pending list gates every partner type, including type 2, which
                    // reads the pending names instead.
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 0) {
                        for (String jid : (ArrayList<String>) getPendingJids(ContacterForCallActivityCopy.this)) {
                            // The user's own jid is skipped for types 0 and 3. Type 1 entries are
                            // not filtered.
                            if (!jid.equals(getMyJid(ContacterForCallActivityCopy.this))) {
                                ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                                Logger.log(3,
                                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  jid=" + jid);
                                unCallParticipant.setParticipantName(StringUtil.jidToName(jid));
                                unCallParticipant.setStatus("init");
                                unCallParticipant.setPartnerType(0);
                                unCallParticipant.setCallRole(1);
                                unCallParticipant.setMeetingId(getOwnerJid(ContacterForCallActivityCopy.this));
                                selectContacts.add(unCallParticipant);
                            }
                        }
                    }
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 3) {
                        for (String jid : (ArrayList<String>) getPendingJids(ContacterForCallActivityCopy.this)) {
                            if (!jid.equals(getMyJid(ContacterForCallActivityCopy.this))) {
                                ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                                Logger.log(3,
                                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  jid=" + jid);
                                unCallParticipant.setParticipantName(StringUtil.jidToName(jid));
                                // The key goes through nameToJid so it matches how addGroup keys
                                // were stored.
                                if (addGroup.containsKey(StringUtil.nameToJid(jid))) {
                                    unCallParticipant.setPartnerNumber(addGroup.get(StringUtil.nameToJid(jid)));
                                }
                                unCallParticipant.setStatus("init");
                                unCallParticipant.setPartnerType(3);
                                unCallParticipant.setCallRole(1);
                                unCallParticipant.setMeetingId(getOwnerJid(ContacterForCallActivityCopy.this));
                                selectContacts.add(unCallParticipant);
                            }
                        }
                    }
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 1) {
                        for (String jid : (ArrayList<String>) getPendingJids(ContacterForCallActivityCopy.this)) {
                            ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                            // Type 1 pending entries are numbers and are used directly as the
                            // participant name.
                            unCallParticipant.setParticipantName(jid);
                            unCallParticipant.setStatus("init");
                            unCallParticipant.setPartnerType(1);
                            unCallParticipant.setCallRole(1);
                            unCallParticipant.setMeetingId(getOwnerJid(ContacterForCallActivityCopy.this));
                            selectContacts.add(unCallParticipant);
                        }
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember   key-->16843240");
                    }
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 2) {
                        // Type 2 placeholders come from the pending names map: key is the number,
                        // value the name.
                        for (Map.Entry entry : (Set<Map.Entry>) getPendingNames(ContacterForCallActivityCopy.this).entrySet()) {
                            Logger.log(3,
                                    "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember   key-->16843240");
                            ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                            unCallParticipant.setPartnerNumber((String) entry.getKey());
                            unCallParticipant.setParticipantName((String) entry.getValue());
                            unCallParticipant.setStatus("init");
                            unCallParticipant.setPartnerType(2);
                            unCallParticipant.setCallRole(1);
                            unCallParticipant.setMeetingId(getOwnerJid(ContacterForCallActivityCopy.this));
                            selectContacts.add(unCallParticipant);
                        }
                    }
                    // Names of the current participants, used as the duplicate filter below.
                    ArrayList<String> selectedJidStrings = new ArrayList<>();
                    for (int j = 0; j < getSelectedParticipants(ContacterForCallActivityCopy.this).size(); j++) {
                        selectedJidStrings.add(((ConferenceParticipant) getSelectedParticipants(ContacterForCallActivityCopy.this).get(j))
                                .getParticipantName());
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  phone  getParticipantName  -->"
                                + ((ConferenceParticipant) getSelectedParticipants(ContacterForCallActivityCopy.this).get(j))
                                .getParticipantName());
                    }
                    // 去掉已在列表中的成员
                    for (ConferenceParticipant participant3 : selectContacts) {
                        // A placeholder is skipped when its name, or its partner number, already
                        // appears among the participant names. Type 1 participants are named by
                        // number, so that check catches them too.
                        if (!selectedJidStrings.contains(participant3.getParticipantName())
                                && !selectedJidStrings.contains(participant3.getPartnerNumber())) {
                            getSelectedParticipants(ContacterForCallActivityCopy.this).add(participant3);
                        }
                    }
                    // Both pending collections are emptied, so the next add starts with nothing
                    // carried over.
                    getPendingJids(ContacterForCallActivityCopy.this).clear();
                    getPendingNames(ContacterForCallActivityCopy.this).clear();
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        // The list is rebuilt before the adapter is notified.
                        prepareParticipantList();
                        getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                    }
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember chState_secondTemp : "
                            + chState_secondTemp);
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember addGroupTemp : "
                            + addGroupTemp.toString());
                    if (getAppContextForCheck(ContacterForCallActivityCopy.this).mobileContact != null) {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember appContext.mobileContact : "
                                + getAppContextForLog(ContacterForCallActivityCopy.this).mobileContact.toString());
                    }
                    if (addphone != null) {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember addphone : "
                                + addphone);
                    }
                } else if (resultCode == -1) {
                    ToastUtil.show(getContextForIoError2(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.io_exception));
                } else {
                    ToastUtil.show(getContextForAddFail(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.add_fail));
                }
            }

            @Override
            public void onMeetingStatusChange(MeetingStatus meetingStatus) {
                Logger.log(3,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  status=" + meetingStatus
                        + " , meetingId:" + getOwnerJid(ContacterForCallActivityCopy.this)
                        + ", mHostNumber : " + getHostNumber(ContacterForCallActivityCopy.this));
                // Status changes for other meetings are ignored.
                if (meetingStatus.getMeetingId().equals(getOwnerJid(ContacterForCallActivityCopy.this))) {
                    Logger.log(3,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  selectContactInfos.size="
                            + getSelectedParticipants(ContacterForCallActivityCopy.this).size());
                    // A change for the user's own jid updates the host display.
                    if (meetingStatus.getPartner().equals(getMyJid(ContacterForCallActivityCopy.this))) {
                        Logger.log(3,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  enter equals myjid !!");
                        invokeApplyInitialState(ContacterForCallActivityCopy.this, meetingStatus.getStatus().toString());
                    }
                    for (ConferenceParticipant info : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        // Names are matched case-insensitively. Participants without a name are
                        // skipped.
                        if (info.getParticipantName() != null
                                && info.getParticipantName().equalsIgnoreCase(StringUtil.jidToName(meetingStatus.getPartner()))) {
                            info.setStatus(meetingStatus.getStatus().toString());
                        }
                    }
                    // Expects contactAdapter2 to exist at this point.
                    getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                }
            }
        };
        hostStatus = "";
        idleHandler = new Handler();
        idleTask = new Runnable() {
            @Override
            public void run() {}
        };
        meetingPhoneKey = "";
        /**
         * 再次呼叫监听
         */
        repeatCallListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    invokeDismissProgress(ContacterForCallActivityCopy.this);
                    // The view tag holds the participant name, which is turned into a jid here.
                    setRepeatCallJid(ContacterForCallActivityCopy.this, StringUtil.nameToJid((String) view.getTag())); // 指定重呼目标号码
                    int count; // 正在通话状态的参会人员个数，主持人在通话中时也计算在内
                    // The host counts as one active call while in init, ringing or connected.
                    if (getCurrentHostStatus(ContacterForCallActivityCopy.this) != null
                            && !"".equals(getCurrentHostStatus(ContacterForCallActivityCopy.this))
                            && (getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("init")
                            || getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("ringing")
                            || getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("connected"))) {
                        count = 1;
                    } else {
                        count = 0;
                    }
                    for (ConferenceParticipant participant : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        String partnerStatus = participant.getStatus();
                        // Statuses must be non-null here. Participants added before the meeting
                        // carry "" for this reason.
                        if (partnerStatus.equals("init") || partnerStatus.equals("ringing")
                                || partnerStatus.equals("connected")) {
                            count++;
                        }
                    }
                    Logger.log(3, "ContacterForCallActivityCopy.repeatCallListener  count= " + count);
                    Logger.log(3,
                            "ContacterForCallActivityCopy.repeatCallListener  callMettingMemberLimt= "
                            + getMaxParticipants(ContacterForCallActivityCopy.this));
                    // Redial is allowed only below the limit. For example, with a limit of 5, a
                    // connected host plus 3 ringing participants gives 4 and is allowed, while a
                    // host plus 4 active participants gives 5 and is refused.
                    if (count < getMaxParticipants(ContacterForCallActivityCopy.this)) {
                        Logger.log(3,
                                "ContacterForCallActivityCopy.repeatCallListener  count < callMettingMemberLimt !!! ");
                        // Stays -1 when the target is not in the list. A target of -1 or any
                        // unknown type triggers no recall.
                        int repeatCallJidStatus = -1; // 标记重呼对象的状态
                        for (ConferenceParticipant participant : (ArrayList<ConferenceParticipant>) getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                            if (participant.getParticipantName()
                                    .equals(StringUtil.jidToName(getRepeatCallJid(ContacterForCallActivityCopy.this)))) {
                                repeatCallJidStatus = participant.getPartnerType();
                            }
                        }
                        // Redialing the user's own jid recalls the host number as type 1, with the
                        // flag set and the user's jid passed.
                        if (getMyJid(ContacterForCallActivityCopy.this).equals(getRepeatCallJid(ContacterForCallActivityCopy.this))) {
                            Logger.log(3,
                                    "do====ContacterForCallActivity.host head click  mRecallHostNumber: "
                                    + getHostNumber(ContacterForCallActivityCopy.this)
                                    + ", repeatCallJid : "
                                    + getRepeatCallJid(ContacterForCallActivityCopy.this));
                            getMeetingAgent(ContacterForCallActivityCopy.this)
                                    .recall(1, getHostNumber(ContacterForCallActivityCopy.this),
                                    getOwnerJid(ContacterForCallActivityCopy.this), true,
                                    getMyJid(ContacterForCallActivityCopy.this));
                        } else if (repeatCallJidStatus == 1) {
                            getMeetingAgent(ContacterForCallActivityCopy.this)
                                    .recall(1, getRepeatCallJid(ContacterForCallActivityCopy.this),
                                    getOwnerJid(ContacterForCallActivityCopy.this), false, null);
                        } else if (repeatCallJidStatus == 2) {
                            getMeetingAgent(ContacterForCallActivityCopy.this)
                                    .recall(2, getRepeatCallJid(ContacterForCallActivityCopy.this),
                                    getOwnerJid(ContacterForCallActivityCopy.this), false, null);
                        } else if (repeatCallJidStatus == 0) {
                            getMeetingAgent(ContacterForCallActivityCopy.this)
                                    .recall(0, getRepeatCallJid(ContacterForCallActivityCopy.this),
                                    getOwnerJid(ContacterForCallActivityCopy.this), false, null);
                        } else if (repeatCallJidStatus == 3) {
                            getMeetingAgent(ContacterForCallActivityCopy.this)
                                    .recall(3, getRepeatCallJid(ContacterForCallActivityCopy.this),
                                    getOwnerJid(ContacterForCallActivityCopy.this), false, null);
                        }
                    } else {
                        // The message includes the participant limit.
                        ToastUtil.show(getContextForLimit(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.telephone_meeting_limit,
                                Integer.valueOf(getMaxParticipants(ContacterForCallActivityCopy.this))));
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
    }
}
