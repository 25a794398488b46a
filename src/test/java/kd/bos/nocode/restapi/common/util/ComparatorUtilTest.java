/*
 * Checks that ComparatorUtil.getSelect adds every parent path of the selected fields and orders
 * the result by depth, then by name.
 */
package kd.bos.nocode.restapi.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

class ComparatorUtilTest {

    @Test
    void addsParentPathsShallowFirst() {
        // a.b.c contributes a and a.b, and x joins a on the first level.
        Set<String> select = ComparatorUtil.getSelect(new LinkedHashSet<>(Arrays.asList("a.b.c", "x")));
        assertEquals(Arrays.asList("a", "x", "a.b", "a.b.c"), new ArrayList<>(select));
        // 同层字段按名排序, 共同的上级只出现一次
        Set<String> shared = ComparatorUtil.getSelect(new LinkedHashSet<>(Arrays.asList("b.x", "a.y", "b.z")));
        assertEquals(Arrays.asList("a", "b", "a.y", "b.x", "b.z"), new ArrayList<>(shared));
    }
}
