/*
 * Shows menu items as rows whose plus, minus and remarks controls edit a local cart database,
 * keeping each row's count and the host screen's totals in step. Every cart change reads all cart
 * rows, finds the first whose item id matches, deletes it and adds a rebuilt row. Quantity, amount
 * and remarks therefore live in the database, not in the adapter. After a change from plus, minus
 * or remarks, the hosting ItemList refreshes its totals. filter and remove edit the displayed list
 * in place, while allItems keeps the full set for later searches.
 */
package in.ixdaro;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterForItem extends ArrayAdapter<Item> {
    Context context;
    List<Item> items;
    List<Item> allItems;
    LayoutInflater inflater;
    public static final String PREFS_NAME = "Preference";
    DatabaseForCart db;
    /**
     * items becomes ArrayAdapter's backing list and filter clears and refills it, so allItems must
     * be a different list object; if both were the same list, clearing items would leave nothing
     * to refill from.
     */
    public  AdapterForItem(Context context, int resourceId, List<Item> items, List<Item> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);
    }
    private class ViewHolder {
        TextView iname,icourse,iprice,itemcount,idesc;
        ImageView iimage,ivegnonveg,plus,minus,remarks;
    }

    /**
     * Only read by the plus handler when it creates a new cart row; the remarks dialog declares
     * its own local of the same name and never changes this field.
     */
    String itemremarks="";
    public View getView(final int position, View convertView, final ViewGroup parent) {
            // A new row is inflated on every call and convertView is not reused, so visibility
            // changes below never carry over to another position and each listener closes over
            // this row's own holder.
            final ViewHolder holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_sub_layout, null);
            holder.iname = convertView.findViewById(R.id.itemtitle);
            holder.icourse=convertView.findViewById(R.id.itemcourse);


            holder.iprice = convertView.findViewById(R.id.itemprice);
            holder.iimage =  convertView.findViewById(R.id.imgitem);
            holder.ivegnonveg=convertView.findViewById(R.id.itemlabel);
            holder.plus = convertView.findViewById(R.id.plus);
            holder.minus = convertView.findViewById(R.id.minus);
            holder.remarks = convertView.findViewById(R.id.remarks);
            holder.itemcount = convertView.findViewById(R.id.itemcount);
            holder.idesc = convertView.findViewById(R.id.itemdescription);
            convertView.setTag(holder);

        holder.iname.setText(items.get(position).getIname());

        holder.icourse.setText(items.get(position).getIcourse()+" Course");

        holder.iprice.setText("Price : "+(items.get(position).getIprice()));
        holder.idesc.setText(items.get(position).getIdesc());

        // An empty course hides the course line; a null course throws NullPointerException here.
        if(items.get(position).getIcourse().length()==0)
        {
            TextView txtcourse = convertView.findViewById(R.id.itemcourse);
            txtcourse.setVisibility(View.GONE);
        }
        // Captured as finals for the click handlers below; actualprice is the menu price used when
        // the item is not yet in the cart.
        final  String iid = items.get(position).getIid();
        final  String actualprice = items.get(position).getIprice();
        final String name = items.get(position).getIname();
        final String image =items.get(position).getIimage();

        // A description of four or more characters is made visible and takes the course line's
        // place; shorter ones keep the layout's default visibility.
        if(holder.idesc.getText().toString().length()>=4)
        {
            TextView txtdescription = convertView.findViewById(R.id.itemdescription);
            txtdescription.setVisibility(View.VISIBLE);
            TextView txtcourse = convertView.findViewById(R.id.itemcourse);
            txtcourse.setVisibility(View.GONE);

        }

        TextView iddesc= convertView.findViewById(R.id.itemdescription);

        // Tapping the description opens a dialog with the row's description text, read at tap
        // time, and OK closes it.
        iddesc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final Dialog dialog = new Dialog(context);
                dialog.setContentView(R.layout.dialog_item_description);
                dialog.setTitle("Title...");


                TextView text = dialog.findViewById(R.id.itemdesc);
                text.setText(holder.idesc.getText().toString());

                dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
                dialog.show();
            }
        });


        holder.remarks.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                final EditText input = new EditText(context);
                AlertDialog.Builder alert = new AlertDialog.Builder(context)
                        .setIcon(android.R.drawable.ic_dialog_alert)
                        .setTitle("Remarks")
                        .setMessage("Input Remarks")
                        .setView(input)
                        .setPositiveButton("Submit", new DialogInterface.OnClickListener() {
                   // The cart row is updated by deleting it and adding it again with the new
                   // remarks. If the item is not in the cart, it is added with quantity 1 at the
                   // menu price, and the row and the screen's total and counter show it.
                   @Override
                   public void onClick(DialogInterface dialog, int which) {
                       // This local shadows the field of the same name, so the entered text
                       // reaches only the re-added cart row.
                       final  String itemremarks = input.getText().toString();
                       String qty="1";
                       String price = actualprice;
                       String amount = actualprice;
                       List<CartCount> cartItems = db.getAllItems();
                       for (CartCount cn : cartItems) {
                           if ((cn.getiid()).equals(iid)) {
                               qty = cn.getqty();
                               price = cn.getprice();
                               amount = cn.getamount();
                               // Remove the existing cart row so it can be re-added with the remarks
                               db.deleteItem(new CartCount(cn.getid(), cn.getiid(),cn.getqty(), cn.getprice(), cn.getamount(),cn.getname(),cn.getimage(),cn.getRemarks()));
                               break;
                           }

                       }
                       db.addItem(new CartCount(iid,qty, price, amount,name,image,itemremarks));
                       holder.itemcount.setText(qty);
                       ((ItemList)context).showTotals();
                   }
               })
                        .setNegativeButton("Cancel",null);

                alert.show();
            }
        });

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty="";
                String price = "";
                String found ="false";
                String amount = "";
                String remarks = "";
                String itemcount ="";
                // Quantity, price, amount and remarks of the first matching row are kept before
                // that row is deleted, and found records whether such a row existed.
                List<CartCount> cartItems = db.getAllItems();
                for (CartCount cn : cartItems) {
                    if((cn.getiid()).equals(iid))
                    {
                        qty =cn.getqty();
                        itemcount=""+qty;
                        price=cn.getprice();
                        amount = cn.getamount();
                        remarks = cn.getRemarks();
                        db.deleteItem(new CartCount(cn.getid(),cn.getiid(),cn.getqty(),cn.getprice(),cn.getamount(),cn.getname(),cn.getimage(),cn.getRemarks()));

                        found="true";
                        break;
                    }

                }
                String newqty="1";
                // A new item gets quantity 1 at the menu price with the empty remarks field. An
                // existing one is re-added one unit higher, e.g. quantity "2" at price "40"
                // becomes "3" with amount "120". Quantity and price must be whole-number strings,
                // or parseInt throws NumberFormatException after the old row was deleted.
                if(found.equals("false"))
                {
                    db.addItem(new CartCount(iid,newqty,actualprice,actualprice,name,image,itemremarks));
                }
                else
                {
                    int a = Integer.parseInt(qty);
                    newqty=""+(a+1);
                    amount =""+(Integer.parseInt(newqty)*Integer.parseInt(price));
                    itemcount=""+qty;
                    db.addItem(new CartCount(iid,newqty,price,amount,name,image,remarks));
                }

                // The "cartcount" preference receives itemcount, which is the quantity read before
                // this tap, or an empty string when the item was not yet in the cart.
                SharedPreferences settings = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
                settings.edit().putString("cartcount",itemcount).apply();
                // The total is rebuilt from price times quantity on every row, not from the stored
                // amounts; the counter counts cart rows, not units. E.g. rows (40×3) and (25×2)
                // give 170 and a count of 2. The cast requires this adapter to be built with an
                // ItemList context, or it throws ClassCastException.
                ((ItemList)context).showTotals();
                holder.itemcount.setText(newqty);

                // The remarks control is made visible once the item is in the cart; until then its
                // visibility comes from the layout.
                holder.remarks.setVisibility(View.VISIBLE);
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String qty="";
                String price = "";
                String found ="false";
                String amount ="";
                String remarks = "";
                // As in the plus handler, the first row with this item id is remembered and then
                // deleted.
                List<CartCount> cartItems = db.getAllItems();
                for (CartCount cn : cartItems) {
                    if((cn.getiid()).equals(iid))
                    {
                        qty =cn.getqty();
                        price=cn.getprice();
                        amount=cn.getamount();
                        remarks=cn.getRemarks();
                        db.deleteItem(new CartCount(cn.getid(),cn.getiid(),cn.getqty(),cn.getprice(),cn.getamount(),cn.getname(),cn.getimage(),cn.getRemarks()));
                        found="true";

                        break;
                    }
                }

                // A quantity of 1 drops the item from the cart entirely
                String newqty="0";
                // Quantities above 1 are re-added one unit lower with the amount recomputed: "3"
                // at "40" becomes "2" with "80". When no row matched, the database is untouched
                // and the row shows 0.
                if(found.equals("true") && !qty.equals("1"))
                {
                    int a = Integer.parseInt(qty);
                    newqty=""+(a-1);
                    amount =""+(Integer.parseInt(newqty)*Integer.parseInt(price));
                    db.addItem(new CartCount(iid,newqty,price,amount,name,image,remarks));
                }

                ((ItemList)context).showTotals();

                holder.itemcount.setText(newqty);
            }
        });

        // The starting count comes from the first cart row with this item id. With no match the
        // count text keeps the layout's value, since qty is only written to the view inside the
        // loop.
        String qty="0";
        List<CartCount> cartItems = db.getAllItems();
        for (CartCount cn : cartItems) {
            if((cn.getiid()).equals(iid))
            {
                qty =cn.getqty();
                holder.itemcount.setText(qty);
                break;
            }

        }

        // Only "V" picks the veg badge; any other value shows non-veg.
        if((items.get(position).getIvegnaonveg()).equals("V"))
        {
            holder.ivegnonveg.setBackgroundResource(R.drawable.veg);
        }
        else
        {
            holder.ivegnonveg.setBackgroundResource(R.drawable.nonveg);
        }


        try
        {
            // Fetched asynchronously with the launcher icon shown on error; the catch covers only
            // exceptions thrown while the request is set up.
            Picasso.with(this.context).load("http://menu-host.example/res/item/" + items.get(position).getIimage()).error(R.mipmap.ic_launcher).into(holder.iimage);
        }
        catch(Exception e)
        {
           e.printStackTrace();
        }

        holder.iimage.setScaleType(ImageView.ScaleType.FIT_XY);
             return convertView;
    }

    void show_dialog(){
        final Dialog dialog = new Dialog(context);
        dialog.setContentView(R.layout.dialog_item_description);

        dialog.setTitle("Title...");


        TextView view = dialog.findViewById(R.id.itemdesc);

        dialog.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }


    /**
     * Blank text restores every item. Otherwise the items kept, in allItems order, are those whose
     * lowercased name contains the trimmed, lowercased text, e.g. " Pan " keeps "Paneer Tikka".
     */
    public void filter(String charText) {
        charText = charText.trim().toLowerCase();
        if(charText.trim().length()<1)
        {
            // removeAll(items) empties the backing list in place, so the adapter shows the new
            // contents after notifyDataSetChanged.
            items.removeAll(items);
            for(Item wp : allItems){
                items.add(wp);
            }
        }
        else if(charText.length() > 0){
            items.removeAll(items);
            for(Item wp : allItems){
                String m = wp.getIname().toString().toLowerCase();
                if(m.contains(charText)){
                    items.add(wp);
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Removes the item only from the displayed list; allItems still holds it, so the next filter
     * call brings it back.
     */
    @Override
    public void remove(Item item) {
        items.remove(item);
        notifyDataSetChanged();
    }
}
