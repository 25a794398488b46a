// Stand-in for the Cosmic platform's DistributeSessionlessCache: an in-memory map whose entries expire after their timeout.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class DistributeSessionlessCache {

    private final Map<String, Object[]> entries = new ConcurrentHashMap<>();

    DistributeSessionlessCache() {
    }

    public Object get(String key) {
        Object[] entry = entries.get(key);
        if (entry == null) {
            return null;
        }
        if (System.currentTimeMillis() >= (Long) entry[1]) {
            entries.remove(key, entry);
            return null;
        }
        return entry[0];
    }

    public void put(String key, Object value, int timeoutSeconds) {
        entries.put(key, new Object[]{value, System.currentTimeMillis() + timeoutSeconds * 1000L});
    }

    void clear() {
        entries.clear();
    }
}
