package com.quatetra.sdk.util;

public class ApkChannelReader {

    /**
     * The color with its alpha replaced: applyAlpha(0xFF112233, 25) gives 0x19112233.
     */
    public static int applyAlpha(int color, int alpha) {
        return (color & 0x00FFFFFF) | ((alpha & 0xFF) << 24);
    }
}
