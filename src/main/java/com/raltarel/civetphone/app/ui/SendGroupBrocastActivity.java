/*
 * Lets the user compose one message and broadcast it to a list of recipients, then closes the
 * screen once the send is reported. Text, emoji, voice and collected or card messages are
 * serialized and passed straight to sendMsgForGroup. Images and videos first get a base64 JPEG
 * preview, are parked in pendingMessages under a timestamp key and uploaded; sendImageHandler then
 * adds the upload uuid and forwards them. sendMsgForGroup stores a record, sends on a worker
 * thread and saves one receiver record per recipient, and resultHandler shows the outcome and
 * finishes. The voice button's touch listener and the timeout handler share mediaRecorder and
 * recordTimer, and invitedUsers is the same list object the member adapter displays.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.member.MemberListAdapter;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.data.dao.GroupMessageManager;
import app.store.MessageDao;
import com.raltarel.civetphone.data.dao.VCardManager;
import com.raltarel.civetphone.data.remote.GroupMessageSender;
import logging.Logger;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.ContactMessage;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import com.raltarel.civetphone.model.bean.message.MessageReceiver;
import com.raltarel.civetphone.model.bean.message.TextMessage;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.BitmapUtils;
import util.DateUtil;
import app.util.ImageLoader;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.PermissionUtils;
import util.StringUtil;
import app.dialog.DialogHelper;
import app.file.FileUtil;
import app.contact.MessageParser;
import app.download.UploadUtil;
import com.raltarel.view.widget.PullToRefreshView;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.dialog.ItemDialogView;
import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiItem;
import com.raltarel.view.widget.input.InputComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;

public class SendGroupBrocastActivity extends BaseActivity {

    /**
     * Obtained in onCreate; sendMsgForGroup uses it from its worker thread to create the stored
     * broadcast record, mark it failed or clear pending state.
     */
    private GroupMessageManager groupMessageManager;
    private InputComponent inputComponent;
    /**
     * Recipient ids from the "invited_users" extra. MemberListAdapter is given this same list
     * object, so removals and additions here show in the list after notifyDataSetChanged;
     * sendMsgForGroup also strips the adapter's selected members from it before sending.
     */
    private ArrayList<String> invitedUsers;
    private ListView memberListView;
    private MemberListAdapter memberAdapter;
    private TextView topShowView;
    private TextView inviteUserView;
    /**
     * Taken from the "orgLevel" extra when present; if it is still null at send time,
     * sendMsgForGroup sets it to group, and its toString is what the sender receives.
     */
    private AppConstants.ChatType chatType;
    private DialogHelper dialogHelper;
    private ContactManager contactManager;
    private View.OnClickListener removeMemberListener;
    private RelativeLayout recordDialogLayout;
    private View.OnTouchListener voiceTouchListener;
    /**
     * A new recorder is created for each press by startRecode and released and set to null by
     * stopRecode.
     */
    private MediaRecorder mediaRecorder = null;
    private ImageView recordIconView;
    private TextView recordTipsView;
    /**
     * The voice button's bounds in its parent's coordinates, captured on ACTION_DOWN; move and up
     * events add the view's left and top to the touch point so both sides of the test use the same
     * coordinates.
     */
    private Rect touchArea;
    /**
     * Non-null only while a recording is running. Every path that ends a recording cancels it and
     * sets it to null, so an ACTION_UP after the timeout has already sent finds null and does
     * nothing more.
     */
    private Timer recordTimer;
    /**
     * 30 seconds; the timeout handler also uses this value, 30000, as the duration of the audio it
     * sends.
     */
    private final int recordTimeoutMillis = 30 * 1000;
    private ItemDialogView progressDialog;
    /**
     * Becomes true on release when the finger has left the button, which discards the recording.
     */
    private boolean isCancelSend = false;
    private View.OnClickListener inputClickListener;
    private View.OnFocusChangeListener inputFocusListener;
    private View.OnClickListener sendButtonListener;
    private String saveCameraPath;/**保存照相路径**/
    /**
     * Built image and video messages waiting for their upload, keyed by a timestamp string with
     * ':' replaced by '-'; the same string is passed to uploadImageWithTime and sendImageHandler
     * looks the entry up by the "time" value in the upload result.
     */
    private HashMap<String, IMMessage> pendingMessages = new HashMap<String, IMMessage>();
    public View.OnClickListener gifEmojiClickListener;
    /**
     * Every recording writes to this one file inside folderPath; after a send its bytes are read
     * and the file is deleted.
     */
    private static String voiceFileName = "VoiceMessage.mp3";
    /**
     * Four of these, 1000 ms, is the shortest press that produces a voice message.
     */
    public final static long ANIMATION_TIME_INTERVAL = 250;
    /**
     * The app's private cache directory path, built from the data directory and the package path;
     * voice recordings are written here.
     */
    public static String folderPath = Environment.getDataDirectory().getAbsolutePath() + "/data/com.raltarel.civetphone/cache/";
    private View.OnClickListener toolbarClickListener;
    private View.OnClickListener addEmojiListener;
    private AdapterView.OnItemClickListener functionItemClickListener;
    /**
     * Set from the video result extras and handed to buildImageMessage, which copies them into the
     * video message and resets both to 0.
     */
    private long videoDuration = 0;/**拍摄视频时长**/
    private long videoSize = 0;/**拍摄视频文件大小**/
    private View.OnClickListener inputToggleListener;
    private ImageButton addContactButton = null;/**添加联系人按钮**/
    /**
     * While false, the recording screen's maximum length comes from the video_duration_limit
     * resource instead of videoMaxSeconds.
     */
    private Boolean isVideoLimited = false;/**视频最大时长控制开关**/
    private int videoMaxSeconds=10;/**视频最大时长**/
    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private EmojiRefreshReceiver emojiReceiver;
    /**
     * From the "again" extra; decides in onCreate whether the delete-icon back button or the left
     * layout is the way out.
     */
    private boolean isAgain;
    private LinearLayout leftClickLayout;
    private PullToRefreshView refreshView;

    /**
     * All listeners are created here, before onCreate, so they already exist when onCreate and
     * initInputComponent attach them; they touch views only when invoked.
     */
    public SendGroupBrocastActivity() {
        this.toolbarClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.add_contact_way:
                        // The current recipient list goes out as "members" with mode 1 and a limit
                        // of 1000; the picked list comes back in onActivityResult under request
                        // code 100.
                        Intent targetIntent = new Intent(context, ContactsSelectActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("mode", 1);
                        bundle.putString("fromSendGroupBrocast", "fromSendGroupBrocast");
                        bundle.putStringArrayList("members", invitedUsers);
                        bundle.putInt("limit", 1000);
                        targetIntent.putExtras(bundle);
                        startActivityForResult(targetIntent, 100);
                        break;
                    // Both back controls close the screen without sending anything.
                    case R.id.left_click_layout:
                    case R.id.title_back:
                        finish();
                        break;
                }
            }
        };
        this.removeMemberListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each row's tag holds its member id. Removing it from the shared list and
                // notifying the adapter redraws the list, and the note is re-formatted with the
                // new size, so three recipients minus one shows 2.
                String jid = (String) v.getTag();
                invitedUsers.remove(jid);
                memberAdapter.notifyDataSetChanged();
                String inviteNote = String.format(getResources().getString(R.string.send_brocast_message_note), invitedUsers.size());
                topShowView.setText(inviteNote);
            }
        };

        /*
         * 表情按钮
         */
        this.addEmojiListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The emoji store opens with showType 2 and request code 3003 only while functions
                // are enabled; otherwise a "not added" toast is shown.
                if (!StringUtil.isFunctionDisabled()) {
                    Intent productIntent = new Intent();
                    productIntent.setClass(context, ProductListActivity.class);
                    productIntent.putExtra("showType", 2);
                    startActivityForResult(productIntent, 3003);
                } else {
                    ToastUtil2.showInfo(getResources().getString(R.string.function_not_addin));
                }
            }
        };


        this.sendButtonListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                inputComponent.getEmojiBean();

                // Line breaks become "<br>", so "hi\nthere" is sent as "hi<br>there".
                String content = inputComponent.getInputContent().replaceAll("\n", "<br>");

                // The loading dialog stays up until resultHandler hides it when the send thread
                // reports back.
                showLoading(getResources().getString(R.string.sending));

                TextMessage textMessage = new TextMessage();
                textMessage.setContent(content);
                // The sender id is formatted from the logged-in user name; the text message is
                // serialized and broadcast like every other type.
                textMessage.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));
                sendMsgForGroup(textMessage.serialize());

            }
        };

        /**
         * 输入框焦点监听
         */
        this.inputFocusListener = new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Gaining focus collapses the input component's panels so they do not sit
                // alongside the keyboard; a click on the field does the same.
                if (hasFocus) {
                    inputComponent.hideAllPanels();
                }
            }
        };
        /**
         * 输入框点击监听
         */
        this.inputClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputComponent.hideAllPanels();
            }
        };

        /**
         * 点击gif表情监听
         */
        this.gifEmojiClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EmojiItem emoji = (EmojiItem) view.getTag();

                // The emoji panel is hidden first; a tap on an item with no emoji tag sends
                // nothing.
                inputComponent.setEmojiShowLayout(View.GONE);

                if (emoji != null) {
                    sendEmojiMsg(emoji);
                }

            }
        };

        /**
         * 功能按钮监听
         */
        this.functionItemClickListener = new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Each function item's tag is the drawable id of its icon, which selects the
                // action.
                switch ((Integer)view.getTag()) {
                  
                    // The picker allows one item and images only; its result returns under request
                    // code 0.
                    case R.drawable.function_menu_album:
                        Intent picIntent = new Intent();
                        picIntent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                        picIntent.putExtra("limitsize", 1);
                        picIntent.putExtra("from","chat");
                        picIntent.putExtra("checkImage", "nocheckImage");
                        picIntent.putExtra("onlyImage", true);
                        startActivityForResult(picIntent, 0);

                        break;
                    // Opens the collection list in security mode; the chosen item returns under
                    // request code 131.
                    case R.drawable.function_menu_icon_collect: {
                        Intent collectIntent = new Intent();
                        collectIntent.setClass(context, CollectionActivity.class);
                        collectIntent.putExtra("fromactivity", "broadcast");
                        collectIntent.putExtra("securityMode", true);
                        startActivityForResult(collectIntent, 131);
                        break;
                    }
                    // The camera item first asks whether to take a photo or record a video.
                    case R.drawable.function_menu_camera:
                        showMediaDialog();
                        break;
                    // Card and location items only show a toast that they cannot be used in a
                    // broadcast.
                    case R.drawable.function_menu_card:
                        ToastUtil2.show(context.getResources().getString(R.string.special_message_broadcast));
                        break;
                    case R.drawable.function_menu_map_new:
                        ToastUtil2.show(context.getResources().getString(R.string.special_message_broadcast));
                        break;
                    case R.drawable.function_menu_encrypt:
                        ToastUtil2.show(context.getResources().getString(R.string.no_support_encrypt));
                        break;
                    default:
                        ToastUtil2.showInfo(getResources().getString(R.string.function_not_addin));
                        break;
                }

            }
        };

        this.inputToggleListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                inputComponent.toggleInputPanel();
            }
        };

        /**
         * 录音按钮监听
         */
        this.voiceTouchListener = new View.OnTouchListener() {
            // isTouching is true from ACTION_DOWN until ACTION_UP; pressTime is the wall-clock
            // time of ACTION_DOWN and gives the recording length on release.
            private boolean isTouching = false;  //是否处于按压状态
            private long pressTime = 0;  //按压时间
            @Override
            public boolean onTouch(View view, MotionEvent event) {
                switch (event.getAction()) {
                    // Press: clear the cancel flag, remember the button bounds, start recording
                    // into the cache file, arm the 30-second timer and show the recording dialog.
                    case MotionEvent.ACTION_DOWN:
                        isCancelSend = false;
                        isTouching = true;
                        touchArea = new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom());
                        final String voiceFileEntirePath = folderPath + voiceFileName;
                        startRecode(voiceFileEntirePath);

                        // A fresh Timer per press; its task only posts to recordTimeoutHandler, so
                        // stopping and sending run on the handler's thread rather than the timer
                        // thread.
                        recordTimer = new Timer();
                        RecordTimeoutTask recordTimeoutTask = new RecordTimeoutTask();
                        recordTimer.schedule(recordTimeoutTask, recordTimeoutMillis);

                        pressTime = Calendar.getInstance().getTimeInMillis();

                        String recordingHint = context.getResources().getString(R.string.voice_speak_send);
                        ((Button) view).setText(recordingHint);
                        recordDialogLayout.setVisibility(View.VISIBLE);
                        showRecordingHint(recordingHint);
                        view.setPressed(true);
                        break;
                    case MotionEvent.ACTION_MOVE:
                        // Dragging outside the bounds switches to the cancel hint and dragging
                        // back restores the recording hint; the recorder keeps running in both
                        // cases.
                        if (!touchArea.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY())) {
                            String cancelHint = context.getResources().getString(R.string.voice_speak_cancel);
                            ((Button) view).setText(cancelHint);
                            showCancelHint(cancelHint);
                        } else {
                            String recordingHint0 = context.getResources().getString(R.string.voice_speak_send);
                            ((Button) view).setText(recordingHint0);
                            showRecordingHint(recordingHint0);
                        }
                        view.setPressed(true);
                        break;
                    case MotionEvent.ACTION_UP:
                        isTouching = false;
                        ((Button) view).setText(context.getResources().getString(R.string.voice_speak_start));

                        // Press length in milliseconds, e.g. 1500 for a one-and-a-half-second
                        // hold.
                        long touchTime = Calendar.getInstance().getTimeInMillis() - pressTime;
                        recordDialogLayout.setVisibility(View.GONE);
                        view.setPressed(false);

                        // A release point outside the bounds captured at ACTION_DOWN cancels the
                        // send.
                        isCancelSend = !touchArea.contains(view.getLeft() + (int) event.getX(), view.getTop() + (int) event.getY());
                        // Released inside the button, in the view's own coordinates: stop and
                        // maybe send. Released outside: the else branch below only stops the
                        // recorder and drops the recording.
                        if (event.getX() > 0 && event.getX() < view.getWidth()
                                && event.getY() > 0 && event.getY() < view.getHeight()) {
                            // A null timer means the timeout handler has already stopped and sent
                            // this recording, so the release does nothing more.
                            if (recordTimer != null) {
                                stopRecode();

                                recordTimer.cancel();
                                recordTimer = null;

                                File AudioFile = new File(folderPath, voiceFileName);
                                if (!isCancelSend) {
                                    {
                                        // Sends only for presses of at least 1000 ms with a
                                        // non-empty file: a 1500 ms hold is sent with duration
                                        // 1500, an 800 ms hold shows the too-short hint instead.
                                        if ((touchTime >= ANIMATION_TIME_INTERVAL * 4) && AudioFile.length() > 0) {
                                            recordDialogLayout.setVisibility(View.GONE);
                                            try {
                                                InputStream in = new FileInputStream(AudioFile);
                                                // The buffer is sized to the file length and filled
                                                // in one read; the file is deleted before its bytes
                                                // are Base64-encoded into the message body.
                                                byte[] buffer = new byte[((int) AudioFile.length())];
                                                in.read(buffer);
                                                in.close();
                                                AudioFile.delete();
                                                String body = StringUtils.encodeBase64(buffer);

                                                MediaMessage msgAudio = new MediaMessage(ChatMessage.MessageType.audio);
                                                msgAudio.setBody(body);
                                                // The duration sent is the press length, not a value
                                                // measured from the audio file.
                                                msgAudio.setDuration(touchTime);
                                                msgAudio.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));

                                                showLoading(getResources().getString(R.string.sending));
                                                sendMsgForGroup(msgAudio.serialize());
                                                if (inputComponent != null) {
                                                    inputComponent.setReplyMsgShowLayout(View.GONE);
                                                }
                                                // This break leaves the switch, skipping the
                                                // too-short check; after an IO error execution falls
                                                // through to that check instead, which cannot fire
                                                // because the press was at least 1000 ms.
                                                break;
                                            } catch (FileNotFoundException e) {
                                                e.printStackTrace();
                                            } catch (IOException e) {
                                                e.printStackTrace();
                                            }

                                        }
                                        // Too-short presses leave the file in place; the next
                                        // recording writes over it.
                                        if (touchTime < ANIMATION_TIME_INTERVAL * 4) {
                                            showShortHint(context.getResources().getString(R.string.voice_speak_too_short));
                                            //延时取消dialog 显示
                                            Handler handler = new Handler() {
                                                public void handleMessage(Message msg) {
                                                    if (!isTouching) {
                                                        recordDialogLayout.setVisibility(View.GONE);
                                                    }
                                                }
                                            };
                                            handler.postDelayed(null, 500);
                                        }
                                    }

                                }
                            }
                        } else if (recordTimer != null) {
                            stopRecode();
                            recordTimer.cancel();
                            recordTimer = null;
                        }
                        break;
                    // A cancelled gesture stops the recorder, ignoring any error, and restores the
                    // button label and hidden dialog without sending.
                    case MotionEvent.ACTION_CANCEL:
                        if (recordTimer != null) {
                            try {
                                stopRecode();
                            } catch (Exception e) {
                                // Ignore
                            }
                            recordTimer.cancel();
                            recordTimer = null;
                        }
                        view.setPressed(false);
                        ((Button) view).setText(context.getResources().getString(R.string.voice_speak_start));
                        recordDialogLayout.setVisibility(View.GONE);
                        break;
                }
                // Returning true consumes the gesture, which is what keeps the move, up and cancel
                // events arriving at this listener.
                return true;
            }
        };
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before anything can call showLoading or hideLoading.
        dialogHelper = new DialogHelper(this);
        setContentView(R.layout.send_brocast_togroup);
        // Must run before initViews, which reads invitedUsers to build the note and the adapter.
        parserIntent();

        groupMessageManager = GroupMessageManager.getInstance(getApplicationContext());

        leftClickLayout = (LinearLayout) findViewById(R.id.left_click_layout);
        backButton = (ImageButton) findViewById(R.id.title_back);
        addContactButton = (ImageButton) findViewById(R.id.add_contact_way);
        addContactButton.setVisibility(View.VISIBLE);
        // With "again" set, the back button shows a delete icon and the left layout is hidden;
        // otherwise the left layout is shown and the back button hidden. Either way the visible
        // control finishes the screen through toolbarClickListener.
        if(isAgain){
            backButton.setImageResource(R.drawable.title_delete);
            backButton.setOnClickListener(this.toolbarClickListener);
            leftClickLayout.setVisibility(View.GONE);
            addContactButton.setOnClickListener(this.toolbarClickListener);
        }else {
            leftClickLayout.setVisibility(View.VISIBLE);
            leftClickLayout.setOnClickListener(this.toolbarClickListener);
            backButton.setVisibility(View.GONE);
            addContactButton.setOnClickListener(this.toolbarClickListener);
        }
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if (titleView != null) {
            titleView.setText(getString(R.string.broadcaster));
        }


        // Must be set before initViews, which resolves display names through it.
        contactManager = ContactManager.getInstance(context);
        initViews();
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.mainpage_bg));
        // Listens for the two emoji actions on the app's local broadcast manager; onDestroy
        // removes it.
        emojiReceiver = new EmojiRefreshReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("action_emoji_refresh");
        filter.addAction("action_emoji_download");
        AppContext.getLocalBroadcastManager().registerReceiver(emojiReceiver, filter);
    }

    @Override
    protected void parserIntent() {
        // chatType is set only when "orgLevel" is present; otherwise it stays null until
        // sendMsgForGroup defaults it.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.get("orgLevel") != null) {
            this.chatType = (AppConstants.ChatType) bundle.get("orgLevel");
        }
        isAgain = getIntent().getExtras().getBoolean("again", false);

        // May be null; initViews then skips the note and sendMsgForGroup reports no receiver.
        this.invitedUsers = getIntent().getStringArrayListExtra("invited_users");
    }

    /**
     * 初始化界面
     */
    private void initViews() {

        inputComponent = (InputComponent) findViewById(R.id.input_component);
        // Broadcast mode is set on the input component before its listeners are wired.
        inputComponent.setBrocast(true);
        initInputComponent();

        memberListView = (ListView) findViewById(R.id.brocast_member_list);
        recordDialogLayout = (RelativeLayout) findViewById(R.id.recordDialog);
        recordIconView = (ImageView) findViewById(R.id.record_icon);
        recordTipsView = (TextView) findViewById(R.id.record_tips);

        topShowView = (TextView) findViewById(R.id.topshow);
        inviteUserView = (TextView) findViewById(R.id.inviteuser);

        // With recipients, the note shows their count and the names are joined with commas.
        if (invitedUsers != null && invitedUsers.size() > 0) {
            String inviteNote = String.format(getResources().getString(R.string.send_brocast_message_note), invitedUsers.size());
            topShowView.setText(inviteNote);

            String resultStr = "";
            for (int j = 0; j < invitedUsers.size(); j++) {
                resultStr += contactManager.getDisplayName(invitedUsers.get(j)) + ",";
            }

            // Cuts off the trailing comma, so "Ann,Bo," becomes "Ann,Bo".
            String userlist = resultStr.substring(0,resultStr.lastIndexOf(","));
            inviteUserView.setText(userlist);
        }
        // The joined names view is hidden in every case; only the count note stays visible.
        inviteUserView.setVisibility(View.GONE);

        refreshView = (PullToRefreshView) findViewById(R.id.chat_record_refresh_view);
        // The pull-to-refresh container shows neither header nor footer here.
        refreshView.setFooterView(View.GONE);
        refreshView.setHeaderView(View.GONE);

        // The adapter shares the invitedUsers list object and gets the remove listener for its
        // rows.
        memberAdapter = new MemberListAdapter(context, invitedUsers, removeMemberListener);
        memberListView.setAdapter(memberAdapter);
    }

    /**
     * Wires every input listener and hides the keyboard on entry. It also runs again from
     * EmojiRefreshReceiver, so calling it more than once only re-applies the same settings and
     * listeners.
     */
    private void initInputComponent() {
        // Mode 1 with the secret function turned off; the add-emoji button listener is set only
        // while functions are enabled.
        inputComponent.setMode(1);
        inputComponent.setHasSecretFunc(false);
        if (!StringUtil.isFunctionDisabled()) {
            inputComponent.setAddEmojiListener(this.addEmojiListener);
        }
        inputComponent.setShowEmojiClickListener(this.gifEmojiClickListener);
        inputComponent.setOnVoiceTouchListener(this.voiceTouchListener);
        inputComponent.setInputEditFocusChangeListener(this.inputFocusListener);
        inputComponent.setInputEditClickListener(this.inputClickListener);
        inputComponent.setChatSendBtnListener(this.sendButtonListener);
        inputComponent.setFunctionListener(this.functionItemClickListener);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    /**
     * 发送表情
     *
     * @param emoji 选中的表情
     */
    public void sendEmojiMsg(EmojiItem emoji) {

        // A null emoji is ignored, and no loading dialog is shown for it.
        if (emoji != null) {
            showLoading(getResources().getString(R.string.sending));

            EmojiMessage emojiMsg = new EmojiMessage();
            // Animated emoji carry their url and emoji type; type 2 also carries size and file
            // name.
            if (emoji.getKind() == EmojiPage.EmojiFormat.gif) {
                emojiMsg.setType(ChatMessage.MessageType.gif);
                emojiMsg.setUrl(emoji.getUrl());
                emojiMsg.setEmojiType(emoji.getEmojiType());
                if (emoji.getEmojiType() == 2) {
                    emojiMsg.setSize(emoji.getSize());
                    emojiMsg.setFileName(emoji.getFileName());
                    String fileName = emoji.getFileName();
                    // The extension is taken from the last dot: "wave.png" gives ".png" and the
                    // name is sent as "wave.gif"; any other extension is kept.
                    String fileFormat = fileName.substring(fileName.lastIndexOf("."));
                    if (fileFormat.equals(".png")) {
                        fileName = fileName.substring(0, fileName.lastIndexOf(".")) + ".gif";
                        emojiMsg.setFileName(fileName);
                    }
                }

                sendMsgForGroup(emojiMsg.serialize());
            } else {
                // Static emoji carry name, url, code, size and the current user as sender.
                emojiMsg.setType(ChatMessage.MessageType.emoji);
                emojiMsg.setFileName(emoji.getFileName());
                emojiMsg.setUrl(emoji.getUrl());
                emojiMsg.setCode(emoji.getCode());
                emojiMsg.setSize(emoji.getSize());
                emojiMsg.setSender(StringUtil.formatSenderId(this.getLoginConfig().getUserName()));
                sendMsgForGroup(emojiMsg.serialize());
            }
        }
    }

    /**
     * 显示多媒体选择对话框
     */
    private void showMediaDialog() {
        ItemDialogView ivPluginExpression = new ItemDialogView(context);
        ivPluginExpression.setCenterBack("notitle");
        String image = context.getResources().getString(R.string.take_pic);
        String video = context.getResources().getString(R.string.video_new);
        // The first listener handles the photo item, the second the video item; each ends by
        // dismissing the shared dialog.
        ivPluginExpression.addItems(image, video, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 52 matches the camera branch of onRequestPermissionsResult. When
                // the request helper returns true and the camera check passes, CameraActivity
                // opens with request code 1; a failed check shows the camera permission message; a
                // false return only closes the dialog.
                if (PermissionUtils.requestPermission(SendGroupBrocastActivity.this, Manifest.permission.CAMERA, 52)) {
                    if (PermissionUtils.hasCameraPermission()) {
                        Intent camera = new Intent(context, CameraActivity.class);
                        startActivityForResult(camera, 1);
                        newAlertDialogUtil1.dismissDialog();
                    } else {
                        newAlertDialogUtil1.dismissDialog();
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                } else {
                    newAlertDialogUtil1.dismissDialog();
                }

            }
        }, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Video needs both camera and audio, requested with code 51; camera is checked
                // before audio and the message names whichever is missing first.
                if(PermissionUtils.requestPermissions(SendGroupBrocastActivity.this, new String[]{Manifest.permission.CAMERA,Manifest.permission.RECORD_AUDIO}, 51)) {
                    if (PermissionUtils.hasCameraPermission()) {
                        if (PermissionUtils.hasAudioPermission()) {
                            // The time stamp has ':' replaced by '-', so "10:15:30 250" becomes
                            // "10-15-30 250", and the file goes to the user's folder inside
                            // CHAT_FOLDER as chat_<stamp>.3gp.
                            String fileName = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                            String imagepath = BitmapUtils.buildPath(new String[]{BitmapUtils.CHAT_FOLDER, getLoginConfig().getUserName()}) + File.separator + "chat_" + fileName + ".3gp";
                            Intent intent = new Intent(context, VideoRecordActivity.class);
                            intent.putExtra("video_file_path", imagepath);
                            // With the limit enabled and a positive length, seconds become
                            // milliseconds: 10 gives 10000; otherwise the video_duration_limit
                            // resource is used.
                            if (isVideoLimited && videoMaxSeconds > 0) {
                                intent.putExtra("video_max_duration", (long) (videoMaxSeconds * 1000));
                            } else {
                                intent.putExtra("video_max_duration", (long) context.getResources().getInteger(R.integer.video_duration_limit));
                            }
                            startActivityForResult(intent, 3);
                            newAlertDialogUtil1.dismissDialog();
                        } else {
                            newAlertDialogUtil1.dismissDialog();
                            showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                        }
                    } else {
                        newAlertDialogUtil1.dismissDialog();
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }else{
                    newAlertDialogUtil1.dismissDialog();
                }
            }
        });
        // newAlertDialogUtil1 hosts the two-item view; each item dismisses it before or after
        // acting.
        newAlertDialogUtil1.showDialog(ivPluginExpression,true);
    }

    /**
     * 请求权限回调
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        switch (requestCode){
            // Camera request: a granted first result opens the camera with request code 1; a
            // denial shows the camera message only from API 23 on.
            case 52:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    Intent camera = new Intent(context, CameraActivity.class);
                    startActivityForResult(camera, 1);
                }else {
                    if (Build.VERSION.SDK_INT >= 23){
                        showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                    }
                }
                break;
            case 51:
                // An empty grantResults array (an interrupted request) counts as denied.
                boolean checkStatus = grantResults.length > 0;
                // Each result is ANDed in, so [granted, denied] leaves checkStatus false.
                if(grantResults.length>0) {
                    for (int i = 0; i < grantResults.length; i++) {
                        checkStatus &= grantResults[i] == PackageManager.PERMISSION_GRANTED;
                    }
                }
                // All granted: builds the same timestamped .3gp path and duration limit as the
                // video dialog item and opens the recorder with request code 3.
                if (checkStatus){
                    String fileName = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                    String imagepath = BitmapUtils.buildPath(new String[]{BitmapUtils.CHAT_FOLDER,getLoginConfig().getUserName()}) + File.separator + "chat_" + fileName + ".3gp";
                    Intent intent = new Intent(context, VideoRecordActivity.class);
                    intent.putExtra("video_file_path", imagepath);
                    if (isVideoLimited && videoMaxSeconds>0){
                        intent.putExtra("video_max_duration", (long)(videoMaxSeconds*1000));
                    }else{
                        intent.putExtra("video_max_duration", (long) context.getResources().getInteger(R.integer.video_duration_limit));
                    }
                    startActivityForResult(intent, 3);
                }else {
                    // Picks the message from the live permission state: both denied shows the
                    // video message, only audio denied shows the audio message, only camera denied
                    // shows the camera message.
                    if (Build.VERSION.SDK_INT >= 23){
                        if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                            showPermissionDialog(context.getResources().getString(R.string.video_permission));
                        }else {
                            if (ContextCompat.checkSelfPermission(this, Manifest.permission.RECORD_AUDIO) != PackageManager.PERMISSION_GRANTED){
                                showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                            }else {
                                if (ContextCompat.checkSelfPermission(this, Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED){
                                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                                }
                            }
                        }
                    }
                }
                break;
            default:
                break;
        }

    }

    /**
     * 开始录音
     *
     * @param path 录音文件路径
     */
    public void startRecode(String path) {

        // 实例化录音文件对象  
        mediaRecorder = new MediaRecorder();
        // 设置录音的音频来源  
        mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);

        // 设置需要输出的文件形式
        mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);

        // 设置采样率与录音编码
        mediaRecorder.setAudioSamplingRate(8000);
        // AAC at an 8000 Hz sample rate and 16000 bps, written as an ADTS stream to the given
        // path.
        mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        mediaRecorder.setAudioEncodingBitRate(16000);

        // 设置录音文件的路径  
        mediaRecorder.setOutputFile(path);

        // prepare must come before start. Failures are only printed and mediaRecorder stays
        // non-null, so stopRecode can still release it.
        try {
            // 准备录音
            mediaRecorder.prepare();
            // 开始录音
            mediaRecorder.start();

        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The annotation covers the setBackground call, which is reached only on newer API levels.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void showRecordingHint(String hint) {
        ImageLoader.showIcon(R.drawable.record_recording, recordIconView, context);
        // Above API 15 setBackground is used, otherwise setBackgroundDrawable; both clear the
        // warning background that showCancelHint or showShortHint set.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
            recordTipsView.setBackground(null);
        } else {
            recordTipsView.setBackgroundDrawable(null);
        }
        recordTipsView.setText(hint);
    }

    /**
     * Cancel icon plus warning background while the finger is outside the button.
     */
    private void showCancelHint(String hint) {
        ImageLoader.showIcon(R.drawable.record_cancel, recordIconView, context);
        recordTipsView.setBackgroundResource(R.drawable.record_warning);
        recordTipsView.setText(hint);
    }

    /**
     * Makes the dialog visible again, because ACTION_UP has just hidden it, to show the too-short
     * notice.
     */
    private void showShortHint(String hint) {
        recordDialogLayout.setVisibility(View.VISIBLE);
        ImageLoader.showIcon(R.drawable.record_short, recordIconView, context);
        recordTipsView.setBackgroundResource(R.drawable.record_warning);
        recordTipsView.setText(hint);
    }

    /**
     * 停止录音
     */
    public void stopRecode() {
        // stop and reset are inside the try because stop throws when nothing was recorded; release
        // and the null assignment run either way, so the next press starts with a new recorder.
        try {
            mediaRecorder.stop();// 停止录制，如果没有开始录制或录制发生了错误，这里将会抛出异常
            mediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }
        mediaRecorder.release();
        mediaRecorder = null;

    }

    /**
     * 录音超时任务
     */
    private class RecordTimeoutTask extends TimerTask {
        /**
         * Runs on the timer's thread once the 30 seconds pass and only posts an empty message to
         * recordTimeoutHandler.
         */
        @Override
        public void run() {
            Message msg = new Message();
            Bundle bundle = null;
            msg.setData(bundle);
            if (recordTimeoutHandler != null) {
                recordTimeoutHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 录音超时后停止录音并发送
     */
    private Handler recordTimeoutHandler = new Handler() {
        // The handler is created while the activity is constructed, so this code runs on that
        // thread and may touch views. It stops recording, clears the timer and sends any non-empty
        // file with the fixed 30000 ms duration and no minimum-length check; the dialog is hidden
        // whether or not anything was sent.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);

            stopRecode();
            recordTimer.cancel();
            recordTimer = null;

            File AudioFile = new File(folderPath, voiceFileName);
            if (AudioFile.length() > 0) {

                try {
                    InputStream in = new FileInputStream(AudioFile);
                    byte[] buffer = new byte[((int) AudioFile.length())];
                    in.read(buffer);
                    in.close();
                    AudioFile.delete();
                    String body = StringUtils.encodeBase64(buffer);

                    MediaMessage msgAudio = new MediaMessage(ChatMessage.MessageType.audio);
                    msgAudio.setBody(body);
                    msgAudio.setDuration(recordTimeoutMillis);
                    msgAudio.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));

                    showLoading(getResources().getString(R.string.sending));
                    sendMsgForGroup(msgAudio.serialize());

                } catch (Exception e) {

                    e.printStackTrace();
                }
            }
            recordDialogLayout.setVisibility(View.GONE);
        }

    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        try {
            // Request codes in use: 0 album, 1 camera, 131 collection, 3 video, 100 member picker,
            // 9 contact card.
            switch (requestCode) {
                case 10:
                    if (resultCode == 10) {
                        if (data == null) {
                            return;
                        }
                        data.getStringExtra("video_key");
                        data.getLongExtra("video_duration", 0);
                        data.getLongExtra("video_size", 0);
                    }
                    break;

                /**相册选取照片返回**/
                case 0:
                    //如果没有图片
                    if (data==null) return;
                    // Result 504 carries one file path under "saveCameraPath" and is handled like
                    // a camera shot, on a worker thread, instead of through the "image" list
                    // below.
                    if (resultCode == 504) {
                        final String picPath = data.getStringExtra("saveCameraPath");
                        showLoading(getResources().getString(R.string.sending));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = uPLoaderImageHandle.obtainMessage();
                                boolean flag = false;
                                msg.what = -1;
                                // An existing tempHeadImg is reused; otherwise the returned path
                                // is used.
                                if (tempHeadImg == null) {
                                    tempHeadImg = new File(picPath);
                                }
                                String headfileName = "";
                                // If the file is missing, what stays -1 and uPLoaderImageHandle
                                // shows the failure toast.
                                if (tempHeadImg.exists()) {
                                    headfileName = "chat_brocast_" + DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-') + ".png";
                                    // The orientation-corrected copy is named
                                    // chat_brocast_<stamp>.png in CHAT_FOLDER, and the path passed
                                    // on is built under CAMERA_IMAGE_DIR with that name.
                                    flag = modifyImageOrientation(Uri.fromFile(tempHeadImg), BitmapUtils.CHAT_FOLDER, headfileName);
                                    String internalFilePath = AppConstants.CAMERA_IMAGE_DIR + File.separator + BitmapUtils.CHAT_FOLDER + File.separator + headfileName;
                                    // The picked original is removed whether or not the correction
                                    // succeeded.
                                    BitmapUtils.removeFile(picPath,context);
                                    if (flag) {
                                        msg.what = 1;
                                        msg.obj = internalFilePath;
                                    } else {
                                        msg.what = 0;
                                    }
                                }
                                Logger.log(Log.DEBUG, new Object[]{"mora ------------ 1101 tempHeadImg flag " + flag});
                                // Cleared so the next image does not reuse this file.
                                tempHeadImg = null;
                                uPLoaderImageHandle.sendMessage(msg);
                            }
                        }).start();
                        // Returns so the gallery copy path below does not also run.
                        return;
                    }
                    showLoading(getResources().getString(R.string.sending));
                    new ArrayList<String>();
                    // The first entry of the "image" list is used; a missing or empty list leaves
                    // the source path as an empty string.
                    ArrayList<String> images = data.getStringArrayListExtra("image");
                    String internalFilePath = "";
                    if (images != null && images.size() > 0) {
                        internalFilePath = images.get(0);
                    }
                    Logger.log(Log.DEBUG, new Object[]{"mora========================\u9009\u56fe>internalFilePath>>" + internalFilePath});
                    String imageName = "chat_brocast_" + DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                    // The picked image is copied to
                    // GALLERY_IMAGE_DIR/CHAT_FOLDER/chat_brocast_<stamp>.png, creating missing
                    // folders first.
                    String imagePath = AppConstants.GALLERY_IMAGE_DIR + File.separator + BitmapUtils.CHAT_FOLDER + File.separator + imageName + ".png";
                    File imageFile = new File(imagePath);
                    if (!imageFile.getParentFile().exists()) {
                        imageFile.getParentFile().mkdirs();
                    }
                    Logger.log(Log.DEBUG, new Object[]{"mora========================\u9009\u56fe>imagePath>>" + imagePath});
                    FileUtil.copyFile(internalFilePath, imagePath);
                    // Image type 0; the key is the message's own time with ':' replaced by '-',
                    // and that same string goes to the upload with "11" and request code 0, so
                    // sendImageHandler can find the message again.
                    IMMessage imageMsg = buildImageMessage(decodeFile(imageFile), 0, imagePath);
                    String imageDateStr = imageMsg.getTime().replace(':', '-');
                    pendingMessages.put(imageDateStr, imageMsg);
                    tempHeadImg = null;
                    Logger.log(Log.DEBUG, new Object[]{"vey           444444444444444444444444"});
                    Logger.log(Log.DEBUG, new Object[]{"mora========================\u9009\u56fe"});
                    UploadUtil.uploadImageWithTime(imagePath, "11", imageDateStr, getLoginConfig().getUserName(), requestCode, sendImageHandler);
                    break;

                /**照相返回**/
                case 1:
                    Logger.log(Log.DEBUG, new Object[]{"mora========================拍照"});
                    // Only RESULT_OK is handled; any other result does nothing and shows no
                    // loading dialog.
                    if (resultCode == RESULT_OK) {
                        showLoading(getResources().getString(R.string.sending));
                        new Thread(new Runnable() {
                            @Override
                            public void run() {
                                Message msg = uPLoaderImageHandle.obtainMessage();
                                boolean flag = false;
                                msg.what = -1;
                                String headfileName = "";
                                if (tempHeadImg == null) {
                                    // The saveCameraPath field takes precedence; the extra is read
                                    // only when the field is null.
                                    if(saveCameraPath==null){
                                        saveCameraPath = data.getStringExtra("saveCameraPath");
                                        Logger.log(Log.DEBUG, new Object[]{"***pqr**saveCameraPath" + saveCameraPath});
                                    }
                                    tempHeadImg = new File(saveCameraPath);
                                    Logger.log(Log.DEBUG, new Object[]{"mora ------------ CAMERA tempHeadImg " + tempHeadImg});
                                    Logger.log(Log.DEBUG, new Object[]{"mora ------------ tempHeadImg is exists " + tempHeadImg.exists()});
                                }
                                if (tempHeadImg.exists()) {
                                    headfileName = "chat_brocast_" + DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-') + ".png";
                                    flag = modifyImageOrientation(Uri.fromFile(tempHeadImg), BitmapUtils.CHAT_FOLDER, headfileName);
                                    String internalFilePath = AppConstants.CAMERA_IMAGE_DIR + File.separator + BitmapUtils.CHAT_FOLDER + File.separator + headfileName;
                                    Logger.log(Log.DEBUG, new Object[]{"mora ------------ CAMERA 1187  imagePath " + internalFilePath});
                                    Logger.log(Log.DEBUG, new Object[]{"mora ------------ CAMERA 1190  saveCameraPath " + saveCameraPath});
                                    // The camera original is removed after the corrected copy is
                                    // attempted; both fields are reset below before posting.
                                    BitmapUtils.removeFile(saveCameraPath, context);
                                    if (flag) {
                                        msg.what = 1;
                                        msg.obj = internalFilePath;
                                        Logger.log(Log.DEBUG, new Object[]{"mora ------------ tempHeadImg 1198  imagePath " + internalFilePath});
                                    } else {
                                        msg.what = 0;
                                    }
                                }
                                Logger.log(Log.DEBUG, new Object[]{"mora ------------ tempHeadImg 1206  flag " + flag});
                                tempHeadImg = null;
                                saveCameraPath = null;
                                uPLoaderImageHandle.sendMessage(msg);
                            }
                        }).start();
                    }
                    break;
                /*收藏返回*/
                case 131:
                    // A collected item is parsed back to a message. Without a sender the current
                    // user is set; otherwise its count is incremented before the item is sent as
                    // is.
                    ChatMessage chatMsg;
                    if (data == null) {
                        return;
                    }
                    chatMsg = MessageParser.parse(data.getStringExtra("returnmessage"));

                    if (chatMsg.getSender() == null) {
                        chatMsg.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));
                    } else {
                        chatMsg.setCount(chatMsg.getCount() + 1);
                    }
                    showLoading(getResources().getString(R.string.sending));

                    sendMsgForGroup(chatMsg.serialize());

                    break;

                /**视频录像返回**/
                case 3:
                    // The bitmap decoded from the video path becomes the preview body; if decoding
                    // yields null the loading dialog is hidden and nothing is sent.
                    if (data == null) {
                        return;
                    }
                    showLoading(getResources().getString(R.string.sending));
                    String imageEntirePath = data.getStringExtra("video_file_path");
                    // Duration and size must be read here, before buildImageMessage copies and
                    // resets them.
                    videoDuration = data.getLongExtra("video_duration", 0);
                    videoSize = data.getLongExtra("video_size", 0);

                    Bitmap bitmap = BitmapUtils.decodeBitmap(imageEntirePath);
                    if (bitmap != null) {
                        IMMessage msgbase = buildImageMessage(bitmap, 3, imageEntirePath);

                        String dateStr = msgbase.getTime().replace(':', '-');
                        pendingMessages.put(dateStr, msgbase);

                        tempHeadImg = null;
                        // The video uploads with request code 3 under the key taken from the
                        // message time.
                        UploadUtil.uploadImageWithTime(imageEntirePath, null, dateStr, getLoginConfig().getUserName(), requestCode, sendImageHandler);
                    } else {
                        hideLoading();
                    }
                    break;

                /**选择成员返回**/
                case 100:
                    if (data == null) {
                        return;
                    }
                    // New picks are merged without duplicates: with [a, b] already invited and [b,
                    // c] returned, removeAll drops b and only c is appended, giving [a, b, c].
                    final ArrayList<String> users = data.getStringArrayListExtra("members");

                    if (users != null && users.size() > 0) {
                        Logger.log(Log.DEBUG, new Object[]{"kmt--------users"+users.size()});
                        users.removeAll(invitedUsers);
                        invitedUsers.addAll(users);
                        memberAdapter.notifyDataSetChanged();
                        String inviteNote = String.format(getResources().getString(R.string.send_brocast_message_note), invitedUsers.size());
                        topShowView.setText(inviteNote);
                    }
                    break;
                /**选择名片返回**/
                case 9:
                    if (data == null) {
                        return;
                    }
                    // Only the first chosen member becomes the card; its nickname, phone and
                    // avatar come from the cached vCard, or just the display name when none is
                    // cached.
                    final String userid = data.getStringArrayListExtra("members").get(0);
                    ContactMessage msgCard = new ContactMessage();
                    msgCard.setUserId(userid);
                    VCardInfo vcardinfo = VCardManager.getInstance(context).getVCard(userid);
                    if (vcardinfo != null) {
                        msgCard.setName(vcardinfo.getNickname());
                        msgCard.setPhone(vcardinfo.getPhone());
                        msgCard.setAvatar(vcardinfo.getAvatar());
                    } else {
                        msgCard.setName(ContactManager.getInstance(context).getDisplayName(userid));
                    }
                    // The card is serialized and parsed back into a ChatMessage so it gets the
                    // same sender or count handling as collected items.
                    ChatMessage cmessage = MessageParser.parse(msgCard.serialize());
                    if (cmessage.getSender() == null) {
                        cmessage.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));
                    } else {
                        cmessage.setCount(cmessage.getCount() + 1);
                    }
                    showLoading(getResources().getString(R.string.sending));
                    sendMsgForGroup(cmessage.serialize());
                    break;
            }
        } catch (FileNotFoundException e) {
            // A FileNotFoundException raised while reading the image files ends up here: a toast,
            // and the loading dialog is hidden.
            Logger.log(Log.DEBUG, new Object[]{"Orrin :::: FileNotFoundException :" + e.getMessage()});
            showToast(getResources().getString(R.string.file_not_exist));
            hideLoading();
        }

    }

    /**
     * 构建图片或视频消息
     *
     * @param bitmap 图片
     * @param type   0、1图片 3视频
     * @param path   文件路径
     */
    private IMMessage buildImageMessage(Bitmap bitmap, int type, String path) {
        // The time stamp stored in the message; callers derive their pendingMessages key from it.
        String now = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");

        // Serialize the message
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The bitmap is compressed to JPEG at quality 50 and Base64-encoded as the body, while the
        // file path points at the full file until the upload result replaces it with a uuid.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        String body = StringUtils.encodeBase64(stream.toByteArray());

        MediaMessage msg = new MediaMessage();
        msg.setSender(StringUtil.formatSenderId(getLoginConfig().getUserName()));
        msg.setBody(body);
        msg.setFilePath(path);
        // Type 3 makes a video with the stored duration and size, then resets both to 0; types 0
        // and 1 make an image; any other value leaves the type unset.
        if (type == 3) {
            msg.setType(ChatMessage.MessageType.video);
            msg.setDuration(videoDuration);
            msg.setSize(videoSize);
            videoDuration = 0;
            videoSize = 0;
        } else if (type == 1) {
            msg.setType(ChatMessage.MessageType.image);
        } else if(type==0){
            msg.setType(ChatMessage.MessageType.image);
        }

        String serializedMsg = msg.serialize();
        // Wrapped as an IMMessage of type 1 with status 0 and the time above.
        IMMessage message = new IMMessage();
        message.setType(1);
        message.setMessage(serializedMsg);
        message.setTime(now);
        message.setStatus(0);
        return message;
    }

    /**
     * 向所选成员发送广播消息
     */
    public void sendMsgForGroup(final String content) {
        // Checked on the calling thread: no recipients posts what 2, which shows the no-receiver
        // toast and finishes.
        if (invitedUsers == null || invitedUsers.size() == 0) {
            resultHandler.sendEmptyMessage(2);
            return;
        }else {
            // Members selected in the adapter are removed from invitedUsers for good; if that
            // empties the list, the send stops the same way.
            List<String> removeUsers = memberAdapter.getSelectedMembers();
            invitedUsers.removeAll(removeUsers);
            if(invitedUsers.size()==0){
                resultHandler.sendEmptyMessage(2);
                return;
            }
        }

        // Storing and sending run on a new thread; every outcome is reported back through
        // resultHandler.
        new Thread() {
            public void run() {
                super.run();

                GroupMessageSender brocastSender = new GroupMessageSender(context);

                String userName = LoginConfigManager.getInstance(context).getUserName();
                String pwd = LoginConfigManager.getInstance(context).getPassword();
                // The session key is built from the stored user name and password.
                String sessionKey = StringUtil.buildSessionKey(userName, pwd);

                if (chatType == null) chatType = AppConstants.ChatType.group;
                // The content is parsed to read its type, which maps to the numeric code in the
                // comment below: video gives 4, announcement 10, doc 11; an unmapped type gives 0
                // and posts what -1.
                ChatMessage chatMessage = MessageParser.parse(content);
                int msgTypeInt;
                //消息类型（1 普通, 2 图片，3 语音，4 视频，5 emoji，6 卡片 ,7 gif ,8 案例或广告推送 ,9 地图, 10 公告, 11 文件）
                switch (chatMessage.getType()) {
                    case normal:
                        msgTypeInt = 1;
                        break;
                    case image:
                        msgTypeInt = 2;
                        break;
                    case audio:
                        msgTypeInt = 3;
                        break;
                    case video:
                        msgTypeInt = 4;
                        break;
                    case emoji:
                        msgTypeInt = 5;
                        break;
                    case vcard:
                        msgTypeInt = 6;
                        break;
                    case gif:
                        msgTypeInt = 7;
                        break;
                    case advertisement:
                    case casestudy:
                        msgTypeInt = 8;
                        break;
                    case map:
                        msgTypeInt = 9;
                        break;
                    case doc:
                        msgTypeInt = 11;
                        break;
                    case announcement:
                        msgTypeInt = 10;
                        break;
                    default:
                        msgTypeInt = 0;
                        break;
                }

                if (msgTypeInt == 0) {
                    resultHandler.sendEmptyMessage(-1);
                    return;
                }
                // Only the sent JSON carries the receipt flag and the stored message id;
                // createGroupMessage receives the original content string.
                chatMessage.setNeedReceipt(true);
                String now = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                // When the store returns an id, it replaces the message's own id before
                // serialization.
                String serialMessageId = groupMessageManager.createGroupMessage(content, msgTypeInt, invitedUsers, now);
                if (serialMessageId != null) {
                    chatMessage.setMessageId(serialMessageId); // messageId以数据库的为准
                }

                String jsonMsg = chatMessage.serialize();

                RequestParams params = new RequestParams();
                // One call sends the message to every remaining recipient, with the chat type as a
                // string.
                boolean flag = brocastSender.send(params, sessionKey, chatType.toString(), jsonMsg, invitedUsers);

                if (flag) {
                    // On success, each recipient gets one receiver record with its extracted user
                    // id and display name, saved under the shared message id in its own call.
                    for (int i = 0; i < invitedUsers.size(); i++) {
                        List<MessageReceiver> receivers = new ArrayList<MessageReceiver>();
                        MessageReceiver re = new MessageReceiver();
                        re.setUserId(StringUtil.extractUserId(invitedUsers.get(i)));
                        re.setName(ContactManager.getInstance(context).getDisplayName(invitedUsers.get(i)));
                        receivers.add(re);
                        Logger.log(Log.DEBUG, new Object[]{"wend817===sendMsgForGroup===(int)id====" + serialMessageId});
                        MessageDao.getInstance(context).saveReceivers(serialMessageId, receivers);
                    }
                    groupMessageManager.clearPending();
                    resultHandler.sendEmptyMessage(1);

                } else {

                    /**发送失败**/
                    groupMessageManager.markFailed(serialMessageId);
                    resultHandler.sendEmptyMessage(0);
                }
            }
        }.start();

    }

    /**
     * 处理发送结果
     */
    Handler resultHandler = new Handler() {
        // Every outcome hides the loading dialog, shows a toast and finishes the activity, so the
        // screen closes after the first report: -1 unsupported, 1 success (which also clears the
        // input), 0 failure, and any other value, such as 2, no receiver.
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            hideLoading();
            if (msg.what == -1) {
                ToastUtil2.show(context.getResources().getString(R.string.not_supported_the_message));
            } else if (msg.what == 1) {
                ToastUtil2.show(context.getResources().getString(R.string.sending_success));
                inputComponent.inputEdit.setText("");
            } else if(msg.what ==0){
                ToastUtil2.show(context.getResources().getString(R.string.sending_fail));
            }else {
                ToastUtil2.show(context.getResources().getString(R.string.noReceiver));
            }
            finish();
        }
    };

    /**
     * loading对话框
     */
    private void showLoading(String _msg) {
        dialogHelper.show("", _msg, null, true);
    }

    /**
     * 取消loading
     */
    private void hideLoading() {
        // The null check covers calls that arrive after onDestroy has cleared dialogHelper.
        if (dialogHelper != null) {
            dialogHelper.dismiss();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes the screen without sending.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
        }
        return false;
    }

    /**
     * Receives the worker threads' results for camera and single-path album images: what 1 carries
     * the corrected file path.
     */
    public Handler uPLoaderImageHandle = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                String absolutePath = (String) msg.obj;

                File origin = new File(absolutePath);
                IMMessage msgbase = null;
                try {
                    // Built as image type 1; a decode failure hides the loading dialog and shows a
                    // toast instead of uploading.
                    msgbase = buildImageMessage(decodeFile(origin), 1, absolutePath);
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                    hideLoading();
                    ToastUtil2.show(context.getResources().getString(R.string.picture_deal_fail));
                    return;
                }
                // This key comes from the current time, not the message's time, and it is what the
                // upload reports back.
                String dateStr = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS").replace(':', '-');
                pendingMessages.put(dateStr, msgbase);

                // The upload goes out with request code 1 under the same key just stored in
                // pendingMessages.
                UploadUtil.uploadImageWithTime(absolutePath, null, dateStr, getLoginConfig().getUserName(), 1, sendImageHandler);

            } else {
                // Covers what 0, correction failed, and what -1, file missing.
                hideLoading();
                ToastUtil2.show(context.getResources().getString(R.string.picture_deal_fail));
            }
        }


    };

    public Handler sendImageHandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(Log.DEBUG, new Object[]{"vey           444444444444444444444444"});
            // what 1 is a finished upload carrying "uuid" and "time" in its data; what 0 is
            // progress with the percentage in arg1.
            if (msg.what == 1) {
                new Bundle();
                Bundle data = msg.getData();
                String uuid = data.getString("uuid");
                String msgTime = data.getString("time");

                // The "time" string selects the parked message; an unknown key returns without
                // further action.
                IMMessage msgbase = pendingMessages.get(msgTime);
                if (msgbase == null) {
                    return;
                }
                // The message is marked as sending before the error check; arg2 equal to 1 reports
                // a failed upload, which shows a toast and stops.
                msgbase.markSending();
                msgTime = msgbase.getTime().replace(':', '-');
                if (msg.arg2 == 1) {
                    //当上传出错时候
                    Logger.log(Log.DEBUG, new Object[]{"tulk --------------msg_send_failed "});
                    hideLoading();
                    showToast(getResources().getString(R.string.msg_send_failed));
                    return;
                }
                // The uploaded file's uuid goes into the media message and the local path is
                // cleared. The status is replaced by the send flag only when it is non-zero, and
                // the message is then broadcast through sendMsgForGroup.
                MediaMessage msgbase1 = (MediaMessage) MessageParser.parse(msgbase.getMessage());
                msgbase1.setUuid(uuid);
                msgbase1.setFilePath(null);
                if (msgbase1.getStatus()!=0){
                    msgbase1.setStatus(msgbase.getSendFlag());
                }

                msgbase.setMessage(msgbase1.serialize());
                sendMsgForGroup(msgbase.getMessage());
            } else if(msg.what ==0) {
                if (progressDialog != null) {
                    // Progress is shown as reported below 95 and fixed at 96 from 95 up, so 94
                    // shows "94%" while 99 shows "96%".
                    if (msg.arg1 < 95) {
                        progressDialog.setCenterProgressDialog(msg.arg1 + "%");
                    } else {
                        progressDialog.setCenterProgressDialog(96+"%");
                    }
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        // Unregisters the emoji receiver and dismisses the loading dialog, then clears
        // dialogHelper so later hideLoading calls do nothing.
        super.onDestroy();

        if (emojiReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(emojiReceiver);
        }
        if (dialogHelper != null) {
            dialogHelper.dismiss();
            dialogHelper = null;
        }

    }

    /**
     * When either emoji action arrives, initInputComponent runs again so the input component
     * re-applies its mode and listeners after the emoji set changes.
     */
    private class EmojiRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
                Logger.log(Log.DEBUG, new Object[]{"hale  EMOJI_REFRESH_ACTION    "});
                //表情包变化时，重新初始化输入组件
                initInputComponent();
            }
        }
    }

}
