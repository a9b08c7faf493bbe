package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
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
import com.raltarel.view.widget.ProgressView;
import com.raltarel.civetphone.view.widget.photoview.PhotoView;

import java.io.File;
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
	 
	Bitmap loadedBitmap;

	/** 删除按钮 */
	private ImageButton deleteButton;

	/** 返回键 */
	private ImageButton backButton;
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

		// Type 3 (collection) only offers delete. Every other type dereferences messageBean, so it
		// requires the "msgBean" extra.
		if (displayType == 3) {
			deleteButton.setVisibility(View.VISIBLE);
			// 收藏中动作为删除
			deleteButton.setOnClickListener(deleteClickListener);
		} else {
			if(messageBean.getPrivilege()==0){
				menuButton.setVisibility(View.VISIBLE);
				menuButton.setOnClickListener(menuClickListener);
				// The menu stays disabled until the large image has loaded below.
				menuButton.setEnabled(false);
				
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
			String thumbFileName = filePath.substring(0, filePath.indexOf("."));
			thumbFileName += "_thumb.png";

			filePath = filePath.substring(0, filePath.indexOf(".jpg"));
			filePath += ".png";

			ImageLoader.loadThumbnail(thumbFileName, thumbImage, new ThumbDownloadCallback(this));
		} else if (displayType == 3) {
			photoView.setVisibility(View.VISIBLE);
			thumbImage.setVisibility(View.GONE);
			
			// 直接设置大图
			Drawable tempDrawable = ImageLoader.loadLocalDrawable(filePath, photoView, new CollectPictureCallback(this));
			if(tempDrawable != null){
				loadedBitmap = ((BitmapDrawable) tempDrawable).getBitmap();
				
				photoView.setImageBitmap(loadedBitmap);
			}
		}


		// Clears only the field; thumbImage keeps the bitmap that was already set.
		currentBitmap = null;
		if (imageUrl != null) {
			// Images that came with a download URL are saved under the user's own folder; local
			// ones go to the default path.
			savePath = FileUtil.imageRootPath + File.separator
					+ getLoginConfig().username;
		} else {
			savePath = FileUtil.defaultSavePath;
		}
		
		// Runs for every display type after the branch, so type 1 loads the rewritten ".png" path.
		// The menu is enabled only once this drawable is available.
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
		displayType = intent.getIntExtra("imageDisplayType",1);

		// The message bean is read only for types 1 and 2. Type 2 additionally carries the
		// collected message.
		if (displayType==1||displayType==2) {
			messageBean = (MessageBean) intent
					.getSerializableExtra("msgBean");
			if (messageBean != null) {
				messageId = messageBean.getMessageId();
				imageUrl = messageBean.getImageUrl();
				imageSource = messageBean.getImageSource();
				senderName = messageBean.getSenderName();
			}
		}
		if (displayType == 2) {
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
}
