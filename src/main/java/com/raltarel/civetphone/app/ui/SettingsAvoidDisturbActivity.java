/*
 * Lets the user choose one of three do-not-disturb modes, whose index lives in the ConfigOptions
 * from getSliptSwitch. Each row's listener passes its fixed mode to selectMode, which records the
 * new index and shows only that row's check mark. selectMode also notes "disturbtype" in
 * changedKeys when the index actually changes. onPause hands the options and the changed keys to
 * saveSliptSwitch.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.raltarel.civetphone.R;
import app.model2.ConfigOptions;

import java.util.ArrayList;
import java.util.List;

public class SettingsAvoidDisturbActivity extends BaseTopBarActivity {
	private RelativeLayout allDayRow;
	private RelativeLayout timeRangeRow;
	private RelativeLayout customRow;
	ImageView allDayCheck;
	ImageView timeRangeCheck;
	ImageView customCheck;
	ConfigOptions switchSettings;
	/** Keys of the settings changed here, for the upload that saveSliptSwitch starts. */
	final List<String> changedKeys = new ArrayList<String>();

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

		// 0 and 8 are View.VISIBLE and View.GONE. An index other than 1, -1 or 2 leaves all three
		// marks as the layout defines them.
		if (this.switchSettings.selectedIndex == 1) {
			this.allDayCheck.setVisibility(0);
			this.timeRangeCheck.setVisibility(8);
			this.customCheck.setVisibility(8);
		} else if (this.switchSettings.selectedIndex == -1) {
			this.allDayCheck.setVisibility(8);
			this.timeRangeCheck.setVisibility(8);
			this.customCheck.setVisibility(0);
		} else if (this.switchSettings.selectedIndex == 2) {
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
		// Runs on every pause; if no mode was changed on this screen, changedKeys is empty.
		saveSliptSwitch(this.switchSettings, this.changedKeys);
	}

	/**
	 * Marks mode as chosen (the do-not-disturb index of the settings: -1 custom, 1 all day, 2 time
	 * range); onPause saves it.
	 */
	final void selectMode(int mode) {
		// The key is added once: from index 1, tapping time range adds "disturbtype" and sets 2,
		// tapping all day sets 1 again without a second entry, and tapping the mode already set
		// adds nothing.
		if (this.switchSettings.selectedIndex != mode && !this.changedKeys.contains("disturbtype")) {
			this.changedKeys.add("disturbtype");
		}
		this.switchSettings.selectedIndex = mode;
		this.allDayCheck.setVisibility(mode == 1 ? View.VISIBLE : View.GONE);
		this.timeRangeCheck.setVisibility(mode == 2 ? View.VISIBLE : View.GONE);
		this.customCheck.setVisibility(mode == -1 ? View.VISIBLE : View.GONE);
	}

	/**
	 * Binds one fixed mode to a row; the three subclasses only choose the mode.
	 */
	static class ModeRowClickListener implements View.OnClickListener {
		private final SettingsAvoidDisturbActivity activity;
		private final int mode;

		ModeRowClickListener(SettingsAvoidDisturbActivity activity, int mode) {
			this.activity = activity;
			this.mode = mode;
		}

		@Override
		public void onClick(View v) {
			activity.selectMode(mode);
		}
	}

	static class AllDayRowClickListener extends ModeRowClickListener {
		AllDayRowClickListener(SettingsAvoidDisturbActivity activity) {
			super(activity, 1);
		}
	}

	static class TimeRangeRowClickListener extends ModeRowClickListener {
		TimeRangeRowClickListener(SettingsAvoidDisturbActivity activity) {
			super(activity, 2);
		}
	}

	static class CustomRowClickListener extends ModeRowClickListener {
		CustomRowClickListener(SettingsAvoidDisturbActivity activity) {
			super(activity, -1);
		}
	}
}
