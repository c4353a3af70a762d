// Stand-in for the page indicator library's com.scrollviewpager.indicator.IconPageIndicator (not served): a row
// with one icon per page of the pager; the current page's icon is selected and opaque, the others faded.
package com.scrollviewpager.indicator;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IconPageIndicator extends LinearLayout {

    private final ViewPager.SimpleOnPageChangeListener pageListener = new ViewPager.SimpleOnPageChangeListener() {
        @Override
        public void onPageSelected(int position) {
            setCurrentItem(position);
        }
    };

    private ViewPager viewPager;

    public IconPageIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager, int initialPosition) {
        if (viewPager != null) {
            viewPager.removeOnPageChangeListener(pageListener);
        }
        viewPager = pager;
        pager.addOnPageChangeListener(pageListener);
        removeAllViews();
        IconPagerAdapter adapter = (IconPagerAdapter) pager.getAdapter();
        int gap = (int) (4 * getResources().getDisplayMetrics().density);
        for (int i = 0; i < adapter.getCount(); i++) {
            ImageView icon = new ImageView(getContext());
            icon.setImageResource(adapter.getPageIconRes(i));
            icon.setPadding(gap, gap, gap, gap);
            addView(icon);
        }
        pager.setCurrentItem(initialPosition);
        setCurrentItem(initialPosition);
    }

    private void setCurrentItem(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            View icon = getChildAt(i);
            icon.setSelected(i == position);
            icon.setAlpha(i == position ? 1f : 0.4f);
        }
    }
}
