/*
 * Launches background threads that send local files to the server as multipart form uploads,
 * always with a "civetno" field holding selranoNo and a "filetype" field. The static entry points
 * only build one inner thread class and start it, so each call returns before the upload ends.
 * Every result goes back to the caller's Handler as a Message. The meanings of what, arg1 and arg2
 * differ from thread class to thread class, so a handler must know which entry point it called.
 * Some threads first write a compressed or encrypted copy, then rename, copy or delete local files
 * based on the server's reply.
 */
package app.download;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import selrano.config.AppConstant;
import app.contact.MessageParser;
import app.download.RestClient.FileParam;
import app.download.RestClient.FormParam;
import app.download.ProgressRequestBody.ProgressListener;
import app.file.FileUtil;
import logging.Logger;
import util.AesEncryptor;
import util.DownloadHelper;
import app.util.ImageUtils;
import util.StringUtil;

public class UploadUtil {
  /**
   * Built once at class load from AppConstant.externalFilesPath, so it reflects that value at the
   * moment UploadUtil is first used.
   */
  public static final String downloadPath = AppConstant.externalFilesPath + File.separator + ".SELRANO"
      + File.separator + "downloadfile";
  public static HashMap<String, Integer> pendingIndexes = new HashMap<String, Integer>();

  /**
   * Hands the path to DownloadHelper.download with a target in downloadPath that keeps the
   * source's last path segment, and returns whatever that call does with it.
   */
  public static void downLoadFile(String externalFilePath) {
    DownloadHelper downloader = new DownloadHelper();
    // The substring keeps the slash: "/sd/a/b.jpg" gives "/b.jpg", and File collapses the doubled
    // separator. A path with no "/" makes lastIndexOf return -1, and substring then throws
    // StringIndexOutOfBoundsException.
    String fileName = externalFilePath.substring(externalFilePath.lastIndexOf("/"),
        externalFilePath.length());
    String desFileName = downloadPath + File.separator + fileName;
    downloader.download(1, externalFilePath, new File(desFileName)
        .getAbsolutePath(), "selrano");
  }

  /**
   * 加密处理
   */
  public static String encryptFile(String filePath) {
    // If encryption throws, the input path is returned unchanged, so the caller cannot tell an
    // encrypted result from a plain one.
    try {
      filePath = new AesEncryptor().encrypt(filePath);
    } catch (Exception e) {
      Logger.log(Log.ERROR, "do======init AES Encrypt failed,file will upload without encrypt");
      e.printStackTrace();
    }
    Logger.log(Log.DEBUG, "do=======value of encryptFile method returned===" + filePath);
    return filePath;
  }

  /**
   * Unlike encryptFile, this reports failure as null, so the caller can stop instead of uploading
   * plain data.
   */
  private static String encryptOrNull(String filePath) {
    try {
      return new AesEncryptor().encrypt(filePath);
    } catch (Exception e) {
      Logger.log(Log.ERROR, "do======init AES Encrypt failed,file will not be uploaded");
      e.printStackTrace();
      return null;
    }
  }

  /**
   * Uploads the given file as a backup with index 0.
   */
  public static void uploadFile(final String originFilePath, final String selranoNo, int requestCode,
      Handler handler) {
    uploadBackup(originFilePath, selranoNo, requestCode, handler, 0);
  }

  public static void uploadBackup(final String originFilePath, final String selranoNo,
      int requestCode, Handler handler, int index) {
    // BackupUploadThread is an inner class, so a throwaway UploadUtil instance is needed just to
    // create it.
    BackupUploadThread backupUploadThread = new UploadUtil().new BackupUploadThread(originFilePath,
        selranoNo, requestCode, handler, index);
    backupUploadThread.start();
  }

  /**
   * Optionally swaps in a compressed or encrypted copy, then starts a FileUploadThread with the
   * chosen path. A false return path here sends a failure message and starts no thread.
   */
  public static void uploadFileInternal(final String originFilePath, final String selranoNo,
      int requestCode, Handler handler, final int index, boolean deleteAfterUpload) {
    // Runs on the caller's thread before any compression or encryption, with the path exactly as
    // given.
    downLoadFile(originFilePath);
    String filePath = originFilePath;
    // Strip the trailing "e" and upload a compressed copy instead.
    if (originFilePath.endsWith("e")) {
      // Since the path ends in "e", lastIndexOf("e") is its final character, so "photo.jpge"
      // becomes "photo.jpg". The compressed file returned by ImageUtils then replaces the path.
      filePath = originFilePath.substring(0, originFilePath.lastIndexOf("e"));
      File convertfile = ImageUtils.compressImageFile(new File(filePath));
      filePath = convertfile.getAbsolutePath();
    }
    String fileType = FileUtil.getMimeType(filePath);
    Logger.log(Log.DEBUG, "do====UploadUtil.uploadFile.fileType:" + fileType);

    // Image and video files go up as they are: forcing the flag off skips encryption and keeps the
    // file after upload.
    if (fileType.contains("image") || fileType.contains("video")) {
      Logger.log(Log.DEBUG, "do====UploadUtil.uploadFile.fileType:" + fileType);
      if (deleteAfterUpload) {
        deleteAfterUpload = false;
      }
    }
    boolean needDelFile = false;
    if (deleteAfterUpload) {
      String encryptedPath = encryptOrNull(filePath);
      if (encryptedPath == null) {
        // The failure message uses what=0 and arg2=index with an empty Bundle, the same form
        // FileUploadThread sends when the upload throws.
        if (handler != null) {
          Message msg = new Message();
          msg.what = 0;
          msg.arg2 = index;
          msg.setData(new Bundle());
          handler.sendMessage(msg);
        }
        return;
      }
      filePath = encryptedPath;
      // Only the encrypted copy is marked for deletion once the thread finishes; the caller's
      // original file is never removed here.
      needDelFile = true;
    }
    final FileUploadThread fileUploadThread = new UploadUtil().new FileUploadThread(filePath,
        selranoNo, requestCode, handler, index, needDelFile);
    fileUploadThread.start();
    // Called after start(), so it can run while the upload thread is still reading the file.
    downLoadFile(filePath);
  }

