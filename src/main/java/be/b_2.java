package be;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.FlowableSubscriber;

import io.reactivex.internal.fuseable.QueueFuseable;
import io.reactivex.internal.fuseable.QueueSubscription;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscriber;
import org.reactivestreams.Subscription;

/**
 * Base class for consumers that pass upstream events on to a downstream subscriber,
 * with support for queue fusion.
 *
 * @param <T> the upstream value type
 * @param <R> the downstream value type
 */
public abstract class b_2<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {

    /**
     * Downstream subscriber; it receives this instance once the upstream is accepted.
     */
    protected final Subscriber<? super R> a;

    protected Subscription b;

    protected QueueSubscription<T> c;

    /**
     * Set on the first terminal event. Later errors go to RxJavaPlugins.onError, and later completions are
     * dropped.
     */
    protected boolean d;

    /**
     * Holds the last fusion mode granted by the upstream.
     */
    protected int f;


    public b_2(Subscriber<? super R> actual) {
        this.a = actual;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSubscribe(Subscription s) {
        // Proceeds only when SubscriptionHelper.validate accepts the pair.
        if (SubscriptionHelper.validate(this.b, s)) {
            this.b = s;
            // c is set only when the upstream also implements QueueSubscription. While it is null, g returns 0.
            if (s instanceof QueueSubscription) {
                this.c = (QueueSubscription<T>) s;
            }

            // b is stored before the hand-off, so requests made during a.c already reach the
            // upstream. The b() hook runs only after it.
            if (d()) {

                a.onSubscribe(this);

                b();
            }
        }
    }

    /**
     * Called after this instance has been handed to the downstream subscriber.
     */
    protected void b() {

    }

    /**
     * Decides whether the downstream subscriber gets subscribed; true by default.
     */
    protected boolean d() {
        return true;
    }

    /**
     * Cancels the upstream and signals the given error.
     *
     * @param t the throwable to signal
     */
    protected final void f(Throwable t) {
        // Exceptions.throwIfFatal sees the error first. The upstream is then cancelled before onError, so no
        // further values arrive.
        Exceptions.throwIfFatal(t);
        b.cancel();
        onError(t);
    }

    // Fusion is not attempted when bit 4 is set in the requested mode; a granted mode is kept.
    protected final int g(int mode) {
        QueueFuseable qs = this.c;
        if (qs != null && (mode & 4) == 0) {
            int m = qs.requestFusion(mode);
            if (m != 0) {
                this.f = m;
            }
            return m;
        }
        return 0;
    }

    @Override
    public void request(long n) {
        b.request(n);
    }

    @Override
    public void cancel() {
        b.cancel();
    }

    @Override
    public boolean isEmpty() {
        return c.isEmpty();
    }

    @Override
    public void clear() {
        c.clear();
    }

    /**
     * Producing values directly is not supported.
     */
    @Override
    public final boolean offer(R e) {
        throw new UnsupportedOperationException("Should not be called!");
    }

    @Override
    public void onError(Throwable t) {
        if (d) {
            RxJavaPlugins.onError(t);
            return;
        }
        d = true;
        a.onError(t);
    }

    @Override
    public void onComplete() {
        if (d) {
            return;
        }
        d = true;
        a.onComplete();
    }


}
