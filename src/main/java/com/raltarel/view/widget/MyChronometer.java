package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Chronometer;

/**
 * The call screen's timer: a Chronometer (MM:SS, then H:MM:SS) that startTimer and stopTimer run
 * and halt; the text keeps the time reached when it stops.
 */
public class MyChronometer extends Chronometer {

    private boolean running;

    public MyChronometer(Context context) {
        super(context);
    }

    public MyChronometer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void startTimer() {
        running = true;
        start();
    }

    public void stopTimer() {
        running = false;
        stop();
    }

    public boolean isRunning() {
        return running;
    }
}
