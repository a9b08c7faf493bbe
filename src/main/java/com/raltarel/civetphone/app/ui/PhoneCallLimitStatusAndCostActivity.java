/*
 * Shows the user's call-limit level and, for some levels, the applied cost and balance. init looks
 * up the views. When a network is available, it starts a worker thread that queries the limit
 * through FormApi and stores it in callLimit. The worker then signals the main-thread handler,
 * which picks one of three layouts by status. Tapping the summary area opens
 * PhoneCallLimitStatusActivityCopy with the status. In the restricted layout, links in the help
 * text go through LinkClickMovementMethod, which either starts a phone meeting for tel: links or
 * opens other URLs in WebViewActivity.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.view.widget.EmojiTextView;
import app.util.ToastUtil;

import app.store.ContactDao;

import api.bridge.FormApi;

import app.model2.CallLimitInfo;

import trace.ClickTracer;

import app.api.DefaultResultListener;

import app.brocast.WebLinkSpan;

import logging.Logger;

import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

/**
 * 拨打限制状态或拨打费用余额
 * 
 */
public class PhoneCallLimitStatusAndCostActivity extends BaseActivity{

    public TextView callLimitLevelText;
    public TextView applyCostText;
    public TextView balanceText;
    public ImageView statusImage;
    public Button statusButton;
    public EmojiTextView isApplyText;
    public RelativeLayout costTopLayout;
    public RelativeLayout costBottomLayout;
    public View line;
    public View line2;
    public LinearLayout showLayout;
    /**
     * Written by the worker thread. It stays null until the query returns, or forever if there was
     * no network. A query that returns null is stored as a status -1 placeholder.
     */
    public CallLimitInfo callLimit;


    /**
     * Binds the views, then either starts the background query or just shows a connectivity toast.
     * It needs the content view to be set first.
     */
    public final void init() {
        callLimitLevelText = (TextView) findViewById(R.id.call_limit_level);
        applyCostText = (TextView) findViewById(R.id.apply_cost_value);
        balanceText = (TextView) findViewById(R.id.balance_value);
        statusImage = (ImageView) findViewById(R.id.image);
        statusButton = (Button) findViewById(R.id.status);
        isApplyText = (EmojiTextView) findViewById(R.id.is_apply);
        costTopLayout = (RelativeLayout) findViewById(R.id.cost_top);
        costBottomLayout = (RelativeLayout) findViewById(R.id.cost_bottom);
        line = findViewById(R.id.Line);
        line2 = findViewById(R.id.Line2);
        showLayout = (LinearLayout) findViewById(R.id.call_limit_show_layout);
        showLayout.setOnClickListener(showClickListener);
        // Without a connection no query is made, only a toast shows, and callLimit stays null.
        if (SystemUtil.isNetworkConnected(context))
        {
            // 后台查询拨打限制状态，结果交给handler显示
            new Thread()
            {
                public void run() {
                    super.run();
                    FormApi formApi = new FormApi(PhoneCallLimitStatusAndCostActivity.this);
                    // getCompetence returns its result directly, so it runs on this worker thread
                    // instead of the main thread; the username is lowercased before being sent.
                    CallLimitInfo profile = formApi.getCompetence(new DefaultResultListener(), getLoginConfig().getUsername().toLowerCase());
                    if (profile == null)
                    {
                        callLimit = new CallLimitInfo(-1);
                    }
                    else
                    {
                        callLimit = profile;
                    }

                    // The message carries only -1 (failure, including the null-result placeholder)
                    // or 1; the handler reads callLimit itself for the details.
                    if (callLimit.getStatus() == -1)
                        handler.sendEmptyMessage(-1);
                    else
                        handler.sendEmptyMessage(1);
                }
            }.start();
        }
        else
        {
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }

    }

