/*
 * Shows the reminders and notifications screen and maps each switch to an int field of the
 * ConfigOptions from getSliptSwitch, where 1 means on and -1 means off. init finds the views,
 * attaches the listeners, sets the switches from the config and then clears switchChangeList.
 * After that the list holds the keys of switches whose state differs from when the screen opened.
 * onPause hands the config and that list to saveSliptSwitch, and onResume reloads the config and
 * refreshes the four sound labels from its sound ids. Sound rows open SelectSoundActivity under
 * request 100, and an OK result flags a settings change in AppContext.
 */
package com.raltarel.civetphone.app.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.MarqueeTextView;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.model2.ConfigOptions;

import app.util.SelranoUtil;

import trace.ClickTracer;

public class SettingsNoticeActivity extends BaseActivity{
    public Switch acceptMsgSwitch;

    public Switch showMoreSwitch;

    public Switch displayDialogSwitch;

    public Switch shockSwitch;

    public Switch voiceSwitch;

    public Switch friendCircleSwitch;

    public RelativeLayout friendCirclePicLayout;

    public TextView friendCircleDesc;

    /**
     * Edited in place by the listeners and replaced in onResume; because the listeners read this
     * field when they run, they write to the object loaded there, which onPause then saves.
     */
    public ConfigOptions splitSwitch;

    public View normalSoundLayout,publicSoundLayout,specialSoundLayout,selranoMailSoundLayout;

    public MarqueeTextView normalSoundName,publicSoundName,specialSoundName,selranoMailSoundName;

    public TextView soundNoteText;

