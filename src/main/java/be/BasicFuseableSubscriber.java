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
public abstract class BasicFuseableSubscriber<T, R> implements FlowableSubscriber<T>, QueueSubscription<R> {

    /**
     * Downstream subscriber; it receives this instance once the upstream is accepted.
     */
    protected final Subscriber<? super R> downstream;

    protected Subscription upstream;

    protected QueueSubscription<T> qs;

    /**
     * Set on the first terminal event. Later errors go to RxJavaPlugins.onError, and later completions are
     * dropped.
     */
    protected boolean done;

    /**
     * Holds the last fusion mode granted by the upstream.
     */
    protected int sourceMode;


    public BasicFuseableSubscriber(Subscriber<? super R> actual) {
        this.downstream = actual;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void onSubscribe(Subscription s) {
        // Proceeds only when SubscriptionHelper.validate accepts the pair.
        if (SubscriptionHelper.validate(this.upstream, s)) {
            this.upstream = s;
            // qs is set only when the upstream also implements QueueSubscription. While it is null, transitiveBoundaryFusion returns 0.
            if (s instanceof QueueSubscription) {
                this.qs = (QueueSubscription<T>) s;
            }

            // upstream is stored before the hand-off, so requests made during downstream.onSubscribe already reach the
            // upstream. The afterDownstream() hook runs only after it.
            if (beforeDownstream()) {

                downstream.onSubscribe(this);

                afterDownstream();
            }
        }
    }

    /**
     * Called after this instance has been handed to the downstream subscriber.
     */
    protected void afterDownstream() {

    }

    /**
     * Decides whether the downstream subscriber gets subscribed; true by default.
     */
    protected boolean beforeDownstream() {
        return true;
    }

    /**
     * Cancels the upstream and signals the given error.
     *
     * @param t the throwable to signal
     */
    protected final void fail(Throwable t) {
        // Exceptions.throwIfFatal sees the error first. The upstream is then cancelled before onError, so no
        // further values arrive.
        Exceptions.throwIfFatal(t);
        upstream.cancel();
        onError(t);
    }

    // Fusion is not attempted when the BOUNDARY bit is set in the requested mode; a granted mode is kept.
    protected final int transitiveBoundaryFusion(int mode) {
        QueueFuseable qs = this.qs;
        if (qs != null && (mode & QueueFuseable.BOUNDARY) == 0) {
            int m = qs.requestFusion(mode);
            if (m != QueueFuseable.NONE) {
                this.sourceMode = m;
            }
            return m;
        }
        return QueueFuseable.NONE;
    }

    @Override
    public void request(long n) {
        upstream.request(n);
    }

    @Override
    public void cancel() {
        upstream.cancel();
    }

    @Override
    public boolean isEmpty() {
        return qs.isEmpty();
    }

    @Override
    public void clear() {
        qs.clear();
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
        if (done) {
            RxJavaPlugins.onError(t);
            return;
        }
        done = true;
        downstream.onError(t);
    }

    @Override
    public void onComplete() {
        if (done) {
            return;
        }
        done = true;
        downstream.onComplete();
    }


}
