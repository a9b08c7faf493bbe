/*
 * Lets the user start a chat-history backup, which opens another screen, or restore one from the
 * server. Restore runs as a chain of handlers. Tapping the restore link asks StatusApi for the
 * latest backup on a worker thread and posts the result to fetchHandler. fetchHandler shows a
 * confirmation, and restoreConfirmListener then downloads the zip to zipFilePath while
 * downloadHandler reports progress. Once the download ends, BackupFileFinder must return
 * decryptedFilePath; RestoreThread then parses that XML, feeds each message to MessageParser,
 * rejoins group rooms and reports to restoreHandler, which finishes the activity. The paths set in
 * onCreate, downloadUrl and the progress widgets are fields shared across these steps.
 */
package com.raltarel.civetphone.app.ui;

import file.BackupFileFinder;
import app.file.CryptoUtil;
import app.file.FileUtil;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import app.util.ToastUtil;

import api.bridge.StatusApi;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.api.DefaultResultListener;
import logging.Logger;
import app.message.ReplyMessage;
import app.model2.CodeTitleInfo;
import app.model2.ConferenceResult;
import app.model2.NewsItem;
import app.model2.SortableEntry;
import app.store.MessageDao;
import trace.ClickTracer;
import app.ui.view.AlertDialogView;
import util.AccountConfig;
import app.util.MessageParser;
import util.StringUtil;
import app.util.SystemUtil;
import xml.XmlParser;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * context, newAlertDialogUtil, getLoginConfig and initTopBar are not declared here and are
 * inherited from BaseActivity; newAlertDialogUtil is reused first for the wait dialog and then for
 * the restore confirmation.
 */
public class ChatHisBackUpAndRestoreActivity extends BaseActivity {
    public TextView restoreText;
    public Button backupButton;
    public TextView mainPromptText;
    public TextView subPromptText;
    public StatusApi backupService;

    // download
    public String zipFilePath;
    /**
     * Set in onCreate to the backup directory plus the user id and ".txt"; the download counts as
     * valid only when the finder's first file has exactly this path.
     */
    public String decryptedFilePath;
    /**
     * Stays empty until fetchHandler case 1 stores the resolved backup URL, which
     * restoreConfirmListener then reads.
     */
    public String downloadUrl = "";
    /**
     * The same directory string that zipFilePath starts from, handed to BackupFileFinder as its
     * second argument.
     */
    public String backupDir;
    /**
     * Assigned only in restoreConfirmListener; both handlers check that progressDialog is non-null
     * and showing before they touch this bar or mProgressText.
     */
    public ProgressBar mProgressBar;
    public TextView mProgressText;
    public DialogHelper progressDialog;

