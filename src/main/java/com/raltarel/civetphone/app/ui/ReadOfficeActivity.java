/*
 * Shows an office document inside a TbsReaderView, with a watermark, a screenshot observer and a
 * USB warning dialog. onCreate reads the intent extras and shows a blocking dialog that closes the
 * screen if USB is connected. It then starts the observer, opens the file by its extension and
 * wires a popup menu. Depending on the share, chat, collection and login flags, the menu forwards,
 * collects, deletes or removes the file. The watermark lives from onResume to onStop. onDestroy
 * stops the observer, unregisters USB, and deletes the file when its path lies outside the
 * external storage path.
 */
package com.raltarel.civetphone.app.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.ContextThemeWrapper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import screenshot.monitor.ScreenshotObserver;
import app.overlay.WatermarkHelper;
import com.raltarel.view.widget.WatermarkView;
import selrano.config.AppConstant;
import com.tencent.smtt.sdk.TbsReaderView;

import usb.UsbStateHelper;

import trace.ClickTracer;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import net.belnofen.ysng.SetPopMenuStyleUtil;

/**
 * 文件打开计数
 */
public class ReadOfficeActivity extends BaseActivity implements UsbStateHelper.UsbStateListener ,TbsReaderView.ReaderCallback{
    public TextView fileNameView = null;//文件名
    public LinearLayout container;

    public TbsReaderView readerView;
    /**
     * Set by loadIntentExtras. shareFlag falls back to "" when the extra is absent, while pdfUuid
     * and the other two have no fallback.
     */
    public String filePath, fileName,pdfUuid="",shareFlag="";
    /**
     * When true, the menu button is hidden, so none of the popup actions can be reached.
     */
    public boolean secretPage = false;
    public ImageButton menuButton;
    public boolean isLogin;
    /**
     * Compared against "isChat" and "isCollection" by the menu. loadIntentExtras gives both a ""
     * fallback, so the equals calls always have a string to work on.
     */
    public String isChat = "", isCollection = "";

    public WatermarkView watermarkView;
    public ViewGroup decorView;
    public ScreenshotObserver screenshotObserver;

    /**
     * Built once in onCreate and shown again by onUsbStateChange. Its only button finishes the
     * activity.
     */
    public AlertDialog usbDialog;
    
