/*
 * Shows one mood post as a list row and floats its comments as fading bubbles over the mood image.
 * initViews must run before bindMood. initViews inflates the row, and bindMood fills the text,
 * image, delete and resend controls and starts a Timer. Each tick runs on the timer thread,
 * reserves a free row height and posts the tick number to tanmuHandler on the main thread. The
 * handler picks a comment by tick number and calls addCommentView. That method adds a bubble once
 * it has been measured, fades it in, waits, fades it out, removes it and releases its row.
 * usedMargins is the state shared between the two threads.
 */
package com.raltarel.view.widget.mood;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Interpolator;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.mood.MoodShowAdapter;
import com.raltarel.civetphone.app.fragment.MoodShowActivity;
import com.raltarel.civetphone.app.service.MoodWallService;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.service.openfire.ContactManager;
import com.raltarel.civetphone.data.local.MoodDao;
import com.raltarel.civetphone.model.bean.mood.MoodItem;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.NetworkUtil;
import util.StringUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.ToastUtil2;
import com.raltarel.view.widget.util.DensityUtils;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import app.xmpp.StringUtils;

@SuppressLint("NewApi")
public class MoodShowItem extends LinearLayout {

    /**
     * Set by initViews. bindMood, the handlers and the bubble callbacks all reach the row's views
     * through it, so it is null until initViews runs.
     */
    public TanmuViewHolder viewHolder;
    /**
     * Only the (Context, MoodItem) constructor assigns this. Inflation, avatar loading, display
     * metrics and starting services all read it.
     */
    private Context context;
    private int availableWidth;
    private MoodShowAdapter adapter;
    /**
     * Runs the comment ticks on its own background thread. bindMood replaces it with a new
     * instance each time, because a cancelled Timer accepts no further tasks.
     */
    private Timer timer = null;
    /**
     * Counts the ticks that produced a message. The handler takes it modulo the comment count to
     * pick which comment to show, and every reset sets it back to 0.
     */
    private int tickIndex = 0;
    /**
     * rowCount and contentHeight are cached by the first getRandomTopMargin call that finds them
     * non-zero. They are not recalculated after that, even across rebinds.
     */
    private int rowCount;
    private int contentHeight;
    /**
     * Top margins of rows currently held by a bubble or a pending tick. Entries are added on the
     * timer thread and removed on the main thread, so the set is synchronized.
     */
    private Set<Integer> usedMargins = Collections.synchronizedSet(new HashSet<Integer>());

    private View.OnClickListener deleteClickListener;

