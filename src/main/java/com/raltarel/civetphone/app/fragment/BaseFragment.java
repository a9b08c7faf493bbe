package com.raltarel.civetphone.app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import callback.BaseActivityCallback;

public abstract class BaseFragment extends Fragment {

    public BaseActivityCallback activityCallback;

    /** Shows the data again (after it changed elsewhere); fragments that show data override it. */
    public void refresh() {
    }

    /** Shows the data of every page again; by default the same as refresh(). */
    public void refreshAll() {
        refresh();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        try {
            activityCallback = (BaseActivityCallback) context;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
