/*
 * Robolectric tests that drive the account screens by view id: guide, login, registration by phone
 * and by e-mail, the agreement and rules screens, and password recovery. Each test types into
 * fields, clicks, and waits for the server's reply to change the UI. It then checks the tip text,
 * toasts, the next started activity, the values AppPrefs stored, and the messages in server's
 * outbox. The private helpers at the top open screens, read which activity was started, request
 * SMS codes and run a full login.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import tv.galsania.onlinegrading.activity.AgreementActivity;
import tv.galsania.onlinegrading.activity.FindPasswordActivity;
import tv.galsania.onlinegrading.activity.GuideActivity;
import tv.galsania.onlinegrading.activity.LoginActivity;
import tv.galsania.onlinegrading.activity.MainActivity;
import tv.galsania.onlinegrading.activity.ProtocolActivity;
import tv.galsania.onlinegrading.activity.RegisterActivity;
import tv.galsania.onlinegrading.standin.GradingServer;
import tv.galsania.onlinegrading.struct.impl.StructRegister;
import tv.galsania.onlinegrading.ui.AppPrefs;

public class AccountJobsTest extends AppTestCase {

    /**
     * setup takes the activity through creation and resume, so its views exist and respond to
     * clicks.
     */
    private static <T extends Activity> T open(Class<T> type) {
        return Robolectric.buildActivity(type).setup().get();
    }

    /**
     * getNextStartedActivity consumes the entry, so each call returns a later start or null.
     */
    private static String started(Activity a) {
        Intent next = shadowOf(a).getNextStartedActivity();
        return next == null ? null : next.getComponent().getClassName();
    }

    /** Enters a code other than the one sent and expects the server to refuse it. */
    private static void refuseWrongCode(Activity a, String code, int button) throws Exception {
        // Picks a code that surely differs from the one sent: "000000", or "111111" when that was
        // the code.
        type(a, R.id.code, code.equals("000000") ? "111111" : "000000");
        // The tip is read before the click so that the wait ends on the reply's text rather than
        // the old one.
        String before = text(a, R.id.tip);
        click(a, button);
        waitFor(() -> !text(a, R.id.tip).equals(before));
        assertEquals("Wrong verification code", text(a, R.id.tip));
        assertFalse(a.isFinishing());
    }

    private static void clickSpan(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Clicks the first clickable span; a text without spans throws
        // ArrayIndexOutOfBoundsException.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    /** Asks for an SMS code on a screen's code button and returns the code the server sent. */
    private String requestCode(Activity a, String phone) throws Exception {
        type(a, R.id.phone, phone);
        click(a, R.id.request_code);
        // Reads index 0, so this must be the first message the server sends in the test.
        waitFor(() -> !server.outbox().isEmpty());
        // Runs pending main-thread work, such as the countdown starting, before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        GradingServer.Mail sms = server.outbox().get(0);
        assertEquals(phone, sms.to);
        // The first run of six digits in the SMS text is taken as the code.
        Matcher m = Pattern.compile("(\\d{6})").matcher(sms.text);
        assertTrue(m.find());
        return m.group(1);
    }

    /**
     * Gives the started activity's class name when login succeeds, else the tip text. Each call
     * opens a fresh LoginActivity.
     */
    private static String loginResult(String user, String password) throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone, user);
        type(login, R.id.password, password);
        click(login, R.id.login);
        // Either outcome ends the wait, so a refusal does not hang the test.
        waitFor(() -> login.isFinishing() || text(login, R.id.tip).length() > 0);
        return login.isFinishing() ? started(login) : text(login, R.id.tip);
    }

    private RegisterActivity openRegister(LoginActivity login) {
        // Menu item 0 starts registration for a result, which the tests later hand back to login.
        shadowOf(login).clickMenuItem(0);
        return open(RegisterActivity.class, shadowOf(login).getNextStartedActivityForResult().intent);
    }

    private static void fillPasswords(Activity a, String password, String confirm) {
        type(a, R.id.password, password);
        type(a, R.id.confirm_password, confirm);
    }

    @Test
    public void guideEnterStoresVersionAndOpensLogin() {
        GuideActivity guide = open(GuideActivity.class);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.pages);
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(2, ((ViewGroup) guide.findViewById(R.id.indicator)).getChildCount());
        // The test expects the pager's second child to be the last page's view once the looper has
        // idled.
        pager.setCurrentItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        View enter = pager.getChildAt(1).findViewById(R.id.enter);
        assertEquals(View.VISIBLE, enter.getVisibility());
        enter.performClick();
        // False here shows the guide's version was stored.
        assertFalse(AppPrefs.getInstance().isGuideUpdateNeeded());
        assertEquals(LoginActivity.class.getName(), started(guide));
        assertTrue(guide.isFinishing());
    }

    @Test
    public void firstLoginOpensTheRulesThenLaterLoginsGoHome() throws Exception {
        // The first login goes to the rules screen. A later login with the e-mail address goes
        // straight home.
        assertEquals(ProtocolActivity.class.getName(), loginResult(PHONE, PASSWORD));
        assertTrue(AppPrefs.getInstance().getUserSessionId() != null);
        assertEquals(PHONE, AppPrefs.getInstance().getUsername());
        assertEquals("Logged in", ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), loginResult("alice@example.com", PASSWORD));
    }

    @Test
    public void loginRefusesEmptyFieldsAndShowsTheServerError() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        // These checks set the tip at once, so the asserts need no wait.
        click(login, R.id.login);
        assertEquals(login.getString(R.string.login_phone), text(login, R.id.tip));
        type(login, R.id.phone, PHONE);
        click(login, R.id.login);
        assertEquals(login.getString(R.string.login_pwd_empty), text(login, R.id.tip));
        // The server's message is shown as it stands, and a failed login stores no session.
        assertEquals("Wrong user name or password", loginResult(PHONE, "wrong"));
        assertNull(AppPrefs.getInstance().getUserSessionId());
    }

    @Test
    public void notActivatedTipLinkResendsTheActivationMail() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        type(login, R.id.phone, "bob@example.com");
        type(login, R.id.password, "secret2");
        click(login, R.id.login);
        TextView tip = (TextView) login.findViewById(R.id.tip);
        waitFor(() -> tip.getText().length() > 0);
        // A not-activated account gets a fixed tip with a link instead of the server text; the
        // screen stays open.
        assertEquals(login.getString(R.string.login_not_activated), tip.getText().toString());
        assertFalse(login.isFinishing());
        clickSpan(tip);
        waitFor(() -> !tip.getText().toString().equals(login.getString(R.string.login_not_activated)));
        assertEquals("The activation mail was sent again to bob@example.com", tip.getText().toString());
        List<GradingServer.Mail> mails = server.outbox();
        // Exactly one message is expected, so the link sends one activation mail and nothing else.
        assertEquals(1, mails.size());
        assertEquals("activation", mails.get(0).kind);
        assertEquals("bob@example.com", mails.get(0).to);
    }

    @Test
    public void registerByPhoneWithSmsCodeLogsInAndOpensTheRules() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        RegisterActivity register = openRegister(login);
        String code = requestCode(register, "13912345678");
        TextView request = (TextView) register.findViewById(R.id.request_code);
        assertFalse(request.isEnabled());
        // After a code request, the button is disabled and counts down from 59.
        assertEquals(register.getString(R.string.register_send_again, 59), request.getText().toString());
        // Advances the main looper's clock past the countdown, which restores the text and enables
        // the button.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertEquals(register.getString(R.string.register_send_password), request.getText().toString());
        assertTrue(request.isEnabled());
        type(register, R.id.code, code);
        fillPasswords(register, "pass99", "pass99");
        // The agreement box must be ticked before register does anything, as the next test shows.
        register.findViewById(R.id.protocol).performClick();
        click(register, R.id.register);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("Registered", ShadowToast.getTextOfLatestToast());
        assertTrue(AppPrefs.getInstance().getUserSessionId() != null);
        // Hands login the register screen's OK result. As this is the new account's first login,
        // login then opens the rules.
        shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivity(), Activity.RESULT_OK, null);
        assertEquals(ProtocolActivity.class.getName(), started(login));
        assertEquals(MainActivity.class.getName(), loginResult("13912345678", "pass99"));
    }

    @Test
    public void registerRefusesBadInputAndAWrongCode() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        View button = register.findViewById(R.id.register);
        // The register button stays disabled until the agreement box is ticked.
        assertFalse(button.isEnabled());
        register.findViewById(R.id.protocol).performClick();
        assertTrue(button.isEnabled());
        // A short number is refused locally, before any code is requested.
        type(register, R.id.phone, "1391234");
        click(register, R.id.request_code);
        assertEquals(register.getString(R.string.login_wrong_phone), text(register, R.id.tip));
        String code = requestCode(register, "13912345678");
        // The order of checks is: password mismatch first, then an empty code.
        fillPasswords(register, "pass99", "pass98");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.register_unmatch_password), text(register, R.id.tip));
        fillPasswords(register, "pass99", "pass99");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.register_code_empty), text(register, R.id.tip));
        refuseWrongCode(register, code, R.id.register);
        // A refused code leaves no session.
        assertNull(AppPrefs.getInstance().getUserSessionId());
    }

    @Test
    public void registerByEmailRefusesABadAddressAndSendsAGoodOne() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        RegisterActivity register = openRegister(login);
        register.findViewById(R.id.by_email).performClick();
        // E-mail mode hides the SMS code row.
        assertEquals(View.GONE, register.findViewById(R.id.line_code).getVisibility());
        register.findViewById(R.id.protocol).performClick();
        fillPasswords(register, "pass99", "pass99");
        // An address with no dot after the "@" is refused by the form.
        type(register, R.id.email, "carol@example");
        click(register, R.id.register);
        assertEquals(register.getString(R.string.login_wrong_email), text(register, R.id.tip));
        type(register, R.id.email, "carol@example.com");
        click(register, R.id.register);
        waitFor(register::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(register).getResultCode());
        assertEquals("activation", server.outbox().get(0).kind);
        assertEquals("carol@example.com", server.outbox().get(0).to);
        // Login gets register's result intent so it can show the activation hint. It stays open
        // because the account is not active yet.
        shadowOf(login).receiveResult(shadowOf(login).peekNextStartedActivity(), Activity.RESULT_OK,
                shadowOf(register).getResultIntent());
        assertTrue(text(login, R.id.tip).startsWith("Registered. Open the link"));
        assertFalse(login.isFinishing());
    }

    @Test
    public void registerByEmailSavesTheAddressAsTheUserName() throws Exception {
        // Drives the request struct directly, with no screen involved.
        StructRegister register = new StructRegister();
        register.setRegisterInfo("dave@example.com", "pass99");
        register.request();
        // isReturned is true on success or on error, so the wait ends either way and the assert
        // decides.
        waitFor(register::isReturned);
        assertEquals("dave@example.com", AppPrefs.getInstance().getUsername());
    }

    @Test
    public void agreementLinkOpensTheAgreement() throws Exception {
        RegisterActivity register = open(RegisterActivity.class);
        // The span in the agreement text starts AgreementActivity. That intent is then used to
        // open it here.
        clickSpan((TextView) register.findViewById(R.id.protocol));
        Intent intent = shadowOf(register).getNextStartedActivity();
        assertEquals(AgreementActivity.class.getName(), intent.getComponent().getClassName());
        AgreementActivity agreement = open(AgreementActivity.class, intent);
        waitFor(() -> text(agreement, R.id.content).length() > 0);
        assertEquals("User agreement", text(agreement, R.id.actionbar_title));
        assertTrue(text(agreement, R.id.content).startsWith("By registering"));
        // The agreement screen puts its title in the action bar and hides the separate title view.
        assertEquals(View.GONE, agreement.findViewById(R.id.title).getVisibility());
    }

    @Test
    public void rulesScreenShowsTheRulesThenGoesHome() throws Exception {
        login(PHONE, PASSWORD);
        ProtocolActivity protocol = open(ProtocolActivity.class);
        waitFor(() -> text(protocol, R.id.content).length() > 0);
        assertEquals("Exam rules", text(protocol, R.id.actionbar_title));
        assertEquals("Grading regulations", text(protocol, R.id.title));
        // Walks up three parents from the content to the column; its last child is the button that
        // goes home. This depends on the layout's nesting.
        ViewGroup column = (ViewGroup) ((ViewGroup) protocol.findViewById(R.id.content).getParent().getParent()).getParent();
        column.getChildAt(column.getChildCount() - 1).performClick();
        assertEquals(MainActivity.class.getName(), started(protocol));
        assertTrue(protocol.isFinishing());
    }

    @Test
    public void findPasswordByPhoneSetsTheNewPassword() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.find_password);
        FindPasswordActivity find = open(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        String code = requestCode(find, PHONE);
        type(find, R.id.password, "newpass1");
        type(find, R.id.code, code);
        click(find, R.id.confirm);
        waitFor(find::isFinishing);
        assertEquals("The password was reset", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password proves the reset reached the server.
        login(PHONE, "newpass1");
    }

    @Test
    public void findPasswordByEmailMailsAResetLink() throws Exception {
        LoginActivity login = open(LoginActivity.class);
        click(login, R.id.find_password);
        FindPasswordActivity find = open(FindPasswordActivity.class, shadowOf(login).getNextStartedActivity());
        find.findViewById(R.id.by_email).performClick();
        type(find, R.id.email, "alice@example.com");
        click(find, R.id.confirm);
        waitFor(find::isFinishing);
        assertEquals("A mail to reset the password was sent to alice@example.com", ShadowToast.getTextOfLatestToast());
        assertEquals("reset", server.outbox().get(0).kind);
        assertEquals("alice@example.com", server.outbox().get(0).to);
    }

    @Test
    public void findPasswordRefusesBadInputAndAWrongCode() throws Exception {
        FindPasswordActivity find = open(FindPasswordActivity.class);
        type(find, R.id.phone, "138");
        click(find, R.id.request_code);
        assertEquals(find.getString(R.string.login_wrong_phone), text(find, R.id.tip));
        String code = requestCode(find, PHONE);
        type(find, R.id.password, "newpass1");
        click(find, R.id.confirm);
        assertEquals(find.getString(R.string.register_code_empty), text(find, R.id.tip));
        // After the wrong code, the old password still works, so nothing was reset.
        refuseWrongCode(find, code, R.id.confirm);
        login(PHONE, PASSWORD);
        // The same screen is switched to e-mail mode, where an address with nothing after the "@"
        // is refused.
        find.findViewById(R.id.by_email).performClick();
        type(find, R.id.email, "alice@");
        click(find, R.id.confirm);
        assertEquals(find.getString(R.string.login_wrong_email), text(find, R.id.tip));
    }
}
