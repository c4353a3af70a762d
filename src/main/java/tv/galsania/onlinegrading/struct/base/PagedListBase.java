/*
 * Collects a paged list across several responses into one items list. Each successful response
 * goes to onResponseSuccess, which clears old state when no page has been counted yet. It then
 * asks the subclass's three parse methods for the total, the page count and the items, counts the
 * page and appends the items. These counters drive hasMore and isAllLoaded, and request does
 * nothing once every page is in, so callers can call it repeatedly to page forward.
 */
package tv.galsania.onlinegrading.struct.base;

import java.util.ArrayList;
import java.util.List;

public abstract class PagedListBase extends StructBase {
    public static final int PAGE_SIZE=20;
    private int pageCount = 0;
    private int total = 0;
    private int loadedPages = 0;
    public ArrayList<Object> items = new ArrayList<Object>();

    public int getItemCount() {
        return items.size();
    }

    public int getTotal() {
        return total;
    }

    @Override
    public boolean isEmpty() {
        return isReturned() && getTotal() == 0;
    }

    /**
     * Indices at or past the end give null instead of throwing, but a negative index still reaches
     * ArrayList.get and throws.
     */
    public Object getItem(int index) {
        return index < items.size() ? items.get(index) : null;
    }

    public int getLoadedPages() {
        return loadedPages;
    }

    public boolean hasMore() {
        // While pageCount is 0 the answer falls back to whether the list is empty; with 3 pages
        // reported and 2 loaded, 2 < 3 gives true.
        if (pageCount == 0) {
            return !isEmpty();
        } else {
            return loadedPages < pageCount;
        }
    }

    protected void setPageInfo(int total, int pageCount, int itemCount) {
        this.total = total;
        this.pageCount = pageCount;
        loadedPages++;
    }

    @Override
    public void reset() {
        super.reset();
        loadedPages = 0;
    }

    @Override
    public void request() {
        if (!isAllLoaded()) {
            super.request();
        }
    }

    public boolean isAllLoaded() {
        // Lazy structures never count as fully loaded, nor does a list before its first page has
        // arrived, when pageCount is still 0.
        return !isLazy() && getLoadedPages() > 0 && getLoadedPages() >= pageCount;
    }

    public void reload() {
        reset();
        loadedPages = 0;
        request();
    }

    protected void clearState() {
        loadedPages = pageCount = total = 0;
        items.clear();
    }

    @Override
    protected void onResponseSuccess(BaseBean bean) {
        // After reset or reload, loadedPages is 0, so this first page replaces the old items
        // instead of being appended to them.
        if (loadedPages == 0) {
            clearState();
        }
        List<?> pageItems = parseItems(bean);
        setPageInfo(parseTotal(bean), parsePageCount(bean),
            pageItems == null ? 0 : pageItems.size());
        if (pageItems != null)
            items.addAll(pageItems);
    }

    protected abstract int parseTotal(BaseBean bean);
    protected abstract int parsePageCount(BaseBean bean);
    protected abstract List<?> parseItems(BaseBean bean);
}
