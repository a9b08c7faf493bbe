/*
 * Shows one friend-circle post in full and lets the viewer praise it, comment on it, reply to
 * comments, copy or collect its text, and delete it. onCreate calls parserIntent, which picks the
 * ChatMessage record: it is loaded from FriendCircleDao by id, or built from a notice extra when
 * fromNotice is 2. init then lays out the author, body or article link, media, location, mentions,
 * time, praise names and stored comments. refreshRevertInfo runs refreshDetailList on a background
 * thread, which merges stored and server comments, saves them and posts the list to updateHandler
 * so the comment rows are rebuilt on the main thread. A local "personalrevert_update" broadcast
 * triggers the same refresh, and onPause announces a change once whenever isSendBroadcast was set.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import app.gallery.PhotoGridAdapter;
import api.bridge.TextApi;
import app.contact.ImageCache;
import app.contact.MessageParser;
import trace.ClickTracer;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import download.FileDownloader;
import app.api.DefaultResultListener;
import logging.Logger;
import app.ui.view.AlertDialogView;
import app.message.BaseMsg;
import app.message.MediaMsg;
import app.model2.AccountHolder;
import app.model2.AccountSession;
import app.model2.ChatMessage;
import app.model2.ClickableItem;
import app.model2.UserProfile;
import app.brocast.WebLinkSpan;
import app.store.CollectDao;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.store.RevertNoticeDao;
import app.store.VCardDao;
import app.util.SelranoUtil;
import app.util.FormValidator;
import app.util.ImageLoader;
import app.util.ImageUtils;
import app.util.LinkMovementUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.FriendView.ColoredClickableSpan;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.FriendView.FriendLinkItem;
import com.raltarel.view.widget.NoScrollGridView;
import com.raltarel.view.widget.FriendView.PersonalCommentItem;
import app.util.ToastUtil;
import com.raltarel.view.widget.input.InputComponent;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class PersonalDynamicDetailActivity extends BaseActivity{
	public EmojiTextView userNameView;
	public EmojiTextView publishTimeView;
	public EmojiTextView locationPlaceView;
	public EmojiTextView mentionView;
	public EmojiTextView userContentView;
	public EmojiTextView goodCountView;
	public TextView changeBackgroundView;
	public ImageView userIcon;
	public ImageView circleSingleImage;
	public ImageView smallVideoImage;
	/**
	 * Scratch bitmap for a video thumbnail. init clears it after caching the drawable, and
	 * downloadedHandler sets it again from videoPath.
	 */
	public Bitmap videoThumb = null;
	/**
	 * Local .3gp path built in init from the account and the video file name, and read later by
	 * the video click listeners and by downloadedHandler.
	 */
	public String videoPath = null;
	/**
	 * Gate for the single-entry video click in init. It starts true, and downloadedHandler sets it
	 * true again after a download.
	 */
	public boolean videoReady = true;
	public ImageView startVideoImage;
	public EmojiTextView deletePostButton;
	public ImageButton commentImageButton;
	public LinearLayout detailCommentLayout;
	public LinearLayout goodLayout;
	public InputComponent inputComponent;
	public ImageButton titleBackButton;
	public FriendCircleDao friendCircleDao ;
	public ClipboardManager clipboardManager;
	/**
	 * The post being shown. init, every listener and every handler read it, so parserIntent must
	 * set it before init runs.
	 */
	public ChatMessage friendCircleInfo;
	public ContacterManager contactManager;
	public VCardDao vcardManager;
	public DialogHelper dialogManager;
	/**
	 * Name and full local path of the thumbnail that init starts downloading. videoDownloadHandler
	 * reads both fields when the download reports back, so init must set them first.
	 */
	public String fileName = null;
	public String localFilePath = null;
	public String strangerName;
	/**
	 * Comes from the "isFriend" extra, default true. When false, init hides the delete, comment,
	 * praise and input controls, onCreate skips the comment refresh, and onTouchEvent stops hiding
	 * the keyboard.
	 */
	public boolean isFriend = true;
	/**
	 * Comes from the "fromNotice" extra. 1 loads the record by id with a fallback, 2 builds a
	 * record from the notice extra and switches to the praise-only layout, and any other value
	 * loads the personal record.
	 */
	public int fromNotice = 0;
	/**
	 * Replaced in parserIntent by the "CommentNoticeInfo" extra, which can be null. Its
	 * getPassword() becomes the circle id when fromNotice is 2, and deletePostListener also reads
	 * getEmail().
	 */
	public AccountSession commentNoticeInfo = new AccountSession();
	public GridView noScrollGridView;
	public PhotoGridAdapter imageAdapter;
	/**
	 * Static pointer to the latest created screen. onCreate sets it, onDestroy clears it only if
	 * it still points at itself, and the scroll touch listener checks it before hiding the
	 * keyboard.
	 */
	public static PersonalDynamicDetailActivity instance;
	/**
	 * Static flag shared by every instance. It is set after a delete or a successful comment
	 * refresh, and onPause turns it into one "friend_circle_article_change_action" broadcast and
	 * then clears it.
	 */
	public static boolean isSendBroadcast;
	public String friendCircleId = null;

	public String videoFileName = null;
	/**
	 * The replyId of the current user's own praise entry, found when the comment popup opens and
	 * passed to deleteRevert to cancel that praise.
	 */
	public String commentId;
	public boolean canPraise;
	/**
	 * The comment row last long-pressed in updateHandler. copyListener and deleteListener act on
	 * it, so they rely on the long-press having set it first.
	 */
	public UserProfile selectedComment;
	/**
	 * Shared scratch slot that every name lookup overwrites: coverPraiseHandler, the offline
	 * praise loop and completeRevertInfo. It holds only the last vCard fetched.
	 */
	public VCardInfo vCardInfo;
	public ImageView groupView;
	public FriendLinkItem advLayout;
	public int pageDetailNum = 1;
	public int pageDetailDataNum = 50;

	public PersonalDynamicDetailActivity() {
		// Reply listener that is built but never attached.
		new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try{
					String content = inputComponent.getInputContent();
					if (!content.equals("")) {
						new FriendCircleManager(context).addFriendRevert(2, selectedComment, content);
						inputComponent.setInputContent("");
					} else {
						ToastUtil.show(getResources().getString(R.string.input_null_prompt));
					}
					inputComponent.collapseInput();
				}finally{
					ClickTracer.onClickEnd();
				}
			}
		};
	}

	/**
	 * Runs on the main thread and takes the result of the online cover-praise thread in init. Only
	 * what == 1 is handled, with a List of user ids in obj. The thread also sends 0 for an empty
	 * list and 3 for null, and both fall through to default, so goodLayout stays as init left it.
	 */
	public Handler coverPraiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				List<String> praiseUserIds = (List<String>) msg.obj;
				List<String> aliases = new ArrayList<String>();
				for (int i = 0; i < praiseUserIds.size(); i++) {
					// Each id gets the server domain and is then resolved in order: contact
					// display name, vCard nickname, vCard first name, and finally the user part of
					// the JID. A null or empty result at one step moves on to the next.
					String strJid = StringUtil.addDomain(praiseUserIds.get(i),AppConstant.xmppServerName);
					String strTemp = contactManager.getDisplayName(strJid);
					vCardInfo = vcardManager.getVCardInfo(strJid);
					if (strTemp == null || strTemp.isEmpty()) {
						if (vCardInfo != null) {
							strTemp = vCardInfo.getNickname();
							if (strTemp == null || strTemp.isEmpty()) {
								strTemp = vCardInfo.getFirstName();
							}
						}
					} 
					if (strTemp == null || strTemp.isEmpty()) {
						strTemp = StringUtil.getUserPart(strJid);
					}

					aliases.add(strTemp);
				}
				// Names are joined with ", ", so ["Ann", "Bo", "Cy"] gives "Ann, Bo, Cy". With no
				// names the layout is left as it was and no text is set.
				String body = "";
				if (aliases.size() > 0) {
					goodLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < aliases.size(); i++) {
						if (i == 0) {
							body += aliases.get(0);
						} else {
							body = body + ", " + aliases.get(i);
						}
					}

					goodCountView.setTextString(body);
					
				}
				break;

			default:
				break;
			}
		};
	};

	/**
	 * Builds the whole detail view from friendCircleInfo. It needs context, contactManager,
	 * vcardManager, dialogManager and friendCircleInfo already set by onCreate and parserIntent;
	 * friendCircleInfo must be non-null because getLevel() is read at once. It also installs the
	 * default send listener, which tapped comment rows later replace.
	 */
	public final void init() {
		RelativeLayout resendLayout = (RelativeLayout)findViewById(R.id.resend_layout);
		EmojiTextView resendText  = (EmojiTextView)findViewById(R.id.resend_text);
		resendText.setAllowChangeFontSize(true);
		resendText.setFontSizeType(2);
		resendText.setTextString(context.getResources().getString(R.string.touch_send_again ));
		// A level of 0 is the only state that shows the tap-to-resend bar.
		if(friendCircleInfo.getLevel() == 0){
			resendLayout.setVisibility(View.VISIBLE);
		}else{
			resendLayout.setVisibility(View.GONE);
		}
		// Resend handling. When online, the bar hides and a thread sets level 2, marks the record
		// sent in the DAO and queues it to FriendCircleService under the "FriendCircleInfo" extra.
		// When offline, the bar stays, a toast asks to check the connection, and the level and DAO
		// send state go back to 0.
		resendLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try{
					if(SystemUtil.isNetworkConnected(context)){
						resendLayout.setVisibility(View.GONE);
						new Thread(){
							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = 0;
								// The level is changed before the record is queued, so the record
								// the service receives already carries level 2. The comment popup
								// greys out praise and comment for levels 0 and 2.
								friendCircleInfo.setLevel(2);
								friendCircleDao.markSent(friendCircleInfo.getReply());
								TextApi api = new TextApi(context);
								Intent snap = new Intent(PersonalDynamicDetailActivity.this, FriendCircleService.class);
								snap.putExtra("FriendCircleInfo", friendCircleInfo);
								FriendCircleService.enqueueCircle(context, snap);
							}
						}.start();
					}else{
						resendLayout.setVisibility(View.VISIBLE);
						ToastUtil.show(getResources().getString(R.string.check_connection));
						friendCircleInfo.setLevel(0);
						friendCircleDao.resetSendState(friendCircleInfo.getReply());
					}
				}finally{
					ClickTracer.onClickEnd();
				}
			}
		});
		ScrollView scrollView = (ScrollView)findViewById(R.id.scroll_view);
		TextView textNotuse = (TextView)findViewById(R.id.text_notuse);
		// Focus is given to this view when the screen builds, so no other view, such as the
		// comment input, starts focused.
		textNotuse.requestFocus();
		smallVideoImage = (ImageView) findViewById(R.id.small_video_image);
		startVideoImage = (ImageView) findViewById(R.id.start_video);
		titleBackButton = (ImageButton) findViewById(R.id.title_back);
		titleBackButton.setOnClickListener(backClickListener);
		userIcon = (ImageView) findViewById(R.id.user_icon);
		// The author's vCard is fetched by message id with the default domain added. When the id
		// is null, vCardInfo keeps whatever value it already had.
		if(friendCircleInfo != null){
			if(friendCircleInfo.getMessageId() != null){
				StringUtil.getUserPart(friendCircleInfo.getMessageId());
				vCardInfo = VCardDao.getInstance(context).getVCardInfo(StringUtil.addDefaultDomain(friendCircleInfo.getMessageId()));
			}
		}
		if (vCardInfo != null) {
			// Both branches make the same avatar call with the same placeholder, so the sex
			// comparison does not change what is shown. getSex() must be non-null here, since
			// equals is called on it.
			if (vCardInfo.getSex().equals(context.getResources().getString(R.string.sex_woman))) {
				ImageUtils.loadAvatar(context, vCardInfo.getJid(), userIcon, R.drawable.pin_person_nophoto_74);
			} else {
				ImageUtils.loadAvatar(context, vCardInfo.getJid(), userIcon, R.drawable.pin_person_nophoto_74);

			}
		} else {
			// With no vCard, the avatar is loaded from the message id with the default domain
			// added, so getMessageId() must be non-null on this path.
			ImageUtils.loadAvatar(context, StringUtil.addDefaultDomain(friendCircleInfo.getMessageId()), userIcon, R.drawable.pin_person_nophoto_74);
		}
		userIcon.setOnClickListener(profileClickListener);
		userNameView = (EmojiTextView) findViewById(R.id.user_name);
		userNameView.setAllowChangeFontSize(true);
		userNameView.setFontSizeType(3);
		// The contact display name is used unless a non-empty "strangerName" extra was passed,
		// which always takes priority.
		String strTemp =contactManager.getDisplayName(friendCircleInfo.getMessageId());
		if(strangerName != null && strangerName.length() >0){
			strTemp = strangerName;
		}
		userNameView.setTextString(strTemp);
		userNameView.setOnClickListener(profileClickListener);
		changeBackgroundView = (TextView)findViewById(R.id.change_background);
		// Only the notice-built view, where fromNotice is 2, shows the change-background text. The
		// same flag hides the comment button and the input further down.
		if(fromNotice == 2){
			changeBackgroundView.setVisibility(View.VISIBLE);
		}else{
			changeBackgroundView.setVisibility(View.GONE);
		}
		userContentView = (EmojiTextView) findViewById(R.id.user_content);
		advLayout = (FriendLinkItem)findViewById(R.id.personal_adv_layout);
		// getSenderAvatar() holds the post body here. A body containing "<Article><comment>" is
		// parsed by MessageParser.parseArticle: the holder's getAccountId() text, if any, is shown
		// above a link item bound to getAccount(), which advClickListener opens. Any other
		// non-empty body is shown as emoji text, and an empty one hides the text view.
		if (StringUtil.hasValue(friendCircleInfo.getSenderAvatar())) {
			if(friendCircleInfo.getSenderAvatar().contains("<Article><comment>")) {
				AccountHolder holder = MessageParser.parseArticle(friendCircleInfo.getSenderAvatar());
				if (StringUtil.hasValue(holder.getAccountId())) {
					userContentView.setVisibility(View.VISIBLE);
					userContentView.setShowType(1);
					userContentView.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
					userContentView.setAllowChangeFontSize(true);
					userContentView.setFontSizeType(2);
					userContentView.setTextString(holder.getAccountId());
				} else {
					userContentView.setVisibility(View.GONE);
				}
				advLayout.setOnClickListener(advClickListener);
				advLayout.setVisibility(View.VISIBLE);
				advLayout.bindLink(holder.getAccount());
			} else {
				userContentView.setVisibility(View.VISIBLE);
				userContentView.setShowType(1);
				userContentView.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
				userContentView.setAllowChangeFontSize(true);
				userContentView.setFontSizeType(2);
				userContentView.setTextString(friendCircleInfo.getSenderAvatar());
			}
		} else {
			userContentView.setVisibility(View.GONE);
		}
		// Gives a gray press highlight and clears it on up or cancel. Returning false leaves the
		// event unconsumed, so the long-click menu below still fires.
		userContentView.setOnTouchListener(new View.OnTouchListener() {	
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					userContentView.setBackgroundResource(R.color.gray_white);
					break;				
				case MotionEvent.ACTION_UP:
					userContentView.setBackgroundColor(0);
					break;
				
				case MotionEvent.ACTION_CANCEL:
					userContentView.setBackgroundColor(0);
					break;
				default:	
					break;				
				}
				return false;
			}
		});
		// Long press opens a two-item menu. Copy puts the Java-unescaped body on the clipboard,
		// and Collect saves the whole record through collectFriendContent. Each item dismisses the
		// shared dialog afterward.
		userContentView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View arg0) {
				AlertDialogView textMenu = new AlertDialogView(context);
				List<ClickableItem> items = new ArrayList<ClickableItem>();
				ClickableItem citem = new ClickableItem();
				citem.setLabel(context.getResources().getString(R.string.copy));
				citem.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClickTracer.onClickStart(arg0);
						try{
							copyFriendContent(StringUtil.unescapeJava(friendCircleInfo.getSenderAvatar()));
							dialogManager.dismiss();
						}finally{
							ClickTracer.onClickEnd();
						}
					}
				});
				items.add(citem);


				ClickableItem itemCollect = new ClickableItem();
				itemCollect.setLabel(context.getResources().getString( R.string.collect ));
				itemCollect.setClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						ClickTracer.onClickStart(arg0);
						try{
							collectFriendContent(friendCircleInfo);
							dialogManager.dismiss();
						}finally{
							ClickTracer.onClickEnd();
						}
					}
				});
				items.add(itemCollect);

				textMenu.setItems(items);
				dialogManager.showViewDialogNoButtons(textMenu, true);
				return true;
			}
		});
		circleSingleImage = (ImageView) findViewById(R.id.circle_single_image);
		noScrollGridView = (NoScrollGridView) findViewById(R.id.no_scroll_gridview);
		// Media layout is chosen from getReaders(). One entry is a single image or .3gp. Two
		// entries with getReceivers()[0] equal to "video" are a video plus its thumbnail. Any
		// other count uses the grid. A null readers list falls back to the same choices on
		// getAtUsers(), and an empty non-null list hides all media views.
		if (friendCircleInfo.getReaders() != null
				&& friendCircleInfo.getReaders().size() > 0) {
			if (friendCircleInfo.getReaders().size() == 1) {
				final String imagePath = friendCircleInfo.getReaders().get(0);
				circleSingleImage.setImageBitmap(null);
				circleSingleImage.setVisibility(View.VISIBLE);	
				noScrollGridView.setVisibility(View.GONE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
						circleSingleImage.getLayoutParams();
				// A single image starts as a square of FRIEND_CIRCLE_IMG_SIZE on each side.
				param.height = param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE;
				circleSingleImage.setLayoutParams(param);
				String[] strings = imagePath.split("/");
				// The type test reads the last four characters, so the path must have at least
				// four. For example, "pics/clip.3gp" counts as video and "pics/a.jpg" does not.
				if (imagePath.substring(imagePath.length() - 4,
						imagePath.length()).equals(".3gp")) {
					circleSingleImage.setVisibility(View.GONE);
					smallVideoImage.setVisibility(View.VISIBLE);
					startVideoImage.setVisibility(View.VISIBLE);
					// The video path is rebuilt under the account folder from the name up to its
					// first dot. "clip.3gp" maps to externalFilesPath/imageDir/account/clip.3gp,
					// and "a.b.3gp" also maps to a.3gp.
					videoFileName= strings[strings.length - 1];
					videoPath = AppConstant.externalFilesPath + File.separator + ImageUtils.imageDir +
							File.separator + getLoginConfig().getAccount() + File.separator + 
							videoFileName.substring(0,videoFileName.indexOf(".")) + ".3gp";
					smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
					smallVideoImage.setEnabled(true);
					// The start button shown just above ends up hidden on this branch, and the
					// novideo background stays until a thumbnail replaces it.
					startVideoImage.setVisibility(View.GONE);
				}else{
					smallVideoImage.setVisibility(View.GONE);
					startVideoImage.setVisibility(View.GONE);
					circleSingleImage.setVisibility(View.VISIBLE);
					circleSingleImage.setBackground(getResources().getDrawable(R.drawable.no_image));

			        if(!imagePath.endsWith(".webp")){
			        	imagePath.substring(0, imagePath.indexOf("."));
			        	imagePath.substring(imagePath.indexOf("."), imagePath.length());
			        } 
					// A copy already under externalFilesPath/imageDir is loaded through
					// ImageLoader.loadFile. Otherwise imagePath itself is passed to
					// ImageLoader.loadUrl. The inJustDecodeBounds decode only fills the size
					// fields of options and returns no bitmap.
					String localImagePath = AppConstant.externalFilesPath + File.separator + ImageUtils.imageDir
							+ File.separator + imagePath;
					File imageFile = new File(localImagePath);
					if (imageFile.exists()) {
						BitmapFactory.Options options = new BitmapFactory.Options();
						options.inJustDecodeBounds = true;
						BitmapFactory.decodeFile(localImagePath, options);
						ImageLoader.loadFile(context, imageFile, 0.1f, R.drawable.no_image, circleSingleImage);
					} else {
						ImageLoader.loadUrl(context, imagePath, 500, circleSingleImage);
					}
				}
				// Opens the player only for a .3gp path while videoReady is true. It is started
				// for result with request code 192, which onActivityResult matches against result
				// code 190 to store the returned media.
				smallVideoImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ClickTracer.onClickStart(arg0);
						try{
							if (imagePath.substring(imagePath.length() - 4,	imagePath.length()).equals(".3gp")
									&& videoReady){
								Intent intent = new Intent();
								intent.setClass(context, SmallVideoActivity.class);
								intent.putExtra("videoPath", videoPath);
								intent.putExtra("friendInfo", friendCircleInfo);
						        startActivityForResult(intent,192);
							}							
						}finally{
							ClickTracer.onClickEnd();
						}
					}
				});
				// Opens the image viewer at position 0 with the readers list as "nameList", or
				// getAtUsers() when readers is empty, and display type 5. A .3gp path does nothing
				// here.
				circleSingleImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ClickTracer.onClickStart(arg0);
						try{
							if (!imagePath.substring(imagePath.length() - 4,
									imagePath.length()).equals(".3gp")) {
								Intent intent = new Intent();
								intent.setClass(context, ImageActivity.class);
								intent.putExtra("position", 0);
								intent.putExtra("friendCircleID", friendCircleInfo.getReply());
								ArrayList<String> nameList = (ArrayList<String>) friendCircleInfo.getReaders();
								if(nameList != null && nameList.size() > 0){
									intent.putStringArrayListExtra("nameList",nameList);
								}else{
									nameList = (ArrayList<String>) friendCircleInfo.getAtUsers();
									intent.putStringArrayListExtra("nameList",nameList);
								}
								
								intent.putExtra("imageDisplayType", 5);
								startActivity(intent);
							}
						}finally{
							ClickTracer.onClickEnd();
						}
					}
				});

			} else if (friendCircleInfo.getReaders().size() == 2 
					&& friendCircleInfo.getReceivers()!= null && friendCircleInfo.getReceivers().get(0).compareTo("video") == 0) {
				final String videoNameString= friendCircleInfo.getReaders().get(0);
				final String videoThumbWebUrl= friendCircleInfo.getReaders().get(1);

				smallVideoImage.setImageDrawable(null);
				circleSingleImage.setVisibility(View.GONE);
				smallVideoImage.setVisibility(View.VISIBLE);
				startVideoImage.setVisibility(View.VISIBLE);
				String[] strings = videoThumbWebUrl.split("/");

				// Only paths starting with "/storage" take this branch: substring(1, 8) of
				// "/storage/emulated/x.jpg" is "storage". The file is decoded straight to a bitmap
				// and cached under its own path at small size.
				if (videoNameString.indexOf("/storage")> -1 &&
						"storage".equals(videoNameString.substring(1, 8))){
					File file = new File(videoNameString);
					if(file.exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(videoNameString);
						smallVideoImage.setImageBitmap(bitmap);
						smallVideoImage.setEnabled(true);
						videoFileName = strings[strings.length - 1];
						videoPath = AppConstant.externalFilesPath + File.separator + ImageUtils.imageDir + 
								File.separator + getLoginConfig().getAccount() + File.separator + 
								videoFileName.substring(0,videoFileName.indexOf(".")) + ".3gp";

						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						ImageCache.put(videoNameString,
								drawable,ImageUtils.ImageSize.small); 
					}else{
				        smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
				        smallVideoImage.setEnabled(false);
				        startVideoImage.setVisibility(View.GONE);
					}
				}else {
					// For a remote name the last path segment becomes fileName, and the local copy
					// is expected under imageDir/account. "a/b/clip.jpg" gives fileName
					// "clip.jpg", and a download, if needed, uses extension ".jpg", taken from the
					// first dot on.
					String[] nameParts = videoNameString.split("/");
					fileName = nameParts[nameParts.length - 1];
					localFilePath = AppConstant.externalFilesPath + File.separator + ImageUtils.imageDir +
							File.separator + getLoginConfig().getAccount() + File.separator + fileName;
					videoFileName = strings[strings.length - 1];
					videoPath = AppConstant.externalFilesPath + File.separator + ImageUtils.imageDir + 
							File.separator + getLoginConfig().getAccount() + File.separator + 
							videoFileName.substring(0,videoFileName.indexOf(".")) + ".3gp";
					File file = new File(localFilePath);
					// The decode runs before the existence check. It returns null for a missing
					// file, and that bitmap is only used on the branch where the file exists.
					Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
					if (file.exists()) {
						smallVideoImage.setImageBitmap(bitmap);
						smallVideoImage.setEnabled(true);
						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						ImageCache.put(fileName, drawable, ImageUtils.ImageSize.small);
					} else {
						smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
						smallVideoImage.setEnabled(false);
						startVideoImage.setVisibility(View.GONE);
						if (nameParts.length > 0) {
							String downloadDir = ImageUtils.imageDir + File.separator + getLoginConfig().getAccount();
							// A missing thumbnail is fetched into imageDir/account.
							// videoDownloadHandler then reads fileName and localFilePath to show
							// it, so both fields must stay unchanged until the download finishes.
							FileDownloader.download(videoNameString, downloadDir, fileName,
									fileName.substring(fileName.indexOf("."), fileName.length()), videoDownloadHandler);
						}
					}
				}
				// The player opens only when element 1 ends in ".3gp". It gets that path as
				// "videoFileName" plus the rebuilt videoPath, and FLAG_ACTIVITY_NEW_TASK is set
				// because it is started through context.
				smallVideoImage.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View arg0) {
						ClickTracer.onClickStart(arg0);
						try{
							if (videoThumbWebUrl.substring(videoThumbWebUrl.length() - 4,
									videoThumbWebUrl.length()).equals(".3gp")){
								Intent intent = new Intent();
								intent.setClass(context, SmallVideoActivity.class);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								intent.putExtra("videoFileName", videoThumbWebUrl);
								intent.putExtra("videoPath", videoPath);
								context.startActivity(intent);
							}
						}finally{
							ClickTracer.onClickEnd();
						}
					}
				});
			} else {
				// Exactly four images use two columns and any other count uses three. With a cell
				// size of 100 and spacing of 5, the grid is 205 wide for four and 310 for the
				// rest, and its height wraps the content.
				smallVideoImage.setVisibility(View.GONE);
				startVideoImage.setVisibility(View.GONE);
				circleSingleImage.setVisibility(View.GONE);
				noScrollGridView.setVisibility(View.VISIBLE);
				RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
						noScrollGridView.getLayoutParams();
				if(friendCircleInfo.getReaders().size() == 4){
					param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
					param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					noScrollGridView.setNumColumns(2);
					noScrollGridView.setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
					noScrollGridView.setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
				}
				else{
					param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 3 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE * 2;
					param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
					noScrollGridView.setNumColumns(3);
					noScrollGridView.setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
					noScrollGridView.setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
				}
				noScrollGridView.setLayoutParams(param);
				
				// The adapter gets the readers list, the cell size, the value 300 and the whole
				// record.
				imageAdapter = new PhotoGridAdapter(PersonalDynamicDetailActivity.this,
						friendCircleInfo.getReaders(),AppContext.FRIEND_CIRCLE_IMG_SIZE,300,friendCircleInfo);
				noScrollGridView.setAdapter(imageAdapter);
			}
		}else if(friendCircleInfo.getReaders() == null){
			// With readers null, the atUsers entries are read as local file paths and decoded
			// directly rather than loaded by URL.
			if (friendCircleInfo.getAtUsers() != null
					&& friendCircleInfo.getAtUsers().size() > 0){
				if (friendCircleInfo.getAtUsers().size() == 1) {
					final String imagePath = friendCircleInfo.getAtUsers().get(0);
					circleSingleImage.setImageBitmap(null);
					circleSingleImage.setVisibility(View.VISIBLE);	
					noScrollGridView.setVisibility(View.GONE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
							circleSingleImage.getLayoutParams();
					param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 1;
					param.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 1;
					circleSingleImage.setLayoutParams(param);

					if (imagePath.substring(imagePath.length() - 4,
							imagePath.length()).equals(".3gp")) {
						circleSingleImage.setVisibility(View.GONE);
						smallVideoImage.setVisibility(View.VISIBLE);
						startVideoImage.setVisibility(View.VISIBLE);
						String[] strings = imagePath.split("/");
						
						// The small-size ImageCache is checked first. On a miss an existing file
						// has its frame decoded by ImageUtils.decodeVideoThumbnail and cached
						// under the path, and videoThumb is cleared once the drawable holds the
						// bitmap. A missing file or failed decode shows the novideo background and
						// disables the view.
						ImageUtils.ImageSize picSize = ImageUtils.ImageSize.small;
						Drawable drawable = ImageCache.get(
								imagePath, picSize);
						Logger.log(Log.DEBUG, "dev ==================Drawable===> " + drawable);
						
						if (drawable != null) {
							smallVideoImage.setImageDrawable(drawable);
							smallVideoImage.setEnabled(true);
							
				        } else {		
					          File videoFile = new File(imagePath);
	  					      Logger.log(Log.DEBUG, "dev ==================file.exists()===> " + videoFile.exists());
							  if(videoFile.exists()){
					            videoThumb = ImageUtils.decodeVideoThumbnail(imagePath);
					            if(videoThumb != null){
					              smallVideoImage.setImageBitmap(videoThumb);
				                  smallVideoImage.setEnabled(true);
			                      			         			 
					              Drawable drawable1 = new BitmapDrawable(context.getResources(), videoThumb);       	 
						          ImageCache.put(imagePath,
								        drawable1,picSize);
						          videoThumb = null;
					            }else{
					        	   smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
					        	   smallVideoImage.setEnabled(false);
					        	   startVideoImage.setVisibility(View.GONE);
					            } 
							  }else{				
					        	   smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
					        	   smallVideoImage.setEnabled(false);
					        	   startVideoImage.setVisibility(View.GONE);
							  }  
				        }						
						
					}else{
						smallVideoImage.setVisibility(View.GONE);
						startVideoImage.setVisibility(View.GONE);
						circleSingleImage.setVisibility(View.VISIBLE);
						circleSingleImage.setBackground(getResources().getDrawable(R.drawable.no_image));
			
												
						// The stored rotation is read before the full-size decode, and a null
						// decode skips all sizing, leaving only the no_image background.
						int angle = ImageUtils.readRotation(imagePath);
						Bitmap ImageBitmap = null;
						BitmapFactory.Options options05 = new BitmapFactory.Options();
						ImageBitmap = BitmapFactory.decodeFile(imagePath);
						if(ImageBitmap != null){	

							int imageWidth = ImageBitmap.getWidth();
							int imageHeight = ImageBitmap.getHeight();							
							
							// The limit M is FRIEND_CIRCLE_IMG_SIZE * 2 plus one spacing. With M =
							// 205, a 410x300 image gets desired 205x150 (205 * 300 / 410), a
							// 300x410 one gets 150x205, and images within M keep their size.
							int desiredWidth = imageWidth;
							int desiredHeight = imageHeight;
							// Scale the longer side down to the two-cell width.
							if (imageWidth >= imageHeight&&
									imageWidth > AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) {
								desiredWidth = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								desiredHeight = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * imageHeight/imageWidth;
						    } else if(imageHeight >= imageWidth&&
						    		imageHeight > AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE){
									desiredWidth = (AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE) * imageWidth/imageHeight;
									desiredHeight = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
							}
							Matrix matrix = new Matrix();
							if (angle != 0) {
								matrix.postRotate(angle);
							}							
							// Bitmap.createBitmap with a width and height takes the top-left
							// region of that size from the source and then applies the rotation
							// matrix. Its resulting size, not the decoded one, drives the layout
							// checks below.
							Bitmap newBitmap = Bitmap.createBitmap(ImageBitmap, 0, 0, desiredWidth,
									desiredHeight, matrix, true);
												
							int imageWidth2 = newBitmap.getWidth();
							int imageHeight2 = newBitmap.getHeight();
							
							RelativeLayout.LayoutParams param2 = (RelativeLayout.LayoutParams)
									circleSingleImage.getLayoutParams();
							param2.width = imageWidth2;
							param2.height = imageHeight2;
							// w holds the height and h the width, so the first test catches images
							// at least 2.5 times taller than wide and the second catches ones at
							// least 2.5 times wider. For example, 100x300 has a ratio of 3.0, so
							// it is cropped into an M by M square.
							float w = imageHeight2;
							float h = imageWidth2;
							
							if(w / h >=2.5){
								param2.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								param2.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								circleSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

							}else if (h / w >= 2.5){
								param2.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								param2.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
								circleSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);

							}else if (imageWidth2 >=imageHeight2&&imageWidth2 >= 
									(AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)){	
								param2.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						        param2.height = imageHeight2*(AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)/imageWidth2;
						        circleSingleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);						        
							}else if (imageHeight2 >=imageWidth2&&imageHeight2 >= 
							(AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)){
						
								param2.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						        param2.height = imageHeight2*(AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)/imageWidth2;							        
						        circleSingleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);
							}else if(imageWidth2 <=100 && imageHeight2 <=100 ){
						    	 param2.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						         param2.height = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						         circleSingleImage.setScaleType(ImageView.ScaleType.CENTER_CROP);
						    }else{						     
							     param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						         param.height = imageHeight2*(AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE)/imageWidth2;
						         circleSingleImage.setScaleType(ImageView.ScaleType.FIT_CENTER);							    
							}										
							circleSingleImage.setLayoutParams(param2);	
							
							// The view shows newBitmap2, a full copy of the decoded bitmap made
							// with an identity scale, on a white background. The rotated crop
							// above only supplies the sizes for the layout.
							circleSingleImage.setBackgroundColor(Color.WHITE);
							Matrix matrix1 = new Matrix();
							matrix1.postScale(1, 1);
							Bitmap newBitmap2 = Bitmap.createBitmap(ImageBitmap, 0, 0, imageWidth,
								imageHeight, matrix1, true);							
							circleSingleImage.setImageBitmap(newBitmap2);
							circleSingleImage.setEnabled(true);
						}
					}

					// The local path itself is handed to the player, with no rebuilt videoPath on
					// this branch.
					smallVideoImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ClickTracer.onClickStart(arg0);
							try{
								if (imagePath.substring(imagePath.length() - 4,
										imagePath.length()).equals(".3gp")){
									Intent intent = new Intent();
									intent.setClass(context, SmallVideoActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("videoPath", imagePath);
									context.startActivity(intent);
								}
							}finally{
								ClickTracer.onClickEnd();
							}
						}
					});
					// Same viewer launch as the readers case, except that the list sent as
					// "nameList" is always getAtUsers().
					circleSingleImage.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View arg0) {
							ClickTracer.onClickStart(arg0);
							try{
								if (!imagePath.substring(imagePath.length() - 4,
										imagePath.length()).equals(".3gp")) {
									Intent intent = new Intent();
									intent.setClass(context, ImageActivity.class);
									intent.putExtra("position", 0);
									intent.putExtra("friendCircleID", friendCircleInfo.getReply());
									intent.putStringArrayListExtra("nameList",(ArrayList<String>) friendCircleInfo.getAtUsers());
									intent.putExtra("imageDisplayType", 5);
									startActivity(intent);
								}
							}finally{
								ClickTracer.onClickEnd();
							}
						}
					});

				} else if (friendCircleInfo.getAtUsers().size() == 2 
						&& friendCircleInfo.getReceivers()!= null && friendCircleInfo.getReceivers().get(0).compareTo("video") == 0) {
					final String videoNameString = friendCircleInfo.getAtUsers().get(0);
					final String videoThumbWebUrl = friendCircleInfo.getAtUsers().get(1);

					smallVideoImage.setImageDrawable(null);
					circleSingleImage.setVisibility(View.GONE);
					smallVideoImage.setVisibility(View.VISIBLE);
					startVideoImage.setVisibility(View.VISIBLE);

					// Element 0 is decoded as a local thumbnail and cached under its path. A
					// missing file shows the novideo background and disables the view.
					File file = new File(videoNameString);
					if(file.exists()){
						Bitmap bitmap = BitmapFactory.decodeFile(videoNameString);
						smallVideoImage.setImageBitmap(bitmap);
						smallVideoImage.setEnabled(true);

						Drawable drawable = new BitmapDrawable(context.getResources(), bitmap);
						ImageCache.put(videoNameString,
								drawable,ImageUtils.ImageSize.small); 
					}else{
				        smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
				        smallVideoImage.setEnabled(false);
				        startVideoImage.setVisibility(View.GONE);
					}

					// Here element 1 is passed to the player as "videoPath", and only when it ends
					// in ".3gp".
					smallVideoImage.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							ClickTracer.onClickStart(arg0);
							try{
								if (videoThumbWebUrl.substring(videoThumbWebUrl.length() - 4,
										videoThumbWebUrl.length()).equals(".3gp")){
									Intent intent = new Intent();
									intent.setClass(context, SmallVideoActivity.class);
									intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									intent.putExtra("videoPath", videoThumbWebUrl);
									context.startActivity(intent);
								}
							}finally{
								ClickTracer.onClickEnd();
							}
						}
					});
				} else {
					// The grid sizing here follows the readers grid: two columns for exactly four
					// entries, otherwise three.
					smallVideoImage.setVisibility(View.GONE);
					startVideoImage.setVisibility(View.GONE);
					circleSingleImage.setVisibility(View.GONE);
					noScrollGridView.setVisibility(View.VISIBLE);
					RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams)
							noScrollGridView.getLayoutParams();
					if(friendCircleInfo.getAtUsers().size() ==4){
						param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 2 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE;
						param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						noScrollGridView.setNumColumns(2);
						noScrollGridView.setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
						noScrollGridView.setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
					}
					else{
						param.width = AppContext.FRIEND_CIRCLE_IMG_SIZE * 3 + AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE * 2;
						param.height = ViewGroup.LayoutParams.WRAP_CONTENT;
						noScrollGridView.setNumColumns(3);
						noScrollGridView.setHorizontalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
						noScrollGridView.setVerticalSpacing(AppContext.FRIEND_CIRCLE_IMG_SCALE_SIZE);
					}
					noScrollGridView.setLayoutParams(param);

					imageAdapter = new PhotoGridAdapter(PersonalDynamicDetailActivity.this,
							friendCircleInfo.getAtUsers(),AppContext.FRIEND_CIRCLE_IMG_SIZE,300,friendCircleInfo);
					noScrollGridView.setAdapter(imageAdapter);
				}
			}else{
				noScrollGridView.setVisibility(View.GONE);
				smallVideoImage.setVisibility(View.GONE);
				startVideoImage.setVisibility(View.GONE);
				circleSingleImage.setVisibility(View.GONE);
			}
		}else{
			// Reached when getReaders() is an empty, non-null list, so no media view is shown.
			noScrollGridView.setVisibility(View.GONE);
			smallVideoImage.setVisibility(View.GONE);
			startVideoImage.setVisibility(View.GONE);
			circleSingleImage.setVisibility(View.GONE);
		}
		locationPlaceView = (EmojiTextView) findViewById(R.id.location_place);
		locationPlaceView.setAllowChangeFontSize(true);
		locationPlaceView.setFontSizeType(1);
		// A leading "(null)--" is cut off before display, so "(null)--Park" shows as "Park". Any
		// other location is shown as stored.
		if (friendCircleInfo.getLocation() != null
				&& friendCircleInfo.getLocation().length() > 0) {
			String location = friendCircleInfo.getLocation();
			if(location != null && location.length()>8&&location.substring(0, 8).equals("(null)--")){
				location = location.substring(8);
			}
			locationPlaceView.setTextString(location);
			locationPlaceView.setVisibility(View.VISIBLE);
		} else {
			locationPlaceView.setVisibility(View.GONE);
		}
		// The author's user part is compared with the login account, ignoring case, here and
		// below. That comparison decides the mention text, the visibility icon and the delete
		// button.
		String codeString = StringUtil.getUserPart(friendCircleInfo.getMessageId());
		String loginString = getLoginConfig().getAccount();
		mentionView = (EmojiTextView) findViewById(R.id.mention);
		if (friendCircleInfo.getMentions() != null
				&& friendCircleInfo.getMentions().length() > 0) {
			// The author sees every mentioned id resolved to a display name and joined by a plain
			// comma, so "a,b" becomes "NameA,NameB" after the mentioned label. Anyone else sees
			// only the fixed mentioned-you text.
			if(codeString.compareToIgnoreCase(loginString) == 0){
				String[] mentions = friendCircleInfo.getMentions().split("\\,");
				String mention = "";

				for (int j = 0; j < mentions.length; j++) {
					if (mention.equals("")) {
						mention = mention + ContacterManager.getInstance(context).getDisplayName(mentions[j]) ;
					} else {
						mention = mention
								+ ","
								+ ContacterManager.getInstance(context)
								.getDisplayName(mentions[j]);
					}
				}
				mentionView.setTextString(context.getResources().getString(R.string.mentioned) + mention);
			}else{
				mentionView.setTextString(context.getResources().getString(R.string.mentioned_you));
			}
			mentionView.setVisibility(View.VISIBLE);
		} else {
			mentionView.setVisibility(View.GONE);
		}
		publishTimeView = (EmojiTextView) findViewById(R.id.publish_time);
		publishTimeView.setAllowChangeFontSize(true);
		publishTimeView.setFontSizeType(1);
		// Send times longer than 19 characters are cut to their first 19, and shorter ones are
		// shown unchanged. getSendTime() must be non-null.
		if (friendCircleInfo.getSendTime().length() > 19) {
			publishTimeView.setTextString(friendCircleInfo.getSendTime()
					.substring(0, 19));
		} else {
			publishTimeView.setTextString(friendCircleInfo.getSendTime());
		}
		groupView = (ImageView)findViewById(R.id.group_view);
		// On the author's own post a non-empty media URL makes the group icon open
		// FriendVisibleActivity with the post type, media URL and mentions. Otherwise a sender
		// name of "private" shows a lock icon, and anything else leaves the icon INVISIBLE, which
		// keeps its space in the layout.
		if (friendCircleInfo.getMediaUrl() != null
				&& friendCircleInfo.getMediaUrl().length() > 0 &&
				codeString.compareToIgnoreCase(loginString) == 0) {
			groupView.setVisibility(View.VISIBLE);
			groupView.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ClickTracer.onClickStart(v);
					try{
						Intent intent = new Intent();
						intent.setClass(PersonalDynamicDetailActivity.this, FriendVisibleActivity.class);
						intent.putExtra("select", "group");
						intent.putExtra("grouptype", friendCircleInfo.getType());
						intent.putExtra("groupinfo", friendCircleInfo.getMediaUrl());
						intent.putExtra("mentioninfo", friendCircleInfo.getMentions());
						startActivity(intent);
					}finally{
						ClickTracer.onClickEnd();
					}						
				}
			});
		} else {
			if(friendCircleInfo.getSenderName()!= null && friendCircleInfo.getSenderName().equals("private")){
				groupView.setVisibility(View.VISIBLE);
				groupView.setImageResource(R.drawable.lock);
			}else{
				groupView.setVisibility(View.INVISIBLE);
			}
		}
		deletePostButton = (EmojiTextView) findViewById(R.id.delete_post_btn);
		deletePostButton.setAllowChangeFontSize(true);
		deletePostButton.setFontSizeType(1);
		deletePostButton.setTextString(context.getResources().getString(R.string.delete));
		commentImageButton = (ImageButton) findViewById(R.id.comment_image_btn);
		if(fromNotice == 2){
			commentImageButton.setVisibility(View.GONE);
		}else{
			commentImageButton.setVisibility(View.VISIBLE);
		}
		goodLayout = (LinearLayout)findViewById(R.id.good_layout);
		goodCountView = (EmojiTextView )findViewById(R.id.good_count);
		goodCountView.setAllowChangeFontSize(true);
		goodCountView.setFontSizeType(2);
		// The notice-built view loads praise names either from the server by the circle id in
		// readers[0], on a background thread that reports to coverPraiseHandler, or offline from
		// RevertNoticeDao. The offline ids are used exactly as stored, with no domain added.
		if(fromNotice == 2){
			
			if(SystemUtil.isNetworkConnected(context)){
				new Thread(){
					@Override
					public void run() {
						Message msg = Message.obtain();
						msg.what = 0;
						TextApi api = new TextApi(context);
						List<String> praiseUserIds = api.getCoverPraise(
								null, getLoginConfig().getAccount(),
								friendCircleInfo.getReaders().get(0));

						if (praiseUserIds != null) {
							if (praiseUserIds.size() > 0) {
								msg.what = 1;
								msg.obj = praiseUserIds;

							} else if (praiseUserIds.size() == 0) {
								msg.what = 0;
							}else{
								msg.what = 3;
							}
						}else{
							msg.what = 3;
						}
						coverPraiseHandler.sendMessage(msg);
						
					}
				}.start();
			}else{
				// Offline names resolve like coverPraiseHandler: contact display name, vCard
				// nickname, vCard first name, then user part. An empty list leaves goodLayout
				// unchanged.
				List<String> praiseUserIds = 
						RevertNoticeDao.getInstance(context).
								getAccountsByCircle(friendCircleInfo.getReaders().get(0));
				List<String> aliases = new ArrayList<String>();
				for (int i = 0; i < praiseUserIds.size(); i++) {
					String alias = contactManager.getDisplayName(praiseUserIds.get(i));
					vCardInfo = vcardManager.getVCardInfo(praiseUserIds.get(i));
					if (alias == null || alias.isEmpty()) {
						if (vCardInfo != null) {
							alias = vCardInfo.getNickname();
							if (alias == null || alias.isEmpty()) {
								alias = vCardInfo.getFirstName();
							}
						}
					} 
					if (alias == null || alias.isEmpty()) {
						alias = StringUtil.getUserPart(praiseUserIds.get(i));
					}

					aliases.add(alias);
				}
				String body = "";
				if (aliases.size() > 0) {
					goodLayout.setVisibility(View.VISIBLE);
					for (int i = 0; i < aliases.size(); i++) {
						if (i == 0) {
							body += aliases.get(0);
						} else {
							body = body + ", " + aliases.get(i);
						}
					}

					goodCountView.setTextString(body);
				}
			}
		}
		detailCommentLayout = (LinearLayout)findViewById(R.id.detail_comment_linearlayout);
		inputComponent= (InputComponent)findViewById(R.id.input_component);
		// The input gets mode 3 and the shared editor-action listener, so an IME action posts a
		// comment through editorActionListener.
		inputComponent.setMode(3);
		inputComponent.setInputEditorActionListener(editorActionListener);
		inputComponent.setInputEditClickListener( new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try{
					inputComponent.showKeyboard();
				}finally{
					ClickTracer.onClickEnd();
				}
			}			
		});
		if(fromNotice == 2){
			inputComponent.setVisibility(View.GONE);
		}
		// Any touch on the scroll view hides the keyboard while a screen instance has a focused
		// view. Returning false lets the scroll itself go on.
		scrollView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if (instance != null && instance.getCurrentFocus() != null) {
					inputComponent.hideKeyboard();
				}
				return false;
			}
		});
		
		if(isFriend){
			// Only the author gets the delete button.
			if(codeString.compareToIgnoreCase(loginString) == 0){
				deletePostButton.setVisibility(View.VISIBLE);
				deletePostButton.setOnClickListener(deleteClickListener);
			}
			commentImageButton.setOnClickListener(commentMenuListener);
			// The default send button posts a top-level comment. Tapping a comment row later swaps
			// in a reply listener, which stays in place until another row or the popup's comment
			// item replaces it.
			inputComponent.setChatSendBtnListener(sendCommentListener);
			// The stored users list is edited in place below, so removals also change
			// friendCircleInfo's own list.
			if (friendCircleInfo.getUsers() != null
					&& friendCircleInfo.getUsers().size() > 0) {
				List<UserProfile> users = friendCircleInfo.getUsers();
				List<Integer> infoList = new ArrayList<Integer>();
				int j = 0;
				
				// Keep only one praise entry from the current user.
				for (int u = users.size() - 1; u >= 0; u--) {

					// completeRevertInfo changes each entry in place, filling the location field
					// with the commenter's display name and the hometown field with the target's
					// display name.
					UserProfile info = completeRevertInfo(users.get(u));
					if (info.getType().intValue() == 0) {
						String userCode = StringUtil.getUserPart(info.getPhone());
						if (userCode.equals(getLoginConfig().getAccount())) {
							j++;
						}
						if (j == 2) {
							users.remove(u);
							j--;

						}
					}

				}
				List<String> praiseUserIds = new ArrayList<String>();
				StringBuilder sbBody = new StringBuilder();
				int i = 0;
				int b = 0;
				// Each entry gets its display names again, and the loop stops completely at the
				// first entry with a null getGender() or getPhone(), so later comments and praises
				// are not shown.
				for (int k = 0; k < users.size(); k++) {
					
					UserProfile autoInfo = users.get(k);
					autoInfo = completeRevertInfo(autoInfo);
					if(autoInfo.getGender() == null || autoInfo.getPhone() == null){
						break;
					}
					// Type 1 entries get a comment row. Type 0 entries only add a name to the
					// praise line, de-duplicated by phone.
					if (autoInfo.getType().intValue() == 1) {
						final PersonalCommentItem item = new PersonalCommentItem(this,autoInfo);

						final UserProfile info = autoInfo;

						// Location holds the commenter's display name and hometown holds the reply
						// target's, or "" when the entry has no target email.
						String strMarkName = info.getLocation();
						String strToMarkName = info.getHometown();

						// The reply form needs both names non-empty and a target that is not the
						// literal "null". With only the first name, the plain form below is used,
						// and with neither the row keeps only what PersonalCommentItem shows by
						// default.
						if (strMarkName != null && strMarkName.length() > 0 
								&& strToMarkName != null && !strToMarkName.equals("null")&& strToMarkName.length() > 0) {
							// The built span itself is not set on the view. Its length only marks
							// where the third clickable range ends.
							Spannable span = StringUtil
									.buildReplyText(
											context,
											strMarkName,
											strToMarkName,
											WebLinkSpan.parse(
													StringUtil
													.unescapeJava(info
															.getBirthday()),
															-1,
															AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
															AppContext.FRIEND_CIRCLE_SMILEY_SIZE,
															false);
							// The visible text is commenter, reply word, target, two spaces, then
							// the getBirthday() text. With "Ann", "Bo" and "hi", the names fill
							// indices 0 to 2 and the target starts after the reply word.
							String content = strMarkName
									+ context.getResources().getString(R.string.reply)
									+ strToMarkName + "  " + info.getBirthday();
							
							Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.friendCommentItem.userNameComment000 strRevertMarkName = " + 
									strMarkName +
									" strToRevertMarkName = " + strToMarkName + " info.getiRevertContent() = " + info.getBirthday()
									+ " content = " + content);
							item.usernameView.setShowType(3);
							item.usernameView
							.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
							item.usernameView.setRevertName(strMarkName);
							item.usernameView.setRevertToName(strToMarkName);
							item.usernameView.setMovementMethod(LinkMovementUtil
									.getInstance());
							item.usernameView.setAllowChangeFontSize(true);
							item.usernameView.setFontSizeType(2);
							item.usernameView.applyEmoji(info.getBirthday());
							// Tapping the row opens the input and installs a send listener that
							// replies to this entry with addFriendRevert(2, info, text). Empty
							// input shows a prompt. The input is hidden and collapsed in both
							// cases, and the hint names the commenter unless the comment is the
							// user's own.
							item.contentLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									ClickTracer.onClickStart(arg0);
									try{
										Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.commentContentLayout.click222");
										inputComponent.setVisibility(View.VISIBLE);
										inputComponent.showKeyboard();
										inputComponent.setChatSendBtnListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												ClickTracer.onClickStart(v);
												try{
													String content = inputComponent.getInputContent().trim();
													if (!content.equals("")) {
														FriendCircleManager circleManager = new FriendCircleManager(
																context);
														circleManager.addFriendRevert(2,
																info, content);
														inputComponent.setInputContent("");
														inputComponent.setVisibility(View.GONE);
														
													} else {
														ToastUtil
														.show(context
																.getResources()
																.getString(
																		R.string.comment_input_prompt));
													}
													inputComponent.setVisibility(View.GONE);
													inputComponent.collapseInput();
												}finally{
													ClickTracer.onClickEnd();
												}
											
											}
										});
										inputComponent.updateSendButton();
										inputComponent.focusInput();
										if (!StringUtil.getUserPart(info.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
											inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info.getLocation()+":");
										} else {
											inputComponent.inputEdit.setHint(R.string.enter_contents);
										}
									}finally{
										ClickTracer.onClickEnd();
									}									
								}
							});
							// The span from 0 to the commenter's name length opens that person's
							// profile, with the default domain added to getPhone().
							item.usernameView
							.setClickableSpan(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click5555  ");
									Intent intent = new Intent();
									intent.setClass(context,
											FriendInfoActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("friendJID", StringUtil
											.addDefaultDomain(info
													.getPhone()));
									context.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(context
											.getResources()
											.getColor(
													R.color.comment_text_color));
									ds.setUnderlineText(false);
								}
							}, 0, strMarkName.length());
							// This is the gap between the end of the first name and the start of
							// the second: 5 when the language type is "en", otherwise 2. With
							// "Ann" (length 3), "Bo" (length 2) and gap 2, the target span covers
							// 5 to 7.
							int friendjidpoint = 2;
							if("en".equals(SelranoUtil.getLanguageType())){
								friendjidpoint = 5;
							}
							// The second span opens the reply target's profile from getEmail(),
							// with the default domain added.
							item.usernameView .setClickableSpan
							(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click6666  ");
									Intent intent = new Intent();
									intent.setClass(context,
											FriendInfoActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("friendJID", StringUtil
											.addDefaultDomain(info
													.getEmail()));
									context.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(context
											.getResources()
											.getColor(
													R.color.comment_text_color));
									ds.setUnderlineText(false);
								}
							}, 
							strMarkName.length() + friendjidpoint ,
							strMarkName.length() + strToMarkName.length() + friendjidpoint);
																																																						
							// The third range starts two characters after the target name and ends
							// at the span length. Tapping it opens the same reply input as the
							// row. Its empty updateDrawState leaves the paint untouched, so the
							// range keeps the normal text look.
							item.usernameView .setClickableSpan
							(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click7777  ");
									inputComponent.setVisibility(View.VISIBLE);
									inputComponent.showKeyboard();
									inputComponent.setChatSendBtnListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ClickTracer.onClickStart(v);
											try{
												String content = inputComponent.getInputContent().trim();
												if (!content.equals("")) {
													FriendCircleManager circleManager = new FriendCircleManager(
															context);
													circleManager.addFriendRevert(2,
															info, content);
													inputComponent.setInputContent("");
													inputComponent.setVisibility(View.GONE);
													
												} else {
													ToastUtil
													.show(context
															.getResources()
															.getString(
																	R.string.comment_input_prompt));
												}
												inputComponent.setVisibility(View.GONE);
												inputComponent.collapseInput();
											}finally{
												ClickTracer.onClickEnd();
											}
										
										}
									});
									inputComponent.updateSendButton();
									inputComponent.focusInput();
									if (!StringUtil.getUserPart(info.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
										inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info.getLocation()+":");
									} else {
										inputComponent.inputEdit.setHint(R.string.enter_contents);
									}
									

								}

								@Override
								public void updateDrawState(TextPaint ds) {
								}
							},
							strMarkName.length() + strToMarkName.length() + friendjidpoint+2, span.length());
							// The content string is set last, after the spans are registered, so
							// EmojiTextView builds the shown text from these settings.
							item.usernameView.setTextString(content);
						} else if (strMarkName != null
								&& strMarkName.length() > 0) {
							// Plain form with no target: the name, two spaces, then the text.
							Spannable span = StringUtil
									.buildSpannable(
											context,
											strMarkName,
											WebLinkSpan.parse(
													StringUtil
													.unescapeJava(info
															.getBirthday()),
															-1,
															AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
															AppContext.FRIEND_CIRCLE_SMILEY_SIZE,
															false);
							String content = strMarkName + "  " + info.getBirthday();
							
							Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.friendCommentItem.userNameComment111 strRevertMarkName = " + 
									strMarkName +
									" info.getiRevertContent() = " + info.getBirthday()
									+ " content = " + content);
							item.usernameView.setShowType(3);
							item.usernameView
							.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
							item.usernameView.setRevertName(strMarkName);
							item.usernameView.setRevertToName(null);
							item.usernameView.setMovementMethod(LinkMovementUtil
									.getInstance());
							item.usernameView.setAllowChangeFontSize(true);
							item.usernameView.setFontSizeType(2);
							item.usernameView.applyEmoji(info.getBirthday());
							item.contentLayout.setOnClickListener(new View.OnClickListener() {
								
								@Override
								public void onClick(View arg0) {
									ClickTracer.onClickStart(arg0);
									try{
										Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.commentContentLayout.click333");
										inputComponent.setVisibility(View.VISIBLE);
										inputComponent.showKeyboard();
										inputComponent.setChatSendBtnListener(new View.OnClickListener() {
											
											@Override
											public void onClick(View v) {
												ClickTracer.onClickStart(v);
												try{
													String content = inputComponent.getInputContent().trim();
													if (!content.equals("")) {
														FriendCircleManager circleManager = new FriendCircleManager(
																context);
														circleManager.addFriendRevert(2,
																info, content);
														inputComponent.setInputContent("");
														inputComponent.setVisibility(View.GONE);
														
													} else {
														ToastUtil
														.show(context
																.getResources()
																.getString(
																		R.string.comment_input_prompt));
													}
													inputComponent.setVisibility(View.GONE);
													inputComponent.collapseInput();
												}finally{
													ClickTracer.onClickEnd();
												}
											
											}
										});
										inputComponent.updateSendButton();
										inputComponent.focusInput();
										if (!StringUtil.getUserPart(info.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
											inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info.getLocation()+":");
										} else {
											inputComponent.inputEdit.setHint(R.string.enter_contents);
										}
									}finally{
										ClickTracer.onClickEnd();
									}
								}
							});
							// Here the profile opens with the raw getPhone() value, unlike the
							// reply form, which adds the default domain.
							item.usernameView
							.setClickableSpan(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click8888  ");
									Intent intent = new Intent();
									intent.setClass(context,
											FriendInfoActivity.class);
									intent.putExtra("type", 1);
									intent.putExtra("friendJID", info
											.getPhone());
									context.startActivity(intent);
								}

								@Override
								public void updateDrawState(TextPaint ds) {
									ds.setColor(context
											.getResources()
											.getColor(
													R.color.comment_text_color));
									ds.setUnderlineText(false);
								}
							}, 0, strMarkName.length());

							// With no target name, the reply range starts two characters after the
							// commenter's name, just past the two spaces.
							item.usernameView .setClickableSpan
							(new ClickableSpan() {
								@Override
								public void onClick(View widget) {
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click9999  ");
									inputComponent.setVisibility(View.VISIBLE);
									inputComponent.showKeyboard();
									inputComponent.setChatSendBtnListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ClickTracer.onClickStart(v);
											try{
												String content = inputComponent.getInputContent().trim();
												if (!content.equals("")) {
													FriendCircleManager circleManager = new FriendCircleManager(
															context);
													circleManager.addFriendRevert(2,
															info, content);
													inputComponent.setInputContent("");
													inputComponent.setVisibility(View.GONE);
													
												} else {
													ToastUtil
													.show(context
															.getResources()
															.getString(
																	R.string.comment_input_prompt));
												}
												inputComponent.setVisibility(View.GONE);
												inputComponent.collapseInput();
											}finally{
												ClickTracer.onClickEnd();
											}
										
										}
									});
									inputComponent.updateSendButton();
									inputComponent.focusInput();
									if (!StringUtil.getUserPart(info.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
										inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info.getLocation()+":");
									} else {
										inputComponent.inputEdit.setHint(R.string.enter_contents);
									}
									

								}

								@Override
								public void updateDrawState(TextPaint ds) {
								}
							},
							strMarkName.length() + 2, span.length());
							item.usernameView.setTextString(content);
						}
						// The post is looked up by the entry's getGender() value.
						// refreshDetailList sets that field to the post's reply id on every
						// comment it saves.
						ChatMessage friend = FriendCircleDao.getInstance(context).getRecord(info.getGender());
						
						// Hide comments of pulled-back contacts on posts by others.
						boolean visible = true;
						if(friend != null && friend.getMessageId() != null){
							if(!StringUtil.getUserPart(friend.getMessageId()).equalsIgnoreCase(SelranoUtil.getLoginConfig(context).getAccount())
									&& !ContacterManager.getInstance(context).isPullback(StringUtil.addDefaultDomain(info.getPhone()))){
								visible = false;
							}
						}
						if(visible ){
							detailCommentLayout.addView(item,
									new LinearLayout.LayoutParams(
											LinearLayout.LayoutParams.MATCH_PARENT,
											LinearLayout.LayoutParams.WRAP_CONTENT));
						}
						
						
					} else if (autoInfo.getType().intValue() == 0
							&& !praiseUserIds.contains(autoInfo.getPhone())) {
						i++;
						praiseUserIds.add(autoInfo.getPhone());
						String name = autoInfo.getLocation();
						if (name != null && name.length() > 0) {
							if (i == 1) {
								sbBody.append(name);

								b++;
								infoList.add(name.length());
							} else {
								sbBody.append(", ").append(name);
								infoList.add(name.length() + 1);

								b++;

							}
						}

					}

				}
				Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.addClickablePart.onClick before count222 = " + i);
				// i counts praisers even when their names were empty. If it is zero, the praise
				// row is hidden.
				if (i != 0) {
					goodLayout.setVisibility(View.VISIBLE);
					goodLayout.setTag(friendCircleInfo);
					goodCountView.setMovementMethod(LinkMovementUtil.getInstance());
					// With more than ten named praisers, tapping the praise text also reopens this
					// screen with fromNotice 1 and the post id. Otherwise only the name spans are
					// clickable.
					if(b > 10){
						goodCountView.setText(buildClickableNameSpans(sbBody.toString(),
								b, praiseUserIds, infoList), TextView.BufferType.SPANNABLE);
						goodCountView.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								ClickTracer.onClickStart(arg0);
								try{
									Intent intent = new Intent();
									intent.setClass(context, PersonalDynamicDetailActivity.class);
									intent.putExtra("isFriend", true);
									intent.putExtra("fromNotice", 1);
									intent.putExtra("friendCircleID",friendCircleInfo.getReply());
									context.startActivity(intent);
								}finally{
									ClickTracer.onClickEnd();
								}
							}
						});
					} else {
						
						goodCountView.setText(buildClickableNameSpans(sbBody.toString(),
								b, praiseUserIds, infoList), TextView.BufferType.SPANNABLE);
					}
					SelranoUtil.getInstance(context).refresh();
					goodCountView.setTag(friendCircleInfo);
				} else {
					goodLayout.setVisibility(View.GONE);
				}
			}
		}else{
			
			deletePostButton.setVisibility(View.GONE);
			commentImageButton.setVisibility(View.GONE);			
			goodLayout.setVisibility(View.GONE);
			detailCommentLayout.setVisibility(View.GONE);
			inputComponent.setVisibility(View.GONE);
		}
	}
	/**
	 * The record is saved for the logged-in JID. A positive id means it was newly stored, so
	 * CollectUpdateService is queued and a saved toast shown. An id of 0 shows the already-saved
	 * toast, and a negative id shows nothing.
	 */
	public void collectFriendContent(ChatMessage info) {
		CollectDao dao = CollectDao.getInstance(context);
		String user = StringUtil.addDomain(getLoginConfig().getAccount(), AppConstant.xmppServerName);
		
		
		long id = dao.addFromMessage(info, user);
		if(id > 0){
			Intent intent=new Intent();
			intent.setClass(this,CollectUpdateService.class);

			CollectUpdateService.enqueueUpdate(context, intent);
			showToast(getResources().getString( R.string.msg_saved ));
		}
		else if ( id == 0 ){
			showToast(getResources().getString( R.string.msg_has_saved ));
		}
	}
	/**
	 * Turns the comma-joined praiser names into one clickable span per name. count is the number
	 * of names in body. infoList holds each name's length, plus one for every name after the
	 * first. An empty infoList gives no spans.
	 */
	public final SpannableStringBuilder buildClickableNameSpans(String body,
			int count, final List<String> names, List<Integer> infoList) {
		SpannableStringBuilder ssb = new SpannableStringBuilder(body);
		// The first end index is the first name's length. The count == 1 case below widens it to
		// the whole body.
		int eIndex = infoList.isEmpty() ? 0 : infoList.get(0).intValue();
		int bIndex = 0;
		for (int i = 0; i < count; i++) {
			if (count == 1) {
				eIndex = body.length();
				bIndex = 0;
			} else {
				body.substring(bIndex,eIndex);
			}
			// The clicked index picks the id from names, which is passed to FriendInfoActivity as
			// "friendJID" with no domain added.
			final int position = i;

			ssb.setSpan(new ColoredClickableSpan(context,0) {
				@Override
				public void onClick(View widget) {
					Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.addClickablePart.onClick111 = " + names.get(position));
					Intent intent = new Intent();
					intent.setClass(context, FriendInfoActivity.class);
					intent.putExtra("type", 1);
					intent.putExtra("friendJID", names.get(position));
					context.startActivity(intent);
				}
			}, bIndex, eIndex, 0);
			// Next name starts after the separating comma.
			bIndex = eIndex + 1;
			// Example: body "Ann, Bo" with lengths [3, 3] gives the span 0 to 3 ("Ann"), then
			// bIndex 4 and eIndex 3 + 4 = 7, so the second span covers " Bo", including its
			// leading space.
			if (i < count - 1) {
				eIndex = infoList.get(i + 1).intValue() + bIndex;
			}
		}
		return ssb;
	}
	
	/**
	 * The same object is changed and returned. It gains the commenter's display name in location,
	 * the target's name in hometown (empty when getEmail() is empty) and, when a vCard exists, its
	 * sex in remark. The shared vCardInfo field is overwritten each time.
	 */
	public UserProfile  completeRevertInfo(UserProfile info){
		String revertJid = info.getPhone();
		String toRevertJid = info.getEmail();
		String strMarkName = contactManager.getDisplayName(revertJid);
		String strToMarkName = "";
		if(toRevertJid != null && toRevertJid.length() > 0){
			strToMarkName = contactManager.getDisplayName(toRevertJid);
		}
		vCardInfo = vcardManager.getVCardInfo(revertJid);
		if(vCardInfo != null){
			info.setRemark(vCardInfo.getSex());
		}
		info.setLocation(strMarkName);
		info.setHometown(strToMarkName);
		return info;
	}
	
	/**
	 * Sets a plain-text clip as the primary clip, replacing whatever was on the clipboard.
	 */
	public void copyFriendContent(String content){
		ClipData data = ClipData.newPlainText("selrano",content);
		clipboardManager.setPrimaryClip(data);
	}
	
	public void showProgressDialog(String text) {
		// Shows a progress dialog through dialogManager, which also owns the menus and alerts, so
		// dismissProgressDialog closes whichever one is showing.
		dialogManager.showProgressDialogWithKey("", text, null,false);
	}
	
	public void dismissProgressDialog() {
		dialogManager.dismiss();
	}
	/**
	 * Only shows the no-function toast and closes the current dialog.
	 */
	public View.OnClickListener shareListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				ToastUtil.show(context.getResources().getString(R.string.no_function));
				dialogManager.dismiss();
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * Takes the result of the server delete started in deletePostListener. A 1 removes both local
	 * copies, flags the change broadcast and opens PersonalDynamicActivity for the author. A 0 or
	 * 3 shows an error toast. The progress dialog is dismissed for every message, including
	 * unknown codes.
	 */
	public Handler deleteResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.delete_error));
				break;
			case 3:
				ToastUtil.show(getResources().getString(R.string.submit_error));
				break;
			case 1:
				FriendCircleDao.getInstance(context).deleteRecord(friendCircleInfo.getReply());
				FriendCircleDao.getInstance(context).deletePersonalRecord(friendCircleInfo.getReply());
				isSendBroadcast = true;
				Intent intent = new Intent();
				intent.setClass(context,PersonalDynamicActivity.class);
				intent.putExtra("selranoAccount",friendCircleInfo.getMessageId());
				startActivity(intent);
				break;
			default:
				break;
			}
			dismissProgressDialog();
		}
	};
	/**
	 * A 1 starts a background comment refresh and sets the broadcast flag when it returns true.
	 * Codes 0, 2 and 3 show update-failed, already-praised and submit-error toasts, and the dialog
	 * is always dismissed.
	 */
	public Handler praiseResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(context.getResources().getString(R.string.update_failed));
				break;
			case 3:
				ToastUtil.show(context.getResources().getString(R.string.submit_error));
				break;
			case 2:
				ToastUtil.show(context.getResources().getString(R.string.has_praised));
				break;
			case 1:
				Thread refreshDetailListThread = new Thread() {
					@Override
					public void run() {
						if (refreshDetailList()){
							isSendBroadcast = true;
						}
					}
				};
				refreshDetailListThread.start();
				break;
			default:
				break;
			}
			dismissProgressDialog();
		}
	};
	/**
	 * A 1 starts the same background refresh as praiseResultHandler, and a 0 shows update-failed.
	 * There is no separate case for 3.
	 */
	public Handler updateResultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.update_failed));
				break;
			case 1:
				Thread refreshDetailListThread = new Thread() {
					@Override
					public void run() {
						if (refreshDetailList()){
							isSendBroadcast = true;
						}
					}
				};
				refreshDetailListThread.start();
				break;

			default:
				break;

			}
			dismissProgressDialog();
		}
	};
	/**
	 * Builds the praise/comment popup next to the tapped button each time it is clicked, working
	 * out first whether this tap praises or cancels a praise.
	 */
	public View.OnClickListener commentMenuListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				final int[] commentLocation = new int[2];
				v.getLocationOnScreen( commentLocation );
				final int leftOffSet = commentLocation[0];
				final int topOffSet = commentLocation[1];
				WindowManager wm = (WindowManager) getContext().getSystemService( Context.WINDOW_SERVICE );
				DisplayMetrics dis = getResources().getDisplayMetrics();
				int offsetHorizontal = dis.widthPixels;
				// canPraise becomes false when the user already has a type-0 entry. That entry's
				// replyId is kept in commentId so the popup can cancel it. If several match, the
				// last one wins.
				List<UserProfile> users = friendCircleInfo.getUsers();
				if(users == null || users.size() == 0){
					canPraise = true;
				}else{

					boolean isPraise = false;
					for (int i = 0; i < users.size(); i++) {
						Integer type = users.get(i).getType();
						String phone = users.get(i).getPhone();

						if (type.intValue() == 0 && 
								StringUtil.getUserPart(phone).compareToIgnoreCase(getLoginConfig().getAccount()) == 0) {
							commentId = users.get(i).getReplyId();
							canPraise = false;
							isPraise= true;
						}
					}
					if(!isPraise){
						canPraise = true;
					}
				}


				// The density-based width picks the divisor for the screen width: 240 or more
				// (density at least 1.5) divides by 3, and anything less divides by 4. For
				// example, density 2 gives 320, so the division is by 3.
				int width = (int) (160.0f * context.getResources().getDisplayMetrics().density);
				if(width >=480){
					offsetHorizontal /= 3;
				} else if(width >=320){
					offsetHorizontal /= 3;
				} else if(width >=240){
					offsetHorizontal /= 3;
				} else if(width >=213){
					offsetHorizontal /= 4;
				} else {
					offsetHorizontal /= 4;
				}
				final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				View popupView = inflater.inflate(R.layout.comment_anim_dialog, null);
				final PopupWindow popup = new PopupWindow(PersonalDynamicDetailActivity.this);
				popup.setContentView(popupView);
				popup.setBackgroundDrawable(new BitmapDrawable());
				popup.setFocusable(true);


				int width2 = DensityUtil.dpToPx(getResources(),186);
				int height2 = DensityUtil.dpToPx(getResources(),38);

				if(popup.getContentView() != null){
					// Measuring with 0, 0 (unspecified) replaces the 186 by 38 dp defaults with
					// the layout's own size before the popup is placed.
					popup.getContentView().measure(0,0);
					height2 = popup.getContentView().getMeasuredHeight();
					width2 = popup.getContentView().getMeasuredWidth();
				}

				// The popup is placed just left of the button, with 5 dp between them, and
				// centered on it vertically. For a button at top 800 and 40 high with a 60-high
				// popup, the offset is 10, so y is 790.
				int paddingTop = Math.abs(height2 - v.getHeight())/2 ;
				int modifierHeight = topOffSet - paddingTop;
				popup.showAtLocation(popupView,
						Gravity.NO_GRAVITY,
						leftOffSet - width2 - DensityUtil.dpToPx(getResources(),5),
						modifierHeight);

				final EmojiTextView praiseText =(EmojiTextView)popupView.findViewById(R.id.btn_praise);
				praiseText.setAllowChangeFontSize(true);
				praiseText.setFontSizeType(2);
				LinearLayout optPraiseLayout = (LinearLayout)popupView.findViewById(R.id.praise_opt_layout);
				if (canPraise) {
					praiseText.setTextString(context.getResources().getString(R.string.praise_btn));
					// For levels 0 and 2 the praise text turns gray and a reminder toast appears,
					// and no click listener is attached. Otherwise a tap posts a praise with
					// addFriendPost(2, record, 0, "").
					if(friendCircleInfo.getLevel() == 0 || friendCircleInfo.getLevel() == 2){
						praiseText.setTextColor(Color.GRAY);
						ToastHelper.showText(context, getResources().getString(R.string.friendly_reminder), 1);
					}else{
						optPraiseLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								ClickTracer.onClickStart(view);
								try{
									FriendCircleManager manager = new FriendCircleManager(context);
									manager.addFriendPost(2,friendCircleInfo, 0, "");
									popup.dismiss();
								}finally{
									ClickTracer.onClickEnd();
								}								

							}
						});
					}

				} else {
					// Cancel sends deleteRevert with the commentId found above and the post id.
					praiseText.setTextString(context.getResources().getString(R.string.cancel));
					optPraiseLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ClickTracer.onClickStart(view);
							try{
								FriendCircleManager manager = new FriendCircleManager(context);
								manager.deleteRevert(2, commentId,
										friendCircleInfo.getReply(),"");
								popup.dismiss();
							}finally{
								ClickTracer.onClickEnd();
							}
							
						}
					});
				}


				final EmojiTextView commentText =(EmojiTextView)popupView.findViewById(R.id.btn_coment);
				commentText.setAllowChangeFontSize(true);
				commentText.setFontSizeType(2);
				commentText.setTextString(context.getResources().getString(R.string.comment_btn));
				LinearLayout optCommentLayout = (LinearLayout)popupView.findViewById(R.id.coment_opt_layout);
				// Levels 0 and 2 grey the comment item and leave it without a listener. Otherwise
				// a tap shows the input and swaps in a listener that posts a top-level comment
				// with type 1.
				if(friendCircleInfo.getLevel() == 0 || friendCircleInfo.getLevel() == 2){
					commentText.setTextColor(Color.GRAY);
				}else{
					optCommentLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view) {
							ClickTracer.onClickStart(view);
							try{
								inputComponent.setVisibility(View.VISIBLE);
								inputComponent.showKeyboard();
								inputComponent.setChatSendBtnListener(new View.OnClickListener() {
									@Override
									public void onClick(View v) {
										ClickTracer.onClickStart(v);
										try {
											String content = inputComponent
													.getInputContent().trim();
											if (!content.equals("")) {
												int commentSize = context.getResources()
														.getInteger(R.integer.friends_post_comments_limit);
												// Text over the friends_post_comments_limit resource
												// returns before posting, leaving the text and the
												// open input as they are.
												if (FormValidator.exceedsLimit(inputComponent.getInputView(), commentSize,
														R.string.friend_comment_limit)) {
													return;
												}

												FriendCircleManager circleManager = new FriendCircleManager(
														context);
												circleManager.addFriendPost(2,
														friendCircleInfo, 1, content);
												inputComponent.setInputContent("");

											} else {
												ToastUtil
														.show(context
																.getResources()
																.getString(
																		R.string.comment_input_prompt));
											}
											inputComponent.collapseInput();
										} finally {
											ClickTracer.onClickEnd();
										}

									}
								});
								inputComponent.updateSendButton();
								inputComponent.focusInput();
								inputComponent.inputEdit.setHint(R.string.enter_contents);
								popup.dismiss();

							}finally{
								ClickTracer.onClickEnd();
							}
							
						}
					});
				}
			}finally{
				ClickTracer.onClickEnd();
			}

		}
	};
	/**
	 * Appends to the record's own users list, which must be non-null, and posts that list to
	 * updateHandler, which rebuilds every comment row and the praise line.
	 */
	public void offlineAddDetailList(UserProfile newUser){
		List<UserProfile> users = new ArrayList<UserProfile>();
		users = friendCircleInfo.getUsers();
		users.add(newUser);
		Message msg = new Message();
		msg.setTarget(updateHandler);
		msg.obj = users;
		msg.sendToTarget();
	}	            
	/**
	 * Removes the first entry whose replyId equals the given one, then posts the list for a
	 * rebuild. A null list posts nothing, and a missing id posts the list unchanged.
	 */
	public void offlineDeleteDetailList(UserProfile newUser){
		List<UserProfile> users = new ArrayList<UserProfile>();
		users = friendCircleInfo.getUsers();
		if(users != null){
			for (int j = 0; j < users.size(); j++) {
				if(users.get(j).getReplyId().equals(newUser.getReplyId())){
					users.remove(j);
					break;
				}
			}
			Message msg = new Message();
			msg.setTarget(updateHandler);
			msg.obj = users;
			msg.sendToTarget();	
		}

	}
	/**
	 * Copies the Java-unescaped text of selectedComment, so it needs a long-press on a comment row
	 * to have set that field first.
	 */
	public View.OnClickListener copyListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickStart(arg0);
			try{
				copyFriendContent(StringUtil.unescapeJava(selectedComment.getBirthday()));
				dialogManager.dismiss();
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
	public View.OnClickListener deleteListener = new View.OnClickListener() {

		@Override
		public void onClick(View arg0) {
			ClickTracer.onClickStart(arg0);
			try{
				FriendCircleManager circleManager = new FriendCircleManager(context);
				// Deletes the selected comment by its replyId, passing its getGender() value (the
				// post id set by refreshDetailList) and its text.
				circleManager.deleteRevert(2,
						selectedComment.getReplyId(),
						selectedComment.getGender(), selectedComment.getBirthday());
				dialogManager.dismiss();
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * The default send action. The text is not trimmed, so only a truly empty string is refused.
	 * Over-limit text returns before posting, and otherwise a type-1 comment is posted, the input
	 * cleared and the keyboard hidden.
	 */
	public View.OnClickListener sendCommentListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				String content = inputComponent.getInputContent();
				if (!content.equals("")) {
					if (FormValidator.exceedsLimit(inputComponent.getInputView(),
							context.getResources().getInteger(R.integer.friends_post_comments_limit),
							R.string.friend_comment_limit)) {
						return;
					}
					FriendCircleManager circleManager = new FriendCircleManager(context);
					circleManager.addFriendPost(2,friendCircleInfo, 1,content);
					inputComponent.setInputContent("");
				} else {
					ToastUtil.show(getResources().getString(R.string.input_null_prompt));
				}
				inputComponent.hideKeyboard();
			}finally{
				ClickTracer.onClickEnd();
			}

		}
	};
	public View.OnClickListener backClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				// Returns result code 123 with the post id and display type 6, addressed to
				// ImageActivity, before finishing.
				Intent intent = new Intent(context,ImageActivity.class);
				intent.putExtra("friendCircleID", friendCircleInfo.getReply());
				intent.putExtra("imageDisplayType", 6);
				setResult(123, intent);
				finish();
			}finally{
				ClickTracer.onClickEnd();
			}		
		}
	};
	public TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {

		// An IME action posts the input as a top-level comment. If the post throws, a failure
		// toast appears and the text is put back. The action is always consumed, so the IME does
		// not handle it again.
		@Override
		public boolean onEditorAction(TextView v, int actionId,
				KeyEvent event) {
			String content = inputComponent.getInputContent();
			if("".equals(content)){
				showToast(getResources().getString(R.string.input_null_prompt));
			}else{
				try{
					new FriendCircleManager(context).addFriendPost(2, friendCircleInfo, 1, content);
					inputComponent.setInputContent("");				
				}catch(Exception ee){
					ee.printStackTrace();	
					showToast(context.getResources().getString(R.string.msg_send_failed));
					inputComponent.setInputContent(content);
				}
				inputComponent.collapseInput();
			}
			return true;
		}
	};
	public View.OnClickListener profileClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				Intent intent = new Intent();
				intent.setClass(context, FriendInfoActivity.class);
				intent.putExtra("type", 1);
				intent.putExtra( "friendJID", StringUtil.addDefaultDomain(friendCircleInfo.getMessageId()));
				startActivity(intent);
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
	/**
	 * For friends, a touch on the activity hides the keyboard of the focused view and returns
	 * whether hideSoftInputFromWindow succeeded. Otherwise it returns false.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event){
		if(isFriend){
		  InputMethodManager manager = 
		    (InputMethodManager)getSystemService(INPUT_METHOD_SERVICE);
		  if (getCurrentFocus() != null)
		    return manager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
		}
		return false;
	}
	/**
	 * Runs refreshDetailList on a new thread, so the database and network work stays off the main
	 * thread. Since that call returns true on every path it finishes, the broadcast flag is then
	 * set.
	 */
	public void refreshRevertInfo(){
		Thread refreshDetailListThread = new Thread() {
			@Override
			public void run() {
				if (refreshDetailList()) {
					isSendBroadcast = true;
				}
			}
		};
		refreshDetailListThread.start();
	}
	/**
	 * A 1 starts another background refresh, 0 and 3 show comment and submit errors, and the
	 * dialog is always dismissed.
	 */
	public Handler refreshDetailHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				ToastUtil.show(getResources().getString(R.string.comment_error));
				break;
			case 3:
				ToastUtil.show(getResources().getString(R.string.submit_error));
				break;
			case 1:
				Thread refreshDetailListThread = new Thread() {
					@Override
					public void run() {
						if (refreshDetailList()){
							isSendBroadcast = true;
						}
					}
				};
				refreshDetailListThread.start();
				break;
			default:
				break;
			}
			dismissProgressDialog();
		}
	};
	/**
	 * Takes the thumbnail download from init's remote-video branch. A 1 decodes localFilePath,
	 * shows it and caches it under fileName, or shows novideo and disables the view if the file is
	 * still missing. Any other code is only logged.
	 */
	public Handler videoDownloadHandler = new Handler() {
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				File videoFile= new File(localFilePath);
				Bitmap bitmap = BitmapFactory.decodeFile(localFilePath);
				if (videoFile.exists()){
					smallVideoImage.setImageBitmap(bitmap);
					smallVideoImage.setEnabled(true);
					Drawable drawable =  new BitmapDrawable(context.getResources(), bitmap);
					ImageCache.put(fileName, drawable,ImageUtils.ImageSize.small);
				}else {
					smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.novideo));
					smallVideoImage.setEnabled(false);
					startVideoImage.setVisibility(View.GONE);
				}
				break;
				
            default:
            	Logger.log(Log.DEBUG,"dev=====================下载失败==");
				  break;
			
			}
			
		}
	};
	/**
	 * A 1 marks the video ready and reads a frame from videoPath. The frame is shown only if it is
	 * non-null and AppConstant.selectedServer is non-null and not "0", after which that global is
	 * cleared. Otherwise the unknown-video background appears.
	 */
	public Handler downloadedHandler = new Handler() {

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			case 1:
				videoReady = true;
				Logger.log(Log.DEBUG,"dev=====================下载成功=");
				videoThumb = ImageUtils.getVideoThumbnail(videoPath);
				String dur = AppConstant.selectedServer;
				Logger.log(Log.DEBUG,"dev=============downloadedHandler========dur=="+AppConstant.selectedServer);
				if(videoThumb != null){
					if(dur != null && !dur.equals("0")){
						smallVideoImage.setImageBitmap(videoThumb);
					    AppConstant.selectedServer = null;
					}else{
					    smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.video_unknown)); 
					}
			    }else{
				    smallVideoImage.setBackground(context.getResources().getDrawable(R.drawable.video_unknown));			  				  
			    }				  
				break;
				
            default:
            	Logger.log(Log.DEBUG,"dev=====================下载失败=s=");
				  break;
			
			}
			
		}
	};
	
	public TextView.OnClickListener advClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				
				// The body is parsed again on every tap rather than cached from init, so it must
				// still contain the article markup. Advertisement and casestudy types open
				// WebViewActivity. Video types open ChatVideoActivity, and other types do nothing.
				AccountHolder holder = MessageParser.parseArticle(friendCircleInfo.getSenderAvatar());
				if(holder.getAccount().getType() == BaseMsg.MsgType.advertisement || 
						holder.getAccount().getType() == BaseMsg.MsgType.casestudy) {
					final Intent intent = new Intent(context,WebViewActivity.class);
					intent.putExtra("event_type", "FriendCircle");
					intent.putExtra("fromJID", friendCircleInfo.getMessageId());
					intent.putExtra("msgTime", friendCircleInfo.getSendTime());
					intent.putExtra("advBean", holder.getAccount());
					startActivity(intent);				
			    } else if (holder.getAccount().getType() == BaseMsg.MsgType.video) {
					// The media object is changed before it is passed on: the thumb URL gets the
					// author's user part and the link gets the send time. A uuid of "abc.mp4" maps
					// to videoDir/account/abc.3gp, so the uuid must contain a dot.
					final MediaMsg media = (MediaMsg) holder.getAccount();
					Intent intent = new Intent(context,ChatVideoActivity.class);
					String mediaId = media.getUuid();
					media.setThumbUrl(StringUtil.getUserPart(friendCircleInfo.getMessageId()));
					media.setLink(friendCircleInfo.getSendTime());
					String videoPathText = AppConstant.externalFilesPath + File.separator + ImageUtils.videoDir +
							File.separator + getLoginConfig().getAccount() + File.separator
							+ mediaId.substring(0, mediaId.indexOf(".")) + ".3gp";
					intent.putExtra("filePath", videoPathText);
			    	intent.putExtra("msgBean",media);
	    		    intent.putExtra("imageDisplayType",3);	
	    		    startActivity(intent);
			    }
			}finally{
				ClickTracer.onClickEnd();
			}
		}
	};
	@Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the player's result, with request code 192 and result code 190, is handled. The
        // returned receivers become atUsers and the returned readers become readers, the record is
        // saved, and the thumbnail is redrawn if readers[0] is an existing file.
        if (requestCode == 192 && resultCode == 190)
        {
        	ChatMessage returnFriendInfo = new ChatMessage();
        	returnFriendInfo = (ChatMessage) data.getSerializableExtra("returnFriendInfo");
        	friendCircleInfo.setAtUsers(returnFriendInfo.getReceivers());
        	friendCircleInfo.setReaders(returnFriendInfo.getReaders());
        	friendCircleDao.updateRecord(friendCircleInfo);
        	if (new File(returnFriendInfo.getReaders().get(0)).exists()) {
        		Bitmap bitmap = BitmapFactory.decodeFile(returnFriendInfo.getReaders().get(0));
        		smallVideoImage.setImageBitmap(bitmap);
        	}
        }
    }
	/**
	 * Runs on a background thread. It reads stored type-2 comments, asks the server for newer ones
	 * using the last stored entry, and merges the two. It writes the merge back, reloads it into
	 * friendCircleInfo and posts the user list to updateHandler. It returns true on every path it
	 * completes.
	 */
	public boolean refreshDetailList(){
		FriendCircleDao friendCircleDao = FriendCircleDao.getInstance(context);
		TextApi textApi = new TextApi(context);
		List<UserProfile> addressBooks = new ArrayList<UserProfile>();
		List<UserProfile> users = new ArrayList<UserProfile>();
		List<UserProfile> newUsers = new ArrayList<UserProfile>();
		List<UserProfile> newUsers_tmp = new ArrayList<UserProfile>();
		List<UserProfile> all_users = friendCircleDao.getCommentsOf(friendCircleInfo.getReply(), 2);
		String top = null;
		if(all_users != null && all_users.size() > 0){
			// The last stored comment's first-name field goes to getFriendCircleInfoRevertByIdAndTime as top. With nothing
			// stored it stays null.
			top = all_users.get(all_users.size()-1).getFirstName();
		}
		String xmlDetailCommentList = textApi.getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(), friendCircleInfo.getReply(),top,getLoginConfig().getAccount());
		if(xmlDetailCommentList != null){
			FriendCircleManager circleManager = new FriendCircleManager(context);
			users = circleManager.parseRevertInfos(xmlDetailCommentList);
		}
		if ( all_users != null ){
			addressBooks.addAll( all_users );
		}
		// Stored entries whose replyId also comes back from the server are dropped, and then only
		// server entries with status 1 are added. Stored r1, r2 with server r2 (status 1) and r3
		// (status 0) give r1, r2, and r3 is left out.
		if ( users != null ){
			for ( int j = addressBooks.size() - 1; j >= 0; j-- ){
				for ( int i = 0; i < users.size(); i++ ){
					if ( addressBooks.get( j ).getReplyId().equals(users.get( i ).getReplyId())){
						addressBooks.remove( j );
						break;
					}
				}
			}
			for ( int i = 0; i < users.size(); i++ ){
				if ( users.get( i ).getStatus() == 1 ){
					newUsers_tmp.add( users.get( i ) );
				}
			}
			addressBooks.addAll( newUsers_tmp );
		}
		if ( addressBooks.size() > 0 ){
			for ( int i = 0; i < addressBooks.size(); i++ ){
				// Every merged entry gets the post id in its gender field, which the visibility
				// check and deleteListener later read back.
				addressBooks.get( i ).setGender(friendCircleInfo.getReply());
				if(addressBooks.get( i ).getStatus() == 1){
					newUsers.add( addressBooks.get( i ) );
				}
			}
			friendCircleDao.updateComments(addressBooks, 2);
			all_users = friendCircleDao.getCommentsOf(friendCircleInfo.getReply(), 2);
			friendCircleInfo.setUsers(all_users);
		}

		// The message targets updateHandler, which was created on the main thread during field
		// setup, so the rows are rebuilt there even though this method runs on a worker thread. It
		// is posted even when nothing was merged.
		Message msg = new Message();
		msg.setTarget(updateHandler);
		msg.obj = friendCircleInfo.getUsers();
		msg.sendToTarget();	
		return true;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The order matters. context and the DAOs are set before parserIntent, because it reads
		// friendCircleDao. parserIntent runs before init, which reads friendCircleInfo. The
		// receiver is registered last, and onDestroy unregisters it.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.personalinfodetail);
		initTopBar(getResources().getString(R.string.detail));
		context = this;	
		friendCircleDao = FriendCircleDao.getInstance(this);
		contactManager = ContacterManager.getInstance(context);
		vcardManager = VCardDao.getInstance(context);
		clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
		dialogManager = new DialogHelper(this);
		instance = PersonalDynamicDetailActivity.this;
		parserIntent();
		init();
		if(isFriend){
			refreshRevertInfo();
		}
		IntentFilter filter = new IntentFilter("personalrevert_update");
		AppContext.getLocalBroadcastManager().registerReceiver(revertReceiver,filter);	
	}
	@Override
	public void onPause() {
		super.onPause();
		// One change broadcast carrying the post id is sent per set flag, then the flag is
		// cleared. Because the flag is static, a change flagged by any instance is sent by
		// whichever one pauses first.
		if (isSendBroadcast) {
			Intent intent = new Intent("friend_circle_article_change_action");
			intent.putExtra("friendCircleID", friendCircleInfo.getReply());
			AppContext.getLocalBroadcastManager().sendBroadcast(intent);
			isSendBroadcast = false;
		}

	}
	@Override
	public void onStart() {
		super.onStart();
	}
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onStop() {
		super.onStop();
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is unregistered, the static instance is cleared only if it is still this
		// screen, and pending messages on five handlers are removed. The listener fields are then
		// set to null.
		if (revertReceiver!= null) {
			AppContext.getLocalBroadcastManager().unregisterReceiver(revertReceiver);
			
		}
		if (instance == this) {
			instance = null;
		}
		deleteResultHandler.removeCallbacksAndMessages(null);
		refreshDetailHandler.removeCallbacksAndMessages(null);
		praiseResultHandler.removeCallbacksAndMessages(null);
		updateResultHandler.removeCallbacksAndMessages(null);
		updateHandler.removeCallbacksAndMessages(null);
		backClickListener = null;
		editorActionListener = null;
		profileClickListener = null;
		commentMenuListener = null;
		deleteClickListener = null;
		advClickListener = null;
		
	}
	public static PersonalDynamicDetailActivity getInstance() {
		return instance;
	}
	@Override
	public void parserIntent() {
		Intent intent = getIntent();
		friendCircleId = intent.getStringExtra("friendCircleID");
		isFriend = intent.getBooleanExtra("isFriend", true);
		strangerName = intent.getStringExtra("strangerName");
		fromNotice = intent.getIntExtra("fromNotice",0);
		commentNoticeInfo = (AccountSession )intent.getSerializableExtra("CommentNoticeInfo");
		// Type 1 tries the friend-circle record first and falls back to the personal record. The
		// default path reads only the personal record, and either lookup can leave
		// friendCircleInfo null.
		if(fromNotice == 1){
			friendCircleInfo = friendCircleDao.getRecord(friendCircleId);
			if (friendCircleInfo == null) {
				friendCircleInfo = friendCircleDao.getPersonalRecord(friendCircleId);
			}
		}else if(fromNotice == 2){
			// The notice view gets a built record: the login JID as author, the notice's
			// getRefreshToken() as send time, and readers holding only the notice's getPassword().
			// That value later serves as the circle id for praise lookup and as the single image
			// path in init. Both "Image" adds go into the same list, so atUsers holds two entries.
			friendCircleInfo = new ChatMessage();
			friendCircleInfo.setMessageId(StringUtil.addDomain( getLoginConfig().getAccount(),
					AppConstant.xmppServerName));
			friendCircleInfo.setSendTime(commentNoticeInfo.getRefreshToken());
			List<String> mdelays = new ArrayList<String>();
			mdelays.add("Image");
			friendCircleInfo.setAtUsers(mdelays);
			new ArrayList<String>();
			mdelays.add("Image");
			List<String> readers = new ArrayList<String>();
			readers.add(commentNoticeInfo.getPassword());
			friendCircleInfo.setReaders(readers);
		}else{
			friendCircleInfo = friendCircleDao.getPersonalRecord(friendCircleId);
        }
		super.parserIntent();
	}
	/**
	 * Each "personalrevert_update" broadcast starts a fresh background comment refresh.
	 */
	public BroadcastReceiver revertReceiver = new BroadcastReceiver() {
		
		@Override
		public void onReceive(Context context, Intent intent) {
			refreshRevertInfo();
			
		}
	};

	/**
	 * Rebuilds the comment rows and praise line on the main thread from the posted list, which
	 * must be an ArrayList. A null list leaves the screen unchanged. Every current row is removed
	 * first, and the list is edited in place in the same way as in init.
	 */
	public Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			ArrayList<UserProfile> pImagePlars = (ArrayList<UserProfile>) msg.obj;
			if (pImagePlars == null){
				return;
			}
			List<Integer> infoList = new ArrayList<Integer>();
			detailCommentLayout.removeAllViews();
			int j = 0;
			// Keep only one praise entry from the current user.
			for (int u = pImagePlars.size() - 1; u >= 0; u--) {
				UserProfile info = pImagePlars.get(u);
				info = completeRevertInfo(info);
				if(info.getType().intValue() == 0){
					String userCode = StringUtil.getUserPart(info.getPhone());
					if (userCode.equals(getLoginConfig().getAccount())) {
						j++;
					}
					if (j ==2) {
						pImagePlars.remove(u);
						j--;
					}

				}

			}
					
			List<String> praiseUserIds = new ArrayList<String>();
			StringBuilder sbBody = new StringBuilder();
			int i = 0;
			int b = 0;
			// Unlike init, there is no stop on a null gender or phone here, so every entry is
			// rendered.
			for (int k = 0; k < pImagePlars.size(); k++) {
				UserProfile info = pImagePlars.get(k);
				info = completeRevertInfo(info);
				if (info.getType().intValue() == 1) {
					final PersonalCommentItem item = new PersonalCommentItem(PersonalDynamicDetailActivity.this,info);

					final UserProfile info1 = info;

					String strMarkName = info1.getLocation();
					String strToMarkName = info1.getHometown();
					// Presses on either the name text or the row highlight the row, and returning
					// false lets clicks and long-clicks still fire.
					item.usernameView.setOnTouchListener(new View.OnTouchListener() {	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								item.contentLayout.setBackgroundResource(R.color.gray_white);
								break;				
							case MotionEvent.ACTION_UP:
								item.contentLayout.setBackgroundColor(0);
								break;
							
							case MotionEvent.ACTION_CANCEL:
								item.contentLayout.setBackgroundColor(0);
								break;
							default:	
								break;				
							}
							return false;
						}
					});
					item.contentLayout.setOnTouchListener(new View.OnTouchListener() {	
						@Override
						public boolean onTouch(View v, MotionEvent event) {
							
							switch (event.getAction()) {
							case MotionEvent.ACTION_DOWN:
								item.contentLayout.setBackgroundResource(R.color.gray_white);
								break;				
							case MotionEvent.ACTION_UP:
								item.contentLayout.setBackgroundColor(0);
								break;
							
							case MotionEvent.ACTION_CANCEL:
								item.contentLayout.setBackgroundColor(0);
								break;
							default:	
								break;				
							}
							return false;
						}
					});
					if (strMarkName != null && strMarkName.length() > 0 
							&& strToMarkName != null && !strToMarkName.equals("null")&& strToMarkName.length() > 0) {
						Spannable span = StringUtil
								.buildReplyText(
										context,
										strMarkName,
										strToMarkName,
										WebLinkSpan.parse(
												StringUtil
												.unescapeJava(info1
														.getBirthday()),
														-1,
														AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
														AppContext.FRIEND_CIRCLE_SMILEY_SIZE, false);
						String content = strMarkName
								+ context.getResources().getString(R.string.reply)
								+ strToMarkName + "  " + info1.getBirthday();
						
						Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.friendCommentItem.userNameComment222 strRevertMarkName = " + 
								strMarkName +
								" strToRevertMarkName = " + strToMarkName + " info.getiRevertContent() = " + info1.getBirthday()
								+ " content = " + content);
						item.usernameView.setShowType(3);
						item.usernameView
						.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
						item.usernameView.setRevertName(strMarkName);
						item.usernameView.setRevertToName(strToMarkName);
						item.usernameView.setMovementMethod(LinkMovementUtil.getInstance());
						item.usernameView.setAllowChangeFontSize(true);
						item.usernameView.setFontSizeType(2);
						item.usernameView.applyEmoji(info1.getBirthday());
						item.contentLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								ClickTracer.onClickStart(arg0);
								try{
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.commentContentLayout.click000");
									inputComponent.setVisibility(View.VISIBLE);
									inputComponent.showKeyboard();
									inputComponent.setChatSendBtnListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ClickTracer.onClickStart(v);
											try{
												String content = inputComponent.getInputContent().trim();
												if (!content.equals("")) {
													FriendCircleManager circleManager = new FriendCircleManager(
															context);
													circleManager.addFriendRevert(2,
															info1, content);
													inputComponent.setInputContent("");
													inputComponent.setVisibility(View.GONE);
													
												} else {
													ToastUtil
													.show(context
															.getResources()
															.getString(
																	R.string.comment_input_prompt));
												}
												inputComponent.setVisibility(View.GONE);
												inputComponent.collapseInput();
											}finally{
												ClickTracer.onClickEnd();
											}
										
										}
									});
									inputComponent.updateSendButton();
									inputComponent.focusInput();
									if (!StringUtil.getUserPart(info1.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
										inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info1.getLocation()+":");
									} else {
										inputComponent.inputEdit.setHint(R.string.enter_contents);
									}
								}finally{
									ClickTracer.onClickEnd();
								}
							}
						});
						item.usernameView
						.setClickableSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click0000  ");
								Intent intent = new Intent();
								intent.setClass(context,
										FriendInfoActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("friendJID", StringUtil
										.addDefaultDomain(info1
												.getPhone()));
								context.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(context
										.getResources()
										.getColor(
												R.color.comment_text_color));
								ds.setUnderlineText(false);
							}
						}, 0, strMarkName.length());
						// Same gap rule as in init: 5 for "en", otherwise 2, between the end of
						// the commenter's name and the start of the target's.
						int friendjidpoint = 2;
						if("en".equals(SelranoUtil.getLanguageType())){
							friendjidpoint = 5;
						}
						item.usernameView .setClickableSpan
						(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click1111  ");
								Intent intent = new Intent();
								intent.setClass(context,
										FriendInfoActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("friendJID", StringUtil
										.addDefaultDomain(info1
												.getEmail()));
								context.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(context
										.getResources()
										.getColor(
												R.color.comment_text_color));
								ds.setUnderlineText(false);
							}
						}, 
						
						strMarkName.length()+ friendjidpoint, 
						
						strMarkName.length() + strToMarkName.length() + friendjidpoint);

						item.usernameView .setClickableSpan
						(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click2222  ");
								inputComponent.setVisibility(View.VISIBLE);
								inputComponent.showKeyboard();
								inputComponent.setChatSendBtnListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ClickTracer.onClickStart(v);
										try{
											String content = inputComponent.getInputContent().trim();
											if (!content.equals("")) {
												FriendCircleManager circleManager = new FriendCircleManager(
														context);
												circleManager.addFriendRevert(2,
														info1, content);
												inputComponent.setInputContent("");
												inputComponent.setVisibility(View.GONE);
												
											} else {
												ToastUtil
												.show(context
														.getResources()
														.getString(
																R.string.comment_input_prompt));
											}
											inputComponent.setVisibility(View.GONE);
											inputComponent.collapseInput();
										}finally{
											ClickTracer.onClickEnd();
										}
									
									}
								});
								inputComponent.updateSendButton();
								inputComponent.focusInput();
								if (!StringUtil.getUserPart(info1.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
									inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info1.getLocation()+":");
								} else {
									inputComponent.inputEdit.setHint(R.string.enter_contents);
								}
								

							}

							@Override
							public void updateDrawState(TextPaint ds) {
							}
						},

						strMarkName.length() +
						strToMarkName.length() +friendjidpoint +
						"  ".length(), span.length());
						item.usernameView.setTextString(content);
					} else if (strMarkName != null
							&& strMarkName.length() > 0) {
						Spannable span = StringUtil
								.buildSpannable(
										context,
										strMarkName,
										WebLinkSpan.parse(
												StringUtil
												.unescapeJava(info1
														.getBirthday()),
														-1,
														AppContext.FRIEND_CIRCLE_SMILEY_SIZE),
														AppContext.FRIEND_CIRCLE_SMILEY_SIZE,
														false);
						String content = strMarkName + "  " + info1.getBirthday();
						item.usernameView.setShowType(3);
						item.usernameView
						.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
						item.usernameView.setRevertName(strMarkName);
						item.usernameView.setRevertToName(null);
						item.usernameView.setMovementMethod(LinkMovementUtil
								.getInstance());
						item.usernameView.setAllowChangeFontSize(true);
						item.usernameView.setFontSizeType(2);
						item.usernameView.applyEmoji(info1.getBirthday());
						item.contentLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View arg0) {
								ClickTracer.onClickStart(arg0);
								try{
									Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.commentContentLayout.click111");
									inputComponent.setVisibility(View.VISIBLE);
									inputComponent.showKeyboard();
									inputComponent.setChatSendBtnListener(new View.OnClickListener() {
										
										@Override
										public void onClick(View v) {
											ClickTracer.onClickStart(v);
											try{
												String content = inputComponent.getInputContent().trim();
												if (!content.equals("")) {
													FriendCircleManager circleManager = new FriendCircleManager(
															context);
													circleManager.addFriendRevert(2,
															info1, content);
													inputComponent.setInputContent("");
													inputComponent.setVisibility(View.GONE);
													
												} else {
													ToastUtil
													.show(context
															.getResources()
															.getString(
																	R.string.comment_input_prompt));
												}
												inputComponent.setVisibility(View.GONE);
												inputComponent.collapseInput();
											}finally{
												ClickTracer.onClickEnd();
											}
										
										}
									});
									inputComponent.updateSendButton();
									inputComponent.focusInput();
									if (!StringUtil.getUserPart(info1.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
										inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info1.getLocation()+":");
									} else {
										inputComponent.inputEdit.setHint(R.string.enter_contents);
									}
								}finally{
									ClickTracer.onClickEnd();
								}
							}
						});
						item.usernameView
						.setClickableSpan(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click3333  info.getiRevertNo()="+info1.getPhone());
								Intent intent = new Intent();
								intent.setClass(context,
										FriendInfoActivity.class);
								intent.putExtra("type", 1);
								intent.putExtra("friendJID", info1
										.getPhone());
								context.startActivity(intent);
							}

							@Override
							public void updateDrawState(TextPaint ds) {
								ds.setColor(context
										.getResources()
										.getColor(
												R.color.comment_text_color));
								ds.setUnderlineText(false);
							}
						}, 0, strMarkName.length());
						item.usernameView .setClickableSpan
						(new ClickableSpan() {

							@Override
							public void onClick(View widget) {
								Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.userNameComment.click4444  ");
								inputComponent.setVisibility(View.VISIBLE);
								inputComponent.showKeyboard();
								inputComponent.setChatSendBtnListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										ClickTracer.onClickStart(v);
										try{
											String content = inputComponent.getInputContent().trim();
											if (!content.equals("")) {
												FriendCircleManager circleManager = new FriendCircleManager(
														context);
												circleManager.addFriendRevert(2,
														info1, content);
												inputComponent.setInputContent("");
												inputComponent.setVisibility(View.GONE);
												
											} else {
												ToastUtil
												.show(context
														.getResources()
														.getString(
																R.string.comment_input_prompt));
											}
											inputComponent.setVisibility(View.GONE);
											inputComponent.collapseInput();
										}finally{
											ClickTracer.onClickEnd();
										}
									
									}
								});
								inputComponent.updateSendButton();
								inputComponent.focusInput();
								if (!StringUtil.getUserPart(info1.getPhone()).toLowerCase().equals(getLoginConfig().getAccount().toLowerCase())) {
									inputComponent.inputEdit.setHint(context.getResources().getString(R.string.reply)+info1.getLocation()+":");
								} else {
									inputComponent.inputEdit.setHint(R.string.enter_contents);
								}
								

							}

							@Override
							public void updateDrawState(TextPaint ds) {
							}
						},
						strMarkName.length() + 2, span.length());
						item.usernameView.setTextString(content);
					}

					ChatMessage friend = FriendCircleDao.getInstance(context).getRecord(info1.getGender());
					// Hide comments of pulled-back contacts on posts by others.
					boolean visible = true;
					if(friend != null && friend.getMessageId() != null){
						if(!StringUtil.getUserPart(friend.getMessageId()).equalsIgnoreCase(SelranoUtil.getLoginConfig(context).getAccount())
								&& !ContacterManager.getInstance(context).isPullback(StringUtil.addDefaultDomain(info1.getPhone()))){
							visible = false;
						}
					}
					if(visible ){
						detailCommentLayout.addView(item,
								new LinearLayout.LayoutParams(
										LinearLayout.LayoutParams.MATCH_PARENT,
										LinearLayout.LayoutParams.WRAP_CONTENT));
					}

					// The codes are captured once per row. The long-press menu offers Delete only
					// when the comment's author matches the login account, ignoring case.
					final String revertCode = StringUtil.getUserPart(info1.getPhone());
					final String loginCode = getLoginConfig().getAccount();
					// Long-pressing the row or the name text stores this entry in selectedComment
					// and opens a menu with Copy and, for the user's own comment, Delete, both
					// handled by the shared listeners.
					item.contentLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							selectedComment = info1;
							List<ClickableItem> items = new ArrayList<ClickableItem>();
							ClickableItem copyItem = new ClickableItem();
							copyItem.setLabel(getResources().getString(R.string.copy));
							copyItem.setClickListener(copyListener);
							items.add(copyItem);
							if (revertCode.compareToIgnoreCase(loginCode) == 0) {
								ClickableItem deleteItem = new ClickableItem();
								deleteItem.setLabel(getResources().getString(R.string.delete));
								deleteItem.setClickListener(deleteListener);
								items.add(deleteItem);
							}
							AlertDialogView textMenu = new AlertDialogView(context);
							textMenu.setItems(items);
							dialogManager.showViewDialogNoButtons(textMenu, true);
							return true;
						}
					});
					item.usernameView.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							selectedComment = info1;
							List<ClickableItem> items = new ArrayList<ClickableItem>();
							ClickableItem copyItem = new ClickableItem();
							copyItem.setLabel(getResources().getString(R.string.copy));
							copyItem.setClickListener(copyListener);
							items.add(copyItem);
							if (revertCode.compareToIgnoreCase(loginCode) == 0) {
								ClickableItem deleteItem = new ClickableItem();
								deleteItem.setLabel(getResources().getString(R.string.delete));
								deleteItem.setClickListener(deleteListener);
								items.add(deleteItem);
							}
							AlertDialogView textMenu = new AlertDialogView(context);
							textMenu.setItems(items);
							dialogManager.showViewDialogNoButtons(textMenu, true);
							return true;
						}
					});

				} else if (info.getType().intValue() == 0 && !praiseUserIds.contains(info.getPhone())) {
					i++;
					praiseUserIds.add(info.getPhone());
					String name = info.getLocation();
					if (name != null && name.length() > 0) {
						if (i == 1) {
							sbBody.append(name);

							b++;
							infoList.add(name.length());
						} else {
							sbBody.append(", ").append(name);
							infoList.add(name.length() + 1);

							b++;
							
						}
					}
				}
			}
			Logger.log(Log.DEBUG,"PersonalDynamicDetailActivity.addClickablePart.onClick before count111 = " + i);
			if (i != 0) {
				goodLayout.setVisibility(View.VISIBLE);
				goodLayout.setTag(friendCircleInfo);
				goodCountView.setMovementMethod(LinkMovementUtil.getInstance());
				if(b > 10){
					goodCountView.setText(buildClickableNameSpans(sbBody.toString(),
							b, praiseUserIds, infoList), TextView.BufferType.SPANNABLE);
					goodCountView.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ClickTracer.onClickStart(v);
							try{
								Intent intent = new Intent();
								intent.setClass(context, PersonalDynamicDetailActivity.class);
								intent.putExtra("isFriend", true);
								intent.putExtra("fromNotice", 1);
								intent.putExtra("friendCircleID",friendCircleInfo.getReply());
								context.startActivity(intent);
							}finally{
								ClickTracer.onClickEnd();
							}
						}
					});
				} else {
					
					goodCountView.setText(buildClickableNameSpans(sbBody.toString(),
							b, praiseUserIds, infoList), TextView.BufferType.SPANNABLE);
				}
				SelranoUtil.getInstance(context).refresh();
				goodCountView.setTag(friendCircleInfo);
			} else {
				goodLayout.setVisibility(View.GONE);
			}
		}
	};	
	public View.OnClickListener deleteClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try{
				// Asks for confirmation with the cancel and confirm labels. deletePostListener and
				// cancleListener are passed for the two buttons.
				dialogManager.showAlertDialog(
						"",
						context.getResources().getString(R.string.delete_friendcircle),
						context.getResources().getString(R.string.cancel),
						context.getResources().getString(R.string.confirm),
						deletePostListener, cancleListener);
			}finally{
				ClickTracer.onClickEnd();
			}
		}			
	};	
	public DialogInterface.OnClickListener deletePostListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			dialogManager.dismiss();
			// A notice-built view deletes only the notice rows matching the notice's email and
			// password fields, then closes.
			if(fromNotice == 2){
				RevertNoticeDao.getInstance(context).deleteByAccountAndCircle(
						commentNoticeInfo.getEmail(), commentNoticeInfo.getPassword());
				finish();
			}else{
				if(SystemUtil.isNetworkConnected(context)){
					// Online, a level-0 post is removed only from the local tables before opening
					// the author's list. Any other level shows progress and asks the server on a
					// thread, where true becomes 1 and false becomes 0 for deleteResultHandler.
					if(friendCircleInfo.getLevel() == 0){
						FriendCircleDao.getInstance(context).deleteRecord(friendCircleInfo.getReply());
						FriendCircleDao.getInstance(context).deletePersonalRecord(friendCircleInfo.getReply());
						isSendBroadcast = true;
						Intent intent = new Intent();
						intent.setClass(context,PersonalDynamicActivity.class);
						intent.putExtra("selranoAccount",friendCircleInfo.getMessageId());
						startActivity(intent);
					}else{
						showProgressDialog("");
						new Thread(){
							@Override
							public void run() {
								Message msg = Message.obtain();
								msg.what = 0;
								TextApi api = new TextApi(context);
								boolean result1 = api.deleteFriendCircle(null, 
										friendCircleInfo.getReply()
										);
	
								if (result1 == true ){
									msg.what = 1;
								}else if (result1 == false ){
									msg.what = 0;
								}else{
									msg.what = 3;
								}
								deleteResultHandler.sendMessage(msg);
							}
						}.start();
					}
				}else{
					// Offline, only a level-0 post can be removed, and only locally. Any other
					// level shows a check-connection toast.
					if(friendCircleInfo.getLevel() == 0){
						FriendCircleDao.getInstance(context).deleteRecord(friendCircleInfo.getReply());
						FriendCircleDao.getInstance(context).deletePersonalRecord(friendCircleInfo.getReply());
						isSendBroadcast = true;
						Intent intent = new Intent();
						intent.setClass(context,PersonalDynamicActivity.class);
						intent.putExtra("selranoAccount",friendCircleInfo.getMessageId());
						startActivity(intent);
					}else{
						ToastUtil.show(getResources().getString(R.string.check_connection));
					}
				}
			}
		}
	};
	public DialogInterface.OnClickListener cancleListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int id) {
			// Closes the confirmation dialog and does nothing else.
			dialogManager.dismiss();
		}
	};

}
