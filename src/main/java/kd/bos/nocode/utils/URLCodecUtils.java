/*
 * Percent-encodes the query part of a URL as UTF-8 and leaves the path and fragment untouched.
 */
package kd.bos.nocode.utils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class URLCodecUtils {

    /**
     * 按UTF-8对URL查询串中的每个参数名和参数值进行百分号编码，URL其余部分保持不变
     *
     * @param url 请求地址
     * @return 编码后的地址
     */
    public static String encodeQueryString(String url) {
        // A null URL or one without '?' is returned as is.
        int start = url == null ? -1 : url.indexOf('?');
        if (start < 0) {
            return url;
        }
        // The query ends at the first '#' after '?', and the fragment is appended back unchanged.
        int end = url.indexOf('#', start);
        if (end < 0) {
            end = url.length();
        }
        StringBuilder sb = new StringBuilder(url.substring(0, start + 1));
        // Limit -1 keeps empty parameters, so "a=1&&b" keeps both ampersands.
        String[] params = url.substring(start + 1, end).split("&", -1);
        for (int i = 0; i < params.length; i++) {
            if (i > 0) {
                sb.append('&');
            }
            // Only the first '=' separates name from value: "k=a=b" becomes "k=a%3Db", and "q=a b"
            // becomes "q=a%20b".
            int eq = params[i].indexOf('=');
            if (eq < 0) {
                sb.append(encode(params[i]));
            } else {
                sb.append(encode(params[i].substring(0, eq))).append('=').append(encode(params[i].substring(eq + 1)));
            }
        }
        return sb.append(url.substring(end)).toString();
    }

    private static String encode(String s) {
        // URLEncoder has already turned a literal '+' into %2B, so the replace changes only
        // encoded spaces.
        try {
            // URLEncoder把空格编码为+，查询串中统一使用%20
            return URLEncoder.encode(s, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            // Every Java platform supports UTF-8, so this branch is not reached in practice.
            throw new IllegalStateException(e);
        }
    }
}
