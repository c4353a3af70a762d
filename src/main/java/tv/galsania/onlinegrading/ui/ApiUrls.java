/*
 * Builds the full request URLs the app sends to the grading server. The host is picked once, when
 * the class loads, from AppConfig.isYxServer(), and every route constant is that host plus a
 * urlparam query naming the server action. Most getters append their own query values first and
 * then the shared tail from appendCommonParams, which reads the device id, app version and channel
 * from AppPrefs, so AppPrefs must be initialised before any such getter runs. The notify URLs and
 * the app key URL are returned bare, with no common parameters.
 */
package tv.galsania.onlinegrading.ui;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class ApiUrls {
    /**
     * Only BASE_URL reads these two hosts, and every route below is built from BASE_URL, never
     * from a host directly.
     */
    private static final String YX_HOST = "http://primary.grading.example/";
    private static final String SECONDARY_HOST = "http://secondary.grading.example/";
    /**
     * Resolved in the static initialiser, so the server choice is fixed for the life of the
     * process; changing what AppConfig.isYxServer() returns afterwards does not move any URL
     * already built into the constants below.
     */
    private static final String BASE_URL = AppConfig.isYxServer() ? YX_HOST: SECONDARY_HOST;
    /**
     * The notify URLs are script paths with no query string, unlike the urlparam routes, and are
     * public as well as exposed through getters.
     */
    public static final String NOTIFY_URL = BASE_URL + "notify_yx.php";
    public static final String NOTIFY_WX_URL = BASE_URL + "notify_yx_wx.php";
    /**
     * Every route from here on already opens the query string with ?urlparam=, which is why all
     * parameters appended in this class start with &.
     */
    private static final String CONFIG_URL = BASE_URL + "?urlparam=together/index/config";
    private static final String INIT_APPKEY_URL = BASE_URL + "?urlparam=user/login/initappkey";
    private static final String APP_LOGIN_URL = BASE_URL + "?urlparam=yx/index/applogin";
    private static final String WEIXIN_LOGIN_URL = BASE_URL + "?urlparam=user/login/androidbyweixin";
    private static final String REG_PHONE_URL = BASE_URL + "?urlparam=yx/index/regphone";
    private static final String REG_EMAIL_URL = BASE_URL + "?urlparam=yx/index/regemail";
    private static final String SEND_CODE_URL = BASE_URL + "?urlparam=yx/index/sendcode";
    private static final String GET_PWD_PHONE_URL = BASE_URL + "?urlparam=yx/index/getpwdbyphone";
    private static final String GET_PWD_EMAIL_URL = BASE_URL + "?urlparam=yx/index/getpwdbyemail";
    private static final String EDIT_PASSWORD_URL = BASE_URL + "?urlparam=yx/index/editpassword";
    private static final String SEND_EMAIL_AGAIN_URL = BASE_URL + "?urlparam=yx/index/sendemailagain";
    private static final String BIND_PHONE_URL = BASE_URL + "?urlparam=yx/index/bindingphone";
    private static final String BIND_EMAIL_URL = BASE_URL + "?urlparam=yx/index/bindingemail";
    private static final String LOGOUT_URL = BASE_URL + "?urlparam=yx/index/logout";
    private static final String GET_USER_INFO_URL = BASE_URL + "?urlparam=yx/index/getuserinfo";
    private static final String EDIT_USER_INFO_URL = BASE_URL + "?urlparam=yx/index/edituserinfo";
    private static final String EXAMINEE_INFO_URL = BASE_URL + "?urlparam=yx/index/examineeinfo";
    private static final String ADD_EXAMINEE_URL = BASE_URL + "?urlparam=yx/index/addexaminee";
    private static final String EDIT_EXAMINEE_URL = BASE_URL + "?urlparam=yx/index/editexaminee";
    private static final String GET_COUNTRY_URL = BASE_URL + "?urlparam=yx/index/getcountry";
    private static final String GET_ETHNIC_URL = BASE_URL + "?urlparam=yx/index/getethnic";
    private static final String EXAMINEE_LIST_URL = BASE_URL + "?urlparam=yx/index/examineelist";
    private static final String EXAM_HISTORY_URL = BASE_URL + "?urlparam=yx/index/examhistory";
    private static final String GET_SUBJECT_URL = BASE_URL + "?urlparam=yx/index/getsubject";
    private static final String GET_SUBLEVEL_URL = BASE_URL + "?urlparam=yx/index/getsublevel";
    private static final String GET_POSTAGE_URL = BASE_URL + "?urlparam=yx/index/getpostage";
    private static final String EXAM_INFO_URL = BASE_URL + "?urlparam=yx/index/examinfo";
    private static final String ALREADY_APPLY_EXAMINEE_URL = BASE_URL + "?urlparam=yx/index/alreadyapplyexaminee";
    private static final String SUBMIT_VIDEO_INFO_URL = BASE_URL + "?urlparam=yx/index/submitvideoinfo";
    private static final String GET_NEWS_URL = BASE_URL + "?urlparam=yx/index/getnews";
    private static final String NEWS_DETAIL_URL = BASE_URL + "?urlparam=yx/index/newsdetail";
    private static final String GET_MESSAGE_URL = BASE_URL + "?urlparam=yx/index/getmessage";
    private static final String MESSAGE_LIST_URL = BASE_URL + "?urlparam=yx/index/messagelist";
    private static final String MESSAGE_DETAIL_URL = BASE_URL + "?urlparam=yx/index/messagedetail";
    private static final String GET_NOT_READ_MESSAGE_URL = BASE_URL + "?urlparam=yx/index/getnotreadmessage";
    private static final String GET_INTRODUCE_LIST_URL = BASE_URL + "?urlparam=yx/index/getintroducelist";
    private static final String INTRODUCE_INFO_URL = BASE_URL + "?urlparam=yx/index/introduceinfo";
    private static final String GET_REGULATIONS_URL = BASE_URL + "?urlparam=yx/index/getregulations";
    private static final String GET_AGREEMENT_URL = BASE_URL + "?urlparam=yx/index/getagreement";
    private static final String GET_PHONE_URL = BASE_URL + "?urlparam=yx/index/getphone";
    private static final String MY_ORDER_URL = BASE_URL + "?urlparam=yx/index/myorder";
    private static final String EXAMINEE_APPLY_URL = BASE_URL + "?urlparam=yx/index/examineeapply";
    private static final String ORDER_PAY_URL = BASE_URL + "?urlparam=yx/index/orderpay";
    private static final String ORDER_CHECK_URL = BASE_URL + "?urlparam=yx/index/ordercheck";
    private static final String GET_CONDITION_URL = BASE_URL + "?urlparam=yx/index/getcondition";
    private static String SEND_EMAIL_URL = BASE_URL + "?urlparam=yx/index/sendemail";
    private static final String CHECK_VERSION_URL = BASE_URL + "?urlparam=yx/index/checkversion";

    /**
     * Builds the query tail shared by most routes. Session id and device id are added only when
     * non-null, version and channel always, and the channel code only when non-empty. For example,
     * session abc, device id m1, version 12, channel store and no channel code give
     * &PHPSESSID=abc&eqid=m1&verb=12&channel=store&yusic002=android. Values are appended without
     * URL encoding, and every call rereads AppPrefs, so a change stored there shows in the next
     * URL built.
     */
    private static String appendCommonParams(String sessionId) {
        // The device id is stored in AppPrefs under mac; when none has been saved the eqid key is
        // left out entirely rather than sent empty.
        String eqid = AppPrefs.getInstance().getMac();
        String suffix = "";
        if (sessionId != null) {
            suffix += "&PHPSESSID=" + sessionId;
        }

        if (eqid != null) {
            suffix += "&eqid=" + eqid;
        }

        // A version never stored reads as 0 and is still sent as verb=0.
        int version = AppPrefs.getInstance().getVersion();
        String channel = AppPrefs.getInstance().getChannel();
        suffix += "&verb=" + version;
        suffix += "&channel=" + channel;
        String channelCode = AppPrefs.getInstance().getChannelCode();
        // A null and an empty channel code both skip yusic001, so the key appears only when a
        // non-empty code was saved.
        if (channelCode != null && channelCode.length() > 0) {
            suffix += "&yusic001=" + channelCode;
        }
        // The platform marker is constant and always the last common parameter.
        suffix += "&yusic002=android";
        return suffix;
    }

    /**
     * Returned as the fixed constant, with no session or device parameters, unlike the routes
     * below.
     */
    public static String getNotifyUrl() {
        return NOTIFY_URL;
    }

    public static String getNotifyWxUrl() {
        return NOTIFY_WX_URL;
    }

    /**
     * Like most getters below, this is the route constant plus the common tail; a null sessionId
     * just leaves out PHPSESSID while the device, version and channel keys are still sent.
     */
    public static String getConfigUrl(String sessionId) {
        return CONFIG_URL + appendCommonParams(sessionId);
    }

    /**
     * Unlike the session-based routes, the app key request carries no session, device id or
     * channel and does not read AppPrefs, so it works before AppPrefs is initialised.
     */
    public static String getInitAppKeyUrl() {
        return INIT_APPKEY_URL;
    }

    public static String getAppLoginUrl(String sessionId) {
        return APP_LOGIN_URL + appendCommonParams(sessionId);
    }

    /**
     * openid and unionid are inserted unencoded ahead of the common tail; by Java string
     * concatenation a null value becomes the literal text null in the URL.
     */
    public static String getWeixinLoginUrl(String openid, String unionid, String sessionId) {
        return WEIXIN_LOGIN_URL + "&openid=" + openid + "&unionid=" + unionid + appendCommonParams(sessionId);
    }

    public static String getRegPhoneUrl(String sessionId) {
        return REG_PHONE_URL + appendCommonParams(sessionId);
    }

    public static String getRegEmailUrl(String sessionId) {
        return REG_EMAIL_URL + appendCommonParams(sessionId);
    }

    /**
     * Only the phone is percent-encoded, as UTF-8, so characters such as + or spaces survive the
     * query string: a leading + becomes %2B. The serial is appended as given.
     */
    public static String getSendCodeUrl(String serial, String phone, String sessionId) {
        try {
            phone = URLEncoder.encode(phone, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return SEND_CODE_URL + "&serial=" + serial + "&phone=" + phone + appendCommonParams(sessionId);
    }

    public static String getPwdByPhoneUrl(String sessionId) {
        return GET_PWD_PHONE_URL + appendCommonParams(sessionId);
    }

    public static String getPwdByEmailUrl(String sessionId) {
        return GET_PWD_EMAIL_URL + appendCommonParams(sessionId);
    }

    public static String getEditPasswordUrl(String sessionId) {
        return EDIT_PASSWORD_URL + appendCommonParams(sessionId);
    }

    public static String getSendEmailAgainUrl(String sessionId) {
        return SEND_EMAIL_AGAIN_URL + appendCommonParams(sessionId);
    }

    public static String getBindPhoneUrl(String sessionId) {
        return BIND_PHONE_URL + appendCommonParams(sessionId);
    }

    public static String getBindEmailUrl(String sessionId) {
        return BIND_EMAIL_URL + appendCommonParams(sessionId);
    }

    public static String getLogoutUrl(String sessionId) {
        return LOGOUT_URL + appendCommonParams(sessionId);
    }

    public static String getUserInfoUrl(String sessionId) {
        return GET_USER_INFO_URL + appendCommonParams(sessionId);
    }

    public static String getEditUserInfoUrl(String sessionId) {
        return EDIT_USER_INFO_URL + appendCommonParams(sessionId);
    }

    /**
     * The examinee id goes in as eid before the common tail, unencoded.
     */
    public static String getExamineeInfoUrl(String examineeId, String sessionId) {
        return EXAMINEE_INFO_URL + "&eid=" + examineeId + appendCommonParams(sessionId);
    }

    public static String getAddExamineeUrl(String sessionId) {
        return ADD_EXAMINEE_URL + appendCommonParams(sessionId);
    }

    public static String getEditExamineeUrl(String sessionId) {
        return EDIT_EXAMINEE_URL + appendCommonParams(sessionId);
    }

    public static String getCountryUrl(String sessionId) {
        return GET_COUNTRY_URL + appendCommonParams(sessionId);
    }

    public static String getEthnicUrl(String sessionId) {
        return GET_ETHNIC_URL + appendCommonParams(sessionId);
    }

    public static String getExamineeListUrl(String sessionId) {
        return EXAMINEE_LIST_URL + appendCommonParams(sessionId);
    }

    public static String getExamHistoryUrl(String sessionId) {
        return EXAM_HISTORY_URL + appendCommonParams(sessionId);
    }

    public static String getSubjectUrl(String sessionId) {
        return GET_SUBJECT_URL + appendCommonParams(sessionId);
    }

    public static String getSubLevelUrl(String sessionId) {
        return GET_SUBLEVEL_URL + appendCommonParams(sessionId);
    }

    public static String getPostageUrl(String sessionId) {
        return GET_POSTAGE_URL + appendCommonParams(sessionId);
    }

    public static String getExamInfoUrl(String sessionId) {
        return EXAM_INFO_URL + appendCommonParams(sessionId);
    }

    public static String getAlreadyApplyExamineeUrl(String sessionId) {
        return ALREADY_APPLY_EXAMINEE_URL + appendCommonParams(sessionId);
    }

    public static String getSubmitVideoInfoUrl(String sessionId) {
        return SUBMIT_VIDEO_INFO_URL + appendCommonParams(sessionId);
    }

    /**
     * The page number is written as a plain decimal integer, so 0 or a negative value is passed
     * through unchanged; it precedes the common tail.
     */
    public static String getNewsUrl(int pagenum, String sessionId) {
        return GET_NEWS_URL + "&pagenum=" + pagenum + appendCommonParams(sessionId);
    }

    public static String getNewsDetailUrl(String sessionId) {
        return NEWS_DETAIL_URL + appendCommonParams(sessionId);
    }

    public static String getMessageUrl(String sessionId) {
        return GET_MESSAGE_URL + appendCommonParams(sessionId);
    }

    /**
     * Same paging pattern as getNewsUrl: pagenum first, then the common tail.
     */
    public static String getMessageListUrl(int pagenum, String sessionId) {
        return MESSAGE_LIST_URL + "&pagenum=" + pagenum + appendCommonParams(sessionId);
    }

    public static String getMessageDetailUrl(String sessionId) {
        return MESSAGE_DETAIL_URL + appendCommonParams(sessionId);
    }

    public static String getNotReadMessageUrl(String sessionId) {
        return GET_NOT_READ_MESSAGE_URL + appendCommonParams(sessionId);
    }

    /**
     * Paged the same way as the news and message lists.
     */
    public static String getIntroduceListUrl(int pagenum, String sessionId) {
        return GET_INTRODUCE_LIST_URL + "&pagenum=" + pagenum + appendCommonParams(sessionId);
    }

    public static String getIntroduceInfoUrl(String sessionId) {
        return INTRODUCE_INFO_URL + appendCommonParams(sessionId);
    }

    public static String getRegulationsUrl(String sessionId) {
        return GET_REGULATIONS_URL + appendCommonParams(sessionId);
    }

    public static String getAgreementUrl(String sessionId) {
        return GET_AGREEMENT_URL + appendCommonParams(sessionId);
    }

    public static String getPhoneUrl(String sessionId) {
        return GET_PHONE_URL + appendCommonParams(sessionId);
    }

    /**
     * Paged the same way as the news, message and introduce lists.
     */
    public static String getMyOrderUrl(int pagenum, String sessionId) {
        return MY_ORDER_URL + "&pagenum=" + pagenum + appendCommonParams(sessionId);
    }

    public static String getExamineeApplyUrl(String sessionId) {
        return EXAMINEE_APPLY_URL + appendCommonParams(sessionId);
    }

    public static String getOrderPayUrl(String sessionId) {
        return ORDER_PAY_URL + appendCommonParams(sessionId);
    }

    public static String getOrderCheckUrl(String sessionId) {
        return ORDER_CHECK_URL + appendCommonParams(sessionId);
    }

    public static String getConditionUrl(String sessionId) {
        return GET_CONDITION_URL + appendCommonParams(sessionId);
    }

    public static String getSendEmailUrl(String sessionId) {
        return SEND_EMAIL_URL + appendCommonParams(sessionId);
    }

    public static String getCheckVersionUrl(String channel, String sessionId) {
        // The requested channel goes after the common one, as the server keeps the later value.
        return CHECK_VERSION_URL + appendCommonParams(sessionId) + "&channel=" + channel;
    }

}
