package com.raltarel.view.widget.input;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Html;
import android.text.Spanned;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import app.download.ImageDownloader;

import app.file.FileUtil;

import app.contact.ImageCache;

import logging.Logger;

import app.model2.TreeNode;

import app.store.VCardDao;

import trace.ClickTracer;

import app.util.SelranoUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import util.StringUtil;

import selrano.config.AppConstant;

import selrano.emoji.EmojiIndex;
import selrano.emoji.EmojiItem;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.ChatActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import com.raltarel.view.widget.CenteredImageSpan;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.NoShareEditText;
import com.raltarel.view.widget.RoundRectImageView;
import com.raltarel.view.widget.emoji.EmojiView;
import com.raltarel.view.widget.message.FunctionGridView;
import com.raltarel.view.widget.message.FunctionPageview;
import com.raltarel.view.widget.voice.VoiceRecorder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The view fields are filled by initUILayout from the inflated layout, so they are null until a
 * constructor has run it; the mode and panel methods assume every one of them was found.
 */
@SuppressLint({"NewApi", "ResourceAsColor"})
public class InputComponent extends LinearLayout {
    public LinearLayout inputLayout;
    public ImageButton keyboardBtn, smileyBtn, addBtn, voiceChangeBtn, keyboardChangeBtn;
    public VoiceRecorder voiceRecorder;
    public LinearLayout voiceRecorderLayout;
    public NoShareEditText inputEdit;
    public EmojiView emojiView;
    public View.OnClickListener addEmojiListener;
    // One watcher instance is kept so setInputContent(CharSequence) can detach and reattach the
    // same object, and setEditText attaches it to a replacement field.
    public EmojiTextWatcher emojiTextWatcher = new EmojiTextWatcher();
    public ImageButton sendBtn;
    public TextView encryptAlarmMark;
    public ImageView encryptImage;
    public RelativeLayout emojiShowLayout, replyMsgShowLayout;
    public ImageButton emojiCancelBtn;
    public ImageView emojiShowImage;
    public ProgressBar emojiShowProgressBar;
    public RelativeLayout chatContentLayout;
    public LinearLayout encryptLayout;
    // Held as given to the constructor; hideSoftInput casts it to Activity and the voice branch
    // casts it to BaseActivity, so the component has to be inflated with such an activity as its
    // context.
    public Context context;
    public ImageView gifMsgImage;
    // Entries for the function panel, refilled by loadFunctionItems and cut into pages of eight by
    // buildFunctionPages.
    public List<TreeNode> functionItems = new ArrayList<TreeNode>();
    // One grid per page; rebuilt by buildFunctionPages, handed to the page view by
    // refreshFunctionPages, and given the item click listener by setFunctionListener, so that
    // listener reaches only grids that exist when it is set.
    public List<FunctionGridView> functionGridViews = new ArrayList<FunctionGridView>();
    public FunctionPageview functionPageView;
    public LinearLayout functionPageLayout;
    // Screen position of the add button, taken again on every window focus change and also stored
    // as the add button's tag.
    public Point touchPoint;
    // While true the text watcher skips all its work; startVoiceMode sets it, and the emoji and
    // keyboard-change modes clear it.
    public boolean emojiInputting;
    // Last state passed to setEncryptState; showKeyboardChangeMode reads it to choose between the
    // alarm mark and the lock image when leaving voice mode.
    public boolean encryptShown = false;
    // When false, leaving voice mode with encryption off hides the lock image instead of showing
    // it.
    public boolean hasSecretFunc = true;
    public String roomId;
    public TagListener tagListener;
    public InputClickListener inputClickListener;
    // Mode number from setMode, 1 to 4 in use; it stays 0 until setMode is called, and the watcher
    // and keyboard methods read it to decide which of send and add to show.
    public int inputMode;
    public boolean groupChat = false;
    // Height in dp of the emoji preview; setEmojiShowLayout converts it to pixels for a negative
    // top margin.
    public int emojiShowHeight = 70;
    public boolean publicAcc = false;
    // Mirrors whether the reply preview is visible; only setReplyMsgShowLayout writes it.
    public Boolean replyShown = false;
    public EmojiTextView replyMsgContentTv;
    public TextView replyMsgTypeTv;
    public RoundRectImageView replyMsgShowImage;
    public ImageButton replyMsgCancelBtn;
    public boolean broadcast = false;
    // Local file for the GIF being previewed; showGifEmoji sets it before a download and
    // gifHandler loads from it when the download reports back, so a newer selection replaces the
    // file the handler loads.
    public String gifPath = null;
    /** Whether the emoji or the more (function) panel was last opened; cleared when the panels close. */
    public boolean emojiPanelOpen, morePanelOpen;
    /** Set by prepareReply while the reply preview stands above the input; cancelling it clears it. */
    public boolean isReplyMode;

    static {
        new HashMap<>();
    }

    // Hands the voice button's touch events to the caller's listener, replacing any touch listener
    // already on that view.
    public void setOnVoiceTouchListener(View.OnTouchListener touchListener) {
        voiceRecorder.setOnTouchListener(touchListener);
    }

