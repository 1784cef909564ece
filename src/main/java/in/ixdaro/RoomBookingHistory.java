/*
 * Lists the signed-in user's room bookings. onCreate wires an empty adapter, reads the stored
 * mobile and password and starts FetchRoomHistory, whose doInBackground fetches the history text
 * with an HTTP GET off the main thread. onPostExecute then parses the JSON on the main thread. It
 * adds each accepted entry to the adapter's lists and shows the server's text for the others as
 * toasts.
 */
package in.ixdaro;

import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.widget.ListView;
import android.widget.Toast;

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

public class RoomBookingHistory extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    SharedPreferences settings;
    ListView list;
    AdapterForRoomHistory listviewadapter;
    /**
     * Both lists go to the adapter, and every accepted RoomHistory is appended to each of them.
     */
    ArrayList<RoomHistory> itemlist1;
    ArrayList<RoomHistory> itemlist2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_booking_history);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemlist1 = new ArrayList<>();
        itemlist2 = new ArrayList<>();
        list = findViewById(R.id.lvRoomHistory);
        listviewadapter = new AdapterForRoomHistory(this, R.layout.room_history_sub_layout, itemlist1, itemlist2);
        list.setAdapter(listviewadapter);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String par1 = settings.getString("mobile", "");
        String par2 = settings.getString("password", "");
        FetchRoomHistory history = new FetchRoomHistory();
        // Honeycomb and later run plain execute() calls serially, so the thread pool lets this
        // request proceed while other tasks are busy.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            history.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par1, par2);
        } else {
            history.execute(par1, par2);
        }
    }

    public class FetchRoomHistory extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    // The reply must be an object holding an item array. An empty reply from a
                    // failed request fails here and leaves the list empty.
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        // A p1 equal to "1" marks a booking row. Any other value shows that item's
                        // p2 as a long toast, one toast per such item.
                        if (j2.get("p1").toString().equals("1")) {
                            RoomHistory b = new RoomHistory();
                            b.setRsno(j2.get("p2").toString());
                            b.setRno(j2.get("p3").toString());
                            b.setRtype(j2.get("p4").toString());
                            b.setRdate(j2.get("p5").toString());
                            b.setRtime(j2.get("p6").toString());
                            b.setRstatus(j2.get("p7").toString());
                            itemlist1.add(b);
                            itemlist2.add(b);
                        } else {
                            Toast.makeText(getApplicationContext(), j2.get("p2").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                    // This runs only when every item parsed. A missing key throws JSONException
                    // first, so rows already appended are not announced to the adapter.
                    listviewadapter.notifyDataSetChanged();
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... par) {
            String buffer = "";
            try {
                // Both values are form-encoded, so spaces become + and & becomes %26 instead of
                // breaking the query.
                String u = "http://orders.example/res/groomhistory.php?p1=" + URLEncoder.encode(par[0], "UTF-8") + "&p2=" + URLEncoder.encode(par[1], "UTF-8");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Line breaks are dropped, so lines are joined end to end.
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Any exception before or during reading returns whatever was read so far, which is
            // empty if the connection failed.
            return buffer;
        }
    }
}
