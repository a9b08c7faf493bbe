package upload;

import android.os.Handler;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import app.download.ProgressRequestBody;
import app.download.RestClient;
import app.download.UploadUtil;

/**
 * File uploads under the name the web pages' bridge and the call picker use: chat files through
 * UploadUtil (results go to the handler), and a multipart form with one file to the web service.
 */
public class FileUploader {

    /** A text field of the multipart form. */
    public static class FormField extends RestClient.FormParam {
        public FormField(String name, String value) {
            super(name, value);
        }
    }

    public static void uploadFiles(List<String> paths, String selranoNo, int requestCode, Handler handler, boolean encrypt) {
        UploadUtil.uploadImages(paths, selranoNo, requestCode, handler, encrypt);
    }

    public static void upload(String path, String selranoNo, int requestCode, Handler handler, boolean encrypt) {
        UploadUtil.uploadCompressed(path, selranoNo, requestCode, handler, encrypt);
    }

    /**
     * Posts the fields and the file (under fileField) to the web service's action and returns the
     * answer's text; the handler, when given, hears the percent sent as message what.
     */
    public static String uploadFile(String action, File file, String fileField, List<FormField> fields,
                                    final Handler progress) throws Exception {
        ProgressRequestBody.ProgressListener listener = null;
        if (progress != null) {
            listener = new ProgressRequestBody.ProgressListener() {
                @Override
                public void onProgress(int percent) {
                    progress.sendEmptyMessage(percent);
                }
            };
        }
        return RestClient.uploadFileParam(action, file, fileField,
            new ArrayList<RestClient.FormParam>(fields), listener);
    }
}
