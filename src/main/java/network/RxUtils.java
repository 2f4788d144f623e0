package network;

import io.reactivex.Maybe;
import io.reactivex.MaybeSource;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Threading of the Rx login requests: the request runs on the IO scheduler, its answer comes on the main thread.
 */
public final class RxUtils {

    private RxUtils() {
    }

    public static <T> MaybeSource<T> transform(Maybe<T> maybe) {
        return maybe.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    public static <T> MaybeSource<T> wrap(Maybe<T> maybe) {
        return transform(maybe);
    }
}
