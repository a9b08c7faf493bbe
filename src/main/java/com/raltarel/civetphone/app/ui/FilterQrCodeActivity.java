/*
 * Takes the URI the activity was started with and hands its string form to a QRCodeTask, run with
 * no arguments.
 */
package com.raltarel.civetphone.app.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import app.util.QRCodeTask;

public class FilterQrCodeActivity extends BaseActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        Intent intent = getIntent();
        Uri uri = intent.getData();
        QRCodeTask codetask = new QRCodeTask(context, uri.toString(), true, null);
        codetask.execute(new String[0]);
    }

}
