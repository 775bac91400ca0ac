/*
 * Runs a form where a traveller creates a carrying offer or edits an existing one. The offer holds
 * route endpoints and a meeting point with place suggestions, departure and arrival dates, travel
 * mode, a weight limit from 1 to 20, a price with currency, goods categories as a bitmask, and a
 * note. onCreate loads the user's profile from default shared preferences, and onCreateView
 * inflates the layout and may launch a feedback screen. onActivityCreated binds the views,
 * pre-fills them from the arguments when type is "modifypost", and attaches listeners that write
 * into the fragment's fields. Submit validates those fields and sends them all as one GET request
 * through a Volley queue; a "true" reply shows a confirmation dialog that leads to the posts
 * history screen. Dates live in static fields so the static date picker dialogs can read and write
 * them.
 */
package com.share.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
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
import android.widget.Toast;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.Volley;
import com.share.stm.FeedbackActivity;
import com.share.stm.NetworkStatus;
import com.share.stm.R;
import com.share.validation.ErrorProcessTask;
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

public class ModifySeekersFragment extends Fragment
{
    /**
     * Route start, route end and meeting point inputs. Each gets its own AutoPlacesAdapter, and
     * submit re-reads their text, so typed text counts even when no suggestion was picked.
     */
    AutoCompleteTextView from_location,to_location,edttxt_meetpoint;
    /**
     * Static so the static nested date picker fragments can write the chosen date into the labels;
     * they refer to the views bound by the most recent onActivityCreated.
     */
    static TextView txt_depdate,txt_arri_date;
    /**
     * Label views whose click handlers copy their text into depart_loc and arriv_loc.
     */
    TextView txt_arrival,txt_dept;
    /**
     * Free-text note field; it is enabled by the edit image and read into note on submit.
     */
    EditText feedback_notes_et;
    Button submit_btn;
    HorizontalScrollView weightsScroolView;
    /**
     * Values captured from the form. from_loc, toloc, price and meetpoint are read again from
     * their inputs when submit is pressed, so values copied earlier by click handlers are replaced
     * at that point.
     */
    String meetpoint,depart_loc,arriv_loc,from_loc,toloc,price,feedback;
    View rootView;
    Context context;
    /**
     * Current place suggestions, shared by all three AutoPlacesAdapter instances. Whichever filter
     * last published a non-empty result replaces it; it is null until the first lookup succeeds.
     */
    ArrayList resultList;
    ImageView editImageId;
    /**
     * One selectable chip for each weight value from 1 to 20. Each chip's click handler stores its
     * own number in weight and highlights itself.
     */
    TextView filter_weight1_id,filter_weight2_id,filter_weight3_id,filter_weight4_id,filter_weight5_id,filter_weight6_id,
    filter_weight7_id,filter_weight8_id,filter_weight9_id,filter_weight10_id,filter_weight11_id,filter_weight12_id,filter_weight13_id,
    filter_weight14_id,filter_weight15_id,filter_weight16_id,filter_weight17_id,filter_weight18_id,filter_weight19_id,
    filter_weight20_id;
    /**
     * Price input. The increment and decrement controls rewrite it as a whole number.
     */
    EditText seekerprice_edt_id;
    /**
     * Labels that show the chosen weight unit and currency; tapping one opens the matching
     * spinner.
     */
    TextView weightTvSpinner,priceUnitTvSpinner;
    Spinner weightSpinner,priceUnitSpinner;

