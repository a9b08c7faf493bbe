/*
 * Settings screen for chat messages: body font size, two on/off options, entry points to the chat
 * background and backup screens, and wiping all chat history. onCreate loads a ConfigOptions
 * through getSliptSwitch and only then calls init, which reads it to seed the switches and wires
 * every listener. The switch listeners change only that in-memory object, storing 1 for on and -1
 * for off. onPause writes its two values to the user SharedPreferences, and onResume refreshes the
 * font label and reloads the object.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FontSizeView;
import app.util.ToastUtil;

import app.dialog.DialogHelper;
import app.store.MessageDao;

import java.util.ArrayList;
import java.util.List;

import app.model2.ConfigOptions;

import trace.ClickTracer;

import app.util.SelranoUtil;

/**
 *
 * 消息设置
 *
 */
public class IMSettingsActivity extends BaseActivity {
    /** 字体 */
    private RelativeLayout bodySizeLayout;
    private TextView bodySizeText;
    private List<String> sizeOptions = null;
    private FontSizeView bodySizePopup;
    private DialogHelper chatHistoryHelper;

    /**
     * Static handle returned by getInstance; set in onCreate and cleared in onDestroy.
     */
    private static IMSettingsActivity activityInstance;
    /**
     * Holds the switch state between the listeners and onPause; listeners read this field when
     * they fire, so they act on whatever object onResume last assigned.
     */
    private ConfigOptions switchSettings;

    private Switch broadcastLanguageSwitch;//收送语言
    private Switch enterKeySendSwitch;//回车键发送

    private SharedPreferences prefs;


    private RelativeLayout imBackgroundLayout;//聊天背景
    private RelativeLayout backupLayout;//备份

