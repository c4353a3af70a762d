/*
 * Builds a profile edit request. Every setter stores one value and puts the status back to
 * Status_Init. getParams sends only the values that were set: strings when they are non-null, and
 * sex when it differs from StructUserInfo.SEX_UNDEFINE. The avatar comes from a file when one was
 * set, or else from a bitmap compressed to JPEG in memory. setPhoto(Drawable) first draws the
 * drawable into a new bitmap, which then follows the bitmap path.
 */
package tv.galsania.onlinegrading.struct.impl;

import android.graphics.Bitmap;
import android.graphics.Bitmap.Config;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;

import com.loopj.android.http.RequestParams;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;

import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructUpdateUserInfo extends StructBase {
    private String mNick;
    private String mArea;
    /**
     * The int default of 0 equals SEX_UNDEFINE, so sex is left out until setSex gives it another
     * value.
     */
    private int mSex;
    private String mBirthday;
    private String mTruename;
    private Bitmap mFace;
    /**
     * This is set only from a file that exists when setPhoto(File) is called.
     */
    private File mFaceFile;
    private String mEmail;

    @SuppressWarnings("unused")
    private int mProfessional; // 从事行业ID
    @SuppressWarnings("unused")
    private String mSchool;    // 毕业学校
    @SuppressWarnings("unused")
    private int mLevel;        // 学历ID
    @SuppressWarnings("unused")
    private String mHeadImageUrl; // 默认头像地址

    @Override
    protected String getRequestUrl() {
        return ApiUrls.getEditUserInfoUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();

        if (mNick != null) {
            params.put("nickname", mNick);
        }

        if (mArea != null) {
            params.put("address", mArea);
        }

        if (mSex != StructUserInfo.SEX_UNDEFINE) {
            params.put("sex", mSex);
        }

        if (mBirthday != null) {
            params.put("birthday", mBirthday);
        }

        if (mTruename != null) {
            params.put("truename", mTruename);
        }

        // The avatar is uploaded from mFaceFile, else from mFace as a JPEG. A FileNotFoundException
        // is printed and the other fields still go out.
        if (mFaceFile != null) {
            try {
                params.put("avatar", mFaceFile, "image/jpg");
            } catch (FileNotFoundException e) {
                e.printStackTrace();
            }
        } else if (mFace != null) {
            // The bitmap is compressed at full JPEG quality into memory and sent under the file
            // name avatar.jpg.
            params.put("avatar", getImageInputStream(mFace), "avatar.jpg", "image/jpg");
        }

        if (mEmail != null) {
            params.put("email", mEmail);
        }

        return params;
    }

    public void setNick(String s) {
        mNick = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setArea(String s) {
        mArea = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setSex(int s) {
        mSex = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setBirthday(String s) {
        mBirthday = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setTruename(String s) {
        mTruename = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setPhoto(Bitmap bitmap) {
        // An earlier file still wins in getParams, because setting a bitmap does not clear
        // mFaceFile.
        mFace = bitmap;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setPhoto(Drawable drawable) {
        // The drawable is rendered at once, so later changes to it do not reach the upload.
        mFace = drawable2Bitmap(drawable);
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setPhoto(File file) {
        // A missing file leaves mFaceFile as it was. For example, an existing file followed by a
        // missing one keeps the first file, though the status is still reset.
        if (file.exists()) {
            mFaceFile = file;
        }
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setHeadImageUrl(String url) {
        mHeadImageUrl = url;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    private InputStream getImageInputStream(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // The whole JPEG is held in a byte array, so memory use grows with the image size.
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
        return new ByteArrayInputStream(bos.toByteArray());
    }

    public Bitmap drawable2Bitmap(Drawable drawable) {

        // A non-opaque drawable gets ARGB_8888 so that alpha is kept, while an opaque one gets
        // RGB_565 at 2 bytes per pixel. The intrinsic width and height must be positive, because
        // createBitmap rejects sizes of zero or below, such as the -1 a ColorDrawable reports.
        Bitmap bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(),
                drawable.getOpacity() != PixelFormat.OPAQUE ? Config.ARGB_8888 : Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // draw paints into the drawable's bounds, so the bounds are set to the full bitmap first,
        // or the image could come out clipped or empty.
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    public void setEmail(String s) {
        mEmail = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setProfessional(int s) {
        mProfessional = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setSchool(String s) {
        mSchool = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }

    public void setLevel(int s) {
        mLevel = s;
        setStatus(BaseStruct.RequestStatus.Status_Init);
    }
}
