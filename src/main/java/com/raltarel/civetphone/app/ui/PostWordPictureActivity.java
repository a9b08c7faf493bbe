/*
 * Lets the user compose a friend-circle post from text plus up to nine pictures, a recorded video
 * (mode 2) or a shared chat message (mode 1). onCreate calls parserIntent to read the launching
 * intent, then init builds the views for that mode. Child screens (gallery, camera, image viewer,
 * visibility range, mention picker, map) report back through onActivityResult, which updates
 * imagePaths and mediaTypes, two lists kept index-aligned, and redraws the grid with
 * bindImageViews. Send runs postListener and then publishPost, which copies text, mentions,
 * visibility, place and media into one ChatMessage, saves it through FriendCircleDao, returns it
 * with result 197 and finishes. The static currentInstance and imageCount describe the live screen
 * and are reset in onDestroy.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.TrafficStats;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import trace.ClickTracer;

import selrano.config.AppConstant;

import app.contact.ImageCache;
import app.contact.MessageParser;

import app.dialog.DialogHelper;

import app.item.AlertItem;

import logging.Logger;

import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.MediaMsg;

import app.model2.AddressTriple;
import app.model2.ChatMessage;
import app.model2.ClickableItem;

import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.GroupInfoDao;
import app.store.VCardDao;

import app.ui.view.AlertDialogView;

import app.util.SelranoUtil;
import util.DateUtil;
import app.util.FormValidator;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;
import com.raltarel.view.widget.input.InputComponent;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import org.apache.commons.lang.StringEscapeUtils;
import org.jivesoftware.smack.packet.RosterPacket;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * 发表说说界面
 */
@SuppressLint("NewApi")
public class PostWordPictureActivity extends BaseActivity {
	public AppContext application;
	public NoShareEditText wordText;
	public ImageButton backButton;
	public Button sendButton;
	public LinearLayout middleLayout;
	
	public DialogHelper dialog;
	
	public String sendTime;
	public RelativeLayout imageLayout;
	// 图片
	public ImageView imageView1;
	public ImageView imageView2;
	public ImageView imageView3;
	public ImageView imageView4;
	public ImageView imageView5;
	public ImageView imageView6;
	public ImageView imageView7;
	public ImageView imageView8;
	public ImageView imageView9;
	public List<ImageView> imageViews;
	/**
	 * Paths of the attached media in display order; index i is shown in slot i of imageViews and
	 * is typed by mediaTypes at the same index.
	 */
	public ArrayList<String> imagePaths = new ArrayList<String>();
	/**
	 * One entry per imagePaths entry: "image" for pictures, "video" for the thumbnail and the
	 * video file in mode 2. publishPost sends this list as the receivers field.
	 */
	public List<String> mediaTypes = new ArrayList<String>();
	/**
	 * Static, so it is shared by every instance; it is reset to 0 in onDestroy.
	 */
	public static int imageCount;
	
	/**
	 * Path of a camera shot being processed. It is set by cameraListener or the intent, read by
	 * the worker thread and the handler, and cleared once the image is added.
	 */
	public String picturePath = null;
	
	public LinearLayout advLayout;
	public ImageView advImage;
	public TextView advTitle;
	
	public String postStyle = null;
	public InputComponent inputComponent;
    public boolean flagClick = false;
    
    public static PostWordPictureActivity currentInstance; 
    public FriendCircleDao postManager;
    public ChatMessage postInfo;
    
    /**
     * Screen mode from the intent extra "mode": 1 shares the message in messageText2, 2 posts the
     * video at videoPath, and any other value is a normal text and picture post.
     */
    public int mode = 0;
    public String messageText2 = null;
    /**
     * Timestamp part of the camera file name "friend_<timestamp>.png". It stays empty until
     * cameraListener fills it, so earlier paths end in "friend_.png".
     */
    public String timeStampText = "";
    public String videoPath = null;
    public String videoImagePathText = null;
    public ImageView startVideoView;
    public String collectPathText = null;
    public String collectPath;
    public String strActivityData;
    
    /**
     * Returns null before onCreate and after onDestroy, because only those two methods assign
     * currentInstance.
     */
    public static PostWordPictureActivity getInstance() {
		return currentInstance;
	}
    
    public LinearLayout friendSettingLayout;
    public RelativeLayout visualRangeLayout, mentionLayout;
	public RelativeLayout displayPositionLayout;
	public EmojiTextView visualRangeText, visualRangeLabel;
	public EmojiTextView mentionText, mentionLabel;
	public EmojiTextView displayPositionText;
	
	public float[] fontSizes = null;
	
