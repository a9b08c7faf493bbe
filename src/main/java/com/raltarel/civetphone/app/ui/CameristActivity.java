/*
 * Shows a grid of camerist photo names stored by FriendCircleDao and refreshes it from the server.
 * initLayout first fills the grid from local data, then, when the network is up, fetches records
 * on a background thread and posts the outcome to cameristHandler, which stores them and rebuilds
 * the grid. A static instance reference is set in onCreate and cleared in onDestroy, which also
 * detaches the handler. A result with code 199 from request 3 is passed straight back to this
 * activity's caller.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.GridView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.store.FriendCircleDao;

import java.util.ArrayList;
import java.util.List;

import api.bridge.TextApi;

import org.json.JSONException;
import org.json.JSONObject;

import app.model2.TextPair;

import app.gallery.PhotoGridAdapter;

import app.util.SystemUtil;

public class CameristActivity extends BaseActivity {
    public String currentFolder;
    public FriendCircleDao dataManager;
    public static CameristActivity instance;

    /**
     * Returns null before onCreate and after onDestroy.
     */
    public static CameristActivity getInstance() {
        return instance;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 3 && resultCode == 199 && data != null) {
            this.setResult(199, data);
            finish();
        }
    }

    public GridView cameristGridView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.camerist);
        initTopBar(getResources().getString(R.string.camerist_photo));
        instance = this;
        // initValue must come first, because initLayout reads dataManager right away.
        initValue();
        initLayout();
    }

    public void initLayout() {
        cameristGridView = (GridView) findViewById(R.id.gridview);
        List<String> cameristRecords = new ArrayList<String>();
        cameristRecords = dataManager.getCameristNames();
        PhotoGridAdapter mAdapter = new PhotoGridAdapter(this, cameristRecords,
                AppContext.FRIEND_CIRCLE_BG_SIZE, 300, true);
        cameristGridView.setAdapter(mAdapter);
        // Null when nothing is stored locally. Otherwise the last stored date is sent as
        // getPhotoGallery' second argument.
        if (dataManager.getCameristCount() == 0) {
            currentFolder = null;
        } else {
            currentFolder = dataManager.getLastCameristDate();
        }
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread() {
                @Override
                public void run() {
                    Message msg = Message.obtain();
                    msg.what = 0;
                    TextApi api = new TextApi(context);
                    List<String> resultList = api.getPhotoGallery(null,
                            currentFolder);
                    // Message codes are 1 for a non-empty list, 0 for an empty one and 3 for null;
                    // the handler acts only on 1.
                    if (resultList != null) {
                        if (resultList.size() > 0) {
                            msg.what = 1;
                            msg.obj = resultList;
                        } else if (resultList.size() == 0) {
                            msg.what = 0;
                        } else {
                            msg.what = 3;
                        }
                    } else {
                        msg.what = 3;
                    }
                    // The field is read at send time, and onDestroy sets it to null, so a thread
                    // finishing after the activity is gone drops its message.
                    Handler handler = cameristHandler;
                    if (handler != null) {
                        handler.sendMessage(msg);
                    }
                }
            }.start();
        }
    }

    public Handler cameristHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1: {
                List<String> list = (List<String>) msg.obj;
                List<TextPair> namesOut = new ArrayList<TextPair>();
                List<TextPair> namesIn = new ArrayList<TextPair>();
                try {
                    // Each record is a JSON object with isactive, imgname and updateTime. isactive
                    // 1 goes to namesOut, 0 to namesIn, and any other value is dropped. A
                    // JSONException on any record abandons the whole batch, so neither the store
                    // nor the grid changes.
                    for (int i = 0; i < list.size(); i++) {
                        String record = list.get(i);
                        JSONObject obj = new JSONObject(record);
                        int isActive = obj.getInt("isactive");
                        String imgName = obj.getString("imgname");
                        String updateTime = obj.getString("updateTime");
                        TextPair textPair = new TextPair();
                        textPair.setPlaceholder(isActive);
                        textPair.setKey(imgName);
                        textPair.setValue(updateTime);
                        if (isActive == 1) {
                            namesOut.add(textPair);
                        } else if (isActive == 0) {
                            namesIn.add(textPair);
                        }
                    }
                    dataManager.updateCameristNames(namesOut, namesIn);
                    List<String> cameristRecords = new ArrayList<String>();
                    cameristRecords = dataManager.getCameristNames();
                    // The grid is rebuilt from the store, not from the fetched list, so it shows
                    // the merged local state.
                    PhotoGridAdapter mAdapter = new PhotoGridAdapter(
                            CameristActivity.this, cameristRecords,
                            AppContext.FRIEND_CIRCLE_BG_SIZE, 300, true);
                    cameristGridView.setAdapter(mAdapter);

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            }
            }
        }
    };

    public void initValue() {
        dataManager = FriendCircleDao.getInstance(this.context);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing queued messages and nulling the handler keep pending results from reaching the
        // released dataManager.
        cameristHandler.removeMessages(1);
        cameristHandler.removeCallbacksAndMessages(null);
        cameristHandler = null;
        dataManager = null;
        instance = null;
    }
}
