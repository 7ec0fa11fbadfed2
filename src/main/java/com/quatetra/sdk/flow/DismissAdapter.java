package com.quatetra.sdk.flow;

import com.quatetra.sdk.auth.AuthDialog;

public class DismissAdapter implements AuthDialog.Listener {

    public final FlowController.LoginFlow flow;

    public DismissAdapter(FlowController.LoginFlow flow) {
        this.flow = flow;
    }

    /**
     * Any AuthDialog dismissal restores the previously kept dialog.
     */
    @Override
    public void onDismiss() {
        FlowController.dismissCurrent(flow.outerFlowAccess());
    }
}
