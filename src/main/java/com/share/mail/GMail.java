package com.share.mail;

import android.content.Context;

public class GMail {
    public static Context context;
}
