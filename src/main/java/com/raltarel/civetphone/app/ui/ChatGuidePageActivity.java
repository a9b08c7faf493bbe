/*
 * Builds a two-page guide screen. It loads sip_guide_main_page, inflates two page layouts and
 * hands them in order to the SipGuidePageView. It then wires three buttons: the two got-it buttons
 * and the try-now button all end the screen through finish(), with every click wrapped in
 * ClickTrace start and end calls.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.sipguidepage.SipGuidePageView;

import trace.ClickTrace;

public class ChatGuidePageActivity extends BaseActivity {
    public TextView gotItButton;
    public TextView gotItButton2;
    public Button tryItNowButton;
    public LayoutInflater  layoutInflater;
    public SipGuidePageView pageView;

    @SuppressLint("MissingInflatedId")
    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sip_guide_main_page);
        layoutInflater = LayoutInflater.from(this);
        // The pager is looked up only after setContentView, since findViewById searches the
        // content view that call installs.
        pageView = (SipGuidePageView)this.findViewById(R.id.pageview);

        // Inflating with a null parent means the page root's layout_* attributes get no parent to
        // resolve against; addPage decides how the page is placed.
        LinearLayout page1 = (LinearLayout)layoutInflater.inflate(R.layout.chat_guide_page1, null);
        pageView.addPage(page1);

        LinearLayout page2 = (LinearLayout)layoutInflater.inflate(R.layout.chat_guide_page2, null);
        pageView.addPage(page2);

        // initView looks the buttons up through the activity's view tree, so it runs after both
        // pages are attached; if the buttons live inside the pages, an earlier call would get null
        // and fail on setOnClickListener.
        initView();
    }

    public final void initView() {
        // each click is reported to the click tracer before and after handling
        gotItButton = findViewById(R.id.got_it_btn);
        gotItButton.setOnClickListener(v -> {
            ClickTrace.onClickStart(v);
            try {
                closeGuide();
            } finally {
                ClickTrace.onClickEnd();
            }
        });

        gotItButton2 = findViewById(R.id.got_it_btn2);
        gotItButton2.setOnClickListener(v -> {
            ClickTrace.onClickStart(v);
            try {
                closeGuide();
            } finally {
                ClickTrace.onClickEnd();
            }
        });

        tryItNowButton = findViewById(R.id.try_it_now_btn);
        tryItNowButton.setOnClickListener(v -> {
            ClickTrace.onClickStart(v);
            try {
                closeGuideFromTryNow();
            } finally {
                ClickTrace.onClickEnd();
            }
        });
    }

    public final void closeGuide() {
        finish();
    }

    /**
     * Does exactly what closeGuide does: finishes the activity.
     */
    public final void closeGuideFromTryNow() {
        finish();
    }
}
