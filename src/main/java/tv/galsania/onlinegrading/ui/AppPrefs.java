/*
 * Stores the app's persistent settings in eight separate SharedPreferences files, one per concern:
 * user session, device and channel config, WeChat token, location, player, guide, notifications
 * and upload state. One instance is created by init with the application; getInstance reaches it
 * through the application's getConfig rather than the static instance field, so init must run
 * first. Every write is committed synchronously. Several setters also report the new value to
 * Analytics, and ApiUrls reads the device id, version and channel from here for each URL that
 * carries common parameters.
 */
package tv.galsania.onlinegrading.ui;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.GsonBuilder;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tv.galsania.onlinegrading.R;
import tv.galsania.onlinegrading.analytics.Analytics;
import tv.galsania.onlinegrading.app.MyApplication;

public class AppPrefs {
    /**
     * Values stored under login_type; LoginChecker treats only these two as a logged-in account,
     * and 0 is what getLoginType returns when nothing is saved.
     */
    public static final int LOGIN_TYPE_PHONE = 1;
    public static final int LOGIN_TYPE_EMAIL = 2;
    private static final String TAG = AppPrefs.class.getName();
    private static AppPrefs instance;
    /**
     * Held weakly, so these preferences do not keep the application object reachable; every
     * constructor call overwrites it.
     */
    private static WeakReference<MyApplication> applicationRef;
    private SharedPreferences userInfoPrefs;
    private SharedPreferences configPrefs;
    private SharedPreferences weixinPrefs;
    private SharedPreferences locationPrefs;
    private SharedPreferences playerPrefs;
    private SharedPreferences guidePrefs;
    private SharedPreferences notifyPrefs;
    private SharedPreferences uploadPrefs;

    public AppPrefs(MyApplication application) {
        this.userInfoPrefs = application.getSharedPreferences("userInfo", Context.MODE_PRIVATE);
        this.configPrefs = application.getSharedPreferences("config", Context.MODE_PRIVATE);
        this.weixinPrefs = application.getSharedPreferences("weixin", Context.MODE_PRIVATE);
        this.locationPrefs = application.getSharedPreferences("location", Context.MODE_PRIVATE);
        this.playerPrefs = application.getSharedPreferences("player", Context.MODE_PRIVATE);
        this.guidePrefs = application.getSharedPreferences("guide", Context.MODE_PRIVATE);
        this.notifyPrefs = application.getSharedPreferences("notify", Context.MODE_PRIVATE);
        this.uploadPrefs = application.getSharedPreferences("upload", Context.MODE_PRIVATE);
        applicationRef = new WeakReference<>(application);
    }

    /**
     * Only the first call builds an instance; later calls are ignored even with a different
     * application.
     */
    public static void init(MyApplication application) {
        if (instance == null) {
            instance = new AppPrefs(application);
        }
    }

    /**
     * Returns whatever MyApplication.getConfig() returns, not the instance field; applicationRef
     * is null until a constructor runs, so calling this earlier throws a NullPointerException.
     */
    public static AppPrefs getInstance() {
        return applicationRef.get().getConfig();
    }

    public void setUsername(String username) {
        SharedPreferences.Editor editor = this.userInfoPrefs.edit();
        editor.putString("username", username);
        editor.commit();
    }

    public void setLoginType(int type) {
        this.userInfoPrefs.edit().putInt("login_type", type).commit();
    }

    public int getLoginType() {
        return this.userInfoPrefs.getInt("login_type", 0);
    }

    public void clearPassword() {
        SharedPreferences.Editor editor = this.userInfoPrefs.edit();
        editor.remove("pwd");
        editor.commit();
    }

    public String getUsername() {
        return this.userInfoPrefs.getString("username", null);
    }

    public void setInitSessionId(String initSession) {
        SharedPreferences.Editor editor = this.userInfoPrefs.edit();
        editor.putString("init_sessionid", initSession);
        editor.commit();
    }

    public void setUserSessionId(String sessionId) {
        SharedPreferences.Editor editor = this.userInfoPrefs.edit();
        editor.putString("user_sessionid", sessionId);
        editor.commit();
    }

