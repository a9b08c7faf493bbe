package com.raltarel.civetphone.app.adapter;

import android.content.Context;

import java.util.ArrayList;

import app.autocomplete.EmailAutoCompleteAdapter;

/** The mail address suggestions (typed name joined with each domain) under the name the e-mail binding screen uses; see EmailAutoCompleteAdapter. */
public class EmailSuffixAdapter extends EmailAutoCompleteAdapter {

    public EmailSuffixAdapter(Context context, ArrayList<String> suffixes, int maxResults) {
        super(context, suffixes, maxResults);
    }
}
