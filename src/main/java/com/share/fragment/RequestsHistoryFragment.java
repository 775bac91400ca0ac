/*
 * Supplies the request-specific parts of a history list of the user's own sent requests. The base
 * class gets three setup strings, and the overridden hooks do four jobs: consume the static
 * refresh flags, build the adapter, turn each JSON request into a SenderRequestedlist with its
 * nested travellers, and react to a tap on an upcoming request. That tap opens a dialog of the
 * request's travellers. Choosing one pushes their profile, and the positive button pushes the
 * request into the modify form. Both screens replace whatever is in containerView and go on the
 * back stack, so Back returns to this list.
 */
package com.share.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.widget.RecyclerView;

import com.share.adapters.RequestsHistoryAdapter;
import com.share.objects.SeekerlistObject;
import com.share.objects.SenderRequestedlist;
import com.share.stm.R;
import com.share.validation.TimeAndDateValidation;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

/**
 * My requests: the user's requests in the Upcoming, Completed and Cancelled lists, picked with the
 * tabs on top. An upcoming request opens its matched traveller (SeekerProfileFragment, type
 * "req_upcoming") and can be changed (ModifySendersFragment, type "myrequests"); the adapter opens
 * the parcel details and find-match screens.
 */
public class RequestsHistoryFragment extends HistoryListFragment<SenderRequestedlist> {

    /** Set by FeedbackActivity: fetch the requests again and show the Completed list. */
    public static boolean isCompleted = false, isEdited = false;

    public RequestsHistoryFragment() {
        // The three strings are passed to the base class constructor unchanged, and what each one
        // is used for is decided there.
        super("sendThruMeRequestsHistory", "requests_history", "My Requests");
    }

    @Override
    boolean takeIsCompleted() {
        // Read-and-clear: the current value is returned and the flag is reset to false, so one
        // signal from FeedbackActivity is acted on once. A second call returns false until the
        // flag is set again.
        boolean was = isCompleted;
        isCompleted = false;
        return was;
    }

    @Override
    boolean takeIsEdited() {
        // Same read-and-clear as takeIsCompleted, for the edited flag: true on the first call
        // after it was set, false on every later call.
        boolean was = isEdited;
        isEdited = false;
        return was;
    }

    @Override
    RecyclerView.Adapter<?> makeAdapter(ArrayList<SenderRequestedlist> list, String status) {
        // The adapter receives the fragment manager so its rows can push screens themselves; the
        // status string is passed through as given.
        return new RequestsHistoryAdapter(getFragmentManager(), list, status);
    }

