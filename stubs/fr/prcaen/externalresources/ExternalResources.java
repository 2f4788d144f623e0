// Stand-in for fr.prcaen:externalresources (remote resource values), which the registry does not serve: a process-wide
// store of string values and of the objects registered for changes; nothing loads remote values into it.
package fr.prcaen.externalresources;

import android.content.res.Resources;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ExternalResources {
    private static final ExternalResources INSTANCE = new ExternalResources();

    private final Map<String, String> strings = new HashMap<>();
    private final List<Object> listeners = new ArrayList<>();

    private ExternalResources() {
    }

    public static ExternalResources getInstance() {
        return INSTANCE;
    }

    public synchronized void register(Object listener) {
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public synchronized boolean contains(String key) {
        return strings.containsKey(key);
    }

    /** The value stored under key; throws Resources.NotFoundException when there is none. */
    public synchronized String getString(String key) {
        String value = strings.get(key);
        if (value == null) {
            throw new Resources.NotFoundException("No external string for key " + key);
        }
        return value;
    }
}
