/*
 * Searches a directory of contacts through FormApi and lists the matches ten at a time, with
 * load-more paging. Typing searches after 500 ms of rest through searchHandler, and the search
 * icon searches at once. search() resets to page 1, clears the list and bumps searchCount before
 * loading. Each page loads on a new thread and comes back to loadHandler tagged with its page
 * number and searchCount, so replies for an old search, for a page already added, or from a failed
 * request are dropped. onActivityCreated has to run before any search, since searching uses
 * swipeLayout.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import api.bridge.FormApi;
import app.api.DefaultResultListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.raltarel.civetphone.app.adapter.list.ContactListAdapter;
import com.raltarel.civetphone.data.manager.ConferenceDataHelper;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.NetworkUtil;
import app.util.ToastUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.artifex.wmv.Util;
import com.spreada.utils.chinese.ZHConverter;

import java.util.ArrayList;
import java.util.List;

public class TeleconferenceFragment extends BaseFragment
{
  private static TeleconferenceFragment instance;
  ContactListAdapter adapter;
  Context activity;

  ConferenceDataHelper dataHelper;
  EditText searchEdit;
  ImageView searchIcon;
  String lastSearch;
  private View rootView = null;
  private ListView listView;
  List resultList;
  List sourceList;
  List contacts = new ArrayList();
  /**
   * pageIndex is the next page to ask for, counted from 1; pageSize is both the number of contacts
   * per page and the full-page test for more data.
   */
  int pageIndex = 1; int pageSize = 10;
  /**
   * Generation of the current search; a reply made under another value is stale.
   */
  int searchCount;

  SwipeRefreshAndLoadMoreLayout swipeLayout;

  String userName = "";
  private View.OnClickListener clickListener = new ConferenceSearchClickListener(this);

  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
  {
    super.onCreateView(inflater, container, savedInstanceState);
    this.rootView = inflater.inflate(2130903437, container, false);
    this.activity = getActivity();
    instance = this;
    return this.rootView;
  }

  Handler searchHandler = new ConferenceSearchHandler(this);

  public void onActivityCreated(Bundle savedInstanceState)
  {
    super.onActivityCreated(savedInstanceState);
    if (this.rootView == null)
      this.rootView = getView();
    this.userName = AccountUtils.getAccount(this.activity, false).userName;
    this.dataHelper = new ConferenceDataHelper(this.activity);
    this.listView = ((ListView)this.rootView.findViewById(2131429167));
    this.adapter = new ContactListAdapter(this.activity, this.contacts);
    this.listView.setAdapter(this.adapter);
    this.swipeLayout = ((SwipeRefreshAndLoadMoreLayout)this.rootView.findViewById(2131429130));
    this.swipeLayout.setColorSchemeColors(new int[] { -16776961, -65536, -256, -16711936 });
    this.swipeLayout.setLoadView(this.listView);
    // Pull-to-refresh is off, while load-more at the end of the list is on.
    this.swipeLayout.setMoreData(true);
    this.swipeLayout.setEnabled(false);
    this.swipeLayout.setOnLoadListener(new ConferenceLoadListener(this));
    this.searchEdit = ((EditText)this.rootView.findViewById(2131427868));
    this.searchEdit.setVisibility(0);
    Bitmap icon = ((BitmapDrawable)getResources().getDrawable(2130838724)).getBitmap();
    // The search icon is scaled to 25 dp square before it becomes the field's left drawable.
    Drawable scaledIcon = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(icon, Util.dpToPx(getResources(), 25), Util.dpToPx(getResources(), 25), true));
    this.searchEdit.setCompoundDrawablesWithIntrinsicBounds(scaledIcon, null, null, null);
    this.searchIcon = ((ImageView)this.rootView.findViewById(2131429165));
    this.searchIcon.setOnClickListener(this.clickListener);
    this.searchEdit.addTextChangedListener(new ConferenceSearchTextWatcher(this));
  }

  Handler loadHandler = new ConferenceLoadHandler(this);

  public static String toSimplifiedChinese(String text)
  {
    return ZHConverter.getInstance(1).convert(text);
  }

  /**
   * Each call starts its own thread with no guard. If two calls both ask for page 2, the first
   * reply moves pageIndex to 3, and loadHandler then drops the second.
   */
  static void loadMore(TeleconferenceFragment fragment)
  {
    if (NetworkUtil.isNetworkAvailable(fragment.activity))
    {
      new Thread(new ConferenceLoadTask(fragment)).start();
      return;
    }
    // Without a network the load indicator stops, no request is made, and pageIndex stays where it
    // was.
    fragment.swipeLayout.setLoading(false);
    ToastUtil.show(fragment.getResources().getString(2131297938));
  }

  public final void notifyAdapter()
  {
    if (this.adapter != null)
      this.adapter.notifyDataSetChanged();
  }

  public void onDestroy()
  {
    // Removes debounced searches still waiting, so none fires after destroy.
    this.searchHandler.removeCallbacksAndMessages(null);
    super.onDestroy();
  }

  /** A search of the phone book, started fresh from its first page. */
  final void search(String text)
  {
    this.lastSearch = text;
    this.pageIndex = 1;
    // Makes replies still in flight for the previous search fail loadHandler's check.
    this.searchCount++;
    this.contacts.clear();
    notifyAdapter();
    // Paging is re-armed for the new search.
    this.swipeLayout.setMoreData(true);
    loadMore(this);
  }

  /** The search icon searches the text typed. */
  static class ConferenceSearchClickListener implements View.OnClickListener
  {
    final TeleconferenceFragment f;

    ConferenceSearchClickListener(TeleconferenceFragment f)
    {
      this.f = f;
    }

    public void onClick(View v)
    {
      f.search(f.searchEdit.getText().toString().trim());
    }
  }

  /** Typing searches once the text has rested (message 0, obj: the text) for half a second. */
  static class ConferenceSearchTextWatcher implements TextWatcher
  {
    final TeleconferenceFragment f;

    ConferenceSearchTextWatcher(TeleconferenceFragment f)
    {
      this.f = f;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after)
    {
    }

    public void onTextChanged(CharSequence s, int start, int before, int count)
    {
    }

    public void afterTextChanged(Editable s)
    {
      // Restarts the delay: typing "a", "ab", "abc" within 500 ms leads to a single search, for
      // "abc".
      f.searchHandler.removeMessages(0);
      f.searchHandler.sendMessageDelayed(f.searchHandler.obtainMessage(0, s.toString().trim()), 500L);
    }
  }

  static class ConferenceSearchHandler extends Handler
  {
    final TeleconferenceFragment f;

    ConferenceSearchHandler(TeleconferenceFragment f)
    {
      super(Looper.getMainLooper());
      this.f = f;
    }

    public void handleMessage(Message msg)
    {
      // Skips text already searched, for example after the icon searched it, and anything arriving
      // before onActivityCreated sets swipeLayout.
      if (f.swipeLayout != null && !msg.obj.equals(f.lastSearch))
        f.search((String)msg.obj);
    }
  }

  /** The list reached its end: the next page. */
  static class ConferenceLoadListener implements SwipeRefreshAndLoadMoreLayout.OnLoadListener
  {
    final TeleconferenceFragment f;

    ConferenceLoadListener(TeleconferenceFragment f)
    {
      this.f = f;
    }

    public void onLoad()
    {
      loadMore(f);
    }
  }

  /** Asks the company's phone book for the page of the search (names in simplified Chinese). */
  static class ConferenceLoadTask implements Runnable
  {
    final TeleconferenceFragment f;
    final String search;
    final int page;
    final int count;

    ConferenceLoadTask(TeleconferenceFragment f)
    {
      this.f = f;
      // The search, page and generation are copied on the calling thread, so the request and its
      // tag stay fixed even if a new search changes the fields meanwhile.
      this.search = f.lastSearch == null ? "" : toSimplifiedChinese(f.lastSearch);
      this.page = f.pageIndex;
      this.count = f.searchCount;
    }

    public void run()
    {
      // activity and userName are read from the fragment on this worker thread.
      List found = new FormApi(f.activity).queryContacts(new DefaultResultListener(), f.userName, search, page, f.pageSize);
      f.loadHandler.obtainMessage(0, page, count, found).sendToTarget();
    }
  }

  /** A page came (arg1: its number, arg2: its search, obj: its contacts, null when the request failed). */
  static class ConferenceLoadHandler extends Handler
  {
    final TeleconferenceFragment f;

    ConferenceLoadHandler(TeleconferenceFragment f)
    {
      super(Looper.getMainLooper());
      this.f = f;
    }

    public void handleMessage(Message msg)
    {
      if (f.swipeLayout == null)
        return;
      // The load indicator stops for every reply, including stale and failed ones.
      f.swipeLayout.setLoading(false);
      List page = (List)msg.obj;
      if (page == null || msg.arg1 != f.pageIndex || msg.arg2 != f.searchCount)
        return;
      f.contacts.addAll(page);
      f.pageIndex++;
      // A full page suggests there may be more: 10 results keep load-more on, while 7 turn it off.
      f.swipeLayout.setMoreData(page.size() >= f.pageSize);
      f.notifyAdapter();
    }
  }
}
