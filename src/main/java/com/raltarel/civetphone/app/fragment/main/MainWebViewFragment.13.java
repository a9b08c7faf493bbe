package com.raltarel.civetphone.app.fragment.main;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import androidx.core.view.MotionEventCompat;
import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.mapapi.model.LatLng;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.IRemoteService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.CameraActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.util.civetjni.ConfigProperty;
import com.raltarel.view.widget.SelranoWebView;
import com.raltarel.view.widget.ToastUtil;
import com.tencent.smtt.sdk.WebViewCallbackClient;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import api.bridge.NameLookupApi;
import app.model2.ChatRecord;
import app.model2.ClickableItem;
import app.file.CryptoUtil;
import app.store.VCardDao;
import dao.WebDao;
import app.ui.view.AlertDialogView;
import app.dialog.DialogHelper;
import log.Logger;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;
import app.contact.MessageParser;
import plugin.WebPlugin;
import request.AddressRequest;
import upload.FileUploader;
import app.util.HttpPoster;
import util.PermissionUtil;
import util.UserConfig;

public class MainWebViewFragment extends MainBaseFragment {
    public ProgressDialog           progressDialog;
    public BaiduLocationListener    locationListener;
    public String                   uploadUrl;
    public String                   currentUrl;
    public String                   pageTitle;
    public LinearLayout             bottomLayout;
    public TextView                 titleView;
    public WebDao                   webDao;
    public PopupMenu                popupMenu;
    public ProgressBar              progressBar;
    public SelranoWebView             webView;
    public WebPlugin                webPlugin;
    public RelativeLayout           titleLayout;
    public ViewGroup                decorView;
    public Context                  hostContext;
    public SeekBar                  fontSeekBar;
    public DialogHelper             dialogHelper;
    public int                      retryCount    = 0;
    public ChatRecord               chatRecord    = null;
    public String                   pendingUrl    = null;
    public String                   requestParams = "";
    public String                   oauthPath     = "Open/oauth";
    public List<String>             urlHistory    = new ArrayList<>();
    public boolean                  firstLoad     = true;
    public int                      selectedIndex = -1;
    public boolean                  loaded        = false;
    public String                   shareState    = "0";
    public Handler                  timeoutHandler = null;
    public String                   pendingAction = "";
    public String                   newsType      = "";
    public String                   methodKey     = "";
    public Handler                  vcardHandler;

