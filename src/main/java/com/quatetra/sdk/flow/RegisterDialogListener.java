/*
 * Wires the register dialog to the login flow. Close asks the outer FlowController to dismiss its
 * current dialog, and the customer service button hands the flow to the static
 * showCustomerServiceDialog.
 */
package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.register.RegisterDialogFragment;

/**
 * Register dialog: the same close and customer service handling as
 * RetrievePasswordDialogListener.
 */
public class RegisterDialogListener implements RegisterDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public RegisterDialogListener(FlowController.LoginFlow flow) {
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
