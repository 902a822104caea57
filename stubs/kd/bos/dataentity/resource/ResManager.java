/*
 * Stand-in for the business platform's ResManager. The platform looks the text up in its language
 * packs by key; this stand-in has none and gives back the text it is given.
 */
package kd.bos.dataentity.resource;

public class ResManager {

    public static String loadKDString(String text, String resourceId, String project, Object... args) {
        return text;
    }
}
