package dialog;

import android.content.Context;
import android.content.DialogInterface;

import com.raltarel.civetphone.R;

import app.dialog.DialogHelper;

/**
 * Tells why a permission is needed and offers the app's settings page: a two-button alert whose
 * confirm button runs the settings listener; dismiss() closes it.
 */
public class PermissionDialog extends DialogHelper {

    public PermissionDialog(Context context) {
        super(context);
    }

    public void show(String message, DialogInterface.OnClickListener settingsListener) {
        showAlertDialog("", message, ctx.getString(R.string.cancel), ctx.getString(R.string.confirm),
            settingsListener, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dismiss();
                }
            });
    }
}
