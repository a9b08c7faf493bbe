/*
 * Shows an available update for the app and gets its package file onto the device. parserIntent
 * reads the ModuleInfo extra and, on a background thread, tidies earlier system-download records
 * before contentHandler shows the HTML description and buttons on the main thread. The confirm
 * button either installs a finished file or starts a DownloadManager download into a ".tmp" file.
 * The download's progress reaches progressHandler through a content observer, and its completion
 * through a broadcast receiver. Five seconds after the download starts, progressHandler may switch
 * to OkDownload instead and saves that choice in MMKV under "isOKDownload". Every path renames the
 * ".tmp" file to the final name and then calls installApk.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatDialog;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;
import com.liulishuo.okdownload.DownloadListener;
import com.liulishuo.okdownload.DownloadTask;
import com.liulishuo.okdownload.StatusUtil;
import com.liulishuo.okdownload.core.breakpoint.BreakpointInfo;
import com.liulishuo.okdownload.core.cause.EndCause;
import com.liulishuo.okdownload.core.cause.ResumeFailedCause;
import com.tencent.mmkv.MMKV;
import com.tencent.smtt.sdk.WebView;

import selrano.config.AppConstant;

import java.io.File;
import java.util.List;
import java.util.Map;

import app.model2.ModuleInfo;

import util.StringUtil;
import app.util.SelranoUtil;

import app.dialog.DialogHelper;

import logging.Logger;
import trace.ClickTracer;

/**
 * The final package file is the last path segment of apkInfo.getName() inside the ".SELRANO/apk"
 * folder under AppConstant.appFilesPath. For example, "a/b/app.apk" gives "app.apk"; a name with
 * no slash is used whole, because lastIndexOf returns -1 and adding 1 gives 0.
 */
public class UpdateContentActivity extends BaseActivity{
	private RelativeLayout headLayout;

	private TextView updateText;
	private WebView webView;
	
	private Button confirmButton;
	private Button cancelButton;
	
	/**
	 * Read from the "apk_info_key" intent extra in parserIntent. Most handlers dereference it
	 * without a null check, so they assume it was present.
	 */
	private ModuleInfo apkInfo;
	/**
	 * Copied from apkInfo.isEnabled() and used only by onKeyDown to require a double back press.
	 */
	private boolean forceUpdate = false;
	private boolean showNav = false;
	
