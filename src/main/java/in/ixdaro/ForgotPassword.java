/*
 * Screen where a user enters a mobile number, which is checked locally and then sent in a GET
 * request; each entry of the server's JSON reply is shown as a toast. On a "1" result the number
 * is saved under "mobile" in the "Preference" file, where IncomingSms later reads it, and the
 * screen closes. Meanwhile a background thread polls the same file for "autologin" equal to
 * "true", which IncomingSms's login task writes, and then opens MainHome2. The volatile destroyed
 * flag, set in onDestroy, tells that thread to stop.
 */
package in.ixdaro;

import android.app.ProgressDialog;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ForgotPassword extends AppCompatActivity {

    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;
    /**
     * volatile so the polling thread sees the write made on the main thread in onDestroy without
     * further synchronisation.
     */
    volatile boolean destroyed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgot_password);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button buttonSubmit = findViewById(R.id.submit);

        buttonSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                String mobileNumber = ((EditText) findViewById(R.id.mobilenumber)).getText().toString();

                // An empty field and a malformed number each put an error on the field and send
                // nothing; only a number passing isValidMobileNumber starts a request.
                if (mobileNumber.length() == 0) {
                    ((EditText) findViewById(R.id.mobilenumber)).setError("Enter Mobile Number");
                } else if (!ForgotPassword.isValidMobileNumber(mobileNumber)) {
                    ((EditText) findViewById(R.id.mobilenumber)).setError("Enter Valid Mobile Number");
                } else {
                    // Kept in the field so ForgotPasswordTask.onPostExecute can dismiss it when
                    // the reply arrives.
                    pDialog = new ProgressDialog(ForgotPassword.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();
                    ForgotPasswordTask task = new ForgotPasswordTask();
                    task.execute(mobileNumber);
                }
            }
        });

        // Polls the preferences for about 5 seconds while the screen lives and moves on to the home screen once auto-login is set
        Thread t = new Thread() {

            @Override
            public void run() {
                int waited = 0;
                // Checks every 400 ms while waited is below 5000, so there are at most 13 checks,
                // the last after 5200 ms.
                while (waited < 5000 && !destroyed) {
                    try {
                        sleep(400);
                        waited += 400;
                        SharedPreferences settings = getApplicationContext().getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                        String strAutologin=settings.getString("autologin","N");
                        // destroyed is tested again after the sleep so a screen already torn down
                        // does not launch MainHome2; finish then closes this screen and break ends
                        // the loop.
                        if (strAutologin.equals("true") && !destroyed){
                            Intent ii=new Intent(getApplicationContext(),MainHome2.class);
                            startActivity(ii);
                            finish();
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
        destroyed = true;
    }

    /**
     * Accepts exactly ten digits starting with 7, 8 or 9: "9876543210" passes, while "6876543210"
     * and the nine-digit "987654321" fail. The anchors make find() require the whole string to
     * match.
     */
    public static boolean isValidMobileNumber(String mobilenumber) {
        String mobileRegEx = "^[7-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(mobileRegEx);
        Matcher matcher = pattern.matcher(mobilenumber);
        return matcher.find();
    }

    /**
     * Sends the number off the main thread and handles the reply on it; doInBackground runs before
     * onPostExecute, so mymobile is set by the time the reply is handled.
     */
    public class ForgotPasswordTask extends AsyncTask<String, Void, String> {
        String mymobile;

        @Override
        protected void onPostExecute(String json) {

            pDialog.dismiss();
            pDialog = null;

            if (json != null) {
                try {
                    // An empty or non-JSON body throws JSONException here, which is caught below,
                    // so a failed request closes the dialog and shows nothing.
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // On "1" the number is saved and the screen finishes, which leads to
                            // onDestroy stopping the poll; the toast uses the application context,
                            // so it still shows after finish.
                            editor.putString("mobile", mymobile).apply();
                            finish();
                            Toast.makeText(getApplicationContext(), j2.get("p2").toString(), Toast.LENGTH_LONG).show();
                        } else {
                            Toast.makeText(getApplicationContext(), j2.get("p2").toString(), Toast.LENGTH_LONG).show();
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
            mymobile = params[0];
            try {

                String u = "http://foodorders.example/res/fpassword.php?p1=" + params[0].replace(" ", "%20");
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
                // On any failure the text read so far, often "", is returned rather than null, so
                // onPostExecute always reaches the parse step.
                e.printStackTrace();
                tempdata = buffer;
                return tempdata;
            }


        }
    }

}
