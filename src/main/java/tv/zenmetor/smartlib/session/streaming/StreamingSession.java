package tv.zenmetor.smartlib.session.streaming;

import com.hippo.quickjs.android.JSBoolean;
import com.hippo.quickjs.android.JSFunction;
import com.hippo.quickjs.android.JSNumber;
import com.hippo.quickjs.android.JSObject;
import com.hippo.quickjs.android.JSValue;
import com.hippo.quickjs.android.Method;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

import tv.zenmetor.motorjs.QuickJSUtils;
import tv.zenmetor.smartlib.engine.executor.MotorJSValueCallback;
import tv.zenmetor.smartlib.engine.manager.LoggerManager;
import tv.zenmetor.smartlib.engine.player.PlayerAdapterHandler;

import report.SessionReport;

/**
 * Java wrapper around a JavaScript streaming session.
 * <ul>
 * 	<li>The session URL can be obtained with {@link #getURL(String)}.</li>
 *  <li>Session can be started/stopped with {@link #startStreamingSession(String, String)} / {@link #stopStreamingSession()} / {@link #stopStreamingSession(int)}.</li>
 *  <li>The multicast status can be obtained with {@link #getAudioMulticastStatus()} / {@link #getVideoMulticastStatus()} / {@link #getDataMulticastStatus()}.</li>
 *  <li>It is possible to check whether the session contains NanoCDN data with {@link #isNanoCDNUsed()}</li>
 *  <li>{@link #getQuery()} returns the query of the session.</li>
 * </ul>
 */
public class StreamingSession extends AbstractSession {

    static {
        // TAG is assigned in a static block because it is an inherited static field, so this sets
        // the one shared field when this class is initialized.
        TAG = "BpkStreamingSession";
    }

    /**
     * Java constructor
     *
     * @param obj JS object
     */
    public StreamingSession(JSObject obj) {
        super(obj);
    }

    //JavaScript thread
    private void readAudioMulticastStatus(AtomicInteger status) {
        JSFunction getAudioMulticastStatusFunc = mObject.getProperty("getAudioMulticastStatus").cast(JSFunction.class);
        // Must run on the JavaScript thread; callers reach it only through
        // mCoreExecutor.runAndWait.
        status.set(getAudioMulticastStatusFunc.invoke(mObject, new JSValue[0])
                .cast(JSNumber.class)
                .getInt());
    }

    //JavaScript thread
    private void readVideoMulticastStatus(AtomicInteger status) {
        JSFunction getVideoMulticastStatusFunc = mObject.getProperty("getVideoMulticastStatus").cast(JSFunction.class);
        status.set(getVideoMulticastStatusFunc.invoke(mObject, new JSValue[0])
                .cast(JSNumber.class)
                .getInt());
    }

    //JavaScript thread
    private void readDataMulticastStatus(AtomicInteger status) {
        JSFunction getDataMulticastStatusFunc = mObject.getProperty("getDataMulticastStatus").cast(JSFunction.class);
        status.set(getDataMulticastStatusFunc.invoke(mObject, new JSValue[0])
                .cast(JSNumber.class)
                .getInt());
    }

    //JavaScript thread
    private void readNanoCDNUsed(AtomicBoolean status) {
        JSFunction isNanoCDNUsedFunc = mObject.getProperty("isNanoCDNUsed").cast(JSFunction.class);
        status.set(isNanoCDNUsedFunc.invoke(mObject, new JSValue[0])
                .cast(JSBoolean.class)
                .getBoolean());
    }

