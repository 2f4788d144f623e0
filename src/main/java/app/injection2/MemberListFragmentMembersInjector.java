/*
 * Sets the two injected fields of a MemberListFragment, sharedPrefs and translator, through two
 * static methods. Each method assigns its one argument directly and touches nothing else, so they
 * can be called in either order.
 */
package app.injection2;

import javax.inject.Provider;

import app.di.module.AppPreferences;

import app.di3.Translator;

import app.norvator.tv.norvator.tvapi.members.MemberListFragment;

public final class MemberListFragmentMembersInjector {

    private Provider<Translator> translatorProvider;
    private Provider<AppPreferences> sharedPrefsProvider;

    public static void injectSharedPrefs(
            MemberListFragment memberListFragment,
            AppPreferences appPreferences
    ) {
        memberListFragment.sharedPrefs = appPreferences;
    }

    public static void injectTranslator(
            MemberListFragment memberListFragment,
            Translator translator
    ) {
        memberListFragment.translator = translator;
    }
}
