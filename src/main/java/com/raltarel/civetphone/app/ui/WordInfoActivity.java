/*
 * Shows one saved chat message in detail, either text, an audio clip or an image, along with the
 * sender's avatar and name and the send and collect times, and offers delete and forward actions.
 * onCreate reads the record from the launching intent, and initView then shows the layout that
 * matches the message type. Delete hands the record back to the caller with result code 1. Forward
 * opens a contact picker, and onActivityResult sends the message XML to the chosen room. Audio is
 * decoded from base64 into a cache file, played by a MediaPlayer, and tracked by a Handler that
 * polls every 200 ms; a duration measured during play can be written back to the collect store on
 * leaving.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnBufferingUpdateListener;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupMenu.OnMenuItemClickListener;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.download.ImageDownloader;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.FriendCircleService;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.User;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import app.store.CollectDao;
import app.store.FriendCircleDao;

import app.brocast.SpanLinkMovement;

import app.model2.ChatRecord;
import model.FriendCircleInfo;

import app.message.BaseMsg;
import app.message.MediaMsg;
import app.message.NormalMessage;

import app.contact.ImageCache;

import selrano.config.AppConstant;

import logging.Logger;

import trace.ClickTracer;

import app.util.ActivityHelper;
import util.DateUtil;
import app.util.ImageUtils;
import util.StringUtil;
import app.util.SystemUtil;
import app.util.ToastUtil;
import app.util.UserResolver;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Formatter;
import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

/**
 * 收藏消息详细界面
 * 
 */
@SuppressLint({"NewApi", "WrongViewCast"})
public class WordInfoActivity extends BaseActivity
{
    /** 用户名,发送时间,收藏时间 */
    private TextView fromNameText, sendTimeText, collectTimeText;

    // Sender avatar; initView sets its type to 1 and its corner radius to 8, then loads the
    // sender's avatar into it.
    private RoundRectImageView headImage;

    /** 返回键,菜单键 */
    private ImageButton backButton, menuButton;

    /** 删除键,转发键 */
    private Button deleteButton, shareButton;

    // File name appended to folderPath; writeSamples writes the decoded audio there and
    // completionListener deletes it.
    public static String tempFileName = "tmp.mp3";

    // Player for the audio clip. It stays null until the first play click creates it through
    // writeSamples and prepareAudio, and goes back to null on completion, on a failed prepare or
    // on destroy. playClickListener uses the null check to choose between creating a player and
    // resuming one.
    private MediaPlayer mediaPlayer = null;

    // Main-thread handler that runs progressUpdater; it is also passed to the image downloader.
    private Handler handler = new Handler();

    // Record from the launching intent. Its data is the message, its name and id hold time
    // strings, its code identifies the sender, and its hash is the key for the store update in
    // back.
    private ChatRecord collectInfo;

    // Set to the collection_text string in onCreate; parserIntent appends the formatted time, and
    // initView displays the result.
    private String timeLabel;

    // Sender resolved from the record's code. When it is null, the name and avatar views are left
    // as the layout set them.
    private User user;

    /** 收藏的消息 */
    private BaseMsg message = null;

    // Clip length in milliseconds as measured by the player when the saved length was zero. A
    // value of -1 means nothing was measured, and back writes the value to the store only when it
    // differs from -1.
    private long duration = -1;

    // Playback percentage from 0 to 100, set by progressUpdater.
    private ProgressBar progressBar;

    // audioDuration shows the elapsed time and wholeTime shows the saved total length.
    private TextView audioDuration, wholeTime;

    private ImageView audioPlayButton;

    // Buffer behind timeFormatter; formatDuration empties it before each call so the returned
    // string holds only the latest value.
    private StringBuilder timeBuilder;

    private Formatter timeFormatter;

    private LinearLayout audioLayout;

    // True when the audio message's saved duration is 0. This lets preparedListener record the
    // real length and lets back save it.
    private boolean durationUnknown = false;

    // Store used by onActivityResult to mark a friend-circle share as sent or to reset its send
    // state.
    private FriendCircleDao collectManager;

