/*
 * Holds a channel id and its extra keys in final fields. The map is stored as passed, not copied,
 * so later changes made by the caller show through.
 */
package com.quatetra.sdk.channel;

import java.util.Map;

/**
 * The channel block of the APK: its "channel" value and the other keys.
 */
public class ChannelInfo {
    public final String channelId;
    public final Map<String, String> extras;

    public ChannelInfo(String channelId, Map<String, String> extras) {
        this.channelId = channelId;
        this.extras = extras;
    }
}
