/*
 * Helpers that play the game, the user and the system in Robolectric tests of the SDK. Time moves
 * only through step, which idles the main looper for 100 ms and then sleeps briefly so network
 * threads can answer. until, run, await and the click, type and permission helpers are all built
 * on step. Screens are found by walking the dialog fragments of watched activities plus the other
 * shown dialogs, each named by its getLayoutName method. Static state (watched activities, account
 * id, game controller) is never cleared here, so loginGame creates its account only once.
 */
package com.quatetra.sdk.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.self.widget.FloatingView;
import com.quatetra.sdk.server.SdkServerStub;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

/**
 * Drives the SDK under Robolectric for the start example and the tests: starts the server stand-in,
 * gives the Qy2SplashForwardActivity meta-data as a game's manifest would, runs the main looper while
 * the network answers, and describes the dialogs on screen by their layout name and visible texts.
 */
public final class SdkHarness {
    /**
     * Dialog descriptions already printed, so print shows each distinct one once; a dialog whose
     * texts change counts as new.
     */
    private final Set<String> mPrinted = new LinkedHashSet<>();
    /**
     * The last toast printed, used to skip repeats.
     */
    private String mLastToast;

    private SdkHarness() {
    }

    /** Starts the server stand-in; {@code qy2.server} then points MyVolley at it. */
    public static SdkServerStub startServer() throws Exception {
        SdkServerStub server = new SdkServerStub();
        server.start();
        return server;
    }

    /**
     * The account addPlayer registers and loginGame types in.
     */
    public static final String USER = "player01", PASSWORD = "secret01";
    /**
     * Zero until addPlayer runs; loginGame uses zero to decide whether the account still has to be
     * created.
     */
    private static int sUserId;
    /**
     * Set by initGame and null before it runs.
     */
    private static ActivityController<ExampleGameActivity> sGame;

    /** The controller of the game initGame started, to drive its lifecycle. */
    public static ActivityController<ExampleGameActivity> gameController() {
        return sGame;
    }

    /** Makes loginGame's account on the stand-in (loginGame does when no test did); returns its id. */
    public static int addPlayer(SdkServerStub server) {
        sUserId = server.addAccount(USER, PASSWORD, "13800000001");
        server.setAge(USER, "20");
        return sUserId;
    }

    /** The stand-in's id of the account loginGame made. */
    public static int userId() {
        return sUserId;
    }

    /**
     * The example game after login: an adult account with a phone on the stand-in, the game started
     * and resumed, both policies agreed, the permissions granted, onInitResult(true), then the login
     * dialog's account tab with this account, up to onLogin.
     */
    public static ExampleGameActivity loginGame(SdkServerStub server) {
        // Creates the account at most once, so a test that called addPlayer first keeps its id.
        if (sUserId == 0) {
            addPlayer(server);
        }
        ExampleGameActivity game = initGame();
        // The in-game tests let animations run to their end within one step.
        ShadowChoreographer.setPaused(false);
        QiyuSdk.instance().login(game);
        View login = await("qy2_fragment_login");
        click(login, "account_login");
        type(login, "et_account", USER);
        type(login, "et_password", PASSWORD);
        click(login, "btn_submit");
        // Any onLogin entry counts, whatever user id and token it carries.
        until(() -> game.callbacks.stream().anyMatch(c -> c.startsWith("onLogin(")));
        return game;
    }

