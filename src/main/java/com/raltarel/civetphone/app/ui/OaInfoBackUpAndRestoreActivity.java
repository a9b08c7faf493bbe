/*
 * Lets the user upload their OA menu layout to a server and pull it back later. A backup merges
 * the pinned blocks (OaInfoTop in the user prefs file) and the normal blocks (OaInfo in the shared
 * prefs file) into one "block" array and uploads it on a worker thread. A restore has three steps:
 * a worker thread fetches the value from getOaBackupId, restoreHandler then opens a confirm
 * dialog, and the confirm listener downloads the summary, splits it back into the two prefs
 * entries and rebuilds the ChannelService menu items. Network calls run on plain threads and
 * report through three Handlers with integer codes. The Handlers are created with the field
 * initialisers on the main thread, so the UI work happens there. The oaInfo field is written by
 * those threads and read when a restore is confirmed.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.util.ToastUtil;

import api.bridge.ProfileApi;

import app.dialog.DialogHelper;

import logging.Logger;

import app.model2.MenuItemInfo;
import app.model2.SubscribeMainBean;

import app.pref.UpdateTimePrefs;

import request.AddressRequest;

import app.store.OaMenuManager2;
import app.store.SubscribeManager;

import trace.ClickTracer;

import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * OA备份和恢复界面类
 */
