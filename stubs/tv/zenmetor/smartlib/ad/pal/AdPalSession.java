// Stand-in for the ad SDK's programmatic-access session (the PAL SDK is not bundled): carries a nonce to the scripts.
package tv.zenmetor.smartlib.ad.pal;

import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.motorjs.JSContext;

public class AdPalSession {
    private final String nonce;

    public AdPalSession(String nonce) {
        this.nonce = nonce;
    }

    public JSValue toJSValue(JSContext context) {
        JSObject object = context.createJSObject();
        object.setProperty("nonce", context.createJSString(nonce));
        return object;
    }
}
