// Stand-in for the office-reader library (com.evtavo.office, not in the tree): the base dialog: a titled frame with OK and cancel buttons added by subclasses.
package com.evtavo.office.system.beans;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IDialogAction;

import java.util.Vector;

public class ADialog extends Dialog implements View.OnClickListener {
    protected IControl control;
    protected IDialogAction action;
    protected Vector<Object> model;
    protected int dialogID;
    protected LinearLayout dialogFrame;
    protected Button ok;
    protected Button cancel;

    public ADialog(IControl control, Context context, IDialogAction action, Vector<Object> model, int dialogID,
            int titleResID) {
        super(context);
        this.control = control;
        this.action = action;
        this.model = model;
        this.dialogID = dialogID;
        if (titleResID > 0) {
            setTitle(titleResID);
        }
        dialogFrame = new LinearLayout(context);
        dialogFrame.setOrientation(LinearLayout.VERTICAL);
        setContentView(dialogFrame);
    }

    public void onClick(View view) {
        dismiss();
    }

    public void dispose() {
        control = null;
        action = null;
        model = null;
        dialogFrame = null;
        ok = null;
        cancel = null;
    }
}
