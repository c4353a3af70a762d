/*
 * Writes the date picked in the dialog to the profile's birth field in yyyy-MM-dd form.
 * monthOfYear is zero-based, like Calendar's months, so it passes straight into GregorianCalendar:
 * month 0 is shown as 01.
 */
package tv.galsania.onlinegrading.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class ProfileDateSetListener implements DatePickerDialog.OnDateSetListener {

    final ProfileActivity activity;

    ProfileDateSetListener(ProfileActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDateSet(DatePicker view, int year, int monthOfYear,
                          int dayOfMonth) {
        Calendar calendar = new GregorianCalendar(year, monthOfYear, dayOfMonth);
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd",
                Locale.getDefault());
        activity.birthView.setText(df.format(calendar.getTime()));
    }

}
