package com.sydalor.momentdiary.services;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;

/**
 * Binder of CloudService: hands the sync progress to a client in the same process.
 */
public abstract class CloudServiceStub extends Binder implements ICloudService {

    private static final String DESCRIPTOR = ICloudService.class.getName();

    protected CloudServiceStub() {
        attachInterface(this, DESCRIPTOR);
    }

    /** The ICloudService behind a binder from onServiceConnected, or null. */
    public static ICloudService asInterface(IBinder binder) {
        if (binder == null) {
            return null;
        }
        IInterface local = binder.queryLocalInterface(DESCRIPTOR);
        return local instanceof ICloudService ? (ICloudService) local : null;
    }

    @Override
    public IBinder asBinder() {
        return this;
    }
}
