/*
 * Adapts a CryptoConfig into a Provider of Cipher; get delegates to the static provideCipher, so
 * each get call asks createCipher again.
 */
package app.crypto;

import dagger.internal.Preconditions;
import javax.crypto.Cipher;
import javax.inject.Provider;

/**
 * Supplies the Cipher from CryptoConfig.createCipher, passed through Preconditions.checkNotNull.
 */
public final class CipherFactory implements Provider<Cipher> {
  private final CryptoConfig module;

  public CipherFactory(CryptoConfig module) {
    this.module = module;
  }

  public static CipherFactory create(CryptoConfig module) {
    return new CipherFactory(module);
  }

  public static Cipher provideCipher(CryptoConfig instance) {
    return Preconditions.checkNotNull(instance.createCipher());
  }

  @Override
  public Cipher get() {
    return provideCipher(module);
  }
}
