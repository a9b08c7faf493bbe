/*
 * Shows a thank-you screen whose message fills the thank format string, with a single complete
 * button. The complete button and the top bar back button act the same way: each finishes the
 * activity stored under "choose" in activityMap, removes that key, then finishes this one.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

public class ConfirmActivity extends BaseActivity{

	public Button ignoreButton;
	public ImageButton backButton;
	public TextView messageView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm);
		initTopBar(getResources().getString(R.string.thanks_report));
		init();
	}
	
	public void init(){
		ignoreButton = (Button) findViewById(R.id.bund_ignore_btn);
		backButton = (ImageButton) findViewById(R.id.title_back);
		messageView = (TextView) findViewById(R.id.view);
		// The selrano string is inserted into the thank format string.
		messageView.setText(String.format(context.getResources().getString(R.string.thank), context.getResources().getString(R.string.selrano)));
		ignoreButton.setVisibility(View.VISIBLE);
		ignoreButton.setText(context.getResources().getString(R.string.complete));
		ignoreButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
				// Removing the key after finishing keeps activityMap from holding a finished
				// activity; a missing entry is skipped.
				if(activityMap.get("choose") != null){
					activityMap.get("choose").finish();
					activityMap.remove("choose");
				}
				
				finish();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		
		// Back follows the same path as complete, so leaving by either route also closes the
		// "choose" screen.
		backButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
				if(activityMap.get("choose") != null){
					activityMap.get("choose").finish();
					activityMap.remove("choose");
				}
				
				finish();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
	}
}
