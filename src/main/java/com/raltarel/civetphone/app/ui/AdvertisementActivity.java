/*
 * Shows one advertisement message: its title, date, text, a picture, and a link that opens the
 * advertisement's page in WebViewActivity. initIntentData reads the mode and the AdvertisementBean
 * from the intent, taking the content ID from a collected message in mode 1 and from the bean
 * otherwise. onCreate then fills the views from that bean. The top bar's menu button toggles a
 * text size bar whose four choices rescale the title, date and text from the sizes captured when
 * the screen opened. A custom inflater factory gives option menu items a white background.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Html;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.CollectMessageBean;
import com.raltarel.civetphone.model.bean.message.AdvertisementBean;
import app.util.ImageLoader;
import app.contact.ImageCache;
import app.contact.MessageParser;

import java.util.ArrayList;
import java.util.List;

/**
 * 广告消息
 */
@SuppressLint("NewApi")
public class AdvertisementActivity extends BaseActivity {

	/**
	 * Points at the most recently created screen; onDestroy sets it back to null.
	 */
	private static AdvertisementActivity instance;

	/** 表盘bar上的"全部内容"按钮 */
	private TextView showAllButton;
	/** 消息模式，从日志进入(0)还是从收藏消息进入（1） */
	private int mode = 0;

	AdvertisementBean advertisement;
	/** 消息ID */
	String contentId;
	/** 消息标题 */
	TextView titleView;
	/** 消息日期 */
	TextView dateView;
	
	/** 图片 */
	private ImageView picView;
	/** 消息正文 */
	TextView contentView;

	/** View 构造函数的参数类型 */
	static final Class[] VIEW_CONSTRUCTOR_SIGNATURE = { Context.class,
			AttributeSet.class };

	/** 来源的 JID */
	private String fromJid = null;
	
	/** 收藏消息 */
	private CollectMessageBean collectMessage;
	
