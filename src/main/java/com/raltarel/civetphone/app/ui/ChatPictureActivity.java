/*
 * Shows one picture, from a chat message or from the collection, full screen in a zoomable
 * PhotoView. initIntentData sets displayType (1 by default) and, for types 1 and 2, the message
 * fields. onCreate then shows a small picture in thumbImage where it can, asks for the large
 * picture at filePath, and swaps it in once it arrives, enabling the menu. Display type 3 gets a
 * delete button that returns the path to the caller. For the other types, when the message's
 * privilege is 0, the menu saves the shown picture as a PNG on a background thread, and
 * PictureHandler reports the result.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.raltarel.civetphone.R;
import app.file.FileUtil;
import com.raltarel.civetphone.model.bean.CollectMessageBean;
import com.raltarel.civetphone.model.bean.FriendCircle;
import com.raltarel.civetphone.model.bean.message.MessageBean;
import app.util.ImageLoader;
import app.contact.ImageCache;
import app.util.ToastUtil;
import com.raltarel.view.widget.ProgressView;
import com.raltarel.civetphone.view.widget.photoview.PhotoView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ChatPictureActivity  extends BaseActivity {

	/** 消息对象 */
	MessageBean messageBean;

	/** 收藏中消息对象 */
	CollectMessageBean collectInfo;

	/** 支持放大、缩小与移动的ImageView */
	PhotoView photoView;

	/** 判断图片是聊天界面来的还是收藏来的 */
	int displayType = 1;

	private FriendCircle friendCircle = new FriendCircle();

	/** 显示用户获取数据的消息ID */
	String messageId;

	/** 消息发送人名字 */
	private String senderName;

	/** 下载图片的路径 */
	private String imageUrl;
	/** 图片的来源 */
	String imageSource;

	/** 显示静态图片的控件 */
	ImageView thumbImage;
	/** 显示进度的控件 */
	ProgressView progressView;
	 
	/**
	 * The picture a save writes out. Set by the large or collected picture loads, and null until
	 * one succeeds, in which case saving reports failure.
	 */
	Bitmap loadedBitmap;

	/** 删除按钮 */
	private ImageButton deleteButton;

	/** 返回键 */
	private ImageButton backButton;
	/**
	 * Holds the small picture only during onCreate and is cleared further down.
	 */
	private Bitmap currentBitmap;
	
	
	/** 保存路径  */
	private String savePath = null;
	
	/** 顶部菜单按钮 */
	ImageButton menuButton;
	
	/** 传送过来的图片地址 */
	String filePath;
	
	/** View 构造函数的参数类型 */
	static final Class[] VIEW_CONSTRUCTOR_SIGNATURE = { Context.class,
			AttributeSet.class };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pictures_view);
		initTopBar(getResources().getString(R.string.pictureview_title));
		initIntentData();

		photoView = (PhotoView) this.findViewById(R.id.jazzy_pager);
		backButton = (ImageButton)findViewById(R.id.title_back);
		backButton.setOnClickListener(backClickListener);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		deleteButton = (ImageButton) findViewById(R.id.delete_btn);
		menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
		thumbImage = (ImageView) findViewById(R.id.thumb_image);
		progressView = (ProgressView) findViewById(R.id.progress_view);

		// Only display type 3 gets the delete button.
		if (displayType == 3) {
			deleteButton.setVisibility(View.VISIBLE);
			// 收藏中动作为删除
			deleteButton.setOnClickListener(deleteClickListener);
		} else {
			// The save menu is offered only when the message's privilege is 0, and stays disabled
			// until the large picture is shown.
			if(messageBean.getPrivilege()==0){
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setOnClickListener(menuClickListener);
				menuButton.setEnabled(false);
				
				// The factory applies only to views inflated from here on, such as the options
				// menu items.
				getLayoutInflater().setFactory(new PictureViewFactory(this));
			}
		}


		// 如果当前的图片地址不为空,则下载此图片
		if (imageUrl != null) {
			currentBitmap = ImageLoader.loadBitmap(imageSource, imageUrl, thumbImage, new PictureThumbCallback(this));
			if(currentBitmap!=null){
				thumbImage.setImageBitmap(currentBitmap);
			}
		} else if (displayType == 1) {
			// 下载缩部图
			int dotIndex = filePath.lastIndexOf(".");
			String baseName = dotIndex > filePath.lastIndexOf(File.separator) ? filePath.substring(0, dotIndex) : filePath;
			String thumbFileName = baseName + "_thumb.png";

			if (filePath.endsWith(".jpg")) {
				filePath = baseName + ".png";
			}

			ImageLoader.loadThumbnail(thumbFileName, thumbImage, new ThumbDownloadCallback(this));
		} else if (displayType == 3) {
			// Type 3 skips the small picture and shows photoView right away.
			photoView.setVisibility(View.VISIBLE);
			thumbImage.setVisibility(View.GONE);
			
			// 直接设置大图
			Drawable tempDrawable = ImageLoader.loadLocalDrawable(filePath, photoView, new CollectPictureCallback(this));
			if(tempDrawable != null){
				loadedBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
				
				photoView.setImageBitmap(loadedBitmap);
			}
		}


		// Dropped here once thumbImage has the small picture.
		currentBitmap = null;
		// With a URL, saves go into a folder named after the login user under imageRootPath; other
		// pictures go to defaultSavePath.
		if (imageUrl != null) {
			savePath = FileUtil.imageRootPath + File.separator
					+ getLoginConfig().username;
		} else {
			savePath = FileUtil.defaultSavePath;
		}
		
		// Runs for every display type, with filePath as changed above. A drawable returned at once
		// swaps the views now; otherwise LargePictureCallback does the same when it arrives.
		Drawable tempDrawable = ImageLoader.loadDrawable(filePath, photoView, new LargePictureCallback(this));
		if(tempDrawable != null){
			Log.d("marlow", "ChatPictureActivity : 4 : ");
			loadedBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
			
			thumbImage.setVisibility(View.GONE);
			photoView.setVisibility(View.VISIBLE);
			photoView.setImageDrawable(tempDrawable);
			menuButton.setEnabled(true);
		}
	}
	
	private View.OnClickListener backClickListener = new PictureBackClickListener(this);

	Handler pictureHandler = new PictureHandler(this);

	@Override
	protected final void initIntentData() {
		Intent intent = getIntent();
		filePath = intent.getStringExtra("filePath");
		System.out.println("Corwin ::: filePath +++> "+filePath);
		// Defaults to 1, the chat path that builds the small picture's name from filePath.
		displayType = intent.getIntExtra("imageDisplayType",1);

		// Type 3 leaves messageBean and imageUrl null, which sends it down the collected-picture
		// branch of onCreate.
		if (displayType==1||displayType==2) {
			messageBean = (MessageBean) intent
					.getSerializableExtra("msgBean");
			// A missing msgBean leaves the message fields null. A null messageId later makes a
			// save name its file by the current time.
			if (messageBean != null) {
				messageId = messageBean.getMessageId();
				imageUrl = messageBean.getImageUrl();
				imageSource = messageBean.getImageSource();
				senderName = messageBean.getSenderName();
			}
		}
		if (displayType == 2) {
			// Type 2 also carries the collected entry in collectInfo.
			collectInfo = (CollectMessageBean) intent.getSerializableExtra("collectInfo");
		}
	}

	private View.OnClickListener deleteClickListener = new PictureDeleteClickListener(this);

	View.OnClickListener menuClickListener = new PictureMenuClickListener(this);
	
	@Override
	protected void onDestroy() {
		releaseViews(findViewById(R.id.activity_main));
		System.gc();
		super.onDestroy();
	}

	/** 取得所有的子组件 */
	final public List collectChildViews(ViewGroup parent) {
		// Recurses into every ViewGroup and keeps only the leaves, leaving the groups themselves
		// out; an empty parent gives an empty list.
		ArrayList<View> allChildren = new ArrayList<View>();
		for (int i = 0; i < parent.getChildCount(); i++) {
			View child = parent.getChildAt(i);
			if (child instanceof ViewGroup) {
				allChildren.addAll(collectChildViews((ViewGroup) child));
			} else {
				allChildren.add(child);
			}
		}
		return allChildren;
	}

	/**
	 * Builds the options menu's item views itself (through VIEW_CONSTRUCTOR_SIGNATURE) so that
	 * they get the screen's background; every other view is left to the inflater.
	 */
	static class PictureViewFactory implements LayoutInflater.Factory {
		private static final String MENU_ITEM_VIEW = "com.android.internal.view.menu.IconMenuItemView";
		private final ChatPictureActivity activity;

		PictureViewFactory(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			// Null lets the inflater build every other view its own way, and a failed reflective
			// build below also returns null.
			if (!MENU_ITEM_VIEW.equalsIgnoreCase(name)) {
				return null;
			}
			try {
				View view = (View) Class.forName(name).getConstructor(VIEW_CONSTRUCTOR_SIGNATURE)
						.newInstance(context, attrs);
				view.setBackgroundColor(activity.getResources().getColor(R.color.white));
				return view;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/** The small picture of a received image arrived: shown until the large one is there. */
	static class PictureThumbCallback implements ImageCache.ImageCallback {
		private final ChatPictureActivity activity;

		PictureThumbCallback(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBitmapLoaded(Bitmap resource, ImageView imageView) {
			// Once the large picture has hidden thumbImage, a late small picture is dropped
			// instead of drawn.
			if (resource != null && activity.thumbImage.getVisibility() == View.VISIBLE) {
				activity.thumbImage.setImageBitmap(resource);
			}
		}

		@Override
		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			if (drawable instanceof BitmapDrawable) {
				onBitmapLoaded(((BitmapDrawable) drawable).getBitmap(), imageView);
			}
		}
	}

	/** The downloaded "_thumb" picture of a chat image: shown as the small picture is. */
	static class ThumbDownloadCallback extends PictureThumbCallback {
		/**
		 * Adds nothing: the downloaded small picture is handled exactly as PictureThumbCallback
		 * handles it.
		 */
		ThumbDownloadCallback(ChatPictureActivity activity) {
			super(activity);
		}
	}

	/** A collected picture read from local storage: shown at once, full size. */
	static class CollectPictureCallback implements ImageCache.ImageCallback {
		private final ChatPictureActivity activity;

		CollectPictureCallback(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBitmapLoaded(Bitmap resource, ImageView imageView) {
			if (resource != null) {
				// Stored as loadedBitmap too, so a save writes the picture that is shown.
				activity.loadedBitmap = resource;
				activity.photoView.setImageBitmap(resource);
			}
		}

		@Override
		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			if (drawable instanceof BitmapDrawable) {
				onBitmapLoaded(((BitmapDrawable) drawable).getBitmap(), imageView);
			}
		}
	}

	/** The large picture is there: it replaces the small one and the menu (save) opens up. */
	static class LargePictureCallback implements ImageCache.ImageCallback {
		private final ChatPictureActivity activity;

		LargePictureCallback(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBitmapLoaded(Bitmap resource, ImageView imageView) {
			// A failed load changes nothing: the small picture stays, and the menu stays disabled.
			if (resource == null) {
				return;
			}
			activity.loadedBitmap = resource;
			activity.thumbImage.setVisibility(View.GONE);
			activity.photoView.setVisibility(View.VISIBLE);
			activity.photoView.setImageBitmap(resource);
			// Enabling the menu only now keeps a save from starting before loadedBitmap holds the
			// large picture.
			activity.menuButton.setEnabled(true);
		}

		@Override
		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			if (drawable instanceof BitmapDrawable) {
				onBitmapLoaded(((BitmapDrawable) drawable).getBitmap(), imageView);
			}
		}
	}

	static class PictureBackClickListener implements View.OnClickListener {
		private final ChatPictureActivity activity;

		PictureBackClickListener(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.finish();
		}
	}

	/** The result of saving the picture: what 1 with the file's path in obj, what 0 a failure. */
	static class PictureHandler extends Handler {
		private final ChatPictureActivity activity;

		PictureHandler(ChatPictureActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				// The saved file's absolute path follows the success text.
				ToastUtil.show(activity.getResources().getString(R.string.save_success) + " " + msg.obj);
			} else {
				ToastUtil.show(activity.getResources().getString(R.string.save_failed));
			}
		}
	}

	/**
	 * A collected picture (display type 3) is removed from the collection: the collection screen
	 * gets the picture's path back with RESULT_OK and drops the entry.
	 */
	static class PictureDeleteClickListener implements View.OnClickListener {
		private final ChatPictureActivity activity;

		PictureDeleteClickListener(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			Intent data = new Intent();
			data.putExtra("filePath", activity.filePath);
			data.putExtra("delete", true);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		}
	}

	/** The menu saves the shown picture into savePath, off the main thread. */
	static class PictureMenuClickListener implements View.OnClickListener {
		private final ChatPictureActivity activity;

		PictureMenuClickListener(ChatPictureActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// The bitmap and folder are read once on the main thread, so the background thread
			// writes what was shown at the tap.
			final Bitmap bitmap = activity.loadedBitmap;
			final String dir = activity.savePath;
			// With nothing loaded yet or no folder, the save is reported as failed.
			if (bitmap == null || dir == null) {
				activity.pictureHandler.sendEmptyMessage(0);
				return;
			}
			// Message ID m1 gives m1.png, and without a message ID the current time in
			// milliseconds names the file. Saving the same message twice rewrites the same file,
			// since FileOutputStream replaces its content.
			final String name = (activity.messageId != null ? activity.messageId : String.valueOf(System.currentTimeMillis())) + ".png";
			new Thread() {
				@Override
				public void run() {
					File folder = new File(dir);
					// If the folder cannot be made, opening the stream fails and the catch reports
					// what 0.
					folder.mkdirs();
					File out = new File(folder, name);
					try (FileOutputStream stream = new FileOutputStream(out)) {
						// PNG is lossless, so the quality 100 has no effect; try-with-resources
						// closes the stream on both paths.
						bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
						// obtainMessage carries the path in obj to the handler, which shows the
						// toast on the main thread.
						activity.pictureHandler.obtainMessage(1, out.getAbsolutePath()).sendToTarget();
					} catch (Exception e) {
						e.printStackTrace();
						activity.pictureHandler.sendEmptyMessage(0);
					}
				}
			}.start();
		}
	}
}
