/*
 * Tests the examinee screens against the seeded test server as the seeded phone user. It covers
 * the lettered examinee list, adding an examinee with a picked and cropped photo, the order in
 * which the add form refuses empty fields, editing from server data, the country-dependent parts
 * of the form, and the refusal of another account's examinee. Helpers chain the steps a user would
 * take: students opens the list from a home button, fill drives each field in the form's check
 * order, choose waits for option dialogs loaded from the server, and examinee reads a record back
 * to prove what was stored. Screens opened through open are checked against the intent's target
 * and closed after each test.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import tv.galsania.onlinegrading.activity.CropActivity;
import tv.galsania.onlinegrading.activity.HistoryActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.SetStudentActivity;
import tv.galsania.onlinegrading.activity.StudentActivity;
import tv.galsania.onlinegrading.activity.StudentsActivity;
import tv.galsania.onlinegrading.struct.impl.StructStudentInfo;

public class ExamineeJobsTest extends AppTestCase {

    /**
     * Like Runnable, but allowed to throw checked exceptions, so form steps can call helpers that
     * wait on the server.
     */
    interface Step {
        void run() throws Exception;
    }

    /**
     * Runs after the superclass has reset the server, so each test starts logged in on fresh seed
     * data.
     */
    @Before
    public void logIn() throws Exception {
        login(PHONE, PASSWORD);
    }

    static void idle() {
        // Runs every task now queued on the main looper without waiting for network replies.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the screen another one started, as the system would. */
    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        // Fails at once if the previous screen started a different screen than expected.
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return AppTestCase.open(type, intent);
    }

    static void waitLoaded(Activity activity) throws Exception {
        // The spinner hides when the load reply arrives; the extra idle runs the UI updates posted
        // along with it.
        waitFor(() -> activity.findViewById(R.id.wait).getVisibility() != View.VISIBLE);
        idle();
    }

    /** The examinee list that a home button opens. */
    static StudentsActivity students(int button) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(button).performClick();
        // Opens the list from the intent the home button started, so the button's own extras are
        // used.
        StudentsActivity list = open(StudentsActivity.class, shadowOf(main).getNextStartedActivity());
        waitLoaded(list);
        return list;
    }

    /** Each shown row as "header letter, name". */
    static List<String> rows(StudentsActivity list) {
        RecyclerView view = (RecyclerView) list.findViewById(R.id.list);
        // A fresh HeaderAdapter, an inner class needing the screen as its outer instance, is bound
        // to each position to read the header text for that row.
        StudentsActivity.HeaderAdapter headers = list.new HeaderAdapter();
        List<String> rows = new ArrayList<>();
        // Only rows already present as children are read.
        for (int i = 0; i < view.getChildCount(); i++) {
            StudentsActivity.HeaderHolder header = headers.onCreateViewHolder(view);
            headers.onBindViewHolder(header, i);
            // Each row's child view is itself the TextView holding the name.
            rows.add(((TextView) header.itemView).getText() + " " + ((TextView) view.getChildAt(i)).getText());
        }
        return rows;
    }

    /** Picks a JPEG of the size given as the system's file picker would; gives what the form starts next. */
    static Intent pickPhoto(SetStudentActivity form, int width, int height) throws Exception {
        File file = File.createTempFile("picked", ".jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // The picture is blank; only its width and height matter to the form.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        form.findViewById(R.id.select_photo).performClick();
        // The photo button opens a chooser dialog whose image option starts a GET_CONTENT pick.
        ShadowDialog.getLatestDialog().findViewById(R.id.select_image).performClick();
        Intent pick = shadowOf(form).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        // Feeds the file's URI back as the picker's result, as the system would.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        // Null when the form refuses the picture, as with a wrong size; otherwise the intent the
        // form started next.
        return shadowOf(form).getNextStartedActivity();
    }

    static void cropPhoto(SetStudentActivity form) throws Exception {
        // A 600 by 826 picture is accepted, and the stored photo is later expected at 295 by 413.
        Intent crop = pickPhoto(form, 600, 826);
        CropActivity cropper = open(CropActivity.class, crop);
        cropper.findViewById(R.id.btn_done).performClick();
        // Passes the crop screen's own result code and data back to the form.
        shadowOf(form).receiveResult(crop, shadowOf(cropper).getResultCode(), shadowOf(cropper).getResultIntent());
    }

    /** Taps the view and then the option at the position, once the option lists have loaded. */
    static void choose(FragmentActivity activity, int view, String tag, int position) throws Exception {
        // Option lists come from the server, so the tap is repeated until the tagged dialog
        // exists.
        waitFor(() -> {
            activity.findViewById(view).performClick();
            idle();
            return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
        });
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
        ((ListView) dialog.getDialog().findViewById(R.id.list)).performItemClick(null, position, position);
        idle();
    }

    static void refused(SetStudentActivity form, int message) throws Exception {
        // Clears earlier toasts so the count below reflects only this attempt.
        ShadowToast.reset();
        // OK is pressed repeatedly until some toast shows; the latest toast must then be the
        // expected refusal.
        waitFor(() -> {
            form.findViewById(R.id.ok).performClick();
            return ShadowToast.shownToastCount() > 0;
        });
        assertEquals(form.getString(message), ShadowToast.getTextOfLatestToast());
    }

    /** Fills the add form in the order OK checks it; with refuseEach, OK first refuses each empty field. */
    static void fill(SetStudentActivity form, String name, boolean refuseEach) throws Exception {
        // Messages are in the same order as the steps below: before step i runs, OK must refuse
        // with message i. Both arrays must therefore keep the same length and order, ten entries
        // each.
        int[] empty = {R.string.student_photo_empty, R.string.student_name_empty, R.string.student_sex_empty,
                R.string.student_phone_empty, R.string.student_identify_empty, R.string.student_country_empty,
                R.string.student_nationality_empty, R.string.student_age_empty, R.string.student_mail_country_empty,
                R.string.student_address_empty};
        Step[] steps = {
                () -> cropPhoto(form),
                () -> type(form, R.id.name, name),
                () -> form.findViewById(R.id.sex_female).performClick(),
                () -> type(form, R.id.phone, "13800000009"),
                () -> type(form, R.id.identify, "110108201501010022"),
                () -> choose(form, R.id.country, "country", 0),
                () -> choose(form, R.id.nationality, "nationality", 0),
                () -> {
                    // The birth field opens a DatePickerDialog. Month 0 is January, so the stored
                    // birthday reads 2015-01-01.
                    form.findViewById(R.id.birth).performClick();
                    DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
                    picker.updateDate(2015, 0, 1);
                    picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                    idle();
                },
                () -> choose(form, R.id.mail_country, "country", 1),
                () -> type(form, R.id.address, "Beijing Chaoyang")};
        for (int i = 0; i < steps.length; i++) {
            if (refuseEach) {
                refused(form, empty[i]);
            }
            steps[i].run();
        }
    }

    static StructStudentInfo.StructBean.DataBean examinee(String eid) throws Exception {
        StructStudentInfo info = new StructStudentInfo();
        info.setId(eid);
        info.request();
        // Waits until the request ends rather than until it succeeds.
        waitFor(() -> !info.isFetching());
        return info.mBean.datas;
    }

    @Test
    public void examineeListIsSortedByLetterAndOpensAnExaminee() throws Exception {
        StudentsActivity list = students(R.id.students);
        // The count label reports two examinees for the seeded user, and the rows are grouped
        // under their initial letters.
        assertEquals(list.getString(R.string.student_sum, 2), text(list, R.id.left));
        assertEquals(Arrays.asList("L Lily Wang", "T Tom Wang"), rows(list));

        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(1).performClick();
        // Tapping the second row starts that examinee's page with id 12 and the name shown.
        Intent intent = shadowOf(list).getNextStartedActivity();
        assertEquals(StudentActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("12", intent.getStringExtra("eid"));
        assertEquals("Tom Wang", intent.getStringExtra("name"));
    }

    @Test
    public void addedExamineeWithCroppedPhotoIsStoredAndListedByPinyin() throws Exception {
        StudentsActivity list = students(R.id.students);
        // The options menu is built on a RoboMenu so the add item, id 1, can be selected without a
        // toolbar.
        RoboMenu menu = new RoboMenu(list);
        list.onCreateOptionsMenu(menu);
        list.onOptionsItemSelected(menu.findItem(1));
        Intent add = shadowOf(list).getNextStartedActivity();
        SetStudentActivity form = open(SetStudentActivity.class, add);

        fill(form, "孟丽", false);
        form.findViewById(R.id.ok).performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.student_add_success), ShadowToast.getTextOfLatestToast());
        assertEquals(Activity.RESULT_OK, shadowOf(form).getResultCode());

        // Handing RESULT_OK back to the list makes it reload from the server.
        shadowOf(list).receiveResult(add, Activity.RESULT_OK, null);
        waitLoaded(list);
        // The new name is filed under M, between the two seeded rows.
        assertEquals(Arrays.asList("L Lily Wang", "M 孟丽", "T Tom Wang"), rows(list));
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(1).performClick();
        // Opens the new row to learn its id, then reads the record back from the server.
        StructStudentInfo.StructBean.DataBean stored = examinee(shadowOf(list).getNextStartedActivity().getStringExtra("eid"));
        assertEquals("2015-01-01", stored.birthday);
        BitmapFactory.Options photo = new BitmapFactory.Options();
        photo.inJustDecodeBounds = true;
        try (InputStream in = new URL(stored.photo).openStream()) {
            BitmapFactory.decodeStream(in, null, photo);
        }
        // Only the bounds are decoded: the 600 by 826 pick must arrive stored at 295 by 413.
        assertEquals(295 + "x" + 413, photo.outWidth + "x" + photo.outHeight);
    }

    @Test
    public void addFormRefusesAWrongSizePhotoAndEachEmptyFieldInOrder() throws Exception {
        SetStudentActivity form = Robolectric.buildActivity(SetStudentActivity.class).setup().get();
        // An empty form is refused for the missing photo first.
        refused(form, R.string.student_photo_empty);
        // A picture one pixel narrower than 295 by 413 is refused, and no crop screen starts.
        assertNull(pickPhoto(form, 294, 413));
        assertEquals(form.getString(R.string.student_photo_not_match), ShadowToast.getTextOfLatestToast());
        fill(form, "Ann Lee", true);
    }

    @Test
    public void editFormIsFilledFromTheServerAndSaved() throws Exception {
        Intent intent = new Intent().putExtra("eid", "12").putExtra("name", "Tom Wang");
        StudentActivity student = Robolectric.buildActivity(StudentActivity.class, intent).setup().get();
        // The profile button starts the edit form for the same examinee id.
        student.findViewById(R.id.profile).performClick();
        Intent edit = shadowOf(student).getNextStartedActivity();
        SetStudentActivity form = open(SetStudentActivity.class, edit);
        waitLoaded(form);
        // Fields are filled as separate replies arrive; the mail country is the one awaited last.
        waitFor(() -> text(form, R.id.mail_country).length() > 0);
        assertEquals(Arrays.asList("Tom Wang", "13800000001", "China", "Hui", "2014-03-03", "Singapore",
                        form.getString(R.string.student_identify)),
                Arrays.asList(text(form, R.id.name), text(form, R.id.phone), text(form, R.id.country),
                        text(form, R.id.nationality), text(form, R.id.birth), text(form, R.id.mail_country),
                        text(form, R.id.id_label)));
        assertTrue(((RadioButton) form.findViewById(R.id.sex_male)).isChecked());

        type(form, R.id.address, "Jurong East");
        form.findViewById(R.id.ok).performClick();
        waitFor(form::isFinishing);
        assertEquals(form.getString(R.string.student_set_success), ShadowToast.getTextOfLatestToast());
        // The examinee page finishes with RESULT_OK once the form's result comes back.
        shadowOf(student).receiveResult(edit, shadowOf(form).getResultCode(), null);
        assertTrue(student.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(student).getResultCode());
        assertEquals("Jurong East", examinee("12").address);
    }

    @Test
    public void homeCountrySwitchesTheIdLabelAndEthnicRow() throws Exception {
        SetStudentActivity form = Robolectric.buildActivity(SetStudentActivity.class).setup().get();
        // Home country entry 0 keeps the ethnic row, where entry 2 is Hui, and the standard id
        // label.
        choose(form, R.id.country, "country", 0);
        choose(form, R.id.nationality, "nationality", 2);
        assertEquals("Hui", text(form, R.id.nationality));
        assertEquals(form.getString(R.string.student_identify), text(form, R.id.id_label));

        // Switching the home country to entry 2 clears the ethnic choice, hides its row and swaps
        // the id label. After that, tapping the ethnic field opens no dialog.
        choose(form, R.id.country, "country", 2);
        assertEquals("United Kingdom", text(form, R.id.country));
        assertEquals("", text(form, R.id.nationality));
        assertEquals(form.getString(R.string.student_identify_2), text(form, R.id.id_label));
        assertEquals(View.GONE, form.findViewById(R.id.layout_nationality).getVisibility());
        form.findViewById(R.id.nationality).performClick();
        idle();
        assertNull(form.getSupportFragmentManager().findFragmentByTag("nationality"));

        // The mail country is chosen from the same list but leaves the home country as it was.
        choose(form, R.id.mail_country, "country", 1);
        assertEquals("Singapore", text(form, R.id.mail_country));
        assertEquals("United Kingdom", text(form, R.id.country));
    }

    @Test
    public void anotherAccountsExamineeIsNotShown() throws Exception {
        // Examinee 13 is not one of the seeded user's examinees.
        Intent intent = new Intent().putExtra("eid", "13");
        SetStudentActivity form = Robolectric.buildActivity(SetStudentActivity.class, intent).setup().get();
        waitLoaded(form);
        // The form shows a refusal tip and leaves its fields empty.
        assertEquals("This examinee belongs to another account", text(form, R.id.tip));
        assertEquals("", text(form, R.id.name));
        assertEquals("", text(form, R.id.birth));

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        waitLoaded(history);
        // The history screen for the same id lists nothing.
        assertEquals(0, ((RecyclerView) history.findViewById(R.id.list)).getAdapter().getItemCount());
    }
}
