package com.raltarel.civetphone.view.widget.UserInfoSet;

/**
 * Told the state a SlipButton settled in after the user switched it.
 */
public interface OnSlipStateListener {
    void onSlipStateChanged(boolean checked);
}
