/*
 * Lets the user pick a chat background from a grid and saves the choice. It is stored in user
 * preferences when chatid is normal, or in the conference row otherwise. onCreate calls initData,
 * which reads the chatid extra, loads the stored background list and starts ImageListLoader on a
 * worker thread. That loader fetches newer entries from the server and hands them to imageHander,
 * which merges them into backgroundStore and refreshes the grid. A tap resolves the image to a
 * local file, by copying a bundled asset or downloading it when absent, records its path in
 * savePath, and lets downhandler persist it and close this screen and the settings screens behind
 * it.
 */
package com.raltarel.civetphone.app.ui;

import app.file.FileUtil;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.store.BackgroundManager;
import app.store.ConferenceDao;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import api.bridge.VCardApi;

import logging.Logger;

import app.model2.ListItemConfig;
import app.model2.ConfigOptions;
import app.model2.ConferenceInfo2;

import util.StringUtil;
import app.util.SelranoUtil;
import app.util.SystemUtil;
import app.util.ImageUtils;

import selrano.config.AppConstant;

import app.gallery.DesignBackgroundAdapter;
import app.api.DefaultResultListener;
import trace.ClickTracer;

/**
 * @Title: DefaultBackWithLocalActivity.java
 * @Description: 本地背景
 */
public class DefaultBackWithLocalActivity extends BaseActivity {

    public GridView gridView;
    public ConferenceDao dataManager;
    public DesignBackgroundAdapter adapter;
    /**
     * Conference row for chatId; its background is used as the current one only when chatId is not
     * normal.
     */
    public ConferenceInfo2 chatInfo;
    public ConfigOptions chatSettings;

    public String chatId;

    /**
     * Local table of background entries; imageHander upserts into it by title and rebuilds
     * localImageList from it.
     */
    public BackgroundManager backgroundStore;
    public SharedPreferences preferences;
    /**
     * Items shown by the grid; click positions index into this list, so it has to be replaced
     * together with the adapter's items.
     */
    public List<ListItemConfig> localImageList = new ArrayList<>();

    /**
     * Entries returned by the server, written by ImageListLoader on its worker thread and read by
     * imageHander only after the message arrives.
     */
    public List<ListItemConfig> remoteImageList;


    /**
     * Absolute path of the image chosen by the last tap; the click listener sets it before
     * signalling downhandler, which persists it.
     */
    public String savePath;

    /**
     * Static accessors used by the inner handlers and the loader; each only reads or writes the
     * named field.
     */
    public static List getLocalImageList(DefaultBackWithLocalActivity a) {
        return a.localImageList;
    }

    public static String getSavePath(DefaultBackWithLocalActivity a) {
        return a.savePath;
    }

    /**
     * Returns the path it stored, so a call can be used as an expression.
     */
    public static String setSavePath(DefaultBackWithLocalActivity a, String s) {
        a.savePath = s;
        return s;
    }

    public static BackgroundManager getBackgroundStore(DefaultBackWithLocalActivity a) {
        return a.backgroundStore;
    }

    public static List getRemoteImageList(DefaultBackWithLocalActivity a) {
        return a.remoteImageList;
    }

    public static DesignBackgroundAdapter getDesignBkAdapter(DefaultBackWithLocalActivity a) {
        return a.adapter;
    }

    public DefaultBackWithLocalActivity() {
    }

