/*
 * Declares a binder interface whose only call returns an integer progress value.
 */
package com.sydalor.momentdiary.services;

import android.os.IInterface;
import android.os.RemoteException;

public interface IUpdateService extends IInterface {
    public int getProgress() throws RemoteException;
}
