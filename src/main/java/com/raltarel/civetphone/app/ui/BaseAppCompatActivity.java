/*
 * Base activity that keeps itself as context and, in onCreate, shows a fixed layout before
 * switching its resources to the locale returned by SelranoUtil.getLocale.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.raltarel.civetphone.R;

import app.util.SelranoUtil;

public class BaseAppCompatActivity extends AppCompatActivity {
  public Context context;

  public final void applyLocale() {
    Resources resources = context.getResources();
    Configuration config = resources.getConfiguration();
    config.setLocale(SelranoUtil.getLocale(context));
    resources.updateConfiguration(config, resources.getDisplayMetrics());
  }

  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    context = this;
    setContentView(R.layout.activity_base_app_compat);
    // Runs after setContentView, so only views that subclasses inflate after super.onCreate pick
    // up this locale.
    applyLocale();
  }
}
