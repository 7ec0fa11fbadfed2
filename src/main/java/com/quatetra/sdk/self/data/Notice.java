/*
 * Gson model of a notice; its only field is the read flag, from JSON key is_read.
 */
package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

public class Notice {

    // 是否已读
    @SerializedName("is_read")
    private boolean read;

    public boolean isRead() {
        return read;
    }

    public void setRead(boolean read) {
        this.read = read;
    }
}
