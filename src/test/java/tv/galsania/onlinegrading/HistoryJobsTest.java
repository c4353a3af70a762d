package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static tv.galsania.onlinegrading.ExamineeJobsTest.open;
import static tv.galsania.onlinegrading.ExamineeJobsTest.students;
import static tv.galsania.onlinegrading.ExamineeJobsTest.waitLoaded;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.ListPopupWindow;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import tv.galsania.onlinegrading.activity.HistoryActivity;
import tv.galsania.onlinegrading.activity.StudentsActivity;
import tv.galsania.onlinegrading.widget.LoadingImageView;

/**
 * The 1200dp height gives the history list room to lay out all its rows as child views, which
 * rows() depends on because it reads children rather than adapter items.
 */
@Config(qualifiers = "h1200dp")
public class HistoryJobsTest extends AppTestCase {

    @Before
    public void logIn() throws Exception {
        login(PHONE, PASSWORD);
    }

    static HistoryActivity history(String eid) throws Exception {
        // The examinee id travels as the "eid" extra; setup() takes the activity through create,
        // start and resume before waitLoaded waits for the first query to land.
        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, new Intent().putExtra("eid", eid)).setup().get();
        waitLoaded(history);
        return history;
    }

    /** Each shown row as "level, result". */
    static List<String> rows(HistoryActivity history) {
        RecyclerView list = (RecyclerView) history.findViewById(R.id.list);
        List<String> rows = new ArrayList<>();
        // getChildCount counts only rows that are laid out, so a row scrolled off screen would be
        // missing from the result.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            rows.add(((TextView) row.findViewById(R.id.level)).getText() + ", " + ((TextView) row.findViewById(R.id.status)).getText());
        }
        return rows;
    }

    /** Taps a filter and picks the entry at the position in the popup it opens. */
    static void filter(HistoryActivity history, int view, String popup, int position) throws Exception {
        history.findViewById(view).performClick();
        // popup names a private field of HistoryActivity; a renamed field makes this throw
        // NoSuchFieldException rather than fail an assertion.
        Field field = HistoryActivity.class.getDeclaredField(popup);
        field.setAccessible(true);
        ((ListPopupWindow) field.get(history)).getListView().performItemClick(null, position, position);
        // Each pick starts a new query, so the rows are only read after it has loaded.
        waitLoaded(history);
    }

    /** A loading image alone on a screen; its show and hide run on the main looper's clock. */
    static LoadingImageView loadingImage() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        LoadingImageView image = new LoadingImageView(screen);
        screen.setContentView(image);
        return image;
    }

    static void idle(long millis) {
        // idleFor moves the main looper's clock forward by millis and runs every task due by then,
        // so delayed show and hide runnables fire here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void examHistoryOfAnExamineeFromTheResultsList() throws Exception {
        StudentsActivity list = students(R.id.query);
        ((RecyclerView) list.findViewById(R.id.list)).getChildAt(0).performClick();
        // The tap on the first result row starts HistoryActivity; its intent, with the examinee id
        // it carries, is opened as the history screen.
        HistoryActivity history = open(HistoryActivity.class, shadowOf(list).getNextStartedActivity());
        waitLoaded(history);

        assertEquals(Arrays.asList("Level: Grade 1, Result: Passed", "Level: Grade 1, Result: Pending"), rows(history));
        View first = ((RecyclerView) history.findViewById(R.id.list)).getChildAt(0);
        assertEquals("Violin grading, autumn session", ((TextView) first.findViewById(R.id.title)).getText().toString());
        assertEquals("Clean intonation.", ((TextView) first.findViewById(R.id.comment)).getText().toString());
    }

    @Test
    public void filtersRequeryTheHistory() throws Exception {
        HistoryActivity history = history("11");
        // Subject entry 1 is Piano, which leaves only the pending Grade 1 row.
        filter(history, R.id.subject, "subjectDialog", 1);
        assertEquals("Piano", text(history, R.id.subject));
        assertEquals(Arrays.asList("Level: Grade 1, Result: Pending"), rows(history));

        // Status entry 2 is Passed; combined with Piano nothing matches, so the empty text
        // appears.
        filter(history, R.id.status, "statusDialog", 2);
        assertEquals("Passed", text(history, R.id.status));
        assertEquals(0, rows(history).size());
        assertEquals(history.getString(R.string.empty_history), text(history, R.id.empty));

        // Subject entry 0 drops the subject filter but keeps Passed, so one passed row returns and
        // the empty text is cleared to "".
        filter(history, R.id.subject, "subjectDialog", 0);
        assertEquals(Arrays.asList("Level: Grade 1, Result: Passed"), rows(history));
        assertEquals("", text(history, R.id.empty));
    }

    @Test
    public void scoreSheetIsMailedToAValidAddressOnly() throws Exception {
        HistoryActivity history = history("11");
        ((RecyclerView) history.findViewById(R.id.list)).getChildAt(0).findViewById(R.id.send_score).performClick();
        // Lets the dialog fragment commit, so the "sendScore" tag can be found.
        ExamineeJobsTest.idle();
        DialogFragment dialog = (DialogFragment) history.getSupportFragmentManager().findFragmentByTag("sendScore");
        TextView email = (TextView) dialog.getDialog().findViewById(R.id.email);
        View send = dialog.getDialog().findViewById(R.id.send), tip = dialog.getDialog().findViewById(R.id.tip);

        // An address without "@" is refused on the spot: the tip shows.
        email.setText("lily.example.com");
        send.performClick();
        assertEquals(View.VISIBLE, tip.getVisibility());

        email.setText("lily@example.com");
        send.performClick();
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        assertEquals("The score sheet was sent to lily@example.com", ShadowToast.getTextOfLatestToast());
        // Exactly one mail is in the outbox, so the refused first attempt sent nothing.
        assertEquals(1, server.outbox().size());
        assertEquals("lily@example.com", server.outbox().get(0).to);
        assertTrue(server.outbox().get(0).text.contains("sheet_701.pdf"));
    }

    @Test
    public void loadingImageShownAgainAfterAHideThatCutItsDelayAppears() {
        // Show, hide and show again within the delay; after 1000 ms the second show must still
        // take effect.
        LoadingImageView image = loadingImage();
        image.show();
        image.hide();
        image.show();
        idle(1000);
        assertEquals(View.VISIBLE, image.getVisibility());
    }

    @Test
    public void loadingImageHiddenAgainAfterAShowThatCancelledItsHideGoes() {
        LoadingImageView image = loadingImage();
        // Show, then 500 ms later hide and show, then another 500 ms and a final hide; after 1000
        // ms more the image must be gone.
        image.show();
        idle(500);
        image.hide();
        image.show();
        idle(500);
        image.hide();
        idle(1000);
        assertEquals(View.GONE, image.getVisibility());
    }
}
