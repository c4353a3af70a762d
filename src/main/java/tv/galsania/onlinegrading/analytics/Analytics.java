/*
 * Reports app usage to the MobclickAgent analytics library through static methods that each map
 * one user action to a named event. Most methods copy their arguments into a fresh map of string
 * attributes and send it with onEvent. Those that carry an amount, such as a play duration or a
 * price, send that amount as the event's numeric value through onEventValue instead. init is meant
 * to run once before the others, and onResume and onPause go in each activity's matching lifecycle
 * callbacks. onPageStart and onPageEnd bracket a page view, and no state is kept between calls.
 */
package tv.galsania.onlinegrading.analytics;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

import tv.galsania.onlinegrading.ui.AppConfig;

public class Analytics {
    /**
     * Each constant is sent by its name, so ByWeixin is reported as the string "ByWeixin";
     * renaming a constant changes the recorded data.
     */
    public enum LoginType {
        BySwipe, ByKeybord, ByWeixin
    }

    /**
     * Sent as the "BuyFrom" attribute of PrepareToBuy, again by constant name.
     */
    public enum BuyFrom {
        FromDetail, FromOrder, FromPlayer, FromSubscribe
    }

    public enum CourseEntrySource {
        FromHome, FromRelative, FromMyCourse, FromHistory, FromFavourite
    }

    /**
     * Debug mode follows the app's debug flag, and automatic activity duration tracking is turned
     * off so page durations come only from the explicit onPageStart and onPageEnd calls.
     */
    public static void init() {
        MobclickAgent.setDebugMode(AppConfig.isDebug());
        MobclickAgent.openActivityDurationTrack(false);
    }

    public static void onResume(Context context) {
        MobclickAgent.onResume(context);
    }

    public static void onPause(Context context) {
        MobclickAgent.onPause(context);
    }

    /**
     * The page name is the runtime class name of the object passed, so every instance of one class
     * counts as the same page, and a start only matches an end called with an object of the same
     * class; a null argument throws NullPointerException.
     */
    public static void onPageStart(Object pageView) {
        MobclickAgent.onPageStart(pageView.getClass().getName());
    }

    public static void onPageEnd(Object pageView) {
        MobclickAgent.onPageEnd(pageView.getClass().getName());
    }

    /********
     * 播放
     **********/

