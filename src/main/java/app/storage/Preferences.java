/*
 * String-keyed storage contract with string and int writes, string reads and removal.
 */
package app.storage;

public interface Preferences {
    void putString(String key, String value);

    void putInt(String key, int value);

    String getString(String key);

    void remove(String key);
}
