/*
 * Runs the about screen: it shows the app version and offers an update check, the user agreement
 * and privacy pages, a download QR code and a hidden developer toggle. Network work runs on plain
 * background threads, which report back through Handlers using integer message codes; each code
 * picks a toast, a dialog or a new screen. The update path runs from checkApkVersion to
 * updateHandler. The install path runs from showUpdateDialog to downloadConfirmListener, then
 * through downloadHandler progress codes, and ends in update. These steps share progressDialog,
 * remoteApkInfo and apiClient, so onCreate and initView must run before any listener fires, and
 * onDestroy nulls those fields so the update and download handlers drop late messages.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.DownloadQrCodeDialog;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.ToastView;

import app.ui.view.AlertDialogView;

import api.SubscribeApi;
import api.bridge.SyncApi;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import app.file.FileUtil;

import app.api.DefaultResultListener;

import logging.Logger;

import app.model2.ModuleInfo;
import app.model2.PreferenceConfig;
import app.model2.SubscribeMainBean;

import app.store.SubscribeManager;
import app.store.VCardDao;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.CustomDialog;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 关于我们，版本检测、设置、跳转相关页面。版本检测 协议等
 *
 */
public class AboutSelranoActivity extends BaseActivity {
    /**
     * Tapping this label advances the hidden developer counter in versionClickListener.
     */
    public TextView versionText;
    public SyncApi apiClient;
    /**
     * Read once in initView; its version name is shown on screen and in the update prompt, and its
     * id is sent with the version query.
     */
    public ModuleInfo localApkInfo;
    /**
     * Written by the background thread in checkApkVersion. showUpdateDialog,
     * downloadConfirmListener and update later read its version name and download URL, so it must
     * be non-null before the install flow starts.
     */
    public ModuleInfo remoteApkInfo;
    public Button checkUpdateBtn;
    public Button debugPageBtn;
    public Button userProtocolBtn;
    public Button privacyPolicyBtn;
    public RoundRectImageView splashLogo;


