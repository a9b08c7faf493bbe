/*
 * Shows one post in the friend-circle feed as a LinearLayout. It binds a ChatMessage to the
 * inflated child views and connects each tap to activities, dialogs or FriendCircleManager calls.
 * The (Context, ChatMessage) constructor stores the context and the logged-in jid. inflateViews
 * then fills the FriendCircleViews holder, and bindItem must follow to show one post. Thumbnails
 * come from the cache, from disk or from a download that reports back through videoHandler.
 * Replies and likes are filtered by contact status and shown as clickable spans. Fields such as
 * pendingPost, canPraise, replyTargetJid and the video paths are shared between bindItem and its
 * listeners.
 */
package com.raltarel.view.widget.FriendView;

import com.raltarel.view.widget.NoScrollGridView;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.contact.ImageCache;
import app.contact.MessageParser;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.file.FileUtil;
import app.gallery.PhotoGridAdapter;
import logging.Logger;
import app.message.BaseMsg;
import app.message.MediaMsg;
import app.model2.AccountHolder;
import app.model2.ChatMessage;
import app.model2.ClickableItem;
import app.model2.UserProfile;
import app.ui.view.AlertDialogView;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.brocast.SpanLinkMovement;
import app.brocast.WebLinkSpan;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.FormValidator;
import app.util.ImageLoader;
import app.util.ImageUtils;
import app.util.LinkMovementUtil;
import util.StringUtil;
import app.util.SystemUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChatVideoActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.FriendVisibleActivity;
import com.raltarel.civetphone.app.ui.FriendsCircleActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicDetailActivity;
import com.raltarel.civetphone.app.ui.SmallVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 朋友圈动态列表的条目
 */
@SuppressLint("NewApi")
public class FriendCircleItem extends LinearLayout {

    //各个控件的view
    public FriendCircleViews views;
    //多张图片的适配器
    public PhotoGridAdapter imageAdapter;
    //是否可以点赞
    public boolean canPraise;
    //自己点赞记录的id，取消点赞时使用
    public String replyTargetJid;
    //删除时选中的朋友圈
    public ChatMessage pendingPost;

    //取消删除
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener() {

        // Only closes the confirm dialog. pendingPost keeps its value until the next tap on the
        // delete button overwrites it.
        @Override
        public void onClick(DialogInterface dialog, int which) {
            confirmDialog.dismiss();
        }
    };

