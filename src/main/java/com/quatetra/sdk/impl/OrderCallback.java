/*
 * Handles the server's reply to an order-creation request. A network failure, or a reply with no
 * order info, becomes a failed PayResult sent through the owner's SdkCallback. Otherwise the order
 * id and number from the server are copied onto the QiyuOrder and payment starts on a channel the
 * server's pay mode selects. The constructor stores the SDK, order, activity and channel because
 * the reply arrives after the request returns.
 */
package com.quatetra.sdk.impl;

import android.app.Activity;
import android.util.Log;

import com.android.volley.VolleyError;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.internal.Channel;
import com.quatetra.common.network.RequestListener;
import com.quatetra.sdk.PayResult;
import com.quatetra.sdk.internal.data.OrderInfo;
import com.quatetra.sdk.internal.data.Result;

public class OrderCallback extends RequestListener<Object> {
    public final QiyuSdkImpl2 owner;
    public final QiyuOrder order;
    public final Activity activity;
    public final Channel channel;

    public OrderCallback(QiyuSdkImpl2 owner, QiyuOrder order, Activity activity, Channel channel) {
        this.owner = owner;
        this.order = order;
        this.activity = activity;
        this.channel = channel;
    }

    @Override
    public void onFailed(VolleyError error) {
        PayResult result = new PayResult(PayResult.Type.FAILED);
        owner.callback.onPayResult(result);
    }

    @Override
    public void onSuccess(Object data) {
        // The casts hold only if the request was built to parse a Result holding an OrderInfo; any
        // other payload type throws ClassCastException here.
        Result result = (Result) data;
        OrderInfo orderInfo = (OrderInfo) result.getData();
        if (orderInfo == null) {
            Log.d(QiyuSdkImpl2.TAG, "创建订单失败：" + result.getMsg());
            PayResult callbackResult = new PayResult(PayResult.Type.FAILED, result.getMsg());
            owner.callback.onPayResult(callbackResult);
        } else {
            order.setOrderId(orderInfo.getOrderId());
            order.setOrderNum(orderInfo.getOrderNumber());
            // Only pay mode 2 uses the custom channel held by this callback; any other value,
            // including a null pay mode, goes to the default channel.
            if (!Integer.valueOf(2).equals(orderInfo.getPayMode())) {
                // 使用默认渠道发起支付
                owner.defaultChannel.pay(activity, order);
            } else {
                // 使用自定义渠道发起支付
                channel.pay(activity, order);
            }
        }
    }
}
