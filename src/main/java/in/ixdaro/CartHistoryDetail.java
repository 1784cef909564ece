/*
 * Shows the line items of one order whose id arrives as the "orderid" intent extra. onCreate binds
 * an AdapterForHistoryDetail to two lists, reads the stored mobile and password, shows a progress
 * dialog and starts FetchItemforCartHistory. The task sends all three values in a GET request on a
 * worker thread, then adds one HistoryDetail per accepted JSON entry to both lists and refreshes
 * the adapter. The fetch runs once per activity instance, from onCreate only.
 */
package in.ixdaro;

import android.app.ProgressDialog;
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

public class CartHistoryDetail extends AppCompatActivity {

    public static final String PREFS_NAME = "Preference";
    ProgressDialog pDialog;
    /**
     * Both lists receive the same HistoryDetail objects in the same order and are not cleared
     * before filling, which holds because only one fetch runs per instance.
     */
    ArrayList<HistoryDetail> itemlist1;
    ArrayList<HistoryDetail> itemlist2;
    ListView list;
    AdapterForHistoryDetail listviewadapter;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_history_detail);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        itemlist1 = new ArrayList<HistoryDetail>();
        itemlist2 = new ArrayList<HistoryDetail>();

        list = findViewById(R.id.lvcarthistorydetail);
        listviewadapter = new AdapterForHistoryDetail(this, R.layout.history_detail_sub_layout, itemlist1,itemlist2);
        list.setAdapter(listviewadapter);


        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String par1=settings.getString("mobile", "");
        String par2=settings.getString("password", "");
        // CartHistory sets this from the tapped row; it is sent as p3 in the request.
        String  par3=getIntent().getStringExtra("orderid");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        FetchItemforCartHistory task = new FetchItemforCartHistory();
        // As in CartHistory, the thread pool lets this task run alongside other AsyncTasks rather
        // than queueing behind them.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par1,par2,par3});
        }else {
            task.execute(new String[]{par1,par2,par3});
        }


    }


    public class FetchItemforCartHistory extends AsyncTask<String, Void, String> {



        protected void onPostExecute(String json) {




            // The dialog is dismissed before parsing, so it closes even when the response is empty
            // or malformed.
            try {
                pDialog.dismiss();
                pDialog=null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            // A failed request yields an empty string rather than null; it throws in the
            // JSONObject constructor and is caught below, leaving the list empty.
            if (json != null) {

                try {

                    JSONObject obj = new JSONObject(json);

                    JSONArray user = obj.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {

                        JSONObject j2 = user.getJSONObject(i);


                        String result=j2.get("p1").toString();

                        // Only entries with p1 equal to "1" are kept. Keys p2 to p8 fill the
                        // HistoryDetail setters in order, and a missing key throws JSONException
                        // and stops the loop.
                        if(result.equals("1")) {
                            HistoryDetail b = new HistoryDetail();
                            b.setHIid(j2.get("p2").toString());
                            b.setHIname(j2.get("p3").toString());
                            b.setHIprice(j2.get("p4").toString());
                            b.setHIqty(j2.get("p5").toString());
                            b.setHIamt(j2.get("p6").toString());
                            b.setHIimage(j2.get("p7").toString());
                            b.setHIvegnaonveg(j2.get("p8").toString());

                            itemlist1.add(b);
                            itemlist2.add(b);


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


            String pre_Results = "";


            try {

                String jsonURL = "http://orders.example/res/gcarthistory2.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8");

                URL url=new URL(jsonURL);

                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                //Read response
                InputStream is = conn.getInputStream();
                if (is != null) {
                    StringBuilder response = new StringBuilder();

                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));

                    String line = null;

                    while ((line = reader.readLine()) != null)

                        response.append(line);
                    reader.close();

                    pre_Results = response.toString();
                } else {
                    pre_Results = "";

                }
                conn.disconnect();


            } catch (Exception e) {

                e.printStackTrace();

            }


            // Pass data to onPostExecute method
            return pre_Results;

        }
    }
}
