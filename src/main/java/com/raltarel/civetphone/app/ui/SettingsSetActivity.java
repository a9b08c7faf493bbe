package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.raltarel.civetphone.R;

/**
 * The settings menu: one row per settings screen. getInstance() is the open menu, or null, so a
 * screen that changes the account (a new password) can close it.
 */
public class SettingsSetActivity extends BaseActivity {

    public static SettingsSetActivity instance;

    public static final int[] ROW_TITLES = {R.string.setting_account_and_security, R.string.personal_file,
            R.string.reminders_and_notifications, R.string.privacy_settings, R.string.common_settings,
            R.string.safe_lock, R.string.body_size, R.string.setting_about};

    public static final Class<?>[] ROW_SCREENS = {SettingsAccountActivity.class, SettingsPersonalInfoActivity.class,
            SettingsNoticeActivity.class, SettingsSecretActivity.class, SettingsCommonActivity.class,
            SettingsLockActivity.class, SetFontSizeActivity.class, AboutSelranoActivity.class};

    public ListView settingsList;

    public static SettingsSetActivity getInstance() {
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.settings_set);
        initTopBar(getResources().getString(R.string.icon_setting_btn));
        instance = this;
        String[] titles = new String[ROW_TITLES.length];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = getResources().getString(ROW_TITLES[i]);
        }
        settingsList = (ListView) findViewById(R.id.settings_set_list);
        settingsList.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        settingsList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                startActivity(new Intent(SettingsSetActivity.this, ROW_SCREENS[position]));
            }
        });
    }

    @Override
    public void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        super.onDestroy();
    }
}
