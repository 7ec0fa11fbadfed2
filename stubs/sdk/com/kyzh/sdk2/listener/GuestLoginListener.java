// Stand-in for the KYZH channel SDK's role report result (com.kyzh.sdk2.listener.GuestLoginListener).
package com.kyzh.sdk2.listener;

public interface GuestLoginListener {
    void success();

    void error(String message);
}
