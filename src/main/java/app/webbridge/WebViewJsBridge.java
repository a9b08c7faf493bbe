/*
 * Exposes native features to JavaScript running in the host fragment's WebView. Each
 * @JavascriptInterface method does one of four things: it starts an activity itself, posts a
 * Message with a what code and an optional Bundle to the fragment's jsHandler or locationHandler,
 * broadcasts a local Intent, or calls a fragment method. JavaScript calls arrive on a
 * WebView-owned thread rather than the main thread, so many requests are passed to those handlers
 * instead of being acted on here. Room joining runs in an AsyncTask, and chat history is read on a
 * new Thread whose result goes back through chatInfoHandler. The calendar methods share
 * ensureCalendarAccount and hasSelranoCalendar so that a dedicated local calendar exists before
 * events are added, and apart from the constructor the only field the methods write is
 * lastCallTime, which throttles CEOViewFile.
 */
package app.webbridge;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CalendarContract.Calendars;
import android.provider.CalendarContract.Events;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.MainSystemWebViewFragment;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.ShowGifActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;
import com.raltarel.civetphone.app.ui.map.MapParcelable;
import app.util.ToastUtil;

import app.store.ContacterManager;
import app.store.MessageDao;
import app.store.ConferenceDao;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;

import app.model2.SubscribeMainBean;
import app.model2.SortableEntry;
import app.model2.ItemList;

import app.message.BaseMsg;

import app.util.SelranoUtil;
import util.StringUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.ToastHelper;

import app.contact.MessageParser;
import app.dialog.DialogHelper;
import selrano.config.AppConstant;
import logging.Logger;

public class WebViewJsBridge {
    /**
     * Host fragment that every bridge method works through, for its activity, resources, handlers
     * and flags. Many methods dereference getActivity() at once, so the fragment is expected to be
     * attached whenever JavaScript calls in.
     */
    public MainSystemWebViewFragment fragment;
    //上次调用CEOViewFile的时间，2秒内的重复调用不处理
    public long  lastCallTime = 0L;

    /**
     * Read only by the constructor's handler when it opens the subscription detail page. It must
     * be set before that handler receives what 1, because getUserJid is called on it.
     */
    public SubscribeMainBean subscribe;

    /**
     * Optional dialog that notifyListener closes; null means there is nothing to dismiss.
     */
    public DialogHelper listener;

    /**
     * Dismisses the listener dialog when one is set. The constructor's handler calls this first
     * for every message, whatever its what code.
     */
    public final void notifyListener(){
        if(listener != null){
            listener.dismiss();
        }
    }

    public WebViewJsBridge(MainSystemWebViewFragment fragment) {
        super();
        // new Handler() binds to the Looper of the thread that runs the constructor, so the bridge
        // must be built on a thread that has one, such as the main thread. Its handleMessage acts
        // only on what 1, opening SubscribeDetailActivity with the subscribe bean, the JS source
        // name and the bean's user JID. Every other code only dismisses the dialog.
        new Handler() {

            @Override
            public void handleMessage(Message msg) {
                notifyListener();
                switch (msg.what) {
                    case 1:
                        Intent intent = new Intent();
                        Bundle bundle = new Bundle();
                        intent.setClass(WebViewJsBridge.this.fragment.getActivity(), SubscribeDetailActivity.class);
                        bundle.putSerializable("subscribe", subscribe);
                        bundle.putString("sourcefrom", AppConstant.jsTypeName);
                        bundle.putString("public_id", subscribe.getUserJid());
                        intent.putExtras(bundle);
                        WebViewJsBridge.this.fragment.startActivity(intent);
                        break;
                    default:
                        break;
                }
            }
        };
        this.fragment = fragment;
    }

    /**
     * 没有confId时跳到选择联系人页
     */
    @JavascriptInterface
    public void activity_intent(String requestNum,String  message){
        // Two-argument form: forwards with a null confId, which the four-argument overload treats
        // like an empty one, so this form always ends in the contact picker.
        Logger.log(Log.DEBUG,"zed     activity_intent     两个参数");
        activity_intent(requestNum,  message, null);
    }

    /**
     * 没有confId时跳到选择联系人页
     */
    @JavascriptInterface
    public void activity_intent(String requestNum,String  message,final String confId){
        // Forwards with a null publicId. publicId is only copied into the picker bundle or passed
        // to joinRoomByIQ, so the null reaches those callees unchanged.
        Logger.log(Log.DEBUG,"zed     activity_intent     三个参数");
        activity_intent(requestNum,  message,confId, null );
    }



