package app.download;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

import selrano.config.AppConstant;
import logging.Logger;
import trace.ClickTracer;

/**
 * Progress reaches the handler as int[]{50, percent}; completion as a one-element int[]{100} plus
 * "apkname" in the data bundle; a failed connection or read as int[]{4}.
 */
public class ApkDownloader implements Runnable {
	public Context context;
	public Handler handler;
	public String apkName;
	public String url;

	public ApkDownloader(Context ctx, Handler handler, String url, String apkName) {
		this.context = ctx;
		this.handler = handler;
		this.apkName = apkName;
		this.url = url;
	}

	public final void postMessage(Object object){
		Message msg = handler.obtainMessage();

		msg.obj = object;
		handler.sendMessage(msg);
	}

	@Override
	public void run() {
		// keep the CPU running while the download is in progress
		PowerManager pm = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
		// Partial wake lock keeps the CPU on during the transfer; finally releases it on every
		// path, including exceptions.
		PowerManager.WakeLock wl = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, ApkDownloader.class.getName());
		wl.acquire();
		try {
			URL urlconnection = new URL(url);
			URLConnection connection = urlconnection.openConnection();
			ClickTracer.instrument(connection);
			HttpURLConnection conn = (HttpURLConnection) connection;
			conn.setRequestProperty("User-Agent",AppConstant.rootFolderName);
			conn.connect();
			// getLength
			int fileLength = conn.getContentLength();
			InputStream input = ClickTracer.getInputStream(conn);
			if(input != null){

				// Bytes go to a ".tmp" file first and are renamed to apkName only after both
				// streams are closed.
				File file = new File(AppConstant.appFilesPath + File.separator + ".SELRANO" + "/apk", apkName+".tmp");

				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				Logger.log(Log.DEBUG,"file.getPath() ========> "+file.getPath());
				Logger.log(Log.DEBUG, "File.get : " + file.getAbsolutePath());
				FileOutputStream output = new FileOutputStream(file);
				try {
				byte data[] = new byte[120 * 1024];
				int total = 0;
				int count;
				while ((count = input.read(data)) != -1) {
					total += count;
					// percent = total / fileLength * 100, e.g. 61440 of 122880 bytes gives 50. If
					// the server sends no length, fileLength is -1 and no progress is posted.
					int prog = (int) (total * 1.0 / fileLength * 100);
					// When the length is known, one message is posted for every read, not only
					// when the percent changes.
					if (fileLength > 0) {
						postMessage(new int[]{50, prog});
					}
					output.write(data, 0, count);
				}
				output.flush();
				} finally {
					output.close();
					input.close();
				}
				int[] prog = new int[1];
				prog[0] = 100;
				file.renameTo(new File(AppConstant.appFilesPath + File.separator + ".SELRANO" + "/apk", apkName));
				Message msg = handler.obtainMessage();
				msg.obj = prog;
				Bundle b = new Bundle();
				b.putString("apkname", apkName);
				msg.setData(b);
				handler.sendMessage(msg);
			}else{
				// A null stream posts nothing, so the handler gets no completion message.
				Logger.log(Log.DEBUG,"======= Failed ！! =========");
			}
		} catch (IOException e) {
			e.printStackTrace();
			postMessage(new int[]{4});
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			wl.release();
		}
	}
	
}
