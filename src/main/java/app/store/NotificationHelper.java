/*
 * Builds and posts the app's status-bar notifications for chats, calls, social updates, logout and
 * account suspension, and can also wake the screen and open a popup activity for a chat message. A
 * single shared instance is reached through getInstance. Most callers funnel into
 * postNotification, which reads screen, lock and foreground state together with the stored user
 * settings. It uses applyQuietHours and setNotificationSound to pick the notification channel and
 * sound, then posts under an id taken from the NotificationType ordinal. After each post a shared
 * cooldown flag silences following notifications for five seconds until a timer task clears it.
 */
package app.store;

import x1.ChatInfo;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.app.KeyguardManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.PowerManager;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.core.app.TaskStackBuilder;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.receiver.LogoutReceiver;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.NotificationActivity;
import com.raltarel.civetphone.app.ui.RecommendActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;

import java.util.Date;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import app.xmpp.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import app.model2.ConfigOptions;
import app.model2.ConferenceInfo2;
import app.model2.SortableItem;
import app.model2.SubscribeMainBean;
import app.message.BaseMsg;
import app.message.SelranoOAMsg;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import util.StringUtil;
import app.database.DatabaseManager;
import app.contact.MessageParser;
import logging.Logger;
import selrano.emoji.EmojiHtml;

/**
 * Handles all posting, configuring, and management of notifications.
 */
public class NotificationHelper {
   
    /**
     * Set by the constructor, but postNotification replaces it with the application context, so
     * after the first post every method here works on the application context.
     */
    public Context context;
    /**
     * Lazily created by getInstance; the context passed on the first call is the one kept.
     */
    public static NotificationHelper instance;
    /**
     * True for five seconds after a post. While it is set, applyQuietHours picks the silent
     * NO_NOTIFICATION channel, so a burst of messages makes one sound and not one per message.
     * CooldownTask clears it from the timer thread.
     */
    public boolean cooldown = false;
	
    /**
     * Each constant's ordinal doubles as the notification id passed to NotificationManager.notify
     * and cancel, so reordering or inserting constants changes the ids, and notifications already
     * posted would no longer be replaced or cancelled by the new code.
     */
    public enum NotificationType {
        chat,
        friendcircle,
        system,
        phonemetting,
        recommend,//推荐好友
        logout,
        releaseBound,// 解除绑定
        clean_data,
        hidden,//隐藏
        civetwall,
    }

    /**
     * Opens the per-user database before anything else uses it. The database name gets a prefix
     * chosen from the web service URL.
     */
    public NotificationHelper(Context context) {
        NotificationManager notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    	String activeDatabaseName = "";
	    // A URL containing "qa" in any case gives "ite" + user id, one containing "10.134" gives
	    // "internal" + user id, and any other gives the bare user id, so each environment keeps
	    // its data apart.
	    if (ConfigProperty.resolveWsUrl().toLowerCase().contains("qa")) {
	    	activeDatabaseName = "ite"+ SelranoUtil.getLoginConfig(context).getUserId();
	    } else if(ConfigProperty.resolveWsUrl().contains("10.134")){
	    	activeDatabaseName = "internal"+ SelranoUtil.getLoginConfig(context).getUserId();
	    }else{
	    	activeDatabaseName = SelranoUtil.getLoginConfig(context).getUserId();
	    }
	    // Called only for its effect of opening or selecting the database under that name; the
	    // returned manager is not kept.
	    DatabaseManager.getInstance(context,activeDatabaseName);
            this.context = context;
    }

    /**
     * Not synchronized. A later call with a different context still returns the first instance.
     */
    public static NotificationHelper getInstance(Context context) {
        if (null == instance) {
            instance = new NotificationHelper(context);
        }

        return instance;
    }

    /**
     * A null conference counts as "notify", so one-to-one chats and calls, which pass null, always
     * pass this check; otherwise any nonzero hasNotification value enables alerts.
     */
    public boolean shouldNotify(ConferenceInfo2 conf) {
        return (conf == null || conf.getHasNotification() != 0);
    }

    /**
     * Channel ids are matched by their literal strings in createNotificationChannels,
     * applyQuietHours and setNotificationSound, so renaming one here means renaming it in each of
     * those places.
     */
    public String[] channelIds = new String[]{"NO_NOTIFICATION" ,"NORMAL", "NORMAL_VIBRATE", "HAR1D" ,"HAR1D_VIBRATE", "HARDER_VIBRATE", "HARDER", "VERYHARD_VIBRATE","VERYHARD", "HARDEST", "HARDEST_VIBRATE" ,"NONE" , "NONE_VIBRATE" ,"VIBRATE"};

    /**
     * Runs on every postNotification call. On Android O and later the sound and vibration of a
     * notification come from its channel, so these channels are what actually make each level
     * sound different.
     */
    public void createNotificationChannels() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            for (String id : channelIds){
                NotificationChannel channel;
                // Only the silent channel gets minimum importance; every other id is created with
                // high importance so it can make noise and show as a heads-up.
                if(id.equals("NO_NOTIFICATION"))
                    channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_MIN);
                else
                    channel = new NotificationChannel(id, id, NotificationManager.IMPORTANCE_HIGH);

