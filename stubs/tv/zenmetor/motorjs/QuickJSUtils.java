// Stand-in for the ad SDK's QuickJS helpers (not served by the registry): converts between Java values and the plain JS values; there is no job queue.
package tv.zenmetor.motorjs;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSUndefined;
import com.hippo.quickjs.android.JSValue;

import java.util.LinkedHashMap;
import java.util.Map;

public final class QuickJSUtils {
    private QuickJSUtils() {
    }

    /** Without a script engine no promise job is ever queued. */
    public static void executePendingJobs(JSContext context) {
    }

    /** The object's properties as Java values; whole numbers become Long, nested objects maps. */
    public static Map<String, Object> toMap(JSContext context, JSObject object) {
        Map<String, Object> map = new LinkedHashMap<>();
        for (String name : object.getPropertyNames()) {
            map.put(name, toJava(context, object.getProperty(name)));
        }
        return map;
    }

    private static Object toJava(JSContext context, JSValue value) {
        if (value instanceof JSString) return ((JSString) value).getString();
        if (value instanceof JSBoolean) return ((JSBoolean) value).getBoolean();
        if (value instanceof JSNumber) {
            double d = ((JSNumber) value).getDouble();
            return d == Math.rint(d) ? (Object) (long) d : (Object) d;
        }
        if (value instanceof JSObject) return toMap(context, (JSObject) value);
        return null;
    }

    public static JSValue toJS(JSContext context, Object value) {
        if (value == null) return JSUndefined.INSTANCE;
        if (value instanceof JSValue) return (JSValue) value;
        if (value instanceof String) return new JSString((String) value);
        if (value instanceof Boolean) return new JSBoolean((Boolean) value);
        if (value instanceof Number) return new JSNumber(((Number) value).doubleValue());
        if (value instanceof Map) {
            JSObject object = new JSObject();
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                object.setProperty(String.valueOf(e.getKey()), toJS(context, e.getValue()));
            }
            return object;
        }
        throw new IllegalArgumentException("Cannot pass " + value.getClass().getName() + " to JS");
    }

    public static JSValue[] toJSValueArray(Object[] values) {
        JSValue[] result = new JSValue[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = toJS(null, values[i]);
        }
        return result;
    }

    public static String getStringValue(JSContext context, JSValue value) {
        Object java = toJava(context, value);
        return java == null ? null : String.valueOf(java);
    }
}
