/*
 * Round-trips a map through JsonUtil.format and parseJson, then checks toJSON, typed parseObject
 * and parseJson2Map, including how each handles null input.
 */
package kd.bos.nocode.restapi.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.*;

import org.junit.jupiter.api.Test;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;

class JsonUtilTest {

    @Test
    void formatsAndParses() {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", 42L);
        m.put("at", DataUtil.t("2024-03-05 10:20:30"));
        m.put("none", null);
        // The parsed object keeps the keys in the map's insertion order, so id, at, none comes
        // back in that order. The Long 42 is read back as the string "42", the date is written in
        // its formatted text, and the null entry survives as a key.
        JSONObject back = (JSONObject) JsonUtil.parseJson(JsonUtil.format(m));
        assertEquals(Arrays.asList("id", "at", "none"), new ArrayList<>(back.keySet()));
        assertEquals("42", back.get("id"));
        assertEquals("2024-03-05 10:20:30", back.get("at"));
        assertTrue(back.containsKey("none"));
        assertEquals(1, ((JSONObject) JsonUtil.toJSON(Collections.singletonMap("a", 1))).get("a"));
        // The anonymous TypeReference subclass carries the generic List<Integer> type, so the
        // strings "1" and "2" are converted to the integers 1 and 2.
        Object ints = JsonUtil.parseObject(Arrays.asList("1", "2"), new TypeReference<List<Integer>>() { }.getType());
        assertEquals(Arrays.asList(1, 2), ints);
        assertNull(JsonUtil.parseObject(null, Integer.class));
        assertEquals(1, JsonUtil.parseJson2Map("{\"a\":1}").get("a"));
        // A null JSON string gives an empty map, not null.
        assertTrue(JsonUtil.parseJson2Map(null).isEmpty());
    }
}
