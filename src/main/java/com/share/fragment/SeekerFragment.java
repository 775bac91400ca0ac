package com.share.fragment;

import android.os.Bundle;

/**
 * The Seeker form for a new post: ModifySeekersFragment without a "type", so it opens empty.
 */
public class SeekerFragment extends ModifySeekersFragment {

    public SeekerFragment() {
        setArguments(new Bundle());
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // a new post takes a typed route; a post being modified keeps the one it was posted with
        from_location.setFocusableInTouchMode(true);
        to_location.setFocusableInTouchMode(true);
    }
}
