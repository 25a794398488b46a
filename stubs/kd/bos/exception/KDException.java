// Stand-in for the Cosmic platform's KDException: a RuntimeException whose message is its ErrorCode's message formatted with its arguments.
package kd.bos.exception;

public class KDException extends RuntimeException {

    private static final long serialVersionUID = 1L;
    private final ErrorCode errorCode;

    public KDException(ErrorCode errorCode, Object... args) {
        super(format(errorCode, args));
        this.errorCode = errorCode;
    }

    public KDException(Throwable cause, ErrorCode errorCode, Object... args) {
        super(format(errorCode, args), cause);
        this.errorCode = errorCode;
    }

    private static String format(ErrorCode errorCode, Object... args) {
        String message = errorCode.getMessage();
        return message == null || args == null || args.length == 0 ? message : String.format(message, args);
    }

    public ErrorCode getErrorCode() {
        return errorCode;
    }
}
