/*
 * Writes text to an NFC tag and returns the outcome to the caller with result code 20796 and the
 * extras resultStr and resultState. resultState is "1" when written, "0" when the write failed and
 * "-1" when the device has no adapter. The text comes from the "writeContent" extra or is typed by
 * the user. onResume turns on foreground dispatch and onPause turns it off, so a tag seen while
 * this screen is in front arrives through onNewIntent, which writes it and finishes.
 */
package com.raltarel.civetphone.app.ui;

import android.annotation.SuppressLint;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.os.Build;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import app.util.NfcHelper;

@SuppressLint("SetTextI18n")
public class WriteNFCActivity extends BaseActivity {
    public NfcHelper nfcHelper;
    public TextView resultText;
    public EditText contentEdit;
    public String writeContent;
    public String resultStr = "-1";
    public String resultState ;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_write_nfc);
        writeContent = getIntent().getStringExtra("writeContent");
        initTopBar("写入数据");
        resultText = findViewById(R.id.result);
        contentEdit = findViewById(R.id.et_write);
        // Supplied text is locked: the field is filled and disabled so it can't be edited before
        // the write.
        if (writeContent != null && !writeContent.equals("")) {
            contentEdit.setText(writeContent);
            contentEdit.setEnabled(false);
        }
        nfcHelper = new NfcHelper(this);
        // finish does not return from onCreate, so the text setup below still runs.
        if (NfcHelper.adapter == null) {
            resultState = "-1";
            resultStr = "当前设备不支持NFC功能";
            Intent intent = new Intent();
            intent.putExtra("resultStr", resultStr);
            intent.putExtra("resultState", resultState);
            setResult(20796, intent);
            finish();
        }


        resultText.setTextSize(20);
        resultText.setText("请将卡片贴近手机NFC识别区扫描NFC写入数据");
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        writeTagFromIntent(intent);
    }

    @Override
    public void onPause() {
        super.onPause();
        if (NfcHelper.adapter != null) {
            NfcHelper.adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();


        IntentFilter filter = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter discovery = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);
        // Listens for tech, tag and NDEF discovery with a null tech list, so any discovered tag is
        // sent here.
        IntentFilter[] tagDetected = new IntentFilter[]{new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED), filter, discovery};
        PendingIntent pendingIntent;
        // From Android 12 a PendingIntent must declare its mutability, and it is mutable so the
        // system can add the tag extras; SINGLE_TOP delivers the tag to this instance through
        // onNewIntent.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.S) {
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, this.getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }
        if (NfcHelper.adapter != null) {
            NfcHelper.adapter.enableForegroundDispatch(this, pendingIntent, tagDetected, null);
        }
    }

    public final void writeTagFromIntent(Intent intent) {
        String action = intent.getAction();
        String writeStr = contentEdit.getText().toString().trim();
        // Empty or whitespace-only text only shows a toast and keeps the screen open, and any
        // other intent action is ignored.
        if (writeStr != null &&
                !writeStr.equals("")) {
            if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action)
                    || NfcAdapter.ACTION_TECH_DISCOVERED
                    .equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED
                    .equals(action)) {

                Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
                NdefRecord ndefRecord = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    ndefRecord = NfcHelper.createTextRecord(writeStr, true);
                }
                NdefMessage ndefMessage = new NdefMessage(new NdefRecord[]{ndefRecord});
                boolean result = nfcHelper.writeTag(ndefMessage, tag);
                // Both outcomes end the screen, and a success also clears and re-enables the
                // field.
                if (result) {
                    contentEdit.setText("");
                    contentEdit.setEnabled(true);
                    resultStr = "写入成功";
                    resultState = "1";
                } else {
                    resultStr = "写入失败";
                    resultState = "0";
                }
                Intent i = new Intent();
                i.putExtra("resultStr", resultStr);
                i.putExtra("resultState", resultState);
                setResult(20796, i);
                finish();
            }
        } else {
            ToastUtil.show("写入信息不能为空，请输入！");
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (NfcHelper.adapter != null) {
            // Clears the adapter reference held statically by NfcHelper once this screen is
            // destroyed.
            NfcHelper.adapter = null;
        }
    }


}