    //消息处理
    {
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        ToastUtil.show(context.getResources().getString(R.string.delete_error));
                        break;

                    case 3:
                        ToastUtil.show(context.getResources().getString(R.string.submit_error));
                        break;

                    case 1:
                        final ChatMessage finalBean = (ChatMessage) msg.obj;

                        new Thread() {
                            public void run() {
                                ((FriendsCircleActivity) context).refreshFriendCricleList(true, null, false, finalBean.getFriendCircleId());
                            }
                        }.start();
                        break;
                }
                dismissDialogs();
            }

        };
    }

    //确认删除
    public DialogInterface.OnClickListener confirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface dialog, int which) {

            // The dialog is closed first, then the post stored in pendingPost is deleted. The
            // delete button sets pendingPost just before it opens the dialog, so that order must
            // hold or the manager gets a stale post or null.
            confirmDialog.dismiss();
            FriendCircleManager manager = new FriendCircleManager(context);
            manager.deleteFriendCircle(pendingPost);

        }
    };

    //存储视频名称的字符串
    public String videoFileName = null;
    //存放视频地址的路径
    public String videoPath = null;
    //视频缩略图的名称
    public String imageName = null;
    //视频缩略图的本地路径
    public String localFilePath = null;
    /**
     * Holds a generated video frame only from its creation in bindItem until it is put in the
     * cache. It is set back to null right after caching.
     */
    public Bitmap pendingBitmap = null;
    /**
     * bindItem sets this when it makes the post text visible. The line-count check that bindItem
     * posts reads it to decide whether the expand button may appear.
     */
    public boolean contentShown = false;
    /**
     * Optional fixed size for a single remote image. Both this and customHeight must be non-zero,
     * otherwise the square box of FRIEND_CIRCLE_IMG_SIZE is kept.
     */
    public int customWidth = 0;
    public int customHeight = 0;

    //视频缩略图下载结束后的处理
    public Handler videoHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // what 1 marks a finished thumbnail download started from bindItem through
            // FileUtil.downloadMediaSimple. The handler reads localFilePath and imageName as they
            // are when the message arrives. Those are the values the latest bindItem wrote before
            // it started the download.
            if (msg.what == 1) {
                File file = new File(localFilePath);
                // The file is decoded before the existence check. If the file is missing, the
                // decoded result is not used and the novideo placeholder is shown instead, with
                // the video box disabled.
                Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
                if (file.exists()) {
                    views.videoThumb.setImageBitmap(bitmap);
                    views.videoLayout.setEnabled(true);
                    views.playIcon.setVisibility(View.VISIBLE);
                    BitmapDrawable drawable = new BitmapDrawable(AppContext.getAppContext().getResources(), bitmap);
                    // The cache key is the bare file name (imageName) at the small size. The
                    // download branches in bindItem use the same key.
                    ImageCache.putToCache(imageName, drawable, ImageUtils.ImageSize.small);
                } else {
                    views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                    views.videoLayout.setEnabled(false);
                    views.playIcon.setVisibility(View.GONE);
                }
            } else {
                // Any other message code only writes a debug log line. The placeholder and the
                // disabled box that bindItem set stay as they are.
                Logger.log(Log.DEBUG, "dev=====================\u4e0b\u8f7d\u5931\u8d25==");
            }
        }
    };

    //分享链接的点击事件
    public OnClickListener adClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each click handler in this class wraps its work between ClickTracer.onClickStart and
            // onClickEnd in try/finally, so onClickEnd runs even when the body throws.
            ClickTracer.onClickStart(v);
            try {
                // The view's tag must hold the ChatMessage, and bindItem sets it on adView. The
                // post text is parsed as an article to reach the attached link bean and its
                // message type.
                ChatMessage item = (ChatMessage) v.getTag();
                AccountHolder holder = MessageParser.parseArticle(item.getSenderAvatar());
                BaseMsg.MsgType type = holder.getLink().getMsgType();
                // Advertisement and case-study links open WebViewActivity with the link bean, the
                // sender jid and the publish time. Video links open ChatVideoActivity. Any other
                // type does nothing.
                if (type == BaseMsg.MsgType.advertisement || type == BaseMsg.MsgType.casestudy) {
                    Intent intent = new Intent(context,
                            WebViewActivity.class);
                    intent.putExtra("event_type", "FriendCircle");
                    intent.putExtra("fromJID", item.getUserJid());
                    intent.putExtra("msgTime", item.getPublishTime());
                    intent.putExtra("advBean", holder.getLink());
                    context.startActivity(intent);
                } else if (type == BaseMsg.MsgType.video) {
                    // For video, the link is cast to MediaMsg and given the sender's user name and
                    // the post time before it goes into the intent.
                    MediaMsg msgbean = (MediaMsg) holder.getLink();
                    Intent intent = new Intent(context,
                            ChatVideoActivity.class);
                    String filename = msgbean.getFileName();
                    msgbean.setFrom(StringUtil.getUserName(item.getUserJid()));
                    msgbean.setTime(item.getPublishTime());
                    // The path keeps the file name up to its first dot and adds .3gp. For example,
                    // clip.mp4 becomes externalFilesPath/chatDir/userJid/clip.3gp. A name without
                    // a dot makes indexOf return -1, and substring then throws.
                    intent.putExtra("filePath", AppConstant.externalFilesPath
                            + File.separator + ImageUtils.chatDir + File.separator
                            + userJid + File.separator + filename.substring(0, filename.indexOf("."))
                            + ".3gp");
                    intent.putExtra("msgBean", msgbean);
                    intent.putExtra("imageDisplayType", 3);
                    context.startActivity(intent);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    //长按菜单的对话框
    public DialogHelper menuDialog;
    //删除朋友圈信息的对话框
    public DialogHelper confirmDialog;
    //上下文
    public Context context;
    //当前登录用户的jid
    public String userJid;

    /**
     * Instantiates a new friend circle item.
     *
     * @param context           the context
     * @param attrs             the attrs
     * @param defStyleAttribute the def style attribute
     */
    @SuppressLint("NewApi")
    public FriendCircleItem(Context context, AttributeSet attrs, int defStyleAttribute) {
        // This constructor leaves context and userJid null, and inflateViews and bindItem read
        // both. Only the (Context, ChatMessage) constructor assigns them.
        super(context, attrs, defStyleAttribute);
        getResources().getDimension(R.dimen.font_l_small);
        getResources().getDimension(R.dimen.font_l_middle);
        getResources().getDimension(R.dimen.font_l_big);
        getResources().getDimension(R.dimen.font_l_superbig);
        getResources().getDimension(R.dimen.font_l_mostbig);

        // Both dialogs are created here, so dismissDialogs and the delete flow have an instance
        // from construction on.
        menuDialog = new DialogHelper(context);
        confirmDialog = new DialogHelper(context);
    }

    /**
     * Instantiates a new friend circle item.
     *
     * @param context the context
     * @param attrs   the attrs
     */
    public FriendCircleItem(Context context, AttributeSet attrs) {
        // Like the three-argument constructor, this one does not assign context or userJid.
        super(context, attrs);
        getResources().getDimension(R.dimen.font_l_small);
        getResources().getDimension(R.dimen.font_l_middle);
        getResources().getDimension(R.dimen.font_l_big);
        getResources().getDimension(R.dimen.font_l_superbig);
        getResources().getDimension(R.dimen.font_l_mostbig);

        menuDialog = new DialogHelper(context);
        confirmDialog = new DialogHelper(context);
    }

    /**
     * Instantiates a new friend circle item.
     *
     * @param context the context
     * @param bean    the friend circle info
     */
    public FriendCircleItem(Context context, ChatMessage bean) {
        super(context);
        getResources().getDimension(R.dimen.font_l_small);
        getResources().getDimension(R.dimen.font_l_middle);
        getResources().getDimension(R.dimen.font_l_big);
        getResources().getDimension(R.dimen.font_l_superbig);
        getResources().getDimension(R.dimen.font_l_mostbig);
        // This context is used for every inflate, intent, resource and manager call in the class.
        this.context = context;
        // The context must be a BaseActivity for this cast. The logged-in jid read here decides
        // own-post features (delete button, group icon, mention text) and is part of every local
        // video path.
        this.userJid = ((BaseActivity) context).getLoginConfig().getJid();
        menuDialog = new DialogHelper(context);
        confirmDialog = new DialogHelper(context);
    }

    /**
     * Closes whichever dialogs exist. menuDialog may be a newer instance than the one built in the
     * constructor, because each long press replaces it.
     */
    public final void dismissDialogs() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        if (confirmDialog != null) {
            confirmDialog.dismiss();
        }
    }

    /**
     * Inflate views.
     *
     * @return the friend circle views
     */
    public FriendCircleViews inflateViews() {
        // Must run once before bindItem. It inflates circle_item_fc into this layout and stores
        // the child views in the holder that bindItem fills, so bindItem on a fresh item without
        // this call finds views null.
        views = new FriendCircleViews();
        LayoutInflater.from(context).inflate(R.layout.circle_item_fc, this);

        views.avatar = (RoundRectImageView) this.findViewById(R.id.usericon);
        views.avatar.setType(1);
        views.avatar.setBorderRadius(7);
        views.userName = (EmojiTextView) this.findViewById(R.id.user_name);
        // Each text view opts into adjustable font size with its own size type. expandButton is
        // the only one here that opts out.
        views.userName.setAllowChangeFontSize(true);
        views.userName.setFontSizeType(3);
        views.contentText = (EmojiTextView) this.findViewById(R.id.circle_text_content);
        views.contentText.setAllowChangeFontSize(true);
        views.contentText.setFontSizeType(2);

        views.singleImage = (ImageView) this.findViewById(R.id.circle_single_image);
        views.imageGrid = (NoScrollGridView) this.findViewById(R.id.no_scroll_gridview);
        views.locationText = (EmojiTextView) this.findViewById(R.id.location_place);
        views.locationText.setAllowChangeFontSize(true);
        views.locationText.setFontSizeType(1);
        views.mentionText = (EmojiTextView) this.findViewById(R.id.mention);
        views.mentionText.setAllowChangeFontSize(true);
        views.mentionText.setFontSizeType(1);
        views.publishTime = (EmojiTextView) this.findViewById(R.id.publish_time);
        views.publishTime.setAllowChangeFontSize(true);
        views.publishTime.setFontSizeType(1);
        views.groupIcon = (ImageView) this.findViewById(R.id.group_view);
        views.deleteButton = (EmojiTextView) this.findViewById(R.id.delete_post_btn);
        views.deleteButton.setAllowChangeFontSize(true);
        views.deleteButton.setFontSizeType(1);
        views.deleteButton.setTextString(context.getResources().getString(com.artifex.R.string.delete));
        views.imageClickLayout = (LinearLayout) this.findViewById(R.id.image_click_ll);
        //点赞布局图片等等
        views.heartLayout = (RelativeLayout) this.findViewById(R.id.heart_layout);
        views.heartIcon = (ImageView) this.findViewById(R.id.heart_icon);
        views.heartCount = (EmojiTextView) this.findViewById(R.id.heart_count);
        views.heartCount.setAllowChangeFontSize(true);
        views.heartCount.setFontSizeType(2);

        //播放视频的按钮
        views.playIcon = (ImageView) this.findViewById(R.id.start_video);

        // bindItem adds one FriendCommentItem per shown reply straight into commentLayout.
        views.commentLayout = (LinearLayout) findViewById(R.id.friend_comment_linearlayout);
        //评论的listview
        views.commentList = (ListView) this.findViewById(R.id.friend_comment_listview);

        views.adView = (FriendLinkItem) this.findViewById(R.id.circle_adv_layout);
        views.shareText = (EmojiTextView) this.findViewById(R.id.friend_share_text);
        views.shareText.setAllowChangeFontSize(true);
        views.shareText.setFontSizeType(1);
        views.shareText.setTextString(context.getResources().getString(R.string.share_link));
        //视频缩略图
        views.videoThumb = (ImageView) findViewById(R.id.fri_video_image);
        //视频布局
        views.videoLayout = (RelativeLayout) findViewById(R.id.relative_video);
        //图片布局
        views.imageLayout = (RelativeLayout) findViewById(R.id.circle_image_view);
        //重发按钮布局
        views.resendLayout = (RelativeLayout) this.findViewById(R.id.resend_layout);
        //重发的文字
        views.resendText = (EmojiTextView) this.findViewById(R.id.resend_text);
        views.resendText.setAllowChangeFontSize(true);
        views.resendText.setFontSizeType(2);
        views.resendText.setTextString(context.getResources().getString(R.string.touch_send_again));
        //全文/收起按钮
        views.expandButton = (EmojiTextView) this.findViewById(R.id.close_open);
        // The expand toggle starts with the full-text label. bindItem shows it only when the post
        // text has more than ten lines.
        views.expandButton.setShowType(1);
        views.expandButton.setAllowChangeFontSize(false);
        views.expandButton.setFontSizeType(2);
        views.expandButton.setTextString(context.getResources().getString(R.string.full_text));
        views.moreRevertLayout = (RelativeLayout) this.findViewById(R.id.more_revert_layout);
        views.moreRevertText = (EmojiTextView) this.findViewById(R.id.more_revert);
        // Returns the same holder that is stored in views.
        return views;
    }

    /**
     * Bind item.
     *
     * @param friendIteminfo the friend iteminfo
     * @param index          the index
     */
    public void bindItem(final ChatMessage friendIteminfo, int index) {
        String accountDir = ImageUtils.accountDir;
        String accountName = StringUtil.getUserName(friendIteminfo.getUserJid());

        //显示性别对应的默认头像
        if (friendIteminfo.getSex().equals(context.getResources().getString(R.string.sex_woman))) {
            // getSex must not be null, because equals is called on it. Either way the avatar is
            // loaded by jid with the pin_person_nophoto_50 fallback.
            ImageUtils.loadAvatar(context, friendIteminfo.getUserJid(), views.avatar, R.drawable.pin_person_nophoto_50);
        } else {
            ImageUtils.loadAvatar(context, friendIteminfo.getUserJid(), views.avatar, R.drawable.pin_person_nophoto_50);
        }

        //点击头像，进入到朋友信息界面
        views.avatar.setTag(R.id.usericon, friendIteminfo);
        views.avatar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, FriendInfoActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("friendJID", friendIteminfo.getUserJid()
                            .toLowerCase());
                    context.startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        String displayName = friendIteminfo.getNickName();
        // The name is set only when the nickname is non-empty. A reused row therefore keeps its
        // previous name when the nickname is missing.
        if (displayName != null && displayName.length() > 0) {
            views.userName.setTextString(displayName);
        }

        views.userName.setTag(friendIteminfo);
        views.userName.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(context, FriendInfoActivity.class);
                    intent.putExtra("type", 1);
                    intent.putExtra("friendJID", friendIteminfo.getUserJid()
                            .toLowerCase());
                    context.startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        // The text starts hidden and is shown only in the branches below that have non-empty text.
        views.contentText.setVisibility(GONE);
        if (friendIteminfo.getSenderAvatar() != null
                && friendIteminfo.getSenderAvatar().length() > 0) {
            // Text that contains <Article><comment> is a shared link. Its comment part goes to
            // contentText and its link goes to adView, with the share label shown. Plain text goes
            // straight to contentText, and adView is hidden.
            if (friendIteminfo.getSenderAvatar().contains(
                    "<Article><comment>")) {
                views.shareText.setVisibility(View.VISIBLE);
                AccountHolder holder = MessageParser
                        .parseArticle(friendIteminfo.getSenderAvatar());

                String content = holder.getComment();

                if (content != null && content.length() > 0) {
                    views.contentText.setVisibility(View.VISIBLE);
                    // contentShown records whether the text is visible. The line-count check
                    // posted further down reads it after layout.
                    contentShown = true;
                    views.contentText.setMovementMethod(SpanLinkMovement.getInstance());
                    views.contentText.setLinksClickable(true);
                    views.contentText.setShowType(1);
                    views.contentText.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                    views.contentText.setAllowChangeFontSize(true);
                    views.contentText.setFontSizeType(2);
                    // The text is unescaped before display. The copy menu unescapes the same value
                    // the same way, so a copy matches what is on screen.
                    views.contentText.setTextString(StringUtil.unescape(holder.getComment()));
                } else {
                    views.contentText.setVisibility(View.GONE);
                    contentShown = false;
                }
                views.adView.setOnClickListener(adClickListener);
                views.adView.setVisibility(View.VISIBLE);
                views.adView.bindLink(holder.getLink());
            } else {
                views.shareText.setVisibility(View.GONE);
                views.contentText.setVisibility(View.VISIBLE);
                contentShown = true;
                views.contentText.setMovementMethod(SpanLinkMovement.getInstance());
                views.contentText.setLinksClickable(true);
                views.contentText.setShowType(1);
                views.contentText.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                views.contentText.setAllowChangeFontSize(true);
                views.contentText.setFontSizeType(2);
                views.contentText.setTextString(StringUtil
                        .unescape(friendIteminfo.getSenderAvatar()));
                views.adView.setVisibility(View.GONE);
            }
            // Gives touch feedback: a gray background on press, cleared on release or cancel.
            // Returning false leaves the event to the long-press and link handling.
            views.contentText.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            views.contentText.setBackgroundResource(R.color.gray_white);
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            views.contentText.setBackgroundColor(0);
                    }
                    return false;
                }
            });
            views.contentText.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Each long press builds a fresh menuDialog and overwrites the field.
                    // dismissDialogs and the two menu actions therefore close this latest dialog.
                    final AlertDialogView alertDialogView = new AlertDialogView(context);
                    menuDialog = new DialogHelper(context);
                    List<ClickableItem> clickableItems = new ArrayList<>();
                    ClickableItem copyItem = new ClickableItem();
                    copyItem.setTitle(context.getResources().getString(com.artifex.R.string.copy));
                    copyItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickTracer.onClickStart(view);
                            try {
                                // Copy repeats the article check, so only the comment text of a
                                // shared link is copied. An article with an empty comment copies
                                // nothing but still closes the menu. Both menu actions cast the
                                // context to FriendsCircleActivity, so the row must be hosted
                                // there.
                                if (friendIteminfo.getSenderAvatar().contains("<Article><comment>")) {
                                    AccountHolder holder = MessageParser.parseArticle(friendIteminfo.getSenderAvatar());
                                    String content = holder.getComment();
                                    if (content != null && content.length() > 0) {
                                        ((FriendsCircleActivity) context).copyFriendContent(StringUtil
                                                .unescape(holder.getComment()));
                                    }
                                } else {
                                    ((FriendsCircleActivity) context).copyFriendContent(StringUtil
                                            .unescape(friendIteminfo.getSenderAvatar()));
                                }
                                menuDialog.dismiss();
                            } finally {
                                ClickTracer.onClickEnd();
                            }
                        }
                    });
                    clickableItems.add(copyItem);
                    ClickableItem collectItem = new ClickableItem();
                    collectItem.setTitle(context.getResources().getString(com.artifex.R.string.collect));
                    collectItem.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ClickTracer.onClickStart(view);
                            try {
                                ((FriendsCircleActivity) context).collectFriendContent(friendIteminfo);
                                menuDialog.dismiss();
                            } finally {
                                ClickTracer.onClickEnd();
                            }
                        }
                    });
                    clickableItems.add(collectItem);
                    alertDialogView.setItems(clickableItems);
                    menuDialog.showView(alertDialogView, true);
                    return true;
                }
            });

            // These tags let listeners shared across rows, such as adClickListener, find the post
            // from the tapped view.
            views.adView.setTag(friendIteminfo);

            views.shareText.setTag(friendIteminfo);

            views.contentText.setTag(friendIteminfo);
            //全文 这个按钮
            views.expandButton.setTag(friendIteminfo);
            //默认隐藏
            views.expandButton.setVisibility(GONE);
            //超过10行时显示“全文”按钮
            views.contentText.post(new Runnable() {
                @Override
                public void run() {
                    if (contentShown) {
                        if (views.contentText != null) {

                            if (views.contentText.getLineCount() > 10) {
                                views.expandButton.setVisibility(VISIBLE);
                                views.expandButton.setOnClickListener(new OnClickListener() {
                                    // Each bind installs a new listener, and its flag starts true,
                                    // meaning the text is collapsed.
                                    public Boolean expanded = true;

                                    @Override
                                    public void onClick(View v) {
                                        ClickTracer.onClickStart(v);
                                        try {
                                            // Expanding removes the ellipsis and switches off
                                            // single-line mode. Collapsing restores an end
                                            // ellipsis with at most ten lines and the full-text
                                            // label.
                                            if (expanded) {
                                                expanded = false;
                                                views.contentText.setEllipsize(null);
                                                views.contentText.setSingleLine(expanded);
                                                views.expandButton.setTextString(context
                                                        .getResources().getString(R.string.collapse));
                                            } else {
                                                expanded = true;
                                                views.contentText.setEllipsize(TextUtils.TruncateAt.END);
                                                views.contentText.setMaxLines(10);
                                                views.expandButton.setTextString(context
                                                        .getResources().getString(R.string.full_text));
                                            }
                                        } finally {
                                            ClickTracer.onClickEnd();
                                        }
                                    }
                                });
                            } else {
                                views.expandButton.setVisibility(GONE);
                            }
                        } else {
                            views.expandButton.setVisibility(GONE);
                        }
                    } else {
                        views.expandButton.setVisibility(GONE);
                    }
                }

            });
        } else {
            // The post has no text at all, so every text-related view is hidden, including the
            // expand button.
            views.shareText.setVisibility(View.GONE);

            views.contentText.setVisibility(GONE);

            views.adView.setVisibility(View.GONE);

            views.expandButton.setVisibility(GONE);
        }

        //加载图片或者视频
        views.singleImage.setEnabled(true);
        views.videoLayout.setEnabled(false);

        RelativeLayout.LayoutParams videoLayoutParams;
        videoLayoutParams = (RelativeLayout.LayoutParams) views.videoLayout.getLayoutParams();
        // The video box is square: two image cells plus one gap on each side. With a cell size of
        // 100 and a gap of 5, it is 205 by 205.
        videoLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
        videoLayoutParams.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
        views.videoLayout.setLayoutParams(videoLayoutParams);

        Logger.log(Log.DEBUG, "dev===========friendIteminfo.getFileLocalNames()>>>>>=" + friendIteminfo.getFileLocalNames());
        Logger.log(Log.DEBUG, "dev===========friendIteminfo.getFileNames()>>>>>=" + friendIteminfo.getFileNames());

        // Chooses the media source. Remote names only uses the remote branch. Any local names,
        // with or without remote names, use the local branch. With neither, all media views are
        // hidden.
        if (friendIteminfo.getFileLocalNames() == null && friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() > 0) {

            // A single remote file is either a .3gp video or one image, decided by the last four
            // characters of its path.
            if (friendIteminfo.getFileNames().size() == 1) {

                final String path = friendIteminfo.getFileNames().get(0);

                // Clears bitmaps and the play icon left by a previous bind before new content
                // loads.
                views.singleImage.setImageBitmap(null);
                views.singleImage.setVisibility(View.VISIBLE);
                views.imageGrid.setVisibility(View.GONE);
                views.videoThumb.setImageDrawable(null);
                views.playIcon.setVisibility(GONE);
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) views.singleImage
                        .getLayoutParams();
                imageLayoutParams.height = imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE;

                //是否有自定义的图片的长宽
                if (customWidth != 0 && customHeight != 0) {
                    imageLayoutParams.width = customWidth;
                    imageLayoutParams.height = customHeight;
                }

                views.singleImage.setLayoutParams(imageLayoutParams);

                // The last path segment is the video file name.
                String[] pathParts = path.split("/");
                if (path.length() > 4
                        && path.substring(
                        path.length() - 4, path
                                .length()).equals(".3gp")) {
                    views.imageLayout.setVisibility(View.GONE);
                    views.videoLayout.setVisibility(View.VISIBLE);

                    videoFileName = pathParts[pathParts.length - 1];
                    // videoPath swaps the extension. For example, abc.mp4 becomes
                    // externalFilesPath/friendCircleDir/userJid/abc.3gp. The video click listener
                    // reads this field later.
                    videoPath = AppConstant.externalFilesPath + File.separator
                            + ImageUtils.friendCircleDir + File.separator
                            + userJid + File.separator
                            + videoFileName.substring(0, videoFileName.indexOf("."))
                            + ".3gp";

                    // Shows the placeholder but keeps the box clickable. The play icon stays
                    // hidden because this branch loads no thumbnail.
                    views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                    views.videoLayout.setEnabled(true);
                    views.playIcon.setVisibility(GONE);
                } else {
                    views.videoLayout.setVisibility(View.GONE);
                    views.imageLayout.setVisibility(View.VISIBLE);
                    views.singleImage.setBackground(getResources()
                            .getDrawable(R.drawable.no_image));

                    // If a file with the same relative path exists under the friend-circle folder,
                    // it is loaded as a thumbnail. Otherwise the image is loaded from the remote
                    // path, with 500 passed to ImageLoader.loadUrl.
                    String facebookPath = AppConstant.externalFilesPath
                            + File.separator + ImageUtils.friendCircleDir + File.separator + path;
                    File facebookImg = new File(facebookPath);

                    if (facebookImg.exists()) {
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(facebookPath, options);
                        ImageLoader.loadThumbnail(context, facebookImg, views.singleImage);
                    } else {
                        ImageLoader.loadUrl(context, path, 500, views.singleImage);
                    }
                }
                //点击播放视频的视频按钮
                views.videoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            if (path.substring(path.length() - 4,
                                    path.length()).equals(".3gp")) {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        SmallVideoActivity.class);
                                intent.putExtra("videoPath", videoPath);
                                intent.putExtra("friendInfo",
                                        friendIteminfo);
                                ((Activity) context)
                                        .startActivityForResult(intent, 191);
                            }
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
                //点击查看图片
                views.singleImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            // Video posts are ignored here. Images open ImageActivity at position
                            // 0 with the remote name list and the post id. getFileNames must
                            // return an ArrayList for the cast to succeed.
                            if (path != null
                                    && path.length() > 4
                                    && path.substring(
                                    path.length() - 4, path
                                            .length()).equals(".3gp")) {
                                return;
                            }

                            Intent intent = new Intent();
                            intent.setClass(context,
                                    ImageActivity.class);
                            intent.putExtra("position", 0);
                            ArrayList<String> imageList = (ArrayList<String>) friendIteminfo
                                    .getFileNames();
                            intent.putExtra("friendCircleID",
                                    friendIteminfo.getFriendCircleId());
                            intent.putStringArrayListExtra("nameList",
                                    imageList);
                            intent.putExtra("imageDisplayType", 5);
                            ((Activity) context)
                                    .startActivityForResult(intent, 88);
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });

            }
            //视频
            else if (friendIteminfo.getFileNames().size() == 2 && friendIteminfo.getFileTypes() != null && friendIteminfo.getFileTypes().get(0) != null && friendIteminfo.getFileTypes().get(0).compareTo("video") == 0) {
                // With two remote names and a first type of video, entry 0 is the thumbnail and
                // entry 1 is the video.
                final String path = friendIteminfo.getFileNames().get(0);
                final String videoFilePath = friendIteminfo.getFileNames().get(1);

                views.videoThumb.setImageDrawable(null);
                views.playIcon.setVisibility(View.GONE);
                views.imageLayout.setVisibility(GONE);
                views.videoLayout.setVisibility(View.VISIBLE);
                String videoPos[] = videoFilePath.split("/");

                // A thumbnail path that contains the external storage path is read from disk. Any
                // other path is treated as a remote name and mapped into the user's friend-circle
                // folder.
                if (path.contains(AppConstant.externalStoragePath)) {
                    final File file = new File(path);
                    if (file.exists()) {
                        try {
                            ImageUtils.ImageSize size = ImageUtils.ImageSize.small;
                            // The cache is checked first, by full path at the small size. The file
                            // is decoded only on a cache miss, and the result is then cached under
                            // the same key.
                            Drawable drawable = ImageCache.getCachedDrawable(path, size);
                            // 从缓存中获取到图片
                            if (drawable != null) {
                                Bitmap bitMap = ((BitmapDrawable) drawable).getBitmap();
                                views.videoThumb.setImageBitmap(bitMap);
                            }
                            // 缓存中没有，从文件中获取
                            else {
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeFile(path, options);
                                // Bounds-only mode must be switched off before the real decode,
                                // otherwise decodeFile returns no bitmap.
                                options.inJustDecodeBounds = false;
                                // A sample size of 4 decodes a quarter of the width and height. A
                                // 1200×800 file gives a 300×200 bitmap, one sixteenth of the
                                // pixels.
                                options.inSampleSize = 4;
                                Bitmap bitmap = BitmapFactory.decodeFile(path, options);
                                // 设置本地图片
                                views.videoThumb.setImageBitmap(bitmap);
                                // 缓存图片
                                ImageCache.putToCache(
                                        path,
                                        new BitmapDrawable(AppContext
                                                .getAppContext().getResources(),
                                                bitmap), size);
                            }
                            views.videoLayout.setEnabled(true);
                            views.playIcon.setVisibility(View.VISIBLE);

                            // videoFileName and videoPath come from the video entry, not the
                            // thumbnail. The click listener below reads videoPath.
                            this.videoFileName = videoPos[videoPos.length - 1];
                            videoPath = AppConstant.externalFilesPath + File.separator
                                    + ImageUtils.friendCircleDir + File.separator + userJid + File.separator
                                    + this.videoFileName.substring(0, this.videoFileName.indexOf("."))
                                    + ".3gp";
                        } catch (Exception e) {
                        }
                    } else {
                        // With the thumbnail missing, the box is disabled whether or not the video
                        // file exists, and the placeholder is shown.
                        if (new File(videoFilePath).exists()) {
                            views.videoLayout.setEnabled(false);
                        } else {
                            views.videoLayout.setEnabled(false);
                        }
                        views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                        views.playIcon.setVisibility(View.GONE);
                    }
                } else {
                    final String videoLocalPos[] = path.split("/");
                    // imageName and localFilePath are fields, so videoHandler can load and cache
                    // the thumbnail when a download finishes.
                    final String videoLocalName = imageName = videoLocalPos[videoLocalPos.length - 1];
                    localFilePath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                            + File.separator + userJid + File.separator + videoLocalName;

                    this.videoFileName = videoPos[videoPos.length - 1];
                    videoPath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                            + File.separator + userJid + File.separator
                            + this.videoFileName.substring(0, this.videoFileName.indexOf("."))
                            + ".3gp";

                    final File file = new File(localFilePath);
                    Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
                    // A thumbnail that has already been downloaded is shown and cached under its
                    // bare name. Otherwise the placeholder is shown, the box is disabled, and a
                    // download starts that reports back to videoHandler.
                    if (file.exists()) {
                        views.videoThumb.setImageBitmap(bitmap);
                        views.videoLayout.setEnabled(true);
                        views.playIcon.setVisibility(View.VISIBLE);
                        BitmapDrawable drawable = new BitmapDrawable(AppContext.getAppContext().getResources(), bitmap);
                        ImageCache.putToCache(imageName, drawable, ImageUtils.ImageSize.small);
                    } else {
                        views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                        views.videoLayout.setEnabled(false);
                        views.playIcon.setVisibility(View.GONE);

                        if (videoLocalPos.length > 0) {
                            // The download goes to friendCircleDir/userJid under the file's own
                            // name. The extension argument is everything from the first dot, for
                            // example .jpg for thumb.jpg.
                            FileUtil.downloadMediaSimple(path, ImageUtils.friendCircleDir + File.separator + userJid,
                                    videoLocalName, videoLocalName.substring(videoLocalName.indexOf("."), videoLocalName.length()), videoHandler);
                        }
                    }
                }
                views.videoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            // The tap reacts only when the video name ends in .3gp. It starts the
                            // player in a new task and passes the raw remote name and the derived
                            // local path.
                            if (videoFilePath.substring(
                                    videoFilePath.length() - 4, videoFilePath
                                            .length()).equals(".3gp")) {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        SmallVideoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("videoFileName", videoFilePath);
                                intent.putExtra("videoPath", videoPath);
                                context.startActivity(intent);
                            }
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
            } else {
                // Three or more remote files, or two that are not a video pair, go into the grid.
                views.videoLayout.setVisibility(View.GONE);
                views.imageLayout.setVisibility(View.VISIBLE);
                views.singleImage.setVisibility(GONE);
                views.imageGrid.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams imageGridLayoutParams = (RelativeLayout.LayoutParams) views.imageGrid
                        .getLayoutParams();
                // Four images use a two-column grid, and any other count uses three columns. With
                // a cell size of 100 and a gap of 5, the widths are 205 and 310. The height wraps
                // its content.
                if (friendIteminfo.getFileNames().size() == 4) {
                    imageGridLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                            * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    imageGridLayoutParams.height = LayoutParams.WRAP_CONTENT;

                    views.imageGrid.setNumColumns(2);
                    views.imageGrid
                            .setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                    views.imageGrid
                            .setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);

                }
                //其他布局
                else {
                    imageGridLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                            * 3 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE
                            * 2;

                    imageGridLayoutParams.height = LayoutParams.WRAP_CONTENT;
                    views.imageGrid.setNumColumns(3);

                    views.imageGrid
                            .setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                    views.imageGrid
                            .setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                }

                views.imageGrid.setLayoutParams(imageGridLayoutParams);
                // The adapter gets the remote names, the cell size, the value 300 and the post.
                imageAdapter = new PhotoGridAdapter(context, friendIteminfo.getFileNames(),
                        AppContext.FRIEND_CIRCLE_IMG_SIZE, 300, friendIteminfo);
                views.imageGrid.setAdapter(imageAdapter);

            }
            views.imageGrid.setTag(friendIteminfo);

        } else if ((friendIteminfo.getFileLocalNames() != null && friendIteminfo.getFileLocalNames().size() > 0 && friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() > 0)
                || (friendIteminfo.getFileNames() == null && friendIteminfo.getFileLocalNames() != null && friendIteminfo.getFileLocalNames().size() > 0)) {
            if (friendIteminfo.getFileLocalNames().size() == 1) {

                final String path = friendIteminfo.getFileLocalNames().get(0);
                views.singleImage.setImageBitmap(null);
                views.videoThumb.setImageDrawable(null);
                views.playIcon.setVisibility(GONE);
                views.singleImage.setVisibility(View.VISIBLE);
                views.imageGrid.setVisibility(View.GONE);
                RelativeLayout.LayoutParams imageLayoutParams = (RelativeLayout.LayoutParams) views.singleImage
                        .getLayoutParams();
                imageLayoutParams.height = imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE;
                views.singleImage.setLayoutParams(imageLayoutParams);
                // For a local .3gp file, the thumbnail comes from the cache by path. Otherwise a
                // frame is taken from the video file and cached. When neither works, the
                // placeholder is shown and the box disabled.
                if (path != null && path.length() > 4
                        && path.substring(path.length() - 4, path.length()).equals(".3gp")) {
                    views.imageLayout.setVisibility(View.GONE);
                    views.videoLayout.setVisibility(View.VISIBLE);

                    path.split("/");
                    ImageUtils.ImageSize size = ImageUtils.ImageSize.small;
                    Drawable drawable = ImageCache.getCachedDrawable(path, size);
                    if (drawable != null) {
                        views.videoThumb.setImageDrawable(drawable);
                        views.videoLayout.setEnabled(true);
                        views.playIcon.setVisibility(View.VISIBLE);
                    } else if (new File(path).exists()) {
                        // pendingBitmap holds the generated frame only until it is cached, then it
                        // is cleared.
                        pendingBitmap = ImageUtils.getVideoThumbnail(path);
                        if (pendingBitmap != null) {
                            views.videoThumb.setImageBitmap(pendingBitmap);
                            views.videoLayout.setEnabled(true);
                            views.playIcon.setVisibility(View.VISIBLE);

                            ImageCache.putToCache(path,
                                    new BitmapDrawable(AppContext.getAppContext().getResources(), pendingBitmap), size);
                            pendingBitmap = null;
                        } else {
                            views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                            views.videoLayout.setEnabled(false);
                            views.playIcon.setVisibility(View.GONE);
                        }
                    } else {
                        views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                        views.videoLayout.setEnabled(false);
                        views.playIcon.setVisibility(View.GONE);
                    }
                } else {
                    views.videoLayout.setVisibility(View.GONE);
                    views.imageLayout.setVisibility(View.VISIBLE);
                    views.singleImage.setBackground(getResources()
                            .getDrawable(R.drawable.no_image));

                    File imgFile = new File(path);
                    // The whole file is decoded here only to read its width and height for sizing.
                    if (imgFile.exists() && SelranoUtil.isImage(path)) {
                        Bitmap bitmap = BitmapFactory
                                .decodeFile(path);
                        int width = bitmap.getWidth();
                        int height = bitmap.getHeight();
                        RelativeLayout.LayoutParams singleLayoutParams = (RelativeLayout.LayoutParams) views.singleImage
                                .getLayoutParams();
                        imageLayoutParams.width = width;
                        imageLayoutParams.height = height;
                        // The box is twice the cell size plus one gap. A very tall or very wide
                        // image (side ratio of at least 2.5) gets a square box and center crop.
                        // Other images take the box width, with a height that keeps the aspect
                        // ratio.
                        if ((float) height / (float) width >= 2.5) {
                            imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            imageLayoutParams.height = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            Bitmap.createScaledBitmap(bitmap, width * 2560 / height, 2560, true);
                            views.singleImage
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if ((float) width / (float) height >= 2.5) {
                            imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            imageLayoutParams.height = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            Bitmap.createScaledBitmap(bitmap, 2560, height * 2560 / width, true);
                            views.singleImage
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else if (width <= 100 && height <= 100) {
                            imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                            imageLayoutParams.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)
                                    * height / width;
                            views.singleImage
                                    .setScaleType(ImageView.ScaleType.CENTER_CROP);
                        } else {
                            imageLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;

                            imageLayoutParams.height = (AppContext.FRIEND_CIRCLE_IMG_SIZE
                                    * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)
                                    * height / width;
                            views.singleImage
                                    .setScaleType(ImageView.ScaleType.FIT_CENTER);
                        }
                        views.singleImage.setLayoutParams(imageLayoutParams);
                        // Once the size is known, a white background replaces the no_image
                        // placeholder.
                        views.singleImage.setBackgroundColor(Color.WHITE);
                        views.singleImage.setEnabled(true);
                        ImageLoader.loadImage(context, imgFile, views.singleImage);
                    } else if (friendIteminfo.getFileNames() != null
                            && friendIteminfo.getFileNames().get(0) != null) {
                        // With no usable local file, the remote name is used. First a cached
                        // thumbnail is tried, with -300-300 inserted before the first dot (pic.jpg
                        // becomes pic-300-300.jpg). A .webp name is used unchanged.
                        String iconPath = friendIteminfo.getFileNames().get(0);

                        // 本地没有原图时，先找本地缓存的缩略图
                        String thumbPath = iconPath.endsWith(".webp")
                                ? AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                                        + File.separator + iconPath
                                : AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                                        + File.separator + iconPath.substring(0, iconPath.indexOf(".")) + "-300-300"
                                        + iconPath.substring(iconPath.indexOf("."), iconPath.length());

                        File result = new File(thumbPath);
                        // File.length returns 0 for a missing or empty file, so both cases load
                        // from the remote path instead.
                        if (result.length() > 0) {
                            ImageLoader.loadThumbnail(context, result, views.singleImage);
                        } else {
                            ImageLoader.loadUrl(context, iconPath, 500, views.singleImage);
                        }
                    }

                }

                //点击播放视频按钮
                views.videoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            // Tapping a local video plays its path directly in a new task. path
                            // must have at least four characters here, or substring throws.
                            if (path.substring(path.length() - 4, path.length()).equals(".3gp")) {

                                Intent intent = new Intent();
                                intent.setClass(context, SmallVideoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("videoPath", path);
                                context.startActivity(intent);

                            }
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
                //点击查看大图
                views.singleImage.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            if (path.substring(path.length() - 4, path.length()).equals(".3gp")) {
                                return;
                            }
                            Intent intent = new Intent();
                            intent.setClass(context, ImageActivity.class);
                            intent.putExtra("position", 0);
                            ArrayList<String> imageList = (ArrayList<String>) friendIteminfo.getFileLocalNames();
                            intent.putExtra("friendCircleID", friendIteminfo.getFriendCircleId());

                            // The viewer gets the local names when the first local file exists,
                            // otherwise the remote names.
                            if (new File(friendIteminfo.getFileLocalNames().get(0)).exists()) {
                                imageList = (ArrayList<String>) friendIteminfo.getFileLocalNames();
                            } else if (friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames() != null) {
                                imageList = (ArrayList<String>) friendIteminfo.getFileNames();
                            }
                            intent.putStringArrayListExtra("nameList", imageList);
                            intent.putExtra("imageDisplayType", 5);
                            context.startActivity(intent);
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });

            } else if (friendIteminfo.getFileLocalNames().size() == 2 && friendIteminfo.getFileTypes() != null && friendIteminfo.getFileTypes().get(0).compareTo("video") == 0) {
                // With two local entries and a first type of video, entry 0 is the thumbnail and
                // entry 1 is the video file. The first file type must not be null for compareTo.
                final String path = friendIteminfo.getFileLocalNames().get(0);
                final String string = friendIteminfo.getFileLocalNames().get(1);

                views.videoThumb.setImageDrawable(null);
                views.playIcon.setVisibility(View.GONE);
                views.imageLayout.setVisibility(GONE);
                views.videoLayout.setVisibility(View.VISIBLE);

                String videoLocal = string;

                //本地视频
                final File file = new File(videoLocal);
                // When the local video is gone, videoLocal falls back to the second remote name,
                // or to null when there is none.
                if (!file.exists()) {
                    if (friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() == 2 && friendIteminfo.getFileNames().get(1) != null) {
                        videoLocal = friendIteminfo.getFileNames().get(1);
                    } else {
                        videoLocal = null;
                    }
                }
                //视频缩略图
                final File videoFile = new File(path);
                //缩略图存在
                if (videoFile.exists()) {
                    try {
                        Bitmap bitMap = BitmapFactory.decodeFile(path);
                        views.videoThumb.setImageBitmap(bitMap);
                        views.videoLayout.setEnabled(true);
                        views.playIcon.setVisibility(View.VISIBLE);

                        ImageCache.putToCache(
                                path,
                                new BitmapDrawable(AppContext
                                        .getAppContext().getResources(),
                                        bitMap), ImageUtils.ImageSize.small);
                    } catch (Exception e) {
                    }
                }
                //缩略图不存在，本地有视频
                else if (videoLocal != null && file.exists()) {
                    // This branch needs the local video file itself. The generated frame is saved
                    // to Pictures/Believe under the thumbnail's file name.
                    Bitmap bitMap = ImageUtils.getVideoThumbnail(videoLocal);
                    if (bitMap != null) {
                        ImageUtils.saveBitmap("Pictures/Believe", bitMap,
                                videoFile.getName(), null);
                        views.videoThumb.setImageBitmap(bitMap);
                        views.videoLayout.setEnabled(true);
                        views.playIcon.setVisibility(View.VISIBLE);
                    }
                }
                //本地都没有，从服务器下载缩略图
                else if (friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() == 2) {

                    // Mirrors the remote video-pair branch. The thumbnail name sets imageName and
                    // localFilePath for videoHandler, and the video name sets videoPath with a
                    // .3gp extension.
                    String videoLocalArray[] = null;
                    String videoLocalName = null;

                    String videoPos[] = null;

                    String videoName = null;

                    String videoLocalPos = friendIteminfo.getFileNames().get(0);
                    String videoSerName = friendIteminfo.getFileNames().get(1);

                    videoLocalArray = videoLocalPos.split("/");
                    videoLocalName = imageName = videoLocalArray[videoLocalArray.length - 1];
                    localFilePath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                            + File.separator + userJid + File.separator + videoLocalName;

                    videoPos = videoSerName.split("/");
                    videoName = videoPos[videoPos.length - 1];

                    videoPath = AppConstant.externalFilesPath + File.separator + ImageUtils.friendCircleDir
                            + File.separator + userJid + File.separator
                            + videoName.substring(0, videoName.indexOf("."))
                            + ".3gp";

                    views.videoThumb.setBackground(context.getResources().getDrawable(R.drawable.novideo));
                    views.videoLayout.setEnabled(false);
                    views.playIcon.setVisibility(View.GONE);

                    if (videoLocalArray.length > 0) {
                        FileUtil.downloadMediaSimple(videoLocalPos, ImageUtils.friendCircleDir + File.separator + userJid,
                                videoLocalName, videoLocalName.substring(videoLocalName.indexOf("."),
                                        videoLocalName.length()), videoHandler);
                    }
                }
                views.videoLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            // Plays the local video when it exists. Otherwise it passes the second
                            // remote name and the derived videoPath.
                            if (file.exists()) {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        SmallVideoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("videoPath",
                                        string);
                                context.startActivity(intent);
                            } else if (friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() == 2
                                    && friendIteminfo.getFileNames().get(1) != null) {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        SmallVideoActivity.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                intent.putExtra("videoFileName", friendIteminfo
                                        .getFileNames().get(1));
                                intent.putExtra("videoPath", videoPath);
                                context.startActivity(intent);
                            }
                        } finally {
                            ClickTracer.onClickEnd();
                        }
                    }
                });
            } else {
                views.videoLayout.setVisibility(View.GONE);

                views.imageLayout.setVisibility(View.VISIBLE);

                views.singleImage.setVisibility(GONE);

                views.imageGrid.setVisibility(VISIBLE);

                RelativeLayout.LayoutParams imageGridLayoutParams = (RelativeLayout.LayoutParams) views.imageGrid
                        .getLayoutParams();
                // Grid sizing matches the remote grid: two columns for exactly four files, three
                // columns otherwise.
                if (friendIteminfo.getFileLocalNames().size() == 4) {
                    imageGridLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                            * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
                    imageGridLayoutParams.height = LayoutParams.WRAP_CONTENT;

                    views.imageGrid.setNumColumns(2);
                    views.imageGrid
                            .setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                    views.imageGrid
                            .setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                } else {
                    imageGridLayoutParams.width = AppContext.FRIEND_CIRCLE_IMG_SIZE
                            * 3 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE
                            * 2;

                    imageGridLayoutParams.height = LayoutParams.WRAP_CONTENT;
                    views.imageGrid.setNumColumns(3);

                    views.imageGrid
                            .setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                    views.imageGrid
                            .setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
                }
                views.imageGrid.setLayoutParams(imageGridLayoutParams);

                List<String> imgUrls = new ArrayList<>();
                // Each slot prefers the local file and falls back to the remote name at the same
                // index. Null local entries and slots with neither source are skipped, so the grid
                // can show fewer images than there are files.
                for (int i = 0; i < friendIteminfo.getFileLocalNames().size(); i++) {
                    String postpath = friendIteminfo.getFileLocalNames().get(i);
                    if (postpath != null) {
                        File imgFile = new File(postpath);
                        if (imgFile.exists()) {
                            imgUrls.add(friendIteminfo.getFileLocalNames().get(i));
                        } else if (friendIteminfo.getFileNames() != null && friendIteminfo.getFileNames().size() > i && friendIteminfo.getFileNames().get(i) != null) {
                            imgUrls.add(friendIteminfo.getFileNames().get(i));
                        }
                    }
                }
                imageAdapter = new PhotoGridAdapter(context, imgUrls,
                        AppContext.FRIEND_CIRCLE_IMG_SIZE, 300, friendIteminfo);
                views.imageGrid.setAdapter(imageAdapter);
            }
            views.imageGrid.setTag(friendIteminfo);
        } else {
            // With no media, the image container stays visible but both its children are hidden.
            views.imageLayout.setVisibility(View.VISIBLE);

            views.videoLayout.setVisibility(View.GONE);

            views.imageGrid.setVisibility(View.GONE);

            views.singleImage.setVisibility(GONE);
        }
        // The single-image tag uses its own key, so it does not clash with other tags on that
        // view.
        views.singleImage.setTag(R.id.circle_single_image, friendIteminfo);
        // 位置
        if (friendIteminfo.getLocation() != null
                && friendIteminfo.getLocation().length() > 0) {
            String location = null;
            String fileInfo = friendIteminfo.getLocation();
            // A location that starts with (null)-- loses that 8-character prefix, so (null)--Cafe
            // shows as Cafe.
            if (fileInfo != null && fileInfo.length() > 8
                    && fileInfo.substring(0, 8).equals("(null)--")) {
                location = fileInfo.substring(8);
            } else {
                location = fileInfo;
            }

            views.locationText.setTextString(location);
            views.locationText.setVisibility(View.VISIBLE);
        } else {

            views.locationText.setVisibility(View.GONE);
        }
        views.locationText.setTag(friendIteminfo);

        // 显示@我的消息
        String tmpUserJid = StringUtil.getUserName(friendIteminfo
                .getUserJid());

        String userJID = userJid;

        if (friendIteminfo.getMentionInfo() != null
                && friendIteminfo.getMentionInfo().length() > 0) {

            // The mention info is a comma list of user names. Adding the server to each gives full
            // jids, so a,b becomes a@server,b@server.
            String mentionedInfo = friendIteminfo.getMentionInfo().replace(
                    ",", "@" + AppConstant.xmppServerName + ",");

            mentionedInfo = mentionedInfo + "@" + AppConstant.xmppServerName;

            // 是否是本人发的@动态，如果是改成@了谁 否则@你
            if (tmpUserJid.compareToIgnoreCase(userJID) == 0) {
                String tmp[] = friendIteminfo.getMentionInfo()
                        .split("\\,");
                String nameTmp = "";
                for (int i = 0; i < tmp.length; i++) {
                    if (nameTmp.equals("")) {
                        nameTmp += ContacterManager.getInstance(context)
                                .getNickName(tmp[i]);
                    } else {
                        nameTmp += ("," + ContacterManager
                                .getInstance(context).getNickName(
                                        tmp[i]));
                    }
                }

                views.mentionText.setTextString(context
                        .getResources().getString(
                                R.string.mentioned)
                        + nameTmp);
                views.mentionText.setVisibility(View.VISIBLE);
            } else if (mentionedInfo.contains(
                    StringUtil.buildJid(userJid, AppConstant.xmppServerName))) {
                views.mentionText.setTextString(context
                        .getResources().getString(
                                R.string.mentioned_you));
                views.mentionText.setVisibility(View.VISIBLE);
            } else {
                views.mentionText.setVisibility(View.GONE);
            }
        } else {
            views.mentionText.setVisibility(View.GONE);
        }
        views.mentionText.setTag(friendIteminfo);

        // Shows the first 19 characters of the publish time. A shorter value makes substring
        // throw.
        views.publishTime.setTextString(friendIteminfo.getPublishTime().substring(0,
                19));

        views.publishTime.setTag(friendIteminfo);
        // The group icon appears only on the user's own posts that carry group info. Otherwise
        // INVISIBLE keeps its space, so the row layout does not shift.
        if (friendIteminfo.getGroupInfo() != null
                && friendIteminfo.getGroupInfo().length() > 0
                && tmpUserJid.compareToIgnoreCase(userJID) == 0) {
            views.groupIcon.setVisibility(View.VISIBLE);
            views.groupIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        Intent intent = new Intent();
                        intent.setClass(context,
                                FriendVisibleActivity.class);
                        intent.putExtra("select", "group");
                        intent.putExtra("grouptype",
                                friendIteminfo.getGroupType());
                        intent.putExtra("groupinfo",
                                friendIteminfo.getGroupInfo());
                        intent.putExtra("mentioninfo",
                                friendIteminfo.getMentionInfo());
                        context.startActivity(intent);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        } else {
            views.groupIcon.setVisibility(View.INVISIBLE);
        }
        views.groupIcon.setTag(friendIteminfo);

        // 加载删除按钮
        if (tmpUserJid.compareToIgnoreCase(userJID) == 0) {
            views.deleteButton.setVisibility(View.VISIBLE);
            views.deleteButton.setTag(friendIteminfo);
            views.deleteButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClickTracer.onClickStart(v);
                    try {
                        // pendingPost is stored before the dialog opens, because confirmListener
                        // reads it when the user confirms.
                        pendingPost = friendIteminfo;
                        confirmDialog.showConfirmDialog(
                                "",
                                context
                                        .getResources()
                                        .getString(
                                                R.string.delete_friendcircle),
                                context.getResources()
                                        .getString(net.belnofen.ysng.R.string.cancel),
                                context.getResources()
                                        .getString(R.string.confirm),
                                confirmListener, cancelListener);
                    } finally {
                        ClickTracer.onClickEnd();
                    }
                }
            });
        } else {
            views.deleteButton.setVisibility(View.GONE);
        }
        // 显示点赞和评论的弹框
        views.imageClickLayout.setOnClickListener(new OnClickListener() {

            @SuppressLint("NewApi")
            @SuppressWarnings("deprecation")
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // The popup position is computed from the screen location of the tapped view.
                    int[] location = new int[2];
                    v.getLocationOnScreen(location);
                    int x = location[0];
                    int y = location[1];
                    DisplayMetrics metrics = getResources()
                            .getDisplayMetrics();
                    int width = metrics.widthPixels;
                    int height = metrics.heightPixels;

                    // The comments are scanned again on every tap. An entry of type 0 from the
                    // user means the post is already liked: the popup then offers cancel, and
                    // replyTargetJid keeps that entry's comment id.
                    List<UserProfile> friendlist = friendIteminfo.getComments();

                    if (friendlist != null && friendlist.size() > 0) {
                        boolean isPraised = false;
                        for (int i = 0; i < friendlist.size(); i++) {
                            Integer praise = friendlist.get(i).getType();
                            String praiseUserJID = friendlist.get(i).getFromJid();
                            if (praise.intValue() == 0 && StringUtil.getUserName(praiseUserJID) != null) {
                                if (StringUtil.getUserName(praiseUserJID).compareToIgnoreCase(userJid) == 0) {
                                    replyTargetJid = friendlist.get(i).getCommentId();
                                    canPraise = false;
                                    isPraised = true;
                                }

                            }
                        }

                        if (!isPraised) {
                            canPraise = true;
                        }
                    } else {
                        canPraise = true;
                    }

                    int nexus_one = (int) (getResources().getDisplayMetrics().density * 160.0F);
                    int w_selection_popup = width / 4;
                    if (nexus_one >= 480) {
                        w_selection_popup = width / 4;
                    } else if (nexus_one >= 320) {
                        w_selection_popup = width / 4;
                    } else if (nexus_one >= 240) {

                        w_selection_popup = width / 4;
                    } else if (nexus_one >= 213) {

                        w_selection_popup = width / 5;
                    } else {

                        w_selection_popup = width / 5;
                    }

                    final int centerX = width / 2;
                    final int centerY = height / 2;

                    View popupWindow_view = ((LayoutInflater) context
                            .getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                            .inflate(R.layout.comment_anim_dialog, null);
                    // 创建一个PopupWindow对象
                    final PopupWindow popupWindow = new PopupWindow(context);
                    popupWindow.setContentView(popupWindow_view);
                    popupWindow.setBackgroundDrawable(new BitmapDrawable());
                    popupWindow.setFocusable(true);
                    // These dp sizes are fallbacks. When the content view exists, they are
                    // replaced by its measured size.
                    int popupWindowWidth = DensityUtil.dpToPx(getResources(), 186);
                    int popupWindowHeight = DensityUtil.dpToPx(getResources(), 38);
                    if (popupWindow.getContentView() != null) {
                        popupWindow.getContentView().measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
                        popupWindowHeight = popupWindow.getContentView().getMeasuredHeight();
                        popupWindowWidth = popupWindow.getContentView().getMeasuredWidth();
                    }
                    // The popup sits 5 dp to the left of the view and is centered on it
                    // vertically. A 100 px popup next to a 40 px view is raised by 30 px.
                    int offset = Math.abs(popupWindowHeight - v.getHeight()) / 2;
                    popupWindow.setWidth(ViewGroup.LayoutParams.WRAP_CONTENT);
                    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

                    popupWindow.showAtLocation(popupWindow_view, Gravity.NO_GRAVITY, location[0] - popupWindowWidth - DensityUtil.dpToPx(getResources(), 5),
                            location[1] - offset);
                    // 点赞
                    EmojiTextView praiseItem = (EmojiTextView) popupWindow_view.findViewById(R.id.btn_praise);
                    praiseItem.setAllowChangeFontSize(true);
                    praiseItem.setFontSizeType(2);
                    final LinearLayout praiseLayout = (LinearLayout) popupWindow_view.findViewById(R.id.praise_opt_layout);
                    if (canPraise) {
                        praiseItem.setTextString(context.getResources().getString(
                                R.string.praise_btn));
                        // For posts in send state 0 or 2 (the states stored with setSendFailed and
                        // setSending), the option is grayed out and gets no click listener.
                        if (friendIteminfo.getSendState() == 0 || friendIteminfo.getSendState() == 2) {
                            praiseItem.setTextColor(Color.GRAY);
                        } else {
                            praiseLayout
                                    .setOnClickListener(new OnClickListener() {

                                        @Override
                                        public void onClick(View v) {
                                            ClickTracer.onClickStart(v);
                                            try {
                                                FriendCircleManager apiManager = new FriendCircleManager(context);
                                                // A third argument of 0 with empty text is the like
                                                // call. The comment send below passes 1 with the
                                                // typed text.
                                                apiManager.sendComment(1, friendIteminfo, 0, "");
                                                popupWindow.dismiss();
                                            } finally {
                                                ClickTracer.onClickEnd();
                                            }
                                        }
                                    });
                        }
                    } else {
                        praiseItem.setTextString(context.getResources().getString(
                                net.belnofen.ysng.R.string.cancel));
                        praiseLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.onClickStart(v);
                                try {
                                    FriendCircleManager apiManager = new FriendCircleManager(context);
                                    // Cancelling sends the stored id of the user's own like,
                                    // together with the post id.
                                    apiManager.cancelPraise(1, replyTargetJid, friendIteminfo.getFriendCircleId(), "");
                                    popupWindow.dismiss();
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        });
                    }
                    // 评论
                    EmojiTextView commentItem = (EmojiTextView) popupWindow_view.findViewById(R.id.btn_coment);
                    commentItem.setAllowChangeFontSize(true);
                    commentItem.setFontSizeType(2);
                    commentItem.setTextString(context.getResources().getString(
                            R.string.comment_btn));
                    LinearLayout comentLayout = (LinearLayout) popupWindow_view.findViewById(R.id.coment_opt_layout);
                    if (friendIteminfo.getSendState() == 0 || friendIteminfo.getSendState() == 2) {
                        commentItem.setTextColor(Color.GRAY);
                    } else {
                        comentLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.onClickStart(v);
                                try {
                                    // The editor is a static component on FriendsCircleActivity
                                    // shared by every row. Each open replaces its send listener,
                                    // so the target opened last receives the text.
                                    FriendsCircleActivity.inputComponent.setVisibility(View.VISIBLE);
                                    FriendsCircleActivity.inputComponent.resetInput();

                                    FriendsCircleActivity.inputComponent.setChatSendBtnListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClickTracer.onClickStart(v);
                                            try {
                                                // The text is trimmed and filtered. Over the
                                                // configured limit, the method returns and the
                                                // editor stays open. Empty text shows a prompt.
                                                // Otherwise the comment is sent. In both non-limit
                                                // cases the editor is hidden afterwards.
                                                String content = FriendsCircleActivity.inputComponent.getInputContent().trim();
                                                content = StringUtil.filterText(content);
                                                if (!content.equals("")) {
                                                    if (FormValidator
                                                            .checkOverLimit(FriendsCircleActivity.inputComponent.getInputView(), context
                                                                            .getResources()
                                                                            .getInteger(
                                                                                    R.integer.friends_post_comments_limit),
                                                                    R.string.friend_comment_limit)) {
                                                        return;
                                                    }
                                                    FriendCircleManager apiManager = new FriendCircleManager(context);
                                                    apiManager.sendComment(1, friendIteminfo, 1, content);
                                                    FriendsCircleActivity.inputComponent.setInputContent("");
                                                    FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                } else {
                                                    ToastUtil.show(context.getResources().getString(R.string.comment_input_prompt));
                                                }
                                                FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                FriendsCircleActivity.inputComponent.hideInput();
                                            } finally {
                                                ClickTracer.onClickEnd();
                                            }
                                        }
                                    });
                                    FriendsCircleActivity.inputComponent.showSoftInput();
                                    FriendsCircleActivity.inputComponent.requestInputFocus();
                                    FriendsCircleActivity.inputComponent.inputEdit
                                            .setHint(com.artifex.R.string.enter_contents);

                                    popupWindow.dismiss();
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        });
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        views.moreRevertLayout.setVisibility(View.GONE);
        // Filtering works on a copy of the comment list, so removals never change the post's own
        // list.
        List<UserProfile> revertList = new ArrayList<>();
        List<UserProfile> friendInfo = new ArrayList<>();
        if (friendIteminfo.getComments() != null && friendIteminfo.getComments().size() > 0) {
            friendInfo = new ArrayList<>(friendIteminfo.getComments());
            int revertCount = 0;
            for (int i = 0; i < friendInfo.size(); i++) {
                UserProfile friendProfile = friendInfo.get(i);
                // Replies (type 1) on someone else's post are hidden when the commenter is not a
                // friend. The post is looked up in the local store, so a post missing there keeps
                // all of its replies.
                if (friendProfile.getType().intValue() == 1) {
                    ChatMessage friendItem = FriendCircleDao
                            .getInstance(context).getFriendCircle(friendProfile.getFriendCircleId());
                    // 别人的动态下，评论人不是好友时不显示该评论
                    boolean hideRevert = friendItem != null && friendItem.getUserJid() != null
                            && !StringUtil.getUserName(friendItem.getUserJid()).equalsIgnoreCase(SelranoUtil.getConfig(context).getJid())
                            && !ContacterManager.getInstance(context).isFriend(StringUtil.getFullJid(friendProfile.getFromJid()));
                    if (!hideRevert) {
                        revertCount++;
                        revertList.add(friendProfile);
                    } else {
                        // Removing at i and stepping back keeps the index on the next unread
                        // entry.
                        friendInfo.remove(i);
                        i--;
                    }
                }
            }
            if (revertCount > 5) {
                views.moreRevertText.setAllowChangeFontSize(true);
                views.moreRevertText.setFontSizeType(2);
                views.moreRevertText.setTextString(context.getResources().getString(R.string.more_revert));
            }

            // With more than five replies, the earliest in list order are removed from friendInfo
            // so the last five remain; with 7 replies, the first 2 go. The more-replies row then
            // opens the detail screen for the post.
            if (revertCount > 5) {

                // 只保留最后5条评论
                for (int i = 0; i < revertList.size() - 5; i++) {
                    for (int j = friendInfo.size() - 1; j >= 0; j--) {
                        if (revertList.get(i).getCommentId()
                                .equals(friendInfo.get(j).getCommentId())) {
                            friendInfo.remove(j);
                        }
                    }
                }

                views.moreRevertLayout.setVisibility(View.VISIBLE);
                views.moreRevertLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        ClickTracer.onClickStart(v);
                        try {
                            Intent intent = new Intent();
                            intent.setClass(context, PersonalDynamicDetailActivity.class);
                            intent.putExtra("isFriend", true);
                            intent.putExtra("fromNotice", 1);
                            intent.putExtra("friendCircleID", friendIteminfo.getFriendCircleId());
                            context.startActivity(intent);
                        } finally {
                            ClickTracer.onClickEnd();
                        }

                    }
                });
            } else {
                views.moreRevertLayout.setVisibility(View.GONE);
            }
        } else {
            views.moreRevertLayout.setVisibility(View.GONE);
        }
        views.moreRevertLayout.setTag(friendIteminfo);

        // Reply rows are rebuilt from scratch on every bind.
        views.commentLayout.removeAllViews();

        if (friendInfo.size() > 0) {
            List<Integer> nameLen = new ArrayList<>();
            List<String> likeJids = new ArrayList<>();
            String likePeople = "";
            int countLike = 0;
            int countName = 0;
            for (int i = 0; i < friendInfo.size(); i++) {

                UserProfile friend = friendInfo.get(i);
                // An entry without a post id or a sender ends the loop, so no later entry is shown
                // either.
                if (friend.getFriendCircleId() == null || friend.getFromJid() == null)
                    break;
                // The contact flags for both sides, and whether the user is the target (A) or the
                // sender (B), decide what is shown below.
                boolean isSysFriendA = ContacterManager.getInstance(
                        context).isContact(friend.getFromJid());
                boolean isSysFriendB = ContacterManager.getInstance(
                        context).isContact(friend.getToJid());
                boolean isTmpA = ((BaseActivity) context).getLoginConfig()
                        .getJid().equalsIgnoreCase(StringUtil.getUserName(friend.getToJid()));
                boolean isTmpB = ((BaseActivity) context).getLoginConfig()
                        .getJid().equalsIgnoreCase(StringUtil.getUserName(friend.getFromJid()));
                //回复
                if (friend.getType().intValue() == 1) {
                    final FriendCommentItem comment;
                    comment = new FriendCommentItem(context, friend);
                    views.commentLayout.setVisibility(View.VISIBLE);
                    views.commentLayout.setTag(friendIteminfo);
                    // 构造回复列表数据
                    String fromName = friend.getFromName();
                    String toName = friend.getToName();

                    // A reply with a target reads as: sender, the reply word, target, two spaces,
                    // content. A reply without a target reads as: sender, two spaces, content.
                    if ((fromName != null && fromName.length() > 0)
                            && (toName != null && !toName.equals("null") && toName
                            .length() > 0)) {
                        Spannable replyName = StringUtil.buildReplySpannable(context,
                                fromName, toName, WebLinkSpan.buildEmojiText(StringUtil
                                                .unescape(friend.getContent()), -1,
                                        AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
                                AppContext.FRIEND_CIRCLE_SMILEY_SIZE, false);
                        String replyContent = fromName
                                + context.getResources().getString(R.string.reply)
                                + toName + "  " + friend.getContent();

                        comment.usernameView.setShowType(3);
                        comment.usernameView
                                .setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                        comment.usernameView.setRevertName(fromName);
                        comment.usernameView.setRevertToName(toName);
                        comment.usernameView.setMovementMethod(LinkMovementUtil.getInstance());
                        comment.usernameView.setAllowChangeFontSize(true);
                        comment.usernameView.setFontSizeType(2);
                        comment.usernameView.applyEmoji(friend.getContent());

                        //点击评论回复
                        comment.contentLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.onClickStart(v);
                                try {
                                    FriendsCircleActivity.inputComponent.setVisibility(View.VISIBLE);
                                    FriendsCircleActivity.inputComponent.resetInput();

                                    FriendsCircleActivity.inputComponent.setChatSendBtnListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClickTracer.onClickStart(v);
                                            try {
                                                String content = FriendsCircleActivity.inputComponent.getInputContent().trim();
                                                if (!content.equals("")) {
                                                    FriendCircleManager apiManager = new FriendCircleManager(context);
                                                    apiManager.replyComment(1, friend, content);
                                                    FriendsCircleActivity.inputComponent.setInputContent("");
                                                    FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                } else {
                                                    ToastUtil.show(context
                                                            .getResources().getString(
                                                                    R.string.comment_input_prompt));
                                                }
                                                FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                FriendsCircleActivity.inputComponent.hideInput();

                                            } finally {
                                                ClickTracer.onClickEnd();
                                            }
                                        }
                                    });
                                    FriendsCircleActivity.inputComponent.showSoftInput();
                                    FriendsCircleActivity.inputComponent.requestInputFocus();
                                    if (!StringUtil.getUserName(friend.getFromJid()).toLowerCase()
                                            .equals(((BaseActivity) context)
                                                    .getLoginConfig().getJid().toLowerCase())) {
                                        FriendsCircleActivity.inputComponent.inputEdit.setHint(context.getResources().getString(
                                                R.string.reply)
                                                + friend.getFromName()
                                                + ":");
                                    } else {
                                        FriendsCircleActivity.inputComponent.inputEdit
                                                .setHint(com.artifex.R.string.enter_contents);
                                    }
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        });
                        //第一个人的名字
                        comment.usernameView.setClickableSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources()
                                        .getColor(R.color.comment_text_color));
                                ds.setUnderlineText(false); // 去掉下划线
                            }

                            @Override
                            public void onClick(View widget) {
                                // 点击用户，跳转
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        FriendInfoActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("friendJID", StringUtil
                                        .getFullJid(friend.getFromJid()));
                                context.startActivity(intent);
                            }
                        }, 0, fromName.length());
                        //第二个人的名字
                        int sLength = 2;
                        if (("en").equals(SelranoUtil.getLanguage())) {
                            sLength += 3;
                        }
                        comment.usernameView.setClickableSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources()
                                        .getColor(R.color.comment_text_color));
                                ds.setUnderlineText(false); // 去掉下划线
                            }

                            @Override
                            public void onClick(View widget) {
                                // 点击用户，跳转
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        FriendInfoActivity.class);
                                intent.putExtra("type", 1);
                                intent.putExtra("friendJID", StringUtil
                                        .getFullJid(friend.getToJid()));
                                context.startActivity(intent);
                            }
                        }, fromName.length() + sLength, fromName.length()
                                + toName.length() + sLength);
                        //点击之后的回复布局
                        comment.usernameView.setClickableSpan(new ClickableSpan() {
                            @Override
                            public void onClick(View v) {
                                FriendsCircleActivity.inputComponent.setVisibility(View.VISIBLE);

                                FriendsCircleActivity.inputComponent.resetInput();
                                FriendsCircleActivity.inputComponent.setChatSendBtnListener(new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        ClickTracer.onClickStart(v);
                                        try {
                                            String content = FriendsCircleActivity.inputComponent.getInputContent().trim();
                                            if (!content.equals("")) {
                                                FriendCircleManager apiManager = new FriendCircleManager(context);
                                                apiManager.replyComment(1, friend, content);
                                                FriendsCircleActivity.inputComponent.setInputContent("");
                                                FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                            } else {
                                                ToastUtil.show(context
                                                        .getResources()
                                                        .getString(
                                                                R.string.comment_input_prompt));
                                            }
                                            FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                            FriendsCircleActivity.inputComponent.hideInput();
                                        } finally {
                                            ClickTracer.onClickEnd();
                                        }
                                    }
                                });
                                FriendsCircleActivity.inputComponent.showSoftInput();
                                FriendsCircleActivity.inputComponent.requestInputFocus();
                                if (!StringUtil.getUserName(friend.getFromJid()).toLowerCase()
                                        .equals(((BaseActivity) context)
                                                .getLoginConfig().getJid().toLowerCase())) {
                                    FriendsCircleActivity.inputComponent.inputEdit.setHint(context.getResources().getString(
                                            R.string.reply)
                                            + friend.getFromName()
                                            + ":");
                                } else {
                                    FriendsCircleActivity.inputComponent.inputEdit
                                            .setHint(com.artifex.R.string.enter_contents);
                                }
                            }

                            @Override
                            public void updateDrawState(TextPaint ds) {
                            }
                        }, fromName.length() + toName.length() + sLength + 2,
                                replyName.length());
                        comment.usernameView.setTextString(replyContent);
                    } else if (fromName != null && fromName.length() > 0) {
                        // For a plain comment, the sender span covers the name. The reply tap area
                        // starts two characters after the name, matching the two-space separator.
                        Spannable replyName = StringUtil.buildCommentSpannable(context,
                                fromName, WebLinkSpan.buildEmojiText(StringUtil.unescape(friend
                                                .getContent()), -1,
                                        AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
                                AppContext.FRIEND_CIRCLE_SMILEY_SIZE, false);
                        String replyContent = fromName + "  "
                                + friend.getContent();
                        comment.usernameView.setShowType(3);
                        comment.usernameView
                                .setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
                        comment.usernameView.setRevertName(fromName);
                        comment.usernameView.setRevertToName(null);
                        comment.usernameView.setMovementMethod(LinkMovementUtil.getInstance());
                        comment.usernameView.setAllowChangeFontSize(true);
                        comment.usernameView.setFontSizeType(2);
                        comment.usernameView.applyEmoji(friend.getContent());

                        comment.contentLayout.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                ClickTracer.onClickStart(v);
                                try {
                                    FriendsCircleActivity.inputComponent.setVisibility(View.VISIBLE);
                                    FriendsCircleActivity.inputComponent.resetInput();

                                    FriendsCircleActivity.inputComponent.setChatSendBtnListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            ClickTracer.onClickStart(v);
                                            try {
                                                String content = FriendsCircleActivity.inputComponent.getInputContent().trim();
                                                if (!content.equals("")) {
                                                    FriendCircleManager apiManager = new FriendCircleManager(context);
                                                    apiManager.replyComment(1, friend, content);
                                                    FriendsCircleActivity.inputComponent
                                                            .setInputContent("");
                                                    FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                } else {
                                                    ToastUtil.show(context
                                                            .getResources()
                                                            .getString(
                                                                    R.string.comment_input_prompt));
                                                }
                                                FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                                FriendsCircleActivity.inputComponent.hideInput();
                                            } finally {
                                                ClickTracer.onClickEnd();
                                            }
                                        }
                                    });
                                    FriendsCircleActivity.inputComponent.showSoftInput();
                                    FriendsCircleActivity.inputComponent.requestInputFocus();
                                    if (!StringUtil.getUserName(friend.getFromJid()).toLowerCase()
                                            .equals(((BaseActivity) context)
                                                    .getLoginConfig().getJid().toLowerCase())) {
                                        FriendsCircleActivity.inputComponent.inputEdit.setHint(context.getResources().getString(
                                                R.string.reply)
                                                + friend.getFromName()
                                                + ":");
                                    } else {
                                        FriendsCircleActivity.inputComponent.inputEdit
                                                .setHint(com.artifex.R.string.enter_contents);
                                    }
                                } finally {
                                    ClickTracer.onClickEnd();
                                }
                            }
                        });

                        comment.usernameView.setClickableSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                                ds.setColor(context.getResources()
                                        .getColor(R.color.comment_text_color));
                                ds.setUnderlineText(false); // 去掉下划线
                            }

                            @Override
                            public void onClick(View widget) {

                                Intent intent = new Intent();
                                intent.setClass(context,
                                        FriendInfoActivity.class);
                                intent.putExtra("type", 1);
                                // This link passes the raw fromJid, while the reply-to-reply spans
                                // above pass it through getFullJid.
                                intent.putExtra("friendJID", friend
                                        .getFromJid());
                                context.startActivity(intent);
                            }
                        }, 0, fromName.length());

                        comment.usernameView.setClickableSpan(new ClickableSpan() {
                            @Override
                            public void updateDrawState(TextPaint ds) {
                            }

                            @Override
                            public void onClick(View v) {
                                FriendsCircleActivity.inputComponent.setVisibility(View.VISIBLE);
                                FriendsCircleActivity.inputComponent.resetInput();

                                FriendsCircleActivity.inputComponent.setChatSendBtnListener(new OnClickListener() {

                                    @Override
                                    public void onClick(View v) {
                                        ClickTracer.onClickStart(v);
                                        try {
                                            String content = FriendsCircleActivity.inputComponent.getInputContent().trim();
                                            if (!content.equals("")) {
                                                FriendCircleManager apiManager = new FriendCircleManager(context);
                                                apiManager.replyComment(1, friend, content);
                                                FriendsCircleActivity.inputComponent
                                                        .setInputContent("");
                                                FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                            } else {
                                                ToastUtil.show(context
                                                        .getResources()
                                                        .getString(
                                                                R.string.comment_input_prompt));
                                            }
                                            FriendsCircleActivity.inputComponent.setVisibility(View.GONE);
                                            FriendsCircleActivity.inputComponent.hideInput();
                                        } finally {
                                            ClickTracer.onClickEnd();
                                        }
                                    }
                                });
                                FriendsCircleActivity.inputComponent.showSoftInput();
                                FriendsCircleActivity.inputComponent.requestInputFocus();
                                if (!StringUtil.getUserName(friend.getFromJid()).toLowerCase()
                                        .equals(((BaseActivity) context)
                                                .getLoginConfig().getJid().toLowerCase())) {
                                    FriendsCircleActivity.inputComponent.inputEdit.setHint(context.getResources().getString(
                                            R.string.reply)
                                            + friend.getFromName()
                                            + ":");
                                } else {
                                    FriendsCircleActivity.inputComponent.inputEdit
                                            .setHint(com.artifex.R.string.enter_contents);
                                }

                            }

                        }, fromName.length() + 2, replyName.length());

                        comment.usernameView.setTextString(replyContent);
                    }

                    // A reply row is added only when the user is its sender or target, when both
                    // sides are contacts, or when the sender is a contact and there is no target.
                    if ((isTmpB || isTmpA || (isSysFriendA && isSysFriendB))
                            || (isSysFriendA && (friend.getToJid() == null || friend
                            .getToJid().equals("")))) {
                        views.commentLayout.addView(comment,
                                new LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT,
                                        ViewGroup.LayoutParams.WRAP_CONTENT));
                    }

                } else if (friend.getType().intValue() == 0 && (isTmpB || isSysFriendA)
                        && !likeJids.contains(friend.getFromJid())) {
                    //点赞
                    countLike++;

                    // A like counts only when it comes from the user or a contact, and only once
                    // per jid. nameLen stores each name's length, plus one for every name after
                    // the first, for buildLikerSpans.
                    likeJids.add(friend.getFromJid());

                    String fName = friend.getFromName();
                    if (fName != null && fName.length() > 0) {

                        if (countLike == 1) {
                            likePeople = likePeople + fName;
                            nameLen.add(fName.length());
                        } else {
                            likePeople = likePeople + ", " + fName;
                            nameLen.add(fName.length() + 1);
                        }
                        countName++;
                    }
                }
            }


            if (countLike != 0) {
                views.heartLayout.setVisibility(View.VISIBLE);
                views.heartLayout.setTag(friendIteminfo);

                views.heartCount.setMovementMethod(LinkMovementUtil.getInstance());
                // More than ten named likers also makes the like line open the detail screen for
                // the post.
                if (countName > 10) {
                    views.heartCount
                            .setText(buildLikerSpans(likePeople, countName, likeJids, nameLen), TextView.BufferType.SPANNABLE);
                    views.heartCount.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ClickTracer.onClickStart(v);
                            try {
                                Intent intent = new Intent();
                                intent.setClass(context,
                                        PersonalDynamicDetailActivity.class);

                                intent.putExtra("isFriend", true);

                                intent.putExtra("fromNotice", 1);
                                intent.putExtra("friendCircleID", friendIteminfo.getFriendCircleId());
                                context.startActivity(intent);
                            } finally {
                                ClickTracer.onClickEnd();
                            }
                        }
                    });
                } else {
                    views.heartCount
                            .setText(buildLikerSpans(likePeople, countName, likeJids, nameLen), TextView.BufferType.SPANNABLE);
                }

                Logger.log(Log.DEBUG, "FriendCircleItem.holder.heartCount.textsize="
                        + SelranoUtil.getSettings(context).getFontSize());

                views.heartCount.setTag(friendIteminfo);
                // 设置点赞的爱心状态
                ImageLoader.loadResource(R.drawable.friendactivity_comment_likeicon_darkblue, views.heartIcon, context);
                views.heartIcon.setTag(R.id.glide_image_tag, friendIteminfo);
            } else {
                views.heartLayout.setVisibility(View.GONE);
            }

        } else {
            // 赞 隐藏
            views.heartLayout.setVisibility(View.GONE);
            // 评论
            views.commentLayout.setVisibility(View.GONE);
        }

        // Send state 0 shows the resend bar.
        if (friendIteminfo.getSendState() == 0) {
            views.resendLayout.setVisibility(View.VISIBLE);
        } else {
            views.resendLayout.setVisibility(View.GONE);
        }
        views.resendLayout.setTag(friendIteminfo);
        views.resendLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    // When online, the bar is hidden, the post is set to state 2 in memory and
                    // marked sending in the store, then handed to FriendCircleService. When
                    // offline, the bar stays, a toast asks to check the connection, and the post
                    // is set back to state 0 and marked failed.
                    if (SystemUtil.isNetworkConnected(context)) {
                        views.resendLayout.setVisibility(View.GONE);
                        friendIteminfo.setSendState(2);

                        FriendCircleDao friendCircleDao = FriendCircleDao
                                .getInstance(context);
                        friendCircleDao.setSending(friendIteminfo.getFriendCircleId());
                        Intent intentService = new Intent(context,
                                FriendCircleService.class);
                        intentService.putExtra("FriendCircleInfo",
                                friendIteminfo);
                        FriendCircleService.startWork(context, intentService);
                    } else {
                        views.resendLayout.setVisibility(View.VISIBLE);
                        ToastUtil.show(getResources().getString(R.string.check_connection));
                        friendIteminfo.setSendState(0);

                        FriendCircleDao friendCircleDao = FriendCircleDao
                                .getInstance(context);
                        friendCircleDao.setSendFailed(friendIteminfo.getFriendCircleId());
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    //点赞人名字的可点击文本，每个名字跳转到对应的好友信息
    public final SpannableStringBuilder buildLikerSpans(String people, int countLike, final List<String> likeName, List<Integer> nameLen) {
        // Builds one clickable span per liker over the joined names. Each span runs from start to
        // end, and the next span starts at end+1. For "Ann, Bob" with lengths [3, 4], the spans
        // are 0–3 and 4–8. A single liker spans the whole text.
        SpannableStringBuilder spannable = new SpannableStringBuilder(people);
        String span;
        int start = 0;
        // An empty length list gives an initial end of 0.
        int end = nameLen.isEmpty() ? 0 : nameLen.get(0);
        for (int i = 0; i < countLike; i++) {
            if (countLike == 1) {
                end = people.length();
                start = 0;
            } else {
                span = people.substring(start, end);
            }

            final int k = i;
            ClickableSpan clspan = new ColoredClickableSpan(context, 0) {
                @Override
                public void onClick(View widget) {
                    // 点击用户，跳转
                    Intent intent = new Intent();
                    intent.setClass(context, FriendInfoActivity.class);
                    intent.putExtra("type", 1);
                    // k fixes the loop index, so each span opens the jid at its own position in
                    // likeName.
                    intent.putExtra("friendJID", likeName.get(k));
                    context.startActivity(intent);
                }
            };

            spannable.setSpan(clspan, start, end, 0);
            start = end + 1;
            if (i < countLike - 1) {
                end = nameLen.get(i + 1) + start;
            }
        }

        return spannable;
    }

    /**
     * The Class FriendCircleViews.
     */
    public class FriendCircleViews {

        /**
         * 好友头像.
         */
        public RoundRectImageView avatar;

        /**
         * 好友姓名.
         */
        public EmojiTextView userName;

        /**
         * 好友说说内容.
         */
        public EmojiTextView contentText;

        /**
         * 图片.
         */
        public GridView imageGrid;

        /**
         * 说说图片容器.
         */
        public ImageView singleImage;

        /**
         * 朋友说说分享的名称.
         */
        public EmojiTextView shareText;

        /**
         * 点击分享的url.
         */
        public FriendLinkItem adView;

        /**
         * 好友说说对应的的位置.
         */
        public EmojiTextView locationText;

        /**
         * 好友说说的发布时间.
         */
        public EmojiTextView publishTime;
        /**
         * 好友说说对应的的@.
         */
        public EmojiTextView mentionText;
        /**
         * 删除自己的说说.
         */
        public EmojiTextView deleteButton;

        /**
         * 好友说说对应的可见范围.
         */
        public ImageView groupIcon;

        /**
         * 好友评论.
         */
        public LinearLayout commentLayout;

        /**
         * 好友评论列表.
         */
        public ListView commentList;

        /**
         * 重发按钮.
         */
        public RelativeLayout resendLayout;

        /**
         * The resend text.
         */
        public EmojiTextView resendText;

        /**
         * 显示全文按钮.
         */
        public EmojiTextView expandButton;
        /**
         * Shown only when a post has more than five visible replies. It opens the detail screen.
         */
        public RelativeLayout moreRevertLayout;
        /**
         * Video thumbnail, filled from the cache, from disk or later by videoHandler.
         */
        public ImageView videoThumb;
        /**
         * Video box. bindItem enables it when a thumbnail is shown, and also for a single remote
         * .3gp.
         */
        public RelativeLayout videoLayout;
        /**
         * Container for the single image and the grid. It is hidden for video posts.
         */
        public RelativeLayout imageLayout;
        /**
         * Tap target that opens the like and comment popup.
         */
        public LinearLayout imageClickLayout;

        /**
         * 点赞布局.
         */
        public RelativeLayout heartLayout;
        /**
         * 点赞图标.
         */
        public ImageView heartIcon;

        /**
         * 点赞朋友列表.
         */
        public EmojiTextView heartCount;

        /**
         * 播放视频的按钮.
         */
        public ImageView playIcon;

        /**
         * Label of the more-replies row. bindItem sets its text only when more than five replies
         * exist.
         */
        public EmojiTextView moreRevertText;
    }
}
