/*
 * Runs a continuous barcode scanner and checks each decoded text against character-set rules
 * before accepting it. When a text is accepted, scanning pauses, a beep and a vibration play, and
 * the text goes to a QRCodeTask together with the "from" extra. When "from" equals the pcode asset
 * path, a different title is shown and the raw text is passed through FcodeDec before the checks.
 * A tag view opens an image picker with request code 0, and a picker result of 101 is passed back
 * to the caller as result 1 with the friend JID. Scanning pauses in onPause and resumes in
 * onResume, and onDestroy releases the beep player.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.raltarel.civetphone.R;
import com.raltarel.fcodedec.FcodeDec;
import com.raltarel.fxcode.FxCodeBean;
import com.raltarel.view.widget.ComBarcodeView;
import com.raltarel.view.widget.QrCodeDialog;
import com.google.zxing.ResultPoint;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetEncoder;
import java.util.List;

import selrano.config.AppConstant;
import logging.Logger;
import com.journeyapps.barcodescanner.BarcodeResult;
import scanner.ResultCallback;
import trace.ClickTracer;
import app.util.QRCodeTask;
import app.util.ToastUtil;

public class ZBarActivity extends BaseActivity {

	private MediaPlayer beepPlayer;

	/**
	 * Rewinds the player after each beep, so the next start plays the sound from the beginning.
	 */
	private final MediaPlayer.OnCompletionListener beepCompletionListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion(MediaPlayer player) {
			player.seekTo(0);
		}
	};
	private ComBarcodeView barcodeScanner;

	private TextView tagView;

	/**
	 * Starts as an empty string and is only replaced by a non-null extra, so the isEmpty and
	 * equals checks never see null.
	 */
	private String fromSource = "";

	private String sendButtonHidden = "";

	/**
	 * Not used on this screen; it is only forwarded to the image picker.
	 */
	private boolean finishAfterScan;

	private boolean beepEnabled = true;

	/**
	 * 检测设备中摄像头是否可以使用
	 */
	public static boolean isCameraUseable() {
		// Opens the default camera and writes its parameters back to it as a usability test; any
		// exception gives false. A camera that was opened is released on both outcomes.
		Camera camera = null;
		boolean canUse = true;
		try {
			camera = Camera.open();
			Camera.Parameters mParameters = camera.getParameters();
			camera.setParameters(mParameters);
		} catch (Exception e) {
			canUse = false;
		}
		if (camera != null) {
			camera.release();
		}
		return canUse;
	}

	/**
	 * 启动摄像头
	 */
	public void StartCamera() {
		barcodeScanner.resumeScanning();
	}

	/**
	 * Depends on beepEnabled having been set from the ringer mode first, which onCreate does. On
	 * an IOException the player is set to null, so later scans vibrate without sound.
	 */
	private void initBeep() {
		if (this.beepEnabled) {
			if (this.beepPlayer == null) {
				setVolumeControlStream(AudioManager.STREAM_MUSIC);
				this.beepPlayer = new MediaPlayer();
				this.beepPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				this.beepPlayer.setOnCompletionListener(this.beepCompletionListener);
				AssetFileDescriptor file = getResources().openRawResourceFd(
						R.raw.beep);
				try {
					this.beepPlayer.setDataSource(file.getFileDescriptor(), file.getStartOffset(), file.getLength());
					file.close();
					this.beepPlayer.setVolume(0.10F, 0.10F);
					this.beepPlayer.prepare();
				} catch (IOException e) {
					this.beepPlayer = null;
				}
			}
		}
	}

	private final ResultCallback scanCallback = new ResultCallback() {

		public void onPossibleResultPoints(List<ResultPoint> resultPoints) {
		}

		public void onResult(BarcodeResult rawResult) {
			// Results with null text are ignored, and scanning continues.
			if (rawResult.getText() != null) {
				// 上传结果,解析结果
				if ((!fromSource.isEmpty()) && (fromSource.equals("src/selrano/assets/pcode"))) {
					try {
						byte qrcodeStringBytes[] = null;
						byte qrcodeStringBytes1[] = null;
						try {
							qrcodeStringBytes = rawResult.getText().getBytes("ISO-8859-1");
						} catch (final UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						try {
							qrcodeStringBytes1 = rawResult.getText().getBytes("UTF-8");
						} catch (final UnsupportedEncodingException e2) {
							e2.printStackTrace();
						}
						// Decodes both the ISO-8859-1 and the UTF-8 byte forms. The check uses the
						// UTF-8 result, but the task receives the ISO-8859-1 result. Any exception
						// in this branch is only logged, so the scan is dropped and scanning
						// continues.
						FxCodeBean fxCodeBean = FcodeDec.FxCodeDec(qrcodeStringBytes, qrcodeStringBytes.length, 1);
						FxCodeBean fxCodeBean1 = FcodeDec.FxCodeDec(qrcodeStringBytes1, qrcodeStringBytes1.length, 1);
						String qrcodeResultString = new String(fxCodeBean.getMessage(), Charset.forName("UTF-8"));
						String qrcodeResultString1 = new String(fxCodeBean1.getMessage(), Charset.forName("UTF-8"));
						CharsetEncoder guobiaoEncoder = Charset.forName("GBK").newEncoder();
						// 原文与解码结果一致、解码结果不能用GBK编码且原文可用ISO-8859-1编码时才处理
						if (rawResult.getText().equals(qrcodeResultString1) && !guobiaoEncoder.canEncode(qrcodeResultString1)
								&& Charset.forName("ISO-8859-1").newEncoder().canEncode(rawResult.getText())) {
							// Pausing first keeps the continuous decoder from reporting the same
							// code again while the task runs.
							barcodeScanner.pauseScanning();
							playBeepAndVibrate();
							new QRCodeTask(ZBarActivity.this, qrcodeResultString.trim(), true, fromSource).execute();
							Logger.log(Log.DEBUG, "qrcode result.getText()" + rawResult.getText());
							Logger.log(Log.DEBUG, "qrcode recode" + qrcodeResultString.trim());
							if (AppConstant.resetDone) {
								ToastUtil.showText(ZBarActivity.this, qrcodeResultString, Toast.LENGTH_LONG);
							}
						}
					} catch (Exception e) {
						Logger.log(Log.DEBUG, "qrcode pcode decode failed " + e);
					}

				} else {
					// 对二维码字符串解码
					String afterdecode = QRCodeTask.toGb2312(rawResult.getText());
					if (afterdecode == null) {
						return;
					}
					CharsetEncoder e = Charset.forName("UTF-8").newEncoder();
					boolean iscodeid = true;
					// Text that UTF-8 can encode is accepted. Otherwise it must be ISO-8859-1
					// encodable and contain both "selranoID" and "token".
					if (!e.canEncode(rawResult.getText())) { // 无法进行UTF-8编码
						e = Charset.forName("ISO-8859-1").newEncoder();
						// 可用ISO-8859-1编码且包含civetID和token时才处理
						if (e.canEncode(rawResult.getText()) && afterdecode.contains("selranoID") && afterdecode.contains("token")) {
							iscodeid = true;
						} else {
							iscodeid = false;
						}
					} else {
						iscodeid = true;
					}
					// Even text that passes the charset test is accepted only if toGb2312 returns
					// it unchanged.
					if (afterdecode.equals(rawResult.getText()) && iscodeid) {
						barcodeScanner.pauseScanning();
						playBeepAndVibrate();
						new QRCodeTask(ZBarActivity.this, afterdecode.trim(), true, fromSource).execute();
						Logger.log(Log.DEBUG, "qrcode1 result.getText() length=" + rawResult.getText().length());
						Logger.log(Log.DEBUG, "qrcode1 recode length=" + afterdecode.trim().length());
						if (AppConstant.resetDone) {
							// The raw text is shown as a toast only when AppConstant.resetDone is
							// set.
							ToastUtil.showText(ZBarActivity.this, rawResult.getText().trim(), Toast.LENGTH_LONG);
						}
					}
				}
			}
		}

		public void onResultPoints(List<ResultPoint> listResultPoints) {
		}
	};

	private void playBeepAndVibrate() {
		// The sound plays only if ringer mode allowed it and the player was prepared. The 200 ms
		// vibration always happens.
		if ((this.beepEnabled) && (this.beepPlayer != null)) {
			this.beepPlayer.start();
		}
		((Vibrator) getSystemService("vibrator")).vibrate(200L);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Logger.log(Log.DEBUG, "ZBrActivity requestCode" + requestCode);
		Logger.log(Log.DEBUG, "ZBrActivity resultCode" + resultCode);
		// Request code 0 is the image picker started from the tag view. Its result 101 is passed
		// back as result 1 carrying the same friendJID, and then this screen closes.
		if ((requestCode == 0) && (resultCode == 101)) {
			String resultCodeuseno = data.getStringExtra("friendJID");
			Logger.log(Log.DEBUG, "ZBrActivity resultCodeuseno" + resultCodeuseno);
			Intent i = new Intent();
			i.putExtra("friendJID", resultCodeuseno);
			setResult(1, i);
			finish();
		}
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.activity_scan);
		// The navigation bar color API exists only from API level 21, so older devices keep their
		// default color.
		if (Build.VERSION.SDK_INT >= 21) {
// 设置导航栏颜色
			getWindow().setNavigationBarColor(Color.parseColor("#564140"));
		}
		// This title is replaced further down when the source is the pcode path.
		initTopBar(getResources().getString(R.string.qrcode_scanner_title));
		this.barcodeScanner = ((ComBarcodeView) findViewById(R.id.barcode_scanner));
		// Continuous decoding delivers every result to scanCallback; triggerScan uses the same
		// callback for a single decode.
		this.barcodeScanner.decodeContinuous(this.scanCallback);
		this.barcodeScanner.setStatusText("");
		Bundle bundle1 = getIntent().getExtras();
		if (bundle1 != null) {
			if (bundle1.getString("from") != null) {
				this.fromSource = bundle1.getString("from");
			}
			if (bundle1.getString("hideSendBtn") != null) {
				this.sendButtonHidden = bundle1.getString("hideSendBtn");
			}
			// A missing "isFinish" extra reads as false.
			this.finishAfterScan = bundle1.getBoolean("isFinish");
		}

		this.tagView = ((TextView) findViewById(R.id.zbr_Tag));
		this.tagView.setVisibility(View.VISIBLE);
		this.tagView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					Intent i = new Intent();
					i.setClass(getContext(), MultiChoiceAllSdcardImageAndVideoActivity.class);
					i.putExtra("limitsize", 1);
					i.putExtra("from", fromSource);
					i.putExtra("isFinish", finishAfterScan);
					i.putExtra("chooseType", "image");
					i.putExtra("onlyImage", true);
					i.putExtra("hideSendBtn", sendButtonHidden);
					i.putExtra("hidePreview", true);
					startActivityForResult(i, 0);
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		((LinearLayout) findViewById(R.id.show_self_code)).setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				ClickTracer.onClickStart(view);
				try {
					QrCodeDialog barcodeDialog = new QrCodeDialog(ZBarActivity.this, true);
					barcodeDialog.show();
				} finally {
					ClickTracer.onClickEnd();
				}
			}
		});

		if ((!this.fromSource.isEmpty()) && (this.fromSource.equals("src/selrano/assets/pcode"))) {
			initTopBar(getResources().getString(R.string.pcode_scanner_title));
		}

		AudioManager audioService = (AudioManager) getSystemService("audio");
		// Silent and vibrate modes turn off the beep before initBeep runs, so no player is created
		// in those modes.
		if (audioService.getRingerMode() != AudioManager.RINGER_MODE_NORMAL) {
			this.beepEnabled = false;
		}
		initBeep();
	}

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The scanner view gets each key first, and the activity handles only keys the scanner
		// does not consume.
		return (this.barcodeScanner.onKeyDown(keyCode, event)) || (super.onKeyDown(keyCode, event));
	}

	protected void onPause() {
		super.onPause();
		// This pauses the scanner whenever the screen leaves the foreground; onResume restarts it.
		// A scan paused after a result is also resumed there.
		this.barcodeScanner.pauseScanning();
	}

	protected void onResume() {

		super.onResume();
		this.barcodeScanner.resumeScanning();
	}

	protected void onDestroy() {
		super.onDestroy();
		if (this.beepPlayer != null) {
			this.beepPlayer.release();
			this.beepPlayer = null;
		}
	}

	public void triggerScan(View view) {
		// Decodes once with the same callback that continuous mode uses, so the acceptance rules
		// are the same.
		this.barcodeScanner.decodeSingle(this.scanCallback);
	}
}
