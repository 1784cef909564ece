/*
 * Fetches a GCM instance-ID token for the configured sender and saves it under "token" in the
 * shared "Preference" file. Intents are handled one at a time on the IntentService worker thread.
 * A failed fetch is logged and leaves any earlier saved token in place.
 */
package in.ixdaro;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import java.io.IOException;

public class MyGcmRegistrationService extends IntentService {

        private static final String TAG = "MyRegistrationService";
        private static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
        public static final String PREFS_NAME = "Preference";
        /**
         * The system creates the service through this no-argument constructor, which uses the
         * class name as the worker thread's name.
         */
        public MyGcmRegistrationService(){
            super(MyGcmRegistrationService.class.getName());
        }

        public MyGcmRegistrationService(String name) {
            super(name);
        }

        @Override
        protected void onHandleIntent(Intent intent) {
            try {
                // Locks on the TAG string constant, which the language interns, so any code that
                // synchronizes on the same literal shares this lock while getToken does network
                // I/O.
                synchronized (TAG) {
                    InstanceID instance = InstanceID.getInstance(this);
                    String token = instance.getToken(GCM_SENDER_ID,
                            GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
                    SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                    settings.edit().putString("token",token).apply();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

}