  /**
   * Uploads the file with index 0, encrypting it unless it is an image or a video.
   */
  public static void uploadCompressed(final String originFilePath, final String selranoNo,
      int requestCode, Handler handler, final boolean isEncryptNeeded) {
    // Always passes index 0 and deleteAfterUpload true, so the image/video check in
    // uploadFileInternal alone decides whether encryption happens.
    uploadFileInternal(originFilePath, selranoNo, requestCode, handler, 0, true);
  }

  public static void uploadFileList(ArrayList<String> filePaths, final String selranoNo,
      int requestCode, Handler handler) {
    // The list constructor leaves index 0 and deleteAfterUpload false, so these files are never
    // deleted and every message carries arg2=0.
    final FileUploadThread fileUploadThread = new UploadUtil().new FileUploadThread(filePaths,
        selranoNo, requestCode, handler);
    fileUploadThread.start();
  }

  /**
   * Uploads multiple files as the payload.
   */
  public static void uploadFileListCompressed(List<String> paths, String selranoNo, int requestCode,
      Handler handler, boolean isEncryptNeeded) {
    // Compression, upload and cleanup for the whole list run in one thread, one file after
    // another.
    ManyFilesUploadThread uploadThread = new UploadUtil().new ManyFilesUploadThread(paths, selranoNo,
        requestCode, handler, isEncryptNeeded);
    uploadThread.start();
  }

  /**
   * 上传账户图片
   */
  public static void uploadAccountImage(String filePath, String selranoNo, int requestCode,
      Handler handler) {
    // The thread compresses the image itself before posting it to the account endpoint.
    AccountImageUploadThread accountImageUploadThread = new UploadUtil().new AccountImageUploadThread(
        filePath, selranoNo, requestCode, handler);
    accountImageUploadThread.start();
  }

  /**
   * Uploads a chat image, video or file; images are compressed unless encryption is needed.
   */
  public static void uploadImageFile(String filePath, String selranoNo, int requestCode,
      Handler handler, boolean isEncryptNeeded) {
    // Where the result is copied or moved depends on requestCode: 0 keeps the original, 1 moves
    // it, 3 renames it to ".3gp".
    CompressUploadThread compressUploadThread = new UploadUtil().new CompressUploadThread(filePath,
        selranoNo, requestCode, handler, isEncryptNeeded);
    compressUploadThread.start();
  }

  /**
   * Uploads image with given time.
   */
  public static void uploadImageWithTime(String originFilePath, String thumbnailPath, String time,
      String selranoNo, int requestCode, Handler handler) {
    // The constructor takes selranoNo before time, unlike this method's parameter order.
    ImageUploadThread imageUploadThread = new UploadUtil().new ImageUploadThread(originFilePath,
        selranoNo, time, requestCode, handler);
    imageUploadThread.start();
  }

  /**
   * Posts one file, or a numbered list, to "backupMsg/" and reports progress, success and failure
   * to the handler. The protocol is what=2 with arg1=index and arg2=percent, what=1 with
   * arg2=index, or what=0 with arg2=index.
   */
  public class BackupUploadThread extends Thread {
    public String filePath;
    public String selranoNo;
    public int requestCode;
    public ArrayList<String> filePaths;
    public Handler handler;
    public int index;

    public BackupUploadThread(String filePath, String selranoNo, int requestCode, Handler handler,
        int index) {
      this.filePath = filePath;
      this.selranoNo = selranoNo;
      this.index = index;
      this.requestCode = requestCode;
      this.handler = handler;
    }

