/*
 * Holds a cache key name; the private constructor blocks instances.
 */
package kd.bos.nocode.restapi.common.constant;

public class CacheKey {

	private CacheKey() {
		// no instances
	}

	public static final String API_BLANKDATAENTITY = "ApiBlankDataEntity";

}
