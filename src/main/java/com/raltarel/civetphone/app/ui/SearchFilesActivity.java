package com.raltarel.civetphone.app.ui;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTabHost;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.ChooseFileFragment;

import trace.ClickTracer;

/**
 * Two tabs that both show ChooseFileFragment. The "type" argument is 1 for phone storage and 2 for
 * the SD card.
 */
public class SearchFilesActivity extends FragmentActivity {
    private TextView titleView;
    private ImageButton backButton;
    private FragmentTabHost tabHost;

    /**
     * Null checks let layouts without these title views reuse this method.
     */
    public void initTopBar(String topBarTitle) {
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleView = (TextView) findViewById(R.id.ivTitleName);
        if (backButton != null) {
            backButton.setOnClickListener(backListener);
        }
        if (titleView != null && topBarTitle != null) {
            titleView.setText(topBarTitle);
        }
    }

    View.OnClickListener backListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The end call sits in finally, so it runs even if finish() throws.
            ClickTracer.begin(v);
            try {
                if (v.getId() == R.id.title_back) {
                    SearchFilesActivity.this.finish();
                }
            } finally {
                ClickTracer.end();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tabhost_layout);
        //初始化标题栏
        initTopBar(getResources().getString(R.string.choose_files));

        tabHost = (FragmentTabHost) this.findViewById(R.id.tabhost);
        // setup must run before addTab, and it names the container the fragments are placed in.
        tabHost.setup(this, getSupportFragmentManager(), R.id.tabcontent);

        // 手机文件Tab
        TabHost.TabSpec phoneSpec = tabHost.newTabSpec(getResources().getString(R.string.from_phone))
                .setIndicator(getResources().getString(R.string.from_phone));
        Bundle phoneBundle = new Bundle();
        phoneBundle.putInt("type", 1);
        tabHost.addTab(phoneSpec, ChooseFileFragment.class, phoneBundle);
        // SD卡文件Tab
        TabHost.TabSpec sdcardSpec = tabHost.newTabSpec(getResources().getString(R.string.from_sdcard))
                .setIndicator(getResources().getString(R.string.from_sdcard));
        Bundle sdcardBundle = new Bundle();
        sdcardBundle.putInt("type", 2);
        tabHost.addTab(sdcardSpec, ChooseFileFragment.class, sdcardBundle);


        // The first added tab is selected at start, so index 0 gets the selected gray.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            String backColorStr = i == 0 ? "#808080" : "#F7F7F7";
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(Color.parseColor(backColorStr));
            TextView tv = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            tv.setTextColor(Color.BLACK);
        }

        tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
            @Override
            public void onTabChanged(String tabId) {
                // Any id other than the phone tab is treated as the SD card tab. Indexes 0 and 1
                // follow the order in which the tabs were added.
                if (getResources().getString(R.string.from_phone).equals(tabId)) { // phone
                    tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#808080"));
                    tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#F7F7F7"));
                } else { // sdcard
                    tabHost.getTabWidget().getChildAt(0).setBackgroundColor(Color.parseColor("#F7F7F7"));
                    tabHost.getTabWidget().getChildAt(1).setBackgroundColor(Color.parseColor("#808080"));
                }
            }
        });
    }

}
