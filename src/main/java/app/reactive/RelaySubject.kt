package app.reactive

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.subjects.PublishSubject
import io.reactivex.subjects.Subject

/**
 * A hot stream of events that can be fed from anywhere ([accept] or [onNext]); subscribers get
 * only the events sent after they subscribed.
 */
class RelaySubject<T : Any> private constructor(
    private val subject: Subject<T>,
) : Subject<T>(), Consumer<T> {

    override fun accept(value: T) = subject.onNext(value)

    override fun subscribeActual(observer: Observer<in T>) = subject.subscribe(observer)

    override fun onSubscribe(d: Disposable) = subject.onSubscribe(d)

    override fun onNext(t: T) = subject.onNext(t)

    override fun onError(e: Throwable) = subject.onError(e)

    override fun onComplete() = subject.onComplete()

    override fun hasObservers(): Boolean = subject.hasObservers()

    override fun hasThrowable(): Boolean = subject.hasThrowable()

    override fun hasComplete(): Boolean = subject.hasComplete()

    override fun getThrowable(): Throwable? = subject.throwable

    companion object {
        @JvmStatic
        fun <T : Any> create(): RelaySubject<T> = RelaySubject(PublishSubject.create<T>().toSerialized())
    }
}

/** Subscribes with the three callbacks, in the order error, completion, item. */
fun <T : Any> Observable<T>.observeWith(
    onError: (Throwable) -> Unit,
    onComplete: () -> Unit,
    onNext: (T) -> Unit,
): Disposable = subscribe({ onNext(it) }, { onError(it) }, { onComplete() })
