/*
 * Contract between the auto-login presenter, which runs the token login, and the view that
 * receives the outcome.
 */
package com.quatetra.sdk.self.ui.autologin;

import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;

public interface AutoLoginContract {

    interface Presenter {

        void autoLogin(String token);

    }

    interface View {

        void autoLoginSuccess(User user, UserInfo info);

        void autoLoginFailed(boolean isTokenExpired);

    }

}
