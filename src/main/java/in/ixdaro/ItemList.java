/*
 * Screen listing the items for the category named in the launching intent, with a cart total bar
 * and a checkout button. Each onResume creates fresh lists, records "lastactivity" as "itemlist",
 * starts a FetchItemforHome request and binds a new AdapterForItem to those lists. When the reply
 * arrives, the task fills the lists and notifies the adapter. Totals come from the DatabaseForCart
 * rows through showTotals.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemList extends AppCompatActivity {


    public static final String PREFS_NAME = "Preference";
    /**
     * Both lists receive the same Item objects, so a field changed on an Item shows through either
     * list.
     */
    ArrayList<Item> itemlist1;
    ArrayList<Item> itemlist2;
    AdapterForItem listviewadapter;
    ProgressDialog pDialog;


    DatabaseForCart db;

    String par1,par2,par3,par4,par5,category;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_item_list);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        db = new DatabaseForCart(getApplicationContext());
        LinearLayout cartshow = findViewById(R.id.showcart);
        cartshow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(getApplicationContext(), Cart.class);
                startActivity(i);
            }
        });

        Button checkout = findViewById(R.id.checkout);
        checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {


                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                String mobile = settings.getString("mobile", "");
                // An unset "mobile" defaults to "", which has length 0, so the user goes to Login;
                // any ten-character value, with no further check here, leads to payment selection.
                if (mobile.length() != 10) {
                    Intent intenttogo = new Intent(getApplicationContext(), Login.class);
                    startActivity(intenttogo);
                } else {
                    Intent intenttogo = new Intent(getApplicationContext(), SelectPaymentOption.class);
                    startActivity(intenttogo);
                }
            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        // New lists on every resume, so coming back to the screen reloads the items instead of
        // adding duplicates to the old ones.
        itemlist1 = new ArrayList<Item>();
        itemlist2 = new ArrayList<Item>();
        // Without a "category" extra this is null; params[0].replace then throws in
        // doInBackground, the catch returns "", and the list stays empty.
        category=getIntent().getStringExtra("category");

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putString("lastactivity", "itemlist").apply();

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        FetchItemforHome task = new FetchItemforHome();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11 on, the task runs on the thread pool, so it does not wait behind other
            // AsyncTasks on the default serial executor.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, category, "1");
        } else {
            task.execute(category,"1");
        }
        showTotals();
        ListView list = findViewById(R.id.listViewItem);
        // The adapter is created after the task starts, yet it is set before onPostExecute runs,
        // because that callback is posted to the main thread, which is still inside this onResume.
        listviewadapter = new AdapterForItem(this, R.layout.item_sub_layout, itemlist1, itemlist2);
        list.setAdapter(listviewadapter);
    }

    /** The cart's total and row count, from price times quantity on every row. */
    void showTotals() {
        int c = 0;
        int aaamount = 0;

        List<CartCount> cartItems = db.getAllItems();
        for (CartCount cn : cartItems) {
            c = c + 1;
            // parseInt needs whole-number text; a row priced "12.50" throws NumberFormatException,
            // which is not caught here. Example: rows (120, 2) and (50, 3) give 240 + 150 = 390,
            // shown as "390 /-" with a counter of 2.
            int aaprice = Integer.parseInt(cn.getprice());
            int aaqty = Integer.parseInt(cn.getqty());
            aaamount = aaamount + (aaprice * aaqty);
        }
        ((TextView) findViewById(R.id.totalamount)).setText(aaamount + " /-");
        ((TextView) findViewById(R.id.cartcounter)).setText("" + c);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_order_booking, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // Returns true for the two handled items; any other id is passed to the superclass.
        if (id == R.id.menuCart) {
            Intent i = new Intent(getApplicationContext(), Cart.class);
            startActivity(i);
        } else if (id == R.id.carthistory) {
            Intent intent = new Intent(getApplicationContext(), CartHistory.class);
            // FLAG_ACTIVITY_CLEAR_TOP closes any activities above an existing CartHistory in this
            // task, so that screen comes to the top instead of being stacked again.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        } else {
            return super.onOptionsItemSelected(item);
        }
        return true;
    }

    public class FetchItemforHome extends AsyncTask<String, Void, String> {
        // Each fetch keeps the dialog and lists of the onResume that started it.
        final ProgressDialog dialog = pDialog;
        final ArrayList<Item> items1 = itemlist1, items2 = itemlist2;

        @Override
        protected void onPostExecute(String json) {
            dialog.dismiss();
            pDialog = null;
            if (json != null) {
                try {
                    JSONArray user = new JSONObject(json).getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String status = j2.get("p1").toString();
                        // Only entries whose p1 is "1" become Items; others are skipped. A missing
                        // key makes get throw JSONException, which abandons the remaining entries
                        // and the notify call.
                        if (status.equals("1")) {
                            Item b = new Item();
                            b.setIid(j2.get("p2").toString());
                            b.setIname(j2.get("p3").toString());
                            b.setIcourse(j2.get("p7").toString());
                            b.setIprice(j2.get("p5").toString());
                            b.setIimage(j2.get("p4").toString());
                            b.setIvegnaonveg(j2.get("p6").toString());
                            b.setIdesc(j2.get("p8").toString());
                            items1.add(b);
                            items2.add(b);
                        }
                    }
                    listviewadapter.notifyDataSetChanged();
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String buffer = "";
            try {

                // Sends the category and the constant "1"; only spaces are escaped, so other
                // reserved characters in a category go into the query as they are.
                String u = "http://foodorders.example/res/gitem.php?p1=" + params[0].replace(" ", "%20") + "&p2=" + params[1].replace(" ", "%20");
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

                    return buffer;
                } else {
                    return buffer;
                }
            } catch (Exception e) {
                // The partial or empty buffer is returned rather than null; an empty one fails
                // parsing in onPostExecute, which has already dismissed the dialog.
                e.printStackTrace();
                return buffer;
            }


        }
    }


}
