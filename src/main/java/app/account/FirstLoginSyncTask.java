/*
 * Runs the first-login data sync off the UI thread. doInBackground clears the contact cache,
 * starts the face-data download, replaces the stored contacts for the user's full name with the
 * server's list, then calls syncChannels. Face data uses two nested threads: downloadFaceData asks
 * the server for a threshold, an MD5 and a URL, and stores the first two in user preferences. It
 * then hands the URL to downloadFile, which reads the MD5 back to check the downloaded bytes.
 * syncChannels replaces the stored subscriptions, aligns the local ChannelService menu entries and
 * the app menu with them, and broadcasts when anything changed.
 */
package app.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.util.Log;

import com.raltarel.chat.R;
import com.raltarel.civetphone.app.AppContext;

import app.api.DefaultResultListener;
import app.model2.FaceRecognitionInfo;
import app.model2.KeyedEntry;
import app.model2.MenuItemInfo;
import app.model2.PreferenceConfig;
import app.model2.SubscribeMainBean;
import app.model2.Contacts;
import app.store.AppMenuManager;
import app.store.ContactDao;
import app.store.ContacterManager;
import app.store.OaMenuManager2;
import app.store.SubscribeManager;
import app.store.VCardRemoteManager;
import api.bridge.BookingGateway;
import api.bridge.DataGateway;
import api.bridge.FormApi;
import api.bridge.ItemApi;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;
import selrano.config.AppConstant;
import app.pref.UpdateTimePrefs;
import logging.Logger;
import trace.ClickTracer;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * doInBackground always returns null, so the Integer result carries nothing.
 */
public class FirstLoginSyncTask extends AsyncTask<String, Integer, Integer> {
	/**
	 * Its default title and tag form the jid that owns the synced contacts.
	 */
	public PreferenceConfig user;
	public Context context;

	public FirstLoginSyncTask(Context context, PreferenceConfig user) {
		super();
		this.user = user;
		this.context = context;
		new ArrayList<>();
	}

	@Override
	public Integer doInBackground(String... params) {
		// userCache is static and checked for null, so clearing is skipped when it was never
		// created.
		if(ContacterManager.userCache != null) {
			ContacterManager.userCache.clear();
		}

		Logger.log(Log.DEBUG, "zlt -----------------------FirstLoginDownloadVCardAndHeadPhotoTask  doInBackground ");

		// Both calls only obtain the singletons with this context; their return values are
		// discarded.
		VCardRemoteManager.getInstance(context, user);
		DataGateway.getInstance(context);

		// addDomain joins title and tag. The result is lower-cased with Locale.ENGLISH only when
		// it has a value, so the contact key does not depend on the device locale.
		String fullName = StringUtil.addDomain(user.getDefaultTitle(), user.getTag());
		if(StringUtil.hasValue(fullName)) {
			fullName = StringUtil.addDomain(user.getDefaultTitle(), user.getTag()).toLowerCase(Locale.ENGLISH);
		}

		// Returns at once: the download runs on its own thread and may finish after this task.
		downloadFaceData();

		Logger.log(Log.DEBUG, "zlt -----------------------FirstLoginDownloadVCardAndHeadPhotoTask  isFirstStart ");

		// The last contact time stored for this jid is sent to listPttInfos together with the
		// title.
		String latestInfoUpdateTime = ContactDao.getInstance(context).getLastContactTime(fullName);

		FormApi contactApi = new FormApi(context);

		// 从接口获取通信录
		List<Contacts> contacts = contactApi.listPttInfos(new DefaultResultListener(), user.getDefaultTitle(), latestInfoUpdateTime);
		// A null list leaves stored contacts untouched. A non-null list, even an empty one,
		// deletes every contact under this jid and then saves the reply with each entry stamped
		// with that jid, so the store mirrors the reply.
		if(contacts != null) {
			ContactDao.getInstance(context).deleteByJid(fullName);
			for(Contacts contact : contacts) {
				contact.setJid(fullName);
			}
			ContactDao.getInstance(context).saveContacts(contacts);
		}

		//同步频道
		try {
			syncChannels(context);
			// Saved only when syncChannels returns without an IllegalStateException; its early
			// return on an empty subscription list still reaches this line.
			SelranoUtil.saveLoginSetting(context, "isFirstStart", user.isVisible());
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}

		return null;
	}

