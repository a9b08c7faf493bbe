package com.raltarel.civetphone.app.ui;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ExpandableListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.db.PublicPlatformStore;
import com.raltarel.civetphone.model.bean.LoginConfig;
import app.dialog.DialogHelper;
import com.raltarel.civetphone.view.widget.ProgressDialog2;
import com.raltarel.civetphone.view.widget.PublicPlatformListView;

import java.util.ArrayList;
import java.util.List;

/**
 * Shows the public platform groups from the local store as an expandable list. When the store is
 * empty it loads from the network; otherwise it shows the stored groups and refreshes them in the
 * background.
 */
public class PublicServicePlatformActivity extends BaseActivity {
	public static PublicServicePlatformActivity instance = null;
	public com.raltarel.civetphone.app.adapter.PublicPlatformAdapter adapter = null;

	public PublicPlatformListView platformList = null;
	private ProgressDialog progressDialog;
	List groupList;
	List cachedList;
	DialogHelper dialogHelper;

	private String[] letters = { "☆", "A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K", "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z" };

	private List sections = new ArrayList();

	List platforms = new ArrayList();
	LoginConfig loginConfig;
	PublicPlatformStore platformStore = new com.raltarel.civetphone.db.PublicPlatformStore(context);
	List tempList = new ArrayList();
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
		// Published statically so other classes can reach the current activity.
		instance = this;
		initTopBar(getResources().getString(R.string.public_platform));
		dialogHelper = new DialogHelper(this);
		loginConfig = com.raltarel.civetphone.util.UserInfoUtils.getLoginConfig(context);

		platformList = (PublicPlatformListView) super.findViewById(R.id.public_platform_list);
		// A null indicator removes the default expand arrow from group rows.
		platformList.setGroupIndicator(null);
		platformList.setOnGroupClickListener(new PublicPlatformGroupClickListener(this));

		platformList.setEditTextClick(new PublicPlatformSearchWatcher(this));

		platformList.setOnChildClickListener(childClickListener);

		// 加载本地保存的公众平台分组
		com.raltarel.civetphone.db.PlatformGroupStore platformGroupStore = com.raltarel.civetphone.db.PlatformGroupStore.getInstance(context);

		List groups = platformGroupStore.getGroupNames();

		// Groups with no platforms are skipped, so the adapter never receives an empty group.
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
		// Must run after setAdapter, because expandGroups reads the adapter's group count.
		expandGroups();
		// With nothing stored, the first load needs the network. Without a connection only a toast
		// is shown and the list stays empty.
		if (platforms.size() == 0) {
			if (com.raltarel.civetphone.util.NetworkUtil.isNetworkAvailable(context)) {
				ProgressDialog2 loadbar = new ProgressDialog2(context);
				loadbar.setCenterProgressDialog("");
				dialogHelper.showProgressDialog(loadbar, new PublicPlatformLoadDialogListener(this));

				new PublicPlatformLoadThread(this).start();
			} else {
				dialogHelper.dismiss();
				com.raltarel.civetphone.view.widget.util.ToastUtil.show(getResources().getString(R.string.check_connection));
			}
		} else {
			// The stored platforms are read before the update thread starts, so they hold the
			// state from before the refresh.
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
		super.onResume();
		// onResume also runs right after onCreate, so on first start the store is read twice.
		// Rebuilding here shows changes made on other screens.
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
		progressDialog = null;
		childClickListener = null;
		adapter = null;
		platformList = null;
		platformStore.context = null;
		platformStore = null;
		loadHandler.removeCallbacks(null);
		loadHandler = null;
		updateHandler.removeCallbacks(null);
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
	 * Expands every group so children are visible without tapping a header.
	 */
	final void expandGroups() {
		for (int i = 0; i < adapter.getGroupCount(); i++)
			platformList.expandGroup(i);
	}

	// 关闭加载对话框
	static void dismissLoadingDialog(PublicServicePlatformActivity activity) {
		activity.dialogHelper.dismiss();
	}
}
