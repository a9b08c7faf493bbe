/*
 * Shows short or long toasts through one shared Toast, created on first use from VideoContext's
 * Android context. Each call sets the text on that Toast and shows it, so a new message replaces
 * the text of one already showing instead of queuing behind it. The int overloads take a string
 * resource ID.
 */
package com.dortara.SelranoRTCEngine.util;

import android.annotation.SuppressLint;
import android.widget.Toast;

import com.dortara.SelranoRTCEngine.context.VideoContext;

public class ToastUtil {
    @SuppressLint("ShowToast")
    private static Toast getToast() {
        /**
         * 懒加载单个Toast，用双重检查创建
         * 同一时刻只能有一个Toast通知用户
         */
        if (toast == null) {
            synchronized (ToastUtil.class) {
                if (toast == null) {
                    toast = Toast.makeText(VideoContext.INSTANCE.getAndroidContext(), "", Toast.LENGTH_SHORT);
                }
            }
        }
        return toast;
    }

    /**
     * Each method reads this field right after calling getToast(), which is what ensures it is
     * non-null at that point.
     */
    private static Toast toast;

    /**
     * 短格式显示
     * @param msg 要显示的文本消息
     */
    public static void makeToastShort(String msg) {
        getToast().setText(msg);
        toast.show();
    }

    /**
     * 长格式显示
     * @param msg 要显示的文本消息
     */
    public static void makeToastLong(String msg) {
        getToast().setText(msg);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }

    /**
     * 短格式显示
     * @param msg 资源文件text的ID
     */
    public static void makeToastShort(int msg) {
        getToast().setText(msg);
        toast.show();
    }

    /**
     * 长格式显示
     * @param msg 资源文件text的ID
     */
    public static void makeToastLong(int msg) {
        getToast().setText(msg);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.show();
    }
}
