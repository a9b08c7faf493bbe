/*
 * Second level of the local image picker: shows the images of one folder in a three-column grid,
 * with the folder name arriving as the "imagepath" extra. The current selection lives in the
 * static map MultiChoiceAllSdcardImageAndVideoActivity.selectCount, which getSelectedCount
 * flattens for the counter and the adapter, and onResume recounts it after the full-screen viewer
 * returns. Tapping an image opens MultiChoiceInViewFlowActivity over every path in the folder. The
 * confirm button gathers all selected paths, sets a result on the picker activities registered in
 * activityMap according to the "from" extra, and finishes them together with this one.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import selrano.config.AppConstant;

import app.gallery.MultiChoiceAdapter;

import app.model2.ImageConfig;

import trace.ClickTracer;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 *	Description：本地图库图片选择器2层
 */
public class MultiChoiceDetailImageActivity extends BaseActivity{
	public TextView selectCountText;
	
	public Button confirmButton;
	
	public List<ImageConfig> imageList;
	public String rootPath = AppConstant.externalStoragePath;
	public String folderName;
	
	public String title;

	public MultiChoiceDetailImageActivity activityInstance;
	
	public int limitSize;
	public GridView imageGrid;
	public MultiChoiceAdapter imageAdapter;
	
	public String fromSource;
	public ArrayList<String> listPathForPost=new ArrayList<String>();
	
	/**
	 * Rebuilt on each image tap with every path in the folder, in grid order, and handed to the
	 * viewer as "listpath".
	 */
	public ArrayList<String> selectedPaths=new ArrayList<String>();
	public View.OnClickListener imageClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				selectedPaths.clear();
				List<ImageConfig> list=imageList;
				for(ImageConfig info:list)
				{
					selectedPaths.add(info.getCover());
					
				}
				// The adapter tags each cell with its ImageConfig; the index sent as "position" is
				// read from that item's width field.
				ImageConfig info = (ImageConfig) v.getTag();
				int position=info.getWidth();
				Intent intent = new Intent();
				Bundle bundle = new Bundle();
		        intent.putExtra("position", position);
		        bundle.putString("fileName", folderName);
		        bundle.putStringArrayList("listpath", selectedPaths);
		        intent.setClass(context, MultiChoiceInViewFlowActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("limitsize", limitSize);
				intent.putExtra("from", fromSource);
				intent.putExtra("restype", "simgle");
				intent.putExtras(bundle);
				MultiChoiceDetailImageActivity.this.startActivity(intent);
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
	
	public View.OnClickListener confirmClickListener=new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				// Flattens every list in selectCount the same way getSelectedCount does; with
				// nothing selected, the click does nothing and the screen stays open.
				ArrayList<String> listpath2=new ArrayList<String>();
				Iterator<String> iterator = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet().iterator();
		        Object key;
		        while (iterator.hasNext()) {
		            key = iterator.next();
		            listpath2.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
		        }
		        
		        if(listpath2.size()>0)
		        {
		        	Intent intent = new Intent();
					intent.putStringArrayListExtra("image", listpath2);
		        	
		        	// This screen registers itself under "multiChoiceDetailImage" in onCreate, so
		        	// this finishes and unregisters it before any result is set.
		        	if(activityMap.get("multiChoiceDetailImage")!=null)
					{
						activityMap.get("multiChoiceDetailImage").finish();
						activityMap.remove("multiChoiceDetailImage");
					}
		        	
					// Results and the closing of the other picker screens happen only when the
					// all-images picker is registered; otherwise only the finish() below runs.
					if(activityMap.get("multiChoiceAllSdcardImage")!=null)
					{
						// chat, head_image and webview report RESULT_CANCELED and friendsCircle
						// reports RESULT_OK, each with the paths under "image"; favorite and the
						// final fallback set 300 and 500 on the first-level screen instead.
						if("chat".equals(fromSource))
						{
							
							activityMap.get("multiChoiceAllSdcardImage").setResult(Activity.RESULT_CANCELED, intent);
						}
						else if("head_image".equals(fromSource) || "webview".equals(fromSource))
						{
							activityMap.get("multiChoiceAllSdcardImage").setResult(Activity.RESULT_CANCELED, intent);
						}
						else if("friendsCircle".equals(fromSource))
						{
							activityMap.get("multiChoiceAllSdcardImage").setResult(Activity.RESULT_OK, intent);
							
						}
						else if("favorite".equals(fromSource))
						{
							activityMap.get("multiChoiceImage").setResult(300, intent);
							
						}
						else if("postword".equals(fromSource))
						{
							// For postword the code is 500 when a PostWordPictureActivity instance
							// exists; otherwise it is 297, with an extra "activity" of "all" added
							// beside the paths.
							if(PostWordPictureActivity.getInstance()!=null){
								activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
							}else{	
								Intent resultIntent=new Intent();
								resultIntent.putExtra("activity", "all");
								resultIntent.putStringArrayListExtra("image", listpath2);
								activityMap.get("multiChoiceAllSdcardImage").setResult(297, resultIntent);
							}
						}
						else
						{
							activityMap.get("multiChoiceImage").setResult(500, intent);
						}
						
						// The first-level folder list and the all-images picker are finished after
						// their result is set, so both close together with this screen.
						if(activityMap.get("multiChoiceImage")!=null)
						{
							activityMap.get("multiChoiceImage").finish();
							activityMap.remove("multiChoiceImage");
						}
						activityMap.get("multiChoiceAllSdcardImage").finish();
						activityMap.remove("multiChoiceAllSdcardImage");
					}
					finish();
		        }
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};
    