    /**
     * Receives the outcome of the latest-backup lookup and always dismisses the wait dialog first:
     * 1 carries a CodeTitleInfo, -1 means no backup history (server code 500), -2 no network and
     * -3 any other failure.
     */
    public Handler fetchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            dismissProgressDialog();
            switch (msg.what) {

                case 1:
                    String time = "";
                    CodeTitleInfo result = (CodeTitleInfo) msg.obj;
                    Logger.log(Log.DEBUG, "kade417-----jsonPath---url---begin---"+result.getBackupPath());
                    String url = result.getBackupPath();
                    // A relative path is prefixed with the server URL, so "/files/u1.zip" becomes
                    // AppConstant.serverUrl + "/files/u1.zip"; a path that starts with "http" in
                    // any letter case, including "https", is kept as it is.
                    if(result.getBackupPath() != null && !result.getBackupPath().toLowerCase().startsWith("http")){
                        url = AppConstant.serverUrl+result.getBackupPath();
                    }
                    downloadUrl = url;
                    Logger.log(Log.DEBUG, "kade417-----jsonPath---url---end---"+downloadUrl);
                    // Both branches show the same cancel/confirm dialog; the only difference is
                    // whether a "latest backup time" line comes before the confirmation text.
                    if(result.getBackupTime() != null && !result.getBackupTime().isEmpty()) {
                        String hintLatastRestorTime = context.getResources().getString(R.string.latest_backup_time);
                        time = hintLatastRestorTime + result.getBackupTime();
                        time += "\n";
                        time += getResources().getString(R.string.restore_chathis_confirm);
                        newAlertDialogUtil.showAlertDialog("", time, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), restoreConfirmListener, cancelListener);
                    }else{
                        time = getResources().getString(R.string.restore_chathis_confirm);
                        newAlertDialogUtil.showAlertDialog("", time, context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), restoreConfirmListener, cancelListener);
                    }
                    break;
                case -1:
                    ToastUtil.show(context.getResources().getString(R.string.no_backup_history));
                    break;
                case -2:
                    ToastUtil.show(context.getResources().getString(R.string.check_connection));
                    break;
                case -3:
                    //备份历史失败或接口调通失败
                    ToastUtil.show(context.getResources().getString(R.string.get_backup_history_fail));
                default:
                    break;
            }
        }
    };
    /**
     * Swaps the confirmation for a progress dialog built from the downloadprogressdailog layout
     * and starts the download of downloadUrl into zipFilePath, with progress and completion posted
     * to downloadHandler.
     */
    public DialogInterface.OnClickListener restoreConfirmListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            Logger.log(Log.DEBUG, "kade417---RestoreBackUpMsg---Time : "+new SimpleDateFormat("mm:ss.SSS").format(new Date())+" ->start");
            LayoutInflater inflater = LayoutInflater.from(context);
            View viewDialog = inflater.inflate(R.layout.downloadprogressdailog, null);
            progressDialog = new DialogHelper(ChatHisBackUpAndRestoreActivity.this);
            AppCompatDialog dialog1 = progressDialog.showViewDialog(viewDialog, false);
            // The bar and text are stored in fields before the download starts, because
            // downloadHandler and restoreHandler update them later from posted messages.
            mProgressText = (TextView) dialog1.findViewById(R.id.download_text);
            mProgressBar = (ProgressBar) dialog1.findViewById(R.id.download_progressBar);
            mProgressText.setText(context.getResources().getString(R.string.downloading_note));
            mProgressBar.setProgress(0);
            FileUtil.downloadFile(downloadUrl, zipFilePath, downloadHandler);
        }
    };
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };
    /**
     * Follows the download: what 0 carries a percent in arg1, what 1 means the file is complete,
     * and any other code closes the progress dialog without a message.
     */
    public Handler downloadHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    //更新进度
                    int downLoadPrgress = msg.arg1;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            mProgressBar.setProgress(downLoadPrgress);
                            // For arg1 = 42 the text reads downloading_note_header + "42" +
                            // downloading_note_footer, and the bar is set to 42.
                            mProgressText.setText(getResources().getString(R.string.downloading_note_header)+downLoadPrgress+getResources().getString(R.string.downloading_note_footer));
                        }
                    }
                    break;
                case 1:
                    //下载完成
                    boolean isZipValid = false;
                    try {
                        // If the target text file is missing, it is created empty, along with its
                        // parent directories; an IOException is only printed and the check goes
                        // on.
                        File zipFile = new File(decryptedFilePath);
                        if (!zipFile.exists()) {
                            try {
                                if (!zipFile.getParentFile().exists()) {
                                    zipFile.getParentFile().mkdirs();
                                }
                                zipFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                        }
                        // The password is the user id encrypted with the key for the configured
                        // environment; if encryption throws, pw stays null and is still passed to
                        // the finder.
                        String key = ConfigProperty.getSelranoKey(AppContext.ConfigEnvType);
                        String pw = null;
                        try {
                            pw = CryptoUtil.encrypt(AccountConfig.getInstance(context).getUserId(), key);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // The download is accepted only if the finder returns at least one file
                        // and the first one's absolute path equals decryptedFilePath, ignoring
                        // case; any exception here leaves isZipValid false.
                        File[] cacheBackups = BackupFileFinder.findBackupFiles(zipFilePath, backupDir, pw);
                        if (cacheBackups != null && cacheBackups.length > 0) {
                            isZipValid = cacheBackups[0].getAbsolutePath().equalsIgnoreCase(decryptedFilePath);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    if (isZipValid) {
                        // The progress dialog is left open so that restoreHandler can go on to
                        // show parsing and rejoin progress in it.
                        new RestoreThread(decryptedFilePath, restoreHandler).start();
                    } else {
                        if (progressDialog != null) {
                            progressDialog.dismiss();
                        }
                        ToastUtil.show(context.getResources().getString(R.string.decrypt_compress_backup_file_failed));
                    }
                    break;
                default:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    break;
            }

        }
    };
    /**
     * Receives RestoreThread output: what 1 is success, what 2 is progress, and anything else,
     * such as -1 for an unparsable document, closes the dialog and shows the failure toast.
     */
    public Handler restoreHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1:
                    //成功导入
                    ToastUtil.show(context.getResources().getString(R.string.chathis_restored));
                    // Only the downloaded zip is removed on success, and the activity then
                    // finishes.
                    File file = new File(zipFilePath);
                    if (file.exists()) {
                        file.delete();
                    }
                    finish();
                    break;
                case 2:
                    int totalProgress = msg.arg2;
                    if (progressDialog != null) {
                        if (progressDialog.isShowing()) {
                            // With arg1 0 the bar is hidden and only the message text shows, as in
                            // the final "restored" message; otherwise the text is the header, the
                            // percent in arg2 and the footer, for example header + "37" + footer.
                            if (msg.arg1 == 0) {
                                mProgressBar.setVisibility(View.GONE);
                                mProgressBar.setProgress(0);
                                mProgressText.setText((String) msg.obj);
                            } else {
                                mProgressBar.setVisibility(View.VISIBLE);
                                mProgressBar.setProgress(totalProgress);
                                mProgressText.setText((String) msg.obj+totalProgress+getResources().getString(R.string.downloading_note_footer));
                            }
                        }
                    }
                    break;
                default:
                    if (progressDialog != null) {
                        progressDialog.dismiss();
                    }
                    ToastUtil.show(context.getResources().getString(R.string.decrypt_compress_backup_file_failed));
                    break;
            }

        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chathis_backup_restore);
        initTopBar(getResources().getString(R.string.backup_and_restore));
        // 设置一些文件路径
        backupDir = zipFilePath = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "ChatHis" + File.separator;
        // For user id "u1" this gives <dir>u1.txt here and <dir>u1.zip two lines below.
        decryptedFilePath = zipFilePath + getLoginConfig().getUserId() + ".txt";
        zipFilePath = zipFilePath + getLoginConfig().getUserId();
        zipFilePath += ".zip";
        initView();
    }

    /**
     * Fills both prompt texts with the app name, creates the StatusApi used by the restore lookup,
     * and wires the two click targets; each click handler ends ClickTracer in a finally block, so
     * the trace is closed even if the handler throws.
     */
    public final void initView() {
        mainPromptText = (TextView) findViewById(R.id.unbunding_phone_text);
        mainPromptText.setText(String.format(getResources().getString(R.string.backup_prompt_main), getResources().getString(R.string.selrano)));
        subPromptText = (TextView) findViewById(R.id.backup_prompt_text);
        subPromptText.setText(String.format(getResources().getString(R.string.backup_prompt_sub), getResources().getString(R.string.selrano)));
        backupService = new StatusApi(context);
        backupButton = (Button) findViewById(R.id.chat_his_backup);
        backupButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    // Backup itself happens elsewhere: this opens AccountDbDetailsActivity with
                    // the extra "from" set to "backup".
                    Intent intent = new Intent(context, AccountDbDetailsActivity.class);
                    intent.putExtra("from", "backup");
                    startActivity(intent);
                } finally {
                    ClickTracer.end();
                }
            }
        });
        restoreText = (TextView) findViewById(R.id.chat_his_restore);
        // Setting the flags this way replaces the paint's existing flags with underline alone, so
        // anti-aliasing is turned back on in the next line.
        restoreText.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG); //下划线
        restoreText.getPaint().setAntiAlias(true);
        restoreText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.begin(v);
                try {
                    // Without a network the wait dialog is never shown and -2 is posted straight
                    // to fetchHandler.
                    boolean isNetworkConnected = SystemUtil.isNetworkConnected(context);
                    if (isNetworkConnected) {
                        showProgressDialog(context.getResources().getString(R.string.wait_for_moment));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                CodeTitleInfo bRstTime = null;
                                try {
                                    // Runs on a new thread because it is a server call; an
                                    // exception leaves bRstTime null, which falls into the -3
                                    // branch.
                                    bRstTime = backupService.getLatestBackupMsg(new DefaultResultListener(), getLoginConfig().getUserId());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Code 200 counts as success only with a non-empty backup path; a
                                // 200 with an empty path, a null result or any code other than 500
                                // all lead to -3.
                                if (bRstTime != null && bRstTime.getResultCode() == 200 && bRstTime.getBackupPath()!=null&&!bRstTime.getBackupPath().isEmpty()) {
                                    Message respMsg = new Message();
                                    respMsg.what = 1;
                                    respMsg.obj = bRstTime;
                                    fetchHandler.sendMessage(respMsg);
                                } else if(bRstTime != null && bRstTime.getResultCode() == 500){
                                    fetchHandler.sendEmptyMessage(-1);
                                } else {
                                    fetchHandler.sendEmptyMessage(-3);
                                }
                            }
                        }).start();
                    } else {
                        fetchHandler.sendEmptyMessage(-2);
                    }
                } finally {
                    ClickTracer.end();
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Restores the messages from the downloaded XML on a background thread and reports through the
     * given handler with what 2 for progress, what 1 when done and -1 when the text cannot be
     * parsed. If the file does not exist, run posts nothing at all.
     */
    public class RestoreThread extends Thread{
        public String filePath;
        public Handler handler;

        public RestoreThread (String filePath, Handler handler) {
            this.filePath = filePath;
            this.handler = handler;
        }

        @Override
        public void run() {
            File file = new File(filePath);
            if (file.exists()) {
                try {
                    //parser
                    SimpleDateFormat bartDateFormat = new SimpleDateFormat("mm:ss.SSS");
                    Logger.log(Log.DEBUG, "kade417---RestoreBackUpMsg---Time : "+bartDateFormat.format(new Date())+" ->end download");
                    FileInputStream fis = new FileInputStream(file);
                    InputStreamReader in = new InputStreamReader(fis, "UTF-8");
                    BufferedReader br = new BufferedReader(in);
                    StringBuilder xmlSb = new StringBuilder();
                    // arg1 1 keeps the bar visible in restoreHandler, and arg2 0 starts the
                    // parsing progress at zero.
                    sendResultHandler(handler, 1, 0, 2, R.string.parsering_header);
                    // Read receipts are collected into this list before any message is parsed,
                    // because every parseMessage call below receives the whole list.
                    List<ConferenceResult> groupMessageList = new ArrayList();
                    String readLine = null;
                    // Each line is appended with a line break, so multi-line text content in the
                    // file keeps its line structure.
                    try {
                        while ((readLine = br.readLine()) != null) {
                            xmlSb.append(readLine).append('\n');
                        }
                    } finally {
                        br.close();
                    }
                    try {
                        String xmlFile = xmlSb.toString();
                        Document document = XmlParser.parseXmlDocument(xmlFile);
                        // If the document cannot be parsed, the thread posts a failure code to the
                        // handler and returns.
                        if(document==null){
                            handler.sendEmptyMessage(-1);
                            return;
                        }
                        document.getDocumentElement().normalize();
                        // getElementsByTagName matches descendants at any depth, so only the first
                        // backup and replys elements are used, but every nested reply, reader and
                        // Msg under them is visited.
                        NodeList list_backup=document.getElementsByTagName("backup");
                        if(list_backup!=null && list_backup.getLength()>0){
                            Element backup =(Element)list_backup.item(0);
                            NodeList list_replys=backup.getElementsByTagName("replys");
                            if(list_replys!=null && list_replys.getLength()>0){
                                Element replys =(Element)list_replys.item(0);
                                NodeList list_reply=replys.getElementsByTagName("reply");
                                for (int j = 0; j < list_reply.getLength(); j++) {
                                    // Each reply becomes a ConferenceResult whose group id is the
                                    // reply's msg_id text and whose items are one ReplyMessage per
                                    // reader.
                                    ConferenceResult result = new ConferenceResult();
                                    Element reply =(Element)list_reply.item(j);
                                    NodeList list_msg_id=reply.getElementsByTagName("msg_id");
                                    if(list_msg_id!=null && list_msg_id.getLength()>0){
                                        Node msg_id=list_msg_id.item(0);
                                        result.setGroupId(msg_id.getTextContent());
                                    }
                                    NodeList list_readers=reply.getElementsByTagName("readers");
                                    if(list_readers!=null && list_readers.getLength()>0){
                                        Element readers =(Element)list_readers.item(0);
                                        NodeList list_reader=readers.getElementsByTagName("reader");
                                        List<ReplyMessage> replys_list=new ArrayList<>();
                                        for (int k = 0; k < list_reader.getLength(); k++) {
                                            ReplyMessage readermsg = new ReplyMessage();
                                            Element reader =(Element)list_reader.item(k);
                                            NodeList list_selranoNo=reader.getElementsByTagName("selranoNo");
                                            if(list_selranoNo!=null && list_selranoNo.getLength()>0){
                                                Node selranoNo=list_selranoNo.item(0);
                                                // The reader's selranoNo text goes into extra, and
                                                // its readTime into content, unless the time is
                                                // empty or the literal text "null", in which case
                                                // content is left unset.
                                                readermsg.setExtra(selranoNo.getTextContent());
                                            }
                                            NodeList list_readTime=reader.getElementsByTagName("readTime");
                                            if(list_readTime!=null && list_readTime.getLength()>0){
                                                Node readTime=list_readTime.item(0);
                                                String readTimeStr=readTime.getTextContent();
                                                if(readTimeStr!=null && !readTimeStr.isEmpty()){
                                                    if(!readTimeStr.equalsIgnoreCase("null")){
                                                        readermsg.setContent(readTimeStr);
                                                    }
                                                }
                                            }
                                            replys_list.add(readermsg);
                                        }
                                        result.setItems(replys_list);
                                    }
                                    groupMessageList.add(result);
                                }
                            }
                            NodeList list_messages=backup.getElementsByTagName("messages");
                            if(list_messages!=null && list_messages.getLength()>0){
                                Element messages =(Element)list_messages.item(0);
                                NodeList list_Msg=messages.getElementsByTagName("Msg");

                                // step is the number of messages for each percent; for 250
                                // messages step is 2, so progress is posted every second message
                                // as (x+1)/2, and posts that would go past 100 are dropped.
                                int totalCount = list_Msg.getLength();
                                int step = totalCount / 100;
                                Logger.log(Log.DEBUG, "kade417---RestoreBackUpMsg---Time : "+bartDateFormat.format(new Date())+" ->end totalCount");
                                for (int x = 0; x < list_Msg.getLength(); x++) {
                                    // A message that cannot be read or parsed is caught per message, so one bad
                                    // message (such as a subscription message, written without to, from and type)
                                    // does not stop the rest.
                                    try {
                                        // Attributes and children are copied into NewsItem under
                                        // the setters used here: id to id, to to title, from to
                                        // url, type to content, body text to author, and the stamp
                                        // and from of x to avatar and time.
                                        NewsItem newsItem = new NewsItem();
                                        Element Msg =(Element)list_Msg.item(x);
                                        NodeList list_content=Msg.getElementsByTagName("content");
                                        if(list_content!=null && list_content.getLength()>0){
                                            Element content =(Element)list_content.item(0);
                                            NodeList list_message=content.getElementsByTagName("message");
                                            // The id, to, from and type attributes are read without
                                            // null checks. If a message lacks one, this throws, and
                                            // the catch below skips that message alone.
                                            Node id=list_message.item(0).getAttributes().getNamedItem("id");
                                            newsItem.setId(id.getNodeValue());
                                            Node to=list_message.item(0).getAttributes().getNamedItem("to");
                                            newsItem.setTitle(to.getNodeValue());
                                            Node from=list_message.item(0).getAttributes().getNamedItem("from");
                                            newsItem.setUrl(from.getNodeValue());
                                            Node type=list_message.item(0).getAttributes().getNamedItem("type");
                                            newsItem.setContent(type.getNodeValue());
                                            Element message =(Element)list_message.item(0);
                                            NodeList list_body=message.getElementsByTagName("body");
                                            if(list_body!=null && list_body.getLength()>0){
                                                Node node =list_body.item(0);
                                                String xmppMsgBody = node.getTextContent();
                                                Logger.log(Log.DEBUG, "kade417-----getDocumentElement---xmppMsgBody---"+xmppMsgBody);
                                                newsItem.setAuthor(xmppMsgBody);
                                            }
                                            NodeList list_x=message.getElementsByTagName("x");
                                            if(list_x!=null && list_x.getLength()>0){
                                                // The stamp and from attributes of x are also read
                                                // without null checks, so an x element missing
                                                // either one skips the message through the catch
                                                // below.
                                                Node stamp=list_x.item(0).getAttributes().getNamedItem("stamp");
                                                newsItem.setAvatar(stamp.getNodeValue());
                                                Node from_=list_x.item(0).getAttributes().getNamedItem("from");
                                                newsItem.setTime(from_.getNodeValue());
                                            }
                                        }
                                        NodeList list_feature=Msg.getElementsByTagName("feature");
                                        if(list_feature!=null && list_feature.getLength()>0){
                                            Element feature =(Element)list_feature.item(0);

                                            NodeList list_status=feature.getElementsByTagName("status");
                                            if(list_status!=null && list_status.getLength()>0){
                                                Node status =list_status.item(0);
                                                String statusStr=status.getTextContent();
                                                // A status that is not a number throws
                                                // NumberFormatException, which skips that message alone.
                                                newsItem.setStatus(MessageParser.toLocalStatus(Integer.parseInt(statusStr)));
                                            }
                                            NodeList list_imReplys=feature.getElementsByTagName("imReplys");
                                            if(list_imReplys!=null && list_imReplys.getLength()>0){
                                                Element imReplys =(Element)list_imReplys.item(0);
                                            }
                                        }
                                        // Called even when content or feature is missing, with
                                        // only the fields that were found set on newsItem.
                                        MessageParser.parseMessage(newsItem, groupMessageList, true, context);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // With fewer than 100 messages step is 0 and each message adds
                                    // 100/totalCount whole percent; for 40 messages that is 2, 4,
                                    // ... 80, and the 100 sent after the loop closes the gap. An
                                    // empty list never enters the loop, so the division never sees
                                    // zero.
                                    if (step == 0) {
                                        Message updateMsg = handler.obtainMessage();
                                        sendResultHandler(handler, 1, (x+1)*(100/totalCount), 2, R.string.parsering_header);
                                    } else if ((x + 1) % step == 0) {
                                        if ((x + 1) / step <= 100) {
                                            sendResultHandler(handler, 1, (x + 1) / step, 2, R.string.parsering_header);

                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                        // A failure outside the per-message catch is only printed; the thread
                        // still goes on to report 100 percent, rejoin rooms and post success.
                        e.printStackTrace();
                    }
                    sendResultHandler(handler, 1, 100, 2, R.string.parsering_header);
                    Logger.log(Log.DEBUG, "kade417---RestoreBackUpMsg---Time : "+bartDateFormat.format(new Date())+" ->end parser");
                    sendResultHandler(handler, 1, 0, 2, R.string.rejoin_header);
                    // Rooms are read back from the local store after parsing, using the current
                    // hidden status, so they reflect the messages that were just restored.
                    final List<SortableEntry> rooms = MessageDao.getInstance(getApplicationContext()).queryRooms(AppContext.getHiddenStatus());
                    int step = rooms.size() / 100;
                    // The local "backup_recover_rejoin" broadcast and the rejoin thread run only
                    // when at least one room exists.
                    if(rooms.size()!=0){
                        Intent intent = new Intent("backup_recover_rejoin");
                        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                        // RestoreThread does not wait for this thread, so the completion messages
                        // below can reach restoreHandler and finish the activity while rejoins and
                        // their progress posts are still under way.
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                for (int i = 0; i < rooms.size(); i++) {
                                    String groupJid = rooms.get(i).getPath();
                                    // Only group-chat JIDs are rejoined, and only while the shared
                                    // connection exists and is authenticated; the result is logged
                                    // and never reported to the user.
                                    if (StringUtil.isGroupChat(groupJid)) {
                                        boolean isSuccess = false;
                                        IMConnection remoteService = NotifyService.remoteService;
                                        try {
                                            if (remoteService != null && remoteService.isAuthenticated()) {
                                                isSuccess = NotifyService.remoteService.rejoinRoom(groupJid, true);
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        Logger.log(Log.DEBUG, "kade417-----groupchat-----rejoinchatroom-----" + isSuccess);
                                    }
                                    // Same percent scheme as for parsing; rooms.size() is non-zero
                                    // inside this branch, so 100/rooms.size() cannot divide by
                                    // zero.
                                    if (step == 0) {
                                        sendResultHandler(handler, 1, (i+1)*(100/rooms.size()), 2, R.string.rejoin_header);
                                    } else if ((i + 1) % step == 0) {
                                        if ((i + 1) / step <= 100) {
                                            sendResultHandler(handler, 1, (i + 1) / step, 2, R.string.rejoin_header);
                                        }
                                    }
                                }
                            }
                        }).start();
                    }
                    // arg1 0 makes restoreHandler hide the bar and show only the "restored" text.
                    sendResultHandler(handler, 0, 100, 2, R.string.chathis_restored);
                    Logger.log(Log.DEBUG, "kade417---RestoreBackUpMsg---Time : "+bartDateFormat.format(new Date())+" ->end insert again");
                    // what 1 shows the success toast, deletes the zip and finishes the activity.
                    handler.sendEmptyMessage(1);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    /**
     * Puts result in arg1, the percent in arg2 and the resolved string in obj; the string is
     * resolved on the calling thread, so restoreHandler receives ready text.
     */
    public void sendResultHandler(Handler handler, int result, int arg2, int what, int resourceId) {
        Message respMsg = handler.obtainMessage();
        respMsg.arg1 = result;
        respMsg.arg2 = arg2;
        respMsg.what = what;
        respMsg.obj = context.getResources().getString(resourceId);
        handler.sendMessage(respMsg);
    }
    /**
     * Each call creates a new DialogHelper in the inherited newAlertDialogUtil field, which
     * dismissProgressDialog and fetchHandler's confirmation later use; the back key closes the
     * dialog and is consumed, while other keys pass through.
     */
    public void showProgressDialog(String showMessage){
        AlertDialogView view = new AlertDialogView(context);
        view.setCenterProgressDialog(showMessage);
        newAlertDialogUtil = new DialogHelper(ChatHisBackUpAndRestoreActivity.this);
        newAlertDialogUtil.showProgressDialogWithKey("", showMessage,new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {

                if (keyCode==KeyEvent.KEYCODE_BACK) {

                    dismissProgressDialog();
                    return true;
                }else{

                    return false;
                }
            }
        },true);
    }
    /**
     * Safe to call when no dialog was ever created, as fetchHandler does after the offline path,
     * since the helper is checked for null first.
     */
    public void dismissProgressDialog(){
        if(newAlertDialogUtil!=null){
            newAlertDialogUtil.dismiss();
        }
    }
    /**
     * Looks up stored read receipts by the message's subject; with at least one receipt it returns
     * them under that subject as the group id, and with none, or with a null list, it returns
     * null.
     */
    public ConferenceResult getBackUpReplyBeanById (IMMessage msg) {
        ConferenceResult result = new ConferenceResult();
        Logger.log(Log.DEBUG,"kade---backup---getBackUpReplyBeanById---msg.getId()---"+msg.getSeq());
        Logger.log(Log.DEBUG,"kade---backup---getBackUpReplyBeanById---msg.getMessageId()---"+msg.getSubject());
        List<ReplyMessage> replyBeans = MessageDao.getInstance(context).queryReplyBeans(msg.getSubject());
        Logger.log(Log.DEBUG,"kade---backup---getBackUpReplyBeanById---replyBeans---"+replyBeans);
        if (replyBeans != null && replyBeans.size() > 0) {
            result.setItems(replyBeans);
            result.setGroupId(msg.getSubject());
            return result;
        } else {
            return null;
        }
    }

}
