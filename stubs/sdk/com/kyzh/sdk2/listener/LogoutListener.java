// Stand-in for the KYZH channel SDK's logout and account-change result (com.kyzh.sdk2.listener.LogoutListener).
package com.kyzh.sdk2.listener;

public interface LogoutListener {
    void success();

    void error(String message);
}
