// Stand-in for the KYZH channel SDK's sign-in result (token, user id) (com.kyzh.sdk2.listener.AccountListener).
package com.kyzh.sdk2.listener;

public interface AccountListener {
    void success(String token, String userId);

    void error(String message);
}
