/*
 * Shows one app's detail screen: a header with its icon, name and a download button, and a
 * container where two tabs switch between a details page and a friends' ranking page. loadData
 * reads the intent's package name, the stored app info and its install and download state. It must
 * run before the views are set up, because onCreate reads the labels, progress and state it fills.
 * A button click goes by downloadState: 2 launches the app, 1 installs the finished file, and
 * otherwise a new download may start. Progress comes back through progressHandler, which sets the
 * state to 1 at 100; returning from the installer sets it to 2 once the package is found.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.MessageType;
import com.raltarel.civetphone.data.dao.AppInfoDao;
import com.raltarel.civetphone.data.dao.DownloadRecordDao;
import com.raltarel.civetphone.model.bean.AppInfo;
import com.raltarel.civetphone.model.bean.DownloadRecord;
import app.file.FileUtil;
import app.model2.DownloadTaskInfo;
import app.store.DownloadInfoDao;
import app.util.ImageLoader;
import com.raltarel.civetphone.util.app.AppManager;
import com.raltarel.civetphone.util.loader.DownloadTask;
import com.raltarel.civetphone.util.loader.IconLoader;
import com.raltarel.view.widget.FriendView.ProgressButton;

import java.io.File;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * 应用详情 activity
 */
public class GameDetailFragmentActivity extends BaseFragmentActivity {

	private BaseFragment currentFragment;// 当前显示fragment
	private LinkedList pendingFragments = new LinkedList();// 待移除fragment
	private FragmentManager fragmentManager;// fragment管理器

	private RadioGroup tabGroup;// 底部按钮组
	private RadioButton tabButtonFirst;// 详情页按钮
	private RadioButton tabButtonSecond;// 好友动态页按钮

	// 详情页跳转参数
	private int detailType = 0;
	String pkgName = null;
	DownloadTask downloadTask = null;
	/**
	 * 0 leads to a download, 1 to installing the file and 2 to launching the app. loadData can
	 * also set 3, which no button case handles.
	 */
	int downloadState = 0;// 下载状态
	private DownloadRecord downloadRecord = null;
	String pausedLabel;
	private String resumeLabel;
	String downloadLabel;
	String pausingLabel;
	private String installedLabel;
	String updateLabel;
	private int progress = 0;

	private ImageView iconView;
	private TextView nameView;// 应用名称
	private TextView infoView;
	ProgressButton actionButton; // 自定义下载按钮

	AppInfo appInfo;

	private View.OnClickListener radioClickListener = new RadioClickListener(this);

	private View.OnClickListener buttonClickListener = new ProgressClickListener(this);

	// 底部按钮与界面映射
	private static int[] pageSwitchMap;

	/**
	 * Builds once, then caches, the mapping from each DetailPage ordinal to the case number that
	 * showPage switches on: DETAILINFO gives 1 and FRIENDSORT gives 2. An entry left at 0 falls to
	 * the default case and creates no page.
	 */
	private static int[] createPageIndexMap() {
		int[] indexMap = pageSwitchMap;
		if (indexMap == null) {
			indexMap = new int[DetailPage.values().length];
			try {
				indexMap[DetailPage.DETAILINFO.ordinal()] = 1;
			} catch (NoSuchFieldError e) {
			}
			try {
				indexMap[DetailPage.FRIENDSORT.ordinal()] = 2;
			} catch (NoSuchFieldError e) {
			}
			pageSwitchMap = indexMap;
		}
		return indexMap;
	}

