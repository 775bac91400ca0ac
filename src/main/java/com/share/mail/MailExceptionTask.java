package com.share.mail;

import android.content.Context;

/**
 * Holds the Context that ErrorEmailTask reads the support address from; callers set it before
 * reporting an exception.
 */
public class MailExceptionTask {
    public static Context context;
}
