/*
 * Shows a feed list whose first row is a header holding the signed-in user's name, signature,
 * avatar and background, plus views for an empty-feed message. Every constructor path ends in
 * initViews, which inflates the header, adds it with addHeaderView and fills it from FriendDao and
 * the account config, so the header exists before any adapter is set. The inflated sub-views are
 * kept in public fields such as noticeLayout, welcomeLayout and backgroundView for callers to
 * show, hide or rebind. The context must be a BaseActivity whenever the login account is read,
 * since it is cast directly.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.config.AppConfig;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.data.dao.FriendDao;
import com.raltarel.civetphone.model.bean.ContactItem;
import com.raltarel.civetphone.model.bean.UserInfo;
import com.raltarel.civetphone.util.AccountUtil;
import com.raltarel.civetphone.util.AvatarLoader;
import com.raltarel.civetphone.util.DynamicDataManager;
import com.raltarel.civetphone.util.EmojiUtil;
import app.util.ImageLoader;
import com.raltarel.view.widget.EmojiTextView;

import java.io.File;
import java.util.ArrayList;

/**
 * 朋友圈列表，继承于listview后的类，满足增加headerView的需求
 */
@SuppressLint("Instantiatable")
public class FriendCircleListView extends ListView {
	
	Context context;
	
	public RelativeLayout noticeLayout;
	// 清空时的布局
	public LinearLayout emptyLayout;
	// 清空时的提示图片
	public ImageView emptyImage;
	// 清空时的显示文字
	public TextView topTextView;
	public String currentText = "";
	
	public String imagePath;
	
	
	public ImageView backgroundView;
	
	

	public File imageDir;

	/** header */
	View headerView;

	/** 头像 */
	private ImageView avatarView;
	public RelativeLayout welcomeLayout;

	private FriendDao friendDao;

	/**
	 * Assigned in each constructor before initViews runs.
	 */
	public DynamicDataManager imageLoader;

	public FriendCircleListView(Context context) {
		super(context);
		this.context = context;
		imageLoader = new DynamicDataManager(context);
		initViews();
	}

	public FriendCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		imageLoader = new DynamicDataManager(context);
		initViews();
	}

	public FriendCircleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		imageLoader = new DynamicDataManager(context);
		initViews();
	}

	/**
	 * Delegates to the one-argument constructor, so the header is already built when the remaining
	 * lines run.
	 */
	public FriendCircleListView(Context context, ArrayList<ContactItem> list) {
		this(context);
		this.context = context;
		imageLoader = new DynamicDataManager(context);
	}

	/**
	 * 用来初始化控件 此处对控件进行响应的操作 header 头像等点击事件 样式
	 */
	private void initViews() {
		// On older platforms addHeaderView must come before an adapter is set; doing it in the
		// constructor keeps that order.
		headerView = LayoutInflater.from(context).inflate(R.layout.header, null);
		// 添加header视图
		addHeaderView(headerView);

		
		// 清空时进行设置
		emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
		emptyImage = (ImageView) findViewById(R.id.empty_image);
		topTextView = (TextView) findViewById(R.id.thost_top); 
		
		// Makes the empty-state image a square, AppContext.imageSize wide and high, with no
		// margins; the cast requires its parent to be a LinearLayout.
		LinearLayout.LayoutParams params1 = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
		params1.setMargins(0, 0, 0, 0);
		params1.width = AppContext.imageSize;
		params1.height = AppContext.imageSize;
		emptyImage.setLayoutParams(params1);
		
		
		ImageLoader.loadDrawable(R.drawable.no_friendcircle_articles, emptyImage,context);
		
		// 清空时给提示语句
		topTextView.setText(getResources().getString(R.string.friend_nodata_text));
		
		welcomeLayout = (RelativeLayout) headerView.findViewById(R.id.welcome_layout);

		EmojiTextView txt1 = (EmojiTextView) headerView.findViewById(R.id.textView1);
		txt1.setAllowChangeFontSize(true);
		txt1.setFontSizeType(5);

		noticeLayout = (RelativeLayout) headerView.findViewById(R.id.notice_layout);
		EmojiTextView noticeText = (EmojiTextView) headerView.findViewById(R.id.notice_count_text);
		noticeText.setAllowChangeFontSize(true);
		noticeText.setFontSizeType(3);
		noticeText.setTextString(context.getResources().getString(R.string.friend_revert_count));

		// 初始化用户信息
		friendDao = FriendDao.getInstance(context);
		// 获取用户基本信息
		UserInfo userInfo = friendDao.getUserInfo(EmojiUtil.buildUserId(AccountUtil.getConfig(context, false).account, AccountUtil.getConfig(context, false).domain));

		// The display name falls back in order: user name, then nick name, then login account. For
		// example, an empty user name with nick name "Kit" shows "Kit". Null and empty strings
		// both count as missing.
		String userNameStr = "";
		String nickNameStr = "";
		if (userInfo != null) {
			userNameStr = userInfo.getUserName();
			nickNameStr = userInfo.getNickName();
		}
		if (userNameStr != null && userNameStr.length() > 0) {
			txt1.setTextString(userNameStr);
		} else if (nickNameStr != null && nickNameStr.length() > 0) {
			txt1.setTextString(nickNameStr);
		} else {
			txt1.setTextString(((BaseActivity) context).getLoginConfig().account);
		}

		// 个性签名
		EmojiTextView txt3 = (EmojiTextView) headerView.findViewById(R.id.sign_text);
		txt3.setAllowChangeFontSize(true);
		txt3.setFontSizeType(2);
		// Without a stored profile, the signature view keeps whatever text the layout gives it.
		if (userInfo != null) {
			txt3.setTextString(userInfo.getSignature());
		}

		// 设置头像
		avatarView = (ImageView) headerView.findViewById(R.id.imageView2);
		String avatatPath = AppConfig.ROOT_PATH + File.separator + AvatarLoader.avatarDir + File.separator
				+ ((BaseActivity) context).getLoginConfig().account;
		// 当获取到用户的性别为女时，加载女性默认头像图片，否则加载默认男性头像
		if (userInfo != null && userInfo.getSex().equals(context.getResources().getString(R.string.sex_woman))) {
			AvatarLoader.loadAvatar(context, EmojiUtil.buildUserId(AccountUtil.getConfig(context, false).account, AccountUtil.getConfig(context, false).domain), avatarView, R.drawable.h002);
		} else {
			AvatarLoader.loadAvatar(context, EmojiUtil.buildUserId(AccountUtil.getConfig(context, false).account, AccountUtil.getConfig(context, false).domain), avatarView, R.drawable.h001);
		}

		noticeLayout.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		avatarView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});

		backgroundView = (ImageView) headerView.findViewById(R.id.imageView_background);
		ImageLoader.loadDrawable(R.drawable.back_ground, backgroundView,context);

		backgroundView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
		// The listener removes itself on its first call and returns false, which cancels only that
		// one drawing pass; later frames draw normally.
		headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
			@Override
			public boolean onPreDraw() {
				headerView.getViewTreeObserver().removeOnPreDrawListener(this);
				return false;
			}
		});
		// A transparent selector hides the row press highlight. setItemsCanFocus(true) lets
		// focusable views inside rows, including the header, receive focus instead of the row
		// itself.
		setSelector(new ColorDrawable(Color.TRANSPARENT));
		setItemsCanFocus(true);
	}

	public View.OnClickListener headerClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	/**
	 * 点击事件
	 */
	public View.OnClickListener welcomeClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
			
		}
	};

	public View.OnClickListener avatarClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
		}
	};

}
