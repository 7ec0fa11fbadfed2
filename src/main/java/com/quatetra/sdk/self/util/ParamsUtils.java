/*
 * Builds the shared request parameters and signatures used by the SDK's network calls. initExtInfo
 * gathers app, device, network and channel details once into a JSON object and caches its string
 * form. addCommonParams then stamps every request map with that string, a request time and an
 * RSA-encrypted sign of all parameters sorted by key. Payment requests additionally carry an MD5
 * qyhj_sign built from the order values and the server key. All state is static and shared across
 * callers.
 */
package com.quatetra.sdk.self.util;

import android.content.Context;
import android.util.Log;

import com.google.gson.JsonObject;
import com.meituan.android.walle.WalleChannelReader;
import com.quatetra.common.QiyuOrder;
import com.quatetra.common.util.EncodeUtils;
import com.quatetra.common.util.NetworkUtils;
import com.quatetra.common.util.RSAEncrypt;
import com.quatetra.common.util.TextUtils;
import com.quatetra.common.util.device.DeviceUtils;
import com.quatetra.sdk.SdkConfig;
import com.quatetra.sdk.internal.data.User;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class ParamsUtils {
    private static final String TAG = "ParamsUtils";
    /**
     * Stays null until initExtInfo or initExtInfoDeviceId runs. A null ext_info is skipped by
     * formUrlEncode, so it is then neither signed nor sent as a value.
     */
    private static String sExtInfo;
    /**
     * The single mutable source of sExtInfo; both init methods write into it and then re-serialize
     * it.
     */
    private static final JsonObject sExtInfoJO = new JsonObject();

    /**
     * @param sdkPlatform (引入SDK的平台标识)
     * @param channelId (渠道号)
     */
    public static void initExtInfo(Context context, SdkConfig config, String sdkPlatform, String channelId) {
        // Any earlier initialization makes this a no-op, including one by initExtInfoDeviceId, so
        // initExtInfo must be called first or its fields are never written.
        if (sExtInfo != null) {
            return;
        }

        // Network type is captured once here and not refreshed on later requests.
        String network;
        if (NetworkUtils.isConnectedWifi(context)) {
            network = "NETWORK_WIFI";
        } else {
            network = "NETWORK_CELLULAR";
        }
        String manufacturerModel = DeviceUtils.getManufacturer() + "_" + DeviceUtils.getModel();

        // With no explicit channel, the "qyhj" platform reads its channel from the package through
        // WalleChannelReader; any other platform uses its own platform string as the channel.
        if (TextUtils.isEmpty(channelId)) {
            if ("qyhj".equals(sdkPlatform)) {
                channelId = WalleChannelReader.getChannel(context, "qyhj");
            } else {
                channelId = sdkPlatform;
            }
        }

        sExtInfoJO.addProperty("app_id", config.getAppId());
        sExtInfoJO.addProperty("sdk_version", "0");
        sExtInfoJO.addProperty("sdk_version_code", config.getVersionCode());
        sExtInfoJO.addProperty("rom_platform", "android");
        sExtInfoJO.addProperty("sdk_platform", sdkPlatform); //引入SDK的平台标识
        sExtInfoJO.addProperty("device_id", "");
        sExtInfoJO.addProperty("network", network);
        sExtInfoJO.addProperty("phone_model", manufacturerModel);
        sExtInfoJO.addProperty("channel_id", channelId); //渠道号

        sExtInfo = sExtInfoJO.toString();
        Log.d(TAG, "initExtInfo: sdk_platform=" + sdkPlatform + ", channel_id=" + channelId);
    }

    public static void initExtInfoDeviceId(Context context) {
        Log.d(TAG, "initExtInfoDeviceId: ");
        String oaid = DeviceUtils.getDeviceId(context).getResult();
        // Overwrites the empty device_id placeholder set by initExtInfo and refreshes the cached
        // string so later requests carry it.
        sExtInfoJO.addProperty("device_id", oaid);
        sExtInfo = sExtInfoJO.toString();
    }

    public static void addCommonParams(Map<String, String> params) {
        // In seconds, not milliseconds.
        long requestTime = System.currentTimeMillis() / 1000;
        params.put("ext_info", sExtInfo);
        params.put("request_time", String.valueOf(requestTime));
        // Computed after ext_info and request_time are in the map, so the sign covers them. The
        // sign itself is added last and is not part of its own input. The caller's map is modified
        // in place.
        params.put("sign", genSign(params));
    }

    public static String getExtInfo() {
        return sExtInfo;
    }

    public static Map<String, String> genPayParams(SdkConfig config, User user, QiyuOrder order) {
        Map<String, String> params = new HashMap<>();
        params.put("cp_server_id", order.getServerId());
        params.put("cp_server_name", order.getServerName());
        params.put("cp_role_id", order.getRoleId());
        params.put("cp_role_name", order.getRoleName());
        params.put("cp_goods_id", order.getProductId());
        params.put("cp_goods_name", order.getProductName());
        params.put("order_money", String.valueOf(order.getOrderMoney()));
        params.put("order_time", String.valueOf(order.getOrderTime()));
        params.put("extend_info", order.getExtInfo());
        params.put("user_id_mini", String.valueOf(user.getUserMiniId()));
        params.put("token", user.getToken());
        params.put("app_id", config.getAppId());
        // This sign sees only the order and user fields above; the common parameters added next
        // are excluded from it, while the outer sign from addCommonParams does cover qyhj_sign.
        params.put("qyhj_sign", genQyhjSignByValues(params, config.getServerKey()));
        addCommonParams(params);
        return params;
    }

    /**
     * Joins entries as key=value& in the map's iteration order with no escaping, skips null values
     * and drops the trailing "&". For example, {a=1, b=null, c=2} gives "a=1&c=2". An empty map,
     * or one whose values are all null, makes substring(0, -1) throw
     * StringIndexOutOfBoundsException.
     */
    public static String formUrlEncode(Map<String, String> params) {
        StringBuilder stringBuilder = new StringBuilder();
        Iterator<Map.Entry<String, String>> entryIterator = params.entrySet().iterator();
        while (entryIterator.hasNext()) {
            Map.Entry<String, String> entry = entryIterator.next();
            String key = entry.getKey();
            String value = entry.getValue();
            if (value != null) {
                stringBuilder.append(key).append("=");
                stringBuilder.append(value);
                stringBuilder.append("&");
            }
        }
        return stringBuilder.substring(0, stringBuilder.length() - 1);
    }

    // 按键名排序后拼接并用RSA公钥加密
    public static String genSign(Map<String, String> params) {
        // Copying into a TreeMap sorts by key, so the signed string does not depend on HashMap
        // order, and the caller's map is left untouched.
        params = new TreeMap<>(params);
        String formUrlEncodeStr = formUrlEncode(params);
        // The joined string is URL-encoded as a whole and then encrypted with the RSA public key
        // below.
        String encodeStr = EncodeUtils.urlEncode(formUrlEncodeStr);
        return RSAEncrypt.encryptPublicKey(encodeStr, PUBLIC_KEY, "UTF-8");
    }

    private static final String PUBLIC_KEY = "MFwwDQYJKoZIhvcNAQEBBQADSwAwSAJBAJoSTxp3DN2fMKRZrPaUro4pFCkCoQpUv0fKqc0/dyn3tkZLA53g8hdyi7DSwhoeq53SAeD2sNbgfTtuFrjdsRsCAwEAAQ==";


    /**
     * MD5 of the sorted key=value string with the server key appended directly. For example, {b=2,
     * a=1} hashes "a=1&b=2" followed by the key.
     */
    public static String genQyhjSignByForm(Map<String, String> params, String serverKey) {
        params = new TreeMap<>(params);
        String formUrlEncodeStr = formUrlEncode(params);
        return EncodeUtils.md5(formUrlEncodeStr + serverKey);
    }

    /**
     * Only the values are concatenated, in key order, without separators. For example, {b=x, a=y}
     * hashes "yx" followed by the key. A null value adds the text "null" here, whereas
     * formUrlEncode skips it.
     */
    public static String genQyhjSignByValues(Map<String, String> params, String serverKey) {
        params = new TreeMap<>(params);
        StringBuilder builder = new StringBuilder();
        for (String value : params.values()) {
            builder.append(value);
        }
        return EncodeUtils.md5(builder.toString() + serverKey);
    }

}
