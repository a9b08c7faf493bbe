/*
 * Shows a user's personal post timeline as a list whose inflated header holds the name, signature,
 * avatar, cover background, a today's-date block and an entry point for new posts. Construction
 * inflates and wires the header once; callers then fill it through the setters and load the cover
 * with loadBackground. Tapping the post image or the empty-state button opens a chooser dialog
 * offering photo or video. Either choice starts an activity for result with request code 198 from
 * the hosting context, so that context must be an Activity, and the video choice also casts it to
 * BaseActivity.
 */
package com.raltarel.view.widget.FriendView;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.app.ui.MultiChoiceAllSdcardImageAndVideoActivity;
import com.raltarel.civetphone.app.ui.VideoRecordActivity;
import com.raltarel.view.widget.DensityUtil;
import com.raltarel.view.widget.EmojiTextView;
import com.raltarel.view.widget.RoundRectImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.contact.ImageCache;
import app.dialog.DialogHelper;
import app.download.ImageDownloader;
import app.model2.ClickableItem;
import trace.ClickTracer;
import util.DateUtil;
import app.util.ImageLoader;
import app.util.ImageUtils;
import util.PermissionUtil;
import app.ui.view.AlertDialogView;

@SuppressLint("Instantiatable")
public class PersonalDynamicView extends ListView {

    public EmojiTextView personalName;
    public EmojiTextView signText;
    public RelativeLayout todayLayout;
    public TextView todayDay;
    public TextView todayMonth;
    public RelativeLayout lastDataLayout;
    public EmojiTextView personalWord;
    public ImageView postImage;
    public Context context;
    public View headerView;
    public DialogHelper popupHelper;
    public ImageView backgroundImage;
    public RoundRectImageView personalPhoto;
    public String backgroundUrl;

    public ImageView praiseIcon;

    /**
     * Avatar click handler. It is null until setHeadOnListenter is called, which also attaches it,
     * because initView runs before any listener can be supplied.
     */
    public OnClickListener headListener = null;
    public LinearLayout emptyLayout;
    public ImageView emptyImage;
    public Button tryButton;
    public TextView topText;
    public TextView downText;
    public PersonalDynamicView(Context context) {
        this(context, null);
    }

