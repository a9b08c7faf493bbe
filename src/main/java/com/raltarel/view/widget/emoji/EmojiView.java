/*
 * Builds the emoji panel: a pager of grid pages above a horizontal bar of tag buttons, with one
 * tag per emoji group. rebuildEmojis reads the built-in set from an asset XML. When canEmoji is
 * true, it also reads favourites from EmojiDao and each downloaded package's XML under emojiDir,
 * creating grid pages and tags and handing the page list to EmojiPageview. Each page's pageSize is
 * used as the index of its tag in the bottom bar, so pageListener can highlight the tag for
 * whichever page is shown, while each tag's EmojiTag position lets tagClickListener jump to that
 * group's first page. canEmoji and the click and delete listeners must be set before
 * rebuildEmojis, because they are copied into the pages as they are built. Static helpers download
 * and save package zips.
 */
package com.raltarel.view.widget.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.viewpager.widget.ViewPager;

import app.download.ImageDownloader;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.ExpressionPicMallActivity;
import com.raltarel.civetphone.app.ui.MyDownEmojiActivity;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;

import selrano.emoji.EmojiPage;
import selrano.emoji.EmojiPkgBean;

import app.store.EmojiDao;

import app.contact.ImageCache;
import app.contact.MessageParser;

import selrano.config.AppConstant;

import logging.Logger;

import model.Product;

import trace.ClickTracer;

import app.util.ImageUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.List;

/**
 * Description:表情控件
 */
@SuppressLint("NewApi")
public class EmojiView extends LinearLayout {

    /**
     * Passed to the grid pages during rebuildEmojis; changing it afterwards does not reach pages
     * already built.
     */
    public OnClickListener imageClickListener = null;

    public LinearLayout bottomLayout;

    public EmojiCircleFlowIndicator indicator;

    public EmojiPageview pageView;

    /**
     * When false, rebuildEmojis builds only the built-in pages and hides the bottom tag bar.
     */
    public boolean canEmoji = false;

    public HorizontalScrollView bottomScrollView;
    public View bottomBoundline;

    public EmojiView(Context context) {
        this(context, null);
    }

