/*
 * Drives a password-recovery screen whose options depend on an int style read from the launching
 * intent: the phone route is wired for styles 1 and 3, the email route for 2 and 3, and the
 * identity route only for 0. Picking phone or email sets type and calls findPwdByType, which asks
 * AccountApi on a worker thread to send a code and posts the int result to sendHandler. On success
 * sendHandler locks the buttons, enables the code field and starts a 60 s (phone) or 120 s (email)
 * countdown. For phone it also watches incoming SMS to fill in the code. Confirming the code runs
 * findPassword on a worker thread, and resultHandler then opens ChangePasswordActivity or shows an
 * error.
 */
package com.raltarel.civetphone.app.ui;

import android.Manifest;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.ContentObserver;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.view.widget.NoShareEditText;
import app.util.ToastUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import trace.ClickTracer;

import api.bridge.AccountApi;

import app.api.DefaultResultListener;

import app.dialog.DialogHelper;

import util.PermissionUtil;
import util.StringUtil;
import app.util.SystemUtil;

import logging.Logger;

/**
 * 找回密码方式选择界面，选择后进入验证界面
 */
public class FindChooseStyleActivity extends BaseActivity {
    
    /**
     * 监听短信 
     */
    public class SmsObserver extends ContentObserver {  
        /**
         * Reassigned with each inbox query in onChange; only its first row is ever read.
         */
        public Cursor cursor = null;
        /**
         * The handler decides which thread onChange runs on; sendHandler passes a Handler built on
         * the main thread, which lets onChange call setText on verifyCodeEdit directly.
         */
        public SmsObserver(Handler handler) {  
            super(handler);  
        }  
        @Override  
        public void onChange(boolean selfChange, Uri uri) {  
            super.onChange(selfChange);  
            if (uri != null && !uri.toString().equals("") && (uri.toString().contains("content://sms/raw") || uri.toString().equals("content://sms/raw"))) {
              return ;
            }
            
            // Only unread inbox rows (read = 0) are fetched, newest first because of the _id desc
            // order.
            Uri inboxUri = Uri.parse("content://sms/inbox");  
            try {  
                cursor = managedQuery(inboxUri,new String[] { "_id", "address", "read", "body" },
                                " read=?", new String[] { "0" }, "_id desc");  
                if (cursor != null && cursor.getCount() > 0) {  
                    ContentValues values = new ContentValues();  
                    values.put("read", "1");
                    // A fresh cursor sits before the first row, so one moveToNext lands on the
                    // newest unread message.
                    cursor.moveToNext();
                    int smsbodyColumn = cursor.getColumnIndex("body");
                    String smsBody = cursor.getString(smsbodyColumn);  
                    Logger.log(Log.DEBUG, "yydd========smsBody received");
                    // If the body holds no four-character run of digits or dots,
                    // getDynamicPassword returns "" and the field is cleared.
                    verifyCodeEdit.setText(getDynamicPassword(smsBody));
                }  
            }catch (Exception e) {  
              // Any exception from the query or cursor access is only printed, so the field keeps
              // its previous text.
              e.printStackTrace();  
            }
        } 
    }
    /**
     * Set in onCreate and returned by getInstanse; onDestroy clears it only while it still points
     * to the instance being destroyed, so a newer instance is not cleared by an older one.
     */
    public static FindChooseStyleActivity findChooseStyleActivity;
    /**短信监听器**/
    public  SmsObserver smsObserver ;
    /** 控件显示的类型 0：（默认）未绑定手机和邮箱 1：只绑定了手机 2：只绑定了邮箱 3：绑定了手机和邮箱  **/
    public int style = 0;
    /**
     * Created in parserIntent; every alert, single-button and progress dialog here goes through
     * it, and its dismiss closes both confirmation dialogs and the spinner. onDestroy sets it to
     * null.
     */
    public DialogHelper dialogHelper;
    // 用户账号
    public String selranoNo; 
    public TextView bodyText; // 字眼显示
    public ImageView noBunImage; //没有绑定邮箱和手机 时图标
    public Button phoneFindButton; //手机找回密码
    public Button emailFindButton; // 邮箱找回密码
    public Button identityFindButton; // 身份证找回密码
    public TextView phoneFindNote; // 手机找回密码备注文字
    public TextView emailFindNote; // 邮箱找回密码备注文字
    public TextView idFindNote;    // 身份证找回密码备注文字
    /**
     * Shown only for styles 1 and 3, where the phone route is available.
     */
    public TextView codeSupportRange;// 提示手机号专用
    public NoShareEditText verifyCodeEdit;//验证码输入editText
    public TextView phoneTimeNote; //手机验证倒计时提示
    public TextView emailTimeNote; //邮件验证倒计时提示
    public Button confirmButton;// 确定按钮
    /**
     * Set to 1 or -1 by the phone and email listeners before findPwdByType runs. sendHandler reads
     * it to choose the countdown, showValidatePhoneDialog reads it to choose where the code is
     * stored, and findPassword receives it.
     */
    public int type = 0; //默认为未绑定 ; 1 为手机验证；-1为邮箱验证
    public AccountApi accountManager;
    public CountDownTimer phoneCountDown;//倒数计时器
    public CountDownTimer emailCountDown;//倒数计时器
    
