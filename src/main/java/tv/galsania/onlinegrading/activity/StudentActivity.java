/*
 * Menu screen for one student, taking the eid and name from the launching intent. The profile
 * entry opens SetStudentActivity for that eid and waits for a result; the record entry opens
 * HistoryActivity. A successful edit is passed on as RESULT_OK to this activity's own caller, and
 * this screen closes.
 */
package tv.galsania.onlinegrading.activity;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

@ContentView(R.layout.activity_student)
public class StudentActivity extends BusBaseActivity implements View.OnClickListener {
	private static final int REQUEST_EDIT = 1;
	private String eid;
	private String studentName;
	@InjectView(R.id.profile)
	TextView profileView;
	@InjectView(R.id.record)
	TextView recordView;

	private void onCreateEvent(@Observes OnCreateEvent event) {
		eid = getIntent().getStringExtra("eid");
		studentName = getIntent().getStringExtra("name");
		setTitleText(studentName);
		profileView.setOnClickListener(this);
		recordView.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		if (v == profileView) {
			Intent intent = new Intent(StudentActivity.this, SetStudentActivity.class);
			intent.putExtra("eid", eid);
			startActivityForResult(intent, REQUEST_EDIT);
		} else if (v == recordView) {
			Intent intent = new Intent(this, HistoryActivity.class);
			intent.putExtra("eid", eid);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other outcome, such as backing out of the edit, keeps this screen open.
		if (requestCode == REQUEST_EDIT && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

}
