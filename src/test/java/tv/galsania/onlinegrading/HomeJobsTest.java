package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URL;
import java.util.Scanner;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import tv.galsania.onlinegrading.activity.BaseListActivity;
import tv.galsania.onlinegrading.activity.IntroActivity;
import tv.galsania.onlinegrading.activity.IntrosActivity;
import tv.galsania.onlinegrading.activity.LoginActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.MessageDetailActivity;
import tv.galsania.onlinegrading.activity.MessagessActivity;
import tv.galsania.onlinegrading.activity.NewsActivity;
import tv.galsania.onlinegrading.activity.NewsDetailActivity;
import tv.galsania.onlinegrading.activity.PersonalActivity;
import tv.galsania.onlinegrading.activity.SubjectActivity;
import tv.galsania.onlinegrading.standin.GradingServer;
import tv.galsania.onlinegrading.struct.base.ListStruct;
import tv.galsania.onlinegrading.struct.impl.StructRegister;
import tv.galsania.onlinegrading.struct.impl.StructVerifyCode;
import tv.galsania.onlinegrading.ui.AppPrefs;

/** Home, notices and messages, contact, news, introductions, personal centre, logout. */
public class HomeJobsTest extends AppTestCase {

    /** Opens the screen the given activity started last, checking its class. */
    private <T extends Activity> T follow(Activity from, Class<T> type) {
        // getNextStartedActivity removes the intent it returns, so the same start cannot be
        // followed twice; with no start it returns null and the next line throws.
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        return open(type, next);
    }

    private MainActivity home() throws Exception {
        login(PHONE, PASSWORD);
        MainActivity main = open(MainActivity.class, null);
        // The home screen is ready once all three subject rows are laid out.
        waitFor(() -> list(main, R.id.subject).getChildCount() == 3);
        return main;
    }

    private static ListView list(Activity a, int id) {
        return (ListView) a.findViewById(id);
    }

    private static String text(View v, int id) {
        return ((TextView) v.findViewById(id)).getText().toString();
    }

    private static RecyclerView rows(Activity a) {
        return ((PullToRefreshRecyclerView) a.findViewById(R.id.list)).getRefreshableView();
    }

    private static int count(Activity a) {
        // Counts adapter items, including rows not laid out, unlike getChildCount.
        return rows(a).getAdapter().getItemCount();
    }

    private static View row(Activity a, int position) {
        // findViewHolderForAdapterPosition returns null for a position that is not laid out, so
        // this works only for rows on screen.
        return rows(a).findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void homeShowsUnreadNoticesAndSubjects() throws Exception {
        MainActivity main = home();
        ListView notices = list(main, R.id.notice);
        // Notices load separately from subjects, hence their own wait.
        waitFor(() -> notices.getChildCount() == 2);
        assertEquals("The exam window is open", text(notices.getChildAt(0), R.id.title));
        assertEquals("[Lily Wang] Enrolment confirmed", text(notices.getChildAt(1), R.id.title));

        View piano = list(main, R.id.subject).getChildAt(0);
        assertEquals("Piano grading, spring session", text(piano, R.id.title));
        // The closing dates vary, so only their shape is matched.
        assertTrue(text(piano, R.id.subtitle).matches("Enrolment closes \\d{4}-\\d+-\\d+\nVideo upload closes \\d{4}-\\d+-\\d+"));
        ImageView icon = (ImageView) piano.findViewById(R.id.image);
        // The subject icon loads after the row, so the test waits until a drawable is set.
        waitFor(() -> icon.getDrawable() != null);
    }

    @Test
    public void readingANoticeMarksItReadAndReloadsTheNotices() throws Exception {
        MainActivity main = home();
        ListView notices = list(main, R.id.notice);
        waitFor(() -> notices.getChildCount() == 2);
        notices.performItemClick(notices.getChildAt(1), 1, 1);
        MessageDetailActivity detail = follow(main, MessageDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.content).length() > 0);
        assertEquals("Enrolment confirmed", text(detail.getWindow().getDecorView(), R.id.title));
        assertEquals("Lily Wang is enrolled in Piano Grade 1.", text(detail.getWindow().getDecorView(), R.id.content));
        // Reading the notice makes the home screen reload its notices, leaving only the unread
        // one.
        waitFor(() -> notices.getChildCount() == 1);
        assertEquals("The exam window is open", text(notices.getChildAt(0), R.id.title));
    }

