/*
 * Switches tabs with slide animations: setCurrentTab plays an exit animation on the outgoing tab's
 * view, lets TabHost switch, then plays an entry animation on the incoming view. Which pair is
 * used depends on openAnimation, the direction mode stored through setX, and tabCount, which
 * addTab keeps in step with the tabs added through it. The four animations are loaded once in the
 * constructor and reused on every switch.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TabHost;

import com.raltarel.civetphone.R;

/**
 * @describe 切换动画
 */
public class AnimationTabHost extends TabHost {
    public Animation slideLeftIn;
    public Animation slideLeftOut;
    public Animation slideRightIn;
    public Animation slideRightOut;
    public boolean openAnimation;

    public int direction = 0;// 控制切换动画：0按索引前后切换，1：最后一个跳到第一个，2：第一个跳到最后一个

    /**
     * Counts calls to addTab; setCurrentTab compares indices against tabCount - 1 to recognise the
     * last tab.
     */
    public int tabCount;

    public AnimationTabHost(Context context, AttributeSet attrs) {
        super(context, attrs);
        slideLeftIn = AnimationUtils.loadAnimation(context, R.anim.slide_left_in);
        slideLeftOut = AnimationUtils.loadAnimation(context, R.anim.slide_left_out);
        slideRightIn = AnimationUtils.loadAnimation(context, R.anim.slide_right_in);
        slideRightOut = AnimationUtils.loadAnimation(context, R.anim.slide_right_out);
        openAnimation = false;
    }

    @Override
    public void addTab(TabSpec tabSpec) {
        tabCount++;
        super.addTab(tabSpec);
    }

    // 获取总页数
    public int getTabCount() {
        return tabCount;
    }

    @Override
    public void setCurrentTab(int index) {
        // Read before super.setCurrentTab, so both animation blocks compare against the tab being
        // left.
        int nowPage = this.getCurrentTab();
        if (getCurrentView() != null) {
            if (openAnimation) {
                // With direction 1 or 2 only the wrap-around jump animates; e.g. with direction 1
                // and four tabs, going from 3 to 0 slides right, while going from 1 to 2 plays
                // nothing because the index-order branches require direction 0.
                if ((nowPage == tabCount - 1) && index == 0 && direction == 1)
                    this.getCurrentView().startAnimation(slideRightOut);// 最后一个tab跳转到第一个
                else if (nowPage == 0 && index == tabCount - 1 && direction == 2)
                    this.getCurrentView().startAnimation(slideLeftOut);// 第一个tab跳转到最后一个
                else if (index > nowPage && direction == 0) {
                    this.getCurrentView().startAnimation(slideRightOut);
                } else if (index < nowPage && direction == 0) {
                    this.getCurrentView().startAnimation(slideLeftOut);
                }

            }
        }
        super.setCurrentTab(index);

        if (openAnimation) {
            if ((nowPage == tabCount - 1) && index == 0 && direction == 1)
                this.getCurrentView().startAnimation(slideRightIn);// 最后一个tab跳转到第一个
            else if (nowPage == 0 && index == tabCount - 1 && direction == 2)
                this.getCurrentView().startAnimation(slideLeftIn);// 第一个tab跳转到最后一个
            else if (index > nowPage && direction == 0) {
                this.getCurrentView().startAnimation(slideRightIn);
            } else if (index < nowPage && direction == 0) {
                this.getCurrentView().startAnimation(slideLeftIn);
            }
        }

    }

    public void setOpenAnimation(boolean openAnimation) {
        this.openAnimation = openAnimation;
    }

    /**
     * Takes an int, so a call with an int argument reaches this overload rather than
     * View.setX(float); it only stores the direction mode read by setCurrentTab.
     */
    public void setX(int direction) {
        this.direction = direction;
    }

}
