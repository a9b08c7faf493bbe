package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Movie;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.config.AppConstants;
import com.raltarel.civetphone.data.manager.ContactManager;
import com.raltarel.civetphone.data.manager.VCardManager;
import com.raltarel.civetphone.log.Logger;
import com.raltarel.civetphone.model.bean.GroupMember;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.civetphone.model.bean.message.ChatMessage;
import com.raltarel.civetphone.model.bean.message.ContactMessage;
import com.raltarel.civetphone.model.bean.message.LocationMessage;
import com.raltarel.civetphone.util.BitmapUtils;
import com.raltarel.civetphone.util.DateUtil;
import com.raltarel.civetphone.util.LoginConfigManager;
import com.raltarel.civetphone.util.StringUtil;
import com.raltarel.civetphone.util.file.FileCopier;
import com.raltarel.civetphone.util.parser.MessageParser;
import com.raltarel.view.widget.input.InputComponent;
import com.google.gson.Gson;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.StringReader;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.jivesoftware.smack.util.StringUtils;
import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

@SuppressLint("NewApi")
public class ChatActivity extends com.raltarel.civetphone.app.ui.SwipeBaseActivity 
	{

	    protected static String shareStatus = "";
	    private SharedPreferences prefs;
	    private List<GroupMember> groupMembers;
	    private String fileSize;
	    private boolean hasImageSize;
	    private int imageWidth;
	    private int imageHeight;

	    protected String chatJid;

	    private String cameraSavePath;

	    private ArrayList<String> forwardMsgIds;// 需要合并转发的内容

	    private long videoDuration;// 视频时长

	    private long videoSize;// 视频大小

	    private RelativeLayout mapLayout;

	    protected ArrayList<String> selectedPaths;//选择人用的

	    protected HashMap<String,String> allShareMap;//选择人中group名称用的map

	    /**
	     * Static, so the flag is shared by all ChatActivity instances and outlives any one of
	     * them.
	     */
	    public static boolean isShareMyLocation2 = false;//当前页面是否准备共享位置

	    /**
	     * Static count shared across instances. It is updated only from the map screen's result.
	     */
	    private static int totalInShare = 0;//当前总共有几个人在共享位置

	    private InputComponent inputComponent;

	    Intent chatIntent;

	    private AppContext appContext;

	    private final int fixedValue;

	    Timer refreshTimer;

	    List<IMMessage> messageList;

	    private int maxImageArea;

	    Handler mainHandler;

	    public Handler uPLoaderImageHandle;

	    @Override
	    public void onActivityResult(int requestCode, int resultCode, Intent data) {
	        super.onActivityResult(requestCode, resultCode, data);

	        // Request 10 always returns here whatever the resultCode, so it never reaches the
	        // checks further down.
	        if (requestCode == 10){
	            if(resultCode == 10) {
	                if (data == null) return;
	                String videoPathName = data.getStringExtra("video_key");
	                updateVideoInfo(videoPathName, data);
	            }
	            return;
	        }

	        // 发送视频
	        if (requestCode == 3) {
	            try {
	                if (data == null) return;
	                String path = data.getStringExtra("video_file_path");
	                 videoDuration = data.getLongExtra("video_duration", 0);
	                 videoSize = data.getLongExtra("video_size", 0);

	                final Bitmap im = BitmapUtils.decodeBitmap(path);
	                if (im != null) {
	                    final IMMessage msg = createImageMessage(im, 3, path);
	                    msg.getTime().replace(':', '-');
	                    // The shared tempHeadImg is cleared before sending so a later camera
	                    // result does not pick up a stale file.
	                    tempHeadImg = null;
	                    sendMsg(msg);

	                }
	            } catch (FileNotFoundException e) {
	                showToast(getResources().getString(
	                        R.string.file_not_exist));
	            }
	        } else if (requestCode == 1 && resultCode == -1) {
	            showExitDialog(getResources().getString(R.string.wait_for_moment));

	            // This runs off the main thread. The outcome goes to uPLoaderImageHandle as what
	            // -1 when the file does not exist, 0 when the copy failed, and 1 with obj set to
	            // the private image path.
	            new Thread(new Runnable() {
	                @Override
	                public void run() {
	                    Message message = uPLoaderImageHandle.obtainMessage();
	                    message.what = -1;
	                    if (tempHeadImg == null) {
	                        // A cameraSavePath already set on the field takes precedence over the
	                        // intent extra. Only a newly read path is written to preferences under
	                        // save_camera_path.
	                        if (cameraSavePath == null) {
	                            cameraSavePath = data.getStringExtra("saveCameraPath");
	                            if (prefs == null) {
	                                prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                            }
	                            prefs.edit().putString("save_camera_path", cameraSavePath).apply();
	                        }
	                        tempHeadImg = new File(cameraSavePath);
	                    }
	                    if (tempHeadImg.exists()) {
	                        String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                "yyyy-MM-dd HH:mm:ss SSS");
	                        // The timestamp becomes part of a file name, so colons are replaced.
	                        // The name has the form chat_<jid>_yyyy-MM-dd HH-mm-ss SSS.png, and
	                        // the space stays in it.
	                        cameraSha1 = cameraSha1.replace(':', '-');
	                        String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                + cameraSha1 + ".png";
	                        if (data.getBooleanExtra("afterEdit", false)) {
	                            modifyImageOrientationWithoutSimple(Uri.fromFile(tempHeadImg),
	                                    BitmapUtils.imageDir, fileName);
	                        } else {
	                            modifyImageOrientation(Uri.fromFile(tempHeadImg),
	                                    BitmapUtils.imageDir, fileName);
	                        }
	                        // After the orientation step, the image is read back from this public
	                        // camera path, which must match the directory and fileName passed
	                        // above.
	                        String cameraSaveImage = AppConstants.cameraDir + File.separator
	                                + BitmapUtils.imageDir + File.separator + fileName;
	                        String savePathName = context.getFilesDir()
	                                .getAbsolutePath()
	                                + File.separator
	                                + BitmapUtils.imageDir + File.separator + fileName;

	                        //分享一份公有的路径
	                        BitmapUtils.scanMedia(cameraSavePath, ChatActivity.this);

	                        // The public copy is deleted only after it has been copied into
	                        // app-private storage. If the copy fails, the file stays where it is.
	                        if (FileCopier.copy(cameraSaveImage, new File(savePathName))) {
	                            new File(cameraSaveImage).delete();
	                            message.what = 1;
	                            message.obj = savePathName;
	                        } else {
	                            message.what = 0;
	                        }
	                    }
	                    // Both fields are reset whatever the outcome, so the next capture builds
	                    // its File from a new path instead of reusing this one.
	                    tempHeadImg = null;
	                    cameraSavePath = null;
	                    uPLoaderImageHandle.sendMessage(message);
	                }
	            }).start();
	        } else if (requestCode == 0) {
	            try {
	                if (data == null)
	                    return;
	                // resultCode 504 is a single camera shot handled in the background. Any other
	                // result is treated as a picker returning lists of images and videos.
	                if (resultCode == 504) {
	                    // 相机拍照返回，保存拍照路径后在后台处理图片
	                    final String savePath = data.getStringExtra("saveCameraPath");
	                    if (prefs == null) {
	                        prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                    }
	                    prefs.edit().putString("save_camera_path", savePath).apply();
	                    showExitDialog(getResources().getString(R.string.wait_for_moment));

	                    new Thread(new Runnable() {
	                        @Override
	                        public void run() {
	                            Message message = uPLoaderImageHandle.obtainMessage();
	                            message.what = -1;
	                            if (tempHeadImg == null) {
	                                tempHeadImg = new File(savePath);
	                            }
	                            if (tempHeadImg.exists()) {
	                                String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                        "yyyy-MM-dd HH:mm:ss SSS");
	                                cameraSha1 = cameraSha1.replace(':', '-');
	                                String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                        + cameraSha1 + ".png";
	                                modifyImageOrientation(Uri.fromFile(tempHeadImg),
	                                        BitmapUtils.imageDir, fileName);
	                                // This branch reads from customCameraDir, not cameraDir. It
	                                // also uses the local savePath, so only tempHeadImg needs
	                                // resetting at the end.
	                                String cameraSaveImage = AppConstants.customCameraDir + File.separator
	                                        + BitmapUtils.imageDir + File.separator + fileName;
	                                String savePathName = context.getFilesDir()
	                                        .getAbsolutePath()
	                                        + File.separator
	                                        + BitmapUtils.imageDir + File.separator + fileName;

	                                BitmapUtils.scanMedia(savePath, ChatActivity.this);

	                                if (FileCopier.copy(cameraSaveImage, new File(savePathName))) {
	                                    new File(cameraSaveImage).delete();
	                                    message.what = 1;
	                                    message.obj = savePathName;
	                                } else {
	                                    message.what = 0;
	                                }
	                            }
	                            // Unlike the branch above, cameraSavePath is left alone here
	                            // because this path comes from the local savePath.
	                            tempHeadImg = null;
	                            uPLoaderImageHandle.sendMessage(message);
	                        }
	                    }).start();
	                } else {
	                    List<String> imgList = new ArrayList<String>();
	                    List<String> listpath = new ArrayList<String>();
	                    String string;
	                    //保存选择完的图片路径
	                    List<String> cameraSave =   data.getStringArrayListExtra("image");

	                    if (prefs == null) {
	                        prefs = context.getSharedPreferences(LoginConfigManager.prefsName, 0);
	                    }
	                    // The selected list is stored as JSON. A null list is stored as the string
	                    // "null".
	                    String picSave = new Gson().toJson(cameraSave);
	                    prefs.edit().putString("save_pic_path", picSave).apply();


	                    //选择完的视频路径
	                    ArrayList<String> videoList =   data.getStringArrayListExtra("video");

	                    for (int i = 0; cameraSave != null && i < cameraSave.size(); i++) {
	                        string = cameraSave.get(i);
	                        Boolean isGif = false;
	                        Movie gf = Movie.decodeFile(string);
	                        if(gf != null){
	                            isGif = true;
	                        }
	                        // A file takes the GIF path only if Movie can decode it and its name
	                        // ends in lower-case ".gif". Anything else, including ".GIF", is saved
	                        // and sent as a PNG.
	                        if (gf != null && isGif && string.endsWith(".gif")){
	                            Logger.log(3, new Object[]{"ChatActivity.onActivityResult.isGif===string===" + string});
	                            String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                    "yyyy-MM-dd HH:mm:ss SSS");
	                            // 对时间的处理，包括文件名，目录都用到了，将:换成-
	                            cameraSha1 = cameraSha1.replace(':', '-');
	                            String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                    + cameraSha1 + ".gif";
	                            String savePathName = context.getFilesDir()
	                                    .getAbsolutePath()
	                                    + File.separator
	                                    + BitmapUtils.imageDir + File.separator + fileName;
	                            FileCopier.copy(string, new File(savePathName));
	                            IMMessage msg = createGifMessage(savePathName);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);
	                        }else{
	                            String cameraSha1 = DateUtil.format(Calendar.getInstance(),
	                                    "yyyy-MM-dd HH:mm:ss SSS");
	                            // 对时间的处理，包括文件名，目录都用到了，将:换成-
	                            cameraSha1 = cameraSha1.replace(':', '-');
	                            String fileName = "chat_" + StringUtil.toFileSafe(chatJid) + "_"
	                                    + cameraSha1 + ".png";
	                            String savePathName = context.getFilesDir()
	                                    .getAbsolutePath()
	                                    + File.separator
	                                    + BitmapUtils.imageDir + File.separator + fileName;
	                            File cameraSaveImage = new File(savePathName);// 保存的大图图片路径
	                            // This flag is read from the same intent for every picked image,
	                            // so size metadata is either gathered for all of them or for none.
	                            hasImageSize = data.getBooleanExtra("isImage", false);
	                            Logger.log(3, new Object[]{"ChatActivity.onActivityResult.isImage=====" + hasImageSize});
	                            if (hasImageSize){
	                                BitmapFactory.Options options = new BitmapFactory.Options();
	                                // Only outWidth and outHeight are filled and no bitmap is
	                                // returned. If the file cannot be decoded, both are -1.
	                                options.inJustDecodeBounds = true;// 这里只是解析图片信息
	                                BitmapFactory.decodeFile(string, options);

	                                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.string==" + string});
	                                imageWidth = options.outWidth;
	                                imageHeight = options.outHeight;
	                                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.string==" + string});
	                                try {
	                                    fileSize = String.valueOf(getFileSize(new File(string)));
	                                    Logger.log(3, new Object[]{"ChatActivity.onActivityResult.size=====" + fileSize});
	                                } catch (Exception e) {
	                                    e.printStackTrace();
	                                }

	                                // 获取宽度和高度
	                                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.imageLong====="
	                                        + imageWidth});
	                                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.imageHeight====="
	                                        + imageHeight});
	                                // Only the bounds are compared here, so after this step
	                                // imageWidth always holds the longer side and imageHeight the
	                                // shorter. A portrait picture is therefore reported with its
	                                // sides swapped.
	                                if (imageWidth >= imageHeight) {
	                                    imageWidth = options.outWidth;
	                                    imageHeight = options.outHeight;
	                                } else {
	                                    imageHeight = options.outWidth;
	                                    imageWidth = options.outHeight;
	                                }
	                                // The long side is cut to the integer square root of
	                                // maxImageArea, and the short side keeps the ratio. For
	                                // example, 4000x3000 with a max area of 1000000 gives a side
	                                // of 1000 and 3000 / 4000 * 1000 = 750, so 1000x750. The
	                                // result stays under the limit rather than reaching it.
	                                if (imageWidth * imageHeight > maxImageArea) {
	                                    imageHeight = (int) ((float) imageHeight / imageWidth * (int) Math
	                                            .sqrt(maxImageArea));
	                                    imageWidth = (int) Math.sqrt(maxImageArea);
	                                    Logger.log(3, new Object[]{"ChatActivity.onActivityResult.imageLong2====="
	                                            + imageWidth});
	                                    Logger.log(3, new Object[]{"ChatActivity.onActivityResult.imageHeight2====="
	                                            + imageHeight});
	                                }

	                            }
	                            // The picked file is copied into private storage first, and the
	                            // thumbnail is decoded from that copy rather than from the source.
	                            FileCopier.copy(string, cameraSaveImage);
	                            final Bitmap im = decodeFile(cameraSaveImage);// 发到对方的缩略小图
	                            final IMMessage msg = createImageMessage(im, 0, savePathName);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);
	                        }
	                    }
	                    //图片发送完成后，发送视频
	                    for (int i = 0; videoList != null && i < videoList.size(); i++) {
	                        string = videoList.get(i);

	                        final Bitmap im = BitmapUtils.decodeBitmap(string);
	                        if (im != null) {
	                            final IMMessage msg = createImageMessage(im, 3, string);
	                            msg.getTime().replace(':', '-');
	                            tempHeadImg = null;
	                            sendMsg(msg);

	                        }
	                    }
	                }

	            } catch (FileNotFoundException e) {
	                showToast(getResources().getString(
	                        R.string.file_not_exist));
	            }
	        }  else if (requestCode == 8) {
	            if (data == null)
	                return;
	            String info = data.getStringExtra("info");

	            // These defaults of 0, 0 and "" remain when info is null or parsing stops early.
	            // The location message is still shown with them.
	            double lng = 0;
	            double lat = 0;
	            String addr="";
	            try {
	                XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
	                factory.setNamespaceAware(true);
	                XmlPullParser xmlPullParser = factory.newPullParser();
	                if (info != null) {
	                    StringReader xmlReader = new StringReader(info);
	                    xmlPullParser.setInput(xmlReader);

	                    int eventType = xmlPullParser.getEventType();

	                    while (eventType != XmlPullParser.END_DOCUMENT) {
	                        if (eventType == XmlPullParser.START_TAG) {
	                            // The LATITUDE text goes into lng and the LONGITUDE text into lat.
	                            // Below, lng is passed to setLatitude and lat to setLongitude, so
	                            // each value still reaches the setter of its own tag.
	                            if (xmlPullParser.getName().equals("LATITUDE")) {
	                                xmlPullParser.next();
	                                lng = Double.valueOf(xmlPullParser.getText());// 获取值
	                            } else if (xmlPullParser.getName().equals("LONGITUDE")) {
	                                xmlPullParser.next();
	                                lat = Double.valueOf(xmlPullParser.getText());

	                            } else if (xmlPullParser.getName().equals("ADDRESS")) {
	                                xmlPullParser.next();
	                                addr = xmlPullParser.getText();// 获取值
	                            }

	                        }
	                        eventType = xmlPullParser.next();
	                    }
	                }

	            } catch (XmlPullParserException e1) {
	                e1.printStackTrace();
	            } catch (IOException e2) {
	                e2.printStackTrace();
	            }

	            LocationMessage msg = new LocationMessage();
	            msg.setLatitude(lng);
	            msg.setLongitude(lat);
	            msg.setAddress(addr);
	            msg.setSenderJid(StringUtil.toJid(this.getLoginConfig().getUserName()));
	            showMsgItem(msg, false, true, true);
	        } else if (requestCode == 131) {
	            if (data == null)
	                return;
	            String str = data.getStringExtra("returnmessage");
	            boolean isEncry = data.getBooleanExtra("canEncrypt", true);

	            ChatMessage msg = MessageParser.parse(str);
	            msg.setSelected(false);
	            if (str != null) {
	                if (msg.getMessageType() != null) {

	                    if (msg.getMessageType() == ChatMessage.MessageType.normal) {
	                        showExpressionFor(str);
	                    }
	                }
	            }

	            // A message with no sender is treated as one of the user's own and gets the
	            // logged-in jid. A message that already has a sender has its sequence raised by
	            // one.
	            if(msg.getSenderJid()==null){
	                String jid = StringUtil.toJid(this
	                        .getLoginConfig().getUserName());
	                msg.setSenderJid(jid);
	            }else{
	                msg.setSequence(msg.getSequence()+1);
	            }
	            showMsgItem(msg, isEncry, true, false);
	        } else if (requestCode == 141) {
	            if (data == null)
	                return;
	            ArrayList<String> memberJid = data.getStringArrayListExtra("members");

	            String jid = memberJid.get(0);
	            ContactMessage msg = new ContactMessage();
	            msg.setJid(jid);

	            VCardInfo vCardInfo = VCardManager.getInstance(context).getVCardInfo(jid);
	            // Name, avatar and phone come from the vCard when one exists. Otherwise only the
	            // display name from contacts is set.
	            if(vCardInfo!=null){
	                msg.setName(vCardInfo.getName());
	                msg.setAvatarPath(vCardInfo.getAvatarPath());
	                msg.setPhone(vCardInfo.getPhone());
	            }else{
	                msg.setName(ContactManager.getInstance(context).getDisplayName(jid));
	            }
	            // The contact card is turned into message text and parsed back, so it is shown as
	            // an ordinary ChatMessage.
	            ChatMessage parseMsg = MessageParser.parse(msg.toMessageString());
	            if(parseMsg.getSenderJid() == null){
	                String ljid = StringUtil.toJid(this
	                        .getLoginConfig().getUserName());
	                parseMsg.setSenderJid(ljid);
	            }else{
	                parseMsg.setSequence(parseMsg.getSequence()+1);
	            }
	            showMsgItem(parseMsg, false, true, true);
	        }

	        if (requestCode == 2005 && resultCode == 2005) {
	            String str = "";
	            ArrayList<String> jidList = data.getStringArrayListExtra("apk_info_key");
	            if (jidList.size() > 0) {
	                for (int i = 0; i < jidList.size(); i++) {
	                    if (i == 0) {
	                        str += StringUtils.unescapeFromXML(jidList.get(i)) + "\u2005";
	                    } else {
	                        str += "@" + StringUtils.unescapeFromXML(jidList.get(i)) + "\u2005";
	                    }
	                }
	            }
	            int cursor = inputComponent.getInputView().getSelectionStart();
	            inputComponent.getInputView().getText().insert(cursor, str);
	        } else if (requestCode == 111 && resultCode == 200) {
	            // With resultCode 200, the ids already in forwardMsgIds are kept and the note is
	            // appended. With 201, the list is rebuilt from getForwardMsgList first.
	            String msgJid = data.getStringExtra("roomId");
	            String alData = data.getStringExtra("leave_to_friend");
	            if (alData != null && alData.length() > 0) {
	                IMMessage createIMsg = createIMMessage(alData, msgJid);
	                forwardMsgIds.add(createIMsg.getMessageId());
	            }
	            // A forward to the chat now open goes through sendPendingMessages. Any other
	            // target goes to SendMsgService, and the list is cleared after the hand-off so ids
	            // are not sent twice.
	            if(this.chatJid.equalsIgnoreCase(msgJid)){
	                sendPendingMessages();
	            }else{
	                SendMsgService.forwardMessages(context, forwardMsgIds, msgJid);
	                forwardMsgIds.clear();
	            }
	        } else if (requestCode == 111 && resultCode == 201) {
	            String msgJid = data.getStringExtra("roomId");
	            String alData = data.getStringExtra("leave_to_friend");
	            forwardMsgIds = getForwardMsgList(msgJid);

	            if (alData != null && alData.length() > 0) {
	                IMMessage createIMsg = createIMMessage(alData, msgJid);
	                forwardMsgIds.add(createIMsg.getMessageId());
	            }
	            if(this.chatJid.equalsIgnoreCase(msgJid)){
	                sendPendingMessages();
	            }else{
	                SendMsgService.forwardMessages(context, forwardMsgIds, msgJid);
	                forwardMsgIds.clear();
	            }
	        } else if(resultCode == 22){
	            // 255 makes the map layout background fully opaque again.
	            mapLayout.getBackground().setAlpha(255);
	            boolean mapIsNull = data.getBooleanExtra("mapIsNull", false);
	            boolean closeShare = data.getBooleanExtra("closeShare", false);
	            // When the map returns nothing, only closeShare can change the sharing flag, and
	            // totalInShare keeps its previous value.
	            if (mapIsNull) {
	                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  totalInShare=" + totalInShare});
	                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  isShareMyLocation2=" + isShareMyLocation2});
	            	Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  mapIsNull=true"});
	                if (closeShare) {
	                    isShareMyLocation2 = false;
	                }
	            } else {
	            	Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  11111  totalInShare=" + totalInShare});
	                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  11111  isShareMyLocation2=" + isShareMyLocation2});
	            	// Both values are overwritten from the map result. Missing extras become 0 and
	            	// false.
	            	totalInShare = (int) data.getIntExtra("totalInShare", 0);
	            	isShareMyLocation2 = data.getBooleanExtra("isShareMyLocation2", false);
	            	Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  22222  totalInShare=" + totalInShare});
	                Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  22222  isShareMyLocation2=" + isShareMyLocation2});
	            	Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack  mapIsNull=false"});
	            }
	            // When nobody is sharing, the selected people and their group names are dropped
	            // before the member list is refreshed.
	            if(totalInShare == 0){//没有人位置共享了，清除共享列表中的人
	            	if (selectedPaths != null){
	            		Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack----allShare.size()==" + selectedPaths.toString()});
	            		selectedPaths.clear();
	            	}
	            	if (allShareMap != null && allShareMap.size() >= 0){
	            		Logger.log(3, new Object[]{"ChatActivity.onActivityResult.shareMapBack----allShare.size()==" + allShareMap.size()});
	            		allShareMap.clear();
	            	}
	            }
	            refreshMember2();
	        }
	    }
	    
	    /**
	     * This runs on the Timer thread and only posts to refreshHandler, so any UI work happens
	     * on the handler's thread.
	     */
	    private class RefreshTimerTask extends TimerTask {
	        @Override
	        public void run() {
	            Message msg = new Message();
	            Bundle bundle = null;
	            msg.setData(bundle);
	            // Nothing is posted while refreshHandler is null.
	            if(refreshHandler!=null)
	                refreshHandler.sendMessage(msg);
	        }
	    }
	    
	    /**
	     * A static class holding the activity weakly, so pending messages do not keep a finished
	     * activity in memory. Messages that arrive after it has been collected are dropped.
	     */
	    private static class MemberRefreshHandler extends Handler {
	        WeakReference<ChatActivity> activityRef;
	        
	        public MemberRefreshHandler(ChatActivity activity) {
	        	activityRef = new WeakReference<ChatActivity>(activity);
	        }
	        
	        @Override
	        public void handleMessage(Message msg) {
	            super.handleMessage(msg);
	            final ChatActivity chatActivity = activityRef.get();
	            if(chatActivity == null) {
	                return;
	            }
	            // Only what == 1 triggers a member refresh.
	            if (msg.what == 1){
	            	chatActivity.refreshMember2();
	            }
	        }
	    }

	    /**
	     * Either emoji action rebuilds the emoji layout. All other actions are ignored.
	     */
	    private class EmojiRefreshReceiver extends BroadcastReceiver {
	        @Override
	        public void onReceive(Context context, Intent intent) {
	            final String action = intent.getAction();
	            if ("action_emoji_refresh".equals(action)
	                    || "action_emoji_download".equals(action)) {
	                initEmojiUILayout();
	            }
	        }
	    }
	}
