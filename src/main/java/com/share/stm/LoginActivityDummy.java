package com.share.stm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Hands an automatic sign-in on to LoginActivity: the country goes to the default preferences,
 * where LoginActivity prefills it from, and the mobile number is sent whole, with its code.
 */
public class LoginActivityDummy extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent in = getIntent();
        String countryCodeStr = in.getStringExtra("countrycode");
        PreferenceManager.getDefaultSharedPreferences(this).edit()
                .putString("country", in.getStringExtra("country"))
                .putString("countrycode", countryCodeStr)
                .commit();

        Intent loginIntent = new Intent(this, LoginActivity.class);
        loginIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        loginIntent.putExtra("where", "auto");
        loginIntent.putExtra("mobile", countryCodeStr + in.getStringExtra("mobile"));
        loginIntent.putExtra("pwd", in.getStringExtra("pwd"));
        startActivity(loginIntent);
        finish();
    }
}
