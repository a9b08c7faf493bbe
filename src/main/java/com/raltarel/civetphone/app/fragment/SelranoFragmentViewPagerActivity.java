package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.crashlytics.android.Crashlytics;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.receiver.BootBroadcastReceiver;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.app.ui.BaseTopBarActivity;
import com.raltarel.civetphone.app.ui.UnlockHiddenActivity;
import com.raltarel.civetphone.app.ui.UpadateLockActivity;
import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.data.manager.MessageStore;
import com.raltarel.civetphone.log.AppLog;
import util.DialogManager;
import com.raltarel.civetphone.model.bean.UserInfo;
import com.raltarel.civetphone.model.bean.UserSettings;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.IdentityUtils;
import com.raltarel.civetphone.util.NetworkUtils;
import com.raltarel.civetphone.util.download.DownloadUtils;
import util.ToastHelper;
import com.raltarel.civetphone.view.widget.dialog.CenterProgressDialog;
import com.raltarel.civetphone.view.widget.emoji.model.EmojiType;

import java.io.File;
import android.app.Activity;
import android.os.Looper;
import android.os.Message;
import android.view.ViewGroup;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.AddContactWayActivity;
import com.raltarel.civetphone.app.ui.LoginActivity;
import com.raltarel.civetphone.app.ui.SearchMainActivity;
import com.raltarel.civetphone.app.service.ContactCache;
import com.raltarel.civetphone.constant.ContactMode;
import com.raltarel.civetphone.data.dao.NewFriendDao;
import app.model2.ConfigOptions;
import app.store.EmojiDao;
import app.util.ImageUtils;
import app.util.SelranoUtil;
import selrano.emoji.EmojiItem;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Timer;

/**
 * Main screen with four tabs. A ViewPager holds one fragment per tab, and a custom tab strip sits
 * above it. getInstance exposes the most recently created instance.
 */
public class SelranoFragmentViewPagerActivity extends BaseFragmentActivity implements View.OnClickListener,MoreButtonHost{
  static final Class[] viewConstructorSignature = new Class[] { Context.class, AttributeSet.class };
  /**
   * Shared by all instances. It holds the time of the back press that showed the exit toast, and a
   * second press within 1000 ms of it exits.
   */
  private static long lastBackPressTime = 0L;
  /**
   * Assigned in onCreate, so getInstance returns null until the first onCreate has run.
   */
  private static SelranoFragmentViewPagerActivity instance = null;
  private SharedPreferences prefs;
  public RadioGroup tabGroup;
  public RadioButton leftRadio;
  public RadioButton rightRadio;
  ImageButton moreButton, leftButton;
  private ImageButton rightButton;
  TextView titleText, subtitleText, tipText;
  private TextView hiddenModeText;
  ImageView iconView;
  ProgressBar loadingBar;
  RelativeLayout[] tabContainers = null;
  ImageView[] tabIcons = null;
  TextView[] tabLabels = null;
  /**
   * Tab index from 0 to 3. It indexes tabContainers, tabIcons, tabLabels, normalIcons,
   * selectedIcons and fragments alike.
   */
  public int currentTab = 0;
  List fragments = new ArrayList<>();
  ViewPager pager;
  private SelranoFragmentViewPagerActivity$MyAdapter pagerAdapter;
  private String pendingTitle = null;
  private LinearLayout statusBar;

  MessageStore messageStore;
  DialogManager firstDialogManager;
  DialogManager secondDialogManager;
  private UserSettings userSettings;
  BaseFragment currentFragment;
  private MessageNoticeReceiver statusReceiver = null;
  UserInfo currentAccount = null;
  int unreadChats = 0, unreadNotices = 0;
  /**
   * normalIcons and selectedIcons run parallel to the tab index: entry i is tab i's image when
   * unselected and when selected.
   */
  int[] normalIcons = { 2130838869, 2130838862, 2130838873, 2130838877 };
  int[] selectedIcons = { 2130838871, 2130838864, 2130838875, 2130838879 };
  private View.OnClickListener unlockCancelListener = new UnlockCancelListener(this);

  private View.OnClickListener unlockConfirmListener = new UnlockConfirmListener(this);

  Handler delayHandler = new DelayHandler(this
  );

  ViewPager.OnPageChangeListener pageChangeListener = new TabPageChangeListener(this);

  public static SelranoFragmentViewPagerActivity getInstance()
  {
    return instance;
  }

