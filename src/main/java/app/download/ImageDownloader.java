/*
 * Fetches images and files over HTTP with OkHttp and delivers them to disk, to an ImageView and to
 * an optional Handler. downloadFile streams a response body into a .tmp file and renames it into
 * place. downloadImage and downloadImageByUrl decode the body into a Bitmap, save it through
 * ImageUtils, post it to the view after 200 ms and send it to the handler. The show* methods and
 * the instance overloads are thin wrappers that fix the base path or the type, and the static
 * methods hand work to FileUtil. Each request built here goes through CallExecutor.enqueue, and
 * each callback brackets its work between CallExecutor enter and exit calls.
 */
package app.download;

import app.file.FileUtil;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;

import com.raltarel.civetphone.app.AppContext;

import app.util.SelranoUtil;
import app.util.ImageUtils;
import selrano.config.AppConstant;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import logging.Logger;

import okhttp3.Cache;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import network.CallExecutor;

public class ImageDownloader {
    /**
     * Holds the most recently constructed ImageDownloader; every constructor call overwrites it,
     * since the constructor assigns this.
     */
    public static ImageDownloader instance = null;
    
    public ImageDownloader() {
        instance = this;
    }

    /**
     * Returns the stored instance when one exists; otherwise a new object is built and its
     * constructor stores it, so later calls get that same object.
     */
    public static ImageDownloader getInstance() {
        if (instance != null) {
            return instance;
        }
        return new ImageDownloader();
    }

