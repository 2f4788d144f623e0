package rx.flatmap;

import io.reactivex.m_2;
import io.reactivex.o_2;
import io.reactivex.q_2;
import io.reactivex.t_2;
import io.reactivex.u_2;

import java.util.concurrent.atomic.AtomicReference;

import disposables.Disposable;

import exceptions.Exceptions;

import functions.Function;

import helpers.DisposableHelper;

import util2.ObjectUtils;

public final class SingleFlatMap<T, R> extends q_2<R> {
   final o_2<T> source;
   final Function<? super T, ? extends t_2<? extends R>> mapper;

   public SingleFlatMap(o_2<T> source, Function<? super T, ? extends t_2<? extends R>> mapper) {
      this.source = source;
      this.mapper = mapper;
   }

   @Override
   protected void E(u_2<? super R> observer) {
      // The downstream observer receives the parent before the source is subscribed, so it can
      // dispose before any event arrives.
      FlatMapObserver<T, R> parent = new FlatMapObserver<>(observer, mapper);
      observer.b(parent);
      source.a(parent);
   }

   /**
    * One object serves as the observer of both the source and the mapped inner source, holding
    * whichever subscription is current.
    */
   static final class FlatMapObserver<T, R> extends AtomicReference<Disposable> implements u_2<R>, m_2<T>, Disposable {
      private static final long serialVersionUID = -8948264376121066672L;
      final u_2<? super R> downstream;
      final Function<? super T, ? extends t_2<? extends R>> mapper;

      FlatMapObserver(final u_2<? super R> downstream, final Function<? super T, ? extends t_2<? extends R>> mapper) {
         this.downstream = downstream;
         this.mapper = mapper;
      }

      @Override
      public void a(R value) {
         downstream.a(value);
      }

      @Override
      public void b(final Disposable d) {
         // The source's subscription arrives first and the inner one later and takes its place, so
         // dispose() reaches the current stage.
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
         t_2<? extends R> ssp;

         try {
            ssp = ObjectUtils.requireNonNull(mapper.apply(value), "The mapper returned a null Publisher");
         } catch (Throwable e) {
            // Fatal errors are rethrown, while other mapper failures go downstream and the inner
            // source is never subscribed.
            Exceptions.throwIfFatal(e);
            downstream.onError(e);
            return;
         }

         // The inner source reports back to this object, so its value, completion or error pass
         // straight downstream.
         ssp.c(this);
      }
   }
}
