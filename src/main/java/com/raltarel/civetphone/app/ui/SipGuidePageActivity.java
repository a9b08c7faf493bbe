/*
 * Shows a three-page SIP introduction: onCreate inflates three page layouts and adds them in order
 * to a SipGuidePageView, then initView wires three "next time" buttons and one "try it now"
 * button. Whichever button is pressed, the guide ends by finishing the activity, so skipping and
 * completing have the same outcome. Every click is bracketed by ClickTrace.begin and end, with end
 * also called when the handler throws.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.ui.sipguidepage.SipGuidePageView;

import trace.ClickTrace;

public class SipGuidePageActivity extends BaseActivity {

    public LayoutInflater inflater;
    public SipGuidePageView pageView;
    public TextView nextTimeBtn, nextTimeBtn2, nextTimeBtn3;
    public Button tryItNowBtn;

    @Override
    @SuppressLint("MissingInflatedId")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sip_guide_main_page);
        // The inflater is created from this activity, so the page layouts are inflated with its
        // theme and resources.
        inflater = LayoutInflater.from(this);
        // 获取PageView
        pageView = findViewById(R.id.pageview);
        // 创建每页的布局
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.sip_guide_page, null);
        // 在PageView中添加每个页面
        pageView.addPage(layout);

        // 创建每页的布局
        LinearLayout layout2 = (LinearLayout) inflater.inflate(R.layout.sip_guide_page2, null);
        // 在PageView中添加每个页面
        pageView.addPage(layout2);

        // The third page is added last, so the pages appear in the order sip_guide_page,
        // sip_guide_page2, sip_guide_page3.
        LinearLayout layout3 = (LinearLayout) inflater.inflate(R.layout.sip_guide_page3, null);
        pageView.addPage(layout3);

        initView();
    }

    /**
     * Looks up each button by id and attaches an anonymous listener; the three next-time buttons
     * share one static handler.
     */
    public final void initView(){
        nextTimeBtn = findViewById(R.id.next_time_btn);
        nextTimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // end is called on both the normal and the throwing path so a trace is never left
                // open, and the throwable is rethrown.
                ClickTrace.begin(v);
                try {
                    onNextTimeClick(SipGuidePageActivity.this);
                    ClickTrace.end();
                } catch (Throwable e) {
                    ClickTrace.end();
                    throw e;
                }
            }
        });
        nextTimeBtn2 = findViewById(R.id.next_time_btn2);
        nextTimeBtn2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    onNextTimeClick(SipGuidePageActivity.this);
                    ClickTrace.end();
                } catch (Throwable e) {
                    ClickTrace.end();
                    throw e;
                }
            }
        });
        nextTimeBtn3 = findViewById(R.id.next_time_btn3);
        nextTimeBtn3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    onNextTimeClick(SipGuidePageActivity.this);
                    ClickTrace.end();
                } catch (Throwable e) {
                    ClickTrace.end();
                    throw e;
                }
            }
        });

        tryItNowBtn = findViewById(R.id.try_it_now_btn);
        tryItNowBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTrace.begin(v);
                try {
                    onTryItNowClick(SipGuidePageActivity.this);
                    ClickTrace.end();
                } catch (Throwable e) {
                    ClickTrace.end();
                    throw e;
                }
            }
        });
    }

    /**
     * Both skipGuide and finishGuide only call finish(), so either choice closes the guide the
     * same way.
     */
    public final void skipGuide(){
        finish();
    }

    public final void finishGuide(){
        finish();
    }

    /**
     * The static helpers take the activity explicitly, so the anonymous listeners pass
     * SipGuidePageActivity.this rather than their own instance.
     */
    public static void onNextTimeClick(SipGuidePageActivity activity) {
        activity.skipGuide();
    }

    public static void onTryItNowClick(SipGuidePageActivity activity) {
        activity.finishGuide();
    }
}
