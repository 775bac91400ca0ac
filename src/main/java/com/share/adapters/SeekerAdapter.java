/*
 * Binds a list of seekers into rows of the seeker_adapter_list layout. Each row shows the name
 * with its first letter capitalised, a price with a currency sign and weight unit, a travel-mode
 * icon, the route and the dates. MyViewHolder resolves the views once, and onBindViewHolder fills
 * them for each position.
 */
package com.share.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.objects.SeekerDetails;
import com.share.stm.R;

import java.util.List;

public class SeekerAdapter extends RecyclerView.Adapter<SeekerAdapter.MyViewHolder> {

    /**
     * Held by reference; binds and getItemCount read it directly.
     */
    private List<SeekerDetails> requesterDetailsList;

    public SeekerAdapter(List<SeekerDetails> requesterDetailsList) {
        this.requesterDetailsList = requesterDetailsList;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.seeker_adapter_list, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        SeekerDetails seeker_det = requesterDetailsList.get(position);

        // Capitalize the first letter of the name
        String nameStr = seeker_det.getName();
        // Expects a non-empty name, since charAt(0) on an empty string throws. A lower-case first
        // letter is replaced by its upper-case form, so "ravi" becomes "Ravi". A first character
        // with no upper case, such as a digit, comes back unchanged.
        if(!Character.isUpperCase(nameStr.charAt(0))) {
            Character c = nameStr.charAt(0);
            Character change = Character.toUpperCase(c);
            // Inserting at index 0 and then deleting index 1 swaps the old first character for the
            // new one.
            StringBuffer ss =new StringBuffer(nameStr);
            ss.insert(0,change);
            ss.deleteCharAt(1);
            nameStr = ss.toString();
        }

        holder.seeker_name.setText(nameStr);

        String currency_symbol = "";
        if(seeker_det.getPriceUnit().equalsIgnoreCase("EUR")){
            currency_symbol = "\u20AC";
        } else if(seeker_det.getPriceUnit().equalsIgnoreCase("USD")){
            currency_symbol = "$";
        } else {
            currency_symbol = "\u20B9";
        }

        // Clears any compound drawables from the price view, which a recycled holder might
        // otherwise keep.
        holder.seeker_price.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
        // For example, EUR with "150.00" and "kg" gives "€ 150 /kg". Only a trailing ".0" or ".00"
        // is stripped, so "150.05" stays "150.05".
        holder.seeker_price.setText(currency_symbol+" "+seeker_det.getRatePerKg().replaceAll("\\.0+$", "") + " /" + seeker_det.getWeightUnit());

        String travelModeStr = seeker_det.getTravelMode();
        // Compared case-insensitively; any mode other than Train, Bus or Car gets the flight icon.
        if(travelModeStr.equalsIgnoreCase("Train")){
            holder.travelModeImg.setImageResource(R.mipmap.ic_train);
        } else if(travelModeStr.equalsIgnoreCase("Bus")){
            holder.travelModeImg.setImageResource(R.mipmap.ic_bus);
        } else if(travelModeStr.equalsIgnoreCase("Car")){
            holder.travelModeImg.setImageResource(R.mipmap.ic_car);
        } else {
            holder.travelModeImg.setImageResource(R.mipmap.ic_flight);
        }

        holder.seeker_fromplace.setText( seeker_det.getStartpoint());
        holder.seeker_toplace.setText( seeker_det.getEndpoint());
        holder.seeker_fromdate.setText( seeker_det.getTravel_date());
        holder.seeker_todate.setText( seeker_det.getArrival_date());
    }

    @Override
    public int getItemCount() {
        return requesterDetailsList.size();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView seeker_name, seeker_price, seeker_fromplace, seeker_toplace,
                seeker_fromstate, seeker_tostate,seeker_fromdate,seeker_todate;
        public ImageView travelModeImg;

        /**
         * Resolves every row view once per holder so binds only set values.
         */
        public MyViewHolder(View view) {
            super(view);
            seeker_name=(TextView) view.findViewById(R.id.seeker_name_id);
            seeker_price=(TextView) view.findViewById(R.id.seeker_price_id);
            seeker_fromplace=(TextView) view.findViewById(R.id.txt_from_id);
            seeker_toplace=(TextView) view.findViewById(R.id.txt_to_id);
            seeker_fromstate=(TextView) view.findViewById(R.id.txt_fromstate_id);
            seeker_tostate=(TextView) view.findViewById(R.id.txt_tostate_id);
            seeker_fromdate=(TextView) view.findViewById(R.id.txt_fromdate_id);
            seeker_todate=(TextView) view.findViewById(R.id.txt_todate_id);
            travelModeImg = (ImageView) view.findViewById(R.id.travel_mode_img_id);
        }
    }

}
