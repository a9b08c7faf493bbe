package com.raltarel.civetphone.app.ui;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.MifareClassic;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import app.util.ToastUtil;

import java.io.IOException;

import logging.Logger;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import network.CallExecutor;

import app.util.NfcHelper;

/**
 * Reads one NFC tag and returns it to the caller with result code 20795. Extra "scanNFCResult"
 * holds the NDEF text, or "" when there is none. Extra "scanNFCReadresult" is "1" on success, "0"
 * on failure and "-1" when the device has no NFC.
 */
public class ScanNFCActivity extends BaseActivity {
    private TextView resultView;
    private String cardInfo;
    private StringBuffer contentBuffer;
    private OkHttpClient httpClient;

    private NfcHelper nfcHelper;
    //scanNFCReadresult：读卡的结果，1-成功，0-失败，-1-当前手机设备不支持NFC
    private String readStatus = "-1";//-1=当前不支持NFC功能
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //设置主布局
        setContentView(R.layout.activity_scan_nfc);

        initTopBar("读取数据");
        contentBuffer = new StringBuffer();
        // 创建OkHttpClient
        httpClient = new OkHttpClient();


        resultView = (TextView) findViewById(R.id.result);
        resultView.setText("请扫描NFC");
        resultView.setTextSize(20);


        nfcHelper = new NfcHelper(this);
        //判断手机是否支持NFC功能
        if (NfcHelper.adapter == null) {//有为null，说明手机不支持NFC
            // finish() does not end onCreate, so dispatchIntent below still runs on the launch
            // intent.
            Intent intent = new Intent();
            //把返回数据存入Intent
            intent.putExtra("scanNFCResult", "当前设备不支持NFC功能");
            intent.putExtra("scanNFCReadresult", readStatus);//-1
            //设置返回数据
            this.setResult(20795, intent);
            //关闭Activity
            this.finish();
        }

