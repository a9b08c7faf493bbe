/*
 * Shows one system notice, chosen by the "notice_id" intent extra. init loads the notice, sets its
 * status to 0 as soon as the screen opens, and fills the title and content views from its title
 * and subtitle. The delete button removes the notice, returns result code 1 to the caller and
 * finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.store.NoticeManager;

import app.model2.TimestampedRecord;

import trace.ClickTracer;

public class SystemNoticeDetailActivity extends BaseActivity {
    public String noticeId;
    public TextView titleView;
    public TextView contentView;
    public Button deleteButton;
    public TimestampedRecord notice;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sys_notice_detail);
        initTopBar(getResources().getString(R.string.SysNotic_title));
        init();
    }

    public final void init() {
        noticeId = getIntent().getStringExtra("notice_id");
        // The rest of init relies on the notice being present for this id.
        notice = NoticeManager.getInstance(context).getNoticeById(noticeId);
        // The status changes on opening alone, with no action needed from the user.
        NoticeManager.getInstance(context).updateStatus(noticeId, 0);
        titleView = (TextView) findViewById(R.id.notice_title);
        titleView.setText(notice.getTitle());
        contentView = (TextView) findViewById(R.id.notice_content);
        contentView.setText(notice.getSubtitle());
        deleteButton = (Button) findViewById(R.id.buttonDelete);
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickEnter(v);
                try {
                    NoticeManager.getInstance(context).deleteNotice(noticeId);
                    // Result code 1 lets the caller tell a deletion apart from a back press, which
                    // leaves the default RESULT_CANCELED (0).
                    setResult(1);
                    finish();
                } finally {
                    ClickTracer.onClickExit();
                }
            }
        });
    }
}
