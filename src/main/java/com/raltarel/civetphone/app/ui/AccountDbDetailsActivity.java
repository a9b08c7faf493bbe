/*
 * Lets the user pick stored conversation records and either delete them or, when the screen is
 * opened with the "from" extra set to "backup", back their messages up to a server. In backup mode
 * startBackup loads the chosen conversations' messages and builds one XML document on a worker
 * thread. That thread posts progress (what 2) and then the finished text (what 1) to
 * progressHandler on the activity's thread, which writes a per-user .txt file and asks for
 * confirmation. confirmBackupListener then passes the .txt path, a .zip path and an encrypted user
 * ID to FileVerifier.verify, checks a 55 MB limit and starts UploadUtil.uploadFile, whose outcome
 * returns through uploadHandler. In delete mode the same button asks first, and
 * deleteConfirmListener removes the records through MessageDao. The selectAll flag, the adapter's
 * selected positions and the clear button's enabled state are shared by every handler and must be
 * kept in step.
 */
package com.raltarel.civetphone.app.ui;

import app.file.CryptoUtil;
import crypto.FileVerifier;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import app.download.UploadUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import app.adapter2.ChatRecordAdapter2;
import app.dialog.DialogHelper;
import app.message.ReplyMessage;
import app.model2.ConferenceResult;
import app.model2.SortableEntry;
import app.store.MessageDao;
import app.store.NoticeManager;
import com.raltarel.civetphone.model.bean.LoginConfig;
import app.util.MessageParser;
import app.util.SystemUtil;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.IMMessage;
import app.ui.view.AlertDialogView;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;

import trace.ClickTracer;

import logging.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * All listeners and both handlers share these public fields. The worker thread started in
 * startBackup hands its result back only through progressHandler messages, so the UI fields are
 * changed on the activity's thread.
 */
public class AccountDbDetailsActivity extends BaseActivity {
    public ListView listView;
    public ChatRecordAdapter2 adapter;
    public Button selectAllButton;
    public Button clearButton;
    /**
     * True when every record counts as selected, either after the select-all button or once the
     * adapter's selected count reaches records.size(). In that case startBackup and
     * deleteConfirmListener use the whole records list instead of the adapter's positions.
     */
    public Boolean selectAll = false;
    /**
     * Loaded once in init from MessageDao. deleteConfirmListener removes entries from this same
     * list in place, and the adapter is handed the same list again after each deletion.
     */
    public List<SortableEntry> records;
    /**
     * Only the exact value "backup" switches the title, the button text and the click action to
     * backup mode. parserIntent can set it to null when the extras lack the key, which is why each
     * check tests for null first.
     */
    public String fromSource = "";
    /**
     * Shared by the XML-building dialog and the upload dialog. Each new dialog replaces the helper
     * held here, and every end path dismisses whichever dialog is current.
     */
    public DialogHelper progressDialog;
    public ProgressBar progressBar;
    public TextView progressText;
    /**
     * Set in progressHandler case 1 and read later by confirmBackupListener. The backup
     * confirmation is only shown after case 1 has filled it in.
     */
    public String chatFilePath;
    /**
     * Same base path as the text file, with ".zip" instead of ".txt". It is handed to
     * FileVerifier.verify and is the file that is uploaded.
     */
    public String zipPath;
    /**
     * Copied from zipPath only after verify succeeds, so uploadHandler can delete exactly the
     * uploaded file.
     */
    public String uploadPath = "";

