/*
 * Receives content that other apps hand over through VIEW, SEND and SEND_MULTIPLE intents, and
 * offers ways to pass it on: open it in a viewer, post it to the friend circle, send it to
 * contacts, store it in the collection or attach it to mail. onCreate binds the views, then runs
 * parseShareIntent, initLoginState and checkFileSize in that order, and onNewIntent repeats them.
 * Those three calls fill the shared fields: file path, name and extension, the image list, the
 * text and link preview, loggedIn and fileTooLarge. Each click listener then branches on these
 * fields. Background work (the link preview fetch and the GIF upload) reports back through the two
 * Handlers, which close the progress dialog and set the fields that later clicks read. Most paths
 * finish the activity as soon as they start the next screen.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import app.contact.MessageParser;

import app.download.RestClient;

import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.R;
import app.account.InitDataTask;
import app.dialog.DialogHelper;
import app.message.AdvertisementMsg;
import app.message.BaseMsg;
import app.message.EmojiMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;
import app.model2.ChatMessage;
import app.model2.PreferenceConfig;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import app.store.CollectDao;
import app.store.FriendCircleDao;
import app.store.VCardDao;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import util.DateUtil;
import util.StringUtil;
import app.util.SystemUtil;
import util.ToastHelper;
import selrano.config.AppConstant;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;
import com.tencent.smtt.sdk.WebView;
import com.evtavo.office.officereader.AppActivity;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import logging.Logger;

import net.belnofen.ysng.ReadExcelShowActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Node;

import trace.ClickTracer;

public class ShareActivity extends BaseAppCompatActivity implements MediaPlayer.OnPreparedListener{
	public TextView titleView;
	public LinearLayout selranoLayout;
	public RelativeLayout shareCircleLayout;
	public View shareDividerView;
	public RelativeLayout openSelranoMailLayout;
	public RelativeLayout openSelranoLayout;
	public RelativeLayout shareFriendsLayout;
	public RelativeLayout collectionLayout;
	public View circleLine,collectionLine;
	/**
	 * Local path of the single shared file. It stays empty until parseShareIntent copies a content
	 * URI or decodes a file URI, and it is cleared again when the path resolves inside the app's
	 * own data directory.
	 */
	public String filePath = "";
	/**
	 * Copies of the images from a SEND_MULTIPLE share, in clip order. It is filled only when the
	 * share's MIME type starts with image.
	 */
	public ArrayList<String> filePaths=new ArrayList<>();
	public boolean imagesOnly=false;
	public boolean isMultiple=false;
	public String fileName = "";
	/**
	 * Keeps the leading dot, e.g. report.pdf gives .pdf, which is the form the viewer dispatch in
	 * the open click handler compares against.
	 */
	public String fileExtension = "";
	public PreferenceConfig user;
	public Context appContext;
	public DialogHelper progressDialog;
	public Intent nextIntent, launchIntent;
	public Uri shareUri;
	public String shareText;
    public String remoteUrl;
    /**
     * Set when a GIF upload starts, so the open handler does not show the file-not-exist toast
     * while ShowGifActivity is still to be opened by handler.
     */
    public boolean gifDownloading;
    public String shareUrl, shareTitle, shareDescription, imageUrl;
    /**
     * True only after the link preview fetch succeeded. It makes the friends and collection
     * handlers send a link card instead of plain text.
     */
    public boolean fileTooLarge,imageReady;
    public String fileSizeMessage;
	/**
	 * Written by initLoginState; read by the circle, mail and friends click handlers to choose
	 * between the next screen and LoginActivity.
	 */
	public boolean loggedIn = false;


	/**
	 * Receives the result of uploadGifFile on the main thread. what 1 carries the EmojiMsg and the
	 * uploaded URL and opens ShowGifActivity. what 0 (failure) only closes the dialog and leaves
	 * this screen open.
	 */
	public Handler handler = new Handler()
	{
		@Override
		public void handleMessage(android.os.Message msg)
		{
			super.handleMessage(msg);
			dismissProgressDialog();
			switch (msg.what)
			{
			case 1:
				Bundle bd = msg.getData();
				Intent intent = new Intent();
				EmojiMsg imsg = (EmojiMsg) bd.getSerializable("emojiBean");
                remoteUrl = bd.getString("url");
				intent.putExtra("from", "chat");
				intent.putExtra("path", imsg.getFilePath());
				intent.putExtra("res", imsg.getRes());
				intent.putExtra("pakName", imsg.getPkgName());
                // Without a URL nothing is started and the activity stays open.
                if (remoteUrl != null) {
                    intent.putExtra("netPath", SelranoUtil.compressImagePath(remoteUrl,false));
                    intent.setClass(ShareActivity.this, ShowGifActivity.class);
					startActivity(intent);
					finish();
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Receives the outcome of the link preview thread in parseShareIntent. On success (1), a blank
     * title or description falls back to the whole shared text. On failure (2), the open button is
     * hidden and imageReady stays false, so shares fall back to a plain text message.
     */
    public Handler imageHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what)
			{
                case 1:
                    if (StringUtil.isBlank(shareTitle)) {
                        shareTitle = shareText;
                    }
                    if (StringUtil.isBlank(shareDescription)) {
                        shareDescription = shareText;
                    }
                    imageReady = true;
                    break;
                case 2:
                    openSelranoLayout.setVisibility(View.GONE);
                    imageReady = false;
                default:
                    break;
            }
        }
    };

    //将分享内容传给收藏
    public final void sendToCollection(BaseMsg baseMessageInfo) {
        IMMessage message = new IMMessage();
        message.setType(1);
        // The sender field receives the current timestamp rather than an account name.
        message.setSender(DateUtil.currentTimestamp());
        String userName = SelranoUtil.getLoginConfig(this).getDefaultTitle();
        String receiver = StringUtil.addDomain(userName, AppConstant.xmppServerName);
        message.setReceiver(receiver);
        message.setParsedContent(baseMessageInfo);
        message.setContent(baseMessageInfo.toXml());
        CollectDao.getInstance(appContext).addFromIMMessage(message,receiver, false);
        Intent intent = new Intent();
        intent.setClass(ShareActivity.this, CollectUpdateService.class);
        CollectUpdateService.enqueueUpdate(appContext,intent);
        finish();
    }
	
	/**
	 * Uploads the GIF at temppath on a background thread as multipart field filebody1, together
	 * with the user's lowercased account and the gif file type, then posts the outcome to handler.
	 * A missing file, no network or an IOException all send what 0.
	 */
	public final void uploadGifFile(final EmojiMsg emojiMsg, final String temppath) {
		new Thread() {
			public void run() {
				android.os.Message gifmsg = handler.obtainMessage();
				Bundle bd = new Bundle();
				File file = new File(temppath);
				if (file.exists() && SystemUtil.isNetworkConnected(appContext))
				{
					try
					{
						ArrayList<RestClient.FormParam> parameters = new ArrayList<RestClient.FormParam>(2);
						String defaultTitle = SelranoUtil.getLoginConfig(appContext).getDefaultTitle();
						parameters.add(new RestClient.FormParam("civetno", defaultTitle.toLowerCase(Locale.ENGLISH)));
						parameters.add(new RestClient.FormParam("filetype", BaseMsg.MsgType.gif.toString()));

						String formname = "filebody1";
						String response = RestClient.uploadFileParam("uploadfile", file, formname,
								parameters, null);
						// The first file name parsed from the response is used as the remote URL
						// of the uploaded GIF.
						List<String> urllist = MessageParser.parseFileNames(response);
						String url = urllist.get(0);
						bd.putSerializable("emojiBean", emojiMsg);
						bd.putString("url", urllist.get(0));
						gifmsg.what = 1;
						gifmsg.setData(bd);
						handler.sendMessage(gifmsg);
					}
					catch (IOException e)
					{
						e.printStackTrace();
						handler.sendEmptyMessage(0);
					}
				}
				else
				{
					handler.sendEmptyMessage(0);
				}
			}
		}.start();
	}

	/**
	 * Reads launchIntent and fills the share fields. VIEW takes the data URI, SEND takes
	 * EXTRA_STREAM and EXTRA_TEXT, and SEND_MULTIPLE copies the images into the temp folder. A
	 * single content URI is then copied into that folder, a file URI is decoded to a path, and the
	 * extension is taken from the resulting name. It must run after the layouts are bound, because
	 * it changes their visibility.
	 */
	public final void parseShareIntent() {
		Intent parsingIntent = launchIntent;

		Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=intent.getAction:"+parsingIntent.getAction());
		Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=intent.getdata:"+parsingIntent.getData());
		Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=intent.getdatastring:"+parsingIntent.getDataString());
		Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=intent.getScheme:"+parsingIntent.getScheme());
		Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=intent.getType:"+parsingIntent.getType());
        if(Intent.ACTION_VIEW.equals(parsingIntent.getAction())) {
            shareUri = parsingIntent.getData();
        }
		if (Intent.ACTION_SEND.equals(parsingIntent.getAction())) {
			shareUri = (Uri)parsingIntent.getExtras().get(Intent.EXTRA_STREAM);
			Object stringExtra = parsingIntent.getExtras().get(Intent.EXTRA_TEXT);
			// Text without http counts as plain text, which has nothing to open, so the open
			// button is hidden.
			if(stringExtra != null && !stringExtra.toString().contains("http")) {
				shareText = stringExtra.toString();
				Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=stringExtra:"+shareText);
				openSelranoLayout.setVisibility(View.GONE);
			} else if(stringExtra != null) {
                shareText = stringExtra.toString();
                shareUrl = shareText.substring(shareText.indexOf("http"));
                showProgressDialog(appContext.getResources().getString(R.string.processing));

                // Fetches the page off the main thread with a 10 second timeout and reads its Open
                // Graph image, title and description. The outcome goes to imageHandler, which also
                // closes the progress dialog opened just above.
                new Thread() {
                    public void run() {
                        try {
                            Document doc = Jsoup.connect(shareUrl).timeout(10000).get();
                            Node firstImg = doc.select("meta[property=og:image]").first();
                            Node firstTitle = doc.select("meta[property=og:title]").first();
                            Node firstDescription = doc.select("meta[property=og:description]").first();
                            if(firstImg != null) {
								imageUrl = firstImg.attr("content");
							} else if(WebViewActivity.getImagePath(doc.toString()) != null &&
                                    WebViewActivity.getImagePath(doc.toString()).size() > 0) {
								imageUrl = WebViewActivity.getImagePath(doc.toString()).get(0);
								if(imageUrl.startsWith("//")) {
									imageUrl = "http:"+imageUrl;
								} else if(imageUrl.startsWith("./")){
									imageUrl = shareUrl.substring(0, shareUrl.lastIndexOf("/")) + imageUrl.substring(1);
								} else if(imageUrl.startsWith("/")) {
									imageUrl = Uri.parse(shareUrl).getScheme() + "://" + Uri.parse(shareUrl).getEncodedAuthority() + imageUrl;
								}
							}
							// A missing og:title falls back to EXTRA_SUBJECT, and a missing
							// og:description falls back to EXTRA_TEXT. If neither is present,
							// imageHandler later fills both from shareText.
							if(firstTitle != null) {
                                shareTitle = firstTitle.attr("content");
                            } else if (parsingIntent.getExtras().getCharSequence(Intent.EXTRA_SUBJECT)!=null){
                                shareTitle = parsingIntent.getExtras().getCharSequence(Intent.EXTRA_SUBJECT).toString();
                            }
							if(firstDescription != null) {
                                shareDescription = firstDescription.attr("content");
                            } else if (parsingIntent.getExtras().getCharSequence(Intent.EXTRA_TEXT)!=null){
                                shareDescription = parsingIntent.getExtras().getCharSequence(Intent.EXTRA_TEXT).toString();
                            }

						} catch(Exception e) {
                            e.printStackTrace();
                            imageHandler.sendEmptyMessage(2);
                            return;
                        }
                        imageHandler.sendEmptyMessage(1);
                    };
                }.start();
			}
		}

		if (Intent.ACTION_SEND_MULTIPLE.equals(parsingIntent.getAction())) {
			isMultiple=true;
			imagesOnly = (parsingIntent.getType().length() > 4 && parsingIntent.getType().substring(0, 5).equals("image")) ? true:false;
			if(!imagesOnly) {
				return;
			}
			ClipData clipData = parsingIntent.getClipData();
            File scopeFile=new File(AppConstant.scopeStorageTempFilesPath);
            if(!scopeFile.exists()){
                scopeFile.mkdirs();
            }
            // The temp folder is emptied before copying, so no files from an earlier share remain
            // beside the new copies.
            FileUtil.deleteFiles(scopeFile.getAbsolutePath());
           for(int i=0;i<clipData.getItemCount();i++){
                String path=null;
                try {
                    // An item whose copy throws or yields no path is skipped, so filePaths can
                    // hold fewer entries than the clip.
                    path = FileUtil.saveFileByUri(clipData.getItemAt(i).getUri(),appContext,AppConstant.scopeStorageTempFilesPath);
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if(StringUtil.hasValue(path)){
					Logger.log(Log.DEBUG,"do===ShareActivity.ACTION_SEND_MULTIPLE====path:"+path);
                    filePaths.add(path);
                }

            }
			// For a multiple image share, the friends option is shown, and the open and collection
			// options are hidden.
			shareFriendsLayout.setVisibility(View.VISIBLE);
			openSelranoLayout.setVisibility(View.GONE);
			collectionLayout.setVisibility(View.GONE);
		}

        Logger.log(Log.DEBUG, "do===ShareActivity.getFilePath=:"+shareUri);
		// A content URI has no usable file path, so its stream is copied into the temp folder and
		// the copy's name is used. When the copy yields no path, the name comes from the URI while
		// filePath keeps no value.
		if(shareUri != null && shareUri.getScheme().compareTo(ContentResolver.SCHEME_CONTENT) == 0)
        {
            Logger.log(Log.DEBUG, "do===ShareActivity.uri content=");
            Logger.log(Log.DEBUG, "do===ShareActivity.uri filepath=" + filePath);
			File scopeFile=new File(AppConstant.scopeStorageTempFilesPath);
			if(!scopeFile.exists()){
				scopeFile.mkdirs();
			}
			FileUtil.deleteFiles(scopeFile.getAbsolutePath());
            try {
                filePath = FileUtil.saveFileByUri(shareUri,appContext,AppConstant.scopeStorageTempFilesPath);
                if(StringUtil.hasValue(filePath)){
                    fileName = filePath.substring(filePath.lastIndexOf(File.separator)+1);
                }
				else {
					fileName = FileUtil.getFileName(shareUri);
				}
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if(shareUri!=null && shareUri.getScheme().toLowerCase().compareTo(ContentResolver.SCHEME_FILE) == 0) {
            String realPath = shareUri.getScheme();
            Logger.log(Log.DEBUG, "do===ShareActivity.uri file=");
            shareUri.toString();
			String encodedPath = shareUri.toString().replace(realPath + "://", "");// 文件的绝对路径
			try
            {
				filePath = URLDecoder.decode(encodedPath, "UTF-8");
			}
            catch (UnsupportedEncodingException e)
            {
				e.printStackTrace();
			}
			// A path resolving inside the app's own data directory is cleared, so no file name or
			// extension is derived from it.
			if (!TextUtils.isEmpty(filePath) && isInAppDataDir(filePath)) {
				Logger.log(Log.DEBUG, "do===ShareActivity.uri file inside app data dir=" + filePath);
				filePath = "";
			}
			if (!TextUtils.isEmpty(filePath)) {
				 fileName = filePath.substring(filePath.lastIndexOf(
						 File.separator) + 1 , filePath.length());
			}
		}
		if (!TextUtils.isEmpty(fileName)) {
			Logger.log(Log.DEBUG, "do===ShareActivity.filename != null="+fileName);
			try {
				// Takes the text from the last dot onward. A name with no dot throws; the
				// exception is caught, a toast is shown, and fileExtension keeps its previous
				// value.
				fileExtension = fileName.substring(fileName.lastIndexOf("."));
			} catch (StringIndexOutOfBoundsException e) {
				e.printStackTrace();
				ToastUtil.show("出现未知异常");
			}
		}
	}
	
	/**
	 * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
	 * test. Appending the separator keeps a sibling such as /data/data/app2 from matching
	 * /data/data/app. If either path cannot be resolved, the result is true, so the caller clears
	 * the path.
	 */
	private boolean isInAppDataDir(String path) {
		try {
			String dataDir = new File(appContext.getApplicationInfo().dataDir).getCanonicalPath();
			String target = new File(path).getCanonicalPath();
			return target.equals(dataDir) || target.startsWith(dataDir + File.separator);
		} catch (IOException e) {
			e.printStackTrace();
			return true;
		}
	}

	/**
	 * Starts NotifyService, then applies the login test: non-empty description, enabled and not
	 * visible. With a login it sets HAS_LOGIN, runs InitDataTask and opens
	 * RepeatMessageHasSearchActivity with the shared file. Otherwise it opens LoginActivity. In
	 * both cases the activity finishes right after.
	 */
	public final void navigateNext() {
		Logger.log(Log.DEBUG, "do====ShareActivity.gotoNext");

		Intent intent = new Intent(this, NotifyService.class);
		NotifyService.enqueue(appContext, intent);

		if (user.getDescription() != null && !user.getDescription().equals("") && user.isEnabled()
				&& !user.isVisible())
        {
            BaseActivity.HAS_LOGIN = true;
			new InitDataTask(appContext, user).execute();
			nextIntent = new Intent(appContext, RepeatMessageHasSearchActivity.class);
            // A single file path takes precedence; the image list is passed only when no single
            // path exists.
            if(!TextUtils.isEmpty(filePath)){
                nextIntent.putExtra("filePath",filePath);
                nextIntent.putExtra("isExternal", true);
            } else if (!filePaths.isEmpty()){
                nextIntent.putStringArrayListExtra("filePaths",filePaths);
            }
			startActivity(nextIntent);
		}
        else
        {
			nextIntent = new Intent(appContext, LoginActivity.class);
			startActivityForResult(nextIntent, 100);
		}
		finish();
	}

    /**
     * Used before the failure dialogs in onCreate. collectionLayout is not among the views hidden
     * here.
     */
    public final void hideAllViews() {
		selranoLayout.setVisibility(View.GONE);
		shareDividerView.setVisibility(View.GONE);
		shareCircleLayout.setVisibility(View.GONE);
		shareFriendsLayout.setVisibility(View.GONE);
		openSelranoLayout.setVisibility(View.GONE);
		openSelranoMailLayout.setVisibility(View.GONE);
	}

    /**
     * Pressing Back while the dialog shows closes it and also finishes the activity, abandoning
     * any pending preview fetch or GIF upload screen.
     */
    public void showProgressDialog(String title) {
        AlertDialogView alertDialogView = new AlertDialogView(appContext);
        alertDialogView.setCenterProgressDialog(title);
        this.progressDialog.showProgressDialogWithKey("", title, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                case KeyEvent.KEYCODE_BACK: {
                    dismissProgressDialog();
                    finish();
                    return true;
                }
                default: {
                    return false;
                }
                }
            }
        }, true);
    }

	public void dismissProgressDialog(){
		if(this.progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	/**
	 * Sets fileTooLarge from the size of the file at filePath. With no path, the previous flag is
	 * returned unchanged. A missing file has length 0 and therefore passes.
	 */
	public final boolean checkFileSize() {
		if(!TextUtils.isEmpty(filePath)){
			File file = new File(filePath);
			long fileSize = 0;
			try {
				fileSize = file.length();
			} catch (Exception e) {
				e.printStackTrace();
			}
			// 57671680 is 55 × 1024 × 1024, the same 55 that is formatted into the size message.
			if(fileSize >= 57671680L) {
				fileTooLarge = true;
				fileSizeMessage = String.format(getResources().getString(R.string.file_size),
						55);
			} else {
				fileTooLarge = false;
			}
		}
		return fileTooLarge;
	}

	/**
	 * Uses the same login test as navigateNext but only records the outcome in loggedIn, without
	 * starting another screen.
	 */
	public final void initLoginState() {
		Intent intent = new Intent(this, NotifyService.class);
		NotifyService.enqueue(appContext, intent);


		if (user.getDescription() != null && !user.getDescription().equals("") && user.isEnabled()
				&& !user.isVisible())
		{
			BaseActivity.HAS_LOGIN = true;
			new InitDataTask(appContext, user).execute();
			loggedIn = true;
		} else {
			loggedIn = false;
		}
	}
    @Override
    public void onPrepared(MediaPlayer mp) {
        int maxProgress = mp.getDuration();
    }

	/**
	 * Result code 197 carries a ChatMessage under friendinfo. When online, it is set to level 2,
	 * its reply is marked sent and it is queued to FriendCircleService. When offline, it is set to
	 * level 0 and its send state is reset. Other result codes leave the activity open.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(resultCode == 197){
			ChatMessage fMessage = new ChatMessage();
			fMessage = (ChatMessage) data.getSerializableExtra("friendinfo");
			if (SystemUtil.isNetworkConnected(appContext)){
				fMessage.setLevel(2);
				FriendCircleDao.getInstance(appContext).markSent(fMessage.getReply());
				Intent i = new Intent(this, FriendCircleService.class);
				i.putExtra("FriendCircleInfo", fMessage);
				FriendCircleService.enqueueCircle(appContext,i);
			}else {
				ToastUtil.show(getResources().getString(R.string.check_connection));
				fMessage.setLevel(0);
				FriendCircleDao.getInstance(appContext).resetSendState(fMessage.getReply());
			}
			finish();
		}
	}

	/**
	 * appContext, user, the layouts and progressDialog must all be set before parseShareIntent,
	 * which hides layouts, uses appContext and may show the progress dialog.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Logger.log(Log.DEBUG, "do===ShareActivity.onCreate=");
		setContentView(R.layout.activity_share);
		titleView = (TextView) findViewById(R.id.share_title);
		titleView.setText(getResources().getString(R.string.application_name));
		appContext = getApplicationContext();
		user = SelranoUtil.getLoginConfig(appContext);
		openSelranoLayout = (RelativeLayout)findViewById(R.id.open_selrano);
		openSelranoMailLayout = (RelativeLayout)findViewById(R.id.open_selrano_by_selrano_mail);
		shareFriendsLayout = (RelativeLayout)findViewById(R.id.share_friends);
		collectionLayout = (RelativeLayout)findViewById(R.id.collection);
		shareCircleLayout = (RelativeLayout)findViewById(R.id.share_circle);
		selranoLayout = (LinearLayout)findViewById(R.id.selrano);
		shareDividerView = findViewById(R.id.share_divider);
		circleLine=findViewById(R.id.share_circle_line);
		collectionLine=findViewById(R.id.collection_line);
		progressDialog = new DialogHelper(this);
		launchIntent = getIntent();
		parseShareIntent();
		initLoginState();
		// Runs after parsing because it needs the filePath that parseShareIntent sets.
		checkFileSize();
        // The mail option is offered only for single shares; a multiple share also hides the line
        // above the collection option.
        if(!isMultiple) {
            openSelranoMailLayout.setVisibility(View.VISIBLE);
        }else{
			openSelranoMailLayout.setVisibility(View.GONE);
			collectionLine.setVisibility(View.GONE);
		}

		shareCircleLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.begin(view);
				try {
					// The size check comes before the login check, so an oversized file never
					// leads to LoginActivity from here.
					if (fileTooLarge) {
						Logger.log(Log.DEBUG, "sz-----------文件过大---->");
						ToastUtil.show(fileSizeMessage);
					} else {
						if (loggedIn) {
							Intent mIntent = new Intent(ShareActivity.this, PostWordPictureActivity.class);
							// Dispatch order: image path, then video path, then the image list,
							// and otherwise a link card built from the preview fields. All of them
							// start with request code 196.
							if (FileUtil.getMimeType(filePath).contains("image/"))
								mIntent.putExtra("camera", filePath);
							else if (FileUtil.getMimeType(filePath).contains("video/")) {
								mIntent.putExtra("mode", 2);
								mIntent.putExtra("videoPath", filePath);
							} else if(isMultiple){
								mIntent.putStringArrayListExtra("image",filePaths);
							} else {
								AdvertisementMsg advertisement = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
								advertisement.setLink(shareUrl);
								advertisement.setTitle(shareTitle);
								advertisement.setDocument(shareDescription);
								if(!StringUtil.isBlank(imageUrl)) {
									advertisement.setImgUrl(imageUrl);
								}
								mIntent.putExtra("message", advertisement.toXml());
								mIntent.putExtra("mode", 1);
							}
							ShareActivity.this.startActivityForResult(mIntent, 196);
						} else {
							nextIntent = new Intent(appContext, LoginActivity.class);
							startActivityForResult(nextIntent, 100);
							finish();
						}
					}
				} finally {
					ClickTracer.end();
				}
			}
		});

		openSelranoLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.begin(view);
				try {
					Intent intent = new Intent();
					// A temporary WebView checks whether the X5 extension is loaded. It is
					// destroyed at once, and only the flag is kept.
					WebView x5Str = new WebView(ShareActivity.this.getApplicationContext());
					boolean isX5 = x5Str.getX5WebViewExtension() != null;
					x5Str.destroy();
					// Word, Excel and PowerPoint files go to ReadOfficeActivity when X5 is
					// present, and to the bundled readers otherwise.
					if (fileExtension.equals(".doc") || fileExtension.equals(".docx")) {
						if(isX5){
							intent.setClass(ShareActivity.this, ReadOfficeActivity.class);
						}else{
							intent.setClass(ShareActivity.this, AppActivity.class);
						}
					} else if (fileExtension.equals(".xls") || fileExtension.equals(".xlsx")) {
						if(isX5){
							intent.setClass(ShareActivity.this, ReadOfficeActivity.class);
						}else{
							intent.setClass(ShareActivity.this, ReadExcelShowActivity.class);
						}
					} else if (fileExtension.equals(".ppt") || fileExtension.equals(".pptx")) {
						if(isX5){
							intent.setClass(ShareActivity.this, ReadOfficeActivity.class);
						}else{
							intent.setClass(ShareActivity.this, AppActivity.class);
						}
					} else if (fileExtension.equals(".pdf")) {
						intent.setClass(ShareActivity.this, MuPDFActivity.class);
						intent.setAction(Intent.ACTION_VIEW);
						// Uses the local copy when one exists, and the original URI otherwise.
						if (StringUtil.hasValue(filePath)) {
							intent.setData(Uri.parse(filePath));
						} else {
							intent.setData(shareUri);
						}
					} else if (!TextUtils.isEmpty(shareText)) {
						intent.putExtra("url.key", shareText);
						intent.setClass(ShareActivity.this, WebViewActivity.class);
					} else if (filePath != null) {
						if (FileUtil.getMimeType(filePath).contains("image")) {
							// A GIF is uploaded first, and handler opens ShowGifActivity later. No
							// component is set here, so the check below starts nothing, and
							// gifDownloading suppresses the not-found toast.
							if (filePath.endsWith(".gif")) {
								gifDownloading = true;
								showProgressDialog(getResources().getString(R.string.face_dat_downloading));
								EmojiMsg imsg = new EmojiMsg();
								imsg.setType(BaseMsg.MsgType.gif);
								imsg.setFilePath(filePath);
								String defaultTitle = SelranoUtil.getLoginConfig(ShareActivity.this).getDefaultTitle();
								imsg.setMsgId(StringUtil.appendRandomSuffix(defaultTitle));
								imsg.setRes(1);
								uploadGifFile(imsg, filePath);
							} else {
								MediaMsg message = new MediaMsg();
								message.setUuid(filePath);
								message.setFilePath(filePath);
								intent.putExtra("msgBean", message);
								intent.putExtra("is_from_share_activity", true);
								intent.putExtra("filePath", filePath);
								intent.putExtra("imageDisplayType", 1);
								intent.setClass(ShareActivity.this, ImageActivity.class);
							}
						} else if (FileUtil.getMimeType(filePath).contains("video")) {
							MediaMsg message = new MediaMsg();
							message.setUuid(fileName);
							message.setFilePath(filePath);
							intent.putExtra("msgBean", message);
							intent.putExtra("isShowWmv", 100);
							intent.putExtra("filePath", filePath);
							intent.putExtra("imageDisplayType", 2);
							intent.putExtra("is_from_share_activity", true);
							intent.setClass(ShareActivity.this, ChatVideoActivity.class);
						}
					}
					// A screen is started only if one of the branches above chose a target. Its
					// extras add the user's VCard first name (empty when there is no VCard), the
					// login flag and the file details.
					if (intent.getComponent() != null) {
						String userName = SelranoUtil.getLoginConfig(appContext).getDefaultTitle();
						VCardInfo vCardInfo = VCardDao.getInstance(appContext).
								getVCardInfo(StringUtil.addDefaultDomain(userName));
						intent.putExtra("firstName", vCardInfo != null ? vCardInfo.getFirstName() : "");
						intent.putExtra("username", userName);
						intent.putExtra("isShare", "isShare");
						intent.putExtra("islogin", loggedIn);
						intent.putExtra("filePath", filePath);
						intent.putExtra("fileName", fileName);
						ShareActivity.this.startActivity(intent);
						ShareActivity.this.finish();
					} else {
						if (!gifDownloading) {
							ToastHelper.showText(ShareActivity.this, appContext.getString(R.string.file_not_exist),
									Toast.LENGTH_LONG);
						}
					}
				} finally {
					ClickTracer.end();
				}
			}
		});

		openSelranoMailLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.begin(view);
				try {
					if (loggedIn) {
						Intent webViewIntent = new Intent(ShareActivity.this, WebViewActivity.class);
						VCardInfo vCardInfo = VCardDao.getInstance(appContext).getVCardInfo(StringUtil.
								addDefaultDomain(SelranoUtil.
										getLoginConfig(appContext).
										getDefaultTitle()));
						String url;
						// Without a stored mail address for the user, the Open/oauth page under
						// apiBaseUrl is opened. Otherwise the mail page is opened with filePath
						// appended as fileId.
						if (vCardInfo == null || StringUtil.isBlank(vCardInfo.getSuperNotesEmail())) {
							url = AppConstant.apiBaseUrl + "Open/oauth/?to_code=icivetmail";
						} else {
							url = "http://pushmail.example/index.htm?type=add&folder=&uid=&userinfo=&preurl=&fileId="+filePath;
						}
						webViewIntent.putExtra("url.key", url);
						ShareActivity.this.startActivity(webViewIntent);
						ShareActivity.this.finish();
					} else {
						nextIntent = new Intent(appContext, LoginActivity.class);
						startActivityForResult(nextIntent, 100);
						finish();
					}
				} finally {
					ClickTracer.end();
				}
			}
		});

		shareFriendsLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.begin(view);
				try {
					// A text share becomes a link card when the preview succeeded, or plain text
					// otherwise, and is passed as XML in string_extra. A file share goes through
					// the size check and then navigateNext.
					if (!TextUtils.isEmpty(shareText)) {
						BaseMsg baseMessageInfo;
						if(imageReady) {
							AdvertisementMsg alertMessage = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
							alertMessage.setLink(shareUrl);
							alertMessage.setTitle(shareTitle);
							alertMessage.setDocument(shareDescription);
							if(!StringUtil.isBlank(imageUrl)) {
								alertMessage.setImgUrl(imageUrl);
							}
							baseMessageInfo = alertMessage;
						} else {
							NormalMessage normalMessage = new NormalMessage();
							normalMessage.setText(shareText);
							baseMessageInfo = normalMessage;
						}
						if (loggedIn) {
							Intent mintent = new Intent(ShareActivity.this, RepeatMessageHasSearchActivity.class);
							mintent.putExtra("string_extra", baseMessageInfo.toXml());
							ShareActivity.this.startActivity(mintent);
							ShareActivity.this.finish();
						} else {
							nextIntent = new Intent(appContext, LoginActivity.class);
							startActivityForResult(nextIntent, 100);
							finish();
						}
					} else {
						if (fileTooLarge) {
							Logger.log(Log.DEBUG, "sz-----------文件过大---->");
							ToastUtil.show(fileSizeMessage);
						} else {
							Logger.log(Log.DEBUG, "sz---share_friends---->");
							navigateNext();
						}
					}
				} finally {
					ClickTracer.end();
				}
			}
		});

		//分享收藏
		collectionLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ClickTracer.begin(view);
				try {
					//分享文字
					if (!TextUtils.isEmpty(shareText)) {
						BaseMsg baseMessageInfo;
						if(imageReady) {
							AdvertisementMsg alertMessage = new AdvertisementMsg(BaseMsg.MsgType.advertisement);
							alertMessage.setLink(shareUrl);
							alertMessage.setTitle(shareTitle);
							alertMessage.setDocument(shareDescription);
							if(!StringUtil.isBlank(imageUrl)) {
								alertMessage.setImgUrl(imageUrl);
							}
							baseMessageInfo = alertMessage;
						} else {
							NormalMessage normalMessage = new NormalMessage();
							normalMessage.setText(shareText);
							baseMessageInfo = normalMessage;
						}
						sendToCollection(baseMessageInfo);
					} else {
						// A GIF file is not collected; only the collect_dialog_content toast is
						// shown before finishing.
						if (filePath.endsWith(".gif")) {
							//分享动态表情
							ToastHelper.showText(ShareActivity.this, appContext.getString(R.string.collect_dialog_content),Toast.LENGTH_LONG);
							finish();
						} else if (fileTooLarge) {
							Logger.log(Log.DEBUG, "sz-----------文件过大---->");
							ToastUtil.show(fileSizeMessage);
						} else {
							Intent intent = new Intent(ShareActivity.this, NotifyService.class);
							NotifyService.enqueue(appContext,intent);


							// Same login test as initLoginState. Here LoginActivity is started
							// without a request code, and the activity finishes in both cases.
							if (user.getDescription() != null && !user.getDescription().equals("") && user.isEnabled()
									&& !user.isVisible())
							{
								BaseActivity.HAS_LOGIN = true;
								new InitDataTask(appContext, user).execute();
								nextIntent = new Intent(appContext, CollectionActivity.class);
								Bundle bundle = new Bundle();
								bundle.putString("filePath", filePath);
								bundle.putString("fromactivity", "ShareActivity");
								nextIntent.putExtras(bundle);
								startActivity(nextIntent);
							}
							else
							{
								nextIntent = new Intent(appContext, LoginActivity.class);
								startActivity(nextIntent);
							}
							finish();
						}
					}
				} finally {
					ClickTracer.end();
				}
			}
		});

		// A multiple share of non-image types leaves only the failure dialog, and confirming it
		// finishes the activity.
		if(!imagesOnly && isMultiple) {

			hideAllViews();
            progressDialog.showAlertDialogCancelable(getApplicationContext().getString(R.string.sharing_failure),
					getApplicationContext().getString(R.string.sharing_supports),
					getApplicationContext().getString(R.string.confirm),	new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			},false);
		}

		// More than nine copied images also fail. The count includes only items whose copy
		// succeeded.
		if(filePaths!=null&&filePaths.size()>9){
			hideAllViews();
			progressDialog.showAlertDialogCancelable(getApplicationContext().getString(R.string.sharing_failure),
					getApplicationContext().getString(R.string.sharing_ceiling),
					getApplicationContext().getString(R.string.confirm),	new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
					},false);
		}

	}

	/**
	 * parseShareIntent assigns fields without clearing them first. Values from the earlier intent
	 * that the new one does not overwrite stay, and filePaths is appended to. The mail option is
	 * shown here even for multiple shares.
	 */
	@Override
	public void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		launchIntent = intent;
		parseShareIntent();
		initLoginState();
		checkFileSize();
        openSelranoMailLayout.setVisibility(View.VISIBLE);
    }


}
