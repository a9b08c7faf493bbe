/*
 * Lets the user view a remote file. It downloads the file through a cached task, stores a
 * FileCrypto copy under the external .SELRANO/downloadfile folder, and opens it in a viewer
 * activity chosen by file type. A popup menu can also collect, forward or delete the item.
 * onCreate calls init, which reads the intent extras, works out fileName and localPath, and either
 * opens an existing local copy at once or sets up the download button. A click on that button
 * calls fetchContentLength, whose worker thread posts to progressHandler. progressHandler starts
 * or pauses the TaskCache task, and the task reports through requsethandler, which at 100 percent
 * moves the file and calls openFile. The two handlers and the click listener coordinate through
 * the shared state and canNotGetLength fields and through the button's text.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.artifex.mupdf.MuPDFActivity;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.FriendView.ProgressButton;
import util.ToastHelper;
import com.tencent.smtt.sdk.WebView;
import com.evtavo.office.officereader.AppActivity;

import selrano.config.AppConstant;

import app.download.TaskCache;

import app.file.CryptoUtil;
import app.download.DownloadManager2;
import app.file.FileUtil;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;
import java.util.ArrayList;

import logging.Logger;

import app.message.DocMsg;
import app.message.MediaMsg;

import app.model2.ChatRecord;
import app.model2.DownloadTaskInfo;

import net.belnofen.ysng.ReadExcelShowActivity;

import org.apache.commons.lang.StringEscapeUtils;

import app.store.CollectDao;
import app.store.DownloadInfoDao;
import app.store.VCardDao;

import trace.ClickTracer;

import app.contact.DownloadTask2;

import app.util.ActivityHelper;
import util.AesHelper;
import app.util.SelranoUtil;
import util.DateUtil;
import util.FileCrypto;
import app.util.ImageLoader;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;

/**
 * 文件打开（下载）界面
 */ 
public class OpenFileByFormatActivity extends BaseActivity {
	
	public ImageView downIcon;
	public TextView fileNameView;
	public ProgressButton downButton;
	public String url;
	/**
	 * State 3 is set only by progressHandler when a download starts and by init when a cached task
	 * reports status 2. State 4 lasts only retryDelay milliseconds before it drops back to 1.
	 */
	public int state = 0;//下载状态：0，初始或文件已下载；1，未在下载；3，下载中；4，暂停中
	public int wmvFlag;
	public String title = "";
	/**
	 * Taken from TaskCache in init or progressHandler; requsethandler is attached to it so its
	 * progress messages reach this activity.
	 */
	public DownloadTask2 downloadTask = null;
	public String downloadUrl;
	/**
	 * Computed in init and again in progressHandler by the same rules, then passed through
	 * StringUtil.sanitizeFileName; it names both the internal .SELRANO copy and the external
	 * downloadfile copy.
	 */
	public String fileName;
	public String localFileName = "";
	/**
	 * Taken from the "completepath" extra; when not blank it replaces the default external path
	 * both in init and in the open branch of the click listener.
	 */
	public String completePath;
	public String localPath;
	public String fileType = "";
	
	public LinearLayout contentLayout;
	public  LinearLayout unsupportLayout;
	public Button closeButton;
	public ImageButton menuButton;
	/**
	 * Download folder stored on a new task row when isfrommail is false; it is the same internal
	 * folder requsethandler reads the finished file from.
	 */
	public String selranoDir = AppContext.getAppContext().getFilesDir()
	.toString()+File.separator+".SELRANO";
	/**
	 * Download folder stored on a new task row when isfrommail is true.
	 */
	public String mailDir = AppContext.getAppContext().getFilesDir()
	.toString()+File.separator+"civetmail";
	{
		// 创建下载管理器实例
		new DownloadManager2();
	}
	public boolean isfrommail;
	public boolean isHideAction,isSecretPage;
	public IMMessage collectMsg;
	public ChatRecord collectInfo;
	/**
	 * 0 means a plain URL, 1 means collectMsg was passed in, and 2 means collectInfo was passed
	 * in; it selects the menu items and the content that is collected or forwarded.
	 */
	public int action_source = 0;
	/**
	 * Filled by init with 14 lowercase types, each plain and with an "e" suffix; used to decide
	 * whether the content layout is shown and whether a URL's extension is accepted for the hashed
	 * file name.
	 */
	public ArrayList<String> fileFormatList = new ArrayList<String>();
	
	/**
	 * Set in onCreate and cleared in onDestroy only while it still refers to this instance, so a
	 * newer instance's reference is not wiped.
	 */
	public static OpenFileByFormatActivity openFileByFormatActivity;
	
