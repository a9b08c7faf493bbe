package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import app.ui.view.AlertDialogView;
import app.ui.view.ConferenceHistoryHolder;

import app.store.ContacterManager;
import app.store.PhoneConferenceManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import api.bridge.FormApi;

import logging.Logger;

import app.model2.CallLimitInfo;
import app.model2.ConferenceInfo;
import app.model2.ConferenceParticipant;
import app.model2.Contacts;
import app.model2.PhoneConference;

import app.api.DefaultResultListener;

import app.adapter2.PhoneMeetingListAdapter;

import app.dialog.DialogHelper;

import app.util.SelranoUtil;
import util.DialogController;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;

import selrano.config.AppConstant;

/**
 * Extends BaseActivity, from which context, appContext, newAlertDialogUtil, newAlertDialogUtil1,
 * getLoginConfig, getSliptSwitch, getAppContext and initTopBar must come, since this class
 * declares none of them. Most fields are public and are written both by main-thread callbacks and
 * by the worker threads started in refreshMeeting, updatePhoneConferenceData and
 * repeatCallClickListener.
 */
public class PhoneMeetingInProgressActivityCopy extends BaseActivity {
    /**
     * Set to this at the top of onCreate, before init(), so the adapter built in initListView and
     * the threads in refreshMeeting receive a non-null activity.
     */
    public PhoneMeetingInProgressActivityCopy activity;
    public AlertDialogView textEntryView;
    public PhoneConferenceManager conferenceDataManager;
    /**
     * The records the list shows, in display order. It stays null until refreshDatas adopts a
     * first page or addFromServerDatas creates it. onResume, the missed-call broadcast and
     * UpdateFromServerTask clear it in place, while loadHandler replaces it outright.
     */
    public List<ConferenceInfo> conferenceMerges;
    public int listCount;
    /**
     * Page size handed to loadConferenceMerges; a page shorter than this tells refreshDatas that
     * nothing more can be loaded.
     */
    public static int pageSize = 15;
    /**
     * Paging cursor. Before each page request, refreshDatas sets it to the update time of the last
     * record already shown. onResume, the missed-call broadcast and UpdateFromServerTask reset it
     * when they clear conferenceMerges, so loading restarts from the top.
     */
    public String lastUpdateTime = "";

    public ListView listView;
    public SwipeRefreshAndLoadMoreLayout refreshLayout;

    /**
     * Read from getPhoneViewGuide in onCreate; only the value 1 makes onCreate show the navigation
     * overlay.
     */
    public int switchMode = 1;

    public String userAccount;

    public FormApi conferenceApi;

    /**
     * The page last returned by loadConferenceMerges; its size alone decides the load-more flag.
     */
    public List<ConferenceInfo> currentDatas = new ArrayList<>();
    public Button deleteAllButton;
    /**
     * Upper bound on conferences running at once. It starts at 1, and the first thread in
     * refreshMeeting raises it to 5 when the login power type is above 0; nothing in this class
     * lowers it again.
     */
    public int conferenceLimit = 1;
    /**
     * Upper bound on participants for a re-dial, recomputed from the power type on each
     * startConferenceFromRecords or repeatCallFromRecords call: 15 for power type 1 or 2,
     * otherwise 5.
     */
    public int meetingLimit;
    /**
     * The last call-range code that callLimitHandler recognised, and 0 before any. It is forwarded
     * as the "status" extra to the call-limit screen and to a new conference started from records.
     */
    public int callStatus;
    /**
     * Replaced by the getCompetence result on refreshMeeting's second thread; when that result is
     * null, -1 is sent to callLimitHandler instead.
     */
    public CallLimitInfo callLimitResult = new CallLimitInfo(-1);
    /**
     * Set from the "create" extra or from a result of the call-limit screen. While it is true,
     * refreshMeeting's first thread posts either OVERLIMIT_CALLSTATE or MISSED_CALL, and
     * conferenceHandler turns it back to false when it handles either message.
     */
    public boolean createMode = false;
    public PhoneMeetingListAdapter mergeAdapter;
    /**
     * True when the launching intent carried "fromdialedit"; it hides the add button.
     */
    public boolean fromDialEdit = false;
    public TextView callRangeText;
    public LinearLayout callRangeLayout;
    public RelativeLayout navigationView;
    public ImageButton addButton;
    public ImageView emptyImage;
    public TextView downHint;
    public TextView centerHint;
    public TextView callRangeTextVip;
    public TextView callLimitLevel;

    public LinearLayout emptyLayout;
    public ScrollView emptyScroll;
    public TextView conferenceCallRange;
    public Button updateButton;
    public ContacterManager contactManager;
    public DialogController dialogController;
    /**
     * Record picked by a long press, held until deleteConferenceListener confirms its deletion.
     */
    public ConferenceInfo pendingMerge;
    /**
     * Conference object tagged on the member_name view of the row last clicked or long-pressed.
     */
    public PhoneConference selectedMember;
    /**
     * Record tagged on the creat_state view of the clicked row. itemClickListener must set it
     * before startConferenceFromRecords or repeatCallFromRecords run, since both dereference it
     * without a null check.
     */
    public ConferenceInfo selectedMerge;

