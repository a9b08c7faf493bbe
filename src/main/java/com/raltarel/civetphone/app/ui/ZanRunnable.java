/*
 * Replays a deferred like tap by calling the listener's onClick with the activity's like button.
 */
package com.raltarel.civetphone.app.ui;

public class ZanRunnable implements Runnable{
    public final ZanClickListener clickListener;

    public ZanRunnable(ZanClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public void run() {
        clickListener.onClick(clickListener.imageActivity.jumpZanBtn);
    }
}
