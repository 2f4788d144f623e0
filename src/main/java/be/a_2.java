package be;

import ce.g_2;

import rd.e_2;
import rd.f_2;

/**
 * Base class for conditional consumers that pass upstream events on to a downstream consumer,
 * with support for queue fusion.
 *
 * @param <T> the upstream value type
 * @param <R> the downstream value type
 */
public abstract class a_2<T, R> implements rd.a_2<T>, f_2<R> {

    /**
     * Downstream consumer; it receives this instance once the upstream is accepted.
     */
    protected final rd.a_2<? super R> a;

    protected dg.c_2 b;

    protected f_2<T> c;

    /**
     * Set on the first terminal event. Later errors go to fe.a_2.r, and later completions are
     * dropped.
     */
    protected boolean d;

    /**
     * Holds the last fusion mode granted by the upstream.
     */
    protected int f;


    public a_2(rd.a_2<? super R> actual) {
        this.a = actual;
    }

    @Override
    @SuppressWarnings("unchecked")
    public final void c(dg.c_2 s) {
        // Proceeds only when g_2.validate accepts the pair.
        if (g_2.validate(this.b, s)) {
            this.b = s;
            // c is set only when the upstream also implements f_2. While it is null, g returns 0.
            if (s instanceof f_2) {
                this.c = (f_2<T>) s;
            }

            // b is stored before the hand-off, so downstream requests made during a.c already
            // reach the upstream. The b() hook runs only after that.
            if (d()) {

                a.c(this);

                b();
            }
        }
    }

    /**
     * Called after this instance has been handed to the downstream consumer.
     */
    protected void b() {

    }

    /**
     * Decides whether the downstream consumer gets subscribed; true by default.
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
        // md.a_2.b sees the error first. The upstream is then cancelled before onError, so no
        // further values arrive.
        md.a_2.b(t);
        b.cancel();
        onError(t);
    }

    // Fusion is not attempted when bit 4 is set in the requested mode; a granted mode is kept.
    protected final int g(int mode) {
        e_2 qs = this.c;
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
            fe.a_2.r(t);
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
