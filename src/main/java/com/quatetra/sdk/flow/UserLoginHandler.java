package com.quatetra.sdk.flow;

import com.quatetra.sdk.autologin.AutoLoginFragment;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;

public class UserLoginHandler implements AutoLoginFragment.AutoLoginCallback {

    public final FlowController.LoginFlow flow;

    public UserLoginHandler(FlowController.LoginFlow loginFlow) {
        this.flow = loginFlow;
    }

    @Override
    public void onAutoLoginFailed() {
        flow.showLoginDialog();
    }

    @Override
    public void onLoginSuccess(User user, UserInfo userInfo) {
        // The user and info are stored before startLoginCheck runs. Phone binding starts only after
        // that call returns.
        flow.user = user;
        flow.outerFlowAccess().userRepo.setUserInfo(userInfo);
        flow.outerFlowAccess().callback.startLoginCheck(user);

        FlowController.LoginFlow.bindPhone(flow, false);
    }

}
