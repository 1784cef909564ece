/*
 * Collects a new user's name, email, mobile and password, checks them locally, and sends them with
 * a device identifier for registration. Each time the screen resumes, it fills the email from the
 * first device account that matches a few endings and the mobile from the SIM's line number. The
 * submit listener flags only the first failing field and starts RegistrationVerifyTask only when
 * every check passes. On a success status the task stores the details, sets the user type and
 * moves on to MobileOtp.
 */
package in.ixdaro;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.telephony.TelephonyManager;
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
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Register extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);


        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Keeps the keyboard closed when the screen opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        Button submit=findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "none" is sent when no device ID is available; getDeviceId throws without
                // phone-state permission, and the empty catch keeps the fallback.
                String android_id="none";
                try
                {
                    TelephonyManager telephonyManager = ((TelephonyManager)getSystemService(
                            Context.TELEPHONY_SERVICE));
                    android_id = telephonyManager.getDeviceId();
                    if (android_id == null) android_id = "none";
                }
                catch(Exception e)
                {
                }

                String fullname= ((EditText) findViewById(R.id.fullname)).getText().toString();
                String emailid= ((EditText) findViewById(R.id.emailid)).getText().toString();
                String mobileno= ((EditText) findViewById(R.id.mobileno)).getText().toString();
                String password= ((EditText) findViewById(R.id.password)).getText().toString();


                // Checks run in a fixed order and stop at the first failure: all four emptiness
                // checks come first, then name, mobile, email format and a minimum password length
                // of five. For example, a valid name with mobile 12345 and an empty password flags
                // the password, not the mobile.
                if(fullname.length()==0)
                {
                    ((EditText) findViewById(R.id.fullname)).setError("Enter Name");
                }
                else if(emailid.length()==0)
                {
                    ((EditText) findViewById(R.id.emailid)).setError("Enter Email Id");
                }
                else if(mobileno.length()==0)
                {
                    ((EditText) findViewById(R.id.mobileno)).setError("Enter Mobile Number");
                }
                else if(password.length()==0)
                {
                    ((EditText) findViewById(R.id.password)).setError("Enter Password");
                }
                else if(!isValidName(fullname))
                {
                    ((EditText) findViewById(R.id.fullname)).setError("Enter Valid Name");
                }
                else if(!isValidMobileNumber(mobileno))
                {
                    ((EditText) findViewById(R.id.mobileno)).setError("Enter Valid Mobile Number");
                }
                else if(!isValidEmailAddress(emailid))
                {
                    ((EditText) findViewById(R.id.emailid)).setError("Enter Valid Email Id");
                }
                else if(password.length()<5)
                {
                    ((EditText) findViewById(R.id.password)).setError("Enter Valid Password");
                }
                else{
                    // Created before the task starts because onPostExecute dismisses it without a
                    // null check.
                    pDialog = new ProgressDialog(Register.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    // Order: name, email, mobile, password, device ID; doInBackground keeps the
                    // first four for onPostExecute.
                    new RegistrationVerifyTask().execute(fullname,emailid,mobileno,password,android_id);
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // This runs on every return to the screen, so matching values replace whatever the fields
        // hold each time.
        super.onResume();

        try{

            AccountManager am = AccountManager.get(getApplicationContext());
            // A missing account permission throws, and the catch below then skips only the email
            // prefill.
            Account[] accounts = am.getAccounts();
            for(Account ac : accounts) {
                String acname = ac.name;
                String email="";
                // Only names ending in .com or @yahoo.co.in are taken; any other name leaves email
                // empty.
                if(acname.endsWith("@gmail.com") ||acname.endsWith("@yahoo.com") || acname.endsWith("@hotmail.com") || acname.endsWith("@yahoo.co.in") || acname.endsWith(".com")) {
                    email=acname;
                }
                // A non-matching account leaves email empty and fails this test; the first account
                // that passes is used, and the loop stops.
                if(email.length()>5)
                {
                    ((EditText) findViewById(R.id.emailid)).setText(email);
                    break;
                }
            }
        }catch(Exception e){e.printStackTrace();}

        try{
            // getLine1Number may be null or shorter than ten characters; either case throws and
            // the catch leaves the field unchanged. For +919876543210 the last ten characters,
            // 9876543210, are kept.
            TelephonyManager tMgr =(TelephonyManager)getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
            ((EditText) findViewById(R.id.mobileno)).setText(tMgr.getLine1Number().substring(tMgr.getLine1Number().length()-10));
        }catch(Exception e){e.printStackTrace();}
    }

    /**
     * The anchored pattern accepts one or more letters from any script, spaces, dots, apostrophes
     * and hyphens; "Anne-Marie O'Neil" passes and "R2D2" fails.
     */
    public static boolean isValidName(String name){
        String nameRegEx = "^[\\p{L} .'-]+$";
        Pattern pattern = Pattern.compile(nameRegEx);
        Matcher matcher = pattern.matcher(name);
        return matcher.find();
    }

    public static boolean isValidEmailAddress(String emailAddress){
        String emailRegEx = "^[A-Za-z0-9._%+\\-]+@[A-Za-z0-9.\\-]+\\.[A-Za-z]{2,4}$";
        Pattern pattern = Pattern.compile(emailRegEx);
        Matcher matcher = pattern.matcher(emailAddress);
        return matcher.find();
    }

    /**
     * Exactly ten digits starting with 7, 8 or 9; 9876543210 passes, while 6876543210 and
     * 987654321 fail.
     */
    public static boolean isValidMobileNumber(String mobilenumber){
        String mobileRegEx = "^[7-9][0-9]{9}$";
        Pattern pattern = Pattern.compile(mobileRegEx);
        Matcher matcher = pattern.matcher(mobilenumber);
        return matcher.find();
    }

    public class RegistrationVerifyTask extends AsyncTask<String,Void,String> {
        /**
         * These four fields are set in doInBackground and read in onPostExecute, which AsyncTask
         * runs on the main thread afterwards with those writes visible.
         */
        String name;
        String email;
        String mobile;
        String password;
        protected void onPostExecute(String json)
        {
            // The dialog is dismissed before parsing, so it closes even when the reply is empty.
            pDialog.dismiss();
            pDialog=null;

            if(json!=null){
                try{ JSONArray user = null;
                    JSONObject jsnobject = new JSONObject(json);
                    user = jsnobject.getJSONArray("item");

                    // reading the json array weather it is succed or failed
                    for (int i = 0; i < user.length(); i++) {
                        String logstatus="";
                        JSONObject c = user.getJSONObject(i);
                        logstatus=c.get("p1").toString();
                        // On success the entered details become the stored login, replacing any
                        // earlier mobile and password, and utype is set to user.
                        if(logstatus.equals("1"))
                        {
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();

                            editor.putString("name", name).apply();
                            editor.putString("email", email).apply();
                            editor.putString("mobile", mobile).apply();
                            editor.putString("password", password).apply();
                            editor.putString("utype", "user").apply();


                            // CLEAR_TOP plus finish keeps back navigation from returning to this
                            // form.
                            Intent intent = new Intent (getApplicationContext(),MobileOtp.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            Register.this.finish();
                        }
                        else{
                            // On a non-success status the p2 key carries the server's message
                            // text.
                            Toast.makeText(getApplicationContext(), c.get("p2").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... params) {

            // Saved so that onPostExecute stores the values that were sent, not the current field
            // text.
            name = params[0];
            email = params[1];
            mobile = params[2];
            password = params[3];
            String tempdata="";
            String buffer = "";
            try {
                // The device ID goes as p5 and is URL-encoded like the rest, so the literal text
                // none is sent when no ID is available.
                String u = "http://foodservice.example/res/register.php?p1=" + URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8");
                URL url = new URL(u);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                InputStream is = conn.getInputStream();
                if (is != null) {
                    InputStreamReader isReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isReader);
                    String line = "";
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            tempdata = buffer;
            return tempdata;
        }
    }
}
