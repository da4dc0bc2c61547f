// Stand-in for Huawei push tokens, whose push server cannot be had here: the token is made on the
// device from the app id and scope, and stays the same for the app.
package com.huawei.hms.aaid;

import android.content.Context;

import java.util.UUID;

public class HmsInstanceId {
    private final Context context;

    private HmsInstanceId(Context context) {
        this.context = context;
    }

    public static HmsInstanceId getInstance(Context context) {
        return new HmsInstanceId(context);
    }

    public String getToken(String appId, String scope) throws Exception {
        if (appId == null || appId.isEmpty()) {
            throw new Exception("no app id");
        }
        // Rests only on package, app id and scope, so every device gets the same token, unlike
        // HMS.
        String seed = context.getPackageName() + "|" + appId + "|" + scope;
        return UUID.nameUUIDFromBytes(seed.getBytes("UTF-8")).toString().replace("-", "");
    }
}
