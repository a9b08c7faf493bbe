/*
 * An activity that adds nothing to BaseActivity.
 */
package com.raltarel.civetphone.app.ui;

public class MusicShowActivity extends BaseActivity {
	
}
