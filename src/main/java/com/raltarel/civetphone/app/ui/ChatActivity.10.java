package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.chat.ChatAdapter;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.MapInfo;
import com.raltarel.civetphone.app.ui.map.ShareMapActivity;
import com.raltarel.civetphone.data.dao.ChatRoomManager;
import com.raltarel.civetphone.data.dao.MessageDao;
import com.raltarel.civetphone.data.dao.PublicAccountManager;
import com.raltarel.civetphone.data.service.ActionMenuService;
import com.raltarel.civetphone.data.service.AiQueryService;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.ChatMember;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.body.ChatMessage;
import com.raltarel.civetphone.model.bean.body.EmojiMessage;
import com.raltarel.civetphone.model.bean.body.LocationMessage2;
import com.raltarel.civetphone.model.bean.body.MessageTarget;
import com.raltarel.civetphone.model.bean.body.MessageText;
import com.raltarel.civetphone.model.bean.body.ScreenshotMessage;
import com.raltarel.civetphone.model.bean.body.TextMessage;
import com.raltarel.civetphone.model.request.RequestParams;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.bitmap.cache.ImageCache;
import com.raltarel.civetphone.util.dialog.DialogHelper;
import com.raltarel.view.widget.ChatPanel;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.emoji.model.EmojiCategory;
import com.raltarel.view.widget.emoji.model.EmojiItem;
import com.raltarel.view.widget.input.ActionMenuItem;
import com.raltarel.view.widget.input.ChooseTodoView;
import com.raltarel.view.widget.input.InputComponent;
import com.raltarel.view.widget.input.MenuComponent;
import com.raltarel.view.widget.message.MessageItem;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@SuppressLint("NewApi")
public class ChatActivity extends SwipeBaseActivity {
    private static boolean receiversRegistered = false;
    private static String voiceFileName = "VoiceMessage.mp3";

    private SharedPreferences prefs;// 存储文件路径的

    protected boolean isGroupChat;
    protected String chatJid;
    protected boolean isPublicAcc;
    protected String chatName;
    protected ArrayList<String> memberJids;
    Intent launchIntent;

    private LinearLayout encryptAlarmLayout;
    private RelativeLayout encryptNavLayout;
    
    private MenuComponent menuComponent;
    private InputComponent inputComponent;
    private ListView messageListView;
    private List<IMMessage> messages;
    private ImageButton chooseLeftButton;
    private Button chooseRightButton;

    private ChatPanel expressionPanel;

    private ChatAdapter adapter;
    private List<GroupMember> groupMembers;
    private final int pageSize;

    Handler uiHandler;
    protected static String shareStatus = "";
    public static boolean isShareMyLocation2 = false;

    public static boolean isSendLocationMsg = true;

    private DialogInterface.OnClickListener confirmListener;

    ImageView popupImage;

    private DialogHelper dialogHelper;

    private boolean isShortcut;
    private Boolean compressImage;

    private ActionMenuService actionMenuService;
    private List<ActionMenuItem> menuItems;
    private Handler memberHandler2;