  @Override
  protected void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    Intent intent = new Intent(this, com.raltarel.civetphone.app.service.openfire.NotifyService.class);
    startService(intent);
    // Read before any override is applied; these values are only consulted when languageType is 0.
    String languageStr = Locale.getDefault().getLanguage();
    String countryStr = Locale.getDefault().getCountry();

    this.userSettings = getSettings();

    // languageType picks the UI locale: 1 simplified Chinese, 2 traditional Chinese, 3 English, 0
    // follows the device. It is applied before setContentView, so the inflated layout resolves
    // resources in that locale.
    if ((this.userSettings != null) && 
      (this.userSettings.languageType == 1))
    {
      Configuration configuration = getResources().getConfiguration();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      configuration.locale = Locale.SIMPLIFIED_CHINESE;
      getResources().updateConfiguration(configuration, 
        metrics);
    }

    if ((this.userSettings != null) && 
      (this.userSettings.languageType == 2))
    {
      Configuration configuration = getResources().getConfiguration();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      configuration.locale = Locale.TRADITIONAL_CHINESE;
      getResources().updateConfiguration(configuration, metrics);
    }

    if ((this.userSettings != null) && 
      (this.userSettings.languageType == 3))
    {
      Configuration configuration = getResources().getConfiguration();
      DisplayMetrics metrics = getResources().getDisplayMetrics();
      configuration.locale = Locale.ENGLISH;
      getResources().updateConfiguration(configuration, metrics);
    }
      // Device locale: zh-TW gives traditional, zh-CN gives simplified, and any "en" gives
      // English. Every other locale leaves the configuration untouched.
      if (this.userSettings.languageType==0) {
          Configuration configuration = getResources().getConfiguration();
          DisplayMetrics metrics = getResources().getDisplayMetrics();
          if ((languageStr.equals("zh")) && (countryStr.equals("TW"))) {
              configuration.locale = Locale.TRADITIONAL_CHINESE;
              getResources().updateConfiguration(configuration, metrics);
          }
          else if ((languageStr.equals("zh")) && (countryStr.equals("CN"))) {
              configuration.locale = Locale.SIMPLIFIED_CHINESE;
              getResources().updateConfiguration(configuration, metrics);
          }
          else if (languageStr.equals("en"))
          {
              configuration.locale = Locale.ENGLISH;
              getResources().updateConfiguration(configuration, metrics);
          }

      }
    getWindow().setBackgroundDrawable(null);
    setContentView(2130903125);
    instance = this;

    BaseTopBarActivity.activityMap.put("languageFinish", this);

    Crashlytics.setUserIdentifier(AccountUtils.getAccount(
      AppContext.getAppContext(), false).userId);
    setTopTitle("");
    
    currentAccount = getUserInfo();
    // hiddenMode is 0 when the account has no hidden key and 1 otherwise. updateTopBar reads it
    // when laying out tab 0.
    if ((IdentityUtils.isEmpty((Object) currentAccount.getHiddenKey())))
    {
      AppContext.hiddenMode = 0;
    }
    else
    {
      AppContext.hiddenMode = 1;
    }

    this.dialogManager = new ActionSheet(this);
    initCommon();
    this.messageStore = new MessageStore(this.activity);

    Thread thread = new Thread(new InitRunnable(this));
    thread.start();
    // An initState of -1 shows a modal dialog at startup that is wired to the unlock confirm and
    // cancel listeners.
    if(AccountUtils.getConfig(this.getApplicationContext()).initState==-1)
    {
        CenterProgressDialog content = new CenterProgressDialog(this.activity);
        content.setCenterMessage(this.activity.getResources().getString(2131296743));
        content.setCenterBack("notitle");
        content.setDialogContent(
                this.activity.getResources().getString(2131296850), this.activity.getResources().getString(2131296967), this.unlockConfirmListener, this.unlockCancelListener);
        this.dialogManager.showModalDialog(content);
    }


    // Index i of these arrays must match page i of the pager and fragments.get(i).
    tabContainers = new RelativeLayout[4];
    tabContainers[0] = ((RelativeLayout)findViewById(2131427776));
    tabContainers[1] = ((RelativeLayout)findViewById(2131427781));
    tabContainers[2] = ((RelativeLayout)findViewById(2131427786));
    tabContainers[3] = ((RelativeLayout)findViewById(2131427791));
    tabContainers[0].setOnClickListener(this.tabClickListener);
    tabContainers[1].setOnClickListener(this.tabClickListener);
    tabContainers[2].setOnClickListener(this.tabClickListener);
    tabContainers[3].setOnClickListener(this.tabClickListener);

