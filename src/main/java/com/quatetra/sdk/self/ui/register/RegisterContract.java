/*
 * Pairs the sign-up screen with its presenter, which answers with success or a failure message.
 */
package com.quatetra.sdk.self.ui.register;

public interface RegisterContract {
    interface View {
        void registerSuccess();
        void registerFailed(String error);
    }

    interface Presenter {
        void register(String username, String pwd, String pwdConfirm);
    }
}
