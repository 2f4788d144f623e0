// Stand-in for the ad SDK's JS context (its binding of the QuickJS engine, not served by the registry): makes plain JS values; there is no script engine.
package tv.zenmetor.motorjs;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSString;
import com.hippo.quickjs.android.JSUndefined;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

public class JSContext {
    private final JSObject globalObject = new JSObject();

    /** No script engine is bundled, so no script can run. */
    public JSValue evaluate(String script, String fileName) {
        throw new UnsupportedOperationException("No script engine to evaluate " + fileName);
    }

    public JSObject getGlobalObject() {
        return globalObject;
    }

    public JSObject createJSObject() {
        return new JSObject();
    }

    public JSFunction createJSFunction(Object javaThis, Method method) {
        return new JSFunction(javaThis, method);
    }

    public JSNumber createJSNumber(int value) {
        return new JSNumber(value);
    }

    /** A null string is undefined. */
    public JSValue createJSString(String value) {
        return value == null ? JSUndefined.INSTANCE : new JSString(value);
    }

    public JSBoolean createJSBoolean(boolean value) {
        return new JSBoolean(value);
    }

    public JSValue createJSUndefined() {
        return JSUndefined.INSTANCE;
    }
}
