// Stand-in for Huawei Mobile Services, which cannot run here: it tells whether the HMS core
// package is installed on the device.
package com.huawei.hms.api;

import android.content.Context;
import android.content.pm.PackageManager;

public class HuaweiMobileServicesUtil {
    /** 0 when com.huawei.hwid is installed, else 1. */
    public static int isHuaweiMobileServicesAvailable(Context context) {
        try {
            // Checks presence only, with no version or disabled check, unlike HMS.
            context.getPackageManager().getPackageInfo("com.huawei.hwid", 0);
            return 0;
        } catch (PackageManager.NameNotFoundException e) {
            return 1;
        }
    }
}