    tabIcons = new ImageView[4];
    tabIcons[0] = ((ImageView)findViewById(2131427778));
    tabIcons[1] = ((ImageView)findViewById(2131427783));
    tabIcons[2] = ((ImageView)findViewById(2131427788));
    tabIcons[3] = ((ImageView)findViewById(2131427793));
    tabLabels = new TextView[4];
    tabLabels[0] = ((TextView)findViewById(2131427779));
    tabLabels[1] = ((TextView)findViewById(2131427784));
    tabLabels[2] = ((TextView)findViewById(2131427789));
    tabLabels[3] = ((TextView)findViewById(2131427794));

    titleText = ((TextView)findViewById(2131427780));
    subtitleText = ((TextView)findViewById(2131427785));
    iconView = ((ImageView)findViewById(2131427790));
    tabGroup = ((RadioGroup)findViewById(2131428728));
    leftRadio = ((RadioButton)findViewById(2131428729));
    rightRadio = ((RadioButton)findViewById(2131428730));
    leftRadio.setOnClickListener(this.tabClickListener);
    rightRadio.setOnClickListener(this.tabClickListener);

    this.loadingBar = ((ProgressBar)findViewById(2131428701));

    this.moreButton = ((ImageButton)findViewById(2131428709));

    this.statusBar = ((LinearLayout)findViewById(2131428736));

    BootBroadcastReceiver.init(this);

    // The order is relied on elsewhere. onKeyDown casts index 3 to MoreFragment, and onClick
    // refreshes indices 0 and 1 only when the list has exactly 4 entries.
    fragments.add(new ContactViewPagerFragment(SelranoFragmentViewPagerActivity.class));
    fragments.add(new ChatListFragment());
    fragments.add(new ExploreFragment());
    fragments.add(new MoreFragment());
    pagerAdapter = new SelranoFragmentViewPagerActivity$MyAdapter(getSupportFragmentManager(), fragments);

    this.pager = ((ViewPager)findViewById(2131427658));
    // A limit of 4 covers all other pages, so every fragment stays attached while the user swipes
    // between tabs.
    this.pager.setOffscreenPageLimit(4);
    this.pager.setOnPageChangeListener(this.pageChangeListener);
    this.pager.setAdapter(pagerAdapter);

    this.leftButton = ((ImageButton)findViewById(2131428723));
    this.rightButton = ((ImageButton)findViewById(2131428722));      

    this.backButton = ((ImageButton)findViewById(2131428695));
    // Visibility ints: 0 is View.VISIBLE, 8 is View.GONE.
    this.backButton.setVisibility(8);

    this.hiddenModeText = ((TextView)findViewById(2131428696));
    this.hiddenModeText.setClickable(false);
    this.hiddenModeText.setOnClickListener(this);

    this.tipText = ((TextView)findViewById(2131427813));

    IntentFilter intentFilter = new IntentFilter();
    intentFilter.addAction("action_xmpp_connenct_status");
    // Receivers are registered on two contexts: xmppStatusReceiver and statusReceiver on the
    // application context, connectivityReceiver on this activity. onDestroy must unregister each
    // on the same context.
    AppContext.getInstance().registerReceiver(
      this.xmppStatusReceiver, intentFilter);

    IntentFilter networkFilter = new IntentFilter();
    networkFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

    registerReceiver(this.connectivityReceiver, networkFilter);

    this.statusReceiver = new MessageNoticeReceiver(this, (byte) 0);
    IntentFilter filter = new IntentFilter();
    filter.addAction("roster.subscribe");
    filter.addAction("roster.newmessage");
    filter.addAction("action_sys_msg");
    filter.addAction("action_refresh_notice");

    filter.addAction("action_new_mall");
    filter.addAction("action_new_recommend");
    filter.addAction("sayhi");

    filter.addAction("mood_action_refresh_notice");

    filter.addAction("action_new_revert_mood");

    AppContext.getInstance().registerReceiver(this.statusReceiver, filter);

    downloadEmojis();

    new Thread(new PostInitRunnable(this))
            .start();

    Bundle extras = getIntent().getExtras();

    if (extras != null)
    {
      // getInt returns 0 when the key is absent, so extras without "item" open tab 0.
      int item = extras.getInt("item");
      this.pager.setCurrentItem(item, false);
      this.currentTab = item;
      // Tab 0 leaves pendingTitle null, so the back button stays hidden.
      switch (this.currentTab)
      {
      case 1:
        pendingTitle = activity.getResources().getString(2131297337);
        break;
      case 2:
        pendingTitle = activity.getResources().getString(2131297175);
        break;
      case 3:
        pendingTitle = activity.getResources().getString(2131297592);
      }

      updateTopBar(item);
    }
    else
    {
      updateTopBar(0);
    }

