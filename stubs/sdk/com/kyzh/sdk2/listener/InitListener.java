// Stand-in for the KYZH channel SDK's init result (com.kyzh.sdk2.listener.InitListener).
package com.kyzh.sdk2.listener;

public interface InitListener {
    void success();

    void error();
}
