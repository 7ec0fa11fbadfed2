/*
 * Holder for a list of strategies; list stays null until set or deserialized.
 */
package com.quatetra.sdk.self.data;

import java.util.List;

public class Strategies {

    private List<Strategy> list;

    public List<Strategy> getList() {
        return list;
    }

    public void setList(List<Strategy> list) {
        this.list = list;
    }
}
