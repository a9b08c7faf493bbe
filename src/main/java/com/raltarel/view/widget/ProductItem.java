/*
 * A list row that shows one Product: inflateViews inflates the product_item layout into this view
 * and caches its children in a ViewHolder2, and bindProduct then fills those children from a
 * Product. bindProduct works out the price text and colour, whether the "new" badge shows, and
 * loads the thumbnail from the local emoji directory, downloading it when no cached copy is found.
 * A local EmojiDao record plus an xml file on disk mark a package as already downloaded, and that
 * overrides the price label and colour. inflateViews must run before bindProduct, because views is
 * assigned only there.
 */
package com.raltarel.view.widget;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import selrano.emoji.EmojiPkgBean;
import app.contact.ImageCache;
import selrano.config.AppConstant;
import app.store.EmojiDao;
import app.download.ImageDownloader;
import app.util.ImageUtils;
import logging.Logger;
import model.Product;
import app.file.FileUtil;

@SuppressLint("NewApi")
public class ProductItem extends LinearLayout{
    public Context context;
    public ViewHolder2 views;
    public String pkgName=null;
    
    /**
     * Stores only the context; views stays null until inflateViews is called.
     */
    public ProductItem(Context context, Product info) {
        super(context);
        
        this.context = context;
        
    }

    @SuppressLint("ResourceAsColor")
    public void bindProduct(final Product info, final int position) {
        views.picView.setTag(R.id.info, info);
        views.titleView.setTag(info);
        views.sourceView.setTag(info);
        views.priceView.setTag(info);
        views.introView.setTag(info);
        views.progressBar.setTag(info);
        views.titleView.setText(info.getProductName());
        boolean isNew = false;
        views.introView.setVisibility(View.GONE);
        // The "new" flag is only computed for type 0 products in category "38". If getNewestDate
        // does not match the pattern, the parse fails, date stays null and isNew stays false. For
        // example, a newest date 10 days before now gives day 10, which is under 30, so the item
        // is new.
        if(info.getType()==0&&info.getCategoryId().equals("38")){
            views.introView.setVisibility(View.VISIBLE);
            long updateTime = System.currentTimeMillis();
            String createDate = info.getNewestDate();
            Logger.log(Log.DEBUG, "jdoe1110====getNewestDate==="+info.getNewestDate() + "=====getProductName===="+info.getProductName());
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            Date date=null;
            try {
                date = sdf.parse(createDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                long day = FileUtil.timeDiff(updateTime, date.getTime(), TimeUnit.DAYS);
                Logger.log(Log.DEBUG, "jdoe1110====day==="+day);
                if(day < 30){ 
                    isNew = true;
                }
            }
        }
        // The source label is shown only for non-zero types.
        if(info.getType()==0){
            views.sourceView.setVisibility(View.GONE);
        }else{
            views.sourceView.setVisibility(View.VISIBLE);
        }
        Logger.log(Log.DEBUG, "jdoe3210====info.getSource()==="+info.getSource());
        views.sourceView.setText(info.getSource());
        views.priceView.setVisibility(View.VISIBLE);
        // Price text starts as price plus currency, for example "3" plus the currency. It becomes
        // no_fee when the price truncated to an int is at most 0, so "0.99" casts to 0 and counts
        // as free. Purchased then overrides both.
        views.priceView.setText(info.getPrice()+info.getCurrency());
        if ((int)Double.parseDouble(info.getPrice()) <= 0){
            views.priceView.setText(getResources().getString(com.raltarel.civetphone.R.string.no_fee));
        }
        if (info.getIsPurchased().equals("true")){
            views.priceView.setText(getResources().getString(com.raltarel.civetphone.R.string.purchased));
        }
        views.introView.setText(info.getIntroduction());
        if(info.getImageUrl()!=null){
            // The image URL is split at its last slash: "a/b/pack_1.png" gives fileName
            // "pack_1.png" and dirPath "a/b/". The local copy is looked up under
            // appFilesPath/emojiDir with the same file name.
            int end = info.getImageUrl().lastIndexOf("/");
            final String fileName = info.getImageUrl().substring(end+1);
            final String imgPath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + fileName;
            final String dirPath = info.getImageUrl().substring(0, end+1);
            if (info.getType()==0&&info.getCategoryId().equals("38")){
                // Takes the part before the first underscore, so "pack_1.png" gives "pack". The
                // file name must contain "_" here, or substring(0, -1) throws.
                pkgName=fileName.substring(0, fileName.indexOf("_"));
                Logger.log(Log.DEBUG, "jdoe1600 ===============pkgName=="+pkgName);
            }
            // When the cache returns no drawable, the callback asks ImageDownloader to fetch
            // fileName from dirPath into emojiDir and show it in the same ImageView.
            ImageCache.loadSmallSquareDrawable(imgPath, views.picView, 500, new ImageCache.ImageCallback()
            {
                @Override
                public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imageId)
                {
                    if(drawable!=null){
                        imageView.setImageDrawable(drawable);
                    } else {
                        ImageDownloader.getInstance().showImageInDir(imageView, dirPath, fileName, ImageUtils.emojiDir, 0, 0);
                    }
                }
                @Override
                public void onBitmapLoaded(Bitmap bitmap, ImageView imageView)
                {
                    imageView.setImageBitmap(bitmap);
                }               
            });
        }
        // The local emoji package for this product's uuid decides the "already downloaded" state,
        // which is held in count (1 = downloaded).
        EmojiPkgBean emojiPkg = EmojiDao.getInstance(context).getPkgByUuid(info.getUuid());
        
        int count=0;
        // Packages whose emoji URL equals selranoBaseUrl + "Emoji" are never treated as
        // downloaded.
        if(emojiPkg!=null&&emojiPkg.getEmojiUrl()!=null&&!emojiPkg.getEmojiUrl().equals(AppConstant.selranoBaseUrl+"Emoji")){
            // This local variable shadows the pkgName field, so the field value set above is left
            // unchanged.
            String pkgName=emojiPkg.getEmojiPkgName();
            Logger.log(Log.DEBUG, "jdoe1600====pkgName======="+pkgName);
            if(pkgName!=null&&!pkgName.isEmpty()){
                // A package counts as downloaded only when its xml exists under
                // files/.SELRANO/emoji, and count 1 records that.
                String xmlPath=context.getFilesDir().getAbsolutePath()+File.separator+".SELRANO"+File.separator+"emoji"+File.separator+pkgName+".xml";
                Logger.log(Log.DEBUG, "jdoe1600====xmlPath======="+xmlPath);
                File xmlFile=new File(xmlPath);
                if(xmlFile.exists()){
                    count=1;
                    views.priceView.setText(getResources().getString(com.raltarel.civetphone.R.string.already_download));
                }
            }
        }
        // Colour precedence: downloaded uses the sub colour; otherwise free (same truncated-price
        // test as above) uses the prompt colour, and paid uses main_color_two.
        if(count==1){
            views.priceView.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.text_sub_color));
        }else{
            if((int)Double.parseDouble(info.getPrice()) <= 0)
                views.priceView.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.prompt_color));
            else
                views.priceView.setTextColor(getResources().getColor(com.artifex.R.color.main_color_two));
        }
        views.sourceView.setTextColor(getResources().getColor(com.raltarel.civetphone.R.color.selrano_main_color_three));
        // The badge shows only for a new package that is not yet downloaded.
        if(isNew) {
            if (count==1){
                views.newBadgeView.setVisibility(View.GONE);
            }else {
                views.newBadgeView.setVisibility(View.VISIBLE);
            }
        } else {
            views.newBadgeView.setVisibility(View.GONE);
        }
    }
    
    /**
     * Inflates with this as root and attaches the result, so findViewById on this view finds the
     * layout's children. Call it once before bindProduct; it returns the same holder it stores in
     * views.
     */
    public ViewHolder2 inflateViews() {
        views = new ViewHolder2();
        
        LayoutInflater.from(context).inflate(com.raltarel.civetphone.R.layout.product_item, this);
        views.picView = (ImageView) findViewById(com.raltarel.civetphone.R.id.goods_pic);
        views.newBadgeView = (ImageView) findViewById(com.raltarel.civetphone.R.id.new_pic);
        views.sourceView = (TextView) findViewById(com.raltarel.civetphone.R.id.goods_source_tv);
        views.titleView = (TextView) findViewById(com.raltarel.civetphone.R.id.goods_title);
        views.priceView = (TextView) findViewById(com.raltarel.civetphone.R.id.goods_price);
        views.introView = (TextView) findViewById(com.raltarel.civetphone.R.id.goods_introduction);
        views.progressBar = (ProgressBar) findViewById(com.raltarel.civetphone.R.id.finish_progress);
        
        return views;
    }
    /**
     * Inner (non-static) holder, so each instance belongs to one ProductItem; progressBar is
     * tagged in bindProduct but never otherwise set there.
     */
    public class ViewHolder2 {
        public ImageView picView;
        public ImageView newBadgeView;
        public TextView sourceView;
        public TextView titleView;
        public TextView priceView;
        public TextView introView;
        public ProgressBar progressBar;
    }
    /**
     * Constructor for inflation from XML; it stores only the context, and views still needs
     * inflateViews.
     */
    @SuppressLint("NewApi")
    public ProductItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
    }
    public ProductItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }
    
}
