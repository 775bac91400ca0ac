/*
 * Binds a list of posted trips into rows of the posts_adapter layout, filling route, dates,
 * weight, price and a transport icon for each row. The status string given to the constructor
 * applies to the whole list and picks which set of rules runs in onBindViewHolder. "Upcoming"
 * shows a request-count badge and a coloured status label that depend on each row's own status.
 * The history modes hide the badge and flag expired rows instead. MyViewHolder looks up the views
 * once, and each bind writes into them.
 */
package com.share.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.objects.SeekerPostListObject;
import com.share.stm.R;

import java.util.List;

public class PostsHistoryAdapter extends RecyclerView.Adapter<PostsHistoryAdapter.MyViewHolder> {

    /**
     * Held by reference and read on every bind and size query, so the owner must call a
     * RecyclerView notify method after changing it for the rows to update.
     */
    private List<SeekerPostListObject> seekerlist;
    /**
     * List-wide mode fixed at construction. "Upcoming" selects the upcoming rules, and "Completed"
     * or any value containing "Cancelled" selects the history rules. Any other value only updates
     * the text, price and icon.
     */
    String status;

    public PostsHistoryAdapter(List<SeekerPostListObject> seekerlist, String status) {
        this.seekerlist = seekerlist;
        this.status=status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself; the parent is still
        // passed so the layout's params resolve against it.
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.posts_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Holders are reused across rows, so each property that varies by row has to be written on
        // every bind.
        SeekerPostListObject seeker_det = seekerlist.get(position);
        holder.post_fromplace.setText(seeker_det.getFrom());
        holder.post_toplace.setText(seeker_det.getTo());

        holder.post_startdate.setText(seeker_det.getTdate());
        holder.post_enddate.setText(seeker_det.getArr_date());
        holder.statusTv.setText(seeker_det.getStatus());
        // Removes only a trailing ".00" or ".0", so "12.00" and "12.0" become "12" and "12.05"
        // stays "12.05".
        holder.post_weight.setText("Willing to carry: " + seeker_det.getWeight().replaceAll("\\.0+$", "")+" "+seeker_det.getWtUnit());
        if(seeker_det.getPrcUnit().trim().equalsIgnoreCase("USD")){
            holder.post_price.setText("My price: " + seeker_det.getPrcUnit()+"  $"+seeker_det.getPrice().replaceAll("\\.0+$", "") + "/" + seeker_det.getWtUnit());
        }else
        if(seeker_det.getPrcUnit().trim().equalsIgnoreCase("EUR")){
            holder.post_price.setText("My price: " + seeker_det.getPrcUnit()+"  "+'\u20AC'+seeker_det.getPrice().replaceAll("\\.0+$", "") + "/" + seeker_det.getWtUnit());
        }else{
            holder.post_price.setText("My price: " + seeker_det.getPrcUnit()+"  "+'\u20B9'+seeker_det.getPrice().replaceAll("\\.0+$", "") + "/" + seeker_det.getWtUnit());
        }

        if(status.equalsIgnoreCase("Upcoming")) {
            // Shown again on a recycled view that hid it for a Cancelled row.
            holder.goNextImg.setVisibility(View.VISIBLE);
            // Completed and Cancelled rows never show the request count, and Cancelled rows also
            // lose the forward arrow.
            if (seeker_det.getStatus().equalsIgnoreCase("Completed") || seeker_det.getStatus().equalsIgnoreCase("Cancelled")) {
                holder.reqCountTv.setVisibility(View.GONE);
                if (seeker_det.getStatus().equalsIgnoreCase("Cancelled")) {
                    holder.goNextImg.setVisibility(View.GONE);
                }
            }

            // For any other status the badge shows the number of requests, so 3 requests shows
            // "3". The badge is green for Confirmed or Running and red otherwise, and an empty
            // request list hides it.
            if (!seeker_det.getStatus().equalsIgnoreCase("Completed") &&
                    !seeker_det.getStatus().equalsIgnoreCase("Cancelled")) {
                if (seeker_det.getReq_list().size() > 0) {
                    holder.reqCountTv.setText(String.valueOf(seeker_det.getReq_list().size()));
                    holder.reqCountTv.setVisibility(View.VISIBLE);

                    if (seeker_det.getStatus().equalsIgnoreCase("Confirmed") ||
                            seeker_det.getStatus().equalsIgnoreCase("Running"))
                    {
                        holder.reqCountTv.setBackgroundResource(R.drawable.custom_btn_green_circle);
                    } else{
                        holder.reqCountTv.setBackgroundResource(R.drawable.custom_btn_red_circle);
                    }
                } else {
                    holder.reqCountTv.setVisibility(View.GONE);
                }
            }

            // Only Confirmed and Running keep the status label visible, both on green. Pending and
            // every other status hide it.
            if (seeker_det.getStatus().equalsIgnoreCase("Pending")) {
                holder.statusTv.setVisibility(View.GONE);
                holder.statusTv.setBackgroundResource(R.color.stm_light_red_color);
            } else if (seeker_det.getStatus().equalsIgnoreCase("Confirmed")) {
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setBackgroundResource(R.color.green_text_color);
            } else if(seeker_det.getStatus().equalsIgnoreCase("Running")){
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setBackgroundResource(R.color.green_text_color);
            } else {
                holder.statusTv.setVisibility(View.GONE);
                holder.statusTv.setBackgroundResource(R.color.white_text);
            }
        }else{
            // "Cancelled By Seeker" is also caught by the case-sensitive contains check. The badge
            // is hidden, and the label shows only when the row status contains "Expired", and then
            // it shows the single word Expired on red.
            if((status.equalsIgnoreCase("Completed") || status.equalsIgnoreCase("Cancelled By Seeker")
                    || status.contains("Cancelled"))){
                holder.reqCountTv.setVisibility(View.GONE);

                if (seeker_det.getStatus().contains("Expired")) {
                    holder.statusTv.setText("Expired");
                    holder.statusTv.setBackgroundResource(R.color.stm_light_red_color);
                    holder.statusTv.setVisibility(View.VISIBLE);
                }else{
                    holder.statusTv.setVisibility(View.GONE);
                }
            }
        }

        // Compared case-insensitively; any mode other than Train, Bus or Car gets the flight icon.
        if(seeker_det.getTmode().equalsIgnoreCase("Train")){
            holder.transportModeImg.setImageResource(R.mipmap.ic_train);
        }else if(seeker_det.getTmode().equalsIgnoreCase("Bus")){
            holder.transportModeImg.setImageResource(R.mipmap.ic_bus);
        }else if(seeker_det.getTmode().equalsIgnoreCase("Car")){
            holder.transportModeImg.setImageResource(R.mipmap.ic_car);
        } else {
            holder.transportModeImg.setImageResource(R.mipmap.ic_flight);
        }
    }

