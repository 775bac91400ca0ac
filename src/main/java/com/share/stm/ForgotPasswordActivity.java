package com.share.stm;

import android.support.v7.app.AppCompatActivity;

public class ForgotPasswordActivity extends AppCompatActivity {
}
