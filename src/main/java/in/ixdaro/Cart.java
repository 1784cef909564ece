/*
 * Shows the cart stored in DatabaseForCart, with totals, a checkout button and a menu action that
 * empties it. onResume reloads everything each time the screen returns. An empty cart sends the
 * user to CartEmpty and closes this screen; otherwise it sets the totals and binds a fresh
 * adapter, whose lists FetchCartItems fills from the same database. Checkout opens Login unless
 * the stored mobile has exactly ten characters, in which case it opens SelectPaymentOption.
 */
package in.ixdaro;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class Cart extends AppCompatActivity {
    public static final String PREFS_NAME ="Preference";
    /**
     * Both lists hold the same CartCount copies and are replaced on every onResume.
     */
    ArrayList<CartCount> itemlist1, itemlist2;
    AdapterForCart listviewadapter;
    DatabaseForCart db;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_cart);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        db = new DatabaseForCart(getApplicationContext());
        SharedPreferences settings = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
        // Records this screen under lastactivity in the preferences shared with the other screens.
        settings.edit().putString("lastactivity","cart").apply();
        // Read only in onCreate, so a login finished on another screen is not seen until this
        // activity is created again.
        final String par7 = settings.getString("mobile", "");
        findViewById(R.id.checkout).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a value of exactly ten characters passes; an empty value or any other
                // length opens Login.
                if (par7.length()!=10){
                    Intent intenttogo = new Intent(getApplicationContext(),Login.class);
                    startActivity(intenttogo);
                }else{
                    Intent intenttogo = new Intent(getApplicationContext(),SelectPaymentOption.class);
                    startActivity(intenttogo);
                }
            }
        });
    }
    @Override
    protected void onResume() {
        super.onResume();
        boolean scount = false;
        List<CartCount> cartItems = db.getAllItems();
        // The loop only detects whether getAllItems returned at least one row.
        for (CartCount cn : cartItems)
        {
            scount = true;
        }
        if (!scount) {
            Intent i = new Intent(getApplicationContext(),CartEmpty.class);
            startActivity(i);
            finish();
        }else{
            itemlist1 = new ArrayList<CartCount>();
            itemlist2 = new ArrayList<CartCount>();
            FetchCartItems task = new FetchCartItems();
            // onPostExecute runs on the main thread after onResume returns, so listviewadapter,
            // assigned below, is set before the task uses it. The serial path passes an empty
            // string, which doInBackground ignores.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
            else task.execute("");
            // Sets the totals directly from the database before the task's own total arrives.
            showTotals();
            ListView list = findViewById(R.id.listViewreviewcart);
            listviewadapter = new AdapterForCart(this,R.layout.item_sub_layout,itemlist1,itemlist2);
            list.setAdapter(listviewadapter);
        }
    }
    /** The cart's total and row count, from price times quantity on every row. */
    void showTotals() {
        int c = 0,aaqty,aaprice,aaamount=0;
        List<CartCount> cartItems = db.getAllItems();
        for (CartCount cn : cartItems)
        {
            c++;
            // Each price and qty must parse as an int, or parseInt throws NumberFormatException.
            // For rows priced 120 with qty 3 and 50 with qty 2, the total is 360 + 100 = 460 and
            // the counter shows 2.
            aaprice=Integer.parseInt(cn.getprice());
            aaqty=Integer.parseInt(cn.getqty());
            aaamount=aaamount+(aaprice*aaqty);
        }
        ((TextView) findViewById(R.id.totalamount)).setText(aaamount+" /-");
        ((TextView) findViewById(R.id.cartcounter)).setText(""+c);
    }
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_cart, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.menuCart) {
            new AlertDialog.Builder(this)
                .setTitle("Food Order")
                .setMessage("Do you really want clear cart?")
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        List<CartCount> cartItems = db.getAllItems();
                        for (CartCount cn : cartItems) {
                            // For each row read before deletion, passes a new CartCount carrying
                            // every field of that row, id included.
                            db.deleteItem(new CartCount(cn.getid(), cn.getiid(), cn.getqty(), cn.getprice(), cn.getamount(), cn.getname(), cn.getimage(),cn.getRemarks()));
                        }
                        Intent intent = new Intent(getApplicationContext(),OrderBookingHome.class);
                        // CLEAR_TOP closes the activities above an existing OrderBookingHome, and
                        // finish removes the cart screen itself.
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        Cart.this.finish();
                    }
                })
                .setNegativeButton(android.R.string.no, null).show();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Does no background work; the list is filled in onPostExecute on the main thread after
     * onResume finishes.
     */
    public class FetchCartItems extends AsyncTask<String, Void, String> {
        @Override
        protected String doInBackground(String... params) {return "";}
        @Override
        protected void onPostExecute(String json) {
            List<CartCount> cartItems = db.getAllItems();
            float total=0;
            int itemcount=0,qty=0;
            itemlist1.clear();
            itemlist2.clear();
            for (CartCount cn : cartItems) {
                // The copies keep the item id, name, qty, price, amount and image, but not the row
                // id or the remarks.
                CartCount b = new CartCount();
                b.setiid(cn.getiid());
                b.setname(cn.getname());
                b.setqty(cn.getqty());
                b.setprice(cn.getprice());
                b.setamount(cn.getamount());
                b.setimage(cn.getimage());
                qty=qty+(Integer.parseInt(cn.getqty()));
                // total is a float, so the text set below reads like 460.0. Because this runs
                // later, it replaces the 460 /- text written by showTotals.
                total=total+((Integer.parseInt(cn.getqty()))*(Integer.parseInt(cn.getprice())));
                itemlist1.add(b);
                itemlist2.add(b);
                itemcount=itemcount+1;
            }
            ((TextView)findViewById(R.id.totalamount)).setText(total+"");
            listviewadapter.notifyDataSetChanged();
        }
    }
}
