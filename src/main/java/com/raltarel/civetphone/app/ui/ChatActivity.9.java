package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaRecorder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.SystemClock;
import android.support.constraint.ConstraintLayout;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.service.openfire.OpenServiceBinder;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.data.dao.ChatRoomManager;
import com.raltarel.civetphone.data.dao.ContactManager;
import com.raltarel.civetphone.data.dao.MessageDao;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.ChatGroup;
import com.raltarel.civetphone.model.bean.ChatRoom;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import com.raltarel.civetphone.model.bean.message.MessageReceiver;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.ImageLoader;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.view.widget.ChatPanel;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.message.MessageItem;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimerTask;

/**
 * Chat screen for one conversation: message list, voice recording countdown, location-sharing bar,
 * encrypt mode and chat background.
 */
@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {
    private static ChatActivity instance;
    public static boolean isShareMyLocation2 = false;
    private static int pageSize = 10;
    private static String tempAudioFileName = "tmp.mp3"; // 录音产生的文件名字
    /**
     * refreshMember2 compares this only with "1"; in a single chat any other value hides the
     * sharing bar. It is static, so every chat screen sees the same value.
     */
    protected static String shareStatus = "";
    /**
     * Number of people sharing location. 0 and 1 get their own branches in refreshMember2;
     * anything above 1 only shows the count. It is static and shared across instances.
     */
    private static int totalInShare = 0;

    private ImageView closeEncryptModeBtn;
    private LinearLayout bottomLayout;
    private ListView messageListView;
    protected String chatJid; // 联系人jid
    private ConstraintLayout recordDialogLayout;
    private TextView recordHintText;
    private ImageView recordIconView;
    private TextView audioCountDownView;
    private ChatPanel expressionPanel;
    private ViewGroup rootView;
    private List<IMMessage> messages;
    private InputComponent inputComponent;
    private RelativeLayout shareLocationBar;
    private ImageView shareLocationIcon;
    private TextView shareLocationText;
    private CountDownTimer recordCountdown;
    private ChatRoom backgroundConfig;
    Intent launchIntent;
    private List<String> selectedIds;
    protected String targetJid;
    protected String chatName;
    protected ArrayList<String> selectedPaths;
    protected HashMap<String, String> allShareMap;
    private int pendingCount;
    private List<GroupMember> groupMembers;
    private Boolean compressImage;
    private ChatAdapter chatAdapter;
    private boolean hasLockView;
    Handler uiHandler;
    private MediaRecorder mediaRecorder;
    private int alarmSeconds;
    private boolean autoScrollEnabled;
    private String backgroundPath;
    private boolean atBottom;
    private OpenServiceBinder connectionService;
    private View.OnClickListener shareClickListener2;
    final Handler uiHandler2;

    /**
     * Either emoji action rebuilds the emoji layout; all other actions are ignored.
     */
    private class EmojiRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String name = intent.getAction();
            if ("action_emoji_refresh".equals(name) || "action_emoji_download".equals(name)) {
                initEmojiUILayout();
            }
        }
    }

    /**
     * Runs on the timer thread, so it only posts an empty message and lets refreshHandler do the
     * work on its own thread. Nothing is posted while refreshHandler is null.
     */
    private class RefreshTimerTask extends TimerTask {

        @Override
        public void run() {
            Message msg = new Message();
            msg.setData(null);
            if (refreshHandler != null)
                refreshHandler.sendMessage(msg);
        }
    }

    /**
     * Holds the activity weakly so queued messages do not keep a finished activity alive. Messages
     * arriving after the activity is gone are dropped.
     */
    private static class MemberRefreshHandler extends Handler {
        WeakReference<ChatActivity> activityRef;

        public MemberRefreshHandler(ChatActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity activity = activityRef.get();
            if (activity == null)
                return;
            switch (msg.what) {
                // Only what == 1 triggers a refresh; other codes are ignored.
                case 1:
                    activity.refreshMember2();
                    break;
            }

        }
    }

    /**
     * Rebuilds the location-sharing bar from the static sharing state. Returning early from a
     * branch also skips attaching shareClickListener2.
     */
    public void refreshMember2() {

        Logger.log(Log.DEBUG,
                new Object[]{"ChatActivity.refreshMember2----totalInShare:" + totalInShare + ",  status=" + shareStatus + ",  isShareMyLocation2=" + isShareMyLocation2 + ",  chattingJID:" + chatJid});

        if (totalInShare == 0) {
            if (isShareMyLocation2) {
                this.shareLocationBar.setVisibility(View.VISIBLE);
                startBlinkAnimation(shareLocationIcon);
                this.shareLocationText.setText(getString(R.string.my_shareing_location));
                this.shareLocationBar.setOnClickListener(shareClickListener2);
            } else {
                this.shareLocationBar.setVisibility(View.GONE);
                stopBlinkAnimation(shareLocationIcon);
            }
        } else if (totalInShare == 1) {
            // Group chats are recognised by "@conference" in the jid.
            if (chatJid.contains("@conference")) {
                if (isShareMyLocation2) {
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    this.shareLocationText.setText(getString(R.string.my_shareing_location));

                } else if (shareStatus.equals("1")) {
                    String userJid = StringUtil.getBareJid(targetJid);
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid222 == >=" + userJid});
                    // If the sharer is blank or is the logged-in user, sharing state is reset and
                    // the bar hidden, so the user is never shown their own share as someone
                    // else's.
                    if (userJid != null && ("".equals(userJid) || userJid.equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(context).getJid())))) {
                        totalInShare = 0;
                        selectedPaths.clear();
                        this.shareLocationBar.setVisibility(View.GONE);
                        stopBlinkAnimation(shareLocationIcon);
                        return;
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--other userJid == >=" + userJid});
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                    // A display name equal to the jid's name part means no contact name was found,
                    // so the group nickname is tried instead.
                    if (userJidToName.equalsIgnoreCase(StringUtil.getNameFromJid(targetJid))) {
                        userJidToName = ChatRoomManager.getInstance(this.context).getMemberNickname(chatJid, StringUtil.getNameFromJid(targetJid));
                    }
                    // Last fallback for the name is the jid-to-name map, when it has an entry.
                    if (userJidToName.isEmpty()) {
                        if (userJid != null && allShareMap != null && allShareMap.get(userJid) != null) {
                            userJidToName = allShareMap.get(userJid);
                        }
                    }
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--other userJidToname == >=" + userJidToName});
                    this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                    //群聊  接收到群接收位置
                } else {
                    if (allShareMap != null && allShareMap.size() >= 0) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--allShare.size()==" + allShareMap.size()});
                    }
                    if (selectedPaths != null) {
                        Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--jidInShareList.size == >=" + selectedPaths.toString()});
                        try {
                            if (selectedPaths.size() > 0) {
                                // Only the first selected jid is named on the bar.
                                String userJid = selectedPaths.get(0);
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid-->" + userJid});
                                if (userJid != null && ("".equals(userJid) || userJid.equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(this.context).getJid())))) {
                                    totalInShare = 0;
                                    selectedPaths.clear();
                                    this.shareLocationBar.setVisibility(View.GONE);
                                    stopBlinkAnimation(shareLocationIcon);
                                    return;
                                }
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJid == >=" + userJid});
                                this.shareLocationBar.setVisibility(View.VISIBLE);
                                startBlinkAnimation(shareLocationIcon);
                                String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                                if (userJidToName.isEmpty()) {
                                    if (userJid != null && allShareMap != null && allShareMap.get(userJid) != null) {
                                        userJidToName = allShareMap.get(userJid);
                                    }
                                }
                                Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----muiltichat--userJidToname == >=" + userJidToName});
                                this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                            }
                        } catch (Exception e) {

                        }
                    }
                }
            } else {
                if (isShareMyLocation2) {
                    this.shareLocationBar.setVisibility(View.VISIBLE);
                    startBlinkAnimation(shareLocationIcon);
                    this.shareLocationText.setText(getString(R.string.my_shareing_location));
                } else {//单聊接收到共享
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----totalInShare:" + "jid=" + targetJid});
                    Logger.log(Log.DEBUG, new Object[]{"ChatActivity.refreshMember2----status:" + "=" + shareStatus});
                    if ("".equals(targetJid) || StringUtil.getBareJid(targetJid).equals(StringUtil.getBareJid(this.getLoginConfig().getJid()))) {
                        if (targetJid != null && ("".equals(targetJid) || "".equals(StringUtil.getBareJid(LoginConfigManager.getLoginConfig(context).getJid())))) {
                            this.totalInShare = 0;
                            this.shareLocationBar.setVisibility(View.GONE);
                            stopBlinkAnimation(shareLocationIcon);
                            return;
                        }
                    } else if (!shareStatus.equals("1")) {
                        this.totalInShare = 0;
                        this.shareLocationBar.setVisibility(View.GONE);
                        stopBlinkAnimation(shareLocationIcon);
                        return;
                    } else {
                        // For a blocked contact the count is reset and the method returns without
                        // changing the bar or attaching the listener.
                        if (ContactManager.getInstance(this.context).isBlocked(targetJid)) {
                            this.totalInShare = 0;
                            return;
                        } else {
                            String userJid = StringUtil.getBareJid(targetJid);
                            this.shareLocationBar.setVisibility(View.VISIBLE);
                            startBlinkAnimation(shareLocationIcon);
                            String userJidToName = ContactManager.getInstance(this.context).getDisplayName(userJid);
                            this.shareLocationText.setText(userJidToName + getString(R.string.shareing_location));
                        }
                    }
                }
            }
            // Reached by every 1-person path that did not return early.
            this.shareLocationBar.setOnClickListener(shareClickListener2);
        } else {
            // With more than one sharer only the count is shown, formatted into the share_person
            // string.
            this.shareLocationText.setText(getString(R.string.share_person, new Object[]{Integer.valueOf(totalInShare)}));
            this.shareLocationBar.setVisibility(View.VISIBLE);
            startBlinkAnimation(shareLocationIcon);
            this.shareLocationBar.setOnClickListener(shareClickListener2);
        }
    }

    private void startBlinkAnimation(View view) {
        if (view == null) {
            return;
        }
        // Fades from opaque to transparent in 1000 ms, then reverses, forever. One full blink
        // therefore takes 2 s. A null view is ignored.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(1000);
        alphaAnimation.setInterpolator(new LinearInterpolator());
        alphaAnimation.setRepeatCount(Animation.INFINITE);
        alphaAnimation.setRepeatMode(Animation.REVERSE);
        view.startAnimation(alphaAnimation);
    }

    private void stopBlinkAnimation(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
    }

    private String getMessageId(IMMessage message) {
        return message.getUuid();
    }

    /**
     * Applies a send result to the first message whose uuid equals the result's key. The loop
     * stops after that match, so at most one message changes.
     */
    private void handleSendResult(IMMessage msg) {
        for (IMMessage imMessage : this.messages) {
            if (msg.getMsgKey().equals(getMessageId(imMessage))) {
                // Status 1 is the successful branch; any other status takes the else path below.
                if (msg.getStatus() == 1) {

                    ChatMessage chatMessage = imMessage.getChatMessage();
                    // If the message was already read, it is only marked status 2, saved and its
                    // visible row redrawn. No read receipt is sent again.
                    if (chatMessage.isRead()) {
                        imMessage.setStatus(2);
                        MessageDao.getInstance(this.context);
                        MessageDao.updateIMMessage(imMessage);
                        int position = messages.indexOf(imMessage);
                        int ff = this.messageListView.getFirstVisiblePosition();
                        int ll = this.messageListView.getLastVisiblePosition();
                        // ListView children exist only for visible rows, so the child index is the
                        // position minus the first visible position.
                        if (position >= ff && position <= ll) {
                            View view = this.messageListView.getChildAt(position - ff);

                            if( view.getTag() instanceof MessageItem.BaseHolder){
                                ((MessageItem.BaseHolder) view.getTag()).updateContent(chatMessage );
                            }
                        }
                        break;
                    }
                    // The old entry is removed before the message is re-processed below.
                    deleteOneMessage(imMessage, false);
                    try {
                        imMessage.setBody(imMessage.getChatMessage().getBody());

                        String filePathName = null;
                        if ((chatMessage.getType() != ChatMessage.MessageType.image) && (chatMessage.getType() != ChatMessage.MessageType.video)) {
                            if (this.expressionPanel == null && getAppContext().isRunningForeground(this.context) && !hasLockView) {
                                this.expressionPanel = LoginConfigManager.createChatPanel(this.context);
                                LoginConfigManager.addChatPanel(getApplicationContext(), this.expressionPanel, this.rootView);
                            }
                            if (this.expressionPanel != null && !getAppContext().isRunningForeground(this.context) && !hasLockView) {
                                hideLockView();
                            }
                        } else {
                            // Media receipts carry the local file path
                            // BASE_PATH/imageDir/<lower-case login jid>/<fileName>. The key is
                            // also recorded in selectedIds.
                            String fileName = ((MediaMessage) chatMessage).getFileName();
                            String loginJid = getLoginConfig().getJid().toLowerCase();
                            filePathName = AppConstants.BASE_PATH + File.separator + BitmapUtils.imageDir + File.separator + loginJid + File.separator + fileName;
                            selectedIds.add(msg.getMsgKey());
                        }
                        // A receipt is sent and counted in pendingCount only while the service is
                        // bound. Otherwise the message is processed without a receipt.
                        if (connectionService != null) {
                            pendingCount++;
                            connectionService.sendReadReceipt(msg.getMsgKey(), imMessage.getCountdown(), filePathName);
                        }
                        int position = messages.indexOf(imMessage);
                        int ff = this.messageListView.getFirstVisiblePosition();
                        int ll = this.messageListView.getLastVisiblePosition();
                        if (position >= ff && position <= ll) {
                            View view = this.messageListView.getChildAt(position - ff);

                            if( view.getTag() instanceof MessageItem.BaseHolder){
                                ((MessageItem.BaseHolder) view.getTag()).updateContent(chatMessage );
                                if( view.getTag() instanceof MessageItem.MediaHolder){
                                    ((MessageItem.MediaHolder)view.getTag()).refresh();
                                }

                            }
                        }
                        switch (imMessage.getChatMessage().getType()) {
                            case audio:
                                // Transcript mode and auto-scroll are turned off before playback
                                // so the list does not jump to the bottom while audio plays.
                                atBottom = false;
                                this.messageListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
                                autoScrollEnabled = false;
                                playAudio(imMessage, true);
                                break;
                            case video:
                                // Listeners match the result to a video by the "msgkey" extra.
                                Intent intent = new Intent("video_reply_succ");
                                intent.putExtra("msgkey", msg.getMsgKey());
                                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                                break;
                            default:
                                break;
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                } else {
                    switch (imMessage.getChatMessage().getType()) {
                        case image:
                            ToastUtil2.show(getResources().getString(R.string.scan_encryption_image));
                            break;
                        case video:
                            Intent intent = new Intent("video_reply_fail");
                            intent.putExtra("msgkey", msg.getMsgKey());
                            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
                            break;
                        default:
                            break;
                    }
                    // A failed result clears the loading state so the row stops showing progress.
                    imMessage.setLoading(false);
                }
                break;
            }
        }
    }

    protected List<IMMessage> getMessages() {
        return this.messages;
    }

    /**
     * Without a bound service the message is stored with status -1, so it is persisted as unsent
     * instead of being lost. A RemoteException is only printed.
     */
    protected void sendMsg(IMMessage msg) {
        try {
            if (connectionService != null) {
                Logger.log(Log.DEBUG,
                        new Object[]{"yyyyy  encrypt--enter clickevent- connection --- >sendMsg() "});
                connectionService.sendMessage(msg);
            } else {
                Logger.log(Log.DEBUG,
                        new Object[]{"yyyyy  encrypt--enter clickevent- connection --- >updateIMMessage() "});
                msg.setStatus(-1);
                MessageDao.getInstance(instance);
                MessageDao.updateIMMessage(msg);
            }
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    public void scrollMyListViewToBottom() {
        // Posted so the selection runs after pending layout, when the adapter count matches the
        // rows.
        messageListView.post(new Runnable() {
            @Override
            public void run() {
                messageListView.setSelection(ChatActivity.this.chatAdapter.getCount() - 1);
            }
        });
    }

    public void stopScroll() {
        // A synthetic ACTION_CANCEL ends the list's current touch gesture.
        messageListView.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), MotionEvent.ACTION_CANCEL, 0, 0, 0));
    }

    /**
     * 刷新状态,消息体发出去成功,失败....
     *
     * @param message
     */
    private void updateMessage(IMMessage message) {
        // Matching uses IMMessage equality. A known message is updated in place; an unknown one is
        // added only if it has a chat message. The adapter gets the list in both cases.
        int index = messages.indexOf(message);
        if (index != -1) {
            IMMessage existMessage = messages.get(index);
            existMessage.setStatus(message.getStatus());
            existMessage.setCountdown(message.getRemaining());
            existMessage.setExtra(message.getExtra());
            existMessage.setUuid(message.getUuid());
        } else {
            if (message.getChatMessage() != null) {
                messages.add(message);
            }
        }
        getAdapter().setMessages(messages);
    }

    public void sendImageMessage(IMMessage msg) {
        onMessageSelected(msg);
    }

    /**
     * Looks up by a probe message carrying only the uuid. A negative countdown and a missing
     * message both give "0".
     */
    public String getDownCount(String uudi) {
        IMMessage imm = new IMMessage();
        imm.setUuid(uudi);
        int index = messages.indexOf(imm);
        if (index != -1) {
            IMMessage chatMessage = messages.get(index);
            if (chatMessage.getCountdown() < 0) {
                return 0 + "";
            } else {
                return chatMessage.getCountdown() + "";
            }
        } else {
            return "0";
        }
    }

    /**
     * Only -1 counts as "not started"; any other value, including other negatives, returns true.
     */
    public boolean getDownCountIsStart(String uudi) {
        IMMessage imm = new IMMessage();
        imm.setUuid(uudi);
        int index = messages.indexOf(imm);
        if (index != -1) {
            IMMessage chatMessage = messages.get(index);
            if (chatMessage.getCountdown() != -1) {
                return true;
            } else {
                return false;
            }
        } else {
            return false;
        }
    }

    public void replySecurityReadTime(String xmlId, String nickName, String uudi, int readTime) {

        // Builds the receipt XML from the xml id and the name part of nickName. The packet ID
        // reuses the given uuid.
        MessageReceiver messageReceiver = new MessageReceiver();
        messageReceiver.setXmlId(xmlId);
        messageReceiver.setNickName(StringUtil.getNameFromJid(nickName));
        String mID = messageReceiver.toXml();

        Logger.log(Log.DEBUG, new Object[]{"yyyyy  encrypt--enter clickevent- replysecruityreadtime  messageContent --- >" + mID});
        // Timestamp with a millisecond suffix after a space.
        final String timeSend = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        IMMessage msg = new IMMessage();
        msg.setPacketID(uudi);
        msg.setToJid(chatJid);
        Logger.log(Log.DEBUG, new Object[]{"yyyyy  encrypt--enter clickevent- replysecruityreadtime  chattingJID --- >" + chatJid});
        msg.setContent(mID);
        msg.setTime(timeSend);
        sendMsg(msg);
    }

    public void removeAllDisplayMessage() {
        // Removing the list from itself empties it in place, so other holders of the same list
        // reference also see it empty.
        messages.removeAll(messages);
        updateMessages(messages);
    }

    public ChatAdapter getAdapter() {
        return chatAdapter;
    }

    private void showRecordingCountdown(String text) {
        // Default length is 30 s. Outside encrypt mode alarmSeconds is forced to 30; in encrypt
        // mode it keeps the value set in updateInputMode (10).
        int seconds = 30;

        if (!compressImage) alarmSeconds = 30;
        // A visible, non-zero countdown means a recording is under way, so timing resumes from the
        // number on screen.
        if (audioCountDownView.getVisibility() == View.VISIBLE && Integer.valueOf(audioCountDownView.getText()
                .toString()) != 0) {
            seconds = Integer.valueOf(audioCountDownView.getText()
                    .toString());
        } else {
            this.audioCountDownView.setVisibility(View.VISIBLE);
            if (compressImage && alarmSeconds > 0) {
                seconds = alarmSeconds;
            }
        }

        // The timer is created only once; later calls just update the hint text.
        if (this.recordCountdown == null) {
            audioCountDownView.setText("" + seconds);
            // Ticks every 200 ms so the level icon follows the voice closely.
            this.recordCountdown = new CountDownTimer(Integer.valueOf(seconds) * 1000, 200) {
                @Override
                public void onTick(long m) {
                    // The long is divided by 1000 before ceil, so the value is floored: 4999 ms
                    // shows 4.
                    int seconds1 = (int) Math.ceil(m / 1000);
                    // The last 5 seconds are shown in orange.
                    if (seconds1 < 6) {
                        audioCountDownView.setTextColor(context.getResources()
                                .getColor(R.color.orange));
                    } else {
                        audioCountDownView.setTextColor(context.getResources()
                                .getColor(R.color.white));
                    }
                    audioCountDownView.setText("" + seconds1);

                    int base = 0;
                    if (mediaRecorder == null) {
                        base = 0;
                    } else {
                        // The amplitude is scaled down by 600: the maximum 32767 gives 54.
                        base = mediaRecorder.getMaxAmplitude() / 600;
                    }
                    // 按录音音量分贝选择图标
                    int db = 0;
                    // Scaled levels above 1 become 20*log10(base): 3 gives 9, 4 gives 12, 54 gives
                    // 34. Levels 0 and 1 pass through unchanged.
                    if (base > 1) {
                        db = (int) (20 * Math.log10(base));
                    } else {
                        db = base;
                    }
                    // Steps of 4 dB pick the icon: 0 to 3 → 01, 4 to 7 → 02, 8 to 11 → 03,
                    // anything higher → 04.
                    int step = db / 4;
                    int resId = R.drawable.recorder_sound04;

                    switch (step) {
                        case 0:
                            resId = R.drawable.recorder_sound01;
                            break;
                        case 1:
                            resId = R.drawable.recorder_sound02;
                            break;
                        case 2:
                            resId = R.drawable.recorder_sound03;
                            break;
                        default:
                            break;
                    }
                    recordIconView.setImageResource(resId);
                }

                @Override
                public void onFinish() {
                    audioCountDownView.setText("0");
                }
            };
            recordCountdown.start();
        }

        // setBackground exists only from API 16; older releases need setBackgroundDrawable.
        if (Build.VERSION.SDK_INT > 15) {
            this.recordHintText.setBackground(null);
        } else {
            this.recordHintText.setBackgroundDrawable(null);
        }
        this.recordHintText.setText(text);
    }

    private void showRecordCancel(String text) {
        ImageLoader.displayResource(R.drawable.record_cancel, recordIconView, this.context);
        recordHintText.setText(text);
    }

    private void showRecordShort(String text) {
        recordDialogLayout.setVisibility(View.VISIBLE);
        ImageLoader.displayResource(R.drawable.record_short, recordIconView, this.context);
        recordHintText.setText(text);
    }

    private void updateInputMode() {
        // compressImage switches encrypt mode: close button shown and a 10-second limit. Leaving
        // it restores the chat background.
        if (compressImage) {
            closeEncryptModeBtn.setVisibility(View.VISIBLE);
            bottomLayout.setVisibility(View.GONE);
            inputComponent.setEncryptMode(true, "10");
            alarmSeconds = 10;
            chatAdapter.setEncryptMode(true);
        } else {
            closeEncryptModeBtn.setVisibility(View.GONE);
            chatAdapter.setEncryptMode(false);
            bottomLayout.setVisibility(View.GONE);
            inputComponent.setEncryptMode(false, null);
            loadBackgroundPath();
            applyBackgroundBitmap();
        }
    }

    /**
     * Background priority: this chat's own background, then the configured chat background, then
     * the default. The chat's own value must not be the text "null" and must be longer than 1
     * character.
     */
    private boolean loadBackgroundPath() {
        ChatGroup chatRoom = ChatRoomManager.getInstance(this.context).getChatGroup(this.chatJid);
        String path2 = "";
        String path = backgroundConfig.getChatBackground();
        String defaultPath = backgroundConfig.getDefaultBackground();
        if (defaultPath != null && defaultPath.length() > 0) path2 = defaultPath;

        // 会话自己的背景优先
        if (chatRoom != null && chatRoom.getBackground() != null && !chatRoom.getBackground().equals("null") && chatRoom.getBackground().length() > 1) {
            path = chatRoom.getBackground();
        } else if (path == null || path.length() <= 0) {
            path = path2;
        }

        // Returns true only when the path changed and the file exists. An unchanged path returns
        // false and leaves the window alone. An empty path falls back to the default colour.
        if (!path.equals(backgroundPath) && StringUtil.isNotEmpty(path)) {
            File f = new File(path);
            if (f.exists()) {
                backgroundPath = path;
                return true;
            }
        }else if(StringUtil.isEmpty(path)){
            setDefaultBackground();
        }

        return false;
    }

    private void setDefaultBackground(){
        this.getWindow().setBackgroundDrawable(new ColorDrawable(this.context.getResources().getColor(R.color.selrano_chatting_background_color)));
    }
    private void applyBackgroundBitmap() {
        File f = new File(backgroundPath);
        // A missing or empty file has length 0, so the current background is kept.
        if (f.length() > 0) {
            try {
                // The image is rotated by the angle its file reports before use.
                Bitmap bitmap = BitmapUtils.rotate(BitmapUtils.readDegree(backgroundPath), decodeThumbnail(backgroundPath));

                currentBgBitmap = bitmap;

                BitmapDrawable bmpDraw = new BitmapDrawable(bitmap);
                Bitmap newBmp = new BitmapDrawable(bitmap).getBitmap();
                this.getWindow().setBackgroundDrawable(new BitmapDrawable(bitmap));
            } catch (Exception e) {
                // An undecodable background is deleted and cleared from this chat's "chat_bg"
                // field, so it is not tried again.
                new File(backgroundPath).delete();
                ToastUtil2.show(getString(R.string.bad_background));
                ChatRoomManager.getInstance(this.context).updateField("chat_bg", (String) null, this.chatJid);
            }
        }
    }

}
