package be;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.FlowableSubscriber;

import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;
import io.reactivex.internal.util.AtomicThrowable;
import io.reactivex.internal.util.HalfSerializer;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Forwards signals to a downstream subscriber. It allows only one onSubscribe and accepts only
 * positive request amounts.
 */
public class d_2<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

  private static final long serialVersionUID = -4945028590049415624L;

  final Subscriber<? super T> a;
  final AtomicThrowable b;
  final AtomicLong c;
  final AtomicReference<Subscription> d;
  final AtomicBoolean f;
  volatile boolean g;

  public d_2(Subscriber<? super T> actual) {
    this.a = actual;
    this.b = new AtomicThrowable();
    this.c = new AtomicLong();
    this.d = new AtomicReference<>();
    this.f = new AtomicBoolean();
  }

  @Override
  public void onNext(T t) {
    HalfSerializer.onNext(a, t, this, b);
  }

  @Override
  public void onSubscribe(Subscription s) {
    // The first call wins. Downstream gets this before the upstream is passed to deferredSetOnce
    // with counter c.
    if (f.compareAndSet(false, true)) {
      a.onSubscribe(this);
      SubscriptionHelper.deferredSetOnce(d, c, s);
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
      SubscriptionHelper.cancel(d);
    }
  }

  @Override
  public void onComplete() {
    // g is set before forwarding, so a later cancel is ignored.
    g = true;
    HalfSerializer.onComplete(a, this, b);
  }

  @Override
  public void onError(Throwable throwable) {
    g = true;
    HalfSerializer.onError(a, throwable, this, b);
  }

  @Override
  public void request(long n) {
    // A request of zero or less is refused: the subscription is cancelled and an error is
    // signalled.
    if (n <= 0) {
      cancel();
      onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
    } else {
      SubscriptionHelper.deferredRequest(d, c, n);
    }
  }
}
