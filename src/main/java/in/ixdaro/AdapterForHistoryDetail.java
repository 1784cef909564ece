/*
 * Binds each order-history line to a row showing its name, unit price, quantity, amount, a veg or
 * non-veg badge and a picture loaded over the network. Rows are inflated once and then recycled.
 * The ViewHolder kept in the view's tag caches the child views, and getView refills them from the
 * item at the given position.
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

public class AdapterForHistoryDetail extends ArrayAdapter<HistoryDetail> {
    Context context;
    List<HistoryDetail> items;
    List<HistoryDetail> allItems;
    LayoutInflater inflater;
    public static final String PREFS_NAME = "Preference";
    DatabaseForCart db;

    /**
     * The items list becomes ArrayAdapter's backing data, so the base class's count and getView
     * read the same list.
     */
    public AdapterForHistoryDetail(Context context, int resourceId, List<HistoryDetail> items, List<HistoryDetail> allItems)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);
    }

    private class ViewHolder
    {
        TextView ihname,ihprice,itemcount,ihamt;
        ImageView ihimage,ihvegnonveg;
    }

    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final AdapterForHistoryDetail.ViewHolder holder;
        // A null convertView means there is no row to recycle, so one is inflated and its holder
        // attached. Otherwise the holder from the earlier inflation is reused and only the data
        // below changes.
        if(convertView == null)
        {
            holder = new AdapterForHistoryDetail.ViewHolder();
            convertView = inflater.inflate(R.layout.history_detail_sub_layout, null);
            holder.ihname =  convertView.findViewById(R.id.itemtitle);
            holder.ihprice =  convertView.findViewById(R.id.itemprice);
            holder.ihimage = convertView.findViewById(R.id.imgitem);
            holder.ihvegnonveg = convertView.findViewById(R.id.itemlabel);
            holder.itemcount=  convertView.findViewById(R.id.itemcount);
            holder.ihamt = convertView.findViewById(R.id.itemamt);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AdapterForHistoryDetail.ViewHolder) convertView.getTag();
        }

        holder.ihname.setText((items.get(position).getHIname()));
        holder.ihprice.setText("Price : "+(items.get(position).getHIprice()));
        holder.itemcount.setText("Total Items : "+(items.get(position).getHIqty()));
        holder.ihamt.setText("Total Amount : "+(items.get(position).getHIamt()));

        // Only the exact string "V" selects the veg badge; any other value gets the non-veg one,
        // and a null value throws NullPointerException.
        if((items.get(position).getHIvegnaonveg()).equals("V"))
        {
            holder.ihvegnonveg.setBackgroundResource(R.drawable.veg);
        }
        else
        {
            holder.ihvegnonveg.setBackgroundResource(R.drawable.nonveg);
        }

        try
        {
            // The image name is appended to a fixed base path. Picasso loads it asynchronously and
            // shows the launcher icon if loading fails; the catch only covers exceptions thrown
            // while the request is built.
            Picasso.with(this.context).load("http://menu-host.example/resitem/" + items.get(position).getHIimage()).error(R.mipmap.ic_launcher).into(holder.ihimage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        holder.ihimage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }
}
