package com.raltarel.civetphone.app.fragment.main;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.tencent.smtt.sdk.ValueCallback;

import app.dialog.DialogHelper;
import app.file.FileUtil;
import logging.Logger;
import app.model2.ChatMessage;
import app.model2.ChatRecord;
import app.model2.FaceRecognitionInfo;
import app.pref.UpdateTimePrefs;
import app.store.ContacterManager;
import app.store.FriendCircleDao;
import app.download.UploadUtil;
import util.AccountConfig;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.webbridge.SelranoFragmentJavascript;
import java.util.ArrayList;
import java.util.List;
import org.apache.http.util.EncodingUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MainWebViewFragment extends MainBaseFragment  {

    public Context context;
    public TextView statusTextView;
    public TextView subtitleView;
    public RelativeLayout contentLayout2;
    public ImageView avatarView;
    public Button actionButton2;
    public String loadingText;
    public String extraText = "";
    public DialogHelper cacheCleaner;

    public boolean loaded = false;
    public int loadCount = 0;

    public FriendCircleDao configManager;

    // H5 媒体选取相关状态
    public ValueCallback<Uri> filePathCallback;
    /**
     * Multi-select counterpart of filePathCallback. It is answered and cleared by request 21112.
     */
    public ValueCallback<Uri[]> filePathsCallback;
    public int maxImages;
    public int dateDay;
    public int mediaMode;
    public FaceRecognitionInfo cacheHelper;
    public SeekBar seekBar;
    public String videoFilePath;

    public SelranoWebView webView;
    public SelranoFragmentJavascript dataSource;
    public ChatRecord collectInfo = null;
    public String base64Data;
    public String appCenterUrl2 = null;

    public boolean isSecure = false;
    public String currency = "M";

    /**
     * A reused buffer of recipient id and message text. It is always emptied right after each
     * sendToMany call.
     */
    public ArrayList<String> pendingPicks = new ArrayList<String>();

    /**
     * Paths picked with request 100, images first and then videos.
     */
    public List<String> fileNames = new ArrayList<String>();

    /**
     * Runs on the main looper so that webView.postUrl is always called on the UI thread. The
     * face-recognition branch of onActivityResult fills the message (what = 1, with "url" and
     * "postData" in its Bundle) and posts it here instead of calling the WebView directly.
     */
    public Handler postHandler = new Handler(Looper.getMainLooper()){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                webView.postUrl(msg.getData().getString("url"), EncodingUtils.getBytes(msg.getData().getString("postData"), "BASE64"));
            }
        }
    };
    public String friendUserId = "";

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Logger.log(3, "WebViewActivity.onActivityResult----requestCode" + requestCode + ", resultCode="
                + resultCode + ", typeReceiver=" + mediaMode);

        if (requestCode == 1) {//拍照

            if (resultCode == Activity.RESULT_OK) {
                // Modes 0 and 1 upload the file through mediaHandler. Any other mode reads it as
                // Base64 and hands it straight to the page through feedback().
                if (mediaMode == 1 || mediaMode == 0) {
                    showProgressDialog(getResources().getString(
                            R.string.wait_for_moment));
                    maxImages = 1;
                    final Intent intentpz = data;
                    // Image processing runs off the UI thread. Completion is signalled to
                    // sendHandler with message 1, and nothing is added when the camera returned no
                    // path.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Logger.log(3,"***xyc*paizhao*");
                            String pathpz = intentpz.getStringExtra("saveCameraPath");
                            if (pathpz != null) {
                                getSelectedFiles(MainWebViewFragment.this).add(pathpz);
                                ImageUtils.processImage(pathpz, AppContext.getAppContext());
                                sendHandler.sendEmptyMessage(1);
                            }
                        }
                    }).start();
                } else {
                    String photoFilePath = data.getStringExtra("saveCameraPath");

                    // Takes the name after the last "/" and the type after the last ".". For
                    // example, "/sdcard/a/b.jpg" gives "b.jpg" and "jpg". With no separator,
                    // lastIndexOf returns -1 and the whole path is kept.
                    int pos = photoFilePath.lastIndexOf("/");
                    String fileName = photoFilePath.substring(pos + 1,
                            photoFilePath.length());

                    pos = photoFilePath.lastIndexOf(".");
                    String fileType = photoFilePath.substring(pos + 1,
                            photoFilePath.length());

                    base64Data = readFileAsBase64(photoFilePath);
                    if (StringUtil.hasValue(base64Data)) {
                        JSONObject jsonObject1 = new JSONObject();
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("fileName", fileName);
                            jsonObject2.put("fileType", "png");
                            jsonObject2.put("data_base64", base64Data);
                            jsonObject1.put("value", jsonObject2);
                            jsonObject1.put("actionId", "choose_file_base64");

                            // JSONObject.quote turns the whole JSON into one escaped JavaScript
                            // string literal, so feedback receives a string argument and quotes
                            // inside the data cannot end the script.
                            webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }
        } else if (requestCode == 100 && resultCode == 505) {
            // 拍照
            if (mediaMode == 1 || mediaMode == 0) {
                showProgressDialog(getResources().getString(
                        R.string.wait_for_moment));
                maxImages = 1;
                final Intent intentpz01 = data;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        String pathpz01 = intentpz01.getStringExtra("saveCameraPath");
                        if (pathpz01 != null) {
                            getSelectedFiles(MainWebViewFragment.this).add(pathpz01);
                            ImageUtils.processImage(pathpz01, AppContext.getAppContext());
                            sendHandler.sendEmptyMessage(1);
                        }
                    }
                }).start();
            } else {
                String photoFilePath = data.getStringExtra("saveCameraPath");
                int pos = photoFilePath.lastIndexOf("/");
                String fileName = photoFilePath.substring(pos + 1,
                        photoFilePath.length());
                pos = photoFilePath.lastIndexOf(".");
                String fileType = photoFilePath.substring(pos + 1,
                        photoFilePath.length());
                base64Data = readFileAsBase64(photoFilePath);
                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", fileType);
                        jsonObject2.put("data_base64", base64Data);
                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        } else if (requestCode == 3 && data != null) {//视频录制或者选取
            showProgressDialog(getResources().getString(R.string.wait_for_moment));
            // Set to 1 for a camera shot, 3 for video and 100 for the picker before the upload is
            // started.
            maxImages = 3;
            if (mediaMode == 1 || mediaMode == 0) {
                String vfilepath = data.getStringExtra("video_file_path");
                if (vfilepath != null) {
                    // If the recorder returns no path, the previously stored videoFilePath is
                    // uploaded.
                    videoFilePath = vfilepath;
                }
                UploadUtil.uploadVideo(videoFilePath, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), requestCode, mediaHandler, false);
            } else {
                int pos = videoFilePath.lastIndexOf("/");
                String fileName = videoFilePath.substring(pos + 1,
                        videoFilePath.length());
                base64Data = readFileAsBase64(videoFilePath);
                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    /**
                     * 文本格式：
                     * { "value": { "fileName":"String","fileType":"String", "data_base64":"String" }, "actionId": "choose_file_base64" }
                     */
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", "3gp");
                        jsonObject2.put("data_base64", base64Data);
                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                dismissLoading();
            }
        } else if (100 == requestCode && data != null) {

            ArrayList<String> imageList = new ArrayList<String>();
            imageList = data.getStringArrayListExtra("image");
            ArrayList<String> videoList = new ArrayList<String>();
            videoList = data.getStringArrayListExtra("video");
            Logger.log(3,"yyhhhh-----WebViewActivity---p843----bufferItemImagePathList===>" + imageList);
            Logger.log(3,"yyhhhh-----WebViewActivity---p844----bufferItemVideoPathList===>" + videoList);

            if (imageList != null && imageList.size() > 0){
                // Images are appended before videos, so fileNames.get(0) is the first image
                // whenever any image was picked.
                fileNames.addAll(imageList);
            }
            if (videoList != null && videoList.size() > 0){
                fileNames.addAll(videoList);
            }

            if (mediaMode == 1 || mediaMode == 0) {
                showProgressDialog(getResources().getString(R.string.wait_for_moment));
                maxImages = 100;

                if (imageList != null&& imageList.size() > 0){
                    UploadUtil.uploadImages(imageList, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), requestCode, mediaHandler, false);
                }

                if (videoList != null && videoList.size() > 0){
                    for (String path : videoList){
                        // Videos are uploaded one call each with request code 3, so their results
                        // come back through mediaHandler like a recorded video.
                        UploadUtil.uploadVideo(path, AccountConfig.getInstance(AppContext.getAppContext()).getUserName(), 3, mediaHandler, false);
                    }
                }
            } else {

                // Only the first picked file is sent in Base64 mode. The list is then cleared so
                // the next pick starts empty.
                base64Data = readFileAsBase64(fileNames.get(0));
                int pos = fileNames.get(0).lastIndexOf("/");
                String fileName = fileNames.get(0).substring(pos + 1, fileNames.get(0).length());
                pos = fileNames.get(0).lastIndexOf(".");
                String fileType = fileNames.get(0).substring(pos + 1, fileNames.get(0).length());
                fileNames.clear();

                if (StringUtil.hasValue(base64Data)) {
                    JSONObject jsonObject1 = new JSONObject();
                    JSONObject jsonObject2 = new JSONObject();
                    /**
                     * 文本格式：
                     * { "value": { "fileName":"String","fileType":"String", "data_base64":"String" }, "actionId": "choose_file_base64" }
                     */
                    try {
                        jsonObject2.put("fileName", fileName);
                        jsonObject2.put("fileType", fileType);
                        jsonObject2.put("data_base64", base64Data);

                        jsonObject1.put("value", jsonObject2);
                        jsonObject1.put("actionId", "choose_file_base64");
                        webView.runJavascript("feedback("+JSONObject.quote(jsonObject1.toString())+")");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        else if (requestCode == 200 && data != null) {
            //--解析二维码 start
            String qrCode = data.getStringExtra("result");
            // The scanned text is quoted before it is placed into the javascript: URL, so quotes
            // or backslashes in the code cannot break the call.
            webView.loadUrl("javascript:show_qrcode(" + JSONObject.quote(qrCode) + ")");
            //--解析二维码 end
            return;
        } else if (requestCode == 300 && data != null) {
            final String codeString = data.getStringExtra("result");
            webView.loadUrl("javascript:show_pcode(" + JSONObject.quote(codeString) + ")");
            return;
        } else if (requestCode == 4) {
            if (data != null) {
                Uri uri = data.getData();
                uploadFile(getPathFromUri(getActivity(), uri));
            }
        } else if (resultCode == 197) {// 界面跳转到好友圈

            ChatMessage circle = new ChatMessage();
            circle = (ChatMessage) data.getSerializableExtra("friendinfo");
            if (SystemUtil.isNetworkAvailable(context)) {
                // When online, the circle post is marked sent (level 2) and queued to
                // FriendCircleService. When offline, it is reset to level 0 so it can be sent
                // again.
                circle.setLevel(2);
                configManager.markSent(circle.getReply());

                Intent circleIntent = new Intent(getActivity(), FriendCircleService.class);
                circleIntent.putExtra("FriendCircleInfo", circle);
                FriendCircleService.enqueueCircle(context, circleIntent);
            } else {
                ToastUtil.show(getResources().getString(R.string.check_connection));
                circle.setLevel(0);
                configManager.resetSendState(circle.getReply());

            }
        } else if (requestCode == 8 && data != null) {
            String buildingName = data.getStringExtra("building");
            String address = data.getStringExtra("address");
            double x = data.getDoubleExtra("x", 0);
            double y = data.getDoubleExtra("y", 0);
            // String.valueOf turns a missing extra into the text "null". Missing coordinates
            // default to 0.
            webView.loadUrl("javascript:selranoUploadLocation(" + JSONObject.quote(String.valueOf(buildingName)) + ","
                    + JSONObject.quote(String.valueOf(address)) + "," + x + "," + y + ")");
        } else if (requestCode == 111 && resultCode == 200) {
            // 将 android_asset 地址改写为 file:// 地址
            String pageUrl = getDataHelper().getUrl();
            String fixedUrl = !StringUtil.isEmpty(pageUrl) && pageUrl.startsWith("file:///android_asset/")
                    ? "file://" + pageUrl.replace("file:///android_asset/", "") : pageUrl;
            getDataHelper().setUrl(fixedUrl);
            String leaveContent = data.getStringExtra("leave_to_friend");
            //会议室扩展项mettingroom
            final String roomId = data.getStringExtra("roomId");
            if (leaveContent != null && leaveContent.length() > 0) {
                // sendToMany expects the recipient id first and the message text second. The list
                // is emptied afterwards so the next send does not carry old entries.
                pendingPicks.add(getDataHelper().getPublicId());
                pendingPicks.add(leaveContent);
                SendMsgService.sendToMany(context, pendingPicks, roomId);
                pendingPicks.clear();
            } else {
                // Without leave-to-friend text, the whole result Intent is forwarded for the
                // public id.
                SendMsgService.sendRoomMessage(context, getDataHelper().getPublicId(), data);
            }
        } else if (requestCode == 112 && resultCode == 200) {
            String leaveContent = data.getStringExtra("leave_to_friend");
            //会议室扩展项mettingroom
            final String roomId = data.getStringExtra("roomId");
            if (leaveContent != null && leaveContent.length() > 0) {
                pendingPicks.add(friendUserId);
                pendingPicks.add(leaveContent);
                SendMsgService.sendToMany(context, pendingPicks, roomId);
                pendingPicks.clear();
            } else {
                SendMsgService.sendRoomMessage(context, friendUserId, data);
            }

        } else if (requestCode == 11071) {
            Logger.log(3,"===============fromWeb==============" + getActivity().getClass().getSimpleName() + "========== wv.reload()");
            webView.reload();
        } else if (requestCode == 11073) {
            // Closes the host activity whatever result came back.
            getActivity().finish();
        } else if (requestCode == 21111) {
            if (filePathCallback == null) {
                return;
            }
            // The waiting file input always gets an answer, null on cancel. The callback is then
            // cleared so one chooser is answered only once.
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            filePathCallback.onReceiveValue(result);
            filePathCallback = null;
        } else if (requestCode == 21112) {
            if (filePathsCallback == null) {
                return;
            }
            Uri result = data != null && resultCode == Activity.RESULT_OK ? data.getData() : null;
            if (result != null) {
                filePathsCallback.onReceiveValue(new Uri[]{result});
            } else {
                // A cancelled multi-select is answered with an empty array rather than null.
                filePathsCallback.onReceiveValue(new Uri[]{});
            }
            filePathsCallback = null;
        } else if (requestCode == 10787 && resultCode == 200) {
            ArrayList<String> members = new ArrayList<String>();
            members = data.getStringArrayListExtra("members");
            if (members != null && members.size() > 0) {
                JSONArray ja = new JSONArray();
                try {
                    for (int i = 0; i < members.size(); i++) {
                        String jid = members.get(i);
                        User friendinfo = ContacterManager.getInstance(context).getUser(jid);
                        // 跳过已离职的联系人
                        if (friendinfo != null && friendinfo.getJobStatus() != null
                                && !friendinfo.getJobStatus().equals("離職")
                                && !friendinfo.getJobStatus().equals("离职")) {

                            try {
                                JSONObject json = new JSONObject();
                                try {
                                    json.put("emp_no", StringUtil.jidToEmpNo(friendinfo.getJid()));
                                    json.put("emp_name", friendinfo.getName());
                                    json.put("imgHead", friendinfo.getRemark());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                ja.put(json);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The member array is serialized to a string first, so "value" carries a JSON
                // string, not a nested array. For example, the page gets
                // "value":"[{\"emp_no\":...}]" and has to parse it a second time.
                String selectedList = ja.toString();
                try {
                    JSONObject json = new JSONObject();
                    try {
                        json.put("value", selectedList);
                        json.put("actionId", "getContactsList");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    selectedList = json.toString();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Nothing reaches the page when no members come back.
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(selectedList) + ")");
            }
        } else if (requestCode == 20787 && null != data) {
            boolean fromFile = data.getBooleanExtra("Refresh", false);
            if (fromFile) {
                webView.reload();
            }
        } else if (requestCode == 20789) {//文件选择
            Logger.log(3,"do====WebViewActivity.onActivityResult.OpenFilesActivity:data:" + data);
            if (data != null) {
                String filePath = data.getStringExtra("path");
                String fileName = data.getStringExtra("name");
                Logger.log(3,"do====WebViewActivity.onActivityResult.openFilesActivity:path:" + filePath);
                String base64Content = readFileAsBase64(filePath);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                /*
                 * 文本格式：
                 * { "value": { "fileName":"String", "fileContent": "String" }, "actionId": "getFileFromStorage" }
                 */

                try {
                    jsonObject2.put("fileName", fileName);
                    // The content is put into the JSON without the hasValue check used by the
                    // other branches.
                    jsonObject2.put("fileContent", base64Content);
                    jsonObject1.put("value", jsonObject2);
                    jsonObject1.put("actionId", "getFileFromStorage");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                Logger.log(3, "WebViewActivity.updateUIHandler.msg.what = 20005:feedbackdata :" + jsonObject1.toString());
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
            }
        } else if (requestCode == 20790) {//从收藏选文件
            Logger.log(3,"do====WebViewActivity.onActivityResult.OpenFilesActivity:data:" + data);
            if (data != null) {
                String collectUri = data.getStringExtra("collection_url");
                Logger.log(3,"do====WEbViewActivity.onActivityResult.CollectionActivity.collectionUrl:" + collectUri);
                JSONObject jsonObject1 = new JSONObject();
                JSONObject jsonObject2 = new JSONObject();
                /*
                 * { "value": { "result": "String" }, "actionId": "getFileFromCollection" }
                 */
                try {
                    jsonObject2.put("result", collectUri);
                    jsonObject1.put("value", jsonObject2);
                    jsonObject1.put("actionId", "getFileFromCollection");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
            }

        } else if (requestCode == 20791) {
            int staySec = data.getIntExtra("staySec", 0);
            int playSec = data.getIntExtra("playSec", 0);

            JSONObject jsonObject1 = new JSONObject();
            JSONObject jsonObject2 = new JSONObject();
            /*
 *                { "value": {
					"playSec": xxx,
					"StaySec": xxx
					},
					"actionId": "view_video"
				} */

            try {
                jsonObject2.put("playSec", playSec);
                // The key "StaySec" is capitalized, as in the format above, while "playSec" is
                // not.
                jsonObject2.put("StaySec", staySec);

                jsonObject1.put("value", jsonObject2);
                jsonObject1.put("actionId", "view_video");
            } catch (JSONException e) {
                e.printStackTrace();
            }
            Logger.log(3, "WebViewActivity.onActivityResult----jsonObject.toString():" + jsonObject1.toString());
            webView.loadUrl("javascript:feedback(" + JSONObject.quote(jsonObject1.toString()) + ")");
        } else if (requestCode == 20792) {
            boolean sendNoFace = false;
            String imagePath = "";
            String messageId = "";
            String url2 = "";
            String postData = "";
            // Stays -1 when no Intent came back, and then imagePath, url2, messageId and postData
            // keep their empty defaults.
            double threshold = -1;
            if (data != null) {
                imagePath = data.getStringExtra("imagePath");
                url2 = data.getStringExtra("url2");
                postData = data.getStringExtra("postData");
                messageId = data.getStringExtra("uuid");
                threshold = data.getDoubleExtra("threshold", -1);
            }

            // 按人脸识别结果设置状态码，其他结果直接关闭页面
            if (resultCode == 11) {
                cacheHelper.setFaceCode(200);
                sendNoFace = true;
            } else if (resultCode == -11) {
                cacheHelper.setFaceCode(220);
            } else if (resultCode == -12) {
                cacheHelper.setFaceCode(210);
            } else if (resultCode == -13) {
                cacheHelper.setFaceCode(500);
                // Both 500 and 530 also write a fixed early timestamp to "faceFileTime".
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
            } else if (resultCode == -14) {
                cacheHelper.setFaceCode(530);
                UpdateTimePrefs.putString(context, "faceFileTime", "1900-01-01 00:00:00");
            } else {
                getActivity().finish();
                return;
            }
            cacheHelper.setPhotoFilePath(imagePath);
            cacheHelper.setThreshold(threshold);
            // The attendance record is uploaded before the form is posted back to the page.
            uploadAttendanceRecord2(cacheHelper);

            if (sendNoFace) {
                // "%2C" is a URL-encoded comma, so the page receives FaceInfo=true,<uuid>. For
                // example, postData "a=1" with uuid "m1" becomes "a=1&FaceInfo=true%2Cm1".
                postData += "&FaceInfo=true%2C" + messageId;
            } else {
                postData += "&FaceInfo=false%2C" + messageId;
            }

            Message msg = new Message();
            Bundle bundle = new Bundle();
            bundle.putString("url", url2);
            bundle.putString("postData", postData);
            msg.setData(bundle);
            msg.what = 1;
            FileUtil.ignore("onActivityResult", "url=" + url2 + ",,,,, postData=" + postData);
            postHandler.sendMessage(msg);
        }
    }

}
