/*
 * A ListView whose header shows the signed-in user's display name, signature and avatar, a row for
 * reply notices and a tappable background image, with an empty-state layout set up alongside. Each
 * constructor that takes attributes stores the context, creates the dialog helper and then builds
 * everything in initView. Taps on the header start other screens. The background image opens a
 * three-item popup whose choices start screens for result with request codes 1, 2 and 3, so the
 * results arrive in the hosting activity. The context is cast to Activity and BaseActivity, so it
 * must be a BaseActivity.
 */
package com.raltarel.view.widget.FriendView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.app.ui.CameristActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.PersonalDynamicActivity;
import com.raltarel.civetphone.app.ui.RevertCommentNoticeActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;
import app.util.ToastUtil;
import com.raltarel.view.widget.DensityUtil;

import util.PermissionUtil;
import util.AccountHelper;
import util.StringUtil;
import app.util.ImageLoader;
import util.NetImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import config.PathConfig;
import dialog.AlertDialogUtil;
import com.raltarel.civetphone.data.dao.VCardManager;
import popup.PopupListBuilder;
import bean.PopupMenuItem;
import trace.ClickTrace;

@SuppressLint("Instantiatable")
public class FriendCircleListView  extends ListView {
	
	public FriendCircleListView(Context context) {
		this(context, null);
	}