    /**
     * Drops the user session and login type together, so LoginChecker reports a login is needed
     * afterwards; the init session id and username are kept.
     */
    public void clearSession() {
        SharedPreferences.Editor editor = this.userInfoPrefs.edit();
        editor.remove("user_sessionid");
        editor.remove("login_type");
        editor.commit();
    }

    public String getInitSessionId() {
        return this.userInfoPrefs.getString("init_sessionid", null);
    }

    public String getUserSessionId() {
        return this.userInfoPrefs.getString("user_sessionid", null);
    }

    /**
     * Counts uses per calendar day. The date is an eight-digit yyyyMMdd number, so a later day
     * compares greater; on the first call of a new day the stored date is replaced, times resets
     * to 0 and the result is true. On the same day the result is false once times reaches 3.
     * Calling this therefore writes preferences even when the caller only wants to read the limit.
     */
    private boolean isWithinDailyLimit() {
        boolean withinLimit = true;
        int dateInt = Integer.valueOf(new SimpleDateFormat("yyyyMMdd", Locale.getDefault()).format(new Date()));
        int lastDate = this.configPrefs.getInt("date", 0);
        int times = this.configPrefs.getInt("times", 0);
        if (lastDate < dateInt) {
            SharedPreferences.Editor editor = this.configPrefs.edit();
            editor.putInt("date", dateInt).commit();
            editor.putInt("times", 0).commit();
        } else if (times >= 3) {
            withinLimit = false;
        }
        return withinLimit;
    }

    /**
     * Adds one to the day's count; paired with isDailyLimitReached this allows three counted uses
     * a day, since the check before a fourth use sees times at 3.
     */
    public void incrementTimes() {
        int times = this.configPrefs.getInt("times", 0);
        this.configPrefs.edit().putInt("times", times + 1).commit();
    }

    /**
     * True only when isWithinDailyLimit reports false and times is at least 3; on a new day the
     * reset inside isWithinDailyLimit makes this false.
     */
    public boolean isDailyLimitReached() {
        boolean isLimitReached = false;
        if (!isWithinDailyLimit()) {
            int times = this.configPrefs.getInt("times", 0);
            if (times >= 3) {
                isLimitReached = true;
            }
        }
        return isLimitReached;
    }

    public void setProtocolAccepted() {
        this.configPrefs.edit().putBoolean("protocol", true).commit();
    }

    public boolean isProtocolAccepted() {
        return this.configPrefs.getBoolean("protocol", false);
    }

    public String getMac() {
        return this.configPrefs.getString("mac", null);
    }

    public void setMac(String mac) {
        this.configPrefs.edit().putString("mac", mac).commit();
    }

    public int getVersion() {
        return this.configPrefs.getInt("version", 0);
    }

    public void setVersion(int version) {
        this.configPrefs.edit().putInt("version", version).commit();
    }

    public String getChannel() {
        return this.configPrefs.getString("channel", null);
    }

    public String getChannelCode() {
        return this.configPrefs.getString("channel_code", null);
    }

    public void setChannel(String channel) {
        this.configPrefs.edit().putString("channel", channel).commit();
    }

    public void setChannelCode(String channelCode) {
        this.configPrefs.edit().putString("channel_code", channelCode).commit();
    }

    /**
     * Stores the expiry as an absolute time in epoch seconds: an expireIn of 7200 saved at second
     * 1000 gives expire_at 8200. Each field is committed separately.
     */
    public void saveWeixinToken(String refreshToken, int expireIn, String openId) {
        this.weixinPrefs.edit().putString("refresh_token", refreshToken).commit();
        this.weixinPrefs.edit().putLong("expire_at", (System.currentTimeMillis() / 1000) + expireIn).commit();
        this.weixinPrefs.edit().putString("openId", openId).commit();
    }

    public String getRefreshToken() {
        return this.weixinPrefs.getString("refresh_token", null);
    }

    public String getOpenId() {
        return this.weixinPrefs.getString("openId", null);
    }

