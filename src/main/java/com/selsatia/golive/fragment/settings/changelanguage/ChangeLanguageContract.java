package com.selsatia.golive.fragment.settings.changelanguage;

import java.util.List;
import java.util.Locale;

/**
 * The change-language screen as its presenter drives it.
 */
public interface ChangeLanguageContract {

    interface View {
        /** Names of the languages in list order; selectedPosition is -1 when none is current. */
        void showLanguageList(int selectedPosition, List<String> languages);

        void setNewLanguage(Locale locale);

        void closeScreen();
    }
}