	/**
	 * Created on the main thread during construction, so it runs there even though parserIntent's
	 * worker thread sends it message 0. The message's what value is not read.
	 */
	private Handler contentHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			if(apkInfo.getDescription() != null) {
				if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {   //Android 8.0
					webView.loadDataWithBaseURL(null, apkInfo.getDescription(), "text/html; charset=UTF-8", null,null);
				} else {
					webView.loadData(apkInfo.getDescription(), "text/html; charset=UTF-8", null);
				}
				webView.setBackgroundColor(0); //设置背景色
			}
			// If the final file already exists, the download finished earlier, so installation
			// starts at once and the confirm button is relabelled as install.
			File file = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1));
			// isEnabled() marks a forced update; in that case the cancel button stays hidden and
			// only the forced-update text is shown.
			if(apkInfo.isEnabled()){
				updateText.setText(getResources().getString(R.string.is_update_program_force));
			}else{	
				cancelButton.setVisibility(View.VISIBLE);
			}
			confirmButton.setVisibility(View.VISIBLE);	
			// confirmListener compares the button text with the install string, so this relabel is
			// what makes the next click install instead of download.
			if(file.exists()){		
				installApk();
				confirmButton.setText(context.getResources().getString(R.string.install));
			}
		}
	};

	private TextView downloadText;
	private ProgressBar downloadProgressBar;
	private DialogHelper downloadDialog;

	/**
	 * The DownloadManager id of the current system download. The observer, the completion receiver
	 * and the 500 message all filter or remove by it.
	 */
	private long downloadId = 0;
	private DownloadManager downloadManager;

	/**
	 * The path "<final name>.tmp". startDownloadTask builds the same path, so both download routes
	 * write to one file and the same length check applies to each.
	 */
	private File tmpFile;
	private ContentObserver progressObserver;
	private BroadcastReceiver downloadReceiver = null;

	/**
	 * The total length reported by OkDownload in fetchStart; taskEnd compares tmpFile's length
	 * against it.
	 */
	private long fileSize = 0;
	/**
	 * True once OkDownload has replaced the system download. onCreate restores it from MMKV, so a
	 * later download switches to OkDownload after five seconds even if the ".tmp" file exists.
	 */
	private boolean okDownloaded = false;

	private MMKV kv;

	/**
	 * Starts the package installer on the final (not ".tmp") file, so callers must finish the
	 * rename first.
	 */
	private void installApk(){
		Intent intent = new Intent(Intent.ACTION_VIEW);
		File file = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1));
		String filepath = file.getAbsolutePath();  
		Uri fileUri = FileUtil.getFileUri(context, filepath);
		intent.setDataAndType(fileUri, "application/vnd.android.package-archive");
		// From Android N, the file is passed through FileUtil.getFileUri and the installer gets
		// read permission on that URI.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
		}
		startActivity(intent);
	}

	/**
	 * Paired with exitListener in the no-storage dialog: one opens system settings, the other
	 * exits the app, and both dismiss the dialog.
	 */
	private DialogInterface.OnClickListener settingsListener=new DialogInterface.OnClickListener() {		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			Intent intent=new Intent(android.provider.Settings.ACTION_SETTINGS);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
			newAlertDialogUtil.dismiss();
		}
	};
	private DialogInterface.OnClickListener exitListener=new DialogInterface.OnClickListener() {		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			appContext.exit();
			newAlertDialogUtil.dismiss();
		}
	};
	/**
	 * Checks run in order: storage mounted, label says install, download provider enabled, update
	 * name set, name ends in ".apk". Only when all pass does the system download start.
	 */
	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				Thread thread;
				// Downloads go to external storage, so without mounted media the user can only
				// open settings or exit.
				if(!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())){
					newAlertDialogUtil.showAlertDialog("",getResources().getString(R.string.check_sdcard), context.getResources().getString(R.string.exit), context.getResources().getString(R.string.setting_btn), settingsListener, exitListener);	
					return;
				}
				Button b = (Button) v;
				String s = b.getText().toString();
				if(s.equals(context.getResources().getString(R.string.install))){
					installApk();
					return;
				}

				// If the system downloads package cannot be found, downloadEnabled stays false and
				// the disabled-download dialog is shown.
				boolean downloadEnabled = false;
				try {
					downloadEnabled = getPackageManager().getApplicationInfo("com.android.providers.downloads", 0).enabled;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				if(!downloadEnabled) {
					showDownloadDisabledDialog();
					return;
				}
				if(apkInfo!=null) {
					if (StringUtil.isBlank(apkInfo.getName())) {
						ToastUtil.show(getResources().getString(R.string.the_update_address_is_abnormal));
						return;
					}
					// A name that is not a ".apk" is treated as a web page and opened with
					// ACTION_VIEW instead of being downloaded.
					if (StringUtil.hasValue(apkInfo.getName()) && !apkInfo.getName().endsWith(".apk")){
						try {
							Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(apkInfo.getName()));
							startActivity(intent);
						} catch (Exception e) {
							e.printStackTrace();
						}
						return;
					}
				}

				LayoutInflater inflater = LayoutInflater.from(context);
				View progressView = inflater.inflate(R.layout.downloadprogressdailog, null);
				downloadDialog = new DialogHelper(UpdateContentActivity.this);
				AppCompatDialog dialog = downloadDialog.showViewDialog(progressView, false);

				downloadText = dialog.findViewById(R.id.download_text);
				downloadProgressBar = dialog.findViewById(R.id.download_progressBar);
				
				downloadText.setText(getResources().getString(R.string.downloading_note));
				downloadProgressBar.setProgress(0);
				Uri resource = Uri.parse(apkInfo.getName());
				DownloadManager.Request request = new DownloadManager.Request(resource);
				// The parent folder is created first so DownloadManager can write to the
				// destination.
				tmpFile = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1) + ".tmp");
				tmpFile.getParentFile().mkdirs();
				request.setDestinationUri(Uri.fromFile(tmpFile));
				downloadId = downloadManager.enqueue(request);

				IntentFilter filter = new IntentFilter("android.intent.action.DOWNLOAD_COMPLETE");
				// A repeated click replaces any earlier receiver and observer, so each is
				// registered only once at a time.
				if (downloadReceiver != null) {
					unregisterReceiver(downloadReceiver);
				}
				if (progressObserver != null) {
					getContentResolver().unregisterContentObserver(progressObserver);
				}
				downloadReceiver = new DownloadCompleteReceiver();
				registerReceiver(downloadReceiver, filter);
				
				// The observer is given no handler, so onChange does not run on the main thread;
				// the UI is updated by posting message 1 to progressHandler.
				progressObserver = new ContentObserver(null) {
						private long lastChangeTime = 0L;
						
						@Override
						public void onChange(boolean selfChange) {
							long currentTime = System.currentTimeMillis();
								
							// Changes less than 200 ms after the last handled one are dropped, so
							// the cursor is queried at most about five times a second.
							if (currentTime - lastChangeTime < 200) { 
								return;
							}
							lastChangeTime = currentTime;
							DownloadManager.Query query = new DownloadManager.Query();
							query.setFilterById(downloadId);
							Cursor c = downloadManager.query(query);
							int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							int fileSizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
							int bytesDLIdx = c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
							while (c.moveToNext()) {
								int result = c.getInt(status);
								long fileSize = c.getLong(fileSizeIdx);
								long bytesDL = c.getLong(bytesDLIdx);
								if (result == DownloadManager.STATUS_RUNNING && fileSize > 0) {
									// For example, 512 of 2048 bytes gives 25. Rows with an
									// unknown size (0 or less) are skipped, so there is no
									// division by zero.
									int progress = (int) ((bytesDL * 100.0f) / fileSize);
									// The field is copied into a local because onDestroy sets
									// progressHandler to null and this code runs on another
									// thread.
									Handler handler = progressHandler;
									if(handler!=null) {
										Message msg = handler.obtainMessage();
										msg.what = 1;
										msg.arg1 = progress;
										handler.sendMessage(msg);
									}
								}
							}
							c.close();
						}
					};
				getContentResolver().registerContentObserver(Uri.parse("content://downloads/my_downloads"), true, progressObserver);
				// Sends message 500 five seconds after the system download starts, so
				// progressHandler can decide whether to move to OkDownload.
				thread = new Thread(() -> delayThenNotify());
				thread.start();
			} finally {
				ClickTracer.onClickEnd();
			}
		}

		private void delayThenNotify() {
			try {
				Thread.sleep(5000);
				Handler handler = progressHandler;
				if(handler!=null) {
					handler.sendEmptyMessage(500);
				}
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
	};
	/**
	 * Runs on the main thread. Message 1 carries a 0–100 progress in arg1 from either download
	 * route; message 500 is the five-second check.
	 */
	private Handler progressHandler = new Handler(){
		@Override
		public void handleMessage(@NonNull Message msg) {
			int what=msg.what;
			switch (what){
				case 1:
					int progress=msg.arg1;
					// Progress that arrives after the download dialog has closed is ignored.
					if(downloadDialog==null || !downloadDialog.isShowing())break;
					downloadProgressBar.setProgress(progress);
					downloadText.setText(getResources().getString(R.string.downloading_note_header) + progress + getResources().getString(R.string.downloading_note_footer));
					break;
				// If tmpFile exists and okDownloaded is false, the flag stays false and
				// DownloadManager continues. In any other case, OkDownload starts and the system
				// download is removed.
				case 500:
					// 系统下载未生成临时文件或已改用OkDownload时，改用OkDownload下载
					if(tmpFile.exists()){
						if(!okDownloaded){
							if(okDownloaded){
								okDownloaded=true;
								startDownloadTask();
								downloadManager.remove(downloadId);
							}else{
								okDownloaded=false;
							}
						}else{
							okDownloaded=true;
							startDownloadTask();
							downloadManager.remove(downloadId);
						}
					}else{
						okDownloaded=true;
						startDownloadTask();
						downloadManager.remove(downloadId);
					}
					// The choice is saved so onCreate restores it the next time this screen opens.
					kv.encode("isOKDownload",okDownloaded);
					break;
			}
		}
	};
	private View.OnClickListener cancelListener = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				finish();
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Time of the first back press in the forced-update double-press check; reset to 0 after
	 * exiting.
	 */
	private long lastBackTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_content);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);
		kv = MMKV.defaultMMKV();
		// Restores the download route choice saved by progressHandler's 500 case.
		okDownloaded = kv.decodeBool("isOKDownload",false);
		Logger.log(Log.DEBUG, "hl-------isOKDownload="+okDownloaded);
		initTopBar(context.getResources().getString(R.string.check_update));
		Intent intent =this.getIntent();
		Bundle extras = intent.getExtras();
		// showNav decides whether the header bar is visible; initViews reads it, so it must be set
		// before initViews runs.
		if(extras!=null) {
			boolean temp = intent.getBooleanExtra("showNav", false);
			if (temp) {
				showNav = true;
			}
		}
		initViews();
		// parserIntent runs after initViews because contentHandler uses the views initViews finds.
		parserIntent();
	}

	private void initViews() {
		headLayout=(RelativeLayout) this.findViewById(R.id.main_head);
		if(showNav){
			headLayout.setVisibility(View.VISIBLE);
		}else{
			headLayout.setVisibility(View.GONE);
		}
		updateText=(TextView) this.findViewById(R.id.is_update);
		confirmButton=(Button) this.findViewById(R.id.confirm_button);
		confirmButton.setOnClickListener(confirmListener);
		cancelButton=(Button) this.findViewById(R.id.cancle_button);
		cancelButton.setOnClickListener(cancelListener);
		confirmButton.setVisibility(View.GONE);
		cancelButton.setVisibility(View.GONE);
		webView = findViewById(R.id.show_content);
	}

	/**
	 * 提示用户下载功能不可用
	 */
	public void showDownloadDisabledDialog() {
		// The first listener opens a download page in a browser and shows a toast if no app can
		// handle it; the second only dismisses the dialog.
		newAlertDialogUtil.showAlertDialog("",
				getString(R.string.download_disable_hint),
				context.getResources().getString(R.string.cancel),
				context.getResources().getString(R.string.confirm),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Intent intent;
						try {
							intent = new Intent(Intent.ACTION_VIEW);
							intent.setData(Uri.parse("https://updates.example/Download"));
							startActivity(intent);
						} catch (Exception e) {
							ToastUtil.show(getResources().getString(R.string.no_use_app));
						}
						newAlertDialogUtil.dismiss();
					}
				},
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						newAlertDialogUtil.dismiss();
					}
				}
		);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// The observer and receiver are unregistered here because they hold this activity.
		if (progressObserver != null) {
			getContentResolver().unregisterContentObserver(progressObserver);
		}
		progressObserver = null;

		if (downloadReceiver != null) {
			unregisterReceiver(downloadReceiver);
		}
		downloadReceiver = null;
		// Pending progress and 500 messages are cleared, and the field is set to null so
		// background callbacks see null and skip posting.
		if (progressHandler != null) {
			progressHandler.removeMessages(1);
			progressHandler.removeCallbacksAndMessages(null);
		}
		progressHandler = null;
	}

	/**
	 * Handles DOWNLOAD_COMPLETE for the system download. It checks the file size, renames the
	 * ".tmp" file and starts installation.
	 */
	public class DownloadCompleteReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			// Completion broadcasts for other downloads are ignored; a missing id reads as -1.
			if (downloadId!=intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)) return;
			// If OkDownload has taken over, its taskEnd closes the dialog instead.
			if (downloadDialog != null && !okDownloaded) {
				downloadDialog.dismiss();
			}
			DownloadManager.Query query = new DownloadManager.Query();
			query.setFilterById(downloadId);
			Cursor c = downloadManager.query(query);
			int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
			// Above API 23 the local URI column is read and turned into a path with Uri.getPath();
			// older versions read the local filename column.
			int fileUriIdx = Build.VERSION.SDK_INT > 23 ? c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI) : c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
			int fileSizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
			int reasonId = c.getColumnIndex(DownloadManager.COLUMN_REASON);
			while (c.moveToNext()) {
				String path = c.getString(fileUriIdx);
				if (Build.VERSION.SDK_INT>23 && path!=null) {
					Uri uri = Uri.parse(path);
					path = uri.getPath();
				}
				int result = c.getInt(status);
				int fileSize = c.getInt(fileSizeIdx);
				
				if (result == DownloadManager.STATUS_SUCCESSFUL) {
					File file = new File(path);
					File file2 = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1));
					// The file is renamed only when its length equals the size DownloadManager
					// reported, so a partial file is never installed.
					if (file.exists() && file.length()==fileSize) {
						// 去掉.tmp后缀
						if (file.renameTo(file2)) {
							installApk();
							confirmButton.setText(context.getResources().getString(R.string.install));
						}
					}
				} else {
					// A download that did not succeed is removed from DownloadManager.
					downloadManager.remove(downloadId);
				}
			}
			c.close();
		}
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// For a forced update, the first back press shows a toast. A second press within 1000
			// ms exits the app, cancels all notifications and calls SelranoUtil.release. A normal
			// update just finishes.
			if(forceUpdate){
				long nowTime=System.currentTimeMillis();
				if(nowTime-lastBackTime>1000){
					ToastUtil.show(context.getResources().getString(R.string.click_again_exit));
					lastBackTime=nowTime;
				}else{
					lastBackTime=0;
					appContext.exit();
					NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
					notificationManager.cancelAll();
					SelranoUtil.release(this);
				}
			}else{finish();}
		}
		return false;
	}
	@Override
	public void parserIntent(){
		// If the extra is missing, nothing is checked and the buttons stay hidden.
		apkInfo = (ModuleInfo) getIntent().getSerializableExtra("apk_info_key");
		if(apkInfo!=null){
			forceUpdate = apkInfo.isEnabled();
			// Runs off the main thread because it checks the file and queries DownloadManager,
			// then reports back through contentHandler.
			new Thread(){
				@Override
				public void run() {
					boolean flag=false;
					// When the final file already exists, the download records are not scanned.
					File file = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1));
					if(file.exists()){flag=true;}
					if(flag){
						contentHandler.sendEmptyMessage(0);
					}else{
						String filename = apkInfo.getName();
						DownloadManager.Query query = new DownloadManager.Query();
						// The query has no filter, so every DownloadManager record is scanned for
						// one whose source URI equals the update name.
						Cursor c = downloadManager.query(query);
						try {
							int status = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
							int fileUriIdx = c.getColumnIndex(DownloadManager.COLUMN_URI);
							int fileNameIdx = Build.VERSION.SDK_INT > 23 ? c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI) : c.getColumnIndex(DownloadManager.COLUMN_LOCAL_FILENAME);
							int fileId = c.getColumnIndex(DownloadManager.COLUMN_ID);
							int fileSizeIdx = c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
							while (c.moveToNext()) {
								String uri = c.getString(fileUriIdx);
								String path = c.getString(fileNameIdx);
								if (Build.VERSION.SDK_INT>23 && path!=null) {
									Uri uri2 = Uri.parse(path);
									path = uri2.getPath();
								}
								int result = c.getInt(status);
								long size = c.getLong(fileSizeIdx);
								long id = c.getLong(fileId);
								// A successful record whose file size matches is renamed to the
								// final file and removed; a record in any other state is only
								// removed.
								if (uri.equals(filename)) {
									if (result == DownloadManager.STATUS_SUCCESSFUL) {
										File file2 = new File(path);
										if (file2.exists() && file2.length() == size) {
											file2.renameTo(file);
											downloadManager.remove(id);
										}
									} else {
										downloadManager.remove(id);
									}
								}
							}
						} catch (Exception ignore) {
						} finally {
							try {
								c.close();
							} catch (Exception ignore) {
							}
						}
						// Sent after the scan whether or not it found anything; contentHandler
						// then checks again whether the final file exists.
						contentHandler.sendEmptyMessage(0);
					}
				}
			}.start(); //when this activity created,this check update thread will start
		}
	}

	/**
	 * 通过OkDownload下载安装包
	 */
	private void startDownloadTask() {
		// Downloads to the same ".tmp" path as tmpFile. setPassIfAlreadyCompleted(false) makes it
		// download again even if OkDownload already saw it complete.
		DownloadTask task = new DownloadTask
				.Builder(apkInfo.getName(), new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"))
				.setFilename(apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1)+".tmp")
				.setMinIntervalMillisCallbackProcess(100)
				.setPassIfAlreadyCompleted(false)
				.build();

		task.enqueue(new DownloadListener() {
			@Override
			public void taskStart(@NonNull DownloadTask task) {

			}

			@Override
			public void connectTrialStart(@NonNull DownloadTask task, @NonNull Map<String, List<String>> requestHeaderFields) {

			}

			@Override
			public void connectTrialEnd(@NonNull DownloadTask task, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

			}

			@Override
			public void downloadFromBeginning(@NonNull final DownloadTask task, @NonNull BreakpointInfo info, @NonNull ResumeFailedCause cause) {

			}

			@Override
			public void downloadFromBreakpoint(@NonNull final DownloadTask task, @NonNull BreakpointInfo info) {

			}

			@Override
			public void connectStart(@NonNull DownloadTask task, int blockIndex, @NonNull Map<String, List<String>> requestHeaderFields) {

			}

			@Override
			public void connectEnd(@NonNull DownloadTask task, int blockIndex, int responseCode, @NonNull Map<String, List<String>> responseHeaderFields) {

			}

			@Override
			public void fetchStart(@NonNull DownloadTask task, int blockIndex, long contentLength) {
				// Stores the total length for the size check in taskEnd.
				BreakpointInfo currentInfo = StatusUtil.getCurrentInfo(task);
				fileSize=currentInfo.getTotalLength();
				Logger.log(Log.DEBUG, "hl-------fileSize="+fileSize);
			}

			@Override
			public void fetchProgress(@NonNull DownloadTask task, int blockIndex, long increaseBytes) {
				BreakpointInfo currentInfo = StatusUtil.getCurrentInfo(task);
				if(currentInfo!=null){
					// Percentage of bytes written so far; for example, 300 of 1200 gives 25.0, and
					// it is sent as 25 in message 1.
					float offset=(float) currentInfo.getTotalOffset()/currentInfo.getTotalLength()*100;
					Logger.log(Log.DEBUG, "hl-------offset="+offset);
					if(progressHandler != null) {
						Message msg = progressHandler.obtainMessage();
						msg.what = 1;
						msg.arg1 = (int)offset;
						progressHandler.sendMessage(msg);
					}
				}
			}

			@Override
			public void fetchEnd(@NonNull DownloadTask task, int blockIndex, long contentLength) {

			}

			@Override
			public void taskEnd(@NonNull DownloadTask task, @NonNull EndCause cause, @Nullable Exception realCause) {
				// OkDownload owns the dialog at this point, since DownloadCompleteReceiver leaves
				// it open when okDownloaded is true.
				downloadDialog.dismiss();
				if(cause== EndCause.ERROR){
					Logger.log(Log.DEBUG, "hl-------realCause="+realCause.getMessage());
					realCause.printStackTrace();
					ToastUtil.show(getResources().getString(R.string.io_exception));
				}else if(cause==EndCause.COMPLETED){
					Logger.log(Log.DEBUG, "hl-------COMPLETED");
					File file = new File(new File(AppConstant.appFilesPath+File.separator+".SELRANO/apk"), apkInfo.getName().substring(apkInfo.getName().lastIndexOf("/") + 1));
					// As in DownloadCompleteReceiver, the file is renamed and installed only when
					// its length equals the reported total; otherwise the sizes are logged.
					if (tmpFile.exists() && tmpFile.length()==fileSize) {
						// 去掉.tmp后缀
						if (tmpFile.renameTo(file)) {
							Logger.log(Log.DEBUG, "hl-------installApk");
							installApk();
							confirmButton.setText(context.getResources().getString(R.string.install));
						}
					}else{
						Logger.log(Log.DEBUG, "hl-------error:file.exists()="+tmpFile.exists()+"  file.length()="+tmpFile.length()+"  fileSize="+fileSize);
					}
				}
			}
		});
	}
}
