/*
 * Edits a sender's shipment request (origin, destination, date, meeting point, weight and unit,
 * goods categories and a note) and, on submit, passes those values to a SeekersListFragment.
 * onCreateView inflates the layout and may first launch FeedbackActivity for feedback left pending
 * in shared preferences. onActivityCreated then binds the views, prefills them from the arguments
 * bundle according to its "type" ("seekerslist", "myrequests", or anything else for a fresh form
 * dated today), and attaches every listener. The three location fields each use an
 * AutoPlacesAdapter whose filter calls autocomplete off the UI thread and stores the suggestions
 * in the shared resultList field. The chosen date and time live in static fields that the nested
 * static picker fragments also read and write, so every instance of this form shares one picker
 * state.
 */
package com.share.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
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
import android.view.KeyEvent;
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
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.share.objects.SeekerDetails;
import com.share.stm.FeedbackActivity;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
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

public class ModifySendersFragment extends Fragment {

    View rootView;
    Context context;
    /**
     * The location strings hold the last text read from their fields. weight starts at "1" so a
     * form where no chip is tapped still submits a weight. type stays empty until the arguments
     * are read.
     */
    String from_loc, toloc, travelmode = "flight",weight = "1",weightUnitStr,type="";
    String depart_loc, arriv_loc, price, feedback ,meetpoint;
    /**
     * Static so that DatePickerFragment and TimePickerFragment, which are static nested classes,
     * can read the current selection and store the user's choice. currentMonth holds the month as
     * 1-based text.
     */
    static String dateStr, currentDate, currentYear,currentMonth,currentHour,currentMinute,currentTimeStr;
    /**
     * Static for the same reason: the picker fragments write the chosen date straight into this
     * label.
     */
    static TextView txt_depdate;
    AutoCompleteTextView from_location ,to_location,edttxt_meetpoint;
    ImageView btn_addid,dateImgView;
    EditText feedback_notes_et;
    Button submit_btn;
    /**
     * tmpId keeps "UNKNOWN" on a fresh form and is overwritten from the arguments in both edit
     * modes; it is forwarded unchanged on submit. userIdStr is filled by checkForFeedbackValues.
     */
    String tmpId = "UNKNOWN",userIdStr = "";
    String current_time;
    ArrayList<SeekerDetails> seekerlist;
    HorizontalScrollView weightsScroolView;
    Spinner weightSpinner;
    /**
     * These hold view ids of weight chips. previousWeightId == -1 means no chip has been
     * highlighted yet, so there is no earlier highlight to clear.
     */
    int currWeightId = -1,previousWeightId = -1;
    /**
     * The suggestion rows shared by all AutoPlacesAdapter instances. It stays null until the first
     * filter publishes results, and each later successful filter replaces it.
     */
    ArrayList resultList;
    String feedbackStatus = "Yes";
    TextView apparelsTv,cosmeticsTv,footwareTv,gadgetsTv,toysTv,docsTv,weightTvSpinner;
    TextView filter_weight1_id,filter_weight2_id,filter_weight3_id,filter_weight4_id,filter_weight5_id,filter_weight6_id,filter_weight7_id
            ,filter_weight8_id,filter_weight9_id,filter_weight10_id,filter_weight11_id,filter_weight12_id,filter_weight13_id,filter_weight14_id
            ,filter_weight15_id,filter_weight16_id,filter_weight17_id,filter_weight18_id,filter_weight19_id,filter_weight20_id;
    /**
     * A bit mask of goods categories: 1 apparels, 2 cosmetics, 4 footwear, 8 gadgets, 16 toys, 32
     * documents. For example, apparels plus toys is 1 + 16 = 17.
     */
    int goods = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // onCreateView runs after onCreate, so context is already set when checkForFeedbackValues
        // reads shared preferences through it.
        rootView = inflater.inflate(R.layout.fragment_sender, container, false);
        checkForFeedbackValues();
        return rootView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept for the place adapters, the shared preferences lookup, the feedback Intent and the
        // action bar cast in onCreateOptionsMenu.
        context = getActivity();
    }
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Without this, onCreateOptionsMenu is never called and the action bar title is not set.
        setHasOptionsMenu(true);


        // rootView was set in onCreateView, which runs before onActivityCreated, so every lookup
        // below finds the inflated layout.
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
        cosmeticsTv = (TextView) rootView.findViewById(R.id.txt_cosmetics_id);
        footwareTv = (TextView) rootView.findViewById(R.id.txt_foot_ware_id);
        gadgetsTv = (TextView) rootView.findViewById(R.id.txt_gadgets_id);
        toysTv = (TextView) rootView.findViewById(R.id.txt_toys_id);
        docsTv = (TextView) rootView.findViewById(R.id.txt_documents_id);
        weightTvSpinner = (TextView) rootView.findViewById(R.id.weight_spinner_tv_id);
        weightSpinner = (Spinner) rootView.findViewById(R.id.weight_spinner_id);

        // The root view must be focusable and focused to receive key events, which is how the back
        // key is caught below.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {

                // The back key is acted on only at ACTION_UP, so one press triggers the handler
                // once, not once for the down event and again for the up event.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    // When the form was opened from the seekers list, back is refused with a
                    // toast. Otherwise the fragment back stack is popped. Either way true is
                    // returned, so the activity's own back handling never runs.
                    if(type.equalsIgnoreCase("seekerslist")){
                        displayMyToastMsg("You cannot go back, use Submit button Or Menu for navigation");
                    } else {
                        getActivity().getSupportFragmentManager().popBackStack();
                    }
                    return true;
                }
                // Every other key, and back at ACTION_DOWN, is left to the default handling.
                return false;
            }
        });



        weightsScroolView = (HorizontalScrollView) rootView.findViewById(R.id.weight_scrollview_id);

        Bundle bundle = this.getArguments();
        // A missing "type" becomes "", which selects the fresh-form branch below.
        type=bundle.getString("type","");

        // Seekers-list mode: "startdate" arrives as year-month-day with '-' separators. It is
        // shown after conversion by convertDateStrType2 and split into the picker fields.
        if(type.equalsIgnoreCase("seekerslist")){

            from_loc = bundle.getString("startpoint", "");
            toloc = bundle.getString("endpoint", "");
            dateStr = bundle.getString("startdate", "");
            dateStr = bundle.getString("enddate", "");

            from_location.setText(bundle.getString("startpoint", ""));
            to_location.setText(bundle.getString("endpoint", ""));
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(bundle.getString("startdate", "")));

            // dateStr ends up holding the start date, which is what submit sends as both start and
            // end date. Each part goes through Integer.parseInt, so a month "07" is stored as "7".
            dateStr = bundle.getString("startdate", "");
            int year = Integer.parseInt(dateStr.split("-")[0]);
            int month = Integer.parseInt(dateStr.split("-")[1]);
            int day = Integer.parseInt(dateStr.split("-")[2]);

            currentYear = year + "";
            currentMonth = month + "";
            currentDate = day + "";


            // weight arrives as text that may carry a decimal tail. setTheActualWeight matches
            // both "12" and "12.00" forms to highlight the chip.
            weight = bundle.getString("wtupto", "");
            weightUnitStr = bundle.getString("weightUnit","");
            setTheActualWeight(weight);
            // Removing ".00", then ".0", turns "12.00" into "12" and "5.0" into "5", so parseInt
            // receives a whole number.
            int intWeight = Integer.parseInt(weight.replace(".00", "").replace(".0", ""));
            // Chips above 10 start off-screen in the horizontal strip. The scroll is posted with a
            // 100 ms delay so it runs once the strip has been laid out and has a width to scroll.
            if (intWeight > 10) {
                weightsScroolView.postDelayed(new Runnable() {
                    public void run() {
                        weightsScroolView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100L);
            }

            // In this mode goods comes as an int extra. The myrequests branch reads it as a string
            // instead.
            goods = bundle.getInt("goods",0);
            tmpId = bundle.getString("tmpId","");
            feedback_notes_et.setText(bundle.getString("note",""));
            // Repaints the category views for the bits set in the goods mask that was just loaded.
            setGoodsBackGroundColor();


        } else if(type.equalsIgnoreCase("myrequests")){

            // My-requests mode: the start date arrives already in display form, so it is shown as
            // it is. It is then converted by convertDateStrType1 into year-month-day for
            // splitting.
            from_loc = bundle.getString("startpoint", "");
            toloc = bundle.getString("endpoint", "");
            dateStr = bundle.getString("startdate", "");
            dateStr = bundle.getString("enddate", "");

            from_location.setText(bundle.getString("startpoint", ""));
            to_location.setText(bundle.getString("endpoint", ""));
            txt_depdate.setText(bundle.getString("startdate", ""));

            dateStr = TimeAndDateValidation.convertDateStrType1(bundle.getString("startdate", ""));
            int year = Integer.parseInt(dateStr.split("-")[0]);
            int month = Integer.parseInt(dateStr.split("-")[1]);
            int day = Integer.parseInt(dateStr.split("-")[2]);

            currentYear = year + "";
            currentMonth = month + "";
            currentDate = day + "";


            weight = bundle.getString("wtupto", "");
            weightUnitStr = bundle.getString("weightUnit","");
            tmpId = bundle.getString("tmpId","");
            setTheActualWeight(weight);
            int intWeight = Integer.parseInt(weight.replace(".00", "").replace(".0", ""));
            if (intWeight > 10) {
                weightsScroolView.postDelayed(new Runnable() {
                    public void run() {
                        weightsScroolView.fullScroll(View.FOCUS_RIGHT);
                    }
                }, 100L);
            }

            // "NA" (compared without regard to case) means no categories, giving mask 0. Any other
            // value must be a decimal integer string for parseInt, for example "9" gives apparels
            // plus gadgets.
            if(bundle.getString("goods","").equalsIgnoreCase("NA")){
                goods = 0;
            } else {
                goods = Integer.parseInt(bundle.getString("goods",""));
            }
            feedback_notes_et.setText(bundle.getString("note",""));
            setGoodsBackGroundColor();
        } else {
            //getting current date and time
            Calendar c = Calendar.getInstance();
            SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = df.format(c.getTime());
            currentTimeStr = formattedDate.split(" ")[1];
            String[] timeArr = currentTimeStr.split(":");
            // currentHour and currentMinute are set only in this branch. They are what
            // TimePickerFragment uses as its starting time.
            currentHour = timeArr[0];
            currentMinute = timeArr[1];
            dateStr = formattedDate.split(" ")[0];
            String[] date = dateStr.split("-");
            currentYear = date[0];
            currentMonth = date[1];
            currentDate = date[2];

            // The label shows today in the display form produced by convertDateStrType2, while
            // dateStr keeps the year-month-day form that submit sends.
            current_time = TimeAndDateValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate);
            txt_depdate.setText(current_time);
        }


        // The unit choices come from a string-array resource. The spinner starts at the position
        // of the unit loaded from the arguments.
        ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.weight_spinner_array_items, R.layout.spinner_layout);
        weightAdapter.setDropDownViewResource(R.layout.spinner_layout);
        weightSpinner.setAdapter(weightAdapter);
        weightSpinner.setSelection(weightAdapter.getPosition(weightUnitStr));
        // The Spinner reports its initial selection to this listener after layout, so
        // weightUnitStr and the label are set from the spinner even on a fresh form.
        setWeightSpinner();

        // Each field gets its own adapter instance, but all of them read and replace the one
        // resultList field.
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

        // Each drop-down is as wide as the display in pixels, so long place descriptions are not
        // cut off.
        Point pointSize = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(pointSize);
        from_location.setDropDownWidth(pointSize.x);
        to_location.setDropDownWidth(pointSize.x);
        edttxt_meetpoint.setDropDownWidth(pointSize.x);

        // On picking a suggestion, only the text before the first comma is kept. For example,
        // "Paris, France" becomes "Paris". The cursor is then moved to the end and the keyboard is
        // closed.
        from_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                from_location.setFocusable(true);
                from_location.setFocusableInTouchMode(true);
                from_loc = from_location.getText().toString();

                if(from_loc.contains(",")){
                    String[] seperate_endpointcity = from_loc.split(",");
                    from_loc = seperate_endpointcity[0];
                    from_location.setText(from_loc);
                }
                from_location.setSelection(from_loc.length());

                hideKeyboardIfOpened();
            }
        });

        // Posted so the call runs after the current pass on the UI thread. This closes any
        // drop-down that the prefilled setText above may have opened by starting a filter.
        from_location.post(new Runnable() {
            @Override
            public void run() {
                from_location.dismissDropDown();
            }
        });

        // Same trimming as for the origin field: the meeting point keeps only the part before its
        // first comma.
        edttxt_meetpoint.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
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
            @Override
            public void run() {
                edttxt_meetpoint.dismissDropDown();
            }
        });

        // Same trimming as for the origin field: the destination keeps only the part before its
        // first comma.
        to_location.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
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
            @Override
            public void run() {
                to_location.dismissDropDown();
            }
        });

        // These click handlers only cache the current text. Submit reads the fields again, so a
        // stale cache does not affect what is sent.
        from_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               from_loc = from_location.getText().toString();
            }
        });

        to_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               toloc = to_location.getText().toString();
            }
        });

        edttxt_meetpoint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                meetpoint = edttxt_meetpoint.getText().toString();
            }
        });



        feedback_notes_et.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               feedback = feedback_notes_et.getText().toString();
            }
        });

        // Both the calendar icon and the date label open the same date picker.
        dateImgView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruitonDatePickerDialog(view);
            }
        });

        txt_depdate.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTruitonDatePickerDialog(view);
            }
        });

        // Makes the note field editable and shows its cursor.
        btn_addid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                 feedback_notes_et.setEnabled(true);
                 feedback_notes_et.setCursorVisible(true);
            }
        });

        // Each chip stores its own number as plain text ("1" to "20", with no decimal tail), then
        // moves the single highlight to itself.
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

        // XOR flips only this category's bit and leaves the others as they are. For example, a
        // mask of 5 (apparels + footwear) becomes 7 after tapping cosmetics and goes back to 5 on
        // a second tap.
        apparelsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 1;
                // A set bit paints the grey background. A clear bit restores the bordered
                // drawable, undoing the selection visually.
                if( (goods & 0x01) == 1 ) {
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
                if( (goods & 0x02) == 2 ) {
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
                if( (goods & 0x04) == 4 ) {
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
                if( (goods & 0x08) == 8 ) {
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
                // 0x010 is 16, the toys bit.
                if( (goods & 0x010) ==  16) {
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
                if( (goods & 0x20) ==  32) {
                    docsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    docsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });


        submit_btn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                // The connection is checked before anything else, so with no network the fields
                // are not validated and nothing is sent.
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                } else {
                    // Values are read fresh from the fields here, not taken from the cached
                    // copies, so typed text that never came from a suggestion is still used.
                    from_loc = from_location.getText().toString();
                    toloc = to_location.getText().toString();
                    depart_loc = txt_depdate.getText().toString();

                    // Empty origin or destination stops submission with a toast, and the first
                    // missing field is the one reported.
                    if (from_loc.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please enter from location");
                    } else if (toloc.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please enter to location");
                    } else if (weight == null) {
                        displayMyToastMsg("Please select weight");
                    } else {
                        // The form's values move to the results screen through the arguments
                        // bundle, marked with type "modify_sender".
                        SeekersListFragment postHistoryFragment = new SeekersListFragment();
                        FragmentTransaction postTransaction = getFragmentManager().beginTransaction();
                        Bundle bundle = new Bundle();
                        bundle.putString("type", "modify_sender");
                        bundle.putString("startpoint", from_loc);
                        bundle.putString("endpoint", toloc);
                        bundle.putString("wtupto", weight);
                        // dateStr is sent as both start and end date. It is year-month-day, but
                        // after a pick from the date picker its month and day have no leading
                        // zeros.
                        bundle.putString("startdate", dateStr);
                        bundle.putString("enddate", dateStr);
                        bundle.putString("weightUnit", weightUnitStr);
                        bundle.putString("tmpId",tmpId);
                        // goods goes out as an int, so the receiver gets the full bit mask, for
                        // example 17 for apparels plus toys.
                        bundle.putInt("goods", goods);
                        bundle.putString("meetPt", edttxt_meetpoint.getText().toString());
                        bundle.putString("note",feedback_notes_et.getText().toString());
                        postHistoryFragment.setArguments(bundle);
                        // Replacing the container and adding the transaction to the back stack
                        // lets back from the results screen return to this form.
                        postTransaction.replace(R.id.containerView, postHistoryFragment);
                        postTransaction.addToBackStack(null);
                        postTransaction.commit();
                    }
                }
            }
        });
    }


    /**
     * Handles a server reply text. The literal "error" shows a network toast, and "", "null" and
     * null are ignored. Otherwise the JSON "result" field selects the path: "true" resets
     * seekerlist and reads each record, and "false" maps "reason" to a toast.
     */
    private void SendThruMePostResult(String result)
    {
        if(result != null) {
            if(result.equals("error")) {
                displayMyToastMsg("There is an issue with the internet");
            } else if (!result.equals("") && !result.equals("null")) {
            try {
                // Any JSON problem, such as a missing key in a record, raises an exception that
                // the catch below prints, and no toast is shown.
                JSONObject jsonObj = new JSONObject(result);
                if("true".equals(jsonObj.getString("result").trim())){
                    JSONArray tmpArr = jsonObj.getJSONArray("records");
                    seekerlist = new ArrayList<SeekerDetails>();
                    for (int j = 0; j < tmpArr.length(); j++) {
                        JSONObject seeker_details = tmpArr.getJSONObject(j);
                        String travel_date = seeker_details.getString("travel_date");
                        String arrival_Date = seeker_details.getString("arrival_date");
                        String mail = seeker_details.getString("mail");
                        String occupation = seeker_details.getString("occupation");
                        String startpoint = seeker_details.getString("startpoint");
                        String weight = seeker_details.getString("weight");
                        String verified = seeker_details.getString("verified");
                        String name = seeker_details.getString("name");
                        String ratePerKg = seeker_details.getString("ratePerKg");
                        String temp_id = seeker_details.getString("temp_id");
                        String endpoint = seeker_details.getString("endpoint");
                        String remainWeight = seeker_details.getString("remainWeight");
                        String ageGroup = seeker_details.getString("ageGroup");
                    }
                }else if("false".equals(jsonObj.getString("result").trim())){
                    // "NO RECORDS" is matched without regard to case and shows nothing. A reason
                    // not listed here also shows nothing.
                    if(jsonObj.getString("reason").equalsIgnoreCase("NO RECORDS")){
                        // no records: nothing to report
                    }else if(jsonObj.getString("reason").equalsIgnoreCase("BOOKING NOT FOUND")){
                        displayMyToastMsg("Given user-id is not yet activated");
                    }else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID USER OR PASSWORD")){
                        displayMyToastMsg("Invalid user id or password");
                    }else if(jsonObj.getString("reason").equalsIgnoreCase("INVALID PARAMETERS")){
                        displayMyToastMsg("Facing issues, please try again!");
                    }

                }else{
                    // A "result" value other than "true" or "false" is treated as a general
                    // failure.
                    displayMyToastMsg("Facing issues, please try again!");
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }}

    }


    /**
     * The dialog is shown with the tag "datePicker" through this fragment's manager. Its listener
     * writes straight into the static date fields.
     */
    public void showTruitonDatePickerDialog(View v) {
        DialogFragment newFragment = new DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }


    /**
     * Shown with the tag "timePicker". It starts from currentHour and currentMinute.
     */
    public void showTruitonTimePickerDialog(View v) {
        DialogFragment newFragment = new TimePickerFragment();
        newFragment.show(getFragmentManager(), "timePicker");
    }

    /**
     * Every user message in this form goes through here as a short toast at the bottom of the
     * screen.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * The text view acts as the visible label for the unit. Tapping it opens the spinner's own
     * popup through performClick, and a choice updates both weightUnitStr and the label.
     */
    public void setWeightSpinner() {
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                weightUnitStr = parent.getItemAtPosition(position).toString();
                weightTvSpinner.setText(weightUnitStr);
            }

            @Override
            public void onNothingSelected(AdapterView parent) {
            }
        });
        weightTvSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                weightSpinner.performClick();
            }
        });

    }

    /**
     * context is the host activity cast to AppCompatActivity, so the host must provide a support
     * action bar for the title to be set.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu,MenuInflater inflator){
        ((AppCompatActivity)context).getSupportActionBar().setTitle("Sender");
    }


    /**
     * Only paints the set bits grey and never resets a view. It is called right after prefilling,
     * when each category view still has its layout background.
     */
    public void setGoodsBackGroundColor(){
        if( (goods & 0x01) == 1 ) {
            apparelsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
        if( (goods & 0x02) == 2 ) {
            cosmeticsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
        if( (goods & 0x04) == 4 ) {
            footwareTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
        if( (goods & 0x08) == 8 ) {
            gadgetsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
        if( (goods & 0x010) ==  16) {
            toysTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
        if( (goods & 0x020) ==  32) {
            docsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        }
    }


    /**
     * Supplies place suggestions to an AutoCompleteTextView. The rows come from the shared
     * resultList, not from the ArrayAdapter's own storage.
     */
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {

        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // A null list, before any fetch has returned rows, counts as no suggestions.
            return resultList == null ? 0 : resultList.size();
        }

        /**
         * When resultList is empty, the index itself is returned in place of a row.
         */
        @Override
        public Object getItem(int index) {
            return resultList.size() == 0 ? index : resultList.get(index);
        }

        /**
         * A new Filter is built on each call. Its two steps run on different threads: filtering in
         * the background, publishing on the UI thread.
         */
        @Override
        public Filter getFilter() {
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        // Retrieve the autocomplete results.
                        ArrayList lookup = autocomplete(constraint.toString());

                        // Assign the data to the FilterResults
                        if (lookup != null) {
                            filterResults.values = lookup;
                            filterResults.count = lookup.size();
                        }
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // On the UI thread: a non-empty result replaces resultList and refreshes the
                    // list. An empty or failed lookup only invalidates the data, so resultList
                    // keeps its previous rows.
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


    /**
     * Queries the place autocomplete service for the typed text and returns the "description" of
     * each prediction, in the order received. It returns null if the connection or read fails. If
     * JSON parsing fails, it returns null when the failure comes before the list is created, or
     * the rows collected so far when it comes during the loop.
     */
    public static ArrayList autocomplete(String input) {
        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            String googlePlacesUrl = "https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_PLACES_API_KEY";
            // The input is URL-encoded as UTF-8 so that spaces and commas are safe in the query;
            // for example, a space becomes "+".
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL(googlePlacesUrl + s);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());

            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // The whole body is read in 1024-char chunks until read returns -1 at the end of the
            // stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (Exception ex) {
            Log.e("360RIDE", "Error connecting to Places API", ex);
            // resultList is still null here, so a failed connection gives callers null, which the
            // filter treats as no results.
            return resultList;
        } finally {
            // The finally block runs on both paths, including before the return in the catch, so
            // the connection is always released.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");

            // Extract the descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            // The list is pre-sized to the prediction count, and only each entry's "description"
            // text is kept.
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }

        } catch (Exception e) {
            Log.e("360RIDE", "Cannot process JSON results", e);
        }

        return resultList;
    }

    /**
     * Hides the soft keyboard only when the focused view is an EditText. AutoCompleteTextView is
     * an EditText, so this covers the location fields.
     */
    public void hideKeyboardIfOpened() {
        if (getActivity().getCurrentFocus() != null && getActivity().getCurrentFocus() instanceof EditText) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                    InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }



    /**
     * Static so the system can recreate it without a reference to the form. That is why it reaches
     * the form's state only through the static fields.
     */
    static public  class DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the currently selected date
            final Calendar c = Calendar.getInstance();
            // currentMonth is stored 1-based, but DatePickerDialog takes a 0-based month, so "3"
            // becomes 2.
            int year = Integer.parseInt(currentYear);
            int month = Integer.parseInt(currentMonth)-1;
            int day = Integer.parseInt(currentDate);

            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            // Store the chosen date and show it
            currentYear = String.valueOf(year);
            // The picker's 0-based month is turned back into 1-based text, so 2 is stored as "3".
            // dateStr is rebuilt without zero padding.
            currentMonth = String.valueOf(month+1);
            currentDate = String.valueOf(day);
            dateStr = currentYear+"-"+currentMonth+"-"+currentDate;
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate));
        }

    }

   static public  class TimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Start the picker at the currently selected time
            final Calendar c = Calendar.getInstance();
            // Starts from the time stored when a fresh form was opened or from the last time
            // picked. Only the fresh-form branch sets these fields.
            int hour = Integer.parseInt(currentHour);
            int minute = Integer.parseInt(currentMinute);

            // Create a new instance of TimePickerDialog and return it
            return new TimePickerDialog(getActivity(), this, hour, minute, DateFormat.is24HourFormat(getActivity()));
        }

        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Store the chosen time and refresh the shown date
            currentHour = String.valueOf(hourOfDay);
            currentMinute = String.valueOf(minute);
            // The chosen hour and minute are stored, but the label is redrawn from the date parts
            // alone, so the label shows no time.
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(currentYear+"-"+currentMonth+"-"+currentDate));
        }
    }


   /**
    * Matches both the bare integer form and the two-decimal form from 1 to 20. Any other text,
    * such as "1.5", highlights no chip.
    */
   public void setTheActualWeight(String weight){
       switch (weight) {
           case "1.00":
           case "1":
               setTheBackGroundColorOfWeightId(filter_weight1_id);
               break;
           case "2.00":
           case "2":
               setTheBackGroundColorOfWeightId(filter_weight2_id);
               break;
           case "3.00":
           case "3":
               setTheBackGroundColorOfWeightId(filter_weight3_id);
               break;
           case "4.00":
           case "4":
               setTheBackGroundColorOfWeightId(filter_weight4_id);
               break;
           case "5.00":
           case "5":
               setTheBackGroundColorOfWeightId(filter_weight5_id);
               break;
           case "6.00":
           case "6":
               setTheBackGroundColorOfWeightId(filter_weight6_id);
               break;
           case "7.00":
           case "7":
               setTheBackGroundColorOfWeightId(filter_weight7_id);
               break;
           case "8.00":
           case "8":
               setTheBackGroundColorOfWeightId(filter_weight8_id);
               break;
           case "9.00":
           case "9":
               setTheBackGroundColorOfWeightId(filter_weight9_id);
               break;
           case "10.00":
           case "10":
               setTheBackGroundColorOfWeightId(filter_weight10_id);
               break;
           case "11.00":
           case "11":
               setTheBackGroundColorOfWeightId(filter_weight11_id);
               break;
           case "12.00":
           case "12":
               setTheBackGroundColorOfWeightId(filter_weight12_id);
               break;
           case "13.00":
           case "13":
               setTheBackGroundColorOfWeightId(filter_weight13_id);
               break;
           case "14.00":
           case "14":
               setTheBackGroundColorOfWeightId(filter_weight14_id);
               break;
           case "15.00":
           case "15":
               setTheBackGroundColorOfWeightId(filter_weight15_id);
               break;
           case "16.00":
           case "16":
               setTheBackGroundColorOfWeightId(filter_weight16_id);
               break;
           case "17.00":
           case "17":
               setTheBackGroundColorOfWeightId(filter_weight17_id);
               break;
           case "18.00":
           case "18":
               setTheBackGroundColorOfWeightId(filter_weight18_id);
               break;
           case "19.00":
           case "19":
               setTheBackGroundColorOfWeightId(filter_weight19_id);
               break;
           case "20.00":
           case "20":
               setTheBackGroundColorOfWeightId(filter_weight20_id);
               break;
       }

    }

    public void setTheBackGroundColorOfWeightId(View view){
       // The id is read from the view that was passed in, then looked up again in rootView, so
       // only views inside this layout can be highlighted.
       currWeightId = view.getId();

       // The previously highlighted chip goes back to white before the new one is marked. For
       // example, tapping 3 and then 7 clears 3 and circles 7.
       if(previousWeightId != -1) {
           TextView oldTv = (TextView) rootView.findViewById(previousWeightId);
           oldTv.setBackgroundColor(getResources().getColor(R.color.white_screen));
       }

       TextView currTv = (TextView) rootView.findViewById(currWeightId);
       currTv.setBackgroundResource(R.drawable.custom_white_circle);

       // Recording the id now lets the next call clear this highlight, keeping at most one chip
       // marked.
       previousWeightId = view.getId();

    }


    public void checkForFeedbackValues() {
        // Check for pending post feedback first; only if there is none, check for pending request feedback.

        String feedbackStr,feedbackTempId,feedbackOrderId;

        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {

            // Reads the default shared preferences. The "post_feedback" key defaults to "Yes",
            // which contains no comma and so means nothing is pending.
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            feedbackStr = sharedPreferences.getString("post_feedback", "Yes");
            userIdStr = sharedPreferences.getString("mobile", "");
            // A pending entry is comma-separated status, temp id and order id. For example,
            // "No,55,901" opens post feedback for temp id "55" and order "901". With fewer than
            // three parts, only the status is reset to "Yes".
            if (feedbackStr.contains(",")) {
                String[] feedbackStrArr = feedbackStr.split(",");
                if (feedbackStrArr.length > 2) {
                    feedbackStatus = feedbackStrArr[0];
                    feedbackTempId = feedbackStrArr[1];
                    feedbackOrderId = feedbackStrArr[2];
                    ShowFeedbackActivity("Post",feedbackTempId,feedbackOrderId);
                } else {
                    feedbackStatus = "Yes";
                }
            } else {

                // "req_feedback" is checked only when "post_feedback" has no comma, so at most one
                // feedback screen is opened per call.
                feedbackStr = sharedPreferences.getString("req_feedback", "Yes");
                if (feedbackStr.contains(",")) {
                    String[] feedbackStrArr = feedbackStr.split(",");
                    if (feedbackStrArr.length > 2) {
                        feedbackStatus = feedbackStrArr[0];
                        feedbackTempId = feedbackStrArr[1];
                        feedbackOrderId = feedbackStrArr[2];
                        ShowFeedbackActivity("Request",feedbackTempId,feedbackOrderId);
                    } else {
                        feedbackStatus = "Yes";
                    }
                }
            }
        }
    }

    public void ShowFeedbackActivity(String reqTypeStr, String tempIdStr, String orderIdStr) {

        Intent feedbackIntent = new  Intent(context, FeedbackActivity.class);
        // The "mobile" extra gets the stored number with an encoded "%2b" turned back into "+".
        // "sendermob" carries the stored text unchanged.
        feedbackIntent.putExtra("mobile",userIdStr.replace("%2b","+"));
        feedbackIntent.putExtra("tmpId",tempIdStr);
        feedbackIntent.putExtra("orderId",orderIdStr);
        feedbackIntent.putExtra("sendermob",userIdStr);
        feedbackIntent.putExtra("reqtype",reqTypeStr);
        feedbackIntent.putExtra("arrdate","UNKNOWN");
        // Request code 100 makes the result come back to this fragment's onActivityResult.
        startActivityForResult(feedbackIntent, 100);
    }

}