	private Bundle arguments;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_game_detail);
		setTitleText(context.getResources().getString(R.string.app_detail));

		fragmentManager = getSupportFragmentManager();

		// Must come before the view setup below, which reads the appInfo, labels, progress and
		// downloadState that loadData fills.
		loadData();
		tabGroup = (RadioGroup) findViewById(R.id.tab_radiogroup);
		tabButtonFirst = (RadioButton) findViewById(R.id.tab_first);
		tabButtonSecond = (RadioButton) findViewById(R.id.tab_second);
		tabButtonFirst.setOnClickListener(radioClickListener);
		tabButtonSecond.setOnClickListener(radioClickListener);

		actionButton = (ProgressButton) findViewById(R.id.download_button);
		actionButton.setOnClickListener(buttonClickListener);
		iconView = (ImageView) findViewById(R.id.game_icon);
		nameView = (TextView) findViewById(R.id.game_name);
		infoView = (TextView) findViewById(R.id.icon_info);
		// 类型为2时去掉底部按钮
		if (appInfo.appType == 2) {
			tabGroup.setVisibility(View.GONE);
			infoView.setVisibility(View.GONE);
			nameView.setTextSize(20f);
		} else {
			tabGroup.setVisibility(View.VISIBLE);
			infoView.setVisibility(View.VISIBLE);
		}
		nameView.setText(appInfo.appName);
		// The two substrings rejoin into the whole icon name: "star.png" gives "star" + ".png", so
		// the path is baseDir/iconDir/star.png.
		String appIconPath = MessageType.baseDir + File.separator + FileUtil.iconDir + File.separator +
				appInfo.iconName.substring(0, appInfo.iconName.indexOf('.'))
				+ appInfo.iconName.substring(appInfo.iconName.indexOf('.'), appInfo.iconName.length());
		IconLoader.load(appIconPath, iconView, new ImageLoadCallback(this));
		actionButton.setProgress(progress);
		// appType 2 and appType 1 map the same states to different labels. Any other type sets no
		// label.
		if (appInfo.appType == 2) {
			switch (downloadState) {
			case 0:
				actionButton.setText(updateLabel);
				// A stored download at 100% for a state-0 app is reset to zero, both in the record
				// table and in memory, so the record no longer counts as complete.
				if (progress == 100) {
					DownloadRecordDao.getInstance(context);
					DownloadRecordDao.updateCompleteSize(pkgName, 0);
					if (downloadRecord != null) {
						downloadRecord.completeSize = 0;
					}
					progress = 0;
				}
				actionButton.setText(updateLabel);
				break;
			case 1:
				actionButton.setText(pausingLabel);
				break;
			case 2:
				actionButton.setText(installedLabel);
				break;
			default:
				break;
			}
		} else if (appInfo.appType == 1) {
			switch (downloadState) {
			case 0:
				actionButton.setText(downloadLabel);
				if (progress == 100) {
					DownloadRecordDao.getInstance(context);
					DownloadRecordDao.updateCompleteSize(pkgName, 0);
					if (downloadRecord != null) {
						downloadRecord.completeSize = 0;
					}
					progress = 0;
				}
				actionButton.setText(downloadLabel);
				break;
			case 1:
				actionButton.setText(pausedLabel);
				break;
			case 2:
				actionButton.setText(resumeLabel);
				break;
			default:
				break;
			}
		}

		showPage(DetailPage.DETAILINFO);
	}

	@Override
	protected final void loadData() {

		pausedLabel = context.getResources().getString(R.string.download_pause);
		resumeLabel = context.getResources().getString(R.string.resume_install);
		downloadLabel = context.getResources().getString(R.string.download_start);
		pausingLabel = context.getResources().getString(R.string.download_pausing);
		installedLabel = context.getResources().getString(R.string.install_start);
		updateLabel = context.getResources().getString(R.string.download_update);

		arguments = getIntent().getExtras();
		pkgName = arguments.getString("pkgName");
		detailType = arguments.getInt("detailType");

		// 查询应用信息
		appInfo = AppInfoDao.getInstance(context).findByPackage(pkgName);
		// 获取app状态

		downloadState = AppManager.getAppState(context, appInfo);
		// Only state 0 needs a download record or a running task. Any other state shows full
		// progress.
		if (downloadState == 0) {
			downloadRecord = DownloadRecordDao.getInstance(context).findByPackage(pkgName);

			// With no running task for this package, the record is found or made, and its file
			// name, directory and URL are filled from appInfo, ready for the click listener to
			// start a download.
			if (AppManager.downloadTasks.get(pkgName) == null) {
				// 此时downloadTask==null
				if (downloadRecord == null) {
					downloadRecord = new DownloadRecord(pkgName);
				}
				// Skipped when totalSize is 0, so there is no division by zero. For example, 30 of
				// 120 gives 30*1.0/120*100 = 25.
				if (downloadRecord.totalSize > 0) {
					progress = (int) (downloadRecord.completeSize * 1.0
							/ downloadRecord.totalSize * 100);
				}
				downloadRecord.fileName = appInfo.fileName;
				downloadRecord.saveDir = AppManager.downloadDir;
				downloadRecord.downloadPath = appInfo.downloadPrefix + appInfo.fileName;
			} else {
				// downloadTask存在,查询并设置
				downloadTask = (DownloadTask) AppManager.downloadTasks.get(pkgName);
				progress = downloadTask.progress;
				// 存在时,更换handle
				downloadTask.handler = progressHandler;
				// Task state 2 maps to downloadState 3, which no button case matches. The button
				// keeps its earlier text, and a click starts no new download because downloadTask
				// is set.
				if (downloadTask.state == 2) {
					downloadState = 3;
				}
			}
		} else {
			// 已经安装直接显示
			progress = 100;
			// Persists the state found on the device while the stored install state is still 0.
			if (appInfo.installState == 0) {
				AppInfoDao.getInstance(context);
				AppInfoDao.updateInstallState(pkgName, downloadState);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	// 监听
	Handler progressHandler = new DownloadProgressHandler(this);

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		releaseView(findViewById(R.id.back_button));
		fragmentManager = null;
	}

	// 界面显示,转换
	private void showPage(DetailPage page) {
		// Pages are tagged with their enum name, for example "DETAILINFO", so a page made once is
		// found and reused rather than recreated. A page that is already visible needs no
		// transaction.
		BaseFragment fragment = (BaseFragment) fragmentManager.findFragmentByTag(page.toString());
		if (fragment == null || !fragment.isVisible()) {
			FragmentTransaction tranaction = fragmentManager.beginTransaction();

			if (fragment == null) {
				switch (createPageIndexMap()[page.ordinal()]) {
				case 1:
					fragment = new GameDetailInfoFragment(detailType);
					break;
				case 2:
					fragment = GameFriendSortFragment.newInstance();
					break;
				default:
					break;
				}
				if (fragment != null) {
					tranaction.add(R.id.fragment_container, fragment, page.toString());
				}
			}

			// Hides the previous page rather than removing it, so switching back keeps that page's
			// state.
			if (currentFragment != null) {
				tranaction.hide(currentFragment);
			} else {
				Log.d("currentFragment", " currentFragment is null");
			}

			tranaction.show(fragment);
			currentFragment = fragment;

			// Removes any fragments queued in pendingFragments within the same transaction, then
			// empties the queue.
			Iterator iterator = pendingFragments.iterator();
			BaseFragment pendingFragment;

			while (iterator.hasNext()) {
				pendingFragment = (BaseFragment) iterator.next();
				tranaction.setTransition(FragmentTransaction.TRANSIT_NONE);
				tranaction.remove(pendingFragment);
			}

			pendingFragments.clear();
			tranaction.commit();
		}
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// apk已安装
		if (AppManager.isInstalled(context, pkgName)) {
			// 更改install状态码
			downloadState = 2;
			// 保存安装状态
			AppInfoDao.getInstance(context);
			AppInfoDao.updateInstallState(pkgName, downloadState);
			if (appInfo.appType == 2) {
				actionButton.setText(installedLabel);
			} else if (appInfo.appType == 1) {
				actionButton.setText(resumeLabel);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/** The pages of the detail screen. */
	enum DetailPage {
		DETAILINFO, FRIENDSORT
	}

	/** The first tab shows the details, the second the friends' ranking. */
	static class RadioClickListener implements View.OnClickListener {
		final GameDetailFragmentActivity a;

		RadioClickListener(GameDetailFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			a.showPage(v.getId() == R.id.tab_second ? DetailPage.FRIENDSORT : DetailPage.DETAILINFO);
		}
	}

	/** Opens the installed app, installs the downloaded file, or starts the file's download. */
	static class ProgressClickListener implements View.OnClickListener {
		final GameDetailFragmentActivity a;

		ProgressClickListener(GameDetailFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onClick(View v) {
			// A download starts only when no task is held and loadData made a record, which
			// happens only in state 0.
			if (a.downloadState == 2) {
				Intent launch = a.getPackageManager().getLaunchIntentForPackage(a.pkgName);
				if (launch != null) {
					a.startActivity(launch);
				}
			} else if (a.downloadState == 1) {
				// Opens the downloaded file through a content URI with read permission granted.
				// The result returns to onActivityResult with request code 0.
				a.startActivityForResult(new Intent(Intent.ACTION_VIEW).setDataAndType(FileUtil.getUriForFile(a,
						new File(AppManager.downloadDir, a.appInfo.fileName).getAbsolutePath()), "application/vnd.android.package-archive")
						.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION), 0);
			} else if (a.downloadTask == null && a.downloadRecord != null) {
				DownloadTaskInfo info = new DownloadTaskInfo();
				info.setCode(a.pkgName);
				info.title = a.downloadRecord.fileName;
				info.path = a.downloadRecord.saveDir;
				info.remark = a.downloadRecord.downloadPath;
				// Creates the target directory before the info is saved and the task starts.
				new File(info.path).mkdirs();
				DownloadInfoDao.getInstance(a.context).saveDownloadInfo(info);
				a.downloadTask = new DownloadTask(info, a.context, a.progressHandler);
				// Registering the task lets a reopened screen find it in loadData and take over
				// its progress.
				AppManager.downloadTasks.put(a.pkgName, a.downloadTask);
				a.downloadTask.startDownload();
				a.actionButton.setText(a.pausingLabel);
			}
		}
	}

	/** Shows the icon once it is loaded. */
	static class ImageLoadCallback implements ImageLoader.ImageCallback {
		final GameDetailFragmentActivity a;

		ImageLoadCallback(GameDetailFragmentActivity a) {
			this.a = a;
		}

		@Override
		public void onLoaded(Bitmap resource) {
			a.iconView.setImageBitmap(resource);
		}
	}

	/** The download's progress on the button; when it is done the file waits to be installed. */
	static class DownloadProgressHandler extends Handler {
		final GameDetailFragmentActivity a;

		DownloadProgressHandler(GameDetailFragmentActivity a) {
			// The main looper makes messages run on the UI thread, whichever thread sends them.
			super(Looper.getMainLooper());
			this.a = a;
		}

		@Override
		public void handleMessage(Message msg) {
			a.actionButton.setProgress(msg.arg1);
			// arg1 is read as a percentage. At 100 or above, the task leaves the shared map, and
			// with state 1 the next click installs the file.
			if (msg.arg1 >= 100) {
				AppManager.downloadTasks.remove(a.pkgName);
				a.downloadTask = null;
				a.downloadState = 1;
				a.actionButton.setText(a.appInfo.appType == 2 ? a.pausingLabel : a.pausedLabel);
				a.sendBroadcast(new Intent("action_download_finish"));
			}
		}
	}

	/** The friends' ranking of the game: the game's server keeps none here, so the page says so. */
	public static class GameFriendSortFragment extends BaseFragment {

		public static GameFriendSortFragment newInstance() {
			return new GameFriendSortFragment();
		}

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			TextView empty = new TextView(getActivity());
			empty.setText(R.string.withnothing);
			return empty;
		}
	}
}
