/*
 * Unchecked exception that holds only a message and a cause, with no error code; all three
 * constructors pass their arguments straight to RuntimeException.
 */
package kd.bos.nocode.restapi.common.exception;

public class TerminateFlowException extends RuntimeException {

    public TerminateFlowException(String message) {
        super(message);
    }
    public TerminateFlowException(String message, Throwable cause) {
        super(message, cause);
    }
    public TerminateFlowException(Throwable cause) {
        super(cause);
    }
}
