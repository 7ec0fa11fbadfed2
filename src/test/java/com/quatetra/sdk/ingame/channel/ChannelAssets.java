/*
 * Robolectric shadow of FileUtils.readAssetAsString that serves the channel file from a static
 * field. For qy2_config.json, it rewrites the policy_mode value in the real asset, and every other
 * asset passes through unchanged. The static fields outlive a single test, so the tests set both
 * of them before the SDK reads its assets.
 */
package com.quatetra.sdk.ingame.channel;

import android.content.Context;

import com.quatetra.common.util.FileUtils;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Supplies a test's qy2_channel.json and policy_mode to the SDK's asset reading without adding
 * them to src/main/assets (where they would switch every start into channel mode). A test uses
 * it with {@code @Config(instrumentedPackages = "com.quatetra.common.util", shadows = ChannelAssets.class)}.
 */
@Implements(FileUtils.class)
public class ChannelAssets {
    /**
     * Null means the channel file does not exist; the read then throws FileNotFoundException.
     */
    public static String channelJson;
    public static int policyMode;

    @Implementation
    protected static String readAssetAsString(Context context, String fileName) throws IOException {
        if (fileName.equals("qy2_channel.json")) {
            if (channelJson == null) {
                throw new FileNotFoundException(fileName);
            }
            return channelJson;
        }
        String text;
        // Any other asset is read whole from the app's assets and decoded as UTF-8.
        try (InputStream in = context.getAssets().open(fileName)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        // Only the first "policy_mode" followed by digits is replaced, with any spacing around the
        // colon. For example, "policy_mode":1 with policyMode 2 becomes "policy_mode": 2. A config
        // without the key is returned as read.
        return fileName.equals("qy2_config.json")
                ? text.replaceFirst("\"policy_mode\"\\s*:\\s*\\d+", "\"policy_mode\": " + policyMode) : text;
    }
}