	/**
	 * Field initializers such as onGalleryClick run right after super(), so they are already set
	 * when initView runs below.
	 */
	public FriendCircleListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		this.popupHelper = new AlertDialogUtil(context);
		initView();
	}
	
	public FriendCircleListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		this.popupHelper = new AlertDialogUtil(context);
		initView();
	}
	
	/**
	 * Holds the constructor's context, which later code casts to Activity or BaseActivity to start
	 * screens and read the login config.
	 */
	public Context context;
	
	public RelativeLayout welcomeLayout;
	public RoundRectImageView avatarView;
	
	public RelativeLayout noticeLayout;
	
	 // 没有数据显示布局
    public LinearLayout emptyLayout;
    // 没有数据显示图片
    public ImageView emptyImage;
    // 没有数据显示文字1
    public TextView topText;
    // 没有数据显示文字2
    public TextView downText;
    // 试试按钮按钮
    public Button tryButton;
    
    public ImageView backgroundImage;

    /** Path of the photo the screen took for the background. */
    public String tag;
    
    public AlertDialogUtil popupHelper; 
    
    public View headerView;
    
    public String accountName;
    
    public VCardManager vCardManager;
    
    /**
     * Inflates and attaches the header first, then wires the empty-state views, fills the header
     * from the user's card and binds the click handlers.
     */
    public final void initView() {
		headerView = LayoutInflater.from(context).inflate(R.layout.header, null);
		this.addHeaderView(headerView);
		
        //空界面相关组件
        emptyLayout = (LinearLayout)findViewById(R.id.empty_show);//空界面显示
        emptyImage = (ImageView)findViewById(R.id.empty_image);//图片
        tryButton = (Button)findViewById(R.id.btn_try_do); //按钮
        // The empty state offers a visible button labelled with the post-article text, while the
        // second text line is hidden below.
        tryButton.setText(context.getResources().getString(R.string.friend_circle_article_post));
        tryButton.setVisibility(View.VISIBLE);
        
        topText = (TextView)findViewById(R.id.thost_top);//文字1
        downText =(TextView)findViewById(R.id.thost_down);//文字2
        downText.setVisibility(View.GONE);
  	 
	      LinearLayout.LayoutParams imgParm = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
	      // Pushes the empty-state image down by 25dp, converted to pixels for the current screen
	      // density.
	      imgParm.setMargins(0, DensityUtil.dip2px(context.getResources(), 25), 0, 0);
	      emptyImage.setLayoutParams(imgParm);
	     
	      //设置空显示界面图片
	      ImageLoader.loadDrawable(R.drawable.pic_empty_moments, emptyImage, context);
	      topText.setText(getResources().getString(R.string.friend_nodata_text));
		
		welcomeLayout = (RelativeLayout)headerView.findViewById(R.id.welcome_layout);
		EmojiTextView textView1 = (EmojiTextView)headerView.findViewById(R.id.textView1);
		textView1.setAllowChangeFontSize(true);
		textView1.setFontSizeType(3);
		
		noticeLayout = (RelativeLayout)headerView.findViewById(R.id.notice_layout);
		EmojiTextView textView2 = (EmojiTextView)headerView.findViewById(R.id.notice_count_text);
		textView2.setAllowChangeFontSize(true);
		textView2.setFontSizeType(3);
		textView2.setTextString(context.getResources().getString(R.string.friend_revert_count));
		
		vCardManager = VCardManager.getInstance(context);
		// The card is keyed by the user name with the chat domain. It may be null, and then every field
		// below keeps its fallback.
		VCardInfo vCard = vCardManager.getVCard(StringUtil.addDefaultDomain(AccountHelper.getInstance(context).getUserName()));
		
		// Starting from empty strings lets a null card fall through to the login name below.
		String name = "";
		String nickname = "";
		if (vCard != null) {
			name = vCard.getName();
			nickname = vCard.getNickName();
		}
		// Name wins over nickname, and an empty string counts as missing. For example, with name
		// "" and nickname "Ann", the header shows "Ann".
		if (name != null && name.length() > 0)
			textView1.setTextString(name);
		else if (nickname != null && nickname.length() > 0)
			textView1.setTextString(nickname);
		else{
			// Last fallback, the login user name, which requires the context to be a BaseActivity.
			textView1.setTextString(((BaseActivity)context).getLoginConfig().getUserName());
		}
		
		
		EmojiTextView sign_text = (EmojiTextView) headerView.findViewById(R.id.sign_text);
		sign_text.setAllowChangeFontSize(true);
		sign_text.setFontSizeType(2);
		// Without a card, the signature keeps whatever text the layout gives it.
		if (vCard != null) sign_text.setTextString(vCard.getIntroduction());
		
		avatarView = (RoundRectImageView)headerView.findViewById(R.id.imageView2);
		avatarView.setType(1);
		avatarView.setBorderRadius(15);

		//设置头像图片
		String path = PathConfig.basePath+File.separator+NetImageLoader.avatarDir;
		
		String userID = ((BaseActivity)context).getLoginConfig().getUserName();
		if(vCard != null && vCard.getSex().equals(context.getResources().getString(R.string.sex_woman))){
			NetImageLoader.loadAvatar(context,StringUtil.addDefaultDomain(AccountHelper.getInstance(context).getUserName()),avatarView,R.drawable.pin_person_nophoto_96);
		}else{
			NetImageLoader.loadAvatar(context,StringUtil.addDefaultDomain(AccountHelper.getInstance(context).getUserName()),avatarView,R.drawable.pin_person_nophoto_96);
		}
		
		
		//绑定消息点击跳转事件
		noticeLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTrace.onClickStart(v);
				// The try/finally pairs every onClickStart with onClickEnd, even when starting the
				// activity throws.
				try {
					Intent intent = new Intent();
					intent.setClass(context, RevertCommentNoticeActivity.class);
					intent.putExtra("fromactivity", "friend");
					intent.putExtra("type", "notice");
					context.startActivity(intent);
				} finally {
					ClickTrace.onClickEnd();
				}
				
			}
		});
		
		//绑定用户个人动态点击事件
		avatarView.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTrace.onClickStart(v);
				try {
					Intent intent = new Intent();
					intent.setClass(context, PersonalDynamicActivity.class);
					// Passes the user's own account, with the default domain added and lowercased,
					// so the personal feed opens for the current user.
					intent.putExtra("selranoAccount", StringUtil.addDefaultDomain(((BaseActivity)context).getLoginConfig().getUserName()).toLowerCase());
					context.startActivity(intent);
				} finally {
					ClickTrace.onClickEnd();
				}
				
			}
		});
		
		// 绑定背景图片的点击事件
		backgroundImage = (ImageView) headerView.findViewById(R.id.imageView_background);
		backgroundImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTrace.onClickStart(v);
				try {
					// Builds the menu in a fixed order: gallery, camera, then the third capture
					// screen, each item using one of the listener fields below.
					List<PopupMenuItem> items = new ArrayList<PopupMenuItem>();
					PopupMenuItem menuItem = new PopupMenuItem();
					menuItem.setTitle(context.getResources().getString(R.string.image_storage));
					menuItem.setOnClickListener(onGalleryClick);
					items.add(menuItem);

					menuItem = new PopupMenuItem();
					menuItem.setTitle(getResources().getString(R.string.camera));
					menuItem.setOnClickListener(onCameraClick);
					items.add(menuItem);

					menuItem = new PopupMenuItem();
					menuItem.setTitle(getResources().getString(R.string.camerist_photo));
					menuItem.setOnClickListener(onCameristClick);
					items.add(menuItem);

					final PopupListBuilder popupListBuilder = new PopupListBuilder(context);
					popupListBuilder.setItems(items);

					popupHelper.showPopup(popupListBuilder, true);
				} finally {
					ClickTrace.onClickEnd();
				}

			}
		});
		
		// Waits for the first pre-draw in which the header has a real height, then removes itself,
		// so it stops running once the header is measured. Returning true lets every frame draw.
		headerView.getViewTreeObserver().addOnPreDrawListener(
			    new ViewTreeObserver.OnPreDrawListener(){

			        @Override
			        public boolean onPreDraw() {
			            if(headerView.getMeasuredHeight() > 0){
			            	headerView.getViewTreeObserver().removeOnPreDrawListener(this); //防止执行多次
			            }
			            return true;
			        }
			    });
		// A fully transparent selector means tapped rows show no highlight.
		this.setSelector(new ColorDrawable(0x00000000)); //关闭全局选中效果
		// Lets focusable views inside rows take focus and clicks instead of the row swallowing
		// them.
		this.setItemsCanFocus(true);        
	}
    
	/**
	 * Opens the media picker limited to one item and tagged as coming from the friends circle. The
	 * pick returns to the hosting activity's onActivityResult with request code 1.
	 */
	public OnClickListener onGalleryClick = new OnClickListener() {
		public void onClick(View v) {
			ClickTrace.onClickStart(v);
			try {
				Intent intent_MultiChoiceAllSdcardImageAndVideoActivity = new Intent();
				intent_MultiChoiceAllSdcardImageAndVideoActivity.setClass(context,
								MultiChoiceAllSdcardImageAndVideoActivity.class);
				intent_MultiChoiceAllSdcardImageAndVideoActivity.putExtra("limitsize", 1);
				intent_MultiChoiceAllSdcardImageAndVideoActivity.putExtra("from",
						"friendsCircle");
				((Activity) context)
						.startActivityForResult(intent_MultiChoiceAllSdcardImageAndVideoActivity,
								1);
				// The popup closes only after the picker has been started.
				popupHelper.dismiss();
			} finally {
				ClickTrace.onClickEnd();
			}
			
		}
	};
	
	/**
	 * Starts the camera with request code 2, but only when openMemCardSet reports storage present
	 * and the camera permission check, tagged with code 52, passes. Without storage it shows a
	 * toast asking for a card instead.
	 */
	public OnClickListener onCameraClick = new OnClickListener() {
		@Override
		public void onClick(View arg0) {
			ClickTrace.onClickStart(arg0);
			try {
				BaseActivity baseActivity = (BaseActivity) context;
				boolean isInserted = baseActivity.openMemCardSet();
				if (isInserted) {
					// When the check returns false, nothing is started here, and the popup is
					// still dismissed below.
					if (PermissionUtil.checkPermission((Activity) context, Manifest.permission.CAMERA, 52)) {
						Intent mpIntent = new Intent(context, CameraActivity.class);
						((Activity) context).startActivityForResult(mpIntent, 2);
					}
				} else {
					ToastUtil.showToast(FriendCircleListView.this.getResources().getString(R.string.insert_sdcard));
				}
				popupHelper.dismiss();
			} finally {
				ClickTrace.onClickEnd();
			}
			
		}
	};
	
	/**
	 * Starts the third capture screen with request code 3, dismissing the popup before the launch
	 * rather than after it.
	 */
	public OnClickListener onCameristClick = new View.OnClickListener() {
		public void onClick(View v) {
			ClickTrace.onClickStart(v);
			try {
				Intent startIntent = new Intent();
				startIntent.setClass(context, CameristActivity.class);
				popupHelper.dismiss();
				((BaseActivity) context).startActivityForResult(startIntent, 3);
			} finally {
				ClickTrace.onClickEnd();
			}
			
		}
	};

}
