// Stand-in for Play services' availability check (see GoogleApiAvailabilityLight).
package com.google.android.gms.common;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }
}
