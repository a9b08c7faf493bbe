/*
 * Holds the main screen's five-tab setup and two shared helpers, one for runtime permissions and
 * one for a device identifier. createTabFragments and every array getter return five entries, so
 * each position refers to the same tab across the fragment, tag, view-id, icon and title arrays.
 * The fourth tab is a web view whose address comes from the user preferences, with menuUrls[0] as
 * the fallback. getDeviceUuid hashes ANDROID_ID together with either a digit string built from
 * build properties (API 29 and up) or the telephony device id.
 */
package com.raltarel.civetphone.app.fragment.main;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import java.util.UUID;

import app.util.SelranoUtil;

/**
 * 主界面批量 fragment 配置信息 及 权限共用方法
 */
public class MainTabConfig {
    public static boolean visible = true;
    /**
     * These tag strings feed getTabTags in declaration order, so their order must stay in step
     * with the fragments and id arrays.
     */
    public static String contacterTag = "ContacterFragment";//联系人TAG
    public static String chatsRecordTag = "ChatsRecordFragment";
    public static String iSelranoTag = "ISelranoFragment";//应用
    public static String exploreTag = "ExploreFragment";
    public static String moreTag = "NewMoreFragment";

    /**
     * Element 0 is the default address for the fourth tab when no "appcenterurl" preference has
     * been stored.
     */
    public static String[] menuUrls = new String[]{
            "https://appcenter.example/publish/appcenter/index.html",//应用列表
            "https://interface.example/Open/oauth/?to_code=businessCard",
    };

