/*
 * Shows a help center filled from the network and offers mail and phone contact. onCreate reads
 * the stored location, then loadHelpData fetches the data on a worker thread. parseHelpData groups
 * the questions by type and posts init plus the list setup to the UI thread, so helpPhone and
 * helpEmail are set before init builds the contact helpers. Taps on the type buttons are handled
 * by ButtonAdapter, which receives the question list and the grouped map. A phone call is placed
 * from onRequestPermissionsResult, using the locationCity read at start.
 */
package com.raltarel.civetphone.app.ui;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.adapter.recycler.ButtonAdapter;
import com.raltarel.civetphone.app.adapter.recycler.QuestionAdapter;
import com.raltarel.view.widget.CustomerHelpPanel;
import app.util.ToastUtil;

import com.raltarel.civetphone.model.request.RequestParams;

import com.raltarel.civetphone.util.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import p2.EmailHelper;

import api.bridge.AccountApi;

import logging.Logger;

import bean.FaqItem;

public class CustomerCenterActivity extends BaseActivity {
    public TextView customerTxt;
    public CustomerHelpPanel contactHelper;
    public EmailHelper mailHelper;

    public RecyclerView buttonRecyclerView;
    public ButtonAdapter buttonAdapter;
    public QuestionAdapter questionAdapter;
    /**
     * Maps each quesType to its items in response order; each parse replaces the whole map.
     */
    public HashMap<String, ArrayList<FaqItem>> questionsByType;
    public String helpPhone;
    public String helpEmail;
    /**
     * Stays 0 until getLocationCity runs, then takes the stored value or 1 if none is stored;
     * dialCustomerService treats 1 as domestic and 2 as international.
     */
    public int locationCity = 0;
    public AccountApi  customerService;
    public SharedPreferences locationPrefs;
    /**
     * Runs on the loader thread and throws JSONException if results, questions, helpPhone or
     * helpEmail is missing, or if any item lacks one of its four fields; nothing on screen changes
     * then.
     */
    public final void parseHelpData(String result) throws JSONException {
        JSONObject jobj = new JSONObject( result);
        JSONArray jarray = jobj.getJSONObject( "results" ).getJSONArray("questions");
        helpPhone = jobj.getJSONObject( "results" ).getString("helpPhone");
        helpEmail = jobj.getJSONObject( "results" ).getString("helpEmail");
        Logger.log(Log.DEBUG, "dev===vmail" + helpEmail);
        // The map is filled completely on this thread before the UI runnable reads it.
        questionsByType = new HashMap<>();

        for (int i = 0; i < jarray.length(); i ++) {
            JSONObject jitem = jarray.getJSONObject(i );
            FaqItem item = new FaqItem();


            item.setAnswer(jitem.getString("answer"));
            String quesType = jitem.getString("quesType");
            item.setQuesType(quesType);
            item.setTitle(jitem.getString("title"));
            item.setUpdateTime(jitem.getString("updateTime"));


            // Grouping example: items with types A, B, A give A with the first and third items,
            // and B with the second.
            if (!questionsByType.containsKey(quesType)) {
                questionsByType.put(quesType, new ArrayList<>());
            }
            questionsByType.get(quesType).add(item);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                init();

                // Key order comes from HashMap iteration, not from the response, so the type at
                // index 0 is whichever key the map yields first.
                ArrayList<String> questionTypes = new ArrayList<>(questionsByType.keySet());
                RecyclerView questionRecyclerView = findViewById(R.id.recyclerview);
                buttonAdapter = new ButtonAdapter(questionTypes, context, questionRecyclerView, questionsByType);
                buttonRecyclerView.setAdapter(buttonAdapter);
                // With no questions, the list gets no adapter or layout manager and no button is
                // selected.
                if (!questionTypes.isEmpty()) {
                    ArrayList<FaqItem> items = questionsByType.get(questionTypes.get(0));
                    questionAdapter = new QuestionAdapter(items, context);
                    questionRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                    questionRecyclerView.setAdapter(questionAdapter);
                    questionAdapter.notifyDataSetChanged();
                    // Marks the first button so that it matches the list just shown.
                    buttonAdapter.selectPosition(0);
                }
            }
        });
    }

    public void getLocationCity() {
        if (locationPrefs == null) {
            // Mode 0 is MODE_PRIVATE; the file is opened once and reused on later calls.
            locationPrefs = AppContext.getAppContext().getSharedPreferences("location_city", 0);
        }
        this.locationCity = locationPrefs.getInt("location_city", 1);
    }

    public final void init() {
        Logger.log(Log.DEBUG, "dev==address1"+helpEmail);
        // Built here rather than in onCreate because the phone and email exist only after parsing.
        contactHelper = new CustomerHelpPanel(CustomerCenterActivity.this, context,helpPhone,helpEmail);
        mailHelper = new EmailHelper(context,helpEmail);
        buttonRecyclerView = findViewById(R.id.buttonRecyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        buttonRecyclerView.setLayoutManager(linearLayoutManager);

        customerTxt = findViewById(R.id.customer_txt);
        String s = getString(R.string.no_relate_result_txt);
        // highlight ends up one past the first space, so the link part starts after the first
        // word; with no space, indexOf returns -1 and the whole string is colored.
        int highlight = s.indexOf(" ");
        highlight += 1;
        SpannableString ss = new SpannableString(s);
        ClickableSpan clickable = new ClickableSpan() {
                                      @Override
                                      public void onClick(@NonNull View view) {
                                          mailHelper.sendMail();
                                      }

                                      @Override
                                      public void updateDrawState(@NonNull TextPaint ds) {
                                          super.updateDrawState(ds);
                                          ds.setUnderlineText(false);//设置文字下划线隐藏
                                      }
                                  };
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.oa_title_text_link_color)) , highlight, s.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The clickable range stops one character before the colored range, so the final character
        // is colored but does not respond to taps.
        ss.setSpan(clickable, highlight, s.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        customerTxt.setText(ss);
        // Without LinkMovementMethod, the TextView does not route taps to the ClickableSpan.
        customerTxt.setMovementMethod(LinkMovementMethod.getInstance());
        contactHelper.setPanelListener(new PanelListener() {

        });

    }


    /**
     * The number parameter survives only when locationCity is neither 1 nor 2, and the intent
     * parameter is always replaced. If no activity can handle ACTION_CALL, a failure toast is
     * shown instead.
     */
    public final void dialCustomerService(Uri number,Intent intent,String currencyDomestic,String currencyInternational) {
        if (locationCity == 1) {
            number = Uri.parse(currencyDomestic);
        }
        if (locationCity == 2) {
            number = Uri.parse(currencyInternational);
        }
        intent = new Intent(Intent.ACTION_CALL, number);

        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            ToastUtil.showText(context.getResources().getString(R.string.customer_call_failed));
        }
    }

    public final void loadHelpData() {

        // When offline, no thread is started and the toast is shown directly, because this already
        // runs on the UI thread.
        if (NetworkUtil.isNetworkConnected(context)) {
            new Thread() {

                @Override
                public void run() {

                    // The service is created again here only if it is null; onCreate normally
                    // creates it first.
                    if (customerService == null) {
                        customerService = AccountApi.getInstance(context);
                    }
                    String result = customerService.getHelpCenterInfo(new RequestParams());
                    // An empty result skips parsing and shows no message, leaving the screen
                    // without lists.
                    if (!result.isEmpty()) {
                        try {
                            parseHelpData(result);
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // The toast has to be posted, because this catch block runs on the
                            // worker thread.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ToastUtil.showMessage(getResources().getString(R.string.check_connection));
                                }
                            });
                        }
                    }
                }
            }.start();
        }
        else {

            dismissProgressDialog1();
            ToastUtil.showMessage(getResources().getString(R.string.check_connection));
        }


    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_customer_center);
        customerService = AccountApi.getInstance(context);
        initTopBar(getResources().getString(R.string.customerCenterActivity_txt));
        // The location is read before loading starts, so a later dial uses the stored region.
        getLocationCity();
        setBackButton();
        loadHelpData();

    }

    /**
     * Declares no methods, so the listener passed to the contact panel has nothing to implement.
     */
    public interface PanelListener {

    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch(requestCode){
            case 101:{
                // An empty results array, as when the request is interrupted, is treated like a
                // denial.
                if(grantResults.length>0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
                    // Null is passed for the number and the intent; dialCustomerService picks one
                    // of the two tel: strings by locationCity and builds its own intent.
                    dialCustomerService(null,null,"tel:"+"0000000000,104,1,2#"
                            ,"tel:"+"+0000000000,560104,1,2#");

                }else {
                    showPermissionDialog(context.getResources().getString(R.string.camera_permission));
                }
                break;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

    }

}
