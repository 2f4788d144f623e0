package com.selsatia.golive.mvp;

/**
 * Base of the presenters: holds the view the presenter drives.
 */
public abstract class BasePresenter<V> {

    private final V mvpView;

    public BasePresenter(V mvpView) {
        this.mvpView = mvpView;
    }

    protected V getMvpView() {
        return mvpView;
    }
}
