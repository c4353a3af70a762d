/*
 * Shows one subject's title and its enrollment and exam deadlines, and links on to enrolling and
 * to the enrolled-students screen. The four values come from intent extras but are kept in static
 * fields, so an intent that lacks an extra reuses the value an earlier instance of this screen
 * stored.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

@ContentView(R.layout.activity_subject)
public class SubjectActivity extends BusBaseActivity {
  private static String subjectId, subjectTitle, enrollEndTime, examEndTime;

  @InjectView(R.id.enroll_deadline)
  TextView enrollDeadlineView;
  @InjectView(R.id.exam_deadline)
  TextView examDeadlineView;

  private void onCreateEvent(@Observes OnCreateEvent event) {
    String sid = getIntent().getStringExtra("sid");
    String title = getIntent().getStringExtra("title");
    String end_enroll_time = getIntent().getStringExtra("end_enroll_time");
    String end_exam_time = getIntent().getStringExtra("end_exam_time");

    if (sid != null)
      subjectId = sid;
    if (title != null)
      subjectTitle = title;
    if (end_enroll_time != null)
      enrollEndTime = end_enroll_time;
    if (end_exam_time != null)
      examEndTime = end_exam_time;

    showDeadlines();
  }

  private void showDeadlines() {
    setTitleText(subjectTitle);

    try {
      // Times are expected as "yyyy-MM-dd HH:mm:ss". A null or unparsable enrollment time throws
      // before either label is set; a bad exam time leaves only the exam label unset.
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
      Date date = format.parse(enrollEndTime);

      Calendar calendar = Calendar.getInstance();
      calendar.setTime(date);
      // Calendar months count from zero, hence the +1: a parsed month of 0 is shown as 1.
      enrollDeadlineView.setText(getString(R.string.home_enroll_deadline,
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH)));

      calendar.setTime(format.parse(examEndTime));
      examDeadlineView.setText(getString(R.string.home_exam_deadline,
          calendar.get(Calendar.YEAR),
          calendar.get(Calendar.MONTH) + 1,
          calendar.get(Calendar.DAY_OF_MONTH)));
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  public void onClick(View v) {
    switch (v.getId()) {
      // Both targets get the same sid and subject extras, read from the static fields rather than
      // from this intent.
      case R.id.enroll: {
        Intent intent = new Intent(this, LevelActivity.class);
        intent.putExtra("sid", subjectId);
        intent.putExtra("subject", subjectTitle);
        startActivity(intent);
        break;
      }
      case R.id.submit: {
        Intent intent = new Intent(this, EnrolledStudentsActivity.class);
        intent.putExtra("sid", subjectId);
        intent.putExtra("subject", subjectTitle);
        startActivity(intent);
        break;
      }
      default:
        break;
    }
  }
}
