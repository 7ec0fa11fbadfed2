package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.retrievepassword.RetrievePasswordDialogFragment;

/**
 * Login dialog actions. Close dismisses the controller's current dialog; register switches the
 * same login flow to its register dialog.
 */
public class SdkDialogActions implements RetrievePasswordDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public SdkDialogActions(FlowController.LoginFlow flow) {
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
