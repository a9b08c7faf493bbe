// Stand-in for the office-reader library (com.evtavo.office, not in the tree): a dialog showing one message and an OK button.
package com.evtavo.office.system.dialog;

import android.content.Context;
import android.widget.Button;
import android.widget.TextView;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IDialogAction;
import com.evtavo.office.system.beans.ADialog;

import java.util.Vector;

public class MessageDialog extends ADialog {
    public MessageDialog(IControl control, Context context, IDialogAction action, Vector<Object> model,
            int dialogID, int titleResID, String message) {
        super(control, context, action, model, dialogID, titleResID);
        TextView text = new TextView(context);
        text.setText(message);
        dialogFrame.addView(text);
        ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setOnClickListener(this);
        dialogFrame.addView(ok);
    }
}