    public void uploadFile(final String path) {
        ProgressDialog dialog = progressDialog;
        if (dialog != null && dialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Uploading File");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();
        new Thread() {
            @Override
            public void run() {
                File file = new File(path);
                try {
                    ArrayList<FileUploader.FormField> fields = new ArrayList<>(2);
                    fields.add(new FileUploader.FormField("civetno",
                            UserConfig.getInstance(AppContext.getAppContext()).getSelranoNo()));
                    fields.add(new FileUploader.FormField("filetype",
                            MainWebViewFragment.getFileType(MainWebViewFragment.this)));
                    final String response = FileUploader.uploadFile("uploadfile", file, "filebody1", fields, null);
                    MainWebViewFragment.getProgressDialog(MainWebViewFragment.this).dismiss();
                    final String result = toJsArgument(response);
                    MainWebViewFragment.this.getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            webView.loadUrl("javascript:refresh(" + result + ")");
                        }
                    });
                } catch (Exception e) {
                    // upload failures are ignored
                }
            }
        }.start();
    }

    private static String toJsArgument(String value) throws JSONException {
        if (value == null) {
            return "null";
        }
        if (value.trim().isEmpty()) {
            return "";
        }
        Object parsed = new JSONTokener(value).nextValue();
        if (parsed instanceof JSONObject || parsed instanceof JSONArray) {
            return parsed.toString();
        }
        if (parsed instanceof String) {
            return JSONObject.quote((String) parsed);
        }
        return String.valueOf(parsed);
    }

    public ViewGroup getDecorView3()
    {
        decorView = (ViewGroup) getActivity().getWindow().getDecorView();
        return decorView;
    }

    public final void loadVCard(final String jid){
        new Thread(){
            @Override
            public void run() {
                VCardInfo vCardInfo = null;
                try {
                    IRemoteService service = NotifyService.remoteService;
                    if(service != null){
                        vCardInfo = service.getVCard(jid);
                    }
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                if(vCardInfo != null){
                    if(VCardDao.vcardCache.containsKey(jid)){
                        VCardDao.vcardCache.remove(jid);
                        VCardDao.vcardCache.put(jid,vCardInfo);
                    }else {
                        VCardDao.vcardCache.put(jid,vCardInfo);
                    }
                    Message msg = vcardHandler.obtainMessage(1, vCardInfo);
                    vcardHandler.sendMessage(msg);
                }else{
                    vcardHandler.sendEmptyMessage(0);
                }
            }
        }.start();
    }

    public final void scheduleLoadTimeout() {
        timeoutHandler.sendEmptyMessageDelayed(10000, 200L);
    }

    public void hideMenuItems(String items) {
        if (popupMenu != null) {
            if (items.contains("setFont")) {
                popupMenu.getMenu().getItem(3).setVisible(false);
            }
            if (items.contains("copyUrl")) {
                popupMenu.getMenu().getItem(4).setVisible(false);
            }
            if (items.contains("openWithBrowser")) {
                popupMenu.getMenu().getItem(5).setVisible(false);
            }
            if (items.contains("appMessage")) {
                popupMenu.getMenu().getItem(0).setVisible(false);
            }
            if (items.contains("timeline")) {
                popupMenu.getMenu().getItem(1).setVisible(false);
            }
            if (items.contains("collect") || items.contains("addFavorite")) {
                popupMenu.getMenu().getItem(2).setVisible(false);
            }
        }
    }

    public void hideTitleForNews() {
        String type = newsType;
        if (type != null && !"".equals(type) && newsType.equals("selrano_news")) {
            titleLayout.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
        }
    }

    public void hideImageButton() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MainWebViewFragment.getImageButton(MainWebViewFragment.this).setVisibility(View.GONE);
            }
        });
    }

    public class  ActionReceiver  extends   BroadcastReceiver{
        public ActionReceiver() {
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String  action = intent.getAction();
            if(action.equals("SHOW_DIALOG") || action.equals("SHOW_DIALOG_FOR_BASE64") || "SHOW_DIALOG_LIMIT".equals(action)){
                if(action.equals("SHOW_DIALOG") || "SHOW_DIALOG_LIMIT".equals(action)){
                    MainWebViewFragment.setDialogType(MainWebViewFragment.this, 1);
                }
                else{
                    MainWebViewFragment.setDialogType(MainWebViewFragment.this, 2);
                }

                if(!"SHOW_DIALOG_LIMIT".equals(action)){
                    List<ClickableItem> listItem = new ArrayList<ClickableItem>();
                    ClickableItem headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.select_pic));
                    headerItem.setClickListener(selectPicListener);
                    listItem.add(headerItem);
                    headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.select_video));
                    headerItem.setClickListener(videoListener);
                    listItem.add(headerItem);
                    headerItem = new ClickableItem();
                    headerItem.setLabel(getResources().getString(com.raltarel.civetphone.R.string.take_pic));
                    headerItem.setClickListener(cameraListener);
                    listItem.add(headerItem);
                    AlertDialogView addMenuView = new AlertDialogView(context);
                    addMenuView.setItems(listItem);
                    if(MainWebViewFragment.getDialogHelper(MainWebViewFragment.this) != null
                            && !MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).isShowing()){
                        MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).showViewDialogNoButtons(addMenuView,true);
                    }
                }
                else{
                    Logger.log(3, "***cam*WebView*else*");
                    MainWebViewFragment.reloadPage(MainWebViewFragment.this);
                    ((AppContext)context.getApplicationContext()).setVerify(false);
                    if(PermissionUtil.requestFragmentPermission(MainWebViewFragment.this, "android.permission.CAMERA", 52)){
                        Intent intent1 = new Intent(getActivity(),  CameraActivity.class);
                        startActivityForResult(intent1, 1);
                    }
                }
            }
            else if(action.equals("DISMISS_DIALOG")){
                MainWebViewFragment.getDialogHelper(MainWebViewFragment.this).dismiss();
            }
        }

    }
    public class WebCallbackBridge implements WebViewCallbackClient
    {

        @Override
        public void computeScroll(View view)
        {
            webView.super_computeScroll();
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event, View view)
        {
            return webView.super_dispatchTouchEvent(event);
        }

        @Override
        public boolean onInterceptTouchEvent(MotionEvent ev, View view)
        {
            return webView.super_onInterceptTouchEvent(ev);
        }

        @Override
        @TargetApi(9)
        public void onOverScrolled(int scrollX, int scrollY, boolean clampedX, boolean clampedY, View view)
        {
            webView.super_onOverScrolled(scrollX, scrollY, clampedX, clampedY);
            MainWebViewFragment.setShareEnabled(MainWebViewFragment.this, clampedX);
        }

        @Override
        public void onScrollChanged(int l, int t, int oldl, int oldt, View view)
        {
            webView.super_onScrollChanged(l, t, oldl, oldt);
            if(t == 0){
                MainWebViewFragment.isLocationEnabled(MainWebViewFragment.this);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent ev, View view)
        {
            if(MotionEventCompat.getPointerCount(ev) == 1)
            {
                switch(ev.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        MainWebViewFragment.setShareEnabled(MainWebViewFragment.this, false);
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(true);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(
                                !MainWebViewFragment.isShareEnabled(MainWebViewFragment.this));
                        break;

                    default:
                        webView.getParent().getParent().requestDisallowInterceptTouchEvent(false);
                }
            } else
            {
                webView.getParent().getParent().requestDisallowInterceptTouchEvent(true);
            }
            return webView.super_onTouchEvent(ev);
        }

        @Override
        @TargetApi(9)
        public boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX, int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent, View view)
        {
            return webView.super_overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY, maxOverScrollX, maxOverScrollY, isTouchEvent);
        }

        @Override
        public void invalidate()
        {
        }

    }


    public  class GlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener{

        @Override
        public void onGlobalLayout() {
        }
    }

    public class LocationHandler extends  Handler{
        public final WeakReference<MainWebViewFragment>    fragment;
        public LocationHandler(MainWebViewFragment frag){
            this.fragment   =   new WeakReference<MainWebViewFragment>(frag);
        }
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(fragment.get() == null && (msg.what != 1 && msg.what != 2)){
                return;
            }
            try {
                MainWebViewFragment.this.startLocation();
            } catch (Exception e) {
                e.printStackTrace();
            }
            locationListener.setLocationMode(1);
            if(msg.what == 2){
                locationListener.setLocationMode(2);
            }
            MainWebViewFragment.resetState(MainWebViewFragment.this);
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null)
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).start();
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null
                    && MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).isStarted()){
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).requestLocation();
            }
        }

    }

    public class BaiduLocationListener implements BDLocationListener {
        public String requestUrl;
        public String postData;
        public int locationMode = 0;

        public void setLocationMode(int mode){
            this.locationMode = mode;
        }

        public void setRequest(String url, String postData){
            requestUrl = url;
            this.postData = postData;
        }

        @Override
        public void onReceiveLocation(final BDLocation loc) {
            dismissLoading();
            if(loc!= null){
                LatLng LATLNG = new LatLng(0, 0);
                try{
                    Logger.log(3, "SelranoIMJavaScript.GET_LOCATION loc.getLocType() " + loc.getLocType());

                    // location types that carry a usable position
                    if (loc.getLocType() == 61 || loc.getLocType() == 65 || loc.getLocType() == 66
                            || loc.getLocType() == 67 || loc.getLocType() == 68 || loc.getLocType() == 161) {
                        LATLNG = new LatLng(loc.getLatitude(), loc.getLongitude());
                        if (locationMode == 0){
                            MainWebViewFragment.getPayContext(MainWebViewFragment.this).setState(200);
                        }
                    }else {
                        if(locationMode != 2){
                            ToastUtil.show(getResources().getString(com.raltarel.civetphone.R.string.fail_fixed_position));
                        }
                        if (locationMode == 0){
                            MainWebViewFragment.getPayContext(MainWebViewFragment.this).setState(800);
                        }
                    }

                    if(locationMode == 0){
                        String str = "Latitude=" + LATLNG.latitude + "," + "Longitude=" + LATLNG.longitude + ",G("
                                + MainWebViewFragment.getDistance(MainWebViewFragment.this) + ","
                                + MainWebViewFragment.getLongitude3(MainWebViewFragment.this) + ")";

                        Log.e("LocationDebug",str);

                        String locationEncrypted = CryptoUtil.encrypt(str, ConfigProperty.getSelranoKey(AppContext.ConfigEnvType));
                        this.postData += "&Location="+locationEncrypted;
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setLongitude(LATLNG.longitude);
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setLatitude(LATLNG.latitude);
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this)
                                .setLongitude3(MainWebViewFragment.getLongitude3(MainWebViewFragment.this));
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this)
                                .setDistance(MainWebViewFragment.getDistance(MainWebViewFragment.this));
                        if(MainWebViewFragment.getPayContext(MainWebViewFragment.this).getState() != 100){

                            MainWebViewFragment.loadPage(MainWebViewFragment.this, requestUrl, postData);
                        }else{

                            MainWebViewFragment fragment = MainWebViewFragment.this;
                            MainWebViewFragment.attachPayContext(fragment, MainWebViewFragment.getPayContext(fragment));
                            Message bundleMsg = new Message();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", requestUrl);
                            bundle.putString("postData", postData);
                            bundleMsg.setData(bundle);
                            bundleMsg.what = 1;
                            MainWebViewFragment.getWebHandler(MainWebViewFragment.this).sendMessage(bundleMsg);
                        }

                    }else if(locationMode == 1 || locationMode == 2){
                        Logger.log(3, "SelranoIMJavaScript.GET_LOCATION state == 1 ");
                        JSONObject resultJSON = new JSONObject();
                        try {
                            resultJSON.put("result", "Latitude=" + LATLNG.latitude + "," + "Longitude=" + LATLNG.longitude);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        JSONObject resultObj = new JSONObject();

                        String feedback ="";

                        try {
                            resultObj.put("value", resultJSON);
                            resultObj.put("actionId", "get_location");
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        feedback = resultObj.toString();

                        webView.loadUrl("javascript:feedback('" + feedback + "')");
                        Logger.log(3, "SelranoIMJavaScript.GET_LOCATION feedback::::::: javascript:feedback('" + feedback + "')");
                    }
                } catch (Exception e) {
                    Logger.log(3, "SelranoIMJavaScript.GET_LOCATION loc---Exception--- " + e.getMessage());
                    if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null){
                        MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).stop();
                        MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)
                                .unRegisterLocationListener(MainWebViewFragment.this.locationListener);
                    }
                    if(locationMode == 0){
                        MainWebViewFragment.getPayContext(MainWebViewFragment.this).setState(900);
                    }
                    e.printStackTrace();
                }
            }
            if(MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)!=null){
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this).stop();
                MainWebViewFragment.getBaiduLocationClient(MainWebViewFragment.this)
                        .unRegisterLocationListener(MainWebViewFragment.this.locationListener);
            }
        }
    }



    public class MethodCallTask implements  Runnable{
        public String   requestBody;

        public MethodCallTask(String json){
            requestBody = json;
        }
        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestBody);
                String methodName = jsonRequest.getString("methodName");
                NameLookupApi api = new NameLookupApi();
                AddressRequest addressRequest = new AddressRequest();
                String response = api.findName(addressRequest, requestBody);
                // 用Handler把结果传回UI
                Message msg = feedbackHandler.obtainMessage();
                msg.what = 16;
                Bundle bundle = new Bundle();
                bundle.putString("value",response);
                Logger.log(3, "trc---SuperNotes------response===>"+response);
                bundle.putString("methodName",methodName);
                msg.setData(bundle);
                feedbackHandler.sendMessage(msg);

            } catch (JSONException e) {
                Logger.log(3, "trc---SuperNotes------JSONException===>"+e.getMessage());
                e.printStackTrace();
            }
        }
    }

    public class NewsDataTask implements  Runnable{
        public String response=null;
        public String   requestJson;

        public NewsDataTask(String json){
            requestJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestJson);

                MainWebViewFragment.setDownloadPath(MainWebViewFragment.this, jsonRequest.getString("method"));
                String resource = jsonRequest.getString("resource");
                String baseUrl = "http://news.example/NewsWS/"
                        + MainWebViewFragment.getDownloadPath(MainWebViewFragment.this) + "/" + resource;
                JSONObject parameter = jsonRequest.getJSONObject("parameter");
                List reqParam = new ArrayList<>();
                reqParam.add(new BasicNameValuePair("method", MainWebViewFragment.getDownloadPath(MainWebViewFragment.this)));
                for (Iterator iter = parameter.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = parameter.getString(key);
                    reqParam.add(new BasicNameValuePair(key,value));
                }
                HttpPoster httpPoster = new HttpPoster();

                response = httpPoster.postForm(reqParam,baseUrl);
                Logger.log(3, "dbg=====================getNewsData=result>>" + response);
                if(response != null){
                    Logger.log(3, "dbg=====================feedback=result!=null   result>>" + response);
                    // 用Handler把结果传回UI
                    Message msg = feedbackHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("rep",response);
                    msg.setData(bundle);
                    msg.what = 10;
                    feedbackHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public class DataInsertTask implements  Runnable{
        public String response=null;
        public String   requestJson;

        public DataInsertTask(String json){
            requestJson = json;
        }

        @Override
        public void run() {
            try {
                JSONObject jsonRequest = new JSONObject(requestJson);
                MainWebViewFragment.setDownloadPath(MainWebViewFragment.this, jsonRequest.getString("method"));
                JSONObject parameter = jsonRequest.getJSONObject("parameter");
                List reqParam = new ArrayList<>();
                reqParam.add(new BasicNameValuePair("method", MainWebViewFragment.getDownloadPath(MainWebViewFragment.this)));

                String baseUrl = "http://203.0.113.10:85/WS/DataInsert.asmx/"
                        + MainWebViewFragment.getDownloadPath(MainWebViewFragment.this);
                for (Iterator iter = parameter.keys(); iter.hasNext();) {
                    String key = (String) iter.next();
                    String value = parameter.getString(key);
                    reqParam.add(new BasicNameValuePair(key,value));
                }
                String method = MainWebViewFragment.getDownloadPath(MainWebViewFragment.this);
                String strKey = "";
                String strVI = "";
                if(method.equals("SaveFavorite") || method.equals("DelUsersFavorite")){
                    strKey = "<FAVORITE_KEY>";
                    strVI = "<FAVORITE_IV>";
                }else if(method.equals("SaveUserVist")){
                    strKey = "<USER_VISIT_KEY>";
                    strVI = "<USER_VISIT_IV>";
                }else if(method.equals("SaveUsersComment") || method.equals("DelUsersComment")){
                    strKey = "<USERS_COMMENT_KEY>";
                    strVI = "<USERS_COMMENT_IV>";
                }else if(method.equals("SaveUsersFeedback")){
                    strKey = "<FEEDBACK_KEY>";
                    strVI = "<FEEDBACK_IV>";
                }else if(method.equals("SaveUsersSubscription")){
                    strKey = "<SUBSCRIPTION_KEY>";
                    strVI = "<SUBSCRIPTION_IV>";
                }else if(method.equals("SaveUserPraise")){
                    strKey = "<PRAISE_KEY>";
                    strVI = "<PRAISE_IV>";
                }else if(method.equals("SaveUserReports")){
                    strKey = "<REPORTS_KEY>";
                    strVI = "<REPORTS_IV>";
                }
                reqParam.add(new BasicNameValuePair("strKey", strKey));
                reqParam.add(new BasicNameValuePair("strVI", strVI));
                HttpPoster httpPoster = new HttpPoster();
                response = httpPoster.postForm(reqParam,baseUrl);
                if(response != null){

                    String parsed = MessageParser.parseIntXmlValue(response);
                    // 用Handler把结果传回UI
                    Message msg = feedbackHandler.obtainMessage();
                    Bundle bundle = new Bundle();
                    bundle.putString("rep", parsed);
                    msg.setData(bundle);
                    msg.what = 8;
                    feedbackHandler.sendMessage(msg);
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    public void onDataReady() {
    }

    public void onPageReady() {
    }

    public void onJsCallback(String callback) {
    }

    public void onNewsPageReady(){}


}
