/*
 * Login screen that adds a transparent status bar on top of LoginActivityBase's setup.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;

import app.util.SystemUtil;

/**
 *  登录界面.
 */
public class LoginActivity extends LoginActivityBase{

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		SystemUtil.setTransparentStatusBar(this);   //修改状态栏为透明
	}

}
