/*
 * Checks that RestApiException takes its code from the error code enum and fills the %s and %d
 * placeholders from the trailing arguments. It must also keep the cause and use the message as
 * toString, and the not-implemented helper must throw code 406 with a fixed English text.
 */
package kd.bos.nocode.restapi.common.exception;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;

class RestApiExceptionTest {

    @Test
    void carriesCodeAndFormattedMessage() {
        IllegalStateException cause = new IllegalStateException("x");
        RestApiException e = new RestApiException(cause, RestApiErrorCode.DATA_INVALID, "字段 %s 无效（%d）", "name", 3);
        assertEquals("603", e.getCode());
        assertEquals("字段 name 无效（3）", e.getMessage());
        assertEquals(e.getMessage(), e.toString());
        assertSame(cause, e.getCause());
        RestApiException n = assertThrows(RestApiException.class, RestApiException::throwNotImplementedException);
        assertEquals("406", n.getCode());
        assertEquals("This method is not implemented.", n.getMessage());
    }
}
