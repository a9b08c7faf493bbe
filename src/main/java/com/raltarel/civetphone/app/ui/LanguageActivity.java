/*
 * Shows a language picker with five rows: follow system, simplified Chinese, traditional Chinese,
 * English and Japanese. On creation, init reads the stored index (0 to 4) through getHeight on the
 * ConfigOptions object from getSliptSwitch. It marks the matching row with the fat_round_blue
 * image and a bold label, and gives every other row thin_round_blue and a normal label. Tapping a
 * row sets languageType to that row's index, repaints the same marking at once, and calls
 * saveLanguageAndRestart. That method writes the index back through setHeight and under
 * "system_language" in the user preferences, then finishes this screen and relaunches
 * SelranoMainActivity in a cleared task. The index order 0 follow system, 1 simplified, 2
 * traditional, 3 English, 4 Japanese must stay the same in init and in the five click handlers.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.main.SelranoMainActivity;
import app.dialog.DialogHelper;
import app.model2.ConfigOptions;
import app.util.SelranoUtil;
import logging.Logger;
import trace.ClickTracer;

/**
 * 语言设置.
 * 
 */
public class LanguageActivity extends BaseActivity {
	/**
	 * Settings object whose getHeight value gives the current language index in init and whose
	 * setHeight receives the new index in saveLanguageAndRestart.
	 */
	private ConfigOptions                splitSwitch;
	private LinearLayout                 simplifiedChineseLayout; // 简体
	private LinearLayout                 traditionalChineseLayout;// 繁体
	private LinearLayout                 englishLayout; // 英文
	private LinearLayout                 japanLayout; // 日语
	private LinearLayout                 followSystemLayout; //跟随系统

	private ImageView                    simplifiedChineseImage;
	private ImageView                    traditionalChineseImage;
	private ImageView                    englishImage;
	private ImageView                    japanImage;
	private ImageView                    followSystemImage;

	private SharedPreferences            preferences;