    public MoodShowItem(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressLint("NewApi")
    public MoodShowItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * The item argument is not kept; bindMood receives the item to show.
     */
    public MoodShowItem(Context context, MoodItem item) {
        super(context);
        this.context = context;
    }

    public void setAdapter(MoodShowAdapter adapter) {
        this.adapter = adapter;
    }

    public void setDeleteOnClick(View.OnClickListener listener) {
        this.deleteClickListener = listener;
    }

    /**
     * Inflates mood_show_item into this layout and fills a new holder. It then stops running
     * animations, drops existing bubbles, frees every reserved row and cancels the timer, so no
     * tick from a previous binding adds bubbles to this row.
     */
    public TanmuViewHolder initViews() {
        viewHolder = new TanmuViewHolder();
        LayoutInflater.from(context).inflate(R.layout.mood_show_item, this);
        viewHolder.tanmuContainer = (RelativeLayout) findViewById(R.id.tanmu_container);
        viewHolder.gifView = (ImageView) findViewById(R.id.gif_view);
        viewHolder.moodContent = (EmojiTextView) findViewById(R.id.mood_content);
        viewHolder.postDate = (TextView) findViewById(R.id.mood_post_date);
        viewHolder.userImage = (RoundRectImageView) findViewById(R.id.user_image);
        viewHolder.userImage.setType(1);
        viewHolder.userImage.setBorderRadius(15);
        viewHolder.userName = (TextView) findViewById(R.id.user_name_tv);
        viewHolder.contentCount = (TextView) findViewById(R.id.mood_content_count);
        viewHolder.deleteText = (TextView) findViewById(R.id.mood_delete_tv);
        viewHolder.resendLayout = (RelativeLayout) findViewById(R.id.resend_layout);

        for (int i = 0; i < viewHolder.tanmuContainer.getChildCount(); i++) {
            viewHolder.tanmuContainer.getChildAt(i).clearAnimation();
        }

        viewHolder.tanmuContainer.removeAllViews();
        usedMargins.clear();
        if (timer != null) {
            timer.cancel();
            tickIndex = 0;
        }

        return viewHolder;
    }

    /**
     * Resets the bubble area the same way initViews does, starts a fresh timer and then fills the
     * row from item. The first tick fires after 1000 ms and then every MOOD_TANMU_TIMER_INTERVAL
     * ms. A null item leaves the views as they were but still starts the timer.
     */
    public void bindMood(final MoodItem item, int commentBodySize,
                         final int commentTextColor, int commentRightPadding,
                         final int eachTextMargin, long commentSlowDuration) {

        for (int i = 0; i < viewHolder.tanmuContainer.getChildCount(); i++) {
            viewHolder.tanmuContainer.getChildAt(i).clearAnimation();
        }
        viewHolder.tanmuContainer.removeAllViews();
        usedMargins.clear();
        // Scheduling a cancelled Timer throws, so both branches create a new one.
        if (timer != null) {
            timer.cancel();
            tickIndex = 0;
            timer = new Timer();
        } else {
            tickIndex = 0;
            timer = new Timer();
        }

        if (timer != null) {
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    // Runs on the timer thread. When MoodShowActivity reports no instance, the
                    // timer cancels itself. Otherwise the task reserves a row and hands the item,
                    // tick number and row to tanmuHandler, which touches the views on the main
                    // thread.
                    if (MoodShowActivity.getInstance() == null)
                        timer.cancel();
                    else {
                        Message message = new Message();
                        message.obj = item;
                        message.what = 1;
                        message.arg1 = tickIndex;
                        try {
                            message.arg2 = getRandomTopMargin();
                        } catch (RuntimeException e) {
                            // No room for a row yet; this tick shows nothing.
                            return;
                        }
                        tanmuHandler.sendMessage(message);
                        // Advanced only after a message is sent, so a tick lost to the exception
                        // in getRandomTopMargin does not skip a comment.
                        tickIndex++;
                    }
                }
            }, 1000, AppContext.MOOD_TANMU_TIMER_INTERVAL);
        }

        if (item != null) {
            viewHolder.moodContent.setAllowChangeFontSize(true);
            viewHolder.moodContent.setShowType(1);
            viewHolder.moodContent.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
            viewHolder.moodContent.setFontSizeType(2);
            // getContent must be non-null here. An empty string hides the text view, but the text
            // is still set below.
            if (item.getContent().equals("")) {
                viewHolder.moodContent.setVisibility(View.GONE);
            } else {
                viewHolder.moodContent.setVisibility(View.VISIBLE);
            }
            viewHolder.moodContent.setTextString(StringUtils.unescapeFromXML(item.getContent()));
            // Needs a date string of at least 16 characters. For one in the form yyyy-MM-dd
            // HH:mm:ss, characters 5 to 15 give MM-dd HH:mm.
            viewHolder.postDate.setText(item.getPostDate().substring(5, 16));
            String name = ContactManager.getInstance(context).getDisplayName(item.getUserJid());
            viewHolder.userName.setText(name);

            // A null comment list and an empty one both show 0.
            if (item.getComments() != null && item.getComments().size() > 0) {
                viewHolder.contentCount.setText("" + item.getComments().size());
            } else {
                viewHolder.contentCount.setText("0");
            }

            int[] location = new int[2];
            viewHolder.gifView.getLocationOnScreen(location);

            // Mood type 0 takes its image from MOOD_IMAGES and any other type from
            // MOOD_IMAGES_ALT. An index of 8 or more falls back to entry 0 of the chosen table, so
            // index 9 of type 0 shows MOOD_IMAGES[0].
            int eIndex = item.getMoodIndex();
            if (item.getMoodType() == 0) {
                if (eIndex >= 8) {
                    viewHolder.gifView.setImageResource(AppConstants.MOOD_IMAGES[0]);
                } else {
                    viewHolder.gifView.setImageResource(AppConstants.MOOD_IMAGES[eIndex]);
                }
            } else {
                if (eIndex >= 8) {
                    viewHolder.gifView.setImageResource(AppConstants.MOOD_IMAGES_ALT[0]);
                } else {
                    viewHolder.gifView.setImageResource(AppConstants.MOOD_IMAGES_ALT[eIndex]);
                }
            }

            // The delete control is shown and wired only when the post's JID equals the JID built
            // from the logged-in user name and JID_DOMAIN. Either way the item becomes its tag, so
            // the shared listener can tell which post was clicked.
            if (item.getUserJid().equals(StringUtil.buildJid(LoginConfigManager.getInstance(context).getUserName(), AppConstants.JID_DOMAIN))) {
                viewHolder.deleteText.setVisibility(View.VISIBLE);
                viewHolder.deleteText.setOnClickListener(deleteClickListener);
            } else {
                viewHolder.deleteText.setVisibility(View.GONE);
            }

            viewHolder.deleteText.setTag(item);

            // Send state 0 shows the resend control; any other state hides it.
            if (item.getSendState() == 0) {
                viewHolder.resendLayout.setVisibility(View.VISIBLE);
            } else {
                viewHolder.resendLayout.setVisibility(View.GONE);
            }

            viewHolder.resendLayout.setTag(item);
            viewHolder.resendLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // With a network, the item and its database row move to state 2 before
                    // MoodWallService is started with the item, so the control stays hidden on
                    // rebind. Without one, both are set back to 0 and a toast asks the user to
                    // check the connection.
                    if (NetworkUtil.isNetworkAvailable(context)) {
                        viewHolder.resendLayout.setVisibility(View.GONE);
                        item.setSendState(2);
                        MoodDao.getInstance(context).updateSendState(item.getId(), 2);
                        Intent intent = new Intent(context, MoodWallService.class);
                        intent.putExtra("MoodItemBean", item);
                        context.startService(intent);
                    } else {
                        viewHolder.resendLayout.setVisibility(View.VISIBLE);
                        ToastUtil2.show(getResources().getString(R.string.check_connection));
                        item.setSendState(0);
                        MoodDao.getInstance(context).updateSendState(item.getId(), 0);
                    }
                }
            });

            viewHolder.userImage.setOnClickListener(new FriendInfoClickListener(context, item));

            BitmapUtils.loadAvatar(context, item.getUserJid(), viewHolder.userImage, R.drawable.pin_person_nophoto_74);
        }
    }

    /**
     * Built with the no-argument constructor, so it runs on the looper of the thread that created
     * this view. It receives what 1 from the timer, with the item in obj, the tick number in arg1
     * and the reserved top margin in arg2.
     */
    Handler tanmuHandler = new Handler() {

        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                MoodItem moodBean = (MoodItem) msg.obj;

                // Every early return releases the row reserved in arg2. Otherwise that row would
                // stay marked as used.
                if (moodBean == null || moodBean.getComments() == null || moodBean.getComments().size() <= 0) {
                    usedMargins.remove(msg.arg2);
                    return;
                }

                // Cycles through the comments by tick number: with 3 comments, tick 7 shows
                // comment 7 % 3 = 1.
                int mIndex = msg.arg1 % moodBean.getComments().size();
                String uid = moodBean.getComments().get(mIndex).getUserId();
                String commentBody = moodBean.getComments().get(mIndex).getContent();
                Math.random();
                int commentBodySize = 14;
                float rate = 1;
                int textColor = Color.parseColor("#eeeeee");
                DisplayMetrics dm = MoodShowItem.this.context.getResources().getDisplayMetrics();
                Display display = ((WindowManager) MoodShowItem.this.context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
                // When the display width and the metrics width are equal, say 1080, the duration
                // below is |−1080 − 1080| × 1 / 1080 × 4000 = 8000 ms.
                int width = display.getWidth();
                //计算评论动画时长
                long commentSlowDuration = (long) (Math.abs(-dm.widthPixels - width) * rate / dm.widthPixels * 4000F);

                if (uid == null) {
                    usedMargins.remove(msg.arg2);
                    return;
                }
                addCommentView(moodBean, commentBody, uid, commentBodySize, textColor, msg.arg2, commentSlowDuration);
            }
        }
    };

    /**
     * Picks a top margin for a new bubble from a grid of equal rows over the mood image's content
     * height and reserves it in usedMargins. It throws when that height holds no 50 dp row, which
     * the timer task catches. Zero sizes are not cached, so they are recomputed on the next tick,
     * for example once the image has been laid out.
     */
    private int getRandomTopMargin() {
        //活动区域内randomTopMargin需要占用的高度
        if (contentHeight == 0)
            contentHeight = viewHolder.gifView.getBottom() - viewHolder.gifView.getTop() - viewHolder.gifView.getPaddingTop() - viewHolder.gifView.getPaddingBottom();
        //活动区域内总共可以摆放多少排textview
        if (rowCount == 0) {
            // Example: 400 px of content at 2 px per dp gives 400 / 100 = 4 rows of 100 px, so the
            // possible margins are 0, 100, 200 and 300.
            rowCount = contentHeight / DensityUtils.dpToPx(getResources(), 50);
            if (rowCount == 0) {
                throw new RuntimeException("Not enough space to show text.");
            }
        }
        int margin;
        int tryCount = 0;
        while (true) {
            // A random row index times the row height. Integer division can leave spare pixels
            // below the last row.
            margin = (int) (Math.random() * rowCount) * (contentHeight / rowCount);
            if (!usedMargins.contains(margin)) {
                usedMargins.add(margin);
                break;
            }
            // tryCount reaches 11 on the eleventh taken draw, so at most 11 draws are made. The
            // last draw is then returned without being added, so two bubbles can share a row, and
            // the row is released when either of them ends.
            if (++tryCount > 10) {
                break;
            }
        }
        return margin;
    }

    /**
     * 随机获取一个left边距
     */
    private int getRandomLeftMargin(int margin) {
        // margin is the bubble's measured width. The range is the display width minus 16 dp minus
        // that width, so on a 1080 px display at 2 px per dp a 600 px bubble gets a left offset
        // from 0 to 447.
        WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
        Display display = windowManager.getDefaultDisplay();
        int width = display.getWidth();
        availableWidth = width - DensityUtils.dpToPx(getResources(), 16) - margin;
        return (int) (Math.random() * availableWidth);
    }

    /**
     * 创建一个渐变动画
     *
     * @param goneAfterFade 为1时淡入，否则淡出
     */
    public Animation createFadeAnimation(Context context, long commentSlowDuration, int goneAfterFade) {
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        if (goneAfterFade == 1) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        }
        alphaAnimation.setDuration(commentSlowDuration);
        alphaAnimation.setInterpolator(new QuadraticEaseInOutInterpolator());
        // Keeps the end alpha after the animation stops, so a faded-out bubble stays invisible
        // until its listener removes it.
        alphaAnimation.setFillAfter(true);
        return alphaAnimation;
    }

    /**
     * Maps time to progress continuously through 0.5: 0.25 gives 0.375, 0.5 gives 0.5 and 0.75
     * gives 0.625. Progress therefore moves fastest at the start and end and slowest around the
     * middle.
     */
    public class QuadraticEaseInOutInterpolator implements Interpolator {
        public float getInterpolation(float t) {
            return t < 0.5f ? -2 * t * (t - 1) : 2 * t * (t - 1) + 1;
        }
    }

    /**
     * A null context counts as dead, and so does a destroyed or finishing Activity. Any other
     * non-null context counts as alive.
     */
    public boolean isContextAlive(Context context) {
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            if (activity.isDestroyed() || activity.isFinishing()) {
                return false;
            }
        }
        return true;
    }

    /**
     * 增加评论
     *
     * @param commentBody       评论文本
     * @param commentBodySize   评论字体大小
     * @param commentTextColor  评论字体颜色
     * @param commentSlowDuration 评论滚动时长
     */
    private void addCommentView(final MoodItem item, String commentBody, final String uid,
                                float commentBodySize, int commentTextColor,
                                final int topMargin, final long commentSlowDuration) {

        LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final RelativeLayout layout = (RelativeLayout) inflater.inflate(R.layout.mood_comment_item, null);
        final EmojiTextView textView = (EmojiTextView) layout.findViewById(R.id.comment_txt);
        textView.setBackgroundResource(R.drawable.alert_item_login_style);
        ImageView iconView = (ImageView) layout.findViewById(R.id.comment_icon);
        textView.setAllowChangeFontSize(true);
        textView.setShowType(1);
        textView.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
        textView.setFontSizeType(2);
        textView.setTextString(StringUtils.unescapeFromXML(commentBody));

        // If the activity is dead, the avatar loads through the application context instead.
        if (isContextAlive(this.context)) {
            BitmapUtils.loadAvatar(this.context, uid, iconView, R.drawable.pin_person_nophoto_74);
        } else {
            BitmapUtils.loadAvatar(AppContext.getAppContext(), uid, iconView, R.drawable.pin_person_nophoto_74);
        }

        layout.clearAnimation();
        // Runs on the main thread after the bubble has been measured; arg1 carries its width.
        final Handler handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                    params.addRule(RelativeLayout.ALIGN_PARENT_TOP);

                    params.topMargin = topMargin;
                    // The tag keeps the unclamped margin that was reserved. The fade-out listener
                    // therefore removes the same value from usedMargins, even when the row is
                    // shifted to 2 dp below.
                    textView.setTag(topMargin);
                    // Keeps the top row 2 dp below the container's top edge.
                    if (Math.abs(topMargin) < DensityUtils.dpToPx(MoodShowItem.this.getResources(), 2)) {
                        params.topMargin = DensityUtils.dpToPx(MoodShowItem.this.getResources(), 2);
                    } else {
                        params.topMargin = topMargin;
                    }

                    // Draws a left offset from the bubble width in arg1. If the draw is under 20
                    // dp, 20 dp is used; otherwise that draw is used.
                    int leftMargin = getRandomLeftMargin(msg.arg1);
                    if (Math.abs(leftMargin) < DensityUtils.dpToPx(MoodShowItem.this.getResources(), 20)) {
                        params.leftMargin = DensityUtils.dpToPx(MoodShowItem.this.getResources(), 20);
                    } else {
                        params.leftMargin = leftMargin;
                    }
                    layout.setLayoutParams(params);
                    layout.setVisibility(View.VISIBLE);
                    // Fades in over MOOD_TANMU_ANIN_DURATION and holds for MOOD_TANMU_DELAY after
                    // that ends. It then fades out over the same duration, and only then drops the
                    // bubble and frees its row.
                    final Animation inAnim = createFadeAnimation(context, AppContext.MOOD_TANMU_ANIN_DURATION, 1);
                    layout.startAnimation(inAnim);
                    final Animation outAnim = createFadeAnimation(context, AppContext.MOOD_TANMU_ANIN_DURATION, 0);
                    inAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // A new Handler created in this main-thread callback posts the
                            // fade-out after the delay.
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    layout.startAnimation(outAnim);
                                }

                            }, AppContext.MOOD_TANMU_DELAY);
                        }
                    });
                    outAnim.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            viewHolder.tanmuContainer.removeView(layout);
                            int currentTopMargin = (Integer) textView.getTag();
                            usedMargins.remove(currentTopMargin);
                        }
                    });
                }
            }
        };
        // Adds a bubble only while fewer bubbles are showing than the post has comments, and fewer
        // than 6 in total. With 2 comments, at most 2 bubbles exist at once. A dropped tick gives
        // its row back.
        if (viewHolder.tanmuContainer.getChildCount() < item.getComments().size() && viewHolder.tanmuContainer.getChildCount() < 6) {
            viewHolder.tanmuContainer.addView(layout);
            // Added invisible and measured first. The posted runnable runs after layout, when
            // getWidth returns the real width that the left-offset range needs.
            layout.setVisibility(View.INVISIBLE);
            layout.post(new Runnable() {
                public void run() {
                    Message msg = new Message();
                    msg.what = 1;
                    msg.arg1 = layout.getWidth();
                    handler.sendMessage(msg);
                }
            });
        } else {
            usedMargins.remove(topMargin);
        }
    }


    /**
     * Holds the views found in mood_show_item. The outer class reads its private fields directly,
     * and the size of gifView also sets the area where bubbles are placed.
     */
    public class TanmuViewHolder {
        private RelativeLayout tanmuContainer;
        public ImageView gifView;
        private EmojiTextView moodContent;
        private TextView postDate;
        private RoundRectImageView userImage;
        private TextView userName;
        private TextView contentCount;
        private TextView deleteText;
        public RelativeLayout resendLayout;
    }

    //点击相片查看好友详细资料
    public class FriendInfoClickListener implements View.OnClickListener {
        /**
         * The JID is copied from the item when the listener is made. A click opens
         * FriendInfoActivity with type 1 and that JID as friendJID.
         */
        private String friendJid;
        private Context context;

        FriendInfoClickListener(Context context, MoodItem item) {
            this.context = context;
            this.friendJid = item.getUserJid();
        }

        @Override
        public void onClick(View v) {
            Intent intent = new Intent();
            intent.putExtra("type", 1);
            intent.putExtra("friendJID", friendJid);
            intent.setClass(context, FriendInfoActivity.class);
            context.startActivity(intent);
        }
    }
}
