/*
 * Shows a catering menu the user picked earlier, reading its fields from the "Preference"
 * SharedPreferences, and lets the user confirm a booking for it. onCreate fills the text views,
 * starts FetchMenuImages to load captioned images into the slider, and wires the submit button.
 * Submit sends the user to Login when no mobile number is stored; otherwise it starts
 * ConformMenuBooking with the credentials and menu values. A successful booking removes most menu
 * keys from preferences and opens MenuBookingDone, finishing this screen.
 */
package in.ixdaro;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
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

public class CateringMenuDetails extends AppCompatActivity  {

    /**
     * Filled only by FetchMenuImages.onPostExecute, one TextSliderView per caption.
     */
    private SliderLayout mDemoSlider;
    public static final String PREFS_NAME = "Preference";
    /**
     * Caption-to-image-URL map, rebuilt on each FetchMenuImages result.
     */
    public HashMap<String,String> url_maps;
    /**
     * Created in the submit handler right before ConformMenuBooking starts, then dismissed and
     * nulled in that task's onPostExecute.
     */
    ProgressDialog pDialog;
    SharedPreferences settings;
    /**
     * par22 is the fixed "menu" value sent as p2 to the image request; par33 is the reordered menu
     * date sent with the booking.
     */
    String par22;
    String par33;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catering_menu_details);


        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        mDemoSlider = findViewById(R.id.slider);

        settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Records this screen as the last one visited under "lastactivity".
        settings.edit().putString("lastactivity","cateringmenu").apply();

        // menudate must hold at least three parts separated by "-"; a missing or shorter value
        // makes the index below throw ArrayIndexOutOfBoundsException during onCreate.
        String[] myarray = (settings.getString("menudate", "")).split("-");

        // The three parts are reversed, so a stored "a-b-c" becomes "c-b-a"; mdate still displays
        // the unmodified menudate.
        par33 = myarray[2] + "-" + myarray[1] + "-" + myarray[0];

        // Values used inside the click handler are final so the anonymous listener can capture
        // them.
        final String par1=settings.getString("menuid", "");
        String par2=settings.getString("menutitle", "");
        String par3=settings.getString("menudate", "");
        String par4=settings.getString("menutime", "");
        String par5=settings.getString("menuoccasion", "");
        String par6=settings.getString("menudesc", "");
        final String par7=settings.getString("mobile", "");
         final  String par8=settings.getString("password", "");
        final String par10=settings.getString("menutimeindex", "");
        final String branchid=settings.getString("branchid","");

        final String par77=settings.getString("menuoccasion","");
        final String par88=settings.getString("menuperson","");
        final String par99=settings.getString("menubudget","");


        TextView mtitle=findViewById(R.id.mtitle);
        TextView mdate=findViewById(R.id.mdate);
        TextView mtime=findViewById(R.id.mtime);
        TextView moccasion=findViewById(R.id.moccasion);
        TextView mdisc=findViewById(R.id.mdisc);



        mtitle.setText(par2);
        mdate.setText(par3);
        mtime.setText(par4);
        moccasion.setText(par5);
        mdisc.setText(par6);

        final Button submit=findViewById(R.id.submit);

        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // An empty mobile number means no login; Login is started without finishing this
                // screen, so back returns here.
                if (par7.length() == 0) {

                    Intent intenttogo = new Intent(getApplicationContext(), Login.class);
                    startActivity(intenttogo);

                }else {


                    pDialog = new ProgressDialog(CateringMenuDetails.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();

                    // Parameter order sets the query keys: mobile, password, menu id, reordered
                    // date, time index, branch id, then the menuoccasion, menuperson and
                    // menubudget values become p1 to p9.
                    ConformMenuBooking task = new ConformMenuBooking();
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                        task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par7, par8, par1, par33, par10, branchid,par77,par88,par99});
                    } else {
                        task.execute(new String[]{par7, par8, par1, par33, par10, branchid,par77,par88,par99});
                    }

                }


            }
        });



        par22 = "menu";
        // The image request runs at once, independently of the booking, with the menu id, "menu"
        // and branch id as p1 to p3.
        FetchMenuImages task = new FetchMenuImages();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[]{par1, par22,branchid});
        }else {
            task.execute(new String[]{par1, par22,branchid});
        }




    }



    /**
     * Loads captioned image URLs for the menu and adds each one as a slide once the response is
     * parsed.
     */
    public class FetchMenuImages extends AsyncTask<String, Void, String> {




        protected void onPostExecute(String json) {
            // A fresh map is made for each result; it is assigned before the null check, so an
            // empty or failed response leaves it empty and adds no slides.
            url_maps = new HashMap<String, String>();

            if (json != null) {

                try {

                    JSONObject obj = new JSONObject(json);

                    JSONArray user = obj.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {

                        JSONObject j2 = user.getJSONObject(i);

                        String result=j2.get("p1").toString();

                        if(result.equals("1")) {

                            // The caption in p3 is the key and the image URL in p2 the value, so
                            // entries sharing a caption collapse into one slide holding the last
                            // URL read.
                            url_maps.put((j2.get("p3").toString()),(j2.get("p2").toString()));
                        }

                    }

                    // HashMap iteration order does not follow response order, so slides need not
                    // appear in the order of the JSON array.
                    for(String name : url_maps.keySet()){
                        TextSliderView textSliderView = new TextSliderView(getApplicationContext());
                        textSliderView
                                .description(name)
                                .image(url_maps.get(name))
                                .setScaleType(BaseSliderView.ScaleType.Fit);
                        //add your extra information
                        textSliderView.bundle(new Bundle());
                        // The caption is also stored under "extra" in the slide's bundle.
                        textSliderView.getBundle()
                                .putString("extra",name);

                        mDemoSlider.addSlider(textSliderView);




                    }


                } catch (JSONException js) {
                    js.printStackTrace();
                }


            }
        }

        @Override
        protected String doInBackground(String... params) {


            String pre_Results = "";


            try {

                String jsonURL = "http://orders.example/res/groom2.php?p1="+params[0].replace(" ", "%20")+"&p2="+params[1].replace(" ", "%20")+"&p3="+params[2].replace(" ", "%20");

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


                    pre_Results = response.toString();
                } else {
                    pre_Results = "";

                }


            } catch (Exception e) {

                e.printStackTrace();

            }


            // Pass data to onPostExecute method
            return pre_Results;

        }
    }




    /**
     * Sends the booking request and, on a "1" result, clears the stored menu selection and moves
     * on to the confirmation screen.
     */
    public class ConformMenuBooking extends AsyncTask<String, Void, String> {




        protected void onPostExecute(String json) {

            // The dialog closes before parsing, so it also closes when the booking fails or the
            // response is empty.
            pDialog.dismiss();
            pDialog=null;



            // An empty response from a failed request throws in the JSONObject constructor and is
            // caught below; the user stays on this screen with no message.
            if (json != null) {

                try {

                    JSONObject obj = new JSONObject(json);

                    JSONArray user = obj.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {

                        JSONObject j2 = user.getJSONObject(i);

                        String result=j2.get("p1").toString();

                        // Entries with any other p1 value are ignored.
                        if(result.equals("1")) {


                            // Only the seven listed keys are removed; menuoccasion, menuperson,
                            // menubudget and branchid stay in preferences.
                            SharedPreferences.Editor editor = settings.edit();

                            editor.remove("menuid");

                            editor.remove("menutitle");

                            editor.remove("menudate");

                            editor.remove("menutime");

                            editor.remove("menutype");

                            editor.remove("menudesc");

                            editor.remove("menutimeindex");


                            // Apply all mentioned modifications
                            // to the shared preferences
                            editor.apply();

                            // finish() after starting MenuBookingDone removes this screen, so back
                            // does not return to the booked menu.
                            Intent intent =new Intent(getApplicationContext(),MenuBookingDone.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();

                        }

                    }


                } catch (JSONException js) {
                    js.printStackTrace();
                }


            }
        }

        @Override
        protected String doInBackground(String... params) {


            String pre_Results = "";


            try {

                String jsonURL = "http://orders.example/res/umenu.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8")+"&p6="+URLEncoder.encode(params[5], "UTF-8")+"&p7="+URLEncoder.encode(params[6], "UTF-8")+"&p8="+URLEncoder.encode(params[7], "UTF-8")+"&p9="+URLEncoder.encode(params[8], "UTF-8");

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


                    pre_Results = response.toString();
                } else {
                    pre_Results = "";

                }


            } catch (Exception e) {

                e.printStackTrace();

            }


            // Pass data to onPostExecute method
            return pre_Results;

        }
    }
}