    /**
     * Keys of switches toggled an odd number of times since init: a key is added on one toggle and
     * removed on the next, so a switch returned to its starting state is not reported.
     */
    public List<String> switchChangeList = new ArrayList<>();
    /**
     * Set by init to the latest instance whose init ran; read through getInstance.
     */
    public static SettingsNoticeActivity instance;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysettings_notice);
        // setNavigationBarColor exists only from API 21, hence the version check.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
        }
        initTopBar(this.getResources().getString(R.string.reminders_and_notifications));
        init();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Order matters here: listeners are attached before syncSwitchStates, so each switch that
     * changes state there runs its listener, and the clear at the end drops the keys this
     * produced.
     */
    public final void init() {
        instance=this;
        splitSwitch = getSliptSwitch();
        friendCirclePicLayout =(RelativeLayout) findViewById(R.id.friend_cicle_update_pic); //朋友圈头像
        friendCircleDesc = (TextView)findViewById(R.id.friend_circle_dec);                  //朋友圈头像说明
        acceptMsgSwitch = (Switch)findViewById(R.id.accepted_splitbutton);                  //是否提示新消息
        showMoreSwitch = (Switch)findViewById(R.id.undisplay_splitbutton);                  //通知显示详情
        shockSwitch = (Switch)findViewById(R.id.shock_splitbutton);                         //是否震动
        voiceSwitch = (Switch)findViewById(R.id.voice_splitbutton);                         //声音
        friendCircleSwitch = (Switch)findViewById(R.id.friend_cricle_splitbutton);          //朋友圈更新
        displayDialogSwitch = (Switch)findViewById(R.id.display_dialog_splitbutton);        //锁屏时显示对话框

        normalSoundLayout = findViewById(R.id.layout_normal_sound);                         //普通消息声音布局
        publicSoundLayout = findViewById(R.id.layout_public_sound);                         //公众号消息声音布局
        selranoMailSoundLayout = findViewById(R.id.layout_selrano_mail_sound);                  //Civet信消息声音布局
        specialSoundLayout = findViewById(R.id.layout_special_person_sound);                //特别联系人消息声音布局

        normalSoundName = (MarqueeTextView)findViewById(R.id.normal_sound_name);            //普通消息声音名称
        publicSoundName = (MarqueeTextView)findViewById(R.id.public_sound_name);            //公众号消息声音名称
        selranoMailSoundName = (MarqueeTextView)findViewById(R.id.selrano_mail_sound_name);     //Civet信消息声音名称
        specialSoundName = (MarqueeTextView)findViewById(R.id.special_sound_name);          //特别联系人消息声音名称

        soundNoteText = (TextView)findViewById(R.id.notice_sound_note);                     //声音说明文字
        // These visibility calls override the layout: the sound note and the mail sound row are
        // shown, and the friend circle picture rows are hidden.
        soundNoteText.setVisibility(View.VISIBLE);

        selranoMailSoundLayout.setVisibility(View.VISIBLE);                                   //显示Civet信消息声音布局

        friendCirclePicLayout.setVisibility(View.GONE);                                     //隐藏朋友圈头像
        friendCircleDesc.setVisibility(View.GONE);                                          //隐藏朋友圈头像说明

        bindSwitchListeners();

        syncSwitchStates();
        // Example: with offset 1 and the switch starting unchecked, acceptMsgSwitch fires, adds
        // isacceptmsg and writes offset 1 back; clearing the list removes that key, so the initial
        // sync is not saved as a user change.
        switchChangeList.clear();
    }

    public final void bindSwitchListeners() {
        // 接收新消息提醒开关监听事件
        acceptMsgSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // The same bookkeeping appears in every listener except the lock-screen dialog
                // one: each change moves the key into or out of the list.
                if(switchChangeList.contains("isacceptmsg")){
                    switchChangeList.remove("isacceptmsg");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }else {
                    switchChangeList.add("isacceptmsg");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }
                // The config stores on as 1 and off as -1, matching the == 1 tests in
                // syncSwitchStates.
                if(arg1){
                    splitSwitch.setOffset(1);
                }

                else
                    splitSwitch.setOffset(-1);
            }
        });
        // 隐藏新消息提醒详情开关监听事件
        showMoreSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(switchChangeList.contains("isshowmore")){
                    switchChangeList.remove("isshowmore");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }else {
                    switchChangeList.add("isshowmore");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }
                if(arg1){
                    splitSwitch.setSpacing(1);
                }
                else
                    splitSwitch.setSpacing(-1);

            }
        });

        //锁屏显示对话框开关监听事件
        displayDialogSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                // This switch adds no key to switchChangeList; besides setting the config limit,
                // it writes allow_pop_chat_window directly as 1 or -1.
                if(arg1){
                    splitSwitch.setLimit(1);
                    SelranoUtil.saveUserPreference(getAppContext(), "allow_pop_chat_window", 1);
                }
                else{
                    splitSwitch.setLimit(-1);
                    SelranoUtil.saveUserPreference(getAppContext(), "allow_pop_chat_window", -1);
                }
            }
        });

        shockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(switchChangeList.contains("ifshake")){
                    switchChangeList.remove("ifshake");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }else {
                    switchChangeList.add("ifshake");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }
                if(arg1)
                    splitSwitch.setMinCount(1);
                else
                    splitSwitch.setMinCount(-1);

            }
        });
        voiceSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
           @Override
           public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(switchChangeList.contains("isvoice")){
                    switchChangeList.remove("isvoice");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }else {
                    switchChangeList.add("isvoice");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }
                // Voice state goes to maxCount here, and friend-circle state goes to scale below,
                // each as 1 or -1.
                if(arg1)
                    splitSwitch.setMaxCount(1);
                else
                    splitSwitch.setMaxCount(-1);
            }
        });

        // 朋友圈更新
        friendCircleSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(switchChangeList.contains("isfcupdate")){
                    switchChangeList.remove("isfcupdate");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }else {
                    switchChangeList.add("isfcupdate");
                    Logger.a(Log.DEBUG, "SpiltSwitchParserTmp.requestBody ===================="
                            + switchChangeList);
                }
                if(arg1)
                    splitSwitch.setScale(1);
                else
                    splitSwitch.setScale(-1);
            }
        });

        //声音
        bindSoundClick(normalSoundLayout);
        bindSoundClick(publicSoundLayout);
        bindSoundClick(selranoMailSoundLayout);
        bindSoundClick(specialSoundLayout);
    }

    /**
     * One listener is shared by all four sound rows: the clicked view's id picks the
     * sound_title_name extra, and an id outside the four cases starts SelectSoundActivity without
     * that extra.
     */
    public final void bindSoundClick(View soundLayout) {
        soundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onClickEnd sits in finally, so it runs even if starting the activity throws.
                ClickTracer.onClickStart(view);
                try {
                    Intent intent = new Intent();
                    intent.setClass(SettingsNoticeActivity.this,SelectSoundActivity.class);

                    switch (view.getId()) {
                        case R.id.layout_normal_sound:                      //普通消息声音
                            intent.putExtra("sound_title_name", "normal_sound");
                            break;
                        case R.id.layout_selrano_mail_sound:                  //Civet信声音
                            intent.putExtra("sound_title_name", "selrano_mail_sound");
                            break;
                        case R.id.layout_public_sound:                      //公众号声音
                            intent.putExtra("sound_title_name", "public_sound");
                            break;
                        case R.id.layout_special_person_sound:              //特别联系人声音
                            intent.putExtra("sound_title_name", "special_person_sound");
                            break;
                        default:
                            break;
                    }
                    // Every row uses request 100, which onActivityResult checks.
                    startActivityForResult(intent, 100);
                }finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
    }

    /**
     * Each switch is checked only when its field is exactly 1, so -1, 0 or any other value leaves
     * it unchecked; a setChecked call that changes the state runs the listener bound in
     * bindSwitchListeners.
     */
    public final void syncSwitchStates() {
        Logger.a(Log.DEBUG, "do====getallow:" + splitSwitch.getOffset());
        Logger.a(Log.DEBUG, "do====getvoice:" + splitSwitch.getMaxCount());
        Logger.a(Log.DEBUG, "do====getshock:" + splitSwitch.isActive());

        if (splitSwitch.getOffset() == 1)
            acceptMsgSwitch.setChecked(true);
        else
            acceptMsgSwitch.setChecked(false);

        if (splitSwitch.getSpacing() == 1)
            showMoreSwitch.setChecked(true);
        else
            showMoreSwitch.setChecked(false);

        if (splitSwitch.getLimit() == 1)
            displayDialogSwitch.setChecked(true);
        else
            displayDialogSwitch.setChecked(false);

        // The shock switch reads isActive(), an int compared with 1 like the other fields.
        if (splitSwitch.isActive() == 1)
            shockSwitch.setChecked(true);
        else
            shockSwitch.setChecked(false);

        if (splitSwitch.getMaxCount() == 1)
            voiceSwitch.setChecked(true);
        else
            voiceSwitch.setChecked(false);

        if(splitSwitch.getScale()==1)
            friendCircleSwitch.setChecked(true);
        else
            friendCircleSwitch.setChecked(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Logger.a(Log.DEBUG, "do====SettingNoticeActivity.onActivityResult:req:" + requestCode + "  result:" + resultCode);
        // Only an OK result from request 100 raises the AppContext setting-change flag; the labels
        // themselves refresh in onResume, which runs after this result is delivered.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            AppContext.setSettingChange(true);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The config ids state, color, code and kind feed the normal, public, mail and special rows;
     * the null check skips the work when init has not found the views.
     */
    public final void refreshSoundNames() {
        if (normalSoundName != null) {
            setSoundText(normalSoundName, splitSwitch.getState());
            setSoundText(publicSoundName, splitSwitch.getColor());
            setSoundText(selranoMailSoundName, splitSwitch.getCode());
            setSoundText(specialSoundName, splitSwitch.getKind());
        }
    }

    /**
     * Maps a sound id from 0 to 5 to its label; for example, getColor() returning 5 shows
     * sound_loud on the public row. Ids outside 0 to 5 leave the current text unchanged.
     */
    public final void setSoundText(MarqueeTextView v, int soundId) {
        switch (soundId) {
            case 0:
                v.setText(R.string.sound_no);
                break;
            case 5:
                v.setText(R.string.sound_loud);
                break;
            case 3:
                v.setText(R.string.sound_tender);
                break;
            case 4:
                v.setText(R.string.sound_active);
                break;
            case 2:
                v.setText(R.string.sound_fade_away);
                break;
            case 1:
                // The selrano name string is inserted into the sound_selrano format.
                v.setText(String.format(this.getResources().getString(R.string.sound_selrano),
                        this.getResources().getString(R.string.selrano)));
                break;
            default:
                break;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Saves the edited config with the toggled keys on every pause; the list is cleared only
        // in init, so keys carry over to later pauses.
        saveSliptSwitch(splitSwitch,switchChangeList);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads the config so the sound labels below reflect its current ids; the switches are
        // not re-synced here.
        splitSwitch = getSliptSwitch();

        refreshSoundNames();
    }

    /**
     * Returns the live list rather than a copy, so callers see later toggles.
     */
    public List<String> getSwitchChange() {
        return switchChangeList;
    }

    /**
     * Null until some instance has run init.
     */
    public static SettingsNoticeActivity getInstance() {
        return instance;
    }
}
