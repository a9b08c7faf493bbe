package com.raltarel.view.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;

import com.raltarel.civetphone.R;

import util.CallManager;

/**
 * The call screen's choice of sound output while a Bluetooth headset is connected: earpiece,
 * speaker or headset. The chosen route is set on the call and then reported to the screen's
 * handler (1 earpiece, 2 speaker, 3 Bluetooth), which updates its label.
 */
public class AudioRouteDialog {

    private final Context context;
    private final Handler routeHandler;
    private final int currentRoute;

    public AudioRouteDialog(Context context, Handler routeHandler, int currentRoute) {
        this.context = context;
        this.routeHandler = routeHandler;
        this.currentRoute = currentRoute;
    }

    public void showDialog() {
        String[] routes = {context.getString(R.string.type_cellphone),
            context.getString(R.string.type_speakon), context.getString(R.string.type_bluetooth)};
        new AlertDialog.Builder(context)
            .setSingleChoiceItems(routes, currentRoute - 1, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    route(which + 1);
                    dialog.dismiss();
                }
            })
            .show();
    }

    private void route(int route) {
        CallManager callManager = CallManager.getInstance();
        switch (route) {
            case 1:
                callManager.setBluetoothEnabled(false);
                callManager.setSpeakerEnabled(false);
                break;
            case 2:
                callManager.setBluetoothEnabled(false);
                callManager.setSpeakerEnabled(true);
                break;
            default:
                callManager.routeToBluetooth();
                break;
        }
        routeHandler.sendEmptyMessage(route);
    }
}