    /**
     * chatSettings has to be read and initData run before the adapter is built, since the adapter
     * needs chatId, localImageList and the current background.
     */
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.default_back);
        initTopBar(getResources().getString(R.string.choose_background));

        chatSettings = this.getSliptSwitch();
        initData();
        gridView = (GridView) findViewById(R.id.backimage);
        // chatId comes from the chatid extra; if that extra is absent, equals throws here. For
        // normal the current background comes from chatSettings.getNickname(), otherwise from the
        // conference row.
        if (chatId.equals("normal")) {
            adapter = new DesignBackgroundAdapter(localImageList, this, chatSettings.getNickname());
        } else {
            adapter = new DesignBackgroundAdapter(localImageList, this, chatInfo.getChatBg());
        }
        gridView.setAdapter(adapter);

        // Directory holding full-size backgrounds; copy creates its last level if it is missing.
        final String path_name = AppConstant.appFilesPath + File.separator + ImageUtils.backgroundImgDir;


        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                ClickTracer.begin(view, i);
                try {

                    // Position i indexes localImageList, which imageHander keeps in step with the
                    // adapter's items.
                    ListItemConfig listImage = localImageList.get(i);
                    String title = localImageList.get(i).getLargeName();
                    final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progress_horizontal);
                    final ImageView choose_imageview = (ImageView) view.findViewById(R.id.choose_imageview);
                    ImageView down_load = (ImageView) view.findViewById(R.id.down_load);
                    // The two bundled defaults ship as assets. An existing copy is deleted first,
                    // so copy, which skips existing targets, always writes a fresh file, and the
                    // choice is applied at once through message 1.
                    if ("default_one-large.png".equals(title) || "default_two-large.png".equals(title)) {
                        view.findViewById(R.id.choose_imageview).setVisibility(View.VISIBLE);
                        String savePathString = AppConstant.appFilesPath + File.separator + ImageUtils.backgroundImgDir + "/" + title;
                        File file = new File(savePathString);
                        if (!file.exists()) {

                            copy(DefaultBackWithLocalActivity.this, title, path_name, title);
                        } else {
                            file.delete();
                            copy(DefaultBackWithLocalActivity.this, title, path_name, title);
                        }
                        setSavePath(DefaultBackWithLocalActivity.this, savePathString);

                        downhandler.sendEmptyMessage(1);
                    } else {
                        String large_path = listImage.getTitle();
                        // Derives the full-size name from the title's last path segment:
                        // bg/abc.jpg gives abc.jpg, suffix .jpg and abc-large.jpg. The suffix
                        // starts at the first dot, so a.b.jpg gives a-large.b.jpg, and a segment
                        // with no dot makes substring throw.
                        String large_name_tmp = large_path.split("/")[large_path.split("/").length - 1];
                        String suffix = large_name_tmp.substring(large_name_tmp.indexOf("."), large_name_tmp.length());

                        String large_name = large_name_tmp.substring(0, large_name_tmp.indexOf(".")) + "-large" + suffix;

                        String serverDownloadPath = "";
                        // Titles that are full URLs carry their own large URL; other titles are
                        // resolved under designBGs/ on the base URL.
                        if (large_path.toLowerCase().startsWith("http")) {
                            serverDownloadPath = listImage.getLargeUrl();
                        } else {
                            serverDownloadPath = AppConstant.selranoBaseUrl + "designBGs/" + large_name;
                        }

                        String file_path = AppConstant.appFilesPath + File.separator + ImageUtils.backgroundImgDir;
                        // Shows the progress bar in place of the check and download icons while
                        // the image is resolved.
                        progressBar.setVisibility(View.VISIBLE);
                        choose_imageview.setVisibility(View.GONE);
                        down_load.setVisibility(View.GONE);
                        Logger.log(Log.DEBUG, "mark   large_name==>>   " + large_name);

                        Logger.log(Log.DEBUG, "mark   serverDownloadPath==>>   " + serverDownloadPath);
                        setSavePath(DefaultBackWithLocalActivity.this, file_path + "/" + large_name);
                        Logger.log(Log.DEBUG, "mark   savePathString==>>   " + getSavePath(DefaultBackWithLocalActivity.this));


                        File file = new File(getSavePath(DefaultBackWithLocalActivity.this));
                        // An already downloaded file is applied at once without network access,
                        // and the cell is switched to its chosen state.
                        if (file.exists()) {
                            if (progressBar.getVisibility() == View.VISIBLE)
                                progressBar.setVisibility(View.GONE);
                            if (choose_imageview.getVisibility() != View.VISIBLE)
                                choose_imageview.setVisibility(View.VISIBLE);
                            if (down_load.getVisibility() == View.VISIBLE)
                                down_load.setVisibility(View.GONE);

                            downhandler.sendEmptyMessage(1);
                        } else {
                            // Otherwise the download writes to savePath and reports to
                            // downhandler; with no network only a toast is shown and nothing is
                            // saved.
                            if (SystemUtil.isNetworkConnected(context)) {
                                FileUtil.downloadFile(serverDownloadPath, getSavePath(DefaultBackWithLocalActivity.this), downhandler);
                            } else {
                                ToastUtil.show(context.getResources().getString(R.string.connect_network));
                            }
                        }
                    }
                } finally {
                    // end runs even when a branch above throws, so every begin is paired.
                    ClickTracer.end();
                }
            }


        });
    }


    /**
     * Created together with the activity on the main thread, so these bodies run there and may
     * touch views and finish activities.
     */
    public Handler downhandler = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {
                // Success: persists savePath, as the chat_background user preference for normal or
                // as chat_bg of the conference otherwise. It then closes the background and
                // chat-setting screens recorded in activityMap, and this one.
                case 1:
                    if (chatId.equals("normal")) {
                        chatSettings.setNickname(savePath);
                        // preferences is created lazily on the first save.
                        if (preferences == null) {
                            preferences = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                        }
                        preferences.edit().putString("chat_background", savePath).apply();
                    } else {
                        ConferenceDao.getInstance(context).updateConfColumn("chat_bg", savePath, chatId);
                    }

                    if (activityMap.get("chatbackground") != null) {
                        activityMap.get("chatbackground").finish();
                        activityMap.remove("chatbackground");
                    }
                    if (activityMap.get("chatset") != null) {
                        activityMap.get("chatset").finish();
                        activityMap.remove("chatset");
                    }
                    if (activityMap.get("singlechatset") != null) {
                        activityMap.get("singlechatset").finish();
                        activityMap.remove("singlechatset");
                    }
                    if (GroupChatSettingActivity.getInstance() != null) {
                        GroupChatSettingActivity.getInstance().finish();
                    }
                    DefaultBackWithLocalActivity.this.finish();
                    break;
                // Case 3 only shows a not-found toast; the screen stays open and nothing is saved.
                case 3:
                    ToastUtil.show(context.getResources().getString(R.string.unfind_pic));
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Runs on the main thread after ImageListLoader reports a non-empty remote list. Each entry is
     * inserted if its title is new and updated otherwise, so repeated fetches do not duplicate
     * rows.
     */
    public Handler imageHander = new Handler() {
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            Logger.log(Log.DEBUG, "mark      " + getRemoteImageList(DefaultBackWithLocalActivity.this).size());
            for (int i = 0; i < getRemoteImageList(DefaultBackWithLocalActivity.this).size(); i++) {
                if (!getBackgroundStore(DefaultBackWithLocalActivity.this).existsBackground(((ListItemConfig) getRemoteImageList(DefaultBackWithLocalActivity.this).get(i)).getTitle())) {
                    getBackgroundStore(DefaultBackWithLocalActivity.this).insertBackground((ListItemConfig) getRemoteImageList(DefaultBackWithLocalActivity.this).get(i));
                } else {
                    getBackgroundStore(DefaultBackWithLocalActivity.this).updateBackground((ListItemConfig) getRemoteImageList(DefaultBackWithLocalActivity.this).get(i));
                }
            }
            // The grid is reloaded from the store rather than from remoteImageList, so it shows
            // stored and fetched entries together.
            List allImageList = getBackgroundStore(DefaultBackWithLocalActivity.this).getBackgrounds();
            // the grid's clicks read the list it shows
            localImageList = allImageList;
            Logger.log(Log.DEBUG, "paul   allImageList  " + getLocalImageList(DefaultBackWithLocalActivity.this).size());
            getDesignBkAdapter(DefaultBackWithLocalActivity.this).setItems(allImageList);
            getDesignBkAdapter(DefaultBackWithLocalActivity.this).notifyDataSetChanged();
        }
    };

    /**
     * Worker-thread task that asks the server for backgrounds changed since the store's last
     * update time and hands them to imageHander.
     */
    public class ImageListLoader implements Runnable {


        /**
         * Constructor.
         */
        public ImageListLoader() {

        }

        public void run() {

            String lastUpdateTime = getBackgroundStore(DefaultBackWithLocalActivity.this).getLastUpdateTime();
            // A blank stored time falls back to a fixed timestamp so the request still carries
            // one.
            if (StringUtil.isBlank(lastUpdateTime)) {
                lastUpdateTime = "2013-12-01 00:00:00.0";
            }
            Logger.log(Log.DEBUG, "mark    time    " + lastUpdateTime);
            VCardApi vCardService = new VCardApi(context);
            // Spaces become %20 so the time can travel inside a request URL.
            remoteImageList = vCardService.getDesignBackgrounds(new DefaultResultListener(), lastUpdateTime.replace(" ", "%20"));
            // A null or empty result posts nothing, leaving the grid as loaded from the store.
            if (getRemoteImageList(DefaultBackWithLocalActivity.this) != null && getRemoteImageList(DefaultBackWithLocalActivity.this).size() > 0) {
                imageHander.sendEmptyMessage(0);
            }
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.default_back, menu);
        return true;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

    }

    /**
     * Copies the asset name into dirName/fileName unless that file already exists; mkdir creates
     * only the last directory level. The stream is read in 7168-byte chunks until read returns -1.
     * Any exception is printed and not rethrown, and the finally block closes whichever streams
     * were opened.
     */
    public static void copy(Context context, String name, String dirName, String fileName) {
        InputStream in = null;
        FileOutputStream out = null;
        String tempname = dirName + "/" + fileName;
        File fileroot = new File(dirName);
        if (!fileroot.exists()) {
            fileroot.mkdir();
        }
        try {
            if (!(new File(tempname)).exists()) {
                in = context.getResources().getAssets().open(name);
                out = new FileOutputStream(tempname);
                byte[] buffer = new byte[7168];
                int rc = 0;
                while ((rc = in.read(buffer)) > 0) {
                    out.write(buffer, 0, rc);
                }
                out.close();
                in.close();
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) out.close();
            } catch (Exception ignored) {
            }
            try {
                if (in != null) in.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Has to run before the adapter is built. It sets chatId from the chatid extra, the conference
     * row, the background store and localImageList, then starts ImageListLoader so fetched entries
     * arrive later through imageHander.
     */
    public final void initData() {

        chatId = getIntent().getStringExtra("chatid");
        dataManager = ConferenceDao.getInstance(context);
        chatInfo = dataManager.getConfInfo(chatId);


        backgroundStore = BackgroundManager.getInstance(context);
        boolean defaultbackOne = backgroundStore.existsBackground("default_one.png");

        Logger.log(Log.DEBUG, "zed=====defaultbackOne===flag===>" + defaultbackOne);
        if (!defaultbackOne) {
            ListItemConfig defaultbackOneimage_one = new ListItemConfig();
            defaultbackOneimage_one.setTitle("default_one.png");
            defaultbackOneimage_one.setSubtitle("default_one-large.png");
            defaultbackOneimage_one.setUrl("");
            defaultbackOneimage_one.setIconUrl("");
            defaultbackOneimage_one.setDesc(".png");
            defaultbackOneimage_one.setSortOrder(1);
        }
        boolean defaultbackTwo = backgroundStore.existsBackground("default_two.png");

        if (defaultbackTwo) {
            Logger.log(Log.DEBUG, "zed=====defaultbackTwo===flag_two===>" + defaultbackOne);
        }
        if (!defaultbackTwo) {
            ListItemConfig defaultbackOneimage_two = new ListItemConfig();
            defaultbackOneimage_two.setTitle("default_two.png");
            defaultbackOneimage_two.setSubtitle("default_two-large.png");
            defaultbackOneimage_two.setUrl("");
            defaultbackOneimage_two.setIconUrl("");
            defaultbackOneimage_two.setDesc(".png");
            defaultbackOneimage_two.setSortOrder(1);
        }
        // The grid first shows whatever the store holds; the network fetch only refreshes it
        // afterwards.
        localImageList = backgroundStore.getBackgrounds();
        new Thread(new ImageListLoader()).start();
    }
}
