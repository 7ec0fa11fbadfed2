package com.quatetra.sdk.flow;

import android.content.Context;

import com.android.volley.Request;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.floating.FloatingBallView;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.Strategies;
import com.quatetra.sdk.self.data.Strategy;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Timer;

/**
 * Drives the strategy red dot on the floating ball. The view is held weakly, so a collected view
 * makes every update a no-op.
 */
public class StrategyRedDot {

    public final WeakReference<FloatingBallView> viewRef;
    public RedDotListener listener;
    public Timer timer;
    public boolean phoneBound;
    public boolean passwordSet;
    public boolean noticesRead;
    public boolean strategiesRead;

    public interface RedDotListener {
        void onH5ShowStrategy();
    }

    public StrategyRedDot(FloatingBallView floatingBallView) {
        this.viewRef = new WeakReference<>(floatingBallView);
    }

    public final void updateRedDot() {
        final FloatingBallView floatingBallView = viewRef.get();
        if (floatingBallView == null) {
            return;
        }
        // The red dot stays visible until every flag is set
        final boolean visible = !phoneBound || !passwordSet || !noticesRead || !strategiesRead;
        // The flag state is captured now and applied later on the view's thread through post.
        floatingBallView.post(new Runnable() {
            @Override
            public void run() {
                floatingBallView.setRedDotVisible(visible);
            }
        });
    }

    /**
     * Requests the user's "last_month" strategy list. Only a successful, non-null response sets
     * strategiesRead and refreshes the dot.
     */
    public void fetchStrategies(final User user) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        params.put("type", "last_month");
        ParamsUtils.addCommonParams(params);

        MyVolley.newGsonRequest(Result.class, Strategies.class)
                .url("https://sdk-game-android.example/v1/game/game_strategy/gameStrategyList")
                .method(Request.Method.POST)
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object response) {
                        // If the view is gone or the data or list is null, the response is dropped
                        // and strategiesRead keeps its previous value.
                        FloatingBallView floatingBallView = viewRef.get();
                        Context ctx = floatingBallView != null ? floatingBallView.getContext() : null;
                        if (ctx == null) {
                            return;
                        }
                        Strategies strategies = (Strategies) ((Result) response).getData();
                        if (strategies == null) {
                            return;
                        }
                        List<Strategy> strategyList = strategies.getList();
                        if (strategyList == null) {
                            return;
                        }
                        // Read ids are stored as one underscore-joined string, so "12_40" gives
                        // {"12","40"}. The length check stops an empty string from adding a single
                        // empty id.
                        HashSet<String> readSet = new HashSet<>();
                        String readStrategyIds = QiyuPrefs.getReadStrategyIds(ctx, String.valueOf(user.getUserMiniId()));
                        if (readStrategyIds.length() > 0) {
                            readSet.addAll(Arrays.asList(readStrategyIds.split("_")));
                        }
                        // An empty list leaves strategiesRead true. The loop stops at the first
                        // unread strategy, so the listener fires at most once per response.
                        strategiesRead = true;
                        for (Strategy strategy : strategyList) {
                            if (readSet.contains(String.valueOf(strategy.getId()))) {
                                continue;
                            }
                            // 有未读的攻略，弹出小红点
                            strategiesRead = false;
                            if (listener != null) {
                                // 上报H5有新攻略，让H5显示小红点
                                listener.onH5ShowStrategy();
                            }
                            break;
                        }
                        updateRedDot();
                    }
                }).request();
    }
}
