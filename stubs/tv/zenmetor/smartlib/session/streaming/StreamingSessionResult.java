// Stand-in for the ad SDK's session URL result (not rebuilt): the URL a session's script resolved, or its error.
package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSValue;

public class StreamingSessionResult {
    private final boolean error;
    private final String url;

    public StreamingSessionResult(JSObject object) {
        JSValue error = object.getProperty("error");
        JSValue url = object.getProperty("url");
        this.error = error instanceof JSBoolean && ((JSBoolean) error).getBoolean();
        this.url = url instanceof JSString ? ((JSString) url).getString() : null;
    }

    public boolean isError() {
        return error;
    }

    public String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return "StreamingSessionResult{error=" + error + ", url=" + url + '}';
    }
}
