/*
 * Shows the signed-in user's SIP calling settings (region, SIP extension and a description of what
 * their SIP level can dial) and lets the user copy the extension or share it as text. onCreate
 * builds the screen, then initView loads the user's VCardInfo once into contact, which both click
 * listeners later read through getContact. getDestBySipLevel looks up the level description in a
 * JSON table kept in MMKV, picking the entry for the app language, and falls back to a string
 * resource.
 */
package com.raltarel.civetphone.app.ui.sipphone;

import a2.Utils;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.BaseActivity;
import com.raltarel.civetphone.model.bean.VCardInfo;
import app.util.ToastUtil;
import com.tencent.mmkv.MMKV;

import util.AccountHelper;
import util.StringUtil;

import org.json.JSONArray;
import org.json.JSONObject;

import com.raltarel.civetphone.data.dao.VCardManager;

import trace.ClickTrace;

public class SipPhoneSettingActivity extends BaseActivity {

    public TextView fromCountryView, sipNumberView,siplevelDescView;
    public VCardInfo contact;
    public LinearLayout copyNumLayout,shareToOutLayout;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sip_phone_set);
        this.initTopBar(context.getResources().getString(R.string.sip_call_setting));
        initView();
    }

    public final void initView() {
        copyNumLayout = (LinearLayout)findViewById(R.id.copyNum);
        copyNumLayout.setOnClickListener(copyNumListener);

        shareToOutLayout = (LinearLayout)findViewById(R.id.shareToOut);
        shareToOutLayout.setOnClickListener(shareToOutListener);

        fromCountryView = (TextView) findViewById(R.id.from_country);
        sipNumberView = (TextView) findViewById(R.id.sip_number);
        siplevelDescView = (TextView) findViewById(R.id.siplevel_desc_tv);

        // The card is fetched once, by the normalized login user id; if none exists, contact stays
        // null, the views keep their layout defaults and both listeners do nothing.
        contact = VCardManager.getInstance(context).getVCard(StringUtil.normalizeId(this.getLoginConfig().getUserId()));
        if (contact != null) {
            String area = getResources().getString(R.string.china_area);
            // An empty or missing country falls back to the china_area string.
            String strmsg = (StringUtil.isNotEmpty(contact.getFromCountry()) ? contact
					.getFromCountry() : area);
            fromCountryView.setText(strmsg);
            if (StringUtil.isNotEmpty(contact.getSipNumber())) {
                sipNumberView.setText(contact.getSipNumber());
            }
            // The fallback resource is returned whenever no entry matches, so this check only
            // skips the label when the stored description is empty.
            if(StringUtil.isNotEmpty(getDestBySipLevel(contact.getSipLevel()))){
                siplevelDescView.setText(context.getResources().getString(R.string.sip_can_dail)+getDestBySipLevel(contact.getSipLevel()));
            }
        }
    }

    public View.OnClickListener copyNumListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The try/finally keeps onClickEnd paired with onClickStart even if the clipboard call
            // throws.
            ClickTrace.onClickStart(v);
            try {
                if (getContact() != null) {
                    // With no extension, nothing is copied and no toast appears.
                    if(StringUtil.isNotEmpty(getContact().getSipNumber())){
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setText(getContact().getSipNumber());
                        ToastUtil.show(getResources().getString(R.string.msg_copy_successful));
                    }
                }
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    public View.OnClickListener shareToOutListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            ClickTrace.onClickStart(v);
            try {
                if (getContact() != null) {
                    // Account and display name default to "" so the formatted text never shows
                    // "null".
                    boolean accounternull = StringUtil.isEmpty(getContact().getAccount());
                    String accountstr = (accounternull?"":getContact().getAccount());
                    String displayname = "";
                    if(StringUtil.isNotEmpty(getContact().getDisplayName())){
                        displayname = getContact().getDisplayName();
                    }
                    if(StringUtil.isNotEmpty(getContact().getSipNumber())){
                        String sipNumber = getContact().getSipNumber();
                        String from_country = getContact().getCountryCode();
                        // Prefix the extension with the switchboard number of the region
                        if(StringUtil.isNotEmpty(from_country)&&from_country.equalsIgnoreCase("CN")){
                            sipNumber = "+86-755-00000000#"+getContact().getSipNumber();
                        }else if(StringUtil.isNotEmpty(from_country)&&from_country.equalsIgnoreCase("TW")){
                            sipNumber = "+886-2-00000000#"+getContact().getSipNumber();
                        }
                        // The sip_set_shareout format takes display name, account and number, in
                        // that order.
                        String sharestr = String.format(SipPhoneSettingActivity.this.context.getResources().getString(R.string.sip_set_shareout),
                                displayname,
                                accountstr,
                                sipNumber);
                        Intent sendIntent = new Intent();
                        sendIntent.setAction(Intent.ACTION_SEND);
                        sendIntent.putExtra(Intent.EXTRA_TEXT, sharestr);
                        sendIntent.setType("text/plain");
                        // Starts ACTION_SEND directly, with no chooser; if no app handles
                        // text/plain, startActivity throws, though the finally block still runs.
                        SipPhoneSettingActivity.this.startActivity(sendIntent);
                    }
                }
            } finally {
                ClickTrace.onClickEnd();
            }
        }
    };

    private VCardInfo getContact() {
        return contact;
    }

    public static String getDestBySipLevel(int sipLevel) {
        // The expected shape is
        // {"sipLevDes":[{"phone_level":"2","zh-cn":...,"zh-tw":...,"en":...,"jp":...}, ...]}. An
        // empty or missing value goes straight to the fallback.
        String jsonValues = MMKV.mmkvWithID("siplevel_desc").decodeString("sip_level_desc");
        if(StringUtil.isNotEmpty(jsonValues)){
            try {
                JSONObject jo = new JSONObject(jsonValues);
                if(jo.has("sipLevDes")){
                    JSONArray ja = jo.getJSONArray("sipLevDes");
                    for(int i=0;i<ja.length();i++){
                        // Each array element is turned back into a string and parsed again as its
                        // own object.
                        String result = ja.get(i).toString();
                        JSONObject valJo = new JSONObject(result);
                        new Utils();
                        // phone_level is stored as a string and parsed; a non-numeric value
                        // throws, which ends the search through the catch below. An entry that
                        // matches but lacks the language key is passed over, and later entries are
                        // still checked.
                        if(valJo.has("phone_level")&&Integer.parseInt(valJo.getString("phone_level"))==(sipLevel)){
                            // Language codes map to keys "cn"→"zh-cn", "tw"→"zh-tw", "en"→"en" and
                            // "ja"→"jp"; any other language uses "zh-cn".
                            if(AccountHelper.getLanguage().equals("cn")){
                                if(valJo.has("zh-cn")){
                                    return valJo.getString("zh-cn");
                                }
                            }else if(AccountHelper.getLanguage().equals("tw")){
                                if(valJo.has("zh-tw")){
                                    return valJo.getString("zh-tw");
                                }
                            }else if(AccountHelper.getLanguage().equals("en")){
                                if(valJo.has("en")){
                                    return valJo.getString("en");
                                }
                            }else if(AccountHelper.getLanguage().equals("ja")){
                                if(valJo.has("jp")){
                                    return valJo.getString("jp");
                                }
                            }else{
                                if(valJo.has("zh-cn")){
                                    return valJo.getString("zh-cn");
                                }
                            }
                        }
                    }
                }

            } catch (Exception e) {
                // Any JSON or number error is only logged, so the caller still gets the fallback
                // string.
                e.printStackTrace();
            }
        }
        // Reached when the store is empty, no entry matches the level and language, or parsing
        // fails.
        return AppContext.getAppContext().getResources().getString(R.string.group_inline);
    }
}
