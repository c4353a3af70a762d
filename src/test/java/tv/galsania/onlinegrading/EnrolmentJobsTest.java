/*
 * Drives the enrolment path on Robolectric screens against the freshly seeded test server, logged
 * in as the seeded phone user. It covers the home subject list, subject deadlines, the level grid,
 * the examinee picker, order creation, the pay screen, the order list with its filters, and the
 * WeChat SDK entry screens. Most tests build each screen directly from the intent the previous
 * screen started, so every step is checked on its own. Replies come back on the main looper:
 * waitFor idles it wholesale, while runTasksUntil steps it one task at a time when a short-lived
 * state such as the pay spinner must be seen. Amounts in intent extras are in hundredths of a
 * yuan.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshRecyclerView;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import tv.galsania.onlinegrading.activity.LevelActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.OrderActivity;
import tv.galsania.onlinegrading.activity.PayActivity;
import tv.galsania.onlinegrading.activity.PostageActivity;
import tv.galsania.onlinegrading.activity.StudentsActivity;
import tv.galsania.onlinegrading.activity.SubjectActivity;
import tv.galsania.onlinegrading.connect.WeChatManager;
import tv.galsania.onlinegrading.struct.impl.StructEnroll;
import tv.galsania.onlinegrading.wxapi.WXEntryActivity;
import tv.galsania.onlinegrading.wxapi.WXPayEntryActivity;

/** Subject, level, postage, enrolment order, payment, my orders, WeChat entry. */
public class EnrolmentJobsTest extends AppTestCase {

    @Before
    public void logIn() throws Exception {
        login(PHONE, PASSWORD);
    }

