/*
 * Stand-in for the business platform's ErrorLevel: an Error message stops the operation.
 */
package kd.bos.entity.validate;

public enum ErrorLevel {
    Error
}
