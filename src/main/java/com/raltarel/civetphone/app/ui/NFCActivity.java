package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.raltarel.civetphone.R;

import trace.ClickTracer;

/**
 * NFC entry of the "more functions" page: reads a tag through ScanNFCActivity and shows its text,
 * or opens WriteNFCActivity to write one.
 */
public class NFCActivity extends BaseActivity {

	public static final int REQUEST_READ = 20795;
	public static final int REQUEST_WRITE = 20796;

	public TextView resultText;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_nfc);
		initTopBar(R.string.nfc_title);
		resultText = (TextView) findViewById(R.id.nfc_result);
		Button readButton = (Button) findViewById(R.id.nfc_read);
		Button writeButton = (Button) findViewById(R.id.nfc_write);
		readButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					startActivityForResult(new Intent(NFCActivity.this, ScanNFCActivity.class), REQUEST_READ);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
		writeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ClickTracer.onClickStart(v);
				try {
					startActivityForResult(new Intent(NFCActivity.this, WriteNFCActivity.class), REQUEST_WRITE);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data == null) {
			return;
		}
		if (resultCode == REQUEST_READ) {
			resultText.setText(data.getStringExtra("scanNFCResult"));
		} else if (resultCode == REQUEST_WRITE) {
			resultText.setText(data.getStringExtra("resultStr"));
		}
	}
}
