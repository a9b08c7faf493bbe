/*
 * Shows one emoji image picked from a chat and, when that emoji's package is not stored locally, a
 * bottom bar that offers it for purchase. onCreate reads the intent extras through init, loads the
 * image from the given path and, if the device is online, fetches the product on a background
 * thread. The result is handed to the handler with LOAD_FINISH, and the handler fills the bar on
 * the UI thread. Two taps within a second toggle the image between its natural and full size.
 * While resumed with inOrOut equal to 1, a countdown taken from ChatActivity closes the screen
 * when it reaches zero.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.api.DefaultResultListener;
import app.contact.ImageCache;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.store.EmojiDao;
import app.util.ImageUtils;
import app.util.SystemUtil;
import api.bridge.DataGateway;
import selrano.config.AppConstant;

import com.raltarel.civetphone.R;

import model.Product;

import java.io.File;

import logging.Logger;

import trace.ClickTracer;

/**
 * 显示表情
 */
public class ShowEmojiActivity extends BaseActivity{
    /** 显示表情 */
    public ImageView showEmojiView;

    /**
     * Bottom bar with the thumbnail, name and price, hidden when the product's show flag is
     * exactly "false".
     */
    public RelativeLayout emojiLayout;

    /**
     * Written by the background thread in onCreate and read only after LOAD_FINISH arrives, so the
     * handler never sees it unset.
     */
    public Product emojiInfo;

    public DataGateway emojiManager;

    public ImageView emojiImage;

    public TextView nameView;

    public Button buyButton;

    public TextView timeView;

    /**
     * Time of the first tap in a possible double tap, or 0 once a double tap has been handled.
     */
    public long lastClickTime = 0;

    public String emojiPath;

    /**
     * Only the value "chat" makes onCreate load anything, so the default "web" shows an empty
     * screen.
     */
    public String from="web";

    public String msgKey;

    private static final int LOAD_FINISH = 1;

    /**
     * Taken from the "inorout" extra, and only the value 1 lets onResume start a countdown.
     */
    public int inOrOut = 0;

    public String pakName = null;

    /**
     * Created in onResume and cancelled and cleared in onPause, so at most one timer runs while
     * the screen is visible.
     */
    private CountDownTimer countDownTimer;

