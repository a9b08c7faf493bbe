/*
 * Shows the list of chats. A worker thread reads the chat rooms for the current hidden status from
 * MessageDao, retitles each one, and passes them to refreshHandler, which refills the shared list
 * on the main looper and notifies the adapter. The list is refreshed on resume, by broadcasts that
 * are registered between onResume and onPause, and after a chat is deleted or pinned. For trial
 * users, the refresh on resume waits for a background account check. A countdown Runnable posts
 * itself again every second on handler and shows the time left until hiddenResetTime in a view
 * stub that is inflated on first use. A web-login broadcast syncs the channels and more-page apps
 * on a worker thread while a progress dialog is shown.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.list.ChatListAdapter;
import com.raltarel.civetphone.app.ui.BaseTopBarActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.data.dao.MoreAppDao;
import com.raltarel.civetphone.data.dao.MoreDataHelper;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.AccountBean;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.AvatarLoader;
import com.raltarel.civetphone.util.DateUtils;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.ArrayList;
import android.os.AsyncTask;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import api.ChannelApi;
import app.api.DefaultResultListener;
import com.raltarel.civetphone.app.fragment.main.ChatsRecordFragment;
import app.model2.SortableEntry;
import app.store.ConferenceDao;
import app.store.MessageDao;
import model.ChannelInfo;
import model.MoreAppInfo;
import store.ChannelDao;
import util.StringUtil;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListFragment extends BaseFragment implements
        View.OnClickListener {

    private static ChatListFragment instance;
    private View rootView;
    public static boolean loading = false;
    /**
     * Static, so every instance shares it and it survives re-creation of the fragment.
     * RefreshHandler sets it to the wall-clock time each time it finishes filling the list.
     */
    public static long lastRefreshTime = 0L;
    /**
     * Wall-clock time of the last row click, set by ItemClickListener.
     */
    public static long lastClickTime = 0L;
    static long startTime = System.currentTimeMillis();
    SortableEntry bean;
    ListView listView = null;
    ChatListAdapter adapter = null;
    RelativeLayout unreadLayout;
    LinearLayout headerLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    /**
     * Static copies of the account's display settings, read again in every onCreateView.
     */
    public static int listTextSize;
    public static int screenWidth;
    public static int screenHeight;
    Context context;
    Timer timer = new Timer();
    private RefreshReceiver refreshReceiver = null;
    /**
     * Replaced in onActivityCreated by the shared chatMsgHisList, which RefreshHandler then
     * refills in place.
     */
    private List chatList = new ArrayList();
    List cachedList = new ArrayList();
    private SortableEntry cachedBean1 = null;
    private SortableEntry cachedBean2 = null;
    private SortableEntry cachedBean3 = null;
    private LoginReceiver loginReceiver = null;
    View timerView;
    private TextView timerText;
    private ImageView timerIcon;
    private ViewStub timerStub;
    /**
     * -1 means the countdown is stopped. A positive value is an end time in milliseconds, compared
     * with System.currentTimeMillis(). A value of 0 or any other negative value hides the timer.
     */
    long countdownEndTime = -1;
    /**
     * Runs the countdown ticks and also the dialog dismissal that LoginThread posts.
     */
    Handler handler = new Handler();
    Runnable countdownTask = new CountdownRunnable(this);
    TimerTask refreshTask = new RefreshTimerTask(this);

    ActionSheet dialogManager;

  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreateView(inflater, container, savedInstanceState);
		rootView = inflater.inflate(R.layout.chat_list, container,false);
	  // The worker classes below take the application context from this field when they are built,
	  // so it must be set before refreshList or showLoadingDialog runs.
	  context = getActivity();
    screenWidth = AccountUtils.getAccountBean(context).screenWidth;
    listTextSize = AccountUtils.getAccountBean(context).listTextSize;
    screenHeight = AccountUtils.getAccountBean(context).screenHeight;
		return rootView;
	}

    // 同步应用列表，标记为 true 的应用同时加入“更多”应用并发出广播
    static void updateMoreApps(Context context) {
        // This returns its result directly, on the caller's thread. LoginThread is the caller
        // shown, so the request stays off the main thread.
        List list = new ChannelApi().listChannels(new DefaultResultListener(),
                AccountUtils.getAccountBean(context, false).userId, -1, 1000, 1);
        // A null or empty result leaves the stored channels untouched. Only a non-empty result
        // replaces them, by clearing first and then saving.
        if (list != null && list.size() != 0) {
            ChannelDao.getInstance(context).clear();
            ChannelDao.getInstance(context).saveChannels(list);
            for (ChannelInfo appInfo : (List<ChannelInfo>) list) {
                // The flag is a string and only "true", in any letter case, qualifies. Null,
                // "false" or "1" are skipped.
                if (appInfo.getShowInMore() != null && appInfo.getShowInMore().equalsIgnoreCase("true")) {
                    MoreAppInfo moreApp = new MoreAppInfo();
                    moreApp.icon = String.valueOf(AppConfig.URL_PREFIX) + appInfo.getIcon();
                    moreApp.name = appInfo.getName();
                    moreApp.appId = appInfo.getJid();
                    moreApp.type = 2;
                    moreApp.status = 0;
                    MoreAppDao.getInstance(context).saveApp(moreApp);
                    // One broadcast is sent per flagged app: three flagged channels send three
                    // action_more_app_change intents, and none flagged sends none.
                    Intent intent = new Intent("action_more_app_change");
                    AppContext.getInstance().sendBroadcast(intent);
                }
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountBean accountBean = AccountUtils.getAccountBean(context);
        // A trial user's list loads only after TrialCheckTask reads the account in the background
        // and finds it is no longer a trial account. Other users refresh at once.
        if (accountBean.trialUser) {
            new TrialCheckTask(this).execute();
        } else {
            refreshList();
        }
        // Registered on every resume and unregistered in onPause, so these broadcasts refresh the
        // list only while the fragment is resumed.
        refreshReceiver = new RefreshReceiver(this,(byte)0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("multiuserchat.participant.status.change");
        filter.addAction("multiuserchat.info.change");
        filter.addAction("roster.newmessage");
        filter.addAction("rejoin_multiuserroom_success");
        filter.addAction("com.sendmessage.finish");
        AppContext.getInstance().registerReceiver(refreshReceiver, filter);
        // 添加倒计时
        countdownEndTime = accountBean.hiddenResetTime;
        // The first tick runs right away, and updateCountdown posts the next one each second while
        // time is left. timerStub is already set, because onActivityCreated runs before onResume.
        handler.post(countdownTask);
    }
    /**
     * Both steps are needed to halt the loop: -1 makes a tick that is already running return
     * early, and removeCallbacks drops the tick that is queued.
     */
    final void stopCountdown() {
        countdownEndTime = -1;
        handler.removeCallbacks(countdownTask);
    }
    final void updateCountdown() {
        if (countdownEndTime == -1)
            return;

        // Example: an end time 90,000 ms ahead gives left = 90000. That is shown with the mm:ss
        // pattern and posted again, and about 90 ticks later left reaches 0.
        if (countdownEndTime > 0) {
            long now = System.currentTimeMillis();
            long left = countdownEndTime - now;
            // A ViewStub can be inflated only once, so the inflated view is kept in timerView and
            // later ticks reuse it.
            if (timerView == null) {
                timerView = timerStub.inflate();

                timerText = (TextView) timerView.findViewById(R.id.hidden_time);
                timerIcon = (ImageView) timerView.findViewById(R.id.hidden_cancel);
                timerIcon.setOnClickListener(this);
                timerText.setOnClickListener(this);

            }
            timerView.setVisibility(View.VISIBLE);
            // The tag tells onClick whether the time is over, and true offers the confirm dialog.
            // Nothing is posted in this branch, so the loop ends once the end time is reached.
            if (left <= 0) {
                timerText.setText(R.string.hidden_time_end);
                timerText.setTag(true);
            } else {
                timerText.setTag(false);
                timerText.setText(context.getString(
                        R.string.hidden_time, DateUtils.formatTime(left, "mm:ss")));
                handler.postDelayed(countdownTask, 1000);
            }

        } else {
            // A zero or negative end time hides a timer already shown. If none was inflated,
            // nothing happens, and no further tick is scheduled in either case.
            if (timerView != null)
                timerView.setVisibility(View.GONE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Falls back to getView() when onCreateView did not set rootView for this instance.
        if (rootView == null)
            rootView = getView();
        listView = (ListView) rootView.findViewById(R.id.chat_messages);

        headerLayout = (LinearLayout) rootView
                .findViewById(R.id.fragment_header);
        iconView = (ImageView) rootView.findViewById(R.id.title_icon);
        titleView = (TextView) rootView.findViewById(R.id.title_message);
        subtitleView = (TextView) rootView.findViewById(R.id.title_count);
        AvatarLoader.loadImage(R.drawable.msg, iconView, context);
        titleView.setText(context.getResources().getString(R.string.chat));
        subtitleView.setText("");

        unreadLayout = (RelativeLayout) rootView
                .findViewById(R.id.unreadcount);
        unreadLayout.setOnClickListener(bannerClickListener);
        // The adapter gets the object held in BaseTopBarActivity.chatMsgHisList itself.
        // RefreshHandler clears and refills that same object instead of replacing it.
        chatList = BaseTopBarActivity.chatMsgHisList;
        adapter = new ChatListAdapter(context, chatList);
        adapter.setOnLongClickListener(itemLongClickListener);
        adapter.setOnClickListener(adapterClickListener);

        listView.setAdapter(adapter);

        dialogManager = new ActionSheet(context);
        // A cancelled Timer accepts no more tasks, so the old one is cancelled and a fresh one
        // takes its place.
        timer.cancel();
        timer = new Timer();

        // Registered here and unregistered in onDestroy, so web-login broadcasts are still handled
        // while the fragment is paused.
        loginReceiver = new LoginReceiver(this,(byte)0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_webcivet_login");
        AppContext.getInstance().registerReceiver(loginReceiver, filter);
        // 检测未读消息
        MoreDataHelper.getInstance(context);
        int unread = MoreDataHelper.getUnreadCount().intValue();
        // This only sets the banner's starting state; RefreshHandler updates it after each reload.
        if (unread > 0) {
            unreadLayout.setVisibility(View.VISIBLE);
        } else {
            unreadLayout.setVisibility(View.GONE);
        }
        // Found here, before the first countdown tick from onResume can inflate it.
        timerStub = (ViewStub) rootView.findViewById(R.id.stub_timer);
    }

    static void noop() {
    }

    @Override
    public final void refreshData() {
        super.refreshData();
        refreshList();
    }

    /**
     * The chat's path travels as the "to" extra to ChatActivity.
     */
    protected final void openChat(String jid) {
        DateUtils.toTimestamp(new Date());
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("to", jid);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling adapter and chatList below makes RefreshHandler and TrialCheckTask drop results
        // that arrive after destruction.
        if (loginReceiver != null) {
            AppContext.getInstance().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
        timer.cancel();
        instance = null;
        adapter = null;
        context = null;
        chatList = null;
        cachedBean1 = null;
        cachedBean2 = null;
        cachedBean3 = null;
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the ticks while paused. onResume restarts them from the account's reset time.
        stopCountdown();
        if (refreshReceiver != null) {
            AppContext.getInstance().unregisterReceiver(refreshReceiver);
        }
    }

    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
        case R.id.hidden_time:
            // The Boolean tag is set by updateCountdown on every tick that shows the timer. Only
            // true, meaning the time is over, opens the confirm dialog; false does nothing.
            if ((Boolean) v.getTag()) {

                final CenterProgressDialog dialog = new CenterProgressDialog(context);
                dialog.setContentWithIcon(getString(R.string.hidden_tip_confirm));
                dialog.setCenterBack("notitle");

              dialog.setButtonListeners(new HiddenConfirmListener(this), new HiddenCancelListener(this));
                dialogManager.show(dialog);

            }
            break;
        case R.id.hidden_cancel:
            AccountUtils.saveValue(context, "hidden_reset_time", 0L);
            stopCountdown();
            // timerView is non-null here, because this listener is attached only after the stub
            // has been inflated.
            timerView.setVisibility(View.GONE);
            break;
        default:
            break;
        }
    }

    View.OnLongClickListener itemLongClickListener = new ItemLongClickListener(this);

    String pendingTarget = null;

    View.OnCreateContextMenuListener contextMenuListener = new ChatContextMenuListener(this);

    final void refreshList() {
        AppLog.log(3, "System.out", new Object[]{"alex     ChatFragMent    refreshList "});
        // Reading happens on a new thread, and the results reach the list through refreshHandler.
        // Calls made in quick succession each start their own thread.
        new RefreshListThread(this).start();
    }

    final void showLoadingDialog() {
        CenterProgressDialog dialog = new CenterProgressDialog(context);
        dialog.setCenterProgressDialog("");
        // LoginThread dismisses this progress dialog through dismissDialog once the app sync
        // returns.
        dialogManager.showProgress(dialog);
        Thread loginThread = new LoginThread(this);
        loginThread.start();

    }

    static void dismissDialog(ChatListFragment fragment) {
        fragment.dialogManager.dismiss();
    }

  public View.OnClickListener bannerClickListener = new BannerClickListener(this);

  public View.OnClickListener menuClickListener = new MenuClickListener(this);

  public View.OnClickListener deleteClickListener = new DeleteClickListener(this);

  public View.OnClickListener topClickListener = new TopClickListener(this);

  public View.OnClickListener cancelClickListener = new CancelClickListener(this);

  Handler refreshHandler = new RefreshHandler(this);

  private View.OnClickListener adapterClickListener = new ItemClickListener(this);

    /** Reads the chats visible at the hidden level, titled as the chat records title them, and hands them to refreshHandler. */
    static class RefreshListThread extends Thread {
        final ChatListFragment f;
        final Context context;

        RefreshListThread(ChatListFragment f) {
            this.f = f;
            // Requires f.context to be set when the thread is built, because only the application
            // context is kept for use on the worker thread.
            this.context = f.context.getApplicationContext();
        }

        @Override
        public void run() {
            // The hidden status read at this moment decides which rooms are returned.
            List<SortableEntry> chats = MessageDao.getInstance(context).queryRooms(AppContext.getHiddenStatus());
            for (SortableEntry chat : chats) {
                chat.setName(ChatsRecordFragment.titleOf(context, chat.getPath()));
            }
            // The list travels as msg.obj with what = 0 to the handler bound to the main looper.
            f.refreshHandler.obtainMessage(0, chats).sendToTarget();
        }
    }

    /** Shows the chats read (obj) and the unread banner. */
    static class RefreshHandler extends Handler {
        final ChatListFragment f;

        RefreshHandler(ChatListFragment f) {
            // Bound to the main looper, so handleMessage may touch views whatever thread sent the
            // message.
            super(Looper.getMainLooper());
            this.f = f;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both are null after onDestroy, so a result that arrives late is dropped.
            if (f.adapter == null || f.chatList == null) {
                return;
            }
            // The list is cleared first, so a null obj leaves it empty instead of stale.
            f.chatList.clear();
            if (msg.obj != null) {
                f.chatList.addAll((List) msg.obj);
            }
            f.adapter.notifyDataSetChanged();
            MoreDataHelper.getInstance(f.context);
            f.unreadLayout.setVisibility(MoreDataHelper.getUnreadCount() > 0 ? View.VISIBLE : View.GONE);
            lastRefreshTime = System.currentTimeMillis();
        }
    }

    static class RefreshReceiver extends android.content.BroadcastReceiver {
        final ChatListFragment f;

        RefreshReceiver(ChatListFragment f, byte unused) {
            this.f = f;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // Each action in onResume's filter triggers a full reload; the intent's contents are
            // not read.
            f.refreshList();
        }
    }

    static class RefreshTimerTask extends TimerTask {
        final ChatListFragment f;

        RefreshTimerTask(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void run() {
            // Runs on the Timer's thread. refreshList only starts another thread, so no view is
            // touched here.
            f.refreshList();
        }
    }

    static class CountdownRunnable implements Runnable {
        final ChatListFragment f;

        CountdownRunnable(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void run() {
            // One tick. updateCountdown decides whether to post the next one.
            f.updateCountdown();
        }
    }

    /** The account is read again: the chats show only once it is no trial account. */
    static class TrialCheckTask extends AsyncTask<Void, Void, Boolean> {
        final ChatListFragment f;
        final Context context;

        TrialCheckTask(ChatListFragment f) {
            this.f = f;
            this.context = f.context.getApplicationContext();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // Runs on a worker thread; onPostExecute then runs on the main thread with this value.
            return AccountUtils.getAccountBean(context, true).trialUser;
        }

        @Override
        protected void onPostExecute(Boolean trial) {
            // Skips the refresh while the account is still a trial account, or if onDestroy has
            // nulled the adapter in the meantime.
            if (!trial && f.adapter != null) {
                f.refreshList();
            }
        }
    }

    /** A login of the web client: the apps of the more page are synced while the dialog shows. */
    static class LoginReceiver extends android.content.BroadcastReceiver {
        final ChatListFragment f;

        LoginReceiver(ChatListFragment f, byte unused) {
            this.f = f;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            f.showLoadingDialog();
        }
    }

    static class LoginThread extends Thread {
        final ChatListFragment f;
        final Context context;

        LoginThread(ChatListFragment f) {
            this.f = f;
            this.context = f.context.getApplicationContext();
        }

        @Override
        public void run() {
            updateMoreApps(context);
            // Posted through handler, so the dismissal is queued on that handler's looper only
            // after updateMoreApps has returned.
            f.handler.post(new Runnable() {
                public void run() {
                    dismissDialog(f);
                }
            });
        }
    }

    /** The hidden time is over: the chats show again. */
    static class HiddenConfirmListener implements View.OnClickListener {
        final ChatListFragment f;

        HiddenConfirmListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            dismissDialog(f);
            // The order matters: the saved reset time and the ticks are cleared, then hidden mode
            // is turned off before refreshList, so the worker queries rooms with the new status.
            AccountUtils.saveValue(f.context, "hidden_reset_time", 0L);
            f.stopCountdown();
            f.timerView.setVisibility(View.GONE);
            AppContext.setHidden(false);
            f.refreshList();
        }
    }

    static class HiddenCancelListener implements View.OnClickListener {
        final ChatListFragment f;

        HiddenCancelListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            dismissDialog(f);
        }
    }

    /** A row (its tag: the chat) opens the chat. */
    static class ItemClickListener implements View.OnClickListener {
        final ChatListFragment f;

        ItemClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            lastClickTime = System.currentTimeMillis();
            // Each row's tag must be a SortableEntry; any other tag makes this cast fail.
            f.openChat(((SortableEntry) v.getTag()).getPath());
        }
    }

    /** A long press on a row offers to delete the chat's records. */
    static class ItemLongClickListener implements View.OnLongClickListener {
        final ChatListFragment f;

        ItemLongClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public boolean onLongClick(View v) {
            // pendingTarget is stored before the dialog opens, because DeleteClickListener reads
            // it only later, when its button is clicked.
            f.pendingTarget = ((SortableEntry) v.getTag()).getPath();
            f.menuClickListener.onClick(v);
            // Returning true marks the long press as consumed.
            return true;
        }
    }

    /** The menu of the chat chosen (pendingTarget): delete it or keep it. */
    static class MenuClickListener implements View.OnClickListener {
        final ChatListFragment f;

        MenuClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            CenterProgressDialog dialog = new CenterProgressDialog(f.context);
            dialog.setCenterMessage(f.getString(R.string.delete_chat_history));
            dialog.setCenterBack("notitle");
            // Delete goes first and cancel second; both close the dialog through dismissDialog.
            dialog.setButtonListeners(f.deleteClickListener, f.cancelClickListener);
            f.dialogManager.show(dialog);
        }
    }

    static class ChatContextMenuListener implements View.OnCreateContextMenuListener {
        final ChatListFragment f;

        ChatContextMenuListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo info) {
            // Shares pendingTarget with the long-press path, so a later delete acts on whichever
            // chat was chosen last.
            f.pendingTarget = ((SortableEntry) v.getTag()).getPath();
            menu.add(R.string.delete_chat_history);
        }
    }

    static class DeleteClickListener implements View.OnClickListener {
        final ChatListFragment f;

        DeleteClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            dismissDialog(f);
            // Deletes the records of whatever chat pendingTarget holds at the moment of the click.
            MessageDao.getInstance(f.context).deleteRecords(f.pendingTarget);
            f.refreshList();
        }
    }

    /** A group chat goes to the top of the list. */
    static class TopClickListener implements View.OnClickListener {
        final ChatListFragment f;

        TopClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            dismissDialog(f);
            // Only group chats get a top state; for any other chat the list is just reloaded.
            if (StringUtil.isConference(f.pendingTarget)) {
                // The current time in milliseconds, as a string, is stored along with the top
                // state for the chosen chat.
                ConferenceDao.getInstance(f.context).updateTopState(String.valueOf(System.currentTimeMillis()), 1, f.pendingTarget);
            }
            f.refreshList();
        }
    }

    static class CancelClickListener implements View.OnClickListener {
        final ChatListFragment f;

        CancelClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            dismissDialog(f);
        }
    }

    /** The unread banner leads to the newest chats. */
    static class BannerClickListener implements View.OnClickListener {
        final ChatListFragment f;

        BannerClickListener(ChatListFragment f) {
            this.f = f;
        }

        @Override
        public void onClick(View v) {
            // Scrolls to position 0, the first row of the list as it was last filled.
            f.listView.setSelection(0);
        }
    }
}
