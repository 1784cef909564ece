/*
 * Checks a one-time code for the mobile number saved in shared preferences and moves to MainHome2
 * once the number counts as verified. Pressing submit passes the saved number and the typed code
 * to RegistrationVerifyTask. That task sends them as an HTTP GET and, on a success reply, writes
 * "mobiletatus" = "Y" and opens MainHome2. A background thread started in onCreate checks the same
 * preference every 400 ms and navigates when it reads "Y", so the screen also moves on if the flag
 * was already set. onDestroy sets destroyed, which stops that thread.
 */
package in.ixdaro;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MobileOtp extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    /**
     * Written by onDestroy on the main thread and read by the polling thread and its posted
     * runnable; volatile makes the write visible to them without locking.
     */
    volatile boolean destroyed;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mobile_otp);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button btn = findViewById(R.id.submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                EditText otp=findViewById(R.id.otpnumber);
                String otpd = otp.getText().toString();
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                // Falls back to an empty string when no number was saved, and the request is still
                // sent with an empty p1.
                String mobiled = settings.getString("mobile", "");
                // Each tap starts a new task, so repeated presses send repeated requests.
                new RegistrationVerifyTask().execute(mobiled,otpd);

            }
        });

        // Polls the verification flag and moves on once it is set, unless the screen has already moved on or is gone
        Thread t = new Thread() {
            // Counts polls; at 400 ms each, the limit of 5000 ends the loop after about 2000
            // seconds, roughly 33 minutes.
            int i=0;
            public void run() {
                while (i < 5000 && !destroyed) {
                    try {

                        sleep(400);
                        i += 1;

                        // The preferences are read again on every pass, so a value written later
                        // with apply() by RegistrationVerifyTask is seen on a following poll.
                        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                        String rega = settings.getString("mobiletatus", "N");

                        // The default "N" means an absent key counts as not verified.
                        if (rega.equals("Y")) {
                            runOnUiThread(new Runnable() {
                                public void run() {
                                    // Checked again on the UI thread because the activity may
                                    // finish or be destroyed between posting and running; if the
                                    // task already called finish(), this keeps a second MainHome2
                                    // from starting.
                                    if (!isFinishing() && !destroyed) {
                                        Intent ii = new Intent(getApplicationContext(), MainHome2.class);
                                        startActivity(ii);
                                        finish();
                                    }
                                }
                            });
                            // Stops after the first "Y", so navigation is posted only once.
                            break;
                        }
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }
        };
        t.start();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The poller sees this on its next check, up to 400 ms later.
        destroyed = true;
    }

    /**
     * Declared as an inner class so onPostExecute can call the activity's getSharedPreferences,
     * startActivity and finish.
     */
    public class RegistrationVerifyTask extends AsyncTask<String, Void, String> {

        String mobile,email,name,password;

        @Override
        protected void onPostExecute(String json) {
                // On failure doInBackground returns "" rather than null, so this check passes; new
                // JSONObject("") then throws, and the exception is caught and logged with nothing
                // shown.
                if (json != null) {
                try {

                    JSONObject jsonObjectall = new JSONObject(json);
                    // Expects {"item":[...]}; in each entry, p1 equal to "1" means success, and
                    // otherwise p2 holds a message that is shown as a toast.
                    JSONArray user = jsonObjectall.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject obj = user.getJSONObject(i);

                        // toString() lets a numeric 1 and a string "1" match alike; if several
                        // entries succeed, each one starts MainHome2 again.
                        if(obj.get("p1").toString().equals("1")) {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            settings.edit().putString("mobiletatus","Y").apply();
                            Intent intent = new Intent(getApplicationContext(), MainHome2.class);
                            // If a MainHome2 is already in the task, the activities above it are
                            // cleared instead of a new copy being stacked on top.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else
                        {
                            Toast.makeText(getApplicationContext(), obj.get("p2").toString(), Toast.LENGTH_LONG).show();
                        }


                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }

            }
        }

        @Override
        protected String doInBackground(String... params) {

            String data = "";

            try {
                // Both values are URL-encoded as UTF-8, so '&' or '=' in the code cannot split the
                // query; for example "12 34" is sent as "12+34".
                String link = "http://caterer.example/res/mobileotpverify.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.connect();
                // getInputStream throws for HTTP error statuses such as 404, which lands in the
                // catch and gives an empty result.
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";

                    // readLine drops line breaks, so a reply spread over several lines is joined
                    // into one string before parsing.
                    while ((line = reader.readLine()) != null) {
                        data += line;
                    }
                    return data;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Any exception leaves data as "", never null.
            return data;
        }


    }
}
