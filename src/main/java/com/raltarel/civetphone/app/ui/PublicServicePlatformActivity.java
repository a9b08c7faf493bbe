/*
 * Lists the public platforms grouped by catalog in an expandable list that always stays open, with
 * a search box in the list header that filters it. onCreate and onResume build the groups from
 * PlatformGroupStore and keep only the groups that hold platforms. When nothing is stored, a load
 * thread fetches catalogs and platforms from the server behind a progress dialog; when groups are
 * already stored, an update thread refreshes them quietly. The worker threads report through
 * loadHandler or updateHandler on the main looper, and these call onStoreChanged to rebuild the
 * list. onDestroy nulls the handlers, adapter and store, and the threads and handlers check these
 * for null so that late results are dropped.
 */
package com.raltarel.civetphone.app.ui;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ExpandableListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.db.PublicPlatformStore;
import com.raltarel.civetphone.model.bean.LoginConfig;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import com.raltarel.civetphone.view.widget.PublicPlatformListView;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import app.account2.PublicSrvApi;
import app.account2.PublicSrvSortApi;
import app.model2.CountedLabel;
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;
import selrano.config.AppConstant;

public class PublicServicePlatformActivity extends BaseActivity {
	/**
	 * The screen now showing, set in onCreate. onDestroy clears it only while it still points at
	 * this activity, so a newer screen's reference is kept.
	 */
	public static PublicServicePlatformActivity instance = null;
	public com.raltarel.civetphone.app.adapter.PublicPlatformAdapter adapter = null;

	public PublicPlatformListView platformList = null;
	private ProgressDialog progressDialog;
	List groupList;
	List cachedList;
	DialogHelper dialogHelper;

	private String[] letters = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private List sections = new ArrayList();

	/**
	 * The groups shown when the search box is empty, one PlatformGroup per catalog name. The
	 * search filters from this list, never from the adapter's data.
	 */
	List platforms = new ArrayList();
	LoginConfig loginConfig;
	PublicPlatformStore platformStore = new com.raltarel.civetphone.db.PublicPlatformStore(context);
	List tempList = new ArrayList();
	/**
	 * Both handlers touch the activity on the main looper. onDestroy removes their pending
	 * messages and then nulls them.
	 */
	Handler loadHandler = new PublicPlatformLoadHandler(this);

	Handler updateHandler = new PublicPlatformUpdateHandler(this);

