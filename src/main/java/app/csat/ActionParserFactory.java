/*
 * Builds a new ActionParser around the CsatUtils from its provider on every get(); create and
 * newInstance are static shortcuts for the factory and the parser.
 */
package app.csat;

import app.di.core.CsatUtils;

import javax.inject.Provider;

public final class ActionParserFactory implements Provider<ActionParser> {

    private final Provider<CsatUtils> csatUtilsProvider;

    public ActionParserFactory(Provider<CsatUtils> csatUtilsProvider) {
        this.csatUtilsProvider = csatUtilsProvider;
    }

    @Override
    public ActionParser get() {
        return newInstance(csatUtilsProvider.get());
    }

    public static ActionParserFactory create(Provider<CsatUtils> csatUtilsProvider) {
        return new ActionParserFactory(csatUtilsProvider);
    }

    /**
     * Plain constructor call, with no null check on csatUtils.
     */
    public static ActionParser newInstance(CsatUtils csatUtils) {
        return new ActionParser(csatUtils);
    }
}
