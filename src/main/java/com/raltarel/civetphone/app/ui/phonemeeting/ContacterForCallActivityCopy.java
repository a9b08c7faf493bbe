/*
 * Builds and runs a phone conference from one Android screen. The user picks the host's own
 * number, adds people from ContactsSelectActivity, GroupContactActivity, the phone book or
 * ManualDialActivity, then starts, extends, recalls or ends the call through PhoneMeetingAgent.
 * Selection is kept in the static chState, chState_second, addphone and addGroup, the
 * application's mobileContact map and the selectedContacts rows; initRecyclerViewDatas turns those
 * rows into the grid behind GeneralContactAdapterCopy. Picker results arrive in onActivityResult
 * and agent results in the PhoneMeetingListener built in the constructor. onCreate must find the
 * call-button views before parserIntent, and run initializeView before initialize.
 */
package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.ContactChooseView;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.SelectedPhonto;
import com.raltarel.view.widget.PhoneContactView;
import app.util.ToastUtil;
import app.store.ContacterManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;
import app.model2.Contacts;
import app.dialog.DialogHelper;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ImageUtils;
import app.contacts.ui.ContactInfoView;
import trace.ClickTracer;
import logging.Logger;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.provider.ContactsContract;
import android.view.MotionEvent;
import android.widget.AdapterView;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.app.ui.GroupContactActivity;
import com.raltarel.civetphone.app.ui.ManualDialActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.view.MeetingPanel;
import java.lang.ref.WeakReference;
import java.util.Map;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import util.PermissionUtil;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.IBinder;
import android.os.RemoteException;
import android.text.InputType;
import android.text.TextUtils;
import android.text.method.NumberKeyListener;
import android.view.ViewGroup;
import com.raltarel.civetphone.model.bean.MeetingStatus;
import app.store.ContactDao;
import store.MeetingDao;
import app.store.NotificationHelper;
import java.util.Set;
import android.database.Cursor;
import android.net.Uri;
import android.os.SystemClock;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.Nullable;
import com.raltarel.civetphone.app.ui.PhoneMeetingInProgressActivityCopy;
import dialog.AlertDialogUtil;
import app.store.VCardDao;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.annotation.NonNull;
import app.store.PhoneConferenceManager;
import trace.ClickTracker;
import android.view.LayoutInflater;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import com.raltarel.civetphone.app.ui.EditPhoneNewActivity;
import app.api.DefaultResultListener;
import api.bridge.FormApi;
import java.util.HashSet;
import android.content.SharedPreferences;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.contacts.ui.ParticipantInfoView;
import android.util.Log;
import androidx.core.content.ContextCompat;
import com.raltarel.civetphone.app.ui.PhoneMeetingParticipantListActivity;
import app.util.ImageLoader;
import android.widget.BaseAdapter;

/**
 * Selection and call state in the static fields below belong to the class, not to one screen, so
 * every instance shares them and they outlive a single activity.
 *
 * Screen for building and running a phone conference: it picks the host number, collects
 * participants, and updates its views from PhoneMeetingAgent callbacks. Every listener is created
 * in the constructor and reaches this instance through the static accessor helpers.
 *
 * 邀请成员.
 *
 * 选择服务器中的联系人Activity.
 *
 * This screen picks contacts for a phone conference and shows the host's call status while the
 * conference runs.
 *
 * Selection screen for a phone meeting. The four static collections below outlive any single
 * instance and are only appended to here, except on the missed-call path. A jid selected in an
 * earlier visit therefore stays selected, and the same entry can be added twice.
 *
 * 通讯录或手动输入
 *
 *发起电话会议人员选择界面
 *
 * 通话人选择，通讯录，手机联系人，已选列表，拨号盘
 *
 * 創建電話會議界面Activity
 */
public class ContacterForCallActivityCopy extends BaseActivity {

    /**
     * Assigned in the constructor. It is the positive button of the number dialog that
     * onActivityResult opens after a phone-book pick (request code 1). On confirm it reads
     * numberEdit, refuses the user's own number, applies the number-mode rule, makes the number
     * the host contact under the user's id and saves it to the host's number list.
     */
    public DialogInterface.OnClickListener confirmListener;
    /**
     * Assigned in the constructor and set on contactList in initialize. It handles taps on the
     * host-number list. The trailing manual-entry row opens a typed-number dialog; any other row
     * becomes the host contact and its owner id joins the selection lists.
     */
    public AdapterView.OnItemClickListener itemClickListener;
    /**
     * Negative button of the kick confirmation shown by kickParticipantListener; it only dismisses
     * newAlertDialogUtil and leaves kickedJid as it was, so the next kick overwrites it.
     */
    public DialogInterface.OnClickListener cancelListener;
    public IMConnection imConnection;

    /**
     * Domain-qualified ids of group contacts in the order they were taken. Unlike addGroup it
     * belongs to one instance. closeClickListener, onKickMemberResult and the deletion result
     * (request code 10) remove an id from addGroup and from this list together, so the two stay in
     * step when a group member leaves.
     */
    public List<String> addGroupTemp = new ArrayList<String>();
    /**
     * Keyed by jid and filled by updateSelectedPhoto, which replaces an existing entry with a
     * newly built SelectedPhonto instead of reusing it. Nothing in this class clears the map, so
     * as a static it keeps entries from one instance of the screen to the next.
     */
    public static HashMap<String, SelectedPhonto> photoMaps = new HashMap<String, SelectedPhonto>(); //已经选中的人
    /**
     * Scratch list for the ids sent in one addMember call. Each result branch of onActivityResult
     * clears it, fills it with the newly chosen ids while a call runs and passes it to
     * conferencePresenter. itemClickListener also reads it to leave a jid that is already recorded
     * untouched.
     */
    public ArrayList<String> selectedJids = new ArrayList<String>();
	/**
	 * Written only in the phone-book branch of onActivityResult while a call runs, mapping the
	 * picked number to its display name; onCreate clears it.
	 */
	public HashMap<String,String> contactNameMap=new HashMap<String, String>();//联系人标签集合
    /**
     * Ids of type 0 contacts chosen through ContactsSelectActivity, read elsewhere as
     * getMembersTmp. On the repeat-part path parserIntent replaces this list with the intent's
     * invited_users, and the delayed createPhoneMeeting posted there sends it as the member list.
     */
    public List<String> invitedUsers = new ArrayList<String>();
    /**
     * Group participants carried in the intent's invited_group_users on the repeat-part path;
     * parserIntent copies each into addGroup, addGroupTemp and chState under its domain-qualified
     * name.
     */
    public List<ConferenceParticipant> contactItems = new ArrayList<ConferenceParticipant>();

    /**
     * Read from the intent's dialrecord flag in parserIntent and again in onNewIntent;
     * initializeView hides addPhoneButton when it is true. Missing extras read as false.
     */
    public boolean fromDialRecord = false; //是否来自拨打记录
    /**
     * Single contact passed as simglejid; parserIntent adds it to chState and chState_second, so
     * the screen opens with that contact already selected.
     */
    public String simgleJid = null;
    /**
     * parserIntent adds it to addphone and its domain-qualified form to chState, the same pair of
     * entries a manually dialled number receives.
     */
    public String customerPhone = null; // customer phone number
	/**
	 * The host's own numbers shown by contactList. refreshMyPhoneList clears and refills it and
	 * always appends the manual-entry row. ContacterAdapter stores this same list object, so a
	 * refill shows after notifyDataSetChanged without building a new adapter.
	 */
	public List<Contacts> contactInfos = new ArrayList<Contacts>();//我的手机联系人

    /**
     * These static lists and maps are shared by every instance of this activity and persist
     * between instances. chState holds the chosen ids in domain form, chState_second holds Selrano
     * contacts as returned, addphone holds manually entered numbers, and addGroup maps group jids
     * to the value used as the participant phone.
     */
    public static ArrayList<String> chState = new ArrayList<>();// 多选状态
    public static ArrayList<String> chState_second = new ArrayList<String>();
    public static ArrayList<String> addphone = new ArrayList<>(); //添加指定的手机号码
    public static HashMap<String, String> addGroup = new HashMap<>(); //群变量
    /**
     * Static copy of the base that startTimer gives callTimer when no creation time is known; only
     * that branch writes it.
     */
    public static long chronometerBase;
    /**
     * Row list behind contactAdapter2. initRecyclerViewDatas clears and refills this same object
     * with the selected participants, the ADD_PARTICIPANT and DELETE_PARTICIPANT marker rows, a
     * header row and the contactList3 entries.
     */
    public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<>();
	/**
	 * getSelectedParticipants, getParticipantList and getParticipants all return this field, and
	 * setParticipantList replaces it; after a replacement the old list object is no longer read by
	 * this class.
	 */
	public ArrayList<ConferenceParticipant> selectedContacts=new ArrayList<ConferenceParticipant>();//存储选择的联系人列表
	/**
	 * Set in onCreate from PhoneConferenceManager after normalizeParticipantPhones; while no call
	 * runs, initRecyclerViewDatas appends its distinct entries below the header row as selectable
	 * suggestions.
	 */
	public ArrayList<ConferenceParticipant> contactList3=new ArrayList<ConferenceParticipant>();//传入的联系人列表
	/**
	 * Read as isCalling and isMeetingStarted. It decides whether new participants get status init
	 * and are sent to addMember, whether the DELETE_PARTICIPANT marker is offered, whether the
	 * bottom button starts or ends a call, and whether closeClickListener removes locally or asks
	 * to kick.
	 */
	public boolean meetingStarted=false;//标记当前会议是否已经开始


    public ImageButton addPhoneButton;
    public RelativeLayout bottomBar;
    public RelativeLayout actionLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout topLayout;
    public RelativeLayout callLayout;
    public RelativeLayout hostLayout;
    public RelativeLayout memberLayout;

    /**
     * Created in initialize over contactInfos. refreshMyPhoneList calls notifyDataSetChanged on
     * it, so it has to exist before the first onResume; onCreate calls initialize, which
     * guarantees that order.
     */
    public ContacterAdapter contactAdapter;

	public ListView contactList;//my telphone contact

    /**
     * ContactChooseView built when creating a meeting returns -2, letting the user pick another
     * own number. buttonClickListener sets its current contact, normalSubmit and
     * update_normalSubmit read that choice, and retryCallListener and dialogClickListener clear it
     * and drop the view.
     */
    public ContactChooseView mmv;

    public RecyclerView contactList2; //普通列表
    //更新布局
    public GeneralContactAdapterCopy contactAdapter2;
    /**
     * Four-column grid built in initializeView for contactRecyclerView; its span lookup gives full
     * rows to view types 0 and 2 and a single cell to type 1.
     */
    public GridLayoutManager gridLayoutManager;
    /**
     * Ids the launcher marks as not selectable, taken from the intent's userlist or an empty list.
     * isCanAddUser counts each one that chState lacks toward maxParticipants, so these people use
     * up places although they are not in the selection lists.
     */
    public ArrayList<String> cantSelectedUserList;

    public View headerView;

    /**
     * Same value as the literal 2 used to start ManualDialActivity and tested in onActivityResult.
     */
    public static final int REQUEST_CODE_MANUAL_DIAL = 2; //手动添加联系人
    /**
     * onCreate sets 15 for login types 1 and 2 and 5 otherwise. Every count compared with it
     * includes the host, so 5 leaves room for four other people.
     */
    public int maxParticipants;//会议人数最大上限
    /**
     * The intent's isCreate value, compared with the PhoneMeetingInProgressActivityCopy constants.
     * It chooses how parserIntent prepares the screen, and startCall calls callBackPhoneMeeting
     * instead of createPhoneMeeting when it equals PHONECONFERENCE_MISSED_CALL.
     */
    public int callMode;
    public boolean showAddButton = true;

    public boolean autoRefresh = true;

    /**
     * The folders_show_frame layout, also read as getPhotoFrame; onResume and the inviteRow touch
     * listener collapse it when it is visible.
     */
    public FrameLayout dialPanel;
    public RelativeLayout contacterLayout;

    /**
     * PhoneContactView listing every number of the contact just picked from the phone book, shown
     * inside the confirmation dialog of request code 1.
     */
    public PhoneContactView phoneNumberAdapter;

    /**
     * Conference passed as phoneconference in the intent. onRepeatMeetingResult reads its members
     * and saves it under the new id, getParticipantStatus receives it on in-call entry, and the
     * missed-call path sets it back to null after copying the owner row.
     */
    public PhoneConference phoneConference;

    /**
     * getMeetingAgent and getPhoneMeetingAgent both return conferencePresenter, not this field.
     */
    public PhoneMeetingAgent meetingAgent = null;

    /**
     * Passed as the last argument of callBackPhoneMeeting when startCall runs in missed-call mode.
     */
    public String hostPhone = null;

    /**
     * Display name of the host. parserIntent sets it to the me string, to the repeat-part
     * ownerName or to the conference owner name, falling back to hostJid when that name is empty.
     */
    public String hostAccount = null;

    /**
     * Passed as the second argument of every addMember call in onActivityResult; onCreate and
     * resetMeetingState set it to an empty string.
     */
    public String currentFilter = "";

    public String hostName = null;
	/**
	 * In parserIntent only the repeat-part path sets it; initialize then shows it and turns it
	 * into a manual host contact. chooseNumberListener overwrites it with myContact's number, and
	 * repeatCallListener recalls the host line with it.
	 */
	public String hostNumber=null;//传入的发起人号码
    /**
     * Host id used to load the host avatar and as the tag of the host's recall button;
     * parserIntent sets it to myJid or the conference owner jid, with myJid as fallback when that
     * is empty.
     */
    public String hostJid = null;
    public String searchText = "";
    /**
     * Read as getCurrentPhone; elseSubmit removes this value from chState and chState_second
     * before creating the meeting.
     */
    public String currentJid = "";
    public String inputPhone;

    /**
     * Manual numbers from the intent's phones on the repeat-part path; they join addphone and
     * chState and are the numbers argument of the delayed createPhoneMeeting.
     */
    public List<String> members_phone;

    /**
     * Same view as chronometer. startTimer sets its base and starts it; resetMeetingState stops
     * and hides it.
     */
    public Chronometer callTimer;// 通话计时器

    //会议通话显示计时器
    public TextView callStatusView;

    public TextView hintText;
    /**
     * The line_above_submit_button view, also held as hint_view; it is visible while a call runs
     * and hidden when idle.
     */
    public View hintView;

    public TextView titleText;
    public EditText searchEdit;
    public Button endButton;
    public ImageView backImage;
    public ImageView statusIcon;

    public RoundRectImageView hostHeadImage;
    public ImageView hostStatusImage;

    /**
     * Read as getPhotoView; updateHostStatus shows it for every known host status except
     * connected, and hides it for unknown ones.
     */
    public RoundRectImageView hostHeadStatusBg;

	public TextView contactNameText;//显示选择的会议发起人标签
    public TextView contactNumberText;
    /**
     * Read as getStatusText; updateHostStatus writes the host's call state into it.
     */
    public TextView hostStatusText;

    /**
     * Dialog body for typing a number. showListenser reuses one instance, while itemClickListener
     * and MyOnClickListener build a new one each time; confirmClickListener2 and the elseSubmit
     * actions read the typed text from whichever instance was built last.
     */
    public AlertDialogView textEntryView;

    /**
     * Single DialogHelper behind getDialogHelper, getPopupWindow and getActionDialog. Listeners
     * create it lazily when it is null, and the -2 create result replaces it with a new one before
     * showing the number chooser.
     */
    public DialogHelper     actionDialog;
    /**
     * Mode string: createphonemetting builds a new conference, addmettingmember adds people to a
     * running one. parserIntent defaults it to create, both create and repeat results switch it to
     * add, and resetMeetingState switches it back, so a failed call leaves the screen in create
     * mode.
     */
    public String response;
    public String currentTag;
    public ConferenceParticipant delParticipant;
    /**
     * leaveJobsCount and maxRetry hold the intent's leavejobsnum and nophonenum; onCreate turns
     * them into one toast naming whichever counts are above zero.
     */
    public int leaveJobsCount = 0;
    public int maxRetry = 0;

