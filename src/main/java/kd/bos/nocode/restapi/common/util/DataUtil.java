/*
 * Static helpers that coerce loosely typed values into long, int, byte, String, boolean,
 * BigDecimal and date-time types, plus helpers that turn throwables into RuntimeException or
 * readable text. The numeric converters treat null and blank text as zero, s returns null for
 * blank text, and text that cannot be parsed throws NumberFormatException or RestApiException.
 * Date conversion runs through t, which picks a SimpleDateFormat pattern with getDateFormat and
 * pads fractions with adjustDateString; localDate and localDateTime build on t in the system time
 * zone.
 */
package kd.bos.nocode.restapi.common.util;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.UnsupportedEncodingException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.HashSet;

import kd.bos.nocode.restapi.common.exception.RestApiException;

/**
 * 基本数据格式转换，以及其他常用工具
 */
public class DataUtil {

    private DataUtil() {
    }

    public static final Charset UTF_8 = StandardCharsets.UTF_8;

    /**
     * Object转为long，null或空串转0
     * 
     * @param value
     * @return
     */
    public static long l(final Object value) {
        if (value == null) {
            return 0L;
        }
        if (value instanceof Long) {
            return (Long) value;
        }
        // Other Number types are truncated by longValue, so 3.9 becomes 3.
        if (value instanceof Number) {
            return ((Number) value).longValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1L : 0L;
        }
        // A Timestamp is also a Date, so it becomes epoch milliseconds as well.
        if (value instanceof  Date) {
            return ((Date) value).getTime();
        }
        // Anything else is parsed from its trimmed text, so "  42 " gives 42 and "4x" throws
        // NumberFormatException.
        return l(value.toString().trim());
    }

    /**
     * 字符串转为long，空''转0
     *
     * @param s
     * @return
     */
    private static long l(final String s) {
        if (s.length() == 0) {
            return 0L;
        }
        return Long.parseLong(s);
    }

    /**
     * Object转为int，null或空串转0
     * 
     * @param value
     * @return
     */
    public static int i(final Object value) {
        if (value == null) {
            return 0;
        }
        // intValue narrows the value, so 4294967297L becomes 1 and 3.9 becomes 3. Unlike l there
        // is no Date branch, so a Date goes to string parsing and throws.
        if (value instanceof Number) {
            return ((Number) value).intValue();
        }
        if (value instanceof Boolean) {
            return ((Boolean) value).booleanValue() ? 1 : 0;
        }
        return i(value.toString().trim());
    }

    /**
     * 字符串转为int，空''转0
     * 
     * @param s
     * @return
     */
    private static int i(final String s) {
        if (s.length() == 0) {
            return 0;
        }
        return Integer.parseInt(s);
    }

    /**
     * Object转为byte, null或空串转0
     * 
     * @param value
     * @return
     */
    public static byte b(final Object value) {
        if (value == null) {
            return 0;
        }
        // byteValue keeps the low eight bits, so 300 becomes 44, while the string "300" throws
        // NumberFormatException because parseByte checks the range.
        if (value instanceof Number) {
            return ((Number) value).byteValue();
        }
        if (value instanceof Boolean) {
            return (byte)(((Boolean) value).booleanValue() ? 1 : 0);
        }
        return b(value.toString().trim());
    }

    /**
     * 字符串转为byte，空''转0
     * 
     * @param s
     * @return
     */
    private static byte b(final String s) {
        if (s.length() == 0) {
            return 0;
        }
        return Byte.parseByte(s);
    }

    /**
     * 什么类型都可以转字符串并去首尾空白，null或空串返回null
     * 
     * @param o
     * @return
     */
    public static String s(final Object o) {
        if (o == null) {
            return null;
        }
        // toPlainString avoids exponent notation, so new BigDecimal("1E+3") yields "1000".
        if (o instanceof BigDecimal) {
            return ((BigDecimal) o).toPlainString();
        }
        String s = o.toString();
        if (s == null) {
            return null;
        }
        s = s.trim();
        return s.length() == 0 ? null : s;
    }