    /**
     * Built with no Looper argument, so it belongs to the thread that creates the activity, and
     * its view updates run there rather than on the fetch thread.
     */
    public Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case LOAD_FINISH:
                    // Any value other than "false" shows the bar.
                    if (emojiInfo.getShowFlag().equals("false")){
                        emojiLayout.setVisibility(View.GONE);
                    }else {
                        //显示表情底部
                        emojiLayout.setVisibility(View.VISIBLE);
                        Logger.log(Log.DEBUG,"lij==============111=="+emojiInfo.getImageUrl());
                        String path = emojiInfo.getImageUrl();
                        // Example: for an image URL ending in "/x/y/smile.gif", fileName is
                        // "smile.gif", dirPath is the URL up to "/x/y/", and smallPicPath is
                        // appFilesPath/emojiDir/smile.png.
                        int end = path.lastIndexOf("/");
                        final String fileName = path.substring(end+1);
                        final String dirPath = emojiInfo.getImageUrl().substring(0,end+1);
                        // The name is cut at its first dot, so "smile.v2.gif" also maps to
                        // "smile.png".
                        final String smallPicPath = AppConstant.appFilesPath
                                + File.separator + ImageUtils.emojiDir + File.separator + fileName.substring(0, fileName.indexOf(".")) + ".png";
                        // Tries the local PNG thumbnail first. When the callback gets no drawable,
                        // the image is fetched from dirPath and fileName into the emoji directory
                        // instead.
                        ImageCache.loadSmallSquareDrawable(smallPicPath, emojiImage, 200, new ImageCache.ImageCallback() {
                            @Override
                            public void onBitmapLoaded(Bitmap bitmap, ImageView view) {

                            }

                            @Override
                            public void onDrawableLoaded(Drawable drawable, ImageView view, String loadUrl) {
                                if (drawable != null) {
                                    // 至少在内存中，可以直接显示到界面
                                    view.setImageDrawable(drawable);
                                } else {
                                    ImageDownloader.getInstance().showImageInDir(view, dirPath, fileName, ImageUtils.emojiDir, 0, 0);
                                }
                            }

                        });
                        nameView.setText(emojiInfo.getName());
                        // The string "0" shows the localized free label, and any other price is
                        // shown as given.
                        if (emojiInfo.getPrice().equals("0")) {
                            buyButton.setText(getResources().getString(R.string.price_free));
                        } else {
                            buyButton.setText(emojiInfo.getPrice());
                        }
                        buyButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClickTracer.onClickEnter(view);
                                try {
                                    //跳转到详情
                                    Product product = new Product();
                                    product.setProductId(emojiInfo.getProductId());
                                    Intent intentChoose = new Intent();
                                    intentChoose.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                    intentChoose.setClass(context, EmojiPicDetailActivity.class);
                                    intentChoose.putExtra("Product", product);
                                    context.startActivity(intentChoose);
                                } finally {
                                    ClickTracer.onClickExit();
                                }
                            }
                        });

                    }
                    break;
            }
        }
    };

    /**
     * Each extra overrides its default only when present. A missing "pakName" leaves pakName null,
     * and a missing "inorout" gives 0.
     */
    public final void init() {
        Bundle data = getIntent().getExtras();
        if (data != null && data.getString("from") != null) {
            from = data.getString("from");
        }
        if (data != null && data.getString("path") != null) {
            emojiPath = data.getString("path");
        }
        if (data != null && data.getString("msgKey") != null) {
            msgKey = data.getString("msgKey");
        }
        if (data != null) {
            inOrOut = data.getInt("inorout",0);
        }
        if (data != null) {
            pakName = data.getString("pakName");
        }
        Logger.log(Log.DEBUG,"lij============================inorout="+inOrOut);
        Logger.log(Log.DEBUG,"lij============================path="+emojiPath);
    }

    /**
     * 初始化标题
     * 
     * @param title
     */
    @Override
    public void initTopBar(String title) {
        // Both views are null-checked so that a layout without a title bar does not crash.
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if (backButton != null) {
            backButton.setOnClickListener(backClickListener);
        }
        if (titleView != null && title != null) {
            titleView.setText(title);
        }
    }

	/** 返回事件监听 */
	public View.OnClickListener backClickListener = new View.OnClickListener() {
		public void onClick(View v) {
			ClickTracer.onClickEnter(v);
			try {
				finish();
			} finally {
				ClickTracer.onClickExit();
			}
		}
	};
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // The views must be looked up before init and the image load below, and init must run
        // before "from" is tested.
        setContentView(R.layout.show_emoji);
        initTopBar(context.getResources().getString(R.string.expression_mall));
        newAlertDialogUtil = new DialogHelper(this);
        timeView = (TextView)findViewById(R.id.emoji_time);
		showEmojiView = (ImageView) findViewById(R.id.show_emoji);
		emojiLayout = (RelativeLayout)findViewById(R.id.emoji_lay);
        emojiManager = new DataGateway(context);
        emojiImage = (ImageView) findViewById(R.id.emoji_image);
        buyButton = (Button) findViewById(R.id.emoji_bt);
        nameView = (TextView) findViewById(R.id.emoji_name);
        init();
        if ("chat".equals(from)){
            // An empty or missing path skips both the image load and the product fetch, but the
            // double-tap listener is still attached.
            if (emojiPath != null && !emojiPath.isEmpty()) {
                ImageCache.loadMiddleSquareDrawable(emojiPath, showEmojiView, 500, new ImageCache.ImageCallback() {
                    @Override
                    public void onBitmapLoaded(Bitmap bitmap, ImageView view) {

                    }

                    @Override
                    public void onDrawableLoaded(Drawable drawable, ImageView view, String loadUrl) {
                        if (drawable != null) {
                            // 至少在内存中，可以直接显示到界面
                            view.setImageDrawable(drawable);
                        }
                    }

                });
                // The fetch runs only when the package is not stored and the network is connected.
                // A null result sends no message, so the bottom bar keeps its layout default.
                if (!EmojiDao.getInstance(context).hasEmojiPkg(pakName) && SystemUtil.isNetworkConnected(context)) {
                    new Thread() {
                        @Override
                        public void run() {
                            emojiInfo = emojiManager.loadItemByKey(new DefaultResultListener(), pakName);
                            if (emojiInfo != null)
                                handler.sendEmptyMessage(LOAD_FINISH);
                        }
                    }.start();
                }
            }
            showEmojiView.setOnClickListener(imageClickListener);
        }

	}

    /**
     * True while the image uses MATCH_PARENT, so the next double tap switches it back to
     * WRAP_CONTENT.
     */
    public boolean fullScreen = false;
    /**图片点击监听*/
    public View.OnClickListener imageClickListener = new View.OnClickListener(){
        @SuppressWarnings("deprecation")
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                long nowTime = System.currentTimeMillis();
                // Example: a tap at 10000 ms is stored as the first tap. A second tap at 10600 ms
                // is 600 ms later, which is within the second, so it toggles the size and resets
                // to 0. The next tap then counts as a new first tap.
                if ((nowTime - lastClickTime) > 1 * 1000){
                    lastClickTime = nowTime;
                }else {
                    lastClickTime = 0;
                    // The new LayoutParams carry no RelativeLayout rules or margins, so any
                    // positioning from the XML layout is dropped once the size is toggled.
                    RelativeLayout.LayoutParams fl;
                    if (fullScreen){
                        fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    }else {
                        fl = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
                    }
                    showEmojiView.setLayoutParams(fl);
                    fullScreen = !fullScreen;
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    @Override
    public void onResume() {
        super.onResume();
        Logger.log(Log.DEBUG,"lij============================onResume=");
        Logger.log(Log.DEBUG,"lij============================msgKey2="+msgKey);
        // This runs on every resume, so each return starts a new timer from the count
        // ChatActivity reports; onPause cancels the previous one. A null or "0" count leaves
        // timeView as it was; it is hidden only when there is no ChatActivity or inOrOut is not 1.
        if (ChatActivity.getInstance() != null && inOrOut == 1) {
            final String time = ChatActivity.getInstance().getDownCount(msgKey);
            Logger.log(Log.DEBUG,"lij============================time="+time);
            if (time != null && !time.equals("0")) {
                timeView.setText(time);
                timeView.setVisibility(View.VISIBLE);
                // Runs for time seconds with one tick per second. The displayed count is
                // decremented per tick instead of being derived from millisUntilFinished.
                countDownTimer = new CountDownTimer(Integer.valueOf(time) * 1000, 1000) {

                    public int count = Integer.valueOf(time);

                    @Override
                    public void onTick(long millisUntilFinished) {
                        count--;
                        // The background turns red once the count is 5 or lower, and no code path
                        // sets it back for a later timer.
                        if (count < 6) {
                            timeView.setBackgroundResource(R.drawable.count_red);
                        }
                        timeView.setText(count + "");
                    }

                    @Override
                    public void onFinish() {
                        // When the time runs out, the screen shows 0 and then closes itself.
                        timeView.setText("0");
                        finish();
                    }
                }.start();
            }
        }else {
            timeView.setVisibility(View.GONE);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling stops a paused screen from ticking or finishing on its own. Clearing the
        // field lets the next onResume start from the count ChatActivity reports at that moment.
        if (countDownTimer != null) {
            countDownTimer.cancel();
            countDownTimer = null;
        }
    }
}
