package com.share.mail;

import android.content.Context;

public class MailExceptionTask {
    public static Context context;
}
