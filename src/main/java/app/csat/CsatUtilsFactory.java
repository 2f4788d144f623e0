package app.csat;

import app.di.core.CsatUtils;

import le.a_2;

/**
 * Builds a new ActionParser on each get() call, taking CsatUtils from the supplier at that moment
 * rather than when the factory is built.
 */
public final class CsatUtilsFactory implements a_2<ActionParser> {

    private final a_2<CsatUtils> csatUtilsProvider;

    public CsatUtilsFactory(a_2<CsatUtils> csatUtilsProvider) {
        this.csatUtilsProvider = csatUtilsProvider;
    }

    @Override
    public ActionParser get() {
        return newInstance(csatUtilsProvider.get());
    }

    public static CsatUtilsFactory create(a_2<CsatUtils> csatUtilsProvider) {
        return new CsatUtilsFactory(csatUtilsProvider);
    }

    public static ActionParser newInstance(CsatUtils csatUtils) {
        return new ActionParser(csatUtils);
    }
}