    public View.OnClickListener backupClickListener  = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // enter and exit are paired through try/finally, so exit still runs if the click
            // handling throws.
            ClickTracer.enter(v);
            try {
                if (fromSource != null && !fromSource.isEmpty() && fromSource.equals("backup")) {
                    startBackup();
                } else {
                    // deleteConfirmListener does the deletion and cancelListener only closes the
                    // alert; both are handed over with the cancel and confirm labels.
                    newAlertDialogUtil.showAlertDialog("",
                            getResources().getString(R.string.delete_db_chat_record), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), deleteConfirmListener,
                            cancelListener);
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * Listener given to the backup confirmation built in progressHandler case 1. It relies on
     * chatFilePath and zipPath already having been set there.
     */
    public DialogInterface.OnClickListener confirmBackupListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();

            boolean result = false;

            try {
                //加密用户ID后压缩到备份路径
                String selranoKey = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
                // If encryption throws, this stays null and is still passed to verify; only
                // verify's return value decides success.
                String selranoNoEnc = null;
                try {
                    selranoNoEnc = CryptoUtil.encrypt(LoginConfig.getInstance(context).getUserId(), selranoKey);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // A non-null return is the only success signal. Any exception from verify leaves
                // result false and leads to the failure toast further down.
                String fileVersionStr = FileVerifier.verify(chatFilePath, zipPath, selranoNoEnc);
                if (fileVersionStr != null){
                    result = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result) {
                // 上传文件
                uploadPath = zipPath;

                File uploadFile = new File(uploadPath);
                long fileSize = 0;
                try {
                    // If the size cannot be read, fileSize stays 0 and the file is treated as
                    // under the limit.
                    fileSize = CollectionFilesActivity.FileUtils.getEntrySize(uploadFile,false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // 上限 55MB
                if (fileSize > 57671680L) {
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    clearButton.setEnabled(true);
                    ToastUtil.show(String.format(getResources().getString(R.string.upload_compress_backup_file_limit), 57671680));
                } else {
                    // The upload only starts while the network is connected. The clear button was
                    // already re-enabled by progressHandler case 1 before this dialog appeared.
                    if (SystemUtil.isNetworkConnected(context)) {
                        LayoutInflater layoutInflater = LayoutInflater.from(context);
                        final View downloadView = layoutInflater.inflate(R.layout.downloadprogressdailog, null);
                        // A fresh helper replaces progressDialog, so uploadHandler's dismiss calls
                        // and progress updates act on this upload dialog.
                        progressDialog = new DialogHelper(AccountDbDetailsActivity.this);
                        AppCompatDialog mAlertDilog = progressDialog.showViewDialog(downloadView,false);
                        progressText = (TextView) mAlertDilog.findViewById(R.id.download_text);
                        progressText.setText(getResources().getString(R.string.uploading_header));
                        progressBar = (ProgressBar) mAlertDilog.findViewById(R.id.download_progressBar);
                        progressBar.setProgress(0);

                        // The 11 is passed to UploadUtil as it stands. Results arrive later on
                        // uploadHandler: what 0 shows the failure toast, 1 deletes the zip and
                        // closes the screen, and 2 reports progress.
                        UploadUtil.uploadFile(uploadPath,getLoginConfig().getUserId(), 11, uploadHandler);
                    }
                }

            } else {
                // The failure path closes any progress dialog and re-enables the button, so the
                // user can select again and retry.
                if (progressDialog != null) {
                    progressDialog.dismiss();
                }
                clearButton.setEnabled(true);
                ToastUtil.show(context.getResources().getString(R.string.encrypt_compress_backup_file_failed));
            }
        }
    };

    /**
     * Built with the no-argument Handler constructor while the activity is constructed, so it is
     * bound to that thread's looper. Its UI work therefore runs there even though the messages
     * come from the worker thread. what 1 carries the finished XML in obj, and what 2 carries a
     * percentage in arg2.
     */
    public Handler progressHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:

                    chatFilePath = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "ChatHis";

                    chatFilePath = chatFilePath + File.separator;
                    chatFilePath = chatFilePath + getLoginConfig().getUserId();

                    // zipPath is taken before ".txt" is appended. For user ID "u1" this gives
                    // ".../.SELRANO/ChatHis/u1.zip" and ".../.SELRANO/ChatHis/u1.txt".
                    zipPath = chatFilePath + ".zip";

                    chatFilePath = chatFilePath + ".txt";

                    File file = new File(chatFilePath);
                    if (!file.exists()) {
                        try {
                            // Missing parent directories are created on first use. An IOException
                            // from createNewFile is ignored here, and the stream opened below is
                            // where a write problem is caught.
                            if (!file.getParentFile().exists()) {
                                file.getParentFile().mkdirs();
                            }
                            file.createNewFile();
                        } catch (IOException e) {
                        }
                    }

                    FileOutputStream fos = null;
                    try {
                        // With append set to false, any earlier backup text for this user is
                        // overwritten. getBytes uses the platform default charset.
                        fos = new FileOutputStream(file, false);
                        fos.write(((String) msg.obj).getBytes());
                    } catch (IOException e) {
                        e.printStackTrace();
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        clearButton.setEnabled(true);
                        ToastUtil.show(context.getResources().getString(R.string.encrypt_compress_backup_file_failed));
                        // The break leaves case 1 only after the finally block has closed the
                        // stream, and no confirmation is shown.
                        break;
                    } finally {
                        if (fos != null) {
                            try {
                                fos.close();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                    long fileSize = 0;
                    try {
                        fileSize = CollectionFilesActivity.FileUtils.getEntrySize(file,false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    String confirmMsg = getResources().getString(R.string.chat_record);

                    // Integer division drops fractions. For example, 800 bytes gives "0kb," and
                    // 1536000 bytes gives 1536000 / 1048576 = "1MB,".
                    if (fileSize < 1024 * 1024) {
                        confirmMsg += (fileSize / 1024) + "kb" + ",";
                    } else {
                        confirmMsg += (fileSize / (1024 * 1024)) + "MB" + ",";
                    }

                    // The building dialog is closed and the button re-enabled before asking.
                    // failListener only tidies up if the backup is not confirmed.
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    clearButton.setEnabled(true);
                    newAlertDialogUtil.showAlertDialog("", confirmMsg + String.format(getResources().getString(R.string.backup_chathis_confirm),getResources().getString(R.string.selrano)),
                            context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), confirmBackupListener,
                            failListener);
                    break;
                case 2:
                    // arg2 is the percentage computed in startBackup. Updates are skipped once the
                    // dialog has been dismissed.
                    int progress = msg.arg2;
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressBar.setProgress(progress);
                        progressText.setText(getResources().getString(R.string.backuping_header)
                                + progress + getResources().getString(R.string.uploading_footer));
                    }
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Gathers the chosen conversations and loads their messages on the calling thread. If online,
     * it shows a progress dialog, disables the clear button and builds the XML on a new thread.
     * When offline, only a toast is shown.
     */
    public final void startBackup() {
        //首先获取选择的所有消息
        List<SortableEntry> selectedSessionList = new ArrayList<SortableEntry>();
        // Without selectAll, the adapter's positions are used as indexes into records, so they
        // must match the list's current order.
        if (selectAll) {
            selectedSessionList.addAll(records);
        } else {
            for (Integer i : adapter.getSelectedPositions()) {
                selectedSessionList.add(records.get(i));
            }
        }

        List<IMMessage> messages = new ArrayList<>();

        for (SortableEntry entry : selectedSessionList) {
            // Null or empty results are skipped. Messages are appended conversation by
            // conversation in the order of the selected list.
            List<IMMessage> imMessages = MessageDao.getInstance(context).queryMessages(entry.getPath(), 0, 0);
            if (imMessages != null && imMessages.size() > 0) {
                messages.addAll(imMessages);
            }
        }

        if (SystemUtil.isNetworkConnected(context)) {

            LayoutInflater layoutInflater = LayoutInflater.from(context);
            final View downloadView = layoutInflater.inflate(R.layout.downloadprogressdailog, null);
            progressDialog = new DialogHelper(AccountDbDetailsActivity.this);
            AppCompatDialog mAlertDilog = progressDialog.showViewDialog(downloadView,false);
            progressText = (TextView) mAlertDilog.findViewById(R.id.download_text);
            progressText.setText(getResources().getString(R.string.backupingstart));
            progressBar = (ProgressBar) mAlertDilog.findViewById(R.id.download_progressBar);
            progressBar.setProgress(0);

            // Disabled while the document is built. Each end path in the handlers and listeners
            // enables it again.
            clearButton.setEnabled(false);

            // Only the worker thread appends to this buffer. The finished string reaches the
            // activity's thread as msg.obj.
            StringBuffer xml = new StringBuffer();

            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    //拼接前面的消息模块节点
                    xml.append("<backup>");
                    xml.append("<messages>");

                    // The number of messages that make up one percent. Integer division gives 0
                    // when there are fewer than 100 messages, which selects the first branch
                    // below.
                    int progress100 = messages.size() / 100;

                    List<ConferenceResult> crList = new ArrayList<>();

                    for (int i = 0; i < messages.size(); i++) {
                        // Replies are queried only for messages whose receipt info has replies or
                        // requires them. Each non-empty list is kept with the message ID as its
                        // group ID and written into the replys section after all messages.
                        if (messages.get(i).getReceiptInfo() != null && (messages.get(i).getReceiptInfo().getReplyCount() > 0 || messages.get(i).getReceiptInfo().isReplyRequired())) {
                            List<ReplyMessage> tmpRReplys = MessageDao.getInstance(context).queryReplies(messages.get(i).getMessageId());
                            if (tmpRReplys != null && tmpRReplys.size() > 0) {
                                ConferenceResult cr = new ConferenceResult();
                                cr.setItems(tmpRReplys);
                                cr.setGroupId(messages.get(i).getMessageId());
                                crList.add(cr);
                            }
                        }

                        // Each message becomes a Msg element whose content is the buildXml output
                        // inserted as returned, followed by a status inside feature.
                        String messageContent = MessageParser.buildXml(messages.get(i), context);
                        xml.append("<Msg>");
                        xml.append("<content>");
                        xml.append(messageContent);
                        xml.append("</content>");
                        xml.append("<feature>");
                        xml.append("<status>");
                        // the row's direction (msg_type), which the restore reads back into it
                        xml.append(MessageParser.toRemoteStatus(messages.get(i).getDirection()));
                        xml.append("</status>");
                        xml.append("</feature>");
                        xml.append("</Msg>");

                        //判断当前进度
                        if (progress100 == 0) {
                            Message msg = progressHandler.obtainMessage();
                            msg.arg2 = (i + 1) * (100 / messages.size());
                            msg.what = 2;
                            progressHandler.sendMessage(msg);
                        } else if ((i + 1) % progress100 == 0) {
                            Message msg = progressHandler.obtainMessage();
                            int p = (i + 1) / progress100;
                            if (p <= 100) {
                                msg.arg2 = p;
                                msg.what = 2;
                                progressHandler.sendMessage(msg);
                            }
                        }
                    }

                    xml.append("</messages>");

                    // The replys element is always written, even when empty, so the document shape
                    // stays the same.
                    xml.append("<replys>");

                    //拼接后面的回执模块节点
                    if (crList.size() > 0) {
                        for (int i = 0; i < crList.size(); i++) {
                            ConferenceResult cr = crList.get(i);
                            xml.append("<reply>");
                            xml.append("<msg_id>");
                            xml.append(cr.getGroupId());
                            xml.append("</msg_id>");
                            xml.append("<readers>");
                            for (int j = 0; j < cr.getItems().size(); j++) {
                                xml.append("<reader>");
                                xml.append("<selranoNo>");
                                xml.append(cr.getItems().get(j).getSelranoNo());
                                xml.append("</selranoNo>");
                                xml.append("<readTime>");
                                String readTime = cr.getItems().get(j).getReadTime();
                                // A missing read time is written as empty element content rather
                                // than the text "null".
                                if (readTime == null) readTime = "";
                                xml.append(readTime);
                                xml.append("</readTime>");
                                xml.append("</reader>");
                            }
                            xml.append("</readers>");
                            xml.append("</reply>");
                        }
                    }

                    xml.append("</replys>");

                    xml.append("</backup>");

                    // Sent after every progress message from this same thread to the same handler,
                    // so what 1 is handled last.
                    Message msg = progressHandler.obtainMessage();
                    msg.what = 1;
                    msg.obj = xml.toString();
                    progressHandler.sendMessage(msg);
                }
            });
            t.start();
        } else {
            // When offline, no dialog or thread is created and the clear button keeps its current
            // state.
            ToastUtil.show(context.getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Must run after findView, because it uses the adapter, the list view and both buttons. An
     * empty record list disables select-all. The clear button, already disabled in findView, also
     * gets the disabled look here.
     */
    public void init() {
        MessageDao mdDao = MessageDao.getInstance(getApplicationContext());
        records = mdDao.queryRecords(AppContext.getHiddenStatus());

        if (records.size() == 0) {
            selectAllButton.setEnabled(false);
        }

        adapter.setRecords(records);
        listView.setAdapter(adapter);
        adapter.notifyDataSetChanged();

        clearButton.setBackgroundResource(R.drawable.btn_bottom_red_disabled);
        clearButton.setTextColor(getResources().getColor(R.color.text_mark_color));

        // Listeners are attached only after the adapter holds the records.
        adapter.setCheckClickListener(itemClickListener);
        clearButton.setOnClickListener(backupClickListener);
        selectAllButton.setText(R.string.select_all);
        selectAllButton.setOnClickListener(selectAllClickListener);

    }

    public View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.enter(v);
            try {
                // The clicked view is cast to CheckBox, and its list position is read from the tag
                // of the R.id.checkbox view.
                int position = (Integer) v.findViewById(R.id.checkbox).getTag();
                if (((CheckBox) v).isChecked()) {
                    adapter.selectPosition(position);
                } else {
                    adapter.deselectPosition(position);
                }
                // selectAll is recomputed from the count. For example, with 3 records, checking
                // the third one gives a count of 3 ≥ 3, so selectAll becomes true and the button
                // shows cancel.
                if (adapter.getSelectedCount() >= records.size()) {
                    selectAll = true;
                    selectAllButton.setText(R.string.cancel);
                } else {
                    selectAll = false;
                    selectAllButton.setText(R.string.select_all);
                }
                adapter.setSelectAllFlag(selectAll);
                // The clear button is enabled and styled as active only while at least one
                // position is selected.
                if (adapter.getSelectedCount() == 0) {
                    clearButton.setBackgroundResource(R.drawable.btn_bottom_red_disabled);
                    clearButton.setTextColor(getResources().getColor(R.color.text_mark_color));
                    clearButton.setEnabled(false);
                } else {
                    clearButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                    clearButton.setTextColor(getResources().getColor(R.color.cancel_color));
                    clearButton.setEnabled(true);
                }
            } finally {
                ClickTracer.exit();
            }
        }
    };

    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Only the alert is closed; the selection and the button state stay as they were.
            newAlertDialogUtil.dismiss();
        }
    };

    public DialogInterface.OnClickListener failListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // Also closes any progress dialog and re-enables the button, returning the screen to
            // the selecting state.
            newAlertDialogUtil.dismiss();
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            clearButton.setEnabled(true);
        }
    };

