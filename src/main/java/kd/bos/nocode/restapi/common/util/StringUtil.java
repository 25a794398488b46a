/*
 * String helpers: a blank check and HTML entity escaping.
 */
package kd.bos.nocode.restapi.common.util;

/**
 * 字符串工具。
 */
public final class StringUtil {

    private StringUtil() {
    }

    public static boolean isEmpty(String s) {
        // Whitespace-only counts as empty, so "  " returns true.
        return s == null || s.trim().isEmpty();
    }

    /**
     * 转义文本中的 HTML 与脚本字符，防止 XSS。
     */
    public static String cleanXSSParam(String value) {
        // Null or blank input comes back unchanged. & is replaced first so that the entities added
        // later are not escaped again.
        if (isEmpty(value)) {
            return value;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;").replace("(", "&#40;").replace(")", "&#41;");
    }
}
