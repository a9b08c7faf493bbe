/*
 * Static helpers for the RTC engine: a CPU ABI check, a permission check, a blocking fetch of the
 * server's current time, and a touch listener that lets a view be dragged within given screen
 * bounds. getServersTime performs network I/O on the calling thread and throws on any failure.
 * Callers therefore run it off the main thread and handle the exception, as
 * SignallingManager.callRemote does.
 */
package com.dortara.SelranoRTCEngine.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import androidx.core.content.PermissionChecker;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.dortara.SelranoRTCEngine.core.EngineManager;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class Tool {
    //获取cpu类型
    public static boolean hasCompatibleCPU() {
        //同时检查主ABI和第二ABI
        String abi = Build.CPU_ABI;
        // CPU_ABI2 is read through reflection. If the field cannot be read, the method returns
        // false even when the primary ABI would match.
        String abi2 = "";
        try {
            Field f = Build.class.getDeclaredField("CPU_ABI2");
            abi2 = (String) f.get(null);
        } catch (Exception e) {
            return false;
        }
        // Passes when either ABI is 32-bit or 64-bit ARM, for example a device with CPU_ABI
        // arm64-v8a and CPU_ABI2 armeabi-v7a.
        return abi.equals("armeabi-v7a") || abi2.equals("armeabi-v7a")
                || abi.equals("arm64-v8a") || abi2.equals("arm64-v8a");
    }
    //检测是否有相机权限
    public static boolean checkCameraPermission(Context context, String permissionName) {
        // Returns true only for PERMISSION_GRANTED; both denied results give false. Any permission
        // name can be passed, not only the camera.
        int permission = PermissionChecker.checkSelfPermission(context,
                permissionName);
        return permission == PermissionChecker.PERMISSION_GRANTED;
    }
    //获取服务器的时间
    public static long getServersTime() throws Exception {
        // The base URL from EngineManager is used as given, so it must end with a slash or the
        // path is joined onto its last segment.
        URL url = new URL(EngineManager.INSTANCE.getServerTimeBaseUrl() + "getCurrentTime");
        Log.d("rtc info", "getCurrentTime  url ---> " + url);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        StringBuilder response = new StringBuilder();
        try {
            conn.setRequestMethod("GET");
            BufferedReader br = new BufferedReader(new InputStreamReader(
                    conn.getInputStream()));
            try {
                String line;
                while ((line = br.readLine()) != null)
                    response.append(line);
            } finally {
                br.close();
            }
        } finally {
            conn.disconnect();
        }
        // The body must be a JSON object containing a results object, or getJSONObject throws.
        JSONObject json = new JSONObject(response.toString());
        JSONObject json1 = json.getJSONObject("results");
        long timesTamp = 0;
        // timestamp overrides timestamep when both are present, and 0 is returned when neither is.
        if (json1.has("timestamep")) {
            timesTamp = json1.getLong("timestamep");
        }
        if (json1.has("timestamp")) {
            timesTamp = json1.getLong("timestamp");
        }
        return timesTamp;
    }

    @SuppressLint("ClickableViewAccessibility")
    public static void setEnableTouch(final View view, final int screenWidth, final int screenHeight) {
        // Single-element arrays let the anonymous listener change these values, because captured
        // locals must be effectively final.
        final boolean[] isClick = new boolean[1];
        final long[] startTime = {0};
        final long[] endTime = {0};

        view.setOnTouchListener(new View.OnTouchListener() {
            // Drag state: the last raw pointer position and the pointer delta of the latest move.
            private int lastX;
            private int lastY;
            private int tranX;
            private int tranY;
            private int nowX;
            private int nowY;

            @Override
            @SuppressLint("ClickableViewAccessibility")
            public boolean onTouch(View v, MotionEvent event) {

                int action = event.getAction();
                switch (action) {
                    // A press starts with the event not consumed and records the start time for
                    // the duration check on release.
                    case MotionEvent.ACTION_DOWN:
                        lastX = (int) event.getRawX();
                        lastY = (int) event.getRawY();
                        isClick[0] = false;
                        startTime[0] = System.currentTimeMillis();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        isClick[0] = true;
                        // The margins come from the view's current edges shifted by the delta of
                        // the previous move event, because tranX and tranY are updated only below.
                        // screenWidth and screenHeight are the bounds the view is kept within.
                        int mleft = view.getLeft() + tranX;
                        int mright = screenWidth - view.getRight() - tranX;
                        int mtop = view.getTop() + tranY;
                        int mbottom = screenHeight - view.getBottom() - tranY;
                        //边缘检测
                        if (mleft <= 0) {
                            mleft = 0;
                            mright = screenWidth - view.getWidth();
                        }
                        if (mright <= 0) {
                            mleft = screenWidth - view.getWidth();
                            mright = 0;
                        }
                        if (mtop <= 0) {
                            mtop = 0;
                            mbottom = screenHeight - view.getHeight();
                        }
                        if (mbottom <= 0) {
                            mtop = screenHeight - view.getHeight();
                            mbottom = 0;
                        }
                        nowX = (int) event.getRawX();
                        nowY = (int) event.getRawY();
                        tranX = nowX - lastX;
                        tranY = nowY - lastY;
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) view
                                .getLayoutParams();
                        // Setting all four margins places the view in its RelativeLayout parent.
                        // The cast fails if the parent uses other layout params.
                        layoutParams.setMargins(mleft, mtop, mright, mbottom);
                        view.setLayoutParams(layoutParams);
                        lastX = nowX;
                        lastY = nowY;
                        break;
                    // The result on release depends only on how long the press lasted. Over 200 ms
                    // the event is consumed, and a shorter tap is not, whatever movement came
                    // before.
                    case MotionEvent.ACTION_UP:
                        endTime[0] = System.currentTimeMillis();
                        if ((endTime[0] - startTime[0]) > 0.2 * 1000L) {
                            isClick[0] = true;
                        } else {
                            isClick[0] = false;
                        }
                        break;
                }
                // Returning true consumes the event; false lets the view's own touch handling,
                // such as a click, run.
                return isClick[0];
            }
        });
    }
}
