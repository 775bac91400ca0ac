package com.share.stm;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.widget.AbsSpinner;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAbsSpinner;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Robolectric's spinner calls onItemSelected for setSelection(-1), which a device never does
 * (no item is selected there). This shadow keeps the device's behaviour for that case.
 */
@Implements(AbsSpinner.class)
public class DeviceSpinnerShadow extends ShadowAbsSpinner {
    @RealObject AbsSpinner realSpinner;

    @Implementation
    @Override
    protected void setSelection(int position) {
        if (position < 0) {
            reflector(SpinnerReflector.class, realSpinner).setSelection(position);
        } else {
            super.setSelection(position);
        }
    }

    @ForType(AbsSpinner.class)
    interface SpinnerReflector {
        @Direct
        void setSelection(int position);
    }
}
