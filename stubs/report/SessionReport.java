// Stand-in for the ad SDK's session report (not rebuilt): the report a stopped session's script returns.
package report;

import com.hippo.quickjs.android.JSObject;

public class SessionReport {
    private final JSObject report;

    public SessionReport(JSObject report) {
        this.report = report;
    }
}
