package com.raltarel.view.widget.message;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.MergeForwardActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.MergeForwardMsgItemBean;
import com.raltarel.civetphone.model.bean.message.CallMessage;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.util.transfer.TransferProgress;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.file.FileUtil;
import app.message.AdvertisementMsg;
import app.message.AnnouncementMsg;
import app.message.BaseMsg;
import app.message.ChannelPayMsg;
import app.message.DocMsg;
import app.message.EmojiMsg;
import app.message.MailMsg;
import app.message.MapMsg;
import app.message.MediaMsg;
import app.message.MergeForwardMsg;
import app.message.NormalMessage;
import app.message.NotifyMessage;
import app.message.ReplyMsg;
import app.message.ThemeMessage;
import app.message.VcardMessage;
import app.store.ConferenceDao;
import app.util.ImageUtils;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;

/**
 * Builds the row of one chat message for the message lists. A row is made by one of the holders
 * (an incoming or outgoing bubble with avatar, a centred notice, an advertisement, announcement,
 * payment, theme, mail or unread-title card); the list keeps the holder as the row's tag and binds
 * the message to it again when the row is reused. Every clickable part carries the message under
 * R.id.msg_image and an avatar the sender's jid under R.id.glide_image_tag, for the listeners the
 * screen sets here.
 */
public class MessageItem {

    /** The chat is choosing messages (forward, report): rows show their check box. */
    public static boolean selectMode;
    public static boolean multiSelectMode;
    /** A choice panel over the chat is open: taps on the bubbles are ignored. */
    public static boolean chooseMode;
    /** The chat screen is in front; rows count down private messages only then. */
    public static boolean isActive = true;

    public final BaseActivity activity;
    public final Context context;
    public final IMMessage message;

    View.OnClickListener headClickListener;
    View.OnLongClickListener headLongClickListener;
    View.OnLongClickListener msgLongClickListener;
    View.OnClickListener normalClickListener;
    View.OnClickListener checkedClickListener;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    View.OnClickListener msgClickListener;