    /**
     * Object转为boolean，无法识别的字符串抛出异常
     * 
     * @param o
     * @return
     */
    public static boolean x(final Object o) {
        if (o == null) {
            return false;
        }
        // Only the integer part counts, so 0.5 gives false and -2 gives true.
        if (o instanceof Number) {
            return ((Number) o).intValue() != 0;
        }
        final String s = o.toString().trim();
        if (s.length() == 0) {
            return false;
        }
        // The English words here and in the true list match without regard to case; "undefined",
        // "disable", "enable" and the Chinese words must match exactly. Text found in neither list
        // throws RestApiException.
        if ("false".equalsIgnoreCase(s) 
        		|| "0".equalsIgnoreCase(s) 
        		|| "no".equalsIgnoreCase(s) 
        		|| "off".equalsIgnoreCase(s) 
        		|| "n".equalsIgnoreCase(s) 
        		|| "f".equalsIgnoreCase(s) 
        		|| "failed".equalsIgnoreCase(s) 
        		|| "不同意".equals(s) 
        		|| "拒绝".equals(s) 
        		|| "驳回".equals(s) 
        		|| "否".equals(s) 
        		|| "undefined".equals(s)
        		|| "disable".equals(s)) {
            return false;
        }
        if ("true".equalsIgnoreCase(s) 
        		|| "1".equalsIgnoreCase(s) 
        		|| "yes".equalsIgnoreCase(s) 
        		|| "on".equalsIgnoreCase(s) 
        		|| "y".equalsIgnoreCase(s) 
        		|| "t".equalsIgnoreCase(s) 
        		|| "ok".equalsIgnoreCase(s) 
        		|| "success".equalsIgnoreCase(s) 
        		|| "同意".equals(s) 
        		|| "通过".equals(s) 
        		|| "是".equals(s) 
        		|| "enable".equals(s)) {
            return true;
        }
        throw new RestApiException("invalid boolean string '" + s + "'.");
    }

    /**
     * Day zero for Double values in t: local midnight of this date in the default zone, fixed once
     * when the class is initialised.
     */
    private static final Date ZERO = t("1899-12-30");

    /**
     * 格式化日期时间
     *
     * @param localDate
     * @return
     */
    public static Timestamp toTimestamp(final LocalDate localDate) {
        if (localDate == null) {
            return null;
        }
        // The day starts at local midnight in the JVM default zone, so the same LocalDate gives
        // different instants on servers set to different zones.
        final ZoneId zoneId = ZoneId.systemDefault();
        final ZonedDateTime zonedDateTime = localDate.atStartOfDay(zoneId);
        final Date date = Date.from(zonedDateTime.toInstant());

        return new Timestamp(date.getTime());
    }

    /**
     * 格式化日期时间
     *
     * @param localDateTime
     * @return
     */
    public static Timestamp toTimestamp(final LocalDateTime localDateTime) {
        if (localDateTime == null) {
            return null;
        }
        final ZoneId zoneId = ZoneId.systemDefault();
        final ZonedDateTime zonedDateTime = localDateTime.atZone(zoneId);
        final Date date = Date.from(zonedDateTime.toInstant());

        return new Timestamp(date.getTime());
    }

    /**
     * 字符串转本地日期（无时间）
     * 
     * @param value
     * @return
     */
    public static LocalDate localDate(final String value) {
        if (value == null) {
            return null;
        }
        // This goes through t, so any pattern that getDateFormat accepts works here and the time
        // part is dropped.
        final LocalDateTime localDateTime = localDateTime(value);
        if (localDateTime == null) {
            return null;
        }
        return localDateTime.toLocalDate();
    }

    /**
     * 字符串转本地日期时间
     * 
     * @param value
     * @return
     */
    public static LocalDateTime localDateTime(final String value) {
        if (value == null) {
            return null;
        }
        // t returns null for blank text and throws RestApiException for text it cannot recognise;
        // the instant is then read back as wall-clock time in the default zone.
        final Timestamp timestamp = t(value);
        if (timestamp == null) {
            return null;
        }
        final Instant instant = timestamp.toInstant();
        final ZoneId zone = ZoneId.systemDefault();
        return LocalDateTime.ofInstant(instant, zone);
    }

