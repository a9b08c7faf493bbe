package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.InputFilter;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.SearchResultAdapter;
import com.raltarel.civetphone.manager.RosterDao;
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

public class AddSubscriberUsersActivity extends BaseActivity {
	/** 用户对象数组 */
	List userList;
	/**
	 * Static, so results outlive a recreated activity and are shared by every instance. The
	 * adapter holds this same list, so clearing it also empties the adapter.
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
	private RosterChangeReceiver rosterReceiver = null;

	private android.view.View.OnClickListener itemClickListener = new SubscriberItemClickListener(this);

	private android.view.View.OnClickListener actionClickListener = new SubscriberActionClickListener(this);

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
		// The user's own JID is built from the stored login username and server name.
		jid=JidUtils.buildJid(getLoginConfig().username, getLoginConfig().serverName);
		currentUser = userManager.getContactInfo(jid);

		searchInput = (EditText) findViewById(R.id.etdata);

		Resources resources = getResources();
		Bitmap blackIcon = ((BitmapDrawable) resources.getDrawable(R.drawable.icon_menu_search)).getBitmap();
	      // Scaled to a fixed 50x50 pixels, whatever the screen density.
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
		// Input is capped at 64 characters.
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

		ImageLoader.displayResource(R.drawable.no_search_result, emptyImage, context);
		emptyTopText.setText("找不到相符的结果");
		emptyDownText.setText("请在试试看其他的关键字");
	}

	/**
	 * Trims the input and searches without checking the network; searchIfOnline checks first and
	 * shows a toast when offline.
	 */
	public void searchUser(View view) {
		String num = searchInput.getText().toString();

		new SearchUserTask(this, this,num.trim()).execute(new String[0]);
		return;
	}

	public final void searchIfOnline() {
		String search = searchInput.getText().toString();
		if (NetworkUtil.isNetworkAvailable(context))
			new SearchUserTask(this, this, search.trim()).execute(new String[0]);
		else
			ToastUtil.show("连线失败！！！");
	}

	/** 显示居中的进度对话框 */
	void showProgressDialog(String message) {
		LoadingDialog dialog = new LoadingDialog(context);
		dialog.setCenterProgressDialog(message);
		dialogHelper.showDialog(dialog);
	}

	void dismissProgressDialog() {
		dialogHelper.dismissDialog();
	}

	@Override
	public void onResume() {
		// A fresh receiver is registered on every resume and unregistered in onPause, so at most
		// one is active at a time. It goes through the application context, so it must be
		// unregistered there too.
		rosterReceiver = new RosterChangeReceiver(this);
		IntentFilter filter = new IntentFilter();
		filter.addAction("roster.updated");
		filter.addAction("roster.deleted");
		AppContext.getInstance().registerReceiver(rosterReceiver,filter);
		// The list is only refreshed when there are results. An empty list leaves the current
		// visibility unchanged.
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
		// Clearing the shared static list means the next opening of this screen starts empty. It
		// also empties the list for any other instance still alive.
		searchResults.clear();
		releaseViews(findViewById(R.id.main_layout));
		System.gc();
		super.onDestroy();
	}

}
