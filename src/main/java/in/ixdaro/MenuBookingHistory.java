/*
 * Lists the signed-in user's catering bookings. onCreate binds an empty adapter to the list, reads
 * the stored mobile and password and starts FetchMenuHistory. Its doInBackground fetches the
 * history as text over HTTP GET off the main thread. onPostExecute then parses that text on the
 * main thread, appends each accepted entry to the lists the adapter holds and refreshes the view.
 */
package in.ixdaro;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuBookingHistory extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    /**
     * The adapter receives both lists, and each accepted entry is added to both, so they start out
     * holding the same items.
     */
    ArrayList<MenuHistory> itemlist1, itemlist2;
    AdapterForMenuHistory listviewadapter;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_menu_booking_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        itemlist1 = new ArrayList<MenuHistory>();
        itemlist2 = new ArrayList<MenuHistory>();
        list = findViewById(R.id.lvMenuHistory);
        listviewadapter = new AdapterForMenuHistory(this, R.layout.menu_history_sub_layout, itemlist1, itemlist2);
        list.setAdapter(listviewadapter);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // A user with nothing stored sends empty strings for both parameters.
        String par1 = settings.getString("mobile", "");
        String par2 = settings.getString("password", "");
        FetchMenuHistory task = new FetchMenuHistory();
        // From Honeycomb on, execute() runs tasks one after another, so the thread pool is named
        // to let this fetch run alongside other tasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par1, par2);
        } else {
            task.execute(par1, par2);
        }
    }

    public class FetchMenuHistory extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            // A failed request yields an empty string, which JSONObject rejects with a
            // JSONException. The list then stays empty and only a stack trace is printed.
            if (json != null) {
                try {
                    JSONObject obj = new JSONObject(json);
                    JSONArray user = obj.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        // Entries whose p1 is not "1" are skipped without any message.
                        if (result.equals("1")) {
                            MenuHistory b = new MenuHistory();
                            b.setBsno(j2.get("p2").toString());
                            b.setBtitle(j2.get("p3").toString());
                            b.setBtype(j2.get("p4").toString());
                            b.setBdate(j2.get("p5").toString());
                            b.setBtime(j2.get("p6").toString());
                            b.setBstatus(j2.get("p7").toString());
                            itemlist1.add(b);
                            itemlist2.add(b);
                        }
                    }
                    // This is called once after the loop, so the list redraws a single time for
                    // the whole batch. A missing key throws before this point and leaves it
                    // uncalled.
                    listviewadapter.notifyDataSetChanged();
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String pre_Results = "";
            try {
                // URLEncoder applies form encoding, so a password such as a&b #1 goes out as
                // a%26b+%231 and cannot split the query.
                String jsonURL = "http://shop.example/res/gmenuhistory.php?p1=" + URLEncoder.encode(params[0], "UTF-8") + "&p2=" + URLEncoder.encode(params[1], "UTF-8");
                URL url = new URL(jsonURL);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    StringBuilder response = new StringBuilder();
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // readLine drops line breaks, so a multi-line reply is joined into one string.
                    while ((line = reader.readLine()) != null)
                        response.append(line);
                    pre_Results = response.toString();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return pre_Results;
        }
    }
}
