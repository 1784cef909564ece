/*
 * Shows the menu categories and opens ItemList for the one tapped. onCreate shows a progress
 * dialog and starts FetchCategoryforHome with parameter "1". Its reply is parsed on the UI thread
 * into Category objects, which are added to both lists before the adapter is refreshed. The
 * options menu opens Cart or CartHistory. onBackPressed sets the lists to null, and onPostExecute
 * checks catelist1 so that a reply arriving after the user has left skips parsing.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBookingHome extends AppCompatActivity{
    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;
    AdapterForCategory listviewadapter;
    /**
     * Both lists hold the same Category objects in the same order; tapped positions are looked up
     * in catelist1.
     */
    ArrayList<Category> catelist1;
    ArrayList<Category> catelist2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_booking_home);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        catelist1=new ArrayList<Category>();
        catelist2=new ArrayList<Category>();

        pDialog = new ProgressDialog(OrderBookingHome.this);
        pDialog.setMessage("Loading...");
        pDialog.show();
        FetchCategoryforHome task=new FetchCategoryforHome();
        // From HONEYCOMB on, the thread-pool executor lets this task run in parallel instead of
        // waiting on the serial executor.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,"1");
        else
            task.execute("1");

        ListView list=findViewById(R.id.listViewCategory);
        // onPostExecute runs on the UI thread only after onCreate returns, so the adapter exists
        // before it calls notifyDataSetChanged.
        listviewadapter=new AdapterForCategory(this,R.layout.category_sub_layout,catelist1,catelist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The position indexes catelist1 directly, so that list must stay aligned with the
                // adapter's rows; only the category id string goes into the extra.
                String category = catelist1.get(position).getCid();
                Intent intenttogo=new Intent(getApplicationContext(),ItemList.class);
                intenttogo.putExtra("category",category);
                startActivity(intenttogo);

            }
        });
    }
    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
        // A fetch still pending sees catelist1 as null in onPostExecute and skips parsing.
        catelist1=null;
        catelist2=null;
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_order_booking, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        boolean returnvalue=true;
        int id = item.getItemId();
        // Cart is started normally. CartHistory is started with CLEAR_TOP, so an existing
        // CartHistory in the task is brought back with the activities above it cleared. Any other
        // id, including the Up arrow, goes to the superclass.
        if(id == R.id.menuCart)
        {
            Intent i=new Intent(getApplicationContext(),Cart.class);
            startActivity(i);
        }
        else if(id == R.id.carthistory)
        {
            Intent intent=new Intent(getApplicationContext(),CartHistory.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else
        {
            returnvalue= super.onOptionsItemSelected(item);
        }
        return returnvalue;
    }

    public class FetchCategoryforHome extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            // Dismissed before the null checks, so the dialog closes even when the reply is
            // ignored.
            pDialog.dismiss();
            pDialog=null;
            // catelist1 is null only after back was pressed; a null or unparseable reply leaves
            // the list empty.
            if (json != null && catelist1 != null) {
                try {

                    JSONObject jsonObjectall = new JSONObject(json);
                    JSONArray user = jsonObjectall.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject obj = user.getJSONObject(i);



                        // Entries with p1 equal to "1" become categories: p2 id, p3 name, p4
                        // image. A missing key throws, which keeps the categories added so far but
                        // skips the adapter refresh.
                        if (obj.get("p1").toString().equals("1")) {
                            Category category = new Category();
                            category.setCid(obj.get("p2").toString());
                            category.setCname(obj.get("p3").toString());
                            category.setCimage(obj.get("p4").toString());
                            catelist1.add(category);
                            catelist2.add(category);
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
            String data = "";

            try {
                // Called with "1", so the query is p1=1; only spaces are escaped.
                String link = "http://caterer.example/res/gcategory.php?p1=" + params[0].replace(" ", "%20") ;
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";

                    // readLine drops line breaks, so the reply is joined into one string.
                    while ((line = reader.readLine()) != null) {
                        data += line;
                    }
                    return data;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Gives "" after any exception; new JSONObject("") then throws in onPostExecute and is
            // caught.
            return data;
        }


    }
}
