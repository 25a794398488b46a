// Stand-in for the Cosmic platform's ThreadCache: caches values per thread by key.
package kd.bos.cache;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public final class ThreadCache {

    private static final ThreadLocal<Map<String, Object>> CACHE = ThreadLocal.withInitial(HashMap::new);

    private ThreadCache() {
    }

    @SuppressWarnings("unchecked")
    public static <T> T get(String key, Supplier<T> supplier) {
        Map<String, Object> map = CACHE.get();
        Object value = map.get(key);
        if (value == null) {
            value = supplier.get();
            if (value != null) {
                map.put(key, value);
            }
        }
        return (T) value;
    }

    /** Empties the current thread's cache (tests start fresh). */
    public static void clear() {
        CACHE.get().clear();
    }
}
