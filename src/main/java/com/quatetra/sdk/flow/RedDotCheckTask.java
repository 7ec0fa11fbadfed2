/*
 * Performs one timer pass of the red-dot refresh. It requests the notice list, recomputes
 * redDot.noticesRead from the reply and asks the red dot to update, then starts the strategy
 * fetch. Both requests use the same User and StrategyRedDot.
 */
package com.quatetra.sdk.flow;

import com.android.volley.VolleyError;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.util.CommonRequests;

import java.util.List;
import java.util.TimerTask;

/**
 * One red-dot check: the notices decide noticesRead, then the strategies are fetched.
 */
public class RedDotCheckTask extends TimerTask {
    public final StrategyRedDot redDot;
    public final User user;

    public RedDotCheckTask(StrategyRedDot redDot, User user) {
        this.redDot = redDot;
        this.user = user;
    }

    @Override
    public void run() {
        CommonRequests.notice(user, new RequestListener<Result<List<Notice>>>() {
            @Override
            public void onSuccess(Result<List<Notice>> result) {
                List<Notice> notices = result.getData();
                // Null data keeps the previous noticesRead value. A non-null list, even an empty
                // one, starts from true, and the first unread notice turns it false.
                if (notices != null) {
                    redDot.noticesRead = true;
                    for (Notice notice : notices) {
                        if (!notice.isRead()) {
                            redDot.noticesRead = false;
                            break;
                        }
                    }
                }
                redDot.updateRedDot();
            }

            @Override
            public void onFailed(VolleyError error) {
                // A failed request still refreshes the dot, using whatever noticesRead held
                // before.
                redDot.updateRedDot();
            }
        });
        // The strategy fetch starts right after the notice request is issued rather than from its
        // callbacks, so it does not depend on the notice outcome.
        redDot.fetchStrategies(user);
    }
}
