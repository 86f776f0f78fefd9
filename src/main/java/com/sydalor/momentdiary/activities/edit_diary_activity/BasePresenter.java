/*
 * Binds a presenter to a view with attachView and releases it with detachView.
 */
package com.sydalor.momentdiary.activities.edit_diary_activity;

public interface BasePresenter<V> {
    void attachView(V view);

    void detachView(V view);
}
