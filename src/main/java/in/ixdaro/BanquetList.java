/*
 * Lists the banquets for a chosen date and time slot and saves the one the user taps. onCreate
 * reads the date, time index and branch id from the Preference store, starts FetchBanquetList, and
 * binds the adapter to two lists. When the reply arrives, onPostExecute adds one Banquet per
 * matching item to both lists and tells the adapter to redraw. A tap writes that banquet's id,
 * number, type and description back into preferences and opens BanquetDetails, which reads them.
 */
package in.ixdaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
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

public class BanquetList extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    SharedPreferences settings;
    /**
     * Both lists receive the same Banquet objects in the same order; the click handler indexes
     * itemlist1 by row position.
     */
    ArrayList<Banquet> itemlist1, itemlist2;
    AdapterforBanquet listviewadapter;
    String par3,par1;
    ListView list;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banquet_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        itemlist1 = new ArrayList<Banquet>();
        itemlist2 = new ArrayList<Banquet>();
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // reverse the order of the date parts for the server
        String myarray[]=settings.getString("banqdate","").split("-");
        // As in BanquetDetails, banqdate must split into three dash-separated parts or this line
        // throws; a-b-c is sent as c-b-a.
        par1=myarray[2]+"-"+myarray[1]+"-"+myarray[0];
        String par4=settings.getString("banqtime","");
        String par5=settings.getString("banqtimeindex","");
        String branchid=settings.getString("branchid","");
        FetchBanquetList  task=new FetchBanquetList();
        // The task starts before listviewadapter is assigned. This works because onPostExecute
        // runs on the main thread only after onCreate returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par1, par5,branchid});
        else task.execute(new String[]{par1,par5,branchid});
        list = findViewById(R.id.lvtableList);
        listviewadapter = new AdapterforBanquet(BanquetList.this, R.layout.banquet_sub_layout, itemlist1,itemlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int position, long id) {
                // position indexes itemlist1 directly, so it must match the order in which the
                // adapter shows rows.
                String tid = itemlist1.get(position).getBid();
                String tno=itemlist1.get(position).getBnumber();

                SharedPreferences.Editor editor = settings.edit();
                // Each put is applied at once. BanquetDetails later reads these keys together with
                // banqdate, banqtime and banqtimeindex, which this screen leaves unchanged.
                editor.putString("banqid", tid).apply();
                editor.putString("banqtype",itemlist1.get(position).getBtype()).apply();
                editor.putString("banqdesc",itemlist1.get(position).getBdescription()).apply();
                editor.putString("banqno",tno).apply();
                Intent intenttogo = new Intent(getApplicationContext(), BanquetDetails.class);
                // If a BanquetDetails is already in the task, CLEAR_TOP closes the activities
                // above it.
                intenttogo.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intenttogo);
            }
        });
    }
            public class FetchBanquetList extends AsyncTask<String, Void, String> {
                @Override
                protected String doInBackground(String... params) {
                    String test = "";
                    try {
                        // Only spaces are escaped. The three params become p1 as the reversed
                        // date, p2 as the time index and p3 as the branch id.
                        String s="http://banquetapp.example/res/gbanquet.php?p1="+params[0].replace(" ","%20")+"&p2="+params[1].replace(" ","%20")+"&p3="+params[2].replace(" ","%20");
                        URL url = new URL(s);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("GET");
                        conn.connect();
                        Log.e("cs",s);
                        InputStream is = conn.getInputStream();
                        if (is != null) {
                            BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                            String line = reader.readLine();
                            while (line != null) {
                                test += line;
                                line = reader.readLine();
                            }
                            reader.close();
                        }
                        conn.disconnect();
                    } catch (Exception e) {
                        // Failures are only logged, and the partial or empty text is returned;
                        // that text then fails JSON parsing in onPostExecute.
                        e.printStackTrace();
                    }
                    return test;

                }
                @Override
                protected void onPostExecute(String json) {

                    if (json != null) {
                        try {
                            JSONObject jsonObj = null;
                            // A missing item array or an empty reply throws JSONException, which
                            // is caught below and leaves the list empty.
                            jsonObj = new JSONObject(json);
                            JSONArray user = jsonObj.getJSONArray("item");
                            for (int i = 0; i < user.length(); i++) {
                                JSONObject j2 = user.getJSONObject(i);
                                // Only items whose p1 is the string 1 become rows. Fields p2 to p7
                                // fill, in order, the id, number, description, type, half-day
                                // charge and full-day charge.
                                if (j2.get("p1").toString().equals("1")) {
                                    Banquet b = new Banquet();
                                    b.setBid(j2.get("p2").toString());
                                    b.setBnumber(j2.get("p3").toString());
                                    b.setBdescription(j2.get("p4").toString());
                                    b.setBtype(j2.get("p5").toString());
                                    b.setChargeshalfday(j2.get("p6").toString());
                                    b.setChargesfullday(j2.get("p7").toString());
                                    itemlist1.add(b);
                                    itemlist2.add(b);
                                }
                            }
                            // Called once after the loop, so the list redraws a single time with
                            // every new row.
                            listviewadapter.notifyDataSetChanged();
                        }catch (JSONException js) {
                            js.printStackTrace();
                        }
                    }
                }
            }
}
