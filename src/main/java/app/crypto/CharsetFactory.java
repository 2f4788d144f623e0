package app.crypto;

import checks.ServiceBuilder;
import java.nio.charset.Charset;
import inject.Provider;

/**
 * Supplies the charset from CryptoConfig.utf8Charset, passed through ServiceBuilder.checkNotNull.
 */
public final class CharsetFactory implements Provider<Charset> {
  private final CryptoConfig module;

  public CharsetFactory(CryptoConfig module) {
    this.module = module;
  }

  public static CharsetFactory create(CryptoConfig module) {
    return new CharsetFactory(module);
  }

  public static Charset provideCharset(CryptoConfig instance) {
    return ServiceBuilder.checkNotNull(instance.utf8Charset());
  }

  @Override
  public Charset get() {
    // Asks the module anew on each call.
    return provideCharset(module);
  }
}
