// Stand-in for Google Play services' security provider installer, which is not on the class path:
// Play services are never available here, so the provider cannot be updated.
package com.google.android.gms.security;

import android.content.Context;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;

public class ProviderInstaller {
    /** Play services' status code for "service missing". */
    private static final int SERVICE_MISSING = 1;

    private ProviderInstaller() {}

    public static void installIfNeeded(Context context)
            throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
        throw new GooglePlayServicesNotAvailableException(SERVICE_MISSING);
    }
}
