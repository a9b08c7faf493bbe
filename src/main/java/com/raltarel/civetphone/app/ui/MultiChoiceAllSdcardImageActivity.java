/*
 * Lets the user pick one or more local images from the device media store, or take a new photo,
 * and returns the chosen file paths to the calling screen with a result code chosen by the "from"
 * extra. Each onResume loads the images into a three-column grid behind a camera tile, then builds
 * the folder list. Picking a folder re-queries the store and refills the same grid list in place.
 * Selections live in the static selectCount map, keyed by parent folder name, and the grid,
 * preview, count label and confirm button all read it. A tap on an image opens a preview screen
 * under request 301, whose result can replace the selection; in "zbar" mode the tap decodes a QR
 * code from the image instead.
 */
package com.raltarel.civetphone.app.ui;

import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.format.DateFormat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.DensityUtil;
import app.util.ToastUtil;
import com.google.zxing.Result;

import app.adapter2.VideoFolderAdapter;
import selrano.config.AppConstant;
import app.ui.view.AlertDialogView;
import logging.Logger;
import app.model2.ImageConfig;
import trace.ClickTracer;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import app.util.QRCodeTask;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Owns the grid, folder list and selection state. The nested tasks, adapter and listeners reach
 * into its fields directly rather than receiving them as arguments.
 */
public class MultiChoiceAllSdcardImageActivity extends BaseActivity {
	/**
	 * Last created instance. onDestroy clears it only if it still points at this one, so tearing
	 * down an older instance does not unset a newer one.
	 */
	public static MultiChoiceAllSdcardImageActivity instance;
	public AppContext appContext;
	public GridView gridView;
	public ImageGridAdapter imageAdapter;
	/**
	 * Selected file paths grouped by folder name, which is the second-to-last path segment. The
	 * map is static, so it outlives a single instance until onDestroy clears it. A deselect that
	 * empties a folder's list removes that key, so any key present holds at least one path.
	 */
	public static HashMap<String, List<String>> selectCount = new HashMap<String, List<String>>();
	public TextView selectCountView = null;
	public Button confirmButton;
	/**
	 * Maximum number of selections, read from the "limitsize" extra with a default of 1. A value
	 * of 1 switches the grid to replace-on-tap instead of counting toward a cap.
	 */
	public int limitSize;
	/**
	 * Rows shown in the grid, each a map with name, type, fileHolder and imagePath keys. It is
	 * refilled with clear and addAll rather than reassigned, because the adapter keeps a reference
	 * to this same list.
	 */
	public ArrayList<HashMap<String, Object>> mediaList = new ArrayList<HashMap<String, Object>>();
	public TextView folderTitleView, previewView;
	public FrameLayout foldersFrame;
	public View foldersView;
	public ListView foldersList;
	public LinearLayout folderTitleLayout;
	public String rootPath = AppConstant.SDCARD_PATH;
	public VideoFolderAdapter folderAdapter;
	public List<ImageConfig> folders;
	/**
	 * Capture time in yyyyMMddkkmmss form. It is set when the camera is launched and returned as
	 * strDate to the friendsCircle caller.
	 */
	public String timeStamp = "";
	public String saveFileDir;
	public String cameraImageName;
	public String saveCameraPath;
	public String from;
	public String cameraImagePath;
	/**
	 * Image counts per folder name plus a "video" total. The map is passed by reference to the
	 * folder adapter, so entries put here show up on its next refresh.
	 */
	public HashMap<String, Integer> folderCounts = new HashMap<String, Integer>();
	/**
	 * Counts produced by queryFolders on the worker thread. FolderLoadTask copies them into
	 * folderCounts on the main thread.
	 */
	private HashMap<String, Integer> loadedFolderCounts = new HashMap<String, Integer>();
	/**
	 * Path list returned by the preview screen. It is read instead of selectCount only while
	 * edited is true.
	 */
	public ArrayList<String> selectedImagePaths;

	/**
	 * True while a preview result reported an edit. onActivityResult resets it once the paths are
	 * copied into selectCount.
	 */
	public boolean edited=false;
	/**
	 * Decoded QR text and raw result, written by the Recognition worker thread before it posts to
	 * the handler.
	 */
	public String qrText=null;
	public Result qrResult=null;
	public String localImagePath="";

	/**
	 * Wires the views and adapters to empty data. The media itself is loaded by onResume, and the
	 * adapter starts from the selection count already held in the static map.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_choice_detail_image);
		appContext = (AppContext) this.getApplication();
		initTopBar(context.getResources().getString(R.string.select_pic_prompt));
		instance = this;
		// Registered under the key that the confirm and image listeners look up. onDestroy removes
		// the entry only if it still points at this activity.
		activityMap.put("multiChoiceAllSdcardImage", this);
		Intent intent_album = getIntent();
		limitSize = intent_album.getIntExtra("limitsize", 1);
		from = intent_album.getStringExtra("from");

		folderTitleLayout = (LinearLayout) findViewById(R.id.folder_title_layout);
		folderTitleView = (TextView) findViewById(R.id.image_folder_title);
		previewView = (TextView) findViewById(R.id.previewTv);
		previewView.setOnClickListener(previewListenser);

		foldersFrame = (FrameLayout) findViewById(R.id.folders_show_frame);
		foldersView = findViewById(R.id.folders_view);
		foldersView.setOnClickListener(hideListenser);
		foldersList = (ListView) findViewById(R.id.lvImageList);
		folderTitleLayout.setOnClickListener(selectListenser);
		gridView = (GridView) findViewById(R.id.lvImage_detail_list);
		selectCountView = (TextView) findViewById(R.id.pic_select_count);
		selectCountView.setText(Integer.toString(getSelectedCount()));
		selectCountView.setVisibility(View.VISIBLE);
		confirmButton = (Button) findViewById(R.id.confirmPicBtn);
		backButton = (ImageButton) findViewById(R.id.title_back);
		confirmButton.setVisibility(View.VISIBLE);
		confirmButton.setOnClickListener(confirmListener);

		// Three columns, to match getView, which sizes each thumbnail to a third of the screen
		// width.
		gridView.setNumColumns(3);
		imageAdapter = new ImageGridAdapter(mediaList, getSelectedCount(), context);
		gridView.setAdapter(imageAdapter);

		folders = new ArrayList<ImageConfig>();
		folderAdapter = new VideoFolderAdapter(context, folders, folderCounts);
		foldersList.setAdapter(folderAdapter);
		foldersList.setOnItemClickListener(folderItemListener);


		// MediaLoadTask dismisses this dialog once its first load finishes.
		showProgressDialog(getResources().getString(R.string.wait));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The map is static, so without this clear the selections would carry over into the next
		// picker.
		selectCount.clear();
		if (instance == this) {
			instance = null;
		}
		if (activityMap.get("multiChoiceAllSdcardImage") == this) {
			activityMap.remove("multiChoiceAllSdcardImage");
		}
	}

	/**
	 * Reloads the grid on every resume, including after returning from the preview or the camera,
	 * so changes made there are redrawn. onActivityResult runs before onResume, so a selection
	 * rebuilt there is already in place for this reload.
	 */
	@Override
	public void onResume() {
		super.onResume();
		new MediaLoadTask().execute();
		selectCountView.setText(Integer.toString(getSelectedCount()));
	}

