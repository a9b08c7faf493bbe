/*
 * Fetches the user's call-range limit status from the server and shows it as a level label with
 * cost rows. onCreate inflates the layout and sets the title bar, then init binds the views and,
 * if a network is connected, starts a thread that calls FormApi.getCompetence for the lower-cased
 * login account. That thread stores the result in limitInfo and posts a message to updateHandler,
 * which updates the views; a missing result becomes status -1 and only shows a failure toast.
 * Tapping the show layout opens PhoneCallLimitStatusActivityCopy with the current status.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.view.widget.EmojiTextView;
import app.util.ToastUtil;

import api.bridge.FormApi;

import app.api.DefaultResultListener;

import app.model2.CallLimitInfo;

import trace.ClickTracer;

import app.util.SystemUtil;

public class PhoneCallLimitStatusAndCostActivityCopy extends BaseActivity
{
    /**
     * Null until the fetch thread or the click listener sets it; written on the background thread
     * and read by the handler and the click listener.
     */
    public CallLimitInfo limitInfo;
    public TextView levelText;
    public TextView applyCostText;
    public TextView balanceText;
    public Button statusButton;
    public RelativeLayout costTopLayout;
    public RelativeLayout costBottomLayout;
    public View topLine;
    public View bottomLine;
    public RelativeLayout rangeLayout;
    public RelativeLayout feeLayout;
    public LinearLayout callLimitShowLayout;
    
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before init, because every findViewById there needs the inflated layout.
        setContentView(R.layout.call_limit_status_and_cost);
        String title = context.getResources().getString(R.string.call_range_limit_status);
        super.initTopBar(title);
        init();
    }
    
    public final void init()
    {
        levelText = (TextView)findViewById(R.id.call_limit_level);
        applyCostText = (TextView)findViewById(R.id.apply_cost_value);
        balanceText = (TextView)findViewById(R.id.balance_value);
        ImageView nextImage = (ImageView)findViewById(R.id.image);
        statusButton = (Button)findViewById(R.id.status);
        EmojiTextView statusText = (EmojiTextView)findViewById(R.id.is_apply);
        costTopLayout = (RelativeLayout)findViewById(R.id.cost_top);
        costBottomLayout = (RelativeLayout)findViewById(R.id.cost_bottom);
        topLine = findViewById(R.id.Line);
        bottomLine = findViewById(R.id.Line2);
        callLimitShowLayout = (LinearLayout)findViewById(R.id.call_limit_show_layout);
        // The listener field is set while the activity is constructed, so it is already non-null
        // when init runs.
        callLimitShowLayout.setOnClickListener(showStatusClickListener);
        
        // With no network no thread starts, limitInfo stays null and the view keeps its layout
        // defaults.
        if (SystemUtil.isNetworkConnected(context))
        {
            new Thread()
            {
                public void run()
                {
                    super.run();
                    FormApi apiagent = new FormApi(PhoneCallLimitStatusAndCostActivityCopy.this);
                    CallLimitInfo profile = apiagent.getCompetence(new DefaultResultListener(),getLoginConfig().getAccount().toLowerCase());
                    // A null reply becomes status -1, so the check below posts the failure message
                    // instead of dereferencing null.
                    if (profile == null)
                    {
                        limitInfo = new CallLimitInfo(-1);
                        
                    }
                    else
                    {
                        limitInfo = profile;
                    }
                    // Only -1 is posted as what = -1; every other status is posted as 1, which the
                    // handler's default branch treats as success.
                    if (limitInfo.getStatus() == -1)
                    {
                        updateHandler.sendEmptyMessage(-1);
                    }else
                    {
                        updateHandler.sendEmptyMessage(1);
                    }
                }
            }
            .start();
        }
        else
        {
            ToastUtil.showToast(getResources().getString(R.string.check_connection));
        }
    }
    
    /**
     * Built as a field while the activity is constructed, so it handles messages on that thread's
     * looper; view updates therefore happen there, not on the fetch thread.
     */
    public Handler updateHandler = new Handler()
    {
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            switch (msg.what)
            {
                case -1:
                    ToastUtil.showToast(context.getResources().getString(R.string.call_limit_status_failed));
                    break;
                default:
                    // formatLevel returns null for statuses -1, 0 and any value it does not list.
                    levelText.setText(formatLevel(limitInfo.getStatus()));
                    // Statuses 1 and 2 hide the cost rows' lines. Status 101 shows every cost
                    // row and also relabels the status button. Every other status shows every cost
                    // row.
                    if (limitInfo.getStatus() == 1 || limitInfo.getStatus() == 2)
                    {
                        // Cost layouts are not touched here, so for statuses 1 and 2 they keep
                        // their layout visibility.
                        topLine.setVisibility(View.GONE);
                        bottomLine.setVisibility(View.GONE);
                    }else if (limitInfo.getStatus() == 101)
                    {
                        costTopLayout.setVisibility(View.VISIBLE);
                        costBottomLayout.setVisibility(View.VISIBLE);
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                        statusButton.setText(context.getResources().getString(R.string.call_region_vip));
                    }
                    else
                    {
                        costTopLayout.setVisibility(View.VISIBLE);
                        costBottomLayout.setVisibility(View.VISIBLE);
                        topLine.setVisibility(View.VISIBLE);
                        bottomLine.setVisibility(View.VISIBLE);
                    }
                    break;
            }
        }
    };
    
    public View.OnClickListener showStatusClickListener = new View.OnClickListener()
    {
        
        @Override
        public void onClick(View view)
        {
            ClickTracer.trackClick(view);
            try
            {
                Intent intent = new Intent();
                intent.setClass(PhoneCallLimitStatusAndCostActivityCopy.this, PhoneCallLimitStatusActivityCopy.class);
                // A tap before the fetch finishes, or with no network, finds limitInfo null; it is
                // set to -1, so the target activity gets "status" = -1.
                if (limitInfo == null)
                {
                    limitInfo = new CallLimitInfo(-1);
                }
                intent.putExtra("status", limitInfo.getStatus());
                startActivity(intent);
            }
            finally
            {
                // Runs even if startActivity throws, so each trackClick is paired with a trackEnd.
                ClickTracer.trackEnd();
            }
        }
        
    };
    
    /**
     * Maps a status code to its display label: 1 and 2 share one string resource, 3 to 7 map to
     * the letters A to E in order (for example 5 gives "C"), and 101 gives "VIP".
     */
    public final String formatLevel(int level)
    {
        String result = null;
        switch (level)
        {
            case -1:
            case 0:
                break;
            case 1:
                result = context.getResources().getString(R.string.phone_conference_permission_ii);
                break;
            case 2:
                result = context.getResources().getString(R.string.phone_conference_permission_ii);
                break;
            case 3:
                result = "A";
                break;
            case 4:
                result = "B";
                break;
            case 5:
                result = "C";
                break;
            case 6:
                result = "D";
                break;
            case 7:
                result = "E";
                break;
            case 101:
                result = "VIP";
                break;
            default:
                break;
        }
        return result;
    }
}
