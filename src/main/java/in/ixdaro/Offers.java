/*
 * Lists the offers for the branch saved under "branchid" in shared preferences. onCreate starts
 * FetchOfferforHome with that branch and attaches AdapterForOffer over two lists. The task's
 * onPostExecute parses the JSON reply, adds one Offer per successful entry to both lists and
 * notifies the adapter. A missing branch id is sent as an empty parameter. A failed request gives
 * an empty string, which fails to parse and leaves the list empty.
 */
package in.ixdaro;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.WindowManager;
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

public class Offers extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    AdapterForOffer listviewadapter;
    ArrayList<Offer> offerlist1;
    ArrayList<Offer> offerlist2;
    ListView list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offers);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        offerlist1=new ArrayList<Offer>();
        offerlist2=new ArrayList<Offer>();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        // Defaults to "" when no branch was saved.
        String branch = settings.getString("branchid","");

        FetchOfferforHome task=new FetchOfferforHome();
        // From HONEYCOMB on, the thread-pool executor runs this task in parallel instead of
        // queuing it behind other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,branch);
        else
            task.execute(branch);

        list=findViewById(R.id.listViewOffer);
        // onPostExecute runs on the UI thread only after onCreate returns, so the lists and
        // adapter set up here exist before it touches them.
        listviewadapter=new AdapterForOffer(this,R.layout.offer_sub_layout,offerlist1,offerlist2);
        list.setAdapter(listviewadapter);
    }

    public class FetchOfferforHome extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json) {
            if (json != null) {
                try {

                    JSONObject jsonObjectall = new JSONObject(json);
                    // A reply without an "item" array throws JSONException, which is caught below
                    // and leaves the list unchanged.
                    JSONArray user = jsonObjectall.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject obj = user.getJSONObject(i);



                        // Entries whose p1 is not "1" are skipped. A missing key throws and ends
                        // the loop: offers added before it stay in the lists, but the adapter
                        // refresh after the loop is skipped.
                        if (obj.get("p1").toString().equals("1")) {
                            Offer offer = new Offer();
                            // Keys map as p2 id, p3 name, p7 course, p5 price, p4 image, p6
                            // veg/non-veg and p8 new price.
                            offer.setIid(obj.get("p2").toString());
                            offer.setIname(obj.get("p3").toString());
                            offer.setIcourse(obj.get("p7").toString());
                            offer.setIprice(obj.get("p5").toString());
                            offer.setIimage(obj.get("p4").toString());
                            offer.setIvegnaonveg(obj.get("p6").toString());
                            offer.setInewprice(obj.get("p8").toString());
                            offerlist1.add(offer);
                            // The same object goes into both lists, so they stay aligned by
                            // position.
                            offerlist2.add(offer);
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
                // Only spaces are escaped, so a branch "North 2" becomes "North%202"; other
                // reserved characters pass through unchanged.
                String link = "http://caterer.example/res/goffer.php?p1=" + params[0].replace(" ", "%20") ;
                URL url = new URL(link);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");

                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";

                    while ((line = reader.readLine()) != null) {
                        data += line;
                    }
                    // Reached only when reading succeeds; on an exception the catch skips these
                    // calls.
                    reader.close();
                    conn.disconnect();
                    return data;
                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // Gives "" after any exception, which onPostExecute then fails to parse.
            return data;
        }


    }

}
