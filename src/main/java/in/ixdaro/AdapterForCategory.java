/*
 * Binds Category objects to rows showing the category name and an image fetched with Picasso. Row
 * views are recycled through a holder stored in the view's tag. The image URL is the category
 * image path plus the category's file name, and the launcher icon stands in when loading fails.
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

public class AdapterForCategory extends ArrayAdapter<Category> {
    Context context;
    List<Category> items;
    List<Category> allItems;
    LayoutInflater inflater;

    public AdapterForCategory(Context context, int resourceId, List<Category> items, List<Category> allItems)
    {
        super(context, resourceId, items);
        this.context = context;
        this.items = items;
        this.allItems = allItems;
        inflater = LayoutInflater.from(context);
    }

    private class ViewHolder
    {
        TextView cname;
        ImageView cimage;
    }

    public View getView(final int position, View convertView, final ViewGroup parent)
    {
        final ViewHolder holder;
        // Inflate and cache the views only when there is no recycled row; otherwise reuse the
        // holder saved in the tag.
        if(convertView == null)
        {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.category_sub_layout, null);
            holder.cname = convertView.findViewById(R.id.cname);
            holder.cimage = convertView.findViewById(R.id.cimage);
            convertView.setTag(holder);
        }
        else
        {
            holder = (ViewHolder) convertView.getTag();
        }

        // Name and image are set on every bind, so recycled rows show the current category.
        holder.cname.setText(items.get(position).getCname());

        try
        {
            // Picasso loads asynchronously into the reused ImageView. The catch only handles
            // errors raised while building the request.
            Picasso.with(this.context).load("http://menu-host.example/res/category/" + items.get(position).getCimage()).error(R.mipmap.ic_launcher).into(holder.cimage);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }

        // FIT_XY stretches the image to the view's bounds.
        holder.cimage.setScaleType(ImageView.ScaleType.FIT_XY);
        return convertView;
    }
}
