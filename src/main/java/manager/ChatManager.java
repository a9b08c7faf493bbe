package manager;

import android.content.Context;

import com.raltarel.civetphone.model.bean.IMMessage;

import app.store.ContacterManager;
import app.store.MessageDao;
import util.StringUtil;
import x1.ChatInfo;

/** The chat records the call screens write and read: local messages and a chat's summary. */
public class ChatManager {

    public static ChatManager instance;
    public Context context;

    public ChatManager(Context context) {
        this.context = context;
    }

    public static synchronized ChatManager getInstance(Context context) {
        if (instance == null) {
            instance = new ChatManager(context.getApplicationContext() != null ? context.getApplicationContext() : context);
        }
        return instance;
    }

    /** Makes the instance (and the message store) ready. */
    public static void init(Context context) {
        getInstance(context);
        MessageDao.getInstance(context);
    }

    /** Stores a message in its chat; the row id. */
    public long saveMessage(IMMessage message) {
        return MessageDao.getInstance(context).insertMessage(message);
    }

    /** Rewrites a stored message. */
    public static int updateMessage(IMMessage message) {
        return MessageDao.updateMessage(message);
    }

    /** A one-to-one chat's peer, display name and unread count. */
    public ChatInfo getChatInfo(String jid) {
        String bare = StringUtil.toBareJid(jid);
        ChatInfo chat = new ChatInfo(bare, ContacterManager.getInstance(context).getDisplayName(bare));
        chat.unread = MessageDao.getInstance(context).getUnreadCount(bare);
        return chat;
    }
}
