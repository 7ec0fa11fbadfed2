package com.quatetra.sdk.flow;

import com.quatetra.sdk.account.AccountDialogFragment;

/**
 * Same close and register handling as SdkDialogActions, for the account dialog.
 */
public class DialogActionListener implements AccountDialogFragment.ActionListener {
    public final FlowController.LoginFlow loginFlow;

    public DialogActionListener(FlowController.LoginFlow flow) {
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
