/*
 * Runs the background service that owns the static XmppConnection and exposes it to bound clients
 * through the IMConnection binder. Most binder calls forward directly to the connection,
 * ContactManager or GroupChatManager. Results flow back to clients through two
 * RemoteCallbackLists. For contactCallbacks, a broadcast is kept open between calls so the notify
 * methods can index its items by callbackCount. For messageCallbacks, a broadcast is opened per
 * message inside handler. File downloads run one at a time on a lazily created single-thread
 * executor. The countdown timer and each finished download report to clients by posting messages
 * to handler.
 */
package com.raltarel.civetphone.app.service.openfire;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteCallbackList;
import android.os.RemoteException;
import android.util.Log;

import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.receiver.BootBroadcastReceiver;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.civetphone.model.bean.VCardInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import app.model2.BoundedHolder;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import util.StringUtil;

import selrano.config.AppConstant;

import logging.Logger;

import trace.ClickTracer;

/**
 * 通信service
 *
 */
public class OpenService extends Service implements BootBroadcastReceiver.ConnectivityListener
{

    /**
     * @msg 消息监听
     */
    public RemoteCallbackList<UploadCallback> messageCallbacks = new RemoteCallbackList<UploadCallback>();

    /**
     * @contact 联系人监听
     */
    public RemoteCallbackList<NotifyCallback> contactCallbacks = null;

    /**
     * Maps each registration key to its listener, so unregisterNotifyCallback can drop the entry
     * under the same key.
     */
    public Map<String, NotifyCallback> callbacksByKey = new HashMap<String, NotifyCallback>();

    /**
     * 监听个数
     */
    public int callbackCount = 0;

    /**
     * 上下文
     */
    public Context context;

    /**
     * 连接类
     */
    public static XmppConnection connection;

    /**
     * URLs in this list are skipped by downloadFile. Each download task removes its own URL when
     * it ends, whether it succeeded or not.
     */
    public List<String> pendingDownloads = new ArrayList<String>();

