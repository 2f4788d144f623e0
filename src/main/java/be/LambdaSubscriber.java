package be;

import io.reactivex.internal.subscriptions.SubscriptionHelper;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.FlowableSubscriber;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.functions.Consumer;
import io.reactivex.disposables.Disposable;
import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Action;
import io.reactivex.plugins.RxJavaPlugins;
import org.reactivestreams.Subscription;

/**
 * A consumer that takes callbacks for all types of events.
 * @param <T> the value type
 */
public final class LambdaSubscriber<T>
        extends AtomicReference<Subscription> implements FlowableSubscriber<T>, Subscription, Disposable {

    private static final long serialVersionUID = -7251123623727029452L;

    final Consumer<? super T> onNext;
    final Consumer<? super Throwable> onError;
    final Action onComplete;

    final Consumer<? super Subscription> onSubscribe;


    /**
     * @param onNext the consumer called with upstream values
     * @param onError the consumer called with the upstream error
     * @param onComplete the action called when the upstream completes
     * @param onSubscribe the consumer called with this instance once the upstream is set
     */
    public LambdaSubscriber(Consumer<? super T> onNext,
                               Consumer<? super Throwable> onError,
                               Action onComplete,
                               Consumer<? super Subscription> onSubscribe) {
        this.onNext = onNext;
        this.onError = onError;
        this.onComplete = onComplete;
        this.onSubscribe = onSubscribe;
    }

    @Override
    public void onNext(T t) {
        // Both cancel and terminal events store CANCELLED, so values arriving after either are
        // dropped.
        if (!isDisposed()) {
            try {
                onNext.accept(t);
            } catch (Throwable e) {
                // A throwing onNext cancels the upstream and is reported through onError, which
                // also ends delivery.
                Exceptions.throwIfFatal(e);
                get().cancel();
                onError(e);
            }
        }
    }

    @Override
    public void onSubscribe(Subscription s) {
        // The onSubscribe consumer runs only when SubscriptionHelper.setOnce accepts this upstream.
        if (SubscriptionHelper.setOnce(this, s)) {
            try {
                onSubscribe.accept(this);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // s is cancelled directly because the failure happened while handing this instance
                // out.
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void cancel() {
        SubscriptionHelper.cancel(this);
    }

    @Override
    public void request(long n) {
        get().request(n);
    }

    @Override
    public boolean isDisposed() {
        return get() == SubscriptionHelper.CANCELLED;
    }

    @Override
    public void onError(Throwable t) {
        // Storing CANCELLED before the handler runs makes this the last event. Later values are
        // dropped, later errors go to RxJavaPlugins.onError, and later completions are ignored.
        if (get() != SubscriptionHelper.CANCELLED) {
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onError.accept(t);
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                // The original error and the handler's own exception are kept together in one
                // CompositeException.
                RxJavaPlugins.onError(new CompositeException(t, ex));
            }
        } else {
            RxJavaPlugins.onError(t);
        }
    }

    @Override
    public void onComplete() {
        // A completion after cancel or after an earlier terminal event does nothing.
        if (get() != SubscriptionHelper.CANCELLED) {
            lazySet(SubscriptionHelper.CANCELLED);
            try {
                onComplete.run();
            } catch (Throwable ex) {
                Exceptions.throwIfFatal(ex);
                RxJavaPlugins.onError(ex);
            }
        }
    }

    @Override
    public void dispose() {
        cancel();
    }

}
