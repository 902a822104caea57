/*
 * Stand-in for the business platform's SerializationUtils: hands JSON on to Gson.
 */
package kd.bos.dataentity.serialization;

import com.google.gson.Gson;

public class SerializationUtils {

    private static final Gson GSON = new Gson();

    public static <T> T fromJsonString(String json, Class<T> type) {
        return GSON.fromJson(json, type);
    }
}
