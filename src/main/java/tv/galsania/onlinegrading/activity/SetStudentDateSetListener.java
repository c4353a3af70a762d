/*
 * Writes the date chosen in the dialog to the student's birth field as yyyy-MM-dd. The picker's
 * zero-based monthOfYear matches Calendar's months, so it is passed unchanged: month 0 is shown as
 * 01.
 */
package tv.galsania.onlinegrading.activity;

import android.app.DatePickerDialog;
import android.widget.DatePicker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;

class SetStudentDateSetListener implements DatePickerDialog.OnDateSetListener {

    final SetStudentActivity activity;

    SetStudentDateSetListener(SetStudentActivity activity) {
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
