/*
 * Shows a list of recorded voice entries for one task and lets the user switch it into edit mode.
 * The operation lists come from the launching intent. initData turns them into rows of label plus
 * folder path and hands the rows and one shared MediaPlayer to CheckProgressAdapter. The edit and
 * complete buttons toggle the adapter's editing flag. onStop asks the adapter to stop playback,
 * and onDestroy releases the player.
 */
package com.artifex.ceo;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import com.artifex.R;
import com.artifex.mupdf.CheckProgressAdapter;

import java.io.File;
import java.util.ArrayList;

public class RecordActivity extends Activity {
    private ListView list_view;
    private MediaPlayer mMediaPlayer;
    private CheckProgressAdapter adpter;
    /**
     * Toggled by the edit and complete buttons and pushed into the adapter each time it changes.
     */
    private boolean isEditting; // 是否处于编辑模式

    private ArrayList<String> users = new ArrayList<String>();
    private ArrayList<String> userNames = new ArrayList<String>();
    private ArrayList<String> operateTypes = new ArrayList<String>();
    private ArrayList<String> operateTimes = new ArrayList<String>();
    private ArrayList<String> unknowns = new ArrayList<String>();

    /**
     * Each inner list holds a display label at index 0 and a folder path at index 1; the
     * local-record row is always last.
     */
    private ArrayList<ArrayList<String>> recordData; // 数据源

    private String taskId = null;

    /**
     * Both roots live under the app's external files directory and are set in onCreate before
     * initData reads them.
     */
    public String folderPath;
    public String folderPath_net;

    /**
     * 初始化数据
     */
    private void initData() {
        mMediaPlayer = new MediaPlayer();
        recordData = new ArrayList<>();
        // Indexes users, operateTypes and operateTimes by userNames' positions, so those lists
        // must be at least as long as userNames.
        for (int i = 0; i < userNames.size(); i++) {
            ArrayList<String> singleInfo = new ArrayList<>();
            singleInfo.add(userNames.get(i) + " " + operateTypes.get(i) + " "
                    + operateTimes.get(i));
            // For example, taskId "7", user "u1" and time "10:30" give folderPath_net +
            // "7/u1/1030/", with the colons stripped.
            singleInfo.add(folderPath_net + taskId + "/" + users.get(i) + "/"
                    + operateTimes.get(i).replace(":", "") + File.separator);
            recordData.add(singleInfo);
        }
        // This row is appended even when no remote entries exist, so the list is never empty.
        ArrayList<String> singleInfo = new ArrayList<>();
        singleInfo.add(getResources().getString(R.string.local_record_voice));
        singleInfo.add(folderPath + taskId + "/");
        recordData.add(singleInfo);
        adpter = new CheckProgressAdapter(this, recordData, mMediaPlayer);
        list_view.setAdapter(adpter);
    }

    /**
     * 初始化视图
     */
    private void initView() {
        list_view = (ListView) findViewById(R.id.list_view);
    }

    /**
     * 获得Intent中参数
     */
    private void parseIntent() {

        Bundle intentBundle = getIntent().getBundleExtra("intentBundle");
        // Without the bundle, the lists stay empty and taskId stays null, so only the local row is
        // shown.
        if (intentBundle != null) {
            users = (ArrayList<String>) intentBundle.get("users");
            userNames = (ArrayList<String>) intentBundle.get("userNames");
            operateTypes = (ArrayList<String>) intentBundle
                    .get("operateTypes");
            operateTimes = (ArrayList<String>) intentBundle
                    .get("operateTimes");
            unknowns = (ArrayList<String>) intentBundle.get("unknowns");
            // taskId is read from the intent's own extras, not from the bundle.
            taskId = getIntent().getStringExtra("taskid");
        }
    }

    // 点击完成按钮事件
    public void onCompleteBtnClick(View view) {
        // The first press only leaves edit mode; a press outside edit mode closes the screen.
        if (isEditting) {
            isEditting = false;
            adpter.setEditting(isEditting);
            adpter.notifyDataSetChanged();
        } else {
            this.finish();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_record);
        folderPath = getExternalFilesDir(null).getPath()
                + "/.Selrano/CEORecord/";
        folderPath_net = getExternalFilesDir(null).getPath()
                + "/.Selrano/CEORecord_net/";
        // This order is required because initData needs the folder paths, the parsed lists and
        // list_view to be ready.
        parseIntent();
        initView();
        initData();
    }

    // 点击编辑按钮事件
    public void onEditBtnClick(View view) {
        isEditting = true;
        adpter.setEditting(isEditting);
        adpter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Released only here: the adapter keeps this player, and a stopped screen that comes back
        // plays through it again.
        if (mMediaPlayer != null) {
            mMediaPlayer.stop();
            mMediaPlayer.release();
            mMediaPlayer.setOnCompletionListener(null);// 取消播放事件
            mMediaPlayer = null;
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Playback stops whenever the screen leaves view, while the player itself survives until
        // onDestroy.
        adpter.stopPlay();
    }

}
