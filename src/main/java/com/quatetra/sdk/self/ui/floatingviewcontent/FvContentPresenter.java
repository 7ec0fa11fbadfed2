/*
 * Keeps the set of strategy ids the page reports as read, per user, stored in QiyuPrefs as one
 * underscore-joined string keyed by the user's mini id. The constructor loads the set, and
 * setStrategyRead adds an id and writes the whole set back.
 */
package com.quatetra.sdk.self.ui.floatingviewcontent;

import android.content.Context;

import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.QiyuPrefs;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class FvContentPresenter implements FvContentContract.Presenter {

    private final Set<String> mReadStrategyIds = new HashSet<>();
    private final FvContentContract.View mView;

    public FvContentPresenter(FvContentContract.View view) {
        mView = view;

        //初始化已读列表
        Context context = mView.getContext();
        User user = QiyuSdkImpl.instance().getUser();
        if (context != null && user != null) {
            String readStrategyIds = QiyuPrefs.getReadStrategyIds(context, String.valueOf(user.getUserMiniId()));
            // An empty stored string leaves the set empty; for example "3_7" loads {"3","7"}.
            if (readStrategyIds.length() > 0) {
                mReadStrategyIds.addAll(Arrays.asList(readStrategyIds.split("_")));
            }
        }
    }

    @Override
    public void setStrategyRead(int strategyId) {
        String strategyIdStr = String.valueOf(strategyId);
        // A duplicate id skips the write. Example: with {3,7}, id 9 builds "3_7_9_" before
        // trimming; the order follows the HashSet, not the order of insertion.
        if (!mReadStrategyIds.contains(strategyIdStr)) {
            mReadStrategyIds.add(strategyIdStr);

            StringBuilder builder = new StringBuilder();
            for (String id : mReadStrategyIds) {
                builder.append(id).append("_");
            }
            // The builder is never empty here since an id was just added, so this always removes
            // the trailing underscore.
            builder.deleteCharAt(builder.length() - 1);

            Context context = mView.getContext();
            User user = QiyuSdkImpl.instance().getUser();
            if (context != null && user != null) {
                QiyuPrefs.setReadStrategyIds(context, String.valueOf(user.getUserMiniId()), builder.toString());
            }
        }
    }

}
