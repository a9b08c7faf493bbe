package com.raltarel.view.widget;

import android.app.Activity;
import android.content.Context;

import com.raltarel.civetphone.app.ui.CustomerCenterActivity;

/**
 * The customer centre's contact details (help phone and mail address) with the screen's panel
 * listener.
 */
public class CustomerHelpPanel {

    private final Activity activity;
    private final Context context;
    private final String helpPhone;
    private final String helpEmail;
    private CustomerCenterActivity.PanelListener panelListener;

    public CustomerHelpPanel(Activity activity, Context context, String helpPhone, String helpEmail) {
        this.activity = activity;
        this.context = context;
        this.helpPhone = helpPhone;
        this.helpEmail = helpEmail;
    }

    public void setPanelListener(CustomerCenterActivity.PanelListener panelListener) {
        this.panelListener = panelListener;
    }

    public String getHelpPhone() {
        return helpPhone;
    }

    public String getHelpEmail() {
        return helpEmail;
    }
}
