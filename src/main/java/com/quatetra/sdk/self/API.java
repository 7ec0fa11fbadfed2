/*
 * Holds the SDK's fixed server addresses as string constants. Each REST endpoint is built from a
 * scheme, a per-service host name (user, game, pay or SMS), the shared DOMAIN suffix and a path.
 * The H5 pages are fragment routes on a separate host. All of these are compile-time constants, so
 * Java inlines them into calling classes, and a change here reaches only callers that are
 * recompiled.
 */
package com.quatetra.sdk.self;

/** 接口 */
public class API {

    private static final String PROTOCOL = "https://";
    private static final String HOST_SUFFIX = "";
    /**
     * HOST_SUFFIX sits in front of the shared domain, so changing it renames all four service
     * hosts at once. The H5 host below does not use it.
     */
    private static final String DOMAIN = HOST_SUFFIX + ".gamesdk.example";

    public static final String USER_URL = PROTOCOL + "sdk-user-android" + DOMAIN;
    public static final String GAME_URL = PROTOCOL + "sdk-game-android" + DOMAIN;
    public static final String PAY_URL = PROTOCOL + "sdk-pay-android" + DOMAIN;
    public static final String SMS_URL = PROTOCOL + "sms" + DOMAIN;

    public static final String SDK_CHANNEL_LOGIN = USER_URL + "/v1/user/user/sdkChannelLogin";
    public static final String USER_INFO = USER_URL + "/v1/user/user/sdkUserCenter";
    public static final String AUTO_LOGIN = USER_URL + "/v1/user/user/sdkAutoLogin";
    public static final String INIT = GAME_URL + "/v1/game/game/init";
    public static final String PHONE_LOGIN = USER_URL + "/v1/user/user/sdkQuickLogin";
    public static final String ACCOUNT_LOGIN = USER_URL + "/v1/user/user/sdkAccountLogin";
    public static final String ACCOUNT_REGISTER = USER_URL + "/v1/user/user/sdkUsernameRegister";
    /**
     * Unlike the other endpoints, the SMS path has no /v1 prefix.
     */
    public static final String CAPTCHA = SMS_URL + "/sms/phone_send_info/sendSms";
    public static final String BIND_PHONE = USER_URL + "/v1/user/user/sdkBindPhone";
    public static final String INIT_ORDER_CHANNEL = PAY_URL + "/v1/order/game_recharge_info/gameInit";
    public static final String INIT_ORDER = PAY_URL + "/v1/order/game_recharge_info/gameCreateOrder";
    public static final String RETRIEVE_PWD = USER_URL + "/v1/user/user/sdkForgetPassword";
    public static final String SINGLE_LOGIN = USER_URL + "/v1/user/user/singleSignOn";
    public static final String AGREEMENT = USER_URL + "/v1/user/user/agreement";
    public static final String UPLOAD_ROLE = GAME_URL + "/v1/game/game_user_role/roleSubmit";
    public static final String NOTICE = GAME_URL + "/v1/game/game_notice/gameNoticeList";
    public static final String GIFT_INIT = GAME_URL + "/v1/game/game_gift/giftInit";
    public static final String GAME_STRATEGY_LIST = GAME_URL + "/v1/game/game_strategy/gameStrategyList";


    /**
     * The H5 pages differ only in the URL fragment after /#/, which browsers do not send to the
     * server, so every page loads from the same host root. H5_FLOATING_VIEW_CONTENT is that root
     * itself.
     */
    public static final String H5_URL = "https://h5-float-cdn.gamesdk.example";
    public static final String H5_FLOATING_VIEW_CONTENT = H5_URL;
    public static final String H5_CUSTOMER_SERVICE = H5_URL + "/#/contactindex";

    public static final String H5_PAYMENT = H5_URL + "/#/payindex";

    public static final String H5_PAYMENT_GS = H5_URL + "/#/paycoinv2";
    public static final String H5_ANNOUNCEMENT = H5_URL + "/#/notice";


    public static final String H5_REAL_NAME_AUTH = H5_URL + "/#/realname";
    public static final String H5_REAL_NAME_MINOR = H5_URL + "/#/underage";
}
