// Stand-in for the SelriVio game-services SDK (no push service here): a push notification as the SDK hands it over.
package com.selrivio.sdk.entity;

import java.util.Map;

public class PushNotification {
    private final String title;
    private final String body;
    private final String path;
    private final int notificationId;
    private final Map<String, Object> extras;

    public PushNotification(String title, String body, String path, int notificationId, Map<String, Object> extras) {
        this.title = title;
        this.body = body;
        this.path = path;
        this.notificationId = notificationId;
        this.extras = extras;
    }

    public String getTitle() {
        return title;
    }

    public String getBody() {
        return body;
    }

    public String getPath() {
        return path;
    }

    public int getNotificationId() {
        return notificationId;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }
}
