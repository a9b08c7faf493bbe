// Stand-in for the office-reader library (com.evtavo.office, not in the tree): screen facts for the dialogs.
package com.evtavo.office.system;

import android.content.Context;
import android.content.res.Configuration;

public class SysKit {
    public boolean isVertical(Context context) {
        return context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
