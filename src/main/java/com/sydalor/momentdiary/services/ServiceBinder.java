package com.sydalor.momentdiary.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of UpdateService: hands its progress to a client in the same process.
 */
public abstract class ServiceBinder extends Binder implements IUpdateService {

    private static final String DESCRIPTOR = IUpdateService.class.getName();

    protected ServiceBinder() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The IUpdateService behind a binder from onServiceConnected, or null. */
    public static IUpdateService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof IUpdateService ? (IUpdateService) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
