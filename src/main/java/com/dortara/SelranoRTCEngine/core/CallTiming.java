/*
 * Counts elapsed call seconds on a java.util.Timer and pushes each new count to the StatusObserver
 * given at construction; start resets the count to zero, and stop ends the timer and returns the
 * count.
 */
package com.dortara.SelranoRTCEngine.core;

import java.util.Observable;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 计时  状态改变时 执行  记录通话时长等
 */

public class CallTiming extends Observable{

    private TimerTask task;
    private Timer timer;
    private int time;

    CallTiming(StatusObserver statusObserver){
        addObserver(statusObserver);
    }

    public void start(){
        time = 0;
        timer = new Timer();
        task = new TimerTask() {
            @Override
            public void run() {
                time += 1;
                updateTime(time);
            }
        };
        // The first tick comes after one second and then once a second, so stopping after 3.5
        // seconds returns 3.
        timer.schedule(task,1000,1000);
    }

    public int stop(){
        if (task != null){
            task.cancel();
            task = null;
        }
        if (timer != null){
            timer.cancel();
            timer = null;
        }
        return time;
    }

    private void updateTime(int time){
        setChanged();
        notifyObservers(time);
    }

}
