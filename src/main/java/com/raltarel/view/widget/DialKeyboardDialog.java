package com.raltarel.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import util.CallManager;

/**
 * The call screen's keypad: each key sends its tone into the call and adds its digit to the line
 * above; the hang-up key ends the call through the screen's listener, and hide closes the pad.
 */
public class DialKeyboardDialog {

    private static final String KEYS = "123456789*0#";

    private final Context context;
    private final View.OnClickListener hangUpListener;
    private Dialog dialog;
    private TextView digits;

    public DialKeyboardDialog(Context context, View.OnClickListener hangUpListener) {
        this.context = context;
        this.hangUpListener = hangUpListener;
    }

    public void showDialog() {
        LinearLayout column = new LinearLayout(context);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setBackgroundColor(Color.DKGRAY);
        column.setPadding(20, 20, 20, 20);
        digits = new TextView(context);
        digits.setTextColor(Color.WHITE);
        digits.setTextSize(24);
        digits.setGravity(Gravity.CENTER);
        column.addView(digits);
        for (int row = 0; row < 4; row++) {
            LinearLayout line = new LinearLayout(context);
            for (int col = 0; col < 3; col++) {
                final char key = KEYS.charAt(row * 3 + col);
                Button button = new Button(context);
                button.setText(String.valueOf(key));
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        digits.append(String.valueOf(key));
                        CallManager.getInstance().sendDtmf(context.getContentResolver(), key);
                    }
                });
                line.addView(button, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            }
            column.addView(line);
        }
        LinearLayout bottom = new LinearLayout(context);
        Button hangUp = new Button(context);
        hangUp.setText(R.string.hang_up);
        hangUp.setTextColor(Color.RED);
        hangUp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                hangUpListener.onClick(v);
            }
        });
        Button hide = new Button(context);
        hide.setText(R.string.cancel);
        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        bottom.addView(hangUp, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        bottom.addView(hide, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        column.addView(bottom);
        dialog = new Dialog(context);
        dialog.setContentView(column);
        dialog.show();
    }
}