	/**
	 * Starts a thread and returns immediately. filePath is the remote URL and fileTempPath is the
	 * final local path. faceFileTime is recorded only after a verified download, so after a
	 * failure the next downloadFaceData sends the old time again.
	 */
	public final void downloadFile(final String filePath, final String fileTempPath,final String faceFileTime) {
		new Thread() {
			@Override
			public void run() {
				HttpURLConnection httpConnection = null;
				InputStream inputStream = null;
				FileOutputStream outputStream = null;
				try {
					//下载
					String path = filePath.trim();
					path = SelranoUtil.compressImagePath(path, false);
					URL url = new URL(path);
					URLConnection conn =  url.openConnection();
					ClickTracer.trace(conn);
					httpConnection = (HttpURLConnection)conn;

					String saveFileName =  fileTempPath;

					httpConnection.setRequestMethod("GET");
					// identity asks the server not to compress the body, so the streamed bytes are
					// the file itself and can match the MD5.
					httpConnection.setRequestProperty("Accept-Encoding", "identity");
					httpConnection.setRequestProperty("User-Agent", AppConstant.rootFolderName);
					httpConnection.connect();
					Logger.log(Log.DEBUG, "sz---downloadNetFile--------007-----------HttpURLConnection.HTTP_OK" + HttpURLConnection.HTTP_OK);
					Logger.log(Log.DEBUG, "sz---downloadNetFile--------007-----------" + url);

					// Any status other than 200 writes nothing and keeps the existing file and
					// timestamp.
					if (ClickTracer.getResponseCode(httpConnection) == HttpURLConnection.HTTP_OK) {
						Logger.log(Log.DEBUG, "do===http200111");
						int contentlength=httpConnection.getContentLength();
						Logger.log(Log.DEBUG, "do===11111" + "+" +  contentlength);
						inputStream = ClickTracer.getInputStream(httpConnection);
						byte[] data = new byte[1024];

						// 先写入临时文件
						File file = new File(saveFileName + "." + getId() + ".tmp"); // this download's own: other syncs fetch the same file
						Logger.log(Log.DEBUG, "do===22222");
						//若该目录不存在，自动创建文件夹
						File rootFile = file.getParentFile();
						// The result of mkdirs is not checked; if the folder is still missing, the
						// FileOutputStream below throws and the catch logs it.
						if (!rootFile.exists()) {
							rootFile.mkdirs();
						}

						Logger.log(Log.DEBUG, "do===33333");
						outputStream = new FileOutputStream(file);

						int num = -1;
						MessageDigest digest = MessageDigest.getInstance("MD5");

						Logger.log(Log.DEBUG, "do===44444");
						// Each chunk is written and hashed in the same pass, so the digest covers
						// exactly the bytes on disk.
						while ((num = inputStream.read(data)) != -1) {
							Logger.log(Log.DEBUG, "do===55555");
							outputStream.write(data, 0, num);
							digest.update(data, 0, num);
						}
						// The streams are closed here before the rename; the finally block closes
						// them again through closeQuietly.
						inputStream.close();
						outputStream.flush();
						outputStream.close();

						if (file.exists()) {
							// downloadFaceData stored this MD5 just before starting the download.
							// If none is stored, matchesMd5 returns false and the file is deleted.
							String expectedMd5 = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE)
									.getString("Face_dat_MD5", null);
							if (matchesMd5(digest.digest(), expectedMd5)) {
								File newfileforfinish = new File(saveFileName);
								// The final path receives the file in one rename only after the
								// whole body was written and verified, so it never holds a partial
								// download.
								file.renameTo(newfileforfinish);

								//更新标识
								UpdateTimePrefs.putPref(context, "faceFileTime", faceFileTime);
							} else {
								Logger.log(Log.DEBUG, "do===md5 mismatch");
								file.delete();
							}
						}
					}
				} catch (Exception e) {
					Logger.log(Log.DEBUG, "do eeeee" + e.toString());
				} finally {
					closeQuietly(inputStream);
					closeQuietly(outputStream);
					if (httpConnection != null) {
						httpConnection.disconnect();
					}
				}

			}
		}.start();
	}

	/**
	 * Used in finally so that a failing close cannot replace the outcome of the download.
	 */
	private static void closeQuietly(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException ignored) {
			}
		}
	}

	/**
	 * Turns the digest into lower-case hex, two digits per byte: byte -1 masks to 255 and gives
	 * "ff", byte 10 gives "0a". The hex is then compared case-insensitively with the trimmed
	 * expected string, so upper-case or padded values still match. A null expected value never
	 * matches.
	 */
	private static boolean matchesMd5(byte[] hash, String expected) {
		if (expected == null) {
			return false;
		}
		StringBuilder sb = new StringBuilder();
		for (byte b : hash) {
			sb.append(String.format(Locale.ENGLISH, "%02x", b & 0xff));
		}
		return sb.toString().equalsIgnoreCase(expected.trim());
	}

	/**
	 * Does nothing when offline. Otherwise the server query runs on a new thread, which in turn
	 * starts the download thread.
	 */
	public final void downloadFaceData(){
		if(SystemUtil.isNetworkConnected(context)) {
			new Thread() {
				@Override
				public void run() {
					//获取阈值、MD5和下载地址
					ItemApi itemApi = new ItemApi();
					// This local name shadows the user field; the login config is reloaded instead
					// of using the task's field.
					String user = SelranoUtil.getLoginConfig(context).getDefaultTitle();
					// Without a stored faceFileTime, the fixed default string is sent.
					String faceTime = UpdateTimePrefs.getStringPrefOrDefault(context,
							"1900-01-01 00:00:00", "faceFileTime");
					FaceRecognitionInfo faceRecognitionInfo = itemApi.getFaceTracker(new DefaultResultListener(false),
							user, faceTime);

					// When no info comes back or its tracker URL is empty, nothing is stored or
					// downloaded.
					if(faceRecognitionInfo != null && !"".equals(faceRecognitionInfo.getTrackerUrl())){
						//存门限和dat的md5
						SharedPreferences sharedPreferences = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
						Logger.log(Log.DEBUG, "===========xmpp============CivetUtil.databaseName==" + SelranoUtil.userPrefsName);
						// apply() updates the in-memory preferences at once, so downloadFile's
						// later getString sees the MD5 even before the disk write ends.
						sharedPreferences.edit().putString("Face_threshold", "" + faceRecognitionInfo.getThreshold()).apply();
						sharedPreferences.edit().putString("Face_dat_MD5", faceRecognitionInfo.getDatMD5()).apply();
						// 文件保存路径
						String filePath = context.getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(context).getDefaultTitle() + "_face.dat";
						//开启下载
						downloadFile(faceRecognitionInfo.getTrackerUrl(), filePath,faceRecognitionInfo.getUpdateTime());
					}
				}
			}.start();
		}

	}

	/**
	 * 同步频道、菜单
	 *
	 */
	public final void syncChannels(Context context) {
		BookingGateway bookingGateway = new BookingGateway();
		// Stored subscriptions are replaced only when the reply is non-empty. A null or empty
		// reply returns early and leaves the menus and the public_refresh flag untouched.
		List<SubscribeMainBean> list = bookingGateway.getPublicSrvByCatalog(new DefaultResultListener(), SelranoUtil.getLoginConfig(context).getDefaultTitle(), -1, 1000, 1);

		if(list != null && list.size() != 0) {
			//先删除数据库，再插入数据
			SubscribeManager.getInstance(context).deleteAll();
			SubscribeManager.getInstance(context).saveAll(list);
		} else {
			return;
		}

		boolean isChange = false;

		List<MenuItemInfo> channels = OaMenuManager2.getInstance(context).getFuncsByModule("ChannelService");//本地菜单中的频道
		if(channels != null && channels.size() > 0) {
			for(int i=0; i<channels.size(); i++) {
				MenuItemInfo channel = channels.get(i);
				boolean isFind = false;
				for(SubscribeMainBean sub : list) {
					if(channel.getOaFuncId().equals(sub.getUserJid())) {
						isFind = true;
						break;
					}
				}

				if(!isFind) {
					OaMenuManager2.getInstance(context).countFuncs(channel.getOaFuncId(), "ChannelService");
					// Each local channel whose function id matches no subscription's user jid goes
					// to countFuncs and is dropped. The index steps back so the next entry isn't
					// skipped: with entries A, B, C and B unmatched, removing at i=1 shifts C to
					// index 1, and i-- makes the loop visit index 1 again.
					channels.remove(i);
					i--;
					isChange = true;
				}
			}
		}

		for(SubscribeMainBean sub : list) {
			// A rebuilt MenuItemInfo is saved only for subscriptions that already have a menu
			// entry with that id.
			MenuItemInfo channelMenu = OaMenuManager2.getInstance(context).getFuncById(sub.getUserJid());
			if(channelMenu != null) {
				MenuItemInfo ci = new MenuItemInfo();
				ci.setImageUrl(SelranoUtil.completeImagePath(sub.getImageName()));
				ci.setName(sub.getSubscribeCode());
				ci.setOaFuncId(sub.getUserJid());
				ci.setActionUrl("channel://" + sub.getUserJid());
				ci.setNameRes(R.string.app_name);
				ci.setModuleId("ChannelService");

				OaMenuManager2.getInstance(context).saveFunc(ci);
				isChange = true;
			}

			// Subscriptions whose title equals "true" in any case also get an app menu entry and
			// one local broadcast each.
			if(sub.getSubscribeTitle() != null && sub.getSubscribeTitle().equalsIgnoreCase("true")){
				/*channels menu*/
				KeyedEntry channelEntity = new KeyedEntry();
				channelEntity.setCode(SelranoUtil.completeImagePath(sub.getImageName()));
				channelEntity.setName(sub.getSubscribeCode());
				channelEntity.setKey(sub.getUserJid());
				channelEntity.setStatus(2);
				channelEntity.setCount(0);
				AppMenuManager.getInstance(context).saveMenu(channelEntity);
				Intent refreshSubItemAction = new Intent("action_more_app_change");
				AppContext.getLocalBroadcastManager().sendBroadcast(refreshSubItemAction);
			}
		}

		// One global broadcast covers both the removals and the rewrites.
		if(isChange) {
			Intent intent = new Intent("refresh_oa_func_restored");
			context.sendBroadcast(intent);
		}

		SelranoUtil.saveUserPreference(context, "public_refresh", false);
	}
}
