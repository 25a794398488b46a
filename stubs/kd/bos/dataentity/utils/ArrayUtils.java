// Stand-in for the Cosmic platform's ArrayUtils: array helpers, delegated to commons-lang3.
package kd.bos.dataentity.utils;

public final class ArrayUtils {

    private ArrayUtils() {
    }

    public static <T> T[] add(T[] array, T element) {
        return org.apache.commons.lang3.ArrayUtils.add(array, element);
    }
}
