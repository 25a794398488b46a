/*
 * Error codes for the REST API, each pairing a status code string with an English message. HTTP
 * entries reuse the matching HTTP status numbers, data errors use 601 to 603, script errors use
 * 701, unknown errors use 999 and success uses "0".
 */
package kd.bos.nocode.restapi.common.constant;

/**
 * OpenApi异常代码
 */
public enum RestApiErrorCode {
    /**
     * 成功
     */
    OK("0", "OK"),
    /**
     * 未知异常
     */
    ERROR("999", "Unknown"),
    /**
     * 数据重复
     */
    DATA_DUPLICATE("601", "Find duplicate data"),
    /**
     * 数据为空
     */
    DATA_NOTFOUND("602", "No data found"),
    /**
     * 数据无效
     */
    DATA_INVALID("603", "Data is invalid"),
    /**
     * 执行脚本错误
     */
    SCRIPT_ERROR("701", "Script execution error"),

    /**
     * Http异常 错误请求
     */
    HTTP_BAD_REQUEST("400", "Bad Request or Parameters is invalid"),
    /**
     * Http异常 未认证
     */
    HTTP_UNAUTHORIZED("401", "Unauthorized or Token is invalid"),
    /**
     * Http异常 请求拒绝
     */
    HTTP_FORBIDDEN("403", "Forbidden, Access is denied"),
    /**
     * Http异常 未找到请求的资源
     */
    HTTP_NOT_FOUND("404", "Not Found or Api is disabled"),
    /**
     * Http异常 不支持该请求方式
     */
    HTTP_NOT_ALLOWED("405", "Method Not Allowed"),
    /**
     * Http异常 不可接受
     */
    HTTP_NOT_ACCEPTABLE("406", "Not Acceptable"),

    /**
     * Http异常 调用频繁
     */
    HTTP_TOO_MANY_REQUEST("429", "Too many request"),

    /**
     * Http异常 请求类型错误
     */
    HTTP_UNSUPPORTED_MEDIA_TYPE("415", "Unsupported Media Type"),
    /**
     * Http异常 服务器错误
     */
    HTTP_INTERNAL_ERROR("500", "Service is unavailable");


    /**
     * Kept as a String, so lookups compare "404", not 404.
     */
    private final String code;

    private final String errorMsg;

    RestApiErrorCode(String errorCode, String errorMsg) {
        this.code = errorCode;
        this.errorMsg = errorMsg;
    }

    /**
     * Returns the code string, e.g. "602" for DATA_NOTFOUND.
     */
    public String getStatusCode() {
        return code;
    }

    /**
     * Returns the English message, not the code, e.g. DATA_NOTFOUND prints "No data found".
     */
    @Override
    public String toString() {
        return this.errorMsg;
    }

    /**
     * Exact, case-sensitive match on the code string; an unknown or null code returns null instead
     * of throwing.
     */
    public static RestApiErrorCode fromStatusCode(String errorCode) {
        for (RestApiErrorCode s : RestApiErrorCode.values())
            if (s.code.equals(errorCode))
                return s;
        return null;
    }
}
