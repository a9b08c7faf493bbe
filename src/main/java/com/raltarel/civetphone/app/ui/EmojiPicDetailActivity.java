/*
 * Shows the detail page of one emoji package product and lets the user buy it with points,
 * download it and unpack it. onCreate reads the Product extra. A worker thread fetches the full
 * detail and posts the outcome to ActivityHandler, which fills the views and picks the buy
 * button's label and progress from the local package record, the unpacked .xml marker and any
 * download task held in TaskCache. A tap on the button branches on its current label: it opens
 * search, starts the points check and purchase chain (purchaseHandler, password dialog,
 * BuyEmojiTask), or starts or stops the download. Download progress comes back through
 * requsethandler, which finishes the install at 100. snpm_state, downloadTask and the replaceable
 * progressDialog are shared by all these paths, and the buy and download paths read productDetail,
 * so they depend on the detail load having succeeded.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.DataSetObserver;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.FriendView.ProgressButton;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.DataGateway;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import app.download.TaskCache;
import selrano.emoji.EmojiPkgBean;
import app.file.FileUtil;
import logging.Logger;
import app.model2.DownloadTaskInfo;
import model.Order;
import app.model.PayResult;
import model.Product;
import app.store.DownloadInfoDao;
import app.store.EmojiDao;
import app.contact.DownloadTask2;
import trace.ClickTracer;
import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.ui.view.AlertDialogView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The activity sets result 512 when the product is off the shelf and 2002 through setSuccessResult
 * when the package is found installed; the caller tells the outcomes apart by these codes.
 */
