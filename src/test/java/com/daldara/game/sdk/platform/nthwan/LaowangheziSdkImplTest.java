/*
 * Unit tests for LaowangheziSdkImpl, each checking one host-facing call against the callback codes
 * it reports and the lines logged by KyzhLib or the plug-in. ChannelApplication is the application
 * for every test. JUnit builds a new instance per test, so each test gets a fresh plug-in, call
 * list and activity. Call order matters throughout: login before init fails, and payment and role
 * reports need signIn first. The KyzhLib ...ForTest calls change the outcome of the calls that
 * follow them.
 */
package com.daldara.game.sdk.platform.nthwan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.view.KeyEvent;

import com.daldara.game.sdk.DaldaRaSdkSetting;
import com.daldara.game.sdk.SDKCallBackListener;
import com.daldara.game.sdk.data.bean.GameRoleInfo;
import com.daldara.game.sdk.platform.PayData;
import com.daldara.game.sdk.platform.PlatformCallBackListener;
import com.kyzh.sdk2.init.KyzhLib;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(application = ChannelApplication.class)
public class LaowangheziSdkImplTest {
    /** A game activity whose package carries no Channel_param.json. */
    public static class NoParamActivity extends Activity {
        @Override
        public AssetManager getAssets() {
            // Returning the system's assets hides the activity's own asset files, including
            // Channel_param.json, which drives init into its failure path.
            return Resources.getSystem().getAssets();
        }
    }

    private final LaowangheziSdkImpl sdk = new LaowangheziSdkImpl();
    private final DaldaRaSdkSetting setting = new DaldaRaSdkSetting();
    private final List<String> calls = new ArrayList<>();
    /**
     * Records "code msg" so assertions see both, for example "1 初始化成功".
     */
    private final PlatformCallBackListener record = (code, msg, flag) -> calls.add(code + " " + msg);
    /**
     * Built per test instance, so finishing it in exitAndLogout does not carry into other tests.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Brings the plug-in to a signed-in state, then clears those two callbacks so assertions cover
     * only what follows.
     */
    private void signIn() {
        sdk.initPlatformSdk(activity, setting, record);
        sdk.loginPlatformSdk(activity, setting, record);
        calls.clear();
    }