    /**
     * Object转日期时间
     * 
     * @param value
     *            java.util.Date、java.sql.Timestamp、Long、Double（天数），或字符串
     * @return java.sql.Timestamp
     */
    public static Timestamp t(final Object value) {
        if (value == null) {
            return null;
        }
        // Timestamp must be tested before Date because it is a subclass; it is returned as the
        // same instance.
        if (value instanceof Timestamp) {
            return (Timestamp)value;
        }
        if (value instanceof Date) {
            return new Timestamp(((Date)value).getTime());
        }
        // Only Long is read directly as epoch milliseconds; an Integer falls through to the string
        // path, where all-digit text is also read as milliseconds.
        if (value instanceof Long) {
            return new Timestamp(((Long)value).longValue());
        }
        if (value instanceof Double) {
            // A Double is a day count from ZERO, with the fraction as part of a day: 1.5 gives
            // 129,600,000 ms, which is 36 hours after ZERO.
            final double t = (Double)value * (24 * 60 * 60 * 1000);
            return new Timestamp((long)t + ZERO.getTime());
        }
        final String s0 = value.toString();
        if (s0 == null) {
            return null;
        }
        String s = s0.trim();
        if (s.length() == 0) {
            return null;
        }
        // All-digit strings are taken as epoch milliseconds, not parsed as dates. A leading minus
        // sign is not a digit, so "-5" goes on to getDateFormat, which finds no pattern for it and
        // throws.
        if (isLong(s)) {
            return new Timestamp(Long.parseLong(s));
        }
        final String format = getDateFormat(s);
        final SimpleDateFormat sdf = new SimpleDateFormat(format);
        try {
            s = adjustDateString(s, format);
            return new Timestamp(sdf.parse(s).getTime());
        } catch (final ParseException e) {
            // The ParseException becomes the cause of a RestApiException that has an empty code.
            throw new RestApiException(e);
        }
    }

    /**
     * 修正到毫秒精度，不足3位补零
     * 
     * @param s
     * @param format
     * @return
     */
    private static String adjustDateString(String s, final String format) {
        // For "12:30:05.5" the fraction has one digit, so "00" is appended to give "12:30:05.500";
        // without this, SSS would read the 5 as 5 ms instead of 500 ms. Fractions of three or more
        // digits are left unchanged.
        if (format.endsWith(".SSS")) {
            final int i = s.length() - s.lastIndexOf('.') - 1;
            if (i < 3) {
                s = s + "000".substring(i);
            }
        }
        return s;
    }

    /**
     * 获取日期时间格式
     * 
     * @param s
     * @return
     */
    public static String getDateFormat(final String s) {
        String format = null;
        // The checks run in a fixed order and use "> 0", so a marker in the first position does
        // not count: first 'T', then a space (which also needs '-' or '/'), then a bare '/' or '-'
        // date, then a ':' time. "12:30:05.5" has none of 'T', space, '/' or '-', so it gets
        // HH:mm:ss.SSS; text with a space but no '-' or '/' gets no pattern and throws.
        if (s.indexOf('T') > 0) {
            if (s.indexOf('.') > 0) {
                format = "yyyy-MM-dd'T'HH:mm:ss.SSS";
            } else {
                format = "yyyy-MM-dd'T'HH:mm:ss";
            }
        } else if (s.indexOf(' ') > 0) {
            if (s.indexOf('-') > 0) {
                if (s.indexOf('.') > 0) {
                    format = "yyyy-MM-dd HH:mm:ss.SSS";
                } else {
                    format = "yyyy-MM-dd HH:mm:ss";
                }
            } else if (s.indexOf('/') > 0) {
                if (s.indexOf('.') > 0) {
                    format = "yyyy/MM/dd HH:mm:ss.SSS";
                } else {
                    format = "yyyy/MM/dd HH:mm:ss";
                }
            }
        } else if (s.indexOf('/') > 0) {
            format = "yyyy/MM/dd";
        } else if (s.indexOf('-') > 0) {
            format = "yyyy-MM-dd";
        } else if (s.indexOf(':') > 0) {
            if (s.indexOf('.') > 0) {
                format = "HH:mm:ss.SSS";
            } else {
                format = "HH:mm:ss";
            }
        }
        if (format != null) {
            return format;
        }
        throw new RestApiException("illegal datetime format, s='" + s + "'.");
    }

    /**
     * 是否整数
     * 
     * @param d
     * @return
     */
    public static boolean isLong(final String d) {
        // For an empty string the loop never runs and the result is true. There is no sign or
        // length check, so a digit string too long for a long passes here and then fails in
        // Long.parseLong.
        final int j = d.length();
        for (int i = 0; i < j; i++) {
            final char c = d.charAt(i);
            if (c < '0' || c > '9') {
                return false;
            }
        }
        return true;
    }

