/*
 * A ListView whose header shows a user's profile: cover background, avatar, name, signature, a
 * post-image button and a praise icon, plus an empty-state image and text for when there are no
 * entries. All header views are inflated and wired once in initViews, which every view-only
 * constructor calls. The public setters then toggle the today, last-data and empty sections and
 * fill in the name and signature. Click handlers for the avatar and cover come only from the two
 * listener setters, and loadBackgroundImage resolves the cover path and hands it to the image
 * loader.
 */
package com.raltarel.civetphone.view.widget.FriendView;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.model.bean.ContactItem;
import com.raltarel.civetphone.util.DrawableUtil;
import com.raltarel.civetphone.util.DynamicDataManager;
import app.util.ImageLoader;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.civetphone.view.widget.util.DisplayUtil;

import java.util.ArrayList;

@SuppressLint("Instantiatable")
public class PersonalDynamicView extends ListView  {
	Context context;
	private RelativeLayout todayLayout;
	private EmojiTextView personalWordView;
	private RelativeLayout lastDataLayout;
	private ImageView postImage;
	private ImageView personalPhoto;
	private EmojiTextView personalName;
	
	public ImageView backgroundImage;
	/**
	 * Last resolved cover path, either a local storage path or serverUrl plus the cover path.
	 */
	private String imagePath;
	
	private LinearLayout emptyLayout;
	private ImageView emptyImage;
	private EmojiTextView signText;
	
	private TextView emptyText;
	
	/**
	 * Null when initViews runs, so the photo gets a real listener only through setHeadOnListenter.
	 */
	private OnClickListener headListener = null;
	private OnClickListener praiseListener = null;
	
	public ImageView praiseIcon;
	
	DynamicDataManager dataManager;
	
	View headerView;
	
	public PersonalDynamicView(Context context, ArrayList<ContactItem> contacts) {  
        this(context);
        
        this.context = context;
       
    }  	
	
	public PersonalDynamicView(Context context){
		super(context);
		
		initViews( context );
		
		this.context = context;
	}
	
	public PersonalDynamicView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		initViews( context );
		
