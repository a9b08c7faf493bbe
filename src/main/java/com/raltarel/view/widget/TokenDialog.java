package com.raltarel.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.fxtoken.TokenUtil;

/**
 * The dynamic token in a dialog: the token's characters, the progress of its minute and the
 * token menu, driven by TokenUtil from the views it looks up; TokenUtil lets go when it closes.
 */
public class TokenDialog extends Dialog implements DialogInterface.OnDismissListener {

    private static final int[] DIGIT_IDS = {R.id.token_number_1, R.id.token_number_2,
        R.id.token_number_3, R.id.token_number_4, R.id.token_number_5, R.id.token_number_6,
        R.id.token_number_7, R.id.token_number_8};

    private final Activity activity;
    private TokenUtil tokenUtil;

    public TokenDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        setOnDismissListener(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout tokenView = new FrameLayout(activity);
        tokenView.setId(R.id.token_view);
        tokenView.setBackgroundColor(Color.WHITE);
        LinearLayout column = new LinearLayout(activity);
        column.setOrientation(LinearLayout.VERTICAL);
        column.setPadding(40, 40, 40, 40);
        LinearLayout digits = new LinearLayout(activity);
        digits.setGravity(Gravity.CENTER);
        for (int id : DIGIT_IDS) {
            TextView digit = new TextView(activity);
            digit.setId(id);
            digit.setTextSize(TypedValue.COMPLEX_UNIT_SP, 28);
            digit.setTextColor(Color.BLACK);
            digit.setPadding(6, 0, 6, 0);
            digits.addView(digit);
        }
        ImageButton more = new ImageButton(activity);
        more.setId(R.id.token_more);
        more.setImageResource(android.R.drawable.ic_menu_more);
        digits.addView(more);
        column.addView(digits);
        ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
        bar.setId(R.id.token_bar);
        // TokenUtil's timer ticks every 100 ms through one minute.
        bar.setMax(600);
        column.addView(bar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT));
        tokenView.addView(column);
        setContentView(tokenView);
        tokenUtil = new TokenUtil(activity);
        tokenUtil.onCreate(tokenView);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (tokenUtil != null) {
            tokenUtil.onDestroy();
            tokenUtil = null;
        }
    }
}
