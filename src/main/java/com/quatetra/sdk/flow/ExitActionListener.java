package com.quatetra.sdk.flow;

import com.quatetra.sdk.exit.ExitDialogFragment;

/**
 * Close only dismisses the controller's current dialog; nothing exits here.
 */
public class ExitActionListener implements ExitDialogFragment.ActionListener {
    public final FlowController.LoginFlow loginFlow;

    public ExitActionListener(FlowController.LoginFlow flow) {
        loginFlow = flow;
    }

    @Override
    public void onClose() {
        FlowController controller = loginFlow.controller;
        FlowController.dismissCurrent(controller);
    }
}