    /**
     * 没有confId时跳到选择联系人页，否则加入群聊后进入聊天页
     */
    @JavascriptInterface
    public void activity_intent(String requestNum,String  message,final  String confId, final String publicId){
        Logger.log(Log.DEBUG,"zed     activity_intent======message="+message);
        // Null and empty confId are handled alike. Without a room to join, the user picks contacts
        // instead, up to the MaxPersonNum found in message, or 100 when that tag is absent.
        if(confId == null || "".equals(confId)){
            Logger.log(Log.DEBUG,"zed     activity_intent=====goto    ContactsSelectActivity  confId为空或“”  ");
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ContactsSelectActivity.class);
            Bundle bundle = new Bundle();
            // parseMaxPersonNum and parseNotifyText both call contains on message, so a null
            // message throws NullPointerException here, before any activity starts.
            bundle.putInt("limit",parseMaxPersonNum(message));
            bundle.putInt("mode",0);
            bundle.putString("requestNum", requestNum);
            bundle.putString("publicId", publicId);
            bundle.putString("notify", parseNotifyText(message));
            // The raw message travels under the key messageFromWbeView exactly as spelled, and the
            // receiving activity must read that same key.
            bundle.putString("messageFromWbeView",message);
            intent.putExtras(bundle);
            fragment.startActivity(intent);
        }else{
            // The join is a remote call through the notify service, so it runs in doInBackground.
            // onPreExecute shows the wait dialog before it, and onPostExecute dismisses the dialog
            // and then chooses between the chat page and a toast.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean result=false;
                    // result stays false in three cases: the service reference is null, the
                    // service reports no connection, or the call throws RemoteException. Each of
                    // them ends in the connection-failed toast.
                    if(NotifyService.remoteService!=null){
                        try {
                            if(NotifyService.remoteService.isConnected()){
                                // Joins as the logged-in user's JID with room type muc_public. The
                                // boolean the service returns decides whether the chat page opens.
                                result = NotifyService.remoteService.joinRoomByIQ(confId, publicId, SelranoUtil.getLoginConfig(AppContext.getAppContext()).getLoginJid(), "muc_public");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    fragment.dismissProgressDialog();
                    // On success ChatActivity opens with the room ID under the extra "to". The
                    // progress dialog is dismissed before this branch in both outcomes.
                    if(result){
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), ChatActivity.class);
                        intent.putExtra("to", confId);
                        fragment.startActivity(intent);
                    }else{
                        ToastUtil.show(fragment.getResources().getString(R.string.connection_failed));
                    }
                }
                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog(fragment.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }
            }.execute();
        }
    }



    /**
     * 跳到添加人页（有数据）
     */
    @JavascriptInterface
    public void activity_intent2(String requestNum,String  message,final  String confId, final String publicId,String peoples){
        Logger.log(Log.DEBUG,"zed     activity_intent2======message="+message);
        Logger.log(Log.DEBUG,"zed     activity_intent2======requestNum="+requestNum);
        Logger.log(Log.DEBUG,"zed     activity_intent2======confId="+confId);
        Logger.log(Log.DEBUG,"zed     activity_intent2======publicId="+publicId);
        // Same routing as activity_intent with one extra case. When confId is missing and peoples
        // is non-empty, the picker bundle plus the peoples string is posted to jsHandler as what
        // 17, instead of the picker being started here.
        if(confId == null || "".equals(confId)){
            if(peoples!=null&&!"".equals(peoples)){
                Logger.log(Log.DEBUG,"zed     activity_intent2=====goto    WebViewActivity  peoples不为空");
                // obtainMessage takes a pooled Message that already has jsHandler as its target;
                // the bundle set below is its only payload.
                Message msg = fragment.jsHandler.obtainMessage();
                Bundle bundle = new Bundle();
                bundle.putInt("limit",parseMaxPersonNum(message));
                bundle.putInt("mode",0);
                bundle.putString("requestNum", requestNum);
                bundle.putString("publicId", publicId);
                bundle.putString("notify", parseNotifyText(message));
                bundle.putString("messageFromWbeView",message);
                bundle.putString("peoples",peoples);
                msg.setData(bundle);

                msg.what = 17;
                fragment.jsHandler.sendMessage(msg);
            }else {
                Logger.log(Log.DEBUG,"zed     activity_intent2=====goto    ContactsSelectActivity  confId为空或“”  ");
                Intent intent = new Intent();
                intent.setClass(fragment.getActivity(), ContactsSelectActivity.class);
                Bundle bundle = new Bundle();
                bundle.putInt("limit",parseMaxPersonNum(message));
                bundle.putInt("mode",0);
                bundle.putString("requestNum", requestNum);
                bundle.putString("publicId", publicId);
                bundle.putString("notify", parseNotifyText(message));
                bundle.putString("messageFromWbeView",message);
                intent.putExtras(bundle);
                fragment.startActivity(intent);
            }

        }else{
            // The same join-then-open flow as the four-argument activity_intent: wait dialog,
            // background join through the remote service, then the chat page or the
            // connection-failed toast.
            new AsyncTask<Void, Void, Boolean>() {
                @Override
                protected Boolean doInBackground(Void... params) {
                    boolean result=false;
                    if(NotifyService.remoteService!=null){
                        try {
                            if(NotifyService.remoteService.isConnected()){
                                result = NotifyService.remoteService.joinRoomByIQ(confId, publicId, SelranoUtil.getLoginConfig(AppContext.getAppContext()).getLoginJid(), "muc_public");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                    return result;
                }
                @Override
                protected void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    fragment.dismissProgressDialog();
                    if(result){
                        Intent intent = new Intent();
                        intent.setClass(fragment.getActivity(), ChatActivity.class);
                        intent.putExtra("to", confId);
                        fragment.startActivity(intent);
                    }else{
                        ToastUtil.show(fragment.getResources().getString(R.string.connection_failed));
                    }
                }
                @Override
                protected void onPreExecute() {
                    fragment.showProgressDialog(fragment.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }
            }.execute();
        }
    }


    /**
     * 解析信息中的最大人数
     */
    public final int parseMaxPersonNum(String meg){
        // Default limit returned when the message carries no MaxPersonNum element.
        int result = 100;
        // A cheap text check runs before parsing: both the opening and the closing tag must
        // appear, so messages without them never reach the XML parser. For example,
        // "<r><MaxPersonNum>20</MaxPersonNum></r>" yields 20, and "<r/>" yields 100.
        if((meg.contains("<MaxPersonNum>") && meg.contains("</MaxPersonNum>"))){
            Document doc = MessageParser.parseXml(meg);
            // normalize merges adjacent text nodes in the parsed tree before the element text is
            // read.
            doc.getDocumentElement().normalize();
            // Only the first MaxPersonNum element counts. Text that is not a bare integer, such as
            // " 20" with a leading space, makes Integer.parseInt throw NumberFormatException,
            // which reaches the JavaScript caller.
            result=Integer.parseInt(doc.getElementsByTagName("MaxPersonNum").item(0).getTextContent());
        }
        return result;
    }


    /**
     * 解析信息中的通知文
     */
    public final String parseNotifyText(String meg){
        // Empty string when the NOTIFY tag pair is absent. Otherwise the result is the first
        // NOTIFY element's full text, with any surrounding whitespace kept.
        String result = "";
        if((meg.contains("<NOTIFY>") && meg.contains("</NOTIFY>"))){
            Document doc = MessageParser.parseXml(meg);
            doc.getDocumentElement().normalize();
            result=doc.getElementsByTagName("NOTIFY").item(0).getTextContent();
        }
        return result;
    }

    /**
     * 跳到选择联系人页面
     */
    @JavascriptInterface
    public void getContactsList(){
        Logger.log(Log.DEBUG,"zed     activity_intent3=====goto----------");
        // Opens the picker in mode 5 for a result, which comes back to the fragment's
        // onActivityResult under request code 10787.
        Intent intent = new Intent(fragment.getActivity(), ContactsSelectActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("mode",5);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 10787);
    }

    /**
     * 跳到扫码页面
     */
    @JavascriptInterface
    public void scan_qrcode(){
        // Camera permission is requested with code 57. When the helper returns false, nothing is
        // started by this call.
        if(PermissionUtil.requestPermission(fragment, Manifest.permission.CAMERA,57)) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ZBarActivity.class);
            // The "from" value and request code 200 are what set this scan apart from scan_pcode
            // in the fragment's result handling.
            intent.putExtra("from", "webview");

            intent.putExtra("hideSendBtn", "zbar");
            fragment.startActivityForResult(intent, 200);
        }
    }

    @JavascriptInterface
    public void scan_pcode(){
        // Same as scan_qrcode but with permission code 58, a different "from" value and request
        // code 300, so the two scan results can be told apart.
        if(PermissionUtil.requestPermission(fragment, Manifest.permission.CAMERA,58)) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), ZBarActivity.class);
            intent.putExtra("from", "src/selrano/assets/pcode");

            intent.putExtra("hideSendBtn", "zbar");
            fragment.startActivityForResult(intent, 300);
        }
    }

    /**
     * 跳转到地图页面
     */
    @JavascriptInterface
    public void find_location(){
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---find_location   start");
        Intent intent=new Intent();
        intent.setClass(fragment.getActivity(), MapActivity.class);
        // "from" 0 with request code 8 opens the map for a result. show_location uses "from" 1 and
        // expects no result.
        intent.putExtra("from",0);
        fragment.startActivityForResult(intent, 8);
    }

    @JavascriptInterface
    public void navigation(String imageUrl, String name, String x, String y) {
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---navigation  six parameters   start");
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---navigation  imgUrl: " + imageUrl);
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---navigation  name: " + name);
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---navigation  x: " + x);
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---navigation  y: " + y);

        Intent intent = new Intent();
        // The four comma-separated lists are parallel: entry i of each forms one marker, so name,
        // x and y need at least as many entries as imageUrl. For example, "a,b", "A,B", "1.5,2.5",
        // "3,4" gives two markers, (a, A, 1.5, 3.0) and (b, B, 2.5, 4.0). A shorter list throws
        // ArrayIndexOutOfBoundsException, and a non-numeric coordinate throws
        // NumberFormatException.
        String[] imageUrls = imageUrl.split(",");
        String[] names = name.split(",");
        String[] xCoordinate = x.split(",");
        String[] yCoordinate = y.split(",");
        ArrayList<MapParcelable> maps = new ArrayList<MapParcelable>();
        for (int i = 0; i < imageUrls.length; i++) {
            MapParcelable mp = new MapParcelable(imageUrls[i], names[i], Double.valueOf(xCoordinate[i]).doubleValue(), Double.valueOf(yCoordinate[i]).doubleValue());
            maps.add(mp);
        }
        intent.setClass(fragment.getActivity(), MapActivityForNavigation.class);
        intent.putParcelableArrayListExtra("mapArray", maps);
        intent.putExtra("isNavigation", true);
        fragment.startActivity(intent);
    }

    /**
     * 在地图上显示传入的位置
     */
    @JavascriptInterface
    public void show_location(String imageUrl, String name, String x, String y) {
        Logger.log(Log.DEBUG,"max----SelranoFragmentJavascript---show_location  four parameters   start");

        Intent intent = new Intent();
        // Parsed exactly as in navigation, with the same length and number requirements. Only the
        // target activity and the "from" value 1 differ.
        String[] imageUrls = imageUrl.split(",");
        String[] names = name.split(",");
        String[] xCoordinate = x.split(",");
        String[] yCoordinate = y.split(",");
        ArrayList<MapParcelable> maps = new ArrayList<MapParcelable>();
        for (int i = 0; i < imageUrls.length; i++) {
            MapParcelable mp = new MapParcelable(imageUrls[i], names[i], Double.valueOf(xCoordinate[i]).doubleValue(), Double.valueOf(yCoordinate[i]).doubleValue());
            maps.add(mp);
        }
        intent.putParcelableArrayListExtra("mapArray", maps);
        intent.setClass(fragment.getActivity(), MapActivity.class);
        intent.putExtra("from",1);
        fragment.startActivity(intent);
    }

    /**
     * 打开GIF
     */
    @JavascriptInterface
    public void showWebGif( String path){
        Bundle bundle = new Bundle();
        // The path is passed unchanged, with "from" set to web.
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ShowGifActivity.class);
        bundle.putString("from", "web");
        bundle.putString("path", path);
        intent.putExtras(bundle);
        fragment.startActivity(intent);

    }

    @JavascriptInterface
    public void connectWifi(String ssid, String pwd, int type) {
        Logger.log(Log.DEBUG,"zed=====================connectWifi=js>>");
        // The Wi-Fi name, password and type are only packed into what 21 for jsHandler; no
        // connection is attempted in this method.
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        bundle.putString("ssid",ssid);
        bundle.putString("pwd",pwd);
        bundle.putInt("type",type);
        msg.setData(bundle);
        msg.what = 21;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * 选择文件
     */
    @JavascriptInterface
    public void openFileChooser(){
        Intent intent=new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        fragment.startActivityForResult(Intent.createChooser(intent, "File Chooser"), 4);
    }
    /**
     * 选择媒体
     */
    @JavascriptInterface
    public void selectMedia() {
        // The no-argument form passes "" and -1, the only combination that broadcasts SHOW_DIALOG
        // instead of opening a picker.
        selectMedia("",-1);
    }
    @JavascriptInterface
    public void selectMedia(String chooseType, int limitSize) {
        // The branches are tested in order. "image", "video" and "media" pass chooseType on to the
        // picker, while "image&camera" and any unmatched value open it without chooseType. A null
        // chooseType throws NullPointerException at this first equals.
        if(chooseType.equals("image") || chooseType.equals("video") || chooseType.equals("media")){
            Intent intent =new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize",limitSize);
            intent.putExtra("chooseType",chooseType);
            intent.putExtra("from","webview");
            fragment.startActivityForResult(intent, 100);
        }else if(chooseType.equals("record")){
            // The target file is built under the user's chat image directory and is named
            // webview.3gp every time, so each recording is given the same path.
            String file=ImageUtils.joinPath(ImageUtils.chatImgDir,
                    SelranoUtil.getLoginConfig(fragment.getContext()).getUsername())
                    + File.separator +"webview.3gp";
            // Camera and microphone permissions are requested together with code 51. After they
            // are granted, isAudioAvailable is checked separately, and a toast ends the call when
            // audio cannot be used.
            if(PermissionUtil.requestPermissions(fragment,new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},51)){
                if(!PermissionUtil.isAudioAvailable()){
                    fragment.showToast(fragment.getResources().getString(R.string.audio_permission));
                    return;
                }
                Intent intent = new Intent(fragment.getActivity(), VideoRecordActivity.class);
                intent.putExtra("video_file_path", file);
                // The maximum duration comes from the video_duration_limit integer resource, cast
                // to long for the extra.
                intent.putExtra("video_max_duration",
                        (long) fragment.getResources().getInteger(R.integer.video_duration_limit));
                fragment.startActivityForResult(intent,3);

            }
        }else if(chooseType.equals("camera")){
            // "camera" opens no activity here. It sends SHOW_DIALOG_LIMIT through the local
            // broadcast manager, which delivers only to receivers registered inside this process.
            Intent i=new Intent("SHOW_DIALOG_LIMIT");
            AppContext.getLocalBroadcastManager().sendBroadcast(i);
        }else if(chooseType.equals("image&camera")){
            Intent intent =new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize",limitSize);
            intent.putExtra("from","webview");
            fragment.startActivityForResult(intent, 100);
        }else if(chooseType.equals("") && limitSize == -1){
            Intent i=new Intent("SHOW_DIALOG");
            AppContext.getLocalBroadcastManager().sendBroadcast(i);
        }else{
            Intent intent =new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize",limitSize);
            intent.putExtra("from","webview");
            fragment.startActivityForResult(intent, 100);
        }
    }

    @JavascriptInterface
    public void rescan() {
        // finish() only schedules the activity to close, so getActivity() still returns a usable
        // context for building and starting the scanner intent right after.
        fragment.getActivity().finish();
        Intent intent= new Intent();
        intent.setClass(fragment.getActivity(), ZBarActivity.class);
        intent.putExtra("hideSendBtn", "zbar");
        fragment.startActivity(intent);
    }
    @JavascriptInterface
    /*关闭web页面*/
    public void closeWindow(){
        fragment.closeWindow();
    }

    @JavascriptInterface
    public void cancelLogin(){
        // Closes the host activity without any message. loginSuccess shows a toast before doing
        // the same.
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public void loginSuccess(){
        ToastUtil.show(fragment.getResources().getString(R.string.browser_selrano_logged_in));
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public void intentHome(String num) {
        Logger.log(Log.DEBUG,"zed=====================intentHome=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        msg.what=10011;
        // num must be a plain decimal integer string. Otherwise parseInt throws
        // NumberFormatException and no message is sent.
        msg.arg1=Integer.parseInt(num);
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void chat(String data){
        Logger.log(Log.DEBUG,"zed=====================chat=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        try {
            // emp_no is required. Malformed JSON or a missing key is caught and printed, and
            // jsHandler then receives nothing.
            JSONObject json=new JSONObject(data);
            bundle.putString("emp_no", json.getString("emp_no"));
            msg.setData(bundle);
            msg.what = 11;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // Shows the text as a short toast; no title bar is changed by this method.
        ToastHelper.showText(fragment.getContext(), title, Toast.LENGTH_SHORT);
    }

    @JavascriptInterface
    public void cleanCache() {
        Logger.log(Log.DEBUG,"zed=====================cleanCache=js>>");
        // Commands without parameters use sendEmptyMessage, so the handler receives nothing but
        // the what code.
        fragment.jsHandler.sendEmptyMessage(36);
    }

    @JavascriptInterface
    public void showMenuItems(String data) {
        Logger.log(Log.DEBUG,"zed=====================showMenuItems=js>>");
        // The data string is handed to the fragment unparsed, as in hideMenuItems.
        fragment.showMenuItems(data);
    }

    @JavascriptInterface
    public void hideMenuItems(String data){
        Logger.log(Log.DEBUG,"zed=====================hideMenuItems=js>>");
        fragment.hideMenuItems(data);
    }

    @JavascriptInterface
    public void showOptionMenu(){
        fragment.showOptionMenu();
    }

    @JavascriptInterface
    public void hideOptionMenu() {
        fragment.hideOptionMenu();
    }

    @JavascriptInterface
    public void copyToClipboard(String data) {
        Logger.log(Log.DEBUG,"zed=====================copyToClipboard=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        msg.what=4;
        // The copied text travels in msg.obj rather than in a Bundle.
        msg.obj=data;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void checkForNetwork() {
        Logger.log(Log.DEBUG,"zed=====================checkForNetwork=js>>");
        fragment.jsHandler.sendEmptyMessage(10025);
    }

    @JavascriptInterface
    public void composeEmail(String[] addresses, String subject) {
        Logger.log(Log.DEBUG,"zed=====================composeEmail=js>>");
        // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps. resolveActivity
        // is checked so that, when no such app exists, nothing is started instead of an
        // ActivityNotFoundException being thrown.
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void composeMmsMessage(String message, Uri attachment) {
        Logger.log(Log.DEBUG,"zed=====================composeMmsMessage=js>>");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The smsto: scheme limits handlers to messaging apps. The body goes in sms_body, the
        // attachment goes in EXTRA_STREAM, and the same resolveActivity guard applies.
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void open_webview(final String url) {
        Logger.log(Log.DEBUG,"zed=====================open_webview=js>>");
        Logger.log(Log.DEBUG,"do=====open_webview javascript url 0" + url);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url.key",url); // 存入数据
        // Started with FLAG_ACTIVITY_NEW_TASK and no result expected. open_webview2 instead waits
        // for a result.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) ;
        intent.putExtras(bundle);
        intent.setClass(fragment.getActivity(), WebViewActivity.class);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void open_webview2(final String url) {
        Logger.log(Log.DEBUG,"zed=====================open_webview=js>>");
        Logger.log(Log.DEBUG,"do=====open_webview javascript url 0" + url);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url.key",url); // 存入数据
        // The code 20787 is put in the bundle and also used as the request code, so the opened
        // page knows the code its result will return under. Refresh is set to false.
        bundle.putInt("requestCode",20787);
        bundle.putBoolean("Refresh", false);
        intent.putExtras(bundle);
        intent.setClass(fragment.getActivity(), WebViewActivity.class);
        fragment.startActivityForResult(intent, 20787);
    }

    @JavascriptInterface
    public void actionURI(String uri){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.parseURI======parseURI:" + uri);
        Bundle bundle = new Bundle();
        // parseActionUrl fills bundle with the extras and returns the destination class. When it
        // returns null, nothing is opened.
        Class destActivity = SelranoUtil.parseActionUrl(uri, bundle);
        if(destActivity!=null){
            fragment.openActivity(destActivity, bundle);
        }
    }

    @JavascriptInterface
    public void getRoomMember(String roomid) {
        Logger.log(Log.DEBUG,"zed=====================getRoomMember=js>>"+roomid);
        // The room ID travels in msg.obj. This Message is created with new rather than
        // obtainMessage, and sendMessage sets jsHandler as its target.
        Message msg=new Message();
        msg.obj=roomid;
        msg.what=20003;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getCurrentUser() {
        Logger.log(Log.DEBUG,"zed=====================getCurrentUser=js>>");
        fragment.jsHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void open_file_base64(String data) {
        Logger.log(Log.DEBUG,"zed=====================open_file_base64=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        // The data string is forwarded unparsed under the key parameter as what 15, the same shape
        // requestSN uses with what 14.
        bundle.putString("parameter",data);
        msg.setData(bundle);
        msg.what = 15;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void choose_file_base64() {
        Logger.log(Log.DEBUG,"zed=====================choose_file_base64=js>>");
        // Only receivers registered in this process see SHOW_DIALOG_FOR_BASE64; the file choice
        // itself happens there.
        Intent i=new Intent("SHOW_DIALOG_FOR_BASE64");
        AppContext.getLocalBroadcastManager().sendBroadcast(i);
    }

    @JavascriptInterface
    public void requestSN(String data) {
        Logger.log(Log.DEBUG,"zed=====================requestSN=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        bundle.putString("parameter",data);
        msg.setData(bundle);
        msg.what = 14;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void updateAppWithOption(String data){
        Logger.log(Log.DEBUG,"zed=====================updateAppWithOption=js>>");
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        try {
            JSONObject json=new JSONObject(data);
            // url, force and version are all required. Android's org.json getString turns
            // non-string values into text, so a JSON true for force arrives as "true".
            bundle.putString("url",json.getString("url"));
            bundle.putString("force",json.getString("force"));
            bundle.putString("version",json.getString("version"));
            msg.setData(bundle);
            msg.what = 10032;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void secretPage(boolean isSecretPage){
        // open_file, view_doc_for_close, view_picture and view_video read fragment.isSecretPage
        // and pass it on as the isSecretPage extra.
        fragment.setSecretPage(isSecretPage);
    }

    @JavascriptInterface
    public void setScreenDirection(int direction){
        Logger.log(Log.DEBUG,"zed=====================setScreenDirection=js>>");
        fragment.setScreenDirection(direction);
    }

    @JavascriptInterface
    public void getWSKey(){
        Logger.log(Log.DEBUG,"zed=====================getWSKey=js>>");
        fragment.jsHandler.sendEmptyMessage(10020);
    }

    @JavascriptInterface
    public void logout(){
        Logger.log(Log.DEBUG,"zed=====================logout=js>>");
        fragment.jsHandler.sendEmptyMessage(10023);
    }

    @JavascriptInterface
    public void getAppInfo(){
        Logger.log(Log.DEBUG,"zed=====================getAppInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(10019);
    }

    @JavascriptInterface
    public void get_location(boolean isNeedWaitForResume){
        // true posts what 1 to locationHandler and false posts what 2. The no-argument overload
        // below behaves like true.
        if(isNeedWaitForResume){
            fragment.locationHandler.sendEmptyMessage(1);
        }else{
            fragment.locationHandler.sendEmptyMessage(2);
        }
    }

    @JavascriptInterface
    public void get_location(){
        fragment.locationHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void open_file(String type , String uuid){
        Intent intent = new Intent();
        // The title is the text after the last '/': "dir/a.pdf" gives "a.pdf". A uuid without '/'
        // makes lastIndexOf return -1, so the start index is 0 and the whole string becomes the
        // title.
        intent.putExtra("type", type);
        Logger.log(Log.DEBUG,"ray---open_file---type--->" + type);
        String strAttachment = SelranoUtil.stripPathPrefix(uuid);
        intent.putExtra("url", strAttachment);
        intent.putExtra("title", uuid.substring(uuid.lastIndexOf("/") + 1));
        Logger.log(Log.DEBUG,"ray---open_file---uuid--->" + strAttachment);
        Logger.log(Log.DEBUG,"ray---open_file---mainWebViewFragment.isSecretPage--->" + fragment.isSecretPage);
        intent.putExtra("isSecretPage",fragment.isSecretPage);
        intent.setClass(fragment.getActivity(), OpenFileByFormatActivity.class);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void getLinkAdvMsgBean(String id, String title, String imageUrl, String link){
        Logger.log(Log.DEBUG,"ray--js advbean link-->" + link);
        // All bean fields are set before handleAdvLink is called, so the handler sees the complete
        // bean. The link passes through StringUtils.unescapeFromXML, and the time is stamped at
        // the moment of the call.
        fragment.getAdvMsgBean().setId(id);
        fragment.getAdvMsgBean().setTitle(title);
        fragment.getAdvMsgBean().setImageUrl(imageUrl);
        fragment.getAdvMsgBean().setLink(StringUtils.unescapeFromXML(link));
        Logger.log(Log.DEBUG,"ray--js  setlink-->" + fragment.getAdvMsgBean().getLink());
        fragment.getAdvMsgBean().setTime(DateUtil.getCurrentTime());
        fragment.handleAdvLink(id);
    }

    public final void ensureCalendarAccount() {
        // Creates the dedicated local calendar only when hasSelranoCalendar finds none, so calling
        // this before every event operation does not add duplicate calendars.
        if(0 == hasSelranoCalendar()){
            // The calendar's time zone is the device default zone ID, the same zone
            // addCalendarEvent uses for parsing times and for EVENT_TIMEZONE.
            TimeZone tz= TimeZone.getDefault();
            String timeZoneString = tz.getID();
            ContentValues event = new ContentValues();
            event.put(Calendars.NAME, "Selrano");
            event.put(Calendars.ACCOUNT_NAME, "assistant@calendar.example");
            event.put(Calendars.ACCOUNT_TYPE,"com.android.exchange");
            event.put(Calendars.CALENDAR_DISPLAY_NAME, "小香助理");
            event.put(Calendars.VISIBLE, 1);
            event.put(Calendars.CALENDAR_ACCESS_LEVEL, Calendars.CAL_ACCESS_OWNER);
            event.put(Calendars.SYNC_EVENTS, 1);
            event.put(Calendars.CALENDAR_TIME_ZONE, timeZoneString);
            event.put(Calendars.OWNER_ACCOUNT, "assistant@calendar.example");
            event.put(Calendars.CAN_ORGANIZER_RESPOND, 0);
            Uri calendarUri = Calendars.CONTENT_URI;
            // The calendar provider accepts new calendars only from a sync adapter. The URI
            // therefore carries CALLER_IS_SYNCADAPTER=true together with the same account name and
            // type as the row, and the provider rejects the insert without them.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(android.provider.CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(Calendars.ACCOUNT_NAME, "assistant@calendar.example")
                    .appendQueryParameter(Calendars.ACCOUNT_TYPE, "com.android.exchange")
                    .build();
            fragment.getActivity().getContentResolver().insert(calendarUri, event);
        }
    }

    /**
     * Returns 1 when some calendar row has both the fixed name and the fixed account name, and 0
     * otherwise. An empty table gives 0, because after moveToFirst the cursor is already after the
     * last row.
     */
    public int hasSelranoCalendar() {
        String name;
        String account;
        int flag=0;
        // Queries every column of every calendar with no selection; the matching happens in Java,
        // row by row.
        Cursor userCursor=fragment.getActivity().getContentResolver()
                .query(Uri.parse("content://com.android.calendar/calendars"), null, null, null, null);
        userCursor.moveToFirst();
        while (!userCursor.isAfterLast()) {
            name = userCursor
                    .getString(userCursor.getColumnIndex(("name")));
            account = userCursor
                    .getString(userCursor.getColumnIndex(("ACCOUNT_NAME")));
            // 所建立账户名为“Selrano”
            if (name!=null&&name.equals("Selrano")&&account.equals("assistant@calendar.example")) {// 存在账户所建立账户名为“Selrano”,则直接退出while循环
                flag=1;
                break;
            }
            userCursor.moveToNext();
        }
        // Reached on both the match and the no-match paths, because break only leaves the loop, so
        // the cursor is closed either way.
        userCursor.close();
        return flag;

    }

    /**
     * 添加日历事件
     */
    @JavascriptInterface
    public void addCalendarEvent(String arg) {
        // Proceeds only when PermissionUtil reports that both calendar permissions are granted
        // (request code 55, asked through the activity). Otherwise the page gets no reply.
        String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR};
        if(PermissionUtil.requestActivityPermissions(fragment.getActivity(), permissions, 55)) {
            long titleId;
            String event = "event_id";
            String minute = "minutes";
            String method = "method";
            // Every outcome is reported the same way: one what 24 message whose bundle holds
            // result, id and message, sent just before returning.
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle bundle = new Bundle();
            String title, startTime1, endTime1;
            int notifyType;
            try {
                // title, startDate, endDate and notifyType are all required. Any JSONException is
                // reported as unparseable input with id -1.
                JSONObject json = new JSONObject(arg);
                title = json.getString("title");
                startTime1 = json.getString("startDate");
                endTime1 = json.getString("endDate");
                notifyType = json.getInt("notifyType");
            } catch (JSONException e) {
                e.printStackTrace();
                bundle.putBoolean("result", false);
                bundle.putInt("id", -1);
                bundle.putString("message", "传入数据异常，无法解析");
                msg.setData(bundle);
                msg.what = 24;
                fragment.jsHandler.sendMessage(msg);
                return;
            }
            try {

                //1：准时提醒，2：15分钟前提醒，3：30分钟前提醒，4：60分钟前提醒，5：1天前提醒，6：7天前提醒，其他：不提醒
                int minutes;
                // For example, notifyType 5 gives 24 * 60 = 1440 minutes and 6 gives 7 * 24 * 60 =
                // 10080. Any other value, including 0, resets notifyType to 0, so no reminder row
                // is written later.
                switch (notifyType) {
                    case 1:
                        minutes = 0;
                        break;
                    case 2:
                        minutes = 15;
                        break;
                    case 3:
                        minutes = 30;
                        break;
                    case 4:
                        minutes = 60;
                        break;
                    case 5:
                        minutes = 24 * 60;
                        break;
                    case 6:
                        minutes = 7 * 24 * 60;
                        break;
                    default:
                        notifyType = 0;
                        minutes = 0;
                        break;
                }

                // Set to the _id of the first calendar whose account name equals the fixed
                // account. It stays empty if no row matches.
                String addCalendarId = "";

                // Called before the lookup, so the fixed calendar has been created if needed by
                // the time the cursor below is scanned.
                ensureCalendarAccount();
                Cursor usercursor = fragment.getActivity().getContentResolver()
                        .query(Uri.parse("content://com.android.calendar/calendars"), null, null, null,
                                null);

                if (usercursor.getCount() > 0) {
                    usercursor.moveToFirst();
                    // The empty-string test ends the scan at the first matching row.
                    while (!usercursor.isAfterLast() && addCalendarId.equals("")) {
                        if (usercursor.getString(usercursor.getColumnIndex("ACCOUNT_NAME")).equals("assistant@calendar.example"))
                            addCalendarId = usercursor.getString(usercursor.getColumnIndex("_id"));
                        usercursor.moveToNext();
                    }
                }
                usercursor.close();
                ContentValues values = new ContentValues();
                values.put(Events.CALENDAR_ID, addCalendarId);
                values.put(Events.TITLE, title);

                // Times must follow "yyyy-MM-dd HH:mm" and are read in the device's default time
                // zone. Any other format throws ParseException, which is reported as unparseable
                // input.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm");
                Date startDate1 = sdf.parse(startTime1);
                Date endDate1 = sdf.parse(endTime1);
                // after is strict, so equal start and end times are accepted; only a start later
                // than the end is rejected.
                if (startDate1.after(endDate1)) {
                    bundle.putBoolean("result", false);
                    bundle.putLong("id", -1);
                    bundle.putString("message", "开始时间不能晚于结束时间");
                    msg.setData(bundle);
                    msg.what = 24;
                    fragment.jsHandler.sendMessage(msg);
                    return;
                }
                values.put(Events.DTSTART, startDate1.getTime());
                values.put(Events.DTEND, endDate1.getTime());

                // 有闹钟时必须
                values.put(Events.HAS_ALARM, 1);
                values.put(Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
                // 把事件插入到日历事件表
                Uri newEvent = fragment.getActivity().getContentResolver()
                        .insert(Uri.parse("content://com.android.calendar/events"), values);
                // The new event's ID is the last path segment of the returned URI. It links the
                // reminder row and is returned to the page as id. A null URI throws at this point
                // and ends in the generic catch.
                titleId = Long.parseLong(newEvent.getLastPathSegment());

                if (notifyType != 0) {
                    Log.v("Calendar", "事件的ID为:" + titleId);
                    // 以下是往表中插入一些附加数据，使手机可以提醒
                    ContentValues values2 = new ContentValues();
                    // 事件ID
                    values2.put(event, titleId);
                    values2.put(minute, minutes);
                    // method 1 is the value CalendarContract defines as Reminders.METHOD_ALERT,
                    // and minutes counts back from the event start.
                    values2.put(method, 1);
                    Uri newReminder = fragment.getActivity().getContentResolver()
                            .insert(Uri.parse("content://com.android.calendar/reminders"), values2);
                    // When the reminder insert returns null, the event row inserted above is left
                    // in place and the page is told the reminder failed, with id -1.
                    if (newReminder == null) {
                        bundle.putBoolean("result", false);
                        bundle.putLong("id", -1);
                        bundle.putString("message", "添加闹钟提醒失败");
                        msg.setData(bundle);
                        msg.what = 24;
                        fragment.jsHandler.sendMessage(msg);
                        return;
                    }

                }
                bundle.putBoolean("result", true);
                bundle.putLong("id", titleId);
                bundle.putString("message", "成功添加到系统日历");
                msg.setData(bundle);
                msg.what = 24;
                fragment.jsHandler.sendMessage(msg);

            } catch (ParseException e) {
                e.printStackTrace();
                bundle.putBoolean("result", false);
                bundle.putLong("id", -1);
                bundle.putString("message", "传入数据异常，无法解析");
                msg.setData(bundle);
                msg.what = 24;
                fragment.jsHandler.sendMessage(msg);
            } catch (Exception e) {
                bundle.putBoolean("result", false);
                bundle.putLong("id", -1);
                bundle.putString("message", "不允许使用日历,请在设置中允许此App使用日历");
                msg.setData(bundle);
                msg.what = 24;
                fragment.jsHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 删除事件
     */
    @JavascriptInterface
    public void deleteCalendarEvent(final String arg) {//arg为事件的标识identifier
        String[] permissions = new String[]{Manifest.permission.WRITE_CALENDAR,Manifest.permission.READ_CALENDAR};
        // Permission is requested through the fragment variant of the helper with code 55. When it
        // returns false, nothing is deleted and nothing is reported.
        if(PermissionUtil.requestPermissions(fragment, permissions, 55)) {
            long id;
            Bundle bundle = new Bundle();
            Message msg = fragment.jsHandler.obtainMessage();
            try {
                JSONObject json = new JSONObject(arg);
                // The identifier is read as an int. Malformed JSON or a missing key ends with a
                // what 25 failure that carries no id.
                id = json.getInt("identifier");
            } catch (JSONException e) {
                e.printStackTrace();
                bundle.putBoolean("result", false);
                bundle.putString("message", "获取日程ID失败");
                msg.setData(bundle);
                msg.what = 25;
                fragment.jsHandler.sendMessage(msg);
                return;
            }
            // Makes sure the fixed calendar exists, although the delete below matches only on the
            // event _id, whichever calendar holds it.
            ensureCalendarAccount();
            Uri calendarUri = Uri.parse("content://com.android.calendar/events");
            // The selection is "_id==<id>", which SQLite accepts as equality. Success requires
            // exactly one deleted row, so an unknown ID gives count 0 and the failure message,
            // both sent as what 25.
            int count = fragment.getActivity().getContentResolver().delete(calendarUri, Events._ID+"=="+id, null);
            if (count == 1) {
                bundle.putBoolean("result", true);
                bundle.putString("message", "删除日程成功");
                msg.setData(bundle);
                msg.what = 25;
                fragment.jsHandler.sendMessage(msg);
            } else {
                bundle.putBoolean("result", false);
                bundle.putString("message", "删除日程失败");
                msg.setData(bundle);
                msg.what = 25;
                fragment.jsHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 打开url
     *
     * @param url
     */
    @JavascriptInterface
    public void open_web(String url) {
        Intent intent = new Intent();
        // Any URI the page sends is opened with ACTION_VIEW from the host activity.
        intent.setData(Uri.parse(url));
        intent.setAction("android.intent.action.VIEW");
        fragment.getActivity().startActivity(intent);
    }


    @JavascriptInterface
    public void closeApp() {
        Logger.log(Log.DEBUG,"max----SelranoSystemWebViewFragmentJavascript----closeApp----");
        fragment.closeApp();
    }

    /**
     * 显示日历
     * @param arg
     */
    @JavascriptInterface
    public void show_calendar(String arg) {
        fragment.showCalendar(arg);
    }

    /**
     * 查看文档
     */
    @JavascriptInterface
    public void view_doc_for_close(String arg, int index) {
        // "|" is escaped because split takes a regular expression. For example, "a.jpg|b.png"
        // gives two names, and index selects the one shown first. Unlike view_picture, this page
        // is opened for result 11073.
        String[] downloadNames = arg.split("\\|");
        ArrayList<String> downloadTemps = new ArrayList<String>();
        for (int i = 0; i < downloadNames.length; i++) {
            downloadTemps.add(downloadNames[i]);
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ImageActivity.class);
        intent.putExtra("position", index);
        intent.putStringArrayListExtra("nameList", downloadTemps);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);//也可以看wmv格式的视频
        intent.putExtra("isSecretPage",fragment.isSecretPage);//是否是保密页面
        fragment.startActivityForResult(intent,11073);
    }

    /**
     * 查看图片
     */
    @JavascriptInterface
    public void view_picture(String arg, int index) {
        // Builds the list as view_doc_for_close does, but the viewer is started without expecting
        // a result.
        String[] downloadNames = arg.split("\\|");
        ArrayList<String> downloadTemps = new ArrayList<String>();
        for (int i = 0; i < downloadNames.length; i++) {
            downloadTemps.add(downloadNames[i]);
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ImageActivity.class);
        intent.putExtra("position", index);
        intent.putStringArrayListExtra("nameList", downloadTemps);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage",fragment.isSecretPage);//是否是保密页面
        fragment.startActivity(intent);
    }

    /**
     * 订阅号查看详情
     * @param publicNo
     * @param index
     */
    @JavascriptInterface
    public void view_public_no_info(String publicNo, int index) {
        // Lowercased with Locale.ENGLISH so the ID does not depend on the device locale; under a
        // Turkish locale, for instance, "I" would otherwise become a dotless ı.
        publicNo = publicNo.toLowerCase(Locale.ENGLISH);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(fragment.getActivity(), SubscribeDetailActivity.class);
        bundle.putString("sourcefrom", AppConstant.jsTypeName);
        bundle.putString("public_id", publicNo);
        intent.putExtras(bundle);
        fragment.startActivity(intent);

    }

    /**
     * 直接看网络视频
     *
     * @param netPath
     */
    @JavascriptInterface
    public void view_video(String netPath) {
        Intent intent = new Intent();
        // Opened for result 20791 with the same display type, wmv flag and isSecretPage extra as
        // the image viewers.
        intent.setClass(fragment.getActivity(), WebVideoActivity.class);
        intent.putExtra("netPath", netPath);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        Logger.log(Log.DEBUG,"ray---SelranoFragmentJavascript----view_video---mainWebViewFragment.isSecretPage--->" + fragment.isSecretPage);
        intent.putExtra("isSecretPage",fragment.isSecretPage);//是否是保密页面
        fragment.startActivityForResult(intent, 20791);
    }

    @JavascriptInterface
    public void getFriendsInfo(){
        Logger.log(Log.DEBUG,"zed=====================getFriendsInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void getUserInfo(String arg){
        Logger.log(Log.DEBUG,"zed=====================getUserInfo=js>>"+arg);
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        try {
            // Same shape as chat: emp_no is required, and on a JSON error nothing is posted;
            // otherwise jsHandler gets what 6.
            JSONObject json = new JSONObject(arg);
            bundle.putString("emp_no", json.getString("emp_no"));
            msg.setData(bundle);
            msg.what = 6;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void watermark(String args){
        Logger.log(Log.DEBUG,"zed=====================watermark=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        try {
            JSONObject json = new JSONObject(args);
            String show=json.getString("show");
            // show is required, and density falls back to "M" when the key is absent. Both go out
            // as what 19 under the keys isshow and density.
            String level="M";
            if (json.has("density")) {
                level=json.getString("density");
            }
            Bundle bundle=new Bundle();
            bundle.putString("isshow", show);
            bundle.putString("density", level);
            msg.setData(bundle);
            msg.what = 19;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showPersonalInfo(String employeeNO){
        Logger.log(Log.DEBUG,"zed=====================showPersonalInfo=js>>"+employeeNO);
        Intent intent = new Intent(fragment.getActivity(), FriendInfoActivity.class);
        // The employee number is passed unchanged as the friendJID extra.
        intent.putExtra("friendJID", employeeNO);
        fragment.startActivity(intent);
    }

    /**
     * These layout controls are accepted and ignored, so a page that calls them gets neither an
     * error nor any effect.
     */
    @JavascriptInterface
    public void hideLeftBtn() {// Do nothing

    }

    @JavascriptInterface
    public void hideRightBtn() {// Do nothing

    }

    @JavascriptInterface
    public void hideBottomBtn() {// Do nothing

    }

    @JavascriptInterface
    public void hideTopBar() {// Do nothing

    }

    @JavascriptInterface
    public void hideNav(){
        // Only logs; the navigation bar is not touched, and the same is true of showNav.
        Logger.log(Log.DEBUG,"zed=====================hideNav=js>>");
    }

    @JavascriptInterface
    public void backToHome(int num) {// Do nothing

    }

    @JavascriptInterface
    public void showTopBar(String arg) {// Do nothing

    }

    @JavascriptInterface
    public void showNav(){
        Logger.log(Log.DEBUG,"zed=====================showNav=js>>");
    }

    @JavascriptInterface
    public void showLeftBtn(String arg) {// Do nothing

    }

    @JavascriptInterface
    public void showRightBtn(String arg){
        // Do nothing
    }

    @JavascriptInterface
    public void showBottomBtn(String arg) {// Do nothing

    }

    @JavascriptInterface
    public void changeTitleBtn(String arg) {// Do nothing

    }

    @JavascriptInterface
    public void changeBackBtn(int num) {// Do nothing

    }

    @JavascriptInterface
    public void shareNews(String args){
        Logger.log(Log.DEBUG,"zed=====================shareNews=js>>"+args);
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        try {
            JSONObject json = new JSONObject(args);
            // All seven keys are required. The first missing one throws, the partly filled bundle
            // is dropped, and no what 12 message is sent.
            bundle.putString("type",json.getString("type"));
            Logger.log(Log.DEBUG,"zed=====================shareNews=js  type>>"+json.getString("type"));
            bundle.putString("title",json.getString("title"));
            bundle.putString("document",json.getString("document"));
            bundle.putString("imgUrl", json.getString("imgUrl"));
            bundle.putString("company",json.getString("company"));
            bundle.putString("publishTime",json.getString("publishTime"));
            bundle.putString("newsUrl",json.getString("newsUrl"));
            msg.setData(bundle);
            msg.what = 12;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    // 设置屏幕锁定和解锁
    public void setScreenLock() {
        Logger.log(Log.DEBUG,"zed=====================setScreenLock=js>>");
        // The lock is toggled by the jsHandler code 10013; getScreenLockStatus and login follow
        // the same empty-message pattern.
        fragment.jsHandler.sendEmptyMessage(10013);
    }

    @JavascriptInterface
    public void getScreenLockStatus(){
        Logger.log(Log.DEBUG,"zed=====================getScreenLockStatus=js>>");
        fragment.jsHandler.sendEmptyMessage(10014);
    }

    @JavascriptInterface
    public void login() {
        Logger.log(Log.DEBUG,"zed=====================login=js>>");
        fragment.jsHandler.sendEmptyMessage(10015);
    }

    /**
     * 插入新闻
     *
     * @param parameter
     */
    @JavascriptInterface
    public void insertNewsData(String parameter) {
        Logger.log(Log.DEBUG,"zed=====================insertNewsData=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        // The parameter string is forwarded unparsed as what 7; getNewsData does the same with
        // what 9.
        bundle.putString("parameter", parameter);
        msg.setData(bundle);
        msg.what = 7;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * 读取新闻数据
     *
     * @param parameter
     */
    @JavascriptInterface
    public void getNewsData(String parameter){
        Logger.log(Log.DEBUG,"zed=====================getNewsData=js  content>>"+parameter);
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        bundle.putString("parameter", parameter);
        msg.setData(bundle);
        msg.what = 9;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void closeCache() {
        Logger.log(Log.DEBUG,"zed=====================closeCache=js>>");
        fragment.jsHandler.sendEmptyMessage(1009);
    }

    @JavascriptInterface
    public void openCache() {
        Logger.log(Log.DEBUG,"zed=====================openCache=js>>");
        fragment.jsHandler.sendEmptyMessage(10010);
    }

    @JavascriptInterface
    public void getWSInfo() {
        Logger.log(Log.DEBUG,"zed=====================getWSInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void getDeviceInfo() {
        Logger.log(Log.DEBUG,"zed=====================getDeviceInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(23);
    }

    @JavascriptInterface
    public void wechatLogin(){
        Logger.log(Log.DEBUG,"zed=====================wechatLogin=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        // An obtained Message with only what set is equivalent to sendEmptyMessage(20002).
        msg.what=20002;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void updateApp(String url) {
        Logger.log(Log.DEBUG,"zed=====================updateApp=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        // The update URL travels in msg.obj as what 10022, with no parsing here.
        msg.obj = url;
        msg.what=10022;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void showPublicNoInfo(String parameter){
        Logger.log(Log.DEBUG,"zed=====================showPublicNoInfo=js>>");
        try {
            JSONObject json=new JSONObject(parameter);
            // The key civetno is required; its value goes in msg.obj as what 10018, and a JSON
            // error sends nothing.
            String publicNumber=json.getString("civetno");
            Message msg = fragment.jsHandler.obtainMessage();
            msg.obj=publicNumber;
            msg.what=10018;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showPublicChannelList(){
        Logger.log(Log.DEBUG,"zed=====================showPublicChannelList=js>>");
        fragment.jsHandler.sendEmptyMessage(10024);
    }

    @JavascriptInterface
    public void showSelranoNews(){
        Logger.log(Log.DEBUG,"zed=====================showCivetNews=js>>");
        fragment.jsHandler.sendEmptyMessage(13);
    }

    @JavascriptInterface
    public void showOtherPage(String title) {
        Logger.log(Log.DEBUG,"zed=====================showOtherPage=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        msg.obj = title;
        msg.what=10021;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void openAPP(String scheme,final String[] download,String androidPackageName) {
        Logger.log(Log.DEBUG,"zed=========CivetFragmentJavascript============openAPP=js==");
        // At least three download entries are needed. Only elements 1 and 2 plus the package name
        // are forwarded as what 20123, and a null or shorter array sends nothing.
        if(download!=null && download.length>=3){
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("androidPackageName",androidPackageName);
            bundle.putString("download_android",download[1]);
            bundle.putString("download_androidMarket",download[2]);
            Logger.log(Log.DEBUG,"zed=========CivetJavaScript============openAPP=js>>==downloads[1]==" +""+download[1]+"==downloads[2]===" +""+download[2]+ "===androidPackageName===" +""+androidPackageName);
            msg.setData(bundle);
            msg.what = 20123;
            fragment.jsHandler.sendMessage(msg);
        }
    }

    @JavascriptInterface
    public void getPointResult(String args){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.contentAndCode:" + args);
        try {
            JSONObject json=new JSONObject(args);
            // content and code are both required and go out together as what 20004.
            String content = json.getString("content");
            String code = json.getString("code");
            Message msg=fragment.jsHandler.obtainMessage();
            Bundle bundle=new Bundle();
            bundle.putString("content", content);
            bundle.putString("code", code);
            msg.what=20004;
            msg.setData(bundle);
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void getFileFromCollection(){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.getFileFromCollection");
        // Collection and storage picks differ only in their what codes, 20008 and 20006.
        Message msg=fragment.jsHandler.obtainMessage();
        msg.what=20008;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getFileFromStorage(){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.getFileFromStorage :");
        Message msg=fragment.jsHandler.obtainMessage();
        msg.what=20006;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * 打开指定ID的文件
     * @param uuid
     */
    @JavascriptInterface
    public void openFileFromId(String uuid){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.openFileFromId:" + uuid);
        Message msg=fragment.jsHandler.obtainMessage();
        // openFileFromId and getFileFromId both put the uuid in msg.obj and differ only in their
        // what codes, 20007 and 20005.
        msg.what=20007;
        msg.obj=uuid;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * 获取指定ID的文件
     * @param uuid
     */
    @JavascriptInterface
    public void getFileFromId(String uuid){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.getFileFromId :" + uuid);
        Message msg=fragment.jsHandler.obtainMessage();
        msg.what=20005;
        msg.obj=uuid;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * 考勤
     */
    @JavascriptInterface
    public void attendance(String domainURL, String showFloated){
        Logger.log(Log.DEBUG,"do====SelranoFragmentJavascript.attendance===domainUrl"
                +domainURL+"needFace="+showFloated);
        Message msg=fragment.jsHandler.obtainMessage();
        Bundle bundle=new Bundle();
        // Both strings go through unchanged; showFloated is stored under the key needFace.
        bundle.putString("domainUrl", domainURL);//域名
        bundle.putString("needFace", showFloated);//是否需要人脸检测
        msg.setData(bundle);
        msg.what=20009;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void bindUserInfo(String attribute){
        Logger.log(Log.DEBUG,"zed=====================bindUserInfo=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject json = new JSONObject(attribute);
            // emp_no and type are both required; on a JSON error nothing is posted, otherwise what
            // 10026 is sent.
            bundle.putString("emp_no", json.getString("emp_no"));//员工工号
            bundle.putString("type", json.getString("type"));//操作类型
            msg.setData(bundle);
            msg.what = 10026;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void CEOViewFile(String[] fileInfos){
        Logger.log(Log.DEBUG,"zed=====================CEOViewFile=js>>");
        // For example, calls at t, t+1.5 s and t+3.0 s: the first is handled, the second is
        // dropped and moves lastCallTime to t+1.5 s, and the third is also dropped, because only
        // 1.5 s has passed since then. A stream of calls less than two seconds apart is therefore
        // handled only once.
        if (System.currentTimeMillis() - lastCallTime > 2000L) {
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // fileInfos must hold at least eight entries in this fixed order. A shorter array
            // throws ArrayIndexOutOfBoundsException before anything is sent, and lastCallTime is
            // then left unchanged.
            bundle.putString("FileUrlList", fileInfos[0]);
            bundle.putString("FormSummary", fileInfos[1]);
            bundle.putString("TaskId", fileInfos[2]);
            bundle.putString("UserMacAddr", fileInfos[3]);
            bundle.putString("PrivilegeStatus", fileInfos[4]);
            bundle.putString("OperateLogInfos", fileInfos[5]);
            bundle.putString("IsSigned", fileInfos[6]);
            bundle.putString("Roomid", fileInfos[7]);
            msg.setData(bundle);
            msg.what = 20;
            fragment.jsHandler.sendMessage(msg);
            lastCallTime = System.currentTimeMillis();
        } else {
            lastCallTime = System.currentTimeMillis();
        }
    }

    @JavascriptInterface
    public void chatSendMsg(String args){
        try {
            JSONObject json = new JSONObject(args);
            //消息内容(满足IM扩展消息的格式)
            String content = json.getString("content");
            String jid = json.getString("msg_to");//接收者的IMid

            // The content is parsed into a BaseMsg first. Group JIDs are checked against
            // conference membership and all others against the friend list, and only when that
            // check passes is the message re-serialised with toXml, queued and announced with a
            // chat_send_msg broadcast. Any exception, including bad JSON or a failed parse, is
            // printed, and nothing is sent.
            BaseMsg msg = MessageParser.parseMessage(content);
            boolean isMember = false;
            if(StringUtil.isGroupChat(jid)){
                isMember = ConferenceDao.getInstance(AppContext.getAppContext()).isMember(jid);
            }else{
                isMember = ContacterManager.getInstance(AppContext.getAppContext()).isFriend(jid);
            }
            if(isMember){
                SendMsgService.createMessage(AppContext.getAppContext(), msg.toXml(), jid);
                Intent intent=new Intent("chat_send_msg");
                AppContext.getLocalBroadcastManager().sendBroadcast(intent);
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }
    @JavascriptInterface
    public void getChatInfo(){
        // The chat list is read on a new plain Thread, and the finished XML string is posted to
        // chatInfoHandler as what 1 in msg.obj.
        new Thread() {
            @Override
            public void run() {
                ItemList itemList= MessageDao.getInstance(fragment.getActivity()).getChatList();
                String data = "";
                String content = "<ChatRecords>";
                if (itemList!=null && itemList.getItems() != null && itemList.getItems().size() > 0) {
                    for(int i=0;i<itemList.getItems().size();i++){
                        // Converts each time from the millisecond pattern to whole seconds by
                        // dropping the trailing SSS field.
                        String lastWordsTime = DateUtil.convertDateFormat(itemList.getItems().get(i).getTime(), "yyyy-MM-dd HH:mm:ss SSS", "yyyy-MM-dd HH:mm:ss");
                        String isTop = itemList.getItems().get(i).isTop()? "Y":"N";
                        String chatJid = StringUtil.getUserPart(StringUtil.getPathRoot( itemList.getItems().get(i).getJid()));
                        // A chat counts as a room chat when "conference" appears anywhere in its
                        // full JID.
                        String isRoomChat =  itemList.getItems().get(i).getJid().contains("conference")? "Y":"N";
                        String record = "<ChatRecord>"+
                                "<ChatJid>"+chatJid+"</ChatJid>"+
                                "<IsRoomChat>"+isRoomChat+"</IsRoomChat>"+
                                "<IsTop>"+isTop+"</IsTop>"+
                                "<LastWords></LastWords>"+
                                "<LastWordsTime>"+lastWordsTime+"</LastWordsTime>"+
                                "</ChatRecord>";
                        content += record;
                    }
                }
                content+="</ChatRecords>";
                // With no items the text would be just the empty wrapper
                // "<ChatRecords></ChatRecords>". That case is replaced by "", so the receiver gets
                // an empty string rather than an empty list.
                data = content.equals("<ChatRecords></ChatRecords>") ? "" : content;
                Message m = new Message();
                m.what = 1;
                m.obj = data;
                fragment.chatInfoHandler.sendMessage(m);
            }
        }.start();
    }
}
