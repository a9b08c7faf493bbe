package com.raltarel.civetphone.app.fragment.main;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import com.baidu.location.LocationClient;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.CollectUpdateService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;

import api.bridge.ItemApi;
import api.bridge.ProfileApi;
import config.LoginConfig;
import app.store.AttendanceDao;
import app.dialog.DialogHelper;
import app.file.FileUtil;
import listener.DefaultResultFailureListener;
import log.Logger;
import app.message.AdvertisementMsg;
import model.ArticleInfo;
import app.model2.CodeLabelInfo;
import app.model2.FaceRecognitionInfo;
import app.pref.UpdateTimePrefs;
import app.ui.view.AlertDialogView;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.DeviceSecurity;
import util.StringUtil;
import app.util.SystemUtil;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class MainWebViewFragment extends MainBaseFragment {

    public ActionReceiver receiver;
    public BaiduLocationListener locationListener;
    public String loadingText;
    public String oauthTitle;
    public int dateYear;
    public int dateMonth;
    public int dateDay;
    public FaceRecognitionInfo cacheHelper;
    public LoginConfig loginConf;
    public ProgressBar progressBar;
    public RelativeLayout errorLayout;
    public SelranoWebView webView;
    public AdvertisementMsg advBean;
    public Context context;
    public Button actionButton;
    public RelativeLayout contentLayout;
    public LocationClient baiduLocationClient;
    public DialogHelper dialog;
    /** 是否加载完 true加载完 false没有加载完 */
    public boolean loaded = false;
    public int loadCount = 0;
    public ArticleInfo collectInfo = null;
    public String pendingUrl2 = null;
    public String appCenterUrl2 = null;
    //设置webview 网址
    public String oauthPath = "Open/oauth";
    public String[] arrayDay = {"1", "2", "3", "4", "5", "6", "7", "8", "9", "0"};
    public IMConnection openfireService = null;

    /**
     * 读取文件内容并转成Base64字符串，读取失败时返回空字符串
     * @param filePath 文件路径
     */
    public final String encodeFileToBase64(String filePath) {
        try {
            InputStream inputStream = new FileInputStream(filePath);
            // The whole file is read into memory in 9182-byte chunks until read() returns -1.
            byte[] buffer = new byte[9182];
            ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
            while (true) {
                int read = inputStream.read(buffer);
                if (read == -1) {
                    // NO_WRAP keeps the output on a single line with no line breaks.
                    return Base64.encodeToString(outputStream.toByteArray(), Base64.NO_WRAP);
                }
                outputStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // A missing or unreadable file gives an empty string, just as an empty file does.
            return "";
        }
    }

    /**
     * 显示加载对话框
     * @param message
     */
    public void showProgressDialog(String message) {
        new AlertDialogView(context).setCenterProgressDialog(message);
        dialog = new DialogHelper(this.getActivity());
        // Back is consumed and closes the loading dialog; other keys return false and get default
        // handling.
        dialog.showProgressDialogWithKey("", message, new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismissLoading();
                    return true;
                }
                return false;
            }
        }, true);
    }


    /**
     * 调用界面
     * @param classname 类名
     * @param mbBundle  附加参数
     *
     */
    public void startActivityFromWeb(Class<? extends Activity> classname, Bundle mbBundle) {
		Intent intent = new Intent(getActivity(), classname);
		if (mbBundle != null) {
			intent.putExtras(mbBundle);
		}
        Logger.log(3, "===============fromWeb==============" + getActivity().getClass().getSimpleName() + "==========startActivityForResult");
		// The result returns to this fragment's onActivityResult under request code 11071.
		startActivityForResult(intent, 11071);
    }

    public AdvertisementMsg getDataHelper() {
        return advBean;
    }

    /**
     * @param path 要上传的文件
     * @param mUrl 要上传的网站Url
     * @param userId 用户id
     * @param activityUid
     * @param userData
     * @param wurl  要上传的Url
     * @param Maxcount
     */
    public final void uploadFiles(final ArrayList<String> path, final String mUrl, final String userId, final String activityUid, final String userData, final String wurl, final int Maxcount) {
        showProgressDialog(context.getResources().getString(R.string.processing));
        new WebRoomThread(this, path, userId, activityUid, userData, wurl, mUrl).start();
    }

    /**
     * 获取员工信息
     */
    public final void getUserInfo() {
        if(SystemUtil.isNetworkConnected(AppContext.getAppContext()))
        {
            new Thread() {
                @Override
                public void run() {
                    ProfileApi profileApi = new ProfileApi(AppContext.getAppContext());
                    // Only a non-null result is posted, as what=1; when offline or when the call
                    // fails, no message is sent at all.
                    CodeLabelInfo codeLabel = profileApi.getDefault(new DefaultResultFailureListener(false));
                    if(codeLabel != null){
                        Message msg = new Message();
                        msg.obj = codeLabel;
                        msg.what = 1;
                        getHandler(MainWebViewFragment.this).sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    public final void startLocation(String mUrl, String pageUrl) {
        // The listener is registered and given its URLs before start(), so the first fix is
        // handled with the right request.
        baiduLocationClient.registerLocationListener(locationListener);
        locationListener.setRequest(mUrl, pageUrl);
        configureLocationClient();
        baiduLocationClient.start();
        if(baiduLocationClient != null && baiduLocationClient.isStarted())
        {
            baiduLocationClient.requestLocation();
        }
    }

    public final void startFaceActivity(String url2, String postData) {

        Intent intent = new Intent();
        intent.putExtra("mode", 2);
        intent.putExtra("UUID", cacheHelper.getUuid());
        intent.putExtra("url2", url2);
        intent.putExtra("postData", postData);
        intent.setClass(context, FaceActivity.class);
        // Started from the WebViewActivity instance, so the result comes back to that activity
        // under code 20792, not to this fragment.
        WebViewActivity.getInstance().startActivityForResult(intent, 20792);
    }

    public void unbindOpenfireService() {
        if (openfireService != null) {
            // Only unbinds when a service reference is held.
            this.getActivity().unbindService(xmppConnection);
        }
    }

    public final Handler LoadingPicture(){
        // Bound to the main looper, so the views below are touched on the UI thread whichever
        // thread sends the message.
        Handler picHandler = new Handler(Looper.getMainLooper()){
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                errorLayout.setVisibility(View.GONE);
                getBackButton(MainWebViewFragment.this).setVisibility(View.VISIBLE);
            }
        };
        return picHandler;
    }

    /**
     * 把选中的日期回传给网页
     */
    public final void changeDate() {
        // dateMonth is zero-based, hence +1; nothing is zero-padded, so month index 0 and day 5
        // give "-1-5" after the year.
        final String strDate2=dateYear+"-"+(dateMonth+1)+"-"+dateDay;
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // WebView calls must run on the UI thread. The date goes inside single quotes in
                // the script call.
                webView.loadUrl("javascript:selranoSelectedDate('"+strDate2+"')");
            }
        });
    }

    public final void checkFaceDatFile(String url2, String postData) {
        /**
         * 添加判断文件是否存在,不存在的直接去请求服务器下载，存在的直接就进行人脸识别
         */
        if(!FileUtil.fileExists(context.getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(context).getAccount() + "_face.dat"))
        {
            showProgressDialog(getResources().getString(R.string.face_dat_downloading));
            downloadFaceDatFile(url2, postData);
        }
        else
            startFaceActivity(url2, postData);
    }

    public void startCollectUpdate(int handleType){
        Intent collectUpdate = new Intent();
        collectUpdate.setClass(getActivity(), CollectUpdateService.class);
        collectUpdate.putExtra("handle_type", handleType);
        CollectUpdateService.enqueueUpdate(getActivity(), collectUpdate);
    }

    public final void downloadFaceDatFile(final String url2, final String postData) {
        if(SystemUtil.isNetworkConnected(context)){
            new Thread(){
                @Override
                public void run() {
                    ItemApi itemApi = new ItemApi();
                    String account = SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getAccount();
                    // Used when no faceFileTime pref has been saved yet, so the first request asks
                    // from the earliest time.
                    String defaultTime = "1900-01-01 00:00:00";
                    String faceFileTime = UpdateTimePrefs.getStringPrefOrDefault(getAppContext(MainWebViewFragment.this),defaultTime, "faceFileTime");
                    FaceRecognitionInfo oauth = itemApi.findItem(new DefaultResultFailureListener(false),account,faceFileTime);
                    Message msg = getRefreshHandler(MainWebViewFragment.this).obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("url2", url2);
                    bundle.putString("postData", postData);
                    // Each reply goes back to the refresh handler with url2 and postData in the
                    // bundle. A tracker URL leads to a download; otherwise what=1 with the face
                    // code, or what=2 with 500 when the code is 0. A null result sends what=-4.
                    if(oauth != null){
                        if(!"".equals(oauth.getTrackerUrl())){
                            bundle.putString("updateTime", oauth.getUpdateTime());
                            //保存阀值和Face.Dat的MD5
                            SharedPreferences prefs = getAppContext(MainWebViewFragment.this).getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                            // Threshold and checksum are stored before the download starts, so
                            // they are in place even if the download itself fails.
                            prefs.edit().putString("Face_threshold",""+oauth.getThreshold()).apply();
                            prefs.edit().putString("Face_dat_MD5",oauth.getDatMD5()).apply();
                            final String fileName = getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + "/" + SelranoUtil.getLoginConfig(getAppContext(MainWebViewFragment.this)).getAccount() + "_face.dat";
                            msg.setData(bundle);
                            FileUtil.downloadNetFile(oauth.getTrackerUrl(),fileName,getRefreshHandler(MainWebViewFragment.this),msg);
                        }else{
                            if(oauth.getFaceCode() != 0){
                                msg.what = 1;
                                msg.arg1 = oauth.getFaceCode() ;
                            }else{
                                msg.what = 2;
                                msg.arg1 = 500;
                            }
                            msg.setData(bundle);
                            getRefreshHandler(MainWebViewFragment.this).sendMessage(msg);
                        }
                    }else{
                        msg.what = -4;
                        msg.setData(bundle);
                        getRefreshHandler(MainWebViewFragment.this).sendMessage(msg);
                    }
                }
            }.start();

        }else{
            // When offline, -3 goes to faceHandler instead, with no url2 or postData attached.
            faceHandler.sendEmptyMessage(-3);
        }
    }

    public final void uploadAttendanceRecord2(final FaceRecognitionInfo oauth){
        final String account = SelranoUtil.getLoginConfig(context).getAccount();
        FileUtil.ignore("uploadAttendanceRecord","start====="+oauth.toString());

        // The GPS code is raised by flags that add up: +1 when rooted, +2 when a mock location is
        // detected, so a starting code of 0 becomes 3 when both hold.
        if(DeviceSecurity.isRooted()){
            oauth.setGpsCode(oauth.getGpsCode()+1);
        }

        FileUtil.ignore("uploadAttendanceRecord","2895==========="+oauth.toString());

        if(DeviceSecurity.checkMockLocation(context)){
            oauth.setGpsCode(oauth.getGpsCode()+2);
        }

        FileUtil.ignore("uploadAttendanceRecord","2899============="+oauth.toString());

        // Time, device id and version are stamped before the local save below, so the stored copy
        // and the uploaded copy carry the same values.
        oauth.setTime(DateUtil.currentTimestamp());


        FileUtil.ignore("uploadAttendanceRecord","info.setTime=========="+oauth.toString());

        oauth.setDeviceId(SelranoUtil.getLoginConfig(AppContext.getAppContext()).getDeviceId());

        FileUtil.ignore("uploadAttendanceRecord","info.setDeviceId=========="+oauth.toString());

        oauth.setSelranoVer("6.1");

        FileUtil.ignore("uploadAttendanceRecord","info.setCivetVer=========="+oauth.toString());

        final ItemApi itemApi = new ItemApi();

        // A positive id takes the database path; any other result falls back to prefs. Either way
        // the local copy and photo are removed only when saveItem returns 1, and kept otherwise.
        int oauthId = uploadAttendanceRecord(oauth);

        if(oauthId > 0){
            if(SystemUtil.isNetworkConnected(context)){
                new Thread(){
                    @Override
                    public void run() {
                        // saveItem is a network call, so it runs off the UI thread.
                        int item = itemApi.saveItem(new DefaultResultFailureListener(),MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth, account);
                        if(item == 1){
                            //删除保存了到数据库的考勤记录
                            AttendanceDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).deleteAttendanceRecord(oauth.getUuid());
                            if(!StringUtil.isBlank(oauth.getPhotoFilePath())){
                                String path = MainWebViewFragment.getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + File.separator + oauth.getPhotoFilePath();
                                FileUtil.deleteFile(path);
                            }
                        }
                    }
                }.start();
            }
        }else{
            AttendanceDao.getInstance(context).saveRecordToPrefs(context,oauth);
            if(SystemUtil.isNetworkConnected(context)){
                new Thread(){
                    @Override
                    public void run() {
                        int item = itemApi.saveItem(new DefaultResultFailureListener(),MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth, account);
                        if(item == 1){
                            //删除保存的考勤记录
                            AttendanceDao.getInstance(MainWebViewFragment.getAppContext(MainWebViewFragment.this)).removeRecordFromPrefs(MainWebViewFragment.getAppContext(MainWebViewFragment.this), oauth.getUuid());
                            if(!StringUtil.isBlank(oauth.getPhotoFilePath())){
                                String path = MainWebViewFragment.getAppContext(MainWebViewFragment.this).getApplicationInfo().dataDir + File.separator + oauth.getPhotoFilePath();
                                FileUtil.deleteFile(path);
                            }
                        }
                    }
                }.start();
            }
        }
    }

    public void showConnectionStatus(int status) {
        if (status == 0) {
            ToastUtil.showToast("无线网卡不可用");
            progressBar.setVisibility(View.GONE);
        }else if(status == 1){
            ToastUtil.showToast("密码错误");
            progressBar.setVisibility(View.GONE);
        } else if (status == 2) {
            ToastUtil.showToast("正在连接");
            progressBar.setVisibility(View.VISIBLE);
            // Status 2 and any unlisted status keep the progress bar visible and post message 22
            // after 2 seconds; 0, 1 and -1 hide it.
            feedbackHandler.sendEmptyMessageDelayed(22, 2000L);
        } else if (status == -1) {
            ToastUtil.showToast("连接失败");
            progressBar.setVisibility(View.GONE);
        } else{ //其它所有情况
            ToastUtil.showToast("正在连接");
            progressBar.setVisibility(View.VISIBLE);
            feedbackHandler.sendEmptyMessageDelayed(22, 2000L);
        }
    }
}
