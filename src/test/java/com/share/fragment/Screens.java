/*
 * Helpers that drive MainActivity's screens under Robolectric the way a user would. A test first
 * calls signIn, then reaches a screen through drawer or open, which both return the fragment now
 * in containerView. It then fills that screen with place, date and plain taps, and waits on
 * results with listed or confirmation. Each step runs the main looper with idle, so that posted
 * work, fragment commits and dialogs settle before the test reads any view.
 */
package com.share.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.widget.AutoCompleteTextView;
import android.widget.ListPopupWindow;

import com.share.stm.MainActivity;
import com.share.stm.R;
import com.share.stm.Stub;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Calendar;

/** Drives the app's screens inside MainActivity as a user would. */
final class Screens {

    private Screens() {
    }

    /**
     * Stub.signedIn runs before the activity is built, so whatever it sets is already in place
     * when MainActivity's setup runs onCreate through onResume.
     */
    static MainActivity signIn(String mobile, String name) {
        Stub.signedIn(mobile, name);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static Fragment drawer(MainActivity main, int itemId) {
        // Calls the drawer handler directly with the item from the static navigationView menu
        // instead of tapping the drawer.
        main.onNavigationItemSelected(MainActivity.navigationView.getMenu().findItem(itemId));
        return shown(main);
    }

    static Fragment open(MainActivity main, Fragment fragment) {
        // The back stack entry lets onBackPressed return to the screen that was shown before.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.containerView, fragment).addToBackStack(null).commit();
        return shown(main);
    }

    /** Waits until the shown My posts / My requests screen lists this many rows. */
    static void listed(MainActivity main, int rows) throws Exception {
        RecyclerView list = shown(main).getView().findViewById(R.id.history_recycler_view_id);
        Stub.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == rows);
    }

    static Fragment shown(MainActivity main) {
        // Idling first applies pending fragment commits, so the fragment returned is the one just
        // shown and not the previous one.
        idle();
        return main.getSupportFragmentManager().findFragmentById(R.id.containerView);
    }

    /**
     * Types into a place field and taps the first suggestion of the Places stand-in (the host
     * window is not visible under Robolectric, so the drop-down is opened here once it has rows).
     */
    static void place(Fragment f, int id, String typed, String expected) throws Exception {
        final AutoCompleteTextView field = f.getView().findViewById(id);
        // The field is focused first, as it would be while a user types; setText then starts the
        // adapter's filtering, and the wait holds until at least one suggestion has arrived.
        assertTrue(field.requestFocus());
        field.setText(typed);
        Stub.waitFor(() -> field.getAdapter().getCount() > 0);
        field.showDropDown();
        // The popup is a private field, so it is read by reflection; clicking row 0 writes that
        // suggestion into the field, which the assert checks ("Beng" becomes "Bengaluru").
        ListPopupWindow popup = ReflectionHelpers.getField(field, "mPopup");
        popup.performItemClick(0);
        idle();
        assertEquals(expected, field.getText().toString());
    }

    /** Taps a date field and sets the day, days from today, in its picker. */
    static void date(Fragment f, int id, int days) {
        f.getView().findViewById(id).performClick();
        idle();
        // The date field opens a DialogFragment tagged "datePicker" on the fragment's own fragment
        // manager.
        DialogFragment picker = (DialogFragment) f.getFragmentManager().findFragmentByTag("datePicker");
        DatePickerDialog dialog = (DatePickerDialog) picker.getDialog();
        Calendar c = day(days);
        // DatePickerDialog counts months from 0, the same as Calendar, so the values pass through
        // unchanged.
        dialog.updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
        // Pressing the positive button runs the picker's listener, which writes the date into the
        // field.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
    }

    static Calendar day(int days) {
        Calendar c = Calendar.getInstance();
        c.add(Calendar.DAY_OF_MONTH, days);
        return c;
    }

    /**
     * %tF gives yyyy-MM-dd, the form the server stores.
     */
    static String iso(int days) {
        return String.format("%tF", day(days));
    }

    static String shown(int days) {
        // This is the screen's form: two-digit day, English short month and four-digit year,
        // matching "dd MMM yyyy".
        return String.format(java.util.Locale.ENGLISH, "%td %<tb %<tY", day(days));
    }

    /** Waits for the booking confirmation popup. */
    static AlertDialog confirmation() throws Exception {
        Stub.waitFor(() -> {
            Dialog d = ShadowDialog.getLatestDialog();
            // The view check makes the wait skip earlier dialogs, such as a date picker, and stop
            // only at the booking confirmation.
            return d != null && d.isShowing() && d.findViewById(R.id.done_booking_tv_id) != null;
        });
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }
}