    /**
     * Delete button of the ContactInfoView opened by deleteClickListener; the button's tag holds
     * the participant id. Before a call it drops the id from every selection collection and
     * rebuilds selectedContacts. During a call it asks to kick the person instead and leaves the
     * local lists alone.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.startTrack(v);
            try {
                // All dialogs of actionDialog close first, so the info view that held this button
                // is gone before any toast or kick confirmation appears.
                if (getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                    getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
                }
                String jid = (String)v.getTag();
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  jid= " + jid);
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  ownerJID= " + getOwnerJidValue(ContacterForCallActivityCopy.this));
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  addphone= " + addphone.toString());
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  chState= " + chState.toString());
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  chState_second= " + chState_second.toString());
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeClick  meetingId= " + getOwnerJid(ContacterForCallActivityCopy.this) + ", isCalling: " + isCalling(ContacterForCallActivityCopy.this));

                // A missing tag ends the click with no change.
                if (jid != null) {
                    ArrayList<ConferenceParticipant> tmp = new ArrayList<ConferenceParticipant>();
                    // myJid carries a domain, so the tag is qualified before comparing; tapping
                    // the user's own entry only shows no_kick_myself.
                    if (StringUtil.addDefaultDomain(jid).equals(getOwnerJidValue(ContacterForCallActivityCopy.this))) {
                        ToastUtil.show(getActivityContext(ContacterForCallActivityCopy.this).getResources().getString(com.raltarel.civetphone.R.string.no_kick_myself));
                    } else {
                        // During a call the selection is not touched here: kickParticipantListener
                        // stores the target and shows a confirmation, kickClickListener sends the
                        // kick, and the list changes only when a 200 result arrives in
                        // onKickMemberResult. The return skips the local rebuild below.
                        if (isCalling(ContacterForCallActivityCopy.this)) {
                            if (getOwnerJid(ContacterForCallActivityCopy.this) != null && getOwnerJid(ContacterForCallActivityCopy.this) != "") {
                                ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                                showProgress(copy, getResourceContext(copy).getResources().getString(com.raltarel.civetphone.R.string.in_ending));
                                kickParticipantListener(StringUtil.addDefaultDomain(jid));
                            }
                            return;
                        }
                        // A tag without '@' is a manual number or a phone-book name. It leaves
                        // addphone when present there; otherwise it is treated as a phone-book
                        // name and removed from the application's mobileContact map.
                        if (!jid.contains("@")) {
                            if (addphone.contains(jid)) {
                                addphone.remove(jid);
                            } else {
                                getAppContext().mobileContact.remove(jid);
                            }

                            // The qualified form is then removed from every other collection it
                            // may be in. For example a tag 13800138000 leaves addphone as typed
                            // and leaves chState in its domain-qualified form, the two forms the
                            // manual-dial branch stored.
                            if (chState.contains(StringUtil.addDefaultDomain(jid))) {
                                chState.remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (chState_second.contains(StringUtil.addDefaultDomain(jid))) {
                                chState_second.remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (getMembersTmp(ContacterForCallActivityCopy.this).contains(StringUtil.addDefaultDomain(jid))) {
                                getMembersTmp(ContacterForCallActivityCopy.this).remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (addGroup.containsKey(StringUtil.addDefaultDomain(jid))) {
                                addGroup.remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (addGroupTemp.contains(StringUtil.addDefaultDomain(jid))) {
                                addGroupTemp.remove(StringUtil.addDefaultDomain(jid));
                            }

                            // Rows whose name equals the tag exactly are left out of the rebuilt
                            // list; all other rows are kept in their order.
                            for (ConferenceParticipant temp : getParticipantList(ContacterForCallActivityCopy.this)) {
                                if (jid.equals(temp.getParticipantName())) {
                                    continue;
                                } else {
                                    tmp.add(temp);
                                }
                            }
                        } else {
                            // A tag with '@' is a contact or group id. Its user part is the key
                            // under which manual numbers and participant names were stored, so
                            // those lookups strip the domain.
                            chState.remove(StringUtil.addDefaultDomain(jid));
                            chState_second.remove(StringUtil.addDefaultDomain(jid));
                            if (addphone.contains(StringUtil.getUserPart(jid))) {
                                addphone.remove(StringUtil.getUserPart(jid));
                            }

                            if (getMembersTmp(ContacterForCallActivityCopy.this).contains(StringUtil.addDefaultDomain(jid))) {
                                getMembersTmp(ContacterForCallActivityCopy.this).remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (addGroup.containsKey(StringUtil.addDefaultDomain(jid))) {
                                addGroup.remove(StringUtil.addDefaultDomain(jid));
                            }

                            if (addGroupTemp.contains(StringUtil.addDefaultDomain(jid))) {
                                addGroupTemp.remove(StringUtil.addDefaultDomain(jid));
                            }

                            // A row is dropped when either its name or its phone has the same user
                            // part as the tag; every other row is copied to tmp.
                            for (ConferenceParticipant temp : getParticipantList(ContacterForCallActivityCopy.this)) {
                                if (StringUtil.getUserPart(jid).equals(StringUtil.getUserPart(temp.getParticipantName()))) {
                                    continue;
                                } else if (StringUtil.getUserPart(jid).equals(StringUtil.getUserPart(temp.getParticipantPhone()))) {
                                    continue;
                                } else {
                                    tmp.add(temp);
                                }

                            }
                        }

                        // The rebuilt list replaces selectedContacts, then both refreshes rebuild
                        // addedParticipants and the start button's head count from it and redraw
                        // the grid.
                        setParticipantList(ContacterForCallActivityCopy.this, (ArrayList<ConferenceParticipant>) tmp.clone());
                        refreshRecyclerData();
                        refreshContactViews(ContacterForCallActivityCopy.this);
                    }
                } else {
                    return;
                }
            }finally {
                ClickTracer.finishTrack();
            }
        }
    };


    /**
     * Positive button of the kick confirmation, reached through kickConfirmListener. It relies on
     * kickParticipantListener having stored kickedJid first; the kick result is handled in
     * onKickMemberResult.
     */
    public DialogInterface.OnClickListener kickClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.kiccParticipantOnClickListener    clicked_Jid     " + getClickedJid(ContacterForCallActivityCopy.this));
            // Without a network only the I/O toast is shown and nothing is sent; the target stays
            // in kickedJid.
            if(SystemUtil.isNetworkConnected(AppContext.getAppContext()) )
            {
                ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                showProgress(copy, getDialogContext(copy).getResources().getString(com.raltarel.civetphone.R.string.in_kicking));
                // The kick request carries the whole participant list, the stored target, a
                // context and ownerJid.
                getMeetingAgent(ContacterForCallActivityCopy.this).kickMember(getParticipantList(ContacterForCallActivityCopy.this), getClickedJid(ContacterForCallActivityCopy.this), getContextForCallback(ContacterForCallActivityCopy.this), getOwnerJid(ContacterForCallActivityCopy.this));

            }else{
                ToastUtil.show(ContacterForCallActivityCopy.this.getResources().getString(com.raltarel.civetphone.R.string.io_exception));
            }

        }
    };
    // Long clicks are not consumed
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    };

    /**
     * Opens a ContactInfoView for a tapped avatar. Its delete button runs closeClickListener and
     * carries the same id as tag, so the selection change happens there.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.startTrack(v);
            try {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click  deleteclick getTag:" + v.getTag());
                if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
                    ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                    setDialogHelper(copy, new DialogHelper(copy));
                }
                final ContactInfoView contactView = new ContactInfoView(getViewContext(ContacterForCallActivityCopy.this), ContacterForCallActivityCopy.this.closeClickListener);
                String tag = (String) v.getTag();
                getDialogHelper(ContacterForCallActivityCopy.this).showPictureDialog(contactView);
                ImageView v_image = contactView.getImage();
                contactView.getDelBtn().setTag(tag);
                ImageUtils.loadContactAvatar(getImageContext(ContacterForCallActivityCopy.this), tag, v_image, com.raltarel.civetphone.R.drawable.pin_person_nophoto_74);
                {
                    // When the display name equals the bare user part, no saved name exists. The
                    // first phone-book number is shown instead, or hostNumber2, the last number
                    // typed in ManualDialActivity, when the id has no phone-book entry.
                    if (StringUtil.getUserPart(tag).equals(ContacterManager.getInstance(getStoreContext(ContacterForCallActivityCopy.this)).getDisplayName(tag))) {
                        if (getAppContext().mobileContact.containsKey(tag) && getAppContext().mobileContact.get(tag).size() > 0) {
                            contactView.getNameView().setText(getAppContext().mobileContact.get(tag).get(0));
                        } else {
                            contactView.getNameView().setText(getPendingPhone(ContacterForCallActivityCopy.this));
                        }
                    } else {
                        contactView.getNameView().setText(ContacterManager.getInstance(getContextForToast(ContacterForCallActivityCopy.this)).getDisplayName(tag));
                    }
                }

            }finally {
                ClickTracer.finishTrack();
            }
        }
    };

	public ImageView avatarView;//会议发起人头像

    public ServiceConnection serviceConnection;

    public IMConnection openfireService;
    /**
     * True once bindService has succeeded. unbindOpenfireService checks it, so unbindService is
     * called only for a binding that was made.
     */
    private boolean serviceBound;

    public View.OnClickListener confirmClickListener;
    public Runnable idleTask;

    // UI线程Handler
    public Handler uiHandler = new Handler(Looper.getMainLooper());
    public String hostStatus;
    public String meetingPhoneKey;
    public RelativeLayout manualDialLayout;

    /**
     * Pending numbers of a running addMembers request; onAddMemberResult reads and clears it.
     */
    public ArrayList<String> numberList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> participantList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> callParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> displayParticipants = new ArrayList<>();

    public DialogInterface.OnClickListener confirmDialogListener;
    public DialogInterface.OnClickListener cancelDialogListener;
    public View.OnClickListener showListenser;
    public View.OnClickListener actionClickListener;
    public View.OnClickListener menuClickListener;
    public DialogInterface.OnClickListener closeDialogListener;
    public PhoneMeetingHolder.OnHolderClickListener holderClickCallback;
    public PhoneMeetingHolder.OnHolderTouchListener holderActionCallback;
    public MeetingPanel meetingPanel;
    public final WeakActivityHandler activityHandler;

    /**
     * Holds its activity weakly, so a queued message cannot keep a finished screen in memory.
     * Every message it handles, whatever its what value, runs startCall while the activity is
     * still reachable. The no-argument Handler constructor binds it to the looper of the thread
     * that builds the activity.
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
            // A null referent means the activity has been collected, and the message is dropped.
            if (activity != null) {
                invokeStartCall(activity);
            }
        }
    }

    /**
     * Click handler for the four entries in headerView. Each starts a picker for a result, passing
     * the ids already taken as members or userlist; the chosen people come back in
     * onActivityResult under the request code used here.
     */
    public View.OnClickListener selectListenser = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.beginClick(v);
            try {
                // Any open dialog, including the select view that holds these entries, is
                // dismissed before the picker starts.
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                switch (v.getId()) {
                    case R.id.layout_phone_contact:
                        // Request code 50 matches onRequestPermissionsResult, which opens the same
                        // picker once the user grants access.
                        if (PermissionUtil.checkPermission(ContacterForCallActivityCopy.this,
                                "android.permission.READ_CONTACTS", 50)) {
                            Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                            // resolveActivity returns null on a device without a contacts app;
                            // starting the intent there would throw ActivityNotFoundException, so
                            // a toast is shown instead.
                            if (intent.resolveActivity(getPackageManager()) != null) {
                                startActivityForResult(intent, 1);
                            } else {
                                ToastUtil.show(getPickerContext(ContacterForCallActivityCopy.this).getResources()
                                        .getString(R.string.error_pick_contacts));
                            }
                        }
                        break;
                    case R.id.layout_contacter:
                        Intent contactsIntent = new Intent(getSelectContext(ContacterForCallActivityCopy.this),
                                ContactsSelectActivity.class);
                        Bundle bundle = new Bundle();
                        // limit is maxParticipants and mode is the fixed value 4; isToast comes
                        // from the isToast field.
                        bundle.putBoolean("isToast", isToastEnabled(ContacterForCallActivityCopy.this));
                        bundle.putInt("limit", getMemberLimit(ContacterForCallActivityCopy.this));
                        bundle.putInt("mode", 4);
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivity.onClick:response = " + response);
                        // In create mode the member list joins type 0 ids, manual numbers,
                        // phone-book names and group ids, then the user's own id. Only the own id
                        // is checked for duplicates, so an id held in two collections appears
                        // twice.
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
                            Logger.log(Log.DEBUG,
                                    "ContacterForcallActivityCopy.start to F addGroupTemp : " + addGroupTemp.toString());
                            if (addGroupTemp != null && addGroupTemp.size() > 0) {
                                chStateTemp.addAll(addGroupTemp);
                            }
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            bundle.putStringArrayList("members", chStateTemp);
                        } else if ("addmettingmember".equals(response)) {
                            // In add mode entries are deduplicated. For each manual number the
                            // inner loop walks every participant, adding the participant's
                            // qualified name, or the number when that qualified name is empty.
                            ArrayList chStateTemp = new ArrayList();
                            chStateTemp.addAll(chState_second);
                            ArrayList incallMembers = new ArrayList();
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            if (addphone.size() > 0) {
                                for (Object o : addphone) {
                                    String key = (String) o;
                                    for (ConferenceParticipant participant
                                            : getParticipants(ContacterForCallActivityCopy.this)) {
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
                            // incallMembers collects the names that getNotInCallMembers returns.
                            for (ConferenceParticipant participant
                                    : getContactAdapter2(ContacterForCallActivityCopy.this).getNotInCallMembers()) {
                                incallMembers.add(participant.getParticipantName());
                            }
                            Logger.log(Log.DEBUG, "do====addmettingmmember cantSelectList.size:" + chStateTemp.size());
                            Logger.log(Log.DEBUG, "do====addmettingmmember cantSelectList:" + chStateTemp);
                            Logger.log(Log.DEBUG, "do====addmettingmmember chState_second:" + chState_second);
                            Logger.log(Log.DEBUG, "do====addmettingmmember addphone:" + addphone);
                            Logger.log(Log.DEBUG, "do====addmettingmmember addGroupTemp:" + addGroupTemp);
                            Logger.log(Log.DEBUG,
                                    "do====addmettingmmember mobileContact:" + getAppContext().mobileContact);
                            bundle.putStringArrayList("members", chStateTemp);
                            // members_incall_extra is the member list's size minus those names
                            // minus one for the user; for example 7 members and 2 names give 4.
                            int incallCount = chStateTemp.size() - incallMembers.size() - 1;
                            bundle.putInt("members_incall_extra", incallCount);
                        }
                        // isGroup is forwarded from this screen's own intent, false when absent.
                        contactsIntent.putExtra("isGroup", getIntent().getBooleanExtra("isGroup", false));
                        contactsIntent.putExtras(bundle);
                        startActivityForResult(contactsIntent, 200);
                        break;
                    // ManualDialActivity answers request code 2. onActivityResult expects either
                    // RESULT_CANCELED with input_number or result code 1 with a phone-book
                    // contact.
                    case R.id.layout_manual_dial:

                        Logger.log(Log.DEBUG, "do====ContacterForCallActivity.selectListenser.case manual dial");
                        Intent dialIntent = new Intent();
                        dialIntent.setClass(ContacterForCallActivityCopy.this, ManualDialActivity.class);
                        startActivityForResult(dialIntent, 2);
                        break;
                    case R.id.layout_group_contact:
                        Intent intent = new Intent(getContextForService(ContacterForCallActivityCopy.this),
                                GroupContactActivity.class);
                        Bundle data = new Bundle();
                        // roomlimit is maxParticipants, the same cap that isCanAddUser applies.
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
                            // Group ids are taken from addGroup's keys here, not from addGroupTemp
                            // as in the contacts case, and are deduplicated in qualified form.
                            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                                String key = entry.getKey();
                                if (!chStateTemp.contains(StringUtil.addDefaultDomain(key))) {
                                    chStateTemp.add(StringUtil.addDefaultDomain(key));
                                }
                            }
                            if (!chStateTemp.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                chStateTemp.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            Logger.log(Log.DEBUG, "hm0819-------contactsTele  go  chStateTemp : " + chStateTemp);
                            data.putStringArrayList("userlist", chStateTemp);
                        } else if ("addmettingmember".equals(response)) {
                            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy choose GroupContact when add meeting member");
                            // In add mode the group picker gets only the user and the
                            // getNotInCallMembers names. This local list shadows the
                            // cantSelectedUserList field, which is left unchanged.
                            ArrayList cantSelectedUserList = new ArrayList();
                            if (!cantSelectedUserList.contains(getSelfJid(ContacterForCallActivityCopy.this))) {
                                cantSelectedUserList.add(getSelfJid(ContacterForCallActivityCopy.this));
                            }
                            for (ConferenceParticipant participant
                                    : getContactAdapter2(ContacterForCallActivityCopy.this).getNotInCallMembers()) {
                                cantSelectedUserList.add(participant.getParticipantName());
                            }
                            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy choose GroupContact cantSelectedUserList:" + cantSelectedUserList);
                            data.putStringArrayList("userlist", cantSelectedUserList);
                        }
                        intent.putExtras(data);
                        startActivityForResult(intent, 100);
                        break;
                }
                ClickTracer.endClick();
            } catch (Throwable e) {
                // endClick runs on every exit, and a thrown error is rethrown unchanged after it.
                ClickTracer.endClick();
                throw e;
            }
        }
    };

    /**
     * Passed to each SelectedPhonto. Lifting or cancelling a touch dismisses actionDialog, and
     * returning false leaves the event to the view's other handlers.
     */
    public View.OnTouchListener touchListener = new View.OnTouchListener() {

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
            } else if (event.getAction() == MotionEvent.ACTION_UP) {
                if (getPopupWindow(ContacterForCallActivityCopy.this) != null)
                    getPopupWindow(ContacterForCallActivityCopy.this).dismiss();
            } else if (event.getAction() == MotionEvent.ACTION_CANCEL) {
                if (getPopupWindow(ContacterForCallActivityCopy.this) != null)
                    getPopupWindow(ContacterForCallActivityCopy.this).dismiss();
            }
            return false;
        }
    };

    /**
     * Confirm button of the typed-number dialogs opened by showListenser and itemClickListener.
     * The text becomes the host's own number, the user's id joins the selection, and the number is
     * saved to the host's number list.
     */
    public View.OnClickListener confirmClickListener2 = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.beginClick(v);
            try {
                boolean isSaveNumber = false;
                String new_name = textEntryView.getEditText().toString();
                // An empty entry shows no_select_myself and saves nothing.
                if (!StringUtil.isBlank(new_name)) {
                    if (SystemUtil.isNetworkConnected(getRecordContext(ContacterForCallActivityCopy.this))) {
                        int callLimt = SelranoUtil.getLoginConfig(getAppContextForSettings(ContacterForCallActivityCopy.this))
                                .getCallLimit();
                        Logger.log(Log.DEBUG,
                                "ContacterForCallActivityCopy.choose_this_num_withPower_click  callLimt : " + callLimt);
                        // Call limits 1 and 2 allow only numbers that start with 5, 42 or 43 or
                        // are exactly five digits. For example 43100 and 12345 pass, while
                        // 13800138000 is refused and the return leaves the dialog open.
                        if (callLimt != -1 && (callLimt == 1 || callLimt == 2)) {
                            if (!new_name.startsWith("5") && !new_name.startsWith("42") && !new_name.startsWith("43") && !(new_name.length() == 5 && StringUtil.isDigits(new_name))) {
                                ToastUtil.show(getDialContext(ContacterForCallActivityCopy.this).getResources()
                                        .getString(R.string.no_authority_call));
                                ClickTracer.endClick();
                                return;
                            }
                        }
                        isSaveNumber = true;
                        // The manual host contact is stored on the application context, where
                        // startCall checks that a host exists and chooseNumberListener reads the
                        // host number.
                        Contacts cnum = new Contacts();
                        cnum.setContactNum(new_name);
                        cnum.setJid(getSelfJid(ContacterForCallActivityCopy.this));
                        cnum.setContactName(
                                getAddContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.add_manual));
                        getAppContextForSave(ContacterForCallActivityCopy.this).myContact = cnum;

                        List<Contacts> mynums = new ArrayList<Contacts>();
                        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.onItemClick1111111111111111111");
                        getSummaryView(ContacterForCallActivityCopy.this)
                                .setText(getResourceContext(ContacterForCallActivityCopy.this)
                                        .getResources().getString(R.string.add_manual));
                        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.save my other phone click confirm new_name: " + new_name);
                        // The dropdown arrow is shown only when the host-number list has rows to
                        // open.
                        if (getAdapter(ContacterForCallActivityCopy.this).getCount() != 0) {
                            getDropdownArrow(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                            getDropdownArrow(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
                        }
                        // The user's own id goes into chState_second and chState once each, so
                        // later head counts include the host.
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
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.choose_this_num_withPower_click  confirm isSaveNumber: " + isSaveNumber + ",  new_name : " + new_name);
                // saveNumber runs saveContactsToPhoneBook, which types the number, skips an
                // existing one with a toast, uploads and reloads the host's numbers.
                if (isSaveNumber) {
                    saveNumber(ContacterForCallActivityCopy.this, new_name);
                }
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                closeInput();
                ClickTracer.endClick();
            } catch (Throwable e) {
                ClickTracer.endClick();
                throw e;
            }
        }
    };
    public RelativeLayout addParticipantButton;// 增加参会人
    public EditText numberEdit;// 输入电话号码的编辑框
    public TextView leaveMessageText;
    public RelativeLayout selectionPanel;
    public RelativeLayout listHeaderLayout;
    public ImageView arrowView;
    public RecyclerView recyclerView;
    public GridLayoutManager layoutManager;
    public String recallHostNumber;
    public RelativeLayout listPanel;
    public RelativeLayout bottomLayout;// 底部按钮layout
    public RelativeLayout bottomLayout2;
    public RelativeLayout inviteRow;
    public ArrayList<ConferenceParticipant> initialParticipants = new ArrayList<>();
    public String meetingId = null;
    public PhoneMeetingAgent conferencePresenter = null;
    public String myJid = "";
    public String currentHostDialNumber = null;
    public DialogInterface.OnClickListener chooseNumberListener;
    public View.OnClickListener buttonClickListener;
    public View.OnClickListener retryCallListener;
    /**
     * 菜单选择框监听
     */
    public DialogInterface.OnClickListener dialogClickListener;
    public PhoneMeetingHolder.OnHolderClickListener clickCallback;
    public PhoneMeetingHolder.OnHolderTouchListener participantActionListener;
    public PhoneMeetingAgent.PhoneMeetingListener callBack;
    public Handler idleHandler;
    public View.OnClickListener repeatCallListener;

    /**
     * Builds every listener and the meeting callback. Field initializers have already run, so
     * closeClickListener, kickClickListener and their aliases exist before this body starts.
     */
    public ContacterForCallActivityCopy() {
        // 手动输入号码后的确认监听
        confirmListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                // numberEdit is the EditText created in initializeView or the newer one
                // itemClickListener creates for the manual-entry row.
                String callTel = getNumberEdit(ContacterForCallActivityCopy.this).getText().toString();
                // isMyNumber stops the user's own number from being entered here; such input only
                // shows no_select_myself.
                boolean isMyNumber = StringUtil.isMyNumber(callTel);
                boolean checkPass = true;
                if (!isMyNumber) {
                    if (SystemUtil.isNetworkAvailable(getContextForNetwork(ContacterForCallActivityCopy.this))) {
                        int vnMode = SelranoUtil.getPreferences(getContextForConfig(ContacterForCallActivityCopy.this)).getNumberMode();
                        // Number modes 1 and 2 accept only numbers starting with 5, 42 or 43 or
                        // made of exactly five digits; anything else returns before the dialog is
                        // dismissed.
                        if (vnMode != -1 && (vnMode == 1 || vnMode == 2) && !callTel.startsWith("5") && !callTel.startsWith("42")
                                && !callTel.startsWith("43") && (callTel.length() != 5 || !StringUtil.isNumeric(callTel))) {
                            ToastUtil.show(getContextForToast(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.no_authority_call));
                            return;
                        }
                        // The user's id is built from the stored user name and domain, and the
                        // typed number becomes the host contact under that id.
                        String airportCode = StringUtil.buildJid(SelranoUtil.getPreferences(getContextForUser(ContacterForCallActivityCopy.this)).getUserName(),
                                SelranoUtil.getPreferences(getContextForPassword(ContacterForCallActivityCopy.this)).getDomain());
                        Contacts myContact = new Contacts();
                        myContact.setContactNum(callTel);
                        myContact.setJid(airportCode);
                        myContact.setContactName(getContextForAdd(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.add_manual));
                        getAppContextForSelf(ContacterForCallActivityCopy.this).myContact = myContact;
                        new ArrayList<>();
                        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.onItemClick22222222222222");
                        getContactNameView(ContacterForCallActivityCopy.this).setText(getContextForTitle(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.add_manual));
                        getContactNumberView(ContacterForCallActivityCopy.this).setText(callTel);
                        if (getContactAdapter(ContacterForCallActivityCopy.this).getCount() != 0) {
                            getArrowView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        }
                        // The id joins both lists together, and only when chState_second lacks it.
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
                // Only an accepted number is saved to the host's number list; a refused one is
                // dismissed without saving.
                if (checkPass) {
                    handleInputNumber(ContacterForCallActivityCopy.this, callTel);
                }
                newAlertDialogUtil.dismiss();
            }
        };
        // 选择联系人号码后的确认监听
        chooseNumberListener = new DialogInterface.OnClickListener() {
            // Confirms a number picked in mmv for a phone-book participant. It first refreshes the
            // host number, then adds the contact if it is new, and during a call also sends it to
            // the agent through addMembers.
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                newAlertDialogUtil.dismiss();
                ArrayList chooseNum = (ArrayList) getContactChooseView(ContacterForCallActivityCopy.this).getChooseNum();
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.submit_callPhone=======enterchoosemobile==>"
                        + chooseNum.toString());
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.submit_callPhone=======000   mHostNumber==>"
                        + getHostNumber(ContacterForCallActivityCopy.this));
                // The host number is refreshed from myContact so the comparison below uses the
                // current host.
                if (getAppContext().myContact != null) {
                    setHostNumber(ContacterForCallActivityCopy.this, getAppContext().myContact.getContactNum());
                }
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   mHostNumber==>"
                        + getHostNumber(ContacterForCallActivityCopy.this));
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   chState==>"
                        + chState.toString());
                Logger.log(Log.DEBUG,
                        "ContacterForCallActivityCopy.submit_callPhone=======111   addphone==>"
                        + addphone.toString());
                if (chooseNum.size() > 0) {
                    String chooseName = getContactChooseView(ContacterForCallActivityCopy.this).getChooseName();
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.submit_callPhone=======if   name==>" + chooseName);
                    // A phone-book contact is added only when its name is not a mobileContact key,
                    // its qualified name is not in chState and its first number is not a manual
                    // number.
                    if (!getAppContext().mobileContact.containsKey(chooseName)
                            && !chState.contains(StringUtil.nameToJid(chooseName))
                            && !addphone.contains(chooseNum.get(0))) {
                        // A number equal to the host's is refused with telephone_be_same_with_host
                        // and nothing is stored.
                        if (((String) chooseNum.get(0)).equals(getHostNumber(ContacterForCallActivityCopy.this))) {
                            ToastUtil.show(getContextForHost(ContacterForCallActivityCopy.this).getResources()
                                    .getString(R.string.telephone_be_same_with_host));
                        } else {
                            getAppContext().mobileContact.put(chooseName, chooseNum);
                            if (!chState.contains(StringUtil.nameToJid(chooseName))) {
                                chState.add(StringUtil.nameToJid(chooseName));
                            }
                            // Role 1 and partner type 2 mark a phone-book participant; status
                            // stays empty before a call and is init during one.
                            ConferenceParticipant participant = new ConferenceParticipant();
                            participant.setCallRole(1);
                            participant.setPartnerType(2);
                            participant.setPartnerNumber((String) chooseNum.get(0));
                            participant.setParticipantName(chooseName);
                            if (isMeetingStarted(ContacterForCallActivityCopy.this)) {
                                participant.setStatus("init");
                            } else {
                                participant.setStatus("");
                            }
                            getSelectedParticipants(ContacterForCallActivityCopy.this).add(participant);
                            // During a call numberList is reset to this one number and
                            // phoneNameMap maps the number to the name; onAddMemberResult builds
                            // the type 2 row from phoneNameMap when the result arrives.
                            if (isMeetingStarted(ContacterForCallActivityCopy.this)) {
                                if (getPendingJids(ContacterForCallActivityCopy.this) != null) {
                                    getPendingJids(ContacterForCallActivityCopy.this).clear();
                                }
                                getPendingJids(ContacterForCallActivityCopy.this).add((String) chooseNum.get(0));
                                getPendingNames(ContacterForCallActivityCopy.this).put((String) chooseNum.get(0), chooseName);
                                Map<String, ArrayList<String>> map = new HashMap<>();
                                map.put(chooseName, chooseNum);
                                getMeetingAgent(ContacterForCallActivityCopy.this)
                                        .addMembers((AppContext) AppContext.getAppContext(),
                                        getOwnerJid(ContacterForCallActivityCopy.this), null, null, null, map, 2);
                            }
                            refreshContactList(ContacterForCallActivityCopy.this);
                        }
                    } else {
                        // A duplicate still refreshes the contact's selection photo before the
                        // telephone_exist toast.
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
            // Click on the host avatar or arrow. With an empty host-number list it opens a
            // typed-number dialog at once; otherwise it toggles selectionPanel and the arrow icon.
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    closeInput();
                    // A count of zero means contactAdapter has no row at all, not even the manual
                    // entry.
                    if (getContactAdapter(ContacterForCallActivityCopy.this).getCount() == 0) {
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
                        if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
                            setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
                        }
                        // A view can have only one parent and this dialog body is reused, so it is
                        // detached from the previous container before being shown again.
                        if (textEntryView.getParent() != null) {
                            ((ViewGroup) textEntryView.getParent()).removeAllViews();
                        }
                        getDialogHelper(ContacterForCallActivityCopy.this).show(textEntryView);
                    } else if (getSelectionPanel(ContacterForCallActivityCopy.this).getVisibility() == View.VISIBLE) {
                        getSelectionPanel(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        getArrowView(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
                    } else {
                        // Opening the panel reloads the host's numbers first, so edits made
                        // elsewhere appear.
                        getSelectionPanel(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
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
            // Tap on a host-number row. The manual-entry row is recognised by the add_manual name
            // together with the number -1.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ClickTracer.onItemClickStart(view, position);
                try {
                    Contacts a_Contacts = (Contacts) parent.getItemAtPosition(position);
                    if (a_Contacts != null) {
                        if (a_Contacts.getContactName()
                                .equalsIgnoreCase(getContextForLabel(ContacterForCallActivityCopy.this).getResources()
                                .getString(R.string.add_manual))
                                && a_Contacts.getContactNum().equalsIgnoreCase("-1")) {
                            // A fresh EditText replaces numberEdit each time, accepting only
                            // digits, +, comma and #.
                            setNumberEdit(ContacterForCallActivityCopy.this, new EditText(getContextForEdit(ContacterForCallActivityCopy.this)));
                            getNumberEdit(ContacterForCallActivityCopy.this)
                                    .setTextColor(getResources().getColor(R.color.selrano_main_color_one));
                            getNumberEdit(ContacterForCallActivityCopy.this).setKeyListener(new NumberKeyListener() {
                                @Override
                                public char[] getAcceptedChars() {
                                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', '+', ',', '#'};
                                }

                                @Override
                                public int getInputType() {
                                    return InputType.TYPE_CLASS_PHONE;
                                }
                            });
                            getNumberEdit(ContacterForCallActivityCopy.this).setText("");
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
                            Logger.log(Log.DEBUG,
                                    "ContacterForCallActivityCopy.Spiner.onItemClick  info.getContactName()="
                                    + a_Contacts.getContactName());
                            Logger.log(Log.DEBUG,
                                    "ContacterForCallActivityCopy.Spiner.onItemClick  info.getContactNum()="
                                    + a_Contacts.getContactNum());
                            getContactNameView(ContacterForCallActivityCopy.this).setText(a_Contacts.getContactName());
                            getContactNumberView(ContacterForCallActivityCopy.this).setText(a_Contacts.getContactNum());
                            // A row whose jid is already in selectedJids only updates the header
                            // text and leaves myContact and the lists as they are.
                            if (getSelectedJids(ContacterForCallActivityCopy.this) == null
                                    || !getSelectedJids(ContacterForCallActivityCopy.this).contains(a_Contacts.getJid())) {
                                getAppContextForSelection(ContacterForCallActivityCopy.this).myContact = a_Contacts;
                                // chState and chState_second gain the row's jid together, and only
                                // when chState_second lacks it.
                                if (!chState_second.contains(a_Contacts.getJid())) {
                                    chState.add(a_Contacts.getJid());
                                    chState_second.add(a_Contacts.getJid());
                                }
                                updateSelection(ContacterForCallActivityCopy.this, true, a_Contacts.getJid());
                            }
                        }
                    }
                    // Whatever was tapped, the panel closes, the list panel shows and the arrow
                    // points down again.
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
            // Tap on a row inside mmv; the row keeps its Contacts as the tag of its contacttype
            // child.
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    // The tapped contact becomes mmv's current contact, which normalSubmit and
                    // update_normalSubmit later read.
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
            // Cancel button of the telephone_occupied chooser: it clears mmv and, with a network,
            // cancels the meeting keyed by ownerJid; that result is handled in
            // onCancelMeetingResult.
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    invokeDismissProgress(ContacterForCallActivityCopy.this);
                    if (SystemUtil.isNetworkAvailable(AppContext.getAppContext())) {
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
        // Negative button of the phone-book number dialog: it closes both dialog helpers and drops
        // mmv.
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
        // Starts empty, so connectService binds on first use; serviceConnection fills it once the
        // binding completes.
        openfireService = null;
        serviceConnection = new ServiceConnection() {
            @Override
            public void onServiceConnected(ComponentName name, IBinder service) {
                Logger.log(Log.DEBUG, "dev  phone   onserviceconnected");
                setOpenfireService(ContacterForCallActivityCopy.this, IMConnection.Stub.asInterface(service));
                try {
                    Logger.log(Log.DEBUG, "dev  phone   reconnected");
                    // The connection is pinged as soon as the binding is made.
                    // A RemoteException is only printed, and the stored interface is kept.
                    getOpenfireService(ContacterForCallActivityCopy.this).pingConnection();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onServiceDisconnected(ComponentName name) {
                Logger.log(Log.DEBUG, "dev  phone   onServiceDisconnected");
                // Clearing the interface makes the next connectService bind again instead of
                // calling a lost binder.
                setOpenfireService(ContacterForCallActivityCopy.this, null);
            }
        };
        // 参会成员列表适配器的点击监听
        clickCallback = new PhoneMeetingHolder.OnHolderClickListener() {
            // Grid tap handler. Source 2 marks a suggestion row, which addContacter adds as a
            // participant; source 1 marks a selected row or one of the ADD_PARTICIPANT and
            // DELETE_PARTICIPANT markers built by initRecyclerViewDatas.
            @Override
            public void onItemClick(View view, int position, int source) {
                // 点击项为普通参会人
                if (source == 2) {
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  position==" + position);
                    invokeItemClick(ContacterForCallActivityCopy.this, position, (String) view.getTag());
                } else if (source == 1) {
                    // Marker rows are told apart by the view tag; a real row's tag carries the
                    // participant id, which showParticipantOptions uses.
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
        // Lifting or cancelling a touch on a grid row closes actionDialog; ACTION_DOWN is ignored.
        participantActionListener = new PhoneMeetingHolder.OnHolderTouchListener() {
            @Override
            public void onTouch(View view, MotionEvent event) {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onTouchListener   enter");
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
        // activityHandler is created here, while meetingHandler is a second, field-initialised
        // instance; the submit button's thread messages meetingHandler.
        activityHandler = new WeakActivityHandler(this);
        // Receives every PhoneMeetingAgent result for this screen; onCreate passes it when
        // building conferencePresenter. Each method updates selectedContacts, the static
        // collections or the host status, then redraws.
        callBack = new PhoneMeetingAgent.PhoneMeetingListener() {
            // A failed create resets the screen through resetMeetingState, which also puts
            // response back to createphonemetting.
            @Override
            public void onCreateMeetingFailed() {
                Logger.log(Log.ERROR, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 3");
                reInitViews(ContacterForCallActivityCopy.this);
                Logger.log(Log.ERROR, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCreateFailed");
            }

            // Result of creating a meeting: 200 copies stored statuses onto the grid and starts
            // the timer, -2 means the host's number is busy and offers another, -3, -4 and any
            // other code reset the screen.
            @Override
            public void onCreateMeetingResult(int resultCode, String meetingId) {
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack   onCreateSuccess resultCode: " + resultCode);
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack   onCreateSuccess meetingId: " + meetingId);
                // Set before the code is checked. The failure branches reset it through
                // resetMeetingState, while 200 and -2 keep add mode.
                response = "addmettingmember";
                setMeetingId(ContacterForCallActivityCopy.this, meetingId);
                // getProgressView returns the ready-call layout found in onCreate.
                getProgressView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                if (resultCode == 200) {
                    // Statuses stored for this meeting are matched to selected rows by name, or by
                    // the user part of the row's jid. The user's own row goes to the host display
                    // instead.
                    for (ConferenceParticipant participant : MeetingDao.getInstance(AppContext.getAppContext()).getParticipants(meetingId)) {
                        if (!getMyJid(ContacterForCallActivityCopy.this).equals(StringUtil.nameToJid(participant.getParticipantName()))) {
                            for (ConferenceParticipant info : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                                if (participant.getParticipantName().equals(info.getParticipantName())
                                        || participant.getParticipantName().equals(StringUtil.jidToName(info.getJid()))) {
                                    info.setStatus(participant.getStatus());
                                }
                            }
                        } else {
                            invokeApplyInitialState(ContacterForCallActivityCopy.this, participant.getStatus());
                        }
                    }
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        refreshContactList(ContacterForCallActivityCopy.this);
                    }
                    // A null creation time makes startTimer count from zero.
                    invokeStartTimer(ContacterForCallActivityCopy.this, null);
                } else if (resultCode == -2) {
                    // The chooser lists the user's stored numbers. Its confirm runs normalSubmit,
                    // its other-number entry runs onclick_else and its cancel runs
                    // retryCallListener.
                    List<Contacts> list = ContactDao.getInstance(getContextForDao(ContacterForCallActivityCopy.this))
                            .getContacts(getMyJid(ContacterForCallActivityCopy.this));
                    mmv = new ContactChooseView(getContextForChooseView(ContacterForCallActivityCopy.this),
                            list, buttonClickListener, new MyOnClickListener("onclick_else"));
                    // The helper is replaced with a new one before the chooser is shown.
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
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 1  resultCode == -3 !!!");
                    reInitViews(ContacterForCallActivityCopy.this);
                } else if (resultCode == -4) {
                    Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 2");
                    reInitViews(ContacterForCallActivityCopy.this);
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                } else {
                    Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack  reInitViews 3");
                    reInitViews(ContacterForCallActivityCopy.this);
                }
            }

            @Override
            public void onRecallSingleMember() {
                getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
            }

            // Result of updatePhone: 200 removes the user's entry from the application's
            // memberstate map and redraws; any other result shows modify_call_fail.
            @Override
            public void onMajorNumberChanged(String result) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onChangeMajorNumber");
                if ("200".equals(result)) {
                    getAppContextForMembers(ContacterForCallActivityCopy.this).memberstate
                            .remove(getMyJid(ContacterForCallActivityCopy.this));
                    getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                } else {
                    ToastUtil.show(getContextForDialogChange(ContacterForCallActivityCopy.this).getResources()
                            .getString(R.string.modify_call_fail));
                }
            }

            // Result of repeatMeeting. A null meeting id ends the attempt: the screen resets, a
            // toast names the code and the screen closes. Otherwise statuses come from
            // phoneConference's members.
            @Override
            public void onRepeatMeetingResult(int resultCode, String meetingId) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult meeting Id: " + meetingId
                        + ", resultCode = " + resultCode);
                response = "addmettingmember";
                getProgressView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                if (meetingId == null) {
                    reInitViews(ContacterForCallActivityCopy.this);
                    // For example 403 shows recall_result_no_permission and 503
                    // recall_result_resource_shortage; codes not listed fall back to the I/O
                    // message.
                    switch (resultCode) {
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
                    setMeetingId(ContacterForCallActivityCopy.this, meetingId);
                    // A non-null but empty id, or a code other than 200, only logs and leaves the
                    // screen as it is apart from the stored meeting id.
                    if (resultCode == 200 && !TextUtils.isEmpty(meetingId)) {
                        List<ConferenceParticipant> members = getPhoneConference(ContacterForCallActivityCopy.this).getMembers();
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult members" + members);
                        // 更新参会人员列表
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult selectContactInfos"
                                + getSelectedParticipants(ContacterForCallActivityCopy.this));
                        // The user's own member row feeds the host status; every other row updates
                        // the matching selected participant in place.
                        for (int i = 0; i < members.size(); i++) {
                            if (!getMyJid(ContacterForCallActivityCopy.this)
                                    .equals(StringUtil.nameToJid(members.get(i).getParticipantName()))) {
                                // 更新用户状态
                                for (ConferenceParticipant info : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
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
                        // The conference is saved under the new meeting id after the grid and
                        // timer are updated.
                        MeetingDao.getInstance(getContextForContactStore(ContacterForCallActivityCopy.this))
                                .saveConference(meetingId, getPhoneConference(ContacterForCallActivityCopy.this));
                    } else {
                        Logger.log(Log.ERROR,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReCallResult resultCode != 200 or meetingId=null !!");
                    }
                }
            }

            // Result of getParticipantStatus on in-call entry. Members still to be shown as
            // participants are filed into the static collections by partner type and replace
            // selectedContacts; the others drive the host display. A closed or interrupted
            // conference resets the screen.
            @Override
            public void onParticipantStatus(PhoneConference conference) {
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference= "
                        + conference);
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult mHostNumber= "
                        + getHostNumber(ContacterForCallActivityCopy.this));
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                if (conference == null) {
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference is null 000");
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult phoneConference is null 111 ");
                }
                List<ConferenceParticipant> members = null;
                List<String> phonemeetthrList;
                if (conference != null) {
                    members = conference.getMembers();
                    phonemeetthrList = MeetingDao.getInstance(AppContext.getAppContext()).getMemberJids(conference.getMeetingId());
                } else {
                    phonemeetthrList = null;
                }
                List<ConferenceParticipant> participantsTmp = new ArrayList<>();
                // Without a conference or a member list the screen closes with the I/O toast.
                if (members == null) {
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                    return;
                }
                if (conference != null) {
                    // 更新当前会议Id
                    setMeetingId(ContacterForCallActivityCopy.this, conference.getMeetingId());
                    for (ConferenceParticipant member : members) {
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult member participant : "
                                + member.toString());
                        // A member counts as a participant when its role is not 1, it is not
                        // disconnected and MeetingDao has no stored jid under its name; it is then
                        // set to role 1. Types 0, 3, 1 and 2 go into chState_second, addGroup with
                        // addGroupTemp, addphone and mobileContact, each also into chState.
                        if (member.getCallRole() != 1 && !"disconnected".equals(member.getStatus())
                                && !phonemeetthrList.contains(member.getParticipantName())) {
                            member.setCallRole(1);
                            if (member.getPartnerType() == 0) {
                                chState_second.add(StringUtil.nameToJid(member.getParticipantName()));
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                            } else if (member.getPartnerType() == 3) {
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                addGroup.put(StringUtil.nameToJid(member.getParticipantName()), member.getPartnerNumber());
                                addGroupTemp.add(StringUtil.nameToJid(member.getParticipantName()));
                            } else if (member.getPartnerType() == 1) {
                                // A manual number without a name is stored under its number; with
                                // a name it is stored under the name.
                                if (TextUtils.isEmpty(member.getParticipantName())) {
                                    addphone.add(member.getPartnerNumber());
                                    chState.add(StringUtil.nameToJid(member.getPartnerNumber()));
                                } else {
                                    addphone.add(member.getParticipantName());
                                    chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                }
                            } else if (member.getPartnerType() == 2) {
                                ArrayList<String> listMobile = new ArrayList<>();
                                listMobile.add(member.getPartnerNumber());
                                chState.add(StringUtil.nameToJid(member.getParticipantName()));
                                getAppContextForMobile(ContacterForCallActivityCopy.this).mobileContact
                                        .put(member.getParticipantName(), listMobile);
                            }
                            participantsTmp.add(member);
                        } else {
                            // Every member that fails the test sets the host status, so when
                            // several do, the last one posted is what updateHostStatus shows.
                            Logger.log(Log.DEBUG,
                                    "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult mine status : "
                                    + member.toString());
                            invokeApplyInitialState(ContacterForCallActivityCopy.this, member.getStatus());
                        }
                    }
                    // selectedContacts keeps its object but its content is replaced, so rows not
                    // returned by the server disappear.
                    getSelectedParticipants(ContacterForCallActivityCopy.this).clear();
                    getSelectedParticipants(ContacterForCallActivityCopy.this).addAll(participantsTmp);
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult  selectContactInfos : "
                            + getSelectedParticipants(ContacterForCallActivityCopy.this));
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        refreshContactList(ContacterForCallActivityCopy.this);
                    }
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult.  The Conference is ended phoneConference.getStatus() \uff1a"
                            + conference.getStatus());
                    // close and interrupt end the call on this screen: openPhone is decremented
                    // when positive and the view resets. Any other status restarts the timer from
                    // the server's createTime.
                    if (conference.getStatus().equals("close") || conference.getStatus().equals("interrupt")) {
                        ToastUtil.show(getResources().getString(R.string.conference_end_temp));
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult.reInitViews 4  The Conference is ended !!");
                        if (getAppContext().openPhone > 0) {
                            getAppContext().openPhone--;
                        }
                        reInitViews(ContacterForCallActivityCopy.this);
                    } else {
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onPullStatusResult   phoneConference.getCreateTime():"
                                + conference.getCreateTime());
                        String createTime = conference.getCreateTime();
                        invokeStartTimer(ContacterForCallActivityCopy.this, createTime);
                    }
                }
            }

            // Result of cancelMeeting: noInternet only toasts. Any other value restores the start
            // button, cancels the phone-meeting notification by its NotificationType ordinal and
            // closes the screen.
            @Override
            public void onCancelMeetingResult(String result) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCancelMeeting");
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
                    notificationManager.cancel(NotificationHelper.NotificationType.phonemetting.ordinal());
                    Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onCancelMeeting.reInitViews 5");
                    finish();
                }
            }

            // Handles a close notice for ownerJid while a call runs. The message is
            // conference_end_temp only when the host has hung up and every row is hangup,
            // disconnected, over or cannotcall; otherwise conference_end. The screen closes either
            // way.
            @Override
            public void onMeetingClosed(String jid) {
                if (getOwnerJid(ContacterForCallActivityCopy.this).equals(jid)
                        && isMeetingStarted(ContacterForCallActivityCopy.this)) {
                    boolean hostHangup = "hangup".equals(getCurrentHostStatus(ContacterForCallActivityCopy.this));
                    boolean canFinish = true;
                    for (ConferenceParticipant info : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        if (!"hangup".equals(info.getStatus()) && !"disconnected".equals(info.getStatus())
                                && !"over".equals(info.getStatus()) && !"cannotcall".equals(info.getStatus())) {
                            Logger.log(Log.DEBUG,
                                    "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReceiveMeetingCloseAction  received member status : "
                                    + info.getStatus() + ", jid = " + info.getParticipantName());
                            canFinish = false;
                        }
                    }
                    if (canFinish && hostHangup) {
                        ToastUtil.show(getResources().getString(R.string.conference_end_temp));
                    } else {
                        ToastUtil.show(getResources().getString(R.string.conference_end));
                    }
                    finish();
                } else {
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onReceiveMeetingCloseAction  enter else !!! ");
                }
            }

            // Result of kickMember. A null participant only closes the progress dialog. On 200 the
            // row leaves selectedContacts and every collection, keyed the same ways the add paths
            // stored it; -1 shows the I/O error and other codes kickout_fail.
            @Override
            public void onKickMemberResult(int resultCode, ConferenceParticipant deleteParticipant) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember resultCode : " + resultCode);
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember chState : "
                        + chState.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember chState_second : "
                        + chState_second.toString());
                invokeDismissProgress(ContacterForCallActivityCopy.this);
                if (deleteParticipant == null) {
                    return;
                }
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember deleteParticipant.toString : "
                        + deleteParticipant.toString());
                if (resultCode == 200) {
                    // contains and remove match with equals against the object the agent passed
                    // back.
                    if (getSelectedParticipants(ContacterForCallActivityCopy.this).contains(deleteParticipant)) {
                        getSelectedParticipants(ContacterForCallActivityCopy.this).remove(deleteParticipant);
                    } else {
                        Logger.log(Log.ERROR, "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember  else !!!");
                    }
                    chState.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    if (chState_second.contains(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        chState_second.remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
                    if (getMembersTmp(ContacterForCallActivityCopy.this).contains(StringUtil.nameToJid(deleteParticipant.getParticipantName()))) {
                        getMembersTmp(ContacterForCallActivityCopy.this).remove(StringUtil.nameToJid(deleteParticipant.getParticipantName()));
                    }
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
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onKickMember  after   chState : "
                            + chState.toString());
                    Logger.log(Log.DEBUG,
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

            // Result of adding members. On 200 the pending numbers or names become init rows of
            // the reported partner type, those not already listed are appended, the pending
            // collections are cleared and the grid redraws.
            @Override
            public void onAddMemberResult(int resultCode, int partnerType) {
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  enter !!! partnerType:"
                        + partnerType + " list.size:" + getPendingJids(ContacterForCallActivityCopy.this).size());
                MeetingDao.getInstance(getContextForSync(ContacterForCallActivityCopy.this));
                // chState_secondTemp and the local addGroupTemp, which shadows the field, are
                // filled here and read only by the log lines below.
                List<String> chState_secondTemp = new ArrayList<>();
                HashMap<String, String> addGroupTemp = new HashMap<>();
                for (int j = 0; j < chState_second.size(); j++) {
                    if (!getMyJid(ContacterForCallActivityCopy.this).equals(chState_second.get(j))) {
                        chState_secondTemp.add(chState_second.get(j));
                    }
                }
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  enter chState_second \uff1a"
                        + chState_second.toString());
                if (resultCode == 200) {
                    List<ConferenceParticipant> selectContacts = new ArrayList<>();
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  chState_second = "
                            + chState_second.toString());
                    // For partner types 0, 3 and 1 the rows come from numberList, which this class
                    // fills only in chooseNumberListener; types 0 and 3 skip the user's own id.
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 0) {
                        for (String jid : getPendingJids(ContacterForCallActivityCopy.this)) {
                            if (!jid.equals(getMyJid(ContacterForCallActivityCopy.this))) {
                                ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                                Logger.log(Log.DEBUG,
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
                        for (String jid : getPendingJids(ContacterForCallActivityCopy.this)) {
                            if (!jid.equals(getMyJid(ContacterForCallActivityCopy.this))) {
                                ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                                Logger.log(Log.DEBUG,
                                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  jid=" + jid);
                                unCallParticipant.setParticipantName(StringUtil.jidToName(jid));
                                // A group row takes its number from addGroup when that map holds
                                // the qualified id.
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
                        for (String jid : getPendingJids(ContacterForCallActivityCopy.this)) {
                            ConferenceParticipant unCallParticipant = new ConferenceParticipant();
                            unCallParticipant.setParticipantName(jid);
                            unCallParticipant.setStatus("init");
                            unCallParticipant.setPartnerType(1);
                            unCallParticipant.setCallRole(1);
                            unCallParticipant.setMeetingId(getOwnerJid(ContacterForCallActivityCopy.this));
                            selectContacts.add(unCallParticipant);
                        }
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember   key-->16843240");
                    }
                    if (getPendingJids(ContacterForCallActivityCopy.this).size() > 0 && partnerType == 2) {
                        // Type 2 rows come from phoneNameMap, whose keys are numbers and values
                        // names.
                        for (Map.Entry entry : (Set<Map.Entry>) getPendingNames(ContacterForCallActivityCopy.this).entrySet()) {
                            Logger.log(Log.DEBUG,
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
                    ArrayList<String> selectedJidStrings = new ArrayList<>();
                    for (int j = 0; j < getSelectedParticipants(ContacterForCallActivityCopy.this).size(); j++) {
                        selectedJidStrings.add(getSelectedParticipants(ContacterForCallActivityCopy.this).get(j)
                                .getParticipantName());
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember  phone  getParticipantName  -->"
                                + getSelectedParticipants(ContacterForCallActivityCopy.this).get(j)
                                .getParticipantName());
                    }
                    // 去掉已在列表中的成员
                    for (ConferenceParticipant participant3 : selectContacts) {
                        // A new row is skipped when its name or partner number equals the name of
                        // any row already selected.
                        if (!selectedJidStrings.contains(participant3.getParticipantName())
                                && !selectedJidStrings.contains(participant3.getPartnerNumber())) {
                            getSelectedParticipants(ContacterForCallActivityCopy.this).add(participant3);
                        }
                    }
                    // The pending collections are cleared only on success, so after a failure they
                    // keep the last request's entries.
                    getPendingJids(ContacterForCallActivityCopy.this).clear();
                    getPendingNames(ContacterForCallActivityCopy.this).clear();
                    if (getContactAdapter2(ContacterForCallActivityCopy.this) != null) {
                        // prepareParticipantList rebuilds addedParticipants so the redraw includes
                        // the new rows.
                        prepareParticipantList();
                        getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                    }
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember chState_secondTemp : "
                            + chState_secondTemp);
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember addGroupTemp : "
                            + addGroupTemp.toString());
                    if (getAppContextForCheck(ContacterForCallActivityCopy.this).mobileContact != null) {
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onAddMember appContext.mobileContact : "
                                + getAppContextForLog(ContacterForCallActivityCopy.this).mobileContact.toString());
                    }
                    if (addphone != null) {
                        Logger.log(Log.DEBUG,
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

            // Live status push, handled only when its meeting id equals ownerJid. The user's own
            // status goes to the host display, and each row whose name matches the partner's user
            // part, ignoring case, takes the new status.
            @Override
            public void onMeetingStatusChanged(MeetingStatus meetingStatus) {
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  status=" + meetingStatus
                        + " , meetingId:" + getOwnerJid(ContacterForCallActivityCopy.this)
                        + ", mHostNumber : " + getHostNumber(ContacterForCallActivityCopy.this));
                if (meetingStatus.getMeetingId().equals(getOwnerJid(ContacterForCallActivityCopy.this))) {
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  selectContactInfos.size="
                            + getSelectedParticipants(ContacterForCallActivityCopy.this).size());
                    if (meetingStatus.getPartner().equals(getMyJid(ContacterForCallActivityCopy.this))) {
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.onMeetingStatusChange  enter equals myjid !!");
                        invokeApplyInitialState(ContacterForCallActivityCopy.this, meetingStatus.getStatus().toString());
                    }
                    for (ConferenceParticipant info : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        if (info.getParticipantName() != null
                                && info.getParticipantName().equalsIgnoreCase(StringUtil.jidToName(meetingStatus.getPartner()))) {
                            info.setStatus(meetingStatus.getStatus().toString());
                        }
                    }
                    getContactAdapter2(ContacterForCallActivityCopy.this).notifyDataSetChanged();
                }
            }
        };
        // The host status starts empty; repeatCallListener counts an empty status as a host
        // outside the call.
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
            // Recall button of ParticipantInfoView, tagged with a participant id or with hostJid
            // for the host. It counts active lines and recalls only while that count is below
            // maxParticipants.
            @Override
            public void onClick(View view) {
                ClickTracer.onClickStart(view);
                try {
                    invokeDismissProgress(ContacterForCallActivityCopy.this);
                    // The tag is turned into a jid and stored, so getRepeatCallJid returns the
                    // same target in every check below.
                    setRepeatCallJid(ContacterForCallActivityCopy.this, StringUtil.nameToJid((String) view.getTag())); // 指定重呼目标号码
                    int count; // 正在通话状态的参会人员个数，主持人在通话中时也计算在内
                    // The host counts as one active line in init, ringing or connected. For
                    // example host connected, two rows ringing and one init give 4, which passes
                    // when maxParticipants is 5.
                    if (getCurrentHostStatus(ContacterForCallActivityCopy.this) != null
                            && !"".equals(getCurrentHostStatus(ContacterForCallActivityCopy.this))
                            && (getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("init")
                            || getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("ringing")
                            || getCurrentHostStatus(ContacterForCallActivityCopy.this).equals("connected"))) {
                        count = 1;
                    } else {
                        count = 0;
                    }
                    for (ConferenceParticipant participant : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                        String partnerStatus = participant.getStatus();
                        if (partnerStatus.equals("init") || partnerStatus.equals("ringing")
                                || partnerStatus.equals("connected")) {
                            count++;
                        }
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.repeatCallListener  count= " + count);
                    Logger.log(Log.DEBUG,
                            "ContacterForCallActivityCopy.repeatCallListener  callMettingMemberLimt= "
                            + getMaxParticipants(ContacterForCallActivityCopy.this));
                    if (count < getMaxParticipants(ContacterForCallActivityCopy.this)) {
                        Logger.log(Log.DEBUG,
                                "ContacterForCallActivityCopy.repeatCallListener  count < callMettingMemberLimt !!! ");
                        int repeatCallJidStatus = -1; // 标记重呼对象的状态
                        // The partner type of the row whose name equals the target's user part
                        // picks the recall kind; with no such row it stays -1 and, unless the
                        // target is the user, nothing is sent.
                        for (ConferenceParticipant participant : getSelectedParticipants(ContacterForCallActivityCopy.this)) {
                            if (participant.getParticipantName()
                                    .equals(StringUtil.jidToName(getRepeatCallJid(ContacterForCallActivityCopy.this)))) {
                                repeatCallJidStatus = participant.getPartnerType();
                            }
                        }
                        // The user's own id recalls the host line with hostNumber and the user's
                        // id; other targets pass only their type and jid.
                        if (getMyJid(ContacterForCallActivityCopy.this).equals(getRepeatCallJid(ContacterForCallActivityCopy.this))) {
                            Logger.log(Log.DEBUG,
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
    /**
     * Set in parserIntent from the login name and domain. Agent callbacks compare meeting ids and
     * close notices with it, kicks and cancels send it, and startCall adds it to chState for the
     * count and removes it before sending the lists.
     */
    public String ownerJid;
    public ImageView hostAvatar;
    public ImageView hostImage;
    public TextView countTextView;
    public RelativeLayout listLayout;
    public TextView hostNameText;
    /**
     * Same Button as submitButton. Its label shows start_call with the head count before a call
     * and end_phone during one.
     */
    public Button startCallButton;
    public String meetingName;
    public int retryCount = 0;
    /**
     * Target of the pending kick, written by kickParticipantListener and read by kickClickListener
     * through getClickedJid.
     */
    public String kickedJid = "";
    public DialogInterface.OnClickListener cancelClickListener;
    public PhoneMeetingHolder.OnHolderClickListener holderClickListener;
    public PhoneMeetingHolder.OnHolderTouchListener holderLongClickListener;
    public Runnable refreshRunnable;
    public View.OnClickListener clickListener;

    // Static accessors for the activity's fields and methods

    public static Context getContext(ContacterForCallActivityCopy activity) {
        // This accessor and every getContextN below return the same context field; the numbered
        // names differ in nothing else.
        return activity.context;
    }

    public static String setCurrentFilter(ContacterForCallActivityCopy activity, String filter) {
        // Returns the value it stored, so a caller can assign and use it in one expression; the
        // other setters below that return a value work the same way.
        activity.currentFilter = filter;
        return filter;
    }

    public static void callRefreshMyPhoneList(ContacterForCallActivityCopy activity) {
        activity.refreshMyPhoneList();
    }

    public static Context getContext2(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static int getMaxParticipants(ContacterForCallActivityCopy activity) {
        return activity.maxParticipants;
    }

    public static Context getContext3(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext4(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String getMyJid(ContacterForCallActivityCopy activity) {
        return activity.myJid;
    }

    public static Context getContext5(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext6(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static GeneralContactAdapterCopy getContactAdapter2(ContacterForCallActivityCopy activity) {
        return activity.contactAdapter2;
    }

    public static Context getContext7(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callResetMeetingState(ContacterForCallActivityCopy activity) {
        activity.resetMeetingState();
    }

    public static Context getContext8(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext9(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext(ContacterForCallActivityCopy activity) {
        // This and every getAppContextN and getAppContextFor accessor return the same appContext
        // field.
        return activity.appContext;
    }

    public static Context getContext10(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static ArrayList getSelectedContacts(ContacterForCallActivityCopy activity) {
        // Raw-typed alias of selectedContacts; getSelectedParticipants, getParticipantList and
        // getParticipants return the same list with its element type.
        return activity.selectedContacts;
    }

    public static AppContext getAppContext2(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static boolean getShowAddButton(ContacterForCallActivityCopy activity) {
        return activity.showAddButton;
    }

    public static Context getContext11(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static View getHintView(ContacterForCallActivityCopy activity) {
        return activity.hintView;
    }

    public static Context getContext12(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static ArrayList setSelectedContacts(ContacterForCallActivityCopy activity, ArrayList selectedContacts) {
        // Replaces the list object itself; addedParticipants still holds the old rows until the
        // next initRecyclerViewDatas.
        activity.selectedContacts = selectedContacts;
        return selectedContacts;
    }

    public static Button getStartCallButton(ContacterForCallActivityCopy activity) {
        return activity.startCallButton;
    }

    public static Context getContext13(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext14(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext3(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext15(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static ArrayList getCantSelectedUserList(ContacterForCallActivityCopy activity) {
        return activity.cantSelectedUserList;
    }

    public static PhoneMeetingAgent getConferencePresenter(ContacterForCallActivityCopy activity) {
        // Returns the same PhoneMeetingAgent as getMeetingAgent and getPhoneMeetingAgent.
        return activity.conferencePresenter;
    }

    public static boolean getMeetingStarted(ContacterForCallActivityCopy activity) {
        return activity.meetingStarted;
    }

    public static AppContext getAppContext4(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext16(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext5(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static RelativeLayout getBottomBar(ContacterForCallActivityCopy activity) {
        return activity.bottomBar;
    }

    public static AppContext getAppContext6(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static boolean setMeetingStarted(ContacterForCallActivityCopy activity, boolean meetingStarted) {
        // Only flips the flag; the button style and hint line change on the next
        // initRecyclerViewDatas or when the caller restyles them.
        activity.meetingStarted = meetingStarted;
        return meetingStarted;
    }

    public static Context getContext17(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext7(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext18(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext19(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext20(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext21(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext22(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext23(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext8(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static AppContext getAppContext9(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext24(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext25(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext26(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext10(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static TextView getContactNameText(ContacterForCallActivityCopy activity) {
        return activity.contactNameText;
    }

    public static void callRefreshChooseList(ContacterForCallActivityCopy activity) {
        activity.refreshChooseList();
    }

    public static AppContext getAppContext11(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static ContacterAdapter getContactAdapter(ContacterForCallActivityCopy activity) {
        return activity.contactAdapter;
    }

    public static AppContext getAppContext12(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static AppContext getAppContext13(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static ImageView getAvatarView(ContacterForCallActivityCopy activity) {
        return activity.avatarView;
    }

    public static Context getContext27(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext28(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext29(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext30(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext31(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callSaveContactToPhoneBook(ContacterForCallActivityCopy activity, String number) {
        activity.saveContactToPhoneBook(number);
    }

    public static Context getContext32(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext33(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext34(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext35(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String getHostStatus(ContacterForCallActivityCopy activity) {
        return activity.hostStatus;
    }

    public static EditText getNumberEdit(ContacterForCallActivityCopy activity) {
        return activity.numberEdit;
    }

    public static Context getContext36(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static ImageView getHostImage(ContacterForCallActivityCopy activity) {
        return activity.hostImage;
    }

    public static EditText setNumberEdit(ContacterForCallActivityCopy activity, EditText numberEdit) {
        activity.numberEdit = numberEdit;
        return numberEdit;
    }

    public static Context getContext37(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static RoundRectImageView getHostHeadStatusBg(ContacterForCallActivityCopy activity) {
        return activity.hostHeadStatusBg;
    }

    public static Context getContext38(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext39(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static DialogHelper getActionDialog(ContacterForCallActivityCopy activity) {
        return activity.actionDialog;
    }

    public static TextView getCountTextView(ContacterForCallActivityCopy activity) {
        return activity.countTextView;
    }

    public static AppContext getAppContext14(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext40(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static DialogHelper setActionDialog(ContacterForCallActivityCopy activity, DialogHelper dialog) {
        activity.actionDialog = dialog;
        return dialog;
    }

    public static Context getContext41(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext42(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext43(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String getOwnerJid(ContacterForCallActivityCopy activity) {
        // Returns ownerJid, while getOwnerJidValue, getSelfJid and getMeetingOwnerJid return
        // myJid; both fields are built from the login name and domain.
        return activity.ownerJid;
    }

    public static Context getContext44(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext45(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext46(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String getKickedJid(ContacterForCallActivityCopy activity) {
        return activity.kickedJid;
    }

    public static Context getContext47(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext48(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext15(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static void callOpenParticipantList(ContacterForCallActivityCopy activity) {
        activity.openParticipantList();
    }

    public static Context getContext49(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext50(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext51(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callShowParticipantOptions(ContacterForCallActivityCopy activity, int position, String jid) {
        activity.showParticipantOptions(position, jid);
    }

    public static Context getContext52(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext16(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static Context getContext53(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callAddContacter(ContacterForCallActivityCopy activity, int position, String jid) {
        activity.addContacter(position, jid);
    }

    public static Context getContext54(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext55(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static AppContext getAppContext17(ContacterForCallActivityCopy activity) {
        return activity.appContext;
    }

    public static boolean isAutoRefresh(ContacterForCallActivityCopy activity) {
        return activity.autoRefresh;
    }

    public static Context getContext56(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static TextView getContactNumberText(ContacterForCallActivityCopy activity) {
        return activity.contactNumberText;
    }

    public static Context getContext57(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext58(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext59(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callShowProgressDialog(ContacterForCallActivityCopy activity, String text) {
        activity.showProgressDialog(text);
    }

    public static Context getContext60(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext61(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext62(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void callUpdatePhotoSelection(ContacterForCallActivityCopy activity, boolean selected, String path) {
        activity.updatePhotoSelection(selected, path);
    }

    public static IMConnection getOpenfireService(ContacterForCallActivityCopy activity) {
        // Null until serviceConnection connects, and again after a disconnect.
        return activity.openfireService;
    }

    public static Context getContext63(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext64(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext65(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static IMConnection setOpenfireService(ContacterForCallActivityCopy activity, IMConnection openfireService) {
        activity.openfireService = openfireService;
        return openfireService;
    }

    public static Context getContext66(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String getMeetingPhoneKey(ContacterForCallActivityCopy activity) {
        return activity.meetingPhoneKey;
    }

    public static PhoneContactView getPhoneNumberAdapter(ContacterForCallActivityCopy activity) {
        return activity.phoneNumberAdapter;
    }

    public static RelativeLayout getListLayout(ContacterForCallActivityCopy activity) {
        return activity.listLayout;
    }

    public static RecyclerView getContactList2(ContacterForCallActivityCopy activity) {
        return activity.contactList2;
    }

    public static String setMeetingPhoneKey(ContacterForCallActivityCopy activity, String key) {
        activity.meetingPhoneKey = key;
        return key;
    }

    public static String getHostNumber(ContacterForCallActivityCopy activity) {
        return activity.hostNumber;
    }

    public static PhoneConference getPhoneConference(ContacterForCallActivityCopy activity) {
        return activity.phoneConference;
    }

    public static GridLayoutManager getGridLayoutManager(ContacterForCallActivityCopy activity) {
        return activity.gridLayoutManager;
    }

    public static Context getContext67(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String setHostNumber(ContacterForCallActivityCopy activity, String hostNumber) {
        activity.hostNumber = hostNumber;
        return hostNumber;
    }

    public static void callShowAddUserWindow(ContacterForCallActivityCopy activity) {
        activity.showAddUserWindow();
    }

    public static Context getContext68(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext69(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static String callGenerateUniqueContactName(ContacterForCallActivityCopy activity, String name) {
        return activity.generateUniqueContactName(name);
    }

    public static Context getContext70(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext71(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext72(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext73(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext74(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext75(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext76(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext77(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static ArrayList getSelectedJids(ContacterForCallActivityCopy activity) {
        return activity.selectedJids;
    }

    public static Context getContext78(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext79(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static HashMap getContactNameMap(ContacterForCallActivityCopy activity) {
        return activity.contactNameMap;
    }

    public static Context getContext80(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext81(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext82(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext83(ContacterForCallActivityCopy activity) {
        return activity.context;
    }
    public String hostNumber2;
    public String roomId = null;
    public View.OnClickListener memberClickListener;
    public View.OnClickListener callClickListener;

    public static Context getContextForWidget(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static List getMembersTmp(ContacterForCallActivityCopy activity) {
        // Returns invitedUsers, the type 0 ids chosen through ContactsSelectActivity or passed on
        // the repeat-part path.
        return activity.invitedUsers;
    }

    public static WeakActivityHandler getActivityHandler(ContacterForCallActivityCopy activity) {
        return activity.activityHandler;
    }

    public static String getPendingPhone(ContacterForCallActivityCopy activity) {
        // Returns hostNumber2, the last number typed in ManualDialActivity, not the host number.
        return activity.hostNumber2;
    }

    public static Context getContextForDialog(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void invokeStartCall(ContacterForCallActivityCopy activity) {
        // Entry used by WeakActivityHandler once the submit button's thread has set openPhone.
        activity.startCall();
    }

    public static Context getContextForToast(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContextForPhone(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static void invokeApplyInitialState(ContacterForCallActivityCopy activity, String info) {
        // Forwards any host status, not only the first one, to updateHostStatus through
        // applyInitialState.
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
        // Returns dialPanel, the folders_show_frame layout.
        return activity.dialPanel;
    }

    // Accessors under the names the listeners above call them by.
    public static Context getActivityContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getResourceContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getDialogContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getViewContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getImageContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getStoreContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getPickerContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getSelectContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getRecordContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getDialContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getAddContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getSelfContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getAddManualContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getAddManualTitleContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getApiContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getAvatarContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getBusyContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getCancelContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getDbContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getEditContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getElseCancelContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getElseConfirmContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getElseDialogContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getElseTitleContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getEndingContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getExtendContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getFinishedContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getFixedContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getHangupContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getIntentContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getKickedOutContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getMobileContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getNetworkContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getNetworkToastContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getNoCalledContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getNoResponseContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getNormalErrorContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOtherContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOtherLoginContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerCancelContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerConfirmContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerDialogContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerErrorContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerFallbackContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getOwnerTitleContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getParticipantContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getQueueContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getRingingContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getSelfErrorContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getSelfLoginContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getTelephoneContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getToastContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getUpdateErrorContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getUpdateFallbackContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getWaitContext(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForAdd(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForAddFail(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForCancel(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForCancelMeeting(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForChoose(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForChooseView(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForConfig(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForConfirm(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForContactStore(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForDao(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForDialogChange(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForDialogView(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForEdit(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForEntryCancel(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForEntryConfirm(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForEntryPrompt(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForEntryView(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForExist(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForHost(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForIoError(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForIoError2(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForKickFail(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForLabel(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForLimit(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForModify(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForNetwork(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForNoNumber(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForOccupied(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForPassword(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForPrompt(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForSelf(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForSync(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForTitle(ContacterForCallActivityCopy activity) { return activity.context; }
    public static Context getContextForUser(ContacterForCallActivityCopy activity) { return activity.context; }
    public static AppContext getAppContextForContact(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForMine(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForOwnerContact(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForUpdate(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForCheck(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForKick(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForLog(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForMembers(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForMobile(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForRemove(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForSave(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForSelection(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForSelf(ContacterForCallActivityCopy activity) { return activity.appContext; }
    public static AppContext getAppContextForSettings(ContacterForCallActivityCopy activity) { return activity.appContext; }
    /**
     * getDialogHelper, getPopupWindow and getActionDialog all return actionDialog;
     * newAlertDialogUtil, used for progress and confirmations, is a separate helper.
     */
    public static DialogHelper getDialogHelper(ContacterForCallActivityCopy activity) { return activity.actionDialog; }
    public static DialogHelper getPopupWindow(ContacterForCallActivityCopy activity) { return activity.actionDialog; }
    public static TextView getStatusText(ContacterForCallActivityCopy activity) { return activity.hostStatusText; }
    public static ImageView getStatusImage(ContacterForCallActivityCopy activity) { return activity.hostStatusImage; }
    public static RoundRectImageView getPhotoView(ContacterForCallActivityCopy activity) { return activity.hostHeadStatusBg; }
    /**
     * Three names for selectedContacts, so a removal through one of them shows through the others.
     */
    public static ArrayList<ConferenceParticipant> getSelectedParticipants(ContacterForCallActivityCopy activity) { return activity.selectedContacts; }
    public static ArrayList<ConferenceParticipant> getParticipantList(ContacterForCallActivityCopy activity) { return activity.selectedContacts; }
    public static ArrayList<ConferenceParticipant> getParticipants(ContacterForCallActivityCopy activity) { return activity.selectedContacts; }
    public static String getSelfJid(ContacterForCallActivityCopy activity) { return activity.myJid; }
    public static String getOwnerJidValue(ContacterForCallActivityCopy activity) { return activity.myJid; }
    public static String getMeetingOwnerJid(ContacterForCallActivityCopy activity) { return activity.myJid; }
    /**
     * numberList and phoneNameMap hold the people of a running addMembers request until
     * onAddMemberResult reads and clears them.
     */
    public static ArrayList<String> getPendingJids(ContacterForCallActivityCopy activity) { return activity.numberList; }
    public static HashMap getPendingNames(ContacterForCallActivityCopy activity) { return activity.phoneNameMap; }
    /**
     * Both agent accessors return conferencePresenter; the meetingAgent field is not what they
     * read.
     */
    public static PhoneMeetingAgent getMeetingAgent(ContacterForCallActivityCopy activity) { return activity.conferencePresenter; }
    public static PhoneMeetingAgent getPhoneMeetingAgent(ContacterForCallActivityCopy activity) { return activity.conferencePresenter; }
    public static String getRepeatCallJid(ContacterForCallActivityCopy activity) { return activity.repeatCallJid; }
    public static String getCurrentHostStatus(ContacterForCallActivityCopy activity) { return activity.hostStatus; }
    /**
     * isCalling and isMeetingStarted are the same read of meetingStarted.
     */
    public static boolean isCalling(ContacterForCallActivityCopy activity) { return activity.meetingStarted; }
    public static boolean isMeetingStarted(ContacterForCallActivityCopy activity) { return activity.meetingStarted; }
    public static RelativeLayout getSelectionPanel(ContacterForCallActivityCopy activity) { return activity.selectionPanel; }
    public static RelativeLayout getListPanel(ContacterForCallActivityCopy activity) { return activity.listPanel; }
    /**
     * getContactListPanel reads listLayout, while getListPanel reads listPanel, the
     * select_phone_layout that is also bottomBar.
     */
    public static RelativeLayout getContactListPanel(ContacterForCallActivityCopy activity) { return activity.listLayout; }
    public static RelativeLayout getCallPanel(ContacterForCallActivityCopy activity) { return activity.callLayout; }
    /**
     * getProgressView and getCallPanel both return the ready_call_layout assigned in onCreate,
     * which is also statusLayout, readyCallLayout and tipLayout.
     */
    public static RelativeLayout getProgressView(ContacterForCallActivityCopy activity) { return activity.statusLayout; }
    public static String getMeetingId(ContacterForCallActivityCopy activity) { return activity.meetingId; }
    /**
     * Returns currentJid, not a phone number.
     */
    public static String getCurrentPhone(ContacterForCallActivityCopy activity) { return activity.currentJid; }
    /**
     * Three names for the single arrow view, which initializeView also stores as avatarView and
     * addContacterWayImage.
     */
    public static ImageView getArrowView(ContacterForCallActivityCopy activity) { return activity.arrowView; }
    public static ImageView getDropdownArrow(ContacterForCallActivityCopy activity) { return activity.arrowView; }
    public static ImageView getArrowIcon(ContacterForCallActivityCopy activity) { return activity.arrowView; }
    public static int getMemberLimit(ContacterForCallActivityCopy activity) { return activity.maxParticipants; }
    public static GridLayoutManager getLayoutManager(ContacterForCallActivityCopy activity) { return activity.gridLayoutManager; }
    public static RecyclerView getRecyclerView(ContacterForCallActivityCopy activity) { return activity.contactRecyclerView; }
    /**
     * Returns hostJid.
     */
    public static String getHostIdentity(ContacterForCallActivityCopy activity) { return activity.hostJid; }
    public static ContactChooseView getContactChooseView(ContacterForCallActivityCopy activity) { return activity.mmv; }
    /**
     * getContactNameView and getSummaryView both return the header's selected_item text;
     * getHostNumberText returns the header number field.
     */
    public static TextView getContactNameView(ContacterForCallActivityCopy activity) { return activity.contactNameText; }
    public static TextView getSummaryView(ContacterForCallActivityCopy activity) { return activity.contactNameText; }
    public static TextView getContactNumberView(ContacterForCallActivityCopy activity) { return activity.contactNumberText; }
    public static TextView getHostNameText(ContacterForCallActivityCopy activity) { return activity.hostNameText; }
    public static TextView getHostNumberText(ContacterForCallActivityCopy activity) { return activity.contactNumberText; }
    /**
     * Returns kickedJid, the stored kick target.
     */
    public static String getClickedJid(ContacterForCallActivityCopy activity) { return activity.kickedJid; }
    /**
     * Returns the meetingHandler field, the handler that the submit button's background thread
     * messages.
     */
    public static WeakActivityHandler getMeetingHandler(ContacterForCallActivityCopy activity) { return activity.meetingHandler; }
    /**
     * uiConCall comes from the UI_ConCall preference read in initializeView.
     */
    public static boolean isAddInEnabled(ContacterForCallActivityCopy activity) { return activity.uiConCall; }
    public static boolean isToastEnabled(ContacterForCallActivityCopy activity) { return activity.isToast; }
    public static ContacterAdapter getAdapter(ContacterForCallActivityCopy activity) { return activity.contactAdapter; }
    public static void setDialogHelper(ContacterForCallActivityCopy activity, DialogHelper dialog) { activity.actionDialog = dialog; }
    /**
     * Replaces selectedContacts with the given list object.
     */
    public static void setParticipantList(ContacterForCallActivityCopy activity, ArrayList<ConferenceParticipant> list) { activity.selectedContacts = list; }
    public static void setMeetingId(ContacterForCallActivityCopy activity, String meetingId) { activity.meetingId = meetingId; }
    public static void setRepeatCallJid(ContacterForCallActivityCopy activity, String jid) { activity.repeatCallJid = jid; }
    /**
     * Stores the number unchanged in recallHostNumber.
     */
    public static void normalizeHostNumber(ContacterForCallActivityCopy activity, String number) { activity.recallHostNumber = number; }
    public static void updateSelection(ContacterForCallActivityCopy activity, boolean selected, String jid) { activity.updateSelectedPhoto(selected, jid); }
    /**
     * saveNumber and handleInputNumber both save the number as a host contact through
     * saveContactsToPhoneBook.
     */
    public static void saveNumber(ContacterForCallActivityCopy activity, String number) { activity.saveContactsToPhoneBook(number); }
    public static void handleInputNumber(ContacterForCallActivityCopy activity, String number) { activity.saveContactsToPhoneBook(number); }
    /**
     * Refreshes the selection photo of the contact's qualified id without touching the selection
     * lists.
     */
    public static void handleExistingContact(ContacterForCallActivityCopy activity, String name) { activity.updateSelectedPhoto(true, StringUtil.nameToJid(name)); }
    /**
     * refreshContactList only rebuilds addedParticipants; refreshContactViews also redraws
     * contactAdapter2 through refreshChoose.
     */
    public static void refreshContactList(ContacterForCallActivityCopy activity) { activity.refreshRecyclerData(); }
    public static void refreshContactViews(ContacterForCallActivityCopy activity) { activity.refreshChoose(); }
    public static void refreshSelectionPanel(ContacterForCallActivityCopy activity) { activity.refreshMyPhoneList(); }
    /**
     * Resets the screen through resetMeetingState.
     */
    public static void reInitViews(ContacterForCallActivityCopy activity) { activity.resetMeetingState(); }
    /**
     * invokeItemClick adds a suggestion row, invokeAddParticipant opens the add menu,
     * invokeDeleteParticipant opens the participant list and invokeParticipantClick opens the info
     * dialog.
     */
    public static void invokeItemClick(ContacterForCallActivityCopy activity, int position, String jid) { activity.addContacter(position, jid); }
    public static void invokeAddParticipant(ContacterForCallActivityCopy activity) { activity.showSelectContacterWay(); }
    public static void invokeDeleteParticipant(ContacterForCallActivityCopy activity) { activity.openParticipantList(); }
    public static void invokeParticipantClick(ContacterForCallActivityCopy activity, int position, String jid) { activity.showParticipantOptions(position, jid); }
    /**
     * Both show the progress dialog, which appears only when newAlertDialogUtil exists.
     */
    public static void showProgress(ContacterForCallActivityCopy activity, String text) { activity.showProgressDialog(text); }
    public static void showWaitMessage(ContacterForCallActivityCopy activity, String text) { activity.showProgressDialog(text); }

    /**
     * Instance aliases; each forwards to the method called in its body without change.
     */
    public final void refreshChooseList() { refreshChoose(); }
    public final void refreshSelectedMembers() { refreshRecyclerData(); }
    public final void prepareParticipantList() { refreshRecyclerData(); }
    public final void saveContactToPhoneBook(String phone) { saveContactsToPhoneBook(phone); }
    public final void updatePhotoSelection(boolean selected, String jid) { updateSelectedPhoto(selected, jid); }
    public final void showAddUserWindow() { showSelectContacterWay(); }
    public final void unbindXmppService() { unbindOpenfireService(); }
    /**
     * Sets the host display to the given status through updateHostStatus.
     */
    public final void applyInitialState(String status) { updateHostStatus(status); }

    public String repeatCallJid;
    public boolean isToast;
    /**
     * Field initializers run in source order and kickClickListener is declared earlier, so this
     * copy holds that listener; assigning kickClickListener later would not change it.
     */
    public DialogInterface.OnClickListener kickConfirmListener = kickClickListener;
    /**
     * Holds closeClickListener for the same reason; showParticipantOptions hands this copy to
     * ParticipantInfoView as its delete action.
     */
    public View.OnClickListener dialogActionListener = closeClickListener;

    /**
     * Reloads the host's own numbers into contactInfos, always followed by the manual-entry row,
     * and redraws contactList. In create mode the owner id of the first stored number also joins
     * chState and chState_second. contactAdapter must already exist, which initialize ensures
     * before onResume calls this.
     */
    public final void refreshMyPhoneList() {
        contactInfos.clear();
        // myJid is rebuilt from the login config on every refresh.
        myJid = StringUtil.joinJid(SelranoUtil.getLoginConfig(appContext).getUsername(),
                SelranoUtil.getLoginConfig(appContext).getDomain());
        List list = ContactDao.getInstance(context).getContactsByOwner(myJid);
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.refreshMyPhoneList  myAllTemp : " + list);
        if (list != null && list.size() > 0) {
            contactInfos.addAll(list);
            Logger.debug("ContacterForCallActivityCopy.refreshMyPhoneList  response = " + response);
            // Only the first stored contact's jid is added, and only when chState_second lacks it;
            // in add mode the selection is left untouched.
            if (!chState_second.contains(((Contacts) list.get(0)).getJid()) && "createphonemetting".equals(response)) {
                Logger.debug("ContacterForCallActivityCopy.refreshMyPhoneList  chState = " + chState.toString());
                if (!chState.contains(((Contacts) list.get(0)).getJid())) {
                    chState.add(((Contacts) list.get(0)).getJid());
                }
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize=======add myjid 222  chState = " + chState);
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
            Logger.log(Log.ERROR, "ContacterForCallActivityCopy.refreshMyPhoneList  myAllTemp=null or myAllTemp.size=0");
        }
        contactAdapter.notifyDataSetChanged();
    }

    /**
     * Keeps the static photoMaps in step with a jid's selection. Selecting builds a new
     * SelectedPhonto even when one exists for that jid, and deselecting removes the entry. Each
     * view gets clickListener, longClickListener and touchListener.
     */
    public final void updateSelectedPhoto(boolean selected, String jid) {
        if (selected) {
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

    /**
     * Rebuilds addedParticipants and redraws the grid; the log shows chState_second's size and
     * chState.
     */
    public final void refreshChoose() {
        Logger.log(Log.DEBUG,
                "ContacterForCallActivityCopy.refreshchooseCopy  chState_second  " + chState_second.size()
                + ", chState : " + chState.toString());
        refreshSelectedMembers();
        contactAdapter2.notifyDataSetChanged();
    }

    /**
     * Stores a number as one of the host's own numbers, typed by its shape, uploads the list in
     * syncContacter and reloads contactInfos.
     */
    public final void saveContactsToPhoneBook(String phone) {
        int type;
        // 5、42、43 开头或 5 位数字的号码视为分机
        if (!phone.startsWith("5") && !phone.startsWith("42") && !phone.startsWith("43")
                && (phone.length() != 5 || !StringUtil.isNumeric(phone))) {
            // For example 42100 and 50001 are type 1 and 12345 is type 1 as five digits, while
            // 13800138000 is type 3; the label mapping below turns 1 into extend_phone and 3 into
            // other_phone.
            type = 3;
        } else {
            type = 1;
        }
        Contacts contact = new Contacts();
        ContactDao contactDao = ContactDao.getInstance(context);
        String country = VCardDao.getInstance(context).getVCard(myJid).getCountry();
        Logger.log(Log.DEBUG, "ContacterForCallActivity.saveContactsToPhoneBook country+" + country);
        // A number already stored with the same type for this user stops the save with
        // telephone_exist, and the header number is not changed.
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
        // An empty country or CN is replaced by a fixed country string.
        if (TextUtils.isEmpty(country)) {
            contact.setCountry("\u4e2d\u56fd");
        } else if ("CN".equals(country)) {
            contact.setCountry("\u4e2d\u56fd");
        }
        contact.setOwnerJid(myJid);
        // The new number goes after the highest existing order for this user.
        contact.setOrder(ContactDao.getInstance(context).getMaxOrder(myJid) + 1);
        contact.setPhone(phone);
        syncContacter(contact, myJid);
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.saveContactsToPhoneBook  before refreshMyPhoneList !");
        refreshMyPhoneList();
    }

    /**
     * Validates and starts the call. The open-meeting count and head count are checked first, then
     * response picks between creating a conference and adding to one. On success the button turns
     * into end_phone and the agent is called; on refusal a toast explains why and the arrow shows
     * again.
     */
    public final void startCall() {
        dismissProgressDialog();
        avatarView.setVisibility(View.GONE);
        int power = SelranoUtil.getLoginConfig(context).getPower();
        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  power: " + power);
        // 有权限的用户可同时开更多会议
        int maxMeetings = power > 0 ? 5 : 1;
        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  openPhone:  " + getAppContext().openPhone);
        // openPhone is set by the submit button's thread from the server's conference list just
        // before this runs; for example power 0 and one open conference refuse a new one.
        if (getAppContext().openPhone >= maxMeetings) {
            ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.cannot_create_more_phonemeeting));
        } else if (isCanAddUser(true)) {
            // The true argument lets a full list pass: with maxParticipants 5, five ids including
            // the user still start.
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  response: " + response);
            if ("createphonemetting".equals(response)) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  000   addphone: " + addphone.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.startCall  000   addGroupTemp: " + addGroupTemp.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.startCall  000   mobileContact: "
                        + getAppContext().mobileContact.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.startCall  000   chState_second: "
                        + chState_second.toString());
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  000   chState: " + chState.toString());
                if (getAppContext().myContact != null) {
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.startCall  000   getAppContext().myContact: "
                            + getAppContext().myContact.getJid());
                }
                if (addGroup.size() > 0) {
                    Iterator<Map.Entry<String, String>> iterator = addGroup.entrySet().iterator();
                    while (iterator.hasNext()) {
                        Logger.log(Log.DEBUG,
                                "do====ContacterForCallActivityCopy.startCall  000   addGroup.key: "
                                + iterator.next().getKey());
                    }
                }
                // count sums group, manual and phone-book participants. With only the user in
                // chState its size is 1, so at least one more id there or one count entry is
                // needed.
                int count = addGroup.size() + addphone.size() + getAppContext().mobileContact.size();
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  000   count: " + count);
                // ownerJid is added so the head-count check includes the host, and removed again
                // below before chState_second is sent.
                if (!chState.contains(ownerJid)) {
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize=======add myjid 333");
                    chState.add(ownerJid);
                }
                if (getAppContext().myContact != null && (chState.size() > 1 || count > 0)) {
                    meetingStarted = true;
                    Logger.log(Log.DEBUG, "do====PhoneMeetingAgent.createPhoneMeeting  start  p316 in activity   startCall");
                    Logger.log(Log.DEBUG,
                            "do====ContacterForCallActivityCopy.startCall  000   chState_second: "
                            + chState_second.toString());
                    Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  000   members_tmp: " + invitedUsers.toString());
                    Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  000   ownerJID: " + ownerJid);
                    hintView.setVisibility(View.VISIBLE);
                    startCallButton.setText(getResources().getString(com.raltarel.civetphone.R.string.end_phone));
                    startCallButton.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.cancel_color));
                    startCallButton.setBackgroundResource(com.raltarel.civetphone.R.drawable.btn_bottom_white_bg);
                    // Removing ownerJid keeps the host out of the lists passed to the agent.
                    chState_second.remove(ownerJid);
                    chState.remove(ownerJid);
                    // The host display starts as in_queue.
                    applyInitialState("init");
                    refreshSelectedMembers();
                    contactAdapter2.notifyDataSetChanged();
                    // Missed-call mode calls callBackPhoneMeeting with roomId and hostPhone
                    // instead of createPhoneMeeting.
                    if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                        conferencePresenter.callBackPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                                chState_second, addGroup, addphone, false, null, roomId, hostPhone);
                    } else {
                        conferencePresenter.createPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                                chState_second, addGroup, addphone);
                    }
                } else {
                    // Without a host contact the toast asks to choose one's own number; otherwise
                    // it says nobody was selected.
                    if (getAppContext().myContact == null) {
                        ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.no_select_myself));
                    } else {
                        ToastUtil.show(context.getResources().getString(com.raltarel.civetphone.R.string.no_select_calling));
                    }
                    avatarView.setVisibility(View.VISIBLE);
                    avatarView.setImageResource(com.raltarel.civetphone.R.drawable.icon_list_down_coffee);
                }
            } else if ("addmettingmember".equals(response)) {
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  111   addphone: " + addphone.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.startCall  111   getAppContext().mobileContact: "
                        + getAppContext().mobileContact.toString());
                Logger.log(Log.DEBUG,
                        "do====ContacterForCallActivityCopy.startCall  111   chState_second: "
                        + chState_second.toString());
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.startCall  111   chState: " + chState.toString());
                // In add mode group additions are not counted; at least one type 0 id, manual
                // number or phone-book contact is required.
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
                    chState_second.remove(ownerJid);
                    Logger.log(Log.DEBUG, "do====PhoneMeetingAgent.createPhoneMeeting  start  p348 in activity   startCall");
                    conferencePresenter.createPhoneMeeting((AppContext) AppContext.getAppContext(), myJid,
                            chState_second, addGroup, addphone);
                }
            }
        } else {
            avatarView.setVisibility(View.VISIBLE);
            ToastUtil.show(context.getResources()
                    .getString(com.raltarel.civetphone.R.string.telephone_meeting_limit, Integer.valueOf(maxParticipants)));
        }
    }

    /**
     * Shows and starts the call timer. A createTime in yyyy-MM-dd HH:mm:ss sets the base so the
     * display starts at the time already elapsed; otherwise counting starts at zero and the base
     * is kept in chronometerBase. If parsing fails, the base is left as it was and the timer still
     * starts.
     */
    public final void startTimer(@Nullable String createTime) {
        callStatusView.setVisibility(View.VISIBLE);
        callTimer.setVisibility(View.VISIBLE);
        if (!TextUtils.isEmpty(createTime)) {
            Logger.log(Log.DEBUG, "yyh  phone createtime--->" + createTime);
            long currentTimeMillis = System.currentTimeMillis();
            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date = null;
            try {
                date = format.parse(createTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                // 从会议创建时间开始计时
                long elapsed = Math.abs(date.getTime() - currentTimeMillis);
                // For example a meeting created 90 seconds ago gives elapsed 90000 ms, and the
                // chronometer opens at 01:30.
                callTimer.setBase(SystemClock.elapsedRealtime() - elapsed);
            }
        } else {
            long base = chronometerBase = SystemClock.elapsedRealtime();
            callTimer.setBase(base);
        }
        callTimer.start();
    }

    /**
     * Clears the flag after unbinding, so a second call does nothing.
     */
    public void unbindOpenfireService() {
        if (serviceBound) {
            Logger.log(Log.DEBUG, "zlt ------------- phone  unbindService ");
            // Unbinds whenever a bind was made, connected or not.
            unbindService(serviceConnection);
            serviceBound = false;
        }
    }

    /**
     * Hides the soft keyboard from the focused view; with no focus nothing happens. Flag 2 is
     * InputMethodManager.HIDE_NOT_ALWAYS.
     */
    public void closeInput() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService("input_method");
        if (inputManager != null && getCurrentFocus() != null) {
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.closeInput  this.getCurrentFocus() != null " + getCurrentFocus());
            inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 2);
        }
    }

    /**
     * Closes both helpers: newAlertDialogUtil, used for progress and confirmations, and
     * actionDialog, used for menus and info views.
     */
    public final void dismissProgressDialog() {
        DialogHelper newAlertDialogUtil = this.newAlertDialogUtil;
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
        DialogHelper dialog = actionDialog;
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Returns every number of the contact a picker URI points to, read from the phone data table
     * by contact_id. The list is empty when the row is missing or the contact has no number.
     */
    public ArrayList<String> getContentPickAllPhone(Uri uri) {
        Cursor cursor = getContentResolver().query(uri, null, null, null, null);
        ArrayList<String> list = new ArrayList<>();
        boolean moveToFirst = cursor.moveToFirst();
        int i = 0;
        if (moveToFirst) {
            String contactId = cursor.getString(cursor.getColumnIndexOrThrow("_id"));
            // has_phone_number is 1 when the contact has at least one number row; other values
            // skip the second query.
            if (cursor.getInt(cursor.getColumnIndex("has_phone_number")) == 1) {
                Cursor phoneCursor = getContentResolver()
                        .query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI, null, "contact_id = ?",
                        new String[]{contactId}, null);
                for (; i < phoneCursor.getCount(); i++) {
                    phoneCursor.moveToPosition(i);
                    // data1 is the number column of the phone data rows.
                    list.add(phoneCursor.getString(phoneCursor.getColumnIndex("data1")));
                }
                phoneCursor.close();
            }
        } else {
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.getContentPickAllPhone  c.moveToFirst() failed ");
        }
        cursor.close();
        return list;
    }


    /**
     * 手机通讯录联系人是否可以添加的判断标准
     *
     * @return true or false
     */
    public boolean isCanAddUser() {
        // The no-argument form refuses once the count reaches maxParticipants, because one more
        // person is about to be added.
        return isCanAddUser(false);
    }

    // 从通讯录选择联系人过程获取的联系人姓名
    public String getContentPickName(Uri data) {
        // Returns an empty string when the URI has no row.
        Cursor c = getContentResolver().query(data, null, null, null, null);
        String phoneUser = "";
        if (c.moveToFirst()) {
            phoneUser = c.getString(c.getColumnIndex("display_name"));
        }
        c.close();
        return phoneUser;
    }

    /**
     * Stores the target before anything else, because kickClickListener reads it through
     * getClickedJid when the user confirms; the user's own id is refused with a toast.
     */
    public void kickParticipantListener(String kickJid) {
        kickedJid = kickJid;
        if (kickJid.equals(myJid)) {
            ToastUtil.show(context.getResources().getString(R.string.no_kick_myself));
            return;
        }
        // The confirmation helper is created lazily and then reused.
        if (newAlertDialogUtil == null) {
            newAlertDialogUtil = new DialogHelper(this);
        }
        newAlertDialogUtil.showAlertDialog("",
                context.getResources().getString(R.string.kick_out_meeting),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), kickConfirmListener, cancelListener);
    }

    /**
     * Binds OpenService when no interface is held, otherwise asks the connected service to apply
     * the locale language. serviceBound uses |= so an earlier successful bind is not forgotten
     * when a later call returns false.
     */
    public void connectService() {
        if (openfireService == null) {
            serviceBound |= bindService(new Intent(this, OpenService.class), serviceConnection, BIND_ABOVE_CLIENT);
            Logger.log(Log.DEBUG,"dev ------------- phone  bindService ");
        } else {
            try {
                Logger.log(Log.DEBUG,"dev ------------- phone  reconnection ");
                openfireService.setLocaleLanguage();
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
        // Each block below tests its own request and result codes; an early return inside one ends
        // the whole method, and no two blocks share a code pair.
        super.onActivityResult(requestCode, resultCode, data);
        // Dialogs left from the launching click are closed before results are applied.
        dismissProgressDialog();
        Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  data : " + data);
        Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  resultCode : " + resultCode);
        Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  requestCode : " + requestCode);
        if (getWindow().peekDecorView() != null) {
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  getWindow().peekDecorView() != null ");
            closeInput(getWindow().peekDecorView());
        }

        // 1123 returns from EditPhoneNewActivity. The host becomes the first stored number whose
        // contact state is true; each pass clears the header number and myContact, so with no such
        // number both end empty and myContact null.
        if (requestCode == 1123) {// 更换主持人使用
            refreshMyPhoneList();
            if (contactInfos != null) {
                Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResulttemp:" + contactNumberText.getText().toString());
                for (Contacts contact : contactInfos) {
                    contactNumberText.setText("");
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  1123 contact.getContactNum():" + contact.getContactNum());
                    appContext.myContact = null;
                    if (contact.getContactState()) {
                        appContext.myContact = contact;
                        Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.Spiner.initialize  ContactName()=" + contact.getContactName());
                        Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.Spiner.initialize  ContactNum()=" + contact.getContactNum());
                        contactNameText.setText(contact.getContactName());
                        contactNumberText.setText(contact.getContactNum());
                        break;
                    }
                }
            }
        }

        // This branch expects GroupContactActivity to report through RESULT_CANCELED with
        // select_change_count; zero or less means nothing changed. New group ids are read from
        // addGroup's keys.
        if (requestCode == 100 && resultCode == RESULT_CANCELED) {//集团联系人
            //选中和取消选中的
            int selectcount = data.getIntExtra("select_change_count", 0);
            Logger.log(Log.DEBUG,"do====ContacterForCallActivityCopy.onActivityReuslt GroupContact selected item change count :" + selectcount);
            if (selectcount <= 0) {
                return;
            }
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  集团联系人 addGroup : " + addGroup.toString());
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  集团联系人 chState_second : " + chState_second.toString());
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  集团联系人 chState : " + chState.toString());
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  集团联系人 addGroupTemp : " + addGroupTemp.toString());

            Boolean isExitst = false;
            // 记录当前选中联系人
            if (selectedJids != null) {
                selectedJids.clear();
            }
            // Only keys absent from addGroupTemp in both qualified and bare form count as new;
            // each then joins addGroupTemp and chState.
            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                String jid = entry.getKey();
                if (!addGroupTemp.contains(StringUtil.addDefaultDomain(jid))
                        && !addGroupTemp.contains(StringUtil.getUserPart(jid))) {
                    addGroupTemp.add(StringUtil.addDefaultDomain(jid));
                    if (!chState.contains(StringUtil.addDefaultDomain(jid))) {
                        chState.add(StringUtil.addDefaultDomain(jid));
                    }
                    String groupContactName = entry.getValue();
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  集团联系人 groupContactName : "
                            + groupContactName + ",  jid : " + jid);
                    // The scan stops at the first selected row with the same qualified name; the
                    // user's own id also counts as present.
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
                    // During a call every new group id's user part also goes into selectedJids,
                    // sent with type 3 below.
                    if (meetingStarted) {
                        selectedJids.add(StringUtil.getUserPart(jid));
                    }
                }
            }
            refreshChooseList();
            if (meetingStarted) {
                conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter, null,
                        selectedJids, null, null, 3);
            }
        }

        //添加civet联系人(前)
        if (resultCode == 200 && requestCode == 200) {
            // Request 200 with result 200 returns chosen type 0 ids in members; ids already in
            // chState_second are skipped.
            if (data == null) {
                return;
            }
            ArrayList<String> result = data.getStringArrayListExtra("members");// 接受返回值
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult  selrano_contact   result: " + result.toString());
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
                    // During a call selectedJids gets every returned id, including ones skipped
                    // above as already chosen.
                    if (meetingStarted) {
                        selectedJids.add(result.get(i));
                    }
                }
                // Counting the context as first argument, type 0 ids go in the third slot; the
                // group, manual and phone-book requests use the fourth, the fifth, and the fourth
                // plus sixth.
                if (meetingStarted) {
                    conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter,
                            selectedJids, null, null, null, 0);
                }
            }
        }

        //打开通讯录
        if (requestCode == 1 && resultCode == RESULT_OK) {
            // Request 1 is the system contact picker. When another person fits, every number of
            // the picked contact is offered in a dialog whose confirm runs confirmListener and
            // whose cancel runs dialogClickListener.
            if (isCanAddUser()) {
                Uri contactData = data.getData();
                if (contactData != null) {
                    ArrayList<String> temp = getContentPickAllPhone(contactData);
                    String phoneUser = getContentPickName(contactData);
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.PICK_CONTACT  temp: " + temp.toString());
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.PICK_CONTACT  phoneUser: " + phoneUser);
                    phoneNumberAdapter = new PhoneContactView(context, temp, phoneUser);
                    if (newAlertDialogUtil == null) {
                        newAlertDialogUtil = new DialogHelper(this);
                    }
                    newAlertDialogUtil.showConfirmDialog(
                            context.getResources().getString(R.string.choose_phone_num), phoneNumberAdapter,
                            confirmListener, dialogClickListener);
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.PICK_CONTACT  1111111   phoneUser: " + phoneUser);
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

                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult   delete participant addGroup = " + addGroup.toString());
                    Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.onActivityResult   delete participant addGroupTemp = " + addGroupTemp.toString());

                    if (addGroup.containsKey(StringUtil.addDefaultDomain(deleteList.get(i)))) {
                        addGroup.remove(StringUtil.addDefaultDomain(deleteList.get(i)));
                    }
                    if (addGroupTemp.contains(StringUtil.addDefaultDomain(deleteList.get(i)))) {
                        addGroupTemp.remove(StringUtil.addDefaultDomain(deleteList.get(i)));
                    }
                    // Rows are matched by name equal to the id's user part and collected in
                    // delList, then removed after the loop, since removing inside the for-each
                    // would throw ConcurrentModificationException.
                    for (ConferenceParticipant contact : selectedContacts) {
                        if (contact.getParticipantName().equals(StringUtil.getUserPart(deleteList.get(i)))) {
                            delList.add(contact);
                        }
                    }
                }
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onActivityResult   delete 000 selectContactInfos=" + selectedContacts.toString());
                selectedContacts.removeAll(delList);
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onActivityResult   delete 111 selectContactInfos=" + selectedContacts.toString());
                refreshChooseList();
            }
        }

        // 呼叫手动输入号码的界面
        if (resultCode == RESULT_CANCELED && requestCode == 2) {
            // This branch expects ManualDialActivity to return a typed number through
            // RESULT_CANCELED in input_number; it is kept in hostNumber2 even when refused below.
            if (data == null) {
                return;
            }
            hostNumber2 = data.getStringExtra("input_number");
            Logger.log(Log.DEBUG,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  data: " + hostNumber2);
            Logger.log(Log.DEBUG,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  isCalling: " + meetingStarted);
            Logger.log(Log.DEBUG,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  myAll: " + contactInfos);
            // The host number comes from the header during a call and from myContact before one.
            String myNumber = null;
            if (meetingStarted) {
                myNumber = contactNumberText.getText().toString();
            } else if (getAppContext().myContact != null) {
                myNumber = getAppContext().myContact.getContactNum();
            }
            String mHostNumber = hostNumber;
            Logger.log(Log.DEBUG,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  mHostNumber: " + mHostNumber);
            if (!TextUtils.isEmpty(hostNumber2)) {
                if (hostNumber2.equals(myNumber)) {
                    ToastUtil.show("手动输入的号码不能与主持人号码相同！");
                    return;
                }
                if (isCanAddUser()) {
                    String addPhone = hostNumber2;
                    Logger.log(Log.DEBUG,"do====ContacterForCallActivity.onActivityResult  REQUEST_CODE_MANUAL_DIAL  addPhone: "
                            + addPhone);
                    // 判断重复性
                    if (!addphone.contains(addPhone) && !chState.contains(StringUtil.addDefaultDomain(addPhone))) {
                        // A number is new when it is neither in addphone nor, qualified, in
                        // chState, and no selected phone-book contact already holds it; for
                        // example a contact stored with 13800138000 blocks typing 13800138000.
                        Iterator<String> iterator1 = chState.iterator();
                        String iJid;
                        while (iterator1.hasNext()) {
                            iJid = iterator1.next();
                            if (appContext.mobileContact.containsKey(StringUtil.getUserPart(iJid))) {
                                List<String> s = appContext.mobileContact.get(StringUtil.getUserPart(iJid));
                                if (s != null && s.contains(addPhone)) {
                                    ToastUtil.show(context.getResources().getString(R.string.telephone_exist));
                                    return;
                                }
                            }
                        }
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
                        return;
                    }

                    // 缓存已选联系人
                    if (meetingStarted) {
                        // During a call only the typed number is sent, with type 1, in the fifth
                        // slot of addMember.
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
            // Result code 1 on request 2 carries a phone-book contact chosen inside
            // ManualDialActivity; spaces and dashes are stripped, so 138 0013-8000 becomes
            // 13800138000.
            Bundle bundle = data.getExtras();
            if (bundle != null) {
                ArrayList<String> list = new ArrayList<>();
                list.add(bundle.getString("data1").replaceAll(" ", "")
                        .replaceAll("\\-", ""));
                String keyName = bundle.getString("display_name");
                // The contact is refused when its qualified name is in chState, its name is a
                // mobileContact key or its number is a manual entry.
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
                contactAdapter2.notifyDataSetChanged();

                // 缓存已选联系人
                if (meetingStarted) {
                    // During a call the number is sent with type 2 together with the
                    // name-to-numbers map, and contactNameMap records number to name.
                    if (selectedJids != null) {
                        selectedJids.clear();
                    }
                    selectedJids.add(temp.getParticipantPhone());
                    contactNameMap.put(list.get(0), bundle.getString("display_name"));

                    Map<String, ArrayList<String>> participantPhone = new HashMap<>();
                    participantPhone.put(bundle.getString("display_name"), list);
                    conferencePresenter.addMember((AppContext) AppContext.getAppContext(), currentFilter,
                            null, selectedJids, null, participantPhone, 2);
                }
            }
        }
    }

    public RelativeLayout readyCallLayout;

    /**
     * Sets up the screen in a fixed order: the agent with callBack, cleared selection, the three
     * call-button views, parserIntent, the participant limit, contactList3, initializeView,
     * initialize and the service binding. parserIntent can schedule or start agent calls, so the
     * agent comes first.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_layout_copy);

        // 在这里初始化 conferencePresenter
        conferencePresenter = new PhoneMeetingAgent((AppContext) AppContext.getAppContext(), callBack);

        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onCreate-----------enter");

        meetingStarted = false;
        currentFilter = "";
        // Static selection from a previous instance is cleared so only what parserIntent seeds
        // starts selected.
        ContacterForCallActivityCopy.chState.clear();
        ContacterForCallActivityCopy.chState_second.clear();
        ContacterForCallActivityCopy.addphone.clear();
        ContacterForCallActivityCopy.addGroup.clear();
        addGroupTemp.clear();
        getAppContext().mobileContact.clear();

        selectedJids.clear();
        contactNameMap.clear();

        // These views are found before parserIntent, which restyles them for the repeat and
        // in-call modes. The four fields name one layout, as do startCallButton and submitButton,
        // and hint_view and hintView.
        statusLayout = readyCallLayout = callLayout = tipLayout = findViewById(R.id.ready_call_layout);
        startCallButton = submitButton = findViewById(R.id.submit_bottom_layout);
        hint_view = hintView = findViewById(R.id.line_above_submit_button);
        // Tapping the ready-call layout hides bottomBar.
        readyCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClickStart(v);
                try {
                    ContacterForCallActivityCopy.getBottomBar(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                } finally {
                    ClickTracker.onClickEnd();
                }
            }
        });

        myJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(appContext).getUsername(), SelranoUtil.getLoginConfig(appContext).getDomain());
        parserIntent();

        initTopBar(context.getResources().getString(R.string.con_call_contact));

        // 根据不同登录类型设置不同的最大参与者
        int sheBeiLeiXing = SelranoUtil.getLoginConfig(context).getLoginType();
        // Login types 1 and 2 allow 15 people including the host; every other type allows 5.
        if (sheBeiLeiXing == 2 || sheBeiLeiXing == 1) {
            maxParticipants = 15;
        } else {
            maxParticipants = 5;
        }

        PhoneConferenceManager mgr = PhoneConferenceManager.getInstance(appContext);
        // Phone participants are normalised in the store before being read back as contactList3.
        mgr.normalizeParticipantPhones();
        contactList3 = (ArrayList<ConferenceParticipant>) mgr.findPhoneParticipants();

        // initializeView must come before initialize, which uses contactList, contactNameText,
        // addParticipantButton and contactList2 found there.
        initializeView();
        initialize();
        connectService();

        // Toast提示
        if (leaveJobsCount > 0 && maxRetry > 0) {
            // Both counts above zero give one combined message; either alone gives its own
            // message.
            ToastUtil.show(
                    String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount) + ","
                            + String.format(getResources().getString(R.string.show_delete_nophones_number), maxRetry));
        } else if (leaveJobsCount > 0 && maxRetry <= 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount));
        } else if (maxRetry > 0 && leaveJobsCount <= 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_nophones_number), maxRetry));
        }
    }

    /**
     * Releases the agent, closes and drops the dialog helpers, clears uiHandler and unbinds the
     * service before the framework teardown.
     */
    @Override
    public void onDestroy() {
        conferencePresenter.release();

        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        if (newAlertDialogUtil1 != null) {
            newAlertDialogUtil1 = null;
        }

        // Removing pending posts, idleTask's and the repeat call's, stops them from running
        // against a destroyed activity.
        uiHandler.removeCallbacksAndMessages(null);

        unbindXmppService();
        super.onDestroy();
    }

    /**
     * Updates response and fromDialRecord from a new launch of this running instance. getIntent
     * still returns the first intent because setIntent is not called, and no view or list is
     * rebuilt.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onNewIntent  enter intent : " + intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null && bundle.getString("response") != null) {
                response = bundle.getString("response");
            } else {
                response = "createphonemetting";
            }
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onNewIntent-----response------" + response);

            if (bundle != null) {
                fromDialRecord = bundle.getBoolean("dialrecord", false);
            }
            Logger.log(Log.DEBUG,
                    "ContacterForCallActivityCopy.onNewIntent-----fromDialRecord------" + fromDialRecord);
        }
    }

    /**
     * Request 50 comes from the permission check in selectListenser; a grant opens the contact
     * picker with request code 1.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivityForResult(intent,
                            1);
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.error_pick_contacts));
                }

            } else if (Build.VERSION.SDK_INT >= 23) {
                showPermissionDialog(context.getResources().getString(R.string.contacts_permission));
            }
        }

    }

    /**
     * Collapses the dial panel and reloads the host's numbers every time the screen returns, so
     * numbers edited elsewhere appear.
     */
    @Override
    public void onResume() {
        super.onResume();

        if (dialPanel.getVisibility() == View.VISIBLE) {
            dialPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.icon_list_down_coffee);
        }
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onResume  before refreshMyPhoneList !");
        refreshMyPhoneList();
    }

    /**
     * Stores the host status at once, so readers such as repeatCallListener and onMeetingClosed
     * see it immediately, then posts the view change to uiHandler's main looper.
     */
    public final void updateHostStatus(String status) {
        Logger.log(Log.DEBUG,
                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.changeHostUIStatus  host status : " + status);
        hostStatus = status;
        // 需要在UI线程做修改
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // connected and unknown states hide icon, photo frame and text; init, nophones and
                // ringing show the text without the icon; the remaining states show all three.
                switch (status) {
                    case "init": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getQueueContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.in_queue));
                        break;
                    }
                    case "noanswer": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getNoResponseContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.no_response));
                        break;
                    }
                    case "nophones": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getNoCalledContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.no_called_number));
                        break;
                    }
                    case "ringing": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getRingingContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.ringing));
                        break;
                    }
                    case "over": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getFinishedContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.round_finished));
                        break;
                    }
                    case "busy": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getBusyContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.user_busy));
                        break;
                    }
                    case "connected": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        break;
                    }
                    case "disconnected": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getKickedOutContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.kicked_out));
                        break;
                    }
                    case "cannotcall": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getTelephoneContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.telephone_outline));
                        break;
                    }
                    case "hangup": {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this)
                                .setText(ContacterForCallActivityCopy.getHangupContext(ContacterForCallActivityCopy.this)
                                .getResources().getString(R.string.host_has_hanged_up));
                        break;
                    }
                    default: {
                        ContacterForCallActivityCopy.getStatusImage(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getPhotoView(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        ContacterForCallActivityCopy.getStatusText(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                        break;
                    }
                }
            }
        });

    }
    public RelativeLayout mobileLayout;
    public TextView countText;
    public RelativeLayout tipLayout;
    public View hint_view;
    public RelativeLayout backLayout;
    public PhoneMeetingAgent.PhoneMeetingListener meetingListener;
    public RelativeLayout contactLayout;
    public RelativeLayout groupLayout;
    public RelativeLayout phoneLayout;
    public HashMap<String, String> groupMembers = new HashMap<>();
    public List<Contacts> contactsList = new ArrayList<>();
    public ArrayList<ConferenceParticipant> participants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> searchResults = new ArrayList<>();
    public String ownerParticipantPhone = null;
    public String ownerParticipantName = null;
    public String mHostNumber = null;
    /**
     * Field-initialised handler, separate from activityHandler; the submit button's thread
     * messages it to run startCall.
     */
    public final WeakActivityHandler meetingHandler = new WeakActivityHandler(this);

    /**
     * Reads the launch intent into the selection: counts, excluded ids, mode, seeded contacts and,
     * by isCreate, the call mode and conference. selectedContacts is then rebuilt from the static
     * collections, and conference rows are merged for the missed-call, new and repeat modes.
     */
    @Override
    public void parserIntent() {
        Intent intent = this.getIntent();
        Bundle bundle = intent.getExtras();
        if(bundle != null) {

            // Missing keys read as 0 and false.
            leaveJobsCount = bundle.getInt("leavejobsnum");

            maxRetry = bundle.getInt("nophonenum");
            fromDialRecord = bundle.getBoolean("dialrecord");

            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.parserIntent-----fromDialRecord------"+this.fromDialRecord);
        }

        if(bundle != null && bundle.getStringArrayList("userlist") != null ){
            this.cantSelectedUserList = bundle.getStringArrayList("userlist");
        } else {
            this.cantSelectedUserList = new ArrayList();
        }

        if(bundle != null && bundle.getString("response") != null ){
            this.response  = bundle.getString("response");
        } else {
            this.response  = "createphonemetting";
        }
//接口说明：1.创建电话会议：	"response":"createphonemetting"  2.添加成员："response":"addmettingmember"
        if("createphonemetting".equals(response)){
            // Create mode clears the host contact so one has to be chosen again.
            getAppContext().myContact = null;
        }else if("addmettingmember".equals(response)){
        }

        // ownerJid is built from the login name and domain.
        this.ownerJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(), SelranoUtil.getLoginConfig(context).getDomain());

        // Seeds from other screens: simglejid, customerphone, chatToPhone and groupChatToPhone put
        // their ids straight into the selection lists without duplicate checks.
        if(this.getIntent()!=null && this.getIntent().getStringExtra("simglejid")!=null){
            simgleJid = this.getIntent().getStringExtra("simglejid");
            if(simgleJid != null) {
                chState.add(simgleJid);
                chState_second.add(simgleJid);
            }
        }
        if(this.getIntent()!=null && this.getIntent().getStringExtra("customerphone")!=null){
            customerPhone = this.getIntent().getStringExtra("customerphone");
            if(customerPhone != null) {
                addphone.add(customerPhone);
                chState.add(StringUtil.addDefaultDomain(customerPhone));
            }
        }

        if(bundle != null && bundle.getString("chatToPhone") != null ){
            String chatToPhoneStr  = bundle.getString("chatToPhone");
            chState.add(chatToPhoneStr);
            chState_second.add(chatToPhoneStr);
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.parserIntent  chat to phone jid---->" + chatToPhoneStr);
        }

        if(bundle != null && bundle.getStringArrayList("groupChatToPhone") != null ){
            ArrayList<String> groupChatToPhoneStr  = bundle.getStringArrayList("groupChatToPhone");
            for(String s:groupChatToPhoneStr)
            Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.parserIntent  groupchat--jid-->"+s);
            chState.addAll(groupChatToPhoneStr);
            chState_second.addAll(groupChatToPhoneStr);
        }

        //这个判断用在从拨号界面进入电话会议 判断为中途退回 然后点加号重新加人跳转过来的
        if (intent.getIntExtra("isCreate", 0) == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_PART){

            // Repeat-part mode resumes a call left midway. The host comes from ownerName and
            // ownerPhone, and this is the only place in parserIntent that sets hostNumber.
            hostAccount = intent.getStringExtra("ownerName");
            hostNumber = mHostNumber = intent.getStringExtra("ownerPhone");
            Contacts myContact = new Contacts();
            myContact.setContactName(hostAccount);
            myContact.setContactNum(mHostNumber);
            appContext.myContact = myContact;
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART && hostJid = " + hostJid +
                    ",  mHostNumber : " + mHostNumber);

            // invited_users replaces invitedUsers and joins both selection lists.
            if(intent.getStringArrayListExtra("invited_users") != null){
                invitedUsers = intent.getStringArrayListExtra("invited_users");
                chState_second.addAll(invitedUsers);
                chState.addAll(invitedUsers);
            }else{
                invitedUsers = new ArrayList<String>();
            }

            if(intent.getExtras().getSerializable("invited_group_users") != null){
                contactItems =  (List<ConferenceParticipant>)intent.getExtras().getSerializable("invited_group_users");
                Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART" +
                        "  members_group_tmp = " + contactItems);
                for(ConferenceParticipant nu:contactItems){

                    addGroup.put(StringUtil.addDefaultDomain(nu.getParticipantName()), nu.getParticipantPhone());
                    addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                    chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));

                }
            }

            if((ArrayList)intent.getExtras()
                    .getParcelableArrayList("listMobile") != null){

                // listMobile holds one element that is itself a list of name-to-numbers maps; each
                // map is copied into mobileContact.
                for(Map<String, ArrayList<String>> map :(List<Map<String, ArrayList<String>>>) (List) intent.getExtras()
                        .getParcelableArrayList("listMobile").get(0)) {
                    for(String key:map.keySet()) {
                        appContext.mobileContact.put(key, map.get(key));

                    }
                }
            }

            if(intent.getStringArrayListExtra("phones") != null){
                members_phone = intent.getStringArrayListExtra("phones");
                addphone.addAll(members_phone);
                chState.addAll(members_phone);
            }else{
                members_phone = new ArrayList<String>();
            }

            // The screen shows a running call before the meeting exists.
            meetingStarted = true;
            hint_view.setVisibility(View.VISIBLE);
            startCallButton.setText(getResources()
                    .getString(R.string.end_phone));
            startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
            startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
            tipLayout.setVisibility(View.VISIBLE);
            // Posted to uiHandler, whose pending posts onDestroy removes.
            Handler handler = uiHandler;
            // With a network, createPhoneMeeting runs three seconds later on uiHandler with the
            // host number; without one the screen closes.
            if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                // recreate the meeting with the current members after a short delay
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  members_tmp = " + ContacterForCallActivityCopy.getMembersTmp(ContacterForCallActivityCopy.this));
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  addGroup = " + addGroup);
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent  isCreate ==REPEAT_CALL_PART  members_phone = " + members_phone);
                        ContacterForCallActivityCopy.getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeeting(((AppContext) AppContext.getAppContext()),
                                ContacterForCallActivityCopy.getMeetingOwnerJid(ContacterForCallActivityCopy.this),
                                ContacterForCallActivityCopy.getMembersTmp(ContacterForCallActivityCopy.this), addGroup, members_phone, true,
                                ContacterForCallActivityCopy.getHostNumber(ContacterForCallActivityCopy.this), null, null);

                    }
                }, 3000);
            }else{
                ToastUtil.show(getResources().getString(R.string.io_exception));
                finish();
            }
        }

        // selectedContacts is rebuilt from the collections: type 0 ids, groups as type 3, manual
        // numbers as type 1 and phone-book names as type 2, all with status default.
        if (selectedContacts != null) {
            selectedContacts.clear();
        }
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  chState_second.size() :" + chState_second.size());
        if (chState_second != null && chState_second.size() > 0) {
            for (String selectJid : chState_second) {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  selectJid :" + selectJid);
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setParticipantName(StringUtil.getUserPart(selectJid));
                participant.setParticipantPhone("");
                participant.setStatus("default");
                participant.setPartnerType(0);
                participant.setSeq(1);
                selectedContacts.add(participant);
            }
        }

        //邀请群选手机
        if (addGroup != null && addGroup.size() > 0) {
            for (Map.Entry<String, String> entry : addGroup.entrySet()) {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  group   entry.getKey() :" + entry.getKey());
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  group   entry.getValue() :" + entry.getValue());
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setParticipantName(StringUtil.getUserPart(entry.getKey()));
                participant.setParticipantPhone(entry.getValue());
                participant.setStatus("default");
                participant.setPartnerType(3);
                participant.setSeq(1);

                selectedContacts.add(participant);

            }
        }

        if (addphone != null && addphone.size() > 0) {
            for (String selectJid : addphone) {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  selectJid :" + selectJid);
                ConferenceParticipant participant = new ConferenceParticipant();
                participant.setParticipantName(StringUtil.getUserPart(selectJid));
                participant.setStatus("default");
                participant.setPartnerType(1);
                participant.setSeq(1);

                selectedContacts.add(participant);

            }
        }


        if (appContext.mobileContact != null && appContext.mobileContact.size() > 0) {

            Set<String> keySet = appContext.mobileContact.keySet();
            Iterator<String> it = keySet.iterator();

            while (it.hasNext()) {

                String key = it.next();
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent   key-->" + key);

                ConferenceParticipant participant = new ConferenceParticipant();

                participant.setParticipantName(key);
                participant.setStatus("default");
                participant.setPartnerType(2);
                participant.setSeq(1);

                selectedContacts.add(participant);
            }

        }

        hostAccount = getResources().getString(R.string.me);
        hostJid = myJid;
        if (bundle != null) {
            // isCreate selects the call mode; a missing key reads as 0.
            callMode = bundle.getInt("isCreate");

            // Repeat-all restarts the whole conference three seconds later through repeatMeeting;
            // onRepeatMeetingResult handles the outcome.
            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_ALL){
                meetingStarted = true;
                hint_view.setVisibility(View.VISIBLE);
                startCallButton.setText(getResources()
                        .getString(R.string.end_phone));
                startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                phoneConference = (PhoneConference) bundle.getSerializable("phoneconference");
                tipLayout.setVisibility(View.VISIBLE);
                Handler handler = new Handler();
                if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                    // repeat the whole meeting after a short delay
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            ContacterForCallActivityCopy.getPhoneMeetingAgent(ContacterForCallActivityCopy.this)
                                    .repeatMeeting(AppContext.getAppContext(),
                                    ContacterForCallActivityCopy.getPhoneConference(ContacterForCallActivityCopy.this));

                        }
                    }, 3000);
                }else{
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                }
            }
            else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                // In-call entry asks for the current statuses at once; onParticipantStatus then
                // fills the grid.
                meetingStarted = true;
                hint_view.setVisibility(View.VISIBLE);
                startCallButton.setText(getResources()
                        .getString(R.string.end_phone));
                startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                phoneConference = (PhoneConference) bundle.getSerializable("phoneconference");
                showProgressDialog(context.getResources().getString(R.string.select_state));

                if(SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                    conferencePresenter.getParticipantStatus(AppContext.getAppContext(), phoneConference);
                }else{
                    ToastUtil.show(getResources().getString(R.string.io_exception));
                    finish();
                }
            }
            else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                // Missed-call and new modes start idle with a head count of 2 on the button until
                // initRecyclerViewDatas sets the real count.
                meetingStarted = false;
                hint_view.setVisibility(View.GONE);
                startCallButton.setText(getResources().getString(R.string.start_call)
                        + "(2)");
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
                startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
                phoneConference = (PhoneConference) bundle
                        .getSerializable("phoneconference");

            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                meetingStarted = false;
                hint_view.setVisibility(View.GONE);
                startCallButton.setText(getResources().getString(R.string.start_call)
                        + "(2)");
                startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
                startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
                phoneConference = (PhoneConference) bundle
                        .getSerializable("phoneconference");

            }

            if (phoneConference != null) {
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent.phoneConference:" + phoneConference.toString());
                List<ConferenceParticipant> members = phoneConference.getParticipants();
                Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent.phoneConference  isCreate : " + callMode);
                // Missed-call mode rebuilds the selection from the conference's owner row only: it
                // clears selectedContacts, addphone, addGroupTemp and chState, turns the owner
                // into a type 0 row with status default, and finally sets phoneConference to null.
                if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL) {
                    hostAccount = getResources().getString(R.string.me);
                    selectedContacts.clear();
                    addphone.clear();
                    addGroupTemp.clear();
                    chState.clear();
                    for (ConferenceParticipant nu : members) {
                        if (nu.getIsOwner() == 1) {
                            nu.setPartnerType(0);
                            nu.setSeq(1);
                            nu.setIsOwner(0);
                            nu.setRemark("");
                            nu.setStatus("default");
                            ownerParticipantName = nu.getParticipantName();
                            ownerParticipantPhone = nu.getParticipantPhone();
                            if (nu.getPartnerType() == 0) {
                                chState_second.add(StringUtil
                                        .addDefaultDomain(nu
                                                .getParticipantName()));
                            } else if (nu.getPartnerType() == 3) {
                                addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                String name = ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(nu
                                        .getParticipantName()));
                                nu.setParticipantPhone(name);
                            } else if (nu.getPartnerType() == 1) {
                                addphone.add(nu.getParticipantName());
                            }
                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));

                            selectedContacts.add(nu);
                        }
                    }
                    phoneConference = null;
                } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                    // New mode copies each non-owner member into selectedContacts with status
                    // default and into the collection of its partner type; the owner row only
                    // supplies the host number and host status.
                    if (phoneConference != null && members != null) {
                        for (ConferenceParticipant nu : members) {
                            if (nu.getIsOwner() == 1) {
                                if (TextUtils.isEmpty(phoneConference.getOwnerName())) {
                                    phoneConference.setOwnerName(nu
                                            .getParticipantName());
                                } else {
                                    phoneConference.setOwnerName(phoneConference.getOwnerName());
                                }
                                if (TextUtils.isEmpty(phoneConference.getOwnerPhone())) {
                                    mHostNumber = nu
                                            .getParticipantPhone();
                                    phoneConference.setOwnerPhone(nu
                                            .getParticipantPhone());
                                } else {
                                    mHostNumber = phoneConference.getOwnerPhone();
                                }
                            }
                            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  isCreate != 3 and  mHostNumber : " + mHostNumber);
                            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                                if (nu.getIsOwner() == 1) {
                                    updateHostStatus("default");
                                } else {
                                    nu.setStatus("default");
                                    selectedContacts.add(nu);
                                    nu.setSeq(1);

                                    if (nu.getPartnerType() == 0) { //企业员工

                                        chState_second.add(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()));
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 3) { //通讯录分组

                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        addGroup.put(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()), nu
                                                .getParticipantPhone());
                                        addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 1) {   //外网

                                        // A type 1 member without a name is stored under its phone
                                        // number.
                                        if (TextUtils.isEmpty(nu.getParticipantName())) {
                                            addphone.add(nu.getParticipantPhone());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantPhone()));
                                        } else {
                                            addphone.add(nu.getParticipantName());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        }

                                    } else if (nu.getPartnerType() == 2) {   //手机

                                        ArrayList<String> phoneNumber = new ArrayList<String>();
                                        phoneNumber.add(nu.getParticipantPhone());
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        appContext.mobileContact.put(nu.getParticipantName(), phoneNumber);
                                    }

                                }
                            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                                hostAccount = getResources().getString(R.string.me);
                            }
                        }
                        // Host id, name and number come from the conference. An empty name falls
                        // back to the host id, an empty id to myJid, and myContact is rebuilt from
                        // them.
                        hostJid = phoneConference.getOwnerJid();
                        hostAccount = phoneConference.getOwnerName();
                        if (TextUtils.isEmpty(hostAccount)) {
                            hostAccount = hostJid;

                        }
                        mHostNumber = phoneConference.getOwnerPhone();

                        Contacts myContact = new Contacts();
                        myContact.setContactName(hostAccount);
                        myContact.setContactNum(mHostNumber);
                        appContext.myContact = myContact;

                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference!=null && hostJid = " + hostJid +
                                ",  mHostNumber : " + mHostNumber);
                        if (TextUtils.isEmpty(hostJid)) {
                            hostJid = myJid;

                        }

                    } else {
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference==null or members ==null ");

                    }

                } else {
                    // Other modes mirror the new-mode copy with status init; in-call entry adds no
                    // rows here, since onParticipantStatus supplies them.
                    if (phoneConference != null && members != null) {


                        for (ConferenceParticipant nu : members) {
                            if (nu.getIsOwner() == 1) {
                                if (TextUtils.isEmpty(phoneConference.getOwnerName())) {
                                    phoneConference.setOwnerName(nu
                                            .getParticipantName());
                                } else {
                                    phoneConference.setOwnerName(phoneConference.getOwnerName());
                                }
                                if (TextUtils.isEmpty(phoneConference.getOwnerPhone())) {
                                    mHostNumber = nu
                                            .getParticipantPhone();
                                    phoneConference.setOwnerPhone(nu
                                            .getParticipantPhone());
                                } else {
                                    mHostNumber = phoneConference.getOwnerPhone();
                                }
                            }
                            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.parserIntent  isCreate != 3 and  mHostNumber : " + mHostNumber);
                            if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_REPEAT_CALL_ALL ||
                                    callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_NEW) {
                                if (nu.getIsOwner() == 1) {
                                    updateHostStatus("init");
                                } else {
                                    nu.setStatus("init");
                                    selectedContacts.add(nu);
                                    nu.setSeq(1);

                                    if (nu.getPartnerType() == 0) {

                                        chState_second.add(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()));
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 3) {

                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        addGroup.put(StringUtil
                                                .addDefaultDomain(nu
                                                        .getParticipantName()), nu
                                                .getParticipantPhone());
                                        addGroupTemp.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                    } else if (nu.getPartnerType() == 1) {

                                        if (TextUtils.isEmpty(nu.getParticipantName())) {
                                            addphone.add(nu.getParticipantPhone());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantPhone()));
                                        } else {
                                            addphone.add(nu.getParticipantName());
                                            chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        }

                                    } else if (nu.getPartnerType() == 2) {

                                        ArrayList<String> phoneNumber = new ArrayList<String>();
                                        phoneNumber.add(nu.getParticipantPhone());
                                        chState.add(StringUtil.addDefaultDomain(nu.getParticipantName()));
                                        appContext.mobileContact.put(nu.getParticipantName(), phoneNumber);
                                    }

                                }
                            } else if (callMode == PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER) {
                                hostAccount = getResources().getString(R.string.me);
                            }
                        }
                        hostJid = phoneConference.getOwnerJid();
                        hostAccount = phoneConference.getOwnerName();
                        if (TextUtils.isEmpty(hostAccount)) {
                            hostAccount = hostJid;

                        }
                        mHostNumber = phoneConference.getOwnerPhone();

                        Contacts myContact = new Contacts();
                        myContact.setContactName(hostAccount);
                        myContact.setContactNum(mHostNumber);
                        appContext.myContact = myContact;

                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference!=null && hostJid = " + hostJid +
                                ",  mHostNumber : " + mHostNumber);
                        if (TextUtils.isEmpty(hostJid)) {
                            hostJid = myJid;

                        }

                    } else {
                        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent.getPhoneConference==null or members ==null ");

                    }
                }
            } else {
                hostAccount = getResources().getString(R.string.me);
            }

        }


        Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent isCreate != MISSED_CALL and  (111)   hostName:" + hostAccount);
        if (phoneConference != null) {
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent:confName:" + phoneConference.getSubject());
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent:getOwnerName:" + phoneConference.getOwnerName());
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent:getOwnerPhone:" + phoneConference.getOwnerPhone());
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent:getParticipant:" + phoneConference.getParticipants());
            Logger.log(Log.DEBUG, "do====ContacterForCallActivityCopy.parserIntent:getOwnerJID:" + phoneConference.getOwnerJid());
        }
    }
	public String phoneNumber;
	public RelativeLayout hostRow;


	/**
	 * Appends _1, _2 and so on until the name is neither a mobileContact key nor, qualified, in
	 * chState; for example Ann with Ann_1 taken returns Ann_2.
	 */
	public final String generateUniqueContactName(String contactName) {
		boolean contactExists = true;
		int suffix = 1;
		String newContactName = "";

		while (contactExists) {
			String generatedContactName = contactName + "_" + String.valueOf(suffix);

			// 检查生成的联系人名称是否已经存在
			if (getAppContext().mobileContact.containsKey(generatedContactName)||
					chState.contains(StringUtil.addDefaultDomain(generatedContactName))) {
				// 联系人名称重复，继续添加数字后缀
				suffix++;
			} else {
				// 联系人名称不重复，设置新联系人名称并标记为不存在
				newContactName = generatedContactName;
				contactExists = false;
			}
		}
		return newContactName;
	}//生成唯一联系人标签


	/**
	 * Rebuilds the rows without resetting any status.
	 */
	public void refreshRecyclerData(){
		initRecyclerViewDatas(false);
	}//刷新RecyclerView数据

	/**
	 * Rebuilds addedParticipants in place. Selected rows come first, then ADD_PARTICIPANT and,
	 * before a call, DELETE_PARTICIPANT. Before a call a header row with seq 0 and the
	 * contactList3 suggestions follow, and the button shows start_call with the head count. A true
	 * flag also sets every selected row to init.
	 */
	public void initRecyclerViewDatas(boolean flag){
		if(addedParticipants==null){
			addedParticipants=new ArrayList<ConferenceParticipant>();
		}
		// The same list object is cleared and refilled, so the reference handed to
		// GeneralContactAdapterCopy in initialize stays the one being filled.
		addedParticipants.clear();

		if(selectedContacts!=null&&selectedContacts.size()>0){
			Logger.log(Log.WARN, "ContacterForCallActivityCopy.initRecyclerViewDatas  selectContactInfos.size(): " + selectedContacts.size());
			if(flag){
				ArrayList<ConferenceParticipant> selectedContacts2=new ArrayList<ConferenceParticipant>();
				for(ConferenceParticipant m:selectedContacts){
					m.setStatus("init");
					selectedContacts2.add(m);
				}
				addedParticipants.addAll(selectedContacts2);
			}else{
				addedParticipants.addAll(selectedContacts);
			}
			ConferenceParticipant conferenceParticipant=new ConferenceParticipant();
			conferenceParticipant.setSeq(1);
			conferenceParticipant.setParticipantName("ADD_PARTICIPANT");

			addedParticipants.add(conferenceParticipant);
			if(meetingStarted==false){
				ConferenceParticipant conferenceParticipant2=new ConferenceParticipant();
				conferenceParticipant2.setSeq(1);
				conferenceParticipant2.setParticipantName("DELETE_PARTICIPANT");

				addedParticipants.add(conferenceParticipant2);
			}
		}else{
			// With nobody selected only the add marker is added, never the delete marker.
			ConferenceParticipant conferenceParticipant=new ConferenceParticipant();
			conferenceParticipant.setSeq(1);
			conferenceParticipant.setParticipantName("ADD_PARTICIPANT");

			addedParticipants.add(conferenceParticipant);
		}
		Logger.log(Log.WARN, "ContacterForCallActivityCopy.initRecyclerViewDatas  selectContactInfos.size(): " + selectedContacts.size());
		if (meetingStarted) {
			hintView.setVisibility(View.VISIBLE);
			startCallButton.setText(getResources().getString(R.string.end_phone));
			startCallButton.setTextColor(getResources().getColor(R.color.cancel_color));
			startCallButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
		} else {
			hintView.setVisibility(View.GONE);
			if (selectedContacts!=null&&selectedContacts.size()>0){
				// The count adds one for the host: three selected people give start_call(4).
				startCallButton.setText(getResources().getString(R.string.start_call)+"("+(selectedContacts.size()+1)+")");
			}else{
				startCallButton.setText(getResources().getString(R.string.start_call)+"("+(1)+")");
			}
			startCallButton.setTextColor(getResources().getColor(R.color.main_color_three));
			startCallButton.setBackgroundResource(R.drawable.btn_bottom_coffee_normal);
			ConferenceParticipant conferenceParticipant1=new ConferenceParticipant();
			conferenceParticipant1.setParticipantName(context.getResources().getString(R.string.general_call_contact));
			conferenceParticipant1.setSeq(0);

			addedParticipants.add(conferenceParticipant1);
			if (contactList3 != null && contactList3.size() > 0) {
				Logger.log(Log.ERROR, "ContacterForCallActivityCopy.parserIntent  contactInfos: " + contactList3.toString());
				Logger.log(Log.ERROR, "ContacterForCallActivityCopy.parserIntent  contactInfos.size(): " + contactList3.size());
				// Suggestions pass through a HashSet, so entries equal under
				// ConferenceParticipant.equals appear once and their order follows the set.
				Set<ConferenceParticipant> mSet2 = new HashSet<ConferenceParticipant>(contactList3);
				addedParticipants.addAll(mSet2);

			}
		}



	}//刷新RecyclerView数据2



	//保存新联系人 同步至服务器
	public void syncContacter(Contacts contactInfo,final String jid){
		// Appends the new number to the stored list for myJid and, with a network, uploads the
		// whole list on a background thread. Only when the server returns a time other than false
		// are the contacts stamped with it and saved. The jid parameter gives the user part for
		// the upload.
		final List<Contacts> contactInfos2 = ContactDao.getInstance(context).
				getContactsByJid(myJid);
		contactInfos2.add(contactInfo);

		if (SystemUtil.isNetworkConnected(context)) {
			final Thread syncThread = new Thread() {
				@Override
				public void run() {

						FormApi api = new FormApi(ContacterForCallActivityCopy.getApiContext(ContacterForCallActivityCopy.this));
						DefaultResultListener listener = new DefaultResultListener();
						String lastUpdateTime = api.updatePtts(listener, StringUtil.getUserPart(jid), contactInfos2);
						if (!("false").equals(lastUpdateTime) && lastUpdateTime != null) {
							// 更新updateTime
							if (contactInfos2 != null) {
								for (Contacts c : contactInfos2) {
									c.setUpdateTime(lastUpdateTime);
								}
								ContactDao.getInstance(ContacterForCallActivityCopy.getDbContext(ContacterForCallActivityCopy.this)).saveContacts(contactInfos2);

							}

						}
					super.run();
				}
			};
			syncThread.start();
		}
	}





	// 读取联系人
	public final void initialize() {

		// Loads the host's numbers, picks the host contact for the mode, fills the header, builds
		// contactAdapter with its my-phone-book footer, wires the host list and finally builds
		// contactAdapter2 over addedParticipants.
		contactInfos.clear();

		final List<Contacts> myAllTemp = ContactDao.getInstance(context).getContactsByJid(myJid);
		if(myAllTemp!=null&&myAllTemp.size()>0){

			Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize   myAllTemp: " + myAllTemp.toString());
			contactInfos.addAll(myAllTemp);
			Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize   response: " + response);

			if ("createphonemetting".equals(response)) {
				Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize+++++++createphonemetting");
				// In create mode the first stored number with contact state true becomes the host,
				// and addParticipantButton stays enabled.
				addParticipantButton.setEnabled(true);


				for (Contacts m : contactInfos) {
					Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize  state()="+m.getContactState());
					if (!m.getContactState())
					{
						//邀请的人
					}
					else
					{
						appContext.myContact=m;
						Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize  ContactName()="+m.getContactName());
						Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize  ContactNum()="+m.getContactNum());
						contactNameText.setText(m.getContactName());
						contactNumberText.setText(m.getContactNum());
						break;
					}
				}
				if (TextUtils.isEmpty(contactNumberText.getText()) &&contactInfos!=null && contactInfos.size() > 0) {
					Contacts myCont = contactInfos.get(0);
				}
			}


			 else if ("addmettingmember".equals(response)) // 邀請其他成員
			{
				Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize+++++++addmettingmember");
				// In add mode the button is disabled and myContact, set by parserIntent, is shown
				// in the header.
				addParticipantButton.setEnabled(false);

				if (getAppContext().myContact!=null)
				{
						Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember  ContactName()=" + getAppContext().myContact.getContactName());
						Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember  ContactNum()=" + getAppContext().myContact.getContactNum());
						contactNameText.setText(getAppContext().myContact.getContactName());
						contactNumberText.setText(getAppContext().myContact.getContactNum());
				}
			}
			// The owner id of the first stored number joins both selection lists in either mode.
			if (!chState_second.contains(myAllTemp.get(0).getJid())) {
				chState_second.add(myAllTemp.get(0).getJid());
			}
			if (!chState.contains(myAllTemp.get(0).getJid())) {
				chState.add(myAllTemp.get(0).getJid());

			}
			Contacts temp = new Contacts();
			temp.setContactName(context.getResources().getString(R.string.add_manual));
			temp.setContactNum("-1");
			contactInfos.add(temp);
		}else{
			Logger.log(Log.ERROR, "ContacterForCallActivityCopy.initialize   myAllTemp: " + myAllTemp);
			Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize   response: " + response);
			if ("createphonemetting".equals(response)) {
				contactNameText.setText(context.getResources().getString(R.string.add_manual));
				contactNumberText.setText("");
				addParticipantButton.setEnabled(true);
			}else if("addmettingmember".equals(response)){
				addParticipantButton.setEnabled(false);
				if (getAppContext().myContact!=null)
				{
					Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember11  ContactName()=" + getAppContext().myContact.getContactName());
					Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.Spiner.initialize.addmettingmember11  ContactNum()=" + getAppContext().myContact.getContactNum());
					contactNameText.setText(getAppContext().myContact.getContactName());
					contactNumberText.setText(getAppContext().myContact.getContactNum());
				}
			}
		}
		Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initialize  mHostNumber :"+hostNumber);
		if(!TextUtils.isEmpty(hostNumber)){  //拨号界面跳转过来的
			// A host number from the repeat-part intent overrides the stored choice and becomes a
			// manual host contact under myJid.
			avatarView.setVisibility(View.GONE);
			Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.Spiner.initialize.fromrecord  mHostNumber="+hostNumber);

			contactNameText.setText("");
			contactNumberText.setText(hostNumber);

			Contacts m = new Contacts();
			m.setContactNum(hostNumber);
			m.setJid(myJid);
			m.setContactName(context.getResources().getString(R.string.add_manual));
			appContext.myContact=m;
		}
		contactAdapter = new ContacterAdapter(contactInfos, this);
		contactList.setAdapter(contactAdapter);

		LinearLayout layout =new LinearLayout(context);
		AbsListView.LayoutParams params =new AbsListView.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(getResources().getColor(R.color.assist_input_box_color));
		layout.setPadding(0,1,0,1);
		LayoutInflater inflater3 = LayoutInflater.from(context);
		View myPhoneBook = inflater3.inflate(R.layout.spinner_phone_item, null);
		ImageView image=(ImageView)myPhoneBook.findViewById(R.id.add_contact_way);

		image.setImageResource(R.drawable.edit_my_phone);
		TextView myAddWay = (TextView) myPhoneBook.findViewById(R.id.selected_item);
		myAddWay.setText(context.getResources().getString(R.string.my_phone_book));
		myPhoneBook.setLayoutParams(params);
		myPhoneBook.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
                try {
					Intent intent = new Intent();
					intent.setClass(ContacterForCallActivityCopy.this,
							EditPhoneNewActivity.class);
					startActivityForResult(intent,
							1123);
				} finally {
                    ClickTracer.end();
                }
			}
		});
		myPhoneBook.setBackgroundColor(getResources().getColor(R.color.main_bg_color));
		layout.addView(myPhoneBook);
		// The footer opens EditPhoneNewActivity with request 1123, whose result selects the host
		// number again.
		contactList.addFooterView(layout);
		// 监听发起人头像
		avatarView.setOnClickListener(showListenser);

		// 监听联系人列表
		contactList.setOnItemClickListener(itemClickListener);
		// Touching the invite row collapses the dial panel; returning false lets the row handle
		// the touch as well.
		inviteRow.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(getPhotoFrame(ContacterForCallActivityCopy.this).getVisibility() == View.VISIBLE){
					getPhotoFrame(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
					getListPanel(ContacterForCallActivityCopy.this).setVisibility(View.VISIBLE);
					getArrowIcon(ContacterForCallActivityCopy.this).setImageResource(R.drawable.icon_list_down_coffee);
				}
				return false;
			}
		});

		// Rows are built before the adapter, which receives addedParticipants at construction.
		refreshRecyclerData();
		contactAdapter2=new GeneralContactAdapterCopy(context,addedParticipants);
		contactAdapter2.setItemClickListener(clickCallback);
		contactAdapter2.setTouchListener(participantActionListener);
		contactList2.setAdapter(contactAdapter2);
	}

	/**
	 * Shows a progress message through newAlertDialogUtil; when that helper has not been created
	 * nothing is shown.
	 */
	public final void showProgressDialog(final String message) {
		if(newAlertDialogUtil!=null)
		newAlertDialogUtil.showProgressDialogWithKey("", message, null, false);
	}

	public ArrayList<String> meetingsList = new ArrayList<String>();
	/**
	 * Number-to-name map for a pending phone-book addition, filled by chooseNumberListener and
	 * read by onAddMemberResult.
	 */
	public HashMap<String, String> phoneNameMap = new HashMap<String, String>();
	public List<ConferenceParticipant> selectedParticipants = new ArrayList<>();
	public ContacterAdapter contacterAdapter;
	public RelativeLayout selectPhoneLayout;
	public ImageView addContacterWayImage, phoneBookImage;
	public ListView imageListView;
	public RecyclerView contactRecyclerView;
	public GeneralContactAdapterCopy generalContactAdapter;
	public int selectedIndex;
	public TextView selectedItemText, timeTagText, signText;
	public Button submitButton;
	public int meetingLimit;
	public FrameLayout foldersShowFrame;
	public RelativeLayout relativeLayout;
	public Chronometer chronometer;
	/**
	 * Read from the UI_ConCall preference; false stops the add-phone button with a warning.
	 */
	public boolean uiConCall;
	public ArrayList<ConferenceParticipant> checkedParticipantList = new ArrayList<>();
	public ArrayList<ConferenceParticipant> pendingParticipantList = new ArrayList<>();
	public boolean updated = false;
	public String calledNumber = null;
	public String calledName = null;
	public String hostNickname = null;
	public String accessNumber = null;

	/*
	 * 初始化界面相关
	 */
	public final void initializeView() {
		// Finds and wires the views. Chained assignments make several fields name one view:
		// callTimer and chronometer, contactList2 and contactRecyclerView, bottomBar, listPanel
		// and selectPhoneLayout, and avatarView, arrowView and addContacterWayImage.
		callStatusView = timeTagText = (TextView) findViewById(R.id.tv_time_tag);
		signText = (TextView) findViewById(R.id.tv_sign);
		callTimer = chronometer = (Chronometer) findViewById(R.id.chronometer);
		timeTagText.setVisibility(View.GONE);
		signText.setVisibility(View.GONE);
		chronometer.setVisibility(View.GONE);
		// A stand-alone EditText for typed numbers that accepts only digits, +, comma and #.
		numberEdit = new EditText(context);
		numberEdit.setTextColor(getResources().getColor(R.color.selrano_main_color_one));
		numberEdit.setKeyListener(new NumberKeyListener() {
			@Override
			protected char[] getAcceptedChars() {
				char[] arrayOfChar = new char[13];
				arrayOfChar[0] = '1';
				arrayOfChar[1] = '2';
				arrayOfChar[2] = '3';
				arrayOfChar[3] = '4';
				arrayOfChar[4] = '5';
				arrayOfChar[5] = '6';
				arrayOfChar[6] = '7';
				arrayOfChar[7] = '8';
				arrayOfChar[8] = '9';
				arrayOfChar[9] = '0';
				arrayOfChar[10] = '+';
				arrayOfChar[11] = ',';
				arrayOfChar[12] = '#';
				return arrayOfChar;
			};

			@Override
			public int getInputType() {
				return InputType.TYPE_CLASS_PHONE; // 设置可接受输入类型
			}
		});
		numberEdit.setText("");
		addPhoneButton = (ImageButton) findViewById(R.id.call_addphone);
		Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.initializeView-----fromDialRecord------"+fromDialRecord);
		if (fromDialRecord) {
			addPhoneButton.setVisibility(View.GONE);
		}else {
			addPhoneButton.setVisibility(View.VISIBLE);
		}

		// UI_ConCall from the my_seeting preferences, true by default, enables the add-phone
		// button.
		SharedPreferences myPref = context.getSharedPreferences("my_seeting", 0);
		uiConCall = myPref.getBoolean("UI_ConCall", true);
		addPhoneButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					// The add-phone button opens PhoneMeetingInProgressActivityCopy with
					// fromdialedit, unless the feature is off, isJapanUser is true or there is no
					// network.
					if(!ContacterForCallActivityCopy.isAddInEnabled(ContacterForCallActivityCopy.this)){
						ToastUtil.showWarning(getResources().getString(R.string.function_not_addin));
					}else {
						if (SystemUtil.isNetworkConnected(ContacterForCallActivityCopy.getNetworkContext(ContacterForCallActivityCopy.this))) {
							if(SelranoUtil.isJapanUser()){
								ToastUtil.showToast(ContacterForCallActivityCopy.getToastContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.function_not_open));
							}else {
								Logger.log(Log.DEBUG,"InProgressActivityCopy.parserIntent  start  go !!");
								Intent intent = new Intent(ContacterForCallActivityCopy.getIntentContext(ContacterForCallActivityCopy.this), PhoneMeetingInProgressActivityCopy.class); // 进入会议发起页面
								intent.putExtra("fromdialedit", true);
								intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
								startActivity(intent);
							}
						} else {
							ToastUtil.showToast(ContacterForCallActivityCopy.getNetworkToastContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.connect_network));
						}
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		contactList2 = contactRecyclerView = (RecyclerView) findViewById(R.id.general_contact_recyclerview);
		gridLayoutManager = new GridLayoutManager(this, 4);
		// View types 0 and 2 span all four columns and type 1 takes one; any other type returns 0.
		gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
			@Override
			public int getSpanSize(int position) {
				int type = ContacterForCallActivityCopy.getRecyclerView(ContacterForCallActivityCopy.this).getAdapter().getItemViewType(position);
				switch (type) {
					case 0:
						return ContacterForCallActivityCopy.getLayoutManager(ContacterForCallActivityCopy.this).getSpanCount();
					case 1:
						return 1;
					case 2:
						return ContacterForCallActivityCopy.getLayoutManager(ContacterForCallActivityCopy.this).getSpanCount();
					default:
						return 0;
				}
			}
		});
		contactRecyclerView.setLayoutManager(gridLayoutManager);
		// headerView holds the four add entries shown by showSelectContacterWay; all four share
		// selectListenser.
		headerView = LayoutInflater.from(context).inflate(R.layout.general_contact_header_copy, null, false);

		groupContactLayout = (RelativeLayout) headerView.findViewById(R.id.layout_group_contact);
		groupContactLayout.setOnClickListener(selectListenser);
		phoneContactLayout = (RelativeLayout) headerView.findViewById(R.id.layout_phone_contact);
		phoneContactLayout.setOnClickListener(selectListenser);
		contacterLayout = (RelativeLayout) headerView.findViewById(R.id.layout_contacter);
		contacterLayout.setOnClickListener(selectListenser);
		manualDialLayout=(RelativeLayout) headerView.findViewById(R.id.layout_manual_dial);
		manualDialLayout.setOnClickListener(selectListenser);

		bottomBar = listPanel = selectPhoneLayout = (RelativeLayout) findViewById(R.id.select_phone_layout);
		avatarView = arrowView = addContacterWayImage = (ImageView) findViewById(R.id.add_contacter_way);
		addParticipantButton = myPhoneLayout = (RelativeLayout) findViewById(R.id.layout_myphone);
		inviteRow = optionSelectLayout = (RelativeLayout) findViewById(R.id.option_select_layout);
		dialPanel = foldersShowFrame = (FrameLayout) findViewById(R.id.folders_show_frame);
		contactList = imageListView = (ListView) findViewById(R.id.lvImageList);

		contactNameText = selectedItemText = (TextView) findViewById(R.id.selected_item);
		contactNumberText = selectedItemContentText = (TextView) findViewById(R.id.selected_item_content);

		hostHeadImage = (RoundRectImageView) findViewById(R.id.img_host_head);
		hostHeadImage.setType(1);
		hostHeadImage.setBorderRadius(15);
		hostStatusImage=(ImageView)findViewById(R.id.host_image_status_in_meeting);
		hostHeadStatusBg = (RoundRectImageView) findViewById(R.id.host_head_status_image_bg);
		hostStatusText = (TextView) findViewById(R.id.host_tv_status);
		// While a call runs, tapping the host status icon opens an info view for the host with
		// only the recall action. Its button is tagged with hostJid, which repeatCallListener
		// recalls with hostNumber when it equals myJid.
		hostStatusImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					if (ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)) {
						String mRecallHostNumber=null;
						ParticipantInfoView participantView = new ParticipantInfoView(ContacterForCallActivityCopy.getParticipantContext(ContacterForCallActivityCopy.this),null,repeatCallListener);

						if (ContacterForCallActivityCopy.getActionDialog(ContacterForCallActivityCopy.this) == null) {
							ContacterForCallActivityCopy.setActionDialog(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
						}

						ContacterForCallActivityCopy.getActionDialog(ContacterForCallActivityCopy.this).showParticipantView(participantView);
						RoundRectImageView image=participantView.getImage();

						participantView.getDelLayout().setVisibility(View.GONE);
						participantView.getRecallLayout().setVisibility(View.VISIBLE);
						participantView.setRecallBackGround(R.drawable.phone_meeting_participant_kick_layout_bottom_bg);
						participantView.getNameView().setText(getResources().getString(R.string.host) + "：" + getResources().getString(R.string.me));
						participantView.getContactPhone().setVisibility(View.VISIBLE);

						if (getAppContext().myContact!=null){
							Logger.log(Log.DEBUG,"do====ContacterForCallActivity.host head click"+"  getAppContext().myContact: "+getAppContext().myContact);
							ContacterForCallActivityCopy.getHostNameText(ContacterForCallActivityCopy.this).setText(getAppContext().myContact.getName());
							ContacterForCallActivityCopy.getHostNumberText(ContacterForCallActivityCopy.this).setText(getAppContext().myContact.getPhone()==null?"":getAppContext().myContact.getPhone());
							mRecallHostNumber=getAppContext().myContact.getPhone();
						}
						Logger.log(Log.DEBUG,"do====ContacterForCallActivity.host head click"+"  mRecallHostNumber: "+mRecallHostNumber);
						// Without a host number the phone line is hidden; otherwise it is shown
						// and stored in recallHostNumber.
						if(mRecallHostNumber == null || mRecallHostNumber.equals("")){
							participantView.getContactPhone().setVisibility(View.GONE);
						}else{
							ContacterForCallActivityCopy.normalizeHostNumber(ContacterForCallActivityCopy.this, mRecallHostNumber);
							participantView.getContactPhone().setVisibility(View.VISIBLE);
							participantView.getContactPhone().setText(mRecallHostNumber);
						}
						participantView.getRecallBtn().setTag(ContacterForCallActivityCopy.getHostIdentity(ContacterForCallActivityCopy.this));
						ImageUtils.loadContactAvatar(ContacterForCallActivityCopy.getAvatarContext(ContacterForCallActivityCopy.this), ContacterForCallActivityCopy.getHostIdentity(ContacterForCallActivityCopy.this), image, R.drawable.pin_person_nophoto_74);
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		hostNameView = (TextView) findViewById(R.id.tv_host_name);
		String hostName=null;
		// hostNickname names the host only when its qualified form differs from myJid; otherwise
		// the me string is shown.
		if(!TextUtils.isEmpty(hostNickname)){
			if(StringUtil.addDefaultDomain(hostNickname).equals(myJid))
				hostName=getResources().getString(R.string.me);
			else
				hostName=hostNickname;
		}else
			hostName=getResources().getString(R.string.me);

		hostNameView.setText(hostName);
		selectedItemContentText.setText(accessNumber);
		selectedItemText.setTag(accessNumber);

		String headType="";

		// The avatar type comes from the host's vCard when hostJid is set; otherwise an empty type
		// is passed to the loader.
		if(!TextUtils.isEmpty(hostJid)) {
			VCardInfo hostVCardInfo =
					VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(hostJid));
			if(hostVCardInfo != null)
			{
				headType = hostVCardInfo.getHeadType();
				Logger.log(Log.ERROR,"ContacterForCallActivityCopy.initializeView.hostVCardInfo != null :hostJid:"+hostJid+ " headUrl:"+headType );
			}

		}else{
			Logger.log(Log.ERROR,"ContacterForCallActivityCopy.initializeView.hostVCardInfo == null :hostJid:"+hostJid );
		}
		ImageUtils.loadAvatarForActivity(this,headType, hostHeadImage,R.drawable.pin_person_nophoto_74);

		phoneBookImage = (ImageView) findViewById(R.id.img_phone_book);
		phoneBookImage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					// 电话簿
					Intent intent = new Intent();
					intent.setClass(ContacterForCallActivityCopy.getEditContext(ContacterForCallActivityCopy.this), EditPhoneNewActivity.class);
					startActivity(intent);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		// During a call with a meeting id it cancels the meeting. Otherwise a background thread
		// counts the user's open conferences into openPhone and messages meetingHandler, which
		// runs startCall on the main thread.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.submit_layout  click  isCalling  :"+ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)+",  meetingId = "+ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this));
					if(SystemUtil.isNetworkConnected(AppContext.getAppContext())){
						if (ContacterForCallActivityCopy.isCalling(ContacterForCallActivityCopy.this)) {
							if(ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this) != null&&ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this) != "")
							{
								ContacterForCallActivityCopy.showWaitMessage(ContacterForCallActivityCopy.this, ContacterForCallActivityCopy.getEndingContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.in_ending));
								ContacterForCallActivityCopy.getMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(ContacterForCallActivityCopy.getMeetingId(ContacterForCallActivityCopy.this),ContacterForCallActivityCopy.getCancelContext(ContacterForCallActivityCopy.this));
							}
						}else{
							ContacterForCallActivityCopy.showWaitMessage(ContacterForCallActivityCopy.this, ContacterForCallActivityCopy.getWaitContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.wait_for_moment));
							new Thread(new Runnable() {
								@Override
								public void run() {
									List<PhoneConference> list = new FormApi(ContacterForCallActivityCopy.this).getPhoneConferences(new DefaultResultListener(), getLoginConfig().getUsername().toLowerCase(), ContacterForCallActivityCopy.this);
									Logger.log(Log.DEBUG, "");
									if (list != null) {
										// A failed fetch counts as zero open conferences.
										getAppContext().openPhone = list.size();
									} else {
										getAppContext().openPhone = 0;
									}
									ContacterForCallActivityCopy.getMeetingHandler(ContacterForCallActivityCopy.this).sendEmptyMessage(0);
								}
							}).start();
						}
					}else{
						ToastUtil.showToast(getResources().getString(R.string.io_exception));
					}
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
	}

	/**
	 * Shows the ways to add participants while another one may still be added. Otherwise a toast
	 * reports maxParticipants as the cap.
	 */
	public final void showSelectContacterWay() {
		if (isCanAddUser()) {
			// The helper is created lazily and shows headerView as the add menu.
			if (actionDialog == null) {
				actionDialog = new DialogHelper(this);
			}
			actionDialog.showSelectView(headerView);
			return;
		}
		ToastUtil.showToast(context.getResources().getString(R.string.telephone_meeting_limit, Integer.valueOf(maxParticipants)));
	}

    public RelativeLayout rootLayout;

    /**
     * Adds the suggestion at the given grid position as a participant of its partner type,
     * refusing duplicates with telephone_exist and refusing when no place is left. It changes only
     * local state and calls no agent method, even during a call.
     */
    public final void addContacter(int roamPosition, String selranoNo) {
        if (isCanAddUser()) {//最多选maxParticipants人(包括自己)
            ConferenceParticipant contacter = contactAdapter2.getParticipant(roamPosition);
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  contacter = " + contacter);
            if (contacter != null) {
                if (contacter.getPartnerType() == 0) {
                    // A type 0 id is a duplicate when its qualified form is in chState_second or
                    // addGroupTemp.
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
                        conferenceParticipant.setStatus(meetingStarted ? "init" : "");
                        selectedContacts.add(conferenceParticipant);

                        refreshRecyclerData();
                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  000  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 3) {
                    // A group id is a duplicate when its qualified form is an addGroup key or in
                    // chState or chState_second.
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
                        conferenceParticipant.setStatus(meetingStarted ? "init" : "");
                        selectedContacts.add(conferenceParticipant);

                        refreshRecyclerData();
                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  000  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 1) {

                    // For manual rows the number is the row's name.
                    String phone = contacter.getParticipantName();
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  phone: " + phone);
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addphone: " + addphone.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  chState: " + chState.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addGroup: " + addGroup.toString());
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  addGroupTemp: " + addGroupTemp.toString());

                    if (appContext.mobileContact != null) {
                        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  chState: " + appContext.mobileContact.toString());
                    }
                    // addphone and chState are checked with the raw number, then every selected
                    // phone-book contact's numbers are scanned for it.
                    if (!addphone.contains(phone) && !chState.contains(phone)) {
                        /**
                         * 若该号码已在已选人员的号码列表中，则不可选
                         */
                        Iterator<String> select = chState.iterator();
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
                        conferenceParticipant.setStatus(meetingStarted ? "init" : "");
                        selectedContacts.add(conferenceParticipant);

                        refreshChooseList();
                    } else {
                        ToastUtil.showToast(context.getResources().getString(R.string.telephone_exist));
                    }
                    Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.recycler click---listView  111  position: " + roamPosition);
                } else if (contacter.getPartnerType() == 2) {
                    ArrayList<String> list = new ArrayList<String>();
                    list.add(contacter.getParticipantPhone());

                    // A phone-book row is a duplicate when its name is a mobileContact key, its
                    // qualified name is in chState or its number is a manual entry.
                    String phoneName = contacter.getParticipantName();
                    if (!(getAppContext().mobileContact.containsKey(phoneName)) && !chState.contains(StringUtil.addDefaultDomain(phoneName))//chState是选中的人，
                            && !addphone.contains(contacter.getParticipantPhone())
                            ) {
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
                        conferenceParticipant.setStatus(meetingStarted ? "init" : "");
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
        // Sends the selected rows to PhoneMeetingParticipantListActivity as selectParticipants;
        // deletions come back with request code 10.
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
        // Opens the info dialog for a grid row. Kick and recall buttons are tagged with the id,
        // name and number are filled by partner type, and both buttons are enabled by the row's
        // call status.
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.onRecyclerGridParticipantClick selranoNo: " + selranoNo + ", position=" + position);
        // myJid is domain-qualified, so selranoNo is qualified before comparing. Tapping one's own
        // avatar only shows a toast and opens no dialog.
        if (StringUtil.addDefaultDomain(selranoNo).equals(myJid)) {
            //点击了自己的头像，不显示踢人、再次召回
            ToastUtil.showToast(context.getResources().getString(R.string.no_kick_myself));
        } else {
            final ParticipantInfoView participantInfoView = new ParticipantInfoView(context, dialogActionListener, repeatCallListener);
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
                    // selectedContacts and the grid share indexes here because
                    // initRecyclerViewDatas puts the selected rows first and in the same order.
                    String getName = selectedContacts.get(position).getParticipantName();
                    String getPhone = selectedContacts.get(position).getParticipantPhone();
                    if (TextUtils.isEmpty(getName)) {
                        participantInfoView.getNameView().setText(selranoNo);
                        participantInfoView.getContactPhone().setVisibility(View.GONE);
                    } else {
                        participantInfoView.getNameView().setText(getName);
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
                // Recall is enabled only during a call and for the end states listed, such as busy
                // or hangup; init, ringing and connected rows cannot be recalled.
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
                // During a call a row still in init or ringing cannot be kicked; before a call
                // delete is always allowed.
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

            // The avatar follows the partner type: manual and phone-book rows get fixed icons,
            // groups and users load by qualified id.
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
        // Returns the screen to idle after a call ends or fails: timer stopped and hidden, dialogs
        // closed, button restored, response back to createphonemetting and every row's status
        // default.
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
     * Counts the people in the call, host included, against maxParticipants. The true form, used
     * by startCall, also accepts a count equal to the limit. When refused, members_full_flag is
     * shown once for each selected row in a failed state.
     */
    public boolean isCanAddUser(boolean retrofit) {
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  chState = " + chState.toString());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  addphone = " + addphone.toString());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  mobileContact.size = " + getAppContext().mobileContact.size());
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  chState_second = " + chState_second.toString());
        if (cantSelectedUserList != null) {
            Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  cantSelectedUserList = " + cantSelectedUserList.toString());
        }
        if (!chState.contains(myJid)) {
            chState.add(myJid);//chState里加上自己的jid，使得计数的时候，能踢主持人
        }
        // The count is chState's size plus each excluded id that chState lacks; for example the
        // user and 3 others plus 1 new excluded id give 5.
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
        if (count < maxParticipants) {//添加一个后3+1如果等于4，那么之后就不能添加了
            isCanAddUser = true;
        } else {
            isCanAddUser = false;
        }
        // For example with maxParticipants 5 and count 5, isCanAddUser() refuses while
        // isCanAddUser(true) accepts.
        if (retrofit && count <= maxParticipants) {
            isCanAddUser = true;
        }
        Logger.log(Log.DEBUG, "ContacterForCallActivityCopy.isCanAddUser  flag = " + isCanAddUser);
        // A refused add shows the toast once for each row that is noanswer, disconnected,
        // cannotcall, hangup or over.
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
	public RelativeLayout rightLayout;
	public RelativeLayout headerLayout;

	/**
	 * One listener class for the host-number dialogs, told apart by action. elseSubmit and
	 * normalSubmit set a new host number and create the meeting, onclick_else and updateOwnerPhone
	 * open a typed-number dialog, and the update_ actions change the host number of a running
	 * call.
	 */
	public class MyOnClickListener implements View.OnClickListener {

		public String action;
		
		public MyOnClickListener(String action) {
			this.action = action;
		}
		
		@Override
		public void onClick(View v) {
			ClickTracer.enter(v);
			try {
				// Both dialog helpers are closed before the action runs.
				newAlertDialogUtil.dismiss();
				getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
				
				String loginUser = StringUtil.addDomain(SelranoUtil.getLoginConfig(getSelfLoginContext(ContacterForCallActivityCopy.this)).getUserName(), SelranoUtil.getLoginConfig(getOtherLoginContext(ContacterForCallActivityCopy.this)).getDomain());
				
				// A typed number becomes the host contact under the login id; currentJid leaves
				// both selection lists and createPhoneMeetingSimple runs. An empty entry closes
				// the screen.
				if ("elseSubmit".equals(action)) {
					String elsePhone = textEntryView.getEditText();
					if (!StringUtil.isBlank(elsePhone)) {
						Contacts contacts = new Contacts();
						contacts.setContactNum(elsePhone);
						contacts.setJid(loginUser);
						getAppContextForContact(ContacterForCallActivityCopy.this).myContact = contacts;
						
						if( chState != null&&chState.contains(getCurrentPhone(ContacterForCallActivityCopy.this))){
							chState.remove(getCurrentPhone(ContacterForCallActivityCopy.this));
						}
						if(chState_second != null&&chState_second.contains(getCurrentPhone(ContacterForCallActivityCopy.this))) {
							chState_second.remove(getCurrentPhone(ContacterForCallActivityCopy.this));
						}
						Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   chState_second : " + chState_second.toString());
						Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   members_temp : " + getMembersTmp(ContacterForCallActivityCopy.this));
						Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeeting    MyOnClickListener   addGroup : " + addGroup.toString());

						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeetingSimple(
								(AppContext) AppContext.getAppContext(), 
								loginUser, 
								chState_second, 
								addGroup, 
								addphone);
						
					} else {
						ToastUtil.show(getSelfErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						finish();
					}
				} else if ("normalSubmit".equals(action)) {
					// The number chosen in mmv becomes the host; with no choice the screen closes.
					if (mmv.getCurrentContact() != null) {
						getAppContextForMine(ContacterForCallActivityCopy.this).myContact = mmv.getCurrentContact();
						
						Logger.log(Log.DEBUG,"do====PhoneMeetingAgent.createPhoneMeeting  start  p947 in activity   startCall");
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).createPhoneMeetingSimple(
								(AppContext) AppContext.getAppContext(), 
								loginUser, 
								chState_second, 
								addGroup, 
								addphone);
					} else {
						ToastUtil.show(getNormalErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						finish();
					}
				} else if ("onclick_else".equals(action)) {
					// Opens a typed-number dialog whose confirm is elseSubmit.
					textEntryView = new AlertDialogView(getElseDialogContext(ContacterForCallActivityCopy.this));
					textEntryView.setTitle(getElseTitleContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.write_other_telephone));
					textEntryView.setCenterBack("havetitle");
					textEntryView.setEditText("");
					textEntryView.setNumberKeyListener();
					textEntryView.showDialogButtons(getElseCancelContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.cancel), getElseConfirmContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClickTracer.enter(v);
							try {
								getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
							} finally {
								ClickTracer.exit();
							}
						}
					}, new MyOnClickListener("elseSubmit"));
					if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
						setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
					}
					getDialogHelper(ContacterForCallActivityCopy.this).showDialog(textEntryView, false);
				} else if ("updateOwnerPhone".equals(action)) {
					// Same dialog, whose confirm is update_elseSubmit.
					textEntryView = new AlertDialogView(getOwnerDialogContext(ContacterForCallActivityCopy.this));
					textEntryView.setTitle(getOwnerTitleContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.write_other_telephone));
					textEntryView.setCenterBack("havetitle");
					textEntryView.setEditText("");
					textEntryView.setNumberKeyListener();
					textEntryView.showDialogButtons(getOwnerCancelContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.cancel), getOwnerConfirmContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.confirm), new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ClickTracer.enter(v);
							try {
								getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
							} finally {
								ClickTracer.exit();
							}
						}
					}, new MyOnClickListener("update_elseSubmit"));
					if (getDialogHelper(ContacterForCallActivityCopy.this) == null) {
						setDialogHelper(ContacterForCallActivityCopy.this, new DialogHelper(ContacterForCallActivityCopy.this));
					}
					getDialogHelper(ContacterForCallActivityCopy.this).showDialog(textEntryView, false);
				} else if ("update_elseSubmit".equals(action)) {
					// The typed number is sent with updatePhone, whose result reaches
					// onMajorNumberChanged; an empty entry cancels the meeting and closes the
					// screen.
					String elsePhone = textEntryView.getEditText();
					if (!StringUtil.isBlank(elsePhone)) {
						Contacts contacts = new Contacts();
						contacts.setContactNum(elsePhone);
						contacts.setJid(loginUser);
						getAppContextForOwnerContact(ContacterForCallActivityCopy.this).myContact = contacts;
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).updatePhone(getOwnerJid(ContacterForCallActivityCopy.this));
					} else {
						ToastUtil.show(getOwnerErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(getOwnerJid(ContacterForCallActivityCopy.this), getOwnerFallbackContext(ContacterForCallActivityCopy.this));
						
						finish();
					}
				} else if ("update_normalSubmit".equals(action)) {
					// Does the same with mmv's choice, cancelling the meeting without closing the
					// screen when nothing was chosen.
					if (mmv.getCurrentContact() != null) {
						getAppContextForUpdate(ContacterForCallActivityCopy.this).myContact = mmv.getCurrentContact();
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).updatePhone(getOwnerJid(ContacterForCallActivityCopy.this));
					} else {
						ToastUtil.show(getUpdateErrorContext(ContacterForCallActivityCopy.this).getResources()
								.getString(R.string.no_select_myself));
						
						getPhoneMeetingAgent(ContacterForCallActivityCopy.this).cancelMeeting(getOwnerJid(ContacterForCallActivityCopy.this), getUpdateFallbackContext(ContacterForCallActivityCopy.this));
					}
				}
			} finally {
				ClickTracer.exit();
			}
		}
		
	}
	
	/**
	 * List adapter for the host's own numbers that reads the caller's list directly, so refills of
	 * contactInfos show after notifyDataSetChanged. Each row shows a type label, an optional
	 * prefix and the number; the manual-entry row shows a plus icon instead.
	 */
	public class ContacterAdapter extends BaseAdapter{
		public List<Contacts> contacts;
		public LayoutInflater inflater;
		public ContacterAdapter(List<Contacts> contacts, Context c){
			this.contacts=contacts;
			inflater=(LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}
		
		@Override
		public int getCount() {
			return contacts.size();
		}

		@Override
		public Object getItem(int position) {
			return contacts.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder2 vh= null;
			View v=null;
			Contacts contact = contacts.get(position);
			
			Logger.log(Log.DEBUG,"ContacterForCallActivityCopy.SpinnerAdapter  contacts.getContactNum() : " + contact.getContactNum());
			
			// Rows are reused through the ViewHolder2 kept in the view tag, so every field that
			// may change is set again on each call.
			if(convertView==null){
				vh= this.new ViewHolder2();
				v=inflater.inflate(R.layout.spinner_phone_item, null);
				vh.titleView=(TextView)v.findViewById(R.id.selected_item);
				vh.contentView=(TextView)v.findViewById(R.id.selected_item_content);
				vh.prefixView=(TextView) v.findViewById(R.id.selected_item_content_prefix);
				vh.addIcon=(ImageView)v.findViewById(R.id.add_contact_way);
				v.setTag(vh);
			}else{
				v=convertView;
				vh= (ViewHolder2) v.getTag();
			}
			String text = "";
			
			int type = -1;
			// A contact without a name gets no type label; otherwise types 0 to 3 pick mobile,
			// extension, fixed and other labels, and any other type leaves the label empty.
			if(contact.getContactName() == null){
				type = -1;
			}else{
				type = contact.getContactType();
			}
			
			switch (type) {
				case -1:
					break;
				case 0:
					text = getMobileContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.mobile_phone);
			    	break;
				case 1:
					text = getExtendContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.extend_phone);
			    	break;
				case 2:
					text = getFixedContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.fixed_phone);
			    	break;
				case 3:
					text = getOtherContext(ContacterForCallActivityCopy.this).getResources().getString(R.string.other_phone);
			    	break;
			}

			vh.titleView.setText(text);
			vh.titleView.setTag(contacts.get(position));

			vh.contentView.setText(contact.getContactNum());
			// A prefix shows as prefix- only when both prefix and number are non-empty; for
			// example prefix 86 shows 86- before the number.
			if(contact.getPrefix() != null&&!TextUtils.isEmpty(contact.getPrefix())&&!TextUtils.isEmpty(contact.getContactNum())){
				vh.prefixView.setText(contact.getPrefix()+"-");
			}else{
				vh.prefixView.setText("");
			}
			vh.contentView.setTag(contacts.get(position));

			//为"手动输入"项时
			if (contact.getContactName() != null && contact.getContactName().equalsIgnoreCase(getAddManualContext(ContacterForCallActivityCopy.this).getResources()
					.getString(R.string.add_manual)) && contact.getContactNum().equalsIgnoreCase("-1")) {
				
				//隐藏号码，显示加号图片
				vh.addIcon.setVisibility(View.VISIBLE);
				vh.titleView.setText(getAddManualTitleContext(ContacterForCallActivityCopy.this).getResources()
						.getString(R.string.add_manual));
				vh.contentView.setVisibility(View.GONE);
			} else {
				//显示号码，隐藏加号图片
				vh.addIcon.setVisibility(View.GONE);
				vh.contentView.setVisibility(View.VISIBLE);
			}

			vh.addIcon.setTag(contacts.get(position));

			return v;
		}
		
		/**
		 * Cached child views of one row.
		 */
		public class ViewHolder2{
			public TextView titleView;
			public TextView contentView;
			public TextView prefixView;
			public ImageView addIcon;
		}
		
		
	}
	/**
	 * Assigned in initializeView: the layouts from findViewById and headerView, and the two header
	 * text views.
	 */
	public RelativeLayout optionSelectLayout, myPhoneLayout, groupContactLayout, phoneContactLayout;
	public TextView hostNameView, selectedItemContentText;
}
