/*
 * Gson model of a gift summary: the total count of unreceived gifts and the list of gift
 * categories, each field bound to its JSON key through SerializedName.
 */
package com.quatetra.sdk.self.data;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class GiftOverview {

    /**
     * Stays 0 when the JSON has no such key, and categoryList stays null in that case.
     */
    @SerializedName("total_unreceived_count")
    private int totalUnreceivedCount;

    @SerializedName("category_list")
    private List<GiftCategory> categoryList;

    public int getTotalUnreceivedCount() {
        return totalUnreceivedCount;
    }

    public void setTotalUnreceivedCount(int totalUnreceivedCount) {
        this.totalUnreceivedCount = totalUnreceivedCount;
    }

    public List<GiftCategory> getCategoryList() {
        return categoryList;
    }

    public void setCategoryList(List<GiftCategory> categoryList) {
        this.categoryList = categoryList;
    }
}
