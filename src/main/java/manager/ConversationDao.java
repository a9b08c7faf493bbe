package manager;

import android.content.Context;

import com.raltarel.civetphone.data.dao.ChatRoomManager;

import data.Conversation;

/** A chat's stored settings for its notifications: a room's conf_info row or a one-to-one chat's record. */
public class ConversationDao {

    public static ConversationDao instance;
    public Context context;

    public ConversationDao(Context context) {
        this.context = context;
    }

    public static synchronized ConversationDao getInstance(Context context) {
        if (instance == null) {
            instance = new ConversationDao(context.getApplicationContext());
        }
        return instance;
    }

    /** The chat's settings, or null when none are stored. */
    public Conversation getConversation(String jid) {
        return Conversation.of(ChatRoomManager.getInstance(context).getChatGroup(jid));
    }
}
