// Stand-in for Firebase Cloud Messaging's RemoteMessage: a push message and its data map.
package com.google.firebase.messaging;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {
    private final Map<String, String> data;

    public RemoteMessage(Map<String, String> data) {
        this.data = data == null ? new HashMap<String, String>() : new HashMap<String, String>(data);
    }

    public Map<String, String> getData() {
        return Collections.unmodifiableMap(data);
    }
}
