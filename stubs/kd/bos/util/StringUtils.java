// Stand-in for the Cosmic platform's kd.bos.util.StringUtils: the same text checks as kd.bos.dataentity.utils.StringUtils.
package kd.bos.util;

public final class StringUtils extends kd.bos.dataentity.utils.StringUtils {

    private StringUtils() {
    }
}
