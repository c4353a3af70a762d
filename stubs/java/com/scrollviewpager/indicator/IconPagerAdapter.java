// Stand-in for the page indicator library's com.scrollviewpager.indicator.IconPagerAdapter (not served).
package com.scrollviewpager.indicator;

public interface IconPagerAdapter {
    int getPageIconRes(int index);

    int getCount();
}