    @Override
    public void run() {
      File internalFile = null;
      Logger.log(Log.DEBUG, "Morgan ++++++++ internalFilePath ++++++" + filePath);
      Logger.log(Log.DEBUG, "Morgan ++++++++ selranoNo ++++++" + selranoNo);
      List<FileParam> fileParams = new ArrayList<FileParam>();
      if (filePath != null) {
        internalFile = new File(filePath);

        fileParams = new ArrayList<FileParam>();
        // With requestCode 0 or 1, no file part is attached and only the two form fields are sent.
        if (requestCode != 0 && requestCode != 1) {

          String fileTag = "filebody1";
          fileParams.add(new FileParam(fileTag, internalFile));
        }
      } else {
        // Parts are tagged from 1 up, so three paths give "filebody1", "filebody2" and
        // "filebody3".
        for (int i = 0; i < filePaths.size(); i++) {
          String tmpPath = filePaths.get(i);
          String fileTag = "filebody" + Integer.toString(i + 1);

          File internalFileItem = new File(tmpPath);
          fileParams.add(new FileParam(fileTag, internalFileItem));
        }
      }
      try {
        String filetype = "file";
        ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
        FormParam formParamSelrano=new FormParam("civetno", selranoNo);
        formParams.add(formParamSelrano);
        FormParam formParamFileType=new FormParam("filetype", filetype);
        formParams.add(formParamFileType);
        String responseString = RestClient.uploadFilesWithProgress(
            "backupMsg/", fileParams, formParams, new ProgressListener() {
              @Override
              public void onProgress(int percent) {
                // Every progress callback, including 100, becomes its own Message, and each is
                // posted before the upload call returns.
                if (handler != null) {
                  Message msg = new Message();
                  msg.what = 2;
                  msg.arg2 = percent;
                  msg.arg1 = index;
                  Logger.log(Log.DEBUG, "tkw---percent-->" + percent);
                  Logger.log(Log.DEBUG, "tkw---index-->" + index);
                  if (handler != null) {
                    msg.setTarget(handler);
                  }
                  msg.sendToTarget();
                }
              }
            });
        Message msg = new Message();
        msg.what = 1;
        msg.arg2 = index;
        Bundle bundle = new Bundle();
        List<String> resList = MessageParser.parseFileNames(responseString);
        // When filePaths is non-empty, "uuid" holds the whole parsed list. Otherwise it holds only
        // the first name, and an empty parse result makes get(0) throw into the catch below.
        if (filePaths != null && filePaths.size() > 0) {
          bundle.putStringArrayList("uuid", (ArrayList<String>) resList);
        } else {
          bundle.putString("uuid", resList.get(0));
        }

        // A requestCode of -1 leaves arg1 at its default 0, so the handler sees 0 instead of -1.
        if (requestCode != -1) {
          msg.arg1 = requestCode;
        }
        
        msg.setData(bundle);
        if (handler != null) {
          msg.setTarget(handler);
        }
        msg.sendToTarget();

      } catch (Exception e) {
        // Every exception, from the network call, parsing or get(0), ends here as what=0 with
        // arg2=index. This branch dereferences handler without checking it for null.
        Message msg = new Message();
        Bundle data = new Bundle();
        Logger.log(Log.DEBUG, "mhardy ------------ Exception " + e.getMessage());
        msg.what = 0;
        msg.arg2 = index;
        msg.setData(data);
        handler.sendMessage(msg);
        e.printStackTrace();
      }
    }
  }

  /**
   * Works like BackupUploadThread but posts to "uploadfile" and can delete its input file when
   * done. deleteAfterUpload is set only through the single-file constructor.
   */
  public class FileUploadThread extends Thread {
    public String filePath;
    public String selranoNo;
    public int requestCode;
    public int index;
    public boolean deleteAfterUpload = false;
    public Handler handler;
    public ArrayList<String> filePaths;

    public FileUploadThread(ArrayList<String> filePaths, String selranoNo, int requestCode,
        Handler handler) {
      this.filePaths = filePaths;
      this.selranoNo = selranoNo;
      this.requestCode = requestCode;
      this.handler = handler;
    }

    public FileUploadThread(String filePath, String selranoNo, int requestCode, Handler handler,
        int index, boolean deleteAfterUpload) {
      this.deleteAfterUpload = deleteAfterUpload;
      this.filePath = filePath;
      this.selranoNo = selranoNo;
      this.index = index;
      this.requestCode = requestCode;
      this.handler = handler;
    }

    @Override
    public void run() {
      File internalFile = null;
      Logger.log(Log.DEBUG, "Morgan ++++++++ internalFilePath ++++++" + filePath);
      Logger.log(Log.DEBUG, "Morgan ++++++++ selranoNo ++++++" + selranoNo);
      List<FileParam> fileParams = new ArrayList<FileParam>();
      if (filePath != null) {
        internalFile = new File(filePath);

        fileParams = new ArrayList<FileParam>();
        if (requestCode != 0 && requestCode != 1) {

          String fileTag = "filebody1";
          fileParams.add(new FileParam(fileTag, internalFile));
        }
      } else {
        for (int i = 0; i < filePaths.size(); i++) {
          String tmpPath = filePaths.get(i);
          String fileTag = "filebody" + Integer.toString(i + 1);

          File internalFileItem = new File(tmpPath);
          fileParams.add(new FileParam(fileTag, internalFileItem));
        }
      }
      try {
        String filetype = "file";
        ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
        FormParam formParamSelrano=new FormParam("civetno", selranoNo);
        formParams.add(formParamSelrano);
        FormParam formParamFileType=new FormParam("filetype", filetype);
        formParams.add(formParamFileType);
        
        String responseString = RestClient.uploadFilesWithProgress(
            "uploadfile", fileParams, formParams, new ProgressListener() {
              @Override
              public void onProgress(int percent) {
                // The 100% callback is dropped, so the what=1 success message is the only signal
                // that the upload finished.
                if (handler != null && percent != 100) {
                  Message msg = new Message();
                  msg.what = 2;
                  msg.arg2 = percent;
                  msg.arg1 = index;
                  Logger.log(Log.DEBUG, "tkw---percent-->" + percent);
                  Logger.log(Log.DEBUG, "tkw---index-->" + index);
                  if (handler != null) {
                    msg.setTarget(handler);
                  }
                  msg.sendToTarget();
                }
              }
            });
        Message msg = new Message();
        msg.what = 1;
        msg.arg2 = index;
        Bundle bundle = new Bundle();
        List<String> resList = MessageParser.parseFileNames(responseString);
        if (filePaths != null && filePaths.size() > 0) {
          bundle.putStringArrayList("uuid", (ArrayList<String>) resList);
        } else {
          bundle.putString("uuid", resList.get(0));
        }

        if (requestCode != -1) {
          msg.arg1 = requestCode;
        }
        
        msg.setData(bundle);
        if (handler != null) {
          msg.setTarget(handler);
        }
        msg.sendToTarget();

      } catch (Exception e) {
        Message msg = new Message();
        Bundle data = new Bundle();
        Logger.log(Log.DEBUG, "mhardy ------------ Exception " + e.getMessage());
        msg.what = 0;
        msg.arg2 = index;
        msg.setData(data);
        handler.sendMessage(msg);
        e.printStackTrace();
      }
      // This runs after both the success and the failure branch, so an encrypted copy is removed
      // even if its upload failed.
      if (filePath != null && deleteAfterUpload) {
        File file = new File(filePath);
        if (file.exists()) {
          file.delete();
        }
      }
    }
  }

