package com.raltarel.civetphone.view.widget.UserInfoSet;

import android.view.View;

/**
 * Told which SlipButton was switched and the state it settled in.
 */
public interface OnSlipChangedListener {
    void onSlipChanged(View view, boolean checked);
}