    // //////////////底层数据交互Service接口////////////
    public IMConnection.Stub binder = new IMConnection.Stub()
    {
        // Queues the download on the single worker thread and returns at once. The return value
        // does not report the outcome; completion reaches upload callbacks through handler message
        // 0.
        @Override
        public boolean downloadFile(String url, String savePath, String smsId) throws RemoteException
        {
            if (!pendingDownloads.contains(url))
                queueDownload(url, savePath, smsId);
            return false;
        }

        @Override
        public boolean execute(ContactBean contact) throws RemoteException
        {
            // Contact operations are routed through the shared connection, which must exist (it is
            // created in onCreate).
            return connection.operateContacts(contact);
        }

        @Override
        public boolean updateVCard(VCardInfo vCard) throws RemoteException
        {
            // Saving fails with false when the connection is down (see ContactManager.saveVCard).
            return ContactManager.getInstance(context).saveVCard(connection, vCard);
        }

        @Override
        public VCardInfo getVCard(String selranoId) throws RemoteException
        {
            // Returns the vCard value, which may be the cached copy when the server indicates so,
            // or null when the API gave no reply.
            BoundedHolder<VCardInfo> holder = ContactManager.getInstance(context).fetchVCard(
                    selranoId, context);
            if (holder == null)
                return null;
            else
                return holder.getValue();
        }

        @Override
        public boolean joinNewRoom(String confId, String nickname, boolean isSaveToContacts)
                throws RemoteException
        {
            return GroupChatManager.getInstance(connection, context).joinNewRoom(confId,
                    nickname, true);
        }

        @Override
        public void logout() throws RemoteException
        {
            connection.logout();
        }

        // Starts a countdown for jid from count, ticking once a second; savePath names a file to
        // delete when it reaches zero.
        @Override
        public boolean startReadCountdown(String jid, int count, String savePath) throws RemoteException
        {
            return trackProgress(jid, count, savePath);
        }

        @Override
        public boolean joinRoomByIQ(String confId, String userJid, String nickname, String source)
        {
            return GroupChatManager.getInstance(connection, context).joinChatRoomByIQ(confId,
                    userJid, nickname, source);
        }

        @Override
        public boolean createRoom(String roomName, String roomDesc, List<String> memberUserNames,
                String roomAdminUser, String roomAdminPwd, boolean isNotice) throws RemoteException
        {
            return GroupChatManager.getInstance(connection, context).createChatGroup(roomName,
                    roomDesc, memberUserNames, roomAdminUser, roomAdminPwd, isNotice);
        }

        @Override
        public void sendMessage(IMMessage msg) throws RemoteException
        {
            connection.sendMessageAsync(msg);
        }

        @Override
        public boolean sendMulti(MultiBean multi) throws RemoteException
        {
            return connection.operateGroupChat(multi);
        }

        // Order matters: the broadcast left open by the last register/unregister is closed first,
        // the listener is removed, and a new broadcast is opened so callbackCount matches the
        // remaining listeners. Any exception here is swallowed.
        @Override
        public void unregisterNotifyCallback(String key, NotifyCallback listener) throws RemoteException
        {
        	try {
        		if (listener == null)
                    return;
            	contactCallbacks.finishBroadcast();
                contactCallbacks.unregister(listener);
                callbacksByKey.remove(key);
                callbackCount = contactCallbacks.beginBroadcast();
			} catch (Exception e) {
			}
            
        }

        @Override
        public void registerNotifyCallback(String key, NotifyCallback listener)
                throws RemoteException
        {
            if (listener == null)
                return;
            
            // After registering, a broadcast is begun and deliberately left open; the notify
            // methods read items 0..callbackCount-1 from it.
            contactCallbacks.register(listener);
            callbacksByKey.put(key, listener);
            try
            {
            	 callbackCount = contactCallbacks.beginBroadcast();
			}catch (IllegalStateException e) {
				  contactCallbacks.finishBroadcast();
                  contactCallbacks.register(listener);
                  callbackCount = contactCallbacks.beginBroadcast();
			}
           
        }

        @Override
        public void setLocaleLanguage() throws RemoteException
        {

            SelranoUtil.setLocaleLanguage(AppContext.getAppContext());
        }

        @Override
        public void pingConnection() throws RemoteException
        {
            Logger.log(Log.DEBUG, "kro  openservice   reconnected");
            connection.pingConnectionNow();

        }

        @Override
        public void addUploadCallback(String flag, UploadCallback listener)
                throws RemoteException
        {
            // A null listener is ignored, but the flag is stored in the app context either way.
            if (listener != null)
            {
                messageCallbacks.register(listener);
            }
            ((AppContext) AppContext.getAppContext()).setFlag(flag);
        }

        @Override
        public void removeUploadCallback(UploadCallback listener) throws RemoteException
        {

            // Clears the flag and drops any queued refresh, progress or upload messues so none are
            // delivered after removal.
            if (listener != null)
            {
                ((AppContext) AppContext.getAppContext()).setFlag("");
                messageCallbacks.unregister(listener);
                handler.removeMessages(0);
                handler.removeMessages(1);
                handler.removeMessages(2);
            }
        }

        @Override
        public boolean isAuthenticated() throws RemoteException
        {
            // True only when a connection object exists and reports itself connected.
            return connection != null && connection.isConnected();
        }

        @Override
        public boolean isConnected() throws RemoteException
        {
            return stopPolling();
        }

        @Override
        public int getConnectionState() throws RemoteException
        {
            // Returns -1 when there is no connection, before onCreate or after onDestroy.
            if (connection != null)
                return connection.getState();
            return -1;
        }

        @Override
        public boolean rejoinRoom(String confId, boolean fresh) {
            return GroupChatManager.getInstance(connection, context).joinRoom(confId, fresh);
        }

        @Override
        public int signIn(String userName, String password, boolean needBindDevice) throws RemoteException {

            // Returns the connection's login result code directly.
            return connection.login(userName, password, needBindDevice);
        }

    };
    /**
     * @类型 Timer 动画计时类
     */
    public Timer pollTimer = null;

