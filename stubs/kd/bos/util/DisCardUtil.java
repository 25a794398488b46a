// Stand-in for the Cosmic platform's kd.bos.util.DisCardUtil: marks a deliberately ignored exception; does nothing.
package kd.bos.util;

public class DisCardUtil {

    public static void discard() {
    }
}
