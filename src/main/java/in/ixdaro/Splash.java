/*
 * Runs the app's start-up check each time this screen comes to the foreground. It starts two
 * services, then tests connectivity. When offline it shows a persistent snackbar whose action
 * opens system settings. When online, a stored mobile number sends the saved mobile and password
 * to LoginVerifyTask in the background, while a progress dialog is shown. With no stored number,
 * the guest defaults are written and MainHome2 opens. The task parses the JSON reply on the UI
 * thread, stores the profile in the shared "Preference" file, and routes to MainHome2 or
 * MobileOtp. pDialog is the state shared between verify and the task.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.TextView;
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

public class Splash extends AppCompatActivity {
    /**
     * Preference file name; TableBookingDetails and TableBookingHome open the same file, so keys
     * written here such as "mobile", "password" and "branchid" are read there.
     */
    public static final String PREFS_NAME = "Preference";
    /**
     * Created and shown in verify just before the login task starts; onPostExecute dismisses it
     * and sets it back to null.
     */
    ProgressDialog pDialog;
    private CoordinatorLayout coordinatorLayout;

    @Override
    protected void onResume() {
        super.onResume();
        // Both services are started on every resume, not only the first, and verify runs after
        // them each time.
        startService(new Intent(this, MyGcmRegistrationService.class));
        startService(new Intent(getApplicationContext(), GcmTokenUpdateService.class));
        // Running verify here rather than in onCreate means that returning from the settings
        // screen opened by RETRY repeats the connectivity check.
        verify();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        coordinatorLayout = findViewById(R.id.coordinatorLayout);
    }

    void verify() {
        if (!isOnline(Splash.this)) {

            // LENGTH_INDEFINITE keeps the message up until its action is used, so the user cannot
            // proceed offline.
            Snackbar snackbar = Snackbar
                    .make(coordinatorLayout, "No internet connection!", Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Opens the system settings; when the user comes back, onResume calls
                            // verify again.
                            Intent i = new Intent(Settings.ACTION_SETTINGS);
                            startActivityForResult(i, 0);
                        }
                    });
            // Changing action button text color
            snackbar.setActionTextColor(Color.WHITE);
            // Changing background and message text color
            View sbView = snackbar.getView();
            sbView.setBackgroundColor(Color.parseColor("#ff4e00"));
            TextView textView = sbView.findViewById(R.id.snackbar_text);
            textView.setTextColor(Color.WHITE);
            snackbar.show();
        } else {
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            String mobile = settings.getString("mobile", "");
            String password = settings.getString("password", "");
            // A stored number needs at least ten characters to count as logged in; the "" default
            // has length 0 and takes the guest path.
            if (mobile.length() > 9) {
                pDialog = new ProgressDialog(this);
                pDialog.setMessage("Loading...");
                pDialog.show();
                LoginVerifyTask task = new LoginVerifyTask();
                task.execute(mobile, password);
            } else {
                // Guest path: blank credentials and user type "user" are written so later screens
                // see a logged-out user.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("mobile", "").apply();
                editor.putString("password", "").apply();
                editor.putString("utype", "user").apply();
                editor.putString("lastactivity","splash").apply();
                // Whatever the stored branch id, both branches set it to "1", open MainHome2 with
                // CLEAR_TOP and finish this screen so Back does not return here.
                if (settings.getString("branchid", "no").toString().equals("no")) {
                    editor.putString("branchid", "1").apply();
                    Intent intent = new Intent(getApplicationContext(), MainHome2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
                else {
                    editor.putString("branchid", "1").apply();
                    Intent intent = new Intent(getApplicationContext(), MainHome2.class);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    startActivity(intent);
                    finish();
                }
            }
        }

    }

    /**
     * Returns true only when an active network exists and reports connected; getActiveNetworkInfo
     * gives null when there is no network, which counts as offline.
     */
    public boolean isOnline(Context c) {
        ConnectivityManager cm = (ConnectivityManager) c.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo ni = cm.getActiveNetworkInfo();
        if (ni != null && ni.isConnected()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Verifies the stored credentials in the background; mobile and password are kept in fields so
     * onPostExecute can write them back after a successful check.
     */
    public class LoginVerifyTask extends AsyncTask<String, Void, String> {
        String name, email;
        String mobile, password;

        @Override
        protected String doInBackground(String... params) {
            // The argument order is mobile then password, matching task.execute(mobile, password)
            // in verify.
            mobile = params[0];
            password = params[1];
            String tempdata = "";
            String buffer = "";
            try {

                // Both values are URL-encoded as UTF-8, so a "+" in the number is sent as %2B
                // instead of being read as a space.
                String u = "http://booking-api.example/res/login.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(
                            new InputStreamReader(is));
                    String line = "";
                    // readLine drops line breaks, so a multi-line reply is joined into one string,
                    // which is still valid JSON text.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                // If nothing was read, "" is returned; parsing that fails in onPostExecute, so the
                // user stays on this screen with no navigation.
                e.printStackTrace();
                // keep whatever was read before the failure
                tempdata = buffer;
            }
            return tempdata;
        }

        @Override
        protected void onPostExecute(String result) {
            try {
                // The dialog is dismissed before parsing, so it closes whether or not the reply is
                // usable.
                pDialog.dismiss();
                pDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                try {
                    JSONObject js = new JSONObject(result);
                    JSONArray user = js.getJSONArray("item");

                    // Only two p1 codes act: "-1" shows the server message in p2 as a toast and
                    // stops the loop, and "1" saves the profile and navigates. Any other code is
                    // ignored.
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject entry = user.getJSONObject(i);
                        String result2 = entry.get("p1").toString();
                        if (result2.equals("-1")) {
                            Toast.makeText(getApplicationContext(), entry.get("p2").toString(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        if (result2.equals("1")) {
                            name = entry.get("p2").toString();
                            String userstatus = entry.get("p3").toString();
                            String mobilestatus = entry.get("p4").toString();
                            String emailstaus = entry.get("p5").toString();
                            email = entry.get("p6").toString();
                            String utype = entry.get("p7").toString();
                            String haddress = entry.get("p8").toString();

                            // Profile fields p2 to p8 map onto the preference keys below. Keys are
                            // kept exactly as other screens read them, including "mobiletatus".
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("mobile", mobile).apply();
                            editor.putString("password", password).apply();
                            editor.putString("name", name).apply();
                            editor.putString("userstatus", userstatus).apply();
                            editor.putString("mobiletatus", mobilestatus).apply();
                            editor.putString("emailstatus", emailstaus).apply();
                            editor.putString("email", email).apply();
                            editor.putString("lastactivity","splash").apply();
                            editor.putString("homeaddress", haddress).apply();
                            editor.putString("utype", utype).apply();
                            editor.putString("branchid", "1").apply();
                            // A p4 of "Y" goes straight to MainHome2. Anything else opens
                            // MobileOtp with CLEAR_TOP. Both paths finish this screen.
                            if (mobilestatus.equals("Y")) {
                                Intent intent = new Intent(getApplicationContext(), MainHome2.class);
                                startActivity(intent);
                                finish();
                            } else {
                                Intent intent = new Intent(getApplicationContext(), MobileOtp.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                finish();
                            }
                        }
                    }
                } catch (JSONException js) {
                    // Malformed or empty replies end here; the dialog is already gone and no
                    // screen change happens.
                    js.printStackTrace();
                }
            }
        }
    }
}
