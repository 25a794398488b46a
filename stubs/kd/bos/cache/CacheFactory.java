// Stand-in for the Cosmic platform's CacheFactory: hands out one in-memory DistributeSessionlessCache per region.
package kd.bos.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class CacheFactory {

    private static final CacheFactory COMMON = new CacheFactory();

    private final Map<String, DistributeSessionlessCache> regions = new ConcurrentHashMap<>();

    public static CacheFactory getCommonCacheFactory() {
        return COMMON;
    }

    public DistributeSessionlessCache getDistributeSessionlessCache(String region, DistributeCacheHAPolicy policy) {
        return regions.computeIfAbsent(region, r -> new DistributeSessionlessCache());
    }

    /** Empties every region's cache (tests start fresh). */
    public static void clear() {
        COMMON.regions.values().forEach(DistributeSessionlessCache::clear);
    }
}
