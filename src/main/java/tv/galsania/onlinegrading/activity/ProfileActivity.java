/*
 * Lets the user view and edit their profile. StructUserInfo loads the data into the views. Edits
 * come from dialogs (face, location, birth date) and from phone and email child screens, and save
 * collects the fields into StructUpdateUserInfo. Both structs report to onResult, which routes to
 * showUserInfo or handleUpdateResult. Each of these steps on its struct's state: lazy sends the
 * request, new shows or reloads data, and error shows a toast. After an update goes through, user
 * info is requested again so the screen shows the stored values. Dialog choices arrive through
 * EventBus onEvent methods, with registration paired across create and destroy.
 */
package tv.galsania.onlinegrading.activity;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.squareup.picasso.Picasso;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import roboguice.context.event.OnCreateEvent;
import roboguice.context.event.OnDestroyEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import jalrovio.imagecropper.ImageCropper;
import jalrovio.util.FileUtil;
import jalrovio.util.LogUtil;
import de.greenrobot.event.EventBus;
import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.dialog.ChangeFaceDialog;
import tv.galsania.onlinegrading.dialog.LocationPickerDialog;
import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.impl.StructUpdateUserInfo;
import tv.galsania.onlinegrading.struct.impl.StructUserInfo;
import tv.galsania.onlinegrading.widget.LoadingProgress;

/**
 * 修改个人资料
 */
@ContentView(R.layout.activity_profile)
public class ProfileActivity extends BusBaseActivity implements BaseStruct.ResultListener {

    /**
     * Request codes for the bind screens; onActivityResult hands every result to the image cropper
     * and does not check these codes itself.
     */
    private final static int REQUEST_PHONE = 1;
    private final static int REQUEST_EMAIL = 2;

    @InjectView(R.id.sex)
    RadioGroup sexGroup;
    @InjectView(R.id.nick)
    TextView nickView;
    @InjectView(R.id.address)
    TextView addressView;
    @InjectView(R.id.birth)
    TextView birthView;
    @InjectView(R.id.face)
    ImageView faceView;
    @InjectView(R.id.email)
    TextView emailView;
    @InjectView(R.id.phone)
    TextView phoneView;
    @InjectView(R.id.truename)
    TextView truenameView;
    @InjectView(R.id.wait)
    LoadingProgress loadingView;

    StructUserInfo userInfo = new StructUserInfo();
    StructUpdateUserInfo updateUserInfo = new StructUpdateUserInfo();

    /**
     * Crops picked or captured photos; its output goes to a temp file set up on create, and the
     * result comes back through onActivityResult.
     */
    private ImageCropper imageCropper = new ImageCropper();

    private DatePickerDialog.OnDateSetListener dateListener = new ProfileDateSetListener(this);

    private void onCreateEvent(@Observes OnCreateEvent event) {
        EventBus.getDefault().register(this);
        setTitleRes(R.string.profile_title);

        // Crops to a 1:1 square, written to the "temp" file the cropper later returns as a URI.
        imageCropper.setAspectRatio(1, 1).setOutputPath(FileUtil.getTempFile(this, "temp", true)
                .getAbsolutePath());
        userInfo.addOnResultListener(this);
        updateUserInfo.addOnResultListener(this);
        // Enters the state check with no description, which sends the first load when the struct
        // reports lazy.
        showUserInfo(null);
    }

    private void onDestroyEvent(@Observes OnDestroyEvent event) {
        EventBus.getDefault().unregister(this);
        userInfo.removeOnResultListener(this);
        updateUserInfo.removeOnResultListener(this);
    }

    /**
     * Save calls this with null. Lazy sends the collected update and shows the loader. Error shows
     * the description, or the generic network message when there is none. New means the update
     * went through, so user info is fetched again.
     */
    private void handleUpdateResult(String description) {
        if (updateUserInfo.isLazy()) {
            updateUserInfo.request();
            loadingView.show();
        } else if (updateUserInfo.isError()) {
            Toast.makeText(this, description == null ? getString(R.string.error_network)
                    : description, Toast.LENGTH_SHORT).show();
            loadingView.hide();
        } else if (updateUserInfo.isNew()) {
            loadingView.show();
            userInfo.request();
        }
    }

