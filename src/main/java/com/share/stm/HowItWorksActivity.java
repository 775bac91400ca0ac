package com.share.stm;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;

/**
 * The "how it works" intro. Done marks the intro as seen; opened from the drawer
 * (fromWhere=main) it returns to MainActivity, on the first launch it goes on to the launcher.
 */
public class HowItWorksActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_how_it_works);

        Button doneBtn = (Button) findViewById(R.id.how_it_works_done_btn_id);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new PrefManager(getApplicationContext()).setFirstTimeLaunch(false);
                if (!"main".equals(getIntent().getStringExtra("fromWhere"))) {
                    startActivity(new Intent(HowItWorksActivity.this, HomeActivity.class));
                }
                finish();
            }
        });
    }
}
