/*
 * Shows one banquet hall chosen on an earlier screen and lets the user book it. onCreate reads the
 * selection, mobile and password from the shared Preference store, fills the text views, and
 * starts FetchBanquetImages, whose JSON reply becomes slides in the image slider. Pressing submit
 * opens Login when no mobile is stored; otherwise it starts ConformBanquetBooking, which sends the
 * booking as a GET request. If a reply item has p1 equal to 1, it opens BanquetBookingDone and
 * closes this screen. Both tasks read the reply on a worker thread and parse it on the main thread
 * in onPostExecute.
 */
package in.ixdaro;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;
import com.daimajia.slider.library.SliderTypes.BaseSliderView;
import com.daimajia.slider.library.SliderTypes.TextSliderView;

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

public class BanquetDetails extends AppCompatActivity {
    /**
     * par33 holds banqdate with its dash-separated parts reversed. par22 is the fixed word
     * banquet, sent as p2 of the image request. branchid is copied from preferences so both tasks
     * can read it.
     */
    String branchid,par22,par33;
    private SliderLayout mDemoSlider;
    SharedPreferences settings;
    public static final String PREFS_NAME = "Preference";
    /**
     * Image URLs keyed by slide caption. The map is rebuilt on every image reply, so a repeated
     * caption keeps only the last URL.
     */
    public HashMap<String,String> url_maps;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_banquet_details);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        mDemoSlider = findViewById(R.id.slider);
        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Records this screen under lastactivity in the same preferences the other screens write.
        settings.edit().putString("lastactivity", "banquet").apply();
        // reverse the order of the date parts for the server
        String myarray[]=settings.getString("banqdate","").split("-");
        // Needs banqdate to split into at least three parts, or index 2 throws
        // ArrayIndexOutOfBoundsException and onCreate fails. A value a-b-c becomes c-b-a, while
        // par3 keeps the original order for display.
        par33=myarray[2]+"-"+myarray[1]+"-"+myarray[0];
        // Each value defaults to an empty string when its key is missing. They are final so the
        // click listener below can capture them.
        final String par1 = settings.getString("banqid", "");
        final String par2 = settings.getString("banqno", "");
        final String par3 = settings.getString("banqdate", "");
        final String par4 = settings.getString("banqtime", "");
        final String par5 = settings.getString("banqtype", "");
        final String par6 = settings.getString("banqdesc", "");
        final String par7 = settings.getString("mobile", "");
        final String par8 = settings.getString("password", "");
        final String par9 = settings.getString("name", "");
        final String par10=settings.getString("banqtimeindex","");
        branchid=settings.getString("branchid","");
        ((TextView)findViewById(R.id.tableno)).setText(par2);
        ((TextView)findViewById(R.id.bdate)).setText(par3);
        ((TextView)findViewById(R.id.btime)).setText(par4);
        ((TextView)findViewById(R.id.btype)).setText(par5);
        ((TextView)findViewById(R.id.bdisc)).setText(par6);
        Button submit=findViewById(R.id.submit);
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty mobile value sends the user to Login; any non-empty value,
                // whatever its length, goes on to the booking request.
                if(par7.length() == 0)
                {
                    Intent intenttogo = new Intent(getApplicationContext(),Login.class);
                    startActivity(intenttogo);
                }else{
                    ConformBanquetBooking task = new ConformBanquetBooking();
                    // THREAD_POOL_EXECUTOR lets this request run alongside the image request
                    // instead of queuing behind it on the serial executor. The parameters map in
                    // order to p1 through p6: mobile, password, banqid, reversed date,
                    // banqtimeindex, branchid.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par7, par8, par1, par33, par10, branchid});
                    else task.execute(new String[]{par7, par8, par1, par33, par10,branchid});
                }
            }
        });
        ((TextView)findViewById(R.id.bdisc)).setMovementMethod(new ScrollingMovementMethod());
        par22="banquet";
        FetchBanquetImages task=new FetchBanquetImages();
        // Sends banqid, the word banquet and the branch id; the slides appear only when the reply
        // arrives.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR,new String[]{par1, par22, branchid});
        else task.execute(new String[]{par1, par22, branchid });
    }
    /**
     * Books the selected banquet: doInBackground returns the raw reply text and onPostExecute acts
     * on it.
     */
    public class ConformBanquetBooking extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String test="";
            try {
                // Each value is URL-encoded as UTF-8, so spaces, ampersands and other reserved
                // characters reach the server intact.
                String s="http://banquetapp.example/res/ubanquet.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8")+"&p6="+URLEncoder.encode(params[5], "UTF-8");
                Log.e("cs","ubanquet request");
                URL url = new URL(s);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = reader.readLine();
                    // Lines are joined with no separator, which keeps JSON intact but drops the
                    // line breaks.
                    while (line!= null) {
                        test += line;
                        line = reader.readLine();
                    }
                }
            } catch (Exception e) {
                // A network or I/O failure is only logged, and the text read so far, possibly
                // empty, is still returned.
                e.printStackTrace();
            }
            return test;
        }
        @Override
        protected void onPostExecute(String json) {
            if (json!= null) {
                try {
                    JSONObject jsonObj = null;
                    // An empty or non-JSON reply throws JSONException here, which is caught below,
                    // so the screen stays as it was.
                    jsonObj = new JSONObject(json);
                    JSONArray user = jsonObj.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        // Only items whose p1 field is the string 1 count; any other value, or no
                        // matching item, leaves the user on this screen.
                        if (j2.get("p1").toString().equals("1")) {
                            SharedPreferences.Editor editor = settings.edit();
                            editor.remove("banqid");
                            editor.remove("banqno");
                            editor.remove("banqdate");
                            editor.remove("banqtime");
                            editor.remove("banqtype");
                            editor.remove("banqdesc");
                            editor.remove("banqtimeindex");
                            // CLEAR_TOP closes the activities above an existing BanquetBookingDone
                            // in the task, and finish removes this screen so back does not return
                            // to it.
                            Intent intent = new Intent(getApplicationContext(), BanquetBookingDone.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            BanquetDetails.this.finish();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
    }

    /**
     * Loads the slider images for the selected banquet from the image endpoint.
     */
    public class FetchBanquetImages extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {
            String test = "";
            try {
                // Only spaces are escaped as %20 here, unlike the URLEncoder calls in the booking
                // request, so other reserved characters go into the URL as they are.
                String s = "http://banquetapp.example/res/groom2.php?p1=" + params[0].replace(" ", "%20") + "&p2=" + params[1].replace(" ", "%20") + "&p3=" + params[2].replace(" ", "%20");
                Log.e("cs", "room img " + s);
                URL url = new URL(s);
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line = reader.readLine();
                    while (line != null) {
                        test += line;
                        line = reader.readLine();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return test;

        }
        @Override
        protected void onPostExecute(String json) {
            // Created anew before parsing, so a failed or empty reply leaves an empty map rather
            // than the previous one.
            url_maps = new HashMap<String, String>();
            if (json != null) {
                try {
                    JSONObject jsonObj = null;
                    jsonObj = new JSONObject(json);
                    JSONArray user = jsonObj.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        if (j2.get("p1").toString().equals("1")) {
                            // The key is p3, used as the caption, and the value is p2, used as the
                            // image URL.
                            url_maps.put(j2.get("p3").toString(), j2.get("p2").toString());
                        }
                    }
                    // HashMap iteration order is unspecified, so the slide order need not follow
                    // the reply's item order.
                    for(String name : url_maps.keySet()){
                        TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        // The caption is also stored under extra in each slide's bundle.
                        textSliderView.bundle(new Bundle());
                        textSliderView.getBundle()
                                .putString("extra",name);

                        mDemoSlider.addSlider(textSliderView);
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
    }
}
