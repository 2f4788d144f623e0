package be;

import ce.g_2;

import io.reactivex.exceptions.CompositeException;
import io.reactivex.i_2;

import java.util.concurrent.atomic.AtomicReference;

import od.e_2;

/**
 * A consumer that takes callbacks for all types of events.
 * @param <T> the value type
 */
public final class c_2<T>
        extends AtomicReference<dg.c_2> implements i_2<T>, dg.c_2, ld.b_2 {

    private static final long serialVersionUID = -7251123623727029452L;

    final e_2<? super T> a;
    final e_2<? super Throwable> b;
    final od.a_2 c;

    final e_2<? super dg.c_2> d;


    /**
     * @param onNext the consumer called with upstream values
     * @param onError the consumer called with the upstream error
     * @param onComplete the action called when the upstream completes
     * @param onSubscribe the consumer called with this instance once the upstream is set
     */
    public c_2(e_2<? super T> onNext,
                               e_2<? super Throwable> onError,
                               od.a_2 onComplete,
                               e_2<? super dg.c_2> onSubscribe) {
        this.a = onNext;
        this.b = onError;
        this.c = onComplete;
        this.d = onSubscribe;
    }

    @Override
    public void a(T t) {
        // Both cancel and terminal events store CANCELLED, so values arriving after either are
        // dropped.
        if (!isDisposed()) {
            try {
                a.accept(t);
            } catch (Throwable e) {
                // A throwing onNext cancels the upstream and is reported through onError, which
                // also ends delivery.
                md.a_2.b(e);
                get().cancel();
                onError(e);
            }
        }
    }

    @Override
    public void c(dg.c_2 s) {
        // The onSubscribe consumer runs only when g_2.setOnce accepts this upstream.
        if (g_2.setOnce(this, s)) {
            try {
                d.accept(this);
            } catch (Throwable ex) {
                md.a_2.b(ex);
                // s is cancelled directly because the failure happened while handing this instance
                // out.
                s.cancel();
                onError(ex);
            }
        }
    }

    @Override
    public void cancel() {
        g_2.cancel(this);
    }

    @Override
    public void request(long n) {
        get().request(n);
    }

    @Override
    public boolean isDisposed() {
        return get() == g_2.CANCELLED;
    }

    @Override
    public void onError(Throwable t) {
        // Storing CANCELLED before the handler runs makes this the last event. Later values are
        // dropped, later errors go to fe.a_2.r, and later completions are ignored.
        if (get() != g_2.CANCELLED) {
            lazySet(g_2.CANCELLED);
            try {
                b.accept(t);
            } catch (Throwable ex) {
                md.a_2.b(ex);
                // The original error and the handler's own exception are kept together in one
                // CompositeException.
                fe.a_2.r(new CompositeException(t, ex));
            }
        } else {
            fe.a_2.r(t);
        }
    }

    @Override
    public void onComplete() {
        // A completion after cancel or after an earlier terminal event does nothing.
        if (get() != g_2.CANCELLED) {
            lazySet(g_2.CANCELLED);
            try {
                c.run();
            } catch (Throwable ex) {
                md.a_2.b(ex);
                fe.a_2.r(ex);
            }
        }
    }

    @Override
    public void dispose() {
        cancel();
    }

}
