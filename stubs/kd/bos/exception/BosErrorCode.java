/*
 * Stand-in for the business platform's error codes.
 */
package kd.bos.exception;

public class BosErrorCode {

    public static final String systemError = "bos.systemError";
}
