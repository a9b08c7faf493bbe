/*
 * Bridges JavaScript running in the fragment's WebView to native app features: each
 * @JavascriptInterface method either starts an activity itself, posts a Message to the fragment's
 * jsHandler or locationHandler with a what code (often carrying a Bundle built from JSON
 * arguments), or calls a fragment method directly. WebView calls these methods on its own
 * background thread, not the UI thread, so most work is handed on through a handler, an AsyncTask
 * or a new thread. The calendar methods share the calendar lookup and creation helpers, the two
 * XML helpers feed the contact-picker launchers, and lastCallTime keeps the debounce state across
 * CEOViewFile calls. The fragment field must be set before any page script calls in.
 */
package app.webbridge;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.provider.CalendarContract;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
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

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.MessageDao;

import app.contact.MessageParser;
import app.dialog.DialogHelper;
import app.message.BaseMsg;
import app.model2.ItemList;
import app.model2.SubscribeMainBean;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import util.ToastHelper;
import selrano.config.AppConstant;
import logging.Logger;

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

public class SelranoFragmentJavascript {

    /**
     * WebViewFragment
     */
    public MainWebViewFragment fragment;

    /**
     * Optional dialog. releaseHelper dismisses it only when it is non-null and leaves the
     * reference in place afterwards.
     */
    public DialogHelper helper;
    /**
     * Wall-clock milliseconds of the most recent CEOViewFile call, whether that call was accepted
     * or ignored. It starts at 0, so the first call always passes the 2000 ms gate.
     */
    public long lastCallTime; // 上次调用时间
    /**
     * Subscription handed to SubscribeDetailActivity when the constructor's handler gets what ==
     * 1. Its getUserJid supplies public_id, so it must be non-null by then.
     */
    public SubscribeMainBean subscribe;

