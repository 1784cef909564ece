/*
 * Lists the catering menus for the branch id saved under "branchid", and collects date, time slot,
 * occasion, persons and budget for a booking. onCreate defaults the date to today, binds an empty
 * list to AdapterForMenu, then starts FetchMenuList. That task downloads JSON off the main thread,
 * and onPostExecute fills the lists and notifies the adapter. Tapping a menu saves the form and
 * the chosen menu to the "Preference" shared preferences and opens CateringMenuDetails. The
 * options menu leads to MenuBookingHistory.
 */
package in.ixdaro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CateringMenuHome extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    /**
     * Static so the static DatePickerFragment can set it. It points at the field of the latest
     * CateringMenuHome.
     */
    static EditText DateEdit;
    SharedPreferences settings;
    /**
     * itemlist1 backs the adapter and the click positions. itemlist2 receives the same Menu
     * objects and is passed as the adapter's second list.
     */
    ArrayList<Menu> itemlist1, itemlist2;
    AdapterForMenu listviewadapter;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catering_menu_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Loaded before the listener and the task are set up, because both read it.
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        DateEdit = findViewById(R.id.EdtDate);
        Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        findViewById(R.id.imageviewfordob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(findViewById(R.id.imageviewfordob));
            }
        });
        itemlist1 = new ArrayList<Menu>();
        itemlist2 = new ArrayList<Menu>();
        list = findViewById(R.id.lvMenuList);
        // The adapter holds itemlist1 itself, so rows added later appear once notifyDataSetChanged
        // runs.
        listviewadapter = new AdapterForMenu(this, R.layout.menu_sub_layout, itemlist1, itemlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Form fields are read at tap time, so the saved values match what is on screen
                // when the menu is chosen.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("menudate", DateEdit.getText().toString());
                editor.putString("menutime", ((Spinner) findViewById(R.id.spMenuTime)).getSelectedItem().toString());
                // The time slot is stored 1-based, so the first spinner entry is saved as "1".
                editor.putString("menutimeindex", (((Spinner) findViewById(R.id.spMenuTime)).getSelectedItemPosition() + 1) + "");
                editor.putString("menuoccasion", ((EditText) findViewById(R.id.edtOccasion)).getText().toString());
                editor.putString("menuperson", ((EditText) findViewById(R.id.edtPerson)).getText().toString());
                editor.putString("menubudget", ((EditText) findViewById(R.id.edtBudget)).getText().toString());
                // position indexes itemlist1, the list the adapter displays.
                editor.putString("menuid", itemlist1.get(position).getMid());
                editor.putString("menutitle", itemlist1.get(position).getMtitle());
                editor.putString("menudesc", itemlist1.get(position).getMdescription());
                editor.apply();
                Intent intenttogo = new Intent(getApplicationContext(), CateringMenuDetails.class);
                startActivity(intenttogo);
            }
        });
        FetchMenuList menus = new FetchMenuList();
        // From Honeycomb on, execute() runs tasks one at a time on a single background thread. The
        // thread-pool executor lets this fetch run alongside other tasks. Older versions already
        // ran tasks in parallel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // An empty branch id is sent when none is stored.
            menus.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, settings.getString("branchid", ""));
        } else {
            menus.execute(settings.getString("branchid", ""));
        }
    }

    // in.ixdaro.Menu is the catering menu, so the options menu is named in full
    @Override
    public boolean onCreateOptionsMenu(android.view.Menu menu) {
        getMenuInflater().inflate(R.menu.menu_catering_menu, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // Only the history item is handled here; every other item goes to the superclass.
        if (id == R.id.menuhistory) {
            Intent i = new Intent(getApplicationContext(), MenuBookingHistory.class);
            startActivity(i);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }

    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // The dialog always opens on today's date.
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Same day-month-year format as the default, with the month shifted to 1-based.
            DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        }
    }

    public class FetchMenuList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            // Expects an object with an "item" array. Entries whose p1 is "1" become Menu objects,
            // with p2 to p8 filling id, title, type, minimum price, maximum price, description and
            // pdf.
            if (json != null) {
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONArray user = jo.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            Menu b = new Menu();
                            b.setMid(j2.get("p2").toString());
                            b.setMtitle(j2.get("p3").toString());
                            b.setMtype(j2.get("p4").toString());
                            b.setMinprice(j2.get("p5").toString());
                            b.setMaxprice(j2.get("p6").toString());
                            b.setMdescription(j2.get("p7").toString());
                            b.setMpdf(j2.get("p8").toString());
                            // Each menu goes into both lists, in server order.
                            itemlist1.add(b);
                            itemlist2.add(b);
                        }
                    }
                    // The adapter is notified once, after the whole array has been read.
                    listviewadapter.notifyDataSetChanged();
                } catch (JSONException js) {
                    // Malformed JSON, including the empty text returned after a failed request, is
                    // only logged.
                    js.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String buffer = "";
            try {
                // The branch id is sent as p1, with spaces written as %20.
                String s = "http://orders.example/res/gmenu.php?p1=" + params[0].replace(" ", "%20");
                URL url = new URL(s);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    // Lines are joined without separators, which keeps the JSON text intact.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                }
            } catch (Exception e) {
                // Any network or read error is logged, and whatever was read so far is returned,
                // possibly "".
                e.printStackTrace();
            }
            return buffer;
        }
    }
}
