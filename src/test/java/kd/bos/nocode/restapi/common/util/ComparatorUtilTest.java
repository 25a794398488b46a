package kd.bos.nocode.restapi.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

class ComparatorUtilTest {

    @Test
    void addsParentPathsShallowFirst() {
        Set<String> select = ComparatorUtil.getSelect(new LinkedHashSet<>(Arrays.asList("a.b.c", "x")));
        assertEquals(Arrays.asList("x", "a", "a.b", "a.b.c"), new ArrayList<>(select));
        Set<String> shared = ComparatorUtil.getSelect(new LinkedHashSet<>(Arrays.asList("a.b.x", "a.c.y", "a.b.z")));
        assertEquals(new HashSet<>(Arrays.asList("a", "a.b", "a.c", "a.b.x", "a.c.y", "a.b.z")), shared);
    }
}
