// Stand-in for Google Play services' GoogleCloudMessaging: the push service's client; it hands out registration ids and reads pushed intents.
package com.google.android.gms.gcm;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;
import java.util.UUID;

/**
 * A push reaches the app as a broadcast with action RECEIVE_ACTION; its extra "message_type"
 * names the kind of push, and a push without it is a MESSAGE_TYPE_MESSAGE.
 */
public class GoogleCloudMessaging {

    public static final String MESSAGE_TYPE_MESSAGE = "gcm";
    static final String RECEIVE_ACTION = "com.google.android.c2dm.intent.RECEIVE";
    private static final String TAG = "GoogleCloudMessaging";

    private static GoogleCloudMessaging instance;

    private final String packageName;

    private GoogleCloudMessaging(Context context) {
        packageName = context.getPackageName();
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Registers this app for pushes from the given senders and returns a new registration id.
     */
    public String register(String... senderIds) throws IOException {
        if (senderIds == null || senderIds.length == 0) {
            throw new IOException("No sender id");
        }
        String registrationId = UUID.randomUUID().toString();
        Log.d(TAG, packageName + " registered for " + Arrays.toString(senderIds) + ": "
                + registrationId);
        return registrationId;
    }

    /**
     * The kind of push the intent carries, or null if it is no push.
     */
    public String getMessageType(Intent intent) {
        if (intent == null || !RECEIVE_ACTION.equals(intent.getAction())) {
            return null;
        }
        String messageType = intent.getStringExtra("message_type");
        return messageType != null ? messageType : MESSAGE_TYPE_MESSAGE;
    }
}
