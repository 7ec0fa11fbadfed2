package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.policysimple.PolicySimpleDialogFragment;

public class DismissAdapter implements PolicySimpleDialogFragment.Listener {

    public final FlowController.LoginFlow flow;

    public DismissAdapter(FlowController.LoginFlow flow) {
        this.flow = flow;
    }

    /**
     * Closing the policy text dialog restores the previously kept dialog.
     */
    @Override
    public void onClose() {
        FlowController.dismissCurrent(flow.outerFlowAccess());
    }
}
