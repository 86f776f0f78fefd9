/*
 * Names the states of a load: empty, loading, succeeded, failed.
 */
package com.zenvovan.keyboard.sdk.http;

/**
 * 読み込みの状態.
 */
public enum LoadingState {
    EMPTY,
    LOADING,
    SUCCESS,
    FAILURE
}