    /**
     * Dates in year-month-day form that are sent to the server and compared before submit. They
     * start as today with a zero-padded month; after a picker is used, month and day are not
     * padded, so month 3, day 5 gives "...-3-5".
     */
    static String dept_dateStr,arrival_datestr;
    /**
     * Day and 1-based month of the departure date as strings; the departure picker parses them to
     * choose its start position.
     */
    static String dept_currentDate,dept_currentMonth;
    /**
     * Day and 1-based month of the arrival date; they are read and written the same way as the
     * departure parts.
     */
    static String arrival_currentDate,arrival_currentMonth;
    /**
     * Year parts of both dates, kept as strings and parsed back with Integer.parseInt by the
     * pickers.
     */
    static String dept_currentYear,arrival_currentYear;
    /**
     * Time of day captured when the form is set up, split into hour and minute below.
     */
    static String currentTimeStr;
    static String  currentHour;
    static String currentMinute;
    /**
     * Upper weight limit as text. It defaults to "1", is set by the chip handlers, and may arrive
     * as "5.00" from the arguments.
     */
    String weight = "1";
    /**
     * Weight unit taken from the weight spinner. It is empty until the spinner reports a selection
     * or the arguments supply one.
     */
    String weightUnitStr = "";
    /**
     * Currency code sent as priceUnit. The currency spinner overwrites it and also chooses the
     * symbol shown in unitImageTv.
     */
    String priceUnitStr = "INR";
    /**
     * Profile values loaded in onCreate. userIdStr has "+" replaced by "%2b" because it is placed
     * unencoded into the query string, where a raw "+" would be read as a space.
     */
    String userIdStr = "",mailStr="",nameStr ="",genderStr="",ratingStr="";
    /**
     * Travel mode sent as trvlMode. The mode handlers set the capitalised values "Flight",
     * "Train", "Bus" and "Car", and edit mode copies the argument value as received.
     */
    String travelMode = "flight";
    /**
     * type selects edit mode when it equals "modifypost", ignoring case. tempId is sent as tmpID
     * and stays empty for a new offer.
     */
    String type = "",tempId = "";
    /**
     * Note text sent to the server. It starts as "NA" and is replaced by the notes field contents
     * on submit.
     */
    String note = "NA";
    /**
     * Confirmation dialog, kept in a field so its done button listener can dismiss it.
     */
    AlertDialog dialog;
    /**
     * Created on the first submit, reused for later submits, and stopped in onDestroy.
     */
    private RequestQueue requestQueue;
    // bitmask of the selected goods categories
    int goods = 0;
    /**
     * City from the profile, URL-encoded and sent as city.
     */
    String cityStr = "";
    /**
     * Resource ids of the currently and previously highlighted weight chips; -1 means no chip has
     * been highlighted yet.
     */
    int currWeightId = -1,previousWeightId = -1;
    /**
     * Status part of a stored feedback entry, set by checkForFeedbackValues.
     */
    String feedbackStatus = "Yes";
    /**
     * Currency symbol shown next to the price; it is also copied into the confirmation text.
     */
    TextView unitImageTv;
    TextView apparelsTv,cosmeticsTv,footwareTv,gadgetsTv,toysTv,docsTv;
    TextView priceStaticTv;
    TextView price_incr_img,price_decr_img;
    ImageView flightImg,trainImg,carImg,busImg ;
    ImageView flightBgImg,busBgImg,carBgImg,trainBgImg ;
    /**
     * Inflates the form, then checks the stored feedback markers. This runs after onCreate, so
     * context is already set for the preference lookup.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        rootView = inflater.inflate(R.layout.fragment_seeker, container, false);
        checkForFeedbackValues();
        return rootView;
    }

    /**
     * Caches the hosting activity as context and loads the profile values used to build the submit
     * request and the feedback intent.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        context = getActivity();

        File settingsFile =  new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile != null)
        {
            // Missing keys default to empty strings, so every profile field is non-null even for a
            // user who has no stored profile.
            SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
            userIdStr = sharedPreferences.getString("mobile", "");
            userIdStr = userIdStr.replace("+","%2b");
            mailStr =  sharedPreferences.getString("email", "");
            nameStr = sharedPreferences.getString("name", "");
            genderStr = sharedPreferences.getString("gender", "");
            ratingStr = sharedPreferences.getString("rating", "");
            cityStr = sharedPreferences.getString("city", "");
        }
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Stopping the queue halts request dispatch once the fragment is gone; the queue is null
        // when submit was never pressed.
        if (requestQueue != null) requestQueue.stop();
    }

    /**
     * Binds every view and attaches every listener. It depends on rootView from onCreateView and
     * on the profile fields from onCreate.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        // Needed so that onCreateOptionsMenu is called and sets the toolbar title.
        setHasOptionsMenu(true);

        submit_btn = (Button) rootView.findViewById(R.id.seeker_submit_btn_id);
        from_location = (AutoCompleteTextView) rootView.findViewById(R.id.from_location_id);
        to_location = (AutoCompleteTextView) rootView.findViewById(R.id.to_location_id);
        edttxt_meetpoint = (AutoCompleteTextView) rootView.findViewById(R.id.edttxt_meetpoint_id);
        txt_depdate = (TextView) rootView.findViewById(R.id.txt_depdate_id);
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
        editImageId = (ImageView) rootView.findViewById(R.id.btn_addid);
        apparelsTv = (TextView) rootView.findViewById(R.id.txt_apparels_id);
        cosmeticsTv = (TextView) rootView.findViewById(R.id.txt_cosmetics_id);
        footwareTv = (TextView) rootView.findViewById(R.id.txt_foot_ware_id);
        gadgetsTv = (TextView) rootView.findViewById(R.id.txt_gadgets_id);
        toysTv = (TextView) rootView.findViewById(R.id.txt_toys_id);
        docsTv = (TextView) rootView.findViewById(R.id.txt_documents_id);

        txt_arrival = (TextView) rootView.findViewById(R.id.dept_location_id);
        txt_dept = (TextView) rootView.findViewById(R.id.arrival_location_id);
        txt_arri_date = (TextView) rootView.findViewById(R.id.txt_arri_date_id);
        price_decr_img = (TextView) rootView.findViewById(R.id.price_decr_img_id);
        price_incr_img = (TextView) rootView.findViewById(R.id.price_incr_img_id);
        seekerprice_edt_id = (EditText) rootView.findViewById(R.id.seekerprice_edt_id);
        weightTvSpinner = (TextView) rootView.findViewById(R.id.weight_spinner_tv_id);
        weightSpinner = (Spinner) rootView.findViewById(R.id.weight_spinner_id);
        priceStaticTv = (TextView) rootView.findViewById(R.id.txt_price_id);
        unitImageTv = (TextView) rootView.findViewById(R.id.unit_img_id);

        flightBgImg = (ImageView) rootView.findViewById(R.id.travel_mode_flight_image_bg_id);
        flightImg = (ImageView) rootView.findViewById(R.id.travel_mode_flight_image_id);
        trainBgImg = (ImageView) rootView.findViewById(R.id.travel_mode_train_image_bg_id);
        trainImg = (ImageView) rootView.findViewById(R.id.travel_mode_train_image_id);
        busBgImg = (ImageView) rootView.findViewById(R.id.travel_mode_bus_image_bg_id);
        busImg = (ImageView) rootView.findViewById(R.id.travel_mode_bus_image_id);
        carBgImg = (ImageView) rootView.findViewById(R.id.travel_mode_car_image_bg_id);
        carImg = (ImageView) rootView.findViewById(R.id.travel_mode_car_image_id);

        // The root view is made focusable and takes focus so that its key listener receives the
        // back key.
        rootView.setFocusableInTouchMode(true);
        rootView.requestFocus();
        rootView.setOnKeyListener( new View.OnKeyListener()
        {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event)
            {
                // Only the release of the back key is handled. It pops the fragment back stack and
                // consumes the event; every other key falls through with false.
                if( event.getAction() == KeyEvent.ACTION_UP && keyCode == KeyEvent.KEYCODE_BACK )
                {
                    Log.e("gif--","Requests Upcoming fragment back key is clicked");
                    getActivity().getSupportFragmentManager().popBackStack();
                    return true;
                }
                return false;
            }
        } );


        // Each travel mode has a ring image and an icon, and both handlers do the same thing: hide
        // the keyboard, reset all four rings to the grey border, record the mode and fill the
        // chosen ring.
        flightBgImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Flight";
                flightBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        // A tap on the icon behaves exactly like a tap on its ring; only the ring image changes.
        flightImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Flight";
                flightBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        // Same pattern for train: reset every ring, store "Train" and fill the train ring.
        trainBgImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Train";
                trainBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        trainImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Train";
                trainBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        // Same pattern for bus, storing "Bus".
        busBgImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Bus";
                busBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        busImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Bus";
                busBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        // Same pattern for car, storing "Car".
        carBgImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Car";
                carBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        carImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                hideKeyboardIfOpened();
                resetTravelModeBackgroundColors();
                travelMode = "Car";
                carBgImg.setImageResource(R.drawable.custom_white_circle);
            }
        });

        // Each input gets its own adapter, but all three read the shared resultList, so a lookup
        // made in one field changes the suggestions the others report.
        from_location.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        from_location.clearListSelection();
        // The route endpoint inputs are set non-focusable and non-focusable in touch mode, while
        // the meeting point input below stays focusable.
        from_location.setFocusable(false);
        from_location.setFocusableInTouchMode(false);

        to_location.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        to_location.clearListSelection();
        to_location.setFocusable(false);
        to_location.setFocusableInTouchMode(false);

        edttxt_meetpoint.setAdapter(new AutoPlacesAdapter(context, R.layout.spinner_layout));
        edttxt_meetpoint.clearListSelection();
        edttxt_meetpoint.setFocusable(true);
        edttxt_meetpoint.setFocusableInTouchMode(true);

        // The suggestion dropdowns are set to the full display width in pixels, so long place
        // descriptions are less likely to be cut off.
        Point size = new Point();
        getActivity().getWindowManager().getDefaultDisplay().getSize(size);
        int width = size.x;
        from_location.setDropDownWidth(width);
        to_location.setDropDownWidth(width);
        edttxt_meetpoint.setDropDownWidth(width);

        // When a suggestion is picked, the field is disabled so the chosen start stays fixed, and
        // only the text before the first comma is kept; "Pune, Maharashtra, India" becomes "Pune".
        // The cursor then moves to the end.
        from_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                from_location.setEnabled(false);
                from_loc = from_location.getText().toString();
                if(from_loc.contains(","))
                {
                    String[] seperate_endpointcity = from_loc.split(",");
                    from_loc = seperate_endpointcity[0];
                    from_location.setText(from_loc);
                }
                hideKeyboardIfOpened();
                from_location.setSelection(from_loc.length());
            }
        });

        // Posted so it runs after setup, including the text set from the arguments, and closes any
        // suggestion list left open.
        from_location.post(new Runnable()
        {
            @Override
            public void run()
            {
                from_location.dismissDropDown();
            }
        });

        // Same comma trimming as the route inputs, but this field stays enabled and focusable, so
        // the meeting point can be changed again after a pick.
        edttxt_meetpoint.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                edttxt_meetpoint.setFocusable(true);
                edttxt_meetpoint.setFocusableInTouchMode(true);
                meetpoint = edttxt_meetpoint.getText().toString();
                if(meetpoint.contains(","))
                {
                    String[] seperate_endpointcity = meetpoint.split(",");
                    meetpoint = seperate_endpointcity[0];
                    edttxt_meetpoint.setText(meetpoint);
                }
                edttxt_meetpoint.setSelection(meetpoint.length());
                hideKeyboardIfOpened();
            }
        });
        // Posted dismissal, as for the start field, runs once setup finishes.
        edttxt_meetpoint.post(new Runnable()
        {
            @Override
            public void run()
            {
                edttxt_meetpoint.dismissDropDown();
            }
        });

        // Like the start field, it is disabled after a pick and the cursor is also hidden; text
        // after the first comma is dropped.
        to_location.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                to_location.setEnabled(false);
                toloc = to_location.getText().toString();
                to_location.setCursorVisible(false);

                if (toloc.contains(","))
                {
                    String[] seperate_endpointcity = toloc.split(",");
                    toloc = seperate_endpointcity[0];
                    to_location.setText(toloc);
                }

                hideKeyboardIfOpened();
                to_location.setSelection(toloc.length());
            }
        });
        to_location.post(new Runnable() {
            @Override
            public void run() {
                to_location.dismissDropDown();
            }
        });

        // Formats the current moment and splits it on the space, then splits the date on "-". Both
        // dates therefore start as today with a zero-padded month such as "07", which the pickers
        // later parse to 7.
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        String formattedDate = df.format(c.getTime());
        currentTimeStr = formattedDate.split(" ")[1];
        String[] timeArr = currentTimeStr.split(":");
        currentHour = timeArr[0];
        currentMinute = timeArr[1];
        dept_dateStr = formattedDate.split(" ")[0];
        arrival_datestr = formattedDate.split(" ")[0];
        String[] dept_date = dept_dateStr.split("-");
        dept_currentYear = dept_date[0];
        dept_currentMonth = dept_date[1];
        dept_currentDate = dept_date[2];
        String[] arr_date = arrival_datestr.split("-");
        arrival_currentYear = arr_date[0];
        arrival_currentMonth = arr_date[1];
        arrival_currentDate = arr_date[2];

        weightsScroolView = (HorizontalScrollView) rootView.findViewById(R.id.weight_scrollview_id);
        // Arguments are required. Without a Bundle, getString would throw a NullPointerException
        // here.
        Bundle bundle = getArguments();
        type = bundle.getString("type","");
        // Edit mode fills every input from the arguments. The picker start fields keep today's
        // values, so the pickers still open on today.
        if(type.equalsIgnoreCase("modifypost"))
        {
            from_loc = bundle.getString("startpoint","");
            from_location.setText(from_loc);
            toloc = bundle.getString("endpoint","");
            to_location.setText(toloc);
            price = bundle.getString("price","");
            seekerprice_edt_id.setText(price);
            // The server-bound date is derived from the argument with convertDateStrType1, while
            // the label shows the argument text as received.
            dept_dateStr = TimeAndDateValidation.convertDateStrType1(bundle.getString("startdate",""));
            txt_depdate.setText(bundle.getString("startdate",""));
            arrival_datestr = TimeAndDateValidation.convertDateStrType1(bundle.getString("enddate",""));
            txt_arri_date.setText(bundle.getString("enddate",""));
            weight = bundle.getString("wtupto","");
            weightUnitStr = bundle.getString("weightUnit","");
            tempId = bundle.getString("tempId","");
            note = bundle.getString("note","");
            // getString with a default does not return null for a missing key, but an explicitly
            // stored null would get past that default and is skipped here.
            if(note != null) {
                feedback_notes_et.setText(note);
            }
            // Restores the goods bitmask; setGoodsBackGroundColor below highlights the categories
            // whose bits are set.
            goods = bundle.getInt("goods", 0);

            travelMode = bundle.getString("travelmode","");
            resetTravelModeBackgroundColors();
            // Any value other than "Train", "Bus" or "Car", including the empty default,
            // highlights the flight ring; travelMode itself keeps the argument value.
            switch (travelMode)
            {
                case "Train" :
                    trainBgImg.setImageResource(R.drawable.custom_white_circle);
                    break;

                case "Bus" :
                    busBgImg.setImageResource(R.drawable.custom_white_circle);
                    break;

                case "Car" :
                    carBgImg.setImageResource(R.drawable.custom_white_circle);
                    break;

                default:
                    flightBgImg.setImageResource(R.drawable.custom_white_circle);
                    break;
            }
            setGoodsBackGroundColor();
            // Any unit other than "kg", compared after trimming and ignoring case, is shown as
            // "lb". weightUnitStr keeps the raw value until the spinner listener replaces it.
            if(weightUnitStr.trim().equalsIgnoreCase("kg"))
            {
                weightTvSpinner.setText(weightUnitStr.trim());
            }
            else
            {
                weightTvSpinner.setText("lb");
            }
            priceUnitStr = bundle.getString("priceUnit","");
            meetpoint = bundle.getString("meetPoint","");
            edttxt_meetpoint.setText(meetpoint);
            // Highlights the chip that matches the stored weight in either "N" or "N.00" form.
            setTheActualWeight(weight);
            // Strips ".00" and then ".0" before parsing, so "12.00" becomes 12. Weights above 10
            // scroll the chip row fully right so chips 11 to 20 are visible; "5" causes no scroll.
            // A value such as "2.5" or "" would make parseInt throw.
            if(Integer.parseInt(weight.replace(".00","").replace(".0","")) > 10)
            {
                // The 100 ms delay gives the scroll view time to lay out its children before
                // fullScroll runs.
                weightsScroolView.postDelayed(new Runnable() {
                    public void run() {
                        weightsScroolView.fullScroll(HorizontalScrollView.FOCUS_RIGHT);
                    }
                }, 100L);
            }
        }
        else
        {
            // A new offer shows today's date in both labels, formatted by convertDateStrType2.
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(dept_currentYear+"-"+dept_currentMonth+"-"+dept_currentDate));
            txt_arri_date.setText(TimeAndDateValidation.convertDateStrType2(arrival_currentYear+"-"+arrival_currentMonth+"-"+arrival_currentDate));
        }

        // Weight unit choices come from a resource array. getPosition returns -1 when
        // weightUnitStr is not in the array, as with the empty default of a new offer.
        ArrayAdapter<CharSequence> weightAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.weight_spinner_array_items,R.layout.spinner_layout);
        weightAdapter.setDropDownViewResource(R.layout.spinner_layout);
        weightSpinner.setAdapter(weightAdapter);
        weightSpinner.setSelection(weightAdapter.getPosition(weightUnitStr));

        priceUnitTvSpinner = (TextView) rootView.findViewById(R.id.price_unit_spinner_tv_id);
        priceUnitSpinner = (Spinner) rootView.findViewById(R.id.price_unit_spinner_id);
        // Currency choices come from a resource array, and the saved or default code is
        // preselected.
        ArrayAdapter<CharSequence> priceUnitAdapter = ArrayAdapter.createFromResource(getActivity(),
                R.array.price_unit_spinner_array_items, R.layout.spinner_layout);
        priceUnitAdapter.setDropDownViewResource(R.layout.spinner_layout);
        priceUnitSpinner.setAdapter(priceUnitAdapter);
        priceUnitSpinner.setSelection(priceUnitAdapter.getPosition(priceUnitStr));

        // These listeners are attached after setSelection. A Spinner still reports its initial
        // selection after layout, which sets weightUnitStr, priceUnitStr and the labels to the
        // items shown.
        setWeightSpinner();
        setPriceUnitSpinner();

        // The click handlers below copy text into fields. Submit re-reads the inputs that matter,
        // so these copies are only interim values.
        from_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                from_loc = from_location.getText().toString();
            }
        });

        to_location.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                toloc = to_location.getText().toString();
            }
        });

        txt_dept.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                depart_loc = txt_dept.getText().toString();
            }
        });

        txt_arrival.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                arriv_loc = txt_arrival.getText().toString();
            }
        });

        edttxt_meetpoint.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                meetpoint = edttxt_meetpoint.getText().toString();
            }
        });

        seekerprice_edt_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                price = seekerprice_edt_id.getText().toString();
            }
        });

        feedback_notes_et.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                feedback = feedback_notes_et.getText().toString();
            }
        });

        // Tapping a date label opens the matching picker, which writes the result back into the
        // static date fields.
        txt_depdate.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showTruitondeptDatePickerDialog(view);
            }
        });

        txt_arri_date.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                showTruitonArrivalDatePickerDialog(view);
            }
        });

        // Parses the price as a double and truncates it, then adds one only when the result is
        // positive; "12.75" becomes "13", while "" or "0" is left unchanged. Non-numeric text
        // makes parseDouble throw.
        price_incr_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                String tmpPriceStr = seekerprice_edt_id.getText().toString();
                int tmpPriceCnt = tmpPriceStr.equals("") ? 0 : (int) Double.parseDouble(tmpPriceStr);
                if(tmpPriceCnt > 0)
                {
                    tmpPriceCnt = tmpPriceCnt + 1;
                    seekerprice_edt_id.setText(String.valueOf(tmpPriceCnt));
                }
            }
        });

        // Decrements only above 1, so the button never takes the price below 1; "1" is left
        // unchanged and "3.9" becomes "2".
        price_decr_img.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                String tmpPriceStr = seekerprice_edt_id.getText().toString();
                int tmpPriceCnt = tmpPriceStr.equals("") ? 0 : (int) Double.parseDouble(tmpPriceStr);
                if(tmpPriceCnt > 1)
                {
                    tmpPriceCnt = tmpPriceCnt - 1;
                    seekerprice_edt_id.setText(String.valueOf(tmpPriceCnt));
                }
            }
        });

        // The notes field is enabled and focused only through this edit control.
        editImageId.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                feedback_notes_et.setEnabled(true);
                feedback_notes_et.requestFocus();
            }
        });

        // Weight chips: each stores its number as text and moves the highlight from the previous
        // chip to itself.
        filter_weight1_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "1";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight2_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "2";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight3_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "3";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight4_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "4";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight5_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "5";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight6_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "6";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight7_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "7";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight8_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "8";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight9_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "9";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight10_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "10";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight11_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "11";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight12_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "12";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight13_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "13";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight14_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "14";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight15_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "15";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight16_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "16";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight17_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "17";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight18_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "18";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight19_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "19";
                setTheBackGroundColorOfWeightId(view);
            }
        });

        filter_weight20_id.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                weight = "20";
                setTheBackGroundColorOfWeightId(view);
            }
        });
        // The goods categories are bits: 0x01 apparels, 0x02 cosmetics, 0x04 footwear, 0x08
        // gadgets, 0x10 toys, 0x20 documents. XOR flips a single bit; from 0, a tap on apparels
        // gives 1 and a grey fill, and a second tap gives 0 and the bordered background. Apparels
        // plus gadgets sends goods=9.
        apparelsTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goods = goods ^ 0x01;
                if ((goods & 0x01) == 1) {
                    apparelsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    apparelsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // Toggles bit 0x02; the masked value equals 2 only while the bit is set.
        cosmeticsTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                goods = goods ^ 0x02;
                if ((goods & 0x02) == 2) {
                    cosmeticsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    cosmeticsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // Toggles bit 0x04, with the same highlight rule.
        footwareTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goods = goods ^ 0x04;
                if ((goods & 0x04) == 4) {
                    footwareTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    footwareTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // Toggles bit 0x08.
        gadgetsTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view) {
                goods = goods ^ 0x08;
                if ((goods & 0x08) == 8) {
                    gadgetsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    gadgetsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // Toggles bit 0x10, which the test compares to its decimal value 16.
        toysTv.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                goods = goods ^ 0x10;
                if ((goods & 0x10) == 16)
                {
                    toysTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                }
                else
                    {
                    toysTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // Toggles bit 0x20, compared to 32.
        docsTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goods = goods ^ 0x20;
                if ((goods & 0x20) == 32) {
                    docsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
                } else {
                    docsTv.setBackgroundResource(R.drawable.custom_btn_white_grey_boarder);
                }
            }
        });

        // The button is disabled first to block repeated taps. It is re-enabled on each exit path:
        // no network, each failed check, a response, a Volley error and an exception while
        // building the request.
        submit_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                submit_btn.setEnabled(false);
                // Checks connectivity before reading any input; without a connection only a toast
                // is shown.
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj.getNetworkStatus(rootView.getContext());
                if(!isNetworkAvail)
                {
                    displayMyToastMsg("Oops! no internet connection, please check");
                    submit_btn.setEnabled(true);
                }
                else
                {
                    // Re-reads every text input at submit time, so typed text is used even when no
                    // suggestion was picked.
                    note = feedback_notes_et.getText().toString();
                    from_loc = from_location.getText().toString();
                    toloc = to_location.getText().toString();
                    price = seekerprice_edt_id.getText().toString();
                    meetpoint = edttxt_meetpoint.getText().toString();
                    // The checks run in order and stop at the first failure, so only one message
                    // is shown per tap.
                    if (from_loc.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please enter from location");
                        submit_btn.setEnabled(true);
                    } else if (toloc.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please enter to location");
                        submit_btn.setEnabled(true);
                    }
                    else if(weight == null) {
                            displayMyToastMsg("Please select weight");
                        submit_btn.setEnabled(true);
                    }
                    else if(price.equalsIgnoreCase("")) {
                        displayMyToastMsg("Please enter price");
                        submit_btn.setEnabled(true);
                    }
                    else if(TimeAndDateValidation.getDifferenceTime(arrival_datestr, dept_dateStr) < 0)
                    {
                        displayMyToastMsg("Departure date always lesser than the arrival date");
                        submit_btn.setEnabled(true);
                    }
                    else {
                        try {
                            // The queue is created on first use and reused by later submits.
                            if (requestQueue == null) requestQueue = Volley.newRequestQueue(getActivity());
                            RequestQueue queue = requestQueue;
                            // Every value travels in the GET query string. The free-text values
                            // are URL-encoded, while travel mode, dates, weight, price, tempId and
                            // units are inserted raw. A trailing ".00" is removed from weight and
                            // price, so "5.00" is sent as "5".
                            String postReceiverUrl = "https://www.app-backend.example//MyServlet?action=sendThruMeCreateASpace&userID=" + userIdStr + "&name=" + URLEncoder.encode(nameStr, "UTF-8") + "&mail=" + URLEncoder.encode(mailStr, "UTF-8") +
                                    "&trvlMode=" + travelMode + "&reqType=Within&startPoint=" + URLEncoder.encode(from_loc, "UTF-8") + "&endPoint=" + URLEncoder.encode(toloc, "UTF-8") +
                                    "&trvlDate=" + dept_dateStr + "&arrDate=" + arrival_datestr + "&wtUpTo=" + weight.replace(".00", "") + "&ratePerKg=" + price.replace(".00", "") +
                                    "&tmpID=" + tempId + "&goods=" + goods + "&meetPoint=" + URLEncoder.encode(meetpoint, "UTF-8") + "&city=" + URLEncoder.encode(cityStr, "UTF-8") + "&weightUnit=" + weightUnitStr + "&priceUnit=" + priceUnitStr + "&note=" + URLEncoder.encode(note, "UTF-8");
                            // URLEncoder already turns spaces into "+", so any literal spaces left
                            // come from the raw values, such as a date label format; they become
                            // %20.
                            postReceiverUrl = postReceiverUrl.replace(" ", "%20");
                            JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET, postReceiverUrl, null,
                                    new Response.Listener<JSONObject>() {
                                        @Override
                                        public void onResponse(JSONObject response)
                                        {
                                            // Volley delivers responses on the main thread, so the
                                            // view can be touched directly here.
                                            submit_btn.setEnabled(true);
                                            SendThruMeResult(response.toString());
                                        }
                                    }, new Response.ErrorListener() {
                                @Override
                                public void onErrorResponse(VolleyError error)
                                {
                                    submit_btn.setEnabled(true);
                                    // Error reporting is left to ErrorProcessTask, given the
                                    // Volley error and context.
                                    ErrorProcessTask.processErrorMessage(error, context);
                                }
                            });
                            queue.add(req);
                        } catch (Exception e)
                        {
                            // Reached when encoding or request setup throws; the stack trace is
                            // printed and the button is re-enabled.
                            submit_btn.setEnabled(true);
                            e.printStackTrace();
                        }
                    }
                }
            }
        });
    }

    /**
     * Parses the submit reply. A "true" result shows a modal confirmation, and "false" shows the
     * server's reason as a toast. Any other value, a missing key or invalid JSON falls through or
     * is caught with no message. Null, empty and "null" replies are ignored.
     */
    private void SendThruMeResult(String result)
    {
        if (result != null && !result.equals("") && !result.equals("null"))
        {
            try
            {
                JSONObject jsonObj = new JSONObject(result);
                if ("true".equals(jsonObj.getString("result").trim()))
                {

                    LayoutInflater li = LayoutInflater.from(getActivity());
                    View promptsView = li.inflate(R.layout.booking_confirm_popup, null);
                    AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getActivity());
                    alertDialogBuilder.setView(promptsView);
                    // The dialog cannot be cancelled by back or an outside tap, so the done button
                    // is the only way out.
                    dialog = alertDialogBuilder.create();
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                    dialog.setCancelable(false);
                    dialog.setCanceledOnTouchOutside(false);
                    dialog.show();

                    // Views are looked up after show(), because the dialog's content view exists
                    // only once it has been shown.
                    Button doneBookingBtnTv = (Button) dialog.findViewById(R.id.done_booking_tv_id);
                    doneBookingBtnTv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v)
                        {
                            // Dismisses the dialog and replaces the container with the posts
                            // history screen. The transaction is added to the back stack, so back
                            // returns to this form.
                            dialog.dismiss();
                            FragmentManager mFragmentManager = getActivity().getSupportFragmentManager();
                            PostsHistoryFragment postHistoryFragment = new PostsHistoryFragment();
                            FragmentTransaction postTransaction = mFragmentManager.beginTransaction();
                            postTransaction.replace(R.id.containerView, postHistoryFragment);
                            postTransaction.addToBackStack(null);
                            postTransaction.commit();
                        }
                    });

