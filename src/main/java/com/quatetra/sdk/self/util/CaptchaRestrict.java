/*
 * Limits how often captcha codes can be sent: recordSend stores the time of the latest send and
 * bumps a stored counter, and restrictMinute reads both back from QiyuPrefs. Once five sends fall
 * within five minutes of each other, it reports how many minutes remain before another send is
 * allowed.
 */
package com.quatetra.sdk.self.util;

import android.content.Context;

import com.quatetra.sdk.self.data.QiyuPrefs;

public class CaptchaRestrict {
    private static final long CONTINUOUS_SEND_INTERVAL = 5 * 60 * 1000;
    public static int restrictMinute(Context context) {
        long lastSendTime = QiyuPrefs.getCaptchaSendTime(context);
        long interval = System.currentTimeMillis() - lastSendTime;
        // The window is measured from the latest send, not the first. Only this method resets the
        // count, so callers should check restrictMinute before each recordSend.
        if (interval > CONTINUOUS_SEND_INTERVAL) {
            QiyuPrefs.setCaptchaSendCount(context, 0);
            return -1;
        }

        int count = QiyuPrefs.getCaptchaSendCount(context);
        if (count < 5) {
            return -1;
        } else {
            // Remaining whole minutes plus one: for an interval of 90,000 ms, (300,000 - 90,000) /
            // 1000 = 210 s, and 210 / 60 = 3, which gives 4.
            return (int) ((CONTINUOUS_SEND_INTERVAL - interval) / 1000 / 60 + 1);
        }
    }

    public static void recordSend(Context context) {
        QiyuPrefs.setCaptchaSendTime(context, System.currentTimeMillis());
        int count = QiyuPrefs.getCaptchaSendCount(context);
        QiyuPrefs.setCaptchaSendCount(context, count + 1);
    }
}
