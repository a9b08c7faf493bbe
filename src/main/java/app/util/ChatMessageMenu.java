/*
 * Builds and runs the bottom sheet shown when a chat bubble is long-pressed, and a separate sheet
 * for forwarding several messages. showMenuDialog inflates the sheet and bindMainViews fills a
 * paged view from the layouts array. When the pager adapter creates page 0, it binds the action
 * rows and enables some of them through configureActions or configureGroupActions, depending on
 * isOwn. Each enabled row gets one of the click listeners. These read the IMMessage stored in the
 * anchor view's tag under R.id.msg_image, call into ChatActivity and then close the dialogs, so
 * that tag must be set before the menu is shown.
 */
package app.util;

import util.StringUtil;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.ChatBottomView;
import app.util.ToastUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import app.xmpp.StringUtils;

import logging.Logger;
import app.model2.ConfigOptions;
import app.message.BaseMsg;
import app.message.EmojiMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.message.ReplyMsg;
import app.contact.MessageParser;
import app.store.EmojiDao;
import selrano.config.AppConstant;
import selrano.emoji.EmojiItem;
import selrano.emoji.EmojiPage;

/**
 * 消息长按处理逻辑
 */
public class ChatMessageMenu {
    /**
     * Chooses which setup runs for page 0. False selects the type-dependent configureActions, true
     * selects the broader configureGroupActions. Only the five-argument constructor sets it;
     * otherwise it stays false.
     */
    public boolean isOwn;
    public Context context;
    public BaseActivity activity;
    /**
     * The long-press sheet, created anew on each showMenuDialog call. It is null until then, which
     * dismissDialogs checks for.
     */
    public Dialog menuDialog;
    /**
     * The multi-message sheet, created by showForwardDialog and null until then.
     */
    public Dialog forwardDialog;
    /**
     * The pressed message; its state, direction and receiver decide which actions are offered. The
     * listeners do not use this field but act on the message read from the anchor view's tag.
     */
    public IMMessage message;
    /**
     * The message's parsed content, given by the caller. Its type, security time and key drive the
     * row choices in configureActions.
     */
    public BaseMsg baseMsg;
    /**
     * Filled in bindMainViews, so it stays null until the menu has been shown; playListener writes
     * to it.
     */
    public SharedPreferences prefs;
    /**
     * Read from the activity in bindMainViews. Its sort key picks the play row's icon and label,
     * and which value playListener stores.
     */
    public ConfigOptions audioSetting;
    /**
     * Used only by taskOutListener, as the roomid parameter of the task page URL.
     */
    public String roomId;
    /**
     * An extra condition for the recall row on the non-emoji path of configureActions; the emoji
     * path and configureGroupActions do not check it.
     */
    public boolean canRecall;
    //点击的气泡
    public View anchorView;
    /**
     * One dot per page, created only when there is more than one layout; index i matches pager
     * position i.
     */
    public List<ImageView> dotViews = new ArrayList<>();
    // 分页布局列表
    public List<View> pageViews;
    // 分页圆点指示器容器
    public ViewGroup dotLayout;
    /**
     * These action rows, together with the icons and labels below, are null until bindActionViews
     * runs for page 0.
     */
    public LinearLayout copyLayout;
    public LinearLayout transmitLayout;
    public LinearLayout replyLayout;
    public LinearLayout recallLayout;
    public LinearLayout collectLayout;
    public LinearLayout batchLayout;
    public LinearLayout taskOutLayout;
    public LinearLayout addEmojiLayout;
    public LinearLayout playLayout;
    public LinearLayout deleteLayout;
    public LinearLayout cancelLayout;
    public ImageView copyIcon;
    public ImageView transmitIcon;
    public ImageView replyIcon;
    public ImageView recallIcon;
    public ImageView collectIcon;
    public ImageView batchIcon;
    public ImageView taskOutIcon;
    public ImageView addEmojiIcon;
    public ImageView playIcon;
    public ImageView deleteIcon;
    public TextView copyText;
    public TextView transmitText;
    public TextView replyText;
    public TextView recallText;
    public TextView collectText;
    public TextView batchText;
    public TextView taskOutText;
    public TextView addEmojiText;
    public TextView playText;
    public TextView deleteText;
    /**
     * These three are bound only by bindForwardViews, for the forward sheet.
     */
    public TextView onebyoneText;
    public TextView combineText;
    public TextView cancelText;
    /**
     * The paged container that holds the menu pages, found in bindMainViews under R.id.viewpager.
     */
    public ChatBottomView bottomView;
    /**
     * The caller's selection list, which selectListener appends to. Only the eight-argument
     * constructor sets it, so it stays null otherwise.
     */
    public List<IMMessage> selectedMessages = null;
    /**
     * One layout resource per page. With the single entry here, getCount returns 1, no dots are
     * built and the page listener never updates indicators.
     */
    public int[] layouts = new int[]{R.layout.dialog_content_normal1};

