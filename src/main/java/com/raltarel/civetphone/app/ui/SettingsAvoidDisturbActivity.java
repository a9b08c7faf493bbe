package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.model.bean.SwitchConfig;

public class SettingsAvoidDisturbActivity extends BaseTopBarActivity {
	private RelativeLayout allDayRow;
	private RelativeLayout timeRangeRow;
	private RelativeLayout customRow;
	ImageView allDayCheck;
	ImageView timeRangeCheck;
	ImageView customCheck;
	SwitchConfig switchSettings;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(2130903312);

		initTopBar(getResources().getString(2131297654));

		this.switchSettings = getSliptSwitch();
		this.allDayRow = ((RelativeLayout) findViewById(R.id.settings_rowall_day));
		this.timeRangeRow = ((RelativeLayout) findViewById(R.id.settings_rowtime_range));
		this.customRow = ((RelativeLayout) findViewById(R.id.settings_rowcustom));
		this.allDayCheck = ((ImageView) findViewById(R.id.imageallDayCheck));
		this.timeRangeCheck = ((ImageView) findViewById(R.id.imagetimeRangeCheck));
		this.customCheck = ((ImageView) findViewById(R.id.imagecustomCheck));

		// 0 and 8 are VISIBLE and GONE. Mode 1 checks all-day, 2 checks time range, -1 checks
		// custom; any other value leaves the layout defaults.
		if (this.switchSettings.avoidDisturbMode == 1) {
			this.allDayCheck.setVisibility(0);
			this.timeRangeCheck.setVisibility(8);
			this.customCheck.setVisibility(8);
		} else if (this.switchSettings.avoidDisturbMode == -1) {
			this.allDayCheck.setVisibility(8);
			this.timeRangeCheck.setVisibility(8);
			this.customCheck.setVisibility(0);
		} else if (this.switchSettings.avoidDisturbMode == 2) {
			this.allDayCheck.setVisibility(8);
			this.timeRangeCheck.setVisibility(0);
			this.customCheck.setVisibility(8);
		}

		this.allDayRow.setOnClickListener(new AllDayRowClickListener(this));

		this.timeRangeRow.setOnClickListener(new TimeRangeRowClickListener(this));

		this.customRow.setOnClickListener(new CustomRowClickListener(this));
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Saved on every pause, so choices from the row listeners persist however the screen is
		// left, not only via back.
		saveSliptSwitch(this.switchSettings);
	}
}
