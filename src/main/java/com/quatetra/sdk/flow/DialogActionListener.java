package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.register.RegisterDialogFragment;

/**
 * Same close and register handling as SdkDialogActions, for the account dialog.
 */
public class DialogActionListener implements RegisterDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public DialogActionListener(FlowController.LoginFlow flow) {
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