	/** 加载图片的ImageLoader对象 */
	private ImageLoader imageLoader;
	/** 文字大小调节布局 */
	RelativeLayout textSizeLayout;
	/** 文字大小调节，小按钮 */
	ImageView textSmallButton;
	/** 文字大小调节，中按钮 */
	ImageView textMiddleButton;
	/** 文字大小调节，大按钮 */
	ImageView textLargeButton;
	/** 文字大小调节，最大按钮 */
	ImageView textMaxButton;
	/** 文字大小调节，撤销按钮 */
	private ImageView textCancelButton;
	/** 顶部菜单按钮 */
	ImageButton menuButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.advertisement_show);
		
		instance = this;
		imageLoader = new ImageLoader();
		initTopBar(getResources().getString(R.string.advertisement));

		// Must run before the views are filled below, since it sets advertisement, which onCreate
		// reads for the title, date, text, link and picture.
		initIntentData();

		titleView = (TextView) findViewById(R.id.msg_title);
		dateView = (TextView) findViewById(R.id.msg_date);
		picView = (ImageView) findViewById(R.id.message_pic_detail);
		contentView = (TextView) findViewById(R.id.msg_content);
		
		// 文字大小调节
		textSizeLayout = (RelativeLayout) findViewById(R.id.text_size_layout);
		textSmallButton = (ImageView) findViewById(R.id.text_scale_small);
		textMiddleButton = (ImageView) findViewById(R.id.text_scale_middle);
		textLargeButton = (ImageView) findViewById(R.id.text_scale_large);
		textMaxButton = (ImageView) findViewById(R.id.text_scale_max);
		textCancelButton = (ImageView) findViewById(R.id.text_scale_cancel);
		// The sizes are read once, before any change, so each choice scales the original sizes.
		// Tapping large twice gives 1.2 times the original both times, not 1.44.
		final float titleSize = titleView.getTextSize();
		final float dateSize = dateView.getTextSize();
		final float contentSize = contentView.getTextSize();
		
		textSmallButton.setOnClickListener(new AdvertisementTextSmallListener(this, titleSize, dateSize, contentSize));

		textMiddleButton.setOnClickListener(new AdvertisementTextMiddleListener(this, titleSize, dateSize, contentSize));

		textLargeButton.setOnClickListener(new AdvertisementTextLargeListener(this, titleSize, dateSize, contentSize));

		textMaxButton.setOnClickListener(new AdvertisementTextMaxListener(this, titleSize, dateSize, contentSize));

		textCancelButton.setOnClickListener(new AdvertisementTextCancelListener(this));

		WindowManager windowManager = (WindowManager) getSystemService("window");
		int screenWidth = windowManager.getDefaultDisplay().getWidth();
		int screenHeight = windowManager.getDefaultDisplay().getHeight();
		// A screen 1920 px high gives a picture 720 px high (1920 * 3 / 8, in integer math); the
		// width is left to the layout.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) picView.getLayoutParams();
		lp.height = screenHeight * 3 / 8;
		picView.setLayoutParams(lp);
		
		// 文字正文菜单按钮初始化
		menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
		// Made visible here; its clicks toggle the text size bar.
		menuButton.setVisibility(View.VISIBLE);

		menuButton.setOnClickListener(new AdvertisementMenuClickListener(this));

		// 设置自定义的视图工厂
		getLayoutInflater().setFactory(new AdvertisementViewFactory(this));

		showAllButton = (TextView) findViewById(R.id.show_all_content_old);
		
		titleView.setText(advertisement.getTitle());
		
		dateView.setText(advertisement.getDate());
		
		contentView.setText(advertisement.getContent());
		// Integer.MAX_VALUE lifts any line limit, so the whole text is shown.
		contentView.setMaxLines(Integer.MAX_VALUE);
		
		// The link URL goes into an anchor around the button's label. A tap is handled by
		// AdvertisementShowAllListener, which reads the URL from the bean set as the tag below.
		String contentPattern = "<a href='"+advertisement.getLinkUrl()+"'>打开</a>";
		showAllButton.setText(Html.fromHtml(contentPattern));
		showAllButton.setTag(advertisement);
		
		// A non-null result is shown at once; a picture not at hand yet is set by
		// AdvertisementImageCallback when it loads.
		Bitmap bitmap = ImageLoader.loadBitmap(advertisement.getDate(), advertisement.getImageUrl(), picView, new AdvertisementImageCallback(this));
		
		if(bitmap != null){
			picView.setImageBitmap(bitmap);
		}
		
		// 显示文字"全部内容"按钮处理
		showAllButton.setOnClickListener(new AdvertisementShowAllListener(this));
		
	}
	
	@Override
	public final void initIntentData() {
		Intent intent = getIntent();
		// The mode defaults to 0 when the intent carries none, and the bean is read from advBean
		// in both modes.
		mode = intent.getIntExtra("mode", 0);
		
		advertisement = (AdvertisementBean) intent.getSerializableExtra("advBean");

		if (mode == 1) {
			// In mode 1 the content ID comes from parsing the collected message's content, not
			// from the advBean extra.
			collectMessage = (CollectMessageBean) intent.getSerializableExtra("collectMsg");
			
			AdvertisementBean bean = (AdvertisementBean) MessageParser.parseContent(collectMessage.getContent());
			contentId = bean.getContentId();
		} else {
			// fromJID is read only in mode 0.
			fromJid = intent.getStringExtra("fromJID");
			contentId = advertisement.getContentId();
		}
		
	}

	/**
	 * Collects all children views that are part of the parent view
	 */
	final public List collectChildViews(ViewGroup parent) {
		// Recurses into every ViewGroup and keeps only leaves, leaving the groups themselves out.
		// A layout holding a TextView and a frame with an ImageView gives [TextView, ImageView],
		// and a parent with no children gives an empty list.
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

	@Override
	protected void onDestroy() {
		// Cleared before super.onDestroy so the static reference stops pointing at the finished
		// screen.
		instance = null;
		super.onDestroy();
		releaseViews(findViewById(R.id.activity_main));

		// 把ImageLoader对象设为null来释放内存
		imageLoader = null;
		System.gc();
	}

	/**
	 * Text size choices scale the sizes the views had when the screen opened, then hide the text
	 * size bar.
	 */
	static class TextScaleListener implements View.OnClickListener {
		private final AdvertisementActivity activity;
		private final float scale, titleSize, dateSize, contentSize;

		TextScaleListener(AdvertisementActivity activity, float scale, float titleSize, float dateSize, float contentSize) {
			this.activity = activity;
			this.scale = scale;
			this.titleSize = titleSize;
			this.dateSize = dateSize;
			this.contentSize = contentSize;
		}

		@Override
		public void onClick(View v) {
			// COMPLEX_UNIT_PX matches the pixel values getTextSize returned, so a scale of 1.0
			// restores the original size exactly.
			activity.titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize * scale);
			activity.dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, dateSize * scale);
			activity.contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, contentSize * scale);
			activity.textSizeLayout.setVisibility(View.GONE);
		}
	}

	static class AdvertisementTextSmallListener extends TextScaleListener {
		AdvertisementTextSmallListener(AdvertisementActivity activity, float titleSize, float dateSize, float contentSize) {
			// 0.85: a 40 px title becomes 34 px.
			super(activity, 0.85f, titleSize, dateSize, contentSize);
		}
	}

	static class AdvertisementTextMiddleListener extends TextScaleListener {
		AdvertisementTextMiddleListener(AdvertisementActivity activity, float titleSize, float dateSize, float contentSize) {
			// 1.0 restores the sizes the screen opened with.
			super(activity, 1.0f, titleSize, dateSize, contentSize);
		}
	}

	static class AdvertisementTextLargeListener extends TextScaleListener {
		AdvertisementTextLargeListener(AdvertisementActivity activity, float titleSize, float dateSize, float contentSize) {
			// 1.2: a 40 px title becomes 48 px.
			super(activity, 1.2f, titleSize, dateSize, contentSize);
		}
	}

	static class AdvertisementTextMaxListener extends TextScaleListener {
		AdvertisementTextMaxListener(AdvertisementActivity activity, float titleSize, float dateSize, float contentSize) {
			// 1.4: a 40 px title becomes 56 px.
			super(activity, 1.4f, titleSize, dateSize, contentSize);
		}
	}

	/** Closes the text size bar without a change. */
	static class AdvertisementTextCancelListener implements View.OnClickListener {
		private final AdvertisementActivity activity;

		AdvertisementTextCancelListener(AdvertisementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			activity.textSizeLayout.setVisibility(View.GONE);
		}
	}

	/** The top bar's menu button opens or closes the text size bar. */
	static class AdvertisementMenuClickListener implements View.OnClickListener {
		private final AdvertisementActivity activity;

		AdvertisementMenuClickListener(AdvertisementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// A bar that is GONE or INVISIBLE becomes VISIBLE, and only a VISIBLE one closes.
			activity.textSizeLayout.setVisibility(
					activity.textSizeLayout.getVisibility() == View.VISIBLE ? View.GONE : View.VISIBLE);
		}
	}

	/**
	 * Builds the options menu's item views itself (through VIEW_CONSTRUCTOR_SIGNATURE) so that
	 * they get the screen's background; every other view is left to the inflater.
	 */
	static class AdvertisementViewFactory implements LayoutInflater.Factory {
		private static final String MENU_ITEM_VIEW = "com.android.internal.view.menu.IconMenuItemView";
		private final AdvertisementActivity activity;

		AdvertisementViewFactory(AdvertisementActivity activity) {
			this.activity = activity;
		}

		@Override
		public View onCreateView(String name, Context context, AttributeSet attrs) {
			// Returning null hands the view back to the inflater's normal creation.
			if (!MENU_ITEM_VIEW.equalsIgnoreCase(name)) {
				return null;
			}
			try {
				// Built by reflection from its name. Any failure, such as the class missing on a
				// device, returns null, and the inflater builds the item itself.
				final View view = (View) Class.forName(name).getConstructor(VIEW_CONSTRUCTOR_SIGNATURE)
						.newInstance(context, attrs);
				view.setBackgroundColor(activity.getResources().getColor(R.color.white));
				return view;
			} catch (Exception e) {
				return null;
			}
		}
	}

	/** The picture arrived after the screen was drawn. */
	static class AdvertisementImageCallback implements ImageCache.ImageCallback {
		private final AdvertisementActivity activity;

		AdvertisementImageCallback(AdvertisementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBitmapLoaded(Bitmap resource, ImageView imageView) {
			// A null picture is dropped, so a failed load leaves picView as it was.
			if (resource != null && activity.picView != null) {
				activity.picView.setImageBitmap(resource);
			}
		}

		@Override
		public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imagePath) {
			// Drawables other than BitmapDrawable are ignored.
			if (drawable instanceof BitmapDrawable) {
				onBitmapLoaded(((BitmapDrawable) drawable).getBitmap(), imageView);
			}
		}
	}

	/** "Open": shows the advertisement's page (the button carries the bean as its tag). */
	static class AdvertisementShowAllListener implements View.OnClickListener {
		private final AdvertisementActivity activity;

		AdvertisementShowAllListener(AdvertisementActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			AdvertisementBean bean = (AdvertisementBean) v.getTag();
			// A missing bean or an empty link opens nothing.
			if (bean == null || bean.getLinkUrl() == null || bean.getLinkUrl().length() == 0) {
				return;
			}
			Intent intent = new Intent(activity, WebViewActivity.class);
			intent.putExtra("url.key", bean.getLinkUrl());
			activity.startActivity(intent);
		}
	}
}
