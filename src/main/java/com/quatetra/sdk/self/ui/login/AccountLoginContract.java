/*
 * Login screen contract: the presenter takes credentials and reports either success, with a User
 * and a UserInfo, or a failure message.
 */
package com.quatetra.sdk.self.ui.login;

import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.UserInfo;

public interface AccountLoginContract {

    interface View {

        void loginSuccess(User user, UserInfo userInfo);

        void loginFailed(String msg);

    }

    interface Presenter {

        void login(String username, String password);

    }

}
