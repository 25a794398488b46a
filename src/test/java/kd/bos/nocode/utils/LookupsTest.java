/*
 * Spot-checks small lookup helpers: FuncPermItemEnum by number and by id, ShareInputMode.find with
 * its fallback, PageUtils start index and the dark color list.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.HashSet;

import org.junit.jupiter.api.Test;

class LookupsTest {

    @Test
    void looksUpItemsAndFallsBack() {
        assertEquals(FuncPermItemEnum._import, FuncPermItemEnum.getByNum("add-001"));
        assertEquals(FuncPermItemEnum.delete, FuncPermItemEnum.getById("4715e1f1000000ac"));
        assertNull(FuncPermItemEnum.getByNum("add-999"));
        assertEquals(ShareInputMode.INPUT_EDIT, ShareInputMode.find("2"));
        // An unknown code falls back to ALWAYS instead of null, unlike FuncPermItemEnum.getByNum.
        assertEquals(ShareInputMode.ALWAYS, ShareInputMode.find("9"));
        // Pages count from 1: page 3 of size 20 starts at (3 - 1) * 20 = 40.
        assertEquals(40, PageUtils.getStartIndex(3, 20));
        assertEquals(13, ColorUtils.getDarkColorListLength());
        // The random list has 13 distinct colors, so it reorders the dark colors without repeating
        // any.
        assertEquals(13, new HashSet<>(ColorUtils.getRandomDarkColorList()).size());
    }
}
