/*
 * A LinearLayout that inflates the reset-password layout into itself and attaches the given click
 * listener to that layout's confirm button.
 */
package com.raltarel.view.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;

import com.raltarel.civetphone.R;

public class ResetPasswordView extends LinearLayout {
    public View.OnClickListener clickListener;
    public Context context;

    public View view;

    public Button confirmButton;

    /**
     * Only this constructor sets clickListener; the two XML constructors call initView while it is
     * still null.
     */
    public ResetPasswordView(Context context, View.OnClickListener clickListener) {
        super(context);
        this.context = context;
        this.clickListener = clickListener;
        initView();
    }

    public ResetPasswordView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initView();
    }

    public ResetPasswordView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        initView();
    }

    public final void initView() {
        view = LayoutInflater.from(context).inflate(R.layout.reset_password_layout, this);

        confirmButton = (Button) view.findViewById(R.id.btn_alertdialog_confirm);
        // A null listener leaves the confirm button with no click handler.
        confirmButton.setOnClickListener(clickListener);
    }
}
