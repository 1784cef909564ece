// Stand-in for Google Play services GCM (com.google.android.gms:play-services-gcm), which can't be
// had here. Only the members the app calls; written from the app's callers.
package com.google.android.gms.gcm;

public class GoogleCloudMessaging {
    public static final String INSTANCE_ID_SCOPE = "GCM";
}
