/*
 * Shows the user's call permission level with its monthly limit and fee, and makes phone links in
 * the help text tappable. The level given at construction, or read back from the arguments, picks
 * the label shown, which layouts are hidden and which part of the range text is coloured and
 * bolded. bindViews starts a worker thread that fetches CallLimitInfo through FormApi and hands
 * control back to a main-thread Handler, which writes the limit and fee labels from the shared
 * info field. Taps on the help text go through LinkTouchHandler, which opens the in-app call
 * screen for tel: links or a web view for other URLs.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Layout;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.method.Touch;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.text.style.URLSpan;
import android.text.util.Linkify;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.ui.WebViewActivity;
import com.raltarel.civetphone.app.ui.phonemeeting.ContacterForCallActivityCopy;
import com.raltarel.view.widget.EmojiTextView;
import app.util.ToastUtil;

import app.api.DefaultResultListener;
import api.bridge.FormApi;
import logging.Logger;
import app.model2.CallLimitInfo;
import app.brocast.WebLinkSpan;
import app.store.ContactDao;
import app.util.SelranoUtil;
import util.StringUtil;
import app.util.SystemUtil;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 我的权限fragment
 */
public class PhoneCallLimitStatusPermissionFragment extends Fragment {
    public TextView      permissionText;
    public EmojiTextView helpText;
    public TextView      textOne;
    public TextView      textTwo;
    public TextView vipText;
    public RelativeLayout layoutOne;
    public RelativeLayout layoutTwo;
    public TextView limitTextOne;
    public TextView limitTextTwo;
    public Context context;
    /**
     * Level code that decides every label and layout below; set by the constructor or, after
     * recreation, from the "callLevel" argument.
     */
    public int callLevel;
    public AppContext appContext;
    /**
     * Written by the fetch thread in bindViews and read by the Handler on the main thread; null
     * until a fetch finishes, and a level of -1 marks a null reply.
     */
    public CallLimitInfo info;

    /**
     * Levels 1 and 2 share one label, 3 to 7 map to the letters A to E, and 101 is VIP. All views
     * below are driven by this value. It is kept in the arguments too, for the framework's own
     * instance when the host is recreated.
     */
    public PhoneCallLimitStatusPermissionFragment (int callLevel, Context context, AppContext appContext) {
        this.context = context;
        this.callLevel = callLevel;
        this.appContext = appContext;
        Bundle arguments = new Bundle();
        arguments.putInt("callLevel", callLevel);
        setArguments(arguments);
    }