    private Button clearChatButton;//清除聊天记录

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.imsettings_set);
        initTopBar(getResources().getString(R.string.im_setting));
        activityInstance=this;

        chatHistoryHelper = new DialogHelper(IMSettingsActivity.this);
        // Must run before init, because init reads getSortKey and getRank from this object.
        switchSettings=getSliptSwitch();

        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the static only if it still points here, so an older instance being destroyed
        // cannot null out a newer one.
        if(activityInstance==this){
            activityInstance=null;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Preferences are opened lazily and reused across pauses.
        if(prefs==null){
            prefs = context.getSharedPreferences(SelranoUtil.userPrefsName,Context.MODE_PRIVATE);
        }

        //收送语言
        prefs.edit()
                .putInt("handset_broadcast_language",switchSettings.getSortKey())
        //回车键发送
        .putInt("enter_key_send_message",switchSettings.getRank())
        .apply();

    }

    @Override
    protected void onResume() {
        super.onResume();
        setSize();
        switchSettings=getSliptSwitch();
    }

    /**
     * Returns the most recently created instance, or null if onCreate has not run yet or that instance was destroyed.
     */
    public static IMSettingsActivity getInstance(){
        return activityInstance;
    }

    private void init(){



        // Order matters: positions 0 to 4 match the size codes that setSize turns back into these
        // same labels.
        sizeOptions = new ArrayList<String>();
        sizeOptions.add(context.getResources().getString(R.string.small));
        sizeOptions.add(context.getResources().getString(R.string.middle));
        sizeOptions.add(context.getResources().getString(R.string.big));
        sizeOptions.add(context.getResources().getString(R.string.more_big));
        sizeOptions.add(context.getResources().getString(R.string.super_big));

        bodySizeLayout = (RelativeLayout) findViewById(R.id.body_size_layout);

        broadcastLanguageSwitch=(Switch)findViewById(R.id.handset_broadcast_language);//收送语言


        enterKeySendSwitch=(Switch)findViewById(R.id.enter_key_send_message);//回车键发送

        imBackgroundLayout=(RelativeLayout)findViewById(R.id.im_bg);
        backupLayout=(RelativeLayout)findViewById(R.id.backup_and_restore);
        clearChatButton=(Button)findViewById(R.id.clear_chat);
        // Only the value 1 counts as on; 0, -1 or any other value leaves the switch off.
        if(switchSettings.getSortKey()==1){
            broadcastLanguageSwitch.setChecked(true);
        }else{
            broadcastLanguageSwitch.setChecked(false);
        }
        if(switchSettings.getRank()==1){

            enterKeySendSwitch.setChecked(true);
        }else {

            enterKeySendSwitch.setChecked(false);
        }

        // Listeners are attached after the initial setChecked calls, so seeding the switches does
        // not fire them or overwrite the loaded values.
        broadcastLanguageSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(prefs==null){
                    prefs = context.getSharedPreferences(SelranoUtil.userPrefsName,Context.MODE_PRIVATE);
                }
                if(b){
                    switchSettings.setSortKey(1);
                }else{
                    switchSettings.setSortKey(-1);
                }
            }
        });
        enterKeySendSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                if(prefs==null){
                    prefs = context.getSharedPreferences(SelranoUtil.userPrefsName,Context.MODE_PRIVATE);
                }
                if(b){
                    switchSettings.setRank(1);
                }else{
                    switchSettings.setRank(-1);
                }

            }
        });

        //聊天背景
        imBackgroundLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Enter and exit calls bracket each click in try/finally, so onClickExit runs even
                // if the click body throws.
                ClickTracer.onClickEnter(v);
                try {
                    Intent intent=new Intent(IMSettingsActivity.this, ChatBackGroundActivity.class);
                    // Fixed extras are passed to the background screen with every click.
                    intent.putExtra("chatid","normal");
                    intent.putExtra("type", 3);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        //备份与恢复
        backupLayout.setOnClickListener(backupClickListener);
        //清除聊天记录
        clearChatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    showDeleteHistoryDialog();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
        // Looked up in init, which onCreate runs before the first onResume, so setSize always
        // finds this view assigned.
        bodySizeText = (TextView) findViewById(R.id.body_size);
        bodySizeLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    // A fresh FontSizeView is built on every click; it receives the option labels,
                    // the listener that closes the dialog, the dialog helper and the label view.
                    bodySizePopup = new FontSizeView(IMSettingsActivity.this,sizeOptions,
                            bodySizeClickListener,chatHistoryHelper,bodySizeText);
                    chatHistoryHelper.showViewDialogNoButtons(bodySizePopup, true);
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });

    }

    /**
     * Maps the stored size code to its label, e.g. code 2 shows the big label; codes outside 0 to
     * 4 leave the current text unchanged.
     */
    public void setSize(){
        // Reads a fresh ConfigOptions rather than the switchSettings field.
        int size=getSliptSwitch().getSize();
        if(size==0){
            bodySizeText.setText(context.getResources().getString(R.string.small));
        }else if(size==1){
            bodySizeText.setText(context.getResources().getString(R.string.middle));
        }else if(size==2){
            bodySizeText.setText(context.getResources().getString(R.string.big));
        }else if(size==3){
            bodySizeText.setText(context.getResources().getString(R.string.more_big));
        }else if(size==4){
            bodySizeText.setText(context.getResources().getString(R.string.super_big));
        }
    }

    /**
     * Passed to FontSizeView; its only job is to close the font size dialog.
     */
    private View.OnClickListener bodySizeClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                chatHistoryHelper.dismiss();
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };
    //备份及恢复
    private View.OnClickListener backupClickListener=new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                Intent intent = new Intent(IMSettingsActivity.this.context, ChatHisBackUpAndRestoreActivity.class);
                startActivity(intent);
            } finally {
                ClickTracer.onClickExit();
            }

        }

    };

    private void showDeleteHistoryDialog(){
        // Title is empty; the cancel label is passed before the confirm label, and the confirm
        // listener before the cancel listener.
        chatHistoryHelper.showAlertDialog("",getResources().getString(R.string.delete_all_chat_history) ,
                context.getResources().getString(R.string.cancel),
                context.getResources().getString(R.string.confirm), deleteConfirmListener,
                deleteCancelListener);

    }

    private DialogInterface.OnClickListener deleteConfirmListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // Removes every stored message record through the shared MessageDao, then closes the
            // dialog and shows a toast confirming the deletion.
            MessageDao.getInstance(context).deleteAllRecords();
            chatHistoryHelper.dismiss();

            ToastUtil.show(context.getResources().getString(
                    R.string.delete_all_record));

        }
    };
    private DialogInterface.OnClickListener deleteCancelListener = new DialogInterface.OnClickListener() {

        @Override
        public void onClick(DialogInterface arg0, int arg1) {
            // Cancelling only closes the dialog; no records are touched.
            chatHistoryHelper.dismiss();

        }
    };

}
