/*
 * Shows a profile screen by inflating the fragment_seeker_profile layout and binding its eight
 * text views to fields; nothing here fills them with data.
 */
package com.share.stm;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

public class RequestProfileActivity extends AppCompatActivity {

    TextView profile_name, profile_occupation,
            from_location, to_location, txt_dept, txt_arrival, txt_depdate, txt_arri_date;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewById, otherwise every lookup returns null.
        setContentView(R.layout.fragment_seeker_profile);

        // Each id must exist in this layout; a missing one leaves its field null and later use of
        // it would throw.
        profile_name = (TextView)findViewById(R.id.profile_name_id);
        profile_occupation = (TextView)findViewById(R.id.profile_occupat_id);
        from_location = (TextView)findViewById(R.id.from_location_id);
        to_location = (TextView)findViewById(R.id.to_location_id);
        txt_dept = (TextView)findViewById(R.id.txt_dept_id);
        txt_arrival = (TextView)findViewById(R.id.txt_arrival_id);
        txt_depdate = (TextView)findViewById(R.id.txt_depdate_id);
        txt_arri_date = (TextView)findViewById(R.id.txt_arri_date_id);
    }

}
