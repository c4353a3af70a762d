/*
 * Builds an add-or-edit request for an examinee record. Callers set any subset of fields through
 * the setters. getRequestUrl chooses the edit URL when an eid is set and the add URL when it is
 * not. getParams sends only the fields that were set, so a partial edit leaves the other fields
 * out of the form. The photo is sent as a file part of type image/jpg, and the mailing country
 * goes under the key ctid.
 */
package tv.galsania.onlinegrading.struct.impl;

import com.loopj.android.http.RequestParams;

import java.io.File;

import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.ui.ApiUrls;

public class StructSetStudent extends StructBase {
    private String eid;
    private String truename;
    /**
     * The int default of 0 means unset, and getParams leaves 0 out.
     */
    private int sex;            // 0：未设置1：男2：女
    private String idcard;
    private String phone;
    private String nationality;    // 国籍
    private String ethnic;        // 民族
    private String birthday;       // 生日
    private String address;        // 地址
    private File photo;
    private String mailCountry;        // 邮寄国家ID

    public void setEid(String eid) {
        this.eid = eid;
    }

    public void setTruename(String truename) {
        this.truename = truename;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public void setNationality(String s) {
        this.nationality = s;
    }

    public void setEthnic(String s) {
        this.ethnic = s;
    }

    public void setPhoto(File photo) {
        this.photo = photo;
    }

    public File getPhoto() {
        return photo;
    }

    public void setPhone(String s) {
        this.phone = s;
    }

    public void setBirthday(String s) {
        this.birthday = s;
    }

    public void setAddress(String s) {
        this.address = s;
    }

    public void setMailCountry(String s) {
        this.mailCountry = s;
    }

    @Override
    protected String getRequestUrl() {
        // A null eid selects the add endpoint. A set eid selects the edit endpoint and is also
        // sent as a field.
        return eid == null ? ApiUrls.getAddExamineeUrl(getSessionId()) : ApiUrls.getEditExamineeUrl(getSessionId());
    }

    @Override
    protected RequestParams getParams() {
        RequestParams params = new RequestParams();

        if (eid != null) {
            params.put("eid", eid);
        }

        if (truename != null) {
            params.put("truename", truename);
        }

        // For example, setSex(2) sends sex=2, while never calling setSex sends no sex field at
        // all.
        if (sex != 0) {
            params.put("sex", sex);
        }

        if (idcard != null) {
            params.put("idcard", idcard);
        }

        if (nationality != null) {
            params.put("nationality", nationality);
        }

        if (ethnic != null) {
            params.put("ethnic", ethnic);
        }

        if (phone != null) {
            params.put("phone", phone);
        }

        if (birthday != null) {
            params.put("birthday", birthday);
        }

        if (address != null) {
            params.put("address", address);
        }

        if (photo != null) {
            try {
                // If attaching the file throws, the trace is printed and the form is returned
                // without the photo, so the request still carries the other fields.
                params.put("photo", photo, "image/jpg");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (mailCountry != null) {
            // The server key is ctid, the same name StructStudentInfo reads back for the mailing
            // country.
            params.put("ctid", mailCountry);
        }

        return params;
    }

}
