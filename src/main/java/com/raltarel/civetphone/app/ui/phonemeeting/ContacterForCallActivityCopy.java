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
import com.raltarel.view.widget.ToastUtil;
import app.store.ContacterManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.model2.ConferenceParticipant;
import app.model2.PhoneConference;
import app.model2.Contacts;
import app.util.DialogHelper;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ImageUtils;
import app.contacts.ui.ContactInfoView;
import input.TextEntryView;
import tracking.ClickTracer;
import logging.Logger;

/**
 * Selection and call state in the static fields below belong to the class, not to one screen, so
 * every instance shares them and they outlive a single activity.
 */
public class ContacterForCallActivityCopy extends BaseActivity {

    public DialogInterface.OnClickListener confirmListener;
    public View.OnClickListener itemClickListener;
    public DialogInterface.OnClickListener cancelListener;
    public IMConnection imConnection;

    public List<String> addGroupTemp = new ArrayList<String>();

    public static HashMap<String, SelectedPhonto> photoMaps = new HashMap<String, SelectedPhonto>(); //已经选中的人

    public ArrayList<String> selectedJids = new ArrayList<String>();
    public HashMap<String, String> contactNameMap = new HashMap<String, String>();
    public List<String> invitedUsers = new ArrayList<String>();
    public List<ConferenceParticipant> contactItems = new ArrayList<ConferenceParticipant>();

    public boolean fromDialRecord = false; //是否来自拨打记录
    public String simgleJid = null;
    public String customerPhone = null; // customer phone number
    public List<Contacts> contactInfos = new ArrayList<Contacts>();

    /**
     * Entries in chState and chState_second are kept in domain-qualified form; the removals in
     * closeClickListener call addDefaultDomain before lookup to match that.
     */
    public static ArrayList<String> chState = new ArrayList<String>();
    public static ArrayList<String> chState_second = new ArrayList<String>();
    /**
     * Manually added numbers are stored bare, without a domain. closeClickListener removes a
     * number here first and only falls back to the mobile contact map when it is absent.
     */
    public static ArrayList<String> addphone = new ArrayList<String>();
    public static HashMap<String, String> addGroup = new HashMap<String, String>();

    /**
     * Static, so an ongoing call's timer start survives the activity being recreated.
     */
    public static long chronometerBase;
    public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> selectedContacts = new ArrayList<>();
    public ArrayList<ConferenceParticipant> contactList3 = new ArrayList<>();
    public boolean meetingStarted = false;


    public ImageButton addPhoneButton;
    public RelativeLayout bottomBar;
    public RelativeLayout actionLayout;
    public RelativeLayout statusLayout;
    public RelativeLayout topLayout;
    public RelativeLayout callLayout;
    public RelativeLayout hostLayout;
    public RelativeLayout memberLayout;

    public ContacterAdapter contactAdapter;

    public ListView contactList;

    public ContactChooseView mmv;

    public RecyclerView contactList2; //普通列表
    public GeneralContactAdapterCopy contactAdapter2;
    public GridLayoutManager gridLayoutManager;
    public ArrayList<String> cantSelectedUserList;

    public View headerView;

    public static final int REQUEST_CODE_MANUAL_DIAL = 2; //手动添加联系人

    public int maxParticipants;
    public int callMode;
    public boolean showAddButton;

    public boolean autoRefresh = true;

    public FrameLayout dialPanel;
    public RelativeLayout contacterLayout;

    public PhoneContactView phoneNumberAdapter;

    public PhoneConference phoneConference;

    public PhoneMeetingAgent meetingAgent = null;

    public String hostPhone = null;

    public String hostAccount = null;

    public String currentFilter = "";

    public String hostName = null;
    public String hostNumber = null;
    public String hostJid = null;
    public String searchText = "";
    public String currentJid = "";
    public String inputPhone;

    public List<String> members_phone;

    public Chronometer callTimer;
    public TextView callStatusView;

    public TextView hintText;
    public View hintView;

    public TextView titleText;
    public EditText searchEdit;
    public Button endButton;
    public ImageView backImage;
    public ImageView statusIcon;

    public RoundRectImageView hostHeadImage;
    public ImageView hostStatusImage;

    public RoundRectImageView hostHeadStatusBg;

    public TextView contactNameText;
    public TextView contactNumberText;
    public TextView hostStatusText;

    public TextEntryView textEntryView;

    public DialogHelper     actionDialog;
    public String response;
    public String currentTag;
    public ConferenceParticipant delParticipant;
    public int leaveJobsCount = 0;
    public int maxRetry = 0;

