/*
 * Edits a do-not-disturb setting held in a ConfigOptions object. Its selected index is the on/off
 * state, its description is the start time and its name is the end time, both as "HH:MM" text.
 * init loads these into a switch and two time rows. The click, checked-change and time-set
 * listeners then change the object in memory and record in changedItems which items were edited.
 * Nothing is written until onPause, which passes the object and the change list to saveSliptSwitch
 * and copies the same values into the user's shared preferences.
 */
package com.raltarel.civetphone.app.ui;

import android.app.TimePickerDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.TimePicker;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import app.dialog.DialogHelper;

import logging.Logger;

import app.model2.ConfigOptions;

import trace.ClickTracer;

import app.util.SelranoUtil;

public class NoDisturbActivity extends BaseActivity
{
    /**
     * Holds the do-not-disturb values being edited. Every listener reads and writes this one
     * instance, and onResume replaces it with whatever getSliptSwitch then returns.
     */
    private ConfigOptions      splitSwitch;

    private Switch             noDisturbSwitch;

    private RelativeLayout     startTimeLayout;

    private RelativeLayout     endTimeLayout;

    private TextView           startTimeText;

    private TextView           endTimeText;

    /**
     * Names of edited items ("disturbtype", "startTime", "endTime") handed to saveSliptSwitch on
     * pause. "startTime" and "endTime" are appended on each accepted pick, so they can appear more
     * than once.
     */
    private List<String>       changedItems     = new ArrayList<String>();

    /**
     * Opened lazily by whichever callback needs it first. onPause writes the setting into it.
     */
    private SharedPreferences  prefs;

