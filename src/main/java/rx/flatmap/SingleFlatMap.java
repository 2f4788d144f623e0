/*
 * Waits for a MaybeSource to produce one value, maps that value to an ObservableSource and relays
 * the mapped source's items, completion and error downstream. A single FlatMapObserver serves both
 * stages: it first subscribes to the Maybe, then to the mapped source, and holds only the current
 * upstream Disposable, so disposing it cancels whichever stage is live. If the Maybe completes
 * without a value, the same onComplete passes completion straight downstream, and errors from
 * either stage go through one onError.
 */
package rx.flatmap;

import io.reactivex.MaybeObserver;
import io.reactivex.MaybeSource;
import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.Observer;

import java.util.concurrent.atomic.AtomicReference;

import io.reactivex.disposables.Disposable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

import io.reactivex.internal.disposables.DisposableHelper;

import util2.ObjectUtils;

public final class SingleFlatMap<T, R> extends Observable<R> {
   final MaybeSource<T> source;
   final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

   public SingleFlatMap(MaybeSource<T> source, Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
      this.source = source;
      this.mapper = mapper;
   }

   @Override
   protected void subscribeActual(Observer<? super R> observer) {
      FlatMapObserver<T, R> parent = new FlatMapObserver<>(observer, mapper);
      // Downstream receives its Disposable before the Maybe is subscribed, so it can cancel even
      // while the source is still subscribing.
      observer.onSubscribe(parent);
      source.subscribe(parent);
   }

   static final class FlatMapObserver<T, R> extends AtomicReference<Disposable> implements Observer<R>, MaybeObserver<T>, Disposable {
      private static final long serialVersionUID = -8948264376121066672L;
      final Observer<? super R> downstream;
      final Function<? super T, ? extends ObservableSource<? extends R>> mapper;

      FlatMapObserver(final Observer<? super R> downstream, final Function<? super T, ? extends ObservableSource<? extends R>> mapper) {
         this.downstream = downstream;
         this.mapper = mapper;
      }

      @Override
      public void onNext(R value) {
         downstream.onNext(value);
      }

      @Override
      public void onSubscribe(final Disposable d) {
         // replace swaps in the new stage's Disposable without disposing the previous one, because
         // the Maybe is already finished once the inner source subscribes; if this observer was
         // disposed earlier, the incoming Disposable is disposed at once.
         DisposableHelper.replace(this, d);
      }

      @Override
      public void dispose() {
         DisposableHelper.dispose(this);
      }

      @Override
      public boolean isDisposed() {
         return DisposableHelper.isDisposed(get());
      }

      @Override
      public void onComplete() {
         downstream.onComplete();
      }

      @Override
      public void onError(Throwable th) {
         downstream.onError(th);
      }

      @Override
      public void onSuccess(T value) {
         ObservableSource<? extends R> ssp;

         try {
            // A mapper exception or a null result goes to downstream onError instead of
            // subscribing, while throwIfFatal rethrows fatal JVM errors rather than delivering
            // them.
            ssp = ObjectUtils.requireNonNull(mapper.apply(value), "The mapper returned a null Publisher");
         } catch (Throwable e) {
            Exceptions.throwIfFatal(e);
            downstream.onError(e);
            return;
         }

         // Subscribing with this same object routes the inner items through onNext and makes the
         // inner Disposable the one that dispose cancels.
         ssp.subscribe(this);
      }
   }
}
