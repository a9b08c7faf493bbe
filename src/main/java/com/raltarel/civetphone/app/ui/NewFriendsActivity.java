package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.ImageButton;
import android.widget.ListView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.service.openfire.ContactBean;
import com.raltarel.civetphone.app.service.openfire.IMConnection;
import com.raltarel.civetphone.app.service.openfire.OpenService;
import app.util.ToastUtil;

import app.ui.view.AlertDialogView;

import app.store.SubscribeManager2;

import app.roster.InviteExtension;

import java.util.ArrayList;
import java.util.List;

import logging.Logger;

import app.model2.ClickableItem;
import app.model2.FunctionRecord;

import trace.ClickTracer;

import app.adapter2.FriendRequestAdapter;

/**
 * 新朋友Activity
 */
public class NewFriendsActivity extends BaseActivity implements OnItemClickListener, OnItemLongClickListener, OnClickListener {
	/** 新朋友的集合 */
	public List<FunctionRecord> noticeList;
	public ListView listView;
	public RosterChangeReceiver rosterReceiver = null;
	public FriendRequestAdapter adapter = null;
	public ImageButton menuButton = null;

	/** 被点击的联系人 */
	public FunctionRecord selectedNotice;
	
	public static int ADD_ROSTER = 1118;

    /** 确认操作 */
    public DialogInterface.OnClickListener acceptListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            // 显示进度对话框
            showProgressDialog(context.getResources().getString(R.string.processing));
            // 订阅
            subscribeFriend(mConnection, selectedNotice.getJid(), handler,InviteExtension.InviteSource.NORMAL);
        }
    };

    /**
     * The progress dialog is dismissed for every message. Code 1 shows the network error text.
     * Code 0 expects the friend's jid as a String in msg.obj, marks that record type 6 and reloads
     * the list. Any other code only closes the dialog.
     */
    public Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            dismissProgressDialog();
            switch (msg.what) {
	            case 1: // 网络错误
	            	Logger.log(Log.DEBUG, "rb   NewFriendsActivity   accepthandler   p161  ERROR_NET");
	            	Resources ret = context.getResources();
	                ToastUtil.show(ret.getString(R.string.io_exception));
	                break;
                case 0: // 成功
                    SubscribeManager2.getInstance(context).updateTypeByJid(((String)msg.obj), 6);
                    reloadNoticeList();
            }
        }
    };


    /** 拒绝操作 */
    public DialogInterface.OnClickListener refuseListener = new DialogInterface.OnClickListener() {
        @Override
        public void onClick(DialogInterface dialog, int which) {
            newAlertDialogUtil.dismiss();
            // 显示进度对话框
            showProgressDialog(context.getResources().getString(R.string.processing));
            // 拒绝
            if (null != mConnection) {
            	ContactBean bean = new ContactBean(ContactBean.ContactAction.refuse);
    			bean.setUserJid(selectedNotice.getJid());
                try {
                    mConnection.execute(bean);
                    // The record is marked type 2 only after addContact returns. On a
                    // RemoteException the stored record and the list stay as they were.
                    SubscribeManager2.getInstance(context).updateTypeByJid(selectedNotice.getJid(), 2);
                    reloadNoticeList();
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
            // The refuse path runs in this callback, so the progress dialog is closed here on
            // every outcome rather than through the handler.
            dismissProgressDialog();
        }
    };

    /** 删除新朋友通知 */
    public OnClickListener deleteNoticeListener = new OnClickListener() {

        @Override
        public void onClick(View arg0) {
        	ClickTracer.begin(arg0);
        	try{
        	// Type 0 records are kept and marked -1 instead of being deleted. All other types are
        	// removed from the store. In both cases the row leaves the adapter at once.
        	if(selectedNotice.getType() == 0){
        		SubscribeManager2.getInstance(context).updateTypeByJid(selectedNotice.getJid(), -1);
        	}else{
        		SubscribeManager2.getInstance(context).deleteByJid(selectedNotice.getJid());
        	}
            adapter.removeRequest(selectedNotice);
            newAlertDialogUtil1.dismiss();
        } finally{ClickTracer.end();}
        }
    };

    /** 广播接收器，监听联系人的变化 */
    public class RosterChangeReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Every registered action reloads the whole list from the store. It uses the
            // receiver's context argument, not the activity field.
            noticeList = SubscribeManager2.getInstance(context).getAllSubscribeBeans();
            adapter.setRequests(noticeList);
        }
    };

    /** 服务连接对象 */
    public IMConnection mConnection = null;
    private boolean serviceBound;
    /** 通信服务的连接对象 */
    public ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mConnection = IMConnection.Stub.asInterface(service);
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mConnection = null;
        }
    };
    /** 初始化界面组件 */
    public void initViews() {
        menuButton = (ImageButton)findViewById(R.id.actionbar_menu);
        menuButton.setImageResource(R.drawable.title_addfr);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
				ClickTracer.begin(v);
				try{
					Intent intent = new Intent(context, AddSubscriberUsersByNameActivity.class);
					startActivityForResult(intent,ADD_ROSTER);
				} finally{ClickTracer.end();}
            }
        });
        listView = (ListView) findViewById(R.id.listview);
        listView.setOnItemClickListener(this);
        listView.setOnItemLongClickListener(this);
        // 初始化数据
        noticeList = SubscribeManager2.getInstance(context).getAllSubscribeBeans();
        // The activity is passed as the row click listener, so row button taps reach onClick with
        // the record in the view tag.
        adapter = new FriendRequestAdapter(this, noticeList, this);
        listView.setAdapter(adapter);
    }
    public void reloadNoticeList() {
        noticeList = SubscribeManager2.getInstance(context).getAllSubscribeBeans();
        adapter.setRequests(noticeList);
    }

    @Override
    public void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
        // Reloads on return from the add screen whatever the result code, since a request may have
        // been stored there.
        if(arg0 == ADD_ROSTER){
          	reloadNoticeList();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.new_friends);
        
        //初始化actionbar
        initTopBar(getResources().getString(R.string.new_friend));
        initViews();
        bindOpenService();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unbindOpenService();
    }

    /** 绑定服务 */
    public void bindOpenService() {
        // Binds only while no connection is held; mConnection is set later in onServiceConnected.
        if (null == mConnection) {
            Intent serviceIntent = new Intent(this, OpenService.class);
            serviceBound |= bindService(serviceIntent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    /** 解除绑定服务 */
    public void unbindOpenService() {
        // Unbinds whenever a bind was made, connected or not.
        if (serviceBound) unbindService(serviceConnection);
        serviceBound = false;
    }

    /** 显示删除对话框 */
    public final void showDeleteMenu(){
        List<ClickableItem> items = new ArrayList<ClickableItem>();
        ClickableItem item = new ClickableItem();
        item.setLabel(getResources().getString(R.string.del_system_info));
        item.setClickListener(deleteNoticeListener);
        items.add(item);
        AlertDialogView view = new AlertDialogView(context);
        view.setItems(items);
        newAlertDialogUtil1.showViewDialogNoButtons(view, true);
    }

    @Override
    public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
    		ClickTracer.beginItem(arg1, arg2);
    		try{
	        selectedNotice = (FunctionRecord)adapter.getItem(arg2);
	    	Intent intent = new Intent();
	        intent.putExtra("type", 1);
	        intent.putExtra("friendJID", selectedNotice.getJid());
	        intent.setClass(NewFriendsActivity.this, FriendInfoActivity.class);
            startActivity(intent);
    		} finally{ClickTracer.endItem();}
    }

    @Override
    public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
        // Long press reuses selectedNotice, so the delete menu acts on the row last touched.
        selectedNotice = (FunctionRecord)adapter.getItem(arg2);
        showDeleteMenu();
        // Returning true consumes the long press so onItemClick does not fire too.
        return true;
    }

    /** 显示操作对话框 */
    public final void showAcceptDialog(){
        newAlertDialogUtil.showAlertDialog("", getResources().getString(R.string.request_add_friend), getResources().getString(R.string.refuse),
                getResources().getString(R.string.add), acceptListener, refuseListener);
    }

    @Override
    public void onPause() {
        // The receiver lives from onResume to onPause, with a new instance each time. Leaving the
        // screen marks all records with status 1.
        AppContext.getLocalBroadcastManager().unregisterReceiver(rosterReceiver);
        SubscribeManager2.getInstance(context).updateAllStatus(1);
        super.onPause();
    }
    @Override
    public void onResume() {
        super.onResume();
        rosterReceiver = new RosterChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.subscribe");// 订阅请求
        intentFilter.addAction("roster.deleted");// 删除好友
        intentFilter.addAction("roster.updated");// 好友资料更新
        AppContext.getLocalBroadcastManager().registerReceiver(rosterReceiver, intentFilter);
    }

    @Override
    public void onClick(View v) {
		ClickTracer.begin(v);
		try{
			if(v.getId()==R.id.btn_action){
				// Only the row action button is handled. Its tag must hold the FunctionRecord
				// for that row.
				selectedNotice = (FunctionRecord)v.getTag();
				showAcceptDialog();
			}
		} finally{ClickTracer.end();}
        
    }

    /** 显示进度对话框 */
    public final void showProgressDialog(String message) {
        newAlertDialogUtil.showProgressDialogWithKey("", message, null, false);
    }
    /** 隐藏进度对话框 */
    public final void dismissProgressDialog() {
        newAlertDialogUtil.dismiss();
    }
    
}
