/*
 * Checks two ways results come back into the SDK from the game's activity. Permission results are
 * fed straight to the game's onRequestPermissionsResult and read back from the SDK's SelfData.
 * File requests are raised by calling the page's WebChromeClient as a WebView would, through both
 * onShowFileChooser and the older openFileChooser. The SDK's choice dialog and the picker it
 * starts are driven through Robolectric shadows, and results are fed back with receiveResult,
 * which matches each one to its started intent. Each helper returns a list of what the SDK hands
 * back, so a null entry means the SDK answered with nothing.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.internal.QiyuSdkImpl;
import com.quatetra.sdk.self.SelfData;
import com.quatetra.sdk.self.SelfImpl;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Permission results forwarded by the game; the file chooser of the floating content and customer service pages. */
@RunWith(RobolectricTestRunner.class)
public class LifecycleAndFileChooserTest {
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /** The page asks for a file of the given type; what the SDK hands back is added to the list. */
    private static List<Uri[]> askFor(View page, String type) {
        // Stays empty until the SDK answers, then holds one entry per answer.
        List<Uri[]> answers = new ArrayList<>();
        WebView webView = SdkHarness.view(page, "webview");
        // Only the mode and the single accept type carry values; the title, filename hint and
        // intent are all null.
        shadowOf(webView).getWebChromeClient().onShowFileChooser(webView, answers::add, new WebChromeClient.FileChooserParams() {
            public int getMode() { return MODE_OPEN; }
            public String[] getAcceptTypes() { return new String[]{type}; }
            public boolean isCaptureEnabled() { return false; }
            public CharSequence getTitle() { return null; }
            public String getFilenameHint() { return null; }
            public Intent createIntent() { return null; }
        });
        // Lets anything the SDK posted to the main looper run before the caller looks at the
        // answers.
        SdkHarness.run(100);
        return answers;
    }

    /** The same through the single-value openFileChooser(callback, acceptType) of older WebViews. */
    private static List<Uri> askLegacy(View page, String type) throws Exception {
        List<Uri> answers = new ArrayList<>();
        WebChromeClient client = shadowOf((WebView) SdkHarness.view(page, "webview")).getWebChromeClient();
        // getMethod finds only public methods, including inherited ones; setAccessible lets invoke
        // work even when the client's class is not public.
        Method open = client.getClass().getMethod("openFileChooser", ValueCallback.class, String.class);
        open.setAccessible(true);
        open.invoke(client, (ValueCallback<Uri>) answers::add, type);
        SdkHarness.run(100);
        return answers;
    }

