/*
 * Adapts a list of chat messages to a ListView, choosing one of many row layouts from each
 * message's state and parsed content type. getItemViewType maps state and content type to a row
 * type number, and getView uses the same state checks to create or reuse a holder from a
 * MessageItem and bind the message to it. The adapter keeps the message list, the multi-select
 * list, a per-sender name cache and one time-mark list that every bound row appends to. Row
 * listeners are handed to each MessageItem only when a new row view is created, so the listener
 * setters take effect for rows built after they are called.
 */
package app.adapter2;

import android.animation.Animator;
import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.WritingMessageActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.message.MessageItem;
import com.raltarel.view.widget.message.MessageItem.AdHolder;
import com.raltarel.view.widget.message.MessageItem.AnnouncementHolder;
import com.raltarel.view.widget.message.MessageItem.BaseHolder;
import com.raltarel.view.widget.message.MessageItem.DetailMessageHolder;
import com.raltarel.view.widget.message.MessageItem.MailMessageHolder;
import com.raltarel.view.widget.message.MessageItem.NotifyHolder;
import com.raltarel.view.widget.message.MessageItem.PayHolder;
import com.raltarel.view.widget.message.MessageItem.ThemeMsgHolder;
import com.raltarel.view.widget.message.MessageItem.UnreadTitleHolder;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.contact.MessageParser;
import logging.Logger;
import app.message.AnnouncementMsg;
import app.message.BaseMsg;
import app.message.NormalMessage;
import app.message.ReplyMsg;
import app.model2.SubscribeMainBean;
import app.store.ConferenceDao;
import app.store.SubscribeManager;
import trace.ClickTracer;
import app.util.ChatMessageMenu;
import app.util.MarkUtil;
import util.StringUtil;
import selrano.config.AppConstant;

@SuppressLint("NewApi")
public class MessageAdapter extends BaseAdapter {

    /**
     * The list is stored by reference from the constructor or the update methods, so changes made
     * by its owner show up on the next getView or notifyDataSetChanged.
     */
    public List<IMMessage> messages;

    /**
     * Maps a sender jid to the display name found by resolveName; it is null until the
     * constructor's admin flag or the first resolveName call creates it.
     */
    public Map<String, String> nameCache;

    public ListView listView;

    public BaseActivity activity;
    public Context context;

    /**
     * Passed to ChatMessageMenu by showActionMenu; setChatJid replaces it.
     */
    public String ownerJid;

    public boolean isGroup;

    /**
     * When true, rows for received messages (state 0) show their edit control and refresh its
     * state; other row kinds ignore it.
     */
    public boolean editable = false;

    /**
     * When true, the row at position 0 is flagged as the first item so it can show its time.
     */
    public boolean showFirstTime = false;

    /**
     * Gates whether rows get time marks from updateTimeMarks at all.
     */
    public boolean showSenderName = true;

    /**
     * Messages picked in multi-select mode; rows show as checked when this list contains their
     * message, and it is also handed to ChatMessageMenu.
     */
    public List<IMMessage> selectedMessages = null;
    public ChatMessageMenu actionMenu;

    /**
     * Shared by every row bound in this adapter: updateTimeMarks appends subjects to it and
     * returns this same list, and only clearTimeMarks empties it.
     */
    public ArrayList<String> timeMarks = new ArrayList<>();