    /**
     * Created when the activity is constructed on the main thread, so it binds to the main looper
     * and handleMessage may update views.
     */
    public Handler handler = new Handler(){
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            if (msg.what != -1)
            {
                // levelToName gives null for unknown statuses, which setText shows as empty text.
                callLimitLevelText.setText(levelToName(callLimit.getStatus()));
                // Statuses 1 and 2 share the restricted look. The cost rows keep their
                // layout-defined visibility. The help text gets clickable links, handled by
                // LinkClickMovementMethod.
                if (callLimit.getStatus() == 1 || callLimit.getStatus() == 2)
                {
                    statusImage.setBackgroundResource(R.drawable.concall_top_1);
                    statusButton.setBackgroundResource(R.drawable.concall_btm_1);
                    statusButton.setText(context.getResources().getString(R.string.call_range_status1));
                    isApplyText.setMovementMethod(new LinkClickMovementMethod());
                    isApplyText.setLinksClickable(true);
                    isApplyText.setShowType(2);
                    isApplyText.setTextString(context.getResources().getString(R.string.call_range_cost_help));
                } else if (callLimit.getStatus() == 101)
                {
                    costTopLayout.setVisibility(View.VISIBLE);
                    costBottomLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    // Amounts show as the value's toString followed by the unit string, for
                    // example "12.5" plus the unit.
                    applyCostText.setText(callLimit.getApplyCost().toString()
                            + getAppContext().getResources().getString(R.string.call_range_limit_money));
                    balanceText.setText(callLimit.getBalance().toString()
                            + getAppContext().getResources().getString(R.string.call_range_limit_money));
                    statusImage.setBackgroundResource(R.drawable.concall_top_3);
                    statusButton.setBackgroundResource(R.drawable.concall_btm_3);
                    statusButton.setText(context.getResources().getString(R.string.call_region_vip));
                    statusButton.setTextColor(getResources().getColor(R.color.selrano_assisted_color_main_page_bg));
                    isApplyText.setText(R.string.call_range_vip);
                } else
                {
                    costTopLayout.setVisibility(View.VISIBLE);
                    costBottomLayout.setVisibility(View.VISIBLE);
                    line.setVisibility(View.VISIBLE);
                    line2.setVisibility(View.VISIBLE);
                    applyCostText.setText(callLimit.getApplyCost().toString()
                            + getAppContext().getResources().getString(R.string.call_range_limit_money));
                    balanceText.setText(callLimit.getBalance().toString()
                            + getAppContext().getResources().getString(R.string.call_range_limit_money));
                    statusImage.setBackgroundResource(R.drawable.concall_top_2);
                    statusButton.setBackgroundResource(R.drawable.concall_btm_2);
                    statusButton.setText(context.getResources().getString(R.string.call_range_status2));
                    isApplyText.setText(R.string.call_range_apply);
                }
            }else {
                // Reached only for message -1, meaning the query returned nothing.
                ToastUtil.show(context.getResources().getString(R.string.call_limit_status_failed));
            }

        }
    };
    public View.OnClickListener showClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View arg0) {
            ClickTracer.onClickStart(arg0);
            try {
                Intent intent = new Intent();
                intent.setClass(PhoneCallLimitStatusAndCostActivity.this, PhoneCallLimitStatusActivityCopy.class);
                // The query may not have finished or may never have started; a -1 placeholder is
                // sent then, so the next screen still gets a status.
                if (callLimit == null)
                {
                    callLimit = new CallLimitInfo(-1);
                }
                intent.putExtra("status", callLimit.getStatus());
                startActivity(intent);
            } finally {
                ClickTracer.onClickEnd();
            }

        }
    };;

    /**
     * Maps a status code to its display name. Statuses 1 and 2 share one string resource, 3 to 7
     * map to "A" to "E", and 101 maps to "VIP". The codes -1, 0 and any other value return null,
     * so for example 8 gives null.
     */
    public final String levelToName(int num) {
        switch (num) {
            case -1:
                return null;
            case 0:
                return null;
            case 1:
                return context.getResources().getString(R.string.call_region_two);
            case 3:
                return "A";
            case 4:
                return "B";
            case 5:
                return "C";
            case 6:
                return "D";
            case 7:
                return "E";
            case 101:
                return "VIP";
            case 2:
                return context.getResources().getString(R.string.call_region_two);
            default:
                return null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before init looks up views and attaches the click listener.
        setContentView(R.layout.call_limit_status_and_cost);
        initTopBar(context.getResources().getString(R.string.call_range_limit_status));
        init();
    }

    /**
     * Intercepts taps on links in the help text: tel: links start a phone meeting, other URL links
     * open in WebViewActivity, and WebLinkSpan handles its own click. phoneNumber keeps the last
     * number tapped.
     */
    public class LinkClickMovementMethod extends LinkMovementMethod {
        public String phoneNumber = null;

        @Override
        public boolean onTouchEvent(TextView widget, Spannable buffer, MotionEvent event) {
            int action = event.getAction();

            // Only DOWN and UP are checked for links; other actions go straight to
            // Touch.onTouchEvent.
            if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // The touch point is turned into layout coordinates by removing the padding and
                // adding the scroll; for example, x=50 with left padding 10 and scrollX 0 gives
                // x=40.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                int off = layout.getOffsetForHorizontal(line, x);

                // Gets the spans covering that single character offset; the array is empty when
                // the touch lands on plain text.
                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    Logger.log(Log.DEBUG, "Morgan ::: link.length != 0 ");
                    if (action == MotionEvent.ACTION_UP) {
                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();
                            // The tel: branch needs a network connection; otherwise it shows a
                            // toast and starts nothing.
                            if (url.startsWith("tel:")) {
                                if (SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                                    // replace removes every "tel:" occurrence; for example
                                    // "tel:12345" becomes "12345".
                                    phoneNumber = url.replace("tel:", "");
                                    String jid = StringUtil.addDomain(
                                            SelranoUtil.getLoginConfig(appContext).getUsername(),
                                            SelranoUtil.getLoginConfig(appContext).getDomain());
                                    ContactDao dao = ContactDao.getInstance(context);
                                    dao.getContactsByJid(jid);

                                    Intent intent = new Intent();
                                    intent.setClass(context, ContacterForCallActivityCopy.class);
                                    // The contact-picker screen gets the "createphonemetting"
                                    // response and the tapped number as "customerphone".
                                    intent.putExtra("response", "createphonemetting");
                                    intent.putExtra("customerphone", phoneNumber);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show(context.getResources().getString(R.string.connect_network));
                                }
                            } else {
                                // Any non-tel URL opens in WebViewActivity under the "url.key"
                                // extra, started from the widget's own context.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                Context mContext = widget.getContext();
                                intent.setClass(mContext, WebViewActivity.class);
                                bundle.putString("url.key", url);

                                intent.putExtras(bundle);

                                mContext.startActivity(intent);
                            }
                        } else if (link[0] instanceof WebLinkSpan) {
                            link[0].onClick(widget);
                        }

                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On press the link text is selected, which highlights it until the
                        // release.
                        Selection.setSelection(buffer, buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));

                    }
                    // Consuming both DOWN and UP on a link keeps Touch from treating the tap as a
                    // scroll.
                    return true;
                } else {
                    Logger.log(Log.DEBUG, "Morgan ::: link.length == 0 ");
                }

            }
            Logger.debug("Morgan ::: Touch.onTouchEvent(widget, buffer, event) ");
            // Plain text and non-tap actions go to Touch.onTouchEvent, which handles scrolling;
            // LinkMovementMethod's own link handling is not used.
            return Touch.onTouchEvent(widget, buffer, event);
        }
    }
}