    /**
     * 将浮点类型解释（实际上为String）解释为 BigDecimal，null作为0处理
     * 
     * @param value
     *            可以是数字（bool），或者字符串，或者 BigDecimal
     * @return BigDecimal
     */
    public static BigDecimal n(final Object value) {
        if (value == null) {
            return BigDecimal.ZERO;
        }
        if (value instanceof BigDecimal) {
            return (BigDecimal)value;
        }
        if (value instanceof Boolean) {
            return ((Boolean)value).booleanValue() ? BigDecimal.ONE : BigDecimal.ZERO;
        }
        String s = value.toString().trim();
        if (s.length() == 0) {
            return BigDecimal.ZERO;
        }
        // Thousands separators are removed, so "1,234.50" gives 1234.50 with scale 2; a lone "-"
        // counts as zero, and other text throws NumberFormatException. Numbers that are not
        // BigDecimal go through toString, so a Double 0.1 becomes exactly 0.1.
        if (s.indexOf(',') >= 0) {
            s = s.replace(",", "");
        }
        if ("-".equals(s)) {
            return BigDecimal.ZERO;
        }
        return new BigDecimal(s);
    }

    /**
     * 将异常转为 RuntimeException
     * 
     * @param e
     * @return
     */
    public static RuntimeException e(final Throwable e) {
        // Unchecked exceptions pass through unchanged and Errors are rethrown rather than
        // returned; only checked throwables are wrapped, with the original kept as the cause.
        if (e instanceof RuntimeException) {
            return (RuntimeException)e;
        }
        if (e instanceof Error) {
            throw (Error)e;
        }
        return new RestApiException(e.getMessage(), e);
    }

    /**
     * 将异常转为 Exception
     * 
     * @param e
     * @return
     */
    public static Exception e2(final Throwable e) {
        if (e instanceof Exception) {
            return (Exception)e;
        }
        if (e instanceof Error) {
            throw (Error)e;
        }
        // This is reached only for Throwable subclasses that are neither Exception nor Error, and
        // e wraps them in a RestApiException.
        return DataUtil.e(e);
    }

    /**
     * 异常没有消息时，用异常类型名作为消息文本。
     * 
     * @param e
     */
    public static String getMessage(final Throwable e) {
        String s = s(e.getMessage());
        if (s == null) {
            s = e.getClass().getName();
        } else if (e instanceof UnknownHostException) {
            // Only a non-blank UnknownHostException message gets this prefix; a blank message has
            // already fallen back to the class name.
            s = "无法确定主机（" + s + "）的IP地址";
        }
        return s;
    }

    /**
     * 输出级联消息和追踪。
     * 
     * @param e
     * @return e为null时返回null
     */
    public static String toString(final Throwable e) {
        if (e == null) {
            return null;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        try {
            final PrintStream ps = new PrintStream(baos, true, StandardCharsets.UTF_8.name());
            if (e instanceof RestApiException) {
                final String code = ((RestApiException)e).getCode();
                if (code != null) {
                    ps.append("\r\n错误码：").append(code);
                }
            }
            ps.append("\r\n\r\n");
            e.printStackTrace(ps);
            ps.flush();
            final String s = baos.toString(StandardCharsets.UTF_8.name());
            // The top-level message already starts the cascade text, so every copy of it is
            // removed from the stack-trace text to avoid repeating it.
            return getCascadeMessage(e) + s.replace(getMessage(e), "");
        } catch (final UnsupportedEncodingException err) {
            throw DataUtil.e(err);
        }
    }

    /**
     * 返回Exception的级联消息
     * 
     * @param e
     * @return
     */
    public static String getCascadeMessage(Throwable e) {
        final StringBuilder s = new StringBuilder();
        String message = getMessage(e);
        s.append(message);
        String priorMessage = message;
        final HashSet<Object> visited = new HashSet<>();
        // visited stops the walk if a cause chain loops back on itself. A cause's message is
        // appended only when the last appended message does not already contain it: a wrapper "io
        // failed: timeout" over a cause "timeout" adds nothing.
        while (visited.add(e)) {
            e = e.getCause();
            if (e == null) {
                break;
            }
            message = getMessage(e);
            if (!priorMessage.contains(message)) {
                s.append("　// 原因：").append(message);
                priorMessage = message;
            }
        }
        return s.toString();
    }

    public static String datetimeToString(Date date) {

        // This uses the same pattern as one that getDateFormat recognises, so t can parse the
        // output back at second precision; a null date throws NullPointerException.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
        return sdf.format(date);
    }

}
