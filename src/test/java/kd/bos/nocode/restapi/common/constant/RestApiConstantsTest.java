/*
 * Checks the operation, error code and environment lookups among the REST API constants.
 */
package kd.bos.nocode.restapi.common.constant;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.exception.RestApiException;

class RestApiConstantsTest {

    @Test
    void findsOperationByOp() {
        OperationType save = OperationType.getTypeByOp("save");
        // toString gives the enum name SAVE and getName the display text. The lookup ignores case,
        // since the lower-case save resolves and so does the upper-case TREE_QUERY.
        assertEquals("SAVE 保存 true", save + " " + save.getName() + " " + save.isReqBatch());
        assertFalse(OperationType.getTypeByOp("TREE_QUERY").isReqBatch());
    }

    @Test
    void blankAndUnknownOp() {
        // A blank or null op yields null, while an unknown op throws with its name in the message.
        assertNull(OperationType.getTypeByOp(""));
        assertNull(OperationType.getTypeByOp(null));
        RestApiException e = assertThrows(RestApiException.class, () -> OperationType.getTypeByOp("fly"));
        assertEquals("不支持的操作 fly", e.getMessage());
    }

    @Test
    void codesAndFallbacks() {
        assertEquals(RestApiErrorCode.HTTP_NOT_FOUND, RestApiErrorCode.fromStatusCode("404"));
        // An unknown status code yields null, but an unknown environment code falls back to
        // DESIGN.
        assertNull(RestApiErrorCode.fromStatusCode("777"));
        assertEquals(NoCodeEnvironmentEnum.RUNTIME, NoCodeEnvironmentEnum.getByCode("1"));
        assertEquals(NoCodeEnvironmentEnum.DESIGN, NoCodeEnvironmentEnum.getByCode("9"));
    }
}
