package download;

import android.os.Handler;

import app.file.FileUtil;

/** Downloads under the name the post detail screen uses; see app.file.FileUtil.downloadWithName. */
public class FileDownloader {

    /** Downloads url into folder as name + extension; the handler hears of progress and the result. */
    public static void download(String url, String folder, String name, String extension, Handler handler) {
        FileUtil.downloadWithName(url, folder, name, extension, handler);
    }
}
