/*
 * Shows the user's device records in a list, reading them from DeviceRecordDao and refreshing that
 * cache from the server through AccountApi. init loads the cached rows and fetches when
 * getChangeDevice() returns 1 or the cache is empty. loadRecords runs the request on a new thread,
 * replaces the cached rows and signals handler1, which dismisses the progress dialog and reloads
 * the list from the DAO. Pull-to-refresh and load-more are switched off.
 */
package com.raltarel.civetphone.app.ui;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.FriendView.SwipeRefreshAndLoadMoreLayout;
import app.util.ToastUtil;

import app.store.DeviceRecordDao;

import java.util.ArrayList;
import java.util.List;

import api.bridge.AccountApi;

import app.model2.LabelInfo;

import app.api.DefaultResultListener;

import app.adapter2.DeviceRecordAdapter;

import app.dialog.DialogHelper;

import app.util.SelranoUtil;
import app.util.SystemUtil;

public class DeviceRecordActivity extends BaseActivity {

    public DeviceRecordAdapter adapter;

    public SwipeRefreshAndLoadMoreLayout refreshLayout;
    public ListView listView;
    /**
     * Number of records requested per fetch.
     */
    public int pageSize = 20;
    public List<LabelInfo> loadedRecords;
    public List<LabelInfo> records = new ArrayList<>();
    public AccountApi recordService;
    public DialogHelper dialogHelper;
    public Handler handler1;

    /**
     * Handlers are built here, on the thread that constructs the activity, so handler1 runs its
     * bodies on the main thread.
     */
    public DeviceRecordActivity() {
        // This handler is created but never kept or used
        new Handler(){
            @Override
            public void handleMessage(Message msg) {
                if(msg.what == 1){
                    adapter.setDevices(loadedRecords);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(true);
                } else if(msg.what == 2){
                    records = DeviceRecordDao.getInstance(context).getDeviceRecords();
                    adapter.setDevices(records);
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(false);
                } else {
                    refreshLayout.setLoading(false);
                    refreshLayout.setMoreData(false);
                }
            }
        };
        loadedRecords = null;
        // Always dismisses the progress dialog; only what 1, a successful fetch, reloads the rows
        // from the DAO, so a failed fetch keeps the cached rows on screen.
        handler1 = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                dismissProgressDialog();
                if (msg.what == 1){
                    records = DeviceRecordDao.getInstance(context).getDeviceRecords();
                    adapter.setDevices(records);
                }
            }
        };
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.device_record);
        initTopBar(context.getResources().getString(R.string.frequently));

        recordService = new AccountApi(context);
        dialogHelper = new DialogHelper(this);
        init();
    }

    public final void init(){
        refreshLayout = findViewById(R.id.device_refresh_view);
        refreshLayout.setColorSchemeColors(Color.BLUE, Color.RED, Color.YELLOW, Color.GREEN);
        listView = findViewById(R.id.device_listview);

        // Cached rows are shown at once; a fetch, if any, replaces them when handler1 receives 1.
        records = DeviceRecordDao.getInstance(context).getDeviceRecords();
        adapter = new DeviceRecordAdapter(this, records);
        listView.setAdapter(adapter);

        // A change_device value of 1 forces a fetch; otherwise a fetch happens only when the cache
        // is empty, and a null list from the DAO starts none.
        if (getSliptSwitch().getChangeDevice() == 1) {
            showProgressDialog(getResources().getString(R.string.loading_data_prompt));
            loadRecords();
        } else {
            if (records != null && records.size() == 0) {
                showProgressDialog(getResources().getString(R.string.loading_data_prompt));
                loadRecords();
            }
        }

        // Attached for list scrolling, then disabled with no more data, so neither refresh nor
        // load-more is offered.
        refreshLayout.attachListView(context, listView);
        refreshLayout.setMoreData(false);
        refreshLayout.setEnabled(false);
    }



    public final void loadRecords(){
        if (SystemUtil.isNetworkConnected(context)) {
            new Thread(){
                @Override
                public void run() {
                    // records is assigned on the worker thread; handler1 reads the DAO again on
                    // the main thread instead of using this list.
                    records = recordService.fetchDeviceRecords(new DefaultResultListener(),
                            getLoginConfig().getUserId(), null, pageSize);
                    // Only a non-null result replaces the cache: old rows are cleared before the
                    // new ones are saved, and change_device is stored as 0. A null result sends 0,
                    // which only dismisses the dialog.
                    if (records != null){
                        DeviceRecordDao.getInstance(context).clearDeviceRecords();
                        DeviceRecordDao.getInstance(context).saveDeviceRecords(records);
                        SelranoUtil.saveUserPreference(context,"change_device",0);
                        handler1.sendEmptyMessage(1);
                    }
                    else {
                        handler1.sendEmptyMessage(0);
                    }
                }
            }.start();


        } else {
            // Offline, no thread starts, and the dialog shown by the caller is closed here.
            dismissProgressDialog();
            refreshLayout.setLoading(false);
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }

    }

    /**
     * Back dismisses the dialog and consumes the key; other keys return false and pass on.
     */
    public final void showProgressDialog(String message) {
        this.dialogHelper.showProgressDialogWithKey("", message,
                new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (keyCode == KeyEvent.KEYCODE_BACK) {
                            dismissProgressDialog();
                            return true;
                        }
                        return false;
                    }
                }, true);
    }

    public final void dismissProgressDialog() {
        this.dialogHelper.dismissProgressDialog();
    }


}