                    TextView journeyDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_pickup_tv_id);
                    TextView mPickUpDateTimeTv = (TextView) dialog.findViewById(R.id.confirm_booking_date_time_tv_id);
                    TextView mFromTv = (TextView) dialog.findViewById(R.id.booking_confirm_from_tv_id);
                    TextView mToTv = (TextView) dialog.findViewById(R.id.booking_confirm_to_tv_id);
                    TextView noteMsgTv = (TextView) dialog.findViewById(R.id.confirm_note_msg_tv_id);
                    TextView seeker_wt = (TextView) dialog.findViewById(R.id.confirm_requests_id);
                    TextView seeker_rate = (TextView) dialog.findViewById(R.id.confirm_passengers_count_tv_id);

                    // Fills the confirmation with the values just submitted. Dates are reformatted
                    // with convertDateStrType2.
                    journeyDateTimeTv.setText("Departure Date: " + TimeAndDateValidation.convertDateStrType2(dept_dateStr));
                    mPickUpDateTimeTv.setText("Arrival Date  : " + TimeAndDateValidation.convertDateStrType2(arrival_datestr));
                    // replaceAll strips a trailing "." followed by zeros: "5.00" becomes "5" and
                    // "5.0" becomes "5", while "5.50" is left unchanged.
                    seeker_wt.setText("Will Carry a Weight of  " + weight.replaceAll("\\.0+$", "") + " " + weightUnitStr);
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy");
                    // Builds, for example, "Price: USD $ 12/kg" from the currency code, the symbol
                    // label, the trimmed price and the unit.
                    seeker_rate.setText("Price: " + priceUnitStr + " " + unitImageTv.getText() + " " + price.replaceAll("\\.0+$", "") + "/" + weightUnitStr);
                    mFromTv.setText(from_loc);
                    mToTv.setText(toloc);

                }
                else if ("false".equals(jsonObj.getString("result").trim()))
                {
                    // Shows the server's reason verbatim; a missing "reason" key throws and is
                    // caught below.
                    displayMyToastMsg(jsonObj.getString("reason"));
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Both pickers are shown with the same "datePicker" tag, on this fragment's manager.
     */
    public void showTruitondeptDatePickerDialog(View v) {
        DialogFragment newFragment = new Dept_DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * A static nested dialog fragment, so it can be recreated without the fragment instance. It
     * reads and writes the static departure fields and label.
     */
    public static class Dept_DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            // Start the picker at the last chosen departure date
            int year = Integer.parseInt(dept_currentYear);
            // DatePickerDialog months are 0-based, so a stored "07" opens the picker in month
            // index 6.
            int month = Integer.parseInt(dept_currentMonth) - 1;
            int day = Integer.parseInt(dept_currentDate);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            dept_currentYear = String.valueOf(year);
            dept_currentMonth = String.valueOf(month + 1);
            dept_currentDate = String.valueOf(day);
            dept_dateStr = dept_currentYear + "-" + dept_currentMonth + "-" + dept_currentDate;
            txt_depdate.setText(TimeAndDateValidation.convertDateStrType2(dept_currentYear+"-"+dept_currentMonth+"-"+dept_currentDate));

        }
    }


    /**
     * Same as the departure picker but writes the arrival fields.
     */
    public void showTruitonArrivalDatePickerDialog(View v) {
        DialogFragment newFragment = new Arrival_DatePickerFragment();
        newFragment.show(getFragmentManager(), "datePicker");
    }

    /**
     * Arrival counterpart of Dept_DatePickerFragment, with the same static-field handoff.
     */
    public static class Arrival_DatePickerFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {
        @Override
        public Dialog onCreateDialog(Bundle savedInstanceState) {
            final Calendar c = Calendar.getInstance();

            // Start the picker at the last chosen arrival date
            int year = Integer.parseInt(arrival_currentYear);
            // Converts the stored 1-based month to the 0-based month that DatePickerDialog
            // expects.
            int month = Integer.parseInt(arrival_currentMonth) - 1;
            int day = Integer.parseInt(arrival_currentDate);
            // Create a new instance of DatePickerDialog and return it
            return new DatePickerDialog(getActivity(), this, year, month, day);
        }

        @Override
        public void onDateSet(DatePicker view, int year, int month, int day) {
            arrival_currentYear = String.valueOf(year);
            arrival_currentMonth = String.valueOf(month + 1);
            arrival_currentDate = String.valueOf(day);
            arrival_datestr = arrival_currentYear + "-" + arrival_currentMonth + "-" + arrival_currentDate;
            txt_arri_date.setText(TimeAndDateValidation.convertDateStrType2(arrival_currentYear+"-"+arrival_currentMonth +"-"+ arrival_currentDate));
        }
    }

    /**
     * Shows a short toast anchored at the bottom of the screen; it is used for validation and
     * server messages.
     */
    public void displayMyToastMsg(String msgStr) {
        Toast toast = Toast.makeText(getActivity(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.BOTTOM, 0, 0);
        toast.show();
    }

    /**
     * Mirrors each weight unit selection into the unit label and the price caption; choosing "kg"
     * gives "Your price per kg". Tapping the label opens the spinner itself.
     */
    public void setWeightSpinner() {
        weightSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                weightUnitStr = parent.getItemAtPosition(position).toString();
                weightTvSpinner.setText(weightUnitStr);
                priceStaticTv.setText("Your price per "+ weightUnitStr);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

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
     * Stores the chosen currency and shows its symbol. "USD" shows "$", "EUR" shows "€", and any
     * other code shows "₹"; codes are compared trimmed and ignoring case.
     */
    public void setPriceUnitSpinner() {
        priceUnitSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                priceUnitStr = parent.getItemAtPosition(position).toString();
                priceUnitTvSpinner.setText(priceUnitStr);
                if(priceUnitStr.trim().equalsIgnoreCase("USD"))
                {
                    unitImageTv.setText("$");
                }
                else if (priceUnitStr.trim().equalsIgnoreCase("EUR"))
                {
                    unitImageTv.setText("€");
                }
                else
                {
                    unitImageTv.setText("₹");
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        priceUnitTvSpinner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                priceUnitSpinner.performClick();
            }
        });
    }

    /**
     * Only sets the toolbar title and inflates no menu items. It casts context, so the host must
     * be an AppCompatActivity with a support action bar.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator)
    {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Traveller");
    }

    /**
     * Only adds the grey fill for set bits and does not reset unset ones; it relies on the
     * layout's initial backgrounds. For goods 0x21, documents and apparels are highlighted.
     */
    public void setGoodsBackGroundColor() {
        if ((goods & 0x01) == 1)
            apparelsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        if ((goods & 0x02) == 2)
            cosmeticsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        if ((goods & 0x04) == 4)
            footwareTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        if ((goods & 0x08) == 8)
            gadgetsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        if ((goods & 0x10) == 16)
            toysTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
        if ((goods & 0x20) == 32)
            docsTv.setBackgroundColor(getResources().getColor(R.color.grey_line_color));
    }

    /**
     * Blocking HTTP lookup against the Google Places autocomplete service, called from the adapter
     * filter's worker thread. It returns the "description" of each prediction. On a connection or
     * read failure it returns null. If JSON parsing fails partway, it returns whatever was
     * collected: null before the list exists, otherwise a partial list.
     */
    public static ArrayList autocomplete(String input)
    {
        ArrayList resultList = null;

        HttpURLConnection conn = null;
        StringBuilder jsonResults = new StringBuilder();
        try {
            // The user's text is URL-encoded and appended as the input parameter.
            String s = "&input=" + URLEncoder.encode(input, "utf8");
            URL url = new URL("https://maps.googleapis.com/maps/api/place/autocomplete/json?sensor=false&key=YOUR_API_KEY" + s);
            conn = (HttpURLConnection) url.openConnection();
            InputStreamReader in = new InputStreamReader(conn.getInputStream());
            // Load the results into a StringBuilder
            int read;
            char[] buff = new char[1024];
            // Reads the response in 1024-character chunks until end of stream.
            while ((read = in.read(buff)) != -1) {
                jsonResults.append(buff, 0, read);
            }
        } catch (Exception ex) {
            Log.e("360RIDE", "Error connecting to Places API", ex);
            return resultList;
        } finally {
            // The connection is released whether the read succeeded or threw.
            if (conn != null) {
                conn.disconnect();
            }
        }

        try {
            // Create a JSON object hierarchy from the results
            JSONObject jsonObj = new JSONObject(jsonResults.toString());
            // A reply without a "predictions" array throws here, leaving resultList null.
            JSONArray predsJsonArray = jsonObj.getJSONArray("predictions");
            // Extract the Place descriptions from the results
            resultList = new ArrayList(predsJsonArray.length());
            for (int i = 0; i < predsJsonArray.length(); i++) {
                resultList.add(predsJsonArray.getJSONObject(i).getString("description"));
            }
        } catch (Exception e) {
            Log.e("360RIDE", "Cannot process JSON results", e);
        }
        return resultList;
    }

    /**
     * Hides the soft keyboard only when the focused view is an EditText, which includes the
     * AutoCompleteTextView inputs. It requires an attached activity.
     */
    public void hideKeyboardIfOpened()
    {
        if (getActivity().getCurrentFocus() != null && (getActivity().getCurrentFocus() instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Puts all four travel mode rings back to the grey-bordered image before one is filled.
     */
    public void resetTravelModeBackgroundColors()
    {
        flightBgImg.setImageResource(R.drawable.custom_white_circle_with_grey_border);
        trainBgImg.setImageResource(R.drawable.custom_white_circle_with_grey_border);
        busBgImg.setImageResource(R.drawable.custom_white_circle_with_grey_border);
        carBgImg.setImageResource(R.drawable.custom_white_circle_with_grey_border);
    }

    /**
     * Maps a weight of "N" or "N.00", for N from 1 to 20, to its chip. Any other string, such as
     * "2.5", "5.0" or "", matches no case and highlights nothing. The parameter shadows the weight
     * field.
     */
    public void setTheActualWeight(String weight)
    {
        switch (weight)
        {
            case "1.00" :
            case "1" :
                setTheBackGroundColorOfWeightId(filter_weight1_id);
                break;

            case "2.00" :
            case "2" :
                setTheBackGroundColorOfWeightId(filter_weight2_id);
                break;

            case "3.00" :
            case "3" :
                setTheBackGroundColorOfWeightId(filter_weight3_id);
                break;

            case "4.00" :
            case "4" :
                setTheBackGroundColorOfWeightId(filter_weight4_id);
                break;

            case "5.00" :
            case "5":
                setTheBackGroundColorOfWeightId(filter_weight5_id);
                break;

            case "6.00" :
            case "6" :
                setTheBackGroundColorOfWeightId(filter_weight6_id);
                break;

            case "7.00" :
            case "7" :
                setTheBackGroundColorOfWeightId(filter_weight7_id);
                break;

            case "8.00" :
            case "8" :
                setTheBackGroundColorOfWeightId(filter_weight8_id);
                break;

            case "9.00" :
            case "9" :
                setTheBackGroundColorOfWeightId(filter_weight9_id);
                break;

            case "10.00" :
            case "10" :
                setTheBackGroundColorOfWeightId(filter_weight10_id);
                break;

            case "11.00" :
            case "11" :
                setTheBackGroundColorOfWeightId(filter_weight11_id);
                break;

            case "12.00" :
            case "12" :
                setTheBackGroundColorOfWeightId(filter_weight12_id);
                break;

            case "13.00" :
            case "13" :
                setTheBackGroundColorOfWeightId(filter_weight13_id);
                break;

            case "14.00" :
            case "14" :
                setTheBackGroundColorOfWeightId(filter_weight14_id);
                break;

            case "15.00" :
            case "15" :
                setTheBackGroundColorOfWeightId(filter_weight15_id);
                break;

            case "16.00" :
            case "16" :
                setTheBackGroundColorOfWeightId(filter_weight16_id);
                break;

            case "17.00" :
            case "17" :
                setTheBackGroundColorOfWeightId(filter_weight17_id);
                break;

            case "18.00" :
            case "18" :
                setTheBackGroundColorOfWeightId(filter_weight18_id);
                break;

            case "19.00" :
            case "19" :
                setTheBackGroundColorOfWeightId(filter_weight19_id);
                break;

            case "20.00" :
            case "20" :
                setTheBackGroundColorOfWeightId(filter_weight20_id);
                break;
        }
    }
    /**
     * Moves the weight highlight. The previous chip, found by its stored id, is set to white, and
     * the given chip gets the circle. Tapping the same chip twice clears and then re-applies its
     * own highlight, so it stays selected.
     */
    public void setTheBackGroundColorOfWeightId(View view)
    {
        TextView oldTv,currTv;
        currWeightId = view.getId();
        if(previousWeightId != -1)
        {
            oldTv = (TextView) rootView.findViewById(previousWeightId);
            oldTv.setBackgroundColor(getResources().getColor(R.color.white_screen));
        }
        currTv = (TextView) rootView.findViewById(currWeightId);
        currTv.setBackgroundResource(R.drawable.custom_white_circle);
        previousWeightId = view.getId();
    }

    /**
     * Looks for a stored feedback entry of the form status,tempId,orderId, first under
     * "post_feedback" and then under "req_feedback". An entry with at least three parts, such as
     * "No,45,78", sets feedbackStatus to "No" and opens the feedback screen. req_feedback is
     * consulted only when post_feedback contains no comma.
     */
    public void checkForFeedbackValues()
    {
        File settingsFile =  new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if(settingsFile != null)
        {
            SharedPreferences sharedPreferences =  PreferenceManager.getDefaultSharedPreferences(context);
            String feedbackStr = sharedPreferences.getString("post_feedback","Yes");
            String feedbackTempId,feedbackOrderId;
            if(feedbackStr.contains(","))
            {
                String feedbackStrArr[] = feedbackStr.split(",");
                // A comma-separated value with fewer than three parts only resets the status to
                // "Yes" and opens nothing.
                if (feedbackStrArr.length > 2)
                {
                    feedbackStatus = feedbackStrArr[0];
                    feedbackTempId = feedbackStrArr[1];
                    feedbackOrderId = feedbackStrArr[2];
                    ShowFeedbackActivity("Post",feedbackTempId,feedbackOrderId);
                }
                else
                {
                    feedbackStatus = "Yes";
                }
            }
            else
            {
                // Reached only when the post entry has no comma; the same parsing is then applied
                // to the request entry.
                feedbackStr = sharedPreferences.getString("req_feedback","Yes");
                if(feedbackStr.contains(","))
                {
                    String feedbackStrArr[] = feedbackStr.split(",");
                    if (feedbackStrArr.length > 2)
                    {
                        feedbackStatus = feedbackStrArr[0];
                        feedbackTempId = feedbackStrArr[1];
                        feedbackOrderId = feedbackStrArr[2];
                        ShowFeedbackActivity("Request",feedbackTempId,feedbackOrderId);
                    }
                    else
                    {
                        feedbackStatus = "Yes";
                    }
                }
            }
        }
    }

    /**
     * Starts FeedbackActivity for result with request code 100. "mobile" gets the number with
     * "%2b" turned back into "+", while "sendermob" receives the encoded form. The arrival date
     * extra is the fixed text "UNKNOWN".
     */
    public void ShowFeedbackActivity(String reqTypeStr,String tempIdStr,String orderIdStr)
    {
        Intent feedbackIntent = new Intent(context, FeedbackActivity.class);
        feedbackIntent.putExtra("mobile",userIdStr.replace("%2b","+"));
        feedbackIntent.putExtra("tmpId",tempIdStr);
        feedbackIntent.putExtra("orderId",orderIdStr);
        feedbackIntent.putExtra("sendermob",userIdStr);
        feedbackIntent.putExtra("reqtype",reqTypeStr);
        feedbackIntent.putExtra("arrdate","UNKNOWN");
        startActivityForResult(feedbackIntent, 100);
    }

    /**
     * Inner, non-static adapter that serves the fragment's shared resultList instead of its own
     * storage, so all three inputs see the latest lookup.
     */
    class AutoPlacesAdapter extends ArrayAdapter implements Filterable {

        public AutoPlacesAdapter(Context context, int textViewResourceId) {
            super(context, textViewResourceId);
        }

        @Override
        public int getCount() {
            // Reports zero items until a lookup has published results.
            return resultList == null ? 0 : resultList.size();
        }

        @Override
        public Object getItem(int index) {
            // When the list is empty or null, the boxed index is returned in place of a place
            // description.
            return (resultList == null || resultList.size() == 0) ? index : resultList.get(index);
        }

        @Override
        public Filter getFilter() {
            // A new Filter is created on every call; it fetches suggestions and swaps them into
            // resultList.
            Filter filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    FilterResults filterResults = new FilterResults();
                    if (constraint != null) {
                        ArrayList lookup = autocomplete(constraint.toString());
                        // Assign the data to the FilterResults
                        filterResults.values = lookup;
                        // A failed lookup returns null, which is reported as zero results.
                        filterResults.count = lookup == null ? 0 : lookup.size();
                    }
                    return filterResults;
                }

                @Override
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    // Runs on the UI thread. Non-empty results replace the shared list and refresh
                    // the dropdown. Empty results only invalidate the view and leave the previous
                    // list in place.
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
}