    /** 菜单键监听事件 */
    private OnClickListener menuClickListener = new OnClickListener()
    {

        // Builds a themed popup menu anchored to menuButton and handles its item clicks.
        @SuppressLint("NewApi")
        @Override
        public void onClick(View v)
        {
            // Paired with onClickEnd in the finally block, so the end of the click is recorded
            // even if the handler throws.
            ClickTracer.onClickStart(v);
            try
            {
                PopupMenu menu = null;
                // Theme index 0 and 1 each pick a matching style and menu resource; any other
                // value falls through to the third style and the default menu.
                int themeValue = AppContext.themeIndex;
                if (themeValue == 0)
                {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(WordInfoActivity.this, R.style.top_bar_menu1);
                    menu = new PopupMenu(wrapper, menuButton);
                    menu.getMenuInflater().inflate(R.menu.collect_word_menu1, menu.getMenu());
                }
                else if (themeValue == 1)
                {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(WordInfoActivity.this, R.style.top_bar_menu2);
                    menu = new PopupMenu(wrapper, menuButton);
                    menu.getMenuInflater().inflate(R.menu.collect_word_menu2, menu.getMenu());
                }
                else
                {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(WordInfoActivity.this, R.style.top_bar_menu3);
                    menu = new PopupMenu(wrapper, menuButton);
                    menu.getMenuInflater().inflate(R.menu.collect_word_menu, menu.getMenu());
                }

                // 删除分享给朋友的事件
                if (message.getType() == BaseMsg.MsgType.audio)
                {
                    menu.getMenu().removeItem(R.id.menu_share_friend);
                }

                try
                {
                    // Finds PopupMenu's private mPopup field by reflection and calls
                    // setForceShowIcon(true) on it so item icons are drawn. Any failure is printed
                    // and the menu is still shown, just without icons.
                    Field[] fields = menu.getClass().getDeclaredFields();
                    for (Field field : fields)
                    {
                        if ("mPopup".equals(field.getName()))
                        {
                            field.setAccessible(true);
                            Object menuPopupHelper = field.get(menu);
                            Class<?> classPopupHelper = Class.forName(menuPopupHelper.getClass().getName());
                            Method setForceIcons = classPopupHelper.getMethod("setForceShowIcon", boolean.class);
                            setForceIcons.invoke(menuPopupHelper, true);
                            break;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
                menu.getMenu().removeItem(R.id.menu_share_friend);

                // Delete repeats the delete button's result, send-to-contact repeats the forward
                // button, and share-to-friend opens the post screen with either an image path or
                // the text.
                menu.setOnMenuItemClickListener(new OnMenuItemClickListener()
                {

                    @Override
                    public boolean onMenuItemClick(MenuItem arg0)
                    {
                        Intent intent;
                        switch (arg0.getItemId())
                        {
                            // Result code 1 with the record in the "collectInfo" extra is the
                            // delete signal to the caller, the same as deleteClickListener sends.
                            case R.id.menu_delete:
                                intent = new Intent();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("collectInfo", collectInfo);
                                intent.putExtras(bundle);
                                setResult(1, intent);
                                WordInfoActivity.this.finish();
                                break;
                            case R.id.menu_send_contacter:
                                intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                                ArrayList<String> forwardMsgList = new ArrayList<String>();
                                String xml = message.toXml();
                                forwardMsgList.add(xml);
                                intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
                                // XML that contains "<BINVAL>" carries a binary payload and is
                                // labelled as a picture. Any other XML is treated as text, so the
                                // message is cast to NormalMessage to get the preview name.
                                if (xml.contains("<BINVAL>"))
                                {
                                    intent.putExtra("for_type", getString(R.string.fa_picture));
                                }
                                else
                                {
                                    intent.putExtra("for_cover", R.drawable.favorite_message);
                                    intent.putExtra("for_name", ((NormalMessage) message).getText());
                                    intent.putExtra("for_type", getString(R.string.word));
                                }
                                // Request code 111 sends the picker's answer to the forwarding
                                // branch of onActivityResult.
                                WordInfoActivity.this.startActivityForResult(intent, 111);
                                break;
                            case R.id.menu_share_friend:
                                intent = new Intent();
                                intent.setClass(context, PostWordPictureActivity.class);
                                if (imageMessage != null)
                                {
                                    String downPath = imageMessage.getUuid();
                                    if (downPath.contains("http://"))
                                    {
                                        String type = downPath.substring(downPath.lastIndexOf("."), downPath.length());
                                        if (type.contains("&scale"))
                                        {
                                            type = downPath.substring(downPath.lastIndexOf("."), downPath.lastIndexOf("&"));
                                        }
                                        downPath = downPath.substring(0, downPath.lastIndexOf(".")) + type;
                                    }
                                    // After every "//" is collapsed to "/", a path that lies under
                                    // neither the internal files directory nor the external
                                    // storage path gets the app files path, the chat image folder
                                    // and the sender's user part put in front of it.
                                    String collectPath = downPath.replaceAll("//", "/");
                                    if (!collectPath.contains(AppContext.getAppContext().getFilesDir().toString())
                                            && !collectPath.contains(AppConstant.externalStoragePath))
                                    {
                                        collectPath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator + StringUtil.getUserPart(collectInfo.getCode()) + File.separator + collectPath;
                                    }
                                    intent.putExtra("collectPath", collectPath);
                                }
                                else if (message.getType() == BaseMsg.MsgType.normal)
                                {
                                    String content = ((NormalMessage) message).getText().toString();
                                    intent.putExtra("collectContent", content);
                                }
                                // Request code 196 is used for the friend-circle post screen; its
                                // answer is handled by result code 197 in onActivityResult.
                                WordInfoActivity.this.startActivityForResult(intent, 196);
                                break;
                            default:
                                // Any other menu item only shows the no_function toast.
                                ToastUtil.showText(getApplicationContext(), context.getResources().getString(R.string.no_function), 1);
                        }
                        return false;
                    }
                });
                menu.show();
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // Result code 197 is checked for any request code. The "friendinfo" extra carries the
        // post, and its reply value is the key into collectManager.
        if (resultCode == 197)
        {
            FriendCircleInfo info = new FriendCircleInfo();

            info = (FriendCircleInfo) data.getSerializableExtra("friendinfo");

            // When online, the post gets level 2, is marked as sent and is queued to
            // FriendCircleService. When offline, it gets level 0 and its send state is reset.
            if (SystemUtil.isNetworkConnected(context))
            {
                com.raltarel.view.widget.TipToast.show(this.getResources().getString(R.string.collect_already_shared));
                info.setLevel(2);
                collectManager.markSent(info.getReply());
                Intent friendCircleService = new Intent(WordInfoActivity.this, FriendCircleService.class);
                friendCircleService.putExtra("FriendCircleInfo", info);
                FriendCircleService.enqueueCircle(context, friendCircleService);
            }
            else
            {
                com.raltarel.view.widget.TipToast.show(this.getResources().getString(R.string.check_connection));
                info.setLevel(0);
                collectManager.resetSendState(info.getReply());
            }
        }
        else if (requestCode == 111 && resultCode == 200)
        {
            String leaveWord_to_friend = data.getStringExtra("leave_to_friend");
            String roomId = data.getStringExtra("roomId");
            if (leaveWord_to_friend != null && leaveWord_to_friend.length() > 0)
            {
                forwardList.add(message.toXml());
                forwardList.add(leaveWord_to_friend);
                SendMsgService.sendToMany(context, forwardList, roomId);
                forwardList.clear();
            }
            else
            {
                SendMsgService.sendRoomMessage(context, message.toXml(), data);
            }
        }
    }

    // Stops and releases any player. playing is static and outlives this instance, so it is reset
    // here.
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if (mediaPlayer != null)
        {
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
            playing = false;
        }
    }

    // Pauses without releasing, so a later play click resumes with start(). audioPlayButton is
    // looked up in initView for every message type, so it exists here even for text and image
    // messages.
    @Override
    public void onPause()
    {
        super.onPause();
        if (mediaPlayer != null && mediaPlayer.isPlaying())
        {
            mediaPlayer.pause();
            playing = false;
        }
        audioPlayButton.setImageResource(R.drawable.icon_videoplay_start);
        handler.removeCallbacks(progressUpdater);
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        // parserIntent must run before initView, because initView reads collectInfo, message, user
        // and timeLabel, and timeLabel must already hold the label string that parserIntent
        // appends to.
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.word_info);
        initTopBar(getResources().getString(R.string.detail));

        timeLabel = this.getResources().getString(R.string.collection_text);

        collectManager = FriendCircleDao.getInstance(context);

        parserIntent();
        initView();

        new ActivityHelper(this);
    }

    // Set only for image messages, and taken from the separate "msgBean" extra rather than from
    // the record. When it is not null, share-to-friend uses an image path instead of text.
    private MediaMsg imageMessage = null;

    private LinearLayout imageLayout;

    private LinearLayout textLayout;

    private EmojiTextView wordContent;

    // Scratch list that is filled and then cleared within one call to onActivityResult.
    private ArrayList<String> forwardList = new ArrayList<String>();

    private ImageView contentImage;

    @Override
    public void parserIntent()
    {
        // The "collectInfo" extra is required, because every later step reads from it. The
        // record's name holds the collect time, reformatted from "yyyy-MM-dd HH:mm:ss" to "yyyy/MM/dd
        // HH:mm" and appended to the label.
        collectInfo = (ChatRecord) getIntent().getSerializableExtra("collectInfo");
        // The record's data is the message object that drives the layout choice and the
        // forwarding.
        message = collectInfo.getData();
        String time = collectInfo.getName();
        time = DateUtil.convertDateFormat(time, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd HH:mm");// 更改时间样式
        timeLabel = timeLabel + time;
        String collectTime = collectInfo.getId();
        collectTime = DateUtil.convertDateFormat(collectTime, "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd  HH:mm");
        // May return null; initView then skips the name and avatar.
        user = UserResolver.resolveUser(context, collectInfo.getCode());
    }

    /** 消息时间,头像,昵称,菜单栏 */
    public void initView()
    {
        // Wires the header and buttons for every message type, then shows exactly one content
        // layout chosen by message type. Other types show only the header.
        deleteButton = (Button) this.findViewById(R.id.button_delete);
        deleteButton.setOnClickListener(deleteClickListener);
        shareButton = (Button) this.findViewById(R.id.share_collect);
        shareButton.setOnClickListener(shareClickListener);
        backButton = (ImageButton) this.findViewById(R.id.title_back);
        backButton.setOnClickListener(backClickListener);

        headImage = (RoundRectImageView) this.findViewById(R.id.msg_fromhead_image);

        headImage.setType(1);
        headImage.setBorderRadius(8);
        fromNameText = (TextView) this.findViewById(R.id.msg_fromname_text);
        sendTimeText = (TextView) this.findViewById(R.id.msg_send_time);
        audioPlayButton = (ImageView) this.findViewById(R.id.audio_play_bnt);
        collectTimeText = (TextView) this.findViewById(R.id.word_collect_time);
        // The send time comes from the record's id, formatted with two spaces between the date and
        // the time.
        sendTimeText.setText(DateUtil.convertDateFormat(collectInfo.getId(), "yyyy-MM-dd HH:mm:ss", "yyyy/MM/dd  HH:mm"));
        collectTimeText.setText(timeLabel);
        if (user != null)
        {
            fromNameText.setText(user.getName());

            // Subscription senders fall back to a different default icon than people do.
            if (StringUtil.isSubscribe(collectInfo.getCode()))
            {
                // 订阅号
                ImageUtils.loadAvatarOrDefault(context, user.getJid(), user.getRemark(), headImage, R.drawable.selrano_icon1);
            }
            else
            {
                ImageUtils.loadAvatarOrDefault(context, user.getJid(), user.getRemark(), headImage, R.drawable.pin_person_nophoto_50);
            }
        }

        menuButton = (ImageButton) this.findViewById(R.id.actionbar_menu);
        // The menu button is hidden, although its listener is still attached.
        menuButton.setVisibility(View.GONE);
        menuButton.setOnClickListener(menuClickListener);

        if (message.getType() == BaseMsg.MsgType.normal)
        {
            initTextView();
        }
        else if (message.getType() == BaseMsg.MsgType.audio)
        {
            initAudioView();
        }
        else if (message.getType() == BaseMsg.MsgType.image)
        {
            // The image message is read from the "msgBean" intent extra, not from the record's
            // data.
            imageMessage = (MediaMsg) getIntent().getSerializableExtra("msgBean");
            initImageView();
        }
    }

    @SuppressLint("WrongViewCast")
    private void initAudioView()
    {
        // A saved duration of zero marks the length as unknown, so it will be measured during
        // playback.
        if (((MediaMsg) this.message).getDuration() == 0)
        {
            durationUnknown = true;
        }

        timeBuilder = new StringBuilder();
        // Formatter that writes into timeBuilder and uses the device locale.
        timeFormatter = new Formatter(timeBuilder, Locale.getDefault());

        audioLayout = (LinearLayout) this.findViewById(R.id.audio_layout);
        audioPlayButton = (ImageView) this.findViewById(R.id.audio_play_bnt);
        audioDuration = (TextView) this.findViewById(R.id.audio_duration);
        wholeTime = (TextView) this.findViewById(R.id.whole_time);
        progressBar = (ProgressBar) this.findViewById(R.id.mediacontroller_progress);
        audioLayout.setVisibility(View.VISIBLE);
        audioPlayButton.setOnClickListener(playClickListener);
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        // The button's tag holds the base64 audio payload, which playClickListener decodes on the
        // first play.
        audioPlayButton.setTag(((MediaMsg) message).getBinValue());
        // The total length is formatted from the saved milliseconds, so an unknown length shows as
        // "00:00".
        wholeTime.setText(formatDuration(((MediaMsg) message).getDuration()));
        audioDuration.setText(formatDuration(0));

    }

    // Resolves filePath in order. First comes the message's file path if it lies under the
    // internal files directory or the external storage path. Next comes the uuid if it lies under
    // either of those. Otherwise a path is built from the app files path, the chat image folder,
    // the sender's user part and the uuid.
    private void initImageView()
    {
        imageLayout = (LinearLayout) this.findViewById(R.id.image_layout);
        contentImage = (ImageView) this.findViewById(R.id.iamge_content);
        imageLayout.setVisibility(View.VISIBLE);
        String fileName = imageMessage.getUuid();

        Logger.log(Log.DEBUG, "do====WordInfoActivity init Imagelayout ==fileName " + fileName);
        Logger.log(Log.DEBUG, "do====WordInfoActivity init Imagelayout ==FilePath " + imageMessage.getFilePath());
        if ((imageMessage.getFilePath() != null && imageMessage.getFilePath().contains(AppContext.getAppContext().getFilesDir().toString()))
                || (imageMessage.getFilePath() != null && imageMessage.getFilePath().contains(AppConstant.externalStoragePath)))
        {
            filePath = imageMessage.getFilePath();
        }
        else if (fileName.contains(AppContext.getAppContext().getFilesDir().toString())
                || fileName.contains(AppConstant.externalStoragePath))
        {
            filePath = fileName;
        }
        else
        {
            filePath = AppConstant.appFilesPath + File.separator + ImageUtils.chatImgDir + File.separator + StringUtil.getUserPart(collectInfo.getCode()) + File.separator + fileName;
        }
        // If the cache returns no drawable, the image is downloaded from the cleaned uuid into the
        // chat image folder for this sender at 500 by 500, the same trimming the share menu
        // applies.
        ImageCache.loadMiddleDefaultDrawable(filePath, contentImage, new ImageCache.ImageCallback()
        {
            @Override
            public void onDrawableLoaded(Drawable drawable, ImageView imageView, String imageUrl)
            {
                if (drawable != null)
                {
                    imageView.setImageDrawable(drawable);
                }
                else
                {
                    String downPath = imageMessage.getUuid();
                    if (downPath.contains("http://"))
                    {
                        String type = downPath.substring(downPath.lastIndexOf("."), downPath.length());
                        if (type.contains("&scale"))
                        {
                            type = downPath.substring(downPath.lastIndexOf("."), downPath.lastIndexOf("&"));
                        }
                        downPath = downPath.substring(0, downPath.lastIndexOf(".")) + type;
                    }
                    ImageDownloader.getInstance().showImageWithHandler(imageView, downPath, ImageUtils.chatImgDir + File.separator + StringUtil.getUserPart(collectInfo.getCode()), 500, 500,
                            handler);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, ImageView imageView)
            {
            }
        });
        // A tap opens ImageActivity with the resolved path, the message, the record and display
        // type 2.
        contentImage.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                ClickTracer.onClickStart(v);
                try
                {
                    Intent fullImage = new Intent(context, ImageActivity.class);
                    fullImage.putExtra("filePath", filePath);
                    fullImage.putExtra("msgBean", imageMessage);
                    fullImage.putExtra("collectInfo", collectInfo);
                    fullImage.putExtra("imageDisplayType", 2);
                    WordInfoActivity.this.startActivity(fullImage);
                }
                finally
                {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    // Shows the message text with clickable link spans, using show type 2 of EmojiTextView.
    private void initTextView()
    {
        textLayout = (LinearLayout) this.findViewById(R.id.text_layout);
        wordContent = (EmojiTextView) this.findViewById(R.id.word_content);
        textLayout.setVisibility(View.VISIBLE);
        String content = ((NormalMessage) this.message).getText().toString();
        if (content != null)
        {
            wordContent.setMovementMethod(SpanLinkMovement.getInstance());
            wordContent.setLinksClickable(true);
            wordContent.setShowType(2);
            wordContent.setTextString(content);
        }
        else
        {
            wordContent.setText(content);
        }

    }

    /** 返回按钮监听事件 */
    private OnClickListener backClickListener = new OnClickListener()
    {
        // Goes through back() so that a measured audio length is saved before closing.
        @Override
        public void onClick(View arg0)
        {
            ClickTracer.onClickStart(arg0);
            try
            {
                back();
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    /** 监听返回键 */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The back key is sent through back() for the same reason as the back button.
        int keyCodeBack = KeyEvent.KEYCODE_BACK;
        if (keyCode == keyCodeBack)
        {
            back();
        }
        return false;
    }

    // When the clip's length was unknown and has since been measured, stores it in the message,
    // writes the message's string form as the record's key and data, and updates the collect store
    // by the record's hash before finishing.
    private void back()
    {
        Logger.log(Log.DEBUG, "backliang video -------back> duration : " + duration);
        if (durationUnknown && duration != -1)
        {
            ((MediaMsg) message).setDuration(duration);
            String msg = message.toString();
            collectInfo.setKey(msg);
            collectInfo.setData(message);
            CollectDao.getInstance(context).updateContent(collectInfo.getHash(), msg);
        }
        WordInfoActivity.this.finish();
    }

    /** 删除按钮监听事件 */
    private OnClickListener deleteClickListener = new OnClickListener()
    {
        // Returns the record to the caller with result code 1 and closes; the caller deletes it.
        @Override
        public void onClick(View arg0)
        {
            ClickTracer.onClickStart(arg0);
            try
            {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putSerializable("collectInfo", collectInfo);
                intent.putExtras(bundle);
                setResult(1, intent);
                WordInfoActivity.this.finish();
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    /** 转发按钮监听事件 */
    private OnClickListener shareClickListener = new OnClickListener()
    {
        @Override
        public void onClick(View arg0)
        {
            ClickTracer.onClickStart(arg0);
            try
            {
                Intent intent = new Intent(context, RepeatMessageHasSearchActivity.class);
                ArrayList<String> forwardMsgList = new ArrayList<String>();
                String xml = message.toXml();
                forwardMsgList.add(xml);
                intent.putStringArrayListExtra("forwardMsgList", forwardMsgList);
                if (xml.contains("<BINVAL>"))
                {

                    // A forwarded audio clip carries its formatted length and the video cover;
                    // other binary payloads are labelled as pictures.
                    if (((MediaMsg) message).getType().equals(BaseMsg.MsgType.audio))
                    {
                        intent.putExtra("voice_duration", WordInfoActivity.this.formatDuration(((MediaMsg) message).getDuration()));
                        intent.putExtra("for_type", getString(R.string.audio));
                        intent.putExtra("for_cover", R.drawable.pic_video);

                    }
                    else
                    {
                        intent.putExtra("for_type", getString(R.string.fa_picture));
                    }

                }
                else
                {
                    intent.putExtra("for_cover", R.drawable.favorite_message);
                    intent.putExtra("for_name", ((NormalMessage) message).getText());
                    intent.putExtra("for_type", getString(R.string.word));
                }
                WordInfoActivity.this.startActivityForResult(intent, 111);
            }
            finally
            {
                ClickTracer.onClickEnd();
            }
        }
    };

    // Path resolved by initImageView and passed to ImageActivity when the image is tapped.
    private String filePath = null;

    /* 时间格式 */
    public String formatDuration(long duration)
    {
        // Converts milliseconds to whole seconds, then splits them. For example, 3,725,000 ms
        // gives 3725 s, which is 1 hour, 2 minutes and 5 seconds, and formats as "1:02:05". 65,000
        // ms has no hours and formats as "01:05".
        long second = duration / 1000;
        long sceond = second % 60;
        long minute = (second / 60) % 60;
        long hour = (second / 60) / 60;

        // Formatter appends to timeBuilder, so the builder is emptied first to keep earlier output
        // out of the result.
        timeBuilder.setLength(0);

        if (hour > 0)
        {
            return timeFormatter.format("%d:%02d:%02d", hour, minute, sceond).toString();
        }
        else
        {
            return timeFormatter.format("%02d:%02d", minute, sceond).toString();
        }
    }

    // True while playback is running, and checked by playClickListener to choose between pause and
    // play. It is static, so it is shared across instances.
    private static boolean playing = false;

    // Obtained in initAudioView; completionListener unregisters sensorListener through it.
    private SensorManager sensorManager = null;

    private SensorEventListener sensorListener = new SensorEventListener()
    {
        @Override
        public void onAccuracyChanged(Sensor sensor, int arg1)
        {
        }

        @Override
        public void onSensorChanged(SensorEvent event)
        {
            event.sensor.getType();
        }
    };

    // Overwrites the cache file with the whole sample array and then hands the file to
    // prepareAudio. A failure to write is printed, and then no player is created.
    public void writeSamples(byte[] samples, int count)
    {
        try
        {

            File tempFile = new File(folderPath + tempFileName);
            if (!tempFile.exists())
            {
                try
                {
                    tempFile.createNewFile();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            FileOutputStream fileoutputstream = new FileOutputStream(tempFile);
            try
            {
                fileoutputstream.write(samples);
            }
            finally
            {
                fileoutputstream.close();
            }
            prepareAudio(tempFile.getAbsolutePath());
        }
        catch (IOException ex)
        {
            ex.printStackTrace();
        }

    }

    // Prepares synchronously. A successful prepare triggers preparedListener, which starts
    // playback. After any caught exception the player is released and set back to null, so the
    // next click tries again from the start.
    private void prepareAudio(final String path)
    {
        mediaPlayer = new MediaPlayer();
        boolean prepared = false;
        try
        {
            mediaPlayer.setDataSource(path);
            mediaPlayer.setOnCompletionListener(completionListener);
            mediaPlayer.setOnPreparedListener(preparedListener);
            mediaPlayer.prepare();
            prepared = true;
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (IllegalStateException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            if (!prepared)
            {
                mediaPlayer.release();
                mediaPlayer = null;
            }
        }
    }

    // Cache folder under the device data directory. It ends with "/", so tempFileName is appended
    // directly.
    public static String folderPath = Environment.getDataDirectory().getAbsolutePath() + "/data/com.raltarel.civetphone/cache/";

    /** 定时更新进度条的进度和时间 */
    private Runnable progressUpdater = new Runnable()
    {
        private int duration;

        private int position;

        @Override
        public void run()
        {
            // Reschedules itself every 200 ms while a player exists; onPause, completion and the
            // pause click cancel it. The percentage is position times 100 divided by duration, so
            // 1,500 ms of 6,000 ms gives 25.
            if (mediaPlayer != null)
            {
                position = mediaPlayer.getCurrentPosition();
                duration = mediaPlayer.getDuration();
                int time = (position * 100) / duration;
                audioDuration.setText(DateUtil.formatMillis(position, "m:ss"));
                audioDuration.setText(formatDuration(position));
                progressBar.setProgress(time);
                handler.postDelayed(progressUpdater, 200);

            }
        }
    };

    private MediaPlayer.OnPreparedListener preparedListener = new MediaPlayer.OnPreparedListener()
    {
        // Records the measured length when the saved one was unknown, then starts playback, begins
        // progress polling and sets playing.
        public void onPrepared(MediaPlayer mp)
        {
            mp.setOnBufferingUpdateListener(new OnBufferingUpdateListener()
            {
                @Override
                public void onBufferingUpdate(MediaPlayer mp, int percent)
                {
                }

            });

            if (durationUnknown)
            {
                duration = mp.getDuration();
            }

            mediaPlayer.start();
            handler.post(progressUpdater);
            playing = true;
        }
    };

    private MediaPlayer.OnCompletionListener completionListener = new MediaPlayer.OnCompletionListener()
    {

        @Override
        public void onCompletion(MediaPlayer mp)
        {
            // Deletes the temporary cache file, stops polling, releases the player and resets the
            // time, icon and flag, so the next click decodes the clip again.
            File file = new File(folderPath + tempFileName);
            file.delete();
            sensorManager.unregisterListener(sensorListener);
            handler.removeCallbacks(progressUpdater);
            if (mediaPlayer != null)
            {
                mediaPlayer.stop();
                mediaPlayer.release();
                mediaPlayer = null;
            }
            progressBar.setProgress(1);
            audioDuration.setText(formatDuration(0));
            audioPlayButton.setImageResource(R.drawable.icon_videoplay_start);
            playing = false;
        }

    };

    /** 语音播放监听事件 */
    private OnClickListener playClickListener = new OnClickListener()
    {
        // When nothing is playing and no player exists, the payload is decoded and a new player is
        // created. When a paused player exists, it is resumed. While playing, a click pauses,
        // restores the start icon and stops polling.
        @Override
        public void onClick(View arg0)
        {
            ClickTracer.onClickStart(arg0);
            try
            {
                if (!playing)
                {
                    if (mediaPlayer == null)
                    {
                        byte[] tempBinary = null;
                        // The tag set in initAudioView holds the base64 audio, which is decoded
                        // into bytes for the cache file.
                        tempBinary = StringUtils.decodeBase64(arg0.getTag().toString());
                        writeSamples(tempBinary, tempBinary.length);

                    }
                    else
                    {
                        mediaPlayer.start();
                        handler.post(progressUpdater);
                        playing = true;
                    }
                    // The pending icon is shown when playback is requested, whether it is a first
                    // start or a resume.
                    audioPlayButton.setImageResource(R.drawable.icon_videoplay_pending);
                }
                else
                {
                    if (mediaPlayer != null && mediaPlayer.isPlaying())
                    {
                        mediaPlayer.pause();
                        playing = false;
                    }
                    audioPlayButton.setImageResource(R.drawable.icon_videoplay_start);
                    handler.removeCallbacks(progressUpdater);
                }
            }
            finally
            {
                ClickTracer.onClickEnd();
            }

        }
    };
}
