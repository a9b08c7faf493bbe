package com.raltarel.civetphone.app.ui.phonemeeting.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The phone-meeting picker's panel of chosen participants, laid out in a row.
 */
public class MeetingPanel extends LinearLayout {

    public MeetingPanel(Context context) {
        super(context);
    }

    public MeetingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