    private void init()
    {
        splitSwitch = getSliptSwitch();
        noDisturbSwitch = (Switch) findViewById(R.id.no_disturb);
        startTimeLayout = (RelativeLayout) findViewById(R.id.start_time_layout);
        endTimeLayout = (RelativeLayout) findViewById(R.id.end_time_layout);
        startTimeText = (TextView) findViewById(R.id.start_time_text);
        endTimeText = (TextView) findViewById(R.id.end_time_text);
        // The stored times are read once into final locals for the initial display. The picker
        // click handlers below parse the current values.
        final String startTime = splitSwitch.getDescription();
        final String endTime = splitSwitch.getName();
        // An empty stored value means no time has been set yet, so the row shows a default that
        // matches the default hour the picker handler uses.
        if (startTime.length() == 0)
        {
            startTimeText.setText("23:00");
        }
        else
        {
            startTimeText.setText(startTime);
        }
        if (endTime.length() == 0)
        {
            endTimeText.setText("06:00");
        }
        else
        {
            endTimeText.setText(endTime);
        }
        // Only an index of exactly 1 turns the switch on here. The change listener is not attached
        // yet, so this call records no change.
        if (splitSwitch.getSelectedIndex() == 1)
        {
            noDisturbSwitch.setChecked(true);
        }
        else
        {
            noDisturbSwitch.setChecked(false);
        }

        startTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ClickTracer.enterClick(view);
                try
                {
                    int hour = 23;
                    int minute = 0;
                    String startTime = splitSwitch.getDescription();
                    if (startTime.length() > 0)
                    {
                        // Parses "HH:MM" by position, so the stored text must be at least five
                        // characters with the colon at index 2. For "07:30" the leading "0"
                        // selects the single digit, giving hour 7. The minute test on index 3
                        // works the same way, so "23:05" gives hour 23 and minute 5.
                        hour = startTime.substring(0, 1).equals("0") ? Integer.valueOf(startTime.substring(1, 2)) : Integer.valueOf(startTime.substring(0, 2));
                        minute = startTime.substring(3, 4).equals("0") ? Integer.valueOf(startTime.substring(4, 5)) : Integer.valueOf(startTime.substring(3, 5));
                    }
                    // The final true makes a 24-hour picker, and the chosen time is delivered to
                    // startTimeListener.
                    new TimePickerDialog(NoDisturbActivity.this, TimePickerDialog.THEME_DEVICE_DEFAULT_DARK, startTimeListener, hour, minute, true).show();
                }
                finally
                {
                    ClickTracer.exitClick();
                }
            }
        });

        endTimeLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                ClickTracer.enterClick(view);
                try
                {
                    int hour = 6;
                    int minute = 0;
                    // Mirrors the start-time handler, but reads the end time from the name and
                    // falls back to 06:00.
                    String endTime = splitSwitch.getName();
                    if (endTime.length() > 0)
                    {
                        hour = endTime.substring(0, 1).equals("0") ? Integer.valueOf(endTime.substring(1, 2)) : Integer.valueOf(endTime.substring(0, 2));
                        minute = endTime.substring(3, 4).equals("0") ? Integer.valueOf(endTime.substring(4, 5)) : Integer.valueOf(endTime.substring(3, 5));
                    }
                    new TimePickerDialog(NoDisturbActivity.this, TimePickerDialog.THEME_DEVICE_DEFAULT_DARK, endTimeListener, hour, minute, true).show();
                }
                finally
                {
                    ClickTracer.exitClick();
                }
            }
        });

        noDisturbSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean open)
            {
                if (prefs == null)
                {
                    prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
                }
                // Toggling means that switching off and back on leaves "disturbtype" out of the
                // list, so a net-unchanged state is not reported as an edit.
                if(changedItems.contains("disturbtype")){
                    changedItems.remove("disturbtype");
                }else {
                    changedItems.add("disturbtype");
                }

                if (open)
                {
                    // Both branches store the device's current time zone ID along with the state,
                    // so the zone recorded is the one in effect at the last toggle.
                    splitSwitch.setSelectedIndex(1);
                   
                    splitSwitch.setAvatar(Calendar.getInstance().getTimeZone().getID());
                 
                    // The time rows are shown only while the mode is on.
                    startTimeLayout.setVisibility(View.VISIBLE);
                    endTimeLayout.setVisibility(View.VISIBLE);
                }
                else
                {
                    splitSwitch.setSelectedIndex(0);
                   
                    splitSwitch.setAvatar(Calendar.getInstance().getTimeZone().getID());
                   
                    startTimeLayout.setVisibility(View.GONE);
                    endTimeLayout.setVisibility(View.GONE);
                }
            }
        });

        Logger.log(Log.DEBUG, "do====spiltSwitch.getNoDisturb:" + splitSwitch.getSelectedIndex());
        // Runs after the listener is attached, and treats any index of 1 or more as on, unlike the
        // check above, which needs exactly 1. For an index of 2 the switch was first set off, so
        // setChecked(true) here fires the listener, which stores index 1 and records
        // "disturbtype". When the checked state does not change the listener does not fire, which
        // is why visibility is also set here directly.
        if (splitSwitch.getSelectedIndex() >= 1)
        {
            noDisturbSwitch.setChecked(true);
            startTimeLayout.setVisibility(View.VISIBLE);
            endTimeLayout.setVisibility(View.VISIBLE);
            if (splitSwitch.getDescription().length() > 0)
                startTimeText.setText(splitSwitch.getDescription());
            if (splitSwitch.getName().length() > 0)
                endTimeText.setText(splitSwitch.getName());
        }
        else
        {
            noDisturbSwitch.setChecked(false);
            startTimeLayout.setVisibility(View.GONE);
            endTimeLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 开始时间修改
     */
    private TimePickerDialog.OnTimeSetListener startTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int j)
        {
            // Zero-pads both parts to the "HH:MM" form the click handlers parse, so hour 9 and
            // minute 5 give "09:05".
            String hour = i < 10 ? "0" + i : "" + i;
            String minute = j < 10 ? "0" + j : "" + j;
            final String time = hour + ":" + minute;
            if (prefs == null)
            {
                prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
            }

            // If the displayed end text equals the picked time, a toast is shown and the stored
            // start time and its row stay unchanged.
            if (endTimeText.getText().equals(time))
            {
                ToastUtil.show(context.getResources().getString(R.string.start_time_reset));
            }
            else
            {
                splitSwitch.setDescription(time);
                startTimeText.setText(time);
                changedItems.add("startTime");
            }
        }
    };

    /**
     * 结束时间修改
     */
    private TimePickerDialog.OnTimeSetListener endTimeListener = new TimePickerDialog.OnTimeSetListener()
    {
        @Override
        public void onTimeSet(TimePicker timePicker, int i, int j)
        {
            String hour = i < 10 ? "0" + i : "" + i;
            String minute = j < 10 ? "0" + j : "" + j;
            final String time = hour + ":" + minute;
            if (prefs == null)
            {
                prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
            }

            // Same rule for the end time, checked against the displayed start text.
            if (startTimeText.getText().equals(time))
            {
                ToastUtil.show(context.getResources().getString(R.string.end_time_reset));
            }
            else
            {
                splitSwitch.setName(time);
                endTimeText.setText(time);
                changedItems.add("endTime");
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.nodisturb_setting);
        if (Build.VERSION.SDK_INT >= 21)
            getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
        initTopBar(getResources().getString(R.string.no_disturb_mode));
        newAlertDialogUtil = new DialogHelper(this);
        splitSwitch = getSliptSwitch();
        init();
        // Discards anything the listener recorded while init set the switch, so only the user's
        // own edits reach saveSliptSwitch.
        changedItems.clear();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Runs on every pause, not only when the screen closes, so leaving the screen in any way
        // passes the current edits on.
        saveSliptSwitch(splitSwitch, changedItems);
        if (prefs == null)
        {
            prefs = context.getSharedPreferences(SelranoUtil.userPrefsName, Context.MODE_PRIVATE);
        }
        // apply queues the write asynchronously, so onPause returns without waiting for storage.
        prefs.edit().putInt("no_disturb", splitSwitch.getSelectedIndex())
                .putString("no_disturb_start_time", splitSwitch.getDescription())
                .putString("no_disturb_end_time", splitSwitch.getName())
                .putString("no_disturb_time_zone", splitSwitch.getTimeZone())
                .apply();

    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Replaces the edited object on return. The views keep the text and checked state that
        // init gave them.
        splitSwitch = getSliptSwitch();
    }
}
