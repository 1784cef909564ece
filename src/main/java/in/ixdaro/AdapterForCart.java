/*
 * Shows cart rows with name, price, quantity and a Picasso-loaded image; the plus and minus
 * buttons call changeQty, which rewrites the matching row through DatabaseForCart. The context
 * must be a Cart activity, because changeQty casts it to Cart to refresh the totals. Rows are not
 * recycled: getView inflates a fresh view on every call, so each row's click listeners capture
 * that row's own holder and item id. When minus brings a quantity to zero, the row is also dropped
 * from the displayed list and the list is redrawn.
 */
package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

/**
 * Cart row adapter whose plus and minus buttons edit the cart table directly and then refresh
 * the total and counter views on the hosting Cart screen.
 */
public class AdapterForCart extends ArrayAdapter<CartCount> {
    Context context;
    List<CartCount> items;
    List<CartCount> allItems;
    LayoutInflater inflater;
    /**
     * One database helper per adapter, shared by every row's buttons.
     */
    DatabaseForCart db;
    public AdapterForCart(Context context, int resourceId, List<CartCount> items, List<CartCount> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);
    }
    private class ViewHolder {
        TextView iname,iprice,itemcount;
        ImageView iimage,plus,minus;
    }

    public View getView(final int position, View convertView, final ViewGroup parent) {
        // convertView is ignored and a new view is inflated on every call, so listeners never act
        // on views that now show another item.
        final ViewHolder holder = new ViewHolder();
        convertView = inflater.inflate(R.layout.item_sub_layout, null);
        holder.iname = convertView.findViewById(R.id.itemtitle);
        holder.iprice = convertView.findViewById(R.id.itemprice);
        holder.iimage = convertView.findViewById(R.id.imgitem);
        holder.plus = convertView.findViewById(R.id.plus);
        holder.minus = convertView.findViewById(R.id.minus);
        holder.itemcount = convertView.findViewById(R.id.itemcount);
        convertView.setTag(holder);
        // a cart row has no course or veg mark to show
        convertView.findViewById(R.id.itemcourse).setVisibility(View.GONE);
        convertView.findViewById(R.id.itemlabel).setVisibility(View.GONE);

        // Kept final so the minus listener can remove this exact object from items.
        final CartCount row = items.get(position);
        final String iid = row.getiid();
        holder.iname.setText(row.getname());
        holder.iprice.setText("Price : " + row.getprice());
        // The quantity is a String, so setText shows it as text rather than reading it as a
        // resource id.
        holder.itemcount.setText(row.getqty());

        holder.plus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                holder.itemcount.setText(changeQty(iid, 1));
            }
        });

        holder.minus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String newqty = changeQty(iid, -1);
                holder.itemcount.setText(newqty);
                // changeQty returns "0" when the count reaches zero, or when no cart row has this
                // iid. For example, quantity "1" and step -1 give 0: the database row is not
                // re-added, and the list entry is removed here.
                if (newqty.equals("0")) {
                    items.remove(row);
                    notifyDataSetChanged();
                }
            }
        });

        try
        {
            // The image file name is appended to the item image path. If loading fails, the
            // launcher icon is shown. The catch only covers exceptions thrown while the request is
            // set up.
            Picasso.with(this.context).load("http://menu-host.example/res/item/" + row.getimage()).error(R.mipmap.ic_launcher).into(holder.iimage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // FIT_XY stretches the picture to fill the view, ignoring its aspect ratio.
        holder.iimage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }

    /**
     * Re-adds the item's cart row with its quantity changed by step, keeping its remarks; a
     * quantity of 0 drops the row. Then the Cart screen shows its new total and counter. Returns
     * the new quantity.
     */
    String changeQty(String iid, int step) {
        // Stays "0" if the scan finds no row with this iid.
        String newqty = "0";
        // Reads the whole cart table and stops at the first row whose iid matches. Any later rows
        // with the same iid are left untouched.
        List<CartCount> cartItems = db.getAllItems();
        for (CartCount cn : cartItems) {
            if ((cn.getiid()).equals(iid)) {
                // The quantity is changed by deleting the row and inserting a new one, so the row
                // gets a new primary key. Price, name, image and remarks are copied from the old
                // row.
                db.deleteItem(cn);
                // Quantity and price are stored as text and parsed here. Non-numeric text throws
                // NumberFormatException.
                int a = Integer.parseInt(cn.getqty()) + step;
                newqty = "" + a;
                if (a > 0) {
                    // The amount is recomputed as quantity times unit price. For example, quantity
                    // 2 plus one at price 40 gives 3 and amount "120".
                    String amount = "" + (a * Integer.parseInt(cn.getprice()));
                    db.addItem(new CartCount(iid, newqty, cn.getprice(), amount, cn.getname(), cn.getimage(), cn.getRemarks()));
                }
                break;
            }
        }

        ((Cart) context).showTotals();
        return newqty;
    }
}
