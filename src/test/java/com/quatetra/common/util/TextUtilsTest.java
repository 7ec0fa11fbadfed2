/*
 * Checks TextUtils' chained validation: check(field) selects an EditText, each rule after it tests
 * that field, and getFirstError gives the message of the earliest failing rule or null. register
 * chains the register dialog's rules in order, so each case trips the first rule it breaks. The
 * static isEmpty and isNotEmpty helpers are checked on null and on empty text.
 */
package com.quatetra.common.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TextUtilsTest {

    private static EditText field(String text) {
        EditText e = new EditText(RuntimeEnvironment.getApplication());
        e.setText(text);
        return e;
    }

    private static String register(String account, String password, String confirm) {
        // The register dialog's chain.
        EditText pwd = field(password);
        return TextUtils.check(field(account)).isEmpty("empty account")
                .isShort(6, "short account").isLong(16, "long account")
                .check(pwd).isEmpty("empty password").isShort(6, "short password")
                .isNotMatch(".*[0-9].*", "no digit").isNotMatch(".*[a-zA-Z].*", "no letter")
                .check(field(confirm)).isNotEquals(pwd.getText(), "not equal")
                .getFirstError();
    }

    @Test
    public void firstFailingRuleWins() {
        assertNull(register("player1", "abc123", "abc123"));
        assertEquals("empty account", register("", "", ""));
        // Password "x" would also fail, but the account rule comes first in the chain.
        assertEquals("short account", register("abc", "x", "y"));
        // Seventeen characters, one over the limit of 16.
        assertEquals("long account", register("a234567890123456z", "abc123", "abc123"));
        assertEquals("empty password", register("player1", "", "x"));
        assertEquals("no digit", register("player1", "abcdef", "x"));
        assertEquals("no letter", register("player1", "123456", "x"));
        assertEquals("not equal", register("player1", "abc123", "abc124"));
        // Ten digits fail isNotLength(11); the eleven-digit number below passes.
        assertEquals("phone", TextUtils.check(field("1380000000")).isNotLength(11, "phone").getFirstError());
        assertNull(TextUtils.check(field("13800000000")).isNotLength(11, "phone").getFirstError());

        assertTrue(TextUtils.isEmpty(null));
        assertTrue(TextUtils.isEmpty(""));
        assertFalse(TextUtils.isNotEmpty(""));
        assertTrue(TextUtils.isNotEmpty("a"));
    }
}
