/*
 * Signs the user in with a mobile number and password. Once both fields are non-empty, a progress
 * dialog is shown and LoginVerifyTask sends them to the login endpoint off the main thread. A
 * reply with status "-1" shows the server's message. Status "1" saves the profile to the
 * "Preference" shared preferences and chooses the next screen: MobileOtp if the mobile is not
 * verified, otherwise a screen picked from the "lastactivity" preference, with MainHome2 as the
 * default. Buttons also open Register and ForgotPassword.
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
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Login extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the soft keyboard hidden when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button submit = findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mobileno = ((EditText) findViewById(R.id.mobileno)).getText().toString();
                String password = ((EditText) findViewById(R.id.password)).getText().toString();

                // Fields are checked in order: only the first empty one gets an error, and no
                // request is sent.
                if (mobileno.length() == 0) {
                    ((EditText) findViewById(R.id.mobileno)).setError("Enter Mobile Number");
                } else if (password.length() == 0) {
                    ((EditText) findViewById(R.id.password)).setError("Enter Password");
                } else {
                    // Kept in a field so onPostExecute can dismiss it.
                    pDialog = new ProgressDialog(Login.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();
                    // Mobile goes first and password second, matching params[0] and params[1] in
                    // doInBackground.
                    new LoginVerifyTask().execute(mobileno, password);
                }
            }
        });

        findViewById(R.id.register).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), Register.class));
            }
        });

        findViewById(R.id.forgotpassword).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getApplicationContext(), ForgotPassword.class));
            }
        });
    }

    public class LoginVerifyTask extends AsyncTask<String, Void, String> {
        String mobile, password;

        @Override
        protected String doInBackground(String... params) {
            // Kept on the task so onPostExecute can save them once the server accepts them.
            mobile = params[0];
            password = params[1];
            String buffer = "";
            try {

                // URLEncoder uses form encoding: a space becomes "+" and a literal "+" becomes
                // "%2B".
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
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                // On failure the text read so far, possibly "", is returned. Parsing it then
                // throws and is logged, so the dialog closes with no message.
                e.printStackTrace();
            }
            return buffer;
        }

        @Override
        protected void onPostExecute(String result) {
            // The try covers a dialog that is already null or whose window is gone.
            try {
                pDialog.dismiss();
                pDialog = null;
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (result != null) {
                try {
                    JSONObject js = new JSONObject(result);
                    JSONArray user = js.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject entry = user.getJSONObject(i);
                        String result2 = entry.get("p1").toString();
                        // A "-1" entry shows its p2 text as the error message and stops the loop.
                        if (result2.equals("-1")) {
                            Toast.makeText(getApplicationContext(), entry.get("p2").toString(), Toast.LENGTH_LONG).show();
                            break;
                        }
                        // Entries with status "1" carry the profile: p2 name, p3 user status, p4
                        // mobile status, p5 email status, p6 email, p7 user type, p8 home address.
                        if (result2.equals("1")) {
                            String mobilestatus = entry.get("p4").toString();

                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Every put goes through the same editor, so each apply writes all the
                            // values put so far.
                            editor.putString("mobile", mobile).apply();
                            editor.putString("password", password).apply();
                            editor.putString("name", entry.get("p2").toString()).apply();
                            editor.putString("userstatus", entry.get("p3").toString()).apply();
                            // Stored under this key exactly as spelled; readers must use the same
                            // string.
                            editor.putString("mobiletatus", mobilestatus).apply();
                            editor.putString("emailstatus", entry.get("p5").toString()).apply();
                            editor.putString("email", entry.get("p6").toString()).apply();
                            editor.putString("utype", entry.get("p7").toString()).apply();
                            editor.putString("homeaddress", entry.get("p8").toString()).apply();

                            // back to the screen that sent the user here
                            String lastactivity = settings.getString("lastactivity", "");
                            // Stays MainHome2 when "lastactivity" is empty or matches none of the
                            // names below.
                            Class<?> next = MainHome2.class;
                            // Mobile verification comes first: any status other than "Y" goes to
                            // MobileOtp. For example, status "N" with lastactivity "cart" still
                            // opens MobileOtp.
                            if (!mobilestatus.equals("Y")) {
                                next = MobileOtp.class;
                            } else if (lastactivity.equals("cart") || lastactivity.equals("itemlist")) {
                                next = SelectPaymentOption.class;
                            } else if (lastactivity.equals("tablebooking")) {
                                next = TableBookingDetails.class;
                            } else if (lastactivity.equals("room")) {
                                next = RoomDetails.class;
                            } else if (lastactivity.equals("banquet")) {
                                next = BanquetDetails.class;
                            } else if (lastactivity.equals("cateringmenu")) {
                                next = CateringMenuDetails.class;
                            }
                            Intent intent = new Intent(getApplicationContext(), next);
                            // CLEAR_TOP closes activities above an existing instance of the
                            // target, and finish() removes the login screen from the back stack.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
    }
}
