/*
 * Holds temporary values in a lazily created singleton map so that one part of the app can hand
 * data to another. get removes an entry after reading it unless told not to.
 */
package com.bratedex.common;

import java.util.HashMap;

public class TmpData {
    private static TmpData instance;
    private HashMap<String, Object> data = new HashMap<>();

    public static TmpData getInstance() {
        if (instance == null) {
            instance = new TmpData();
        }
        return instance;
    }

    private TmpData() {

    }

    public void set(String key, Object value) {
        data.put(key, value);
    }

    public Object get(String key) {
        return get(key, true);
    }

    /**
     * With removeAfterRead false the entry stays, which PaypalHelper relies on for the grand
     * total. A stored null and an absent key both return null.
     */
    public Object get(String key, boolean removeAfterRead) {
        if (data.containsKey(key)) {
            Object value = data.get(key);
            if(removeAfterRead) data.remove(key);
            return value;
        }
        return null;
    }
}
