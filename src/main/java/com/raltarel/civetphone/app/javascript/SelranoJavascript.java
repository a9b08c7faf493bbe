/*
 * Bridges JavaScript in the app's web screen to native features. Each @JavascriptInterface method
 * runs when page script calls it. Most of them read their arguments, often parsing JSON, pack them
 * into a Message or Bundle and post it to the hosting WebViewActivity's updateUIHandler. The
 * integer what code is all that tells that handler which action to run, and any reply to the page
 * comes from there. Other methods start activities directly, often for a result the activity
 * receives by request code, or send local broadcasts named by the SHOW_DIALOG constants. The
 * calendar methods write to the system calendar provider themselves, first creating the app's own
 * calendar when it is missing.
 */
package com.raltarel.civetphone.app.javascript;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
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
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.NotifyService;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.app.ui.FaceActivity;
import com.raltarel.civetphone.app.ui.FriendInfoActivity;
import com.raltarel.civetphone.app.ui.ImageActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.OpenFileByFormatActivity;
import com.raltarel.civetphone.app.ui.ScanNFCActivity;
import com.raltarel.civetphone.app.ui.ShowGifActivity;
import com.raltarel.civetphone.app.ui.SubscribeDetailActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.civetphone.app.ui.WebVideoActivity;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.WriteNFCActivity;
import com.raltarel.civetphone.app.ui.ZBarActivity;
import com.raltarel.civetphone.app.ui.contacts.ContactsSelectActivity;
import com.raltarel.civetphone.app.ui.map.CardGoogleMapActivity;
import com.raltarel.civetphone.app.ui.map.CardMapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivity;
import com.raltarel.civetphone.app.ui.map.MapActivityForNavigation;
import com.raltarel.civetphone.app.ui.map.MapParcelable;
import com.raltarel.view.widget.SelranoToast;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import app.store.ConferenceDao;
import app.store.ContacterManager;
import app.store.MessageDao;

import app.model2.ItemList;
import app.model2.SortableEntry;
import app.model2.SubscribeMainBean;

import app.message.BaseMsg;

import app.contact.MessageParser;

import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;
import app.util.ToastUtil;

import logging.Logger;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.UUID;

