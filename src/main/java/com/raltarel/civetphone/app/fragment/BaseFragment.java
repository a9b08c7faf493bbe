package com.raltarel.civetphone.app.fragment;

import android.content.Context;

import androidx.fragment.app.Fragment;

import callback.BaseActivityCallback;

public abstract class BaseFragment extends Fragment {

    public BaseActivityCallback activityCallback;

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
