package com.quatetra.sdk.flow;

import com.quatetra.sdk.self.ui.customerservice.CustomerServiceDialogFragment;

/**
 * Close only dismisses the controller's current dialog; nothing exits here.
 */
public class ExitActionListener implements CustomerServiceDialogFragment.Listener {
    public final FlowController.LoginFlow loginFlow;

    public ExitActionListener(FlowController.LoginFlow flow) {
        loginFlow = flow;
    }

    @Override
    public void onClose() {
        FlowController controller = loginFlow.outerFlowAccess();
        FlowController.dismissCurrent(controller);
    }
}
