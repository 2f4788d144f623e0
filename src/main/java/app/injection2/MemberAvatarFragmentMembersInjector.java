/*
 * Assigns a given Translator to a MemberAvatarFragment's translator field through the static
 * injectTranslator, which needs no instance of this class.
 */
package app.injection2;

import javax.inject.Provider;

import app.di3.Translator;

import app.norvator.tv.norvator.tvapi.members.MemberAvatarFragment;

public final class MemberAvatarFragmentMembersInjector {

    private Provider<Translator> translatorProvider;

    public static void injectTranslator(
            MemberAvatarFragment memberAvatarFragment,
            Translator translator
    ) {
        memberAvatarFragment.translator = translator;
    }
}