    // The back button shows only when the activity is started with extras on tab 1, 2 or 3.
    if (pendingTitle != null)
      this.backButton.setVisibility(0);
  }

  // Downloads the default emoji GIFs, or registers already downloaded ones as favorites
  private void downloadEmojis()
  {
    // For each name: if the file is missing, it is downloaded. If the file exists but is not in
    // the favorites table, a row is inserted. If both exist, nothing happens, so repeated runs add
    // no duplicates.
    for (String s : emojiGifNames)
    {
      String emojiUrl = MessageFormat.format(this.emojiUrlPattern, new Object[] { s });
      String[] strings = emojiUrl.split("/");
      String emojiKey = strings[0] + "//" + strings[2];
      String emojiFileName = IdentityUtils.toFileName(emojiUrl.replace(emojiKey, ""), null);
      // The same name plus ".gif" is the key checked in FavoriteEmojiDao.
      String emojiFilePath = MessageType.rootPath + File.separator + ImageUtils.emojiDir + File.separator + "favorite" + File.separator + emojiFileName + ".gif";
      File file = new File(emojiFilePath);
      if (!file.exists())
      {
        DownloadUtils.download(emojiUrl, emojiFilePath, this.downloadHandler);
      }
      else if (!EmojiDao.getInstance(this.activity).isFavoriteGif(emojiFileName + ".gif"))
      {
        EmojiItem emojiItem = new EmojiItem(EmojiType.gif);
        emojiItem.emojiPath = (emojiFileName + ".gif");
        emojiItem.emojiUrl = emojiUrl;
        EmojiDao.getInstance(this.activity).saveFavoriteEmoji(emojiItem);
      }
    }
  }

  @Override
  protected void onResume()
  {
    super.onResume();

    this.leftRadio.setText(this.activity.getResources().getString(2131297502));
    this.rightRadio.setText(this.activity.getResources().getString(2131297503));
    refreshData();
    AppLog.print(3, new Object[] { "kmr setTopTitle NotifyService.connectStatus = " + NotifyService.connectStatus });
    // Reads NotifyService's static status so the title reflects changes made while the activity
    // was paused.
    updateConnectStatus(NotifyService.connectStatus);

    Intent intent = new Intent(this, OpenService.class);
    intent.putExtra("isPing", false);
    startService(intent);
  }

  @Override
  protected void onPause()
  {
    super.onPause();
  }

  /**
   * Returns SELRANO when fragment is null, when the current fragment has no tag, or when the tag
   * matches none of the four TabType strings.
   */
  static TabType getTabType(SelranoFragmentViewPagerActivity activity, BaseFragment fragment)
  {
    TabType type = TabType.SELRANO;
    if (fragment != null && activity.currentFragment.getTag() != null)
    {
      String tag = activity.currentFragment.getTag();
      if (TabType.SELRANO.toString().equals(tag))
      {
        type = TabType.SELRANO;
      }
      if (TabType.MORE.toString().equals(tag))
      {
        type = TabType.MORE;
      }
      if (TabType.CONTACT.toString().equals(tag))
      {
        type = TabType.CONTACT;
      }
      if (TabType.EXPLORE.toString().equals(tag))
      {
        type = TabType.EXPLORE;
      }
    }
    return type;
  }

  public final void refreshData() {
    // Each call starts a new RefreshThread; overlapping calls are not merged.
    new RefreshThread(this).start();
  }

  /**
   * Does nothing if tab is already current. Otherwise the old tab is restyled first and currentTab
   * is updated last, because the restyle reads the old index. tab must be in the range 0 to 3.
   */
  static void selectTab(SelranoFragmentViewPagerActivity activity, int tab)
  {
    if (tab != activity.currentTab)
    {
      activity.tabLabels[activity.currentTab].setTextColor(activity.getResources().getColorStateList(2130838872));
      activity.tabIcons[activity.currentTab].setImageResource(activity.normalIcons[activity.currentTab]);
      activity.tabContainers[activity.currentTab].setBackgroundResource(2130837551);
      // -1 is ARGB 0xFFFFFFFF, opaque white.
      activity.tabLabels[tab].setTextColor(-1);
      activity.tabIcons[tab].setImageResource(activity.selectedIcons[tab]);
      activity.tabContainers[tab].setBackgroundResource(2130838860);
      // setBackgroundColor replaces the drawable set on the line above, so the selected tab ends
      // up solid #232323.
      activity.tabContainers[tab].setBackgroundColor(Color.parseColor("#232323"));
      activity.updateTopBar(tab);
      activity.currentTab = tab;
    }
  }

  final void showTipDelayed()
  {
    this.tipText.removeCallbacks(null);
    this.tipText.setVisibility(0);
    // The tip stays visible for 3000 ms before HideTipRunnable runs.
    this.tipText.postDelayed(new HideTipRunnable(this), 3000L);
  }

  /**
   * On tab 0 the spinner is hidden and the title cleared whatever the status. On other tabs, -1
   * shows the status bar with no spinner, 1 and 2 each show the spinner with their own title, and
   * any other value clears the title.
   */
  public final void updateConnectStatus(int connectStatus) {
    if (this.currentTab == 0)
    {
      this.loadingBar.setVisibility(8);

      if (AppContext.hiddenMode == 0)
      {
        this.activity.getResources().getString(2131297501);
      }
      setTopTitle("");
    }
    else
    {
      if (pendingTitle != null)
        pendingTitle = null;
      if (connectStatus == -1)
      {
        this.loadingBar.setVisibility(8);
        setTopTitle(getResources().getString(2131297006));
        this.statusBar.setVisibility(0);
      }
      else if (connectStatus == 1)
      {
        this.loadingBar.setVisibility(0);
        setTopTitle(getResources().getString(2131297007));
        this.statusBar.setVisibility(8);
      }
      else if (connectStatus == 2)
      {
        this.loadingBar.setVisibility(0);
        setTopTitle(this.activity.getResources().getString(2131296963));
        this.statusBar.setVisibility(8);
      }
      else
      {
        this.loadingBar.setVisibility(8);
        setTopTitle("");
        this.statusBar.setVisibility(8);
      }

      // Network availability alone decides the final status bar visibility, overriding the
      // per-status values set above.
      if (NetworkUtils.isNetworkAvailable(this.activity))
      {
        this.statusBar.setVisibility(8);
      }
      else
      {
        this.statusBar.setVisibility(0);
      }
    }
  }

  @SuppressLint({"NewApi"})
  public final void showLogoutDialog(Context context)
  {
    CenterProgressDialog content = new CenterProgressDialog(context);

    content.setCenterMessage(context.getResources().getString(2131298012));
    content.setCenterBack("notitle");

    content.setDialogContent(
            context
                    .getResources().getString(2131296850), context.getResources().getString(2131296873), this.logoutConfirmListener, this.logoutCancelListener);

    // Shown with showDialog, not showModalDialog as the startup dialog is. The logout listeners
    // are nulled in onDestroy.
    this.dialogManager.showDialog(content);
  }

  public View.OnClickListener logoutCancelListener = new LogoutCancelListener(this);
  public View.OnClickListener logoutConfirmListener = new LogoutConfirmListener(this);
  private static final String[] emojiGifNames = { "gif_01", "gif_02" };
  private final String emojiUrlPattern = new StringBuilder(String.valueOf(MessageType.baseUrl)).append("emoji/{0}.gif").toString();
  Handler downloadHandler = new EmojiDownloadHandler(this);
  Timer timer = new Timer();

  private View.OnClickListener tabClickListener = new TabClickListener(this);

  public Handler statusHandler = new StatusHandler(this);
  BroadcastReceiver connectivityReceiver = new ConnectivityReceiver(this);

  BroadcastReceiver xmppStatusReceiver = new XmppStatusReceiver(this);

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    // 4 is KeyEvent.KEYCODE_BACK. On tab 3 with MoreFragment paused, back reloads that fragment
    // instead of starting the exit sequence. Returns false for every key.
    if (keyCode == 4)
      if ((this.currentTab == 3) && (((MoreFragment)this.fragments.get(3)).isPaused()))
      {
        ((MoreFragment)this.fragments.get(3)).reloadData();
      }
      else
      {
        long currentTime = System.currentTimeMillis();

        // Example: presses at 10000 and 10800 ms exit. Presses at 10000 and 11200 ms show the
        // toast again and restart the window from 11200.
        if (currentTime - lastBackPressTime > 1000L)
        {
          ToastHelper.show(this.activity.getResources().getString(2131297059));
          lastBackPressTime = currentTime;
        }
        else
        {
          UserSettings settings = getSettings();

          // ChatListFragment's static text size and screen dimensions are saved into settings
          // before the app exits.
          settings.listTextSize = ChatListFragment.listTextSize;
          settings.screenWidth = ChatListFragment.screenWidth;
          settings.screenHeight = ChatListFragment.screenHeight;

          // Loaded lazily with mode 0 (MODE_PRIVATE). Both scroll keys are reset to 0, each
          // committed synchronously.
          if (prefs== null)
            prefs = this.activity.getSharedPreferences(AccountUtils.prefsName, 0);
          prefs.edit().putInt("friend_scroll_position", 0).commit();
          prefs.edit().putInt("friend_position_child_top", 0).commit();

          saveSettings(settings);
          // Reset to 0 so a later instance starts a fresh exit window.
          lastBackPressTime = 0L;
          BaseTopBarActivity.HAS_LOGIN = false;

          NotificationManager nn = (NotificationManager)getSystemService("notification");
          nn.cancelAll();
          // Notifications are cancelled and the connection shut down before finish.
          stopService();
          finish();
        }
      }
    return false;
  }

  @Override
  public final void bindMoreButton()
  {
    if (this.moreButton != null)
      this.moreButton.setOnClickListener(new MoreButtonClickListener(this));
  }

  @Override
  public final void hideMoreButton()
  {
    if (this.moreButton != null)
      this.moreButton.setVisibility(8);
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // release runs only while AppContext is initialized.
    if (AppContext.isInitialized()) {
      release();
    }
    if (this.xmppStatusReceiver != null) {
      AppContext.getInstance().unregisterReceiver(this.xmppStatusReceiver);
    }
    if (this.connectivityReceiver != null) {
      unregisterReceiver(this.connectivityReceiver);
    }
    if (this.statusReceiver != null) {
      AppContext.getInstance().unregisterReceiver(this.statusReceiver);
    }

    // statusReceiver is nulled after it is unregistered.
    this.statusReceiver = null;
    this.currentFragment = null;
    this.messageStore = null;

    this.tabClickListener = null;
    this.logoutCancelListener = null;
    this.logoutConfirmListener = null;
    this.delayHandler.removeCallbacksAndMessages(null);

    // Cleared last; no dialog may be shown through this activity after destruction.
    this.dialogManager = null;
  }

  /**
   * Only tab 0 configures rightButton, so on other tabs it keeps whatever visibility and listener
   * it had. hiddenModeText is always left non-clickable here. On tab 0 it is hidden when
   * hiddenMode is 1.
   */
  private void updateTopBar(int selectedTab) {
    switch (selectedTab)
    {
    case 0:
      if (AppContext.hiddenMode == 1)
      {
        this.hiddenModeText.setVisibility(8);
      }
      else
      {
        this.hiddenModeText.setClickable(false);
        this.hiddenModeText.setVisibility(0);
      }

      this.leftButton.setImageResource(2130839170);

      this.leftButton.setVisibility(0);

      // Creates a new listener on every call, replacing the previous one.
      this.leftButton.setOnClickListener(new ContactLeftButtonListener(this));

      this.rightButton.setVisibility(0);
      this.rightButton.setOnClickListener(new ContactRightButtonListener(this));
      break;
    case 1:
      this.leftButton.setImageResource(2130839169);

      this.leftButton.setVisibility(0);

      this.leftButton.setOnClickListener(new ChatLeftButtonListener(this));
      this.hiddenModeText.setVisibility(0);

      this.hiddenModeText.setClickable(false);
      break;
    default:
      this.hiddenModeText.setClickable(false);
      this.hiddenModeText.setVisibility(0);
      this.leftButton.setVisibility(8);
    }
  }

  @Override
  public void onClick(View v)
  {
    // Only the hidden-mode label's id is handled. When not hidden, the activity enters hidden mode
    // and refreshes the contact and chat fragments at indices 0 and 1. When hidden, leaving goes
    // through a password screen.
    switch (v.getId()) {
        case 2131428696:
            System.out.println("morolock --------------isHidden  " + AppContext.isHidden());
            if (AppContext.isHidden() == false) {
                AppContext.setHidden(true);
                if (this.fragments != null) {
                    if (this.fragments.size() == 4) {
                        ((BaseFragment) this.fragments.get(0)).refresh();
                        ((BaseFragment) this.fragments.get(1)).refresh();
                    }
                }
                refreshData();
                break;
            } else {
                String lock = AccountUtils.getValue(getApplicationContext(), "hidden_pwd", String.class);
                // With no stored "hidden_pwd", the user is sent to set one (type 1, request 101).
                // Otherwise the user is sent to unlock (request 301).
                if (TextUtils.isEmpty(lock)) {
                    Intent i = new Intent();
                    i.setClass(this, UpadateLockActivity.class);
                    i.putExtra("type", 1);
                    startActivityForResult(i, 101);
                } else {
                    Intent i = new Intent();
                    i.setClass(this, UnlockHiddenActivity.class);
                    startActivityForResult(i, 301);
                }
                // Runs right after starting the screen, before any result comes back.
                refreshData();
                break;
            }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode,
                                  Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
  }

  Activity activity;
  ActionSheet dialogManager;

  /** The common state of the screen: the activity that dialogs, stores and resources use. */
  final void initCommon()
  {
    this.activity = this;
  }

  /** Lets go of what initCommon took. */
  final void release()
  {
    this.activity = null;
  }

  /** Shows the title in the top bar. */
  final void setTopTitle(String title)
  {
    TextView top = (TextView)findViewById(R.id.ivTitleName);
    if (top != null)
      top.setText(title);
  }

  /** The display settings: the language the settings screen saves, the list text size and the screen size. */
  final UserSettings getSettings()
  {
    UserSettings settings = new UserSettings();
    settings.languageType = SelranoUtil.loadUserSettings(this).getHeight();
    AccountUtil account = AccountUtils.getConfig(this);
    settings.listTextSize = account.listTextSize;
    settings.screenWidth = account.screenWidth;
    settings.screenHeight = account.screenHeight;
    return settings;
  }

  /** Keeps the language; the list text size and the screen size follow the font level and the device. */
  final void saveSettings(UserSettings settings)
  {
    ConfigOptions options = SelranoUtil.loadUserSettings(this);
    options.setHeight(settings.languageType);
    SelranoUtil.saveUserSettings(options, this);
  }

  /** The tags a tab's fragment may carry. */
  enum TabType
  {
    SELRANO, MORE, CONTACT, EXPLORE
  }

  /** The account is locked: unlocking means signing in again. */
  static class UnlockConfirmListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    UnlockConfirmListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.dialogManager.dismiss();
      a.startActivity(new Intent(a, LoginActivity.class));
      a.finish();
    }
  }

  /** Not unlocking leaves the app. */
  static class UnlockCancelListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    UnlockCancelListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.dialogManager.dismiss();
      a.appContext.exit();
    }
  }

  /** A message to it refreshes the counts of the tabs. */
  static class DelayHandler extends Handler
  {
    final SelranoFragmentViewPagerActivity a;

    DelayHandler(SelranoFragmentViewPagerActivity a)
    {
      super(Looper.getMainLooper());
      this.a = a;
    }

    public void handleMessage(Message msg)
    {
      a.refreshData();
    }
  }

  /** Swiping to a page selects its tab. */
  static class TabPageChangeListener extends ViewPager.SimpleOnPageChangeListener
  {
    final SelranoFragmentViewPagerActivity a;

    TabPageChangeListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onPageSelected(int position)
    {
      a.currentFragment = (BaseFragment)a.fragments.get(position);
      selectTab(a, position);
      a.updateConnectStatus(NotifyService.connectStatus);
    }
  }

  /** Reads the contact lists the contacts tab shows. */
  static class InitRunnable implements Runnable
  {
    final SelranoFragmentViewPagerActivity a;

    InitRunnable(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void run()
    {
      ContactCache.reload(a.getApplicationContext());
    }
  }

  /** Once the receivers listen, the counts of the tabs are read. */
  static class PostInitRunnable implements Runnable
  {
    final SelranoFragmentViewPagerActivity a;

    PostInitRunnable(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void run()
    {
      a.refreshData();
    }
  }

  /** Counts the unread chats and the friend requests and hands them to statusHandler. */
  static class RefreshThread extends Thread
  {
    final SelranoFragmentViewPagerActivity a;

    RefreshThread(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void run()
    {
      MessageStore store = a.messageStore;
      if (store == null)
        return;
      NewFriendDao.getInstance(store.context);
      a.statusHandler.obtainMessage(0, store.getUnreadCount(), NewFriendDao.getUnreadCount()).sendToTarget();
    }
  }

  /** arg1: the unread chats, shown on the chats tab; arg2: the friend requests, shown on the contacts tab. */
  static class StatusHandler extends Handler
  {
    final SelranoFragmentViewPagerActivity a;

    StatusHandler(SelranoFragmentViewPagerActivity a)
    {
      super(Looper.getMainLooper());
      this.a = a;
    }

    public void handleMessage(Message msg)
    {
      if (a.subtitleText == null)
        return;
      a.unreadChats = msg.arg1;
      a.unreadNotices = msg.arg2;
      a.subtitleText.setText(String.valueOf(a.unreadChats));
      a.subtitleText.setVisibility(a.unreadChats > 0 ? View.VISIBLE : View.GONE);
      a.titleText.setText(String.valueOf(a.unreadNotices));
      a.titleText.setVisibility(a.unreadNotices > 0 ? View.VISIBLE : View.GONE);
    }
  }

  static class HideTipRunnable implements Runnable
  {
    final SelranoFragmentViewPagerActivity a;

    HideTipRunnable(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void run()
    {
      a.tipText.setVisibility(View.GONE);
    }
  }

  static class LogoutConfirmListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    LogoutConfirmListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.dialogManager.dismiss();
      a.appContext.logout();
    }
  }

  static class LogoutCancelListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    LogoutCancelListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.dialogManager.dismiss();
    }
  }

  /** A downloaded emoji (message 1, obj: its file) becomes a favorite. */
  static class EmojiDownloadHandler extends Handler
  {
    final SelranoFragmentViewPagerActivity a;

    EmojiDownloadHandler(SelranoFragmentViewPagerActivity a)
    {
      super(Looper.getMainLooper());
      this.a = a;
    }

    public void handleMessage(Message msg)
    {
      if (msg.what == 1)
      {
        EmojiItem item = new EmojiItem(EmojiType.gif);
        item.emojiPath = new File((String)msg.obj).getName();
        EmojiDao.getInstance(a).saveFavoriteEmoji(item);
      }
    }
  }

  /** A tab shows its page; the radio buttons of the contacts tab show its pages. */
  static class TabClickListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    TabClickListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      if (v == a.leftRadio || v == a.rightRadio)
      {
        ContactViewPagerFragment.selectPage(v == a.leftRadio ? 0 : 1);
        return;
      }
      for (int i = 0; i < a.tabContainers.length; i++)
      {
        if (a.tabContainers[i] == v)
          a.pager.setCurrentItem(i, false);
      }
    }
  }

  static class ConnectivityReceiver extends BroadcastReceiver
  {
    final SelranoFragmentViewPagerActivity a;

    ConnectivityReceiver(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onReceive(Context context, Intent intent)
    {
      a.updateConnectStatus(NotifyService.connectStatus);
    }
  }

  static class XmppStatusReceiver extends BroadcastReceiver
  {
    final SelranoFragmentViewPagerActivity a;

    XmppStatusReceiver(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onReceive(Context context, Intent intent)
    {
      a.updateConnectStatus(intent.getIntExtra("connect_status", NotifyService.connectStatus));
    }
  }

  /** New messages, friend requests and notices: the counts are read again; news of the explore page marks its tab. */
  static class MessageNoticeReceiver extends BroadcastReceiver
  {
    final SelranoFragmentViewPagerActivity a;

    MessageNoticeReceiver(SelranoFragmentViewPagerActivity a, byte unused)
    {
      this.a = a;
    }

    public void onReceive(Context context, Intent intent)
    {
      String action = intent.getAction();
      if ("action_new_recommend".equals(action) || "sayhi".equals(action) || "mood_action_refresh_notice".equals(action)
          || "action_new_revert_mood".equals(action))
        a.iconView.setVisibility(View.VISIBLE);
      a.refreshData();
    }
  }

  /** The more button of the top bar offers to log out. */
  static class MoreButtonClickListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    MoreButtonClickListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.showLogoutDialog(a);
    }
  }

  /** Contacts tab: add a contact. */
  static class ContactLeftButtonListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    ContactLeftButtonListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.startActivity(new Intent(a, AddContactWayActivity.class));
    }
  }

  /** Contacts tab: search. */
  static class ContactRightButtonListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    ContactRightButtonListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      a.startActivity(new Intent(a, SearchMainActivity.class));
    }
  }

  /** Chats tab: a new chat with the contacts picked. */
  static class ChatLeftButtonListener implements View.OnClickListener
  {
    final SelranoFragmentViewPagerActivity a;

    ChatLeftButtonListener(SelranoFragmentViewPagerActivity a)
    {
      this.a = a;
    }

    public void onClick(View v)
    {
      Intent intent = new Intent(a, ContacterFragmentActivity.class);
      intent.putExtra("mode", ContactMode.select);
      intent.putExtra("response", "creatchat");
      a.startActivity(intent);
    }
  }
}
