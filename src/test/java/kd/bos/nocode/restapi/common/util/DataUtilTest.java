/*
 * Checks DataUtil against fixed expected values for text, number and date inputs, for the text
 * forms of dates, and for messages built from exceptions and their cause chains. Each assertion
 * fixes one input and its exact output, so changing a format or fallback in DataUtil shows up here
 * first.
 */
package kd.bos.nocode.restapi.common.util;

import static org.junit.jupiter.api.Assertions.*;

import java.io.IOException;
import java.math.BigDecimal;
import java.net.UnknownHostException;
import java.sql.Timestamp;
import java.time.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;
import kd.bos.nocode.restapi.common.exception.RestApiException;

class DataUtilTest {

    @Test
    void convertsValues() {
        assertEquals(42L, DataUtil.l("42"));
        assertEquals(0L, DataUtil.l(null));
        assertEquals(7, DataUtil.i(" 7 "));
        assertEquals((byte) 1, DataUtil.b(true));
        assertNull(DataUtil.s("  "));
        assertTrue(DataUtil.x("是"));
        assertFalse(DataUtil.x("驳回"));
        assertEquals(new BigDecimal("1234.5"), DataUtil.n("1,234.5"));
    }

    @Test
    void booleanWordsAndRefusal() {
        for (String s : "true 1 YES on y t ok success 同意 通过 是 enable".split(" ")) {
            assertTrue(DataUtil.x(s), s);
        }
        for (String s : "FALSE 0 no off n f failed 不同意 拒绝 驳回 否 undefined disable".split(" ")) {
            assertFalse(DataUtil.x(s), s);
        }
        RestApiException e = assertThrows(RestApiException.class, () -> DataUtil.x("maybe"));
        assertEquals("invalid boolean string 'maybe'.", e.getMessage());
        assertEquals(new BigDecimal("-1234567"), DataUtil.n("-1,234,567"));
        assertEquals(BigDecimal.ZERO, DataUtil.n("-"));
    }

    @Test
    void parsesDateTimes() {
        // The .5 fraction is half a second, that is 500_000_000 nanoseconds, and later lines reuse
        // ts.
        Timestamp ts = DataUtil.t("2024-03-05 10:20:30.5");
        assertEquals(LocalDateTime.of(2024, 3, 5, 10, 20, 30, 500_000_000), ts.toLocalDateTime());
        // localDate drops the time part of a full date-time string.
        assertEquals(LocalDate.of(2024, 3, 5), DataUtil.localDate("2024-03-05 10:20:30"));
        // localDateTime reads a three-digit fraction, and toTimestamp of it must equal ts, so .500
        // and .5 land on the same instant.
        assertEquals(ts, DataUtil.toTimestamp(DataUtil.localDateTime("2024-03-05 10:20:30.500")));
        // toTimestamp of a LocalDate must equal the value for the date-only string.
        assertEquals(DataUtil.t("2024-03-05"), DataUtil.toTimestamp(LocalDate.of(2024, 3, 5)));
        // datetimeToString uses slashes between the date parts and drops the fraction of a second.
        assertEquals("2024/03/05 10:20:30", DataUtil.datetimeToString(ts));
        // getDateFormat rejects text that fits no known layout with a RestApiException that quotes
        // the input.
        RestApiException e = assertThrows(RestApiException.class, () -> DataUtil.getDateFormat("abc"));
        assertEquals("illegal datetime format, s='abc'.", e.getMessage());
    }

    @Test
    void dateTimeFormats() {
        LocalDateTime at = LocalDateTime.of(2024, 3, 5, 10, 20, 30);
        assertEquals(at, DataUtil.t("2024-03-05T10:20:30").toLocalDateTime());
        assertEquals(at.withNano(50_000_000), DataUtil.t("2024-03-05T10:20:30.05").toLocalDateTime());
        assertEquals(at, DataUtil.t("2024/03/05 10:20:30").toLocalDateTime());
        assertEquals(LocalDateTime.of(1970, 1, 1, 10, 20, 30), DataUtil.t("10:20:30").toLocalDateTime());
        assertEquals(DataUtil.t("1899-12-31 12:00:00"), DataUtil.t(1.5d));
        assertEquals(1700000000000L, DataUtil.t("1700000000000").getTime());
    }

    @Test
    void errorTexts() {
        IOException io = new IOException("disk full");
        RuntimeException r = DataUtil.e(io);
        assertTrue(r instanceof RestApiException && r.getCause() == io && "disk full".equals(r.getMessage()));
        IllegalStateException ise = new IllegalStateException();
        assertSame(io, DataUtil.e2(io));
        // getMessage falls back to the exception class name when there is no message.
        assertEquals("java.lang.IllegalStateException", DataUtil.getMessage(ise));
        // An UnknownHostException gets a localized text that names the host.
        assertEquals("无法确定主机（h）的IP地址", DataUtil.getMessage(new UnknownHostException("h")));
        String s = DataUtil.toString(new RestApiException(RestApiErrorCode.HTTP_NOT_FOUND, "no api %s", "x"));
        // toString puts the message first, then CRLF and a line with the error code, followed by
        // the stack frames.
        assertTrue(s.startsWith("no api x\r\n错误码：404") && s.contains("at kd.bos.nocode"), s);
        // The expected text joins the top message and its causes with a full-width space and a 原因
        // marker; a cause without a message, such as the innermost one, shows as its class name.
        Throwable chain = new RuntimeException("保存失败", new RuntimeException(new IOException("disk full", ise)));
        assertEquals("保存失败　// 原因：java.io.IOException: disk full　// 原因：java.lang.IllegalStateException",
                DataUtil.getCascadeMessage(chain));
    }
}
