/*
 * Builds an emoji keyboard from one inflated layout: a pager of emoji page views, a dot indicator
 * and a scrolling tab bar. loadEmojis rebuilds everything into one flat page list. It always adds
 * the built-in pages from an asset XML. When setCanEmoji(true) was called, it also adds favourite
 * pages, then the pages of each installed package or a download page for a missing one, then add
 * and settings tabs. Each tab carries an EmojiTag holding the position of its first page. The
 * emoji and delete listeners must be set before loadEmojis, because pages receive them only when
 * created.
 */
package com.raltarel.civetphone.view.widget.emoji;

import android.annotation.SuppressLint;
import android.content.Context;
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

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.config.AppConfig;
import app.store.EmojiDao;
import logging.Logger;
import com.raltarel.civetphone.util.AvatarLoader;
import app.util.ImageLoader;
import xml.XmlParser;
import com.raltarel.civetphone.view.widget.util.DisplayUtil;
import com.raltarel.civetphone.view.widget.emoji.model.EmojiConfig;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

@SuppressLint("NewApi")
public class EmojiView extends LinearLayout {
	
	EmojiPageview pageView;
	EmojiCircleFlowIndicator indicator;
	LinearLayout bottomLayout;
	private List<View> emojiViews;
	private View.OnTouchListener deleteTouchListener;
	private android.view.View.OnClickListener addListener;
	private ImageView addButton;
	private View bottomBoundLine;
	private HorizontalScrollView bottomScrollView;
	private android.view.View.OnClickListener emojiClickListener = null;
	String emojiDir = "";
	private boolean canEmoji = false;
	View tabView = null;
	Context context;
	
	public EmojiView(Context context){
		super(context);
		this.context = context;
		init();
	}
	
	public EmojiView(Context context , AttributeSet attributeset){
		super(context,attributeset);
		this.context = context;
		init();
	}
	public EmojiView(Context context , AttributeSet attributeset, int i){
		super(context,attributeset, i);
		this.context = context;
		init();
	}
	
	/**
	 * Runs from every constructor. pageChangeListenerView is already set here, because field
	 * initializers run before the constructor body.
	 */
	private void init(){
		// Package XML files are read from <files dir>/.SELRANO/emoji/<name>.xml.
		emojiDir = (new StringBuilder(String.valueOf(context.getFilesDir().getAbsolutePath()))).append(File.separator).append(".SELRANO").append(File.separator).append("emoji").toString();
		LayoutInflater.from(context).inflate(R.layout.emoji_layout, this);
		pageView = (EmojiPageview) findViewById(R.id.emoji_page_view);
		// Pager height is three times (emojiSize + 20) pixels, so emojiSize 60 gives 240. Width is
		// MATCH_PARENT (-1).
		int height = (AppContext.emojiSize + 20) * 3;
		LinearLayout.LayoutParams pagerParas = new LinearLayout.LayoutParams(
				-1, height);
		pageView.setLayoutParams(pagerParas);
		pageView.setOnPageChangeListener(pageChangeListenerView);
		indicator = (EmojiCircleFlowIndicator) findViewById(R.id.emoji_view_indic);
		bottomLayout = (LinearLayout) findViewById(R.id.emoji_bottom_layout);
		bottomBoundLine = findViewById(R.id.emoji_bottom_boundline);
		bottomScrollView = (HorizontalScrollView) findViewById(R.id.emoji_bottom_hscrollview);
	}
	
