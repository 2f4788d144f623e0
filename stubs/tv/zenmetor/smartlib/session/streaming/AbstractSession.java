// Stand-in for the ad SDK's session base (not rebuilt): wraps the script's session object, whose functions run on the JS thread.
package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import common.TaskExecutor;
import tv.zenmetor.motorjs.JSContext;
import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.ad.AdBreakData;
import tv.zenmetor.smartlib.ad.AdData;
import tv.zenmetor.smartlib.ad.AdManager;
import tv.zenmetor.smartlib.engine.CoreEngine;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;
import tv.zenmetor.smartlib.player.Media3Adapter;

public abstract class AbstractSession {
    protected static String TAG = "BpkAbstractSession";

    protected final JSObject mObject;
    protected final JSContext mJSContext;
    protected final TaskExecutor mCoreExecutor;
    protected PlayerAdapterHandler mPlayerAdapter;

    private AdManager.AdEventsListener adEventsListener;
    private AdManager.AdDataListener adDataListener;
    private volatile List<AdBreakData> adBreaks = new ArrayList<>();

    protected AbstractSession(JSObject obj) {
        CoreEngine engine = CoreEngine.getInstance();
        mObject = obj;
        mJSContext = engine.getJSContext();
        mCoreExecutor = engine.getCoreExecutor();
    }

    /** Calls the session object's function of that name on the JS thread and returns its value. */
    private JSValue call(String name, Object... args) {
        AtomicReference<JSValue> result = new AtomicReference<>();
        mCoreExecutor.runAndWait(() -> {
            JSFunction function = mObject.getProperty(name).cast(JSFunction.class);
            result.set(function.invoke(mObject, QuickJSUtils.toJSValueArray(args)));
            QuickJSUtils.executePendingJobs(mJSContext);
        });
        return result.get();
    }

    public void setCustomParameter(String key, String value) {
        call("setCustomParameter", key, value);
    }

    /** Attaches a media3 player through a new adapter, which the script's session gets. */
    public void attachPlayer(Object player) {
        Media3Adapter adapter = new Media3Adapter();
        JSObject jsAdapter = mJSContext.createJSObject();
        if (adapter.attachPlayer(jsAdapter, player, null)) {
            mPlayerAdapter = adapter;
            call("attachPlayer", jsAdapter);
        }
    }

    /** The player adapter, which also listens to the media source. */
    public Object getListener() {
        return mPlayerAdapter;
    }

    public void activateAdvertising() {
        call("activateAdvertising");
    }

    public void adUserInteraction(String interaction) {
        call("adUserInteraction", interaction);
    }

    public AdManager.AdEventsListener getAdEventsListener() {
        return adEventsListener;
    }

    public void setAdEventsListener(AdManager.AdEventsListener listener) {
        adEventsListener = listener;
    }

    public AdManager.AdDataListener getAdDataListener() {
        return adDataListener;
    }

    public void setAdDataListener(AdManager.AdDataListener listener) {
        adDataListener = listener;
    }

    /** Where the script delivers the stream's ad breaks. */
    protected void onAdData(ArrayList<AdBreakData> breaks) {
        adBreaks = breaks;
        AdManager.AdDataListener listener = adDataListener;
        if (listener != null) listener.onAdData(breaks);
    }

    /** Every ad of the stream's breaks. */
    public List<AdData> getAdList() {
        List<AdData> ads = new ArrayList<>();
        for (AdBreakData adBreak : adBreaks) ads.addAll(adBreak.getAds());
        return ads;
    }

    /** The content position (ads left out) to keep as bookmark. */
    public long getPositionForBookmark() {
        return call("getPositionForBookmark").cast(JSNumber.class).getLong();
    }

    /** The stream position (ads included) at which a bookmark's content position plays. */
    public long getPositionForPlayback(long positionInBookmark) {
        return call("getPositionForPlayback", positionInBookmark).cast(JSNumber.class).getLong();
    }
}