    public View.OnClickListener backClickListener = new View.OnClickListener() {
		
		@Override
		public void onClick(View v) {
			ClickTracer.onClickStart(v);
			try {
				if(v.getId()==R.id.title_back)
				{
					back();
				}
			} finally {
				ClickTracer.onClickEnd();
			}
		}
	};

	/**
	 * 返回事件
	 */
    public void back(){
    	finish();
	}
    
    /**
     * Sums the sizes of all lists kept under the keys of selectCount; for example, lists of 2 and
     * 3 paths under two keys give 5.
     */
    public final int getSelectedCount()
    {
    	ArrayList<String> listpath=new ArrayList<String>();
		Iterator<String> iterator = MultiChoiceAllSdcardImageAndVideoActivity.selectCount.keySet().iterator();
        Object key;
        while (iterator.hasNext()) {
            key = iterator.next();
            listpath.addAll(MultiChoiceAllSdcardImageAndVideoActivity.selectCount.get(key));
        }
        
        return  listpath.size();
    }
    /** 
     * 读取sd卡指定文件夹内图片信息
     */
    public final List<ImageConfig> loadImages() {
    	// Queries all external images newest-first by date_modified and keeps those in the chosen
    	// folder; projection column 2 is DATA, the file path.
    	List<ImageConfig> list = new ArrayList<ImageConfig>();
    	List<String> folderNames = new ArrayList<String>();
    	
        Uri QUERY_URI = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
        String[] projection = new String[] {
                MediaStore.Images.ImageColumns._ID,
                MediaStore.Images.ImageColumns.DISPLAY_NAME,
                MediaStore.Images.ImageColumns.DATA,
                MediaStore.Images.ImageColumns.SIZE};
        
        ContentResolver cr = getContentResolver();
        String orderBy = "date_modified desc" ;

        Cursor c = cr.query(QUERY_URI, projection, null, null, orderBy);
        if (c != null) {
            while (c.moveToNext()) {
            	// Each kept item stores the MediaStore _ID in banner, the path in cover, "image"
            	// in logo and the folder name in icon.
            	ImageConfig info = new ImageConfig();
            	info.setBanner(c.getString(c.getColumnIndex(MediaStore.Images.ImageColumns._ID)));
            	info.setCover(c.getString(2));
            	info.setLogo("image");//标志图片
            	//判断图片是否属于某个文件夹
            	String sdPath=c.getString(2).replace(rootPath+ File.separator, "");
            	String [] path_spit = sdPath.split("/");
            	info.setIcon(folderName);
            	File file=new File(c.getString(2));
            	String  fileName=file.getParentFile().getName();
            	// Matching uses the parent directory's name alone, so images from every directory
            	// with that name are listed; files directly in the root are listed only when the
            	// folder is the root_directory label, which the first-level screen assigns to
            	// them.
            	if(fileName.equals(folderName))
            	{
            		list.add(info);
            	}
            	else if(path_spit.length == 1 && getResources().getString(R.string.root_directory).equals(folderName)){
            		list.add(info);
                }
            }
            c.close();
        }
        return list;
    }

    @Override
    public void onBackPressed() {
    	back();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_choice_detail_image);
        activityInstance=this;
        // Registered so a confirm on this screen or the first-level screen can finish it through
        // activityMap.
        activityMap.put("multiChoiceDetailImage", this);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras is used without a check, so the launching intent must carry extras; limitsize
        // reads 0 when absent.
        folderName = bundle.getString("imagepath");
        title=bundle.getString("title");
        limitSize=bundle.getInt("limitsize");
        fromSource = bundle.getString("from");
        initTopBar(title);
        
        imageGrid=(GridView) findViewById(R.id.lvImage_detail_list);
        
        confirmButton=(Button) findViewById(R.id.confirmPicBtn);
        selectCountText = (TextView) findViewById(R.id.pic_select_count);
        selectCountText.setText(Integer.toString(getSelectedCount()));
        
        confirmButton.setVisibility(View.VISIBLE);
        selectCountText.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(confirmClickListener);

		backButton = (ImageButton)findViewById(R.id.title_back);
    	
    	if(backButton != null){
    		backButton.setOnClickListener(backClickListener);
    	}
    	
        // Loaded once here; onResume refreshes only the selection counts on this same list.
        imageList = loadImages();
        
        imageGrid.setNumColumns(3);
        imageAdapter = new MultiChoiceAdapter(context, imageList, imageClickListener,getSelectedCount(),limitSize);
        imageAdapter.setCountText(selectCountText);
        
        imageGrid.setAdapter(imageAdapter);
    }

	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Handles only the first event of a held back key and consumes it, so the default back
		// handling does not also run.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			back();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// Returning from the viewer may change selectCount, so both the adapter and the counter
		// are refreshed.
		imageAdapter.updateItems(imageList,getSelectedCount());
		selectCountText.setText(Integer.toString(getSelectedCount()));
	}
}
