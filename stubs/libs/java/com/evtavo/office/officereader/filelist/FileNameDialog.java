// Stand-in for the office-reader library (com.evtavo.office, not in the tree): a dialog asking for a file name.
package com.evtavo.office.officereader.filelist;

import android.content.Context;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IDialogAction;
import com.evtavo.office.system.beans.ADialog;

import java.util.Vector;

public class FileNameDialog extends ADialog {
    protected TextView textView;
    protected EditText editText;

    public FileNameDialog(IControl control, Context context, IDialogAction action, Vector<Object> model,
            int dialogID, int titleResID) {
        super(control, context, action, model, dialogID, titleResID);
        textView = new TextView(context);
        dialogFrame.addView(textView);
        editText = new EditText(context);
        editText.setSingleLine();
        dialogFrame.addView(editText);
        LinearLayout buttons = new LinearLayout(context);
        ok = new Button(context);
        ok.setText(android.R.string.ok);
        ok.setEnabled(false);
        ok.setOnClickListener(this);
        buttons.addView(ok);
        cancel = new Button(context);
        cancel.setText(android.R.string.cancel);
        cancel.setOnClickListener(this);
        buttons.addView(cancel);
        dialogFrame.addView(buttons);
    }

    /** A name is usable when it is not blank and holds none of the characters a file name may not hold. */
    public boolean isFileNameOK(String name) {
        String trimmed = name.trim();
        return trimmed.length() > 0 && !trimmed.matches(".*[\\\\/:*?\"<>|].*");
    }
}