    /**
     * The clicked view's tag carries the jid or bare number to remove; a null tag does nothing.
     */
    public View.OnClickListener closeClickListener = new View.OnClickListener(){
        @Override
        public void onClick(View v) {
            ClickTracer.startTrack(v);
            try {
                // Open dialogs are closed before any branch runs, so the picture dialog does not
                // stay on screen after removal or a kick.
                if (getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                    getDialogHelper(ContacterForCallActivityCopy.this).dismissAll();
                }
                String jid = (String)v.getTag();
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  jid= " + jid);
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  ownerJID= " + getOwnerJidValue(ContacterForCallActivityCopy.this));
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  addphone= " + addphone.toString());
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  chState= " + chState.toString());
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  chState_second= " + chState_second.toString());
                Logger.log(3, "ContacterForCallActivityCopy.closeClick  meetingId= " + getOwnerJid(ContacterForCallActivityCopy.this) + ", isCalling: " + isCalling(ContacterForCallActivityCopy.this));

                if (jid != null) {
                    ArrayList<ConferenceParticipant> tmp = new ArrayList<ConferenceParticipant>();
                    // The tag is domain-qualified before comparing with the owner jid, so a bare
                    // user part of the owner is also refused.
                    if (StringUtil.addDefaultDomain(jid).equals(getOwnerJidValue(ContacterForCallActivityCopy.this))) {
                        ToastUtil.show(getActivityContext(ContacterForCallActivityCopy.this).getResources().getString(com.raltarel.civetphone.R.string.no_kick_myself));
                    } else {
                        // During a call, removal goes to the server as a kick. The method returns
                        // without touching local lists; they are not changed here while calling.
                        if (isCalling(ContacterForCallActivityCopy.this)) {
                            if (getOwnerJid(ContacterForCallActivityCopy.this) != null && getOwnerJid(ContacterForCallActivityCopy.this) != "") {
                                ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                                showProgress(copy, getResourceContext(copy).getResources().getString(com.raltarel.civetphone.R.string.in_ending));
                                kickParticipantListener(StringUtil.addDefaultDomain(jid));
                            }
                            return;
                        }
                        // No "@" means a phone-only entry. Its participant is matched by exact
                        // name below rather than by user part.
                        if (!jid.contains("@")) {
                            if (addphone.contains(jid)) {
                                addphone.remove(jid);
                            } else {
                                getAppContext().mobileContact.remove(jid);
                            }

                            // Each contains check guards a remove on the domain-qualified key.
                            // Lists without the entry are left as they are.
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

                            // The participant list is rebuilt into tmp, skipping matches, rather
                            // than edited in place while iterating it.
                            for (ConferenceParticipant temp : (ArrayList<ConferenceParticipant>) getParticipantList(ContacterForCallActivityCopy.this)) {
                                if (jid.equals(temp.getParticipantName())) {
                                    continue;
                                } else {
                                    tmp.add(temp);
                                }
                            }
                        } else {
                            // List.remove returns false when the entry is absent, so these two
                            // calls need no contains guard.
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

                            for (ConferenceParticipant temp : (ArrayList<ConferenceParticipant>) getParticipantList(ContacterForCallActivityCopy.this)) {
                                // A jid entry is matched on user part against both name and phone.
                                // A participant added by number is also dropped for the same user,
                                // e.g. "1234@domain" removes one whose phone is "1234".
                                if (StringUtil.getUserPart(jid).equals(StringUtil.getUserPart(temp.getParticipantName()))) {
                                    continue;
                                } else if (StringUtil.getUserPart(jid).equals(StringUtil.getUserPart(temp.getParticipantPhone()))) {
                                    continue;
                                } else {
                                    tmp.add(temp);
                                }

                            }
                        }

                        // A copy is stored, so later changes to tmp do not reach the saved list.
                        // Views are refreshed only after the list is replaced.
                        setParticipantList(ContacterForCallActivityCopy.this, (ArrayList<ConferenceParticipant>) tmp.clone());
                        r2();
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


    public DialogInterface.OnClickListener kickClickListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirm dialog closes before the network check, so it is gone on both the kick
            // path and the toast path.
            newAlertDialogUtil.dismiss();
            Logger.log(3, "ContacterForCallActivityCopy.kiccParticipantOnClickListener    clicked_Jid     " + getClickedJid(ContacterForCallActivityCopy.this));
            // Progress is shown only when a kick request is actually sent; offline, only an error
            // toast appears.
            if(SystemUtil.isNetworkConnected(AppContext.getAppContext()) )
            {
                ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                showProgress(copy, getDialogContext(copy).getResources().getString(com.raltarel.civetphone.R.string.in_kicking));
                getMeetingAgent(ContacterForCallActivityCopy.this).kickMember(getParticipantList(ContacterForCallActivityCopy.this), getClickedJid(ContacterForCallActivityCopy.this), getContextForCallback(ContacterForCallActivityCopy.this), getOwnerJid(ContacterForCallActivityCopy.this));

            }else{
                ToastUtil.show(ContacterForCallActivityCopy.this.getResources().getString(com.raltarel.civetphone.R.string.io_exception));
            }

        }
    };



    /**
     * Returning false leaves the long press unconsumed, so the view's normal click handling can
     * still run.
     */
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    };

    /**
     * Opens a contact dialog for the tapped entry. Its delete button reuses closeClickListener,
     * which reads the jid from that button's tag.
     */
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.startTrack(v);
            try {
                Logger.log(3, "ContacterForCallActivityCopy.recycler click  deleteclick getTag:" + v.getTag());
                if (getDialogHelper(ContacterForCallActivityCopy.this) != null) {
                    ContacterForCallActivityCopy copy = ContacterForCallActivityCopy.this;
                    setDialogHelper(copy, new DialogHelper(copy));
                }
                final ContactInfoView contactView = new ContactInfoView(getViewContext(ContacterForCallActivityCopy.this), ContacterForCallActivityCopy.this.closeClickListener);
                String tag = (String) v.getTag();
                getDialogHelper(ContacterForCallActivityCopy.this).showPictureDialog(contactView);
                ImageView v_image = contactView.getImage();
                // The tag is copied onto the delete button; without it closeClickListener would
                // get a null tag and do nothing.
                contactView.getDelBtn().setTag(tag);
                ImageUtils.loadContactAvatar(getImageContext(ContacterForCallActivityCopy.this), tag, v_image, com.raltarel.civetphone.R.drawable.pin_person_nophoto_74);
                {
                    // A display name equal to the user part means no stored name was found. The
                    // first mobile-contact name for the tag is tried next, then the pending phone.
                    if (StringUtil.getUserPart(tag).equals(ContacterManager.getInstance(getStoreContext(ContacterForCallActivityCopy.this)).getDisplayName(tag))) {
                        // The size check keeps get(0) from failing on an empty name list.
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
}