                // Vibration is tied to the id text, so "NORMAL_VIBRATE", "HAR1D_VIBRATE" and
                // "VIBRATE" vibrate, while "NORMAL" and "NONE" do not.
                channel.enableVibration(id.contains("VIBRATE"));
                // Checks run in this order on substrings. "HARDER_VIBRATE" matches the "HARDER"
                // branch, and "HARDEST" fails the "HARDER" test because of its last letters, so it
                // reaches its own branch. "NONE", "NONE_VIBRATE", "VIBRATE" and "NO_NOTIFICATION"
                // match none of the tests and get no sound.
                if(id.contains("NORMAL")){
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820557"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }else if(id.contains("HAR1D")){
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820558"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }else if(id.contains("HARDER")){
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820559"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }else if(id.contains("VERYHARD")){
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820560"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }else if(id.contains("HARDEST")){
                    channel.setSound(Uri.parse("android.resource://" + context.getPackageName() + "/2131820561"), Notification.AUDIO_ATTRIBUTES_DEFAULT);
                }else {
                    channel.setSound(null, null);
                }
                mNotificationManager.createNotificationChannel(channel);
            }
        }
    }

    /**
     * Scales the resource to the platform's large-icon size through ImageLoader. If the loader
     * returns null or throws, it falls back to decoding the resource at full size.
     */
    public Bitmap loadLargeIcon(int resId){
        Bitmap icon;
        int height = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_height);
        int width = (int) context.getResources().getDimension(android.R.dimen.notification_large_icon_width);
        // The loader runs once to test for null and again to keep the result, so a successful load
        // decodes the image twice.
        try {
            if(ImageLoader.loadBitmapSync(context, resId, width,height)==null){
                icon = BitmapFactory.decodeResource(context.getResources(), resId);
            }else {
                icon = ImageLoader.loadBitmapSync(context,resId,width,height);
            }
        }catch (Exception e){
            icon = BitmapFactory.decodeResource(context.getResources(), resId);
        }
        return icon;
    }

    /**
     * Maps a 0–4 setting to a message Level. Any value outside that range, negatives included,
     * falls back to normal.
     */
    public final BaseMsg.Level getSoundLevel(int level){
        BaseMsg.Level soundLevel = BaseMsg.Level.normal;
        if(level == 0){
            soundLevel = BaseMsg.Level.normal;
        }else if(level == 1){
            soundLevel = BaseMsg.Level.hard;
        }else if(level == 2){
            soundLevel = BaseMsg.Level.harder;
        }else if(level == 3){
            soundLevel = BaseMsg.Level.veryhard;
        }else if(level == 4){
            soundLevel = BaseMsg.Level.hardest;
        }
        return soundLevel;
    }

    /**
     * Maps a 0–5 setting to a SecurityLevel, where 0 gives no. Any other value leaves the initial
     * normal, which is also what 1 gives.
     */
    public final BaseMsg.SecurityLevel getVoiceLevel(int level){
        BaseMsg.SecurityLevel voiceLevel = BaseMsg.SecurityLevel.normal;
        if(level == 0){
            voiceLevel = BaseMsg.SecurityLevel.no;
        }else if(level == 1){
            voiceLevel = BaseMsg.SecurityLevel.normal;
        }else if(level == 2){
            voiceLevel = BaseMsg.SecurityLevel.hard;
        }else if(level == 3){
            voiceLevel = BaseMsg.SecurityLevel.harder;
        }else if(level == 4){
            voiceLevel = BaseMsg.SecurityLevel.veryhard;
        }else if(level == 5){
            voiceLevel = BaseMsg.SecurityLevel.hardest;
        }
        return voiceLevel;
    }

    /**
     * Returns true only when a running process has this package's name and foreground importance.
     * A null context gives false.
     */
    public boolean isAppInForeground(Context context) {
        if (context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> listAppProcess = am.getRunningAppProcesses();
            for (ActivityManager.RunningAppProcessInfo procInfo : listAppProcess) {
                if (procInfo.processName.equals(context.getPackageName()) && procInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * 停用此用户后推送消息提醒
     */
    public void showStopUseNotification(){
	    // Clears every notification of this app first, so the suspension notice is the only one
	    // left.
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    mNotificationManager.cancelAll();
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			    .setLargeIcon(loadLargeIcon(R.mipmap.ic_launcher))
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(context.getString(R.string.stop_use));
	    mBuilder.setContentText(context.getString(R.string.account_stop));
    	// Tapping the notice sends a broadcast to LogoutReceiver rather than opening an activity.
    	Intent resultIntent = new Intent(context, LogoutReceiver.class);
    	mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE));
	    Notification notification = mBuilder.build();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    // Posted under the clean_data ordinal, a different id from showLogoutNotification, so each
	    // of the two notices replaces only an earlier notice of its own kind.
	    mNotificationManager.notify(NotificationType.clean_data.ordinal(), notification);
    }

    /**
     * 已登录时推送登出消息提醒
     */
    public void sendLogoutNotification(int id){

        // The id is a string resource id. Its text is resolved here for the log and again for the
        // notification body.
        Logger.log(Log.DEBUG,"kara520----sendLogoutNotification------mess----"+context.getString(id));

        // Nothing is shown once the stored login config says the user is logged out.
        if(SelranoUtil.getLoginConfig(context).isLoggedIn()) {
            showLogoutNotification(context.getString(id));
        }
    }

    public void showLogoutNotification(String message){
	    NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
	    // Same pattern as showStopUseNotification: clear everything, then post a single
	    // auto-cancelling notice that broadcasts to LogoutReceiver when tapped.
	    mNotificationManager.cancelAll();
		
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
			    .setLargeIcon(loadLargeIcon(R.mipmap.ic_launcher))
			    .setSmallIcon(R.drawable.notification_icon)
			    .setContentTitle(context.getString(R.string.logout));
	    mBuilder.setContentText(message);
    	Intent resultIntent = new Intent(context, LogoutReceiver.class);
    	mBuilder.setContentIntent(PendingIntent.getBroadcast(context, 0, resultIntent,PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_MUTABLE));
	    Notification notification = mBuilder.build();
	    notification.flags |= Notification.FLAG_AUTO_CANCEL;
	    mNotificationManager.notify(NotificationType.logout.ordinal(), notification);
    }

    /**
     * Entry point for notifications with no message or conference behind them: unread is fixed at
     * 1 and msg and conf are null, so postNotification skips its conference and message branches.
     */
    @SuppressWarnings("deprecation")
    public void showNotification(int smallIcon,int largeIcon,String title,String content,
                                             Class<?> cls,String flag,NotificationType type ) {
        Logger.log(Log.DEBUG,"do====setChatNotification----content11---->"+content+",  type="+type);
	    postNotification(smallIcon,largeIcon,title,content,cls,flag,type,1,null, null);
    }
	// 通知
	@SuppressLint("NewApi")
	public void postNotification(int smallIcon,int largeIcon,String title,String content,
			Class<?> cls,String flag,NotificationType type,
			Integer unread, IMMessage msg, ConferenceInfo2 conf) {
		// Decides whether a notification is shown, how it sounds, what it says and whether a popup
		// activity or a screen wake-up follows. Passing null for msg and conf is allowed for
		// non-chat types. The chat branch and the preview-text branch with the spacing setting
		// equal to 1 read msg without testing it for null.
		createNotificationChannels(); // create notification channels
      PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
      // A conference whose unread value is exactly 1 produces nothing at all. Other nonzero values
      // lead to the hidden form further down.
      if(conf!=null&&conf.getUnread()==1){
	      return;
      }
		
	    AppContext app = (AppContext) context.getApplicationContext();
	    // The current activity's name and the app's current flag together tell whether the user is
	    // already looking at this conversation.
	    String strShowClass = app.getCurrentActivity(context);
	    String roomID = app.getFlag();
	    boolean isNotify = true;
	    // The conversation already open on screen is not alerted. isNotify blocks every posting
	    // path below, the foreground one included.
	    if ((roomID.equals(flag)) && strShowClass.equals("ChatActivity")) {
		    isNotify = false;
	    }
		
        // While dismissDialog stays false the NotificationActivity popup may open. It becomes true
        // whenever the keyguard is not locked at this point, so in practice the popup can open
        // only on a locked device.
        boolean dismissDialog = false;
		
        boolean isScreenOn = false;
        // isScreenOn is used below API 20 and isInteractive on newer versions.
        if (Build.VERSION.SDK_INT < 20) {
            isScreenOn = pm.isScreenOn();
        } else {
            isScreenOn = pm.isInteractive();
        }
        Logger.log(Log.DEBUG,"do====notice=screenUp===="+isScreenOn);
        // Until the type-specific branch overwrites it, isNotifyDialog means "the screen is off or
        // locked". That alone gates posting for types that skip applyQuietHours, such as
        // recommend.
        boolean isNotifyDialog = !isScreenOn;//屏幕是否关闭，即锁屏时需要弹窗！
        KeyguardManager km = (KeyguardManager) context
                .getSystemService(Context.KEYGUARD_SERVICE);
        // A locked keyguard turns the popup flag on even when the screen is on; an unlocked one
        // marks the popup as dismissed instead.
        if (km.inKeyguardRestrictedInputMode()) {
        	isNotifyDialog |= true;//锁屏或者手机息屏时也需要弹窗
        } else if(!dismissDialog){
        	dismissDialog = true;
        	Logger.log(Log.DEBUG,"do====notice=dismiss6===="+dismissDialog);
        }
        // The assignment also replaces the context field with the application context, which lasts
        // past this call.
        ConfigOptions userSettings = SelranoUtil.loadUserSettings(context = context.getApplicationContext());
        
	    String title1 = "";
        // For a group conference the stored conference title replaces the caller's title; an empty
        // stored title falls back to the caller's title.
        if(conf!=null&&conf.getId()!=null&&conf.getId().length()>0&&StringUtil.isGroupChat(conf.getId())){
    		ConferenceDao mDao=ConferenceDao.getInstance(context);
    		title1=mDao.getConfTitle (conf.getId(),context);
        }
        String noticeTitle = (title1.length()>0)?title1:title;
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Reads only the topmost task. Its top activity decides below between the quick foreground
        // path and the full path.
        ComponentName cn = mActivityManager.getRunningTasks(1).get(0).topActivity;
        NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Every notification starts on the "NORMAL_VIBRATE" channel. applyQuietHours and
        // setNotificationSound may switch it later, but types that skip those calls keep this
        // channel.
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, "NORMAL_VIBRATE")
            .setLargeIcon(loadLargeIcon(largeIcon))
            .setSmallIcon(smallIcon)
            .setContentTitle(noticeTitle);
	    // With the main or calling screen in front, the builder is rebuilt without the large icon,
	    // giving a lighter notification while the user is inside the app.
	    if((cn.getShortClassName().endsWith("SelranoMainActivity") || cn.getShortClassName().endsWith("CallingActivity")) && isAppInForeground(context)){
		    Logger.log(Log.DEBUG,"NoticeSetManager.test notice00");
		    mBuilder = new NotificationCompat.Builder(context, "NORMAL_VIBRATE").setSmallIcon(smallIcon).setContentTitle(noticeTitle);
	    }else{
		    Logger.log(Log.DEBUG,"NoticeSetManager.test notice11");
	    }
        // Notifications as a whole are enabled only when this setting equals 1; any other value
        // returns before anything is posted.
        if (userSettings.getOffset()!=1) {
            return;
        }

   
        Intent resultIntent = null;
        
        // Chat messages get a sound level from the parsed message and from per-category user
        // settings, then a quiet-hours check.
        if(type==NotificationType.chat){
        	
        	BaseMsg bean = null;
        	// When the conference has alerts off, the else branch turns off posting and the popup,
        	// while the content is still converted below.
        	if(shouldNotify(conf)) {
        	    bean = MessageParser.parseMessage(content);
		        if(bean != null){
			        // Only messages left at the normal level take a sound level from the settings.
			        // Mail uses getCode(), subscription senders use getColor(), all others use
			        // getState(). A message with a raised level keeps its own level.
			        if(bean.getType() == BaseMsg.MsgType.mail){
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.bean.mail");
				        if(bean.getLevel() == getSoundLevel(0))
					        bean.setSecurityLevel(getVoiceLevel(userSettings.getCode()));
			        }else if(StringUtil.isSubscribe(msg.getDisplayName())){
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.bean.ispublicRoom  type="+bean.getType()+"   isPublicRoom" +
						        ""+StringUtil.isSubscribe(msg.getDisplayName()));
				        if(bean.getLevel() == getSoundLevel(0))
					        bean.setSecurityLevel(getVoiceLevel(userSettings.getColor()));
			        }else{
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.bean.normal");
				        if(bean.getLevel() == getSoundLevel(0))
					        bean.setSecurityLevel(getVoiceLevel(userSettings.getState()));
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.msgOwner:"+msg.getNickname());
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.getFromSubJid:"+msg.getReceiver());
				        Logger.log(Log.DEBUG,"do====NoticeSetManager.bean.notpublicRoom:"+msg.getReceiver());
			        }
		        }else{
			        Logger.log(Log.ERROR,"do====NoticeSetManager.bean == null");
		        }
		        // applyQuietHours also sets the channel and sound on the builder. Its result is
		        // inverted, so inside quiet hours no popup opens, and with the spacing setting
		        // equal to 1 nothing is posted either.
		        isNotifyDialog = !applyQuietHours(mBuilder, userSettings, bean != null ? bean.getLevel() : null, bean != null ? bean.getSecurityLevel() : null);//不在免打扰时间内，则弹窗！
		        // A spacing setting of -1 clears the text and disables the popup, so only the
		        // title shows.
		        if(userSettings.getSpacing()==-1){
			        Logger.log(Log.DEBUG,"do====notice=isNotifyDialog:2"+isNotifyDialog);
			        dismissDialog = true;
			        Logger.log(Log.DEBUG,"do====notice=dissmiss5:"+dismissDialog);
			        content = "";
		        }
		        
        	}else{
				// Muted conference: isNotify false stops every posting path below, the quick
				// foreground one included.
				isNotifyDialog = false;
				Logger.log(Log.DEBUG,"do====notice=isNotifyDialog:3"+isNotifyDialog);
				dismissDialog = true;
				Logger.log(Log.DEBUG,"do====notice=dissmiss4:"+dismissDialog);
				isNotify = false;
        	}
        	// Runs for every chat, muted or not, turning the raw message content into display text
        	// before it is used as a preview.
        	content = StringUtil.describeContent(content,context);
        }else if(type==NotificationType.system||type==NotificationType.friendcircle){
	        // System and friend-circle notices pass null levels, so when sound is allowed
	        // setNotificationSound uses the platform default sound.
	        isNotifyDialog = !applyQuietHours(mBuilder, userSettings, null, null);//不在免打扰时间内，则弹窗！
	        Logger.log(Log.DEBUG,"do====notice=isNotifyDialog2:"+isNotifyDialog);
        }
		
	    // With the main or calling screen in front and the screen on, the notification is posted
	    // at once under the type's id when isNotify holds (a muted conference posts nothing). This
	    // skips the click intent, the hidden form and the popup.
	    if((cn.getShortClassName().endsWith("SelranoMainActivity") || cn.getShortClassName().endsWith("CallingActivity"))  && isScreenOn && isAppInForeground(context)){
		    Logger.log(Log.DEBUG,"NoticeSetManager.test notice22");
		    Notification notification = mBuilder.build();
		    notification.flags = Notification.FLAG_AUTO_CANCEL;
		    if (isNotify)
			    mNotificationManager.notify(type.ordinal(), notification);
		    Logger.log(Log.DEBUG,"do====NoticeSetManager.isNotifyDialog:" + isNotifyDialog + " isnotify:" + isNotify);
		    return;
	    }else{
		    Logger.log(Log.DEBUG,"NoticeSetManager.test notice33");
	    }
		
	    // Reached only for unread values other than 0 and 1. Unless the "hidden_notice" preference
	    // is on, nothing is posted; with it on, a generic notification is shown that reveals
	    // neither sender nor text.
	    if(conf!=null&&conf.getUnread()!=0){
		    // The Boolean result is unboxed here, so the preference helper must return a non-null
		    // value.
		    if(!(SelranoUtil.getPreferenceValue(context,"hidden_notice",Boolean.class))){
			    return;
		    }
			isNotifyDialog=false;
		    Logger.log(Log.DEBUG,"do====notice=isNotifyDialog:4"+isNotifyDialog);
		    dismissDialog = true;
		    Logger.log(Log.DEBUG,"do====notice=dissmiss3:"+dismissDialog);
		    // The title is removed and a fixed prompt replaces the text, so the message is not
		    // shown on the lock screen or in the shade.
		    mBuilder.setContentTitle(null);
		    mBuilder.setContentText(context.getResources().getString(R.string.notice_new_message_prompt));
		    mBuilder.setAutoCancel(true);
		    // Switching to the hidden type changes the notification id to the hidden ordinal. The
		    // final posting block then uses that id, so the generic notice replaces only an
		    // earlier generic notice.
		    type = NotificationType.hidden;
		    PendingIntent resultPendingIntent = PendingIntent.getActivity(
				    context,
				    0,
				    new Intent(),// 添加为一个空的Intent
				    PendingIntent.FLAG_IMMUTABLE);
		    mBuilder.setContentIntent(resultPendingIntent);
	    }else{
		    // Extras tell the opened activity which room was current before (pre_chatroomjid),
		    // which one to open (to), that it came from a notification, and the unread count.
		    resultIntent = new Intent(context, cls);
		    AppContext appContext = (AppContext) context.getApplicationContext();
		    String currentFlag = "";
		    if(appContext!=null){
			    currentFlag = appContext.getFlag();
		    }
		    resultIntent.putExtra("pre_chatroomjid", currentFlag);
		    resultIntent.putExtra("to", flag);
		    resultIntent.putExtra("fromNotice", true);
		    resultIntent.putExtra("Unread", unread);
		    if(type==NotificationType.friendcircle){
		   	 	resultIntent.putExtra("hasNew", true);
		    }
		    // Every target except the class named ZSFWebViewActivity starts in a new task,
		    // resetting that task if needed.
		    if(!cls.getSimpleName().equals("ZSFWebViewActivity")){
		   	 	Logger.log(Log.DEBUG,"rlk roomid---00000000000");
		   	 	resultIntent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
		    }
		    PendingIntent resultPendingIntent;
		    // Friend-circle opens its activity directly; every other type builds a back stack from
		    // the target's declared parent, so Back leads to that parent. FLAG_CANCEL_CURRENT
		    // replaces the earlier stack intent that uses request code 0.
		    if(type==NotificationType.friendcircle){
		   	 resultPendingIntent = PendingIntent.getActivity(
					    context,
					    0,
					    resultIntent,
					    PendingIntent.FLAG_MUTABLE
			    );
		    }else{
			    // addParentStack reads the parent declared for cls in the manifest; a class with
			    // none gives a stack holding only resultIntent.
			    TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
			    stackBuilder.addParentStack(cls);
			    stackBuilder.addNextIntent(resultIntent);
			    resultPendingIntent = stackBuilder.getPendingIntent(0,PendingIntent.FLAG_CANCEL_CURRENT|PendingIntent.FLAG_MUTABLE);
		    }
		    mBuilder.setContentIntent(resultPendingIntent);
		    // A spacing setting of 1 shows a preview with the sender. Any other value shows only a
		    // generic "new message" text when a message exists, so the content stays hidden.
		    if(userSettings.getSpacing()==1){
				if(msg != null){
					// Messages with direction 3 leave the sender out of the preview.
					if(msg.getDirection() != 3){
						Logger.log(Log.DEBUG,"rlk roomid--->"+msg.getReceiver());
						String sub_title;
						if(StringUtil.isSubscribe(msg.getReceiver())){
							sub_title = title;
							Logger.log(Log.DEBUG,"rlk sub suername--->"+ title);
						}else{
							sub_title = StringUtils.unescapeFromXMLForNickName(msg.getDisplayName());
							Logger.log(Log.DEBUG,"rlk not sub suername--->"+ sub_title);
						}
						Logger.log(Log.DEBUG,"rlk not sub unreadCount--->"+ unread);
						String selranoOATitlt = "";

						// For the civetoa message type, the task content is appended after the
						// preview text.
						if(msg.getParsedContent().getType() == BaseMsg.MsgType.civetoa){
							selranoOATitlt = ((SelranoOAMsg)(msg.getParsedContent())).getTaskContent();
						}
						// Example: unread 3, sender name S and preview P give "[3" + the messages
						// string + "]S：P". With unread 1 the text is just "S：P".
						if(unread >1){
							mBuilder.setContentText("["+unread+context.getResources().getString(R.string.messages)+"]"+sub_title+"："+EmojiHtml.toSpanned(StringUtil.previewText(content))+selranoOATitlt);
						}else{
							mBuilder.setContentText(sub_title+"："+EmojiHtml.toSpanned(StringUtil.previewText(content))+selranoOATitlt);
						}
					}else{
						if(unread >1){
							mBuilder.setContentText("["+unread+context.getResources().getString(R.string.messages)+"] "+EmojiHtml.toSpanned(StringUtil.previewText(content)));
						}else{
							mBuilder.setContentText(EmojiHtml.toSpanned(StringUtil.previewText(content)));
						}
					}
					// The shortened preview becomes the content that the popup activity receives
					// further down.
					content = StringUtil.previewText(content);
				}else{
					mBuilder.setContentText(EmojiHtml.toSpanned(StringUtil.previewText(content)));
					content = EmojiHtml.toSpanned(StringUtil.previewText(content)).toString();
				}
		    }else{
			    // Without a message, and with spacing not 1, the text stays unset, so only the
			    // title shows.
			    if(msg != null){
				    mBuilder.setContentText(context.getResources().getString(R.string.new_message));
			    }
		    }
	    }
	    // The direct assignment replaces all builder flags with FLAG_AUTO_CANCEL, so tapping
	    // always removes the notification.
	    Notification notification = mBuilder.build();
        notification.flags = Notification.FLAG_AUTO_CANCEL;
	    // Friend-circle notices are never posted in this block, so they appear only through the
	    // quick foreground path above.
	    if(type!=NotificationType.friendcircle){
	    	
		    // With spacing 1, a notification is posted only if isNotify holds and the popup flag
		    // is still set, which for chats means outside quiet hours.
		    if(userSettings.getSpacing()==1){

			    if (isNotify && isNotifyDialog) {

				    if(msg != null){
					    // The untagged notification for this type is cancelled first. The new one
					    // is tagged with the message's getPhoneticName(), the meeting id, so each
					    // conversation keeps its own entry and a new message replaces only the
					    // entry for its own conversation.
					    mNotificationManager.cancel(type.ordinal());
					    mNotificationManager.notify(msg.getPhoneticName(),type.ordinal(), notification);
				    }else {
					    mNotificationManager.notify(type.ordinal(), notification);
				    }
			    }
		    	// Top activity is read again because posting may have changed it. If the popup
		    	// activity is already in front and not dismissed, the popup flag is forced on so
		    	// it is refreshed.
		    	ComponentName cn3 = mActivityManager.getRunningTasks(1).get(0).topActivity;
				if(!dismissDialog&&cn3 .getShortClassName().endsWith("NotificationActivity")){
					isNotifyDialog |= true;//锁屏或者手机息屏时也需要弹窗
					Logger.log(Log.DEBUG,"do====notice=isNotifyDialog:6"+isNotifyDialog);
				}
				// A limit setting other than 1 turns the popup off after the notification has been
				// posted.
				if (userSettings.getLimit()!=1) {
					isNotifyDialog = false;
					Logger.log(Log.DEBUG,"do====notice=isNotifyDialog:5"+isNotifyDialog);
				}

			    Logger.log(Log.DEBUG,"do====notice=isNotifyDialog1:"+isNotifyDialog);
				if(isNotifyDialog){

					// If the keyguard is not locked, the screen is off and this app's own
					// activity, other than the popup, is on top, a bright wake lock with
					// ACQUIRE_CAUSES_WAKEUP turns the screen on; it is released at once.
					if (!km.inKeyguardRestrictedInputMode()) {
						if(cn3.getPackageName().equals(context.getPackageName())&& !cn3 .getShortClassName().endsWith("NotificationActivity")  ){
							PowerManager pManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
							if ( !pManager.isScreenOn()) {
								PowerManager.WakeLock lock = pManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
								lock.acquire();
								lock.release();
							}
						}
					}

					Logger.log(Log.DEBUG,"do====notice=dissmiss2:"+dismissDialog+"    isNotifyDialog:"+isNotifyDialog);
					// The popup opens only while dismissDialog is false and a message exists, and
					// never for shared-location messages. It receives the message and its content,
					// with civetoa task content appended.
					if(!dismissDialog && msg != null &&!(msg.getParsedContent()!=null&&msg.getParsedContent().getType() == BaseMsg.MsgType.sharelocation)){//地图不需要弹窗
					Intent intent = new Intent(context, NotificationActivity.class);
					intent.putExtra("immessage.key",msg);
					content = msg.getParsedContent().getType() == BaseMsg.MsgType.civetoa?content+((SelranoOAMsg)(msg.getParsedContent())).getTaskContent():content;
					intent.putExtra("message", content);
		        	intent.putExtra("isShortcut", true);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					context.startActivity(intent);
						}
				}
		    }else if (isNotify) {
		    	// Without spacing 1, all earlier notifications are cleared, so only the newest one
		    	// remains, under the type's id.
		    	mNotificationManager.cancelAll();
				mNotificationManager.notify(type.ordinal(), notification);
			}
	    }
		// Starts the cooldown only when none is running, so a message arriving inside the five
		// seconds does not extend it.
		if(!cooldown){
			cooldown = true;
			startCooldownTimer();
		}
	}
	
	/**
	 * Builds the title and content for a chat message and hands them to postNotification as a
	 * chat, using the message's meeting id as the flag. A conference whose unread value is exactly
	 * 1 is dropped here too.
	 */
	public void showChatNotification(IMMessage immessage,Integer unread,boolean multiSender, ConferenceInfo2 conf){
		if(conf!=null&&conf.getUnread()==1){
			return;
		}
		String meetingid = immessage.getPhoneticName();
        String title  = "";
		
		ConfigOptions userSettings = SelranoUtil.loadUserSettings(context);
		
        	
		// With spacing 1 the title names the sender or group; any other value uses the app name,
		// so the sender stays hidden.
		if(userSettings.getSpacing() == 1){
			 if(!multiSender){
				 if(StringUtil.isSubscribe(immessage.getReceiver())){
					  SubscribeMainBean subBean = SubscribeManager.getInstance(context).getBySelranoId(immessage.getReceiver());
					  if(subBean != null){
						  title = subBean.getSubContent();
					  }else{
						  title = StringUtil.getUserPart(immessage.getReceiver());
						  Logger.log(Log.DEBUG, "do====setChatNotification----syb==null---title--->"+title);
					  }
					  
				 }else{
					 title = immessage.getDisplayName();
				 }
			}else{
				// Up to three occupants are joined with commas, then "..." is added. Example:
				// occupants A, B, C, D give "A,B,C..."; occupants A, B give "A,B...". An empty or
				// missing list gives the "new message" string.
				if(multiSender){
					ConferenceDao mDao=ConferenceDao.getInstance(context);
		            final List<SortableItem> occupants = mDao.getOccupants(immessage.getReceiver());
		            if(occupants == null || occupants.size()==0){//成员为空时显示新消息提示
		                title = context.getResources().getString(R.string.new_message);
		            }else if(occupants.size()>0){
		            	String showOccupants="";
		            	int len=occupants.size();
		            	// Caps the count at three, so the loop index stays inside the list.
		            	int showIndex=len>3?3:len;
		            	for(int i=0;i<showIndex;i++){
		            		showOccupants+=StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(occupants.get(i).getId(), occupants.get(i).getName()))+",";
		            	}
		            	// Drops the trailing comma before adding "...". The list holds at least
		            	// one occupant here, so the length is at least 1.
		            	showOccupants=showOccupants.substring(0,showOccupants.length()-1)+"...";
		            	title = showOccupants;
		            }else{
		            	title = context.getResources().getString(R.string.new_message);
		            }
				}else{
					title = context.getResources().getString(R.string.new_message);
				}
			}
		}else{
			// Taken from a different package's R class than the other strings in this method.
			title = context.getResources().getString(com.raltarel.chat.R.string.app_name);
		}
        
        String content = immessage.getContent() ;
        // Group-invite messages arrive as JSON with "inviter" and "members". Their content becomes
        // the inviter's name followed by the member count formatted into
        // invite_members_num_prompt.
        if(!StringUtil.isBlank(immessage.getContent())
        		&&MessageParser.isJsonValid(immessage.getContent())){
        	try {
				JSONObject json = new JSONObject(immessage.getContent());
				// Any failure here, such as an unknown inviter or bad JSON, is caught and printed,
				// and the raw message content is left as the content.
				if(json.has("inviter")&&json.has("members")){
					String inviter = json.getString("inviter");
					ConferenceDao mDao=ConferenceDao.getInstance(context);
		            SortableItem occupant = mDao.getOccupant(immessage.getPhoneticName(), inviter);
		            String ocName = StringUtils.unescapeFromXMLForNickName(StringUtil.stripNickPrefixAlt(StringUtil.getUserPart(occupant.getId()),occupant.getName()));
					JSONArray members =  json.getJSONArray("members");
					int len = members.length();
					if(!StringUtil.isBlank(ocName)&&members.length()>0){
						content = ocName+String.format(context.getResources().getString(R.string.invite_members_num_prompt),len) ;
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
        }

		// The meeting id travels as the flag; postNotification compares it with the current room
		// to keep the open conversation quiet.
		postNotification(R.drawable.notification_icon, R.mipmap.ic_launcher, title, content,
				ChatActivity.class, meetingid,
				NotificationType.chat,unread,immessage,conf);
	}

    /**
     * Returns true when the current time falls inside the quiet-hours window and then puts the
     * builder on the silent channel. Otherwise the channel and sound come from the user settings;
     * with the quiet-hours setting off, the result is always false.
     */
    public boolean applyQuietHours(NotificationCompat.Builder mBuilder, ConfigOptions userSettings, BaseMsg.Level level, BaseMsg.SecurityLevel soundLevel){
        int selectedIndex = userSettings.getSelectedIndex();
        boolean disturbFlag = false;

        // Quiet hours apply only when this setting is above 0.
        if (selectedIndex>0) {
            String aState_value =  userSettings.getDescription();
            String aColor_value = userSettings.getName();
           
            int nSplitPos = 0;
            // Times are read as "HH:MM" with the separator at index 2 and turned into HHMM
            // numbers. Example: "08:30" gives hour 8 and minute 30, so 830. "22:05" gives 22 and
            // 5, so 2205. An empty string gives 0.
            if(aState_value.length()>0){
            	int nHour = 0;
            	// A leading zero is skipped by reading a single digit instead of two; the
            	// resulting number is the same either way.
            	if(aState_value.substring(0,1).equals("0")){
            		nHour = Integer.valueOf(aState_value.substring(1,2));
            	}else{
            		nHour = Integer.valueOf(aState_value.substring(0,2));
            	}
            	int nMinute = 0;
            	if(aState_value.substring(3,4).equals("0")){
            		nMinute = Integer.valueOf(aState_value.substring(4,5));
            	}else{
            		nMinute = Integer.valueOf(aState_value.substring(3,5));
            	}
            	// Hours times 100 plus minutes, so times compare as plain integers, with 2359 as
            	// the largest.
            	nSplitPos = (nHour*100) + nMinute;
            }
            aState_value = nSplitPos+"";
            int nStartTime = (aState_value.equals(""))? 0 : Integer.parseInt(aState_value);   
            int nEndTime = 0;
            
            nSplitPos = 0;
            if(aColor_value.length()>0){
            	int nHour = 0;
            	if(aColor_value.substring(0,1).equals("0")){
            		nHour = Integer.valueOf(aColor_value.substring(1,2));
            	}else{
            		nHour = Integer.valueOf(aColor_value.substring(0,2));
            	}
            	
            	int nMinute = 0;
            	if(aColor_value.substring(3,4).equals("0")){
            		nMinute = Integer.valueOf(aColor_value.substring(4,5));
            	}else{
            		nMinute = Integer.valueOf(aColor_value.substring(3,5));
            	}
            	nSplitPos = (nHour*100) + nMinute;
            }
            aColor_value = nSplitPos+"";
            
            nEndTime = (aColor_value.equals(""))? 0:Integer.parseInt(aColor_value);
        	
            Date currDate = new Date();
            
            // Current local time in the same HHMM form; 14:07 becomes 1407.
            int dateTime = (currDate.getHours()*100) + currDate.getMinutes();
            // A start later than the end means the window spans midnight. Example: start 2200, end
            // 700: 2330 and 630 are inside, 1200 is not. Both ends are exclusive, so 2200 exactly
            // is not quiet.
            if(nStartTime > nEndTime){
            	if((dateTime >nStartTime) || ((dateTime < nEndTime))){		
    				disturbFlag = true;
    			}
            }else{
            	if((dateTime >nStartTime) && ((dateTime < nEndTime))){
    				disturbFlag = true;
    			}
            }
            
            Logger.log(Log.ERROR, "kara1233===============dateTime=="+dateTime+"==="+"nEndTime==="+nEndTime+"===nStartTime==="+nStartTime+"====disturbFlag=="+disturbFlag);
            if(disturbFlag==false){//不在免打扰时间段内，会根据设置弹出对话框，And维持原来消息机制
            	// Sound or vibration is added only when one of them is enabled and no cooldown is
            	// running; otherwise the silent channel is used. isActive() drives vibration and
            	// getMaxCount() drives sound.
            	if ((userSettings.getMaxCount()==1 || userSettings.isActive()==1)&& !cooldown) {
                    setNotificationSound(mBuilder, level, soundLevel, userSettings.isActive() == 1, userSettings.getMaxCount() == 1);
                } else {
                    mBuilder.setChannelId("NO_NOTIFICATION");
                }
            }else{//在免打扰的时间范围内，则不弹出对话框
            	mBuilder.setChannelId("NO_NOTIFICATION");
            }
			
			
		} else {
            if ((userSettings.getMaxCount()==1 || userSettings.isActive()==1)&& !cooldown){
                setNotificationSound(mBuilder, level, soundLevel, userSettings.isActive() == 1, userSettings.getMaxCount() == 1);
            } else {
                mBuilder.setChannelId("NO_NOTIFICATION");
            }
		}
        
		return disturbFlag;
	}
	
	/**
	 * Type 5 posts a friend-circle notice and type 9 a friend recommendation, both with a fixed
	 * "click to view" text. Type 7 posts nothing.
	 */
	public void showSocialNotification(int type){
		Class cls = null;
		String title = "";
		NotificationType notificationType = null;
		// The values 5, 7 and 9 are the codes this method receives; each case picks the title,
		// target activity and notification type.
		if(type == 5){
		 	notificationType = NotificationType.friendcircle;
		 	title = context.getResources().getString(R.string.friendcircle_notice);
		 	cls = FriendsCircleActivity.class;
		}else if(type == 7){
			return;
		}else if(type == 9){//推荐好友
			notificationType = NotificationType.recommend;
			title = context.getResources().getString(R.string.recommend_friend);
			cls = RecommendActivity.class;
		}
	 	showNotification(R.drawable.notification_icon, R.mipmap.ic_launcher, title,context.getResources().getString(R.string.click_view),cls,"",notificationType);
	}
	
	/**
	 * 设置消息 提醒
	 */
	public void setNotificationSound(NotificationCompat.Builder mBuilder, BaseMsg.Level level, BaseMsg.SecurityLevel soundLevel, boolean vibrate, boolean playSound) {
		// Picks both the channel and the legacy sound for the builder. On Android O and later the
		// channel decides what is heard, since those channels carry their own sounds.
		Uri uri = null;
		// setDefaults replaces earlier defaults, so with a null level the DEFAULT_SOUND call below
		// overrides this vibration default.
		if(vibrate){
			mBuilder.setDefaults(Notification.DEFAULT_VIBRATE);
		}
		// A null level, as passed for system and friend-circle notices, uses the platform default
		// sound and leaves the channel as it was.
		if(level == null){
			mBuilder.setDefaults(Notification.DEFAULT_SOUND);
		} 
		else {
			// Normal messages take their level from soundLevel, shifted down by one ordinal, so
			// its first constant gives -1 and its second gives 0. Other levels use their own
			// ordinal. Example: a soundLevel with ordinal 3 selects case 2.
			int voiceLevel = 0;
			if(level == BaseMsg.Level.normal){
				// A null soundLevel counts as 0, the lowest audible level.
				voiceLevel = soundLevel!=null?(soundLevel.ordinal()-1):0;
			}else{
				voiceLevel = level.ordinal();
			}
			
			Logger.log(Log.DEBUG,"do====NoticeSetManager.setNewSoundLevel :level:"+level+" soundLevel:"+soundLevel+" voiceLevel:"+voiceLevel);
			// In each audible case both flags pick the matching _VIBRATE channel, sound alone
			// picks the plain one, and vibration alone picks "VIBRATE". With both flags off the
			// channel stays as it was.
			switch (voiceLevel) {
				case 0:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820557");
					if(vibrate&&playSound){
						mBuilder.setChannelId("NORMAL_VIBRATE");
					}else if(playSound){
                        mBuilder.setChannelId("NORMAL");
                    }else if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }
					break;
				case 1:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820558");
					if(vibrate&&playSound){
						mBuilder.setChannelId("HAR1D_VIBRATE");
					}else if(playSound){
                        mBuilder.setChannelId("HAR1D");
                    }else if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }
					break;
				case 2:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820559");
					if(vibrate&&playSound){
						mBuilder.setChannelId("HARDER_VIBRATE");
					}else if(playSound){
                        mBuilder.setChannelId("HARDER");
                    }else if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }
					break;
				case 3:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820560");
					if(vibrate&&playSound){
                        mBuilder.setChannelId("VERYHARD_VIBRATE");
                    }else if(playSound){
                        mBuilder.setChannelId("VERYHARD");
                    }else if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }
					break;
				case 4:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820561");
					if(vibrate&&playSound){
                        mBuilder.setChannelId("HARDEST_VIBRATE");
                    }else if(playSound){
                        mBuilder.setChannelId("HARDEST");
                    }else if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }
					break;
				// A value of -1 plays no sound: vibration alone picks "VIBRATE", otherwise the
				// silent channel is used.
				case -1:
					if(vibrate){
                        mBuilder.setChannelId("VIBRATE");
                    }else{
                        mBuilder.setChannelId("NO_NOTIFICATION");
                    }
					break;
				default:
					uri = Uri.parse("android.resource://" + context.getPackageName() + "/2131820557");
					break;
			}

			// The legacy sound applies only when sound is enabled; it sets the sound on pre-O
			// devices, where channels do not exist.
			if (uri != null && playSound) {
				mBuilder.setSound(uri);
			}
		}
	}

	/**
	 * Runs on the Timer's own thread when the five-second delay expires and ends the cooldown
	 * started by postNotification.
	 */
	public class CooldownTask extends TimerTask {
		@Override
		public void run() {
			cooldown = false;
		}
	}

	/**
	 * Each call creates its own Timer and schedules one run of CooldownTask after 5000 ms.
	 */
	public final void startCooldownTimer() {
		long DELAY = 5000L;
		Timer timer = new Timer();
        timer.schedule(new CooldownTask(), DELAY);
	}

	/** The notification kinds under the name the call service uses (the NotificationType constants). */

	public static final class Type {

		/**
		 * Each alias is the same enum constant, so comparisons with == and ordinal ids match
		 * NotificationType exactly; civetwall has no alias.
		 */
		public static final NotificationType chat = NotificationType.chat;

		public static final NotificationType friendcircle = NotificationType.friendcircle;

		public static final NotificationType system = NotificationType.system;

		public static final NotificationType phonemetting = NotificationType.phonemetting;

		public static final NotificationType recommend = NotificationType.recommend;

		public static final NotificationType logout = NotificationType.logout;

		public static final NotificationType clean_data = NotificationType.clean_data;

		public static final NotificationType hidden = NotificationType.hidden;

		/**
		 * The private constructor keeps this holder from being instantiated.
		 */
		private Type() {

		}

	}

	/** A missed or ended call: posted like a chat notification of the caller's chat. */

	public void showCallNotification(int smallIcon, int largeIcon, String title, String content, Class<?> cls, String flag,

			NotificationType type, Integer rosterId, IMMessage msg, ChatInfo chat) {

		// The unread count comes from the chat record: chat null or 0 gives 1, and 4 gives 4. conf
		// is null, so the conference-based early returns and the hidden form are skipped.
		postNotification(smallIcon, largeIcon, title, content, cls, flag, type, chat == null || chat.getUnread() == 0 ? 1 : chat.getUnread(), msg, null);

	}

	/** Posts the notification (see postNotification) when needed is true. */
	public void postNotificationIfNeeded(int smallIcon, int largeIcon, String title, String content,
			Class<?> cls, String flag, NotificationType type, Integer unread, IMMessage msg, ConferenceInfo2 conf, boolean needed) {
		if (needed) {
			postNotification(smallIcon, largeIcon, title, content, cls, flag, type, unread, msg, conf);
		}
	}
}
