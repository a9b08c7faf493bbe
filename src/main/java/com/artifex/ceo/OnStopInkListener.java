/*
 * Callback fired when annotation (ink) input is stopped.
 */
package com.artifex.ceo;

public interface OnStopInkListener {
    // 停止批注时调用
    public void onStopInk();
}
