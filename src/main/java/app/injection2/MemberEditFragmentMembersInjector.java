/*
 * Assigns a given Translator to a MemberEditFragment's translator field through the static
 * injectTranslator, which needs no instance of this class.
 */
package app.injection2;

import app.norvator.tv.norvator.tvapi.members.MemberEditFragment;

import javax.inject.Provider;

import app.di3.Translator;

public final class MemberEditFragmentMembersInjector {

    private Provider<Translator> translatorProvider;

    public static void injectTranslator(
            MemberEditFragment memberEditFragment,
            Translator translator
    ) {
        memberEditFragment.translator = translator;
    }
}
