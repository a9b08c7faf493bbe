/*
 * Hosts the shop screen, which swaps four mall fragments (emoji, physical goods, points, raffle)
 * inside one container under a top menu of four tabs. onCreate wires the fragment manager and
 * views, reads the optional "showType" extra and opens the first mall. Each tab click first
 * restyles the menu through highlightMenu and then calls showMallFragment. showMallFragment
 * creates each mall once, tags it with its enum name and afterwards only hides and shows it,
 * keeping the visible one in currentFragment. When showType is 1 or 2, the matching mall is shown
 * on its own with a dedicated title and the top menu hidden.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragment;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.EmojiMallFragment;
import com.raltarel.civetphone.app.fragment.PhysicalMallFragment;
import com.raltarel.civetphone.app.fragment.RaffleMallFragment;
import com.raltarel.civetphone.app.fragment.VirtualMallFragment;

import trace.ClickTracer;

/**
 * With the shop page display. Hosting emoticon mall, physical commodities mall.
 */
public class ProductListActivity extends BaseFragmentActivity {

    /**
     * Set to the latest created activity in onCreate and passed to EmojiMallFragment, so that
     * fragment can reach this activity.
     */
    public static ProductListActivity instance =null;
    public LinearLayout top_menu_layout;

    /**
     * Each constant's toString() is the fragment tag used by showMallFragment, so renaming a
     * constant changes the tag under which its fragment is stored and found.
     */
    public enum MallType {
        CIVETPOINT,//积分商城
        EMOJI,//表情商城
        PHYSICAL,//实物
        RAFFLE;//抽奖
    }
    public RadioGroup radioGroup;
    public RadioButton virtual, rabliRadioButton;

