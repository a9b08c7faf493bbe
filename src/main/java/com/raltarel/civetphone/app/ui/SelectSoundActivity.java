/*
 * Lets the user pick the alert sound for one of four message kinds, chosen by a string extra in
 * the launching Intent. onCreate inflates the layout, parserIntent reads the kind into soundTitle,
 * and initView binds six option rows, titles the screen and marks the level currently stored for
 * that kind. A click on a row writes the level into the ConfigOptions object and the user
 * preferences, re-marks the rows and records the change through soundChosen. For every row except
 * no sound it also plays a short bundled clip. parserIntent must run before initView, because
 * initView and every click handler read soundTitle.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;

import com.raltarel.civetphone.R;

import app.model2.ConfigOptions;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import trace.ClickTracer;

import app.util.SelranoUtil;

/**
 * @功能： 消息提醒的设置
 */

public class SelectSoundActivity extends BaseActivity implements MediaPlayer.OnPreparedListener {

    /**
     * Intent extra key whose value should be one of the four kind constants below; that value
     * selects the title, the ConfigOptions getter and setter, the preference key and the upload
     * key used by this screen.
     */
    public static final String SOUND_TITLE_NAME = "sound_title_name";
    /**
     * Each kind maps to one ConfigOptions field: normal to state, public to color, selrano mail to
     * code and special person to kind.
     */
    public static final String NORMAL_SOUND = "normal_sound";
    public static final String PUBLIC_SOUND = "public_sound";
    public static final String SELRANO_MAIL_SOUND = "selrano_mail_sound";
    public static final String SPECIAL_PERSON_SOUND = "special_person_sound";

    /**
     * Kind taken from the launching Intent; compared with equals against the constants above in
     * initView, in each click handler and in soundChosen.
     */
    public String soundTitle;
    public View noLayout;
    public View fadeAwayLayout;
    public View tenderLayout;
    public View activeLayout;
    public View loudLayout;
    public View selranoLayout;
    public ImageView noImageView;
    public ImageView fadeAwayImageView;
    public ImageView tenderImageView;
    public ImageView activeImageView;
    public ImageView loudImageView;
    public ImageView selranoImageView;
    public TextView selranoTextView;