    /**
     * Any long press on a message body opens the action menu and consumes the event so no click
     * follows.
     */
    public View.OnLongClickListener msgLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            showActionMenu(v);
            return true;
        }
    };

    /**
     * Static, so the last-tap time is shared by all adapter instances, not kept per list.
     */
    public static long lastClickTime;
    /**
     * Tells a single tap from a double tap by time: a tap within 1000 ms of the stored one counts
     * as a double. Example: taps at 5000, 5600 and 5900 ms; the first stores 5000, the second is
     * 600 ms later so it opens the editor and resets the time to 0, and the third is then 5900 ms
     * after 0, so it counts as a new single tap.
     */
    public View.OnClickListener normalClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                long currentTime = System.currentTimeMillis();
                // The row stores its IMMessage under the msg_image tag key; the content is parsed
                // again here, not taken from getParsedContent.
                IMMessage tnMessage = (IMMessage) v.getTag(R.id.msg_image);
                BaseMsg pm = MessageParser.parseMessage(tnMessage.getContent());
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    // 单击事件
                } else {
                    // Resetting to 0 keeps a third quick tap from being read as another double
                    // tap.
                    lastClickTime = 0;
                    // 双击事件
                    if (pm!=null&&pm.getType() == BaseMsg.MsgType.replymsg){
                        // 编辑
                        ReplyMsg replyMsg= (ReplyMsg) pm;
                        Intent intentWriteMessage = new Intent();
                        intentWriteMessage.setClass(activity,WritingMessageActivity.class);
                        intentWriteMessage.putExtra("content", replyMsg.getContent());
                        // A reply message is opened with a countdown of -1 and its own message id,
                        // while a normal message passes its index and subject.
                        intentWriteMessage.putExtra("countdown",-1);
                        intentWriteMessage.putExtra("messageid", replyMsg.getMsgId());
                        activity.startActivity(intentWriteMessage);
                    }else {
                        // 编辑
                        NormalMessage textMessage = (NormalMessage) pm;
                        Intent intentWriteMessage = new Intent();
                        intentWriteMessage.setClass(activity,WritingMessageActivity.class);
                        intentWriteMessage.putExtra("content", textMessage.getText());
                        intentWriteMessage.putExtra("countdown", tnMessage.getIndex());
                        intentWriteMessage.putExtra("messageid", tnMessage.getSubject());
                        activity.startActivity(intentWriteMessage);
                    }
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * The avatar tag holds the sender jid; a jid containing "public" opens the subscription detail
     * page, and any other jid opens the friend info page.
     */
    public View.OnClickListener headClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                String jid = (String) v.getTag(R.id.glide_image_tag);
                Intent intent = new Intent();
                if (jid.contains("public")){
                    SubscribeMainBean publicBean = SubscribeManager.getInstance(context).getBySelranoId(jid);
                    // If the subscription is not found locally, the tap does nothing.
                    if (publicBean!=null){
                        Intent detailIntent = new Intent();
                        Bundle bundle = new Bundle();
                        detailIntent.setClass(context, SubscribeDetailActivity.class);
                        bundle.putString("sourcefrom",AppConstant.normalTypeName);
                        bundle.putString("public_id",publicBean.getUserJid());
                        detailIntent.putExtras(bundle);
                        activity.startActivity(detailIntent);
                    }
                }else {
                    intent.setClass(activity, FriendInfoActivity.class);
                    intent.putExtra("friendJID", jid);
                    activity.startActivity(intent);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    /**
     * Last view whose long press opened the action menu; clearSelection sets it back to null.
     */
    public View selectedView;
    /**
     * These four listeners start as null and are given to each new MessageItem in getView, so they
     * should be set before rows are first built.
     */
    public View.OnClickListener checkedClickListener;
    public android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener;
    public View.OnLongClickListener headLongClickListener;
    public View.OnClickListener msgClickListener;

    /**
     * nameCache is created here only when showAdminTag is true, and then it is filled with the
     * localized admin name under the key "admin"; otherwise resolveName creates it lazily.
     */
    public MessageAdapter(BaseActivity activity, Context context, List<IMMessage> messages, ListView listView,
                          boolean showAdminTag, String ownerJid, boolean isGroup) {
        this.activity = activity;
        this.context = context;
        this.messages = messages;
        this.listView = listView;
        this.ownerJid = ownerJid;
        this.isGroup = isGroup;
        if (showAdminTag) {
            nameCache = new HashMap<String, String>();
            nameCache.put("admin", context.getResources().getString(R.string.admin));
        }
        selectedMessages = new ArrayList<IMMessage>();
    }

    public void clearNameCache() {
        if (nameCache != null) {
            nameCache.clear();
        }
    }

    /**
     * Drops the long-pressed view and also empties the name cache, including any preloaded admin
     * entry.
     */
    public void clearSelection() {
        selectedView = null;

        if (nameCache != null) {
            nameCache.clear();
        }
    }

    @Override
    public int getCount() {
        // A null list reads as an empty list, but getItem and getView do not check for null.
        return messages == null ? 0 : messages.size();
    }

    @Override
    public Object getItem(int position) {
        return messages.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Row type numbers run from 0 to 35, and ListView needs each value returned by getItemViewType
     * to be below this count.
     */
    @Override
    public int getViewTypeCount() {
        return 36;
    }

    /**
     * State 0 rows get types 9 to 34 and state 1 rows get 1 to 35, each picked by content type;
     * casestudy shares the advertisement number, and any content type not listed falls through to
     * 0. Example: a sent image returns 1, a received image returns 10.
     */
    @Override
    public int getItemViewType(int position) {
        IMMessage message = messages.get(position);

        if (message.getState() == 0) { // 收信的消息类型
            switch (message.getParsedContent().getType()) {
                case normal:
                    return 9;
                case image:
                    return 10;
                case audio:
                    return 11;
                case video:
                    return 12;
                case vcard:
                    return 13;
                case advertisement:
                    return 14;
                case map:
                    return 15;
                case emoji:
                    return 16;
                case gif:
                    return 17;
                case doc:
                    return 22;
                case sharelocation: // 位置共享
                    return 26;
                case casestudy:
                    return 14;
                case civetoa:
                    return 30;
                case civetaisimple:
                    return 31;
                case replymsg: // 被回复的消息
                    return 32;
                case mergeforward: // 合并转发消息
                    return 34;
            }
        } else if (message.getState() == 1) { // 发信的消息类型
            switch (message.getParsedContent().getType()) {
                case normal:
                    return 24;
                case image:
                    return 1;
                case audio:
                    return 2;
                case video:
                    return 3;
                case vcard:
                    return 4;
                case advertisement:
                    return 5;
                case map:
                    return 6;
                case emoji:
                    return 7;
                case gif:
                    return 8;
                case doc:
                    return 23;
                case sharelocation:
                    return 25;
                case casestudy:
                    return 5;
                case replymsg: // 被回复的消息
                    return 33;
                case mergeforward: // 合并转发消息
                    return 35;
            }
        } else if (message.getState() == -2 || message.getState() == -3 || message.getState() == 2 || message.getState() == 6) {
            return 18;
        } else if (message.getState() == 3) {
            return 19;
        } else if (message.getState() == 4) {
            if (message.getParsedContent() instanceof AnnouncementMsg) {
                AnnouncementMsg annMsg = (AnnouncementMsg) message.getParsedContent();
                if (annMsg.getAdvertisements() != null && !annMsg.getAdvertisements().isEmpty()) {
                    return 20;
                }
                return 19;
            }
        } else if (message.getState() == 9) {
            return 29;
        } else if (message.getState() == 8) {
            return 27;
        } else if (message.getState() == 5) {
            return 21;
        } else if (message.getState() == 7) {
            return 28;
        }
        return 0;
    }

    /**
     * ListView only passes back a convertView built for the same row type, so the holder stored in
     * its tag is cast from the message state, following the same split as getItemViewType.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final IMMessage message = messages.get(position);
        final BaseMsg parsedMessage = message.getParsedContent();

        BaseHolder bh = null;
        DetailMessageHolder dmh = null;
        NotifyHolder ih = null;
        AdHolder ah = null;
        AnnouncementHolder annHolder = null;
        PayHolder payHolder = null;
        ThemeMsgHolder themeMsgHolder = null;
        MailMessageHolder mailHolder = null;
        UnreadTitleHolder unreadTitleHolder = null;
        View returnView = convertView;
        if (convertView == null) {
            // A new MessageItem is built for each fresh row and gets the adapter's listeners
            // before one of its holders creates the view.
            MessageItem messageItem = new MessageItem(activity, context, message);
            messageItem.setHeadClickListener(headClickListener);
            messageItem.setHeadLongClickListener(headLongClickListener);
            messageItem.setMsgLongClickListener(msgLongClickListener);
            messageItem.setNormalClickListener(normalClickListener);
            messageItem.setCheckedClickListener(checkedClickListener);
            messageItem.setCheckedChangeListener(checkedChangeListener);

            if (message.getState() == 0) {
                bh = messageItem.getLeftHolder();
                returnView = bh.createView();
                returnView.setTag(bh);
            } else if (message.getState() == 1) {
                dmh = messageItem.getRightHolder();
                returnView = dmh.createView();
                returnView.setTag(dmh);
            } else if (message.getState() == 2 || message.getState() == -2 || message.getState() == -3 || message.getState() == 6) {
                ih = messageItem.getNotifyHolder();
                returnView = ih.createView();
                returnView.setTag(ih);
            } else if (getItemViewType(position) == 19) {
                ah = messageItem.getAdvHolder();
                returnView = ah.createView();
                returnView.setTag(ah);
            } else if (getItemViewType(position) == 20) {
                annHolder = messageItem.getAnnHolder();
                // The announcement holder gets its content before createView, unlike the other
                // holders, which are bound only after the view exists.
                annHolder.initContent(parsedMessage);
                returnView = annHolder.createView();
                returnView.setTag(annHolder);
            } else if (message.getState() == 9) {
                payHolder = messageItem.getChannelPayHolder();
                returnView = payHolder.createView();
                returnView.setTag(payHolder);
            } else if (message.getState() == 5) {
                themeMsgHolder = messageItem.getThemeHolder();
                returnView = themeMsgHolder.createView();
                returnView.setTag(themeMsgHolder);
            } else if (message.getState() == 8) {
                mailHolder = messageItem.getMailHolder();
                returnView = mailHolder.createView();
                returnView.setTag(mailHolder);
            } else if (message.getState() == 7) {
                unreadTitleHolder = messageItem.getUnreadTitleHolder();
                returnView = unreadTitleHolder.createView();
                returnView.setTag(unreadTitleHolder);
            }
            // The message click listener is wired only for received, sent and state 6 rows.
            if (message.getState() == 0 || message.getState() == 1 || message.getState() == 6) {
                messageItem.setMsgClickListener(msgClickListener);
            }
        } else {
            if (message.getState() == 0) {
                bh = (BaseHolder) convertView.getTag();
            } else if (message.getState() == 1) {
                dmh = (DetailMessageHolder) convertView.getTag();
            } else if (message.getState() == 2 || message.getState() == -2 || message.getState() == -3 || message.getState() == 6) {
                ih = (NotifyHolder) convertView.getTag();
            } else if (message.getState() == 3) {
                ah = (AdHolder) convertView.getTag();
            } else if (message.getState() == 4) {
                // State 4 needs the row type to know whether the reused tag holds an announcement
                // holder or an advertisement holder.
                if (getItemViewType(position) == 20) {
                    annHolder = (AnnouncementHolder) convertView.getTag();
                } else {
                    ah = (AdHolder) convertView.getTag();
                }
            } else if (message.getState() == 9) {
                payHolder = (PayHolder) convertView.getTag();
            } else if (message.getState() == 5) {
                themeMsgHolder = (ThemeMsgHolder) convertView.getTag();
            } else if (message.getState() == 8) {
                mailHolder = (MailMessageHolder) convertView.getTag();
            } else if (message.getState() == 7) {
                unreadTitleHolder = (UnreadTitleHolder) convertView.getTag();
            }
        }

        // A pending message fades its row background from the parsed color to 0, which is
        // transparent, over 3000 ms; clearing the flag when the animation ends stops later rebinds
        // from playing it again.
        if (message.isPending()) {
            // 动画
            ValueAnimator colorAnimation = ObjectAnimator.ofInt(returnView, "backgroundColor",new int[]{Color.parseColor("#267592ce"), 0});
            colorAnimation.setDuration(3000);
            colorAnimation.setEvaluator(new ArgbEvaluator());
            colorAnimation.start();
            // The listener is added after start, but the end callback comes only after the 3000 ms
            // run, so it is still received.
            colorAnimation.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {

                }

                @Override
                public void onAnimationEnd(Animator animator) {
                    message.setPending(false);
                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
        }

        // Received rows are the only ones that get the edit control, and they read the checked
        // state from selectedMessages only while multi-select mode is on.
        if (message.getState() == 0) { // 收信的消息类型
            bh.bindMessage(message);
            bh.bindContent(parsedMessage);
            if (showSenderName) {
                bh.setTimeMarks(updateTimeMarks(position, message));
            }

            // ----------------------------------------
            // 多放复选框
            // ----------------------------------------
            if (MessageItem.multiSelectMode) {
                bh.setChecked(selectedMessages.contains(message));
            }
            if (this.editable) {
                bh.setEditVisibility(View.VISIBLE);
                bh.updateEditState();
            } else {
                bh.setEditVisibility(View.GONE);
            }
            if (position == 0 && showFirstTime) {
                bh.setFirstItem(true);
            } else {
                bh.setFirstItem(false);
            }
        } else if (message.getState() == 1) { // 发信的消息类型
            dmh.bindMessage(message);
            dmh.bindContent(parsedMessage);
            // Sent rows also get the message direction, which received rows do not.
            dmh.setDirection(message.getDirection());
            if (MessageItem.multiSelectMode) {
                dmh.setChecked(selectedMessages.contains(message));
            }
            if (showSenderName) {
                dmh.setTimeMarks(updateTimeMarks(position, message));
            }

            if (position == 0 && showFirstTime) {
                dmh.setFirstItem(true);
            } else {
                dmh.setFirstItem(false);
            }
        } else if (message.getState() == -2 || message.getState() == -3 || message.getState() == 2 || message.getState() == 6) {
            ih.bindMessage(message);
            ih.bindContent(parsedMessage);
            if (showSenderName) {
                ih.setTimeMarks(updateTimeMarks(position, message));
            }
            if (position == 0 && showFirstTime) {
                ih.setFirstItem(true);
            } else {
                ih.setFirstItem(false);
            }
        } else if (message.getState() == 3) {
            ah.bindMessage(message);
            ah.bindContent(parsedMessage);
        } else if (message.getState() == 4) {
            if (getItemViewType(position) == 20) {
                annHolder.bindMessage(message);
                annHolder.bindContent(parsedMessage);
            } else {
                ah.bindMessage(message);
                ah.bindContent(parsedMessage);
            }
        } else if (message.getState() == 9) {
            payHolder.bindMessage(message);
            payHolder.bindContent(parsedMessage);
        } else if (message.getState() == 5) {
            themeMsgHolder.bindMessage(message);
            themeMsgHolder.bindContent(parsedMessage);
        } else if (message.getState() == 8) {
            mailHolder.bindMessage(message);
            mailHolder.bindContent(parsedMessage);
        } else if (message.getState() == 7) {
            unreadTitleHolder.bindMessage(message);
        }
        return returnView;
    }

    public List<IMMessage> getSelectedMessages() {
        return selectedMessages;
    }

    // 获取消息发送者
    public String resolveName(String jid, String phoneticName, IMMessage message) {
        if (nameCache == null) {
            nameCache = new HashMap<>();
        }

        if (nameCache.containsKey(jid)) {
            return nameCache.get(jid);
        }

        String userPart = StringUtil.getUserPart(jid);
        String nickname = ConferenceDao.getInstance(context).getOccupantNickname(message.getRoomId(), userPart);
        if (StringUtil.isBlank(nickname)) {
            nickname = message.getDisplayName();
        }

        if (StringUtil.hasValue(nickname)) {
            nameCache.put(jid, nickname);
        }

        if (StringUtil.isBlank(nickname)) {
            return null;
        } else {
            return nickname;
        }
    }

    public void ignoreFlag(boolean flag) {
        // 无操作
    }

    /**
     * Reads the message from the view's msg_image tag, parses its content, and builds a new
     * ChatMessageMenu for it each time, keeping the menu in actionMenu.
     */
    public final void showActionMenu(View v) {
        Logger.log(Log.DEBUG, "dev  enter  map longclicklistener");
        this.selectedView = v;
        final IMMessage message = (IMMessage) selectedView.getTag(R.id.msg_image);
        BaseMsg baseMsg = MessageParser.parseMessage(message.getContent());
        actionMenu = new ChatMessageMenu(activity, context, baseMsg, message, selectedView, ownerJid, selectedMessages, isGroup);
        actionMenu.showMenuDialog();
    }

    /**
     * Decides whether the row at position should show its time by adding its subject to the shared
     * timeMarks list, then returns that list. The first row always gets a mark; otherwise the
     * previous row is used, and MarkUtil.shouldMark compares the two senders' parsed ids.
     */
    public final ArrayList<String> updateTimeMarks(int position, IMMessage msg) {
        // The sender comes from the list at position while the subject comes from msg; getView
        // passes the message at the same position, so both refer to one message.
        String sendId = messages.get(position).getSender();
        if (position == 0) {// 如果是第一条消息则显示时间戳
            timeMarks.add(msg.getSubject());
        } else if (position == 1) {
            IMMessage last = messages.get(position - 1);
            // At position 1 only the single row before is checked: a state -2 or state 7 row there
            // always adds a mark.
            if (last.getState() == -2 || last.getState() == 7) {// 如果上一条是系统消息或未读标题则显示时间戳
                timeMarks.add(msg.getSubject());
                return timeMarks;
            }
            String lastSendId = messages.get(position - 1).getSender();
            if (MarkUtil.shouldMark(MarkUtil.parse(lastSendId), MarkUtil.parse(sendId))) {
                timeMarks.add(msg.getSubject());
            }
        } else {
            //跳过系统消息向前查找
            IMMessage last;
            int lastPosition = position - 1;
            int direction = -1;
            for (; lastPosition >= 0; lastPosition += direction) {
                last = messages.get(lastPosition);
                // Meeting a state 7 row while walking back adds the mark at once, without
                // comparing senders.
                if (last.getState() == 7) {// 如果上一条是未读标题则显示时间戳
                    timeMarks.add(msg.getSubject());
                    return timeMarks;
                }
                if (last.getState() != -2) {
                    break;
                }
            }
            // Every earlier row was state -2, so this row counts as the first real message and
            // gets a mark.
            if (lastPosition < 0) {
                timeMarks.add(msg.getSubject());
                return timeMarks;
            }
            String lastSendId = messages.get(lastPosition).getSender();
            if (MarkUtil.shouldMark(MarkUtil.parse(lastSendId), MarkUtil.parse(sendId))) {
                timeMarks.add(msg.getSubject());
            }
        }
        return timeMarks;
    }

    public void updateMessages(List<IMMessage> messages) {
        this.messages = messages;
        notifyDataSetChanged();
    }

    /**
     * removeAll with the list itself empties it; this is the only place timeMarks is cleared.
     */
    public void clearTimeMarks() {
        if (timeMarks != null) {
            timeMarks.removeAll(timeMarks);
        }
    }

    public void setChatJid(String jid) {
        this.ownerJid = jid;
    }

    public void setCheckedChangeListener(android.widget.CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setCheckedClickListener(View.OnClickListener checkedClickListener) {
        this.checkedClickListener = checkedClickListener;
    }

    /**
     * Unlike updateMessages, this does not call notifyDataSetChanged, so the caller must refresh
     * the list itself.
     */
    public void replaceMessages(List<IMMessage> messages) {
        this.messages = messages;
    }

    public void setHeadLongClickListener(View.OnLongClickListener headLongClickListener) {
        this.headLongClickListener = headLongClickListener;
    }

    public void setMsgClickListener(View.OnClickListener msgClickListener) {
        this.msgClickListener = msgClickListener;
    }

    /**
     * Setting this refreshes the list at once so the top row redraws with or without its
     * first-item flag.
     */
    public void setShowFirstTime(boolean showFirstTime) {
        this.showFirstTime = showFirstTime;
        notifyDataSetChanged();
    }

    /**
     * Selects the last row; with an empty list this passes -1 to setSelection.
     */
    public void scrollToBottom() {
        if (messages != null) {
            listView.setSelection(messages.size() - 1);
        }
    }

    /**
     * Refreshes the list so received rows show or hide their edit control.
     */
    public void setEditable(boolean editable) {
        this.editable = editable;
        notifyDataSetChanged();
    }
}
