/*
 * Turns a Volley error into a short, centred toast hint: processErrorMessage chooses the text from
 * the error message and displayMyToastMsg shows it.
 */
package com.share.validation;

import android.content.Context;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;

public class ErrorProcessTask {

        /*
         * This is to post process the error message thrown by Volley.
         *
         * Input: Error message from volley
         */

    public static void processErrorMessage(VolleyError error, Context context) {
        if (error != null) {
            try {
                // getMessage may return null. The contains call then throws NullPointerException,
                // which falls to the lost-connection toast below, the same text as for a null
                // error.
                if (error.getMessage().contains("failed to connect")) {
                    displayMyToastMsg("May be internet connection lost, please check", context);
                } else {
                    displayMyToastMsg("May be slow internet or connection lost, please check", context);
                }
                VolleyLog.e("STM", "Error: " + error.getMessage());
            } catch (NullPointerException nullEcep) {
                displayMyToastMsg("May be internet connection lost, please check", context);
            } catch (Exception excep) {
                displayMyToastMsg("Unknown error, may be internet connection lost, please check", context);
            }
        } else {
            displayMyToastMsg("May be internet connection lost, please check", context);
        }
    }

        /*
         * To display a custom toast message on the screen.
         *
         * Input  : String message to be displayed.
         *
         */

    public static void displayMyToastMsg(String msgStr, Context context) {
        Toast centerToast = Toast.makeText(context, msgStr, Toast.LENGTH_SHORT);

        // Centre gravity with zero x and y offsets places the toast in the middle of the screen.
        centerToast.setGravity(Gravity.CENTER, 0, 0);

        centerToast.show();
    }
}
