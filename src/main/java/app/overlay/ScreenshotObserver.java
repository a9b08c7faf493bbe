package app.overlay;

import android.content.Context;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * Watches the media store for new screenshots, copies them into the app's files
 * directory and broadcasts their path.
 */
public class ScreenshotObserver extends ContentObserver {
    public ScreenshotObserver observer;
    public int lastCount;
    public String lastPath;
    public Context context;

    public ScreenshotObserver(Context context) {
        // With a null handler, onChange runs directly on the thread that delivers the
        // notification, not on the main thread.
        super(null);
        this.context = context;
    }

    public final void sendScreenshot(String path) {
        Intent intent = new Intent("com.raltarel.civetphone.send_screenshot_message_action");
        Message message = new Message();
        message.what = 1;
        String[] parts = path.split("/");
        // Only the last path segment is kept as the name in the private files directory. Mode 0
        // truncates, so a later screenshot with the same name overwrites the earlier copy.
        String fileName = parts.length > 0 ? parts[parts.length - 1] : path;
        FileInputStream input = null;
        FileOutputStream output = null;
        try {
            input = new FileInputStream(path);
            output = context.openFileOutput(fileName, 0);
            byte[] buffer = new byte[2048];
            while (true) {
                int read = input.read(buffer);
                if (read == -1) {
                    break;
                }
                output.write(buffer, 0, read);
            }
            input.close();
            output.flush();
            output.close();
            context.getFilesDir().getAbsolutePath();
            String separator = File.separator;
            Bundle bundle = new Bundle();
            bundle.putString("path", path);
            message.setData(bundle);
            intent.putExtra("path", path);
        } catch (Exception e) {
            e.printStackTrace();
            Bundle bundle = new Bundle();
            bundle.putString("path", "");
            message.setData(bundle);
            intent.putExtra("path", path);
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            try {
                if (output != null) {
                    output.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        context.sendBroadcast(intent);
    }

    /** True when the image was added less than 1.5 seconds ago; the time is in seconds. */
    public final boolean isRecent(long dateAdded) {
        // Example: added at 1,000 s is 1,000,000 ms; at a current time of 1,001,200 ms the
        // difference is 1,200, so this returns true. At 1,001,500 ms it returns false.
        return System.currentTimeMillis() - dateAdded * 1000L < 1500L;
    }

    public final boolean isScreenshotPath(String path) {
        return path.toLowerCase().contains("screenshot");
    }

    public final void register() {
        // Up to API 28 only the exact collection URI is watched. From API 29 descendant URIs also
        // trigger onChange.
        if (Build.VERSION.SDK_INT <= 28) {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this);
        } else {
            context.getContentResolver().registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
        }
    }

    /**
     * start registers a separate observer instance rather than this one. stop unregisters that
     * same instance, so both must be called on the same object. Calling start twice registers the
     * stored instance again.
     */
    public void start() {
        if (observer == null) {
            observer = new ScreenshotObserver(context);
        }
        observer.register();
    }

    public void stop() {
        ScreenshotObserver observer = this.observer;
        if (observer != null) {
            observer.unregister();
        }
    }

    public final void unregister() {
        context.getContentResolver().unregisterContentObserver(this);
    }

    @Override
    public void onChange(boolean selfChange) {
        super.onChange(selfChange);
        String[] projection = {"date_added", "_data"};
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver()
                    .query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, null, null,
                    "date_modified desc");
            if (cursor == null) {
                return;
            }
            int count = cursor.getCount();
            // A lastCount of 0 means this is the first change seen. The current count becomes the
            // baseline and processing continues. After that, only a larger count is processed.
            int previousCount = this.lastCount;
            if (previousCount == 0) {
                this.lastCount = count;
            } else if (previousCount >= count) {
                // no image was added since the last change
                this.lastCount = count;
                return;
            }
            this.lastCount = count;
            // Only the newest row by date_modified is checked. It is sent only if it is recent and
            // its path contains "screenshot", ignoring case.
            if (cursor.moveToFirst()) {
                lastPath = cursor.getString(cursor.getColumnIndex("_data"));
                if (isRecent(cursor.getLong(cursor.getColumnIndex("date_added"))) && isScreenshotPath(lastPath)) {
                    sendScreenshot(lastPath);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                try {
                    cursor.close();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