    /**
     * @类型 Map<String,String> 动画保存路径
     */
    public Map<String, String> savePaths = new HashMap<String, String>();

    /**
     * @类型 Map<String,Integer> 动画计数
     */
    public Map<String, Integer> pendingCounts = new HashMap<String, Integer>();

    /**
     * @方法 通知展示消息
     *
     * @param message
     * @param isFirst void
     */
    public void notifyChatMessage(IMMessage message, boolean isFirst)
    {
        // Uses the broadcast kept open by registerNotifyCallback. A RemoteException from one
        // listener ends the loop, so listeners after it miss this message; the same holds for
        // every notify method below.
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onMessageReceived(message, isFirst);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知收到消息
     *
     * @param xmlns void
     */
    public void notifyMessageText(String xmlns)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onSubscribe(xmlns);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知加载好友列表
     *
     * @param user
     *            void
     */
    public void notifyUserAdded(User user)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                // Forwards the user to each listener's onUserRemoved callback.
                contactCallbacks.getBroadcastItem(i).onUserRemoved(user);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知加载好友列表
     *
     * @param user
     *            void
     */
    public void notifyUserChanged(User user)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                // The item type is sent as its string form, or null when the user has none.
                contactCallbacks.getBroadcastItem(i).onUserMessage(user,
                        user.getItemType() == null ? null : user.getItemType().toString());
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知加载好友列表
     *
     * @param user
     *            void
     */
    public void notifyContactRemoved(String user)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onServerNotice(user);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知消息
     *
     * @param message void
     */
    public void notifyNotice(NoticeBean message)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onNotice(message);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知未读
     *
     * @param n void
     */
    public void notifyStateChanged(int n)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onBadgeCount(n);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知未读
     *
     * @param n void
     */
    public synchronized void notifyCount(int n)
    {
        // Synchronized, unlike the other notify methods, so concurrent unread-count updates reach
        // listeners one at a time.
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onUnreadChanged(n);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @变量 ThreadPoolExecutor 线程池
     */
    public ThreadPoolExecutor executor;

    /**
     * @方法 提示通知
     *
     */
    public void notifyReset()
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onDisconnected();
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知状态文字
     *
     * @param statusText
     *            void
     */
    public void notifyStatusText(String statusText)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onStatusText(statusText);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     *
     * @方法 展示未读消息个数
     *
     * @param alert
     *            void
     */
    public void notifyAlert(String alert)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onGroupNotice(alert);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 加载好友状态
     *
     * @param jid
     */
    public void notifyPresence(String jid, String toJid, String reason)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onInvitation(jid, toJid, reason);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 通知刷新多人会话
     *
     * @param bean
     *            void
     */
    public void notifyMultiBean(MultiBean bean)
    {
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onMultiChatUpdate(bean);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Passes the two messages and the part number unchanged to each listener's onMessageReplaced.
     */
    public void notifyNewMessage(IMMessage imMessage, IMMessage imMessage2, int part)
    {
        Logger.log(Log.DEBUG, "pum---enter openservice  notifynewmessage ");
        try
        {
            for (int i = 0; i < callbackCount; i++)
            {
                contactCallbacks.getBroadcastItem(i).onMessageReplaced(imMessage, imMessage2, part);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            Logger.log(Log.DEBUG, "pum---enter openservice  notifynewmessage e:" + e.toString());
        }

    }

    /**
     * @方法 下载文件
     *
     * @param url
     * @param savePath
     *            void
     */
    public void queueDownload(String url, String savePath, String smsId)
    {
        // Created on first use with one core and one max thread and an unbounded queue, so
        // downloads run strictly one after another in submission order.
        if (executor == null)
            executor = new ThreadPoolExecutor(1, 1, 0, TimeUnit.MILLISECONDS,
                    new LinkedBlockingQueue<Runnable>());
        executor.execute(new ImageDownloadTask(url, savePath, smsId));
    }

    /**
     * @类 ImageDownloadTask 下载任务
     *
     */
    public class ImageDownloadTask implements Runnable
    {

        public String url = null;
        public String savePath = null;

        /**
         * smsId is accepted but not stored; the task uses only the URL and the save path.
         */
        public ImageDownloadTask(String url, String path, String smsId)
        {
            this.url = url;
            this.savePath = path;
        }

        @Override
        public void run()
        {
            download();
        }

        public void download()
        {
            try
            {
                // The connection goes through ClickTracer for preparation, status code and stream;
                // "identity" encoding asks the server for the raw bytes.
                URLConnection urlConnectionObject = new URL(url).openConnection();
                ClickTracer.prepare(urlConnectionObject);
                HttpURLConnection connection = (HttpURLConnection) urlConnectionObject;
                connection.setRequestMethod("GET");
                connection.setRequestProperty("Accept-Encoding", "identity");
                connection.setRequestProperty("User-Agent",
                        AppConstant.rootFolderName);
                connection.connect();
                // Only a 200 response writes a file; any other status leaves the disk untouched
                // and sends no refresh.
                if (ClickTracer.responseCode(connection) == HttpURLConnection.HTTP_OK)
                {
                    connection.getContentLength();

                    InputStream inputStream = ClickTracer.openStream(connection);
                    // Data is written to savePath plus ".tmp" and renamed afterwards, so the final
                    // path only ever holds a fully written file.
                    File originFile = new File(savePath + ".tmp");
                    File dir = originFile.getParentFile();
                    if (!dir.exists())
                    {
                        dir.mkdirs();
                    }
                    FileOutputStream fileOutputStream = new FileOutputStream(originFile);
                    byte[] data = new byte[1024];
                    int count = 0;
                    while ((count = inputStream.read(data)) != -1)
                    {
                        fileOutputStream.write(data, 0, count);
                    }

                    inputStream.close();
                    fileOutputStream.flush();
                    fileOutputStream.close();
                    boolean flag = originFile.renameTo(new File(savePath));

                    // For a GIF, one decoded frame is also saved as an image. The folder is the
                    // save path with the external-files prefix and the file name removed. Example:
                    // with prefix E, "E/img/a.gif" gives folder "img" and name "a".
                    if (savePath.endsWith(".gif"))
                    {
                        String gifSavePath = savePath;
                        Bitmap bmp = ImageUtils.decodeMovieFrame(gifSavePath);
                        String pngSavePath = savePath.replace(
                                AppConstant.externalFilesPath + File.separator, "");
                        pngSavePath = pngSavePath.substring(0,
                                pngSavePath.lastIndexOf(File.separator));
                        Logger.print("tav     gifSavePath    " + gifSavePath);
                        Logger.print("tav     pngSavePath    " + pngSavePath);
                        String pngName = savePath.substring(savePath.lastIndexOf(File.separator) + 1).replace(".gif", "");
                        if (bmp != null)
                        {
                            ImageUtils.saveBitmapToFolder(pngSavePath, bmp, pngName, null);
                        }
                    }

                    // Clients are told to refresh only when the rename succeeded.
                    if (flag)
                        handler.sendEmptyMessage(0);
                }
            }
            catch (Exception e)
            {

            }
            // Runs after success, failure or any swallowed exception, so the URL can be requested
            // again.
            pendingDownloads.remove(url);
        }
    }

    /**
     * @类 ProgressPollTask 进度轮训
     *
     */
    public class ProgressPollTask extends TimerTask
    {
        @Override
        public void run()
        {
            // Runs once a second on the Timer thread. Once no countdowns remain, polling stops,
            // which also cancels this timer.
            Set<String> keys = pendingCounts.keySet();
            int count = keys.size();
            if (count == 0)
            {
                stopPolling();
                return;
            }
            String[] ids = new String[count];
            int[] percents = new int[count];

            // The current values are copied before any decrement, so clients see each count as it
            // stood at this tick.
            keys.toArray(ids);
            for (int i = 0; i < count; ++i)
                percents[i] = pendingCounts.get(ids[i]).intValue();
            // 数值监听change
            if (handler != null)
            {
                Message msg = handler.obtainMessage();
                msg.what = 1;
                Bundle bundle = new Bundle();
                bundle.putStringArray("ids", ids);
                bundle.putIntArray("counts", percents);
                msg.setData(bundle);
                handler.sendMessage(msg);
            }

            // Example: a count of 3 is reported as 3, 2, 1, then 0. On the tick that reports 0,
            // its file is deleted and the entry removed, and the next empty tick stops polling.
            for (int i = 0; i < count; ++i)
            {
                Integer percent = pendingCounts.get(ids[i]);

                if (percent == null || percent.intValue() == 0)
                {
                    String savePath = savePaths.get(ids[i]);
                    if (savePath != null)
                    {
                        File animationFile = new File(savePath);
                        // The path is forgotten only if the delete succeeded. Otherwise it stays
                        // in savePaths and is retried by stopPolling.
                        if (animationFile.delete())
                        {
                            savePaths.remove(ids[i]);
                        }
                    }

                    pendingCounts.remove(ids[i]);
                }
                else
                    pendingCounts.put(ids[i], --percent);
            }

        }
    }

    /**
     * Messages are 0 for a finished download, 1 for a countdown batch (ids with counts) and 2 for
     * one upload's percent (key in obj, percent in arg1).
     */
    public Handler handler = new Handler()
    {
        public void handleMessage(android.os.Message msg)
        {
            super.handleMessage(msg);
            try
            {
                // A broadcast is opened per message and closed after dispatch; if dispatch throws,
                // finishBroadcast is skipped and the exception is only printed.
                int N = messageCallbacks.beginBroadcast();
                switch (msg.what)
                {
                    case 0:
                        dispatchRefresh(N);
                        break;
                    case 1:
                        String[] ids = msg.getData().getStringArray("ids");
                        int[] percents = msg.getData().getIntArray("counts");
                        dispatchProgress(N, ids, percents);
                        break;
                    case 2:
                        dispatchProcess(N, (String) msg.obj, msg.arg1);
                        break;
                }
                messageCallbacks.finishBroadcast();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
    };

    /**
     * @方法 上传百分比回调
     *
     * @param N
     * @param key
     * @param progress
     *            void
     */
    public void dispatchProcess(int N, String key, int progress)
    {
        try
        {
            for (int i = 0; i < N; i++)
            {

                // A RemoteException from one listener stops delivery to the rest for this update.
                messageCallbacks.getBroadcastItem(i).onProgress(key, progress);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
            Logger.log(Log.DEBUG, "wexProgress----------dispatchProcess-RemoteException-- "
                    + e.getLocalizedMessage());
        }
    }

    /**
     * @方法 上传进度通知
     *
     * @param key
     * @param percent
     *            void
     */
    public void notifyUploadProgress(String key, int percent)
    {
        Logger.log(Log.DEBUG, "wexupload ------key : " + key + "percent : " + percent);
        if (handler != null)
        {
            // Posts to handler so onProgress is called from the handler's thread instead of the
            // caller's.
            Message msg = handler.obtainMessage();
            msg.what = 2;
            msg.arg1 = percent;
            msg.obj = key;
            handler.sendMessage(msg);
        }
    }

    /**
     * Same as notifyUploadProgress.
     */
    public void sendUploadProgress(String key, int percent)
    {
        notifyUploadProgress(key, percent);
    }

    /**
     * @方法 通知所在组织变更
     *
     * @param group void
     */
    public void notifyOrgChanged(String group)
    {
        // Organization changes reach listeners through the same onGroupNotice callback as
        // notifyAlert.
        notifyAlert(group);
    }

    /**
     * @方法 刷新数值回调
     *
     * @param ids
     * @param percents
     */
    public void dispatchProgress(int N, String[] ids, int[] percents)
    {
        try
        {
            for (int i = 0; i < N; i++)
            {
                messageCallbacks.getBroadcastItem(i).onFileBatch(ids, percents);
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 刷新回调
     *
     * @param N void
     */
    public void dispatchRefresh(int N)
    {
        try
        {
            for (int i = 0; i < N; i++)
            {
                UploadCallback callback = messageCallbacks.getBroadcastItem(i);

                // Null entries are skipped rather than ending the loop.
                if (callback != null)
                {
                    callback.onComplete();
                }
            }
        }
        catch (RemoteException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * @方法 模拟下载进度
     *
     * @param jid
     * @param pgtId void
     */
    public boolean trackProgress(String jid, int pgtId, String savePath)
    {
        // A save path is recorded only when it has a value; the countdown itself is always set,
        // replacing any earlier count for the same jid.
        if (StringUtil.hasValue(savePath))
        {
            savePaths.put(jid, savePath);
        }
        pendingCounts.put(jid, pgtId);

        // Only one timer runs; later calls just add or reset entries that the running task picks
        // up on its next tick.
        if (pollTimer == null)
        {
            pollTimer = new Timer();
            pollTimer.schedule(new ProgressPollTask(), 0, 1000);
        }

        return true;
    }

    /**
     * @方法 停止循环任务
     *
     */
    public boolean stopPolling()
    {
        // Does nothing when no timer is running. Otherwise it cancels the timer, drops all
        // countdowns and deletes every file still recorded, then always returns true.
        if (pollTimer != null)
        {
            pollTimer.cancel();
            pollTimer.purge();
            pollTimer = null;
            pendingCounts.clear();
            int count = savePaths.values().size();
            String[] paths = new String[count];
            // The paths are copied to an array before deleting, and the map is cleared afterwards
            // whether or not each delete succeeded.
            savePaths.values().toArray(paths);
            for (int i = 0; i < count; i++)
            {
                String savePath = paths[i];
                File animationFile = new File(savePath);
                animationFile.delete();
            }
            
            savePaths.clear();
        }

        return true;
    }

    // //////生命周期回调事件

    @Override
    public IBinder onBind(Intent arg0)
    {
        Logger.log(Log.DEBUG, "kro --------- OpenService onBind   ");
        return binder;
    }

    @Override
    public void onCreate()
    {
        super.onCreate();

        Logger.log(Log.DEBUG, "kro --------- conn   " + connection);

        BootBroadcastReceiver.registerCheckAlarm(this);

        // The listener list is created here, before any client can bind, because binder calls and
        // notify methods use it without a null check.
        contactCallbacks = new RemoteCallbackList<NotifyCallback>();
        context = getApplicationContext();
        
        // Each creation replaces the static connection, which onDestroy sets back to null.
        connection = new XmppConnection(this);
        //注册监听广播
		BootBroadcastReceiver.connectivityListeners.add(this);

        Logger.log(Log.DEBUG, "kro --------- OpenService onCreate   ");

    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        Logger.log(Log.DEBUG, "kro --------- OpenService onDestroy   ");
        // kill unregisters every contact listener. All connectivity listeners are cleared, not
        // only this service.
        contactCallbacks.kill();
        BootBroadcastReceiver.connectivityListeners.clear();
        connection = null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {

        Logger.log(Log.DEBUG, "kro --------- OpenService onStartCommand   ");
        boolean isPing = true;
        if (intent != null)
        {
            // isPing defaults to true, including when the system restarts the service with a null
            // intent.
            isPing = intent.getBooleanExtra("isPing", true);
        }

        connectWithPing(isPing);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        Logger.log(Log.DEBUG, "kro --------- OpenService onUnbind   ");
        return super.onUnbind(intent);
    }

    @Override
    public void onConnectivityChanged()
    {
		// Network changes always reconnect with pinging on.
		connect();
    }
    
    public final void connect() {
        connection.maybeReconnect(true);
    }
    
    /***
     * 请求连接
     *
     * @param isPing
     */
    public final void connectWithPing(boolean isPing)
    {
        connection.maybeReconnect(isPing);
    }
 
}