	/**
	 * Receives progress from the download task: what 1 carries the percentage in arg1 and the
	 * download URL in obj. It runs on the thread that built the activity, so it may touch the
	 * views.
	 */
	public Handler requsethandler = new Handler() {

		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Drops late progress messages once the download is idle (1) or finished (0), so a
			// paused task cannot redraw the button.
			if (state == 1 || state == 0)
				return;
			switch (msg.what) {
			case 1:
				if (state == 3) {
					// With no known content length a percentage means nothing, so the button keeps
					// the "downloading" text instead.
					if(canNotGetLength){
						downButton.setText(contentLayout.getResources().getString(R.string.down_loading));
					}else{
						downButton.setProgress(msg.arg1);
					}
				}
				
				// Completion order matters. Drop the task and its database row, locate the
				// downloaded copy under the internal .SELRANO folder, then write the FileCrypto
				// output to the external downloadfile folder, delete the source copy and open the
				// result.
				if (msg.arg1 == 100) {
					TaskCache.removeTask((String) msg.obj);
					// 删除数据库中的数据
					DownloadInfoDao.getInstance(context).deleteDownloadInfo(
							(String) msg.obj);
					
					// Assumes the task wrote the file into the internal .SELRANO folder under
					// fileName.
					String msourcefile = 
						AppContext.getAppContext().getFilesDir()
						+File.separator+".SELRANO"+File.separator+fileName;//下载到本地的路径
					Logger.log(Log.DEBUG, "qa----msourcefile-->"+msourcefile);
					Logger.log(Log.DEBUG,"do===----msourcefile-->"+msourcefile );
					Logger.log(Log.DEBUG, "do----msourcefile-filetype->"+msourcefile );
					// Types ending in "e", such as "pdfe", go through decryptFile, and its result
					// becomes the source path; a null result stops here, so nothing is moved or
					// opened.
					if(fileType.endsWith("e"))
					{//资源文件，解密
						if(fileName.endsWith("e"))
							fileName = AesHelper.normalizePath(fileName);
						msourcefile = decryptFile(msourcefile);
						Logger.log(Log.DEBUG, "do===---encrypt-msourcefile-->"+msourcefile);
						if (msourcefile == null)
							break;
					}
					// Once the source exists, the button switches to "open" and state becomes 0,
					// so any further progress messages for this task are ignored.
					File oldFile = new File(msourcefile);
					if(oldFile.exists()){
						downButton.setText(context.getResources()
								.getString(R.string.file_open));
						state = 0;
					}

					String mNewFile = AppConstant.externalFilesPath
					+File.separator+".SELRANO"+File.separator+"downloadfile"
					+File.separator+fileName;//加密后的路径（由于文件需要解密，所以路径与此路径不同）
					Logger.log(Log.DEBUG, "qa-do==-mNewFile-->"+mNewFile);
					File tempFile = new File(mNewFile);
					File parentFile=tempFile.getParentFile();
					// The downloadfile folder may not exist on the first download, so it is
					// created before the output file.
					if(!parentFile.exists()){
						Logger.log(Log.DEBUG, "qa-do==-parent notExit-->");
						parentFile.mkdirs();
					}
					if (!tempFile.exists()) {
						Logger.log(Log.DEBUG, "qa-do==-mNewFile-->");
						try {
							tempFile.createNewFile();
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					
					// Writes the external copy that init and onResume later look for; it is opened
					// only after the source copy has been deleted.
					new FileCrypto().crypt(1, msourcefile, mNewFile, "YOUR_FILE_KEY");
					FileUtil.deleteFile(msourcefile);//删除明文文件
					openFile(mNewFile);
				}
				break;
			}
		}
	};
	
	/**
	 * Receives the result of fetchContentLength: what 0 means the length is known or could not be
	 * fetched, and 1 means the server reported -1. The same message either starts a download
	 * (state 0 or 1) or pauses one (state 3). The progress dialog is dismissed first in every
	 * case.
	 */
	public Handler progressHandler = new Handler() {

		public void handleMessage(Message msg) {

			dismissProgressDialog();
			switch (msg.what) {
			case 0:
			case 1:
				// The first click records whether progress can be shown as a percentage; both
				// handlers read this flag.
				canNotGetLength = msg.what==1;
				Logger.log(Log.DEBUG,"tester --------getFileContentLength----isCanNotGetFileLength-----"+canNotGetLength);
				if (state == 1 || state == 0) {
					state =3;
					// Example: url ".../files/report" with fileType "pdf" gives "report.pdf". This
					// name is only used for the "?=" and "&=" test below.
					int index = url.lastIndexOf("/");
					String downloadFileName = url.substring(index + 1);
					if(!fileType.equals(""))
					{
						if(!downloadFileName.contains(fileType))
							downloadFileName = downloadFileName +"."+fileType;
					}
					
					// URLs outside configF and outside apiBaseUrl, or whose last segment holds
					// "?=" or "&=", get a hashed name; all others are named by title.
					if (!url.contains(AppConstant.configF) && (!url.contains(AppConstant.apiBaseUrl) || downloadFileName.contains("?=")
							|| downloadFileName.contains("&=")))
					{
						fileName = CryptoUtil.hashName(url);
						if(!fileType.equals(""))
						{
							if(!fileName.contains(fileType))
							{
								if(url.contains(".")){
									String type = url.substring(url.lastIndexOf(".") + 1, url.length());
									if(StringUtil.isBlank(type)||!fileFormatList.contains(type))
										fileName = fileName +"."+fileType;
									else
										fileName = fileName +"."+type;
								}
								else
									fileName = fileName +"."+fileType;
							}
						}
					}
					else
						fileName = title;
					fileName = StringUtil.sanitizeFileName(fileName);
					localFileName = fileName;
					downloadUrl = url;
					Logger.log(Log.DEBUG, "sz----APK_FILENAME = fileTitle;-----------11-->"+fileName);
					Logger.log(Log.DEBUG, "sz----APK_PACKAGE = APK_PACKAGE;-----------22-->"+downloadUrl);

					
					// An existing row for the same URL is reused so the task can resume; a new row
					// starts with size 1 and the folder chosen by isfrommail.
					DownloadTaskInfo dlinfo = DownloadInfoDao.getInstance(
							context).getDownloadInfo(downloadUrl);
					if (dlinfo == null) {
						dlinfo = new DownloadTaskInfo();
						dlinfo.setTitle(fileName);
						dlinfo.setCode(downloadUrl);
						dlinfo.setSize(1);
						//来自邮件时保存到Mail临时文件夹中
						if(isfrommail)
							dlinfo.setPath(mailDir);
						else
							dlinfo.setPath(selranoDir);
						dlinfo.setRemark(url);
					}
					// Title and remark are refreshed even on a reused row, so the row follows the
					// current file name.
					dlinfo.setTitle(fileName);
					dlinfo.setRemark(url);
					

					// The handler is set after the task is fetched or started, so the task's
					// progress now goes to requsethandler.
					downloadTask = TaskCache.getOrStartTask(dlinfo, context);
					downloadTask.setHandler(requsethandler);
					if(state==3){
						if(canNotGetLength){
							downButton.setText(contentLayout.getResources().getString(R.string.down_loading));
						}else{
							downButton.setProgress(downloadTask.getProgress());
						}
					}
				} else if (state == 3) {
					// 点击暂停下载功能
					TaskCache.cancelTask(downloadUrl);
					state = 4;
					downButton.setText(getResources().getString(
							R.string.down_pausing));
					downButton.postDelayed(new Runnable() {

						@Override
						public void run() {
							state = 1;
							downButton.setText(getResources().getString(
									R.string.down_load));
						}
					}, retryDelay);

				}
				break;
			default:
				canNotGetLength = false;
				Logger.log(Log.DEBUG,"tester --------getFileContentLength----isCanNotGetFileLength-----"+canNotGetLength);
				break;
			}

		}

	};
	
	//把加密后的文件 解密
	public final String decryptFile(String value)
	{
		try {
			AesHelper aesHelper = new AesHelper();
			value = aesHelper.decrypt(value);
		} catch (Exception e) {
			Logger.log(Log.ERROR, "do===========AESCrypt init failed ,\".enc\" file will not be decrypt");
			e.printStackTrace();
			value = null;
		}
		Logger.log(Log.DEBUG, "do=======value of decryptFile method returned==="+value);
		return value;
	}
	
	/**
	 * Written only by progressHandler; read by both handlers to choose between percentage and text
	 * on the button.
	 */
	public boolean canNotGetLength = false;
	/**
	 * The branch is chosen by the button's text: the "open" string opens the stored file, and any
	 * other text starts or pauses a download through fetchContentLength, but only when the network
	 * is up.
	 */
	public View.OnClickListener downloadClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			ClickTracer.beginProcess(v);
			try {
				if (downButton.getText().equals(context.getResources().getString(R.string.file_open))) {

					// Uses completePath when it is given, else the default external downloadfile
					// path built from fileName.
					String Path = "";
					if(!StringUtil.isBlank(completePath))
						Path = completePath;
					else
						Path = AppConstant.externalFilesPath
					+File.separator+".SELRANO"+File.separator+"downloadfile"
					+File.separator+fileName;

					Path = AesHelper.normalizePath(Path);
					String mType = FileUtil.getMimeType(Path);
					// The accepted types match the 14 entries of fileFormatList, compared without
					// regard to case, plus any path whose MIME type names an image or a video.
					if (fileType.equalsIgnoreCase("pdfe") || fileType.equalsIgnoreCase("doce")
						|| fileType.equalsIgnoreCase("docxe")
						|| fileType.equalsIgnoreCase("xlse")
						|| fileType.equalsIgnoreCase("xlsxe")
						|| fileType.equalsIgnoreCase("ppte")
						|| fileType.equalsIgnoreCase("pptxe")
						|| fileType.equalsIgnoreCase("pdf")
						|| fileType.equalsIgnoreCase("doc")
						|| fileType.equalsIgnoreCase("docx")
						|| fileType.equalsIgnoreCase("xls")
						|| fileType.equalsIgnoreCase("xlsx")
						|| fileType.equalsIgnoreCase("ppt")
						|| fileType.equalsIgnoreCase("pptx")
						|| mType.contains("image")
						|| mType.contains("video")){
						// Internal .SELRANO path that receives the FileCrypto output when isAES is
						// set.
						String franm = AppContext.getAppContext().getFilesDir()
						.toString()+File.separator+".SELRANO"+File.separator+fileName;
						
						franm = AesHelper.normalizePath(franm);
						String filePath = Path;
						// With isAES, a FileCrypto copy is written to the internal .SELRANO folder
						// and that copy is opened. Otherwise the stored file is opened directly.
						if(isAES)
						{
							FileCrypto fc = new FileCrypto();
							boolean restle =  fc.crypt(2, Path, franm, "YOUR_FILE_KEY");
							filePath = franm;
							Logger.log(Log.DEBUG, "do=====isAES=="+franm);
							Logger.log(Log.DEBUG, "do=====isAES=="+restle);
						}
						else
						{
							Logger.log(Log.DEBUG, "do====not=isAES==="+franm);
							filePath = Path;
						}
						// Here the Uri is parsed from the plain absolute path, whereas openFile
						// URL-encodes the path first.
						Uri uri = Uri.parse(new File(filePath).getAbsolutePath());
						File f = new File(filePath);
						if(f.exists())
						{
							Intent intent = new Intent();
							// A WebView is made only to ask whether the X5 extension is loaded and
							// is destroyed at once; office types go to ReadOfficeActivity when it
							// is, else to AppActivity or ReadExcelShowActivity.
							WebView webView = new WebView(getApplicationContext());
							boolean isX5WebView = (webView.getX5WebViewExtension()!= null);
							webView.destroy();
							// fileType is tested before the MIME type, so a path with an image
							// MIME but fileType "pdf" still opens in MuPDFActivity.
							if (fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("pdfe")) {
								intent.setClass(OpenFileByFormatActivity.this, MuPDFActivity.class);
								intent.putExtra("pdfuuid",sourceUrl);
								intent.setAction(Intent.ACTION_VIEW);
								intent.setData(uri);
							} else if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")
									|| fileType.equalsIgnoreCase("doce") || fileType.equalsIgnoreCase("docxe")){
								intent.setData(uri);
								intent.putExtra("pdfuuid",sourceUrl);
								if(isX5WebView)
								{
									intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);								
								}
								else
								{
									intent.setClass(OpenFileByFormatActivity.this, AppActivity.class);
								}
								
							} else if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")
									|| fileType.equalsIgnoreCase("xlse") || fileType.equalsIgnoreCase("xlsxe")) {
								intent.setData(uri);
								intent.putExtra("pdfuuid",sourceUrl);
								if(isX5WebView)
								{
									intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);
								}
								else
								{
									intent.setClass(OpenFileByFormatActivity.this, ReadExcelShowActivity.class);
								}
								
							} else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")
									|| fileType.equalsIgnoreCase("ppte") || fileType.equalsIgnoreCase("pptxe")){
								intent.setData(uri);
								if(isX5WebView)
									intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);
								else
									intent.setClass(OpenFileByFormatActivity.this, AppActivity.class);
								intent.putExtra("pdfuuid",sourceUrl);
							} else if (mType.contains("image")) {
								MediaMsg msgBean = new MediaMsg();
								msgBean.setUuid(filePath);
								msgBean.setFilePath(filePath);
								intent.putExtra("msgBean", msgBean);
								intent.setClass(OpenFileByFormatActivity.this,
										ImageActivity.class);
								intent.putExtra("filePath", filePath);
								intent.putExtra("imageDisplayType", 1);
							} else if (mType.contains("video")) {
								MediaMsg msgBean = new MediaMsg();
								msgBean.setUuid(filePath);
								msgBean.setFilePath(filePath);
								intent.putExtra("msgBean", msgBean);
								intent.setClass(OpenFileByFormatActivity.this,
										ChatVideoActivity.class);
								intent.putExtra("filePath", filePath);
								intent.putExtra("imageDisplayType", 2);
							}
							
							// These extras go to every viewer; "filePath" put here replaces the
							// value set in the image and video branches with the absolute path.
							intent.putExtra("source", Path);
							intent.putExtra("isShowWmv", wmvFlag);
							
							Logger.log(Log.DEBUG, "sz----filePath-----------555-->"+f.getAbsolutePath());
							Logger.log(Log.DEBUG, "sz----filePath-----------555-->"+filePath);
							Logger.log(Log.DEBUG, "sz----fileName-----------555-->"+fileName);
							Logger.log(Log.DEBUG, "sz----uri-----------555-->"+uri);
							intent.putExtra("islogin", true);
							intent.putExtra("isChat", chatFlag);
							intent.putExtra("isCollection", collectionFlag);
							intent.putExtra("filePath", f.getAbsolutePath());
							intent.putExtra("fileName", AesHelper.normalizePath(fileName));
							String userName = SelranoUtil.getLoginConfig(context).getUsername();
							intent.putExtra("username", userName);
							// The first name comes from the VCard of the logged-in user's name
							// with the default domain added.
							intent.putExtra("firstName", VCardDao.getInstance(context).getVCardInfo(
									StringUtil.addDefaultDomain(userName)).getFirstName());
							intent.putExtra("isSecretPage",isSecretPage);
							startActivity(intent);
						}
					}
					else
						ToastUtil.showText(getApplicationContext(), context.getResources().getString(R.string.unsupport_file), Toast.LENGTH_LONG); 
				} else {
					if (SystemUtil.isNetworkConnected(context)) {
						fetchContentLength(url);
					}else{
						ToastHelper.show(getResources().getString(R.string.check_connection));
					}
				}
			} finally {
				// endProcess runs in finally so it always pairs with beginProcess, even when
				// opening throws.
				ClickTracer.endProcess();
			}
		}
	};
	
	/**
	 * Copied from the "isChat" and "isCollection" extras and passed on unchanged to the viewer.
	 */
	public String chatFlag = "";
	public String collectionFlag = "";
	
	/**
	 * Maps a type to its icon without regard to case, treating the plain and "e"-suffixed forms
	 * alike, for example "XLSXE" gives format_xls; any other type gives format_file. It is used
	 * for the header icon and the forward cover.
	 */
	public final int getFormatIconRes(String type){
		int res = 0;
		if(type.equalsIgnoreCase("pdf") || type.equalsIgnoreCase("pdfe") ){
			res = R.drawable.format_pdf;
		}
		else if(type.equalsIgnoreCase("xls") || type.equalsIgnoreCase("xlsx") 
				|| type.equalsIgnoreCase("xlse") || type.equalsIgnoreCase("xlsxe")){
			res = R.drawable.format_xls;
		}
		else if(type.equalsIgnoreCase("doc") || type.equalsIgnoreCase("docx") 
				|| type.equalsIgnoreCase("doce") || type.equalsIgnoreCase("docxe")){
			res = R.drawable.format_doc;
		}
		else if(type.equalsIgnoreCase("ppt") || type.equalsIgnoreCase("pptx")
				|| type.equalsIgnoreCase("ppte") || type.equalsIgnoreCase("pptxe")){
			res = R.drawable.format_ppt;
		}
		else if(type.equalsIgnoreCase("mp3") || type.equalsIgnoreCase("mp3e")){
			res = R.drawable.format_mp3;
		}
		else if(type.equalsIgnoreCase("mp4") || type.equalsIgnoreCase("mp4e")){
			res = R.drawable.format_mp4;
		}
		else if(type.equalsIgnoreCase("rar") || type.equalsIgnoreCase("rare")){
			res = R.drawable.format_rar;
		}
		else if(type.equalsIgnoreCase("zip") || type.equalsIgnoreCase("zipe")){
			res = R.drawable.format_zip;
		}
		else{
			res = R.drawable.format_file;
		}
		
		return res;		
	}
		
	/**关闭对话框*/
	public final void dismissProgressDialog() {
			// onDestroy sets newAlertDialogUtil to null, and a late message from the worker thread
			// can still reach progressHandler, so the null check is needed here.
			if (newAlertDialogUtil != null)
				newAlertDialogUtil.dismiss();
	}
	
	/**
	 * Unlike dismissProgressDialog this has no null check, so call it only before onDestroy.
	 */
	public final void showProgressDialog(String msg) {
			newAlertDialogUtil.showProgressDialog("", msg, null, false);
			
	}
	
	/**读取文件内容长度*/
	public final void fetchContentLength(final String urlStr) {

		showProgressDialog(context.getResources().getString(
				R.string.wait_for_moment));

		new Thread(new Runnable() {
			public void run() {
				HttpURLConnection connection = null;
				int filesize = 0;
				try {
					URL url = new URL(urlStr);
					URLConnection urlConnection = url.openConnection();
					// The connection is passed to ClickTracer before it is configured, and its
					// response code is read through ClickTracer below.
					ClickTracer.instrument(urlConnection);
					connection = (HttpURLConnection) urlConnection;
					connection.setConnectTimeout(5000);
					connection.setRequestMethod("GET");
					connection.setRequestProperty("Accept-Encoding",
							"gzip,deflate,sdch,identity");
					connection
							.setRequestProperty("User-Agent", AppConstant.rootFolderName);
					connection.connect();
					Logger.log(Log.DEBUG,"tester --------getFileContentLength connection.getResponseCode() |"+ ClickTracer.getResponseCode(connection));
					if (ClickTracer.getResponseCode(connection) == HttpURLConnection.HTTP_OK) {
						filesize = connection.getContentLength();
					}
					
				} catch (Exception e) {
					Logger.log(Log.DEBUG,"tester --------getFileContentLength---e.getMessage()---"+e.getMessage());
					e.printStackTrace();
				} finally {
					// The connection is closed in finally, so the handler message below is sent
					// whether or not the request failed.
					if (connection != null)
						connection.disconnect();
				}
				// 内容长度未知（-1）时发送1，否则发送0
				progressHandler.sendEmptyMessage(filesize != -1 ? 0 : 1);
			}
		}).start();
	}
	
	/**初始化*/
	public final void init() {
		fileFormatList.add("pdf");
		fileFormatList.add("doc");
		fileFormatList.add("docx");
		fileFormatList.add("xls");
		fileFormatList.add("xlsx");
		fileFormatList.add("ppt");
		fileFormatList.add("pptx");
		
		fileFormatList.add("pdfe");
		fileFormatList.add("doce");
		fileFormatList.add("docxe");
		fileFormatList.add("xlse");
		fileFormatList.add("xlsxe");
		fileFormatList.add("ppte");
		fileFormatList.add("pptxe");
		
		
		contentLayout = (LinearLayout) findViewById(R.id.content_layout);
		unsupportLayout = (LinearLayout) findViewById(R.id.unsupport_layout);
		menuButton = (ImageButton)findViewById(R.id.actionbar_menu);
		
		Intent intent = getIntent();
		// Defaults to true, so the FileCrypto copy step in the open paths runs unless the caller
		// passes false.
		isAES = intent.getBooleanExtra("isAES", true);
		fileType = intent.getStringExtra("type");
		wmvFlag = intent.getIntExtra("isShowWmv", 0);
		isfrommail = intent.getBooleanExtra("isfrommail",false);
		isHideAction = intent.getBooleanExtra("isHideAction", false);
		completePath = intent.getStringExtra("completepath");
		chatFlag = intent.getStringExtra("isChat");
		collectionFlag = intent.getStringExtra("isCollection");
		isSecretPage = intent.getBooleanExtra("isSecretPage",false);
		Logger.log(Log.DEBUG, "qa--openfile-isSecretPage-->"+isSecretPage);
		Logger.log(Log.DEBUG, "qa--openfile-type-->"+fileType);
		// The type is lowercased before the lookup, so "PDF" counts as supported; the "type" extra
		// has to be present.
		if(fileFormatList.contains(fileType.toLowerCase())){
			unsupportLayout.setVisibility(View.GONE);
			contentLayout.setVisibility(View.VISIBLE);
			if(isHideAction)
				menuButton.setVisibility(View.GONE);
			else
				menuButton.setVisibility(View.VISIBLE);
		}
		else{
			unsupportLayout.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
			menuButton.setVisibility(View.GONE);
			closeButton = (Button) findViewById(R.id.close_btn);
			closeButton.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					ClickTracer.beginProcess(v);
					try {
						finish();
					} finally {
						ClickTracer.endProcess();
					}
				}
			});
		}
		// Secret pages never show the menu, even when the type is supported and isHideAction is
		// false.
		if(isSecretPage){
			Logger.log(Log.DEBUG, "qa--init--webvideo isSecretPage===>"+isSecretPage);
			menuButton.setVisibility(View.GONE);
		}
		
		url = intent.getStringExtra("url");
		// sourceUrl keeps the extra exactly as received and is passed to viewers as "pdfuuid"; url
		// may be rewritten below.
		sourceUrl = intent.getStringExtra("url");
		Logger.log(Log.DEBUG, "qa----openfile----fileUrl-->"+url);
		
		//将URL拼接为完整的地址
		if(url != null){
			// URLs outside configF are rewritten by SelranoUtil.compressImagePath before use.
			if(!url.contains(AppConstant.configF))
				url = SelranoUtil.compressImagePath(url, false);
		}
			
		Logger.log(Log.DEBUG, "qadev=======fileUrl====="+url);
		action_source = intent.getIntExtra("action_source", 0);
		if(action_source==1)
			collectMsg = intent.getParcelableExtra("collect_msg");
		else if(action_source==2)
			collectInfo = (ChatRecord) intent.getSerializableExtra("collect_info");

		if(intent.getStringExtra("title")!=null){
			title = intent.getStringExtra("title");
			Logger.log(Log.DEBUG, "qa----openfile----title-->"+title);
		}
		
		downIcon = (ImageView) findViewById(R.id.down_icon);
		fileNameView = (TextView) findViewById(R.id.file_name_tv);
		downButton = (ProgressButton) findViewById(R.id.down_load_btn);
		downButton.setOnClickListener(downloadClickListener);
		
		ImageLoader.loadOriginalSize(getFormatIconRes(fileType),downIcon, context);
		// Same naming rules as in progressHandler; the two must stay in step or the existence
		// check below will look for a different file than the download writes.
		int index = url.lastIndexOf("/");
		String downloadFileName = url.substring(index + 1);
		if(!fileType.equals(""))
		{
			if(!downloadFileName.contains(fileType))
				downloadFileName = downloadFileName +"."+fileType;
		}
		
		if (!url.contains(AppConstant.configF) && (!url.contains(AppConstant.apiBaseUrl) || downloadFileName.contains("?=")
								|| downloadFileName.contains("&=")))
		{
			fileName = CryptoUtil.hashName(url);
			if(!fileType.equals(""))
			{
				if(!fileName.contains(fileType))
				{
					if(url.contains(".")){
						String type = url.substring(url.lastIndexOf(".") + 1, url.length());
						if(StringUtil.isBlank(type)||!fileFormatList.contains(type))
							fileName = fileName +"."+fileType;
						else
							fileName = fileName +"."+type;
					}
					else
						fileName = fileName +"."+fileType;
				}
			}
		}
		else
			fileName = title;
		localFileName = fileName = StringUtil.sanitizeFileName(fileName);
		// Example with no title: url ".../abc" and fileType "pdf" shows "abc.pdf". With title
		// "a.pdf" and fileType "pdfe", "a.pdfe" contains the type, so "a.pdf" is shown unchanged.
		if(title.equals("")){
			if(url.lastIndexOf("/") != -1)
			{
				fileNameView.setText(url.substring(url.lastIndexOf("/") + 1));
				if(!fileType.equals(""))
				{
					if(!(url.substring(url.lastIndexOf("/") + 1).contains(fileType))){
						fileNameView.setText(url.substring(url.lastIndexOf("/") + 1)+"."+fileType);
					}
				}
			}
			else{
				fileNameView.setText(url);
				if(!fileType.equals(""))
				{
					if(!url.contains(fileType)){
						fileNameView.setText(url+"."+fileType);
					}
				}
			}
		}
		else{
			fileNameView.setText(title);
			if(!fileType.equals(""))
			{
				if(!title.contains(fileType)&&!(title+"e").contains(fileType)){
					fileNameView.setText(title+"."+fileType);
				}
			}
		}
		// Titles and URL parts may arrive HTML-escaped, for example "&amp;" is shown as "&".
		fileNameView.setText(StringEscapeUtils.unescapeHtml(fileNameView.getText().toString()));

		
		// localPath is what onResume checks later to reset the button when the file is gone.
		downloadUrl = url;
		if(!StringUtil.isBlank(completePath))
			localPath = completePath;
		else
			localPath = AppConstant.externalFilesPath+File.separator
							+".SELRANO"+File.separator+"downloadfile"
							+File.separator+localFileName;
		String noSlashPath = AesHelper.normalizePath(localPath);
		File sFile = new File(noSlashPath);
		// Both the raw and the normalized path are tried; when either exists, the file is opened
		// and this screen closes without showing the download button.
		if (new File(localPath).exists() || sFile.exists()) {
			downButton.setText(context.getResources()
					.getString(R.string.file_open));
			openFile(localPath);
			finish();
		} else {
			DownloadTaskInfo dlinfo = DownloadInfoDao.getInstance(context).getDownloadInfo(downloadUrl);
			int progress = 0;
			// A task still in TaskCache from an earlier visit is re-attached to this activity's
			// handler; status 2 restores the "downloading" state with its progress.
			if (TaskCache.tasks.get(downloadUrl) != null) {
				downloadTask = TaskCache.tasks.get(downloadUrl);
				progress = downloadTask.getProgress();
				downloadTask.setHandler(requsethandler);
				// 状态2表示正在下载
				if (downloadTask.getStatus() == 2) {
					state = 3;
				} else {
					state = 1;
				}
			} else {
				state = 0;
				if (dlinfo != null && dlinfo.getId() > 0)
					progress = (int) ((dlinfo.getLevel() / (double) dlinfo
							.getId()) * 100);
			}

			if (state == 3) {
				downButton.setProgress(progress);
			} else {
				downButton.setText(getResources().getString(
						R.string.down_load));
			}
		}
		
		menuButton.setOnClickListener(new View.OnClickListener() {

			@SuppressLint("NewApi")
			@Override
			public void onClick(View v) {
				ClickTracer.beginProcess(v);
				try {
					PopupMenu rightPopupMenu = new PopupMenu(OpenFileByFormatActivity.this,menuButton);
					MenuInflater inflater = rightPopupMenu.getMenuInflater();
					inflater.inflate(R.menu.open_file_menu, rightPopupMenu.getMenu());
					// The delete item stays only when action_source is 2; collect is removed in
					// that case.
					if(action_source==1)
						rightPopupMenu.getMenu().removeItem(R.id.menu_delete);
					else if(action_source==2)
						rightPopupMenu.getMenu().removeItem(R.id.menu_collect);
					else
						rightPopupMenu.getMenu().removeItem(R.id.menu_delete);
					
					// 通过反射让弹出菜单显示图标
					try {

						// Reflection finds the popup's internal mPopup field and calls
						// setForceShowIcon on it so the icons appear; any failure is swallowed and
						// the menu is still shown without icons.
						Field[] fields = rightPopupMenu.getClass().getDeclaredFields();

						for (Field field : fields) {

							if ("mPopup".equals(field.getName())) {
								field.setAccessible(true);
								Object obj = field.get(rightPopupMenu);
								Class<?> clazz = Class.forName(obj.getClass().getName());
								clazz.getMethod("setForceShowIcon",boolean.class).invoke(obj, true);
								break;
							}

						}

					} catch (Exception e) {
						e.printStackTrace();
					}
					
					rightPopupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {

						@Override
						public boolean onMenuItemClick(MenuItem item) {
							switch (item.getItemId()) {
							case R.id.menu_collect:
								Object collectionContent = null;
								ChatRecord collectChatRecord = null;
								// Source 1 collects the incoming message's content, with the
								// sender id and a hash of nickname and sender as the record key.
								if(action_source==1&&collectMsg!=null){
									collectChatRecord = new ChatRecord();
									collectionContent = collectChatRecord;
									String jid = StringUtil.addDefaultDomain(collectMsg.getNickname());
									collectChatRecord.setKey(collectMsg.getContent());
									collectChatRecord.setExtra(collectMsg.getPhoneticName());
									collectChatRecord.setCode(jid);
									collectChatRecord.setId(collectMsg.getSender());
									collectChatRecord.setHash(StringUtil.uuidFromStrings(collectMsg.getNickname(),collectMsg.getSender()));
									collectChatRecord.setFlags(1);
								}
								else if(action_source == 0){
									int index = url.lastIndexOf("/");
									String downloadFileName = url.substring(index + 1);
									String filePath = AppConstant.externalFilesPath
									+File.separator+".SELRANO"+File.separator+"downloadfile"
									+File.separator+title;
									DocMsg h5Bean = new DocMsg();
									h5Bean.setUuid(url);
									if(StringUtil.isBlank(title))
										h5Bean.setTitle(downloadFileName);
									else
										h5Bean.setTitle(title);
									File file = new File(filePath);
									if(file.exists())
										h5Bean.setFileSize(file.length());
									String msg = h5Bean.toXml();
									collectChatRecord = new ChatRecord();
									collectionContent = collectChatRecord;
									collectChatRecord.setName(DateUtil.currentTimestamp());
									collectChatRecord.setId(DateUtil.currentTimestamp());
									collectChatRecord.setKey(msg);
									collectChatRecord.setCode(StringUtil.addDefaultDomain(getLoginConfig().getUsername()));
									collectChatRecord.setTag("");
									collectChatRecord.setHash(StringUtil.uuidFromStrings(getLoginConfig().getUsername(),
											DateUtil.currentTimestamp()));
									collectChatRecord.setFlags(1);
								}
								
								// insertCollect above 0 means saved, and then the record is
								// synced; 0 means already collected; other values show nothing.
								// With source 2 nothing is built, so nothing is inserted.
								if (collectionContent != null) {
									int result = (int) CollectDao.getInstance(context).insertCollect(
											collectChatRecord, 0);
									if (result > 0) {
										collectUpdateToWebService();
										showToast(getResources().getString(R.string.msg_saved));
									} else if (result == 0) {
										showToast(getResources().getString(R.string.msg_has_saved));
									}
								}
								break;
							// Returns collectInfo to the caller with result code 1 and closes this
							// screen.
							case R.id.menu_delete:
								if (collectInfo!= null) {
									Intent intent = new Intent();
									Bundle b = new Bundle();
									b.putSerializable("collectInfo",collectInfo);
									intent.putExtras(b);
									setResult(1, intent);
									finish();
								}
								break;
							case R.id.menu_send_contacter:
								// Opens the contact picker with request code 111; the chosen
								// target comes back through onActivityResult, which builds the
								// message again and sends it.
								Intent intent = new Intent(context,RepeatMessageHasSearchActivity.class);
								String forwardMsg = null;
								if(action_source==1&&collectMsg!=null)
									forwardMsg = collectMsg.getContent();
								else if(action_source==2)
									forwardMsg = collectInfo.getKey();
								else if(action_source == 0){
									int index = url.lastIndexOf("/");
									String downloadFileName = url.substring(index + 1);
									String filePath = AppConstant.externalFilesPath
									+File.separator+".SELRANO"+File.separator+"downloadfile"
									+File.separator+title;
									DocMsg h5Bean = new DocMsg();
									h5Bean.setUuid(url);
									if(StringUtil.isBlank(title))
										h5Bean.setTitle(downloadFileName);
									else
										h5Bean.setTitle(title);
									File file = new File(filePath);
									if(file.exists())
										h5Bean.setFileSize(file.length());
									forwardMsg = h5Bean.toXml();
								}
								
								if(!StringUtil.isBlank(forwardMsg)){
									ArrayList<String> forwardMsgList = new ArrayList<String>();
									forwardMsgList.add(forwardMsg);
									intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
								}
								intent.putExtra("for_cover", getFormatIconRes(fileType));
								intent.putExtra("for_name", fileNameView.getText().toString());
								intent.putExtra("for_type", OpenFileByFormatActivity.this.getString(R.string.file_type));
								startActivityForResult(intent, 111);
								break;
							default:
								ToastUtil.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);
							}
							// Returning false leaves the menu item unconsumed in every case.
							return false;
						}
					});
					rightPopupMenu.show();
				} finally {
					ClickTracer.endProcess();
				}
			}
		});
	}
	
	
	public final void openFile(String newPath){
		
		String Path = "";
		if(!StringUtil.isBlank(newPath))
			Path = newPath;
		else
			Path = AppConstant.externalFilesPath
							+File.separator+".SELRANO"+File.separator+"downloadfile"
							+File.separator+fileName;
		Path = AesHelper.normalizePath(Path);
		String mType = FileUtil.getMimeType(Path);
		if (fileType.equalsIgnoreCase("pdfe") || fileType.equalsIgnoreCase("doce")
			|| fileType.equalsIgnoreCase("docxe")
			|| fileType.equalsIgnoreCase("xlse")
			|| fileType.equalsIgnoreCase("xlsxe")
			|| fileType.equalsIgnoreCase("ppte")
			|| fileType.equalsIgnoreCase("pptxe")
			|| fileType.equalsIgnoreCase("pdf")
			|| fileType.equalsIgnoreCase("doc")
			|| fileType.equalsIgnoreCase("docx")
			|| fileType.equalsIgnoreCase("xls")
			|| fileType.equalsIgnoreCase("xlsx")
			|| fileType.equalsIgnoreCase("ppt")
			|| fileType.equalsIgnoreCase("pptx")
			|| mType.contains("image")
			|| mType.contains("video")){
			String franm = AppContext.getAppContext().getFilesDir()
			.toString()+File.separator+".SELRANO"+File.separator+fileName;
			
			franm = AesHelper.normalizePath(franm);
			String filePath = Path;
			if(isAES)
			{
				FileCrypto fc = new FileCrypto();
				fc.crypt(2, Path, franm, "YOUR_FILE_KEY");
				filePath = franm;
			}
			else
			{
				filePath = Path;
			}
			
			File f = new File(filePath);
			if(f.exists())
			{
				String encodePathStr = URLEncoder.encode(f.getAbsolutePath());
				String oldStr = "\\+";
				String newStr = "%20";
				encodePathStr = encodePathStr.replaceAll(oldStr, newStr);

				Uri uri =  Uri.parse(encodePathStr);
				Logger.log(Log.DEBUG, "do====openFileByFormatActivity.uri:"+uri.getEncodedPath());
				Logger.log(Log.DEBUG, "do====openFileByFormatActivity.uri:"+uri.getPath());
				Intent intent = new Intent();

				WebView webView = new WebView(getApplicationContext());
				boolean isX5WebView = (webView.getX5WebViewExtension() != null);
				webView.destroy();


				if (fileType.equalsIgnoreCase("pdf") || fileType.equalsIgnoreCase("pdfe")) {
					intent.setClass(OpenFileByFormatActivity.this, MuPDFActivity.class);
					intent.setAction(Intent.ACTION_VIEW);
					intent.putExtra("pdfuuid",sourceUrl);
					intent.setData(uri);
				} else
					if (fileType.equalsIgnoreCase("doc") || fileType.equalsIgnoreCase("docx")
						|| fileType.equalsIgnoreCase("doce") || fileType.equalsIgnoreCase("docxe")) {
					intent.setData(uri);
					intent.putExtra("pdfuuid",sourceUrl);

					if (isX5WebView){
						intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);
					}
					else {
						intent.setClass(OpenFileByFormatActivity.this, AppActivity.class);
					}
				} else
					if (fileType.equalsIgnoreCase("xls") || fileType.equalsIgnoreCase("xlsx")
						|| fileType.equalsIgnoreCase("xlse") || fileType.equalsIgnoreCase("xlsxe")) {
					
					intent.setData(uri);
					intent.putExtra("pdfuuid",sourceUrl);
					if (isX5WebView){
						intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);
					}
					else {
						intent.setClass(OpenFileByFormatActivity.this, ReadExcelShowActivity.class);
					}
				} else if (fileType.equalsIgnoreCase("ppt") || fileType.equalsIgnoreCase("pptx")
						|| fileType.equalsIgnoreCase("ppte") || fileType.equalsIgnoreCase("pptxe")){
					intent.setData(uri);
					if (isX5WebView){
						intent.setClass(OpenFileByFormatActivity.this, ReadOfficeActivity.class);
					}
					else {
						intent.setClass(OpenFileByFormatActivity.this, AppActivity.class);
					}
					intent.putExtra("pdfuuid",sourceUrl);
				} else if (mType.contains("image")) {
					MediaMsg msgBean = new MediaMsg();
					msgBean.setUuid(filePath);
					msgBean.setFilePath(filePath);
					intent.putExtra("msgBean", msgBean);
					intent.setClass(OpenFileByFormatActivity.this,
							ImageActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("imageDisplayType", 1);
				} else if (mType.contains("video")) {
					MediaMsg msgBean = new MediaMsg();
					msgBean.setUuid(filePath);
					msgBean.setFilePath(filePath);
					intent.putExtra("msgBean", msgBean);
					intent.setClass(OpenFileByFormatActivity.this,
							ChatVideoActivity.class);
					intent.putExtra("filePath", filePath);
					intent.putExtra("imageDisplayType", 2);
				}
				
				intent.putExtra("source", Path);
				intent.putExtra("isShowWmv", wmvFlag);
				
				Logger.log(Log.DEBUG, "sz----filePath-----------555-->"+f.getAbsolutePath());
				Logger.log(Log.DEBUG, "sz----filePath-----------555-->"+filePath);
				Logger.log(Log.DEBUG, "sz----fileName-----------555-->"+fileName);
				Logger.log(Log.DEBUG, "sz----uri-----------555-->"+uri);
				intent.putExtra("islogin", true);
				intent.putExtra("isChat", chatFlag);
				intent.putExtra("isCollection", collectionFlag);
				intent.putExtra("filePath", f.getAbsolutePath());
				intent.putExtra("fileName", AesHelper.normalizePath(fileName));
				String userName = SelranoUtil.getLoginConfig(context).getUsername();
				intent.putExtra("username", userName);
				intent.putExtra("firstName", VCardDao.getInstance(context).getVCardInfo(
						StringUtil.addDefaultDomain(userName)).getFirstName());
				intent.putExtra("isSecretPage",isSecretPage);
				startActivity(intent);
			}
		}
		else
			ToastUtil.showText(getApplicationContext(), context.getResources().getString(R.string.unsupport_file), Toast.LENGTH_LONG); 
		
	}
	public String sourceUrl="";
	/**
	 * Milliseconds the "pausing" text is kept before the button falls back to "download" and state
	 * to 1.
	 */
	public long retryDelay = 1000;
	/**
	 * Reused buffer for sendToMany; it is cleared after each send so entries from one forward do
	 * not leak into the next.
	 */
	public ArrayList<String> forwardList = new ArrayList<String>();
	/**
	 * Handles only request 111 with result 200, building the same content as the forward menu item
	 * for the current action_source. A non-empty "leave_to_friend" sends the list [item, jid] with
	 * roomId through sendToMany; otherwise the whole result intent goes to sendRoomMessage.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 111 && resultCode == 200) {
			String sendItem = null;
			if(action_source==1&&collectMsg!=null)
				sendItem = collectMsg.getContent();
			else if(action_source==2)
				sendItem = collectInfo.getKey();
			else if (action_source == 0){
				int index = url.lastIndexOf("/");
				String downloadFileName = url.substring(index + 1);
				String filePath = AppConstant.externalFilesPath
				+File.separator+".SELRANO"+File.separator+"downloadfile"
				+File.separator+title;
				DocMsg h5Bean = new DocMsg();
				h5Bean.setUuid(url);
				if(StringUtil.isBlank(title))
					h5Bean.setTitle(downloadFileName);
				else
					h5Bean.setTitle(title);
				File file = new File(filePath);
				if(file.exists())
					h5Bean.setFileSize(file.length());
				sendItem = h5Bean.toXml();
			}else
				return;
			
			String otherJid =  data.getStringExtra("leave_to_friend");
			String rid = data.getStringExtra("roomId");
			if (otherJid != null && otherJid.length() > 0) {
				forwardList.add(sendItem);
				forwardList.add(otherJid);
				SendMsgService.sendToMany(context, forwardList, rid);
				forwardList.clear();
			} else
				SendMsgService.sendRoomMessage(context, sendItem, data);
		} 
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		// setContentView has to run before init, which looks up the layout's views and may call
		// finish when the file is already local.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.download_file);
		initTopBar(context.getResources().getString(R.string.file_action));
		
		openFileByFormatActivity = this;
		
		init();
		new ActivityHelper(this);
		/**
		 * 修改状态栏沉浸颜色
		 * */ 
		Window window = getWindow();
		// The status bar colour is set only above API 21 (LOLLIPOP), so from API 22.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP){
			window.setStatusBarColor(getResources().getColor(R.color.selrano_mainpage_top_bar_bg_color));
		}
		//设置状态栏图标和字体
		View decorView = window.getDecorView();
		int option = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
		decorView.setSystemUiVisibility(option);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the dialog helper here is why dismissProgressDialog checks it for null.
		newAlertDialogUtil = null;
		if (openFileByFormatActivity == this)
			openFileByFormatActivity = null;
	}

	@Override
	public void onResume() {
		super.onResume();
		/**
		 * 本地文件不存在时，重置下载按钮
		 * */ 
		if(!new File(localPath).exists() && !new File(AesHelper.normalizePath(localPath)).exists())
		{
			downButton.setProgress(0);
			downButton.setText(context.getResources().getString(R.string.down_load));
		}
	}
	/**
	 * Overwritten in init from the "isAES" extra, which defaults to true.
	 */
	public boolean isAES = true;
}