    /**
     * Counts as expired when expire_at is not after the current second, or when the refresh token
     * or open id is missing; a token never saved defaults to expire_at 0 and so always counts as
     * expired.
     */
    public boolean isWeixinTokenExpired() {
        return this.weixinPrefs.getLong("expire_at", 0) <= (System.currentTimeMillis() / 1000) || getRefreshToken() == null || getOpenId() == null;
    }

    public void saveLocation(String province, String city) {
        this.locationPrefs.edit().putString("province", province).putString("city", city).commit();
    }

    /**
     * Returns a two-element array of province then city, either of which can be null.
     */
    public String[] getLocation() {
        return new String[]{this.locationPrefs.getString("province", null), this.locationPrefs.getString("city", null)};
    }

    public boolean getPlayerStatus() {
        return this.playerPrefs.getBoolean("status", true);
    }

    public void setPlayerStatus(boolean status) {
        this.playerPrefs.edit().putBoolean("status", status).commit();
        Analytics.changeBarrageStatus(applicationRef.get(), status);
    }

    /**
     * -1 marks an exercise value never stored; setExercise reports only values above 0 as on to
     * Analytics, so 0 and -1 both report off.
     */
    public int getExercise() {
        return this.playerPrefs.getInt("exercise", -1);
    }

    public void setExercise(int exercise) {
        this.playerPrefs.edit().putInt("exercise", exercise).commit();
        Analytics.changeExerciseStatus(applicationRef.get(), exercise > 0);
    }

    /**
     * True when the guide_version resource is higher than the stored one, which starts at 0;
     * saveGuideVersion copies the resource value, so this stays false until the resource is raised
     * again.
     */
    public boolean isGuideUpdateNeeded() {
        return applicationRef.get().getResources().getInteger(R.integer.guide_version) > this.guidePrefs.getInt("guide_version", 0);
    }

    public void saveGuideVersion() {
        int guideVersion = applicationRef.get().getResources().getInteger(R.integer.guide_version);
        this.guidePrefs.edit().putInt("guide_version", guideVersion).commit();
    }

    public void setNotifyId(int id) {
        this.notifyPrefs.edit().putInt("id", id).commit();
    }

    public int getNotifyId() {
        return this.notifyPrefs.getInt("id", 0);
    }

    public void setNotifySwitch(boolean status) {
        this.notifyPrefs.edit().putBoolean("switch", status).commit();
        Analytics.changeNotificationStatus(applicationRef.get(), status);
    }

    public boolean isNotifySwitchOn() {
        return this.notifyPrefs.getBoolean("switch", false);
    }

    public void setNotifyIndex(int index) {
        this.notifyPrefs.edit().putInt("index", index).commit();
    }

    public int getNotifyIndex() {
        return this.notifyPrefs.getInt("index", 0);
    }

    /**
     * Serialised as a JSON array, nulls included, for example [3,5]; getNotifyIds reads it back
     * through IntegerListTypeToken.
     */
    public void saveNotifyIds(List<Integer> ids) {
        this.notifyPrefs.edit().putString("notify_ids", new GsonBuilder().serializeNulls().create().toJson(ids)).commit();
    }

    /**
     * Any parse that yields null becomes an empty list, so callers never receive null.
     */
    public List<Integer> getNotifyIds() {
        String s = this.notifyPrefs.getString("notify_ids", "");
        Type integerListType = new IntegerListTypeToken(this).getType();
        List<Integer> ids = new GsonBuilder().create().fromJson(s, integerListType);
        return ids == null ? new ArrayList<Integer>() : ids;
    }

    /**
     * Upload states are keyed by the three ids joined with underscores, so ids 7, 12 and 3 use key
     * 7_12_3; save, remove and get must pass them in the same order.
     */
    public void saveUploadState(String id, String examineeId, String subjectId, String state) {
        this.uploadPrefs.edit().putString(id + "_" + examineeId + "_" + subjectId, state).commit();
    }

    public void removeUploadState(String id, String examineeId, String subjectId) {
        this.uploadPrefs.edit().remove(id + "_" + examineeId + "_" + subjectId).commit();
    }

    public String getUploadState(String id, String examineeId, String subjectId) {
        return this.uploadPrefs.getString(id + "_" + examineeId + "_" + subjectId, null);
    }
}
