// Stand-in for the ad SDK's one-shot callback (not rebuilt): a caller waits until the callback has been notified, at most a few seconds.
package common;

public class Callback {
    private static final long WAIT_MS = 5000;
    private boolean notified;

    public synchronized void notifyCallback() {
        notified = true;
        notifyAll();
    }

    /** Subclasses that override the callback without notifying leave the caller waiting the whole time. */
    public synchronized void waitCallback() {
        long end = System.currentTimeMillis() + WAIT_MS;
        long left;
        while (!notified && (left = end - System.currentTimeMillis()) > 0) {
            try {
                wait(left);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }
}
