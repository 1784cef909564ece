/*
 * Lets the user rate and review: the rating bar shows a word for the chosen score, and the submit
 * button sends the saved mobile number, the rating and the typed review to the server through
 * UserReviewTask. Each submit shows a progress dialog that its own task dismisses when the reply
 * arrives. onPostExecute parses the reply. An item whose p1 is "1" shows a success toast and
 * closes the screen. Any other item, or a reply that is not valid JSON, shows a failure toast.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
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

public class UserReview extends AppCompatActivity {

    RatingBar ratingBar;
    String par1, par2;
    /**
     * This starts at 5 and changes with the rating bar, but submit reads the value straight from
     * the bar, not from this field.
     */
    float rate = 5;
    /**
     * This is replaced on every submit. Each UserReviewTask copies the current dialog when it is
     * created, so this field holds only the latest one.
     */
    ProgressDialog pDialog;
    public static final String PREFS_NAME = "Preference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_review);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);


        SharedPreferences settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // When no mobile number is saved, the default "abcd" is used, and the review is still sent
        // with that literal value.
        final String par4 =settings.getString("mobile", "abcd");
        String profileimg = settings.getString("profileimg", "");
        String uname = settings.getString("name", "Restaurant");
        TextView urname=findViewById(R.id.urname);
        urname.setText(uname);

        try {
            Picasso.with(getApplicationContext()).load("http://photo-host.example/res/customerphoto/"+profileimg).error(R.mipmap.ic_launcher).into((ImageView) findViewById(R.id.urimg));
        }catch (Exception e) {
            e.printStackTrace();
        }

        ratingBar = findViewById(R.id.userRating);

        final EditText ei= findViewById(R.id.userreview);
        par2 =ei.getText().toString() ;

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {

                // The rating goes through a string and back to a float; par1 keeps the text form,
                // so 3.5 is stored as "3.5".
                par1 = String.valueOf(ratingBar.getRating());

                rate = Float.parseFloat(par1);

                // Each threshold is an inclusive upper bound: 0 and 1 show "worst", 1.5 shows
                // "bad", 3.0 shows "OK", and 4.5 shows "best".
                if (rate <= 1) {
                    ((TextView) findViewById(R.id.rtnote))
                            .setText("worst");
                } else if (rate <= 2) {
                    ((TextView) findViewById(R.id.rtnote))
                            .setText("bad");
                } else if (rate <= 3) {
                    ((TextView) findViewById(R.id.rtnote))
                            .setText("OK");
                } else if (rate <= 4) {
                    ((TextView) findViewById(R.id.rtnote))
                            .setText("better");
                } else if (rate <= 5) {
                    ((TextView) findViewById(R.id.rtnote))
                            .setText("best");
                }
            }
        });
        Button submit=findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {




                Log.e("cs","buttonclick...");
                // The rating is read again here, so whatever the bar holds is sent even if the
                // user never moved it.
                par1 = String.valueOf(ratingBar.getRating());
                // read the review text at submit time, not when the screen opened
                par2 = ei.getText().toString();

                // Each tap makes a new dialog and a new request, so a second tap before the reply
                // starts a second upload.
                pDialog = new ProgressDialog(UserReview.this);
                pDialog.setMessage("Loading...");
                pDialog.show();
                Log.e("cs 1",par4);
                Log.e("cs 2",par1);
                Log.e("cs 3",par2);
                // The arguments are the mobile number, the rating and the review, which
                // doInBackground sends as p1, p2 and p3.
                new UserReviewTask().execute(par4, par1, par2);

            }});




    }

    public class UserReviewTask extends AsyncTask<String, Void, String> {
        // each task dismisses the dialog shown for it, not the one a later tap shows
        ProgressDialog pDialog = UserReview.this.pDialog;

        @Override
        protected void onPostExecute(String json) {

            Log.e("cs",json.toString());
            Log.e("cs","onpostexecute");
            // The dialog is dismissed before parsing, so it closes whether the reply reports
            // success, failure or cannot be parsed.
            pDialog.dismiss();
            pDialog = null;
            if(json!=null){
                try {
                    JSONObject jsontempdata = new JSONObject(json);
                    JSONArray user = jsontempdata.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);

                        // finish only marks the activity to close, so any later items in the same
                        // array are still checked and may show toasts too.
                        if (j2.get("p1").toString().equals("1")) {

                            Toast.makeText(getApplicationContext(), "Review Successfully Sent", Toast.LENGTH_LONG).show();

                            finish();
                        } else {
                            Toast.makeText(getApplicationContext(), "Review not Successfully Sent", Toast.LENGTH_LONG).show();
                        }

                    }

                } catch (JSONException js) {
                    // A reply that is not valid JSON, including the empty string returned after a
                    // network failure, ends here with the failure toast.
                    Log.e("cs","erorr onpost");
                    js.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Review not Successfully Sent", Toast.LENGTH_LONG).show();
                }
            }


        }

        @Override
        protected String doInBackground(String... par) {
            Log.e("cs","doinback");


            String tempdata = "";
            String buffer = "";
            try {
                // the review is free text, so it is fully URL-encoded
                String u = "http://app-host.example/res/urate.php?p1=" + par[0].replace(" ", "%20") + "&p2=" + par[1].replace(" ", "%20")+ "&p3=" + URLEncoder.encode(par[2], "UTF-8");
                Log.e("cs",u);
                URL url;
                HttpURLConnection conn = null;
                url = new URL(u);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();


                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    // Lines are joined with no separator, so line breaks in the reply are dropped.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer.toString();
                }

            } catch (Exception e) {
                // On failure the text read so far is returned; when it is empty, onPostExecute
                // reaches the JSON failure path.
                Log.e("cs","erorr doinback");
                e.printStackTrace();
                tempdata = buffer;
            }

            return tempdata;
        }
    }

}
