/*
 * Keeps one process-wide key-value map backed by ConcurrentHashMap, so get, put and remove may run
 * from several threads; entries stay until removed, and null keys or values throw
 * NullPointerException.
 */
package kd.ssc.cache;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * @Description: 共享服务的缓存，整个进程共用
 */
public class SscDistributeCache {

    private static final Map<String, Object> CACHE = new ConcurrentHashMap<>();

    public static Object get(String key) {
        return CACHE.get(key);
    }

    public static void put(String key, Object value) {
        CACHE.put(key, value);
    }

    public static void remove(String key) {
        CACHE.remove(key);
    }
}
