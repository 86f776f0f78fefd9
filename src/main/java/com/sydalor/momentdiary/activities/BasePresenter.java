package com.sydalor.momentdiary.activities;

/**
 * Binds a view of type V to its presenter.
 */
public interface BasePresenter<V> {
    void attachView(V view);

    void detachView(V view);
}