    /**
     * Lazy starts the load, new fills the views from the bean, and error shows a toast. Any
     * exception while filling is caught at the outer level, so a failure stops the remaining
     * fields but not the screen.
     */
    private void showUserInfo(String description) {
        if (userInfo.isLazy()) {
            loadingView.show();
            userInfo.request();
        } else if (userInfo.isNew()) {
            try {
                loadingView.hide();
                try {
                    // The image load has its own catch, so a failing image request does not skip
                    // the text fields below.
                    Picasso.with(this).load(userInfo.mBean.datas.avatar)
                            .resize(faceView.getMeasuredWidth(), faceView.getMeasuredHeight())
                            .placeholder(R.drawable.face_default)
                            .into(faceView);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                nickView.setText(userInfo.mBean.datas.nickname);
                emailView.setText(userInfo.mBean.datas.email);
                phoneView.setText(userInfo.mBean.datas.phone);
                truenameView.setText(userInfo.mBean.datas.truename);
                addressView.setText(userInfo.mBean.datas.address);
                // 1 checks male, 2 checks female; any other value leaves the group's current check
                // alone.
                if (userInfo.mBean.datas.sex == 1) {
                    sexGroup.check(R.id.sex_male);
                } else if (userInfo.mBean.datas.sex == 2) {
                    sexGroup.check(R.id.sex_female);
                }
                // Parsing then formatting normalises the text, e.g. "1990-1-5" becomes
                // "1990-01-05". A null or unparseable birthday throws into the outer catch; since
                // this runs last, the other fields are already set.
                SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                Date date = birthFormat.parse(userInfo.mBean.datas.birthday);
                birthView.setText(birthFormat.format(date));
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (userInfo.isError()) {
            loadingView.hide();
            Toast.makeText(this, description == null ? getString(R.string.error_network)
                    : description, Toast.LENGTH_SHORT).show();
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.face:
            case R.id.change_face:
                new ChangeFaceDialog(this, ChangeFaceDialog.TYPE_IMAGE).show();
                break;
            case R.id.address: {
                LocationPickerDialog dialog = new LocationPickerDialog(this);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            break;
            case R.id.birth: {
                Date date = null;
                try {
                    String birth = userInfo.mBean.datas.birthday;//yyyy-MM-dd
                    SimpleDateFormat birthFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                    date = birthFormat.parse(birth);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // If the birthday is not loaded, missing or did not parse, the picker opens on
                // today's date.
                // Calendar.MONTH is zero-based, as DatePickerDialog expects.
                Calendar calendar = Calendar.getInstance();
                if (date != null) {
                    calendar.setTime(date);
                }
                DatePickerDialog dialog = new DatePickerDialog(this, dateListener, calendar.get(Calendar.YEAR),
                        calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(true);
                dialog.show();
            }
            break;
            case R.id.phone:
                startActivityForResult(new Intent(this, BindPhoneActivity.class), REQUEST_PHONE);
                break;
            case R.id.email:
                startActivityForResult(new Intent(this, BindEmailActivity.class), REQUEST_EMAIL);
                break;
            case R.id.save:
                // With nothing checked the id is -1, which matches neither button and is sent as
                // sex 0.
                int sex = sexGroup.getCheckedRadioButtonId();
                updateUserInfo.setNick(nickView.getText().toString());
                updateUserInfo.setSex(sex == R.id.sex_male ? 1 : (sex == R.id.sex_female ? 2 : 0));
                updateUserInfo.setArea(addressView.getText().toString());
                updateUserInfo.setBirthday(birthView.getText().toString());
                // The tag is only set after a crop in onActivityResult, so a photo is sent only
                // when a new one was chosen.
                if (faceView.getTag() != null) {
                    updateUserInfo.setPhoto(new File((String) faceView.getTag()));
                }
                updateUserInfo.setTruename(truenameView.getText().toString());
                // Sends the update only if the struct is lazy; in the new state this just reloads
                // user info.
                handleUpdateResult(null);
                break;
        }
    }

    /**
     * The dialog's choice opens the camera or the gallery through the cropper; the image returns
     * via onActivityResult.
     */
    public void onEvent(ChangeFaceDialog.ChangeFaceEvent event) {
        if (event.type == ChangeFaceDialog.ACTION_TAKE_PICTURE) {
            imageCropper.takePicture(this);
        } else if (event.type == ChangeFaceDialog.ACTION_SELECT_IMAGE) {
            imageCropper.pickFromFile(this);
        }
    }

    public void onEvent(LocationPickerDialog.SelectedLocation event) {
        // E.g. province "A", city "B" and a null area give "A B"; with area "C" it becomes "A B
        // C".
        String location = event.province + " " + event.city;
        if (event.area != null) {
            location += (" " + event.area);
        }
        addressView.setText(location);
    }

    @Override
    public void onResult(BaseStruct struct, BaseStruct.ResultCode resultCode, String description) {
        // Routes by struct identity, since both structs share this listener.
        if (struct == userInfo) {
            showUserInfo(description);
            // The success toast appears only when this reload follows an update that reached the
            // new state.
            if (updateUserInfo.isNew() && resultCode == BaseStruct.ResultCode.Success) {
                Toast.makeText(this, R.string.profile_modify_success, Toast.LENGTH_SHORT).show();
            }
        } else if (struct == updateUserInfo) {
            handleUpdateResult(description);
        }

        // Any failure from either struct also shows the raw description.
        if (resultCode != BaseStruct.ResultCode.Success) {
            Toast.makeText(this, description, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        LogUtil.verbose("ProfileActivity", "requestCode:" + requestCode + ", resultCode:" + resultCode +
                ",info:" + (data == null ? "" : data.toString()));
        // Every result, including those from the bind screens, goes to the cropper; a non-null URI
        // means a crop finished.
        Uri uri = imageCropper.handleResult(this, requestCode, resultCode, data);
        if (uri != null) {
            try {
                Picasso.with(this).load(uri)
                        .resize(faceView.getMeasuredWidth(), faceView.getMeasuredHeight())
                        .placeholder(R.drawable.face_default)
                        .into(faceView);
                // The encoded path is kept as the tag, which save reads back as the photo file
                // path.
                faceView.setTag(uri.getEncodedPath());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