    @Test
    public void messageListGreysReadMessagesAndReloadsTheUnreadCount() throws Exception {
        login(PHONE, PASSWORD);
        PersonalActivity personal = open(PersonalActivity.class, null);
        TextView unread = (TextView) personal.findViewById(R.id.unread);
        waitFor(() -> unread.getText().toString().equals("2 unread"));
        personal.findViewById(R.id.message).performClick();
        // peek leaves the request in place, so its intent can be used later to return a result;
        // follow then takes it.
        Intent next = shadowOf(personal).peekNextStartedActivityForResult().intent;
        MessagessActivity messages = follow(personal, MessagessActivity.class);
        waitFor(() -> count(messages) == 3);
        // Unread messages are black (0xFF000000) and read ones grey (0xFF757575).
        assertEquals(0xFF000000, ((TextView) row(messages, 0)).getCurrentTextColor());
        assertEquals(0xFF757575, ((TextView) row(messages, 2)).getCurrentTextColor());
        assertEquals("Score released", ((TextView) row(messages, 2)).getText().toString());

        row(messages, 0).performClick();
        MessageDetailActivity detail = follow(messages, MessageDetailActivity.class);
        waitFor(() -> text(detail.getWindow().getDecorView(), R.id.title).equals("The exam window is open"));
        // Returning any result, even RESULT_CANCELED, to the personal screen makes it reload the
        // unread count, which drops from 2 to 1.
        shadowOf(personal).receiveResult(next, Activity.RESULT_CANCELED, null);
        waitFor(() -> unread.getText().toString().equals("1 unread"));
    }

