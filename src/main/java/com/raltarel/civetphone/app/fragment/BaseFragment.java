package com.raltarel.civetphone.app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import callback.BaseActivityCallback;

public abstract class BaseFragment extends Fragment {

    public BaseActivityCallback activityCallback;

    /** Shows the data again (after it changed elsewhere); fragments that show data override it. */
    public void refresh() {
    }

    /** Reads the data again when its tab is chosen; fragments that load data override it. */
    public void refreshData() {
    }

    /** The page became the one shown in its pager. */
    public void refreshOnVisible() {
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
