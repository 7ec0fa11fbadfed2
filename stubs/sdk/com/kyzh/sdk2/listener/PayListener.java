// Stand-in for the KYZH channel SDK's payment result (com.kyzh.sdk2.listener.PayListener).
package com.kyzh.sdk2.listener;

public interface PayListener {
    void success(String orderNum);

    void error(String message);
}