  /**
   * Compresses the image, posts it to "account/uploadAccountImg/" and, on resultCode 200, keeps
   * the compressed file locally under the account image directory.
   */
  public class AccountImageUploadThread extends Thread {
    public String filePath;
    public String selranoNo;
    public int requestCode;
    public Handler handler;

    public AccountImageUploadThread(String filePath, String selranoNo, int requestCode,
        Handler handler) {
      this.filePath = filePath;
      this.selranoNo = selranoNo;
      this.requestCode = requestCode;
      this.handler = handler;
    }

    @Override
    public void run() {
      // Compression happens before the try block, so an exception from ImageUtils here kills the
      // thread without any handler message.
      File internalFile = ImageUtils.compressImageFile(new File(filePath));
      Logger.log(Log.DEBUG, "rox==============internalFilePath==" + filePath);
      try {
        String fileName = "bgimg";
        // requestCode 3 only changes the filetype field to "video"; the file sent is still the
        // compressed copy.
        if (requestCode == 3) {
          fileName = "video";
        }
        String filetype = fileName;
        ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
        FormParam formParamSelrano=new FormParam("civetno", selranoNo);
        formParams.add(formParamSelrano);
        FormParam formParamFileType=new FormParam("filetype", filetype);
        formParams.add(formParamFileType);
        String responseString = RestClient.uploadFileParam("account/uploadAccountImg/",
            internalFile, "filebody1", formParams, null);
        // An empty or missing response sends no message at all, so the handler must not wait for a
        // reply in that case.
        if (StringUtil.hasValue(responseString)) {
          JSONObject object = new JSONObject(responseString);
          int resultCode = object.getInt("resultCode");
          if (200 == resultCode) {
            JSONObject resultsObject = object.getJSONObject("results");
            String imgUrl = resultsObject.getString("imgUrl");
            // 重命名
            String targetPath = ImageUtils.joinPath(ImageUtils.accountImgDir);
            // The saved name depends only on selranoNo, e.g. "1234_large", so each new upload
            // replaces the previous image for that number.
            File targetFile = new File(targetPath, selranoNo + "_large");
            File targetParentFile = targetFile.getParentFile();
            if (!targetParentFile.exists()) {
              targetParentFile.mkdirs();
            }
            // The renameTo result is not checked. After a successful move, internalFile's path no
            // longer exists, so the later deleteFile calls on it find nothing to remove.
            internalFile.renameTo(targetFile);
            if (requestCode == 0) {
              ImageUtils.deleteFile(internalFile);
              // With requestCode 0, the caller's original file at filePath is also removed after a
              // successful upload.
              File orgvideo = new File(filePath);
              ImageUtils.deleteFile(orgvideo);
            }

            // 成功后发消息
            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("uuid", imgUrl);
            msg.what = 1;
            msg.setData(bundle);
            msg.setTarget(handler);
            msg.sendToTarget();
            // end 成功后发消息
          } else {

            // A reply whose resultCode is not 200 yields an empty message with what=-1, unlike the
            // what=0 sent for exceptions.
            handler.sendEmptyMessage(-1);
          }
        }
        if (requestCode == 0) {
          if (internalFile != null) {
            ImageUtils.deleteFile(internalFile);
          }
        }
      } catch (Exception e) {
        Message msg = new Message();
        Bundle data = new Bundle();
        Logger.log(Log.DEBUG, "mhardy ------------ Exception " + e.getMessage());
        // what=0 with arg2 fixed at 1 signals failure, since this thread has no index.
        msg.what = 0;
        msg.arg2 = 1;
        msg.setData(data);
        handler.sendMessage(msg);
        e.printStackTrace();
      }

    }
  }

