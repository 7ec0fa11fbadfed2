package com.daldara.game.sdk.platform.nthwan;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.KeyEvent;

import com.google.gson.JsonObject;
import com.quatetra.common.util.FileUtils;
import com.kyzh.sdk2.init.KyzhLib;
import com.kyzh.sdk2.listener.AccountListener;
import com.kyzh.sdk2.listener.GuestLoginListener;
import com.kyzh.sdk2.listener.InitListener;
import com.kyzh.sdk2.listener.LogoutListener;
import com.kyzh.sdk2.listener.PayListener;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.IPlatformSdk;
import com.daldara.game.sdk.platform.IPlatformSdkLifecycle;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;

import org.json.JSONObject;

/**
 * 渠道SDK接入
 * 实现IPlatformSdk与IPlatformSdkLifecycle
 */
public class LaowangheziSdkImpl implements IPlatformSdk, IPlatformSdkLifecycle {
    /**
     * 打印Log的TAG，同时作为渠道名称
     */
    public static final String TAG =  "zhongkexingchen1";

    /**
     * Filled from the asset Channel_param.json by initPlatformSdk; they stay null or false until a
     * read succeeds.
     */
    private String APP_ID; //需要配置
    private String LOGIN_KEY;//需要配置
    private String PAY_KEY;//需要配置
    private boolean IS_SHOW_INIT;//初始化界面开关
    private boolean IS_SHOW_PRIVACY;//隐私协议弹窗开关


    /**
     * 当前Activity
     */
    private Activity mActivity;
    /**
     * 初始化回调
     */
    private PlatformCallBackListener mInitPlatformCallBackListener;
    /**
     * 登录回调
     */
    private PlatformCallBackListener mLoginPlatformCallBackListener;
    /**
     * 支付回调
     */
    private PlatformCallBackListener mPayPlatformCallBackListener;
    /**
     * 切换账号回调
     */
    private SDKCallBackListener onLogSwitchListener;
    /**
     * 退出游戏回调
     */
    private SDKCallBackListener onExitGameListener;


