package com.selsatia.golive.utils.language;

import android.content.Context;
import android.content.res.Configuration;

import com.selsatia.golive.data.Settings;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * Holds the supported locales, resolves the current one from the device default and settings, and
 * notifies listeners when it changes.
 */
public class LocaleManager {
  private final List<Locale> localeList = new ArrayList<Locale>();
  /**
   * Soft references let listeners be collected; cleared references are skipped when notifying.
   */
  private List<SoftReference<OnLanguageChangeListener>> references = new ArrayList<>();
  private final Settings storage;

  /**
   * Instantiate a new LocaleManager and build its Locale list.
   *
   * @param context
   */
  public LocaleManager(Context context) {
    this.storage = Settings.getInstance(context);
    //change order to change availableLocales.
    List<String> availableLocales = Arrays.asList("my,en".split(","));
    for (String loc : availableLocales) {
      // Entries are either "lang" or "lang_COUNTRY".
      String[] loc_params = loc.split("_");
      if (loc_params.length == 1)
        localeList.add(new Locale(loc_params[0]));
      else
        localeList.add(new Locale(loc_params[0], loc_params[1]));
    }

  }

  public void addListener(OnLanguageChangeListener listener) {
    references.add(new SoftReference<OnLanguageChangeListener>(listener));
  }

  public void removeListener(OnLanguageChangeListener listener) {
    for (SoftReference<OnLanguageChangeListener> ref : references) {
      if (ref.get() != null) {
        if (listener.equals(ref.get())) {
          // Removal is followed by break because continuing the for-each after remove would throw
          // ConcurrentModificationException. Only the first matching entry is removed.
          references.remove(ref);
          break;
        }
      }

    }
  }

  /**
   * Retrieves the array with the Locales supported by this application
   *
   * @return the array with Locale Objects
   */
  public List<Locale> getLocaleList() {
    return localeList;
  }

  public Context setLocale(Context context) {
    return updateResources(context);
  }

  /**
   * Updates the app's locale with the current one.
   *
   * @param context
   */
  private Context updateResources(Context context) {
    Locale locale = getLocale();
    Configuration configuration = new Configuration(context.getResources().getConfiguration());
    // This changes the JVM-wide default, which getLocale reads on its next call.
    Locale.setDefault(locale);
    configuration.setLocale(locale);
    return context.createConfigurationContext(configuration);
  }

  /**
   * Retrieves current Locale from the settings, falling back to a default derived from the device locale.
   */
  public Locale getLocale() {
    // A "my" device locale other than my_MM is reduced to plain "my". Any other language falls
    // back to the first supported locale.
    Locale locale = Locale.getDefault();
    String[] localesUSA = locale.toString().split("_");
    if (localesUSA[0].equalsIgnoreCase("my")) {
      if (!locale.toString().equalsIgnoreCase("my_MM")) {
        locale = new Locale("my");
      }

    } else {
      "my,en".contains(localesUSA[0]);
      locale = getLocaleList().get(0);
    }
    // The derived locale string is handed to the settings lookup, and the result is parsed the
    // same way as in the constructor.
    String[] locales = storage.getCurrentLocale(locale.toString()).split("_");
    if (locales.length == 1) {
      return new Locale(locales[0]);
    } else {
      return new Locale(locales[0], locales[1]);
    }
  }

  public void setNewLocale(Locale locale) {
    saveLocale(locale.toString());
    // The locale is saved before listeners are called.
    for (SoftReference<OnLanguageChangeListener> ref : references) {
      OnLanguageChangeListener listener = ref.get();
      if (listener != null) {
        listener.onLanguageChange();
      }
    }

  }

  /**
   * Saves locale name to the settings
   */
  private void saveLocale(String code) {
    storage.saveCurrentLocale(code);
  }

  public interface OnLanguageChangeListener {
    void onLanguageChange();
  }
}