    // The row's views call these, so listeners set after the row is made still apply.
    final View.OnClickListener bubbleClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage tapped = (IMMessage) v.getTag(R.id.msg_image);
            if (!chooseMode && tapped != null && tapped.getParsedContent() instanceof MergeForwardMsg) {
                openMergeForward(tapped);
                return;
            }
            View.OnClickListener listener = msgClickListener != null ? msgClickListener : normalClickListener;
            if (!chooseMode && listener != null) listener.onClick(v);
        }
    };

    /** A forwarded chat record opens in MergeForwardActivity, one row per message it holds. */
    void openMergeForward(IMMessage record) {
        ArrayList<MergeForwardMsgItemBean> list = new ArrayList<MergeForwardMsgItemBean>();
        try {
            parseMergeForwardJson(new JSONObject(((MergeForwardMsg) record.getParsedContent()).getContent()), list,
                new StringBuffer(), null, context);
        } catch (Exception e) {
            e.printStackTrace();
        }
        Intent intent = new Intent(context, MergeForwardActivity.class);
        intent.putExtra("TITLE", context.getString(R.string.chat_record));
        intent.putParcelableArrayListExtra("MSGLIST", list);
        intent.putExtra("MERGEMSG", record);
        intent.putExtra("roomId", record.getReceiver());
        activity.startActivity(intent);
    }
    final View.OnLongClickListener bubbleLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return msgLongClickListener != null && msgLongClickListener.onLongClick(v);
        }
    };
    final View.OnClickListener headClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (headClickListener != null) headClickListener.onClick(v);
        }
    };
    final View.OnLongClickListener headLongClick = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
            return headLongClickListener != null && headLongClickListener.onLongClick(v);
        }
    };
    final View.OnClickListener checkClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (checkedClickListener != null) checkedClickListener.onClick(v);
        }
    };
    final CompoundButton.OnCheckedChangeListener checkChange = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton button, boolean checked) {
            if (checkedChangeListener != null) checkedChangeListener.onCheckedChanged(button, checked);
        }
    };

    /** The id a bubble carries by message kind; the chat screen's click listener switches on it. */
    static int bubbleId(BaseMsg.MsgType type) {
        switch (type) {
            case audio: return R.id.audio_layout;
            case doc: return R.id.doc_layout;
            case emoji: return R.id.emoji_layout;
            case gif: return R.id.gif_layout;
            case webrtc: return R.id.video_call_msg_layout;
            case image: return R.id.msg_image;
            case video: return R.id.video_image;
            case replymsg: return R.id.reply_msg_layout;
            case sharelocation: return R.id.share_location_layout;
            case vcard: return R.id.vcard_layout;
            default: return View.NO_ID;
        }
    }

    public MessageItem(BaseActivity activity, Context context, IMMessage message) {
        this.activity = activity;
        this.context = context;
        this.message = message;
    }

    public void setHeadClickListener(View.OnClickListener listener) {
        headClickListener = listener;
    }

    public void setHeadLongClickListener(View.OnLongClickListener listener) {
        headLongClickListener = listener;
    }

    public void setMsgLongClickListener(View.OnLongClickListener listener) {
        msgLongClickListener = listener;
    }

    public void setNormalClickListener(View.OnClickListener listener) {
        normalClickListener = listener;
    }

    public void setCheckedClickListener(View.OnClickListener listener) {
        checkedClickListener = listener;
    }

    public void setCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public void setMsgClickListener(View.OnClickListener listener) {
        msgClickListener = listener;
    }

    public BaseHolder getLeftHolder() {
        return new BaseHolder();
    }

    public DetailMessageHolder getRightHolder() {
        return new DetailMessageHolder();
    }

    public NotifyHolder getNotifyHolder() {
        return new NotifyHolder();
    }

    public AdHolder getAdvHolder() {
        return new AdHolder();
    }

    public AnnouncementHolder getAnnHolder() {
        return new AnnouncementHolder();
    }

    public PayHolder getChannelPayHolder() {
        return new PayHolder();
    }

    public ThemeMsgHolder getThemeHolder() {
        return new ThemeMsgHolder();
    }

    public MailMessageHolder getMailHolder() {
        return new MailMessageHolder();
    }

    public UnreadTitleHolder getUnreadTitleHolder() {
        return new UnreadTitleHolder();
    }

    // The parts of a row the chat screen refreshes in place.

    public interface MessageViewHolder {
        void refreshStatus();
    }

    public interface ProgressHolder {
        void refreshProgress();
    }

    public interface CountHolder {
        void updateCount(int count);
    }

    public interface MediaHolder {
        void refresh();
    }

    public interface VideoViewHolder {
        void setVideoInfo(long duration, long size);
    }

    /** The icon of a document by its file extension. */
    public static int getFileIconResource(String extension) {
        String ext = extension == null ? "" : extension.toLowerCase();
        if (ext.startsWith("pdf")) return R.drawable.format_pdf;
        if (ext.startsWith("xls")) return R.drawable.format_xls;
        if (ext.startsWith("doc")) return R.drawable.format_doc;
        if (ext.startsWith("ppt")) return R.drawable.format_ppt;
        if (ext.equals("zip")) return R.drawable.format_zip;
        if (ext.equals("rar")) return R.drawable.format_rar;
        return R.drawable.format_file;
    }

    /**
     * Reads a forwarded chat record ({"Members": {jid: {"NickName", "HeadUrl"}}, "AllMsg": [{"SelranoNo",
     * "MsgTIme", "MsgType", "MsgContent"}]}): one item per message into list and a line
     * "name: text" per message into summary. members names the senders when the record itself
     * has no "Members" (a record forwarded inside another); null uses the record's own.
     */
    public static void parseMergeForwardJson(JSONObject record, List<MergeForwardMsgItemBean> list,
                                             StringBuffer summary, JSONObject members, Context context) {
        JSONObject names = record.optJSONObject("Members");
        if (names == null) names = members;
        JSONArray all = record.optJSONArray("AllMsg");
        if (all == null) return;
        for (int i = 0; i < all.length(); i++) {
            JSONObject item = all.optJSONObject(i);
            if (item == null) continue;
            MergeForwardMsgItemBean bean = new MergeForwardMsgItemBean();
            String sender = item.optString("SelranoNo");
            String name = sender;
            if (names != null && names.optJSONObject(sender) != null) {
                name = names.optJSONObject(sender).optString("NickName", sender);
            }
            String kind = item.optString("MsgType");
            Object content = item.opt("MsgContent");
            bean.setSender(name);
            bean.setReceiver(sender);
            bean.setTime(item.optString("MsgTIme"));
            bean.setKind(kind);
            bean.setContent(content == null ? "" : content.toString());
            if (content instanceof JSONObject) {
                bean.setUrl(((JSONObject) content).optString("Url"));
            } else if ("Image".equals(kind) || "Gif".equals(kind) || "Video".equals(kind)) {
                bean.setUrl(bean.getContent());
            }
            list.add(bean);
            if (summary != null) {
                if (summary.length() > 0) summary.append('\n');
                summary.append(name).append(": ").append(describeKind(kind, content, context));
            }
        }
    }

    private static String describeKind(String kind, Object content, Context context) {
        if ("Text".equals(kind)) return String.valueOf(content);
        int res;
        switch (kind) {
            case "Image": res = R.string.image; break;
            case "Video": res = R.string.video; break;
            case "Audio": res = R.string.audio; break;
            case "Vcard": res = R.string.vcard; break;
            case "Advertisement": res = R.string.link; break;
            case "MergeForward": res = R.string.chat_record; break;
            case "Gif":
            case "Emoji": res = R.string.dynamic_image; break;
            default: res = R.string.unknown_info; break;
        }
        String text = "[" + context.getString(res) + "]";
        if (content instanceof JSONObject) {
            String title = ((JSONObject) content).optString("Title");
            if (!TextUtils.isEmpty(title)) text += title;
        }
        return text;
    }

    // ---- views, built in code ----

    int dp(int value) {
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    TextView text(int color, int sp) {
        TextView view = new TextView(context);
        view.setTextColor(color);
        view.setTextSize(sp);
        return view;
    }

    GradientDrawable bubble(int color) {
        GradientDrawable shape = new GradientDrawable();
        shape.setColor(color);
        shape.setCornerRadius(dp(6));
        return shape;
    }

    /** What a message's bubble says, for the kinds that show as text. */
    public static String describe(Context context, BaseMsg content) {
        if (content instanceof NormalMessage) return ((NormalMessage) content).getText();
        if (content instanceof ReplyMsg) return ((ReplyMsg) content).getContent();
        if (content instanceof VcardMessage) {
            return "[" + context.getString(R.string.vcard) + "]" + ((VcardMessage) content).getNickname();
        }
        if (content instanceof MapMsg) return ((MapMsg) content).getAddress();
        if (content instanceof NotifyMessage) {
            NotifyMessage notify = (NotifyMessage) content;
            if (!TextUtils.isEmpty(notify.getDescription())) return notify.getDescription();
            if (notify.getContent() != null) return String.valueOf(notify.getContent());
            return notify.getSubject();
        }
        if (content instanceof MediaMsg && content.getType() == BaseMsg.MsgType.audio) {
            // the duration is in milliseconds, shown in seconds as the broadcast list shows it
            return "[" + context.getString(R.string.audio) + "] " + String.format("%.1f", ((MediaMsg) content).getDuration() / 1000f) + "\"";
        }
        if (content instanceof CallMessage) {
            String call = ((CallMessage) content).getCallType();
            return "[" + context.getString(call != null && call.toLowerCase().contains("video") ? R.string.video_call : R.string.voice_call) + "]";
        }
        return StringUtil.describeContent(content == null ? null : content.toXml(), context);
    }

    /**
     * A chat bubble: avatar, the sender's name (incoming), the bubble and, for outgoing rows, the
     * send state. The bubble holds text, a picture, or a document line by the message kind.
     */
    public class BaseHolder implements MessageViewHolder, ProgressHolder, CountHolder, MediaHolder, VideoViewHolder {
        protected IMMessage msg;
        protected BaseMsg content;
        protected List<String> timeMarks;
        protected LinearLayout root;
        protected TextView timeView;
        protected CheckBox checkBox;
        protected ImageView avatar;
        protected TextView nameView;
        protected LinearLayout bubble;
        protected TextView bodyText;
        protected ImageView bodyImage;
        protected TextView infoView;
        protected ProgressBar progress;
        protected TextView statusView;
        protected boolean firstItem;
        private boolean countShown;

        protected boolean outgoing() {
            return false;
        }

        public View createView() {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(10), dp(4), dp(10), dp(4));
            timeView = text(Color.GRAY, 12);
            timeView.setGravity(Gravity.CENTER);
            root.addView(timeView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
            LinearLayout line = new LinearLayout(context);
            line.setGravity(outgoing() ? Gravity.END : Gravity.START);
            checkBox = new CheckBox(context);
            checkBox.setOnClickListener(checkClick);
            checkBox.setOnCheckedChangeListener(checkChange);
            avatar = new ImageView(context);
            avatar.setOnClickListener(headClick);
            avatar.setOnLongClickListener(headLongClick);
            LinearLayout column = new LinearLayout(context);
            column.setOrientation(LinearLayout.VERTICAL);
            column.setPadding(dp(8), 0, dp(8), 0);
            column.setGravity(outgoing() ? Gravity.END : Gravity.START);
            nameView = text(Color.GRAY, 12);
            column.addView(nameView);
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(dp(10), dp(8), dp(10), dp(8));
            bubble.setBackground(bubble(outgoing() ? Color.rgb(0xa0, 0xe7, 0x5a) : Color.WHITE));
            bubble.setOnClickListener(bubbleClick);
            bubble.setOnLongClickListener(bubbleLongClick);
            // the text takes the body size set in SetFontSizeActivity (content sizes)
            EmojiTextView body = new EmojiTextView(context);
            body.setTextColor(Color.BLACK);
            body.setAllowChangeFontSize(true);
            body.setFontSizeType(2);
            bodyText = body;
            bubble.addView(bodyText);
            bodyImage = new ImageView(context);
            bodyImage.setAdjustViewBounds(true);
            bodyImage.setMaxWidth(dp(160));
            bodyImage.setMaxHeight(dp(160));
            bubble.addView(bodyImage);
            infoView = text(Color.DKGRAY, 12);
            bubble.addView(infoView);
            column.addView(bubble);
            progress = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
            statusView = text(Color.GRAY, 11);
            int size = dp(40);
            line.addView(checkBox);
            if (outgoing()) {
                line.addView(progress);
                line.addView(statusView);
                line.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                line.addView(avatar, new LinearLayout.LayoutParams(size, size));
            } else {
                line.addView(avatar, new LinearLayout.LayoutParams(size, size));
                line.addView(column, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            root.addView(line);
            return root;
        }

        public void bindMessage(IMMessage message) {
            msg = message;
            if (bubble != null) bubble.setTag(R.id.msg_image, message);
            String jid = outgoing() ? SelranoUtil.getLoginConfig(context).getJid() : message.getFrom();
            if (avatar != null) {
                avatar.setTag(R.id.glide_image_tag, jid);
                // a room row's sender is its room nickname: the picture is of the member's JID
                String head = outgoing() || !StringUtil.isGroupJid(message.getReceiver()) ? jid
                    : ConferenceDao.getInstance(context).getJidByNickname(message.getReceiver(), jid);
                ImageUtils.loadAvatarOrDefault(context, head, null, avatar, R.drawable.pin_person_nophoto_74);
            }
            if (nameView != null) {
                String name = message.getDisplayName();
                nameView.setText(name);
                nameView.setVisibility(outgoing() || TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
            }
            if (checkBox != null) {
                checkBox.setTag(R.id.msg_image, message);
                checkBox.setVisibility(selectMode || multiSelectMode ? View.VISIBLE : View.GONE);
            }
            updateTime();
            refreshStatus();
        }

        public void bindContent(BaseMsg content) {
            this.content = content;
            if (bodyText == null) return;
            bodyText.setVisibility(View.GONE);
            bodyImage.setVisibility(View.GONE);
            infoView.setVisibility(View.GONE);
            countShown = false;
            BaseMsg.MsgType type = content == null ? BaseMsg.MsgType.unknown : content.getType();
            bubble.setId(bubbleId(type));
            if (content instanceof MediaMsg && (type == BaseMsg.MsgType.image || type == BaseMsg.MsgType.video)) {
                MediaMsg media = (MediaMsg) content;
                String local = media.getLocalPath();
                String source = local != null && new File(local).exists() ? local
                    : (media.getThumbUrl() != null ? media.getThumbUrl() : media.getUrl());
                bodyImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(context, source, bodyImage, R.drawable.no_image);
                if (type == BaseMsg.MsgType.video) setVideoInfo(media.getDuration(), media.getFileSize());
            } else if (content instanceof EmojiMsg) {
                EmojiMsg emoji = (EmojiMsg) content;
                bodyImage.setVisibility(View.VISIBLE);
                ImageUtils.loadImage(context, emoji.getUrl() != null ? emoji.getUrl() : emoji.getFilePath(),
                    bodyImage, R.drawable.no_image);
            } else if (content instanceof DocMsg) {
                DocMsg doc = (DocMsg) content;
                String title = doc.getTitle() == null ? "" : doc.getTitle();
                bodyImage.setVisibility(View.VISIBLE);
                bodyImage.setImageResource(getFileIconResource(title.substring(title.lastIndexOf('.') + 1)));
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(title);
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(FileUtil.formatFileSize(doc.getFileSize()));
            } else if (content instanceof MergeForwardMsg) {
                bodyText.setVisibility(View.VISIBLE);
                bodyText.setText(context.getString(R.string.chat_record));
                StringBuffer summary = new StringBuffer();
                try {
                    parseMergeForwardJson(new JSONObject(((MergeForwardMsg) content).getContent()),
                        new ArrayList<MergeForwardMsgItemBean>(), summary, null, context);
                } catch (Exception e) {
                    summary.setLength(0);
                }
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(summary.length() > 80 ? summary.substring(0, 80) + "..." : summary);
            } else {
                bodyText.setVisibility(View.VISIBLE);
                if (bodyText instanceof EmojiTextView) {
                    ((EmojiTextView) bodyText).setTextString(describe(context, content));
                } else {
                    bodyText.setText(describe(context, content));
                }
            }
            updateCount(msg != null ? msg.getCountdown() : 0);
        }

        /** The same message parsed again (e.g. after it was read): the bubble is drawn anew. */
        public void updateContent(ChatMessage chatMessage) {
            if (chatMessage instanceof BaseMsg) {
                bindContent((BaseMsg) chatMessage);
            }
            refreshStatus();
        }

        /** The rows whose message ids are in marks show the time above them. */
        public void setTimeMarks(List<String> marks) {
            timeMarks = marks;
            updateTime();
        }

        void updateTime() {
            if (timeView == null || msg == null) return;
            boolean show = firstItem || (timeMarks != null && timeMarks.contains(msg.getSubject()));
            timeView.setVisibility(show ? View.VISIBLE : View.GONE);
            String time = msg.getTime();
            timeView.setText(TextUtils.isEmpty(time) ? "" : DateUtil.formatChatTime(time));
        }

        /** The sender's name over incoming bubbles (group chats). */
        public void setShowName(boolean show) {
            if (nameView != null && !show) nameView.setVisibility(View.GONE);
        }

        public void setFirstItem(boolean first) {
            firstItem = first;
            updateTime();
        }

        public void setChecked(boolean checked) {
            if (checkBox == null) return;
            checkBox.setOnCheckedChangeListener(null);
            checkBox.setChecked(checked);
            checkBox.setOnCheckedChangeListener(checkChange);
        }

        public void setEditVisibility(int visibility) {
            if (checkBox != null) checkBox.setVisibility(visibility);
        }

        /** The check box follows whether the message is among the chosen ones (its read flag). */
        public void updateEditState() {
            if (checkBox != null && msg != null) setChecked(msg.isHighlight());
        }

        @Override
        public void refreshStatus() {
            if (statusView == null || msg == null) return;
            // The send state: 0 sending, a negative value failed, else sent.
            int state = msg.getState();
            progress.setVisibility(outgoing() && state == 0 && msg.isPending() ? View.VISIBLE : View.GONE);
            statusView.setVisibility(outgoing() && state < 0 ? View.VISIBLE : View.GONE);
            statusView.setText("!");
            statusView.setTextColor(Color.RED);
        }

        /** Shows how far the message's file has been sent or fetched (TransferProgress, by message id). */
        @Override
        public void refreshProgress() {
            if (progress == null || msg == null) return;
            Integer percent = msg.getMsgId() == null ? null : TransferProgress.progressMap.get(msg.getMsgId());
            boolean running = percent != null ? percent < 100 : msg.isLoading() || msg.isPending();
            progress.setVisibility(running ? View.VISIBLE : View.GONE);
            if (percent != null && statusView != null) {
                statusView.setVisibility(running ? View.VISIBLE : View.GONE);
                statusView.setTextColor(Color.GRAY);
                statusView.setText(percent + "%");
            }
        }

        /** The seconds left before a private message is removed; 0 hides the count. */
        @Override
        public void updateCount(int count) {
            if (infoView == null || content == null) return;
            if (count > 0 && isActive) {
                infoView.setVisibility(View.VISIBLE);
                infoView.setText(count + "s");
                countShown = true;
            } else if (count == 0 && countShown) {
                countShown = false;
                infoView.setVisibility(View.GONE);
            }
        }

        @Override
        public void refresh() {
            if (content != null) bindContent(content);
        }

        @Override
        public void setVideoInfo(long duration, long size) {
            if (infoView == null) return;
            infoView.setVisibility(View.VISIBLE);
            long seconds = duration > 1000 ? duration / 1000 : duration;
            infoView.setText(String.format("%d:%02d  %s", seconds / 60, seconds % 60, FileUtil.formatFileSize(size)));
        }
    }

    /** The user's own message: the bubble on the right with its send state. */
    public class DetailMessageHolder extends BaseHolder {
        @Override
        protected boolean outgoing() {
            return true;
        }

        /** The send state (direction) of the outgoing row. */
        public void setDirection(int direction) {
            if (statusView == null) return;
            statusView.setVisibility(direction < 0 ? View.VISIBLE : View.GONE);
        }
    }

    /** A row of plain text centred in grey (joins, leaves, changes of the room). */
    public class NotifyHolder extends BaseHolder {
        @Override
        public View createView() {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setGravity(Gravity.CENTER_HORIZONTAL);
            root.setPadding(dp(10), dp(4), dp(10), dp(4));
            timeView = text(Color.GRAY, 12);
            root.addView(timeView);
            bodyText = text(Color.GRAY, 13);
            bodyText.setGravity(Gravity.CENTER);
            bodyText.setId(R.id.notifyTV);
            bodyText.setOnClickListener(bubbleClick);
            root.addView(bodyText);
            return root;
        }

        @Override
        public void bindMessage(IMMessage message) {
            msg = message;
            bodyText.setTag(R.id.msg_image, message);
            updateTime();
        }

        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            bodyText.setText(describe(context, content));
        }
    }

    /** A card: picture, title and text; a tap goes to the message listener. */
    public class CardHolder extends BaseHolder {
        protected TextView titleView;
        protected ImageView cardImage;
        protected TextView summaryView;

        @Override
        public View createView() {
            root = new LinearLayout(context);
            root.setOrientation(LinearLayout.VERTICAL);
            root.setPadding(dp(12), dp(6), dp(12), dp(6));
            timeView = text(Color.GRAY, 12);
            timeView.setGravity(Gravity.CENTER);
            root.addView(timeView);
            bubble = new LinearLayout(context);
            bubble.setOrientation(LinearLayout.VERTICAL);
            bubble.setPadding(dp(10), dp(10), dp(10), dp(10));
            bubble.setBackground(bubble(Color.WHITE));
            bubble.setOnClickListener(bubbleClick);
            bubble.setOnLongClickListener(bubbleLongClick);
            titleView = text(Color.BLACK, 16);
            bubble.addView(titleView);
            cardImage = new ImageView(context);
            cardImage.setAdjustViewBounds(true);
            cardImage.setMaxHeight(dp(160));
            bubble.addView(cardImage);
            summaryView = text(Color.DKGRAY, 13);
            bubble.addView(summaryView);
            root.addView(bubble);
            return root;
        }

        protected void show(String title, String image, String summary) {
            titleView.setText(title);
            titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
            cardImage.setVisibility(TextUtils.isEmpty(image) ? View.GONE : View.VISIBLE);
            if (!TextUtils.isEmpty(image)) ImageUtils.loadImage(context, image, cardImage, R.drawable.no_image);
            summaryView.setText(summary);
            summaryView.setVisibility(TextUtils.isEmpty(summary) ? View.GONE : View.VISIBLE);
        }

        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            show(null, null, describe(context, content));
        }
    }

    /** An advertisement or case study of a public account. */
    public class AdHolder extends CardHolder {
        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            AdvertisementMsg ad = content instanceof AdvertisementMsg ? (AdvertisementMsg) content
                : content instanceof AnnouncementMsg ? ((AnnouncementMsg) content).getAnnouncement() : null;
            if (ad == null) {
                super.bindContent(content);
            } else {
                show(ad.getTitle(), ad.getImageUrl(), ad.getSummary());
            }
        }
    }

    /** An announcement with its list of articles, the first one large. */
    public class AnnouncementHolder extends CardHolder {
        private LinearLayout articles;

        /** Builds the article lines once, when the row is made. */
        public void initContent(BaseMsg content) {
            this.content = content;
        }

        @Override
        public View createView() {
            View view = super.createView();
            articles = new LinearLayout(context);
            articles.setOrientation(LinearLayout.VERTICAL);
            bubble.addView(articles);
            return view;
        }

        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            articles.removeAllViews();
            if (!(content instanceof AnnouncementMsg)) {
                super.bindContent(content);
                return;
            }
            List<AdvertisementMsg> ads = ((AnnouncementMsg) content).getAdvertisements();
            AdvertisementMsg first = ads != null && !ads.isEmpty() ? ads.get(0) : ((AnnouncementMsg) content).getAnnouncement();
            if (first != null) show(first.getTitle(), first.getImageUrl(), first.getSummary());
            if (ads == null) return;
            for (int i = 1; i < ads.size(); i++) {
                AdvertisementMsg ad = ads.get(i);
                TextView line = text(Color.BLACK, 14);
                line.setPadding(0, dp(6), 0, 0);
                line.setText(ad.getTitle());
                line.setTag(R.id.msg_image, msg);
                line.setOnClickListener(bubbleClick);
                articles.addView(line);
            }
        }
    }

    /** A payment notice of a channel. */
    public class PayHolder extends CardHolder {
        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            if (content instanceof ChannelPayMsg) {
                ChannelPayMsg pay = (ChannelPayMsg) content;
                show(pay.getTitle(), null, pay.getDocument());
            } else {
                super.bindContent(content);
            }
        }
    }

    /** A themed message of a public account. */
    public class ThemeMsgHolder extends CardHolder {
        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            if (content instanceof ThemeMessage) {
                ThemeMessage theme = (ThemeMessage) content;
                show(theme.getTitle(), theme.getImgUrl(), theme.getDate());
            } else {
                super.bindContent(content);
            }
        }
    }

    /** A mail: subject, sender and size. */
    public class MailMessageHolder extends CardHolder {
        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
            if (content instanceof MailMsg) {
                MailMsg mail = (MailMsg) content;
                show(mail.getTitle(), null, mail.getSender() + "  " + mail.getSize());
            } else {
                super.bindContent(content);
            }
        }
    }

    /** The line above the first unread message. */
    public class UnreadTitleHolder extends NotifyHolder {
        @Override
        public void bindMessage(IMMessage message) {
            msg = message;
            timeView.setVisibility(View.GONE);
            bodyText.setText(context.getString(R.string.unread_message_below));
        }

        @Override
        public void bindContent(BaseMsg content) {
            this.content = content;
        }
    }
}