    public SelranoFragmentJavascript(MainWebViewFragment fragment) {
        // Handler() with no argument binds to the constructing thread's Looper and throws if that
        // thread has none. The handler reads this.fragment only when a message arrives, so
        // assigning the field after creating the handler still works.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The helper dialog is dismissed before the what check, so every message closes
                // it, not only what == 1.
                releaseHelper();
                if (msg.what == 1) {
                    Intent intent = new Intent();
                    Bundle bundle = new Bundle();
                    intent.setClass(SelranoFragmentJavascript.this.fragment.getActivity(), SubscribeDetailActivity.class);
                    bundle.putSerializable("subscribe", subscribe);
                    bundle.putString("sourcefrom", AppConstant.jsTypeName);
                    bundle.putString("public_id", subscribe.getUserJid());
                    intent.putExtras(bundle);
                    SelranoFragmentJavascript.this.fragment.startActivity(intent);
                }
            }
        };
        this.fragment = fragment;
    }

    /**
     * js通知java去获取相关的数据。
     */
    @JavascriptInterface
    public void getCurrentUser() {
        // Like the other no-argument requests, this only posts an empty Message whose what code
        // picks the branch in jsHandler: 1 here, 3 for getWSInfo, 5 for getFriendsInfo and 10019
        // for getAppInfo.
        Logger.log(Log.DEBUG, "kpt=====================getCurrentUser=js>>");
        fragment.jsHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void getWSInfo() {
        Logger.log(Log.DEBUG, "kpt=====================getWSInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void getFriendsInfo() {
        Logger.log(Log.DEBUG, "kpt=====================getFriendsInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void getAppInfo() {
        Logger.log(Log.DEBUG, "kpt=====================getAppInfo=js>>");
        fragment.jsHandler.sendEmptyMessage(10019);
    }

    /**
     * The raw parameter string is forwarded unparsed under the key "parameter" with what 9.
     * insertNewsData does the same with 7, and requestSN with 14.
     */
    @JavascriptInterface
    public void getNewsData(String parameter) {
        Logger.log(Log.DEBUG, "kpt=====================getNewsData=js  content>>" + parameter);
        // obtainMessage reuses a Message from the global pool with its target already set to
        // jsHandler, so the later sendMessage on the same handler delivers it there.
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        msg.setData(bundle);
        msg.what = 9;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void insertNewsData(String parameter) {
        Logger.log(Log.DEBUG, "kpt=====================insertNewsData=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        msg.setData(bundle);
        msg.what = 7;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * All seven keys, from type through newsUrl, must be present. JSONObject.getString throws
     * JSONException on a missing key, the catch only logs it, and so a payload lacking even one
     * field, such as company, sends no message at all.
     */
    @JavascriptInterface
    public void shareNews(String data) {
        Logger.log(Log.DEBUG, "kpt=====================shareNews=js>>" + data);
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            JSONObject obj = new JSONObject(data);
            bundle.putString("type", obj.getString("type"));
            Logger.log(Log.DEBUG, "kpt=====================shareNews=js  type>>" + obj.getString("type"));
            bundle.putString("title", obj.getString("title"));
            bundle.putString("document", obj.getString("document"));
            bundle.putString("imgUrl", obj.getString("imgUrl"));
            bundle.putString("company", obj.getString("company"));
            bundle.putString("publishTime", obj.getString("publishTime"));
            bundle.putString("newsUrl", obj.getString("newsUrl"));
            msg.setData(bundle);
            msg.what = 12;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Posts what 13 and carries no data.
     */
    @JavascriptInterface
    public void showSelranoNews() {
        Logger.log(Log.DEBUG, "kpt=====================showCivetNews=js>>");
        fragment.jsHandler.sendEmptyMessage(13);
    }

    @JavascriptInterface
    public void requestSN(String parameter) {
        Logger.log(Log.DEBUG, "kpt=====================requestSN=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        msg.setData(bundle);
        msg.what = 14;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * Screen-lock requests use two codes: 10013 to set the lock and 10014 to query its status.
     */
    @JavascriptInterface
    public void setScreenLock() {
        Logger.log(Log.DEBUG, "kpt=====================setScreenLock=js>>");
        fragment.jsHandler.sendEmptyMessage(10013);
    }

    /**
     * Only logs. showNav below is the same, so neither call changes any navigation state.
     */
    @JavascriptInterface
    public void hideNav() {
        Logger.log(Log.DEBUG, "kpt=====================hideNav=js>>");
    }

    @JavascriptInterface
    public void showNav() {
        Logger.log(Log.DEBUG, "kpt=====================showNav=js>>");
    }

    @JavascriptInterface
    public void getScreenLockStatus() {
        Logger.log(Log.DEBUG, "kpt=====================getScreenLockStatus=js>>");
        fragment.jsHandler.sendEmptyMessage(10014);
    }

    /**
     * Expects JSON such as {"emp_no":"E1"} and reads only emp_no, which it forwards with what 6.
     * Malformed JSON or a missing key sends nothing.
     */
    @JavascriptInterface
    public void getUserInfo(String content) {
        Logger.log(Log.DEBUG, "kpt=====================getUserInfo=js>>" + content);
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            bundle.putString("emp_no", obj.getString("emp_no"));
            msg.setData(bundle);
            msg.what = 6;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same parsing as getUserInfo, but with what 11, so the fragment can open a chat with that
     * employee instead of returning their info.
     */
    @JavascriptInterface
    public void chat(String content) {
        Logger.log(Log.DEBUG, "kpt=====================chat=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        JSONObject obj;
        try {
            obj = new JSONObject(content);
            bundle.putString("emp_no", obj.getString("emp_no"));
            msg.setData(bundle);
            msg.what = 11;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends a chat message straight from script without going through jsHandler. It expects JSON
     * with "content" (a message string that MessageParser understands) and "msg_to" (a recipient
     * address).
     */
    @JavascriptInterface
    public void chatSendMsg(String str) {
        try {
            JSONObject obj;
            obj = new JSONObject(str);
            String msg = obj.getString("content");
            String msgTo = obj.getString("msg_to");
            // The content is parsed before the recipient check, so a parse failure jumps to the
            // catch even when the recipient is known.
            BaseMsg msgObj = MessageParser.parseMessage(msg);
            // Group addresses need stored conference info; any other address needs a private
            // contact entry. If either lookup fails, the method returns without sending or
            // broadcasting.
            if (StringUtil.isGroupChat(msgTo)) {
                if (!ConferenceDao.getInstance(AppContext.getAppContext()).hasConfInfo(msgTo))
                    return;
            } else {
                if (!ContacterManager.getInstance(AppContext.getAppContext()).hasPrivateContact(msgTo)) {
                    return;
                }
            }
            // The parsed message is serialized again with toXml for SendMsgService. The local
            // broadcast chat_send_msg then reaches any in-process receivers registered on the
            // LocalBroadcastManager.
            SendMsgService.createMessage(AppContext.getAppContext(), msgObj.toXml(), msgTo);

            Intent intent = new Intent("chat_send_msg");
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        } catch (Exception e) {
            // Every exception, including JSON and parser errors, is only printed, so the page gets
            // no failure signal.
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void logout() {
        // Session requests post what 10023 for logout and 10015 for login.
        Logger.log(Log.DEBUG, "kpt=====================logout=js>>");
        fragment.jsHandler.sendEmptyMessage(10023);
    }

    @JavascriptInterface
    public void login() {
        Logger.log(Log.DEBUG, "kpt=====================login=js>>");
        fragment.jsHandler.sendEmptyMessage(10015);
    }

    @JavascriptInterface
    public void setScreenDirection(int mode) {
        Logger.log(Log.DEBUG, "kpt=====================setScreenDirection=js>>");
        // Calls the fragment directly on the bridge thread instead of going through jsHandler, and
        // passes mode through unchanged.
        fragment.setScreenDirection(mode);
    }

    @JavascriptInterface
    public void intentHome(String code) {
        Logger.log(Log.DEBUG, "kpt=====================intentHome=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        msg.what = 10011;
        // code must be a decimal integer string. For example, "3" becomes arg1 = 3, while any
        // non-numeric text throws NumberFormatException back to the caller before anything is
        // sent.
        msg.arg1 = Integer.parseInt(code);
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void openCache() {
        Logger.log(Log.DEBUG, "kpt=====================openCache=js>>");
        // Cache control uses 10010 here; closeCache posts 1009 and cleanCache posts 36.
        fragment.jsHandler.sendEmptyMessage(10010);
    }

    @JavascriptInterface
    public void checkForNetwork() {
        Logger.log(Log.DEBUG, "kpt=====================checkForNetwork=js>>");
        // Posts 10025. showPublicChannelList below posts 10024.
        fragment.jsHandler.sendEmptyMessage(10025);
    }

    @JavascriptInterface
    public void showPublicChannelList() {
        Logger.log(Log.DEBUG, "kpt=====================showPublicChannelList=js>>");
        fragment.jsHandler.sendEmptyMessage(10024);
    }

    @JavascriptInterface
    public void showPublicNoInfo(String parameter) {
        Logger.log(Log.DEBUG, "kpt=====================showPublicNoInfo=js>>");
        String selranoNo;
        try {
            // Reads a single string key from the JSON into msg.obj, sent with what 10018.
            // Malformed JSON or a missing key sends nothing.
            JSONObject obj = new JSONObject(parameter);
            selranoNo = obj.getString("civetno");
            Message msg = fragment.jsHandler.obtainMessage();
            msg.obj = selranoNo;
            msg.what = 10018;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showPersonalInfo(String jid) {
        Logger.log(Log.DEBUG, "kpt=====================showPersonalInfo=js>>" + jid);
        // Opens the contact profile directly, with the jid from script passed as-is under
        // friendJID.
        Intent intent = new Intent(fragment.getActivity(), FriendInfoActivity.class);
        intent.putExtra("friendJID", jid);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void updateApp(String curVersion) {
        Logger.log(Log.DEBUG, "kpt=====================updateApp=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        // The version string travels in msg.obj with what 10022, with no parsing.
        msg.obj = curVersion;
        msg.what = 10022;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void updateAppWithOption(String option) {
        Logger.log(Log.DEBUG, "kpt=====================updateAppWithOption=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        try {
            // url, force and version are all required. Android's getString coerces non-string
            // values, so {"force":true} is stored as the string "true".
            JSONObject obj = new JSONObject(option);
            bundle.putString("url", obj.getString("url"));
            bundle.putString("force", obj.getString("force"));
            bundle.putString("version", obj.getString("version"));
            msg.setData(bundle);
            msg.what = 10032;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void showOtherPage(String url) {
        Logger.log(Log.DEBUG, "kpt=====================showOtherPage=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        // The url travels in msg.obj with what 10021, left to the fragment to open.
        msg.obj = url;
        msg.what = 10021;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void cleanCache() {
        Logger.log(Log.DEBUG, "kpt=====================cleanCache=js>>");
        fragment.jsHandler.sendEmptyMessage(36);
    }

    @JavascriptInterface
    public void composeEmail(String[] address, String subject) {
        Logger.log(Log.DEBUG, "kpt=====================composeEmail=js>>");
        // ACTION_SENDTO with a bare mailto: data URI lets only email-handling apps answer. The
        // address array goes into EXTRA_EMAIL as recipients.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not
        // ACTION_SEND
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, address);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // resolveActivity returns null when no app can handle the intent. In that case the call
        // does nothing instead of throwing ActivityNotFoundException.
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void composeMmsMessage(String message, Uri attachment) {
        Logger.log(Log.DEBUG, "kpt=====================composeMmsMessage=js>>");
        // Uses the smsto: scheme so messaging apps handle it. The body goes in the sms_body extra
        // and the attachment in EXTRA_STREAM, and the same resolveActivity check guards the
        // launch.
        Intent intent = new Intent(Intent.ACTION_SENDTO); // it's not
        // ACTION_SEND
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        if (intent.resolveActivity(fragment.getActivity().getPackageManager()) != null) {
            fragment.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void actionURI(String uri) {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.parseURI======parseURI:" + uri);
        Bundle bundle = new Bundle();
        // parseUri fills the bundle and returns the activity class to open. A null result means
        // the URI matched nothing, and no activity is started.
        Class target = SelranoUtil.parseUri(uri, bundle);
        if (target != null) {
            fragment.openActivity(target, bundle);
        }
    }

    @JavascriptInterface
    public void getLinkAdvMsgBean(String uuid, String title, String imgUrl, String link) {
        Logger.log(Log.DEBUG, "rmw--js advbean link-->" + link);
        // Fills the fragment's shared advert bean field by field, then showAdv displays it. The
        // link arrives XML-escaped, so unescapeFromXML turns, for example, "a?x=1&amp;y=2" into
        // "a?x=1&y=2".
        fragment.getAdvMsgBean().setUuid(uuid);
        fragment.getAdvMsgBean().setTitle(title);
        fragment.getAdvMsgBean().setImageUrl(imgUrl);
        fragment.getAdvMsgBean().setLink(StringUtils.unescapeFromXML(link));
        Logger.log(Log.DEBUG, "rmw--js  setlink-->" + fragment.getAdvMsgBean().getLink());
        // The bean is stamped with the current time when script supplies it, not with any time
        // from the page.
        fragment.getAdvMsgBean().setTime(DateUtil.getCurrentTime());
        fragment.showAdv(uuid);
    }

    @JavascriptInterface
    public void get_location() {
        // Same as get_location(true): both post what 1 to locationHandler, while false posts 2.
        this.fragment.locationHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void get_location(final boolean force) {
        if (force)
            this.fragment.locationHandler.sendEmptyMessage(1);
        else
            this.fragment.locationHandler.sendEmptyMessage(2);

    }

    /**
     * Returns the text of the first NOTIFY element, or the default empty result when either tag is
     * absent. The quick substring test avoids building a DOM when no tag is present.
     */
    public final String parseNotify(String xmlRecords) {

        String notify = "";
        if (xmlRecords.contains("<NOTIFY>") && xmlRecords.contains("</NOTIFY>")) {
            Document doc = MessageParser.parseXmlDocument(xmlRecords);
            doc.getDocumentElement().normalize();
            // getTextContent also concatenates the text of nested children. Only item(0) is read,
            // so any later NOTIFY elements are ignored.
            notify = doc.getElementsByTagName("NOTIFY").item(0).getTextContent();
        }
        return notify;
    }

    /**
     * Reads the participant limit for the contact picker, defaulting to 100 when the tags are
     * missing. For example, "<MaxPersonNum>20</MaxPersonNum>" yields 20.
     */
    public final int parseMaxPersonNum(String xmlRecords) {

        int maxPersonNum = 100;
        if (xmlRecords.contains("<MaxPersonNum>") && xmlRecords.contains("</MaxPersonNum>")) {
            Document doc = MessageParser.parseXmlDocument(xmlRecords);
            doc.getDocumentElement().normalize();
            // Surrounding whitespace or any non-digit text makes Integer.parseInt throw
            // NumberFormatException, which reaches the caller.
            maxPersonNum = Integer.parseInt(doc.getElementsByTagName("MaxPersonNum").item(0).getTextContent());
        }
        return maxPersonNum;
    }

    /**
     * The overloads form a chain: two arguments pass a null roomid, three arguments pass a null
     * publicNo, and the four-argument version does the work. Null roomid always takes the
     * contact-picker branch.
     */
    @JavascriptInterface
    public void activity_intent(String intentType, String parameter) {
        Logger.log(Log.DEBUG, "kpt     activity_intent     两个参数");
        activity_intent(intentType, parameter, null);
    }

    @JavascriptInterface
    public void activity_intent(String intentType, String parameter, String roomid) {
        Logger.log(Log.DEBUG, "kpt     activity_intent     三个参数");
        activity_intent(intentType, parameter, roomid, null);
    }

    /**
     * Two outcomes. A non-empty roomid joins that room and opens its chat. Otherwise
     * ContactsSelectActivity opens, configured from the XML in parameter.
     */
    @JavascriptInterface
    public void activity_intent(String intentType, String parameter, String roomid, String publicNo) {
        Logger.log(Log.DEBUG, "kpt     activity_intent======message=" + parameter);
        if (roomid != null && !"".equals(roomid)) {

            // Joining goes through IPC to a remote service, so it runs in doInBackground off the
            // calling thread. onPreExecute and onPostExecute bracket it with a progress dialog.
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                public Boolean doInBackground(Void... arg0) {
                    boolean ret = false;
                    // The join is attempted only when the remote service is bound and
                    // authenticated. Otherwise, and after a RemoteException, ret stays false and
                    // the user sees a connection-failed toast.
                    if (NotifyService.remoteService != null) {

                        try {
                            if (NotifyService.remoteService.isAuthenticated()) {
                                // Joins as the logged-in user's JID, taken from the stored login
                                // config, using the fixed room type "muc_public".
                                ret = NotifyService.remoteService.joinRoomByIQ(roomid, publicNo, SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserJid(), "muc_public");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    return ret;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    // The progress dialog is dismissed first, so it closes on both success and
                    // failure.
                    fragment.dismissProgressDialog();
                    if (result) {
                        Intent intent = new Intent();

                        intent.setClass(fragment.getActivity(), ChatActivity.class);
                        // ChatActivity gets the room under "to". The publicNo used for the join is
                        // not forwarded.
                        intent.putExtra("to", roomid);

                        fragment.startActivity(intent);
                    } else {
                        ToastUtil.show(fragment.getResources().getString(R.string.connection_failed));
                    }
                }

                @Override
                public void onPreExecute() {
                    // Shows the wait dialog before the background work starts. It stays up until
                    // onPostExecute dismisses it.
                    fragment.showProgressDialog(fragment.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }
            }.execute();

        } else {

            Logger.log(Log.DEBUG, "kpt     activity_intent=====goto    ContactsSelectActivity  confId为空或“”  ");

            // Picker mode 0 receives intentType as requestNum, plus the limit and notify text
            // parsed from parameter.
            Intent intent = new Intent();
            intent.setClass(this.fragment.getActivity(), ContactsSelectActivity.class);
            Bundle bundle = new Bundle();

            bundle.putInt("limit", parseMaxPersonNum(parameter));
            bundle.putInt("mode", 0);
            bundle.putString("requestNum", intentType);
            bundle.putString("publicId", publicNo);
            bundle.putString("notify", parseNotify(parameter));

            // The whole XML string is forwarded too, so the picker can read fields the two parsers
            // skip.
            bundle.putString("messageFromWbeView", parameter);

            intent.putExtras(bundle);

            this.fragment.startActivity(intent);
        }
    }


    /**
     * Same room-join branch as activity_intent. When no room is given, a non-empty peoples value
     * goes to jsHandler (what 17) instead of the contact picker opening here.
     */
    @JavascriptInterface
    public void activity_intent2(String intentType, String parameter, String roomid, String publicNo,
                                 String peoples) {
        Logger.log(Log.DEBUG, "kpt     activity_intent2======message=" + parameter);
        Logger.log(Log.DEBUG, "kpt     activity_intent2======requestNum=" + intentType);
        Logger.log(Log.DEBUG, "kpt     activity_intent2======confId=" + roomid);
        Logger.log(Log.DEBUG, "kpt     activity_intent2======publicId=" + publicNo);
        if (roomid != null && !"".equals(roomid)) {

            new AsyncTask<Void, Void, Boolean>() {

                @Override
                public Boolean doInBackground(Void... arg0) {
                    boolean ret = false;
                    if (NotifyService.remoteService != null) {

                        try {
                            if (NotifyService.remoteService.isAuthenticated()) {
                                ret = NotifyService.remoteService.joinRoomByIQ(roomid, publicNo, SelranoUtil.getLoginConfig(AppContext.getAppContext()).getUserJid(), "muc_public");
                            }
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }

                    return ret;
                }

                @Override
                public void onPostExecute(Boolean result) {
                    super.onPostExecute(result);
                    fragment.dismissProgressDialog();
                    if (result) {
                        Intent intent = new Intent();

                        intent.setClass(fragment.getActivity(), ChatActivity.class);
                        intent.putExtra("to", roomid);

                        fragment.startActivity(intent);
                    } else {
                        ToastUtil.show(fragment.getResources().getString(R.string.connection_failed));
                    }
                }

                @Override
                public void onPreExecute() {
                    fragment.showProgressDialog(fragment.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }
            }.execute();

        } else {

            if (peoples != null && !"".equals(peoples)) {

                Logger.log(Log.DEBUG, "kpt     activity_intent2=====goto    WebViewActivity  peoples不为空");
                // The bundle matches the picker's extras plus peoples, so the fragment can act on
                // a preselected member list.
                Message msg = this.fragment.jsHandler.obtainMessage();
                Bundle b = new Bundle();
                b.putInt("limit", parseMaxPersonNum(parameter));
                b.putInt("mode", 0);
                b.putString("requestNum", intentType);
                b.putString("publicId", publicNo);
                b.putString("notify", parseNotify(parameter));
                b.putString("messageFromWbeView", parameter);
                b.putString("peoples", peoples);
                msg.setData(b);
                msg.what = 17;
                this.fragment.jsHandler.sendMessage(msg);

            } else {

                Logger.log(Log.DEBUG, "kpt     activity_intent2=====goto    ContactsSelectActivity  confId为空或“”  ");

                // Neither roomid nor peoples is set, so this falls back to the same picker launch
                // as activity_intent.
                Intent intent = new Intent();
                intent.setClass(this.fragment.getActivity(), ContactsSelectActivity.class);
                Bundle bundle = new Bundle();

                bundle.putInt("limit", parseMaxPersonNum(parameter));
                bundle.putInt("mode", 0);
                bundle.putString("requestNum", intentType);
                bundle.putString("publicId", publicNo);
                bundle.putString("notify", parseNotify(parameter));

                bundle.putString("messageFromWbeView", parameter);

                intent.putExtras(bundle);

                this.fragment.startActivity(intent);
            }
        }
    }

    @JavascriptInterface
    public void copyToClipboard(String content) {
        Logger.log(Log.DEBUG, "kpt=====================copyToClipboard=js>>");
        Message msg = this.fragment.jsHandler.obtainMessage();
        msg.what = 4;
        // The text travels in msg.obj with what 4, so the clipboard is written by the handler
        // rather than on the bridge thread.
        msg.obj = content;
        this.fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void open_file(String format, String url) {
        Intent i = new Intent();
        i.putExtra("type", format);
        Logger.log(Log.DEBUG, "rmw---open_file---type--->" + format);
        // OpenFileByFormatActivity receives the URL after stripPathPrefix under "url", and the
        // unstripped URL supplies the title.
        String fileId = SelranoUtil.stripPathPrefix(url);
        i.putExtra("url", fileId);
        // The title is everything after the last '/', for example "report.pdf" from
        // ".../files/report.pdf". With no '/', lastIndexOf gives -1 and the whole URL is used.
        i.putExtra("title", url.substring(url.lastIndexOf("/") + 1));
        Logger.log(Log.DEBUG, "rmw---open_file---uuid--->" + fileId);
        Logger.log(Log.DEBUG, "rmw---open_file---mainWebViewFragment.isSecretPage--->" + fragment.isSecretPage);
        // isSecretPage is set by secretPage(...) from the page, and every viewer launched here
        // passes it on.
        i.putExtra("isSecretPage", fragment.isSecretPage);
        i.setClass(fragment.getActivity(), OpenFileByFormatActivity.class);
        fragment.startActivity(i);
    }

    @JavascriptInterface
    public void view_video(String url) {
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), WebVideoActivity.class);
        intent.putExtra("netPath", url);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        Logger.log(Log.DEBUG, "rmw---SelranoFragmentJavascript----view_video---mainWebViewFragment.isSecretPage--->" + fragment.isSecretPage);
        intent.putExtra("isSecretPage", fragment.isSecretPage);
        // Started for a result with request code 20791. The display-type 4 and isShowWmv 1 extras
        // match the ones view_picture sends.
        fragment.startActivityForResult(intent, 20791);
    }

    @JavascriptInterface
    public void open_webview(String url) {
        Logger.log(Log.DEBUG, "kpt=====================open_webview=js>>");
        Logger.log(Log.DEBUG, "do=====open_webview javascript url 0" + url);
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url.key", url);

        // FLAG_ACTIVITY_NEW_TASK starts the browser page as a new task, and unlike open_webview2
        // no result comes back.
        it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        it.putExtras(bundle);
        it.setClass(fragment.getActivity(), WebViewActivity.class);

        fragment.startActivity(it);
    }

    @JavascriptInterface
    public void open_webview2(String url) {
        Logger.log(Log.DEBUG, "kpt=====================open_webview=js>>");
        Logger.log(Log.DEBUG, "do=====open_webview javascript url 0" + url);
        Intent it = new Intent();
        Bundle bundle = new Bundle();
        bundle.putString("url.key", url);
        // The request code 20787 is sent both as an extra and to startActivityForResult, so the
        // child page can report back. Refresh false is passed alongside.
        bundle.putInt("requestCode", 20787);
        bundle.putBoolean("Refresh", false);

        it.putExtras(bundle);
        it.setClass(fragment.getActivity(), WebViewActivity.class);

        fragment.startActivityForResult(it, 20787);
    }

    @JavascriptInterface
    public void open_web(String url) {
        Intent i = new Intent();
        // Hands the URL to whatever app handles ACTION_VIEW for it, launched from the host
        // activity rather than the fragment.
        i.setData(Uri.parse(url));
        i.setAction(Intent.ACTION_VIEW);
        fragment.getActivity().startActivity(i);
    }

    @JavascriptInterface
    public void view_picture(String parameter, int current) {
        // split takes a regex, so the pipe is escaped. For example, "a.jpg|b.jpg|c.jpg" with
        // current 1 opens three images starting at b.jpg.
        String[] imgUrls = parameter.split("\\|");
        ArrayList<String> imgs = new ArrayList<String>();
        for (int i = 0; i < imgUrls.length; i++) {
            imgs.add(imgUrls[i]);
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ImageActivity.class);
        intent.putExtra("position", current);
        intent.putStringArrayListExtra("nameList", imgs);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage", fragment.isSecretPage);

        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void view_doc_for_close(String parameter, int current) {
        // Same '|' splitting and viewer as view_picture, but started for a result with request
        // code 11073.
        String[] fileUrls = parameter.split("\\|");
        ArrayList<String> files = new ArrayList<String>();
        for (int i = 0; i < fileUrls.length; i++) {
            files.add(fileUrls[i]);
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ImageActivity.class);
        intent.putExtra("position", current);
        intent.putStringArrayListExtra("nameList", files);

        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage", fragment.isSecretPage);
        fragment.startActivityForResult(intent, 11073);
    }

    @JavascriptInterface
    public void view_public_no_info(String publicId, int aiteAll) {
        // The id is lowercased with a fixed English locale, so "ABC" becomes "abc" whatever the
        // device locale. This keeps locale-specific case rules, such as the Turkish dotless i, out
        // of the id.
        publicId = publicId.toLowerCase(Locale.ENGLISH);
        Intent intent = new Intent();
        Bundle bundle = new Bundle();
        intent.setClass(fragment.getActivity(), SubscribeDetailActivity.class);
        bundle.putString("sourcefrom", AppConstant.jsTypeName);
        bundle.putString("public_id", publicId);
        intent.putExtras(bundle);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void find_location() {
        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---find_location   start");

        Intent intent = new Intent();

        intent.setClass(fragment.getActivity(), MapActivity.class);
        intent.putExtra("from", 0);

        // "from" 0 selects picking a location, and the choice returns with request code 8.
        fragment.startActivityForResult(intent, 8);

    }

    @JavascriptInterface
    public void show_location(String imgUrl, String name, String x, String y) {

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---show_location  four parameters   start");

        Intent intent = new Intent();
        // The four comma-separated lists are parallel: entry i of each forms one marker. For
        // example, "a.png,b.png", "A,B", "1.5,2.5" and "3.5,4.5" give two markers.
        String[] imgUrlArray = imgUrl.split(",");
        String[] nameArray = name.split(",");
        String[] xArray = x.split(",");
        String[] yArray = y.split(",");
        ArrayList<MapParcelable> mapArray = new ArrayList<MapParcelable>();
        for (int i = 0; i < imgUrlArray.length; i++) {
            // The imgUrl list sets the count. Any shorter list throws
            // ArrayIndexOutOfBoundsException, and non-numeric x or y throws NumberFormatException.
            mapArray.add(new MapParcelable(imgUrlArray[i], nameArray[i], Double.valueOf(xArray[i]), Double.valueOf(yArray[i])));
        }
        intent.putParcelableArrayListExtra("mapArray", mapArray);

        intent.setClass(fragment.getActivity(), MapActivity.class);
        intent.putExtra("from", 1);

        fragment.startActivity(intent);

    }

    @JavascriptInterface
    public void navigation(String imgUrl, String name, String x, String y) {

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---navigation  six parameters   start");

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---navigation  imgUrl: " + imgUrl);

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---navigation  name: " + name);

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---navigation  x: " + x);

        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript---navigation  y: " + y);

        Intent intent = new Intent();
        String[] imgUrlArray = imgUrl.split(",");
        String[] nameArray = name.split(",");
        String[] xArray = x.split(",");
        String[] yArray = y.split(",");
        ArrayList<MapParcelable> mapArray = new ArrayList<MapParcelable>();
        for (int i = 0; i < imgUrlArray.length; i++) {
            mapArray.add(new MapParcelable(imgUrlArray[i], nameArray[i], Double.valueOf(xArray[i]), Double.valueOf(yArray[i])));
        }
        // Built the same way as show_location, but opened in the navigation map with isNavigation
        // set.
        intent.setClass(fragment.getActivity(), MapActivityForNavigation.class);
        intent.putParcelableArrayListExtra("mapArray", mapArray);
        intent.putExtra("isNavigation", true);
        fragment.startActivity(intent);

    }

    @JavascriptInterface
    public void watermark(String isshow) {
        Logger.log(Log.DEBUG, "kpt=====================watermark=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        JSONObject obj = null;
        try {
            obj = new JSONObject(isshow);
            String dataFlag = obj.getString("show");
            // "show" is required, while "density" is optional and defaults to "M". Both reach
            // jsHandler as strings with what 19.
            String density = "M";
            if (obj.has("density")) {
                density = obj.getString("density");
            }

            Bundle b = new Bundle();
            b.putString("isshow", dataFlag);
            b.putString("density", density);
            msg.setData(b);
            msg.what = 19;
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void openAPP(String isshow, String[] downloadURL, String androidPackageName) {
        Logger.log(Log.DEBUG, "kpt=========CivetFragmentJavascript============openAPP=js==");
        // At least three entries are needed because entries 1 and 2 become the two download links.
        // A shorter array or null sends nothing.
        if (downloadURL != null && downloadURL.length >= 3) {
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle b = new Bundle();
            b.putString("androidPackageName", androidPackageName);
            b.putString("download_android", downloadURL[1]);
            b.putString("download_androidMarket", downloadURL[2]);
            Logger.log(Log.DEBUG, "kpt=========CivetJavaScript============openAPP=js>>" + "==downloads[1]==" + downloadURL[1] +
                    "==downloads[2]===" + downloadURL[2] + "===androidPackageName===" + androidPackageName);

            msg.setData(b);
            msg.what = 20123;
            fragment.jsHandler.sendMessage(msg);
        }
    }

    /**
     * Title-bar and button requests below are accepted but do nothing in this fragment:
     * showRightBtn, hideRightBtn, hideTopBar and showTopBar.
     */
    @JavascriptInterface
    public void showRightBtn(String month) {

    }

    @JavascriptInterface
    public void hideRightBtn() {

    }

    @JavascriptInterface
    public void hideTopBar() {
    }

    @JavascriptInterface
    public void showTopBar(String txt) {
    }

    /**
     * Dismisses the dialog without clearing the field, so calling it again dismisses the same
     * dialog again.
     */
    public final void releaseHelper() {
        if (helper != null) {
            helper.dismiss();
        }
    }

    @JavascriptInterface
    public void selectMedia() {
        // The no-argument form passes "" and -1, which exactly matches the branch that broadcasts
        // SHOW_DIALOG.
        selectMedia("", -1);
    }

    @JavascriptInterface
    public void selectMedia(String mediaType, int wlimit) {

        // Picks the picker by mediaType, compared case-sensitively. A null mediaType throws
        // NullPointerException at the first equals. For the gallery types, wlimit is the selection
        // limit and chooseType narrows what is shown. Results return with code 100.
        if (mediaType.equals("image") || mediaType.equals("video") || mediaType.equals("media")) {
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", wlimit);
            intent.putExtra("chooseType", mediaType);
            intent.putExtra("from", "webview");
            fragment.startActivityForResult(intent, 100);
        } else if (mediaType.equals("record")) {
            // The recording goes to a fixed per-user file under the chat image directory, ending
            // in webview.3gp, so each recording replaces the previous one.
            String filepath = ImageUtils.joinPath(ImageUtils.chatImgDir, SelranoUtil.getLoginConfig(fragment.getContext()).getUserName());
            final String headfile = "webview.3gp";
            filepath = filepath + File.separator + headfile;
            // If permissions are missing, checkPermissions presumably asks for them with request
            // code 51 and the call returns. The page has to call again once they are granted.
            if (!PermissionUtil.checkPermissions(fragment, new String[]{Manifest.permission.CAMERA,
                    Manifest.permission.RECORD_AUDIO}, 51)) {
                return;
            }
            // A second check that audio can actually be recorded. If not, the user sees the
            // audio-permission message.
            if (!PermissionUtil.canRecordAudio()) {
                fragment.showMessage(fragment.getResources().getString(R.string.audio_permission));
                return;
            }
            Intent intent = new Intent(fragment.getActivity(), VideoRecordActivity.class);
            intent.putExtra("video_file_path", filepath);
            // The resource integer is widened to long for the video_max_duration extra, and the
            // recording returns with request code 3.
            intent.putExtra("video_max_duration", (long) (fragment.getResources().getInteger(R.integer.video_duration_limit)));
            fragment.startActivityForResult(intent, 3);
        } else if (mediaType.equals("camera")) {
            // Camera capture is not started here. A local broadcast asks a registered receiver to
            // show the limited chooser dialog.
            Intent intent = new Intent("SHOW_DIALOG_LIMIT");
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (mediaType.equals("image&camera")) {
            // Same picker as the gallery branch, but without chooseType.
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", wlimit);
            intent.putExtra("from", "webview");
            fragment.startActivityForResult(intent, 100);
        } else if (mediaType.equals("") && wlimit == -1) {
            // Reached only with exactly "" and -1. An empty type with any other limit falls
            // through to the generic picker below.
            Intent intent = new Intent("SHOW_DIALOG");
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);

        } else {
            // Any unrecognised type ends up here: the picker with wlimit and no type filter.
            Intent intent = new Intent();
            intent.setClass(fragment.getActivity(), MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", wlimit);
            intent.putExtra("from", "webview");
            fragment.startActivityForResult(intent, 100);
        }
    }

    @JavascriptInterface
    public void loginSuccess() {
        // Confirms the login with a toast, then finishes the host activity.
        ToastUtil.show(
                fragment
                        .getResources().getString(R.string.browser_selrano_logged_in));
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public void bindUserInfo(String data) {
        Logger.log(Log.DEBUG, "kpt=====================bindUserInfo=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        JSONObject obj;
        try {
            obj = new JSONObject(data);
            // Both emp_no and type are required. A missing key or malformed JSON sends nothing,
            // otherwise the message goes out with what 10026.
            bundle.putString("emp_no", obj.getString("emp_no"));
            bundle.putString("type", obj.getString("type"));
            msg.setData(bundle);
            msg.what = 10026;
            fragment.jsHandler.sendMessage(msg);

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void cancelLogin() {
        // Finishes the host activity with no toast and no message.
        fragment.getActivity().finish();
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // Shows the title text as a short toast and does not change any title bar.
        ToastHelper.showToast(fragment.getContext(), title, Toast.LENGTH_SHORT);
    }

    /**
     * Like the button methods above, changeBackBtn, hideLeftBtn, showLeftBtn, changeTitleBtn,
     * backToHome, showBottomBtn and hideBottomBtn have empty bodies.
     */
    @JavascriptInterface
    public void changeBackBtn(int close) {
    }

    @JavascriptInterface
    public void hideLeftBtn() {
    }

    @JavascriptInterface
    public void showLeftBtn(String txt) {
    }

    @JavascriptInterface
    public void changeTitleBtn(String txt) {
    }

    @JavascriptInterface
    public void backToHome(int i) {
    }

    @JavascriptInterface
    public void showBottomBtn(String txt) {
    }

    @JavascriptInterface
    public void hideBottomBtn() {
    }

    @JavascriptInterface
    public void closeWindow() {
        // Window and app closing go straight to the fragment, with no message queued.
        fragment.closeWindow();
    }

    @JavascriptInterface
    public void closeApp() {
        Logger.log(Log.DEBUG, "tz----SelranoFragmentJavascript----closeApp----");
        fragment.closeApp();
    }

    @JavascriptInterface
    public void closeCache() {
        Logger.log(Log.DEBUG, "kpt=====================closeCache=js>>");
        // Posts 1009, the counterpart of openCache's 10010.
        fragment.jsHandler.sendEmptyMessage(1009);
    }

    @JavascriptInterface
    public void CEOViewFile(String[] downloads) {
        Logger.log(Log.DEBUG, "kpt=====================CEOViewFile=js>>");
        // repeated calls within 2 seconds are ignored
        if (System.currentTimeMillis() - lastCallTime > 2000) {
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // downloads must hold at least eight entries, mapped by position from FileUrlList to
            // Roomid. A shorter array throws ArrayIndexOutOfBoundsException before any message is
            // sent.
            bundle.putString("FileUrlList", downloads[0]);
            bundle.putString("FormSummary", downloads[1]);
            bundle.putString("TaskId", downloads[2]);
            bundle.putString("UserMacAddr", downloads[3]);
            bundle.putString("PrivilegeStatus", downloads[4]);
            bundle.putString("OperateLogInfos", downloads[5]);
            bundle.putString("IsSigned", downloads[6]);
            bundle.putString("Roomid", downloads[7]);
            msg.setData(bundle);
            msg.what = 20;
            fragment.jsHandler.sendMessage(msg);
            // Accepted calls restart the 2000 ms window from the time they are sent.
            lastCallTime = System.currentTimeMillis();
        } else {
            // Ignored calls also restart the window. So calls 1500 ms apart after the first are
            // all dropped until there is a gap longer than 2000 ms.
            lastCallTime = System.currentTimeMillis();
        }
    }

    @JavascriptInterface
    public void showOptionMenu() {
        // Option-menu visibility is changed directly on the fragment; hideOptionMenu below is the
        // mirror call.
        fragment.showOptionMenu();
    }

    @JavascriptInterface
    public void hideOptionMenu() {
        fragment.hideOptionMenu();
    }

    @JavascriptInterface
    public void show_calendar(String dataListStr) {
        // The data list string is passed through unparsed for the fragment to interpret.
        fragment.showCalendar(dataListStr);
    }

    @JavascriptInterface
    public void scan_qrcode() {
        // Without camera permission, the check (request code 57) stops the call. The page must
        // call again once permission is granted.
        if (!PermissionUtil.checkPermission(fragment, Manifest.permission.CAMERA, 57)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ZBarActivity.class);
        intent.putExtra("from", "webview");
        intent.putExtra("hideSendBtn", "zbar");
        // The QR scan result returns with request code 200. scan_pcode below uses permission code
        // 58 and result code 300, and its "from" value differs.
        fragment.startActivityForResult(intent, 200);
    }

    @JavascriptInterface
    public void scan_pcode() {
        if (!PermissionUtil.checkPermission(fragment, Manifest.permission.CAMERA, 58)) {
            return;
        }
        Intent intent = new Intent();
        intent.setClass(fragment.getActivity(), ZBarActivity.class);
        intent.putExtra("from", "src/selrano/assets/pcode");
        intent.putExtra("hideSendBtn", "zbar");
        fragment.startActivityForResult(intent, 300);
    }

    @JavascriptInterface
    public void choose_file_base64() {
        Logger.log(Log.DEBUG, "kpt=====================choose_file_base64=js>>");
        // File selection for base64 is done by whoever receives this local broadcast, not by this
        // method.
        Intent intent = new Intent("SHOW_DIALOG_FOR_BASE64");
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @JavascriptInterface
    public void open_file_base64(String data) {
        Logger.log(Log.DEBUG, "kpt=====================open_file_base64=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The data string is forwarded unparsed under "parameter" with what 15.
        bundle.putString("parameter", data);
        msg.setData(bundle);
        msg.what = 15;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void showMenuItems(String items) {
        Logger.log(Log.DEBUG, "kpt=====================showMenuItems=js>>");
        // The items string goes straight to the fragment; hideMenuItems does the same for hiding.
        fragment.showMenuItems(items);
    }

    @JavascriptInterface
    public void hideMenuItems(String items) {
        Logger.log(Log.DEBUG, "kpt=====================hideMenuItems=js>>");
        fragment.hideMenuItems(items);
    }

    @JavascriptInterface
    public void openFileChooser() {
        Intent chooserIntent = new Intent(Intent.ACTION_GET_CONTENT);
        chooserIntent.setType("*/*");
        chooserIntent.addCategory(Intent.CATEGORY_OPENABLE);

        fragment.startActivityForResult(Intent.createChooser(chooserIntent, "File Chooser"), 4);
    }

    /**
     * Returns 1 if a calendar exists with the fixed name and account name, and 0 otherwise.
     * ensureSelranoCalendar uses this to decide whether to create one.
     */
    public int hasSelranoCalendar() {

        Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
        // The query asks for every column of every calendar. The result is assumed non-null and is
        // closed on both exits.
        Cursor result = fragment.getActivity().getContentResolver().query(CALENDARS_URI, null, null, null, null);

        result.moveToFirst();
        while (!result.isAfterLast()) {
            // Columns are looked up by name on each row. A row with a null name is skipped by the
            // null check before equals is called.
            String name = result.getString(result.getColumnIndex("name"));
            String accountName = result.getString(result.getColumnIndex("ACCOUNT_NAME"));
            if (name != null && name.equals("Selrano") && accountName.equals("assistant@calendar.example")) {
                result.close();
                return 1;
            }
            result.moveToNext();
        }
        result.close();
        return 0;

    }

    /**
     * Creates the dedicated calendar only when hasSelranoCalendar finds none, so repeated calls
     * add no duplicates. Both calendar event methods call it before touching events.
     */
    public final void ensureSelranoCalendar() {
        if (hasSelranoCalendar() == 0) {
            TimeZone defaultTimeZone = TimeZone.getDefault();

            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.NAME, "Selrano");
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, "assistant@calendar.example");
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "小香助理");
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            // Owner access, visibility and event sync are enabled, and the time zone is the
            // device's default at creation time.
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, defaultTimeZone.getID());
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, "assistant@calendar.example");
            values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);
            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // The Calendar provider allows only sync adapters to insert into Calendars. The URI
            // therefore carries CALLER_IS_SYNCADAPTER=true together with the account name and type
            // that match the inserted values.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "assistant@calendar.example")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                    .build();
            fragment.getActivity().getContentResolver().insert(calendarUri, values);
        }

    }

    /**
     * Adds an event from JSON with title, startDate, endDate and notifyType. Every outcome,
     * success or failure, is reported through jsHandler with what 24 and result, id and message
     * fields.
     */
    @JavascriptInterface
    public void addCalendarEvent(String params) {

        // This calendar permission check goes through the host activity, unlike
        // deleteCalendarEvent, which checks through the fragment. Both use request code 55, and
        // when permission is missing the call ends with no what-24 reply.
        if (!PermissionUtil.checkActivityPermissions(fragment.getActivity(), new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 55)) {
            return;
        }

        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        String title, startDate, endDate;
        int notifyOption;
        long localId = -1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            title = jsonObject.getString("title");
            startDate = jsonObject.getString("startDate");
            endDate = jsonObject.getString("endDate");
            // getInt also accepts numeric strings such as "2". A missing key or malformed JSON
            // lands in the catch, which reports failure with id -1.
            notifyOption = jsonObject.getInt("notifyType");
        } catch (JSONException e1) {
            e1.printStackTrace();
            bundle.putBoolean("result", false);
            bundle.putInt("id", -1);
            bundle.putString("message", "传入数据异常，无法解析");
            msg.setData(bundle);
            msg.what = 24;
            fragment.jsHandler.sendMessage(msg);
            return;
        }

        try {
            int reminderMinutes = 0;
            // Maps notifyType to minutes before the event: 2 gives 15, 3 gives 30, 4 gives 60, 5
            // gives one day (1440) and 6 gives one week (10080). Both 0 and 1 give 0 minutes, but
            // only 0 skips the reminder, so 1 alerts at the start time.
            switch (notifyOption) {
                case 0:
                    reminderMinutes = 0;
                    break;
                case 1:
                    reminderMinutes = 0;
                    break;
                case 2:
                    reminderMinutes = 15;
                    break;
                case 3:
                    reminderMinutes = 30;
                    break;
                case 4:
                    reminderMinutes = 60;
                    break;
                case 5:
                    reminderMinutes = 1440;
                    break;
                case 6:
                    reminderMinutes = 10080;
                    break;
                default:
                    // An unknown code such as 9 is turned into 0, so no reminder is added.
                    notifyOption = 0;
                    break;
            }
            // The calendar is created if needed before the lookup, so a first-time call can still
            // find its account.
            ensureSelranoCalendar();
            String calendarId = "";
            Uri CALENDARS_URI = Uri.parse("content://com.android.calendar/calendars");
            Cursor result = fragment.getActivity().getContentResolver().query(CALENDARS_URI, null, null, null, null);
            // Takes the _ID of the first calendar whose account name matches the fixed account,
            // and the loop stops there.
            while (result.moveToNext()) {
                String accountName = result.getString(result.getColumnIndex("ACCOUNT_NAME"));
                if ("assistant@calendar.example".equals(accountName)) {
                    calendarId = result.getString(result.getColumnIndex(CalendarContract.Calendars._ID));
                    break;
                }
            }
            result.close();
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.CALENDAR_ID, calendarId);

            // Dates must match yyyy-MM-dd HH:mm in the default time zone. For example, "…-…-…
            // 9:05" still parses leniently, while text without a time throws ParseException.
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
            Date dtstart = formatter.parse(startDate);
            Date dtend = formatter.parse(endDate);
            // Only a start strictly after the end is rejected, so an event whose start equals its
            // end is accepted.
            if (dtstart.after(dtend)) {
                bundle.putBoolean("result", false);
                bundle.putLong("id", -1);
                bundle.putString("message", "开始时间不能晚于结束时间");
                msg.setData(bundle);
                msg.what = 24;
                fragment.jsHandler.sendMessage(msg);
                return;
            }

            // Both times are stored as epoch milliseconds, and the event time zone is the device
            // default so the provider reads them consistently.
            values.put(CalendarContract.Events.DTSTART, dtstart.getTime());
            values.put(CalendarContract.Events.DTEND, dtend.getTime());
            values.put(CalendarContract.Events.HAS_ALARM, 1);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());

            ContentResolver cr = fragment.getActivity().getContentResolver();
            Uri uri = cr.insert(Uri.parse("content://com.android.calendar/events"), values);
            // The new event's row id is the last segment of the returned URI. That id is what
            // script later passes to deleteCalendarEvent as "identifier".
            localId = Long.parseLong(uri.getLastPathSegment());

            // The reminder links to the event through EVENT_ID and fires as a standard alert,
            // reminderMinutes before DTSTART.
            if (notifyOption != 0) {
                Log.v("Calendar", "事件的ID为:" + localId);
                ContentValues reminderValues = new ContentValues();
                reminderValues.put(CalendarContract.Reminders.EVENT_ID, localId);
                reminderValues.put(CalendarContract.Reminders.MINUTES, reminderMinutes);
                reminderValues.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                Uri uriRem = cr.insert(Uri.parse("content://com.android.calendar/reminders"), reminderValues);
                // A null reminder URI reports failure with id -1. The event row inserted just
                // before this stays in the calendar.
                if (uriRem == null) {
                    bundle.putBoolean("result", false);
                    bundle.putLong("id", -1);
                    bundle.putString("message", "添加闹钟提醒失败");
                    msg.setData(bundle);
                    msg.what = 24;
                    fragment.jsHandler.sendMessage(msg);
                    return;
                }
            }

        } catch (ParseException e) {
            // Reached when either date fails to parse, and reports the time-format failure with id
            // -1.
            e.printStackTrace();
            bundle.putBoolean("result", false);
            bundle.putLong("id", -1);
            bundle.putString("message", "时间格式错误");
            msg.setData(bundle);
            msg.what = 24;
            fragment.jsHandler.sendMessage(msg);
            return;
        } catch (Exception e) {
            // Any other exception, such as a SecurityException from the provider, is reported with
            // the calendar-permission message and id -1.
            bundle.putBoolean("result", false);
            bundle.putLong("id", -1);
            bundle.putString("message", "不允许使用日历,请在设置中允许此App使用日历");
            msg.setData(bundle);
            msg.what = 24;
            fragment.jsHandler.sendMessage(msg);
            return;
        }

        // Success returns the new event id so the page can delete the event later.
        bundle.putBoolean("result", true);
        bundle.putLong("id", localId);
        bundle.putString("message", "成功添加到系统日历");
        msg.setData(bundle);
        msg.what = 24;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * Deletes one event by the numeric id in "identifier" and reports through jsHandler with what
     * 25 and result and message fields.
     */
    @JavascriptInterface
    public void deleteCalendarEvent(String params) {
        if (!PermissionUtil.checkPermissions(fragment, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 55)) {
            return;
        }

        Bundle bundle = new Bundle();
        Message msg = fragment.jsHandler.obtainMessage();
        int eventId = -1;
        try {
            JSONObject jsonObject = new JSONObject(params);
            // getInt fails on a missing or non-numeric identifier, which reports failure without
            // deleting anything.
            eventId = jsonObject.getInt("identifier");
        } catch (JSONException e1) {
            e1.printStackTrace();
            bundle.putBoolean("result", false);
            bundle.putString("message", "获取日程ID失败");
            msg.setData(bundle);
            msg.what = 25;
            fragment.jsHandler.sendMessage(msg);
            return;
        }

        ensureSelranoCalendar();

        // The selection is built as "_id==N". SQLite treats == as equality, so exactly the row
        // with that id matches.
        int row = fragment.getActivity().getContentResolver().delete(Uri.parse("content://com.android.calendar/events"), CalendarContract.Events._ID + "==" + (long) eventId, null);
        // Only a single deleted row counts as success; zero rows, for example when the id is
        // unknown, reports failure.
        if (row == 1) {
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


    @JavascriptInterface
    public void secretPage(boolean isSecretPage) {
        // Sets the flag that open_file, view_video, view_picture and view_doc_for_close later pass
        // to their viewers as isSecretPage.
        fragment.setSecretPage(isSecretPage);
    }

    @JavascriptInterface
    public void getDeviceInfo() {
        Logger.log(Log.DEBUG, "kpt=====================getDeviceInfo=js>>");
        // Device info is requested with what 23. getWSKey below uses 10020.
        fragment.jsHandler.sendEmptyMessage(23);
    }

    @JavascriptInterface
    public void getWSKey() {
        Logger.log(Log.DEBUG, "kpt=====================getWSKey=js>>");
        fragment.jsHandler.sendEmptyMessage(10020);
    }

    @JavascriptInterface
    public void getContactsList() {
        Logger.log(Log.DEBUG, "kpt     activity_intent3=====goto----------");
        Intent intent = new Intent(fragment.getActivity(), ContactsSelectActivity.class);
        Bundle bundle = new Bundle();
        // Picker mode 5 returns the chosen contacts with request code 10787, with no limit or
        // notify extras.
        bundle.putInt("mode", 5);
        intent.putExtras(bundle);
        fragment.startActivityForResult(intent, 10787);
    }

    @JavascriptInterface
    public void getFileFromId(String fileUuid) {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.getFileFromId :" + fileUuid);
        Message msg = fragment.jsHandler.obtainMessage();
        // File requests differ only by what code: 20005 fetches by id and 20007 opens by id, both
        // with the id in msg.obj. 20006 picks from storage and 20008 from the collection, both
        // with no payload.
        msg.what = 20005;
        msg.obj = fileUuid;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void openFileFromId(String fileUuid) {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.openFileFromId:" + fileUuid);
        Message msg = fragment.jsHandler.obtainMessage();
        msg.what = 20007;
        msg.obj = fileUuid;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getFileFromStorage() {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.getFileFromStorage :");
        Message msg = fragment.jsHandler.obtainMessage();
        msg.what = 20006;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getFileFromCollection() {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.getFileFromCollection");
        Message msg = fragment.jsHandler.obtainMessage();
        msg.what = 20008;
        fragment.jsHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void attendance(String domainUrl, String needFace) {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.attendance===domainUrl" + domainUrl + "needFace=" + needFace);

        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // Both values stay strings, so needFace is passed as whatever text the page sends, along
        // with what 20009.
        bundle.putString("domainUrl", domainUrl);
        bundle.putString("needFace", needFace);
        msg.setData(bundle);
        msg.what = 20009;
        fragment.jsHandler.sendMessage(msg);
    }

    /**
     * @param contentAndCode JSON with "content" and "code"
     */
    @JavascriptInterface
    public void getPointResult(String contentAndCode) {
        Logger.log(Log.DEBUG, "do====SelranoFragmentJavascript.contentAndCode:" + contentAndCode);
        JSONObject obj = null;
        try {
            // Both "content" and "code" are required. A missing key or malformed JSON sends
            // nothing, and only the stack trace is printed.
            obj = new JSONObject(contentAndCode);
            String content = obj.getString("content");
            String code = obj.getString("code");
            Message msg = fragment.jsHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("content", content);
            bundle.putString("code", code);
            msg.what = 20004;
            msg.setData(bundle);
            fragment.jsHandler.sendMessage(msg);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    @JavascriptInterface
    public void showWebGif(String viewHttpUrl) {
        Bundle b = new Bundle();
        Intent intent = new Intent();

        intent.setClass(fragment.getActivity(), ShowGifActivity.class);
        b.putString("from", "web");
        // ShowGifActivity gets "from" set to "web", which tells it that path is a URL rather than
        // a local file.
        b.putString("path", viewHttpUrl);
        intent.putExtras(b);
        fragment.startActivity(intent);
    }

    @JavascriptInterface
    public void connectWifi(String ssid, String pwd, int type) {
        Logger.log(Log.DEBUG, "kpt=====================connectWifi=js>>");
        Message msg = fragment.jsHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The SSID, password and an integer security type go to jsHandler with what 21, which
        // handles the Wi-Fi connection.
        bundle.putString("ssid", ssid);
        bundle.putString("pwd", pwd);
        bundle.putInt("type", type);
        msg.setData(bundle);
        msg.what = 21;
        fragment.jsHandler.sendMessage(msg);

    }

    @JavascriptInterface
    public void getRoomMember(String roomJid) {
        Logger.log(Log.DEBUG, "kpt=====================getRoomMember=js>>" + roomJid);
        // A plain new Message works here because sendMessage sets jsHandler as the target. The
        // room JID travels in obj with what 20003.
        Message msg = new Message();
        msg.obj = roomJid;
        msg.what = 20003;
        fragment.jsHandler.sendMessage(msg);

    }

    @JavascriptInterface
    public void getChatInfo() {

        // The recent-chat query runs on a new thread. The result goes back through chatInfoHandler
        // with what 1, not jsHandler.
        new Thread() {
            @Override
            public void run() {

                // A null list, a null item collection or an empty one all skip the loop and lead
                // to an empty result.
                ItemList items = MessageDao.getInstance(fragment.getActivity()).getRecentChats();
                String data = "";
                String chatStr = "<ChatRecords>";

                if (null != items && null != items.getItems() && items.getItems().size() > 0) {
                    for (int i = 0; i < items.getItems().size(); i++) {
                        // Each item's note holds its last-message time with milliseconds. The
                        // conversion drops them, so "… 10:30:05 123" becomes "… 10:30:05".
                        String lastTime = DateUtil.convertDateFormat(items.getItems().get(i).getNote(), "yyyy-MM-dd HH:mm:ss SSS",
                                "yyyy-MM-dd HH:mm:ss");
                        String istop = "";
                        // Active items are reported as pinned chats (IsTop Y), all others as N.
                        if (items.getItems().get(i).isActive()) {
                            istop = "Y";
                        } else {
                            istop = "N";
                        }
                        // ChatJid is the user part of the item path's root, while the room flag is
                        // taken from the full path.
                        String chatJid = StringUtil.getUserPart(StringUtil.getPathRoot(items.getItems().get(i).getPath()));
                        String path = items.getItems().get(i).getPath();
                        String flag = "N";
                        // Any path containing "conference" is marked as a room chat.
                        if (path.contains("conference")) {
                            flag = "Y";
                        }
                        // LastWords is always sent empty; only the time of the last message is
                        // filled in.
                        String chatRecord = "<ChatRecord><ChatJid>" + chatJid + "</ChatJid><IsRoomChat>" + flag
                                + "</IsRoomChat><IsTop>" + istop + "</IsTop><LastWords></LastWords><LastWordsTime>"
                                + lastTime + "</LastWordsTime></ChatRecord>";
                        chatStr += chatRecord;
                    }

                }
                chatStr += "</ChatRecords>";
                // When no records were added, the wrapper alone would remain, so an empty string
                // is sent instead.
                if (chatStr.equals("<ChatRecords></ChatRecords>")) {
                    data = "";
                } else {
                    data = chatStr;
                }
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                // The handler receives the XML string, or the empty string when there are no
                // chats, in msg.obj.
                fragment.chatInfoHandler.sendMessage(msg);
            }
        }.start();
    }

}
