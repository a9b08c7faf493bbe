/*
 * Shows a two-tab pager for call permissions, with the call range on page 0 and the call rules on
 * page 1. onCreate inflates the layout and then calls init, which reads the "status" extra. It
 * then calls initViews, which hands that status to the permission fragment and wires the pager to
 * the tab headers. Tab header clicks (onClick) and swipes (onPageSelected) both keep the headers
 * in step with the visible page. Each handler flips the icon visibility and the text colors of the
 * two tabs.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;
import androidx.viewpager.widget.ViewPager.OnPageChangeListener;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.PhoneCallLimitStatusPermissionFragment;
import com.raltarel.civetphone.app.fragment.PhoneCallLimitStatusRuleFragmnet;
import com.raltarel.view.widget.EmojiTextView;

import java.util.ArrayList;
import java.util.List;

import trace.ClickTracer;

/**
 * 拨打权限页面
 * 
 */
public class PhoneCallLimitStatusActivityCopy extends BaseFragmentActivity implements OnClickListener{

    public TextView rangeTextOne;
    public TextView rangeTextTwo;

    /**
     * Call-limit status from the launching intent; -1 when the extra is absent. It must be set
     * before initViews runs, because the permission fragment receives it at construction.
     */
    public int status;
    public PhoneCallLimitStatusPermissionFragment permissionFragment;// 拨打范围选项卡页面
    public PhoneCallLimitStatusRuleFragmnet ruleFragment;// 拨打规则选项卡页面
    public FragmentManager fragmentManager;// Fragment管理器

    public ViewPager viewPager;// 页面容器
    public TabPagerAdapter pagerAdapter;// tab适配器

    public RelativeLayout permissionLayout;
    public RelativeLayout ruleLayout;

    public ImageView permissionIcon;
    public ImageView ruleIcon;

    public TextView permissionText;
    public TextView ruleText;

    /**
     * Looks up the range views and reads the status extra. It needs setContentView to have run
     * first, or findViewById returns null.
     */
    public final void init() {
        EmojiTextView rangeHelpText = (EmojiTextView) findViewById(R.id.call_range_help);
        rangeTextOne = (TextView) findViewById(R.id.call_range_text_one);
        rangeTextTwo = (TextView) findViewById(R.id.call_range_text_two);
        Intent intent = getIntent();
        status = intent.getIntExtra("status", -1);
    }

