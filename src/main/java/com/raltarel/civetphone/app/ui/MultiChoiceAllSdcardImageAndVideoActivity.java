/*
 * Lets the user pick images and videos from device storage in a grid grouped by folder, then
 * returns the chosen paths to the screen that opened it, with behavior switched by the "from",
 * "chooseType", "hideSendBtn" and related extras. onCreate reads the extras and wires the views;
 * FolderLoadTask builds the folder list and PicLoadTask, started from onResume, fills the grid,
 * both querying MediaStore on an AsyncTask worker. Picks live in the static selectCount map keyed
 * by folder name, which the grid adapter, the preview and confirm listeners and countSelected all
 * read. The camera tile, the preview screen and the QR mode go through startActivityForResult, and
 * onActivityResult turns their results into result codes for the caller.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.DensityUtil;
import com.google.zxing.Result;

import java.io.File;
import java.io.FileFilter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import app.adapter2.FolderAdapter;
import selrano.config.AppConstant;
import app.dialog.DialogHelper;
import logging.Logger;
import app.model2.ImageConfig;
import trace.ClickTracer;
import util.AppToast;
import app.util.ImageLoader;
import util.PermissionUtil;
import app.util.QRCodeTask;

/**
 * 图片和视频选择页
 */
public class MultiChoiceAllSdcardImageAndVideoActivity extends BaseActivity implements CompoundButton.OnCheckedChangeListener {
	//选择的图片（预览用）
	public static ArrayList<HashMap<String, Object>> picListTmp = new ArrayList<HashMap<String, Object>>();
	//全局的选择对象，key - 文件夹名称   value - 该文件夹中被选择的图片
	public static HashMap<String, List<String>> selectCount = new HashMap<String, List<String>>();
	/**
	 * Set in onCreate from the "chooseType" extra, or "image" when the extra is absent; the
	 * loaders, the folder list and the folder clicks branch on "image", "video" and "media".
	 */
	private String chooseType = "";
	// 是否只发送图片
	private boolean onlyImage = false;
	/**
	 * Assigned in onCreate and not cleared in onDestroy, so it refers to the most recently created
	 * instance.
	 */
	public static MultiChoiceAllSdcardImageAndVideoActivity instance;
	private ArrayList<HashMap<String, Object>> imagesList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Backing list of the grid: the adapter is built on this same object, so loaders clear and
	 * refill it in place and then call notifyDataSetChanged rather than handing over a new list.
	 */
	private ArrayList<HashMap<String, Object>> dataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Filled by loadMedia in media mode from the loadImages result, and shown when the first
	 * folder row is tapped in that mode.
	 */
	private ArrayList<HashMap<String, Object>> videoList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the last loadImages result, reused when the "all" folder row is tapped so no new
	 * query runs.
	 */
	private ArrayList<HashMap<String, Object>> imageList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Copy of the MediaStore video rows from loadMedia, shown when the video folder row is tapped.
	 */
	private ArrayList<HashMap<String, Object>> videoAll = new ArrayList<HashMap<String, Object>>();
	/**
	 * From the "limitsize" extra, default 1; a limit of exactly 1 makes a tap replace the current
	 * pick instead of adding until the limit is reached.
	 */
	private int maxSelectCount;
	/**
	 * Name of the calling screen; it picks the camera request code, the result code, which
	 * controls are visible and whether videos are listed at all.
	 */
	private String from;

	private FolderAdapter folderAdapter;
	private ImageGridAdapter imageAdapter;
	private GridView gridView;
	private ListView folderListView;
	private FrameLayout folderShowFrame; // 文件夹列表显示框
	private View foldersView;
	/**
	 * Shared with folderAdapter by reference; FolderLoadTask appends to it and inserts the "all"
	 * entry at index 0, so its positions match the branches in itemClickListener.
	 */
	private List<ImageConfig> folderList = new ArrayList<ImageConfig>();
	private Button confirmButton;
	private LinearLayout folderTitleLayout;//标题 显示当前文件夹名称 如 所有照片 
	private TextView folderTitleView;
	private TextView selectCountView = null;
	//预览已选图片
	private TextView previewView;
	private boolean hidePreview;//隐藏预览按钮
	private LinearLayout checkImageLayout;
	private CheckBox checkImageBox;
	//是否是原图
	private boolean isImage;
	private String strDate = "";
	private String checkImage;//checkImage属性（是否显示选择原图） 为nocheckImage时不显示
	private String hideSendBtn;//隐藏发送按钮
	private boolean isFinish;
	/**
	 * Starts as AppConstant.externalStoragePath; paths are stripped of this prefix, or have it
	 * replaced by the root-directory string, to derive folder names.
	 */
	private String sdcardRoot = AppConstant.externalStoragePath;

	private String cameraName;
	private String saveFileName;
	private String saveFilePath;
	/**
	 * Photo path read from the camera result's "saveCameraPath" extra; outside the QR mode it is
	 * read only while still null.
	 */
	private String cameraPath;
	// 文件夹-图片数量
	private HashMap<String, Integer> folderCounts = new HashMap<String, Integer>();
	//视频格式
	private List<String> videoSuffixList = new ArrayList<String>();

