package com.raltarel.view.widget.voice;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * The hold-to-talk button of the chat input: the screen's touch listener records while it is held
 * and changes its label.
 */
public class VoiceRecorder extends Button {

    public VoiceRecorder(Context context) {
        super(context);
    }

    public VoiceRecorder(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public VoiceRecorder(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
