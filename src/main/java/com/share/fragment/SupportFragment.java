/*
 * Shows the support mail address and phone number from string resources and hands them to the mail
 * app or the dialler through implicit intents. The host context is captured in onCreate. It is
 * used later for the action bar title and for tagging the current screen in default shared
 * preferences on each resume.
 */
package com.share.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.share.stm.R;

import java.io.File;

/**
 * Contact us: the support mail address and phone number, with buttons that open the mail app
 * and the dialler with them.
 */
public class SupportFragment extends Fragment {

    Context context;
    View rootView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_support, container, false);

        TextView emailTv = (TextView) rootView.findViewById(R.id.support_email_tv_id);
        TextView phoneTv = (TextView) rootView.findViewById(R.id.support_phone_tv_id);
        Button emailBtn = (Button) rootView.findViewById(R.id.support_email_btn_id);
        Button callBtn = (Button) rootView.findViewById(R.id.support_call_btn_id);

        // The same string resources feed the intents below, so the shown values match what the
        // buttons send.
        emailTv.setText(getString(R.string.support_email));
        phoneTv.setText(getString(R.string.support_phone));

        emailBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_SENDTO with a mailto: URI offers only mail apps; startActivity throws
                // ActivityNotFoundException when none is installed.
                Intent mailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + getString(R.string.support_email)));
                startActivity(mailIntent);
            }
        });

        callBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ACTION_DIAL only opens the dialler with the number filled in, so no call
                // permission is needed.
                Intent dialIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + getString(R.string.support_phone)));
                startActivity(dialIntent);
            }
        });

        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because onCreateOptionsMenu and onResume use it after the view is built.
        context = getActivity();
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    /**
     * Only sets the title and adds no menu items; the cast requires an AppCompatActivity host.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("Contact us");
    }

    @Override
    public void onResume() {
        super.onResume();
        File settingsFile = new File("/data/data/com.share.stm/sharedprefs/userData.xml");
        if (settingsFile != null) {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
            SharedPreferences.Editor mEditor = sharedPreferences.edit();
            // Tags this screen as "support" on each resume; commit() writes synchronously.
            mEditor.putString("current_fragment", "support");
            mEditor.commit();
        }
    }
}