    /**
     * Used when the framework recreates the fragment; it leaves context null, which onCreateView
     * takes as the sign to rebuild state from the host and the arguments.
     */
    public PhoneCallLimitStatusPermissionFragment () {
    }

    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.call_limit_status_fragment_permisssion, container, false);
        if (context == null) {
            // made again by the framework: the host and the level come from it and the arguments
            context = getActivity();
            appContext = (AppContext) getActivity().getApplication();
            callLevel = getArguments().getInt("callLevel");
        }
        bindViews(view);
        return view;
    }

    /**
     * Maps a level to its localized region title: 1 and 2 share one string, 101 gets the VIP
     * string, and any other value returns null, which bindViews checks before formatting spans.
     */
    public final String getRegionTitle (int position) {

        new BaseFragmentActivity();
        SelranoUtil.setLocaleLanguage(context);
        String name = null;
        switch (position) {
            case 1:
                name = context.getResources().getString(R.string.call_region_two);
                break;
            case 2:
                name = context.getResources().getString(R.string.call_region_two);
                break;
            case 3:
                name = context.getResources().getString(R.string.call_region_three);
                break;
            case 4:
                name = context.getResources().getString(R.string.call_region_four);
                break;
            case 5:
                name = context.getResources().getString(R.string.call_region_five);
                break;
            case 6:
                name = context.getResources().getString(R.string.call_region_sex);
                break;
            case 7:
                name = context.getResources().getString(R.string.call_region_seven);
                break;
            case 101:
                name = context.getResources().getString(R.string.phone_conference_conference_call_region_vip);
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Gives the short label searched for in the range text: the shared resource for 1 and 2, the
     * letters A to E for 3 to 7, "VIP" for 101, and null otherwise. These match the labels
     * bindViews writes into permissionText.
     */
    public final String getRegionLabel (int position) {
        String name = null;
        switch (position) {
            case 1:
                name = context.getResources().getString(R.string.phone_conference_permission_ii);
                break;
            case 2:
                name = context.getResources().getString(R.string.phone_conference_permission_ii);
                break;
            case 3:
                name = "A";
                break;
            case 4:
                name = "B";
                break;
            case 5:
                name = "C";
                break;
            case 6:
                name = "D";
                break;
            case 7:
                name = "E";
                break;
            case 101:
                name = "VIP";
                break;
            default:
                break;
        }
        return name;
    }

    /**
     * Finds the views, starts the limit fetch and formats the texts for callLevel; context must
     * already be set, which onCreateView ensures.
     */
    public final void bindViews (View view) {
        limitTextOne = (TextView) view.findViewById(R.id.tv_SQJR);//每月额度
        limitTextTwo = (TextView) view.findViewById(R.id.tv_YR);//月费用


        layoutOne = (RelativeLayout) view.findViewById(R.id.RV_one);
        layoutTwo = (RelativeLayout) view.findViewById(R.id.RV_two);


        LinearLayout llSharePermission = (LinearLayout) view.findViewById(R.id.phone_conference_ll);
        permissionText = (TextView) view.findViewById(R.id.phone_conference_you_permission);
        helpText = (EmojiTextView) view.findViewById(R.id.call_range_help);
        textOne = (TextView) view.findViewById(R.id.call_range_text_one);
        textTwo = (TextView) view.findViewById(R.id.call_range_text_two);
        vipText = (TextView) view.findViewById(R.id.call_range_text_vip);

        helpText.setText(context.getResources().getString(R.string.call_range_help));

        // Built on the calling thread, the main thread in onCreateView, so handleMessage runs
        // where views may be changed. The message code is not read: a message of 1 or -1 both fill
        // the two labels from info.
        final Handler handler = new Handler() {
            @Override
            public void handleMessage (Message msg) {
                super.handleMessage(msg);

                if (getInfo(PhoneCallLimitStatusPermissionFragment.this).getLevel() == 101) {
                    //每月额度
                    getLimitTextOne(PhoneCallLimitStatusPermissionFragment.this).setText(getInfo(PhoneCallLimitStatusPermissionFragment.this).getMonthlyLimit().toString() + AppContext.getAppContext().getResources().getString(R.string.call_range_limit_money));
                    //月费用
                    getLimitTextTwo(PhoneCallLimitStatusPermissionFragment.this).setText(getInfo(PhoneCallLimitStatusPermissionFragment.this).getMonthlyFee().toString() + AppContext.getAppContext().getResources().getString(R.string.call_range_limit_money));
                } else {
                    getLimitTextOne(PhoneCallLimitStatusPermissionFragment.this).setText(getInfo(PhoneCallLimitStatusPermissionFragment.this).getMonthlyLimit().toString() + AppContext.getAppContext().getResources().getString(R.string.call_range_limit_money));
                    getLimitTextTwo(PhoneCallLimitStatusPermissionFragment.this).setText(getInfo(PhoneCallLimitStatusPermissionFragment.this).getMonthlyFee().toString() + AppContext.getAppContext().getResources().getString(R.string.call_range_limit_money));
                }

            }
        };

        if (SystemUtil.isNetworkConnected(context)) {
            // The FormApi request runs off the main thread; info is assigned before the message is
            // sent, so the handler reads the new value.
            new Thread() {
                public void run() {
                    super.run();
                    final FormApi formApi = new FormApi(getHostContext(PhoneCallLimitStatusPermissionFragment.this));
                    // The login user name is lowercased before it is sent.
                    CallLimitInfo profile = formApi.getCompetence(new DefaultResultListener(), SelranoUtil.getLoginConfig(getHostContext(PhoneCallLimitStatusPermissionFragment.this)).getUserName().toLowerCase());
                    if (profile == null) {
                        //返回null时用-1表示异常
                        info = new CallLimitInfo(-1);
                    } else {
                        info = profile;
                    }

                    // A null reply became level -1 above, so -1 is sent for that case and 1 for
                    // any other.
                    if (info.getLevel() == -1) {
                        //-1 表示获取失败
                        handler.sendEmptyMessage(-1);
                    } else {
                        handler.sendEmptyMessage(1);
                    }

                }
            }.start();
        } else {
            // Without a network no fetch runs and the limit labels are not set here.
            ToastUtil.show(getResources().getString(R.string.check_connection));
        }

        // For levels 1 and 2 the limit and fee rows are hidden.
        if (callLevel == 1 || callLevel == 2) {
            layoutOne.setVisibility(View.GONE);
            layoutTwo.setVisibility(View.GONE);
        }
        //设置自己的权限
        switch (callLevel) {
            case 1:
                permissionText.setText(context.getResources().getString(R.string.phone_conference_permission_ii));
                break;
            case 2:
                permissionText.setText(context.getResources().getString(R.string.phone_conference_permission_ii));
                break;
            case 3:
                permissionText.setText("A");
                break;
            case 4:
                permissionText.setText("B");
                break;
            case 5:
                permissionText.setText("C");
                break;
            case 6:
                permissionText.setText("D");
                break;
            case 7:
                permissionText.setText("E");
                break;
            case 101:
                permissionText.setText("VIP");
                break;
            default:
                break;
        }
        // ssbOne gathers the colour and bold spans for textTwo and is applied only after the bold
        // step; svbTwo is for vipText.
        SpannableStringBuilder ssbOne = new SpannableStringBuilder();
        SpannableStringBuilder svbTwo = new SpannableStringBuilder();
        //对可拨打的范围文本，进行特殊颜色格式转换
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(Color.parseColor("#e64b53"));

        // getRegionTitle is non-null only for 1 to 7 and 101, so this branch runs for levels 3 to
        // 7.
        if (callLevel != -1 && callLevel != 1 && callLevel != 2 && getRegionTitle(callLevel) != null && callLevel != 101) {
            ssbOne.append(textTwo.getText().toString());
            // The text must contain the label plus a period, e.g. "C." for level 5; if it does
            // not, indexOf gives -1 and setSpan rejects a negative start.
            int indexScend = textTwo.getText().toString().indexOf(getRegionLabel(callLevel) + ".");
            // The span length is the title length plus 2 for the one-letter label and its period:
            // with "A." at index 10 and a 6-character title it covers 10 to 18.
            int indexEndOne = getRegionTitle(callLevel).length() + indexScend + 2;
            ssbOne.setSpan(foregroundColorSpan, indexScend, indexEndOne, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        if (callLevel == 101) {
            svbTwo.append(vipText.getText().toString());
            int indexScend = vipText.getText().toString().indexOf(getRegionLabel(callLevel) + ":");
            // No 2 is added here, so the span starts at "VIP:" and runs the title's length: "VIP:"
            // at index 0 with an 8-character title covers 0 to 8. This span is set on vipText at
            // once.
            int indexEnd = getRegionTitle(callLevel).length() + indexScend ;
            svbTwo.setSpan(foregroundColorSpan, indexScend, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            vipText.setText(svbTwo);
        } else if (callLevel == 1 || callLevel == 2) {
            // Levels 1 and 2 colour the whole first range text rather than a span.
            textOne.setTextColor(Color.parseColor("#e64b53"));
        }

        //对可拨打的范围文本，进行特殊加粗格式转换
        if (callLevel != -1 && callLevel != 1 && callLevel != 2 && getRegionTitle(callLevel) != null && callLevel != 101) {
            String strTwo = textTwo.getText().toString();
            // Markers to bold: the permission string resource, the letters with periods and
            // "VIP:". Each marker found bolds two characters from its first occurrence, e.g. "B."
            // at index 20 covers 20 to 22.
            String[] str = {context.getResources().getString(R.string.phone_conference_permission), "A.", "B.", "C.", "D.", "E.", "VIP:"};
            int i = 0;
            int lengthStr = str.length;
            for (; i < lengthStr; i++) {
                if (strTwo.contains(str[i])) {
                    int indexStart = strTwo.indexOf(str[i]);
                    int indexScend = indexStart + 2;
                    ssbOne.setSpan(new StyleSpan(Typeface.BOLD), indexStart, indexScend, Spanned.SPAN_INCLUSIVE_INCLUSIVE);

                }
            }

            // Setting the builder here shows the earlier colour span and these bold spans
            // together.
            textTwo.setText(ssbOne);
        }


        //客服帮助 设置拨打电话功能
        helpText.setText(context.getResources().getString(R.string.call_range_help));
        // Removes hyphens from each match, so "555-010" becomes the link tel:555010.
        Linkify.TransformFilter transformFilter = new Linkify.TransformFilter() {
            public String transformUrl (Matcher matcher, String match) {
                String url = match.replaceAll("-", "");
                return url;
            }
        };

        // Replaces the default link handling, in which a URLSpan handles its own click, so taps
        // open in-app screens.
        helpText.setMovementMethod(new LinkTouchHandler());
        helpText.setLinksClickable(true);

        helpText.setShowType(2);
        if (context.getResources().getString(R.string.call_range_help).contains(context.getResources().getString(R.string.longhua_factory))) {
            int indexScend = context.getResources().getString(R.string.call_range_help).indexOf(context.getResources().getString(R.string.longhua_factory));
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.RED);
        }
        // The help text is hidden for VIP and shown for every other level.
        if (callLevel != 101) {
            helpText.setTextString(context.getResources().getString(R.string.call_range_help));
        }else {
            helpText.setVisibility(View.GONE);
        }

        // Links are added only when the help string contains the number; the tel: prefix is what
        // LinkTouchHandler checks to route the tap.
        if (context.getResources().getString(R.string.call_range_help).contains("555-010")) {
            Pattern pattern = Pattern.compile("555-010");
            Linkify.addLinks(helpText, pattern, "tel:", null, transformFilter);
        }
    }

    /**
     * Finds the clickable span under a touch and routes it: ACTION_DOWN selects the span and
     * ACTION_UP opens it. Touches that hit no span, and other actions, fall through to
     * Touch.onTouchEvent for scrolling.
     */
    public class LinkTouchHandler extends LinkMovementMethod {
        /**
         * Number of the last tapped tel: link with its scheme removed; sent as the customerphone
         * extra.
         */
        public String lastTelNumber = null;

        @Override
        public boolean onTouchEvent (TextView widget, Spannable buffer,
                                     MotionEvent event) {
            int action = event.getAction();

            if (action == MotionEvent.ACTION_UP ||
                    action == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Converts the touch point to layout coordinates by removing padding and adding
                // scroll: x 40 with padding 16 and scroll 10 becomes 34.
                x -= widget.getTotalPaddingLeft();
                y -= widget.getTotalPaddingTop();

                x += widget.getScrollX();
                y += widget.getScrollY();

                Layout layout = widget.getLayout();
                int line = layout.getLineForVertical(y);
                // Character offset at that point; spans are queried at exactly this offset.
                int off = layout.getOffsetForHorizontal(line, x);

                ClickableSpan[] link = buffer.getSpans(off, off, ClickableSpan.class);

                if (link.length != 0) {
                    Logger.log(Log.DEBUG, "Corin ::: link.length != 0 ");
                    if (action == MotionEvent.ACTION_UP) {

                        // Only the first span found at the offset is acted on.
                        if (link[0] instanceof URLSpan) {
                            String url = ((URLSpan) link[0]).getURL();
                            if (url.startsWith("tel:")) {//电话链接
                                // With a network, the number opens ContacterForCallActivityCopy
                                // with response "createphonemetting"; without one only a toast is
                                // shown.
                                if (SystemUtil.isNetworkConnected(AppContext.getAppContext())) {
                                    lastTelNumber = url.replace("tel:", "");
                                    String searchPhoneJid = StringUtil.addDomain(SelranoUtil.getLoginConfig(getAppContext(PhoneCallLimitStatusPermissionFragment.this)).getUserName(), SelranoUtil.getLoginConfig(getAppContext(PhoneCallLimitStatusPermissionFragment.this)).getDomain());
                                    ContactDao.getInstance(getHostContext(PhoneCallLimitStatusPermissionFragment.this)).getContactsByJid(searchPhoneJid);
                                    Intent intent = new Intent();
                                    intent.setClass(getHostContext(PhoneCallLimitStatusPermissionFragment.this), ContacterForCallActivityCopy.class);
                                    intent.putExtra("response", "createphonemetting");
                                    intent.putExtra("customerphone", lastTelNumber);
                                    startActivity(intent);
                                } else {
                                    ToastUtil.show(getHostContext(PhoneCallLimitStatusPermissionFragment.this).getResources().getString(R.string.connect_network));
                                }

                            } else {//网页链接
                                // Any other URL opens in WebViewActivity under the "url.key"
                                // extra, started from the widget's own context.
                                Intent intent = new Intent();
                                Bundle bundle = new Bundle();
                                Context context = widget.getContext();
                                intent.setClass(context, WebViewActivity.class);

                                bundle.putString("url.key", url);
                                intent.putExtras(bundle);
                                context.startActivity(intent);
                            }
                        } else if (link[0] instanceof WebLinkSpan) {
                            // WebLinkSpan runs its own click handling.
                            link[0].onClick(widget);
                        }
                    } else if (action == MotionEvent.ACTION_DOWN) {
                        // On press the span's range becomes the buffer's selection.
                        Selection.setSelection(buffer,
                                buffer.getSpanStart(link[0]),
                                buffer.getSpanEnd(link[0]));
                    }
                    // Any hit consumes the event, so Touch.onTouchEvent is not called.
                    return true;
                } else {
                    Logger.log(Log.DEBUG, "Corin ::: link.length == 0 ");
                }
            }
            Logger.print("Corin ::: Touch.onTouchEvent(widget, buffer, event) ");
            return Touch.onTouchEvent(widget, buffer, event);
        } //onTouchEvent
    }  //inner class LinkTouchHandler


    /**
     * Static accessors through which the Handler, the worker thread and LinkTouchHandler reach
     * this instance's fields.
     */
    public static CallLimitInfo getInfo (PhoneCallLimitStatusPermissionFragment mInstance) {
        return mInstance.info;
    }

    /**
     * Returns the stored value so the call can be used inline.
     */
    public static CallLimitInfo setInfo (PhoneCallLimitStatusPermissionFragment mInstance, CallLimitInfo info) {
        mInstance.info = info;
        return mInstance.info;
    }

    public static TextView getLimitTextOne (PhoneCallLimitStatusPermissionFragment mInstance) {
        return mInstance.limitTextOne;
    }

    public static TextView getLimitTextTwo (PhoneCallLimitStatusPermissionFragment mInstance) {
        return mInstance.limitTextTwo;
    }

    public static Context getHostContext (PhoneCallLimitStatusPermissionFragment mInstance) {
        return mInstance.context;
    }

    public static AppContext getAppContext (PhoneCallLimitStatusPermissionFragment mInstance) {
        return mInstance.appContext;
    }


}
