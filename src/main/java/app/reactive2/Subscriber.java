package app.reactive2;

/**
 * @param <T> The type of the elements this {@link app.reactive2.Subscriber} consumes.
 */
public interface Subscriber<T> {

  void onNext(T t);

  /**
   * The only signal that carries a Filter; this interface enforces no order among signals.
   */
  void onSubscribe(Filter filter);

  void onComplete();

  void onError(Throwable e);

}
