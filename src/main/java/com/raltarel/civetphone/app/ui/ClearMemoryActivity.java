/*
 * Shows a storage breakdown for the app and lets the user clear cached files. On create it wires a
 * popup menu whose clear item asks for confirmation first, and it starts a background task that
 * measures sizes. The task writes three static totals (cache, other, free) off the main thread,
 * and its post-execute step reads them back to draw three CircleView segments and fill three size
 * labels. Clearing deletes files but does not start the task again, so the displayed figures stay
 * as measured when the screen was created.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.CircleView;
import app.util.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import selrano.config.AppConstant;

import app.dialog.DialogHelper;

import app.file.FileUtil;

import app.util.ActivityHelper;
import app.util.SystemUtil;
import util.ToastHelper;

import trace.ClickTracer;

/**
 * 应用内存管理页面
 */

public class ClearMemoryActivity extends BaseActivity {
    /**
     * Static, so these byte totals are shared by every instance of the activity and outlive it;
     * they are written only by StorageStatsTask through the setters below.
     */
    public static long cacheSize;
    public static long otherSize;
    public static long freeSize;
    public CircleView circleView;
    public TextView cacheSizeText, otherSizeText, freeSizeText;
    public ImageButton menuButton;
    public TextView nameText;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.clear_memory_new);
        initTopBar(String.format(getResources().getString(R.string.manage_storage_title), ""));

        menuButton = (ImageButton) findViewById(R.id.actionbar_menu);
        menuButton.setVisibility(View.VISIBLE);
        circleView = (CircleView) findViewById(R.id.circle_view);
        cacheSizeText = (TextView) findViewById(R.id.tv_cs);
        otherSizeText = (TextView) findViewById(R.id.tv_os);
        freeSizeText = (TextView) findViewById(R.id.tv_as);
        nameText = (TextView) findViewById(R.id.tv_name);
        nameText.setText(getResources().getString(R.string.selrano));
        menuButton.setOnClickListener(new View.OnClickListener() {
            @SuppressLint("NewApi")
            @Override
            public void onClick(View view) {
                ClickTracer.beginClick(view);
                try {
                    PopupMenu popupMenu = new PopupMenu(ClearMemoryActivity.this, menuButton);
                    popupMenu.getMenuInflater().inflate(R.menu.clear_memoey, popupMenu.getMenu());
                    popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                        public boolean onMenuItemClick(MenuItem item) {
                            switch (item.getItemId()) {
                                case R.id.menu_clear_file:
                                    // Created on first use and then reused; both dialog listeners
                                    // dismiss through this same field, so they depend on it being
                                    // set here before the dialog is shown.
                                    if (newAlertDialogUtil == null) {
                                        newAlertDialogUtil = new DialogHelper(context);
                                    }
                                    // Both listeners dismiss the dialog, and only
                                    // clearConfirmListener goes on to delete files via
                                    // clearCacheFiles.
                                    newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.clear_all_storage), context.getResources().getString(R.string.cancel), context.getResources().getString(R.string.confirm), clearConfirmListener, clearCancelListener);
                                    break;
                                default:
                                    // Any menu item other than the clear entry just shows a
                                    // not-available toast.
                                    ToastHelper.showText(getApplicationContext(), ClearMemoryActivity.this.context.getResources().getString(R.string.no_function), Toast.LENGTH_LONG);
                            }
                            // Returning false reports the item click as not consumed.
                            return false;
                        }
                    });
                    popupMenu.show();
                } finally {
                    ClickTracer.endClick();
                }
            }
        });
        // Started only after all views are looked up, because onPostExecute writes into circleView
        // and the three size labels.
        new StorageStatsTask(context).execute();
        new ActivityHelper(this);

    }

    public void showSelrano(View view) {
        ToastUtil.show(this.getString(R.string.function_not_addin));
    }

    public void showDb(View view) {
        Intent intent = new Intent(context, AccountDbDetailsActivity.class);
        intent.putExtra("from", "showdb");
        startActivity(intent);

    }

    public DialogInterface.OnClickListener clearConfirmListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            clearCacheFiles();
        }
    };

    public DialogInterface.OnClickListener clearCancelListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
        }
    };

    /**
     * Lists files under appFilesPath/.SELRANO, passing the "emoji" and "chatImg" names as the
     * filter list to FileUtil.listFiles. It then hands those files to deleteOldFiles with an age
     * of 0 days. The success toast is shown without checking what was deleted.
     */
    public final void clearCacheFiles() {//清空缓存文件
        List<String> cacheFiles = new ArrayList<>();
        cacheFiles.add("emoji");
        cacheFiles.add("chatImg");
        List<File> files = FileUtil.listFiles(AppConstant.appFilesPath + File.separator + ".SELRANO", true, null, cacheFiles);
        FileUtil.deleteOldFiles(files, TimeUnit.DAYS, 0);
        ToastUtil.show(context.getResources().getString(R.string.clear_all_storage_success));
    }

    // Statistical memory information
    public class StorageStatsTask extends AsyncTask<Void, Integer, Boolean> {

        /**
         * Context used to reach the app's internal files directory while measuring.
         */
        public Context context;

        public StorageStatsTask(Context context) {
            this.context = context;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs on a worker thread. Cache is the size of the internal files directory plus the
         * .SELRANO directory. Free is the available space on the system and external volumes
         * combined, and other is their combined total minus that free space minus cache. For
         * example, totals of 64 GB, free of 20 GB and cache of 1 GB give other = 43 GB. It always
         * returns true.
         */
        @Override
        public Boolean doInBackground(Void... voids) {

            String cachePath = AppConstant.appFilesPath + File.separator + ".SELRANO";
            File cachePathFile = new File(cachePath);
            long size1 = SystemUtil.getDirectorySize(context.getFilesDir());
            long size2 = SystemUtil.getDirectorySize(cachePathFile);
            setCacheSize(size1 + size2);

            StatFs systemStatFs = new StatFs(Environment.getRootDirectory().getAbsolutePath());
            StatFs externalStorageStatFs = new StatFs(Environment.getExternalStorageDirectory().getAbsolutePath());
            // Block count times block size gives bytes; dividing by 1 leaves the value unchanged.
            long systemSize = (systemStatFs.getBlockCountLong() * systemStatFs.getBlockSizeLong()) / 1;
            long freeSystemSize = (systemStatFs.getAvailableBlocksLong() * systemStatFs.getBlockSizeLong()) / 1;
            long externalStorageSize = (externalStorageStatFs.getBlockCountLong() * externalStorageStatFs.getBlockSizeLong()) / 1;
            long freeExternalSystemSize = (externalStorageStatFs.getAvailableBlocksLong() * externalStorageStatFs.getBlockSizeLong()) / 1;

            long totalSysSpace = systemSize + externalStorageSize;
            long totalFreeSpace = freeSystemSize + freeExternalSystemSize;

            setOtherSize(totalSysSpace - totalFreeSpace - getCacheSize());
            setFreeSize(totalFreeSpace);
            return true;

        }

        @Override
        public void onPostExecute(Boolean result) {
            // A cancelled task draws nothing.
            if (isCancelled()) return;
            if (result) {
                // Segments are added in the order cache, other, free, using raw byte counts, and
                // the labels below format the same three values.
                circleView.addSegment(getCacheSize(), Color.parseColor("#4D59E8"));
                circleView.addSegment(getOtherSize(), Color.parseColor("#D8EEFF"));
                circleView.addSegment(getFreeSize(), Color.parseColor("#D7D8DE"));
                circleView.startAnimation();
                cacheSizeText.setText(FileUtil.formatFileSize(getCacheSize()));
                otherSizeText.setText(FileUtil.formatFileSize(getOtherSize()));
                freeSizeText.setText(FileUtil.formatFileSize(getFreeSize()));
            }
        }
    }

    /**
     * Static accessors for the shared totals; each setter also returns the value it stored.
     */
    public static long getCacheSize() {
        return cacheSize;
    }

    public static long setCacheSize(long cacheSize) {
        return ClearMemoryActivity.cacheSize = cacheSize;
    }

    public static long getOtherSize() {
        return otherSize;
    }

    public static long setOtherSize(long otherSize) {
        return ClearMemoryActivity.otherSize = otherSize;
    }

    public static long getFreeSize() {
        return freeSize;
    }

    public static long setFreeSize(long freeSize) {
        return ClearMemoryActivity.freeSize = freeSize;
    }

}