	public final void loadEmojis() {

		// Clearing the old tabs and pages first makes repeated calls rebuild from scratch instead
		// of appending.
		bottomLayout.removeAllViews();
		if (emojiViews == null)
			emojiViews = new ArrayList<View>();
		else if (emojiViews != null)
			emojiViews.clear();

		ImageView iv = createTabButton(R.drawable.emoji_icon_sys);
		EmojiTag tag_sys = new EmojiTag();
		tag_sys.key = "a";
		tag_sys.index = 0;
		iv.setTag(tag_sys);
		iv.setOnClickListener(tabClickListener);
		// The built-in tab starts selected, matching the pager's jump to page 0 at the end.
		iv.setSelected(true);
		tabView = iv;
		bottomLayout.addView(iv);

		int count = 0;
		EmojiConfig emojiConfig;
		try {
			emojiConfig = new EmojiConfig();
			XmlParser.parse(context.getResources().getAssets().open(
					"new_emoji_conf.xml"), emojiConfig);
			if (emojiConfig.pages.size() > 0) {
				int emojiListNum = emojiConfig.pages.size();
				for (int j = 0; j < emojiListNum; j++) {
					emojiConfig.pages.get(j).pageIndex = j;
					emojiConfig.pages.get(j).pageCount = emojiListNum;
					emojiConfig.pages.get(j).packageIndex = 0;
					EmojiItemView emojiLayout = new EmojiSysItem(context, emojiConfig.pages.get(j));
					emojiLayout.setImageOnClickListener(emojiClickListener);
					((EmojiSysItem)emojiLayout).setDeleteOnTouchListener(deleteTouchListener);
					emojiViews.add(emojiLayout);
				}
				// count becomes 1 only when built-in pages exist. It is passed to the favourites
				// lookup and offsets the package numbering below.
				count = 1;
				indicator.setState(emojiListNum, 0);		
			}
		} catch (IOException ex) {
			// An unreadable asset leaves no built-in pages, and loading carries on.
			ex.printStackTrace();
		}
		
		//自定义表情
		if (canEmoji) {
			ImageView iv0 = createTabButton(R.drawable.favorite_emoji);
			EmojiTag tag_favorite = new EmojiTag();
			tag_favorite.key = "b";
			// The favourite tab points at the position right after the built-in pages; with 4
			// built-in pages it is 4.
			tag_favorite.index = emojiViews.size();
			iv0.setTag(tag_favorite);
			iv0.setOnClickListener(tabClickListener);
			bottomLayout.addView(iv0);
			
			EmojiConfig favoriteConfig = EmojiDao.getInstance(context).getFavoriteConfig(count);
			for(int j1 = 0; j1 < favoriteConfig.pages.size(); j1++){
				EmojiPkgItem emojiLayout0 = new EmojiPkgItem(context, favoriteConfig.pages.get(j1));
				emojiLayout0.setImageOnClickListener(emojiClickListener);
				emojiViews.add(emojiLayout0);
			}


			// 表情包
			java.util.List<EmojiConfig> emojiConfigs = EmojiDao.getInstance(context).getEmojiPackages();
			// With built-in pages present, the first package gets packageIndex 2; otherwise it
			// gets 1.
			int pkgCount = 1 + count;
			EmojiTag tag = null;
			for (Iterator<EmojiConfig> iterator = emojiConfigs.iterator(); iterator.hasNext();) {
				EmojiConfig config0 = (EmojiConfig) iterator.next();
				ImageButton iv1 = new ImageButton(context);
				iv1.setScaleType(ImageView.ScaleType.FIT_CENTER);
				iv1.setBackgroundResource(R.drawable.emoji_pkg_bg);
				android.widget.LinearLayout.LayoutParams iv_1Paras = new LinearLayout.LayoutParams(DisplayUtil.dpToPx(getResources(),65),-1);
				iv_1Paras.rightMargin = 1;
				iv1.setLayoutParams(iv_1Paras);
				iv1.setOnClickListener(tabClickListener);
				// The icon path is <storage path>/<emoji dir>/<name>/<name>.png. Only a drawable
				// returned at once is set here. ImageLoader also gets a DrawableCallback built
				// with this view and the package.
				Drawable icon = ImageLoader.loadDrawable((( new StringBuilder(String.valueOf(AppConfig.storagePath))).append(File.separator).append(AvatarLoader.emojiDirName).append(File.separator).append(config0.name)).append(File.separator).append(config0.name).append(".png").toString(), iv1, new DrawableCallback(this, config0));
				if (icon != null)
					iv1.setImageDrawable(icon);
				tag = new EmojiTag();
				tag.key = config0.name;
				// The tab index is the list size before this package's pages are added, which is
				// the position of its first page.
				tag.index = emojiViews.size();
				iv1.setTag(tag);
				bottomLayout.addView(iv1);
				String pkgPath = (new StringBuilder(String.valueOf(emojiDir))).append(File.separator).append(config0.name).append(".xml").toString();
				

				try {
					// parse fills and returns the config. A null or page-less result adds no pages
					// and leaves pkgCount unchanged.
					config0 = XmlParser.parse(new FileInputStream(pkgPath), config0);
					if (config0 != null && config0.pages.size() > 0) {
						int count0 = config0.pages.size();
						for (int k1 = 0; k1 < count0; k1++) {
							config0.pages.get(k1).pageIndex = k1;
							config0.pages.get(k1).pageCount = count0;
							config0.pages.get(k1).packageIndex = pkgCount;
							EmojiPkgItem emojiLayout1 = new EmojiPkgItem(context, config0.pages.get(k1));
							emojiLayout1.setImageOnClickListener(emojiClickListener);
							emojiViews.add(emojiLayout1);
						}
						pkgCount++;
					}
				} catch (FileNotFoundException ex) {
					// package not downloaded yet: show a download page instead
					EmojiDownloadItem emojiLayout2 = new EmojiDownloadItem(context, config0, pkgCount);
					emojiLayout2.setOnDownListener(new DownListener(this));
					emojiLayout2.setAddListener(addListener);
					emojiViews.add(emojiLayout2);
					pkgCount++;
				} 
			}

			addButton = createTabButton(R.drawable.emoji_icon_add);
			// Without an add listener the button falls back to the tab handler; setAddListener
			// rebinds it later.
			if (addListener == null)
				addButton.setOnClickListener(tabClickListener);
			else 
				addButton.setOnClickListener(addListener);
			EmojiTag addTag = new EmojiTag();
			addTag.key = "c";
			// Negative indexes mark tabs with no page of their own: -1 for add, -2 for settings.
			addTag.index = -1;
			addButton.setTag(addTag);
			bottomLayout.addView(addButton);
			//设置按钮
			ImageView setButton = createTabButton(R.drawable.emoji_icon_set);
			EmojiTag settingTag = new EmojiTag();
			settingTag.key = "d";
			settingTag.index = -2;
			setButton.setTag(settingTag);
			setButton.setOnClickListener(tabClickListener);
			bottomLayout.addView(setButton);
		}
		// With packages disabled only built-in pages exist, so the tab bar and its divider line
		// are hidden.
		if (!canEmoji) {
			bottomBoundLine.setVisibility(GONE);
			bottomScrollView.setVisibility(GONE);
		} 
		// Handing over the list creates a fresh adapter; the pager then jumps to the first page
		// without animation.
		pageView.setEmojiGridviews(emojiViews);
		pageView.setCurrentItem(0, false);
	}
	/**
	 * Tab buttons are 65 dp wide and fill the bar's height; the 1 px right margin leaves a gap
	 * between neighbours.
	 */
	private ImageButton createTabButton(int resId) {
		ImageButton button = new ImageButton(context);
		button.setImageResource(resId);
		button.setScaleType(ImageView.ScaleType.FIT_CENTER);
		button.setBackgroundResource(R.drawable.emoji_pkg_bg);
		android.widget.LinearLayout.LayoutParams paras = new LinearLayout.LayoutParams(
				DisplayUtil.dpToPx(getResources(), 65), -1 );
		paras.rightMargin = 1;
		button.setLayoutParams(paras);
		return button;
	}

	
	
