/*
 * Reads device identity: manufacturer and model come straight from Build, and the ANDROID_ID
 * setting is wrapped in DeviceId. DeviceId never holds null, because a failed lookup and a missing
 * value both become the empty string.
 */
package com.quatetra.common.util.device;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

public class DeviceUtils {

    public static String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public static String getModel() {
        return Build.MODEL;
    }

    /** The device id: Settings.Secure.ANDROID_ID, "" when there is none. */
    public static DeviceId getDeviceId(Context context) {
        String id = null;
        try {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Exception ignored) {
            // No id is available; fall through to "".
        }
        // Callers always get an object back, so they should test getResult() for emptiness rather
        // than for null.
        return new DeviceId(id == null ? "" : id);
    }

    public static class DeviceId {
        private final String mResult;

        private DeviceId(String result) {
            mResult = result;
        }

        public String getResult() {
            return mResult;
        }
    }
}
