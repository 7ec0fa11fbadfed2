/*
 * Handles the gift-overview reply and stores the unreceived total on the SelfChannel, so the next
 * reply compares against it. A toast appears only when showResult is set, the count has risen and
 * an Activity is still available.
 */
package com.quatetra.sdk.flow;

import android.app.Activity;
import android.widget.Toast;

import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.ResourceUtils;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.self.data.GiftOverview;

/**
 * Gift-overview reply: with showResult, toasts when the unreceived count went up since the last
 * check, which unreceivedGiftCount keeps.
 */
public class GiftOverviewListener extends RequestListener<Result<GiftOverview>> {
    public final SelfChannel channel;
    public final boolean showResult;

    public GiftOverviewListener(SelfChannel channel, boolean showResult) {
        this.channel = channel;
        this.showResult = showResult;
    }

    @Override
    public void onSuccess(Result<GiftOverview> result) {
        // Comparing from the constant side treats a missing code as failure instead of throwing. A
        // failed reply leaves the stored count unchanged.
        if (!Integer.valueOf(200).equals(result.getCode())) {
            return;
        }
        int count = result.getData().getTotalUnreceivedCount();
        Activity activity = SelfChannel.activityOf(channel);
        if (showResult && count > channel.unreceivedGiftCount && activity != null) {
            Toast.makeText(activity, ResourceUtils.getString(activity, "qy2_toast_gift_not_received"), Toast.LENGTH_SHORT).show();
        }
        // The count is stored even when no toast is shown, so a rise from 2 to 3 toasts once and a
        // repeated 3 does not toast again.
        channel.unreceivedGiftCount = count;
    }
}
