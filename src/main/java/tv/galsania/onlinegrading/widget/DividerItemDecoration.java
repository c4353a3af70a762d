/*
 * Draws divider drawables around RecyclerView children and reserves matching space for them
 * through item offsets. VERTICAL draws horizontal lines above or below each child, HORIZONTAL
 * draws vertical lines left or right, and an unset orientation, left only by the two-drawable
 * constructor, draws both, with the secondary drawable for the vertical lines. An optional
 * DividerProvider decides per child whether a leading or trailing divider exists; without one each
 * child gets only a trailing divider. A nonzero dividerSize replaces the drawable's intrinsic
 * thickness everywhere.
 */
package tv.galsania.onlinegrading.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.RecyclerView;
import android.view.View;

/**
 * 分割线
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {

    private static final int[] ATTRS = new int[]{
            android.R.attr.listDivider
    };
    public static final int HORIZONTAL = 0;

    public static final int VERTICAL = 1;

    private Drawable divider;

    private Drawable secondaryDivider;

    /**
     * -1 means no orientation was set; onDraw and getItemOffsets then treat the list as a grid.
     */
    private int orientation = -1;

    /**
     * Thickness in pixels; 0 means use the drawable's intrinsic height or width.
     */
    private int dividerSize = 0;

    private DividerProvider provider;

    /**
     * Per-child callbacks; subclasses override only what they need. The horizontal pair is
     * consulted only for vertical lines when a secondary divider exists.
     */
    public abstract static class DividerProvider {
        public boolean hasLeadingDivider(View view) {
            return false;
        }

        public boolean hasTrailingDivider(View view) {
            return true;
        }

        public boolean hasHorizontalLeadingDivider(View view) {
            return false;
        }

        public boolean hasHorizontalTrailingDivider(View view) {
            return true;
        }
    }

    public DividerItemDecoration(Context context, int orientation) {
        TypedArray a = context.obtainStyledAttributes(ATTRS);
        divider = a.getDrawable(0);
        a.recycle();
        setOrientation(orientation);
    }

    public DividerItemDecoration(Drawable divider, int orientation) {
        this.divider = divider;
        setOrientation(orientation);
    }

    public DividerItemDecoration(Drawable divider, int orientation, int dividerSize) {
        this.divider = divider;
        setOrientation(orientation);
        this.dividerSize = dividerSize;
    }

    /**
     * Leaves orientation at -1, so both line directions are drawn and getItemOffsets reads
     * secondaryDivider's width, which needs it non-null.
     */
    public DividerItemDecoration(Drawable divider, Drawable secondaryDivider, int dividerSize) {
        this.divider = divider;
        this.secondaryDivider = secondaryDivider;
        this.dividerSize = dividerSize;
    }

    public void setOrientation(int orientation) {
        // Only the two constants pass, so -1 cannot be restored once an orientation is set.
        if (orientation != HORIZONTAL && orientation != VERTICAL) throw new IllegalArgumentException("invalid orientation");
        this.orientation = orientation;
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        // A vertical list stacks children top to bottom, so its separators are horizontal lines,
        // and the reverse for a horizontal list.
        if (orientation == VERTICAL) {
            drawHorizontalDividers(c, parent);
        } else if (orientation == HORIZONTAL) {
            drawVerticalDividers(c, parent);
        } else {
            drawVerticalDividers(c, parent);
            drawHorizontalDividers(c, parent);
        }
    }


    /**
     * Each line spans the parent's width inside its padding. Example with a 2px intrinsic height,
     * dividerSize 0 and a child whose bottom is 100 with a 4px bottom margin: the trailing line
     * covers y 104 to 106.
     */
    public void drawHorizontalDividers(Canvas c, RecyclerView parent) {
        int left = parent.getPaddingLeft();
        int right = parent.getWidth() - parent.getPaddingRight();
        // Defaults when no provider is set, matching the offsets reserved in getItemOffsets.
        boolean hasLeading = false;
        boolean hasTrailing = true;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (provider != null) {
                hasLeading = provider.hasLeadingDivider(child);
                hasTrailing = provider.hasTrailingDivider(child);
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            Drawable lineDrawable = divider;
            if (hasLeading) {
                // The leading line ends at the child's top minus its top margin and extends upward
                // by size, into the space reserved by the top offset.
                int size = dividerSize == 0 ? lineDrawable.getIntrinsicHeight() : dividerSize;
                int top = child.getTop() - params.topMargin;
                int bottom = top - size;
                lineDrawable.setBounds(left, bottom, right, top);
                lineDrawable.draw(c);
            }
            if (hasTrailing) {
                int size = dividerSize == 0 ? lineDrawable.getIntrinsicHeight() : dividerSize;
                int top = child.getBottom() + params.bottomMargin;
                int bottom = top + size;
                lineDrawable.setBounds(left, top, right, bottom);
                lineDrawable.draw(c);
            }
        }
    }

    /**
     * Mirror of drawHorizontalDividers on the x axis, each line spanning the parent's height
     * inside its padding.
     */
    public void drawVerticalDividers(Canvas canvas, RecyclerView parent) {
        int top = parent.getPaddingTop();
        int bottom = parent.getHeight() - parent.getPaddingBottom();
        boolean hasLeading = false;
        boolean hasTrailing = true;

        final int childCount = parent.getChildCount();
        for (int i = 0; i < childCount; i++) {
            final View child = parent.getChildAt(i);
            if (provider != null) {
                // With a secondary divider the provider's horizontal callbacks govern these lines;
                // otherwise the same callbacks as for horizontal lines apply.
                hasLeading = secondaryDivider != null ?
                        provider.hasHorizontalLeadingDivider(child) : provider.hasLeadingDivider(child);
                hasTrailing = secondaryDivider != null ?
                        provider.hasHorizontalTrailingDivider(child) : provider.hasTrailingDivider(child);
            }
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) child.getLayoutParams();
            Drawable lineDrawable = secondaryDivider != null ? secondaryDivider : divider;

            if (hasLeading) {
                int size = dividerSize == 0 ? lineDrawable.getIntrinsicWidth() : dividerSize;
                int left = child.getLeft() - params.leftMargin;
                int right = left - size;
                lineDrawable.setBounds(right, top, left, bottom);
                lineDrawable.draw(canvas);
            }
            if (hasTrailing) {
                int size = dividerSize == 0 ? lineDrawable.getIntrinsicWidth() : dividerSize;
                int left = child.getRight() + params.rightMargin;
                int right = left + size;
                lineDrawable.setBounds(left, top, right, bottom);
                lineDrawable.draw(canvas);
            }
        }
    }

    /**
     * Reserves space where dividers are drawn so lines do not overlap children; top and bottom use
     * dividerSize or intrinsic height, left and right use dividerSize or intrinsic width.
     */
    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        boolean hasLeading = false;
        boolean hasTrailing = true;
        if (provider != null) {
            hasLeading = provider.hasLeadingDivider(view);
            hasTrailing = provider.hasTrailingDivider(view);
        }

        if (orientation == VERTICAL) {
            int bottom = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            int top = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            outRect.set(0, hasLeading ? top : 0, 0, hasTrailing ? bottom : 0);
        } else if (orientation == HORIZONTAL) {
            int left = dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize;
            int right = dividerSize == 0 ? divider.getIntrinsicWidth() : dividerSize;
            outRect.set(hasLeading ? left : 0, 0, hasTrailing ? right : 0, 0);
        } else {
            // Grid case: the leading answer sets both left and top, the trailing answer both right
            // and bottom.
            int bottom = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            int top = dividerSize == 0 ? divider.getIntrinsicHeight() : dividerSize;
            int left = dividerSize == 0 ? secondaryDivider.getIntrinsicWidth() : dividerSize;
            int right = dividerSize == 0 ? secondaryDivider.getIntrinsicWidth() : dividerSize;
            outRect.set(hasLeading ? left : 0, hasLeading ? top : 0, hasTrailing ? right : 0, hasTrailing ? bottom : 0);
        }
    }

    /**
     * Read on every offset and draw pass; null restores the trailing-only default.
     */
    public void setProvider(DividerProvider provider) {
        this.provider = provider;
    }
}
