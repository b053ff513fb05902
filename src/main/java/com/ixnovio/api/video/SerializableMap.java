package com.ixnovio.api.video;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * A map that can go into an Intent extra (the video's event, progress and tracking maps).
 */
public class SerializableMap implements Serializable {
    private Map<String, Object> map = new HashMap<>();

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        this.map = map == null ? new HashMap<String, Object>() : map;
    }
}
