package dialog;

/**
 * Whatever shows a dialog and can close it again; a view shown inside the dialog calls dismiss
 * when its choice is made.
 */
public interface DialogListener {
    void dismiss();
}
