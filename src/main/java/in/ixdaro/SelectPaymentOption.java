/*
 * Runs the checkout screen: it totals the cart rows from DatabaseForCart, collects a delivery
 * address, date and time, optionally applies a coupon, and places a cash-on-delivery order through
 * a chain of HTTP GET requests. Order placement runs in a fixed order: the Continue button starts
 * NewCartMasterTask, whose success starts UserCartDetailsTask with the returned reference id,
 * whose success starts SetPaymentModeTask, whose success empties the cart and opens CartDone.
 * Separate tasks check at start-up whether coupons are active, fetch the text shown in the
 * delivery-charge label, and validate a coupon on request. Every task reads the server reply as
 * JSON with an "item" array whose entries carry a "p1" result code and "p2"/"p3" values. The
 * activity and its inner tasks share the par fields, the totals and the "Preference"
 * SharedPreferences, so each task depends on what earlier steps left there.
 */
package in.ixdaro;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The inner AsyncTask classes are non-static, so they read and overwrite this activity's fields
 * directly; which value a shared field holds depends on which handler or task ran last.
 */
public class SelectPaymentOption extends AppCompatActivity {

    /**
     * Static so the static DatePickerFragment, which holds no reference to the activity, can write
     * the chosen date into it; onCreate reassigns it on each creation.
     */
    static EditText DateEdit;
    /**
     * Added to the item total before display; it starts at 0 and this class never assigns it
     * again, so the shown total equals the item total.
     */
    float dcharge = 0;
    float total = 0;
    float carttotal = 0;
    String address,couponcode;
    /**
     * pDialog covers the order chain and is dismissed in SetPaymentModeTask or in
     * NewCartMasterTask's JSON error path; pDialog2 covers the start-up coupon check; pDialog3
     * covers coupon validation.
     */
    ProgressDialog pDialog,pDialog2,pDialog3;
    DatabaseForCart db;
    String par3;
    /**
     * Reused for several roles: onCreate appends item ids after the "COD" prefix, Continue
     * replaces it with the cart amount, NewCartMasterTask rebuilds it as a comma list of ids, and
     * UserCartDetailsTask sets it back to "COD" as the payment mode.
     */
    String par4 = "COD";
    String par5; // name
    String par6; // price
    String par7;
    String par8;
    String par9;
    String par11;
    /**
     * Sent as-is to both the cart-master and cart-detail requests; nothing in this class changes
     * it from "0".
     */
    String tnumber = "0";
    String ref_id;
    int qty=0;
    int cartitem=0;
    private RadioGroup radioAddressGroup;
    private RadioButton radioAddressButton;
    public static final String PREFS_NAME = "Preference";
    /**
     * 0 while home delivery is selected and 1 for train delivery; Continue uses it to pick the
     * preference key that stores the address text.
     */
    int flag = 0;
    static String mydate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_payment_option);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Keeps the keyboard closed on entry, so the address field does not take input focus with
        // the keyboard open.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Credentials are read once here as locals; the coupon Apply listener below captures these
        // same values, so later changes to the stored credentials are not seen by it.
        String par1=settings.getString("mobile", "");
        String par2=settings.getString("password", "");
        pDialog2 = new ProgressDialog(SelectPaymentOption.this);
        pDialog2.setMessage("Loading...");
        // Shown before the check starts and dismissed first thing in
        // CheckCoupenActiveTask.onPostExecute.
        pDialog2.show();
        new CheckCoupenActiveTask().execute(new String[]{par1, par2});
        settings.edit().putString("lastactivity", "paymentoption").apply();
        db = new DatabaseForCart(getApplicationContext());

        DateEdit = findViewById(R.id.EdtDate11);
        final Calendar c = Calendar.getInstance();
        int day = c.get(Calendar.DAY_OF_MONTH);
        int month = c.get(Calendar.MONTH);
        int year = c.get(Calendar.YEAR);
        // Written as day-month-year without zero padding, with month + 1 because Calendar months
        // are 0-based; the Continue handler splits this text on "-" and relies on this order.
        DateEdit.setText( day + "-" + (month + 1) + "-" + year);
        findViewById(R.id.imageviewfordob).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTruitonDatePickerDialog(findViewById( R.id.imageviewfordob ));
            }
        });
        // Each row adds one comma-terminated entry to the par5–par8 and par11 strings and qty ×
        // price to total; for rows (qty 2, price 50) and (qty 1, price 30) total becomes 130. qty
        // and price are parsed as int, so non-numeric text throws NumberFormatException here.
        List<CartCount> cartItems = db.getAllItems();

        for (CartCount cn : cartItems) {
            cartitem++;

            qty = qty + Integer.parseInt(cn.getqty());
            total = total + (Integer.parseInt(cn.getqty()) * Integer.parseInt(cn.getprice()));
            par4 = par4 + cn.getiid() + ",";
            par5 = par5 + cn.getname() + ",";
            par6 = par6 + cn.getprice() + ",";
            par7 = par7 + cn.getqty() + ",";

        // Per-row line amount, e.g. price 50 and qty 2 appends "100,".
        par8 = par8 + Integer.parseInt(cn.getprice()) * Integer.parseInt(cn.getqty()) + ",";
            par11 = par11 + cn.getRemarks() + ",";
        }

        ((TextView) findViewById(R.id.txtTcharges)).setText("Rs. "+total);
        address = settings.getString("homeaddress", "");
        // The item total is shown before this addition and the grand total after it.
        total = total + dcharge;
        ((TextView) findViewById(R.id.txtTotal)).setText("Rs. "+total);
        ((TextView) findViewById(R.id.txtTpay)).setText("Rs. "+total);
        // Pre-fills the address box only when a home address has been saved; otherwise the
        // layout's own text stays.
        if(!settings.getString("homeaddress", "").equals("")){
            ((EditText) findViewById(R.id.txtAddress)).setText(settings.getString("homeaddress", ""));
        }

        // "XYZ123" marks that no coupon is currently applied
        if(settings.getString("couponcode", "XYZ123").equals("XYZ123")){
            ((EditText) findViewById(R.id.etCouponcode)).setText("");
            ((TextView) findViewById(R.id.txtTpay)).setText("Rs. "+total);
        }else{
            ((EditText) findViewById(R.id.etCouponcode)).setText(settings.getString("couponcode", ""));
            ((TextView) findViewById(R.id.txtTpay)).setText(settings.getString("totalpay", ""));
        }
        // Fills the delivery-charge label from the server in the background; it runs alongside the
        // coupon check and neither waits for the other.
        new FetchTerms().execute();
        radioAddressGroup = findViewById(R.id.addressOption);
        radioAddressGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Switching options replaces whatever is typed in the address box with the saved
                // address for that option, so unsaved edits are lost.
                if(i == R.id.rbHD){
                    flag = 0;
                    SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    ((EditText) findViewById(R.id.txtAddress)).setText(settings2.getString("homeaddress", ""));

                }else if(i == R.id.rbTD){
                    flag =1;
                    SharedPreferences settings2 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                    // With no saved train address, a fill-in template is shown instead so the user
                    // knows which details to type.
                    if(settings2.getString("trainaddress","").equals(""))
                    {
                        ((EditText) findViewById(R.id.txtAddress)).setText("Train Name: \nCouach No.: \nSeat No.:");
                    }else{
                        ((EditText) findViewById(R.id.txtAddress)).setText(settings2.getString("trainaddress", ""));
                    }
                }
            }
        });

        findViewById(R.id.btnAaddress).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the checked button's visible label rather than its id to decide where to
                // go.
                int selectedId = radioAddressGroup.getCheckedRadioButtonId();

                // find the radiobutton by returned id
                radioAddressButton = findViewById(selectedId);
                if(radioAddressButton.getText().toString().equals("Home Delivery")){
                    Intent intenttogo = new Intent( getApplicationContext(), Profile.class);
                    startActivity(intenttogo);
                }else{
                    Toast.makeText(getApplicationContext(),"Train Address",Toast.LENGTH_LONG).show();
                }

            }
        });
        // Saves the typed address, recomputes the cart from the database, builds the delivery
        // date-time, and starts the order chain.
        findViewById(R.id.btnContinue).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                // The address text goes to the key for the option currently selected, so the next
                // visit to that option shows it again.
                if(flag == 0){
                    editor.putString("homeaddress", ((EditText) findViewById( R.id.txtAddress )).getText().toString()).apply();
                }else{
                    editor.putString("trainaddress", ((EditText) findViewById( R.id.txtAddress )).getText().toString()).apply();
                }
                int count=0;
                int aprice,aqty;
                int aamount=0;
                // Count and amount come from the database at click time, not from the totals kept
                // since onCreate.
                List<CartCount> cartItems = db.getAllItems();
                for (CartCount cn : cartItems) {
                    count++;
                    aprice=Integer.parseInt(cn.getprice());
                    aqty=Integer.parseInt(cn.getqty());
                    aamount=aamount+(aprice*aqty);

                }

                // Sends the code saved by ApplyCoupenCodeTask; after a completed order
                // SetPaymentModeTask has reset it to the no-coupon marker, and it is "" if never
                // stored.
                couponcode = settings.getString("couponcode","");
                String par1 = settings.getString("mobile", "");
                String par2 = settings.getString("password", "");
                par3 = ""+count;
                par4 = ""+aamount;
                String par5 = settings.getString("utype", "");
                String branchid = settings.getString("branchid", "");
                String dAdress = ((EditText) findViewById( R.id.txtAddress )).getText().toString();
                String date1 = (((EditText) findViewById(R.id.EdtDate11)).getText().toString());
                // Reorders D-M-Y text into Y/M/D and appends the spinner's time and ":00"; a
                // spinner item reading "10:30" gives "Y/M/D 10:30:00". The date text needs at
                // least three "-" parts or the index 2 read fails.
                String[] myarray = date1.split( "-" );
                String date2 = myarray[2] + "/" + myarray[1] + "/" + myarray[0];
                String time = ((Spinner) findViewById( R.id.spTableBookTime )).getSelectedItem().toString();
                String datetime = date2 + " " + time + ":00";

                // The only check before ordering is that the address is non-empty; date and time
                // are sent as built.
                if(dAdress.length() <= 0){
                    Toast.makeText(getApplicationContext(),"Please Provide Your Address",Toast.LENGTH_LONG).show();
                }else{
                    pDialog = new ProgressDialog(SelectPaymentOption.this);
                    pDialog.setMessage("Loading...");
                    pDialog.show();
                    // Array order maps to request parameters p1–p10; index 8 is the address, which
                    // doInBackground reads separately.
                    new NewCartMasterTask().execute(new String[]{par1,par2,par3,par4,par5,tnumber,branchid,couponcode,dAdress,datetime});
                }
            }
        });

        findViewById(R.id.btcouponApply).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                InputMethodManager inputManager = (InputMethodManager)
                        getSystemService(Context.INPUT_METHOD_SERVICE);
                try {
                    // If nothing has focus, getCurrentFocus returns null; the exception this
                    // raises is caught and printed, and the coupon request still goes ahead.
                    inputManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // par3 temporarily holds the typed coupon code; Continue later overwrites it with
                // the item count.
                par3 = ((EditText)findViewById(R.id.etCouponcode)).getText().toString();
                int count=0;
                int aprice,aqty;
                int aamount=0;
                List<CartCount> cartItems = db.getAllItems();
                for (CartCount cn : cartItems) {
                    count++;
                    aprice=Integer.parseInt(cn.getprice());
                    aqty=Integer.parseInt(cn.getqty());
                    aamount=aamount+(aprice*aqty);

                }
                // The server receives the undiscounted cart amount and returns the discount, which
                // onPostExecute subtracts.
                par4 = ""+aamount;
                pDialog3 = new ProgressDialog(SelectPaymentOption.this);
                pDialog3.setMessage("Loading...");
                pDialog3.show();
                // par1 and par2 here are the onCreate locals captured when the listener was
                // created.
                new ApplyCoupenCodeTask().execute(new String[]{par1,par2,par3,par4});
            }
        });
    }
    /**
     * Opens the date picker as a fragment tagged "datePicker"; the chosen date reaches the screen
     * through onDateSet.
     */
    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getSupportFragmentManager(), "datePicker");
    }
    /**
     * The picker opens on today's date each time, not on the date already shown in the field.
     */
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();
            int year = c.get(Calendar.YEAR);
            int month = c.get(Calendar.MONTH);
            int day = c.get(Calendar.DAY_OF_MONTH);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Uses the same unpadded day-month-year form as onCreate so the Continue handler's
            // split still works.
            DateEdit.setText(day + "-" + (month + 1) + "-" + year);
        }
    }
    /**
     * Sends the per-item detail of the order under the reference id and, when the server reports
     * success, starts the payment-mode step.
     */
    public class UserCartDetailsTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            // doInBackground returns "" rather than null on failure, so a failed request reaches
            // the JSONObject constructor and ends in the JSONException catch.
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {

                            // Turns the Continue button red once the item details are accepted,
                            // before the payment-mode request completes.
                            findViewById( R.id.btnContinue ).setBackgroundColor( Color.RED);
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            String par1 = settings.getString("mobile", "");
                            String par2 = settings.getString("password", "");
                            // ref_id was saved to preferences by NewCartMasterTask just before
                            // this task started.
                            String par3 = settings.getString("ref_id", "");
                            par4="COD";
                            // Each array entry with result "1" starts its own SetPaymentModeTask.
                            new SetPaymentModeTask().execute(new String[]{par1,par2,par3,par4});
                        }else{
                            Toast.makeText(getApplicationContext(), "unsuccess", Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
        /**
         * Expects 12 params; params[i] is sent as p(i+1), in the order NewCartMasterTask builds
         * the array.
         */
        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {
                String u = "http://shop.example/res/ucartdetail.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8")+"&p6="+URLEncoder.encode(params[5], "UTF-8")+"&p7="+URLEncoder.encode(params[6], "UTF-8")+"&p8="+URLEncoder.encode(params[7], "UTF-8")+"&p9="+URLEncoder.encode(params[8], "UTF-8")+"&p10="+URLEncoder.encode(params[9], "UTF-8")+"&p11="+URLEncoder.encode(params[10], "UTF-8")+"&p12="+URLEncoder.encode(params[11], "UTF-8");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        // Lines are joined with no separator, which is enough for a JSON body.
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                // On any exception the text read so far is returned, which is "" if the failure
                // came before reading.
                tempdata = buffer;
            }
            return tempdata;
        }
    }

    /**
     * Creates the order record; on success it stores the returned reference id, rebuilds the item
     * lists and hands them to UserCartDetailsTask.
     */
    public class NewCartMasterTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            // p2 carries the reference id on success; it is kept in the field and
                            // in preferences for SetPaymentModeTask.
                            ref_id = j2.get("p2").toString();
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("ref_id", ref_id).apply();
                            String par1 = settings.getString("mobile", "9000000000");
                            String par2 = settings.getString("password", "PASSWORD");
                            // Lists are reset before the rescan so entries from onCreate's scan
                            // are not counted twice.
                            par4="";
                            par5="";
                            par6="";
                            // A local par7 shadows the field, so the quantity list sent here is
                            // built from scratch while the field keeps its onCreate value.
                            String par7="";
                            par8="";
                            par11 = "";
                            cartitem = 0;
                            qty = 0;
                            total = 0;

                            List<CartCount> cartItems = db.getAllItems();
                            for (CartCount cn : cartItems) {
                                cartitem++;

                                qty = qty + Integer.parseInt(cn.getqty());
                                total = total + (Integer.parseInt(cn.getqty()) * Integer.parseInt(cn.getprice()));
                                par4 = par4 + cn.getiid() + ",";
                                par5 = par5 + cn.getname() + ",";
                                par6 = par6 + cn.getprice() + ",";
                                par7 = par7 + cn.getqty() + ",";
                                par8 = par8 + Integer.parseInt(cn.getprice()) * Integer.parseInt(cn.getqty()) + ",";
                                par11 = par11 + cn.getRemarks() + ",";
                            }

                            String par9 = settings.getString("utype", "");
                            String branchid = settings.getString("branchid","");

                            // total is a float, so 130 becomes "130.0" in the stored cart total.
                            String carttotalpara = "" + total;
                            SharedPreferences settings1 = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor1 = settings1.edit();
                            editor1.putString("carttotal",carttotalpara).apply();
                            editor1.putString("cartitem",cartitem+"").apply();
                            // Index order must match UserCartDetailsTask's p1–p12 mapping:
                            // credentials, reference id, ids, names, prices, quantities, line
                            // amounts, user type, tnumber, remarks, branch.
                            new UserCartDetailsTask().execute(new String[]{par1,par2,ref_id,par4,par5,par6,par7,par8,par9,tnumber,par11,branchid});
                        }else if(result.equals("-5")){
                            Intent intent = new Intent(getApplicationContext(),OffOfficeHour.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            finish();
                        }else{
                            // Any other result shows the server's p2 text as the message.
                            Toast.makeText(getApplicationContext(),j2.get("p2").toString(),Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                    // A reply that is not valid JSON ends the flow here, so the dialog is
                    // dismissed and a failure toast shown.
                    pDialog.dismiss();
                    Toast.makeText(getApplicationContext(), "unsuccess", Toast.LENGTH_LONG).show();
                }
            }
        }
        /**
         * Hold the first two params for the life of this task; the request itself is built from
         * params.
         */
        String mobile,password,name;
        protected String doInBackground(String... params) {
            mobile = params[0];
            password=params[1];
            String tempdata = "";
            String buffer = "";
            // Address is taken from index 8 and sent as p9, keeping the array and parameter
            // positions aligned.
            String paramaddress = params[8];
            try {
                String u = "http://shop.example/res/ucartmaster.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8")+"&p5="+URLEncoder.encode(params[4], "UTF-8")+"&p6="+URLEncoder.encode(params[5], "UTF-8")+"&p7="+URLEncoder.encode(params[6], "UTF-8")+"&p8="+URLEncoder.encode(params[7], "UTF-8")+"&p9="+URLEncoder.encode(paramaddress, "UTF-8")+"&p10="+URLEncoder.encode(params[9], "UTF-8");

                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();

                InputStream is = conn.getInputStream();
                if (is != null) {
                    // Read data
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
    /**
     * Last step of the order: records the payment mode for the reference id and, on success,
     * clears the coupon and cart.
     */
    public class SetPaymentModeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            // The order dialog is dismissed whatever the reply, including an empty or unparseable
            // one.
            pDialog.dismiss();
            pDialog = null;
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {

                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // Writes the no-coupon marker so the next visit does not restore this
                            // coupon or its discounted total.
                            editor.putString("couponcode", "XYZ123").apply();

                            List<CartCount> cartItems = db.getAllItems();
                            for (CartCount cn : cartItems) {
                                // Each stored row is rebuilt into a CartCount with all its fields
                                // and passed to deleteItem, emptying the cart.
                                db.deleteItem(new CartCount(cn.getid(),cn.getiid(),cn.getqty(),cn.getprice(),cn.getamount(),cn.getname(),cn.getimage(),cn.getRemarks()));
                            }

                            // finish is called before CartDone starts, so Back from CartDone does
                            // not return to this screen.
                            finish();
                            Intent intenttogo = new Intent( getApplicationContext(), CartDone.class);
                            startActivity(intenttogo);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {
                String u = "http://shop.example/res/usetpaymentmode.php?p1="+URLEncoder.encode(params[0], "UTF-8")+"&p2="+URLEncoder.encode(params[1], "UTF-8")+"&p3="+URLEncoder.encode(params[2], "UTF-8")+"&p4="+URLEncoder.encode(params[3], "UTF-8");
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    // Read data
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
    /**
     * Fetches one text value from the server and shows it in the delivery-charge label; it takes
     * no parameters.
     */
    public class FetchTerms extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            // p2 is the display text on success and an error message otherwise;
                            // both branches show it, once as a label and once as a toast.
                            String terms = j2.get("p2").toString();
                            ((TextView) findViewById( R.id.lbldeliverycharge )).setText(terms);
                        } else {
                            Toast.makeText(getApplicationContext(), j2.get("p2").toString(), Toast.LENGTH_LONG).show();
                        }
                    }
                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }
        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {
                String u = "http://www.shop.example/res/gterms.php";
                URL url = new URL(u);
                HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                conn.setRequestMethod("GET");
                conn.connect();
                // Logs the request address at error level after connecting.
                Log.e("cs",u);
                InputStream is = conn.getInputStream();
                if (is != null) {
                    BufferedReader reader = new BufferedReader(new InputStreamReader(is));
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
    /**
     * Decides from the server whether the coupon entry area is shown, using the stored mobile and
     * password.
     */
    public class CheckCoupenActiveTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            // Dismissed before parsing so the dialog closes even when the reply is empty or
            // malformed.
            pDialog2.dismiss();
            pDialog2 = null;
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");

                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();

                        // "1" shows the coupon area and any other code hides it; with several
                        // array entries the last one decides.
                        if (result.equals("1")) {

                            findViewById(R.id.llcoupancode).setVisibility(View.VISIBLE);
                        }else{
                            findViewById(R.id.llcoupancode).setVisibility(View.GONE);
                        }



                    }

                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {
                // Only credentials are sent; the answer does not depend on the cart.
                String u = "http://shop.example/res/giscouponactive.php?p1=" + URLEncoder.encode( params[0], "UTF-8" ) + "&p2=" + URLEncoder.encode( params[1], "UTF-8" ) ;
                URL url = new URL( u );
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod( "GET" );
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    // Read data
                    BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
    /**
     * Validates a coupon against the cart amount; on success it shows the discounted amount and
     * stores the code and total for later visits and for the order request.
     */
    public class ApplyCoupenCodeTask extends AsyncTask<String, Void, String> {
        @Override
        protected void onPostExecute(String json) {
            pDialog3.dismiss();
            pDialog3 = null;
            if (json != null) {
                try {
                    JSONObject js = new JSONObject(json);
                    JSONArray user = js.getJSONArray("item");
                    for (int i = 0; i < user.length(); i++) {
                        JSONObject j2 = user.getJSONObject(i);
                        String result = j2.get("p1").toString();
                        if (result.equals("1")) {
                            ((TextView)findViewById(R.id.couponmsg)).setText(j2.get("p3").toString());
                            int count=0;
                            int aprice,aqty;
                            int aamount=0;
                            // The amount is recomputed from the database here, matching the value
                            // sent as p4.
                            List<CartCount> cartItems = db.getAllItems();
                            for (CartCount cn : cartItems) {
                                count++;
                                aprice=Integer.parseInt(cn.getprice());
                                aqty=Integer.parseInt(cn.getqty());
                                aamount=aamount+(aprice*aqty);

                            }
                            // Converts the int amount to float so the discount may be fractional;
                            // amount 130 with p2 "20" gives 110.0, shown as "110.0".
                            Float total1 =  Float.parseFloat(aamount+"");
                            Float discount = Float.parseFloat(j2.get("p2").toString());
                            total1 = total1-discount;
                            ((TextView)findViewById(R.id.txtTpay)).setText(total1+"");
                            String cc = ((EditText)findViewById(R.id.etCouponcode)).getText().toString();
                            SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
                            SharedPreferences.Editor editor = settings.edit();
                            // onCreate reads these two keys back to show the coupon and paid total
                            // on the next visit, and Continue sends the stored code with the
                            // order.
                            editor.putString("couponcode", cc).apply();
                            editor.putString("totalpay", total1 + "").apply();
                        }else{
                            ((TextView)findViewById(R.id.couponmsg)).setText(j2.get("p3").toString());
                        }



                    }

                } catch (JSONException js) {
                    js.printStackTrace();
                }
            }
        }

        protected String doInBackground(String... params) {
            String tempdata = "";
            String buffer = "";
            try {
                // p3 is the coupon text and p4 the undiscounted cart amount as an integer string.
                String u = "http://shop.example/res/vcouponcode.php?p1=" + URLEncoder.encode( params[0], "UTF-8" ) + "&p2=" + URLEncoder.encode( params[1], "UTF-8" ) + "&p3=" + URLEncoder.encode( params[2], "UTF-8" ) + "&p4=" + URLEncoder.encode( params[3], "UTF-8" );
                URL url = new URL( u );
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod( "GET" );
                conn.connect();
                InputStream is = conn.getInputStream();
                if (is != null) {
                    // Read data
                    BufferedReader reader = new BufferedReader( new InputStreamReader( is ) );
                    String line;
                    while ((line = reader.readLine()) != null) {
                        buffer += line;
                    }
                    tempdata = buffer;
                }
            } catch (Exception e) {
                e.printStackTrace();
                tempdata = buffer;
            }
            return tempdata;
        }
    }
}
