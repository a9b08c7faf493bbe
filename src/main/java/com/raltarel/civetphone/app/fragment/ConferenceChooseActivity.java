/*
 * Sets up a contact-choosing screen on top of ContactBaseActivity: onCreate resets the name
 * collections, binds views, reads intent extras, loads contacts, wires the top bar and listeners,
 * sets the title and binds the service. It then records the user's full id and creates the data
 * store and action sheet.
 */
package com.raltarel.civetphone.app.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.raltarel.civetphone.db.store.ChatDataStore;
import com.raltarel.civetphone.util.AccountUtils;
import com.raltarel.civetphone.util.ActionSheet;

public class ConferenceChooseActivity extends ContactBaseActivity
{
    Activity activity;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(2130903144);

        // Emptying all three name collections first means this screen starts with no selected,
        // chosen or pending names from any earlier use.
        selectedNames.clear();
        chosenNames.clear();
        pendingNames.clear();
        bindViews();
        readIntentExtras();
        loadContacts();
        // The bar is first given an empty title, and updateTitle two steps later sets the text
        // actually shown.
        initTopBar("");
        setListeners();
        updateTitle(title);
        bindOpenService();
        
        activity=this;
        // myName is the full id built from the current account's userId and server.
        myName = com.raltarel.civetphone.util.IdentityUtils.buildJid(AccountUtils.getAccount(activity,false).userId,AccountUtils.getAccount(activity,false).server);
        Context context = activity;
        
        dataManager = new ChatDataStore();
        
        dialogManager = new ActionSheet(this);

    }
    
    @Override
    public void initTopBar(String topTitle)
    {
        backButton = (ImageButton) findViewById(2131428695);
        titleView = (TextView) findViewById(2131428702);
        // If the layout has no title view or the title is null, the existing text is left
        // unchanged.
        if (titleView != null && topTitle != null)
        {
            titleView.setText(topTitle);
        }
        backButton.setOnClickListener(new BackClickListener(this));

    }


    static class BackClickListener implements View.OnClickListener
    {
        final ConferenceChooseActivity a;

        BackClickListener(ConferenceChooseActivity a)
        {
            this.a = a;
        }

        @Override
        public void onClick(View v)
        {
            // Finishing closes this activity and returns to the screen beneath it in the back
            // stack.
            a.finish();
        }
    }
}
