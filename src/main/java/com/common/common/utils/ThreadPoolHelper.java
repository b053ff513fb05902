/*
 * Keeps one ThreadPoolHelper per name in a static map. Each helper owns a cached pool whose
 * threads come from NamedThreadFactory with a "Pool-" prefix, and callers submit work through
 * getExecutor().
 */
package com.common.common.utils;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** One shared cached thread pool per name. */
public class ThreadPoolHelper {

    private static final Map<String, ThreadPoolHelper> POOLS = new ConcurrentHashMap<>();
    private final ExecutorService executor;

    private ThreadPoolHelper(String name) {
        executor = Executors.newCachedThreadPool(new NamedThreadFactory("Pool-" + name));
    }

    /**
     * A null name maps to "default". The second lookup inside the lock makes two racing first
     * callers share one pool rather than create two.
     */
    public static ThreadPoolHelper getInstance(String name) {
        String key = name == null ? "default" : name;
        ThreadPoolHelper h = POOLS.get(key);
        if (h == null) {
            synchronized (POOLS) {
                h = POOLS.get(key);
                if (h == null) {
                    h = new ThreadPoolHelper(key);
                    POOLS.put(key, h);
                }
            }
        }
        return h;
    }

    public ExecutorService getExecutor() {
        return executor;
    }
}
