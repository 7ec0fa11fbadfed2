/*
 * Asks the user to agree or disagree with a permissions notice and reports the choice through
 * Listener.
 */
package com.quatetra.sdk.self.ui.permission;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.quatetra.common.util.OnFilteredClickListener;
import com.quatetra.sdk.self.BaseDialogFragment;

public class PermissionDialogFragment extends BaseDialogFragment {

    private Listener mListener;

    @Override
    protected String getLayoutName() {
        return "qy2_fragment_permission";
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mListener = getListener(Listener.class);

        Button btnAgree = findViewById("btn_agree");
        Button btnDisagree = findViewById("btn_disagree");
        btnAgree.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                // Agreeing hides the dialog's root view first and then notifies the host; the
                // fragment itself is not removed here.
                getView().setVisibility(View.GONE);
                mListener.onAgreed();
            }
        });
        btnDisagree.setOnClickListener(new OnFilteredClickListener() {
            @Override
            public void onFilteredClick(View v) {
                // Disagreeing only notifies the host, so the dialog stays visible and any next
                // step is up to the listener.
                mListener.onDisagreed();
            }
        });
    }

    public interface Listener {
        void onAgreed();

        void onDisagreed();
    }
}