    public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            // Each record's path is deleted through MessageDao, followed by a call to
            // NoticeManager.countBySender for the same path.
            if (selectAll) {
                for (SortableEntry entry : records) {
                    MessageDao.getInstance(getApplicationContext()).deleteRecord(entry.getPath());
                    final NoticeManager noticeManager = NoticeManager.getInstance(context);
                    noticeManager.countBySender(entry.getPath());
                }
                // removeAll on itself empties the list in place. With nothing left, both buttons
                // are disabled.
                records.removeAll(records);
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();
                selectAllButton.setEnabled(false);
                selectAllButton.setText(R.string.select_all);
                clearButton.setEnabled(false);
                clearButton.setBackgroundResource(R.drawable.btn_bottom_red_disabled);
                clearButton.setTextColor(getResources().getColor(R.color.text_mark_color));

            } else {
                // Deleted entries are collected and removed after the loop, so the positions still
                // index the unchanged list while deleting.
                ArrayList<Integer> selectIndex = adapter.getSelectedPositions();
                List<SortableEntry> deleteLists = new ArrayList<SortableEntry>();
                for (Integer selected : selectIndex) {
                    String conversation = (records.get(selected)).getPath();
                    MessageDao.getInstance(getApplicationContext()).deleteRecord(conversation);
                    final NoticeManager noticeManager = NoticeManager.getInstance(context);
                    noticeManager.countBySender(conversation);
                    deleteLists.add(records.get(selected));
                }
                records.removeAll(deleteLists);
                // selectAll is false in this branch, so the adapter gets false.
                adapter.setAllChecked(selectAll);
                adapter.setRecords(records);
                adapter.notifyDataSetChanged();

            }
        }
    };

    public View.OnClickListener selectAllClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enter(view);
            try {
                // Toggles the flag. When true, the button reads cancel and clear is enabled. When
                // false, clear is disabled. The adapter's check state follows through
                // setAllChecked.
                selectAll = !selectAll;
                if (selectAll) {
                    selectAllButton.setText(R.string.cancel);
                    clearButton.setBackgroundResource(R.drawable.btn_bottom_white_bg);
                    clearButton.setTextColor(getResources().getColor(R.color.cancel_color));
                    clearButton.setEnabled(true);
                } else {
                    selectAllButton.setText(R.string.select_all);
                    clearButton.setBackgroundResource(R.drawable.btn_bottom_red_disabled);
                    clearButton.setTextColor(getResources().getColor(R.color.text_mark_color));
                    clearButton.setEnabled(false);
                }
                adapter.setAllChecked(selectAll);
                adapter.notifyDataSetChanged();
            } finally {
                ClickTracer.exit();
            }
        }
    };

    /**
     * The order matters: parserIntent runs before findView, whose button text depends on
     * fromSource, and findView runs before init. In backup mode initTopBar is called a second time
     * with the backup title.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.account_db_details_main);
        initTopBar(String.format(getResources().getString(R.string.manage_storage_title), getResources().getString(R.string.selrano)));
        parserIntent();
        if (fromSource != null && !fromSource.isEmpty() && fromSource.equals("backup")) {
            initTopBar(getResources().getString(R.string.backup_sel_chathis));
        }
        findView();
        init();
    }

    public void parserIntent() {
        // Without extras, fromSource keeps its initial empty string and the screen stays in delete
        // mode.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromSource = bundle.getString("from");
        }
    }

    /**
     * The clear button starts disabled. The adapter is created here but attached to the list in
     * init.
     */
    public void findView() {
        selectAllButton = (Button) findViewById(R.id.edite_emoji_Btn);
        selectAllButton.setVisibility(View.VISIBLE);
        selectAllButton.setEnabled(true);
        clearButton = (Button) findViewById(R.id.del_button);

        if (fromSource != null && !fromSource.isEmpty() && fromSource.equals("backup")) {
            clearButton.setText(context.getResources().getString(R.string.complete));
        }

        clearButton.setEnabled(false);

        listView = (ListView) findViewById(R.id.db_list);
        adapter = new ChatRecordAdapter2(context);

    }

    /**
     * Replaces newAlertDialogUtil with a new helper. The back key dismisses it and is consumed by
     * returning true, while other keys pass through.
     */
    public void showProgressDialog(String title) {
        AlertDialogView alertDialogView = new AlertDialogView(context);
        alertDialogView.setCenterProgressDialog(title);
        newAlertDialogUtil = new DialogHelper(AccountDbDetailsActivity.this);
        newAlertDialogUtil.showProgressDialogWithKey("",title,
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode,
                                         KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissProgressDialog();
                            return true;
                        }
                        return false;
                    }
                },true);
    }

    public void dismissProgressDialog() {
        // Guards against being called before any helper exists.
        if (newAlertDialogUtil != null) {
            newAlertDialogUtil.dismiss();
        }
    }

    /**
     * Bound to the activity's thread in the same way as progressHandler. uploadPath must already
     * hold the zip path, which confirmBackupListener sets before starting the upload.
     */
    public Handler uploadHandler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            Logger.log(Log.DEBUG, "trace963-----sendChatHisToServer---uploadBackUpMsg---end---msg.what---" + msg.what);
            File uploadFile = new File(uploadPath);

            Logger.log(Log.DEBUG, "trace9633----uploadHandler---msg.what----" + msg.what);
            switch (msg.what) {
                case 0:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    clearButton.setEnabled(true);
                    ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                    break;
                case 1:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    clearButton.setEnabled(true);
                    ToastUtil.show(context.getResources().getString(R.string.upload_user_info));

                    // On success the uploaded zip is deleted if it is still there, and finish
                    // closes the screen.
                    if (uploadFile.exists()) {
                        uploadFile.delete();
                    }

                    finish();
                    break;
                case 2:
                    int progress = msg.arg2;
                    Logger.log(Log.DEBUG, "trace9633----uploadHandler---progress----" + progress);
                    // Progress is shown only while the upload dialog is still open.
                    if (progressDialog != null && progressDialog.isShowing()) {
                        progressBar.setProgress(progress);
                        progressText.setText(getResources()
                                .getString(R.string.uploading_header)
                                + progress
                                + getResources().getString(
                                R.string.uploading_footer));
                    }
                    break;
                default:
                    break;
            }
        }
    };
}
