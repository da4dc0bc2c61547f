// Stand-in for a Huawei push message: a data message.
package com.huawei.hms.push;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * HMS builds messages from a Bundle, not a map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<String, String>(data);
    }

    public Map<String, String> getDataOfMap() {
        return data;
    }
}
