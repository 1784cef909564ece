package in.ixdaro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

public class AdapterforRoom extends ArrayAdapter<Room> {

    public static final String PREFS_NAME = "Preference";
    List<Room> bidlistforfetchanddisplay;
    List<Room> bidlistforfetchanddisplay2;
    Context context;
    LayoutInflater inflater;
    DatabaseForCart db;

    public AdapterforRoom(Context context, int resource,
                             List<Room> worldpopulationlist,
                             List<Room> worldpopulationlist2) {
        super(context, resource, worldpopulationlist);
        this.context = context;
        this.bidlistforfetchanddisplay = worldpopulationlist;
        this.bidlistforfetchanddisplay2 = worldpopulationlist2;
        db = new DatabaseForCart(context);
        inflater = LayoutInflater.from(context);

    }

    private class ViewHolder {
        TextView rnumber,rsrno,rtype,rdescription,rhalfprice,rfullprice;
    }


    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.room_sub_layout, null);
            holder.rnumber = (TextView) convertView.findViewById(R.id.rnumber);
            holder.rsrno= (TextView) convertView.findViewById(R.id.tvtsno);
            holder.rtype = (TextView) convertView.findViewById(R.id.rtype);
            holder.rdescription = (TextView) convertView.findViewById(R.id.rdecription);
            holder.rhalfprice= (TextView) convertView.findViewById(R.id.rhalfprice);
            holder.rfullprice = (TextView) convertView.findViewById(R.id.rfullprice);




            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.rnumber.setText(bidlistforfetchanddisplay.get(position).getRnumber());
        holder.rsrno.setText(bidlistforfetchanddisplay.get(position).getRsrno());
        holder.rtype.setText(bidlistforfetchanddisplay.get(position).getRtype());
        holder.rdescription.setText(bidlistforfetchanddisplay.get(position).getRdescription());
        holder.rhalfprice.setText(bidlistforfetchanddisplay.get(position).getChargeshalfday());
        holder.rfullprice.setText(bidlistforfetchanddisplay.get(position).getChargesfullday());




        // Return the completed view to render on screen


        return convertView;


    }



    public void filter(String charText) {

        String lcCharText = charText.trim().toLowerCase();

        if (lcCharText.trim().length() < 1) {

            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (Room wp : bidlistforfetchanddisplay2) {


                bidlistforfetchanddisplay.add(wp);

            }

        } else if (lcCharText.length() > 0) {
            bidlistforfetchanddisplay.removeAll(bidlistforfetchanddisplay);
            for (Room wp : bidlistforfetchanddisplay2) {
                String m=wp.getRdescription().toString().toLowerCase()+wp.getRnumber().toString().toLowerCase()+wp.getRtype().toString().toLowerCase();
                if (m.contains(lcCharText)) {

                    bidlistforfetchanddisplay.add(wp);

                }



            }

        }
        notifyDataSetChanged();

    }

    @Override
    public void remove(Room object) {
        bidlistforfetchanddisplay.remove(object);
        notifyDataSetChanged();
    }



}
