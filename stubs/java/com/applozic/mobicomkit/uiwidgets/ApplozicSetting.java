// Stand-in for Applozic chat's UI settings.
package com.applozic.mobicomkit.uiwidgets;

import android.content.Context;

public class ApplozicSetting {
    private static final ApplozicSetting INSTANCE = new ApplozicSetting();
    boolean startNewButton;

    public static ApplozicSetting getInstance(Context context) {
        return INSTANCE;
    }

    public ApplozicSetting showStartNewButton() {
        startNewButton = true;
        return this;
    }
}
