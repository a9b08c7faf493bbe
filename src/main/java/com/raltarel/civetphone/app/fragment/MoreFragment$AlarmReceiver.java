/*
 * Handles the repeating alarm broadcast for MoreFragment. While the fragment's static digit views
 * exist, it writes a fresh random six-digit number across them, one character per view; once the
 * views are gone it cancels the alarm through MoreFragment.toggleAlarm.
 */
package com.raltarel.civetphone.app.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class MoreFragment$AlarmReceiver extends BroadcastReceiver
{
  public void onReceive(Context context, Intent intent)
  {
    // Random six-digit number, one digit per view
    int i = (int)((Math.random() * 9.0D + 1.0D) * 100000.0D);
    if (MoreFragment.timerDigit1 != null)
    {
      String digits = Integer.toString(i);
      if ((!digits.isEmpty()) && (digits.length() == 6))
      {
        MoreFragment.timerDigit1.setText(new StringBuilder(String.valueOf(digits.charAt(0))).toString());
        MoreFragment.timerDigit2.setText(new StringBuilder(String.valueOf(digits.charAt(1))).toString());
        MoreFragment.timerDigit4.setText(new StringBuilder(String.valueOf(digits.charAt(2))).toString());
        MoreFragment.timerDigit3.setText(new StringBuilder(String.valueOf(digits.charAt(3))).toString());
        MoreFragment.timerDigit5.setText(new StringBuilder(String.valueOf(digits.charAt(4))).toString());
        MoreFragment.timerDigit6.setText(new StringBuilder(String.valueOf(digits.charAt(5))).toString());
      }
      return;
    }
    // timerDigit1 is null before onCreateView and after onDestroy, so a broadcast arriving then
    // stops the alarm instead of writing.
    MoreFragment.toggleAlarm(context, "android.intent.action.ALARM_RECEIVER", true);
  }
}
