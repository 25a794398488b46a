/*
 * Checks RestApiResult as built by its factories and builder, as rebuilt from its map form, and as
 * carried through Java serialization.
 */
package kd.bos.nocode.restapi.common.result;

import static org.junit.jupiter.api.Assertions.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;

class RestApiResultTest {

    @Test
    void buildsResultsAndMaps() {
        RestApiResult ok = RestApiResult.ok("data");
        // ok puts the value into data, sets status true and leaves no error code text.
        assertEquals("true||data", ok.isStatus() + "|" + ok.getErrorCode() + "|" + ok.getData());
        RestApiResult nf = RestApiResult.fail(RestApiErrorCode.HTTP_NOT_FOUND, null);
        // fail puts its second argument into data and takes the message from the error code's
        // default text, as the serialization test also shows.
        assertEquals("false|404|Not Found or Api is disabled", nf.isStatus() + "|" + nf.getErrorCode() + "|" + nf.getMessage());
        RestApiResult back = new RestApiResult();
        // A builder failure given only a message gets the error code fail, and the toMap and
        // fromMap round trip must keep status, code and message.
        back.fromMap(RestApiResult.builder().fail("boom").toMap());
        assertEquals("false|fail|boom", back.isStatus() + "|" + back.getErrorCode() + "|" + back.getMessage());
    }

    @Test
    void failedResultKeepsItsFieldsAcrossSerialization() throws Exception {
        RestApiResult failed = RestApiResult.fail(RestApiErrorCode.HTTP_NOT_FOUND, "d");
        failed.setTraceId("t1");
        // Written and read back through Java object streams; the trace id, set after construction,
        // must also survive.
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(failed);
        }
        RestApiResult back = (RestApiResult) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        assertEquals("false|404|Not Found or Api is disabled|d|t1",
                back.isStatus() + "|" + back.getErrorCode() + "|" + back.getMessage() + "|" + back.getData() + "|" + back.getTraceId());
    }
}