    /**
     * Joins every message logged under the tag so far in the test, one per line, so contains
     * checks also see earlier calls.
     */
    private static String logs(String tag) {
        StringBuilder text = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            text.append(item.msg).append('\n');
        }
        return text.toString();
    }

    @Test
    public void init() {
        sdk.initPlatformSdk(activity, setting, record);
        // The appId and keys come from the package's Channel_param.json; NoParamActivity lacks
        // that file, and the check below requires that no line with appId=null is logged for it.
        assertTrue(logs("KyzhLib").contains("appId=10001 loginKey=kyzh-login-key payKey=kyzh-pay-key showInit=false showPrivacy=true"));

        Activity noParam = Robolectric.buildActivity(NoParamActivity.class).setup().get();
        new LaowangheziSdkImpl().initPlatformSdk(noParam, setting, record);
        // Without the parameters, init must stop before giving KyzhLib a null appId and must
        // report code 2 instead.
        assertFalse(logs("KyzhLib").contains("appId=null"));
        assertEquals(List.of("1 初始化成功", "2 初始化失败"), calls);
    }

    @Test
    public void login() throws Exception {
        // Login before any init returns code 5 with the not-initialised message.
        sdk.loginPlatformSdk(activity, setting, record);
        sdk.initPlatformSdk(activity, setting, record);
        // The error set here affects only the next login; the login after calls.clear() succeeds.
        KyzhLib.setLoginErrorForTest("用户取消");
        sdk.loginPlatformSdk(activity, setting, record);
        assertEquals(List.of("5 登陆失败：未初始化", "1 初始化成功", "5 登陆失败：用户取消"), calls);

        calls.clear();
        sdk.loginPlatformSdk(activity, setting, record);
        // Code 3 carries JSON after the "3 " prefix, and substring(2) removes the code and the
        // space before parsing.
        assertTrue(calls.get(0).startsWith("3 "));
        JSONObject json = new JSONObject(calls.get(0).substring(2));
        assertFalse(json.getString("channel_user_id").isEmpty());
        // The channel reports the user's age as the string "18".
        assertEquals("18", json.getString("channel_user_age"));
    }

    @Test
    public void pay() {
        PayData order = new PayData("BR1001", "s1", 6, "r1");
        signIn();
        sdk.payPlatformSdk(activity, order, setting, record);
        // Without this switch the first payment reports 8; after it the same order reports 6.
        KyzhLib.setPayResultForTest(true);
        sdk.payPlatformSdk(activity, order, setting, record);
        assertEquals(List.of("8 支付失败", "6 支付成功"), calls);
        // The logged call shows order id BR1001 passed twice, once as order and once as extra.
        assertTrue(logs("KyzhLib").contains("startPay order=BR1001 server=s1 money=6 role=r1 extra=BR1001"));
    }

    @Test
    public void commitGameRole() {
        GameRoleInfo role = new GameRoleInfo("Hero", "r1", "12", "3400", "s1", "Server 1");
        sdk.commitGameRole(role);
        // Before sign-in the report is logged as failed and no success line appears.
        assertTrue(logs(LaowangheziSdkImpl.TAG).contains("角色上报失败未登录"));
        assertFalse(logs(LaowangheziSdkImpl.TAG).contains("角色上报成功"));
        signIn();
        sdk.commitGameRole(role);
        assertTrue(logs(LaowangheziSdkImpl.TAG).contains("角色上报成功"));
    }

    @Test
    public void exitAndLogout() {
        SDKCallBackListener exitListener = (code, msg) -> calls.add(code + " " + msg);
        // Before sign-in, exitGame returns true without finishing the activity.
        assertTrue(sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, null, exitListener));
        assertFalse(activity.isFinishing());

        signIn();
        // Permits everything except exit, turning System.exit(0) into a SecurityException the test
        // can catch; checkPermission is overridden so installing it blocks nothing else.
        SecurityManager trap = new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission permission) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        };
        System.setSecurityManager(trap);
        try {
            SecurityException exit = assertThrows(SecurityException.class, () -> sdk.exitGame(activity, KeyEvent.KEYCODE_BACK, null, exitListener));
            assertEquals("exit 0", exit.getMessage());
        } finally {
            // Removed in finally, so a failed assertion does not leave exit blocked for later
            // tests.
            System.setSecurityManager(null);
        }
        // The activity is finished before exit is called, and the exit listener gets nothing on
        // either path.
        assertTrue(activity.isFinishing());
        assertTrue(calls.isEmpty());
    }

    @Test
    public void switchAccount() {
        List<String> events = new ArrayList<>();
        sdk.setOnLogoutListener((code, msg) -> events.add(code + " " + msg));
        // onLiuLianInitComplete comes before signIn; the account switch then reaches the logout
        // listener as code 215.
        sdk.onLiuLianInitComplete(activity, setting);
        signIn();
        KyzhLib.switchAccountForTest();
        // Exactly one event is expected for one switch.
        assertEquals(List.of("215 切换账号"), events);
    }

    @Test
    public void lifecycleForwards() {
        sdk.onCreate(activity, activity.getIntent());
        sdk.onStart(activity);
        sdk.onResume(activity);
        sdk.onNewIntent(activity, new Intent());
        sdk.onActivityResult(activity, 1, Activity.RESULT_OK, null);
        sdk.onRequestPermissionsResult(activity, 1, new String[0], new int[0]);
        sdk.showFloatView(activity);
        sdk.closeFloatView(activity);
        sdk.onBackPressed(activity);
        sdk.onPause(activity);
        sdk.onStop(activity);
        sdk.onRestart(activity);
        sdk.onDestroy(activity);
        // getLifecycle returns null, so a host casts the plug-in itself to IPlatformSdkLifecycle,
        // as DaldaRaHostExample does.
        assertNull(sdk.getLifecycle());
        assertFalse(activity.isFinishing());
        // None of the forwarded calls, onBackPressed included, finishes the activity or reports a
        // callback.
        assertTrue(calls.isEmpty());
    }
}
