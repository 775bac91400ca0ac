package com.share.fragment;

import android.support.v4.app.Fragment;

public class PostsHistoryFragment extends Fragment {

    public static boolean isCompleted = false, isEdited = false;
}
