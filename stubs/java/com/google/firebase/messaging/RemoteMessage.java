// Stand-in for Firebase Cloud Messaging's RemoteMessage (not available here): a push message, its
// sender, data payload and optional notification body. Parcelable, so it travels in an Intent;
// tests build one with the public constructor.
package com.google.firebase.messaging;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.Map;

public final class RemoteMessage implements Parcelable {
    private final String from;
    private final Map<String, String> data;
    private final Notification notification;

    /** A message from the sender with the data payload; a null notificationBody means no notification. */
    public RemoteMessage(String from, Map<String, String> data, String notificationBody) {
        // Firebase builds messages from a Bundle or RemoteMessage.Builder; this three-argument
        // constructor exists only in this stub.
        this.from = from;
        this.data = data == null ? new HashMap<String, String>() : new HashMap<>(data);
        this.notification = notificationBody == null ? null : new Notification(notificationBody);
    }

    /** The notification part of a message. */
    public static class Notification {
        private final String body;

        Notification(String body) {
            this.body = body;
        }

        public String getBody() {
            return body;
        }
    }

    public String getFrom() {
        return from;
    }

    /** The data payload; empty, never null, when there is none. */
    public Map<String, String> getData() {
        return data;
    }

    /** The notification part, or null when the message has none. */
    public Notification getNotification() {
        return notification;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(from);
        dest.writeInt(data.size());
        for (Map.Entry<String, String> entry : data.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
        dest.writeString(notification == null ? null : notification.body);
    }

    public static final Creator<RemoteMessage> CREATOR = new Creator<RemoteMessage>() {
        @Override
        public RemoteMessage createFromParcel(Parcel in) {
            String from = in.readString();
            int size = in.readInt();
            Map<String, String> data = new HashMap<>();
            for (int i = 0; i < size; i++) {
                data.put(in.readString(), in.readString());
            }
            return new RemoteMessage(from, data, in.readString());
        }

        @Override
        public RemoteMessage[] newArray(int size) {
            return new RemoteMessage[size];
        }
    };
}