	private ImageButton                  titleBackButton;
	/**
	 * Index of the row last tapped, 0 to 4; each row handler sets it right before calling
	 * saveLanguageAndRestart, which is the only place it is stored.
	 */
	private int                          languageType;
	private TextView                     fontSizeText0; //跟随系统
	private TextView                     fontSizeText1; //简体中文
	private TextView                     fontSizeText2; //繁体中文
	private TextView                     fontSizeText3; //英文
	private TextView                     fontSizeText4; //日语

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.language_setting_new);
		
		// 加载标题栏按钮及标题
		this.initTopBar(this.getResources().getString(R.string.language));
		// 初始化对话框
		this.newAlertDialogUtil = new DialogHelper(this);

		// The labels fontSizeText0 to fontSizeText4 follow the index order 0 to 4, so
		// fontSizeText0 is the follow-system row, not the simplified Chinese one.
		fontSizeText0 = (TextView) this.findViewById(R.id.fontsize_txt0);
		fontSizeText1 = (TextView) this.findViewById(R.id.fontsize_txt1);
		fontSizeText2 = (TextView) this.findViewById(R.id.fontsize_txt2);
		fontSizeText3 = (TextView) this.findViewById(R.id.fontsize_txt3);
		fontSizeText4 = (TextView) this.findViewById(R.id.fontsize_txt4);
		
		// init must run after the five labels above are bound, because it sets their typefaces as
		// soon as it reads the stored index; called earlier, those calls would throw
		// NullPointerException.
		init();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 初始加载 */
	private void init() {
		// Fetched before anything else in init because its value picks the highlighted row below;
		// saveLanguageAndRestart later writes to this same object.
		splitSwitch = getSliptSwitch();
		simplifiedChineseLayout = (LinearLayout) this.findViewById(R.id.simplified_chinese_layout);
		traditionalChineseLayout = (LinearLayout) this.findViewById(R.id.traditional_chinese_layout);
		englishLayout = (LinearLayout) this.findViewById(R.id.english_layout);
		japanLayout = (LinearLayout) this.findViewById(R.id.japan_layout);
		followSystemLayout = (LinearLayout) this.findViewById(R.id.follow_system_layout);

		simplifiedChineseImage = (ImageView) this.findViewById(R.id.simplified_chinese_imageview);
		traditionalChineseImage = (ImageView) this.findViewById(R.id.traditional_chinese_imageview);
		englishImage = (ImageView) this.findViewById(R.id.english_imageview);
		japanImage = (ImageView) this.findViewById(R.id.japan_imageview);
		followSystemImage = (ImageView) this.findViewById(R.id.follow_system_imageview);

		// Forces the Japanese row to be shown whatever visibility the layout gives it, so all five
		// rows can be tapped.
		japanLayout.setVisibility(View.VISIBLE);
		// Exactly one branch runs for an index of 0 to 4. For example, 3 gives englishImage
		// fat_round_blue and makes fontSizeText3 bold, with the other four rows thin and normal. A
		// value outside 0 to 4 matches no branch, so the rows keep their layout defaults and none
		// is marked.
		int systemLanguage = splitSwitch.getHeight();
		if (systemLanguage == 0) {
			//跟随系统
			followSystemImage.setImageResource(R.drawable.fat_round_blue);
			simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
			traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
			englishImage.setImageResource(R.drawable.thin_round_blue);
			japanImage.setImageResource(R.drawable.thin_round_blue);

			fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (systemLanguage == 1) {
			//简体中文
			followSystemImage.setImageResource(R.drawable.thin_round_blue);
			simplifiedChineseImage.setImageResource(R.drawable.fat_round_blue);
			traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
			englishImage.setImageResource(R.drawable.thin_round_blue);
			japanImage.setImageResource(R.drawable.thin_round_blue);

			fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (systemLanguage == 2) {
			// 繁体中文
			followSystemImage.setImageResource(R.drawable.thin_round_blue);
			simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
			traditionalChineseImage.setImageResource(R.drawable.fat_round_blue);
			englishImage.setImageResource(R.drawable.thin_round_blue);
			japanImage.setImageResource(R.drawable.thin_round_blue);

			fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		}else if (systemLanguage == 3) {
			// 英语
			followSystemImage.setImageResource(R.drawable.thin_round_blue);
			simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
			traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
			englishImage.setImageResource(R.drawable.fat_round_blue);
			japanImage.setImageResource(R.drawable.thin_round_blue);

			fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
			fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
		} else if (systemLanguage == 4) {
			// 日语
			followSystemImage.setImageResource(R.drawable.thin_round_blue);
			simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
			traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
			englishImage.setImageResource(R.drawable.thin_round_blue);
			japanImage.setImageResource(R.drawable.fat_round_blue);

			fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
			fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
		}

		// All five row listeners follow one pattern with their own index: set languageType,
		// repaint the marking, then save and restart. ClickTracer.exit sits in finally so it runs
		// even if saving or starting the activity throws.
		followSystemLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					// Index 0 is follow system. It is saved even when it is already the stored
					// choice, so tapping the marked row still restarts the app.
					languageType = 0;
					followSystemImage.setImageResource(R.drawable.fat_round_blue);
					simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
					traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
					englishImage.setImageResource(R.drawable.thin_round_blue);
					japanImage.setImageResource(R.drawable.thin_round_blue);

					fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

					saveLanguageAndRestart();
				} finally {
					ClickTracer.exit();
				}
			}
		});
		simplifiedChineseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					// Index 1, simplified Chinese; same steps as the follow-system handler.
					languageType = 1;
					followSystemImage.setImageResource(R.drawable.thin_round_blue);
					simplifiedChineseImage.setImageResource(R.drawable.fat_round_blue);
					traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
					englishImage.setImageResource(R.drawable.thin_round_blue);
					japanImage.setImageResource(R.drawable.thin_round_blue);

					fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

					saveLanguageAndRestart();
				} finally {
					ClickTracer.exit();
				}
			}
		});
		traditionalChineseLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					// Index 2, traditional Chinese; same steps as the other rows.
					languageType = 2;
					followSystemImage.setImageResource(R.drawable.thin_round_blue);
					simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
					traditionalChineseImage.setImageResource(R.drawable.fat_round_blue);
					englishImage.setImageResource(R.drawable.thin_round_blue);
					japanImage.setImageResource(R.drawable.thin_round_blue);

					fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

					saveLanguageAndRestart();
				} finally {
					ClickTracer.exit();
				}
			}
		});
		englishLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					// Index 3, English; same steps as the other rows.
					languageType = 3;
					followSystemImage.setImageResource(R.drawable.thin_round_blue);
					simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
					traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
					englishImage.setImageResource(R.drawable.fat_round_blue);
					japanImage.setImageResource(R.drawable.thin_round_blue);

					fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
					fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));

					saveLanguageAndRestart();
				} finally {
					ClickTracer.exit();
				}
			}
		});
		japanLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.enter(v);
				try {
					// Index 4, Japanese; this row is reachable because init made japanLayout
					// visible.
					languageType = 4;
					followSystemImage.setImageResource(R.drawable.thin_round_blue);
					simplifiedChineseImage.setImageResource(R.drawable.thin_round_blue);
					traditionalChineseImage.setImageResource(R.drawable.thin_round_blue);
					englishImage.setImageResource(R.drawable.thin_round_blue);
					japanImage.setImageResource(R.drawable.fat_round_blue);

					fontSizeText0.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText1.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText2.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText3.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
					fontSizeText4.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

					saveLanguageAndRestart();
				} finally {
					ClickTracer.exit();
				}
			}
		});
		// The back button only closes the screen. Nothing is written, since saving happens only
		// from a row tap.
		titleBackButton = (ImageButton) findViewById(R.id.title_back);
		titleBackButton.setVisibility(View.VISIBLE);
		titleBackButton.setOnClickListener(v -> {
			ClickTracer.enter(v);
			try {
				LanguageActivity.this.finish();
			} finally {
				ClickTracer.exit();
			}
		});
	}

	/** 语言确定 */
	private void saveLanguageAndRestart() {
		// The preferences handle is opened in private mode on the first save and reused on later
		// calls.
		if (preferences == null)
			preferences = context.getSharedPreferences(SelranoUtil.userPrefsName, MODE_PRIVATE);
		// Writes the new index back into the object init read from, before it is persisted.
		splitSwitch.setHeight(languageType);
		//保存到sharedpreferences
		SelranoUtil.saveUserPreference(context, "system_language", languageType);
		// The same key is also written through this editor. apply() queues the disk write and
		// returns at once, so it does not delay the restart below.
		preferences.edit().putInt("system_language", languageType).apply();
		Logger.log(Log.DEBUG, "do====LanguageActivity.selectCheckBtnClick.languageType:" + languageType);
		Logger.log(Log.DEBUG, "do====LanguageActivity.selectCheckBtnClick.selranoUtil.getLanguage:" + languageType);
		//重启应用
		this.finish();
		// CLEAR_TASK together with NEW_TASK removes every activity in the task before
		// SelranoMainActivity starts, so no screen opened before the change stays on the back
		// stack. CLEAR_TASK has effect only when combined with NEW_TASK.
		Intent intent = new Intent(this,SelranoMainActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Extra marking this launch as coming from a language change.
		intent.putExtra("languageChanged",true);
		startActivity(intent);
	}
}