    /**
     * 主界面权限列表
     */
    public static String[] getRequiredPermissions() {
        // Both arrays hold the same four permissions in the same order, so the returned contents
        // are identical whichever branch is taken.
        String[] PERMISSIONS_STORAGE3 = {
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        String[] PERMISSIONS_STORAGE2 = {
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_FINE_LOCATION
                , Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        String[] permissions = PERMISSIONS_STORAGE2;
        // API 29 is Android 10 (Q); only there is the other array instance returned.
        if (android.os.Build.VERSION.SDK_INT == 29) {
            permissions = PERMISSIONS_STORAGE3;
        }
        return permissions;
    }

    /**
     * 创建fragment
     */
    public static MainBaseFragment[] createTabFragments() {

        // Preferences are read on each call, so a changed "appcenterurl" takes effect the next
        // time the fragments are built.
        SharedPreferences sp = AppContext.getAppContext().getSharedPreferences(
                SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        // A stored value wins; if the key is absent the first menuUrls entry is used.
        String url = sp.getString("appcenterurl", menuUrls[0]);
        String newurl = url;

        // New instances are made on every call, in the same five positions that the getter arrays
        // below use.
        return new MainBaseFragment[]{
                new ContacterFragment(),
                new ChatsRecordFragment(),
                new ISelranoFragment(),
                MainSystemWebViewFragment.newInstance(newurl, true),
                new NewMoreFragment()
        };
    }

    /**
     * 底部 tab 标签
     */
    public static String[] getTabTags() {
        return new String[]{contacterTag, chatsRecordTag, iSelranoTag, exploreTag, moreTag};
    }

    /**
     * 底部 图标
     */
    public static int[] getTabImageIds() {
        // Bottom-bar icon view ids, one per tab position, matching the layout and text id arrays.
        return new int[]{
                R.id.selrano_image,// messenger
                R.id.contact_image,//contact
                R.id.icivet_image,//icivet
                R.id.explore_image,//explore
                R.id.more_image//more
        };
    }

    /**
     * 底部 title
     */
    public static int[] getTabTextIds() {
        // Bottom-bar title view ids, in the same five positions as the icon ids.
        return new int[]{
                R.id.selrano_text,// messenger
                R.id.contact_text,//contact
                R.id.icivet_text,//icivet
                R.id.explore_text,//explore
                R.id.more_text//more
        };
    }

    /**
     * 底部 tab 布局
     */
    public static int[] getTabLayoutIds() {
        // Container layout ids for each tab, in the same position order.
        return new int[]{
                R.id.menu_selrano_layout,// messenger
                R.id.menu_contact_layout,//contact
                R.id.menu_icivet_layout,//icivet
                R.id.menu_explore_layout,//explore
                R.id.menu_more_layout//more
        };
    }

    /**
     * 底部 图标 常态 Resource Id
     */
    public static int[] getMenuIconsNormal() {
        // Idle-state drawables; index i pairs with getMenuIconsPressed()[i] for the same tab.
        return new int[]{
                com.raltarel.civetphone.R.drawable.menu_messenger_normal_new,
                com.raltarel.civetphone.R.drawable.menu_message_normal_new,
                com.raltarel.civetphone.R.drawable.menu_i_selrano_normal,
                com.raltarel.civetphone.R.drawable.menu_explore_normal_new,
                com.raltarel.civetphone.R.drawable.menu_more_normal_new
        };
    }

    /**
     * 底部 图标 激活 Resource Id
     */
    public static int[] getMenuIconsPressed() {
        // Selected-state drawables, in the same order as the normal icons.
        return new int[]{
                com.raltarel.civetphone.R.drawable.menu_messenger_pressed_new,
                com.raltarel.civetphone.R.drawable.menu_message_pressed_new,
                com.raltarel.civetphone.R.drawable.menu_i_selrano_pressed,
                com.raltarel.civetphone.R.drawable.menu_explore_pressed_new,
                com.raltarel.civetphone.R.drawable.menu_more_pressed_new
        };
    }

    /**
     * 是否不显示 通讯录
     */
    public static String[] getTabTitles(Context context, boolean hideSecretContact) {
        // Hiding only blanks the first title, so the array still has five entries and the
        // positions stay aligned.
        if (hideSecretContact) {
            return new String[]{
                    "",
                    context.getResources().getString(R.string.menu_selrano_title),
                    context.getResources().getString(R.string.application),
                    context.getResources().getString(R.string.menu_explore),
                    context.getResources().getString(R.string.font_more_myself)
            };
        }
        return new String[]{
                context.getResources().getString(R.string.secret_contact_title),
                context.getResources().getString(R.string.menu_selrano_title),
                context.getResources().getString(R.string.application),
                context.getResources().getString(R.string.menu_explore),
                context.getResources().getString(R.string.font_more_myself)
        };
    }

    /**
     * The lint suppression covers getDeviceId, which is reached only after the runtime
     * READ_PHONE_STATE check below.
     */
    @SuppressLint("MissingPermission")
    public static String getDeviceUuid(Context context) {
        final String tmDevice, androidId;
        // Prefixing with "" turns a null lookup result into the text "null", so the hashCode call
        // below cannot throw.
        androidId = "" + Settings.Secure.getString(context.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        // Stays empty when the device is below API 29 and READ_PHONE_STATE is not granted.
        String uniqueId = "";
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // "35" plus one digit per property, each being the last digit of that property's
            // length, gives 15 characters; for example, a 6-character BRAND contributes 6 and a
            // 12-character MODEL contributes 2.
            String fpId = "35" +
                    Build.BOARD.length() % 10 +
                    Build.BRAND.length() % 10 +
                    Build.CPU_ABI.length() % 10 +
                    Build.DEVICE.length() % 10 +
                    Build.DISPLAY.length() % 10 +
                    Build.HOST.length() % 10 +
                    Build.ID.length() % 10 +
                    Build.FINGERPRINT.length() % 10 +
                    Build.MODEL.length() % 10 +
                    Build.PRODUCT.length() % 10 +
                    Build.TAGS.length() % 10 +
                    Build.TYPE.length() % 10 +
                    Build.USER.length() % 10; //13 digits
            // The int hash of ANDROID_ID is widened to the high 64 bits and the fingerprint hash
            // to the low 64 bits, so the same ANDROID_ID and build give the same string.
            uniqueId = new UUID(androidId.hashCode(), fpId.hashCode()).toString();
        } else {
            // The cast requires the given context to be a ContextWrapper, as activities and the
            // application are; any other context throws ClassCastException.
            final TelephonyManager tm = (TelephonyManager) ((ContextWrapper) context).getBaseContext()
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context,
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                // As with androidId, the "" prefix makes a null device id hash as "null".
                tmDevice = "" + tm.getDeviceId();
                // Shifting by 32 moves the hash into the upper half of the low 64 bits: a hash of
                // 1 becomes 0x100000000, leaving the lower 32 bits zero.
                uniqueId = new UUID(androidId.hashCode(), ((long) tmDevice.hashCode() << 32)).toString();
            }
        }
        // Callers can receive an empty string, but never null.
        return uniqueId;
    }
}
