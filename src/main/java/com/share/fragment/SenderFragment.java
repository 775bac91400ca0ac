/*
 * Builds the sender form. The user enters a route, a date, a weight and unit, goods categories, a
 * meeting point and a note, and the form then opens a SeekersListFragment with those values as
 * arguments. The calls must run in order: onCreate stores the context, onCreateView inflates the
 * layout and checks the stored feedback strings, and onActivityCreated looks up the views and
 * attaches the listeners. The three place fields share one suggestion list, which a Places
 * autocomplete request fills from inside a Filter. A pending feedback entry blocks submit until
 * FeedbackActivity returns OK, and an "UNKNOWN" request entry first refreshes the stored profile
 * values from the server.
 */
package com.share.fragment;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.quantumgraph.sdk.QG;
import com.share.objects.SeekerDetails;
import com.share.stm.FeedbackActivity;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;
import com.share.validation.StmValidations;
import com.share.validation.TimeAndDateValidation;

import java.io.File;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONObject;

public class SenderFragment extends Fragment {

    /**
     * Host activity, captured in onCreate. The adapters, preferences, dialogs and the action bar
     * cast all use it, so it must be set before onCreateView runs.
     */
    Context context;
    View rootView;
    AutoCompleteTextView from_location, to_location, edttxt_meetpoint;
    /**
     * Suggestion strings shared by all three AutoPlacesAdapter instances. Whichever field filtered
     * last replaces the list that the others read, and it stays null until the first non-empty
     * lookup.
     */
    ArrayList resultList;
    /**
     * from_loc, toloc and meetpoint are set when a suggestion is picked and read again from the
     * fields on submit. feedback is cleared to an empty string in onActivityCreated before use.
     */
    String from_loc, toloc, depart_loc, meetpoint = "NA", feedback = "NA", arriv_loc, price;
    EditText feedback_notes_et;
    Spinner weightSpinner;
    TextView weightTvSpinner;
    /**
     * Rebuilt as a new empty list each time a search response with result "true" is parsed.
     */
    ArrayList<SeekerDetails> seekerlist;
    TextView filter_weight1_id, filter_weight2_id, filter_weight3_id, filter_weight4_id, filter_weight5_id, filter_weight6_id, filter_weight7_id,
            filter_weight8_id, filter_weight9_id, filter_weight10_id, filter_weight11_id, filter_weight12_id, filter_weight13_id,
            filter_weight14_id, filter_weight15_id, filter_weight16_id, filter_weight17_id, filter_weight18_id, filter_weight19_id, filter_weight20_id;
    /**
     * Static so that the static nested DatePickerFragment and TimePickerFragment can write the
     * chosen date into the label without a reference to this fragment.
     */
    static TextView txt_depdate;
    TextView noteTv, apparelsTv, cosmeticsTv, footwareTv, gadgetsTv, toysTv, docsTv;
    /**
     * Date and time parts kept as strings. They are seeded from the clock in onActivityCreated,
     * zero padded (month "07", for example), and overwritten by the pickers. dateStr is the date
     * value that submit sends.
     */
    static String currentDate, currentTimeStr, currentHour, currentMinute, currentMonth, dateStr, currentYear;
    Button submit_btn;
    ImageView dateImgView, btn_addid;
    /**
     * Bit set of the selected goods categories: apparels 1, cosmetics 2, footwear 4, gadgets 8,
     * toys 16, documents 32. Picking apparels and gadgets gives 9. Tapping apparels again clears
     * bit 1 and leaves 8.
     */
    int goods = 0;
    String travelmode = "flight";
    /**
     * weight holds "1" to "20" from the chips. weightUnitStr is the unit picked in the spinner.
     */
    String weight = "1", weightUnitStr, type = "";
    String current_time;
    /**
     * View ids of the highlighted weight chip and of the one before it. -1 means no chip has been
     * tapped yet, so the default weight "1" starts without a highlight.
     */
    int currWeightId = -1, previousWeightId = -1;
    /**
     * While this equals "No" in any case, the submit button does nothing. It is set from the
     * stored feedback strings and reset to "Yes" when FeedbackActivity returns OK.
     */
    String feedbackStatus = "Yes";
    /**
     * Mobile number read from preferences. It may hold "%2b" in place of a plus sign, and each
     * place that sends it converts between the two forms as needed.
     */
    String userIdStr = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        //initializing view
        rootView = inflater.inflate(R.layout.fragment_sender, container, false);
        // Runs after onCreate, so context is already set when this reads preferences and possibly
        // launches FeedbackActivity before the form is shown.
        checkForFeedbackValues();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity is attached by now. Both the inner adapters and the feedback launch rely on
        // this field.
        context = getActivity();
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Enables onCreateOptionsMenu, which is where the action bar title is set.
        setHasOptionsMenu(true);
        // Views are looked up from rootView, so this method depends on onCreateView having
        // inflated the layout first. Every listener below writes fragment fields that the submit
        // handler later reads.
        submit_btn = (Button) rootView.findViewById(R.id.submit_btn_id_1);
        from_location = (AutoCompleteTextView) rootView.findViewById(R.id.from_location_id);
        to_location = (AutoCompleteTextView) rootView.findViewById(R.id.to_location_id);
        edttxt_meetpoint = (AutoCompleteTextView) rootView.findViewById(R.id.edttxt_meetpoint_id);
        txt_depdate = (TextView) rootView.findViewById(R.id.txt_depdate_id);
        dateImgView = (ImageView) rootView.findViewById(R.id.img_date_id);
        filter_weight1_id = (TextView) rootView.findViewById(R.id.filter_weight1_id);
        filter_weight2_id = (TextView) rootView.findViewById(R.id.filter_weight2_id);
        filter_weight3_id = (TextView) rootView.findViewById(R.id.filter_weight3_id);
        filter_weight4_id = (TextView) rootView.findViewById(R.id.filter_weight4_id);
        filter_weight5_id = (TextView) rootView.findViewById(R.id.filter_weight5_id);
        filter_weight6_id = (TextView) rootView.findViewById(R.id.filter_weight6_id);
        filter_weight7_id = (TextView) rootView.findViewById(R.id.filter_weight7_id);
        filter_weight8_id = (TextView) rootView.findViewById(R.id.filter_weight8_id);
        filter_weight9_id = (TextView) rootView.findViewById(R.id.filter_weight9_id);
        filter_weight10_id = (TextView) rootView.findViewById(R.id.filter_weight10_id);
        filter_weight11_id = (TextView) rootView.findViewById(R.id.filter_weight11_id);
        filter_weight12_id = (TextView) rootView.findViewById(R.id.filter_weight12_id);
        filter_weight13_id = (TextView) rootView.findViewById(R.id.filter_weight13_id);
        filter_weight14_id = (TextView) rootView.findViewById(R.id.filter_weight14_id);
        filter_weight15_id = (TextView) rootView.findViewById(R.id.filter_weight15_id);
        filter_weight16_id = (TextView) rootView.findViewById(R.id.filter_weight16_id);
        filter_weight17_id = (TextView) rootView.findViewById(R.id.filter_weight17_id);
        filter_weight18_id = (TextView) rootView.findViewById(R.id.filter_weight18_id);
        filter_weight19_id = (TextView) rootView.findViewById(R.id.filter_weight19_id);
        filter_weight20_id = (TextView) rootView.findViewById(R.id.filter_weight20_id);
        feedback_notes_et = (EditText) rootView.findViewById(R.id.feedback_notes_et_id);
        btn_addid = (ImageView) rootView.findViewById(R.id.btn_addid);
        apparelsTv = (TextView) rootView.findViewById(R.id.txt_apparels_id);
        footwareTv = (TextView) rootView.findViewById(R.id.txt_foot_ware_id);
        gadgetsTv = (TextView) rootView.findViewById(R.id.txt_gadgets_id);
        cosmeticsTv = (TextView) rootView.findViewById(R.id.txt_cosmetics_id);
        docsTv = (TextView) rootView.findViewById(R.id.txt_documents_id);
        toysTv = (TextView) rootView.findViewById(R.id.txt_toys_id);
        weightTvSpinner = (TextView) rootView.findViewById(R.id.weight_spinner_tv_id);
        //To set values to the weight unit spinner
        weightSpinner = (Spinner) rootView.findViewById(R.id.weight_spinner_id);
        // Unit names come from the weight_spinner_array_items resource, and the first entry is
        // preselected before the selection listener is attached in setWeightSpinner.
        ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(getActivity(), R.array.weight_spinner_array_items, R.layout.spinner_layout);
        weightAdapter.setDropDownViewResource(R.layout.spinner_layout);
        weightSpinner.setAdapter(weightAdapter);
        weightSpinner.setSelection(0);
        //To set the values enterd by the user in weight unit spinner
        setWeightSpinner();
        // Each field gets its own adapter object, but all three read the fragment's single
        // resultList. A lookup typed in one field therefore replaces the suggestions of the
        // others.
        from_location.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        from_location.clearListSelection();
        from_location.setFocusable(true);
        from_location.setFocusableInTouchMode(true);
        to_location.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        to_location.clearListSelection();
        to_location.setFocusable(true);
        to_location.setFocusableInTouchMode(true);
        edttxt_meetpoint.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        edttxt_meetpoint.clearListSelection();
        edttxt_meetpoint.setFocusable(true);
        edttxt_meetpoint.setFocusableInTouchMode(true);
        Point pointSize = new Point();//to set width of the screen as drop down opening the window is small
        getActivity().getWindowManager().getDefaultDisplay().getSize(pointSize);
        from_location.setDropDownWidth(pointSize.x);
        to_location.setDropDownWidth(pointSize.x);
        edttxt_meetpoint.setDropDownWidth(pointSize.x);
        // Keeps only the text before the first comma of the picked suggestion, so "Mumbai,
        // Maharashtra, India" becomes "Mumbai". It then moves the cursor to the end and closes the
        // keyboard.
        from_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                from_location.setFocusable(true);
                from_location.setFocusableInTouchMode(true);
                from_loc = from_location.getText().toString();
                if (from_loc.contains(",")) {
                    String[] seperate_endpointcity = from_loc.split(",");
                    from_loc = seperate_endpointcity[0];
                    from_location.setText(from_loc);
                }
                from_location.setSelection(from_loc.length());
                hideKeyboardIfOpened();

            }
        });
        // Posted to the view's queue so it runs after layout, closing any suggestion list already
        // showing when the screen opens.
        from_location.post(new Runnable() {
            public void run() {
                from_location.dismissDropDown();
            }
        });
        // Same comma trimming as the from field. The submit handler reads the field text again, so
        // text typed without picking a suggestion is sent as typed.
        edttxt_meetpoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                edttxt_meetpoint.setFocusable(true);
                edttxt_meetpoint.setFocusableInTouchMode(true);
                meetpoint = edttxt_meetpoint.getText().toString();
                if (meetpoint.contains(",")) {
                    String[] seperate_endpointcity = meetpoint.split(",");
                    meetpoint = seperate_endpointcity[0];
                    edttxt_meetpoint.setText(meetpoint);
                }
                edttxt_meetpoint.setSelection(meetpoint.length());
                hideKeyboardIfOpened();
            }
        });
        edttxt_meetpoint.post(new Runnable() {
            public void run() {
                edttxt_meetpoint.dismissDropDown();
            }
        });
        // Same trimming for the destination field, storing the short name in toloc.
        to_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                to_location.setFocusable(true);
                to_location.setFocusableInTouchMode(true);
                toloc = to_location.getText().toString();
                if (toloc.contains(",")) {
                    String[] seperate_endpointcity = toloc.split(",");
                    toloc = seperate_endpointcity[0];
                    to_location.setText(toloc);
                }
                to_location.setSelection(toloc.length());
                hideKeyboardIfOpened();
            }
        });
        to_location.post(new Runnable() {
            public void run() {
                to_location.dismissDropDown();
            }
        });
        noteTv = (TextView) rootView.findViewById(R.id.note_tv_id);
        // Clears the note so the field starts empty. The add button below enables editing and
        // shows the cursor.
        feedback = "";
        feedback_notes_et.setText(feedback);
        // Captures the note on tap. The submit handler reads the field again, so the note that is
        // sent is the text at submit time.
        feedback_notes_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback = feedback_notes_et.getText().toString();
            }
        });
        //To set on click event to dateImgView
        dateImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruitonDatePickerDialog(view);
            }
        });
        //To set on click event to the departure date
        txt_depdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruitonDatePickerDialog(view);
            }
        });
        // Seeds the shared date parts from the clock. Formatting gives "yyyy-MM-dd HH:mm:ss",
        // splitting on the space separates date from time, and each half is split again, so month
        // and day keep leading zeros such as "07". The label shows this date through
        // TimeAndDateValidation.convertDateStrType2.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        currentTimeStr = formattedDate.split(" ")[1];
        String[] timeArr = currentTimeStr.split(":");
        currentHour = timeArr[0];
        currentMinute = timeArr[1];
        dateStr = formattedDate.split(" ")[0];
        String[] date = dateStr.split("-");
        currentYear = date[0];
        currentMonth = date[1];
        currentDate = date[2];
        current_time = TimeAndDateValidation.convertDateStrType2(currentYear + "-" + currentMonth + "-" + currentDate);
        txt_depdate.setText(current_time);
        //for feedback visibility
        btn_addid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                feedback_notes_et.setEnabled(true);
                feedback_notes_et.setCursorVisible(true);
            }
        });
        // Each of the twenty chips stores its number as the weight string and moves the single
        // highlight onto itself. The stored value is sent as wtupto.
        filter_weight1_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "1";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight2_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "2";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight3_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "3";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight4_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "4";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight5_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "5";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight6_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "6";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight7_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "7";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight8_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "8";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight9_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "9";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight10_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "10";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight11_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "11";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight12_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "12";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight13_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "13";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight14_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "14";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight15_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "15";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight16_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "16";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight17_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "17";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight18_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "18";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight19_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "19";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        filter_weight20_id.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                weight = "20";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        // Category toggles. The XOR flips that category's bit in goods, and the AND test then
        // picks the grey selected background or the bordered unselected drawable.
        apparelsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 1;
                if ((goods & 1) == 1) {
                    apparelsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    apparelsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        cosmeticsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 2;
                if ((goods & 2) == 2) {
                    cosmeticsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    cosmeticsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        footwareTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 4;
                if ((goods & 4) == 4) {
                    footwareTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    footwareTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        gadgetsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 8;
                if ((goods & 8) == 8) {
                    gadgetsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    gadgetsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        toysTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 16;
                if ((goods & 16) == 16) {
                    toysTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    toysTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        docsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 32;
                if ((goods & 32) == 32) {
                    docsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    docsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });
        submit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing while a feedback is still owed, so the user must finish
                // FeedbackActivity before searching.
                if (!feedbackStatus.equalsIgnoreCase("No")) {
                    NetworkStatus networkStatusObj = new NetworkStatus();
                    // The network check comes first, so none of the field checks below run while
                    // offline.
                    boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());
                    if (!isNetworkAvail) {//if network connection is not available
                        displayMyToastMsg("Oops! no internet connection, please check");
                    } else {//if network connection is available
                        // All values are read fresh from the views here, so edits made after
                        // picking a suggestion are kept.
                        feedback = feedback_notes_et.getText().toString();
                        from_loc = from_location.getText().toString();
                        toloc = to_location.getText().toString();
                        depart_loc = txt_depdate.getText().toString();
                        meetpoint = edttxt_meetpoint.getText().toString();
                        // Checks run in order and stop at the first failure, so only one toast is
                        // shown per tap.
                        if (from_loc.equalsIgnoreCase("")) {
                            displayMyToastMsg("Please enter from location");
                        } else if (toloc.equalsIgnoreCase("")) {
                            displayMyToastMsg("Please enter to location");
                        } else if (weight == null) {
                            displayMyToastMsg("Please select weight");
                        } else {
                            // Swaps the container to SeekersListFragment and adds the change to
                            // the back stack, so Back returns to this form with its fields.
                            // dateStr is passed as both startdate and enddate, and goods is passed
                            // as an int bit set.
                            SeekersListFragment postHistoryFragment = new SeekersListFragment();
                            FragmentTransaction postTransaction = getFragmentManager().beginTransaction();
                            //sending the data given by sender for the search of seekers
                            Bundle bundle = new Bundle();
                            bundle.putString("startpoint", from_loc);
                            bundle.putString("endpoint", toloc);
                            bundle.putString("wtupto", weight);
                            bundle.putString("startdate", dateStr);
                            bundle.putString("enddate", dateStr);
                            bundle.putString("weightUnit", weightUnitStr);
                            bundle.putInt("goods", goods);
                            bundle.putString("meetPt", meetpoint);
                            bundle.putString("note", feedback);
                            postHistoryFragment.setArguments(bundle);
                            postTransaction.replace(R.id.containerView, postHistoryFragment);
                            postTransaction.addToBackStack(null);
                            postTransaction.commit();
                        }
                    }
                }
            }
        });
    }

    //Parses the seeker search results
    private void SendThruMePostResult(String result) {
        // A null, empty or "null" string does nothing, and "error" shows a connection toast.
        // Otherwise the JSON result flag picks the branch. "true" walks the records array reading
        // each listed key, and a missing key throws into the catch. "false" turns three known
        // reasons into toasts and stays silent for NO RECORDS or any other reason. Any other flag
        // shows a retry toast.
        if (result != null) {
            if (result.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            } else if (!result.equals("") && !result.equals("null")) {
                try {
                    JSONObject jsonObj = new JSONObject(result);
                    if ("true".equals(jsonObj.getString("result").trim())) {
                        JSONArray tmpArr = jsonObj.getJSONArray("records");
                        seekerlist = new ArrayList<SeekerDetails>();
                        for (int j = 0; j < tmpArr.length(); j++) {
                            JSONObject seeker_details = tmpArr.getJSONObject(j);
                            seeker_details.getString("travel_date");
                            seeker_details.getString("arrival_date");
                            seeker_details.getString("mail");
                            seeker_details.getString("occupation");
                            seeker_details.getString("startpoint");
                            seeker_details.getString("weight");
                            seeker_details.getString("verified");
                            seeker_details.getString("name");
                            seeker_details.getString("ratePerKg");
                            seeker_details.getString("temp_id");
                            seeker_details.getString("endpoint");
                            seeker_details.getString("remainWeight");
                            seeker_details.getString("ageGroup");
                        }
                    } else if ("false".equals(jsonObj.getString("result").trim())) {
                        if (!jsonObj.getString("reason").equalsIgnoreCase("NO RECORDS")) {
                            if (jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")) {
                                displayMyToastMsg("Given user-id is not yet activated");
                            } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")) {
                                displayMyToastMsg("Invalid user id or password");
                            } else if (jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")) {
                                displayMyToastMsg("Facing issues, please try again!");
                            }
                        }
                    } else {
                        displayMyToastMsg("Facing issues, please try again!");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    //To open date picker
    public void showTruitonDatePickerDialog(View v) {
        // Shown through the fragment manager under the tag "datePicker". The dialog takes its
        // starting date from the static date fields, not from the view argument.
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    //To open time picker
    public void showTruitonTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    //To display toast messages
    public void displayMyToastMsg(String msgStr) {
        // Short toast pinned to the bottom edge. The submit checks and the search-result parsing
        // show their messages through here.
        Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Time dialog started from the shared hour and minute strings, following the device's 24-hour
     * setting. onTimeSet writes the picked values back as unpadded strings and redraws the label
     * from the shared date parts.
     */
    public static class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            int hour = Integer.parseInt(currentHour);
            int minute = Integer.parseInt(currentMinute);
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            currentHour = String.valueOf(hourOfDay);
            currentMinute = String.valueOf(minute);
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(currentYear + "-" + currentMonth + "-" + currentDate));
        }
    }

    //creating datepicker dialog
    public static class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // currentMonth is 1-based text such as "07", but DatePickerDialog takes a 0-based
            // month, so 7 becomes 6. Day and year pass through unchanged.
            int year = Integer.parseInt(currentYear);
            int month = Integer.parseInt(currentMonth) - 1;
            int day = Integer.parseInt(currentDate);
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // The picker's 0-based month is turned back to 1-based without padding, so picker
            // month 2 and day 5 are stored as "3" and "5". dateStr is rebuilt from these parts,
            // and that is the value submit sends.
            currentYear = String.valueOf(year);
            currentMonth = String.valueOf(month + 1);
            currentDate = String.valueOf(day);
            dateStr = currentYear + "-" + currentMonth + "-" + currentDate;
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(currentYear + "-" + currentMonth + "-" + currentDate));
        }
    }

    //To set weight values given by sender
    public void setWeightSpinner() {
        // Copies the chosen unit name into weightUnitStr, which submit sends as weightUnit, and
        // shows it in weightTvSpinner.
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                weightUnitStr = parent.getItemAtPosition(position).toString();
                weightTvSpinner.setText(weightUnitStr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        weightSpinner.setSelection(-1);
        // Tapping the unit text opens the spinner's list, so this text view serves as the
        // spinner's visible trigger.
        weightTvSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightSpinner.performClick();
            }
        });
    }

    /**
     * Runs because setHasOptionsMenu(true) is called in onActivityCreated. It adds no items and
     * only sets the action bar title, which requires the host to be an AppCompatActivity with a
     * support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Sender");
    }

    /**
     * Suggestion adapter whose data lives in the fragment's resultList rather than in
     * ArrayAdapter's own storage. This is why count and items come from the overrides below.
     */
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {
        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // resultList is null until a lookup first returns results, so the list shows no rows
            // until then.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public Object getItem(int index) {
            return resultList.size() == 0 ? index : resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    // performFiltering runs on the Filter's worker thread, so the blocking network
                    // call in autocomplete stays off the UI thread. A null constraint yields a
                    // count of 0.
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList lookup = autocomplete(constraint.toString());
                        filterResults.values = lookup;
                        filterResults.count = lookup == null ? 0 : lookup.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. A non-empty result replaces the shared list and
                    // redraws the rows. Zero results invalidate the adapter but leave the previous
                    // list in resultList.
                    if (results != null && results.count > 0) {
                        resultList = (ArrayList) results.values;
                        notifyDataSetChanged();
                    } else {
                        notifyDataSetInvalidated();
                    }
                }
            };
            return filter;
        }
    }

    //To get location names from google api
    public static ArrayList autocomplete(String input) {
        // Blocking request to the Places autocomplete endpoint with the input URL-encoded, so "New
        // Delhi" is sent as New+Delhi. A connection or read failure is logged and returns null. A
        // JSON failure is logged and returns either null or the descriptions added before it.
        ArrayList resultList = null;
        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY" + s);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            int read;
            char[] buff = new char[1024];
            // Reads the body in 1024-char chunks until end of stream, appending only the count
            // actually read each time.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (Exception ex) {
            Log.e("STM", "Error connecting to Places API", ex);
            return resultList;
        } finally {
            // The finally block disconnects on both paths, including the early return from the
            // catch above.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // Each prediction contributes its description string, in the order the response lists
            // them.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e("STM", "Cannot process JSON results", e);
        }
        return resultList;
    }

    public void setTheBackGroundColorOfWeightId(View view) {
        // Keeps one highlight. The previous chip, if any, is repainted white, and the tapped chip
        // gets the circle drawable. Tapping the same chip twice repaints it white and then circles
        // it again, so it stays selected.
        currWeightId = view.getId();
        if (previousWeightId != -1) {
            TextView oldTv = (TextView) rootView.findViewById(previousWeightId);
            oldTv.setBackgroundColor(getResources().getColor(R.color.white_screen));
        }
        TextView currTv = (TextView) rootView.findViewById(currWeightId);
        currTv.setBackgroundResource(R.drawable.custom_white_circle);
        previousWeightId = view.getId();
    }

    //To close the keyboard after selecting the auto fill text
    public void hideKeyboardIfOpened() {
        // Hides the keyboard only when an EditText holds focus, using that view's window token as
        // InputMethodManager requires.
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    public void checkForFeedbackValues() {
        // Stored feedback strings look like "No,T1,O7": status, temp id, order id. post_feedback
        // is checked first, and req_feedback is read only when post_feedback has no comma. With
        // three or more parts the status is kept and FeedbackActivity opens as Post or Request.
        // The exception is a Request temp id of "UNKNOWN", which fetches fresh values instead. A
        // comma with fewer than three parts resets the status to "Yes".
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            String feedbackStr = sharedPreferences.getString("post_feedback", "Yes");
            userIdStr = sharedPreferences.getString("mobile", "");
            if (feedbackStr.contains(",")) {
                String[] feedbackStrArr = feedbackStr.split(",");
                if (feedbackStrArr.length > 2) {
                    feedbackStatus = feedbackStrArr[0];
                    String feedbackTempId = feedbackStrArr[1];
                    String feedbackOrderId = feedbackStrArr[2];
                    ShowFeedbackActivity("Post", feedbackTempId, feedbackOrderId);
                } else {
                    feedbackStatus = "Yes";
                }
            } else {
                feedbackStr = sharedPreferences.getString("req_feedback", "Yes");
                if (feedbackStr.contains(",")) {
                    String[] feedbackStrArr = feedbackStr.split(",");
                    if (feedbackStrArr.length > 2) {
                        feedbackStatus = feedbackStrArr[0];
                        String feedbackTempId = feedbackStrArr[1];
                        String feedbackOrderId = feedbackStrArr[2];
                        if (feedbackTempId.equalsIgnoreCase("UNKNOWN")) {
                            getDynamicValues();
                        } else {
                            ShowFeedbackActivity("Request", feedbackTempId, feedbackOrderId);
                        }
                    } else {
                        feedbackStatus = "Yes";
                    }
                }
            }
        }
    }

    public void ShowFeedbackActivity(String reqTypeStr, String tempIdStr, String orderIdStr) {
        // Launches FeedbackActivity with request code 100, which onActivityResult matches. mobile
        // is sent with "%2b" turned into "+", sendermob keeps the stored form, and arrdate is
        // always "UNKNOWN".
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        feedbackIntent.putExtra("mobile", userIdStr.replace("%2b", "+"));
        feedbackIntent.putExtra("tmpId", tempIdStr);
        feedbackIntent.putExtra("orderId", orderIdStr);
        feedbackIntent.putExtra("sendermob", userIdStr);
        feedbackIntent.putExtra("reqtype", reqTypeStr);
        feedbackIntent.putExtra("arrdate", "UNKNOWN");
        startActivityForResult(feedbackIntent, 100);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result for request 100 lifts the submit block. A cancelled result leaves
        // feedbackStatus as it was, so submit stays blocked.
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            feedbackStatus = "Yes";
        }
    }

    private void getDynamicValues() {
        // Shows a progress dialog, then sends a GET with the user id and app version through a new
        // Volley queue and hands the JSON body to dynamicValuesTaskResult. The success callback,
        // the error callback and a failure while building the request each dismiss the dialog.
        final ProgressDialog progress = new ProgressDialog(context);
        try {
            progress.setMessage("Please wait ...");
            progress.show();
            final String versionName = StmValidations.getAppVersionName(context);
            RequestQueue queue = Volley.newRequestQueue(context);
            // A plus sign in the stored number is encoded as "%2b" for the query, and any spaces
            // in the final URL become "%20".
            String postReceiverUrl = "https://www.api.example/MyServlet?action=sendThruMeDynamicValues&userID=" + userIdStr.replace("+", "%2b") + "&version=" + versionName;
            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl.replace(" ", "%20"), null,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            progress.dismiss();
                            dynamicValuesTaskResult(response.toString());
                        }
                    }, new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError error) {
                            progress.dismiss();
                            ErrorProcessTask.processErrorMessage(error, context);
                        }
                    });
            queue.add(req);
        } catch (Exception e) {
            progress.dismiss();
            e.printStackTrace();
        }
    }

    public void dynamicValuesTaskResult(String res) {
        // Only a response whose result is "true" writes anything. Each listed key is copied into
        // the default preferences, including new post_feedback and req_feedback strings that the
        // next checkForFeedbackValues call reads. A missing key throws before commit, so nothing
        // is saved and the exception is logged.
        if (res != null && !res.equals("") && !res.equals("null")) {
            try {
                JSONObject jsonObj = new JSONObject(res);
                if ("true".equals(jsonObj.getString("result").trim())) {
                    File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
                    if (settingsFile != null) {
                        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
                        if (sharedPreferences != null) {
                            SharedPreferences.Editor mEditor = sharedPreferences.edit();
                            mEditor.putString("mobverified", jsonObj.getString("mobverified"));
                            mEditor.putString("ismailverified", jsonObj.getString("ismailverified"));
                            mEditor.putString("fbverified", jsonObj.getString("fbverified"));
                            mEditor.putString("lnverified", jsonObj.getString("lnverified"));
                            mEditor.putString("isVerified", jsonObj.getString("isVerified"));
                            mEditor.putString("post_feedback", jsonObj.getString("post_feedback"));
                            mEditor.putString("req_feedback", jsonObj.getString("req_feedback"));
                            mEditor.putString("offered", jsonObj.getString("offered"));
                            mEditor.putString("requested", jsonObj.getString("requested"));
                            mEditor.putString("rating", jsonObj.getString("rating"));
                            mEditor.putString("last_active", jsonObj.getString("last_active_time"));
                            mEditor.commit();
                            // After the commit, passes the stored mobile, name, city, email and
                            // gender and the fetched rating and last-active time to the QG
                            // instance for this context.
                            QG qg = QG.getInstance(context);
                            qg.setUserId(sharedPreferences.getString("mobile", ""));
                            qg.setFirstName(sharedPreferences.getString("name", ""));
                            qg.setCity(sharedPreferences.getString("city", ""));
                            qg.setEmail(sharedPreferences.getString("email", ""));
                            qg.setCustomUserParameter("last_active", jsonObj.getString("last_active_time"));
                            qg.setCustomUserParameter("current_rating", jsonObj.getString("rating"));
                            qg.setCustomUserParameter("gender", sharedPreferences.getString("gender", ""));
                        }
                    }
                }
            } catch (Exception ex) {
                Log.e("STM", "Exception : " + ex);
            }
        }
    }
}
