// Stand-in for the ad SDK's player adapter base (not rebuilt): keeps the attached player and passes the player events to the script's adapter object on the JS thread.
package tv.zenmetor.smartlib.engine.player;

import android.os.Handler;
import android.os.Looper;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.smartlib.engine.CoreEngine;

public abstract class PlayerAdapterHandler {
    protected int statusCode = 200;
    protected String playerErrorCode = "";

    private JSObject adapter;
    private Object player;
    private Object listener;

    public abstract void initSessionPlayerObjects();

    public abstract void releaseSessionPlayerObjects();

    public abstract String getName();

    public abstract String getVersion();

    public abstract double getPosition();

    public abstract double getDuration();

    public abstract int getBitrate();

    public abstract double getVolume();

    public abstract JSValue getCapabilities();

    public abstract boolean checkPlayer(Object player, Object listener);

    /** Called on the player's thread. */
    public void attachPlayerOnSameThread(Object player, Object listener) {
        this.player = player;
        this.listener = listener;
        initSessionPlayerObjects();
    }

    public void detachPlayerOnSameThread() {
        releaseSessionPlayerObjects();
        player = null;
        listener = null;
    }

    /** Binds the script's adapter object and attaches the player on the main thread. */
    public boolean attachPlayer(JSObject adapter, Object player, Object listener) {
        this.adapter = adapter;
        runOnMain(() -> attachPlayerOnSameThread(player, listener));
        return true;
    }

    public void detachPlayer() {
        runOnMain(this::detachPlayerOnSameThread);
        adapter = null;
    }

    private static void runOnMain(Runnable task) {
        if (Looper.myLooper() == Looper.getMainLooper()) task.run();
        else new Handler(Looper.getMainLooper()).post(task);
    }

    /** Calls the adapter object's function of that name with the arguments, if the script defines it. */
    private void fire(String name, Object... args) {
        JSObject target = adapter;
        if (target == null) return;
        CoreEngine engine = CoreEngine.getInstance();
        engine.getCoreExecutor().post(() -> {
            JSValue function = target.getProperty(name);
            if (!(function instanceof JSFunction)) return;
            JSContext context = engine.getJSContext();
            JSValue[] jsArgs = tv.zenmetor.motorjs.QuickJSUtils.toJSValueArray(args);
            ((JSFunction) function).invoke(target, jsArgs);
            tv.zenmetor.motorjs.QuickJSUtils.executePendingJobs(context);
        });
    }

    public void setCustomParameter(String key, String value) {
        fire("setCustomParameter", key, value);
    }

    public void notifyLoading() {
        fire("notifyLoading");
    }

    public void notifyFirstImage() {
        fire("notifyFirstImage", getDuration(), getBitrate());
    }

    public void notifyPause() {
        fire("notifyPause", getPosition());
    }

    public void notifyResume() {
        fire("notifyResume", getPosition());
    }

    public void notifyStallStart() {
        fire("notifyStallStart", getPosition());
    }

    public void notifyStallEnd(boolean playWhenReady) {
        fire("notifyStallEnd", getPosition(), playWhenReady);
    }

    public void notifySeek(long expectedPosition, long currentPosition) {
        fire("notifySeek", expectedPosition, currentPosition);
    }

    public void notifyLayerSwitch(int bitrate) {
        fire("notifyLayerSwitch", bitrate);
    }

    public void notifyVolumeChanged(double volume) {
        fire("notifyVolumeChanged", volume);
    }

    public void notifyPlayerError(int statusCode, String playerErrorCode) {
        fire("notifyPlayerError", statusCode, playerErrorCode);
    }

    public void notifyClose() {
        fire("notifyClose", getPosition());
    }

    public void notifyMetadata(String metadata) {
        fire("notifyMetadata", metadata);
    }
}
