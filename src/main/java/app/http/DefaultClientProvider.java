package app.http;
import javax.inject.Provider;

public final class DefaultClientProvider implements Provider<SuccessFlagInterceptor> {
  /**
   * Class initialization creates INSTANCE once, lazily, on the first getInstance() call.
   */
  private static final class InstanceHolder {
    private static final DefaultClientProvider INSTANCE = new DefaultClientProvider();
  }

  public static DefaultClientProvider getInstance() {
    return InstanceHolder.INSTANCE;
  }

  public static SuccessFlagInterceptor newClient() {
    return new SuccessFlagInterceptor();
  }

  @Override
  public SuccessFlagInterceptor get() {
    // Unlike the provider itself, each call here yields a new interceptor.
    return newClient();
  }
}
