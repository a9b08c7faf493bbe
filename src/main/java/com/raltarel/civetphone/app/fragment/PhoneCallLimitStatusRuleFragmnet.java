/*
 * Inflates the fixed permission rules layout; it keeps no state and reads no arguments.
 */
package com.raltarel.civetphone.app.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.raltarel.civetphone.R;

/**
 * 权限规则fragment
 */
public class PhoneCallLimitStatusRuleFragmnet extends Fragment {
    @Nullable
    @Override
    public View onCreateView (LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the view to the container
        // itself.
        return inflater.inflate(R.layout.call_limit_status_fragment_rule, container, false);
    }
}
