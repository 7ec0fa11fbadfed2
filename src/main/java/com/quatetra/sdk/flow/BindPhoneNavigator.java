/*
 * Routes both exits of the bind-phone screen back into the login flow it was created with, so
 * skipping the binding still reaches the same next step.
 */
package com.quatetra.sdk.flow;

import com.quatetra.sdk.bindphone.BindPhoneFragment;

/**
 * Binding the phone or leaving it both go on to the age check.
 */
public class BindPhoneNavigator implements BindPhoneFragment.Navigator {
    public final FlowController.LoginFlow flow;

    public BindPhoneNavigator(FlowController.LoginFlow flow) {
        this.flow = flow;
    }

    @Override
    public void onBack() {
        flow.checkAgeAndLogin();
    }

    @Override
    public void onBindSuccess() {
        flow.checkAgeAndLogin();
    }
}
