/*
 * Static helpers that convert sp and dp to pixels, check whether the top task belongs to this app,
 * and build the imported WatermarkView. createWmView gives the view its text and style. The view
 * is then attached either to a ViewGroup or as a separate overlay window, which addWmView and
 * closeWmView add and remove through the WindowManager.
 */
package com.artifex.wmv;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.os.Build;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.artifex.R;
import com.raltarel.view.widget.WatermarkView;

import java.util.List;

public class Util {

    /**
     * Rounds to the nearest pixel: 13sp at scaledDensity 1.5 gives 19.5 + 0.5 = 20 pixels.
     */
    public static int sp2px(Context context, float spValue) {
        float fontScale = context.getResources().getDisplayMetrics().scaledDensity;
        return (int) (spValue * fontScale + 0.5f);
    }

    /**
     * Truncates rather than rounds, unlike sp2px.
     */
    public static int dpToPx(Resources resources, int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
    }


    /**
     * 检测当前app是否在前台
     *
     * @param context
     * @return 是否在前台运行中
     */
    public static boolean isRunningForeground(Context context) {
        // 当前界面activity name
        String currentActivityPackageName = null;
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // Only the top task is read; an empty list makes get(0) throw.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        ComponentName componentInfo = taskList.get(0).topActivity;
        currentActivityPackageName = componentInfo.getPackageName();
        // 应用程序位于堆栈的顶层
        if (!TextUtils.isEmpty(currentActivityPackageName)
                && currentActivityPackageName.equals(context.getPackageName())) {
            return true;
        }

        return false;
    }


    /**
     * 构造WatermarkView
     *
     * @param con
     * @param subTitle
     * @param title
     */
    public static WatermarkView createWmView(Context con, String subTitle, String title) {
        WatermarkView wmv = new WatermarkView(con);
        wmv.setSubTitle(subTitle);
        wmv.setTitle(title);
        wmv.setTextSize((float) sp2px(con, 13));
        wmv.setTextColor(con.getResources().getColor(R.color.watermarkview_color));
        wmv.setTextAlpha(89);
        wmv.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // This call replaces the ViewGroup params set just above, so the LinearLayout params are
        // the ones kept.
        wmv.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        wmv.bringToFront();
        return wmv;
    }


    public static void addWatermarkView(WatermarkView view, ViewGroup viewGroup) {
        viewGroup.addView(view);
    }

    public static void closeWatermarkView(WatermarkView view, ViewGroup viewGroup) {
        viewGroup.removeView(view);
    }

    /**
     * 添加水印层到Window中
     *
     * @param con
     * @param wmv
     */
    public static void addWmView(Context con, WatermarkView wmv) {
        // Uses the overlay window type from Android O on and TYPE_TOAST before that. The window is
        // neither focusable nor touchable, so input passes to the windows beneath it.
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams(WindowManager.LayoutParams.WRAP_CONTENT,
                WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_TOAST,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                        | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE
                ,
                PixelFormat.TRANSLUCENT);

        wmParams.gravity = Gravity.CENTER;

        // The margin is a fraction of screen height: 24dp at density 2 on a 1920-pixel screen
        // gives 48 / 1920 = 0.025.
        wmParams.verticalMargin = dpToPx(con.getResources(), 24)
                / (float) con.getResources().getDisplayMetrics().heightPixels;
        wmParams.x = 0;
        wmParams.y = 100;

        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        wm.addView(wmv, wmParams);
    }


    public static void closeWmView(Context con, WatermarkView wmv) {
        // A null view is ignored; removing a view that was never added throws from the
        // WindowManager.
        if (wmv == null)
            return;
        WindowManager wm = (WindowManager) con.getSystemService(Context.WINDOW_SERVICE);
        wm.removeView(wmv);
    }
}
