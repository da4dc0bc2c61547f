// Stand-in for Huawei AppGallery Connect settings: reads the app's assets/agconnect-services.json.
package com.huawei.agconnect.config;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.json.JSONObject;

public class AGConnectServicesConfig {
    private final JSONObject config;

    private AGConnectServicesConfig(JSONObject config) {
        this.config = config;
    }

    public static AGConnectServicesConfig fromContext(Context context) {
        JSONObject config = null;
        try {
            InputStream in = context.getAssets().open("agconnect-services.json");
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            in.close();
            config = new JSONObject(out.toString("UTF-8"));
        } catch (Exception e) {
            config = null;
        }
        return new AGConnectServicesConfig(config);
    }

    /** A '/' path into the file's JSON, e.g. "client/app_id"; null when absent. */
    public String getString(String path) {
        Object node = config;
        for (String part : path.split("/")) {
            if (!(node instanceof JSONObject) || ((JSONObject) node).isNull(part)) {
                return null;
            }
            node = ((JSONObject) node).opt(part);
        }
        return String.valueOf(node);
    }
}