    // PagerAdapter 处理分页
    public PagerAdapter pagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return layouts.length;
        }

        @Override
        public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
            // The view itself is the key returned by instantiateItem, so comparing identity
            // matches a page to its view.
            return view == object;
        }

        @NonNull
        @Override
        public Object instantiateItem(@NonNull ViewGroup container, int position) {
            View view = pageViews.get(position);
            container.addView(view);

            // 绑定第一页的点击事件（长按菜单）
            if (position == 0) {
                bindActionViews(view);
                if (!isOwn) {
                    configureActions();
                } else {
                    configureGroupActions();
                }
            }
            return view;
        }

        @Override
        public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
            // Detaches the view but keeps it in pageViews, so instantiateItem can add it back
            // later.
            container.removeView(pageViews.get(position));
        }
    };

    /**
     * Sets only context. activity stays null, while bindMainViews reads audioSetting from
     * activity.
     */
    public ChatMessageMenu(Context context) {
        this.context = context;
    }

    /**
     * Leaves baseMsg, roomId, selectedMessages and canRecall unset; with isOwn true, page 0 goes
     * through configureGroupActions, which does not read baseMsg.
     */
    public ChatMessageMenu(Context context, boolean isOwn, IMMessage message, View anchorView, BaseActivity activity) {
        this.context = context;
        this.isOwn = isOwn;
        this.message = message;
        this.anchorView = anchorView;
        this.activity = activity;
    }

    /**
     * Leaves isOwn false, so page 0 always goes through configureActions with the given baseMsg
     * and canRecall.
     */
    public ChatMessageMenu(BaseActivity activity, Context context, BaseMsg baseMsg, IMMessage message, View anchorView, String roomId, List<IMMessage> selectedMessages, boolean canRecall) {
        this.activity = activity;
        this.context = context;
        this.baseMsg = baseMsg;
        this.message = message;
        this.anchorView = anchorView;
        this.roomId = roomId;
        this.selectedMessages = selectedMessages;
        this.canRecall = canRecall;
    }

    //长按菜单
    public void showMenuDialog() {
        // 创建 Dialog
        menuDialog = new Dialog(context, R.style.BottomDialog);

        // 加载包含 ViewPager 的布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.dialog_content_normal, null);

        // Fills the pager and dots inside rootView before it is attached to the dialog. This needs
        // activity to be non-null.
        bindMainViews(rootView);

        menuDialog.setContentView(rootView);

        // 设置布局参数
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // A root inflated without a parent has no layout params until setContentView attaches it,
        // which is why they are read here. The width is then forced to the full screen width in
        // pixels.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(layoutParams);

        // 设置 Dialog 属性
        menuDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Tapping outside closes this sheet, unlike the forward sheet, which ignores outside taps.
        menuDialog.setCanceledOnTouchOutside(true);
        menuDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // 显示 Dialog
        menuDialog.show();
    }

    /**
     * Creates the page views and optional dots, reads the preference store and audio setting, and
     * attaches the adapter, the page listener and the cancel handler. audioSetting comes from
     * activity.getSliptSwitch(), so activity must be set before this runs.
     */
    public final void bindMainViews(View rootView) {
        // 绑定 ViewPager 及相关组件
        cancelLayout = rootView.findViewById(R.id.ll_cancel);
        bottomView = rootView.findViewById(R.id.viewpager);
        dotLayout = rootView.findViewById(R.id.dot_layout);

        // A fresh list each time; the adapter reads it by position.
        pageViews = new ArrayList<>();
        // The private store under SelranoUtil.userPrefsName; playListener later writes
        // handset_broadcast_language into it.
        prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        audioSetting = activity.getSliptSwitch();
        // 初始化分页视图和点
        for (int i = 0; i < layouts.length; i++) {
            View pageView = LayoutInflater.from(context).inflate(layouts[i], null);
            pageViews.add(pageView);

            // Dots appear only with two or more pages. With the one layout listed now, this block
            // never runs.
            if (layouts.length > 1) {
                ImageView dotView = new ImageView(context);
                dotView.setImageResource(R.drawable.chatbottom_unselected);
                dotView.setMaxHeight(100);
                dotView.setMaxWidth(100);

                // 设置 LayoutParams
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(20, 20);
                layoutParams.leftMargin = 20;  // 设置左边距
                dotView.setLayoutParams(layoutParams);

                // The dots only show the current position and take no input.
                dotView.setEnabled(false);
                dotLayout.addView(dotView);
                dotViews.add(dotView);

                // Marks the first dot as selected each time a dot is added, so after the loop the
                // dot for page 0 is highlighted, matching the pager's first page.
                dotViews.get(0).setImageResource(R.drawable.chatbottom_selected);
            }
        }

        // 设置 PagerAdapter
        bottomView.setAdapter(pagerAdapter);

        // 设置 ViewPager 滚动监听器
        bottomView.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses the same guard as dot creation, since dotViews is empty when there is a
                // single page.
                if (layouts.length > 1) {
                    updateDotIndicators(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // 设置 ViewPager 事件拦截
        bottomView.requestDisallowInterceptTouchEvent(true);

        // 设置取消操作的点击监听器
        cancelLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever of the two sheets exist.
                dismissDialogs();
            }
        });
    }

    /**
     * Looks up the ten action rows, with their icons and labels, in the page-0 view. The configure
     * methods call setters on these fields, so every id must exist in that layout.
     */
    public final void bindActionViews(View rootView) {
        // 绑定每一个操作项的 LinearLayout 和对应的图标、文本
        copyLayout = rootView.findViewById(R.id.ll_copy);
        transmitLayout = rootView.findViewById(R.id.ll_transmit);
        replyLayout = rootView.findViewById(R.id.ll_reply);
        recallLayout = rootView.findViewById(R.id.ll_recall_msg);
        collectLayout = rootView.findViewById(R.id.ll_menu_collect);
        batchLayout = rootView.findViewById(R.id.ll_batch_operation);
        taskOutLayout = rootView.findViewById(R.id.ll_task_out);
        addEmojiLayout = rootView.findViewById(R.id.ll_add_emoji);
        playLayout = rootView.findViewById(R.id.ll_play);
        deleteLayout = rootView.findViewById(R.id.ll_delete);

        copyIcon = rootView.findViewById(R.id.iv_copy);
        transmitIcon = rootView.findViewById(R.id.iv_transmit);
        replyIcon = rootView.findViewById(R.id.iv_reply);
        recallIcon = rootView.findViewById(R.id.iv_recall_msg);
        collectIcon = rootView.findViewById(R.id.iv_menu_collect);
        batchIcon = rootView.findViewById(R.id.iv_batch_operation);
        taskOutIcon = rootView.findViewById(R.id.iv_task_out);
        addEmojiIcon = rootView.findViewById(R.id.iv_add_emoji);
        playIcon = rootView.findViewById(R.id.iv_play);
        deleteIcon = rootView.findViewById(R.id.iv_delete);

        copyText = rootView.findViewById(R.id.tv_copy);
        transmitText = rootView.findViewById(R.id.tv_transmit);
        replyText = rootView.findViewById(R.id.tv_reply);
        recallText = rootView.findViewById(R.id.tv_recall_msg);
        collectText = rootView.findViewById(R.id.tv_menu_collect);
        batchText = rootView.findViewById(R.id.tv_batch_operation);
        taskOutText = rootView.findViewById(R.id.tv_task_out);
        addEmojiText = rootView.findViewById(R.id.tv_add_emoji);
        playText = rootView.findViewById(R.id.tv_play);
        deleteText = rootView.findViewById(R.id.tv_delete);
    }

    /**
     * Either dialog may never have been created; the null checks let every listener call this
     * without conditions.
     */
    public void dismissDialogs() {
        if (menuDialog != null) {
            menuDialog.dismiss();
        }
        if (forwardDialog != null) {
            forwardDialog.dismiss();
        }
    }

    /**
     * Enables rows according to message state. States 0 and 1 get a type-dependent set. States 3,
     * 4, 8 and 9 get only delete, wired to securityDeleteListener. Any other state enables
     * nothing. For most types, the repeated check that msgKey is null or empty gates every row
     * except delete and play, so a keyed message usually keeps only those.
     */
    public void configureActions() {
        // 配置初始状态
        if (message.getState() == 0 || message.getState() == 1) {

            //判断是否是密信消息，禁止转发收藏 和 回复 (决定复制转发回复收藏是否可以点击点击事件）
            if (baseMsg.getSecurityTime() == 0) {
                // A non-zero security time skips everything down to the outer else, leaving only
                // delete. Copy is offered only for plain text and reply messages without a key,
                // because copyListener reads text from NormalMessage or ReplyMsg.
                if ((baseMsg.getType() == BaseMsg.MsgType.normal || baseMsg.getType() == BaseMsg.MsgType.replymsg) && (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals(""))) {
                    copyLayout.setClickable(true);
                    copyIcon.setBackground(context.getResources()
                            .getDrawable(R.drawable.iv_copy_can_use));
                    copyText.setTextColor(context.getResources()
                            .getColor(R.color.black));
                    copyLayout.setOnClickListener(copyListener);
                }
                // Emoji, gif and unknown messages skip this block and take the else branch further
                // down.
                if (!(baseMsg.getType() == BaseMsg.MsgType.emoji || baseMsg.getType() == BaseMsg.MsgType.gif || baseMsg.getType() == BaseMsg.MsgType.unknown)) {
                    if (baseMsg.getType() == BaseMsg.MsgType.image || baseMsg.getType() == BaseMsg.MsgType.video) {
                        // Images and videos get forward, reply and collect only when they carry a
                        // uuid. Without one, none of the three is enabled.
                        String uuid = ((MediaMsg) baseMsg).getUuid();
                        if (StringUtil.hasValue(uuid)) {
                            if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                transmitLayout.setClickable(true);
                                transmitIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_transmit_can_use));
                                transmitText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                transmitLayout.setOnClickListener(forwardListener);
                            }

                            // Reply is withheld whenever StringUtil.isSubscribe is true for the
                            // receiver; the same test recurs in every branch that offers reply.
                            if (!StringUtil.isSubscribe(message.getReceiver())) {
                                if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                    replyLayout.setClickable(true);
                                    replyIcon.setBackground(context.getResources()
                                            .getDrawable(R.drawable.iv_reply_can_use));
                                    replyText.setTextColor(context.getResources()
                                            .getColor(R.color.black));
                                    replyLayout.setOnClickListener(replyListener);
                                }
                            }
                            if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                collectLayout.setClickable(true);
                                collectIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_menu_collect_can_use));
                                collectText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                collectLayout.setOnClickListener(collectListener);
                            }
                        }
                    } else if (baseMsg.getType() == BaseMsg.MsgType.map) {
                        // Map messages get forward, reply and collect without the key check used
                        // for the other types.
                        transmitLayout.setClickable(true);
                        transmitIcon.setBackground(context.getResources()
                                .getDrawable(R.drawable.iv_transmit_can_use));
                        transmitText.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        transmitLayout.setOnClickListener(forwardListener);

                        if (!StringUtil.isSubscribe(message.getReceiver())) {
                            replyLayout.setClickable(true);
                            replyIcon.setBackground(context.getResources()
                                    .getDrawable(R.drawable.iv_reply_can_use));
                            replyText.setTextColor(context.getResources()
                                    .getColor(R.color.black));
                            replyLayout.setOnClickListener(replyListener);
                        }
                        collectLayout.setClickable(true);
                        collectIcon.setBackground(context.getResources()
                                .getDrawable(R.drawable.iv_menu_collect_can_use));
                        collectText.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        collectLayout.setOnClickListener(collectListener);
                    } else if (baseMsg.getType() != BaseMsg.MsgType.civetoa) {
                        // Merged forwards can only be forwarded again; reply, collect and task-out
                        // stay off.
                        if (baseMsg.getType() == BaseMsg.MsgType.mergeforward) {
                            if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                transmitLayout.setClickable(true);
                                transmitIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_transmit_can_use));
                                transmitText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                transmitLayout.setOnClickListener(forwardListener);
                            }
                        } else {
                            if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                transmitLayout.setClickable(true);
                                transmitIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_transmit_can_use));
                                transmitText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                transmitLayout.setOnClickListener(forwardListener);
                            }
                            if (!StringUtil.isSubscribe(message.getReceiver())) {
                                if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                    replyLayout.setClickable(true);
                                    replyIcon.setBackground(context.getResources()
                                            .getDrawable(R.drawable.iv_reply_can_use));
                                    replyText.setTextColor(context.getResources()
                                            .getColor(R.color.black));
                                    replyLayout.setOnClickListener(replyListener);
                                }
                            }
                            if (baseMsg.getMsgKey() == null || baseMsg.getMsgKey().equals("")) {
                                collectLayout.setClickable(true);
                                collectIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_menu_collect_can_use));
                                collectText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                collectLayout.setOnClickListener(collectListener);
                            }

                            // Task-out needs three things: plain text or reply content, a receiver
                            // that does not contain "public", and no key. taskOutListener reads
                            // the text and passes it in a URL.
                            if ((baseMsg.getType() == BaseMsg.MsgType.normal || baseMsg.getType() == BaseMsg.MsgType.replymsg) && !message.getReceiver()
                                    .contains("public") && (baseMsg.getMsgKey() == null || baseMsg.getMsgKey()
                                    .equals(""))) {
                                taskOutLayout.setClickable(true);
                                taskOutIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_task_out_can_use));
                                taskOutText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                taskOutLayout.setOnClickListener(taskOutListener);
                            }
                        }
                    }

                    // Recall needs state 1, direction 1, canRecall and no key. For example, state
                    // 0 or direction 0 leaves the row off even when canRecall is true.
                    if (message.getState() == 1 && message.getDirection() != -1 && message.getDirection() == 1 && canRecall && (baseMsg.getMsgKey() == null || baseMsg.getMsgKey()
                            .equals(""))) {
                        recallLayout.setClickable(true);
                        recallIcon.setBackground(context.getResources()
                                .getDrawable(R.drawable.iv_recall_msg_can_use));
                        recallText.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        recallLayout.setOnClickListener(recallListener);
                    }

                    // Delete is offered for every non-emoji message in states 0 and 1 with zero
                    // security time, regardless of key.
                    deleteLayout.setClickable(true);
                    deleteIcon.setBackground(context.getResources()
                            .getDrawable(R.drawable.iv_delete_can_use));
                    deleteText.setTextColor(context.getResources()
                            .getColor(R.color.black));
                    deleteLayout.setOnClickListener(deleteListener);

                    // Batch selection here uses selectListener, which appends to the
                    // selectedMessages list from the eight-argument constructor.
                    if (baseMsg.getType() != BaseMsg.MsgType.civetoa && (baseMsg.getMsgKey() == null || baseMsg.getMsgKey()
                            .equals(""))) {
                        batchLayout.setClickable(true);
                        batchIcon.setBackground(context.getResources()
                                .getDrawable(R.drawable.iv_batch_operation_can_use));
                        batchText.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        batchLayout.setOnClickListener(selectListener);
                    }

                    // Audio always gets the play row. A sort key of 1 shows the speaker icon and
                    // label; any other value shows the earpiece ones.
                    if (baseMsg.getType() == BaseMsg.MsgType.audio) {
                        playLayout.setClickable(true);
                        playText.setTextColor(context.getResources()
                                .getColor(R.color.black));
                        if (audioSetting.getSortKey() == 1) {
                            playIcon.setBackground(context.getResources()
                                    .getDrawable(R.drawable.speaker_play));
                            playText.setText(context.getResources()
                                    .getString(R.string.speaker_play));
                        } else {
                            playIcon.setBackground(context.getResources()
                                    .getDrawable(R.drawable.earpiece_play));
                            playText.setText(context.getResources()
                                    .getString(R.string.earpiece_play));
                        }
                        playLayout.setOnClickListener(playListener);
                    }
                } else {
                    //单独处理自定义表情
                    if (baseMsg.getType() == BaseMsg.MsgType.emoji || baseMsg.getType() == BaseMsg.MsgType.gif) {
                        // Only a gif with res 1 and a non-blank URL can be saved as a favorite,
                        // since addEmojiListener builds file names from that URL and casts to
                        // EmojiMsg.
                        if (baseMsg.getType() == BaseMsg.MsgType.gif) {
                            EmojiMsg emojiMsg = (EmojiMsg) baseMsg;
                            if (emojiMsg.getRes() == 1 && !StringUtil.isBlank(emojiMsg.getUrl())) {
                                addEmojiLayout.setClickable(true);
                                addEmojiIcon.setBackground(context.getResources()
                                        .getDrawable(R.drawable.iv_add_emoji_can_use));
                                addEmojiText.setTextColor(context.getResources()
                                        .getColor(R.color.black));
                                addEmojiLayout.setOnClickListener(addEmojiListener);
                            }
                        }
                        // Recall on this path needs state 1 and direction 1 only; canRecall and
                        // the key are not checked here.
                        if (message.getState() == 1 && message.getDirection() != -1 && message.getDirection() == 1) {
                            recallLayout.setClickable(true);
                            recallIcon.setBackground(context.getResources()
                                    .getDrawable(R.drawable.iv_recall_msg_can_use));
                            recallText.setTextColor(context.getResources()
                                    .getColor(R.color.black));
                            recallLayout.setOnClickListener(recallListener);
                        }
                    }

                    // Reply is offered for emoji, gif and unknown messages unless isSubscribe
                    // holds for the receiver. A gif with res 1 and a blank URL is also excluded;
                    // bo carries that exception.
                    if (!StringUtil.isSubscribe(message.getReceiver())) {
                        boolean bo = true;
                        if (baseMsg.getType() == BaseMsg.MsgType.gif) {
                            EmojiMsg emojiMsg = (EmojiMsg) baseMsg;
                            if (emojiMsg.getRes() == 1 && StringUtil.isBlank(emojiMsg.getUrl())) {
                                bo = false;
                            }
                        }

                        if (bo) {
                            replyLayout.setClickable(true);
                            replyIcon.setBackground(context.getResources()
                                    .getDrawable(R.drawable.iv_reply_can_use));
                            replyText.setTextColor(context.getResources()
                                    .getColor(R.color.black));
                            replyLayout.setOnClickListener(replyListener);
                        }
                    }

                    deleteLayout.setClickable(true);
                    deleteIcon.setBackground(context.getResources()
                            .getDrawable(R.drawable.iv_delete_can_use));
                    deleteText.setTextColor(context.getResources()
                            .getColor(R.color.black));
                    deleteLayout.setOnClickListener(deleteListener);
                }
            } else {
                // Reached when the security time is non-zero. Only delete is offered, through the
                // plain deleteListener rather than securityDeleteListener.
                deleteLayout.setClickable(true);
                deleteIcon.setBackground(context.getResources()
                        .getDrawable(R.drawable.iv_delete_can_use));
                deleteText.setTextColor(context.getResources()
                        .getColor(R.color.black));
                deleteLayout.setOnClickListener(deleteListener);
            }
        } else if (message.getState() == 3) {
            // State 3, and states 4, 8 and 9 below, enable only delete. securityDeleteListener
            // refuses the delete when the parsed content has a non-zero security time.
            deleteLayout.setClickable(true);
            deleteIcon.setBackground(context.getResources()
                    .getDrawable(R.drawable.iv_delete_can_use));
            deleteText.setTextColor(context.getResources()
                    .getColor(R.color.black));
            deleteLayout.setOnClickListener(securityDeleteListener);
        } else if (message.getState() == 4 || message.getState() == 8 || message.getState() == 9) {
            deleteLayout.setClickable(true);
            deleteIcon.setBackground(context.getResources()
                    .getDrawable(R.drawable.iv_delete_can_use));
            deleteText.setTextColor(context.getResources()
                    .getColor(R.color.black));
            deleteLayout.setOnClickListener(securityDeleteListener);
        }
    }

    /**
     * Runs when isOwn is true. It ignores type, key and security time. Forward, collect, delete
     * and batch are always enabled; reply is enabled unless isSubscribe holds for the receiver,
     * and recall for state 1 with direction 1. Copy, task-out, add-emoji and play are never
     * enabled here. Batch uses batchSelectListener, which works on the activity adapter's
     * selection and so does not need selectedMessages.
     */
    public void configureGroupActions() {
        transmitLayout.setClickable(true);
        transmitIcon.setBackground(context.getResources()
                .getDrawable(R.drawable.iv_transmit_can_use));
        transmitText.setTextColor(context.getResources()
                .getColor(R.color.black));
        transmitLayout.setOnClickListener(forwardListener);

        if (!StringUtil.isSubscribe(message.getReceiver())) {
            replyLayout.setClickable(true);
            replyIcon.setBackground(context.getResources()
                    .getDrawable(R.drawable.iv_reply_can_use));
            replyText.setTextColor(context.getResources()
                    .getColor(R.color.black));
            replyLayout.setOnClickListener(replyListener);
        }
        collectLayout.setClickable(true);
        collectIcon.setBackground(context.getResources()
                .getDrawable(R.drawable.iv_menu_collect_can_use));
        collectText.setTextColor(context.getResources()
                .getColor(R.color.black));
        collectLayout.setOnClickListener(collectListener);

        if (message.getState() == 1 && message.getDirection() != -1 && message.getDirection() == 1) {
            recallLayout.setClickable(true);
            recallIcon.setBackground(context.getResources()
                    .getDrawable(R.drawable.iv_recall_msg_can_use));
            recallText.setTextColor(context.getResources()
                    .getColor(R.color.black));
            recallLayout.setOnClickListener(recallListener);
        }
        deleteLayout.setClickable(true);
        deleteIcon.setBackground(context.getResources()
                .getDrawable(R.drawable.iv_delete_can_use));
        deleteText.setTextColor(context.getResources()
                .getColor(R.color.black));
        deleteLayout.setOnClickListener(deleteListener);
        batchLayout.setClickable(true);
        batchIcon.setBackground(context.getResources()
                .getDrawable(R.drawable.iv_batch_operation_can_use));
        batchText.setTextColor(context.getResources()
                .getColor(R.color.black));
        batchLayout.setOnClickListener(batchSelectListener);
    }

    // 复制点击事件
    public View.OnClickListener copyListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Re-reads the message from the bubble's tag instead of using baseMsg, then parses its
            // content again.
            IMMessage imMessage = (IMMessage) anchorView.getTag(R.id.msg_image);
            BaseMsg message = MessageParser.parseMessage(imMessage.getContent());
            // Reply messages copy their content field. Any other type is cast to NormalMessage and
            // copies its text. Either value is passed through StringUtils.unescapeFromXML before
            // ChatActivity copies it.
            if (message != null && message.getType() == BaseMsg.MsgType.replymsg) {
                ((ChatActivity) activity).copyMessageContent(StringUtils.unescapeFromXML(((ReplyMsg) message).getContent()));
            } else {
                // 复制事件的逻辑
                ((ChatActivity) activity).copyMessageContent(StringUtils.unescapeFromXML(((NormalMessage) message).getText()));
            }
            dismissDialogs();
        }
    };

    public View.OnClickListener forwardListener = new View.OnClickListener() {
        public void onClick(View view) {
            IMMessage imMessage = (IMMessage) anchorView.getTag(R.id.msg_image);
            BaseMsg message = MessageParser.parseMessage(imMessage.getContent());
            // Saved so the tagged message can be restored after forwarding.
            String originContent = imMessage.getContent();
            // A reply is forwarded as a plain message. Its content is replaced, for the
            // forwardMessage call only, by a NormalMessage with the same id and text, zero
            // security time and the reply flag off.
            if (message != null && message.getType() == BaseMsg.MsgType.replymsg) {
                // 处理回复消息转发
                ReplyMsg replyMsg = (ReplyMsg) message;
                NormalMessage normalMessage = new NormalMessage();
                normalMessage.setMsgId(replyMsg.getMsgId());
                normalMessage.setText(replyMsg.getContent());
                normalMessage.setSecurityTime(0);
                normalMessage.setReply(false);
                imMessage.setContent(normalMessage.toXml());
            }
            ((ChatActivity) activity).forwardMessage(imMessage);
            // Puts the original XML back so the bubble's message keeps its reply form after
            // forwarding.
            imMessage.setContent(originContent);
            dismissDialogs();
        }
    };

    private View.OnClickListener securityForwardListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            BaseMsg message = MessageParser.parseMessage(parmaObj.getContent());
            if (message == null || message.getSecurityTime() == 0) {
                ((ChatActivity) activity).forwardMessage(parmaObj);
            } else {
                ToastUtil.showWarning(context.getResources()
                        .getString(R.string.security_transmit));
            }
            dismissDialogs();
        }
    };

    public View.OnClickListener replyListener = new View.OnClickListener() {
        public void onClick(View view) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            // Skips the reply when no activity was given; the dialogs still close either way.
            if (activity != null) {
                ((ChatActivity) activity).replyMessage(parmaObj);
            }
            dismissDialogs();
        }
    };

    public View.OnClickListener playListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            // Stores a value chosen by the current sort key under handset_broadcast_language. A
            // sort key of 1 stores -1 and hides phoneReceiverView; any other value stores 1 and
            // shows it. apply writes asynchronously, so playback below can start before the value
            // reaches disk.
            if (audioSetting.getSortKey() == 1) {
                prefs.edit()
                        .putInt("handset_broadcast_language", -1)
                        .apply();
                ((ChatActivity) activity).phoneReceiverView.setVisibility(View.GONE);
            } else {
                prefs.edit()
                        .putInt("handset_broadcast_language", 1)
                        .apply();
                ((ChatActivity) activity).phoneReceiverView.setVisibility(View.VISIBLE);
            }
            // Playback goes through the ChatActivity.getInstance() singleton, not through the
            // activity field.
            ChatActivity.getInstance()
                    .playAudio(parmaObj);
            dismissDialogs();
        }
    };

    public View.OnClickListener collectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            BaseMsg message = MessageParser.parseMessage(parmaObj.getContent());

            // Uses the same temporary rewrite from reply to plain message as forwardListener, so
            // replies reach collectMessage as plain text. The original content is restored
            // afterwards.
            String originContent = parmaObj.getContent();
            if (message != null && message.getType() == BaseMsg.MsgType.replymsg) {
                // 回复消息转为普通消息后收藏
                ReplyMsg replyMsg = (ReplyMsg) message;
                NormalMessage normalMessage = new NormalMessage();
                normalMessage.setMsgId(replyMsg.getMsgId());
                normalMessage.setText(replyMsg.getContent());
                normalMessage.setSecurityTime(0);
                normalMessage.setReply(false);
                parmaObj.setContent(normalMessage.toXml());
            }
            ((ChatActivity) activity).collectMessage(parmaObj);
            parmaObj.setContent(originContent);
            dismissDialogs();
        }
    };
    private View.OnClickListener securityCollectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            BaseMsg message = MessageParser.parseMessage(parmaObj.getContent());
            if (message == null || message.getSecurityTime() == 0) {
                ((ChatActivity) activity).collectMessage(parmaObj);
            } else {
                ToastUtil.showWarning(context.getResources()
                        .getString(R.string.security_collect));
            }
            dismissDialogs();
        }
    };

    //判断为任务外发
    public View.OnClickListener taskOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);

            BaseMsg message = MessageParser.parseMessage(parmaObj.getContent());

            String contentString = "";

            // The dialogs close before the length check, so the warning toast appears after the
            // sheet is already gone.
            dismissDialogs();

            // The text comes from the reply content or, for any other type, from the NormalMessage
            // text. configureActions enables this row only for those two types.
            if (message != null && message.getType() == BaseMsg.MsgType.replymsg) {
                contentString = ((ReplyMsg) message).getContent();
            } else {
                contentString = ((NormalMessage) message).getText();
            }

            // Content longer than 100 characters is refused with a warning. For example, a
            // 100-character message opens the page and a 101-character one does not.
            if (contentString.length() <= 100) {
                //跳转网页添加任务
                Intent intent = new Intent();
                intent.setClass(context, WebViewActivity.class);

                try {

                    // The content is URL-encoded as UTF-8, so a space becomes + and non-ASCII text
                    // becomes %-escapes. roomId is appended without encoding.
                    intent.putExtra("url.key", AppConstant.productBaseUrl + "product/iSelranoTask/index.html?type=add&" + "roomid=" + roomId + "&content=" + URLEncoder.encode(contentString, "utf-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }

                // Because the exception is only printed, the activity would still start if
                // encoding threw, just without the url.key extra.
                context.startActivity(intent);
            } else {
                ToastUtil.showWarning(context.getResources()
                        .getString(R.string.task_out_exception));
            }
        }
    };

    public View.OnClickListener recallListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Recall is handed to ChatActivity; whether the row was enabled at all was decided in
            // the configure methods.
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            ((ChatActivity) activity).recallMessage(parmaObj);
            dismissDialogs();
        }
    };

    public View.OnClickListener deleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Deletes the message, passing true, then calls stopPlay whatever the message type.
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            ((ChatActivity) activity).deleteOneMessage(parmaObj, true);
            ((ChatActivity) activity).stopPlay();
            dismissDialogs();
        }
    };

    public View.OnClickListener securityDeleteListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);
            // Deletes only when the content can't be parsed or has zero security time; otherwise
            // it shows the security_delete warning. Unlike deleteListener, it never calls
            // stopPlay.
            BaseMsg message = MessageParser.parseMessage(parmaObj.getContent());
            if (message == null || message.getSecurityTime() == 0) {
                ((ChatActivity) activity).deleteOneMessage(parmaObj, true);
            } else {
                ToastUtil.showWarning(context.getResources()
                        .getString(R.string.security_delete));
            }
            dismissDialogs();
        }
    };

    public View.OnClickListener selectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);

            // Adds the tagged message only if it isn't already in the list, so pressing the same
            // bubble twice does not duplicate it. selectedMessages must be non-null here.
            if (!selectedMessages.contains(parmaObj)) {
                selectedMessages.add(parmaObj);
            }
            ((ChatActivity) activity).selectMessage(true);

            dismissDialogs();
        }
    };
    public View.OnClickListener addEmojiListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            String emojiDir;

            Logger.log(Log.DEBUG, "emojicollect==============uuid==");

            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);

            // configureActions enables this row only for a gif with res 1 and a non-blank URL, so
            // the parsed content is cast straight to EmojiMsg.
            EmojiMsg emojiMsg = (EmojiMsg) MessageParser.parseMessage(parmaObj.getContent());

            // Splits the URL on slashes; the last piece names the source files.
            String[] strings = emojiMsg.getUrl()
                    .split("/");

            // For example, a URL ending in /a/b/x.gif gives fileName "/x.gif".
            String fileName = "/" + strings[strings.length - 1];
            // s is the new base name for both copies, derived from fileName by
            // StringUtil.uuidFromStrings.
            String s = StringUtil.uuidFromStrings(fileName, null);

            // The duplicate check uses the URL after its first colon. Without a colon, indexOf
            // returns -1, so substring starts at 0 and keeps the whole URL. For example,
            // "abc:def/x.gif" becomes "def/x.gif".
            String url = emojiMsg.getUrl()
                    .substring(emojiMsg.getUrl()
                            .indexOf(":") + 1);


            if (!EmojiDao.getInstance(context)
                    .isFavoriteGifByUrl(url)) {

                // Favorites are kept under appFilesPath, then ImageUtils.emojiDir, then favorite;
                // the directory is created below if it is missing.
                emojiDir = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + "favorite" + File.separator;

                // The source gif is read from the favorite directory under the URL's file name.
                // Its png shares that path with the extension swapped at the last dot, so x.gif
                // pairs with x.png.
                String originGifPath = emojiDir + fileName;
                String originPngPath = originGifPath.substring(0, originGifPath.lastIndexOf(".")) + ".png";


                String pngName = ".png";
                // The copies are named s.gif and s.png in the same directory.
                String gifPath = emojiDir + s + ".gif";


                String pngPath = emojiDir + s + pngName;
                File dir = new File(emojiDir);
                if (!dir.exists()) {
                    dir.mkdirs();
                }

                File originGifFile = new File(originGifPath);
                File originPngFile = new File(originPngPath);

                File gifFile = new File(gifPath);
                File pngFile = new File(pngPath);


                // A failed gif copy closes the dialogs and returns with no record saved. A failed
                // png copy is only printed, and the favorite is still saved.
                try {
                    gifFile.createNewFile();
                    ImageUtils.copyFile(originGifFile, gifFile);
                } catch (IOException e) {
                    e.printStackTrace();
                    dismissDialogs();
                    return;
                }
                try {
                    pngFile.createNewFile();
                    ImageUtils.copyFile(originPngFile, pngFile);
                } catch (IOException e) {
                    e.printStackTrace();
                }


                // The saved record holds the relative gif name and the full original URL, while
                // the duplicate check above used the URL trimmed after its first colon.
                EmojiItem emoji = new EmojiItem(EmojiPage.EmojiFormat.gif);
                emoji.setEmojiPath(s + ".gif");
                emoji.setEmojiUrl(emojiMsg.getUrl());
                EmojiDao.getInstance(context)
                        .saveFavoriteEmoji(emoji);

                // After saving, a success toast is shown and the activity rebuilds its emoji
                // panel.
                ToastUtil.show(context.getResources()
                        .getString(R.string.emoji_collect_success));
                ((ChatActivity) activity).initEmojiUILayout();
            } else {
                // A URL that is already a favorite only gets a notice; no files are copied and
                // nothing is saved.
                ToastUtil.show(context.getResources()
                        .getString(R.string.emoji_has_collected));
            }
            dismissDialogs();
        }
    };
    public View.OnClickListener batchSelectListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            IMMessage parmaObj = (IMMessage) anchorView.getTag(R.id.msg_image);

            // Uses the selection list held by the activity's adapter, not the selectedMessages
            // field, and adds the message only if absent. It then calls selectMessage(true) and
            // closes the dialogs.
            if (!((ChatActivity) activity).getAdapter()
                    .getSelectedMessages()
                    .contains(parmaObj)) {
                ((ChatActivity) activity).getAdapter()
                        .getSelectedMessages()
                        .add(parmaObj);
            }

            ((ChatActivity) activity).selectMessage(true);

            dismissDialogs();
        }
    };

    //多条消息转发菜单
    public void showForwardDialog() {
        // 创建 Dialog
        forwardDialog = new Dialog(context, R.style.BottomDialog);

        // 加载转发布局
        View rootView = LayoutInflater.from(context).inflate(R.layout.multi_msg_forward_dialog, null);

        // Only stores the three option views in fields; this method sets no listeners on them.
        bindForwardViews(rootView);

        // 设置 Dialog 内容视图
        forwardDialog.setContentView(rootView);

        // 设置布局参数
        ViewGroup.LayoutParams layoutParams = rootView.getLayoutParams();
        // Forces the sheet to the full screen width, read after setContentView as in
        // showMenuDialog.
        layoutParams.width = context.getResources().getDisplayMetrics().widthPixels;
        rootView.setLayoutParams(layoutParams);

        // 设置 Dialog 属性
        forwardDialog.getWindow().setGravity(Gravity.BOTTOM);
        // Unlike the long-press sheet, an outside tap does not close this one.
        forwardDialog.setCanceledOnTouchOutside(false);
        forwardDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);

        // 显示 Dialog
        forwardDialog.show();
    }

    public final void bindForwardViews(View rootView) {
        // 绑定 与消息转发相关的TextView
        onebyoneText = rootView.findViewById(R.id.onebyone_forward);

        combineText = rootView.findViewById(R.id.combine_forward);

        cancelText = rootView.findViewById(R.id.multi_msg_forward_cancel);
    }

    /**
     * 更新圆点指示器
     */
    public final void updateDotIndicators(int position) {
        // Highlights only the dot at the given position. For example, with three dots and position
        // 1, dot 1 is selected and dots 0 and 2 are unselected.
        for (int i = 0; i < dotViews.size(); i++) {
            dotViews.get(i)
                    .setImageResource(position == i ? R.drawable.chatbottom_selected : R.drawable.chatbottom_unselected);
        }
    }

}