    // Runs on the Timer thread, so it does not touch views; it only posts an empty message to
    // deleteHandler, which performs the deletion on the thread that created the handler.
    public class DeleteRepeatTask extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.setData(null);
            if (deleteHandler != null) {
                deleteHandler.sendMessage(message);
            }
        }
    }

    // Non-null only while the emoji delete key is held; a second ACTION_DOWN without an up finds
    // it set and does not start a second repeat.
    public Timer touchTimer = null;
    public View.OnTouchListener deleteTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {

            int action = event.getAction();

            switch (action) {

                // Pressing delete starts the repeat: first deletion after 50 ms, then one every
                // 250 ms, so holding for one second removes four characters (at 50, 300, 550 and
                // 800 ms).
                case MotionEvent.ACTION_DOWN:

                    if (touchTimer == null) {
                        touchTimer = new Timer();
                        touchTimer.schedule(new DeleteRepeatTask(), 50, 250);
                    }

                    break;
                // Release stops the repeat and drops the timer so the next press can create a new
                // one.
                case MotionEvent.ACTION_UP:
                    if (touchTimer != null) {

                        touchTimer.cancel();
                        touchTimer = null;
                    }
                    break;
                // Cancel is handled like release; without it a gesture taken away from the view
                // would leave the timer deleting.
                case MotionEvent.ACTION_CANCEL:
                    if (touchTimer != null) {

                        touchTimer.cancel();
                        touchTimer = null;
                    }
                    break;

            }
            // Returning false leaves the event to the delete view's other handling.
            return false;
        }
    };

    // Created on the constructor's thread, so deleteOneChar runs where the views may be changed;
    // each message from the timer removes one character or the selection.
    public Handler deleteHandler = new Handler() {
        @SuppressLint("ResourceAsColor")
        public void handleMessage(Message message) {
            deleteOneChar();
        }
    };

    public void hideInputLayout() {
        inputLayout.setVisibility(GONE);
    }

    // toggleSoftInput flips the keyboard, so calling this while the keyboard is already shown may
    // close it; the show aliases near the end all come here.
    public void showSoftKeyboard() {
        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    // content goes through Html.fromHtml, so markup or entities in it render instead of showing
    // literally; the state is kept in encryptShown for the return from voice mode.
    @SuppressLint("NewApi")
    public void setEncryptState(boolean state, String content) {
        encryptShown = state;
        if (state) {
            encryptAlarmMark.setVisibility(View.VISIBLE);
            encryptAlarmMark.setText(Html.fromHtml(content));
            encryptImage.setVisibility(View.GONE);
            inputEdit.setTextColor(context.getResources().getColor(com.artifex.R.color.text_main_color));
            encryptLayout.setBackgroundResource(com.artifex.R.drawable.edit_input_secret);
        } else {
            encryptAlarmMark.setVisibility(View.GONE);
            encryptImage.setVisibility(View.VISIBLE);
            inputEdit.setTextColor(context.getResources().getColor(com.artifex.R.color.text_main_color));
            encryptLayout.setBackgroundResource(com.artifex.R.drawable.edit_input);
        }
    }

    // Makes the field focusable in both touch and non-touch modes first, since requestFocus does
    // nothing on a view that cannot take focus.
    public void focusInput() {
        inputEdit.setFocusable(true);
        inputEdit.setFocusableInTouchMode(true);
        inputEdit.requestFocus();
    }

    public void showEncryptImage() {
        if (encryptImage != null) {
            encryptImage.setVisibility(View.VISIBLE);
        }
    }

    // Opens the function page panel, not the emoji grid: hides the keyboard, slides the panel up
    // from 280 pixels below over 250 ms, hides the emoji grid and marks the more panel open.
    public final void showEmojiPanel() {
        hideSoftInput();
        Animation animation = new TranslateAnimation(0, 0, 280, 0);
        animation.setDuration(250);
        functionPageLayout.setAnimation(animation);
        functionPageLayout.startAnimation(animation);
        functionPageLayout.setVisibility(VISIBLE);
        emojiView.setVisibility(GONE);
        morePanelOpen = true;
    }

    // Both constructors store the context before initUILayout, which inflates with it.
    public InputComponent(Context context,AttributeSet attrs,int defStyle)
    {
        super(context,attrs,defStyle);
        this.context=context;
        initUILayout();
    }

    public InputComponent(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initUILayout();
    }

    public View.OnClickListener getAddEmojiListener() {
        return addEmojiListener;
    }

    // Reads the item from the picture preview's tag, which showPicEmoji sets only once the picture
    // has loaded; a non-null tag also closes the preview, and closing clears the tag, so the next
    // call returns null until another picture is chosen.
    public EmojiItem getEmojiBean() {
        Object tag = emojiShowImage.getTag();
        if (tag != null) {
            setEmojiShowLayout(GONE);
            EmojiItem item = (EmojiItem) tag;
            return item;
        } else
            return null;
    }

    public String getInputContent() {
        return inputEdit.getText().toString();
    }

    public EditText getInputView() {
        return inputEdit;
    }

    public RoundRectImageView getReplyMsgShowLayoutImageView() {
        return replyMsgShowImage;
    }

    public String getRoomId() {
        return roomId;
    }

    // Inflates input_view into this component and caches its children, then attaches the listener
    // fields; every listener used here is a field initialized before the constructor body runs.
    @SuppressLint("UseValueOf")
    public final void initUILayout() {
        Logger.log(Log.DEBUG, "rkell ---------initUILayout ");
        emojiInputting = false;
        LayoutInflater.from(context).inflate(R.layout.input_view, this);// 应用特定的布局到当前的view中

        inputLayout = (LinearLayout) findViewById(R.id.input_component_layout);
        voiceRecorder = (VoiceRecorder) findViewById(R.id.chat_voice_recoderbtn);
        voiceRecorderLayout = (LinearLayout) findViewById(R.id.voice_recoderbtn_layout);

        inputEdit = (NoShareEditText) findViewById(R.id.chat_content);
        chatContentLayout = (RelativeLayout) findViewById(com.artifex.R.id.chat_content_layout);
        // Every touch event on the field, down, move and up alike, is reported to
        // inputClickListener; returning false lets the field still place the cursor and open the
        // keyboard.
        inputEdit.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (inputClickListener != null)
                    inputClickListener.onClick(v);
                return false;
            }
        });
        // A view keeps a single key listener, so setTextEnterListener later replaces this one.
        inputEdit.setOnKeyListener(enterKeyListener);
        inputEdit.addTextChangedListener(emojiTextWatcher);

        encryptAlarmMark = (TextView) findViewById(R.id.encrypt_alarm_mark);
        encryptImage = (ImageView) findViewById(R.id.encrypt_image);

        encryptLayout = (LinearLayout) findViewById(R.id.encrypt_layout);

        smileyBtn = (ImageButton) findViewById(R.id.chat_smileybtn);
        // The smiley button starts hidden; setMode 1 and 2 show it.
        smileyBtn.setVisibility(View.GONE);
        keyboardBtn = (ImageButton) findViewById(R.id.chat_keyboardbtn);
        addBtn = (ImageButton) findViewById(R.id.chat_addBtn);
        sendBtn = (ImageButton) findViewById(R.id.chat_sendbtn);
        voiceChangeBtn = (ImageButton) findViewById(R.id.chat_voice_recoderbtn_change);
        keyboardChangeBtn = (ImageButton) findViewById(R.id.chat_keyboardbtn_change);

        functionPageView = (FunctionPageview) findViewById(R.id.function_pageview);
        emojiView = (EmojiView) findViewById(R.id.emoji_pageview);
        emojiView.setEmojiClickListener(emojiClickListener);
        emojiView.setDeleteOnTouchListener(deleteTouchListener);
        emojiShowLayout = (RelativeLayout) findViewById(R.id.emoji_show_layout);
        // Setting a click listener, even null, marks the layout clickable, so taps on the preview
        // stop there instead of reaching views behind it.
        emojiShowLayout.setOnClickListener(null);
        replyMsgShowLayout = (RelativeLayout) findViewById(R.id.reply_msg_show_layout);
        replyMsgShowLayout.setOnClickListener(null);
        emojiShowImage = (ImageView) findViewById(R.id.emoji_show_image);
        functionPageLayout = (LinearLayout) findViewById(R.id.function_pageLayout);
        gifMsgImage = (ImageView) findViewById(R.id.gif_msg);
        emojiCancelBtn = (ImageButton) findViewById(R.id.emoji_cancel_btn);
        emojiCancelBtn.setOnClickListener(emojiCancelListener);
        emojiShowProgressBar = (ProgressBar) findViewById(R.id.emoji_show_progressbar);

        // All three mode buttons start on modeClickListener; setChatSmileyListener can replace the
        // smiley one, and setMode 3 or 4 sets it back.
        smileyBtn.setOnClickListener(modeClickListener);
        keyboardBtn.setOnClickListener(modeClickListener);
        addBtn.setOnClickListener(modeClickListener);

        replyMsgTypeTv = (TextView) findViewById(R.id.reply_msg_typetv);
        replyMsgContentTv = (EmojiTextView) findViewById(R.id.reply_msg_content_tv);
        replyMsgShowImage = (RoundRectImageView) findViewById(R.id.reply_msg_show_image);
        replyMsgCancelBtn = (ImageButton) findViewById(R.id.reply_msg_cancel_btn);
        replyMsgCancelBtn.setOnClickListener(replyCancelListener);
    }

    // Acts only on ACTION_DOWN, so each press is handled once rather than on both down and up.
    public View.OnKeyListener enterKeyListener = new View.OnKeyListener() {
        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if ((keyCode == KeyEvent.KEYCODE_DEL) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                int cursor = inputEdit.getSelectionStart();
                // At the start of the text there is nothing to the left, so the default delete
                // handling runs.
                if(cursor <= 0){
                    return false;
                }
                // Deleting the separator after an @mention removes the whole mention
                if (inputEdit.getText().charAt(cursor - 1) == (char)8197) {
                    // The search runs backwards from the cursor for the '@' that began the
                    // mention; with "hi @Ann" plus the separator and the cursor at 8, it finds 3
                    // and delete(3, 8) removes "@Ann" and the separator in one press. With no '@'
                    // before the cursor the key falls through to a normal one-character delete.
                    int start = inputEdit.getText().toString().lastIndexOf('@', cursor);
                    if (start != -1) {
                        inputEdit.getText().delete(start, cursor);
                        return true;
                    }
                }
            } else if ((keyCode == KeyEvent.KEYCODE_ENTER) && (event.getAction() == KeyEvent.ACTION_DOWN)) {
                // Enter inserts a newline at the cursor and consumes the key, so Enter never
                // sends; with a selection the newline goes at its start and the selected text
                // stays.
                int cursor = inputEdit.getSelectionStart();
                inputEdit.getText().insert(cursor, "\n");
                return true;
            }
            return false;
        }
    };

    // Replaces enterKeyListener, so mention deletion and newline insertion stop unless the new
    // listener does them.
    public void setTextEnterListener(View.OnKeyListener listener) {
        inputEdit.setOnKeyListener(listener);
    }

    public void setAlarmClickListener(View.OnClickListener alarmClickListener) {
        encryptAlarmMark.setOnClickListener(alarmClickListener);
    }

    public void setBrocast(boolean brocast) {
        this.broadcast = brocast;
    }

    public void setChatSecurityListener(OnClickListener chatSecurityListener) {
    }

    public void setChatSendBtnListener(OnClickListener sendBtnListener) {
        sendBtn.setOnClickListener(sendBtnListener);
    }

    // Replaces modeClickListener on the smiley button, so the emoji grid no longer opens from it
    // unless the new listener does so; setMode 3 or 4 restores modeClickListener.
    public void setChatSmileyListener(OnClickListener smileyListener) {
        smileyBtn.setOnClickListener(smileyListener);
    }

    // Switches to another edit field and attaches the emoji watcher to it; the touch and key
    // listeners from initUILayout stay on the old field.
    public void setEditText(NoShareEditText et) {
        inputEdit = et;
        inputEdit.addTextChangedListener(emojiTextWatcher);
    }

    @SuppressLint("NewApi")
    public void setEmojiShowLayout(int visibility) {
        if (emojiShowLayout.getVisibility() == visibility) {
            return;
        }
        emojiShowLayout.setVisibility(visibility);
        // These params replace this component's own layout params, not the preview's, with full
        // width and wrapped height.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.WRAP_CONTENT);
        if (visibility == GONE) {
            // Hiding also clears the preview image and tag, which is what makes getEmojiBean
            // return null afterwards.
            params.topMargin = 0;
            emojiShowImage.setImageBitmap(null);
            emojiShowImage.setTag(null);
        } else {
            // dp to pixels rounded half up, used as a negative top margin; at density 3.0, 70 dp
            // gives (int)(210 + 0.5) = 210, so the top margin is -210.
            float scale = context.getResources().getDisplayMetrics().density;
            int top = (int) (emojiShowHeight * scale + 0.5f);
            params.topMargin = -top;
        }
        // Alpha 204 of 255 makes the preview background about 80 percent opaque.
        emojiShowLayout.getBackground().setAlpha(204);
        setLayoutParams(params);
    }

    public void setEncryptImageClickListener(OnClickListener encryptImageClickListener) {
        encryptImage.setOnClickListener(encryptImageClickListener);
    }

    // Reaches only the grids built so far, so it must follow setMode 1 or 2; grids rebuilt later
    // by buildFunctionPages do not receive it.
    public void setFunctionListener(AdapterView.OnItemClickListener functionListener) {
        Logger.log(Log.DEBUG, "tomvListen==============setFunctionListener==" + functionListener);
        for (FunctionGridView functionGridView : functionGridViews) {
            functionGridView.setOnItemClickListener(functionListener);
        }
    }

    public void setGroupChat(boolean groupChat) {
        this.groupChat = groupChat;
    }

    public void setHasSecretFunc(boolean hasSecretFunc) {
        this.hasSecretFunc = hasSecretFunc;
    }

    // Text set here passes through the emoji watcher, so <cem> tags in it become images, unlike
    // the CharSequence overload further down.
    public void setInputContent(String content) {
        inputEdit.setText(content);
    }

    public void setInputEditClickListener(View.OnClickListener l) {
        inputEdit.setOnClickListener(l);
    }

    public void setInputEditFocusChangeListener(OnFocusChangeListener l) {
        inputEdit.setOnFocusChangeListener(l);
    }

    public void setInputEditorActionListener(TextView.OnEditorActionListener l) {
        inputEdit.setOnEditorActionListener(l);
    }

    // Any number other than 1 to 4 only stores the mode and rebuilds the emoji grid.
    public void setMode(int mode) {
        inputMode = mode;
        switch (mode) {
            // Mode 1 is the only mode with emojis enabled, the only one where setAddEmojiListener
            // reaches the emoji view, and the only one where typing '@' in a group chat calls
            // tagListener.
            case 1:
                smileyBtn.setVisibility(View.VISIBLE);
                voiceChangeBtn.setOnClickListener(modeClickListener);
                keyboardChangeBtn.setOnClickListener(modeClickListener);
                voiceChangeBtn.setVisibility(View.VISIBLE);
                keyboardChangeBtn.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                emojiView.setCanEmoji(true);
                // Items first, then pages, since buildFunctionPages slices functionItems; the
                // pages reach the panel only when refreshFunctionPages runs on opening it.
                loadFunctionItems();
                buildFunctionPages();
                break;
            case 2:
                voiceChangeBtn.setOnClickListener(modeClickListener);
                // Mode 2 is like mode 1 but with emojis disabled, the lock image hidden, and both
                // voice and keyboard toggle buttons set to zero margins.
                LinearLayout.LayoutParams params0 = (LinearLayout.LayoutParams) voiceChangeBtn.getLayoutParams();
                params0.setMargins(0, 0, 0, 0);
                voiceChangeBtn.setLayoutParams(params0);
                keyboardChangeBtn.setOnClickListener(modeClickListener);
                voiceChangeBtn.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params2 = (LinearLayout.LayoutParams) keyboardChangeBtn.getLayoutParams();
                params2.setMargins(0, 0, 0, 0);
                keyboardChangeBtn.setLayoutParams(params2);
                keyboardChangeBtn.setVisibility(View.GONE);
                addBtn.setVisibility(View.VISIBLE);
                smileyBtn.setVisibility(View.VISIBLE);
                keyboardBtn.setVisibility(View.GONE);
                emojiView.setCanEmoji(false);
                encryptImage.setVisibility(View.GONE);
                loadFunctionItems();
                buildFunctionPages();
                break;
            // Mode 3 keeps send visible; the watcher never hides send in this mode, even on empty
            // text.
            case 3:
                smileyBtn.setOnClickListener(modeClickListener);
                keyboardBtn.setOnClickListener(modeClickListener);
                emojiView.setCanEmoji(false);
                sendBtn.setVisibility(View.VISIBLE);
                break;
            // Mode 4 hides the field, send button and encryption area; INVISIBLE rather than GONE
            // keeps their space in the row, and the watcher, keyboard methods and setInputContent
            // keep send hidden in this mode.
            case 4:
                smileyBtn.setOnClickListener(modeClickListener);
                keyboardBtn.setOnClickListener(modeClickListener);
                emojiView.setCanEmoji(false);
                sendBtn.setVisibility(View.GONE);
                inputEdit.setVisibility(View.GONE);
                chatContentLayout.setVisibility(View.INVISIBLE);
                encryptLayout.setVisibility(View.INVISIBLE);

                break;
            default:
                break;
        }
        // Every mode, including unknown ones, ends by rebuilding the emoji grid so the setCanEmoji
        // change takes effect.
        emojiView.rebuildEmojis();
    }

    public void setOnTagListener(TagListener tagListener) {
        this.tagListener = tagListener;
    }

    public void setPublicAcc(boolean publicAcc) {
        this.publicAcc = publicAcc;
    }

    @SuppressWarnings("deprecation")
    public void setReplyMsgShowLayout(int visibility) {
        if (replyMsgShowLayout.getVisibility() == visibility) {
            return;
        }
        replyMsgShowLayout.setVisibility(visibility);
        replyShown = (visibility == VISIBLE);
        isReplyMode = replyShown;
    }

    @SuppressLint({ "NewApi", "UseValueOf" })
    public void setReplyMsgShowLayoutText(String content) {
        if (replyMsgTypeTv != null)
            replyMsgTypeTv.setVisibility(View.GONE);
        SelranoUtil.loadUserSettings(context).getFontSize();
        // getDimension already returns pixels, hence COMPLEX_UNIT_PX below; passing the value as
        // sp would scale it a second time.
        float fontSize = getResources().getDimension(R.dimen.font_m_middle);
        replyMsgContentTv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fontSize);
        int smileySize = AppContext.SMILEY_SIZE;
        replyMsgContentTv.setLinksClickable(true);
        replyMsgContentTv.setEmojiSize(smileySize);

        replyMsgContentTv.setShowType(1);

        replyMsgContentTv.setTextString(content);
    }

    // Wraps the label in square brackets, e.g. "Photo" becomes "[Photo]", and shows it.
    public void setReplyMsgTypeTvText(String content) {
        replyMsgTypeTv.setText("[" + content + "]");
        replyMsgTypeTv.setVisibility(View.VISIBLE);
    }

    public void setRoomId(String roomId) {
        this.roomId = roomId;
    }

    // One listener serves taps on both the GIF preview and the picture preview, so it receives
    // either image view.
    public void setShowEmojiClickListener(View.OnClickListener showEmojiClickListener) {

        gifMsgImage.setOnClickListener(showEmojiClickListener);
        emojiShowImage.setOnClickListener(showEmojiClickListener);
    }

    public void setinputClickListener(InputClickListener inputClickListener) {
        this.inputClickListener = inputClickListener;
    }

    // Cuts functionItems into pages of eight by ceiling division: 5 items give (5+7)/8 = 1 page,
    // 11 give 2 pages holding items 0-7 and 8-10, and no items give no pages. Old grids are
    // dropped first, so setFunctionListener has to run again afterwards.
    public void buildFunctionPages() {
        functionGridViews.clear();
        int itemSize = functionItems.size();
        int pageSize = 8;
        int pages = (itemSize + pageSize - 1) / pageSize;
        Logger.log(Log.DEBUG, "qpn=====functionpage===" + pages);
        for (int i = 1; i <= pages; i++) {
            List<TreeNode> pageItems = new ArrayList<TreeNode>();
            // end is capped by itemSize, so the last page can hold fewer than eight.
            int end = Math.min(itemSize, i * pageSize);
            for (int j = (i - 1) * pageSize; j < end; j++) {
                TreeNode item = functionItems.get(j);
                pageItems.add(item);
            }
            FunctionGridView functionGridView = new FunctionGridView(context, pageItems, publicAcc);
            functionGridViews.add(functionGridView);
        }
    }

    // Shows the progress bar while a picture emoji loads from its key folder under the emoji
    // directory; the tag that getEmojiBean reads is set only once a drawable is in place.
    public void showPicEmoji(final EmojiItem emojiBean) {
        setEmojiShowLayout(VISIBLE);
        gifMsgImage.setVisibility(View.GONE);
        emojiShowProgressBar.setVisibility(View.VISIBLE);
        // Clearing the old tag first keeps the previous picture from being taken by getEmojiBean
        // while the new one loads.
        emojiShowImage.setTag(null);
        emojiShowImage.setImageBitmap(null);
        emojiShowImage.setVisibility(View.GONE);
        // Brought to front so the preview draws above the other children of this layout.
        bringChildToFront(emojiShowLayout);
        String path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + emojiBean.getEmojiKey() + File.separator + emojiBean.getEmojiPath();
        // The drawable can arrive both as this return value and through the callback; either path
        // sets the image, tag and visibility the same way.
        Drawable drawable = ImageCache.loadSmallSquareDrawable(path, emojiShowImage, 100, new ImageCache.ImageCallback() {

            @Override
            public void onDrawableLoaded(Drawable drawable, ImageView imageView, String uuid) {
                // Without a drawable the item's URL, key folder, file name, the emoji directory
                // and a 100 by 100 size go to ImageDownloader; the progress bar stays up and the
                // tag stays null in this branch.
                if (drawable == null) {
                    String imageUrl = emojiBean.getEmojiUrl() + File.separator + emojiBean.getEmojiKey() + File.separator;
                    ImageDownloader.getInstance().showImageInPath(imageView, imageUrl, emojiBean.getEmojiPath(), ImageUtils.emojiDir, 100, 100,null);
                } else {
                    emojiShowProgressBar.setVisibility(View.GONE);
                    imageView.setImageDrawable(drawable);
                    imageView.setTag(emojiBean);
                    imageView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
            }
        });
        if(drawable!=null){
            emojiShowProgressBar.setVisibility(View.GONE);
            emojiShowImage.setImageDrawable(drawable);
            emojiShowImage.setTag(emojiBean);
            emojiShowImage.setVisibility(View.VISIBLE);
        }

    }

    public Boolean first;
    public Boolean second;

    // Receives the result of FileUtil.downloadFile; only what == 1 leads to loading, and then only
    // if the file at gifPath exists. gifPath is read when the message arrives, so the latest
    // selection's file is the one loaded.
    public Handler gifHandler = new Handler() {

        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(Log.DEBUG, "tomv==================== msg.what " + msg.what);

            if (msg.what == 1) {
                msg.getData().getString("url");
                File file = new File(gifPath);
                if (file.exists()) {
                    ImageLoader.loadGif(context, file, gifMsgImage);
                }
            }
        }
    };

    // Rank 1 emojis come from the "favorite" folder. Others come from the key folder, with a .png
    // name swapped for .gif. Both branches update gifPath.
    @SuppressLint("NewApi")
    public void showGifEmoji(final EmojiItem emojiBean) {
        setEmojiShowLayout(VISIBLE);
        Logger.log(Log.DEBUG, "tomv========================clickGifEmoji=");
        emojiShowImage.setVisibility(View.GONE);
        gifMsgImage.setVisibility(View.VISIBLE);
        String path;
        if (emojiBean.getRank()==1) {
            path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + "favorite" + File.separator + emojiBean.getEmojiPath();
            gifPath = path;
        } else {
             path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + emojiBean.getEmojiKey() + File.separator + emojiBean.getEmojiPath();
             String endStr = emojiBean.getEmojiPath();
            // 判断表情表现形式，有png的 转成gif显示
            if(  endStr.substring(endStr.lastIndexOf(".")).equals(".png")){
                String uuid = endStr.substring(0,endStr.lastIndexOf(".")) + ".gif";
                Logger.log(Log.DEBUG, "mora311===========uuid=====1====" + uuid);
                 path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + emojiBean.getEmojiKey() + File.separator + uuid;
                Logger.log(Log.DEBUG, "mora311===========filePath====1=====" + path);
            }
            gifPath =path;
        }
        Logger.log(Log.DEBUG, "tomv===========else=========" + "  gifpath " + path);
        File file = new File(path);
        // An empty file is not loaded; the path switches to the favorite folder plus the part of
        // the URL from its last '/', that slash included, while gifPath keeps the earlier path.
        if (file.exists()) {
            if (file.length() == 0) {
                path = AppConstant.appFilesPath + File.separator + ImageUtils.emojiDir + File.separator + "favorite" + File.separator
                        + emojiBean.getEmojiUrl().substring(emojiBean.getEmojiUrl().lastIndexOf("/"), emojiBean.getEmojiUrl().length());
            }
            // A local file is loaded straight away; the download branch loads through gifHandler
            // instead.
            ImageLoader.loadImage(context, path, gifMsgImage);
        } else {
            Logger.log(Log.DEBUG, "tomv====================" + "  file.exists() " + file.exists());
            String url ;
            // The download URL follows the local layout of base URL, key folder and file name;
            // rank 2 items with a .png name download the .gif of the same name, and other items
            // use the name as stored.
            String imgPath = emojiBean.getEmojiUrl() + File.separator + emojiBean.getEmojiKey() + File.separator + emojiBean.getEmojiPath();
            if (emojiBean.getRank()==2){
                String endStr = emojiBean.getEmojiPath();
                if(  endStr.substring(endStr.lastIndexOf(".")).equals(".png")){
                    String uuid = endStr.substring(0,endStr.lastIndexOf(".")) + ".gif";
                    Logger.log(Log.DEBUG, "mora311===========uuid=====2====" + uuid);
                    url = emojiBean.getEmojiUrl() + File.separator + emojiBean.getEmojiKey() + File.separator + uuid;
                    Logger.log(Log.DEBUG, "mora311===========filePath====2=====" + path);
                }else {
                    url = imgPath;
                }
            }else {
                url = imgPath;
            }
            Logger.log(Log.DEBUG, "tomv====================" + "  downloadPath " + url);

            // gifHandler is the callback, so the preview fills in only when that handler receives
            // what 1.
            FileUtil.downloadFile(url, path, gifHandler);

        }
        // The item goes on the GIF image's tag, not the picture preview's, so getEmojiBean does
        // not return it.
        gifMsgImage.setTag(emojiBean);
    }

    // Leaves the function panel and the button icons as they are; resetInputPanels closes those as
    // well.
    public void hideAllPanels() {
        setEmojiShowLayout(GONE);
        emojiView.setVisibility(View.GONE);
        hideSoftInput();
    }

    // Closes the function panel, restores the add icon and shows the smiley button in place of the
    // keyboard one; the soft keyboard and morePanelOpen are untouched, which is why
    // toggleInputPanel clears the flag itself.
    public void hideFunctionPanel() {
        setEmojiShowLayout(GONE);
        keyboardBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.VISIBLE);
        functionPageLayout.setVisibility(View.GONE);
        addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        emojiView.setVisibility(View.GONE);
    }

    // Inserts a <cem>name</cem> tag at the cursor, which the watcher then covers with an image
    // span while the tag characters stay in the text; the delete_emoji item inserts nothing, since
    // deletion runs through deleteTouchListener.
    public void insertEmojiText(EmojiItem emojiBean) {
        if (!(emojiBean.getEmojiName().equals("delete_emoji"))) {
            String emojiName = "<cem>" + emojiBean.getEmojiName() + "</cem>";
            inputEdit.getText().insert(inputEdit.getSelectionStart(), emojiName.trim());
        }
    }

    // Always stored, but passed to the emoji view only when inputMode is already 1, so setMode(1)
    // has to come first.
    public void setAddEmojiListener(View.OnClickListener listener) {
        addEmojiListener = listener;
        if (emojiView != null && inputMode == 1) {
            emojiView.setAddListener(listener);
        }
    }

    // Sets the window to adjust-resize before hiding, so the layout resizes rather than pans when
    // the keyboard next appears. Returns the input method's answer, or false when there is no
    // manager or field.
    public boolean hideSoftInput() {
        ((Activity) context).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        InputMethodManager manager = ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE));
        if (manager != null && inputEdit != null) {
            return manager.hideSoftInputFromWindow(inputEdit.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
        return false;
    }

    // Full reset: both panel flags cleared, keyboard hidden, emoji preview, emoji grid and
    // function panel closed, add icon restored and the smiley button shown. Many of the aliases
    // below end here, so a change here reaches all of them.
    public void resetInputPanels() {
        emojiPanelOpen = false;
        morePanelOpen = false;
        hideSoftInput();
        setEmojiShowLayout(GONE);
        if (emojiView != null) {
            emojiView.setVisibility(GONE);
        }
        if (functionPageLayout != null) {
            functionPageLayout.setVisibility(GONE);
            addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        }
        keyboardBtn.setVisibility(GONE);
        smileyBtn.setVisibility(View.VISIBLE);
    }

    // With no selection and the cursor past 0, sends a delete key so enterKeyListener can remove a
    // whole mention; with a selection, deletes the selected range directly. At position 0 nothing
    // happens.
    public void deleteOneChar() {
        if (inputEdit.getSelectionStart() == inputEdit.getSelectionEnd()) {
            if (inputEdit.getSelectionStart() != 0) {

                // Only a key down is dispatched; that is the action enterKeyListener checks for.
                inputEdit.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
            }
        } else {
            // 点中文字
            if (inputEdit.getSelectionStart() != inputEdit.getSelectionEnd()) {
                int start = inputEdit.getSelectionStart();
                int end = inputEdit.getSelectionEnd();
                inputEdit.getText().delete(start, end);
            }
        }
    }

    // Album and camera always come first. Map needs no broadcast, no public account and a country
    // other than vn; card needs neither public account nor broadcast; collect needs only no public
    // account. Example: broadcast with country "VN" gives album, camera, collect, since the
    // country is lowercased before comparing.
    public void loadFunctionItems() {
        functionItems.clear();
        functionItems.add(new TreeNode(context.getResources().getString(R.string.image_new), R.drawable.function_menu_album));
        functionItems.add(new TreeNode(context.getResources().getString(R.string.shoot), R.drawable.function_menu_camera));
        // The country comes from the logged-in account's VCardInfo, looked up with the default
        // domain added; with no card it stays empty and counts as not vn.
        String account  =  SelranoUtil.getLoginConfig(AppContext.getAppContext()).getAccount();
        VCardDao vCardDao = VCardDao.getInstance(AppContext.getAppContext());
        VCardInfo vCardInfo= vCardDao.getVCardInfo(StringUtil.addDefaultDomain(account));
        String countryStr = "";
        boolean isVN = false;
        if(vCardInfo != null){
            countryStr = vCardInfo.getCountry();
        }
        if (countryStr != null && !countryStr.equals("") && countryStr.toLowerCase().equals("vn")) {
            isVN = true;
        }

        if (!broadcast&&!publicAcc&&!isVN)
        functionItems.add(new TreeNode(context.getResources().getString(R.string.icon_map), R.drawable.function_menu_map_new));

        if (!publicAcc) {
            if (!broadcast)
                functionItems.add(new TreeNode(context.getResources().getString(R.string.personal_card), R.drawable.function_menu_card));
            functionItems.add(new TreeNode(context.getResources().getString(com.artifex.R.string.collect), R.drawable.function_menu_icon_collect));
        }
    }

    // Replaces the page view's grids with the current functionGridViews; the add button runs this
    // each time it opens the panel, so a rebuild through setMode shows on the next opening.
    public final void refreshFunctionPages() {
        functionPageView.clearGridViews();
        functionPageView.addGridViews(functionGridViews);
        functionPageView.notifyPagesChanged();
    }

    // onClick gets every touch on the edit field and every mode button click before the mode
    // change; onAddClick follows only when the add button opens the function panel.
    public static interface InputClickListener {
        public void onClick(View v);

        public void onAddClick(View v);
    }

    // Called when a single '@' is typed in mode 1 with groupChat set.
    public static interface TagListener {
        void onAtTyped();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on focus gained and lost alike, taking the add button's screen position each time
        // and putting it on the button's tag.
        int[] location = new int[2];
        addBtn.getLocationOnScreen(location);
        touchPoint = new Point();
        touchPoint.x = location[0];
        touchPoint.y = location[1];
        addBtn.setTag(touchPoint);

    }

    // Swaps the text row for the voice recorder: field, encryption area, emoji grid, function
    // panel and the smiley, keyboard, send and add buttons go, the keyboard-change button replaces
    // the voice one, and emojiInputting pauses the watcher. showKeyboardChangeMode is its reverse.
    public void startVoiceMode() {
        emojiInputting = true;
        setEmojiShowLayout(GONE);
        voiceChangeBtn.setVisibility(View.GONE);
        keyboardChangeBtn.setVisibility(View.VISIBLE);
        voiceRecorder.setVisibility(View.VISIBLE);
        voiceRecorder.setText(getResources().getString(R.string.voice_speak_start));
        voiceRecorderLayout.setVisibility(View.VISIBLE);
        inputEdit.setVisibility(View.GONE);
        encryptAlarmMark.setVisibility(View.GONE);
            encryptImage.setVisibility(View.VISIBLE);

        encryptLayout.setVisibility(View.GONE);
        emojiView.setVisibility(GONE);
        functionPageLayout.setVisibility(GONE);
        addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        keyboardBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.GONE);
        sendBtn.setVisibility(View.GONE);
        addBtn.setVisibility(View.GONE);
        hideSoftInput();
    }

    // Thread.sleep blocks the calling thread, the UI thread when reached from modeClickListener,
    // so nothing redraws during those 100 ms between hiding the keyboard and showing the grid; an
    // interruption propagates to the caller before the grid is shown.
    public void showEmojiMode() throws InterruptedException {
        Logger.log(Log.DEBUG, "emoji  change to emoji");
        emojiInputting = false;
        setEmojiShowLayout(GONE);
        keyboardBtn.setVisibility(View.VISIBLE);
        smileyBtn.setVisibility(View.GONE);
        functionPageLayout.setVisibility(GONE);
        addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        hideSoftInput();
        if (inputMode == 4) {
            sendBtn.setVisibility(View.GONE);
        }
        Thread.sleep(100);
        emojiPanelOpen = true;
        Animation animation = new TranslateAnimation(0, 0, 280, 0);
        animation.setDuration(250);
        emojiView.setVisibility(VISIBLE);
        emojiView.setAnimation(animation);
        emojiView.startAnimation(animation);
    }

    // Closes both panels, shows the smiley button and toggles the keyboard after focusing the
    // field; because toggleSoftInput flips state, an already open keyboard closes. The add
    // button's close path also comes here.
    public void showKeyboardMode() {
        setEmojiShowLayout(GONE);
        keyboardBtn.setVisibility(View.GONE);
        smileyBtn.setVisibility(View.VISIBLE);
        emojiView.setVisibility(GONE);
        functionPageLayout.setVisibility(GONE);
        addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        inputEdit.requestFocus();
        if (inputMode == 4) {
            sendBtn.setVisibility(View.GONE);
        }

        ((InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE)).toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
    }

    // Encryption on shows the alarm mark; off shows the lock image only when hasSecretFunc is set.
    public void showKeyboardChangeMode() {
        emojiInputting = false;
        setEmojiShowLayout(GONE);
        voiceRecorder.setVisibility(View.GONE);
        voiceRecorderLayout.setVisibility(View.GONE);
        keyboardChangeBtn.setVisibility(View.GONE);
        voiceChangeBtn.setVisibility(View.VISIBLE);
        functionPageLayout.setVisibility(GONE);
        addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
        inputEdit.setVisibility(View.VISIBLE);
        encryptLayout.setVisibility(View.VISIBLE);
        if (encryptShown) {
            encryptAlarmMark.setVisibility(View.VISIBLE);
            encryptImage.setVisibility(View.GONE);
        } else {
            encryptAlarmMark.setVisibility(View.GONE);

                if(hasSecretFunc)
                   encryptImage.setVisibility(View.VISIBLE);
                else
                    encryptImage.setVisibility(View.GONE);

        }
        smileyBtn.setVisibility(View.VISIBLE);
        emojiView.setVisibility(GONE);
        // Decided by the text length: after voice mode with "hi" still in the field, send shows;
        // with empty text add shows. Only one of the two is made visible here.
        if (inputEdit.getText() != null && !inputEdit.getText().equals("") && inputEdit.getText().length() > 0) {
            sendBtn.setVisibility(View.VISIBLE);
        } else {
            addBtn.setVisibility(View.VISIBLE);
        }
        inputEdit.requestFocus();
        showSoftKeyboard();
    }

    @SuppressLint("NewApi")
    public class EmojiTextWatcher implements TextWatcher {
        public Matcher emojiMatcher = null;
        /**
         * When true the watcher skips its work, as with emojiInputting.
         */
        public boolean composing;
        /**
         * Hold start, before and count from the last onTextChanged.
         */
        public int changeStart = 0, changeCount = 0, changeAfter = 0;

        @Override
        public void afterTextChanged(Editable editable) {
            if (emojiInputting || composing) {
                return;
            }
            int fromIndex = changeStart;
            // A pure deletion limits the range to changeStart plus the removed count; otherwise it
            // runs to the end of the text. Pasting "<cem>x</cem>" (12 characters) at 3 into 3
            // characters gives changeStart 3, changeAfter 12 and range 3 to 15.
            int emojiRange = (changeAfter == 0 && changeCount > 0) ? changeCount + changeStart : editable.length();
            int length = emojiRange;
            CenteredImageSpan[] suggovSpans = editable.getSpans(fromIndex, length, CenteredImageSpan.class);
            // Spans that deletions shrank to zero width are removed, and a span starting exactly
            // where text was inserted is dropped so the matcher below can place it again.
            for (int i = 0; i < suggovSpans.length; i++) {
                if (editable.getSpanStart(suggovSpans[i]) == editable.getSpanEnd(suggovSpans[i])) {
                    editable.removeSpan(suggovSpans[i]);
                } else if (editable.getSpanStart(suggovSpans[i]) == changeStart && changeAfter > 0) {
                    editable.removeSpan(suggovSpans[i]);
                }
            }
            if (changeAfter > 0) {
                // Only the changed range is searched, and match offsets are shifted by changeStart
                // to address the whole text; the pattern is non-greedy, so
                // "<cem>a</cem><cem>b</cem>" gives two matches, a and b.
                emojiMatcher = Pattern.compile("<cem>(.+?)</cem>").matcher(editable.subSequence(fromIndex, emojiRange));
                while (emojiMatcher != null && emojiMatcher.find()) {
                    int emojiStart = emojiMatcher.start() + changeStart;
                    int emojiEnd = emojiMatcher.end() + changeStart;
                    String emojiPinYin = emojiMatcher.group(1);
                    int resource = EmojiIndex.getResourceId(emojiPinYin);
                    // A name known to EmojiIndex gets a 25 dp image span over the whole tag; the
                    // tag characters stay in the text under the span.
                    if (resource > 0) {
                        Drawable drawable = context.getResources().getDrawable(resource);
                        drawable.setBounds(0, 0, DensityUtil.dpToPx(getResources(), 25), DensityUtil.dpToPx(getResources(), 25));
                        CenteredImageSpan imageSpan = new CenteredImageSpan(drawable);
                        editable.setSpan(imageSpan, emojiStart, emojiEnd, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                    } else {
                        // An unknown name is rewritten in bracket form, e.g. <cem>abc</cem>
                        // becomes [abc].
                        String emojiTag = emojiMatcher.group(0);
                        editable.replace(emojiStart, emojiEnd, emojiTag.replace("<cem>", "[").replace("</cem>", "]"));
                    }
                }
            }
            // Empty text hides send except in mode 3 and shows add in modes 1 and 2. Spaces-only
            // text leaves both buttons as they were; other text shows send and hides add, except
            // in mode 4 where send stays hidden and add is untouched.
            if (editable.toString().isEmpty()) {
                if (inputMode != 3) {
                    sendBtn.setVisibility(View.GONE);
                }
                if (inputMode == 1 || inputMode == 2) {
                    addBtn.setVisibility(View.VISIBLE);
                }
            } else {
                if (inputMode == 4) {
                    sendBtn.setVisibility(View.GONE);
                } else {
                    if (!editable.toString().trim().equals("")) {
                        sendBtn.setVisibility(View.VISIBLE);
                        addBtn.setVisibility(View.GONE);
                    }
                }
            }
            if (inputMode == 1 && groupChat) {
                // changeAfter == 1 means a single character was inserted at changeStart, so
                // pasting text that contains '@' does not call the listener.
                if (changeAfter == 1 && editable.charAt(changeStart) == '@') {
                    if (tagListener != null) {
                        tagListener.onAtTyped();
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
            changeStart = start;
            changeAfter = count;
            changeCount = before;
        }

        @Override
        public void beforeTextChanged(CharSequence arg0, int arg1, int arg2, int arg3) {
        }
    }

    // Reports the click to inputClickListener first, then switches on the view id; onClickEnd sits
    // in finally so it runs even when a branch throws.
    public OnClickListener modeClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                if (inputClickListener != null) {
                    inputClickListener.onClick(v);
                }
                switch (v.getId()) {
                    case R.id.chat_smileybtn:
                        // Before the emoji grid opens, the chat list stops scrolling and jumps to
                        // the bottom when a chat screen instance exists.
                        if (ChatActivity.getInstance() != null) {
                            ChatActivity.getInstance().stopScroll();
                            ChatActivity.getInstance().scrollMyListViewToBottom();
                        }
                        Logger.log(Log.INFO, "****QWD**表情");
                        try {
                            showEmojiMode();
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        break;
                    case R.id.chat_keyboardbtn:
                        showKeyboardMode();
                        break;
                    case R.id.chat_keyboardbtn_change:
                        showKeyboardChangeMode();
                        break;
                    case R.id.chat_voice_recoderbtn_change:
                        ((BaseActivity)context).sentAnalyticsEvent("Chat_Voice");
                        Logger.log(Log.INFO, "****QWD**语音");
                        String audioPermission2 = Manifest.permission.RECORD_AUDIO;
                        // Request code 54. When requestPermission returns true, voice mode starts
                        // if audio permission is held and the audio_permission dialog shows
                        // otherwise; when it returns false nothing more happens here.
                        if (PermissionUtil.requestPermission(((BaseActivity)context), audioPermission2, 54)){
                            if (PermissionUtil.hasAudioPermission()) {
                                startVoiceMode();
                            } else {
                                ((BaseActivity)context).showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                            }
                        }
                        break;

                    case R.id.chat_addBtn:
                        // Only GONE counts as closed: opening swaps in the close icon, reloads the
                        // pages, opens the panel and tells inputClickListener; otherwise the add
                        // icon returns and showKeyboardMode closes the panel and toggles the
                        // keyboard.
                        if (functionPageLayout.getVisibility() == GONE) {
                            addBtn.setImageDrawable(context.getDrawable(R.drawable.ic_chat_close));
                            refreshFunctionPages();
                            showEmojiPanel();
                            if (inputClickListener != null) {
                                inputClickListener.onAddClick(v);
                            }

                            if (ChatActivity.getInstance() != null) {
                                ChatActivity.getInstance().scrollMyListViewToBottom();
                            }

                        } else {
                            addBtn.setImageDrawable(context.getDrawable(R.drawable.add_item_bg));
                            showKeyboardMode();
                        }
                        break;
                    default:
                        break;
                }
                Logger.log(Log.DEBUG, "BlueOak:::functionPageLayout.getVisibility()2 " + functionPageLayout.getVisibility());
            } finally {
                ClickTracer.onClickEnd();
            }

        }
    };
    // The tapped view's tag has to hold the EmojiItem; its format chooses text insertion, picture
    // preview or GIF preview, and any other format does nothing.
    public View.OnClickListener emojiClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                EmojiItem emojiBean = (EmojiItem) v.getTag();
                Logger.log(Log.DEBUG, "tomv===================" + "inputComponent=====type=" + emojiBean.getFormat());
                switch (emojiBean.getFormat()) {
                    case normal:
                        insertEmojiText(emojiBean);
                        break;
                    case pic:
                        showPicEmoji(emojiBean);
                        break;
                    case gif:
                        Logger.log(Log.DEBUG, "tomv========================" + "gif=");
                        showGifEmoji(emojiBean);

                        break;
                    default:
                        break;
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    // Closing the preview also clears its image and tag, dropping the chosen picture emoji.
    public View.OnClickListener emojiCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                setEmojiShowLayout(GONE);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    // Hiding the reply preview clears isReplyMode and replyShown through setReplyMsgShowLayout.
    public View.OnClickListener replyCancelListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                setReplyMsgShowLayout(GONE);
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    // The watcher is detached while setting, so spans already in the given CharSequence are kept
    // and <cem> tags in it are not converted. Non-empty content always hides add and shows send
    // unless in mode 4 or the content is only spaces; empty content changes neither button.
    public void setInputContent(CharSequence charSequence) {
    	inputEdit.removeTextChangedListener(emojiTextWatcher);
        inputEdit.setText(charSequence);
    	inputEdit.addTextChangedListener(emojiTextWatcher);	
		if (charSequence != null && !charSequence.toString().isEmpty()){
			if (inputMode == 4){
				sendBtn.setVisibility(View.GONE);
			}else{
				if (!charSequence.toString().trim().equals("")) {
					sendBtn.setVisibility(View.VISIBLE);
				}
			}
			addBtn.setVisibility(View.GONE);
		}
	}

    // The screens name the same input actions in their own words.
    public void showSoftInput() {
        showSoftKeyboard();
    }

    public void showKeyboard() {
        showSoftKeyboard();
    }

    public void showInput() {
        showSoftKeyboard();
    }

    public void showInputPanel() {
        showSoftKeyboard();
    }

    // Focus only; the keyboard is not opened.
    public void requestInputFocus() {
        focusInput();
    }

    // Hides the keyboard only, leaving every panel as it is.
    public void hideInput() {
        hideSoftInput();
    }

    public void hideKeyboard() {
        hideSoftInput();
    }

    // Same full reset as resetInputPanels; unlike init it leaves the reply preview as it is.
    public void resetInput() {
        resetInputPanels();
    }

    public void resetState() {
        resetInputPanels();
    }

    public void collapseInput() {
        resetInputPanels();
    }

    /** Closes the keyboard and the emoji view, leaving the function panel that has just opened. */
    public void closePanels() {
        hideSoftInput();
        emojiView.setVisibility(GONE);
    }

    public void hidePanels() {
        resetInputPanels();
    }

    public void finishInput() {
        resetInputPanels();
    }

    /** Back to the starting state: keyboard and panels closed, no emoji or reply preview. */
    public void init() {
        // resetInputPanels already hides the emoji preview, so the next call returns early;
        // closing the reply preview is what init adds.
        resetInputPanels();
        setEmojiShowLayout(GONE);
        setReplyMsgShowLayout(GONE);
    }

    public void collapse() {
        resetInputPanels();
    }

    /** Shows the reply preview above the input and opens the keyboard for the reply. */
    public void prepareReply() {
        setReplyMsgShowLayout(VISIBLE);
        focusInput();
        // showSoftKeyboard toggles, so a keyboard that is already open would close here.
        showSoftKeyboard();
    }

    /** The private-chat mark with its seconds (e.g. "10", "&infin;"), or the lock icon when off. */
    public void setAlarm(boolean state, String seconds) {
        // setAlarm and setEncryptMode both forward unchanged to setEncryptState.
        setEncryptState(state, seconds);
    }

    public void setEncryptMode(boolean state, String seconds) {
        setEncryptState(state, seconds);
    }

    /** Closes the keyboard and panels so the screen's choice of seconds shows. */
    public void toggleAlarmPanel() {
        resetInputPanels();
    }

    /** Opens the more (function) panel, or closes it when it is open. */
    public void toggleInputPanel() {
        // Opening mirrors the add button path without the inputClickListener call or the list
        // scroll; closing goes through hideFunctionPanel, which does not reopen the keyboard,
        // unlike the add button's close path.
        if (functionPageLayout.getVisibility() == VISIBLE) {
            hideFunctionPanel();
            morePanelOpen = false;
        } else {
            addBtn.setImageDrawable(context.getDrawable(R.drawable.ic_chat_close));
            refreshFunctionPages();
            showEmojiPanel();
        }
    }

    /** Send when there is text to send, else the add button. */
    public void updateSendButton() {
        // Spaces-only text counts as empty, so it shows add; in mode 4 send is always hidden while
        // add still follows the text. Example: "  " in mode 1 gives send gone and add visible.
        boolean hasText = inputEdit.getText() != null && inputEdit.getText().toString().trim().length() > 0;
        sendBtn.setVisibility(hasText && inputMode != 4 ? VISIBLE : GONE);
        addBtn.setVisibility(hasText ? GONE : VISIBLE);
    }
}
