// Stand-in for the Cosmic platform's ResManager: returns the given (zh_CN) text formatted with its arguments.
package kd.bos.dataentity.resource;

public final class ResManager {

    private ResManager() {
    }

    /**
     * Ignores resId and systemType; the platform looks up the translated text by them.
     */
    public static String loadKDString(String text, String resId, String systemType, Object... args) {
        return text == null || args == null || args.length == 0 ? text : String.format(text, args);
    }
}
