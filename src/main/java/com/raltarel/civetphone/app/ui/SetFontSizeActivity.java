/*
 * Lets the user pick one of five body text sizes and shows which one is current. onCreate opens
 * the user preferences file, wires the five rows to saveBodySize with positions 0 to 4, looks up
 * each row's label and icon, and marks the size reported by getSliptSwitch. A click stores the
 * position under body_size and re-marks the rows through applyFontSize. applyFontSize bolds the
 * chosen row's label and gives it the fat circle.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.model2.ConfigOptions;

import trace.ClickTracer;

import app.util.SelranoUtil;

/**
 * 设置
 */

public class SetFontSizeActivity extends BaseActivity {

    /**
     * Opened in onCreate before any row listener can fire; saveBodySize writes body_size into it.
     */
    public SharedPreferences prefs;

    /**
     * Row n, from 1 to 5, saves position n minus 1, so a click on size3Layout stores 2.
     */
    public LinearLayout size1Layout;
    public LinearLayout size2Layout;
    public LinearLayout size3Layout;
    public LinearLayout size4Layout;
    public LinearLayout size5Layout;

    /**
     * Label and icon for each row; applyFontSize bolds and fattens the chosen pair and resets the
     * other four.
     */
    public TextView size1Text;
    public TextView size2Text;
    public TextView size3Text;
    public TextView size4Text;
    public TextView size5Text;

    public ImageView size1Image;
    public ImageView size2Image;
    public ImageView size3Image;
    public ImageView size4Image;
    public ImageView size5Image;

    public Switch followSystemSwitch;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_font_size);
        // Private mode makes the file readable only by this app, and the file name is shared
        // through SelranoUtil.userPrefsName.
        prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);

        initTopBar(this.getResources().getString(R.string.body_size));

        followSystemSwitch = (Switch) findViewById(R.id.follow_system_fontsize);
        followSystemSwitch.setOnCheckedChangeListener(SetFontSizeActivity::onFollowSystemChanged);

        size1Layout = (LinearLayout) findViewById(R.id.fontsize_1);
        // Each row's lambda brackets its handler with ClickTracer in try/finally, so onClickEnd
        // runs even if saving throws.
        size1Layout.setOnClickListener(view -> {
            ClickTracer.onClickStart(view);
            try {
                onSize1Click(view);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        size2Layout = (LinearLayout) findViewById(R.id.fontsize_2);
        size2Layout.setOnClickListener(view -> {
            ClickTracer.onClickStart(view);
            try {
                onSize2Click(view);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        size3Layout = (LinearLayout) findViewById(R.id.fontsize_3);
        size3Layout.setOnClickListener(view -> {
            ClickTracer.onClickStart(view);
            try {
                onSize3Click(view);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        size4Layout = (LinearLayout) findViewById(R.id.fontsize_4);
        size4Layout.setOnClickListener(view -> {
            ClickTracer.onClickStart(view);
            try {
                onSize4Click(view);
            } finally {
                ClickTracer.onClickEnd();
            }
        });
        size5Layout = (LinearLayout) findViewById(R.id.fontsize_5);
        size5Layout.setOnClickListener(view -> {
            ClickTracer.onClickStart(view);
            try {
                onSize5Click(view);
            } finally {
                ClickTracer.onClickEnd();
            }
        });


        // These are looked up after the listeners are set, which works because no click is handled
        // until onCreate returns; applyFontSize below needs all ten assigned first.
        size1Text = (TextView) findViewById(R.id.fontsize_txt1);
        size2Text = (TextView) findViewById(R.id.fontsize_txt2);
        size3Text = (TextView) findViewById(R.id.fontsize_txt3);
        size4Text = (TextView) findViewById(R.id.fontsize_txt4);
        size5Text = (TextView) findViewById(R.id.fontsize_txt5);

        size1Image = (ImageView) findViewById(R.id.fontsize_img_1);
        size2Image = (ImageView) findViewById(R.id.fontsize_img_2);
        size3Image = (ImageView) findViewById(R.id.fontsize_img_3);
        size4Image = (ImageView) findViewById(R.id.fontsize_img_4);
        size5Image = (ImageView) findViewById(R.id.fontsize_img_5);

        // The initial mark comes from getSliptSwitch().getSize(), not from the body_size
        // preference written by saveBodySize; a size outside 0 to 4 leaves every row as the layout
        // draws it.
        ConfigOptions configOptions = getSliptSwitch();
        applyFontSize(configOptions.getSize());
    }

    public static void onFollowSystemChanged(CompoundButton compoundButton, boolean isChecked) {

    }

    /**
     * Each handler ignores the clicked view and passes its own fixed position.
     */
    private void onSize1Click(View view) {
        saveBodySize(0);
    }

    private void onSize2Click(View view) {
        saveBodySize(1);
    }

    private void onSize3Click(View view) {
        saveBodySize(2);
    }

    private void onSize4Click(View view) {
        saveBodySize(3);
    }

    private void onSize5Click(View view) {
        saveBodySize(4);
    }
    

    /**
     * apply updates the in-memory preferences at once and writes the file in the background, so
     * the row marking that follows does not wait on disk.
     */
    public final void saveBodySize(int position) {
        prefs.edit().putInt("body_size", position).apply();
        this.applyFontSize(position);
    }

    /**
     * The position selects the row: 3, for example, bolds size4Text, gives size4Image the fat
     * circle and sets the other four to normal and thin. A position outside 0 to 4 matches no case
     * and changes nothing.
     */
    public final void applyFontSize(int position) {
        switch (position) {
            case 0:
                size1Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                size1Image.setImageResource(R.drawable.fat_round_blue);
                size2Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size2Image.setImageResource(R.drawable.thin_round_blue);
                size3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size3Image.setImageResource(R.drawable.thin_round_blue);
                size4Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size4Image.setImageResource(R.drawable.thin_round_blue);
                size5Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size5Image.setImageResource(R.drawable.thin_round_blue);
                break;
            case 1:
                size1Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size1Image.setImageResource(R.drawable.thin_round_blue);
                size2Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                size2Image.setImageResource(R.drawable.fat_round_blue);
                size3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size3Image.setImageResource(R.drawable.thin_round_blue);
                size4Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size4Image.setImageResource(R.drawable.thin_round_blue);
                size5Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size5Image.setImageResource(R.drawable.thin_round_blue);
                break;
            case 2:
                size1Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size1Image.setImageResource(R.drawable.thin_round_blue);
                size2Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size2Image.setImageResource(R.drawable.thin_round_blue);
                size3Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                size3Image.setImageResource(R.drawable.fat_round_blue);
                size4Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size4Image.setImageResource(R.drawable.thin_round_blue);
                size5Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size5Image.setImageResource(R.drawable.thin_round_blue);
                break;
            case 3:
                size1Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size1Image.setImageResource(R.drawable.thin_round_blue);
                size2Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size2Image.setImageResource(R.drawable.thin_round_blue);
                size3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size3Image.setImageResource(R.drawable.thin_round_blue);
                size4Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                size4Image.setImageResource(R.drawable.fat_round_blue);
                size5Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size5Image.setImageResource(R.drawable.thin_round_blue);
                break;
            case 4:
                size1Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size1Image.setImageResource(R.drawable.thin_round_blue);
                size2Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size2Image.setImageResource(R.drawable.thin_round_blue);
                size3Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size3Image.setImageResource(R.drawable.thin_round_blue);
                size4Text.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
                size4Image.setImageResource(R.drawable.thin_round_blue);
                size5Text.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                size5Image.setImageResource(R.drawable.fat_round_blue);
                break;
        }
    }



}
