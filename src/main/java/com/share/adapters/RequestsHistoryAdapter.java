/*
 * Binds a sender's parcel requests into rows of the request_adapter layout and turns two row
 * buttons into navigation to other screens. The status passed to the constructor applies to the
 * whole list. "Upcoming" enables a badge with the number of matched seekers, a button to enter or
 * edit parcel details once a deal exists, and a find-match button when no seeker is matched yet.
 * History modes hide those controls and flag expired rows. Each click builds a Bundle from the row
 * and replaces the fragment in R.id.containerView through the shared FragmentManager, adding the
 * change to the back stack.
 */
package com.share.adapters;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.share.fragment.SeekersListFragment;
import com.share.fragment.SenderDetailFragment;
import com.share.objects.SenderRequestedlist;
import com.share.stm.R;
import com.share.validation.TimeAndDateValidation;

import java.util.List;

public class RequestsHistoryAdapter extends RecyclerView.Adapter<RequestsHistoryAdapter.MyViewHolder> {

    private List<SenderRequestedlist> requesterDetailsList;
    /**
     * Both click handlers use it to swap SenderDetailFragment or SeekersListFragment into
     * R.id.containerView.
     */
    FragmentManager fragmentManager;
    /**
     * List-wide mode. "Upcoming" enables the badge, the parcel-details button and the find-match
     * button. "Completed" or any value containing "Cancelled" hides them and flags Expired rows.
     * Any other value leaves the visibility of those views untouched.
     */
    String status;

