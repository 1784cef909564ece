/*
 * Background service that, on each start, reads the saved mobile number and token from the
 * "Preference" file and sends them, with a fixed version code of 15, in one GET request. Nothing
 * from the reply is stored, and a JSON error is only printed.
 */
package in.ixdaro;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.IBinder;
import android.support.annotation.Nullable;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GcmTokenUpdateService extends Service {
    public static final String PREFS_NAME = "Preference";

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        // Returning null means the service can only be started, not bound.
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Missing keys default to "", so the request still goes out, with an empty p1 or p2.
        String strUserName = settings.getString("mobile", "");
        String strUsertoken = settings.getString("token", "");
        int versionCode = 15;
        GcmTokenUpdate g = new GcmTokenUpdate();
        g.execute(strUserName, strUsertoken,"" + versionCode);
        // START_STICKY asks the system to recreate the service after it is killed, which runs
        // onStartCommand, and so this request, again.
        return START_STICKY;
    }

    public class GcmTokenUpdate extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p2").toString();

                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String buffer = "";
            try {

                // Each value has only its spaces replaced by %20; p3 carries the version code as
                // the text "15".
                String u = "http://foodorders.example/res/ugcm.php?p1=" + params[0].replace(" ", "%20") + "&p2=" + params[1].replace(" ", "%20")+"&p3="+params[2].replace(" ","%20");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }

                    return buffer;
                } else {
                    return buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On an exception the partial or empty text is returned instead of null, so
                // onPostExecute always attempts the parse.
                return buffer;
            }
        }
    }
}
