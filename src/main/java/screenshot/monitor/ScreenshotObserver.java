/*
 * Watches the external images MediaStore table and treats its newest row as a screenshot when it
 * was added within the last 1.5 seconds and its path contains a screenshot keyword. onChange
 * compares the row count with lastCount so only growth is examined; notifyScreenshot then copies
 * the image into app-private storage under its file name and sends a broadcast carrying the
 * original path. start and stop do not register this object but a second instance held in
 * observer, so the change callbacks and lastCount live on that instance.
 */
package screenshot.monitor;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore.Images;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/*******************************************************************
 * 截屏监听
 *******************************************************************/
public class ScreenshotObserver extends ContentObserver {
    public Context context; // 上下文
    public int lastCount = 0; // 最后总行数
    public String lastPath; // 最后路径
    /**
     * Created lazily by start and the instance actually registered; stop unregisters it, so start
     * and stop must be called on the same outer object.
     */
    public ScreenshotObserver observer; // 自己

    public ScreenshotObserver(Context context) { // 构造
        // With no Handler, onChange arrives on the thread that dispatches the notification, not
        // the main thread.
        super(null);
        this.context = context;
    }

    public final void notifyScreenshot(String path) { // 调用广播，通知截屏事件
        Intent i = new Intent("com.raltarel.civetphone.send_screenshot_message_action"); // Intent
        Message msg = new Message(); // message
        msg.what = 1;
        Bundle data = new Bundle(); // Bundle
        // 截取文件名
        String[] split = path.split("/");
        // The last segment after splitting on "/" becomes the name, e.g.
        // "/sdcard/Pictures/Screenshot_1.png" gives "Screenshot_1.png"; only a path made entirely
        // of slashes splits to an empty array, and then the whole path is used.
        String fileName = "";
        if(split.length > 0){
            fileName = split[split.length - 1];
        }else{
            fileName = path;
        }
        FileInputStream fin = null;
        FileOutputStream fout = null;
        try{
            fin = new FileInputStream(path);
            // MODE_PRIVATE replaces any existing file of the same name in the app's files
            // directory.
            fout = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            byte[] buffer = new byte[2048];
            int len = -1;
            // Copies in 2048-byte chunks until read returns -1 at end of stream.
            while ((len = fin.read(buffer)) != -1){
                fout.write(buffer, 0, len);
            }
            fin.close();
            fout.flush();
            fout.close();

            String dir = context.getFilesDir().getAbsolutePath() + File.separator;
            data.putString("path", path);
            msg.setData(data);
            i.putExtra("path",path);
        }catch (Exception e){
            e.printStackTrace();
            // On failure the Bundle gets an empty path, while the Intent extra still holds the
            // original path, so the broadcast is the same whether or not the copy succeeded.
            data.putString("path", "");
            msg.setData(data);
            i.putExtra("path",path);
        }finally{
            try{
                // The streams may already be closed by the try block; closing again covers the
                // case where copying threw first.
                if(fin != null) fin.close();
            }catch (Exception e){
                e.printStackTrace();
            }
            try{
                if(fout != null) fout.close();
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        // Reached on every path, since the catch absorbs any copy failure.
        context.sendBroadcast(i); // 发送广播
    }

    /**
     * 判断图片是否满足截屏条件
     * 最近1.5秒内生成的图片，此function不作为截屏的唯一判断条件
     */
    public final boolean isRecent(long dataTaken) { // 判断截屏
        long current = System.currentTimeMillis();
        // DATE_ADDED is in seconds, so it is scaled to milliseconds before subtracting; e.g.
        // current 10,000 ms and dateAdded 9 s give 1000 ms, which passes, while 8 s gives 2000 ms
        // and fails. A future timestamp gives a negative value and also passes.
        long startTime = current - dataTaken * 1000; // 计算时间
        return startTime < 1500;
    }

    /**
     * 判断图片是否满足截屏条件
     */
    public final boolean isScreenshotName(String name) { // 判断截屏名字，此function不作为截屏的唯一判断条件
        String lowerCase = name.toLowerCase();
        // Case-insensitive match on the whole path, so a folder name containing either keyword
        // also matches.
        return lowerCase.contains("screenshot") || lowerCase.contains("截屏");
    }

    public final void registerObserver() {
        // Up to Android 9 only the exact images URI is watched; later versions pass true for
        // notifyForDescendants, so changes to child URIs also trigger onChange.
        if(Build.VERSION.SDK_INT <= Build.VERSION_CODES.P){
            context.getContentResolver().registerContentObserver(Images.Media.EXTERNAL_CONTENT_URI, false, this);
        }else{
            context.getContentResolver().registerContentObserver(Images.Media.EXTERNAL_CONTENT_URI, true, this);
        }
    }

    public void start() {  // 注册
        if (observer == null) {
            // The second observer shares this context but has its own lastCount, so this object's
            // own onChange does not fire through start.
            observer = new ScreenshotObserver(context);
        }
        observer.registerObserver();
    }

    public void startWatching() {
        start();
    }

    public void stopWatching() {
        stop();
    }

    public void stop() { // 释放
        if (observer != null) {
            // If start was never called, observer is null and nothing is unregistered.
            observer.unregisterObserver();
        }
    }

    public final void unregisterObserver() {

        // Unregisters only this instance.
        context.getContentResolver().unregisterContentObserver(this);
    }

    /**
     * 核心
     * 媒体库数据变化时回调此方法
     * 逻辑：如果现在总行数大于最后总行数，则说明又截屏事情发生
     * 注意：此方法只作为监听模块，不作为截屏判断条件
     * 条件：1.5秒内生成的图片，截屏名
     * @param selfChange 自变更。true：自己变更
     */
    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        // 需要查询的字段：时间、文件路径
        String[] projection = new String[]{
                Images.ImageColumns.DATE_ADDED,
                Images.ImageColumns.DATA
        };

        Cursor cursor = null;
        try {
            // 按时间逆序查询
            cursor = context.getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, projection, null, null, Images.ImageColumns.DATE_MODIFIED + " desc"); // 按上次修改时间的逆序查询出记录
            // A null cursor ends the call with lastCount unchanged.
            if (cursor == null) {
                return;
            }
            int totalCount = cursor.getCount(); // 总行数
            // The first change after start stores the count and still checks the newest row;
            // later, a count that stays or drops, e.g. 120 to 120 or 119, is recorded and the call
            // returns, while 120 to 121 continues. An empty table leaves the count at 0, so the
            // next change is treated as first again.
            if (lastCount == 0) { // 只执行一次
                lastCount = totalCount;
            } else if (lastCount >= totalCount) { // 条目减少不是截屏引起
                lastCount = totalCount;
                return;
            }
            lastCount = totalCount; // 每次变化均保存更新
            // Rows are sorted by DATE_MODIFIED descending, so the first row is the most recently
            // modified image, while the recency test uses its DATE_ADDED.
            if (cursor.moveToFirst()) {
                // A missing column gives index -1 and the read throws, which the catch below
                // absorbs.
                int dataIdx = cursor.getColumnIndex(Images.ImageColumns.DATA);
                int dateTakenIdx = cursor.getColumnIndex(Images.ImageColumns.DATE_ADDED);
                lastPath = cursor.getString(dataIdx);
                long dateAdded = cursor.getLong(dateTakenIdx);

                // 1.首先判断图片是否是最近的截屏
                // 2.判断图片是否满足截屏条件
                if (isRecent(dateAdded) && isScreenshotName(lastPath)) {
                    // Both checks must pass; the file copy and broadcast then run on the callback
                    // thread.
                    notifyScreenshot(lastPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (cursor != null) {
                    // Runs on every path, including the early returns above.
                    cursor.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
