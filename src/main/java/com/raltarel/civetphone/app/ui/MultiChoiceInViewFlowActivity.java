/*
 * Shows a swipeable full-screen preview of picked pictures, lets the user open the visible picture
 * in an editor, and on confirm hands the whole selection back to the picker screens and closes
 * them. onCreate fills two parallel lists, one of paths and one of holder (folder) names, from the
 * open album activity's data or from intent extras, and init binds them to a ViewFlow through
 * ImageGridAdapter. The selection itself lives in the static map
 * MultiChoiceAllSdcardImageActivity.selectCount, keyed by folder name; this activity reads it for
 * counts, rewrites it after an edit and flattens it on confirm. The edited flag, set by
 * onActivityResult, switches confirm to send only the entry stored under albumName.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.editimage.EditImageActivity;
import com.raltarel.view.widget.ViewFlow;

import java.util.ArrayList;
import java.util.HashMap;

import gallery.ImageGridAdapter;
import logging.Logger;
import trace.ClickTracer;
import app.util.SystemUtil;

public class MultiChoiceInViewFlowActivity extends BaseActivity {

    public ViewFlow viewFlow;
    /**
     * Index of the visible page into both pathList and holderList; it starts from the "position"
     * extra and is updated on every swipe.
     */
    public int position = 0;
    public ImageGridAdapter adapter;
    public ArrayList<HashMap<String, Object>> picList; // the open album's list; without one the extras' paths are shown
    /**
     * Index i of pathList and of holderList describe the same picture, so edits replace both at
     * the same index to keep them aligned.
     */
    public ArrayList<String> pathList = new ArrayList();
    public ArrayList<String> holderList = new ArrayList();
    public int limitSize;
    public String resType;
    public String from;
    /**
     * Written by getSelectedCount as the size of fileName's entry in selectCount; it stays 0 when
     * that folder has no entry.
     */
    public int selectedCount;
    public Button confirmButton;//发送
    public String fileName;
    /**
     * Makes the first window-focus change, whether gaining or losing focus, jump to the starting
     * page once, so later refocusing does not pull the user back.
     */
    public boolean firstFocus = true;
    public String currentPath;
    /**
     * Key in selectCount that holds the selection after an edit, and the holder given to edited
     * pages outside chat.
     */
    public String albumName = "Pictures";
    /**
     * Saved path returned by the editor; an empty value means nothing was saved and the selection
     * is left alone.
     */
    public String newPath = "";
    public boolean edited = false;
    public TextView editButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_choice_view_flow);
        initTopBar(context.getResources().getString(R.string.preview));
        Intent intent = getIntent();
        Bundle extras = intent.getExtras();
        position = intent.getIntExtra("position", 0);
        Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivity------------------------current----" + position);
        fileName = intent.getStringExtra("fileName");
        limitSize = intent.getIntExtra("limitsize", 1);
        resType = intent.getStringExtra("restype");
        from = intent.getStringExtra("from");
        // The album activity is used as the source only while it is still registered in
        // activityMap.
        if (activityMap.get("multiChoiceAllSdcardImage") != null) {
            picList = ((MultiChoiceAllSdcardImageActivity) activityMap.get("multiChoiceAllSdcardImage")).getData();
        }
        if (picList != null) {
            Logger.log(Log.DEBUG, "MultiChoiceAll.previewListenser.picList!=null  from=" + from);
            for (HashMap map : picList) {
                // Only a camera tile in the first slot is skipped, so pathList holds real pictures
                // only and position indexes pathList rather than picList.
                if (picList.indexOf(map) == 0 && picList.get(0).get("type").toString().equals("camera")) {//判断是否有拍照按钮
                    continue;
                }
                pathList.add(map.get("imagePath").toString());
                holderList.add(map.get("fileHolder").toString());
            }
            if (from.equals("chat") && pathList != null) {
                currentPath = pathList.get(position);
            }

        }
        // A "listpath" extra replaces any list built from the album above, so extras win whenever
        // they are present; holderList is replaced separately below.
        if (extras != null && extras.getStringArrayList("listpath") != null) {
            pathList = extras.getStringArrayList("listpath");
            if (from.equals("chat") && pathList != null) {
                currentPath = pathList.get(position);
            }
        }
        if (extras != null && extras.getStringArrayList("listholder") != null) {
            holderList = extras.getStringArrayList("listholder");
        }
        // Must run last, because the adapter is built from the lists in their final form.
        init();
    }

    public final void init() {
        confirmButton = (Button) findViewById(R.id.confirmPicBtn);
        confirmButton.setVisibility(View.VISIBLE);
        confirmButton.setOnClickListener(confirmClickListener);
        editButton = (TextView) findViewById(R.id.edit_bt);
        Logger.log(Log.INFO, "MultiChoiceInViewFlowActivity.init------------------------hasCompatibleCPU()" + SystemUtil.isArmeabiV7());
        // The edit button is hidden when SystemUtil.isArmeabiV7() is false, although its listener
        // is still attached below.
        if (!SystemUtil.isArmeabiV7()) {
            editButton.setVisibility(View.GONE);
        }
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(MultiChoiceInViewFlowActivity.this, EditImageActivity.class);
                    intent.putExtra("imagePath", currentPath);
                    // Request code 1 is the one onActivityResult checks for.
                    startActivityForResult(intent, 1);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        viewFlow = (ViewFlow) findViewById(R.id.view_flow);
        // Java evaluates arguments left to right, so getSelectedCount() runs first and has already
        // updated selectedCount by the time that field is passed.
        adapter = new ImageGridAdapter(context, pathList, getSelectedCount(), selectedCount, fileName, limitSize, holderList, resType);
        viewFlow.setAdapter(adapter);
        viewFlow.setOnViewSwitchListener(new ViewFlow.ViewSwitchListener() {
            @Override
            public void onSwitched(View view, int position) {
                // Keeps position, currentPath and fileName in step with the visible page, because
                // the edit button and onActivityResult act on them. One folder's pictures ("simgle")
                // come with no album list: they all stay in the folder given.
                MultiChoiceInViewFlowActivity.this.position = position;
                currentPath = pathList.get(position);
                if (resType.equals("all")) fileName = holderList.get(position);
            }
        });
    }

    /**
     * Returns the number of paths selected across all folders and, as a side effect, stores the
     * current folder's count in selectedCount. Example: with selectCount {"A": [a1, a2], "B":
     * [b1]} and fileName "A", selectedCount becomes 2 and the result is 3. A path listed under two
     * keys is counted twice.
     */
    public final int getSelectedCount() {
        ArrayList selectPath = new ArrayList();
        if (MultiChoiceAllSdcardImageActivity.selectCount.get(fileName) != null) {
            selectedCount = MultiChoiceAllSdcardImageActivity.selectCount.get(fileName).size();
        }
        for (String key : MultiChoiceAllSdcardImageActivity.selectCount.keySet()) {
            selectPath.addAll(MultiChoiceAllSdcardImageActivity.selectCount.get(key));
        }

        return selectPath.size();
    }

    public View.OnClickListener confirmClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickStart(arg0);
            try {
                ArrayList selectPath = new ArrayList();
                // Without an edit, every folder's selection is flattened into one list in key
                // order.
                if (!edited) {
                    for (String key : MultiChoiceAllSdcardImageActivity.selectCount.keySet()) {
                        Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivity------------------------key===" + key);
                        selectPath.addAll(MultiChoiceAllSdcardImageActivity.selectCount.get(key));
                        Logger.log(Log.DEBUG, "MultiChoiceInViewFlowActivity--------------selectPath===" + selectPath.size());
                    }
                } else {
                    // after editing, the edited selection is stored under the album name
                    selectPath.addAll(MultiChoiceAllSdcardImageActivity.selectCount.get(albumName));
                }
                // With an empty selection nothing happens and the preview stays open.
                if (selectPath.size() > 0) {
                    Intent intent = new Intent();
                    intent.putStringArrayListExtra("image", selectPath);
                    // The folder-detail screen is closed first, whatever the caller.
                    if (activityMap.get("multiChoiceDetailImage") != null) {
                        activityMap.get("multiChoiceDetailImage").finish();
                        activityMap.remove("multiChoiceDetailImage");
                    }
                    if (activityMap.get("multiChoiceAllSdcardImage") != null) {
                        // The result code tells the caller which flow sent the pictures: chat,
                        // head_image and webview use 0 (RESULT_CANCELED), friendsCircle -1
                        // (RESULT_OK), report_image and unknown callers 500, favorite 300.
                        if ("chat".equals(from)) {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(0, intent);
                        } else if ("friendsCircle".equals(from)) {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(-1, intent);
                        } else if ("head_image".equals(from) || "webview".equals(from)) {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(0, intent);
                        } else if ("report_image".equals(from)) {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
                        } else if ("favorite".equals(from)) {
                            activityMap.get("multiChoiceImage").setResult(300, intent);
                        } else if ("postword".equals(from)) {
                            // For postword, 500 is used while the post screen exists; otherwise
                            // code 297 with "activity" set to "all" is sent instead.
                            if (PostWordPictureActivity.getInstance() != null) {
                                activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
                            } else {
                                Intent resultIntent = new Intent();
                                resultIntent.putExtra("activity", "all");
                                resultIntent.putStringArrayListExtra("image", selectPath);
                                activityMap.get("multiChoiceAllSdcardImage").setResult(297, resultIntent);
                            }
                        } else {
                            activityMap.get("multiChoiceAllSdcardImage").setResult(500, intent);
                        }
                        if (activityMap.get("multiChoiceImage") != null) {
                            activityMap.get("multiChoiceImage").finish();
                            activityMap.remove("multiChoiceImage");
                        }
                        // The album activity is finished only after its result is set, so the
                        // result is delivered when it closes.
                        activityMap.get("multiChoiceAllSdcardImage").finish();
                        activityMap.remove("multiChoiceAllSdcardImage");

                    }
                    // This preview closes even when no album activity was open, and then no picker
                    // result is set.
                    finish();
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a successful return from the editor started with request code 1 is handled here.
        if (resultCode == RESULT_OK && requestCode == 1) {
            newPath = data.getStringExtra("saveImagePath");
            // fileName is refreshed from the visible page so the old path is removed from the
            // right folder.
            if (resType.equals("all")) {
                fileName = holderList.get(position);
            }
            if (!newPath.equals("")) {
                ArrayList selectPath = new ArrayList();
                ArrayList<String> editPath = new ArrayList();
                // For chat, the edited image replaces the current page, and the "Camera"
                // selection is dropped.
                if (from.equals("chat")) {
                    if (MultiChoiceAllSdcardImageActivity.selectCount.get(fileName) != null && MultiChoiceAllSdcardImageActivity.selectCount.get(fileName).size() != 0) {
                        // The original picture is removed from its folder's selection before the
                        // edited one takes its place.
                        MultiChoiceAllSdcardImageActivity.selectCount.get(fileName).remove(pathList.get(position));
                    }
                    pathList.remove(position);
                    holderList.remove(position);
                    pathList.add(position, newPath);
                    holderList.add(position, fileName);
                    // Re-selecting the same index makes the ViewFlow show the edited image in
                    // place.
                    viewFlow.setSelection(position);
                    MultiChoiceAllSdcardImageActivity.selectCount.remove("Camera");
                    editPath.add(newPath);
                } else {
                    // The old path is kept so it can be taken out of the flattened selection
                    // below.
                    String oldpath = pathList.get(position);
                    if (MultiChoiceAllSdcardImageActivity.selectCount.get(fileName) != null && MultiChoiceAllSdcardImageActivity.selectCount.get(fileName).size() != 0) {
                        MultiChoiceAllSdcardImageActivity.selectCount.get(fileName).remove(pathList.get(position));
                    }
                    pathList.set(position, newPath);
                    holderList.set(position, albumName);
                    // editPath is built with the edited image first, then every other selected
                    // path, with duplicates dropped. Example: selectCount {"A": [p1, p2]},
                    // fileName "A", editing p1 into n: p1 is removed from "A", selectPath becomes
                    // [n, p2], and editPath is [n, p2].
                    selectPath.add(newPath);
                    for (String key : MultiChoiceAllSdcardImageActivity.selectCount.keySet()) {
                        selectPath.addAll(MultiChoiceAllSdcardImageActivity.selectCount.get(key));
                    }
                    // Removes the first remaining copy of the old path, for instance one held
                    // under a different folder key; it does nothing when the path was already
                    // removed above.
                    selectPath.remove(oldpath);
                    for (String f : (ArrayList<String>) selectPath) {
                        if (!editPath.contains(f))
                            editPath.add(f);
                    }
                }

                // This replaces whatever was stored under albumName. Once edited is set, confirm
                // sends only this entry.
                MultiChoiceAllSdcardImageActivity.selectCount.put(albumName, editPath);
                edited = true;
                Intent intent = new Intent();
                intent.putExtra("isEdited", true);
                intent.putStringArrayListExtra("imagePathList", editPath);
                // Code 302 with isEdited and the new list tells whoever started this preview that
                // the pictures changed.
                setResult(302, intent);
            }
            // Runs even when the editor returned an empty path, so the adapter always redraws
            // after a successful edit result.
            adapter.notifyDataSetChanged();
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The first focus change may come before the ViewFlow is showing the right page, so the
        // starting page is selected here rather than in onCreate.
        if (firstFocus) {
            viewFlow.setSelection(position);
            firstFocus = false;
        }
    }
}
