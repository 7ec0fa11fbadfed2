/*
 * Click handler for agreeing: while the fragment's agreeEnabled flag is false it only shows a
 * toast asking the user to read the whole agreement and privacy policy; once true, each click
 * calls the fragment's listener.onPolicyComplete().
 */
package com.quatetra.sdk.policy;

import android.view.View;
import android.widget.Toast;

import com.quatetra.common.util.OnFilteredClickListener;

/**
 * Agree: passes on only once agreeing is enabled, else asks the user to read on.
 */
public class DelayedClickListener extends OnFilteredClickListener {
    public final PolicyFragment fragment;

    public DelayedClickListener(PolicyFragment fragment, long interval) {
        super(interval);
        this.fragment = fragment;
    }

    @Override
    public void onFilteredClick(View v) {
        if (!fragment.agreeEnabled) {
            Toast.makeText(v.getContext(), "请认真并仔细阅读用户服务协议与隐私政策全部内容", Toast.LENGTH_SHORT).show();
            return;
        }
        fragment.listener.onPolicyComplete();
    }
}