	/**
	 * Loads the images off the main thread, then fills the grid and starts FolderLoadTask. Folders
	 * are therefore queried only after the grid has data.
	 */
	public class MediaLoadTask extends AsyncTask<String, String, ArrayList<HashMap<String, Object>>> {

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		public ArrayList<HashMap<String, Object>> doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			return loadAllMedia();
		}

		@Override
		public void onPostExecute(ArrayList<HashMap<String, Object>> result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			dismissProgressDialog();
			// Filled in place so the adapter, which holds this same list, sees the new rows.
			mediaList.clear();
			mediaList.addAll(result);
			// The adapter needs the count label before any checkbox tap, because its click handler
			// writes to it.
			imageAdapter.setCountView(selectCountView);
			imageAdapter.notifyDataSetChanged();
			new FolderLoadTask().execute();
		}
	}

	/**
	 * Builds the folder list on a worker thread. On the main thread it then puts an "all pictures"
	 * entry at the front.
	 */
	public class FolderLoadTask extends AsyncTask<String, String, List<ImageConfig>> {
		@Override
		public List<ImageConfig> doInBackground(String... params) {
			if (isCancelled()) {
				return null;
			}
			return queryFolders();
		}

		@Override
		public void onPostExecute(List<ImageConfig> result) {
			super.onPostExecute(result);
			if (this.isCancelled()) {
				return;
			}
			folders.clear();
			folders.addAll(result);
			// loadedFolderCounts was assigned by queryFolders inside doInBackground, which
			// finishes before onPostExecute runs.
			folderCounts.putAll(loadedFolderCounts);
			// Synthetic first entry. folderItemListener treats position 0 as this entry and
			// reloads every image instead of querying a single folder.
			ImageConfig all = new ImageConfig();
			all.setIcon(context.getResources().getString(R.string.all_pictrues));
			all.setLogo("folder");
			if (folders != null && folders.size() > 0) {
				// A leading video entry is passed over, so the all-pictures artwork comes from the
				// next folder. Otherwise the image id, file name and directory are copied from the
				// first folder.
				if (folders.get(0).getImageType().equals("video")) {
					all.setBanner(folders.get(1).getBanner());
					all.setThumbnail(folders.get(1).getThumbnail());
					all.setCover(folders.get(1).getCover());
				} else {
					all.setBanner(folders.get(0).getBanner());
					all.setThumbnail(folders.get(0).getThumbnail());
					all.setCover(folders.get(0).getCover());
				}
				folders.add(0, all);
			}

			// The entry is selected and its title shown even when no folders were found, although
			// in that case it is not added to the list.
			folderAdapter.setSelectedItem(all);
			folderTitleView.setText(context.getResources().getString(R.string.all_pictrues));
			folderAdapter.notifyDataSetChanged();
		}

		@Override
		public void onPreExecute() {
			super.onPreExecute();
		}
	}

	/**
	 * Builds one ImageConfig per distinct folder name from the image store, newest first. Banner
	 * holds the image _ID, thumbnail the file name, cover the directory path and icon the folder
	 * name. It also counts the kept images per folder name; FolderLoadTask copies those counts into
	 * folderCounts on the main thread. Runs on the FolderLoadTask worker thread.
	 */
	public final List<ImageConfig> queryFolders() {
		List<ImageConfig> folderList = new ArrayList<ImageConfig>();
		List<String> fileNames = new ArrayList<String>();
		HashMap<String, Integer> counts = new HashMap<String, Integer>();
		String sdPath = "";
		String setImagepath = "";
		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// 要筛选的列
		String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DATE_ADDED};
		// 查询条件
		String selection = null;
		String[] selectionArgs = null;
		// 默认排序
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

		ContentResolver contentResolver = getContentResolver();
		// Rows come sorted by DATE_MODIFIED descending. The first row seen for a folder is
		// therefore its most recently modified image, and it becomes that folder's representative.
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				Logger.log(Log.DEBUG,"abc-image-id==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)) );
				Logger.log(Log.DEBUG,"abc- image-display name==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME)));
				Logger.log(Log.DEBUG,"abc-image-data==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)));
				Logger.log(Log.DEBUG,"abc-image-size==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE)));
				Logger.log(Log.DEBUG,"abc-image-DATE_ADDED==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED)));
				String folderLevelPath = "";
				ImageConfig folder = new ImageConfig();
				folder.setBanner(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
				String displayName=cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				String imageSize= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				Logger.log(Log.DEBUG,"dev0000=========sizeStr1========"+imageSize);
				// An empty size string is treated as zero. A value that fails to parse as an int,
				// such as "3000000000", which is above the int range, is not skipped, so that row
				// is kept.
				if(imageSize!=null&&imageSize.equals("")){
					imageSize="0";
				}
				if(imageSize!=null){
					try{
						// Zero-byte rows are dropped before they reach either a folder or a count.
						if(Integer.parseInt(imageSize)==0){
							continue;
						}
					}catch(NumberFormatException e){

					}
				}
				String data =cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String sdcardPath = rootPath;
				String todir = context.getResources().getString(R.string.root_directory);
				// The root prefix is swapped for the root_directory string before splitting. For
				// example, a path ending in /DCIM/Camera/a.jpg gives the folder name Camera and
				// the thumbnail a.jpg.
				sdPath = data.replace(sdcardPath, todir);
				String[] path_spit = sdPath.split("/");

				setImagepath = folder.getBanner();
				Logger.log(Log.DEBUG,"sdPath================setImageId=" + setImagepath);

				Logger.log(Log.DEBUG,"sdPath=================" + rootPath);
				Logger.log(Log.DEBUG,"sdPath================path_spit=" + path_spit.length);
				if ((path_spit.length - 2) >= 0) {
					String fileName = path_spit[path_spit.length - 2];
					String thumbnail = path_spit[path_spit.length - 1];
					folderLevelPath = fileName;
					folder.setThumbnail(thumbnail);
					Logger.log(Log.DEBUG,"sdPath================fileName=" + fileName);
				} else {
					// A path with fewer than two segments ends the scan, so no later rows are
					// read.
					break;
				}
				// The cover is the directory part. Removing "/" plus the display name turns
				// /x/DCIM/Camera/a.jpg into /x/DCIM/Camera.
				folder.setCover(cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA)).replace(File.separator + displayName, ""));
				String imagePathStr= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				if(imagePathStr!=null&&!imagePathStr.isEmpty()&&imagePathStr.contains(".")){
					int index=imagePathStr.lastIndexOf(".");
					String extra=imagePathStr.substring(index);
					Logger.log(Log.DEBUG,"abc      getImagepath===========extra========="+extra);
					// WebP files are left out. Because this check comes before the counting step,
					// they are not counted either.
					if(extra.equalsIgnoreCase(".webp")) {
						continue;
					}
				}
				Logger.log(Log.DEBUG,"sdPath================setImagepath=" + folder.getCover());

				folder.setLogo("folder");
				folder.setIcon(folderLevelPath);
				// Folders are keyed by their last segment only. Two directories with the same name
				// in different places share one entry and one count.
				if (!fileNames.contains(folderLevelPath)) {
					folderList.add(folder);
					counts.put(folderLevelPath, 1);
					fileNames.add(folderLevelPath);
				} else {
					// The key is present because it was put in the first branch the first time
					// this name was seen.
					int count = counts.get(folderLevelPath);
					count = count + 1;
					counts.put(folderLevelPath, count);
				}
			}
			cursor.close();
		}
		// Published through a field because doInBackground can return only the list.
		loadedFolderCounts = counts;
		return folderList;
	}

	/**
	 * Returns the grid rows for the all-pictures view: a camera placeholder at index 0, then each
	 * non-empty, non-WebP image, newest modified first. MediaLoadTask calls it on a worker thread
	 * and folderItemListener calls it on the main thread.
	 */
	public final ArrayList<HashMap<String, Object>> loadAllMedia() {
		ArrayList<HashMap<String, Object>> medias = new ArrayList<HashMap<String, Object>>();
		String sdPath = "";
		// The placeholder carries empty fileHolder and imagePath strings because getView calls
		// toString on both keys for every row.
		HashMap<String, Object> mediaCam = new HashMap<String, Object>();
		mediaCam.put("name", "cam");
		mediaCam.put("type", "camera");
		mediaCam.put("fileHolder", "");
		mediaCam.put("imagePath", "");
		medias.add(0, mediaCam);
		String imagePathStr="";

		Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
		// 要筛选的列
		String[] projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
				MediaStore.Images.Media.DATA,MediaStore.Images.Media.SIZE,MediaStore.Images.Media.DATE_ADDED};
		// 查询条件
		String selection = null;
		String[] selectionArgs = null;
		// 默认排序
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
				cursor.getBlob(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
				String sizeStr2= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				Logger.log(Log.DEBUG,"dev0000=========sizeStr2========"+sizeStr2);
				// Same size filter as queryFolders: an empty string counts as zero, zero is
				// skipped, and unparsable values are kept.
				if(sizeStr2!=null&&sizeStr2.equals("")){
					sizeStr2="0";
				}
				if(sizeStr2!=null){
				      try{
				    	  if(Integer.parseInt(sizeStr2)==0){
				    		  continue;
				    	  }
				      }catch(NumberFormatException e){

				      }
				}

				// Column 2 is DATA in the projection above.
				String data = cursor.getString(2);

				// A row without a file path ends the scan, as does a path with fewer than two
				// segments below.
				if(data==null){
					break;
				}
				String sdcardPath = rootPath;
				String todir = context.getResources().getString(R.string.root_directory);
				sdPath = data.replace(sdcardPath, todir);
				String[] path_spit = sdPath.split("/");

				Logger.log(Log.DEBUG,"sdPath22================path_spit=" + path_spit.length);

				// name is the file name segment and fileHolder is the parent directory name, which
				// is the same key selectCount groups by.
				if ((path_spit.length - 2) >= 0) {
					HashMap<String, Object> media = new HashMap<String, Object>();
					String fileName = path_spit[path_spit.length - 2];
					String childName = path_spit[path_spit.length - 1];
					if (childName == null) {
						childName = "";
					}
					media.put("name", childName);
					media.put("type", "image");
					media.put("fileHolder", fileName);
					media.put("imagePath", cursor.getString(2));

					imagePathStr= cursor.getString(2);
					// The extension is everything from the last dot, compared ignoring case. For
					// example, /x/a.WEBP yields .WEBP and is skipped, while a path with no dot is
					// kept.
					if(imagePathStr!=null&&!imagePathStr.isEmpty()&&imagePathStr.contains(".")){
						int index=imagePathStr.lastIndexOf(".");
						String extra=imagePathStr.substring(index);
						Logger.log(Log.DEBUG,"abc      getImagepath===========extra========="+extra);
						if(extra.equalsIgnoreCase(".webp")){
							continue;
						}
					}
					medias.add(media);
				} else {
					break;
				}
			}
			cursor.close();
		}
		return medias;
	}

	/**
	 * Returns the grid rows for one folder entry, without a camera tile. It reads the whole image
	 * table, or the video table when the entry's type is not "image". It keeps only the rows whose
	 * parent directory name matches the last segment of the entry's cover path, or that lie
	 * directly under the root when the cover is the root.
	 */
	public final ArrayList<HashMap<String, Object>> queryFolderImages(ImageConfig folder) {
		ArrayList<HashMap<String, Object>> medias = new ArrayList<HashMap<String, Object>>();
		List<ImageConfig> imageFolderList = new ArrayList<ImageConfig>();
		Uri uri;
		String[] projection;
		if(folder.getImageType().equals("image")){
			uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
			// 要筛选的列
			projection = new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
					MediaStore.Images.Media.DATA,MediaStore.Images.Media.SIZE};
		}else{
			uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
			// 要筛选的列
			projection = new String[]{android.provider.MediaStore.Video.Media._ID, android.provider.MediaStore.Video.Media.DISPLAY_NAME,
					android.provider.MediaStore.Video.Media.DATA,MediaStore.Images.Media.SIZE};
		}



		// 默认排序
		String sortOrder = MediaStore.Images.Media.DATE_MODIFIED + " desc";

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, null, null, sortOrder);
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ImageConfig imageFolder = new ImageConfig();
				if(folder.getImageType().equals("video")){
					imageFolder.setImageType("video");
					imageFolder.setLogo("video");
				}else{
					imageFolder.setLogo("image");
				}
				Logger.log(Log.DEBUG,"abc--media type==>"+imageFolder.getImageType());
				imageFolder.setBanner(cursor.getString(0));

				imageFolder.setCover(cursor.getString(2));

				// Same size filter as the other queries: an empty string counts as zero and
				// zero-size rows are skipped.
				String sizeStr3= cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.SIZE));
				Logger.log(Log.DEBUG,"dev0000=========sizeStr3========"+sizeStr3);
				if(sizeStr3!=null&&sizeStr3.equals("")){
					sizeStr3="0";
				}
				if(sizeStr3!=null){
				      try{
				    	  if(Integer.parseInt(sizeStr3)==0){
				    		  continue;
				    	  }
				      }catch(NumberFormatException e){

				      }
				}

				// The cover path is split after the same root swap used elsewhere, and its last
				// segment is the folder's directory name. For example, the cover /x/DCIM/Camera
				// gives Camera.
				String[] pathSplit = folder.getCover().replace(rootPath,
						context.getResources().getString(R.string.root_directory)).split("/");
				String mCoverFolderName = pathSplit[pathSplit.length-1];

				// Path relative to the root. A single segment means the file lies directly in the
				// root directory.
				String subPath=cursor.getString(2).replace(rootPath + File.separator, "");

				String[] subPathSplit = subPath.split("/");

				imageFolder.setIcon(folder.getIcon());
				File iconFolder = new File(cursor.getString(2));
				String imageName = subPathSplit[subPathSplit.length-1];

				// Matching is by directory name only. A file at /y/Camera/b.jpg therefore also
				// lands in a folder whose cover is /x/DCIM/Camera.
				if (iconFolder.getParentFile().getName().equals(mCoverFolderName)) {
					HashMap<String, Object> media = new HashMap<String, Object>();

					if (imageName == null) {
						imageName = "";
					}
					media.put("name", imageName);
					media.put("type", folder.getImageType());
					media.put("fileHolder", folder.getIcon());
					media.put("imagePath", cursor.getString(2));

					String imagePathStr= cursor.getString(2);
					if(imagePathStr!=null&&!imagePathStr.isEmpty()&&imagePathStr.contains(".")){
						int index=imagePathStr.lastIndexOf(".");
						String extra=imagePathStr.substring(index);
						Logger.log(Log.DEBUG,"abc      getImagepath===========extra========="+extra);
						if(extra.equalsIgnoreCase(".webp")){
							continue;
						}
					}

					medias.add(media);
				} else if (rootPath.equalsIgnoreCase(folder.getCover()) && subPathSplit.length == 1) {
					HashMap<String, Object> media = new HashMap<String, Object>();
					if (imageName == null) {
						imageName = "";
					}
					media.put("name", imageName);
					media.put("type", folder.getImageType());
					media.put("fileHolder", folder.getIcon());
					media.put("imagePath", cursor.getString(2));
					String imagePathStr= cursor.getString(2);
					if(imagePathStr!=null&&!imagePathStr.isEmpty()&&imagePathStr.contains(".")){
						int index=imagePathStr.lastIndexOf(".");
						String extra=imagePathStr.substring(index);
						Logger.log(Log.DEBUG,"abc      getImagepath===========extra========="+extra);
						if(extra.equalsIgnoreCase(".webp")) {
							continue;
						}
					}
					medias.add(media);
				}
			}

			cursor.close();
		}
		return medias;
	}

	/**
	 * Lists each non-empty video as a grid row of type "video", named by its display name and
	 * grouped by parent directory name. No sort order is requested, so rows come in the provider's
	 * default order. A path with fewer than two segments ends the scan.
	 */
	public ArrayList<HashMap<String, Object>> getAllVideoFromSdcard(Context context) {
		ArrayList<HashMap<String, Object>> medias = new ArrayList<>();

		Uri uri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// 要筛选的列
		String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA,MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DATE_ADDED};
		// 查询条件
		String selection = null;
		String[] selectionArgs = null;
		// 默认排序
		String sortOrder = null;

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		if (cursor != null) {
			Logger.log(Log.DEBUG,"abc-top--count-->"+cursor.getCount());
			while (cursor.moveToNext()) {

				HashMap<String, Object> media = new HashMap<String, Object>();
				String displayName=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
				String sizeStr4= cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
				if(sizeStr4!=null&&sizeStr4.equals("")){
					sizeStr4="0";
				}
				if(sizeStr4!=null){
				      try{
				    	  if(Integer.parseInt(sizeStr4)==0){
				    		  continue;
				    	  }
				      }catch(NumberFormatException e){

				      }
				}
				String data =cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
				String sdcardPath = rootPath;
				String todir = context.getResources().getString(R.string.root_directory);
				String sdPath = data.replace(sdcardPath, todir);
				String[] path_spit = sdPath.split("/");

				Logger.log(Log.DEBUG,"abc-all-path_spit==>"+path_spit.toString());

				Logger.log(Log.DEBUG,"abc-all-video-id==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
				Logger.log(Log.DEBUG,"abc-all- video-display name==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
				Logger.log(Log.DEBUG,"abc-all-video-data==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
				Logger.log(Log.DEBUG,"abc-all-video-size==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
				Logger.log(Log.DEBUG,"abc-all-video-DATE_ADDED==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
				if ((path_spit.length - 2) >= 0) {
					String fileName = path_spit[path_spit.length - 2];
					media.put("name", displayName != null ? displayName : "");
					media.put("type", "video");
					media.put("fileHolder", fileName);
					media.put("imagePath", cursor.getString(2));
					medias.add(media);
				} else {
					break;
				}
			}

			cursor.close();
		}
		return medias;
	}

	/**
	 * Returns a folder entry labelled with the all_videos string, built from the first non-empty
	 * video that has at least two path segments, or null if there is none. It also stores the
	 * cursor's total row count under the "video" key of folderCounts.
	 */
	public ImageConfig getFirstVideoAndCount(Context context) {
		Uri uri = android.provider.MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
		// 要筛选的列
		String[] projection = new String[]{MediaStore.Video.Media._ID, MediaStore.Video.Media.DISPLAY_NAME,
				MediaStore.Video.Media.DATA,MediaStore.Video.Media.SIZE,
				MediaStore.Video.Media.DATE_ADDED};
		// 查询条件
		String selection = null;
		String[] selectionArgs = null;
		String sortOrder = null;

		ContentResolver contentResolver = getContentResolver();
		Cursor cursor = contentResolver.query(uri, projection, selection, selectionArgs, sortOrder);
		// Taken before any filtering, so the total includes the zero-size rows skipped below.
		int count=cursor.getCount();
		Logger.log(Log.DEBUG,"abc---count-->"+cursor.getCount());
		boolean isFirst=true;
		ImageConfig result=null;
		while (cursor.moveToNext()) {
			ImageConfig folder = new ImageConfig("video");

			folder.setBanner(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
			String displayName=cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME));
			String sizeStr4= cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE));
			if(sizeStr4!=null&&sizeStr4.equals("")){
				sizeStr4="0";
			}
			if(sizeStr4!=null){
				      try{
				    	  if(Integer.parseInt(sizeStr4)==0){
				    		  continue;
				    	  }
				      }catch(NumberFormatException e){
				      }
			}

			String data =cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));
			String sdcardPath = rootPath;
			String todir = context.getResources().getString(R.string.root_directory);
			String sdPath = data.replace(sdcardPath, todir);
			String[] path_spit = sdPath.split("/");

			Logger.log(Log.DEBUG,"abc--path_spit==>"+path_spit.toString());

			Logger.log(Log.DEBUG,"abc-video-id==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media._ID)));
			Logger.log(Log.DEBUG,"abc- video-display name==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DISPLAY_NAME)));
			Logger.log(Log.DEBUG,"abc-video-data==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)));
			Logger.log(Log.DEBUG,"abc-video-size==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.SIZE)));
			Logger.log(Log.DEBUG,"abc-video-DATE_ADDED==>" + cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATE_ADDED)));
			if ((path_spit.length - 2) >= 0) {
				folder.setThumbnail(displayName);
				folder.setCover(cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA)).replace(File.separator + displayName, ""));
				Logger.log(Log.DEBUG, "sdPath================setImagepath=" + folder.getCover());
				folder.setLogo("folder");
				folder.setIcon(getResources().getString(R.string.all_videos));
				// Only the first qualifying row is kept. Later rows are still read until the
				// cursor ends or a short path stops the loop.
				if(isFirst){
					result=folder;
					isFirst=false;
				}
			} else {
				break;
			}

		}

		cursor.close();
		folderCounts.put("video", count);
		return result;
	}

	/**
	 * Views of one grid cell, stored as the cell's tag so that recycled cells skip findViewById.
	 */
	public class GridViewHolder {
		public ImageView thumbView;
		public ImageView checkIcon;
		public ImageView videoIcon;
		public RelativeLayout checkLayout;
	}

	/**
	 * Grid adapter over the media list. It draws thumbnails and check marks and handles checkbox
	 * taps by editing selectCount directly.
	 */
	public class ImageGridAdapter extends BaseAdapter {
		/**
		 * The list object passed at construction, which is mediaList.
		 */
		public ArrayList<HashMap<String, Object>> items;
		/**
		 * Flattened copy of every selected path. It is rebuilt on each getView and used by the
		 * limit check in the click handler.
		 */
		public ArrayList<String> selectedPaths = new ArrayList<String>();
		public int selectedNum = 0;
		public TextView countView = null;

		public ImageGridAdapter(ArrayList<HashMap<String, Object>> items, int selectedNum, Context context) {
			this.items = items;
			this.selectedNum = selectedNum;
		}

		public void setCountView(TextView countView) {
			this.countView = countView;
		}

		public int getCount() {
			return items.size();
		}

		public Object getItem(int position) {
			return items.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		/**
		 * Binds one cell: sizes the thumbnail, draws it, shows the check state and attaches the
		 * check handler. Row 0 of type camera is the capture tile and gets no checkbox and no
		 * handler.
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			GridViewHolder holder = null;
			if (convertView == null) {
				holder = new GridViewHolder();
				convertView = getLayoutInflater().inflate(R.layout.multi_choice_detail_item, null);
				holder.checkIcon = (ImageView) convertView.findViewById(R.id.item_ChkImageInfo);

				holder.thumbView = (ImageView) convertView.findViewById(R.id.item_ImgImageInfo);
				holder.videoIcon=(ImageView)convertView.findViewById(R.id.videoIcon);

				holder.checkLayout = (RelativeLayout) convertView.findViewById(R.id.check_layout);
				convertView.setTag(holder);
			}
			else
				holder = (GridViewHolder) convertView.getTag();

			final WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics d = context.getResources().getDisplayMetrics();
			// Cell height is a third of the screen width after two 5 dp margins. For example, a
			// 1080 px screen with dp2px giving 15 px yields (1080 - 30) / 3 = 350 px.
			int width = (d.widthPixels - (DensityUtil.dp2px(context.getResources(), 5) * 2)) / 3;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, width);
			holder.thumbView.setLayoutParams(params);

			final String imagePath = items.get(position).get("imagePath").toString();
			final String folderName = items.get(position).get("fileHolder").toString();
			final String type = items.get(position).get("type").toString();

			// Only row 0 can be the camera tile. Folder views built by queryFolderImages have no
			// tile at all.
			if (position == 0 && type.equalsIgnoreCase("camera")) {
				holder.thumbView.setImageDrawable(context.getResources().getDrawable(R.drawable.mood_backgroup_default));
				holder.videoIcon.setVisibility(View.GONE);
			} else {
				if(items.get(position).get("type").equals("video")){
					Bitmap bitmap=null;
					MediaMetadataRetriever retriever = new MediaMetadataRetriever();
					retriever.setDataSource(imagePath);
					// Takes the sync frame nearest 2,000,000 microseconds, which is two seconds
					// into the video, on the calling thread. If no frame comes back, a gray cell
					// with the video badge is shown.
					bitmap = retriever.getFrameAtTime(2000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
					try { retriever.release(); } catch (java.io.IOException e) { e.printStackTrace(); }
					if (bitmap != null) {
						holder.thumbView.setImageBitmap(bitmap);

					} else {
						holder.thumbView.setImageBitmap(null);
						holder.thumbView.setImageResource(R.color.gray);
						holder.videoIcon.setVisibility(View.VISIBLE);
					}
				}else{
					// Only existing files are handed to ImageLoader. A missing file leaves a gray
					// cell.
					File f = new File(imagePath);
					if (f.exists()) {
						ImageLoader.loadImage(context, imagePath, holder.thumbView);
					}
					else {
						holder.thumbView.setImageDrawable(null);
						holder.thumbView.setImageResource(R.color.gray);
					}
					holder.videoIcon.setVisibility(View.GONE);
				}

			}

			// Rebuilt on every bind so that the limit check below sees the current total across
			// all folders.
			selectedPaths.clear();
			for (String folName : selectCount.keySet()) {
				selectedPaths.addAll(selectCount.get(folName));
			}


			holder.checkIcon.setVisibility(View.VISIBLE);

			if (position == 0 && type.equalsIgnoreCase("camera"))
				holder.checkIcon.setVisibility(View.GONE);

			holder.thumbView.setOnClickListener(imageClickListener);
			if (position == 0 && type.equalsIgnoreCase("camera")){

			} else {
				holder.checkLayout.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						ClickTracer.traceStart(v);
						try {
							// Branches on whether this folder already has selections. An existing
							// list is edited in place; otherwise a new list is created for the
							// folder.
							if (selectCount.get(folderName) != null) {
								if (!selectCount.get(folderName).contains(imagePath)) {
									int PostWordPictureHaveImage = 0;
									if (PostWordPictureActivity.getInstance() != null) {
										PostWordPictureHaveImage = PostWordPictureActivity.imageCount;
									}
									// Single-choice mode replaces the folder's list with this
									// path. Otherwise the path is added only while the total here
									// plus PostWordPictureActivity.imageCount stays below
									// limitSize. For example, a limit of 9 with 6 picked here and
									// 3 already attached gives 9, which is not below 9, so a toast
									// is shown instead.
									if (limitSize == 1) {
										selectedNum++;
										selectCount.get(folderName).clear();
										selectCount.get(folderName).add(imagePath);
									}
									//判断选择图片是否超过最大张数
									else if ((selectedPaths.size() + PostWordPictureHaveImage) < limitSize) {
										selectedNum++;
										selectCount.get(folderName).add(imagePath);
									} else
										ToastUtil.show(context.getResources().getString(R.string.picture_limit_part1) + limitSize + context.getResources().getString(R.string.picture_limit_part2));
								} else {
									// Tapping a checked image unchecks it. The folder key is
									// dropped once its list is empty.
									selectedNum--;
									selectCount.get(folderName).remove(imagePath);
									if (selectCount.get(folderName).size() == 0)
										selectCount.remove(folderName);
								}
							} else {
								int PostWordPictureHaveImage = 0;
								if (PostWordPictureActivity.getInstance() != null) {
									PostWordPictureHaveImage = PostWordPictureActivity.imageCount;
								}
								//判断选择图片是否超过最大张数
								if (limitSize == 1) {
									// Single choice clears every folder's selections before
									// storing this path as the only one.
									selectCount.clear();
									List<String> paths = new ArrayList<String>();
									paths.add(imagePath);
									selectCount.put(folderName, paths);
									selectedNum++;
								} else if ((selectedPaths.size() + PostWordPictureHaveImage) < limitSize) {
									List<String> paths = new ArrayList<String>();
									paths.add(imagePath);
									selectCount.put(folderName, paths);
									selectedNum++;
								} else
									ToastUtil.show(context.getResources().getString(R.string.picture_limit_part1) + limitSize + context.getResources().getString(R.string.picture_limit_part2));
							}
							// Redraws all cells so the check marks follow the map, then sets the
							// label from the map.
							notifyDataSetChanged();
							countView.setText(Integer.toString(getSelectedCount()));
						} finally {
							ClickTracer.traceEnd();
						}
					}
				});
				// The check state comes from selectCount, not from whatever the recycled cell
				// showed before.
				if (selectCount.get(folderName) != null
						&& selectCount.get(folderName).contains(imagePath)) {
					holder.checkIcon.setBackgroundResource(R.drawable.receive_check);
				} else {
					holder.checkIcon.setBackgroundResource(R.drawable.blue_unselect);
				}
			}
			// QR mode hides the selection controls, the count and the confirm button, leaving only
			// taps on the picture.
			if ("zbar".equals(from)) {
				holder.checkIcon.setVisibility(View.GONE);
				holder.checkLayout.setVisibility(View.GONE);
				confirmButton.setVisibility(View.GONE);
				countView.setVisibility(View.GONE);
			}
			// The row map is stored on the thumbnail so imageClickListener can read its type and
			// find its index in mediaList.
			holder.thumbView.setTag(R.id.glide_image_tag,items.get(position));

			return convertView;
		}
	}

    /**
     * Toggles the folder panel. It is attached to foldersView.
     */
    public OnClickListener hideListenser = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.traceStart(v);
            try {
                if (foldersFrame.getVisibility() == View.VISIBLE)
                    foldersFrame.setVisibility(View.GONE);
                else
                    foldersFrame.setVisibility(View.VISIBLE);
            } finally {
                ClickTracer.traceEnd();
            }
        }
    };


    /**
     * Shows the tapped folder's images in the grid. Position 0 is the all-pictures entry from
     * FolderLoadTask and reloads everything with the camera tile; other rows go through
     * queryFolderImages. Both queries run on the main thread.
     */
    public AdapterView.OnItemClickListener folderItemListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {
            ClickTracer.traceItemStart(view, position);
            try {
                // The ImageConfig comes from the tag on the row's icon view, and only entries
                // whose logo is "folder" are acted on.
                View icon = view.findViewById(R.id.itemImgImageInfo);
                ImageConfig currentItem = (ImageConfig) icon.getTag();
                if ("folder".equals(currentItem.getLogo())) {
                    if (position == 0) {
                        ArrayList<HashMap<String, Object>> medias = loadAllMedia();
						mediaList.clear();
						mediaList.addAll(medias);
                    } else {
                        ArrayList<HashMap<String, Object>> medias = queryFolderImages(currentItem);
						mediaList.clear();
						mediaList.addAll(medias);
                    }
                    imageAdapter.notifyDataSetChanged();

                    folderAdapter.setSelectedItem(currentItem);
                    folderTitleView.setText(currentItem.getIcon());
                    folderAdapter.notifyDataSetChanged();
                    foldersFrame.setVisibility(View.GONE);
                }
            } finally {
                ClickTracer.traceItemEnd();
            }
        }
    };

    /**
     * Opens the preview for the current selection only. It builds two parallel lists, the paths
     * and their folder names, and starts the preview at position 0 under request 301.
     * onActivityResult merges that request's result back.
     */
    public OnClickListener previewListenser = new OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.traceStart(v);
            try {
                ArrayList<String> imageList = new ArrayList<String>();
                for (String folName : selectCount.keySet()) {
                    imageList.addAll(selectCount.get(folName));
                }
                if (imageList.size() > 0) {
					ArrayList<String> allPath = new ArrayList<String>();
                    ArrayList<String> allFolder = new ArrayList<String>();
                    for (String path : imageList) {
                        String path1 = path.replace(AppConstant.SDCARD_PATH, context.getResources().getString(R.string.root_directory));
                        String[] path_spit = path1.split("/");
						// A path with fewer than two segments stops the loop, so it and any later
						// paths are left out. Entries are added to both lists together, so index i
						// of allPath pairs with index i of allFolder.
						if ((path_spit.length - 2) >= 0) {
                            String fileName = path_spit[path_spit.length - 2];
							allPath.add(path);
                            allFolder.add(fileName);
                        } else {
                            break;
                        }
                    }
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.putExtra("position", 0);
                    bundle.putStringArrayList("listholder", allFolder);
                    bundle.putStringArrayList("listpath", allPath);
                    intent.setClass(context, MultiChoiceInViewFlowActivity.class);
                    intent.putExtra("limitsize", limitSize);
                    intent.putExtra("from", from);
                    Logger.log(Log.DEBUG, "MultiChoiceAll.previewListenser.from=" + from);
                    intent.putExtra("restype", "all");
                    intent.putExtras(bundle);
                    startActivityForResult(intent, 301);
                    if (foldersFrame.getVisibility() == View.VISIBLE) {
                        foldersFrame.setVisibility(View.GONE);
                    }
                }
            } finally {
                ClickTracer.traceEnd();
            }
        }
    };

	/**
	 * A header tap toggles the folder panel and refreshes the folder list when the panel opens, so
	 * counts added since the last draw are shown.
	 */
	public OnClickListener selectListenser = new OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.traceStart(v);
			try {
				if (foldersFrame.getVisibility() == View.VISIBLE)
					foldersFrame.setVisibility(View.GONE);
				else {
					foldersFrame.setVisibility(View.VISIBLE);
					if (folderAdapter != null) {
						folderAdapter.notifyDataSetChanged();
					}
				}
			} finally {
				ClickTracer.traceEnd();
			}
		}
	};

	/**
	 * Returns the selection to the caller and closes. Nothing happens when no image is selected.
	 */
	public OnClickListener confirmListener = new OnClickListener() {
		@Override
		public void onClick(View view) {
			ClickTracer.traceStart(view);
			try {
				ArrayList<String> imageList = new ArrayList<String>();
				// After the preview screen reports an edit (request 301), onActivityResult copies
				// its returned path list into the shared map.
				if (!edited) {
					for (String folName : selectCount.keySet()) {
						imageList.addAll(selectCount.get(folName));
					}
				} else {
					imageList.addAll(selectedImagePaths);
				}
				if (imageList.size() > 0) {
					Intent intent = new Intent();
					intent.putStringArrayListExtra("image", imageList);
					// The result code depends on from. postword gives 500 when the post screen
					// instance exists, or 297 with an "activity" extra of "all" when it does not.
					// friendsCircle gives RESULT_OK, chat gives RESULT_CANCELED, and anything else
					// gives 500. Every branch carries the paths under "image".
					if (activityMap.get("multiChoiceAllSdcardImage") != null) {
						if ("postword".equals(from)) {
							if(PostWordPictureActivity.getInstance()!=null){
								MultiChoiceAllSdcardImageActivity.this.setResult(500, intent);
							}else{
								Intent intent_album = new Intent();
								intent_album.putExtra("activity", "all");
								intent_album.putStringArrayListExtra("image", imageList);
								MultiChoiceAllSdcardImageActivity.this.setResult(297, intent_album);
							}
						} else if ("friendsCircle".equals(from)) {
							MultiChoiceAllSdcardImageActivity.this.setResult(RESULT_OK, intent);
						} else if ("chat".equals(from)) {
							MultiChoiceAllSdcardImageActivity.this.setResult(RESULT_CANCELED, intent);
						}else {
							MultiChoiceAllSdcardImageActivity.this.setResult(500, intent);
						}
						// Finishes and unregisters the activity stored under the shared key. The
						// finish() below closes this activity as well.
						activityMap.get("multiChoiceAllSdcardImage").finish();
						activityMap.remove("multiChoiceAllSdcardImage");
					}
					finish();
				}
			} finally {
				ClickTracer.traceEnd();
			}
		}
	};
	/**
	 * Handles taps on a thumbnail. The camera tile starts a capture chosen by from. An image
	 * either runs QR recognition in zbar mode or opens the preview at its index.
	 */
	public OnClickListener imageClickListener = new OnClickListener() {
		public void onClick(View view) {
			ClickTracer.traceStart(view);
			try {
				HashMap<String, Object> tagMap=(HashMap<String, Object>) view.getTag(R.id.glide_image_tag);
				if (tagMap.get("type").toString().equals("camera")) {
					if ("postword".equals(from) || "friendsCircle".equals(from)) {
						// The capture needs openMemCardSet() to return true. The output directory
						// Pictures/Believe under SDCARD_PATH is created if absent.
						if (openMemCardSet()) {
							Intent intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
							String filesDir = AppConstant.SDCARD_PATH + File.separator + "Pictures/Believe";
							File fileDir = new File(filesDir);
							if (!fileDir.exists()) {
								fileDir.mkdirs();
							}
							long timestamp = System.currentTimeMillis();
							// The same timestamp names the file and is returned later as strDate,
							// so both come from this one value.
							timeStamp = DateFormat.format("yyyyMMddkkmmss", timestamp).toString();
							// The file is named friend_<timestamp>.png, or
							// background_<timestamp>.png for friendsCircle. Request code 2 brings
							// the result back to onActivityResult, which returns this path.
							cameraImagePath = filesDir + File.separator + "friend_" + timeStamp + ".png";
							if ("friendsCircle".equals(from)) {
								cameraImagePath = filesDir + File.separator + "background_" + timeStamp + ".png";
							}

							tempHeadImg = new File(cameraImagePath);
							intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempHeadImg));
							appContext.setVerify(false);
							MultiChoiceAllSdcardImageActivity.this.startActivityForResult(intent, 2);
						} else {
							ToastUtil.show(context.getResources().getString(R.string.insert_sdcard));
						}
					} else if ("webview".equals(from)) {
						// webview and chat build a name from DateUtil.currentTimestamp() with
						// spaces, dashes and colons removed. They keep the directory and name in
						// fields because the request 1 branch of onActivityResult returns them.
						saveFileDir = AppConstant.SDCARD_PATH + File.separator + "Pictures/Believe" + File.separator + "web";
						cameraImageName = DateUtil.currentTimestamp().replace(" ", "").replace("-", "").replace(":", "") + ".png";
						selectPicsFromCamera(saveFileDir, cameraImageName);
					} else if ("head_image".equals(from) ||"report_image".equals(from)) {
						selectPicsFromCamera();
					}  else if ("chat".equals(from)) {
						saveFileDir = AppConstant.SDCARD_PATH + File.separator + "Pictures/Believe" + File.separator + "chat";
						cameraImageName = DateUtil.currentTimestamp().replace(" ", "").replace("-", "").replace(":", "") + ".png";
						// Only chat stores the joined path, which its result returns as
						// saveCameraPath.
						saveCameraPath = saveFileDir + File.separator + cameraImageName;
						selectPicsFromCamera(saveFileDir, cameraImageName);
					}else if("zbar".equals(from)){
						selectPicsFromCamera();
					}
				} else {
					/*向zbar传递图片路径，获取二维码信息*/
					if("zbar".equals(from)){
						localImagePath=tagMap.get("imagePath").toString();
						Recognition(localImagePath);
					}else{
						// Index in the grid list, minus one when the camera tile occupies row 0.
						// For example, the third cell of the all view, at index 2, opens the
						// preview at 1. Folder views have no tile, so no shift is applied there.
						int selectedIndex = mediaList.indexOf(tagMap);
						if (mediaList.get(0).get("type").toString().equals("camera"))
							selectedIndex--;
						Intent intent = new Intent();
						Bundle bundle = new Bundle();

						// Hands the current list to the registered instance before the preview
						// opens under request 301.
						if (activityMap.get("multiChoiceAllSdcardImage") != null) {

							((MultiChoiceAllSdcardImageActivity) activityMap.get("multiChoiceAllSdcardImage")).setData(mediaList);
						}
						intent.putExtra("position", selectedIndex);
						intent.setClass(context, MultiChoiceInViewFlowActivity.class);
						intent.putExtra("limitsize", limitSize);
						intent.putExtra("from", from);
						intent.putExtra("restype", "all");
						intent.putExtras(bundle);
						Logger.log(Log.DEBUG,"dev0000========imagepath========="+tagMap.get("imagePath").toString());
						startActivityForResult(intent, 301);
					}

				}
			} finally {
				ClickTracer.traceEnd();
			}
		}
	};

	public ArrayList<HashMap<String, Object>> getData() {
		return mediaList;
	}

	/**
	 * Replaces the field only. The adapter keeps the list it was built with, so the grid stays in
	 * step only when the same list object is passed.
	 */
	public void setData(ArrayList<HashMap<String, Object>> list) {
		mediaList = list;
	}

	/**
	 * Counts the preview's returned list while edited is true, and every folder list in
	 * selectCount otherwise. For example, {Camera: [a, b], Download: [c]} gives 3.
	 */
	public final int getSelectedCount() {
		List<String> totalSelect = new ArrayList<String>();
		if(!edited){
			for (String folName : selectCount.keySet()) {
				totalSelect.addAll(selectCount.get(folName));
			}
		}else{
			totalSelect.addAll(selectedImagePaths);
		}
		return totalSelect.size();
	}

	/**
	 * Routes results by request code. 2 is the camera capture for postword and friendsCircle, 1
	 * covers the webview, head_image, report_image, chat and zbar capture modes, and 301 is the
	 * preview.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful capture for postword returns 501, or 298 with an empty image list when the
		// post screen instance is gone. friendsCircle returns 502 with the capture time. Any other
		// from finishes with no result set.
		if (requestCode == 2 && resultCode == RESULT_OK) {
			if ("postword".equals(from)) {
				if(PostWordPictureActivity.getInstance()!=null){
					Intent intent = new Intent();
					intent.putExtra("camera", cameraImagePath);
					MultiChoiceAllSdcardImageActivity.this.setResult(501, intent);
				}else{
					Intent intent_album = new Intent();
					intent_album.putExtra("activity", "all");
					intent_album.putExtra("camera", cameraImagePath);
					intent_album.putStringArrayListExtra("image", new ArrayList<String>());
					MultiChoiceAllSdcardImageActivity.this.setResult(298, intent_album);
				}
			} else if ("friendsCircle".equals(from)) {
				Intent intent = new Intent();
				intent.putExtra("camera", cameraImagePath);
				intent.putExtra("strDate", timeStamp);
				MultiChoiceAllSdcardImageActivity.this.setResult(502, intent);
			}
			finish();
		} else if (requestCode == 1 && resultCode == RESULT_OK) {
			// webview returns 505, head_image and report_image return 503, and chat returns 504,
			// each finishing at once. zbar instead decodes a QR code from the saved capture and
			// stays open.
			if ("webview".equals(from)) {
				Intent intent = new Intent();
				intent.putExtra("saveFilePath", saveFileDir);
				intent.putExtra("saveFileName", cameraImageName);
				MultiChoiceAllSdcardImageActivity.this.setResult(505, intent);
				finish();
			} else if ("head_image".equals(from) || "report_image".equals(from)) {
				MultiChoiceAllSdcardImageActivity.this.setResult(503, new Intent());
				finish();
			}  else if ("chat".equals(from)) {
				Intent intent = new Intent();
				intent.putExtra("saveCameraPath", saveCameraPath);
				MultiChoiceAllSdcardImageActivity.this.setResult(504, intent);
				finish();
			}else if("zbar".equals(from)){
				// Rebuilds the capture path from SDCARD_PATH, ImageUtils.accountImgDir and
				// tempImgName.
				String imagePath= AppConstant.SDCARD_PATH+File.separator+ImageUtils.accountImgDir+File.separator+tempImgName+".png";
				Logger.log(Log.DEBUG,"MultiChoiceAllSdcardImageActivity.zbar ======"+imagePath);
				Recognition(imagePath);
			}
		} else if (requestCode == 1) {
			((AppContext) getApplication()).setVerify(false);

			// A cancelled or failed capture closes the picker in these four modes. Other modes,
			// including zbar, stay on the grid.
			if ("webview".equals(from) || "head_image".equals(from) ||  "report_image".equals(from)  || "chat".equals(from)) {
				finish();
			}
		}else if( requestCode == 301 &&  data != null) {
			 // The preview reports whether it changed the selection. When it did, its path list
			 // is copied into the shared map, which drives getSelectedCount and confirm.
			 edited =data.getBooleanExtra("isEdited",false);
			 selectedImagePaths=data.getStringArrayListExtra("imagePathList");
			 // Each path is filed under its second-to-last segment after the root swap, which is
			 // the same key the grid uses. Paths with fewer than two segments are dropped. For
			 // example, .../DCIM/Camera/a.jpg goes under Camera.
			 if (edited && selectedImagePaths != null) {
				 selectCount.clear();
				 for (String path : selectedImagePaths) {
					 String[] path_spit = path.replace(rootPath, context.getResources().getString(R.string.root_directory)).split("/");
					 if ((path_spit.length - 2) >= 0) {
						 String folName = path_spit[path_spit.length - 2];
						 if (selectCount.get(folName) == null) {
							 selectCount.put(folName, new ArrayList<String>());
						 }
						 selectCount.get(folName).add(path);
					 }
				 }
				 // Reset so that getSelectedCount and confirm read the rebuilt map from now on.
				 edited = false;
			 }

		}
	}
	/**
	 * 显示加载进度框.
	 *
	 * @param message
	 */
	public final void showProgressDialog(String message) {
		// 自定义风格
		new AlertDialogView(context).setCenterProgressDialog(message);
		// The back key closes the dialog and is consumed. Other keys return false and pass
		// through.
		newAlertDialogUtil.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_BACK) {
					dismissProgressDialog();
					return true;
				}
				return false;
			}
		}, true);
	}

	/**
	 * 取消加载进度框.
	 */
	public final void dismissProgressDialog() {
		if (newAlertDialogUtil != null) {
			newAlertDialogUtil.dismiss();
		}
	}

	/**
	 * Decodes a QR code from a local image file. A worker thread reads the file and posts 1 or 0
	 * to a handler; on 1 the handler starts QRCodeTask with the text, and on 0 it shows a no-QR
	 * toast.
	 */
	public void Recognition(final String localUrl) {
		newAlertDialogUtil.dismiss();

		showProgressDialog(context.getResources().getString(R.string.processing));

		// Created on the caller's thread, so handleMessage runs there. The callers here are click
		// handlers and onActivityResult, which run on the main thread.
		final Handler handler=new Handler(){

			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 1:
						newAlertDialogUtil.dismiss();
						AsyncTask<String,Integer,String> indexTask=new QRCodeTask(MultiChoiceAllSdcardImageActivity.this,qrText,false, null);
						Logger.log(Log.DEBUG,"MultiChoiceAllSdcardImageActivity.recode========="+qrText);
						indexTask.execute();
						break;

					case 0:
						newAlertDialogUtil.dismiss();
						app.util.ToastUtil.showText(MultiChoiceAllSdcardImageActivity.this.getApplicationContext(),
								MultiChoiceAllSdcardImageActivity.this.context.getResources().getString(R.string.no_QR_code_picture),
								Toast.LENGTH_SHORT);
						break;
				}
			}
		};
		new Thread(){
			@Override
			public void run() {
				// Both fields are cleared first so that a failed read cannot reuse the previous
				// image's text.
				qrResult=null;
				qrText=null;
				try{
					Logger.log(Log.DEBUG,"MultiChoiceAllSdcardImageActivity.localImagePath========="+localUrl);
					// Any exception leaves qrResult null, which falls through to the no-QR
					// message.
					qrResult=QRCodeTask.readQRCodeFromView(localUrl,MultiChoiceAllSdcardImageActivity.this);

					Logger.log(Log.DEBUG,"MultiChoiceAllSdcardImageActivity.localImagePath.file========="+new File(localUrl).length());
				}catch(Exception e){
					e.printStackTrace();
				}
				if(qrResult!=null){
					qrText=QRCodeTask.toGb2312(qrResult.toString());
				}
				// The fields are written before the message is sent, so the handler reads this
				// run's text.
				if(qrText==null){
					handler.sendEmptyMessage(0);
				}else{
					handler.sendEmptyMessage(1);
				}

			}
		}.start();

	}

}