    public PersonalDynamicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // initView stores the context itself before building the header, so every header view is
        // bound once the constructor returns.
        initView(context);
        this.context=context;
    }

    public PersonalDynamicView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView(context);
        this.context=context;
    }

    public final void initView(Context context) {
        this.context=context;
        this.popupHelper = new DialogHelper(this.context);
        // Inflated with no parent, then added as the list header; the 25dp bottom padding spaces
        // it from the first row.
        headerView = LayoutInflater.from(this.context).inflate(R.layout.header, null, true);
        headerView.setPadding(0, 0, 0, DensityUtil.dpToPx(this.getResources(), 25));
        addHeaderView(headerView);
        //今日个人动态相关
        todayLayout = (RelativeLayout) headerView.findViewById(R.id.layout_today);
        todayDay = (TextView) headerView.findViewById(R.id.personal_day);
        todayMonth =   (TextView) headerView.findViewById(R.id.personal_month);
        personalWord =  (EmojiTextView) headerView.findViewById(R.id.personal_word);
        personalWord.setAllowChangeFontSize(true);
        personalWord.setFontSizeType(2);
        personalWord.setTextString(context.getResources().getString(R.string.personal_word_text));
        lastDataLayout = (RelativeLayout) headerView.findViewById(R.id.last_data_layout);
        emptyLayout = (LinearLayout) findViewById(R.id.empty_show);
        emptyImage = (ImageView) findViewById(R.id.empty_image);
        tryButton = (Button) findViewById(R.id.btn_try_do);
        tryButton.setText(context.getResources().getString(R.string.friend_circle_article_post));
        tryButton.setVisibility(View.VISIBLE);
        topText = (TextView) findViewById(R.id.thost_top);
        downText = (TextView) findViewById(R.id.thost_down);
        downText.setVisibility(View.GONE);
        // Pushes the empty-state image down by the header's top padding plus half of one header
        // image height, e.g. 40px + 120px / 2 = 100px from the top.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) emptyImage
                .getLayoutParams();
        params.setMargins(
                0,
                context.getResources().getDimensionPixelSize(
                        R.dimen.header_relativelayout1_paddingtop)
                        + context.getResources().getDimensionPixelSize(
                        R.dimen.header_imageview5_layout_height) / 2, 0, 0);
        emptyImage.setLayoutParams(params);
        ImageLoader.loadOriginalSize(R.drawable.pic_empty_album,emptyImage,context);
        topText.setText(getResources().getString(R.string.no_personal_dynamic));
        postImage = (ImageView) headerView.findViewById(R.id.personal_imagepost);
        // The empty-state button and the header post image both open the same photo/video chooser.
        tryButton.setOnClickListener(addClickListener);
        postImage.setOnClickListener(addClickListener);
        //用户昵称，个人签名，头像相关
        personalName = (EmojiTextView) headerView.findViewById(R.id.textView1);
        personalName.setAllowChangeFontSize(true);
        signText = (EmojiTextView) headerView.findViewById(R.id.sign_text);
        signText.setAllowChangeFontSize(true);
        signText.setFontSizeType(2);
        signText.setVisibility(View.VISIBLE);
        personalPhoto = (RoundRectImageView)headerView.findViewById(R.id.imageView2);
        personalPhoto.setType(1);
        personalPhoto.setBorderRadius(15);

        // headListener is still null here, so the avatar has no click action until
        // setHeadOnListenter supplies one.
        personalPhoto.setOnClickListener(headListener);
        backgroundImage = (ImageView) headerView.findViewById(R.id.imageView_background);
        //点赞
        praiseIcon = (ImageView) headerView.findViewById(R.id.cover_praise_icon);
        // One-shot pre-draw listener: it unregisters itself on the first pass where the header has
        // a positive measured height, and it always returns true so drawing goes ahead.
        headerView.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
            @Override
            public boolean onPreDraw() {
                if (headerView.getMeasuredHeight() > 0) {
                    headerView.getViewTreeObserver().removeOnPreDrawListener(this);
                }
                return true;
            }
        });
        // A transparent selector stops row taps from painting the default highlight, and focusable
        // items let views inside rows take focus.
        this.setSelector(new ColorDrawable(0x00000000));
        this.setItemsCanFocus(true);


    }

    public ImageView getPersonalPhoto(){
        return personalPhoto;
    }
    /**
     * This overload accepts only ArrayAdapter<String> and forwards it unchanged to
     * ListView.setAdapter.
     */
    public void setAdapter(ArrayAdapter<String> adapter) {
        super.setAdapter(adapter);
    }

    public void setSignText(String string) {
        signText.setTextString(string);
    }

    public void setTodayDayText(String text) {
        todayDay.setText(text);
    }

    public void setTodayMonthText(String text) {
        todayMonth.setText(text);
    }

    /**
     * Builds the cover URL and loads it through the image cache. When the cache returns no
     * drawable, it falls back to the downloader. A null path leaves the cover unchanged.
     */
    public void loadBackground(final String path,final String serverip) {
        if (path != null) {
            // Characters 1 to 7 equal to "storage" mark a local path such as
            // /storage/emulated/0/a.jpg, which is used as is. Any other path is appended to
            // serverip.
            if(path.substring(1,8).equals("storage")){
                backgroundUrl=path;
            }else{
                backgroundUrl = serverip+path;
            }
            ImageCache.loadMiddleDefaultDrawable(backgroundUrl, backgroundImage, new ImageCache.ImageCallback() {

                @Override
                public void onDrawableLoaded(Drawable drawable,
                                             ImageView imageView, String imageUrl) {
                    if(drawable!=null){
                        imageView.setImageDrawable(drawable);
                    }else{
                        // The fallback is given the raw path rather than the combined
                        // backgroundUrl, and stores into friendCircleImgDir.
                        ImageDownloader.getInstance().showImageWithHandler(imageView,path,
                                ImageUtils.friendCircleImgDir,300,500,null);
                    }
                }

                // Bitmap results are ignored; only the drawable callback updates the cover.
                @Override
                public void onBitmapLoaded(Bitmap bitmap, ImageView imageView) {
                }
            });

        }
    }

    public void setPersonalName(String string) {
        this.personalName.setTextString(string);
    }

    /**
     * Takes a View visibility constant such as View.VISIBLE or View.GONE; setTodayView and
     * setLastDataView follow the same rule.
     */
    public void setEmptyDataView(int vis){
        this.emptyLayout.setVisibility(vis);
    }

    public void setTodayView(int vis) {
        this.todayLayout.setVisibility(vis);
    }

    public void setLastDataView(int vis) {
        this.lastDataLayout.setVisibility(vis);
    }

    /**
     * Builds a two-item chooser, photo first and then video, and shows it as a dialog with no
     * buttons through popupHelper; each item's listener dismisses that same dialog.
     */
    public OnClickListener addClickListener = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // recordClick and endClick bracket the handler, and the finally block ends the trace
            // even if building the dialog throws.
            ClickTracer.recordClick(v);
            try {
                List<ClickableItem> items = new ArrayList<ClickableItem>();
                ClickableItem takephoto = new ClickableItem();
                takephoto.setLabel(getResources().getString(R.string.take_phone));
                takephoto.setClickListener(imageClickListener);
                items.add(takephoto);

                ClickableItem takevideo = new ClickableItem();
                takevideo.setLabel(getResources().getString(R.string.small_video));
                takevideo.setClickListener(videoClickListener);
                items.add(takevideo);

                AlertDialogView alertDialogView = new AlertDialogView(context);
                alertDialogView.setItems(items);
                popupHelper.showViewDialogNoButtons(alertDialogView, true);
            } finally {
                ClickTracer.endClick();
            }
        }
    };

    /**
     * Starts video recording into a per-user file after checking camera and microphone
     * permissions.
     */
    public OnClickListener videoClickListener = new OnClickListener(){

        @Override
        public void onClick(View v) {
            ClickTracer.recordClick(v);
            try{
                CharSequence time2 = DateUtil.formatCalendar(Calendar.getInstance(), "yyyy-MM-dd HH:mm:ss SSS");
                // Colons in the timestamp become dashes, giving a name like
                // chat_<username>_yyyy-MM-dd HH-mm-ss SSS.3gp inside the user's folder under
                // chatImgDir.
                String date = time2.toString().replace(':', '-');
                String filePath = ImageUtils
                        .joinPath(ImageUtils.chatImgDir, ((BaseActivity)context).getLoginConfig().getUsername())
                        + File.separator
                        + "chat_"
                        + ((BaseActivity)context).getLoginConfig().getUsername()
                        + "_"
                        + date + ".3gp";
                // If checkPermissions returns false, no recording starts and only the dialog is
                // dismissed below; 51 is passed as the permission request code.
                if(PermissionUtil.checkPermissions((Activity)context, new String[]{Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO},51)){
                    // Second audio check: when it fails, the dialog closes, an audio permission
                    // dialog is shown, and the method returns before the shared dismiss below.
                    if(PermissionUtil.hasRecordAudioPermission()){
                        Intent intent = new Intent(context, VideoRecordActivity.class);
                        intent.putExtra("video_file_path", filePath);
                        // The maximum duration comes from an integer resource and is passed as a
                        // long.
                        intent.putExtra("video_max_duration", (long)context.getResources().getInteger(R.integer.video_duration_limit_friend));
                        intent.putExtra("from",1);
                        ((Activity)context).startActivityForResult(intent, 198);
                    }else{
                        popupHelper.dismiss();
                        ((BaseActivity)context).showPermissionDialog(context.getResources().getString(R.string.audio_permission));
                        return;
                    }
                }

                popupHelper.dismiss();
            }finally {
                ClickTracer.endClick();
            }
        }
    };

    /**
     * Opens the multi-select image and video picker capped at 9 items, with the same request code
     * 198 as video recording and from set to "postword".
     */
    public OnClickListener imageClickListener = new OnClickListener(){
        @Override
        public void onClick(View view){
            ClickTracer.recordClick(view);
            try{
                Intent it = new Intent();
                it.setClass(context, MultiChoiceAllSdcardImageAndVideoActivity.class);
                it.putExtra("limitsize", 9);
                it.putExtra("from","postword");
                ((Activity)context).startActivityForResult(it, 198);
                // Closes the chooser once the picker has been launched.
                popupHelper.dismiss();
            }finally {
                ClickTracer.endClick();
            }
        }
    };

    /**
     * Stores the listener and attaches it to the avatar at once, replacing any earlier one.
     */
    public void setHeadOnListenter (OnClickListener listener){
        this.headListener = listener;
        if(personalPhoto!=null) personalPhoto.setOnClickListener(headListener);
    }
    /**
     * Attaches the listener to the cover image only; it is not stored in a field.
     */
    public void setBackgroudPraiseListener(OnClickListener listener) {
        if (backgroundImage != null) {
            backgroundImage.setOnClickListener(listener);
        }
    }
}
