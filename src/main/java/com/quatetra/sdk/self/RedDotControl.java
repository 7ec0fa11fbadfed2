/*
 * Decides whether the floating view shows its red dot from four flags: phone bound, password set,
 * all notices read and all strategies read. start seeds the first two from the user info and
 * schedules a repeating task that asks for notices and recent strategies. Each response sets its
 * flag and calls update, which posts the combined result to the view. The notify methods clear a
 * flag at once, and stop cancels polling so a later start can schedule again.
 */
package com.quatetra.sdk.self;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.VolleyError;
import com.quatetra.common.network.MyVolley;
import com.quatetra.common.network.RequestListener;
import com.quatetra.common.util.TextUtils;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.internal.data.Result;
import com.quatetra.sdk.internal.data.User;
import com.quatetra.sdk.self.data.Notice;
import com.quatetra.sdk.self.data.QiyuPrefs;
import com.quatetra.sdk.self.data.Strategies;
import com.quatetra.sdk.self.data.Strategy;
import com.quatetra.sdk.self.data.UserInfo;
import com.quatetra.sdk.self.util.CommonRequests;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.self.widget.FloatingView;

import java.lang.ref.WeakReference;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 功能描述：管理浮标小红点的显示
 */

public class RedDotControl {
    /**
     * Weak, so this control does not keep the view alive; every callback does nothing once the
     * view is gone.
     */
    private final WeakReference<FloatingView> mFvRef;
    private boolean mIsPhoneBound;
    private boolean mIsPwdSet;
    /**
     * The notice and strategy flags start false, so the first update shows the dot until a
     * response reports everything read.
     */
    private boolean mIsNoticeRead;
    private boolean mIsStrategiesRead;
    /**
     * Non-null while polling; start checks it so only one timer runs.
     */
    private Timer mTimer;
    private UnreadStrategyFoundListener mUnreadStrategyFoundListener;

    RedDotControl(FloatingView fv) {
        mFvRef = new WeakReference<>(fv);
    }

    /**
     * Null user or info changes nothing and starts no polling.
     */
    void start(final User user, UserInfo userInfo) {
        if (user == null || userInfo == null) {
            return;
        }
        mIsPhoneBound = TextUtils.isNotEmpty(userInfo.getPhone());
        mIsPwdSet = userInfo.isSetPassword();
        // A second call while polling only refreshes the two flags, without rescheduling or
        // redrawing; the next tick's update shows them.
        if (mTimer != null) {
            return;
        }
        TimerTask timerTask = new TimerTask() {
            @Override
            public void run() {
                CommonRequests.notice(user, new RequestListener<Result<List<Notice>>>() {
                    @Override
                    public void onSuccess(Result<List<Notice>> result) {
                        List<Notice> data = result.getData();
                        // A null list keeps the previous notice flag.
                        if (data != null) {
                            // Assumed read, then cleared at the first unread notice; an empty list
                            // counts as all read.
                            mIsNoticeRead = true;
                            for (Notice notice : data) {
                                // 有未读的公告则停止检查
                                if (!notice.isRead()) {
                                    mIsNoticeRead = false;
                                    break;
                                }
                            }
                        }
                        update();
                    }

                    @Override
                    public void onFailed(VolleyError error) {
                        // On failure the flags stay as they were and the dot is redrawn from them.
                        update();
                    }
                });
                // Runs on every tick, alongside the notice request.
                checkUnreadStrategies(user);
            }
        };
        // The first run is immediate (delay 0), then every waitMillis milliseconds on the Timer's
        // background thread; a period of zero or less makes scheduleAtFixedRate throw
        // IllegalArgumentException.
        long millis = QiyuSdkImpl.instance().getInitInfo().getWaitMillis();
        mTimer = new Timer();
        mTimer.scheduleAtFixedRate(timerTask, 0, millis);
    }

    /**
     * Requests already sent can still call update after this.
     */
    void stop() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Shown if any flag is false: with phone bound, password set and notices read but one strategy
     * unread, isShow is true.
     */
    private void update() {
        final FloatingView fv = mFvRef.get();
        if (fv == null) {
            return;
        }
        // 在浮标所在线程更新小红点
        final boolean isShow = !mIsPhoneBound || !mIsPwdSet || !mIsNoticeRead || !mIsStrategiesRead;
        fv.post(new Runnable() {
            @Override
            public void run() {
                fv.setRedDotVisible(isShow);
            }
        });
    }

    /**
     * Each notify method redraws at once; a later poll can set the notice flag back to false if
     * the server reports an unread notice.
     */
    public void notifyPhoneBound() {
        mIsPhoneBound = true;
        update();
    }

    public void notifyPwdSet() {
        mIsPwdSet = true;
        update();
    }

    public void notifyNoticeRead() {
        mIsNoticeRead = true;
        update();
    }

    /**
     * Compares last month's strategies against ids marked read locally for this user; only a
     * success listener is set, so a failed request leaves the flag unchanged.
     */
    public void checkUnreadStrategies(final User user) {
        String url = "https://api.gamesdk.example/v1/game/game_strategy/gameStrategyList";
        Map<String, String> params = new HashMap<>();
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        params.put("type", "last_month");
        ParamsUtils.addCommonParams(params);
        MyVolley.newGsonRequest(Result.class, Strategies.class)
                .url(url)
                .method(Request.Method.POST)
                .params(params)
                .setListener(new RequestListener<Object>() {
                    @Override
                    public void onSuccess(Object t) {
                        // The context is needed to read the stored ids.
                        Context context = mFvRef.get() != null ? mFvRef.get().getContext() : null;
                        if (context == null) {
                            return;
                        }
                        Result resp = (Result) t;
                        Strategies strategies = (Strategies) resp.getData();
                        if (strategies == null) {
                            return;
                        }
                        List<Strategy> list = strategies.getList();
                        if (list == null) {
                            return;
                        }
                        Set<String> set = new HashSet<>();
                        // Ids are stored joined by "_": "12_40" gives {"12","40"}; the length
                        // check keeps an empty string from adding a blank id.
                        String readIds = QiyuPrefs.getReadStrategyIds(context, String.valueOf(user.getUserMiniId()));
                        if (readIds.length() > 0) {
                            set.addAll(Arrays.asList(readIds.split("_")));
                        }
                        // Assumed read; the first strategy whose id is not stored clears it, fires
                        // the listener once and stops the scan.
                        mIsStrategiesRead = true;
                        for (Strategy strategy : list) {
                            if (!set.contains(String.valueOf(strategy.getId()))) {
                                mIsStrategiesRead = false;
                                if (mUnreadStrategyFoundListener != null) {
                                    mUnreadStrategyFoundListener.onUnreadStrategyFound();
                                }
                                break;
                            }
                        }
                        update();
                    }
                })
                .request();
    }

    public void setUnreadStrategyFoundListener(UnreadStrategyFoundListener unreadStrategyFoundListener) {
        mUnreadStrategyFoundListener = unreadStrategyFoundListener;
    }

    public boolean isPhoneBound() {
        return mIsPhoneBound;
    }

    public boolean isPwdSet() {
        return mIsPwdSet;
    }

    public boolean isNoticeRead() {
        return mIsNoticeRead;
    }

    public boolean isStrategiesRead() {
        return mIsStrategiesRead;
    }

    /**
     * Called at most once per strategy response, only when an unread strategy is found.
     */
    public interface UnreadStrategyFoundListener {
        void onUnreadStrategyFound();
    }
}
