package com.common.common.utils;

import java.util.concurrent.ConcurrentHashMap;

/** Remembers start times by key and tells how long ago they were. */
public class DurationRecorder {

    private static final DurationRecorder INSTANCE = new DurationRecorder();
    private final ConcurrentHashMap<String, Long> starts = new ConcurrentHashMap<>();

    public static DurationRecorder getInstance() {
        return INSTANCE;
    }

    /** Stores the start time (ms) under key, replacing an earlier one. */
    public void record(String key, long timeMs) {
        if (key != null) {
            starts.put(key, timeMs);
        }
    }

    /** Milliseconds since the time recorded under key, or null when none was recorded. */
    public Long getDuration(String key) {
        Long start = key == null ? null : starts.get(key);
        return start == null ? null : System.currentTimeMillis() - start;
    }
}