    @Override
    SenderRequestedlist getItem(JSONObject request) throws Exception {
        // Every field is read with getString, which throws JSONException when the key is absent. A
        // request lacking any one of these keys therefore makes the whole call throw instead of
        // returning a partly filled item.
        SenderRequestedlist senderRequest = new SenderRequestedlist();
        senderRequest.setTo(request.getString("to"));
        senderRequest.setTmpId(request.getString("tmpId"));
        senderRequest.setWeight(request.getString("weight"));
        senderRequest.setStatus(request.getString("status"));
        senderRequest.setGoods(request.getString("goods"));
        senderRequest.setFrom(request.getString("from"));
        senderRequest.setCity(request.getString("city"));
        senderRequest.setDateformat(request.getString("dateformat"));
        senderRequest.setRemain(request.getString("remain"));
        senderRequest.setArr_date(request.getString("arr_date"));
        senderRequest.setMeetPoint(request.getString("meetPoint"));
        senderRequest.setReqType(request.getString("reqType"));
        senderRequest.setTmode(request.getString("tmode"));
        senderRequest.setTdate(request.getString("tdate"));
        senderRequest.setOrderid(request.getString("orderid"));
        senderRequest.setNote(request.getString("note"));
        senderRequest.setWeightUnit(request.getString("weightUnit"));
        senderRequest.setPrice(request.getString("price"));
        senderRequest.setPriceUnit(request.getString("priceUnit"));
        senderRequest.setParcel(request.getString("parcel"));
        senderRequest.setParcelContent(request.getString("parcelContent"));
        senderRequest.setRequestedDate(request.getString("requestedDate"));
        senderRequest.setIsDeal(request.getString("isDeal"));
        senderRequest.setReceiver_details(request.getString("receiver_details"));
        senderRequest.setReceiver_address(request.getString("receiver_address"));
        senderRequest.setReceiver_phone(request.getString("receiver_phone"));
        senderRequest.setCourier_name(request.getString("courier_name"));
        senderRequest.setReceiver_name(request.getString("receiver_name"));
        senderRequest.setReceiver_mail(request.getString("receiver_mail"));
        senderRequest.setConsignment_no(request.getString("consignment_no"));

        // Each element of the required seekers array becomes one SeekerlistObject, in array order.
        // An empty array gives an empty list, while a missing seekers key, or a traveller lacking
        // any field below, throws like the fields above.
        ArrayList<SeekerlistObject> seekerList = new ArrayList<>();
        JSONArray seekers = request.getJSONArray("seekers");
        for (int k = 0; k < seekers.length(); k++) {
            JSONObject s = seekers.getJSONObject(k);
            SeekerlistObject seeker = new SeekerlistObject();
            seeker.setSeeker_startpoint(s.getString("seeker_startpoint"));
            seeker.setSeeker_occ(s.getString("seeker_occ"));
            seeker.setSeeker_name(s.getString("seeker_name"));
            seeker.setSeeker_arrivaldatet(s.getString("seeker_arrivaldatet"));
            seeker.setSeeker_endpoint(s.getString("seeker_endpoint"));
            seeker.setSeeker_rate_str(s.getString("seeker_rate_str"));
            seeker.setSeeker_weight(s.getString("seeker_weight"));
            seeker.setSeeker_traveldate(s.getString("seeker_traveldate"));
            seeker.setSeeker_mail(s.getString("seeker_mail"));
            seeker.setSeeker_orderid(s.getString("seeker_orderid"));
            seeker.setSeeker_weightunit(s.getString("seeker_weightunit"));
            seeker.setSeeker_priceunit(s.getString("seeker_priceunit"));
            seeker.setRequesterDate(s.getString("requesterDate"));
            seeker.setStatus(s.getString("status"));
            seeker.setSeeker_note(s.getString("seeker_note"));
            seeker.setPhone(s.getString("phone"));
            seeker.setStartpoint(s.getString("startpoint"));
            seeker.setEndpoint(s.getString("endpoint"));
            seeker.setWtupto(s.getString("wtupto"));
            seeker.setStartdate(s.getString("startdate"));
            seeker.setEnddate(s.getString("enddate"));
            seeker.setWeightUnit(s.getString("weightUnit"));
            seeker.setGoods(s.getString("goods"));
            seeker.setMeetPt(s.getString("meetPt"));
            seeker.setNote(s.getString("note"));
            seeker.setRequested(s.getString("requested"));
            seeker.setOffered(s.getString("offered"));
            seeker.setMobverified(s.getString("mobverified"));
            seeker.setIsmailverified(s.getString("ismailverified"));
            seeker.setFbverified(s.getString("fbverified"));
            seeker.setLnverified(s.getString("lnverified"));
            seeker.setIdVerified(s.getString("idVerified"));
            seeker.setTravelMode(s.getString("travelMode"));
            seeker.setRating(s.getString("rating"));
            seekerList.add(seeker);
        }
        // The list is attached only after the loop finishes, so an item is returned only when
        // every one of its travellers parsed.
        senderRequest.setSeeker_list(seekerList);
        return senderRequest;
    }