  /**
   * Builds a list of files to send, some as compressed JPEG copies, uploads each one separately to
   * "uploadfile", and returns all server names in one message. Compressed copies are deleted
   * afterwards.
   */
  public class ManyFilesUploadThread extends Thread {

    public List<String> paths = null;
    public List<File> internalFileList = new ArrayList<File>();
    public String selranoNo;
    public int requestCode = 0;
    public Handler handler;
    public boolean isEncryptNeeded;

    public ManyFilesUploadThread(List<String> paths, String selranoNo, int requestCode,
        Handler handler, boolean isEncryptNeeded) {
      this.paths = paths;
      this.selranoNo = selranoNo;
      this.requestCode = requestCode;
      this.handler = handler;
      this.isEncryptNeeded = isEncryptNeeded;
    }

    @Override
    public void run() {
      Logger.log(Log.DEBUG, "WebViewActivity.onActivityResult----UploadManyFileThread----paths=="
          + paths);
      // An empty list sends no message at all.
      if (paths.size() > 0) {
        boolean compressFailed = false;
        for (int i = 0; i < paths.size(); i++) {
          String path = paths.get(i);
          // The first null or empty entry ends the loop, so later paths in the list are skipped
          // without notice.
          if (null == path || path.length() == 0) {
            break;
          }
          File file = new File(path);
          File compressFile = null;
          // GIFs, and every file when encryption is needed, are sent as they are because
          // re-encoding would lose the animation or alter the payload.
          if (path.contains(".gif") || isEncryptNeeded) {
            internalFileList.add(file);
            continue;

          } else {
            try {
              String internalPathForComress = AppConstant.appFilesPath + File.separator
                  + ImageUtils.friendCircleImgDir + File.separator;
              File chatImpPathFile = new File(internalPathForComress);
              if (!chatImpPathFile.exists()) {
                chatImpPathFile.mkdirs();
              }
              // The copy is named "compress_" plus the original name, e.g. "a.png" becomes
              // "compress_a.png", even though it will hold JPEG data.
              String compressFilePath = AppConstant.appFilesPath
                  + File.separator + ImageUtils.friendCircleImgDir + File.separator + "compress_"
                  + file.getName();
              compressFile = new File(compressFilePath);
              ImageUtils.copyFile(file, compressFile);

              Bitmap bitmap = ImageUtils.decodeFileBitmap(compressFilePath);
              ByteArrayOutputStream os = new ByteArrayOutputStream();
              int options = 80;
              if (bitmap != null) {
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
                // Quality starts at 80 and drops by 10 until the integer KB count is at most 50 or
                // quality reaches 10. With integer division, 52223 bytes counts as 50 KB and
                // passes, while 52224 counts as 51 and triggers another pass. At most eight
                // encodes run: 80 down to 10.
                while (os.toByteArray().length / 1024 > 50) {
                  if (options > 10) {
                    os.reset();
                    options -= 10;
                    bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
                  } else {
                    break;
                  }
                }
                try {
                  FileOutputStream fos = new FileOutputStream(compressFile);
                  try {
                    fos.write(os.toByteArray());
                    fos.flush();
                  } finally {
                    fos.close();
                  }
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              // If the bitmap cannot be decoded, the plain copy from copyFile is uploaded instead
              // of a JPEG.
              internalFileList.add(compressFile);
            } catch (OutOfMemoryError e) {
              e.printStackTrace();
              // Any error during compression stops the loop. The flag then sends the whole batch
              // to the failure branch, and no file is uploaded.
              compressFailed = true;
              break;
            } catch (Exception e) {
              e.printStackTrace();
              compressFailed = true;
              break;
            }
          }
        }
        try {
          if (compressFailed) {
            throw new IOException("image compression failed");
          }
          String fileTag = "filebody1";

          String dirName = "image";
          // Only requestCode 3 changes the filetype field, to "video"; every other code sends
          // "image".
          if (requestCode == 3) {
            dirName = "video";
          }
          String filetype = dirName;
          Logger.log(Log.DEBUG,
              "WebViewActivity.onActivityResult----UploadManyFileThread----dirName==" + dirName);
          ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
          FormParam formParamSelrano=new FormParam("civetno", selranoNo);
          formParams.add(formParamSelrano);
          FormParam formParamFileType=new FormParam("filetype", filetype);
          formParams.add(formParamFileType);
          
          ArrayList<String> resList = new ArrayList<String>();
          if (internalFileList.size() > 0) {
            for (int i = 0; i < internalFileList.size(); i++) {
              String responseString = "";
              // Files to be encrypted go through uploadFileParam, and all others through
              // uploadLargeFile. Every file uses the same "filebody1" tag because each is sent in
              // its own request.
              if (isEncryptNeeded) {
                responseString = RestClient.uploadFileParam("uploadfile",
                    internalFileList.get(i), fileTag, formParams, null);
              } else {
                responseString = RestClient.uploadLargeFile("uploadfile",
                    internalFileList.get(i), fileTag, formParams, null);
              }
              Logger
                  .log(3,
                      "WebViewActivity.onActivityResult----UploadManyFileThread----responseString=="
                          + responseString);
              List<String> str = MessageParser.parseFileNames(responseString);
              // Only the first parsed name per response is kept, so the order of resList matches
              // internalFileList. An empty parse throws into the failure branch, and the names
              // already uploaded are lost.
              resList.add(str.get(0));
              Logger
                  .log(3,
                      "WebViewActivity.onActivityResult----UploadManyFileThread----resList.toString()=="
                          + resList.toString());
            }
          }
          Message msg = new Message();
          Bundle data = new Bundle();
          // The key here is "uuids", unlike the "uuid" key used by the single-file threads. what
          // stays 0 on success.
          data.putStringArrayList("uuids", resList);
          if (requestCode != -1) {
            msg.arg1 = requestCode;
          }
          ImageUtils.joinPath(ImageUtils.chatImgDir, selranoNo);
          msg.setData(data);
          msg.setTarget(handler);
          msg.sendToTarget();

          if (internalFileList != null) {
            for (File file : internalFileList) {
              Logger
                  .log(3,
                      "WebViewActivity.onActivityResult----UploadManyFileThread----file="
                          + file.getName());
              // The same test used when building the list picks out originals, so only the
              // compressed copies are deleted.
              if (file.getName().contains(".gif") || isEncryptNeeded) {
                continue;
              }
              file.delete();
            }
          }
        } catch (Exception e) {
          Message msg = new Message();
          Bundle data = new Bundle();
          Logger
              .log(3,
                  "WebViewActivity.onActivityResult----UploadManyFileThread----Exception "
                      + e.getMessage());
          // Failure is marked by arg2=1 with what left at 0. The compressed copies made so far are
          // not deleted on this path.
          msg.arg2 = 1;
          msg.setData(data);
          msg.setTarget(handler);
          msg.sendToTarget();
          e.printStackTrace();
        }
      }
    }
  }

  /**
   * Sends one chat image or video to "uploadfile", compressing it first only for requestCode 0
   * without encryption. It then files the original under the chat directory using the name the
   * server returns.
   */
  public class CompressUploadThread extends Thread {
    public String filePath;
    public String selranoNo;
    public int requestCode;
    public Handler handler;
    public boolean isEncryptNeeded;

    public CompressUploadThread(String filePath, String selranoNo, int requestCode, Handler handler,
        boolean isEncryptNeeded) {
      this.filePath = filePath;
      this.selranoNo = selranoNo;
      this.requestCode = requestCode;
      this.handler = handler;
      this.isEncryptNeeded = isEncryptNeeded;
    }

    @Override
    public void run() {
      File result = new File(filePath);
      File compressFile = null;
      String compressFilePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir
          + File.separator + "compress_" + result.getName();
      compressFile = new File(compressFilePath);
      // Set only when compression finishes without error.
      File compressedFile = null;
      // Only this case creates the compressed copy. Every other case uploads the original file, so
      // compressFile may never exist.
      if (requestCode == 0 && !isEncryptNeeded) {
        String internalPathForComress = AppConstant.appFilesPath + File.separator
            + ImageUtils.chatImgDir + File.separator;
        File internalPathForComressFile = new File(internalPathForComress);
        if (!internalPathForComressFile.exists()) {
          internalPathForComressFile.mkdirs();
        }
        try {
          // A failed copy is only logged. decodeFileBitmap then reads a missing or partial file,
          // and bitmap is then likely null.
          ImageUtils.copyFile(result, compressFile);
        } catch (IOException e1) {
          e1.printStackTrace();
        }
        try {
          Bitmap bitmap = ImageUtils.decodeFileBitmap(compressFilePath);
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          int options = 80;
          if (bitmap != null) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
            while (os.toByteArray().length / 1024 > 50) {
              if (options > 10) {
                os.reset();
                options -= 10;
                bitmap.compress(Bitmap.CompressFormat.JPEG, options, os);
              } else {
                break;
              }
            }
            try {
              FileOutputStream fos = new FileOutputStream(compressFile);
              try {
                fos.write(os.toByteArray());
                fos.flush();
              } finally {
                fos.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
              // Rethrowing as IOException skips setting compressedFile, so tmpFile below stays
              // null for this case.
              throw new IOException(e);
            }
          }
          compressedFile = compressFile;
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      try {
        String fileType;
        File tmpFile;
        if (requestCode == 3) {
          fileType = "video";
        } else {
          fileType = "image";
        }
        // Uses the same condition as the compression step, so the copy is chosen exactly when it
        // was attempted.
        if (requestCode == 0 && !isEncryptNeeded) {
          tmpFile = compressedFile;
        } else {
          tmpFile = result;
        }
        String fileTag = "filebody1";
        String responseString = "";
        ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
        FormParam formParamSelrano=new FormParam("civetno", selranoNo);
        formParams.add(formParamSelrano);
        FormParam formParamFileType=new FormParam("filetype", fileType);
        formParams.add(formParamFileType);
        // Unlike ManyFilesUploadThread, encrypted files here go through uploadLargeFile and plain
        // ones through uploadFileParam.
        if (isEncryptNeeded) {
          responseString = RestClient.uploadLargeFile("uploadfile", tmpFile,
              fileTag, formParams, null);
        } else {
          responseString = RestClient.uploadFileParam("uploadfile", tmpFile,
              fileTag, formParams, null);
        }

        Message msg = new Message();
        Bundle data = new Bundle();
        Logger.log(Log.DEBUG, "mhardy ------------ responseString " + responseString);
        List<String> resList = MessageParser.parseFileNames(responseString);
        // what stays 0 on success. The handler tells success from failure only by arg2 being 1 on
        // failure.
        data.putString("uuids", resList.get(0));
        if (requestCode != -1) {
          msg.arg1 = requestCode;
        }
        String filePath = ImageUtils.joinPath(ImageUtils.chatImgDir, selranoNo);
        switch (requestCode) {
          case 0:
            File targetFile = new File(filePath, resList.get(0));
            File targetParentFile = targetFile.getParentFile();
            if (!targetParentFile.exists()) {
              targetParentFile.mkdirs();
            }
            // Case 0 copies the original, so the caller's file stays in place as well.
            FileUtil.copyFileByPath(result.getPath(), targetFile.getAbsolutePath());
            break;
          case 1:
            Logger.log(Log.DEBUG, "do===uploadImg====case 503==filePath=="
                + filePath + ",  resList.get(0)==" + resList.get(0));
            File targetFile1 = new File(filePath, resList.get(0));
            File targetParentFile1 = targetFile1.getParentFile();
            if (!targetParentFile1.exists()) {
              targetParentFile1.mkdirs();
            }
            result.renameTo(targetFile1);
            break;
          case 3:
            // The server name is cut at its first dot and given ".3gp": "ab12.mp4" becomes
            // "ab12.3gp". A name with no dot makes substring throw, which reports failure after
            // the upload already succeeded.
            File vfile = new File(filePath, resList.get(0).substring(0,
                resList.get(0).indexOf(".")) + ".3gp");
            File vPfile = vfile.getParentFile();
            if (!vPfile.exists()) {
              vPfile.mkdirs();
            }
            result.renameTo(vfile);
            break;
        }

        msg.setData(data);
        msg.setTarget(handler);
        msg.sendToTarget();

        // The compressed copy is deleted only after a successful upload; the failure branch leaves
        // it on disk.
        if (requestCode == 0) {
          ImageUtils.deleteFile(compressFile);
        }
      } catch (Exception e) {
        Message msg = new Message();
        Bundle data = new Bundle();
        // arg2=1 with what=0 marks failure. No requestCode is attached, so the handler cannot tell
        // which upload failed.
        msg.arg2 = 1;
        msg.setData(data);
        msg.setTarget(handler);
        msg.sendToTarget();
        e.printStackTrace();
      }

    }
  }

  /**
   * Uploads one image or video with a caller-supplied time that comes back in every result
   * message. Images for requestCode 0 and 1 are first rotated upright from their EXIF tag and
   * re-encoded.
   */
  public class ImageUploadThread extends Thread {
    public String filePath;
    public String selranoNo;
    public int requestCode;
    public Handler handler;
    public String time;

    public ImageUploadThread(String filePath, String selranoNo, String time, int requestCode,
        Handler handler) {
      this.filePath = filePath;
      this.selranoNo = selranoNo;
      this.time = time;
      this.requestCode = requestCode;
      this.handler = handler;
    }

    @Override
    public void run() {
      TrafficStats.getTotalTxBytes();
      TrafficStats.getTotalRxBytes();
      Logger.log(Log.DEBUG, "Morgan ++++++++ internalFilePath ++++++" + filePath);
      Logger.log(Log.DEBUG, "Morgan ++++++++ selranoNo ++++++" + selranoNo);
      Logger.log(Log.DEBUG, "Morgan ++++++++ time ++++++" + time);
      Logger.log(Log.DEBUG, "Morgan ++++++++ requestCode ++++++" + requestCode);
      File result = new File(filePath);
      File compressFile = null;
      String compressFilePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir
          + File.separator + "compress_" + result.getName();
      compressFile = new File(compressFilePath);
      // Set only when compression finishes without error.
      File compressedFile = null;
      // Unlike CompressUploadThread, requestCode 1 is also re-encoded here, and there is no
      // encryption flag.
      if (requestCode == 0 || requestCode == 1) {
        String internalPathForComress = AppConstant.appFilesPath + File.separator
            + ImageUtils.chatImgDir + File.separator;
        File internalPathForComressFile = new File(internalPathForComress);
        if (!internalPathForComressFile.exists()) {
          internalPathForComressFile.mkdirs();
        }
        try {
          ImageUtils.copyFile(result, compressFile);

        } catch (IOException e1) {
          Logger.log(Log.DEBUG, "bmq -----copy--Exception " + e1.getMessage());
          e1.printStackTrace();
        }
        try {
          Bitmap bitmap = ImageUtils.decodeFileBitmap(compressFilePath);
          // Rotation is read from the original file, not the copy, so the EXIF tag is still
          // present.
          int degree = ImageUtils.readExifRotation(result.getAbsolutePath());
          Logger.debug("danny     degree    ==>>  " + degree);
          if (degree != 0 && bitmap != null) {
            Matrix m = new Matrix();
            m.postRotate(degree);
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth()
                , bitmap.getHeight(), m, true);
          }
          ByteArrayOutputStream os = new ByteArrayOutputStream();
          if (bitmap != null) {
            // Quality 100 with no size loop: this only applies the rotation and converts to JPEG,
            // without trying to shrink the file.
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
            try {
              FileOutputStream fos = new FileOutputStream(compressFile);
              try {
                fos.write(os.toByteArray());
                fos.flush();
              } finally {
                fos.close();
              }
            } catch (Exception e) {
              e.printStackTrace();
            }
          }
          compressedFile = compressFile;
        } catch (OutOfMemoryError e) {
          e.printStackTrace();
        } catch (FileNotFoundException e) {
          e.printStackTrace();
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
      File tmpFile = compressedFile;
      // For any other requestCode, the original is sent and the compressed copy is not used.
      if (requestCode != 0 && requestCode != 1) {
        tmpFile = result;
      }

      try {
        String fileType;
        if (requestCode == 3) {
          fileType = "video";
        } else {
          fileType = "image";
        }
        String fileTag = "filebody1";
        String filetype = fileType;
        ArrayList<FormParam> formParams = new ArrayList<FormParam>(2);
        FormParam formParamSelrano=new FormParam("civetno", selranoNo);
        formParams.add(formParamSelrano);
        FormParam formParamFileType=new FormParam("filetype", filetype);
        formParams.add(formParamFileType);
        
        String responseString = RestClient.uploadFileParam("uploadfile", tmpFile,
            fileTag, formParams, new ProgressListener() {
              @Override
              public void onProgress(int percent) {
                if (handler != null) {
                  // Progress uses what=0 with arg1=percent, the reverse of the other threads'
                  // layout. This message comes from obtainMessage, unlike the others.
                  Message msg = handler.obtainMessage();
                  msg.what = 0;
                  msg.arg1 = percent;
                  Logger.log(Log.DEBUG, "tkw---image  percent-->" + percent);
                  handler.sendMessage(msg);
                }
              }
            });

        // Success is what=1 with "uuid" and "time" in the Bundle. arg2 stays 0, which tells it
        // apart from the failure message.
        Message msg = new Message();
        msg.what = 1;
        Bundle data = new Bundle();
        List<String> resList = MessageParser.parseFileNames(responseString);
        data.putString("uuid", resList.get(0));
        data.putString("time", time);
        if (requestCode != -1) {
          msg.arg1 = requestCode;
        }
        String filePath;
        filePath = ImageUtils.joinPath(ImageUtils.chatImgDir, selranoNo);
        File file;
        switch (requestCode) {
          case 0:
            File targetFile = new File(filePath, resList.get(0));
            File targetParentFile = targetFile.getParentFile();
            if (!targetParentFile.exists()) {
              targetParentFile.mkdirs();
            }
            // Cases 0 and 1 both move the original to the chat directory under the server's name,
            // so the caller's path no longer exists after a successful upload.
            result.renameTo(targetFile);
            break;
          case 1:
            Logger.log(Log.DEBUG, "do===uploadImg====case 307==filePath=="
                + filePath + ",  resList.get(0)==" + resList.get(0));
            File targetFile1 = new File(filePath, resList.get(0));
            File targetParentFile1 = targetFile1.getParentFile();
            if (!targetParentFile1.exists()) {
              targetParentFile1.mkdirs();
            }
            result.renameTo(targetFile1);
            break;
          case 3:
            // Uses the same ".3gp" renaming as CompressUploadThread: "ab12.mp4" becomes
            // "ab12.3gp".
            file = new File(filePath, resList.get(0).substring(0,
                resList.get(0).indexOf(".")) + ".3gp");
            File vPfile = file.getParentFile();
            if (!vPfile.exists()) {
              vPfile.mkdirs();
            }
            result.renameTo(file);
            break;
        }

        msg.setData(data);
        if (handler != null) {
          msg.setTarget(handler);
        }
        msg.sendToTarget();
        // Only requestCode 0 deletes the compressed copy, so a copy made for requestCode 1 stays
        // in the chat image directory.
        if (requestCode == 0) {
          ImageUtils.deleteFile(compressFile);
        }
      } catch (Exception e) {
        Logger.log(Log.DEBUG, "do===uploadImg====Exception==e==" + e.getMessage() + ",  time=="
            + time);
        Message msg = new Message();
        Bundle data = new Bundle();
        // Failure also uses what=1 but sets arg2=1. The "time" value lets the handler find which
        // pending image failed.
        msg.what = 1;
        msg.arg2 = 1;
        data.putString("time", time);
        msg.setData(data);
        if (handler != null) {
          handler.sendMessage(msg);
        }
        e.printStackTrace();
      }

    }
  }

  /** A chat video: uploaded as a file; see uploadImageFile. */
  public static void uploadVideo(String filePath, String selranoNo, int requestCode, Handler handler, boolean isEncryptNeeded) {
    // Forwards every argument unchanged; video handling comes only from the requestCode the caller
    // passes.
    uploadImageFile(filePath, selranoNo, requestCode, handler, isEncryptNeeded);
  }

  public static void uploadImages(List<String> paths, String selranoNo, int requestCode, Handler handler, boolean isEncryptNeeded) {
    // Forwards unchanged to uploadFileListCompressed, so these uploads run on a
    // ManyFilesUploadThread.
    uploadFileListCompressed(paths, selranoNo, requestCode, handler, isEncryptNeeded);
  }
}
