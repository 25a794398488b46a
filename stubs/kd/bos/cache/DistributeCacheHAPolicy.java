// Stand-in for the Cosmic platform's DistributeCacheHAPolicy: the cache's availability policy (no effect here).
package kd.bos.cache;

public class DistributeCacheHAPolicy {
}
