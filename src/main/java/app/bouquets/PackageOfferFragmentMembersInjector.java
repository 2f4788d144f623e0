/*
 * Writes a Translator straight into a PackageOfferFragment's translator field through a static
 * setter, so the fragment gets its translator from outside.
 */
package app.bouquets;

import app.di3.Translator;
import javax.inject.Provider;

public final class PackageOfferFragmentMembersInjector {
    private Provider<Translator> translatorProvider;

    public PackageOfferFragmentMembersInjector() {
    }

    public static void injectTranslator(PackageOfferFragment packageOfferFragment, Translator translator) {
        packageOfferFragment.translator = translator;
    }
}