		this.context = context;
	}

	public PersonalDynamicView(Context context, AttributeSet attrs,int defStyle){
		super(context, attrs, defStyle);
		
		initViews( context );
		
		this.context = context;
	}
	
	public void setTodayView(int visible){
		todayLayout.setVisibility(visible);
	}
	
	public void setLastDataView(int visible){
		lastDataLayout.setVisibility(visible);
	}
	
	public void setEmptyDataView(int visible){
		emptyLayout.setVisibility(visible);
	}
	
	public void setPersonalName(String name){
		personalName.setTextString(name);
	}
	
	public void setSignText(String signText){
		this.signText.setTextString(signText);
	}
	
	public ImageView getPersonalPhoto(){
		return personalPhoto;
	}
	
	public void setHeadOnListenter(OnClickListener headListener) {
		this.headListener = headListener;

		// Applies the listener at once when the photo view already exists; the field keeps it as
		// well.
		if (personalPhoto != null)
			personalPhoto.setOnClickListener(headListener);

	}
	
	public void setBackgroudPraiseListener(OnClickListener praiseListener) {
		this.praiseListener = praiseListener;
		
		if (backgroundImage != null)
			backgroundImage.setOnClickListener(praiseListener);
	}
	
	private void initViews(Context context){
		this.context = context;
		dataManager = new DynamicDataManager(context);
		
		// Inflated with a null parent and then added as a list header, so it scrolls with the
		// entries.
		headerView = LayoutInflater.from(context).inflate(R.layout.header, null, true);
		// 25 dp of bottom padding is converted to pixels for the current screen density.
		headerView.setPadding(0, 0, 0, DisplayUtil.dipToPx(this.getResources(), 25));
		this.addHeaderView(headerView);
		
		todayLayout = (RelativeLayout) headerView.findViewById(R.id.layout_today);
		
		personalWordView = (EmojiTextView) headerView.findViewById(R.id.personal_word);
		personalWordView.setAllowChangeFontSize(true);
		personalWordView.setFontSizeType(2);
		Resources resource = context.getResources();
		personalWordView.setTextString(resource.getString(R.string.personal_word_text));
		lastDataLayout = (RelativeLayout) headerView.findViewById(R.id.last_data_layout);
		
		// These three are looked up on the list itself, not on headerView.
		emptyLayout = (LinearLayout) this.findViewById(R.id.empty_show);
		emptyImage = (ImageView) this.findViewById(R.id.empty_image);
		emptyText = (TextView) this.findViewById(R.id.thost_top);
		
		LinearLayout.LayoutParams imageParams = (LinearLayout.LayoutParams) emptyImage.getLayoutParams();
		// The top margin is the header's top-padding dimension plus half the header image-height
		// dimension; for example, 20 px and 100 px give a 70 px margin.
		imageParams.setMargins(0, resource.getDimensionPixelSize(R.dimen.header_relativelayout1_paddingtop) + resource.getDimensionPixelSize(R.dimen.header_imageview5_layout_height)/2, 0, 0);
		// Width and height both come from AppContext.emptyImageSize, so the image is square.
		imageParams.width = AppContext.emptyImageSize;
		imageParams.height = AppContext.emptyImageSize;
		emptyImage.setLayoutParams(imageParams);
		DrawableUtil.loadDrawable(R.drawable.no_personal_dynamic, emptyImage, context);
		
		emptyText.setText(this.getResources().getString(R.string.no_personal_dynamic));
		
		//友友圈发图片动态图标
		postImage = (ImageView) headerView.findViewById(R.id.personal_imagepost);
		postImage.setOnClickListener(new PostImageClickListener(this));
		
		personalName = (EmojiTextView) headerView.findViewById(R.id.textView1);
		personalName.setAllowChangeFontSize(true);
		personalName.setFontSizeType(5);
		
		signText = (EmojiTextView) headerView.findViewById(R.id.sign_text);
		signText.setAllowChangeFontSize(true);
		signText.setFontSizeType(2);
		this.signText.setVisibility(View.VISIBLE);
		
		//个人头像
		personalPhoto = (ImageView) headerView.findViewById(R.id.imageView2);
		// headListener is still null here because field initializers run before this constructor
		// body; setHeadOnListenter later replaces it.
		personalPhoto.setOnClickListener(headListener);
		
		//朋友圈背景
		backgroundImage = (ImageView) headerView.findViewById(R.id.imageView_background);
		praiseIcon = (ImageView) headerView.findViewById(R.id.cover_praise_icon);
		
		ViewTreeObserver vto = headerView.getViewTreeObserver();
		// Registered on the header's tree observer, so the listener, which holds this view, is
		// called before that tree is drawn.
		vto.addOnPreDrawListener(new HeaderPreDrawListener(this));
		
		//去掉选中后背景色
		this.setSelector(new ColorDrawable(0));
		//让item具有自己的焦点
		this.setItemsCanFocus(true);
	}
	
    public void setAdapter(ArrayAdapter<String> adapter) {  
        super.setAdapter(adapter);  
	 }  
	 
	 public final void loadBackgroundImage(String coverUrl, String serverUrl){
			if (coverUrl != null) {
				
				// Characters 1 to 7 decide the source: "/storage/emulated/0/c.jpg" is used as is,
				// while "/cover/c.jpg" becomes serverUrl + "/cover/c.jpg". A coverUrl shorter than
				// 8 characters makes substring throw.
				if(coverUrl.substring(1,8).equals("storage")){
					imagePath = coverUrl;
				}else{
					imagePath = serverUrl + coverUrl;
				}
				
				// The listener is given the raw coverUrl, not the resolved imagePath.
				ImageLoader.loadImage(imagePath,
						backgroundImage,
						new BackgroundImageLoadListener(this, coverUrl));
			}

	  }
	 
	 /**
	  * Both listeners are built by field initializers and hold this view.
	  */
	 public OnClickListener itemClickListener = new ItemClickListener(this);
	
	public OnClickListener itemLongClickListener = new ItemLongClickListener(this);
}
