/*
 * Lists menus with title, type, price range and description, and opens a menu's document link in
 * another app when its PDF label is tapped. Rows are recycled through a ViewHolder kept in each
 * view's tag. filter narrows the displayed list in place from the full allItems set.
 */
package in.ixdaro;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterForMenu extends ArrayAdapter<Menu> {
    Context context;
    List<Menu> items;
    List<Menu> allItems;
    LayoutInflater inflater;
    public static final String PREFS_NAME = "Preference";
    DatabaseForCart db;

    /**
     * items is ArrayAdapter's backing list and filter clears and refills it from allItems, so the
     * two must be different list objects.
     */
    public AdapterForMenu(Context context, int resourceId, List<Menu> items, List<Menu> allItems)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        this.db = new DatabaseForCart(context);
        inflater =  LayoutInflater.from(context);
    }
    /*private view holder class*/
    private class ViewHolder
    {
        TextView title,type,price,description ;
    }

    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final AdapterForMenu.ViewHolder holder;
        // A row is inflated only when there is none to recycle; otherwise the cached holder is
        // reused and refilled.
        if(convertView == null)
        {
            holder = new AdapterForMenu.ViewHolder();
            convertView = inflater.inflate(R.layout.menu_sub_layout, null);
            holder.title = convertView.findViewById(R.id.title);
            holder.type = convertView.findViewById(R.id.type);
            holder.description=  convertView.findViewById(R.id.description);
            holder.price = convertView.findViewById(R.id.price);
            convertView.setTag(holder);
        }
        else
        {
            holder = (AdapterForMenu.ViewHolder) convertView.getTag();
        }

        holder.title.setText((items.get(position).getMtitle()));
        // Min and max are joined by " - ", e.g. 100 and 250 show as "100 - 250".
        holder.price.setText((items.get(position).getMinprice())+" - "+(items.get(position).getMaxprice()));
        holder.type.setText((items.get(position).getMtype()));
        holder.description.setText((items.get(position).getMdescription()));
        // A new listener is set on every bind, so a recycled row opens the link of its current
        // position. If no app can handle the link, startActivity throws ActivityNotFoundException.
        TextView txtpdf = convertView.findViewById(R.id.menupdf);
        // Open the menu PDF in an external viewer
        txtpdf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String file_url ;
                file_url = items.get(position).getMpdf();
                Intent i = new Intent(Intent.ACTION_VIEW);
                i.setData(Uri.parse(file_url));
                context.startActivity(i);
            }
        });
        return convertView;
    }
    /**
     * Blank text restores all menus. Otherwise a menu is kept when its lowercased description,
     * title and type, joined together, contain the trimmed, lowercased query.
     */
    public void filter(String charText)
    {
        charText = charText.trim().toLowerCase();
        if(charText.trim().length()<1)
        {
            items.removeAll(items);
            for(Menu wp : allItems)
            {
                items.add(wp);
            }
        }
        else if(charText.length() > 0)
        {
            items.removeAll(items);
            for(Menu wp : allItems)
            {
                String m = wp.getMdescription().toString().toLowerCase()+wp.getMtitle().toString().toLowerCase()+wp.getMtype().toString().toLowerCase();
                if(m.contains(charText))
                {
                    items.add(wp);
                }
            }

        }
        notifyDataSetChanged();
    }
}
