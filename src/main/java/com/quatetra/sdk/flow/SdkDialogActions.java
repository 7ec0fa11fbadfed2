package com.quatetra.sdk.flow;

import com.quatetra.sdk.login.LoginDialogFragment;

/**
 * Login dialog actions. Close dismisses the controller's current dialog; register switches the
 * same login flow to its register dialog.
 */
public class SdkDialogActions implements LoginDialogFragment.ActionListener {
    public final FlowController.LoginFlow loginFlow;

    public SdkDialogActions(FlowController.LoginFlow flow) {
        loginFlow = flow;
    }

    @Override
    public void onClose() {
        FlowController controller = loginFlow.controller;
        FlowController.dismissCurrent(controller);
    }

    @Override
    public void onRegister() {
        FlowController.LoginFlow.showRegisterDialog(loginFlow);
    }
}
