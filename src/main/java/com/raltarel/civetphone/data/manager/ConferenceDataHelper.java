package com.raltarel.civetphone.data.manager;

import android.content.Context;

import java.util.List;

import app.model2.PhoneConference;
import app.store.PhoneConferenceManager;

/** The phone meetings of the meeting tab (see PhoneConferenceManager). */
public class ConferenceDataHelper {

    public Context context;

    public ConferenceDataHelper(Context context) {
        this.context = context;
    }

    public List<PhoneConference> getConferences() {
        return PhoneConferenceManager.getInstance(context).findPhoneConferences();
    }
}