import app.xmpp.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class SelranoJavascript {
    /**
     * Hosting activity, assigned by the constructor. Every bridge call goes through it: its
     * updateUIHandler, refresh_handler and locationhHandler, its isSecretPage flag, its adv bean,
     * and the screens it starts.
     */
    public WebViewActivity activity;
    public static final String MSG_DESC = "msg_desc";
    public static final String MSG_CDN_URL = "msg_cdn_url";
    public static final String MSG_TITLE = "msg_title";
    public static final String MSG_LINK = "msg_link";
    /**
     * A javascript: URL that calls getLinkAdvMsgBean through the page's civetmobile object. It
     * passes the page's globals whose names equal the values of the four MSG_ constants above, in
     * the order title, desc, cdn url, link.
     */
    public static final String MSG_VARS = "javascript:civetmobile.getLinkAdvMsgBean(msg_title, msg_desc, msg_cdn_url, msg_link);";
    /**
     * Request code that openFileChooser uses, so the activity's result handling can tell the
     * picked file apart from other results.
     */
    public final static int FILECHOOSER_RESULTCODE = 4;
    /**
     * Subscription account that the constructor's handler opens on message 1, passing its user JID
     * as public_id.
     */
    public SubscribeMainBean subscribe;
    /**
     * Dialog closed by dismissDialog, which checks it for null first.
     */
    public DialogHelper dialog;
    /**
     * Time in milliseconds of the latest CEOViewFile call, whether it was accepted or dropped; it
     * drives that method's two-second debounce.
     */
    public long lastCallTime;// 上次调用时间


    /**
     * Local broadcast actions sent from this bridge. SHOW_DIALOG is sent by selectMedia with an
     * empty type and limit -1, SHOW_DIALOG_FOR_BASE64 by choose_file_base64,
     * SHOW_DIALOG_ORIGINAL_PIC by selectOriginalMedia, and SHOW_DIALOG_LIMIT by
     * selectMedia("camera"). Whichever receiver handles them decides what appears.
     */
    public static final String SHOW_DIALOG="SHOW_DIALOG";
    public static final String SHOW_DIALOG_FOR_BASE64="SHOW_DIALOG_FOR_BASE64";
    public static final String SHOW_DIALOG_ORIGINAL_PIC="SHOW_DIALOG_ORIGINAL_PIC";
    public static final String SHOW_DIALOG_LIMIT="SHOW_DIALOG_LIMIT";

    public SelranoJavascript(WebViewActivity activity) {
        // The Handler binds to the Looper of the thread running the constructor. Any message first
        // dismisses the dialog. For what == 1 it also opens SubscribeDetailActivity for the
        // subscribe field, marking the source with the JavaScript type name.
        new Handler() {
            @Override
            public void handleMessage(Message msg) {
                dismissDialog();
                if (msg.what == 1) {// 跳转至订阅号详情页面
                    Intent i = new Intent();
                    Bundle b = new Bundle();
                    i.setClass(SelranoJavascript.this.activity, SubscribeDetailActivity.class);
                    b.putSerializable("subscribe", subscribe);
                    b.putString("sourcefrom", AppConstant.jsTypeName);
                    b.putString("public_id", subscribe.getUserJid());
                    i.putExtras(b);
                    SelranoJavascript.this.activity.startActivity(i);
                }
            }
        };
        this.activity = activity;
    }

    @JavascriptInterface
    public void CEOViewFile(String[] params) {
        Logger.log(Log.DEBUG, "dbg=====================CEOViewFile=js>>");
        // Debounce: a call runs only if more than 2000 ms have passed since the previous call, and
        // every call, whether run or dropped, restarts the window. Example: calls at 0, 1500 and
        // 3600 ms. The first runs, the second is dropped (1500 ≤ 2000), and the third runs (3600 −
        // 1500 = 2100 > 2000). Calls arriving every 1.5 s are all dropped after the first.
        if (System.currentTimeMillis() - lastCallTime > 2000L) {
            Message temp = activity.updateUIHandler.obtainMessage();
            Bundle bundle = new Bundle();
            // params must hold at least eight entries. Positions 0 to 7 map to these keys in this
            // fixed order, which the handler reads for what 20.
            bundle.putString("FileUrlList", params[0]);
            bundle.putString("FormSummary", params[1]);
            bundle.putString("TaskId", params[2]);
            bundle.putString("UserMacAddr", params[3]);
            bundle.putString("PrivilegeStatus", params[4]);
            bundle.putString("OperateLogInfos", params[5]);
            bundle.putString("IsSigned", params[6]);
            bundle.putString("Roomid", params[7]);
            temp.setData(bundle);
            temp.what = 20;
            activity.updateUIHandler.sendMessage(temp);
            lastCallTime = System.currentTimeMillis();
        } else {
            lastCallTime = System.currentTimeMillis();
        }
    }

    @JavascriptInterface
    public void intentHome(String homeIndex) {
        Logger.log(Log.DEBUG, "dbg=====================intentHome=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.what = 10011;
        // homeIndex must be a decimal integer string. It travels as arg1 of message 10011 rather
        // than in a Bundle.
        temp.arg1 = Integer.parseInt(homeIndex);
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void showSelranoNews() {
        Logger.log(Log.DEBUG, "dbg=====================showCivetNews=js>>");
        // Requests that take no arguments post an empty message; its code alone tells
        // updateUIHandler what to do, and any answer to the page is produced by that handler.
        activity.updateUIHandler.sendEmptyMessage(13);
    }

    @JavascriptInterface
    public void getWSInfo() {
        Logger.log(Log.DEBUG, "dbg=====================getWSInfo=js>>");
        activity.updateUIHandler.sendEmptyMessage(3);
    }

    @JavascriptInterface
    public void getFriendsInfo() {
        Logger.log(Log.DEBUG, "dbg=====================getFriendsInfo=js>>");
        activity.updateUIHandler.sendEmptyMessage(5);
    }

    @JavascriptInterface
    public void getUserInfo(String content) {
        Logger.log(Log.DEBUG, "dbg=====================getUserInfo=js>>" + content);
        Message temp = activity.updateUIHandler.obtainMessage();
        try {
            // getString throws JSONException when emp_no is missing or content is not JSON. The
            // catch only prints the trace, so no message reaches the handler in that case.
            JSONObject yuangong = new JSONObject(content);
            String emp_no = yuangong.getString("emp_no");
            Bundle bundle = new Bundle();
            bundle.putString("emp_no", emp_no);
            temp.setData(bundle);
            temp.what = 6;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void chatSendMsg(String jSONObj) {
        try {
            // Expects a JSON object with string keys content (the message body) and msg_to (the
            // destination JID); either one missing lands in the catch below.
            JSONObject selranoJSONObject = new JSONObject(jSONObj);
            String content = selranoJSONObject.getString("content");
            String to = selranoJSONObject.getString("msg_to");

            // The body is parsed into a BaseMsg so it can be serialized again with toXml when it
            // is handed to SendMsgService.
            BaseMsg msg = MessageParser.parseMessage(content);

            boolean needSendMsg=false;
            // Only known destinations receive a message. A group JID must have conference info
            // stored in ConferenceDao; any other JID must be a private contact in
            // ContacterManager. Anything else returns silently.
            if(StringUtil.isGroupChat(to)){
                needSendMsg = ConferenceDao.getInstance(AppContext.getAppContext())
                        .hasConfInfo(to);
            }else if(ContacterManager.getInstance(AppContext.getAppContext()).hasPrivateContact(to)){
                needSendMsg=true;
            }
            // 不在联系人和群聊列表
            if (!needSendMsg) {
                return;
            }

            // 直接发消息
            SendMsgService.createMessage(AppContext.getAppContext(), msg.toXml(), to);
            // The local chat_send_msg broadcast follows the createMessage hand-off, so in-app
            // receivers learn that an outgoing message was created from the web page.
            Intent sendMsgIntent = new Intent("chat_send_msg");
            AppContext.getLocalBroadcastManager().sendBroadcast(sendMsgIntent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void composeEmail(String[] addresses, String subject) {
        Logger.log(Log.DEBUG, "dbg=====================composeEmail=js>>");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // The bare mailto: data limits resolution to email apps. Recipients go in EXTRA_EMAIL as
        // an array and the subject in EXTRA_SUBJECT.
        intent.setData(Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_EMAIL, addresses);
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);

        // Starts only when some installed app resolves the intent; otherwise the call does nothing
        // and reports nothing.
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void composeMmsMessage(String message, Uri attachment) {
        Logger.log(Log.DEBUG, "dbg=====================composeMmsMessage=js>>");
        Intent intent = new Intent(Intent.ACTION_SENDTO);
        // smsto: limits resolution to messaging apps. The text rides in the sms_body extra and the
        // attachment URI in EXTRA_STREAM, with the same resolve check before starting.
        intent.setData(Uri.parse("smsto:"));
        intent.putExtra("sms_body", message);
        intent.putExtra(Intent.EXTRA_STREAM, attachment);
        if (intent.resolveActivity(activity.getPackageManager()) != null) {
            activity.startActivity(intent);
        }

    }

    @JavascriptInterface
    public void connectWifi(String ssid, String pwd, int type) {
        Logger.log(Log.DEBUG, "dbg=====================connectWifi=js>>");
        // The SSID, password and integer type go to message 21; joining the network is left to the
        // handler.
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("ssid", ssid);
        bundle.putString("pwd", pwd);
        bundle.putInt("type", type);
        temp.setData(bundle);
        temp.what = 21;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void addCalendarEvent(String parameter) {
        // Both calendar permissions are required, with request code 55. When checkPermissions
        // reports them missing, the call returns before any result message, so no what 24 is
        // posted.
        if (!PermissionUtil.checkPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 55)) {
            return;
        }
        // temp and b are shared by every exit below. Each exit fills result, id and message and
        // posts what 24 exactly once.
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle b = new Bundle();
        String event_title = "";
        long event_id = -1;
        String startDateTime = "";
        String endDateTime = "";
        int remind = 0;
        boolean event_resultBoolean = false;
        String tip = "";

        try {
            // Required keys: title, startDate and endDate as text in the yyyy-MM-dd HH:mm shape,
            // and notifyType as an integer. A missing or mistyped key is reported through the
            // catch with id -1.
            JSONObject eventObject = new JSONObject(parameter);
            event_title = eventObject.getString("title");
            startDateTime = eventObject.getString("startDate");
            endDateTime = eventObject.getString("endDate");
            remind = eventObject.getInt("notifyType");
        } catch (JSONException e) {
            e.printStackTrace();
            tip = "传入数据异常，无法解析";
            event_resultBoolean = false;
            b.putBoolean("result", event_resultBoolean);
            b.putInt("id", (int) event_id);
            b.putString("message", tip);
            temp.setData(b);
            temp.what = 24;
            activity.updateUIHandler.sendMessage(temp);
            return;
        }
        try {
            int reminderTime = 0;
            // notifyType maps to minutes before the start: 0 and 1 give 0, 2 gives 15, 3 gives 30,
            // 4 gives 60, 5 gives 1440 (a day) and 6 gives 10080 (a week). Any other value resets
            // remind to 0, so no reminder row is written. Thus notifyType 9 gives an event without
            // a reminder, while notifyType 1 keeps remind at 1 and adds a reminder at 0 minutes,
            // at the start itself.
            switch (remind) {
                case 0:
                case 1:
                    reminderTime = 0;
                    break;
                case 2:
                    reminderTime = 15;
                    break;
                case 3:
                    reminderTime = 30;
                    break;
                case 4:
                    reminderTime = 60;
                    break;
                case 5:
                    reminderTime = 1440;
                    break;
                case 6:
                    reminderTime = 10080;
                    break;
                default:
                    remind = 0;
                    break;
            }
            // Creates the app's calendar when selectCalendarID does not find it, so the lookup
            // below has a row to match.
            ensureSelranoCalendar();
            String calanderURL = "content://com.android.calendar/calendars";

            Cursor calanderCursor = activity.getContentResolver().query(Uri.parse(calanderURL), null, null, null, null);

            String calId = "";
            // Takes the _id of the first calendar whose ACCOUNT_NAME equals the account that
            // ensureSelranoCalendar writes. If none matches, calId stays empty.
            while (calanderCursor.moveToNext()) {
                String currentAccountName = calanderCursor.getString(calanderCursor.getColumnIndex("ACCOUNT_NAME"));
                if (currentAccountName.equals("calendar@app.example")) {
                    calId = calanderCursor.getString(calanderCursor.getColumnIndex((CalendarContract.Calendars._ID)));
                    break;
                }
            }
            // The cursor is closed before the event insert; the remaining steps need only calId.
            calanderCursor.close();
            ContentValues event_values = new ContentValues();
            event_values.put(CalendarContract.Events.TITLE, event_title);
            event_values.put(CalendarContract.Events.CALENDAR_ID, calId);

            // The pattern has no seconds and parses in the default time zone, the same zone stored
            // as EVENT_TIMEZONE below. Text in another shape throws ParseException, which the
            // first catch reports.
            SimpleDateFormat sdf = new SimpleDateFormat(
                    "yyyy-MM-dd HH:mm");
            Date startDate = sdf.parse(startDateTime);
            Date endDate = sdf.parse(endDateTime);
            // Equal start and end times pass; only a start strictly after the end is refused, with
            // id -1.
            if (startDate.after(endDate)) {
                event_resultBoolean = false;
                b.putBoolean("result", event_resultBoolean);
                b.putLong("id", -1);
                b.putString("message", "开始时间不能晚于结束时间");
                temp.setData(b);
                temp.what = 24;
                activity.updateUIHandler.sendMessage(temp);
                return;
            }
            // DTSTART and DTEND are epoch milliseconds taken from the parsed dates.
            event_values.put(CalendarContract.Events.DTSTART, startDate.getTime());
            event_values.put(CalendarContract.Events.DTEND, endDate.getTime());
            event_values.put(CalendarContract.Events.HAS_ALARM, 1);//设置有闹钟提醒
            event_values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());  //时区

            //把事件插入到日历表中
            Uri newEvent = activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), event_values);
            // The provider returns the new event's URI, whose last path segment is its row id.
            // That number becomes the reminder's EVENT_ID and the id reported on success, and it
            // is the identifier that deleteCalendarEvent deletes by.
            event_id = Long.parseLong(newEvent.getLastPathSegment());
            if (remind != 0) {  //需要提醒
                Log.v("Calendar", "事件的ID为:" + event_id);
                ContentValues reminders = new ContentValues();
                reminders.put(CalendarContract.Reminders.EVENT_ID, event_id);
                reminders.put(CalendarContract.Reminders.MINUTES, reminderTime);
                reminders.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);
                // A null URI from the reminder insert is reported as a failure with id -1, while
                // the event row inserted above stays in the calendar.
                Uri newReminder = activity.getContentResolver().insert(Uri.parse("content://com.android.calendar/reminders"), reminders);
                if (newReminder == null) {
                    event_resultBoolean = false;
                    b.putBoolean("result", event_resultBoolean);
                    b.putLong("id", -1);
                    b.putString("message", "添加闹钟提醒失败");
                    temp.setData(b);
                    temp.what = 24;
                    activity.updateUIHandler.sendMessage(temp);
                    return;
                }
            }
            // The success path reports the real event id with result true.
            event_resultBoolean = true;
            b.putBoolean("result", event_resultBoolean);
            b.putLong("id", event_id);
            b.putString("message", "成功添加到系统日历");
            temp.setData(b);
            temp.what = 24;
            activity.updateUIHandler.sendMessage(temp);
        } catch (ParseException e) {
            e.printStackTrace();
            b.putBoolean("result", false);
            b.putLong("id", -1);
            b.putString("message", "传入数据异常，无法解析");
            temp.setData(b);
            temp.what = 24;
            activity.updateUIHandler.sendMessage(temp);
        } catch (Exception e){
            event_resultBoolean = false;
            b.putBoolean("result", event_resultBoolean);
            b.putLong("id", -1);
            b.putString("message", "不允许使用日历,请在设置中允许此App使用日历");
            temp.setData(b);
            temp.what = 24;
            activity.updateUIHandler.sendMessage(temp);
        }
    }

    @JavascriptInterface
    public void deleteCalendarEvent(String parameter) {
        //权限控制
        if (!PermissionUtil.checkPermissions(activity, new String[]{Manifest.permission.WRITE_CALENDAR, Manifest.permission.READ_CALENDAR}, 55)) {
            return;
        }
        long event_id = -1;
        Bundle b = new Bundle();
        Message msg = activity.updateUIHandler.obtainMessage();
        try {
            JSONObject eventObject = new JSONObject(parameter);
            // identifier is read as a JSON int and widened to long. A missing or non-numeric value
            // reports failure through what 25 before any provider call.
            event_id = (long) eventObject.getInt("identifier");
        } catch (JSONException e) {
            e.printStackTrace();
            b.putBoolean("result", false);
            b.putString("message", "获取日程ID失败");
            msg.setData(b);
            msg.what = 25;
            activity.updateUIHandler.sendMessage(msg);
            return;
        }
        // Runs before the delete, as in addCalendarEvent, so the app's calendar exists first.
        ensureSelranoCalendar();
        String uriString = "content://com.android.calendar/events";
        Uri uri = Uri.parse(uriString);
        // Deletes by row id in the events table. Exactly one deleted row counts as success; zero
        // rows, for an unknown id, reports failure under the same what 25 code.
        int result = activity.getContentResolver().delete(uri, "_id==" + event_id, null);
        if (result == 1) {
            b.putBoolean("result", true);
            b.putString("message", "删除日程成功");
            msg.setData(b);
            msg.what = 25;
            activity.updateUIHandler.sendMessage(msg);
        } else {
            b.putBoolean("result", false);
            b.putString("message", "删除日程失败");
            msg.setData(b);
            msg.what = 25;
            activity.updateUIHandler.sendMessage(msg);
        }
    }

    /**
     * Makes sure the app's local calendar exists, inserting it only when selectCalendarID returns
     * 0. Both calendar bridge calls run it before they touch events.
     */
    public final void ensureSelranoCalendar() {
        int id = selectCalendarID();
        if (id == 0) {
            //没有找到civet的日历账号，需要新建。
            TimeZone timeZone = TimeZone.getDefault();
            // NAME and ACCOUNT_NAME here must match what selectCalendarID checks, and ACCOUNT_NAME
            // must match the account addCalendarEvent looks up; they are kept as the same
            // literals.
            ContentValues userCV = new ContentValues();
            userCV.put(CalendarContract.Calendars.NAME, "Selrano");
            userCV.put(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@app.example");
            userCV.put(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange");
            userCV.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, "小香助理");
            userCV.put(CalendarContract.Calendars.VISIBLE, 1);
            userCV.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            userCV.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            userCV.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, timeZone.getID());
            userCV.put(CalendarContract.Calendars.OWNER_ACCOUNT, "calendar@app.example");
            userCV.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);


            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // Inserting into Calendars has to be done as a sync adapter. That needs
            // CALLER_IS_SYNCADAPTER plus ACCOUNT_NAME and ACCOUNT_TYPE query parameters equal to
            // the values in the row.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, "calendar@app.example")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, "com.android.exchange")
                    .build();
            activity.getContentResolver().insert(calendarUri, userCV);
        }
    }

    /**
     * Returns 1 when a calendar named Selrano under the app's account exists and 0 otherwise. The
     * value is a presence flag, not the calendar's _id.
     */
    public int selectCalendarID() {
        String calanderURL = "content://com.android.calendar/calendars";
        Uri uri = Uri.parse(calanderURL);

        Cursor dbc = activity.getContentResolver().query(uri, null, null, null, null);

        // 指针指向第一行
        dbc.moveToFirst();
        // isAfterLast()检查当前游标是否在最后一条记录的下面,
        // 是的话返回true,否则返回false

        while (!dbc.isAfterLast()) {
            String calanderName = dbc.getString(dbc
                    .getColumnIndex(CalendarContract.Calendars.NAME));
            String calanderAccount = dbc.getString(dbc.getColumnIndex("ACCOUNT_NAME"));
            // A row with a null NAME is passed over; a match needs both the name and the account.
            if (calanderName != null && calanderName.equals("Selrano") && calanderAccount.equals("calendar@app.example")) {
                dbc.close();
                return 1;
            }
            dbc.moveToNext();// 指向下条记录

        }
        dbc.close();
        return 0;
    }

    @JavascriptInterface
    public void getLinkAdvMsgBean(String advMsgTitle, String advMsgDesc, String advMsgImg, String advMsgLink) {
        //获取网页链接广播类的消息
        Logger.log(Log.DEBUG, "trc--js advbean link-->" + advMsgLink);
        // The four page values are copied into the activity's adv bean. The link goes through
        // StringUtils.unescapeFromXML first, and the bean gets the current timestamp before
        // message 0, carrying the title, is posted.
        activity.getAdvBean().setTitle(advMsgTitle);
        activity.getAdvBean().setDesc(advMsgDesc);
        activity.getAdvBean().setCdnUrl(advMsgImg);
        advMsgLink = StringUtils.unescapeFromXML(advMsgLink);
        activity.getAdvBean().setLink(advMsgLink);
        Logger.log(Log.DEBUG, "trc--js  setlink-->" + activity.getAdvBean().getLink());
        activity.getAdvBean().setTime(DateUtil.currentTimestamp());

        // A plain Message works like obtainMessage here because sendMessage sets the handler as
        // its target.
        Message msg = new Message();
        msg.what = 0;
        msg.obj = advMsgTitle;
        activity.updateUIHandler.sendMessage(msg);
    }

    @JavascriptInterface
    public void getNewsData(String parameter) {
        Logger.log(Log.DEBUG, "dbg=====================getNewsData=js  content>>" + parameter);
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        temp.setData(bundle);
        // The parameter string is forwarded unparsed under the key parameter; insertNewsData does
        // the same under code 7.
        temp.what = 9;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void insertNewsData(String parameter) {
        Logger.log(Log.DEBUG, "dbg=====================insertNewsData=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", parameter);
        temp.setData(bundle);
        temp.what = 7;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void checkForNetwork() {
        Logger.log(Log.DEBUG, "dbg=====================checkForNetwork=js>>");
        activity.updateUIHandler.sendEmptyMessage(10025);
    }

    @JavascriptInterface
    public void shareNews(String content) {
        Logger.log(Log.DEBUG, "dbg=====================shareNews=js>>" + content);
        Message temp = activity.updateUIHandler.obtainMessage();
        JSONObject yuangong;
        Bundle bundle = new Bundle();
        try {
            // All seven keys, type, title, document, imgUrl, company, publishTime and newsUrl, are
            // required strings. The first missing one throws, and nothing is sent.
            yuangong = new JSONObject(content);
            String type = yuangong.getString("type");
            bundle.putString("type", type);

            Logger.log(Log.DEBUG, "dbg=====================shareNews=js  type>>" + yuangong.getString("type"));
            String title = yuangong.getString("title");
            bundle.putString("title", title);
            String document = yuangong.getString("document");
            bundle.putString("document", document);
            String imgUrl = yuangong.getString("imgUrl");
            bundle.putString("imgUrl", imgUrl);
            String company = yuangong.getString("company");
            bundle.putString("company", company);
            String publishTime = yuangong.getString("publishTime");
            bundle.putString("publishTime", publishTime);
            String newsUrl = yuangong.getString("newsUrl");
            bundle.putString("newsUrl", newsUrl);
            temp.setData(bundle);
            temp.what = 12;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setScreenLock() {
        Logger.log(Log.DEBUG, "dbg=====================setScreenLock=js>>");
        activity.updateUIHandler.sendEmptyMessage(10013);
    }

    @JavascriptInterface
    public void closeCache() {
        Logger.log(Log.DEBUG, "dbg=====================closeCache=js>>");
        activity.updateUIHandler.sendEmptyMessage(1009);
    }

    @JavascriptInterface
    public void openCache() {
        Logger.log(Log.DEBUG, "dbg=====================openCache=js>>");
        activity.updateUIHandler.sendEmptyMessage(10010);
    }

    @JavascriptInterface
    public void cleanCache() {
        Logger.log(Log.DEBUG, "dbg=====================cleanCache=js>>");
        activity.updateUIHandler.sendEmptyMessage(36);
    }

    @JavascriptInterface
    public void getCurrentUser() {
        Logger.log(Log.DEBUG, "dbg=====================getCurrentUser=js>>");
        activity.updateUIHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void login() {
        Logger.log(Log.DEBUG, "dbg=====================login=js>>");
        activity.updateUIHandler.sendEmptyMessage(10015);
    }

    @JavascriptInterface
    public void logout() {
        Logger.log(Log.DEBUG, "dbg=====================logout=js>>");
        activity.updateUIHandler.sendEmptyMessage(10023);
    }

    @JavascriptInterface
    public void getAppInfo() {
        Logger.log(Log.DEBUG, "dbg=====================getAppInfo=js>>");
        activity.updateUIHandler.sendEmptyMessage(10019);
    }

    @JavascriptInterface
    public void getChatInfo() {
        // Runs on a new thread so the DAO query and string building stay off the bridge thread.
        // The result returns through refresh_handler with what 1.
        new Thread() {
            @Override
            public void run() {
                ItemList chatList = MessageDao.getInstance(activity).getChatList();
                String records = "<ChatRecords>";
                if (chatList != null && chatList.getItems() != null && chatList.getItems().size() > 0) {
                    for (int i = 0; i < chatList.getItems().size(); i++) {
                        SortableEntry entry = chatList.getItems().get(i);
                        // Entry times carry milliseconds in the source pattern; convertFormat
                        // rewrites them to the pattern without the SSS part.
                        String lastWordsTime = DateUtil.convertFormat(entry.getTime(), "yyyy-MM-dd HH:mm:ss SSS", "yyyy-MM-dd HH:mm:ss");
                        String isTop = entry.isTop() ? "Y" : "N";
                        // ChatJid is the JID passed through StringUtil.parseName and then
                        // normalize. IsRoomChat is Y whenever the full JID contains conference,
                        // and IsTop is Y for pinned entries.
                        String chatJid = StringUtil.normalize(StringUtil.parseName(entry.getJid()));
                        String isRoomChat = entry.getJid().contains("conference") ? "Y" : "N";
                        // Each entry adds one ChatRecord element by string concatenation, with
                        // LastWords always written empty.
                        String record = "<ChatRecord><ChatJid>" + chatJid + "</ChatJid><IsRoomChat>" + isRoomChat
                                + "</IsRoomChat><IsTop>" + isTop + "</IsTop><LastWords></LastWords><LastWordsTime>" + lastWordsTime
                                + "</LastWordsTime></ChatRecord>";
                        records = records + record;
                    }
                }
                records = records + "</ChatRecords>";
                // 没有会话记录时返回空字符串
                String result = !records.equals("<ChatRecords></ChatRecords>") ? records : "";
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                activity.refresh_handler.sendMessage(msg);
            }
        }.start();
    }

    @JavascriptInterface
    public void updateApp(String download_url) {
        Logger.log(Log.DEBUG, "dbg=====================updateApp=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        // The download URL travels as obj with what 10022.
        temp.obj = download_url;
        temp.what = 10022;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void updateAppWithOption(String option) {
        Logger.log(Log.DEBUG, "dbg=====================updateAppWithOption=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        JSONObject yuangong;
        Bundle bundle = new Bundle();
        try {
            yuangong = new JSONObject(option);
            // url, force and version are all required strings, each read with getString; a missing
            // key sends nothing.
            bundle.putString("url", yuangong.getString("url"));
            bundle.putString("force", yuangong.getString("force"));
            bundle.putString("version", yuangong.getString("version"));
            temp.setData(bundle);
            temp.what = 10032;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void getScreenLockStatus() {
        Logger.log(Log.DEBUG, "dbg=====================getScreenLockStatus=js>>");
        activity.updateUIHandler.sendEmptyMessage(10014);
    }

    @JavascriptInterface
    public void showOtherPage(String url) {
        Logger.log(Log.DEBUG, "dbg=====================showOtherPage=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.obj = url;
        temp.what = 10021;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void loginSuccess() {
        // Shows the logged-in toast from resources, then closes this web screen.
        String s = activity.getResources().getString(R.string.browser_selrano_logged_in);
        SelranoToast.show(s);
        activity.finish();
    }

    @JavascriptInterface
    public void cancelLogin() {
        activity.finish();
    }

    @JavascriptInterface
    public void closeWindow() {
        activity.closeWindow();
    }

    @JavascriptInterface
    public void showTopBar(String number) {
    }

    @JavascriptInterface
    public void hideTopBar() {
    }

    @JavascriptInterface
    public void changeTitleBtn(String title) {
    }

    @JavascriptInterface
    public void showLeftBtn(String integer) {
    }

    @JavascriptInterface
    public void hideLeftBtn() {
    }

    @JavascriptInterface
    public void changeBackBtn(int integer) {
    }

    @JavascriptInterface
    public void showNav() {
        Logger.log(Log.DEBUG, "dbg=====================showNav=js>>");
        activity.updateUIHandler.sendEmptyMessage(18);
    }

    @JavascriptInterface
    public void hideNav() {
        Logger.log(Log.DEBUG, "dbg=====================hideNav=js>>");
        activity.updateUIHandler.sendEmptyMessage(2);
    }

    @JavascriptInterface
    public void backToHome(int action) {
    }

    @JavascriptInterface
    public void showRightBtn(String integer) {
    }

    @JavascriptInterface
    public void hideRightBtn() {
    }

    @JavascriptInterface
    public void showBottomBtn(String str) {
    }

    @JavascriptInterface
    public void hideBottomBtn() {
    }

    @JavascriptInterface
    public void getWSKey() {
        Logger.log(Log.DEBUG, "dbg=====================getWSKey=js>>");
        activity.updateUIHandler.sendEmptyMessage(10020);
    }

    @JavascriptInterface
    public void getDeviceInfo() {
        Logger.log(Log.DEBUG, "dbg=====================getDeviceInfo=js>>");
        activity.updateUIHandler.sendEmptyMessage(23);
    }

    @JavascriptInterface
    public void closeApp() {
        Logger.log(Log.DEBUG, "inf----SelranoJavascript----closeApp----");
        activity.closeApp();
    }

    @JavascriptInterface
    public void rescan() {
        // The web screen finishes first and the scanner then opens with hideSendBtn set, so the
        // scanner replaces this screen rather than returning a result to it.
        activity.finish();
        Intent intent = new Intent();
        intent.setClass(activity, ZBarActivity.class);
        intent.putExtra("hideSendBtn", "zbar");
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void readNFC() {
        Logger.log(Log.DEBUG, "dbg=====================readNFC=js>>");

        Intent intent = new Intent();
        intent.setClass(activity, ScanNFCActivity.class);
        // Request code 20795 marks the NFC read result; writeNFC uses 20796 and passes the text to
        // write as writeContent.
        activity.startActivityForResult(intent, 20795);
    }

    @JavascriptInterface
    public void writeNFC(String contenttowrite) {
        Logger.log(Log.DEBUG, "dbg=====================writeNFC=js>>");
        Intent intent = new Intent(activity, WriteNFCActivity.class);
        intent.putExtra("writeContent", contenttowrite);
        activity.startActivityForResult(intent, 20796);
    }

    @JavascriptInterface
    public void chat(String emp_no) {
        Logger.log(Log.DEBUG, "dbg=====================chat=js>>==content==" + emp_no);
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        JSONObject selranoJSONObject;
        try {
            // The argument is JSON; only its emp_no field is forwarded, with what 11.
            selranoJSONObject = new JSONObject(emp_no);
            String role = selranoJSONObject.getString("emp_no");
            bundle.putString("emp_no", role);
            temp.setData(bundle);
            temp.what = 11;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void bindUserInfo(String content) {
        Logger.log(Log.DEBUG, "dbg=====================bindUserInfo=js>>");
        String emp_no, type;
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        JSONObject yuangong;
        try {
            // bindUserInfo requires both emp_no and type; either one missing means no what 10026
            // message.
            yuangong = new JSONObject(content);
            emp_no = yuangong.getString("emp_no");
            bundle.putString("emp_no", emp_no);
            type = yuangong.getString("type");
            bundle.putString("type", type);
            temp.setData(bundle);
            temp.what = 10026;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @JavascriptInterface
    public void setScreenDirection(int param) {
        Logger.log(Log.DEBUG, "dbg=====================setScreenDirection=js>>");
        // The integer goes straight to the activity's setScreen without range checks here.
        activity.setScreen(param);
    }

    @JavascriptInterface
    public void open_file_base64(String data) {
        Logger.log(Log.DEBUG, "dbg=====================open_file_base64=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The base64 payload is forwarded unparsed under parameter, with what 15.
        bundle.putString("parameter", data);
        temp.setData(bundle);
        temp.what = 15;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void choose_file_base64() {
        Logger.log(Log.DEBUG, "dbg=====================choose_file_base64=js>>");
        // The picking is left to whatever receives this local broadcast; this call starts no
        // activity.
        Intent intent = new Intent(SHOW_DIALOG_FOR_BASE64);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    @JavascriptInterface
    public void requestSN(String json) {
        Logger.log(Log.DEBUG, "dbg=====================requestSN=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("parameter", json);
        temp.setData(bundle);
        temp.what = 14;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void copyToClipboard(String s) {
        Logger.log(Log.DEBUG, "dbg=====================copyToClipboard=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        // The text to copy travels as obj with what 4.
        temp.what = 4;
        temp.obj = s;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void watermark(String status) {
        Logger.log(Log.DEBUG, "dbg=====================watermark=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        JSONObject watermarkJSONObject;
        try {
            watermarkJSONObject = new JSONObject(status);
            String isshow = watermarkJSONObject.getString("show");
            // density defaults to M when the key is absent. show has no default, so a missing show
            // sends nothing.
            String density = "M";
            if (watermarkJSONObject.has("density")) {
                density = watermarkJSONObject.getString("density");
            }
            Bundle bundle = new Bundle();
            bundle.putString("isshow", isshow);
            bundle.putString("density", density);
            temp.setData(bundle);
            temp.what = 19;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void wechatLogin() {
        Logger.log(Log.DEBUG, "dbg=====================wechatLogin=js>>");
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.what = 20002;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void get_location() {
        // Same as get_location(true): posts 1 to locationhHandler.
        activity.locationhHandler.sendEmptyMessage(1);
    }

    @JavascriptInterface
    public void get_location(boolean start) {
        // true posts 1 and false posts 2 to locationhHandler, the activity's location handler
        // rather than updateUIHandler.
        if (start) {
            activity.locationhHandler.sendEmptyMessage(1);
        } else {
            activity.locationhHandler.sendEmptyMessage(2);
        }
    }

    @JavascriptInterface
    public void show_location(String imgUrl, String name, String x, String y) {
        // Location permission, request code 53, gates the whole method; without it nothing opens.
        if (PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 53)) {
            Logger.log(Log.DEBUG, "inf----SelranoJavascript---show_location  four parameters   start");
            Intent intent = new Intent();
            // The four arguments are parallel comma-separated lists indexed by imgUrls, and entry
            // i of each forms one marker. For example, names "A,B", x "1.5,2.5" and y "3.0,4.0"
            // give two markers. names, x and y need at least as many entries as imgUrls, and each
            // x and y entry must parse as a double.
            String[] imgUrls = imgUrl.split(",");
            String[] names = name.split(",");
            String[] xs = x.split(",");
            String[] ys = y.split(",");
            ArrayList<MapParcelable> mapArray = new ArrayList<>();
            for (int i = 0; i < imgUrls.length; i++) {
                mapArray.add(new MapParcelable(imgUrls[i], names[i], Double.valueOf(xs[i]),
                        Double.valueOf(ys[i])));
            }
            intent.putParcelableArrayListExtra("mapArray", mapArray);
            intent.setClass(activity, MapActivity.class);
            // from 1 is passed to MapActivity here; find_location passes 0.
            intent.putExtra("from", 1);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void navigation(String imgUrl, String name, String x, String y) {
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---navigation  six parameters   start");
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---navigation  imgUrl: " + imgUrl);
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---navigation  name: " + name);
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---navigation  x: " + x);
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---navigation  y: " + y);
        Intent intent = new Intent();
        String[] imgUrls = imgUrl.split(",");
        String[] names = name.split(",");
        String[] xs = x.split(",");
        String[] ys = y.split(",");
        ArrayList<MapParcelable> mapArray = new ArrayList<>();
        // Same parallel-list rule as show_location, built before the permission check below.
        for (int i = 0; i < imgUrls.length; i++) {
            mapArray.add(new MapParcelable(imgUrls[i], names[i], Double.valueOf(xs[i]),
                    Double.valueOf(ys[i])));
        }
        intent.setClass(activity, MapActivityForNavigation.class);
        // The screen opens only with location permission, request code 53, and isNavigation true
        // is added to the extras.
        if (PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 53)) {
            intent.putParcelableArrayListExtra("mapArray", mapArray);
            intent.putExtra("isNavigation", true);
            activity.startActivity(intent);
        }
    }

    @JavascriptInterface
    public void openAPP(String appName, String[] downloads, String androidPackageName) {
        Logger.log(Log.DEBUG, "dbg=========CivetJavaScript============openAPP=js==");
        // downloads needs at least three entries. Index 0 is not read; indexes 1 and 2 become the
        // direct and market download links. Fewer entries send nothing.
        if (downloads != null && downloads.length >= 3) {
            Message temp = activity.updateUIHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putString("androidPackageName", androidPackageName);
            bundle.putString("download_android", downloads[1]);
            bundle.putString("download_androidMarket", downloads[2]);
            Logger.log(Log.DEBUG,
                    "dbg=========CivetJavaScript============openAPP=js>>==downloads[1]==" + downloads[1] + "==downloads[2]==="
                    + downloads[2] + "===androidPackageName===" + androidPackageName);
            temp.setData(bundle);
            temp.what = 20123;
            activity.updateUIHandler.sendMessage(temp);
        }
    }

    @JavascriptInterface
    public void open_file(String type_uuid, String title_url) {
        Intent intent = new Intent();
        intent.putExtra("type", type_uuid);
        Logger.log(Log.DEBUG, "trc---open_file---type--->" + type_uuid);
        // SelranoUtil.stripPathPrefix derives the url extra from title_url, and the title is the
        // text after the last slash. "docs/report.pdf" gives "report.pdf", and a value without any
        // slash keeps the whole string because lastIndexOf returns -1.
        String url = SelranoUtil.stripPathPrefix(title_url);
        intent.putExtra("url", url);    //文件的uuid
        intent.putExtra("title", title_url.substring(title_url.lastIndexOf("/") + 1)); //文件的名称
        Logger.log(Log.DEBUG, "trc---open_file---uuid--->" + url);
        Logger.log(Log.DEBUG, "trc---open_file---webActivity.isSecretPage--->" + activity.isSecretPage);
        // The page's secret flag travels to the file viewer, as it does in view_picture,
        // view_doc_for_close and view_video.
        intent.putExtra("isSecretPage", activity.isSecretPage);
        intent.setClass(activity, OpenFileByFormatActivity.class);

        activity.startActivity(intent);

    }

    @JavascriptInterface
    public void scan_pcode() {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA, 58)) {
            Intent intent = new Intent();
            intent.setClass(activity, ZBarActivity.class);
            // Request code 300 and this from value set the pcode scan apart from scan_qrcode,
            // which uses 200 and from webview; their camera permission request codes are 58 and
            // 57.
            intent.putExtra("from", "src/selrano/assets/pcode");
            intent.putExtra("hideSendBtn", "zbar");
            activity.startActivityForResult(intent, 300); //利用ZBarActivity扫描二维码
        }
    }

    /**
     * 二维码解析
     */
    @JavascriptInterface
    public void scan_qrcode() {
        if (PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA, 57)) {
            Intent intent = new Intent();
            intent.setClass(activity, ZBarActivity.class);
            intent.putExtra("from", "webview");
            intent.putExtra("hideSendBtn", "zbar");
            activity.startActivityForResult(intent, 200); //利用ZBarActivity扫描二维码
        }
    }

    @JavascriptInterface
    public void secretPage(boolean isSecret) {
        activity.secretPage(isSecret);
    }


    /**
     * 跳转到webviewactivity
     */
    @JavascriptInterface
    public void open_webview(String urlPath) {
        Logger.log(Log.DEBUG, "dbg=====================open_webview=js>>");
        Logger.log(Log.DEBUG, "do=====open_webview javascript url 0" + urlPath);
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putString("url.key", urlPath);
        // NEW_TASK starts the new WebViewActivity in a new task when needed; no result returns,
        // unlike with open_webview2.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtras(bd);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivity(intent);
    }

    /**
     * 跳转到webviewactivity
     * 同时带requestCode,在onActivityResult()里面进行接收回调
     */
    @JavascriptInterface
    public void open_webview2(String urlPath) {
        Logger.log(Log.DEBUG, "dbg=====================open_webview=js>>");
        Logger.log(Log.DEBUG, "do=====open_webview javascript url 0" + urlPath);
        Intent intent = new Intent();
        Bundle bd = new Bundle();
        bd.putString("url.key", urlPath);
        // The request code 20787 goes both into the extras and into startActivityForResult, so the
        // child WebViewActivity can read it and this activity receives the result under it.
        bd.putInt("requestCode", 20787);
        bd.putBoolean("Refresh", false);
        intent.putExtras(bd);
        intent.setClass(activity, WebViewActivity.class);
        activity.startActivityForResult(intent, 20787);
    }

    /**
     * 浏览一张或者多张照片
     */
    @JavascriptInterface
    public void view_picture(String jsonArray, int index) {
        // Image names are separated by a pipe, escaped because split takes a regex; an unescaped |
        // would split between every character. index is the position shown first.
        String[] jsonArrays = jsonArray.split("\\|");
        ArrayList<String> nameList = new ArrayList<String>();
        for (int i = 0; i < jsonArrays.length; i++) {
            nameList.add(jsonArrays[i]);
        }
        Intent intent = new Intent();
        intent.setClass(activity, ImageActivity.class);
        intent.putExtra("position", index);
        intent.putStringArrayListExtra("nameList", nameList);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage", activity.isSecretPage);
        activity.startActivity(intent);
    }

    /**
     * 浏览doc文件
     */
    @JavascriptInterface
    public void view_doc_for_close(String jsonArray, int index) {
        // Same viewer setup as view_picture, but started for result with request code 3333333, so
        // the activity receives a callback when the viewer returns.
        String[] jsonArrays = jsonArray.split("\\|");
        ArrayList<String> nameList = new ArrayList<String>();
        for (int i = 0; i < jsonArrays.length; i++) {
            nameList.add(jsonArrays[i]);
        }
        Intent intent = new Intent();
        intent.setClass(activity, ImageActivity.class);
        intent.putExtra("position", index);
        intent.putStringArrayListExtra("nameList", nameList);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        intent.putExtra("isSecretPage", activity.isSecretPage);
        activity.startActivityForResult(intent, 3333333);

    }


    /**
     * 浏览网络视频文件
     *
     * @param netPath 视频地址
     */
    @JavascriptInterface
    public void view_video(String netPath) {
        Intent intent = new Intent();
        intent.setClass(activity, WebVideoActivity.class);
        intent.putExtra("netPath", netPath);
        intent.putExtra("imageDisplayType", 4);
        intent.putExtra("isShowWmv", 1);
        Logger.log(Log.DEBUG, "trc---SelranoJavascript----view_video---webActivity.isSecretPage--->" + activity.isSecretPage);
        intent.putExtra("isSecretPage", activity.isSecretPage);
        // Request code 20791 marks the video viewer's result, with the same display flags as the
        // picture viewer.
        activity.startActivityForResult(intent, 20791);
    }

    /**
     * 调起联系人
     *
     * @param jid 联系人jid
     */
    @JavascriptInterface
    public void showPersonalInfo(String jid) {
        Logger.log(Log.DEBUG, "dbg=====================showPersonalInfo=js>>" + jid);
        Intent intent = new Intent(activity, FriendInfoActivity.class);
        intent.putExtra("friendJID", jid);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void find_location() {
        Logger.log(Log.DEBUG, "inf----SelranoJavascript---find_location   start");
        //跳转到地图界面
        if (PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 53)) {
            Intent intent = new Intent();
            intent.setClass(activity, MapActivity.class);
            intent.putExtra("from", 0);
            // 0x8 is request code 8. from 0 is what MapActivity gets here, against show_location's
            // 1.
            activity.startActivityForResult(intent, 0x8);
        }

    }

    /**
     * 调起通讯录
     */
    @JavascriptInterface
    public void getContactsList() {
        Logger.log(Log.DEBUG, "dbg     activity_intent3=====goto----------");

        Intent intent = new Intent(activity, ContactsSelectActivity.class);
        Bundle bundle = new Bundle();
        // mode 5 and request code 10787 identify this contact pick in the activity's result
        // handling.
        bundle.putInt("mode", 5);
        intent.putExtras(bundle);
        activity.startActivityForResult(intent, 10787);

    }

    /**
     * 调起群会话
     *
     * @param roomId 群ID
     */
    @JavascriptInterface
    public void getRoomMember(String roomId) {
        Logger.log(Log.DEBUG, "dbg=====================getRoomMember=js>>" + roomId);
        // The room id travels as obj with what 20003.
        Message temp = new Message();
        temp.obj = roomId;
        temp.what = 20003;
        activity.updateUIHandler.sendMessage(temp);

    }

    /**
     * 把网页源码交给页面处理
     *
     * @param data 网页源码
     */
    @JavascriptInterface
    public void showSource(String data) {
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle bundle = new Bundle();
        // The page's HTML text goes under the html key with what 26.
        bundle.putString("html", data);
        temp.setData(bundle);
        temp.what = 26;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void showWebGif(String path) {
        Bundle bundle = new Bundle();
        Intent intent = new Intent();
        intent.setClass(activity, ShowGifActivity.class);
        bundle.putString("from", "web");
        bundle.putString("path", path);
        intent.putExtras(bundle);
        activity.startActivity(intent);
    }

    /**
     * 选择文件
     */
    @JavascriptInterface
    public void selectMedia() {
        // An empty type with limit -1 reaches the branch that broadcasts SHOW_DIALOG.
        selectMedia("", -1);
    }

    /**
     * 选择图片
     *
     * @param type      媒体类型字符串，例如：“image”、“video”、
     * @param limitsize 数量
     */
    @JavascriptInterface
    public void selectMedia(String type, int limitsize) {
        // Branches are tested in order. image, video and media open the multi-picker with
        // chooseType set; record opens the recorder; camera broadcasts SHOW_DIALOG_LIMIT;
        // image&camera opens the picker without chooseType; an empty type with -1 broadcasts
        // SHOW_DIALOG; anything else opens the picker without chooseType. So ("image", 9) allows 9
        // items of images, and ("doc", 3) or ("", 3) reach the last branch.
        if (type.equals("image") || type.equals("video") || type.equals("media")) {
            Intent intent = new Intent();
            intent.setClass(activity, MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", limitsize);
            intent.putExtra("chooseType", type);
            intent.putExtra("from", "webview");
            activity.startActivityForResult(intent, 100);
        } else if (type.equals("record")) {
            //录像文件的路径
            String videoPath = ImageUtils.joinPath(ImageUtils.chatImgDir, SelranoUtil.getLoginConfig(activity).getUserJid()) + File.separator + "webview.3gp";

            //check camera and record permission
            if (!PermissionUtil.checkPermissions(activity, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO}, 51)) {
                return;
            } else if (!PermissionUtil.hasRecordAudioPermission()) {
                activity.showPermissionDialog(activity.getResources().getString(R.string.audio_permission));
                return;
            }
            // The recorder writes to webview.3gp in the user's chat image folder, with its maximum
            // duration from the video_duration_limit resource, under request code 3.
            Intent intentvideo = new Intent(activity, VideoRecordActivity.class);
            intentvideo.putExtra("video_file_path", videoPath);
            intentvideo.putExtra("video_max_duration",
                    (long) activity.getResources().getInteger(R.integer.video_duration_limit));
            activity.startActivityForResult(intentvideo, 3);
        } else if (type.equals("camera")) {
            // Camera capture is left to the receiver of the SHOW_DIALOG_LIMIT broadcast.
            Intent intent = new Intent(SHOW_DIALOG_LIMIT);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        } else if (type.equals("image&camera")) {
            Intent intent = new Intent();
            intent.setClass(activity, MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", limitsize);
            intent.putExtra("from", "webview");
            activity.startActivityForResult(intent, 100);
        } else if (type.equals("") && limitsize == -1) {
            //都不支持
            Intent intent = new Intent(SHOW_DIALOG);
            AppContext.getLocalBroadcastManager().sendBroadcast(intent);
        } else {
            Intent intent = new Intent();
            intent.setClass(activity, MultiChoiceAllSdcardImageAndVideoActivity.class);
            intent.putExtra("limitsize", limitsize);
            intent.putExtra("from", "webview");
            activity.startActivityForResult(intent, 100);
        }
    }

    /**
     * 选择原始尺寸图片
     */
    @JavascriptInterface
    public void selectOriginalMedia() {
        Intent intent = new Intent(SHOW_DIALOG_ORIGINAL_PIC);
        AppContext.getLocalBroadcastManager().sendBroadcast(intent);
    }

    /**
     * 解析URI并跳转到对应页面
     *
     * @param urlString URI
     */
    @JavascriptInterface
    public void actionURI(String urlString) {
        Logger.log(Log.DEBUG, "do====CivetJavaScript.parseURI======parseURI:" + urlString);
        Bundle bd = new Bundle();
        // parseActionUrl returns the target screen class and fills bd with its extras. null means
        // the URI maps to no screen, and the call then does nothing.
        Class<?> cls = SelranoUtil.parseActionUrl(urlString, bd);
        if (cls != null) {
            // Only the two card map screens need location permission, request code 53; without it
            // the call stops.
            if (cls.equals(CardMapActivity.class) || cls.equals(CardGoogleMapActivity.class)) {
                if (!PermissionUtil.checkPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION, 53)) {
                    return;
                }
            }
            // This is the activity's own startActivityForResult overload, which takes a class and
            // a Bundle.
            activity.startActivityForResult(cls, bd);
        }
    }

    @JavascriptInterface
    public void showPublicNoInfo(String msg) {
        Logger.log(Log.DEBUG, "dbg=====================showPublicNoInfo=js>>");

        String publicNo = "";
        try {
            JSONObject jo = new JSONObject(msg);
            // The public number comes from the civetno key and travels as obj with what 10018.
            publicNo = jo.getString("civetno");
            Message temp = activity.updateUIHandler.obtainMessage();
            temp.obj = publicNo;
            temp.what = 10018;
            activity.updateUIHandler.sendMessage(temp);
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    @JavascriptInterface
    public void showPublicChannelList() {
        Logger.log(Log.DEBUG, "dbg=====================showPublicChannelList=js>>");
        activity.updateUIHandler.sendEmptyMessage(10024);
    }

    @JavascriptInterface
    public void setTitle(String title) {
        // The text is shown as a short toast; no title bar is changed here.
        ToastUtil.showText(activity, title, Toast.LENGTH_SHORT);
    }

    /**
     * 显示日历
     */
    @JavascriptInterface
    public void show_calendar(String parameter) {
        activity.showCalendarDialog(parameter);
    }

    @JavascriptInterface
    public void getFileFromId(String message) {
        Logger.log(Log.DEBUG, "do====SelranoJavaScript.getFileFromId :" + message);
        Message temp = activity.updateUIHandler.obtainMessage();
        // The four file calls use codes 20005 (getFileFromId), 20008 (getFileFromCollection),
        // 20006 (getFileFromStorage) and 20007 (openFileFromId). The two id-based calls pass the
        // text as obj.
        temp.what = 20005;
        temp.obj = message;
        activity.updateUIHandler.sendMessage(temp);

    }

    @JavascriptInterface
    public void getFileFromCollection() {
        Logger.log(Log.DEBUG, "do====SelranoJavaScript.getFileFromCollection");
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.what = 20008;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void getFileFromStorage() {
        Logger.log(Log.DEBUG, "do====SelranoJavaScript.getFileFromStorage :");
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.what = 20006;
        activity.updateUIHandler.sendMessage(temp);

    }

    @JavascriptInterface
    public void openFileFromId(String message) {
        Logger.log(Log.DEBUG, "do====SelranoJavaScript.openFileFromId:" + message);
        Message temp = activity.updateUIHandler.obtainMessage();
        temp.what = 20007;
        temp.obj = message;
        activity.updateUIHandler.sendMessage(temp);
    }

    @JavascriptInterface
    public void getFace(List<String> list) {
        // A non-empty list opens the activity's camera directly. Otherwise face capture starts,
        // skipping the runtime permission check on API 22 and below, where runtime permissions do
        // not exist; on newer systems CAMERA is checked with request code 61.
        if (list != null && list.size() != 0) {
            activity.openCamera();
        } else if (Build.VERSION.SDK_INT <= 22 || PermissionUtil.checkPermission(activity, Manifest.permission.CAMERA, 61)) {
            Intent intent = new Intent(activity, FaceActivity.class);
            intent.putExtra("mode", 2);
            // The UUID extra is the user's JID followed by a random UUID, so each capture gets a
            // distinct tag: JID u1 gives u1 followed by a 36-character UUID.
            intent.putExtra("UUID", SelranoUtil.getLoginConfig(activity).getUserJid() + UUID.randomUUID().toString());
            activity.startActivityForResult(intent, 20793);
        }
    }

    /**
     * 选择文件
     */
    @JavascriptInterface
    public void openFileChooser() {
        Intent i = new Intent(Intent.ACTION_GET_CONTENT);
        i.addCategory(Intent.CATEGORY_OPENABLE);
        i.setType("*/*");
        activity.startActivityForResult(
                Intent.createChooser(i, "File Chooser"),
                FILECHOOSER_RESULTCODE);

    }


    /**
     * 合训通知
     *
     * @param requestNum 点播号
     * @param message    点播必要参数
     */

    @JavascriptInterface
    public void activity_intent(String requestNum, String message) {
        Logger.log(Log.DEBUG, "dbg     activity_intent     两个参数");
        // Delegates with confId null, so this form always goes to contact selection.
        activity_intent(requestNum, message, null);

    }

    /**
     * 合训通知
     *
     * @param requestNum 点播号
     * @param message    点播必要参数
     * @param confId     会议ID
     */
    @JavascriptInterface
    public void activity_intent(String requestNum, String message, String confId) {
        Logger.log(Log.DEBUG, "dbg     activity_intent     三个参数");
        // Delegates with publicId null; with an empty confId this also ends in contact selection.
        activity_intent(requestNum, message, confId, null);
    }

    /**
     * 合训通知
     *
     * @param requestNum 点播号
     * @param message    点播必要参数
     * @param confId     会议ID，如果为空则正常点播流程，为非空则点播同时建会添加会议成员
     * @param publicId   公众号ID
     */
    @JavascriptInterface
    public void activity_intent(String requestNum, final String message, final String confId, final String publicId) {
        Logger.log(Log.DEBUG, "dbg     activity_intent======message=" + message);
        // A non-empty confId means joining that room first; null or empty falls through to contact
        // selection.
        if (confId != null && !"".equals(confId)) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                public Boolean doInBackground(Void... params) {
                    boolean flagRoom = false;
                    try {
                        // The join runs on the AsyncTask's worker thread and is tried only when
                        // the remote service exists and reports it is authenticated. Otherwise, or
                        // on RemoteException, flagRoom stays false.
                        if (NotifyService.remoteService != null && NotifyService.remoteService.isAuthenticated()) {
                            flagRoom = NotifyService.remoteService.joinRoomByIQ(confId, publicId, activity.getLoginConfig().getUsername(), "muc_public");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return flagRoom;
                }

                @Override
                public void onPreExecute() {
                    activity.showProgressDialog(activity.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(Boolean flagRoom) {
                    super.onPostExecute(flagRoom);
                    // The progress dialog shown in onPreExecute closes before either outcome.
                    // Success opens ChatActivity for the room id; failure shows the
                    // connection_failed toast.
                    activity.dismissProgressDialog();
                    if (flagRoom) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("to", confId);
                        activity.startActivity(intent);
                    } else {
                        SelranoToast.show(activity.getResources().getString(R.string.connection_failed));
                    }

                }

            }.execute();

        } else {
            Logger.log(Log.DEBUG, "dbg     activity_intent=====goto    ContactsSelectActivity  confId为空或“”  ");
            Intent intent = new Intent();
            intent.setClass(activity, ContactsSelectActivity.class);
            Bundle bundle = new Bundle();
            // limit comes from MaxPersonNum in message (100 when absent) and notify from NOTIFY
            // (empty when absent). The raw message also travels under messageFromWbeView.
            bundle.putInt("limit", parseMaxPersonNum(message));
            bundle.putInt("mode", 0);
            bundle.putString("requestNum", requestNum);
            bundle.putString("publicId", publicId);
            bundle.putString("notify", parseNotifyText(message));
            bundle.putString("messageFromWbeView", message);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 合训通知
     *
     * @param requestNum 点播号
     * @param message    点播必要参数
     * @param confId     会议ID，如果为空则正常点播流程，为非空则点播同时建会添加会议成员
     */

    @JavascriptInterface
    public void activity_intent2(String requestNum, final String message, final String confId, final String publicId, String peoples) {
        Logger.log(Log.DEBUG, "dbg     activity_intent2======message=" + message);
        Logger.log(Log.DEBUG, "dbg     activity_intent2======requestNum=" + requestNum);
        Logger.log(Log.DEBUG, "dbg     activity_intent2======confId=" + confId);
        Logger.log(Log.DEBUG, "dbg     activity_intent2======publicId=" + publicId);
        // Same room-join path as the four-argument activity_intent.
        if (confId != null && !"".equals(confId)) {
            new AsyncTask<Void, Void, Boolean>() {

                @Override
                public Boolean doInBackground(Void... params) {
                    boolean flagRoom = false;
                    try {
                        if (NotifyService.remoteService != null && NotifyService.remoteService.isAuthenticated()) {
                            flagRoom = NotifyService.remoteService.joinRoomByIQ(confId, publicId, activity.getLoginConfig().getUsername(), "muc_public");
                        }
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                    return flagRoom;
                }

                @Override
                public void onPreExecute() {
                    activity.showProgressDialog(activity.getResources().getString(R.string.wait));
                    super.onPreExecute();
                }

                @Override
                public void onPostExecute(Boolean flagRoom) {
                    super.onPostExecute(flagRoom);
                    activity.dismissProgressDialog();
                    if (flagRoom) {
                        Intent intent = new Intent();
                        intent.setClass(activity, ChatActivity.class);
                        intent.putExtra("to", confId);
                        activity.startActivity(intent);
                    } else {
                        SelranoToast.show(activity.getResources().getString(R.string.connection_failed));
                    }

                }

            }.execute();

        } else if (peoples != null && !"".equals(peoples)) {
            // With no confId but a non-empty peoples string, the same selection data plus peoples
            // goes to updateUIHandler as what 17 instead of opening ContactsSelectActivity
            // directly.
            Logger.log(Log.DEBUG, "dbg     activity_intent2=====goto    WebViewActivity  peoples不为空");
            Message temp = activity.updateUIHandler.obtainMessage();
            Bundle bundle = new Bundle();
            bundle.putInt("limit", parseMaxPersonNum(message));
            bundle.putInt("mode", 0);
            bundle.putString("requestNum", requestNum);
            bundle.putString("publicId", publicId);
            bundle.putString("notify", parseNotifyText(message));
            bundle.putString("messageFromWbeView", message);
            bundle.putString("peoples", peoples);
            temp.setData(bundle);
            temp.what = 17;
            activity.updateUIHandler.sendMessage(temp);
        } else {
            Logger.log(Log.DEBUG, "dbg     activity_intent2=====goto    ContactsSelectActivity  confId为空或“”  ");
            Intent intent = new Intent();
            intent.setClass(activity, ContactsSelectActivity.class);
            Bundle bundle = new Bundle();
            bundle.putInt("limit", parseMaxPersonNum(message));
            bundle.putInt("mode", 0);
            bundle.putString("requestNum", requestNum);
            bundle.putString("publicId", publicId);
            bundle.putString("notify", parseNotifyText(message));
            bundle.putString("messageFromWbeView", message);
            intent.putExtras(bundle);
            activity.startActivity(intent);
        }
    }

    /**
     * 显示菜单
     *
     * @param menuArray 菜单的数组
     */
    @JavascriptInterface
    public void showMenuItems(String menuArray) {

        Logger.log(Log.DEBUG, "dbg=====================showMenuItems=js>>");
        activity.showMenu(menuArray);
    }

    /**
     * 隐藏菜单
     *
     * @param menuArray 菜单的数组
     */

    @JavascriptInterface
    public void hideMenuItems(String menuArray) {
        Logger.log(Log.DEBUG, "dbg=====================hideMenuItems=js>>");
        activity.hideMenu(menuArray);
    }

    /**
     * 显示OptionMenu
     *
     */

    @JavascriptInterface
    public void showOptionMenu() {
        activity.showOptionMenu();
    }

    /**
     * 隐藏OptionMenu
     *
     */

    @JavascriptInterface
    public void hideOptionMenu() {
        activity.hideOptionMenu();
    }

    @JavascriptInterface
    public void open_web(String urlPath) {
        // ACTION_VIEW on the parsed URI lets the system choose the app that handles it, so the
        // page opens outside this web screen.
        Intent intent = new Intent();
        intent.setData(Uri.parse(urlPath));
        intent.setAction(Intent.ACTION_VIEW);
        activity.startActivity(intent);
    }

    @JavascriptInterface
    public void view_public_no_info(String selranoJId, int requestCode) {
        selranoJId = selranoJId.toLowerCase(Locale.ENGLISH);
        Intent i = new Intent();
        Bundle b = new Bundle();
        i.setClass(activity, SubscribeDetailActivity.class);
        b.putString("sourcefrom", AppConstant.jsTypeName);
        b.putString("public_id", selranoJId);
        i.putExtras(b);
        activity.startActivity(i);
    }

    /**
     * 解析通知人最大上限人数
     *
     * @param message 点播内容
     * @return 最大人数
     */
    public final int parseMaxPersonNum(String message) {
        // Without both the opening and the closing MaxPersonNum tag, the default of 100 stands.
        // Otherwise the XML is parsed and the first MaxPersonNum text must be an integer, so
        // <MaxPersonNum>20</MaxPersonNum> gives 20.
        int maxPersonNum = 100;
        if (!message.contains("<MaxPersonNum>") || !message.contains("</MaxPersonNum>")) {
            return maxPersonNum;
        }
        // normalize merges adjacent text nodes so that getTextContent reads the whole value as one
        // string.
        Document mXMLDoc = MessageParser.parseXmlDocument(message);
        mXMLDoc.getDocumentElement().normalize();
        NodeList nl = mXMLDoc.getElementsByTagName("MaxPersonNum");
        String maxString = nl.item(0).getTextContent();
        maxPersonNum = Integer.parseInt(maxString);
        return maxPersonNum;
    }

    /**
     * 解析通知内容
     *
     * @param message 点播内容
     * @return 通知内容
     */
    public final String parseNotifyText(String message) {
        String notifyText = "";
        // Without both NOTIFY tags the result is empty. Otherwise it is the first NOTIFY element's
        // text, so <NOTIFY>Meet at gate</NOTIFY> gives "Meet at gate".
        if (!message.contains("<NOTIFY>") || !message.contains("</NOTIFY>")) {
            return notifyText;
        }
        Document mXMLDoc = MessageParser.parseXmlDocument(message);
        mXMLDoc.getDocumentElement().normalize();
        NodeList nl = mXMLDoc.getElementsByTagName("NOTIFY");
        notifyText = nl.item(0).getTextContent();
        return notifyText;
    }

    /**
     * 跳转到考勤
     */
    @JavascriptInterface
    public void attendance(String domainNameUrl,String needFaceId) {
        Logger.log(Log.DEBUG, "do====SelranoJavaScript.attendance===domainUrl"+domainNameUrl+"needFace="+needFaceId);
        // The domain URL and the face flag go under domainUrl and needFace with what 20009.
        Message temp = activity.updateUIHandler.obtainMessage();
        Bundle b = new Bundle();
        b.putString("domainUrl", domainNameUrl);
        b.putString("needFace", needFaceId);
        temp.setData(b);
        temp.what = 20009;
        activity.updateUIHandler.sendMessage(temp);
    }

    /**
     * Closes the dialog when one is set. The constructor's handler calls it before acting on any
     * message.
     */
    public final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * Opens the multi-picker limited to one item with from head_image, under request code 103.
     */
    @JavascriptInterface
    public void recognizeTextFromImage(int OAFileId) {
        Intent intent = new Intent();
        intent.setClass(activity, MultiChoiceAllSdcardImageAndVideoActivity.class);
        intent.putExtra("limitsize", 1);
        intent.putExtra("from", "head_image");
        activity.startActivityForResult(intent, 103);
    }
}
