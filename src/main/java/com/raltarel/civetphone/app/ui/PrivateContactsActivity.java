/*
 * Shows the contacts fragment under a title bar with a back button and keeps it current through
 * local broadcasts. onCreate registers a ContactsChangeReceiver with the app's
 * LocalBroadcastManager, and onDestroy unregisters it. Roster, user and hidden-reset actions make
 * the fragment reload its contacts. Subscribe requests and group changes make it show its new
 * badge, and presence changes are ignored.
 */
package com.raltarel.civetphone.app.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.R;
import com.raltarel.civetphone.app.AppContext;
import com.raltarel.civetphone.app.fragment.BaseFragmentActivity;
import com.raltarel.civetphone.app.fragment.main.MainBaseFragment;
import com.raltarel.civetphone.app.fragment.main.PrivateContactsFragment;

import trace.ClickTracer;

public class PrivateContactsActivity extends BaseFragmentActivity
         implements MainBaseFragment.UnreadListener{

    public ImageButton backButton;
    public TextView titleView;
    public BroadcastReceiver contactsReceiver;

    public PrivateContactsFragment contactsFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.private_contacts_activity);

        backButton = findViewById(R.id.title_back);
        titleView = findViewById(R.id.ivTitleName);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClickTracer.onClickStart(v);
                try {
                    finish();
                } finally {
                    ClickTracer.onClickEnd();
                }
            }
        });

        titleView.setText(context.getResources().getString(R.string.contacter));

        // The fragment is declared in the layout, so it can be found right after setContentView;
        // the receiver calls it directly and relies on it being non-null.
        contactsFragment = (PrivateContactsFragment)getSupportFragmentManager().findFragmentById(R.id.private_contacts_fragment);


        contactsReceiver = new ContactsChangeReceiver();
        IntentFilter intentFilter = new IntentFilter();
        // Each action added here must match a branch in ContactsChangeReceiver.onReceive, or its
        // broadcast is received and then ignored.
        intentFilter.addAction("roster.added");
        intentFilter.addAction("roster.subscribe");
        intentFilter.addAction("roster.deleted");
        intentFilter.addAction("roster.presence.changed");
        intentFilter.addAction("roster.updated");
        intentFilter.addAction("user.updated");
        intentFilter.addAction("reset_hidden");
        intentFilter.addAction("GROUP_CHANGE");
        AppContext.getLocalBroadcastManager().registerReceiver(contactsReceiver, intentFilter);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The null check and the reset below mean that a second call neither unregisters twice nor
        // keeps a reference to the receiver.
        if(contactsReceiver != null){
            AppContext.getLocalBroadcastManager().unregisterReceiver(contactsReceiver);
        }
        contactsReceiver = null;
    }
    public class ContactsChangeReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("roster.added".equals(action)) {
                contactsFragment.refreshContacts();
            } else if ("roster.deleted".equals(action)) {
                contactsFragment.refreshContacts();
            } else if ("roster.presence.changed".equals(action)) {
            } else if ("roster.updated".equals(action)) {
                contactsFragment.refreshContacts();
            } else if ("user.updated".equals(action)) {
                contactsFragment.refreshContacts();
            } else if ("roster.subscribe".equals(action)) {
                contactsFragment.showNewBadge();
            } else if ("reset_hidden".equals(action)) {
                contactsFragment.refreshContacts();
            } else if ("GROUP_CHANGE".equals(action)) {
                // Before the badge is shown, the received intent gets a "has_org" extra that is
                // true only when "person_group" is a non-empty string.
                intent.putExtra("has_org", !TextUtils.isEmpty(intent.getStringExtra("person_group")));
                contactsFragment.showNewBadge();
            }
        }

    }

    @Override
    public void onRefreshUnread(int count, int type) {

    }
}