     @Override
    public void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before content is set, so this comes ahead of
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_read_office);
        //创建视图容器
        readerView = new TbsReaderView(this, this);
        decorView = (ViewGroup) getWindow().getDecorView();
        // Makes this activity receive onUsbStateChange; paired with unregister in onDestroy.
        UsbStateHelper.register(this);
        this.usbDialog = new AlertDialog.Builder(this)
                .setTitle(getResources().getString(R.string.tips))
                .setMessage(getResources().getString(R.string.warn_when_usb))
                .setPositiveButton(getResources().getString(android.R.string.ok),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(final DialogInterface dialog, final int 
which) {
                                ReadOfficeActivity.this.finish();
                            }
                        }).create();
        // Checks both the helper's flag and a live query, so a cable attached before this screen
        // opened still brings up the non-cancelable dialog.
        if (UsbStateHelper.isConnected || UsbStateHelper.isUsbConnected(this)) {
            this.usbDialog.setCanceledOnTouchOutside(false);
            this.usbDialog.setCancelable(false);
            this.usbDialog.show();
        }
        // Started here and stopped in onDestroy.
        screenshotObserver = new ScreenshotObserver(this);
        screenshotObserver.start();
        menuButton = (ImageButton) findViewById(R.id.open_menu);
        // Must run before the secretPage check, initView (which shows fileName) and the bundle
        // below, since all of them read the fields it sets.
        loadIntentExtras();
        if(secretPage){
            menuButton.setVisibility(View.GONE);
        }
        initView();
        // 将容器放入到addview
        container.addView(readerView,new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // filePath names the document to show, and tempPath passes AppConstant.appFilesPath to the
        // reader.
        Bundle bundle = new Bundle();
        bundle.putString("filePath",filePath);
        bundle.putString("tempPath", AppConstant.appFilesPath);



        //文件打开验证
        if (readerView.preOpen(getFileExtension(filePath), false)) {
            // Reached only when preOpen accepts the extension from getFileExtension. Otherwise the
            // container stays empty and nothing further happens.
            readerView.openFile(bundle);
        }


        menuButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Paired with ClickTracer.complete in the finally block, so the trace is closed
                // even if building the menu throws.
                ClickTracer.record(v);
                try {
                    ContextThemeWrapper wrapper = new ContextThemeWrapper(ReadOfficeActivity.this, R.style.file_menu);
                    PopupMenu popup = new PopupMenu(wrapper, menuButton);
                    //加载office_menu菜单布局
                    popup.getMenuInflater().inflate(R.menu.office_menu, popup.getMenu());
                    // Shared and chat documents lose the delete item, and collection documents
                    // lose the collect item. Each flag matches only its exact string.
                    if (getShareFlag(ReadOfficeActivity.this).equals("isShare")) {
                        popup.getMenu().findItem(R.id.menu_delete).setVisible(false);
                    }
                    if (getChatFlag(ReadOfficeActivity.this).equals("isChat")) {
                        popup.getMenu().findItem(R.id.menu_delete).setVisible(false);
                    }
                    if (getCollectionFlag(ReadOfficeActivity.this).equals("isCollection")) {
                        popup.getMenu().findItem(R.id.menu_collect).setVisible(false);
                    }
                    try {
                        // Reflection step: finds PopupMenu's mPopup field and calls
                        // setForceShowIcon(true) on the object it holds. Any failure is printed
                        // and the menu is shown without that call.
                        Field[] fields = popup.getClass().getDeclaredFields();
                        for (Field field : fields) {
                            if ("mPopup".equals(field.getName())) {
                                field.setAccessible(true);
                                Object menuPopupHelper = field.get(popup);
                                Class<?> classPopupHelper = Class.forName(menuPopupHelper
                                        .getClass().getName());
                                Method setForceIcons = classPopupHelper.getMethod(
                                        "setForceShowIcon", Boolean.TYPE);
                                setForceIcons.invoke(menuPopupHelper, true);
                                break;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        @Override
                        public boolean onMenuItemClick(MenuItem item) {
                            int id = item.getItemId();
                            if (id == R.id.menu_send_contacter) {
                                // When not logged in, the selrano.login.office action is started
                                // instead of the forward screen.
                                if (isLoggedIn(ReadOfficeActivity.this)) {
                                    Intent intent = new Intent();
                                    intent.setClassName(getPackageName(),
                                            "com.raltarel.civetphone.app.ui.RepeatMessageHasSearchActivity");
                                    intent.putExtra("filePath", getFilePath(ReadOfficeActivity.this));
                                    // The forward screen receives both the file path and the pdf
                                    // uuid read from this instance.
                                    intent.putExtra("pdfuuid", getPdfUuid(ReadOfficeActivity.this));
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("selrano.login.office");
                                    startActivity(intent);
                                }
                            } else if (id == R.id.menu_collect) {
                                if (isLoggedIn(ReadOfficeActivity.this)) {
                                    // When opened from a chat, collecting sends the office_open
                                    // broadcast instead of opening CollectionActivity.
                                    if (getChatFlag(ReadOfficeActivity.this).equals("isChat")) {
                                        Intent intent = new Intent();
                                        intent.setAction("office_open");
                                        sendBroadcast(intent);
                                    } else {
                                        Intent intent = new Intent();
                                        intent.setClassName(getPackageName(),
                                                "com.raltarel.civetphone.app.ui.CollectionActivity");
                                        intent.putExtra("filePath", getFilePath(ReadOfficeActivity.this));
                                        startActivity(intent);
                                    }
                                } else {
                                    Intent intent = new Intent();
                                    intent.setAction("selrano.login.office");
                                    startActivity(intent);
                                }
                            } else if (id == R.id.menu_delete) {
                                // Broadcasts OFFICE_DELETE_COLLECTION and closes; the file itself
                                // is not touched here.
                                Intent intent = new Intent();
                                intent.setAction("OFFICE_DELETE_COLLECTION");
                                sendBroadcast(intent);
                                finish();
                            } else if (id == R.id.menu_delete_file) {
                                // Deletes the path in the "source" extra, not filePath. The delete
                                // result is ignored, and the screen closes either way.
                                String delFilePath = getIntent().getStringExtra("source");
                                if (null != delFilePath) {
                                    File delFile = new File(delFilePath);
                                    delFile.delete();
                                }
                                finish();
                            }

                            return false;
                        }
                    });
                    popup.show();
                } finally {
                    ClickTracer.complete();
                }
            }
        });
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.P) {
            SetPopMenuStyleUtil setPopMenuStyleUtil = new SetPopMenuStyleUtil(this);
        }

        Window window = getWindow();
        // setStatusBarColor exists from API 21. This check is strict, so the color is set only
        // from API 22 up.
        if (android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(getResources().getColor(R.color.selrano_mainpage_top_bar_bg_color));
        }
        View decor = window.getDecorView();
        // Asks for dark status bar icons. This call sets the whole flag set on the decor view,
        // replacing any other system UI flags.
        decor.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
    }

    @Override
    public void onDestroy() {
        // Teardown mirrors onCreate: observer, USB registration, then the dialog, if it is still
        // showing.
        screenshotObserver.stop();
        UsbStateHelper.unregister(this);
        if (usbDialog != null && usbDialog.isShowing()) {
            usbDialog.dismiss();
        }
        //本地缓存文件处理
        if (!filePath.contains(AppConstant.externalStoragePath)) {
            // A path that does not contain AppConstant.externalStoragePath anywhere is treated as
            // a local copy and deleted when the viewer is destroyed.
            File file = new File(filePath);
            if (file.isFile() && file.exists()) {
                boolean resulte = file.delete();
                Log.i("dev info ", "dev info ReadExcelShowActivity onDestroy()后 filePath 66 = " + filePath + " delete " + resulte);
            }
        }
        if (readerView != null) {
            readerView.onStop();//关闭文件读取类
        }
        super.onDestroy();
    }

    /**
     * Returns the text after the last dot, so "docs/report.final.pdf" gives "pdf". Null, empty
     * input or a path with no dot gives "".
     */
    public final String getFileExtension(String filePath) {
        if (TextUtils.isEmpty(filePath)) return "";
        int dotPosition = filePath.lastIndexOf('.');
        if (-1 != dotPosition) {
            return filePath.substring(dotPosition + 1);
        }

        return "";
    }

    public final void initView() {
        // Runs after loadIntentExtras so that fileName is already set. container is the layout
        // onCreate adds readerView to.
        container = (LinearLayout) findViewById(R.id.excel_test_layouts);
        fileNameView = (TextView) findViewById(R.id.excel_test_file_name);
        fileNameView.setText(fileName);
    }

    public final void loadIntentExtras() {
        Bundle extras = getIntent().getExtras();
        // filePath, pdfUuid and fileName have no fallback. The booleans islogin and isSecretPage
        // fall back to false.
        filePath = extras.getString("filePath");
        pdfUuid  =extras.getString("pdfuuid");
        fileName = extras.getString("fileName");
        isLogin = extras.getBoolean("islogin");
        shareFlag = extras.getString("isShare", "");
        extras.getString("isOpenFile", "");
        isCollection = extras.getString("isCollection", "");
        isChat = extras.getString("isChat", "");
        secretPage = extras.getBoolean("isSecretPage",false);
    }

    public void onBackBtnClick(View view) {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }


    /**
     * Required by TbsReaderView.ReaderCallback; reader callbacks are ignored.
     */
    @Override
    public void onCallBackAction(Integer actionType, Object args, Object result) {

    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check keeps repeated onResume calls from stacking watermarks. A watermark is
        // added only while the app runs in the foreground, with its text taken from the firstName
        // and username extras.
        if (this.watermarkView == null && getAppContext().isRunningForeground(getApplicationContext())) {
            this.watermarkView = WatermarkHelper.createWatermark(getApplicationContext(),
                    getIntent().getStringExtra("firstName"), getIntent()
                            .getStringExtra("username"));
            WatermarkHelper.addWatermark(this.watermarkView, decorView);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (this.watermarkView != null) {
            WatermarkHelper.removeWatermark(this.watermarkView, decorView);
        }
        // Cleared unconditionally so the next onResume builds a fresh watermark.
        this.watermarkView = null;
    }

    @Override
    public void onUsbStateChange(boolean isConnected) {
        // Only a connect event acts; a disconnect does not hide a dialog that is already showing.
        if (isConnected) {
            ReadOfficeActivity.this.usbDialog.setCanceledOnTouchOutside(false);
            ReadOfficeActivity.this.usbDialog.setCancelable(false);
            ReadOfficeActivity.this.usbDialog.show();
        }
    }

    /**
     * Static accessors that return fields of the given instance. The menu listener calls them with
     * ReadOfficeActivity.this.
     */
    public static ImageButton getMenuButton(ReadOfficeActivity from) {
        return from.menuButton;
    }

    public static String getShareFlag(ReadOfficeActivity from) {
        return from.shareFlag;
    }

    public static String getChatFlag(ReadOfficeActivity from) {
        return from.isChat;
    }

    public static String getCollectionFlag(ReadOfficeActivity from) {
        return from.isCollection;
    }

    public static boolean isLoggedIn(ReadOfficeActivity from) {
        return from.isLogin;
    }

    public static String getFilePath(ReadOfficeActivity from) {
        return from.filePath;
    }

    public static String getPdfUuid(ReadOfficeActivity from) {
        return from.pdfUuid;
    }
}
