/*
 * getList is supplied by subclasses and extracts a page's items. onResponseSuccess appends them,
 * counts the page, and marks the end. requestFirst clears first, so the next reply is treated as
 * page one and replaces the old list.
 */
package tv.galsania.onlinegrading.struct.base;

import java.util.ArrayList;
import java.util.List;

/**
 * A list loaded page by page (pagenum = currentPage() + 1). A page shorter than PAGE_SIZE ends it.
 */
public abstract class ListStruct extends StructBase {

    public static final int PAGE_SIZE = 20;

    public ArrayList<Object> mList = new ArrayList<Object>();

    protected int mCurrentPage;

    protected boolean mIsEnd;

    protected abstract List<?> getList(BaseBean bean);

    protected int currentPage() {
        return mCurrentPage;
    }

    protected void clear() {
        mList.clear();
        mCurrentPage = 0;
        mIsEnd = false;
    }

    public int getCurrentTotalCount() {
        return mList.size();
    }

    public boolean isEnd() {
        return mIsEnd;
    }

    public Object getItem(int position) {
        return position >= 0 && position < mList.size() ? mList.get(position) : null;
    }

    /**
     * Reloads from the first page.
     */
    public void requestFirst() {
        clear();
        request();
    }

    @Override
    protected void onResponseSuccess(BaseBean bean) {
        // A reply while the page count is 0 replaces whatever the list still holds.
        if (mCurrentPage == 0) {
            clear();
        }
        mCurrentPage++;
        List<?> items = getList(bean);
        if (items != null) {
            mList.addAll(items);
        }
        // For example, pages of 20, 20 and 7 items leave mCurrentPage at 3, the list at 47 items
        // and isEnd true. A null list also ends it.
        if (items == null || items.size() < PAGE_SIZE) {
            mIsEnd = true;
        }
    }
}