    /**
     * Values sent as the "isCreate" extra to ContacterForCallActivityCopy to name the flow it was
     * opened for: repeat to all, enter a running call, missed call, repeat to some, or new.
     */
    public static int PHONECONFERENCE_REPEAT_CALL_ALL = 1;
    public static int PHONECONFERENCE_IN_CALLING_ENTER = 2;
    public static int PHONECONFERENCE_MISSED_CALL = 3;
    public static int PHONECONFERENCE_REPEAT_CALL_PART = 4;
    public static int PHONECONFERENCE_NEW = 5;
    /**
     * Taken from the launching intent; MISSED_CALL handling forwards both lists to
     * RepeatCallPhoneMettingActivity. phoneNumbers can also be replaced by a result from the
     * call-limit screen.
     */
    public ArrayList<String> invitedUsers;
    public ArrayList<String> phoneNumbers;
    /**
     * Registered in init for two local broadcast actions and unregistered in onDestroy.
     */
    public ConferenceStatusReceiver receiver;
    public View bottomDivider;
    /**
     * Proxy to the bound OpenService; it is null until onServiceConnected and again after
     * onServiceDisconnected.
     */
    public IMConnection openService = null;
    /**
     * Becomes true once bindService reports success. The |= keeps it true if a later bind attempt
     * fails, so unbindOpenService still unbinds.
     */
    private boolean serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            Logger.log(Log.DEBUG, "kqa  phone   onserviceconnected");
            // asInterface turns the raw binder into the IMConnection proxy. The locale is pushed
            // right away, and a RemoteException is only logged.
            openService = IMConnection.Stub.asInterface(service);
            try {
                Logger.log(Log.DEBUG, "kqa  phone   reconnected");
                openService.setLocaleLanguage();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            Logger.log(Log.DEBUG, "kqa  phone   onServiceDisconnected");
            // Dropping the proxy makes the next bindOpenService call bind again instead of calling
            // a dead connection.
            openService = null;
        }
    };
    /**
     * Set on the call range layout in init; it opens the call-limit status screen through
     * lookMoreListener.
     */
    public View.OnClickListener lookMoreClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            lookMoreListener(null);
        }

    };
    /**
     * Tapping the empty-state image asks whether to pull the records from the cloud.
     */
    public View.OnClickListener emptyImageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showSyncRecordsDialog();
        }
    };
    public View.OnClickListener updateFromServerClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            showSyncPhoneDialog();
        }
    };
    /**
     * Closes both dialog helpers and drops the static participant list in ConferenceHistoryHolder,
     * which startConferenceFromRecords and repeatCallFromRecords otherwise read. It is passed as
     * the second button handler of the long-press delete dialog.
     */
    public DialogInterface.OnClickListener dismissListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            if (newAlertDialogUtil1 != null)
                newAlertDialogUtil1.dismiss();
            if (newAlertDialogUtil != null) {
                newAlertDialogUtil.dismiss();
            }
            if (ConferenceHistoryHolder.parts != null) {
                ConferenceHistoryHolder.parts = null;
            }
        }
    };
    /**
     * Cancel button of the cloud sync prompt built by showSyncPhoneDialog.
     */
    public View.OnClickListener cancelSyncListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
        }
    };
    /**
     * Starts the sync first, then closes the prompt; startUpdateFromServer shows its own wait
     * dialog.
     */
    public View.OnClickListener confirmSyncListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            startUpdateFromServer();
            dialogController.dismissAll();
        }
    };
    /**
     * Builds the sync prompt reached from the empty state. A new DialogController replaces the
     * previous one, so later dismissAll calls reach only this latest controller.
     */
    public final void showSyncRecordsDialog() {
        dialogController = new DialogController(PhoneMeetingInProgressActivityCopy.this);
        AlertDialogView alertView = new AlertDialogView(context);
        alertView.setTitleImage(R.drawable.alertdialog_iv_icon);
        alertView.setCenterMessage(getResources().getString(R.string.cloud_synchronous_phone_records));
        alertView.setTextPadding();
        alertView.setDialogTitle(getResources().getString(R.string.dialog_alert_title), true);
        alertView.showButtons(R.string.cancel, R.string.confirm, cancelSyncRecordsListener, confirmSyncRecordsListener);
        dialogController.showRoundedDialog(alertView);
    }
    public View.OnClickListener cancelSyncRecordsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
        }
    };
    /**
     * Besides starting the sync, this switches the screen from the empty state to list mode at
     * once, before the task returns. The list fills when onPostExecute reloads the first page.
     */
    public View.OnClickListener confirmSyncRecordsListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
            startUpdateFromServer();
            emptyLayout.setVisibility(View.GONE);
            emptyScroll.setVisibility(View.GONE);
            callRangeLayout.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);

        }
    };
    public View.OnClickListener deleteAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            showDeleteAllDialog();
        }

    };
    /**
     * Calls clearAll on the store, then empties the in-memory list. DELETE_CALLSTATE is posted
     * only when the list had items, so with an already empty list the screen is left as it is.
     */
    public View.OnClickListener confirmDeleteAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
            conferenceDataManager.clearAll();
            Logger.log(Log.DEBUG, "InProgressActivityCopy.deleteAllCallRecord delete all success ~~~ conferenceMerges : " + conferenceMerges);
            if (conferenceMerges != null && conferenceMerges.size() > 0) {
                conferenceMerges.clear();
                conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.DELETE_CALLSTATE);
            }
        }
    };
    /**
     * Cancel of the delete-all prompt; it also drops the static participant list.
     */
    public View.OnClickListener cancelDeleteAllListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
            if (ConferenceHistoryHolder.parts != null) {
                ConferenceHistoryHolder.parts = null;
            }
        }
    };
    /**
     * Handles message 1 from the worker in updatePhoneConferenceData after the merged records are
     * written; other message codes are ignored.
     */
    public Handler loadHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                dismissProgressDialog();
                // Queries every merged record of the user without the paging cursor. If there are
                // any, the result replaces conferenceMerges as a whole.
                List<ConferenceInfo> query = conferenceDataManager.findConferenceMerges(userAccount);
                if (query != null && query.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    emptyScroll.setVisibility(View.GONE);
                    callRangeLayout.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    conferenceMerges = query;
                    mergeAdapter.mergeConferences(conferenceMerges);
                    mergeAdapter.notifyDataSetChanged();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyScroll.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    callRangeLayout.setVisibility(View.GONE);
                    deleteAllButton.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    // With no records, the call-limit code cached in the login config is sent as
                    // the message code, so the range text is still formatted.
                    int status = getLoginConfig().getCallLimitStatus();
                    callLimitHandler.sendEmptyMessage(status);
                }

            }
        }

    };
    /**
     * Binds OpenService only while no proxy is held; with a live proxy it only pushes the locale
     * again. BIND_ABOVE_CLIENT marks the service as more important to the system than this
     * activity.
     */
    public void bindOpenService() {
        if (openService == null) {
            Intent intent = new Intent(this, OpenService.class);
            serviceBound |= bindService(intent, serviceConnection, Context.BIND_ABOVE_CLIENT);
            Logger.log(Log.DEBUG, "kqa ------------- phone  bindService ");
        } else {
            try {
                Logger.log(Log.DEBUG, "kqa ------------- phone  reconnection ");
                openService.setLocaleLanguage();
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }
    }
    /**
     * Reads the records the adapter tagged on the row's member_name and creat_state views and asks
     * for confirmation, passing deleteConferenceListener and dismissListener as the two button
     * handlers. Returning true consumes the long press, so no click follows it.
     */
    public View.OnLongClickListener itemLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            selectedMember = (PhoneConference) v.findViewById(R.id.member_name).getTag();
            pendingMerge = (ConferenceInfo) v.findViewById(R.id.creat_state).getTag();
            String message = getResources().getString(R.string.delete_conference_his);
            String left_text = context.getResources().getString(R.string.cancel);
            String right_text = context.getResources().getString(R.string.confirm);
            newAlertDialogUtil1.showAlertDialog("", message, left_text, right_text, deleteConferenceListener, dismissListener);
            return true;
        }

    };
    /**
     * Deletes the long-pressed record from the store, then from the list, then posts REFRESH_DATAS
     * so the adapter and the empty-state toggle are refreshed.
     */
    public DialogInterface.OnClickListener deleteConferenceListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirm dialog closes first, whether or not a record is pending.
            newAlertDialogUtil1.dismiss();
            if (pendingMerge != null) {

                Logger.log(Log.ERROR, "InProgressActivityCOpy.long enter click  pcForShow=" + pendingMerge);
                // The related ids hold every conference id folded into this record, comma
                // separated, so one row's deletion covers all of them.
                conferenceDataManager.clearConferenceHistory(pendingMerge.getPhoneConferenceId(), pendingMerge.getRelatedConfIds());
                Logger.log(Log.ERROR, "InProgressActivityCOpy.long enter click   !contains pcForShow:" +
                        pendingMerge.getPhoneConferenceId());
                ConferenceInfo temp = null;
                // The scan keeps the last record whose id matches. If none matches, only the store
                // changes and the list is redrawn unchanged.
                for (ConferenceInfo phoneConferenceMerge : conferenceMerges) {
                    if (phoneConferenceMerge.getPhoneConferenceId().equals(pendingMerge.getPhoneConferenceId())) {
                        temp = phoneConferenceMerge;
                    }

                }
                if (temp != null) {
                    conferenceMerges.remove(temp);
                    Logger.log(Log.DEBUG, "InProgressActivityCOpy.long enter click   temp != null");
                } else {
                    Logger.log(Log.DEBUG, "InProgressActivityCOpy.long enter click   temp == null");
                }

                conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.REFRESH_DATAS);
            }
        }
    };
    /**
     * Counts conferences still running before opening the contact picker. A record counts when its
     * related info has a status other than close or interrupt and its own status is neither "-1"
     * nor "2". Example: conferenceLimit 1 with one running record gives 1 < 1 false, so only the
     * limit toast appears.
     */
    public View.OnClickListener addPhoneClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int callingNumber = 0;

            if (conferenceMerges != null) {
                for (ConferenceInfo temp : conferenceMerges) {
                    if ((temp != null) && (temp.getRelatedInfo() != null) && (temp.getRelatedInfo().getStatus() != null) && (!temp.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.closeStatus)) && (!temp.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.conferenceIntercept) && (!temp.getStatus().equals("-1"))
                            && (!temp.getStatus().equals("2")))) {
                        callingNumber++;
                    }
                }
            }
            if (callingNumber < conferenceLimit) {
                Intent intent = new Intent();
                intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                Bundle bundle = new Bundle();
                bundle.putString("response", "createphonemetting");
                bundle.putBoolean("dialrecord", true);
                Logger.log(Log.DEBUG, "jx0823---InProgressActivityCopy.createNewConferenceListener  dialrecord  is true");
                intent.putExtras(bundle);
                intent.setFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
                startActivity(intent);
            } else {
                // Formatted with the current conferenceLimit, for example 5 once refreshMeeting
                // has raised it.
                ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more), conferenceLimit));
            }

        }

    };
    /**
     * Chooses one of three flows from the tapped record. A finished record (close or interrupt)
     * whose status is not "-1" or "2" is started again through startConferenceFromRecords. Status
     * "-1" or "2" opens the picker as a missed call with the related info. Any other record with
     * related info opens the picker to add members to the running call.
     */
    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            selectedMember = (PhoneConference) view.findViewById(R.id.member_name).getTag();
            selectedMerge = (ConferenceInfo) view.findViewById(R.id.creat_state).getTag();
            // Rows without tags do nothing.
            if (selectedMerge == null) {
                return;
            }
            Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.onclickListener  phoneConferenceMerge : " + selectedMerge);
            if (selectedMember == null) {
                return;
            }
            // Participants are loaded from the store by topic only when the conference has none
            // yet, so later taps reuse them.
            if (selectedMember.getParticipants() == null) {
                List<ConferenceParticipant> participants = conferenceDataManager.findParticipants(
                        selectedMember.getTopic());
                if (participants != null){
                    selectedMember.setParticipants(participants);
                }
            }
            Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.onclickListener  phoneConference : " + selectedMember);
            // Attached so that the branches below, and startConferenceFromRecords through
            // selectedMerge, see the tapped conference.
            selectedMerge.setPhoneConference(selectedMember);
            if (selectedMerge.getRelatedInfo() != null && !selectedMerge.getStatus().equals("-1") && !selectedMerge.getStatus().equals("2") && (ConferenceStatusReceiver.closeStatus.equals(selectedMerge.getRelatedInfo().getStatus()) || ConferenceStatusReceiver.conferenceIntercept.equals(selectedMerge.getRelatedInfo().getStatus()))) {
                startConferenceFromRecords();
            } else if (selectedMerge.getRelatedInfo() != null && (selectedMerge.getStatus().equals("-1")||selectedMerge.getStatus().equals("2"))) {
                //选择缺席会议跳转
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                bundle.putString("response", "createphonemetting");
                bundle.putSerializable("phoneconference", selectedMerge.getRelatedInfo());
                bundle.putInt("isCreate", PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_MISSED_CALL);
                bundle.putBoolean("dialrecord", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else if (selectedMerge.getRelatedInfo() != null) {
                // The running-call branch sends the tapped conference object itself, not the
                // related info.
                Bundle bundle = new Bundle();
                Intent intent = new Intent();
                intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                bundle.putSerializable("phoneconference", selectedMember);
                bundle.putInt("isCreate", PhoneMeetingInProgressActivityCopy.PHONECONFERENCE_IN_CALLING_ENTER);
                bundle.putString("response", "addmettingmember");
                bundle.putBoolean("dialrecord", true);
                intent.putExtras(bundle);
                startActivity(intent);
            } else {
                Logger.log(Log.ERROR, "PhoneMeetingInProgressActivityCopy.onclickListener  p683   honeConferenceMerge.getPhoneConference == null ! ");
            }
        }

    };
    /**
     * Static and holding a WeakReference, so a queued message keeps the activity only weakly
     * reachable; if the activity has been collected, the message is dropped. Any message runs
     * repeatCallFromRecords on the main thread.
     */
    public static class RefreshHandler extends Handler {
        public WeakReference<PhoneMeetingInProgressActivityCopy> activityRef;
        public RefreshHandler(PhoneMeetingInProgressActivityCopy activity){
            activityRef = new WeakReference<PhoneMeetingInProgressActivityCopy>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            PhoneMeetingInProgressActivityCopy activity = activityRef.get();
            if(activity != null)
                activity.repeatCallFromRecords();

        }

    }
    /**
     * Created during field initialisation on the main thread, so its messages are handled on the
     * main looper; the same holds for the other handler fields.
     */
    public final RefreshHandler refreshHandler = new RefreshHandler(this);
    public Handler delayHandler = new Handler();
    /**
     * Ends the load-more spinner; refreshDatas posts it with a 2000 ms delay after every load.
     * Exceptions from the layout are only logged.
     */
    public final Runnable refreshRunnable = new Runnable() {
        @Override
        public void run() {
            try {
                refreshLayout.setLoading(false);
            } catch (Exception e) {
                e.printStackTrace();
            }

        }

    };
    /**
     * Like the other cancel handlers, it closes the dialogs and drops the static participant list.
     */
    private View.OnClickListener cancelDialogListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (dialogController != null) {
                dialogController.dismissAll();
            }
            if (ConferenceHistoryHolder.parts != null) {
                ConferenceHistoryHolder.parts = null;
            }
        }
    };
    /**
     * msg.what is a call-range code: -1 means unknown, and 1 to 7 and 101 are the codes
     * getCallRegionRange maps. For a known code it updates the level label and hint, colours the
     * matching part of the range text and bolds the section headings. For 101 it shows the VIP
     * text instead.
     */
    public Handler callLimitHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.callLimitHandler   msg.what = " + msg.what);
            int msgResult = msg.what;
            // getCallRegionRange returns null for codes it does not map, so such codes leave the
            // labels and callStatus untouched, just as -1 does.
            if (msgResult != -1 && getCallRegionRange(msgResult) != null) {
                callRangeTextVip.setVisibility(View.GONE);
                callLimitLevel.setText(getCallRangeLabel(msgResult));
                callStatus = msgResult;
                downHint.setText(context.getResources().getString(R.string.call_range_prompt) + getCallRangeLabel(msgResult));
            }
            // Both builders copy only the plain text, so spans from an earlier message are not
            // carried over. A view's text changes only where setText is called below.
            SpannableStringBuilder builder = new SpannableStringBuilder(callRangeText.getText().toString());
            SpannableStringBuilder builder1 = new SpannableStringBuilder(callRangeTextVip.getText().toString());

            ForegroundColorSpan redSpan = new ForegroundColorSpan(Color.parseColor("#e64b53"));
            // For codes 3 to 7, the span starts at the label followed by a dot and covers those
            // two characters plus as many more as the region text has. Example: "A." at index 40
            // with a 12-character region text gives the span 40 to 54.
            if (msgResult != -1 && msgResult != 1 && msgResult != 2 && getCallRegionRange(msgResult) != null && msgResult != 101) {
                callRangeTextVip.setVisibility(View.GONE);
                int startIndex = callRangeText.getText().toString().indexOf(getCallRangeLabel(msgResult) + ".");
                builder.setSpan(redSpan, startIndex, startIndex + getCallRegionRange(msgResult).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // For VIP, the plain range text is hidden and the span runs from one past the "VIP"
            // position for the length of the VIP region text. Example: "VIP" at 10 with a
            // 20-character text gives 11 to 31.
            if (msgResult == 101) {
                callRangeText.setVisibility(View.GONE);
                callRangeTextVip.setVisibility(View.VISIBLE);
                int startIndex = callRangeTextVip.getText().toString().indexOf(getCallRangeLabel(msgResult));
                builder1.setSpan(redSpan, startIndex + 1, startIndex + getCallRegionRange(msgResult).length() + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                callRangeTextVip.setText(builder1);
            } else if (msgResult == 1 || msgResult == 2) {
                callRangeTextVip.setVisibility(View.GONE);
                // Codes 1 and 2 share one label. The span covers the label, the region text and
                // two more characters, and is skipped with a log when the label is not in the
                // text.
                int startIndex = callRangeText.getText().toString().indexOf(getCallRangeLabel(msgResult));
                if (startIndex >= 0) {
                    builder.setSpan(redSpan, startIndex, startIndex + getCallRegionRange(msgResult).length() + getCallRangeLabel(msgResult).length() + 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                } else {
                    Logger.log(Log.ERROR, "PhoneMeetingInProgressActivityCopy.callLimitHandler====msgResult 1 or 2 startIndex < 0 ");
                }
            }
            // For every known code except VIP, this bolds the permission title and each heading
            // "A." to "E." at its first occurrence, then puts the styled text back. This is the
            // only point where callRangeText receives the builder, so the colour span added above
            // also becomes visible here.
            if (msgResult != -1 && getCallRegionRange(msgResult) != null && msgResult != 101) {
                String s = callRangeText.getText().toString();
                String[] indexArr = {context.getResources().getString(R.string.phone_conference_permission), "A.", "B.", "C.", "D.", "E."};
                for (int n = 0; n < indexArr.length; n++) {
                    if (s.contains(indexArr[n])) {
                        int startIndex = s.indexOf(indexArr[n]);
                        builder.setSpan(new StyleSpan(Typeface.BOLD), startIndex, startIndex + indexArr[n].length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                    }
                }
                callRangeText.setText(builder);
            }
        }
    };
    /**
     * Runs on the main thread for messages from the worker threads and listeners, keyed by the
     * ConferenceStatusReceiver codes. Codes 1, 2, 5 and 6 hand conferenceMerges to the adapter
     * again, 3 opens the repeat-call screen and 4 shows the limit toast. Afterwards the list or
     * the empty state is shown according to the size of conferenceMerges.
     */
    public Handler conferenceHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            if (conferenceMerges != null) {
                for (ConferenceInfo phoneConferenceMerge : conferenceMerges) {
                    if ((phoneConferenceMerge.getRelatedInfo() != null) && (phoneConferenceMerge.getRelatedInfo().getStatus() != null) && (!phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.closeStatus))) {
                        phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.conferenceIntercept);
                    }
                }
            }
            Logger.log(Log.DEBUG, "wbe  inprogress conferenceHandler----msg.what ==> " + msg.what);
            if (msg.what == ConferenceStatusReceiver.INCALLING_CALLSTATE) {
                Logger.log(Log.DEBUG, "wbe  inprogress conferenceHandler----case 1 openPhone ==> " + getAppContext().openPhone);
                if (conferenceMerges != null) {
                    mergeAdapter.mergeConferences(conferenceMerges);
                    mergeAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == ConferenceStatusReceiver.CANCEL_CALLSTATE) {

                if (conferenceMerges != null) {
                    mergeAdapter.mergeConferences(conferenceMerges);
                    mergeAdapter.notifyDataSetChanged();
                }
            } else if (msg.what == ConferenceStatusReceiver.MISSED_CALL) {
                // Reset so the next refreshMeeting, which runs on every onResume, does not post
                // this message again.
                createMode = false;
                Intent intent = new Intent(PhoneMeetingInProgressActivityCopy.this, RepeatCallPhoneMettingActivity.class);
                intent.putStringArrayListExtra("invited_users", invitedUsers);
                intent.putStringArrayListExtra("phones", phoneNumbers);
                startActivity(intent);
            } else if (msg.what == ConferenceStatusReceiver.OVERLIMIT_CALLSTATE) {
                createMode = false;
                ToastUtil.show(String.format(context.getResources().getString(R.string.cannot_create_more), conferenceLimit));
            } else if (msg.what == ConferenceStatusReceiver.DELETE_CALLSTATE) {
                mergeAdapter.mergeConferences(conferenceMerges);
                mergeAdapter.notifyDataSetChanged();
            }else if(msg.what == ConferenceStatusReceiver.REFRESH_DATAS){
                Logger.log(Log.DEBUG,"do====PhoneMeetingInProgressActivityCopy.conferenceHandler:6");
                mergeAdapter.mergeConferences(conferenceMerges);
                mergeAdapter.notifyDataSetChanged();
            }
            // This runs for every message code, so deleting the last record switches the screen to
            // the empty state.
            if (conferenceMerges != null && conferenceMerges.size() > 0) {
                emptyLayout.setVisibility(View.GONE);
                emptyScroll.setVisibility(View.GONE);
                callRangeLayout.setVisibility(View.VISIBLE);
                deleteAllButton.setVisibility(View.VISIBLE);
                updateButton.setVisibility(View.VISIBLE);
                bottomDivider.setVisibility(View.VISIBLE);
                listView.setVisibility(View.VISIBLE);
            } else {
                emptyLayout.setVisibility(View.VISIBLE);
                emptyScroll.setVisibility(View.GONE);
                listView.setVisibility(View.GONE);
                callRangeLayout.setVisibility(View.GONE);
                deleteAllButton.setVisibility(View.GONE);
                updateButton.setVisibility(View.GONE);
                bottomDivider.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Re-dial from the list. With a network, it shows the wait dialog and refreshes the count of
     * in-progress conferences on a worker thread, then posts to refreshHandler so
     * repeatCallFromRecords runs on the main thread and closes that dialog.
     */
    private View.OnClickListener repeatCallClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                showWaitDialog();
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // Uses the same lowercased login name as userAccount.
                        List<PhoneConference> list = conferenceApi.listConferencesInProgress(new DefaultResultListener(), getLoginConfig().getUserName().toLowerCase(), PhoneMeetingInProgressActivityCopy.this);
                        Logger.log(Log.DEBUG, "");
                        if (list != null) {
                            // openPhone holds the number of conferences the server reports as in
                            // progress; a null reply counts as 0.
                            getAppContext().openPhone = list.size();
                        } else {
                            getAppContext().openPhone = 0;
                        }
                        // Sent only after openPhone is stored, so repeatCallFromRecords compares
                        // against the fresh count.
                        refreshHandler.sendEmptyMessage(0);

                    }
                }).start();
            } else {
                ToastUtil.show(getResources().getString(R.string.io_exception));
            }
        }

    };

    /**
     * Folds server conferences into merged records appended to conferenceMerges. Each title is the
     * participants' display names, each followed by a comma. A conference whose title equals that
     * of the last record only raises that record's count and appends its topic to the related ids.
     * Example: titles "X,Y,", "X,Y,", "Z," give two records, the first with count 2 and related
     * ids "t1,t2".
     */
    public void addFromServerDatas(List<PhoneConference> phoneconferencelist) {
        if (conferenceMerges == null) {
            conferenceMerges = new ArrayList<ConferenceInfo>();
        }
        if (phoneconferencelist != null && phoneconferencelist.size() > 0) {
            for (PhoneConference phoneConference : phoneconferencelist) {
                ConferenceInfo phoneConferenceMerge = new ConferenceInfo();
                StringBuilder sb = new StringBuilder();
                if (phoneConference.getParticipants() != null) {
                    for (ConferenceParticipant participant : phoneConference.getParticipants()) {
                        Logger.log(Log.DEBUG," wbe reset phonelist--name-->"+participant.getParticipantName());
                        sb.append(contactManager.getDisplayName(StringUtil.addDefaultDomain(participant.getParticipantName()))).append(",");
                    }
                }
                // Only the last record is compared, so equal titles that are not adjacent stay
                // separate, and the tail left by an earlier call can absorb the first new
                // conference.
                String title = sb.toString();
                if (conferenceMerges.size() != 0 && conferenceMerges.get(conferenceMerges.size() - 1).getTitle().equals(title)) {
                    conferenceMerges.get(conferenceMerges.size() - 1).setCount(conferenceMerges.get(conferenceMerges.size() - 1).getCount() + 1);
                    conferenceMerges.get(conferenceMerges.size() - 1).setRelatedConfIds(conferenceMerges.get(conferenceMerges.size() - 1).getRelatedConfIds() + "," + phoneConference.getTopic());

                } else {
                    // A new record takes the first conference's topic, create time and object;
                    // later merges change neither.
                    phoneConferenceMerge.setCount(1);
                    phoneConferenceMerge.setTitle(title);
                    phoneConferenceMerge.setUpdateTime(phoneConference.getCreateTime());
                    phoneConferenceMerge.setPhoneConferenceId(phoneConference.getTopic());
                    phoneConferenceMerge.setRelatedConfIds(phoneConference.getTopic());
                    phoneConferenceMerge.setPhoneConference(phoneConference);
                    conferenceMerges.add(phoneConferenceMerge);
                }
            }
        }
    }
    /**
     * Non-static so it can reach conferenceMerges and the handlers. LocalBroadcastManager delivers
     * onReceive on the main thread.
     */
    public class ConferenceStatusReceiver extends BroadcastReceiver {
        /**
         * Message codes that conferenceHandler reads as msg.what.
         */
        private static final int REFRESH_DATAS = 6;
        private static final int DELETE_CALLSTATE = 5;
        private static final int OVERLIMIT_CALLSTATE = 4;
        private static final int MISSED_CALL = 3;
        private static final int CANCEL_CALLSTATE = 2;
        private static final int INCALLING_CALLSTATE = 1;
        /**
         * Related-info status values that mark a conference as over; records with either value are
         * not counted as running.
         */
        private static final String closeStatus = "close";
        private static final String conferenceIntercept = "interrupt";

        @Override
        public void onReceive(Context context, Intent intent) {
            Logger.log(Log.DEBUG, "wbe bb=======notifyRefreshNotice 33 ==onReceive =");
            String action = intent.getAction();
            // A closed conference: every record with that id gets related status close and its own
            // status "0", then CANCEL_CALLSTATE redraws the list.
            if ("metting_status_close".equals(action)) {
                String confId = intent.getStringExtra("confId");
                Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.BrocastReceiver---confId--->" + confId);
                if (conferenceMerges != null) {
                    for (int i = 0; i < conferenceMerges.size(); i++) {
                        if (conferenceMerges.get(i).getPhoneConferenceId().equals(confId)) {
                            conferenceMerges.get(i).getRelatedInfo().setStatus("close");
                            conferenceMerges.get(i).setStatus("0");
                        }
                    }
                }
                conferenceHandler.sendEmptyMessage(CANCEL_CALLSTATE);
            } else if ("ptt_missed_call".equals(action)){

                // Missed call: the same full reload that onResume performs, ending with a fresh
                // server query through refreshMeeting.
                if (conferenceMerges != null) {
                    conferenceMerges.clear();
                }
                lastUpdateTime = "";
                Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p291  brfore refreshDatas  onResume conferenceMerges : " + conferenceMerges);
                getAppContext().openPhone = 0;
                refreshDatas();
                if (conferenceMerges != null && conferenceMerges.size() > 0) {
                    Logger.log(Log.DEBUG, "InProgressActivityCopy.onResume  conferenceMerges.size->" + conferenceMerges.size());
                    showWaitDialog();
                    emptyLayout.setVisibility(View.GONE);
                    emptyScroll.setVisibility(View.GONE);
                    callRangeLayout.setVisibility(View.VISIBLE);
                    deleteAllButton.setVisibility(View.VISIBLE);
                    updateButton.setVisibility(View.VISIBLE);
                    bottomDivider.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.VISIBLE);
                    List<ConferenceInfo> mergeRemove = conferenceMerges;

                    for (ConferenceInfo phoneConferenceMerge : mergeRemove) {

                        if ((phoneConferenceMerge.getRelatedInfo() != null) && (!closeStatus.equals(phoneConferenceMerge.getRelatedInfo().getStatus())) && (!conferenceIntercept.equals(phoneConferenceMerge.getRelatedInfo().getStatus())) && (!phoneConferenceMerge.getStatus().equals("-1"))) {
                            phoneConferenceMerge.getStatus().equals("2");
                        }
                    }

                    dismissProgressDialog();

                    mergeAdapter.mergeConferences(mergeRemove);
                    mergeAdapter.notifyDataSetChanged();
                    // listCount is recorded only on this path.
                    listCount = mergeAdapter.getCount();
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    emptyScroll.setVisibility(View.GONE);
                    listView.setVisibility(View.GONE);
                    callRangeLayout.setVisibility(View.GONE);
                    deleteAllButton.setVisibility(View.GONE);
                    updateButton.setVisibility(View.GONE);
                    bottomDivider.setVisibility(View.GONE);
                    int status = getLoginConfig().getCallLimitStatus();
                    callLimitHandler.sendEmptyMessage(status);
                }
                refreshMeeting();
            }
        }

    }
    /**
     * Request 77 is the call-limit screen opened by lookMoreListener, and result 111 carries a
     * create flag and a phone list. Android delivers the result before onResume, so the
     * refreshMeeting started there sees the new createMode.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (77 == requestCode && 111 == resultCode) {
            createMode = data.getBooleanExtra("create", false);
            phoneNumbers = data.getStringArrayListExtra("phones");
        }
    }

    /**
     * Order matters here. activity is assigned before init because initListView builds the adapter
     * with it, and init must run before parserIntent, which sets the visibility of addButton
     * created in init.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.meeting_list_activity_copy);
        initTopBar(context.getResources().getString(R.string.conference_history));
        activity = this;
        newAlertDialogUtil = new DialogHelper(this);
        conferenceApi = new FormApi(this);
        userAccount = getLoginConfig().getUserName().toLowerCase();
        switchMode = getSliptSwitch().getPhoneViewGuide();
        if (switchMode == 1) {
            context = this;
            // The guide overlay hides itself when tapped.
            navigationView = (RelativeLayout) findViewById(R.id.navigation_view);
            navigationView.setVisibility(View.VISIBLE);
            SelranoUtil.saveUserPreference(context, "is_show_phone_view", 2);
            navigationView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    navigationView.setVisibility(View.GONE);
                }
            });
        }
        init();
        parserIntent();
        Logger.log(Log.DEBUG,"InProgressActivityCopy.onCreate kqa --------  phonemettinginprogress ping");
        bindOpenService();
        // May build merged records from older conference rows in the background; see
        // updatePhoneConferenceData.
        updatePhoneConferenceData();

    }

    /**
     * Reverses onCreate: unbinds the service, unregisters the receiver and empties the shared
     * list.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        unbindOpenService();
        if (receiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(receiver);
            receiver = null;
        }
        if (conferenceMerges != null) {
            conferenceMerges.clear();
        }
    }

    /**
     * Unlike parserIntent, only the fromdialedit extra is read again here; create, invited users
     * and phones keep their earlier values.
     */
    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Logger.log(Log.DEBUG, "InProgressActivityCopy.onNewIntent  enter fromDialEdit : " + fromDialEdit);
        if (intent != null) {
            fromDialEdit = intent.getBooleanExtra("fromdialedit", false);
            Logger.log(Log.DEBUG, "InProgressActivityCopy.onNewIntent  fromDialEdit : " + fromDialEdit);
            if (fromDialEdit) {
                addButton.setVisibility(View.GONE);
            } else {
                addButton.setVisibility(View.VISIBLE);
            }
            if (mergeAdapter != null) {
                mergeAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Rebuilds the list from the store on every return to the screen. It clears the list and the
     * paging cursor, sets openPhone to 0 until refreshMeeting's thread stores the server count,
     * loads the first page and toggles between list and empty state. It then asks the server for
     * running conferences and the call-limit code.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (conferenceMerges != null) {
            conferenceMerges.clear();
        }
        lastUpdateTime = "";
        Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p291  brfore refreshDatas  onResume conferenceMerges : " + conferenceMerges);
        getAppContext().openPhone = 0;
        refreshDatas();
        if (conferenceMerges != null && conferenceMerges.size() > 0) {
            Logger.log(Log.DEBUG, "InProgressActivityCopy.onResume  conferenceMerges.size->" + conferenceMerges.size());
            showWaitDialog();
            emptyLayout.setVisibility(View.GONE);
            emptyScroll.setVisibility(View.GONE);
            callRangeLayout.setVisibility(View.VISIBLE);
            deleteAllButton.setVisibility(View.VISIBLE);
            updateButton.setVisibility(View.VISIBLE);
            bottomDivider.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
            List<ConferenceInfo> mergeRemove = conferenceMerges;

            for (ConferenceInfo phoneConferenceMerge : mergeRemove) {

                if ((phoneConferenceMerge.getRelatedInfo() != null) && (!ConferenceStatusReceiver.closeStatus.equals(phoneConferenceMerge.getRelatedInfo().getStatus())) && (!ConferenceStatusReceiver.conferenceIntercept.equals(phoneConferenceMerge.getRelatedInfo().getStatus())) && (!phoneConferenceMerge.getStatus().equals("-1"))) {
                    phoneConferenceMerge.getStatus().equals("2");
                }
            }

            dismissProgressDialog();

            mergeAdapter.mergeConferences(mergeRemove);
            mergeAdapter.notifyDataSetChanged();
            mergeAdapter.getCount();
        } else {
            emptyLayout.setVisibility(View.VISIBLE);
            emptyScroll.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
            callRangeLayout.setVisibility(View.GONE);
            deleteAllButton.setVisibility(View.GONE);
            updateButton.setVisibility(View.GONE);
            bottomDivider.setVisibility(View.GONE);
            // With no records, the cached call-limit code is shown at once; refreshMeeting's
            // second thread may then replace it with the server's code.
            int status = getLoginConfig().getCallLimitStatus();
            callLimitHandler.sendEmptyMessage(status);
        }
        refreshMeeting();

    }
    /**
     * Reads the launch extras. It must run after init, since it sets the visibility of addButton.
     */
    @Override
    public void parserIntent() {
        super.parserIntent();
        Intent intent = getIntent();
        createMode = intent.getBooleanExtra("create", false);
        invitedUsers = intent.getStringArrayListExtra("invited_users");
        phoneNumbers = intent.getStringArrayListExtra("phones");
        fromDialEdit = intent.getBooleanExtra("fromdialedit", false);
        if (fromDialEdit) {
            addButton.setVisibility(View.GONE);
        } else {
            addButton.setVisibility(View.VISIBLE);
        }
    }
    /**
     * Starts two independent worker threads and returns at once. The first lists running
     * conferences, may raise conferenceLimit, and in createMode posts OVERLIMIT_CALLSTATE or
     * MISSED_CALL. The second fetches the call-limit code for callLimitHandler. Results come back
     * only through the handlers and the shared openPhone count.
     */
    public void refreshMeeting() {
        conferenceApi = new FormApi(activity);
        new Thread() {
            @Override
            public void run() {
                super.run();
                List<PhoneConference> list = conferenceApi.listConferencesInProgress(new DefaultResultListener(), userAccount, activity);
                int power = SelranoUtil.getLoginConfig(activity).getPowerType();
                Logger.log(Log.DEBUG, " wbe phone inprogress   start  thread one power ：" + power);
                Logger.log(Log.DEBUG, " wbe phone inprogress   start  thread one iscreate ：" + createMode);
                // Checked before the createMode test. Example: power type 1 with 3 running
                // conferences gives a limit of 5, so 3 >= 5 fails and MISSED_CALL is posted.
                if (power > 0) {
                    conferenceLimit = 5;
                }
                if (createMode) {
                    if (list != null && list.size() >= conferenceLimit) {
                        conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.OVERLIMIT_CALLSTATE);

                    } else {
                        conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.MISSED_CALL);
                    }
                }
                if (list != null) {
                    getAppContext().openPhone = list.size();
                } else {
                    getAppContext().openPhone = 0;
                }

            }
        }.start();
        new Thread() {
            @Override
            public void run() {
                super.run();
                callLimitResult = conferenceApi.getCompetence(new DefaultResultListener(), userAccount);
                Logger.log(Log.DEBUG, " wbe phone inprogress   start  thread two callLimit ：" + callLimitResult);
                // This local callStatus shadows the field; the field changes only when
                // callLimitHandler accepts the code.
                int callStatus = callLimitResult != null ? callLimitResult.getCallStatus() : -1;
                Logger.log(Log.DEBUG, " wbe phone inprogress   start  thread two callStatus ：" + callStatus);
                callLimitHandler.sendEmptyMessage(callStatus);
            }
        }.start();
    }
    /**
     * One-time build of merged records, run only when the phone conference switch is 1 and the
     * store holds no merged records. It records changeDb69Key as 2, shows the wait dialog and
     * groups all stored conferences into merged records on a worker thread. loadHandler then
     * always receives 1, even when nothing was written.
     */
    public void updatePhoneConferenceData() {
        int status = getSliptSwitch().getPhoneConferenceSwitch();
        int count = PhoneConferenceManager.getInstance(appContext).countConferenceMerges();
        if (status == 1 && count <= 0) {
            SelranoUtil.saveUserPreference(context, AppConstant.changeDb69Key, 2);
            showWaitDialog();
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    PhoneConferenceManager manager = PhoneConferenceManager.getInstance(appContext);
                    List<PhoneConference> datas = manager.findAllConferences();
                    if (datas != null && datas.size() > 0) {
                        List<ConferenceInfo> list = new ArrayList<ConferenceInfo>();
                        for (PhoneConference phoneConference : datas) {
                            ConferenceInfo phoneConferenceMerge = new ConferenceInfo();
                            StringBuilder sb = new StringBuilder();
                            if (phoneConference.getParticipants() != null) {
                                for (ConferenceParticipant participant : phoneConference.getParticipants()) {

                                    String name = ContacterManager.getInstance(context).getDisplayName(StringUtil.addDefaultDomain(participant.getParticipantName()));
                                    sb.append(name).append(",");
                                }
                            }
                            String title = sb.toString();
                            // Adjacent conferences with equal titles merge. Unlike
                            // addFromServerDatas, the merged record takes the newest conference's
                            // identifier and create time, while the related ids keep all of them.
                            // Example: ids c1 then c2 with equal titles give id c2, count 2 and
                            // related ids "c1,c2".
                            if (list.size() != 0 && list.get(list.size() - 1).getTitle().equals(title)) {
                                list.get(list.size() - 1).setCount(list.get(list.size() - 1).getCount() + 1);
                                list.get(list.size() - 1).setUpdateTime(phoneConference.getCreateTime());
                                list.get(list.size() - 1).setPhoneConferenceId(phoneConference.getConferenceIdentifier());
                                list.get(list.size() - 1).setRelatedConfIds(list.get(list.size() - 1).getRelatedConfIds() + "," + phoneConference.getConferenceIdentifier());

                            } else {
                                phoneConferenceMerge.setCount(1);
                                phoneConferenceMerge.setTitle(title);
                                phoneConferenceMerge.setUpdateTime(phoneConference.getCreateTime());
                                phoneConferenceMerge.setPhoneConferenceId(phoneConference.getConferenceIdentifier());
                                phoneConferenceMerge.setRelatedConfIds(phoneConference.getConferenceIdentifier());
                                list.add(phoneConferenceMerge);
                            }
                        }
                        if (list.size() > 0) {
                            manager.insertConferenceMerges(list);
                        }
                    }
                    loadHandler.sendEmptyMessage(1);
                }
            }.start();
        }
    }
    /**
     * Finds the views, wires the listeners and registers the receiver. The adapter is built in
     * initListView before addButton is looked up, and parserIntent relies on addButton being set
     * here.
     */
    public final void init() {

        bottomDivider = findViewById(R.id.bottom_divide_line);
        conferenceDataManager = PhoneConferenceManager.getInstance(appContext);
        contactManager = ContacterManager.getInstance(context);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyScroll = (ScrollView) findViewById(R.id.empty_layout);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyImage.setOnClickListener(emptyImageClickListener);
        downHint = (TextView) findViewById(R.id.thost_down);
        centerHint = (TextView) findViewById(R.id.thost_center);
        callRangeText = (TextView) findViewById(R.id.call_range_text);
        callRangeTextVip = (TextView) findViewById(R.id.call_range_text_vip);
        callLimitLevel = (TextView) findViewById(R.id.call_limit_level);
        ImageLoader.loadResource(R.drawable.empty_image, emptyImage, context);
        ImageLoader.loadResource(R.drawable.pic_empty, emptyImage, context);
        ImageLoader.loadResource(R.drawable.empty_image, emptyImage, context);

        callRangeLayout = (LinearLayout) findViewById(R.id.conference_call_range_layout);
        callRangeLayout.setOnClickListener(lookMoreClickListener);
        conferenceCallRange = (TextView) findViewById(R.id.conference_call_range);
        // Replaced by callLimitHandler with the range prompt plus the level label once a known
        // code arrives.
        downHint.setText(context.getResources().getString(R.string.call_range_prompt_2));
        initListView();
        addButton = (ImageButton) findViewById(R.id.addphone);
        addButton.setVisibility(View.VISIBLE);
        addButton.setOnClickListener(addPhoneClickListener);
        deleteAllButton = (Button) findViewById(R.id.delete_all_btn);
        deleteAllButton.setOnClickListener(deleteAllClickListener);
        updateButton = (Button) findViewById(R.id.update_from_service_btn);
        updateButton.setOnClickListener(updateFromServerClickListener);
        // Registered with the app's LocalBroadcastManager, so only broadcasts sent through that
        // manager reach it.
        receiver = new ConferenceStatusReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("metting_status_close");
        filter.addAction("ptt_missed_call");
        AppContext.getLocalBroadcastManager().registerReceiver(receiver, filter);
    }
    /**
     * Pull-to-refresh is disabled while load-more stays on. Each load-more either fetches the next
     * page through refreshDatas or, when there is no more data, only stops the spinner.
     */
    public final void initListView() {
        refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.phonemeeting_swipe_container);
        listView = (ListView) findViewById(R.id.phoneMeetList);
        refreshLayout.setMoreData(true);
        refreshLayout.setEnabled(false);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW,
                Color.GREEN);
        refreshLayout.attachListView(context, listView);
        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                Logger.log(Log.DEBUG, "InProgressActivityCopy.init  setOnLoadListener  enter !!!");
                try {
                    if (refreshLayout.isMoreData()) {
                        Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p717  brfore refreshDatas  onLoadMore");
                        refreshDatas();
                    } else {
                        refreshLayout.setLoading(false);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        // The adapter starts with no data; refreshDatas and the handlers hand it conferenceMerges
        // later.
        mergeAdapter = new PhoneMeetingListAdapter(activity, null, itemClickListener, itemLongClickListener);

        listView.setAdapter(mergeAdapter);
    }

    /**
     * Loads the next page using lastUpdateTime as the cursor and appends it to conferenceMerges.
     * The page is sorted on its own by ConferenceInfo's natural order, and the whole list is then
     * handed to the adapter.
     */
    public final void refreshDatas() {
        if (conferenceMerges != null && conferenceMerges.size() > 0) {
            lastUpdateTime = conferenceMerges.get(conferenceMerges.size() - 1).getUpdateTime();
        }
        Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p908  lastUpdateTime : " + lastUpdateTime);
        // The store is queried on the calling thread, which is the main thread at every call site
        // here.
        currentDatas = conferenceDataManager.loadConferenceMerges(userAccount, lastUpdateTime, pageSize);
        if (currentDatas != null) {
            Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p912  currentDatas.size() : " + currentDatas.size());
            Logger.log(Log.DEBUG, "InProgressActivityCopy.refreshDatas  p1081 currentDatas : " + currentDatas);
            try {
                // A sort failure is only logged, leaving the page in load order.
                Collections.sort(currentDatas);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (conferenceMerges != null) {
                Logger.log(Log.ERROR, "InProgressActivityCopy.refreshDatas  p927  conferenceMerges != null !!! conferenceMerges.size = " + conferenceMerges);
                // Appending keeps the earlier pages, so the adapter always receives every loaded
                // page.
                conferenceMerges.addAll(currentDatas);
            } else if (currentDatas != null) {
                conferenceMerges = currentDatas;
                Logger.log(Log.ERROR, "InProgressActivityCopy.refreshDatas  p931  conferenceMerges == null !!!");
            }
            mergeAdapter.mergeConferences(conferenceMerges);
            mergeAdapter.notifyDataSetChanged();
            // A full page means more may follow. Example: with pageSize 15, a page of 15 keeps
            // load-more on, and a page of 9 turns it off.
            if (currentDatas.size() < pageSize) {
                refreshLayout.setMoreData(false);
            } else {
                refreshLayout.setMoreData(true);
            }

            // The spinner is stopped two seconds later in both branches.
            delayHandler.postDelayed(refreshRunnable, 2000);
        } else {
            delayHandler.postDelayed(refreshRunnable, 2000);
            refreshLayout.setMoreData(false);
            Logger.log(Log.ERROR, "InProgressActivityCopy.refreshDatas  p922  currentDatas == null !!!");
        }

    }

    /**
     * Replaces the local history with the server's. The background step does only the network call
     * and the store writes; onPostExecute, on the main thread, closes the wait dialog and reloads
     * the first page from the store. A null reply leaves the store as it was.
     */
    public class UpdateFromServerTask extends AsyncTask<String, Void, String> {
        @Override
        public String doInBackground(String... strings) {
            if (isCancelled()) {
                return null;
            }
            // A fresh FormApi replaces the shared conferenceApi field from this background thread.
            conferenceApi = new FormApi(activity);
            List<ConferenceInfo> list = conferenceApi.listPhoneHistories(new DefaultResultListener(), getLoginConfig().getUserName().toLowerCase());
            Logger.log(Log.DEBUG, "InProgressActivityCOpy.UpdateFromServerTask phoneConferenceMerges : " + list);
            if (list != null) {
                List allNoanswerConferenceIds = conferenceDataManager.findNoAnswerConferenceIds();
                Logger.log(Log.DEBUG, "InProgressActivityCOpy.UpdateFromServerTask allNoanswerConferenceIds :" + allNoanswerConferenceIds);
                // Records listed by findNoAnswerConferenceIds are kept through deleteExcept; when
                // there are none, clearAll is called.
                if (allNoanswerConferenceIds != null && allNoanswerConferenceIds.size() != 0) {
                    conferenceDataManager.deleteExcept(allNoanswerConferenceIds);
                } else {
                    conferenceDataManager.clearAll();
                }
                conferenceDataManager.insertConferenceMerges(list);
                // Conference details are inserted from the last server record to the first.
                for (int i = list.size() - 1; i >= 0; i--) {
                    ConferenceInfo phoneConferenceMerge = list.get(i);
                    conferenceDataManager.insertAsyncPhoneConference(phoneConferenceMerge.getPhoneConferenceId(), phoneConferenceMerge.getRelatedInfo());
                }
            }
            return null;
        }

        @Override
        public void onPostExecute(String result) {
            super.onPostExecute(result);
            dismissProgressDialog();
            Logger.log(Log.DEBUG, "InProgressActivityCOpy.UpdateFromServerTask conferenceMerges :" + conferenceMerges);
            // Clearing the list and the cursor makes refreshDatas reload from the first page
            // instead of appending.
            if (conferenceMerges != null) {
                conferenceMerges.clear();
                lastUpdateTime = "";
            }
            refreshDatas();
            mergeAdapter.mergeConferences(conferenceMerges);
            mergeAdapter.notifyDataSetChanged();
            if (conferenceMerges != null && conferenceMerges.size() > 0) {
                listView.setSelection(0);
            }

        }

    }
    /**
     * Shows the wait dialog before checking the network. Offline, the dialog is closed again and a
     * toast shown; otherwise UpdateFromServerTask closes it in onPostExecute.
     */
    public final void startUpdateFromServer() {
        showWaitDialog();
        try {
            if (SystemUtil.isNetworkConnected(context)) {
                new UpdateFromServerTask().execute();
            } else {
                dismissProgressDialog();
                ToastUtil.show(context.getResources().getString(R.string.check_connection));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    public final void dismissProgressDialog() {
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }
    /**
     * The same helper shows the wait dialog and is closed by dismissProgressDialog; it is
     * recreated when null.
     */
    public final void showWaitDialog() {
        if (newAlertDialogUtil == null) {
            newAlertDialogUtil = new DialogHelper(this);
        }
        newAlertDialogUtil.showProgressDialog(null, getResources().getString(R.string.wait_for_moment), null, true);
    }
    /**
     * Unbinds whenever a bind was made, connected or not.
     */
    public void unbindOpenService() {
        if (serviceBound) {
            Logger.log(Log.DEBUG, "kqa ------------- phone  unbindService ");
            unbindService(serviceConnection);
            // Reset so a second call does not unbind again; Android throws
            // IllegalArgumentException when unbinding a connection that is not bound.
            serviceBound = false;
        }
    }
    /**
     * Restarts a finished conference from its record. It closes open dialogs, refuses when the
     * adapter's in-calling count reaches conferenceLimit, and checks the static participant list
     * against meetingLimit. When the server count of open conferences is below conferenceLimit, it
     * opens the picker with the related info as a new conference and the current callStatus.
     */
    public final void startConferenceFromRecords() {
        if (this.newAlertDialogUtil != null) {
            this.newAlertDialogUtil.dismiss();
        }
        if (dialogController != null) {
            dialogController.dismissAll();
        }
        // Reaching the limit posts OVERLIMIT_CALLSTATE, which also resets createMode and shows the
        // formatted toast.
        if (mergeAdapter.getInCallingNumber() >= conferenceLimit) {
            conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.OVERLIMIT_CALLSTATE);
        } else {
            List<String> userList = new ArrayList<String>();
            List<ConferenceParticipant> userGroupList = new ArrayList<ConferenceParticipant>();
            List<String> phones = new ArrayList<String>();
            Map<String, List<String>> m = new HashMap<String, List<String>>();
            List<Map<String, List<String>>> listMobile = new ArrayList<Map<String, List<String>>>();
            int count = 0;
            if (conferenceMerges != null) {
                for (ConferenceInfo phoneConferenceMerge : conferenceMerges) {

                    if ((phoneConferenceMerge.getRelatedInfo() != null) && (!phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.closeStatus)) && (!phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.conferenceIntercept)) && (!phoneConferenceMerge.getStatus().equals("-1"))) {
                        count++;
                    }
                }
            }
            int typeNum =  SelranoUtil.getLoginConfig(context).getPowerType();
            if (typeNum != 2 && typeNum != 1) {
                meetingLimit = 5;
            } else {
                meetingLimit = 15;
            }
            // Example: power type 2 gives a limit of 15, so a list of 16 participants shows the
            // limit toast and nothing starts.
            if (ConferenceHistoryHolder.parts != null) {
                if (ConferenceHistoryHolder.parts.size() > meetingLimit) {
                    ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, meetingLimit));
                    return;
                }
            }
            if (ConferenceHistoryHolder.parts != null) {
                Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  if  ConferenceHistoryView.parts.size()--->" + ConferenceHistoryHolder.parts.size());
                for (ConferenceParticipant part : ConferenceHistoryHolder.parts) {

                    // The owner's phone becomes appContext.myContact. Other participants are
                    // sorted by partner type: 0 into user names, 3 into group entries, 1 into
                    // phone numbers and 2 into name-to-phone entries.
                    if (part.getIsOwner() == 1) {
                        String phone = part.getParticipantPhone();
                        appContext.myContact = new Contacts();
                        appContext.myContact.setContactNum(phone);
                    } else if (part.getPartnerType() == 0 || part.getPartnerType() == 3) {
                        if (part.getPartnerType() == 0) {
                            userList.add(part.getParticipantName());
                        } else {
                            userGroupList.add(part);
                        }
                    } else if (part.getPartnerType() == 1) {
                        phones.add(part.getParticipantPhone());
                    } else if (part.getPartnerType() == 2) {
                        List<String> mobileList = new ArrayList<String>();
                        mobileList.add(part.getParticipantPhone());
                        m.put(part.getParticipantName(), mobileList);
                        // Every type-2 participant goes into the same map, and that one map is
                        // added to listMobile each time, so the size of listMobile counts type-2
                        // participants.
                        listMobile.add(m);
                        Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  appContext.mobileContact--->" + m);
                    }
                }
            }
            Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  position--->" + count + ",  conferenceLimit : " + conferenceLimit + ",  openPhone = " + getAppContext().openPhone);
            // openPhone is the server count of running conferences; onResume sets it to 0 until
            // refreshMeeting's thread fills it.
            if (getAppContext().openPhone < conferenceLimit) {
                Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  if  phoneConference.getParticipant().size()--->" + (selectedMerge.getRelatedInfo().getParticipants() != null ? selectedMerge.getRelatedInfo().getParticipants().size() : null));
                // Nothing opens when the related info has no participants.
                if (selectedMerge.getRelatedInfo().getParticipants() != null) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                    bundle.putSerializable("phoneconference", selectedMerge.getRelatedInfo());
                    bundle.putInt("isCreate", PHONECONFERENCE_NEW);
                    Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  status--->" + callStatus);
                    // callStatus is 0 until callLimitHandler has accepted a code.
                    intent.putExtra("status", callStatus);
                    bundle.putBoolean("dialrecord", true);
                    intent.putExtras(bundle);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.cannot_create_more_phonemeeting));
            }
        }
    }
    public void lookMoreListener(View view) {

        if (SystemUtil.isNetworkConnected(context)) {
            Intent intent = new Intent(PhoneMeetingInProgressActivityCopy.this, PhoneCallLimitStatusActivityCopy.class);
            intent.putExtra("status", callStatus);
            // Request code 77 is the one onActivityResult checks.
            startActivityForResult(intent, 77);
        } else {
            ToastUtil.show(context.getResources().getString(R.string.connect_network));
        }

    }
    /**
     * Re-dials a conference from the static participant list, with the same dialog, in-calling and
     * participant limits as startConferenceFromRecords. When the list is as long as the record's
     * participant list, everyone is called again. Otherwise only the listed participants are sent,
     * split by partner type, with the owner's phone as ownerPhone.
     */
    public final void repeatCallFromRecords() {
        if (this.newAlertDialogUtil != null) {
            this.newAlertDialogUtil.dismiss();
        }
        if (dialogController != null) {
            dialogController.dismissAll();
        }
        if (mergeAdapter.getInCallingNumber() >= conferenceLimit) {
            conferenceHandler.sendEmptyMessage(ConferenceStatusReceiver.OVERLIMIT_CALLSTATE);
        } else {
            ArrayList<String> userList = new ArrayList<String>();
            ArrayList<ConferenceParticipant> userGroupList = new ArrayList<ConferenceParticipant>();
            ArrayList<String> phones = new ArrayList<String>();
            // Stays empty when the list has no owner entry.
            String myPhone = "";
            Map<String, List<String>> m = new HashMap<String, List<String>>();
            List<Map<String, List<String>>> listMobile = new ArrayList<Map<String, List<String>>>();
            int count = 0;
            if (conferenceMerges != null) {
                for (ConferenceInfo phoneConferenceMerge : conferenceMerges) {
                    if ((phoneConferenceMerge.getRelatedInfo() != null) && (!phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.closeStatus)) && (!phoneConferenceMerge.getRelatedInfo().getStatus().equals(ConferenceStatusReceiver.conferenceIntercept)) && (!phoneConferenceMerge.getStatus().equals("-1")) && (!phoneConferenceMerge.getStatus().equals("2"))) {
                        count++;
                    }
                }
            }
            int typeNum =  SelranoUtil.getLoginConfig(context).getPowerType();
            if (typeNum != 2 && typeNum != 1) {
                meetingLimit = 5;
            } else {
                meetingLimit = 15;
            }
            if (ConferenceHistoryHolder.parts != null) {
                if (ConferenceHistoryHolder.parts.size() > meetingLimit) {
                    ToastUtil.show(context.getResources().getString(R.string.telephone_meeting_limit, meetingLimit));
                    return;
                }
            }
            if (ConferenceHistoryHolder.parts != null) {
                Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  if  ConferenceHistoryView.parts.size()--->" + ConferenceHistoryHolder.parts.size());
                for (ConferenceParticipant part : ConferenceHistoryHolder.parts) {
                    if (part.getIsOwner() == 1) {
                        myPhone = part.getParticipantPhone();
                        appContext.myContact = new Contacts();
                        appContext.myContact.setContactNum(myPhone);
                    } else if (part.getPartnerType() == 0 || part.getPartnerType() == 3) {
                        if (part.getPartnerType() == 0) {
                            userList.add(part.getParticipantName());
                        } else {
                            userGroupList.add(part);
                        }
                    } else if (part.getPartnerType() == 1) {
                        phones.add(part.getParticipantPhone());
                    } else if (part.getPartnerType() == 2) {
                        List<String> mobileList = new ArrayList<String>();
                        mobileList.add(part.getParticipantPhone());
                        m.put(part.getParticipantName(), mobileList);
                        listMobile.add(m);
                        Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  appContext.mobileContact--->" + m);
                    }
                }
            }

            Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  position--->" + count + ",  conferenceLimit : " + conferenceLimit + ",  openPhone = " + getAppContext().openPhone);
            if (getAppContext().openPhone < conferenceLimit) {
                Logger.log(Log.DEBUG, "PhoneMeetingInProgressActivityCopy.repeatcall  if  phoneConference.getParticipant().size()--->" + (selectedMerge.getRelatedInfo().getParticipants() != null ? selectedMerge.getRelatedInfo().getParticipants().size() : null));
                // Sizes are compared, not contents. Example: a record with 4 participants and a
                // list of 4 gives REPEAT_CALL_ALL, while a list of 2 (the owner and one type-0
                // user) gives REPEAT_CALL_PART with one invited user.
                if (ConferenceHistoryHolder.parts != null && selectedMerge.getRelatedInfo().getParticipants() != null && ConferenceHistoryHolder.parts.size() == selectedMerge.getRelatedInfo().getParticipants().size()) {
                    Bundle bundle = new Bundle();
                    Intent intent = new Intent();
                    intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                    bundle.putSerializable("phoneconference", selectedMerge.getRelatedInfo());
                    bundle.putInt("isCreate", PHONECONFERENCE_REPEAT_CALL_ALL);
                    bundle.putBoolean("dialrecord", true);
                    intent.putExtras(bundle);
                    startActivity(intent);

                } else {
                    // The owner is not counted, so a list holding only the owner, or a null list,
                    // yields 0 and only a toast.
                    int participantNumber = userList.size() + userGroupList.size() + listMobile.size() + phones.size();
                    if (participantNumber == 0) {
                        ToastUtil.show(context.getResources().getString(R.string.no_select_calling));
                        return;

                    }
                    Intent intent = new Intent();
                    intent.setClass(PhoneMeetingInProgressActivityCopy.this, ContacterForCallActivityCopy.class);
                    // In this flow the flow code goes straight onto the intent rather than into
                    // the bundle.
                    intent.putExtra("isCreate", PHONECONFERENCE_REPEAT_CALL_PART);

                    // The owner is labelled with the localized "me" string.
                    intent.putExtra("ownerName", PhoneMeetingInProgressActivityCopy.this.getResources().getString(R.string.me));
                    intent.putExtra("ownerPhone", myPhone);
                    intent.putStringArrayListExtra("invited_users", userList);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("invited_group_users", userGroupList);
                    bundle.putBoolean("dialrecord", true);
                    // the whole mobile contact list is wrapped as the single entry of "listMobile"
                    ArrayList mobileList = new ArrayList();
                    mobileList.add(listMobile);
                    bundle.putParcelableArrayList("listMobile", mobileList);
                    intent.putExtras(bundle);
                    intent.putStringArrayListExtra("phones", phones);
                    startActivity(intent);
                }
            } else {
                ToastUtil.show(context.getResources().getString(R.string.cannot_create_more_phonemeeting));
            }
        }
    }

    /**
     * Prompt behind the update button. Confirming runs confirmSyncListener, which starts the sync
     * without changing view visibility.
     */
    public final void showSyncPhoneDialog() {
        dialogController = new DialogController(PhoneMeetingInProgressActivityCopy.this);
        AlertDialogView alertView = new AlertDialogView(context);
        alertView.setTitleImage(R.drawable.alertdialog_iv_icon);
        alertView.setCenterMessageNew(getResources().getString(R.string.cloud_synchronous_phone));
        alertView.setTextPadding();
        alertView.setDialogTitle(getResources().getString(R.string.dialog_alert_title), true);
        alertView.showButtons(R.string.cancel, R.string.confirm, cancelSyncListener, confirmSyncListener);
        dialogController.showRoundedDialog(alertView);
    }
    /**
     * Confirmation for deleting all records; as in the other prompts, a fresh DialogController
     * replaces the old one.
     */
    public final void showDeleteAllDialog() {
        dialogController = new DialogController(PhoneMeetingInProgressActivityCopy.this);
        AlertDialogView alertView = new AlertDialogView(context);
        alertView.setTitleImage(R.drawable.alertdialog_iv_icon);
        alertView.setCenterMessage(getResources().getString(R.string.del_all_conference_record));
        alertView.setDialogTitle(getResources().getString(R.string.dialog_alert_title), true);
        alertView.showButtons(R.string.cancel, R.string.confirm, cancelDeleteAllListener, confirmDeleteAllListener);
        dialogController.showRoundedDialog(alertView);

    }
    /**
     * Maps a call-range code to its region text: 1 and 2 share one text, 3 to 7 have one each, and
     * 101 is the VIP text. Any other code gives null, which callLimitHandler treats as unknown.
     * The app locale is applied again before each lookup.
     */
    public final String getCallRegionRange(int status) {
        Logger.log(Log.DEBUG, "PhoneMeetingInProgressACtivityCopy.getCallRegionRange  index :" + status);
        SelranoUtil.setLocaleLanguage(context);
        String callLevel = null;
        switch (status) {
            case 1:
            case 2:
                callLevel = context.getResources().getString(R.string.call_region_two);
                break;
            case 3:
                callLevel = context.getResources().getString(R.string.call_region_three);
                break;
            case 4:
                callLevel = context.getResources().getString(R.string.call_region_four);
                break;
            case 5:
                callLevel = context.getResources().getString(R.string.call_region_five);
                break;
            case 6:
                callLevel = context.getResources().getString(R.string.call_region_sex);
                break;
            case 7:
                callLevel = context.getResources().getString(R.string.call_region_seven);
                break;
            case 101:
                callLevel = context.getResources().getString(R.string.conference_call_region_range_vip);
                break;
            default:
                break;
        }
        return callLevel;
    }
    /**
     * Maps the same codes to the label that callLimitHandler searches for in the range text: the
     * second permission string for 1 and 2, "A" to "E" for 3 to 7, "VIP" for 101, and null
     * otherwise. With "." appended, a letter label matches a heading such as "A.".
     */
    public final String getCallRangeLabel(int status) {
        String callLevel = null;
        switch (status) {
            case 1:
            case 2:
                callLevel = context.getResources().getString(R.string.phone_conference_permission_ii);
                break;
            case 3:
                callLevel = "A";
                break;
            case 4:
                callLevel = "B";
                break;
            case 5:
                callLevel = "C";
                break;
            case 6:
                callLevel = "D";
                break;
            case 7:
                callLevel = "E";
                break;
            case 101:
                callLevel = "VIP";
                break;
            default:
                break;
        }
        return callLevel;
    }

}
