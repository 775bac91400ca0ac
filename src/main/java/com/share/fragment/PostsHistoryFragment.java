/*
 * Gives HistoryListFragment what it needs for the user's posts: the sendThruMePostsHistory action,
 * a PostsHistoryAdapter per list, and the parsing of each post and its requesters from JSON. A tap
 * on an upcoming post opens a dialog listing its requesters. Picking a requester packs their
 * fields into a Bundle for SenderProfileFragment; the positive button packs the post's fields into
 * a Bundle for ModifySeekersFragment. Both screens replace the container view and go on the back
 * stack, so Back returns to this list. isEdited is read and cleared on resume, and isCompleted
 * after each successful reply.
 */
package com.share.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;

import com.share.adapters.PostsHistoryAdapter;
import com.share.objects.RequesterlistObject;
import com.share.objects.SeekerPostListObject;
import com.share.stm.R;
import com.share.validation.TimeAndDateValidation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * My posts: the user's trips in the Upcoming, Completed and Cancelled lists, picked with the tabs
 * on top. An upcoming post opens its requesters (each opens SenderProfileFragment) and can be
 * modified (ModifySeekersFragment, type "modifypost").
 */
public class PostsHistoryFragment extends HistoryListFragment<SeekerPostListObject> {

    /** Set by FeedbackActivity: fetch the posts again and show the Completed list. */
    public static boolean isCompleted = false, isEdited = false;

    public PostsHistoryFragment() {
        super("sendThruMePostsHistory", "posts_history", "My Posts");
    }

    @Override
    boolean takeIsCompleted() {
        // Reads and clears in one step, so a flag set once causes one tab switch. The flags are
        // static, so every instance of this fragment shares them.
        boolean was = isCompleted;
        isCompleted = false;
        return was;
    }

    @Override
    boolean takeIsEdited() {
        // Same read-and-clear as takeIsCompleted, checked on every resume to decide whether to
        // refetch.
        boolean was = isEdited;
        isEdited = false;
        return was;
    }

    @Override
    RecyclerView.Adapter<?> makeAdapter(ArrayList<SeekerPostListObject> list, String status) {
        return new PostsHistoryAdapter(list, status);
    }

    @Override
    SeekerPostListObject getItem(JSONObject post) throws Exception {
        // Every key is read with getString, so a missing key throws and historyResult only logs
        // it; all values, numbers included, are kept as strings.
        SeekerPostListObject seekerPost = new SeekerPostListObject();
        seekerPost.setTo(post.getString("to"));
        seekerPost.setTmpId(post.getString("tmpId"));
        seekerPost.setWeight(post.getString("weight"));
        seekerPost.setStatus(post.getString("status"));
        seekerPost.setGoods(post.getString("goods"));
        seekerPost.setFrom(post.getString("from"));
        seekerPost.setCity(post.getString("city"));
        seekerPost.setDateformat(post.getString("dateformat"));
        seekerPost.setRemain(post.getString("remain"));
        seekerPost.setArr_date(post.getString("arr_date"));
        seekerPost.setMeetPoint(post.getString("meetPoint"));
        seekerPost.setReqType(post.getString("reqType"));
        seekerPost.setTmode(post.getString("tmode"));
        seekerPost.setTdate(post.getString("tdate"));
        seekerPost.setOrderid(post.getString("orderid"));
        seekerPost.setWtUnit(post.getString("wtUnit"));
        seekerPost.setPrcUnit(post.getString("prcUnit"));
        seekerPost.setPrice(post.getString("price"));
        seekerPost.setNote(post.getString("note"));

        // Requesters are kept in reply order, and the dialog's item index relies on that order.
        ArrayList<RequesterlistObject> reqList = new ArrayList<>();
        JSONArray requesters = post.getJSONArray("requesters");
        for (int k = 0; k < requesters.length(); k++) {
            JSONObject r = requesters.getJSONObject(k);
            RequesterlistObject requester = new RequesterlistObject();
            requester.setFrom_requester(r.getString("from_requester"));
            requester.setTo_requester(r.getString("to_requester"));
            requester.setRequested(r.getString("requested"));
            requester.setOffered(r.getString("offered"));
            requester.setCourier_name(r.getString("courier_name"));
            requester.setConsignment_no(r.getString("consignment_no"));
            requester.setReceiver_name(r.getString("receiver_name"));
            requester.setReceiver_phone(r.getString("receiver_phone"));
            requester.setReceiver_mail(r.getString("receiver_mail"));
            requester.setReceiver_meet(r.getString("receiver_meet"));
            requester.setParcel_weight(r.getString("parcel_weight"));
            requester.setParcel_content(r.getString("parcel_content"));
            requester.setName(r.getString("name"));
            requester.setPhone(r.getString("phone"));
            requester.setTempId(r.getString("tempId"));
            requester.setWtUnit(r.getString("wtUnit"));
            requester.setWt(r.getString("wt"));
            requester.setSeekerWeight(r.getString("seekerWeight"));
            requester.setSeekerWtUnit(r.getString("seekerWtUnit"));
            requester.setArrDate(r.getString("arrDate"));
            requester.setStatus(r.getString("status"));
            requester.setNote(r.getString("note"));
            requester.setMobverified(r.getString("mobverified"));
            requester.setIsmailverified(r.getString("ismailverified"));
            requester.setFbverified(r.getString("fbverified"));
            requester.setLnverified(r.getString("lnverified"));
            requester.setIdVerified(r.getString("idVerified"));
            requester.setRating(r.getString("rating"));
            reqList.add(requester);
        }
        seekerPost.setReq_list(reqList);
        return seekerPost;
    }

