/*
 * Click listener that holds one ViewEventActivity instance; each click calls two of its static
 * helpers in a fixed order, access$6300 first and then access$6500.
 */
package com.raltarel;

import android.view.View;

final class ViewEventActivity$1 implements View.OnClickListener
{

    final ViewEventActivity this$0;

    ViewEventActivity$1(ViewEventActivity vieweventactivity)
    {
        this$0 = vieweventactivity;
    }

    @Override
    public final void onClick(View v)
    {
        ViewEventActivity.access$6300(this$0);
        ViewEventActivity.access$6500(this$0);
    }
}
