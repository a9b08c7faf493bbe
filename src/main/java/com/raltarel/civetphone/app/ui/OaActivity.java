/*
 * Sets up a fragment activity from its layout, wires the back button to finish, and fills the
 * title from a string resource.
 */
package com.raltarel.civetphone.app.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.main.MainBaseFragment;

import trace.ClickTracer;

/**
 * Simple screen showing the selrano title, with a back button that closes it.
 */
public class OaActivity extends BaseFragmentActivity implements MainBaseFragment.UnreadListener{
    private ImageButton backButton;
    private TextView titleText;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.oa_layout_activity);
        backButton = (ImageButton) findViewById(R.id.title_back);
        titleText = (TextView)findViewById(R.id.ivTitleName);
        backButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // enterClick and exitClick bracket the handler, and the finally block keeps them
                // paired even if finish throws.
                ClickTracer.enterClick(arg0);
                try
                {
                    finish();
                }
                finally
                {
                    ClickTracer.exitClick();
                }
            }
        });
        titleText.setText(context.getResources().getString(R.string.selrano));
    }

    /**
     * Unread counts reported by fragments are ignored, since nothing on this screen displays them.
     */
    @Override
    public void onRefreshUnread(int unreadMsgCount, int unreadNoticeCount) {

    }
}
