/*
 * Watches the external image store and reports a likely screenshot. On each change it compares the
 * image count with the last one seen, then takes the most recently modified image. If that image
 * was added within the last 1.5 seconds and its path contains "screenshot", it copies the image
 * into app-private storage and broadcasts SEND_SCREENSHOT_MESSAGE_ACTION with the original path.
 * startObserve registers a second observer built from the same context and kept in instance, and
 * stopObserve unregisters that one, so both must be called on the same object.
 */
package com.artifex.wmv;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 截屏监听
 *
 */
public class ScreenshotContentObserver extends ContentObserver {

    public static final String SEND_SCREENSHOT_MESSAGE_ACTION = "com.raltarel.civetphone.send_screenshot_message_action";

    private Context mContext;
    private String filePath;
    //图片个数
    private int imageNum;
   private ScreenshotContentObserver instance;
    public ScreenshotContentObserver(Context context) {
        super(null);
        this.mContext = context;
    }

    private void doReport(String screenShotFilePath) {
        Intent intent = new Intent(SEND_SCREENSHOT_MESSAGE_ACTION);
		Message msg = new Message();
		msg.what = 1;
		String[] s = screenShotFilePath.split("/");
		String sname = screenShotFilePath;
		// The private copy is named after the last path segment, so a later screenshot with the
		// same name overwrites it; a path with no slash is used whole.
		if(s.length>0)
			sname = s[s.length-1];
		try {
			FileInputStream is = new FileInputStream(screenShotFilePath);
			FileOutputStream os = mContext.openFileOutput(sname, Context.MODE_PRIVATE);
			byte[] byt = new byte[2048];
			int length = 0;
			while( (length = is.read(byt))!= -1){
				os.write(byt,0,length);
			}
			is.close();
			os.flush();
			os.close();		
			mContext.getFilesDir().getAbsolutePath();
			Bundle bundle = new Bundle();
			bundle.putString("path", screenShotFilePath);
			msg.setData(bundle);
			intent.putExtra("path",screenShotFilePath);
		}catch (Exception e) {
			e.printStackTrace();
			Bundle bundle = new Bundle();
			bundle.putString("path", "");
			msg.setData(bundle);
			intent.putExtra("path",screenShotFilePath);
		}
		// Sent even when the copy fails; the path extra is the original path in both cases.
		mContext.sendBroadcast(intent);
    }
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);

        String[] mediaProjections = {
        	MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.ImageColumns.DATA,
        };
    	Cursor cursor = null;
        try {
        	cursor = mContext.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
        		mediaProjections, null , null, MediaStore.MediaColumns.DATE_MODIFIED + " desc");
        	if(cursor==null)
        		 return;
        	int newImageNum = cursor.getCount();
        	// Zero means there is no baseline yet, so the first change is checked too. After that
        	// only growth is checked, and deletions or edits just update the count.
        	if(imageNum ==0){
        		imageNum = newImageNum;
        	}else{
        		if(imageNum<newImageNum){
        			imageNum = newImageNum;
        		}else{
        			imageNum = newImageNum;
        			return;
        		}
        	}
            if (cursor.moveToFirst()) {
            	int index_ContentUrl = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            	filePath = cursor.getString(index_ContentUrl);
            	int index_DateAdd = cursor.getColumnIndex(MediaStore.Images.Media.DATE_ADDED);
                long addTime = cursor.getLong(index_DateAdd);
                if(matchAddTime(addTime)&&matchPath(filePath)){
                	doReport(filePath);
                }
            }
        }catch (Exception e) {
			e.printStackTrace();
		}  
		finally{
	   		if(cursor != null){
	   		    try{
	   		    	cursor.close();
	   		    }catch (Exception e) {
	   		    	e.printStackTrace();
				} 
	   		 }	
        }
        }

    private boolean matchAddTime(long addTime) {
        long now_time = System.currentTimeMillis();
        // DATE_ADDED is in seconds, so it is scaled to milliseconds. An image added 1 second ago
        // gives about 1000 and matches; one added 2 seconds ago does not.
        long from_added = ((now_time - (addTime * 1000)));
        return from_added < 1500;
    }

    private boolean matchPath(String str) {
        return str.toLowerCase().contains("screenshot");
    }

    private void register() {
		// From API 29 on, descendant notifications are also delivered, so changes reported on
		// individual image URIs reach onChange.
		if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
			mContext.getContentResolver().registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this);
		} else {
			mContext.getContentResolver().registerContentObserver(
					MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
		}
    }

    private void unregister() {
        mContext.getContentResolver().unregisterContentObserver(this);
    }

	public void startObserve() {
		if(instance==null)
			instance=new ScreenshotContentObserver(mContext);
		instance.register();
	}

	/**
	 * 停止监听截屏
	 */
	public void stopObserve() {
		if(instance!=null){
			instance.unregister();
		}
	}

}
