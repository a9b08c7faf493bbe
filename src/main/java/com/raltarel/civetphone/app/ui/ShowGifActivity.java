/*
 * Shows an animated emoji image, choosing its source from the intent extras that init reads. With
 * the default "web" source, or a "chat" source with res 1, a background thread downloads the file
 * into a favorite folder under the emoji directory unless it is already there. The WeakHandler
 * made in onCreate then loads that local file into gifImage on message 1. A chat source with res 2
 * instead fetches product details for a package not stored locally and posts to the handler field,
 * which fills the emoji purchase panel. onResume may run a countdown that closes the screen, and
 * leaving a web-sourced screen deletes its downloaded files unless they already existed.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import api.bridge.DataGateway;

import app.api.DefaultResultListener;
import app.contact.ImageCache;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.file.FileUtil;
import logging.Logger;
import model.Product;
import app.store.EmojiDao;
import trace.ClickTracer;
import app.util.ActivityHelper;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;

import selrano.config.AppConstant;

import com.raltarel.civetphone.R;

import java.io.File;
import java.lang.ref.WeakReference;

public class ShowGifActivity extends BaseActivity {
    
    /**
     * Holds the activity only through a weak reference, so messages still queued from download
     * threads do not keep a finished activity reachable.
     */
    public static class WeakHandler extends Handler { 
        public WeakReference<ShowGifActivity> activityRef;
        
        public WeakHandler(ShowGifActivity activity) {
            activityRef = new WeakReference<ShowGifActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the activity has been collected, the message is dropped.
            if(null == activityRef.get())
                return;
            ShowGifActivity activity = activityRef.get();
            switch (msg.what) {
            // Message 1 means the file at localPath is ready: hide the dialog, show the file and
            // only then enable double-tap resizing.
            case 1:
                dismissProgress(activity);
                ImageLoader.loadImage(activity,  getLocalPath(activity),
                        getGifImage(activity));
                getGifImage(activity).setOnClickListener(activity.imageClickListener);
                break;
            // Message -2 only hides the progress dialog and leaves the image view as it was.
            case -2:
                dismissProgress(activity);
                break;
            }
        }
    }

    public DataGateway productLoader;
    public String filePath;
    public String netPath;
    public String msgKey;
    public String localPath;
    public String pngPath;
    public ImageView gifImage;
    public TextView countdownView;
    /**
     * Defaults to "web", so an intent without a "from" extra takes the download path and deletes
     * its files on exit.
     */
    public String fromSource = "web";
    /**
     * A value of 0 means no first tap is waiting for a second one.
     */
    public long lastClickTime = 0;
    public DialogHelper progressDialog;
    public String packageName=null;
    public Product product;
    public RelativeLayout emojiLayout;
    public ImageView emojiImage;
    public Button emojiButton;
    public TextView emojiName;
    /**
     * Only the value 1 turns on the countdown in onResume.
     */
    public int inOrOut = 0;
    /**
     * Chooses the chat branch in onCreate: 1 downloads from netPath and 2 loads product details;
     * any other value only shows filePath.
     */
    public int res = 0;
    
    public String lastName = null;
    
    /**
     * Volatile because the download thread sets it and the main thread reads it in
     * deleteTempFiles.
     */
    public volatile boolean keepLocalFiles = false;
    
    public CountDownTimer countdownTimer;
    
    /**
     * String extras replace the defaults only when present, and the int extras fall back to 0, so
     * fromSource stays "web" when "from" is absent.
     */
    public final void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.getString("from") != null) {
            fromSource = bundle.getString("from");
        }
        if (bundle != null && bundle.getString("path") != null) {
            filePath = bundle.getString("path");
        }
        if (bundle != null && bundle.getString("netPath") != null) {
            netPath = bundle.getString("netPath");
        }
        if (bundle != null && bundle.getString("msgKey") != null) {
            msgKey = bundle.getString("msgKey");
        }
        if (bundle != null) {
           inOrOut = bundle.getInt("inorout", 0);
        }
        if (bundle != null) {
            res = bundle.getInt("res", 0);
         }
        // Unlike the fields above, packageName is assigned even when "pakName" is absent, so it
        // can be null.
        if (bundle != null) {
            packageName = bundle.getString("pakName");
         }
        Logger.log(Log.DEBUG, "lij============================inorout="+inOrOut);
        Logger.log(Log.DEBUG, "lij============================path="+filePath);
    }
    
    public final void dismissProgressDialog() {
    	progressDialog.dismiss();
    }
    
    /**
     * While the dialog is up, the back key only closes the dialog and is consumed, so it does not
     * reach onKeyDown or finish the activity.
     */
    public final void showProgressDialog(String strTips) {
        progressDialog.showProgressDialogWithKey("", strTips, new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissProgress(ShowGifActivity.this);
                    return true;
                }
                return false;
            }
        }, true);
    }
    
    /**
     * Built with the no-argument constructor, so it handles messages on the looper of the thread
     * that creates the activity; the res 2 thread posts here to update views.
     */
    public Handler handler = new Handler() {
     
            @Override
            public void handleMessage(Message message) {
                switch (message.what) {
               
                case 1:
                    // A product visibility of "false" hides the whole purchase panel, and nothing
                    // else in it is filled.
                    if(getProduct(ShowGifActivity.this).getVisible().equals("false")){
                        getEmojiLayout(ShowGifActivity.this).setVisibility(View.GONE);
                    }else{
                    getEmojiLayout(ShowGifActivity.this).setVisibility(View.VISIBLE);

                    Logger.log(Log.DEBUG, "lij==============111=="+getProduct(ShowGifActivity.this).getImagePath());
                    // For an image path such as "emo/pack/icon.png", fileName becomes "icon.png"
                    // and dirName "emo/pack/", and the cache is checked at the same file name
                    // inside the local emoji directory.
                    int index = getProduct(ShowGifActivity.this).getImagePath().lastIndexOf("/");
                    String lastBitmapName=getProduct(ShowGifActivity.this).getImagePath().substring(index+1);
                    String fileName=lastBitmapName;
                    String lastBitmap=AppConstant.appFilesPath + File.separator
                            + ImageUtils.emojiDir + File.separator +lastBitmapName;

                    String dirName=getProduct(ShowGifActivity.this).getImagePath().substring(0,index+1);
                    ImageCache.loadSmallSquareDrawable(lastBitmap, getEmojiImage(ShowGifActivity.this),  200, new ImageCache.ImageCallback() {
                        
                        @Override
                        public void onDrawableLoaded(Drawable d, ImageView imageView, String url) {
                            if (d != null) {
                                imageView.setImageDrawable(d);
                            } else {
                                // On a cache miss the image is fetched by directory and file name
                                // and stored in the emoji directory.
                                ImageDownloader.getInstance().showImageInDir(imageView, dirName,  fileName, ImageUtils.emojiDir, 0 ,0);
                            }
                        }
                        
                        @Override
                        public void onBitmapLoaded(Bitmap bmp, ImageView image) {
                        }
                    });
                    getEmojiName(ShowGifActivity.this).setText(getProduct(ShowGifActivity.this).getName());
                    // A price of exactly "0" shows the free label; any other price string is shown
                    // as is.
                    if(getProduct(ShowGifActivity.this).getPrice().equals("0")){
                        getEmojiButton(ShowGifActivity.this).setText(getResources().getString(R.string.price_free));
                    }else{
                        getEmojiButton(ShowGifActivity.this).setText(getProduct(ShowGifActivity.this).getPrice());
                    }
                    getEmojiButton(ShowGifActivity.this).setOnClickListener(new OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                            ClickTracer.begin(v);
                            try {
                                // The mall screen gets a new Product that carries only the id, not
                                // the loaded details.
                                Product product = new Product();
                                product.setId(getProduct(ShowGifActivity.this).getId());
                                Intent mailIntent = new Intent();
                                mailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                mailIntent.setClass(context, ExpressionPicMallActivity.class);
                                mailIntent.putExtra("Product", product);
                                context.startActivity(mailIntent);
                            } finally {
                                ClickTracer.end();
                            }
                        }
                    });
                    }
                    break;
                default:
                    break;
                }
            }
     
        };
    
    /**
     * Static bridge so the WeakHandler and the dialog key listener can close the dialog through an
     * activity reference.
     */
    public static void dismissProgress(ShowGifActivity activity) {
      		activity.dismissProgressDialog();
  	} 
    
    
    /**
     * Removes the downloaded image and its png companion; it does nothing when keepLocalFiles is
     * set, that is, when the file was found already on disk.
     */
    public final void deleteTempFiles() {
        if (keepLocalFiles) {
            return;
        }
        if (localPath != null) {
            File file = new File(localPath);
            if (file.exists()) {
                file.delete();
            }
        }
        
        if (pngPath != null) {
            File pngFile = new File(pngPath);
            if (pngFile.exists()) {
                pngFile.delete();
            }
        }
    }
    
    public boolean isImageShrunk = false;
    
    // A second tap within one second toggles the image between wrap and full size
    public View.OnClickListener imageClickListener = new View.OnClickListener() {
    
        @Override
        public void onClick(View v) {
            ClickTracer.begin(v);
            try {
                long currentTime = System.currentTimeMillis();
                // A first tap only records its time; for example a tap at 5000 ms followed by one
                // at 5600 ms (600 ms apart) reaches the toggle, and the reset to 0 means a third
                // tap starts a new pair.
                if (currentTime - lastClickTime > 1000) {
                    lastClickTime = currentTime;
                    return;
                } else {
                    lastClickTime = 0;
                }
                RelativeLayout.LayoutParams params;
                // When the flag is false the view is stretched to match its parent and the flag
                // flips to true, and the next double tap returns it to wrap content.
                if (isImageShrunk) {
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.WRAP_CONTENT,
                            RelativeLayout.LayoutParams.WRAP_CONTENT);
                } else {
                    params = new RelativeLayout.LayoutParams(
                            RelativeLayout.LayoutParams.MATCH_PARENT,
                            RelativeLayout.LayoutParams.MATCH_PARENT);
                }
                gifImage.setLayoutParams(params);
                isImageShrunk = !isImageShrunk;
            } finally {
                ClickTracer.end();
            }
        }
    };
    
    public OnClickListener backClickListener = new OnClickListener() {
        
        @Override
        public void onClick(View arg0) {
            ClickTracer.begin(arg0);
            try {
                // Only web-sourced files are deleted; chat-sourced files remain on disk.
                if ("web".equals(fromSource)) {
                    deleteTempFiles();
                }
                finish();
            } finally {
                ClickTracer.end();
            } 
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_gif);
        // This local WeakHandler shadows the handler field, so the download threads below post to
        // it and not to the product handler.
        WeakHandler handler = new WeakHandler(this);
        initTopBar(context.getResources().getString(R.string.dynamic_image));
        progressDialog = new DialogHelper(ShowGifActivity.this);
        countdownView = (TextView) findViewById(R.id.gif_time);
        gifImage = (ImageView) findViewById(R.id.show_gif);
        emojiLayout = (RelativeLayout) findViewById(R.id.emoji_lay);
        productLoader=new DataGateway(context);
        emojiImage = (ImageView) findViewById(R.id.emoji_image);
        emojiButton =(Button) findViewById(R.id.emoji_bt);
        emojiName=(TextView) findViewById(R.id.emoji_name);

        init();
        // The web path derives the local file from filePath and downloads from filePath itself.
        if ("web".equals(fromSource)) {
            showProgressDialog(getResources().getString(R.string.loading_data_prompt));
            new Thread() {
                @Override
                public void run() {
                    super.run();
                    String filesPath =AppConstant.appFilesPath +File.separator+ImageUtils.emojiDir;
                    // getPackageName here is the static overload that returns filePath, so a
                    // filePath of "a/b/smile.gif" gives lastName "smile.gif", a localPath ending
                    // in "favorite/smile.gif" and a pngPath ending in "favorite/smile.png".
                    lastName =getPackageName(ShowGifActivity.this).substring(getPackageName(ShowGifActivity.this).lastIndexOf("/")+1,getPackageName(ShowGifActivity.this).length());
                    localPath = filesPath +File.separator+"favorite"+File.separator+lastName;
                    pngPath = localPath.substring(0, localPath.lastIndexOf(".")) + ".png";
                    Logger.log(Log.DEBUG, "lij=================   lastName     "+lastName);
                    File file=new File(localPath);
 
                        if(!file.exists()){
                            FileUtil.downloadFile(getPackageName(ShowGifActivity.this), localPath, handler);
                        }else{
                            // An existing file is kept on exit, because deleteTempFiles returns
                            // early once this flag is set.
                            keepLocalFiles = true;
                            handler.sendEmptyMessage(1);
                        }
                    }
            }.start();
        } else if ("chat".equals(fromSource)) {
            
            if(res == 2){
            	Logger.log(Log.DEBUG, "zeng323=============="+"res=="+res);
                // Product details are fetched only when the package is not stored locally and the
                // device has a network connection; otherwise nothing more happens in this branch.
                boolean hasPkg=EmojiDao.getInstance(context).hasEmojiPkg(packageName);
                if(!hasPkg){
                	Logger.log(Log.DEBUG, "zeng323=============="+"pkgName=="+packageName);
	                boolean netstate = SystemUtil.isNetworkConnected(context);
	            	if (netstate) {
	                    new Thread() {
	                        @Override
	                        public void run() {
	                        	Logger.log(Log.DEBUG, "zeng323=============="+"getGoodsDetailByPkgName"+"=="+"run"+"=====");
	                            product = productLoader.loadProductDetail(new DefaultResultListener(),getPackageNameOf(ShowGifActivity.this));
	                            if(product != null){
	                                // getHandler returns the handler field, so message 1 here
	                                // fills the purchase panel rather than loading an image.
	                                getHandler(ShowGifActivity.this).sendEmptyMessage(1);
	                            }
	                          
	                        }
	                    }.start();
	                } 
                }
            }else if(res == 1){
            	// Nothing is downloaded when netPath is blank, and only filePath is shown.
            	if(!StringUtil.isBlank(netPath)){
            		showProgressDialog(getResources().getString(R.string.loading_data_prompt));
	            	new Thread() {
	                    @Override
	                    public void run() {
	                        super.run();
	        
	                        String[] str = netPath.split("/");
	                        // This local lastName shadows the field, so the field keeps its
	                        // earlier value on this path.
	                        String lastName = str[str.length-1];
	                        
	                        localPath = AppConstant.appFilesPath + File.separator
	                                + ImageUtils.emojiDir + File.separator + "favorite" + File.separator + lastName;
	                        pngPath = localPath.substring(0, localPath.lastIndexOf(".")) + ".png";
	        
	                        File file=new File(localPath);
	                        if(!file.exists()){
	    	                	// The gif and the png are both fetched from the same netPath into
	    	                	// two local files, and each step can post message 1, so the image
	    	                	// may be loaded twice.
	    	                	FileUtil.downloadFile(netPath, localPath,handler);
	    	                }else{
	    	                	handler.sendEmptyMessage(1);
	    	                }
	                        
	                        File pngFile = new File(pngPath);
	                        if(!pngFile.exists()){
	                            FileUtil.downloadFile(netPath, pngPath,handler);
	                        }else{
	                            
	                            handler.sendEmptyMessage(1);
	                        }
	  
	                    }
	                }.start();
	            }
            }
            
            // Runs at once for every chat source, so filePath shows first and a later message 1
            // replaces it with the file at localPath.
            ImageLoader.loadImage(ShowGifActivity.this, filePath, gifImage);
            gifImage.setOnClickListener(imageClickListener);
        }
        new ActivityHelper(this);
    }
    
    @Override
    public void initTopBar(String content) {
        this.backButton = (ImageButton) findViewById(R.id.title_back);
        this.titleView = (TextView) findViewById(R.id.ivTitleName);
        // The null checks let this work with layouts that lack the title bar views.
        if (this.backButton != null) {
            this.backButton.setOnClickListener(this.backClickListener);
        }
        if (this.titleView != null && content != null) {
            this.titleView.setText(content);
        }
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Logger.log(Log.DEBUG, "lij============keyCode=="+keyCode);
       
        Logger.log(Log.DEBUG, "lij============event.getRepeatCount()=="+event.getRepeatCount());
        // Acts only on the first back event, not on auto-repeats, and mirrors the back button by
        // deleting web files before finishing.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
            if ("web".equals(fromSource)) {
                deleteTempFiles();
            }
            this.finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    
    @Override
    public void onResume() {
    
        super.onResume();
        // The countdown applies only to inOrOut 1 and only while a ChatActivity instance exists to
        // report the remaining count for msgKey.
        if (ChatActivity.getInstance() != null && inOrOut == 1) {
            final String downCount = ChatActivity.getInstance().getDownCount(msgKey);
            // A null or "0" count leaves the view's visibility as it was.
            if (downCount != null && !downCount.equals("0")) {
                countdownView.setText(downCount);
                countdownView.setVisibility(View.VISIBLE);
                // Cancelling the old timer keeps a single countdown running when the screen
                // resumes again.
                if (countdownTimer != null) {
                    countdownTimer.cancel();
                }
                // The timer restarts from the count reported on each resume; for example "10"
                // gives 10000 ms with one tick per second, and the text turns red once the counter
                // drops below 6.
                CountDownTimer timer = new CountDownTimer(Integer.valueOf(downCount) * 1000, 1000) {
                    private int countDown = Integer.valueOf(downCount);
    
                    @Override
                    public void onTick(long arg0) {
                        // The shown number comes from this private counter, not from the
                        // milliseconds passed to onTick.
                        countDown--;
                        if (countDown < 6) {
                            getCountdownView(ShowGifActivity.this).setBackgroundResource(R.drawable.count_red);
                        }
                        getCountdownView(ShowGifActivity.this).setText(countDown + "");
                    }
    
                    @Override
                    public void onFinish() {
					
                    	getCountdownView(ShowGifActivity.this).setText("0");
                        // When the count runs out the screen closes without deleting any files.
                        finish();
                    }
                };
                timer.start();
                countdownTimer = timer;
            }
        } else {
            countdownView.setVisibility(View.GONE);
        }
    
    }
    /**
     * Static accessors like this let the nested handler classes reach activity state through the
     * activity reference they hold.
     */
    public static TextView getCountdownView(ShowGifActivity activity) {
        return activity.countdownView;
    }
    public static ImageView getGifImage(ShowGifActivity activity) {
        return activity.gifImage;
    }
  	
  	public static long getLastClickTime(ShowGifActivity activity) {
        return activity.lastClickTime;
       
    }
    /**
     * Each setter returns the value it stored.
     */
    public static long setLastClickTime(ShowGifActivity activity,long time) {
        activity.lastClickTime = time;
        return time;
    }
  	
  	public static String getLocalPath(ShowGifActivity activity) {
        return activity.localPath;
       
    }
    public static String setLocalPath(ShowGifActivity activity,String path) {
        activity.localPath = path;
        return path;
    }
    
    public static String getPngPath(ShowGifActivity activity) {
        return activity.pngPath;
    }
    public static String setPngPath(ShowGifActivity activity,String time) {
        activity.pngPath = time;
        return time;
    }
    public static String getLastName(ShowGifActivity activity) {
        return activity.lastName;
    }
    public static String setLastName(ShowGifActivity activity,String lastName) {
        activity.lastName = lastName;
        return lastName;
    }
    public static Product setProduct(ShowGifActivity activity,Product product) {
        activity.product = product;
        return product;
    }
    public static Product getProduct(ShowGifActivity activity) {
        return activity.product;
    }
    public static Handler getHandler(ShowGifActivity activity){
        
        return activity.handler;
    }
    public static ImageView getEmojiImage(ShowGifActivity activity){
        
        return activity.emojiImage;
    }
    
    public static TextView getEmojiName(ShowGifActivity activity){
        
        return activity.emojiName;
    }
    public static Button getEmojiButton(ShowGifActivity activity){
        
        return activity.emojiButton;
    }
    /**
     * Returns filePath, the "path" extra, despite the name; the web branch downloads from it and
     * takes the file name from it.
     */
    public static String getPackageName(ShowGifActivity activity){
        
        return activity.filePath;
    }
    public static RelativeLayout getEmojiLayout(ShowGifActivity activity){
        
        return activity.emojiLayout;
    }
    public static String getNetPath(ShowGifActivity activity){
        
        return activity.netPath;
    }

    public static DataGateway getProductLoader(ShowGifActivity activity){
        return activity.productLoader;
    }
    /**
     * Returns packageName, the "pakName" extra, which the res 2 branch uses to look up product
     * details.
     */
    public static String getPackageNameOf(ShowGifActivity activity){
        return activity.packageName;
    }
    public static String getFromSource(ShowGifActivity activity){
        
        return activity.fromSource;
    }
    /**
     * Still does nothing when keepLocalFiles is set, as it delegates to deleteTempFiles.
     */
    public static void deleteTempFilesOf(ShowGifActivity activity){
        activity.deleteTempFiles();
    }
}
