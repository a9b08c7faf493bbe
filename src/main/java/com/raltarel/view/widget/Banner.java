/*
 * An advertising ViewPager that advances one page at a time on a timer: AutoSlideTask runs on the
 * Timer's thread and posts a message to PageSwitchHandler, which moves to the next item on the
 * thread that created the Banner. The timer is rebuilt and restarted when the view attaches to a
 * window and after each touch gesture, and it stops on detach and while a finger is down. Pages
 * advance only when bannerAdapter is set and has more than one page. The default listener reports
 * selected pages to ClickTracer, and setDisplayViews swaps the view list and refreshes the
 * adapter.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import logging.Logger;
import trace.ClickTracer;

/**
 * 
 * <p>
 * 广告横幅
 */

public class Banner extends ViewPager {

    /** 自身实例 */
    public Banner        self;

    /** 轮播的Adapter */
    public PagerAdapter  bannerAdapter;

    /** 需要显示的Banner内容集合 */
    public List<View>    displayViews;

    /** 用于定时轮播的任务 */
    public TimerTask     timerTask;

    /** 发送切换任务的Handler */
    public Handler       handler;

    /** 轮播初始化延时时间 */
    public int           startTime  = 5 * 1000;

    /** 轮播间隔时间 */
    public int           changeTime = 5 * 1000;

    /** 定时器 */
    public Timer         timer;

    /** 选中页面变化监听器，默认记录页面选中事件 */
    public OnPageChangeListener onPageChangeListener = new OnPageChangeListener() {
        // Passes the selected position to ClickTracer.enterPageSelected, then calls
        // ClickTracer.exitPageSelected.
        @Override
        public void onPageSelected(int position) {
            ClickTracer.enterPageSelected(position);
            try {
                ClickTracer.exitPageSelected();
            } catch (Throwable t) {
                ClickTracer.exitPageSelected();
                throw t;
            }
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }
    };

    public Banner(Context context) {
        this(context, null);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Field initializers, including the default listener, have already run once super()
        // returns, so init can register that listener.
        init();
    }

    /**
     * 
     * <p>
     * 添加viewPager切换时的监听器。
     * 
     * @param listener
     */
    @Override
    public void addOnPageChangeListener(OnPageChangeListener listener) {

        // The field keeps only the latest listener; listeners added earlier stay registered with
        // ViewPager, so the default one keeps firing after callers add their own.
        onPageChangeListener = listener;
        super.addOnPageChangeListener(listener);
    }

    /**
     * 
     * <p>
     * ViewPager的初始化，并启动自动轮播
     * <p>
     */
    public final void init() {

        this.self = this;
        // bannerAdapter has no value yet at this point; a real adapter arrives through
        // setBannerAdapter.
        this.setAdapter(bannerAdapter);
        // 初始化定时切换handler
        handler = new PageSwitchHandler();
        // 初始化广告Views
        displayViews = new ArrayList<View>();
        timer = new Timer();
        timerTask = new AutoSlideTask();
        // This first schedule is replaced when the view attaches, because onAttachedToWindow
        // rebuilds the timer before starting it again.
        startTimer();
        self.addOnPageChangeListener(onPageChangeListener);
    }

    /**
     * 
     * <p>
     * 重载该方法，使得该ViewPager的父容器不拦截自己的滑动事件
     * <p>
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // Keeps ancestors such as a scrolling list from taking over horizontal swipes; it assumes
        // the Banner has a parent whenever it is touched.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(event);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        resetTimer();
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Stops auto-sliding while off screen; a cancelled Timer cannot take new tasks, which is
        // why reattaching goes through resetTimer.
        timer.cancel();
        super.onDetachedFromWindow();
    }

    /***
     * 
     * <p>
     * 启动自动轮播
     * <p>
     */

    public void startTimer() {
        // Delays are in milliseconds: the first page change comes after startTime (5000 by
        // default), then one every changeTime. On any later call, resetTimer must run first,
        // because a TimerTask can be scheduled only once.
        timer.schedule(timerTask, startTime, changeTime);
    }

    /***
     * 
     * <p>
     * 重置自动轮播
     * <p>
     */

    public void resetTimer() {

        // Cancels pending slides and prepares a fresh Timer and task without scheduling them;
        // startTimer must be called to resume.
        timer.cancel();
        timer = new Timer();
        timerTask = new AutoSlideTask();
    }

    public PagerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    public Handler getBannerHandler() {
        return handler;
    }

    public int getChangeTime() {
        return changeTime;
    }

    public List<View> getDisplayViews() {
        return displayViews;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return onPageChangeListener;
    }

    public int getStartTime() {
        return startTime;
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    public List<View> getdisplayViews() {
        return displayViews;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN : {
                // Pauses auto-sliding while the finger is down; UP or CANCEL restarts it with the
                // full startTime delay.
                resetTimer();
                break;
            }
            case MotionEvent.ACTION_UP : {
                resetTimer();
                startTimer();
                break;
            }
            case MotionEvent.ACTION_CANCEL : {
                resetTimer();
                startTimer();
                break;
            }
        }
        return super.onTouchEvent(event);
    }

    public void setBannerAdapter(PagerAdapter bannerAdapter) {
        this.bannerAdapter = bannerAdapter;
        // self is this same instance.
        this.self.setAdapter(bannerAdapter);
    }

    public void setBannerHandler(PageSwitchHandler bannerHandler) {
        this.handler = bannerHandler;
    }

    public void setChangeTime(int changeTime) {
        this.changeTime = changeTime;
    }

    public void setDisplayViews(List<View> displayViews) {
        this.displayViews = displayViews;
        // displayViews must be non-null, because its size is logged.
        Logger.log(Log.DEBUG, "zlt ------- Banner View size " + displayViews.size());
        if (bannerAdapter != null) {
            bannerAdapter.notifyDataSetChanged();
        }
    }

    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public void setdisplayViews(List<View> views) {
        this.displayViews = views;
    }

    /**
     * 
     * <p>
     * ViewPager翻页的消息Handler
     * <p>
     */

    public class PageSwitchHandler extends Handler {

        public PageSwitchHandler() {
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Runs on the Handler's thread, so the ViewPager is not changed from the Timer thread;
            // e.g. from item 2 it requests item 3.
            self.setCurrentItem(self.getCurrentItem() + 1);
        }
    }

    /**
     * 
     * <p>
     * 用来实现定时翻页的TimerTask的子类。
     * <p>
     */
    public class AutoSlideTask extends TimerTask {

        public AutoSlideTask() {
        }

        @Override
        public void run() {
            // Checked on every tick, so auto-sliding begins as soon as an adapter with two or more
            // pages is set, with no restart needed.
            if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
                Message msg = new Message();
                msg.setData(null);
                handler.sendMessage(msg);
            }
        }
    }

}