    //JavaScript thread
    private void invokeStartStreamingSession(String proxyAddress, String contentId) {
        JSFunction startStreamingSessionFunc = mObject.getProperty("startStreamingSession").cast(JSFunction.class);
        startStreamingSessionFunc.invoke(mObject, new JSValue[]{mJSContext.createJSString(proxyAddress), mJSContext.createJSString(contentId)});
        // Drains the JS job queue so promise work started by startStreamingSession runs before
        // runAndWait returns.
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    //JavaScript thread
    private void invokePrecacheEnded() {
        JSFunction precacheEndFunc = mObject.getProperty("precacheEnded").cast(JSFunction.class);
        precacheEndFunc.invoke(mObject, new JSValue[0]);
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    //JavaScript thread
    private void requestQuery(MotorJSValueCallback jsValueCallback) {
        JSObject promiseQuery = mObject.getProperty("getQuery").cast(JSFunction.class).invoke(mObject, new JSValue[0]).cast(JSObject.class);
        Method callbackMethod = null;
        try {
            callbackMethod = Method.create(Void.class, MotorJSValueCallback.class.getMethod("callback", JSValue.class));
            // Fulfilment and rejection handlers are passed to then, so jsValueCallback runs when the
            // getQuery promise settles, with null on rejection.
            promiseQuery.getProperty("then").cast(JSFunction.class)
                    .invoke(promiseQuery,
                            new JSValue[]{mJSContext.createJSFunction(jsValueCallback, callbackMethod),
                                    mJSContext.createJSFunction(rejectionHandler(jsValueCallback), callbackMethod)});
            // Promise reactions are queued jobs in QuickJS; without draining them here the
            // callback would not run during this call.
            QuickJSUtils.executePendingJobs(mJSContext);
        } catch (NoSuchMethodException e) {
            // On this path no callback is registered on the promise.
            e.printStackTrace();
        }
    }

    //JavaScript thread
    private void requestUrl(String query, MotorJSValueCallback jsValueCallback) {
        JSObject promiseUrl = mObject.getProperty("getURL").cast(JSFunction.class).invoke(mObject, new JSValue[] {mJSContext.createJSString(query)}).cast(JSObject.class);
        Method callbackMethod = null;
        try {
            callbackMethod = Method.create(Void.class, MotorJSValueCallback.class.getMethod("callback", JSValue.class));
            promiseUrl.getProperty("then").cast(JSFunction.class)
                    .invoke(promiseUrl,
                            new JSValue[]{mJSContext.createJSFunction(jsValueCallback, callbackMethod),
                                    mJSContext.createJSFunction(rejectionHandler(jsValueCallback), callbackMethod)});
            QuickJSUtils.executePendingJobs(mJSContext);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
    }

    //JavaScript thread
    private MotorJSValueCallback rejectionHandler(MotorJSValueCallback jsValueCallback) {
        return new MotorJSValueCallback() {
            @Override
            public void callback(JSValue jsValue) {
                jsValueCallback.callback(null);
            }
        };
    }

    //JavaScript thread
    private void invokeStopStreamingSession(AtomicReference<SessionReport> result) {
        JSFunction stopStreamingSessionFunc = mObject.getProperty("stopStreamingSession").cast(JSFunction.class);
        JSValue jsSessionReport = stopStreamingSessionFunc.invoke(mObject, new JSValue[0]);
        // A report is produced only when the JS call returns an object. Any other return value
        // leaves the reference null.
        if (jsSessionReport instanceof JSObject) {
            result.set( new SessionReport(((JSObject)jsSessionReport).getProperty("sessionReport").cast(JSObject.class)));
        }
        // Pending jobs run after the report has been read, so work they queue does not affect the
        // returned report.
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    //JavaScript thread
    private void stopSessionWithCode(int errorCode, AtomicReference<SessionReport> result) {
        JSFunction stopStreamingSessionFunc = mObject.getProperty("stopStreamingSession").cast(JSFunction.class);
        // errorCode is passed to the same JS function as a JS number; the no-argument overload
        // calls it with no arguments.
        JSValue jsSessionReport = stopStreamingSessionFunc.invoke(mObject, new JSValue[]{mJSContext.createJSNumber(errorCode)});
        if (jsSessionReport instanceof JSObject) {
            result.set( new SessionReport(((JSObject)jsSessionReport).getProperty("sessionReport").cast(JSObject.class)));
        }
        QuickJSUtils.executePendingJobs(mJSContext);
    }

    /**
     * Returns audio multicast status
     */
    public int getAudioMulticastStatus() {
        AtomicInteger status = new AtomicInteger(0);
        // runAndWait blocks until the JS call has run, and the atomic carries its result out of
        // the lambda. If the call never sets it, 0 is returned.
        mCoreExecutor.runAndWait(() -> readAudioMulticastStatus(status));
        return status.get();
    }

    /**
     * Returns video multicast status
     */
    public int getVideoMulticastStatus() {
        AtomicInteger status = new AtomicInteger(0);
        mCoreExecutor.runAndWait(() -> readVideoMulticastStatus(status));
        return status.get();
    }

    /**
     * Returns data multicast status
     */
    public int getDataMulticastStatus() {
        AtomicInteger status = new AtomicInteger(0);
        mCoreExecutor.runAndWait(() -> readDataMulticastStatus(status));
        return status.get();
    }

    /**
     * Returns whether or not the session contains NanoCDN data
     */
    public boolean isNanoCDNUsed() {
        AtomicBoolean status = new AtomicBoolean(false);
        // Returns false when the JS call did not set the flag.
        mCoreExecutor.runAndWait(() -> readNanoCDNUsed(status));
        return status.get();
    }

    /**
     * Starts the streaming session.
     *
     * @param proxyAddress    first argument passed to the JS session
     * @param contentId       second argument passed to the JS session
     */
    public void startStreamingSession(String proxyAddress, String contentId) {
        mCoreExecutor.runAndWait(() -> invokeStartStreamingSession(proxyAddress, contentId));
    }

    /**
     * Notifies the session that precaching has ended.
     */
    public void precacheEnded() {
        mCoreExecutor.runAndWait(() -> invokePrecacheEnded());
    }

    /**
     * Ends the streaming session and detaches the player adapter.
     *
     * @return SessionReport about this session, or null
     */
    public SessionReport stopStreamingSession() {
        AtomicReference<SessionReport> sessionReportAtomicReference = new AtomicReference<>(null);
        mCoreExecutor.runAndWait(() -> invokeStopStreamingSession(sessionReportAtomicReference));
        // The adapter is detached only after the JS session has stopped. Nulling it makes a later
        // stop call skip the detach.
        if (mPlayerAdapter != null) {
            mPlayerAdapter.detachPlayerOnSameThread();
            mPlayerAdapter = null;
        }
        return sessionReportAtomicReference.get();
    }

    /**
     * Ends the streaming session with an error code and detaches the player adapter.
     *
     * @param errorCode   The error code passed to the JS session
     * @return SessionReport about this session, or null
     */
    public SessionReport stopStreamingSession(int errorCode) {
        AtomicReference<SessionReport> sessionReportAtomicReference = new AtomicReference<>(null);
        mCoreExecutor.runAndWait(() -> stopSessionWithCode(errorCode, sessionReportAtomicReference));
        if (mPlayerAdapter != null) {
            mPlayerAdapter.detachPlayerOnSameThread();
            mPlayerAdapter = null;
        }
        return sessionReportAtomicReference.get();
    }

    /**
     * Returns the query of the session.
     *
     * @return the query of the session
     */
    public String getQuery() {
        LoggerManager.getInstance().printDebugLogs(TAG, "Current thread: " + Thread.currentThread());
        // The reference starts as an empty string, so a failed query returns "" rather than null.
        AtomicReference<String> result = new AtomicReference<>("");
        MotorJSValueCallback queryCallback = new MotorJSValueCallback() {
            @Override
            public void callback(JSValue jsValue) {
                // A null value is treated as the failure signal and leaves the result unchanged.
                if (jsValue == null) {
                    LoggerManager.getInstance().printErrorLogs(TAG, "getQuery failed");
                } else {
                    result.set(QuickJSUtils.getStringValue(mJSContext, jsValue));
                    LoggerManager.getInstance().printDebugLogs(TAG, "getQuery done: " + result);
                }
                notifyCallback();
            }
        };
        // The promise is only registered and drained on the JS thread here. waitCallback then
        // blocks the caller until the callback has run, and only after that is the result read.
        mCoreExecutor.runAndWait(() -> requestQuery(queryCallback));
        queryCallback.waitCallback();
        return result.get();
    }

    /**
     * Returns the session URL.
     *
     * @param url Initial URL provided when creating the streaming session.
     *
     * @return the session result or null in case of error
     */
    public StreamingSessionResult getURL(String url) {
        LoggerManager.getInstance().printDebugLogs(TAG, "Current thread: " + Thread.currentThread());
        AtomicReference<StreamingSessionResult> result = new AtomicReference<>(null);
        MotorJSValueCallback urlCallback = new MotorJSValueCallback() {
            @Override
            public void callback(JSValue jsValue) {
                if (jsValue == null) {
                    LoggerManager.getInstance().printErrorLogs(TAG, "getURL failed");
                } else {
                    // A non-object value is not treated as an error. The result stays null but is
                    // still logged as done.
                    if (jsValue instanceof JSObject) {
                        result.set(new StreamingSessionResult((JSObject) jsValue));
                    }
                    LoggerManager.getInstance().printDebugLogs(TAG, "getURL done: " + result);
                }
                notifyCallback();
            }
        };
        mCoreExecutor.runAndWait(() -> requestUrl(url, urlCallback));
        // Returns null if getURL failed or resolved to a non-object value.
        urlCallback.waitCallback();
        return result.get();
    }
}
