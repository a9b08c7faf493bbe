/*
 * Keeps download tasks in a static map keyed by their info's code, so one code maps to one
 * DownloadTask2 shared by all callers. getOrStartTask creates and stores a task for a new code or
 * reuses the stored one, and calls startDownload either way. cancelTask pauses a stored task but
 * leaves it in the map, while removeTask and clearTasks drop entries.
 */
package app.download;

import android.content.Context;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import app.model2.DownloadTaskInfo;

import app.contact.DownloadTask2;

import selrano.config.AppConstant;

public class TaskCache {

	public static  Map<String, DownloadTask2> tasks;
	
	static {
		// the apk folder path is built here but not kept
		String apkDir = AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "apk";
	}
	
	static{
		tasks = new HashMap<String, DownloadTask2>();
	}
	

	public static void removeTask(String code){
		if( tasks.containsKey(code)  ){
			tasks.remove(code);
		}
	}
	
	public static void clearTasks(){
		if( tasks != null ){
			tasks.clear();
		}
	}
	
	public static void cancelTask(String code){
		if( tasks.containsKey(code)  ){
			DownloadTask2 task  = tasks.get(code);
			task.pause();
		}
	}

	public static DownloadTask2 getOrStartTask(DownloadTaskInfo downloadTaskInfo,Context mContext) {
		DownloadTask2 task = null;
		if( !tasks.containsKey(downloadTaskInfo.getCode()) ){
			task = new DownloadTask2(downloadTaskInfo, mContext, null);
			tasks.put(downloadTaskInfo.getCode(), task);
		}else{
			task = tasks.get(downloadTaskInfo.getCode());
		}
		task.startDownload();
		return task;
	}
	
}
