package com.selsatia.golive.model;

/**
 * Called by {@link RetryingManager} each time a new connection attempt is due.
 */
public interface OnAttemptConnectionListener {
    void onAttempt();
}
