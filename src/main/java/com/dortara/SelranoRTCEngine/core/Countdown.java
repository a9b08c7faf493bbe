/*
 * Enforces a ring timeout. Once registered with EngineManager's StatusObservable, a CALLING or
 * CALLED status starts a one-second countdown, and reaching zero sets TIMEOUT_FAILED for the
 * caller or TIMEOUT_FREE for the callee. Any other status stops the timer and unregisters this
 * object, so the countdown runs only while the call is still ringing. startCountdown must be
 * called before the status change it is meant to react to.
 */
package com.dortara.SelranoRTCEngine.core;

import com.dortara.SelranoRTCEngine.util.LogUtils;

import java.util.Observable;
import java.util.Observer;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 倒计时管理
 */
public class Countdown implements Observer{
    /**
     * start() resets this to the timeout the constructor was given, counted down in one-second
     * ticks.
     */
    private long countdownTime = 60000;
    /**
     * Kept unchanged so that each start can restore the full timeout.
     */
    private final long timeoutTime;
    private TimerTask task;
    private Timer timer;
    public Countdown(long time){
        countdownTime = time;
        timeoutTime = time;
    }

    /**
     * 开始倒计时
     */
    public void startCountdown(){
        EngineManager.INSTANCE.observable.addObserver(this);
    }

    @Override
    public void update(Observable o, Object arg) {
        if (o instanceof StatusObservable){
            // The cast relies on every StatusObservable notification carrying a CallStatus.
            switch ((StatusObservable.CallStatus)arg){
                case CALLING:
                    start(new TimeUp() {
                        @Override
                        public void onTimeUp() {
                            EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.TIMEOUT_FAILED);
                        }
                    });
                    break;
                case CALLED:
                    start(new TimeUp() {
                        @Override
                        public void onTimeUp() {
                            EngineManager.INSTANCE.observable.setMeasurements(StatusObservable.CallStatus.TIMEOUT_FREE);
                        }
                    });
                    break;
                // Any other status, such as CONNECTED or HANG_UP, means ringing has ended; the
                // timer is dropped and this object unregisters, so a later call needs
                // startCountdown again.
                default:
                    if (timer != null){
                        timer.cancel();
                        timer = null;
                    }
                    if (task != null){
                        task.cancel();
                        task = null;
                    }
                    EngineManager.INSTANCE.observable.deleteObserver(this);
                    break;
            }
        }
    }

    private void start(final TimeUp timeUp){
        // Each start refills the countdown; 60000 ms, for example, gives 60 one-second ticks
        // before the timeout fires.
        countdownTime = timeoutTime;
        if (timer == null){
            timer = new Timer();
        }
        if (task == null) {
            task = new TimerTask() {
                @Override
                public void run() {
                    // Ticks start one second after scheduling and reach 0 once the timeout has
                    // elapsed.
                    countdownTime -= 1000;
                    LogUtils.d(" countdownTime " + countdownTime);
                    if (countdownTime <= 0){
                        // Cancels this task so no further tick fires; the timeout status is set
                        // before the fields are cleared and this object unregisters.
                        cancel();
                        timeUp.onTimeUp();
                        if (timer != null){
                            timer.cancel();
                            timer = null;
                        }
                        if (task != null){
                            task.cancel();
                            task = null;
                        }
                        EngineManager.INSTANCE.observable.deleteObserver(Countdown.this);
                    }
                }
            };
        }
        timer.schedule(task,1000,1000);
    }

    interface TimeUp{
        void onTimeUp();
    }

}