    /**
     * Starts as an empty list and is replaced in initView by the list from
     * SettingsNoticeActivity's getSwitchChange, which soundChosen then appends to.
     */
    public List<String> switchChanges = new ArrayList<>();
    /**
     * Released and cleared in onDestroy; playUri does not store its players here and builds a
     * separate one for each clip.
     */
    public MediaPlayer mediaPlayer;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout has to be set before initView, whose findViewById calls would otherwise
        // return null.
        setContentView(R.layout.activity_select_sound);
        parserIntent();
        initView();
    }


    @Override
    public void onDestroy() {
        // release frees the player's native resources, and the field is set to null afterwards so
        // a later null check sees no player.
        if (null != mediaPlayer) {
            mediaPlayer.release();
        }
        mediaPlayer = null;
        super.onDestroy();
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        Logger.log(Log.DEBUG, "do====SelectSoundActivity.onPrepareListener");
    }

    /**
     * 得到Intent携带的信息
     */
    @Override
    public void parserIntent() {
        // An empty or missing extra is only logged, not rejected, so the method always goes on to
        // the base parserIntent.
        Intent intent = getIntent();
        this.soundTitle = intent.getStringExtra(SOUND_TITLE_NAME);
        Logger.log(Log.DEBUG, "do====SelectSoundActivity.parserIntent.mSoundTitle:" + soundTitle);
        if (TextUtils.isEmpty(soundTitle)) {
            Logger.log(Log.ERROR, "do====SelectSoundActivity.parserIntent.mSoundTitle == null");
        }
        super.parserIntent();
    }


    public final void initView() {
        // The stored levels and the change list both come from
        // SettingsNoticeActivity.getInstance(); configOptions is a local that the click listeners
        // below capture and update.
        ConfigOptions configOptions = SettingsNoticeActivity.getInstance().getSliptSwitch();
        switchChanges = SettingsNoticeActivity.getInstance().getSwitchChange();
        noLayout = findViewById(R.id.sound_no_layout);
        fadeAwayLayout = findViewById(R.id.sound_fade_away_layout);
        selranoLayout = findViewById(R.id.sound_selrano_layout);
        tenderLayout = findViewById(R.id.sound_tender_layout);
        activeLayout = findViewById(R.id.sound_active_layout);
        loudLayout = findViewById(R.id.sound_loud_layout);
        noImageView = (ImageView) findViewById(R.id.sound_no_imageview);
        selranoTextView = (TextView) findViewById(R.id.sound_selrano);
        // R.string.sound_selrano is a format string, and its placeholder is filled with
        // R.string.selrano.
        selranoTextView.setText(String.format(getResources().getString(R.string.sound_selrano), getResources().getString(R.string.selrano)));
        selranoImageView = (ImageView) findViewById(R.id.sound_selrano_imageview);
        fadeAwayImageView = (ImageView) findViewById(R.id.sound_fade_away_imageview);
        tenderImageView = (ImageView) findViewById(R.id.sound_tender_imageview);
        activeImageView = (ImageView) findViewById(R.id.sound_active_imageview);
        loudImageView = (ImageView) findViewById(R.id.sound_loud_imageview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(SelectSoundActivity.this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);

        // The four checks are independent ifs, but soundTitle can equal at most one constant, so
        // at most one title and one initial mark are applied; a value matching none leaves the top
        // bar unset and no row marked until a click.
        if (soundTitle.equals(NORMAL_SOUND)) {
            initTopBar(R.string.normal_message_sound_title);
            highlightSelected(configOptions.getState());
        }
        if (soundTitle.equals(PUBLIC_SOUND)) {
            initTopBar(R.string.public_message_sound_title);
            highlightSelected(configOptions.getColor());
        }
        if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
            initTopBar(R.string.civetmail_message_sound_title);
            highlightSelected(configOptions.getCode());
        }
        if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
            initTopBar(R.string.special_message_sound_title);
            highlightSelected(configOptions.getKind());
        }
        // The six rows share one pattern. The row's level is saved under the kind's own preference
        // key, the row is highlighted, and for levels 1 to 5 its clip is played. Levels are 0 no
        // sound, 1 selrano, 2 fade away, 3 tender, 4 active and 5 loud.
        noLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tracer start and end bracket the handler in try/finally, so onClickEnd runs
                // even when saving or playing throws; the other five handlers follow the same
                // shape.
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(0);
                        // The preference key is fixed per kind, while the setter updates the
                        // ConfigOptions object captured from initView; both are written before the
                        // row is marked.
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 0);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(0);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 0);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(0);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 0);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(0);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 0);
                    }
                    // Unlike the other five rows, nothing is played here, since getSoundUri has no
                    // clip for level 0 and returns null.
                    highlightSelected(0);
                    soundChosen();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        selranoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(1);
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 1);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(1);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 1);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(1);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 1);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(1);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 1);
                    }
                    highlightSelected(1);
                    soundChosen();
                    // getSoundUri(1) resolves to the raw resource botop1 in this app's package;
                    // each later row passes its own level, so the tender row at 3 plays botop3.
                    Uri uri = getSoundUri(1);
                    playUri(uri);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        fadeAwayLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(2);
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 2);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(2);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 2);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(2);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 2);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(2);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 2);
                    }
                    highlightSelected(2);
                    // soundChosen runs before the clip starts, so the change key and RESULT_OK are
                    // already recorded even if playback throws.
                    soundChosen();
                    Uri uri = getSoundUri(2);
                    playUri(uri);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        tenderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(3);
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 3);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(3);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 3);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(3);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 3);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(3);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 3);
                    }
                    highlightSelected(3);
                    soundChosen();
                    Uri uri = getSoundUri(3);
                    playUri(uri);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        activeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(4);
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 4);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(4);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 4);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(4);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 4);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(4);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 4);
                    }
                    highlightSelected(4);
                    soundChosen();
                    Uri uri = getSoundUri(4);
                    playUri(uri);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        loudLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    if (soundTitle.equals(NORMAL_SOUND)) {
                        configOptions.setState(5);
                        SelranoUtil.saveUserPreference(getAppContext(), "normal_message_sound", 5);
                    }
                    if (soundTitle.equals(PUBLIC_SOUND)) {
                        configOptions.setColor(5);
                        SelranoUtil.saveUserPreference(getAppContext(), "public_message_sound", 5);
                    }
                    if (soundTitle.equals(SELRANO_MAIL_SOUND)) {
                        configOptions.setCode(5);
                        SelranoUtil.saveUserPreference(getAppContext(), "selrano_mail_message_sound", 5);
                    }
                    if (soundTitle.equals(SPECIAL_PERSON_SOUND)) {
                        configOptions.setKind(5);
                        SelranoUtil.saveUserPreference(getAppContext(), "special_person_message_sound", 5);
                    }
                    highlightSelected(5);
                    soundChosen();
                    Uri uri = getSoundUri(5);
                    playUri(uri);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    /**
     * A sound was chosen: the settings screen's change list gets the kind's upload key (the
     * special-person sound has none) and its result says the settings changed.
     */
    public final void soundChosen() {
        // Example: PUBLIC_SOUND gives voiceChannel, while SPECIAL_PERSON_SOUND or any other value
        // gives null, so nothing is added but the result is still set.
        String key = soundTitle.equals(NORMAL_SOUND) ? "voiceCommon" : soundTitle.equals(PUBLIC_SOUND) ? "voiceChannel"
                : soundTitle.equals(SELRANO_MAIL_SOUND) ? "voiceMail" : null;
        // The contains check keeps one entry per key: three clicks on different rows for the
        // normal kind add voiceCommon once.
        if (key != null && !switchChanges.contains(key)) {
            switchChanges.add(key);
        }
        // A result only reaches the caller if set before the activity finishes; setting it on each
        // click means any exit afterwards, including back, reports RESULT_OK.
        setResult(RESULT_OK);
    }

    /**
     * Marks exactly one of the six rows with the fat circle and the other five with the thin one;
     * level 2, for example, fattens only the fade away icon.
     */
    public final void highlightSelected(int soundLevel) {
        switch (soundLevel) {
            case 0:
                noImageView.setImageResource(R.drawable.fat_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;
            case 1:
                noImageView.setImageResource(R.drawable.thin_round_blue);
                selranoImageView.setImageResource(R.drawable.fat_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;
            case 2:
                noImageView.setImageResource(R.drawable.thin_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.fat_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;
            case 3:
                noImageView.setImageResource(R.drawable.thin_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.fat_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;
            case 4:
                noImageView.setImageResource(R.drawable.thin_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.fat_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;
            case 5:
                noImageView.setImageResource(R.drawable.thin_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.fat_round_blue);
                break;
            // Any level outside 0 to 5, such as a stored 7 or -1, is shown as no sound, the same
            // as case 0.
            default:
                noImageView.setImageResource(R.drawable.fat_round_blue);
                selranoImageView.setImageResource(R.drawable.thin_round_blue);
                fadeAwayImageView.setImageResource(R.drawable.thin_round_blue);
                tenderImageView.setImageResource(R.drawable.thin_round_blue);
                activeImageView.setImageResource(R.drawable.thin_round_blue);
                loudImageView.setImageResource(R.drawable.thin_round_blue);
                break;

        }
    }

    /**
     * MediaPlayer.create returns an already prepared player, so start can follow at once. Each
     * call builds its own player and releases it in the completion callback, so clicking rows in
     * quick succession can overlap clips.
     */
    public final void playUri(Uri uri) {
        final MediaPlayer player = MediaPlayer.create(this, uri);
        player.start();
        player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                player.release();
            }
        });
    }

    /**
     * Builds an android.resource URI from the package name and the raw resource id, which
     * MediaPlayer.create can open; levels 1 to 5 map to botop1 through botop5, and any other
     * level, including 0, yields null.
     */
    public final Uri getSoundUri(int num) {
        Uri uri;
        switch (num) {
            case 1:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.botop1);
                break;
            case 2:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.botop2);
                break;
            case 3:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.botop3);
                break;
            case 4:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.botop4);
                break;
            case 5:
                uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.botop5);
                break;
            default:
                uri = null;
        }
        return uri;
    }

    @Override
    public void onBackPressed() {
        // The result set by soundChosen goes back to the caller when the activity closes here; the
        // base onBackPressed still runs afterwards.
        finish();
        super.onBackPressed();
    }
}
