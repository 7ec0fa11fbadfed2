/*
 * Holds only the login flow. Both callbacks reach the FlowController through that flow:
 * outerFlowAccess is used for dismissal, and the static LoginFlow helper opens the customer
 * service dialog.
 */
package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.retrievepassword.RetrievePasswordDialogFragment;

/**
 * Retrieve password dialog. Close dismisses the controller's current dialog; customer service
 * opens the customer service dialog over it.
 */
public class RetrievePasswordDialogListener implements RetrievePasswordDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public RetrievePasswordDialogListener(FlowController.LoginFlow flow) {
        loginFlow = flow;
    }

    @Override
    public void onClose() {
        FlowController controller = loginFlow.outerFlowAccess();
        FlowController.dismissCurrent(controller);
    }

    @Override
    public void onCustomerServiceClick() {
        FlowController.LoginFlow.showCustomerServiceDialog(loginFlow);
    }
}
