/*
 * Checks CronUtils.buildCronExpression for each loop type, and the variable helpers of WfUtils, by
 * comparing their output with fixed strings.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.entity.WfTriggerTime;

class WfUtilsTest {

    /**
     * Every trigger fires at 08:30:00, which the expected expressions spell as seconds, minutes
     * and hours: "00 30 08".
     */
    private static List<String> cron(String loopType, String... dates) {
        WfTriggerTime time = new WfTriggerTime();
        time.setTime("08:30:00");
        time.setLoopType(loopType);
        time.setDate(Arrays.asList(dates));
        return CronUtils.buildCronExpression(time);
    }

    @Test
    void buildsDailyCron() {
        assertEquals(Arrays.asList("00 30 08 * * ?"), cron("day"));
    }

    @Test
    void cronOfEachLoopType() {
        assertEquals(Arrays.asList("00 30 08 ? * 2,4"), cron("week", "2", "4"));
        // The loop type is given in upper case here, so the test expects it to match regardless of
        // case.
        assertEquals(Arrays.asList("00 30 08 1,15 * ?"), cron("MONTH", "1", "15"));
        // Year dates are month-day text, and days of the same month share one expression: 03-05
        // and 03-20 give "5,20 3", and 12-01 gives "1 12". Sets are compared because the test does
        // not fix the list order.
        assertEquals(new HashSet<>(Arrays.asList("00 30 08 5,20 3 ?", "00 30 08 1 12 ?")),
                new HashSet<>(cron("year", "03-05", "03-20", "12-01")));
    }

    @Test
    void appendsIdToVariables() {
        // A model variable gains ".id", while a proc variable gains "_id".
        assertEquals("${model.name.id}", WfUtils.appendId("${model.name}"));
        assertEquals("${proc.x_id}", WfUtils.appendId("${proc.x}"));
        assertTrue(WfUtils.isVar("${model.name}"));
        assertEquals("'a'", WfUtils.wrapQuoteIfNotExist("a"));
        // 4 is the index of the underscore in "user_id". Below, "org.id" gives 3, the index of the
        // dot, and a name with no id suffix gives -1.
        assertEquals(4, WfUtils.getIdSuffixIndex("user_id"));
    }

    @Test
    void leavesIdsAssigneesAndTextAlone() {
        // Values already ending in an id suffix, an assignee variable and plain text are all
        // expected back unchanged.
        for (String s : new String[]{"${model.name.id}", "${proc.x_id}", "${proc.audit1_assignee}", "name"}) {
            assertEquals(s, WfUtils.appendId(s));
        }
        assertTrue(WfUtils.isVar("${proc.x_id}"));
        assertFalse(WfUtils.isVar("$model.name"));
        assertEquals("'a'", WfUtils.wrapQuoteIfNotExist("'a'"));
        assertEquals(3, WfUtils.getIdSuffixIndex("org.id"));
        assertEquals(-1, WfUtils.getIdSuffixIndex("name"));
    }
}
