/*
 * Shows the signed-in user's collected items (saved messages of several kinds) in a searchable,
 * paged list, and lets the user open, send back, delete or add entries. The first page comes from
 * the local CollectDao store. RefreshCollectTask pulls newer entries from ContactApi into that
 * store, and LoadMoreCollectTask pages further, asking the server only when the local rows run
 * out. Uploads start either from a "filePath" extra or from a document picked through the menu,
 * and they report to the handler, which builds a ChatRecord, stores it and prepends it to items.
 * The "fromactivity" extra names the launching screen; it decides the title, whether the menu
 * shows, what a tap does and, for WebViewActivity, which kinds are listed.
 */
package com.raltarel.civetphone.app.ui;

import app.download.UploadUtil;
import app.file.FileUtil;
import app.item.AlertItem;
import app.loader.ListLoader;
import app.loader.ListLoader.QueryProvider;
import app.api.DefaultResultListener;
import api.bridge.ContactApi;
import app.adapter2.ChatMessageAdapter;
import app.dialog.DialogHelper;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.BaseMsg.MsgType;
import app.message.DocMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.message.VcardMessage;
import app.model2.ChatRecord;
import app.model2.ClickableItem;
import app.pref.UpdateTimePrefs;
import app.roster.InviteExtension.InviteSource;
import app.store.CollectDao;
import app.store.SubscribeManager;
import app.ui.view.AlertDialogView;
import app.util.ActivityHelper;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;
import selrano.config.AppConstant;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.Loader;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.util.SparseArray;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import com.raltarel.civetphone.view.widget.SearchEditText;
import app.util.ToastUtil;

import logging.Logger;
import trace.ClickTracer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.RosterPacket;
import org.jivesoftware.smack.util.StringUtils;

/**
 * The four interfaces serve separate parts of the screen: MediaPlayer.OnPreparedListener only
 * learns a video's duration, the loader callbacks together with QueryProvider run keyword
 * searches, and TextWatcher drives those searches from the search box.
 */
