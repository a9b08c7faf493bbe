/*
 * Lists the public and subscription chats that ApiClient returns, with an empty-state layout when
 * there are none. While the activity is in the foreground, a local broadcast receiver for
 * "roster.newmessage" passes incoming notices to onNoticeReceived. That method reloads the list
 * only for subscription senders. Tapping a row opens ChatActivity for that chat's path. A long
 * press stores the path in selectedChatId and offers a single delete action, which
 * clearAllListener carries out before reloading the list.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;

import app.adapter2.PublicInfoAdapter;
import app.ui.view.AlertDialogView;
import data.ApiClient;
import app.store.NoticeManager;
import app.dialog.DialogHelper;
import app.model2.ClickableItem;
import app.model2.SortableEntry;
import app.model2.TimestampedRecord;
import trace.ClickTracer;
import app.util.ImageLoader;
import util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class PublicChatListActivity extends BaseActivity {


    public Context activityContext;

    public LinearLayout emptyLayout;
    public TextView emptyTopText, emptyDownText;
    public ImageView emptyImage;

    //subscrible list
    public ListView publicChatListView;

    public PublicInfoAdapter publicChatListAdapter = null;

    /**
     * init and refreshList both replace this reference with the list from ApiClient, and
     * refreshList then gives the new list to the adapter through replaceItems.
     */
    public List<SortableEntry> chatList = new ArrayList<SortableEntry>();

    public NewMessageReceiver newMessageReceiver = null;

    public DialogHelper alertDialogUtil;
    public String selectedChatId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.public_chatlist);

        this.activityContext = this;

        alertDialogUtil = new DialogHelper(this);
        //set top bar
        initTopBar(getResources().getString(R.string.public_platform));
        // init must run before the adapter is built, because it loads chatList and finds the
        // ListView that the adapter is attached to.
        init();

        publicChatListAdapter = new PublicInfoAdapter(this, chatList);
        publicChatListView.setAdapter(publicChatListAdapter);

        ApiClient.getInstance(context).initialize();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onPause() {
        // The receiver is removed on pause and a new one is registered on resume, so notices only
        // arrive while the screen is visible.
        if (newMessageReceiver != null){
            AppContext.getLocalBroadcastManager().unregisterReceiver(newMessageReceiver);
        }
        super.onPause();
    }

    @Override
    public void onResume() {
        // The list is reloaded on every resume, so chats deleted or received on other screens show
        // up here.
        refreshList();
        newMessageReceiver = new NewMessageReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("roster.newmessage");
        //注册广播
        AppContext.getLocalBroadcastManager().registerReceiver(newMessageReceiver, intentFilter);
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    public final void init(){
        emptyLayout = (LinearLayout)findViewById(R.id.empty_show);
        emptyImage = (ImageView)findViewById(R.id.empty_image);
        emptyTopText = (TextView)findViewById(R.id.thost_top);
        emptyDownText = (TextView)findViewById(R.id.thost_down);
        ImageLoader.loadOriginalSize(R.drawable.pblic_chat_nodata,emptyImage,context);
        emptyTopText.setText(context.getResources().getString(R.string.no_notice));
        emptyDownText.setText("");

        publicChatListView = (ListView)findViewById(R.id.public_chat_list);

        this.publicChatListView.setOnItemClickListener(itemClickListener);
        this.publicChatListView.setOnItemLongClickListener(itemLongClickListener);

        chatList = ApiClient.getInstance(context).getPublicChatList();
    }

    public AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            ClickTracer.onItemClickStart(view, position);
            try {
                Intent intent = new Intent();
                Bundle bundle = new Bundle();
                bundle.putString("fromActivity", "gongzhong");
                // The row's SortableEntry is read from the tag on its public_info_message view,
                // not from the adapter position. The "to" extra carries that entry's path.
                SortableEntry se = (SortableEntry) view.findViewById(R.id.public_info_message).getTag();
                bundle.putString("to", se.getPath());
                intent.putExtras(bundle);
                intent.setClass(PublicChatListActivity.this, ChatActivity.class);
                PublicChatListActivity.this.startActivity(intent);
            } finally {
                ClickTracer.onItemClickEnd();
            }
        }
    };

    //长按消息
    @SuppressLint("NewApi")
    public AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {
        @Override
        public boolean onItemLongClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String title = getResources().getString(R.string.delete_his_chat_msg);

            SortableEntry ciocListItemView = (SortableEntry) arg1.findViewById(R.id.public_info_message).getTag();
            // The path is kept in a field because the delete action runs later in
            // clearAllListener, which only knows which chat to delete through selectedChatId.
            selectedChatId = ciocListItemView.getPath();

            List<ClickableItem> items = new ArrayList<ClickableItem>();
            ClickableItem item = new ClickableItem();
            item.setLabel(getResources().getString(R.string.delete_his_chat_msg));
            item.setClickListener(clearAllListener);
            AlertDialogView alertDialogView = new AlertDialogView(
                    PublicChatListActivity.this.context);

            items.add(item);
            alertDialogView.setItems(items);
            alertDialogUtil.showViewDialogNoButtons(alertDialogView, true);

            // Returning true consumes the long press so no item click follows.
            return true;
        }
    };

    //清空所有的点击事件
    public View.OnClickListener clearAllListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                // The dialog is closed first. Then the notice count for the sender is queried, the
                // chat stored under selectedChatId is deleted and the list is reloaded to drop the
                // row.
                alertDialogUtil.dismiss();
                NoticeManager noticeManager = NoticeManager.getInstance(PublicChatListActivity.this.context);
                noticeManager.countBySender(selectedChatId);

                ApiClient.getInstance(context).deleteChat(selectedChatId);
                refreshList();
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };

    public final void refreshList() {

        chatList.clear();

        // After the old list is cleared, a fresh list is fetched and passed to the adapter before
        // notifyDataSetChanged, so the view and chatList stay the same list.
        chatList = ApiClient.getInstance(context).getPublicChatList();
        publicChatListAdapter.replaceItems(chatList);

        publicChatListAdapter.notifyDataSetChanged();

        // An empty result shows the empty-state layout over the list. Any entries hide it again.
        if(chatList.size() == 0 || chatList == null) {
            emptyLayout.setVisibility(View.VISIBLE);
        }else {
            emptyLayout.setVisibility(View.GONE);
        }
    }

    public void onNoticeReceived(TimestampedRecord timestampedRecord) {
        //订阅号的通知到达时刷新列表

        if (timestampedRecord == null)
            return;
        // The notice summary is treated as a path, and only paths whose root
        // StringUtil.isSubscribe accepts cause a reload. Other notices are ignored here.
        String path = timestampedRecord.getSummary();
        String pathRoot = StringUtil.getPathRoot(path);
        if (StringUtil.isSubscribe(pathRoot)) {
            refreshList();
        }
    }

    //新消息广播接收
    public class NewMessageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();

            // The "notice" extra may be absent, in which case a null record is passed on and
            // onNoticeReceived returns without doing anything.
            TimestampedRecord timestampedRecord =  (TimestampedRecord) intent.getSerializableExtra("notice");
            if("roster.newmessage".equals(action)){
                PublicChatListActivity.this.onNoticeReceived(timestampedRecord);
            }
        }
    }

}
