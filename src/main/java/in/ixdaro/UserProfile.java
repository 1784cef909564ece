/*
 * Shows the signed-in user's profile: the mobile number and photo come from the "Preference"
 * shared preferences, and the name, email and home address from a server lookup. onCreate records
 * this screen as the last activity, fills the local fields, and closes the screen when the saved
 * mobile number is shorter than 10 characters. Otherwise it passes the mobile number and password
 * to GetDataTask. onPostExecute writes each accepted item into the views, or shows the server's
 * message as a toast for a rejected one. Two click handlers open Profile and ProfilePhoto.
 */
package in.ixdaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserProfile extends AppCompatActivity {

    public static final String PREFS_NAME = "Preference";
    /**
     * profileimg is the file name added to the end of the photo folder URL.
     */
    String profileimg, uname;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        final SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // This is saved before the length check, so it is recorded even when the screen closes at
        // once below.
        settings.edit().putString("lastactivity", "profile").apply();
        String par1 = settings.getString("mobile", "");
        String par2 = settings.getString("password", "");
        profileimg = settings.getString("profileimg", "");
        uname = settings.getString("name", "");
        TextView mno= findViewById(R.id.mno);
        mno.setText(par1);
        // The try catches only exceptions thrown while setting up the load; a failed download
        // shows the launcher icon instead.
        try {
            Picasso.with(getApplicationContext()).load("http://app-host.example/res/customerphoto/" + profileimg).error(R.mipmap.ic_launcher).into((ImageView) findViewById(R.id.urimg));
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A mobile number under 10 characters, including the empty default when none is saved,
        // ends the screen before any network call. The return keeps the listeners below from being
        // set on a finishing activity.
        if (par1.length() < 10) {
            finish();
            return;
        }

        // This uses the default AsyncTask executor; its result reaches this activity's views in
        // onPostExecute.
        new GetDataTask().execute(par1, par2);


        Button editeprofile = findViewById(R.id.editeprofile);
        editeprofile.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), Profile.class);
                // CLEAR_TOP makes an existing Profile in the back stack come forward, clearing the
                // activities above it, instead of stacking a second copy.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);


            }
        });

        LinearLayout proimag = findViewById(R.id.proimag);
        proimag.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                Intent intent = new Intent(getApplicationContext(), ProfilePhoto.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);

            }
        });


    }

    public class GetDataTask extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {

            String name, email, homeaddress;

            if (json != null) {
                try {
                    JSONObject jsontempdata = new JSONObject(json);
                    JSONArray user = jsontempdata.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);

                        // When p1 is not "1", the same p2 field is taken as a message and shown in
                        // a toast instead of as a name.
                        if (j2.get("p1").toString().equals("1")) {
                            name = j2.get("p2").toString();
                            email = j2.get("p3").toString();
                            homeaddress = j2.get("p4").toString();
                            String officeaddress = j2.get("p5").toString();
                            String modi = j2.get("p6").toString();


                            // The views are looked up and set for each accepted entry, so with
                            // several entries the last one's values remain.
                            TextView tUsername = findViewById(R.id.fullname);
                            tUsername.setText(name);

                            TextView emailid = findViewById(R.id.emailid);
                            emailid.setText(email);

                            TextView homeaddresst = findViewById(R.id.homeaddress);
                            homeaddresst.setText(homeaddress);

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
        protected String doInBackground(String... par) {


            String tempdata = "";
            String buffer = "";
            try {
                // Both values are fully URL-encoded as UTF-8, so symbols in the password reach the
                // server intact.
                String u = "http://app-host.example/res/gprofile.php?p1=" + URLEncoder.encode(par[0], "UTF-8") + "&p2=" + URLEncoder.encode(par[1], "UTF-8");
                URL url;
                HttpURLConnection conn;
                url = new URL(u);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();


                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // Lines are joined with no separator, so line breaks in the reply are dropped.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }

            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }

            return tempdata;
        }
    }
}