    /**
     * The index order here and in menuLayouts is 0 emoji, 1 physical goods, 2 points, 3 raffle,
     * and menuClickListener passes these same indexes to highlightMenu.
     */
    public TextView[] menuTextViews = null;//上面菜单--表情，商城，积分，抽奖
    public RelativeLayout[] menuLayouts = null;
    /**
     * Starts at 0, so the emoji tab is treated as selected before any click.
     */
    public int selNum = 0;//当前选中的菜单
    public FragmentManager fm;
    public BaseFragment currentFragment;
    /**
     * 0 shows the full mall with its menu; 1 and 2 open the points or emoji mall alone, without
     * the top menu.
     */
    public int showType=0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.selrano_mall);
        initTopBar(getResources().getString(R.string.selrano_mall));
        titleName.setVisibility(View.VISIBLE);
        instance = this;
        // The fragment manager and the views must be ready before showMallFragment runs below, and
        // initViews also sets showType, which the branch below reads.
        initFragmentManager();
        initViews();
        // showType 2 and the default case both open the emoji mall; only showType 1 starts on the
        // points mall.
        if(showType==2){
            showMallFragment(MallType.EMOJI, null);
        }else if(showType==1){
            showMallFragment(MallType.CIVETPOINT, null);
        }else{
            showMallFragment(MallType.EMOJI, null);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public final void initFragmentManager() {
        this.fm = getSupportFragmentManager();
    }

    public final void initViews() {
        // getInt returns 0 when the key is absent, so a bundle without "showType" keeps the
        // full-mall mode.
        if(getIntent().getExtras()!=null)
            showType=getIntent().getExtras().getInt("showType");
        radioGroup = (RadioGroup) findViewById(R.id.contact_radiogroup);
        virtual = (RadioButton) findViewById(R.id.radio_private);
        rabliRadioButton = (RadioButton) findViewById(R.id.radio_group);
        // The radio group starts hidden; only radioClickListener makes it visible again.
        radioGroup.setVisibility(View.GONE);
        virtual.setText(getResources().getString(R.string.virtual_goods));
        rabliRadioButton.setText(getResources().getString(R.string.physical_goods));
        this.virtual.setOnClickListener(radioClickListener);
        this.rabliRadioButton.setOnClickListener(radioClickListener);

        menuLayouts = new RelativeLayout[4];
        menuLayouts[0] = (RelativeLayout) findViewById(R.id.menu_emoji_mall_layout);
        menuLayouts[1] = (RelativeLayout) findViewById(R.id.menu_product_mall_layout);
        menuLayouts[2] = (RelativeLayout) findViewById(R.id.menu_points_mall_layout);
        menuLayouts[3] = (RelativeLayout) findViewById(R.id.menu_raffle_mall_layout);

        menuLayouts[0].setOnClickListener(menuClickListener);
        menuLayouts[1].setOnClickListener(menuClickListener);
        menuLayouts[2].setOnClickListener(menuClickListener);
        menuLayouts[3].setOnClickListener(menuClickListener);

        menuTextViews = new TextView[4];
        menuTextViews[0] = (TextView) findViewById(R.id.menu_emoji_mall_tv);
        menuTextViews[1] = (TextView) findViewById(R.id.menu_product_mall_tv);
        menuTextViews[2] = (TextView) findViewById(R.id.menu_points_mall_tv);
        menuTextViews[3] = (TextView) findViewById(R.id.menu_raffle_mall_tv);
        top_menu_layout = (LinearLayout)findViewById(R.id.top_menu_layout);

    }


    /**
     * 突出显示选中的菜单,其余恢复默认.
     */
    public final void highlightMenu(int index) {

        // Calling with the index that is already selected changes nothing, so repeated clicks on
        // the same tab skip the restyling. Example: selNum 0, index 2, themeIndex 1: tab 0 gets
        // the default text color and the divide-line background, tab 2 gets the background
        // "#ac9455" and white text, and selNum becomes 2.
        if (index != selNum) {
            menuTextViews[selNum].setTextColor(getResources().getColor(R.color.selrano_main_color_one));
            menuLayouts[selNum].setBackgroundResource(R.color.assist_divide_line_color);

            // A themeIndex outside 0 to 2 leaves the new tab's background as it was and only
            // changes its text color.
            switch (AppContext.themeIndex) {
                case 0:
                    menuLayouts[index].setBackgroundColor(Color.parseColor("#be85ff"));
                    break;
                case 1:
                    menuLayouts[index].setBackgroundColor(Color.parseColor("#ac9455"));
                    break;
                case 2:
                    menuLayouts[index].setBackgroundResource(R.color.assist_title_bar_pressed_color);
                    break;
            }
            menuTextViews[index].setTextColor(getResources().getColor(R.color.white));
            selNum = index;
        }
    }

    /**
     * Open mall Fragment.
     *
     * @param type the mall to show
     * @param params extra arguments, not used
     */
    public final void showMallFragment(MallType type, Bundle params) {

        // A fragment created earlier is found again by its tag, for example "EMOJI", so each mall
        // is built once and then reused.
        BaseFragment fragment = (BaseFragment) fm.findFragmentByTag(type.toString());
        // Returning when the requested mall is already visible keeps a repeated click from hiding
        // and showing the same fragment again.
        if (fragment != null && fragment.isVisible()) {
            return;
        }

        FragmentTransaction ft = fm.beginTransaction();

        // Only a newly created fragment is added to the mall_option container. A fragment that
        // already exists is only shown again below.
        if (fragment == null) {
            switch (type) {
                case EMOJI: {

                    fragment = new EmojiMallFragment(showType,instance);
                    // In emoji-only mode, the first creation of the emoji mall replaces the title
                    // and hides the top menu, so the other malls cannot be reached from this
                    // screen.
                    if(showType==2){
                        radioGroup.setVisibility(View.GONE);
                        initTopBar(getResources().getString(R.string.buy_emoji));
                        titleName.setVisibility(View.VISIBLE);
                        top_menu_layout.setVisibility(View.GONE);
                    }
                }
                break;

                case PHYSICAL: {

                    fragment = new PhysicalMallFragment();
                }
                break;

                case RAFFLE: {

                    fragment = new RaffleMallFragment();
                }
                break;

               case CIVETPOINT: {

                    // Receives showType, as EmojiMallFragment does, so the fragment can tell the
                    // points-only mode from the full mall.
                    fragment = new VirtualMallFragment(showType);
                    if(showType==1){
                        radioGroup.setVisibility(View.GONE);
                        initTopBar(getResources().getString(R.string.buy_point));
                        titleName.setVisibility(View.VISIBLE);
                        top_menu_layout.setVisibility(View.GONE);
                    }
                }
                break;
            }

            if (fragment != null) {
                ft.add(R.id.mall_option, fragment, type.toString());
            }
        }

        // When no fragment is tracked yet, any other mall fragment already in the manager is hidden
        // so two malls are not shown at once.
        if (currentFragment != null) {
            ft.hide(currentFragment);
        } else {
            for (MallType t : MallType.values()) {
                BaseFragment restored = (BaseFragment) fm.findFragmentByTag(t.toString());
                if (restored != null && restored != fragment) {
                    ft.hide(restored);
                }
            }
        }

        // The new fragment is recorded as current before the commit, so the next call hides this
        // one.
        ft.show(fragment);
        currentFragment = fragment;
        ft.commit();
    }

    /**
     * Each tab restyles the menu before switching fragments. Indexes 2 and 3 go to the points and
     * raffle tabs, which matches the order of the menu arrays.
     */
    public android.view.View.OnClickListener menuClickListener = new android.view.View.OnClickListener() {
        @SuppressLint("ResourceAsColor") @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                switch (v.getId()) {
                    case R.id.menu_emoji_mall_layout: {
                        highlightMenu(0);
                        showMallFragment(MallType.EMOJI, null);
                    }
                    break;

                    case R.id.menu_product_mall_layout: {
                        highlightMenu(1);
                        showMallFragment(MallType.PHYSICAL, null);
                    }
                    break;

                    case R.id.menu_raffle_mall_layout: {
                        highlightMenu(3);
                        showMallFragment(MallType.RAFFLE, null);
                    }
                    break;

                    case R.id.menu_points_mall_layout: {
                        highlightMenu(2);
                        showMallFragment(MallType.CIVETPOINT, null);
                    }
                    break;
                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * 单选按钮点击事件
     */
    public View.OnClickListener radioClickListener = new View.OnClickListener() {

        @SuppressLint("ResourceAsColor") @Override
        public void onClick(View v) {
            ClickTracer.onClickStart(v);
            try {
                switch (v.getId()) {

                    // Both radio buttons make the group visible, clear the title text and switch
                    // to the points mall or the physical mall.
                    case R.id.radio_private:{
                        radioGroup.setVisibility(View.VISIBLE);
                        getTitleView(ProductListActivity.this).setText("");
                        showMallFragment(MallType.CIVETPOINT, null);
                    }
                    break;
                    case R.id.radio_group:{
                        radioGroup.setVisibility(View.VISIBLE);
                        // getGroupTitleView returns the same titleName view as getTitleView, so
                        // both buttons clear the same title.
                        getGroupTitleView(ProductListActivity.this).setText("");
                        showMallFragment(MallType.PHYSICAL, null);
                    }
                    break;

                }
            } finally {
                ClickTracer.onClickEnd();
            }
        }
    };
    /**
     * This and the next static helpers forward to the given activity's own members and add no
     * logic of their own.
     */
    public static void selectMenu(ProductListActivity productlistactivity, int i) {
        productlistactivity.highlightMenu(i);
    }

    public static void openMallFragment(ProductListActivity productlistactivity, MallType mallType, Bundle bundle) {
        productlistactivity.showMallFragment(mallType,bundle);
    }

    public static RadioGroup getContactRadioGroup(ProductListActivity productlistactivity) {
        return productlistactivity.radioGroup;
    }

    public static TextView getTitleView(ProductListActivity productlistactivity) {
        return productlistactivity.titleName;
    }


    public static TextView getGroupTitleView(ProductListActivity productlistactivity) {
        return productlistactivity.titleName;
    }

    @Override
    public void onActivityResult(int requestCode, int retCode, Intent data) {
        // When a child started with request code 1001 returns result code 2002, this activity sets
        // result code 4004 with an empty intent for its own caller. All other results only go to
        // the superclass.
        if(2002 == retCode && requestCode == 1001) {
            setResult(4004,new Intent());
        }
        super.onActivityResult(requestCode, retCode, data);
    }
}
