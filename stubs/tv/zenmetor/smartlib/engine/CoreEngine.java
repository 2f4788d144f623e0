// Stand-in for the ad SDK's script engine host (not rebuilt): holds the JS context, the JS thread and the request handler; it loads no script.
package tv.zenmetor.smartlib.engine;

import android.app.Application;

import com.hippo.quickjs.android.JSObject;

import common.TaskExecutor;
import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.ad.pal.AdPalSession;
import tv.zenmetor.smartlib.engine.system.RequestHandler;

public class CoreEngine {
    private static CoreEngine instance;

    private final JSContext jsContext = new JSContext();
    private final TaskExecutor coreExecutor = new TaskExecutor("CoreEngine");
    private final RequestHandler requestHandler;
    private final CoreSingleton coreSingleton = new CoreSingleton();
    private final InternalAdManager internalAdManager = new InternalAdManager();

    private CoreEngine(Application application) {
        requestHandler = new RequestHandler(application, jsContext);
    }

    public static synchronized CoreEngine init(Application application) {
        if (instance == null) instance = new CoreEngine(application);
        return instance;
    }

    public static synchronized CoreEngine getInstance() {
        if (instance == null) throw new IllegalStateException("CoreEngine not initialised");
        return instance;
    }

    public JSContext getJSContext() {
        return jsContext;
    }

    public TaskExecutor getCoreExecutor() {
        return coreExecutor;
    }

    public RequestHandler getRequestHandler() {
        return requestHandler;
    }

    public CoreSingleton getCoreSingleton() {
        return coreSingleton;
    }

    public InternalAdManager getInternalAdManager() {
        return internalAdManager;
    }

    /** Hands the named script singleton to the callback on the JS thread. */
    public void getSingleton(String name, SingletonCallback callback) {
        coreExecutor.post(() -> callback.onSingleton(coreSingleton.getObject(name)));
    }

    public interface SingletonCallback {
        void onSingleton(JSObject singleton);
    }

    /** The script singletons, as globals of the JS context. */
    public class CoreSingleton {
        public JSObject getObject(String name) {
            return jsContext.getGlobalObject().getProperty(name).cast(JSObject.class);
        }
    }

    /** The ad nonce source (the PAL SDK is not bundled): no session. */
    public static class InternalAdManager {
        public AdPalSession generateAdPalSession(boolean async) {
            return null;
        }
    }
}
