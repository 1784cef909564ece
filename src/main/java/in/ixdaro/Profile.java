/*
 * Shows and edits the signed-in user's profile. On creation it reads the stored mobile and
 * password from the shared "Preference" store. If the mobile is shorter than ten characters it
 * leaves at once; otherwise GetDataTask fetches the profile and fills four text fields. The submit
 * button sends the edited fields through UpdateProfileTask, which on success copies them into the
 * store and opens the next screen. Both tasks make an HTTP GET on a background thread and parse an
 * object whose "item" array holds entries with a "p1" status, where "1" means success.
 */
package in.ixdaro;

import android.app.ProgressDialog;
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

public class Profile extends AppCompatActivity {
    Context context;
    /**
     * Shown while GetDataTask runs; that task's onPostExecute dismisses it and clears the field.
     */
    ProgressDialog pDialog;
    /**
     * Replaced on every submit tap just before the UpdateProfileTask is created, which is the
     * moment the task reads it.
     */
    ProgressDialog pDialog2;
    /**
     * Name of the shared preference file these screens read and write; every screen must use the
     * same value to see the others' keys.
     */
    public static final String PREFS_NAME = "Preference";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);

        // Keeps the keyboard closed when the screen opens, even though it starts on editable
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        // Works only because setSupportActionBar has just installed the toolbar as the action bar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // A missing key yields an empty string, so a logged-out state reaches the length check
        // below as a zero-length mobile.
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String mobile=settings.getString("mobile","");
        String password=settings.getString("password","");

        // Anything shorter than ten characters, including the empty default, ends the activity
        // before any dialog, task or click listener is set up.
        if(mobile.length()<10)
        {
            this.finish();
            return;
        }

        // The dialog must exist before the task starts because onPostExecute dismisses it without
        // a null check.
        pDialog = new ProgressDialog(Profile.this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        // doInBackground receives these as params[0] (mobile) and params[1] (password).
        new GetDataTask().execute(mobile,password);


        Button submit=findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {


                // The mobile is read from the store again at tap time rather than captured from
                // onCreate.
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String mobile=settings.getString("mobile","");
                String name= ((EditText) findViewById(R.id.fullname)).getText().toString();
                String email= ((EditText) findViewById(R.id.emailid)).getText().toString();
                String city= ((EditText) findViewById(R.id.city)).getText().toString();
                String homeaddress= ((EditText) findViewById(R.id.homeaddress)).getText().toString();


                pDialog2 = new ProgressDialog(Profile.this);
                pDialog2.setMessage("Loading...");
                pDialog2.show();

                // The order matters: doInBackground sends these five values as query parameters p1
                // to p5 in exactly this order.
                new UpdateProfileTask().execute(mobile,name,email,city,homeaddress);
            }
        });

    }
    public class GetDataTask extends AsyncTask<String,Void,String> {
        protected void onPostExecute(String json)
        {
            // The dialog is dismissed before parsing so the spinner closes even when the reply is
            // empty or malformed.
            pDialog.dismiss();
            pDialog=null;
            // doInBackground never returns null, so this always passes; an empty reply from a
            // failed request makes the JSONObject constructor throw, and the catch below only logs
            // it.
            if(json!=null){
                try{ JSONArray user = null;
                    // making entire json accessable by json array
                    JSONObject jsnobject = new JSONObject(json);

                    // getJSONArray throws if "item" is absent or is not an array, which also lands
                    // in the catch.
                    user = jsnobject.getJSONArray("item");

                    // reading the json array weather it is succed or failed
                    for (int i = 0; i < user.length(); i++) {
                        String logstatus="";
                        JSONObject c = user.getJSONObject(i);

                        // get followed by toString accepts the status as a number or a string, so
                        // 1 and "1" both match.
                        logstatus=c.get("p1").toString();
                        if(logstatus.equals("1"))
                        {
                            // In replies p2 to p6 carry name, email, home address, mobile and
                            // city, an order that differs from the one used when sending.
                            String fullname=c.get("p2").toString();
                            String emailid=c.get("p3").toString();
                            String homeaddress=c.get("p4").toString();
                            String mobileno=c.get("p5").toString();
                            String city=c.get("p6").toString();

                            ((EditText) findViewById(R.id.fullname)).setText(fullname);
                            ((EditText) findViewById(R.id.emailid)).setText(emailid);
                            ((EditText) findViewById(R.id.homeaddress)).setText(homeaddress);
                            ((EditText) findViewById(R.id.city)).setText(city);
                        }
                        else{
                                // On a non-success status the same p2 key carries the server's
                                // message text, shown as a long toast.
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

            String tempdata="";
            String buffer = "";
            try {
                // Both values are URL-encoded as UTF-8 so characters such as & or spaces cannot
                // split the query; for mobile 9876543210 and password "ab c" the query ends
                // p1=9876543210&p2=ab+c.
                String u = "http://foodservice.example/res/gprofile.php?p1=" + URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(u);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                 conn.setRequestMethod("GET");
                conn.connect();

                // For an HTTP error status getInputStream throws, so the catch runs and buffer
                // stays empty.
                InputStream is = conn.getInputStream();
                if (is != null) {
                    InputStreamReader isReader = new InputStreamReader(is);
                    BufferedReader reader = new BufferedReader(isReader);
                    String line = "";
                    // readLine drops line breaks, so a multi-line reply is joined into one string;
                    // the JSON still parses because line breaks can only sit between tokens.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                // Any failure, such as no network, is logged, and whatever was read so far is
                // returned instead of an exception.
                e.printStackTrace();
            }
            tempdata = buffer;
            return tempdata;
        }
    }

    public class UpdateProfileTask extends AsyncTask<String,Void,String> {
        // each task dismisses the dialog shown for it, not the one a later tap shows
        ProgressDialog pDialog2 = Profile.this.pDialog2;
        protected void onPostExecute(String json)
        {
            pDialog2.dismiss();
            pDialog2=null;
            // A missing lastactivity key defaults to Login, which takes the UserProfile branch
            // below.
            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
            String lastActivity=settings.getString("lastactivity","Login").toString();
            if(json!=null){
                try{ JSONArray user = null;
                    JSONObject jsnobject = new JSONObject(json);
                    user = jsnobject.getJSONArray("item");

                    // reading the json array weather it is succed or failed
                    for (int i = 0; i < user.length(); i++) {
                        String logstatus="";
                        JSONObject c = user.getJSONObject(i);

                        logstatus=c.get("p1").toString();
                        if(logstatus.equals("1"))
                        {

                            // The fields are read again when the reply arrives, so the store gets
                            // what the screen shows at that moment.
                            String name= ((EditText) findViewById(R.id.fullname)).getText().toString();
                            String email= ((EditText) findViewById(R.id.emailid)).getText().toString();
                            String city= ((EditText) findViewById(R.id.city)).getText().toString();
                            String homeaddress= ((EditText) findViewById(R.id.homeaddress)).getText().toString();

                            // Each apply writes every edit pending on this editor; the mobile and
                            // password keys are left unchanged.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("name", name).apply();
                            editor.putString("email", email).apply();
                            editor.putString("city", city).apply();
                            editor.putString("homeaddress", homeaddress).apply();

                            // Only the exact value paymentoption leads to SelectPaymentOption; any
                            // other value leads to UserProfile.
                            if(lastActivity.equals("paymentoption")){
                                Intent intent = new Intent (getApplicationContext(),SelectPaymentOption.class);
                                // CLEAR_TOP removes the activities above an existing instance of
                                // the target, and this one finishes too, so back does not return
                                // to the form.
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Profile.this.finish();
                            }
                            else{
                                Intent intent = new Intent(getApplicationContext(),UserProfile.class);
                                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                                startActivity(intent);
                                Profile.this.finish();
                            }
                        }
                        else{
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

            String tempdata="";
            String buffer = "";
            try {
                // p1 to p5 are mobile, name, email, city and home address, in the order passed by
                // the submit listener.
                String u = "http://foodservice.example/res/cprofile.php?p1=" + URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8");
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
