/*
 * Lets items be dropped locally from a paged list while keeping the total consistent: each removal
 * is counted and subtracted, so a total of 45 with 2 removed reports 43, and clearState zeroes the
 * count.
 */
package tv.galsania.onlinegrading.struct.base;

public abstract class RemovablePagedList extends PagedListBase {

    private int removedCount;

    @Override
    public int getTotal() {
        return super.getTotal() - removedCount;
    }

    @Override
    protected void clearState() {
        super.clearState();
        removedCount = 0;
    }

    public void removeItem(int index) {
        if (!(index < 0 || index >= items.size())) {
            removedCount++;
            items.remove(index);
        }
    }

    @Override
    public void request() {
        super.request();
    }

    public int getRemovedCount() {
        return removedCount;
    }
}