    /** A page's call of the "android" bridge the SDK added to the WebView "webview" of a dialog. */
    public static Object js(View root, String method, Object... args) throws ReflectiveOperationException {
        Object bridge = shadowOf((WebView) view(root, "webview")).getJavascriptInterface("android");
        // Matches on name only and takes the first declared method with that name, so overloads
        // are not told apart and args must fit the one found; setAccessible also reaches private
        // methods.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(method)) {
                m.setAccessible(true);
                return m.invoke(bridge, args);
            }
        }
        throw new AssertionError("no bridge method " + method);
    }

    /** The floating ball in the window the SDK added with the WindowManager, or null. */
    public static FloatingView ball(Activity game) {
        // Only attached window roots are considered, and a root counts when its first child is a
        // FloatingView.
        ShadowWindowManagerImpl wm = Shadow.extract(game.getWindowManager());
        for (View v : wm.getViews()) {
            if (v.isAttachedToWindow() && v instanceof ViewGroup && ((ViewGroup) v).getChildAt(0) instanceof FloatingView) {
                return (FloatingView) ((ViewGroup) v).getChildAt(0);
            }
        }
        return null;
    }

    /** One touch gesture on a view: x, y, ms after the down, ...; the first point is the down, the last the up. */
    public static void gesture(View v, float... points) {
        // All events share this down time, and each point's third value is an offset from it:
        // {10,10,0, 50,10,100} is a down at (10,10) and an up at (50,10) 100 ms later.
        long down = SystemClock.uptimeMillis();
        for (int i = 0; i < points.length; i += 3) {
            // i == 0 is tested first, so a single triple gives only a down and no up.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == points.length - 3 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // Meta state is 0, and each event is recycled after dispatch because obtain takes it
            // from a pool.
            MotionEvent e = MotionEvent.obtain(down, down + (long) points[i + 2], action, points[i], points[i + 1], 0);
            v.dispatchTouchEvent(e);
            e.recycle();
        }
    }

    /** The game's manifest meta-data naming the activity the splash forwards to. */
    public static void forwardTo(Class<? extends Activity> activity) {
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // Writes into the package manager's own record, so later meta-data reads by the SDK see
        // the entry.
        PackageInfo info = shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .getInternalMutablePackageInfo(pkg);
        // A package without meta-data has a null Bundle, so one is created before the key is put.
        if (info.applicationInfo.metaData == null) {
            info.applicationInfo.metaData = new android.os.Bundle();
        }
        info.applicationInfo.metaData.putString("Qy2SplashForwardActivity", activity.getName());
    }

    /**
     * The game's start: the example game Activity, both policies agreed, both permissions granted,
     * until the game gets onInitResult(true).
     */
    public static ExampleGameActivity initGame() {
        // Frames only at the looper clock's vsync times: else each frame of a running spinner
        // advances the clock by itself, and one step of it would run a second or more.
        ShadowChoreographer.setPaused(true);
        sGame = Robolectric.buildActivity(ExampleGameActivity.class).setup();
        // Watched so the policy and permission dialog fragments on the game can be found.
        ExampleGameActivity game = watch(sGame.get());
        agreePolicy();
        agreePolicy();
        // Two rounds: each waits for a single-permission dialog, grants it, then gives the flow a
        // second of looper time.
        for (int i = 0; i < 2; i++) {
            await("qy2_fragment_permission_single");
            answerPermissions(game, true);
            run(1000);
        }
        until(() -> game.callbacks.contains("onInitResult(true)"));
        return game;
    }

    /** Runs the main looper, 100 ms of its clock a step, until the condition holds. */
    public static void until(BooleanSupplier condition) {
        // The limit is 20 s of wall-clock time, whatever the looper clock reaches, and the error
        // lists the dialogs and the last toast to show where the flow stopped.
        long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out; on screen: " + dialogs() + ", last toast: " + toast());
            }
            step();
        }
    }

    /** Runs the main looper for the given time of its clock, letting the network answer meanwhile. */
    public static void run(long millis) {
        // Rounds up to whole steps: run(150) takes two steps, or 200 ms, and run(0) takes none.
        for (long t = 0; t < millis; t += 100) {
            step();
        }
    }

    private static void step() {
        // idleFor moves the looper clock forward and runs every task that falls due in that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        try {
            // The 5 ms real sleep lets network threads answer and post back before the next step.
            Thread.sleep(5);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Until a dialog with this layout is on screen; returns its root view. */
    public static View await(String layout) {
        // find runs again after the wait because until does not return the view.
        until(() -> find(layout) != null);
        return find(layout);
    }

    /** The root view of the showing dialog with this layout, or null. */
    public static View find(String layout) {
        // When two showing dialogs share a layout, the first in showing order wins.
        for (Object[] d : showing()) {
            if (layout.equals(d[0])) {
                return (View) d[1];
            }
        }
        return null;
    }

    /** Each showing dialog as "layout: text | text". */
    public static List<String> dialogs() {
        List<String> out = new ArrayList<>();
        for (Object[] d : showing()) {
            out.add(d[0] + ": " + String.join(" | ", texts((View) d[1], new ArrayList<>())));
        }
        return out;
    }

    /** A view of a showing dialog by its id name. */
    @SuppressWarnings("unchecked")
    public static <T extends View> T view(View root, String idName) {
        // Ids are resolved by name in the root's package at run time; an unknown name gives 0, and
        // findViewById then returns null.
        int id = root.getResources().getIdentifier(idName, "id", root.getContext().getPackageName());
        return (T) root.findViewById(id);
    }

    public static void click(View root, String idName) {
        View v = view(root, idName);
        if (v == null) {
            throw new AssertionError("no view " + idName);
        }
        v.performClick();
        // Gives click handlers 100 ms of looper time to act.
        run(100);
    }

    /** Agrees to the policy dialog on screen once its text has loaded; returns its title. */
    public static String agreePolicy() {
        View policy = await("qy2_fragment_policy");
        // The title is read only after the loading indicator hides, plus 500 ms for the text to
        // settle.
        until(() -> !view(policy, "iv_loading").isShown());
        run(500);
        String title = ((TextView) view(policy, "tv_policy_title")).getText().toString();
        click(policy, "btn_agree");
        // Compares views, not layout names, because the second policy dialog uses the same layout
        // as the first.
        until(() -> find("qy2_fragment_policy") != policy);
        return title;
    }

    public static void type(View root, String idName, String text) {
        EditText e = view(root, idName);
        // setText fires text watchers once with the whole text; no key events are sent.
        e.setText(text);
    }

    /**
     * Answers the permission request the activity has made, as the system prompt would: the
     * permissions are granted or denied and the result goes back to the requesting fragment.
     * Returns the permissions asked for, or null when none was asked.
     */
    public static String[] answerPermissions(Activity activity, boolean grant) {
        // Permission requests appear as a started-for-result activity, and taking the request
        // removes it, so the next call sees the following request or null.
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        if (request == null) {
            return null;
        }
        String[] permissions = request.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        // Every permission in the request gets the same answer.
        int[] results = new int[permissions.length];
        java.util.Arrays.fill(results, grant ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (grant) {
            // Granting also updates the application's permission state, so later permission checks
            // agree with the answer; a denial changes nothing there.
            shadowOf(activity.getApplication()).grantPermissions(permissions);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, permissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        // Delivers the result as the system's permission screen would, with names and results in
        // the intent extras.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, data);
        run(100);
        return permissions;
    }

    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Prints the dialogs and toast that are new since the last call (for the start example). */
    public static SdkHarness printer() {
        return new SdkHarness();
    }

    /**
     * Combines dialogs and toast into one number so a caller can tell whether the screen changed;
     * a null toast counts as the text "null".
     */
    public int hashCodeOfScreen() {
        return dialogs().hashCode() + String.valueOf(toast()).hashCode();
    }

    public void print() {
        for (String d : dialogs()) {
            // add returns false for a text already printed, which skips repeats.
            if (mPrinted.add(d)) {
                System.out.println("[dialog] " + d);
            }
        }
        String toast = toast();
        if (toast != null && !toast.equals(mLastToast)) {
            mLastToast = toast;
            System.out.println("[toast] " + toast);
        }
    }

    private static List<Object[]> showing() {
        List<Object[]> out = new ArrayList<>();
        // Collects fragment-owned dialogs so the second loop does not list them again as plain
        // dialogs.
        Set<Dialog> fragmentDialogs = new LinkedHashSet<>();
        for (Activity a : activities()) {
            for (Fragment f : a.getFragmentManager().getFragments()) {
                // Recorded even when hidden or not showing, so such a dialog is never described
                // through the shown-dialogs list.
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    Dialog dialog = ((DialogFragment) f).getDialog();
                    fragmentDialogs.add(dialog);
                    // Only added, visible, showing fragments with a view are described, with the
                    // fragment's view as root.
                    if (f.isAdded() && !f.isHidden() && dialog.isShowing() && f.getView() != null) {
                        out.add(new Object[]{layoutName(f), f.getView()});
                    }
                }
            }
        }
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.isShowing() && !fragmentDialogs.contains(d)) {
                // Other dialogs are described by their window's decor view.
                out.add(new Object[]{layoutName(d), d.getWindow().getDecorView()});
            }
        }
        return out;
    }

    private static List<Activity> activities() {
        List<Activity> out = new ArrayList<>();
        // Activities owning a shown dialog come first, then the watched ones, each listed once.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d.getOwnerActivity() != null && !out.contains(d.getOwnerActivity())) {
                out.add(d.getOwnerActivity());
            }
        }
        for (Activity a : ACTIVITIES) {
            if (!out.contains(a)) {
                out.add(a);
            }
        }
        return out;
    }

    /**
     * Filled by watch and never emptied here, so every watched activity stays searched.
     */
    private static final List<Activity> ACTIVITIES = new ArrayList<>();

    /** Activities whose dialog fragments are described. */
    public static <A extends Activity> A watch(A activity) {
        ACTIVITIES.add(activity);
        return activity;
    }

    private static String layoutName(Object o) {
        // Walks up the class chain so that a getLayoutName declared in a superclass, even a
        // private one, is found; classes without it fall back to their simple name.
        for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
            try {
                Method m = c.getDeclaredMethod("getLayoutName");
                m.setAccessible(true);
                return (String) m.invoke(o);
            } catch (NoSuchMethodException ignored) {
            } catch (ReflectiveOperationException e) {
                // Any other reflective failure, including an exception thrown by getLayoutName
                // itself, fails the test.
                throw new AssertionError(e);
            }
        }
        return o.getClass().getSimpleName();
    }

    private static List<String> texts(View v, List<String> out) {
        // A hidden view is skipped together with its whole subtree.
        if (!v.isShown()) {
            return out;
        }
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            // An empty field shows its hint instead, so blank inputs are still described, and
            // newlines become spaces to keep each dialog on one line.
            CharSequence s = t.getText().length() > 0 ? t.getText() : t.getHint();
            if (s != null && s.length() > 0) {
                out.add(s.toString().replace('\n', ' '));
            }
        }
        // Children are visited in index order, so texts come out in layout order.
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) {
                texts(g.getChildAt(i), out);
            }
        }
        return out;
    }
}
