/* Stand-in for Google Analytics (not served here): keeps the screen name and the hits it is given; nothing is sent anywhere. */
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private String screenName;

    public void setScreenName(String screenName) {
        this.screenName = screenName;
    }

    public void send(Map<String, String> hit) {
        hit.put("screenName", screenName);
        hits.add(hit);
    }
}