public class OaInfoBackUpAndRestoreActivity extends BaseActivity {
    public TextView tvBackupButton;
    public TextView tvRestoreButton;
    public String accountId;
    public ProfileApi requestClient;
    public DialogHelper dialog;
    /**
     * Holds the last non-null result of getOaBackupId, written from worker threads by loadOaInfo
     * and the restore button. The restore confirm thread reads it as the argument to getOaSummary.
     */
    public String oaInfo;
    public TextView tvTime;
    public TextView tvFirstDescribe;
    public TextView tvSecondDescribe;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.oainfo_backup_restore);
        requestClient = new ProfileApi(this);
        dialog = new DialogHelper(this);
        // The user id is captured once here and reused for every backup upload and backup lookup
        // made by this screen.
        accountId = SelranoUtil.getLoginInfo(
                getAppContext()).getUserId();
        // This runs before tvTime is assigned below, but backupTimeHandler runs on the main
        // thread. Its message cannot be handled until onCreate returns, so tvTime is set by the
        // time the handler uses it.
        loadOaInfo();
        initTopBar(context.getString(R.string.oa_backup_and_restore));
        tvTime =  findViewById(R.id.time);
        initView();
    }

    public final void initView(){
        tvFirstDescribe =  findViewById(R.id.oa_describe_text_first);
        tvSecondDescribe =  findViewById(R.id.oa_describe_text_second);
        //设置OA备份按钮事件
        tvBackupButton = (TextView) findViewById(R.id.chat_his_backup);
        tvBackupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // The progress dialog is shown first. Every later path of this click sends 2
                    // or -2 to resultHandler, which dismisses it.
                    showProgressFor(OaInfoBackUpAndRestoreActivity.this, getResources().getString(R.string.wait));
                    final SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(SelranoUtil.PREFS_NAME,
                            MODE_PRIVATE);
                    List<MenuItemInfo> list = OaMenuManager2.getInstance(context).getMenuItems();
                    String curInfo = sharedPreferences.getString("OaInfo", "");
                    // The merged JSON is committed back to OaInfo before anything is uploaded, so
                    // the local prefs change even when the upload later fails.
                    String finalJsonResult = EditOaMenuListActivity.rendNewJson(curInfo, list);
                    sharedPreferences.edit().putString("OaInfo", finalJsonResult).commit();
                    // The pinned-block list lives in a different prefs file (userPrefsName) from
                    // the normal blocks (PREFS_NAME); the restore path writes the same two files.
                    String tmpInfo = getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE).getString("OaInfoTop", "");
                    final JSONObject OaInfoJson = new JSONObject();
                    try {
                        JSONObject gatewayAppsSummary = new JSONObject(finalJsonResult);
                        JSONArray blocks = gatewayAppsSummary.getJSONArray("block");
                        // The pinned list is read first, and the normal blocks are appended after
                        // it. The uploaded "block" array therefore starts with pinned blocks. If
                        // either stored string is empty or lacks its key, the catch reports a
                        // failed backup and nothing is uploaded.
                        JSONObject gatewayAppsTop = new JSONObject(tmpInfo);
                        JSONArray blocksTop = gatewayAppsTop.getJSONArray("blockTop");
                        for (int i = 0; i < blocks.length(); i++) {
                            Object blockNoTop = blocks.get(i);
                            // JSONArray.put appends, so the pinned array grows in place. For
                            // example, blockTop [A,B] and block [C] give [A,B,C], which is sent as
                            // "block".
                            blocksTop.put(blockNoTop);
                        }
                        OaInfoJson.put("block", blocksTop);
                    } catch (Exception e) {
                        Logger.log(Log.DEBUG, "OaInfoBackUpAndRestoreActivity.backUpBtn-------------JSONException:");
                        e.printStackTrace();
                        resultHandler.sendEmptyMessage(-2);
                        return;
                    }
                    Logger.log(Log.DEBUG, "OaInfoBackUpAndRestoreActivity.backUpBtn-------------OaInfoJson:" + OaInfoJson);
                    // The upload is a blocking network call, so it runs off the main thread and
                    // only posts its outcome back.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            boolean isExist = requestClient.saveOaBackup(new AddressRequest(),
                                    accountId, OaInfoJson.toString());
                            // 2 shows the backup-success toast and -2 the backup-fail toast; both
                            // dismiss the progress dialog.
                            resultHandler.sendEmptyMessage((isExist) ? 2 : -2);
                        }
                    }).start();
                } finally {
                    // The finally block runs as soon as the worker thread starts or after the
                    // early return on a JSON error, not when the upload finishes.
                    ClickTracer.onClickEnd();
                }
            }
        });
        //设置还原按钮事件
        tvRestoreButton = (TextView) findViewById(R.id.chat_his_restore);
        tvRestoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    showProgressFor(OaInfoBackUpAndRestoreActivity.this, getResources().getString(R.string.wait));
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            // obtainMessage binds the message to restoreHandler, so the
                            // sendMessage below delivers it to the main thread.
                            Message msg = restoreHandler.obtainMessage();
                            boolean bConnected = (SystemUtil.isNetworkAvailable(context));
                            if (bConnected)
                            {
                                oaInfo = requestClient.getOaBackupId(new AddressRequest(), accountId);
                                // A null or empty reply gives -1 (backup history not found). No
                                // network gives -2, which restoreHandler handles in its default
                                // branch with a check-connection toast.
                                if ((oaInfo != null) && (!oaInfo.equals("")))
                                {
                                    msg.what = 1;
                                    msg.obj = oaInfo;
                                }
                                else
                                    msg.what = -1;
                            }
                            else {
                                msg.what = -2;
                            }
                            restoreHandler.sendMessage(msg);
                        }
                    }).start();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    /**
     * This static wrapper lets code holding the activity show the progress dialog.
     */
    public static void showProgressFor(final OaInfoBackUpAndRestoreActivity obj,
                                 String message) {
        obj.showProgressDialog(message);
    }


    /**
     * Receives codes from the backup thread and the restore confirm thread. 1 and -1 report a
     * restore, 2 and -2 report a backup. Any other code leaves the progress dialog open.
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            switch (msg.what) {
                case 1:
                    Intent intent = new Intent();
                    // Receivers must register this exact action on the local broadcast manager to
                    // reload the OA menu after a restore.
                    intent.setAction("refresh_oa_func_restored");
                    AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                    dismissProgress(OaInfoBackUpAndRestoreActivity.this);
                     ToastUtil.show(getResources().getString(R.string.restore_oa_success));
                    break;
                case -1:
                    dismissProgress(OaInfoBackUpAndRestoreActivity.this);
                    ToastUtil.show(getResources().getString(R.string.restore_oa_fail));
                    break;
                case 2:
                    dismissProgress(OaInfoBackUpAndRestoreActivity.this);
                    ToastUtil.show(getResources().getString(R.string.backup_oa_success));
                    break;
                case -2:
                    dismissProgress(OaInfoBackUpAndRestoreActivity.this);
                    ToastUtil.show(getResources().getString(R.string.backup_oa_fail));
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static void dismissProgress(
            OaInfoBackUpAndRestoreActivity obj) {
        obj.dismissProgressDialog();
    }
    public final void dismissProgressDialog() {
        dialog.dismiss();
    }
    public final void showProgressDialog(String message) {
        dialog.showProgress("", message, null, false);
    }
    public Handler restoreHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            // The progress dialog is dismissed for every code before the switch, so the confirm
            // dialog or a toast replaces it.
            dismissProgress(OaInfoBackUpAndRestoreActivity.this);
            switch (msg.what) {
                case 1:
                    // msg.obj carries the non-empty value from getOaBackupId. The confirm step
                    // reads oaInfo again rather than this argument.
                    getUserOA(msg.obj.toString());
                    break;
                case -1:
                     ToastUtil.show(context.getResources().getString(R.string.get_backup_history_fail));
                    break;
                default:
                     ToastUtil.show(context.getResources().getString(R.string.check_connection));
            }
            super.handleMessage(msg);
        }
    };
    /**
     * Logs the locally stored "oainfo" update time, then opens the restore confirm dialog. The
     * cancel label is passed before the confirm label, and the listeners are passed as confirm,
     * then cancel.
     */
    public void getUserOA(String result) {
        Logger.log(Log.DEBUG,
                "OaInfoBackUpAndRestoreActivity.restoreBtn-------------createTime:" + UpdateTimePrefs.getUpdateTime(
                        getAppContext(), "oainfo"));
        String str = getResources().getString(R.string.restore_oa_confirm);
        dialog.showConfirmDialog(
                "", str, context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm),
                restoreConfirmListener, cancelListener);
    }

    /**
     * 对话框确认按钮监听
     */
    public DialogInterface.OnClickListener restoreConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirm dialog is closed at once. No progress dialog is shown while the summary
            // downloads, and the result arrives as a toast.
            getDialog(OaInfoBackUpAndRestoreActivity.this).dismiss();

            new Thread(new Runnable() {
                @Override
                public void run() {
                    // The backup is fetched with the oaInfo value stored by the last getOaBackupId
                    // call, either from loadOaInfo or from the restore button. The restore confirm
                    // dialog only opens when that value was non-empty.
                    String result = getRequestClient(OaInfoBackUpAndRestoreActivity.this)
                            .getOaSummary(new AddressRequest(),
                                    getOaInfo(OaInfoBackUpAndRestoreActivity.this));
                    try {
                        // A null or unparsable reply, or one without a "block" array, throws here.
                        // The catch below then reports -1 (restore failed) and no prefs are
                        // changed.
                        JSONObject jsonObject = new JSONObject(result);
                        JSONArray array = jsonObject.getJSONArray("block");
                        JSONObject blocks = new JSONObject();
                        JSONArray block = new JSONArray();
                        JSONObject blocksTop = new JSONObject();
                        JSONArray blockTop = new JSONArray();
                        // 广告和按钮区块存为置顶区块，其余存为普通区块
                        for (int i = 0; i < array.length(); i++) {
                            // Each element is rebuilt from its string form, so the objects placed
                            // in the new arrays are separate instances parsed from that text.
                            String a = array.get(i).toString();
                            JSONObject j = new JSONObject(a);
                            // For blocks with IDs OA_Advert, OA_btns, ChannelService and X,
                            // blockTop gets the first two and block gets the other two. Elements
                            // with no blockID always go to block.
                            if (j.has("blockID")
                                    && j.getString("blockID").equals("OA_Advert")) {
                                blockTop.put(j);
                            } else if (j.has("blockID")
                                    && j.getString("blockID").equals("OA_btns")) {
                                blockTop.put(j);
                            } else {
                                block.put(j);
                            }

                            // A ChannelService block, besides being kept in block, is rebuilt into
                            // local menu items. Each function name is looked up among the local
                            // subscriptions, and names with no match are skipped.
                            if (j.has("blockID")
                                    && j.getString("blockID").equals("ChannelService")) {
                                ArrayList<MenuItemInfo> subInfolist = new ArrayList<MenuItemInfo>();
                                JSONArray subArray = j.getJSONArray("functions");
                                for (int k = 0; k < subArray.length(); k++) {
                                    JSONObject sub_j = subArray.getJSONObject(k);
                                    SubscribeMainBean sub = SubscribeManager.getInstance(context).findByName(sub_j.getString("name"));
                                    if (sub == null) {
                                        continue;
                                    }
                                    MenuItemInfo subInfo = new MenuItemInfo();
                                    subInfo.setName(sub.getName());
                                    subInfo.setChannelId(sub.getChannelId());
                                    subInfo.setIcon(SelranoUtil.resolveIcon(sub.getIcon()));
                                    subInfo.setDescription(sub.getDescription());
                                    subInfo.setUrl("channel://" + sub.getChannelId());
                                    subInfo.setBlockId("ChannelService");
                                    subInfo.setType(1);
                                    subInfolist.add(subInfo);
                                }
                                // Menu items for this block are removed first and then the rebuilt
                                // list is saved in their place.
                                OaMenuManager2.getInstance(context).removeBlock("ChannelService");
                                OaMenuManager2.getInstance(context).saveMenuItems(subInfolist);
                            }
                        }
                        blocks.put("block", block);
                        blocksTop.put("blockTop", blockTop);

                        if (!result.equals("")) {
                            final SharedPreferences sharedPreferences = getAppContext().getSharedPreferences(
                                    SelranoUtil.PREFS_NAME, MODE_PRIVATE);
                            sharedPreferences.edit().putString("OaInfo", blocks.toString()).commit();
                            // The pinned list is written to the user prefs file under OaInfoTop,
                            // the same entry the backup button reads.
                            getAppContext().getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE).edit().putString("OaInfoTop", blocksTop.toString()).commit();
                        }
                        // The message goes through dismissProgressHandler, which returns
                        // resultHandler. Code 1 makes it send the restore broadcast and show the
                        // success toast.
                        dismissProgressHandler(OaInfoBackUpAndRestoreActivity.this).sendEmptyMessage((!StringUtil.isEmpty(blocks.toString())) ? 1 :
                                -1);
                        // The current menu items are uploaded with the account key built from the
                        // encoded, joined user id and domain. The call's return value is ignored,
                        // and the success message has already been sent.
                        new ProfileApi(context).saveOaFunctions(new AddressRequest(), StringUtil.encode(StringUtil.join(SelranoUtil.getLoginInfo(context).getUserId(), SelranoUtil
                                .getLoginInfo(context).getDomain())), "1481090824", OaMenuManager2.getInstance(context).getMenuItems());

                    } catch (Exception e) {
                        // Any exception in parsing, menu rebuilding, prefs writing or the upload
                        // ends here as restore failed.
                        dismissProgressHandler(OaInfoBackUpAndRestoreActivity.this).sendEmptyMessage(-1);
                    }
                }
            }).start();
        }
    };

    /**
     * 对话框取消按钮监听
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Cancelling only closes the dialog. Nothing is downloaded and no stored state
            // changes.
            final DialogHelper dialog1 = getDialog(OaInfoBackUpAndRestoreActivity.this);
            dialog1.dismiss();
        }
    };

    /**
     * These static accessors read and write activity fields through an explicit instance. The
     * restore confirm thread uses them.
     */
    public static String getOaInfo(OaInfoBackUpAndRestoreActivity obj) {
        return obj.oaInfo;
    }

    public static String setOaInfo(OaInfoBackUpAndRestoreActivity obj, String value) {
        obj.oaInfo = value;
        return value;
    }

    public static String getAccountId(OaInfoBackUpAndRestoreActivity obj) {
        return obj.accountId;
    }

    public static ProfileApi getRequestClient(OaInfoBackUpAndRestoreActivity obj) {
        return obj.requestClient;
    }

    /**
     * Makes the same lookup as the restore button, but the result goes to backupTimeHandler to
     * show the last backup time instead of opening a dialog.
     */
    public final void loadOaInfo() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = backupTimeHandler.obtainMessage();
                boolean bConnected = (SystemUtil.isNetworkAvailable(context));
                if (bConnected) {
                    oaInfo = requestClient.getOaBackupId(new AddressRequest(), accountId);
                    if ((oaInfo != null) && (!oaInfo.equals("")))  {
                        msg.what = 1;
                        msg.obj = oaInfo;
                    } else
                        msg.what = -1;
                }
                else
                    msg.what = -2;
                backupTimeHandler.sendMessage(msg);
            }
        }).start();
    }


    /**
     * Shows the latest backup time only when the server returned a non-empty value and a non-empty
     * local "oainfo" time exists. For example, a stored time T gives the label text followed by T.
     * Every other case hides the view.
     */
    public Handler backupTimeHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            dismissProgress(OaInfoBackUpAndRestoreActivity.this);
            switch (msg.what) {
                case 1:
                    String crtime = UpdateTimePrefs.getUpdateTime(
                            getAppContext(), "oainfo");
                    Logger.log(Log.DEBUG,"lsh==="+crtime);
                    if (crtime != null && !crtime.equals("")) {
                        String str = context.getResources()
                                .getString(R.string.latest_backup_time);
                        tvTime.setVisibility(View.VISIBLE);
                        tvTime.setText(str + crtime);
                    } else {
                        tvTime.setVisibility(View.GONE);

                    }
                    break;
                case -1:
                    tvTime.setVisibility(View.GONE);
                    break;
                default:
                    tvTime.setVisibility(View.GONE);
                    break;
            }
            super.handleMessage(msg);
        }
    };

    public static DialogHelper getDialog(OaInfoBackUpAndRestoreActivity obj) {
        return obj.dialog;
    }

    /**
     * Despite its name, this returns resultHandler. That handler dismisses the progress dialog and
     * shows the restore or backup toast.
     */
    public static Handler dismissProgressHandler(
            OaInfoBackUpAndRestoreActivity obj) {
        return obj.resultHandler;
    }

    public static Handler getRestoreHandler(OaInfoBackUpAndRestoreActivity obj) {
        return obj.restoreHandler;
    }

    public static Handler getBackupTimeHandler(OaInfoBackUpAndRestoreActivity obj) {
        return obj.backupTimeHandler;
    }

    public static TextView getTimeView(OaInfoBackUpAndRestoreActivity obj) {
        return obj.tvTime;
    }
}
