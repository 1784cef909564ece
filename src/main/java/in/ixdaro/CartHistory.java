/*
 * Shows the signed-in user's past orders in a list and opens one order's detail when a row is
 * tapped. onCreate sends users whose stored mobile number is too short to Login, then binds an
 * AdapterForOrderHistory to two lists that this activity owns and refills. Each onResume shows a
 * progress dialog, starts FetchItemforHistory with the stored mobile and password, and registers a
 * receiver that reruns the same fetch on request. onPause unregisters that receiver, so
 * registration and removal must alternate with the lifecycle. The task fetches JSON over HTTP on a
 * worker thread and rebuilds both lists on the UI thread.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartHistory extends AppCompatActivity {

     public static final String PREFS_NAME = "Preference";

    ListView list;
    AdapterForOrderHistory listviewadapter;

    /**
     * Both lists are passed to the adapter and filled with the same History objects in the same
     * order; onItemClick reads order ids from itemlist1 by row position.
     */
    ArrayList<History> itemlist1;
    ArrayList<History> itemlist2;

    /**
     * Shared by onResume, the receiver and every fetch task; a new dialog replaces the reference
     * each time a fetch starts, and onPostExecute dismisses and nulls it.
     */
    ProgressDialog pDialog;
    /**
     * Recreated and registered in each onResume and unregistered in onPause.
     */
    private BroadcastReceiver mReceiver;

    /**
     * Turns an order's start and stop timestamps, both in yyyy-MM-dd HH:mm:ss, into a short label.
     * Under one day apart it gives relative seconds, minutes or hours; otherwise it gives the
     * start date as day and month, adding the year from 365 days apart. Returns "error" if either
     * string fails to parse, since the empty catch leaves newDate2 unchanged.
     */
    public static String ConvertDate(String dateStart,String dateStop)
    {
        String OLD_FORMAT = "yyyy-MM-dd HH:mm:ss";
        String NEW_FORMAT1 = "dd MMM";
        String NEW_FORMAT2 = "dd MMM,yyyy";
        String newDate2="error";
        SimpleDateFormat sdf = new SimpleDateFormat(OLD_FORMAT);
        // sdf, formatter and formatter1 all start with the input pattern; formatter must parse
        // dateStart before applyPattern switches it to the output pattern below.
        SimpleDateFormat formatter = new SimpleDateFormat(OLD_FORMAT);
        SimpleDateFormat formatter1 = new SimpleDateFormat(OLD_FORMAT);

        Date d1 = null;
        Date d2 = null;

        try {
            d1 = sdf.parse(dateStart);
            d2 = sdf.parse(dateStop);
            //in milliseconds
            long diff = d2.getTime() - d1.getTime();

            // The difference is split into remainders: for example 3,725,000 ms gives 5 seconds, 2
            // minutes, 1 hour and 0 days, so the label becomes "1 hour ago".
            long diffSeconds = diff / 1000 % 60;
            long diffMinutes = diff / (60 * 1000) % 60;
            long diffHours = diff / (60 * 60 * 1000) % 24;
            long diffDays = diff / (24 * 60 * 60 * 1000);

           // Within a day only the largest non-zero unit is shown: 45,000 ms gives "45 sec ago"
           // because days, hours and minutes are all zero.
           if(diffDays==0){
               if(diffHours==0){
                   if(diffMinutes==0)
                   {newDate2=diffSeconds+" sec ago";}
                   else {newDate2=diffMinutes+" min ago";}
               }
               else{newDate2=diffHours+" hour ago";}
           }
            else if(diffDays>=365)
           {
               // From 365 days apart, the start date is reformatted as day, short month and year.
               Date date = formatter.parse(dateStart);
               formatter1.applyPattern(NEW_FORMAT2);
               newDate2 = formatter1.format(date);

           }
           else{
               // Remaining day counts below 365 show the start date as day and short month only.
               Date dt = formatter.parse(dateStart);
               formatter.applyPattern(NEW_FORMAT1);
               newDate2 = formatter.format(dt);
           }
        }
        catch (Exception e)
        {
        }
        return newDate2;

    }

    /**
     * super.onBackPressed() finishes this activity first. When the "gservice" preference is
     * "home", the key is removed so the redirect happens once, and MainHome2 is brought up with
     * FLAG_ACTIVITY_CLEAR_TOP. The "abc" default means a missing key never matches.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String gservice=settings.getString("gservice", "abc");
        if(gservice.equals("home")) {
            settings.edit().remove("gservice").apply();
            Intent intenttogo = new Intent(getApplicationContext(), MainHome2.class);
            intenttogo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intenttogo);
            finish();
        }

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart_history);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);



        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String chklogin=settings.getString("mobile","nonumber");

        // The default "nonumber" has 8 characters, so a missing mobile number also fails this
        // check and sends the user to Login.
        if(chklogin.length()<10) {

            Toast.makeText(getApplicationContext(), "Login To View Your Oders..", Toast.LENGTH_LONG).show();
            Intent intenttogo = new Intent(getApplicationContext(), Login.class);
            intenttogo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intenttogo);
            finish();

        }


        itemlist1 = new ArrayList<History>();
        itemlist2 = new ArrayList<History>();

        list = findViewById(R.id.lvCartHistory);
        // The adapter holds references to both lists, so the fetch task's later clear and add
        // calls show up once it calls notifyDataSetChanged.
        listviewadapter = new AdapterForOrderHistory(this, R.layout.cart_history_sub_layout, itemlist1,itemlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The order id at this list position goes to CartHistoryDetail as the "orderid"
                // extra, which that screen uses for its own fetch.
                String oid =itemlist1.get(position).getOid();



                Intent intenttogo = new Intent(getApplicationContext(), CartHistoryDetail.class);
                intenttogo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intenttogo.putExtra("orderid",oid);
                startActivity(intenttogo);
            }
        });




    }
    /**
     * Pairs with registerReceiver in onResume; each pause removes the receiver created by the
     * latest resume.
     */
    protected void onPause()
    {
        super.onPause();
        // Remove the receiver from registered Receivers List
        unregisterReceiver(mReceiver);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);


    }


    /**
     * Runs on first show and on every return, so the order list is refetched each time the screen
     * comes back into view, for example after leaving CartHistoryDetail.
     */
    @Override
    protected void onResume() {
        super.onResume();

        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        String par1=settings.getString("mobile", "");
        String par2=settings.getString("password", "");

        pDialog = new ProgressDialog(this);
        pDialog.setMessage("Loading...");
        pDialog.show();

        FetchItemforHistory task = new FetchItemforHistory();
        // From Honeycomb on, plain execute() runs tasks one after another on a single thread; the
        // thread pool lets this fetch run alongside other AsyncTasks.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par1,par2});
        }else {
            task.execute(new String[]{par1,par2});
        }





        // Listens for ACTION_MAIN broadcasts. Only one whose "updatehistory" extra equals "yes"
        // triggers a refetch, and calling equals on the literal makes a missing extra do nothing.
        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_MAIN);
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                String etstatus=intent.getStringExtra("updatehistory");

                if("yes".equals(etstatus)) {


                    // A new dialog overwrites pDialog; par1 and par2 are the credentials read in
                    // the enclosing onResume.
                    pDialog = new ProgressDialog(CartHistory.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();
                    FetchItemforHistory task = new FetchItemforHistory();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par1,par2});
                    } else {
                        task.execute(new String[]{par1,par2});
                    }

                }
            }
        };

        registerReceiver(mReceiver, intentFilter);



    }




    /**
     * Runs the order-history request off the UI thread, then rebuilds itemlist1 and itemlist2 from
     * the JSON "item" array on the UI thread.
     */
    public class FetchItemforHistory extends AsyncTask<String, Void, String> {



        protected void onPostExecute(String json) {
            // Both lists are emptied before parsing, so a repeat fetch replaces rows instead of
            // appending to them.
            itemlist1.clear();

            itemlist2.clear();

            // pDialog may already be null when two fetches overlap and the first has finished; the
            // NullPointerException from dismiss is caught and printed here.
            try {

                pDialog.dismiss();
                pDialog=null;
            } catch (Exception e) {
                e.printStackTrace();
            }


            // doInBackground returns an empty string, not null, when the request fails. That
            // string makes the JSONObject constructor throw, which is caught below and leaves both
            // lists cleared.
            if (json != null) {

                try {

                    JSONObject obj = new JSONObject(json);

                    JSONArray user = obj.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {

                        JSONObject j2 = user.getJSONObject(i);


                        String result=j2.get("p1").toString();

                        // The serial number comes from the position in the whole response array,
                        // so skipped entries leave gaps: with p1 values 1, 0, 1 the rows are
                        // numbered 1 and 3.
                        String  j="" +(i+1);


                        // Only entries whose p1 is the string "1" become rows; a missing key makes
                        // get throw JSONException, which stops the whole loop.
                        if(result.equals("1")) {
                            History b = new History();
                            b.setOsno(j);
                            b.setOid(j2.get("p2").toString());
                            b.setOqty(j2.get("p4").toString());
                            b.setOamt(j2.get("p5").toString());
                            b.setOmode(j2.get("p6").toString());
                            b.setOstatus(j2.get("p8").toString());
                            b.setDcharge(j2.get("p9").toString());
                            b.setDtime(j2.get("p10").toString());
                            b.setDbname(j2.get("p11").toString());
                            b.setDbnumber(j2.get("p12").toString());

                           // p3 and p7 are passed as the start and stop timestamps, so the row
                           // date is the relative or short label from ConvertDate.
                           String   dt =  ConvertDate(  j2.get("p3").toString(),j2.get("p7").toString());

                            b.setOdate(dt);

                           // The same History object goes into both lists.
                           itemlist1.add(b);
                           itemlist2.add(b);



                        }




                    }

                    // Reached only after the loop has parsed every entry.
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

                String jsonURL = "http://orders.example/res/gcarthistory.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8");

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

                    // Lines are joined without separators, which keeps JSON intact because line
                    // breaks between tokens are only whitespace.
                    while ((line = reader.readLine()) != null)

                        response.append(line);
                    reader.close();

                    pre_Results = response.toString();
                } else {
                    pre_Results = "";

                }
                conn.disconnect();


            } catch (Exception e) {

                // Any failure, including the IOException that getInputStream throws for an HTTP
                // error status, leaves pre_Results empty.
                e.printStackTrace();

            }


            // Pass data to onPostExecute method
            return pre_Results;

        }
    }


}
