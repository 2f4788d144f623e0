/*
 * Declares key allow and block checks, a label getter and a destroy callback.
 */
package app.login;

public interface LifecycleAwareHandler {
    boolean isAllowed(String key);
    boolean isBlocked(String key);
    String getLabel();

    void onDestroy();
}
