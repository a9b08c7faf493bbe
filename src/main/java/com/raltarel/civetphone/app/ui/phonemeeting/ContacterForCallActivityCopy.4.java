package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.GeneralContactAdapterCopy;
import com.raltarel.civetphone.app.adapter.recycler.PhoneMeetingHolder;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.PhoneContactView;
import com.raltarel.view.widget.RoundRectImageView;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.util.DialogHelper;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;

public class ContacterForCallActivityCopy extends BaseActivity {
    /**
     * Static, so one value is shared by every instance of this activity and outlives any single
     * instance. A newly created instance sees whatever was written last unless something writes it
     * again.
     */
    public static long chronometerBase;
    public RelativeLayout bottomLayout;
    public View headerView;
    public TextView contactNameText;
    public String ownerJid;
    public EditText numberEdit;
    /**
     * No initializer, so getMaxParticipants reports 0 until something assigns a real limit.
     */
    public int maxParticipants;
    public TextView hostStatusText;
    public TextView contactNumberText;
    public ImageView hostAvatar;
    public RoundRectImageView hostHeadImage;
    public ImageView hostImage;
    public RoundRectImageView hostHeadStatusBg;
    public TextView countTextView;
    public RelativeLayout listLayout;
    public TextView callStatusView;
    public Chronometer callTimer;
    public TextView hostNameText;
    public Button startCallButton;
    public View hintView;
    public DialogHelper actionDialog;
    public RelativeLayout bottomBar;
    public boolean autoRefresh;
    public ContacterAdapter contactAdapter;
    public ImageView avatarView;
    public ListView contactList;
    public RecyclerView contactList2;
    public GeneralContactAdapterCopy contactAdapter2;
    public ArrayList<String> cantSelectedUserList;
    public GridLayoutManager gridLayoutManager;
    public ImageButton addPhoneButton;
    public String meetingName;
    public PhoneContactView phoneNumberAdapter;
    public int maxRetry;
    public RelativeLayout inviteRow;
    public PhoneConference phoneConference;
    /**
     * Collections from here on are created together with the instance, so their getters return a
     * non-null list. The exception is when the public field is reassigned or a setter stores null.
     */
    public ArrayList<String> selectedJids = new ArrayList<>();
    public HashMap<String, String> contactNameMap = new HashMap<>();
    public List<String> invitedUsers = new ArrayList<>();
    public List<ConferenceParticipant> contactItems = new ArrayList<>();
    public List<Contacts> contactInfos = new ArrayList<>();
    public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();
    public ArrayList<ConferenceParticipant> contactList3 = new ArrayList<>();
    public boolean meetingStarted = false;
    public String hostPhone = null;
    public String currentTag = null;
    /**
     * Both counters start at 0. maxRetry has no initializer and is also 0 until assigned, so any
     * comparison of retryCount against it sees 0 before setup.
     */
    public int leaveJobsCount = 0;
    public int retryCount = 0;
    public PhoneMeetingAgent conferencePresenter = null;
    public String currentFilter = "";
    public String hostJid = null;
    public String hostAccount = null;
    public String hostNumber = null;
    public String myJid = "";
    public boolean showAddButton = true;
    public String kickedJid = "";
    // Long clicks are not consumed
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            // Returning false leaves the long press unhandled, so Android still runs the view's
            // click listener when the finger lifts and may fall back to a context menu. Returning
            // true would swallow that click.
            return false;
        }
    };
    /**
     * These listener fields have no initializer and stay null until assigned. Code that registers
     * them on a view before that registers null.
     */
    public DialogInterface.OnClickListener confirmClickListener;
    public DialogInterface.OnClickListener cancelClickListener;
    public AdapterView.OnItemClickListener itemClickListener;
    public IMConnection openfireService;
    public PhoneMeetingHolder.OnItemClickListener holderClickListener;
    public PhoneMeetingHolder.OnItemLongClickListener holderLongClickListener;
    /**
     * Final, so it is assigned once per instance and can never be swapped, unlike every other
     * public field here.
     */
    public final WeakActivityHandler activityHandler;
    public PhoneMeetingAgent.PhoneMeetingListener callBack;
    public String hostStatus;
    public Handler uiHandler;
    /**
     * uiHandler and refreshRunnable start as null. Posting refreshRunnable through uiHandler needs
     * both to be assigned first.
     */
    public Runnable refreshRunnable;
    public String meetingPhoneKey;
    public View.OnClickListener clickListener;

    // Static accessors for the activity's fields and methods

    public static Context getContext(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    /**
     * Like every setter here, returns the value it stored so a caller can assign and use it in one
     * expression.
     */
    public static String setCurrentFilter(ContacterForCallActivityCopy activity, String filter) {
        activity.currentFilter = filter;
        return filter;
    }

    /**
     * Each callXxx helper forwards straight to the instance method with the same arguments. Any
     * exception thrown there reaches the caller unchanged.
     */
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
        return activity.appContext;
    }

    public static Context getContext10(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    /**
     * Hands out the live list, not a copy, so adding or removing through the result changes the
     * activity's selection directly. The raw type drops the element type, so callers cast each
     * element themselves.
     */
    public static ArrayList getSelectedContacts(ContacterForCallActivityCopy activity) {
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

    /**
     * Takes a raw ArrayList and stores it in a field typed for ConferenceParticipant without any
     * check. Callers must pass only ConferenceParticipant elements, or a ClassCastException
     * appears later wherever an element is read as one. The list is kept by reference, so later
     * changes the caller makes to it show up here.
     */
    public static ArrayList setSelectedContacts(ContacterForCallActivityCopy activity, ArrayList selectedContacts) {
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

    /**
     * cantSelectedUserList has no initializer, so this returns null until something assigns it,
     * unlike the lists created with the instance further down.
     */
    public static ArrayList getCantSelectedUserList(ContacterForCallActivityCopy activity) {
        return activity.cantSelectedUserList;
    }

    public static PhoneMeetingAgent getConferencePresenter(ContacterForCallActivityCopy activity) {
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

    /**
     * Only writes the flag. getMeetingStarted reads the same field, so the two always agree with
     * each other.
     */
    public static boolean setMeetingStarted(ContacterForCallActivityCopy activity, boolean meetingStarted) {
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

    /**
     * Replaces only the stored reference. The EditText held before is not changed, and later
     * getNumberEdit calls return the new one.
     */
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

    /**
     * Replaces the stored dialog reference. The previous DialogHelper is not closed here, so if it
     * is showing it stays on screen.
     */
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

    /**
     * position and jid pass through untouched, so they must already match the list the instance
     * method works on.
     */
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

    /**
     * Same pass-through as callShowParticipantOptions: position and jid reach addContacter exactly
     * as given.
     */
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

    /**
     * selected and path reach updatePhotoSelection unchanged, in the same order.
     */
    public static void callUpdatePhotoSelection(ContacterForCallActivityCopy activity, boolean selected, String path) {
        activity.updatePhotoSelection(selected, path);
    }

    public static IMConnection getOpenfireService(ContacterForCallActivityCopy activity) {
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

    /**
     * Stores the argument as given, including null. Later getOpenfireService calls return whatever
     * was stored last.
     */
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

    /**
     * Stores the key as given, with no check. getMeetingPhoneKey returns exactly what was last
     * stored, including null.
     */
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

    /**
     * Overwrites hostNumber without touching hostPhone or hostAccount, which are separate fields
     * and keep their own values.
     */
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

    /**
     * Returns the instance method's result unchanged, so any uniqueness rule comes entirely from
     * generateUniqueContactName.
     */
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

    /**
     * Same live-reference rule as the other collection getters: changes through the result change
     * the activity's list.
     */
    public static ArrayList getSelectedJids(ContacterForCallActivityCopy activity) {
        return activity.selectedJids;
    }

    public static Context getContext78(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    public static Context getContext79(ContacterForCallActivityCopy activity) {
        return activity.context;
    }

    /**
     * Returns the live contactNameMap as a raw HashMap. Writes through it change the activity's
     * map, and key and value types are not checked on the way in.
     */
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
}