    /** The post's requesters, each opening SenderProfileFragment, and the way to modify the post. */
    @Override
    void openUpcomingItem(final SeekerPostListObject post) {
        final ArrayList<RequesterlistObject> reqList = post.getReq_list();
        // One dialog line per requester: for example, name "N", wt "2", wtUnit "kg" and status
        // "Pending" give "N: 2 kg (Pending)".
        String[] names = new String[reqList.size()];
        for (int i = 0; i < reqList.size(); i++) {
            RequesterlistObject requester = reqList.get(i);
            names[i] = requester.getName() + ": " + requester.getWt() + " " + requester.getWtUnit() + " (" + requester.getStatus() + ")";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // With no requesters the item list is empty, so only the title and the two buttons show.
        alertDialogBuilder.setTitle(names.length > 0 ? "Requests" : "No requests yet");
        alertDialogBuilder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // which is the index of the tapped line in names, which was built in the same
                // order as reqList.
                openSenderProfile(reqList.get(which));
            }
        });
        alertDialogBuilder.setPositiveButton("Modify post", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openModifyPost(post);
            }
        });
        alertDialogBuilder.setNegativeButton("Close", null);
        alertDialogBuilder.show();
    }

    /**
     * Copies every requester field into the arguments under the same key names as in the JSON
     * reply.
     */
    private void openSenderProfile(RequesterlistObject requester) {
        Bundle b = new Bundle();
        b.putString("from_requester", requester.getFrom_requester());
        b.putString("to_requester", requester.getTo_requester());
        b.putString("requested", requester.getRequested());
        b.putString("offered", requester.getOffered());
        b.putString("courier_name", requester.getCourier_name());
        b.putString("consignment_no", requester.getConsignment_no());
        b.putString("receiver_name", requester.getReceiver_name());
        b.putString("receiver_phone", requester.getReceiver_phone());
        b.putString("receiver_mail", requester.getReceiver_mail());
        b.putString("receiver_meet", requester.getReceiver_meet());
        b.putString("parcel_weight", requester.getParcel_weight());
        b.putString("parcel_content", requester.getParcel_content());
        b.putString("name", requester.getName());
        b.putString("phone", requester.getPhone());
        b.putString("tempId", requester.getTempId());
        b.putString("wtUnit", requester.getWtUnit());
        b.putString("wt", requester.getWt());
        b.putString("seekerWeight", requester.getSeekerWeight());
        b.putString("seekerWtUnit", requester.getSeekerWtUnit());
        b.putString("arrDate", requester.getArrDate());
        b.putString("status", requester.getStatus());
        b.putString("note", requester.getNote());
        b.putString("mobverified", requester.getMobverified());
        b.putString("ismailverified", requester.getIsmailverified());
        b.putString("fbverified", requester.getFbverified());
        b.putString("lnverified", requester.getLnverified());
        b.putString("idVerified", requester.getIdVerified());
        b.putString("rating", requester.getRating());

        SenderProfileFragment senderProfileFragment = new SenderProfileFragment();
        senderProfileFragment.setArguments(b);
        // replace plus addToBackStack means Back pops the profile and restores this history list.
        FragmentTransaction profileTransaction = getFragmentManager().beginTransaction();
        profileTransaction.replace(R.id.containerView, senderProfileFragment);
        profileTransaction.addToBackStack(null);
        profileTransaction.commit();
    }

    private void openModifyPost(SeekerPostListObject post) {
        Bundle b = new Bundle();
        b.putString("type", "modifypost");
        b.putString("startpoint", post.getFrom());
        b.putString("endpoint", post.getTo());
        b.putString("price", post.getPrice());
        // Both dates pass through TimeAndDateValidation.convertDateStrType2: tdate becomes
        // startdate and arr_date becomes enddate.
        b.putString("startdate", TimeAndDateValidation.convertDateStrType2(post.getTdate()));
        b.putString("enddate", TimeAndDateValidation.convertDateStrType2(post.getArr_date()));
        b.putString("wtupto", post.getWeight());
        b.putString("weightUnit", post.getWtUnit());
        b.putString("tempId", post.getTmpId());
        b.putString("note", post.getNote());
        // "NA" goods maps to 0; any other value is the goods bit set as a number.
        if (post.getGoods().equalsIgnoreCase("NA")) {
            b.putInt("goods", 0);
        } else {
            // A goods value that is neither "NA" nor an integer string makes parseInt throw out of
            // this click handler.
            b.putInt("goods", Integer.parseInt(post.getGoods()));
        }
        b.putString("travelmode", post.getTmode());
        b.putString("priceUnit", post.getPrcUnit());
        b.putString("meetPoint", post.getMeetPoint());

        ModifySeekersFragment modifySeekersFragment = new ModifySeekersFragment();
        modifySeekersFragment.setArguments(b);
        FragmentTransaction modifyTransaction = getFragmentManager().beginTransaction();
        // Same back-stack handling as openSenderProfile, so Back returns to the history list.
        modifyTransaction.replace(R.id.containerView, modifySeekersFragment);
        modifyTransaction.addToBackStack(null);
        modifyTransaction.commit();
    }
}