	@Override
	public void onDestroy() {
		super.onDestroy();
		// selectCount is static, so without this clear the picks would survive into the next
		// opening of the page; the dialog is dismissed and dropped so it does not outlive the
		// window.
		if(selectCount!=null){
			selectCount.clear();
		}

		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
			newAlertDialogUtil = null;
		}
	}

	/**
	 * Toggles the folder overlay; attached to foldersView in onCreate, so a tap there while the
	 * overlay is shown hides it.
	 */
	public View.OnClickListener hideListenser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The tracer start and end calls are paired through try/finally so the end call runs
			// even when the handler body throws; every listener here follows the same pattern.
			ClickTracer.onClickStart(v);
			try {
				if (folderShowFrame.getVisibility() == View.VISIBLE) {
					folderShowFrame.setVisibility(View.GONE);
				} else {
					folderShowFrame.setVisibility(View.VISIBLE);
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Handles a tap in the folder list; only rows whose ImageConfig has the logo "folder" change
	 * the grid.
	 */
	private AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			ClickTracer.onItemClickStart(view, position);
			try {
				// The row's ImageConfig is read back from the tag of its itemImgImageInfo view.
				ImageConfig info = (ImageConfig) view.findViewById(R.id.itemImgImageInfo).getTag();
				Logger.log(Log.DEBUG, "hmmmmmm---itemListener  position=" + position);
				if ("folder".equals(info.getLogo())) {
					// In image mode position 0 is the "all" entry FolderLoadTask inserts, so it
					// reuses the cached imageList; any other row queries that folder's images.
					if (chooseType.equals("image")) {
						if (position == 0) {
							dataList.clear();
							dataList.addAll(imageList);
						} else {
							ArrayList<HashMap<String, Object>> listTmp = new ArrayList<HashMap<String, Object>>();
							// loadFolderImages runs its MediaStore query inside this click, on the
							// main thread.
							listTmp = loadFolderImages(info);
							dataList.clear();
							dataList.addAll(listTmp);
						}
					} else if (chooseType.equals("video")) {
						// Video mode has a single folder row, so any tap shows the cached video
						// list.
						videoFileList.clear();
						dataList.clear();
						dataList.addAll(videoAll);
					} else if (chooseType.equals("media")) {
						// In media mode the rows are 0 = the inserted "all" entry, 1 = the video
						// entry that queryFolderList puts first, 2 onward = image folders.
						if (position == 0) {
							dataList.clear();
							dataList.addAll(videoList);
						} else if (position == 1) {
							videoFileList.clear();
							dataList.clear();
							dataList.addAll(videoAll);
						} else {
							ArrayList<HashMap<String, Object>> listTmp = new ArrayList<HashMap<String, Object>>();
							listTmp = loadFolderImages(info);
							dataList.clear();
							dataList.addAll(listTmp);
						}
					}
					// The adapter holds dataList itself, so notifying after the in-place refill
					// redraws the chosen folder; the title then shows the entry's icon text, which
					// carries the folder name.
					imageAdapter.notifyDataSetChanged();
					folderAdapter.setSelectedItem(info);
					folderTitleView.setText(info.getIcon());
					folderAdapter.notifyDataSetChanged();
					folderShowFrame.setVisibility(View.GONE);
				}
			} finally {
				ClickTracer.onItemClickEnd();
			}
		}
	};

	/**
	 * Gathers every pick across folders and, when there is at least one, rebuilds picListTmp as
	 * folder-and-path maps for the viewer opened with request code 3.
	 */
	public View.OnClickListener previewListenser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				ArrayList<String> imageSelected = new ArrayList<String>();
				for(String folder : selectCount.keySet()){
					imageSelected.addAll(selectCount.get(folder));
				}
				if(imageSelected.size()>0){
					picListTmp.clear();
					Iterator<String> iterator = imageSelected.iterator();
					while(iterator.hasNext()){
						String key = iterator.next();
						//获取到设备中完整路径的文件全名
						String fNames = key.replace(AppConstant.externalStoragePath, context.getResources().getString(R.string.root_directory));
						// The folder is the second-to-last segment after the storage prefix is
						// replaced: a key ending in "/DCIM/Camera/a.jpg" splits to parts ending
						// "Camera", "a.jpg", so "Camera" is stored as fileHolder.
						String[] files = fNames.split("/");//按/对字符串拆分成数组
						if(files.length-2>=0){
							//第一级文件夹的名称
							String firstName = files[files.length - 2];
							HashMap<String, Object> pic = new HashMap<String, Object>();
							pic.put("fileHolder", firstName);//将文件夹名称和文件路径放入不同的map
							pic.put("imagePath", key);
							picListTmp.add(pic);
						}else{
							// A path with fewer than two segments ends the loop, so later picks
							// are not added to picListTmp either.
							break;
						}
					}
					Intent transfer = new Intent();
					//打开已选图片列表界面
					transfer.putExtra("position", 0);
					transfer.setClass(context, MultiChoiceInViewFlowActivityCopy.class);
					transfer.putExtra("limitsize", maxSelectCount);//最大限制值
					transfer.putExtra("from", from);//上一个界面
					transfer.putExtra("restype", "all");//类型为all 
					transfer.putExtra("isImage", isImage);
					transfer.putExtra("checkImage", checkImage);
					// Request code 3 returns in onActivityResult, which takes the viewer's isImage
					// flag back when the result code is 1.
					startActivityForResult(transfer,3);
					if(folderShowFrame.getVisibility()==View.VISIBLE){
						folderShowFrame.setVisibility(View.GONE);
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public View.OnClickListener selectListenser = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				if (folderShowFrame.getVisibility() == View.VISIBLE) {
					folderShowFrame.setVisibility(View.GONE);
				} else {
					folderShowFrame.setVisibility(View.VISIBLE);
					if(folderAdapter!=null){
						folderAdapter.notifyDataSetChanged();
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	private View.OnClickListener confirmListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				// Splits all picks into image and video lists by file suffix and hands them back
				// to the caller with a result code chosen by "from".
				ArrayList<String> imageSelected = new ArrayList<String>();
				ArrayList<String> selectImage = new ArrayList<String>();
				ArrayList<String> selectVideo = new ArrayList<String>();

				for(String folder : selectCount.keySet()){
					imageSelected.addAll(selectCount.get(folder));
				}


				Iterator<String> iterator = imageSelected.iterator();
				while(iterator.hasNext()){
					String str = iterator.next();
					// The suffix runs from the last dot, so "/x/clip.mp4" gives ".mp4"; the list
					// match is exact, so only a suffix equal to one of the lowercase entries
					// counts as a video.
					String strSuffix = str.substring(str.lastIndexOf("."));

					if(videoSuffixList.contains(strSuffix)){
						selectVideo.add(str);
					} else {
						selectImage.add(str);
					}
				}

				// With no picks nothing is returned and the page stays open.
				if (selectVideo.size() > 0 || selectImage.size() > 0) {
					Intent it = new Intent();
					if(selectVideo.size() > 0){
						it.putStringArrayListExtra("video", selectVideo);
					}

					if(selectImage.size() > 0){
						it.putStringArrayListExtra("image", selectImage);
					}
					// A result is set only while this page is registered in activityMap under the
					// key put in onCreate; that entry is then finished and removed, and finish()
					// runs in either case.
					if(activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")!=null){
						// For postword, code 500 carries the split lists while that page still has
						// an instance; otherwise code 297 carries all paths under "image" with
						// "activity" set to "all".
						if("postword".equals(from)){//从发表说说页面过来					
							if(PostWordPictureActivity.getInstance()!=null) {//如果发表说说页面未被销毁 就还调用setResult结束本界面
								setResult(500, it);
							}else{
								Intent intent = new Intent();
								intent.putExtra("activity", "all");
								intent.putStringArrayListExtra("image", imageSelected);
								setResult(297, intent);
							}
						}else if("friendsCircle".equals(from)){
							setResult(Activity.RESULT_OK, it);
						}else if("chat".equals(from)){
							// The chat caller also gets the original-image flag, with result code
							// 0.
							it.putExtra("isImage", isImage);
							setResult(0, it);
						}else{
							setResult(500, it);
						}
						activityMap.get("multiChoiceAllSdcardImageAndVideoActivity").finish();
						activityMap.remove("multiChoiceAllSdcardImageAndVideoActivity");
					}

					finish();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * Handles a tap on a thumbnail; the item map comes from the keyed tag that getView sets on the
	 * image view.
	 */
	private View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				//获取点击项的数据
				HashMap<String,Object> map = (HashMap<String,Object>)v.getTag(R.id.glide_image_tag);
				//点击的是相机
				if (map.get("type").toString().equals("camera")) {
					// The camera tile picks the request code by caller: 2 for postword and
					// friendsCircle, 1 for webview, head_image, report_image, chat and the zbar
					// cases; onActivityResult branches on the same codes and callers, and any
					// other caller opens nothing.
					if ("postword".equals(from)||"friendsCircle".equals(from)) {
						//打开相机 请求码2
						if (openMemCardSet()==true) {
							openCamera(2);
						} else {
							app.util.ToastUtil.showMessage(context.getResources().getString(R.string.insert_sdcard));
						}
					} else if ("webview".equals(from)) {
						Logger.log(Log.DEBUG, "***tkw*webview");
						openCamera(1);
					} else if ("head_image".equals(from) || "report_image".equals(from)) {
						Logger.log(Log.DEBUG, "***tkw*saveCameraPath1214=="+cameraPath);
						openCamera(1);
					} else if ("chat".equals(from)) {
						Logger.log(Log.DEBUG, "***tkw*chat");
						openCamera(1);
					} else if ("zbar".equals(from) || "zbar".equals(hideSendBtn)) {
						Logger.log(Log.DEBUG, "zabr");
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardIamgeAndVideoActivity.11111111110000000");
						openCamera(1);
					}
				} else {
					// The QR mode is from = "zbar", or hideSendBtn = "zbar" together with
					// isFinish; outside it a tap opens the viewer, or for identity decodes the
					// image, and inside it the image goes to Recognition.
					if (!"zbar".equals(from) && !("zbar".equals(hideSendBtn) && isFinish==true)) {
						if (!"identity".equals(from)) {//如果不是从身份认证跳转过来
							picListTmp.clear();
							picListTmp.addAll(dataList);
							// Copies the grid list and drops its first entry when that entry is
							// the camera tile; only the first item can meet the index-0 test.
							Iterator<HashMap<String, Object>> it = picListTmp.iterator();
							while(it.hasNext()){
								HashMap<String, Object> hmImage = it.next();
								int nPosition = picListTmp.indexOf(hmImage);
								if(nPosition==0&&picListTmp.get(0).get("type").toString().equals("camera")){
									picListTmp.remove(nPosition);
									break;
								}
							}

							// The tapped index is shifted past the camera tile so it points into
							// picListTmp: with [camera, A, B], tapping B gives 2 − 1 = 1, B's
							// place in [A, B].
							int datalistIndex = dataList.indexOf(map);
							if (dataList.get(0).get("type").toString().equals("camera")) {
								datalistIndex = datalistIndex - 1;
							}

							Intent transfer = new Intent();
							transfer.putExtra("position", datalistIndex);
							transfer.setClass(context, MultiChoiceInViewFlowActivityCopy.class);
							transfer.putExtra("limitsize", maxSelectCount);
							transfer.putExtra("from", from);
							//restype注意一下 在另一个页面带过去 ，可以标示是哪种resource
							transfer.putExtra("restype", "all");
							transfer.putExtra("isImage",isImage);
							transfer.putExtra("checkImage", checkImage);
							startActivityForResult(transfer, 3);
							Logger.log(Log.DEBUG, "pix5555========imagepath=========" + map.get("imagePath").toString());
						} else {
							// For identity the QR read happens inside the click, before QRCodeTask
							// starts; a null result shows the no-QR-code toast instead.
							localImagePath = map.get("imagePath").toString();
							qrResult = QRCodeTask.readQRCodeFromPath(localImagePath, MultiChoiceAllSdcardImageAndVideoActivity.this, useLocalDecoder);
							if (qrResult != null) {
								qrCodeText = QRCodeTask.toGb2312(qrResult.toString());
								new QRCodeTask(MultiChoiceAllSdcardImageAndVideoActivity.this, qrCodeText, false, from,isFinish).execute();
							} else {
								AppToast.showText(getApplicationContext(), context.getResources().getString(R.string.no_QR_code_picture), Toast.LENGTH_SHORT);
							}
						}

					} else {
						// In the QR mode the decode runs on a worker thread through Recognition.
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardIamgeAndVideoActivity.1111111111222222222222");
						localImagePath = map.get("imagePath").toString();
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardIamgeAndVideoActivity.imageListenser====="+localImagePath);
						Recognition(localImagePath);
					}
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	public ArrayList<HashMap<String, Object>> videoFileList = new ArrayList<HashMap<String,Object>>();

	// 定义过滤规则,接口实现
	private FileFilter videoFileFilter = new FileFilter() {
		@Override
		public boolean accept(File pathname) {   // 注意这是FileFilter中的方法名
			if (pathname.isDirectory()) {    // 如果是目录则返回true,目的是为了递归
				return true;
			}
			// Files longer than 55 × 1024 × 1024 = 57,671,680 bytes are rejected before the name
			// is looked at.
			if((pathname.length()>55*1024*1024)){
				return false;
			}
			String name = pathname.getName();     // 获取文件名称
			int index = name.lastIndexOf(".");     // 获取文件名中'.'字符位置

			String strFileSuffix = "";
			if (index > 0) {

				strFileSuffix = name.substring(index); // 获取文件的后缀名

			}
			return false;
		}

	};

	@Override
	public void onResume() {
		super.onResume();
		// The media list reloads on every resume once storage may be read, so items added while
		// away, such as a photo from CameraActivity, appear. The count also reflects selections
		// changed in the viewer.
		if (PermissionUtil.hasPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			// onCreate starts only the folder task, so the grid's first load also comes from here;
			// its onPostExecute dismisses the progress dialog shown in onCreate.
			PicLoadTask task = new PicLoadTask();
			task.execute();
		}
		selectCountView.setText(countSelected() + "");
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_choice_detail_image);
		// The activityMap entry is what confirmListener looks up before it sets a result.
		instance = this;
		activityMap.put("multiChoiceAllSdcardImageAndVideoActivity", this);
		// Entries are lowercase with the leading dot, the same form confirmListener cuts from a
		// path with lastIndexOf(".").
		videoSuffixList.add(".mp4");
		videoSuffixList.add(".3gp");
		videoSuffixList.add(".wmv");
		videoSuffixList.add(".ts");
		videoSuffixList.add(".rmvb");
		videoSuffixList.add(".mov");
		videoSuffixList.add(".m4v");
		videoSuffixList.add(".avi");
		videoSuffixList.add(".m3u8");
		videoSuffixList.add(".3gpp");
		videoSuffixList.add(".3gpp2");
		videoSuffixList.add(".flv");
		videoSuffixList.add(".divx");
		videoSuffixList.add(".rm");
		videoSuffixList.add(".asf");
		videoSuffixList.add(".ram");
		videoSuffixList.add(".mpg");
		videoSuffixList.add(".v8");
		videoSuffixList.add(".swf");
		videoSuffixList.add(".m2v");
		videoSuffixList.add(".asx");
		videoSuffixList.add(".ra");
		videoSuffixList.add(".ndivx");
		videoSuffixList.add(".xvid");

		Intent transfer = getIntent();
		/*获取传入指定图片的最大数目*/
		maxSelectCount = transfer.getIntExtra("limitsize", 1);

		//是否只选择图片  true --- 只选择图片
		onlyImage = transfer.getBooleanExtra("onlyImage", false);

		// A value other than "image", "video" or "media" still gets the image title, but no folder
		// title is set and loadMedia and buildFolderList return empty lists for it.
		chooseType = transfer.getStringExtra("chooseType");
		if (chooseType == null) {
			chooseType = "image";
		}

		from = transfer.getStringExtra("from");//记录从哪个页面进来的
		checkImage = transfer.getStringExtra("checkImage");
		hideSendBtn = transfer.getStringExtra("hideSendBtn");
		// Falls back to the field's own starting value, false.
		isFinish = transfer.getBooleanExtra("isFinish", isFinish);
		hidePreview = transfer.getBooleanExtra("hidePreview", false);
		Logger.log(Log.DEBUG, "MultiChoiceAllSdcardIamgeAndVideoActivity.from =========" + from);
		Logger.log(Log.DEBUG, "MultiChoiceAllSdcardIamgeAndVideoActivity.isFinish =========" + isFinish);
		if (chooseType != null && chooseType.equals("image")) {
			initTopBar(context.getResources().getString(R.string.select_pic_prompt));//选择图片
		} else if (chooseType != null && chooseType.equals("video")) {
			initTopBar(context.getResources().getString(R.string.select_video_prompt));//选择视频
		} else if (chooseType != null && chooseType.equals("media")) {
			//视频和图片
			initTopBar(context.getResources().getString(R.string.select_pic_and_video_prompt));
		} else {
			initTopBar(context.getResources().getString(R.string.select_pic_prompt));
		}
		folderTitleLayout = (LinearLayout)findViewById(R.id.folder_title_layout);
		folderTitleView = (TextView) findViewById(R.id.image_folder_title);

		previewView = (TextView)findViewById(R.id.previewTv);
		if(hidePreview) {
			previewView.setVisibility(View.GONE);
		}
		previewView.setOnClickListener(previewListenser);

		checkImageLayout = (LinearLayout)findViewById(R.id.ll_checkImage);
		checkImageBox =(CheckBox) findViewById(R.id.checkImage);
		checkImageBox.setOnCheckedChangeListener(this);
		// The original-image box is shown for chat, and a "nocheckImage" value hides it
		// afterwards, so that value wins even for chat.
		if("chat".equals(from))  {
			checkImageLayout.setVisibility(View.VISIBLE);
		}

		if("nocheckImage".equals(checkImage)){
			checkImageLayout.setVisibility(View.GONE);
		}
		folderShowFrame = (FrameLayout) findViewById(R.id.folders_show_frame);
		foldersView = findViewById(R.id.folders_view);
		foldersView.setOnClickListener(hideListenser);
		folderListView = (ListView) findViewById(R.id.lvImageList);//相册列表
		folderTitleLayout.setOnClickListener(selectListenser);
		gridView = (GridView) findViewById(R.id.lvImage_detail_list);//选择主界面图片列表
		selectCountView = (TextView) findViewById(R.id.pic_select_count);//已选择‘n’个
		selectCountView.setText(Integer.toString(countSelected()));
		selectCountView.setVisibility(View.VISIBLE);
		confirmButton = (Button) findViewById(R.id.confirmPicBtn);
		backButton = (ImageButton) findViewById(R.id.title_back);
		//如果是zbar（扫描二维码）或身份认证则不显示发送按钮
		if("zbar".equals(hideSendBtn) || "zbar".equals(from) || "identity".equals(from)){
			confirmButton.setVisibility(View.GONE);
			selectCountView.setVisibility(View.GONE);
		}else {
			confirmButton.setVisibility(View.VISIBLE);
		}
		confirmButton.setOnClickListener(confirmListener);

		//设置选择资源列表
		imageAdapter = new ImageGridAdapter(dataList, countSelected(),context);
		gridView.setAdapter(imageAdapter);
		//设置相册列表
		folderList = new ArrayList<ImageConfig>();
		// folderList and folderCounts are passed by reference, so what FolderLoadTask adds appears
		// after notifyDataSetChanged without rebuilding the adapter.
		folderAdapter = new FolderAdapter(context, folderList,folderCounts);
		folderListView.setAdapter(folderAdapter);
		//设置图片列表点击监听
		folderListView.setOnItemClickListener(itemClickListener);//更换相册中选择的图片
		if (chooseType.equals("image")) {
			folderTitleView.setText(context.getResources().getString(R.string.all_pictrues));//所有图片
		} else if (chooseType.equals("video")) {
			folderTitleView.setText(context.getResources().getString(R.string.all_videos));//所有视频
		} else if (chooseType.equals("media")) {
			folderTitleView.setText(context.getResources().getString(R.string.all_videos_and_images));//所有视频和图片
		}

		//存储权限
		if (PermissionUtil.checkPermission(MultiChoiceAllSdcardImageAndVideoActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE, 62)) {
			//显示相册ProgressDialog
			showProgressDialog(getResources().getString(R.string.wait));
			// Runs only when checkPermission returns true; otherwise request code 62 arrives in
			// onRequestPermissionsResult, which shows the same dialog and starts the same task on
			// a grant.
			FolderLoadTask folderTask = new FolderLoadTask();//子线程完成图片的扫描
			folderTask.execute();
		}

	}

	@Override
	public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 52 comes from openCamera; the CameraActivity request code is chosen by caller the
		// same way as in imageClickListener.
		if (requestCode == 52) {
			//相机权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				if ("postword".equals(from) || "friendsCircle".equals(from)) {
					startActivityForResult(new Intent(this, CameraActivity.class), 2);
				} else {
					startActivityForResult(new Intent(this, CameraActivity.class), 1);
				}
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showPermissionDialog(context.getResources().getString(R.string.camera_permission));
			}
		} else if (requestCode == 62) {
			//存储权限
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				showProgressDialog(getResources().getString(R.string.wait));
				new FolderLoadTask().execute();
			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
				showPermissionDialog(context.getResources().getString(R.string.storage_permission));
			}
		}
	}

	/**
	 * 加载图片
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> loadImages(){
		// Builds the grid list for images: a leading camera tile unless isFinish is set, then
		// every non-empty, non-webp image and video row from MediaStore, newest first.
		ArrayList<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();
		if(!isFinish){
			// The tile's "type" of "camera" is what getView, imageClickListener and the viewer
			// index shift test for at position 0.
			HashMap<String, Object> cameraPic = new HashMap<String, Object>();//相机项
			cameraPic.put("name", "cam");
			cameraPic.put("type", "camera");
			cameraPic.put("fileHolder","");
			cameraPic.put("imagePath", "");
			picList.add(0, cameraPic);//相机放在图库首位
		}


		//只是为了获取到图片的详细信息
		String[] projection = { MediaStore.Files.FileColumns._ID, MediaStore.Files.FileColumns.DATA,
				MediaStore.Files.FileColumns.DATE_ADDED, MediaStore.Files.FileColumns.MEDIA_TYPE, MediaStore.Files.FileColumns.MIME_TYPE,
				MediaStore.Files.FileColumns.SIZE };
		String selection = MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_IMAGE + " OR "
				+ MediaStore.Files.FileColumns.MEDIA_TYPE + "=" + MediaStore.Files.FileColumns.MEDIA_TYPE_VIDEO;
		Uri queryUri = MediaStore.Files.getContentUri("external");//获取到外部存储资源的索引

		// The final filter reads size != 0 AND path NOT LIKE '%.webp' AND (image OR video); the
		// parentheses keep the OR from binding to the size test.
		selection = MediaStore.Files.FileColumns.SIZE + " != 0  AND "+MediaStore.Files.FileColumns.DATA + " NOT LIKE '%.webp' " + " AND " + "(" +selection+")";

		Cursor cursor = getContentResolver().query(queryUri, projection, selection, null, "date_added DESC");
		//获取到所有图片，画图片集合
		while ((cursor != null) && cursor.moveToNext()) {
			String[] files = null;
			// Rows without a path are skipped.
			String file = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
			if (file == null) {
				continue;
			}
			//用系统默认的文件夹名（根目录）代替根目录
			String fNames = file.replace(AppConstant.externalStoragePath, context.getResources().getString(R.string.root_directory));

			// With the prefix replaced, a path like "<prefix>/DCIM/a.jpg" splits into parts ending
			// "DCIM", "a.jpg"; a path with fewer than two parts is skipped.
			files = fNames.split("/");
			if (files.length < 2) {
				continue;
			}
			String strRealFileName = files[files.length - 1];
			HashMap<String, Object> pic = new HashMap<String, Object>();
			pic.put("name", strRealFileName != null ? strRealFileName: "");

			// media_type 1 is MEDIA_TYPE_IMAGE; any other row reaching here is a video.
			int mimeType =  cursor.getInt(cursor.getColumnIndex("media_type"));
			if(mimeType == 1){
				//是图片
				pic.put("type", "image");
			}else{//不是图片就是视频
				pic.put("type", "video");
				// Videos are left out for the postword, head_image and friendsCircle callers and
				// whenever onlyImage is set.
				if(from.equals("postword") || from.equals("head_image") || from.equals("friendsCircle") || onlyImage) {
					continue;
				}
			}

			pic.put("fileHolder", files[files.length-2]);//文件夹名称
			// The stored path is the raw _data value, not the prefix-replaced string used for the
			// folder name.
			pic.put("imagePath", cursor.getString(cursor.getColumnIndex("_data")));//图片路径
			picList.add(pic);
		}
		if (cursor != null) {
			cursor.close();
		}
		return picList;
	}


	/**
	 * 读取图片列表和视频列表
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> loadMedia() {
		// Returns the grid list for the current chooseType and refreshes the caches that
		// itemClickListener switches between; it runs on the PicLoadTask worker, so those caches
		// are written off the main thread.
		ArrayList<HashMap<String, Object>> MediaInfos = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> ImageInfos = new ArrayList<HashMap<String, Object>>();
		ArrayList<HashMap<String, Object>> VideoInfos = new ArrayList<HashMap<String, Object>>();

		ImageInfos = new ArrayList<HashMap<String, Object>>();

		// The result includes the camera tile unless isFinish is set.
		ImageInfos = loadImages();//返回资源集合（包含相机）
		if ("image".equals(chooseType)) {
			MediaInfos.addAll(ImageInfos);

			imageList.clear();
			imageList.addAll(ImageInfos);
		} else if ("video".equals(chooseType)) {
			// Video mode returns only the MediaStore video rows, so it has no camera tile.
			videoFileList.clear();
			MediaInfos = getAllVideoFromSdcard(context);
			videoAll.clear();
			videoAll.addAll(MediaInfos);
		} else if ("media".equals(chooseType)) {
			// Media mode shows the loadImages list in the grid and keeps the video rows in
			// videoAll for the video folder row.
			videoFileList.clear();
			VideoInfos = getAllVideoFromSdcard(context);
			MediaInfos.addAll(ImageInfos);

			imageList.clear();
			imageList.addAll(ImageInfos);
			videoAll.clear();
			videoAll.addAll(VideoInfos);
			videoList.clear();
			videoList.addAll(ImageInfos);
		}
		return MediaInfos;
	}


	/**
	 * Task for loading pictures
	 */
	class PicLoadTask extends AsyncTask<String, String, ArrayList<HashMap<String, Object>>> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected ArrayList<HashMap<String, Object>> doInBackground(String... path) {
			// Runs on the AsyncTask worker thread.
			return loadMedia();
		}

		@Override
		protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			//隐藏相册ProgressDialog
			dismissProgressDialog();
			// On the main thread the adapter's own list is refilled in place.
			dataList.clear();
			dataList.addAll(result);
			Logger.log(Log.DEBUG, "GetSdcardPicsRefreshTask.onPostExecute result" + result);
			// countView must be set before rows bind: getView hides it in the QR and identity
			// modes and every check tap writes the new count into it.
			imageAdapter.setCountView(selectCountView);//已选数量
			imageAdapter.notifyDataSetChanged();
		}
	}


	public void setData(ArrayList<HashMap<String, Object>> list) {
		// Replaces the field only; the grid adapter keeps the list object it received in onCreate.
		this.dataList = list;
	}


	/**
	 * Binds dataList items to grid cells: thumbnail, video badge, check state from selectCount,
	 * and a per-cell tap handler that adds or removes the item's path under its folder name.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		private ArrayList<HashMap<String, Object>> items;
		private ArrayList<String> selectedPaths = new ArrayList<String>();//所有已选的路径
		private int selectedCount = 0;
		private TextView countView = null;

		public ImageGridAdapter(ArrayList<HashMap<String, Object>> items,int selectCount,Context context) {
			// items is the same list object the activity refills, so a notify is enough to show
			// new data.
			this.items = items;
			this.selectedCount = selectCount;
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public Object getItem(int arg0) {
			return items.get(arg0);
		}

		@Override
		public long getItemId(int arg0) {
			return arg0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final ImageViewHolder holder;
			View view = null;

			// Reuses the recycled cell and its holder when one is given, so findViewById runs only
			// when a cell is first inflated.
			if (convertView == null) {
				holder = new ImageViewHolder();
				// 根据图片列表的布局添加控件等
				view = getLayoutInflater().inflate(R.layout.multi_choice_detail_item, null);
				holder.checkIcon = (ImageView) view.findViewById(R.id.item_ChkImageInfo);
				holder.imageView = (ImageView) view.findViewById(R.id.item_ImgImageInfo);
				holder.videoIcon = (ImageView) view.findViewById(R.id.videoIcon);
				holder.checkLayout = (RelativeLayout)view.findViewById(R.id.check_layout);
				view.setTag(holder);
			} else {
				holder = (ImageViewHolder)convertView.getTag();
				view = convertView;
			}

			//修改图片列表宽度
			WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			//获取到图片的宽度
			int with = (context.getResources().getDisplayMetrics().widthPixels - (DensityUtil.dpToPx(context.getResources(), 5)*2))/3;
			RelativeLayout.LayoutParams reParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, with);
			holder.imageView.setLayoutParams(reParams);

			String imagePath = items.get(position).get("imagePath").toString();
			final String fileHolder = items.get(position).get("fileHolder").toString();
			final String type = items.get(position).get("type").toString();
			holder.videoIcon.setVisibility(View.GONE);
			// The camera tile gets a fixed drawable instead of a loaded thumbnail.
			if(position == 0 && type.equalsIgnoreCase("camera") && isFinish == false){
				//如果是相机选项
				holder.imageView.setImageDrawable(context.getResources().getDrawable(R.drawable.mood_backgroup_default));
				holder.videoIcon.setVisibility(View.GONE);
			}else{
				if(items.get(position).get("type").equals("video")){
					ImageLoader.loadWithThumbnail(context, imagePath, 0.5f, holder.imageView);
					holder.videoIcon.setVisibility(View.VISIBLE);
				}else{
					File file = new File(imagePath);
					// An image whose file is gone shows a gray fill instead of a load attempt.
					if(file.exists()){
						ImageLoader.loadWithThumbnail(context, imagePath, 0.5f, holder.imageView);
					}else{
						holder.imageView.setImageDrawable(null);
						holder.imageView.setImageResource(R.color.gray);
					}
					holder.videoIcon.setVisibility(View.GONE);
				}
			}
			//将所有的图片合在一起
			selectedPaths.clear();
			// selectedPaths is rebuilt as the union of all folders' picks on every bind, and the
			// tap handler tests the limit against the union from the latest bind.
			for(String folder : selectCount.keySet()){
				selectedPaths.addAll(selectCount.get(folder));
			}

			// The check icon is shown for every cell except the camera tile at position 0.
			holder.checkIcon.setVisibility(View.VISIBLE);
			// 防止相机选项被选中
			if (position == 0 && type.equalsIgnoreCase("camera")) {
				holder.checkIcon.setVisibility(View.GONE);
			}



			// imageClickListener reads this cell's item map from the keyed tag set at the end of
			// getView, which leaves the view's plain tag slot free.
			holder.imageView.setOnClickListener(imageClickListener);
			// A new listener is attached on each bind so it captures this cell's current
			// fileHolder and imagePath.
			if (position != 0 || !type.equalsIgnoreCase("camera")) {
				holder.checkLayout.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickTracer.onClickStart(v);
						try {
							// A tap on a picked path removes it; otherwise it is added if the
							// limit allows.
							if(selectCount.get(fileHolder)!=null){//该文件夹有被选择的项目
								if(selectCount.get(fileHolder).contains(imagePath)){//该项目已被选
									selectedCount--;
									selectCount.get(fileHolder).remove(imagePath);
									// Dropping an emptied folder key keeps selectCount holding
									// only folders that have picks.
									if(selectCount.get(fileHolder).size()==0){
										selectCount.remove(fileHolder);
									}
								}else{
									// While PostWordPictureActivity has an instance, its
									// imageCount counts toward the limit as well.
									int limitCount = 0;
									if(PostWordPictureActivity.getInstance() != null){
										limitCount = PostWordPictureActivity.imageCount;
									}
									if(maxSelectCount==1){//只能选择一张时替换当前文件夹的选择项
										selectedCount++;
										selectCount.get(fileHolder).clear();
										selectCount.get(fileHolder).add(imagePath);
									} else if((selectedPaths.size()+limitCount) < maxSelectCount){//如果所有文件夹中添加的项目小于最大选择数
										selectedCount++;
										selectCount.get(fileHolder).add(imagePath);
									} else{
										app.util.ToastUtil.showMessage(context.getResources().getString(R.string.picture_limit_part1)
												+ maxSelectCount + context.getResources().getString(R.string.picture_limit_part2));
									}
								}
							}else{
								int limitCount = 0;
								if(PostWordPictureActivity.getInstance() != null){
									limitCount = PostWordPictureActivity.imageCount;
								}
								// For the first pick in this folder, a limit of 1 empties every
								// folder's picks before storing the new one.
								if(maxSelectCount==1){//如果照片的限制是1则清空选择项，然后把当前选择作为选择项
									selectCount.clear();
									List<String> pics = new ArrayList<String>();
									pics.add(imagePath);
									selectCount.put(fileHolder, pics);
									selectedCount++;
								} else if((selectedPaths.size()+limitCount) < maxSelectCount){//如果所有文件夹中添加的项目小于最大选择数
									List<String> pics = new ArrayList<String>();
									pics.add(imagePath);
									selectCount.put(fileHolder, pics);
									selectedCount++;
								} else{
									app.util.ToastUtil.showMessage(context.getResources().getString(R.string.picture_limit_part1)
											+ maxSelectCount + context.getResources().getString(R.string.picture_limit_part2));
								}
							}
							// Every cell is redrawn so check icons match selectCount, and the
							// count comes from countSelected rather than the adapter's own
							// counter.
							MultiChoiceAllSdcardImageAndVideoActivity.ImageGridAdapter.this.notifyDataSetChanged();
							countView.setText(Integer.toString(countSelected()));
						} finally {
							ClickTracer.onClickEnd();
						}
					}
				});

				// Check icon state reflects whether this path is in its folder's pick list.
				if(selectCount.get(fileHolder)!=null&&selectCount.get(fileHolder).contains(imagePath)){//该项目被选择
					holder.checkIcon.setBackgroundResource(R.drawable.receive_check);
				}else{
					holder.checkIcon.setBackgroundResource(R.drawable.icon_unselect_pic);
				}
			}
			// The QR and identity modes hide the check controls and the count view on every bind.
			if("zbar".equals(from)||"identity".equals(from)||"zbar".equals(hideSendBtn)){
				holder.checkIcon.setVisibility(View.GONE);
				holder.checkLayout.setVisibility(View.GONE);
				countView.setVisibility(View.GONE);
			}
			//给图片添加HashMap的数据
			holder.imageView.setTag(R.id.glide_image_tag, items.get(position));
			return view;
		}

		public void setCountView(TextView countView) {
			this.countView = countView;
		}

		public class ImageViewHolder{
			ImageView checkIcon, imageView,videoIcon;
			RelativeLayout checkLayout;
		}

	}

	//点击照相的功能Item
	private void openCamera(int flag){
		// Asks for camera permission with request code 52; when already granted and
		// isCameraAvailable() is true it starts CameraActivity with the caller's request code,
		// otherwise the permission dialog is shown.
		if(PermissionUtil.checkPermission(MultiChoiceAllSdcardImageAndVideoActivity.this,
				android.Manifest.permission.CAMERA, 52)){
			if(PermissionUtil.isCameraAvailable()) {
				Intent it = new Intent(this, CameraActivity.class);
				startActivityForResult(it, flag);
			}else{
				showPermissionDialog(context.getResources().getString(R.string.camera_permission));
			}
		}
	}

	/**
	 * 统计选中图片数量
	 * @return
	 */
	private int countSelected() {
		// Sums the pick lists over all folder keys: {"DCIM": [a, b], "Pictures": [c]} gives 3.
		ArrayList<String> pics= new ArrayList<String>();
		for(String folder : selectCount.keySet()){
			pics.addAll(selectCount.get(folder));
		}
		return pics.size();
	}

	/**
	 * Task for loading folders
	 */
	class FolderLoadTask extends AsyncTask<String, String, List<ImageConfig>> {//相册加载任务

		@Override
		protected List<ImageConfig> doInBackground(String... params) {
			// Runs on the AsyncTask worker thread.
			return buildFolderList();//加载文件夹列表
		}

		@Override
		protected void onPostExecute(List<ImageConfig> result) {
			super.onPostExecute(result);
			// Appends to the list the folder adapter holds; it is not cleared first.
			folderList.addAll(result);

			ImageConfig initFolder = new ImageConfig();
			Logger.log(Log.DEBUG, "GetSdcardFoldersRefreshTask.onPostExecute result" + result);
			initFolder.setLogo("folder");
			// With at least one folder found, image and media modes get an "all" entry inserted at
			// index 0 that borrows the first folder's banner, thumbnail and cover for its preview.
			if (folderList != null && folderList.size() > 0 ) {//找到了图片资源
				if (chooseType.equals("image")) {
					initFolder.setIcon(context.getResources().getString(R.string.all_pictrues));
					// In media mode the first folder at this point is the video entry from
					// queryFolderList, so "all" borrows its values, and after the insert that
					// video entry sits at position 1.
					initFolder.setBanner(folderList.get(0).getBanner());
					initFolder.setThumbnail(folderList.get(0).getThumbnail());
					initFolder.setCover(folderList.get(0).getCover());
					folderList.add(0, initFolder);
					folderTitleView.setText(context.getResources().getString(R.string.all_pictrues));
				} else if (chooseType.equals("video")) {
					initFolder.setIcon(context.getResources().getString(R.string.all_videos));
					initFolder.setBanner("");
					initFolder.setThumbnail("");
					initFolder.setCover(Environment.getExternalStorageDirectory().getPath());
					folderTitleView.setText(context.getResources().getString(R.string.all_videos));
				} else if (chooseType.equals("media")) {
					initFolder.setIcon(context.getResources().getString(R.string.all_videos_and_images));
					initFolder.setBanner(folderList.get(0).getBanner());
					initFolder.setThumbnail(folderList.get(0).getThumbnail());
					initFolder.setCover(folderList.get(0).getCover());
					folderList.add(0, initFolder);
					folderTitleView.setText(context.getResources().getString(R.string.all_videos_and_images));
				}
			}

			// The entry passed here is marked selected even when it was not added to the list.
			folderAdapter.setSelectedItem(initFolder);
			folderAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * 隐藏相册ProgressDialog
	 */
	private void dismissProgressDialog(){
		// Leaves the field set; onDestroy dismisses it again and clears it.
		if(newAlertDialogUtil!=null){
			newAlertDialogUtil.dismiss();
		}
	}

	/**
	 * 获取sdcard的视频文件
	 * @param pFullFileName
	 *            文件目录
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getAllSDCardVideoFiles(String pFullFileName) {
		// Walks a directory tree, appending matches to the shared videoFileList and returning that
		// same list, so a caller clears it before a fresh scan.
		File sdcardDir = new File(pFullFileName);      // 创建文件对象

		// listFile是文件列表，filefilter是过滤规则，直接在数组中加入元素
		File[] fileArray = sdcardDir.listFiles(videoFileFilter);
		// listFiles returns null when the path is not a readable directory, so the check guards
		// the loop.
		if (fileArray != null && fileArray.length > 0)
			for (int i = 0; i < fileArray.length; i++) {
				File f = fileArray[i];
				if (f.isDirectory()) {
					// The recursive call's return value is ignored because it appends to the same
					// shared list.
					getAllSDCardVideoFiles(f.getPath());    // 递归调用本身的函数
				} else {
					HashMap<String, Object> imageinfo = new HashMap<String, Object>();

					String value = f.getName();
					imageinfo.put("name", (value != null) ? f.getName() : "");
					imageinfo.put("type", "video");

					String tmp = "";
					// A file whose parent is the storage root gets the root-directory string as
					// its folder name.
					if (f.getParent().equals(sdcardRoot)) {   // 如果该文件是第一级,则文件夹的名称为根目录
						tmp = context.getResources().getString(R.string.root_directory);
					} else {
						String str = f.getParent();
						if (str == null) {
							str = "";
						}
						// Otherwise the folder name is the parent path's last segment:
						// "/x/Movies/a.mp4" has parent "/x/Movies", giving "Movies".
						String[] files = str.split("/");
						if (files.length - 1 >= 0) {
							tmp = files[files.length - 1];
						}
					}
					imageinfo.put("fileHolder", tmp);

					value = f.getPath();
					imageinfo.put("imagePath", (value != null) ? f.getPath() : "");
					videoFileList.add(imageinfo);
				}
			}
		return videoFileList;
	}

	/**
	 * 获取到设备中视频资源
	 * @param pContext
	 * @return
	 */
	public ArrayList<HashMap<String, Object>> getAllVideoFromSdcard(Context pContext) {
		// Queries MediaStore's external video table for non-empty files, newest first, into a new
		// list; videoFileList is not touched here.
		ArrayList<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();

		Uri queryUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		String[] projection = {MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA, MediaStore.Video.Media.SIZE, MediaStore.Video.Media.DATE_ADDED };

		String selection = MediaStore.Files.FileColumns.SIZE + " != 0 ";

		Cursor cursor = getContentResolver().query(queryUri, projection, selection, null, "date_added DESC");
		while ((cursor != null) && cursor.moveToNext()) {
			String[] files = null;
			String strRealFileName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));

			String fullPathFile = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			// The prefix is replaced only for splitting; the stored imagePath below is read again
			// from the raw column.
			fullPathFile = fullPathFile.replace(sdcardRoot, pContext.getResources().getString(R.string.root_directory));
			files = fullPathFile.split("/");
			// A path with fewer than two segments stops the whole scan, so the remaining rows are
			// not read.
			if (files.length < 2) {
				break;
			}

			HashMap<String, Object> pic = new HashMap<String, Object>();
			pic.put("name", strRealFileName != null ? strRealFileName : "");
			pic.put("type", "video");
			// The folder name is the second-to-last segment of the prefix-replaced path.
			pic.put("fileHolder", files[files.length-2]);
			//视频文件位置
			pic.put("imagePath", cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
			picList.add(pic);
		}
		if (cursor != null) {
			cursor.close();
		}
		return picList;
	}

	public ArrayList<HashMap<String, Object>> getData() {
		return this.dataList;
	}


	/**
	 * 创建“所有视频”的文件夹项，并统计视频数量
	 * @param context
	 * @return 视频文件夹信息
	 */
	public ImageConfig getFirstVideoAndCount(Context context) {
		// Builds the single "all videos" folder entry with cover sdcardRoot and stores the number
		// of MediaStore video rows under the "video" key of folderCounts.
		ImageConfig imageInfo = new ImageConfig("video");
		imageInfo.setBanner("");
		imageInfo.setThumbnail("");
		imageInfo.setCover(sdcardRoot);
		imageInfo.setLogo("folder");
		imageInfo.setIcon(getResources().getString(R.string.all_videos));
		videoFileList.clear();
		// The queried list serves only for its size; the grid's video list comes from loadMedia.
		ArrayList<HashMap<String,Object>> allvideos = getAllVideoFromSdcard(context);


		folderCounts.put("video", allvideos.size());

		return imageInfo;
	}

	/**
	 * 加载相册列表
	 * @return
	 */
	private List<ImageConfig> buildFolderList() {
		// Runs on the FolderLoadTask worker; queryFolderList always returns a list, never null.
		List<ImageConfig> listFolder = new ArrayList<ImageConfig>();
		if ("image".equals(chooseType) || ("media".equals(chooseType))) {
			List<ImageConfig> listImage = queryFolderList();
			if(listImage!=null){
				Logger.log(Log.DEBUG, "mqo----GetImageAndVideoFoldersList==listImage.size()=="+listImage.size());
			}

			listFolder.addAll(listImage);
		} else if ("video".equals(chooseType)) {
			ImageConfig video = getFirstVideoAndCount(context);
			if (video != null) {
				listFolder.add(video);
			}
		}
		return listFolder;
	}

	/**
	 * 获取相册列表
	 * @return
	 */
	private List<ImageConfig> queryFolderList() {
		// Builds one folder entry per image directory name from MediaStore, newest modified first,
		// while counting images per name in folderCounts.
		List<ImageConfig> folders = new ArrayList<ImageConfig>();
		List<String> folderNames = new ArrayList<String>();


		// In media mode the video entry is added first, ahead of every image folder.
		if (chooseType.equals("media")) {
			ImageConfig video = getFirstVideoAndCount(context);
			if (video != null) {
				folders.add(video);
			}
		}


		// 查询所有图片
		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE, MediaStore.Images.ImageColumns.DATE_ADDED };

		// Sorted by date_modified descending, so the first row seen for a folder is its newest
		// image.
		Cursor cursor = getContentResolver().query(queryUri, projection, null, null, "date_modified desc");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageConfig info = new ImageConfig();
				// The banner holds the MediaStore row id.
				info.setBanner(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
				String name = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));//图片名称
				//大小为空字符串时按0处理，跳过大小为0的图片
				String fileSize = cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				// An empty size string is treated as 0 and skipped; a size that fails to parse is
				// kept, because the exception is swallowed.
				if(fileSize != null && fileSize.equals("")){
					fileSize = "0";
				}
				if(fileSize != null) {
					try{
						int fileSiz = Integer.parseInt(fileSize);
						if(fileSiz == 0){
							continue;
						}
					}catch(NumberFormatException e){

					}
				}
				String part[] = new String[0];
				// Column 2 is DATA, by the order of the projection above.
				String fileName = cursor.getString(2);
				if (fileName != null) {
					fileName = fileName.replace(sdcardRoot, context.getResources().getString(R.string.root_directory));
					part = fileName.split("/");
				}
				if (part.length - 2 >= 0) {
					fileName = part[part.length - 2];//文件夹名称
				} else {
					// A path with fewer than two segments ends the whole scan, not just this row.
					break;
				}
				info.setThumbnail(part[part.length-1]);//图片文件名
				Logger.log(Log.DEBUG, "mqo----GetImageList----p1514---fileName="+fileName);
				// The cover is the directory: "/x/DCIM/a.jpg" with display name "a.jpg" becomes
				// "/x/DCIM".
				info.setCover(cursor.getString(2).replace(File.separator +name, ""));//图片所在目录

				String getImageTempStr = cursor.getString(2);
				// Webp files are skipped after the entry's fields are filled, so they add no
				// folder and no count.
				if(getImageTempStr != null && !getImageTempStr.isEmpty() && getImageTempStr.contains(".")){
					int loc=getImageTempStr.lastIndexOf(".");
					String extra = getImageTempStr.substring(loc);
					Logger.log(Log.DEBUG, "mqo----GetImageList  getImagepath====extra=="+extra);
					if(extra.equalsIgnoreCase(".webp")){
						continue;
					}
				}
				Logger.log(Log.DEBUG, "mqo----GetImageList  =====setImagepath="+ info.getCover()  );
				info.setLogo("folder");
				info.setIcon(fileName);//设置文件夹名称
				// The first image of a name creates the entry and count 1, and later ones add 1;
				// folders are keyed by directory name alone, so two directories with the same name
				// share one entry and one count.
				if (!folderNames.contains(fileName)) {
					folders.add(info);
					folderCounts.put(fileName, 1);
					folderNames.add(fileName);
				} else {
					folderCounts.put(fileName, folderCounts.get(fileName) + 1);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}
		return folders;
	}

	/**加载当前文件夹中的图片
	 * @param  info
	 * @return
	 */
	private ArrayList<HashMap<String, Object>> loadFolderImages(ImageConfig info) {
		// Returns the images that belong to the tapped folder entry, found by scanning every
		// MediaStore image and matching its parent directory name against the entry's cover.
		ArrayList<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();
		new ArrayList<HashMap<String, Object>>();

		Logger.log(Log.DEBUG, "hmmmmmm---GetFolderImageList  info.getType()=" + info.getImageType());

		Uri queryUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

		String[] projection = { MediaStore.Images.ImageColumns._ID, MediaStore.Images.ImageColumns.DISPLAY_NAME,
				MediaStore.Images.ImageColumns.DATA, MediaStore.Images.ImageColumns.SIZE };

		// Every image row is read, newest modified first; the folder filter is applied per row
		// below.
		Cursor cursor = getContentResolver().query(queryUri, projection, null, null, "date_modified desc");

		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageConfig media = new ImageConfig();
				media.setLogo("image");
				Logger.log(Log.DEBUG, "mqo--media type==>" + media.getImageType());
				media.setBanner(cursor.getString(0));
				media.setCover(cursor.getString(2));
				String str = cursor.getString(3);
				Logger.log(Log.DEBUG, "pix5555=========sizeStr3========" + str);
				// As in queryFolderList, an empty size counts as 0 and is skipped, and an
				// unparsable size is kept.
				if(str != null && str.equals(""))str = "0";
				if(str != null){
					try{
						int val = Integer.parseInt(str);
						if(val == 0){
							continue;
						}
					}catch(NumberFormatException e){

					}
				}
				// The path relative to the storage root; a value equal to "/" is skipped.
				String ImageTempStr = cursor.getString(2).replace(sdcardRoot+File.separator, "");
				if(ImageTempStr.equals("/")){
					continue;
				}

				// The folder's own name is the last segment of its cover: a cover "/x/DCIM/Camera"
				// gives "Camera".
				String dirs1 = info.getCover().replace(sdcardRoot, context.getResources().getString(R.string.root_directory));
				String[] files1 = dirs1.split("/");
				String path1 = files1[files1.length - 1];

				// A file directly under the root keeps one segment here, which the second branch
				// below relies on.
				String dirs = cursor.getString(2).replace(sdcardRoot+File.separator, "");
				String[] files = dirs.split("/");

				media.setIcon(info.getIcon());

				File File1 = new File(cursor.getString(2));
				String fileNameTmp = files[files.length-1];//图片文件名
				//获取文件的父级目录名称  跟传进来的filder的名称相比较 为了过滤不是同一目录文件
				if(File1.getParentFile().getName().equals(path1)){
					HashMap<String, Object> pic = new HashMap<String, Object>();
					pic.put("name", fileNameTmp != null ? fileNameTmp : "");
					pic.put("type", info.getImageType());
					pic.put("fileHolder", info.getIcon());
					pic.put("imagePath", cursor.getString(2));//图片路径
					if(cursor.getString(2)!=null && !cursor.getString(2).isEmpty() && cursor.getString(2).contains(".")){
						int loc=cursor.getString(2).lastIndexOf(".");
						String extra = cursor.getString(2).substring(loc);
						Logger.log(Log.DEBUG, "mqo      getImagepath===========extra=========" + extra);
						if(extra.equalsIgnoreCase(".webp")){
							continue;
						}
					}

					picList.add(pic);
				}else if(sdcardRoot.equalsIgnoreCase(info.getCover())&& files.length==1){
					HashMap<String, Object> pic = new HashMap<String, Object>();//存放图片路径
					pic.put("name", fileNameTmp != null ? fileNameTmp : "");
					pic.put("type", info.getImageType());
					pic.put("fileHolder", info.getIcon());
					pic.put("imagePath", cursor.getString(2));//图片路径
					if(cursor.getString(2)!=null && !cursor.getString(2).isEmpty() && cursor.getString(2).contains(".")){
						int loc=cursor.getString(2).lastIndexOf(".");
						String extra = cursor.getString(2).substring(loc);
						Logger.log(Log.DEBUG, "mqo      getImagepath===========extra=========" + extra);
						if(extra.equalsIgnoreCase(".webp")){
							continue;
						}
					}
					picList.add(pic);
				}
			}
			if (cursor != null) {
				cursor.close();
			}
		}


		// The list holds only rows that matched one of the two branches and were not webp.
		return picList;
	}


	private void showProgressDialog(String message){
		// Each call builds a new helper and stores it in the field, so later dismiss calls act on
		// the most recent dialog.
		newAlertDialogUtil = new DialogHelper(this);
		DialogInterface.OnKeyListener keyListener = new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				// The back key closes the dialog and is consumed; other keys fall through to
				// default handling.
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					return true;
				} else {
					return false; //系统会处理
				}
			}
		};
		newAlertDialogUtil.showProgressDialogWithKey("", message, keyListener, true);
	}


	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(Log.DEBUG,"GetSdcardPicsRefreshTask.onPostExecute requestCode"+requestCode);
		Logger.log(Log.DEBUG,"GetSdcardPicsRefreshTask.onPostExecute resultCode"+resultCode);

		// Request code 2 is the camera for postword and friendsCircle, and every successful result
		// for it ends this page.
		if ((requestCode == 2) && (resultCode == Activity.RESULT_OK)) {

			//发表说说
			if ("postword".equals(from)) {
				if(PostWordPictureActivity.getInstance() != null) {
					Intent intent = new Intent();

					// The path from the camera result is taken only when none is stored yet.
					if(this.cameraPath == null){
						this.cameraPath = data.getStringExtra("saveCameraPath");
						Logger.log(Log.DEBUG, "***tkw*Multi*postword*"+this.cameraPath);
					}
					intent.putExtra("camera", this.cameraPath);

					intent.putExtra("saveCameraPath", this.cameraPath );
					// While the postword page has an instance it gets code 501 with the path under
					// both "camera" and "saveCameraPath".
					setResult(501, intent);
				} else {
					if(this.cameraPath == null){
						this.cameraPath = data.getStringExtra("saveCameraPath");
						Logger.log(Log.DEBUG, "***tkw*Multi*elsepostword*"+this.cameraPath);
					}
					Intent intent = new Intent();
					intent.putExtra("activity", "all");
					intent.putExtra("saveCameraPath", this.cameraPath );
					intent.putExtra("camera", this.cameraPath);
					intent.putStringArrayListExtra("image", new ArrayList<String>());
					// Without that instance the caller gets code 298 with "activity" set to "all"
					// and an empty image list beside the camera path.
					setResult(298, intent);
				}
			} else if("friendsCircle".equals(from)){
				if(this.cameraPath == null){
					this.cameraPath = data.getStringExtra("saveCameraPath");
					Logger.log(Log.DEBUG, "***tkw*Multi*friendsCircle2*"+this.cameraPath);
				}
				Intent intent = new Intent();
				intent.putExtra("camera", this.cameraName);
				intent.putExtra("strDate", strDate);
				intent.putExtra("saveCameraPath", this.cameraPath );
				Logger.log(Log.DEBUG, "***tkw*Multi*friendsCircle*"+this.cameraPath);
				// The friendsCircle caller gets code 502 with the path, the date string and the
				// camera name.
				setResult(502,intent);
			}
			// finish runs for every successful code-2 result, whichever caller it was.
			finish();
		}else if ((requestCode == 1) && (resultCode == Activity.RESULT_OK)) {
			//拍照返回
			if ("webview".equals(from)) {
				Intent intent = new Intent();
				// The webview caller gets code 505 with the file path and name fields plus the
				// camera path.
				intent.putExtra("saveFilePath", this.saveFilePath);
				intent.putExtra("saveFileName", this.saveFileName);

				if(this.cameraPath == null){
					this.cameraPath = data.getStringExtra("saveCameraPath");
				}
				intent.putExtra("saveCameraPath", this.cameraPath );
				setResult(505, intent);
				finish();
			}else if ("head_image".equals(from) || "report_image".equals(from)) {
				if(this.cameraPath == null){
					this.cameraPath = data.getStringExtra("saveCameraPath");
					Logger.log(Log.DEBUG, "***tkw*saveCameraPath121425==" + this.cameraPath);
				}
				Intent intent = new Intent();
				intent.putExtra("saveCameraPath", this.cameraPath );
				// head_image and report_image callers get code 503 with the camera path and the
				// page closes.
				setResult(503, intent);
				finish();
			}else if("chat".equals(from)){
				Intent intent = new Intent();
				if(this.cameraPath == null){
					this.cameraPath = data.getStringExtra("saveCameraPath");
				}
				intent.putExtra("saveCameraPath", this.cameraPath);
				// The chat caller gets code 504 with the camera path and the page closes.
				setResult(504, intent);
				finish();
			}else if("zbar".equals(from) || "zbar".equals(hideSendBtn)){
				// the page stays open for another shot: each shot is read from its own file
				this.cameraPath = data.getStringExtra("saveCameraPath");

				// Unlike the other callers, the path is overwritten on every shot here.
				Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageAndVideoActivity.zbar ======" + this.cameraPath);

				Recognition(this.cameraPath);
			}

		} else if((requestCode == 3) && (resultCode == 1)){
			// Result code 1 from the viewer carries its original-image flag.
			isImage = data.getBooleanExtra("isImage", false);
			Logger.log(Log.DEBUG, "GetSdcardPicsRefreshTask.onPostExecute isImage========"+isImage);
			// setChecked fires onCheckedChanged, which writes the same value back to isImage.
			checkImageBox.setChecked(isImage);
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// The flag is passed to the viewer and into the chat result.
		isImage = isChecked;
	}

	/**
	 * Written by the worker thread in Recognition and read by its Handler after the message is
	 * sent, or set directly in the identity click path.
	 */
	private String qrCodeText = null;
	private String localImagePath = "";
	/**
	 * Passed to QRCodeTask.readQRCodeFromPath on every decode; it is public and only read in this
	 * class.
	 */
	public boolean useLocalDecoder = false;
	public Result qrResult  = null;

	/**
	 * 识别二维码图片
	 */
	public void Recognition(String localImagePath){
		// Swaps the current dialog for a processing dialog, decodes the image on a new thread and
		// reports back through a Handler.
		newAlertDialogUtil.dismiss();
		showProgressDialog(context.getResources().getString(R.string.processing));
		// A Handler built without a Looper binds to the calling thread's looper; Recognition is
		// called from a click and from onActivityResult, both on the main thread, so handleMessage
		// runs there and can show toasts and start tasks.
		final Handler handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				// Message 0 means no QR text was found and shows a toast; message 1 starts
				// QRCodeTask with the decoded text.
				switch (msg.what) {
					case 0:
						if((MultiChoiceAllSdcardImageAndVideoActivity.this).newAlertDialogUtil1!=null){
							newAlertDialogUtil.dismiss();
						}
						AppToast.showText(getApplicationContext(), context.getResources().getString(R.string.no_QR_code_picture), Toast.LENGTH_SHORT);
						break;
					case 1:
						if((MultiChoiceAllSdcardImageAndVideoActivity.this).newAlertDialogUtil1!=null){
							newAlertDialogUtil.dismiss();
						}

						new QRCodeTask(MultiChoiceAllSdcardImageAndVideoActivity.this, qrCodeText, false,null).execute();
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageActivity.recode========="+qrCodeText);
						break;
					default:
						break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				try {
					Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageActivity.localImagePath========="+localImagePath);
					// The parameter shadows the field of the same name, so the path passed in is
					// the one decoded.
					qrResult = QRCodeTask.readQRCodeFromPath(localImagePath, MultiChoiceAllSdcardImageAndVideoActivity.this, useLocalDecoder);
					File file = new File(localImagePath);
					long fileLength = file.length();
					Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageActivity.localImagePath.file========="+fileLength);
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exceptions from the read are caught and printed, and the outcome then rests on
				// qrResult.
				if (qrResult != null) {
					qrCodeText = QRCodeTask.toGb2312(qrResult.toString());
				} else {
					qrCodeText = null;
				}
				// A null text sends message 0 and any text sends message 1, so exactly one message
				// reaches the handler per call.
				if (qrCodeText == null) {
					//解码失败的消息
					handler.sendEmptyMessage(0);
				} else {
					//解码成功的消息
					handler.sendEmptyMessage(1);
				}
			}
		}.start();

	}
}
