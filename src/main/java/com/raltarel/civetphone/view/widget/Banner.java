/*
 * A ViewPager that moves forward one page at a fixed interval. A java.util.Timer runs
 * AutoScrollTask on its own thread, and the task posts an empty Message to AutoScrollHandler,
 * which changes pages on the thread that built the view. The timer is rebuilt on attach, cancelled
 * on detach, paused on finger down, and restarted on up or cancel. startTime and changeTime, in
 * milliseconds, are read only when startTimer schedules. Paging needs setBannerAdapter; with no
 * adapter or a single page the ticks do nothing.
 */
package com.raltarel.civetphone.view.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import logging.Logger;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 轮播控件的实现类
 */
public class Banner extends ViewPager {
    private int startTime = 5000; // 起始时间
    private int changeTime = 5000; // 切换时间间隔
    /**
     * Always this view; the handler and setters act through it.
     */
    private Banner pager;
    private Handler autoScrollHandler;
    private PagerAdapter bannerAdapter;
    private List<View> displayViews;
    private Timer timer;
    private TimerTask timerTask;
    private OnPageChangeListener pageChangeListener = new BannerPageListener(
            this);

    public Banner(Context context) {
        super(context);
        initialize();
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    private void initialize() {
        pager = this;

        pager.setAdapter(bannerAdapter);
        // The Handler is tied to the constructing thread's Looper, so page changes run there
        // rather than on the Timer thread.
        autoScrollHandler = new AutoScrollHandler();
        displayViews = new ArrayList<View>();
        timer = new Timer();
        timerTask = new AutoScrollTask();
        // Schedules at construction and again on attach; startTimer cancels the previous timer
        // each time, so only one runs.
        startTimer();
        pager.setOnPageChangeListener(pageChangeListener);
    }

    private void startTimer() {
        // A scheduled or cancelled Timer cannot take the task again, so both are replaced.
        timer.cancel();
        timer = new Timer();
        timerTask = new AutoScrollTask();
        timer.schedule(timerTask, startTime, changeTime);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // onDetachedFromWindow cancels the timer, and a cancelled Timer can't be reused, so a
        // re-attached banner needs a new one to keep scrolling.
        startTimer();
    }

    @Override
    protected void onDetachedFromWindow() {
        timer.cancel();
        super.onDetachedFromWindow();
    }

    /**
     * 让ViewPager出现ScrollView套ViewPager滑动冲突现象，的解决方法1
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Runs on every event, so the parent can't take over a horizontal swipe partway through.
        getParent().requestDisallowInterceptTouchEvent(true);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * 按下时暂停自动轮播，抬起或取消时重新开始
     */
    @Override
    public boolean onTouchEvent(MotionEvent arg0) {
        switch (arg0.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The new Timer is left unscheduled, so nothing fires until up or cancel calls
                // startTimer, and detach can still cancel it.
                timer.cancel();
                timer = new Timer();
                timerTask = new AutoScrollTask();
                break;
            case MotionEvent.ACTION_MOVE:
                break;
            case MotionEvent.ACTION_UP:
                startTimer();
                break;
            case MotionEvent.ACTION_CANCEL:
                startTimer();
                break;
            default:
                break;
        }

        return super.onTouchEvent(arg0);
    }

    /*******************************************************************************
     * 自定义 获取 方法
     ******************************************************************************/

    public List<View> getdisplayViews() {
        return displayViews;
    }

    /**
     * Unlike setDisplayViews, this stores the list without notifying the adapter.
     */
    public void setdisplayViews(List<View> displayViews) {
        this.displayViews = displayViews;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * Takes effect at the next startTimer, meaning the next attach or finger up.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(int changeTime) {
        this.changeTime = changeTime;
    }

    public Handler getBannerHandler() {
        return autoScrollHandler;
    }

    public void setBannerHandler(AutoScrollHandler autoScrollHandler) {
        this.autoScrollHandler = autoScrollHandler;
    }

    public List<View> getDisplayViews() {
        return displayViews;
    }

    public void setDisplayViews(List<View> displayViews) {
        this.displayViews = displayViews;
        Logger.log(Log.DEBUG, new Object[]{"pqn ------- Banner View size " + displayViews.size()});
        // Needs setBannerAdapter first, since it notifies bannerAdapter.
        bannerAdapter.notifyDataSetChanged();
    }

    public TimerTask getTimerTask() {
        return timerTask;
    }

    public void setTimerTask(TimerTask timerTask) {
        this.timerTask = timerTask;
    }

    public OnPageChangeListener getOnPageChangeListener() {
        return pageChangeListener;
    }

    @Override
    public void setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        this.pageChangeListener = onPageChangeListener;
        // The stored field and the ViewPager both get the new listener, so it replaces the default
        // BannerPageListener.
        super.setOnPageChangeListener(pageChangeListener);
    }

    private final class AutoScrollTask extends TimerTask {
        @Override
        public void run() {
            // Runs on the Timer thread; it only posts a message and never touches the view
            // directly.
            if (bannerAdapter != null && bannerAdapter.getCount() > 1) {
                Message message = new Message();
                message.setData(null);
                autoScrollHandler.sendMessage(message);
            }
        }
    }

    private final class AutoScrollHandler extends Handler {
        @Override
        public final void handleMessage(Message msg) {
            super.handleMessage(msg);

            // Each tick moves to the next index; on the last page ViewPager clamps the index, so
            // the page stays put.
            pager.setCurrentItem(pager.getCurrentItem() + 1);
        }
    }

    public PagerAdapter getBannerAdapter() {
        return bannerAdapter;
    }

    public void setBannerAdapter(PagerAdapter bannerAdapter) {
        this.bannerAdapter = bannerAdapter;
        // The adapter is stored for AutoScrollTask's page-count check and handed to the ViewPager.
        pager.setAdapter(bannerAdapter);
    }

}
