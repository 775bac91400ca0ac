package com.share.fragment;

import android.support.v4.app.Fragment;

public class RequestsHistoryFragment extends Fragment {

    public static boolean isCompleted = false, isEdited = false;
}
