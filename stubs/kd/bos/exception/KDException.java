/*
 * Stand-in for the business platform's KDException: a failure with the platform's error code.
 */
package kd.bos.exception;

public class KDException extends RuntimeException {

    public KDException(String errorCode, Throwable cause) {
        super(errorCode, cause);
    }
}