    /** The request's matched travellers, each opening SeekerProfileFragment, and the way to change the request. */
    @Override
    void openUpcomingItem(final SenderRequestedlist request) {
        final ArrayList<SeekerlistObject> seekerList = request.getSeeker_list();
        // Labels are built in the same order as seekerList, so the index the dialog reports for a
        // tapped label is that traveller's index. A traveller named A with status B shows as "A
        // (B)".
        String[] names = new String[seekerList.size()];
        for (int i = 0; i < seekerList.size(); i++) {
            names[i] = seekerList.get(i).getSeeker_name() + " (" + seekerList.get(i).getStatus() + ")";
        }
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        // With no travellers the dialog still opens, titled to say so and with no items, so Modify
        // request stays reachable.
        alertDialogBuilder.setTitle(names.length > 0 ? "Traveller" : "No traveller yet");
        alertDialogBuilder.setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openSeekerProfile(seekerList.get(which));
            }
        });
        // Modify request is offered whatever the travellers' statuses are.
        alertDialogBuilder.setPositiveButton("Modify request", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                openModifyRequest(request);
            }
        });
        // A null listener just dismisses the dialog.
        alertDialogBuilder.setNegativeButton("Close", null);
        alertDialogBuilder.show();
    }

    private void openSeekerProfile(SeekerlistObject seeker) {
        Bundle b = new Bundle();
        // The keys mirror the traveller JSON keys read in getItem, one per field. type is
        // req_upcoming here, where SeekersListFragment sends seekers_list to the same profile
        // screen.
        b.putString("type", "req_upcoming");
        b.putString("seeker_startpoint", seeker.getSeeker_startpoint());
        b.putString("seeker_occ", seeker.getSeeker_occ());
        b.putString("seeker_name", seeker.getSeeker_name());
        b.putString("seeker_arrivaldatet", seeker.getSeeker_arrivaldatet());
        b.putString("seeker_endpoint", seeker.getSeeker_endpoint());
        b.putString("seeker_rate_str", seeker.getSeeker_rate_str());
        b.putString("seeker_weight", seeker.getSeeker_weight());
        b.putString("seeker_traveldate", seeker.getSeeker_traveldate());
        b.putString("seeker_mail", seeker.getSeeker_mail());
        b.putString("seeker_orderid", seeker.getSeeker_orderid());
        b.putString("seeker_weightunit", seeker.getSeeker_weightunit());
        b.putString("seeker_priceunit", seeker.getSeeker_priceunit());
        b.putString("requesterDate", seeker.getRequesterDate());
        b.putString("status", seeker.getStatus());
        b.putString("seeker_note", seeker.getSeeker_note());
        b.putString("phone", seeker.getPhone());
        b.putString("startpoint", seeker.getStartpoint());
        b.putString("endpoint", seeker.getEndpoint());
        b.putString("wtupto", seeker.getWtupto());
        b.putString("startdate", seeker.getStartdate());
        b.putString("enddate", seeker.getEnddate());
        b.putString("weightUnit", seeker.getWeightUnit());
        b.putString("goods", seeker.getGoods());
        b.putString("meetPt", seeker.getMeetPt());
        b.putString("note", seeker.getNote());
        b.putString("requested", seeker.getRequested());
        b.putString("offered", seeker.getOffered());
        b.putString("mobverified", seeker.getMobverified());
        b.putString("ismailverified", seeker.getIsmailverified());
        b.putString("fbverified", seeker.getFbverified());
        b.putString("lnverified", seeker.getLnverified());
        b.putString("idVerified", seeker.getIdVerified());
        b.putString("travelMode", seeker.getTravelMode());
        b.putString("rating", seeker.getRating());

        SeekerProfileFragment seekerProfileFragment = new SeekerProfileFragment();
        seekerProfileFragment.setArguments(b);
        // replace swaps out whatever occupies containerView, and addToBackStack lets Back undo the
        // swap and show this list again.
        FragmentTransaction profileTransaction = getFragmentManager().beginTransaction();
        profileTransaction.replace(R.id.containerView, seekerProfileFragment);
        profileTransaction.addToBackStack(null);
        profileTransaction.commit();
    }

    private void openModifyRequest(SenderRequestedlist request) {
        Bundle b = new Bundle();
        // The modify form gets only the route, date, weight, goods, note and the tmpId that
        // identifies the request being changed.
        b.putString("type", "myrequests");
        b.putString("startpoint", request.getFrom());
        b.putString("endpoint", request.getTo());
        // Start and end date both come from the single requestedDate, converted by
        // convertDateStrType2, so the form opens on a one-day range.
        b.putString("startdate", TimeAndDateValidation.convertDateStrType2(request.getRequestedDate()));
        b.putString("enddate", TimeAndDateValidation.convertDateStrType2(request.getRequestedDate()));
        b.putString("wtupto", request.getWeight());
        b.putString("weightUnit", request.getWeightUnit());
        b.putString("tmpId", request.getTmpId());
        b.putString("goods", request.getGoods());
        b.putString("note", request.getNote());

        ModifySendersFragment modifySendersFragment = new ModifySendersFragment();
        modifySendersFragment.setArguments(b);
        FragmentTransaction modifyTransaction = getFragmentManager().beginTransaction();
        modifyTransaction.replace(R.id.containerView, modifySendersFragment);
        modifyTransaction.addToBackStack(null);
        modifyTransaction.commit();
    }
}