public class CollectionActivity extends BaseActivity implements MediaPlayer.OnPreparedListener,
                LoaderManager.LoaderCallbacks<ArrayList<ChatRecord>>, QueryProvider<ChatRecord>, TextWatcher {

    /**
     * The adapter is built over this list in initView. Searching swaps the adapter to
     * searchResults, and clearing the search box swaps it back to this list. New records are
     * inserted at index 0 so the newest shows first, and LoadMoreCollectTask uses its size as the
     * offset of the next page.
     */
    public List<ChatRecord> items = new ArrayList<ChatRecord>();
    /**
     * Replaced on each search by onQurey and then handed to the adapter in onLoadFinished.
     * deleteCollect also removes entries from it while a search is active.
     */
    private List<ChatRecord> searchResults = new ArrayList<ChatRecord>();
    /**
     * Holds all of the room's collections after filterCollections. It is reloaded in
     * RefreshCollectTask and appended to in LoadMoreCollectTask.
     */
    private List<ChatRecord> filteredList = new ArrayList<ChatRecord>();
    private ChatMessageAdapter adapter;
    private CollectDao collectManager;
    private ListView listView;

    private SearchEditText searchEditText;
    private ImageView searchCancelIcon;

    private ImageButton menuButton;

    private LinearLayout emptyLayout;
    private ImageView emptyImage;
    private TextView emptyText;
    private LinearLayout contentLayout;//下拉框和listview总的layout
    private SwipeRefreshAndLoadMoreLayout refreshLayout;

    private String loginUserId;
    private Context context;
    private String searchKeyword;
    private DialogHelper dialog;
    private String localFilePath;
    private ChatRecord selectedItem;
    public static int pagenum = 1;
    /**
     * Page size for every getCollectsPage call. The refresh and remote-page logic also compares
     * batch sizes against it, either as 10 or as pagesize.
     */
    public static int pagesize = 10;

    /**
     * Stays null when the activity is opened on its own. The values the code compares against are
     * "ShareActivity", "WebViewActivity", "groupchatset", "singlechatset", "chat" and "broadcast".
     */
    private String fromActivity = null;
    /**
     * Read from the extras only when fromActivity is set. In chat or broadcast mode it blocks the
     * plain sending of some message kinds.
     */
    private boolean securityMode = false;
    /**
     * Set on each tap in chat or broadcast mode and returned to the caller by confirmListener
     * together with the chosen message.
     */
    private boolean canEncrypt = true;
    private MediaPlayer mediaPlayer;
    private int videoDuration;//视频或音频时长
    /**
     * The file handed in by the launcher. UploadFileRunnable uploads it, and the handler falls
     * back to it when an upload has no temp copy.
     */
    private String filePath;
    /**
     * Passed to every CollectDao query so that the list covers one room. It stays null when the
     * extra is absent.
     */
    private String roomId;
    private MapMsg mapMessage;
    private LinearLayout progressLayout;
    /**
     * Keyed by progressBar.hashCode(). The same value is passed to UploadUtil as the upload's id,
     * so each handler message finds its own bar by that key.
     */
    private SparseArray<ProgressBar> progressBars = new SparseArray<ProgressBar>();
    /**
     * Temp copies of picked files being uploaded, keyed like progressBars, so each completion
     * reads and deletes its own file.
     */
    private SparseArray<String> tempFiles = new SparseArray<String>();
    /**
     * Number of uploads in flight. The menu and UploadFileRunnable refuse a new upload at 3; it is
     * raised when an upload starts and lowered in the handler.
     */
    private int uploadingCount = 0;
    /**
     * The record tapped most recently, set on every item click. The delete broadcast removes this
     * record.
     */
    private ChatRecord collectInfo = new ChatRecord();
    private boolean isWebViewMode = false;

    /**
     * A single action, OFFICE_DELETE_COLLECTION, deletes the record in collectInfo.
     */
    private BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if("OFFICE_DELETE_COLLECTION".equals(action)){
                deleteCollectionInfo();
            }
        }
    };

    /**
     * Built with the no-argument constructor, so it runs on the thread that creates the activity,
     * the UI thread, and may touch views. In the code here, what 1 ends an upload (the key is in
     * arg2 and the server name in the "uuid" data), what 2 reports progress (the key is in arg1
     * and the percent in arg2), and what 0 reports a failure.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {

            if (msg.what == 1) {
                // The guard keeps the count from going below zero if completions outnumber starts.
                if (uploadingCount > 0) {
                    uploadingCount--;
                }

                Logger.log(Log.DEBUG, "pqr---one end than count---->"+uploadingCount);

                // The bar and the temp path are both dropped under this upload's key, so a later
                // upload cannot reuse them.
                progressLayout.removeView(progressBars.get(msg.arg2));
                progressBars.remove(msg.arg2);
                String localFilePath = tempFiles.get(msg.arg2);
                tempFiles.remove(msg.arg2);
                String filePath = localFilePath != null ? localFilePath : CollectionActivity.this.filePath;
                // The name the upload returned. It becomes the uuid of the stored message and
                // later serves as its key on the file server.
                String fileName = msg.getData().getString("uuid");
                Logger.log(Log.DEBUG, "pqr--handle uuid====>" + fileName);

                // The branch depends on the type of this upload's file: its picked temp copy, or
                // else the file passed in.
                String mimeType = FileUtil.getMimeType(filePath);
                String msgXml = null;
                ChatRecord chatMessage = new ChatRecord();
                Logger.log(Log.DEBUG, "do====--handle uuid====>" + mimeType);
                // Images are kept as a private copy plus a base64 JPEG preview, and they are
                // stored through addFromIMMessage rather than insertCollect.
                if (mimeType.contains("image")) {
                    // The copy goes into the app's private files directory under chatImgDir, named
                    // from the last path segment of the source.
                    String chatImgDir = context.getFilesDir().getAbsolutePath() + File.separator + ImageUtils.chatImgDir + File.separator;
                    String imgName = filePath.substring(filePath.lastIndexOf("/") + 1, filePath.length() - 1);
                    chatImgDir = chatImgDir + imgName;

                    File orgFile = new File(filePath);
                    try {
                        FileUtil.copyFileByPath(filePath, chatImgDir);
                        Bitmap myBitmap = decodeFile(orgFile);
                        // A null bitmap aborts with the failure toast. The bar and the count were
                        // already released above, so nothing else needs undoing.
                        if (myBitmap == null) {
                            ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                            return;
                        }
                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        // The preview is re-encoded as JPEG at quality 50 and base64 text, so the
                        // message carries an inline thumbnail in binValue.
                        myBitmap.compress(Bitmap.CompressFormat.JPEG, 50, o);
                        String tstream = StringUtils.encodeBase64(o.toByteArray());
                        InputStream temp = new FileInputStream(orgFile);
                        //从File类对象中得到文件输入流对象
                        byte temparray[] = new byte[(int) orgFile.length()];
                        //创建一个临时的字节数组来装字节流对象的代替内容
                        temp.read(temparray);
                        //将在字节流中的内容读取到字节数组中
                        temp.close();
                        //关闭输入流对象

                        MediaMsg image = new MediaMsg(MsgType.image);
                        image.setUuid(fileName);
                        image.setFilePath(chatImgDir);
                        // The message id is the user id with a random suffix, so two uploads by
                        // the same user get different ids.
                        String msgId = StringUtil.appendRandomSuffix(CollectionActivity.this.getLoginConfig().getUserId());
                        image.setMsgId(msgId);
                        image.setBinValue(tstream);

                        // The record is wrapped as an IMMessage addressed to the user's own JID
                        // (user id plus the XMPP server name), with a timestamp in the sender
                        // field, which is the form addFromIMMessage accepts.
                        IMMessage collectionChatMessage = new IMMessage();
                        collectionChatMessage.setType(1);
                        collectionChatMessage.setSender(DateUtil.currentTimestamp());
                        String toJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserId(), AppConstant.xmppServerName);
                        collectionChatMessage.setReceiver(toJid);
                        collectionChatMessage.setParsedContent(image);
                        collectionChatMessage.setContent(image.toXml());
                        chatMessage.setData(image);

                        // 插入自定义消息表
                        if (fromActivity != null && fromActivity.equals("ShareActivity")) {
                            CollectDao.getInstance(context).addFromIMMessage(collectionChatMessage, toJid, true);
                        }else {
                            CollectDao.getInstance(context).addFromIMMessage(collectionChatMessage, toJid, false);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                        return;
                    } catch (IOException e) {
                        e.printStackTrace();
                        ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                        return;
                    }
                }else if(mimeType.contains("video")){
                    File orgFile = new File(filePath);
                    try {
                        Bitmap videoBitmap = ImageUtils.getVideoThumbnail(filePath);
                        if (videoBitmap == null) {
                            ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                            return;
                        }
                        ByteArrayOutputStream o = new ByteArrayOutputStream();
                        videoBitmap.compress(Bitmap.CompressFormat.JPEG, 50, o);
                        String tstream = StringUtils.encodeBase64(o.toByteArray());
                        InputStream temp = new FileInputStream(orgFile);
                        //从File类对象中得到文件输入流对象

                        MediaMsg image = new MediaMsg(MsgType.video);
                        image.setBinValue(tstream);
                        String msgId = StringUtil.appendRandomSuffix(CollectionActivity.this.getLoginConfig().getUserId());
                        image.setMsgId(msgId);
                        // The duration is in milliseconds, as MediaPlayer.getDuration reports it.
                        image.setDuration(videoDuration);
                        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.videoDuration :" + videoDuration);
                        Logger.log(Log.DEBUG, "do====RepeatMessageActivity.handler.confirm toJid :" + RosterPacket.ItemType.to);
                        image.setUuid(fileName);
                        image.setFilePath(filePath);
                        image.setFileSize(orgFile.length());

                        IMMessage collectionChatMessage = new IMMessage();
                        collectionChatMessage.setType(1);
                        collectionChatMessage.setSender(DateUtil.currentTimestamp());
                        String toJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUserId(), AppConstant.xmppServerName);
                        collectionChatMessage.setReceiver(toJid);
                        collectionChatMessage.setParsedContent(image);
                        collectionChatMessage.setContent(image.toXml());
                        chatMessage.setData(image);

                        // 插入自定义消息表
                        if (fromActivity != null && fromActivity.equals("ShareActivity")) {
                            CollectDao.getInstance(context).addFromIMMessage(collectionChatMessage, toJid, true);
                        }else {
                            CollectDao.getInstance(context).addFromIMMessage(collectionChatMessage, toJid, false);
                        }

                    } catch (FileNotFoundException e) {
                        e.printStackTrace();
                        ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
                        return;
                    }
                }else {
                    DocMsg docMsg = new DocMsg();

                    docMsg.setUuid(fileName);
                    if(filePath!=null){
                        // The title is the last "/"-separated segment; for example,
                        // "/storage/docs/report.pdf" gives "report.pdf".
                        docMsg.setTitle(filePath.split("/")[filePath.split("/").length-1]);

                        File file = new File(filePath);
                        docMsg.setFileSize(file.length());
                    }else {
                        docMsg.setTitle(localFilePath.split("/")[localFilePath.split("/").length-1]);
                        File file = new File(localFilePath);
                        docMsg.setFileSize(file.length());
                    }
                    msgXml = docMsg.toXml();
                    chatMessage.setData(docMsg);
                    collectUpdateToWebService();
                }

                // These fields are the same for every kind. Name and id are the current timestamp,
                // and the hash is derived from the user id and that timestamp, so the hash
                // identifies the record when deleting and when merging on refresh.
                chatMessage.setName(DateUtil.currentTimestamp());
                chatMessage.setId(DateUtil.currentTimestamp());
                // The key stays null for images and videos, since msgXml is set only in the
                // document branch.
                chatMessage.setKey(msgXml);
                chatMessage.setCode(StringUtil.toUserCode(CollectionActivity.this.getLoginConfig().getUserId()));
                chatMessage.setTag("");
                chatMessage.setFlags(1);
                chatMessage.setHash(StringUtil.uuidFromStrings(CollectionActivity.this.getLoginConfig().getUserId(), DateUtil.currentTimestamp()));
                // Only documents are inserted here, because images and videos were already stored
                // through addFromIMMessage in their branches.
                if(!mimeType.contains("image")&&!mimeType.contains("video")) {
                    CollectDao.getInstance(context).insertCollect(chatMessage, 0);
                }
                items.add(0, chatMessage);

                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();
                // The refresh is posted to the layout so that it runs after this message finishes.
                // In onCreate, a launch with a file defers its first refresh until this point.
                if (!TextUtils.isEmpty(filePath)) {
                    refreshLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            refreshLayout.setRefreshing(true);
                            headRefresh();
                        }
                    });
                }
                // Only the picked temp copy is deleted. For an upload of the filePath extra,
                // localFilePath is null and the launcher's file is left alone.
                if (StringUtil.hasValue(localFilePath)) {
                    File f = new File(localFilePath);
                    if (f.exists()) {
                        f.delete();
                    }
                }
            }else if (msg.what == 2) {
                // For example, 0 and 100 hide the bar and 45 shows it at 45, so a bar is visible
                // only while its upload is part-way through.
                int proid = msg.arg1;
                Logger.log(Log.DEBUG, "pqr---in handler parcent--->"+msg.arg2);
                Logger.log(Log.DEBUG, "pqr----in handler index-->"+proid);
                Logger.log(Log.DEBUG, "pqr--in handler  probar-->"+progressBars.get(proid));
                progressBars.get(proid).setVisibility(msg.arg2 > 0 && msg.arg2 < 100 ? View.VISIBLE : View.GONE);
                progressBars.get(proid).setProgress(msg.arg2);
            }else if (msg.what == 0) {
                // Failure lowers the count without the guard used for completion. The bar is only
                // hidden and stays in progressLayout and progressBars.
                uploadingCount--;
                progressBars.get(msg.arg2).setVisibility(View.GONE);
                ToastUtil.show(context.getResources().getString(R.string.uploadfile_faile));
            }
        }
    };

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.collection_main);

        // This must come before regisBroadcastReceiver, which registers through context.
        context = this;
        regisBroadcastReceiver();

        loginUserId = getLoginConfig().getUserId();
        collectManager = CollectDao.getInstance(this);

        // With no extras, fromActivity stays null. The bundle.getBoolean below runs only when
        // fromActivity is set, and that implies the bundle was present.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            fromActivity = bundle.getString("fromactivity");
            // WebView mode limits the list to images, videos and PDF documents; see
            // filterCollections. Set here, as initView already filters the first page.
            isWebViewMode = "WebViewActivity".equals(fromActivity);
            filePath = bundle.getString("filePath");
            Logger.log(Log.DEBUG, "tj------CollectionActivity----------filePath---->" + filePath);
            // roomId has to be read before initView, since the first page is queried by room.
            roomId = bundle.getString("roomId");
        }

        // For a video the player is prepared only to learn its duration, which onPrepared stores.
        // Preparing is asynchronous, so the duration stays 0 until it completes; a file the player
        // cannot open is not prepared and keeps 0.
        if(filePath != null && !filePath.isEmpty()) {
            if(FileUtil.getMimeType(filePath).contains("video")) {
                // 创建MediaPlayer对象
                mediaPlayer = new MediaPlayer();
                try {
                    mediaPlayer.setDataSource(filePath);
                    mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
                    mediaPlayer.setOnPreparedListener(this);
                    mediaPlayer.prepareAsync();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        // initView runs only after isWebViewMode and roomId are set, and before menuButton is
        // hidden below, because it creates menuButton and makes it visible.
        initView();
        // Every launcher first gets the send_collect title. The two chat-settings launchers then
        // override it and hide the menu, as the standalone case does, so only other named
        // launchers keep the menu.
        if (fromActivity != null) {
            securityMode = bundle.getBoolean("securityMode", false);
            initTopBar(getResources().getString(R.string.send_collect));
            if(fromActivity.equals("WebViewActivity")) {
                isWebViewMode = true;
            }else if (fromActivity.equals("groupchatset")) {
                initTopBar(getResources().getString(R.string.groupchat_set_collect));
                menuButton.setVisibility(View.GONE);
            } else if(fromActivity.equals("singlechatset")) {
                initTopBar(getResources().getString(R.string.chat_set_collect));
                menuButton.setVisibility(View.GONE);
            }
        } else {
            initTopBar(getResources().getString(R.string.my_collect_title));
            menuButton.setVisibility(View.GONE);
        }

        // Runs only when connected; otherwise the user gets a check-connection toast.
        if(SystemUtil.isNetworkConnected(context)) {
            collectUpdateToWebService();
        } else {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }

        if (TextUtils.isEmpty(filePath)) {
            // Posting to refreshLayout lets the spinner start once the view is attached;
            // headRefresh itself sets refreshing again and starts the task.
            refreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    refreshLayout.setRefreshing(true);
                    headRefresh();
                }
            });
        }

        // With a file, the upload starts on the UI thread (its bar is added to the layout and the
        // count is shared with the handler); UploadUtil sends it from a thread of its own. The
        // refresh then follows its completion in the handler.
        if (!TextUtils.isEmpty(filePath)) {
            if (SystemUtil.isNetworkConnected(context)) {
                Logger.log(Log.DEBUG, "tj------有网----------filePath---->" + filePath);
                // Posting runs UploadFileRunnable after onCreate returns, once progressLayout is
                // in place.
                handler.post(new UploadFileRunnable());
            } else {
                Logger.log(Log.DEBUG, "tj------------------没网---->" + filePath);
                ToastUtil.show(context.getResources().getString(R.string.connect_network));
            }
        }
    }

    /**
     * Paired with unregisterReceiver in onDestroy. Not exported, so only this app's own broadcast
     * (ReadOfficeActivity's delete) reaches the receiver.
     */
    public void regisBroadcastReceiver(){
        IntentFilter filter = new IntentFilter();
        filter.addAction("OFFICE_DELETE_COLLECTION");
        // Registered through context, which onCreate set to this activity.
        context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Paired with the registration in onCreate; unregistering a receiver that was never
        // registered would throw IllegalArgumentException.
        context.unregisterReceiver(receiver);
        // The background tasks hold their own CollectDao references, so clearing this field does
        // not stop a running task.
        this.collectManager = null;
    }

    private void initView() {
        dialog = new DialogHelper(CollectionActivity.this);
        contentLayout = (LinearLayout) findViewById(R.id.friends_circle_layout);
        listView = (ListView) findViewById(R.id.collection_listview);
        progressLayout = (LinearLayout)findViewById(R.id.progressBarLayout);

        searchEditText = (SearchEditText) findViewById(R.id.etdata);//搜索框输入的文本
        searchEditText.setHint(R.string.search);
        searchEditText.setVisibility(View.VISIBLE);

        Bitmap searchBmp = ((BitmapDrawable) (getResources().getDrawable(R.drawable.ic_24_search))).getBitmap();
        // The search icon is rescaled to 14 dp square before it is placed as the left drawable.
        BitmapDrawable searchDrawablea = new BitmapDrawable(getResources(), Bitmap.createScaledBitmap(searchBmp, DensityUtil.dpToPx(getResources(), 14),
                DensityUtil.dpToPx(getResources(), 14), true));
        searchEditText.setCompoundDrawablesWithIntrinsicBounds(searchDrawablea, null, null, null);
        // This activity is the watcher, so each edit reaches onTextChanged and afterTextChanged
        // below.
        searchEditText.addTextChangedListener(this);

        searchCancelIcon = (ImageView) findViewById(R.id.search_cancel);
        searchCancelIcon.setOnClickListener(clearSearchListener);

        searchEditText.setVisibility(View.VISIBLE);

        searchEditText.setNextFocusDownId(R.id.etdata);
        listView.setOnItemClickListener(itemClickListener);
        listView.setOnItemLongClickListener(itemLongClickListener);
        // The first page starts at offset 0 with pagesize rows and is then filtered. In WebView
        // mode it can show fewer than 10 entries.
        items = filterCollections(collectManager.getCollectsPage(0, pagesize, roomId));
        filteredList = filterCollections(CollectDao.getInstance(context).getCollectsByRoom(roomId));
        // The adapter starts on items. Search results replace it through setMessages in
        // onLoadFinished, and afterTextChanged restores items.
        adapter = new ChatMessageAdapter(context, items, listView);
        listView.setAdapter(adapter);

        refreshLayout = (SwipeRefreshAndLoadMoreLayout) findViewById(R.id.collection_refresh_view);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        refreshLayout.attachListView(context, listView);//添加了加载更多，需传入listview对象
        // More data is assumed at first; LoadMoreCollectTask turns this off once neither the store
        // nor the server has further rows.
        refreshLayout.setMoreData(true);
        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                ClickTracer.onRefreshStart();
                try {
                    headRefresh();
                } finally {
                    ClickTracer.onRefreshEnd();
                }
            }

        });

        refreshLayout.setOnLoadListener(new SwipeRefreshAndLoadMoreLayout.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Once the flag is off, a load-more gesture just stops the spinner without
                // starting a task.
                if (refreshLayout.hasMoreData()) {
                    new LoadMoreCollectTask(context, loginUserId).execute();
                } else {
                    refreshLayout.setLoading(false);
                }
            }
        });
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        emptyText = (TextView) findViewById(R.id.thost_top);

        // All three theme values load the same empty-state image.
        int currentTheme = AppContext.themeIndex;
        if (currentTheme == 0) {
            ImageLoader.loadOriginalSize(R.drawable.empty_new2, emptyImage, context);
        } else if (currentTheme == 1) {
            ImageLoader.loadOriginalSize(R.drawable.empty_new2, emptyImage, context);
        } else if (currentTheme == 2) {
            ImageLoader.loadOriginalSize(R.drawable.empty_new2, emptyImage, context);
        }
        emptyText.setText(context.getResources().getString(R.string.no_collection));
        int count = items.size();

        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new View.OnClickListener() {

            @SuppressLint("NewApi")
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    PopupMenu popup = null;
                    // The theme picks both the popup style and the menu resource: 0 gives
                    // collection1, 1 gives collection2, and anything else gives collection.
                    int currentTheme = AppContext.themeIndex;
                    if (currentTheme == 0) {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(CollectionActivity.this, R.style.top_bar_menu1);
                        popup = new PopupMenu(ctw, v);
                        popup.getMenuInflater().inflate(R.menu.collection1, popup.getMenu());

                    } else if (currentTheme == 1) {

                        ContextThemeWrapper ctw = new ContextThemeWrapper(CollectionActivity.this, R.style.top_bar_menu2);
                        popup = new PopupMenu(ctw, v);
                        popup.getMenuInflater().inflate(R.menu.collection2, popup.getMenu());
                    } else {
                        ContextThemeWrapper ctw = new ContextThemeWrapper(CollectionActivity.this, R.style.top_bar_menu3);
                        popup = new PopupMenu(ctw, v);
                        popup.getMenuInflater().inflate(R.menu.collection, popup.getMenu());
                    }

                    // PopupMenu hides item icons by default. This finds its private mPopup helper
                    // by reflection and calls setForceShowIcon(true) on it. Any failure is only
                    // printed, and the menu then shows without icons.
                    try {
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                    //获取id、相应的菜单项
                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {

                                case R.id.select_file:
                                    // 判断当前上传任务数是否超限
                                    if (uploadingCount >= 3) {
                                        ToastUtil.show(String.format(context.getResources().getString(R.string.uploadfile_limit), 3));
                                        break;
                                    }
                                    if (!SystemUtil.isNetworkConnected(context)) {
                                        ToastUtil.show(context.getResources().getString(R.string.connect_network));
                                        break;
                                    }

                                    Logger.log(Log.DEBUG, "pqr---current count-->"+uploadingCount);
                                    Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
                                    String[] mimeTypes = {"application/msword",
                                                          "application/vnd.openxmlformats-officedocument.wordprocessingml.document",
                                                          "application/pdf",
                                                          "application/vnd.ms-powerpoint",
                                                          "application/vnd.openxmlformats-officedocument.presentationml.presentation",
                                                          "application/vnd.ms-excel",
                                                          "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"
                                    };
                                    intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                    intent.addCategory(Intent.CATEGORY_OPENABLE);
                                    intent.setType("*/*");

                                    // When no app handles OPEN_DOCUMENT, the code falls back to
                                    // GET_CONTENT with the same types joined by "|" as well as the
                                    // extra.
                                    if (intent.resolveActivity(getPackageManager()) == null) {
                                        intent = new Intent(Intent.ACTION_GET_CONTENT);
                                        intent.setType("application/pdf|application/msword|application/vnd.openxmlformats-officedocument.wordprocessingml.document"+
                                                       "|application/vnd.ms-excel|application/vnd.openxmlformats-officedocument.spreadsheetml.sheet"+
                                                       "|application/vnd.ms-powerpoint|application/vnd.openxmlformats-officedocument.presentationml.presentation");
                                        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
                                    }
                                    // Request code 2 is handled in onActivityResult, which copies
                                    // the picked file and starts its upload.
                                    startActivityForResult(intent, 2);
                                    break;
                                // Both text entries open CollectWordActivity with request code 3.
                                // Paste differs only in the "Clipboard" extra, and
                                // onActivityResult reads the text from "content".
                                case R.id.words:
                                    intent = new Intent(context, CollectWordActivity.class);
                                    startActivityForResult(intent, 3);
                                    break;
                                case R.id.paste:
                                    intent = new Intent(context, CollectWordActivity.class);
                                    intent.putExtra("Clipboard", true);
                                    startActivityForResult(intent, 3);
                                    break;
                                default:
                                    ToastHelper.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);
                                    break;
                            }
                            // The listener returns false for every item, including those it
                            // handled.
                            return false;
                        }
                    });
                    popup.show();
                } finally {
                    ClickTracer.onClickEnd();
                }

            }
        });

        new ActivityHelper(this);
    }

    /**
     * In WebView mode it returns a new list holding images, videos and documents whose uuid
     * contains "pdf"; for example, "a1.pdf" is kept and "a1.docx" is dropped. In every other mode
     * it returns the same list object it was given.
     */
    private List<ChatRecord> filterCollections(List<ChatRecord> allCollections){
        if(isWebViewMode) {
            List<ChatRecord> filterCollections = new ArrayList<ChatRecord>();
            for (int i = 0; i < allCollections.size(); i++) {
                if (allCollections.get(i).getData().getType() == MsgType.image || allCollections.get(i).getData().getType() == MsgType.video) {
                    filterCollections.add(allCollections.get(i));
                }
                if (allCollections.get(i).getData().getType() == MsgType.doc) {
                    if(((DocMsg)allCollections.get(i).getData()).getUuid().contains("pdf")){
                        filterCollections.add(allCollections.get(i));
                    }
                }
            }
            return filterCollections;
        }else {
            return allCollections;
        }
    }

    @Override
    public Loader<ArrayList<ChatRecord>> onCreateLoader(int id, Bundle args) {
        // This activity is passed as the QueryProvider, so onQurey supplies the data for this
        // loader.
        return new ListLoader<ChatRecord>(this, this);
    }

    @Override
    public ArrayList<ChatRecord> onQurey() {
        // Searches the keyword within the current room and replaces searchResults with the list it
        // returns, which is the same object returned to the loader.
        searchResults =  CollectDao.getInstance(this).searchCollects(searchKeyword, roomId);
        Logger.log(Log.DEBUG, "collect---->size-->"+searchResults.size());
        return (ArrayList<ChatRecord>) searchResults;
    }

    @Override
    public void onLoadFinished(Loader<ArrayList<ChatRecord>> loader, ArrayList<ChatRecord> result) {
        // Uses the searchResults field rather than the result argument, since onQurey returned
        // that same list.
        adapter.setMessages(searchResults);
        adapter.notifyDataSetChanged();
        searchCancelIcon.setFocusable(true);
    }

    @Override
    public void onLoaderReset(Loader<ArrayList<ChatRecord>> loader) {
    }

    private View.OnClickListener clearSearchListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                v.setVisibility(View.GONE);
                searchEditText.setText("");
                closeInput(searchEditText);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // A change that starts at position 0, such as typing the first character, shows the clear
        // icon. afterTextChanged hides it again when the text becomes empty.
        if (start == 0) {
            searchCancelIcon.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {

        if (s.length() > 0) {
            Logger.log(Log.DEBUG, "edit text--->"+s);
            searchKeyword = s.toString();
            // Restarting loader 0 throws away any earlier query, so each edit searches the current
            // keyword again.
            getLoaderManager().restartLoader(0, null, this);
        } else {
            // An empty box ends the search: results are dropped, the refresh layout is reset and
            // the adapter goes back to items.
            searchResults.clear();
            refreshLayout.reset();
            adapter.setMessages(items);
            adapter.notifyDataSetChanged();
            searchCancelIcon.setVisibility(View.GONE);
        }
    }

    /*删除收藏项
     */
    public void deleteCollect(ChatRecord collect) {

        // Removes the record from items. It is also removed from searchResults while the search
        // box holds text, so the visible list loses the row either way.
        boolean removeResult = items.remove(collect);
        if (null != searchResults && searchResults.size() > 0 && !searchEditText.getText().toString().equals("")) {
            searchResults.remove(collect);
        }
        Logger.log(Log.DEBUG, "wkm ------- remove : " + removeResult);

        // A record whose getCount() is 0 is deleted from the local store outright. Any other
        // record is marked with updateType -1 and collectUpdateToWebService is called.
        if (collect.getCount() == 0) {
            CollectDao.getInstance(context).deleteByFavoriteId(collect.getHash());
        } else {
            CollectDao.getInstance(context).updateType(collect.getHash(), -1);
            collectUpdateToWebService();
        }

        adapter.notifyDataSetChanged();

        // The empty view replaces the list once the last record is gone; the load-more spinner
        // stops in both cases.
        if (items.size() > 0) {
            refreshLayout.setLoading(false);
            contentLayout.setVisibility(View.VISIBLE);
            emptyLayout.setVisibility(View.GONE);
        } else {
            refreshLayout.setLoading(false);
            contentLayout.setVisibility(View.GONE);
            emptyLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Called by the delete broadcast for the last tapped record. It also finishes the
     * OpenFileByFormatActivity held in that class's static field, if one is set.
     */
    public void deleteCollectionInfo(){
        if(collectInfo != null) {
            deleteCollect(collectInfo);
            Activity activity = OpenFileByFormatActivity.openFileByFormatActivity;
            if(activity != null) {
                activity.finish();
            }
        }
    }

    /*刷新方法*/
    public void headRefresh() {
        try {
            // Offline, the spinner stops with a toast and no task starts. Any exception here is
            // only printed.
            if (SystemUtil.isNetworkConnected(context)) {
                refreshLayout.setRefreshing(true);
                new RefreshCollectTask(context, loginUserId).execute();
            } else {
                ToastUtil.show(getResources().getString(R.string.praise_error));
                refreshLayout.setRefreshing(false);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // Returns result code 131 carrying the encoded XML of the chosen message and the
            // canEncrypt flag, then closes.
            if (null != selectedItem) {
                BaseMsg bean = selectedItem.getData();
                Intent data = new Intent();
                data.putExtra("returnmessage", StringUtil.encodeContent(bean.toXml()));
                data.putExtra("canEncrypt", canEncrypt);
                setResult(131, data);
                finish();
            }
        }

    };

    private DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            dialog.dismiss();
        }
    };

    private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            ClickTracer.onItemClickStart(view, position);
            try {
                Logger.log(Log.DEBUG, "collect  onitemclicklistener-position-->"+position);

                // getItemAtPosition goes through the list's own adapter, so header rows are
                // counted correctly. Every tap updates collectInfo before its branch runs.
                ChatRecord collect = (ChatRecord) parent.getItemAtPosition(position);
                collectInfo = collect;
                BaseMsg bean = collect.getData();

                // In chat or broadcast mode a tap offers the record for sending. selectedItem is
                // stored after the dialog opens, and this is still before the user can press
                // confirm.
                if ("chat".equals(fromActivity) || "broadcast".equals(fromActivity)) {
                    Logger.log(Log.DEBUG, "dev101---CollectionActivity---fromActivity---" + fromActivity + "---securityMode---" + securityMode + "---bean.getType()---" + bean.getType());
                    // Under security mode, documents, vcards, advertisements, case studies and
                    // maps are marked as not encryptable. Broadcast only shows a toast and opens
                    // no dialog, while chat asks for confirmation with the special-message text.
                    if (securityMode && (bean.getType() == MsgType.doc || bean.getType() == MsgType.vcard || bean.getType() == MsgType.advertisement
                               || bean.getType() == MsgType.casestudy || bean.getType() == MsgType.map)) {
                        canEncrypt = false;
                        if (fromActivity.equalsIgnoreCase("broadcast")) {
                            ToastUtil.show(context.getResources().getString(R.string.special_message_broadcast));
                        } else {
                            String msg = context.getResources().getString(R.string.special_message);
                            dialog.showAlertDialog("", msg, context.getResources().getString(R.string.cancel),
                                            context.getResources().getString(R.string.confirm), confirmListener, cancelListener);
                        }
                    } else {
                        String msg = context.getResources().getString(R.string.confirm_send_collect);
                        canEncrypt = true;
                        dialog.showAlertDialog("", msg, context.getResources().getString(R.string.cancel),
                                        context.getResources().getString(R.string.confirm), confirmListener, cancelListener);
                    }
                    selectedItem = collect;
                } else if ("WebViewActivity".equals(fromActivity)){
                    Intent intent = new Intent();
                    String collectionUrl = "";
                    if (bean.getType() == MsgType.image || bean.getType() == MsgType.video) {
                        MediaMsg imageMsg = (MediaMsg) bean;
                        collectionUrl = imageMsg.getUuid();
                    }
                    if (bean.getType() == MsgType.doc) {
                        DocMsg docMsg = (DocMsg) bean;
                        collectionUrl = docMsg.getUuid();
                    }
                    Logger.log(Log.DEBUG, "do====CollectionActivity.collectionUrl:" + collectionUrl);
                    // 在原有的url地址上加上key
                    intent.putExtra("collection_url", AppConstant.fileServerUrl + collectionUrl);
                    setResult(RESULT_OK, intent);
                    finish();
                } else if (bean.getType() == MsgType.image) {

                    MediaMsg imageMsg = (MediaMsg) bean;
                    if (imageMsg.getUuid() != null) {
                        String key = imageMsg.getUuid();
                        imageMsg.setLink(collect.getId());
                        // Images open from the local path appFilesPath/chatImgDir/userId/uuid. The
                        // message's link is set to the record id before it is passed on.
                        String imagePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator + SelranoUtil.getLoginConfig(context).getUserId()
                                   + File.separator + key;

                        Logger.log(Log.DEBUG, "do====CollectionActivity.onItemClick :filePath = " + imagePath);
                        Intent i = new Intent(context, WordInfoActivity.class);
                        i.putExtra("filePath", imagePath);
                        i.putExtra("msgBean", imageMsg);
                        i.putExtra("collectInfo", collect);
                        i.putExtra("imageDisplayType", 2);
                        startActivityForResult(i, 0);
                    }
                } else if (bean.getType() == MsgType.video) {
                    MediaMsg videoMsg = (MediaMsg) bean;
                    if (videoMsg.getUuid() != null) {
                        String key = ((MediaMsg) bean).getUuid();
                        videoMsg.setLink(collect.getId());
                        // The local video path swaps the uuid's extension for ".3gp"; for example,
                        // "v12.mp4" becomes "v12.3gp".
                        String videoPath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator + SelranoUtil.getLoginConfig(context).getUserId()
                                   + File.separator + key.substring(0, key.indexOf(".")) + ".3gp";
                        Intent i = new Intent(context, ChatVideoActivity.class);
                        i.putExtra("filePath", videoPath);
                        i.putExtra("msgBean", videoMsg);
                        i.putExtra("collectInfo", collect);
                        i.putExtra("videoKey", collect.getHash());
                        i.putExtra("imageDisplayType", 2);
                        i.putExtra("inSecurityMode", true);
                        startActivityForResult(i, 0);
                    }
                } else if (bean.getType() == MsgType.audio || bean.getType() == MsgType.normal) {
                    Intent intent = new Intent(context, WordInfoActivity.class);
                    intent.putExtra("collectInfo", collect);
                    startActivityForResult(intent, 0);
                } else if (bean.getType() == MsgType.vcard) {
                    VcardMessage vcardMessage = (VcardMessage) bean;
                    // A vcard of type 1 opens the subscription detail screen for its JID; any
                    // other type opens the friend info screen with the VCARD invite source.
                    if (vcardMessage.getVcardType() == 1) {// 服务号名片
                        String jid = vcardMessage.getJid();
                        SubscribeManager.getInstance(context).getByUser(jid);
                        Intent intent = new Intent();
                        Bundle b = new Bundle();
                        intent.setClass(context, SubscribeDetailActivity.class);
                        b.putString("sourcefrom", AppConstant.vcardTypeName);
                        b.putString("public_id", jid);
                        intent.putExtras(b);
                        startActivity(intent);
                    } else {
                        Intent it = new Intent(context, FriendInfoActivity.class);
                        it.putExtra("friendJID", vcardMessage.getJid());
                        it.putExtra("inviteType", InviteSource.VCARD);
                        context.startActivity(it);
                    }
                } else if (bean.getType() == MsgType.map) {
                    // The message is kept in a field because, when permission must be asked for,
                    // the map opens later from onRequestPermissionsResult with request code 53.
                    mapMessage = (MapMsg) bean;
                    boolean isNeedLocationPermission = PermissionUtil.checkPermission(CollectionActivity.this,
                                    Manifest.permission.ACCESS_FINE_LOCATION, 53);
                    if (isNeedLocationPermission) {
                        openMapActivity((MapMsg) bean);
                    }
                } else if (bean.getType() == MsgType.advertisement || bean.getType() == MsgType.casestudy) {
                    AdvertisementMsg adviscmessage = (AdvertisementMsg) bean;
                    Intent intent = new Intent(context, WebViewActivity.class);
                    intent.putExtra("event_type", "CollectionMsg");
                    intent.putExtra("advBean", adviscmessage);
                    intent.putExtra("collectInfo", collect);
                    intent.putExtra("mode", 1);
                    startActivityForResult(intent, 0);
                } else if (bean.getType() == MsgType.doc) {
                    DocMsg doc = (DocMsg) bean;
                    Intent intent = new Intent();

                    // The type is the text after the uuid's last dot; for example, "x/report.pdf"
                    // gives "pdf". A uuid with no dot gives lastIndexOf -1, so the whole uuid is
                    // used.
                    intent.putExtra("type", doc.getUuid().substring(doc.getUuid().lastIndexOf(".") + 1, doc.getUuid().length()));
                    intent.putExtra("title", doc.getTitle());
                    intent.putExtra("url", doc.getUuid());
                    intent.putExtra("isCollection", "isCollection");
                    intent.putExtra("action_source", 2);
                    intent.putExtra("collect_info", collect);
                    intent.setClass(context, OpenFileByFormatActivity.class);
                    startActivityForResult(intent, 0);
                }
            } finally {
                ClickTracer.onItemClickEnd();
            }

        }
    };

    private AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

            // No long-press menu appears while the screen is choosing a record to send.
            if ("chat".equals(fromActivity) || "broadcast".equals(fromActivity)) {
                return false;
            }

            //id == -1则点击了头部或者末尾
            if (id == -1) {
                return false;
            }
            final ChatRecord collect =(ChatRecord) parent.getItemAtPosition(position);
            final ClickableItem c = new ClickableItem();
            // This local list of menu entries hides the items field inside this method.
            List<ClickableItem> items = new ArrayList<ClickableItem>();
            c.setLabel(context.getResources().getString(R.string.delete));
            // Delete is the only entry. It removes the record through deleteCollect and closes the
            // dialog.
            c.setClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        deleteCollect(collect);
                        dialog.dismiss();
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
            items.add(c);
            AlertDialogView alertDialogView = new AlertDialogView(context);
            alertDialogView.setItems(items);
            dialog.showViewDialogNoButtons(alertDialogView, true);
            return true;
        }
    };



    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 1 is checked before the request code, so any screen that returns 1 with a
        // "collectInfo" extra gets that record deleted here.
        if (resultCode == 1) {
            Bundle bundle;
            bundle = data.getExtras();
            ChatRecord chatRecord = (ChatRecord) bundle.getSerializable("collectInfo");
            deleteCollect(chatRecord);
        } else if (requestCode == 2) {
            if (data != null) {
                if (SystemUtil.isNetworkConnected(context)) {
                    // The count is raised before the copy, and the handler lowers it again on
                    // completion or failure.
                    uploadingCount++;

                    try {
                        Logger.log(Log.DEBUG, "do===CollectionActivity.uri data.getdata()=======" + data.getData().toString());
                        // The picked content URI is copied to a temporary file, because the upload
                        // and the later MIME check work on a file path.
                        localFilePath = FileUtil.saveFileByUri(data.getData() , context, AppConstant.scopeStorageTempFilesPath);
                        Logger.log(Log.DEBUG, "do===CollectionActivity.uri localFilePath=======" + localFilePath);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    ProgressBar progressBar = createProgressBar();
                    // The bar's hashCode is both the map key and the upload id passed to
                    // UploadUtil, which ties the handler's messages to this bar and temp file.
                    progressBars.put(progressBar.hashCode(), progressBar);
                    Logger.log(Log.DEBUG, "pqr----progressBar--->"+progressBar);
                    Logger.log(Log.DEBUG, "pqr---  proid--->"+progressBar.hashCode());
                    progressLayout.addView(progressBar);
                    Logger.log(Log.DEBUG, "do=====localFilePath will Upload ====" + localFilePath);
                    if (StringUtil.hasValue(localFilePath)) {
                        // Kept under the bar's key so the completion handler reads the type of
                        // this file.
                        tempFiles.put(progressBar.hashCode(), localFilePath);
                        UploadUtil.uploadFileInternal(localFilePath, getLoginConfig().getUserId(), 11, handler, progressBar.hashCode(), true);
                    }
                } else {
                    ToastUtil.show(context.getResources().getString(R.string.connect_network));
                }
            }
        } else if (requestCode == 3) {
            // Text from CollectWordActivity becomes a normal message record with the same shape as
            // a document upload. It is inserted locally with insertCollect, prepended to the list,
            // and then collectUpdateToWebService is called.
            if (data != null) {
                String info = data.getStringExtra("content");
                NormalMessage normalMessage = new NormalMessage();
                normalMessage.setText(info);

                ChatRecord chatMessage = new ChatRecord();
                chatMessage.setName(DateUtil.currentTimestamp());
                chatMessage.setId(DateUtil.currentTimestamp());
                chatMessage.setKey(normalMessage.toXml());
                chatMessage.setCode(StringUtil.toUserCode(getLoginConfig().getUserId()));
                chatMessage.setTag("");
                chatMessage.setFlags(1);
                chatMessage.setHash(StringUtil.uuidFromStrings(getLoginConfig().getUserId(), DateUtil.currentTimestamp()));

                CollectDao.getInstance(context).insertCollect(chatMessage, 0);
                items.add(0, chatMessage);

                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
                adapter.notifyDataSetChanged();

                collectUpdateToWebService();
            }
        }
    }

    private ProgressBar createProgressBar(){
        Logger.log(Log.DEBUG, "pqr---createprogressbar---");
        // A horizontal determinate bar from 0 to 100, hidden at first; the handler shows it only
        // while progress is between 1 and 99.
        ProgressBar progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        LinearLayout.LayoutParams proParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        progressBar.setLayoutParams(proParams);
        progressBar.setMax(100);
        progressBar.setProgress(0);
        progressBar.setIndeterminate(false);
        progressBar.setVisibility(View.GONE);
        return progressBar;
    }

    /**
     * Uploads the launcher's filePath with the same limits as the menu. No temp entry is recorded,
     * so on completion the handler reads the type of filePath and deletes no file.
     */
    private class UploadFileRunnable implements Runnable {
        @Override
        public void run() {
            if (uploadingCount >= 3) {
                ToastUtil.show(String.format(context.getResources().getString(R.string.uploadfile_limit), 3));
            } else if (!SystemUtil.isNetworkConnected(context)) {
                ToastUtil.show(context.getResources().getString(R.string.connect_network));
            } else {
                uploadingCount++;

                ProgressBar progressBar = createProgressBar();
                progressBars.put(progressBar.hashCode(), progressBar);
                Logger.log(Log.DEBUG, "tj---  proid--->"+progressBar.hashCode());
                progressLayout.addView(progressBar);
                UploadUtil.uploadFileInternal(filePath, CollectionActivity.this.getLoginConfig().getUserId(), 11, handler, progressBar.hashCode(), true);
                Logger.log(Log.DEBUG, "tj------上传完----------filePath---->");
            }
        }
    }

    private class RefreshCollectTask extends AsyncTask<Integer, String, Integer> {
        ContactApi remoteService = null;
        Context context;
        CollectDao collectManager = null;
        List<ChatRecord> results;
        String roomId;

        /**
         * Callers pass loginUserId as roomId. This field goes only to the remote query, while the
         * local queries use the activity's own roomId.
         */
        public RefreshCollectTask(Context context, String roomId) {
            this.context = context;
            this.roomId = roomId;
            this.remoteService = new ContactApi(context);
            this.collectManager = CollectDao.getInstance(context);
        }

        public Integer doInBackground(Integer... params) {
            if (isCancelled()) return null;
            String time = "";
            int result = 0;
            // The latest stored time is read only when the list already holds entries. Otherwise
            // time stays empty and the server is asked for everything.
            if (items != null && items.size() > 0) {
                time = CollectDao.getInstance(context).getLatestCollectTime();
            }
            if (!StringUtil.isBlank(time)) {
                // The collectTime flag is 0 until a fetch has returned rows. While it is 0, time
                // is cleared, so the first successful refresh is always a full fetch and later
                // ones are incremental.
                result = UpdateTimePrefs.getIntPref(context, 0, "collectTime");
                if (result == 0) {
                    time = "";
                }
            }
            Logger.log(Log.DEBUG, "CollectionActivity.RefreshCollectTask.doInBackground--------time:" + time);

            // WebView mode skips the server entirely and only re-reads the local store.
            if (!isWebViewMode) {
                results = remoteService.getCollectList(new DefaultResultListener(), roomId, time);
                // A null list returns -1, an empty one returns 0, and only returned rows lead on
                // to the save and to result 1.
                if (results == null) {
                    return -1;
                }
                if (results != null && results.size() == 0) {
                    return 0;
                }

                if (results != null && results.size() > 0) {
                    UpdateTimePrefs.putPref(context, "collectTime", 1);
                    // A batch of 10 or more is taken as a full list, so the local store is cleared
                    // before saving it. Smaller batches are added to what is already stored.
                    if (results.size() >= 10) {
                        collectManager.clearAll();
                    }
                    collectManager.saveCollects(results);
                    results.clear();
                }
            }
            // Reassigns the activity's filteredList from this background thread.
            filteredList = CollectDao.getInstance(context).getCollectsByRoom(CollectionActivity.this.roomId);
            filteredList = filterCollections(filteredList);
            return 1;
        }

        public void onPostExecute(Integer result) {
            super.onPostExecute(result);
            // Re-reads the first local page after the save, filtered the same way as initView.
            results = CollectDao.getInstance(context).getCollectsPage(0, pagesize, CollectionActivity.this.roomId);
            results = filterCollections(results);
            // Any result other than 1 leaves the list as it is and only stops the spinner at the
            // end.
            if (result == 1) {
                // A page of 10 or more replaces the list. A smaller page is merged: items with the
                // same hash are removed and then the page is prepended. For example, items [A, B,
                // C] and page [D, A] give [B, C] first and then [D, A, B, C].
                if (results.size() >= 10) {
                    items.clear();
                    items.addAll(results);
                } else {

                    if (results.size() > 0) {
                        for (int i = results.size() - 1; i >= 0; i--) {
                            for (int k = 0; k < items.size(); k++) {
                                if (items.get(k).getHash().equals(results.get(i).getHash())) {
                                    items.remove(k);
                                    break;
                                }
                            }
                        }
                        items.addAll(0, results);
                    }
                }

                if (items.size() > 0) {
                    contentLayout.setVisibility(View.VISIBLE);
                    emptyLayout.setVisibility(View.GONE);
                } else {
                    contentLayout.setVisibility(View.GONE);
                    emptyLayout.setVisibility(View.VISIBLE);
                }

                adapter.notifyDataSetChanged();

                // The references are dropped only on the success path.
                this.remoteService = null;
                this.collectManager = null;
                if (this.results != null) {
                    this.results.clear();
                }
                this.results = null;
            } else if ("NO_DATAS".equals(result)) {
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            } else if ("ERROR_NET".equals(result)) {
                ToastUtil.show(getResources().getString(R.string.io_exception));
            }
            refreshLayout.setRefreshing(false);
        }

        public void onPreExecute() {
            super.onPreExecute();
        }
    }

    private class LoadMoreCollectTask extends AsyncTask<Integer, String, Integer> {
        ContactApi remoteService = null;

        CollectDao collectManager = null;
        List<ChatRecord> results;

        Context context;
        String roomId;

        public LoadMoreCollectTask(Context context, String roomId) {

            this.context = context;
            this.roomId = roomId;
            this.remoteService = new ContactApi(context);
            this.collectManager = CollectDao.getInstance(context);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public Integer doInBackground(Integer... params) {

            // The next local page starts at the number of items already shown. For example, with
            // 20 shown and 23 stored, it returns the last 3.
            results = collectManager.getCollectsPage(items.size(), pagesize, CollectionActivity.this.roomId);
            results = filterCollections(results);
            // The server is asked only when the store has no further rows, the mode is not WebView
            // and the list is not empty. Being offline returns -2 without a request.
            if (results.size() == 0 && !isWebViewMode) {
                if (items.size() > 0) {
                    if (!SystemUtil.isNetworkConnected(context)) {
                        return -2;
                    }

                    // The last item's name, which the code sets to a timestamp when it creates
                    // records, marks where the server page should continue.
                    String time = items.get(items.size() - 1).getName();

                    results = remoteService.getCollectPage(new DefaultResultListener(),roomId, time, pagesize);

                    if (results != null) {
                        collectManager.saveCollects(results);
                        // A remote page shorter than pagesize returns -1 so onPostExecute turns
                        // off further loading; the rows are saved either way.
                        if (results.size() < pagesize) {
                            return -1;
                        }
                    }
                }
            }
            return 0;
        }

        @Override
        public void onPostExecute(Integer result) {

            super.onPostExecute(result);

            // The same offset is queried again on the UI thread, so rows saved from the server
            // just now are read from the store and appended. An empty page also turns off further
            // loading.
            results = collectManager.getCollectsPage(items.size(), pagesize, CollectionActivity.this.roomId);
            results = filterCollections(results);
            if (results != null && !results.isEmpty()) {
                items.addAll(results);
                filteredList.addAll(results);
            } else {
                refreshLayout.setMoreData(false);
            }
            if (result == -1) {
                refreshLayout.setMoreData(false);
            } else if (result == -2) {
                refreshLayout.setMoreData(false);
                ToastUtil.show(getResources().getString(R.string.check_connection));
            }

            if (items.size() > 0) {
                refreshLayout.setLoading(false);
                contentLayout.setVisibility(View.VISIBLE);
                emptyLayout.setVisibility(View.GONE);
            } else {
                refreshLayout.setLoading(false);
                contentLayout.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.VISIBLE);
            }

            adapter.notifyDataSetChanged();
            remoteService = null;

            collectManager = null;
            if (results != null) {
                results.clear();
            }
            results = null;
        }
    }

    private void openMapActivity(MapMsg map) {
        // The AlertItem gets empty title and subtitle and a timestamp of 0, and its getters supply
        // the id, icon and time extras.
        AlertItem item = new AlertItem("", map.getLatitude(), map.getLongitude(), "", 0);
        Intent i = new Intent();
        // FLAG_ACTIVITY_NEW_TASK is set on the intent even though it is started from the
        // activity's own context.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.setClass(context, MapActivity.class);
        i.putExtra("id", item.getTitle());
        i.putExtra("latitude", item.getLatitude());
        i.putExtra("longitude", item.getLongitude());
        i.putExtra("icon", item.getSubtitle());
        i.putExtra("time", item.getTimestamp());
        i.putExtra("message", map);
        i.putExtra("from", 1);
        i.putExtra("isCollected", true);
        context.startActivity(i);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Code 53 is the same request code the map tap passes to checkPermission. A grant
            // opens the map kept in mapMessage; a denial on Android M or later shows the location
            // permission dialog.
            case 53:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    openMapActivity(mapMessage);
                } else { // Permission Denied
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        showPermissionDialog(context.getResources().getString(R.string.location_permission));
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        // Called once prepareAsync completes. The value is read when a video upload's message is
        // built in the handler.
        videoDuration = mp.getDuration();
    }
}
