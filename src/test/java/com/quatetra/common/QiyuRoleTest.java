/*
 * Checks QiyuRole's value equality and its set copy. role builds a level-up role in which only the
 * level varies. Equal fields give equal objects and equal hash codes, while a changed level or
 * upload type breaks equality, and null is never equal. set(other) copies every field, so the copy
 * equals a freshly built role.
 */
package com.quatetra.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import org.junit.Test;

public class QiyuRoleTest {

    private static QiyuRole role(String level) {
        QiyuRole role = new QiyuRole();
        role.setUploadType(QiyuRole.TYPE_LEVEL_UP);
        role.setServerId("s1");
        role.setRoleId("r1");
        role.setRoleName("name");
        role.setRoleLevel(level);
        return role;
    }

    @Test
    public void equalityIsByValueAndSetCopiesEveryField() {
        assertEquals(role("10"), role("10"));
        assertEquals(role("10").hashCode(), role("10").hashCode());
        assertNotEquals(role("10"), role("11"));
        QiyuRole other = role("10");
        other.setUploadType(QiyuRole.TYPE_ENTER_GAME);
        assertNotEquals(role("10"), other);
        assertNotEquals(role("10"), null);

        QiyuRole copy = new QiyuRole();
        copy.set(role("12"));
        assertEquals(role("12"), copy);
    }
}