    /**
     * 表情刷新或下载后重建表情面板
     */
    private class EmojiRefreshReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Both a refresh and a download rebuild the emoji panel.
            if ("action_emoji_refresh".equals(action) || "action_emoji_download".equals(action)) {
                ChatActivity.this.initEmojiUILayout();
            }
        }
    }

    private class RefreshTimerTask extends TimerTask {
        @Override
        public void run() {
            // This runs on the Timer thread and only posts a message, so the work happens on the
            // handler's thread. It does nothing while refreshHandler is null.
            Message msg = new Message();
            msg.setData(null);
            if (refreshHandler != null) {
                refreshHandler.sendMessage(msg);
            }
        }
    }

    /**
     * The handler is static and holds only a weak reference, so queued messages do not keep the
     * activity alive. Messages that arrive after collection are dropped, and only what == 1 is
     * acted on.
     */
    private static class MemberRefreshHandler extends Handler {

        WeakReference<ChatActivity> activityRef;
        public MemberRefreshHandler(ChatActivity a){
            activityRef = new WeakReference<>(a);  //弱引用
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            ChatActivity  activity = activityRef.get();
            if(activity == null)
                return ;
          
            if (msg.what == 1) {
                activity.refreshMember2();
            }
        }
    }
    /**
     * 设置the thumbnail of image
     */
    private Bitmap decodeThumbnail(String filePath) {
        Bitmap bitmap = null;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // Out-of-memory during decoding yields null instead of crashing.
        opts.inSampleSize = 4;
        try {
            bitmap = BitmapFactory.decodeFile(filePath, opts);
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        return bitmap;

    }

    /**
     * 发送文字信息
     */
    private void sendInputContent() {
        // Line breaks become "<br>" before the length is measured, so the limit applies to the
        // converted text. Empty input sends nothing and shows no toast.
        String input = inputComponent.getInputContent().replaceAll("\n",
                "<br>");
        if (!input.equals("")) {
            int count = StringUtil.getTextLength(input);
            if (count <= getResources().getInteger(R.integer.msg_length)) {
                String str = "@selrano";
                // The prefix match ignores case and needs a trailing space: "@Selrano hello" asks
                // "hello". The AI query runs in the background, and the full input, prefix
                // included, is still sent as a normal message.
                if(input.toLowerCase().startsWith(str + " ")) {
                    String subInput = input.substring((str + " ").length());
                    // 调用AI
                    askAiAssistant(subInput);
                }

                // "]]>" closes an XML CDATA section, so it is split with spaces before the text
                // goes into the XML body.
                if (input.contains("]]>")) {
                    input = input.replaceAll("]]>", "] ] >");
                }
                // The reply form is used only in reply mode outside compressImage mode. Otherwise
                // a reply is sent as a plain text message.
                if (inputComponent.isReplyMode && !compressImage) {
                    this.sendReplyMessage(input);
                } else {
                    this.sendTextMessage(input);
                }
                inputComponent.setInputContent("");
            } else {
                int max = this.getResources().getInteger(R.integer.msg_length);
                // For example, with a limit of 500 and 520 counted, the toast reports 500 and an
                // excess of 20.
                int overstep = count - max;
                String message = String.format(context.getResources().getString(R.string.send_words_limit), max, overstep);
                ToastUtil2.show(message);
            }
        }
    }

    /**
     * 询问AI助手
     * @param question 提问内容
     */
    private void askAiAssistant(String question) {
        // execute() receives the String[] itself as the varargs array, which is why the cast to
        // String[] in doInBackground succeeds. The answer is only toasted; nothing is added to the
        // chat.
        new AsyncTask() {
            // 后台线程执行 AI 查询
            @Override
            protected Object doInBackground(Object[] params) {
                String[] paramArray = (String[]) params;
                return this.queryAi(paramArray);
            }

            // 主线程显示提问后AI回应内容
            @Override
            protected void onPostExecute(Object result) {
                String resultStr = (String) result;
                this.showAiResponse(resultStr);
            }

            // AI 查询动作本体
            protected String queryAi(String... params) {
                AiQueryService aiQueryService = new AiQueryService(ChatActivity.this.context);
                Logger.log(3, new Object[]{"child --aiTest query----params[0]----" + params[0]});
                String ret = aiQueryService.query(new RequestParams(), ChatActivity.this.chatJid,
                        StringUtil.encodeCredentials(LoginConfigManager.getConfig(ChatActivity.this.context).getUsernameJid(), LoginConfigManager.getConfig(ChatActivity.this.context).getPassword()), params[0]);
                return ret;
            }

            // AI 内容回显
            protected void showAiResponse(String response) {
                if(response != null && !response.isEmpty()) {
                    Logger.log(3, new Object[]{"Childtom response " + response});
                    ToastUtil2.show(response);
                }
            }
        // 执行
        }.execute(new String[]{question});
    }

    /**
     * 发送文字消息
     */
    private void sendTextMessage(String text) {
        if ("".equals(text)) {
            showToast(getResources().getString(R.string.input_null_prompt));
        } else {
            TextMessage txtMessage = new TextMessage();
            String txt = text;
            Pattern p = Pattern.compile("\\[(.+?)\\]");
            Matcher m = p.matcher(txt);
            // The matcher walks the original text while replaceFirst rewrites the leftmost bracket
            // pair still left in txt. Converted pairs lose their brackets, so each pass lines up
            // with the next match: "hi [a] [b]" becomes "hi <cem>a</cem> <cem>b</cem>". Reply
            // messages skip this conversion.
            while (m.find()) {
                txt = txt.replaceFirst("\\[(.+?)\\]",
                        m.group(0).replace("[", "<cem>").replace("]", "</cem>"));
            }
            txtMessage.setText(txt);
            txtMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig()
                    .getUsernameJid()));
            this.sendBaseMessage(txtMessage);
        }

    }

    private String replyMsgId;

    /**
     * 回复消息
     */
    private void sendReplyMessage(String text) {
        if ("".equals(text)) {
            showToast(getResources().getString(R.string.input_null_prompt));
        } else {
            MessageText txtMessage = new MessageText();
            txtMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
            txtMessage.setText(text);
            txtMessage.setReplyMsgId(this.replyMsgId);

            this.sendBaseMessage(txtMessage);
            inputComponent.setReplyMsgShowLayout(View.GONE);
        }

    }

    /**
     * send information
     * 发送信息
     */
    private void sendBaseMessage(ChatMessage body) {
    	showMsgItem(body, true, true, true);
    }


    /**
     * 生成消息并保存；显示在列表中时同时发送
     */
    private void showMsgItem(ChatMessage body, boolean countAdd, boolean showInList, boolean isSend) {
    	// A timed alarm and encryption never both apply. In compressImage mode, for a non-public
    	// account with countAdd set, a positive alarmSeconds makes the message timed; otherwise it
    	// is encrypted. When sending, a body with a countdown above 0 clears both. Every other
    	// case clears both.
    	if (compressImage && !isPublicAcc && countAdd) {
            if (alarmSeconds > 0) {
                body.setAlarmSeconds(alarmSeconds);
            } else{
                body.setEncrypted(true);
            }

            if (isSend) {
                if (body.getCountdown() > 0) {
                    body.setAlarmSeconds(0);
                    body.setEncrypted(false);
                }
            }
    	} else {
            body.setAlarmSeconds(0);
            body.setEncrypted(false);
        }

        // The timestamp has millisecond precision.
        String date = DateUtil.format(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        IMMessage imMessage = new IMMessage();
        imMessage.setChatJid(chatJid);
        imMessage.setFromJid(this.getLoginConfig().getUsernameJid().toLowerCase(
                Locale.ENGLISH));
        imMessage.setFromName(this.getLoginConfig().getDisplayName());
        imMessage.setContent(body.toXml());
        imMessage.setTime(date);
        if (body.getType() == ChatMessage.MessageType.theme) {
            imMessage.setMessageType(5);
        } else {
            imMessage.setMessageType(1);
        }

        this.onMessageLongPressed(imMessage);
        imMessage.setSendStatus(0);

        // Messages that are not listed get status 1. Their body must implement MessageTarget, or
        // the cast throws. They are never inserted into MessageDao or sent; only the call info
        // goes to preferences.
        if (!showInList) {
        	// 不显示在界面上
            imMessage.setSendStatus(1);
            MessageTarget messageTarget = (MessageTarget) body;
            imMessage.setPacketId(messageTarget.getPacketId());
            this.saveWebRTCMessageInfo(context,
                    StringUtil.toUserId(this.getLoginConfig().getUsernameJid().toLowerCase(
                            Locale.ENGLISH)), messageTarget.getCallType(), date);
            Logger.log(3, new Object[]{
                    "ChatActivity.showMsgItem   webRTC   usernamejid-->"
                            + this.getLoginConfig().getUsernameJid()});

        } else {
			// The database id is copied only when the insert does not return -1. Otherwise the
			// message keeps its default id.
			Long newId = MessageDao.getInstance(context).insert(imMessage);
			if(newId != -1) {
				imMessage.setId(newId.intValue());
			}
		}

        // Only listed messages are appended, shown and handed to sendMsg, in that order. Hidden
        // ones only cause a scroll.
        if (showInList) {
            messages.add(imMessage);
            updateMessages(messages);

            scrollMyListViewToBottom();
            this.sendMsg(imMessage);
        } else {
            scrollMyListViewToBottom();
        }
    }

    
    public void saveWebRTCMessageInfo(Context context, String webRTCMessageFrom, String webRTCMessageCallType, String webRTCMessageTime){
    	// The settings are shared across processes and written asynchronously by apply().
    	SharedPreferences preferences = context.getSharedPreferences(
                LoginConfigManager.PREFERENCE_NAME, Context.MODE_MULTI_PROCESS);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString("webRTCMessageFrom", StringUtil.toUserId(this.getLoginConfig()
                .getUsernameJid()
                .toLowerCase(Locale.ENGLISH)));
        editor.putString("webRTCMessageCallType", webRTCMessageCallType);
        editor.putString("webRTCMessageTime", webRTCMessageTime);
        editor.apply();
    }

    

    private ChatContentObserver contentObserver;

    /**
     * A public account is served only when its receive state is 1 and its access info is not
     * "[noaccess]"; any other account always fetches. The result is posted to memberHandler2 as 1
     * for items, 2 for an empty list and 0 for null. With no connection, only a toast is shown.
     */
    public void updateActionMenuByTime(final String fuc, final String userJid,final String vTime) {
    	if(PublicAccountManager.getInstance(context).isPublicAccount(userJid)){
    		if(PublicAccountManager.getInstance(context).getReceiveState(userJid)==1){
    			//如果当前点击的是public号,并且是可收取
    			ChatMember member = PublicAccountManager.getInstance(context).getAccount(userJid);
    			if (member != null && !StringUtil.isEmpty((Object) member.getAccessInfo())) {
    				if (member.getAccessInfo().equals("[noaccess]")) {
                        return;
                    }
                }
        		actionMenuService = new ActionMenuService();
            	if (NetworkUtil.isConnected(context)) {
        			// menuItems is written on this worker thread and read after the handler
        			// message arrives.
        			new Thread(new Runnable(){

        				@Override
        				public void run() {
        					if (actionMenuService != null) {
        	                	menuItems = actionMenuService.fetchMenus(new RequestParams(), fuc, userJid, vTime);
        	                	if (memberHandler2 != null) {
        	                		if(menuItems!=null&&menuItems.size()!=0){
        	                			memberHandler2.sendEmptyMessage(1);
        	                		}else if(menuItems!=null&&menuItems.size()==0){
        	                			//没有菜单数据
        	                			memberHandler2.sendEmptyMessage(2);
        	                		}else{
        	                			//无网络
        	                			memberHandler2.sendEmptyMessage(0);
        	                		}	                		
        	                	}
        	                }
        				}

        			}).start();
        		} else {
        			ToastUtil2.show(getResources().getString(R.string.check_connection));
        		}
                
    		}
    	}else{
    		actionMenuService = new ActionMenuService();
        	if (NetworkUtil.isConnected(context)) {
    			new Thread(new Runnable(){

    				@Override
    				public void run() {
    					if (actionMenuService != null) {
    	                	menuItems = actionMenuService.fetchMenus(new RequestParams(), fuc, userJid, vTime);
    	                	if (memberHandler2 != null) {
    	                		if(menuItems!=null&&menuItems.size()!=0){
    	                			memberHandler2.sendEmptyMessage(1);
    	                		}else if(menuItems!=null&&menuItems.size()==0){
    	                			//没有菜单数据
    	                			memberHandler2.sendEmptyMessage(2);
    	                		}else{
    	                			//无网络
    	                			memberHandler2.sendEmptyMessage(0);
    	                		}	                		
    	                	}
    	                }
    				}

    			}).start();
    		} else {
    			ToastUtil2.show(getResources().getString(R.string.check_connection));
    		}
    	}
               
    }

    /**
     * 发送表情信息（发送动态和经典表情）
     */
    public void sendEmojiMsg(EmojiItem emojiItem) {
        if (emojiItem != null) {
            EmojiMessage emojiMessage = new EmojiMessage();
            if (emojiItem.getKind() == EmojiCategory.EmojiKind.gif) {//发动态表情
                emojiMessage.setType(ChatMessage.MessageType.gif);
                emojiMessage.setCode(emojiItem.getCode());
                emojiMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
                emojiMessage.setEmojiType(emojiItem.getEmojiType());
                if(emojiItem.getEmojiType()==2){//动态
                    emojiMessage.setPackageId(emojiItem.getPackageId());
                    emojiMessage.setPath(emojiItem.getPath());
                    String str= emojiItem.getPath();
                    // Animated emoji stored as ".png" are sent with a ".gif" path: "x/y.png"
                    // becomes "x/y.gif". Other extensions are kept.
                    String str2 = str.substring(str.lastIndexOf("."));
                    if(str2.equals(".png")){
                        emojiMessage.setPath(str.substring(0,str.lastIndexOf("."))+".gif");
                    }
                }
                this.sendBaseMessage(emojiMessage);
            } else {//发经典表情
                emojiMessage.setPath(emojiItem.getPath());
                emojiMessage.setCode(emojiItem.getCode());
                emojiMessage.setName(emojiItem.getName());
                emojiMessage.setPackageId(emojiItem.getPackageId());
                emojiMessage.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
                this.sendBaseMessage(emojiMessage);
            }
        }
    }

    /**
     * 获取手机图片地址
     */
    List<String> imagePaths;

    /**
     * 查询文件夹的图片
     */
    private void loadImagePaths() {
        // The list is cleared on every call and must already exist. It is ordered newest first,
        // and column 2 is "_data", the file path in the projection.
        imagePaths.clear();

        Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        final String[] projection = { "_id", "_display_name", "_data", "_size", "date_added" };
        final Cursor cursor = getContentResolver().query(uri, projection, null, null,
                "date_added desc");
        if (null != cursor) {
            while (cursor.moveToNext()) {
                cursor.getString(cursor.getColumnIndex("date_added"));//时间
                String name = cursor.getString(2);
                imagePaths.add(name);
            }
            cursor.close();
        }

    }

    private List<String> selectedIds;

    boolean autoPlayNext;

    Timer refreshTimer;

    public boolean showCount;
    ArrayList<String> excludedPaths;
    private String draftContent;

    /**
     * 新添加的图片文件
     */
    private File latestPicFile;
    private String latestPicPath;

    /**
     * 选择新的图片并弹出提示框
     */
    public void selectNewPic(View view){
    	setencryptAlarmVis();
        inputComponent.closePanels();
        Long nowTime = System.currentTimeMillis();
        loadImagePaths();
        if (imagePaths.size() > 0) {
            latestPicPath = imagePaths.get(0);
            latestPicFile = new File(latestPicPath);
            Long photoTime = new Date(latestPicFile.lastModified()).getTime();
            Long timeDiffer = nowTime - photoTime;
            new Date(timeDiffer.longValue());
            // mm is whole hours since the file was modified, and ss is the whole minutes left over
            // within that hour. For example, 7,410,000 ms gives mm = 2 and ss = (7,410,000 -
            // 7,200,000) / 60,000 = 3.
            long mm = timeDiffer / 3600000L;
            long ss = (timeDiffer - mm * 60L * 60L * 1000L) / 60000L;
            String photoPath = getSliptSwitch().getLastPicPath();
            draftContent = getSliptSwitch().getDraftContent();
            String excludePaths = getSliptSwitch().getExcludedPicPaths();
            // The exclusion list is parsed only when the stored JSON is non-empty. Otherwise the
            // field keeps whatever value it had before, which may be null.
            if (excludePaths != null && excludePaths.length() > 0) {
                excludedPaths = new Gson().fromJson(excludePaths, new TypeToken<ArrayList<String>>(){}.getType());
            }
            // The popup shows only when all of these hold: the newest image is not the last one
            // shown, the minute remainder is between 0 and 5, it is not the saved draft, an
            // exclusion list has been loaded, and the list does not contain it. If no exclusion
            // list was ever parsed, no popup appears.
            if (!photoPath.equals(latestPicPath) && ss <= 5L && ss >= 0L && !latestPicPath.equals(draftContent) & excludedPaths != null && !excludedPaths.contains(latestPicPath)) {
                Bitmap photoBit = decodeImage(latestPicPath);
                if (photoBit != null) {
                    // The view's tag must be a Point, or this cast throws. The path is stored
                    // under "is_show_pic" only when the image decodes.
                    showScreenshotPopup(this, (Point) view.getTag());
                    if (prefs == null) {
                        prefs = context.getSharedPreferences(LoginConfigManager.PREFERENCE_NAME, 0);
                    }
                    prefs.edit().putString("is_show_pic", latestPicPath).apply();
                    popupImage.setImageBitmap(photoBit);
                }
            }
        }
    }

    /**
     * 根据文件夹的路径生成bitmap
     */
    private Bitmap decodeImage(String filePath){
        // Sampling by 4 quarters each side: 4000x3000 decodes as 1000x750. The result is null if
        // decoding fails.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inSampleSize = 4;
        return BitmapFactory.decodeFile(filePath, options);
    }
    
    private void updateMsgStatus(String packetId, String status) {
        IMMessage message = new IMMessage();
        message.setPacketId(packetId);
        // This lookup needs IMMessage equality to be decided by packet id, because the probe has
        // nothing else set. With no match, nothing changes.
        int index = messages.indexOf(message);
        if (index != -1) {
            int sendType = MessageDao.getInstance(context)
                    .querySendType(messages.get(index).getPacketId());
            messages.get(index).setSendType(sendType);
            messages.get(index).setStatus(status);

            int posFirst = messageListView.getFirstVisiblePosition();
            int posLast = messageListView.getLastVisiblePosition();

            // Only rows that are on screen are refreshed in place. The child index is the list
            // index minus the first visible position: first visible 10 and index 13 gives child 3.
            // Rows off screen pick up the new status from the list entry when they are rebound.
            if (index >= (posFirst) && index <= (posLast)) {
                int index1 = index - posFirst;
                View view = messageListView.getChildAt(index1);
                if (view.getTag() instanceof MessageItem.MessageViewHolder) {
                    MessageItem.MessageViewHolder m = (MessageItem.MessageViewHolder) view.getTag();
                    m.refreshStatus();
                    scrollMyListViewToBottom();
                }
            }
        }
    }
    
    private void updateVideoInfo(String packetId, Intent data) {
        IMMessage message = new IMMessage();
        message.setPacketId(packetId);
        int index = messages.indexOf(message);
        if (index != -1) {
            // Missing extras default to 0.
            long duration = data.getLongExtra("video_duration", 0l);
            long size = data.getLongExtra("video_size", 0l);
            int posFirst = messageListView.getFirstVisiblePosition();
            int posLast = messageListView.getLastVisiblePosition();
            if (index >= (posFirst) && index <= (posLast)) {
                int index1 = index - posFirst;
                View view = messageListView.getChildAt(index1);
                if (view.getTag() instanceof MessageItem.VideoViewHolder) {
                    MessageItem.VideoViewHolder m = (MessageItem.VideoViewHolder) view.getTag();
                    m.setVideoInfo(duration,size);
                }
            }
        }
    }
    
    private void openMap(MapInfo info) {
        Intent intent = new Intent();
        intent.setClass(this, MapActivity.class);
        intent.putExtra("id", info.getId());
        intent.putExtra("latitude", info.getLatitude());
        intent.putExtra("longitude", info.getLongitude());
        intent.putExtra("icon", info.getIcon());
        intent.putExtra("time", info.getTime());
        intent.putExtra("from", 0);
        // Request code 8 with "from" 0 identifies the plain map, while the shared map below uses
        // 22, "from" 2 and the room id.
        startActivityForResult(intent, 8);
    }
    
    private void openShareMap(MapInfo info) {
    	Intent intent = new Intent();
		intent.setClass(this, ShareMapActivity.class);
		intent.putExtra("id", info.getId());
		intent.putExtra("latitude", info.getLatitude());
		intent.putExtra("longitude", info.getLongitude());
		intent.putExtra("icon", info.getIcon());
        intent.putExtra("time", info.getTime());
        intent.putExtra("roomid", this.chatJid);
        intent.putExtra("from", 2);
		startActivityForResult(intent, 22);
    }
    
    
    public void sendLocationMsg() {
    	// This static flag is shared by every chat screen. After one location message, no more are
    	// sent until something resets it to true.
    	if(isSendLocationMsg){
    		isSendLocationMsg=false;
	    	LocationMessage2 body = new LocationMessage2();
	        body.setFrom(StringUtil.toSenderId(this.getLoginConfig().getUsernameJid()));
	        this.sendBaseMessage(body);
    	}
    }

    public void onScreenshotTaken(Uri uri) {
    	boolean showCount = this.showCount;
    }

    /**
     * 构造一条截屏提示消息
     */
    private IMMessage buildScreenshotMessage() {
        IMMessage message = new IMMessage();
        //首先加上一条提示消息
        String currentTime = DateUtil.format(Calendar
                .getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        String content = context.getResources().getString(R.string.message_screenshot);
        // In group chats the notice names the member as known to the chat room. Other chats use
        // the generic text.
        if(isGroupChat){
            String usernamejid = LoginConfigManager.getConfig(context).getUsernameJid();
            String userName = ChatRoomManager.getInstance(context).getMemberName(chatJid, usernamejid);
            content = context.getResources().getString(R.string.message_screenshot_part1)+userName
                        +context.getResources().getString(R.string.message_screenshot_part2);
        }
        message.setTime(currentTime);
        message.setChatJid(chatJid);
        ScreenshotMessage sm = new ScreenshotMessage();
        sm.setContent(content);
        sm.setFrom(StringUtil.toSenderId(ChatActivity.this.getLoginConfig().getUsernameJid()));
        message.setContent(sm.toXml());
        return message;
    }
    
    
    
    private int alarmSeconds;
    
    @Override
    public void onBackPressed() {
        // The adapter and image cache are cleared before handleBack decides what to close.
        super.onBackPressed();
        adapter.clear();

        MessageItem.isActive = false;
        ImageCache.evictAll();


        this.handleBack();
    }
    
   
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first key-down is handled here and consumed. Repeats from a held key fall
        // through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            this.handleBack();
            return(true);
        }
        return(super.onKeyDown(keyCode, event));
    }

    /**
     * Back undoes one layer per press, in this order: close the choose view, confirm leaving
     * location sharing, hide the encryption bar, then finish.
     */
    private void handleBack(){
        if(findViewById(R.id.choose_view).getVisibility()==View.VISIBLE){
            ((ChooseTodoView)findViewById(R.id.choose_view)).close();
            this.chooseLeftButton.setVisibility(View.VISIBLE);
            this.chooseRightButton.setVisibility(View.GONE);
        }else if(isShareMyLocation2){
            dialogHelper.show("", getString(R.string.leave_location), context.getResources().getString(R.string.close), context.getResources().getString(R.string.confirm), confirmListener, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialogHelper.dismiss();
                }
            });
        } else {
            if (encryptNavLayout.getVisibility() == View.VISIBLE) {
                encryptNavLayout.setVisibility(View.GONE);
                return;
            }
            if (activityMap.get("subscribeDetail") != null) {
                activityMap.get("subscribeDetail").finish();
                activityMap.remove("subscribeDetail");
            }
            
            MessageItem.isActive = false;
            ChatActivity.this.finish();
            this.contentObserver.release();
            // A chat opened from a shortcut with no main screen alive starts SelranoMainActivity, so
            // leaving does not end on an empty task.
            if(isShortcut){
            	if(SelranoMainActivity.getInstance()==null){
            		Intent i=new Intent(this, SelranoMainActivity.class);
                	i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                	startActivity(i);
            	}
            }
            
        }
    }

    public void setBottomVisibility(int visibility) {
        // GONE hides the alarm bar, the input and keyboard, and the menu. Any other value restores
        // only the input.
        if (visibility == View.GONE) {
            this.encryptAlarmLayout.setVisibility(View.GONE);
            if (this.inputComponent != null) {
                this.inputComponent.setVisibility(View.GONE);
                this.inputComponent.hideInput();
            }
            if (this.menuComponent != null) {
                this.menuComponent.setVisibility(View.GONE);
            }
        } else {
            this.inputComponent.setVisibility(View.VISIBLE);
        }

    }
    /**
     *  消除点击加密
     */
    public void setencryptAlarmVis() {
        if (encryptAlarmLayout != null && (encryptAlarmLayout.getVisibility() == View.VISIBLE)) {
            encryptAlarmLayout.setVisibility(View.GONE);
        }
    }
}
