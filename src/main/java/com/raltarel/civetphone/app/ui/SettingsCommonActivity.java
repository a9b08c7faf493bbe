/*
 * Shows the common settings screen, with rows for font size, display language and storage clearing
 * that each open their own activity. Current choices come from getSliptSwitch() as a
 * ConfigOptions. The language label is set once in init during onCreate, while the font size label
 * is refreshed on every onResume, so a size chosen in SetFontSizeActivity shows on return. The
 * activity also registers itself in activityMap under "languageFinish".
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import app.model2.ConfigOptions;

import app.dialog.DialogHelper;

import trace.ClickTracer;

public class SettingsCommonActivity extends BaseActivity {
    
    public LinearLayout bodySizeLayout;
    public LinearLayout languageLayout;
    public LinearLayout clearStorageLayout;
    public TextView bodySizeText;
    public TextView localLanguageText;
    public ConfigOptions settings;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mysettings_common);
        // setNavigationBarColor exists only from API 21 (Lollipop), so older devices keep the
        // default bar color.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setNavigationBarColor(getResources().getColor(R.color.assist_divide_line_color));
        }
        activityMap.put("languageFinish", this);
        initTopBar(getResources().getString(R.string.common_settings));
        new DialogHelper(this);
        init();
    }
    
    @Override
    public void onResume() {
        super.onResume();
        // Rereads the settings rather than reusing the field, which holds the values loaded in
        // onCreate.
        setSize(getSliptSwitch());
    }
    
    public final void init() {
        // This snapshot feeds the language label only; setSize gets its own fresh copy on each
        // resume.
        settings = getSliptSwitch();
        
        bodySizeLayout = (LinearLayout) findViewById(R.id.body_size_layout);
        bodySizeText = (TextView) findViewById(R.id.body_size);
        bodySizeLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(SettingsCommonActivity.this, SetFontSizeActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        languageLayout = (LinearLayout) findViewById(R.id.language_layout);
        localLanguageText = (TextView) findViewById(R.id.local_language);
        // getHeight() is read as a language code: 0 follow system, 1 simplified Chinese, 2
        // traditional Chinese, 3 English, 4 Japanese. Any other value leaves the label as laid
        // out. The English and Japanese labels are fixed strings in their own script, not
        // resources.
        int language = settings.getHeight();
        if (language == 0){
        	localLanguageText.setText(context.getResources().getString(R.string.follow_system));
		}else if (language == 1) {
			localLanguageText.setText(context.getResources().getString(R.string.simplified_chinese));
		} else if (language == 2) {
			localLanguageText.setText(context.getResources().getString(R.string.traditional_chinese));
		} else if (language == 3) {
			localLanguageText.setText("English");
		} else if (language == 4) {
			localLanguageText.setText("日本語");
		}
        languageLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent();
                    intent.setClass(SettingsCommonActivity.this.context, LanguageActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        
        clearStorageLayout = (LinearLayout) findViewById(R.id.clear_storage_layout);
        clearStorageLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    Intent intent = new Intent(SettingsCommonActivity.this.context, ClearMemoryActivity.class);
                    startActivity(intent);
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });
        
    }
    
    /**
     * Maps getSize() codes 0 to 4 to the labels small, middle, big, more big and super big; other
     * codes leave the previous text.
     */
    public void setSize(ConfigOptions settings) {
        int flag = settings.getSize();
        if (flag == 0) {
            bodySizeText.setText(context.getResources().getString(R.string.small));
        } else if (flag == 1) {
            bodySizeText.setText(context.getResources().getString(R.string.middle));
        } else if (flag == 2) {
            bodySizeText.setText(context.getResources().getString(R.string.big));
        } else if (flag == 3) {
            bodySizeText.setText(context.getResources().getString(R.string.more_big));
        } else if (flag == 4) {
            bodySizeText.setText(context.getResources().getString(R.string.super_big));
        }
    }
}