	private androidx.viewpager.widget.ViewPager.OnPageChangeListener pageChangeListenerView = new EmojiPageChangeListener(this);
	
	/**
	 * Pages receive this listener only when loadEmojis creates them, so a later change does not
	 * reach existing pages.
	 */
	public void setEmojiClickListener(android.view.View.OnClickListener view) {
		emojiClickListener = view;
	}
	
	public android.view.View.OnTouchListener getDeleteOnTouchListener() {
		return deleteTouchListener;
	}

	public void setDeleteOnTouchListener(
			android.view.View.OnTouchListener deleteontouchlistener) {
		// Handed only to built-in pages, at creation in loadEmojis.
		deleteTouchListener = deleteontouchlistener;
	}
	
	/**
	 * key names the tab: a for built-in, b for favourites, c for add, d for settings, otherwise
	 * the package name. index is the position of the tab's first page, or negative for the add and
	 * settings tabs.
	 */
	final class EmojiTag{
		String key;
		int index;
	}
	
	/**
	 * Starts a VideoDownloadThread with the directory, URL, name and handler, and returns without
	 * waiting for it.
	 */
	public static void downloadVideo(String dir , String name, String httpUrl, Handler handler) {
		Logger.log(Log.DEBUG, "System.out", new Object[] { "--------------下載影片檔------------------" });
		VideoDownloadThread thread = new VideoDownloadThread(dir, httpUrl, name, handler);
		thread.start();
	}
	
