package widget;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view that asks for the login password: the AlertDialogView title, edit box
 * and buttons, with the edit box masking what is typed.
 */
public class PasswordDialogView extends AlertDialogView {

    public PasswordDialogView(Context context) {
        super(context);
    }

    /** Shows the edit box as a single-line password field. */
    public void showEditView() {
        editText.setVisibility(VISIBLE);
        editLine.setVisibility(VISIBLE);
        setEditTextMaxLine(1);
        setPasswordInput();
    }
}
