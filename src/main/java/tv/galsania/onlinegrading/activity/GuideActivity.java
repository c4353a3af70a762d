/*
 * Two-page welcome guide shown in a ViewPager with an icon page indicator. Each page is inflated
 * from one item layout and given its own background colour. The last page reveals an enter button
 * whose click listener receives the adapter.
 */
package tv.galsania.onlinegrading.activity;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.scrollviewpager.indicator.IconPageIndicator;
import com.scrollviewpager.indicator.IconPagerAdapter;

import javax.inject.Inject;

import roboguice.context.event.OnCreateEvent;
import roboguice.event.Observes;
import roboguice.inject.ContentView;
import roboguice.inject.InjectView;

import tv.galsania.onlinegrading.R;

@ContentView(R.layout.activity_guide)
public class GuideActivity extends BusFragmentActivity {
    @InjectView(R.id.pages) ViewPager pager;
    @InjectView(R.id.indicator) IconPageIndicator indicator;
    @Inject LayoutInflater inflater;

    private void onCreateEvent(@Observes OnCreateEvent event) {
        // The adapter is set before the indicator is bound, so the indicator can read the page
        // count when it attaches at page 0.
        pager.setAdapter(new GuidePagerAdapter());
        indicator.setViewPager(pager, 0);
    }

    class GuidePagerAdapter extends PagerAdapter implements IconPagerAdapter {
        final GuideActivity activity = GuideActivity.this;

        /**
         * Every page uses the same icon, looked up by name at runtime; getIdentifier returns 0 if
         * no such drawable exists.
         */
        @Override public int getPageIconRes(int position) {
            return getResources().getIdentifier("ic_guide", "drawable", getPackageName());
        }

        @Override public int getCount() {
            return 2;
        }

        /**
         * Pages are keyed by their own views, because instantiateItem returns the view it added.
         */
        @Override public boolean isViewFromObject(View view, Object o) {
            return view == o;
        }

        /**
         * Inflated without attaching, so the view is added to the container by hand below and
         * removed again in destroyItem.
         */
        @Override public Object instantiateItem(ViewGroup container, int position) {
            View view = inflater.inflate(R.layout.item_guide, container, false);

            if (position == 0) {
                view.setBackgroundColor(0xffaaf6f3);
            } else if (position == 1) {
                view.setBackgroundColor(0xffd3fbb8);
            }

            // The last page shows the button that leaves the guide
            if (position == getCount() - 1) {
                TextView button = (TextView) view.findViewById(R.id.enter);
                button.setVisibility(View.VISIBLE);
                button.setOnClickListener(new GuideStartClickListener(this));
            }

            container.addView(view);
            return view;
        }

        @Override public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
