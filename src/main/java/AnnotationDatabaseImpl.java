/*
 * Records, for a dependency-injection runtime, which classes carry which annotations on which
 * fields and methods, and which types may be bound, so nothing has to be found by scanning
 * classes. Each fill method receives a caller-owned collection and adds to it. The field and
 * method maps are nested three levels: annotation class name, then owning class name, then the set
 * of member names. The same owning class can appear under several annotations, since each
 * annotation has its own inner map. The bindable-class list depends on two static flags from
 * FragmentUtil, read each time that method runs.
 */
import com.google.inject.AnnotationDatabase;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import roboguice.fragment.FragmentUtil;

/**
 * Holds no state of its own; every method writes only into the collection it is given, so calling
 * one method twice rebuilds the same entries and needs no reset.
 */
public class AnnotationDatabaseImpl extends AnnotationDatabase {
    /**
     * Fills the field map in three passes: view injection, plain injection, then resource
     * injection. Each pass fetches or creates its annotation's inner map before adding per-class
     * field sets.
     */
    @Override
    public void fillAnnotationClassesAndFieldsNames(HashMap<String, Map<String, Set<String>>> annotations) {
        // Reassigned at the start of each pass to the inner map for the current annotation; all
        // puts between one reassignment and the next land under that annotation only.
        Map<String, Set<String>> classFieldNames;
        // Points at a freshly built set for each class, never at a set that was already stored.
        Set<String> fieldNames;
        // Looks up an existing inner map first so that entries already placed under this
        // annotation key are kept rather than replaced wholesale.
        classFieldNames = annotations.get("roboguice.inject.InjectView");
        // On a miss, the new inner map is stored in the outer map before anything is added to it.
        // Later puts still reach the outer map because it holds this same map object.
        if (null == classFieldNames) {
            classFieldNames = new HashMap<String, Set<String>>();
            annotations.put("roboguice.inject.InjectView", classFieldNames);
        }
        // A new set per class is required. Reusing one set and clearing it would change the set
        // already stored for the previous class, since put keeps a reference and not a copy.
        fieldNames = new HashSet<String>();
        fieldNames.add("mBackground");
        fieldNames.add("mStatus");
        fieldNames.add("mCancel");
        fieldNames.add("mProgress");
        // put replaces any set already stored for this class under this annotation instead of
        // merging with it. A caller that pre-filled field names for the same class would lose them
        // here.
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateDownloadDialog", fieldNames);
        // Starts the next class; the set just stored for the dialog class is no longer touched.
        fieldNames = new HashSet<String>();
        fieldNames.add("mListNotice");
        fieldNames.add("mListSubject");
        // Example: after this line the view-injection map gives mListNotice and mListSubject for
        // MainActivity. The same class gets a separate mInflater entry later under plain
        // injection, and that second entry does not disturb this one.
        classFieldNames.put("tv.galsania.onlinegrading.activity.MainActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mWait");
        fieldNames.add("mTime");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.AgreementActivity", fieldNames);
        fieldNames = new HashSet<String>();
        // Field names may repeat across classes, such as mWait here and in several other classes.
        // Each class has its own set, so the repeats do not conflict.
        fieldNames.add("mWait");
        fieldNames.add("mWebView");
        classFieldNames.put("tv.galsania.onlinegrading.activity.NewsDetailActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mImage");
        classFieldNames.put("tv.galsania.onlinegrading.activity.StartActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mUnread");
        fieldNames.add("mLogout");
        fieldNames.add("mVersion");
        classFieldNames.put("tv.galsania.onlinegrading.activity.PersonalActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mProfile");
        fieldNames.add("mRecord");
        classFieldNames.put("tv.galsania.onlinegrading.activity.StudentActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPay");
        fieldNames.add("mAreaWeixin");
        fieldNames.add("mTxtSubject");
        fieldNames.add("mTxtFee");
        fieldNames.add("mTxtTotal");
        fieldNames.add("mTxtPostage");
        fieldNames.add("mSubjectLabel");
        fieldNames.add("mPayByAlipay");
        fieldNames.add("mWait");
        fieldNames.add("mPayByWeixin");
        fieldNames.add("mAreaAlipay");
        fieldNames.add("mTxtNum");
        // The largest sets are plain HashSets, so iteration order has no relation to the order of
        // the add calls. Nothing here may assume that the first field added is the first one read
        // back.
        classFieldNames.put("tv.galsania.onlinegrading.activity.PayActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mEmpty");
        fieldNames.add("mList");
        fieldNames.add("mWait");
        classFieldNames.put("tv.galsania.onlinegrading.activity.EnrolledStudentsActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mEmpty");
        fieldNames.add("mPtrList");
        // This list-base class gets its own entry, with mEmpty and mPtrList. Lookup is by exact
        // class name, so a subclass needs a separate entry for its own fields.
        classFieldNames.put("tv.galsania.onlinegrading.activity.BaseListActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mStatus");
        fieldNames.add("mYear");
        classFieldNames.put("tv.galsania.onlinegrading.activity.OrderActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mWait");
        fieldNames.add("mTime");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.IntroActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPhone");
        fieldNames.add("mFace");
        fieldNames.add("mBirth");
        fieldNames.add("mTruename");
        fieldNames.add("mNick");
        fieldNames.add("mSex");
        fieldNames.add("mWait");
        fieldNames.add("mAddress");
        fieldNames.add("mEmail");
        classFieldNames.put("tv.galsania.onlinegrading.activity.ProfileActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPay");
        fieldNames.add("mEmpty");
        fieldNames.add("mList");
        fieldNames.add("mWait");
        fieldNames.add("mTxtLeft");
        fieldNames.add("mTxtRight");
        classFieldNames.put("tv.galsania.onlinegrading.activity.StudentsActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mOk");
        fieldNames.add("mMessage");
        fieldNames.add("mCancel");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateInstallDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mClose");
        fieldNames.add("mRecord");
        fieldNames.add("mPreview");
        fieldNames.add("mSubmit");
        classFieldNames.put("tv.galsania.onlinegrading.fragment.SubmitDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mStatus");
        fieldNames.add("mSubject");
        fieldNames.add("mYear");
        fieldNames.add("mEmpty");
        fieldNames.add("mList");
        fieldNames.add("mWait");
        classFieldNames.put("tv.galsania.onlinegrading.activity.HistoryActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mCancel");
        fieldNames.add("mImage");
        fieldNames.add("mDone");
        classFieldNames.put("tv.galsania.onlinegrading.activity.CropActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mBackground");
        fieldNames.add("mStatus");
        fieldNames.add("mCancel");
        fieldNames.add("mProgress");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateDownloadActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mCode");
        fieldNames.add("mPhone");
        fieldNames.add("mTip");
        fieldNames.add("mRequestCode");
        fieldNames.add("mWait");
        classFieldNames.put("tv.galsania.onlinegrading.activity.BindPhoneActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mOk");
        fieldNames.add("mMessage");
        fieldNames.add("mCancel");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateNoticeActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mWait");
        fieldNames.add("mTime");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.PostageActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mLineCode");
        fieldNames.add("mCode");
        fieldNames.add("mPhone");
        fieldNames.add("mProtocal");
        fieldNames.add("mTip");
        fieldNames.add("mPassword");
        fieldNames.add("mRegister");
        fieldNames.add("mConfirmPassword");
        fieldNames.add("mRequestCode");
        fieldNames.add("mWait");
        fieldNames.add("mMethod");
        fieldNames.add("mEmail");
        classFieldNames.put("tv.galsania.onlinegrading.activity.RegisterActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mGrid");
        fieldNames.add("mIntro");
        fieldNames.add("mWait");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.LevelActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPages");
        fieldNames.add("mIndicator");
        classFieldNames.put("tv.galsania.onlinegrading.activity.GuideActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mEnroll");
        fieldNames.add("mSubmit");
        classFieldNames.put("tv.galsania.onlinegrading.activity.SubjectActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mOk");
        fieldNames.add("mMessage");
        fieldNames.add("mCancel");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateNoticeDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTip");
        fieldNames.add("mPassword");
        fieldNames.add("mNewPassword");
        fieldNames.add("mWait");
        classFieldNames.put("tv.galsania.onlinegrading.activity.ChangePasswordActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mOk");
        fieldNames.add("mMessage");
        fieldNames.add("mCancel");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateInstallActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTip");
        fieldNames.add("mSend");
        fieldNames.add("mTitle");
        fieldNames.add("mClose");
        fieldNames.add("mEmail");
        classFieldNames.put("tv.galsania.onlinegrading.fragment.SendDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mList");
        classFieldNames.put("tv.galsania.onlinegrading.fragment.ListDialogFragment", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mList");
        fieldNames.add("mWait");
        classFieldNames.put("tv.galsania.onlinegrading.activity.SubmitActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPhone");
        fieldNames.add("mTip");
        fieldNames.add("mLogin");
        fieldNames.add("mPassword");
        fieldNames.add("mWait");
        fieldNames.add("mFindPassword");
        classFieldNames.put("tv.galsania.onlinegrading.activity.LoginActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mWait");
        fieldNames.add("mTime");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.MessageDetailActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTitle");
        fieldNames.add("mWait");
        fieldNames.add("mContent");
        classFieldNames.put("tv.galsania.onlinegrading.activity.ProtocolActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mStatus");
        fieldNames.add("mClose");
        fieldNames.add("mProgress");
        classFieldNames.put("tv.galsania.onlinegrading.fragment.UploadDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mList");
        classFieldNames.put("tv.galsania.onlinegrading.fragment.ContactDialog", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mLineCode");
        fieldNames.add("mConfirm");
        fieldNames.add("mCode");
        fieldNames.add("mPhone");
        fieldNames.add("mTip");
        fieldNames.add("mPassword");
        fieldNames.add("mRequestCode");
        fieldNames.add("mWait");
        fieldNames.add("mMethod");
        fieldNames.add("mEmail");
        classFieldNames.put("tv.galsania.onlinegrading.activity.FindPasswordActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mBuffering");
        fieldNames.add("mVideoView");
        classFieldNames.put("tv.galsania.onlinegrading.activity.PlayActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mPhone");
        fieldNames.add("mIdLabel");
        fieldNames.add("mLayoutNationality");
        fieldNames.add("mOk");
        fieldNames.add("mLineNationality");
        fieldNames.add("mPhoto");
        fieldNames.add("mSex");
        fieldNames.add("mSelectPhoto");
        fieldNames.add("mWait");
        fieldNames.add("mMailCountry");
        fieldNames.add("mTip");
        fieldNames.add("mCountry");
        fieldNames.add("mBirth");
        fieldNames.add("mIdentify");
        fieldNames.add("mNationality");
        fieldNames.add("mName");
        fieldNames.add("mAddress");
        // Last view-injection entry. The next statement switches classFieldNames to a different
        // annotation, and any put after it no longer reaches the view-injection map.
        classFieldNames.put("tv.galsania.onlinegrading.activity.SetStudentActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTip");
        fieldNames.add("mWait");
        fieldNames.add("mEmail");
        classFieldNames.put("tv.galsania.onlinegrading.activity.BindEmailActivity", fieldNames);
        // Second pass, using the same fetch-or-create pattern for the plain injection annotation.
        // A map that the caller already placed under this key is extended, not replaced.
        classFieldNames = annotations.get("com.google.inject.Inject");
        if (null == classFieldNames) {
            classFieldNames = new HashMap<String, Set<String>>();
            annotations.put("com.google.inject.Inject", classFieldNames);
        }
        // Most sets in this pass hold a single name, but each one is still a separate set for the
        // reason given above.
        fieldNames = new HashSet<String>();
        fieldNames.add("nm");
        // A field named nm is listed for this service class. The next entry for a similarly named
        // class holds the same field name in a separate set.
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateService", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        // MainActivity already has a view-injection entry. Because this inner map is a different
        // object, this put creates a new key and leaves the earlier set for the class intact.
        classFieldNames.put("tv.galsania.onlinegrading.activity.MainActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.RegisterActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.GuideActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.LevelActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.ChangePasswordActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.OrderActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.EnrolledStudentsActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("nm");
        classFieldNames.put("tv.galsania.onlinegrading.update.UpdateService0", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.MessagessActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.StudentsActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.NewsActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mStructEthnic");
        fieldNames.add("mStructCountries");
        // The dialog fragment appears in two maps, with mTitle and mList for view injection and
        // mStructEthnic and mStructCountries here. A lookup must check each annotation's map to
        // see all injected fields of one class.
        classFieldNames.put("tv.galsania.onlinegrading.fragment.ListDialogFragment", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.SubmitActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.LoginActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.FindPasswordActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.IntrosActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mInflater");
        classFieldNames.put("tv.galsania.onlinegrading.activity.HistoryActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mStructEthnic");
        fieldNames.add("mStructCountries");
        fieldNames.add("mTipUtil");
        // Three fields for one class in this pass: two struct-typed fields plus mTipUtil. Their
        // declared types are also listed by fillBindableClasses, so the runtime can accept them as
        // bindable.
        classFieldNames.put("tv.galsania.onlinegrading.activity.SetStudentActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.BindEmailActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mTipUtil");
        classFieldNames.put("tv.galsania.onlinegrading.activity.BindPhoneActivity", fieldNames);
        // Third pass, for resource injection; only two classes receive entries here.
        classFieldNames = annotations.get("roboguice.inject.InjectResource");
        if (null == classFieldNames) {
            classFieldNames = new HashMap<String, Set<String>>();
            annotations.put("roboguice.inject.InjectResource", classFieldNames);
        }
        // OrderActivity and HistoryActivity each also appear in the view-injection and
        // plain-injection maps. This adds a third, independent entry for each of them.
        fieldNames = new HashSet<String>();
        fieldNames.add("mArrayStatus");
        classFieldNames.put("tv.galsania.onlinegrading.activity.OrderActivity", fieldNames);
        fieldNames = new HashSet<String>();
        fieldNames.add("mExamState");
        classFieldNames.put("tv.galsania.onlinegrading.activity.HistoryActivity", fieldNames);
    }
    /**
     * Fills the method map with the same nested shape as the field map. Here each set entry is a
     * method name and a parameter type joined by a colon.
     */
    @Override
    public void fillAnnotationClassesAndMethods(HashMap<String, Map<String, Set<String>>> annotations) {
        // Mirrors classFieldNames; there is only one annotation key in this method, so it is
        // assigned once.
        Map<String, Set<String>> classMethods;
        Set<String> methodNames;
        // The single annotation handled here is the event-observer annotation; entries already
        // under it are kept by the same fetch-or-create step.
        classMethods = annotations.get("roboguice.event.Observes");
        if (null == classMethods) {
            classMethods = new HashMap<String, Set<String>>();
            annotations.put("roboguice.event.Observes", classMethods);
        }
        methodNames = new HashSet<String>();
        // Example entry: the text before the colon is the method name onDestroyEvent, and the text
        // after it is the full class name of the event type the method takes. Both parts are
        // compared as plain strings.
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.MainActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.AgreementActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.NewsDetailActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.StartActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.PersonalActivity", methodNames);
        // Some classes list only the create-event observer; no destroy-event method is recorded
        // for them.
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.StudentActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.PayActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.EnrolledStudentsActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        // OrderActivity likewise lists only the create-event method. Each class's set is
        // independent, so adding a destroy-event entry here would change only this class.
        classMethods.put("tv.galsania.onlinegrading.activity.OrderActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.IntroActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.ProfileActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.StudentsActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.NewsActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.HistoryActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        // Method entries are keyed by the same fully qualified class names as the field map, which
        // lets a class's observers and injected fields be found by one name.
        classMethods.put("tv.galsania.onlinegrading.update.UpdateDownloadActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreaeEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.BindPhoneActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.update.UpdateNoticeActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.PostageActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.RegisterActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.LevelActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.GuideActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.SubjectActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.ChangePasswordActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        // MessagessActivity has no field entries in the view-injection map but does have an
        // observer and an injected mInflater; a class can appear in any subset of the maps.
        classMethods.put("tv.galsania.onlinegrading.activity.MessagessActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.update.UpdateInstallActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.SubmitActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.LoginActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.MessageDetailActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.ProtocolActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        // As with the previous single-entry sets, this class records only the create-event method.
        classMethods.put("tv.galsania.onlinegrading.activity.IntrosActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.FindPasswordActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreateEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.SetStudentActivity", methodNames);
        methodNames = new HashSet<String>();
        methodNames.add("onDestroyEvent:roboguice.context.event.OnDestroyEvent");
        methodNames.add("onCreaeEvent:roboguice.context.event.OnCreateEvent");
        classMethods.put("tv.galsania.onlinegrading.activity.BindEmailActivity", methodNames);
    }
    /**
     * Adds nothing, so the constructor map is returned exactly as received and no annotation key
     * is created in it.
     */
    @Override
    public void fillAnnotationClassesAndConstructors(HashMap<String, Map<String, Set<String>>> annotations) {
    }
    /**
     * Adds each class name that has at least one recorded injection point. Because this is a
     * HashSet, a name that is already present is ignored and the order of the add calls does not
     * matter.
     */
    @Override
    public void fillClassesContainingInjectionPointSet(HashSet<String> classes) {
        // The names match keys used in the field and method maps, so every class added here can be
        // looked up in those maps by the same string.
        classes.add("tv.galsania.onlinegrading.update.UpdateDownloadDialog");
        classes.add("tv.galsania.onlinegrading.activity.MainActivity");
        classes.add("tv.galsania.onlinegrading.activity.AgreementActivity");
        classes.add("tv.galsania.onlinegrading.activity.NewsDetailActivity");
        classes.add("tv.galsania.onlinegrading.activity.StartActivity");
        classes.add("tv.galsania.onlinegrading.activity.PersonalActivity");
        classes.add("tv.galsania.onlinegrading.activity.StudentActivity");
        classes.add("tv.galsania.onlinegrading.activity.PayActivity");
        classes.add("tv.galsania.onlinegrading.activity.EnrolledStudentsActivity");
        classes.add("tv.galsania.onlinegrading.activity.BaseListActivity");
        classes.add("tv.galsania.onlinegrading.activity.OrderActivity");
        // Both update service classes are listed, each on its own line. Their injected field is
        // recorded only under the plain injection annotation.
        classes.add("tv.galsania.onlinegrading.update.UpdateService0");
        classes.add("tv.galsania.onlinegrading.activity.IntroActivity");
        classes.add("tv.galsania.onlinegrading.activity.ProfileActivity");
        // NewsActivity is listed even though its only entries are an injected mInflater and a
        // create-event observer; plain injection and observer methods count as injection points
        // here as well as views.
        classes.add("tv.galsania.onlinegrading.activity.NewsActivity");
        classes.add("tv.galsania.onlinegrading.activity.StudentsActivity");
        classes.add("tv.galsania.onlinegrading.update.UpdateInstallDialog");
        classes.add("tv.galsania.onlinegrading.fragment.SubmitDialog");
        classes.add("tv.galsania.onlinegrading.activity.HistoryActivity");
        classes.add("tv.galsania.onlinegrading.activity.CropActivity");
        classes.add("tv.galsania.onlinegrading.update.UpdateDownloadActivity");
        classes.add("tv.galsania.onlinegrading.activity.BindPhoneActivity");
        classes.add("tv.galsania.onlinegrading.update.UpdateService");
        classes.add("tv.galsania.onlinegrading.update.UpdateNoticeActivity");
        classes.add("tv.galsania.onlinegrading.activity.PostageActivity");
        classes.add("tv.galsania.onlinegrading.activity.RegisterActivity");
        classes.add("tv.galsania.onlinegrading.activity.LevelActivity");
        classes.add("tv.galsania.onlinegrading.activity.GuideActivity");
        classes.add("tv.galsania.onlinegrading.activity.SubjectActivity");
        classes.add("tv.galsania.onlinegrading.update.UpdateNoticeDialog");
        classes.add("tv.galsania.onlinegrading.activity.ChangePasswordActivity");
        classes.add("tv.galsania.onlinegrading.activity.MessagessActivity");
        classes.add("tv.galsania.onlinegrading.update.UpdateInstallActivity");
        classes.add("tv.galsania.onlinegrading.fragment.ListDialogFragment");
        classes.add("tv.galsania.onlinegrading.fragment.SendDialog");
        classes.add("tv.galsania.onlinegrading.activity.SubmitActivity");
        classes.add("tv.galsania.onlinegrading.activity.LoginActivity");
        classes.add("tv.galsania.onlinegrading.activity.MessageDetailActivity");
        classes.add("tv.galsania.onlinegrading.activity.ProtocolActivity");
        classes.add("tv.galsania.onlinegrading.fragment.ContactDialog");
        classes.add("tv.galsania.onlinegrading.fragment.UploadDialog");
        classes.add("tv.galsania.onlinegrading.activity.IntrosActivity");
        classes.add("tv.galsania.onlinegrading.activity.FindPasswordActivity");
        classes.add("tv.galsania.onlinegrading.activity.PlayActivity");
        classes.add("tv.galsania.onlinegrading.activity.SetStudentActivity");
        classes.add("tv.galsania.onlinegrading.activity.BindEmailActivity");
    }
    /**
     * Lists type names that may be bound, covering view widgets, injected helper types, and the
     * two event types named in the observer entries. Two entries are added only when the matching
     * FragmentUtil flag is true.
     */
    @Override
    public void fillBindableClasses(HashSet<String> classes) {
        // Each widget class listed here is the declared type of some view-injected field. Leaving
        // one out could stop the runtime from binding that field's type.
        classes.add("android.widget.VideoView");
        classes.add("android.widget.CheckedTextView");
        classes.add("android.support.v4.view.ViewPager");
        classes.add("android.widget.CheckBox");
        classes.add("tv.galsania.onlinegrading.widget.LoadingProgress");
        classes.add("android.view.View");
        // The destroy-event and create-event types are needed because observer methods take them
        // as parameters. The method map above names the same class strings after the colon.
        classes.add("roboguice.context.event.OnDestroyEvent");
        classes.add("android.widget.TextView");
        classes.add("android.app.NotificationManager");
        classes.add("android.support.v7.widget.RecyclerView");
        // TipUtil is the type of the mTipUtil fields recorded under plain injection in several
        // activities.
        classes.add("tv.galsania.onlinegrading.util.TipUtil");
        classes.add("android.webkit.WebView");
        // The two struct types match the mStructEthnic and mStructCountries fields injected in
        // ListDialogFragment and SetStudentActivity.
        classes.add("tv.galsania.onlinegrading.struct.impl.StructEthnic");
        classes.add("android.widget.RadioGroup");
        classes.add("tv.galsania.onlinegrading.struct.impl.StructCountries");
        classes.add("android.widget.GridView");
        classes.add("android.widget.ListView");
        classes.add("roboguice.context.event.OnCreateEvent");
        classes.add("com.scrollviewpager.indicator.IconPageIndicator");
        classes.add("android.widget.ProgressBar");
        classes.add("android.widget.EditText");
        classes.add("android.widget.ImageView");
        classes.add("ARRAY");
        classes.add("com.handmark.pulltorefresh.library.PullToRefreshRecyclerView");
        // LayoutInflater backs the many mInflater fields injected under the plain injection
        // annotation.
        classes.add("android.view.LayoutInflater");
        // The flag is read at call time, so the result depends on FragmentUtil's state when this
        // method runs. When the flag is false, the native fragment manager is not listed as
        // bindable.
        if (FragmentUtil.hasNative) {
            classes.add("android.app.FragmentManager");
        }
        // Independent of the previous check, so both fragment managers are added when both flags
        // are true and neither is added when both are false.
        if (FragmentUtil.hasSupport) {
            classes.add("android.support.v4.app.FragmentManager");
        }
    }
}
