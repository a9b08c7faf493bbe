package popup;

import android.content.Context;

import app.ui.view.AlertDialogView;

/**
 * Dialog content view listing clickable rows (setItems) or asking for a line of text
 * (setEditText with setButtons), built on AlertDialogView.
 */
public class PopupListBuilder extends AlertDialogView {

    public PopupListBuilder(Context context) {
        super(context);
    }
}
