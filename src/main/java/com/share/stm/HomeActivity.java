package com.share.stm;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The launcher. Shows the "how it works" intro on the first launch, takes a signed-in user
 * straight to MainActivity with the "action" extra handed on, and otherwise shows the landing
 * screen with Sign in and Sign up.
 */
public class HomeActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (new PrefManager(this).isFirstTimeLaunch()) {
            startActivity(new Intent(this, HowItWorksActivity.class));
            finish();
            return;
        }

        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("login", false)) {
            Intent mainIntent = new Intent(this, MainActivity.class);
            mainIntent.putExtra("action", getIntent().getIntExtra("action", -1));
            startActivity(mainIntent);
            finish();
            return;
        }

        setContentView(R.layout.activity_home);
        Button signInBtn = (Button) findViewById(R.id.home_sign_in_btn_id);
        Button signUpBtn = (Button) findViewById(R.id.home_sign_up_btn_id);
        signInBtn.setOnClickListener(this);
        signUpBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.home_sign_in_btn_id) {
            Intent loginIntent = new Intent(this, LoginActivity.class);
            loginIntent.putExtra("where", "normal");
            startActivity(loginIntent);
        } else {
            startActivity(new Intent(this, RegisterActivity.class));
        }
        finish();
    }
}