    /**
     * Lays out the whole window at 480 by 4000 pixels so that RecyclerView and GridView create
     * their child views. getChildAt returns rows only after this, and the tall height lets every
     * seeded row fit at once.
     */
    private static void layout(Activity a) {
        View root = a.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 4000);
    }

    /** Taps an order title and lays out the detail row it inserts below. */
    private static View expand(OrderActivity a, int row) {
        RecyclerView list = orderList(a);
        list.getChildAt(row).performClick();
        // Lets the click's posted work and the row insertion run before the new child is laid out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        layout(a);
        // The detail row sits directly below the tapped title, so its index is row + 1.
        return list.getChildAt(row + 1);
    }

    private static <T extends View> T view(Activity a, int id) {
        // Unchecked cast to whatever type the caller assigns, so a wrong view type fails with
        // ClassCastException at the call site.
        return (T) a.findViewById(id);
    }

    private static Intent next(Activity a) {
        // Pops the next started intent, so a second call returns the one after it, or null. Tests
        // use null to show that nothing was started.
        return shadowOf(a).getNextStartedActivity();
    }

    /** Posts a provider's notify call for an order to the server stand-in, as Alipay would. */
    private static String alipayNotify(String oid) throws Exception {
        // A form post carrying the order id and a success status; later checks expect the order to
        // count as paid after it.
        HttpURLConnection c = (HttpURLConnection) new URL("http://primary.grading.example/notify_yx.php").openConnection();
        c.setDoOutput(true);
        try (OutputStream out = c.getOutputStream()) {
            out.write(("out_trade_no=" + oid + "&trade_status=TRADE_SUCCESS").getBytes("UTF-8"));
        }
        return new String(c.getInputStream().readAllBytes(), "UTF-8");
    }

    /**
     * Builds the extras as the examinee picker passes them: price per examinee, examinee count and
     * total, all in hundredths of a yuan. With 15000, 1 and 21000, the pay screen shows a 150 yuan
     * fee and 60 yuan post (21000 − 15000 = 6000).
     */
    private static Intent payIntent(String oid, int price, int num, int total, boolean backToHome) {
        return new Intent().putExtra("oid", oid).putExtra("price", price).putExtra("num", num).putExtra("total", total)
                .putExtra("subject", "Piano-Grade 2").putExtra("back_to_home", backToHome);
    }

    /**
     * Confirms payment on the pay screen and runs the main looper one task at a time until the
     * spinner leaves: after the orderpay reply, before the provider's result is handled.
     */
    private static void confirmPay(PayActivity a) throws Exception {
        // The pay button asks for confirmation first; pressing the dialog's positive button sends
        // the orderpay request.
        a.findViewById(R.id.pay).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        View wait = view(a, R.id.wait);
        // Waiting for the spinner to appear first keeps the second wait from passing at once,
        // before the request has even started.
        runTasksUntil(() -> wait.getVisibility() == View.VISIBLE);
        runTasksUntil(() -> wait.getVisibility() != View.VISIBLE);
    }

    /** Runs the main looper's tasks one by one until the condition holds. */
    private static void runTasksUntil(Callable<Boolean> condition) throws Exception {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        long deadline = System.currentTimeMillis() + 15000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // An idle queue means the awaited reply is still on a network thread, so the loop
            // sleeps instead of spinning. Otherwise it runs exactly one task, so the condition is
            // checked between tasks and a brief state is not skipped the way a full idle() would
            // skip it.
            if (looper.isIdle()) {
                Thread.sleep(10);
            } else {
                looper.runOneTask();
            }
        }
    }

    /**
     * Opens the picker in enrolment mode (type 3) for a subject and level and waits for the
     * examinee rows. It then selects each row whose title matches one of the names; names matching
     * no row are ignored, and with no names nothing is selected.
     */
    private static StudentsActivity pickExaminees(String sid, String lid, String... names) throws Exception {
        Intent i = new Intent().putExtra("type", 3).putExtra("sid", sid).putExtra("lid", lid);
        StudentsActivity a = Robolectric.buildActivity(StudentsActivity.class, i).setup().get();
        RecyclerView list = view(a, R.id.list);
        waitFor(() -> list.getAdapter().getItemCount() > 0);
        layout(a);
        for (String name : names) {
            // Rows are searched again for each name, so the order of the names is the order of the
            // clicks.
            for (int p = 0; p < list.getChildCount(); p++) {
                TextView row = list.getChildAt(p).findViewById(R.id.title);
                if (row.getText().toString().equals(name)) {
                    list.getChildAt(p).performClick();
                }
            }
        }
        return a;
    }

    @Test
    public void openSubjectShowsItsDeadlines() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView subjects = view(main, R.id.subject);
        // The home subject list holds three seeded subjects; the first is checked as open, the
        // second as closed.
        waitFor(() -> subjects.getAdapter().getCount() == 3);
        // Builds the row's view through the adapter and clicks it, so no layout pass is needed.
        subjects.getAdapter().getView(0, null, subjects).performClick();
        Intent intent = next(main);
        assertEquals(SubjectActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("1", intent.getStringExtra("sid"));

        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, intent).setup().get();
        // The deadline extra is formatted text. Parsing each part to int drops leading zeros, so a
        // month written 03 is expected as 3.
        String end = intent.getStringExtra("end_enroll_time");
        assertEquals("Enrolment closes " + Integer.parseInt(end.substring(0, 4)) + "-" + Integer.parseInt(end.substring(5, 7))
                + "-" + Integer.parseInt(end.substring(8, 10)), ((TextView) view(subject, R.id.enroll_deadline)).getText().toString());
        assertTrue(((TextView) view(subject, R.id.exam_deadline)).getText().toString().startsWith("Video upload closes "));

        // Violin: enrolment and exam both closed.
        subjects.getAdapter().getView(1, null, subjects).performClick();
        // A closed subject starts no screen and only shows a toast.
        assertNull(next(main));
        assertEquals("This exam session has ended", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void chooseLevelOpensTheExamineePicker() throws Exception {
        Intent start = new Intent().putExtra("sid", "1").putExtra("title", "Piano");
        SubjectActivity subject = Robolectric.buildActivity(SubjectActivity.class, start).setup().get();
        subject.findViewById(R.id.enroll).performClick();
        Intent intent = next(subject);
        assertEquals(LevelActivity.class.getName(), intent.getComponent().getClassName());

        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, intent).setup().get();
        GridView grid = view(level, R.id.grid);
        // The level grid loads two levels from the server; the second one is tapped.
        waitFor(() -> grid.getAdapter().getCount() == 2);
        layout(level);
        assertEquals("Grade 2", ((TextView) grid.getChildAt(1).findViewById(R.id.title)).getText().toString());
        grid.performItemClick(grid.getChildAt(1), 1, 1);
        Intent picker = next(level);
        assertEquals(StudentsActivity.class.getName(), picker.getComponent().getClassName());
        // The picker gets enrolment mode 3, the subject, the chosen level id, its fee of 15000
        // hundredths (150 yuan), and a label joining subject and level names.
        assertEquals(3, picker.getIntExtra("type", 0));
        assertEquals("1", picker.getStringExtra("sid"));
        assertEquals("102", picker.getStringExtra("lid"));
        assertEquals(15000, picker.getIntExtra("price", 0));
        assertEquals("Piano-Grade 2", picker.getStringExtra("subject"));
    }

    @Test
    public void postageLinkOpensThePostageNotes() throws Exception {
        Intent start = new Intent().putExtra("sid", "1").putExtra("subject", "Piano");
        LevelActivity level = Robolectric.buildActivity(LevelActivity.class, start).setup().get();
        TextView intro = view(level, R.id.intro);
        // The intro turns into Spanned text only once the loaded intro is shown with its link.
        waitFor(() -> intro.getText() instanceof Spanned);
        ClickableSpan[] links = ((Spanned) intro.getText()).getSpans(0, intro.length(), ClickableSpan.class);
        assertEquals(1, links.length);
        // The only link must cover the tail of the intro, starting where the words Postage notes
        // begin.
        assertEquals(intro.length() - "Postage notes".length(), ((Spanned) intro.getText()).getSpanStart(links[0]));
        // Calls the span's handler directly, as a tap on it would.
        links[0].onClick(intro);
        Intent intent = next(level);
        assertEquals("Postage notes", intent.getStringExtra("title"));

        PostageActivity postage = Robolectric.buildActivity(PostageActivity.class, intent).setup().get();
        TextView content = view(postage, R.id.content);
        waitFor(() -> content.length() > 0);
        assertEquals(View.GONE, view(postage, R.id.title).getVisibility());
    }

    @Test
    public void pickExamineesCreatesAnOrder() throws Exception {
        // No names are given, so nothing is selected and the pay button starts disabled.
        StudentsActivity a = pickExaminees("1", "101");
        View pay = view(a, R.id.pay);
        assertFalse(pay.isEnabled());
        RecyclerView list = view(a, R.id.list);
        // Clicking the same row toggles its selection: on, off, and on again before paying.
        list.getChildAt(1).performClick();
        assertTrue(pay.isEnabled());
        list.getChildAt(1).performClick();
        assertFalse(pay.isEnabled());
        list.getChildAt(1).performClick();
        pay.performClick();
        // Creating the order is a server round trip, so the test waits until the pay screen intent
        // is queued.
        waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
        Intent intent = next(a);
        assertEquals(PayActivity.class.getName(), intent.getComponent().getClassName());
        // Tom Wang lives in Singapore: 60 yuan post on top of the 120 yuan fee.
        assertEquals(12000, intent.getIntExtra("price", 0));
        assertEquals(1, intent.getIntExtra("num", 0));
        assertEquals(18000, intent.getIntExtra("total", 0));
        // A fresh order asks the pay screen to go back to the subject screen once paid, which the
        // next test checks.
        assertTrue(intent.getBooleanExtra("back_to_home", false));
        assertNotNull(intent.getStringExtra("oid"));
    }

    @Test
    public void orderIsRefusedWhenClosedOrAlreadyEnrolled() throws Exception {
        // Subject 3, level 301 is closed for enrolment, so the order is refused with a toast and
        // no pay screen starts.
        StudentsActivity voice = pickExaminees("3", "301", "Lily Wang");
        voice.findViewById(R.id.pay).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Enrolment for this subject is closed", ShadowToast.getTextOfLatestToast());
        assertNull(next(voice));

        StudentsActivity piano = pickExaminees("1", "101", "Lily Wang");
        piano.findViewById(R.id.pay).performClick();
        // Toasts are counted across the whole test, so the second refusal is toast number two.
        // Waiting for any latest toast would pass at once on the first one.
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("Lily Wang is already enrolled in this level", ShadowToast.getTextOfLatestToast());
        assertNull(next(piano));
    }

    @Test
    public void payByAlipayOnceTheProviderNotifiesTheServer() throws Exception {
        // Order 503 is a seeded unpaid order, opened here with back_to_home true.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent("503", 15000, 1, 21000, true)).setup().get();
        confirmPay(pay);
        // The notify is posted while the provider's result is still queued on the main looper.
        // Whatever the screen does with that result therefore runs only after the server has been
        // told of the payment.
        assertEquals("success", alipayNotify("503"));
        waitFor(pay::isFinishing);
        assertEquals("Payment succeeded", ShadowToast.getTextOfLatestToast());
        Intent home = next(pay);
        assertEquals(SubjectActivity.class.getName(), home.getComponent().getClassName());
        // Only the CLEAR_TOP bit is checked; other flags may also be set.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // Reads the subject's enrolments back from the server to prove the payment enrolled
        // examinee 12 at level 102.
        StructEnroll enrolled = new StructEnroll();
        enrolled.setSid("1");
        enrolled.request();
        waitFor(enrolled::isNew);
        boolean tom = false;
        for (StructEnroll.StructBean.ItemBean e : enrolled.mBean.datas) {
            // Accumulates with |=, so any one matching entry sets the flag.
            tom |= e.eid.equals("12") && e.lid.equals("102");
        }
        assertTrue(tom);
    }

    @Test
    public void payScreenShowsTheSummaryAndUnpaidOrdersFail() throws Exception {
        // Same order, but with back_to_home false, and nothing notifies the server in this test.
        PayActivity pay = Robolectric.buildActivity(PayActivity.class, payIntent("503", 15000, 1, 21000, false)).setup().get();
        // The fee is 15000 / 100 = 150 yuan, the post is (21000 − 15000 × 1) / 100 = 60 yuan, and
        // the amount due is 21000 / 100 = 210 yuan.
        assertEquals("Fee: 150 yuan per examinee", ((TextView) view(pay, R.id.fee)).getText().toString());
        assertEquals("Post: 60 yuan", ((TextView) view(pay, R.id.postage)).getText().toString());
        assertEquals("Due: 210 yuan", ((TextView) view(pay, R.id.total)).getText().toString());

        confirmPay(pay);
        // Without a notify the order is still unpaid, so the screen reports failure and stays
        // open.
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Payment failed", ShadowToast.getTextOfLatestToast());
        assertFalse(pay.isFinishing());

        // Switches to WeChat pay. The SDK reports WeChat missing, the spinner is hidden again, and
        // the screen stays open.
        pay.findViewById(R.id.area_weixin).performClick();
        confirmPay(pay);
        waitFor(() -> ShadowToast.shownToastCount() == 2);
        assertEquals("WeChat is not installed", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, view(pay, R.id.wait).getVisibility());
        assertFalse(pay.isFinishing());
    }

    private static RecyclerView orderList(OrderActivity a) {
        // The list view is wrapped by the pull-to-refresh widget; the rows live in its inner
        // RecyclerView.
        return ((PullToRefreshRecyclerView) view(a, R.id.list)).getRefreshableView();
    }

    /** Waits until the order list holds n title rows and nothing more is loading. */
    private static void awaitOrders(OrderActivity a, int n) throws Exception {
        RecyclerView.Adapter rows = orderList(a).getAdapter();
        // Requires item view type 1 at the last position as well as the count, so a count reached
        // mid-load does not pass early. For zero rows only the count is checked.
        waitFor(() -> rows.getItemCount() == n && (n == 0 || rows.getItemViewType(n - 1) == 1));
        layout(a);
    }

    /** Picks an entry of the year or state popup. */
    private static void filter(OrderActivity a, int id, int index, int orders) throws Exception {
        a.findViewById(id).performClick();
        // Filter buttons show their options in a popup whose content view is a ListView; the
        // latest popup is the one just opened.
        ListView options = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        options.performItemClick(null, index, index);
        awaitOrders(a, orders);
    }

    @Test
    public void myOrdersFilterExpandAndPay() throws Exception {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        RecyclerView list = orderList(a);
        // The seeded user has three orders in the default view.
        awaitOrders(a, 3);
        // Status entry 1 is Unpaid, which leaves one order, and the button's label changes to
        // match.
        filter(a, R.id.status, 1, 1);
        assertEquals("Unpaid", ((TextView) view(a, R.id.status)).getText().toString());
        assertEquals("Unpaid", ((TextView) list.getChildAt(0).findViewById(R.id.order_status)).getText().toString());
        View detail = expand(a, 0);
        // The unpaid order's detail shows 210 yuan, matching order 503.
        assertEquals("Amount: 210 yuan", ((TextView) detail.findViewById(R.id.fee)).getText().toString());
        detail.findViewById(R.id.pay).performClick();
        Intent intent = next(a);
        assertEquals("503", intent.getStringExtra("oid"));

        PayActivity pay = Robolectric.buildActivity(PayActivity.class, intent).setup().get();
        confirmPay(pay);
        alipayNotify("503");
        waitFor(pay::isFinishing);
        // The pay screen sets RESULT_OK before finishing; handing that result to the order screen
        // makes it reload.
        assertEquals(Activity.RESULT_OK, shadowOf(pay).getResultCode());
        shadowOf(a).receiveResult(intent, Activity.RESULT_OK, null);
        // The Unpaid filter is still active, so after the payment the list is empty and the empty
        // text shows.
        awaitOrders(a, 0);
        assertEquals("No orders", ((TextView) view(a, R.id.empty)).getText().toString());
    }

    @Test
    public void ordersOfAnotherYearAreNoneAndPaidOrdersHaveNoPayButton() throws Exception {
        OrderActivity a = Robolectric.buildActivity(OrderActivity.class).setup().get();
        awaitOrders(a, 3);
        // Year entry 3 is the year two before the current one, and it has no orders.
        filter(a, R.id.year, 3, 0);
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 2),
                ((TextView) view(a, R.id.year)).getText().toString());
        assertEquals("No orders", ((TextView) view(a, R.id.empty)).getText().toString());

        // Year entry 0 brings back all three orders; status entry 2 then leaves two.
        filter(a, R.id.year, 0, 3);
        filter(a, R.id.status, 2, 2);
        // The second remaining order's detail row hides its pay button.
        assertEquals(View.GONE, expand(a, 1).findViewById(R.id.pay).getVisibility());
    }

    @Test
    public void weChatEntryActivitiesHandRepliesToTheListeners() throws Exception {
        List<BaseResp> got = new ArrayList<>();
        // One listener collects every reply handed over, in the order received.
        WeChatManager.RespListener listener = got::add;
        WeChatManager.setAuthListener(listener);
        WeChatManager.setPayListener(listener);

        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        SendAuth.Resp auth = new SendAuth.Resp();
        // Calling onResp directly, as the SDK would, must pass the reply on and close the entry
        // screen.
        entry.onResp(auth);
        assertTrue(entry.isFinishing());

        WXPayEntryActivity payEntry = Robolectric.buildActivity(WXPayEntryActivity.class).setup().get();
        PayResp paid = new PayResp();
        payEntry.onResp(paid);
        assertTrue(payEntry.isFinishing());
        // Both replies reach the listener as the very objects passed in, auth first.
        assertEquals(2, got.size());
        assertSame(auth, got.get(0));
        assertSame(paid, got.get(1));
    }
}