    public EmojiView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initView();
    }

    public EmojiView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public void setEmojiClickListener(OnClickListener l) {
        imageClickListener = l;
    }

    public String emojiDir = "";
    public Context context = null;
    public final void initView() {

        // Downloaded packages are looked up here as <package name>.xml, and the sticker check in
        // tagClickListener looks for sticker.xml in the same directory.
        emojiDir = context.getFilesDir().getAbsolutePath() + File.separator
                + ".SELRANO" + File.separator + "emoji";

        LayoutInflater.from(context).inflate(R.layout.emoji_layout, this);

        pageView = (EmojiPageview) findViewById(R.id.emoji_page_view);
        // Registered once here; setEmojiGridviews replaces only the adapter, so this listener
        // survives every rebuild.
        pageView.addOnPageChangeListener(pageListener);

        indicator = (EmojiCircleFlowIndicator) findViewById(R.id.emoji_view_indic);
        bottomLayout = (LinearLayout) findViewById(R.id.emoji_bottom_layout);
        bottomBoundline = findViewById(R.id.emoji_bottom_boundline);
        bottomScrollView = (HorizontalScrollView) findViewById(R.id.emoji_bottom_hscrollview);

    }



    /**
     * The bottom-bar tag currently highlighted; onPageSelected moves the highlight, and
     * tagClickListener skips the page jump when the clicked tag is already this one.
     */
    public View selectedView = null;
    /**
     * Rebuilds both the bottom tags and the page list from scratch, so it can run again, as it
     * does when a package download finishes; the existing list object is cleared and reused.
     */
    public void rebuildEmojis() {
        bottomLayout.removeAllViews();

        if(gridviews == null){
            gridviews = new ArrayList<View>();
        }else if(gridviews != null){
            gridviews.clear();
        }

        // 添加系统表情到最前
        ImageView sys = createIconButton(R.drawable.emoji_icon_sys);
        // The built-in set starts at page 0 and its tag is bottom-bar child 0, so it starts out
        // selected.
        EmojiTag tag = new EmojiTag();
        tag.setName("a");
        tag.setPosition(0);
        sys.setTag(tag);
        sys.setOnClickListener(tagClickListener);
        sys.setSelected(true);
        selectedView = sys;
        bottomLayout.addView(sys);

        // j is the bottom-bar child index that the next group of pages maps to; it is stored in
        // each page's pageSize and advanced once per group that adds a tag.
        int j = 0;

        EmojiPkgBean epb;
        try {
            epb = new EmojiPkgBean();
            MessageParser
                    .parseEmojiXml(
                            context.getResources().getAssets()
                                    .open("new_emoji_conf.xml"), epb);
            if (epb.getPages().size() > 0) {
                // Rank is the group's page count and index is the page's place in it, which
                // onPageSelected later passes to the indicator; selecting the third of 5 built-in
                // pages calls setPageInfo(5, 2).
                int rank = epb.getPages().size();
                for (int i = 0; i < epb.getPages().size(); i++) {
                    epb.getPages().get(i).setPageIndex(i);
                    epb.getPages().get(i).setPageRank(rank);
                    // Page size 0 ties every built-in page to the system tag at bottom-bar child
                    // 0.
                    epb.getPages().get(i).setPageSize(0);
                    EmojiGridview view = new EmojiGridview(context, epb
                            .getPages().get(i));
                    view.setImageOnClickListener(imageClickListener);
                    view.setDeleteOnTouchListener(deleteOnTouchListener);
                    gridviews.add(view);
                }
                indicator.setPageInfo(rank, 0);
                j++;
            }
        } catch (IOException e) {
            e.printStackTrace();
        }


        if(canEmoji){
            //添加收藏表情
            ImageView fave = createIconButton(R.drawable.favorite_emoji);
            EmojiTag tagf = new EmojiTag();
            tagf.setName("b");
            // The favourites tag jumps to the first page added after the built-in ones; with 5
            // built-in pages that is position 5.
            tagf.setPosition(gridviews.size());
            fave.setTag(tagf);
            fave.setOnClickListener(tagClickListener);
            bottomLayout.addView(fave);

            EmojiPkgBean epb2 = EmojiDao.getInstance(context)
                    .getAllEmojiPages(j);
            for (int i = 0; i < epb2.getPages().size(); i++) {
                GIFEmojiGridview view = new GIFEmojiGridview(context, epb2
                        .getPages().get(i));
                view.setImageOnClickListener(imageClickListener);
                gridviews.add(view);
            }
            j++;

            // 获取所有表情包，生成viewpager里的gridview和底部的表情包标签
            List<EmojiPkgBean> _emojiPkgs = EmojiDao.getInstance(context)
                    .getEmojiPkgs();
            String path;

            for (EmojiPkgBean ept : _emojiPkgs) {
                EmojiPkgBean epb2_2 = null;

                // Each package's page layout comes from its own XML file saved under emojiDir.
                path = emojiDir + File.separator + ept.getEmojiPkgName()
                        + ".xml";
                try {
                    FileInputStream inputStream = new FileInputStream(path);
                    epb2_2 = MessageParser.parseEmojiXml(inputStream, ept);
                    if (epb2_2 != null && epb2_2.getPages().size() > 0) {
                        // 添加到主界面，显示底部表情包图片Tag
                        ImageButton pkg_tag_bt = createPkgButton(epb2_2);
                        EmojiTag _tag = new EmojiTag();
                        _tag.setName(epb2_2.getEmojiPkgName());
                        // Position is taken before this package's pages are appended, so it points
                        // at the package's first page.
                        _tag.setPosition(gridviews.size());
                        pkg_tag_bt.setTag(_tag);
                        bottomLayout.addView(pkg_tag_bt);

                        int rank2 = epb2_2.getPages().size();
                        for (int i = 0; i < rank2; i++) {
                            epb2_2.getPages().get(i).setPageIndex(i);
                            epb2_2.getPages().get(i).setPageRank(rank2);
                            // Every page of this package carries j, so selecting any of them
                            // highlights this package's tag.
                            epb2_2.getPages().get(i).setPageSize(j);
                            GIFEmojiGridview view = new GIFEmojiGridview(
                                    context, epb2_2.getPages().get(i));
                            view.setImageOnClickListener(imageClickListener);
                            gridviews.add(view);
                        }
                        j++;
                    } else {
                        // 没有页面的表情包不占底部标签位置
                        continue;
                    }
                } catch (FileNotFoundException e) {
                    // 表情包配置不存在时添加下载页面
                    DownEmojiGridview down = new DownEmojiGridview(context,
                            ept, j);
                    // When the package finishes downloading, the whole panel is rebuilt so that
                    // the new package's pages and tag appear.
                    down.setOnDownListener(new DownEmojiGridview.OnDownloadListener() {
                        @Override
                        public void onFinish() {
                            rebuildEmojis();
                        }
                    });
                    // setAddListener also updates this later through the gridviews list.
                    down.setAddListener(this.addListener);
                    gridviews.add(down);
                }
                // Only parsed packages with pages add a bottom-bar tag and take a j value.
            }

            // 添加表情包 加号
            addButton = createIconButton(R.drawable.emoji_icon_add);
            // Without an external listener the add button falls back to tagClickListener, whose -1
            // branch shows a not-available toast.
            if (this.addListener == null) {
                addButton.setOnClickListener(tagClickListener);
            } else {
                addButton.setOnClickListener(this.addListener);
            }
            EmojiTag tagaddButton = new EmojiTag();
            tagaddButton.setName("c");
            // Negative positions mark action buttons, -1 for add and -2 for settings;
            // tagClickListener never uses them as page indexes.
            tagaddButton.setPosition(-1);
            addButton.setTag(tagaddButton);
            bottomLayout.addView(addButton);

            // 表情设置按钮
            ImageView set = createIconButton(R.drawable.emoji_icon_set);
            EmojiTag tagSet = new EmojiTag();
            tagSet.setName("d");
            tagSet.setPosition(-2);
            set.setTag(tagSet);
            set.setOnClickListener(tagClickListener);
            bottomLayout.addView(set);
        }

        //当canEmoji标识为false的时候，不显示表情包Gridview表情分类界面
        if(!canEmoji){
            // With canEmoji false only the system tag exists, so the tag bar and its divider line
            // are hidden.
            bottomBoundline.setVisibility(View.GONE);
            bottomScrollView.setVisibility(View.GONE);
        }

        // Handing over the list installs a new adapter, after which the pager returns to the first
        // built-in page without animation.
        pageView.setEmojiGridviews(gridviews);
        pageView.setCurrentItem(0, false);
    }

    /**
     * 创建底部图标类按钮
     */
    public final ImageButton createIconButton(int resID) {
        ImageButton button = new ImageButton(context);

        button.setImageResource(resID);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundResource(R.drawable.emoji_pkg_bg);
        // Each bottom button is 65 dp wide, fills the bar's height and keeps a 1-pixel right
        // margin as a gap before the next button.
        LinearLayout.LayoutParams params = new LayoutParams(DensityUtil.dip2px(
                getResources(), 65), LayoutParams.MATCH_PARENT);
        params.rightMargin = 1;
        button.setLayoutParams(params);

        return button;
    }

    public View.OnClickListener addListener;
    public View.OnTouchListener deleteOnTouchListener;
    public ImageView addButton;
    public List<View> gridviews;

    public View.OnClickListener getAddListener() {
        return addListener;
    }

    public View.OnTouchListener getDeleteOnTouchListener() {
        return deleteOnTouchListener;
    }

    /**
     * Updates the add button and every download page already built, so it may be called before or
     * after rebuildEmojis; null reverts the add button to tagClickListener.
     */
    public void setAddListener(View.OnClickListener addListener) {
        this.addListener = addListener;
        if (addButton != null) {
            if (addListener == null) {
                addButton.setOnClickListener(tagClickListener);
            } else {
                addButton.setOnClickListener(addListener);
            }
        }
        if (gridviews != null) {
            for (View g : gridviews) {
                if (g instanceof DownEmojiGridview) {
                    ((DownEmojiGridview)g).setAddListener(addListener);
                }
            }
        }
    }

    public void setCanEmoji(boolean canEmoji) {
        this.canEmoji = canEmoji;
    }


    /**
     * Only pages built by a later rebuildEmojis receive the new delete listener, and only built-in
     * pages are given it.
     */
    public void setDeleteOnTouchListener(View.OnTouchListener deleteOnTouchListener) {
        this.deleteOnTouchListener = deleteOnTouchListener;
    }

    /**
     * 创建底部表情包按钮
     */
    public final ImageButton createPkgButton(EmojiPkgBean epb) {
        ImageButton button = new ImageButton(context);
        button.setScaleType(ImageView.ScaleType.FIT_CENTER);
        button.setBackgroundResource(R.drawable.emoji_pkg_bg);
        LinearLayout.LayoutParams params = new LayoutParams(DensityUtil.dip2px(
                getResources(), 65), LayoutParams.MATCH_PARENT);
        params.rightMargin = 1;
        button.setLayoutParams(params);
        // Package tags share tagClickListener; their EmojiTag is set by rebuildEmojis after this
        // returns.
        button.setOnClickListener(tagClickListener);

        Drawable dr ;
        // With a preview icon name, the icon is loaded from the package's local folder, with the
        // package URL given as the remote source; otherwise the package's <name>.png thumbnail is
        // tried locally.
        if(epb.getEmojiIconPreview()!=null && !epb.getEmojiIconPreview().isEmpty())
        {
            Logger.log(Log.DEBUG,"fang868==Y==bean.getEmojisiconpreview()===="+epb.getEmojiIconPreview()+"===bean.getEmojiPkgName()==="+
                    epb.getEmojiPkgName());
            dr = ImageCache.loadDrawableFromSource(AppConstant.appFilesPath+ File.separator+ImageUtils.emojiDir+File.separator+
                            epb.getEmojiPkgName()+File.separator+epb.getEmojiIconPreview(),
                    epb.getEmojiUrl()+File.separator+epb.getEmojiPkgName()+File.separator+epb.getEmojiIconPreview(),
                    epb.getEmojiPkgName(), epb.getEmojiIconPreview(), button, new ImageCache.ImageCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable, ImageView imageView, String url) {
                    // The callback can arrive after loading completes; a null drawable leaves the
                    // button without an image.
                    if(drawable!=null){
                        imageView.setImageDrawable(drawable);
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

                }
            },-1);
            //如果当前dr是空的，那么等到进行下载完成后，再进行二次查询

            if(dr != null){
                // A non-null return means the image was already available, so it is shown at once
                // instead of waiting for the callback.
                button.setImageDrawable(dr);
            }
        }
        else
        {
            Logger.log(Log.DEBUG,"fang868==N==bean.getEmojisiconpreview()===="+epb.getEmojiIconPreview()+"===bean.getEmojiPkgName()==="+
                    epb.getEmojiPkgName());
            dr = ImageCache.loadThumbnailDrawable(AppConstant.appFilesPath+File.separator+
                            ImageUtils.emojiDir+File.separator+epb.getEmojiPkgName()+File.separator+
                            epb.getEmojiPkgName()+".png",
                    button, new ImageCache.ImageCallback() {
                @Override
                public void onDrawableLoaded(Drawable drawable, ImageView imageView, String url) {
                    // A missing local thumbnail is requested from <url>/<package>/<package>.png
                    // and stored in the package's folder under emojiDir, for display in the same
                    // button.
                    if(drawable!=null){
                        imageView.setImageDrawable(drawable);
                    }else{
                        // 本地没有时从网络下载图标
                        ImageDownloader.getInstance().showImageInPath(imageView,epb.getEmojiUrl()+File.separator+epb.getEmojiPkgName()+File.separator,epb.getEmojiPkgName()+".png",
                                ImageUtils.emojiDir+File.separator+epb.getEmojiPkgName(),100,100,null);
                    }
                }

                @Override
                public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

                }
            }) ;
            //如果当前dr是空的，那么等到进行下载完成后，再进行二次查询

            if(dr != null){
                button.setImageDrawable(dr);
            }
        }
        return button;
    }


    /**
     * Attached to each bottom-bar button. position is a page index for group tags, or -1 for add
     * and -2 for settings; name is a package name or a one-letter marker.
     */
    public class EmojiTag {
        public int position;
        public String name;

        public int getPosition() {
            return position;
        }

        public String getName() {
            return name;
        }

        public void setPosition(int position) {
            this.position = position;
        }

        public void setName(String name) {
            this.name = name;
        }
    }

    // Emoji View的base自己的标签点击事件
    public OnClickListener tagClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // Every button given this listener carries an EmojiTag, set in rebuildEmojis.
                EmojiTag tag = (EmojiTag) v.getTag();
                File stickerFile = new File(getEmojiDir(EmojiView.this) + File.separator
                        + "sticker.xml");


                // Group tags with a real page index jump straight to it; a tag named sticker
                // instead goes through the sticker check below, even though its position is a page
                // index.
                if ((tag.getPosition() >= 0) && !tag.getName().equals("sticker")){
                    if (!v.equals(selectedView)) {
                        getPageView(EmojiView.this).setCurrentItem(tag.getPosition(), false);
                    }
                }else{
                    // Reached only when the add button has no external listener.
                    if(tag.getPosition()==-1){
                        //点击事件是被addListener给hold住的
                        ToastUtil.show(getHostContext(EmojiView.this).getResources().getString(R.string.function_not_addin));
                    }else if(tag.getPosition()==-2){
                        Intent intent = new Intent();
                        intent.setClass(getHostContext(EmojiView.this), MyDownEmojiActivity.class);
                        getHostContext(EmojiView.this).startActivity(intent);
                    }else if(tag.getName().equals("sticker")){
                        // Without sticker.xml in emojiDir the sticker package is not installed, so
                        // the mall screen opens for that product instead of jumping to a page.
                        if(!stickerFile.exists()){
                            Product stickerBean = new Product();
                            stickerBean.setProductId("246");
                            Intent intent = new Intent();
                            intent.setClass(getHostContext(EmojiView.this), ExpressionPicMallActivity.class);
                            intent.putExtra("Product", stickerBean);
                            getHostContext(EmojiView.this).startActivity(intent);
                        }else{
                            getPageView(EmojiView.this).setCurrentItem(tag.getPosition(), false);
                        }
                    }
                }
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Description:emoji pageview 页码选中变化监听
     */
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

        @Override
        public void onPageSelected(int arg0) {
            ClickTracer.onPageSelectedEnter(arg0);
            try {
                // The cast assumes every page is a BaseEmojiGridview; its page bean tells which
                // tag to highlight and where the indicator sits.
                BaseEmojiGridview emojigridview = (BaseEmojiGridview) getPageView(EmojiView.this).getEmojiGridviews().get(arg0);
                EmojiPage emojiPageBean = emojigridview.getEmojiPageBean();

                // A page without a bean leaves the tag highlight and the indicator unchanged.
                if(emojiPageBean != null) {
                    int tagIndex = emojiPageBean.getPageSize();
                    if (selectedView != null) {
                        selectedView.setSelected(false);
                    }
                    // pageSize holds the tag's child index in the bottom bar; an index past the
                    // last child returns null, and then no tag is highlighted.
                    View view = getBottomLayout(EmojiView.this).getChildAt(tagIndex);

                    if (view != null) {
                        view.setSelected(true);
                        selectedView = view;
                    }
                    getIndicator(EmojiView.this).setPageInfo(emojiPageBean.getPageRank(), emojiPageBean.getPageIndex());
                    // The dots show only for groups of two or more pages; a single-page group
                    // keeps the indicator's space but hides it.
                    if (emojiPageBean.getPageRank() > 1) {
                        getIndicator(EmojiView.this).setVisibility(VISIBLE);
                    } else {
                        getIndicator(EmojiView.this).setVisibility(INVISIBLE);
                    }
                }
            } finally {
                ClickTracer.onPageSelectedExit();
            }
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }
    };

    /**
     * 下载“表情包.zip”到外部存储目录下
     */
    public static void downloadPackage(final String url,
                                final String fw, final String filename, final Handler handler) {

        Logger.log(Log.DEBUG,"--------------下載影片檔------------------");
        // Runs on a new thread and reports to handler: message 0 comes from saveZip after a
        // successful save, message 1 on any exception, and a non-200 response sends nothing.
        Thread thread = new Thread() {
            @Override
            public void run() {
                Logger.log(Log.DEBUG,"----------- Running ---------");
                try {
                    // Spaces in the file name become %20, so "pack one.zip" requests url +
                    // "pack%20one.zip" and is saved under the base name "pack one".
                    URL _url = new URL(url
                            + filename.replace(" ", "%20"));
                    URLConnection connection = _url.openConnection();
                    ClickTracer.trackConnection(connection);
                    HttpURLConnection urlConnection = (HttpURLConnection) connection;
                    urlConnection.setRequestMethod("GET");
                    urlConnection.setRequestProperty("User-Agent",
                            AppConstant.rootFolderName);
                    urlConnection.connect();
                    if (ClickTracer.getResponseCode(urlConnection) == HttpURLConnection.HTTP_OK) {
                        InputStream is = ClickTracer.getInputStream(urlConnection);

                        // The base name is everything before the first dot; a name without a dot
                        // makes substring throw, which lands in the catch and sends message 1.
                        saveZip(fw, is, filename.substring(0, filename.indexOf('.')),
                                handler);
                        is.close();
                    }
                } catch (Exception e) {
                    handler.sendEmptyMessage(1);
                }
            }
        };
        thread.start();
    }

    /**
     * 保存文件
     */
    public static void saveZip(String upDir, InputStream inputStream,
                                String downFileName, Handler handler) throws IOException {
        // Files land in the upDir folder under external storage, which is created if needed.
        String filePath = Environment.getExternalStorageDirectory().toString()
                + File.separator + upDir + File.separator;
        File f = new File(filePath);

        if (!f.exists()) {
            f.mkdirs();
        }
        // Data is written to <name>_tmp.zip first and renamed to <name>.zip only after the full
        // copy, so a partial download never carries the final name.
        File downFile = new File(f.getPath(), downFileName + "_tmp.zip");
        OutputStream fos = new FileOutputStream(downFile);
        boolean written = false;
        try {
            byte[] buffer = new byte[1024];
            int i;

            // Copies in 1024-byte chunks until read returns -1 at the end of the stream.
            for (; (i = inputStream.read(buffer)) != -1;) {

                fos.write(buffer, 0, i);
            }
            fos.flush();
            written = true;
        } finally {
            try {
                inputStream.close();
            } finally {
                fos.close();
                // On a failed copy the temporary file is deleted and the exception goes to the
                // caller; downloadPackage then sends message 1.
                if (!written) {
                    downFile.delete();
                }
            }
        }
        File _fi = new File(f.getPath(), downFileName + ".zip");
        downFile.renameTo(_fi);
        // Message 0 signals the saved zip; the handler may be null when no notice is wanted.
        if (handler != null) {
            handler.sendEmptyMessage(0);
        }
    }

    /**
     * These static accessors let the anonymous listeners reach the view's fields through
     * EmojiView.this.
     */
    public static EmojiPageview getPageView(EmojiView emojiView) {
        return emojiView.pageView;
    }

    public static String getEmojiDir(EmojiView emojiView) {
        return emojiView.emojiDir;
    }

    public static Context getHostContext(EmojiView emojiView) {
        return emojiView.context;
    }

    public static LinearLayout getBottomLayout(EmojiView ev){
        return ev.bottomLayout;
    }

    public static EmojiCircleFlowIndicator getIndicator(EmojiView ev){
        return ev.indicator;
    }
}
