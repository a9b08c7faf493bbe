/*
 * Shows the messages inside a merged forward message as a vertical list and offers a menu to
 * forward the merged message again. The intent supplies the message list, the merged IMMessage,
 * the title and a roomId, and initView wires them into MergeForwardMsgHistoryAdapter. Choosing the
 * send-to-contact item opens RepeatMessageHasSearchActivity with the merged message content under
 * request code 111. A result of 200 then sends the merged body through SendMsgService, with an
 * optional note.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.adapter.recycler.MergeForwardMsgHistoryAdapter;
import com.raltarel.civetphone.app.service.SendMsgService;
import com.raltarel.civetphone.model.bean.IMMessage;
import com.raltarel.civetphone.model.bean.MergeForwardMsgItemBean;

import java.util.ArrayList;

import trace.ClickTracer;

public class MergeForwardActivity extends BaseActivity {
    public RecyclerView recyclerView;
    public MergeForwardMsgHistoryAdapter historyAdapter;
    public IMMessage mergeMsg;
    public ArrayList<MergeForwardMsgItemBean> msgList;

    public ImageButton menuButton;

    public View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTracer.onClickEnter(v);
            try {
                // The popup is anchored to menuButton, which initView assigns before this listener
                // is attached.
                PopupMenu popup = new PopupMenu(MergeForwardActivity.this, menuButton);
                popup.getMenuInflater().inflate(R.menu.merge_activity_menu, popup.getMenu());
                popup.show();
                // Setting the listener after show still works, because the user picks an item only
                // later.
                popup.setOnMenuItemClickListener(item -> {
                    if (item.getItemId() == R.id.menu_send_contacter) {
                        Intent intent = new Intent(MergeForwardActivity.this, RepeatMessageHasSearchActivity.class);
                        ArrayList<String> temp = new ArrayList<>();
                        // Only the merged message's content is forwarded, wrapped in a one-element
                        // list.
                        temp.add(mergeMsg.getContent());
                        intent.putStringArrayListExtra("forwardMsgList", temp);
                        startActivityForResult(intent, 111);
                    }
                    // Every item returns false, leaving the click unconsumed.
                    return false;
                });
            } finally {
                ClickTracer.onClickExit();
            }
        }
    };

    /**
     * Taken from the launching intent and passed to the adapter. onActivityResult uses its own
     * roomId read from the result instead.
     */
    public String roomId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_merge_forward);
        initView();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 111) {
            if (resultCode == 200) {
                // If the result carries a non-empty leave_to_friend note, the body text and the
                // note go out together through sendToMany to the result's roomId. Otherwise only
                // the body is sent through sendRoomMessage, which receives the whole result
                // intent.
                String leave_to_friend = data.getStringExtra("leave_to_friend");
                String roomId = data.getStringExtra("roomId");
                ArrayList<String> list = new ArrayList<>();
                if (leave_to_friend != null && leave_to_friend.length() > 0) {
                    list.add(mergeMsg.getMsgBody().getBodyText());
                    list.add(leave_to_friend);
                    SendMsgService.sendToMany(context, list, roomId);
                    list.clear();
                } else {
                    SendMsgService.sendRoomMessage(context, mergeMsg.getMsgBody().getBodyText(), data);
                }
            }
        }
    }

    public final void initView() {
        menuButton = findViewById(R.id.actionbar_menu);
        menuButton.setVisibility(View.VISIBLE);
        menuButton.setOnClickListener(menuClickListener);

        Intent intent = getIntent();
        // The keys MSGLIST and MERGEMSG must match those used by whoever launches this activity.
        msgList = intent.getParcelableArrayListExtra("MSGLIST");
        mergeMsg = intent.getParcelableExtra("MERGEMSG");

        initTopBar(getIntent().getStringExtra("TITLE"));
        roomId = getIntent().getStringExtra("roomId");

        recyclerView = findViewById(R.id.msg_record_list);
        historyAdapter = new MergeForwardMsgHistoryAdapter(msgList, this, roomId);
        // A vertical, non-reversed layout shows the messages top to bottom in list order.
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, RecyclerView.VERTICAL, false);

        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(historyAdapter);
    }
}