    /**
     * Despite its name, it holds the verification code typed into verifyCodeEdit, copied in
     * showValidatePhoneDialog and sent to findPassword.
     */
    public String phone = ""; // 输入的校验码
    /**
     * Only one of mailCode and phoneCode is overwritten per confirmation, chosen by type; the
     * other keeps its earlier value (initially ""), and both are forwarded to
     * ChangePasswordActivity.
     */
    public String mailCode= ""; //储存校验码
    public String phoneCode= ""; //储存校验码
    /**
     * Used as the fallback when the intent carries no isLogin extra, and passed on to the next
     * screen.
     */
    public  boolean isLogin = true; // 是否已登录或未登录标识
    
    public FindChooseStyleActivity() {
        super();
        // 创建后未被引用的点击监听器
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    dialogHelper.dismiss();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
        new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    verifyCodeEdit.setText("");
                    if (style != 1 && style != 2 && style != 3) {
                        dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.no_bundings), 
                            context.getResources().getString(R.string.confirm), dialogNoBindingCancelListener);
                    } else {
                        findPwdByType(type);
                    }
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        };
    }
    
    /**
     * 验证码不为空.
     */
    public final boolean isVerifyCodeNotEmpty() {
        boolean result = true;
        // Trimming first means whitespace-only input counts as empty: "  " yields false and shows
        // the empty-code toast as a side effect.
        if (StringUtil.isBlank(verifyCodeEdit.getText().toString().trim())) {
            result = false;
            
            ToastUtil.show(getResources().getString(R.string.code_isempty));
        }
        return result;
    }
    
    /**
     * 更新邮箱和手机按钮的样式
     */
    public final void updateButtonStyles() {
      // Undoes disableFindButtons when a countdown ends by making clickable only the buttons the
      // current style allows. themeIndex 0, 1 and 2 each pick a background. Any other index leaves
      // the inactive background set by disableFindButtons, even though the button is clickable
      // again. Style 0 re-enables only the identity button, and an unknown style changes nothing.
      switch (style) {
        case 0: // 未绑定时
          identityFindButton.setClickable(true);
          if (AppContext.themeIndex == 0)
          {
            identityFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
          }
          else if (AppContext.themeIndex == 1)
          {
            identityFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
          }
          else if (AppContext.themeIndex == 2)
          {
            identityFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
          }
          break;
        case 1: // 只绑定了手机
          phoneFindButton.setClickable(true);
          identityFindButton.setClickable(false);
          if (AppContext.themeIndex == 0)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
          }
          else if (AppContext.themeIndex == 1)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
          }
          else if (AppContext.themeIndex == 2)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
          }
          break;
        case 2: // 只绑定了邮箱
          emailFindButton.setClickable(true);
          identityFindButton.setClickable(false);
          if (AppContext.themeIndex == 0)
          {
            emailFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
          }
          else if (AppContext.themeIndex == 1)
          {
            emailFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
          }
          else if (AppContext.themeIndex == 2)
          {
            emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
          }
          break;
        case 3: // 绑定了手机和邮箱
          phoneFindButton.setClickable(true);
          emailFindButton.setClickable(true);
          identityFindButton.setClickable(false);
          if (AppContext.themeIndex == 0)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
            emailFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
          }
          else if (AppContext.themeIndex == 1)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
            emailFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
          }
          else if (AppContext.themeIndex == 2)
          {
            phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
            emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
          }
          break;
          default:
      }
    }
    
    /**
     * 禁用所有的找回密码按钮。
     */
    public final void disableFindButtons() {
        // Called right after a code is sent, so no other request can start during the countdown;
        // both the click state and the background are switched to inactive.
        emailFindButton.setClickable(false);
        emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
        phoneFindButton.setClickable(false);
        phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
        identityFindButton.setClickable(false);
        identityFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
    }
    
    /**
     * 验证码输入界面的点击确定事件.
     */
    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // An empty or blank code stops here with a toast; otherwise the confirmation
                // dialog is shown, and its OK button starts the server check.
                if (isVerifyCodeNotEmpty()) {
                  showValidatePhoneDialog();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    
    };
    
    /**
     * dialog的OK监听器
     */
    public DialogInterface.OnClickListener dialogOkListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            // The confirmation dialog is closed first. The spinner is shown only in the connected
            // branch, and the offline branch dismisses whatever dialog is open and shows a toast.
            dialogHelper.dismiss();
            if (SystemUtil.isNetworkConnected(context)) {
                showProgressDialog(FindChooseStyleActivity.this.getResources().getString(R.string.req_sending));
                new Thread() {
                    @Override
                    public void run() {
                       String result = accountManager.findPassword(new DefaultResultListener(), type,selranoNo,phone);
                       // The handler field is read once into a local, so a null set by onDestroy
                       // while the request runs means nothing is posted.
                       Handler handler = resultHandler;
                       // A null result becomes message -1. A non-null result is posted as message
                       // 0 with the string in obj, so resultHandler can call toString on obj
                       // safely.
                       if (result == null && handler != null) {
                         handler.sendEmptyMessage(-1);
                       }else{
                         Message msg = new Message();
                         msg.what = 0;
                         msg.obj = result;    
                         if (handler != null) {
                             handler.sendMessage(msg);
                         }
                       }
                    }
                }.start();
            }
            else {
              dismissProgressDialog();
              ToastUtil.show(FindChooseStyleActivity.this.getResources().getString(R.string.check_connection));
            }
            
        }
    };
    
    /**
     * Dialog 取消监听器
     */
    public DialogInterface.OnClickListener dialogCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Closes the confirmation dialog without sending anything, so the typed code stays in
          // the field.
          dialogHelper.dismiss();
        }
    };
    
    /**
     *  验证码输入界面的点击发送校验码事件
     */
    
    public View.OnClickListener emailFindClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The confirm button is shown and the code field cleared before the style check,
                // so a stale code never reaches the next confirmation.
                confirmButton.setVisibility(View.VISIBLE);
                verifyCodeEdit.setText("");//清空手机和邮箱验证码输入框
                Logger.log(Log.DEBUG,"ping===============" + style);
                // Only styles 2 and 3 have an email route; any other style gets the not-bound
                // dialog, and no request is sent.
                if (style != 2 && style != 3) {
                    dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.no_bundings), 
                        context.getResources().getString(R.string.confirm), dialogNoBindingCancelListener);
                }else {
                  //发送邮件校验码
                  type = -1;
                  // type must be -1 before the request so that sendHandler starts the email
                  // countdown and showValidatePhoneDialog stores the code in mailCode.
                  findPwdByType(type);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    
    /**
     *  验证码输入界面的点击发送校验码事件
     */
    public View.OnClickListener phoneFindClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                confirmButton.setVisibility(View.VISIBLE);
                verifyCodeEdit.setText("");//清空手机和邮箱验证码输入框
                // Only styles 1 and 3 have a phone route; type becomes 1 before the request so
                // that sendHandler registers the SMS observer and starts the 60-second countdown.
                if (style != 1 && style != 3) {
                    dialogHelper.showSingleButtonDialog("", getResources().getString(R.string.no_bundings), 
                        context.getResources().getString(R.string.confirm), dialogNoBindingCancelListener);
                }else {
                  //发送手机校验码
                  type = 1;
                  findPwdByType(type);
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * 身份验证点击事件
     */
    public View.OnClickListener identityFindClickListener = new View.OnClickListener() {
      
      @Override
      public void onClick(View v) {
        ClickTracer.onClickStart(v);
        try {
          // Attached only when style is 0. It passes the account under the key civetno along with
          // isLogin, and finish removes this screen from the back stack.
          Intent intent = new Intent();
          intent.setClass(context, IdentifyFindPwdActivity.class);
          intent.putExtra("civetno", selranoNo); //用户账号
          intent.putExtra("isLogin", isLogin); // 是否登录标识
          Logger.log(Log.DEBUG, "gan=====================" +selranoNo);
          startActivity(intent);
          finish();
          Logger.log(Log.DEBUG, "hzb=================身份证验证");
        } finally {
          ClickTracer.onClickEnd();
        }
      }
    };
    
    /**
     * 未绑定手机或者未绑定邮箱弹出框点击事件
     */
    public DialogInterface.OnClickListener dialogNoBindingCancelListener =new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
          // Closes the not-bound notice; no state changes.
          dialogHelper.dismiss();
        }
    };

      /**
       * 手机找回密码弹出框.
       */
      public final void showValidatePhoneDialog() {
        // The raw text, untrimmed, goes into phone. With type 1 it is also copied to phoneCode,
        // with -1 to mailCode, and with 0 to neither.
        phone = verifyCodeEdit.getText().toString();
        if(type == 1){
          phoneCode = phone; //传校验码
        }else if(type == -1){
          mailCode = phone; //传校验码
        }
        // The code itself is formatted into the message, so the user sees what will be submitted;
        // OK leads to dialogOkListener and cancel to dialogCancelListener.
        String dialogContent = String.format(getResources().getString(R.string.validate_phone_dialog_msg),phone);
        dialogHelper.showAlertDialog("", dialogContent,
          context.getResources().getString(R.string.cancel), 
          context.getResources().getString(R.string.confirm), dialogOkListener, dialogCancelListener);
      }
    
      /**
       * 弹出转圈提示对话框.
       */
      public final void showProgressDialog(String message) {
        // The spinner is shown non-cancelable and closed through dismissProgressDialog, or by the
        // handlers once a result arrives.
        dialogHelper.showProgressDialogWithKey("", message, null, false);
      }
      
      /**隐藏进度条**/
      public final void dismissProgressDialog()
      {
        dialogHelper.dismiss();
      }
    
    
    // 获取验证码
    public final void findPwdByType(final int style) {
      // The parameter shadows the style field and carries the request type (1 phone, -1 email),
      // not the binding style. The spinner is shown before the network check, so the offline
      // branch must dismiss it.
      showProgressDialog(getResources().getString(R.string.req_sending));
      if (SystemUtil.isNetworkConnected(context)) {
        new Thread() {
          @Override
          public void run() {
              // Guards against accountManager still being null, because onCreate assigns it only
              // after initView.
              if (accountManager == null) {
                FindChooseStyleActivity.this.accountManager = AccountApi.getInstance(FindChooseStyleActivity.this.context);
            }
              // The returned int is posted unchanged as the message what: sendHandler treats 1 as
              // sent and -1 as a server error, and any other value only closes the spinner.
              int m = accountManager.sendCodeAccordingToType(new DefaultResultListener(), selranoNo, style);
              Logger.log(Log.DEBUG, "ping=================" + m);
              // Read into a local once, so if onDestroy nulls sendHandler, the result is dropped
              // instead of posted.
              Handler handler = sendHandler;
            if (handler != null) {
              handler.sendEmptyMessage(m);
          }
          }
      }.start();
      }else{
        dismissProgressDialog();
        ToastUtil.show(getResources().getString(R.string.check_connection));
      }
    }
    /**
     * 发送校验码结果处理，开始倒计时
     */
    public Handler sendHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Built as a field on the main thread, so handleMessage runs on the UI thread and can
            // update views and timers.
            switch (msg.what) {
                case 1:
                  if (type == 1) {
                      // Any earlier observer is removed before a new one is made, so repeated
                      // sends do not stack observers on the SMS provider.
                      if (smsObserver != null) {
                          getContentResolver().unregisterContentObserver(smsObserver);
                      }
                      smsObserver = new SmsObserver(new Handler());  
                      //运行时权限适配
                      if (PermissionUtil.checkPermission(FindChooseStyleActivity.this,Manifest.permission.READ_SMS,59)) {
                          context.getContentResolver().registerContentObserver(Uri.parse("content://sms/"), true,  smsObserver);
                      }

                      disableFindButtons();
                        phoneFindButton.setText(R.string.send_verifycode_seccess);
                        verifyCodeEdit.setEnabled(true);
                        // The old timer is cancelled and dropped, so the null test below passes on
                        // every success and a full 60-second countdown restarts.
                        if (phoneCountDown != null) {
                            phoneCountDown.cancel();
                        }
                        phoneCountDown = null;
                        if (phoneCountDown == null) {
                            String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                            msgFmt = String.format(msgFmt, 60);
                            phoneTimeNote.setText(msgFmt);
                            phoneTimeNote.setVisibility(View.VISIBLE);
                            // It runs 60 000 ms with a 1 000 ms interval. secondsLeft counts down
                            // on its own from 60, one per tick, so the note reads 59, 58 and so
                            // on, and onFinish forces 0.
                            phoneCountDown = new CountDownTimer(60 * 1000, 1000) {
                                public int secondsLeft = 60;
                        
                                @Override
                                public void onTick(long arg0) {
                                    secondsLeft--;
                                    String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                                    msgFmt = String.format(msgFmt, secondsLeft);
                                    phoneTimeNote.setText(msgFmt);
                                }
                                
                                @Override
                                public void onFinish() {
                                    // When time runs out the note is hidden, the buttons are
                                    // restored for the style and relabelled to send again, and the
                                    // code field is disabled until a new code is requested.
                                    String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                                    msgFmt = String.format(msgFmt, 0);
                                    phoneTimeNote.setText(msgFmt);
                                    phoneTimeNote.setVisibility(View.INVISIBLE);
                                    updateButtonStyles();
                                    phoneFindButton.setText(R.string.send_again);
                                    verifyCodeEdit.setEnabled(false);
                                }
                            };
                            phoneCountDown.start();
                        }
                    } else if (type == -1) {
                        // Same flow as the phone branch, but with no SMS observer and a 120-second
                        // window; the note reuses the phone time-note format.
                        disableFindButtons();
                        emailFindButton.setText(R.string.find_email_toast);
                        verifyCodeEdit.setEnabled(true);
                        
                        if (emailCountDown != null) {
                            emailCountDown.cancel();
                        }
                        emailCountDown = null;
                        if (emailCountDown == null) {
                            String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                            msgFmt = String.format(msgFmt, 120);
                            emailTimeNote.setText(msgFmt);
                            emailTimeNote.setVisibility(View.VISIBLE);
                            emailCountDown = new CountDownTimer(120 * 1000, 1000) {
                                public int secondsLeft = 120;

                                @Override
                                public void onTick(long arg0) {
                                    secondsLeft--;
                                    String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                                    msgFmt = String.format(msgFmt, secondsLeft);
                                    emailTimeNote.setText(msgFmt);
                                }

                                @Override
                                public void onFinish() {
                                    // Unlike the phone timer, this one leaves the code field
                                    // enabled when it ends; only the note, the button styles and
                                    // the label change.
                                    String msgFmt = getResources().getString(R.string.bind_phone_time_note);
                                    msgFmt = String.format(msgFmt, 0);
                                    emailTimeNote.setText(msgFmt);
                                    emailTimeNote.setVisibility(View.INVISIBLE);
                                    updateButtonStyles();
                                    emailFindButton.setText(R.string.send_again);
                                }
                            };
                            emailCountDown.start();
                        }
                      }
                    break;
                case -1:
                  ToastUtil.show(getResources().getString(
                      R.string.server_exception));
                  break;
                default:
                  break;
            }
            // The spinner from findPwdByType is closed after every message, including ones that
            // match no case.
            dismissProgressDialog();
        }
    };
    
    
    /**
     *  获取从短信收取的动态码
     */
    public static String getDynamicPassword(String patternContent) {
            // Finds each run of digits and dots and keeps the last run exactly four characters
            // long. "Code 4821, valid 10 min" gives runs 4821 and 10, so it returns "4821". Dots
            // count toward the length, so in "Code 4821, ref 20.5" the later run "20.5" wins. No
            // match returns "", and a null body makes matcher throw.
            Pattern p = Pattern.compile("[0-9\\.]+");
            Matcher m = p.matcher(patternContent);
            String dynamicPassword = "";
            while (m.find()) {  
              if(m.group().length() == 4){
                dynamicPassword = m.group();  
              }
            }  
            return dynamicPassword;
    }
    
    /**
     * Returns the live instance, or null once onDestroy has cleared it.
     */
    public static FindChooseStyleActivity getInstanse(){
      return findChooseStyleActivity;
    }
    
    /**
     * 校验码校验后进入新密码重置界面
     */
    public Handler resultHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Runs on the main thread. Message 0 carries the server string, -1 means a null
            // response, and 11 routes to identity verification.
            switch (msg.what) {
                case 0: 
                  String result = msg.obj.toString();
                  // 请求成功
                  if (result != null && !result.trim().isEmpty()) {
                    // A non-blank response of exactly "-1" means the code was rejected; any other
                    // non-blank text counts as success, and a blank one does nothing.
                    if (result.equals("-1")) {
                      ToastUtil.show(getResources().getString(R.string.validate_error));
                    } else {// 校验码正确，进入新密码输入界面重置密码
                      // An already open ChangePasswordActivity is finished first, so only the new
                      // one stays, carrying the fresh codes and the account under civetno.
                      if (ChangePasswordActivity.getInstance() != null) {
                        ChangePasswordActivity.getInstance().finish();
                      }
                      Intent intent = new Intent();
                      intent.setClass(context, ChangePasswordActivity.class);
                      intent.putExtra("isLogin", isLogin); //是否登录标识
                      intent.putExtra("isResetAndLogin", true);//传值判别是否需要重置并登录
                      intent.putExtra("civetno", selranoNo); //输入用户的账号
                      intent.putExtra("mailcode", mailCode);//传校验码
                      intent.putExtra("phonecode", phoneCode);//传校验码
                      Logger.log(Log.DEBUG, "gan=====================" +selranoNo);
                      Logger.log(Log.DEBUG, "FindChooseStyleActivity.dnd.isLogin ===== "+isLogin);
                      startActivity(intent);
                      finish();
                    }
                  }
                  break;
                case 11: // 跳转到身份验证界面
                  Intent intent = new Intent();
                  intent.setClass(context, IdentifyFindPwdActivity.class);
                  intent.putExtra("civetno", selranoNo); //用户账号
                  intent.putExtra("isLogin", isLogin); // 是否登录标识
                  startActivity(intent);
                  finish();
                  break;
                case -1:
                  ToastUtil.show(getResources().getString(R.string.validate_error));
                  break;
                case -10:
                  ToastUtil.showWarning(getResources().getString(R.string.validate_fail));
                  break;
                default:
                  break;
            }
          // Message 10 requests a new code of the current type and leaves the spinner open,
          // because findPwdByType shows its own; every other message closes it.
          if (msg.what == 10) {
            findPwdByType(type);
      }
            else
            dismissProgressDialog();
        }
    };
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
      // Order matters: the layout must be set before initView looks up views, and parserIntent
      // must run before initView because initView branches on style.
      super.onCreate(savedInstanceState);
      setContentView(R.layout.findpd_choose);
      initTopBar(getResources().getString(R.string.find_title));
      findChooseStyleActivity = this;
      parserIntent();
      initView();
      accountManager = AccountApi.getInstance(context);
    }
    
    @Override
    public void onDestroy() {
      // Handler messages are removed and the fields set to null so worker threads that finish
      // later post nothing. Timers are cancelled so their callbacks stop updating views, and the
      // SMS observer is unregistered from the resolver.
      super.onDestroy();
      dialogHelper = null;
      confirmClickListener = null;
      dialogOkListener = null;
      dialogCancelListener = null;
      emailFindClickListener = null;
      dialogNoBindingCancelListener = null;
      phoneFindClickListener = null;
      sendHandler.removeCallbacksAndMessages(null);
      sendHandler = null;
      resultHandler.removeCallbacksAndMessages(null);
      resultHandler = null;
      if (phoneCountDown != null) {
        phoneCountDown.cancel();
      }
      if (emailCountDown != null) {
        emailCountDown.cancel();
      }
      if (findChooseStyleActivity == this) {
        findChooseStyleActivity = null;
      }
      if (smsObserver != null) {  
        getContentResolver().unregisterContentObserver(smsObserver);  
      } 
    }
    
    @Override
    public void onPause() {
        super.onPause();
    }
    
    @Override
    public void onResume() {
        super.onResume();
    }
    
    @Override
    public void parserIntent() {
      // dialogHelper is created here, before any listener can show a dialog. A missing style extra
      // means 0 (no binding), and a missing selranoNo leaves the field null.
      dialogHelper = new DialogHelper(this);
      Intent intent = getIntent();
      style = intent.getIntExtra("style", 0);
      selranoNo = intent.getStringExtra("selranoNo");
      isLogin = intent.getBooleanExtra("isLogin", isLogin);
        super.parserIntent();
  }
    
    public final void initView() {

      
      codeSupportRange =  (TextView) findViewById(R.id.code_support_range);
      phoneTimeNote = (TextView) findViewById(R.id.phone_find_time_note);
        String msgFmt = getResources().getString(R.string.bind_phone_time_note);
        msgFmt = String.format(msgFmt, 0);
        phoneTimeNote.setText(msgFmt);
        
        emailTimeNote = (TextView) findViewById(R.id.email_find_time_note);
        msgFmt = getResources().getString(R.string.bind_phone_time_note);
        msgFmt = String.format(msgFmt, 0);
        emailTimeNote.setText(msgFmt);
        
        // 有时间限制的验证码输入框
        verifyCodeEdit = (NoShareEditText) findViewById(R.id.edit_verify_code);
        // The code field stays disabled until sendHandler reports a sent code; after the phone
        // countdown ends it is disabled again.
        verifyCodeEdit.setEnabled(false);
        verifyCodeEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }
            
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void afterTextChanged(Editable s) {
                // Any non-empty text makes confirm clickable with the theme background, and
                // clearing the field makes it inactive again. The check ignores whitespace;
                // isVerifyCodeNotEmpty handles that on click.
                if (s.length() > 0) {
                  confirmButton.setClickable(true);
                    if (AppContext.themeIndex == 0)
                    {
                      confirmButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
                    }
                    else if (AppContext.themeIndex == 1)
                    {
                      confirmButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
                    }
                    else if (AppContext.themeIndex == 2)
                    {
                      confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal);
                    }
                } else {
                  confirmButton.setClickable(false);
                  confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
                }
                
            }
        });
        // The watcher above uses confirmButton, but it fires only on later edits, after this
        // assignment has run.
        confirmButton = (Button) findViewById(R.id.con_btn);
        confirmButton.setClickable(false);
        confirmButton.setOnClickListener(confirmClickListener);
        
        bodyText = (TextView) findViewById(R.id.find_body);
        noBunImage = (ImageView) findViewById(R.id.no_bun);
        phoneFindButton = (Button) findViewById(R.id.phone_find_bnt);
        emailFindButton = (Button) findViewById(R.id.email_find_bnt);
        identityFindButton = (Button) findViewById(R.id.identity_find_bnt);
        phoneFindNote = (TextView) findViewById(R.id.phone_find_note);
        emailFindNote = (TextView) findViewById(R.id.email_find_note);
        idFindNote = (TextView) findViewById(R.id.id_find_note);
        
        // The identity route is visible for every style but wired only for style 0; for the others
        // it stays visible with an inactive background and no listener.
        identityFindButton.setVisibility(View.VISIBLE);
        idFindNote.setVisibility(View.VISIBLE);
        if (style == 0) {
          identityFindButton.setOnClickListener(identityFindClickListener);
        } else {
          identityFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
        }
        // Each style shows and wires only the buttons it supports; confirm always starts inactive
        // until the watcher sees input.
        switch (style) {
          case 0: // 未有邮箱和手机绑定
            bodyText.setVisibility(View.GONE);
            noBunImage.setVisibility(View.GONE);
            codeSupportRange.setVisibility(View.GONE);
            phoneFindButton.setClickable(false);
            phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            emailFindButton.setClickable(false);
            emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
              break;
          case 1:// 只绑定了手机
            phoneFindButton.setVisibility(View.VISIBLE);
            phoneFindNote.setVisibility(View.VISIBLE);
            verifyCodeEdit.setVisibility(View.VISIBLE);
            codeSupportRange.setVisibility(View.VISIBLE);
            phoneFindButton.setOnClickListener(phoneFindClickListener);
            phoneFindButton.setClickable(true);
            if (AppContext.themeIndex == 0)
            {
              phoneFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
            }
            else if (AppContext.themeIndex == 1)
            {
              phoneFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
            }
            else if (AppContext.themeIndex == 2)
            {
              phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
            }
            emailFindButton.setClickable(false);
            emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
              break;
          case 2:// 只绑定了邮箱
            emailFindButton.setVisibility(View.VISIBLE);
            emailFindNote.setVisibility(View.VISIBLE);
            codeSupportRange.setVisibility(View.GONE);
            verifyCodeEdit.setVisibility(View.VISIBLE);
            emailFindButton.setOnClickListener(emailFindClickListener);
            phoneFindButton.setClickable(false);
            phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            emailFindButton.setClickable(true);
            if (AppContext.themeIndex == 0)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
            }
            else if (AppContext.themeIndex == 1)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
            }
            else if (AppContext.themeIndex == 2)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
            }
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
            break;
          case 3:// 绑定了手机和邮箱
            phoneFindButton.setVisibility(View.VISIBLE);
            phoneFindNote.setVisibility(View.VISIBLE);
            emailFindButton.setVisibility(View.VISIBLE);
            emailFindNote.setVisibility(View.VISIBLE);
            codeSupportRange.setVisibility(View.VISIBLE);
            verifyCodeEdit.setVisibility(View.VISIBLE);
            phoneFindButton.setOnClickListener(phoneFindClickListener);
            emailFindButton.setOnClickListener(emailFindClickListener);
            phoneFindButton.setClickable(true);
            if (AppContext.themeIndex == 0)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
              phoneFindButton.setBackgroundResource(R.drawable.btn_long_purple_bg);
            }
            else if (AppContext.themeIndex == 1)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
              phoneFindButton.setBackgroundResource(R.drawable.btn_long_yellow_bg);
            }
            else if (AppContext.themeIndex == 2)
            {
              emailFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
              phoneFindButton.setBackgroundResource(R.drawable.btn_update_version_normal);
            }
            emailFindButton.setClickable(true);
            confirmButton.setClickable(false);
            confirmButton.setBackgroundResource(R.drawable.btn_update_version_normal_inactive);
              break;
          // An unknown style hides the body text and image and attaches no phone or email
          // listener.
          default:
            bodyText.setVisibility(View.GONE);
            noBunImage.setVisibility(View.GONE);
              break;
      }
        
    }

}
