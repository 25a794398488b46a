/*
 * Checks RuleServiceHelper's cloning and deleting of rule records against the in-memory DataStore.
 * Before each test the store is emptied and the current user is set to 77. rule() saves
 * bos_nocode_rule records created by user 1. rulesOf() and relationFormId() then read the results
 * back by form id and rule name, so each assertion can pick out a single copy.
 */
package kd.bos.nocode.utils;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import com.alibaba.fastjson.JSON;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.servicehelper.BusinessDataServiceHelper;
import kd.bos.servicehelper.DataStore;
import kd.bos.servicehelper.operation.SaveServiceHelper;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

class RuleServiceHelperTest {
    /**
     * A fixed creation time lets the test check by equality that a clone keeps its source's
     * createdate.
     */
    private static final Date CREATED = new Date(1700000000000L);

    @BeforeEach
    void setUp() {
        // Emptying the store makes the record counts asserted below (3 and 7) exact. User 77
        // differs from the stored creator 1, so a clone's creater and modifier can be told apart
        // from the source's.
        DataStore.clear();
        RequestContext.get().setCurrUserId(77L);
    }

    /**
     * Saves one rule named "rule" plus its id, with creator and modifier 1. The expression may be
     * null where a test does not read it.
     */
    private static void rule(long id, String formId, String expression) {
        DynamicObject o = BusinessDataServiceHelper.newDynamicObject("bos_nocode_rule");
        o.set("id", id);
        o.set("name", "rule" + id);
        o.set("formid", formId);
        o.set("expression", expression);
        o.set("creater", 1L);
        o.set("modifier", 1L);
        o.set("createdate", CREATED);
        SaveServiceHelper.save(new DynamicObject[]{o});
    }

    /**
     * expr(2, "F2") yields {"valueType":2,"value":{"relationFormId":"F2"}}. One cloned expression
     * is compared with this text verbatim, so key order and spacing matter.
     */
    private static String expr(int valueType, String relationFormId) {
        return "{\"valueType\":" + valueType + ",\"value\":{\"relationFormId\":\"" + relationFormId + "\"}}";
    }

    /**
     * Collectors.toMap throws IllegalStateException on a repeated name, so this relies on each
     * form holding at most one rule per name. A clone keeps its source's name, which is how rule1
     * under N1 is found.
     */
    private static Map<String, DynamicObject> rulesOf(String formId) {
        return DataStore.all("bos_nocode_rule").stream().filter(o -> formId.equals(o.getString("formid")))
                .collect(Collectors.toMap(o -> o.getString("name"), o -> o));
    }

    private static String relationFormId(DynamicObject rule) {
        // Needs a non-null expression with a value object. On a rule saved with a null expression,
        // this ends in a NullPointerException.
        return JSON.parseObject(rule.getString("expression")).getJSONObject("value").getString("relationFormId");
    }

    @Test
    void cloneRulesCopiesTheFormsRulesWithTheCurrentUser() {
        rule(1L, "F1", null);
        rule(2L, "F2", null);

        // F1 owns only rule1, so one copy is added: two saved rules plus one gives the 3 asserted
        // below, and F2's rule is not copied.
        RuleServiceHelper.cloneRules("F1", "N1");

        DynamicObject copy = rulesOf("N1").get("rule1");
        assertNotEquals(1L, copy.getLong("id"));
        assertEquals(77L, copy.getLong("creater"));
        assertEquals(77L, copy.getLong("modifier"));
        assertEquals(CREATED, copy.getDate("createdate"));
        assertEquals(1L, rulesOf("F1").get("rule1").getLong("creater"));
        assertEquals(3, DataStore.all("bos_nocode_rule").size());
    }

    @Test
    void cloneRemapsRelationFormsAndDelRulesRemoves() {
        rule(1L, "F1", expr(2, "F2"));
        rule(2L, "F2", expr(2, "F5"));
        rule(3L, "F1", expr(1, "F2"));
        rule(4L, "F3", null);
        Map<String, String> refs = new HashMap<>();
        refs.put("F1", "N1");
        refs.put("F2", "N2");

        // F1 owns rule1 and rule3, and F2 owns rule2, so three copies join the four saved rules,
        // giving 7. The empty map adds none, and since F3 is not a key, rule4 is not copied.
        RuleServiceHelper.cloneRules(refs);
        RuleServiceHelper.cloneRules(Collections.emptyMap());

        assertEquals(7, DataStore.all("bos_nocode_rule").size());
        // The copy of rule1 points at N2 because F2 is a key of the map, while the original still
        // points at F2.
        assertEquals("N2", relationFormId(rulesOf("N1").get("rule1")));
        assertEquals("F2", relationFormId(rulesOf("F1").get("rule1")));
        assertEquals("F5", relationFormId(rulesOf("N2").get("rule2")), "an unmapped form stays");
        assertEquals(expr(1, "F2"), rulesOf("N1").get("rule3").getString("expression"), "only value type 2 is remapped");

        // N1 holds the copies of rule1 and rule3. Deleting N1, then N2 (the copy of rule2) and F3
        // (rule4), removes four of the seven records and leaves the three originals.
        RuleServiceHelper.delRules("N1");
        assertTrue(rulesOf("N1").isEmpty());
        RuleServiceHelper.delRules(Arrays.asList("N2", "F3"));
        List<String> left = DataStore.all("bos_nocode_rule").stream().map(o -> o.getString("name")).sorted().collect(Collectors.toList());
        assertEquals(Arrays.asList("rule1", "rule2", "rule3"), left);
    }
}
