/*
 * Lets the signed-in user look other users up by keyword and add them as friends. A search, from
 * the button or the keyboard, runs SearchUserTask off the main thread. The task asks AccountApi
 * for the first page of matches, refills the static searchResults list the row adapter shows, and
 * posts 1 or 0 to resultHandler to show the list or the not-found panel. Tapping a row opens the
 * user's card, and its add button opens a chat with a mutual friend or sends a friend request
 * through NotifyService.remoteService, answered on subscribeHandler and errorHandler. A roster
 * receiver, live between onResume and onPause, redraws the rows when roster entries change.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.SearchResultAdapter;
import com.raltarel.civetphone.data.dao.RosterDao;
import com.raltarel.civetphone.manager.ServiceManager;
import com.raltarel.civetphone.manager.UserManager;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.util.JidUtils;
import com.raltarel.civetphone.util.NetworkUtil;
import app.model2.ContactInfo;
import app.util.ImageLoader;
import com.raltarel.civetphone.view.widget.LoadingDialog;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.packet.RosterPacket;

import api.bridge.AccountApi;
import app.api.DefaultResultListener;
import app.model2.ContactsTele;
import app.roster.InviteExtension;
import app.store.ContacterManager;
import app.util.SelranoUtil;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.User;
import trace.ClickTracer;
import util.PermissionUtil;
import util.StringUtil;

public class AddSubscriberUsersActivity extends BaseActivity {
	/** 用户对象数组 */
	List userList;
	/**
	 * Static, so it outlives the activity until onDestroy clears it. The code only clears and
	 * refills it in place, so the adapter built with it in onCreate keeps the same list object.
	 */
	static List searchResults = new ArrayList();

	DialogHelper dialogHelper;

	UserManager userManager;
	RosterDao rosterManager;
	ServiceManager serviceManager;
	/** 订阅用户名的输入框 */
	EditText searchInput;
	/** 清除输入的框框 */
	ImageView clearButton;
	/** 通过手机通讯录来添加的按钮 */
	Button contactsButton;
	/** 订阅用户的确定按钮 */
	Button subscribeButton;

	LinearLayout searchBar;
	LinearLayout notFoundLayout;
	ListView resultList;

	SearchResultAdapter resultAdapter;

	private TextView emptyTopText;
	private TextView emptyDownText;
	private ImageView emptyImage;

	private String jid;
	/** 当前用户的个人信息*/
	private ContactInfo currentUser;
	/**
	 * Created anew in each onResume and unregistered in onPause, so roster broadcasts reach this
	 * screen only while it is in front.
	 */
	private RosterChangeReceiver rosterReceiver = null;

	private android.view.View.OnClickListener itemClickListener = new SubscriberItemClickListener(this);

	private android.view.View.OnClickListener actionClickListener = new SubscriberActionClickListener(this);

	/**
	 * Each handler here is bound to the main looper, so its handleMessage touches the views on the
	 * main thread whichever thread posts.
	 */
	Handler resultHandler = new SubscriberResultHandler(this);

	Handler subscribeHandler = new SubscribeHandler(this);

	Handler errorHandler = new SubscriberErrorHandler(this);

	private TextView.OnEditorActionListener editorActionListener = new SearchEditorActionListener(this);

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_subscriber_users);
		initTopBar(getResources().getString(R.string.add_subscribe_title));
		serviceManager =ServiceManager.getInstance(this);
		Context appContext = getApplicationContext();
		getLoginConfig();
		rosterManager=RosterDao.getInstance(appContext);
		userManager = UserManager.getInstance(getApplicationContext());
		dialogHelper = new DialogHelper(this);
		// The own JID is built from the saved login's user name and server name and used to fetch
		// the user's own contact info.
		jid=JidUtils.buildJid(getLoginConfig().username, getLoginConfig().serverName);
		currentUser = userManager.getContactInfo(jid);

		searchInput = (EditText) findViewById(R.id.etdata);

		Resources resources = getResources();
		// The search icon is scaled to a fixed 50 x 50 pixels, whatever the screen density, and
		// set as the field's left drawable.
		Bitmap blackIcon = ((BitmapDrawable) resources.getDrawable(R.drawable.icon_menu_search)).getBitmap();
	      Bitmap bitmap = Bitmap.createScaledBitmap(blackIcon, 50, 50, true);
	      Drawable d = new BitmapDrawable(getResources(),bitmap);
		searchInput.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);

		searchBar = (LinearLayout) findViewById(R.id.search_bar);
		notFoundLayout = (LinearLayout) findViewById(R.id.not_have);
		resultList = (ListView) findViewById(R.id.show_result);
		resultAdapter = new SearchResultAdapter(this,searchResults, itemClickListener, actionClickListener);
		resultList.setAdapter(resultAdapter);
		clearButton = (ImageView) findViewById(R.id.chahao);
		clearButton.setOnClickListener(new ClearSearchClickListener(this));
		// Input is capped at 64 characters, and longer typing or pasting is cut by the filter.
		searchInput.setFilters(new InputFilter[] { new InputFilter.LengthFilter(64) });
		searchInput.addTextChangedListener(new SearchTextWatcher(this));
		searchInput.setOnEditorActionListener(editorActionListener);
		subscribeButton = (Button) findViewById(R.id.subscript_btn);
		subscribeButton.setOnClickListener(new SubscribeClickListener(this));
		contactsButton = (Button) findViewById(R.id.phoneContacter_btn);
		contactsButton.setOnClickListener(new PhoneContactsClickListener(this));
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		emptyTopText = (TextView) findViewById(R.id.thost_top);
		emptyDownText = (TextView) findViewById(R.id.thost_down);

		// The not-found panel's picture and two lines of text are set once here;
		// SubscriberResultHandler only shows or hides the panel.
		ImageLoader.displayResource(R.drawable.no_search_result, emptyImage, context);
		emptyTopText.setText("找不到相符的结果");
		emptyDownText.setText("请在试试看其他的关键字");
	}

	public void searchUser(View view) {
		// This path starts the search with no network check. The keyword is trimmed, so input of
		// spaces alone becomes empty and the task reports 0 without asking the server.
		String num = searchInput.getText().toString();

		new SearchUserTask(this, this,num.trim()).execute(new String[0]);
		return;
	}

	public final void searchIfOnline() {
		String search = searchInput.getText().toString();
		// Offline, only a toast is shown and the old results stay as they are.
		if (NetworkUtil.isNetworkAvailable(context))
			new SearchUserTask(this, this, search.trim()).execute(new String[0]);
		else
			ToastUtil.show("连线失败！！！");
	}

	/** 显示居中的进度对话框 */
	void showProgressDialog(String message) {
		// A new LoadingDialog is built for each search. dialogHelper holds the one it shows, which
		// dismissProgressDialog closes when resultHandler gets the answer.
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCenterProgressDialog(message);
		dialogHelper.showDialog(dialog);
	}

	void dismissProgressDialog() {
		dialogHelper.dismissDialog();
	}

	@Override
	public void onResume() {
		rosterReceiver = new RosterChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.updated");
		filter.addAction("roster.deleted");
		AppContext.getInstance().registerReceiver(rosterReceiver,filter);
		// Results kept from before, such as after returning from a user's card, are shown again
		// and redrawn.
		if(null!=searchResults&&searchResults.size()>0){
			resultList.setVisibility(View.VISIBLE);
			resultAdapter.notifyDataSetChanged();
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		if (rosterReceiver != null) {
			AppContext.getInstance().unregisterReceiver(rosterReceiver);
		}
		super.onPause();

	}

	@Override
	protected void onDestroy() {
		// The static list is emptied here so the next opening of the screen starts with no
		// results.
		searchResults.clear();
		releaseViews(findViewById(R.id.main_layout));
		System.gc();
		super.onDestroy();
	}

	/** Results per search; the screen shows one page. */
	static final int PAGE_SIZE = 20;

	/** A result row: opens the user's card. Rows carry their ContactsTele as the tag. */
	static class SubscriberItemClickListener implements View.OnClickListener {
		private final AddSubscriberUsersActivity activity;

		SubscriberItemClickListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				ContactsTele user = (ContactsTele) v.getTag();
				if (user == null) {
					return;
				}
				Intent intent = new Intent(activity, FriendInfoActivity.class);
				intent.putExtra("friendJID", StringUtil.toJid(user.getAccount()).toLowerCase(Locale.ENGLISH));
				activity.startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/**
	 * The add button of a row: a two-way friend opens the chat, anyone else is sent a friend
	 * request; subscribeHandler reports how it went.
	 */
	static class SubscriberActionClickListener implements View.OnClickListener {
		private final AddSubscriberUsersActivity activity;

		SubscriberActionClickListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				ContactsTele user = (ContactsTele) v.getTag();
				if (user == null) {
					return;
				}
				String userId = StringUtil.toJid(user.getAccount()).toLowerCase(Locale.ENGLISH);
				// The roster entry is looked up by that lower-cased JID. Only the type both, a
				// subscription in each direction, counts as a friend to chat with.
				User roster = ContacterManager.getInstance(activity.getApplicationContext()).getUser(userId);
				if (roster != null && RosterPacket.ItemType.both.equals(roster.getType())) {
					Intent intent = new Intent(activity, ChatActivity.class);
					intent.putExtra("to", userId);
					activity.startActivity(intent);
				} else if (NotifyService.remoteService == null) {
					activity.errorHandler.sendEmptyMessage(1);
				} else {
					activity.subscribeFriend(NotifyService.remoteService, userId, activity.subscribeHandler,
							InviteExtension.InviteSource.NORMAL);
					// The label changes at once, before subscribeHandler reports whether the
					// request went out.
					if (v instanceof Button) {
						((Button) v).setText(activity.getResources().getString(R.string.request_accepted));
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/** The search's answer: what 1 shows the result list, what 0 the "nothing found" panel. */
	static class SubscriberResultHandler extends Handler {
		private final AddSubscriberUsersActivity activity;

		SubscriberResultHandler(AddSubscriberUsersActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			// The progress dialog closes for either outcome, so a search that finds nothing does
			// not leave it on screen.
			activity.dismissProgressDialog();
			if (msg.what == 1) {
				activity.notFoundLayout.setVisibility(View.GONE);
				activity.resultList.setVisibility(View.VISIBLE);
			} else {
				activity.resultList.setVisibility(View.GONE);
				activity.notFoundLayout.setVisibility(View.VISIBLE);
			}
			// The redraw after the visibility change draws the rows from the list SearchUserTask
			// has just refilled.
			activity.resultAdapter.notifyDataSetChanged();
		}
	}

	/** subscribeFriend's answer: what 0 the request went out, what 1 it failed. */
	static class SubscribeHandler extends Handler {
		private final AddSubscriberUsersActivity activity;

		SubscribeHandler(AddSubscriberUsersActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0) {
				ToastUtil.show(activity.getResources().getString(R.string.request_accepted));
				activity.resultAdapter.notifyDataSetChanged();
			} else {
				// Any code other than 0 shows the same connection error as a missing remote
				// service.
				activity.errorHandler.sendEmptyMessage(1);
			}
		}
	}

	/** what 1 shows the connection error; what 0 is ignored. */
	static class SubscriberErrorHandler extends Handler {
		private final AddSubscriberUsersActivity activity;

		SubscriberErrorHandler(AddSubscriberUsersActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				ToastUtil.show(activity.getResources().getString(R.string.io_exception));
			}
		}
	}

	/** The keyboard's search action searches, when online. */
	static class SearchEditorActionListener implements TextView.OnEditorActionListener {
		private final AddSubscriberUsersActivity activity;

		SearchEditorActionListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			// The event may be null for soft keyboard actions, so only a hardware Enter counts as
			// enterKey. Enter's down event searches and returns true, and its up event falls
			// through and returns true too, so one press searches once. Any other action returns
			// false.
			boolean enterKey = event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER;
			if (actionId == EditorInfo.IME_ACTION_SEARCH || (enterKey && event.getAction() == KeyEvent.ACTION_DOWN)) {
				activity.searchIfOnline();
				return true;
			}
			return enterKey;
		}
	}

	/** Empties the search field (the watcher then hides the button and the results). */
	static class ClearSearchClickListener implements View.OnClickListener {
		private final AddSubscriberUsersActivity activity;

		ClearSearchClickListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.searchInput.setText("");
		}
	}

	/** The clear button shows while there is text; an emptied field drops the old results. */
	static class SearchTextWatcher implements TextWatcher {
		private final AddSubscriberUsersActivity activity;

		SearchTextWatcher(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			if (s.length() > 0) {
				activity.clearButton.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE rather than GONE keeps the clear button's space, so the field does not
				// shift as text comes and goes. Both the list and the not-found panel are hidden,
				// leaving the screen empty until the next search.
				activity.clearButton.setVisibility(View.INVISIBLE);
				searchResults.clear();
				activity.resultAdapter.notifyDataSetChanged();
				activity.resultList.setVisibility(View.GONE);
				activity.notFoundLayout.setVisibility(View.GONE);
			}
		}
	}

	/** The search button. */
	static class SubscribeClickListener implements View.OnClickListener {
		private final AddSubscriberUsersActivity activity;

		SubscribeClickListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				activity.closeInput(activity.searchInput);
				activity.searchIfOnline();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/** Friends from the phone book: the recommendation screen, once contacts may be read. */
	static class PhoneContactsClickListener implements View.OnClickListener {
		private final AddSubscriberUsersActivity activity;

		PhoneContactsClickListener(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				// When checkPermission returns false, this tap opens nothing.
				if (PermissionUtil.checkPermission(activity, Manifest.permission.READ_CONTACTS, 50)) {
					activity.startActivity(new Intent(activity, RecommendActivity.class));
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	}

	/** Looks the keyword up on the server and fills searchResults; resultHandler shows the outcome. */
	static class SearchUserTask extends AsyncTask<String, Integer, Integer> {
		private final AddSubscriberUsersActivity activity;
		private final Context context;
		private final String keyword;
		private List<ContactsTele> found;

		SearchUserTask(AddSubscriberUsersActivity activity, Context context, String keyword) {
			this.activity = activity;
			this.context = context;
			this.keyword = keyword;
		}

		@Override
		protected void onPreExecute() {
			// Runs on the main thread before doInBackground, so the dialog is up before the
			// request starts.
			activity.showProgressDialog(activity.getResources().getString(R.string.searching));
		}

		@Override
		protected Integer doInBackground(String... params) {
			// An empty keyword gives 0 without a server call and leaves found null. onPostExecute
			// then empties the list, and the not-found panel shows.
			if (keyword == null || keyword.length() == 0) {
				return 0;
			}
			// Asks for page 1 of PAGE_SIZE (20) matches and passes the current login user along
			// with the keyword.
			found = AccountApi.getInstance(context).findUsers(new DefaultResultListener(), keyword, 1,
					PAGE_SIZE, SelranoUtil.getInstance(context).getLoginUser());
			// A null answer and an empty one both count as nothing found (0).
			return found == null || found.isEmpty() ? 0 : 1;
		}

		@Override
		protected void onPostExecute(Integer result) {
			// onPostExecute runs on the main thread, so the shared list changes where the adapter
			// reads it. It is cleared first so old matches never mix with new ones.
			searchResults.clear();
			if (found != null) {
				searchResults.addAll(found);
			}
			// The task's result becomes resultHandler's message code.
			activity.resultHandler.sendEmptyMessage(result);
		}
	}

	/** A roster entry changed or went away: the rows' add buttons are drawn again. */
	static class RosterChangeReceiver extends BroadcastReceiver {
		private final AddSubscriberUsersActivity activity;

		RosterChangeReceiver(AddSubscriberUsersActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// The filter already limits the actions to these two; any other action is ignored
			// here.
			if ("roster.updated".equals(intent.getAction()) || "roster.deleted".equals(intent.getAction())) {
				activity.resultAdapter.notifyDataSetChanged();
			}
		}
	}
}