    public Button downloadLinkBtn;
    public SubscribeMainBean subscribeBean;
    /**
     * Created only for the already-latest case in updateHandler and closed by
     * dismissClickListener.
     */
    public CustomDialog updateDialog;
    /**
     * Shared helper for the wait spinner and the update prompt. It is created in initView and
     * nulled in onDestroy, and both handlers treat null as "the screen is gone".
     */
    public DialogHelper progressDialog;
    /**
     * Set up by downloadConfirmListener together with the progress bar and text below, then driven
     * by downloadHandler.
     */
    public DialogHelper downloadDialog;
    public ProgressBar downloadProgressBar;
    public TextView downloadText;
    /**
     * Static, so the tap count is shared by every instance and survives the activity being
     * recreated; it resets to 0 on the fifth tap.
     */
    public static int  clickCount=0;
    public View.OnClickListener checkUpdateClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tracer start and end bracket the work in try/finally, so onClickEnd still runs
            // if checkApkVersion throws; the other listeners follow the same pattern.
            ClickTracer.onClickStart(v);
            try {
                checkApkVersion();
            } finally {
                ClickTracer.onClickEnd();
            }
        };
    };

    public View.OnClickListener debugPageClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            ClickTracer.onClickEnd();
        }
    };

    public View.OnClickListener versionClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
            // Only the fifth consecutive increment does anything. For example, counts 1 to 4 fall
            // through, and count 5 resets to 0 and runs the developer block.
            clickCount++;
            if (clickCount == 5) {
                clickCount = 0;
                    // Fixed value used only in the toast text below.
                    int dbVersion = 70;
                    ToastUtil.showText(AboutSelranoActivity.this, "DB Ver. "+String.valueOf(dbVersion)+"\nServer host "+AppConstant.selranoBaseUrl, 0);
                    SharedPreferences sp;
                    // Mode 0 is private mode. The boolean under key "Developer" is flipped on each
                    // fifth tap, and commit writes it synchronously before the broadcast goes out.
                    sp = getSharedPreferences("Developer", 0);
                    SharedPreferences.Editor editor = sp.edit();
                    if (sp.getBoolean("Developer", false)) {
                        editor.putBoolean("Developer", false).commit();
                    } else {
                        editor.putBoolean("Developer", true).commit();
                    }
                    String dbName;

                    // Source is files/.SELRANO/database/<name> under the app files directory, and
                    // the copy goes to files/.SELRANO/<name>, one level up.
                    String folderPath = ".SELRANO"+File.separator+"database";
                    String folderPathSD = context.getFilesDir().getAbsolutePath() +File.separator+ ".SELRANO";
                    // The database file name is the login default title with a prefix chosen by
                    // the service address. An address containing "qa" in any case gets "ite", an
                    // address containing the second marker gets "internal", and any other address
                    // gets no prefix.
                    if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
                        dbName = "ite" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
                    } else if (ConfigProperty.resolveWsUrl().contains("10.134")) {
                        dbName = "internal" + SelranoUtil.getLoginConfig(context).getDefaultTitle();
                    } else {
                        dbName = SelranoUtil.getLoginConfig(context).getDefaultTitle();
                    }
                    String db_path_package = context.getFilesDir().getAbsolutePath() + File.separator + folderPath + File.separator + dbName;
                    String db_path_sd = folderPathSD+File.separator + dbName;
                    Logger.log(Log.DEBUG, "AboutSelranoActivity.developerOnClickListener------------db_path_package:" + db_path_package);
                    File db_file_package = new File(db_path_package);
                    File db_file_sd = new File(db_path_sd);
                    // copyFile swallows its own errors, so the exists checks below are the only
                    // sign the copy worked.
                    copyFile(db_file_package,db_file_sd);
                    if (db_file_sd.exists()){
                        Logger.log(Log.DEBUG,"tester01-----db_file_sd-----"+db_file_sd+"-----db_path_sd-----"+db_path_sd);
                    }
                    if (db_file_sd.exists()){
                        ToastView.showNotice( db_file_sd.getName());
                    }
                    // The flag is set and the broadcast is sent whether or not the copy succeeded.
                    AppConstant.resetDone = true;
                    Intent intent = new Intent("com.raltarel.civetphone.action.DEVELOPER_MODE_OPEN");
                    sendBroadcast(intent);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
            }
    };
    /**
     * Receives the result of checkApkVersion. Code 0 means server unavailable, 1 carries a
     * ModuleInfo to open, 2 means already latest, and 3 means no network.
     */
    public Handler updateHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A null progressDialog means onDestroy has run, so the message is dropped rather than
            // touching a destroyed screen.
            if (progressDialog == null) {
                return;
            }
            // The wait spinner is closed before any code is handled, including codes that match no
            // case.
            dismissProgressDialog();
            switch (msg.what) {
                case 0: // 服务器维护
                    ToastView.showMessage(context.getResources().getString(R.string.message_server_unavailable));
                    break;
                case 1:
                    openUpdateContent((ModuleInfo) msg.obj);
                    break;

                case 2:    //现在已是最新版本
                    updateDialog = new CustomDialog(AboutSelranoActivity.this);
                    AlertDialogView alertDialogNew = new AlertDialogView(context);
                    alertDialogNew.setUpdate(getResources().getString(R.string.nearest_vertion));
                    alertDialogNew.showSingleButtonNew(context.getResources().getString(R.string.know), dismissClickListener);
                    updateDialog.show(alertDialogNew);
                    break;
                case 3:    //网络不可用
                    ToastView.showMessage(context.getResources().getString(R.string.uncheck_update));
                    break;
            }
        }
    };
    public View.OnClickListener dismissClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (updateDialog != null) {
                    updateDialog.dismiss();
                }
            } finally {
                ClickTracer.onClickEnd();
            }

        }
    };
    public View.OnClickListener userProtocolClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            // Chooses the page language from the app language type; any unknown type falls back to
            // the cn page, and type ja maps to the jp parameter.
            switch(SelranoUtil.getLanguageType()){
                case "cn":
                    intent.putExtra("url.key", "https://app.example/agreement/?lang=cn");
                    break;
                case "en":
                    intent.putExtra("url.key", "https://app.example/agreement/?lang=en");
                    break;
                case "tw":
                    intent.putExtra("url.key", "https://app.example/agreement/?lang=tw");
                    break;
                case "ja":
                    intent.putExtra("url.key", "https://app.example/agreement/?lang=jp");
                    break;
                default:
                    intent.putExtra("url.key", "https://app.example/agreement/?lang=cn");
            }
            // Marker extra that tells WebViewActivity this is the agreement page; the privacy
            // listener below sends its own marker the same way.
            intent.putExtra("userprotocol", "userprotocol");
            AboutSelranoActivity.this.startActivity(intent);
            } finally {
                ClickTracer.onClickEnd();
            }
        };
    };

    public View.OnClickListener privacyPolicyClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
            Intent intent = new Intent();
            intent.setClass(context, WebViewActivity.class);
            switch(SelranoUtil.getLanguageType()){
                case "cn":
                    intent.putExtra("url.key", "https://app.example/privacy/?lang=cn");
                    break;
                case "en":
                    intent.putExtra("url.key", "https://app.example/privacy/?lang=en");
                    break;
                case "tw":
                    intent.putExtra("url.key", "https://app.example/privacy/?lang=tw");
                    break;
                case "ja":
                    intent.putExtra("url.key", "https://app.example/privacy/?lang=jp");
                    break;
                default:
                    intent.putExtra("url.key", "https://app.example/privacy/?lang=cn");
            }
            intent.putExtra("privacy_policy", "privacy_policy");
            AboutSelranoActivity.this.startActivity(intent);
            } finally {
                ClickTracer.onClickEnd();
            }
        };
    };
    /**
     * Looks up the subscription record for "icivet" off the main thread and hands the result to
     * handler.
     */
    View.OnClickListener bindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
            showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
            new Thread(new Runnable() {

                @Override
                public void run() {
                    if (SystemUtil.isNetworkConnected(context)) {
                        // Stays -1 if fetchApkInfo throws, so an exception is reported to handler
                        // the same way as a missing record.
                        int result = -1;
                        try {
                            result = fetchApkInfo(context, "icivet");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        handler.sendEmptyMessage(result);
                    } else {
                        handler.sendEmptyMessage(3);
                    }
                }
            }).start();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * Result of bindClickListener. Code 1 opens a chat with the public account, code 3 shows the
     * no-network toast, and -1 only closes the spinner.
     */
    public Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            if (msg.what != 1) {
                if (msg.what == 3) { // 网络不可用
                    ToastView.showMessage(context.getResources().getString(R.string.uncheck_update));
                }
            } else {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                // The chat target is built by adding the login tag as the domain to the fixed
                // account name.
                bundle.putString("to", StringUtil.addDomain("public_icivet", SelranoUtil.getLoginConfig(context).getTag()));
                bundle.putString("sourcefrom", AppConstant.normalTypeName);
                intent.putExtras(bundle);
                intent.setClass(context, ChatActivity.class);
                startActivity(intent);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_selrano);
        initTopBar(getResources().getString(R.string.setting_about));

        // apiClient must exist before any listener set up in initView can trigger checkApkVersion
        // or a download.
        apiClient = new SyncApi(context);
        initView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Nulling these makes late work stop early: checkApkVersion threads return when
        // updateHandler is null, and both updateHandler and downloadHandler return when
        // progressDialog is null.
        apiClient = null;
        progressDialog = null;
        downloadDialog = null;
        checkUpdateClickListener = null;
        userProtocolClickListener = null;
        // Passing null removes every pending callback and message on this handler.
        updateHandler.removeCallbacksAndMessages(null);
        updateHandler = null;
        downloadHandler.removeCallbacks(null);
        downloadHandler = null;
        downloadConfirmListener = null;
        cancelListener = null;
    }

    public final void initView() {
        versionText = (TextView) findViewById(R.id.about_vertion_num);
        versionText.setOnClickListener(versionClickListener);

        // Created before any listener that calls showProgressDialog or dismissProgressDialog is
        // attached.
        progressDialog = new DialogHelper(this);
        checkUpdateBtn = (Button) findViewById(R.id.check_update_btn);
        checkUpdateBtn.setOnClickListener(checkUpdateClickListener);
        checkUpdateBtn.setVisibility(View.VISIBLE);

        debugPageBtn = (Button) findViewById(R.id.debug_page_btn);
        debugPageBtn.setOnClickListener(debugPageClickListener);

        userProtocolBtn = (Button) findViewById(R.id.user_protocol_btn);
        userProtocolBtn.setOnClickListener(userProtocolClickListener);

        privacyPolicyBtn = (Button) findViewById(R.id.user_privacy_policy);
        privacyPolicyBtn.setOnClickListener(privacyPolicyClickListener);

        downloadLinkBtn = (Button) findViewById(R.id.download_link);
        privacyPolicyBtn.setText(context.getResources().getText(R.string.privacy_policy));
        downloadLinkBtn.setText(context.getResources().getText(R.string.Selrano_QRCode));
        splashLogo = findViewById(R.id.iv_splash_logo);
        splashLogo.setType(1);
        splashLogo.setBorderRadius(19);

        downloadLinkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    DownloadQrCodeDialog downloadQrCodeDialog = new DownloadQrCodeDialog(AboutSelranoActivity.this);
                    downloadQrCodeDialog.show();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        // Version text is the localized label followed by the local version name.
        localApkInfo = getAppContext().getLocalApkInfor();
        versionText.setText(context.getResources().getString(R.string.vertion) + localApkInfo.getVersionName()); // 显示当前版本
    }

    /**
     * Shows the wait spinner, then queries the server for the latest package on a new thread and
     * posts exactly one message to updateHandler, or none if the handler or apiClient is already
     * gone.
     */
    public final void checkApkVersion() {
        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
        new Thread(new Runnable() {

            @Override
            public void run() {
                // The field is copied into a local first, so the thread keeps a stable reference
                // if onDestroy nulls the field during the request.
                Handler resultHandler = updateHandler;
                if (resultHandler == null) {
                    return;
                }
                if (!SystemUtil.isNetworkConnected(context)) {
                    resultHandler.sendEmptyMessage(3); // 网络不可用
                } else {
                    if (apiClient != null) {
                        VCardInfo vCard = new VCardInfo();
                        PreferenceConfig loginConfig = SelranoUtil.loadLoginConfig(context, true);
                        String jid = StringUtil.addDomain(loginConfig.getDefaultTitle(), loginConfig.getTag());
                        vCard = VCardDao.getInstance(context).getVCardInfo(jid.toLowerCase());

                        // The query carries the local package id and the login default title. The
                        // call runs on this worker thread, and its result is stored in the shared
                        // field that the install flow reads later.
                        remoteApkInfo = apiClient.getApkInfo(new DefaultResultListener(),
                                "selrano/Android?version=" + getAppContext().getLocalApkInfor().getId() + "&id=" + SelranoUtil.getLoginConfig(context).getDefaultTitle());
                        // check Apk Version Info

                        Message msg = resultHandler.obtainMessage();
                        // getVersion carries a status here. With 200 and a non-blank version name,
                        // the message is code 1 carrying remoteApkInfo. With 200 and a blank name,
                        // what keeps its default 0, which is handled as server unavailable. Any
                        // other status gives 2, and a null response gives 0.
                        if (remoteApkInfo != null) {
                            int result = remoteApkInfo.getVersion();
                            if (result == 200) {// 判断返回结果
                                if (!StringUtil.isBlank(remoteApkInfo.getVersionName())) {// 判断版本号是否为空
                                    msg.obj = remoteApkInfo;
                                    msg.what = 1;
                                }
                            } else {
                                msg.what = 2; // 现在已是最新版本
                            }
                        } else {
                            msg.what = 0;
                        }
                        resultHandler.sendMessage(msg);
                    }
                }
            }
        }).start();
    }

    /**
     * 更新内容提示
     */
    public final void openUpdateContent(ModuleInfo moduleInfo) {
        // Passes the ModuleInfo as an extra, so it has to be Serializable or Parcelable to cross
        // the Intent.
        Intent intent = new Intent();
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // 传递对象过去
        intent.putExtra("apk_info_key", moduleInfo);
        intent.putExtra("showNav", true);
        intent.setClass(context, UpdateContentActivity.class);
        context.startActivity(intent);
    }

    /**
     * 交友中心数据 返回：1--已有，-1--无或返回异常
     */
    public final int fetchApkInfo(Context context, String jid) {
        // 本地有，返回 1
        if (SubscribeManager.getInstance(context).getByUser(jid) != null) {
            // A record already stored locally counts as success, and no network call is made.
            return 1;
        } else {
            // Runs on the caller's thread (the background thread from bindClickListener), querying
            // with the login default title and a fixed earliest timestamp.
            SubscribeMainBean fetchedInfo = new SubscribeApi().getSubscribeInfo(new DefaultResultListener(), jid,
                    SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDefaultTitle(), "2000-01-01 00:00:00");
            // Success needs a non-null response with a non-empty status; anything else returns -1
            // and nothing is saved.
            if (fetchedInfo != null && fetchedInfo.getStatus() != null && !fetchedInfo.getStatus().isEmpty()) {
                // 把数据回传保存db
                subscribeBean = new SubscribeMainBean();
                subscribeBean.setImageName(fetchedInfo.getImageName());
                subscribeBean.setPageSize(fetchedInfo.getPageSize());
                subscribeBean.setPageIndex(fetchedInfo.getPageIndex());
                subscribeBean.setSortId(fetchedInfo.getSortId());
                subscribeBean.setSubContent(fetchedInfo.getSubContent());
                subscribeBean.setSubSummary(fetchedInfo.getSubSummary());
                subscribeBean.setSubscribeCode(fetchedInfo.getSubscribeCode());
                subscribeBean.setUserJid(fetchedInfo.getUserJid());
                SubscribeManager.getInstance(context).saveRecord(subscribeBean);
                return 1;
            } else {
                return -1;
            }
        }
    }

    /**
     * 显示更新提示
     */
    public final void showUpdateDialog() {
        StringBuffer sb = new StringBuffer();
        // The prompt text is built as current version, newest label, remote version, then the
        // closing text, so both localApkInfo and remoteApkInfo must be set.
        sb.append(getResources().getString(R.string.current_vertion) + localApkInfo.getVersionName()+getResources().getString(R.string.newest_vertion)).append(remoteApkInfo.getVersionName()).append(getResources().getString(R.string.vertion_update_start));
        // Cancel runs cancelListener and Confirm runs downloadConfirmListener, both held as fields
        // so onDestroy can null them.
        progressDialog.showAlertDialog("", sb.toString(), context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), cancelListener, downloadConfirmListener);
    }

    public DialogInterface.OnClickListener downloadConfirmListener = new DialogInterface.OnClickListener() {

        public void onClick(DialogInterface dialog, int which) {
            // Closes the update prompt before the download progress dialog is shown.
            progressDialog.dismiss();

            View view = LayoutInflater.from(context).inflate(R.layout.downloadprogressdailog, null);
            downloadDialog = new DialogHelper(AboutSelranoActivity.this);

            // This local variable shadows the field of the same name, so the views are looked up
            // in the newly shown download dialog, not in the shared helper.
            AppCompatDialog progressDialog = downloadDialog.showViewDialog(view, false);
            downloadText = (TextView) progressDialog.findViewById(R.id.download_text);
            downloadProgressBar = (ProgressBar) progressDialog.findViewById(R.id.download_progressBar);
            downloadText.setText(getResources().getString(R.string.downloading_note));
            // The bar starts at 0. The download then gets downloadHandler for progress and the
            // last path segment of the URL as the file name; for example, a URL ending in
            // /a/b/app.apk gives app.apk.
            downloadProgressBar.setProgress(0);
            // 进度条重置为0
            // 开始下载apk文件
            apiClient.downloadFile(downloadHandler, remoteApkInfo.getUrl(),
                    remoteApkInfo.getUrl().substring(remoteApkInfo.getUrl().lastIndexOf("/") + 1));
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            progressDialog.dismiss();
        }
    };

    public Handler downloadHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (progressDialog == null) {
                return;
            }
            // msg.obj is an int array: index 0 is the code and, for code 50, index 1 is the
            // percent done.
            int[] resultCodeArray = (int[]) msg.obj;
            switch (resultCodeArray[0]) {
                // Progress update: index 1 fills both the bar and the text between the header and
                // footer strings.
                case 50:
                    downloadProgressBar.setProgress(resultCodeArray[1]);
                    downloadText.setText(getResources().getString(R.string.downloading_note_header) + resultCodeArray[1]
                            + getResources().getString(R.string.downloading_note_footer));
                    break;
                // Closes the progress dialog and starts the installer.
                case 100: // 下载完成，开始安装
                    downloadDialog.dismiss();
                    update();
                    break;
                case 4: // 服务器异常
                    downloadDialog.dismiss();
                    break;
                // Reuses this handler to raise the update prompt.
                case 200: // 显示更新提示
                    showUpdateDialog();
                    break;
            }

        }
    };

    /**
     * 显示进度提示框
     */
    public final void showProgressDialog(String title) {
        // Shows the spinner with an empty title, a null key and false as the last flag, through
        // the helper created in initView.
        progressDialog.showProgressDialogWithKey("", title, null, false);

    }

    /**
     * 关闭进度提示框
     */
    public final void dismissProgressDialog() {
        progressDialog.dismiss();
    }

    /**
     * 安装应用程序
     */
    public final void update() {
        // The action string is ACTION_VIEW, with the package-archive MIME type set below so an
        // installer handles it.
        Intent intent = new Intent("android.intent.action.VIEW");
        // 取下载地址中最后一个/之后的apk文件名
        File apkFile = new File(AppConstant.appFilesPath + File.separator + ".SELRANO/apk",
                remoteApkInfo.getUrl().substring(remoteApkInfo.getUrl().lastIndexOf("/") + 1));
        String fileName = apkFile.getAbsolutePath();
        Uri mUri = FileUtil.getFileUri(context, fileName);
        intent.setDataAndType(mUri, "application/vnd.android.package-archive");
        // From API 24 the URI comes from FileUtil.getFileUri, and the read grant lets the
        // installer open it. setFlags replaces any earlier flags before the grant is added.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        startActivity(intent);
    }


    /**
     * 复制单个文件
     * @param db_path_package 原文件
     * @param db_path_sd 复制后的文件
     */
    public final void copyFile(File db_path_package, File db_path_sd) {
        // Any failure, such as a missing source or a missing destination folder, is only printed,
        // and the caller must check that the target exists.
        try {
            int byteread = 0;
            // Resources open in order, so a missing source fails before the destination is
            // created; both streams are closed when the block ends.
            try (InputStream inStream = new FileInputStream(db_path_package); //读入原文件
                 OutputStream fs = new FileOutputStream(db_path_sd)) {
                byte[] buffer = new byte[1024];
                // read returns -1 at end of stream and may return fewer than 1024 bytes, so only
                // the count read is written each pass.
                while ( (byteread = inStream.read(buffer)) > 0) {
                    fs.write(buffer, 0, byteread);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();

        }
    }


}
