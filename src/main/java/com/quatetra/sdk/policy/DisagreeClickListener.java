/*
 * Each click passed on by OnFilteredClickListener builds a new PolicyDisagreedDialog on the
 * clicked view's context and shows it.
 */
package com.quatetra.sdk.policy;

import android.view.View;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.self.ui.policy.PolicyDisagreedDialog;

/**
 * Disagree: shows the policy-disagreed dialog over the policy.
 */
public class DisagreeClickListener extends OnFilteredClickListener {
    public final PolicyFragment fragment;

    public DisagreeClickListener(PolicyFragment fragment) {
        // Uses the superclass's no-argument constructor, unlike the agree listener, which passes
        // an interval.
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        new PolicyDisagreedDialog(v.getContext()) {}.show();
    }
}
