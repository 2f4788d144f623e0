package be;

import ce.g_2;

import io.reactivex.i_2;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Forwards signals to a downstream subscriber. It allows only one onSubscribe and accepts only
 * positive request amounts.
 */
public class d_2<T> extends AtomicInteger implements i_2<T>, dg.c_2 {

  private static final long serialVersionUID = -4945028590049415624L;

  final dg.b_2<? super T> a;
  final de.c_2 b;
  final AtomicLong c;
  final AtomicReference<dg.c_2> d;
  final AtomicBoolean f;
  volatile boolean g;

  public d_2(dg.b_2<? super T> actual) {
    this.a = actual;
    this.b = new de.c_2();
    this.c = new AtomicLong();
    this.d = new AtomicReference<>();
    this.f = new AtomicBoolean();
  }

  @Override
  public void a(T t) {
    de.i_2.c(a, t, this, b);
  }

  @Override
  public void c(dg.c_2 s) {
    // The first call wins. Downstream gets this before the upstream is passed to deferredSetOnce
    // with counter c.
    if (f.compareAndSet(false, true)) {
      a.c(this);
      g_2.deferredSetOnce(d, c, s);
    } else {
      // A repeated onSubscribe cancels both the new upstream and the current one, then signals an
      // error.
      s.cancel();
      cancel();
      onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
    }
  }

  @Override
  public void cancel() {
    // Once g is set by a terminal event, cancel does nothing.
    if (!g) {
      g_2.cancel(d);
    }
  }

  @Override
  public void onComplete() {
    // g is set before forwarding, so a later cancel is ignored.
    g = true;
    de.i_2.a(a, this, b);
  }

  @Override
  public void onError(Throwable throwable) {
    g = true;
    de.i_2.b(a, throwable, this, b);
  }

  @Override
  public void request(long n) {
    // A request of zero or less is refused: the subscription is cancelled and an error is
    // signalled.
    if (n <= 0) {
      cancel();
      onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
    } else {
      g_2.deferredRequest(d, c, n);
    }
  }
}
