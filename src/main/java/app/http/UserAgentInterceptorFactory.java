/*
 * Builds UserAgentInterceptor objects from a string supplied by a Provider; get reads that string
 * again on each call and passes it to newInstance, which wraps the interceptor constructor.
 */
package app.http;
import javax.inject.Provider;

public final class UserAgentInterceptorFactory implements Provider<UserAgentInterceptor> {
  private final Provider<String> userAgentAppendProvider;

  public UserAgentInterceptorFactory(Provider<String> userAgentAppendProvider) {
    this.userAgentAppendProvider = userAgentAppendProvider;
  }

  public static UserAgentInterceptorFactory create(Provider<String> userAgentAppendProvider) {
    return new UserAgentInterceptorFactory(userAgentAppendProvider);
  }

  public static UserAgentInterceptor newInstance(String userAgentAppend) {
    return new UserAgentInterceptor(userAgentAppend);
  }

  @Override
  public UserAgentInterceptor get() {
    // The string is fetched per call, so each new interceptor gets whatever the provider returns
    // at that moment.
    return newInstance(userAgentAppendProvider.get());
  }
}