	/**
	 * Copies the stream in 1 KB chunks into <external storage>/<dir>/<name>_tmp.zip. It renames
	 * the file to <name>.zip only after a full copy, so a partial file never carries the final
	 * name. Both streams are closed in nested finally blocks, and a failed copy deletes the temp
	 * file. On failure the exception propagates and the handler gets nothing; on success it
	 * receives message 0.
	 */
	public static void saveZip(String dir , InputStream inputstream, String name, Handler handler) throws IOException {

		String sdDir = Environment.getExternalStorageDirectory().toString();
		File file = new File((new StringBuilder(String.valueOf(sdDir))).append(
				File.separator).append(dir).append(File.separator).toString());
		if (!file.exists()) {
			file.mkdirs();
		}
		File file1 = new File(file.getPath(), (new StringBuilder(String.valueOf(name))).append("_tmp.zip").toString());
		FileOutputStream fileoutputstream = new FileOutputStream(file1);
		boolean written = false;
		try {
			byte byte0[] = new byte[1024];
			do {
				int i = inputstream.read(byte0);
				if (i == -1) {
					break;
				}
				fileoutputstream.write(byte0, 0, i);
			} while (true);
			fileoutputstream.flush();
			written = true;
		} finally {
			try {
				inputstream.close();
			} finally {
				fileoutputstream.close();
				if (!written) {
					file1.delete();
				}
			}
		}
		file1.renameTo(new File(file.getPath(), (new StringBuilder(String.valueOf(name))).append(".zip").toString()));
		if (handler != null)
			handler.sendEmptyMessage(0);
	}
	
	/**
	 * Read only by loadEmojis, so it takes effect on the next call to it.
	 */
	public void setCanEmoji(boolean can){
		canEmoji = can;
		
	}
	
	public android.view.View.OnClickListener getAddListener() {
		return addListener;
	}

	/**
	 * Works before or after loadEmojis. It rebinds the add button if one exists and every download
	 * page currently in the list. Passing null restores the tab handler on the button.
	 */
	public void setAddListener(
			android.view.View.OnClickListener onclicklistener) {
		addListener = onclicklistener;
		if (addButton != null) {
			if (addListener != null)
				addButton.setOnClickListener(onclicklistener);
			else {
				addButton.setOnClickListener(tabClickListener);
			}
		}
		if (emojiViews != null)
		{
			for (Iterator<View> iterator = emojiViews.iterator(); iterator.hasNext();) {
                View view = iterator.next();
                if (view instanceof EmojiDownloadItem)
                    ((EmojiDownloadItem)view).setAddListener(addListener);
            }
		}
	}
	
	/**
	 * Set on the built-in, favourite, package and settings tabs, and on the add tab when no add
	 * listener is set.
	 */
	private android.view.View.OnClickListener tabClickListener = new TabClickListener(this);
	
}
