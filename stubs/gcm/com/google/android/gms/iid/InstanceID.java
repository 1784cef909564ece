// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), which can't be
// had here. Only the members the app calls; written from the app's callers.
package com.google.android.gms.iid;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import java.io.IOException;
import java.util.UUID;

public class InstanceID {
    private final SharedPreferences store;

    private InstanceID(Context context) {
        store = context.getApplicationContext().getSharedPreferences("gcm.instanceid", Context.MODE_PRIVATE);
    }

    public static InstanceID getInstance(Context context) {
        return new InstanceID(context);
    }

    // One random id per app install; the token is the sender id and that id.
    public String getToken(String senderId, String scope, Bundle extras) throws IOException {
        String id = store.getString("id", null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            store.edit().putString("id", id).commit();
        }
        return senderId + ":" + id;
    }
}
