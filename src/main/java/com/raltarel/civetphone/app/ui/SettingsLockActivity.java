/*
 * Shows the safe-lock settings screen, which has a password-lock switch and a face-lock switch,
 * each with a row that opens its editor. initViews loads the ConfigOptions from getSliptSwitch,
 * the account-keyed LockScreen and the views, and bindData sets both switches from that config and
 * attaches their listeners. The listeners keep the two switches exclusive. They launch
 * UpadateLockActivity under request 101 or FaceActivity under 102, and they store lock state in
 * the user preferences unlock_pwd, is_open_lock and is_open_face_lock. onActivityResult applies
 * each result and then runs initViews again, so the screen is rebuilt from the stored config after
 * every returned request.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewStub;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.selrano.lockscreen.LockScreen;
import com.raltarel.civetphone.R;

import app.model2.ConfigOptions;

import app.util.SelranoUtil;

import logging.Logger;

public class SettingsLockActivity extends BaseActivity{

    /**
     * Inflated from the settings stub; it stays null until the first initViews, and later calls
     * use that to skip inflating again.
     */
    public View settingsView;

    public RelativeLayout updateLayout;

    public Switch changeLockSwitch;

    public RelativeLayout updateFaceLayout;

    public Switch changeFaceLockSwitch;

    public LockScreen lockScreen;

    /**
     * Account from the login config, used as the key for every LockScreen data file check and
     * delete on this screen.
     */
    public String lockKey;

    public TextView hiddenSecretLockText;

    /**
     * True when the pending request 101 came from turning the password switch on, false when it
     * came from the update row; onActivityResult reads it to decide whether a non-1 result
     * unchecks the switch.
     */
    private boolean lockSwitchRequest;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_lock);
        initTopBar(this.getResources().getString(R.string.safe_lock));
        initViews(false);

    }


    /**
     * Runs on create and again after every activity result; the LockScreen and lockKey are
     * recreated on each call, while the views are looked up only on the first.
     */
    public void initViews(boolean isOperate){
        ConfigOptions spiltSwitch=getSliptSwitch();
        lockScreen = new LockScreen();
        lockKey = SelranoUtil.getLoginConfig(this).getAccount();
        // With no stored unlock password, the face data file for this account is removed each time
        // the screen is built.
        if("".equals(SelranoUtil.getPreferenceValue(getApplicationContext(),"unlock_pwd",String.class))){
            lockScreen.deleteDataFile(SettingsLockActivity.this,lockKey);
        }

        if(null==settingsView){

            ViewStub stub = (ViewStub) findViewById(R.id.viewstub_setting);
            settingsView = stub.inflate();
            updateLayout =(RelativeLayout) findViewById(R.id.update_layout);
            updateFaceLayout =(RelativeLayout) findViewById(R.id.update_face_layout);
            changeLockSwitch = (Switch)findViewById(R.id.change_lock_set);
            changeFaceLockSwitch = (Switch)findViewById(R.id.change_face_lock_set);
            RelativeLayout showSafeFaceBtn = (RelativeLayout)findViewById(R.id.show_safe_face_lock);
            hiddenSecretLockText = (TextView)findViewById(R.id.hidden_secretlock);
            hiddenSecretLockText.setText(this.getResources().getString(R.string.hidden_secretlock_introduction));
            // On CPUs other than armeabi-v7a the face switch is hidden, and its listener also
            // refuses to turn on.
            if(!SelranoUtil.isArmeabiV7a()){
                changeFaceLockSwitch.setVisibility(View.GONE);
            }

        }else {
            settingsView.setVisibility(View.VISIBLE);
        }

        bindData(spiltSwitch);
    }

    /**
     * Checked states are set before the listeners below are attached, so on the first call no
     * handler runs; on calls that come from onActivityResult the previous listeners are still
     * attached, and any state change here runs them.
     */
    public void bindData(ConfigOptions spiltSwitch){
        if(spiltSwitch.isVisible()){
            changeLockSwitch.setChecked(true);
            updateLayout.setVisibility(View.VISIBLE);
        }else{
            changeLockSwitch.setChecked(false);
            updateLayout.setVisibility(View.GONE);
        }
         Logger.a(Log.DEBUG,"do====SettingsLockActivity.bindData:spiltSwitch.isFaceLock:"+spiltSwitch.isEnabled());
        if(spiltSwitch.isEnabled()){
            changeFaceLockSwitch.setChecked(true);
            updateFaceLayout.setVisibility(View.VISIBLE);
        }else{
            changeFaceLockSwitch.setChecked(false);
            updateFaceLayout.setVisibility(View.GONE);
        }
        changeLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                        //开启锁定
                        if(arg1){
                           Intent intent = new Intent();
                           intent.setClass(SettingsLockActivity.this,UpadateLockActivity.class);
                           // Marks the request as switch-driven, so a result other than 1 turns
                           // the switch back off.
                           lockSwitchRequest = true;
                           startActivityForResult(intent, 101);
                        }else {
                            updateLayout.setVisibility(View.GONE);
                            SelranoUtil.saveUserPreference(getAppContext(),"unlock_pwd","");
                            SelranoUtil.saveUserPreference(appContext,"is_open_lock",false);
                        }
                        // Turning the password lock on unchecks the face switch, which runs the
                        // face listener with false.
                        if(changeFaceLockSwitch.isChecked() && arg1){
                            changeFaceLockSwitch.setChecked(false);
                        }
                    }
                }
        );


        //人脸识别
        changeFaceLockSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
                if(!SelranoUtil.isArmeabiV7a()){
                    newAlertDialogUtil.showDialog(getResources().getString(R.string.tips),
                            getResources().getString(R.string.not_support_cpu), getResources().getString(R.string.okay)
                            ,null, null,null);
                    changeFaceLockSwitch.setChecked(false);
                    return;
                }

                // Without a face data file for this account, turning on launches enrollment
                // instead of saving, and the row stays hidden until request 102 returns 10.
                if(arg1 && !lockScreen.hasDataFile(SettingsLockActivity.this, lockKey)){
                    Intent intent = new Intent();
                    intent.setClass(SettingsLockActivity.this,FaceActivity.class);
                    intent.putExtra("mode",1);
                    startActivityForResult(intent, 102);
                    updateFaceLayout.setVisibility(View.GONE);
                }else if(!"".equals(SelranoUtil.getPreferenceValue(getApplicationContext(),"unlock_pwd",String.class))&&
                        lockScreen.hasDataFile(SettingsLockActivity.this, lockKey)){
                    // Reached when a password is stored and face data exists: the switch state is
                    // saved directly, and turning off also removes the data and clears the
                    // password.
                    SelranoUtil.saveUserPreference(appContext,"is_open_face_lock",arg1);
                    updateFaceLayout.setVisibility(arg1?View.VISIBLE:View.GONE);
                    if(!arg1){
                        lockScreen.deleteDataFile(SettingsLockActivity.this, lockKey);
                        SelranoUtil.saveUserPreference(getAppContext(),"unlock_pwd","");
                    }

                    }else {
                    // The remaining cases, such as turning off with no stored password, only
                    // discard any face data file.
                    if(lockScreen.hasDataFile(SettingsLockActivity.this, lockKey)){
                        lockScreen.deleteDataFile(SettingsLockActivity.this, lockKey);
                    }

                }

                // Turning face lock on unchecks the password switch, whose listener then clears
                // unlock_pwd and sets is_open_lock to false.
                if(changeLockSwitch.isChecked() && arg1){
                    changeLockSwitch.setChecked(false);
                }
            }
        });




        }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.a(Log.DEBUG,"do====SettingsLockActivity.onActivityResult.requestCode:"+requestCode
        +" ResultCode:"+resultCode);
        // Every result except 101 with code 1, or 101 started from the update row, leaves the
        // password switch unchecked, and that includes all face-enrollment results.
        if(!(requestCode == 101 && (1 == resultCode || !lockSwitchRequest))){
            changeLockSwitch.setChecked(false);
        }
        // Result 10 from face enrollment turns face lock on and password lock off; checking the
        // switch runs its listener first, and that listener also unchecks the password switch if
        // it is on.
        if(requestCode == 102 && 10 == resultCode){
            changeFaceLockSwitch.setChecked(true);
            updateFaceLayout.setVisibility(View.VISIBLE);
            SelranoUtil.saveUserPreference(appContext,"is_open_face_lock",true);
            SelranoUtil.saveUserPreference(appContext,"is_open_lock",false);
        }
       // Rebuilds the switches and rows from a fresh getSliptSwitch config after every result.
       initViews(true);
    }

    /**
     * 修改锁屏界面
     */
    public void updateLockPwd(View v) {
        // These rows reuse request codes 101 and 102. A cancelled 101 from the update row keeps
        // the password switch as it is.
        if(v.getId()==R.id.update_layout){
            Intent intent = new Intent();
            intent.setClass(SettingsLockActivity.this,UpadateLockActivity.class);
            lockSwitchRequest = false;
            startActivityForResult(intent, 101);
        }else if(v.getId()==R.id.update_face_layout){
            Intent intent = new Intent();
            intent.setClass(SettingsLockActivity.this,FaceActivity.class);
            // Re-enrollment uses the same request 102, so a result of 10 here goes through the
            // same enable path as the switch.
            intent.putExtra("mode",1);
            startActivityForResult(intent, 102);
        }

    }

}
