/*
 * Stand-in for the business platform's StringUtils: hands on to Apache Commons Lang.
 */
package kd.bos.dataentity.utils;

public class StringUtils extends org.apache.commons.lang3.StringUtils {
}
