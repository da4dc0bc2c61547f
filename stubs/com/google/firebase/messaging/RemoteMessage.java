// Stand-in for a Firebase Cloud Messaging message: a data message.
package com.google.firebase.messaging;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    /**
     * Firebase builds messages from a Bundle, not a map.
     */
    public RemoteMessage(Map<String, String> data) {
        this.data = new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return data;
    }
}
