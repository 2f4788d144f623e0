/*
 * Builds the settings language picker. The locales offered by the app's locale manager are copied
 * and sorted by their string form, then turned into display names and sent to the view along with
 * the row to preselect. The sorted list is kept in a field so that a later click position maps
 * back to the same Locale, so prepareLanguageList must run before onLanguageItemClick.
 */
package com.selsatia.golive.fragment.settings.changelanguage;

import android.content.Context;
import android.text.TextUtils;

import com.selsatia.golive.App;
import com.selsatia.golive.mvp.BasePresenter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ChangeLanguagePresenter extends BasePresenter<ChangeLanguageContract.View> {

    /**
     * Sorted copy of the manager's locales; its order matches the rows the view shows.
     */
    private List<Locale> localeList;

    ChangeLanguagePresenter(ChangeLanguageContract.View view) {
        super(view);
    }

    public void prepareLanguageList(Context context) {
        localeList = new ArrayList<>(App.getLocaleManager().getLocaleList());
        // Sorting by toString puts a bare language before its regional variants, e.g. "en" before
        // "en_US" before "fr".
        Collections.sort(localeList, (lhsLocale, rhsLocale) -> lhsLocale.toString().compareTo(rhsLocale.toString()));
        List<String> displayedLanguageList = new ArrayList<>(localeList.size());
        int selectedLanguagePosition = -1;
        Locale selectedLocale = Locale.getDefault();

        for (int i = 0; i < localeList.size(); i++) {
            Locale locale = localeList.get(i);
            if (selectedLocale.equals(locale)) {
                selectedLanguagePosition = i;
            }
            displayedLanguageList.add(getDisplayedLanguageName(locale));
        }

        // Example: with default en_GB and a list holding en and en_US there is no exact match, so
        // the first same-language entry, en, is selected; if no entry shares the language, -1
        // reaches the view.
        if (selectedLanguagePosition == -1) {
            // no exact locale match, fall back to the first locale with the same language
            for (int i = 0; i < localeList.size(); i++) {
                Locale locale = localeList.get(i);
                if (selectedLocale.getLanguage().equals(locale.getLanguage())) {
                    getMvpView().showLanguageList(i, displayedLanguageList);
                    return;
                }
            }
        }

        getMvpView().showLanguageList(selectedLanguagePosition, displayedLanguageList);
    }

    private String getDisplayedLanguageName(Locale locale) {
        // This one locale gets a fixed literal instead of the platform's display name; every other
        // locale is named in its own language.
        if (locale.toString().equals("my")) {
            return "\u1019\u103c\u1014\u103a\u1019\u102c";
        } else {
            return capitalize(locale.getDisplayLanguage(locale));
        }
    }

    private String capitalize(String str) {
        if (TextUtils.isEmpty(str)) {
            return "";
        }

        // Only the first character changes and the rest keeps its case, so "español" becomes
        // "Español"; null or empty input gives "".
        char capitalChar = Character.toUpperCase(str.toLowerCase().charAt(0));
        StringBuilder builder = new StringBuilder(str.length());
        builder.append(capitalChar);
        if (str.length() > 1) {
            builder.append(str.substring(1));
        }

        return builder.toString();
    }

    public void onLanguageItemClick(int position) {
        // The position indexes the sorted list, so it must come from the rows shown by the last
        // prepareLanguageList call.
        Locale language = localeList.get(position);

        getMvpView().setNewLanguage(language);
    }

    public void onBackPressed() {
        getMvpView().closeScreen();
    }

}
