/*
 * Checks that OrderByInfo equality and hash codes depend only on the field number and sort
 * direction, so a different display name still compares equal. It also checks that comparing with
 * a plain string is false.
 */
package kd.bos.nocode.info;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class OrderByInfoTest {

    private static OrderByInfo order(String number, String name, boolean asc) {
        OrderByInfo o = new OrderByInfo();
        o.setNumber(number);
        o.setName(name);
        o.setAsc(asc);
        return o;
    }

    @Test
    void equalByNumberAndDirection() {
        OrderByInfo a = order("createdate", "创建时间", true);
        assertEquals(a, order("createdate", "Created", true));
        assertEquals(a.hashCode(), order("createdate", "Created", true).hashCode());
        assertNotEquals(a, order("createdate", "创建时间", false));
        assertNotEquals(a, order("modifydate", "创建时间", true));
        assertNotEquals(a, "createdate");
    }
}
