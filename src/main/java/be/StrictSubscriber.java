/*
 * Wraps a downstream subscriber and checks Reactive Streams rules around it: a single onSubscribe,
 * positive request amounts, and serialized delivery of values and terminal events through
 * HalfSerializer. Requests the downstream makes before the upstream arrives accumulate in
 * requested and are forwarded once the upstream is set. The AtomicInteger state this class
 * extends, together with the error holder, is shared with HalfSerializer for that serialization.
 */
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

public class StrictSubscriber<T> extends AtomicInteger implements FlowableSubscriber<T>, Subscription {

  private static final long serialVersionUID = -4945028590049415624L;

  final Subscriber<? super T> downstream;
  final AtomicThrowable error;
  final AtomicLong requested;
  final AtomicReference<Subscription> upstream;
  /**
   * Flips to true on the first onSubscribe; any later call is treated as a protocol violation.
   */
  final AtomicBoolean once;
  volatile boolean done;

  public StrictSubscriber(Subscriber<? super T> actual) {
    this.downstream = actual;
    this.error = new AtomicThrowable();
    this.requested = new AtomicLong();
    this.upstream = new AtomicReference<>();
    this.once = new AtomicBoolean();
  }

  @Override
  public void onNext(T t) {
    HalfSerializer.onNext(downstream, t, this, error);
  }

  @Override
  public void onSubscribe(Subscription s) {
    // The first call wins. Downstream gets this before the upstream is passed to deferredSetOnce
    // with counter requested.
    if (once.compareAndSet(false, true)) {
      downstream.onSubscribe(this);
      SubscriptionHelper.deferredSetOnce(upstream, requested, s);
    } else {
      // A second upstream is cancelled, the stored first upstream is cancelled too, and the
      // downstream gets an IllegalStateException.
      s.cancel();
      cancel();
      onError(new IllegalStateException("§2.12 violated: onSubscribe must be called at most once"));
    }
  }

  @Override
  public void cancel() {
    // Once done is set by a terminal event, cancel does nothing.
    if (!done) {
      SubscriptionHelper.cancel(upstream);
    }
  }

  @Override
  public void onComplete() {
    // done is set before forwarding, so a later cancel is ignored.
    done = true;
    HalfSerializer.onComplete(downstream, this, error);
  }

  @Override
  public void onError(Throwable throwable) {
    done = true;
    HalfSerializer.onError(downstream, throwable, this, error);
  }

  @Override
  public void request(long n) {
    // Zero or a negative amount, for example request(0), cancels the upstream and signals
    // IllegalArgumentException instead of requesting anything.
    if (n <= 0) {
      cancel();
      onError(new IllegalArgumentException("§3.9 violated: positive request amount required but it was " + n));
    } else {
      SubscriptionHelper.deferredRequest(upstream, requested, n);
    }
  }
}
