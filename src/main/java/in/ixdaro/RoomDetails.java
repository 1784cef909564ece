/*
 * Shows the room picked in RoomList and lets the user book it, working entirely from values in the
 * shared "Preference" file. onCreate reads those keys once, fills the text views and starts
 * FetchRoomImages, whose JSON reply feeds the image slider through url_maps. The confirm button
 * opens Login when no mobile value is stored; otherwise it runs ConformRoomBooking with the stored
 * credentials, room id, reordered date, time index and branch. Only a reply with an entry whose p1
 * is "1" clears the room keys and moves on to RoomBookingDone; any other reply leaves the screen
 * as it is.
 */
package in.ixdaro;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RoomDetails extends AppCompatActivity
        implements NavigationView.OnNavigationItemSelectedListener,BaseSliderView.OnSliderClickListener, ViewPagerEx.OnPageChangeListener{

    private SliderLayout mDemoSlider;
    /**
     * Maps each slide caption to its image address. It is rebuilt from scratch on every image
     * reply.
     */
    public HashMap<String, String> url_maps;
    SharedPreferences settings;
    public static final String PREFS_NAME = "Preference";
    /**
     * par33 holds the reordered date sent with the booking. par22 is the fixed second query value
     * of the image request.
     */
    String par22,par33;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_room_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        settings=getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Records, under "lastactivity", that the room flow was the last one visited.
        settings.edit().putString("lastactivity", "room").apply();

        mDemoSlider = findViewById(R.id.slider);

        // Reverse the order of the stored date parts for the server
        final String[] myarray = settings.getString("roomdate","").split("-");
        // A stored a-b-c becomes c-b-a. "roomdate" must have at least three dash-separated parts:
        // an empty or missing value splits into one element, and index 2 then throws.
        par33=myarray[2]+"-"+myarray[1]+"-"+myarray[0];
        // Every value is read once here and captured by the listeners and tasks below. Later
        // preference changes are not seen until the activity is created again.
        final String par1=settings.getString("roomid","");
        final String par2=settings.getString("roomno","");
        final String par3=settings.getString("roomdate","");
        final String par4=settings.getString("roomtime","");
        final String par5=settings.getString("roomtype","");
        final String par6=settings.getString("roomdesc","");
        final String par7=settings.getString("mobile","");
        final String par8=settings.getString("password","");
        final String par10=settings.getString("roomtimeindex","");
        final String branchid=settings.getString("branchid","");


        final TextView tno=findViewById(R.id.tableno);
        final TextView date=findViewById(R.id.bdate);
        date.setText(par3);
        final TextView time=findViewById(R.id.btime);
        time.setText(par4);
        final TextView ttype=findViewById(R.id.btype);
        ttype.setText(par5);
        TextView tdisc=findViewById(R.id.bdisc);
        tdisc.setText(par6);
        tno.setText(par2);

        // One builder is reused. Each click sets the same title, icon, message and button again
        // before show(), so repeated taps give identical dialogs.
        final AlertDialog.Builder dDialog = new AlertDialog.Builder(this);
        findViewById(R.id.bdisc).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dDialog.setTitle("Description");
                dDialog.setIcon(android.R.drawable.btn_star_big_on);
                dDialog.setMessage(par6);
                dDialog.setPositiveButton("Close", null);
                dDialog.show();
            }
        });

        Button conform=findViewById(R.id.submit);
        conform.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty stored mobile value sends the user to Login. The booking request is
                // sent only when a value exists.
                if(par7.length() == 0)
                {
                    Intent intenttogo = new Intent(getApplicationContext(), Login.class);
                    startActivity(intenttogo);
                }
                else {
                    ConformRoomBooking task = new ConformRoomBooking();
                    // From Honeycomb on, plain execute() runs tasks one at a time on a shared
                    // serial executor. THREAD_POOL_EXECUTOR lets this request run alongside other
                    // tasks, such as the image fetch.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        // The arguments reach doInBackground as params[0] to params[5] and become
                        // query fields p1 to p6 in this order: mobile, password, room id,
                        // reordered date, time index, branch id.
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par7, par8, par1, par33, par10, branchid);
                    } else {
                        task.execute(par7, par8, par1, par33, par10, branchid);
                    }
                }
            }
        });
        // Lets a long description scroll inside its own view.
        tdisc.setMovementMethod(new ScrollingMovementMethod());
        par22="room";
        FetchRoomImages room = new FetchRoomImages();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            room.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, par1,par22,branchid);
        } else {
            room.execute(par1,par22,branchid);
        }
    }

    public class FetchRoomImages extends AsyncTask<String, Void, String> {

        @Override
        protected void onPostExecute(String json){
            // A fresh map on every result means the slides come only from this reply. A null
            // result leaves the map empty and adds nothing.
            url_maps = new HashMap<>();
            if(json!=null)
            {
                try {
                    JSONObject jo = new JSONObject(json);
                    JSONArray user = jo.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        // Only entries whose p1 field is the string "1" produce a slide.
                        if (result.equals("1"))
                        {
                            // The key is p3 (the caption) and the value is p2 (the image address).
                            // When two entries share a p3, only the later one is kept, so entries
                            // captioned A, A, B give two slides.
                            url_maps.put(j2.get("p3").toString(),j2.get("p2").toString() );
                        }
                    }
                    // HashMap iteration order is unspecified, so the slides need not follow the
                    // server's order.
                    for(String name : url_maps.keySet()){
                        TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        // Each slide carries its own caption under "extra" in its bundle.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("extra",name);
                        mDemoSlider.addSlider(textSliderView);
                    }

                }
                catch (JSONException js)
                {
                    // Malformed JSON lands here, including the empty string returned after a
                    // network failure. Slides are added only after the parsing loop ends, so a
                    // parse error adds none from this reply.
                    js.printStackTrace();
                }
            }
        }
        @Override
        protected String doInBackground(String... params){
            String buffer="",s;
            try {
                // The query holds the room id, "room" and the branch id. Only spaces are escaped
                // as %20; every other character goes into the query unchanged.
                s="http://booking-api.example/res/groom2.php?p1="+ params[0].replace(" ","%20") +"&p2="+params[1].replace(" ","%20")+"&p3="+params[2].replace(" ","%20");
                URL url = new URL(s);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Lines are joined without their line breaks, which JSON parsing does not need.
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
                // Any failure is caught here, including an HTTP error status raised by
                // getInputStream. The method then returns whatever was read so far, and never
                // null.
                e.printStackTrace();
            }
            return buffer;
        }
    }

    public class ConformRoomBooking extends AsyncTask<String, Void, String> {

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
                        if (result.equals("1"))
                        {
                            // Removes the per-selection room keys so that a later visit starts
                            // without them. mobile, password and branchid stay.
                            SharedPreferences.Editor editor = settings.edit();
                            editor.remove("roomid");
                            editor.remove("roomno");
                            editor.remove("roomdate");
                            editor.remove("roomtime");
                            editor.remove("roomtype");
                            editor.remove("roomdesc");
                            editor.remove("roomtimeindex");
                            editor.apply();

                            Intent intent = new Intent(getApplicationContext(),RoomBookingDone.class);
                            // CLEAR_TOP together with finish() removes this screen, so Back from
                            // the confirmation does not return to this booking form.
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }
                    }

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
                // Unlike the image request, every value is URL-encoded as UTF-8. Characters such
                // as & or + in the password or date therefore stay inside their own field.
                s="http://booking-api.example/res/uroom.php?p1="+ URLEncoder.encode(params[0], "UTF-8") +"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8")+"&p6="+URLEncoder.encode(params[5], "UTF-8");
                URL url = new URL(s);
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
    public boolean onNavigationItemSelected(MenuItem item) {
        // Returning false leaves the chosen navigation item unhighlighted; no navigation is
        // handled here.
        return false;
    }

    /**
     * This callback and the three page-change callbacks below are required by the implemented
     * interfaces and do nothing.
     */
    @Override
    public void onSliderClick(BaseSliderView slider) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}