	/**
	 * 公众平台列表的点击事件
	 */
	private ExpandableListView.OnChildClickListener childClickListener = new PublicPlatformChildClickListener(this);

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.public_service_platform);
		instance = this;
		initTopBar(getResources().getString(R.string.public_platform));
		dialogHelper = new DialogHelper(this);
		loginConfig = com.raltarel.civetphone.util.UserInfoUtils.getLoginConfig(context);

		platformList = (PublicPlatformListView) super.findViewById(R.id.public_platform_list);
		// No indicator arrow is drawn, because groups never fold (see
		// PublicPlatformGroupClickListener).
		platformList.setGroupIndicator(null);
		platformList.setOnGroupClickListener(new PublicPlatformGroupClickListener(this));

		platformList.setEditTextClick(new PublicPlatformSearchWatcher(this));

		platformList.setOnChildClickListener(childClickListener);

		// 加载本地保存的公众平台分组
		com.raltarel.civetphone.db.PlatformGroupStore platformGroupStore = com.raltarel.civetphone.db.PlatformGroupStore.getInstance(context);

		// A group whose platform list is null or empty is left out, so the list never shows an
		// empty catalog header.
		List groups = platformGroupStore.getGroupNames();

		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List children = platformGroupStore.getPlatforms((String) groups.get(i));
				if (children != null && children.size() > 0) {
					com.raltarel.civetphone.model.bean.PlatformGroup platformGroup = new com.raltarel.civetphone.model.bean.PlatformGroup((String) groups.get(i), children);
					platforms.add(platformGroup);
				}
			}
		}

		adapter = new com.raltarel.civetphone.app.adapter.PublicPlatformAdapter(context, platforms);
		platformList.setAdapter(adapter);
		// Expanding right after setAdapter shows every child at once.
		expandGroups();
		// If nothing is stored yet, it fetches behind a blocking dialog when online, or asks the
		// user to check the connection. Stored data already shows, so when online the refresh runs
		// with no dialog.
		if (platforms.size() == 0) {
			if (com.raltarel.civetphone.util.NetworkUtil.isNetworkAvailable(context)) {
				ProgressDialog2 loadbar = new ProgressDialog2(context);
				loadbar.setCenterProgressDialog("");
				// The key listener lets Back cancel the wait and close the screen.
				dialogHelper.showProgressDialog(loadbar, new PublicPlatformLoadDialogListener(this));

				new PublicPlatformLoadThread(this).start();
			} else {
				dialogHelper.dismiss();
				com.raltarel.civetphone.view.widget.util.ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		} else {
			cachedList = com.raltarel.civetphone.db.PlatformGroupStore.getInstance(context).getAllPlatforms();
			if (com.raltarel.civetphone.util.NetworkUtil.isNetworkAvailable(context)) {
				new PublicPlatformUpdateThread(this).start();
			}
		}
	}

	
	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onResume() {
		// onResume runs after onCreate and on every return, for example from a platform's card, so
		// the list is rebuilt from the store each time. Clearing platforms first keeps groups from
		// being added twice.
		super.onResume();
		platforms.clear();
		com.raltarel.civetphone.db.PlatformGroupStore platformGroupStore = com.raltarel.civetphone.db.PlatformGroupStore.getInstance(context);
		List groups = platformGroupStore.getGroupNames();
		if (groups != null && groups.size() > 0) {
			for (int i = 0; i < groups.size(); i++) {
				List children = platformGroupStore.getPlatforms((String) groups.get(i));
				if (children != null && children.size() > 0) {
					com.raltarel.civetphone.model.bean.PlatformGroup platformGroup = new com.raltarel.civetphone.model.bean.PlatformGroup((String) groups.get(i), children);
					platforms.add(platformGroup);
				}
			}
		}
		adapter.setData(platforms);
		expandGroups();

	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (instance == this) {
			instance = null;
		}
		progressDialog = null;
		childClickListener = null;
		adapter = null;
		platformList = null;
		platformStore.context = null;
		platformStore = null;
		// Pending messages are removed before the handlers are nulled, so no queued result reaches
		// the closing activity. Threads still running then find a null handler and send nothing.
		loadHandler.removeCallbacksAndMessages(null);
		loadHandler = null;
		updateHandler.removeCallbacksAndMessages(null);
		updateHandler = null;
		letters = null;
		tempList = null;
		sections = null;
		groupList = null;
		platforms = null;

		unbindDrawables(findViewById(R.id.publicactivity_main));
		System.gc();
	}

	/**
	 * Expands each group index the adapter reports, from 0 to getGroupCount() - 1. It is called
	 * after every setData, since new data can add groups.
	 */
	final void expandGroups() {
		for (int i = 0; i < adapter.getGroupCount(); i++)
			platformList.expandGroup(i);
	}

	// 关闭加载对话框
	static void dismissLoadingDialog(PublicServicePlatformActivity activity) {
		activity.dialogHelper.dismiss();
	}

	/** Loads the catalogs and the platforms of each from the server and keeps them; 1 when done, 0 when it failed. */
	static class PublicPlatformLoadThread extends Thread {
		final PublicServicePlatformActivity a;

		PublicPlatformLoadThread(PublicServicePlatformActivity a) {
			this.a = a;
		}

		@Override
		public void run() {
			boolean ok = load();
			// handler() is read after the network work, so a screen destroyed in the meantime has
			// a null handler and gets no message.
			Handler h = handler();
			if (h != null) {
				h.sendEmptyMessage(ok ? 1 : 0);
			}
		}

		/**
		 * Subclasses override this to choose which handler receives the result.
		 */
		Handler handler() {
			return a.loadHandler;
		}

		/**
		 * All or nothing: it returns false before saving if the store is gone, the catalog list is
		 * null, or any one catalog's platforms come back null. A partial fetch is therefore never
		 * written.
		 */
		final boolean load() {
			PublicPlatformStore store = a.platformStore;
			if (store == null) {
				return false;
			}
			List<CountedLabel> sorts = new PublicSrvSortApi().getPublicSrvSort();
			if (sorts == null) {
				return false;
			}
			String subscriber = SelranoUtil.getLoginConfig(a.context).getDefaultTitle();
			List<String> names = new ArrayList<String>();
			List<List<SubscribeMainBean>> groups = new ArrayList<List<SubscribeMainBean>>();
			// names and groups stay parallel: entry i of names labels entry i of groups, and
			// saveAll receives both together.
			for (CountedLabel sort : sorts) {
				// sort.getCount() is passed as the catalog to query; the other arguments are
				// fixed.
				List<SubscribeMainBean> platforms = new PublicSrvApi().getPublicSrvByCatalog(subscriber, sort.getCount(), 1000, 1);
				if (platforms == null) {
					return false;
				}
				names.add(sort.getLabel());
				groups.add(platforms);
			}
			// store was captured before the fetch. If onDestroy ran meanwhile, the store's context
			// was cleared, so it is set again here before saving.
			store.context = a.context;
			store.saveAll(names, groups);
			return true;
		}
	}

	/** Loads them again in the background while the kept ones show. */
	static class PublicPlatformUpdateThread extends PublicPlatformLoadThread {
		PublicPlatformUpdateThread(PublicServicePlatformActivity a) {
			super(a);
		}

		@Override
		Handler handler() {
			return a.updateHandler;
		}
	}

	/** After the first load: the waiting notice goes and the kept platforms show; a failed load says so. */
	static class PublicPlatformLoadHandler extends Handler {
		final PublicServicePlatformActivity a;

		PublicPlatformLoadHandler(PublicServicePlatformActivity a) {
			// Bound to the main looper, so handleMessage runs on the UI thread whichever thread
			// sends.
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			// A null adapter means onDestroy has run, so nothing is touched.
			if (a.adapter == null) {
				return;
			}
			dismissLoadingDialog(a);
			if (msg.what == 0) {
				com.raltarel.civetphone.view.widget.util.ToastUtil.show(a.getResources().getString(R.string.connection_failed));
			}
			// This runs on failure too, so whatever the store already holds still shows.
			a.onStoreChanged();
		}
	}

	/** After a background load the kept platforms show again. */
	static class PublicPlatformUpdateHandler extends PublicPlatformLoadHandler {
		PublicPlatformUpdateHandler(PublicServicePlatformActivity a) {
			super(a);
		}

		@Override
		public void handleMessage(Message msg) {
			// A failed background refresh (0) is silent and leaves the list as it was. No dialog
			// was shown for it, so none is dismissed.
			if (a.adapter != null && msg.what == 1) {
				a.onStoreChanged();
			}
		}
	}

	/** Shows the kept platforms again, each catalog that holds any. */
	final void onStoreChanged() {
		// Same build as onResume: clear the list, then add one group per stored name whose
		// platform list is not empty.
		platforms.clear();
		com.raltarel.civetphone.db.PlatformGroupStore platformGroupStore = com.raltarel.civetphone.db.PlatformGroupStore.getInstance(context);
		for (Object group : platformGroupStore.getGroupNames()) {
			List children = platformGroupStore.getPlatforms((String) group);
			if (children != null && children.size() > 0) {
				platforms.add(new com.raltarel.civetphone.model.bean.PlatformGroup((String) group, children));
			}
		}
		adapter.setData(platforms);
		expandGroups();
	}

	/** A platform opens its card. */
	static class PublicPlatformChildClickListener implements ExpandableListView.OnChildClickListener {
		final PublicServicePlatformActivity a;

		PublicPlatformChildClickListener(PublicServicePlatformActivity a) {
			this.a = a;
		}

		@Override
		public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
			// Positions are resolved through the adapter, which may hold the search's filtered
			// groups rather than platforms at this moment.
			SubscribeMainBean platform = (SubscribeMainBean) a.adapter.getChild(groupPosition, childPosition);
			a.startActivity(new Intent(a, SubscribeDetailActivity.class).putExtra("sourcefrom", AppConstant.normalTypeName)
					.putExtra("public_id", platform.getUserJid()));
			return true;
		}
	}

	/** The catalogs stay open: a tap on one does not fold it. */
	static class PublicPlatformGroupClickListener implements ExpandableListView.OnGroupClickListener {
		PublicPlatformGroupClickListener(PublicServicePlatformActivity a) {
		}

		@Override
		public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
			// Returning true consumes the tap, so ExpandableListView never collapses the group.
			return true;
		}
	}

	/** The search field keeps the platforms whose name holds its text, any case. */
	static class PublicPlatformSearchWatcher implements TextWatcher {
		final PublicServicePlatformActivity a;

		PublicPlatformSearchWatcher(PublicServicePlatformActivity a) {
			this.a = a;
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Example: typing " News " gives the key "news", which matches "Daily NEWS". An empty
			// key is contained in every name, so clearing the box shows all groups again.
			// Locale.ENGLISH keeps the case folding independent of the device locale.
			String key = s.toString().trim().toLowerCase(Locale.ENGLISH);
			List shown = new ArrayList();
			for (Object o : a.platforms) {
				com.raltarel.civetphone.model.bean.PlatformGroup group = (com.raltarel.civetphone.model.bean.PlatformGroup) o;
				List kept = new ArrayList();
				// Groups left with no matches are dropped. Kept groups are new PlatformGroup
				// objects, so a.platforms itself is never changed.
				for (Object p : group.platforms) {
					if (String.valueOf(((SubscribeMainBean) p).getSubContent()).toLowerCase(Locale.ENGLISH).contains(key)) {
						kept.add(p);
					}
				}
				if (kept.size() > 0) {
					shown.add(new com.raltarel.civetphone.model.bean.PlatformGroup(group.name, kept));
				}
			}
			a.adapter.setData(shown);
			a.expandGroups();
		}
	}

	/** Back while the first load waits closes the notice and the screen. */
	static class PublicPlatformLoadDialogListener implements DialogInterface.OnKeyListener {
		final PublicServicePlatformActivity a;

		PublicPlatformLoadDialogListener(PublicServicePlatformActivity a) {
			this.a = a;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
			// Other keys return false, so the dialog handles them as usual.
			if (keyCode == KeyEvent.KEYCODE_BACK) {
				dismissLoadingDialog(a);
				a.finish();
				return true;
			}
			return false;
		}
	}
}
