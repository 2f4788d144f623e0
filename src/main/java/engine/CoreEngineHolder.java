package engine;

import tv.zenmetor.smartlib.engine.CoreEngine;

public class CoreEngineHolder {

    public final CoreEngine engine;

    /**
     * A null engine throws NullPointerException here, because getJSContext is called right away.
     */
    public CoreEngineHolder(CoreEngine engine) {
        this.engine = engine;
        // the returned javascript context is not kept
        this.engine.getJSContext();
    }
}
