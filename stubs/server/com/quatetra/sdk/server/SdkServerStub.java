/*
 * Stands in for the SDK's own server (the user, game, pay and SMS hosts behind the URLs in
 * com.quatetra.sdk.internal and com.quatetra.sdk.self), which is not rebuilt. A plain
 * com.sun.net.httpserver server on 127.0.0.1 answers each endpoint path the SDK calls with JSON
 * {"code":200,"msg":"...","data":...} in the shape the SDK's data classes read. Every answer is
 * computed from the request and the state kept in memory (accounts, tokens, SMS captchas, roles,
 * orders, gifts, notices, strategies); wrong input is refused with a non-200 code and a Chinese
 * message. start() points the SDK here through the system property qy2.server.
 */
package com.quatetra.sdk.server;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class SdkServerStub {

    public static final String SERVER_PROPERTY = "qy2.server";

    private static final String TAG = "[SdkServerStub] ";

    /** Captcha purposes the SDK sends (CommonRequests.CAPTCHA_*). */
    private static final String CAPTCHA_QUICK_LOGIN = "sdk_quickLogin";
    private static final String CAPTCHA_BIND_PHONE = "app_bindPhone";
    private static final String CAPTCHA_RETRIEVE_PWD = "sdk_forgetPassword";

    private static final int CODE_OK = 200;
    private static final int CODE_REFUSED = 400;
    private static final int CODE_TOKEN_INVALID = 401;
    private static final int CODE_KICKED_OUT = 101;

    private static final class Account {
        final int userMiniId;
        String username;
        String password;
        String phone = "";
        String age = "";
        String openId;
        String token;
        int unreceivedGifts;
        final List<Boolean> notices = new ArrayList<>();
        final List<Integer> strategies = new ArrayList<>();

        Account(int userMiniId) {
            this.userMiniId = userMiniId;
        }
    }

    /** A refused request: answered as {"code":code,"msg":msg} with no data. */
    private static final class Refusal extends Exception {
        final int code;

        Refusal(int code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    private interface Endpoint {
        JsonObject answer(Map<String, String> params) throws Refusal;
    }

    private final SecureRandom mRandom = new SecureRandom();
    private final List<Account> mAccounts = new ArrayList<>();
    private final Map<String, Account> mAccountsByToken = new HashMap<>();
    /** Tokens taken over by a later login (or kickOut), mapped to their user id. */
    private final Map<String, Integer> mReplacedTokens = new HashMap<>();
    /** phone + "|" + type -> captcha */
    private final Map<String, String> mCaptchas = new HashMap<>();
    private final Map<String, String> mLastCaptchaByPhone = new HashMap<>();
    private final List<Map<String, String>> mRoles = new ArrayList<>();
    private final List<Map<String, String>> mOrders = new ArrayList<>();
    private final Map<String, String> mPolicyTexts = new HashMap<>();
    private final List<String> mPaths = new ArrayList<>();
    private int mNextUserMiniId = 10001;
    private int mNextOrder = 1;

    private boolean mInitRefused;
    /** new_version of the init answer, or null for none. */
    private JsonObject mNewVersion;
    private int mNewVersionCode;
    private String mLoginMode = "1";
    private String mPayMode = "1";
    private int mWaitSeconds = 30;
    private Integer mOrderPayMode;
    private boolean mOrderGs;

    private HttpServer mServer;
    private String mBaseUrl;

    public SdkServerStub() {
        mPolicyTexts.put("service", "# 用户协议\n\n欢迎使用本游戏服务。使用前请仔细阅读本协议。");
        mPolicyTexts.put("privacy", "# 隐私政策\n\n我们仅收集提供服务所必需的信息。");
    }

    // =============================================================================================
    //                  Start and stop
    // =============================================================================================

    /** Starts on a free port of 127.0.0.1 and sets qy2.server to it. */
    public synchronized void start() throws IOException {
        if (mServer != null) {
            throw new IllegalStateException("already started");
        }
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        route("/v1/game/game/init", this::init);
        route("/sms/phone_send_info/sendSms", this::sendSms);
        route("/v1/user/user/sdkQuickLogin", this::quickLogin);
        route("/v1/user/user/sdkAccountLogin", this::accountLogin);
        route("/v1/user/user/sdkAutoLogin", this::autoLogin);
        route("/v1/user/user/sdkChannelLogin", this::channelLogin);
        route("/v1/user/user/sdkUsernameRegister", this::register);
        route("/v1/user/user/sdkForgetPassword", this::forgetPassword);
        route("/v1/user/user/sdkBindPhone", this::bindPhone);
        route("/v1/user/user/sdkUserCenter", this::userCenter);
        route("/v1/user/user/agreement", this::agreement);
        route("/v1/user/user/singleSignOn", this::singleSignOn);
        route("/v1/game/game_user_role/roleSubmit", this::roleSubmit);
        route("/v1/game/game_gift/giftInit", this::giftInit);
        route("/v1/game/game_notice/gameNoticeList", this::noticeList);
        route("/v1/game/game_strategy/gameStrategyList", this::strategyList);
        route("/v1/order/game_recharge_info/gameCreateOrder", this::createOrder);
        route("/v1/order/game_recharge_info/gameInit", this::createOrder);
        mServer.start();
        mBaseUrl = "http://127.0.0.1:" + mServer.getAddress().getPort();
        System.setProperty(SERVER_PROPERTY, mBaseUrl);
        log("listening on " + mBaseUrl);
    }

    public synchronized void stop() {
        if (mServer == null) {
            return;
        }
        mServer.stop(0);
        mServer = null;
        if (mBaseUrl.equals(System.getProperty(SERVER_PROPERTY))) {
            System.clearProperty(SERVER_PROPERTY);
        }
        log("stopped");
    }

    public synchronized String baseUrl() {
        return mBaseUrl;
    }

    // =============================================================================================
    //                  Calls for tests
    // =============================================================================================

    /** The last captcha sent to this phone (any purpose), or null if none was sent. */
    public synchronized String captchaFor(String phone) {
        return mLastCaptchaByPhone.get(phone);
    }

    /** Creates an account as a registration would, optionally with a bound phone; returns its user id. */
    public synchronized int addAccount(String username, String password, String phone) {
        if (findByUsername(username) != null || (phone != null && findByPhone(phone) != null)) {
            throw new IllegalArgumentException("account or phone taken: " + username + ", " + phone);
        }
        Account account = newAccount(username);
        account.password = password;
        account.phone = phone == null ? "" : phone;
        return account.userMiniId;
    }

    /** Real-name age of an account ("" = not verified, e.g. "18" adult, "15" minor). */
    public synchronized void setAge(String username, String age) {
        Account account = findByUsername(username);
        if (account == null) {
            throw new IllegalArgumentException("no account " + username);
        }
        account.age = age == null ? "" : age;
    }

    /** Another device logs in as this user: its current token stops being valid and the single sign-on check answers 101. */
    public synchronized void kickOut(int userMiniId) {
        Account account = findById(userMiniId);
        if (account == null || account.token == null) {
            throw new IllegalArgumentException("user " + userMiniId + " is not logged in");
        }
        issueToken(account);
        log("user " + userMiniId + " logged in elsewhere");
    }

    /** Roles submitted so far, each as the form parameters received. */
    public synchronized List<Map<String, String>> roles() {
        return copy(mRoles);
    }

    /** The path of each request received so far, in order. */
    public synchronized List<String> paths() {
        return new ArrayList<>(mPaths);
    }

    /** Orders created so far: the form parameters received plus order_id and order_number. */
    public synchronized List<Map<String, String>> orders() {
        return copy(mOrders);
    }

    public synchronized void setUnreceivedGifts(int userMiniId, int count) {
        requireAccount(userMiniId).unreceivedGifts = count;
    }

    public synchronized void addNotice(int userMiniId, boolean read) {
        requireAccount(userMiniId).notices.add(read);
    }

    public synchronized void addStrategy(int userMiniId, int strategyId) {
        requireAccount(userMiniId).strategies.add(strategyId);
    }

    public synchronized void setInitRefused(boolean refused) {
        mInitRefused = refused;
    }

    /**
     * Init offers this version as new_version to a game whose version_code (ext_info's
     * sdk_version_code) is lower than versionCode.
     */
    public synchronized void setNewVersion(int versionCode, String versionName, String description,
                                           String url, String size, boolean forced) {
        JsonObject version = new JsonObject();
        version.addProperty("url", url);
        version.addProperty("package_size", size);
        version.addProperty("is_strong_update", forced ? "2" : "1");
        version.addProperty("remark", description);
        version.addProperty("version_name", versionName);
        version.addProperty("version_code", versionCode);
        mNewVersion = version;
        mNewVersionCode = versionCode;
    }

    /** login_mode and pay_mode of the init answer ("2" = the channel's login / pay). */
    public synchronized void setInitModes(String loginMode, String payMode) {
        mLoginMode = loginMode;
        mPayMode = payMode;
    }

    /** wait_seconds of the init answer: the period of the single sign-on and red dot checks. */
    public synchronized void setWaitSeconds(int waitSeconds) {
        mWaitSeconds = waitSeconds;
    }

    /** pay_mode of created orders (2 = pay through the channel); null sends none. */
    public synchronized void setOrderPayMode(Integer payMode) {
        mOrderPayMode = payMode;
    }

    /** is_gs of created orders (the game-coin pay page). */
    public synchronized void setOrderGs(boolean gs) {
        mOrderGs = gs;
    }

    public synchronized String policyText(String type) {
        return mPolicyTexts.get(type);
    }

    // =============================================================================================
    //                  Endpoints
    // =============================================================================================

    /** app_id, app_key, ext_info -> InitInfo */
    private JsonObject init(Map<String, String> p) throws Refusal {
        if (mInitRefused || isEmpty(p.get("app_id")) || isEmpty(p.get("app_key"))) {
            throw new Refusal(CODE_REFUSED, "操作失败");
        }
        JsonObject ext = parseObject(p.get("ext_info"));
        JsonObject data = new JsonObject();
        data.addProperty("id", string(ext, "channel_id"));
        data.addProperty("name", string(ext, "sdk_platform"));
        data.addProperty("wait_seconds", String.valueOf(mWaitSeconds));
        data.addProperty("login_mode", mLoginMode);
        data.addProperty("pay_mode", mPayMode);
        if (mNewVersion != null && mNewVersionCode > integer(ext, "sdk_version_code")) {
            data.add("new_version", mNewVersion.deepCopy());
        }
        return ok("初始化成功", data);
    }

    /** type, phone -> no data; the captcha goes to the log and captchaFor(phone) */
    private JsonObject sendSms(Map<String, String> p) throws Refusal {
        String type = p.get("type");
        String phone = requirePhone(p.get("phone"));
        if (CAPTCHA_RETRIEVE_PWD.equals(type)) {
            if (findByPhone(phone) == null) {
                throw new Refusal(CODE_REFUSED, "该手机号未绑定账号");
            }
        } else if (CAPTCHA_BIND_PHONE.equals(type)) {
            if (findByPhone(phone) != null) {
                throw new Refusal(CODE_REFUSED, "该手机号已绑定其他账号");
            }
        } else if (!CAPTCHA_QUICK_LOGIN.equals(type)) {
            throw new Refusal(CODE_REFUSED, "验证码类型错误");
        }
        // The SDK's captcha fields accept exactly 6 characters.
        String captcha = String.format("%06d", mRandom.nextInt(1_000_000));
        mCaptchas.put(phone + "|" + type, captcha);
        mLastCaptchaByPhone.put(phone, captcha);
        log("SMS captcha for " + phone + " (" + type + "): " + captcha);
        return ok("发送成功", null);
    }

    /** phone, code -> User; an unknown phone gets a new account */
    private JsonObject quickLogin(Map<String, String> p) throws Refusal {
        String phone = requirePhone(p.get("phone"));
        checkCaptcha(phone, CAPTCHA_QUICK_LOGIN, p.get("code"));
        consumeCaptcha(phone, CAPTCHA_QUICK_LOGIN);
        Account account = findByPhone(phone);
        if (account == null) {
            account = newAccount(phone);
            account.phone = phone;
        }
        issueToken(account);
        return ok("登录成功", user(account));
    }

    /** username (or bound phone), password -> User */
    private JsonObject accountLogin(Map<String, String> p) throws Refusal {
        String username = p.get("username");
        Account account = findByUsername(username);
        if (account == null) {
            account = findByPhone(username);
        }
        if (account == null || account.password == null || !account.password.equals(p.get("password"))) {
            throw new Refusal(CODE_REFUSED, "账号或密码错误");
        }
        issueToken(account);
        return ok("登录成功", user(account));
    }

    /** token -> User */
    private JsonObject autoLogin(Map<String, String> p) throws Refusal {
        Account account = mAccountsByToken.get(p.get("token"));
        if (account == null) {
            throw new Refusal(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return ok("登录成功", user(account));
    }

    /** platform_open_id -> User; an unknown open id gets a new account */
    private JsonObject channelLogin(Map<String, String> p) throws Refusal {
        String openId = p.get("platform_open_id");
        if (isEmpty(openId)) {
            throw new Refusal(CODE_REFUSED, "渠道账号无效");
        }
        Account account = null;
        for (Account a : mAccounts) {
            if (openId.equals(a.openId)) {
                account = a;
            }
        }
        if (account == null) {
            account = newAccount("channel_" + openId);
            account.openId = openId;
        }
        issueToken(account);
        return ok("登录成功", user(account));
    }

    /** username, password, confirm_password -> no data */
    private JsonObject register(Map<String, String> p) throws Refusal {
        String username = p.get("username");
        String password = p.get("password");
        if (isEmpty(username) || isEmpty(password) || isEmpty(p.get("confirm_password"))) {
            throw new Refusal(CODE_REFUSED, "请填写完整的注册信息");
        }
        if (username.length() < 6 || username.length() > 16
                || !username.matches(".*[0-9].*") || !username.matches(".*[a-zA-Z].*")) {
            throw new Refusal(CODE_REFUSED, "账号须为6-16位，且包含字母和数字");
        }
        checkNewPassword(password, p.get("confirm_password"));
        if (findByUsername(username) != null || findByPhone(username) != null) {
            throw new Refusal(CODE_REFUSED, "该账号已被注册");
        }
        newAccount(username).password = password;
        return ok("注册成功", null);
    }

    /** phone, code, password, confirm_password -> User */
    private JsonObject forgetPassword(Map<String, String> p) throws Refusal {
        String phone = requirePhone(p.get("phone"));
        Account account = findByPhone(phone);
        if (account == null) {
            throw new Refusal(CODE_REFUSED, "该手机号未绑定账号");
        }
        checkCaptcha(phone, CAPTCHA_RETRIEVE_PWD, p.get("code"));
        checkNewPassword(p.get("password"), p.get("confirm_password"));
        consumeCaptcha(phone, CAPTCHA_RETRIEVE_PWD);
        account.password = p.get("password");
        return ok("密码重置成功", user(account));
    }

    /** user_id_mini, token, phone, code -> User */
    private JsonObject bindPhone(Map<String, String> p) throws Refusal {
        Account account = authenticate(p);
        String phone = requirePhone(p.get("phone"));
        Account owner = findByPhone(phone);
        if (owner != null && owner != account) {
            throw new Refusal(CODE_REFUSED, "该手机号已绑定其他账号");
        }
        checkCaptcha(phone, CAPTCHA_BIND_PHONE, p.get("code"));
        consumeCaptcha(phone, CAPTCHA_BIND_PHONE);
        account.phone = phone;
        return ok("绑定成功", user(account));
    }

    /** user_id_mini, token -> UserInfo */
    private JsonObject userCenter(Map<String, String> p) throws Refusal {
        Account account = authenticate(p);
        JsonObject data = new JsonObject();
        data.addProperty("phone", account.phone);
        data.addProperty("is_set_password", account.password != null);
        data.addProperty("age", account.age);
        return ok("获取成功", data);
    }

    /** type (service / privacy) -> {"datevalue": text} */
    private JsonObject agreement(Map<String, String> p) throws Refusal {
        String text = mPolicyTexts.get(p.get("type"));
        if (text == null) {
            throw new Refusal(CODE_REFUSED, "协议类型错误");
        }
        JsonObject data = new JsonObject();
        data.addProperty("datevalue", text);
        return ok("获取成功", data);
    }

    /** user_id_mini, token -> no data; 101 once the token was taken over by another login */
    private JsonObject singleSignOn(Map<String, String> p) throws Refusal {
        String token = p.get("token");
        Integer replacedFor = mReplacedTokens.get(token);
        if (replacedFor != null && String.valueOf(replacedFor).equals(p.get("user_id_mini"))) {
            throw new Refusal(CODE_KICKED_OUT, "您的账号已在其他设备登录");
        }
        authenticate(p);
        return ok("登录状态正常", null);
    }

    /** role fields (cp_server_id, cp_role_id, cp_role_name, ...), user_id_mini, token, app_id -> no data */
    private JsonObject roleSubmit(Map<String, String> p) throws Refusal {
        authenticate(p);
        if (isEmpty(p.get("cp_server_id")) || isEmpty(p.get("cp_role_id")) || isEmpty(p.get("cp_role_name"))
                || isEmpty(p.get("app_id"))) {
            throw new Refusal(CODE_REFUSED, "角色信息不完整");
        }
        mRoles.add(new LinkedHashMap<>(p));
        return ok("提交成功", null);
    }

    /** cp_server_id, cp_role_id, user_id_mini, token -> GiftOverview */
    private JsonObject giftInit(Map<String, String> p) throws Refusal {
        Account account = authenticate(p);
        boolean submitted = false;
        for (Map<String, String> role : mRoles) {
            submitted |= String.valueOf(account.userMiniId).equals(role.get("user_id_mini"))
                    && role.get("cp_server_id").equals(p.get("cp_server_id"))
                    && role.get("cp_role_id").equals(p.get("cp_role_id"));
        }
        if (!submitted) {
            throw new Refusal(CODE_REFUSED, "角色不存在");
        }
        JsonObject data = new JsonObject();
        data.addProperty("total_unreceived_count", account.unreceivedGifts);
        data.add("category_list", new JsonArray());
        return ok("获取成功", data);
    }

    /** user_id_mini, token -> [Notice] */
    private JsonObject noticeList(Map<String, String> p) throws Refusal {
        Account account = authenticate(p);
        JsonArray data = new JsonArray();
        for (int i = 0; i < account.notices.size(); i++) {
            JsonObject notice = new JsonObject();
            notice.addProperty("id", i + 1);
            notice.addProperty("is_read", account.notices.get(i));
            data.add(notice);
        }
        return ok("获取成功", data);
    }

    /** user_id_mini, token, type -> Strategies */
    private JsonObject strategyList(Map<String, String> p) throws Refusal {
        Account account = authenticate(p);
        if (isEmpty(p.get("type"))) {
            throw new Refusal(CODE_REFUSED, "参数错误");
        }
        JsonArray list = new JsonArray();
        for (Integer id : account.strategies) {
            JsonObject strategy = new JsonObject();
            strategy.addProperty("id", id);
            list.add(strategy);
        }
        JsonObject data = new JsonObject();
        data.add("list", list);
        return ok("获取成功", data);
    }

    /** ParamsUtils.genPayParams (cp_goods_id, order_money, ..., user_id_mini, token, app_id) -> OrderInfo */
    private JsonObject createOrder(Map<String, String> p) throws Refusal {
        authenticate(p);
        if (isEmpty(p.get("cp_goods_id")) || isEmpty(p.get("app_id"))) {
            throw new Refusal(CODE_REFUSED, "订单信息不完整");
        }
        double money;
        try {
            money = Double.parseDouble(p.get("order_money"));
        } catch (RuntimeException e) {
            money = 0;
        }
        if (!(money > 0)) {
            throw new Refusal(CODE_REFUSED, "订单金额错误");
        }
        int seq = mNextOrder++;
        String orderId = "QY" + seq;
        String orderNumber = String.format("%d%06d", System.currentTimeMillis() / 1000, seq);
        Map<String, String> order = new LinkedHashMap<>(p);
        order.put("order_id", orderId);
        order.put("order_number", orderNumber);
        mOrders.add(order);
        JsonObject data = new JsonObject();
        data.addProperty("order_id", orderId);
        data.addProperty("order_number", orderNumber);
        if (mOrderPayMode != null) {
            data.addProperty("pay_mode", mOrderPayMode);
        }
        data.addProperty("is_gs", mOrderGs);
        return ok("下单成功", data);
    }

    // =============================================================================================
    //                  State helpers
    // =============================================================================================

    private Account newAccount(String username) {
        Account account = new Account(mNextUserMiniId++);
        account.username = username;
        mAccounts.add(account);
        return account;
    }

    /** A new login: the previous token of the account, if any, is taken over. */
    private void issueToken(Account account) {
        if (account.token != null) {
            mAccountsByToken.remove(account.token);
            mReplacedTokens.put(account.token, account.userMiniId);
        }
        account.token = UUID.randomUUID().toString().replace("-", "");
        mAccountsByToken.put(account.token, account);
    }

    /** The account named by user_id_mini whose current token is token. */
    private Account authenticate(Map<String, String> p) throws Refusal {
        Account account = mAccountsByToken.get(p.get("token"));
        if (account == null || !String.valueOf(account.userMiniId).equals(p.get("user_id_mini"))) {
            throw new Refusal(CODE_TOKEN_INVALID, "登录已失效，请重新登录");
        }
        return account;
    }

    private void checkCaptcha(String phone, String type, String captcha) throws Refusal {
        String expected = mCaptchas.get(phone + "|" + type);
        if (expected == null || !expected.equals(captcha)) {
            throw new Refusal(CODE_REFUSED, "验证码错误");
        }
    }

    private void consumeCaptcha(String phone, String type) {
        mCaptchas.remove(phone + "|" + type);
    }

    private static String requirePhone(String phone) throws Refusal {
        if (phone == null || !phone.matches("1\\d{10}")) {
            throw new Refusal(CODE_REFUSED, "手机号格式错误");
        }
        return phone;
    }

    private static void checkNewPassword(String password, String confirm) throws Refusal {
        if (password == null || password.length() < 6 || password.length() > 16) {
            throw new Refusal(CODE_REFUSED, "密码须为6-16位");
        }
        if (!password.equals(confirm)) {
            throw new Refusal(CODE_REFUSED, "两次输入的密码不一致");
        }
    }

    private Account findByUsername(String username) {
        for (Account a : mAccounts) {
            if (a.username.equals(username)) {
                return a;
            }
        }
        return null;
    }

    private Account findByPhone(String phone) {
        for (Account a : mAccounts) {
            if (!a.phone.isEmpty() && a.phone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    private Account findById(int userMiniId) {
        for (Account a : mAccounts) {
            if (a.userMiniId == userMiniId) {
                return a;
            }
        }
        return null;
    }

    private Account requireAccount(int userMiniId) {
        Account account = findById(userMiniId);
        if (account == null) {
            throw new IllegalArgumentException("no user " + userMiniId);
        }
        return account;
    }

    private static JsonObject user(Account account) {
        JsonObject user = new JsonObject();
        user.addProperty("user_id_mini", account.userMiniId);
        user.addProperty("token", account.token);
        return user;
    }

    private static List<Map<String, String>> copy(List<Map<String, String>> list) {
        List<Map<String, String>> copy = new ArrayList<>();
        for (Map<String, String> m : list) {
            copy.add(Collections.unmodifiableMap(new LinkedHashMap<>(m)));
        }
        return Collections.unmodifiableList(copy);
    }

    // =============================================================================================
    //                  HTTP
    // =============================================================================================

    private void route(String path, Endpoint endpoint) {
        mServer.createContext(path, exchange -> {
            try {
                handle(exchange, path, endpoint);
            } catch (RuntimeException | IOException e) {
                log("error on " + path + ": " + e);
                e.printStackTrace();
                exchange.sendResponseHeaders(500, -1);
            } finally {
                exchange.close();
            }
        });
    }

    private void handle(HttpExchange exchange, String path, Endpoint endpoint) throws IOException {
        if (!path.equals(exchange.getRequestURI().getPath())) {
            exchange.sendResponseHeaders(404, -1);
            return;
        }
        if (!"POST".equals(exchange.getRequestMethod())) {
            exchange.sendResponseHeaders(405, -1);
            return;
        }
        Map<String, String> params = parseForm(exchange.getRequestURI().getRawQuery());
        params.putAll(parseForm(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        JsonObject answer;
        synchronized (this) {
            mPaths.add(path);
            try {
                answer = endpoint.answer(params);
            } catch (Refusal r) {
                answer = new JsonObject();
                answer.addProperty("code", r.code);
                answer.addProperty("msg", r.getMessage());
            }
        }
        log(path + " -> " + answer.get("code") + " " + answer.get("msg").getAsString());
        byte[] body = answer.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static Map<String, String> parseForm(String form) {
        Map<String, String> params = new LinkedHashMap<>();
        if (form == null || form.isEmpty()) {
            return params;
        }
        for (String pair : form.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            params.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return params;
    }

    private static JsonObject ok(String msg, JsonElement data) {
        JsonObject answer = new JsonObject();
        answer.addProperty("code", CODE_OK);
        answer.addProperty("msg", msg);
        if (data != null) {
            answer.add("data", data);
        }
        return answer;
    }

    private static JsonObject parseObject(String json) {
        try {
            JsonElement element = JsonParser.parseString(json);
            if (element.isJsonObject()) {
                return element.getAsJsonObject();
            }
        } catch (RuntimeException ignored) {
        }
        return new JsonObject();
    }

    private static String string(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? "" : e.getAsString();
    }

    private static int integer(JsonObject o, String key) {
        try {
            return o.get(key).getAsInt();
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static boolean isEmpty(String s) {
        return s == null || s.isEmpty();
    }

    private static void log(String message) {
        System.out.println(TAG + message);
    }
}
