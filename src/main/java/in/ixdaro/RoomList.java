/*
 * Lists the rooms returned for the stored date and time index, and records the user's pick.
 * onCreate starts FetchRoomList and binds both lists to an AdapterforRoom. The task's JSON reply
 * fills both lists and then notifies the adapter. Tapping a row writes that room's rid, type,
 * description and number to the shared preferences, which RoomDetails reads when it starts.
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

public class RoomList extends AppCompatActivity {

    /**
     * Both lists receive the same Room objects, so a change made to a Room through one list shows
     * in the other.
     */
    ArrayList<Room> itemlist1,itemlist2;
    ListView list;
    AdapterforRoom listviewadapter;
    String par1,par4,par2,par3;
    public static final String PREFS_NAME = "Preference";
    SharedPreferences settings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_list);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        itemlist1 = new ArrayList<>();
        itemlist2 = new ArrayList<>();
        settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Reverse the order of the stored date parts for the server
        final String[] myarray = settings.getString("roomdate","").split("-");
        // "roomdate" must hold at least three dash-separated parts; otherwise index 2 throws
        // before any request is made.
        par1=myarray[2]+"-"+myarray[1]+"-"+myarray[0];
        String par5=settings.getString("roomtimeindex","");
        String branchid=settings.getString("branchid","");
        FetchRoomList task = new FetchRoomList();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // Sends the reordered date, the stored time index and the branch id as p1, p2 and p3.
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par1,par5,branchid);
        } else {
            task.execute(par1, par5,branchid);
        }

        list = findViewById(R.id.lvtableList);
        // The adapter is created after the task starts, yet always before its reply is handled.
        // onPostExecute runs on the main thread, which stays busy with onCreate until it returns.
        listviewadapter = new AdapterforRoom(this, R.layout.room_sub_layout, itemlist1, itemlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String tid = itemlist1.get(position).getRid();
                String tno = itemlist1.get(position).getRnumber();
                SharedPreferences.Editor editor = settings.edit();
                // Each apply() writes the editor's accumulated changes, so all four keys are saved
                // after the fourth call. RoomDetails also needs roomdate, roomtime and
                // roomtimeindex to be set already.
                editor.putString("roomid",tid).apply();
                editor.putString("roomtype",itemlist1.get(position).getRtype()).apply();
                editor.putString("roomdesc",itemlist1.get(position).getRdescription()).apply();
                editor.putString("roomno",tno).apply();
                Intent intenttogo = new Intent(getApplicationContext(), RoomDetails.class);
                startActivity(intenttogo);
            }
        });
    }
    public class FetchRoomList extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json){
            if(json!=null)
            {
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONArray user = jo.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        // j is the 1-based position in the server array, computed before the p1
                        // filter. Entries with p1 values 1, 0, 1 therefore get serials 1 and 3.
                        String j = ""+(i+1);
                        // Only entries whose p1 is the string "1" become rooms.
                        if (result.equals("1"))
                        {
                            Room b=new Room();
                            b.setRsrno(j);
                            b.setRid(j2.get("p2").toString());
                            b.setRnumber(j2.get("p3").toString());
                            b.setRdescription(j2.get("p4").toString());
                            b.setRtype(j2.get("p5").toString());
                            b.setChargeshalfday(j2.get("p6").toString());
                            b.setChargesfullday(j2.get("p7").toString());
                            itemlist1.add(b);
                            itemlist2.add(b);
                        }
                    }
                    // The adapter is refreshed once, after the loop. A JSON error part-way through
                    // skips this call, leaving the rooms parsed so far in the lists without a
                    // refresh.
                    listviewadapter.notifyDataSetChanged();
                }
                catch (JSONException js)
                {
                    js.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... params){
            String buffer="",s;
            try {
                // Only spaces are escaped; every other character passes into the query unchanged.
                s="http://booking-api.example/res/groom.php?p1="+ params[0].replace(" ","%20") +"&p2="+params[1].replace(" ","%20")+"&p3="+params[2].replace(" ","%20");
                URL url = new URL(s);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Logs the full request address at error level under the tag "cs".
                Log.e("cs",s);
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer+=line;
                    }
                    reader.close();
                }
                else buffer="";
                conn.disconnect();
            } catch (Exception e) {
                // A failure returns the text read so far, which may be empty. An empty string then
                // fails JSON parsing, and the list stays empty.
                e.printStackTrace();
            }
            return buffer;
        }
    }

}