public class EmojiPicDetailActivity
        extends BaseActivity {
    /**
     * Comes from the "Product" intent extra. init parses its uuid with Integer.parseInt, so the
     * extra must be present with a numeric uuid. The same uuid is the key for the download task
     * and the local package record.
     */
    public Product product = null;
    /**
     * Set only by ActivityHandler case 1. The buy flow, the download branch without a local record
     * and requsethandler all read it, so they assume a successful detail load.
     */
    public Product productDetail = null;
    /**
     * Written on the detail worker thread and read later on the main thread. It is -1 for a free
     * product; otherwise it holds the value returned by getPurchaseCount, whose -1 result means
     * failure and leads to message 0 instead.
     */
    public int pointsCost = -1;

    /**
     * Filled once in showProductDetail from the preview file name and used by EmojiPicDialog as
     * the sub-folder that holds downloaded gif files.
     */
    public String packageName = null;

    /**
     * Created in initView. Its calls block, so they are made from worker threads or from
     * BuyEmojiTask.doInBackground.
     */
    public DataGateway loader;
    /**
     * Cleared in onDestroy. The carousel loop checks it to end, and the detail thread checks it
     * before posting its message.
     */
    public boolean active = true;
    public TextView titleText;
    public LinearLayout emoticonLayout;
    public TextView introduceText;
    public TextView offshelfPromptText;
    public TextView priceText;
    public ProgressButton buyButton;
    public ViewPager viewPager;
    public List<View> imageViews = new ArrayList<>();
    public ScrollView scrollView;
    /**
     * Stored as the target path of every DownloadTaskInfo created here. The installed check builds
     * its own path from getFilesDir() rather than from this field.
     */
    public String emojiDir = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "emoji";
    /**
     * Receives the detail thread's single result message; see ActivityHandler.
     */
    public final ActivityHandler activityHandler = new ActivityHandler(this);
    /**
     * Replaced by a new DialogHelper in several places, so dismissProgressDialog always acts on
     * whichever dialog was assigned last.
     */
    public DialogHelper progressDialog;
    /**
     * Either taken over from TaskCache when the page opens or returned by TaskCache.getOrStartTask
     * on a tap. In both cases its handler is pointed at requsethandler.
     */
    public DownloadTask2 downloadTask = null;

    /**
     * File name part of the zip URL, written into the DownloadTaskInfo title.
     */
    public String zipName;
    /**
     * Holds the product uuid, not a URL. It is the key passed to DownloadInfoDao and
     * TaskCache.cancelTask.
     */
    public String downloadUrl;

    // 下载状态：0、1 未在下载，3 下载中
    public int snpm_state = 0;
    /**
     * Created in showProductDetail only when the product has image URLs.
     */
    public GridView expressionGridView;
    public EmojiGridAdapter gridAdapter;
    /**
     * Preview popup opened by a long press on a grid cell and dismissed by the cell's touch
     * listener when the finger lifts or the gesture is cancelled.
     */
    public EmojiPicDialog picDialog = null;

    /**
     * Cleared while the user presses or drags the pager and set again on release, so the carousel
     * does not move a page under the finger.
     */
    public boolean autoScrolling = true;
    /**
     * Index of the page the carousel shows next. It is atomic because the carousel thread updates
     * it and sends it to the main thread as a message.
     */
    public AtomicInteger scrollIndex = new AtomicInteger(0);
    /**
     * Password entry view built by verifyPasswordListener and read by passwordConfirmListener.
     */
    public AlertDialogView textEntryView;
    /**
     * Static so that it keeps only a weak reference to the activity. Message 0 shows a
     * load-failure toast, message 2 handles an off-shelf product, and message 1 fills the page and
     * sets up the buy button. The progress dialog is dismissed after every message, known what
     * codes or not.
     */
    public static class ActivityHandler
            extends Handler {
        public WeakReference<EmojiPicDetailActivity> activityRef;

        public ActivityHandler(EmojiPicDetailActivity activity) {
            activityRef = new WeakReference<>(activity);
        }

        public void handleMessage(Message msg) {
            // The reference is gone once the activity has been collected, and the message is then
            // dropped without touching any view.
            EmojiPicDetailActivity activity = activityRef.get();
            if (activity == null) {
                return;
            }
            switch (msg.what) {
                case 0:
                    ToastUtil.show(activity.getResources().getString(R.string.goods_detail_failed));
                    break;
                case 2:
                    Product product = (Product) msg.obj;
                    // Compares the on-shelf flag as the text "false". Visibility 0 and 8 are
                    // View.VISIBLE and View.GONE, so the off-shelf prompt replaces the emoticon
                    // layout and result 512 is set.
                    if (product.getOnShelf().equals("false")) {
                        activity.offshelfPromptText.setVisibility(0);
                        activity.emoticonLayout.setVisibility(8);
                        activity.setResult(512, new Intent());
                        break;
                    }
                    break;
                case 1:
                    activity.productDetail = (Product) msg.obj;
                    activity.showProductDetail(activity.productDetail);

                    // The price text is parsed as a double and truncated, so "0.5" becomes 0 and
                    // the product is handled as free in the else-if branch below.
                    int amount = (int) Double.parseDouble(activity.productDetail.getPrice());
                    // Local package record for this uuid, or null if the package was never
                    // recorded on this device.
                    EmojiPkgBean emoji = EmojiDao.getInstance(activity).getPkgByUuid(activity.product.getUuid());//根据uuid查询该表情
                    // This branch runs for a product with a positive price whose stored pointsCost
                    // is above 0. A free product goes to the else-if. A priced product whose
                    // pointsCost is 0 matches neither branch, and the button keeps the text it
                    // already had.
                    if ((amount > 0) && (activity.pointsCost != -1) && (activity.pointsCost > 0)) {
                        // A local record whose base path is exactly selranoBaseUrl + "Emoji" is
                        // handled like no record at all. Either way, the same progress restore
                        // below runs.
                        if ((emoji != null) && (emoji.getBasePath() != null) && (!emoji.getBasePath().equals(AppConstant.selranoBaseUrl + "Emoji"))) {
                            String pkgName = emoji.getPkgName();
                            File zipDir = new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + pkgName + ".zip");
                            String checkXmlPath = activity.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji" + File.separator + emoji.getPkgName() + ".xml";
                            // The unpacked <pkgName>.xml under files/.SELRANO/emoji is the marker
                            // for "installed". Its presence switches the button to "has used" and
                            // returns the success result.
                            if (new File(checkXmlPath).exists()) {
                                activity.buyButton.setText(activity.getResources().getString(R.string.has_used));
                                activity.priceText.setText(activity.getResources().getString(R.string.already_download));
                                activity.priceText.setTextColor(Color.GRAY);
                                activity.setSuccessResult();
                            } else {
                                // Restore of the download state: a task still held in TaskCache is
                                // reused and its handler re-attached, so progress reaches this new
                                // activity. Task status 2 maps to snpm_state 3 (downloading) and
                                // any other status to 1.
                                int num = 0;
                                DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(activity).getDownloadInfo(activity.productDetail.getUuid());//根据表情uuid查询数据库中下载任务信息

                                if (TaskCache.tasks.get(activity.productDetail.getUuid()) != null) {
                                    activity.downloadTask = TaskCache.tasks.get(activity.productDetail.getUuid());
                                    num = activity.downloadTask.getProgress();

                                    activity.downloadTask.setHandler(activity.requsethandler);

                                    if (activity.downloadTask.getStatus() == 2) {
                                        activity.snpm_state = 3;
                                    } else {
                                        activity.snpm_state = 1;
                                    }
                                } else {
                                    // With no live task, the percentage is rebuilt from the stored
                                    // DownloadTaskInfo as level / id × 100, computed in double and
                                    // truncated. For example, level 30 with id 120 gives 25. A
                                    // missing record or an id of 0 leaves 0.
                                    activity.snpm_state = 0;

                                    if ((downloadTaskInfo != null) && (downloadTaskInfo.getId() > 0L)) {
                                        num = (int) (downloadTaskInfo.getLevel() * 1.0D / downloadTaskInfo.getId() * 100.0D);
                                    }
                                }
                                // Progress is drawn first. When the state is not 3, the label is
                                // then replaced by the download text, so a paused task shows that
                                // text rather than a bare bar.
                                activity.buyButton.setProgress(num);

                                if (activity.snpm_state == 3) {
                                    activity.buyButton.setProgress(num);
                                } else {
                                    activity.buyButton.setText(activity.getResources().getString(R.string.down_load));
                                }
                            }
                        } else {
                            // No usable local record: the same restore as above, driven by the
                            // product uuid alone.
                            int num = 0;
                            DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(activity).getDownloadInfo(activity.productDetail.getUuid());

                            if (TaskCache.tasks.get(activity.productDetail.getUuid()) != null) {
                                activity.downloadTask = TaskCache.tasks.get(activity.productDetail.getUuid());
                                num = activity.downloadTask.getProgress();
                                activity.downloadTask.setHandler(activity.requsethandler);

                                if (activity.downloadTask.getStatus() == 2) {
                                    activity.snpm_state = 3;
                                } else {
                                    activity.snpm_state = 1;
                                }
                            } else {
                                activity.snpm_state = 0;

                                if ((downloadTaskInfo != null) && (downloadTaskInfo.getId() > 0L)) {
                                    num = (int) (downloadTaskInfo.getLevel() * 1.0D / downloadTaskInfo.getId() * 100.0D);
                                }
                            }
                            activity.buyButton.setProgress(num);

                            if (activity.snpm_state == 3) {
                                activity.buyButton.setProgress(num);
                            } else {
                                activity.buyButton.setText(activity.getResources().getString(R.string.down_load));
                            }
                        }
                    } else if ((int) Double.parseDouble(activity.productDetail.getPrice()) <= 0) {
                        activity.buyButton.setText(activity.getResources().getString(R.string.down_load));

                        // A record whose base path equals selranoBaseUrl + "Emoji" counts as no
                        // record here as well.
                        if ((emoji != null) && (emoji.getBasePath() != null) && (!emoji.getBasePath().equals(AppConstant.selranoBaseUrl + "Emoji"))) {
                            String pkgName = emoji.getPkgName();
                            File zipDir = new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + pkgName + ".zip");

                            String checkXmlPath = activity.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji" + File.separator + emoji.getPkgName() + ".xml";
                            if (new File(checkXmlPath).exists()) {
                                activity.buyButton.setText(activity.getResources().getString(R.string.has_used));
                                activity.priceText.setText(activity.getResources().getString(R.string.already_download));
                                activity.priceText.setTextColor(Color.GRAY);
                                activity.setSuccessResult();
                            } else {
                                int num = 0;
                                DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(activity).getDownloadInfo(activity.productDetail.getUuid());

                                if (TaskCache.tasks.get(activity.productDetail.getUuid()) != null) {
                                    activity.downloadTask = TaskCache.tasks.get(activity.productDetail.getUuid());
                                    num = activity.downloadTask.getProgress();
                                    activity.downloadTask.setHandler(activity.requsethandler);
                                    if (activity.downloadTask.getStatus() == 2) {
                                        activity.snpm_state = 3;
                                    } else {
                                        activity.snpm_state = 1;
                                    }
                                } else {
                                    activity.snpm_state = 0;
                                    if ((downloadTaskInfo != null) && (downloadTaskInfo.getId() > 0L)) {
                                        num = (int) (downloadTaskInfo.getLevel() * 1.0D / downloadTaskInfo.getId() * 100.0D);
                                    }
                                }
                                activity.buyButton.setProgress(num);

                                if (activity.snpm_state == 3) {
                                    activity.buyButton.setProgress(num);
                                } else {
                                    activity.buyButton.setText(activity.getResources().getString(R.string.down_load));
                                }
                            }
                        } else {
                            // Free product without a usable record: only the progress restore
                            // runs.
                            int num = 0;
                            DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(activity).getDownloadInfo(activity.productDetail.getUuid());
                            if (TaskCache.tasks.get(activity.productDetail.getUuid()) != null) {
                                activity.downloadTask = TaskCache.tasks.get(activity.productDetail.getUuid());
                                num = activity.downloadTask.getProgress();
                                activity.downloadTask.setHandler(activity.requsethandler);
                                if (activity.downloadTask.getStatus() == 2) {
                                    activity.snpm_state = 3;
                                } else {
                                    activity.snpm_state = 1;
                                }
                            } else {
                                activity.snpm_state = 0;
                                if ((downloadTaskInfo != null) && (downloadTaskInfo.getId() > 0L)) {
                                    num = (int) (downloadTaskInfo.getLevel() * 1.0D / downloadTaskInfo.getId() * 100.0D);
                                }
                            }
                            activity.buyButton.setProgress(num);

                            if (activity.snpm_state == 3) {
                                activity.buyButton.setProgress(num);
                            } else {
                                activity.buyButton.setText(activity.getResources().getString(R.string.down_load));
                            }
                        }
                    }
                    // Shown for every loaded detail, whichever button state was chosen above.
                    activity.emoticonLayout.setVisibility(0);
                    break;
            }
            // Runs after every message, including unknown what codes, so the wait dialog from init
            // always closes once the thread reports.
            activity.dismissProgressDialog();
        }
    }

    /**
     * Created during field initialisation on the main thread, so it runs there. The carousel
     * thread sends the page index as what, because it cannot change the ViewPager directly.
     */
    public final Handler pagerHandler = new Handler()
    {
        public void handleMessage(Message msg) {
            EmojiPicDetailActivity.this.viewPager.setCurrentItem(msg.what);
            super.handleMessage(msg);
        }
    };


    /**
     * initView must run before init, because init's worker thread uses the loader created there.
     * The top bar title falls back to the mall title when the extra has no title;
     * showProductDetail can replace it later.
     */
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.emoji_pic_detail);
        this.product = ((Product) getIntent().getSerializableExtra("Product"));

        if ((this.product != null) && (this.product.getTitle() != null) && (!this.product.getTitle().isEmpty())) {
            initTopBar(this.product.getTitle());
        } else {
            initTopBar(getResources().getString(R.string.expression_mall));
        }
        initView();
        init();
    }

    /**
     * Sends result 2002 with an empty intent. Every path that finds the unpacked .xml marker calls
     * it.
     */
    public final void setSuccessResult()
    {
        Intent result = new Intent();
        setResult(2002, result);
    }

    /**
     * Looks up the views and creates the gateway and first dialog helper. The grid and pager are
     * filled later by showProductDetail.
     */
    public final void initView()
    {
        this.loader = new DataGateway(this.context);
        this.progressDialog = new DialogHelper(this);
        this.priceText = ((TextView) findViewById(R.id.price_value));
        this.scrollView = ((ScrollView) findViewById(R.id.scrollview));
        this.titleText = ((TextView) findViewById(R.id.chinese_title_text));
        this.introduceText = ((TextView) findViewById(R.id.expression_introduce));
        this.emoticonLayout = ((LinearLayout) findViewById(R.id.emoticon_layout));
        this.offshelfPromptText = ((TextView) findViewById(R.id.goods_offshelf_prompt));

        // Posted so the scroll happens after the first layout pass; scrolling before layout would
        // have no effect.
        this.scrollView.post(new Runnable()
        {
            public void run() {
                EmojiPicDetailActivity.this.scrollView.scrollTo(0, 0);
            }
        });
        this.buyButton = ((ProgressButton) findViewById(R.id.quick_buy_btn));
        this.buyButton.setOnClickListener(this.buyClickListener);
        ImageView headImage = (ImageView) findViewById(R.id.expresstion_head_image);

        this.viewPager = ((ViewPager) findViewById(R.id.emoji_viewpage));
    }

    /**
     * With no network only a toast is shown and nothing is loaded. Otherwise a worker thread
     * fetches the detail and turns it into exactly one message. Null or missing on-shelf data
     * gives 0. An off-shelf product gives 2. A free product sets pointsCost to -1 and gives 1. A
     * priced product asks getPurchaseCount with "complete", then gives 1 with the count or 0 when
     * the count is -1.
     */
    public final void init()
    {
        if (SystemUtil.isNetworkAvailable(this.context)) {
            showProgressDialog(getResources().getString(R.string.wait));

            new Thread()
            {
                public void run() {
                    super.run();
                    // The intent product's uuid must be a numeric string, since it is parsed with
                    // Integer.parseInt before the call.
                    Product productDetailByUuid = EmojiPicDetailActivity.this.loader.getProductDetail(new DefaultResultListener(), Integer.parseInt(EmojiPicDetailActivity.this.product.getUuid()));
                    Message message = new Message();
                    if ((productDetailByUuid == null) || (productDetailByUuid.getOnShelf() == null)) {
                        message.what = 0;
                    } else if (productDetailByUuid.getOnShelf().equals("false")) {
                        message.what = 2;
                        message.obj = productDetailByUuid;
                    } else if ((int) Double.parseDouble(productDetailByUuid.getPrice()) <= 0) {
                        int amountpoints = -1;
                        EmojiPicDetailActivity.this.pointsCost = amountpoints;
                        message.what = 1;
                        message.obj = productDetailByUuid;
                    } else {
                        int amountPoints = EmojiPicDetailActivity.this.loader.getPurchaseCount(
                                new DefaultResultListener(),
                                EmojiPicDetailActivity.this.getLoginConfig().getUserId(),
                                productDetailByUuid.getUuid(),
                                "complete");
                        if (amountPoints != -1) {
                            EmojiPicDetailActivity.this.pointsCost = amountPoints;
                            message.what = 1;
                            message.obj = productDetailByUuid;
                        } else {
                            message.what = 0;
                        }
                    }
                    // Skips posting once the activity is destroyed, so the handler does not touch
                    // dead views.
                    if (EmojiPicDetailActivity.this.active) {
                        EmojiPicDetailActivity.this.activityHandler.sendMessage(message);
                    }
                }
            }
                    .start();
        } else {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }
    }

    /**
     * Looks the scroll view up again and posts a scroll to the top on every resume, so returning
     * to the page shows its header.
     */
    public void onResume()
    {
        super.onResume();
        this.scrollView = ((ScrollView) findViewById(R.id.scrollview));
        this.scrollView.post(new Runnable()
        {
            public void run() {
                EmojiPicDetailActivity.this.scrollView.scrollTo(0, 0);
            }
        });
    }

    /**
     * Clearing active ends the carousel loop at its next check. A thread asleep inside
     * scrollToNextImage finishes that sleep first.
     */
    public void onDestroy()
    {
        this.active = false;
        super.onDestroy();
    }

    /**
     * Pages are the prebuilt views themselves, so instantiateItem returns the view and
     * isViewFromObject can compare identity. The list is never changed after construction, and no
     * state is saved or restored.
     */
    public final class EmojiPagerAdapter extends PagerAdapter
    {
        public List<View> views = null;

        public EmojiPagerAdapter(List<View> views) {
            this.views = views;
        }

        /**
         * Removes the view at the given position; the object argument is not needed because it is
         * that same view.
         */
        public void destroyItem(View container, int position, Object object) {
            ((ViewPager) container).removeView(this.views.get(position));
        }

        public int getCount() {
            return this.views.size();
        }

        public Object instantiateItem(View container, int position) {
            ((ViewPager) container).addView(this.views.get(position), 0);
            return this.views.get(position);
        }

        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        public void finishUpdate(View container) {
        }

        public void restoreState(Parcelable state, ClassLoader loader) {
        }

        public Parcelable saveState() {
            return null;
        }

        public void startUpdate(View container) {
        }
    }

    /**
     * Builds one ImageView per image URL. Each cell's tag holds the URL that a long press
     * previews: with showGif equal to "Y" the extension is swapped for ".gif", otherwise the URL
     * is used unchanged.
     */
    public class EmojiGridAdapter
            extends BaseAdapter
    {
        public int imageSize = 200;
        public Context context;
        public List<String> urls;
        public ImageView currentView;
        public String showGif;

        public EmojiGridAdapter(Context context, List<String> urls, String showGif, int imageSize)
        {
            this.context = context;
            this.urls = urls;
            this.imageSize = imageSize;
            this.showGif = showGif;
        }

        public int getCount()
        {
            return this.urls.size();
        }

        public Object getItem(int position)
        {
            return this.urls.get(position);
        }

        public long getItemId(int position)
        {
            return position;
        }

        public View getView(int position, View convertView, ViewGroup parent)
        {
            // A new view is created on every call and convertView is ignored. currentView
            // therefore refers only to the cell built most recently.
            this.currentView = new ImageView(this.context);
            this.currentView.setLayoutParams(new AbsListView.LayoutParams(this.imageSize, this.imageSize));
            this.currentView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            // 10 dp of padding on each side, converted to pixels with the activity's resources.
            this.currentView.setPadding(DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 10), DensityUtil.dpToPx(getResources(), 10));

            ImageLoader.loadImage(this.context, this.urls.get(position), this.currentView);
              String gifUrl;
            // Example: ".../smile.png" is cut at the last "." to ".../smile" and tagged
            // ".../smile.gif". Each URL must contain a ".", since a -1 index would make substring
            // throw.
            if ((this.showGif != null) && (this.showGif.equals("Y"))) {
                int index = this.urls.get(position).lastIndexOf(".");
                String smallUrl = this.urls.get(position).substring(0, index);
                gifUrl = smallUrl + ".gif";
                Logger.log(Log.DEBUG, "fern=======================gifUrl==" + gifUrl);
                this.currentView.setTag(gifUrl);
            } else {
                this.currentView.setTag(this.urls.get(position));
            }
            this.currentView.setOnLongClickListener(this.longClickListener);
            this.currentView.setOnTouchListener(this.touchListener);
            return this.currentView;
        }

        /**
         * Ignores a null observer instead of passing it to the base class.
         */
        public void unregisterDataSetObserver(DataSetObserver observer)
        {
            if (observer != null) {
                super.unregisterDataSetObserver(observer);
            }
        }

        /**
         * Actions 1 and 3 are MotionEvent.ACTION_UP and ACTION_CANCEL, so the preview closes as
         * soon as the finger lifts or the gesture ends. Returning false keeps the touch flowing,
         * so the long click can still be detected.
         */
        public View.OnTouchListener touchListener = new View.OnTouchListener()
        {
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == 1) {
                    if (EmojiPicDetailActivity.this.picDialog != null) {
                        EmojiPicDetailActivity.this.picDialog.dismiss();
                    }
                } else if ((event.getAction() == 3) && (EmojiPicDetailActivity.this.picDialog != null)) {
                    EmojiPicDetailActivity.this.picDialog.dismiss();
                }
                return false;
            }
        };
        /**
         * Opens the preview near the touched cell: 45 px to its left and 1.8 cell heights above
         * its top. For example, a cell at y 1000 with height 200 places the dialog at y 640.
         * Returning true consumes the long press.
         */
        public View.OnLongClickListener longClickListener = new View.OnLongClickListener()
        {
            public boolean onLongClick(View v)
            {
                String selectImageFileName = (String) v.getTag();
                int[] location = new int[2];
                v.getLocationOnScreen(location);
                int x = location[0];
                int y = location[1];
                int height = v.getHeight();
                Logger.log(Log.DEBUG, "fern=======================selectImageFileName==" + selectImageFileName);

                EmojiPicDetailActivity.this.picDialog = new EmojiPicDetailActivity.EmojiPicDialog(EmojiPicDetailActivity.this, R.style.dialog_style, selectImageFileName);
                EmojiPicDetailActivity.this.picDialog.showAt(x - 45, (int) (y - height * 1.8D));

                return true;
            }
        };
    }

    /**
     * Shows one enlarged emoji. A gif URL is resolved to a local file under the emoji folder and
     * package name, downloaded first if missing, and shown once loadHandler gets message 1. Any
     * other type is loaded straight from its URL.
     */
    public class EmojiPicDialog extends Dialog
    {
        public Window window = null;
        public String picUrl = null;
        public ProgressBar progressBar;
        public ImageView gifImage;
        public String picPath;
        /**
         * Only what 1 is handled, meaning the gif file is ready at picPath. Both the existing-file
         * case and FileUtil.downloadFile report to this handler. The bounds-only decode reads the
         * image header without building a bitmap, and ImageLoader then shows the gif from the
         * file.
         */
        public Handler loadHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                if (msg.what == 1) {
                    EmojiPicDetailActivity.EmojiPicDialog.this.progressBar.setVisibility(8);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    try (FileInputStream fis = new FileInputStream(EmojiPicDetailActivity.EmojiPicDialog.this.picPath))
                    {
                        BitmapFactory.decodeStream(fis, null, options);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    File gifFile = new File(EmojiPicDetailActivity.EmojiPicDialog.this.picPath);
                    ImageLoader.loadGif(EmojiPicDetailActivity.this.context, gifFile, EmojiPicDetailActivity.EmojiPicDialog.this.gifImage);
                }
            }
        };

        /**
         * The layout is set and the picture loading starts in the constructor, so content is in
         * place before showAt positions and shows the window.
         */
        public EmojiPicDialog(Context context, int theme, String url) {
            super(context, theme);
            this.picUrl = url;
            setContentView(R.layout.emoji_alertdialog);
            loadPicture();
        }

        public void loadPicture() {
            LinearLayout view = ((LinearLayout) findViewById(R.id.view_layout));
            // The extension runs from the last "." to the end and is compared case-sensitively, so
            // only a lowercase ".gif" takes the gif path.
            String pictype = this.picUrl.substring(this.picUrl.lastIndexOf("."), this.picUrl.length());
            if (pictype.equals(".gif")) {
                view.setVisibility(8);
                this.progressBar = ((ProgressBar) findViewById(R.id.show_pro));
                this.gifImage = ((ImageView) findViewById(R.id.show_onegif));
                this.gifImage.setVisibility(0);
                String saveFilePathString = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir;
                String lastName = this.picUrl.substring(this.picUrl.lastIndexOf("/") + 1, this.picUrl.length());
                Logger.log(Log.DEBUG, "fern=================   lastName     " + lastName);
                // Local path is the emoji folder, then packageName, then the URL's last path
                // segment; packageName must already have been set by showProductDetail.
                String savePathString = saveFilePathString + File.separator + EmojiPicDetailActivity.this.packageName + File.separator + lastName;
                this.picPath = savePathString;

                Logger.log(Log.DEBUG, "fern=================   savePathString     " + savePathString);
                File saveFile = new File(savePathString);

                this.progressBar.setVisibility(0);
                if (!saveFile.exists()) {
                    Logger.log(Log.DEBUG, "fern=================   2222     ");
                    FileUtil.downloadFile(this.picUrl, savePathString, this.loadHandler);
                } else {
                    Logger.log(Log.DEBUG, "fern=================   3333     ");
                    this.loadHandler.sendEmptyMessage(1);
                }
            } else {
                int index = this.picUrl.lastIndexOf("/");
                String smallUrl = this.picUrl.substring(index + 1);

                ImageView imageView = ((ImageView) findViewById(R.id.emoji_show_image));

                ImageLoader.loadImage(EmojiPicDetailActivity.this.context, this.picUrl, imageView);
            }
        }

        /**
         * Positions the window, lets a touch outside close it, then shows it.
         */
        public void showAt(int x, int y) {
            setPosition(x, y);
            setCanceledOnTouchOutside(true);
            show();
        }

        /**
         * -2 is WRAP_CONTENT for both dimensions. Gravity 51 is Gravity.TOP | Gravity.LEFT (48 |
         * 3), which makes x and y offsets from the window's top-left corner.
         */
        public void setPosition(int marginLeft, int marginTop) {
            this.window = getWindow();
            WindowManager.LayoutParams lp = this.window.getAttributes();
            this.window.setLayout(-2, -2);
            lp.x = marginLeft;
            lp.y = marginTop;
            lp.gravity = 51;
            this.window.setAttributes(lp);
        }
    }

    /**
     * Fills the title, introduction and price, then sets up the grid and carousel. The grid, pager
     * and carousel thread are set up only when the product has a non-null image URL list.
     */
    public final void showProductDetail(Product product)
    {
        if ((product.getTitle() != null) && (!product.getTitle().isEmpty())) {
            initTopBar(product.getTitle());
        }
        this.introduceText.setText(product.getIntroduce());
        this.titleText.setText(product.getTitle());
        // Price and unit are joined with no separator. The line below replaces this with the free
        // label when the truncated price is 0 or less.
        this.priceText.setText(product.getPrice() + product.getUnit());
        if ((int) Double.parseDouble(product.getPrice()) <= 0) {
            this.priceText.setText(getResources().getString(R.string.no_fee));
        }
        List<String> urls = product.getImageUrls();
        if (urls != null) {
            this.gridAdapter = new EmojiGridAdapter(this.context, urls, product.getShowGif(), AppContext.FRIEND_CIRCLE_IMG_SIZE);
            this.expressionGridView = ((GridView) findViewById(R.id.expression_gridview));
            this.expressionGridView.setAdapter(this.gridAdapter);
            this.expressionGridView.setClickable(true);
            // A ColorDrawable of 0 is fully transparent, hiding the selection highlight; gravity
            // 17 is Gravity.CENTER.
            this.expressionGridView.setSelector(new ColorDrawable(0));
            this.expressionGridView.setFocusable(true);
            this.expressionGridView.setGravity(17);

            // The intent product's preview path wins over the fetched detail's.
            String proPath = null;
            if ((this.product != null) && (this.product.getProPath() != null))
                proPath = this.product.getProPath();
            else if (product.getProPath() != null) {
                proPath = product.getProPath();
            }
            if (proPath != null) {
                Logger.log(Log.DEBUG, "fern==============proPatheeee==" + proPath);

                int index = proPath.lastIndexOf("/");
                String testPkkgName = proPath.substring(index + 1);
                String baseuuid = testPkkgName.substring(0, testPkkgName.indexOf("."));

                String applsName = AppConstant.appFilesPath;

                String basePathString = applsName + File.separator + ImageUtils.emojiDir;
                Logger.log(Log.DEBUG, "fern ===============testPkkgName22==" + baseuuid);

                // Set only once. Example: ".../smile_01.png" gives "smile_01.png", cut at the
                // first "." to "smile_01" and at the first "_" to "smile". The name must contain
                // both a "." and a "_", or substring throws.
                if (this.packageName == null) {
                    String packageName1 = testPkkgName.substring(0, testPkkgName.indexOf("."));
                    this.packageName = packageName1.substring(0, packageName1.indexOf("_"));
                }
                String fileBasePath = proPath.substring(0, index + 1);
            }
            // indexImageUrls is used without a null check. The pager gets one cropped view per
            // index URL, else one view from proPath, else no pages.
            List<String> indexImageUrls = product.getIndexImageUrls();
            Logger.log(Log.DEBUG, "fern ===============indexImageUrlList==" + indexImageUrls.size());
            if (indexImageUrls.size() > 0) {
                for (int i = 0; i < indexImageUrls.size(); i++) {
                    ImageView imageView = new ImageView(this);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ImageLoader.loadImage(this.context, indexImageUrls.get(i), imageView);
                    this.imageViews.add(imageView);
                }
            } else if (proPath != null) {
                ImageView imageView = new ImageView(this);
                ImageLoader.loadImage(this.context, proPath, imageView);
                this.imageViews.add(imageView);
            }
            // imageViews is a field that only grows, so the pager shows every view added to it.
            this.viewPager.setAdapter(new EmojiPicDetailActivity.EmojiPagerAdapter(this.imageViews));
            // Actions 0 and 2 (DOWN, MOVE) pause the carousel; 1, 3 and any other action resume
            // it. Returning false lets the pager still handle swipes.
            this.viewPager.setOnTouchListener(new View.OnTouchListener()
            {
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case 1:
                            EmojiPicDetailActivity.this.autoScrolling = true;
                            break;

                        case 0:
                        case 2:
                            EmojiPicDetailActivity.this.autoScrolling = false;
                            break;
                        case 3:
                        default:
                            EmojiPicDetailActivity.this.autoScrolling = true;
                    }
                    return false;
                }
            });
            // 每8秒轮播一张预览图
            new Thread(new Runnable()
            {
                // Sends the current index to pagerHandler and then advances it. The pause between
                // pages happens inside scrollToNextImage.
                public void run() {
                    while (EmojiPicDetailActivity.this.active) {
                        if (EmojiPicDetailActivity.this.autoScrolling) {
                            EmojiPicDetailActivity.this.pagerHandler.sendEmptyMessage(EmojiPicDetailActivity.this.scrollIndex.get());
                            EmojiPicDetailActivity.this.scrollToNextImage();
                        }
                    }
                }
            }
            ).start();
        }
   }

    /**
     * Runs on the carousel thread. The index goes up by one and wraps by subtracting the page
     * count. With 3 pages, 2 becomes 3 and wraps to 0. The 8000 ms sleep happens only when there
     * is at least one page, and an interrupt just ends the sleep early.
     */
    public final void scrollToNextImage()
    {
        this.scrollIndex.incrementAndGet();
        if ((this.imageViews != null) && (this.imageViews.size() > 0)) {
            if (this.scrollIndex.get() > this.imageViews.size() - 1) {
                this.scrollIndex.getAndAdd(-this.imageViews.size());
            }
            try {
                Thread.sleep(8000L);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * Replaces the field with a fresh helper before showing, so a later dismissProgressDialog
     * closes this one. The earlier dialog is not dismissed here.
     */
    public final void showProgressDialog(String message)
    {
        this.progressDialog = null;
        this.progressDialog = new DialogHelper(this);
        this.progressDialog.showProgress("", message, null, false);
    }

    public final void dismissProgressDialog() {
        this.progressDialog.dismiss();
    }

    /**
     * Branches on the button's visible label. ClickTracer.end sits in finally so it runs even on
     * the early return in the no-record branch.
     */
    public View.OnClickListener buyClickListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ClickTracer.begin(v);
            try
            {
                // Installed package: a local "action_emoji_download" broadcast, then the search
                // activity opened with isFromEmoji.
                if (EmojiPicDetailActivity.this.buyButton.getText().equals(EmojiPicDetailActivity.this.getResources().getString(R.string.has_used))) {
                    Intent intentstart = new Intent("action_emoji_download");
                    AppContext.getLocalBroadcastManager().sendBroadcast(intentstart);
                    Intent intentSearch = new Intent(EmojiPicDetailActivity.this.context, RepeatMessageHasSearchActivity.class);
                    intentSearch.putExtra("isFromEmoji", true);
                    EmojiPicDetailActivity.this.startActivity(intentSearch);
                } else if (EmojiPicDetailActivity.this.buyButton.getText().equals(EmojiPicDetailActivity.this.getResources().getString(R.string.buy))) {
                    if (SystemUtil.isNetworkAvailable(EmojiPicDetailActivity.this.context)) {
                        EmojiPicDetailActivity.this.showProgressDialog(EmojiPicDetailActivity.this.getResources().getString(R.string.wait));
                        new Thread()
                        {
                            public void run() {
                                super.run();
                                int amountpoints = EmojiPicDetailActivity.this.loader.countMatches(new DefaultResultListener(), EmojiPicDetailActivity.this.getLoginConfig().getUserId(), 1, "2013-10-10 15:15:15 000");
                                Message message = new Message();
                                if (amountpoints != -1) {
                                    message.what = 0;
                                    message.obj = Integer.valueOf(amountpoints);
                                } else {
                                    message.what = 1;
                                }
                                EmojiPicDetailActivity.this.purchaseHandler.sendMessage(message);
                            }
                        }
                                .start();
                    } else {
                        ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.check_connection));
                    }
                } else {
                    // Any other label is a download tap. The package record is first updated with
                    // -2 for this uuid, then read back.
                    EmojiDao.getInstance(EmojiPicDetailActivity.this.context).updateEmojiPkgPoor(EmojiPicDetailActivity.this.product.getUuid(), -2);
                    EmojiPkgBean emoji = EmojiDao.getInstance(EmojiPicDetailActivity.this.context).getPkgByUuid(EmojiPicDetailActivity.this.product.getUuid());
                    if (emoji != null) {
                        // Example: base path "base/e" and package "p" give "base/e/p.zip", and
                        // zipName becomes "p.zip".
                        String zipUrl = emoji.getBasePath() + File.separator + emoji.getPkgName() + ".zip";
                        Logger.log(Log.DEBUG, "moss0000======zip url===01===" + zipUrl);
                        int index = zipUrl.lastIndexOf("/");
                        String fileName = zipUrl.substring(index + 1);
                        EmojiPicDetailActivity.this.zipName = fileName;
                        EmojiPicDetailActivity.this.downloadUrl = EmojiPicDetailActivity.this.product.getUuid();
                        boolean down_ok = false;

                        String checkXmlPath = EmojiPicDetailActivity.this.context.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji" + File.separator + emoji.getPkgName() + ".xml";
                        // Already unpacked: the page switches to the installed state and no
                        // download starts.
                        if (new File(checkXmlPath).exists()) {
                            EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.has_used));
                            EmojiPicDetailActivity.this.priceText.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.already_download));
                            EmojiPicDetailActivity.this.priceText.setTextColor(EmojiPicDetailActivity.this.getResources().getColor(R.color.selrano_assisted_color_desc_text));
                            EmojiPicDetailActivity.this.setSuccessResult();
                            down_ok = true;
                        }

                        if (!down_ok) {
                            // States 0 and 1 start or resume. Stored info for the uuid is reused,
                            // or new info is made with size 1 and the uuid as code. Title, remark
                            // URL and path are refreshed either way before TaskCache starts or
                            // returns the task.
                            if ((EmojiPicDetailActivity.this.snpm_state == 1) || (EmojiPicDetailActivity.this.snpm_state == 0)) {
                                DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(EmojiPicDetailActivity.this.context).getDownloadInfo(EmojiPicDetailActivity.this.downloadUrl);

                                if (downloadTaskInfo == null) {
                                    downloadTaskInfo = new DownloadTaskInfo();
                                    downloadTaskInfo.setTitle(EmojiPicDetailActivity.this.zipName);
                                    downloadTaskInfo.setCode(EmojiPicDetailActivity.this.downloadUrl);
                                    downloadTaskInfo.setSize(1);
                                    downloadTaskInfo.setPath(EmojiPicDetailActivity.this.emojiDir);
                                    downloadTaskInfo.setRemark(zipUrl);
                                }
                                downloadTaskInfo.setTitle(EmojiPicDetailActivity.this.zipName);
                                downloadTaskInfo.setRemark(zipUrl);
                                downloadTaskInfo.setPath(EmojiPicDetailActivity.this.emojiDir);

                                EmojiPicDetailActivity.this.downloadTask = TaskCache.getOrStartTask(downloadTaskInfo, EmojiPicDetailActivity.this.context);
                                EmojiPicDetailActivity.this.downloadTask.setHandler(EmojiPicDetailActivity.this.requsethandler);
                                // From here on requsethandler applies progress messages, since it
                                // ignores them in states 0 and 1.
                                EmojiPicDetailActivity.this.snpm_state = 3;

                                EmojiPicDetailActivity.this.buyButton.setProgress(EmojiPicDetailActivity.this.downloadTask.getProgress());
                            } else if (EmojiPicDetailActivity.this.snpm_state == 3) {
                                EmojiPicDetailActivity.this.snpm_state = 1;

                                TaskCache.cancelTask(EmojiPicDetailActivity.this.downloadUrl);
                                EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.down_load));
                            }
                        }
                    }
                    else {
                        // No local record: the zip URL comes from the detail's file URL. For
                        // "base/dir/p.png" the package is "p" and the zip is "base/dir/p.zip". A
                        // URL ending in "/" ends the tap here.
                        String url = EmojiPicDetailActivity.this.productDetail.getFileUrl();
                        String uuid = EmojiPicDetailActivity.this.productDetail.getUuid();
                        int index = url.lastIndexOf("/");
                        if (index == url.length() - 1) {
                            return;
                        }
                        String pkgName = url.substring(index + 1, url.lastIndexOf("."));
                        String fileBasePath = url.substring(0, index);
                        String zipUrl = fileBasePath + File.separator + pkgName + ".zip";
                        String fileName = zipUrl.substring(zipUrl.lastIndexOf("/") + 1);
                        EmojiPicDetailActivity.this.zipName = fileName;
                        EmojiPicDetailActivity.this.downloadUrl = EmojiPicDetailActivity.this.product.getUuid();
                        Logger.log(Log.DEBUG, "moss009900====0006===url====" + zipUrl);

                        // Same start-or-stop toggle as the branch above, without the installed
                        // check.
                        if ((EmojiPicDetailActivity.this.snpm_state == 1) || (EmojiPicDetailActivity.this.snpm_state == 0)) {
                            DownloadTaskInfo downloadTaskInfo = DownloadInfoDao.getInstance(EmojiPicDetailActivity.this.context).getDownloadInfo(EmojiPicDetailActivity.this.downloadUrl);
                            if (downloadTaskInfo == null) {
                                downloadTaskInfo = new DownloadTaskInfo();
                                downloadTaskInfo.setTitle(EmojiPicDetailActivity.this.zipName);
                                downloadTaskInfo.setCode(EmojiPicDetailActivity.this.downloadUrl);
                                downloadTaskInfo.setSize(1);
                                downloadTaskInfo.setPath(EmojiPicDetailActivity.this.emojiDir);
                                downloadTaskInfo.setRemark(zipUrl);
                            }
                            downloadTaskInfo.setTitle(EmojiPicDetailActivity.this.zipName);
                            downloadTaskInfo.setRemark(zipUrl);
                            downloadTaskInfo.setPath(EmojiPicDetailActivity.this.emojiDir);

                            EmojiPicDetailActivity.this.downloadTask = TaskCache.getOrStartTask(downloadTaskInfo, EmojiPicDetailActivity.this.context);
                            EmojiPicDetailActivity.this.downloadTask.setHandler(EmojiPicDetailActivity.this.requsethandler);
                            EmojiPicDetailActivity.this.snpm_state = 3;

                            EmojiPicDetailActivity.this.buyButton.setProgress(EmojiPicDetailActivity.this.downloadTask.getProgress());
                        } else if (EmojiPicDetailActivity.this.snpm_state == 3) {
                            EmojiPicDetailActivity.this.snpm_state = 1;

                            TaskCache.cancelTask(EmojiPicDetailActivity.this.downloadUrl);
                            EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.down_load));
                        }

                        if (EmojiPicDetailActivity.this.pointsCost != -1)
                        {
                            int quantity = EmojiPicDetailActivity.this.pointsCost;
                        }
                    }
                }
            }finally{
                ClickTracer.end();
            }
        }
    };

    /**
     * Answers the points check started by the purchase label. The wait dialog is dismissed first.
     * Message 0 compares points with the price, and message 1 shows a failure toast.
     */
    public Handler purchaseHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            EmojiPicDetailActivity.this.dismissProgressDialog();
            switch (msg.what) {
                case 0:
                    EmojiPicDetailActivity.this.progressDialog = null;
                    EmojiPicDetailActivity.this.progressDialog = new DialogHelper(EmojiPicDetailActivity.this);
                    // Example: 5 points against a price of "6.5" is short, so the top-up prompt
                    // appears. 7 points would show the consumption prompt that leads to password
                    // entry.
                    int pointsLeft = ((Integer) msg.obj).intValue();
                    // The price is parsed as a double, as elsewhere, so a price with decimals is
                    // accepted.
                    double price1 = Double.parseDouble(EmojiPicDetailActivity.this.productDetail.getPrice());
                    if (pointsLeft < price1) {
                        String promptStr1 = String.format(EmojiPicDetailActivity.this.context.getResources().getString(R.string.surplus_point_prompt), new Object[]{Integer.valueOf(pointsLeft)});
                        EmojiPicDetailActivity.this.progressDialog.showConfirmDialog("", promptStr1, EmojiPicDetailActivity.this.getResources().getString(R.string.cancel), EmojiPicDetailActivity.this.getResources().getString(R.string.confirm), EmojiPicDetailActivity.this.openProductListListener, EmojiPicDetailActivity.this.cancelListener);
                    }
                    else
                    {
                        // Formats the product name and raw price text into the prompt and wires
                        // verifyPasswordListener and closeListener into the confirm dialog.
                        String promptStr2 = String.format(EmojiPicDetailActivity.this.context.getResources().getString(R.string.point_consume_prompt), new Object[]{EmojiPicDetailActivity.this.productDetail.getName(), EmojiPicDetailActivity.this.productDetail.getPrice()});
                        EmojiPicDetailActivity.this.progressDialog.showConfirmDialog("", promptStr2, EmojiPicDetailActivity.this.getResources().getString(R.string.cancel), EmojiPicDetailActivity.this.getResources().getString(R.string.confirm), EmojiPicDetailActivity.this.verifyPasswordListener, EmojiPicDetailActivity.this.closeListener);
                    }
                    break;
                case 1:
                    ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.get_point_failed));
            }
        }
    };

    /**
     * Closes the consumption prompt and opens a fresh helper holding a password view with empty
     * text and cancel and confirm buttons.
     */
    public DialogInterface.OnClickListener verifyPasswordListener = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            EmojiPicDetailActivity.this.progressDialog.dismiss();
            EmojiPicDetailActivity.this.progressDialog = null;
            EmojiPicDetailActivity.this.progressDialog = new DialogHelper(EmojiPicDetailActivity.this);
            EmojiPicDetailActivity.this.textEntryView = new AlertDialogView(EmojiPicDetailActivity.this.context);
            EmojiPicDetailActivity.this.textEntryView.setTitle(EmojiPicDetailActivity.this.getResources().getString(R.string.verify_identity_password));
            EmojiPicDetailActivity.this.textEntryView.setCenterBack("havetitle");
            EmojiPicDetailActivity.this.textEntryView.setEditText("");
            EmojiPicDetailActivity.this.textEntryView.showEditText();
            EmojiPicDetailActivity.this.textEntryView.setButtons(EmojiPicDetailActivity.this.context.getResources().getString(R.string.cancel),
                    EmojiPicDetailActivity.this.context.getResources().getString(R.string.confirm),
                    EmojiPicDetailActivity.this.passwordCancelListener,
                    EmojiPicDetailActivity.this.passwordConfirmListener);
            EmojiPicDetailActivity.this.progressDialog.showCustomView(EmojiPicDetailActivity.this.textEntryView, true);
        }
    };

    /**
     * Checks the typed text against the password held by SelranoUtil. On a mismatch only a toast
     * appears and the dialog stays open for another try. On a match the purchase task runs, if
     * there is a product and network.
     */
    public View.OnClickListener passwordConfirmListener = new View.OnClickListener()
    {
        public void onClick(View view)
        {
            ClickTracer.begin(view);
            try
            {
                String verifyPassword = EmojiPicDetailActivity.this.textEntryView.getEditText();
                if (!SelranoUtil.getInstance(EmojiPicDetailActivity.this.context).getPassword().equals(verifyPassword)) {
                    ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.error_password));
                    return;
                }
                EmojiPicDetailActivity.this.progressDialog.dismiss();
                if (EmojiPicDetailActivity.this.product != null) {
                    if (SystemUtil.isNetworkAvailable(EmojiPicDetailActivity.this.context)) {
                        EmojiPicDetailActivity.this.showProgressDialog(EmojiPicDetailActivity.this.getResources().getString(R.string.processing));

                        EmojiPicDetailActivity.BuyEmojiTask buyTask = new EmojiPicDetailActivity.BuyEmojiTask(EmojiPicDetailActivity.this.product);
                        // Runs the whole purchase off the main thread. The "processing" dialog
                        // shown just before is dismissed in onPostExecute.
                        buyTask.execute(new String[0]);
                    } else {
                        ToastUtil.show(EmojiPicDetailActivity.this.context.getResources().getString(R.string.check_connection));
                    }
                }
                return;
            }finally{
                ClickTracer.end();
            }
        }
    };

    /**
     * Closes the password dialog without buying.
     */
    public View.OnClickListener passwordCancelListener = new View.OnClickListener()
    {
        public void onClick(View v)
        {
            ClickTracer.begin(v);
            try
            {
                EmojiPicDetailActivity.this.progressDialog.dismiss();
            }finally{
                ClickTracer.end();
            }
        }
    };

    /**
     * Opens the product list with showType 1 when StringUtil reports the function enabled;
     * otherwise only a toast is shown.
     */
    public DialogInterface.OnClickListener openProductListListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which) {
            EmojiPicDetailActivity.this.progressDialog.dismiss();
            if (!StringUtil.isFunctionEnabled()) {
                ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.function_not_addin));
            } else {
                EmojiPicDetailActivity.this.progressDialog.dismiss();

                Intent intent = new Intent();
                intent.setClass(EmojiPicDetailActivity.this.context, ProductListActivity.class);
                intent.putExtra("showType", 1);
                EmojiPicDetailActivity.this.startActivity(intent);
            }
        }
    };

    /**
     * Closes the dialog and does nothing else.
     */
    public DialogInterface.OnClickListener cancelListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which) {
            EmojiPicDetailActivity.this.progressDialog.dismiss();
        }
    };

    /**
     * Closes the consumption prompt without buying.
     */
    public DialogInterface.OnClickListener closeListener = new DialogInterface.OnClickListener()
    {
        public void onClick(DialogInterface dialog, int which) {
            EmojiPicDetailActivity.this.progressDialog.dismiss();
        }
    };


    /**
     * Receives download progress as what 1 with the percentage in arg1 and the task key in
     * msg.obj. Messages are ignored unless snpm_state is 3, so a stopped task cannot move the bar.
     * At 100 the package is recorded, unpacked and checked.
     */
    public Handler requsethandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if ((EmojiPicDetailActivity.this.snpm_state == 1) || (EmojiPicDetailActivity.this.snpm_state == 0)) {
                return;
            }

            if (msg.what == 1) {
                // Only 0 to 100 is drawn on the button; the completion check below reads arg1
                // either way.
                if ((msg.arg1 >= 0) && (msg.arg1 <= 100)) {
                    EmojiPicDetailActivity.this.buyButton.setProgress(msg.arg1);
                }
                int num = msg.arg1;

                if (num == 100) {
                    // Marks the package record 0, then drops the finished task and its stored
                    // info, using msg.obj as the key string.
                    EmojiDao.getInstance(EmojiPicDetailActivity.this.context).updateEmojiPkgPoor(EmojiPicDetailActivity.this.product.getUuid(), 0);

                    TaskCache.removeTask((String) msg.obj);
                    DownloadInfoDao.getInstance(EmojiPicDetailActivity.this.context).deleteDownloadInfo((String) msg.obj);
                    String url = EmojiPicDetailActivity.this.productDetail.getFileUrl();
                    String uuid = EmojiPicDetailActivity.this.productDetail.getUuid();
                    int index = url.lastIndexOf("/");
                    // A file URL ending in "/" stops here. The task is already removed, but no
                    // package record is saved and nothing is unpacked.
                    if (index == url.length() - 1) {
                        return;
                    }
                    String pkgName = url.substring(index + 1, url.lastIndexOf("."));
                    String fileBasePath = url.substring(0, index);

                    // Records package name, base path and uuid. The ActivityHandler and buy
                    // listener checks read this record on later visits.
                    EmojiPkgBean emojiPkgBean = new EmojiPkgBean();
                    emojiPkgBean.setPkgName(pkgName);
                    emojiPkgBean.setBasePath(fileBasePath);
                    emojiPkgBean.setUuid(uuid);
                    EmojiDao.getInstance(EmojiPicDetailActivity.this.context).saveEmojiPkg(emojiPkgBean);
                    Logger.log(Log.DEBUG, "moss009900====0001===");
                    // An unzip failure shows an error and resets the button to the download text,
                    // so the next tap downloads again. The .xml check below is what decides
                    // success.
                    try {
                        FileUtil.unzipEmoji(EmojiPicDetailActivity.this.context, pkgName);
                    } catch (Exception e) {
                        e.printStackTrace();
                        EmojiPicDetailActivity.this.snpm_state = 1;
                        EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.down_load));
                        ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.io_exception));
                    }

                    String checkXmlPath = EmojiPicDetailActivity.this.context.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji" + File.separator + pkgName + ".xml";
                    // The marker exists only after a successful unpack. The button switches to the
                    // installed label and colour, the result is set, and the zip is deleted.
                    if (new File(checkXmlPath).exists()) {
                        Logger.log(Log.DEBUG, "moss009900====0004===");
                        EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.context.getResources().getString(R.string.has_used));
                        EmojiPicDetailActivity.this.buyButton.setmPaint(EmojiPicDetailActivity.this.getResources().getColor(R.color.main_color_one));

                        EmojiPicDetailActivity.this.priceText.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.already_download));
                        EmojiPicDetailActivity.this.priceText.setTextColor(EmojiPicDetailActivity.this.getResources().getColor(R.color.selrano_assisted_color_desc_text));
                        EmojiPicDetailActivity.this.setSuccessResult();

                        // Deletes the zip from the appFilesPath emoji folder after unpacking; the
                        // unpacked files are what the marker check looks for.
                        String filpath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + pkgName + ".zip";
                        File file = new File(filpath);
                        if (file.exists()) {
                            file.delete();
                        }
                        Intent intentstart = new Intent("action_emoji_download");
                        AppContext.getLocalBroadcastManager().sendBroadcast(intentstart);
                    }
                    Logger.log(Log.DEBUG, "moss009900====0005===");
                }
            }
        }
    };

    /**
     * Runs the purchase in a fixed order: read points, create an order, compare points with the
     * order price, then pay. Each failure returns a tag string that onPostExecute maps to a
     * message. The constructor ignores its argument, and the outer product is used throughout.
     */
    public class BuyEmojiTask
            extends AsyncTask<String, String, String>
    {
        /**
         * Set from the pay result only on success and read by onPostExecute.
         */
        public String zipUrl = null;

        public Order order = null;
        /**
         * Points read in doInBackground, shown in the shortfall prompt.
         */
        public int points = -1;
        public PayResult payResult = null;

        public BuyEmojiTask(Product product)
        {
        }

        public void onPreExecute()
        {
            super.onPreExecute();
        }

        /**
         * Stops before any network call if the task was already cancelled.
         */
        public String doInBackground(String... params)
        {
            if (isCancelled()) {
                return null;
            }
            int amountpoints = EmojiPicDetailActivity.this.loader.countMatches(new DefaultResultListener(), EmojiPicDetailActivity.this.getLoginConfig().getUserId(), 1, "2013-10-10 15:15:15 000");
            if (amountpoints == -1) {
                return "GET_POINTS_FAILED";
            }
            this.points = amountpoints;
            Order tempOrder = EmojiPicDetailActivity.this.loader.createOrder(
                    new DefaultResultListener(),
                    EmojiPicDetailActivity.this.getLoginConfig().getUserId(),
                    EmojiPicDetailActivity.this.product.getUuid(),
                    1,
                    null);
            if (tempOrder == null) {
                return "CREATE_ORDER_FAILED";
            }
            this.order = tempOrder;
            // The order price must be an integer string, since it is parsed with Integer.parseInt.
            // Example: 40 points against a price of "50" returns NOT_ENOUGH, and no payment is
            // attempted.
            int price = Integer.parseInt(tempOrder.getPrice());
            if (this.points < price) {
                return "NOT_ENOUGH";
            }
            String orderNo = tempOrder.getOrderNo();
            this.payResult = EmojiPicDetailActivity.this.loader.payOrder(
                    new DefaultResultListener(),
                    EmojiPicDetailActivity.this.getLoginConfig().getUserId(),
                    price,
                    orderNo);
            // A pay result code of 0 counts as failure and any other code as success.
            if (this.payResult.getCode() == 0) {
                return "PAY_ORDER_FAILED";
            }
            this.zipUrl = this.payResult.getZipUrl();

            return "success";
        }

        /**
         * Does nothing for a cancelled task; otherwise dismisses the processing dialog and reacts
         * to the tag from doInBackground.
         */
        public void onPostExecute(String result)
        {
            super.onPostExecute(result);
            if (isCancelled()) {
                return;
            }
            EmojiPicDetailActivity.this.dismissProgressDialog();
            // Offers the same top-up prompt as purchaseHandler, with the points read by this task.
            if ("NOT_ENOUGH".equals(result)) {
                String promptStr = String.format(EmojiPicDetailActivity.this.context.getResources().getString(R.string.surplus_point_prompt), new Object[]{Integer.valueOf(this.points)});
                if ((this.payResult != null) && (this.payResult.getCode() == 0) && (this.payResult.getMessage() != null) && (!this.payResult.getMessage().isEmpty())) {
                    promptStr = this.payResult.getMessage();
                }
                EmojiPicDetailActivity.this.progressDialog = null;
                EmojiPicDetailActivity.this.progressDialog = new DialogHelper(EmojiPicDetailActivity.this);
                EmojiPicDetailActivity.this.progressDialog.showConfirmDialog("", promptStr, EmojiPicDetailActivity.this.getResources().getString(R.string.cancel), EmojiPicDetailActivity.this.getResources().getString(R.string.confirm), EmojiPicDetailActivity.this.openProductListListener, EmojiPicDetailActivity.this.cancelListener);
            } else if ("GET_POINTS_FAILED".equals(result)) {
                ToastUtil.show(EmojiPicDetailActivity.this.context.getResources().getString(R.string.get_point_error));
            } else if ("CREATE_ORDER_FAILED".equals(result)) {
                ToastUtil.show(EmojiPicDetailActivity.this.context.getResources().getString(R.string.creating_order_failed));
            } else if ("PAY_ORDER_FAILED".equals(result)) {
                // Shows the server's pay message when present, otherwise the generic failure text.
                if ((this.payResult.getMessage() != null) && (!this.payResult.getMessage().isEmpty())) {
                    EmojiPicDetailActivity.this.progressDialog.showAlertDialog("", this.payResult.getMessage(), EmojiPicDetailActivity.this.context.getResources().getString(R.string.confirm), EmojiPicDetailActivity.this.cancelListener);
                } else {
                    EmojiPicDetailActivity.this.progressDialog.showAlertDialog("", EmojiPicDetailActivity.this.context.getResources().getString(R.string.pay_failed), EmojiPicDetailActivity.this.context.getResources().getString(R.string.confirm), EmojiPicDetailActivity.this.cancelListener);
                }
            } else if ("success".equals(result)) {
                // A null zip URL or the literal text "null" ends the success path with no message.
                // The package uuid comes from the first product of the created order.
                if ((this.zipUrl != null) && (!"null".equals(this.zipUrl))) {
                    String pkgUuid = this.order.getProducts().get(0).getUuid();
                    int index = this.zipUrl.lastIndexOf("/");
                    // A URL ending in "/" has no file name, so nothing more is done.
                    if (index == this.zipUrl.length() - 1) {
                        Logger.log(Log.DEBUG, "moss0000======no zipurl=====");
                        return;
                    }
                    String pkgName = this.zipUrl.substring(index + 1, this.zipUrl.lastIndexOf("."));
                    String fileBasePath = this.zipUrl.substring(0, index);

                    EmojiPkgBean emojiPkgBean = new EmojiPkgBean();
                    emojiPkgBean.setPkgName(pkgName);
                    Logger.log(Log.DEBUG, "moss0000======zip url===02==" + fileBasePath);
                    emojiPkgBean.setBasePath(fileBasePath);
                    emojiPkgBean.setUuid(pkgUuid);
                    // A base path equal to selranoBaseUrl + "Emoji" ends the path with no change
                    // to the page.
                    if ((pkgName != null) && (fileBasePath != null) && (!fileBasePath.equals(AppConstant.selranoBaseUrl + "Emoji"))) {
                        File zipDir = new File(AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + pkgName + ".zip");
                        String checkXmlPath = EmojiPicDetailActivity.this.context.getFilesDir().getAbsolutePath() + File.separator + ".SELRANO" + File.separator + "emoji" + File.separator + emojiPkgBean.getPkgName() + ".xml";
                        // Already unpacked shows the installed state. Otherwise the success
                        // message (from the server when given) is shown, and the label becomes the
                        // download text so the next tap starts the download branch.
                        if (new File(checkXmlPath).exists()) {
                            EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.has_used));
                            EmojiPicDetailActivity.this.priceText.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.already_download));
                            EmojiPicDetailActivity.this.priceText.setTextColor(Color.GRAY);
                            EmojiPicDetailActivity.this.setSuccessResult();
                        } else {
                            if ((this.payResult.getSuccessMessage() != null) && (!this.payResult.getSuccessMessage().isEmpty()))
                                ToastUtil.show(this.payResult.getSuccessMessage());
                            else {
                                ToastUtil.show(EmojiPicDetailActivity.this.getResources().getString(R.string.buy_seccess));
                            }
                            EmojiPicDetailActivity.this.buyButton.setText(EmojiPicDetailActivity.this.getResources().getString(R.string.down_load));
                        }
                    }
                }
            } else {
                // Reached by any tag other than the five handled above.
                ToastUtil.show(EmojiPicDetailActivity.this.context.getResources().getString(R.string.io_exception));
            }
        }
    }
}
