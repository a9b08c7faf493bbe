/*
 * Dialog that asks for a new folder name beneath the parent path held at model index 0. A text
 * watcher keeps the OK button enabled only while the inherited isFileNameOK accepts the typed
 * text. On OK the trimmed name is joined to the parent path. If nothing exists there yet, the File
 * is handed to the action callback and the dialog closes; otherwise an error message is shown and
 * this dialog stays open.
 */
package com.evtavo.office.officereader.filelist;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

import com.evtavo.office.system.IControl;
import com.evtavo.office.system.IDialogAction;
import com.evtavo.office.system.dialog.MessageDialog;

import java.io.File;
import java.util.Vector;

import net.belnofen.ysng.R;

import trace.ClickTracer;

/**
 * file dialog
 */
public class NewFolderDialog extends FileNameDialog {

    /**
     * Field initialisers run after the superclass constructor returns but before the rest of the
     * constructor body, so this watcher exists by the time initDialog registers it.
     */
    private TextWatcher watcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            ok.setEnabled(isFileNameOK(s.toString()));
        }

        // 不需要实现的方法设为空
        public void afterTextChanged(Editable s) {
        }

        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }
    };

    /**
     * Dialog
     *
     * @param control  IControl
     * @param context  android.content.Context
     * @param action   IDialogAction
     * @param model    Object[] Object[0]="parent folder path"
     * @param dialogID int
     * @param style    int
     */
    public NewFolderDialog(IControl control, Context context, IDialogAction action, Vector<Object> model,
                           int dialogID, int style) {
        super(control, context, action, model, dialogID, style);

        initDialog();
    }

    public void initDialog() {
        textView.setText(R.string.dialog_folder_name);
        editText.addTextChangedListener(watcher);
    }

    /*
     * @see android.view.View.OnClickListener#onClick(android.view.View)
     */
    public void onClick(View view) {
        ClickTracer.onClickStart(view);
        try {
            if (view == ok) {
                if (model == null) {
                    dismiss();
                    return;
                }

                String path = model.get(0).toString();
                String newName = editText.getText().toString().trim();
                File newDir;
                // Avoids a doubled separator: "/sdcard/" plus "docs" gives "/sdcard/docs", and
                // "/sdcard" has the separator inserted to reach the same result.
                if (path.endsWith(File.separator))
                    newDir = new File(path + newName);
                else
                    newDir = new File(path + File.separator + newName);

                Vector<Object> newModel = new Vector<Object>();
                newModel.add(newDir);
                // exists() is true for a plain file as well as a folder, so any entry with that
                // name blocks creation.
                if (!newDir.exists()) {
                    action.doAction(dialogID, newModel);
                    dismiss();
                } else {
                    // a folder with this name already exists
                    String resource = getContext().getResources().getText(R.string.dialog_name_error).toString();
                    // Every %s in the resource text is replaced with the entered name.
                    resource = resource.replace("%s", newName);
                    MessageDialog dialog = new MessageDialog(control, getContext(), action,
                            null, 0, R.string.dialog_create_folder_error,
                            resource);
                    dialog.show();
                }
            } else {
                dismiss();
            }
        } finally {
            ClickTracer.onClickEnd();
        }
    }
}
