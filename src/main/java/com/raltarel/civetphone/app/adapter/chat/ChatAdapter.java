package com.raltarel.civetphone.app.adapter.chat;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.message.MessageItem;

import java.util.ArrayList;
import java.util.List;

import app.contact.MessageParser;
import app.util.ChatMessageMenu;
import util.DateUtil;

/**
 * The chat screen's message list: one MessageItem row per message, the incoming ones on the
 * left, the user's own (direction 1) on the right, notices (other directions) centred. Keeps the
 * messages the user ticks while choosing (forward, report, delete).
 */
public class ChatAdapter extends BaseAdapter {

    private static final int TYPE_IN = 0, TYPE_OUT = 1, TYPE_NOTICE = 2;

    private final BaseActivity activity;
    private final Context context;
    private List<IMMessage> messages;
    private final ListView listView;
    private final List<IMMessage> selectedMessages = new ArrayList<IMMessage>();
    private final List<String> timeMarks = new ArrayList<String>();
    private boolean groupChat;
    private boolean friendChat;
    private boolean recallable;
    private boolean encryptMode;
    private String chatJid;

    private View.OnClickListener msgClickListener;
    private View.OnLongClickListener messageLongClickListener;
    private CompoundButton.OnCheckedChangeListener checkedChangeListener;
    private View.OnClickListener avatarClickListener;
    /** A long press on a bubble opens the message's action menu (copy, forward, reply, recall, collect, choose, delete). */
    private final View.OnLongClickListener actionMenuListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            IMMessage message = (IMMessage) v.getTag(R.id.msg_image);
            new ChatMessageMenu(activity, context, MessageParser.parseMessage(message.getContent()), message, v, chatJid,
                    selectedMessages, recallable).showMenuDialog();
            return true;
        }
    };

    public ChatAdapter(BaseActivity activity, Context context, List<IMMessage> messages, ListView listView,
                       boolean groupChat, String chatJid, boolean recallable) {
        this.activity = activity;
        this.context = context;
        this.messages = messages != null ? messages : new ArrayList<IMMessage>();
        this.listView = listView;
        this.groupChat = groupChat;
        this.chatJid = chatJid;
        this.recallable = recallable;
    }

    public List<IMMessage> getSelectedMessages() {
        return selectedMessages;
    }

    public void setMessages(List<IMMessage> messages) {
        this.messages = messages != null ? messages : new ArrayList<IMMessage>();
        notifyDataSetChanged();
    }

    public void refresh() {
        notifyDataSetChanged();
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setFriendChat(boolean friendChat) {
        this.friendChat = friendChat;
    }

    public void setChatJid(String chatJid) {
        this.chatJid = chatJid;
    }

    /** A private (burn after reading) chat: rows count their messages down while shown. */
    public void setEncryptMode(boolean encryptMode) {
        this.encryptMode = encryptMode;
        notifyDataSetChanged();
    }

    public boolean isEncryptMode() {
        return encryptMode;
    }

    public void setMsgClickListener(View.OnClickListener listener) {
        msgClickListener = listener;
    }

    /** A long press on an avatar (the screen puts "@name" into the input). */
    public void setMessageLongClickListener(View.OnLongClickListener listener) {
        messageLongClickListener = listener;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setAvatarClickListener(View.OnClickListener listener) {
        avatarClickListener = listener;
    }

    /** Forgets what the rows showed (time marks) so they are drawn again from the messages. */
    public void clearCache() {
        timeMarks.clear();
        notifyDataSetChanged();
    }

    /** Empties the choices and marks when the chat is left. */
    public void clear() {
        selectedMessages.clear();
        timeMarks.clear();
    }

    /** Lets go of the messages and choices once the chat closes. */
    public void release() {
        selectedMessages.clear();
        timeMarks.clear();
        messages = new ArrayList<IMMessage>();
    }

    @Override
    public int getCount() {
        return messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getItemViewType(int position) {
        int direction = messages.get(position).getDirection();
        return direction == 0 ? TYPE_IN : direction == 1 ? TYPE_OUT : TYPE_NOTICE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        IMMessage message = messages.get(position);
        int type = getItemViewType(position);
        MessageItem.BaseHolder holder;
        View row = convertView;
        if (row == null) {
            MessageItem item = new MessageItem(activity, context, message);
            item.setMsgClickListener(msgClickListener);
            item.setHeadClickListener(avatarClickListener);
            item.setHeadLongClickListener(messageLongClickListener);
            item.setMsgLongClickListener(actionMenuListener);
            item.setCheckedChangeListener(checkedChangeListener);
            holder = type == TYPE_IN ? item.getLeftHolder() : type == TYPE_OUT ? item.getRightHolder() : item.getNotifyHolder();
            row = holder.createView();
            row.setTag(holder);
        } else {
            holder = (MessageItem.BaseHolder) row.getTag();
        }
        holder.bindMessage(message);
        holder.setShowName(groupChat);
        holder.bindContent(message.getParsedContent());
        holder.setTimeMarks(timeMarks(position));
        if (MessageItem.selectMode || MessageItem.multiSelectMode) {
            holder.setChecked(selectedMessages.contains(message));
        }
        return row;
    }

    /** The ids of the messages that show their time: the first, and any more than five minutes after the one before. */
    private List<String> timeMarks(int position) {
        IMMessage message = messages.get(position);
        String id = message.getSubject();
        if (id != null && !timeMarks.contains(id)) {
            if (position == 0 || DateUtil.isOverFiveMinutes(DateUtil.parseDate(messages.get(position - 1).getTime()),
                DateUtil.parseDate(message.getTime()))) {
                timeMarks.add(id);
            }
        }
        return timeMarks;
    }
}
