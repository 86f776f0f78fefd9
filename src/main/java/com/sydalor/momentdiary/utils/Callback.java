package com.sydalor.momentdiary.utils;

/**
 * A callback that receives one result.
 */
public interface Callback<T> {
    void execute(T result);
}
