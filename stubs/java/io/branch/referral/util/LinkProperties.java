// Stand-in for Branch's link properties: keeps the channel, feature and control parameters of a link.
package io.branch.referral.util;

import java.util.LinkedHashMap;
import java.util.Map;

public class LinkProperties {
    private final Map<String, String> controlParams = new LinkedHashMap<>();
    private String channel;
    private String feature;

    public LinkProperties setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LinkProperties setFeature(String feature) {
        this.feature = feature;
        return this;
    }

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public Map<String, String> getControlParams() {
        return controlParams;
    }
}
