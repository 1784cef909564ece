/*
 * Confirms a table booking from choices stored in the shared "Preference" file. onCreate reads the
 * table, date, time slot and party size, shows them, and converts the date for the server. It then
 * starts FetchTableImages, which fills the slider with images of the table. Submit sends a user
 * without a stored mobile to Login. Otherwise it runs ConformTableBooking with six ordered
 * arguments. A success code clears the booking keys and moves on to TableBookingDone.
 */
package in.ixdaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBookingDetails extends AppCompatActivity {

    /**
     * Same preference file Splash and TableBookingHome use, so "mobile", "password", "branchid"
     * and the "b…" booking keys are shared with them.
     */
    public static final String PREFS_NAME = "Preference";
    /**
     * formattedDate is computed in onCreate and read later by the submit listener; imageType is
     * always "table" here.
     */
    String formattedDate, imageType;
    SharedPreferences settings;
    /**
     * Rebuilt on each image reply, mapping a caption to its image URL.
     */
    public HashMap<String, String> url_maps;
    private SliderLayout mDemoSlider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_booking_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        mDemoSlider = findViewById(R.id.slider);
        final String tableId = settings.getString("tid", "");
        final String tableNo = settings.getString("tno", "");
        final String bookingDate = settings.getString("bdate", "");
        // stored as day-month-year, sent as year-month-day
        String[] myarray = bookingDate.split("-");
        // Splitting "a-b-c" gives {"a","b","c"}, which becomes "c-b-a". The stored value needs
        // three dash-separated parts, or myarray[2] throws.
        formattedDate = myarray[2] + "-" + myarray[1] + "-" + myarray[0];
        final String bookingTime = settings.getString("btime", "");
        final String adults = settings.getString("badult", "");
        final String children = settings.getString("bchild", "");
        final String mobile = settings.getString("mobile", "");
        final String password = settings.getString("password", "");
        final String timeIndex = settings.getString("btimeindex", "");
        SharedPreferences.Editor editor = settings.edit();
        // Records this screen as the last activity as soon as it opens.
        editor.putString("lastactivity", "tablebooking").apply();
        final String branchid = settings.getString("branchid", "");
        TextView tno = findViewById(R.id.tableno);
        tno.setText(tableNo);
        TextView bdate = findViewById(R.id.bdate);
        bdate.setText(bookingDate);
        TextView btime = findViewById(R.id.btime);
        btime.setText(bookingTime);
        TextView badult = findViewById(R.id.badult);
        badult.setText(adults);
        TextView bchild = findViewById(R.id.bchild);
        bchild.setText(children);
        Button btn = findViewById(R.id.submit);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                settings.edit().putString("lastactivity", "tablebooking").apply();
                // An empty mobile is what Splash's guest path stores, so this check sends
                // logged-out users to Login instead of booking.
                if (mobile.length() == 0) {
                    Intent intenttogo = new Intent(getApplicationContext(), Login.class);
                    startActivity(intenttogo);
                } else {
                    ConformTableBooking conformTask = new ConformTableBooking();
                    // From HONEYCOMB on, AsyncTask runs tasks one at a time by default. The thread
                    // pool lets the booking request run without waiting behind the image fetch.
                    // The argument order becomes p1 to p6 on the server.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        conformTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, mobile, password, tableId, formattedDate, timeIndex, branchid);
                    else
                        conformTask.execute(mobile, password, tableId, formattedDate, timeIndex, branchid);
                }
            }
        });
        imageType = "table";
        FetchTableImages task = new FetchTableImages();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, tableId, imageType, branchid);
        else
            task.execute(tableId, imageType, branchid);
    }

    public class ConformTableBooking extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String buffer = "";
            try {

                // Each value is UTF-8 URL-encoded and sent as p1 to p6, in the order mobile,
                // password, table id, year-first date, time index, branch id.
                String u = "http://booking-api.example/res/utable.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8") + "&p3=" + URLEncoder.encode(params[2], "UTF-8") + "&p4=" + URLEncoder.encode(params[3], "UTF-8") + "&p5=" + URLEncoder.encode(params[4], "UTF-8") + "&p6=" + URLEncoder.encode(params[5], "UTF-8");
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
                // On failure, whatever text was already read is returned; an empty reply fails
                // JSON parsing and leaves the screen unchanged.
                e.printStackTrace();
            }
            return buffer;
        }

        @Override
        protected void onPostExecute(String result) {
            if (result != null) {
                try {
                    JSONObject js = new JSONObject(result);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject entry = user.getJSONObject(i);
                        String result2 = entry.get("p1").toString();
                        // Only p1 "1" acts. Any other code gives no message and no navigation, so
                        // the user stays on this screen.
                        if (result2.equals("1")) {
                            SharedPreferences.Editor editor = settings.edit();
                            // The booking keys are removed so a later booking does not reuse them;
                            // all removals are committed together by the single apply below.
                            editor.remove("tid");
                            editor.remove("tno");
                            editor.remove("bdate");
                            editor.remove("btime");
                            editor.remove("badult");
                            editor.remove("bchild");
                            editor.remove("btimeindex");
                            editor.apply();
                            // CLEAR_TOP plus finish removes this details screen from the back
                            // stack once the booking is done.
                            Intent intent = new Intent(getApplicationContext(), TableBookingDone.class);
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

    public class FetchTableImages extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {
            String buffer = "";
            try {

                // Arguments are table id, image type and branch id as p1 to p3. Spaces become %20,
                // and every other character is inserted unchanged.
                String s = "http://booking-api.example/res/groom2.php?p1=" + params[0].replace(" ", "%20") + "&p2=" + params[1].replace(" ", "%20") + "&p3=" + params[2].replace(" ", "%20");
                URL url = new URL(s);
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
                e.printStackTrace();
            }
            return buffer;
        }

        @Override
        protected void onPostExecute(String result) {
            // A fresh map for each reply, so captions from an earlier reply are not carried over.
            url_maps = new HashMap<String, String>();
            if (result != null) {
                try {
                    JSONObject js = new JSONObject(result);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject entry = user.getJSONObject(i);
                        // Rows with p1 "1" map caption p3 to image URL p2. A repeated caption
                        // overwrites the earlier URL, giving one slide per distinct caption, in
                        // HashMap order.
                        if (entry.get("p1").toString().equals("1")) {
                            url_maps.put(entry.get("p3").toString(), entry.get("p2").toString());
                        }
                    }
                    for (String name : url_maps.keySet()) {
                        TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.Fit);

                        //add your extra information
                        textSliderView.bundle(new Bundle());
                        // The caption is also put in the slide's bundle under "extra", so it can
                        // be read back from the slider view.
                        textSliderView.getBundle()
                                .putString("extra", name);

                        mDemoSlider.addSlider(textSliderView);
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
    }
}
