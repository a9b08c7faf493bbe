package app.overlay;

import android.app.ActivityManager;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.raltarel.view.widget.WatermarkView;

import net.belnofen.ysng.R;

import java.util.List;

public class WatermarkUtils {
    public static void addWatermark(WatermarkView view, ViewGroup group) {
        group.addView(view);
    }

    public static void removeWatermark(WatermarkView view, ViewGroup group) {
        group.removeView(view);
    }

    public static WatermarkView createWatermark(Context context, String subTitle, String title) {
        WatermarkView view = new WatermarkView(context);
        view.setSubTitle(subTitle);
        view.setTitle(title);
        // Example: 13 sp at a scaledDensity of 3.0 gives 39.5, which becomes 39 px.
        view.setTextSize(spToPx(context, 13.0F));
        view.setTextColor(context.getResources().getColor(R.color.watermarkview_color));
        // An alpha of 89 out of 255 is about 35% opacity.
        view.setTextAlpha(89);
        view.setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        view.setLayoutParams(new LinearLayout.LayoutParams(-1, -1));
        view.bringToFront();
        return view;
    }

    public static int dpToPx(Resources resources, int dp) {
        // Unit 1 is TypedValue.COMPLEX_UNIT_DIP.
        return (int) TypedValue.applyDimension(1, dp, resources.getDisplayMetrics());
    }

    /** True when the top task belongs to this app. */
    public static boolean isAppInForeground(Context context) {
        // Only the single top task is inspected. An empty list means there is no top task.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService("activity"))
                .getRunningTasks(1);
        if (tasks.isEmpty()) {
            return false;
        }
        String packageName = tasks.get(0).topActivity.getPackageName();
        return !TextUtils.isEmpty(packageName) && packageName.equals(context.getPackageName());
    }

    public static int spToPx(Context context, float sp) {
        return (int) (sp * context.getResources().getDisplayMetrics().scaledDensity + 0.5F);
    }
}
