/*
 * Builds a HashMap from keys and values given in alternating order.
 */
package kd.bos.nocode.restapi.common.util;

import java.util.HashMap;
import java.util.Map;

/**
 * Map 构造工具。
 */
public final class Maps {

    private Maps() {
    }

    /**
     * 按键、值交替给出的参数构造 Map。
     */
    @SuppressWarnings("unchecked")
    public static <K, V> Map<K, V> of(Object... keyValues) {
        Map<K, V> map = new HashMap<>(keyValues.length);
        // The i + 1 bound drops an unpaired trailing key, so of("a", 1, "b") gives {a=1}; a
        // repeated key keeps its last value.
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            map.put((K) keyValues[i], (V) keyValues[i + 1]);
        }
        return map;
    }
}
