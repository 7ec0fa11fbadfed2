/*
 * Connects the customer service dialog to the login flow. On close it fetches the outer
 * FlowController from the flow and asks it, through the static dismissCurrent, to dismiss the
 * dialog it currently shows.
 */
package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.customerservice.CustomerServiceDialogFragment;

/**
 * Customer service dialog: close only dismisses the controller's current dialog.
 */
public class CustomerServiceDialogListener implements CustomerServiceDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public CustomerServiceDialogListener(FlowController.LoginFlow flow) {
        loginFlow = flow;
    }

    @Override
    public void onClose() {
        FlowController controller = loginFlow.outerFlowAccess();
        FlowController.dismissCurrent(controller);
    }
}