	/**
	 * Account ids chosen in the mention picker. publishPost joins them with commas, and choosing
	 * the private range clears them.
	 */
	public ArrayList<String> mentionMembers = new ArrayList<String>();
	
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
    	// setContentView must run before init, because every findViewById there depends on this
    	// layout.
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.post_word_picture);
    	application = (AppContext) getApplication();
    	currentInstance = this;
		// The dialog must exist before parserIntent, because a "camera" extra makes parserIntent
		// show a progress dialog at once.
		dialog = new DialogHelper(this);
		initTopBar(getResources().getString(R.string.post_pic_word));
		
		// Must run before init, which reads postStyle, mode, messageText2, videoPath, collectPath
		// and collectPathText from the values set here.
		parserIntent();
		// Five text sizes, indexed by the user's font-size setting in init, so that setting must
		// be in the range 0 to 4.
		fontSizes = new float[]{getResources().getDimension(R.dimen.font_m_small),
				getResources().getDimension(R.dimen.font_m_middle),getResources().getDimension(R.dimen.font_m_big),
				getResources().getDimension(R.dimen.font_m_superbig),getResources().getDimension(R.dimen.font_m_mostbig)};
		
		init();
		postManager = FriendCircleDao.getInstance(context);
    	Calendar now = Calendar.getInstance();
		long millis = now.getTimeInMillis();
		// The post's send time is taken here, when the screen opens, and publishPost reuses it
		// unchanged.
		sendTime = DateUtil.formatTime(millis);
		TrafficStats.getTotalRxBytes();
		TrafficStats.getTotalTxBytes();
    }
    
    @Override
    public void onDestroy() {
    	super.onDestroy();
    	TrafficStats.getTotalRxBytes();
    	TrafficStats.getTotalTxBytes();

		// Clearing the statics keeps a later screen from seeing this one's count, and makes
		// getInstance return null once this activity is gone.
		imageCount = 0;
		postListener = null;
		visualRangeListener = null;
		mentionListener = null;
		locationListener = null;
		currentInstance = null;
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // 定位权限请求
            case 53:
                if (grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED)) {
                	// When access is granted, the map opens with an empty AlertItem, the same as a
                	// direct tap on the location row.
                	openMapActivity(new AlertItem("", 0, 0, "", 0));
                } else {
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
                    	// Denial only shows the explanation dialog on API 23 and later, where
                    	// runtime permissions exist.
                    	showPermissionDialog(context.getResources().getString(R.string.location_permission));
                    } 
                }
                break;

        }
    }
    
    @Override
	public void onResume() {
		super.onResume();
		application.setVerify(true);
		// The emoji and input panel is hidden on every return to the screen; it reappears only
		// when the text field is touched.
		inputComponent.setVisibility(View.GONE);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

    public final void init() {
    	friendSettingLayout=(LinearLayout)findViewById(R.id.friend_setting_layout);
    	visualRangeLayout=(RelativeLayout)findViewById(R.id.visual_range_layout);
    	mentionLayout=(RelativeLayout)findViewById(R.id.mention_layout);
    	imageLayout = (RelativeLayout) findViewById(R.id.layout_imageview);
		// 返回按钮
		backButton = (ImageButton) findViewById(R.id.title_back);
		startVideoView = (ImageView) findViewById(R.id.start_video_iv);
		backButton.setVisibility(View.VISIBLE);
		// Back in the title bar goes through the same confirm dialog as the hardware back key.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
				back();
				}finally{
					ClickTracer.end();
				}
			}
		});
		
		// A text-only post hides the picture grid and pulls the settings block up to the top.
		if (postStyle != null && postStyle.equals("onlywords")) {
			imageLayout.setVisibility(View.GONE);
			RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) friendSettingLayout.getLayoutParams();
			params.setMargins(0, DensityUtil.dpToPx(getResources(), 0), 0, 0);
			friendSettingLayout.setLayoutParams(params);
		}
		
		inputComponent=(InputComponent)findViewById(R.id.input_component);
		inputComponent.setMode(4);
		inputComponent.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				ClickTracer.begin(arg0);
				try {
					
				}finally{
					ClickTracer.end();
				}
			}
		});
		middleLayout=(LinearLayout)findViewById(R.id.middle_layout);
		middleLayout.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
					InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
					inputComponent.setVisibility(View.GONE);
				}finally{
					ClickTracer.end();
				}
			}
		});
		advLayout = (LinearLayout) findViewById(R.id.adv_layout);
		advImage = (ImageView) findViewById(R.id.adv_img);
		advTitle = (TextView) findViewById(R.id.adv_title);
		// 发送
		sendButton = (Button) findViewById(R.id.bund_ignore_btn);
		sendButton.setText(context.getResources().getString(R.string.friend_circle_article_post));
		sendButton.setVisibility(View.VISIBLE);
		// The listener fields are assigned when the object is constructed, so they are already set
		// here; onDestroy sets them to null.
		sendButton.setOnClickListener(postListener);
		// 文本输入框
		wordText = (NoShareEditText) findViewById(R.id.editText1);
		inputComponent.setEditText(wordText);
		// A fresh ChatMessage that publishPost fills in; without collected text, the field starts
		// with this message's content.
		postInfo = new ChatMessage();
		String collectText=collectPathText;
		if (collectText!=null) {
			// Shared content arrives with Java escape sequences, so a literal backslash followed
			// by n becomes a real line break before it is shown.
			collectPathText = StringEscapeUtils.unescapeJava(collectText);
			wordText.setText(collectPathText);
		} else{
			wordText.setText(postInfo.getContent());
		}
		
		
		int size =SelranoUtil.loadUserSettings(context).getFontSize();
		// The size is applied in pixel units because the values come from getDimension, which
		// already returns pixels.
		wordText.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSizes[size]);
        
        wordText.clearFocus();
        
        wordText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                //监听输入文本长度变化情况
            	String presurvey=wordText.getText().toString().trim();
            	// FormValidator checks the field against the integer resource limit and is given
            	// the limit message resource.
            	boolean isoverLimit = FormValidator.isOverLimit(wordText, context.getResources().getInteger(R.integer.friends_post_words_limit), R.string.friend_post_limit);
        		if(isoverLimit){
        			//多余的字符串截取掉
        			String str =presurvey.substring(0, 2000);    
        			wordText.setText(str);
        			wordText.setSelection(str.length());//光标位置设置到文末
        		}
            }
        });
        wordText.setOnTouchListener(new OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// On DOWN the parent is told not to intercept, so the field can scroll its own
				// text; on UP interception is allowed again and the input panel opens.
				switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                	 //通知父控件不要干扰
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    break;
                case MotionEvent.ACTION_UP:
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                    inputComponent.setVisibility(View.VISIBLE);
                    inputComponent.showInputPanel();
                    break;
				}
                //注意一定要调用此方法，会使当前EditText获得数据渲染编辑的能力
				v.onTouchEvent(event);
				// Returning true consumes the event; the call above has already handed it to the
				// EditText itself.
				return true;
			}
		});
        // Mode 1 replaces the grid with a preview card of the shared message. Only video,
        // advertisement and casestudy messages fill it; other types leave it empty.
        if(mode == 1){
        	advLayout.setVisibility(View.VISIBLE);
        	imageLayout.setVisibility(View.GONE);//隐藏选图片
			BaseMsg msg = MessageParser.parse(messageText2);
			if (msg.getMsgType() == BaseMsg.MsgType.video) {
				showVideo(msg);
			} else if (msg.getMsgType() == BaseMsg.MsgType.advertisement
					|| msg.getMsgType() == BaseMsg.MsgType.casestudy) {
				showAdvertisement(msg);
			}
        }else if(mode == 2){
        	// Mode 2 shows the video's thumbnail in the first slot and saves it as a PNG, and the
        	// post later sends that PNG with the video.
        	Bitmap bitmap = ImageUtils.getVideoThumbnail(videoPath);
			imageView1 = (ImageView) findViewById(R.id.image1);
			if (null != bitmap) {
				imageView1.setOnClickListener(videoClickListener);
				imageView1.setImageBitmap(bitmap);
				startVideoView.setVisibility(View.VISIBLE);
				startVideoView.setOnClickListener(videoClickListener);
				String videoImagePath = "civetvideo_"
						+ new SimpleDateFormat("yyyyMMddHHmmss")
								.format(new Date(System.currentTimeMillis()))
						+ ".png";
				ImageUtils.saveBitmap("Pictures/Believe", bitmap, videoImagePath, null);
				// Absolute path of the saved thumbnail. postListener appends it to imagePaths
				// ahead of videoPath.
				videoImagePathText = AppConstant.externalStoragePath + File.separator + "Pictures/Believe" + File.separator
						+ videoImagePath;
			} else {//取缩略图为空，直接finish界面
				// Without a thumbnail there is nothing to show or upload, so the screen closes.
				finish();
			}
        }else{
			// Normal mode sets up the nine slots and loads any pictures from the intent's "image"
			// list.
			initView();
        }
		
		// A single collected picture is added as one more image after the mode-specific setup.
		if(collectPath!=null){
			imagePaths.add(collectPath);
			mediaTypes.add("image");
			imageCount = imagePaths.size();
			bindImageViews(imagePaths);
		}
		visualRangeText=(EmojiTextView)findViewById(R.id.visual_range_text);
		visualRangeText.setAllowChangeFontSize(true);
		visualRangeText.setFontSizeType(2);
		visualRangeText.setTextString(context.getResources().getString(R.string.public_range));
		visualRangeLabel=(EmojiTextView)findViewById(R.id.visual_range);
		visualRangeLabel.setAllowChangeFontSize(true);
		visualRangeLabel.setFontSizeType(3);
		visualRangeLabel.setTextString(context.getResources().getString(R.string.visual_range));
		visualRangeLayout.setOnClickListener(visualRangeListener);
		mentionText=(EmojiTextView)findViewById(R.id.mention_text);
		mentionText.setAllowChangeFontSize(true);
		mentionText.setFontSizeType(2);
		mentionLabel=(EmojiTextView)findViewById(R.id.mention);
		mentionLabel.setAllowChangeFontSize(true);
		mentionLabel.setFontSizeType(3);
		mentionLabel.setTextString(context.getResources().getString(R.string.mention));
		mentionLayout.setOnClickListener(mentionListener);
		displayPositionLayout=(RelativeLayout)findViewById(R.id.display_position_layout);
		/*越南服务商，不显示“显示位置”*/
		String localAccount = SelranoUtil.getLoginConfig(getAppContext()).getUsername();
		VCardInfo vCardInfo = VCardDao.getInstance(getAppContext()).getVCard(
				StringUtil.withDomain(localAccount));
		String userCountry = "";
		if(vCardInfo!=null){
			userCountry = vCardInfo.getCountry();
		}
		
		// True only for a non-empty country equal to "vn" in any case, so "VN" gives true and null
		// or "" gives false. In that case the row keeps the visibility set by the layout.
		boolean isVietNam = userCountry == null || "".equals(userCountry) || !"vn".equals(userCountry.toLowerCase())?false:true;
		if(!isVietNam){
			displayPositionLayout.setVisibility(View.VISIBLE);
			
		}
		
		displayPositionText=(EmojiTextView)findViewById(R.id.display_position_text);
		displayPositionText.setAllowChangeFontSize(true);
		displayPositionText.setFontSizeType(3);
		// With location services on, a tap starts the permission check and the map; with them off,
		// a tap only hides the keyboard and the input panel.
		if(SystemUtil.isLocationEnabled(context)){
			displayPositionText.setTextString(getResources().getString(R.string.click_local_info));
			displayPositionLayout.setOnClickListener(locationListener);
		}else{
			displayPositionText.setTextString(getResources().getString(R.string.get_local_error));
			displayPositionLayout.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClickTracer.begin(v);
					try {
					InputMethodManager imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);  
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);  
					inputComponent.setVisibility(View.GONE);
					}finally{
						ClickTracer.end();
					}
				}
			});
		}
    }
    
    /**
     * The nine slots are listed in order, so index i in imagePaths always draws in slot i.
     */
    public final void initView(){
		imageViews = new ArrayList<ImageView>();
		imageView1 = (ImageView) findViewById(R.id.image1);
		imageView2 = (ImageView) findViewById(R.id.image2);
		imageView3 = (ImageView) findViewById(R.id.image3);
		imageView4 = (ImageView) findViewById(R.id.image4);
		imageView5 = (ImageView) findViewById(R.id.image5);
		imageView6 = (ImageView) findViewById(R.id.image6);
		imageView7 = (ImageView) findViewById(R.id.image7);
		imageView8 = (ImageView) findViewById(R.id.image8);
		imageView9 = (ImageView) findViewById(R.id.image9);

		imageViews.add(imageView1);
		imageViews.add(imageView2);
		imageViews.add(imageView3);
		imageViews.add(imageView4);
		imageViews.add(imageView5);
		imageViews.add(imageView6);
		imageViews.add(imageView7);
		imageViews.add(imageView8);
		imageViews.add(imageView9);
		
		ArrayList<String> image = new ArrayList<String>();
		Intent intent = getIntent();
		image = intent.getStringArrayListExtra("image");
		if (image != null && image.size() > 0) {
			imagePaths.addAll(image);
		}
		// Each picture from the intent gets an "image" type, so the two lists have the same length
		// before the first bind.
		imageCount = imagePaths.size();
		
		for (int i = 0; i < imageCount; i++) {
			mediaTypes.add("image");
		}
		
		bindImageViews(imagePaths);
	}
    
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
 	   
 	   super.onActivityResult(requestCode, resultCode, data);
 		// Result of the camera started by cameraListener with request 2; picturePath was set
 		// before the capture began.
 		if(requestCode == 2 && resultCode == RESULT_OK){
 			showProgressDialog(getResources().getString(R.string.wait_for_moment));
			// The file work runs off the main thread behind a progress dialog. The handler then
			// adds the picture on the main thread and closes the dialog.
			Thread jobThread = new Thread(new Runnable() {
 				@Override
 				public void run() {
 					if(picturePath != null){
 						modifyImageOrientation(picturePath, "Pictures/Believe", "friend_"+PostWordPictureActivity.this.timeStampText+".png");
	 	 				// 获得压缩的图片 
	 					ImageUtils.compressImage(tempHeadImg.getAbsolutePath(),appContext);
	 					uPLoaderImageHandle.sendEmptyMessage(1);
 					}
 				}
 			});
 			jobThread.start();
 		}else if(100 == requestCode &&
				 501 == resultCode && data != null){
			picturePath = data.getStringExtra("saveCameraPath");
 			tempHeadImg = new File(picturePath);
 			showProgressDialog(getResources().getString(R.string.wait_for_moment));
 			Thread jobThread = new Thread(new Runnable() {
				
				@Override
				public void run() {
					if(picturePath != null){
						modifyImageOrientation(picturePath, "Pictures/Believe", "friend_"+PostWordPictureActivity.this.timeStampText+".png");
						// 获得压缩的图片 
						ImageUtils.compressImage(tempHeadImg.getAbsolutePath(),appContext);
						uPLoaderImageHandle.sendEmptyMessage(1);
					}
					
				}
			});
			jobThread.start();
			
 		}else if(requestCode == 101 && resultCode == 102){//可见范围的回调
 			// An empty range falls back to the public label. Choosing the private range clears any
 			// mentions and shows a toast, because private posts cannot mention people.
 			String visualRangeString=data.getStringExtra("visualRange");
 			visualRangeText.setTextString(visualRangeString);
 			if(StringUtil.isEmpty(visualRangeString)){
 				visualRangeText.setTextString(context.getResources().getString(R.string.public_range));
 			}
 			if(visualRangeString.equals(context.getResources().getString(R.string.private_range))){
 				if(mentionMembers!=null&&mentionMembers.size()>0){
 					mentionText.setTextString("");
 					mentionMembers.removeAll(mentionMembers);
					ToastUtil.show(context.getResources().getString(R.string.private_mention));
 				}
 			}
 		}else if(requestCode == 103 && resultCode == 104){//九宫格，免除的回调
 			// The image viewer returns the list left after deletions. mediaTypes is cut to the new
 			// length so the lists stay aligned: five items with two removed leaves count 3 and
 			// clears types 3 and 4.
 			imagePaths=data.getStringArrayListExtra("nameList");
 			imageCount = imagePaths.size();
 			mediaTypes.subList(imageCount, mediaTypes.size()).clear();
 			bindImageViews(imagePaths);
 		}else if(requestCode == 8 ) { // 选择位置
 			if(data == null){
 				return;
 			}
 			
 			String info = data.getStringExtra("info");
 			String address = "";
 			
 			XmlPullParserFactory factory=null;
 			XmlPullParser parser=null;
 			try{
 				factory = XmlPullParserFactory.newInstance();
 				factory.setNamespaceAware(true); 
 				parser = factory.newPullParser();
 				if(info != null){
 					parser.setInput(new StringReader(info));
 	 				int eventType=parser.getEventType();
 	 				while(eventType!=XmlPullParser.END_DOCUMENT){
 	 					switch(eventType){
 	 					case XmlPullParser.START_TAG:
 	 						if(parser.getName().equals("ADDRESS")){
 	 							parser.next();
 	 							address = parser.getText();
 	 						}
 	 						break;
 	 					default:
 	 						break;
 	 					}
 	 					eventType=parser.next();
 	 						
 	 				}
 				}
 			}catch(XmlPullParserException ex){
 				// A parse failure is only logged; the address stays empty and the position label
 				// keeps its old text.
 				ex.printStackTrace();
 			}catch(IOException ex){
 				ex.printStackTrace();
 			}
 			
 			// An empty or null address leaves the label unchanged, which keeps the placeholder so
 			// publishPost drops it.
 			if(address != null && address.length() > 0) {
 	    		displayPositionText.setTextString(address);
 	    		
 			}
 			
 		}else if(requestCode == 106 && resultCode == 200){//提到谁
			if(data!=null){
				// Replaces the mention list with the picker's choice and shows the display names
				// joined by commas; a name already present in the joined text is not added again,
				// so ids that both resolve to "Ann" give "Ann".
				mentionMembers=data.getStringArrayListExtra("members");
				if(mentionMembers!=null){
					String mentionMenbersName="";
					for(int i=0;i<mentionMembers.size();i++){
						if (mentionMenbersName.equals("")) {
							mentionMenbersName = mentionMenbersName
									+ ContacterManager.getInstance(context).getUserName(
											mentionMembers.get(i));
						} else if (!mentionMenbersName
								.contains(ContacterManager
										.getInstance(context)
										.getUserName(mentionMembers.get(i)))) {
							mentionMenbersName = mentionMenbersName
									+ ","
									+ ContacterManager
											.getInstance(context)
											.getUserName(mentionMembers.get(i));
						}
					}
					mentionText.setTextString(mentionMenbersName);

				}
			}
 		}
 		 // This is a separate if, not part of the chain above: a gallery pick (100 with 500)
 		 // appends its pictures, each typed "image", after the existing ones.
 		 if(100 == requestCode &&					 
				   500 == resultCode && 
				   data != null){
			 ArrayList<String> image = new ArrayList<String>();
			 image = data.getStringArrayListExtra("image");
						if (image.size() > 0) {
							imagePaths.addAll(image);
						}
						imageCount = imagePaths.size();
			for (int i = 0; i < image.size(); i++) {
				mediaTypes.add("image");
			}
			bindImageViews(imagePaths);
		}
 	   
    }
    
    /**
     * Closes the confirm dialog and stays on the screen.
     */
    public DialogInterface.OnClickListener discardListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
            PostWordPictureActivity.this.dialog.dismiss();
        }
    };
    /**
     * Closes the dialog, reports result 198 to the caller and leaves without posting.
     */
    public DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialogInterface, int which) {
        	PostWordPictureActivity.this.dialog.dismiss();
            PostWordPictureActivity.this.setResult(198);
            PostWordPictureActivity.this.finish();
        }
    };
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always goes through the confirm dialog, and false is returned for every key.
        if(keyCode == KeyEvent.KEYCODE_BACK) {
            this.back();
        }
        return false;
    }	
    
    public final void back(){
    	// A new DialogHelper is made on each back, so the confirm dialog replaces the field that
    	// the listeners later dismiss.
    	dialog = new DialogHelper(this);
    	this.dialog.showConfirmDialog("", getResources().getString(R.string.post_word_picture_back_dialog), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), exitListener, discardListener);
    	
    }
    
    public OnClickListener postListener = new OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				String messageString = wordText.getText().toString().trim();
				Logger.log(Log.DEBUG, "dbg===========mode>>>>>="+mode);
				// Mode 1 wraps the typed text and the shared message into an Article XML body.
				// Mode 2 appends the thumbnail and then the video, both typed "video". Other modes
				// refuse an empty post that has neither text nor media.
				if(mode == 1){//消息分享到朋友圈.
					// 生成相关的文本，XML格式的文本
					String article = buildArticle(StringUtil
							.formatMessage(messageString));
					publishPost(article);
				}else if(mode == 2){//录像分享到朋友圈.
						imagePaths.add(videoImagePathText);
						imagePaths.add(videoPath);
						mediaTypes.add("video");
						mediaTypes.add("video");
						publishPost(StringUtil
								.formatMessage(messageString));
				}else{
					if (messageString.equals("") && imagePaths.size() == 0) {
						//错误提示
						ToastUtil.showError(getResources().getString(
								R.string.input_null_prompt));
					} else {
						
						publishPost(StringUtil.formatMessage(messageString));
					}
				}
				
				
			}finally{
				ClickTracer.end();
			}
			
		}
	};
	
	public OnClickListener visualRangeListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				Intent intent = new Intent(context,
						SelectVisualRangeActivity.class);
				intent.putExtra("visualRange", visualRangeText.getText().toString());
				startActivityForResult(intent, 101);
				
			}finally{
				ClickTracer.end();
			}
		}
	};
	
	public OnClickListener mentionListener = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				String visualRange=visualRangeText.getText().toString();
				// Mentions are blocked while the range label equals the private text, matching the
				// clearing done in onActivityResult.
				int compare=visualRange.compareTo(getResources().getString(R.string.private_range));
				if(compare==0){//私密
					ToastUtil.show(context.getResources().getString(R.string.private_mention));
				}else{
					Intent intent = new Intent(context, ContactsSelectActivity.class);
					Bundle bundle = new Bundle();
					bundle.putStringArrayList("members", mentionMembers);
					bundle.putBoolean("members_enable", true);
					bundle.putInt("mode", 1);
					// The contact picker gets the current mentions, a limit of 10 and request 106,
					// whose result is handled in onActivityResult.
					bundle.putInt("limit", 10);
					bundle.putBoolean("hidden_org", true);
					bundle.putString("title", context.getResources().getString(R.string.mention));
					intent.putExtras(bundle);
					startActivityForResult(intent, 106);
				}
			}finally{
				ClickTracer.end();
			}
		}
	};
    
    /**
     * 
     * @Title: showProgressDialog 
     * @Description: 显示数据加载提示框
     *
     */
    public final void showProgressDialog(String message){
        dialog.showProgressDialog("", message, new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialogInterface, int keyCode,
					KeyEvent event) {
				// Back dismisses the progress dialog and is consumed, so it does not also reach
				// the activity.
				if(KeyEvent.KEYCODE_BACK == keyCode){
					dismissProgressDialog();
					return true;
				}else{
					return false;
				}
			}
		});
    }
    
    /**
     * 
     * @Title: dismissProgressDialog 
     * @Description: 消除提示框
     *
     */
    public final void dismissProgressDialog(){
        dialog.dismiss();
    }

    @Override
	public void parserIntent() {
		Intent intent = getIntent();
		strActivityData = intent.getStringExtra("activity");
		mode = intent.getIntExtra("mode", 0);
		videoPath = intent.getStringExtra("videoPath");
		picturePath = intent.getStringExtra("camera");
		Logger.log(Log.DEBUG, "***dev*Post**"+picturePath);
		String posterText = intent.getStringExtra("poststyle");
		if(posterText != null){
			postStyle = posterText;
		}
		 // A "camera" extra starts the same background orientation and compression step as a
		 // camera result; timeStampText is still empty at this point.
		 if(picturePath!=null){
			 tempHeadImg = new File(picturePath);
				
				showProgressDialog(getResources().getString(R.string.wait_for_moment));
				Thread jobThread = new Thread(new Runnable() {
					@Override
					public void run() {
						if(picturePath != null){
							modifyImageOrientation(picturePath, "Pictures/Believe", "friend_"+PostWordPictureActivity.this.timeStampText+".png");
			 				// 获得压缩的图片 
			 				ImageUtils.compressImage(tempHeadImg.getAbsolutePath(),appContext);
			 				uPLoaderImageHandle.sendEmptyMessage(1);
						}
					}
				});
				jobThread.start();				
		 }
		
		if (mode == 1) {
			messageText2 = intent.getStringExtra("message");
		}
		
		collectPath=intent.getStringExtra("collectPath");
		collectPathText=intent.getStringExtra("collectContent");
	}
	
	
	
	/**
	 * Created with the default constructor on the main thread, so handleMessage runs there and can
	 * touch views after the worker thread finishes.
	 */
	public Handler uPLoaderImageHandle =new Handler(){
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			dismissProgressDialog();
			// If picturePath was cleared, the path is rebuilt from timeStampText in the same form
			// cameraListener uses.
			if(picturePath==null){
				picturePath=AppConstant.externalStoragePath+File.separator+"Pictures/Believe"+File.separator+"friend_"+timeStampText+".png";

			}
			Logger.log(Log.DEBUG, "dbg===========picturePath>>>>>="+picturePath);
			imagePaths.add(picturePath);
	        mediaTypes.add("image");
	        imageCount = imagePaths.size();
	        bindImageViews(imagePaths);
	        // Reset so a later capture does not reuse this path.
	        picturePath = null;
		}
	};
    
    public final void publishPost(String comment) {

		// The message id is the login name with the server domain, lowercased.
		postInfo.setMessageId(
				StringUtil
						.addDomain(
								getLoginConfig()
										.getUsername(), AppConstant.xmppServerName)
				.toLowerCase());
		// The ChatMessage fields carry post data: senderAvatar holds the post text, location the
		// mention ids, senderName the visibility, thumbnail the group ids and mediaUrl the allowed
		// users.
		postInfo.setSenderAvatar(comment);
		postInfo.setSendTime(sendTime);
		// Mention ids are joined with commas in picker order, for example a and b become "a,b".
		if(mentionMembers!=null&&mentionMembers.size()>0){
			String at_userlist = "";
			for(int i=0;i<mentionMembers.size();i++){
				if(at_userlist.equals("")){
					at_userlist=at_userlist+mentionMembers.get(i);
				}else{
					at_userlist=at_userlist+","+mentionMembers.get(i);
				}
				
			}
			postInfo.setLocation(at_userlist);
		}

		
		// Both the public label and the "my friend" label map to "public"; the private label maps
		// to "private"; any other label is a group list.
		if(visualRangeText.getText().toString().compareTo(getResources().getString(R.string.public_range))==0){//公开
			postInfo.setSenderName("public");
		}else if(visualRangeText.getText().toString().equals(getResources().getString(R.string.my_friend))){
			postInfo.setSenderName("public");
		}else if(visualRangeText.getText().toString().compareTo(getResources().getString(R.string.private_range))==0){//私密
			postInfo.setSenderName("private");
		}else{
			postInfo.setSenderName("group");
			String visualRange=visualRangeText.getText().toString();
			// A label that contains the exclude word marks an excluded set (type 0), and the word
			// plus one space is cut from the front; otherwise the groups are included (type 1).
			if(visualRange.contains(context.getResources().getString(R.string.exclude))){
				postInfo.setType(0);
				visualRange=visualRange.substring((context.getResources().getString(R.string.exclude)+" ").length());
			}else{
				postInfo.setType(1);
			}
			String[]strs=visualRange.split("\\,");
			//大组id
			GroupInfoDao roomDao = GroupInfoDao.getInstance(context);
			String groups="";
			String mediaUrl="";
			for(int i=0;i<strs.length;i++){
				String strType=strs[i];
				String str=null;
				List<AddressTriple> atlist = new ArrayList<AddressTriple>();
				// Each group's id comes from its first member. Only members who are mutual roster
				// friends (ItemType both) are added to mediaUrl.
				atlist = roomDao.getGroupMembers(strType);
				if (atlist != null && atlist.size() > 0) {
					str = atlist.get(0).getGroupId();
					for(int j=0;j<atlist.size();j++){
						String userId=StringUtil.addDomain(atlist.get(j).getUserId(), AppConstant.xmppServerName);
						User usr = ContacterManager.getInstance(context).getUser(userId);
						if (usr != null && usr.getItemType().equals(RosterPacket.ItemType.both)) {// 获取双向好友在群中存在的
							if (mediaUrl.equals("")) {
								mediaUrl = mediaUrl + userId;
							} else if (!("," + mediaUrl + ",").contains("," + userId + ",")) {
								mediaUrl = mediaUrl + "," + userId;
							}
						}
					}
				}
				if(str!=null&&!str.equals("")){
					//拼接id
					if(i==0){
						groups=groups+str;
					}else{
						groups=groups+","+str;
					}
				}
			}
			postInfo.setThumbnail(groups);
			postInfo.setMediaUrl(mediaUrl);
		}
		// The placeholder texts of the location row (getting, tap to locate, error) count as no
		// location and are sent as an empty place.
		String region=displayPositionText.getText().toString();
		if(region.equals(getResources().getString(R.string.getting_local_info))||
				region.equals(getResources().getString(R.string.click_local_info))||
				region.equals(getResources().getString(R.string.get_local_error))){
			region="";
		}
		postInfo.setGroupName(region);
		postInfo.setReceivers(mediaTypes);
		
		// Any zero-length or missing file stops the post and names its 1-based position: the third
		// path gives 3 in the message.
		for(int i=0;i<imagePaths.size();i++){
			File file =new File(imagePaths.get(i));
			if(file.length()==0){
	    		ToastUtil.show(String.format(context.getResources().getString(R.string.no_picture_present),i+1));	
				return;
			}
		}
		
		postInfo.setAtUsers(imagePaths);
		// Exactly two entries with the first typed video is the mode 2 layout, so the first path
		// is the video thumbnail.
		if(mediaTypes.size() == 2 && mediaTypes.get(0).compareTo("video")==0){
			postInfo.setVideoThumbnail(imagePaths.get(0));
		}
		// A random UUID is stored in the reply field before the post is saved with 1 and then with
		// 2.
		postInfo.setReply(UUID.randomUUID().toString());
		postInfo.setLevel(0);
		postManager.savePost(postInfo, 1);
		postManager.savePost(postInfo, 2);
		Intent intent=new Intent();
		// The caller receives the saved post under "friendinfo" with result 197.
		intent.putExtra("friendinfo", postInfo);
		setResult(197, intent);
		PostWordPictureActivity.this.finish();
	
		
    }
    
    
	/**
	 *
	 * @Title: openMapActivity
	 * @Description: 跳转地图页面
	 *
	 */
	public final void openMapActivity(AlertItem item){
    	// The map result returns with request 8 and its XML is parsed in onActivityResult.
    	Intent intent = new Intent();
    	intent.setClass(this, MapActivity.class);
    	intent.putExtra("id", item.getId());
    	intent.putExtra("latitude", item.getLatitude());
    	intent.putExtra("longitude", item.getLongitude());
    	intent.putExtra("icon", item.getSubtitle());
    	intent.putExtra("time", item.getTime());
    	intent.putExtra("from", 0);
		startActivityForResult(intent, 8);
		
	}
    /**
     * Only the typed text is escaped; the shared message XML is inserted raw. "hi" with "<m/>"
     * gives "<Article><comment>hi</comment><m/></Article>".
     */
    public final String buildArticle(String messageString) {
			StringBuffer xml = new StringBuffer();
			xml.append("<Article>").append("<comment>")
					.append(StringUtil.escapeXml(messageString))
					.append("</comment>").append(messageText2)
					.append("</Article>");
			return xml.toString();
	}
    
	public final void showVideo(BaseMsg msg) {
		final MediaMsg media = (MediaMsg) msg;
		advTitle.setText(context.getResources().getString(R.string.video));
		// A cached thumbnail is set at once; otherwise the callback sets it after loading, and a
		// null bitmap is ignored.
		Bitmap cacheImage = ImageCache.loadBitmap(media
				.getThumbnailUrl(), media.getThumbnailName(),
				PostWordPictureActivity.this.advImage,
				new ImageCache.ImageCallback() {

					@Override
					public void onBitmapLoaded(Bitmap bitmap,
							ImageView imageView) {
						if (bitmap != null) {
							imageView.setImageBitmap(bitmap);
						}
					}

					@Override
					public void onDrawableLoaded(Drawable drawable,
							ImageView imageView, String imageUrl) {

					}
				});
		if (cacheImage != null) {
			advImage.setImageBitmap(cacheImage);
		}
	}
	
	public final void showAdvertisement(BaseMsg msg) {
		AdvertisementMsg adv = (AdvertisementMsg) msg;
		String title = adv.getTitle();
		// A missing or empty title falls back to the summary.
		if (null == title || "".equals(title)) {
			title = adv.getSummary();
		}

		advTitle.setText(title);
		ImageUtils.loadAdvertisementImage(context, advImage, adv);
	}
	
    /**
     * 绑定图片
     *
     * @param images
     */
	public final void bindImageViews(List<String> images) {

		int p = 0;

		// Slot i shows path i and keeps the path in its tag for imageClickListener. A null entry
		// leaves its slot as it was.
		for (int i = 0; i < images.size(); i++) {
			if (images.get(i) != null) {
				imageViews.get(i).setVisibility(View.VISIBLE);
				final int position = i;
				Drawable cacheImage = ImageCache.loadDrawable(images.get(i),
						imageViews.get(i), new ImageCache.ImageCallback() {

                                    @Override
                                    public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {

                                    }

					@Override
					public void onDrawableLoaded(Drawable drawable,
							ImageView imageView, String imageUrl) {
						Logger.log(Log.DEBUG, "imageLoaded=======imageUrl:"+imageUrl+"  position:"+position);
						if (drawable != null) {
							imageView.setImageDrawable(drawable);
							// A GIF's first frame is saved as a PNG and replaces the GIF path,
							// either when loading ends or at once from the cache.
							if(imageUrl.endsWith(".gif")){
								 saveGifFirstFrame(drawable,position);
							}
							
						}
					}
				});
				if (cacheImage != null&&images.get(i).endsWith(".gif")) {
					Logger.log(Log.DEBUG, "imageLoaded=======load cache imageUrl:"+images.get(i)+"  position:"+position);
					saveGifFirstFrame(cacheImage, i);
				}
				imageViews.get(i).setTag(R.id.tag, images.get(i));
				imageViews.get(i).setOnClickListener(imageClickListener);
			}
		}
		// The slot after the last item becomes the add button for the gallery picker, and later
		// slots are hidden. With three items, slots 0 to 2 show pictures, slot 3 is the button and
		// slots 4 to 8 are hidden; with nine, there is no button.
		p = images.size();
		if (p < 9) {
			imageViews.get(p).setVisibility(View.VISIBLE);
			imageViews.get(p).setImageDrawable(
					getResources().getDrawable(R.drawable.mood_backgroup_default));
			imageViews.get(p).setOnClickListener(imageStorageListener);
		}
		for (int j = 0; j < imageViews.size(); j++) {
			if (j > p) {
				imageViews.get(j).setVisibility(View.GONE);
			}
		}
	}
	
	//保存第一帧数据
	public final void saveGifFirstFrame(Drawable cacheImage, int i) {
		Bitmap gifFirstPic = ImageCache.drawableToBitmap(cacheImage);
		if(gifFirstPic != null){
			String fileSubpath = ImageUtils.imageDir;//图片的相对地址
			// The file name depends only on the slot index, so index 2 always writes
			// gifFirstPic2.png in the app's image directory.
			String gifFirstPicFilePath =AppConstant.appFilesPath+File.separator+fileSubpath+File.separator+"gifFirstPic"+i+".png";
			ImageUtils.saveBitmap(fileSubpath, gifFirstPic, "gifFirstPic"+i+".png", null);
			File mCurrentFile = new File(gifFirstPicFilePath);
			// The path is replaced only when the PNG was written and is not empty; otherwise the
			// GIF path stays.
			if(mCurrentFile.exists()&&mCurrentFile.length()!=0){
				imagePaths.remove(i);
				imagePaths.add(i, gifFirstPicFilePath);
			}
		}
	}
	
	public OnClickListener imageStorageListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				Intent intent=new Intent();
				intent.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
				// The picker is given a limit of 9. Its choice returns with request 100 and result
				// 500, or 501 for a photo taken there.
				intent.putExtra("limitsize", 9);
				intent.putExtra("from", "postword");
				startActivityForResult(intent, 100);	
				if (dialog!=null) {
					dialog.dismiss();
				}
				
			}finally{
				ClickTracer.end();
			}
		}
	};
	
	public OnClickListener videoClickListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				Intent intent =new Intent();
				intent.setClass(context, SmallVideoActivity.class);
				// NEW_TASK is set because the launch goes through context rather than this
				// activity.
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("videoPath", videoPath);
				context.startActivity(intent);
			}finally{
				ClickTracer.end();
			}
		}
	};
	
	public OnClickListener locationListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				// When the check fails, the answer comes back with request code 53 in
				// onRequestPermissionsResult.
				if (PermissionUtil.checkPermission(PostWordPictureActivity.this, "android.permission.ACCESS_FINE_LOCATION", 53)) {
                    AlertItem item = new AlertItem("", 0, 0, "", 0);
                    openMapActivity(item);
                }
			}finally{
				ClickTracer.end();
			}
		}
	};
	
	
	
	public OnClickListener cameraListener =new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.begin(v);
			try {
				// The capture runs only when openMemCardSet allows it; otherwise a toast asks for
				// a memory card.
				if(openMemCardSet()){
					
					//拍照
		            Intent cameraintent = new Intent("android.media.action.IMAGE_CAPTURE");  
		            //获取SD卡路径，并加入拍照的图片名
		            File dirFile = new File(AppConstant.externalStoragePath+File.separator+"Pictures/Believe");
					if(!dirFile.exists()){
						dirFile.mkdirs();
					}
					long timestamp = System.currentTimeMillis();
					// The timestamp is kept in timeStampText so the orientation step later writes
					// "friend_<timestamp>.png" under the same name.
					timeStampText = DateFormat.format("yyyyMMddkkmmss", timestamp).toString();
					picturePath = AppConstant.externalStoragePath+File.separator+"Pictures/Believe"+File.separator+"friend_"+timeStampText+".png";
		            
					tempHeadImg = new File(picturePath);
		            // The camera writes straight to this file, and the result returns with request
		            // 2.
		            cameraintent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempHeadImg));  
		            // 开启一个带有返回值的Activity
		            startActivityForResult(cameraintent, 2); 
				}else{
					ToastUtil.show(context.getResources().getString(R.string.insert_sdcard));
				}
				dialog.dismiss();
			}finally{
				ClickTracer.end();
			}
		}
	};
	
	
		
		public OnClickListener imageClickListener = new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.begin(v);
				try {
					String picture = v.getTag(R.id.tag).toString();
					Intent intent = new Intent();
					int position = 0;
					intent.setClass(context, ImageActivity.class);
					// Finds the first path equal to the tapped slot's tag, or uses 0 if none
					// matches, and opens the viewer there. The viewer's edited list returns with
					// request 103.
					for (int i = 0; i < imagePaths.size(); i++) {
						if (imagePaths.get(i).equals(picture)) {
							position = i;
							break;
						}
					}
					intent.putExtra("position", position);
					intent.putStringArrayListExtra("nameList", imagePaths);
					intent.putExtra("imageDisplayType", 3);
					startActivityForResult(intent, 103);
				}finally{
					ClickTracer.end();
				}
			}
		};
		
		{
			// 此监听器创建后未被使用
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ClickTracer.begin(v);
					try {
						List<ClickableItem> choices = new ArrayList<ClickableItem>();
						ClickableItem clit = new ClickableItem();
						clit.setText(getResources().getString(R.string.image_storage));
						clit.setListener(imageStorageListener);
						choices.add(clit);
						
						ClickableItem clit4 = new ClickableItem();
						clit4.setText(getResources().getString(R.string.camera));
						clit4.setListener(cameraListener);
						choices.add(clit4);
						AlertDialogView alertDialog = new AlertDialogView(context); // 相册，摄像头视图
						alertDialog.setItems(choices);
						dialog.showView(alertDialog, true);
					} finally {
						ClickTracer.end();
					}
				}
			};
		}
		
}
