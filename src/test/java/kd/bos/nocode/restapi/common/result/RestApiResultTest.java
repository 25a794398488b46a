package kd.bos.nocode.restapi.common.result;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;

class RestApiResultTest {

    @Test
    void buildsResultsAndMaps() {
        RestApiResult ok = RestApiResult.ok("data");
        assertEquals("true||data", ok.isStatus() + "|" + ok.getErrorCode() + "|" + ok.getData());
        RestApiResult nf = RestApiResult.fail(RestApiErrorCode.HTTP_NOT_FOUND, null);
        assertEquals("false|404|Not Found or Api is disabled", nf.isStatus() + "|" + nf.getErrorCode() + "|" + nf.getMessage());
        RestApiResult back = new RestApiResult();
        back.fromMap(RestApiResult.builder().fail("boom").toMap());
        assertEquals("false|fail|boom", back.isStatus() + "|" + back.getErrorCode() + "|" + back.getMessage());
    }
}
