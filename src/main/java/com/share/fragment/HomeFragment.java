/*
 * Home screen with two entry buttons, each leading to a different screen once the device is
 * online. Both buttons check connectivity through NetworkStatus. Offline, they show a toast;
 * online, they mark an item in MainActivity's static navigation menu and replace containerView
 * with a new SenderFragment or SeekerFragment on the back stack. popupHomeScreen shows the
 * popup_home layout as a full-screen, non-cancelable dialog and hides the logo until "got it" is
 * pressed. It relies on onCreate having stored the context and onCreateView having found the logo
 * view.
 */
package com.share.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.share.stm.MainActivity;
import com.share.stm.NetworkStatus;
import com.share.stm.R;

public class HomeFragment extends Fragment {

    Context context;
    View view;
    /**
     * Found in onCreateView; null before that view exists.
     */
    Button senderButton, seekerButton;
    /**
     * Held as a field so the "got it" click handler can dismiss the dialog it was created for.
     */
    AlertDialog popupDialog;
    ImageView stmLogoImgView;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_home, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        senderButton = (Button) view.findViewById(R.id.f_sender_button_id);
        seekerButton = (Button) view.findViewById(R.id.f_seeker_button_id);
        stmLogoImgView = (ImageView) view.findViewById(R.id.stm_logo_img_id);

        senderButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Connectivity is checked on every click, so the screen change happens only while
                // the network is reported available.
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj
                        .getNetworkStatus(view.getContext());
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                } else {
                    // getItem(3) selects the fourth menu item by position, so reordering the
                    // navigation menu changes which entry is marked.
                    MainActivity.navigationView.getMenu().getItem(3).setChecked(true);
                    FragmentManager mFragmentManager = getFragmentManager();
                    SenderFragment senderFragment = new SenderFragment();
                    FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                    gmFrag.replace(R.id.containerView, senderFragment);
                    gmFrag.addToBackStack(null);
                    gmFrag.commit();
                }
            }
        });

        seekerButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NetworkStatus networkStatusObj = new NetworkStatus();
                boolean isNetworkAvail = networkStatusObj
                        .getNetworkStatus(view.getContext());
                if (!isNetworkAvail) {
                    displayMyToastMsg("Oops! no internet connection, please check");
                } else {
                    // Index 2 marks the third menu item for this destination.
                    MainActivity.navigationView.getMenu().getItem(2).setChecked(true);
                    FragmentManager mFragmentManager = getFragmentManager();
                    SeekerFragment seekerFragment = new SeekerFragment();
                    FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                    gmFrag.replace(R.id.containerView, seekerFragment);
                    gmFrag.addToBackStack(null);
                    gmFrag.commit();
                }
            }
        });

        hideKeyboardIfOpened();
        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setHasOptionsMenu(true);
    }

    public void displayMyToastMsg(String msgStr) {
        // Built on the application context, so the toast does not depend on the activity window.
        Toast toast = Toast.makeText(getActivity().getApplicationContext(), msgStr, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }

    /**
     * The stored context must be an AppCompatActivity with a support action bar, or the cast or
     * the title call fails.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("SendThruMe");
    }

    public void hideKeyboardIfOpened() {
        if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus() instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Must be called after onCreateView, since stmLogoImgView is set there.
     */
    public void popupHomeScreen() {

        stmLogoImgView.setVisibility(View.GONE);
        View promptsView = LayoutInflater.from(context).inflate(R.layout.popup_home, null);
        final AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(
                context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        alertDialogBuilder.setView(promptsView);
        popupDialog = alertDialogBuilder.create();
        // Back and outside taps cannot close the dialog, so "got it" is the only way out and the
        // only path that restores the logo.
        popupDialog.setCancelable(false);
        popupDialog.setCanceledOnTouchOutside(false);
        popupDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // This replaces the transparent drawable set just before, so the window ends with no
        // background drawable.
        popupDialog.getWindow().setBackgroundDrawable(null);
        popupDialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupDialog.setView(promptsView, 0, 0, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        popupDialog.show();

        Button gotItBtn = (Button) promptsView.findViewById(R.id.got_it_btn_id);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissing and then showing the logo reverses the hiding done at the start of
                // popupHomeScreen.
                popupDialog.dismiss();
                stmLogoImgView.setVisibility(View.VISIBLE);
            }
        });
    }
}