    /**
     * Saves the response body into appFilesPath/emojiDir/targetPath/imageName. The handler gets
     * what=0 on network failure or an unsuccessful status and what=1 after the file is renamed into place. width and height
     * are not read.
     */
    public void downloadFile(final String imageUrl, final String targetPath, final String imageName, final int width,
            final int height, final Handler handler) {
        String downPath = imageUrl;
        // Any URL without "http:" goes through SelranoUtil.completeImagePath, and that includes
        // "https:" URLs.
        if (!downPath.contains("http:")) {
            downPath = SelranoUtil.completeImagePath(downPath);
        }

        // Only the directory is built here; the file name is appended in onResponse. The directory
        // is not created here, so FileOutputStream fails if it is missing.
        final String downloadPath = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + targetPath;

        Logger.log(Log.DEBUG, "dbg=======downFile=======downPath===" + downPath);

        // Http请求
        OkHttpClient client = new OkHttpClient();
        // Each call builds a fresh client with no disk cache, and the User-Agent header carries
        // AppConstant.rootFolderName.
        Request req = new Request.Builder().get().url(downPath).header("User-Agent", AppConstant.rootFolderName).build();
        CallExecutor.enqueue(client.newCall(req), new Callback() {
                @Override
                public void onFailure(Call call, IOException e) {
                    // The enter call is paired with onFailureExit in the finally block, so the
                    // exit runs even if sending the message throws.
                    CallExecutor.onFailureEnter(call, e);
                    try {
                        if (handler != null) {
                            Message msg = handler.obtainMessage(0);
                            handler.sendMessage(msg);
                        }
                        Logger.log(Log.DEBUG, "dbg=======downFile=======onFailure===Exception===" + e.getMessage());
                        
                    } finally {
                        CallExecutor.onFailureExit();
                    }
                }

                @Override
                public void onResponse(Call call, Response response) throws IOException {
                    CallExecutor.onResponseEnter(call, response);
                    try {
                        Logger.log(Log.DEBUG, "dbg=======downFile===onResponse====response===" + response);

                        // A non-2xx status closes the response and reports what=0, and nothing is
                        // written to disk.
                        if (!response.isSuccessful()) {
                            response.close();
                            if (handler != null) {
                                Message msg = handler.obtainMessage(0);
                                handler.sendMessage(msg);
                            }
                            return;
                        }

                        InputStream in = response.body().byteStream();
                        String saveFilePath = downloadPath + File.separator + imageName;
                        Logger.log(Log.DEBUG, "dbg=======downFile===onResponse====saveFilePath===" + saveFilePath);

                        // Bytes go to a .tmp sibling first, so the final name only appears after a
                        // full copy and the rename.
                        FileOutputStream out = new FileOutputStream(saveFilePath + ".tmp");
                        // done turns true only when the copy loop reaches end of stream. If read
                        // or write throws, the finally block deletes the partial .tmp file and the
                        // exception leaves onResponse before the rename, so no message is sent.
                        boolean done = false;
                        try {
                            int i = 0;
                            // Copies in chunks of up to 204800 bytes (200 KiB); read returns -1 at
                            // end of stream.
                            byte[] bytes = new byte[204800];
                            while ((i = in.read(bytes)) != -1) {
                                out.write(bytes, 0, i);
                            }
                            done = true;
                        } finally {
                            // The nested finally blocks close the input stream even when closing
                            // the output stream throws.
                            try {
                                out.close();
                            } finally {
                                in.close();
                                if (!done) {
                                    new File(saveFilePath + ".tmp").delete();
                                }
                            }
                        }

                        (new File(saveFilePath + ".tmp")).renameTo(new File(saveFilePath));

                        // what=1 is sent with no object attached once renameTo has been called.
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }

                    } finally {
                        CallExecutor.onResponseExit();
                    }
                }
            });
    }


    /**
     * Loads imageUrl relative to AppConstant.configF with no handler. Type -1 makes the callback
     * show the unscaled bitmap.
     */
    public void showImage(final ImageView imageView, String imageUrl, String imageLocalPath, int width, int height) {
        showImageInPath(imageView, AppConstant.configF, imageUrl, imageLocalPath, width, height, null);
    }

    /**
     * Same as showImage, but the bitmap or the failure is also reported to handler.
     */
    public void showImageWithHandler(final ImageView imageView, String imageUrl, final String imageLocalPath, int width, int height, Handler handler) {
        showImageInPath(imageView, AppConstant.configF, imageUrl, imageLocalPath, width, height, handler);
    }

    /**
     * Uses path instead of AppConstant.configF as the base for relative URLs.
     */
    public void showImageInDir(final ImageView imageView, String path, String imageUrl, String imageLocalPath, int width, int height) {
        showImageInPath(imageView, path, imageUrl, imageLocalPath, width, height, null);
    }

    /**
     * The show* entry points and the six-argument downloadImage end here, all passing type -1, the
     * unscaled display branch.
     */
    public void showImageInPath(final ImageView imageView, String path, String imageUrl, String imageLocalPath, int width, int height, Handler handler) {
        downloadImage(imageView, path, imageUrl, imageLocalPath, width, height, handler, -1);
    }

    public void downloadImage(final ImageView imageView, String path, final String imageUrl, final String imageLocalPath, int width, int height, Handler handler, final int type) {
        String downloadPath = path;

        Logger.log(Log.DEBUG, "dbg=======downloadImage=======downloadPath=" + downloadPath + imageUrl);

        // A null path or the literal string "null" ends the call silently: no request is made and
        // the handler gets no message.
        if (downloadPath == null || "null".equals(downloadPath)) {
            return;
        }

        if (!imageUrl.toLowerCase().startsWith("http://") && !imageUrl.toLowerCase().startsWith("https://")) {
            downloadPath = downloadPath + imageUrl;
        } else {
            downloadPath = imageUrl;
        }

        // Http请求
        File cacheDir = new File(AppConstant.appFilesPath + File.separator + ".SELRANO" + File.separator + "cacheImg");
        // mkdirs returns false when the directory already exists, so its result is not an error
        // signal here.
        cacheDir.mkdirs();
        // A new client is built per call, sharing a 100 * 1024 * 1024 = 104,857,600 byte disk
        // cache in .SELRANO/cacheImg.
        OkHttpClient okHttpClient = new OkHttpClient.Builder()
                .cache(new Cache(cacheDir, 100 * 1024 * 1024))
                .build();
        // No User-Agent header is set here, unlike downloadFile and downloadImageByUrl.
        Request req = new Request.Builder().get().url(downloadPath).build();

        CallExecutor.enqueue(okHttpClient.newCall(req), new ImageFileCallback(this, handler, imageUrl, imageLocalPath, imageView, type));
    }

    /**
     * Decodes the response into a Bitmap, saves it when the URL has a dot, shows it in the view
     * (scaled unless type is -1) and reports to the handler.
     */
    private class ImageFileCallback implements Callback {

        private final Handler handler;
        private final String imageUrl;
        private final String imageLocalPath;
        private final ImageView imageView;
        private final int type;

        ImageFileCallback(ImageDownloader imageDownloader, Handler handler, String imageUrl, String imageLocalPath, ImageView imageView, int type) {
            this.handler = handler;
            this.imageUrl = imageUrl;
            this.imageLocalPath = imageLocalPath;
            this.imageView = imageView;
            this.type = type;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            CallExecutor.onFailureEnter(call, e);
            try {
                // A network failure sends what=0 with obj null, the same message a failed decode
                // produces.
                if (handler != null) {
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                }
                Logger.log(Log.DEBUG, "dbg=======downloadImage=======onFailure===Exception===" + e.getMessage());
                
            } finally {
                CallExecutor.onFailureExit();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            CallExecutor.onResponseEnter(call, response);
            try {
                Logger.log(Log.DEBUG, "dbg=======downloadImage===onResponse====response===" + response);
                // The status code is not checked. An error body that BitmapFactory cannot decode
                // yields null and is reported like a failure.
                InputStream is = response.body().byteStream();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    // Closing in finally releases the response even when decoding throws.
                    response.close();
                }

                if (bmp != null) {
                    // The file is saved only when imageUrl contains a dot, and imageUrl is passed
                    // as the name argument of ImageUtils.saveBitmapToFolder.
                    if (imageUrl.contains(".")) {
                        ImageUtils.saveBitmapToFolder(imageLocalPath, bmp, imageUrl, null);
                    }

                    if (imageView != null) {
                        if (type == -1) {
                            // View.postDelayed runs the runnable on the view's UI thread after 200
                            // ms, where setImageBitmap has to be called.
                            imageView.postDelayed(new ImageViewPostRunnable(bmp), 200);
                        } else {
                            // Each target side is side*density/2*0.8, truncated at each step. For
                            // example, 100 px at density 2.0 becomes 200, then 200/2 = 100, then
                            // 80; at density 0.75 it becomes 75, then 37 by integer division, then
                            // 29.6, truncated to 29.
                            int bmpW = bmp.getWidth();
                            int bmpH = bmp.getHeight();

                            // Both branches scale by density: for density >= 1, w + w*(density-1)
                            // equals w*density before the cast to int.
                            float density = AppContext.getAppContext().getResources().getDisplayMetrics().density;
                            if(density<1){
                                bmpW = (int) (bmpW * density);
                                bmpH = (int) (bmpH * density);
                            }else{
                                bmpW = (int) (bmpW + (bmpW * (density - 1)));
                                bmpH = (int) (bmpH + (bmpH * (density - 1)));
                            }

                            // Very small images would scale to 0 here, so each side is kept at least 1,
                            // as createScaledBitmap throws IllegalArgumentException for a width or height of 0 or less.
                            Bitmap newbmp = Bitmap.createScaledBitmap(bmp, Math.max(1, (int) (bmpW / 2 * 0.8)), Math.max(1, (int) (bmpH / 2 * 0.8)), true);
                            Logger.log(Log.DEBUG, "dbg=======downloadImage===onResponse====newbmp===" + newbmp);
                            // The view shows the scaled copy, while the handler below still
                            // receives the original bmp.
                            imageView.postDelayed(new ScaledImagePostRunnable(newbmp), 200);
                        }
                    }
                    // On success what=0 carries the decoded bitmap in obj, and failures send
                    // what=0 with obj null, so receivers must test obj.
                    if (handler != null) {
                        Message msg = handler.obtainMessage(0, bmp);
                        handler.sendMessage(msg);
                    }
                } else {
                    if (handler != null) {
                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                    }
                }
            } finally {
                CallExecutor.onResponseExit();
            }
        }

        /**
         * Holds the bitmap for the delayed post. run reads the enclosing callback's imageView,
         * which is non-null here because this runnable is posted only after the null check.
         */
        private class ImageViewPostRunnable implements Runnable {

            private final Bitmap bmp;

            ImageViewPostRunnable(Bitmap bmp) {
                this.bmp = bmp;
            }

            @Override
            public void run() {
                imageView.setImageBitmap(bmp);
            }
        }

        private class ScaledImagePostRunnable implements Runnable {

            private final Bitmap newbmp;

            ScaledImagePostRunnable(Bitmap bmp) {
                this.newbmp = bmp;
            }

            @Override
            public void run() {
                imageView.setImageBitmap(newbmp);
            }
        }
    }

    /**
     * 根据URL地址下载图像
     * @param imageView 显示图像的容器
     * @param downloadPath 图像所在地址
     * @param imageLocalPath 图像保存到的文件夹
     * @param imageName 图像保存的文件名
     * @param width
     * @param height
     * @param handler
     * @param isRound   为true时显示圆形图像
     */
    public void downloadImageByUrl(final ImageView imageView, String downloadPath, final String imageLocalPath, final String imageName, int width, int height, Handler handler, final boolean isRound) {
        // Same URL completion rule as downloadFile: without "http:" the path is completed by
        // SelranoUtil.completeImagePath.
        String downPath = downloadPath;
        if (!downPath.contains("http:")) {
            downPath = SelranoUtil.completeImagePath(downPath);
        }

        Logger.log(Log.DEBUG, "dbg=======downloadImageByUrl==============downPath=" + downPath);

        // Http请求
        OkHttpClient client = new OkHttpClient();
        // A fresh client is built for each call, without the disk cache that downloadImage uses.
        Request req = new Request.Builder().get().url(downPath).header("User-Agent", AppConstant.rootFolderName).build();
        CallExecutor.enqueue(client.newCall(req), new UrlImageCallback(this, handler, imageLocalPath, imageName, imageView, isRound));
    }

    /**
     * Decodes the body, saves it as imageName under imageLocalPath through
     * ImageUtils.saveBitmapToSdCardFile, then posts it to the view, drawn round when isRound is
     * set.
     */
    private class UrlImageCallback implements Callback {

        private final Handler handler;
        private final String imageLocalPath;
        private final String imageName;
        private final ImageView imageView;
        private final boolean isRound;

        UrlImageCallback(ImageDownloader imageDownloader, Handler handler, String imageLocalPath, String imageName, ImageView imageView, boolean isRound) {
            this.handler = handler;
            this.imageLocalPath = imageLocalPath;
            this.imageName = imageName;
            this.imageView = imageView;
            this.isRound = isRound;
        }

        @Override
        public void onFailure(Call call, IOException e) {
            CallExecutor.onFailureEnter(call, e);
            try {
                if (handler != null) {
                    Message msg = handler.obtainMessage(0);
                    handler.sendMessage(msg);
                }
                Logger.log(Log.DEBUG, "dbg=======downloadImageByUrl=======onFailure===Exception===" + e.getMessage());
                
            } finally {
                CallExecutor.onFailureExit();
            }
        }

        @Override
        public void onResponse(Call call, Response response) throws IOException {
            CallExecutor.onResponseEnter(call, response);
            try {
                Logger.log(Log.DEBUG, "dbg=======downloadImageByUrl===onResponse====response===" + response);
                // As in ImageFileCallback, the status is not checked and a null decode is reported
                // as what=0 without obj.
                InputStream is = response.body().byteStream();
                Bitmap bmp;
                try {
                    bmp = BitmapFactory.decodeStream(is);
                } finally {
                    response.close();
                }

                if (bmp != null) {
                    // The bitmap is saved before display, with no check on the name, unlike
                    // ImageFileCallback, which saves only when the URL contains a dot.
                    ImageUtils.saveBitmapToSdCardFile(imageLocalPath, bmp, imageName, null, 50);
                    imageView.postDelayed(new ProcessedImagePostRunnable(bmp), 200);

                    if (handler != null) {
                        // what=0 with the bitmap in obj marks success; the unmodified bitmap is
                        // sent even when the view shows a circle.
                        Message msg = handler.obtainMessage(0, bmp);
                        handler.sendMessage(msg);
                    }
                } else {
                    if (handler != null) {
                        Message msg = handler.obtainMessage(0);
                        handler.sendMessage(msg);
                    }
                }
            } finally {
                CallExecutor.onResponseExit();
            }
        }

        private class ProcessedImagePostRunnable implements Runnable {

            private final Bitmap bmp;

            ProcessedImagePostRunnable(Bitmap bmp) {
                this.bmp = bmp;
            }

            @Override
            public void run() {
                // The round version is built only at display time, so the saved file and the
                // handler message keep the square bmp.
                if (imageView != null && isRound) {
                    imageView.setImageBitmap(ImageUtils.toCircleBitmap(bmp));
                } else {
                    imageView.setImageBitmap(bmp);
                }
            }
        }
    }

    /**
     * Downloads into ImageUtils.advImgDir under imageName and never draws the image round.
     */
    public void showUrlImage(final ImageView imageView, String imageUrl, final String imageName, int width, int height, Handler handler) {
        downloadImageByUrl(imageView, imageUrl, ImageUtils.advImgDir, imageName, width, height, handler,false);
    }

    /**
     * This overload has no handler and shows the unscaled image, going through showImageInDir.
     */
    public void downloadImage(final ImageView imageView, String path, String imageUrl, String imageLocalPath, int width, int height) {
        showImageInDir(imageView, path, imageUrl, imageLocalPath, width, height);
    }

    /** Downloads url into folder as name + extension; the handler hears of progress and result (see FileUtil). */
    public static void downloadImage(String url, String folder, String name, String extension, Handler handler) {
        FileUtil.downloadWithName(url, folder, name, extension, handler);
    }

    /**
     * Delegates to FileUtil.downloadFile with the full target file path.
     */
    public static void downloadToFile(String url, String filePath, Handler handler) {
        FileUtil.downloadFile(url, filePath, handler);
    }
}
