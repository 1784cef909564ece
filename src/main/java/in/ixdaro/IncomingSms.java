/*
 * Broadcast receiver that reads incoming SMS bodies and, when one contains either of two fixed
 * phrases, cuts a code from the text after the first colon. The longer phrase starts a login check
 * with the mobile number saved in the "Preference" file; a success stores the profile and
 * "autologin". The shorter phrase starts a registration check that sets "mobiletatus" to "Y". Both
 * checks are GET requests run in AsyncTasks, whose replies are handled on the main thread through
 * the context kept in con.
 */
package in.ixdaro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.telephony.SmsManager;
import android.telephony.SmsMessage;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IncomingSms extends BroadcastReceiver {

    public static final String PREFS_NAME = "Preference";
    /**
     * Set on each receive and read later by the tasks' onPostExecute, after onReceive has
     * returned, to reach the preferences.
     */
    Context con;
    final SmsManager sms = SmsManager.getDefault();

    @Override
    public void onReceive(Context context, Intent intent) {
        int apiVersion;
        apiVersion = Build.VERSION.SDK_INT;
        // The whole handler runs only when the device's API level is not 23 (Android M); on that
        // level every message is ignored.
        if (apiVersion != Build.VERSION_CODES.M) {
            con = context;
            final Bundle bundle = intent.getExtras();
            try {
                if (bundle != null) {
                    final Object[] pdusObj = (Object[]) bundle.get("pdus");
                    String message = "";
                    for (int i = 0; i < pdusObj.length; i++) {
                        SmsMessage currentMessage;
                        currentMessage = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
                        String phoneNumber = currentMessage.getDisplayOriginatingAddress();

                        // message holds the body of one PDU at a time. The test indexOf(...) > 0
                        // needs the phrase to start after position 0. The longer phrase is tested
                        // first because it contains the shorter one; if the tests were swapped, a
                        // login message would take the registration branch.
                        message = currentMessage.getDisplayMessageBody();

                        // Login OTP: six characters after the colon
                        if (message.indexOf("Team Sunrise Kitchen") > 0) {
                            String otp = "";
                            // For a body like "OTP: 123456 ..." the first colon is at index 3, so
                            // substring(5, 11) gives "123456". With no colon, indexOf returns -1
                            // and the result is substring(1, 7); a body that is too short throws,
                            // and the outer catch prints it.
                            otp = message.substring(message.indexOf(":") + 2, message.indexOf(":") + 8);
                            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            String strUserName = settings.getString("mobile", "");
                            // The code is saved as "password" before verification, so it stays
                            // stored even if the login check fails.
                            settings.edit().putString("password", otp).apply();
                            LoginVerifyTask loginTask = new LoginVerifyTask();
                            loginTask.execute(strUserName, otp);
                        // Registration OTP: four characters after the colon
                        } else if (message.indexOf("Sunrise Kitchen") > 0) {
                            String otp = "";
                            // Same extraction with four characters: in "code: 4821 ..." the colon
                            // is at index 4, so substring(6, 10) gives "4821".
                            otp = message.substring(message.indexOf(":") + 2, message.indexOf(":") + 6);
                            SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            String strUserName = settings.getString("mobile", "");
                            RegistrationVerifyTask rVerifyTask = new RegistrationVerifyTask();
                            rVerifyTask.execute(strUserName, otp);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    public class LoginVerifyTask extends AsyncTask<String, Void, String> {

        String mobile, password;

        @Override
        protected void onPostExecute(String json) {

            if (json != null) {
                try {
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);

                        String result = j2.get("p1").toString();

                        // A "-1" entry returns at once, skipping any later entries; values other
                        // than "1" and "-1" are passed over.
                        if (result.equals("-1")) {
                            return;
                        } else if (result.equals("1")) {
                            SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Each apply() writes every edit made on this editor so far, so the
                            // repeated calls leave the same final state as a single apply after
                            // the last put.
                            editor.putString("mobile", mobile).apply();
                            editor.putString("password", password).apply();
                            editor.putString("name", j2.get("p2").toString()).apply();
                            editor.putString("userstatus", j2.get("p3").toString()).apply();
                            // The key is spelled "mobiletatus" here and in RegistrationVerifyTask,
                            // and anything reading it must use that exact spelling.
                            editor.putString("mobiletatus", j2.get("p4").toString()).apply();
                            editor.putString("emailstatus", j2.get("p5").toString()).apply();
                            editor.putString("email", j2.get("p6").toString()).apply();
                            editor.putString("utype", j2.get("p7").toString()).apply();
                            editor.putString("homeaddress", j2.get("p8").toString()).apply();
                            editor.putString("autologin", "true").apply();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }

        }

        @Override
        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            mobile = params[0];
            password = params[1];
            try {

                // URLEncoder escapes reserved characters in both values, so a code containing & or
                // = cannot split the query.
                String u = "http://foodorders.example/res/login.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8");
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
                    tempdata = buffer;
                    return tempdata;
                } else {
                    return tempdata;
                }
            } catch (Exception e) {
                // The partial or empty text is returned, never null, so onPostExecute reaches the
                // parser; an empty body throws JSONException there and is only printed.
                e.printStackTrace();
                tempdata = buffer;
                return tempdata;
            }
        }
    }

    /**
     * Sends the saved number and the four-character code; only an entry with p1 equal to "1"
     * changes any state.
     */
    public class RegistrationVerifyTask extends AsyncTask<String, Void, String> {
        String mobile, password, name, email;

        @Override
        protected void onPostExecute(String json) {

            if (json != null) {
                try {
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            SharedPreferences settings = con.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                            // Writes "Y" to the same "mobiletatus" key that LoginVerifyTask fills
                            // from p4.
                            settings.edit().putString("mobiletatus", "Y").apply();
                        }

                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }


        }

        @Override
        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {

                // Same request shape as the login check, with both values URL-encoded; a failure
                // returns the text read so far.
                String u = "http://foodorders.example/res/mobileotpverify.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8");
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

                    tempdata = buffer;
                    return tempdata;
                } else {
                    return tempdata;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
                return tempdata;
            }


        }
    }

}