    @Override
    public void onClick(View v) {
        // ClickTracer brackets the handler; the finally makes onClickEnd run even if a view update
        // throws.
        ClickTracer.onClickStart(v);
        try {
            // Only the two tab containers register this listener (in initViews); any other id
            // falls through with no effect.
            switch (v.getId()) {
                case R.id.phone_conference_RL_permission:// 拨打范围
                    clearSelection();
                    permissionText.setSelected(true);
                    // When this actually changes the page, the pager's onPageSelected callback
                    // also fires and sets the tab colors again, using main_color_one.
                    viewPager.setCurrentItem(0);
                    permissionIcon.setVisibility(View.VISIBLE);
                    ruleIcon.setVisibility(View.GONE);
                    permissionText.setTextColor(getResources().getColor(R.color.text_main_color));
                    ruleText.setTextColor(getResources().getColor(R.color.text_sub_color));
                    break;
                case R.id.phone_conference_RL_rule:// 拨打规则
                    clearSelection();
                    ruleText.setSelected(true);
                    viewPager.setCurrentItem(1);
                    permissionIcon.setVisibility(View.GONE);
                    ruleIcon.setVisibility(View.VISIBLE);
                    permissionText.setTextColor(getResources().getColor(R.color.text_sub_color));
                    ruleText.setTextColor(getResources().getColor(R.color.text_main_color));
                    break;

            }
        } finally {
            ClickTracer.onClickEnd();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters: the layout must exist before init and initViews look up views, and init
        // must set status before initViews builds the fragments.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.call_limit_statuscopy);
        initTopBar(context.getResources().getString(R.string.call_range_promission));
        init();
        initViews();
        // 由窗口绘制状态栏背景，取消半透明状态栏
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // 状态栏颜色
        getWindow().setStatusBarColor(getResources().getColor(android.R.color.white));

    }

    public final void initViews() {
        // The permission fragment gets the status, this activity and appContext; the rule fragment
        // takes nothing.
        permissionFragment = new PhoneCallLimitStatusPermissionFragment(status,this,appContext);
        ruleFragment = new PhoneCallLimitStatusRuleFragmnet();

        viewPager = (ViewPager) findViewById(R.id.viewpager);
        fragmentManager = getSupportFragmentManager();
        // List order fixes the page indexes: 0 is permission and 1 is rule, the same indexes used
        // by onClick and onPageSelected.
        List<Fragment> list = new ArrayList<Fragment>();
        list.add(permissionFragment);
        list.add(ruleFragment);
        pagerAdapter = new TabPagerAdapter(fragmentManager, list);
        viewPager.setAdapter(pagerAdapter);
        // The listener is added before the icon and text fields are looked up below; this works
        // because callbacks arrive only on later page changes, after those fields are assigned.
        viewPager.addOnPageChangeListener(new OnPageChangeListener() {

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                ClickTracer.onPageSelectedStart(arg0);
                try {
                    // Only indexes 0 and 1 are handled; any other index leaves the headers
                    // unchanged.
                    if (arg0 == 0) {
                        permissionIcon.setVisibility(View.VISIBLE);
                        ruleIcon.setVisibility(View.GONE);
                        permissionText.setTextColor(getResources().getColor(R.color.main_color_one));
                        ruleText.setTextColor(getResources().getColor(R.color.text_sub_color));
                    }

                    if (arg0 == 1) {
                        permissionIcon.setVisibility(View.GONE);
                        ruleIcon.setVisibility(View.VISIBLE);
                        permissionText.setTextColor(getResources().getColor(R.color.text_sub_color));
                        ruleText.setTextColor(getResources().getColor(R.color.main_color_one));
                    }
                } finally {
                    ClickTracer.onPageSelectedEnd();
                }

            }
        });

        permissionIcon = (ImageView) findViewById(R.id.phone_conference_IV_permission);
        ruleIcon = (ImageView) findViewById(R.id.phone_conference_IV_rule);

        permissionLayout = (RelativeLayout) findViewById(R.id.phone_conference_RL_permission);
        ruleLayout = (RelativeLayout) findViewById(R.id.phone_conference_RL_rule);

        permissionText = (TextView) findViewById(R.id.phone_conference_TV_permission);
        ruleText = (TextView) findViewById(R.id.phone_conference_TV_rule);

        // Both tab containers route their clicks to onClick in this activity.
        permissionLayout.setOnClickListener(this);
        ruleLayout.setOnClickListener(this);

    }

    /**
     * Clears the selected state of both tab texts so that only the one set next stays selected.
     */
    public final void clearSelection() {
        permissionText.setSelected(false);
        ruleText.setSelected(false);
    }

    /**
     * Serves pager pages from a fixed fragment list by position. FragmentPagerAdapter keeps
     * fragments it has created in the FragmentManager, so getItem is asked only for pages not
     * already there.
     */
    public class TabPagerAdapter extends FragmentPagerAdapter {

        public List<Fragment> fragments = new ArrayList<Fragment>();

        public TabPagerAdapter(FragmentManager fm, List<Fragment> list) {
            super(fm);
            this.fragments = list;

        }

        @Override
        public int getCount() {

            // A null list reports zero pages. getItem has no null or range check, so callers must
            // pass a position below getCount.
            return fragments == null ? 0 : fragments.size();
        }

        @Override
        public Fragment getItem(int arg0) {
            return fragments.get(arg0);
        }

    }
}
