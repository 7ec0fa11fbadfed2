/*
 * Installs a recording default handler, then lets QiyuSdk.init (run through login) put its crash
 * logging on top of it. It then throws from a worker thread and checks two things: a single log
 * file under files/crash, and the recording handler receiving the same exception exactly once.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.self.util.ParamsUtils;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The crash log QiyuSdk.init installs: files/crash/<time>.log, then the earlier handler. Init also
 * starts Bugly (the shipped config leaves it on), whose handler sits in front and passes on.
 */
@RunWith(RobolectricTestRunner.class)
public class CrashHandlerTest {
    /**
     * Read when the test object is built, before any handler is set, so tearDown can restore the
     * JVM-wide default for later tests.
     */
    private final Thread.UncaughtExceptionHandler mPrevious = Thread.getDefaultUncaughtExceptionHandler();
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(mPrevious);
        mServer.stop();
    }

    @Test
    public void uncaughtExceptionIsLoggedThenPassedOn() throws Exception {
        List<Throwable> earlier = new ArrayList<>();
        // Set before the server starts and the game logs in, so this is the handler that init
        // finds and chains to.
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> earlier.add(e));
        mServer = SdkHarness.startServer();
        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        Thread.UncaughtExceptionHandler installed = Thread.getDefaultUncaughtExceptionHandler();
        assertTrue(installed.getClass().getName().startsWith("com.tencent.bugly."));
        QiyuSdk.instance().init(game, game); // a repeat init installs nothing more
        assertSame(installed, Thread.getDefaultUncaughtExceptionHandler());

        Thread worker = new Thread(() -> {
            // The cause gives the log a "Caused by" section that the assertions look for.
            throw new IllegalStateException("boom", new IllegalArgumentException("root cause"));
        }, "worker");
        worker.start();
        // The uncaught handler runs on the worker thread before that thread ends, so after join
        // both the log file and the earlier handler's entry are in place.
        worker.join();

        File[] logs = new File(game.getFilesDir(), "crash").listFiles();
        assertEquals(1, logs.length);
        // The name must be eight digits, an underscore, six digits, then .log.
        assertTrue(logs[0].getName().matches("\\d{8}_\\d{6}\\.log"));
        String log = new String(Files.readAllBytes(logs[0].toPath()), "UTF-8");
        assertTrue(log.startsWith("Stack trace: \njava.lang.IllegalStateException: boom"));
        assertTrue(log.contains("Caused by: java.lang.IllegalArgumentException: root cause"));
        assertTrue(log.endsWith("Ext info: \n" + ParamsUtils.getExtInfo()));
        assertEquals(1, earlier.size());
        assertEquals("boom", earlier.get(0).getMessage());
    }
}
