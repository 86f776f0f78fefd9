// Stand-in for the store's Market Billing (v2) service interface, which no registry serves.
// Without a real billing binder behind it, every request is answered "billing unavailable".
package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

public interface IMarketBillingService extends IInterface {

    Bundle sendBillingRequest(Bundle request) throws RemoteException;

    abstract class Stub extends Binder implements IMarketBillingService {

        private static final String DESCRIPTOR = "com.android.vending.billing.IMarketBillingService";

        /** Response code 3: the billing service is unavailable. */
        static final int RESULT_BILLING_UNAVAILABLE = 3;

        public static IMarketBillingService asInterface(IBinder obj) {
            if (obj != null) {
                IInterface local = obj.queryLocalInterface(DESCRIPTOR);
                if (local instanceof IMarketBillingService) {
                    return (IMarketBillingService) local;
                }
            }
            return new Stub() {
                @Override
                public Bundle sendBillingRequest(Bundle request) {
                    Bundle response = new Bundle();
                    response.putInt("RESPONSE_CODE", RESULT_BILLING_UNAVAILABLE);
                    return response;
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
