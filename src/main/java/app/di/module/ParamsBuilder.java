/*
 * Collects string key/value pairs in a HashMap; put returns the builder so calls chain, and
 * repeating a key overwrites its earlier value.
 */
package app.di.module;

import java.util.HashMap;
import java.util.Map;

public class ParamsBuilder {
    private Map<String, String> params = new HashMap<>();

    public ParamsBuilder put(String key, String value) {
        this.params.put(key, value);
        return this;
    }

    public Map<String, String> getParams() {
        return this.params;
    }
}
