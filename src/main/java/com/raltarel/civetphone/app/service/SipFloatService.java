/*
 * Shows a small draggable overlay window with a contact's head image and opens
 * SipCallScreenActivity when that window is tapped. onCreate prepares the window manager, the
 * shared layout params and a main-looper handler. Each onStartCommand stores the optional "jid"
 * extra and rebuilds the overlay through addFloatView, which adds it only when overlay permission
 * is granted. The touch listener moves the window by editing the shared layoutParams, and a short
 * tap launches the call screen and stops the service. onDestroy clears the static running flag,
 * sets AppContext.Canstartfloat back to true and removes the view.
 */
package com.raltarel.civetphone.app.service;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.SipCallScreenActivity;
import com.raltarel.civetphone.model.bean.User;

import util.AccountHelper;
import util.StringUtil;
import manager.UserDao;
import util.ImageLoader2;

import logging.Logger;

public class SipFloatService extends Service{
    /**
     * Public static flag that is set true in onCreate and false in onDestroy, so other code can
     * tell whether the service instance exists.
     */
    public static boolean running = false;
    private View floatView;
    private WindowManager.LayoutParams layoutParams;
    private WindowManager windowManager;
    /**
     * Contact id from the last "jid" extra. It is kept across starts, so a start without the extra
     * reuses the previous contact.
     */
    private String jid;
    /**
     * Advanced by each handler tick and wrapped to 0 when it reaches 5, so it stays between 0 and
     * 4.
     */
    private int count = 0;
    private Handler handler;

    private Handler.Callback callback = new Handler.Callback() {
        @Override
        public boolean handleMessage(@NonNull Message msg) {
            // Message 0 is a self-rescheduling tick: each one reposts itself after 2000 ms. The
            // loop runs until removeMessages(0) in addFloatView or onDestroy.
            switch (msg.what){
                case 0:
                    count++;
                    if (count>=5){
                        count = 0;
                    }
                    handler.sendEmptyMessageDelayed(0, 2000);
                    break;
            }
            return false;
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        running = true;
        Logger.log(Log.DEBUG,"tmq==float_onCreate");
        windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
        layoutParams = new WindowManager.LayoutParams();
        // Android 8.0 and later require TYPE_APPLICATION_OVERLAY for app overlays, so
        // TYPE_SYSTEM_ALERT is used only on older versions.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_SYSTEM_ALERT;
        }
        layoutParams.format = PixelFormat.RGBA_8888;
        layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
        // NOT_FOCUSABLE leaves key input with whatever is underneath. NOT_TOUCH_MODAL passes
        // touches outside the window on to other windows, so only the small head view takes
        // touches.
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        // Size and start position are in pixels from the top-left corner, to match the LEFT|TOP
        // gravity. Dragging later changes x and y in place.
        layoutParams.width = 270;
        layoutParams.height = 500;
        layoutParams.x = 300;
        layoutParams.y = 300;
        // Bound to the main looper so the ticks run on the UI thread.
        handler = new Handler(getMainLooper(), callback);
    }

    private void addFloatView(){
        // Each start replaces any existing overlay instead of adding a second one. It also stops
        // the current tick before a new one is posted.
        if (floatView != null) {
            windowManager.removeView(floatView);
            floatView = null;
        }
        handler.removeMessages(0);
        // Without overlay permission, no view is added and no tick is started, but the service
        // keeps running.
        if (Settings.canDrawOverlays(this)) {
            floatView = LayoutInflater.from(this).inflate(R.layout.sip_float_head, null);
            floatView.setOnTouchListener(new FloatTouchListener());
            ImageView headImageView = floatView.findViewById(R.id.head_view);
            String headImage="";
            // The head image is loaded only when a jid is known and the stored user has a
            // non-null, non-empty head image name. Otherwise the ImageView stays as inflated.
            if (StringUtil.isNotEmpty(jid)) {
                User user = UserDao.getUser(getApplicationContext(), jid);
                if (user != null) {
                    headImage = user.getHeadImage();
                }
                if (headImage!=null&& !headImage.equals("")) {
                    String head_url = AccountHelper.getHeadUrl(headImage);
                    ImageLoader2.displayImage(head_url, headImageView);
                }
            }
            windowManager.addView(floatView, layoutParams);
            handler.sendEmptyMessageDelayed(0, 2000);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && intent.getStringExtra("jid")!=null) {
            jid = intent.getStringExtra("jid");
            Logger.log(Log.DEBUG,"tmq==jid");
        }
        addFloatView();
        return super.onStartCommand(intent, flags, startId);
    }

    private class FloatTouchListener implements View.OnTouchListener{
        private int downX;
        private int downY;
        private float downRawX;
        private float downRawY;
        private float upRawX;
        private float upRawY;
        private long downTime;
        private long upTime;
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    downX = (int) event.getRawX();
                    downY = (int) event.getRawY();
                    downRawX = event.getRawX();
                    downRawY = event.getRawY();
                    downTime = System.currentTimeMillis();
                    break;
                case MotionEvent.ACTION_MOVE:
                    // 手指移动的时候更新小悬浮窗的位置
                    int moveX = (int) event.getRawX();
                    int moveY = (int) event.getRawY();
                    // Example: the pointer moves from raw x 400 to 412, so deltaX is 12 and
                    // layoutParams.x goes from 300 to 312. downX then becomes 412, so the next
                    // move adds only its own step.
                    int deltaX = moveX - downX;
                    int deltaY = moveY - downY;
                    downX = moveX;
                    downY = moveY;
                    layoutParams.x += deltaX;
                    layoutParams.y += deltaY;
                    windowManager.updateViewLayout(v, layoutParams);
                    break;
                case MotionEvent.ACTION_UP:
                    upRawX = event.getRawX();
                    upRawY = event.getRawY();
                    upTime = System.currentTimeMillis();
                    // 按下与抬起的位置相差不到10像素且时间少于800毫秒，则视为触发了单击事件。
                    if (upTime - downTime < 800 && Math.abs(downRawX - upRawX)<10 && Math.abs(downRawY - upRawY)<10){
                        Logger.log(Log.DEBUG,"rvn0228===FloatingWindow===onclick===");
                            Intent intent = new Intent(getApplicationContext(), SipCallScreenActivity.class);
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            // The activity is launched through an immutable PendingIntent.
                            // NEW_TASK is needed because a Service has no activity task of its
                            // own.
                            PendingIntent pl = PendingIntent.getActivity(getApplicationContext(),0,intent,PendingIntent.FLAG_IMMUTABLE) ;
                            try {
                                pl.send();
                            } catch (PendingIntent.CanceledException e) {
                                e.printStackTrace();
                            }
                            // Opening the call screen ends the service, and onDestroy then removes
                            // the overlay.
                            stopSelf();
                    }
                    break;
            }
            // Consuming every event keeps the view receiving the MOVE and UP events of the same
            // gesture.
            return true;
        }
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Started-only service, so binding is not supported.
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        running = false;
        AppContext.Canstartfloat=true;
        handler.removeMessages(0);
        if (floatView != null) {
            windowManager.removeView(floatView);
        }
    }
}
