/*
 * Adapts a CryptoConfig into a Provider of Charset; get delegates to the static provideCharset,
 * which can also be called directly with any CryptoConfig.
 */
package app.crypto;

import dagger.internal.Preconditions;
import java.nio.charset.Charset;
import javax.inject.Provider;

/**
 * Supplies the charset from CryptoConfig.utf8Charset, passed through Preconditions.checkNotNull.
 */
public final class CharsetFactory implements Provider<Charset> {
  private final CryptoConfig module;

  public CharsetFactory(CryptoConfig module) {
    this.module = module;
  }

  public static CharsetFactory create(CryptoConfig module) {
    return new CharsetFactory(module);
  }

  /**
   * A null charset from the config makes checkNotNull throw here, so the failure shows at
   * injection rather than at a later use.
   */
  public static Charset provideCharset(CryptoConfig instance) {
    return Preconditions.checkNotNull(instance.utf8Charset());
  }

  @Override
  public Charset get() {
    return provideCharset(module);
  }
}
