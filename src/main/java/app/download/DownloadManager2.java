/*
 * Runs file downloads on a shared thread pool and, through the same singleton, tracks activity
 * lifecycle state. downloadFile queues a job that fetches the URL built from the uuid, streams the
 * body to savePath plus ".tmp", renames it to savePath, then reports a status code by local
 * broadcast and, when one is given, to a Handler. The pool is created lazily by execute on first
 * use. The lifecycle callbacks keep the last created or resumed activity and a count of started
 * activities, which getTopActivity and isForeground read.
 */
package app.download;

import android.content.Intent;
import android.os.Handler;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Collections;
import java.util.Set;
import java.util.TreeSet;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.RejectedExecutionException;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.util.SelranoUtil;
import selrano.config.AppConstant;
import logging.Logger;
import trace.ClickTracer;

public class DownloadManager2 implements android.app.Application.ActivityLifecycleCallbacks {
	 
	/**
	 * Created when the class loads, so getInstance returns this object unless the public field has
	 * been set to null.
	 */
	public static DownloadManager2 instance = new DownloadManager2(); 
	/**
	 * Synchronized because pool threads remove entries while other threads may use the set; each
	 * finished download job removes its uuid.
	 */
	public Set<String> activeUuids;
	
	public ThreadPoolExecutor executor;

	public DownloadManager2() {
		this.activeUuids = Collections.synchronizedSet(new TreeSet<String>());
	}
	/**
	 * Create instance
	 * @return DownloadManager object
	 */
	public static DownloadManager2 getInstance()
	{
	    if (instance == null)
	        instance = new DownloadManager2();

	    return instance;
	}
	
	
	public final void initExecutor(){
		// Because the queue is unbounded, extra jobs wait in it and the pool stays at its two core
		// threads; the maximum of five is never reached.
		this.executor = new ThreadPoolExecutor(2, 5, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue());
	}
	
	public void download(String uuid,String savePath)
	{
		downloadFile(uuid,savePath,null);
	}

	public void downloadFile( final String uuid,final String savePath , final Handler handler){
		Logger.log(Log.DEBUG, "DownloadFile.downloadFile.uuid==========="+uuid);
		Logger.log(Log.DEBUG, "DownloadFile.downloadFile.savePath==========="+savePath);
		// The Thread object is used only as a Runnable; the pool calls its run method on one of
		// its own threads.
		execute(new Thread() {
			@Override
			public void run() {
				// Status codes: 1 written and renamed into place, 0 written but the rename failed,
				// -1 the server answered 404, -2 any other reply or any exception.
				int ret = -2;
				try{
					// Spaces become %20 before the value goes to SelranoUtil.compressImagePath,
					// whose result is used as the URL.
					URL url = new URL(SelranoUtil.compressImagePath(uuid.replace(" ", "%20"), false));
					URLConnection connection = url.openConnection();
					ClickTracer.instrument(connection);
					HttpURLConnection conn = (HttpURLConnection) connection;
					conn.setRequestMethod("GET");    
					// Asks for an uncompressed body so the bytes written are the file as the
					// server sends it.
					conn.setRequestProperty("Accept-Encoding", "identity");
					conn.setRequestProperty("User-Agent",AppConstant.rootFolderName);
					conn.connect();
					Logger.log(Log.DEBUG,"HttpURLConnection.HTTP_OK=========="+HttpURLConnection.HTTP_OK);
					if(ClickTracer.getResponseCode(conn) == HttpURLConnection.HTTP_OK){
						conn.getContentLength();
						InputStream instream = ClickTracer.getInputStream(conn);
						// The body is renamed to savePath only after the whole stream is read, so
						// a partial body never appears under savePath.
						File file = new File(savePath + ".tmp");
						File parentFile = file.getParentFile();
						if( !parentFile.exists() ){
							parentFile.mkdirs();
						}
						FileOutputStream outstream = new FileOutputStream(file);
						byte[] buffer = new byte[1024*4];
						int i = 0;
						try {
							while( (i = instream.read(buffer)) != -1){
								outstream.write(buffer, 0, i);
							}
							outstream.flush();
						} finally {
							// The nested finally closes the output file even when closing the
							// input stream throws.
							try {
								instream.close();
							} finally {
								outstream.close();
							}
						}
						boolean flag = file.renameTo( new File(savePath) ); 
						ret = flag?1:0;
					}else{
						if( ClickTracer.getResponseCode(conn) == HttpURLConnection.HTTP_NOT_FOUND)
							ret = -1;
					}
				}catch(Exception e){
					// a failed download is reported with status -2
				}
				// Reached on every path, including an exception, so each job sends exactly one
				// broadcast carrying its status and uuid.
				Intent intent = new Intent();
				intent.setAction("chat.media.download.finish");
				intent.putExtra("status", ret);
				intent.putExtra("uuid", uuid);
				AppContext.getLocalBroadcastManager().sendBroadcast(intent);
				
				activeUuids.remove(uuid);
				// The same status code is sent as the message's what value.
				if(handler!=null){
					handler.sendEmptyMessage(ret);
				}
			}

		});
	}
	
	
	public boolean execute(Runnable run) {
		if (this.executor == null) {
			initExecutor();
		}
		try {
			this.executor.execute(run);
			return true;
		} catch (RejectedExecutionException e) {
		}
		return false;
	}
	

	// AppContext also registers an instance as its activity tracker: it keeps the resumed top
	// activity and counts the started ones.

	private android.app.Activity topActivity;
	private int startedCount;

	public android.app.Activity getTopActivity() {
		return topActivity;
	}

	/**
	 * True while no screen of the app is started: its one caller, AppContext.isRunningForeground,
	 * negates it, and every caller of that reads true as "the app is in front".
	 */
	public boolean isForeground() {
		return startedCount == 0;
	}

	@Override
	public void onActivityCreated(android.app.Activity activity, android.os.Bundle savedInstanceState) {
		topActivity = activity;
	}

	@Override
	public void onActivityStarted(android.app.Activity activity) {
		startedCount++;
	}

	@Override
	public void onActivityResumed(android.app.Activity activity) {
		topActivity = activity;
	}

	@Override
	public void onActivityPaused(android.app.Activity activity) {
	}

	@Override
	public void onActivityStopped(android.app.Activity activity) {
		// Kept at zero or above, so an extra stop event cannot make the count negative.
		if (startedCount > 0) startedCount--;
	}

	@Override
	public void onActivitySaveInstanceState(android.app.Activity activity, android.os.Bundle outState) {
	}

	@Override
	public void onActivityDestroyed(android.app.Activity activity) {
		// Cleared only when the destroyed activity is the stored one, so destroying another
		// activity keeps the current reference.
		if (topActivity == activity) topActivity = null;
	}
}
