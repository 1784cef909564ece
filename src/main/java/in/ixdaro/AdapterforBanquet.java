package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterforBanquet extends ArrayAdapter<Banquet> {

    public static final String PREFS_NAME = "Preference";
    List<Banquet> bidlistforfetchanddisplay;
    List<Banquet> bidlistforfetchanddisplay2;
    Context context;
    LayoutInflater inflater;
    DatabaseForCart db;

    public AdapterforBanquet(Context context, int resource,
                             List<Banquet> worldpopulationlist,
                             List<Banquet> worldpopulationlist2) {
        super(context, resource, worldpopulationlist);
        this.context = context;
        this.bidlistforfetchanddisplay = worldpopulationlist;
        this.bidlistforfetchanddisplay2 = worldpopulationlist2;
        db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        TextView bnumber,btype,bdescription,bhalfprice,bfullprice;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.banquet_sub_layout, null);
            holder.bnumber = (TextView) convertView.findViewById(R.id.bnumber);
            holder.btype = (TextView) convertView.findViewById(R.id.btype);
            holder.bdescription = (TextView) convertView.findViewById(R.id.bdecription);
            holder.bhalfprice= (TextView) convertView.findViewById(R.id.bhalfprice);
            holder.bfullprice = (TextView) convertView.findViewById(R.id.bfullprice);




            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.bnumber.setText(bidlistforfetchanddisplay.get(position).getBnumber());
        holder.btype.setText(bidlistforfetchanddisplay.get(position).getBtype());

        holder.bdescription.setText(bidlistforfetchanddisplay.get(position).getBdescription());
        holder.bhalfprice.setText(bidlistforfetchanddisplay.get(position).getChargeshalfday());
        holder.bfullprice.setText(bidlistforfetchanddisplay.get(position).getChargesfullday());


        // Return the completed view to render on screen



        return convertView;


    }



    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (Banquet wp : bidlistforfetchanddisplay2) {


                bidlistforfetchanddisplay.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (Banquet wp : bidlistforfetchanddisplay2) {
                String m=wp.getBdescription().toString().toLowerCase()+wp.getBnumber().toString().toLowerCase()+wp.getBtype().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    bidlistforfetchanddisplay.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    @Override
    public void remove(Banquet object) {
        bidlistforfetchanddisplay.remove(object);
        notifyDataSetChanged();
    }



}