    @Test
    public void customerServiceDialsTheChosenNumber() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.custom_service).performClick();
        waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("contact_dialog") != null);
        DialogFragment dialog = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("contact_dialog");
        ListView contacts = (ListView) dialog.getView().findViewById(R.id.list);
        // Each contact entry reads "label:number".
        assertEquals("Enrolment:010-62001234", contacts.getAdapter().getItem(0));
        assertEquals("Technical help:021-55006789", contacts.getAdapter().getItem(1));
        contacts.performItemClick(null, 1, 1);
        Intent call = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        // The chosen "021-55006789" entry is dialled as tel:2155006789.
        assertEquals("tel:2155006789", call.getDataString());
    }

    @Test
    public void newsShowPinnedItemsFirstAndOpenAnArticle() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.news).performClick();
        NewsActivity news = follow(main, NewsActivity.class);
        // The first page of news holds 23 rows.
        waitFor(() -> count(news) == 23);
        Spanned first = (Spanned) ((TextView) row(news, 0)).getText();
        assertEquals("[UP] Spring session: enrolment open", first.toString());
        ForegroundColorSpan tag = first.getSpans(0, first.length(), ForegroundColorSpan.class)[0];
        assertEquals(main.getResources().getColor(R.color.red), tag.getForegroundColor());
        // The red span starts at index 1, right after the opening "[".
        assertEquals(1, first.getSpanStart(tag));
        // Row 2 is not pinned, so it has no "[UP]" prefix.
        assertFalse(((TextView) row(news, 2)).getText().toString().startsWith("[UP]"));

        row(news, 0).performClick();
        NewsDetailActivity article = follow(news, NewsDetailActivity.class);
        WebView web = (WebView) article.findViewById(R.id.webview);
        waitFor(() -> shadowOf(web).getLastLoadDataWithBaseURL() != null);
        // The article body is loaded into the WebView as data with a base URL, not fetched from a
        // link.
        assertTrue(shadowOf(web).getLastLoadDataWithBaseURL().data.startsWith("<p>Enrolment for the spring session is open."));
        assertEquals("Spring session: enrolment open", text(article.getSupportActionBar().getCustomView(), R.id.actionbar_title));
    }

    @Test
    public void introductionsListAndOpen() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.intro).performClick();
        IntrosActivity intros = follow(main, IntrosActivity.class);
        waitFor(() -> count(intros) == 3);
        assertEquals("How online grading works", ((TextView) row(intros, 1)).getText().toString());
        row(intros, 1).performClick();
        IntroActivity intro = follow(intros, IntroActivity.class);
        TextView content = (TextView) intro.findViewById(R.id.content);
        waitFor(() -> content.getText().length() > 0);
        assertEquals("Enrol, pay, film each topic and upload it; examiners review it twice.", content.getText().toString());
        assertEquals(View.GONE, intro.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void personalCentreShowsUnreadCountVersionAndLogout() throws Exception {
        MainActivity main = home();
        main.findViewById(R.id.personal).performClick();
        PersonalActivity personal = follow(main, PersonalActivity.class);
        TextView unread = (TextView) personal.findViewById(R.id.unread);
        waitFor(() -> unread.getText().length() > 0);
        assertEquals("2 unread", unread.getText().toString());
        assertEquals("Current version: 1.0", text(personal.getWindow().getDecorView(), R.id.version));
        assertEquals(View.VISIBLE, personal.findViewById(R.id.logout).getVisibility());
    }

    @Test
    public void logoutEndsTheSessionAndReturnsToLogin() throws Exception {
        MainActivity main = home();
        String session = AppPrefs.getInstance().getUserSessionId();
        // A live session gets status "1" from the unread-count request.
        assertEquals("1", unreadStatus(session));
        main.findViewById(R.id.personal).performClick();
        // The request intent is kept so a result can be sent back to the home screen once logout
        // has finished the personal screen.
        Intent request = shadowOf(main).peekNextStartedActivityForResult().intent;
        PersonalActivity personal = follow(main, PersonalActivity.class);
        personal.findViewById(R.id.logout).performClick();
        assertTrue(personal.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(personal).getResultCode());
        assertNull(AppPrefs.getInstance().getUserSessionId());
        // After logout the server stops answering the old session with "1".
        waitFor(() -> !"1".equals(unreadStatus(session)));

        // A RESULT_OK return tells the home screen to start LoginActivity and finish itself.
        shadowOf(main).receiveResult(request, Activity.RESULT_OK, null);
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void listsLoadTheNextPageWhenTheLastItemShowsAndStopAtTheEnd() throws Exception {
        login(PHONE, PASSWORD);
        NewsActivity news = open(NewsActivity.class, null);
        waitFor(() -> count(news) == 23);
        scrollToEnd(news);
        // Scrolling to the last item asks for the next page; each count is what the adapter
        // reports once that page has landed.
        waitFor(() -> count(news) == 25);
        scrollToEnd(news);
        waitFor(() -> count(news) == 24);
        // The last item is in view at the end: no further page is asked for.
        ListStruct struct = struct(news);
        // Waiting until no fetch is running ensures any late request would already have moved the
        // page counter.
        waitFor(() -> !struct.isFetching());
        Field page = ListStruct.class.getDeclaredField("mCurrentPage");
        page.setAccessible(true);
        // The first page plus two scroll-triggered pages give 3; a fourth request would make it 4.
        assertEquals(3, page.get(struct));
    }

    @Test
    public void emptyMessageListSaysSo() throws Exception {
        // A newly registered phone has no messages; its verification code is the digits of the
        // mail the server sent it.
        String phone = "13700000007";
        StructVerifyCode code = new StructVerifyCode();
        code.setPhone(phone);
        code.request();
        waitFor(code::isReturned);
        StructRegister register = new StructRegister();
        register.setRegisterInfo(phone, "secret7", server.outbox().get(0).text.replaceAll("\\D", ""));
        register.request();
        waitFor(register::isNew);
        MessagessActivity messages = open(MessagessActivity.class, null);
        TextView empty = (TextView) messages.findViewById(R.id.empty);
        waitFor(() -> empty.getText().length() > 0);
        assertEquals(messages.getString(R.string.empty_message), empty.getText().toString());
        assertEquals(0, count(messages));
    }

    @Test
    public void subjectOpensOnlyWhileEnrolmentOrExamIsOpen() throws Exception {
        MainActivity main = home();
        // The second subject is closed, so only a toast appears and nothing starts.
        list(main, R.id.subject).getChildAt(1).performClick();
        assertEquals(main.getString(R.string.home_exam_end), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());

        list(main, R.id.subject).getChildAt(2).performClick();
        Intent subject = shadowOf(main).getNextStartedActivity();
        assertEquals(SubjectActivity.class.getName(), subject.getComponent().getClassName());
        // The third subject is open and starts SubjectActivity with its id, "3", as the "sid"
        // extra.
        assertEquals("3", subject.getStringExtra("sid"));
    }

    @Test
    public void customServiceIsIgnoredUntilTheContactsHaveLoaded() throws Exception {
        login(PHONE, PASSWORD);
        // Created only: the contacts' reply is not handled before the tap.
        ActivityController<MainActivity> created = Robolectric.buildActivity(MainActivity.class).create();
        opened.add(created);
        MainActivity main = created.get();
        main.findViewById(R.id.custom_service).performClick();
        // Running every pending main-looper task still leaves no contact dialog, so the earlier
        // tap was ignored, not merely delayed.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(main.getSupportFragmentManager().findFragmentByTag("contact_dialog"));
    }

    @Test
    public void personalCentreHidesLogoutWithoutASession() {
        // No login here, so there is no session.
        PersonalActivity personal = open(PersonalActivity.class, null);
        assertEquals(View.GONE, personal.findViewById(R.id.logout).getVisibility());
    }

    private static void scrollToEnd(Activity a) {
        rows(a).scrollToPosition(count(a) - 1);
        // Idling lets the scroll listener run and ask for the next page.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static ListStruct struct(Activity a) throws Exception {
        // getDataStruct is declared on BaseListActivity and not public, so it is called through
        // reflection.
        Method m = BaseListActivity.class.getDeclaredMethod("getDataStruct");
        m.setAccessible(true);
        return (ListStruct) m.invoke(a);
    }

    /** The status the server gives an unread-count request made with the session id. */
    private static String unreadStatus(String session) throws Exception {
        URL url = new URL(GradingServer.BASE_URL + "?urlparam=yx/index/getnotreadmessage&PHPSESSID=" + session);
        try (InputStream in = url.openStream(); Scanner s = new Scanner(in, "UTF-8")) {
            // The "\\A" delimiter reads the whole response as one token; the regex keeps only the
            // status value, and a reply without a status field comes back unchanged.
            return s.useDelimiter("\\A").next().replaceAll(".*\"status\":\"([^\"]*)\".*", "$1");
        }
    }
}
