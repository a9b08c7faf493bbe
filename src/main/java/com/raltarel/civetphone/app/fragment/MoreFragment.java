/*
 * Shows a paged grid of entries in a ViewPager with a circle indicator: nine built-in entries,
 * followed by the apps MoreAppDao reports as added. It also keeps six static digit views that
 * MoreFragment$AlarmReceiver writes, and toggleAlarm sets and cancels a repeating broadcast alarm.
 * onActivityCreated builds items and the pager; MorePagerAdapter makes one three-column
 * PageGridView per page, and each MoreGridAdapter shows its page's slice of items. A MallReceiver
 * broadcast, the end of MoreRefreshTask, a resume and the removal of an added app each rebuild
 * items or refresh the views, with background work handed back to the main thread through
 * refreshHandler. onCreateView starts the alarm and registers the receiver; onDestroy cancels and
 * unregisters them and clears the static views.
 */
package com.raltarel.civetphone.app.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import androidx.viewpager.widget.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.data.dao.AppInfoDao;
import com.raltarel.civetphone.data.dao.AppRecordDao;
import com.raltarel.civetphone.data.dao.ConfigDao;
import com.raltarel.civetphone.data.dao.MoreAppDao;
import com.raltarel.civetphone.data.dao.MoreDataHelper;
import com.raltarel.civetphone.data.manager.AccountManager;
import com.raltarel.civetphone.log.AppLog;
import com.raltarel.civetphone.model.bean.AppInfo;
import com.raltarel.civetphone.model.bean.MoreItem;
import com.raltarel.civetphone.model.bean.UserInfo;
import com.raltarel.civetphone.util.ActionSheet;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.file.FileDirs;
import app.util.ToastUtil;
import com.raltarel.civetphone.view.widget.PageGridView;
import com.raltarel.civetphone.view.widget.dialog.CustomDialog;
import com.raltarel.view.widget.emoji.EmojiCircleFlowIndicator;

import java.io.File;
import android.content.BroadcastReceiver;
import android.os.Looper;
import android.os.Message;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.viewpager.widget.PagerAdapter;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.CollectionActivity;
import com.raltarel.civetphone.app.ui.ProductListActivity;
import com.raltarel.civetphone.app.ui.SettingsPersonalInfoActivity;
import com.raltarel.civetphone.app.ui.SettingsSetActivity;
import com.raltarel.civetphone.app.ui.ToDoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import android.widget.BaseAdapter;
import model.MoreAppInfo;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint({"NewApi"})
public class MoreFragment extends BaseFragment
{
  // The digit views are static so that MoreFragment$AlarmReceiver can reach them without a
  // fragment reference. They are null until onCreateView runs and again after onDestroy, and the
  // receiver checks timerDigit1 for that.
  static TextView timerDigit1;

  static TextView timerDigit2;

  static TextView timerDigit3;

  static TextView timerDigit4;

  static TextView timerDigit5;

  static TextView timerDigit6;
  Context activity;
  AccountManager accountManager;
  // Each listener and handler below keeps a reference to this fragment and reaches its fields
  // directly; they are built with the fragment, before any view exists.
  AdapterView.OnItemClickListener itemClickListener = new MoreItemClickListener(this);
  // Runs on the main looper, and any message rebuilds items from scratch and refreshes the pager,
  // so MoreRefreshTask and MallReceiver post here instead of touching views themselves.
  public Handler refreshHandler = new MoreUpdateHandler(this);
  AdapterView.OnItemLongClickListener itemLongClickListener = new MoreItemLongClickListener(this);
  View.OnClickListener clickListener = new MoreClickListener(this);
  Handler alarmHandler = new MoreAlarmHandler(this);
  private View.OnClickListener dialogClickListener = new MoreDialogClickListener(this);
  private View.OnClickListener buttonClickListener = new MoreButtonClickListener(this);
  private ViewPager.OnPageChangeListener pageChangeListener = new MorePageChangeListener(this);
  // Holds the grids currently attached by MorePagerAdapter: instantiateItem adds each one and
  // destroyItem removes it, so refreshViews notifies only live pages.
  List pagerViews = new ArrayList();
  private MorePagerAdapter pagerAdapter = null;
  List extraList = new ArrayList();
  MoreDataHelper dataHelper;
  UserInfo userInfo;
  ActionSheet loadingHelper;

