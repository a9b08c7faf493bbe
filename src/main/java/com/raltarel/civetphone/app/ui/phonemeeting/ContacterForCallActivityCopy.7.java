package com.raltarel.civetphone.app.ui.phonemeeting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.Button;
import android.widget.Chronometer;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.view.widget.ToastUtil;

import app.store.PhoneConferenceManager;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import log.Logger;
import app.model2.ConferenceParticipant;
import tracker.ClickTracker;
import util.DialogHelper;
import util.StringUtil;
import app.util.SelranoUtil;

/**
 * This screen picks contacts for a phone conference and shows the host's call status while the
 * conference runs.
 */
public class ContacterForCallActivityCopy extends BaseActivity {

    public List<String> addGroupTemp = new ArrayList<>();

    public TextView hostStatusText;
    public TextView callStatusView;
    public Chronometer callTimer;

    public DialogHelper actionDialog;
    public RecyclerView contactList2;
    public ContacterAdapter contactAdapter;

    public Button startCallButton;

    public ArrayList<String> selectedJids = new ArrayList<>();
    public HashMap<String, String> contactNameMap = new HashMap<>();

    public RelativeLayout readyCallLayout;
    public View hintView;

    public boolean fromDialRecord = false;

    public ArrayList<ConferenceParticipant> addedParticipants = new ArrayList<>();
    public ArrayList<ConferenceParticipant> contactList3 = new ArrayList<>();

    public boolean meetingStarted = false;
    public String currentTag = null;
    public int leaveJobsCount = 0, maxRetry = 0;
    public int maxParticipants;

    public PhoneMeetingAgent conferencePresenter = null;
    public String currentFilter = "";
    public String myJid = "";

    public String hostStatus;

    public ImageView avatarView;
    public RelativeLayout bottomBar;
    public RelativeLayout bottomLayout;
    public FrameLayout dialPanel;
    public boolean autoRefresh;
    public boolean showAddButton = true;
    public String kickedJid = "";

