/*
 * Shows the popup_home layout as an ordinary screen, and its "got it" button swaps it for the home
 * screen. The replacement goes on the back stack, so Back returns here. onCreate stores the host
 * activity, onActivityCreated enables menu callbacks, and onCreateOptionsMenu then uses the stored
 * activity to set the action bar title.
 */
package com.share.fragment;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.share.stm.R;

public class HomeDummyFragment extends Fragment {

    Context context;
    View view;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.popup_home, container, false);
        getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        Button gotItBtn = (Button) view.findViewById(R.id.got_it_btn_id);
        gotItBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new HomeFragment replaces whatever is in containerView each time the button is
                // pressed.
                FragmentManager mFragmentManager = getFragmentManager();
                HomeFragment homeFragment = new HomeFragment();
                FragmentTransaction gmFrag = mFragmentManager.beginTransaction();
                gmFrag.replace(R.id.containerView, homeFragment);
                gmFrag.addToBackStack(null);
                gmFrag.commit();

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

    /**
     * Runs only because setHasOptionsMenu(true) was called. The cast requires the host to be an
     * AppCompatActivity with a support action bar, or it fails at runtime.
     */
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflator) {
        ((AppCompatActivity) context).getSupportActionBar().setTitle("SendThruMe");
    }

    /**
     * Acts only when the focused view is an EditText; HIDE_NOT_ALWAYS leaves a keyboard the user
     * forced open.
     */
    public void hideKeyboardIfOpened() {
        if ((getActivity().getCurrentFocus() != null) && (getActivity().getCurrentFocus() instanceof EditText)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Activity.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

}