    /** Picks "from the album" in the SDK's choice; returns the picker request the page's fragment started. */
    private static ShadowActivity.IntentForResult pickFromAlbum(Activity game) {
        AlertDialog choice = ShadowAlertDialog.getLatestAlertDialog();
        assertArrayEquals(new CharSequence[]{"拍摄", "从相册中选择"}, shadowOf(choice).getItems());
        shadowOf(choice).clickOnItem(1);
        // The request is taken off the shadow's queue, so each pick consumes its own started
        // intent and the next call sees only later ones.
        ShadowActivity.IntentForResult request = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, request.intent.getAction());
        return request;
    }

    @Test
    public void permissionResultsAndFileChoosersComeBack() throws Exception {
        mServer = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.loginGame(mServer);

        // The grants were stored at init, before the permission dialogs; only the SDK's request code refreshes them.
        SelfData data = QiyuSdkImpl.instance().getSelf().getSelfData();
        // The same SelfData object is read again after each result, which shows that the results
        // update it in place.
        assertEquals(false, data.getStoragePmGranted());
        String[] pms = {Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE};
        int[] granted = {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED};
        // Request code 1 is not the SDK's code, so the stored grant stays false.
        game.onRequestPermissionsResult(1, pms, granted);
        assertEquals(false, data.getStoragePmGranted());
        game.onRequestPermissionsResult(SelfImpl.CODE_REQUEST_PERMISSIONS, pms, granted);
        assertEquals(true, data.getStoragePmGranted());
        assertEquals(true, data.getPhonePmGranted());

        // A gallery app and a mounted card for the album choice.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ResolveInfo gallery = new ResolveInfo();
        gallery.activityInfo = new ActivityInfo();
        gallery.activityInfo.packageName = "com.example.gallery";
        gallery.activityInfo.name = "com.example.gallery.Pick";
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_PICK)
                .setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*"), gallery);
        // It stands in for the system's app chooser too.
        shadowOf(game.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_CHOOSER), gallery);

        // Floating content: the chosen file comes back to the page; a cancelled choice hands back nothing.
        View content = FloatingContentTest.openContent(game);
        List<Uri[]> answers = askFor(content, "image/*");
        ShadowActivity.IntentForResult request = pickFromAlbum(game);
        File picked = new File(game.getCacheDir(), "shot.png");
        Files.write(picked.toPath(), new byte[]{1, 2, 3});
        // receiveResult delivers the result to the game activity for the request started with this
        // intent; run(100) then lets the answer reach the page's callback.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        SdkHarness.run(100);
        assertEquals(1, answers.size());
        assertArrayEquals(new Uri[]{Uri.fromFile(picked)}, answers.get(0));
        answers = askFor(content, "image/*");
        // Cancelling the choice dialog itself, before any picker starts, still answers once, with
        // null.
        ShadowAlertDialog.getLatestAlertDialog().cancel();
        SdkHarness.run(100);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // A picker that answers OK with no file, and a type the SDK does not handle, hand back nothing too.
        answers = askFor(content, "image/*");
        // This is asserted with no looper run after the result, so the null answer arrives during
        // receiveResult itself.
        shadowOf(game).receiveResult(pickFromAlbum(game).intent, Activity.RESULT_OK, new Intent());
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // No choice dialog is shown for this type; askFor's own looper run is enough to bring back
        // the null answer.
        answers = askFor(content, "application/pdf");
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
        // Any file: the chooser's camera choice writes a new file in DCIM, not DCIM itself.
        answers = askFor(content, "*/*");
        request = shadowOf(game).getNextStartedActivityForResult();
        Intent camera = (Intent) request.intent.getParcelableArrayExtra(Intent.EXTRA_INITIAL_INTENTS)[0];
        File output = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        assertEquals("DCIM", output.getParentFile().getName());
        // A cancelled chooser still answers once; only the count is checked here.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, answers.size());
        // Older WebViews: an unhandled type is answered; of two image requests the first is
        // answered with nothing and the second gets the picked file.
        assertEquals(1, askLegacy(content, "video/*").size());
        List<Uri> first = askLegacy(content, "image/*");
        List<Uri> second = askLegacy(content, "image/*");
        // A single album pick follows both older-style requests, and the assertions below show
        // which callback receives the file.
        shadowOf(game).receiveResult(pickFromAlbum(game).intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        assertEquals(1, first.size());
        assertNull(first.get(0));
        assertEquals(List.of(Uri.fromFile(picked)), second);
        SdkHarness.click(content, "iv_close_bg");

        // Customer service, from the login dialog after logout: a cancelled pick hands back nothing.
        QiyuSdk.instance().logout(game);
        QiyuSdk.instance().login(game);
        SdkHarness.click(SdkHarness.await("qy2_fragment_login"), "iv_customer_service");
        View service = SdkHarness.await("qy2_fragment_customer_service");
        answers = askFor(service, "image/*");
        request = pickFromAlbum(game);
        // Unlike the cancelled dialog above, this cancel comes from the picker that was actually
        // started.
        shadowOf(game).receiveResult(request.intent, Activity.RESULT_CANCELED, null);
        SdkHarness.run(100);
        assertEquals(1, answers.size());
        assertNull(answers.get(0));
    }
}
