/*
 * Wraps business errors as KDException instances that carry an ErrorCode built from a code string
 * and a message. Constructors without a RestApiErrorCode use an empty code. The RestApiErrorCode
 * overloads take the code from getStatusCode() and build the message with String.format, so a
 * template that does not match its arguments throws IllegalFormatException while the exception is
 * being built. getCode reads the code back from that ErrorCode, and toString returns only the
 * message, without the class name that Throwable.toString would add.
 */
package kd.bos.nocode.restapi.common.exception;

import kd.bos.exception.ErrorCode;
import kd.bos.exception.KDException;
import kd.bos.nocode.restapi.common.constant.RestApiErrorCode;

/**
 * 异常全部都是可以在业务上处理和应对的异常，而非技术异常<br>
 * 跟ErrorCode有一些区别
 * 
 */
public class RestApiException extends KDException {

    private static final long serialVersionUID = 3424240424445L;

    /**
     * A call with a single String argument binds here, not to the varargs template overload, so a
     * '%' in the text is kept as it is.
     */
    public RestApiException(String message) {
    	super(new ErrorCode("", message));
    }

    public RestApiException(String code, String message, Throwable cause) {
    	super(cause, new ErrorCode(code, message));
    }

    public RestApiException(String message, Throwable cause) {
		super(cause, new ErrorCode("", message));
    }
    
	public RestApiException(Throwable cause) {
		super(cause, new ErrorCode("", ""));
	}
    
    /**
     * 使用格式化字符串的异常
     * 
     * @param messageTemplate
     * @param params
     */
	public RestApiException(String messageTemplate, Object... params) {
		super(new ErrorCode("", String.format(messageTemplate, params)));
	}

    /**
     * 使用格式化字符串的异常
     * 
     * @param errorCode
     * @param messageTemplate
     * @param params
     */
	public RestApiException(RestApiErrorCode errorCode, String messageTemplate, Object... params) {
		super(new ErrorCode(errorCode.getStatusCode(), String.format(messageTemplate, params)));
	}

    /**
     * 使用格式化字符串的异常
     * 
     * @param cause
     * @param errorCode
     * @param messageTemplate
     * @param params
     */
	public RestApiException(Throwable cause, RestApiErrorCode errorCode, String messageTemplate, Object... params) {
		super(cause, new ErrorCode(errorCode.getStatusCode(), String.format(messageTemplate, params)));
	}
	
    /**
     * 返回错误码
     * 
     * @return
     */
    public String getCode() {
    	return getErrorCode().getCode();
    }

    /**
     * 设置了错误代码：<br><br>
     * 		RestApiErrorCode.HTTP_NOT_ACCEPTABLE<br>
     * @throws RestApiException
     */
    public static void throwNotImplementedException() {
		// The message has no format specifiers, so String.format returns it unchanged.
		throw new RestApiException(RestApiErrorCode.HTTP_NOT_ACCEPTABLE, "This method is not implemented.");
    }

	@Override
	public String toString() {
		return this.getMessage();
	}

}
