/*
 * Assigns a ShortsRepository and a Translator into the matching fields of a ShortsView through two
 * static methods that can be called in either order.
 */
package app.di.android;

import app.di3.Translator;
import javax.inject.Provider;
import tv.norvator.shorts.ShortsRepository;
import tv.norvator.shorts.ShortsView;

public final class ShortsViewInjector {
    private Provider<ShortsRepository> shortsRepositoryProvider;
    private Provider<Translator> translatorProvider;

    /**
     * Overwrites any existing value without a check, so a null argument leaves the field null.
     */
    public static void injectShortsRepository(ShortsView shortsView, ShortsRepository shortsRepository) {
        shortsView.shortsRepository = shortsRepository;
    }

    public static void injectTranslator(ShortsView shortsView, Translator translator) {
        shortsView.translator = translator;
    }
}
