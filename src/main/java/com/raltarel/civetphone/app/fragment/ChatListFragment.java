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
import com.raltarel.civetphone.biz.dao.AppListDao;
import com.raltarel.civetphone.data.dao.MoreAppDao;
import com.raltarel.civetphone.data.dao.MoreDataHelper;
import com.raltarel.civetphone.biz.service.AppService;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.AccountBean;
import com.raltarel.civetphone.model.parser.AppListParser;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.AvatarLoader;
import com.raltarel.civetphone.util.DateUtils;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ChatListFragment extends BaseFragment implements
        View.OnClickListener {

    private static ChatListFragment instance;
    private View rootView;
    public static boolean loading = false;
    public static long lastRefreshTime = 0L;
    public static long lastClickTime = 0L;
    static long startTime = System.currentTimeMillis();
    com.raltarel.civetphone.model.bean.ChatListBean bean;
    ListView listView = null;
    ChatListAdapter adapter = null;
    RelativeLayout unreadLayout;
    LinearLayout headerLayout;
    private ImageView iconView;
    private TextView titleView;
    private TextView subtitleView;
    public static int listTextSize;
    public static int screenWidth;
    public static int screenHeight;
    Context context;
    Timer timer = new Timer();
    private RefreshReceiver refreshReceiver = null;
    private List chatList = new ArrayList();
    List cachedList = new ArrayList();
    private com.raltarel.civetphone.model.bean.ChatItemBean cachedBean1 = null;
    private com.raltarel.civetphone.model.bean.ChatItemBean cachedBean2 = null;
    private com.raltarel.civetphone.model.bean.ChatItemBean cachedBean3 = null;
    private LoginReceiver loginReceiver = null;
    View timerView;
    private TextView timerText;
    private ImageView timerIcon;
    private ViewStub timerStub;
    long countdownEndTime = -1;
    Handler handler = new Handler();
    Runnable countdownTask = new CountdownRunnable(this);
    TimerTask refreshTask = new RefreshTimerTask(this);

    ActionSheet dialogManager;

  @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
		rootView = inflater.inflate(R.layout.chat_list, container,false);
	  context = getActivity();
    // These static fields are shared by every instance and are overwritten each time a view is
    // created.
    screenWidth = AccountUtils.getAccountBean(context).screenWidth;
    listTextSize = AccountUtils.getAccountBean(context).listTextSize;
    screenHeight = AccountUtils.getAccountBean(context).screenHeight;
		return rootView;
	}

    // 同步应用列表，标记为 true 的应用同时加入“更多”应用并发出广播
    static void updateMoreApps(Context context) {
        new AppService();
        List list = AppService.getAppList(new AppListParser(),
                AccountUtils.getAccountBean(context, false).userId, -1, 1000, 1);
        // A null or empty result leaves the local app tables as they were. Otherwise all rows are
        // replaced with the new list.
        if (list != null && list.size() != 0) {
            AppListDao.getInstance(context);
            AppListDao.deleteAll();
            AppListDao.getInstance(context).insertAll(list);
            for (com.raltarel.civetphone.model.bean.AppInfoBean appInfo : (List<com.raltarel.civetphone.model.bean.AppInfoBean>) list) {
                // Only apps whose flag equals "true", in any case, are added to the more-apps
                // table. One broadcast is sent for each such app.
                if (appInfo.getFlag() != null && appInfo.getFlag().equalsIgnoreCase("true")) {
                    com.raltarel.civetphone.model.bean.MoreAppBean moreApp = new com.raltarel.civetphone.model.bean.MoreAppBean();
                    moreApp.url = String.valueOf(AppConfig.URL_PREFIX) + appInfo.getPath();
                    moreApp.name = appInfo.getName();
                    moreApp.appId = appInfo.getAppId();
                    moreApp.type = 2;
                    moreApp.status = 0;
                    MoreAppDao.getInstance(context);
                    MoreAppDao.insert(moreApp);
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
        // Trial accounts go through TrialCheckTask here and skip the direct list refresh.
        if (accountBean.trialUser) {
            new TrialCheckTask(this).execute();
        } else {
            refreshList();
        }
        // A new receiver is registered on every resume and unregistered in onPause, so the two
        // calls must stay paired.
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
        // Starts the countdown on the main thread. countdownEndTime now holds the account's
        // hiddenResetTime, and updateCountdown treats a positive value as an end time.
        handler.post(countdownTask);
    }
    /**
     * Setting -1 makes any tick that still runs return at once, and removeCallbacks drops the
     * ticks already queued. onPause calls this, and onResume starts again from the stored reset
     * time.
     */
    final void stopCountdown() {
        countdownEndTime = -1;
        handler.removeCallbacks(countdownTask);
    }
    /**
     * Only runs while countdownEndTime is not -1. A positive end time shows the timer bar; any
     * other value hides it. The method reposts countdownTask every 1000 ms only while time
     * remains, so the ticking ends once the end time passes.
     */
    final void updateCountdown() {
        if (countdownEndTime == -1)
            return;

        if (countdownEndTime > 0) {
            long now = System.currentTimeMillis();
            long left = countdownEndTime - now;
            // The ViewStub is inflated only on the first tick and then reused. timerStub is set in
            // onActivityCreated, so this must not run before that.
            if (timerView == null) {
                timerView = timerStub.inflate();

                timerText = (TextView) timerView.findViewById(R.id.hidden_time);
                timerIcon = (ImageView) timerView.findViewById(R.id.hidden_cancel);
                timerIcon.setOnClickListener(this);
                timerText.setOnClickListener(this);

            }
            timerView.setVisibility(View.VISIBLE);
            // Once the end time has passed, the tag becomes true and no further tick is posted.
            // onClick reads this tag to decide whether tapping the text opens the confirm dialog.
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
            if (timerView != null)
                timerView.setVisibility(View.GONE);
        }
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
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
        // The adapter shares the list object held by BaseTopBarActivity, not a copy of it, so
        // changes made there reach this list.
        chatList = BaseTopBarActivity.chatMsgHisList;
        adapter = new ChatListAdapter(context, chatList);
        adapter.setOnLongClickListener(itemLongClickListener);
        adapter.setOnClickListener(adapterClickListener);

        listView.setAdapter(adapter);

        dialogManager = new ActionSheet(context);
        timer = new Timer();

        // Unlike refreshReceiver, this receiver lives from onActivityCreated until onDestroy.
        loginReceiver = new LoginReceiver(this,(byte)0);
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_webcivet_login");
        AppContext.getInstance().registerReceiver(loginReceiver, filter);
        // 检测未读消息
        MoreDataHelper.getInstance(context);
        int unread = MoreDataHelper.getUnreadCount().intValue();
        // The unread banner shows only when the unread count is above zero.
        if (unread > 0) {
            unreadLayout.setVisibility(View.VISIBLE);
        } else {
            unreadLayout.setVisibility(View.GONE);
        }
        // This must stay in this method, because updateCountdown inflates the stub on its first
        // visible tick.
        timerStub = (ViewStub) rootView.findViewById(R.id.stub_timer);
    }

    static void noop() {
    }

    @Override
    public final void refreshData() {
        super.refreshData();
        refreshList();
    }

    protected final void openChat(String jid) {
        DateUtils.toTimestamp(new Date());
        Intent intent = new Intent(context, ChatActivity.class);
        intent.putExtra("to", jid);
        startActivity(intent);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The field is nulled after unregistering so the receiver is never unregistered twice.
        if (loginReceiver != null) {
            AppContext.getInstance().unregisterReceiver(loginReceiver);
            loginReceiver = null;
        }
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
        stopCountdown();
        if (refreshReceiver != null) {
            AppContext.getInstance().unregisterReceiver(refreshReceiver);
        }
    }

    public void onClick(View v) {
        int i = v.getId();
        switch (i) {
        case R.id.hidden_time:
            // The tag is set on every visible tick, so it is true only after the countdown has
            // ended. Before that, tapping the text does nothing.
            if ((Boolean) v.getTag()) {

                final CenterProgressDialog dialog = new CenterProgressDialog(context);
                dialog.setContentWithIcon(getString(R.string.hidden_tip_confirm));
                dialog.setCenterBack("notitle");

              dialog.setButtonListeners(new HiddenConfirmListener(this), new HiddenCancelListener(this));
                dialogManager.show(dialog);

            }
            break;
        case R.id.hidden_cancel:
            // Clears the stored reset time, then stops ticking and hides the bar right away.
            AccountUtils.saveValue(context, "hidden_reset_time", 0L);
            stopCountdown();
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
        // Each call starts a new thread, so repeated calls can run at the same time.
        new RefreshListThread(this).start();
    }

    /**
     * Shows the progress dialog first and then starts the login thread. dismissDialog closes it
     * through the same ActionSheet.
     */
    final void showLoadingDialog() {
        CenterProgressDialog dialog = new CenterProgressDialog(context);
        dialog.setCenterProgressDialog("");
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
}
