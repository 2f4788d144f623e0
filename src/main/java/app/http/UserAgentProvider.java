package app.http;

public final class UserAgentProvider implements le.a_2<UserAgentInterceptor> {
  private final le.a_2<String> userAgentAppendProvider;

  public UserAgentProvider(le.a_2<String> userAgentAppendProvider) {
    this.userAgentAppendProvider = userAgentAppendProvider;
  }

  public static UserAgentProvider create(le.a_2<String> userAgentAppendProvider) {
    return new UserAgentProvider(userAgentAppendProvider);
  }

  public static UserAgentInterceptor newInstance(String userAgentAppend) {
    return new UserAgentInterceptor(userAgentAppend);
  }

  @Override
  public UserAgentInterceptor get() {
    // Queries the string provider on every call, so each interceptor takes whatever value that
    // provider returns at that moment.
    return newInstance(userAgentAppendProvider.get());
  }
}
