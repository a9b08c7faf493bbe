package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.ContentObserver;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.provider.MediaStore;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.pager.MainPagerAdapter;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.view.widget.CommentUtil;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.FriendView.CirclePageIndicator;
import com.raltarel.view.widget.FriendView.FriendCircleManager;
import com.raltarel.view.widget.FriendView.PageIndicator;
import com.raltarel.view.widget.WatermarkView;
import com.tencent.mmkv.MMKV;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

import app.api.DefaultResultListener;

import api.bridge.TextApi;
import api.bridge.VCardApi;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import app.file.CryptoUtil;
import app.file.FileUtil;

import logging.Logger;

import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.ScreenshotMessage;

import app.model2.ChatMessage;
import app.model2.ChatRecord;
import app.model2.UserProfile;

import app.store.CollectDao;
import app.store.FriendCircleDao;
import app.store.MessageDao;

import trace.ClickTracer;

import app.util.ActivityHelper;
import app.util.SelranoUtil;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;

public class ImageActivity extends BaseFragmentActivity {
    public static ImageActivity instance;
    public DialogHelper dialogHelper;
    public MainPagerAdapter pagerAdapter;
    public ViewPager viewPager;
    public PageIndicator pageIndicator;
    public LinearLayout indicatorLayout;
    public int imageDisplayType;
    public Context context;
    public TextView imageDateText;
    public TextView imageIndexText;
    public View mainHead;
    public FriendCircleDao friendCircleDao;
    public int isShowWmv;
    public boolean isSecretPage;
    public WatermarkView watermarkView;
    public ViewGroup rootView;
    public ImageButton actionMenuBtn;
    public boolean bPostPraise;
    public RelativeLayout backgroundLayout;
    public EmojiTextView detailContent;
    public String iRevertId;
    public RelativeLayout jumpActivityLayout;
    public Button jumpCommentBtn;
    public TextView jumpCommentCount;
    public ImageView jumpCommentView;
    public RelativeLayout jumpDetailLayout;
    public Button jumpZanBtn;
    public TextView jumpZanCount;
    public ImageView jumpZanView;
    public ScreenshotObserver screenshotObserver;
    public RelativeLayout personalTopLayout;
    public Button setBackgroundButton;
    public Bitmap saveBitmap;
    public ImageButton backButton;
    public String filePath;
    public String msgUuid;
    public Button deleteButton;
    public MediaMsg mediaMsg;
    public ChatRecord collectInfo;
    public int position = 0;
    public int detailIndex = 0;
    public int zanCount = 0;
    public int commentCount = 0;
    public ChatMessage friendCircleInfo = new ChatMessage();
    public String friendCircleId = null;
    public boolean isFriend = false;
    public int pageDetailNum = 1;
    public int pageDetailDataNum = 50;
    public int viewFlowImageAdapterTime = 0;
    public List<String> urlList = new ArrayList<>();
    public String groupImage = null;
    public List<ChatMessage> friendCircleInfoList = new ArrayList<>();
    public List<String> indexList = new ArrayList<>();
    public boolean isFromShareActivity = false;
    public ArrayList<String> forwardList = new ArrayList<>();
    public BroadcastReceiver revertUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The refresh reaches the server, so it runs on its own thread.
            new Thread() {
                @Override
                public void run() {
                    ImageActivity.this.refreshDetailList();
                }
            }.start();
        }
    };
    public View.OnClickListener backClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                // Type 3 hands the possibly shortened list back with result code 104.
                if (imageDisplayType == 3) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("nameList", (ArrayList<String>) urlList);
                    ImageActivity.this.setResult(104, intent);
                }
                // Resets the shared praise count so the next viewer starts from 0.
                MMKV.defaultMMKV().encode("zanCount", 0);
                ImageActivity.this.finish();
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public View.OnClickListener deleteClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                showDeleteConfirm();
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The index is read before removal so it can be restored on the rebuilt pager.
            int currentItem = viewPager.getCurrentItem();
            String current = urlList.get(viewPager.getCurrentItem());
            for (int i = 0; i < urlList.size(); i++) {
                // Only the first entry equal to the current URL is removed. Any duplicates stay.
                if (current.compareTo(urlList.get(i)) == 0) {
                    urlList.remove(i);
                    break;
                }
            }
            // Deleting the last image ends the viewer and returns the now empty list with code
            // 104.
            if (urlList.size() == 0) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("nameList", (ArrayList<String>) urlList);
                ImageActivity.this.setResult(104, intent);
                ImageActivity.this.finish();
            } else {
                // The adapter is rebuilt rather than updated, using display type 3 and a fresh
                // array copy of urlList.
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), ImageActivity.this, 3,
                        isSecretPage, listToArray(urlList));
                viewPager.setAdapter(pagerAdapter);
                // If the last page was deleted, the view wraps to the first page. For example,
                // with 3 images on page 2, the size becomes 2 and the pager goes to 0.
                int item = currentItem == urlList.size() ? 0 : currentItem;
                viewPager.setCurrentItem(item);
                pageIndicator.setViewPager(viewPager);
                dialogHelper.dismiss();
            }
        }
    };
    public DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            dialogHelper.dismiss();
        }
    };
    public String msgContent = "";
    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        @SuppressLint("NewApi")
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                int themeIndex = AppContext.themeIndex;
                PopupMenu menu;
                if (themeIndex == 0) {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImageActivity.this, R.style.top_bar_menu1);
                    menu = new PopupMenu(wrapper, actionMenuBtn);
                    menu.getMenuInflater().inflate(R.menu.collect_media_menu1, menu.getMenu());
                } else if (themeIndex == 1) {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImageActivity.this, R.style.top_bar_menu2);
                    menu = new PopupMenu(wrapper, actionMenuBtn);
                    menu.getMenuInflater().inflate(R.menu.collect_media_menu2, menu.getMenu());
                } else {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ImageActivity.this, R.style.top_bar_menu3);
                    menu = new PopupMenu(wrapper, actionMenuBtn);
                    menu.getMenuInflater().inflate(R.menu.collect_media_menu, menu.getMenu());
                }
                // For types 5 and 6, a post whose level is not 1 cannot be sent on or collected.
                if ((imageDisplayType == 5 || imageDisplayType == 6)
                        && friendCircleInfo != null && friendCircleInfo.getLevel() != 1) {
                    menu.getMenu().removeItem(R.id.menu_send_contacter);
                }
                // Only type 3 offers delete. That type uses its own delete button and hides this
                // menu anyway.
                if (imageDisplayType != 3) {
                    menu.getMenu().removeItem(R.id.menu_delete);
                }
                // Share-to-friend and share-link are always removed, so their cases below are not
                // reached from this menu.
                menu.getMenu().removeItem(R.id.menu_share_friend);
                if (imageDisplayType == 2 || (imageDisplayType == 5 || imageDisplayType == 6)
                        && friendCircleInfo != null && friendCircleInfo.getLevel() != 1) {
                    menu.getMenu().removeItem(R.id.menu_collect);
                }
                // Saving to storage is removed for types 1, 2 and 4. The save branch therefore
                // only runs for types 5 and 6.
                if (imageDisplayType == 1 || imageDisplayType == 2) {
                    menu.getMenu().removeItem(R.id.menu_save_sdcard);
                }
                menu.getMenu().removeItem(R.id.menu_share_link);
                if (imageDisplayType == 4) {
                    menu.getMenu().removeItem(R.id.menu_save_sdcard);
                }
                // Force the popup to show the menu icons
                try {
                    // PopupMenu hides icons by default. This reaches its internal mPopup helper
                    // and calls setForceShowIcon(true) on it. If the field or method is not found,
                    // the menu just shows without icons.
                    for (Field field : menu.getClass().getDeclaredFields()) {
                        if ("mPopup".equals(field.getName())) {
                            field.setAccessible(true);
                            Object popup = field.get(menu);
                            Class.forName(popup.getClass().getName()).getMethod("setForceShowIcon", boolean.class)
                                    .invoke(popup, Boolean.TRUE);
                            break;
                        }
                    }
                } catch (Exception e1) {
                    e1.printStackTrace();
                }
                menu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        // Each action uses the page showing at the moment the item is tapped, not
                        // when the menu was opened.
                        int currentItem = viewPager.getCurrentItem();
                        switch (item.getItemId()) {
                            case R.id.menu_collect:
                                {
                                    if (imageDisplayType == 1) {
                                        Logger.log(Log.DEBUG, "collect=================menu_collect=    groupImage  " + groupImage);
                                        String owner = StringUtil.addDomain(mediaMsg.getFrom(), AppConstant.xmppServerName);
                                        // From the share screen, only the file path is handed on,
                                        // and no record is written here.
                                        if (isFromShareActivity) {
                                            Intent intent = new Intent(context, CollectionActivity.class);
                                            Bundle bundle = new Bundle();
                                            bundle.putString("filePath", filePath);
                                            bundle.putString("fromactivity", "ShareActivity");
                                            intent.putExtras(bundle);
                                            ImageActivity.this.startActivity(intent);
                                            break;
                                        }
                                        ChatRecord record = new ChatRecord();
                                        record.setContent(mediaMsg.toXml());
                                        // A groupImage with at least one "/" is used as the owner
                                        // instead of the sender.
                                        if (StringUtil.isNotEmpty(groupImage) && groupImage.split("/").length > 1) {
                                            owner = groupImage;
                                            record.setOwner(owner);
                                        } else {
                                            record.setOwner(owner);
                                        }
                                        String user = StringUtil.addDomain(ImageActivity.this.getLoginConfig().getUsername(),
                                                AppConstant.xmppServerName);
                                        // The favorite id combines owner, message time and the
                                        // logged-in user, so collecting the same message twice
                                        // gives the same id.
                                        String favoriteId = StringUtil.makeId(owner + mediaMsg.getTime(), user);
                                        record.setTime(mediaMsg.getTime());
                                        record.setFavoriteId(favoriteId);
                                        record.setType(1);
                                        long result = CollectDao.getInstance(context).insertCollect(record, 0);
                                        // A result above 0 means it was newly stored. A result of
                                        // 0 means it was already collected. A negative result
                                        // shows no toast.
                                        if (result > 0L) {
                                            ImageActivity.this.collectUpdateToWebService();
                                            ImageActivity.this.showToast(ImageActivity.this.getResources()
                                                    .getString(R.string.msg_saved));
                                            break;
                                        }
                                        if (result == 0L) {
                                            ImageActivity.this.showToast(ImageActivity.this.getResources()
                                                    .getString(R.string.msg_has_saved));
                                        }
                                        break;
                                    }
                                    if (imageDisplayType != 4 && imageDisplayType != 5 && imageDisplayType != 6) {
                                        break;
                                    }
                                    Logger.log(Log.DEBUG, "yyh--type-->" + imageDisplayType + "menu collection");
                                    String owner = friendCircleInfo.getPublisher();
                                    ChatRecord record = new ChatRecord();
                                    String url = urlList.get(currentItem);
                                    MediaMsg msg = new MediaMsg(BaseMsg.MsgType.image);
                                    File file;
                                    if (imageDisplayType != 5 && imageDisplayType != 6) {
                                        if (imageDisplayType == 4) {
                                            owner = StringUtil.addDomain(SelranoUtil.getLoginConfig(context).getUsername(),
                                                    AppConstant.xmppServerName);
                                            String[] saveName = {""};
                                            Logger.log(Log.DEBUG, "--ljh--ImageActivity--menu_collect--urlList.get(menuCurrent)=="
                                                    + urlList.get(currentItem));
                                            String[] parts = urlList.get(currentItem).split("/");
                                            saveName[0] = urlList.get(currentItem);
                                            if (parts.length > 3 && parts[0].equals("http:")) {
                                                String host = parts[0] + "//" + parts[2] + "/";
                                                saveName[0] = urlList.get(currentItem).replace(host, "");
                                            }
                                            String separator = File.separator;
                                            Logger.log(Log.DEBUG, "--ljh--ImageActivity--menu_collect-- saveName[0]==" + saveName[0]
                                                    + ",ImageName==" + AppConstant.appFilesPath + separator
                                                    + ImageUtils.advImgDir + separator + CryptoUtil.md5(saveName[0]) + ".png");
                                            // Type 4 images are cached under the md5 of the
                                            // host-stripped name, with ".png" added.
                                            file = new File(AppConstant.appFilesPath + separator + ImageUtils.advImgDir
                                                    + separator + CryptoUtil.md5(saveName[0]) + ".png");
                                        } else {
                                            file = null;
                                        }
                                    } else if (!url.contains(AppContext.getAppContext().getFilesDir().toString())
                                            && !url.contains(Environment.getExternalStorageDirectory().toString())) {
                                        String separator = File.separator;
                                        file = new File(AppConstant.appFilesPath + separator + ImageUtils.friendCircleImgDir
                                                + separator + url);
                                    } else {
                                        friendCircleInfo.getReaders().get(currentItem);
                                        file = new File(url);
                                    }
                                    Bitmap bitmap;
                                    try {
                                        bitmap = ImageActivity.this.decodeFile(file);
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                        Logger.log(Log.DEBUG, "--ljh--ImageActivity--when collect was click -- ImageFile.exist===="
                                                + e1.getMessage());
                                        bitmap = null;
                                    }
                                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                    if (bitmap != null) {
                                        // The thumbnail is a JPEG at quality 20, Base64-encoded.
                                        // If decoding failed, it is encoded from zero bytes.
                                        bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                                    }
                                    byte[] bytes = stream.toByteArray();
                                    try {
                                        stream.flush();
                                        stream.close();
                                    } catch (IOException e1) {
                                        e1.printStackTrace();
                                    }
                                    msg.setThumbnail(StringUtils.encodeBase64(bytes));
                                    if (bitmap != null) {
                                        // The bitmap is recycled only after it has been
                                        // compressed.
                                        bitmap.recycle();
                                    }
                                    if (!url.contains(AppContext.getAppContext().getFilesDir().toString())
                                            && !url.contains(Environment.getExternalStorageDirectory().toString())) {
                                        msg.setUrl(url);
                                    } else {
                                        // For a local file, the stored URL is the post's reader
                                        // entry at the same page index, not the local path.
                                        msg.setUrl(friendCircleInfo.getReaders().get(currentItem));
                                    }
                                    record.setContent(msg.toXml());
                                    record.setOwner(owner);
                                    StringUtil.addDomain(ImageActivity.this.getLoginConfig().getUsername(),
                                            AppConstant.xmppServerName);
                                    long currentTimeMillis = System.currentTimeMillis();
                                    String favoriteId;
                                    if (imageDisplayType == 4) {
                                        String[] parts = url.split("/");
                                        if (parts.length > 3 && parts[0].equals("http:")) {
                                            url = url.replace(parts[0] + "//" + parts[2] + "/", "");
                                        }
                                        record.setTime(String.valueOf(currentTimeMillis));
                                        // The URL must contain a dot. For example, "dir/a.jpg"
                                        // becomes "dir/a.png" in the id.
                                        favoriteId = StringUtil.makeId(owner, url.substring(0, url.lastIndexOf(".")) + ".png");
                                    } else {
                                        record.setTime(friendCircleInfo.getSendTime());
                                        favoriteId = StringUtil.makeId(owner + friendCircleInfo.getSendTime(), url);
                                    }
                                    record.setFavoriteId(favoriteId);
                                    record.setType(1);
                                    // A "MSGTIME" extra overrides the time set above.
                                    if (ImageActivity.this.getIntent().getStringExtra("MSGTIME") != null) {
                                        record.setTime(ImageActivity.this.getIntent().getStringExtra("MSGTIME"));
                                    }
                                    Logger.log(Log.DEBUG, "--ljh--ImageActivity--info--FavoriteId==" + record.getFavoriteId()
                                            + "--MsgType==" + record.getMsgType());
                                    long result = CollectDao.getInstance(context).insertCollect(record, 0);
                                    if (result > 0L) {
                                        ImageActivity.this.collectUpdateToWebService();
                                        ImageActivity.this.showToast(ImageActivity.this.getResources()
                                                .getString(R.string.msg_saved));
                                        break;
                                    }
                                    if (result == 0L) {
                                        ImageActivity.this.showToast(ImageActivity.this.getResources()
                                                .getString(R.string.msg_has_saved));
                                    }
                                    break;
                                }
                            case R.id.menu_delete:
                                {
                                    Intent intent = new Intent();
                                    Bundle bundle = new Bundle();
                                    // Type 2 returns the collected record with result code 1 so
                                    // the caller can delete it.
                                    bundle.putSerializable("collectInfo", collectInfo);
                                    intent.putExtras(bundle);
                                    ImageActivity.this.setResult(1, intent);
                                    ImageActivity.this.finish();
                                    break;
                                }
                            case R.id.menu_save_sdcard:
                                if (imageDisplayType != 1 && imageDisplayType != 2) {
                                    if (imageDisplayType == 4 || imageDisplayType == 5 || imageDisplayType == 6) {
                                        Logger.log(Log.DEBUG, "yyh--type-->" + imageDisplayType + "menu save sdcard");
                                        if (urlList != null && urlList.size() > 0) {
                                            File file;
                                            if (imageDisplayType != 5 && imageDisplayType != 6) {
                                                if (imageDisplayType == 4) {
                                                    String[] saveName = {""};
                                                    String[] parts = urlList.get(currentItem).split("/");
                                                    saveName[0] = urlList.get(currentItem);
                                                    if (parts.length > 3 && parts[0].equals("http:")) {
                                                        String host = parts[0] + "//" + parts[2] + "/";
                                                        saveName[0] = urlList.get(currentItem).replace(host, "");
                                                        String separator = File.separator;
                                                        file = new File(AppConstant.appFilesPath + separator
                                                                + ImageUtils.advImgDir + separator
                                                                + saveName[0].substring(0, saveName[0].lastIndexOf("."))
                                                                + ".png");
                                                    } else {
                                                        file = null;
                                                    }
                                                } else {
                                                    file = null;
                                                }
                                            } else {
                                                String separator = File.separator;
                                                file = new File(AppConstant.appFilesPath + separator
                                                        + ImageUtils.friendCircleImgDir + separator
                                                        + urlList.get(currentItem));
                                            }
                                            if (file != null) {
                                                try {
                                                    saveBitmap = ImageActivity.this.decodeFile(file);
                                                } catch (FileNotFoundException e1) {
                                                    e1.printStackTrace();
                                                }
                                            }
                                        }
                                    }
                                } else {
                                    String separator = File.separator;
                                    File file = !urlList.get(currentItem)
                                            .contains(AppContext.getAppContext().getFilesDir().toString())
                                            && !urlList.get(currentItem)
                                            .contains(Environment.getExternalStorageDirectory().toString())
                                            ? new File(AppConstant.appFilesPath + separator + ImageUtils.chatImgDir
                                            + separator + urlList.get(currentItem))
                                            : new File(urlList.get(currentItem));
                                    try {
                                        saveBitmap = ImageActivity.this.decodeFile(file);
                                    } catch (FileNotFoundException e1) {
                                        e1.printStackTrace();
                                    }
                                }
                                if (saveBitmap != null) {
                                    // The scan path below must match the name given to saveBitmap,
                                    // including the extension added to it.
                                    String name = "civert_" + new SimpleDateFormat("yyyyMMddHHmmss")
                                            .format(new Date(System.currentTimeMillis())) + ".png";
                                    ImageUtils.saveBitmap("Pictures/Believe", saveBitmap, name + ".png", null);
                                    // The media scanner broadcast makes the saved file appear in
                                    // the gallery.
                                    Intent intent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                                    String separator = File.separator;
                                    intent.setData(Uri.fromFile(new File(AppConstant.externalStoragePath + separator
                                            + "Pictures/Believe" + separator + name + ".png")));
                                    ImageActivity.this.sendBroadcast(intent);
                                    ImageActivity.this.showToast(ImageActivity.this.getResources()
                                            .getString(R.string.image_saved));
                                }
                                break;
                            case R.id.menu_send_contacter:
                                {
                                    Logger.log(Log.DEBUG, "do====ImageActivity popMenu sendContacter click ");
                                    if (imageDisplayType != 1 && imageDisplayType != 2) {
                                        if (imageDisplayType != 4 && imageDisplayType != 5 && imageDisplayType != 6) {
                                            break;
                                        }
                                        Logger.log(Log.DEBUG, "yyh--type-->" + imageDisplayType + "menu send contacter");
                                        MediaMsg msg = new MediaMsg(BaseMsg.MsgType.image);
                                        String[] saveName = {""};
                                        File file;
                                        if (imageDisplayType != 5 && imageDisplayType != 6) {
                                            if (imageDisplayType == 4) {
                                                if (urlList != null && urlList.size() > 0) {
                                                    saveName[0] = urlList.get(currentItem);
                                                    String[] parts = urlList.get(currentItem).split("/");
                                                    if (parts.length > 3 && parts[0].equals("http:")) {
                                                        String host = parts[0] + "//" + parts[2] + "/";
                                                        saveName[0] = urlList.get(currentItem).replace(host, "");
                                                    }
                                                }
                                                String separator = File.separator;
                                                file = new File(AppConstant.appFilesPath + separator + ImageUtils.advImgDir
                                                        + separator + CryptoUtil.md5(saveName[0]) + ".png");
                                                // The cached image is copied into the chat image
                                                // folder under the same md5 name, so the forwarded
                                                // message has a local file.
                                                String localPath = ImageActivity.this.getFilesDir().getAbsolutePath()
                                                        + separator + ImageUtils.chatImgDir + separator
                                                        + CryptoUtil.md5(saveName[0]) + ".png";
                                                FileUtil.copyFile(file, new File(localPath));
                                                msg.setLocalPath(localPath);
                                                // A URL on the file server is sent without its
                                                // server prefix.
                                                if (urlList.get(currentItem).contains(AppConstant.fileServerUrl)) {
                                                    msg.setUrl(urlList.get(currentItem)
                                                            .substring(AppConstant.fileServerUrl.length()));
                                                } else {
                                                    msg.setUrl(urlList.get(currentItem));
                                                }
                                            } else {
                                                file = null;
                                            }
                                        } else if (urlList != null && urlList.size() > 0) {
                                            if (!urlList.get(currentItem)
                                                    .contains(AppContext.getAppContext().getFilesDir().toString())
                                                    && !urlList.get(currentItem)
                                                    .contains(Environment.getExternalStorageDirectory().toString())) {
                                                String separator = File.separator;
                                                file = new File(AppConstant.appFilesPath + separator
                                                        + ImageUtils.friendCircleImgDir + separator
                                                        + urlList.get(currentItem));
                                                msg.setUrl(urlList.get(currentItem));
                                            } else {
                                                String readerUrl = friendCircleInfo.getReaders().get(currentItem);
                                                file = new File(urlList.get(currentItem));
                                                msg.setUrl(readerUrl);
                                            }
                                        } else {
                                            file = null;
                                        }
                                        Bitmap bitmap;
                                        try {
                                            bitmap = ImageActivity.this.decodeFile(file);
                                        } catch (FileNotFoundException e1) {
                                            e1.printStackTrace();
                                            bitmap = null;
                                        }
                                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                                        if (bitmap != null) {
                                            bitmap.compress(Bitmap.CompressFormat.JPEG, 20, stream);
                                        }
                                        msg.setThumbnail(StringUtils.encodeBase64(stream.toByteArray()));
                                        // msgContent must be set before the picker starts.
                                        // onActivityResult for request 111 sends it.
                                        msgContent = msg.toXml();
                                        Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                        ArrayList<String> list = new ArrayList<>();
                                        list.add(msg.toXml());
                                        intent.putStringArrayListExtra("forwardMsgList", list);
                                        ImageActivity.this.startActivityForResult(intent, 111);
                                        break;
                                    }
                                    if (isFromShareActivity) {
                                        Intent intent = new Intent(ImageActivity.this, RepeatMessageHasSearchActivity.class);
                                        intent.putExtra("filePath", filePath);
                                        ImageActivity.this.startActivity(intent);
                                        break;
                                    }
                                    Logger.log(Log.DEBUG, "yyh--type-->" + imageDisplayType + "menu send contacter");
                                    msgContent = mediaMsg.toXml();
                                    Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                    ArrayList<String> list = new ArrayList<>();
                                    list.add(mediaMsg.toXml());
                                    intent.putStringArrayListExtra("forwardMsgList", list);
                                    ImageActivity.this.startActivityForResult(intent, 111);
                                    break;
                                }
                            case R.id.menu_share_friend:
                                {
                                    Logger.log(Log.DEBUG, "do====ImageActivity popMenu Share friend click ");
                                    Intent intent = new Intent();
                                    intent.setClass(context, PostWordPictureActivity.class);
                                    String path = urlList.get(currentItem);
                                    if (path.contains("http://")) {
                                        // A path ending in "a.jpg&scale=2" keeps ".jpg" and drops
                                        // "&scale=2".
                                        String suffix = path.substring(path.lastIndexOf("."), path.length());
                                        String extension = suffix.contains("&scale")
                                                ? path.substring(path.lastIndexOf("."), path.lastIndexOf("&")) : suffix;
                                        path = path.substring(0, path.lastIndexOf(".")) + extension;
                                    }
                                    // Every "//" is collapsed, including the one after the scheme.
                                    String collectPath = path.replaceAll("//", "/");
                                    if (!collectPath.contains(AppContext.getAppContext().getFilesDir().toString())
                                            && !collectPath.contains(Environment.getExternalStorageDirectory().toString())) {
                                        String separator = File.separator;
                                        collectPath = AppConstant.appFilesPath + separator + ImageUtils.chatImgDir
                                                + separator + collectPath;
                                    }
                                    intent.putExtra("collectPath", collectPath);
                                    ImageActivity.this.startActivityForResult(intent, 196);
                                    break;
                                }
                            case R.id.menu_share_link:
                                {
                                    String localPath = getLocalImagePath(urlList.get(currentItem), imageDisplayType);
                                    if (!StringUtil.isEmpty(localPath) && new File(localPath).exists()) {
                                        Logger.log(Log.DEBUG, "yyh----localImagePath--22->" + localPath);
                                        Intent intent = new Intent();
                                        intent.setAction("android.intent.action.SEND");
                                        intent.putExtra("android.intent.extra.STREAM",
                                                FileUtil.getUriForFile(context, localPath));
                                        intent.setType("image/*");
                                        ImageActivity.this.startActivity(Intent.createChooser(intent,
                                                ImageActivity.this.getResources().getText(R.string.share)));
                                    }
                                    break;
                                }
                            default:
                                ToastUtil.show(ImageActivity.this.getApplicationContext(),
                                        context.getResources().getString(R.string.no_function), 1);
                                break;
                        }
                        return true;
                    }
                });
                menu.show();
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public View.OnClickListener setBackgroundClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                Intent intent = new Intent();
                // Type 7 returns the chosen image's URL as "coverpath" with result code 199.
                intent.putExtra("coverpath", urlList.get(viewPager.getCurrentItem()));
                ImageActivity.this.setResult(199, intent);
                ImageActivity.this.finish();
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public View.OnClickListener detailClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                Intent intent = new Intent();
                intent.setClass(ImageActivity.this, PersonalDynamicDetailActivity.class);
                // The post is identified to the detail screen by its reply id. Request 122 brings
                // back any changes.
                intent.putExtra("friendCircleID", friendCircleInfo.getReply());
                ImageActivity.this.startActivityForResult(intent, 122);
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public View.OnClickListener commentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ClickTracer.enterClick(view);
            try {
                Intent intent = new Intent();
                intent.setClass(ImageActivity.this, PostCommentActivity.class);
                intent.putExtra("friendCircleID", friendCircleInfo.getReply());
                ImageActivity.this.startActivity(intent);
            } finally {
                ClickTracer.exitClick();
            }
        }
    };
    public long lastZanClickTime = 0L;

    // Read and written by ZanClickListener: the time of its last accepted like tap.
    public static long getLastScreenshotTime(ImageActivity activity) {
        return activity.lastZanClickTime;
    }

    public static void setLastScreenshotTime(ImageActivity activity, long time) {
        activity.lastZanClickTime = time;
    }

    public static Context getContext6(ImageActivity activity) {
        return activity.context;
    }

    public static ChatMessage getFriendCircleBean(ImageActivity activity) {
        return activity.friendCircleInfo;
    }

    public View.OnClickListener zanClickListener = new ZanClickListener(this);
    public IMConnection imConnection = null;
    private boolean serviceBound;
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            // imConnection stays null until the service connects. sendScreenshotMessage falls back
            // to storing the message in that case.
            imConnection = IMConnection.Stub.asInterface(binder);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            imConnection = null;
        }
    };
    public Handler screenshotHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {
            super.handleMessage(message);
            if (message.what == 1) {
                final String path = message.getData().getString("path");
                Logger.log(Log.DEBUG, "encrypt handle absolute--path -->" + path);
                File file = new File(path);
                // The file must exist and be over 100 bytes before it is checked with the server.
                // A missing, tiny or blank path falls through to the bare notice below.
                if (file.exists() && file.length() > 100L) {
                    Logger.log(Log.DEBUG, "encrypt  srcFile--exits---->" + file.length());
                    // With no network, a found screenshot is neither checked nor stored.
                    if (SystemUtil.isNetworkConnected(context)) {
                        // sendScreenShotMsg does network work, so it runs on its own thread and not in
                        // this handler.
                        new Thread() {
                            @Override
                            public void run() {
                                String from = StringUtil.addDomain(ImageActivity.this.getLoginConfig().getUsername(),
                                        AppConstant.xmppServerName);
                                Logger.log(Log.DEBUG, "encrypt start send screenshot  chatjid--->" + AppConstant.securityAlertJid);
                                // The local record is only written when sendScreenShotMsg returns false.
                                if (!new VCardApi(context).sendScreenShotMsg(new DefaultResultListener(), path,
                                        AppConstant.securityAlertJid, from)) {
                                    String time = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                                    String text = context.getResources().getString(R.string.message_screenshot);
                                    IMMessage imMessage = new IMMessage();
                                    imMessage.setMsgTime(time);
                                    imMessage.setChatJid(AppConstant.securityAlertJid);
                                    Logger.log(Log.DEBUG, "encrypt screen iamgeactivity from--->" + imMessage.getFrom());
                                    imMessage.setOwner(ImageActivity.this.getLoginConfig().getUsername()
                                            .toLowerCase(Locale.ENGLISH));
                                    imMessage.setOwnerName(ImageActivity.this.getLoginConfig().getNickname());
                                    ScreenshotMessage screenshotMessage = new ScreenshotMessage();
                                    screenshotMessage.setText(text);
                                    screenshotMessage.setUrl(path);
                                    screenshotMessage.setMsgId(StringUtil.appendRandomSuffix(
                                            ImageActivity.this.getLoginConfig().getUsername()));
                                    screenshotMessage.setMessageTo(AppConstant.securityAlertJid);
                                    screenshotMessage.setMessageFrom(from);
                                    Logger.log(Log.DEBUG, "encrypt   screenshotbean  id====>" + screenshotMessage.getMsgId()
                                            + "  url-->" + screenshotMessage.getUrl() + "   msgfrom--->"
                                            + screenshotMessage.getMessageFrom() + "  msgto-->"
                                            + screenshotMessage.getMessageTo());
                                    imMessage.setContent(screenshotMessage.toXml());
                                    // A send status of -1 marks the record as not sent.
                                    imMessage.setSendStatus(-1);
                                    imMessage.setMsgType(6);
                                    Logger.log(Log.DEBUG, "encrypt screen updatemessage--->"
                                            + (int) MessageDao.getInstance(context).insertMessage(imMessage));
                                }
                            }
                        }.start();
                    }
                } else {
                    Logger.log(Log.DEBUG, "encrypt======file  not   exit=====>>>>>");
                    Logger.log(Log.DEBUG, "encrypt  srcFile--->" + file.length());
                    // The bare notice carries text and an id but no file URL.
                    IMMessage screenshotMessage = createScreenshotMessage();
                    ImageActivity.this.sendScreenshotMessage(screenshotMessage);
                }
            }
        }
    };

    /**
     * Copies the list in order into a new array. An empty list gives an empty array.
     */
    public static String[] listToArray(List<String> list) {
        ArrayList<String> result = new ArrayList<>();
        Iterator<String> iterator = list.iterator();
        while (iterator.hasNext()) {
            Collections.addAll(result, new String[]{iterator.next()});
        }
        return result.toArray(new String[result.size()]);
    }

    public static ImageActivity getInstance() {
        return instance;
    }

    public void bindOpenfireService() {
        if (imConnection == null) {
            // Flag 8 is Context.BIND_ABOVE_CLIENT. Without BIND_AUTO_CREATE, the connection only
            // arrives if OpenService is already running, so imConnection can stay null.
            serviceBound |= bindService(new Intent(this, OpenService.class), serviceConnection, 8);
            Logger.log(Log.DEBUG, "zlt ------------- Chat bindService ");
        }
    }

    public String[] getUrlArray() {
        return listToArray(urlList);
    }

    /**
     * Maps an image URL to its expected cached file. Returns null when the name has no dot.
     */
    public final String getLocalImagePath(String url, int type) {
        String path = url;
        String[] parts = url.split("/");
        String folder;
        // Types other than 1, 2, 4, 5, 6, 7 and 8 get no folder.
        if (type != 1 && type != 2) {
            folder = null;
        } else {
            String separator = File.separator;
            folder = AppConstant.appFilesPath + separator + ImageUtils.chatImgDir + separator;
        }
        if (type == 4) {
            String separator = File.separator;
            folder = AppConstant.appFilesPath + separator + ImageUtils.advImgDir + separator;
            if (parts.length > 3 && parts[0].equals("http:")) {
                path = url.replace(parts[0] + "//" + parts[2] + "/", "");
            }
        }
        if (type == 8) {
            String absolutePath = context.getFilesDir().getAbsolutePath();
            String separator = File.separator;
            folder = absolutePath + separator + "civetmail" + separator;
            Logger.log(Log.DEBUG, "yyh---MainFragment   mail---subfolder--->" + folder);
            if (parts.length > 3 && parts[0].equals("http:")) {
                path = path.replace(parts[0] + "//" + parts[2] + "/", "");
            }
            Logger.log(Log.DEBUG, "yyh-----MainFragment   mf path===>" + path);
        }
        if (type == 5 || type == 6 || type == 7) {
            String separator = File.separator;
            folder = AppConstant.externalFilesPath + separator + ImageUtils.friendCircleImgDir + separator;
        }
        String localPath;
        if (path.contains(".")) {
            // For a GIF, the name is cut at the first dot, so "a.b.gif" maps to "a.png".
            if (path.endsWith(".gif")) {
                localPath = folder + path.substring(0, path.indexOf(".")) + ".png";
            } else if (type != 4 && type != 8) {
                localPath = folder + path;
                String name = path.substring(0, path.lastIndexOf("."));
                // A "&scale" suffix is dropped, so "pic.jpg&scale=1" maps to "pic.jpg".
                if (path.substring(path.lastIndexOf("."), path.length()).contains("&scale")) {
                    localPath = folder + name + path.substring(path.lastIndexOf("."), path.lastIndexOf("&"));
                }
            } else {
                localPath = folder + path.substring(0, path.lastIndexOf(".")) + ".png";
                if (type == 4) {
                    // Type 4 names the file by the md5 of the host-stripped path, matching the
                    // collect and forward code.
                    localPath = folder + CryptoUtil.md5(path) + ".png";
                }
                Logger.log(Log.DEBUG, "yyh---MainFragment   mf--localimagepath-->" + localPath);
            }
        } else {
            localPath = null;
        }
        return localPath;
    }

    public void initIndicator() {
        indicatorLayout = (LinearLayout) findViewById(R.id.indicator_layout);
        (pageIndicator = (CirclePageIndicator) findViewById(R.id.indicator)).setViewPager(viewPager);
        int type = imageDisplayType;
        // The indicator is hidden for one image or fewer, and for types 6 and 7.
        if (type == 6 || type == 7 || urlList.size() < 2) {
            indicatorLayout.setVisibility(8);
        }
    }

    public void initViews() {
        setContentView(R.layout.image);
        personalTopLayout = (RelativeLayout) findViewById(R.id.personal_top);
        (deleteButton = (Button) findViewById(R.id.bund_ignore_btn))
                .setText(context.getResources().getString(R.string.delete));
        View view = findViewById(R.id.main_head);
        mainHead = view;
        int type = imageDisplayType;
        // Types 6 and 7 use the personal top bar. The other types use the shared title bar, which
        // type 5 hides.
        if (type != 6 && type != 7) {
            initTopBar(getResources().getString(R.string.image));
            personalTopLayout.setVisibility(8);
            mainHead.setVisibility(0);
            if (imageDisplayType == 5) {
                mainHead.setVisibility(8);
            }
            backButton = (ImageButton) findViewById(R.id.title_back);
            actionMenuBtn = (ImageButton) findViewById(R.id.actionbar_menu);
        } else if (type == 6) {
            view.setVisibility(8);
            personalTopLayout.setVisibility(0);
            imageDateText = (TextView) findViewById(R.id.image_date);
            imageIndexText = (TextView) findViewById(R.id.image_index);
            backButton = (ImageButton) findViewById(R.id.image_title_back);
            actionMenuBtn = (ImageButton) findViewById(R.id.image_actionbar_menu);
            Logger.log(Log.DEBUG, "yyh 2 imageDiaplay-->" + imageDisplayType + "   menuvisible--->" + actionMenuBtn.getVisibility());
        } else if (type == 7) {
            view.setVisibility(8);
            personalTopLayout.setVisibility(0);
            imageDateText = (TextView) findViewById(R.id.image_date);
            imageIndexText = (TextView) findViewById(R.id.image_index);
            backButton = (ImageButton) findViewById(R.id.image_title_back);
            imageIndexText.setVisibility(0);
            imageDateText.setVisibility(8);
            // Type 7 takes its menu button from the shared bar, not the personal bar.
            actionMenuBtn = (ImageButton) findViewById(R.id.actionbar_menu);
            Logger.log(Log.DEBUG, "yyh 3 imageDiaplay-->" + imageDisplayType + "   menuvisible--->" + actionMenuBtn.getVisibility());
        }
        backButton.setOnClickListener(backClickListener);
        viewPager = (ViewPager) findViewById(R.id.pager);
        backgroundLayout = (RelativeLayout) findViewById(R.id.background_layout);
        setBackgroundButton = (Button) findViewById(R.id.background_btn);
        jumpActivityLayout = (RelativeLayout) findViewById(R.id.jump_activity_layout);
        jumpDetailLayout = (RelativeLayout) findViewById(R.id.jump_detail_layout);
        jumpZanView = (ImageView) findViewById(R.id.jump_zan_view);
        jumpCommentView = (ImageView) findViewById(R.id.jump_comment_view);
        jumpZanCount = (TextView) findViewById(R.id.jump_zan_num);
        jumpCommentCount = (TextView) findViewById(R.id.jump_comment_num);
        detailContent = (EmojiTextView) findViewById(R.id.personal_detail_content);
        jumpZanBtn = (Button) findViewById(R.id.jump_zan_btn);
        jumpCommentBtn = (Button) findViewById(R.id.jump_comment_btn);
        Bitmap likeBitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.friendactivity_comment_likeicon_normal)).getBitmap();
        // Both action icons are scaled to 20dp squares before being set on the buttons.
        BitmapDrawable likeDrawable = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(likeBitmap, DensityUtil.toPx(getResources(), 20),
                        DensityUtil.toPx(getResources(), 20), true));
        jumpZanBtn.setCompoundDrawablesWithIntrinsicBounds(likeDrawable, null, null, null);
        Bitmap writeBitmap = ((BitmapDrawable) getResources()
                .getDrawable(R.drawable.friendactivity_comment_writeicon_normal)).getBitmap();
        BitmapDrawable writeDrawable = new BitmapDrawable(getResources(),
                Bitmap.createScaledBitmap(writeBitmap, DensityUtil.toPx(getResources(), 20),
                        DensityUtil.toPx(getResources(), 20), true));
        jumpCommentBtn.setCompoundDrawablesWithIntrinsicBounds(writeDrawable, null, null, null);
    }

    public void setupPager(String[] urls) {
        // Type 6 shows the post text, time, page label and praise/comment counts over the pager.
        if (imageDisplayType == 6 && friendCircleInfo != null) {
            jumpActivityLayout.setVisibility(0);
            detailContent.setVisibility(0);
            detailContent.setShowType(1);
            detailContent.setEmojiSize(AppContext.FRIEND_CIRCLE_SMILEY_SIZE);
            detailContent.setTextString(friendCircleInfo.getSenderAvatar());
            if (friendCircleInfo.getSenderAvatar() != null && !friendCircleInfo.getSenderAvatar().isEmpty()) {
                detailContent.setBackgroundResource(R.drawable.personal_base_bg);
            } else {
                detailContent.setBackgroundColor(0);
            }
            // sendTime must have at least 19 characters; only the first 19 are shown.
            imageDateText.setText(friendCircleInfo.getSendTime().substring(0, 19));
            List<String> list = indexList;
            String index;
            if (list != null && list.size() > 0) {
                index = indexList.get(detailIndex);
            } else {
                index = "";
            }
            // A single-image post shows no "1/1" label.
            if (index.equals("1/1")) {
                imageIndexText.setVisibility(8);
            } else {
                imageIndexText.setVisibility(0);
                imageIndexText.setText(index);
            }
            List<UserProfile> users = friendCircleInfo.getUsers();
            if (users != null && users.size() > 0) {
                String praisedUsers = "";
                boolean praisedByMe = false;
                for (int i = 0; i < users.size(); i++) {
                    // userId 0 entries are praises and userId 1 entries are comments. Repeated
                    // phones count once, so two praises from A and one comment from B give
                    // zanCount 1 and commentCount 1.
                    Integer userId = users.get(i).getUserId();
                    String phone = users.get(i).getPhone();
                    // A praise by the logged-in user switches the button to cancel. It also keeps
                    // that praise's reply id in iRevertId.
                    if (userId.intValue() == 0
                            && StringUtil.getUserPart(phone).compareToIgnoreCase(getLoginConfig().getUsername()) == 0) {
                        iRevertId = users.get(i).getReply();
                        bPostPraise = false;
                        praisedByMe = true;
                    }
                    if (userId.intValue() == 0) {
                        if (!praisedUsers.contains(phone)) {
                            zanCount++;
                        }
                        if (praisedUsers.length() > 0) {
                            praisedUsers = praisedUsers + phone + ",";
                        } else {
                            praisedUsers = phone + ",";
                        }
                    }
                    if (userId.intValue() == 1) {
                        commentCount++;
                    }
                }
                if (!praisedByMe) {
                    bPostPraise = true;
                }
            } else {
                bPostPraise = true;
            }
            // The praise count is kept in MMKV under "zanCount". Going back resets it to 0.
            MMKV.defaultMMKV().encode("zanCount", zanCount);
            if (zanCount > 0) {
                jumpZanCount.setText("" + zanCount);
            }
            if (commentCount > 0) {
                jumpCommentCount.setText("" + commentCount);
            }
            if (zanCount > 0) {
                jumpZanCount.setVisibility(0);
            } else {
                jumpZanCount.setVisibility(8);
            }
            if (commentCount > 0) {
                jumpCommentCount.setVisibility(0);
            } else {
                jumpCommentCount.setVisibility(8);
            }
            if (bPostPraise) {
                jumpZanBtn.setText(context.getResources().getString(R.string.praise_btn));
            } else {
                jumpZanBtn.setText(context.getResources().getString(R.string.cancel));
            }
            if (!isFriend) {
                jumpActivityLayout.setVisibility(8);
                jumpDetailLayout.setVisibility(8);
                jumpZanBtn.setVisibility(8);
                jumpCommentBtn.setVisibility(8);
            } else {
                jumpActivityLayout.setVisibility(0);
                jumpDetailLayout.setVisibility(0);
                jumpDetailLayout.setOnClickListener(detailClickListener);
                jumpZanBtn.setOnClickListener(zanClickListener);
                jumpCommentBtn.setOnClickListener(commentClickListener);
            }
        }
        // Type 7 shows a 1-based page label. Position 0 of 4 shows "1/4".
        if (imageDisplayType == 7) {
            backgroundLayout.setVisibility(0);
            setBackgroundButton.setVisibility(0);
            int page = position + 1;
            imageIndexText.setText(page + "/" + urlList.size());
            setBackgroundButton.setOnClickListener(setBackgroundClickListener);
        }
        int type = imageDisplayType;
        // Types 1 and 2 give the adapter the message, and types 5 and 6 give it the post list. The
        // other types pass only URLs.
        if (type != 6 && type != 5) {
            if (type != 2 && type != 1) {
                Logger.log(Log.DEBUG, "yyh----adapter===type==>" + imageDisplayType + "  url--->" + urls);
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, imageDisplayType, isSecretPage, urls);
            } else {
                pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, imageDisplayType, isSecretPage, urls,
                        mediaMsg);
            }
        } else {
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, imageDisplayType, isSecretPage, urls,
                    friendCircleInfoList);
        }
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // The first scroll of any kind hides the overlays. The top bar is set to INVISIBLE
                // so it keeps its space.
                if (personalTopLayout.getVisibility() == 0) {
                    Animation topOut = AnimationUtils.loadAnimation(context, R.anim.layout_top_out);
                    Animation bottomOut = AnimationUtils.loadAnimation(context, R.anim.layout_bottom_out);
                    if (imageDisplayType == 6) {
                        personalTopLayout.startAnimation(topOut);
                        jumpActivityLayout.startAnimation(bottomOut);
                        personalTopLayout.setVisibility(4);
                        jumpActivityLayout.setVisibility(8);
                        jumpDetailLayout.setVisibility(8);
                        jumpZanBtn.setVisibility(8);
                        jumpCommentBtn.setVisibility(8);
                    }
                    if (imageDisplayType == 7) {
                        personalTopLayout.startAnimation(topOut);
                        backgroundLayout.startAnimation(bottomOut);
                        personalTopLayout.setVisibility(4);
                        backgroundLayout.setVisibility(8);
                        setBackgroundButton.setVisibility(8);
                    }
                }
            }

            @Override
            public void onPageSelected(int page) {
                ClickTracer.enterPage(page);
                try {
                    if (imageDisplayType == 6) {
                        // friendCircleInfoList and indexList run parallel to the pages, so each
                        // page's post and label are looked up by the page number.
                        friendCircleInfo = friendCircleInfoList.get(page);
                        String pageIndex = indexList.get(page);
                        detailContent.setTextString(friendCircleInfo.getSenderAvatar());
                        if (friendCircleInfo.getSenderAvatar() != null && !friendCircleInfo.getSenderAvatar().isEmpty()) {
                            detailContent.setBackgroundResource(R.drawable.personal_base_bg);
                        } else {
                            detailContent.setBackgroundColor(0);
                        }
                        imageDateText.setText(friendCircleInfo.getSendTime().substring(0, 19));
                        if (pageIndex.equals("1/1")) {
                            imageIndexText.setVisibility(8);
                        } else {
                            imageIndexText.setVisibility(0);
                            imageIndexText.setText(indexList.get(page));
                        }
                        MMKV mmkv = MMKV.defaultMMKV();
                        mmkv.encode("zanCount", 0);
                        List<UserProfile> users = friendCircleInfo.getUsers();
                        // The praise count is rebuilt for the new page's post.
                        zanCount = 0;
                        if (users != null && users.size() > 0) {
                            String praisedUsers = "";
                            boolean praisedByMe = false;
                            for (int i = 0; i < users.size(); i++) {
                                Integer userId = users.get(i).getUserId();
                                String phone = users.get(i).getPhone();
                                if (userId.intValue() == 0 && StringUtil.getUserPart(phone)
                                        .compareToIgnoreCase(ImageActivity.this.getLoginConfig().getUsername()) == 0) {
                                    iRevertId = users.get(i).getReply();
                                    bPostPraise = false;
                                    praisedByMe = true;
                                }
                                if (userId.intValue() == 0) {
                                    if (!praisedUsers.contains(phone)) {
                                        zanCount++;
                                    }
                                    if (praisedUsers.length() > 0) {
                                        praisedUsers = praisedUsers + phone + ",";
                                    } else {
                                        praisedUsers = phone + ",";
                                    }
                                }
                            }
                            if (!praisedByMe) {
                                bPostPraise = true;
                            }
                        } else {
                            bPostPraise = true;
                        }
                        mmkv.encode("zanCount", zanCount);
                        if (bPostPraise) {
                            jumpZanBtn.setText(context.getResources().getString(R.string.praise_btn));
                        } else {
                            jumpZanBtn.setText(context.getResources().getString(R.string.cancel));
                        }
                        // Level 0 posts hide the praise and comment buttons.
                        if (friendCircleInfo.getLevel() == 0) {
                            jumpZanBtn.setVisibility(8);
                            jumpCommentBtn.setVisibility(8);
                        } else {
                            jumpZanBtn.setVisibility(0);
                            jumpCommentBtn.setVisibility(0);
                        }
                        jumpDetailLayout.setOnClickListener(detailClickListener);
                        jumpZanBtn.setOnClickListener(zanClickListener);
                        jumpCommentBtn.setOnClickListener(commentClickListener);
                    }
                    if (imageDisplayType == 7) {
                        imageIndexText.setText((page + 1) + "/" + urlList.size());
                    }
                } finally {
                    ClickTracer.exitPage();
                }
            }

            @Override
            public void onPageScrolled(int page, float offset, int offsetPixels) {}
        });
        int displayType = imageDisplayType;
        // Type 3 shows a delete button instead of the menu. Types 7 and 8 get neither.
        if (displayType == 3) {
            deleteButton.setVisibility(0);
            deleteButton.setOnClickListener(deleteClickListener);
            actionMenuBtn.setVisibility(8);
            Logger.log(Log.DEBUG, "yyh 4 imageDiaplay-->" + imageDisplayType + "   menuvisible--->" + actionMenuBtn.getVisibility());
        } else if (displayType != 7 && displayType != 8) {
            deleteButton.setVisibility(8);
            actionMenuBtn.setVisibility(0);
            actionMenuBtn.setOnClickListener(menuClickListener);
            actionMenuBtn.setEnabled(true);
            Logger.log(Log.DEBUG, "yyh 6 imageDiaplay-->" + imageDisplayType + "   menuvisible--->" + actionMenuBtn.getVisibility());
        } else {
            deleteButton.setVisibility(8);
            actionMenuBtn.setVisibility(8);
            Logger.log(Log.DEBUG, "yyh 5 imageDiaplay-->" + imageDisplayType + "   menuvisible--->" + actionMenuBtn.getVisibility());
        }
        Logger.log(Log.DEBUG, "yyh 5 imageDiaplay-->" + imageDisplayType + "   isSecretPage--->" + isSecretPage);
        // A secret page never shows the menu, whatever the type.
        if (isSecretPage) {
            actionMenuBtn.setVisibility(8);
        }
    }

    /**
     * When bound, the message goes out over the service connection. When not bound, it is stored
     * with status -1 instead.
     */
    public void sendScreenshotMessage(IMMessage message) {
        try {
            IMConnection connection = this.imConnection;
            if (connection != null) {
                connection.sendMessage(message);
            } else {
                message.setSendStatus(-1);
                MessageDao.getInstance(this);
                MessageDao.saveMessage(message);
            }
        } catch (RemoteException e1) {
            e1.printStackTrace();
        }
    }

    public final IMMessage createScreenshotMessage() {
        String time = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
        String text = context.getResources().getString(R.string.message_screenshot);
        IMMessage message = new IMMessage();
        message.setMsgTime(time);
        message.setChatJid(AppConstant.securityAlertJid);
        ScreenshotMessage screenshotMessage = new ScreenshotMessage();
        screenshotMessage.setText(text);
        screenshotMessage.setMsgId(StringUtil.appendRandomSuffix(getLoginConfig().getUsername()));
        Logger.log(Log.DEBUG, "encrypt   screenshotbean  id====>" + screenshotMessage.getMsgId());
        message.setContent(screenshotMessage.toXml());
        return message;
    }

    public void setCurrentPage(int page) {
        viewPager.setCurrentItem(page);
    }

    public final void showDeleteConfirm() {
        dialogHelper.showConfirm("", getResources().getString(R.string.delete_picture),
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), deleteConfirmListener, deleteCancelListener);
    }

    public void dismissProgressDialog() {
        dialogHelper.dismiss();
    }

    public void unbindOpenfireService() {
        // The service is unbound whenever a bind was made, connected or not. The watermark is only
        // removed here in that same case.
        if (serviceBound) {
            unbindService(serviceConnection);
            serviceBound = false;
            if (watermarkView != null) {
                SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
                watermarkView = null;
            }
        }
    }

    @Override
    public void onReleaseHook() {
        // Reads the launch extras for one display type. Types 3, 4, 5, 7 and 8 replace urlList
        // with the "nameList" extra. If that extra is absent, urlList becomes null and listToArray
        // fails in onCreate.
        Intent intent = getIntent();
        imageDisplayType = intent.getIntExtra("imageDisplayType", 1);
        isSecretPage = intent.getBooleanExtra("isSecretPage", false);
        isFromShareActivity = intent.getBooleanExtra("is_from_share_activity", false);
        if (imageDisplayType == 1) {
            filePath = intent.getStringExtra("filePath");
            groupImage = intent.getStringExtra("groupImage");
            MediaMsg msgBean = (MediaMsg) intent.getSerializableExtra("msgBean");
            this.mediaMsg = msgBean;
            if (msgBean != null) {
                String uuid = msgBean.getUuid();
                msgUuid = uuid;
                if (uuid != null) {
                    // The message uuid is preferred as the page key; filePath is only used when
                    // there is no uuid.
                    urlList.add(uuid);
                } else {
                    urlList.add(filePath);
                }
            }
            isShowWmv = intent.getIntExtra("isShowWmv", 0);
            // The watermark is added only if it is requested (isShowWmv 1), not already present,
            // and the activity is in the foreground.
            if (isShowWmv == 1 && watermarkView == null
                    && getAppContext().isRunningForeground(context, getClass().getName())) {
                watermarkView = SelranoUtil.createSelfCard(context);
                SelranoUtil.addWindowView(getApplicationContext(), watermarkView, rootView);
            }
            // The condition groups as (watermark present and not foreground) or isShowWmv == 0. A
            // 0 flag therefore always removes it.
            if (watermarkView != null && !getAppContext().isRunningForeground(context, getClass().getName())
                    || isShowWmv == 0) {
                SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
                watermarkView = null;
            }
        }
        if (imageDisplayType == 2) {
            filePath = intent.getStringExtra("filePath");
            this.mediaMsg = (MediaMsg) intent.getSerializableExtra("msgBean");
            Logger.log(Log.DEBUG, "do===IMageActivity=" + this.mediaMsg);
            Logger.log(Log.DEBUG, "do===IMageActivity=" + filePath);
            Logger.log(Log.DEBUG, "do===IMageActivity=" + msgUuid);
            MediaMsg msgBean = this.mediaMsg;
            if (msgBean != null) {
                String uuid = msgUuid = msgBean.getUuid();
                urlList.add(uuid);
            }
            collectInfo = (ChatRecord) intent.getSerializableExtra("collectInfo");
        }
        if (imageDisplayType == 3) {
            urlList = intent.getStringArrayListExtra("nameList");
        }
        if (imageDisplayType == 4) {
            urlList = intent.getStringArrayListExtra("nameList");
            isShowWmv = intent.getIntExtra("isShowWmv", 0);
            if (isShowWmv == 1 && watermarkView == null
                    && getAppContext().isRunningForeground(this, getClass().getName())) {
                watermarkView = SelranoUtil.createSelfCard(this);
                SelranoUtil.addWindowView(getApplicationContext(), watermarkView, getRootview());
            }
            if (watermarkView != null
                    && !getAppContext().isRunningForeground(this, getAppContext().getClass().getName())
                    || isShowWmv == 0) {
                SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, getRootview());
                watermarkView = null;
            }
        }
        if (imageDisplayType == 8) {
            urlList = intent.getStringArrayListExtra("nameList");
            isShowWmv = intent.getIntExtra("isShowWmv", 0);
            if (isShowWmv == 1 && watermarkView == null && getAppContext().isRunningForeground(context)) {
                watermarkView = SelranoUtil.createSelfCard(context);
                SelranoUtil.addWindowView(getApplicationContext(), watermarkView, rootView);
                // Type 8 watches for screenshots only while the watermark is up. It stops when the
                // watermark is removed below.
                screenshotObserver.startObserving();
            }
            if (watermarkView != null && !getAppContext().isRunningForeground(context) || isShowWmv == 0) {
                SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
                watermarkView = null;
                screenshotObserver.stopObserving();
            }
            Logger.log(Log.DEBUG, "yyh----type==4---urlList-->" + urlList);
        }
        if (imageDisplayType == 5) {
            urlList = intent.getStringArrayListExtra("nameList");
            friendCircleId = intent.getStringExtra("friendCircleID");
            // The post is looked up first in the main table and then in the personal table. Either
            // way, it becomes the only entry in friendCircleInfoList.
            if ((friendCircleInfo = FriendCircleDao.getInstance(context).getRecord(friendCircleId)) == null) {
                friendCircleInfo = FriendCircleDao.getInstance(context).getPersonalRecord(friendCircleId);
            }
            friendCircleInfoList.add(friendCircleInfo);
        }
        if (imageDisplayType == 6) {
            friendCircleId = intent.getStringExtra("friendCircleID");
            isFriend = intent.getBooleanExtra("isFriend", false);
            friendCircleInfo = FriendCircleDao.getInstance(context).getPersonalRecord(friendCircleId);
            String account = intent.getStringExtra("friend_account");
            new ArrayList<>();
            // If the full account finds nothing, the lookup is retried with only the user part of
            // the account.
            List<ChatMessage> records = FriendCircleDao.getInstance(context).getPersonalRecords(account);
            if (records == null || records.isEmpty()) {
                records = FriendCircleDao.getInstance(context).getPersonalRecords(StringUtil.getUserPart(account));
            }
            if (records != null) {
                for (int i = 0; i < records.size(); i++) {
                    ChatMessage record = records.get(i);
                    // Only records whose first receiver is "image" contribute pages.
                    // getReceivers() must be non-empty for such records.
                    if (record.getReceivers() != null && record.getReceivers().get(0).equals("image")) {
                        String id = friendCircleId;
                        if (id != null && id.equals(record.getReply())) {
                            // Records the index where the opened post's first image will sit. With
                            // two earlier posts of 2 and 3 images, detailIndex is 5.
                            detailIndex = urlList.size();
                        }
                        if (record.getReaders() != null && record.getReaders().size() > 0) {
                            // Image URLs come from getReaders(), or from getAtUsers() when there
                            // are no readers.
                            urlList.addAll(record.getReaders());
                            // The record is fetched again by its reply id. The fetched record must
                            // exist and have the same image count, or the parallel lists drift out
                            // of step.
                            ChatMessage personalRecord = FriendCircleDao.getInstance(context)
                                    .getPersonalRecord(record.getReply());
                            int j = 0;
                            // One copy of the post and one "j/n" label are added per image. This
                            // keeps friendCircleInfoList and indexList the same length as urlList.
                            // For a 3-image post, the labels are "1/3", "2/3" and "3/3".
                            while (j < personalRecord.getReaders().size()) {
                                friendCircleInfoList.add(personalRecord);
                                j++;
                                indexList.add(j + "/" + personalRecord.getReaders().size());
                            }
                        } else if (record.getAtUsers() != null && record.getAtUsers().size() > 0) {
                            urlList.addAll(record.getAtUsers());
                            ChatMessage personalRecord = FriendCircleDao.getInstance(context)
                                    .getPersonalRecord(record.getReply());
                            int j = 0;
                            while (j < personalRecord.getAtUsers().size()) {
                                friendCircleInfoList.add(personalRecord);
                                j++;
                                indexList.add(j + "/" + personalRecord.getAtUsers().size());
                            }
                        }
                    }
                }
            }
        }
        if (imageDisplayType == 7) {
            urlList = intent.getStringArrayListExtra("nameList");
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 122 with result 123 means the post was changed in the detail screen. It is
        // reloaded and the praise state is recomputed.
        if (requestCode == 122 && resultCode == 123 && data != null) {
            String id = data.getStringExtra("friendCircleID");
            friendCircleInfo = FriendCircleDao.getInstance(context).getPersonalRecord(id);
            List<UserProfile> users = new ArrayList<>();
            ChatMessage info = friendCircleInfo;
            if (info != null) {
                users = info.getUsers();
            }
            if (users != null && users.size() > 0) {
                boolean praisedByMe = false;
                for (int i = 0; i < users.size(); i++) {
                    Integer userId = users.get(i).getUserId();
                    String phone = users.get(i).getPhone();
                    if (userId.intValue() == 0
                            && StringUtil.getUserPart(phone).compareToIgnoreCase(getLoginConfig().getUsername()) == 0) {
                        iRevertId = users.get(i).getReply();
                        bPostPraise = false;
                        praisedByMe = true;
                    }
                }
                if (!praisedByMe) {
                    bPostPraise = true;
                }
            } else {
                bPostPraise = true;
            }
            if (bPostPraise) {
                jumpZanBtn.setText(context.getResources().getString(R.string.praise_btn));
            } else {
                jumpZanBtn.setText(context.getResources().getString(R.string.cancel));
            }
        } else if (resultCode == 197) {
            new ChatMessage();
            ChatMessage sharedInfo = (ChatMessage) data.getSerializableExtra("friendinfo");
            if (SystemUtil.isNetworkConnected(context)) {
                CommentUtil.showToast(getResources().getString(R.string.collect_already_shared));
                // Online, the post is marked level 2 and sending, and queued for upload. Offline,
                // it is marked level 0 and unsent, and added to the open circle list in sorted
                // order.
                sharedInfo.setLevel(2);
                friendCircleDao.setStateSending(sharedInfo.getReply());
                Intent intent = new Intent(this, FriendCircleService.class);
                intent.putExtra("FriendCircleInfo", sharedInfo);
                FriendCircleService.enqueueCircle(context, intent);
            } else {
                CommentUtil.showToast(getResources().getString(R.string.check_connection));
                sharedInfo.setLevel(0);
                friendCircleDao.setStateUnsent(sharedInfo.getReply());
                if (FriendsCircleActivity.getInstance() != null) {
                    FriendsCircleActivity.friendInfoList.add(sharedInfo);
                    Collections.sort(FriendsCircleActivity.friendInfoList);
                    FriendsCircleActivity.friendInfoList = FriendsCircleActivity.getInstance()
                            .completeFriendItemInfo(FriendsCircleActivity.friendInfoList);
                    if (FriendsCircleActivity.getInstance().friendCircleAdapter != null) {
                        FriendsCircleActivity.getInstance().friendCircleAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else if (requestCode == 111 && resultCode == 200) {
            String leaveMessage = data.getStringExtra("leave_to_friend");
            String roomId = data.getStringExtra("roomId");
            if (leaveMessage != null && leaveMessage.length() > 0) {
                // The forwarded message goes first, then the note. The list is cleared afterwards
                // so later forwards start empty.
                forwardList.add(msgContent);
                forwardList.add(leaveMessage);
                SendMsgService.sendToMany(context, forwardList, roomId);
                forwardList.clear();
            } else {
                // With no note, only the message goes to the room chosen in the picker.
                SendMsgService.sendRoomMessage(context, msgContent, data);
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Flag 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN. It is set before
        // super.onCreate, while the window is still being set up.
        getWindow().setFlags(1024, 1024);
        super.onCreate(savedInstanceState);
        instance = this;
        dialogHelper = new DialogHelper(this);
        // context and rootView must be set before onReleaseHook, because the watermark code there
        // uses both.
        context = getApplicationContext();
        rootView = getRootview();
        bindOpenfireService();
        // The observer must exist before onReleaseHook, because type 8 starts or stops it there.
        screenshotObserver = new ScreenshotObserver(this);
        // The extras must be read first. initViews and setupPager both branch on imageDisplayType
        // and read urlList.
        onReleaseHook();
        initViews();
        // The adapter must exist before initIndicator attaches the indicator to the pager and
        // before setCurrentPage.
        setupPager(getUrlArray());
        int type = imageDisplayType;
        if (type != 6 && type != 7) {
            initIndicator();
        }
        position = getIntent().getIntExtra("position", 0);
        if (imageDisplayType == 6) {
            // For type 6, the page to open comes from where the chosen post's first image landed
            // in urlList, not from the "position" extra.
            position = detailIndex;
        }
        setCurrentPage(position);
        // friendCircleDao is only assigned here. The result-code 197 branch of onActivityResult
        // needs it.
        friendCircleDao = FriendCircleDao.getInstance(context);
        IntentFilter filter = new IntentFilter("imagerevert_update");
        // The receiver is registered with the local broadcast manager. onDestroy must unregister
        // it with that same manager.
        AppContext.getLocalBroadcastManager().registerReceiver(revertUpdateReceiver, filter);
        screenshotObserver.startObserving();
        new ActivityHelper(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The watermark is removed here as well, because unbindOpenfireService only removes it
        // while bound.
        SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
        watermarkView = null;
        screenshotObserver.stopObserving();
        unbindOpenfireService();
        if (revertUpdateReceiver != null) {
            AppContext.getLocalBroadcastManager().unregisterReceiver(revertUpdateReceiver);
        }
        detailClickListener = null;
        zanClickListener = null;
        commentClickListener = null;
        setBackgroundClickListener = null;
        // The static instance is cleared so getInstance returns null after destroy.
        instance = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Keycode 4 is KEYCODE_BACK. Only the first press counts, not auto-repeats.
        if (keyCode == 4 && event.getRepeatCount() == 0) {
            Logger.debug("FLAGE-onkeydown", "enter");
            // Type 3 returns the current list with code 104, as the back button does. The other
            // types return 99.
            if (imageDisplayType == 3) {
                Intent intent = new Intent();
                intent.putStringArrayListExtra("nameList", (ArrayList<String>) urlList);
                setResult(104, intent);
            } else {
                setResult(99, new Intent());
            }
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Type 2 always shows the watermark. The other types show it only when isShowWmv is 1.
        if ((isShowWmv == 1 || imageDisplayType == 2) && watermarkView == null
                && getAppContext().isRunningForeground(context)) {
            watermarkView = SelranoUtil.createSelfCard(context);
            SelranoUtil.addWindowView(getApplicationContext(), watermarkView, rootView);
            screenshotObserver.startObserving();
        }
        // The condition groups as (present and not foreground) or (flag off and not type 2).
        if (watermarkView != null && !getAppContext().isRunningForeground(context)
                || isShowWmv == 0 && imageDisplayType != 2) {
            SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
            watermarkView = null;
            screenshotObserver.stopObserving();
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // The watermark is always removed on stop. onResume adds it back if the conditions still
        // hold.
        SelranoUtil.removeWindowView(getApplicationContext(), watermarkView, rootView);
        watermarkView = null;
    }

    /**
     * Merges the server's comment changes into the local store for the current post, then reloads
     * the post's users. This runs off the main thread.
     */
    public boolean refreshDetailList() {
        FriendCircleDao friendDao = FriendCircleDao.getInstance(context);
        TextApi textApi = new TextApi(context);
        List<UserProfile> comments = new ArrayList<>();
        new ArrayList<>();
        List<UserProfile> revertInfos = new ArrayList<>();
        List<UserProfile> newComments = new ArrayList<>();
        List<UserProfile> localComments = friendDao.getCommentsOf(friendCircleInfo.getReply(), 2);
        // The last local comment's city field is sent as the starting point for the server query.
        // It is null when there are no local comments.
        String time = localComments != null && localComments.size() > 0
                ? localComments.get(localComments.size() - 1).getCity() : null;
        String result = textApi.getFriendCircleInfoRevertByIdAndTime(new DefaultResultListener(), friendCircleInfo.getReply(), time,
                getLoginConfig().getUsername());
        if (result != null) {
            revertInfos = new FriendCircleManager(context).parseRevertInfos(result);
        }
        if (localComments != null) {
            comments.addAll(localComments);
        }
        if (revertInfos != null) {
            // Local comments that the server also returned are dropped. The loop walks backwards
            // so removals don't shift unvisited indices.
            for (int i = comments.size() - 1; i >= 0; i--) {
                for (int j = 0; j < revertInfos.size(); j++) {
                    if (comments.get(i).getReply().equals(revertInfos.get(j).getReply())) {
                        comments.remove(i);
                        break;
                    }
                }
            }
            for (int i = 0; i < revertInfos.size(); i++) {
                // Only server entries with level 1 are added back.
                if (revertInfos.get(i).getLevel() == 1) {
                    newComments.add(revertInfos.get(i));
                }
            }
            comments.addAll(newComments);
        }
        if (comments.size() > 0) {
            List<UserProfile> visibleComments = new ArrayList<>();
            for (int i = 0; i < comments.size(); i++) {
                // Every comment is stamped with the post's reply id before it is saved.
                comments.get(i).setGender(friendCircleInfo.getReply());
                if (comments.get(i).getLevel() == 1) {
                    visibleComments.add(comments.get(i));
                }
            }
            friendDao.updateComments(comments, 2);
            List<UserProfile> updatedComments = friendDao.getCommentsOf(friendCircleInfo.getReply(), 2);
            friendCircleInfo.setUsers(updatedComments);
        }
        // Always returns true.
        return true;
    }

    public void showProgressDialog(String text) {
        dialogHelper.showProgress("", text, null, false);
    }

    // Watches the media store for new screenshots while the watermark is shown
    public class ScreenshotObserver extends ContentObserver {
        public int lastCount;
        public String lastPath;
        public ScreenshotObserver observer;
        public Context context;

        public ScreenshotObserver(Context context) {
            // A null Handler means onChange is delivered on a binder thread, not the main thread.
            super(null);
            this.context = context;
        }

        public final void handleScreenshot(String path) {
            Message message = new Message();
            message.what = 1;
            // Nothing is copied or reported unless the watermark is on screen.
            if (watermarkView != null) {
                // The copy in app storage is named after the last path segment. For example,
                // "/a/b/shot.png" is copied as "shot.png" under getFilesDir().
                String[] parts = path.split("/");
                String fileName;
                if (parts.length > 0) {
                    fileName = parts[parts.length - 1];
                } else {
                    fileName = path;
                }
                Logger.log(Log.DEBUG, "encrypt screenobserve--path -->" + fileName);
                try {
                    FileInputStream inputStream = new FileInputStream(path);
                    FileOutputStream outputStream = context.openFileOutput(fileName, 0);
                    byte[] buffer = new byte[2048];
                    while (true) {
                        int read = inputStream.read(buffer);
                        if (read == -1) {
                            break;
                        }
                        outputStream.write(buffer, 0, read);
                        Logger.log(Log.DEBUG, "encrypt   save to db size--->" + read);
                    }
                    inputStream.close();
                    outputStream.flush();
                    outputStream.close();
                    String copyPath = context.getFilesDir().getAbsolutePath() + File.separator + fileName;
                    Bundle bundle = new Bundle();
                    // The handler gets the original path, not the copy's path.
                    bundle.putString("path", path);
                    Logger.log(Log.DEBUG, "encrypt screen absolute--path -->" + copyPath);
                    message.setData(bundle);
                } catch (Exception e1) {
                    e1.printStackTrace();
                    Bundle bundle = new Bundle();
                    bundle.putString("path", "");
                    message.setData(bundle);
                    Logger.log(Log.DEBUG, "encrypt get screen absolute--path -Exception  ->");
                }
                // onChange runs with a null Handler, so it is not on the main thread. Posting here
                // moves the work onto the handler created with the activity.
                screenshotHandler.sendMessage(message);
            }
        }

        // dateAdded is in seconds
        public final boolean isRecent(long dateAdded) {
            // dateAdded is in seconds and the clock is in milliseconds, so it is scaled by 1000
            // first. A row added at 1,000 s counts as recent while now is under 1,001,500 ms; a
            // gap of 1,200 ms passes and 1,600 ms does not.
            return System.currentTimeMillis() - dateAdded * 1000L < 1500L;
        }

        public final boolean isScreenshot(String path) {
            String lowerCase = path.toLowerCase();
            return lowerCase.contains("screenshot") || lowerCase.contains("\u622a\u5c4f");
        }

        public final void register() {
            // On API 28 and below, only the collection URI itself is watched. From API 29,
            // descendant URIs also trigger onChange, so per-item notifications are caught.
            if (Build.VERSION.SDK_INT <= 28) {
                context.getContentResolver()
                        .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, false, this);
            } else {
                context.getContentResolver()
                        .registerContentObserver(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, true, this);
            }
        }

        public void startObserving() {
            Logger.log(Log.DEBUG, "yyh--------startObserve====>");
            // The observer that actually registers is a second instance, created once and reused.
            // stopObserving unregisters that same instance, never this one.
            if (observer == null) {
                observer = new ScreenshotObserver(context);
            }
            observer.register();
        }

        public void stopObserving() {
            ScreenshotObserver current = observer;
            if (current != null) {
                current.unregister();
            }
        }

        public final void unregister() {
            context.getContentResolver().unregisterContentObserver(this);
        }

        @Override
        public void onChange(boolean selfChange) {
            super.onChange(selfChange);
            // "_data" is the file path and "date_added" is in seconds; isRecent relies on that
            // unit.
            String[] projection = {"date_added", "_data"};
            Cursor cursor = null;
            try {
                cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection,
                        null, null, "date_modified desc");
                if (cursor == null) {
                    return;
                }
                int count = cursor.getCount();
                // The first change is always checked because lastCount starts at 0. After that, a
                // change only counts if the row total has grown, so deletions and edits to
                // existing rows are skipped.
                if (lastCount != 0 && lastCount >= count) {
                    return;
                }
                lastCount = count;
                // The query sorts by date_modified descending, so the first row is the most
                // recently changed image.
                if (cursor.moveToFirst()) {
                    lastPath = cursor.getString(cursor.getColumnIndex("_data"));
                    // A row must be both recent and have a screenshot-like path. Older images that
                    // show up late in the media store are ignored.
                    if (isRecent(cursor.getLong(cursor.getColumnIndex("date_added"))) && isScreenshot(lastPath)) {
                        handleScreenshot(lastPath);
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            } finally {
                if (cursor != null) {
                    try {
                        cursor.close();
                    } catch (Exception e2) {
                        e2.printStackTrace();
                    }
                }
            }
        }
    }
}
