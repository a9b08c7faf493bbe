/*
 * Shows the form for a buyer returning goods to the seller, with a title bar and a submit button
 * wired to submitClickListener.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.raltarel.civetphone.R;
import app.dialog.DialogHelper;

public class SubmitRetreatActivity extends BaseActivity {

	private Button submitButton;
	private View.OnClickListener submitClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			
		}
	};
	DialogHelper dialogHelper;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.retreat_to_seller);
		initTopBar("买家退货给卖家");
		dialogHelper = new DialogHelper(this);
		submitButton = (Button) super.findViewById(R.id.submit_retreat_btn);
		submitButton.setOnClickListener(submitClickListener);
	}
	
	/**
	 * Closes this screen and returns to the one that started it.
	 */
	View.OnClickListener backClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			SubmitRetreatActivity.this.finish();
		}
	};
}