    public String response;
    public View.OnLongClickListener longClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            // Returning false leaves the long press unconsumed.
            return false;
        }
    };

    // UI线程Handler
    public Handler uiHandler;

    /**
     * These lists are static, so they outlive this activity and are shared by every instance of
     * it. onCreate clears them so a new screen never starts with an earlier selection.
     */
    public static ArrayList<String> chState = new ArrayList<String>();
    public static ArrayList<String> chState_second = new ArrayList<String>();
    public static ArrayList<String> addphone = new ArrayList<String>();
    public static HashMap<String, String> addGroup = new HashMap<String, String>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_select_layout_copy);

        // 在这里初始化 conferencePresenter
        conferencePresenter = new PhoneMeetingAgent((AppContext) AppContext.getAppContext(), callBack);

        Logger.log(3, "ContacterForCallActivityCopy.onCreate-----------enter");

        meetingStarted = false;
        currentFilter = "";
        // These resets run before any view is built, so the selection state, the app-wide mobile
        // contact list and the name map start out empty.
        ContacterForCallActivityCopy.chState.clear();
        ContacterForCallActivityCopy.chState_second.clear();
        ContacterForCallActivityCopy.addphone.clear();
        ContacterForCallActivityCopy.addGroup.clear();
        addGroupTemp.clear();
        getAppContext().mobileContact.clear();

        selectedJids.clear();
        contactNameMap.clear();

        readyCallLayout = findViewById(R.id.ready_call_layout);
        startCallButton = findViewById(R.id.submit_bottom_layout);
        hintView = findViewById(R.id.line_above_submit_button);
        readyCallLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracker.onClickStart(v);
                // The try/finally makes sure onClickEnd always pairs with onClickStart, even if
                // hiding the bottom bar throws.
                try {
                    ContacterForCallActivityCopy.getBottomBar(ContacterForCallActivityCopy.this).setVisibility(View.GONE);
                } finally {
                    ClickTracker.onClickEnd();
                }
            }
        });

        // myJid is the logged-in username joined with its login domain.
        myJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(appContext).getUsername(), SelranoUtil.getLoginConfig(appContext).getDomain());
        parserIntent();

        initTopBar(context.getResources().getString(R.string.con_call_contact));

        // 根据不同登录类型设置不同的最大参与者
        int sheBeiLeiXing = SelranoUtil.getLoginConfig(context).getLoginType();
        // Login types 1 and 2 allow up to 15 participants. Every other type, including unknown
        // values, allows 5.
        if (sheBeiLeiXing == 2 || sheBeiLeiXing == 1) {
            maxParticipants = 15;
        } else {
            maxParticipants = 5;
        }

        PhoneConferenceManager mgr = PhoneConferenceManager.getInstance(appContext);
        mgr.normalizeParticipantPhones();
        // The cast needs findPhoneParticipants to return an ArrayList, or it throws
        // ClassCastException. The list is read after normalizeParticipantPhones so it sees the
        // normalized numbers.
        contactList3 = (ArrayList<ConferenceParticipant>) mgr.findPhoneParticipants();

        initializeView();
        initialize();
        connectService();

        // Toast提示
        if (leaveJobsCount > 0 && maxRetry > 0) {
            ToastUtil.show(
                    String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount) + ","
                            + String.format(getResources().getString(R.string.show_delete_nophones_number), maxRetry));
        } else if (leaveJobsCount > 0 && maxRetry <= 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_leavejobs_number), leaveJobsCount));
        } else if (maxRetry > 0 && leaveJobsCount <= 0) {
            ToastUtil.show(String.format(getResources().getString(R.string.show_delete_nophones_number), maxRetry));
        }
    }

    @Override
    public void onDestroy() {
        conferencePresenter.release();

        // The dialog is dismissed before the activity goes away, so its window does not outlive
        // the activity.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
            newAlertDialogUtil = null;
        }
        if (newAlertDialogUtil1 != null) {
            newAlertDialogUtil1 = null;
        }

        // Removing pending idleTask posts stops it from running against a destroyed activity.
        uiHandler.removeCallbacks(idleTask);

        unbindXmppService();
        super.onDestroy();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(3, "ContacterForCallActivityCopy.onNewIntent  enter intent : " + intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            // Without extras, or without a "response" key, response falls back to
            // "createphonemetting".
            if (bundle != null && bundle.getString("response") != null) {
                response = bundle.getString("response");
            } else {
                response = "createphonemetting";
            }
            Logger.log(3, "ContacterForCallActivityCopy.onNewIntent-----response------" + response);

            // With no extras, fromDialRecord keeps its earlier value rather than being reset to
            // false.
            if (bundle != null) {
                fromDialRecord = bundle.getBoolean("dialrecord", false);
            }
            Logger.log(3,
                    "ContacterForCallActivityCopy.onNewIntent-----fromDialRecord------" + fromDialRecord);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Request code 50 is the contacts permission request. Once granted, the system contact
        // picker opens with request code 1.
        if (requestCode == 50) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                // Permission Granted
                Intent intent = new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI);
                // resolveActivity returns null when no installed app can handle the pick intent.
                // In that case a toast is shown instead of starting an activity that would fail.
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

    @Override
    public void onResume() {
        super.onResume();

        // On every return to the screen, an open dial panel is folded back into the bottom bar and
        // the arrow icon is reset. The list is refreshed each time.
        if (dialPanel.getVisibility() == View.VISIBLE) {
            dialPanel.setVisibility(View.GONE);
            bottomBar.setVisibility(View.VISIBLE);
            avatarView.setImageResource(R.drawable.icon_list_down_coffee);
        }
        Logger.log(3, "ContacterForCallActivityCopy.onResume  before refreshMyPhoneList !");
        refreshMyPhoneList();
    }

    public Runnable idleTask;

    public PhoneMeetingAgent.PhoneMeetingListener callBack;

    /**
     * This may be called from any thread. hostStatus is set at once, but the view changes are
     * posted to uiHandler because views may only be touched on the UI thread.
     */
    public final void updateHostStatus(String status) {
        Logger.log(3,
                "do====ContacterForCallActivityCopy.phoneMeetingCallBack.changeHostUIStatus  host status : " + status);
        hostStatus = status;
        // 需要在UI线程做修改
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                // status must not be null, since switching on a null String throws
                // NullPointerException on the UI thread. Any value not listed falls to default and
                // hides all three views, the same as "connected".
                switch (status) {
                    // States whose text is a notice, such as noanswer, busy, over, disconnected,
                    // cannotcall and hangup, also show the status image. init, nophones and
                    // ringing show only the photo and text.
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
                    // Once connected, the host status area is hidden entirely.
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

}
