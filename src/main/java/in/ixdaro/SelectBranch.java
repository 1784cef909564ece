/*
 * Lets the user pick a branch from the server's list and saves its id as "branchid", which the
 * room screens send with their requests. FetchBranch loads the list and fills both adapter lists.
 * A tap stores the id and opens MainHome2. onBackPressed sets the lists to null, and the task's
 * result handler checks for this so that a late reply is ignored.
 */
package in.ixdaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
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

public class SelectBranch extends AppCompatActivity {
    private View headerView;
    /**
     * Both lists hold the same Branch objects. They are set to null when the user leaves with
     * Back.
     */
    ArrayList<Branch> branchlist1,branchlist2;
    ListView list;
    AdapterForBranch listviewadapter;
    public static final String PREFS_NAME = "Preference";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_branch);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        SharedPreferences settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        branchlist1=new ArrayList<Branch>();
        branchlist2=new ArrayList<Branch>();
        FetchBranch task=new FetchBranch();
        // doInBackground ignores its arguments, so passing none here and an empty string below has
        // the same effect.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        } else {
            task.execute("");
        }

        list=findViewById(R.id.listViewBranch);
        listviewadapter=new AdapterForBranch(this,R.layout.branch_sub_layout,branchlist1,branchlist2);
        list.setAdapter(listviewadapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                SharedPreferences settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // Stores the bid of the tapped row, taken from branchlist1.
                editor.putString("branchid",branchlist1.get(i).getBid()).apply();
                Intent intent = new Intent(getApplicationContext(), MainHome2.class);
                // With CLEAR_TOP, an existing MainHome2 is brought forward and the activities
                // above it are closed. finish() also removes this picker.
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(intent);
                finish();
            }
        });
    }


    public class FetchBranch extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json){
            // branchlist1 is null once Back has been pressed, so a reply that arrives afterwards
            // is dropped instead of filling a closed screen.
            if(json!=null && branchlist1!=null)
            {
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONArray user = jo.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        // Only entries whose p1 is the string "1" become branches, built from p2,
                        // p3 and p4.
                        if (result.equals("1"))
                        {
                            Branch b=new Branch();
                            b.setBid(j2.get("p2").toString());
                            b.setBname(j2.get("p3").toString());
                            b.setBdetail(j2.get("p4").toString());
                            branchlist1.add(b);
                            branchlist2.add(b);
                        }
                    }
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
            String buffer="";
            try {
                // A fixed request with no parameters. Any failure returns the text read so far,
                // possibly empty, which then fails parsing in onPostExecute and leaves the list
                // empty.
                URL url = new URL("http://booking-api.example/res/gbranch.php");
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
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
                e.printStackTrace();
            }
            return buffer;
        }
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // The lists are nulled after super.onBackPressed(); the null check in onPostExecute
        // depends on this.
        branchlist1=null;
        branchlist2=null;
    }
}
