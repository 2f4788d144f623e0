/*
 * Supplies the config's key text as a String, reading getKeyText on every get call through the
 * static provideString, which works with any CryptoConfig.
 */
package app.crypto;

import javax.inject.Provider;

public final class StringFactory implements Provider<String> {
  private final CryptoConfig module;

  public StringFactory(CryptoConfig module) {
    this.module = module;
  }

  public static StringFactory create(CryptoConfig module) {
    return new StringFactory(module);
  }

  public static String provideString(CryptoConfig instance) {
    return instance.getKeyText();
  }

  @Override
  public String get() {
    return provideString(module);
  }
}
