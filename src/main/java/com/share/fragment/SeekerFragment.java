package com.share.fragment;

import android.os.Bundle;

/**
 * The Seeker form for a new post: ModifySeekersFragment without a "type", so it opens empty.
 */
public class SeekerFragment extends ModifySeekersFragment {

    public SeekerFragment() {
        setArguments(new Bundle());
    }
}
