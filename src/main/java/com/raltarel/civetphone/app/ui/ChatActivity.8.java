package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.biz.dao.MessageDao;
import com.raltarel.civetphone.biz.dao.SessionDao;
import com.raltarel.civetphone.biz.dao.VCardManager;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.ChatRoom;
import com.raltarel.civetphone.model.bean.message.AdvertisementMessageBody;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.ContactMessage;
import com.raltarel.civetphone.model.bean.message.DocMessageBody;
import com.raltarel.civetphone.model.bean.message.EmojiMessage;
import com.raltarel.civetphone.model.bean.message.MergeForwardBody;
import com.raltarel.civetphone.model.bean.message.MessageText;
import com.raltarel.civetphone.model.bean.message.TextMessage;
import com.raltarel.civetphone.model.bean.message.MediaMessage;
import com.raltarel.civetphone.model.bean.message.LocationMessage;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.parser.MessageParser;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.view.widget.input.InputComponent;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {
    private static ChatActivity instance;
    public static ArrayList<IMMessage> messageList;
    protected String chatJid;
    protected String chatName;
    protected ArrayList<String> selectedPaths;
    protected static String shareStatus = "";
    private List<IMMessage> messages;
    Intent launchIntent;
    Handler uiHandler;
    private MediaPlayer mediaPlayer;
    private MediaRecorder mediaRecorder;
    private AudioManager audioManager;
    private ChatRoom backgroundConfig;
    private FileInputStream audioInputStream;
    private ChatAdapter chatAdapter;
    private InputComponent inputComponent;
    private IMMessage playingMessage;
    private List<IMMessage> forwardMessages;
    private DialogHelper dialogHelper;
    private DialogHelper confirmDialogUtil;
    private ChatContentObserver contentObserver;
    private EmojiRefreshReceiver emojiReceiver;
    private static boolean receiversRegistered = false;
    private Boolean compressImage;
    private long videoDuration;
    private long videoSize;
    private AppContext appContext;
    private final int requestCode;
    private ArrayList<String> forwardMsgIds;
    private ArrayList<String> excludedPaths;
    private String draftContent;
    private boolean isVisible;
    private Handler refreshHandler, refreshHandler2, dismissHandler, memberHandler2;
    private BroadcastReceiver connectivityReceiver;
    private BroadcastReceiver connectReceiver;
    private BroadcastReceiver jsMsgReceiver;
    private BroadcastReceiver messageReceiver;
    private MediaPlayer.OnCompletionListener completionListener;
    private boolean atBottom;

    private boolean hasImageSize;
    private int imageHeight, imageWidth;
    private String fileSize;
    List<String> atList;
    private boolean isPublicAcc;


    private class EmojiRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Only these two actions rebuild the emoji panel; other actions are ignored.
            if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
                initEmojiUILayout();
            }
        }
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the timer thread, so it posts an empty message and lets refreshHandler do
            // the work on its own thread.
            Message message = new Message();
            message.setData(null);
            // onDestroy sets refreshHandler to null, so a tick after destruction is dropped.
            if (ChatActivity.this.refreshHandler != null) {
                ChatActivity.this.refreshHandler.sendMessage(message);
            }
        }
    }

    private int alarmSeconds;

    /**
     * Hands the adapter this exact list, not a copy, so later adds to messages show up after the
     * next call here.
     */
    protected void updateMessages(List<IMMessage> currentMessages) {
        Logger.log(3, new Object[]{"SearchMessageActivity===================currentsize" + currentMessages.size()});
        this.chatAdapter.setMessages(currentMessages);
    }

    /**
     * Builds one merged-forward message from the selected messages and stores its serialized
     * content as the only entry of forwardMsgIds. The parameter hides the field of the same name,
     * so the receiver is the argument's value.
     */
    public ArrayList<String> getForwardMsgList(String chatJid) {
        // Selection is copied from the adapter only when nothing was queued already, so an earlier
        // list takes precedence.
        if (forwardMessages.size() == 0) {
            forwardMessages.addAll(chatAdapter.getSelectedMessages());
        }
        // Times use the zero-padded format "yyyy-MM-dd HH:mm:ss SSS", so string order matches time
        // order. For example, an hour of "09" sorts before "10". Every message must have a
        // non-null time.
        Collections.sort(forwardMessages, (o1, o2) -> compareByTime(o1, o2));
        MergeForwardBody mergeForwardBody = new MergeForwardBody();
        StringBuilder sb = new StringBuilder();
        JSONObject mergeForwardBodyObject = new JSONObject();
        JSONArray mergeForwardBodyArray = new JSONArray();
        JSONObject userObject = new JSONObject();
        JSONObject userItem;
        ArrayList<String> selranoNos = new ArrayList<String>();
        for (IMMessage imMessage : forwardMessages) {
            // Each sender gets exactly one entry under "Members", keyed by the sender, however
            // many of their messages are forwarded.
            if (!selranoNos.contains(imMessage.getSender())) {
                selranoNos.add(imMessage.getSender());
                userItem = new JSONObject();
                try {
                    userItem.put("NickName", imMessage.getSenderName());
                    userItem.put("HeadUrl", LoginConfigManager.getFileUrl(VCardManager.getInstance(context).getVCard(StringUtil.getSelranoNo(imMessage.getSender())).getHeadUrl(), false));
                    userObject.put(imMessage.getSender(), userItem);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
            // A JSONException while building one item skips only that message. The rest of the
            // merge is still built.
            JSONObject mergeForwardBodyItem = new JSONObject();
            try {
                mergeForwardBodyItem.put("SelranoNo", imMessage.getSender());
                mergeForwardBodyItem.put("MsgTIme", imMessage.getTime());
                switch (imMessage.getBody().getType()) {
                    case normal:
                        mergeForwardBodyItem.put("MsgContent", ((TextMessage) imMessage.getBody()).getText());
                        mergeForwardBodyItem.put("MsgType", "Text");
                        break;
                    case replymsg:
                        mergeForwardBodyItem.put("MsgType", "Text");
                        mergeForwardBodyItem.put("MsgContent", ((MessageText) imMessage.getBody()).getText());
                        break;
                    case audio:
                        mergeForwardBodyItem.put("MsgContent", "");
                        mergeForwardBodyItem.put("MsgType", "Audio");
                        break;
                    case image:
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(((MediaMessage) imMessage.getBody()).getUrl(), false));
                        mergeForwardBodyItem.put("MsgType", "Image");
                        break;
                    case advertisement:
                        AdvertisementMessageBody advertisementMessage = (AdvertisementMessageBody) imMessage.getBody();
                        JSONObject advertisementItem = new JSONObject();
                        advertisementItem.put("Url", advertisementMessage.getUrl());
                        advertisementItem.put("Title", advertisementMessage.getTitle());
                        advertisementItem.put("Img", advertisementMessage.getImage());
                        advertisementItem.put("Content", advertisementMessage.getContent());
                        mergeForwardBodyItem.put("MsgType", "Advertisement");
                        mergeForwardBodyItem.put("MsgContent", advertisementItem);
                        break;
                    case mergeforward:
                        mergeForwardBodyItem.put("MsgType", "MergeForward");
                        mergeForwardBodyItem.put("MsgContent", new JSONObject(((MergeForwardBody) imMessage.getBody()).getContent()));
                        break;
                    case vcard:
                        ContactMessage contactMessage = (ContactMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Vcard");
                        JSONObject contactContentItem = new JSONObject();
                        contactContentItem.put("SelranoNo", StringUtil.getSelranoNo(contactMessage.getJid()));
                        contactContentItem.put("NickName", contactMessage.getNickName());
                        contactContentItem.put("HeadUrl", LoginConfigManager.getFileUrl(contactMessage.getHeadUrl(), false));
                        mergeForwardBodyItem.put("MsgContent", contactContentItem);
                        break;
                    case map:
                        LocationMessage locationMessage = (LocationMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Map");
                        JSONObject locationContentItem = new JSONObject();
                        locationContentItem.put("Title", locationMessage.getAddress());
                        locationContentItem.put("Address", locationMessage.getAddress());
                        locationContentItem.put("Latitude", locationMessage.getLatitude());
                        locationContentItem.put("Longitude", locationMessage.getLongitude());
                        mergeForwardBodyItem.put("MsgContent", locationContentItem);
                        break;
                    case gif:
                        EmojiMessage emojiMessage = (EmojiMessage) imMessage.getBody();
                        mergeForwardBodyItem.put("MsgType", "Gif");
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(emojiMessage.getPath(), false));
                        break;
                    case emoji:
                        EmojiMessage emoji = (EmojiMessage) imMessage.getBody();
                        JSONObject emojiItem = new JSONObject();
                        emojiItem.put("Url", LoginConfigManager.getFileUrl(emoji.getPath(), false));
                        emojiItem.put("UUID", emoji.getUuid());
                        emojiItem.put("PKGName", emoji.getPackageName());
                        mergeForwardBodyItem.put("MsgType", "Emoji");
                        mergeForwardBodyItem.put("MsgContent", emojiItem);
                        break;
                    case doc:
                        mergeForwardBodyItem.put("MsgType", "Doc");
                        JSONObject docItemObject = new JSONObject();
                        DocMessageBody doc = (DocMessageBody) imMessage.getBody();
                        docItemObject.put("Url", doc.getUrl());
                        docItemObject.put("Title", doc.getTitle());
                        docItemObject.put("FileSize", doc.getFileSize());
                        mergeForwardBodyItem.put("MsgContent", docItemObject);
                        break;
                    case video:
                        mergeForwardBodyItem.put("MsgType", "Video");
                        mergeForwardBodyItem.put("MsgContent", LoginConfigManager.getFileUrl(((MediaMessage) imMessage.getBody()).getUrl(), false));
                        break;
                    default:
                        mergeForwardBodyItem.put("MsgType", "UnKnowMsg");
                        mergeForwardBodyItem.put("MsgContent", "");
                        break;
                }
                mergeForwardBodyArray.put(mergeForwardBodyItem);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        try {
            mergeForwardBodyObject.put("Members", userObject);
            mergeForwardBodyObject.put("AllMsg", mergeForwardBodyArray);
            mergeForwardBodyObject.put("MsgTIme", DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // org.json writes "/" as "\/"; undoing it keeps URLs in the content plain.
        mergeForwardBody.setContent(sb.append(mergeForwardBodyObject).toString().replace("\\/", "/"));
        IMMessage mergeForwardMessage = new IMMessage();
        mergeForwardMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        mergeForwardMessage.setSenderName(getLoginConfig().getNickName());
        mergeForwardMessage.setContent(mergeForwardBody.serialize());
        mergeForwardMessage.setTime(DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS"));
        mergeForwardMessage.setDirection(1);
        mergeForwardMessage.setStatus(0);
        mergeForwardMessage.setReceiver(chatJid);
        String content = mergeForwardMessage.getContent();
        // The shared field is cleared and returned, so callers hold the same list that
        // sendPendingMessages later sends and empties.
        forwardMsgIds.clear();
        forwardMsgIds.add(content);
        return forwardMsgIds;
    }

    /**
     * Lexicographic comparison; see the format note in getForwardMsgList.
     */
    private static int compareByTime(IMMessage o1, IMMessage o2) {
        return o1.getTime().compareTo(o2.getTime());
    }

    private void showExitDialog(String message) {
        this.dialogHelper.showProgressDialog("", message, new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Back closes both dialogs and consumes the key. Any other key is left to the
                // dialog.
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissDialogs();
                    return true;
                }

                return false;
            }
        }, true);
    }

    private void dismissDialogs() {
        if (this.dialogHelper != null) {
            this.dialogHelper.dismiss();
        }

        if (this.confirmDialogUtil != null) {
            this.confirmDialogUtil.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        messageList = null;
        this.isVisible = false;
        this.draftContent = "";
        if (excludedPaths != null) {
            excludedPaths.clear();
        }
        super.onDestroy();
        stopPlay();
        unbindOpenService();
        //恢复背景透明度
        inputComponent.getBackground().setAlpha(255);
        audioManager.setMode(AudioManager.MODE_NORMAL);
        if (this.emojiReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(emojiReceiver);
        }
        // The flag is static and shared by all instances. Resetting it after unregistering stops a
        // second unregister of the same receivers.
        if (receiversRegistered) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(this.messageReceiver);
            unregisterReceiver(this.connectivityReceiver);
            receiversRegistered = false;
        }
        if (this.connectReceiver != null) {
            unregisterReceiver(this.connectReceiver);
        }
        if (this.jsMsgReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(jsMsgReceiver);
        }
        this.messages.clear();
        this.refreshHandler.removeCallbacks(null);
        this.refreshHandler = null;
        this.refreshHandler2.removeCallbacks(null);
        this.refreshHandler2 = null;
        this.memberHandler2.removeCallbacks(null);
        this.memberHandler2 = null;
        this.dismissHandler.removeCallbacks(null);
        this.dismissHandler = null;
        instance = null;
        chatAdapter.release();
        contentObserver.unregister();
    }

    private void saveDraft() {
        // A null input is saved as an empty draft. Surrounding whitespace is never stored.
        String draftContent = inputComponent.getInputContent() != null ? inputComponent.getInputContent().trim() : "";
        IMMessage m = new IMMessage();
        m.setContent(draftContent);
        m.setChatJid(chatJid);
        MessageDao.getInstance(context).saveDraft(m);
    }

    private IMMessage createGifMessage(String content) {
        String timeTemp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        EmojiMessage emoji = new EmojiMessage();
        emoji.setType(ChatMessage.MessageType.gif);
        emoji.setPath(content);
        emoji.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
        emoji.setEmojiType(1);
        content = emoji.serialize();
        IMMessage newMessage = new IMMessage();
        newMessage.setDirection(1);
        newMessage.setReceiver(this.chatJid);
        newMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        newMessage.setSenderName(this.getLoginConfig().getNickName());
        newMessage.setContent(content);
        newMessage.setTime(timeTemp);
        onMessageLongPressed(newMessage);
        newMessage.setStatus(0);
        // The database row id is narrowed to int for the message id.
        long msgId = MessageDao.getInstance(this.context).insertMessage(newMessage);
        newMessage.setId((int) msgId);

        // Shown locally right after insertion, before any send result, with status 0.
        this.messages.add(newMessage);
        this.updateMessages(this.messages);
        this.scrollMyListViewToBottom();
        Logger.log(3, new Object[]{"ChatActivity.sendBitmapImage.newMessage     =====" + newMessage.getContent()});
        return newMessage;
    }

    private IMMessage createImageMessage(Bitmap bitmap, int i, String smallImageSize) {
        String timeTemp = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        // The thumbnail travels inside the message as Base64 JPEG at quality 50.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 50, stream);
        byte[] content = stream.toByteArray();
        String value = StringUtils.encodeBase64(content);
        MediaMessage media = new MediaMessage();
        media.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
        media.setThumbnail(value);
        media.setSmallImageSize(smallImageSize);
        // Size fields are written only when an image size was recorded; otherwise the message
        // carries none.
        if (this.hasImageSize) {
            media.setWidth(this.imageWidth);
            media.setHeight(this.imageHeight);
            media.setHasSize(this.hasImageSize);
            media.setFileSize(this.fileSize);
        }
        Logger.log(3, new Object[]{"ddddddddddddddddddgetImageLong()" + this.imageWidth});
        Logger.log(3, new Object[]{"ddddddddddddddddddgetImageHeight()" + this.imageHeight});
        // compressImage is unboxed here and must not be null. Public accounts never get burn
        // settings. A positive alarmSeconds gives a timed burn; zero or less falls back to
        // burn-after-read.
        if (this.compressImage && !isPublicAcc) {
            if (this.alarmSeconds > 0) {
                media.setBurnTime(this.alarmSeconds);
            } else {
                media.setBurnAfterRead(true);
            }
        }
        // 0 and 1 are images, 3 is video. For 2 or any other value no type is set here.
        switch (i) {
            case 0:
            case 1:
                media.setType(ChatMessage.MessageType.image);
                break;
            case 2:
                break;
            case 3://视频
                media.setType(ChatMessage.MessageType.video);
                media.setDuration(this.videoDuration);
                media.setVideoSize(videoSize);
                // Duration and size are consumed once, so a later video does not reuse them.
                this.videoDuration = 0;
                this.videoSize = 0;
                break;
        }
        String mediaContent = media.serialize();
        IMMessage newMessage = new IMMessage();
        newMessage.setDirection(1);
        newMessage.setReceiver(chatJid);
        newMessage.setSender(getLoginConfig().getJid().toLowerCase(Locale.ENGLISH));
        newMessage.setSenderName(this.getLoginConfig().getNickName());
        newMessage.setContent(mediaContent);
        newMessage.setTime(timeTemp);
        onMessageLongPressed(newMessage);
        newMessage.setStatus(0);
        long msgId = MessageDao.getInstance(this.context).insertMessage(newMessage);
        newMessage.setId((int) msgId);
        this.messages.add(newMessage);
        this.updateMessages(this.messages);
        this.scrollMyListViewToBottom();
        Logger.log(3, new Object[]{"ChatActivity.sendBitmapImage.newMessage     =====" + newMessage.getContent()});
        return newMessage;
    }

    /**
     * Sends every queued content string, then empties the queue.
     */
    private void sendPendingMessages() {
        for (String id : this.forwardMsgIds) {
            ChatMessage message = MessageParser.parseMessage(id);
            // Forwarded copies never keep the original burn settings.
            message.setBurnAfterRead(false);
            message.setBurnTime(0);
            // A message without a packet id gets a new one. One that already has an id is treated
            // as a resend and its retry count goes up by one.
            if (message.getPacketId() == null) {
                message.setPacketId(StringUtil.createPacketId(this.getLoginConfig().getJid()));
            } else {
                int i = message.getRetryCount() + 1;
                message.setRetryCount(i);
            }
            this.sendBaseMessage(message);
        }
        this.forwardMsgIds.clear();
    }

    /**
     * MediaRecorder requires this order: source, then output format, then encoder and its
     * settings, then output file, then prepare and start. Reordering throws IllegalStateException.
     */
    public void startRecode(String path) {
        this.mediaRecorder = new MediaRecorder();
        this.mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        this.mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AAC_ADTS);
        this.mediaRecorder.setAudioSamplingRate(8000);
        this.mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
        this.mediaRecorder.setAudioEncodingBitRate(16);
        this.mediaRecorder.setOutputFile(path);
        // Failures are only logged. mediaRecorder stays assigned, so stopRecode still releases it.
        try {
            this.mediaRecorder.prepare();
            this.mediaRecorder.start();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public void stopRecode() {
        // stop throws when nothing usable was recorded. Catching it lets release still run below.
        try {
            this.mediaRecorder.stop();
            this.mediaRecorder.reset();
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (this.mediaRecorder != null) {
            this.mediaRecorder.release();
        }
        this.mediaRecorder = null;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 255 is full opacity, the same value onDestroy restores.
        inputComponent.getBackground().setAlpha(255);
        if (this.launchIntent == null) {
            // 8 is View.GONE. The reply preview is hidden only when the screen was not opened with
            // a launch intent.
            inputComponent.setReplyMsgShowLayout(8);
        }
        SessionDao.getInstance(context).updateSession(this.chatJid);
        stopPlay();
        this.atBottom = true;
        // Runs on every pause, so the draft survives leaving the screen without destroying it.
        saveDraft();
    }

    private void playAudio2(String filePath) {
        this.mediaPlayer = new MediaPlayer();
        this.mediaPlayer.setOnCompletionListener(this.completionListener);
        try {
            File file = new File(filePath);
            this.audioInputStream = new FileInputStream(file);

            Logger.log(3, new Object[]{"do====spiltSwitch.getHandset_broadcast_language():"
                    + this.backgroundConfig.getHandsetBroadcastLanguage()});
            // A setting of 1 routes playback to the earpiece; anything else uses the speaker. The
            // mode is set before prepare so the stream starts on the chosen route.
            if (this.backgroundConfig.getHandsetBroadcastLanguage() == 1) {
                this.audioManager.setMode(AudioManager.MODE_IN_COMMUNICATION);
                this.audioManager.setSpeakerphoneOn(false);
            } else {
                this.audioManager.setMode(AudioManager.MODE_NORMAL);
                this.audioManager.setSpeakerphoneOn(true);
            }

            this.mediaPlayer.setDataSource(this.audioInputStream.getFD());
            // Closing the stream right after setDataSource is allowed, because the player keeps
            // its own reference to the descriptor.
            this.audioInputStream.close();
            this.mediaPlayer.prepare();
            this.mediaPlayer.start();

        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        } catch (SecurityException ex) {
            ex.printStackTrace();
        } catch (IllegalStateException ex) {
            ex.printStackTrace();
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Safe to call with nothing playing: both steps are null-guarded.
     */
    public void stopPlay() {
        if (this.playingMessage != null) {
            this.playingMessage.setPlaying(false);
        }

        if (this.mediaPlayer != null) {
            this.mediaPlayer.stop();
            // Detaches the listener so no completion callback from the discarded player reaches
            // this activity.
            this.mediaPlayer.setOnCompletionListener(null);
            this.mediaPlayer = null;
        }
    }

    /**
     * Searches only after the given message. Returns null when that message is not in the list or
     * is the last one.
     */
    private IMMessage findNextUnplayedAudio(IMMessage message) {
        int index = messages.indexOf(message);
        if (index == -1) {
            return null;
        }

        int count = messages.size();
        if (index >= count - 1) {
            return null;
        }

        for (int i = index + 1; i < count; i++) {
            IMMessage messageToCheck = messages.get(i);
            // Direction 1 is what this class sets on messages it composes, so only the other
            // direction is picked. The body must also be audio with read status 1 and state 0, and
            // burn-after-read messages are always skipped.
            if (messageToCheck.getDirection() == 0 && messageToCheck.getBody().getType() == ChatMessage.MessageType.audio
                    && messageToCheck.getReadStatus() == 1 && messageToCheck.getBody().getState() == 0
                    && !messageToCheck.getBody().isBurnAfterRead()) {
                return messageToCheck;
            }
        }

        return null;
    }

}
