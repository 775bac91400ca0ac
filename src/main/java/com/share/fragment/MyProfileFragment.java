package com.share.fragment;

import android.support.v4.app.Fragment;

public class MyProfileFragment extends Fragment {
}
