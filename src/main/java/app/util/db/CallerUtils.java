package app.util.db;

public class CallerUtils {

    // Frame 3 skips getStackTrace, this method and its direct caller.
    public static String callerMethodName() {
        // If a() calls b() and b() calls this, the result is "a".
        return Thread.currentThread().getStackTrace()[3].getMethodName();
    }
}