  EmojiCircleFlowIndicator indicator;
  // Cached ceil(items.size() / itemsPerPage) for the indicator; setupViewPager and refreshViews
  // recompute it.
  private int pageCount = 0;

  private View rootView = null;
  private ViewPager viewPager = null;

  // Page last selected, kept by MorePageChangeListener so a rebuilt pager and the indicator return
  // to it.
  int currentPage = 0;
  // Entries per page; with the three columns set in instantiateItem, a full page is three rows.
  int itemsPerPage = 9;
  // Null until onActivityCreated. After that it holds MoreItem entries first and the added apps
  // after them, which the adapters treat as MoreAppInfo; each rebuild replaces it with a new list.
  List items = null;
  private MallReceiver mallReceiver = null;

  boolean paused = false;
  // Host activity, set in onAttach; onHiddenChanged asks it to hide its more button.
  MoreButtonHost callback;
  // appId of the added app last opened for a result; onActivityResult removes its entry if the app
  // helper reports it as not installed.
  String pendingKey;
  // appId and name of the added app last long-pressed; the confirm button of its dialog deletes by
  // selectedKey.
  String selectedKey = null;

  String selectedName = null;

  String tempKey;

  String lastKey;

  // The digit views are looked up before the alarm starts, because a broadcast that found
  // timerDigit1 still null would cancel the alarm again.
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    AppLog.log(3, "System.out", new Object[]{"dev ----- More ------onCreateView "});
    this.activity = getActivity();
    this.loadingHelper = new ActionSheet(this.activity);
    this.dataHelper = MoreDataHelper.getInstance(this.activity);
    this.accountManager = AccountManager.getInstance();
    this.userInfo = ((BaseFragmentActivity)this.activity).getUserInfo();
    this.rootView = inflater.inflate(2130903286, container, false);
    this.viewPager = ((ViewPager)this.rootView.findViewById(2131428048));
    this.indicator = ((EmojiCircleFlowIndicator)this.rootView.findViewById(2131428543));
    timerDigit1 = (TextView)this.rootView.findViewById(2131428537);
    timerDigit2 = (TextView)this.rootView.findViewById(2131428538);
    timerDigit3 = (TextView)this.rootView.findViewById(2131428540);
    timerDigit4 = (TextView)this.rootView.findViewById(2131428539);
    timerDigit5 = (TextView)this.rootView.findViewById(2131428541);
    timerDigit6 = (TextView)this.rootView.findViewById(2131428542);
    // Type 0 is RTC_WAKEUP, so 5000 is a wall-clock time five seconds after the epoch, long past;
    // the first broadcast goes out at once and then repeats about every 8000 ms.
    toggleAlarm(this.activity, "android.intent.action.ALARM_RECEIVER", false);
    // A view recreated without onDestroy would otherwise leave the earlier receiver registered
    // alongside the new one.
    if (this.mallReceiver != null)
      AppContext.getInstance().unregisterReceiver(this.mallReceiver);
    this.mallReceiver = new MallReceiver(this);
    IntentFilter filter = new IntentFilter();
    filter.addAction("action_new_mall");
    filter.addAction("action_more_app_change");
    // Registered on the application context, so it outlives this view; it is unregistered in
    // onDestroy or before a re-registration above.
    AppContext.getInstance().registerReceiver(this.mallReceiver, filter);
    return this.rootView;
  }

  // cancel false schedules the broadcast and true cancels it. Both paths build the
  // PendingIntent with request code 0, flags 0 and the same action, so cancel matches the alarm
  // that was set.
  public static void toggleAlarm(Context context, String action, boolean cancel)
  {
    AlarmManager alarmManager = (AlarmManager)context.getSystemService("alarm");
    PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, new Intent(action), 0);
    if (!cancel)
    {
      alarmManager.setRepeating(0, 5000L, 8000L, pendingIntent);
      return;
    }
    alarmManager.cancel(pendingIntent);
  }

  public void onAttach(Activity activity)
  {
    super.onAttach(activity);
    AppLog.log(3, "System.out", new Object[]{"dev ----- More ------onAttach "});
    // The host activity must implement MoreButtonHost, or this cast throws ClassCastException.
    this.callback = ((MoreButtonHost)activity);
  }

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    AppLog.log(3, "System.out", new Object[]{"dev ----- More ------onActivityCreated "});
    // items must exist before setupViewPager, which divides its size into pages.
    this.items = createMoreItems();
    List addedApps = MoreAppDao.getInstance(this.activity).getAddedApps();
    this.items.addAll(addedApps);
    setupViewPager();
  }

  final List createMoreItems()
  {
    ArrayList list = new ArrayList();
    MoreItem item = new MoreItem();
    item.iconName = "icon_more_set";
    item.name = this.activity.getResources().getString(2131297574);
    item.id = 1;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_myself";
    item.name = this.activity.getResources().getString(2131297730);
    item.id = 2;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_collect";
    item.name = this.activity.getResources().getString(2131297639);
    item.id = 3;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_album";
    item.name = this.activity.getResources().getString(2131297638);
    item.id = 4;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_shop";
    item.name = this.activity.getResources().getString(2131297577);
    item.id = 5;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_beans";
    item.name = this.activity.getResources().getString(2131297570);
    item.id = 6;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_award";
    item.name = this.activity.getResources().getString(2131297575);
    item.id = 7;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_list";
    item.name = this.activity.getResources().getString(2131297576);
    item.id = 8;
    item.type = 0;
    list.add(item);
    item = new MoreItem();
    item.iconName = "icon_more_app";
    item.name = this.activity.getResources().getString(2131297733);
    item.id = 9;
    item.type = 0;
    list.add(item);
    return list;
  }

  final void setupViewPager()
  {
    // Ceiling division: 9 built-in entries plus 4 added apps give ceil(13 / 9) = 2 pages, and the
    // 9 built-ins alone give 1.
    this.pageCount = ((int)Math.ceil((double)this.items.size() / this.itemsPerPage));
    this.indicator.setCircleCount(this.pageCount);
    this.pagerAdapter = new MorePagerAdapter(this);
    this.viewPager.setOnPageChangeListener(this.pageChangeListener);
    this.viewPager.setAdapter(this.pagerAdapter);
    // Returns to the remembered page, which is 0 on the first build.
    this.viewPager.setCurrentItem(this.currentPage);
  }

  final void refreshViews()
  {
    // Does nothing until setupViewPager has made the adapter.
    if (this.pagerAdapter != null)
    {
      // MorePagerAdapter.getItemPosition answers POSITION_NONE, so this makes the ViewPager drop
      // and rebuild every page against the current items.
      this.pagerAdapter.notifyDataSetChanged();
      Iterator iterator = this.pagerViews.iterator();
      while (iterator.hasNext())
      {
        PageGridView pageView = (PageGridView)iterator.next();
        ((MoreGridAdapter)pageView.getAdapter()).notifyDataSetChanged();
      }
      // The page count can change after an addition or removal; for example, going from 10 entries
      // to 9 takes it from 2 to 1.
      this.pageCount = ((int)Math.ceil((double)this.items.size() / this.itemsPerPage));
      this.indicator.setCircleCountAndPosition(this.pageCount, this.currentPage);
      return;
    }
  }

  // Starts chmod as a separate process and returns without waiting for it. The exit status is not
  // read, and only a failure to start the process reaches the catch.
  public static void setFilePermission(String mode, String path)
  {
    try
    {
      String[] command = {"chmod", mode, path};
      Runtime.getRuntime().exec(command);
      return;
    }
    catch (IOException e)
    {
      e.printStackTrace();
    }
  }

  public void onHiddenChanged(boolean hidden)
  {
    ConfigDao.getInstance(this.activity).getConfig("civettest");
    // Only the change to hidden (true) has the host hide its more button.
    if (hidden)
    {
      this.paused = false;
      this.callback.hideMoreButton();
    }
    super.onHiddenChanged(hidden);
  }

  // Returns true unless the stored value is exactly "true": null, "false" and "TRUE" all count as
  // disabled.
  public final boolean isFlagDisabled(String key)
  {
    String value = ConfigDao.getInstance(this.activity).getConfig(key).getValue();
    return (value == null) || (!value.equals("true"));
  }

  public void onResume()
  {
    super.onResume();
    this.paused = false;
    AppLog.log(3, "System.out", new Object[]{"qa=============onResume======="});
    // Each resume refreshes the pager and the page grids from the current items.
    reloadData();
  }

  public void onDestroy()
  {
    super.onDestroy();
    // Runs before activity is set to null, since toggleAlarm needs a context.
    toggleAlarm(this.activity, "android.intent.action.ALARM_RECEIVER", true);
    if (this.mallReceiver != null)
      AppContext.getInstance().unregisterReceiver(this.mallReceiver);
    this.mallReceiver = null;
    // With the views cleared, a broadcast still in flight makes the receiver cancel the alarm
    // instead of writing to views of a destroyed layout.
    timerDigit1 = null;
    timerDigit2 = null;
    timerDigit3 = null;
    timerDigit4 = null;
    timerDigit5 = null;
    timerDigit6 = null;
    AppLog.log(3, "System.out", new Object[]{"dev ------------ More ----------onDestroy"});
    this.activity = null;
  }

  // Removes an added app. When AppInfoDao knows the key, its local file under FileDirs.appDir and
  // its record go first; the MoreAppDao entry is deleted in any case, even for a key AppInfoDao
  // does not know.
  final void deleteItem(String key)
  {
    AppInfo appInfo = AppInfoDao.getInstance(this.activity).getApp(key);
    if (appInfo != null)
    {
      String localPath = new StringBuilder(String.valueOf(FileDirs.appDir)).append(File.separator).append(appInfo.fileName).toString();
      File file = new File(localPath);
      AppRecordDao.getInstance(this.activity);
      AppRecordDao.deleteRecord(appInfo.appId);
      if (file.exists())
        file.delete();
      AppInfoDao.getInstance(this.activity);
      // The app stays in AppInfoDao, with its state set to 0.
      AppInfoDao.updateState(appInfo.appId, 0);
    }
    MoreAppDao.getInstance(this.activity);
    MoreAppDao.delete(key);
    // items is rebuilt as onActivityCreated builds it: the built-in entries, then the added apps.
    this.items = createMoreItems();
    this.items.addAll(MoreAppDao.getInstance(this.activity).getAddedApps());
    refreshViews();
  }

  // Shows the progress dialog first. Without a network the dialog is dismissed at once and a toast
  // shown; otherwise MoreRefreshTask runs on a new thread, and MoreUpdateHandler dismisses the
  // dialog when the task reports back.
  static void startRefreshTask(MoreFragment fragment)
  {
    String str = fragment.getResources().getString(2131297005);
    CustomDialog dialog = new CustomDialog(fragment.activity);
    dialog.setCenterProgressDialog(str);
    fragment.loadingHelper.showDialog(dialog);
    if (NetworkUtil.isNetworkAvailable(fragment.activity))
    {
      new Thread(new MoreRefreshTask(fragment)).start();
      return;
    }
    fragment.loadingHelper.dismissDialog();
    ToastUtil.show(fragment.activity.getResources().getString(2131297938));
  }

  public void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    // Request code 1 comes from opening an added app in MoreItemClickListener; if that app is not
    // installed, its entry is dropped whatever the resultCode.
    if ((requestCode == 1) && (!((BaseFragmentActivity)this.activity).getAppHelper().isInstalled(this.pendingKey)))
      deleteItem(this.pendingKey);
    super.onActivityResult(requestCode, resultCode, data);
  }

  public final void reloadData()
  {
    this.paused = false;
    refreshViews();
  }

  public void setUserVisibleHint(boolean isVisibleToUser)
  {
    if (getUserVisibleHint())
      reloadData();
    super.setUserVisibleHint(isVisibleToUser);
  }

  public final boolean isPaused()
  {
    return this.paused;
  }

  public void onPause()
  {
    super.onPause();
    AppLog.log(3, "System.out", new Object[]{"dev ------------ More ----------onPause"});
  }

  // Shared by the dialog buttons and MoreUpdateHandler to close whichever dialog loadingHelper
  // shows.
  static void dismissLoading(MoreFragment fragment)
  {
    fragment.loadingHelper.dismissDialog();
  }

  /** The pages of the grid: itemsPerPage entries each. */
  static class MorePagerAdapter extends PagerAdapter
  {
    final MoreFragment f;

    MorePagerAdapter(MoreFragment f)
    {
      this.f = f;
    }

    public int getCount()
    {
      // Same ceiling as pageCount, but read from items at call time, so a rebuilt list changes it
      // on the next notify.
      return (int)Math.ceil((double)f.items.size() / f.itemsPerPage);
    }

    public boolean isViewFromObject(View view, Object object)
    {
      // The page object returned by instantiateItem is the grid view itself.
      return view == object;
    }

    public Object instantiateItem(ViewGroup container, int position)
    {
      PageGridView grid = new PageGridView(f.activity);
      // Three columns; with itemsPerPage 9, each full page is a 3 by 3 grid.
      grid.setNumColumns(3);
      // Each grid's adapter knows only its page number and reads f.items live.
      grid.setAdapter(new MoreGridAdapter(f, position));
      grid.setOnItemClickListener(f.itemClickListener);
      grid.setOnItemLongClickListener(f.itemLongClickListener);
      container.addView(grid, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
      f.pagerViews.add(grid);
      return grid;
    }

    public void destroyItem(ViewGroup container, int position, Object object)
    {
      container.removeView((View)object);
      f.pagerViews.remove(object);
    }

    public int getItemPosition(Object object)
    {
      // POSITION_NONE tells the ViewPager that no page survives a data change, so every
      // notifyDataSetChanged recreates all pages.
      return POSITION_NONE;
    }
  }

  /** The entries of one page: a built-in entry (MoreItem) or an added app (MoreAppInfo), icon over name. */
  static class MoreGridAdapter extends BaseAdapter
  {
    final MoreFragment f;
    final int page;

    MoreGridAdapter(MoreFragment f, int page)
    {
      this.f = f;
      this.page = page;
    }

    public int getCount()
    {
      // Slice length for this page: with 13 items, page 0 has min(9, 13) = 9, page 1 has min(9, 4)
      // = 4, and a page past the end has max(0, -5) = 0.
      return Math.max(0, Math.min(f.itemsPerPage, f.items.size() - page * f.itemsPerPage));
    }

    public Object getItem(int position)
    {
      // Maps a page-local position to a list index; for example page 1, position 3 gives 9 + 3 =
      // 12.
      return f.items.get(page * f.itemsPerPage + position);
    }

    public long getItemId(int position)
    {
      return page * f.itemsPerPage + position;
    }

    public View getView(int position, View convertView, ViewGroup parent)
    {
      // convertView is not reused; each call builds a new cell.
      LinearLayout cell = new LinearLayout(f.activity);
      cell.setOrientation(LinearLayout.VERTICAL);
      cell.setGravity(Gravity.CENTER_HORIZONTAL);
      // 8 dp in pixels; for example, density 2.0 gives 16 px of padding and, below, a 96 px square
      // icon.
      int pad = (int)(8 * f.activity.getResources().getDisplayMetrics().density);
      cell.setPadding(pad, pad, pad, pad);
      ImageView icon = new ImageView(f.activity);
      TextView name = new TextView(f.activity);
      name.setGravity(Gravity.CENTER);
      Object item = getItem(position);
      if (item instanceof MoreItem)
      {
        // Built-in entries name their drawable by iconName, which is resolved at run time among
        // this package's drawable resources.
        icon.setImageResource(f.activity.getResources().getIdentifier(((MoreItem)item).iconName, "drawable", f.activity.getPackageName()));
        name.setText(((MoreItem)item).name);
      }
      else
      {
        // Anything that is not a MoreItem is cast to MoreAppInfo and shown with one shared icon.
        icon.setImageResource(R.drawable.icon_more_app);
        name.setText(((MoreAppInfo)item).name);
      }
      cell.addView(icon, new LinearLayout.LayoutParams(6 * pad, 6 * pad));
      cell.addView(name);
      cell.setTag(item);
      return cell;
    }
  }

  /** A built-in entry opens its screen; an added app opens its page. */
  static class MoreItemClickListener implements AdapterView.OnItemClickListener
  {
    final MoreFragment f;

    MoreItemClickListener(MoreFragment f)
    {
      this.f = f;
    }

    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
    {
      // The parent's adapter is the page's MoreGridAdapter, so position is local to the page and
      // getItem maps it to the entry.
      Object item = parent.getAdapter().getItem(position);
      Intent intent = new Intent();
      if (item instanceof MoreAppInfo)
      {
        MoreAppInfo app = (MoreAppInfo)item;
        f.pendingKey = app.appId;
        intent.setClass(f.activity, WebViewActivity.class);
        intent.putExtra("url.key", app.url != null ? app.url : "channel://" + app.appId);
        // onActivityResult checks request code 1, with pendingKey naming the app.
        f.startActivityForResult(intent, 1);
        return;
      }
      // Built-in ids 1, 2, 3, 5 and 9 open a screen; ids 4, 6, 7 and 8 fall to default and only
      // show a toast.
      switch (((MoreItem)item).id)
      {
      case 1:
        intent.setClass(f.activity, SettingsSetActivity.class);
        break;
      case 2:
        intent.setClass(f.activity, SettingsPersonalInfoActivity.class);
        break;
      case 3:
        intent.setClass(f.activity, CollectionActivity.class);
        break;
      case 5:
        intent.setClass(f.activity, ProductListActivity.class);
        break;
      case 9:
        intent.setClass(f.activity, ToDoActivity.class);
        intent.putExtra("todo", ToDoActivity.ToDoType.SELRANO_APP);
        break;
      default:
        ToastUtil.show(f.getResources().getString(R.string.function_not_addin));
        return;
      }
      f.startActivity(intent);
    }
  }

  /** A long press on an added app offers to remove it from the page. */
  static class MoreItemLongClickListener implements AdapterView.OnItemLongClickListener
  {
    final MoreFragment f;

    MoreItemLongClickListener(MoreFragment f)
    {
      this.f = f;
    }

    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
    {
      Object item = parent.getAdapter().getItem(position);
      // Built-in entries cannot be removed; returning false leaves the long press unconsumed.
      if (!(item instanceof MoreAppInfo))
        return false;
      f.selectedKey = ((MoreAppInfo)item).appId;
      f.selectedName = ((MoreAppInfo)item).name;
      CustomDialog dialog = new CustomDialog(f.activity);
      dialog.setCenterMessage(f.selectedName);
      dialog.setCenterBack("notitle");
      // Cancel is paired with clickListener, which only closes the dialog, and confirm with
      // dialogClickListener, which deletes selectedKey.
      dialog.setButtons(f.getString(R.string.cancel), f.getString(R.string.confirm), f.clickListener, f.dialogClickListener);
      f.loadingHelper.showDialog(dialog);
      return true;
    }
  }

  /** The removal is confirmed. */
  static class MoreDialogClickListener implements View.OnClickListener
  {
    final MoreFragment f;

    MoreDialogClickListener(MoreFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      // The dialog is closed before deleteItem rebuilds the pages.
      dismissLoading(f);
      f.deleteItem(f.selectedKey);
    }
  }

  /** The removal is not wanted. */
  static class MoreClickListener implements View.OnClickListener
  {
    final MoreFragment f;

    MoreClickListener(MoreFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      dismissLoading(f);
    }
  }

  /** Reads the apps of the page from the server again. */
  static class MoreButtonClickListener implements View.OnClickListener
  {
    final MoreFragment f;

    MoreButtonClickListener(MoreFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      startRefreshTask(f);
    }
  }

  /** Syncs the apps of the page, then refreshHandler shows them. */
  static class MoreRefreshTask implements Runnable
  {
    final MoreFragment f;
    final Context context;

    MoreRefreshTask(MoreFragment f)
    {
      this.f = f;
      // The application context is taken on the calling thread, because f.activity becomes null in
      // onDestroy while this thread may still be running.
      this.context = f.activity.getApplicationContext();
    }

    public void run()
    {
      ChatListFragment.updateMoreApps(context);
      // Hands control back to the main thread; the message value carries nothing, since every
      // message rebuilds.
      f.refreshHandler.sendEmptyMessage(0);
    }
  }

  /** The entries are read again: the built-in ones, then the apps added. */
  static class MoreUpdateHandler extends Handler
  {
    final MoreFragment f;

    MoreUpdateHandler(MoreFragment f)
    {
      super(Looper.getMainLooper());
      this.f = f;
    }

    public void handleMessage(Message msg)
    {
      // Messages that arrive after onDestroy, from MoreRefreshTask or MallReceiver, are dropped
      // here.
      if (f.activity == null)
        return;
      dismissLoading(f);
      // Same rebuild as onActivityCreated and deleteItem.
      f.items = f.createMoreItems();
      f.items.addAll(MoreAppDao.getInstance(f.activity).getAddedApps());
      f.refreshViews();
    }
  }

  /** Message 1 stops the alarm of the digits, any other starts it. */
  static class MoreAlarmHandler extends Handler
  {
    final MoreFragment f;

    MoreAlarmHandler(MoreFragment f)
    {
      super(Looper.getMainLooper());
      this.f = f;
    }

    public void handleMessage(Message msg)
    {
      toggleAlarm(f.activity, "android.intent.action.ALARM_RECEIVER", msg.what == 1);
    }
  }

  static class MorePageChangeListener extends ViewPager.SimpleOnPageChangeListener
  {
    final MoreFragment f;

    MorePageChangeListener(MoreFragment f)
    {
      this.f = f;
    }

    public void onPageSelected(int position)
    {
      // Stored so that setupViewPager and refreshViews put the pager and indicator back on this
      // page.
      f.currentPage = position;
      f.indicator.setCurrentIndex(position);
    }
  }

  /** The apps of the page changed (or the mall has news): the entries are read again. */
  static class MallReceiver extends BroadcastReceiver
  {
    final MoreFragment f;

    MallReceiver(MoreFragment f)
    {
      this.f = f;
    }

    public void onReceive(Context context, Intent intent)
    {
      // Goes through refreshHandler, so broadcasts share the rebuild path and its after-destroy
      // check.
      f.refreshHandler.sendEmptyMessage(0);
    }
  }
}
