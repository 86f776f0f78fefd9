// Stand-in for Google Play services, which is not on the class path: thrown when the user could
// repair the services. The stand-in never throws it.
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {
    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
    }
}