        //处理启动时传入的Intent
        dispatchIntent(getIntent());
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The adapter lives in a static field on NfcHelper and would otherwise outlive this
        // activity.
        if (NfcHelper.adapter != null) {
            NfcHelper.adapter = null;
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        dispatchIntent(intent);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Foreground dispatch has to be turned off before the activity leaves the foreground, so
        // it is paired with the enable in onResume.
        NfcAdapter adapter = NfcHelper.adapter;
        if (adapter != null) {
            adapter.disableForegroundDispatch(this);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // All three NFC actions are listed, so any tag is delivered here while the activity is in
        // front.
        IntentFilter tech = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
        IntentFilter tag = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
        IntentFilter ndef = new IntentFilter(NfcAdapter.ACTION_NDEF_DISCOVERED);

        IntentFilter[] intentFilter = new IntentFilter[]{tech, tag, ndef};
        PendingIntent pendingIntent;

        // From API 31 a PendingIntent must declare mutability. It has to be mutable because the
        // system adds the tag extras to it.
        if (Build.VERSION.SDK_INT >= 31) {
            pendingIntent = PendingIntent.getActivity(this, 0,
                    new Intent(this, getClass()).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), PendingIntent.FLAG_MUTABLE);
        } else {
            // SINGLE_TOP routes a tag scanned while open to onNewIntent of this instance instead
            // of starting a new one.
            pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, getClass())
                    .addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP), 0);
        }

        NfcAdapter adapter = NfcHelper.adapter;
        if (adapter != null) {
            // A null tech list together with these filters accepts tags of any technology.
            adapter.enableForegroundDispatch(this, pendingIntent, intentFilter, null);
        }
    }

    /**
     * 解析Intent，是NFC标签时读取标签数据。
     *
     * @param intent
     */
    private void dispatchIntent(Intent intent) {
        // Intents with other actions, such as a plain launch, are ignored.
        String action = intent.getAction();
        if (NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) ||
                NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action)) {
            // 读卡
            handleNfcIntent(intent);
        }
    }

    /**
     * Every call sets a result and finishes, so a launch handles only one tag. Success depends
     * only on the NDEF text.
     */
    private void handleNfcIntent(Intent intent) {

        //获取到Tag对象
        Tag tag = intent.getParcelableExtra(NfcAdapter.EXTRA_TAG);
        // A tag is expected in EXTRA_TAG for all three dispatched actions.
        String[] techList = tag.getTechList();
        String techNames = "";
        for (String tech : techList) {
            techNames += tech + "\n";
        }

        //通过tag对象获得卡号
        String card_info = String.format("%s\n卡片用到的标签技术: \n%s", String.format("卡片的序列号为: %s", NfcHelper.toHexString(tag.getId())), techNames);
        cardInfo = card_info;
        Log.e("CCC","===NFCActivity==doIntent==110===card_info==="+card_info);
        //获取MifareClassic实例
        MifareClassic mClassic = MifareClassic.get(tag);
        //是MifareClassic卡时读取其扇区数据
        if (mClassic != null) {
            readGuardCard(tag);
            Log.e("CCC","===NFCActivity==doIntent==111===card_info==="+card_info);
        }

        Parcelable[] rawMsgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
        int size=rawMsgs != null ? rawMsgs.length : 0;
        Log.e("CCC","rawMsgs====="+"size:" + size);
        //定义一个NdefMessage数组
        NdefMessage[] msgs = null;
        if (rawMsgs != null) {
            msgs = new NdefMessage[rawMsgs.length];
            for (int i = 0; i < rawMsgs.length; i++) {
                msgs[i] = (NdefMessage) rawMsgs[i];
                Log.e("CCC","msg====="+i+":"+rawMsgs[i]);
            }
        }

        // If decoding throws an IOException, the text stays empty and the scan is reported as a
        // failure.
        String result2 = "";
        try {
            //获取NFC卡里的文本
            result2 = getNFCtext(msgs);
            Log.e("CCC","result2:"+result2);
        } catch (IOException | IndexOutOfBoundsException e) {
            e.printStackTrace();
        }
        String card_info2 = "";

        if (!result2.equals("")) {
            ToastUtil.show("读取成功");
            card_info2 = String.format("%s\n读取NDEF详细信息如下：\n%s", card_info, result2);
            resultView.setText(card_info2);
            //设置读卡结果
            readStatus = "1";//成功
        } else {
            ToastUtil.show("读取失败");
            //设置读卡结果
            readStatus = "0";//失败
            resultView.setText(card_info);
        }
        //把返回数据存入Intent
        Intent resultIntent = new Intent();
        // This holds "" whenever readStatus is "0".
        resultIntent.putExtra("scanNFCResult", result2);//扫码结果
        resultIntent.putExtra("scanNFCReadresult", readStatus);//读卡结果
        //设置返回数据
        ScanNFCActivity.this.setResult(20795, resultIntent);
        //关闭Activity
        ScanNFCActivity.this.finish();

    }

    /**
     * Decodes only the first record of the first message as an NDEF Text record. Null, empty or
     * empty-payload input returns "".
     */
    public String getNFCtext(NdefMessage[] ndefMessages) throws IOException, IndexOutOfBoundsException {
        if (ndefMessages == null || ndefMessages.length == 0) {
            return "";
        }
        NdefMessage ndefMsg = ndefMessages[0];

        //按NDEF文本记录解析第一条记录：状态字节最高位表示编码，低6位为语言代码长度
        byte[] payload = ndefMsg.getRecords()[0].getPayload();
        if (payload.length == 0) {
            return "";
        }
        String textEncoding = (payload[0] & 0x80) == 0 ? "UTF-8" : "UTF-16";
        Logger.log(Log.DEBUG, "getNFCtext=====textEncoding==>" + textEncoding);
        int languageCodeLength = payload[0] & 0x3f;
        // With payload {0x02,'e','n','H','i'}: the encoding is UTF-8, the language code length is
        // 2, and the text starts at offset 3 with length 5-2-1=2, giving "Hi".
        return new String(payload, languageCodeLength + 1, payload.length - languageCodeLength - 1, textEncoding);
    }

    /**
     * Sends uid, ctr and cmac, inside a URL string, as a plain-text PUT body. The response is
     * appended to the accumulated screen text.
     */
    public void put(String uid, String ctr, String cmac) throws IOException {

        RequestBody body = RequestBody.create(MediaType.parse("text/plain"), "http://www.mifare.net/products/ntags?&UID=" + uid + "&Ctr=" + ctr + "&Cmac=" + cmac);
        Request request = new Request.Builder()
                .url("http://admin.example/api/verifyMac")
                .put(body)
                .build();

        // 发送请求
        Call call = httpClient.newCall(request);
        // These callbacks run on an OkHttp worker thread. Each begin call is paired with its end
        // call in finally, so the end call runs even when handling throws.
        CallExecutor.enqueue(call, new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                CallExecutor.beginFailure(call, e);
                try {
                    // 请求失败处理
                    Log.e("response", call.request().body().toString());
                } finally {
                    CallExecutor.endFailure();
                }
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                CallExecutor.beginResponse(call, response);
                try {
                    // 请求成功处理
                    String responseBody = response.body().string();
                    Log.e("response",responseBody);
                    contentBuffer.append(cardInfo+"\r\n"+responseBody + "\r\n\r\n");

                    // Views may only be touched on the UI thread.
                    ScanNFCActivity.this.runOnUiThread(new Runnable() {

                        public void run() {
                            resultView.setText("NFC Content:\r\n"+contentBuffer.toString());
                        }
                    });
                } finally {
                    CallExecutor.endResponse();
                }
            }
        });
    }

    /**
     * Dumps type, size and every sector readable with one of three well-known A keys. Any
     * exception stops the loop, and the text gathered so far is returned.
     */
    public String readGuardCard(Tag tag) {
        String mifareClassicInfo = "";
        //包含了对MifareClassic标签进行读写操作的方法
        MifareClassic mfClassic = MifareClassic.get(tag);
        //扇区　块　分别从0开始
        try {
            mfClassic.connect();
            int type = mfClassic.getType();
            int sectorCount = mfClassic.getSectorCount();

            String typeS = "";
            switch (type) {
                case MifareClassic.TYPE_CLASSIC:
                    typeS = "传统类型";
                    break;
                case MifareClassic.TYPE_PLUS:
                    typeS = "增强类型";
                    break;
                case MifareClassic.TYPE_PRO:
                    typeS = "专业类型";
                    break;
                default:
                    typeS = "未知类型";
                    break;
            }
            mifareClassicInfo += String.format(""
                            + "\t卡片类型：%s\n"
                            + "\t扇区数量：%d\n"
                            + "\t分块个数：%d\n"
                            + "\t存储空间：%d字节\n",
                    typeS, mfClassic.getSectorCount(), mfClassic.getBlockCount(), mfClassic.getSize());

            //遍历所有扇区
            for (int j = 0; j < sectorCount; j++) {
                //依次用三种预置的A密钥认证扇区
                boolean isAuth = mfClassic.authenticateSectorWithKeyA(j, MifareClassic.KEY_DEFAULT);
                boolean isAuth1 = !isAuth && mfClassic.authenticateSectorWithKeyA(j, MifareClassic.KEY_NFC_FORUM);
                boolean isAuth2 = !isAuth && !isAuth1 && mfClassic.authenticateSectorWithKeyA(j, MifareClassic.KEY_MIFARE_APPLICATION_DIRECTORY);
                Log.e("CCC","扇区"+j+":"+"auth:" + isAuth + " auth1:" + isAuth1 + " auth2:" + isAuth2);

                if (isAuth || isAuth1 || isAuth2) { //认证成功
                    mifareClassicInfo += "Sector " + j + ":验证成功" + "\n";
                    // Block counts differ per sector. On 1K cards each sector has 4 blocks, so
                    // sector 2 starts at block 8 and covers blocks 8 to 11.
                    int bCount = mfClassic.getBlockCountInSector(j);//获取扇区中的块数
                    int bIndex = mfClassic.sectorToBlock(j);
                    for (int i = 0; i < bCount; i++) {//读取每个扇区的块中的数据
                        byte[] data = mfClassic.readBlock(bIndex);
                        mifareClassicInfo += "Block " + bIndex + " : " + NfcHelper.toHexString(data) + "\n";
                        bIndex++;
                    }
                } else { //认证失败
                    mifareClassicInfo += "Sector " + j + ":验证失败" + "\n";
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try { // 如果关闭mfClassic失败则输出错误信息
                mfClassic.close();
            } catch (Exception e) {
                e.printStackTrace();
                // A failed close returns the exception message instead of the dump.
                return e.getMessage();
            }
        }
        return mifareClassicInfo;
    }

}