    public RequestsHistoryAdapter(FragmentManager fragmentManager, List<SenderRequestedlist> requesterdetailsList, String status) {
        this.requesterDetailsList = requesterdetailsList;
        this.fragmentManager = fragmentManager;
        this.status = status;
    }

    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.request_adapter, parent, false);

        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(MyViewHolder holder, int position) {
        // Declared final so the listeners created below capture this row. Setting the listeners
        // again on every bind replaces the ones a recycled holder carried for its previous row.
        final SenderRequestedlist senderlist = requesterDetailsList.get(position);
        holder.req_fromplace.setText(senderlist.getFrom());
        holder.req_toplace.setText(senderlist.getTo());

        // The required-by date goes through TimeAndDateValidation.convertDateStrType2 before
        // display, while the arrival date is shown as stored.
        holder.req_startdate.setText("Goods should reach by "+TimeAndDateValidation.convertDateStrType2(senderlist.getRequestedDate()));
        holder.statusTv.setText(senderlist.getStatus());

        holder.req_enddate.setText(senderlist.getArr_date());
        // Strips only a trailing ".00" or ".0", so "5.00" shows as "5" and "5.05" as "5.05".
        holder.req_weight.setText("Goods Weight: " + senderlist.getWeight().replaceAll("\\.0+$", "")+" "+senderlist.getWeightUnit());

        if(status.equalsIgnoreCase("Upcoming")) {
            // Shown again on a recycled view that hid it for a cancelled row.
            holder.goNextImg.setVisibility(View.VISIBLE);
            // Completed rows, and any status containing "Cancelled" such as "Cancelled By Sender",
            // hide the seeker badge. Cancelled rows also hide the forward arrow. Completed rows
            // get a green badge background when the deal flag is "true" and red otherwise.
            if (senderlist.getStatus().equalsIgnoreCase("Completed") ||
                    senderlist.getStatus().contains("Cancelled")) {
                holder.reqPendCnt.setVisibility(View.GONE);

                if (senderlist.getStatus().contains("Cancelled")){
                    holder.goNextImg.setVisibility(View.GONE);
                }else{
                    if(senderlist.getIsDeal().equalsIgnoreCase("true")){
                        holder.reqPendCnt.setBackgroundResource(R.drawable.custom_btn_green_circle);
                    }else{
                        holder.reqPendCnt.setBackgroundResource(R.drawable.custom_btn_red_circle);
                    }
                }
            }

            // With at least one matched seeker, the badge shows the count and find-match is
            // hidden, so 2 seekers shows "2". The parcel-details button appears only when the deal
            // flag is "true". It reads Enter when the receiver-details flag is "false" and Edit
            // otherwise.
            if (senderlist.getSeeker_list().size() > 0) {
                holder.reqPendCnt.setText(String.valueOf(senderlist.getSeeker_list().size()));
                holder.reqPendCnt.setVisibility(View.VISIBLE);
                holder.tryFindMatch.setVisibility(View.GONE);

                if (senderlist.getIsDeal() != null && senderlist.getIsDeal().equalsIgnoreCase("true")) {
                    holder.req_receiverdet.setVisibility(View.VISIBLE);
                    if (senderlist.getReceiver_details().equalsIgnoreCase("false")) {
                        holder.req_receiverdet.setText("Enter Parcel Details");
                    } else {
                        holder.req_receiverdet.setText("Edit Parcel Details");
                    }
                }else{
                    holder.req_receiverdet.setVisibility(View.GONE);
                }
            } else {
                // With no seekers yet, only the find-match button is offered.
                holder.statusTv.setVisibility(View.GONE);
                holder.reqPendCnt.setVisibility(View.GONE);
                holder.req_receiverdet.setVisibility(View.GONE);
                holder.tryFindMatch.setVisibility(View.VISIBLE);
            }

            // Runs after the seeker block, so its choice of status-label visibility is the one
            // that stands. Pending shows the label on red, Confirmed and Running show it on green,
            // and other statuses hide it.
            if (senderlist.getStatus().equalsIgnoreCase("Pending")) {
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setBackgroundResource(R.color.stm_light_red_color);
            } else if(senderlist.getStatus().equalsIgnoreCase("Confirmed")){
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setBackgroundResource(R.color.green_text_color);
            } else if(senderlist.getStatus().equalsIgnoreCase("Running")){
                holder.statusTv.setVisibility(View.VISIBLE);
                holder.statusTv.setBackgroundResource(R.color.green_text_color);
            }else {
                holder.statusTv.setVisibility(View.GONE);
                holder.statusTv.setBackgroundResource(R.color.white_text);
            }
        }else{
            // History rows never offer parcel editing or matching.
            holder.req_receiverdet.setVisibility(View.GONE);
            holder.tryFindMatch.setVisibility(View.GONE);

            // The "Completed" check ignores case, but the "Cancelled" test is a case-sensitive
            // substring match, which also covers "Cancelled By Sender".
            if((status.equalsIgnoreCase("Completed") ||
                    status.contains("Cancelled") ||
                    status.equalsIgnoreCase("Cancelled By Sender"))){
                if (senderlist.getStatus().contains("Expired")) {
                    holder.statusTv.setText("Expired");
                    holder.statusTv.setBackgroundResource(R.color.stm_light_red_color);
                    holder.statusTv.setVisibility(View.VISIBLE);
                }else{
                    holder.statusTv.setVisibility(View.GONE);
                }
                holder.reqPendCnt.setVisibility(View.GONE);
                holder.req_receiverdet.setVisibility(View.GONE);
            }
        }

        // Opens SenderDetailFragment with this row's order, parcel, courier and receiver fields.
        // The replace is added to the back stack so Back returns to this list.
        holder.req_receiverdet.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b = new Bundle();
                b.putString("orderid",senderlist.getOrderid());
                b.putString("parcel",senderlist.getParcel());
                b.putString("parcel_content",senderlist.getParcelContent());
                b.putString("courier_name",senderlist.getCourier_name());
                b.putString("consignment_no",senderlist.getConsignment_no());
                b.putString("receiver_name",senderlist.getReceiver_name());
                b.putString("receiver_contact",senderlist.getReceiver_phone());
                b.putString("receiver_email",senderlist.getReceiver_mail());
                SenderDetailFragment sender_detail = new SenderDetailFragment();
                FragmentTransaction postTransaction = fragmentManager.beginTransaction();
                postTransaction.replace(R.id.containerView, sender_detail);
                postTransaction.addToBackStack(null);
                // The arguments are attached before commit() schedules the transaction, so they
                // are in place when the fragment is created.
                sender_detail.setArguments(b);
                postTransaction.commit();
            }
        });

        // Opens SeekersListFragment in "find_match" mode, seeded with this request's ids, route,
        // weight, date, weight unit and meeting point.
        holder.tryFindMatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle b=new Bundle();
                b.putString("type","find_match");
                b.putString("tmpId",senderlist.getTmpId());
                b.putString("orderid",senderlist.getOrderid());
                b.putString("startpoint",senderlist.getFrom());
                b.putString("endpoint",senderlist.getTo());
                b.putString("wtupto",senderlist.getWeight());
                // The start date and end date both carry the same getDateformat() value.
                b.putString("startdate",senderlist.getDateformat());
                b.putString("enddate",senderlist.getDateformat());
                b.putString("weightUnit",senderlist.getWeightUnit());
                b.putString("meetPt",senderlist.getMeetPoint());

                // "NA" goods maps to 0. Any other value must parse as an int, or Integer.parseInt
                // throws NumberFormatException inside the click.
                if(senderlist.getGoods().equalsIgnoreCase("NA")){
                    b.putInt("goods",0);
                }else{
                    int goods = Integer.parseInt(senderlist.getGoods());
                    b.putInt("goods",goods);
                }

                // A null, empty or "NA" note (case-insensitive) is replaced by the default pledge
                // text; any other note is passed on as stored.
                if (senderlist.getNote()!=null){
                    if (senderlist.getNote().equalsIgnoreCase("") || senderlist.getNote().equalsIgnoreCase("NA")) {
                        b.putString("note", "I pledge not to send any illegal goods and I am fine with seeker checking the good thoroughly before taking my goods. I am fine with showing my I'd proof to the seeker. I will send goods to the seeker either by courier or will give in person. For security reasons sendthrume recommend sender to send goods to the seeker through courier only.");
                    }else {
                        b.putString("note", senderlist.getNote());
                    }
                }else {
                    b.putString("note", "I pledge not to send any illegal goods and I am fine with seeker checking the good thoroughly before taking my goods. I am fine with showing my I'd proof to the seeker. I will send goods to the seeker either by courier or will give in person. For security reasons sendthrume recommend sender to send goods to the seeker through courier only.");
                }

                SeekersListFragment seekersListFragment = new SeekersListFragment();
                FragmentTransaction listTransaction = fragmentManager.beginTransaction();
                listTransaction.replace(R.id.containerView, seekersListFragment);
                seekersListFragment.setArguments(b);
                listTransaction.addToBackStack(null);

                listTransaction.commit();
            }
        });
    }

    @Override
    public int getItemCount() {
        return requesterDetailsList.size();
    }


    /**
     * Caches the row's view lookups so each bind reuses them instead of searching the layout
     * again.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        public TextView req_price, req_fromplace, req_toplace, req_startdate, req_enddate, req_weight, reqPendCnt;
        public ImageView goNextImg;
        public TextView req_receiverdet,tryFindMatch;
        public TextView statusTv;

        public MyViewHolder(View view) {
            super(view);

            req_fromplace = (TextView) view.findViewById(R.id.requester_from_place_tv_id);
            req_toplace = (TextView) view.findViewById(R.id.requester_to_place_tv_id);
            req_startdate = (TextView) view.findViewById(R.id.req_startdate_time_tv_id);
            req_enddate = (TextView) view.findViewById(R.id.req_arri_date_tv_id);
            req_weight = (TextView) view.findViewById(R.id.req_weight_tv_id);
            reqPendCnt = (TextView) view.findViewById(R.id.req_pending_count_id);
            goNextImg = (ImageView) view.findViewById(R.id.posted_ride_details_forward_imgview_id);
            req_receiverdet = (TextView) view.findViewById(R.id.req_receiver_tv_id);
            tryFindMatch = (TextView) view.findViewById(R.id.req_find_match_tv_id);
            statusTv = (TextView) view.findViewById(R.id.req_status_tv_id);
        }
    }


}