    @Override
    public int getItemCount() {
        return seekerlist.size();
    }


    /**
     * Finds each row view once when the holder is created, so later binds reuse these references
     * instead of searching the view tree.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView post_price, post_fromplace, post_toplace, post_startdate, post_enddate, post_weight, reqCountTv;
        public TextView statusTv;
        public ImageView goNextImg,transportModeImg;

        public MyViewHolder(View view) {
            super(view);

            post_fromplace = (TextView) view.findViewById(R.id.post_from_place_tv_id);
            post_toplace = (TextView) view.findViewById(R.id.post_to_place_tv_id);
            post_startdate = (TextView) view.findViewById(R.id.post_startdate_time_tv_id);
            post_enddate = (TextView) view.findViewById(R.id.post_arri_date_tv_id);
            post_weight = (TextView) view.findViewById(R.id.req_weight_tv_id);
            post_price = (TextView) view.findViewById(R.id.req_price_tv_id);
            reqCountTv = (TextView) view.findViewById(R.id.post_pending_count_id);
            goNextImg = (ImageView) view.findViewById(R.id.posted_ride_details_forward_imgview_id);
            transportModeImg = (ImageView) view.findViewById(R.id.mode_of_transport_imgview_id);
            statusTv = (TextView) view.findViewById(R.id.post_status_tv_id);

        }
    }

}
