/*
 * Previews picked media in a swipeable ViewFlow, reading the list from
 * MultiChoiceAllSdcardImageAndVideoActivity.picListTmp and the picks from its static selectCount
 * map, which is keyed by folder name. onCreate reads the intent extras and fills the video suffix
 * list, then calls init to wire the views. On the first window focus the flow jumps to the start
 * position. Send gathers every pick, splits them into videos and images by suffix, and sets a
 * result on an activity held in activityMap. Editing an image swaps the current entry for the
 * saved copy and moves its selection to the new folder.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.editimage.EditImageActivity;
import com.raltarel.view.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

import selrano.config.AppConstant;
import gallery.VideoGridAdapter;
import logging.Logger;
import trace.ClickTracer;
import app.util.SystemUtil;

/**
 * @Description:多图片选择，查看大图copy
 *
 */
public class MultiChoiceInViewFlowActivityCopy extends BaseActivity {
	/**
	 * 多图片选择Adapter
	 */
	public VideoGridAdapter adapter;
	/**
	 * 当前页
	 */
	public int currentPosition;
	/**图片集合*/
	public ArrayList<HashMap<String, Object>> picList = new ArrayList<HashMap<String, Object>>();
	/**点击的图片位置*/
	public int position = 0;
	/**是否开始加载*/
	public boolean firstLoad = true;
	/**编辑图片按钮*/
	public TextView editButton;
	/**当前文件夹选图的图片数目*/
	public int selectedCountInFolder;
	/**发送按钮*/
	public Button sendButton;
	/**选中的图片上线*/
	public int limitSize;
	/**分类*/
	public String fileName="Pictures";
	/**
	 * Compared with "all" in onActivityResult; when equal, the folder is taken from the current
	 * item's "fileHolder" entry instead of fileName.
	 */
	public String resType;
	public LinearLayout oriImageLayout;
	public CheckBox checkImageBox;
	/**
	 * Filled in onCreate; paths are matched by the text from their last dot onward, dot included,
	 * with an exact, case-sensitive list lookup.
	 */
	public List<String> videoSuffixes = new ArrayList<String>();
	public ViewFlow viewFlow;
	/**来源页面*/
	public String from;
	/**
	 * The value "nocheckImage" hides oriImageLayout, both in init and on each page switch.
	 */
	public String checkImage;
	/**
	 * Starts from the "isImage" intent extra and follows the check box; sent back on back and on a
	 * chat send.
	 */
	public boolean isImage;
	
	
	/**
	 * 发送按钮点击事件
	 */
	public OnClickListener sendClickListener = new OnClickListener() {
		
		@Override
		public void onClick(View arg0) {
			// Start and end of the trace are paired through try/finally, so the end runs even if
			// the body throws.
			ClickTracer.onClickStart(arg0);
			try {
			/* 复数选择时根据文件夹统计 */
			ArrayList<String> selectedArrayList = new ArrayList<String>();
			ArrayList<String> selectedImageAL = new ArrayList<String>();
			ArrayList<String> selectedVideoAL = new ArrayList<String>();

			String suffix = "";
			// Flattens the picks of every folder into one list; a path picked under two folders
			// appears twice.
			Set<String> keys = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet();
			for (String key : keys) {
				selectedArrayList.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
			}
			for (String imagePath : selectedArrayList) {
				// Example: "/x/clip.mp4" gives ".mp4", which is in videoSuffixes, so it goes to
				// the video list; "/x/a.jpg" goes to the image list.
				suffix = imagePath.substring(imagePath.lastIndexOf("."));
				if(videoSuffixes.contains(suffix)){
					selectedVideoAL.add(imagePath);
				}else{
					selectedImageAL.add(imagePath);
				}
			}
			// With nothing picked, nothing happens and this screen stays open.
			if (selectedVideoAL.size() > 0 || selectedImageAL.size() > 0) {// 如果图片或视频路径不为空

				Intent intent = new Intent();
				// Each extra is added only when its list is non-empty, so the receiver finds the
				// key absent rather than empty.
				if (selectedVideoAL.size() > 0)
					intent.putStringArrayListExtra("video", selectedVideoAL);
				if (selectedImageAL.size() > 0)
					intent.putStringArrayListExtra("image", selectedImageAL);
				/**多张图片查看时*/
				if(activityMap.get("multiChoiceDetailImage")!=null){
					activityMap.get("multiChoiceDetailImage").finish();
					activityMap.remove("multiChoiceDetailImage");
				}
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.from"+from);
				// A result is set only while the picker is registered in activityMap; otherwise
				// this screen just finishes.
				if (activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")!=null) {
					// The result code depends on "from"; only the chat case also carries isImage.
					if ("chat".equals(from)) {
						/**聊天*/
							intent.putExtra("isImage", isImage);
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")
								.setResult(RESULT_CANCELED, intent);
						}else if("friendsCircle".equals(from)){
							/** 朋友圈 */
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")
									.setResult(RESULT_OK, intent);
							
						}else if("head_image".equals(from)||"webview".equals(from)){
							/** 修改头像*/
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")
							.setResult(RESULT_CANCELED, intent);
						}else if("report_image".equals(from)){
							/** 投诉圈*/
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")
							.setResult(500, intent);
					} else if ("favorite".equals(from)) {
							// For "favorite" the result goes to the "multiChoiceImage" entry, not
							// to the picker.
							activityMap.get("multiChoiceImage").setResult(300, intent);
					}else if("postword".equals(from)){
						// For "postword" without a PostWordPictureActivity instance, a separate
						// intent is built with code 297, holding all paths, videos included, under
						// "image" plus "activity"="all".
						if(PostWordPictureActivity.getInstance()!=null){
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity").setResult(500, intent);
						}else{
							Intent ointent = new Intent();
							ointent.putExtra("activity", "all");
							ointent.putStringArrayListExtra("image", selectedArrayList);
							activityMap.get("multiChoiceAllSdcardImageAndVideoActivity").setResult(297,
									ointent);
						}
					}else {
						activityMap.get("multiChoiceAllSdcardImageAndVideoActivity")
							.setResult(500, intent);
					}
					
					// After the result is set, the other screens are finished and removed from the
					// map, so later lookups return null.
					if (activityMap.get("multiChoiceImage")!=null) {
						activityMap.get("multiChoiceImage").finish();
						activityMap.remove("multiChoiceImage");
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
	 * Static accessors used by the inner listeners; the setters return the value they were given.
	 */
	public static boolean setIsImage(MultiChoiceInViewFlowActivityCopy view,boolean isImage) {
		view.isImage=isImage;
		return isImage;
	}
	public static boolean getIsImage(MultiChoiceInViewFlowActivityCopy view) {
		return view.isImage;
	}
	public static int setCurrentPosition(MultiChoiceInViewFlowActivityCopy view,int position){
		
		view.currentPosition=position;
		
		return position;
		
	}
	public static int getCurrentPosition(MultiChoiceInViewFlowActivityCopy view){
		
		return view.currentPosition;
		
	}
	/**
	 * Raw types, so callers cast each element to HashMap.
	 */
	public static ArrayList getPicList(MultiChoiceInViewFlowActivityCopy view){
		return view.picList;
	}
	public static List getVideoSuffixes(MultiChoiceInViewFlowActivityCopy view){
		return view.videoSuffixes;
	}
	public static TextView getEditButton(MultiChoiceInViewFlowActivityCopy view){
		return view.editButton;
	}
	public static LinearLayout getOriImageLayout(MultiChoiceInViewFlowActivityCopy view){
		return view.oriImageLayout;
	}
	public static String getCheckImage(MultiChoiceInViewFlowActivityCopy view){
		return view.checkImage;
	}
	public static String getFrom(MultiChoiceInViewFlowActivityCopy view){
		return view.from;
	}
	/**
	 * Given to the adapter; only views with id videoIcon react, and their tag under R.id.videoIcon
	 * must hold the video URL as a String.
	 */
	public OnClickListener onClickListener = new OnClickListener() {

		@Override
		public void onClick(View view) {
			ClickTracer.onClickStart(view);
			try {

			String videoIconUrl =(String) view.getTag(R.id.videoIcon);
			switch (view.getId()) {
			case R.id.videoIcon:
				Intent videoIntent = new Intent();
				videoIntent.setClass(MultiChoiceInViewFlowActivityCopy.this, WebVideoActivity.class);
				videoIntent.putExtra("netPath", videoIconUrl);
				videoIntent.putExtra("imageDisplayType", 4);
				videoIntent.putExtra("isShowWmv", 1);
				startActivity(videoIntent);
				break;
			default:
				break;
			}
			
			}finally {
			ClickTracer.onClickEnd();
		}
	  }
		
	};
	public String savedImagePath = "";
	/**
	 * 加载viewFlow页面
	 */
	public final void init() {
		// Must run after setContentView and after onCreate has set from, checkImage, fileName,
		// limitSize, resType and picList, because each is read here.
		LinearLayout ll_oriImage = (LinearLayout) findViewById(R.id.ll_oriImage);
		oriImageLayout = ll_oriImage;
		if ("chat".equals(from)) {
			ll_oriImage.setVisibility(View.VISIBLE);
		}
		// Checked after the chat case, so "nocheckImage" wins when both apply.
		if ("nocheckImage".equals(checkImage)) {
			Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onClick.checkImage.dnd2==============");
			ll_oriImage.setVisibility(View.GONE);
		}
		checkImageBox = (CheckBox) findViewById(R.id.checkImage);
		boolean is=getIntent().getBooleanExtra("isImage", false);
		isImage=is;
		checkImageBox.setChecked(is);
		checkImageBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				setIsImage(MultiChoiceInViewFlowActivityCopy.this,isChecked);
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onCheckedChanged.isImage=============="+isImage);
			}
		});
		this.sendButton = (Button) findViewById(R.id.send);
		sendButton.setOnClickListener(sendClickListener);
		sendButton.setVisibility(View.VISIBLE);
		
		this.viewFlow = (ViewFlow) findViewById(R.id.view_flow);
		
		// Java evaluates arguments left to right, so countAllSelected() updates
		// selectedCountInFolder before that field is read for the next argument.
		adapter = new VideoGridAdapter(context, picList, countAllSelected(), selectedCountInFolder, fileName, limitSize,
				resType, onClickListener);
		
		viewFlow.setAdapter(adapter);
		
		editButton = (TextView) findViewById(R.id.edit_bt);
		// On each swipe this records the new position and reads its path. Videos hide the edit
		// button and original-image layout. Images show the layout, and show the edit button only
		// when SystemUtil.isArmeabiV7() is true.
		viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
		      @Override
		      public void onSwitched(View view, int position) {  
		    	  Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------position"+position);
		    	  setCurrentPosition(MultiChoiceInViewFlowActivityCopy.this,position);
		    	  String path = ((HashMap) getPicList(MultiChoiceInViewFlowActivityCopy.this).get(getCurrentPosition(MultiChoiceInViewFlowActivityCopy.this))).get(
				"imagePath").toString();
		    	String suffix = path.substring(path.lastIndexOf("."));
				
				if (getVideoSuffixes(MultiChoiceInViewFlowActivityCopy.this).contains(suffix)) {
					getEditButton(MultiChoiceInViewFlowActivityCopy.this).setVisibility(View.INVISIBLE);
					getOriImageLayout(MultiChoiceInViewFlowActivityCopy.this).setVisibility(View.INVISIBLE);
					
				} else {
					if (SystemUtil.isArmeabiV7()) {
						getEditButton(MultiChoiceInViewFlowActivityCopy.this).setVisibility(View.VISIBLE);
					}
					getOriImageLayout(MultiChoiceInViewFlowActivityCopy.this).setVisibility(View.VISIBLE);
				}
				/**nocheckImage时不显示原图选项*/
				if ("nocheckImage".equals(getCheckImage(MultiChoiceInViewFlowActivityCopy.this))) {
					Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onClick.checkImage.dnd==============");
					getOriImageLayout(MultiChoiceInViewFlowActivityCopy.this).setVisibility(View.GONE);
				}
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------currentposition"+getCurrentPosition(MultiChoiceInViewFlowActivityCopy.this));
			}
		});
		Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------viewFlow.getSelectedItemPosition()"+viewFlow.getSelectedItemPosition());
		Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------currentposition-"+currentPosition);
		Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------fileName-"+fileName);
		editButton = (TextView) findViewById(R.id.edit_bt);
		Logger.log(Log.INFO, "MultiChoiceInViewFlowActivityCopy.init------------------------hasCompatibleCPU()"+SystemUtil.isArmeabiV7());
		// On a CPU where isArmeabiV7() is false, the edit button is hidden from the start, and the
		// swipe listener never shows it again.
		if(!SystemUtil.isArmeabiV7()){
			editButton.setVisibility(View.GONE); 
		 }
		editButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {

				// Passes the current item's path; request code 1 is the only one onActivityResult
				// handles.
				Intent intent = new Intent(MultiChoiceInViewFlowActivityCopy.this, EditImageActivity.class);
				intent.putExtra("imagePath", ((HashMap) getPicList(MultiChoiceInViewFlowActivityCopy.this).get(getCurrentPosition(MultiChoiceInViewFlowActivityCopy.this))).get(
						"imagePath").toString());
				MultiChoiceInViewFlowActivityCopy.this.startActivityForResult(intent, 1);
				}finally {
				ClickTracer.onClickEnd();
			}
		  }
			
		});
	}

	/**
	 * @Description:统计当前选择的图片数目
	 * @return int 总共选择数
	 */
	public final int countAllSelected() {
		// Also sets selectedCountInFolder from fileName's entry as a side effect. Example:
		// {"A":[a1,a2],"B":[b1]} with fileName "A" sets it to 2 and returns 3. If fileName has no
		// entry, the field keeps its old value, initially 0.
		ArrayList<String> selectedArrayList = new ArrayList<String>();
		if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName) != null) {
			selectedCountInFolder = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName).size();
		}
		Set<String> keys = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet();
		for (String key : keys) {
			selectedArrayList.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
		}
		return selectedArrayList.size();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only an OK result for request 1 is handled; data is read without a null check.
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == 1) {
				final String realPathFromUri = data.getStringExtra("saveImagePath");
				this.savedImagePath = realPathFromUri;
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------realPathFromUri:"
						+ realPathFromUri);

				// For "all" the list mixes folders, so the current item's own folder is used to
				// find its selection list.
				if (resType.equals("all")) {
					fileName = picList.get(currentPosition).get("fileHolder").toString();
				}
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------fileName-" + fileName);
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------selectCount-"
						+ String.valueOf(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName)));

				// Deselects the original, pre-edit path in its folder.
				if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName) != null
						&& MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName).size() > 0) {
					MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName).remove(
							picList.get(currentPosition).get("imagePath").toString());
				}
				Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------realPathFromUri-"
						+ realPathFromUri);
				// With an empty saved path the original stays deselected, but picList is unchanged
				// and nothing new is picked.
				if (!realPathFromUri.equals("")) {
					// The folder name is the second-to-last segment after the storage prefix is
					// swapped for root_directory. Example: "R/Edited/a.jpg" splits into
					// ["R","Edited","a.jpg"], length 3, so index 1 gives "Edited". A path with no
					// "/" leaves fileName unchanged.
					String folderPath = realPathFromUri.replace(AppConstant.externalStoragePath,
							context.getResources().getString(R.string.root_directory));
					String[] fileArr = folderPath.split("/");
					if (fileArr.length - 2 >= 0)
						fileName = fileArr[fileArr.length - 2];

					// The edited copy replaces the current entry and is put first, and the flow
					// jumps to it.
					picList.remove(currentPosition);
					HashMap<String, Object> item = new HashMap<String, Object>();
					item.put("fileHolder", fileName);
					item.put("imagePath", realPathFromUri);
					picList.add(0, item);
					viewFlow.setSelection(0);
					Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy------------------------fileName-" + fileName);
					// Appends to the folder's existing non-empty list; otherwise a new list
					// holding only this path is stored under the folder.
					if (MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName) != null
							&& MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName).size() > 0) {
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageAndVideoActivity.selectCount !=null");
						MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(fileName).add(realPathFromUri);
					} else {
						Logger.log(Log.DEBUG, "MultiChoiceAllSdcardImageAndVideoActivity.selectCount =null");
						List<String> paths = new ArrayList<String>();
						paths.add(realPathFromUri);
						MultiChoiceAllSdcardImageAndVideoActivity.selectCount.put(fileName, paths);
					}
				}
				// Runs even when the saved path was empty, so the view reflects the deselection.
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.multi_choice_view_flow);
		// Stored with the leading dot to match the substring taken from lastIndexOf(".").
		videoSuffixes.add(".mp4");
		videoSuffixes.add(".3gp");
		videoSuffixes.add(".wmv");
		videoSuffixes.add(".ts");
		videoSuffixes.add(".rmvb");
		videoSuffixes.add(".mov");
		videoSuffixes.add(".m4v");
		videoSuffixes.add(".avi");
		videoSuffixes.add(".m3u8");
		videoSuffixes.add(".3gpp");
		videoSuffixes.add(".3gpp2");
		videoSuffixes.add(".flv");
		videoSuffixes.add(".divx");
		videoSuffixes.add(".rm");
		videoSuffixes.add(".asf");
		videoSuffixes.add(".ram");
		videoSuffixes.add(".mpg");
		videoSuffixes.add(".v8");
		videoSuffixes.add(".swf");
		videoSuffixes.add(".m2v");
		videoSuffixes.add(".asx");
		videoSuffixes.add(".ra");
		videoSuffixes.add(".ndivx");
		videoSuffixes.add(".xvid");

		initTopBar(context.getResources().getString(R.string.preview));
		Intent intent = getIntent();
		// Kept in position as well, since currentPosition changes with swipes while position is
		// used once in onWindowFocusChanged.
		currentPosition = intent.getIntExtra("position", 0);
		position = currentPosition;
		fileName = intent.getStringExtra("fileName");
		// With no "limitsize" extra, the limit defaults to 1.
		limitSize = intent.getIntExtra("limitsize", 1);
		resType = intent.getStringExtra("restype");
		from = intent.getStringExtra("from");
		checkImage=intent.getStringExtra("checkImage");
		Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onClick.checkImage=============="+checkImage);
		// picList is a separate list filled from picListTmp, so removing or inserting entries here
		// leaves picListTmp's list unchanged.
		picList.clear();
		picList.addAll(MultiChoiceAllSdcardImageAndVideoActivity.picListTmp);
		init();
		// Back returns result code 1 with the current isImage.
		backButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {

					Intent intent = new Intent();
					intent.putExtra("isImage", isImage);
					Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onClick.isImage=============="+isImage);
					MultiChoiceInViewFlowActivityCopy.this.setResult(1, intent);
					finish();
					}finally {
					ClickTracer.onClickEnd();
				}
			  }
		});
	}
	

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The hardware back key on its first press acts like the top back button; repeats and
		// other keys return false and are not handled here.
		if(keyCode==KeyEvent.KEYCODE_BACK&&event.getRepeatCount()==0){
			Intent intent = new Intent();
			intent.putExtra("isImage", isImage);
			Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivityCopy.onClick.isImage=============="+isImage);
			MultiChoiceInViewFlowActivityCopy.this.setResult(1, intent);
			finish();
			return true;
		}
		return  false;
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The start page is set on first focus only; firstLoad stops later focus gains, such as
		// returning from EditImageActivity, from jumping back to it.
		if (firstLoad) {
			viewFlow.setSelection(position);
			firstLoad = false;
		}
	}
	
}
