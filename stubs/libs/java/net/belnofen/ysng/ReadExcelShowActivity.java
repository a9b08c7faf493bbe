// Stand-in for the spreadsheet viewer (net.belnofen.ysng.ReadExcelShowActivity) (not in the tree): no document renderer here, so the screen says plainly that the file cannot be shown.
package net.belnofen.ysng;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.TextView;

public class ReadExcelShowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri uri = getIntent().getData();
        TextView text = new TextView(this);
        text.setGravity(Gravity.CENTER);
        text.setText("Cannot render this document here" + (uri != null ? ":\n" + uri.getLastPathSegment() : "."));
        setContentView(text);
    }
}
