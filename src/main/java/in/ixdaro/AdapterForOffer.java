/*
 * Shows offer items with name, course, struck-through old price, new price, a veg or non-veg
 * marker and an image that Picasso loads from the server's item folder. filter rebuilds the shown
 * list in place from the full list by matching names. remove drops an item from the shown list
 * only.
 */
package in.ixdaro;

import android.content.Context;
import android.graphics.Paint;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;

public class AdapterForOffer extends ArrayAdapter<Offer> {

    Context context;
    List<Offer> displayedItems;
    LayoutInflater inflater;
    List<Offer> allItems;
    DatabaseForCart db;
    public static final String PREFS_NAME = "Preference";
    String categoryname = "";

    public AdapterForOffer(Context context, int resourceId, List<Offer> items, List<Offer> allItems) {
        super(context, resourceId, items);
        this.context = context;
        this.displayedItems = items;
        this.allItems = allItems;
        db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);
    }

    /* private view holder class */
    private class ViewHolder {

        TextView iname;
        TextView icourse;
        TextView iprice;
        TextView inewprice;
        ImageView iimage;
        ImageView ivegnonveg;
        TextView itemcount;

    }

    /**
     * Child views are found once per inflated row and kept in the tag; every field below is set on
     * each bind, so a recycled row shows the current offer and not the one before.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;

        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.offer_sub_layout, null);

            holder.iname = convertView.findViewById(R.id.itemtitle);
            holder.icourse = convertView.findViewById(R.id.itemcourse);
            holder.iprice = convertView.findViewById(R.id.itemprice);
            holder.inewprice = convertView.findViewById(R.id.itemnewprice);
            holder.iimage = convertView.findViewById(R.id.imgitem);
            holder.ivegnonveg = convertView.findViewById(R.id.itemlabel);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.iname.setText(displayedItems.get(position).getIname());
        holder.icourse.setText(displayedItems.get(position).getIcourse());
        holder.iprice.setText("Old : " + displayedItems.get(position).getIprice());
        holder.inewprice.setText("New : " + displayedItems.get(position).getInewprice());

        // Only the exact string "V" counts as veg; any other value, lower-case "v" included, shows
        // the non-veg marker.
        if (displayedItems.get(position).getIvegnaonveg().equals("V")) {

            holder.ivegnonveg.setBackgroundResource(R.drawable.veg);

        } else {

            holder.ivegnonveg.setBackgroundResource(R.drawable.nonveg);

        }

        // ORing the flag keeps this idempotent on recycled rows, and only the old price gets the
        // strike-through.
        holder.iprice.setPaintFlags(holder.iprice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        try {

            // Picasso loads the image asynchronously and shows the launcher icon if the request
            // fails; the catch only covers exceptions thrown while the request is being set up.
            Picasso.with(context).load("http://shop.example/res/item/" + displayedItems.get(position).getIimage()).error(R.mipmap.ic_launcher).into(holder.iimage);

        } catch (Exception e) {

            e.printStackTrace();
        }

        // FIT_XY stretches the image to the view's bounds without keeping its aspect ratio.
        holder.iimage.setScaleType(ImageView.ScaleType.FIT_XY);

        return convertView;
    }

    /**
     * A blank query restores all offers; otherwise a case-insensitive substring match on the name
     * decides, so "pizza" keeps "Veg Pizza Combo". allItems must be a separate list, since
     * displayedItems is emptied before it is read.
     */
    public void filter(String charText) {
        charText = charText.trim().toLowerCase();

        if (charText.trim().length() < 1) {
            displayedItems.removeAll(displayedItems);
            for (Offer wp : allItems) {
                displayedItems.add(wp);
            }
        } else {

            if (charText.length() > 0) {
                displayedItems.removeAll(displayedItems);
                for (Offer wp : allItems) {
                    String m = wp.getIname().toString().toLowerCase();
                    if (m.contains(charText)) {
                        displayedItems.add(wp);
                    }
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Removes from the shown list only, leaving allItems unchanged, so a later filter shows the
     * offer again.
     */
    @Override
    public void remove(Offer object) {
        displayedItems.remove(object);
        notifyDataSetChanged();
    }
}
