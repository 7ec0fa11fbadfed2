/*
 * Follows QiyuSdk.uploadRole through its gates. The call is ignored before init, and after login
 * each distinct role is sent once. Level-up uploads (type 3) close together become one delayed
 * upload of the newest role, and calls are silent again after logout. The roles the server records
 * are the measure, and SdkHarness.run advances scheduler time so delayed work fires. The gift
 * toast appears only after the server's unreceived gift count has been raised between checks.
 */
package com.quatetra.sdk.ingame;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.quatetra.common.QiyuRole;
import com.quatetra.sdk.QiyuSdk;
import com.quatetra.sdk.example.ExampleGameActivity;
import com.quatetra.sdk.example.SdkHarness;
import com.quatetra.sdk.server.SdkServerStub;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** QiyuSdk.uploadRole from the example game. */
@RunWith(RobolectricTestRunner.class)
public class RoleUploadTest {
    /**
     * Compared word for word with the text of SdkHarness.toast().
     */
    private static final String GIFT_TOAST = "您有新的礼包未领取，请打开悬浮球领取";
    private SdkServerStub mServer;

    @After
    public void tearDown() {
        mServer.stop();
    }

    /**
     * Role r1 on server s1 with the given upload type; the level is passed as a string.
     */
    private static QiyuRole role(int type, String level) {
        QiyuRole role = new QiyuRole();
        role.setUploadType(type);
        role.setServerId("s1");
        role.setServerName("一区");
        role.setRoleId("r1");
        role.setRoleName("勇者");
        role.setRoleLevel(level);
        return role;
    }

    @Test
    public void uploadsOnceDelaysLevelUpAndToastsNewGifts() throws Exception {
        mServer = SdkHarness.startServer();
        // Before init (and so before login) the call only logs.
        Activity other = Robolectric.buildActivity(Activity.class).setup().get();
        // This is a plain activity, not the example game. An upload from this call would appear on
        // the server, and the later size check of 1 rules that out.
        QiyuSdk.instance().uploadRole(other, role(2, "1"));

        ExampleGameActivity game = SdkHarness.loginGame(mServer);
        QiyuSdk.instance().uploadRole(game, role(2, "1"));
        // The first upload after login goes out without delay; until polls while advancing
        // scheduler time.
        SdkHarness.until(() -> mServer.roles().size() == 1);
        assertEquals("勇者", mServer.roles().get(0).get("cp_role_name"));
        assertEquals("1", mServer.roles().get(0).get("cp_role_level"));
        // The same role is not sent again; the gift check finds no new gift, so no toast.
        QiyuSdk.instance().uploadRole(game, role(2, "1"));
        // Four seconds leaves room for both a repeat send and the gift check; the count staying at
        // 1 shows the identical role was dropped.
        SdkHarness.run(4000);
        assertEquals(1, mServer.roles().size());
        assertNotEquals(GIFT_TOAST, SdkHarness.toast());

        // Two level-ups within 10 s of the last upload: one delayed upload with the newest role.
        mServer.setUnreceivedGifts(SdkHarness.userId(), 2);
        QiyuSdk.instance().uploadRole(game, role(3, "2"));
        QiyuSdk.instance().uploadRole(game, role(3, "3"));
        // Still one role after 3 s: the level-ups wait out the 10 s window. The later one (level
        // 3) replaces the earlier pending one instead of adding a second send.
        SdkHarness.run(3000);
        assertEquals(1, mServer.roles().size());
        SdkHarness.until(() -> mServer.roles().size() == 2);
        assertEquals("3", mServer.roles().get(1).get("cp_role_level"));
        // Five more seconds with no third role confirms that only one delayed upload was made.
        SdkHarness.run(5000);
        assertEquals(2, mServer.roles().size());
        // The gift count rose from 0 to 2: the toast.
        assertEquals(GIFT_TOAST, SdkHarness.toast());

        // After logout the call only logs again.
        QiyuSdk.instance().logout(game);
        // Level 4 would be a new role. Its absence after logout therefore shows the call is gated,
        // not dropped as a duplicate.
        QiyuSdk.instance().uploadRole(game, role(2, "4"));
        SdkHarness.run(1000);
        assertEquals(2, mServer.roles().size());
    }
}
