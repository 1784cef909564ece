/*
 * Lists the tables a server returns for booking choices saved in the "Preference" shared
 * preferences, and saves the tapped table before opening TableBookingDetails. onCreate reads the
 * date, adult and child counts, time index and branch id, starts FetchListTable, and binds an
 * empty adapter over itemlist1 and itemlist2. doInBackground fetches the reply text off the main
 * thread. onPostExecute parses it, appends each accepted row to both lists and redraws the
 * adapter. A tap reads itemlist1 at the tapped position, so that list must keep the adapter's row
 * order.
 */
package in.ixdaro;

import android.annotation.SuppressLint;
import android.content.Intent;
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

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TableBookingListTable extends AppCompatActivity {
    public static final String PREFS_NAME = "Preference";
    SharedPreferences settings;
    ListView list;
    AdapterForTableList listviewadapter;
    /**
     * Both lists receive the same TableList objects in the same order; the adapter gets both, and
     * the click handler reads only itemlist1.
     */
    ArrayList<TableList> itemlist1;
    ArrayList<TableList> itemlist2;

    @SuppressLint("NewApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_table_booking_list_table);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        itemlist1 = new ArrayList<>();
        itemlist2 = new ArrayList<>();

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);

        // A missing key yields an empty string, which still goes to the server as an empty
        // parameter rather than stopping the request.
        String par1=settings.getString("bdate","");
        String par3=settings.getString("badult","");
        String par4=settings.getString("bchild","");
        String par5=settings.getString("btimeindex","");
        String branchid=settings.getString("branchid","");


        // The task starts before the adapter is set, but onPostExecute runs on the main thread
        // after onCreate returns, so listviewadapter is already assigned by then.
        FetchListTable task = new FetchListTable();
        // The thread pool executor lets this task run alongside other AsyncTasks. The argument
        // order is date, time index, adults, children, branch id, which doInBackground sends as p1
        // to p5.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par1,par5,par3,par4,branchid);
        } else {
            task.execute(par1,par5,par3,par4,branchid);
        }


        list=findViewById(R.id.lvtableList);
        listviewadapter=new AdapterForTableList(this,R.layout.table_list_sub_layout,itemlist1,itemlist2);
        list.setAdapter(listviewadapter);

        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // position indexes itemlist1 directly; both lists are only appended to, in server
                // order.
                final String tid=itemlist1.get(position).getTid();
                final String tno=itemlist1.get(position).getTno();

                // tid and tno go into the shared preferences before the next screen starts, each
                // put followed by its own apply.
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("tid", tid).apply();
                editor.putString("tno", tno).apply();

                Intent intenttogo=new Intent(getApplicationContext(),TableBookingDetails.class);
                startActivity(intenttogo);

            }
        });
    }





    public class FetchListTable extends AsyncTask<String, Void, String> {


        @Override
        protected void onPostExecute(String json) {

            // doInBackground returns an empty string, not null, on failure; an empty string makes
            // the JSONObject constructor throw, and the catch below only logs it.
            if(json!=null){


                try {
                    JSONObject jsontempdata = new JSONObject(json);
                    JSONArray user = jsontempdata.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);

                        // Only entries whose p1 is "1" become rows: p2 is the id, p3 the number,
                        // p4 the description and p5 the type.
                        if (j2.get("p1").toString().equals("1")) {

                            TableList b = new TableList();
                            b.setTid(j2.get("p2").toString());
                            b.setTno(j2.get("p3").toString());
                            b.setTtype(j2.get("p5").toString());
                            b.setTdesc(j2.get("p4").toString());
                            // The serial number is the server array index plus one, so skipped
                            // entries leave gaps: with entry 1 rejected out of 0, 1, 2, the rows
                            // read "1" and "3".
                            b.setTsno(""+(i+1));

                            itemlist1.add(b);
                            itemlist2.add(b);


                        }

                    }
                // A single notify after the loop redraws once; if parsing fails partway, this is
                // skipped and the rows already added are not redrawn here.
                listviewadapter.notifyDataSetChanged();

                } catch (JSONException js) {
                    js.printStackTrace();
                }


            }

        }


        @Override
        protected String doInBackground(String... par) {


            String tempdata = "";
            String buffer = "";
            try {
                // Only spaces are escaped as %20; the saved values' other characters go into the
                // query as they are.
                String u = "http://app-host.example/res/gtable.php?p1=" + par[0].replace(" ", "%20") + "&p2=" + par[1].replace(" ", "%20")+ "&p3=" + par[2].replace(" ", "%20")+ "&p4=" + par[3].replace(" ", "%20")+ "&p5=" + par[4].replace(" ", "%20");
                URL url;
                HttpURLConnection conn = null;
                url = new URL(u);
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();


                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = "";
                    // Lines are joined with no separator, so line breaks in the reply are dropped
                    // before parsing.
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    reader.close();
                    tempdata = buffer.toString();
                }
                conn.disconnect();

            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }

            return tempdata;
        }
    }
}