    /**
     * 渠道初始化
     * @param activity 上下文
     * @param daldaRaSdkSetting SDK配置文件
     * @param onInitPlatformCallBackListener 初始化回调
     */
    @Override
    public void initPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener onInitPlatformCallBackListener) {
        Log.d(TAG, "initPlatformSdk");
        this.mActivity = activity;
        this.mInitPlatformCallBackListener = onInitPlatformCallBackListener;

        // Keys are read in order, and getString/getBoolean throw on a missing key. Any failure is
        // printed and reported to the host as an init failure, and KyzhLib.init is not called.
        try {
            //读取配置文件中的参数
            JSONObject jo = FileUtils.readAssetAsJson(mActivity, "Channel_param.json");
            APP_ID = jo.getString("APP_ID");        //KYZH APP_ID
            LOGIN_KEY = jo.getString("LOGIN_KEY");  //KYZH LOGIN_KEY
            PAY_KEY = jo.getString("PAY_KEY");      //KYZH PAY_KEY
            IS_SHOW_INIT = jo.getBoolean("IS_SHOW_INIT");
            IS_SHOW_PRIVACY = jo.getBoolean("IS_SHOW_PRIVACY");
        } catch (Exception e) {
            e.printStackTrace();
            mInitPlatformCallBackListener.callBack(2, "初始化失败", false);
            return;
        }

        //KYZH SDK初始化
        KyzhLib.init(mActivity, APP_ID, LOGIN_KEY, PAY_KEY, IS_SHOW_INIT, IS_SHOW_PRIVACY, new InitListener() {
            // Callbacks go through the field, so a later initPlatformSdk call also redirects the
            // result of an earlier pending init.
            @Override
            public void success() {
                //KYZH初始化成功回调
                mInitPlatformCallBackListener.callBack(1, "初始化成功", false);
            }

            @Override
            public void error() {
                //KYZH初始化失败回调
                mInitPlatformCallBackListener.callBack(2, "初始化失败", false);
            }
        });
    }

    /**
     * 渠道登录
     * @param activity 上下文
     * @param daldaRaSdkSetting SDK配置文件
     * @param onLoginCallBackListener 登录回调
     */
    @Override
    public void loginPlatformSdk(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener onLoginCallBackListener) {
        Log.d(TAG, "loginPlatformSdk");
        this.mActivity = activity;
        // Replaced on each call; a login still pending from an earlier call reports to this newest
        // listener.
        this.mLoginPlatformCallBackListener = onLoginCallBackListener;

        //KYZH登录 调用SDK登录
        KyzhLib.startLogin(new AccountListener() {
            //KYZH登录成功
            @Override
            public void success(String token, String userId) {
                /*
                 * 需要提交服务器验证的参数 存在JsonObject对象中在登录回调进行返回
                 * */
                JsonObject jo = new JsonObject();
                // Only the second success argument is forwarded, as channel_user_id, and the first
                // is dropped. Age is always the fixed string "18", giving e.g.
                // {"channel_user_id":"<id>","channel_user_age":"18"}.
                jo.addProperty("channel_user_id", userId);

                //防沉迷 channel_user_age
                jo.addProperty("channel_user_age", "18");

                //KYZH登录成功回调
                mLoginPlatformCallBackListener.callBack(3, jo.toString(), false);
            }


            //KYZH登录失败
            @Override
            public void error(String message) {
                //KYZH登录失败回调
                mLoginPlatformCallBackListener.callBack(5, "登陆失败：" + message, false);
            }
        });
    }

    /**
     * 上传支付信息
     * @param activity 上下文
     * @param payData 支付信息
     * @param daldaRaSdkSetting SDK配置文件
     * @param onPayPlatformCallBackListener 支付回调
     */
    @Override
    public void payPlatformSdk(Activity activity, PayData payData, DaldaRaSdkSetting daldaRaSdkSetting, PlatformCallBackListener onPayPlatformCallBackListener) {
        Log.d(TAG, "上传支付信息 -> 调用方法：payPlatformSdk（）-> PayData:" + payData.toString());
        this.mActivity = activity;
        // Replaced per call, like the login listener. In startPay below, the order number fills
        // both the second and sixth arguments, and the money becomes text via String.valueOf, e.g.
        // 6 gives "6". Success sends 6 and failure sends 8. The channel's message string is not
        // passed on.
        this.mPayPlatformCallBackListener = onPayPlatformCallBackListener;

        //KYZH充值 带参数调用SDK支付
        KyzhLib.startPay(mActivity, payData.getBoRanOrderNum(), payData.getServerId(), String.valueOf(payData.getMoney()), payData.getRoleId(), payData.getBoRanOrderNum(), new PayListener() {
            //KYZH充值成功
            @Override
            public void success(String s) {
                //KYZH充值成功回调
                mPayPlatformCallBackListener.callBack(6, "支付成功", false);
            }

            //KYZH充值失败
            @Override
            public void error(String s) {
                //KYZH充值失败回调
                mPayPlatformCallBackListener.callBack(8, "支付失败", false);
            }
        });

    }

    /**
     * 提交角色信息
     * @param gameRoleInfo 游戏角色信息
     */
   @Override
   public void commitGameRole(GameRoleInfo gameRoleInfo) {
        // The report outcome is only logged. Nothing reaches the game, and a failure is not
        // retried.
        Log.d(TAG, "上传角色 -> 调用方法：commitGameRole（）-> GameRoleInfo:" + gameRoleInfo.toString());
        /*
         * 渠道游戏角色信息上报接口
         * roleName 角色名称
         * roleId 角色ID
         * roleLevel 角色等级
         * fightingCapacity 角色战力
         * serverId 区服Id
         * serverName 区服名称
         * */
        KyzhLib.pushRoleInfo(gameRoleInfo.getRoleName(), gameRoleInfo.getRoleId(), gameRoleInfo.getRoleLevel(), gameRoleInfo.getFightingCapacity(), gameRoleInfo.getServerId(), gameRoleInfo.getServerName(), new GuestLoginListener() {
            //KYZH角色上报成功回调
            @Override
            public void success() {
                Log.d(TAG, "角色上报成功");
            }

            @Override
            public void error(String message) {
                Log.e(TAG, "角色上报失败" + message);
            }
        });
    }

    /**
     * 退出游戏，调用渠道注销，成功后结束Activity并退出进程
     * @param activity 上下文
     * @param keyCode 按键码
     * @param keyEvent 按键事件
     * @param onExitGameListener 退出游戏回调
     * @return 始终返回true
     */
    @Override
    public boolean exitGame(Activity activity, int keyCode, KeyEvent keyEvent, SDKCallBackListener onExitGameListener) {
        // Returns true at once without waiting for logout. The process ends only when logout
        // succeeds. On error nothing happens and the game keeps running. The stored exit listener
        // is not called here.
        Log.d(TAG, "exitGame");
        this.mActivity = activity;
        this.onExitGameListener = onExitGameListener;

        //KYZH注销
        KyzhLib.logOut(new LogoutListener() {
            //KYZH注销成功
            @Override
            public void success() {
                // finish() closes only this Activity; System.exit(0) then ends the whole process,
                // so nothing after this runs.
                mActivity.finish();
                System.exit(0);
            }

            //KYZH注销失败
            @Override
            public void error(String s) {

            }
        });

        return true;
    }

    /**
     * 设置注销监听
     * @param onLogSwitchListener 切换账号回调
     */
    @Override
    public void setOnLogoutListener(SDKCallBackListener onLogSwitchListener) {
        // The account-change callback registered in onLiuLianInitComplete calls this field without
        // a null check, so it must be set before the channel reports a switch.
        Log.d(TAG, "setOnLogoutListener");
        this.onLogSwitchListener = onLogSwitchListener;
    }

    /**
     * SDK是否延迟初始化
     * @return SDK是否延迟初始化
     */
    @Override
    public boolean isDelayInit() {
        return false;
    }

    /**
     * 是否跳过闪屏
     * @return 是否跳过闪屏
     */
    @Override
    public boolean isSkipSplash() {
        return false;
    }

    /**
     * 外部初始化完成
     * @param activity 上下文
     * @param daldaRaSdkSetting SDK配置文件
     */
    @Override
    public void onLiuLianInitComplete(Activity activity, DaldaRaSdkSetting daldaRaSdkSetting) {
        // Registered only here, so account changes are reported only after onLiuLianInitComplete
        // has run. Success sends code 215 through the logout listener.
        Log.d(TAG, "onLiuLianInitComplete: 初始化完成");
            //KYZH账号变更监听，渠道内切换/注销账号会触发
            KyzhLib.setChangeAmountListener(new LogoutListener() {
                @Override
                public void success() {
                    Log.d(TAG, "注销");
                    onLogSwitchListener.callBack(215, "切换账号");
                }

                @Override
                public void error(String message) {
                    Log.e(TAG, "注销"+message);
                }
            });
    }

    /**
     * 处理onActivityResult回调
     * @param activity 上下文
     * @param requestCode requestCode
     * @param resultCode resultCode
     * @param intent 返回数据
     */
    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent intent) {

    }

    /**
     * 获取渠道支付标识
     * @param activity 上下文
     * @return 渠道支付标识
     */
    @Override
    public String getPayWayCode(Activity activity) {
        // Derived from TAG: "zhongkexingchen1_sdk".
        return TAG+"_sdk";
    }

    /**
     * 获取当前渠道名
     * @param activity 上下文
     * @return 渠道名称
     */
    @Override
    public String getPlatformName(Activity activity) {
        // Same value as TAG, so changing TAG also changes the pay code, the platform name and
        // every log tag.
        return TAG;
    }

    /**
     * 关闭悬浮窗
     * @param activity 上下文
     */
    @Override
    public void closeFloatView(Activity activity) {

    }

    /**
     * 显示悬浮窗
     * @param activity 上下文
     */
    @Override
    public void showFloatView(Activity activity) {

    }

    /**
     * 设置实名认证回调
     * @param onAuthenticationListener 实名认证回调
     */
    @Override
    public void setOnAuthenticationListener(SDKCallBackListener onAuthenticationListener) {

    }

    /**
     * 返回键处理
     * @param activity 上下文
     */
    @Override
    public void onBackPressed(Activity activity) {

    }

    @Override
    public IPlatformSdkLifecycle getLifecycle() {
        return null;
    }

    /**
     * Activity创建
     * @param activity
     * @param intent
     */
    @Override
    public void onCreate(Activity activity, Intent intent) {

    }

    /**
     * Activity销毁
     * @param activity
     */
    @Override
    public void onDestroy(Activity activity) {

    }

    /**
     * Activity暂停
     * @param activity
     */
    @Override
    public void onPause(Activity activity) {

    }

    /**
     * Activity重启
     * @param activity
     */
    @Override
    public void onRestart(Activity activity) {

    }

    /**
     * Activity重新恢复
     * @param activity
     */
    @Override
    public void onResume(Activity activity) {

    }

    /**
     * Activity开始
     * @param activity
     */
    @Override
    public void onStart(Activity activity) {

    }

    /**
     * Activity停止
     * @param activity
     */
    @Override
    public void onStop(Activity activity) {

    }

    /**
     * Activity请求权限返回结果
     * @param activity
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {

    }

    /**
     * Activity新事件接收
     * @param activity
     * @param intent
     */
    @Override
    public void onNewIntent(Activity activity, Intent intent) {
    }
}
