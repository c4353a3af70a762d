/*
 * Exercises the request structs through their result listener. run() attaches a Results collector,
 * calls request(), checks that the struct reports fetching at once, and waits for the first
 * callback. Each test then reads that first "code:message" entry together with the struct's flags
 * and bean. The cases covered are GET and POST success, a server-side error, an unreachable host,
 * paging in a list struct, and a refused submission.
 */
package tv.galsania.onlinegrading;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import tv.galsania.onlinegrading.struct.base.BaseStruct;
import tv.galsania.onlinegrading.struct.base.PagedListBase;
import tv.galsania.onlinegrading.struct.base.StructBase;
import tv.galsania.onlinegrading.struct.impl.StructIntros;
import tv.galsania.onlinegrading.struct.impl.StructLogin;
import tv.galsania.onlinegrading.struct.impl.StructSubjectLevel;
import tv.galsania.onlinegrading.struct.impl.StructSubjects;
import tv.galsania.onlinegrading.struct.impl.StructSubmit;
import tv.galsania.onlinegrading.ui.ApiUrls;
import tv.galsania.onlinegrading.ui.AppPrefs;

/**
 * The request layer (struct/base) against the server stand-in.
 */
public class RequestLayerTest extends AppTestCase {

    /** Every result a struct reports, as "code:message". */
    static class Results implements BaseStruct.ResultListener {
        final List<String> seen = new ArrayList<String>();

        @Override
        public void onResult(BaseStruct source, BaseStruct.ResultCode code, String message) {
            // The enum name comes first through string concatenation, so tests match on prefixes
            // such as "Success:" or "ResultError:".
            seen.add(code + ":" + message);
        }
    }

    private static Results run(BaseStruct struct) throws Exception {
        Results results = new Results();
        struct.addOnResultListener(results);
        struct.request();
        // isFetching is already true when request() returns, before any callback, so the request
        // completes asynchronously.
        assertTrue(struct.isFetching());
        waitFor(() -> !results.seen.isEmpty());
        return results;
    }

    @Test
    public void getAndPostReachSuccessWithTheirBeans() throws Exception {
        login(PHONE, PASSWORD);
        assertTrue(AppPrefs.getInstance().getUserSessionId() != null);

        StructSubjects subjects = new StructSubjects();
        assertTrue(run(subjects).seen.get(0).startsWith("Success:"));
        assertTrue(subjects.isNew());
        assertEquals("1", subjects.mBean.datas.get(0).sid);

        StructSubjectLevel levels = new StructSubjectLevel();
        // Levels are fetched per subject, so the subject id must be set before request().
        levels.setSubjectId("1");
        run(levels);
        assertTrue(levels.isNew());
        assertEquals("101", levels.mBean.datas.levels.get(0).lid);
    }

    @Test
    public void serverErrorIsResultErrorWithItsMessageAndCode() throws Exception {
        StructLogin login = new StructLogin();
        // These credentials get a server error: the text after "ResultError:" is non-empty,
        // isNotActivated turns true, and no user session is saved.
        login.setLoginInfo("bob@example.com", "secret2");
        String result = run(login).seen.get(0);
        assertTrue(result, result.startsWith("ResultError:") && result.length() > "ResultError:".length());
        assertTrue(login.isError());
        assertTrue(login.isNotActivated());
        assertNull(AppPrefs.getInstance().getUserSessionId());
    }

    @Test
    public void unreachableServerIsRequestFailWithTheNetworkText() throws Exception {
        StructBase struct = new StructBase() {
            @Override
            protected String getRequestUrl() {
                // Replacing the host of a real API URL with an unknown one means the server is
                // never reached, giving RequestFail with the app's network error text instead of a
                // server message.
                return ApiUrls.getAgreementUrl(null).replace("primary.grading", "unknown.grading");
            }
        };
        assertEquals("RequestFail:" + org.robolectric.RuntimeEnvironment.getApplication()
                .getString(R.string.error_network), run(struct).seen.get(0));
        assertTrue(struct.isError());
    }

    @Test
    public void listPagesUntilAShortPageAndReloadsFromTheFirst() throws Exception {
        login(PHONE, PASSWORD);
        StructIntros intros = new StructIntros();
        run(intros);
        // All three items come in a single page, so the list is at its end after one fetch, and
        // getItem one past the last index returns null.
        assertEquals(3, intros.getCurrentTotalCount());
        assertTrue(intros.isEnd());
        assertNull(intros.getItem(3));

        Results again = new Results();
        intros.addOnResultListener(again);
        // requestFirst empties the items at once (count 0) before refetching from the first page;
        // afterwards the count is 3 again and the list is not lazy.
        intros.requestFirst();
        assertEquals(0, intros.getCurrentTotalCount());
        waitFor(() -> !again.seen.isEmpty());
        assertEquals(3, intros.getCurrentTotalCount());
        assertFalse(intros.isLazy());
    }

    @Test
    public void submissionRefusesAnUploadIdTheUploaderDidNotStore() throws Exception {
        login(PHONE, PASSWORD);
        StructSubmit submit = new StructSubmit();
        // The upload id 123456789 was never stored by the uploader, so the server answers with a
        // ResultError.
        submit.setInfo("702", "1001", 123456789L);
        assertTrue(run(submit).seen.get(0).startsWith("ResultError:"));
    }

    @Test
    public void pagedListAsksForItsFirstPageAgainAfterAnError() throws Exception {
        // A paged list whose parsers return zero and null; its request to the examinee list URL
        // ends in a ResultError.
        PagedListBase list = new PagedListBase() {
            @Override
            protected String getRequestUrl() {
                return ApiUrls.getExamineeListUrl(null);
            }

            @Override
            protected int parseTotal(BaseBean bean) {
                return 0;
            }

            @Override
            protected int parsePageCount(BaseBean bean) {
                return 0;
            }

            @Override
            protected List<?> parseItems(BaseBean bean) {
                return null;
            }
        };
        assertTrue(run(list).seen.get(0).startsWith("ResultError:"));
        // A second run on the same instance again gets a callback, so the error does not leave the
        // list unable to request.
        assertTrue(run(list).seen.get(0).startsWith("ResultError:"));
    }
}
