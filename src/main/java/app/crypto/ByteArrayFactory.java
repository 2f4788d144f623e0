/*
 * Supplies a byte array by asking the held CryptoConfig to decode its key bytes again on every get
 * call, keeping nothing between calls.
 */
package app.crypto;

import javax.inject.Provider;

public final class ByteArrayFactory implements Provider<byte[]> {
  private final CryptoConfig module;

  public ByteArrayFactory(CryptoConfig module) {
    this.module = module;
  }

  public static ByteArrayFactory create(CryptoConfig module) {
    return new ByteArrayFactory(module);
  }

  public static byte[] provideBytes(CryptoConfig instance) {
    return instance.decodeKeyBytes();
  }

  @Override
  public byte[] get() {
    return provideBytes(module);
  }
}
