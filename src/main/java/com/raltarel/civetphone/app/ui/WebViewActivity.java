package com.raltarel.civetphone.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.NotFoundException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Reader;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.multi.qrcode.QRCodeMultiReader;
import com.google.zxing.qrcode.QRCodeReader;
import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.main.MainWebViewFragment;
import com.raltarel.civetphone.app.javascript.SelranoJavascript;
import com.raltarel.civetphone.app.service.openfire.IMConnection;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import app.message.AdvertisementMsg;
import logging.Logger;
import util.StringUtil;

/**
 * A web page screen: it hosts MainWebViewFragment, which reads this screen's intent extras
 * ("url.key", "advBean", "event_type"...), and answers the page's "civetmobile" bridge with
 * SelranoJavascript. The bridge's messages go on to the fragment's handlers.
 */
public class WebViewActivity extends BaseFragmentActivity {

    public static WebViewActivity instance;

    public static WebViewActivity getInstance() {
        return instance;
    }

    public MainWebViewFragment fragment;
    public boolean isSecretPage = false;

    /** The bridge's requests, answered by the fragment's JavaScript handler. */
    public Handler updateUIHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (fragment != null) {
                fragment.jsHandler.handleMessage(msg);
            }
        }
    };

    /** Location requests of the bridge. */
    public Handler locationhHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (fragment != null) {
                fragment.locationHandler.handleMessage(msg);
            }
        }
    };

    /** The chat records the bridge read, handed to the page. */
    public Handler refresh_handler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (fragment != null) {
                fragment.chatInfoHandler.handleMessage(msg);
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        instance = this;
        fragment = (MainWebViewFragment) getSupportFragmentManager().findFragmentByTag("web");
        if (fragment == null) {
            fragment = new MainWebViewFragment();
            Bundle args = getIntent().getExtras() != null ? new Bundle(getIntent().getExtras()) : new Bundle();
            fragment.setArguments(args);
            fragment.jsInterface = createJsInterface();
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.webview_fragment_container, fragment, "web").commitNow();
        } else {
            fragment.jsInterface = createJsInterface();
        }
    }

    /** The page's "civetmobile" bridge. */
    public Object createJsInterface() {
        return new SelranoJavascript(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Screens started for the page through this activity (scans, pickers, face check) answer the page.
        if (fragment != null) {
            fragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    /** Back steps back through the page's history first. */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && fragment != null && fragment.webView != null
                && fragment.webView.canGoBack()) {
            fragment.webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }

    public AdvertisementMsg getAdvBean() {
        return fragment.getAdvMsgBean();
    }

    public void closeWindow() {
        fragment.closeWindow();
    }

    public void closeApp() {
        fragment.closeApp();
    }

    public void setScreen(int direction) {
        fragment.setScreenDirection(direction);
    }

    public void secretPage(boolean secret) {
        isSecretPage = secret;
        fragment.setSecretPage(secret);
    }

    public void showCalendarDialog(String date) {
        fragment.showCalendar(date);
    }

    public void showMenu(String items) {
        fragment.showMenuItems(items);
    }

    public void hideMenu(String items) {
        fragment.hideMenuItems(items);
    }

    public void showOptionMenu() {
        fragment.showOptionMenu();
    }

    public void hideOptionMenu() {
        fragment.hideOptionMenu();
    }

    public void showProgressDialog(String message) {
        fragment.showProgressDialog(message);
    }

    public void dismissProgressDialog() {
        fragment.dismissProgressDialog();
    }

    /** A screen the page names by its action URL; its result reloads the page. */
    public void startActivityForResult(Class<?> target, Bundle bundle) {
        fragment.openActivity(target, bundle);
    }

    /** Takes a photo for the page, as the page's camera button does (request 1). */
    public void openCamera() {
        fragment.startActivityForResult(new Intent(this, CameraActivity.class), 1);
    }

    public static Context getAppContext(WebViewActivity activity) {
        return activity.getApplicationContext();
    }

    public static IMConnection getContactManager(WebViewActivity activity) {
        return MainWebViewFragment.getChatService(activity.fragment);
    }

    public static String getRoomId(WebViewActivity activity) {
        return MainWebViewFragment.getRoomId(activity.fragment);
    }

    public static String setRoomId(WebViewActivity activity, String roomId) {
        return MainWebViewFragment.setRoomId(activity.fragment, roomId);
    }

    public static String setConferenceDomain(WebViewActivity activity, String domain) {
        return MainWebViewFragment.setConferenceDomain(activity.fragment, domain);
    }

    /** Decodes the code in an image file; readerName "QRCodeReader" reads QR codes only. */
    public static Result readQRCode(String path, String readerName) throws NotFoundException {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Large photos are scaled down to about 1024 pixels a side before decoding.
        int sampleSize = 1;
        while (options.outWidth / sampleSize > 1024 || options.outHeight / sampleSize > 1024) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            throw NotFoundException.getNotFoundInstance();
        }
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        int[] pixels = new int[width * height];
        bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
        BinaryBitmap binaryBitmap = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(width, height, pixels)));
        Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        Reader reader = "QRCodeReader".equals(readerName) ? new QRCodeReader() : new MultiFormatReader();
        try {
            return reader.decode(binaryBitmap, hints);
        } catch (Exception e) {
            // the reader misses some codes (about 1 in 100 of the app's links) that the multi reader finds
            Result[] found = new QRCodeMultiReader().decodeMultiple(binaryBitmap, hints);
            if (found.length == 0) {
                throw NotFoundException.getNotFoundInstance();
            }
            return found[0];
        }
    }

    /**
     * Opens the app when it is installed; otherwise its store page, else its download address,
     * in whatever app handles the link.
     */
    public static void downloadOrOpenApp(Context context, String packageName, String downloadUrl, String marketUrl) {
        Intent launch = StringUtil.hasValue(packageName)
                ? context.getPackageManager().getLaunchIntentForPackage(packageName) : null;
        if (launch != null) {
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
            return;
        }
        for (String url : new String[]{marketUrl, downloadUrl}) {
            if (!StringUtil.hasValue(url)) {
                continue;
            }
            try {
                Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                view.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(view);
                return;
            } catch (ActivityNotFoundException e) {
                Logger.log(Log.DEBUG, "WebViewActivity.downloadOrOpenApp no app for " + url);
            }
        }
    }

    /** The src of every img tag of an HTML text, in document order. */
    public static List<String> getImagePath(String html) {
        List<String> paths = new ArrayList<>();
        if (html == null) {
            return paths;
        }
        Matcher img = Pattern.compile("<img\\b[^>]*>", Pattern.CASE_INSENSITIVE).matcher(html);
        Pattern src = Pattern.compile("\\bsrc\\s*=\\s*[\"']?([^\"'\\s>]+)", Pattern.CASE_INSENSITIVE);
        while (img.find()) {
            Matcher m = src.matcher(img.group());
            if (m.find()) {
                paths.add(m.group(1));
            }
        }
        return paths;
    }
}
