/*
 * Downloads the file at info.getRemark() over HTTP into a ".tmp" file under info.getPath(), and
 * renames it to info.getTitle() once it is complete. startDownload starts a DownloadThread, whose
 * run first calls prepareFile to learn the total size (kept in info's id) and to pre-size the temp
 * file. It then asks for the remaining bytes with a Range header that starts at info's level, and
 * falls back to a full GET when the server does not answer 206. Progress is saved through
 * DownloadInfoDao and posted to the handler as what=1 messages, with the code in obj and the
 * percent in arg1. The status field is shared between callers and the thread: pause() sets it, and
 * the read loops poll it.
 */
package app.contact;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import app.api.DefaultResultListener;
import app.model2.DownloadTaskInfo;
import app.model2.LongValue;
import app.store.DownloadInfoDao;
import api.bridge.SettingApi;
import selrano.config.AppConstant;
import logging.Logger;
import trace.ClickTracer;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

public class DownloadTask2 {
	public int status = DownloadThread.INIT;//1为初始化 2为执行下载 3为暂停
	public DownloadTaskInfo info; //断点下载信息
	public Context context; 
	public int progress = 0;//下载进度
	/**
	 * The default handler only logs what=1 messages; the constructor replaces it when given a
	 * non-null handler.
	 */
	public Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch(msg.what){
			case 1:
				Logger.log(Log.DEBUG, msg.obj + "==============myHandler================== " + msg.arg1);
				break;
			}
		}
	};
	public DownloadTask2(DownloadTaskInfo info, Context context, Handler handler) {
		this.info = info;
		this.context = context;
		if (handler != null) {
			this.handler = handler;
		}
		// Restores the percent from saved state, where level is bytes done and id is the total:
		// level 2500 of id 10000 gives 25. When id is 0, progress stays 0.
		if(this.info.getId() != 0)
		progress = (int) (this.info.getLevel() * (double)1 / this.info.getId() * 100 );
	}
	/**
	 * @功能: 开始下载
	 */
	public void startDownload(){
		// 已下载大小超过总大小时从头重新下载
		if(progress>100)
		{
			// Progress above 100 means level is past the total, for example 12000 of 10000 gives
			// 120, so the download starts again from byte 0.
			info.setLevel(0);
		}
		// Status is set before the thread starts, so getStatus reads as downloading at once.
		status = DownloadThread.DEFUALT;
		new DownloadThread().start();//启动下载线程
	}
	/**
	 * 下载线程
	 */
	public class DownloadThread extends Thread {
		/**准备下载*/
		private static final int INIT = 1;
		/**暂停*/
		private static final int PAUSE = 3;
		/**正在下载*/
		private static final int DEFUALT = 2;
		/**
		 * @功能：下载线程
		 */
		@Override
		public void run() {
			Logger.log(Log.DEBUG, "jdoe --------download 1");
			// This must run first. It sets info's id to the total size, which the Range header and
			// the progress math below depend on. If it fails, the task is paused and nothing is fetched.
			prepareDownload();
			// prepareFile's catch sets PAUSE, so a failed size lookup ends the run here.
			if (getStatus() == DownloadThread.PAUSE) {
				return;
			}
			Logger.log(Log.DEBUG, "jdoe --------download 2");

			//新建输入流用于下载
			InputStream is = null;
			//新建随机访问对象用于下载
			RandomAccessFile rsf = null;
			//新建http连接
			HttpURLConnection connection = null;
			//新建文件输出流
			OutputStream output=null;
			try {
				URL url = new URL(info.getRemark());//打开文件链接
				URLConnection urlC = url.openConnection();
				ClickTracer.trace(urlC);
				connection = (HttpURLConnection) urlC;
				connection.setConnectTimeout(5000);//设置连接过期时间为5000ms
				connection.setRequestMethod("GET");//设置以Get方式连接
				connection.setRequestProperty("Accept-Encoding", "gzip,deflate,sdch,identity");
				connection.setRequestProperty("User-Agent", AppConstant.rootFolderName);
				/**检验是否能够以Range方式连接*/
				connection.setRequestProperty("Range", "bytes="+info.getLevel()+"-"+(info.getId()-1));
				// The Range end is inclusive: level 4096 and id 10000 give bytes=4096-9999.
				connection.connect();
				Logger.log(Log.DEBUG, "jdoe --------download connection.getResponseCode() |"+ClickTracer.getResponseCode(connection));
				// 不支持断点续传时重新发起完整请求
				if (ClickTracer.getResponseCode(connection) != HttpURLConnection.HTTP_PARTIAL) {
					// The server ignored the Range, so a fresh request without it is made.
					// Anything but 200 ends the run with status unchanged, and level resets to 0
					// because the full body starts at byte 0.
					connection.disconnect();
					urlC = url.openConnection();
					ClickTracer.trace(urlC);
					connection = (HttpURLConnection) urlC;
					connection.connect();
					if (ClickTracer.getResponseCode(connection) != HttpURLConnection.HTTP_OK){
						connection.disconnect();
						return;
					}
					info.setLevel(0);
				}
				// A length of -1 means the size is unknown. The body is then streamed from the
				// start through a plain FileOutputStream, and the total is taken afterwards from
				// the file's length.
				if (connection.getContentLength() == -1) {
					/**InputStream用来指定输入流打开用于读取的数据源，此处为网络文件连接*/
					is = ClickTracer.getInputStream(connection);
					/**在本地新建名为title后缀名为tmp的文件，将流导入到该缓存文件中*/
					output = new FileOutputStream(info.getPath()+File.separator+info.getTitle()+".tmp");
					/**使用字节输入流读取网络文件的输入流*/
					byte buffer[] = new byte[1024 * 4];
					while (true) {
						int size = is.read(buffer);
						/**读到流末尾时结束*/
						if (size == -1) {
							break;
						}
						// On pause this returns with a partial temp file; the finally block still
						// closes the streams.
						if(getStatus()==DownloadThread.PAUSE){
							return;
						}
						/**将读取到的输入流内容缓存到本地文件中*/
						output.write(buffer, 0, size);
					}
					File file = new File(info.getPath()+File.separator+info.getTitle()+".tmp");
					int fileLength = (int) file.length();
					file.renameTo(new File(info.getPath()+File.separator+info.getTitle()));
					// The actual file length becomes the total, is saved with the record, and is
					// reported as 100 percent.
					info.setId(fileLength);
					DownloadInfoDao.getInstance(context).saveDownloadInfo(info);
					DownloadInfoDao.getInstance(context).updateCompleteSize(info.getCode(), fileLength);
					info.setLevel(fileLength);
					if (handler != null) {
						Message msg = Message.obtain();
						msg.obj = info.getCode();
						msg.arg1 = 100;
						msg.what = 1;
						handler.sendMessage(msg);
					}
				} else {
					/**新建一个随机访问文件对象用来访问保存在本地的缓存文件*/
					rsf = new RandomAccessFile(info.getPath()+File.separator+info.getTitle()+".tmp", "rwd");
					/**直接移动指针至上次下载的位置*/
					rsf.seek(info.getLevel());
					/**InputStream用来指定输入流打开用于读取的数据源，此处为网络文件连接*/
					is = ClickTracer.getInputStream(connection);
					byte buffer[] = new byte[1024 * 4];
					int size = 0;
					// If prepareFile found no size, the total is the current offset plus this
					// response's length: 0 + 5000 gives 5000.
					if (info.getId() == 0) {
						info.setId(info.getLevel() + connection.getContentLength());
					}
					/**记录已下载文件的大小*/
					int downLoadFileSize = info.getLevel();
					/**开始接收网络文件流，并写到本地文件中*/
					while ((size = is.read(buffer)) != -1&&getStatus()!=DownloadThread.PAUSE){
						rsf.write(buffer, 0, size);
						downLoadFileSize += size;
						/**此处是在上次下载基础上计算此次下载后的百分比*/
						progress = (int) (downLoadFileSize * (double)1 / info.getId() * 100);
						if(getProgress()==100){
							File file = new File(info.getPath()+File.separator+info.getTitle()+".tmp");
							file.renameTo(new File(info.getPath()+File.separator+info.getTitle()));
						}
						// The completed size is saved after every chunk, so a later run resumes
						// from the last written byte.
						DownloadInfoDao.getInstance(context).updateCompleteSize(info.getCode(), downLoadFileSize);
						info.setLevel(downLoadFileSize);
						if (handler != null) {
							Message msg = Message.obtain();
							msg.obj = info.getCode();
							msg.arg1 = getProgress();
							msg.what = 1;
							handler.sendMessage(msg);
						}
					}
				}
			} catch (Exception e) {
				Logger.log(Log.DEBUG, "jdoe --------download 5 Exception |"+e.getMessage());
				// An exception leaves the task paused, which looks to callers like a user pause.
				status = DownloadThread.PAUSE;
				e.printStackTrace();
			} finally {
				try {
					/**关闭网络连接、输入流、输出流、本地访问对象*/
					if (is != null) {
						is.close();
					}
					if (output != null) {
						output.close();
					}
					if (rsf != null) {
						rsf.close();
					}
				} catch (Exception e2) {
					e2.printStackTrace();
				}
				if (connection != null) {
					connection.disconnect();
				}
			}
		}
		/**
		 * @功能: 准备下载
		 */
		public void prepareDownload() {
			prepareFile();
		}
		/**
		 *@功能：准备文件，将文件创建在本地，并设置文件的大小
		 */
		public final void prepareFile() {
			try {
				URL url = new URL(info.getRemark());//打开文件链接
				URLConnection urlConn = url.openConnection();
				ClickTracer.trace(urlConn);
				HttpURLConnection connection = (HttpURLConnection) urlConn;
				connection.setConnectTimeout(3*1000);//设置连接过期时间为3000ms
				connection.setRequestMethod("GET");//设置以get方式连接
				connection.setRequestProperty("User-Agent", AppConstant.rootFolderName);
				int totalSize;
				// For URLs containing configF, the size comes from a setting lookup, and a missing
				// value gives 0. Otherwise it comes from the Content-Length header; a request that
				// fails throws on the response code instead of reading as an unknown length.
				if(info.getRemark().contains(AppConstant.configF)){
					LongValue value=new SettingApi(context).getFileSize(new DefaultResultListener(), info.getRemark());
					if(value!=null){
						totalSize=(int) value.getValue();
					}else{
						totalSize=0;
					}
				}else{
					ClickTracer.getResponseCode(connection);
					totalSize = connection.getContentLength();//获取文件的长度
				}
				// A content length of -1 becomes 0, which makes the run derive the size from the
				// response.
				if(totalSize<0){
					totalSize = 0;
				}
				File file = new File(info.getPath()+File.separator+info.getTitle()+".tmp");
				File parentFile = file.getParentFile();
				if (!parentFile.exists()) {
					parentFile.mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}
				//RandomAccessFile类用来往本地文件中回写文件
				RandomAccessFile randomAccessFile = new RandomAccessFile(file,"rwd");
				// setLength keeps the existing bytes up to totalSize, so a partial file from an
				// earlier run survives when the size is unchanged; a size of 0 empties it.
				randomAccessFile.setLength(totalSize);
				randomAccessFile.close();
				connection.disconnect();
				// id is the total-size field that the Range header and the percent math read.
				info.setId(totalSize);
				Logger.log(Log.DEBUG, "jdoe ---downPath------  fileSize " + totalSize);
				// Saving here lets the constructor compute the progress of a later task built from
				// the stored record.
				DownloadInfoDao.getInstance(context).saveDownloadInfo(info);
			} catch (Exception e) {
				Logger.log(Log.DEBUG, "jdoe ---downPath------  Exception " + e.getMessage());
				// On failure id becomes 0, which the constructor treats as no progress, and the task
				// is paused, as a failed download is.
				info.setId(0);
				status = DownloadThread.PAUSE;
				e.printStackTrace();
			}
		}
	}
	public int getProgress() {
		return progress;
	}
	public int getStatus() {
		return status;
	}
	//暂停
	public void pause(){
		// This only sets the flag; a running thread stops at its next loop check.
		status = DownloadThread.PAUSE;
	}
	public void setHandler(Handler handler) {
		this.handler = handler;
	}
}
