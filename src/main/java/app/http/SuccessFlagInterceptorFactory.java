/*
 * Supplies SuccessFlagInterceptor objects as a Provider; one shared factory hands out a fresh
 * interceptor on every request.
 */
package app.http;
import javax.inject.Provider;

public final class SuccessFlagInterceptorFactory implements Provider<SuccessFlagInterceptor> {
  /**
   * The holder class is loaded, and the single factory created, only when getInstance first reads
   * INSTANCE.
   */
  private static final class InstanceHolder {
    private static final SuccessFlagInterceptorFactory INSTANCE = new SuccessFlagInterceptorFactory();
  }

  public static SuccessFlagInterceptorFactory getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SuccessFlagInterceptor newInterceptor() {
    return new SuccessFlagInterceptor();
  }

  @Override
  public SuccessFlagInterceptor get() {
    return newInterceptor();
  }
}