    public static void startPlayCourse(Context context, String courseId, String courseName, String partId, String partName, int partPosition) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        map.put("Part Id", partId);
        map.put("Part Name", partName);
        // Part Position is sent as its decimal text, so position 3 becomes "3", because every
        // attribute value must be a string.
        map.put("Part Position", String.valueOf(partPosition));
        MobclickAgent.onEvent(context, "StartPlayCourse", map);
    }

    public static void endPlayCourse(Context context, String courseId, String courseName, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        // The duration is the event's numeric value rather than an attribute, so it can be summed
        // or averaged; its unit is whatever the caller measures.
        MobclickAgent.onEventValue(context, "EndPlayCourse", map, duration);
    }

    public static void startPlayCoursePart(Context context, String courseId, String courseName, String partId, String partName, int partPosition) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        map.put("Part Id", partId);
        map.put("Part Name", partName);
        map.put("Part Position", String.valueOf(partPosition));
        // Same attributes as StartPlayCourse, told apart only by the event id.
        MobclickAgent.onEvent(context, "StartPlayCoursePart", map);
    }

    public static void endPlayCoursePart(Context context, String courseId, String courseName, String partId, String partName, int partPosition, int duration) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        map.put("Part Id", partId);
        map.put("Part Name", partName);
        map.put("Part Position", String.valueOf(partPosition));
        MobclickAgent.onEventValue(context, "EndPlayCoursePart", map, duration);
    }

    /*********
     * 收藏
     *********/

    public static void addFavouriteCourse(Context context, String courseId, String courseName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        MobclickAgent.onEvent(context, "AddFavouriteCourse", map);
    }

    public static void delFavouriteCourse(Context context, String courseId, String courseName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        MobclickAgent.onEvent(context, "DelFavouriteCourse", map);
    }

    /********
     * 购买
     *********/

    public static void clickBuy(Context context, String courseId, String courseName) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        MobclickAgent.onEvent(context, "ClickBuy", map);
    }

    public static void prepareToBuy(Context context, String courseId, String courseName, BuyFrom buyFrom, int price) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        // A null buyFrom throws NullPointerException here, before anything is sent.
        map.put("BuyFrom", buyFrom.toString());
        // The price is the event value while the entry point is an attribute, so amounts can be
        // split by where the purchase began.
        MobclickAgent.onEventValue(context, "PrepareToBuy", map, price);
    }

    public static void buySuccess(Context context, String courseId, String courseName, int price) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        MobclickAgent.onEventValue(context, "BuySuccess", map, price);
    }

    public static void repaySuccess(Context context, String courseId, String courseName, int price) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Course Id", courseId);
        map.put("Course Name", courseName);
        MobclickAgent.onEventValue(context, "RepaySuccess", map, price);
    }

    /*******
     * 充值
     ********/

    public static void prepareToCharge(Context context, int price) {
        // The null map is cast so the call resolves to the onEventValue overload that takes an
        // attribute map; the event carries only the amount.
        MobclickAgent.onEventValue(context, "PrepareToCharge", (Map<String, String>) null, price);
    }

    public static void chargeSuccess(Context context, int price) {
        MobclickAgent.onEventValue(context, "ChargeSuccess", (Map<String, String>) null, price);
    }

    /*****
     * 登录
     *****/

    public static void login(Context context, LoginType type) {
        HashMap<String, String> map = new HashMap<>();
        // A null type throws NullPointerException; otherwise the value is the constant name, such
        // as "BySwipe".
        map.put("Type", type.toString());
        MobclickAgent.onEvent(context, "Login", map);
    }

    public static void register(Context context, LoginType type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type.toString());
        MobclickAgent.onEvent(context, "Register", map);
    }

    public static void sendVerifyCode(Context context, LoginType type) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Type", type.toString());
        MobclickAgent.onEvent(context, "SendVerifyCode", map);
    }

    public static void logout(Context context) {
        // Uses the onEvent overload without attributes, since logging out carries no details.
        MobclickAgent.onEvent(context, "Logout");
    }

    /*****
     * 设置
     *****/

    public static void changeFace(Context context, int position) {
        HashMap<String, String> map = new HashMap<>();
        map.put("Face Position", String.valueOf(position));
        MobclickAgent.onEvent(context, "ChangeFace", map);
    }

    public static void changeNick(Context context) {
        MobclickAgent.onEvent(context, "ChangeNick");
    }

    public static void download(Context context, String courseId, String courseName, String partId, int partPosition) {
        HashMap<String, String> map = new HashMap<>();
        // Download uses the keys tvid, tvname, vid and vindex rather than the Course Id style keys
        // of the play events, so reports must match the two sets by these names; no part name is
        // sent.
        map.put("tvid", courseId);
        map.put("tvname", courseName);
        map.put("vid", partId);
        map.put("vindex", String.valueOf(partPosition));
        MobclickAgent.onEvent(context, "Download", map);
    }
    
    public static void changeBarrageStatus(Context context, boolean status) {
    	HashMap<String, String> map = new HashMap<>();
        // String.valueOf turns the flag into "true" or "false".
        map.put("status", String.valueOf(status));
        MobclickAgent.onEvent(context, "ChangeBarrageStatus", map);
    }
    
    public static void changeExerciseStatus(Context context, boolean status) {
    	HashMap<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(status));
        MobclickAgent.onEvent(context, "ChangeExerciseStatus", map);
    }
    
    public static void doExercisePassive(Context context, boolean right) {
    	HashMap<String, String> map = new HashMap<>();
        // The right flag is stored under the key "done", not "right".
        map.put("done", String.valueOf(right));
        MobclickAgent.onEvent(context, "DoExercisePassive", map);
    }
    
    public static void doExerciseInitiative(Context context) {
    	MobclickAgent.onEvent(context, "DoExerciseInitiative");
    }
    
    public static void shareCourse(Context context, String platform, String courseId, String courseName) {
    	HashMap<String, String> map = new HashMap<>();
        // The platform string is sent as given, and the course keys match Download rather than the
        // play events.
        map.put("platform", platform);
        map.put("tvid", courseId);
        map.put("tvname", courseName);
        MobclickAgent.onEvent(context, "ShareCourse", map);
    }
    
    public static void pushNotification(Context context, int type) {
    	HashMap<String, String> map = new HashMap<>();
        // The int type becomes its decimal text; OpenNotification uses the same key, so pushed and
        // opened counts line up by type.
        map.put("type", String.valueOf(type));
        MobclickAgent.onEvent(context, "PushNotification", map);
    }
    
    public static void openNotification(Context context, int type) {
    	HashMap<String, String> map = new HashMap<>();
        map.put("type", String.valueOf(type));
        MobclickAgent.onEvent(context, "OpenNotification", map);
    }
    
    public static void changeNotificationStatus(Context context, boolean status) {
    	HashMap<String, String> map = new HashMap<>();
        map.put("status", String.valueOf(status));
        MobclickAgent.onEvent(context, "ChangeNotificationStatus", map);
    }
}
