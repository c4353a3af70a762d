package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import jalrovio.imagecropper.ImageCropper;
import kankan.wheel.widget.WheelView;
import tv.galsania.onlinegrading.activity.BindEmailActivity;
import tv.galsania.onlinegrading.activity.BindPhoneActivity;
import tv.galsania.onlinegrading.activity.ChangePasswordActivity;
import tv.galsania.onlinegrading.activity.CropActivity;
import tv.galsania.onlinegrading.activity.PersonalActivity;
import tv.galsania.onlinegrading.activity.ProfileActivity;
import tv.galsania.onlinegrading.standin.GradingServer;
import tv.galsania.onlinegrading.struct.impl.StructUpdateUserInfo;
import tv.galsania.onlinegrading.struct.impl.StructUserInfo;

public class PersonalDataTest extends AppTestCase {

    /** Logs in, taps an entry of the personal screen and opens the screen it starts. */
    private <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
        // Every screen reached this way needs a session, so login comes first.
        login(PHONE, PASSWORD);
        return next(Robolectric.buildActivity(PersonalActivity.class).setup().get(), entry, screen);
    }

    /** Taps a view of a screen and opens the screen that tap starts. */
    private static <T extends Activity> T next(Activity from, int view, Class<T> screen) {
        from.findViewById(view).performClick();
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        // The target screen is built directly from the captured intent, so it sees the same
        // extras.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private ProfileActivity profile() throws Exception {
        ProfileActivity profile = open(R.id.profile, ProfileActivity.class);
        // A filled nickname shows the profile has loaded.
        waitFor(() -> text(profile, R.id.nick).length() > 0);
        return profile;
    }

    /** The profile as the server now holds it, fetched by the app's own request. */
    private static StructUserInfo.StructBean.DataBean stored() throws Exception {
        StructUserInfo info = new StructUserInfo();
        // The request uses the session already logged in and returns the server's current copy.
        info.request();
        waitFor(info::isReturned);
        return info.mBean.datas;
    }

    @Test
    public void changePassword() throws Exception {
        ChangePasswordActivity screen = open(R.id.password, ChangePasswordActivity.class);
        type(screen, R.id.password, PASSWORD);
        type(screen, R.id.new_password, "newsecret");
        click(screen, R.id.ok);
        waitFor(screen::isFinishing);
        assertEquals("The password was changed", ShadowToast.getTextOfLatestToast());
        // Logging in with the new password confirms the server stored it.
        login(PHONE, "newsecret");
    }

    @Test
    public void passwordRules() throws Exception {
        ChangePasswordActivity screen = open(R.id.password, ChangePasswordActivity.class);
        // With both fields empty, the first rule reported is the missing current password; the
        // empty new password is reported next.
        click(screen, R.id.ok);
        assertEquals(screen.getString(R.string.password_origin), text(screen, R.id.tip));
        type(screen, R.id.password, "wrong");
        click(screen, R.id.ok);
        assertEquals(screen.getString(R.string.password_new_empty), text(screen, R.id.tip));
        type(screen, R.id.new_password, "newsecret");
        click(screen, R.id.ok);
        // Only the server can tell that the current password is wrong, so this tip arrives later
        // and the screen stays open.
        waitFor(() -> text(screen, R.id.tip).equals("The current password is wrong"));
        assertFalse(screen.isFinishing());
        // The old password still works, so the refused change left it untouched.
        login(PHONE, PASSWORD);
    }

    @Test
    public void editProfile() throws Exception {
        ProfileActivity screen = profile();
        assertEquals("Alice Wang", text(screen, R.id.truename));
        assertEquals("1985-04-12", text(screen, R.id.birth));
        type(screen, R.id.nick, "Ally");
        type(screen, R.id.truename, "Alice Li");
        click(screen, R.id.sex_male);
        click(screen, R.id.birth);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from 0, so month 0 is January and the field shows "1990-01-31".
        picker.updateDate(1990, 0, 31);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("1990-01-31", text(screen, R.id.birth));
        click(screen, R.id.save);
        waitFor(() -> screen.getString(R.string.profile_modify_success).equals(ShadowToast.getTextOfLatestToast()));

        StructUserInfo.StructBean.DataBean user = stored();
        assertEquals("Ally", user.nickname);
        assertEquals("Alice Li", user.truename);
        // Choosing male is stored as sex 1.
        assertEquals(1, user.sex);
        assertEquals("1990-01-31", user.birthday);
    }

    @Test
    public void birthdayPickerOpensWhenTheProfileDidNotLoad() throws Exception {
        ProfileActivity screen = Robolectric.buildActivity(ProfileActivity.class).setup().get();
        // Without a login the profile load fails with a toast, yet the birthday picker must still
        // open.
        waitFor(() -> ShadowToast.shownToastCount() > 0);
        click(screen, R.id.birth);
        assertTrue(ShadowDialog.getLatestDialog() instanceof DatePickerDialog);
    }

    /** A real image file as a gallery or camera would leave it. */
    private static void write(File file, int width, int height) throws Exception {
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    /** Answers the picker or camera as the system would, then crops on the crop screen and hands its result back. */
    private static void crop(ProfileActivity screen, int request, Intent answer) {
        // The profile screen first asks the picker or camera with the given request code; once
        // answered with RESULT_OK, it starts the crop request (REQUEST_CROP), and the crop
        // screen's own result code and intent are passed back.
        ShadowActivity.IntentForResult asked = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(request, asked.requestCode);
        shadowOf(screen).receiveResult(asked.intent, Activity.RESULT_OK, answer);
        ShadowActivity.IntentForResult cropping = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ImageCropper.REQUEST_CROP, cropping.requestCode);
        CropActivity crop = Robolectric.buildActivity(CropActivity.class, cropping.intent).setup().get();
        click(crop, R.id.btn_done);
        shadowOf(screen).receiveResult(cropping.intent, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
    }

    @Test
    public void changeAvatarFromAlbum() throws Exception {
        ProfileActivity screen = profile();
        click(screen, R.id.change_face);
        ShadowDialog.getLatestDialog().findViewById(R.id.select_image).performClick();
        File picked = new File(screen.getCacheDir(), "picked.png");
        write(picked, 120, 80);
        // A 120×80 picture comes back as an 80×80 avatar: the crop keeps a square the size of the
        // shorter side.
        crop(screen, ImageCropper.REQUEST_PICK, new Intent().setData(Uri.fromFile(picked)));
        click(screen, R.id.save);
        waitFor(() -> screen.getString(R.string.profile_modify_success).equals(ShadowToast.getTextOfLatestToast()));

        try (InputStream in = new URL(stored().avatar).openStream()) {
            Bitmap avatar = BitmapFactory.decodeStream(in);
            assertEquals(80, avatar.getWidth());
            assertEquals(80, avatar.getHeight());
        }
    }

    @Test
    public void avatarSetAsABitmapIsUploaded() throws Exception {
        login(PHONE, PASSWORD);
        StructUpdateUserInfo update = new StructUpdateUserInfo();
        // A 30×40 bitmap is set directly; its width of 30 survives the upload.
        update.setPhoto(Bitmap.createBitmap(30, 40, Bitmap.Config.ARGB_8888));
        update.request();
        waitFor(update::isReturned);
        try (InputStream in = new URL(stored().avatar).openStream()) {
            assertEquals(30, BitmapFactory.decodeStream(in).getWidth());
        }
    }

    @Test
    public void cameraPhotoIsCroppedSquare() throws Exception {
        ProfileActivity screen = profile();
        click(screen, R.id.face);
        ShadowDialog.getLatestDialog().findViewById(R.id.take_picture).performClick();
        Intent camera = shadowOf(screen).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // The camera writes to the file named by EXTRA_OUTPUT, so the answer is null; a 60×90
        // photo becomes a 60×60 face whose file path is kept as the view tag.
        write(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()), 60, 90);
        crop(screen, ImageCropper.REQUEST_CAPTURE, null);
        Bitmap face = BitmapFactory.decodeFile((String) screen.findViewById(R.id.face).getTag());
        assertEquals(60, face.getWidth());
        assertEquals(60, face.getHeight());
    }

    @Test
    public void chooseLocation() throws Exception {
        ProfileActivity screen = profile();
        click(screen, R.id.address);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        WheelView province = (WheelView) dialog.findViewById(R.id.provice);
        WheelView city = (WheelView) dialog.findViewById(R.id.city);
        WheelView area = (WheelView) dialog.findViewById(R.id.area);
        // These wheel positions give the province, city and district text checked below.
        province.setCurrentItem(2);
        city.setCurrentItem(1);
        area.setCurrentItem(2);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("广东省 深圳市 南山区", text(screen, R.id.address));
        click(screen, R.id.save);
        waitFor(() -> screen.getString(R.string.profile_modify_success).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(text(screen, R.id.address), stored().address);
    }

    @Test
    public void bindPhone() throws Exception {
        BindPhoneActivity screen = next(profile(), R.id.phone, BindPhoneActivity.class);
        type(screen, R.id.phone, "13700000007");
        click(screen, R.id.request_code);
        // The code is mailed to the phone number through the server outbox.
        waitFor(() -> code("13700000007") != null);
        type(screen, R.id.code, code("13700000007"));
        click(screen, R.id.ok);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals("The phone number 13700000007 is bound", ShadowToast.getTextOfLatestToast());
        login("13700000007", PASSWORD);
    }

    private String code(String phone) {
        // Returns the digits of the first mail to the phone, or null until one exists.
        for (GradingServer.Mail mail : server.outbox()) {
            if (mail.to.equals(phone)) {
                return mail.text.replaceAll("\\D", "");
            }
        }
        return null;
    }

    @Test
    public void bindPhoneRules() throws Exception {
        BindPhoneActivity screen = next(profile(), R.id.phone, BindPhoneActivity.class);
        // A seven-digit number is refused before any code is requested.
        type(screen, R.id.phone, "1370000");
        click(screen, R.id.request_code);
        assertEquals(screen.getString(R.string.login_wrong_phone), text(screen, R.id.tip));
        type(screen, R.id.phone, "13700000007");
        click(screen, R.id.ok);
        assertEquals(screen.getString(R.string.register_code_empty), text(screen, R.id.tip));
        click(screen, R.id.request_code);
        waitFor(() -> code("13700000007") != null);
        // Picks a six-digit code sure to differ from the one sent.
        type(screen, R.id.code, "000000".equals(code("13700000007")) ? "111111" : "000000");
        click(screen, R.id.ok);
        waitFor(() -> text(screen, R.id.tip).equals("Wrong verification code"));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void bindEmail() throws Exception {
        BindEmailActivity screen = next(profile(), R.id.email, BindEmailActivity.class);
        type(screen, R.id.email, "ally@example");
        click(screen, R.id.ok);
        assertEquals(screen.getString(R.string.login_wrong_email), text(screen, R.id.tip));
        // An empty outbox shows the malformed address sent nothing.
        assertTrue(server.outbox().isEmpty());
        type(screen, R.id.email, "ally@example.com");
        click(screen, R.id.ok);
        waitFor(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        List<GradingServer.Mail> sent = server.outbox();
        assertEquals("ally@example.com", sent.get(0).to);
        // Opening the mailed link completes the binding, after which the server holds the new
        // email.
        new URL(sent.get(0).link).openStream().close();
        assertEquals("ally@example.com", stored().email);
    }
}
