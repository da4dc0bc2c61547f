// Stand-in for Google Play services, which cannot run here: it tells whether the Play services
// package is installed on the device.
package com.google.android.gms.common;

import android.content.Context;
import android.content.pm.PackageManager;

public class GoogleApiAvailability {
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** 0 when com.google.android.gms is installed, else 1 (missing). */
    public int isGooglePlayServicesAvailable(Context context) {
        try {
            // Checks only that the package exists, so 2 (update required) and 3 (disabled) never
            // come back, unlike Play services.
            context.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
