/*
 * Holds one strategy id, 0 until set.
 */
package com.quatetra.sdk.self.data;

public class Strategy {

    // 攻略id
    private int id;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }
}
